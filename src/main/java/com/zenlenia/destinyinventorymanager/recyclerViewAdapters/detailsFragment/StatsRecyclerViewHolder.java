/*
 * Holds the views of one row in a stats list: a container layout, a name label, a value label and
 * a progress bar. Each is looked up once by id when the holder is created, so an adapter's bind
 * step can fill them without searching the view tree again.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class StatsRecyclerViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mLinearLayoutMain;
    public TextView mTextViewStatName;
    public TextView mTextViewStatValue;
    public ProgressBar mProgressBarStatValue;

    public StatsRecyclerViewHolder(@NonNull View view) {
        super(view);

        mLinearLayoutMain = view.findViewById(R.id.linear_layout_stats_main);
        mTextViewStatName = view.findViewById(R.id.text_view_stats_name);
        mTextViewStatValue = view.findViewById(R.id.text_view_stats_value);
        mProgressBarStatValue = view.findViewById(R.id.progress_bar_stats_value);
    }
}
