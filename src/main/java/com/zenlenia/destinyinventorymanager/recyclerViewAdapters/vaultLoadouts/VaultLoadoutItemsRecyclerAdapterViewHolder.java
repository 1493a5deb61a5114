/*
 * Keeps direct references to every view in one vault loadout item row, so that code binding the
 * row can fill it without searching the view tree each time the holder is reused. The row has a
 * bucket name plus two parallel slot groups, equip and transfer, each with a title, a plus text, a
 * framed icon with two overlay images, damage and ammo type images, a power text and a detail
 * container.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class VaultLoadoutItemsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    /* View Look Ups */
    public LinearLayout mLinearLayoutTransfer;
    public TextView mTextViewBucketName;
    public TextView mTextViewEquipTitle;
    public TextView mTextViewTransferTitle;
    public TextView mTextViewEquipPlus;
    public TextView mTextViewTransferPlus;

    /**
     * Equip slot views; each has a transfer counterpart in the same order below, looked up from
     * the same id with transfer in place of equip.
     */
    public FrameLayout mFrameLayoutEquip;
    public ImageView mImageViewEquipIcon;
    public ImageView mImageViewEquipOverlays1;
    public ImageView mImageViewEquipOverlays2;
    public ImageView mImageViewEquipDamageType;
    public ImageView mImageViewEquipAmmoType;
    public TextView mTextViewEquipPower;
    public RelativeLayout mRelativeLayoutEquipDetailInfo;

    /**
     * Transfer slot views, mirroring the equip group above; this side also has the outer
     * mLinearLayoutTransfer, which has no equip counterpart.
     */
    public FrameLayout mFrameLayoutTransfer;
    public ImageView mImageViewTransferIcon;
    public ImageView mImageViewTransferOverlays1;
    public ImageView mImageViewTransferOverlays2;
    public ImageView mImageViewTransferDamageType;
    public ImageView mImageViewTransferAmmoType;
    public TextView mTextViewTransferPower;
    public RelativeLayout mRelativeLayoutTransferDetailInfo;

    /**
     * All lookups happen here, once per holder rather than once per bind. findViewById returns
     * null for an id missing from the inflated layout, and such a field stays null until something
     * dereferences it and throws.
     */
    public VaultLoadoutItemsRecyclerAdapterViewHolder(@NonNull View itemView) {
        // RecyclerView.ViewHolder rejects a null itemView, so the row layout has to be inflated
        // before this constructor runs.
        super(itemView);

        // A separate view from mFrameLayoutTransfer, found by a different id, even though both
        // belong to the transfer side.
        mLinearLayoutTransfer = itemView.findViewById(R.id.linear_layout_vault_loadout_items_transfer);
        mTextViewBucketName = itemView.findViewById(R.id.text_view_vault_loadout_items_bucket_name);
        mTextViewEquipTitle = itemView.findViewById(R.id.text_view_vault_loadout_items_equip_title);
        mTextViewTransferTitle = itemView.findViewById(R.id.text_view_vault_loadout_items_transfer_title);
        mTextViewEquipPlus = itemView.findViewById(R.id.text_view_vault_loadout_items_equip_plus);
        mTextViewTransferPlus = itemView.findViewById(R.id.text_view_vault_loadout_items_transfer_plus);
        mFrameLayoutEquip = itemView.findViewById(R.id.frame_layout_vault_loadout_items_equip);
        mImageViewEquipIcon = itemView.findViewById(R.id.image_view_vault_loadout_items_equip_icon);
        mImageViewEquipOverlays1 = itemView.findViewById(R.id.image_view_vault_loadout_items_equip_overlays_1);
        mImageViewEquipOverlays2 = itemView.findViewById(R.id.image_view_vault_loadout_items_equip_overlays_2);
        mImageViewEquipDamageType = itemView.findViewById(R.id.image_view_vault_loadout_items_equip_damage_type);
        mImageViewEquipAmmoType = itemView.findViewById(R.id.image_view_vault_loadout_items_equip_ammo_type);
        mTextViewEquipPower = itemView.findViewById(R.id.text_view_vault_loadout_items_equip_power);
        mRelativeLayoutEquipDetailInfo = itemView.findViewById(R.id.relative_layout_vault_loadout_items_equip_detail_info);
        mFrameLayoutTransfer = itemView.findViewById(R.id.frame_layout_vault_loadout_items_transfer);
        mImageViewTransferIcon = itemView.findViewById(R.id.image_view_vault_loadout_items_transfer_icon);
        mImageViewTransferOverlays1 = itemView.findViewById(R.id.image_view_vault_loadout_items_transfer_overlays_1);
        mImageViewTransferOverlays2 = itemView.findViewById(R.id.image_view_vault_loadout_items_transfer_overlays_2);
        mImageViewTransferDamageType = itemView.findViewById(R.id.image_view_vault_loadout_items_transfer_damage_type);
        mImageViewTransferAmmoType = itemView.findViewById(R.id.image_view_vault_loadout_items_transfer_ammo_type);
        mTextViewTransferPower = itemView.findViewById(R.id.text_view_vault_loadout_items_transfer_power);
        mRelativeLayoutTransferDetailInfo = itemView.findViewById(R.id.relative_layout_vault_loadout_items_transfer_detail_info);
    }
}
