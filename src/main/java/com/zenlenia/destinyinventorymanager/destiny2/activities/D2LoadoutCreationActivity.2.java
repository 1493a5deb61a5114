package com.zenlenia.destinyinventorymanager.destiny2.activities;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentLoadoutItemSelection;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class D2LoadoutCreationActivity extends AppCompatActivity {

    private String mCharacterId;
    private D2ItemCompleteDefinition mKineticWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mEnergyWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mPowerWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mGhostItemTransferOnly;
    private D2ItemCompleteDefinition mHelmetItemTransferOnly;
    private D2ItemCompleteDefinition mGauntletsItemTransferOnly;
    private D2ItemCompleteDefinition mChestItemTransferOnly;
    private D2ItemCompleteDefinition mLegsItemTransferOnly;
    private D2ItemCompleteDefinition mClassArmorItemTransferOnly;
    private D2FragmentLoadoutItemSelection mItemSelectionFragment;

    public int shouldUpdateIconImage(String iconUrl,
                                     String watermarkUrl,
                                     D2ItemCompleteDefinition item,
                                     ImageView itemIcon,
                                     TextView itemName,
                                     ImageView itemWatermark) {
        if ((!iconUrl.equals(item.getIconUrl())) || (!watermarkUrl.equals(item.getWatermarkUrl()))) {
            loadSavedSetImages(item, itemIcon, itemName, itemWatermark);
            return 1;
        }
        return 0;
    }

    public void loadSavedSetImages(D2ItemCompleteDefinition item,
                                   ImageView itemIcon,
                                   TextView itemName,
                                   ImageView itemWatermark) {
        if (item != null) {
            if (!item.getIconUrl().equals("/img/misc/missing_icon.png")) {
                Picasso.with(this).load("https://www.bungie.net" + item.getIconUrl())
                        .placeholder(R.drawable.transparent_5x5)
                        .error(R.drawable.missing_icon)
                        .into(itemIcon);
                itemIcon.setVisibility(View.VISIBLE);
                itemName.setVisibility(View.GONE);
            } else {
                String tempName = (item.getItemName() != null) ? item.getItemName() : "";
                if (tempName.equals("Classified")) {
                    Picasso.with(this).load("https://www.bungie.net" + item.getIconUrl()).into(itemIcon);
                    itemIcon.setVisibility(View.VISIBLE);
                    itemName.setVisibility(View.GONE);
                }
            }

            if (itemWatermark != null) {
                if (!item.getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
                    Picasso.with(this).load("https://www.bungie.net" + item.getWatermarkUrl()).into(itemWatermark);
                    itemWatermark.setVisibility(View.VISIBLE);
                } else {
                    itemWatermark.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Refreshes all account items, then transfers the loadout items that are not yet on
     * {@link D2LoadoutCreationActivity#mCharacterId} to that character.
     *
     * @param c                       the character info singleton that holds the list of all account items
     * @param sharedPreferences       the shared preferences that store the access token
     * @param importButton            the import progress bar
     * @param importButtonText        the import button text
     * @param saveButton              the equip progress bar
     * @param saveButtonText          the equip button text
     * @param equipButton             the refresh progress bar
     * @param equipButtonText         the refresh button text
     * @param equippingAfterTransfer  when true, the progress bars and buttons are not reset and no
     *                                completion message is shown once the transfer finishes
     */
    public void getTransferOnlyList(final CharacterInfoSingleton c,
                                    final SharedPreferences sharedPreferences,
                                    final ProgressBar importButton,
                                    final TextView importButtonText,
                                    final ProgressBar saveButton,
                                    final TextView saveButtonText,
                                    final ProgressBar equipButton,
                                    final TextView equipButtonText,
                                    boolean equippingAfterTransfer) {
        if (!equippingAfterTransfer) {
            String message = "Updating item information...";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        String token = sharedPreferences.getString("access_token", "");
        final DestinyApiCallObject apiCall = new DestinyApiCallObject(this);
        apiCall.getAllItemsForD2Loadout(token, true);
        importButton.setVisibility(View.VISIBLE);
        importButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        saveButton.setVisibility(View.VISIBLE);
        saveButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        equipButton.setVisibility(View.VISIBLE);
        equipButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        try {
            final boolean willEquipAnything = equippingAfterTransfer;
            apiCall.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                @Override
                public void onObjectReady() {
                    List<D2ItemCompleteDefinition> temp = c.getD2AllAccountItemList();
                    final List<D2ItemCompleteDefinition> completeItemList = temp;
                    HashMap<String, D2ItemCompleteDefinition> accountItemMap = new HashMap<>();
                    for (int i = 0; i < completeItemList.size(); i++) {
                        D2ItemCompleteDefinition tempItem = completeItemList.get(i);
                        accountItemMap.put(tempItem.getItemId(), tempItem);
                    }
                    final List<D2ItemCompleteDefinition> list = populateTransferredOnlyList(accountItemMap);
                    if (list.size() == 0) {
                        String message = "No items to transfer. Selected item(s) may already be on your character.";
                        Toast.makeText(D2LoadoutCreationActivity.this, message, Toast.LENGTH_LONG).show();
                        importButton.setVisibility(View.GONE);
                        importButtonText.setTextColor(getResources().getColor(R.color.colorWhite));

                        saveButton.setVisibility(View.GONE);
                        saveButtonText.setTextColor(getResources().getColor(R.color.colorWhite));

                        equipButton.setVisibility(View.GONE);
                        equipButtonText.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else {
                        String message = "Transferring items...";
                        Toast.makeText(D2LoadoutCreationActivity.this, message, Toast.LENGTH_SHORT).show();
                        DestinyApiCallObject d = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                        d.transferLoadoutTransferOnlyItems(list,
                                mCharacterId,
                                true,
                                0);
                        d.setDestinyLoadoutTransferOnlyListener(new DestinyApiCallObject.DestinyLoadoutTransferOnlyListener() {
                            @Override
                            public void onLoadoutTransferOnlyCompleted() {
                                if (!willEquipAnything) {
                                    importButton.setVisibility(View.GONE);
                                    importButtonText.setTextColor(getResources().getColor(R.color.colorWhite));

                                    saveButton.setVisibility(View.GONE);
                                    saveButtonText.setTextColor(getResources().getColor(R.color.colorWhite));

                                    equipButton.setVisibility(View.GONE);
                                    equipButtonText.setTextColor(getResources().getColor(R.color.colorWhite));

                                    String message = "Completed.";
                                    Toast.makeText(D2LoadoutCreationActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    if (mItemSelectionFragment != null) {
                        mItemSelectionFragment.showSetSelectionSignal();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String message = "Transfer failed, please try again.";
            Toast.makeText(D2LoadoutCreationActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the transfer-only items from the account item map and collects those that are
     * not on {@link D2LoadoutCreationActivity#mCharacterId}.
     *
     * @return  the list of items that must be transferred to the selected character
     */
    public List<D2ItemCompleteDefinition> populateTransferredOnlyList(HashMap<String, D2ItemCompleteDefinition> accountItemMap) {
        List<D2ItemCompleteDefinition> list = new ArrayList<>();

        if (mKineticWeaponItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mKineticWeaponItemTransferOnly.getItemId()) != null) {
            mKineticWeaponItemTransferOnly = accountItemMap.get(mKineticWeaponItemTransferOnly.getItemId());
        }
        if (mEnergyWeaponItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mEnergyWeaponItemTransferOnly.getItemId()) != null) {
            mEnergyWeaponItemTransferOnly = accountItemMap.get(mEnergyWeaponItemTransferOnly.getItemId());
        }
        if (mPowerWeaponItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mPowerWeaponItemTransferOnly.getItemId()) != null) {
            mPowerWeaponItemTransferOnly = accountItemMap.get(mPowerWeaponItemTransferOnly.getItemId());
        }
        if (mGhostItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mGhostItemTransferOnly.getItemId()) != null) {
            mGhostItemTransferOnly = accountItemMap.get(mGhostItemTransferOnly.getItemId());
        }
        if (mHelmetItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mHelmetItemTransferOnly.getItemId()) != null) {
            mHelmetItemTransferOnly = accountItemMap.get(mHelmetItemTransferOnly.getItemId());
        }
        if (mGauntletsItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mGauntletsItemTransferOnly.getItemId()) != null) {
            mGauntletsItemTransferOnly = accountItemMap.get(mGauntletsItemTransferOnly.getItemId());
        }
        if (mChestItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mChestItemTransferOnly.getItemId()) != null) {
            mChestItemTransferOnly = accountItemMap.get(mChestItemTransferOnly.getItemId());
        }
        if (mLegsItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mLegsItemTransferOnly.getItemId()) != null) {
            mLegsItemTransferOnly = accountItemMap.get(mLegsItemTransferOnly.getItemId());
        }
        if (mClassArmorItemTransferOnly.getItemId() != null &&
                accountItemMap.get(mClassArmorItemTransferOnly.getItemId()) != null) {
            mClassArmorItemTransferOnly = accountItemMap.get(mClassArmorItemTransferOnly.getItemId());
        }

        if (mKineticWeaponItemTransferOnly != null && mKineticWeaponItemTransferOnly.getItemId() != null &&
                 !(mKineticWeaponItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mKineticWeaponItemTransferOnly);
        }

        if (mEnergyWeaponItemTransferOnly != null && mEnergyWeaponItemTransferOnly.getItemId() != null &&
                !(mEnergyWeaponItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mEnergyWeaponItemTransferOnly);
        }

        if (mPowerWeaponItemTransferOnly != null && mPowerWeaponItemTransferOnly.getItemId() != null &&
                !(mPowerWeaponItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mPowerWeaponItemTransferOnly);
        }

        if (mGhostItemTransferOnly != null && mGhostItemTransferOnly.getItemId() != null &&
                !(mGhostItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mGhostItemTransferOnly);
        }

        if (mHelmetItemTransferOnly != null && mHelmetItemTransferOnly.getItemId() != null &&
                !(mHelmetItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mHelmetItemTransferOnly);
        }

        if (mGauntletsItemTransferOnly != null && mGauntletsItemTransferOnly.getItemId() != null &&
                !(mGauntletsItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mGauntletsItemTransferOnly);
        }

        if (mChestItemTransferOnly != null && mChestItemTransferOnly.getItemId() != null &&
                !(mChestItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mChestItemTransferOnly);
        }

        if (mLegsItemTransferOnly != null && mLegsItemTransferOnly.getItemId() != null &&
                !(mLegsItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mLegsItemTransferOnly);
        }

        if (mClassArmorItemTransferOnly != null && mClassArmorItemTransferOnly.getItemId() != null &&
                !(mClassArmorItemTransferOnly.getCharacterId().equals(mCharacterId))) {
            list.add(mClassArmorItemTransferOnly);
        }

        return list;
    }

}
