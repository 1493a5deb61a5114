/*
 * Caches the filter row's container and label views once per inflated row; the adapter sets the
 * label text and attaches the removal click to the container.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class FilterOptionsRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView mTextViewFilterOptionsName;
    public LinearLayout mLinearLayoutFilterOptionsMain;

    /**
     * Each lookup returns null if the row layout lacks that id.
     */
    public FilterOptionsRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mLinearLayoutFilterOptionsMain = itemView.findViewById(R.id.linear_layout_filter_options_main);
        mTextViewFilterOptionsName = itemView.findViewById(R.id.text_view_filter_options_name);

    }
}
