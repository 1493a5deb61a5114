/*
 * Caches the icon, quantity, light-level and damage-type views of one inflated grid cell, so a
 * RecyclerView can rebind that cell to new items without searching its view tree again.
 */
package com.zenlenia.destinyinventorymanager.charInventoryObjects;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class GridLayoutViewHolder extends RecyclerView.ViewHolder {
    public ImageView mItemIcon;
    public TextView mItemQuantity;
    public TextView mItemLightLevel;
    public ImageView mDamageType;

    /**
     * Each lookup runs once per inflated view; if the layout lacks one of these ids, findViewById
     * returns null and that field stays null.
     */
    public GridLayoutViewHolder(View inflatedView) {
        super(inflatedView);
        mItemIcon = (ImageView) inflatedView.findViewById(R.id.item_icon);
        mItemQuantity = (TextView) inflatedView.findViewById(R.id.item_quantity);
        mItemLightLevel = (TextView) inflatedView.findViewById(R.id.item_lightlevel);
        mDamageType = (ImageView) inflatedView.findViewById(R.id.damage_type);
    }
}
