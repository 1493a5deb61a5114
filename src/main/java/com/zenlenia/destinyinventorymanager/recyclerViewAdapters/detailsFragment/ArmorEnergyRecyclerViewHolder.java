/*
 * Holds the one LinearLayout of an energy step cell, found by id once at creation so
 * ArmorEnergyRecyclerAdapter can restyle its background on every bind without another lookup.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class ArmorEnergyRecyclerViewHolder extends RecyclerView.ViewHolder {

    // region Variable Declarations
    public LinearLayout mEnergyStepLayout;
    // endregion

    // region Constructor
    public ArmorEnergyRecyclerViewHolder(View itemView) {
        super(itemView);

        // region Views
        mEnergyStepLayout = itemView.findViewById(R.id.linear_layout_armor_energy_step);
        // endregion
    }
    // endregion
}
