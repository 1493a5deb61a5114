/*
 * Holds the views of one quest objective row: an outer layout and an inner image that together act
 * as the checkbox, a frame layout whose alpha the adapter dims, a progress bar and two text views.
 * QuestProgressRecyclerAdapter sets the alpha, colors, text and visibility on these public fields
 * for each objective it binds.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.objectives;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class QuestProgressRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mLinearLayoutCheckboxOutside;
    public FrameLayout mFrameLayoutDescriptionAndValue;
    public ImageView mImageViewCheckboxInside;
    public ProgressBar mProgressBarQuestProgress;
    public TextView mTextViewObjectiveDescription;
    public TextView mTextViewObjectiveValue;

    /**
     * Each id must exist in the inflated row layout; otherwise the matching field stays null.
     */
    public QuestProgressRecyclerAdapterViewHolder(View view){

        super(view);

        mLinearLayoutCheckboxOutside = view.findViewById(R.id.linear_layout_quest_progress_checkbox_outside);
        mFrameLayoutDescriptionAndValue = view.findViewById(R.id.frame_layout_quest_progress_description_and_value);
        mImageViewCheckboxInside = view.findViewById(R.id.image_view_quest_progress_check_box_inside);
        mProgressBarQuestProgress = view.findViewById(R.id.progress_bar_quest_progress);
        mTextViewObjectiveDescription = view.findViewById(R.id.text_view_quest_progress_objective_description);
        mTextViewObjectiveValue = view.findViewById(R.id.text_view_quest_progress_objective_value);
    }
}
