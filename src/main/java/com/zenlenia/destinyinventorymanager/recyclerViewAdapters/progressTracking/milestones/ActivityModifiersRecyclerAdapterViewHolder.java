/*
 * Holds the icon, name and description views of one activity-modifier row, found by id once when
 * the holder is created and reused on each bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

/**
 * Fields stay public so the adapter can set them directly during binding.
 */
public class ActivityModifiersRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    /// Variables
    public ImageView mImageViewModifierIcon;
    public TextView mTextViewModifierName;
    public TextView mTextViewModifierDescription;

    /// Main Methods
    public ActivityModifiersRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        /// Attach the variables to the layout IDs
        mImageViewModifierIcon = itemView.findViewById(R.id.image_view_modifier_icon);
        mTextViewModifierName = itemView.findViewById(R.id.text_view_modifier_name);
        mTextViewModifierDescription = itemView.findViewById(R.id.text_view_modifier_description);
    }
}
