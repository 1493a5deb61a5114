/*
 * Caches the views of one inventory child row so binding code can reach them as fields. It looks
 * up ids for item tiles, bucket headers and vendor entries all at once. findViewById returns null
 * for an id the inflated layout lacks, so which fields are non-null depends on the layout passed
 * in, and binding code must touch only the fields that layout provides.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class InventoryChildRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Item tile views: the icon, two overlay layers, the damage and ammo type badges, the power
     * text, and the frame that holds them.
     */
    public ImageView mImageViewIcon;
    public ImageView mImageViewOverlays1;
    public ImageView mImageViewOverlays2;
    public ImageView mImageViewDamageType;
    public ImageView mImageViewAmmoType;
    public TextView mTextViewPower;
    public FrameLayout mFrameLayoutMain;

    public RelativeLayout mRelativeLayoutDetailInfo;

    /**
     * The bucket header fields mix inventory child ids with vendors ids, so a given header layout
     * may fill some of these fields and leave others null.
     */
    public TextView mTextViewBucketName;
    public TextView mTextViewBucketCount;
    public ImageView mImageViewAvailabilityFilter;
    /**
     * This is a nested list; it shows nothing until binding code gives it an adapter and a layout
     * manager.
     */
    public RecyclerView mRecyclerViewItemCosts;

    /**
     * Vendor list entry views, including the sub-vendor row. All use vendors list ids except the
     * header and the progress bar, which use inventory child ids.
     */
    public FrameLayout mFrameLayoutVendorsMain;
    public LinearLayout mLinearLayoutVendorsInfo;
    public SimpleDraweeView mSimpleDraweeViewLargeIcon;
    public ImageView mImageViewMapIcon;
    public TextView mTextViewVendorName;
    public TextView mTextViewVendorSubtitle;
    public LinearLayout mLinearLayoutHeader;
    public ProgressBar mProgressBarQuests;
    public SimpleDraweeView mSimpleDraweeViewSubVendor;
    public TextView mTextViewSubVendorName;
    public LinearLayout mLinearLayoutSubVendor;

    public InventoryChildRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        // Each lookup runs once per inflated row. RecyclerView reuses the holder across binds, so
        // these searches are not repeated when rows scroll back into view.
        mImageViewIcon = itemView.findViewById(R.id.image_view_inventory_child_item_icon);
        mImageViewOverlays1 = itemView.findViewById(R.id.image_view_inventory_child_overlays_1);
        mImageViewOverlays2 = itemView.findViewById(R.id.image_view_inventory_child_overlays_2);
        mImageViewDamageType = itemView.findViewById(R.id.image_view_inventory_child_damage_type);
        mImageViewAmmoType = itemView.findViewById(R.id.image_view_inventory_child_ammo_type);
        mTextViewPower = itemView.findViewById(R.id.text_view_inventory_child_power);
        mFrameLayoutMain = itemView.findViewById(R.id.frame_layout_inventory_child_main);

        mRelativeLayoutDetailInfo = itemView.findViewById(R.id.relative_layout_inventory_child_detail_info);

        mTextViewBucketName = itemView.findViewById(R.id.text_view_inventory_child_bucket_name);
        mTextViewBucketCount = itemView.findViewById(R.id.text_view_inventory_child_bucket_count);
        mImageViewAvailabilityFilter = itemView.findViewById(R.id.image_view_vendors_availability_filter);
        mRecyclerViewItemCosts = itemView.findViewById(R.id.recycler_view_vendors_item_cost);

        mFrameLayoutVendorsMain = itemView.findViewById(R.id.frame_layout_vendors_list_main);
        mLinearLayoutVendorsInfo = itemView.findViewById(R.id.linear_layout_vendors_list_info);
        mSimpleDraweeViewLargeIcon = itemView.findViewById(R.id.simple_drawee_view_vendors_list_large_icon);
        mImageViewMapIcon = itemView.findViewById(R.id.image_view_vendors_list_map_icon);
        mTextViewVendorName = itemView.findViewById(R.id.text_view_vendors_list_name);
        mTextViewVendorSubtitle = itemView.findViewById(R.id.text_view_vendors_list_subtitle);
        mLinearLayoutHeader = itemView.findViewById(R.id.linear_layout_inventory_child_header);
        mProgressBarQuests = itemView.findViewById(R.id.progress_bar_inventory_child);
        mSimpleDraweeViewSubVendor = itemView.findViewById(R.id.simple_drawee_view_vendors_sub_vendor);
        mTextViewSubVendorName = itemView.findViewById(R.id.text_view_vendors_sub_vendor_name);
        mLinearLayoutSubVendor = itemView.findViewById(R.id.linear_layout_vendors_sub_vendor);
    }
}
