package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class SearchInfoRecyclerViewHolder extends RecyclerView.ViewHolder{

    // NOTE Holder for the recyclerView adapter that displays the search info items

    public TextView mTextViewKeyword;

    /**
     * Looks up the keyword text view once, so each bind only sets its font and text.
     */
    public SearchInfoRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);


        mTextViewKeyword = itemView.findViewById(R.id.text_view_search_info_keyword);

    }
}
