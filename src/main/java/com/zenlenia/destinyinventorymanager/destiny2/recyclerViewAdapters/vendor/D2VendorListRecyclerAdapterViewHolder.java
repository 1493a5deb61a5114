/*
 * Caches the five views of one vendor row: banner icon, map icon, name, subtitle and the clickable
 * frame. They are resolved by id once, so the vendor list adapter can fill and wire them on every
 * bind without repeated lookups.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2VendorListRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    public ImageView mLargeIcon;
    public ImageView mMapIcon;
    public TextView mVendorName;
    public TextView mVendorSubtitleName;
    /**
     * This whole-row frame receives the tap listener that opens the vendor detail dialog.
     */
    public FrameLayout mMainLayout;

    public D2VendorListRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);
        mLargeIcon = itemView.findViewById(R.id.recyclerview_vendorlist_large_icon);
        mMapIcon = itemView.findViewById(R.id.recyclerview_vendorlist_map_icon);
        mVendorName = itemView.findViewById(R.id.recyclerview_vendorlist_vendor_name);
        mVendorSubtitleName = itemView.findViewById(R.id.recyclerview_vendorlist_vendor_subtitle_name);
        mMainLayout = itemView.findViewById(R.id.recyclerview_vendorlist_main_layout);
    }
}
