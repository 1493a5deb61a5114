/*
 * Holds the views of one in-game loadout tile, found once by id when the row is inflated, so
 * binding can reach them without repeated lookups. The fields are public because the adapter sets
 * their content, backgrounds and visibility on each bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class InGameLoadoutsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImageViewIcon;
    public ImageView mImageViewLockIcon;
    public ImageView mImageViewColor;
    public TextView mTextViewIndexNo;
    public TextView mTextViewPlus;
    public FrameLayout mFrameLayoutMain;

    /**
     * Assumes the inflated row layout contains all six ids; a missing id would leave its field
     * null.
     */
    public InGameLoadoutsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        mFrameLayoutMain = itemView.findViewById(R.id.frame_layout_in_game_loadout_main);

        mImageViewColor = itemView.findViewById(R.id.image_view_in_game_loadout_color);
        mImageViewIcon = itemView.findViewById(R.id.image_view_in_game_loadout_icon);
        mImageViewLockIcon = itemView.findViewById(R.id.image_view_in_game_lock_icon);

        mTextViewIndexNo = itemView.findViewById(R.id.text_view_in_game_loadout_index_no);
        mTextViewPlus = itemView.findViewById(R.id.text_view_in_game_loadout_plus);

    }
}
