/*
 * Shows one tile for each in-game loadout slot and routes gestures on those tiles. Each slot is
 * drawn in one of three states from its empty and locked flags: active, with its color, icon and
 * index number; empty, with a plus sign; or locked, with a lock icon. A tap on an active slot
 * sends action 0 to the actions listener, a tap on an empty slot sends action 1, and a tap on a
 * locked slot only shows a toast. A long press on an active slot sends an equip request through
 * InventoryCalls and reports the outcome with a toast and the equip listener.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class InGameLoadoutsRecyclerAdapter extends RecyclerView.Adapter<InGameLoadoutsRecyclerAdapterViewHolder> {

    private LoadoutActionsListener mLoadoutActionsListener;
    private LongClickEquipListener mLongClickEquipListener;

    private final Context mContext;
    private ArrayList<LoadoutFullDefinition> mList;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * One InventoryCalls instance, built from the adapter's context, serves every equip request
     * from every row.
     */
    private final InventoryCalls mInventoryCalls;

    public InGameLoadoutsRecyclerAdapter(Context context, ArrayList<LoadoutFullDefinition> list) {
        this.mContext = context;
        this.mList = list;
        this.mInventoryCalls = new InventoryCalls(context);
    }

    public void setLoadoutActionsListener(LoadoutActionsListener listener) {
        this.mLoadoutActionsListener = listener;
    }

    public void setLongClickEquipListener(LongClickEquipListener listener) {
        this.mLongClickEquipListener = listener;
    }

    @NonNull
    @Override
    public InGameLoadoutsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_in_game_loadouts, parent, false);
        return new InGameLoadoutsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InGameLoadoutsRecyclerAdapterViewHolder holder, int position) {
        setLoadoutElements(holder, position);
        setClickListener(holder);
        setLongClickListener(holder);
    }

    @Override
    public int getItemCount() { return mList.size(); }

    /**
     * Each branch sets all three overlays (index, plus and lock) so a recycled row never keeps the
     * previous slot's state. The check only needs the two flags: empty and locked together still
     * shows the lock, because the lock test wins inside the else branch.
     */
    private void setLoadoutElements(InGameLoadoutsRecyclerAdapterViewHolder holder, int position) {

        holder.mTextViewIndexNo.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewPlus.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        boolean isEmpty = mList.get(position).isEmpty();
        boolean isLocked = mList.get(position).isLocked();

        if(!isEmpty && !isLocked) {
            holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_add_in_game_loadout));
            // The color layer and the icon are loaded by URL only for active slots; inactive slots
            // clear them below.
            mCommonFunctions.loadImageWithPlaceholder(mContext, mList.get(position).getColorUrl(), holder.mImageViewColor, R.drawable.transparent_placeholder_96x96);
            mCommonFunctions.loadImageWithPlaceholder(mContext, mList.get(position).getIconUrl(), holder.mImageViewIcon, R.drawable.transparent_placeholder_96x96);

            holder.mTextViewIndexNo.setText(String.valueOf(mList.get(position).getLoadoutIndex()));
            holder.mTextViewIndexNo.setVisibility(View.VISIBLE);
            holder.mTextViewPlus.setVisibility(View.GONE);
            holder.mImageViewLockIcon.setVisibility(View.GONE);

        } else {
            holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_in_game_loadout_inactive));
            holder.mImageViewColor.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.transparent_placeholder_96x96));
            // The icon is cleared so an inactive slot never shows the icon of a recycled active
            // row.
            holder.mImageViewIcon.setImageDrawable(null);

            holder.mTextViewIndexNo.setVisibility(View.GONE);

            if(!isLocked) {
                holder.mTextViewPlus.setVisibility(View.VISIBLE);
                holder.mImageViewLockIcon.setVisibility(View.GONE);
            } else {
                holder.mTextViewPlus.setVisibility(View.GONE);
                holder.mImageViewLockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setClickListener(InGameLoadoutsRecyclerAdapterViewHolder holder) {
        // The slot is read again at click time through the holder's current position, not the
        // bound position, so the action goes with the tile the user actually touched.
        holder.mFrameLayoutMain.setOnClickListener((view) -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                LoadoutFullDefinition loadoutFullDefinition = mList.get(holder.getAdapterPosition());
                boolean isEmpty = loadoutFullDefinition.isEmpty();
                boolean isLocked = loadoutFullDefinition.isLocked();

                if(!isEmpty && !isLocked) {
                    if(mLoadoutActionsListener != null) {
                        // Action 0 means an existing loadout was chosen and action 1 means an
                        // empty slot was chosen; the receiver decides what each opens.
                        mLoadoutActionsListener.onLoadoutActionSelected(0, loadoutFullDefinition);
                    }
                } else {
                    if(!isLocked) {
                        if(mLoadoutActionsListener != null) {
                            mLoadoutActionsListener.onLoadoutActionSelected(1, loadoutFullDefinition);
                        }
                    } else {
                        mCommonFunctions.displayToast(mContext, "Complete Guardian Rank objectives to unlock this loadout slot.", Toast.LENGTH_LONG, false);
                    }
                }
            }
        });
    }

    private void setLongClickListener(InGameLoadoutsRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutMain.setOnLongClickListener(
                view -> {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                        LoadoutFullDefinition loadoutFullDefinition = mList.get(holder.getAdapterPosition());
                        boolean isEmpty = loadoutFullDefinition.isEmpty();
                        boolean isLocked= loadoutFullDefinition.isLocked();

                        if(!isEmpty && !isLocked) {
                            // Only active slots can be equipped. The request is sent before the
                            // result listener is attached to the shared InventoryCalls.
                            mInventoryCalls.equipLoadout(loadoutFullDefinition);

                            mInventoryCalls.setActionResultListener(actionResult -> {
                                // Only the exact result string "success" counts as equipped; any
                                // other result shows the failure toast and the listener is not
                                // notified.
                                if(actionResult.getResult().equals("success")) {
                                    String toastMessage = "Loadout \"" + loadoutFullDefinition.getLoadoutName() + "\" is equipped successfully.";
                                    mCommonFunctions.displayToast(mContext, toastMessage, Toast.LENGTH_SHORT, true);

                                    if(mLongClickEquipListener != null) {
                                        mLongClickEquipListener.onLoadoutEquipped();
                                    }
                                } else {
                                    String toastMessage = "Failed to equip loadout \"" + loadoutFullDefinition.getLoadoutName() + "\".";
                                    mCommonFunctions.displayToast(mContext, toastMessage, Toast.LENGTH_LONG, false);
                                }
                            });
                        }
                    }
                    // The long press is consumed in every case, so releasing it never also fires
                    // the tap handler.
                    return true;
                }
        );
    }

    /**
     * Rebinds a single row without replacing mList, so the row only shows changes made to the
     * objects the adapter already holds.
     */
    public void updateLoadout(int index) {
        this.notifyItemChanged(index);
    }

    /**
     * Swaps in a new list and redraws all rows.
     */
    public void updateValues(ArrayList<LoadoutFullDefinition> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    public interface LoadoutActionsListener{
        void onLoadoutActionSelected(int action, LoadoutFullDefinition loadout);
    }

    public interface LongClickEquipListener {
        void onLoadoutEquipped();
    }
}
