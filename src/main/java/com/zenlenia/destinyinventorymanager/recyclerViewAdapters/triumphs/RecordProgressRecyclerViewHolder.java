/*
 * Looks up a progress segment's container and progress bar once per inflated row. The adapter
 * changes the container's margins and the bar's max, progress and color. A missing id leaves its
 * field null.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class RecordProgressRecyclerViewHolder extends RecyclerView.ViewHolder {

    //Layouts
    public LinearLayout mLinearLayoutRecordProgress;

    //Progress
    public ProgressBar mProgressBarRecordProgress;


    public RecordProgressRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mLinearLayoutRecordProgress = (LinearLayout) itemView.findViewById(R.id.linear_layout_record_progress);

        mProgressBarRecordProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar_record_progress);

    }

}
