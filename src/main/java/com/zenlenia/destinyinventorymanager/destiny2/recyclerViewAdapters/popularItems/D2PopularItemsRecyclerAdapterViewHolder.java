/*
 * Caches the views of one popular-item row, found once by id when the row is inflated, so the
 * adapter can fill and restyle them on each bind without searching again.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.popularItems;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2PopularItemsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields are public so the adapter writes to them directly. mSpecificElementLayout takes the
     * row's tap, mFrameLayout is shown once the icon load ends, and mMainLayout has its background
     * cleared at that point. Each field holds whatever findViewById returned, which is null if the
     * layout lacks that id.
     */
    public ImageView mItemIcon, mOwnedCheckIcon;
    public TextView mItemName, mItemTypeClass, mCost;
    public LinearLayout mSpecificElementLayout, mMainLayout;
    public FrameLayout mFrameLayout;

    public D2PopularItemsRecyclerAdapterViewHolder(View view) {
        super(view);
        mItemIcon = view.findViewById(R.id.popular_items_recycleradapter_image_icon);
        mItemName = view.findViewById(R.id.popular_items_recycleradapter_text_item_name);
        mItemTypeClass = view.findViewById(R.id.popular_items_recycleradapter_text_item_bucket_class_type);
        mCost = view.findViewById(R.id.popular_items_recycleradapter_text_cost);
        mSpecificElementLayout = view.findViewById(R.id.popular_items_recycleradapter_one_element_layout);
        mOwnedCheckIcon = view.findViewById(R.id.popular_items_recycleradapter_owned_check_icon);
        mMainLayout = view.findViewById(R.id.popular_items_recycleradapter_main_layout);
        mFrameLayout = view.findViewById(R.id.popular_items_recycleradapter_frame_layout);
    }
}
