/*
 * Holds the two TextViews of one emblem objective row, found by id once when the row is created so
 * each later bind can reuse them without searching the view tree again.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.emblemQuest;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2EmblemObjectivesRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView mObjectiveDescription;
    public TextView mProgressValue;

    public D2EmblemObjectivesRecyclerAdapterViewHolder(View itemView) {
        super(itemView);

        mObjectiveDescription  = (TextView) itemView.findViewById(R.id.emblem_recyclerview_objective_description);
        mProgressValue  = (TextView) itemView.findViewById(R.id.emblem_recyclerview_progress_value);
    }
}
