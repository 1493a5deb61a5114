/*
 * Holds the bucket title and the nested RecyclerView of one search result bucket, found by id once
 * so that D2ItemSearchRecyclerAdapter can attach a new layout manager and adapter to the nested
 * list on each bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.itemSearch;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ItemSearchRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView mBucketName;
    public RecyclerView mBucketItemsRecyclerView;

    public D2ItemSearchRecyclerAdapterViewHolder(View itemView) {
        super(itemView);

        mBucketName = (TextView) itemView.findViewById(R.id.item_search_bucket_name_text);

        mBucketItemsRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_search_bucket_items_recyclerview);
    }
}
