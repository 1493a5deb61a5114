/*
 * Holds a perk icon and its surrounding layout for one cell, looked up once from the inflated view
 * so each bind reuses the same references.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.weaponArmorV1;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2WeaponsArmorV1ChildViewHolder extends RecyclerView.ViewHolder {
    public ImageView mNodeIcon;
    public LinearLayout mNodeLayout;

    public D2WeaponsArmorV1ChildViewHolder(@NonNull View itemView) {
        super(itemView);

        this.mNodeLayout = itemView.findViewById(R.id.weapons_armor_v1_child_node_layout);
        this.mNodeIcon = itemView.findViewById(R.id.weapons_armor_v1_child_node_icon);

    }
}
