/*
 * Holds the five views of a comment row: name, date, rating text, message and the layout wrapping
 * the rating. They are found by id once so CommentsRecyclerAdapter can fill them on each bind. The
 * adapter shows or hides the rating text and its layout separately.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.comments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class CommentsRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView mUserNameText;
    public TextView mDateText;
    public TextView mUserRatingText;
    public TextView mCommentMessageText;
    public LinearLayout mUserRatingLayout;

    public CommentsRecyclerViewHolder(View itemView) {
        super(itemView);
        mUserNameText = itemView.findViewById(R.id.recycler_adapter_comment_username);
        mDateText = itemView.findViewById(R.id.recycler_adapter_comment_date);
        mUserRatingText = itemView.findViewById(R.id.recycler_adapter_comment_user_rating);
        mCommentMessageText = itemView.findViewById(R.id.recycler_adapter_comment_message);
        mUserRatingLayout = itemView.findViewById(R.id.recycler_adapter_comment_user_rating_layout);
    }
}
