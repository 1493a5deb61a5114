/*
 * Holds the views of one comment row, each looked up once when the row is inflated. The adapter
 * then sets text, colors, visibility and listeners directly on these public fields every time the
 * holder is bound or recycled, with no further lookups.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

/**
 * The R1 and R2 layouts wrap a rating's icon and number so the adapter can hide both with one
 * visibility change.
 */
public class ItemCommentsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    //UI Objects
    public LinearLayout mLinearLayoutMain;
    public LinearLayout mLinearLayoutR1;
    public LinearLayout mLinearLayoutR2;
    public LinearLayout mLinearLayoutProgress;

    public ImageView mImageViewR1;
    public ImageView mImageViewR2;
    public ImageView mImageViewUpvote;
    public ImageView mImageViewDownvote;

    public TextView mTextViewR1;
    public TextView mTextViewR2;
    public TextView mTextViewUserName;
    public TextView mTextViewDate;
    public TextView mTextViewComment;
    public TextView mTextViewCommunityScore;

    /**
     * findViewById returns null for an id missing from the inflated layout, and that would only
     * surface when the adapter touched the field while binding.
     */
    public ItemCommentsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        mLinearLayoutMain = itemView.findViewById(R.id.linear_layout_item_comments_main);
        mLinearLayoutR1 = itemView.findViewById(R.id.linear_layout_item_comments_r1);
        mLinearLayoutR2 = itemView.findViewById(R.id.linear_layout_item_comments_r2);
        mLinearLayoutProgress = itemView.findViewById(R.id.linear_layout_item_comments_progress);

        mImageViewR1 = itemView.findViewById(R.id.image_item_comments_r1);
        mImageViewR2 = itemView.findViewById(R.id.image_item_comments_r2);
        mImageViewUpvote = itemView.findViewById(R.id.image_view_item_comments_up_vote);
        mImageViewDownvote = itemView.findViewById(R.id.image_view_item_comments_down_vote);

        mTextViewR1 = itemView.findViewById(R.id.text_view_item_comments_r1);
        mTextViewR2 = itemView.findViewById(R.id.text_view_item_comments_r2);
        mTextViewUserName = itemView.findViewById(R.id.text_view_item_comments_user_name);
        mTextViewDate = itemView.findViewById(R.id.text_view_item_comments_date);
        mTextViewComment = itemView.findViewById(R.id.text_view_item_comments_comment);
        mTextViewCommunityScore = itemView.findViewById(R.id.text_view_item_comments_community_score);
    }
}
