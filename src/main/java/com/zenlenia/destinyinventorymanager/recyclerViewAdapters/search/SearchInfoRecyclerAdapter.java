/*
 * Displays search keyword strings, one text row each, in the shared regular font. The adapter
 * keeps the caller's list by reference and has no method to change it. A caller that edits that
 * list must notify the adapter itself for the rows to update.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class SearchInfoRecyclerAdapter extends RecyclerView.Adapter<SearchInfoRecyclerViewHolder> {

    // NOTE This class is the recyclerAdapter which handles the display of search keywords
    // selected for display in the search view

    // Misc
    private final Context mContext;
    /**
     * getItemCount reads this list's size on every call, so an empty list shows no rows.
     */
    private final ArrayList<String> mList;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    public SearchInfoRecyclerAdapter(Context context, ArrayList<String> list) {

        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public SearchInfoRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_search_info, parent, false);
        return new SearchInfoRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchInfoRecyclerViewHolder holder, int position) {
        // NOTE Just needs to set the keyword to the view
        setSearchKeyword(holder, position);
    }


    @Override
    public int getItemCount(){
        return mList.size();
    }

    private void setSearchKeyword(SearchInfoRecyclerViewHolder holder, int position) {
        holder.mTextViewKeyword.setTypeface(mCommonFunctions.getRegularFont(mContext));
        // The position indexes mList directly; it stays in range only while every change to the
        // caller's list is followed by a matching notification.
        holder.mTextViewKeyword.setText(mList.get(position));
    }
}
