/*
 * Holds the single star image view of a rating row, looked up once when the row is inflated so
 * binding code can set the image directly.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class StarRatingRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    // UI
    public ImageView mImageViewStarRating;

    /**
     * If the row layout lacks image_view_star_rating, the field stays null.
     */
    public StarRatingRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        // NOTE recyclerViewAdapter's UI
        mImageViewStarRating = itemView.findViewById(R.id.image_view_star_rating);
    }
}
