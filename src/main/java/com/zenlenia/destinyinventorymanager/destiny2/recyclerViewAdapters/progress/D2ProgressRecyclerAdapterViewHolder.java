/*
 * Holds the views of one faction progress row, found once by id at inflation and filled by
 * D2ProgressRecyclerAdapter on each bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.progress;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ProgressRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

	public ImageView mFactionIcon;
	public TextView mFactionVendorPrivateName;
	public TextView mFactionName;
	/**
	 * Shows progress as current/required text, colored by how full the bar is.
	 */
	public TextView mFactionProgressInText;
	/**
	 * Its maximum and progress come from the reputation required and the current progress.
	 */
	public ProgressBar mFactionProgressBar;
	/**
	 * Shown only when the faction can level.
	 */
	public TextView mFactionCanLevelUpText;
	public TextView mFactionLevel;

	public D2ProgressRecyclerAdapterViewHolder(@NonNull View itemView) {
		super(itemView);

		this.mFactionIcon = itemView.findViewById(R.id.progress_faction_icon);
		this.mFactionVendorPrivateName = itemView.findViewById(R.id.progress_vendor_private_name);
		this.mFactionName = itemView.findViewById(R.id.progress_faction_name);
		this.mFactionProgressInText = itemView.findViewById(R.id.progress_progress_bar_text_value);
		this.mFactionProgressBar = itemView.findViewById(R.id.progress_progress_bar);
		this.mFactionCanLevelUpText = itemView.findViewById(R.id.progress_can_level_up);
		this.mFactionLevel = itemView.findViewById(R.id.progress_facton_level);

	}
}
