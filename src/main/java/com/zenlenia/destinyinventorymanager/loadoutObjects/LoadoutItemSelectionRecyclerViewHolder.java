/*
 * Holds the icon and light-level views of one loadout item cell, so the adapter's bind step can
 * set them directly. The fields are public so the adapter can reach them.
 */
package com.zenlenia.destinyinventorymanager.loadoutObjects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class LoadoutItemSelectionRecyclerViewHolder extends RecyclerView.ViewHolder {
	// vars
	public ImageView mItemIcon;
	public TextView mLightLevel;

	// constructor
	public LoadoutItemSelectionRecyclerViewHolder(View itemView) {
		super(itemView);
		// Both lookups run once per holder, when RecyclerView creates it, not on each rebind.
		mItemIcon = (ImageView) itemView.findViewById(R.id.loadout_recyclerview_item_selection_icon);
		mLightLevel = (TextView) itemView.findViewById(R.id.loadout_item_lightlevel);
	}
}
