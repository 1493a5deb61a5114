/*
 * Lists item search results grouped by bucket, with one outer row for each bucket showing its name
 * above a nested five-column grid of that bucket's items. The outer adapter fills only the header
 * itself. Each bind builds a fresh grid layout manager and a
 * D2ItemSearchResultItemsRecyclerAdapter over that bucket's result list.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.itemSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.ItemSearchResultInfo;

import java.util.ArrayList;

public class D2ItemSearchRecyclerAdapter extends RecyclerView.Adapter<D2ItemSearchRecyclerAdapterViewHolder> {

    private ArrayList<ItemSearchResultInfo> mSearchResultsList;
    /**
     * Taken from an inflated row in onCreateViewHolder and reused for the grid layout managers
     * built during binding.
     */
    private Context mContext;

    public D2ItemSearchRecyclerAdapter(ArrayList<ItemSearchResultInfo> searchResults) {
        mSearchResultsList = searchResults;
    }

    @Override
    public D2ItemSearchRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_item_search_main_bucket_recyclerview_layout, parent, false);

        // Context for the child items layout manager
        mContext = view.getContext();

        return new D2ItemSearchRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(D2ItemSearchRecyclerAdapterViewHolder holder, int position) {

        // Set bucket names
        String bucketName = mSearchResultsList.get(position).getBucketName();
        String sparrowOverride = bucketName;
        // A bucket named "Vehicle" is displayed as "Sparrows"; every other bucket name is shown
        // unchanged.
        if(bucketName.equals("Vehicle")) { sparrowOverride = "Sparrows"; }
        holder.mBucketName.setText(sparrowOverride);

        // Set up child items recycler view
        GridLayoutManager layoutManager = new GridLayoutManager(mContext,5);
        holder.mBucketItemsRecyclerView.setLayoutManager(layoutManager);
        // A new child adapter is created on every bind, so a recycled row replaces the previous
        // bucket's items completely.
        D2ItemSearchResultItemsRecyclerAdapter adapter = new D2ItemSearchResultItemsRecyclerAdapter(mSearchResultsList.get(position).getSearchResultsList());
        holder.mBucketItemsRecyclerView.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        return mSearchResultsList.size();
    }
}
