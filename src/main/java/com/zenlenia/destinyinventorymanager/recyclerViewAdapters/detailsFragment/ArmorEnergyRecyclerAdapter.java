/*
 * Displays a list of integer energy step codes as cells, one cell per list entry, each inflated
 * from the armor energy layout. On bind, the code at that position picks the background of the
 * cell's LinearLayout: 0 gives the inactive border, 1 the active border and 2 plain white. The
 * list is held by reference, and updateAdapter replaces it and redraws every cell.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

import java.util.ArrayList;

public class ArmorEnergyRecyclerAdapter extends RecyclerView.Adapter<ArmorEnergyRecyclerViewHolder> {

    // region Variable Declarations
    private ArrayList<Integer> mList;
    /**
     * Used only to resolve the white color for code 2.
     */
    private final Context mContext;
    // endregion

    // region Constructor
    public ArmorEnergyRecyclerAdapter(Context context, ArrayList<Integer> list) {
        mContext = context;
        mList = list;
    }
    // endregion

    // region Methods
    @Override
    public ArmorEnergyRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Link viewholder to new adapter view.
        View adapterView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_armor_energy, parent, false);
        return new ArmorEnergyRecyclerViewHolder(adapterView);
    }

    @Override
    public void onBindViewHolder(@NonNull ArmorEnergyRecyclerViewHolder viewHolder, int position) {
        // Decide which energy step views should be green or not
        setEnergyStep(viewHolder, position);
    }

    private void setEnergyStep(ArmorEnergyRecyclerViewHolder viewHolder, int position) {
        // Set the energy step view determined by the energy step.
        switch (mList.get(position)) {
            case 0:
                viewHolder.mEnergyStepLayout.setBackgroundResource(
                        R.drawable.border_armor_energy_not_active);
                break;
            case 1:
                viewHolder.mEnergyStepLayout.setBackgroundResource(
                        R.drawable.border_armor_energy_active);
                break;
            case 2:
                viewHolder.mEnergyStepLayout.setBackgroundColor(
                        mContext.getResources().getColor(R.color.colorWhite));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cells.
        return mList.size();
    }

    public void updateAdapter(ArrayList<Integer> list) {
        // Update adapter with new list.
        mList = list;
        // The list reference is replaced wholesale, so all rows are rebound rather than diffed.
        notifyDataSetChanged();
    }
    // endregion
}
