/*
 * Renders a list of CommentInfo entries as rows showing user name, rating, date and message.
 * onCreateViewHolder inflates the row and keeps its context, which onBindViewHolder then needs for
 * asset fonts and colors. Each bind applies two fonts, shortens long names, and shows or hides the
 * rating by its value, coloring it by tier. It then formats the timestamp as a short date.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CommentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentsRecyclerAdapter extends RecyclerView.Adapter<CommentsRecyclerViewHolder> {

    private ArrayList<CommentInfo> mCommentInfoList;
    private Context mContext;

    public CommentsRecyclerAdapter(ArrayList<CommentInfo> commentInfoList) {
        mCommentInfoList = commentInfoList;
    }

    @Override
    public CommentsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_comments_layout, parent, false);
        // This context is used for asset and color lookups in onBindViewHolder, which always runs
        // after creation.
        mContext = v.getContext();
        return new CommentsRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentsRecyclerViewHolder holder, int position) {

        // Both typefaces are created from assets again on every bind: bold for the name, regular
        // for the other three texts.
        Typeface semibold = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_bold.ttf");
        Typeface basic = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_regular.ttf");

        holder.mUserNameText.setTypeface(semibold);
        holder.mUserRatingText.setTypeface(basic);
        holder.mDateText.setTypeface(basic);
        holder.mCommentMessageText.setTypeface(basic);

        String userName = mCommentInfoList.get(position).getUserName();
        // Names longer than 16 characters become their first 15 plus "..". A 20-character name
        // shows as 17 characters, and a name of exactly 16 stays whole.
        if(userName.length() > 16) {
            userName = userName.substring(0,15) + "..";
        }

        holder.mUserNameText.setText(userName);

        switch (mCommentInfoList.get(position).getUserRating()) {

            // The switch unboxes getUserRating, so a null rating throws. A rating of 0 hides both
            // the rating text and its layout. Ratings 1 to 5 show both and color the text by tier.
            // Other values match no case, so the recycled row keeps its last visibility and color.
            case 0:
                holder.mUserRatingText.setVisibility(View.GONE);
                holder.mUserRatingLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.mUserRatingText.setVisibility(View.VISIBLE);
                holder.mUserRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_85));
                holder.mUserRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.mUserRatingText.setVisibility(View.VISIBLE);
                holder.mUserRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_86_90));
                holder.mUserRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.mUserRatingText.setVisibility(View.VISIBLE);
                holder.mUserRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_91_95));
                holder.mUserRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.mUserRatingText.setVisibility(View.VISIBLE);
                holder.mUserRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_96_99));
                holder.mUserRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.mUserRatingText.setVisibility(View.VISIBLE);
                holder.mUserRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_100));
                holder.mUserRatingLayout.setVisibility(View.VISIBLE);
                break;
        }

        // The number is set as text even for rating 0, where the views are hidden.
        holder.mUserRatingText.setText(mCommentInfoList.get(position).getUserRating().toString());

        // The pattern gives a short month name, the day without a leading zero, and a four-digit
        // year, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        // Date treats the timestamp as milliseconds since the epoch.
        Date date = new Date(mCommentInfoList.get(position).getTimeStamp());

        holder.mDateText.setText(formatter.format(date));

        holder.mCommentMessageText.setText(mCommentInfoList.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return mCommentInfoList.size();
    }
}
