/*
 * Holds the nested RecyclerView for one parent row; the parent adapter gives it a new layout
 * manager and a new child adapter each time the row is bound.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class WeaponsArmorV1ParentRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView mRecyclerViewWeaponsArmorV1Child;

    public WeaponsArmorV1ParentRecyclerViewHolder(@NonNull View view) {
        super(view);

        mRecyclerViewWeaponsArmorV1Child = view.findViewById(R.id.recycler_view_details_weapon_armor_v1_child);
    }
}
