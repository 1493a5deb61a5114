/*
 * Binds a list of item definitions to cells. Each cell loads the icon and, when there is one, the
 * watermark with Picasso from bungie.net-relative paths. Damage and ammo icons appear only for the
 * three weapon buckets, and light level and stack size only when they carry meaning. The list is
 * held by reference, so whoever owns it must call the adapter's notify methods after changing it.
 * The context used for images and CommonFunctions is captured in onCreateViewHolder, which must
 * run before any bind.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.itemSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The items of one bucket of the item search's results.
 */
public class D2ItemSearchResultItemsRecyclerAdapter extends RecyclerView.Adapter<D2ItemSearchResultItemsRecyclerAdapterViewHolder> {

    private ArrayList<D2ItemCompleteDefinition> mList;
    /**
     * Taken from the first inflated view; onBindViewHolder relies on it already being set.
     */
    private Context mContext;

    public D2ItemSearchResultItemsRecyclerAdapter(ArrayList<D2ItemCompleteDefinition> list) {
        mList = list;
    }

    @NonNull
    @Override
    public D2ItemSearchResultItemsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_item_search_result_items_recyclerview_layout, parent, false);
        mContext = view.getContext();
        return new D2ItemSearchResultItemsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull D2ItemSearchResultItemsRecyclerAdapterViewHolder holder, int position) {
        D2ItemCompleteDefinition item = mList.get(position);
        CommonFunctions commonFunctions = new CommonFunctions(mContext);

        // The icon path is relative, so the host is added in front. The transparent placeholder
        // stops a recycled cell from showing its previous item's icon while the new one loads.
        Picasso.with(mContext).load("https://www.bungie.net" + item.getIconUrl()).placeholder(R.drawable.transparent_placeholder_96x96).into(holder.mItemIcon);

        // A null path or the missing-icon path means there is no watermark. The view is hidden
        // explicitly because a recycled holder may still show another item's watermark.
        if (item.getWatermarkUrl() == null || item.getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
            holder.mWatermarkIcon.setVisibility(View.GONE);
        } else {
            Picasso.with(mContext).load("https://www.bungie.net" + item.getWatermarkUrl()).into(holder.mWatermarkIcon);
            holder.mWatermarkIcon.setVisibility(View.VISIBLE);
        }

        // getBucketName() must not be null here. Only the kinetic, energy and power weapon buckets
        // show damage and ammo icons; every other bucket hides both.
        if (item.getBucketName().equals("Kinetic Weapons") || item.getBucketName().equals("Energy Weapons") || item.getBucketName().equals("Power Weapons")) {
            commonFunctions.applyDamageType(item.getDamageTypeHash(), holder.mDamageTypeIcon);
            commonFunctions.applyAmmoType(item.getAmmoType(), holder.mAmmoTypeIcon);
            holder.mDamageTypeIcon.setVisibility(View.VISIBLE);
            holder.mAmmoTypeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mDamageTypeIcon.setVisibility(View.GONE);
            holder.mAmmoTypeIcon.setVisibility(View.GONE);
        }

        // A null or zero light level hides the label; for example, 0 is hidden and 1350 shows
        // "1350".
        if (item.getLightLevel() != null && item.getLightLevel() > 0) {
            holder.mLightLevel.setText(String.valueOf(item.getLightLevel()));
            holder.mLightLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mLightLevel.setVisibility(View.GONE);
        }

        // A stack of 1 is hidden and only larger counts show; for example, 5 shows "5".
        if (item.getQuantity() != null && item.getQuantity() > 1) {
            holder.mQuantity.setText(String.valueOf(item.getQuantity()));
            holder.mQuantity.setVisibility(View.VISIBLE);
        } else {
            holder.mQuantity.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
