/*
 * Holds the nested list view for one perk column, looked up once when the row is inflated.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.weaponArmorV1;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2WeaponsArmorV1ParentViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView mChildRecyclerView;
    public D2WeaponsArmorV1ParentViewHolder(@NonNull View itemView) {
        super(itemView);

        this.mChildRecyclerView = itemView.findViewById(R.id.weapons_armor_v1_parent_recycler_view);
    }
}
