/*
 * Shows each currency cost of one vendor item as an icon and the required amount, coloured by
 * whether the player holds enough. The list is handed in at construction and read by position on
 * every bind. The Context used for Picasso and colour lookups is captured when a row view is
 * created, so binding relies on the RecyclerView having called onCreateViewHolder first.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorCurrencyInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class D2VendorCostsRecyclerAdapter extends RecyclerView.Adapter<D2VendorCostsRecyclerAdapterViewHolder>{
    private ArrayList<VendorCurrencyInfo> mVendorCostsList;
    private Context mContext;

    public D2VendorCostsRecyclerAdapter(ArrayList<VendorCurrencyInfo> vendorCostsList){
        mVendorCostsList = vendorCostsList;
    }

    @NonNull
    @Override
    public D2VendorCostsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflatedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.d2_vendor_costs_recyclerview_adapter_layout, viewGroup, false);
        mContext = inflatedView.getContext();
        return new D2VendorCostsRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull D2VendorCostsRecyclerAdapterViewHolder holder, int position) {
        // Icon paths are relative, so the fixed image host is prefixed before loading.
        Picasso.with(mContext).load("https://www.bungie.net"+mVendorCostsList.get(position).getIconUrl()).into(holder.mCostIcon);
        holder.mCostQuantityText.setText(mVendorCostsList.get(position).getRequiredQuantity().toString());
        // For example, required 10 with current 12 picks item_quality_96_99, while current 9 picks
        // item_quality_85.
        if((mVendorCostsList.get(position).getCurrentQuantity() >= mVendorCostsList.get(position).getRequiredQuantity())){
            holder.mCostQuantityText.setTextColor(mContext.getResources().getColor(R.color.item_quality_96_99));
        } else {
            holder.mCostQuantityText.setTextColor(mContext.getResources().getColor(R.color.item_quality_85));
        }
    }

    @Override
    public int getItemCount() {
        return mVendorCostsList.size();
    }
}
