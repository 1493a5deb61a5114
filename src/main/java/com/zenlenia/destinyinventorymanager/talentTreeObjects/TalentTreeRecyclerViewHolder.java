/*
 * Holds the talent tree icon ImageView of one recycler row, looked up once when the holder is
 * built, so that binding code can set its image directly.
 */
package com.zenlenia.destinyinventorymanager.talentTreeObjects;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class TalentTreeRecyclerViewHolder extends RecyclerView.ViewHolder {
	// vars
	public ImageView mTalentTreeIcon;

	// constructor
	public TalentTreeRecyclerViewHolder(View itemView) {
		super(itemView);
		mTalentTreeIcon = (ImageView) itemView.findViewById(R.id.talent_tree_icon);
	}
}
