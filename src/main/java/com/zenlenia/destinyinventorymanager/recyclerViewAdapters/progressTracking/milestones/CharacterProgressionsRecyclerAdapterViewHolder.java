/*
 * Holds the views of one progression row. CharacterProgressionsRecyclerAdapter creates one holder
 * per inflated row and reuses it on every bind. The fields are assigned only in the constructor,
 * and the adapter then sets the text, fonts, images, progress and visibility on them.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CharacterProgressionsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    // Public view elements (prevents having to call findViewById multiple times)
    public TextView mTextViewProgressionName;
    public TextView mTextViewStepName;
    public TextView mTextViewCurrentProgressValue;
    public TextView mTextViewFractionValue;

    public ProgressBar mProgressBarProgression;

    /**
     * The adapter gives this view a URI string directly, while mImageViewRankIcon is filled
     * through the helper's placeholder loader.
     */
    public SimpleDraweeView mSimpleDraweeViewStepIcon;
    public ImageView mImageViewRankIcon;

    /**
     * Every lookup uses an id from the inflated row layout. If the layout lacks an id, its field
     * is left null.
     */
    public CharacterProgressionsRecyclerAdapterViewHolder(@NonNull View itemView){

        super(itemView);

        mTextViewProgressionName = itemView.findViewById(R.id.text_view_progression_progression_name);
        mTextViewStepName = itemView.findViewById(R.id.text_view_progression_step_name);
        mTextViewCurrentProgressValue = itemView.findViewById(R.id.text_view_progression_current_progress_value);
        mTextViewFractionValue = itemView.findViewById(R.id.text_view_progression_fraction_value);

        mProgressBarProgression = itemView.findViewById(R.id.progress_bar_progression);

        mSimpleDraweeViewStepIcon = itemView.findViewById(R.id.simple_drawee_view_progression_step_icon);
        mImageViewRankIcon = itemView.findViewById(R.id.image_view_progression_rank_icon);

    }
}
