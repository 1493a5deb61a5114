/*
 * Shows a row of energy-step cells, one per integer in the caller's list, and picks each cell's
 * background from that integer. onCreateViewHolder inflates one cell and keeps its context, and
 * onBindViewHolder needs that context to look up the white color. getItemCount returns the list
 * size, so the list decides how many steps appear.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

import java.util.ArrayList;

public class D2ArmorEnergyRecyclerAdapter extends RecyclerView.Adapter<D2ArmorEnergyRecyclerViewHolder> {

    private ArrayList<Integer> mEnergyStepList;
    private Context mContext;

    public D2ArmorEnergyRecyclerAdapter(ArrayList<Integer> energyStepList) {
        mEnergyStepList = energyStepList;
    }

    @Override
    public D2ArmorEnergyRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d2_armor_energy_recyclerview_layout, parent, false);
        // The context is kept here because case 2 in onBindViewHolder reads resources through it,
        // and binding always comes after creation.
        mContext = v.getContext();
        return new D2ArmorEnergyRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(D2ArmorEnergyRecyclerViewHolder holder, int position) {

        // Step state: 0 = not active border, 1 = active border, 2 = filled white
        switch (mEnergyStepList.get(position)) {
            // Value 0 uses the inactive border drawable and 1 uses the active border.
            case 0:
                holder.mEnergyStepLayout.setBackgroundResource(R.drawable.energy_not_active_border);
                break;
            case 1:
                holder.mEnergyStepLayout.setBackgroundResource(R.drawable.energy_active_border);
                break;
            // Value 2 fills the cell with solid white. Any other value matches no case, so a
            // recycled cell keeps the background it last had.
            case 2:
                holder.mEnergyStepLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mEnergyStepList.size();
    }
}
