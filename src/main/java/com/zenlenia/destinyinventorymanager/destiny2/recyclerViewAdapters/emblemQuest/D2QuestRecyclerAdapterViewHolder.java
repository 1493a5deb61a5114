/*
 * Caches the description text, progress text and progress bar of one quest objective row, each
 * found by id once at creation so D2QuestRecyclerViewAdapter can fill them on every bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.emblemQuest;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2QuestRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView mObjectiveDescription;
    /**
     * Its max and progress are set again on every bind, so a recycled row shows the new
     * objective's values.
     */
    public ProgressBar mProgressBar;
    public TextView mProgressValue;

    public D2QuestRecyclerAdapterViewHolder (View itemView) {
        super(itemView);

        mObjectiveDescription  = (TextView) itemView.findViewById(R.id.recycler_quest_progress_description);

        mProgressValue  = (TextView) itemView.findViewById(R.id.recycler_quest_progress_value);

        mProgressBar = (ProgressBar) itemView.findViewById(R.id.recycler_quest_progress_bar);
    }
}
