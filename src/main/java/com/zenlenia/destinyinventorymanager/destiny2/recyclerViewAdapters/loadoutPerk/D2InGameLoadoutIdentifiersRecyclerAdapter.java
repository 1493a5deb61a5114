/*
 * Shows the choices for one kind of loadout identifier and reports which one the user taps. The
 * identifierIndex passed to the constructor decides how every row is drawn: index 0 shows the
 * identifier as text, while indexes 1 and 2 treat it as an image path on bungie.net and load it
 * with Picasso. Each bind fills the row and then attaches a click handler that hands the tapped
 * LoadoutIdentifierInfo to the listener, if one is set.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutIdentifierInfo;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.LoadoutIdentifierRecyclerAdapterViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class D2InGameLoadoutIdentifiersRecyclerAdapter extends RecyclerView.Adapter<LoadoutIdentifierRecyclerAdapterViewHolder> {

    private final Context mContext;
    /**
     * Fixed for the adapter's lifetime; values other than 0, 1 or 2 leave the rows unfilled.
     */
    private final int mIdentifierIndex;
    private final ArrayList<LoadoutIdentifierInfo> mList;

    private LoadoutIdentifierUpdateListener mLoadoutIdentifierUpdateListener;

    public interface LoadoutIdentifierUpdateListener {
        void onLoadoutIdentifierSelected(LoadoutIdentifierInfo newInfo);
    }

    /**
     * Can be set or replaced even after rows are bound, because the click handler reads this field
     * when a click happens.
     */
    public void setLoadoutIdentifierUpdateListener(LoadoutIdentifierUpdateListener listener) {
        mLoadoutIdentifierUpdateListener = listener;
    }

    public D2InGameLoadoutIdentifiersRecyclerAdapter(Context context, int identifierIndex, ArrayList<LoadoutIdentifierInfo> list) {
        mContext = context;
        mIdentifierIndex = identifierIndex;
        mList = list;
    }

    @Override
    public LoadoutIdentifierRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_in_game_loadout_identifiers_recycler_adapter_layout, parent, false);
        return new LoadoutIdentifierRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoadoutIdentifierRecyclerAdapterViewHolder holder, int position) {

        setIdentifiers(holder, position);

        setClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setIdentifiers(LoadoutIdentifierRecyclerAdapterViewHolder holder, int position) {
        String identifierName = mList.get(position).getIdentifier();

        switch (mIdentifierIndex) {
            case 0:
                holder.mTextViewIdentifierName.setText(identifierName);
                holder.mTextViewIdentifierName.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                // The identifier is appended straight after the host with no separator added, so
                // the stored value has to carry its own leading slash. The transparent placeholder
                // shows until the image loads.
                Picasso.with(mContext)
                        .load("https://www.bungie.net" + identifierName)
                        .placeholder(R.drawable.transparent_placeholder_96x96)
                        .into(holder.mImageViewIdentifierIcon);
                holder.mImageViewIdentifierIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setClickListener(LoadoutIdentifierRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutIdentifierMain.setOnClickListener(view -> {
            // The position is read at click time rather than captured at bind, so the correct item
            // is reported after rows move. Clicks on a row that is being removed, which report
            // NO_POSITION, are ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (mLoadoutIdentifierUpdateListener != null) {
                    mLoadoutIdentifierUpdateListener.onLoadoutIdentifierSelected((mList.get(holder.getAdapterPosition())));
                }
            }
        });
    }
}
