/*
 * Caches the views of one item-selection cell, found once by id when the holder is created, so
 * each bind only updates them. The fields are public because the adapter writes icons, visibility
 * and borders to them directly.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2LoadoutItemSelectionRecyclerViewHolder extends RecyclerView.ViewHolder {
    public ImageView mItemIcon;
    public ImageView mWatermarkIcon;
    public TextView mLightLevel;
    public ImageView mFilter;
    public LinearLayout mMainLayout;
    public FrameLayout mFrameLayout;
    public ImageView mDamageTypeIcon;
    public ImageView mAmmoTypeIcon;

    public D2LoadoutItemSelectionRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        // Every id must exist in the inflated layout, because the adapter uses these fields
        // without null checks.
        mItemIcon = itemView.findViewById(R.id.loadout_recyclerview_item_selection_icon);
        mLightLevel = itemView.findViewById(R.id.loadout_item_lightlevel);
        mFilter = itemView.findViewById(R.id.loadout_recyclerview_filter);
        mMainLayout = itemView.findViewById(R.id.loadout_recyclerview_main_layout);
        mFrameLayout = itemView.findViewById(R.id.loadout_recyclerview_frame_layout);
        mDamageTypeIcon = itemView.findViewById(R.id.loadout_item_damage_type);
        mWatermarkIcon = itemView.findViewById(R.id.loadout_recyclerview_item_selection_icon_watermark);
        mAmmoTypeIcon = itemView.findViewById(R.id.loadout_item_ammo_type);
    }
}
