/*
 * Shows a character's in-game loadout slots and turns taps into actions. setLoadoutElements draws
 * each slot as filled, empty or locked. A tap on a filled slot reports action 0, and a tap on an
 * empty unlocked slot reports action 1, to the optional LoadoutActionsListener; a tap on a locked
 * slot shows a toast. A long press on a filled, unlocked slot equips it directly through
 * DestinyApiCallObject. Both listeners reread the shared list at event time through the holder's
 * adapter position.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutsRecyclerAdapterViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class D2InGameLoadoutsRecyclerAdapter extends RecyclerView.Adapter<InGameLoadoutsRecyclerAdapterViewHolder> {

    private final Context mContext;
    private final ArrayList<D2LoadoutInfo> mList;
    /**
     * Optional; while it is null, taps on filled or empty slots do nothing.
     */
    private LoadoutActionsListener mLoadoutActionsListener;

    public interface LoadoutActionsListener {
        /**
         * actionId is 0 for a filled slot and 1 for an empty unlocked slot; this class sends no
         * other values.
         */
        void onLoadoutActionSelected(int actionId, D2LoadoutInfo loadout);
    }

    public void setLoadoutActionsListener(LoadoutActionsListener loadoutActionsListener) {
        mLoadoutActionsListener = loadoutActionsListener;
    }

    public D2InGameLoadoutsRecyclerAdapter(Context context, ArrayList<D2LoadoutInfo> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public InGameLoadoutsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_in_game_loadouts_recycler_adapter_layout, parent, false);
        return new InGameLoadoutsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InGameLoadoutsRecyclerAdapterViewHolder holder, int position) {
        setLoadoutElements(holder, position);
        setClickListener(holder);
        setLongClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setLoadoutElements(@NonNull final InGameLoadoutsRecyclerAdapterViewHolder holder, int position) {
        boolean isEmpty = mList.get(position).isEmpty();
        boolean isLocked = mList.get(position).isLocked();

        // Both overlays start hidden on every bind, so a recycled holder does not keep the plus or
        // lock from its previous slot.
        holder.mTextViewPlus.setVisibility(View.GONE);
        holder.mImageViewLockIcon.setVisibility(View.GONE);

        if (isEmpty || isLocked) {
            holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_in_game_loadout_inactive));
            // Cancelling pending loads first stops an earlier request for a recycled holder from
            // painting a loadout image over the cleared slot.
            Picasso.with(mContext).cancelRequest(holder.mImageViewColor);
            Picasso.with(mContext).cancelRequest(holder.mImageViewIcon);
            holder.mImageViewColor.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.transparent_placeholder_96x96));
            holder.mImageViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.transparent_placeholder_96x96));
            holder.mTextViewIndexNo.setText("");

            // Empty unlocked slots show a plus, and any locked slot shows the lock, whether or not
            // it is empty.
            if (!isLocked) {
                holder.mTextViewPlus.setVisibility(View.VISIBLE);

            } else {
                holder.mImageViewLockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + mList.get(position).getColorUrl())
                    .placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mImageViewColor);
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + mList.get(position).getIconUrl())
                    .placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mImageViewIcon);
            // Filled slots show their index as text; empty and locked slots set it to an empty
            // string above.
            holder.mTextViewIndexNo.setText(String.valueOf(mList.get(position).getLoadoutIndex()));
        }
    }

    private void setClickListener(@NonNull final InGameLoadoutsRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutMain.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                D2LoadoutInfo selectedLoadout = mList.get(holder.getAdapterPosition());
                boolean isEmpty = selectedLoadout.isEmpty();
                boolean isLocked = selectedLoadout.isLocked();

                if (isEmpty || isLocked) {
                    if (!isLocked) {
                        if (mLoadoutActionsListener != null) {
                            mLoadoutActionsListener.onLoadoutActionSelected(1, selectedLoadout);
                        }
                    } else {
                        Toast.makeText(mContext, "Complete Guardian Rank objectives to unlock this loadout slot.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (mLoadoutActionsListener != null) {
                        mLoadoutActionsListener.onLoadoutActionSelected(0, selectedLoadout);
                    }
                }
            }
        });
    }

    private void setLongClickListener(@NonNull final InGameLoadoutsRecyclerAdapterViewHolder holder) {
        // Only filled, unlocked slots are equipped, and each press creates a new
        // DestinyApiCallObject.
        holder.mFrameLayoutMain.setOnLongClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                D2LoadoutInfo selectedLoadout = mList.get(holder.getAdapterPosition());
                boolean isEmpty = selectedLoadout.isEmpty();
                boolean isLocked = selectedLoadout.isLocked();

                if (!isEmpty && !isLocked) {
                    DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(mContext);
                    destinyApiCallObject.equipLoadout(mContext, mList.get(holder.getAdapterPosition()));
                }
            }
            // Returning true consumes the long press in every case, so the ordinary click listener
            // does not also fire.
            return true;
        });
    }
}
