/*
 * Holds the views of one profile-selection row, looked up once by id when the holder is created,
 * so the adapter can bind text, images and clicks without searching the layout on every bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.profileSelection;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class ProfileSelectionRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    /// Variables
    public ImageView mPlatformLogo;
    public TextView mUserNameText;
    public TextView mPlatformNameText;
    public TextView mCrossSaveApplicablePlatformsText;
    /**
     * The container the adapter attaches the row click listener to.
     */
    public LinearLayout mMainLayout;

    /// Main Methods
    public ProfileSelectionRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        /// Attach the variables to the layout IDs
        mPlatformLogo = itemView.findViewById(R.id.image_view_profile_selection_platform_logo);
        mPlatformNameText = itemView.findViewById(R.id.text_view_profile_selection_platform_name);
        mUserNameText = itemView.findViewById(R.id.text_view_profile_selection_username);
        mCrossSaveApplicablePlatformsText = itemView.findViewById(R.id.text_view_profile_selection_cross_save_platforms);
        mMainLayout = itemView.findViewById(R.id.linear_layout_profile_selection_main);
    }
}
