package com.zenlenia.destinyinventorymanager.destiny2.activities;
import android.content.Context;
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
import java.util.HashMap;
import java.util.List;

public class D2LoadoutCreationActivity extends AppCompatActivity {
    private D2FragmentLoadoutItemSelection mItemSelectionFragment;

    private D2ItemCompleteDefinition mKineticWeaponItem;
    private D2ItemCompleteDefinition mEnergyWeaponItem;
    private D2ItemCompleteDefinition mPowerWeaponItem;
    private D2ItemCompleteDefinition mGhostItem;
    private D2ItemCompleteDefinition mHelmetItem;
    private D2ItemCompleteDefinition mGauntletsItem;
    private D2ItemCompleteDefinition mChestItem;
    private D2ItemCompleteDefinition mLegsItem;
    private D2ItemCompleteDefinition mClassArmorItem;
    private D2ItemCompleteDefinition mSubclassItem;

    private D2ItemCompleteDefinition mKineticWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mEnergyWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mPowerWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mGhostItemTransferOnly;
    private D2ItemCompleteDefinition mHelmetItemTransferOnly;
    private D2ItemCompleteDefinition mGauntletsItemTransferOnly;
    private D2ItemCompleteDefinition mChestItemTransferOnly;
    private D2ItemCompleteDefinition mLegsItemTransferOnly;
    private D2ItemCompleteDefinition mClassArmorItemTransferOnly;

    private String mCharacterId;

