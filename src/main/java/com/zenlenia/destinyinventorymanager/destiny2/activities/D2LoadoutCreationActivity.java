package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.MainActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentLoadoutItemSelection;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadOutSaveObject;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class D2LoadoutCreationActivity extends AppCompatActivity {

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

    private boolean isDoubleExoticArmor = false;
    private boolean isDoubleExoticWeapon = false;

    private String mLoadoutName;
    private String mCharacterId;

    private D2FragmentLoadoutItemSelection mItemSelectionFragment;

    private boolean isAskingForSave = false;
    private boolean isImportingAlreadySelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_loadout_creation);

        Intent incomingIntent = getIntent();

        mLoadoutName = incomingIntent.getStringExtra("loadout_name");
        Integer characterIndex = incomingIntent.getIntExtra("loadout_character_index", -5);
        mCharacterId = incomingIntent.getStringExtra("character_id");
        boolean isExistingSet = incomingIntent.getBooleanExtra("isExistingSet", false);

        getSupportActionBar().setTitle(mLoadoutName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView weaponKineticIcon = findViewById(R.id.loadout_primary_icon);
        ImageView weaponEnergyIcon = findViewById(R.id.loadout_special_icon);
        ImageView weaponPowerIcon = findViewById(R.id.loadout_heavy_icon);
        ImageView weaponGhostIcon = findViewById(R.id.loadout_ghost_icon);

        ImageView weaponKineticWatermark = findViewById(R.id.loadout_primary_watermark);
        ImageView weaponEnergyWatermark = findViewById(R.id.loadout_special_watermark);
        ImageView weaponPowerWatermark = findViewById(R.id.loadout_heavy_watermark);
        ImageView weaponGhostWatermark = findViewById(R.id.loadout_ghost_watermark);

        ImageView weaponKineticIconTransferOnly = findViewById(R.id.loadout_primary_icon_transfer);
        ImageView weaponEnergyIconTransferOnly = findViewById(R.id.loadout_special_icon_transfer);
        ImageView weaponPowerIconTransferOnly = findViewById(R.id.loadout_heavy_icon_transfer);
        ImageView weaponGhostIconTransferOnly = findViewById(R.id.loadout_ghost_icon_transfer);

        ImageView weaponKineticWatermarkTransferOnly = findViewById(R.id.loadout_primary_transfer_watermark);
        ImageView weaponEnergyWatermarkTransferOnly = findViewById(R.id.loadout_special_transfer_watermark);
        ImageView weaponPowerWatermarkTransferOnly = findViewById(R.id.loadout_heavy_transfer_watermark);
        ImageView weaponGhostWatermarkTransferOnly = findViewById(R.id.loadout_ghost_transfer_watermark);

        TextView weaponKineticPlusText = findViewById(R.id.loadout_primary_plus_text);
        TextView weaponEnergyPlusText = findViewById(R.id.loadout_special_plus_text);
        TextView weaponPowerPlusText = findViewById(R.id.loadout_heavy_plus_text);
        TextView weaponGhostPlusText = findViewById(R.id.loadout_ghost_plus_text);

        TextView weaponKineticPlusTextTransferOnly = findViewById(R.id.loadout_primary_plus_text_transfer);
        TextView weaponEnergyPlusTextTransferOnly = findViewById(R.id.loadout_special_plus_text_transfer);
        TextView weaponPowerPlusTextTransferOnly = findViewById(R.id.loadout_heavy_plus_text_transfer);
        TextView weaponGhostPlusTextTransferOnly = findViewById(R.id.loadout_ghost_plus_text_transfer);

        FrameLayout weaponKineticLayout = findViewById(R.id.loadout_primary_layout);
        FrameLayout weaponEnergyLayout = findViewById(R.id.loadout_special_layout);
        FrameLayout weaponPowerLayout = findViewById(R.id.loadout_heavy_layout);
        FrameLayout weaponGhostLayout = findViewById(R.id.loadout_ghost_layout);

        FrameLayout weaponKineticLayoutTransfer = findViewById(R.id.loadout_primary_layout_transfer);
        FrameLayout weaponEnergyLayoutTransfer = findViewById(R.id.loadout_special_layout_transfer);
        FrameLayout weaponPowerLayoutTransfer = findViewById(R.id.loadout_heavy_layout_transfer);
        FrameLayout weaponGhostLayoutTransfer = findViewById(R.id.loadout_ghost_layout_transfer);

        ImageView armorHelmetIcon = findViewById(R.id.loadout_helmet_icon);
        ImageView armorGauntletsIcon = findViewById(R.id.loadout_gauntlets_icon);
        ImageView armorChestIcon = findViewById(R.id.loadout_chest_icon);
        ImageView armorLegsIcon = findViewById(R.id.loadout_leg_icon);
        ImageView armorClassIcon = findViewById(R.id.loadout_class_armor_icon);
        ImageView subclassIcon = findViewById(R.id.loadout_subclass_icon);

        ImageView armorHelmetWatermark = findViewById(R.id.loadout_helmet_watermark);
        ImageView armorGauntletsWatermark = findViewById(R.id.loadout_gauntlets_watermark);
        ImageView armorChestWatermark = findViewById(R.id.loadout_chest_watermark);
        ImageView armorLegsWatermark = findViewById(R.id.loadout_leg_watermark);
        ImageView armorClassWatermark = findViewById(R.id.loadout_class_armor_watermark);

        ImageView armorHelmetIconTransferOnly = findViewById(R.id.loadout_helmet_icon_transfer);
        ImageView armorGauntletsIconTransferOnly = findViewById(R.id.loadout_gauntlets_icon_transfer);
        ImageView armorChestIconTransferOnly = findViewById(R.id.loadout_chest_icon_transfer);
        ImageView armorLegsIconTransferOnly = findViewById(R.id.loadout_leg_icon_transfer);
        ImageView armorClassIconTransferOnly = findViewById(R.id.loadout_class_armor_icon_transfer);

        ImageView armorHelmetWatermarkTransferOnly = findViewById(R.id.loadout_helmet_transfer_watermark);
        ImageView armorGauntletsWatermarkTransferOnly = findViewById(R.id.loadout_gauntlets_transfer_watermark);
        ImageView armorChestWatermarkTransferOnly = findViewById(R.id.loadout_chest_transfer_watermark);
        ImageView armorLegsWatermarkTransferOnly = findViewById(R.id.loadout_leg_transfer_watermark);
        ImageView armorClassWatermarkTransferOnly = findViewById(R.id.loadout_class_armor_transfer_watermark);

        TextView armorHelmetPlusText = findViewById(R.id.loadout_helmet_plus_text);
        TextView armorGauntletsPlusText = findViewById(R.id.loadout_gauntlets_plus_text);
        TextView armorChestPlusText = findViewById(R.id.loadout_chest_plus_text);
        TextView armorLegPlusText = findViewById(R.id.loadout_leg_plus_text);
        TextView armorClassPlusText = findViewById(R.id.loadout_class_armor_plus_text);
        TextView subclassPlusText = findViewById(R.id.loadout_subclass_plus_text);

        TextView armorHelmetPlusTextTransferOnly = findViewById(R.id.loadout_helmet_plus_text_transfer);
        TextView armorGauntletsPlusTextTransferOnly = findViewById(R.id.loadout_gauntlets_plus_text_transfer);
        TextView armorChestPlusTextTransferOnly = findViewById(R.id.loadout_chest_plus_text_transfer);
        TextView armorLegPlusTextTransferOnly = findViewById(R.id.loadout_leg_plus_text_transfer);
        TextView armorClassPlusTextTransferOnly = findViewById(R.id.loadout_class_armor_plus_text_transfer);

        FrameLayout armorHelmetLayout = findViewById(R.id.loadout_helmet_layout);
        FrameLayout armorGauntletsLayout = findViewById(R.id.loadout_gauntlets_layout);
        FrameLayout armorChestLayout = findViewById(R.id.loadout_chest_layout);
        FrameLayout armorLegsLayout = findViewById(R.id.loadout_leg_layout);
        FrameLayout armorClassLayout = findViewById(R.id.loadout_class_armor_layout);
        FrameLayout subclassLayout = findViewById(R.id.loadout_subclass_layout);

        FrameLayout armorHelmetLayoutTransfer = findViewById(R.id.loadout_helmet_layout_transfer);
        FrameLayout armorGauntletsLayoutTransfer = findViewById(R.id.loadout_gauntlets_layout_transfer);
        FrameLayout armorChestLayoutTransfer = findViewById(R.id.loadout_chest_layout_transfer);
        FrameLayout armorLegsLayoutTransfer = findViewById(R.id.loadout_leg_layout_transfer);
        FrameLayout armorClassLayoutTransfer = findViewById(R.id.loadout_class_armor_layout_transfer);

        TextView buttonSave = findViewById(R.id.loadout_button_save);
        TextView buttonEquip = findViewById(R.id.loadout_button_equip);
        TextView buttonDelete = findViewById(R.id.loadout_button_delete);
        TextView buttonClear = findViewById(R.id.loadout_button_clear);
        TextView buttonImport = findViewById(R.id.loadout_button_import);
        TextView buttonRefresh = findViewById(R.id.loadout_button_refresh);
        TextView buttonRename = findViewById(R.id.loadout_button_rename);

        ProgressBar progressBarImport = findViewById(R.id.loadout_import_progressbar);
        ProgressBar progressBarEquip = findViewById(R.id.loadout_equip_progressbar);
        ProgressBar progressBarRefresh = findViewById(R.id.loadout_refresh_progressbar);

        final SharedPreferences sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final String accessToken = sharedPreferences.getString("access_token", "");

        final D2ItemCompleteDefinition emptyItem = new D2ItemCompleteDefinition(null, null, null,
                "/img/misc/missing_icon.png", null, null, null, null, -1, -1,
                -1, "nothing", -1, "", -1, -1, null, null, "", "", 0.0, 0,
                -1, -1, -1, -1, false, "", "/img/misc/missing_icon.png", false, false, false, false, false);

        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        if (characterInfo.getMembershipType().toString().equals("-5")){
            Intent toMainActivityIntent = new Intent(D2LoadoutCreationActivity.this, MainActivity.class);
            startActivity(toMainActivityIntent);
        }
        else {

            mKineticWeaponItem = emptyItem;
            mEnergyWeaponItem = emptyItem;
            mPowerWeaponItem = emptyItem;
            mGhostItem = emptyItem;
            mHelmetItem = emptyItem;
            mGauntletsItem = emptyItem;
            mChestItem = emptyItem;
            mLegsItem = emptyItem;
            mClassArmorItem = emptyItem;
            mSubclassItem = emptyItem;

            mKineticWeaponItemTransferOnly = emptyItem;
            mEnergyWeaponItemTransferOnly = emptyItem;
            mPowerWeaponItemTransferOnly = emptyItem;
            mGhostItemTransferOnly = emptyItem;
            mHelmetItemTransferOnly = emptyItem;
            mGauntletsItemTransferOnly = emptyItem;
            mChestItemTransferOnly = emptyItem;
            mLegsItemTransferOnly = emptyItem;
            mClassArmorItemTransferOnly = emptyItem;

            if (isExistingSet) {
                String jsonArrayStringLoadOut = sharedPreferences.getString("loadout_save_list", "noList");
                Gson gsonLoadout = new Gson();
                Type typeLoadout = new TypeToken<List<D2LoadOutSaveObject>>() {
                }.getType();
                List<D2LoadOutSaveObject> loadoutSaveList;
                if (!jsonArrayStringLoadOut.equals("noList")) {
                    loadoutSaveList = gsonLoadout.fromJson(jsonArrayStringLoadOut, typeLoadout);
                } else {
                    loadoutSaveList = new ArrayList<>();
                }
                List<D2ItemCompleteDefinition> loadoutItemsList = new ArrayList<>();
                for (int i = 0; i < loadoutSaveList.size(); i++) {
                    if (loadoutSaveList.get(i).getLoadoutName().equals(mLoadoutName)) {
                        loadoutItemsList = loadoutSaveList.get(i).getLoadoutList();
                    }
                }

                mKineticWeaponItem = loadoutItemsList.get(0);
                mEnergyWeaponItem = loadoutItemsList.get(1);
                mPowerWeaponItem = loadoutItemsList.get(2);
                mGhostItem = loadoutItemsList.get(3);
                mHelmetItem = loadoutItemsList.get(4);
                mGauntletsItem = loadoutItemsList.get(5);
                mChestItem = loadoutItemsList.get(6);
                mLegsItem = loadoutItemsList.get(7);
                mClassArmorItem = loadoutItemsList.get(8);

                fixNullWatermarkUrl(mKineticWeaponItem);
                fixNullWatermarkUrl(mEnergyWeaponItem);
                fixNullWatermarkUrl(mPowerWeaponItem);
                fixNullWatermarkUrl(mGhostItem);
                fixNullWatermarkUrl(mHelmetItem);
                fixNullWatermarkUrl(mGauntletsItem);
                fixNullWatermarkUrl(mChestItem);
                fixNullWatermarkUrl(mLegsItem);
                fixNullWatermarkUrl(mClassArmorItem);

                try {
                    mSubclassItem = loadoutItemsList.get(9);
                }
                catch (Exception e) {
                    mSubclassItem = emptyItem;
                    e.printStackTrace();
                    Log.d("SERKAN", "onCreate: Subclass not present");
                }

                fixNullWatermarkUrl(mSubclassItem);

                loadSavedSetImages(mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                loadSavedSetImages(mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, weaponEnergyWatermark);
                loadSavedSetImages(mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, weaponPowerWatermark);
                loadSavedSetImages(mGhostItem, weaponGhostIcon, weaponGhostPlusText, weaponGhostWatermark);

                loadSavedSetImages(mHelmetItem, armorHelmetIcon, armorHelmetPlusText, armorHelmetWatermark);
                loadSavedSetImages(mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, armorGauntletsWatermark);
                loadSavedSetImages(mChestItem, armorChestIcon, armorChestPlusText, armorChestWatermark);
                loadSavedSetImages(mLegsItem, armorLegsIcon, armorLegPlusText, armorLegsWatermark);
                loadSavedSetImages(mClassArmorItem, armorClassIcon, armorClassPlusText, armorClassWatermark);

                if (mSubclassItem != emptyItem)
                    loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);

                //FINISHED LOADING IMAGES FOR EQUIP OBJECT, NOW LOOK FOR THE TRANSFER-ONLY OBJECT

                String jsonArrayStringLoadOutTransferOnly = sharedPreferences.getString("loadout_save_transfer_only_list", "noList");

                if (!jsonArrayStringLoadOutTransferOnly.equals("noList")) {
                    List<D2LoadOutSaveObject> loadoutSaveListTransferOnly = gsonLoadout.fromJson(jsonArrayStringLoadOutTransferOnly, typeLoadout);

                    for (int i = 0; i < loadoutSaveListTransferOnly.size(); i++) {
                        if (loadoutSaveListTransferOnly.get(i).getLoadoutName().equals(mLoadoutName)) {
                            List<D2ItemCompleteDefinition> loadoutItemsListTransferOnly = loadoutSaveListTransferOnly.get(i).getLoadoutList();

                            mKineticWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(0);
                            mEnergyWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(1);
                            mPowerWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(2);
                            mGhostItemTransferOnly = loadoutItemsListTransferOnly.get(3);
                            mHelmetItemTransferOnly = loadoutItemsListTransferOnly.get(4);
                            mGauntletsItemTransferOnly = loadoutItemsListTransferOnly.get(5);
                            mChestItemTransferOnly = loadoutItemsListTransferOnly.get(6);
                            mLegsItemTransferOnly = loadoutItemsListTransferOnly.get(7);
                            mClassArmorItemTransferOnly = loadoutItemsListTransferOnly.get(8);

                            fixNullWatermarkUrl(mKineticWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mEnergyWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mPowerWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mGhostItemTransferOnly);
                            fixNullWatermarkUrl(mHelmetItemTransferOnly);
                            fixNullWatermarkUrl(mGauntletsItemTransferOnly);
                            fixNullWatermarkUrl(mChestItemTransferOnly);
                            fixNullWatermarkUrl(mLegsItemTransferOnly);
                            fixNullWatermarkUrl(mClassArmorItemTransferOnly);

                            loadSavedSetImages(mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, weaponKineticWatermarkTransferOnly);
                            loadSavedSetImages(mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, weaponEnergyWatermarkTransferOnly);
                            loadSavedSetImages(mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, weaponPowerWatermarkTransferOnly);
                            loadSavedSetImages(mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, weaponGhostWatermarkTransferOnly);

                            loadSavedSetImages(mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, armorHelmetWatermarkTransferOnly);
                            loadSavedSetImages(mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, armorGauntletsWatermarkTransferOnly);
                            loadSavedSetImages(mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, armorChestWatermarkTransferOnly);
                            loadSavedSetImages(mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, armorLegsWatermarkTransferOnly);
                            loadSavedSetImages(mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, armorClassWatermarkTransferOnly);

                            break;
                        }
                    }
                }
            }

            if (characterInfo.isLoadoutApiFinished()) {

                DestinyApiCallObject getLoadoutAllItems = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                getLoadoutAllItems.getAllItemsForD2Loadout(accessToken, false);

                getLoadoutAllItems.setDestinyLoadoutListener(() -> {

                    if (isExistingSet) {
                        final List<D2ItemCompleteDefinition> tmpAccountItemList = characterInfo.getD2AllAccountItemList();
                        final HashMap<String, D2ItemCompleteDefinition> tmpAccountItemHashMap = new HashMap<>();

                        for (int j = 0; j < tmpAccountItemList.size(); j++){
                            tmpAccountItemHashMap.put(tmpAccountItemList.get(j).getItemId(), tmpAccountItemList.get(j));
                        }

                        boolean isMissingItem = false;
                        int numberOfUpdatedItems = 0;

                        if (mKineticWeaponItem.getItemId() != null) {
                            String oldIconUrl = mKineticWeaponItem.getIconUrl();
                            String oldWatermarkUrl = mKineticWeaponItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mKineticWeaponItem.getItemId()) == null) {
                                mKineticWeaponItem = emptyItem;
                                weaponKineticIcon.setVisibility(View.INVISIBLE);
                                weaponKineticWatermark.setVisibility(View.INVISIBLE);
                                weaponKineticPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                            else {
                                mKineticWeaponItem = tmpAccountItemHashMap.get(mKineticWeaponItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                            }
                        }

                        if (mKineticWeaponItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mKineticWeaponItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mKineticWeaponItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mKineticWeaponItemTransferOnly.getItemId()) != null) {
                                mKineticWeaponItemTransferOnly = tmpAccountItemHashMap.get(mKineticWeaponItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, weaponKineticWatermarkTransferOnly);
                            }
                            else {
                                mKineticWeaponItemTransferOnly = emptyItem;
                                weaponKineticIconTransferOnly.setVisibility(View.INVISIBLE);
                                weaponKineticWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                weaponKineticPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mEnergyWeaponItem.getItemId() != null) {
                            String oldIconUrl = mEnergyWeaponItem.getIconUrl();
                            String oldWatermarkUrl = mEnergyWeaponItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mEnergyWeaponItem.getItemId()) != null) {
                                mEnergyWeaponItem = tmpAccountItemHashMap.get(mEnergyWeaponItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, weaponEnergyWatermark);
                            }
                            else {
                                mEnergyWeaponItem = emptyItem;
                                weaponEnergyIcon.setVisibility(View.INVISIBLE);
                                weaponEnergyWatermark.setVisibility(View.INVISIBLE);
                                weaponEnergyPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mEnergyWeaponItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mEnergyWeaponItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mEnergyWeaponItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mEnergyWeaponItemTransferOnly.getItemId()) != null) {
                                mEnergyWeaponItemTransferOnly = tmpAccountItemHashMap.get(mEnergyWeaponItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, weaponEnergyWatermarkTransferOnly);
                            }
                            else {
                                mEnergyWeaponItemTransferOnly = emptyItem;
                                weaponEnergyIconTransferOnly.setVisibility(View.INVISIBLE);
                                weaponEnergyWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                weaponEnergyPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mPowerWeaponItem.getItemId() != null) {
                            String oldIconUrl = mPowerWeaponItem.getIconUrl();
                            String oldWatermarkUrl = mPowerWeaponItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mPowerWeaponItem.getItemId()) != null) {
                                mPowerWeaponItem = tmpAccountItemHashMap.get(mPowerWeaponItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, weaponPowerWatermark);
                            }
                            else {
                                mPowerWeaponItem = emptyItem;
                                weaponPowerIcon.setVisibility(View.INVISIBLE);
                                weaponPowerWatermark.setVisibility(View.INVISIBLE);
                                weaponPowerPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mPowerWeaponItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mPowerWeaponItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mPowerWeaponItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mPowerWeaponItemTransferOnly.getItemId()) != null) {
                                mPowerWeaponItemTransferOnly = tmpAccountItemHashMap.get(mPowerWeaponItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, weaponPowerWatermarkTransferOnly);
                            }
                            else {
                                mPowerWeaponItemTransferOnly = emptyItem;
                                weaponPowerIconTransferOnly.setVisibility(View.INVISIBLE);
                                weaponPowerWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                weaponPowerPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mGhostItem.getItemId() != null) {
                            String oldIconUrl = mGhostItem.getIconUrl();
                            String oldWatermarkUrl = mGhostItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mGhostItem.getItemId()) != null) {
                                mGhostItem = tmpAccountItemHashMap.get(mGhostItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mGhostItem, weaponGhostIcon, weaponGhostPlusText, weaponGhostWatermark);
                            }
                            else {
                                mGhostItem = emptyItem;
                                weaponGhostIcon.setVisibility(View.INVISIBLE);
                                weaponGhostWatermark.setVisibility(View.INVISIBLE);
                                weaponGhostPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mGhostItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mGhostItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mGhostItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mGhostItemTransferOnly.getItemId()) != null) {
                                mGhostItemTransferOnly = tmpAccountItemHashMap.get(mGhostItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, weaponGhostWatermarkTransferOnly);
                            }
                            else {
                                mGhostItemTransferOnly = emptyItem;
                                weaponGhostIconTransferOnly.setVisibility(View.INVISIBLE);
                                weaponGhostWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                weaponGhostPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mHelmetItem.getItemId() != null) {
                            String oldIconUrl = mHelmetItem.getIconUrl();
                            String oldWatermarkUrl = mHelmetItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mHelmetItem.getItemId()) != null) {
                                mHelmetItem = tmpAccountItemHashMap.get(mHelmetItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mHelmetItem, armorHelmetIcon, armorHelmetPlusText, armorHelmetWatermark);
                            }
                            else {
                                mHelmetItem = emptyItem;
                                armorHelmetIcon.setVisibility(View.INVISIBLE);
                                armorHelmetWatermark.setVisibility(View.INVISIBLE);
                                armorHelmetPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mHelmetItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mHelmetItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mHelmetItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mHelmetItemTransferOnly.getItemId()) != null) {
                                mHelmetItemTransferOnly = tmpAccountItemHashMap.get(mHelmetItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, armorHelmetWatermarkTransferOnly);
                            }
                            else {
                                mHelmetItemTransferOnly = emptyItem;
                                armorHelmetIconTransferOnly.setVisibility(View.INVISIBLE);
                                armorHelmetWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                armorHelmetPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mGauntletsItem.getItemId() != null) {
                            String oldIconUrl = mGauntletsItem.getIconUrl();
                            String oldWatermarkUrl = mGauntletsItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mGauntletsItem.getItemId()) != null) {
                                mGauntletsItem = tmpAccountItemHashMap.get(mGauntletsItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, armorGauntletsWatermark);
                            }
                            else {
                                mGauntletsItem = emptyItem;
                                armorGauntletsIcon.setVisibility(View.INVISIBLE);
                                armorGauntletsWatermark.setVisibility(View.INVISIBLE);
                                armorGauntletsPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mGauntletsItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mGauntletsItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mGauntletsItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mGauntletsItemTransferOnly.getItemId()) != null) {
                                mGauntletsItemTransferOnly = tmpAccountItemHashMap.get(mGauntletsItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, armorGauntletsWatermarkTransferOnly);
                            }
                            else {
                                mGauntletsItemTransferOnly = emptyItem;
                                armorGauntletsIconTransferOnly.setVisibility(View.INVISIBLE);
                                armorGauntletsWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                armorGauntletsPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mChestItem.getItemId() != null) {
                            String oldIconUrl = mChestItem.getIconUrl();
                            String oldWatermarkUrl = mChestItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mChestItem.getItemId()) != null) {
                                mChestItem = tmpAccountItemHashMap.get(mChestItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mChestItem, armorChestIcon, armorChestPlusText, armorChestWatermark);
                            }
                            else {
                                mChestItem = emptyItem;
                                armorChestIcon.setVisibility(View.INVISIBLE);
                                armorChestWatermark.setVisibility(View.INVISIBLE);
                                armorChestPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mChestItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mChestItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mChestItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mChestItemTransferOnly.getItemId()) != null) {
                                mChestItemTransferOnly = tmpAccountItemHashMap.get(mChestItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, armorChestWatermarkTransferOnly);
                            }
                            else {
                                mChestItemTransferOnly = emptyItem;
                                armorChestIconTransferOnly.setVisibility(View.INVISIBLE);
                                armorChestWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                armorChestPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mLegsItem.getItemId() != null) {
                            String oldIconUrl = mLegsItem.getIconUrl();
                            String oldWatermarkUrl = mLegsItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mLegsItem.getItemId()) != null) {
                                mLegsItem = tmpAccountItemHashMap.get(mLegsItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mLegsItem, armorLegsIcon, armorLegPlusText, armorLegsWatermark);
                            }
                            else {
                                mLegsItem = emptyItem;
                                armorLegsIcon.setVisibility(View.INVISIBLE);
                                armorLegsWatermark.setVisibility(View.INVISIBLE);
                                armorLegPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mLegsItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mLegsItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mLegsItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mLegsItemTransferOnly.getItemId()) != null) {
                                mLegsItemTransferOnly = tmpAccountItemHashMap.get(mLegsItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, armorLegsWatermarkTransferOnly);
                            }
                            else {
                                mLegsItemTransferOnly = emptyItem;
                                armorLegsIconTransferOnly.setVisibility(View.INVISIBLE);
                                armorLegsWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                armorLegPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mClassArmorItem.getItemId() != null) {
                            String oldIconUrl = mClassArmorItem.getIconUrl();
                            String oldWatermarkUrl = mClassArmorItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mClassArmorItem.getItemId()) != null) {
                                mClassArmorItem = tmpAccountItemHashMap.get(mClassArmorItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mClassArmorItem, armorClassIcon, armorClassPlusText, armorClassWatermark);
                            }
                            else {
                                mClassArmorItem = emptyItem;
                                armorClassIcon.setVisibility(View.INVISIBLE);
                                armorClassWatermark.setVisibility(View.INVISIBLE);
                                armorClassPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mClassArmorItemTransferOnly.getItemId() != null) {
                            String oldIconUrl = mClassArmorItemTransferOnly.getIconUrl();
                            String oldWatermarkUrl = mClassArmorItemTransferOnly.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mClassArmorItemTransferOnly.getItemId()) != null) {
                                mClassArmorItemTransferOnly = tmpAccountItemHashMap.get(mClassArmorItemTransferOnly.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, armorClassWatermarkTransferOnly);
                            }
                            else {
                                mClassArmorItemTransferOnly = emptyItem;
                                armorClassIconTransferOnly.setVisibility(View.INVISIBLE);
                                armorClassWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                                armorClassPlusTextTransferOnly.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (mSubclassItem.getItemId() != null) {
                            String oldIconUrl = mSubclassItem.getIconUrl();
                            String oldWatermarkUrl = mSubclassItem.getWatermarkUrl();
                            if (tmpAccountItemHashMap.get(mSubclassItem.getItemId()) != null) {
                                mSubclassItem = tmpAccountItemHashMap.get(mSubclassItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mSubclassItem, subclassIcon, subclassPlusText, null);
                            }
                            else {
                                mSubclassItem = emptyItem;
                                subclassIcon.setVisibility(View.INVISIBLE);
                                subclassPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                        }

                        if (isMissingItem){
                            Toast.makeText(D2LoadoutCreationActivity.this,"Item(s) not found. Please replace the empty slot(s).",Toast.LENGTH_SHORT).show();
                            saveLoadout(mCharacterId, true);
                        }
                        else{
                            if (numberOfUpdatedItems > 0)
                                saveLoadout(mCharacterId, true);
                        }
                        progressBarImport.setVisibility(View.GONE);
                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarEquip.setVisibility(View.GONE);
                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarRefresh.setVisibility(View.GONE);
                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    else {
                        progressBarImport.setVisibility(View.GONE);
                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarEquip.setVisibility(View.GONE);
                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarRefresh.setVisibility(View.GONE);
                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    if (mItemSelectionFragment != null)
                        mItemSelectionFragment.showSetSelectionSignal();
                });
            }

            weaponKineticLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Kinetic Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mKineticWeaponItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponKineticIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponKineticWatermark);
                            weaponKineticIcon.setVisibility(View.VISIBLE);
                            weaponKineticPlusText.setVisibility(View.GONE);

                            exoticWeaponCheck();

                            checkIfTransferAndEquipSame(mKineticWeaponItem, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, emptyItem, false, false, weaponKineticWatermarkTransferOnly);

                        }
                    });
                }
            });

            weaponKineticLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Kinetic Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mKineticWeaponItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponKineticIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponKineticWatermarkTransferOnly);
                            weaponKineticIconTransferOnly.setVisibility(View.VISIBLE);
                            weaponKineticPlusTextTransferOnly.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mKineticWeaponItemTransferOnly, mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, emptyItem, true, false, weaponKineticWatermark);

                        }
                    });
                }
            });

            weaponKineticLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mKineticWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponKineticLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mKineticWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponEnergyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Energy Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mEnergyWeaponItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponEnergyIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponEnergyWatermark);
                            weaponEnergyIcon.setVisibility(View.VISIBLE);
                            weaponEnergyPlusText.setVisibility(View.GONE);

                            exoticWeaponCheck();

                            checkIfTransferAndEquipSame(mEnergyWeaponItem, mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, emptyItem, false, false, weaponEnergyWatermarkTransferOnly);

                        }
                    });
                }
            });

            weaponEnergyLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Energy Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mEnergyWeaponItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponEnergyIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponEnergyWatermarkTransferOnly);
                            weaponEnergyIconTransferOnly.setVisibility(View.VISIBLE);
                            weaponEnergyPlusTextTransferOnly.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mEnergyWeaponItemTransferOnly, mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, emptyItem, true, false, weaponEnergyWatermark);

                        }
                    });
                }
            });

            weaponEnergyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mEnergyWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponEnergyLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mEnergyWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponPowerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Power Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mPowerWeaponItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponPowerIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponPowerWatermark);
                            weaponPowerIcon.setVisibility(View.VISIBLE);
                            weaponPowerPlusText.setVisibility(View.GONE);

                            exoticWeaponCheck();

                            checkIfTransferAndEquipSame(mPowerWeaponItem, mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, emptyItem, false, false, weaponPowerWatermarkTransferOnly);

                        }
                    });
                }
            });

            weaponPowerLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Power Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mPowerWeaponItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponPowerIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponPowerWatermarkTransferOnly);
                            weaponPowerIconTransferOnly.setVisibility(View.VISIBLE);
                            weaponPowerPlusTextTransferOnly.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mPowerWeaponItemTransferOnly, mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, emptyItem, true, false, weaponPowerWatermark);

                        }
                    });
                }
            });

            weaponPowerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mPowerWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponPowerLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mPowerWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponGhostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Ghost");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mGhostItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponGhostIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponGhostWatermark);
                            weaponGhostIcon.setVisibility(View.VISIBLE);
                            weaponGhostPlusText.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mGhostItem, mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, emptyItem, false, false, weaponGhostWatermarkTransferOnly);

                        }
                    });
                }
            });

            weaponGhostLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Ghost");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mGhostItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponGhostIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponGhostWatermarkTransferOnly);
                            weaponGhostIconTransferOnly.setVisibility(View.VISIBLE);
                            weaponGhostPlusTextTransferOnly.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mGhostItemTransferOnly, mGhostItem, weaponGhostIcon, weaponGhostPlusText, emptyItem, true, false, weaponGhostWatermark);

                        }
                    });
                }
            });

            weaponGhostLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGhostItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponGhostLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGhostItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorHelmetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Helmet");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mHelmetItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorHelmetIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorHelmetWatermark);
                            armorHelmetIcon.setVisibility(View.VISIBLE);
                            armorHelmetPlusText.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mHelmetItem, mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, emptyItem, false, false, armorHelmetWatermarkTransferOnly);

                        }
                    });
                }
            });

            armorHelmetLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Helmet");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mHelmetItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorHelmetIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorHelmetWatermarkTransferOnly);
                            armorHelmetIconTransferOnly.setVisibility(View.VISIBLE);
                            armorHelmetPlusTextTransferOnly.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mHelmetItemTransferOnly, mHelmetItem, armorHelmetIcon, armorHelmetPlusText, emptyItem, true, false, armorHelmetWatermark);

                        }
                    });
                }
            });

            armorHelmetLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mHelmetItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorHelmetLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mHelmetItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorGauntletsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Gauntlets");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mGauntletsItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorGauntletsIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorGauntletsWatermark);
                            armorGauntletsIcon.setVisibility(View.VISIBLE);
                            armorGauntletsPlusText.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mGauntletsItem, mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, emptyItem, false, false, armorGauntletsWatermarkTransferOnly);

                        }
                    });
                }
            });

            armorGauntletsLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Gauntlets");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mGauntletsItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorGauntletsIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorGauntletsWatermarkTransferOnly);
                            armorGauntletsIconTransferOnly.setVisibility(View.VISIBLE);
                            armorGauntletsPlusTextTransferOnly.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mGauntletsItemTransferOnly, mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, emptyItem, true, false, armorGauntletsWatermark);

                        }
                    });
                }
            });

            armorGauntletsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGauntletsItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorGauntletsLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGauntletsItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorChestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Chest Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mChestItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorChestIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorChestWatermark);
                            armorChestIcon.setVisibility(View.VISIBLE);
                            armorChestPlusText.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mChestItem, mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, emptyItem, false, false, armorChestWatermarkTransferOnly);

                        }
                    });
                }
            });

            armorChestLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Chest Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mChestItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorChestIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorChestWatermarkTransferOnly);
                            armorChestIconTransferOnly.setVisibility(View.VISIBLE);
                            armorChestPlusTextTransferOnly.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mChestItemTransferOnly, mChestItem, armorChestIcon, armorChestPlusText, emptyItem, true, false, armorChestWatermark);

                        }
                    });
                }
            });

            armorChestLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mChestItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorChestLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mChestItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorLegsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Leg Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mLegsItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorLegsIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorLegsWatermark);
                            armorLegsIcon.setVisibility(View.VISIBLE);
                            armorLegPlusText.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mLegsItem, mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, emptyItem, false, false, armorLegsWatermarkTransferOnly);

                        }
                    });
                }
            });

            armorLegsLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Leg Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mLegsItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorLegsIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorLegsWatermarkTransferOnly);
                            armorLegsIconTransferOnly.setVisibility(View.VISIBLE);
                            armorLegPlusTextTransferOnly.setVisibility(View.GONE);

                            exoticArmorCheck();

                            checkIfTransferAndEquipSame(mLegsItemTransferOnly, mLegsItem, armorLegsIcon, armorLegPlusText, emptyItem, true, false, armorLegsWatermark);

                        }
                    });
                }
            });

            armorLegsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mLegsItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorLegsLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mLegsItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorClassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Class Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mClassArmorItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorClassIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorClassWatermark);
                            armorClassIcon.setVisibility(View.VISIBLE);
                            armorClassPlusText.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mClassArmorItem, mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, emptyItem, false, false, armorClassWatermarkTransferOnly);

                        }
                    });
                }
            });

            armorClassLayoutTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Class Armor");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mClassArmorItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(armorClassIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), armorClassWatermarkTransferOnly);
                            armorClassIconTransferOnly.setVisibility(View.VISIBLE);
                            armorClassPlusTextTransferOnly.setVisibility(View.GONE);

                            checkIfTransferAndEquipSame(mClassArmorItemTransferOnly, mClassArmorItem, armorClassIcon, armorClassPlusText, emptyItem, true, false, armorClassWatermark);

                        }
                    });
                }
            });

            armorClassLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mClassArmorItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            armorClassLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mClassArmorItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            subclassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    arguments.putString("loadout_selected_item_category", "Subclass");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mSubclassItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(subclassIcon);
                            subclassIcon.setVisibility(View.VISIBLE);
                            subclassPlusText.setVisibility(View.GONE);
                        }
                    });
                }
            });

            buttonRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameLoadout();
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveLoadout(mCharacterId, false);
                }
            });

            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAskingForSave = true;

                    mKineticWeaponItem = emptyItem;
                    mEnergyWeaponItem = emptyItem;
                    mPowerWeaponItem = emptyItem;
                    mGhostItem = emptyItem;
                    mHelmetItem = emptyItem;
                    mGauntletsItem = emptyItem;
                    mChestItem = emptyItem;
                    mLegsItem = emptyItem;
                    mClassArmorItem = emptyItem;
                    mSubclassItem = emptyItem;

                    mKineticWeaponItemTransferOnly = emptyItem;
                    mEnergyWeaponItemTransferOnly = emptyItem;
                    mPowerWeaponItemTransferOnly = emptyItem;
                    mGhostItemTransferOnly = emptyItem;
                    mHelmetItemTransferOnly = emptyItem;
                    mGauntletsItemTransferOnly = emptyItem;
                    mChestItemTransferOnly = emptyItem;
                    mLegsItemTransferOnly = emptyItem;
                    mClassArmorItemTransferOnly = emptyItem;

                    weaponKineticIcon.setVisibility(View.INVISIBLE);
                    weaponKineticWatermark.setVisibility(View.INVISIBLE);
                    weaponKineticPlusText.setVisibility(View.VISIBLE);
                    weaponEnergyIcon.setVisibility(View.INVISIBLE);
                    weaponEnergyWatermark.setVisibility(View.INVISIBLE);
                    weaponEnergyPlusText.setVisibility(View.VISIBLE);
                    weaponPowerIcon.setVisibility(View.INVISIBLE);
                    weaponPowerWatermark.setVisibility(View.INVISIBLE);
                    weaponPowerPlusText.setVisibility(View.VISIBLE);
                    weaponGhostIcon.setVisibility(View.INVISIBLE);
                    weaponGhostWatermark.setVisibility(View.INVISIBLE);
                    weaponGhostPlusText.setVisibility(View.VISIBLE);
                    armorHelmetIcon.setVisibility(View.INVISIBLE);
                    armorHelmetWatermark.setVisibility(View.INVISIBLE);
                    armorHelmetPlusText.setVisibility(View.VISIBLE);
                    armorGauntletsIcon.setVisibility(View.INVISIBLE);
                    armorGauntletsWatermark.setVisibility(View.INVISIBLE);
                    armorGauntletsPlusText.setVisibility(View.VISIBLE);
                    armorChestIcon.setVisibility(View.INVISIBLE);
                    armorChestWatermark.setVisibility(View.INVISIBLE);
                    armorChestPlusText.setVisibility(View.VISIBLE);
                    armorLegsIcon.setVisibility(View.INVISIBLE);
                    armorLegsWatermark.setVisibility(View.INVISIBLE);
                    armorLegPlusText.setVisibility(View.VISIBLE);
                    armorClassIcon.setVisibility(View.INVISIBLE);
                    armorClassWatermark.setVisibility(View.INVISIBLE);
                    armorClassPlusText.setVisibility(View.VISIBLE);
                    subclassIcon.setVisibility(View.INVISIBLE);
                    subclassPlusText.setVisibility(View.VISIBLE);

                    weaponKineticIconTransferOnly.setVisibility(View.INVISIBLE);
                    weaponKineticWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    weaponKineticPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    weaponEnergyIconTransferOnly.setVisibility(View.INVISIBLE);
                    weaponEnergyWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    weaponEnergyPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    weaponPowerIconTransferOnly.setVisibility(View.INVISIBLE);
                    weaponPowerWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    weaponPowerPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    weaponGhostIconTransferOnly.setVisibility(View.INVISIBLE);
                    weaponGhostWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    weaponGhostPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    armorHelmetIconTransferOnly.setVisibility(View.INVISIBLE);
                    armorHelmetWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    armorHelmetPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    armorGauntletsIconTransferOnly.setVisibility(View.INVISIBLE);
                    armorGauntletsWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    armorGauntletsPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    armorChestIconTransferOnly.setVisibility(View.INVISIBLE);
                    armorChestWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    armorChestPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    armorLegsIconTransferOnly.setVisibility(View.INVISIBLE);
                    armorLegsWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    armorLegPlusTextTransferOnly.setVisibility(View.VISIBLE);
                    armorClassIconTransferOnly.setVisibility(View.INVISIBLE);
                    armorClassWatermarkTransferOnly.setVisibility(View.INVISIBLE);
                    armorClassPlusTextTransferOnly.setVisibility(View.VISIBLE);

                    isDoubleExoticArmor = false;
                    isDoubleExoticWeapon = false;

                    LinearLayout warningWeaponsLayout = findViewById(R.id.loadout_warning_exotic_weapons_layout);
                    LinearLayout warningArmorLayout = findViewById(R.id.loadout_warning_exotic_armor_layout);

                    warningWeaponsLayout.setVisibility(View.GONE);
                    warningArmorLayout.setVisibility(View.GONE);
                }
            });

            buttonImport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (characterInfo.isLoadoutApiFinished()) {
                        isAskingForSave = true;

                        List<D2ItemCompleteDefinition> tmpAccountItemList = characterInfo.getD2AllAccountItemList();
                        HashMap<String, D2ItemCompleteDefinition> tmpEquippedHashMap = new HashMap<>();

                        for (int j = 0; j < tmpAccountItemList.size(); j++) {
                            if (!tmpAccountItemList.get(j).getBucketName().equals("Subclass")) {
                                if (tmpAccountItemList.get(j).getTransferStatus() == 1 && tmpAccountItemList.get(j).getCharacterId().equals(mCharacterId))
                                    tmpEquippedHashMap.put(tmpAccountItemList.get(j).getBucketName(), tmpAccountItemList.get(j));
                            }
                            else if (tmpAccountItemList.get(j).getTransferStatus() == 3 && tmpAccountItemList.get(j).getCharacterId().equals(mCharacterId))
                                    tmpEquippedHashMap.put(tmpAccountItemList.get(j).getBucketName(), tmpAccountItemList.get(j));
                        }

                        if (mKineticWeaponItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Kinetic Weapons") != null) {
                                mKineticWeaponItem = tmpEquippedHashMap.get("Kinetic Weapons");
                                loadSavedSetImages(mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                                checkIfTransferAndEquipSame(mKineticWeaponItem, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, emptyItem, false, true, weaponKineticWatermarkTransferOnly);

                            }
                            else
                                mKineticWeaponItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Kinetic Weapons") != null) {
                                if (mKineticWeaponItem.getItemId().equals(tmpEquippedHashMap.get("Kinetic Weapons").getItemId())) {
                                    mKineticWeaponItem = tmpEquippedHashMap.get("Kinetic Weapons");
                                    loadSavedSetImages(mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                                    checkIfTransferAndEquipSame(mKineticWeaponItem, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, emptyItem, false, true, weaponKineticWatermarkTransferOnly);
                                }
                            }
                            else
                                mKineticWeaponItem = emptyItem;
                        }

                        if (mEnergyWeaponItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Energy Weapons") != null) {
                                mEnergyWeaponItem = tmpEquippedHashMap.get("Energy Weapons");
                                loadSavedSetImages(mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, weaponEnergyWatermark);
                                checkIfTransferAndEquipSame(mEnergyWeaponItem, mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, emptyItem, false, true, weaponEnergyWatermarkTransferOnly);

                            }
                            else
                                mEnergyWeaponItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Energy Weapons") != null) {
                                if (mEnergyWeaponItem.getItemId().equals(tmpEquippedHashMap.get("Energy Weapons").getItemId())) {
                                    mEnergyWeaponItem = tmpEquippedHashMap.get("Energy Weapons");
                                    loadSavedSetImages(mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, weaponEnergyWatermark);
                                    checkIfTransferAndEquipSame(mEnergyWeaponItem, mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, emptyItem, false, true, weaponEnergyWatermarkTransferOnly);
                                }
                            }
                            else
                                mEnergyWeaponItem = emptyItem;
                        }

                        if (mPowerWeaponItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Power Weapons") != null) {
                                mPowerWeaponItem = tmpEquippedHashMap.get("Power Weapons");
                                loadSavedSetImages(mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, weaponPowerWatermark);
                                checkIfTransferAndEquipSame(mPowerWeaponItem, mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, emptyItem, false, true, weaponPowerWatermarkTransferOnly);

                            }
                            else
                                mPowerWeaponItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Power Weapons") != null) {
                                if (mPowerWeaponItem.getItemId().equals(tmpEquippedHashMap.get("Power Weapons").getItemId())) {
                                    mPowerWeaponItem = tmpEquippedHashMap.get("Power Weapons");
                                    loadSavedSetImages(mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, weaponPowerWatermark);
                                    checkIfTransferAndEquipSame(mPowerWeaponItem, mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, emptyItem, false, true, weaponPowerWatermarkTransferOnly);
                                }
                            }
                            else
                                mPowerWeaponItem = emptyItem;
                        }

                        if (mGhostItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Ghost") != null) {
                                mGhostItem = tmpEquippedHashMap.get("Ghost");
                                loadSavedSetImages(mGhostItem, weaponGhostIcon, weaponGhostPlusText, weaponGhostWatermark);
                                checkIfTransferAndEquipSame(mGhostItem, mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, emptyItem, false, true, weaponGhostWatermarkTransferOnly);

                            }
                            else
                                mGhostItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Ghost") != null) {
                                if (mGhostItem.getItemId().equals(tmpEquippedHashMap.get("Ghost").getItemId())) {
                                    mGhostItem = tmpEquippedHashMap.get("Ghost");
                                    loadSavedSetImages(mGhostItem, weaponGhostIcon, weaponGhostPlusText, weaponGhostWatermark);
                                    checkIfTransferAndEquipSame(mGhostItem, mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, emptyItem, false, true, weaponGhostWatermarkTransferOnly);
                                }
                            }
                            else
                                mGhostItem = emptyItem;
                        }

                        if (mHelmetItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Helmet") != null) {
                                mHelmetItem = tmpEquippedHashMap.get("Helmet");
                                loadSavedSetImages(mHelmetItem, armorHelmetIcon, armorHelmetPlusText, armorHelmetWatermark);
                                checkIfTransferAndEquipSame(mHelmetItem, mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, emptyItem, false, true, armorHelmetWatermarkTransferOnly);

                            }
                            else
                                mHelmetItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Helmet") != null) {
                                if (mHelmetItem.getItemId().equals(tmpEquippedHashMap.get("Helmet").getItemId())) {
                                    mHelmetItem = tmpEquippedHashMap.get("Helmet");
                                    loadSavedSetImages(mHelmetItem, armorHelmetIcon, armorHelmetPlusText, armorHelmetWatermark);
                                    checkIfTransferAndEquipSame(mHelmetItem, mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, emptyItem, false, true, armorHelmetWatermarkTransferOnly);
                                }
                            }
                            else
                                mHelmetItem = emptyItem;
                        }

                        if (mGauntletsItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Gauntlets") != null) {
                                mGauntletsItem = tmpEquippedHashMap.get("Gauntlets");
                                loadSavedSetImages(mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, armorGauntletsWatermark);
                                checkIfTransferAndEquipSame(mGauntletsItem, mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, emptyItem, false, true, armorGauntletsWatermarkTransferOnly);

                            }
                            else
                                mGauntletsItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Gauntlets") != null) {
                                if (mGauntletsItem.getItemId().equals(tmpEquippedHashMap.get("Gauntlets").getItemId())) {
                                    mGauntletsItem = tmpEquippedHashMap.get("Gauntlets");
                                    loadSavedSetImages(mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, armorGauntletsWatermark);
                                    checkIfTransferAndEquipSame(mGauntletsItem, mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, emptyItem, false, true, armorGauntletsWatermarkTransferOnly);
                                }
                            }
                            else
                                mGauntletsItem = emptyItem;
                        }

                        if (mChestItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Chest Armor") != null) {
                                mChestItem = tmpEquippedHashMap.get("Chest Armor");
                                loadSavedSetImages(mChestItem, armorChestIcon, armorChestPlusText, armorChestWatermark);
                                checkIfTransferAndEquipSame(mChestItem, mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, emptyItem, false, true, armorChestWatermarkTransferOnly);

                            }
                            else
                                mChestItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Chest Armor") != null) {
                                if (mChestItem.getItemId().equals(tmpEquippedHashMap.get("Chest Armor").getItemId())) {
                                    mChestItem = tmpEquippedHashMap.get("Chest Armor");
                                    loadSavedSetImages(mChestItem, armorChestIcon, armorChestPlusText, armorChestWatermark);
                                    checkIfTransferAndEquipSame(mChestItem, mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, emptyItem, false, true, armorChestWatermarkTransferOnly);
                                }
                            }
                            else
                                mChestItem = emptyItem;
                        }

                        if (mLegsItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Leg Armor") != null) {
                                mLegsItem = tmpEquippedHashMap.get("Leg Armor");
                                loadSavedSetImages(mLegsItem, armorLegsIcon, armorLegPlusText, armorLegsWatermark);
                                checkIfTransferAndEquipSame(mLegsItem, mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, emptyItem, false, true, armorLegsWatermarkTransferOnly);

                            }
                            else
                                mLegsItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Leg Armor") != null) {
                                if (mLegsItem.getItemId().equals(tmpEquippedHashMap.get("Leg Armor").getItemId())) {
                                    mLegsItem = tmpEquippedHashMap.get("Leg Armor");
                                    loadSavedSetImages(mLegsItem, armorLegsIcon, armorLegPlusText, armorLegsWatermark);
                                    checkIfTransferAndEquipSame(mLegsItem, mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, emptyItem, false, true, armorLegsWatermarkTransferOnly);
                                }
                            }
                            else
                                mLegsItem = emptyItem;
                        }

                        if (mClassArmorItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Class Armor") != null) {
                                mClassArmorItem = tmpEquippedHashMap.get("Class Armor");
                                loadSavedSetImages(mClassArmorItem, armorClassIcon, armorClassPlusText, armorClassWatermark);
                                checkIfTransferAndEquipSame(mClassArmorItem, mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, emptyItem, false, true, armorClassWatermarkTransferOnly);

                            }
                            else
                                mClassArmorItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Class Armor") != null) {
                                if (mClassArmorItem.getItemId().equals(tmpEquippedHashMap.get("Class Armor").getItemId())) {
                                    mClassArmorItem = tmpEquippedHashMap.get("Class Armor");
                                    loadSavedSetImages(mClassArmorItem, armorClassIcon, armorClassPlusText, armorClassWatermark);
                                    checkIfTransferAndEquipSame(mClassArmorItem, mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, emptyItem, false, true, armorClassWatermarkTransferOnly);
                                }
                            }
                            else
                                mClassArmorItem = emptyItem;
                        }

                        if (mSubclassItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Subclass") != null) {
                                mSubclassItem = tmpEquippedHashMap.get("Subclass");
                                loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);
                            }
                            else
                                mSubclassItem = emptyItem;
                        }
                        else {
                            if (tmpEquippedHashMap.get("Subclass") != null) {
                                if (mSubclassItem.getItemId().equals(tmpEquippedHashMap.get("Subclass").getItemId())) {
                                    mSubclassItem = tmpEquippedHashMap.get("Subclass");
                                    loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);
                                }
                            }
                            else
                                mSubclassItem = emptyItem;
                        }

                        if (isImportingAlreadySelected) {
                            isImportingAlreadySelected = false;
                            Toast.makeText(D2LoadoutCreationActivity.this, "An item can only be under 'Equip' or 'Transfer Only'; not both.", Toast.LENGTH_LONG).show();
                        }
                    }

                    exoticArmorCheck();
                    exoticWeaponCheck();
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(D2LoadoutCreationActivity.this);
                    logoutBuilder.setTitle("Please Confirm");
                    logoutBuilder.setMessage("Are you sure you want to delete this set?")
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //NOTHING TO DO. JUST CLOSE THE DIALOG.
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Gson gson = new Gson();
                                    String jsonArrayString = sharedPreferences.getString("loadout_save_list", "noList");
                                    Type type = new TypeToken<List<D2LoadOutSaveObject>>() {
                                    }.getType();
                                    List<D2LoadOutSaveObject> loadoutSaveList;
                                    if (!jsonArrayString.equals("noList")) {
                                        loadoutSaveList = gson.fromJson(jsonArrayString, type);
                                    } else {
                                        loadoutSaveList = new ArrayList<>();
                                    }
                                    for (int x = 0; x < loadoutSaveList.size(); x++) {
                                        if (loadoutSaveList.get(x).getLoadoutName().equals(mLoadoutName)){
                                            loadoutSaveList.remove(x);

                                            String jsonArrayStringRemoved = gson.toJson(loadoutSaveList, type);

                                            editor.putString("loadout_save_list", jsonArrayStringRemoved);
                                            editor.commit();
                                        }
                                    }

                                    String jsonArrayStringTransferOnly = sharedPreferences.getString("loadout_save_transfer_only_list", "noList");
                                    List<D2LoadOutSaveObject> loadoutSaveListTransferOnly;
                                    if (!jsonArrayStringTransferOnly.equals("noList")) {
                                        loadoutSaveListTransferOnly = gson.fromJson(jsonArrayStringTransferOnly, type);
                                    } else {
                                        loadoutSaveListTransferOnly = new ArrayList<>();
                                    }
                                    for (int x = 0; x < loadoutSaveListTransferOnly.size(); x++) {
                                        if (loadoutSaveListTransferOnly.get(x).getLoadoutName().equals(mLoadoutName)){
                                            loadoutSaveListTransferOnly.remove(x);

                                            String jsonArrayStringRemovedTransferOnly = gson.toJson(loadoutSaveListTransferOnly, type);

                                            editor.putString("loadout_save_transfer_only_list", jsonArrayStringRemovedTransferOnly);
                                            editor.commit();
                                        }
                                    }

                                    Intent incomingIntent = new Intent();
                                    setResult(Activity.RESULT_OK, incomingIntent);
                                    finish();
                                }
                            });
                    final AlertDialog dialogNotification = logoutBuilder.create();
                    dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button positiveButton = dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveButton.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            Button negativeButton = dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negativeButton.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        }
                    });
                    dialogNotification.show();
                }
            });

            buttonEquip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (characterInfo.isLoadoutApiFinished()) {
                        if (mKineticWeaponItem.getItemId() == null
                                && mEnergyWeaponItem.getItemId() == null
                                && mPowerWeaponItem.getItemId() == null
                                && mGhostItem.getItemId() == null
                                && mHelmetItem.getItemId() == null
                                && mGauntletsItem.getItemId() == null
                                && mChestItem.getItemId() == null
                                && mLegsItem.getItemId() == null
                                && mClassArmorItem.getItemId() == null
                                && mSubclassItem.getItemId() == null){

                            if (mKineticWeaponItemTransferOnly.getItemId() == null
                                    && mEnergyWeaponItemTransferOnly.getItemId() == null
                                    && mPowerWeaponItemTransferOnly.getItemId() == null
                                    && mGhostItemTransferOnly.getItemId() == null
                                    && mHelmetItemTransferOnly.getItemId() == null
                                    && mGauntletsItemTransferOnly.getItemId() == null
                                    && mChestItemTransferOnly.getItemId() == null
                                    && mLegsItemTransferOnly.getItemId() == null
                                    && mClassArmorItemTransferOnly.getItemId() == null)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Select at least one item to equip or transfer.",Toast.LENGTH_SHORT).show();
                            else  //CODE REACHED WHEN ONLY TRANSFER-ONLY ITEMS ARE PRESENT.
                                getTransferOnlyList(characterInfo, sharedPreferences, progressBarImport, buttonImport, progressBarEquip, buttonEquip, progressBarRefresh, buttonRefresh, false);
                        }
                        else { //CODE REACHED WHEN AT LEAST ONE "EQUIP" ITEM IS PRESENT.
                            if (isDoubleExoticWeapon && !isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic weapon before equipping.",Toast.LENGTH_SHORT).show();
                            else if (!isDoubleExoticWeapon && isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic armor before equipping.",Toast.LENGTH_SHORT).show();
                            else if (isDoubleExoticWeapon && isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic armor & weapon before equipping.",Toast.LENGTH_SHORT).show();
                            else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Updating item information...", Toast.LENGTH_SHORT).show();

                                final String accessToken = sharedPreferences.getString("access_token", "");

                                DestinyApiCallObject destinyApiCallInventory = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                destinyApiCallInventory.getAllItemsForD2Loadout(accessToken, true);

                                progressBarImport.setVisibility(View.VISIBLE);
                                buttonImport.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                                progressBarEquip.setVisibility(View.VISIBLE);
                                buttonEquip.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                                progressBarRefresh.setVisibility(View.VISIBLE);
                                buttonRefresh.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

                                try {
                                    destinyApiCallInventory.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                        @Override
                                        public void onObjectReady() {
                                            List<D2ItemCompleteDefinition> dummyAccountItemList = characterInfo.getD2AllAccountItemList();
                                            HashMap<String, D2ItemCompleteDefinition> dummyAccountItemHashMap = new HashMap<>();

                                            for (int j = 0; j < dummyAccountItemList.size(); j++){
                                                dummyAccountItemHashMap.put(dummyAccountItemList.get(j).getItemId(), dummyAccountItemList.get(j));
                                            }

                                            //THERE WAS NO KINETIC ITEM SELECTED || THERE WAS A KINETIC ITEM SELECTED (TRY USING IT)
                                            if (mKineticWeaponItem.getItemId() != null && dummyAccountItemHashMap.get(mKineticWeaponItem.getItemId()) != null)
                                                //IT WAS A KINETIC ITEM SELECTED → USE IT
                                                mKineticWeaponItem = dummyAccountItemHashMap.get(mKineticWeaponItem.getItemId());

                                            //THERE WAS NO ENERGY ITEM SELECTED || THERE WAS AN ENERGY ITEM SELECTED (TRY USING IT)
                                            if (mEnergyWeaponItem.getItemId() != null && dummyAccountItemHashMap.get(mEnergyWeaponItem.getItemId()) != null)
                                                //IT WAS A ENERGY ITEM SELECTED → USE IT
                                                mEnergyWeaponItem = dummyAccountItemHashMap.get(mEnergyWeaponItem.getItemId());

                                            //THERE WAS NO POWER ITEM SELECTED || THERE WAS A POWER ITEM SELECTED (TRY USING IT)
                                            if (mPowerWeaponItem.getItemId() != null && dummyAccountItemHashMap.get(mPowerWeaponItem.getItemId()) != null)
                                                //IT WAS A POWER ITEM SELECTED → USE IT
                                                mPowerWeaponItem = dummyAccountItemHashMap.get(mPowerWeaponItem.getItemId());

                                            //THERE WAS NO GHOST ITEM SELECTED || THERE WAS A GHOST ITEM SELECTED (TRY USING IT)
                                            if (mGhostItem.getItemId() != null && dummyAccountItemHashMap.get(mGhostItem.getItemId()) != null)
                                                //IT WAS A GHOST ITEM SELECTED → USE IT
                                                mGhostItem = dummyAccountItemHashMap.get(mGhostItem.getItemId());

                                            //THERE WAS NO HELMET ITEM SELECTED || THERE WAS A HELMET ITEM SELECTED (TRY USING IT)
                                            if (mHelmetItem.getItemId() != null && dummyAccountItemHashMap.get(mHelmetItem.getItemId()) != null)
                                                //IT WAS A HELMET ITEM SELECTED → USE IT
                                                mHelmetItem = dummyAccountItemHashMap.get(mHelmetItem.getItemId());

                                            //THERE WAS NO GAUNTLETS ITEM SELECTED || THERE WAS A GAUNTLETS ITEM SELECTED (TRY USING IT)
                                            if (mGauntletsItem.getItemId() != null && dummyAccountItemHashMap.get(mGauntletsItem.getItemId()) != null)
                                                //IT WAS A GAUNTLETS ITEM SELECTED → USE IT
                                                mGauntletsItem = dummyAccountItemHashMap.get(mGauntletsItem.getItemId());

                                            //THERE WAS NO CHEST ITEM SELECTED || THERE WAS A CHEST ITEM SELECTED (TRY USING IT)
                                            if (mChestItem.getItemId() != null && dummyAccountItemHashMap.get(mChestItem.getItemId()) != null)
                                                //IT WAS A CHEST ITEM SELECTED → USE IT
                                                mChestItem = dummyAccountItemHashMap.get(mChestItem.getItemId());

                                            //THERE WAS NO LEGS ITEM SELECTED || THERE WAS A LEGS ITEM SELECTED (TRY USING IT)
                                            if (mLegsItem.getItemId() != null && dummyAccountItemHashMap.get(mLegsItem.getItemId()) != null)
                                                //IT WAS A LEGS ITEM SELECTED → USE IT
                                                mLegsItem = dummyAccountItemHashMap.get(mLegsItem.getItemId());

                                            //THERE WAS NO CLASS ARMOR ITEM SELECTED || THERE WAS A CLASS ARMOR ITEM SELECTED (TRY USING IT)
                                            if (mClassArmorItem.getItemId() != null && dummyAccountItemHashMap.get(mClassArmorItem.getItemId()) != null)
                                                //IT WAS A CLASS ARMOR ITEM SELECTED → USE IT
                                                mClassArmorItem = dummyAccountItemHashMap.get(mClassArmorItem.getItemId());

                                            //THERE WAS NO SUBCLASS ITEM SELECTED || THERE WAS A SUBCLASS ITEM SELECTED (TRY USING IT)
                                            if (mSubclassItem.getItemId() != null && dummyAccountItemHashMap.get(mSubclassItem.getItemId()) != null)
                                                //IT WAS A SUBCLASS ITEM SELECTED → USE IT
                                                mSubclassItem = dummyAccountItemHashMap.get(mSubclassItem.getItemId());

                                            JSONArray itemIdJsonArray = new JSONArray();

                                            List<D2ItemCompleteDefinition> itemObjectsEquipList = new ArrayList<>();

                                            if (mKineticWeaponItem != null && mKineticWeaponItem.getItemId() != null) {
                                                itemIdJsonArray.put(mKineticWeaponItem.getItemId());
                                                if (mKineticWeaponItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mKineticWeaponItem);
                                                else if (!mKineticWeaponItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mKineticWeaponItem);
                                            }

                                            if (mEnergyWeaponItem != null && mEnergyWeaponItem.getItemId() != null) {
                                                itemIdJsonArray.put(mEnergyWeaponItem.getItemId());
                                                if (mEnergyWeaponItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mEnergyWeaponItem);
                                                else if (!mEnergyWeaponItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mEnergyWeaponItem);
                                            }

                                            if (mPowerWeaponItem != null && mPowerWeaponItem.getItemId() != null) {
                                                itemIdJsonArray.put(mPowerWeaponItem.getItemId());
                                                if (mPowerWeaponItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mPowerWeaponItem);
                                                else if (!mPowerWeaponItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mPowerWeaponItem);
                                            }

                                            if (mGhostItem != null && mGhostItem.getItemId() != null) {
                                                itemIdJsonArray.put(mGhostItem.getItemId());
                                                if (mGhostItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mGhostItem);
                                                else if (!mGhostItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mGhostItem);
                                            }

                                            if (mHelmetItem != null && mHelmetItem.getItemId() != null) {
                                                itemIdJsonArray.put(mHelmetItem.getItemId());
                                                if (mHelmetItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mHelmetItem);
                                                else if (!mHelmetItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mHelmetItem);
                                            }

                                            if (mGauntletsItem != null && mGauntletsItem.getItemId() != null) {
                                                itemIdJsonArray.put(mGauntletsItem.getItemId());
                                                if (mGauntletsItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mGauntletsItem);
                                                else if (!mGauntletsItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mGauntletsItem);
                                            }

                                            if (mChestItem != null && mChestItem.getItemId() != null) {
                                                itemIdJsonArray.put(mChestItem.getItemId());
                                                if (mChestItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mChestItem);
                                                else if (!mChestItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mChestItem);
                                            }

                                            if (mLegsItem != null && mLegsItem.getItemId() != null) {
                                                itemIdJsonArray.put(mLegsItem.getItemId());
                                                if (mLegsItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mLegsItem);
                                                else if (!mLegsItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mLegsItem);
                                            }

                                            if (mClassArmorItem != null && mClassArmorItem.getItemId() != null) {
                                                itemIdJsonArray.put(mClassArmorItem.getItemId());
                                                if (mClassArmorItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mClassArmorItem);
                                                else if (!mClassArmorItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mClassArmorItem);
                                            }

                                            if (mSubclassItem != null && mSubclassItem.getItemId() != null) {
                                                itemIdJsonArray.put(mSubclassItem.getItemId());
                                                if (mSubclassItem.getCharacterId() == null) //ITEM IS FROM VAULT. NEEDS TO BE TRANSFERRED TO THE CHARACTER.
                                                    itemObjectsEquipList.add(mSubclassItem);
                                                else if (!mSubclassItem.getCharacterId().equals(mCharacterId)) //ITEM IS ON OTHER CHARACTER. NEEDS TO BE TRANSFERRED TO THIS CHARACTER.
                                                    itemObjectsEquipList.add(mSubclassItem);
                                            }

                                            if (mKineticWeaponItemTransferOnly.getItemId() == null
                                                    && mEnergyWeaponItemTransferOnly.getItemId() == null
                                                    && mPowerWeaponItemTransferOnly.getItemId() == null
                                                    && mGhostItemTransferOnly.getItemId() == null
                                                    && mHelmetItemTransferOnly.getItemId() == null
                                                    && mGauntletsItemTransferOnly.getItemId() == null
                                                    && mChestItemTransferOnly.getItemId() == null
                                                    && mLegsItemTransferOnly.getItemId() == null
                                                    && mClassArmorItemTransferOnly.getItemId() == null){

                                                //CODE REACHED WHEN THERE ARE NO "TRANSFER ONLY" ITEMS AT ALL.

                                                if (itemObjectsEquipList.size() == 0) {

                                                    DestinyApiCallObject destinyApiCallEquip = new DestinyApiCallObject(D2LoadoutCreationActivity.this);

                                                    try {
                                                        destinyApiCallEquip.equipMultipleD2Items(itemIdJsonArray, mCharacterId);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    progressBarImport.setVisibility(View.GONE);
                                                    buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                    progressBarEquip.setVisibility(View.GONE);
                                                    buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                    progressBarRefresh.setVisibility(View.GONE);
                                                    buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                }
                                                else {
                                                    Toast.makeText(D2LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();


                                                    DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                                    destinyApiCallTransfer.transferMissingD2ItemsForSet(itemObjectsEquipList, mCharacterId, true, 0, itemIdJsonArray);

                                                    destinyApiCallTransfer.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                                        @Override
                                                        public void onObjectReady() {
                                                            progressBarImport.setVisibility(View.GONE);
                                                            buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                            progressBarEquip.setVisibility(View.GONE);
                                                            buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                            progressBarRefresh.setVisibility(View.GONE);
                                                            buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                        }
                                                    });
                                                }
                                            }
                                            else { //CODE REACHED WHEN TRANSFER-ONLY ITEMS ARE PRESENT.
                                                List<D2ItemCompleteDefinition> finalList = populateTransferredOnlyList(dummyAccountItemHashMap);

                                                if (finalList.size() == 0) { //NO "TRANSFER ONLY" ITEMS WERE FOUND.

                                                    if (itemObjectsEquipList.size() == 0) {

                                                        DestinyApiCallObject destinyApiCallEquip = new DestinyApiCallObject(D2LoadoutCreationActivity.this);

                                                        try {
                                                            destinyApiCallEquip.equipMultipleD2Items(itemIdJsonArray, mCharacterId);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        progressBarImport.setVisibility(View.GONE);
                                                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                        progressBarEquip.setVisibility(View.GONE);
                                                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                        progressBarRefresh.setVisibility(View.GONE);
                                                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                    }
                                                    else {
                                                        Toast.makeText(D2LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();

                                                        DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                                        destinyApiCallTransfer.transferMissingD2ItemsForSet(itemObjectsEquipList, mCharacterId, true, 0, itemIdJsonArray);

                                                        destinyApiCallTransfer.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                                            @Override
                                                            public void onObjectReady() {
                                                                progressBarImport.setVisibility(View.GONE);
                                                                buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                progressBarEquip.setVisibility(View.GONE);
                                                                buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                progressBarRefresh.setVisibility(View.GONE);
                                                                buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                            }
                                                        });
                                                    }
                                                }
                                                else { //ITEMS WERE FOUND TO BE TRANSFER ONLY. ALL ITEMS NEED TO GO TO THE SELECTED CHARACTER.

                                                    Toast.makeText(D2LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();

                                                    DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                                    destinyApiCallTransfer.transferLoadoutTransferOnlyItems(finalList, mCharacterId, true, 0);

                                                    destinyApiCallTransfer.setDestinyLoadoutTransferOnlyListener(new DestinyApiCallObject.DestinyLoadoutTransferOnlyListener() {
                                                        @Override
                                                        public void onLoadoutTransferOnlyCompleted() {
                                                            if (itemObjectsEquipList.size() == 0) {
                                                                DestinyApiCallObject destinyApiCallEquip = new DestinyApiCallObject(D2LoadoutCreationActivity.this);

                                                                try {
                                                                    destinyApiCallEquip.equipMultipleD2Items(itemIdJsonArray, mCharacterId);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                progressBarImport.setVisibility(View.GONE);
                                                                buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                progressBarEquip.setVisibility(View.GONE);
                                                                buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                progressBarRefresh.setVisibility(View.GONE);
                                                                buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                            }
                                                            else {
                                                                final DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);

                                                                destinyApiCallTransfer.transferMissingD2ItemsForSet(itemObjectsEquipList, mCharacterId, true, 0, itemIdJsonArray);

                                                                destinyApiCallTransfer.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                                                    @Override
                                                                    public void onObjectReady() {
                                                                        progressBarImport.setVisibility(View.GONE);
                                                                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                        progressBarEquip.setVisibility(View.GONE);
                                                                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                        progressBarRefresh.setVisibility(View.GONE);
                                                                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            if (mItemSelectionFragment != null)
                                                mItemSelectionFragment.showSetSelectionSignal();
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Equip failed, please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            });

            buttonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (characterInfo.isLoadoutApiFinished()) {
                        refreshAllAccItemsList();
                    }
                }
            });
        }
    }

}
