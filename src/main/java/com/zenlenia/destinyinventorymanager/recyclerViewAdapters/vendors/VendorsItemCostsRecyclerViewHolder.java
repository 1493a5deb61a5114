/*
 * Holds the icon and quantity views of one vendor cost row, found once when the holder is created
 * so each bind writes the currency icon and colour-coded required amount straight into them.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vendors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class VendorsItemCostsRecyclerViewHolder extends RecyclerView.ViewHolder {

    /* View Look Ups */
    public ImageView mImageViewCostIcon;
    public TextView mTextViewCostQuantity;

    public VendorsItemCostsRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mImageViewCostIcon = itemView.findViewById(R.id.image_view_vendors_cost_icon);
        mTextViewCostQuantity = itemView.findViewById(R.id.text_view_vendors_cost_quantity);
    }
}
