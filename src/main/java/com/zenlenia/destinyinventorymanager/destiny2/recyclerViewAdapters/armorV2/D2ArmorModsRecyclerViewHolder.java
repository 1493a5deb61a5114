/*
 * Holds the mod icon ImageView of one mod cell, found by id once so the mods adapter can load
 * images and attach click listeners to it.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ArmorModsRecyclerViewHolder extends RecyclerView.ViewHolder {

    public ImageView mModIcon;

    public D2ArmorModsRecyclerViewHolder(View itemView) {
        super(itemView);
        mModIcon = itemView.findViewById(R.id.armor_mods_recycler_view_mod_icon);
    }
}
