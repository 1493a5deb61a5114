/*
 * Holds the group row's bordered container, name text and nested RecyclerView, found once by id
 * when the row is inflated. GroupedCollectiblesRecyclerAdapter restyles the container and text on
 * every bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class GroupedCollectiblesRecyclerViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout mLinearLayoutGroupedCollectibles;
    public TextView mTextViewGroupedCollectibleName;
    /**
     * The nested grid, whose layout manager and adapter are replaced or cleared on every bind.
     */
    public RecyclerView mRecyclerViewCollectibleItems;

    public GroupedCollectiblesRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        mLinearLayoutGroupedCollectibles =
                itemView.findViewById(R.id.linear_layout_grouped_collectibles);
        mTextViewGroupedCollectibleName =
                itemView.findViewById(R.id.text_view_grouped_collectible_name);
        mRecyclerViewCollectibleItems =
                itemView.findViewById(R.id.recycler_view_grouped_collectibles);
    }
}