    public void refreshAllAccItemsList(){
        TextView chooseItemButton = findViewById(R.id.loadout_button_equip);
        TextView importButton = findViewById(R.id.loadout_button_import);
        TextView refreshButton = findViewById(R.id.loadout_button_refresh);
        ProgressBar importProgressBar = findViewById(R.id.loadout_import_progressbar);
        ProgressBar chooseProgressBar = findViewById(R.id.loadout_equip_progressbar);
        ProgressBar refreshProgressBar = findViewById(R.id.loadout_refresh_progressbar);
        ImageView kineticWeaponIcon = findViewById(R.id.loadout_primary_icon);
        ImageView energyWeaponIcon = findViewById(R.id.loadout_special_icon);
        ImageView powerWeaponIcon = findViewById(R.id.loadout_heavy_icon);
        ImageView ghostWeaponIcon = findViewById(R.id.loadout_ghost_icon);
        TextView kineticWeaponPlus = findViewById(R.id.loadout_primary_plus_text);
        TextView energyWeaponPlus = findViewById(R.id.loadout_special_plus_text);
        TextView powerWeaponPlus = findViewById(R.id.loadout_heavy_plus_text);
        TextView ghostWeaponPlus = findViewById(R.id.loadout_ghost_plus_text);
        ImageView helmetIcon = findViewById(R.id.loadout_helmet_icon);
        ImageView gauntletsIcon = findViewById(R.id.loadout_gauntlets_icon);
        ImageView chestIcon = findViewById(R.id.loadout_chest_icon);
        ImageView legsIcon = findViewById(R.id.loadout_leg_icon);
        ImageView classArmorIcon = findViewById(R.id.loadout_class_armor_icon);
        TextView helmetPlus = findViewById(R.id.loadout_helmet_plus_text);
        TextView gauntletsPlus = findViewById(R.id.loadout_gauntlets_plus_text);
        TextView chestPlus = findViewById(R.id.loadout_chest_plus_text);
        TextView legPlus = findViewById(R.id.loadout_leg_plus_text);
        TextView classArmorPlus = findViewById(R.id.loadout_class_armor_plus_text);
        TextView subclassPlus = findViewById(R.id.loadout_subclass_plus_text);
        ImageView subclassIcon = findViewById(R.id.loadout_subclass_icon);
        ImageView kineticWeaponIconTransfer = findViewById(R.id.loadout_primary_icon_transfer);
        ImageView energyWeaponIconTransfer = findViewById(R.id.loadout_special_icon_transfer);
        ImageView powerWeaponIconTransfer = findViewById(R.id.loadout_heavy_icon_transfer);
        ImageView ghostWeaponIconTransfer = findViewById(R.id.loadout_ghost_icon_transfer);
        ImageView helmetIconTransfer = findViewById(R.id.loadout_helmet_icon_transfer);
        ImageView gauntletsIconTransfer = findViewById(R.id.loadout_gauntlets_icon_transfer);
        ImageView chestIconTransfer = findViewById(R.id.loadout_chest_icon_transfer);
        ImageView legsIconTransfer = findViewById(R.id.loadout_leg_icon_transfer);
        ImageView classArmorIconTransfer = findViewById(R.id.loadout_class_armor_icon_transfer);
        TextView kineticWeaponPlusTransfer = findViewById(R.id.loadout_primary_plus_text_transfer);
        TextView energyWeaponPlusTransfer = findViewById(R.id.loadout_special_plus_text_transfer);
        TextView powerWeaponPlusTransfer = findViewById(R.id.loadout_heavy_plus_text_transfer);
        TextView ghostWeaponPlusTransfer = findViewById(R.id.loadout_ghost_plus_text_transfer);
        TextView helmetPlusTransfer = findViewById(R.id.loadout_helmet_plus_text_transfer);
        TextView gauntletsPlusTransfer = findViewById(R.id.loadout_gauntlets_plus_text_transfer);
        TextView chestPlusTransfer = findViewById(R.id.loadout_chest_plus_text_transfer);
        TextView legPlusTransfer = findViewById(R.id.loadout_leg_plus_text_transfer);
        TextView classArmorPlusTransfer = findViewById(R.id.loadout_class_armor_plus_text_transfer);
        ImageView kineticImageViewEmptyWatermark = findViewById(R.id.loadout_primary_watermark);
        ImageView energyImageViewEmptyWatermark = findViewById(R.id.loadout_special_watermark);
        ImageView powerImageViewEmptyWatermark = findViewById(R.id.loadout_heavy_watermark);
        ImageView ghostImageViewEmptyWatermark = findViewById(R.id.loadout_ghost_watermark);
        ImageView helmetImageViewEmptyWatermark = findViewById(R.id.loadout_helmet_watermark);
        ImageView gauntletImageViewEmptyWatermark = findViewById(R.id.loadout_gauntlets_watermark);
        ImageView chestImageViewEmptyWatermark = findViewById(R.id.loadout_chest_watermark);
        ImageView legsImageViewEmptyWatermark = findViewById(R.id.loadout_leg_watermark);
        ImageView classImageViewEmptyWatermark = findViewById(R.id.loadout_class_armor_watermark);
        ImageView kineticImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_primary_transfer_watermark);
        ImageView energyImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_special_transfer_watermark);
        ImageView powerImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_heavy_transfer_watermark);
        ImageView ghostImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_ghost_transfer_watermark);
        ImageView helmetImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_helmet_transfer_watermark);
        ImageView gauntletImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_gauntlets_transfer_watermark);
        ImageView chestImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_chest_transfer_watermark);
        ImageView legsImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_leg_transfer_watermark);
        ImageView classImageViewEmptyWatermarkTransfer = findViewById(R.id.loadout_class_armor_transfer_watermark);




        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token","");
        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
        destinyApiCallObject.getAllItemsForD2Loadout(accessToken, true);
        importProgressBar.setVisibility(View.VISIBLE);
        importButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        chooseProgressBar.setVisibility(View.VISIBLE);
        chooseItemButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        refreshProgressBar.setVisibility(View.VISIBLE);
        refreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));



        destinyApiCallObject.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
            @Override
            public void onObjectReady() {
                List<D2ItemCompleteDefinition> allAccountItemsList = characterInfo.getD2AllAccountItemList();
                HashMap<String, D2ItemCompleteDefinition> hashMap = new HashMap<>();

                for(int i = 0; i < allAccountItemsList.size(); i++){
                    hashMap.put(allAccountItemsList.get(i).getItemId(), allAccountItemsList.get(i));
                }

                D2ItemCompleteDefinition missingItem = new D2ItemCompleteDefinition(null, null, null, "/img/misc/missing_icon.png", null,
                        null, null, null, -1, -1, -1, "nothing", -1,
                        "", -1, -1, null, null, "", "", 0.0, 0, -1, -1, -1,-1, false, "",
                        "/img/misc/missing_icon.png", false, false, false, false, false);

                boolean shouldSaveItem = false;

                if(mKineticWeaponItem.getItemId() != null){
                    if(hashMap.get(mKineticWeaponItem.getItemId()) == null){
                        mKineticWeaponItem = missingItem;
                        kineticWeaponIcon.setVisibility(View.INVISIBLE);
                        kineticImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        kineticWeaponPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mKineticWeaponItem = hashMap.get(mKineticWeaponItem.getItemId());
                    }
                }

                if(mKineticWeaponItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mKineticWeaponItemTransferOnly.getItemId()) == null){
                        mKineticWeaponItemTransferOnly = missingItem;
                        kineticWeaponIconTransfer.setVisibility(View.INVISIBLE);
                        kineticImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        kineticWeaponPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mKineticWeaponItemTransferOnly = hashMap.get(mKineticWeaponItemTransferOnly.getItemId());
                    }
                }

                if(mEnergyWeaponItem.getItemId() != null){
                    if(hashMap.get(mEnergyWeaponItem.getItemId()) == null){
                        mEnergyWeaponItem = missingItem;
                        energyWeaponIcon.setVisibility(View.INVISIBLE);
                        energyImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        energyWeaponPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mEnergyWeaponItem = hashMap.get(mEnergyWeaponItem.getItemId());
                    }
                }

                if(mEnergyWeaponItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mEnergyWeaponItemTransferOnly.getItemId()) == null){
                        mEnergyWeaponItemTransferOnly = missingItem;
                        energyWeaponIconTransfer.setVisibility(View.INVISIBLE);
                        energyImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        energyWeaponPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mEnergyWeaponItemTransferOnly = hashMap.get(mEnergyWeaponItemTransferOnly.getItemId());
                    }
                }

                if(mPowerWeaponItem.getItemId() != null){
                    if(hashMap.get(mPowerWeaponItem.getItemId()) == null){
                        mPowerWeaponItem = missingItem;
                        powerWeaponIcon.setVisibility(View.INVISIBLE);
                        powerImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        powerWeaponPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mPowerWeaponItem = hashMap.get(mPowerWeaponItem.getItemId());
                    }
                }

                if(mPowerWeaponItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mPowerWeaponItemTransferOnly.getItemId()) == null){
                        mPowerWeaponItemTransferOnly = missingItem;
                        powerWeaponIconTransfer.setVisibility(View.INVISIBLE);
                        powerImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        powerWeaponPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mPowerWeaponItemTransferOnly = hashMap.get(mPowerWeaponItemTransferOnly.getItemId());
                    }
                }

                if(mGhostItem.getItemId() != null){
                    if(hashMap.get(mGhostItem.getItemId()) == null){
                        mGhostItem = missingItem;
                        ghostWeaponIcon.setVisibility(View.INVISIBLE);
                        ghostImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        ghostWeaponPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mGhostItem = hashMap.get(mGhostItem.getItemId());
                    }
                }

                if(mGhostItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mGhostItemTransferOnly.getItemId()) == null){
                        mGhostItemTransferOnly = missingItem;
                        ghostWeaponIconTransfer.setVisibility(View.INVISIBLE);
                        ghostImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        ghostWeaponPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mGhostItemTransferOnly = hashMap.get(mGhostItemTransferOnly.getItemId());
                    }
                }

                if(mHelmetItem.getItemId() != null){
                    if(hashMap.get(mHelmetItem.getItemId()) == null){
                        mHelmetItem = missingItem;
                        helmetIcon.setVisibility(View.INVISIBLE);
                        helmetImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        helmetPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mHelmetItem = hashMap.get(mHelmetItem.getItemId());
                    }
                }

                if(mHelmetItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mHelmetItemTransferOnly.getItemId()) == null){
                        mHelmetItemTransferOnly = missingItem;
                        helmetIconTransfer.setVisibility(View.INVISIBLE);
                        helmetImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        helmetPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mHelmetItemTransferOnly = hashMap.get(mHelmetItemTransferOnly.getItemId());
                    }
                }

                if(mGauntletsItem.getItemId() != null){
                    if(hashMap.get(mGauntletsItem.getItemId()) == null){
                        mGauntletsItem = missingItem;
                        gauntletsIcon.setVisibility(View.INVISIBLE);
                        gauntletImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        gauntletsPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mGauntletsItem = hashMap.get(mGauntletsItem.getItemId());
                    }
                }

                if(mGauntletsItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mGauntletsItemTransferOnly.getItemId()) == null){
                        mGauntletsItemTransferOnly = missingItem;
                        gauntletsIconTransfer.setVisibility(View.INVISIBLE);
                        gauntletImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        gauntletsPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mGauntletsItemTransferOnly = hashMap.get(mGauntletsItemTransferOnly.getItemId());
                    }
                }

                if(mChestItem.getItemId() != null){
                    if(hashMap.get(mChestItem.getItemId()) == null){
                        mChestItem = missingItem;
                        chestIcon.setVisibility(View.INVISIBLE);
                        chestImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        chestPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mChestItem = hashMap.get(mChestItem.getItemId());
                    }
                }

                if(mChestItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mChestItemTransferOnly.getItemId()) == null){
                        mChestItemTransferOnly = missingItem;
                        chestIconTransfer.setVisibility(View.INVISIBLE);
                        chestImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        chestPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mChestItemTransferOnly = hashMap.get(mChestItemTransferOnly.getItemId());
                    }
                }

                if(mLegsItem.getItemId() != null){
                    if(hashMap.get(mLegsItem.getItemId()) == null){
                        mLegsItem = missingItem;
                        legsIcon.setVisibility(View.INVISIBLE);
                        legsImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        legPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mLegsItem = hashMap.get(mLegsItem.getItemId());
                    }
                }

                if(mLegsItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mLegsItemTransferOnly.getItemId()) == null){
                        mLegsItemTransferOnly = missingItem;
                        legsIconTransfer.setVisibility(View.INVISIBLE);
                        legsImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        legPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mLegsItemTransferOnly = hashMap.get(mLegsItemTransferOnly.getItemId());
                    }
                }

                if(mClassArmorItem.getItemId() != null){
                    if(hashMap.get(mClassArmorItem.getItemId()) == null){
                        mClassArmorItem = missingItem;
                        classArmorIcon.setVisibility(View.INVISIBLE);
                        classImageViewEmptyWatermark.setVisibility(View.INVISIBLE);
                        classArmorPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mClassArmorItem = hashMap.get(mClassArmorItem.getItemId());
                    }
                }

                if(mClassArmorItemTransferOnly.getItemId() != null){
                    if(hashMap.get(mClassArmorItemTransferOnly.getItemId()) == null){
                        mClassArmorItemTransferOnly = missingItem;
                        classArmorIconTransfer.setVisibility(View.INVISIBLE);
                        classImageViewEmptyWatermarkTransfer.setVisibility(View.INVISIBLE);
                        classArmorPlusTransfer.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mClassArmorItemTransferOnly = hashMap.get(mClassArmorItemTransferOnly.getItemId());
                    }
                }

                if(mSubclassItem.getItemId() != null){
                    if(hashMap.get(mSubclassItem.getItemId()) == null){
                        mSubclassItem = missingItem;
                        subclassIcon.setVisibility(View.INVISIBLE);
                        subclassPlus.setVisibility(View.VISIBLE);
                        shouldSaveItem = true;
                    } else {
                        mSubclassItem = hashMap.get(mSubclassItem.getItemId());
                    }
                }

                if(shouldSaveItem){
                    Toast.makeText(D2LoadoutCreationActivity.this, "Refresh completed. Item(s) not found. Please replace the empty slot(s).", Toast.LENGTH_SHORT).show();
                    saveLoadout(mCharacterId, true);
                } else {
                    Toast.makeText(D2LoadoutCreationActivity.this, "Item information updated.", Toast.LENGTH_SHORT).show();
                }
                importProgressBar.setVisibility(View.GONE);
                importButton.setTextColor(getResources().getColor(R.color.colorWhite));
                chooseProgressBar.setVisibility(View.GONE);
                chooseItemButton.setTextColor(getResources().getColor(R.color.colorWhite));
                refreshProgressBar.setVisibility(View.GONE);
                refreshButton.setTextColor(getResources().getColor(R.color.colorWhite));
                if(mItemSelectionFragment != null) {
                    mItemSelectionFragment.showSetSelectionSignal();
                }
            }
        });
    }

}
