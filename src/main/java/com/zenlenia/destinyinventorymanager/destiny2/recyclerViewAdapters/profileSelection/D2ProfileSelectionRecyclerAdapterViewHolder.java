/*
 * Holds the views of one profile-selection row, looked up once by id when the row is inflated, so
 * D2ProfileSelectionRecyclerAdapter can fill them on each bind without searching again.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.profileSelection;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ProfileSelectionRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

	public ImageView mPlatformLogo;
	public TextView mPlatformNameText;
	public TextView mUserNameText;
	/**
	 * The adapter hides this label on every bind.
	 */
	public TextView mCrossSavePrimaryText;
	/**
	 * Shows the comma-separated cross-save platform list, or is hidden when a profile has only one
	 * platform.
	 */
	public TextView mCrossSaveApplicablePlatformsText;
	/**
	 * Whole-row container; the adapter attaches the tap handler here.
	 */
	public LinearLayout mMainLayout;

	public D2ProfileSelectionRecyclerAdapterViewHolder(@NonNull View itemView) {
		super(itemView);

		// Each lookup returns null if the inflated layout lacks that id.
		this.mPlatformLogo = itemView.findViewById(R.id.profile_selection_recycler_view_platform_logo);
		this.mPlatformNameText = itemView.findViewById(R.id.profile_selection_recycler_view_platform_name);
		this.mUserNameText = itemView.findViewById(R.id.profile_selection_recycler_view_username);
		this.mCrossSavePrimaryText = itemView.findViewById(R.id.profile_selection_recycler_view_cross_save_primary_text);
		this.mCrossSaveApplicablePlatformsText = itemView.findViewById(R.id.profile_selection_recycler_view_cross_save_applicable_platforms);
		this.mMainLayout = itemView.findViewById(R.id.profile_selection_recycler_view_main_layout);

	}
}
