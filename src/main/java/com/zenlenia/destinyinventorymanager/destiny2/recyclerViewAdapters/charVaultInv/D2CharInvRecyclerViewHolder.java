/*
 * Holds the views of one character inventory cell: item icon, quantity and light-level text,
 * damage and ammo type icons, watermark, and the main and frame containers. Each is found by id
 * once in the constructor. The fields are public so an adapter can set them directly on each bind.
 * Any id missing from the inflated layout leaves its field null.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.charVaultInv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2CharInvRecyclerViewHolder extends RecyclerView.ViewHolder {

    public ImageView mItemIcon;
    public TextView mItemQuantity;
    public TextView mItemLightLevel;
    public ImageView mDamageType;
    public ImageView mAmmoType;
    public LinearLayout mMainLayout;
    public FrameLayout mFrameLayout;
    public ImageView mWatermarkIcon;

    public D2CharInvRecyclerViewHolder(View itemView) {
        super(itemView);
        mItemIcon = itemView.findViewById(R.id.item_icon);
        mItemQuantity = itemView.findViewById(R.id.item_quantity);
        mItemLightLevel = itemView.findViewById(R.id.item_lightlevel);
        mDamageType = itemView.findViewById(R.id.damage_type);
        mAmmoType = itemView.findViewById(R.id.ammoType_type);
        mMainLayout = itemView.findViewById(R.id.main_layout);
        mFrameLayout = itemView.findViewById(R.id.frame_layout);
        mWatermarkIcon = itemView.findViewById(R.id.item_watermark);
    }
}
