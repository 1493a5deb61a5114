/*
 * Caches the views of one vendor item cell. They are looked up by id once, when the holder is
 * built, so the section items adapter writes straight into these public fields on every bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2VendorSectionItemsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    public ImageView mItemIcon;
    public ImageView mDisabledImage;
    /**
     * This nested list gets a new layout manager and adapter on every bind, holding this item's
     * costs.
     */
    public RecyclerView mCostsRecyclerView;
    public LinearLayout mMainLayout;
    /**
     * Hidden until the item icon finishes loading or fails, then shown.
     */
    public FrameLayout mFrameLayout;
    public ImageView mItemWatermarkIcon;

    public D2VendorSectionItemsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        mItemIcon = itemView.findViewById(R.id.vendor_section_items_recyclerview_item_icon);
        mDisabledImage = itemView.findViewById(R.id.vendor_section_items_recyclerview_filter);
        mCostsRecyclerView = itemView.findViewById(R.id.vendor_costs_recyclerview);
        mMainLayout = itemView.findViewById(R.id.vendor_section_items_recyclerview_main_layout);
        mFrameLayout = itemView.findViewById(R.id.vendor_section_items_recyclerview_frame_layout);
        mItemWatermarkIcon = itemView.findViewById(R.id.vendor_section_items_recyclerview_item_icon_watermark);
    }
}
