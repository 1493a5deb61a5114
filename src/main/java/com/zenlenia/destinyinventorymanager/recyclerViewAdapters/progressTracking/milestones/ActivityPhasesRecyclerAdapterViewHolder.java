/*
 * Keeps the inner check image of one phase row, found once by id so the adapter can toggle its
 * visibility on each bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class ActivityPhasesRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    /// Variables
    public ImageView mImageViewCheckboxInside;

    /// Main Methods
    public ActivityPhasesRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        /// Attach the variables to the layout IDs
        mImageViewCheckboxInside = itemView.findViewById(R.id.image_view_phases_checkbox_inside);
    }
}
