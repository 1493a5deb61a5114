/*
 * Caches the views of one item tile in the search result grid: the item icon, a watermark image,
 * damage type and ammo type icons, light level and quantity text, plus the tile's main
 * LinearLayout and a FrameLayout. The lookups by id run once, when the tile is created. Whatever
 * binds the tiles can then set images, text and visibility directly through these public fields.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.itemSearch;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2ItemSearchResultItemsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public ImageView mItemIcon;
    public ImageView mWatermarkIcon;
    public ImageView mDamageTypeIcon;
    public ImageView mAmmoTypeIcon;
    public TextView mLightLevel;
    public LinearLayout mMainLayout;
    public FrameLayout mFrameLayout;
    public TextView mQuantity;

    public D2ItemSearchResultItemsRecyclerAdapterViewHolder(View itemView) {
        super(itemView);

        mItemIcon = (ImageView) itemView.findViewById(R.id.item_search_result_items_icon);
        mWatermarkIcon = (ImageView) itemView.findViewById(R.id.item_search_result_items_icon_watermark);
        mDamageTypeIcon = (ImageView) itemView.findViewById(R.id.item_search_result_items_damage_type);
        mAmmoTypeIcon = (ImageView) itemView.findViewById(R.id.item_search_results_items_ammo_type);
        mLightLevel = (TextView) itemView.findViewById(R.id.item_search_result_items_lightlevel);
        mMainLayout = (LinearLayout) itemView.findViewById(R.id.item_search_result_items_main_layout);
        mFrameLayout = (FrameLayout) itemView.findViewById(R.id.item_search_result_items_frame_layout);
        mQuantity = (TextView) itemView.findViewById(R.id.item_search_result_items_quantity);
    }
}
