/*
 * Fills one comment row from a single CommentInfo through bindComment. This holder keeps no view
 * fields; bindComment looks up each view by id on every call. It then applies two asset fonts,
 * shortens names past 16 characters and shows the rating with a color for its value. Last it
 * formats the timestamp as a date and sets the message. The context comes from the item view at
 * construction and serves the font and color lookups.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CommentInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseCommentsRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from the item view so bindComment can reach assets and color resources.
     */
    public Context mContext;

    public FirebaseCommentsRecyclerViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public void bindComment(CommentInfo comment) {

        // These ids match the ones CommentsRecyclerViewHolder uses, so both can fill the same row
        // layout. Here they are looked up again on each call.
        TextView usernameText = itemView.findViewById(R.id.recycler_adapter_comment_username);
        TextView dateText = itemView.findViewById(R.id.recycler_adapter_comment_date);
        TextView userRatingText = itemView.findViewById(R.id.recycler_adapter_comment_user_rating);
        TextView messageText = itemView.findViewById(R.id.recycler_adapter_comment_message);
        LinearLayout userRatingLayout = itemView.findViewById(R.id.recycler_adapter_comment_user_rating_layout);

        // Typefaces are built from assets on every call: bold for the name, regular for the rest.
        Typeface semibold = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_bold.ttf");
        Typeface basic = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_regular.ttf");

        usernameText.setTypeface(semibold);
        userRatingText.setTypeface(basic);
        dateText.setTypeface(basic);
        messageText.setTypeface(basic);

        String userName = comment.getUserName();
        // Same rule as the list adapter: more than 16 characters becomes 15 plus "..", so 18
        // characters show as 17.
        if(userName.length() > 16) {
            userName = userName.substring(0,15) + "..";
        }

        usernameText.setText(userName);

        switch (comment.getUserRating()) {

            // For 0, only the wrapping layout is hidden and the rating text's own visibility is
            // never changed here. Ratings 1 to 5 color the text by tier and show the layout. Other
            // values leave the row as it was last bound.
            case 0:
                userRatingLayout.setVisibility(View.GONE);
                break;
            case 1:
                userRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_85));
                userRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                userRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_86_90));
                userRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                userRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_91_95));
                userRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                userRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_96_99));
                userRatingLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                userRatingText.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_100));
                userRatingLayout.setVisibility(View.VISIBLE);
                break;
        }

        // The numeric rating is set as text even when its layout is hidden.
        userRatingText.setText(comment.getUserRating().toString());

        // Formatted with the default locale and time zone, with the timestamp read as epoch
        // milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        Date date = new Date(comment.getTimeStamp());

        dateText.setText(formatter.format(date));

        // The message is shown in full, with no length limit, unlike the user name.
        messageText.setText(comment.getMessage());
    }
}
