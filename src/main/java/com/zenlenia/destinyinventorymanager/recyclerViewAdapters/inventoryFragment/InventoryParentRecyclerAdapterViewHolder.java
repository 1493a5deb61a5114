/*
 * Caches the views of one inventory parent row: a bucket header, a single item tile and a nested
 * RecyclerView for further items. The lookups run once per inflated row, and binding code reuses
 * them on every bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class InventoryParentRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView mTextViewBucketName;
    public TextView mTextViewBucketCount;
    /**
     * Item tile views: the power text, the icon, two overlay layers, the damage and ammo type
     * badges, and mFrameLayoutItemMain as the frame that holds them.
     */
    public TextView mTextViewItemPower;
    public ImageView mImageViewItemIcon;
    public ImageView mImageViewOverlays1;
    public ImageView mImageViewOverlays2;
    public ImageView mImageViewItemDamageType;
    public ImageView mImageViewItemAmmoType;
    /**
     * This is a nested list inside the parent row; it shows no rows until binding code gives it
     * its own adapter and layout manager.
     */
    public RecyclerView mRecyclerViewInventoryChild;
    public FrameLayout mFrameLayoutItemMain;

    /**
     * The detail block has its own field, separate from the frame, so binding code can change its
     * visibility or contents without touching the rest of the tile.
     */
    public RelativeLayout mRelativeLayoutItemDetailInfo;

    public InventoryParentRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        mTextViewBucketName = itemView.findViewById(R.id.text_view_inventory_parent_bucket_name);
        mTextViewBucketCount = itemView.findViewById(R.id.text_view_inventory_parent_bucket_count);
        mTextViewItemPower = itemView.findViewById(R.id.text_view_inventory_parent_item_power);
        mImageViewItemIcon = itemView.findViewById(R.id.image_view_inventory_parent_item_icon);
        mImageViewOverlays1 = itemView.findViewById(R.id.image_view_inventory_parent_item_overlays_1);
        mImageViewOverlays2 = itemView.findViewById(R.id.image_view_inventory_parent_item_overlays_2);
        mImageViewItemDamageType = itemView.findViewById(R.id.image_view_inventory_parent_item_damage_type);
        mImageViewItemAmmoType = itemView.findViewById(R.id.image_view_inventory_parent_item_ammo_type);
        mRecyclerViewInventoryChild = itemView.findViewById(R.id.recycler_view_inventory_child);
        mFrameLayoutItemMain = itemView.findViewById(R.id.frame_layout_inventory_parent_item_main);

        mRelativeLayoutItemDetailInfo = itemView.findViewById(R.id.relative_layout_inventory_parent_item_detail_info);
    }
}
