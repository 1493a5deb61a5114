/*
 * Holds the container, icon, name and description views of one milestone row, found by id once
 * when the holder is created so binding and clicks reuse them.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class CharacterMilestonesRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    /// Variables
    public LinearLayout mLinearLayoutMilestoneMain;
    public ImageView mImageViewMilestoneIcon;
    public TextView mTextViewMilestoneName;
    public TextView mTextViewMilestoneDescription;

    /// Main Methods
    public CharacterMilestonesRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        /// Attach the variables to the layout IDs
        mLinearLayoutMilestoneMain = itemView.findViewById(R.id.linear_layout_milestone_main);
        mImageViewMilestoneIcon = itemView.findViewById(R.id.image_view_milestone_icon);
        mTextViewMilestoneName = itemView.findViewById(R.id.text_view_milestone_name);
        mTextViewMilestoneDescription = itemView.findViewById(R.id.text_view_milestone_description);
    }
}
