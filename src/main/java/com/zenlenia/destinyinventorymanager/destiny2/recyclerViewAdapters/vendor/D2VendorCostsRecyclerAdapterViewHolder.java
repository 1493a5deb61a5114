/*
 * Holds the cost icon and the quantity text of one cost row. Both are looked up by id once, when
 * the holder is built, so each bind in the costs adapter writes straight to these public fields.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2VendorCostsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    public ImageView mCostIcon;
    public TextView mCostQuantityText;

    public D2VendorCostsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        mCostIcon = itemView.findViewById(R.id.vendor_costs_recyclerview_cost_icon);
        mCostQuantityText = itemView.findViewById(R.id.vendor_costs_recyclerview_cost_quantity);
    }
}
