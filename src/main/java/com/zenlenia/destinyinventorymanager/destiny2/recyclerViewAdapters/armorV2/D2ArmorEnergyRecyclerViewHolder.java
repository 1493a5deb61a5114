/*
 * Holds the one LinearLayout of an energy-step cell, found by id once at construction so the
 * energy adapter can change its background on each bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ArmorEnergyRecyclerViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mEnergyStepLayout;

    public D2ArmorEnergyRecyclerViewHolder(View itemView) {
        super(itemView);
        mEnergyStepLayout = itemView.findViewById(R.id.armor_tier_recycler_view_energy_step_layout);
    }
}
