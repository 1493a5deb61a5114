/*
 * Edits, stores and applies one Destiny 2 loadout made of ten equip slots and nine transfer-only
 * slots. Each slot is a D2ItemCompleteDefinition field shown through an icon, a watermark and a
 * plus-text view. onCreate loads the named loadout from two Gson lists in SharedPreferences,
 * reconciles it with CharacterInfoSingleton's account item list once DestinyApiCallObject has
 * loaded it, and wires the slot and button handlers. Picks arrive from
 * D2FragmentLoadoutItemSelection and pass through checkIfTransferAndEquipSame and the exotic
 * checks before saveLoadout writes both lists. Equip refreshes the account items, moves
 * transfer-only and off-character items, then equips by id, while onPause and onResume time-gate
 * reloads and token renewal.
 */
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
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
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
import android.view.LayoutInflater;
import android.widget.EditText;
import android.view.MenuItem;
import com.zenlenia.destinyinventorymanager.loadoutObjects.FragmentLoadoutHelp;
import java.util.Date;
import android.view.Menu;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentAllInfoDialog;

/**
 * onCreate's else branch starts every slot field as the shared placeholder. After that, a field is
 * only replaced by an item that was loaded, picked, imported or refreshed. Code throughout this
 * class treats a null item id, not a null field, as an empty slot, so every slot test is written
 * against getItemId().
 */
public class D2LoadoutCreationActivity extends AppCompatActivity {

    /**
     * Equip slots. saveLoadout writes them and onCreate reads them back in this order, indexes 0
     * to 9: kinetic, energy, power, ghost, helmet, gauntlets, chest, legs, class armor, subclass.
     * The equip button sends the ids of the filled ones, in the same order, to
     * equipMultipleD2Items or the transfer call.
     */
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

    /**
     * Transfer-only slots, stored in a second list in the same order for indexes 0 to 8. There is
     * no subclass slot. These items are only moved to mCharacterId by populateTransferredOnlyList
     * and transferLoadoutTransferOnlyItems, and they never go into the equip id array.
     */
    private D2ItemCompleteDefinition mKineticWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mEnergyWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mPowerWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mGhostItemTransferOnly;
    private D2ItemCompleteDefinition mHelmetItemTransferOnly;
    private D2ItemCompleteDefinition mGauntletsItemTransferOnly;
    private D2ItemCompleteDefinition mChestItemTransferOnly;
    private D2ItemCompleteDefinition mLegsItemTransferOnly;
    private D2ItemCompleteDefinition mClassArmorItemTransferOnly;

    /**
     * Set by exoticArmorCheck and exoticWeaponCheck when two equip slots of their group are
     * exotic. While either one is true, saveLoadout, the equip button and both exit dialogs stop
     * with a toast instead of going on. The Clear button resets both to false directly.
     */
    private boolean isDoubleExoticArmor = false;
    private boolean isDoubleExoticWeapon = false;

    /**
     * Key for finding, replacing, deleting and renaming entries in both saved lists, and the text
     * of the action bar title. renameLoadout changes it, so lookups made after a rename use the
     * new name.
     */
    private String mLoadoutName;
    /**
     * Destination for every transfer and equip call, and the owner test in import and in
     * populateTransferredOnlyList. Every saveLoadout call in this class also passes it as the
     * first argument of the saved object.
     */
    private String mCharacterId;

    /**
     * The selection dialog opened most recently. The account-refresh callbacks call
     * showSetSelectionSignal on it once new item data has arrived. Each slot click replaces it,
     * and nothing here sets it back to null.
     */
    private D2FragmentLoadoutItemSelection mItemSelectionFragment;

    /**
     * Becomes true after any slot pick, Clear or Import, and false only when saveLoadout
     * completes. Back and up navigation show the save prompt only while it is true. Otherwise they
     * finish at once.
     */
    private boolean isAskingForSave = false;
    /**
     * Raised by checkIfTransferAndEquipSame when it is called with isFromImport true. The Import
     * handler then shows a single conflict toast after all slots are processed, instead of one
     * toast per slot, and clears the flag.
     */
    private boolean isImportingAlreadySelected = false;

    /**
     * Reads the extras loadout_name, loadout_character_index, character_id and isExistingSet.
     * Every view is looked up once into locals that the listeners capture. Because of that,
     * refreshAllAccItemsList and onResume look the same views up again by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_loadout_creation);

        Intent incomingIntent = getIntent();

        mLoadoutName = incomingIntent.getStringExtra("loadout_name");
        // -5 is the fallback when the extra is absent. The index is not used on this screen and is
        // only forwarded to each selection dialog as loadout_character_index.
        Integer characterIndex = incomingIntent.getIntExtra("loadout_character_index", -5);
        mCharacterId = incomingIntent.getStringExtra("character_id");
        boolean isExistingSet = incomingIntent.getBooleanExtra("isExistingSet", false);

        // Assumes the theme supplies a support action bar, since the result is used without a null
        // check. The up arrow enabled on the next line is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(mLoadoutName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each slot has up to four views, in an equip copy and a transfer-only copy: the icon, the
        // watermark overlay, the plus text that marks an empty slot, and the clickable
        // FrameLayout. The subclass has only an icon, plus text and layout, with no transfer-only
        // copy.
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

        // TextViews used as buttons. The Import, Equip and Refresh texts also change color while a
        // network call is running, paired with the three progress bars below.
        TextView buttonSave = findViewById(R.id.loadout_button_save);
        TextView buttonEquip = findViewById(R.id.loadout_button_equip);
        TextView buttonDelete = findViewById(R.id.loadout_button_delete);
        TextView buttonClear = findViewById(R.id.loadout_button_clear);
        TextView buttonImport = findViewById(R.id.loadout_button_import);
        TextView buttonRefresh = findViewById(R.id.loadout_button_refresh);
        TextView buttonRename = findViewById(R.id.loadout_button_rename);

        // Every network path shows all three bars and greys the three button texts with
        // dialog_fragment_dismiss_button. When the call is done it hides the bars and restores
        // colorWhite, so the three stay in step.
        ProgressBar progressBarImport = findViewById(R.id.loadout_import_progressbar);
        ProgressBar progressBarEquip = findViewById(R.id.loadout_equip_progressbar);
        ProgressBar progressBarRefresh = findViewById(R.id.loadout_refresh_progressbar);

        // All state on this screen is kept in the user_preferences file: access_token,
        // refresh_token, save_time, time_app_paused_loadout and the two loadout lists. The editor
        // is shared with the delete handler.
        final SharedPreferences sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read once and captured by the initial fetch. The equip handler, getTransferOnlyList and
        // refreshAllAccItemsList read the token again when they run, so they pick up a token
        // renewed after onCreate.
        final String accessToken = sharedPreferences.getString("access_token", "");

        // One placeholder instance is shared by every empty slot. Its icon and watermark are the
        // missing-icon path, which loadSavedSetImages and setWatermarkIcon treat as no image.
        // Because it is shared, the subclass test below compares by reference, and a change made
        // to this object would show in every empty slot.
        final D2ItemCompleteDefinition emptyItem = new D2ItemCompleteDefinition(null, null, null,
                "/img/misc/missing_icon.png", null, null, null, null, -1, -1,
                -1, "nothing", -1, "", -1, -1, null, null, "", "", 0.0, 0,
                -1, -1, -1, -1, false, "", "/img/misc/missing_icon.png", false, false, false, false, false);

        // The shared store of membership type, the load state of the account list and the list
        // itself. Listeners and helpers all read the same instance.
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        // A membership type of -5 counts as not logged in. The login screen is opened and this
        // activity finishes without wiring any handler. onResume makes the same test before it
        // refreshes anything.
        if (characterInfo.getMembershipType().toString().equals("-5")){
            Intent toMainActivityIntent = new Intent(D2LoadoutCreationActivity.this, LoginActivity.class);
            startActivity(toMainActivityIntent);
            finish();
        }
        else {

            // Filling all nineteen fields first means a new set, or a saved set with no
            // transfer-only entry, never leaves a field null for the getItemId calls that follow.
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
                // noList is the default returned when the key is absent. It is compared as a
                // string and never parsed, and the code falls back to an empty list.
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
                // The loop has no break, so when two entries share the name the last one wins.
                // When nothing matches, loadoutItemsList stays empty, so isExistingSet should only
                // be sent for a name that is already stored.
                for (int i = 0; i < loadoutSaveList.size(); i++) {
                    if (loadoutSaveList.get(i).getLoadoutName().equals(mLoadoutName)) {
                        loadoutItemsList = loadoutSaveList.get(i).getLoadoutList();
                    }
                }

                // Fixed indexes that mirror the order saveLoadout adds equip items in. Reordering
                // either side would put items into the wrong slots.
                mKineticWeaponItem = loadoutItemsList.get(0);
                mEnergyWeaponItem = loadoutItemsList.get(1);
                mPowerWeaponItem = loadoutItemsList.get(2);
                mGhostItem = loadoutItemsList.get(3);
                mHelmetItem = loadoutItemsList.get(4);
                mGauntletsItem = loadoutItemsList.get(5);
                mChestItem = loadoutItemsList.get(6);
                mLegsItem = loadoutItemsList.get(7);
                mClassArmorItem = loadoutItemsList.get(8);

                // Saved items can lack a watermark URL. Filling in the missing-icon path lets
                // loadSavedSetImages, shouldUpdateIconImage and setWatermarkIcon call equals on it
                // without a null check.
                fixNullWatermarkUrl(mKineticWeaponItem);
                fixNullWatermarkUrl(mEnergyWeaponItem);
                fixNullWatermarkUrl(mPowerWeaponItem);
                fixNullWatermarkUrl(mGhostItem);
                fixNullWatermarkUrl(mHelmetItem);
                fixNullWatermarkUrl(mGauntletsItem);
                fixNullWatermarkUrl(mChestItem);
                fixNullWatermarkUrl(mLegsItem);
                fixNullWatermarkUrl(mClassArmorItem);

                // A stored list of only nine entries has no index 9. The IndexOutOfBoundsException
                // is caught and logged, and the subclass falls back to the placeholder.
                try {
                    mSubclassItem = loadoutItemsList.get(9);
                }
                catch (Exception e) {
                    mSubclassItem = emptyItem;
                    e.printStackTrace();
                    Log.d("SERKAN", "onCreate: Subclass not present");
                }

                // Runs after the fallback so the subclass URL is also non-null before
                // shouldUpdateIconImage compares it later. It changes nothing when the slot holds
                // the placeholder, whose watermark is already the missing-icon path.
                fixNullWatermarkUrl(mSubclassItem);

                // Draws each stored item. A placeholder slot keeps its plus text because its icon
                // is the missing-icon path and its name is not Classified.
                loadSavedSetImages(mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                loadSavedSetImages(mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, weaponEnergyWatermark);
                loadSavedSetImages(mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, weaponPowerWatermark);
                loadSavedSetImages(mGhostItem, weaponGhostIcon, weaponGhostPlusText, weaponGhostWatermark);

                loadSavedSetImages(mHelmetItem, armorHelmetIcon, armorHelmetPlusText, armorHelmetWatermark);
                loadSavedSetImages(mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, armorGauntletsWatermark);
                loadSavedSetImages(mChestItem, armorChestIcon, armorChestPlusText, armorChestWatermark);
                loadSavedSetImages(mLegsItem, armorLegsIcon, armorLegPlusText, armorLegsWatermark);
                loadSavedSetImages(mClassArmorItem, armorClassIcon, armorClassPlusText, armorClassWatermark);

                // Reference comparison with the shared placeholder. Only a subclass really read
                // from index 9 is drawn, and null is passed because the subclass has no watermark
                // view.
                if (mSubclassItem != emptyItem)
                    loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);

                //FINISHED LOADING IMAGES FOR EQUIP OBJECT, NOW LOOK FOR THE TRANSFER-ONLY OBJECT

                String jsonArrayStringLoadOutTransferOnly = sharedPreferences.getString("loadout_save_transfer_only_list", "noList");

                // The transfer-only list is optional. If the key is absent, or no entry carries
                // this name, the nine transfer-only slots stay as placeholders.
                if (!jsonArrayStringLoadOutTransferOnly.equals("noList")) {
                    List<D2LoadOutSaveObject> loadoutSaveListTransferOnly = gsonLoadout.fromJson(jsonArrayStringLoadOutTransferOnly, typeLoadout);

                    // Unlike the equip lookup, this loop stops at the first entry with the name.
                    for (int i = 0; i < loadoutSaveListTransferOnly.size(); i++) {
                        if (loadoutSaveListTransferOnly.get(i).getLoadoutName().equals(mLoadoutName)) {
                            List<D2ItemCompleteDefinition> loadoutItemsListTransferOnly = loadoutSaveListTransferOnly.get(i).getLoadoutList();

                            // Indexes 0 to 8 mirror the second half of saveLoadout, so each item
                            // lands in the matching transfer-only field.
                            mKineticWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(0);
                            mEnergyWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(1);
                            mPowerWeaponItemTransferOnly = loadoutItemsListTransferOnly.get(2);
                            mGhostItemTransferOnly = loadoutItemsListTransferOnly.get(3);
                            mHelmetItemTransferOnly = loadoutItemsListTransferOnly.get(4);
                            mGauntletsItemTransferOnly = loadoutItemsListTransferOnly.get(5);
                            mChestItemTransferOnly = loadoutItemsListTransferOnly.get(6);
                            mLegsItemTransferOnly = loadoutItemsListTransferOnly.get(7);
                            mClassArmorItemTransferOnly = loadoutItemsListTransferOnly.get(8);

                            // Same watermark normalisation as for the equip slots, needed by
                            // shouldUpdateIconImage when the reconciliation below compares URLs.
                            fixNullWatermarkUrl(mKineticWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mEnergyWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mPowerWeaponItemTransferOnly);
                            fixNullWatermarkUrl(mGhostItemTransferOnly);
                            fixNullWatermarkUrl(mHelmetItemTransferOnly);
                            fixNullWatermarkUrl(mGauntletsItemTransferOnly);
                            fixNullWatermarkUrl(mChestItemTransferOnly);
                            fixNullWatermarkUrl(mLegsItemTransferOnly);
                            fixNullWatermarkUrl(mClassArmorItemTransferOnly);

                            // Draws into the transfer-only views. The same loadSavedSetImages
                            // rules apply, so placeholders keep their plus text.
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

            // The reconciliation is only attached when the singleton already reports the account
            // list as loaded. When it does not, this whole block is skipped and no fetch starts
            // here.
            if (characterInfo.isLoadoutApiFinished()) {

                // Starts a fetch of all account items on a new call object. The listener is
                // registered on the same object right after, and its callback drives everything
                // below.
                DestinyApiCallObject getLoadoutAllItems = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                getLoadoutAllItems.getAllItemsForD2Loadout(accessToken, false);

                // For a saved set, each slot with an item id is replaced by its fresh copy from
                // the account list, or cleared if the id no longer exists, and the set is saved
                // when anything changed. For a new set the callback only resets the bars and
                // buttons.
                getLoadoutAllItems.setDestinyLoadoutListener(() -> {

                    if (isExistingSet) {
                        // Keyed by item id so each slot needs one lookup. If an id appears twice
                        // in the list, the later entry is kept.
                        final List<D2ItemCompleteDefinition> tmpAccountItemList = characterInfo.getD2AllAccountItemList();
                        final HashMap<String, D2ItemCompleteDefinition> tmpAccountItemHashMap = new HashMap<>();

                        for (int j = 0; j < tmpAccountItemList.size(); j++){
                            tmpAccountItemHashMap.put(tmpAccountItemList.get(j).getItemId(), tmpAccountItemList.get(j));
                        }

                        // isMissingItem notes that at least one slot was cleared.
                        // numberOfUpdatedItems counts slots whose icon or watermark URL changed.
                        // For example, two slots with new icons and none missing give 2, which
                        // triggers a silent save.
                        boolean isMissingItem = false;
                        int numberOfUpdatedItems = 0;

                        // The old URLs are read before the field is replaced, so
                        // shouldUpdateIconImage compares the stored copy against the fresh one.
                        if (mKineticWeaponItem.getItemId() != null) {
                            String oldIconUrl = mKineticWeaponItem.getIconUrl();
                            String oldWatermarkUrl = mKineticWeaponItem.getWatermarkUrl();
                            // The id is no longer on the account. The slot becomes the
                            // placeholder, and its icon and watermark give way to the plus text.
                            if (tmpAccountItemHashMap.get(mKineticWeaponItem.getItemId()) == null) {
                                mKineticWeaponItem = emptyItem;
                                weaponKineticIcon.setVisibility(View.INVISIBLE);
                                weaponKineticWatermark.setVisibility(View.INVISIBLE);
                                weaponKineticPlusText.setVisibility(View.VISIBLE);
                                isMissingItem = true;
                            }
                            else {
                                // The fresh copy replaces the stored one. Its views are redrawn
                                // only when a URL differs, and that case adds 1 to the count.
                                mKineticWeaponItem = tmpAccountItemHashMap.get(mKineticWeaponItem.getItemId());
                                numberOfUpdatedItems += shouldUpdateIconImage(oldIconUrl, oldWatermarkUrl, mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                            }
                        }

                        // Transfer-only kinetic slot. The same test is written with the branches
                        // in the other order, and it uses the transfer-only views.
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

                        // Energy equip slot. Like every slot after it, this one follows the
                        // kinetic pattern with its own field and views.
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

                        // Transfer-only energy. A missing item here also sets isMissingItem, so
                        // transfer-only losses trigger the auto-save as well.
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

                        // Power weapon equip slot. A fresh copy can change the icon, which is
                        // counted and redrawn by shouldUpdateIconImage.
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

                        // Transfer-only power weapon. It is refreshed or cleared against the same
                        // id map as the equip slots.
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

                        // Ghost equip slot. A ghost takes part in no exotic check, so refreshing
                        // it never changes the warning flags.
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

                        // Transfer-only ghost. It is redrawn through its transfer watermark and
                        // plus-text views.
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

                        // Helmet equip slot. The fresh copy can differ in tier name, but the
                        // exotic checks are not rerun here.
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

                        // Transfer-only helmet, reconciled exactly like the equip helmet but with
                        // the transfer views.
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

                        // Gauntlets equip slot. A cleared slot shows its plus text again so the
                        // user can pick a replacement.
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

                        // Transfer-only gauntlets, counted in numberOfUpdatedItems when their icon
                        // or watermark URL changed.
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

                        // Chest equip slot, matched by item id against the freshly loaded account
                        // list.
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

                        // Transfer-only chest piece. It takes the same missing or refreshed
                        // branches as the others.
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

                        // Leg armor equip slot. Note that the leg plus-text view is named
                        // armorLegPlusText, without the s.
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

                        // Transfer-only leg armor, using armorLegPlusTextTransferOnly as its empty
                        // marker.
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

                        // Class armor equip slot. Class armor is outside exoticArmorCheck, so only
                        // its look and data are refreshed.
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

                        // Transfer-only class armor, the last transfer-only slot in saved order.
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

                        // The subclass has no watermark view. null is passed to
                        // shouldUpdateIconImage, and a missing subclass only swaps its icon for
                        // the plus text.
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

                        // A missing item shows a toast and auto-saves, so the cleared slots
                        // persist. Otherwise the set is saved only when at least one icon changed,
                        // and an unchanged set writes nothing. saveLoadout still refuses while a
                        // double-exotic flag is set.
                        if (isMissingItem){
                            Toast.makeText(D2LoadoutCreationActivity.this,"Item(s) not found. Please replace the empty slot(s).",Toast.LENGTH_SHORT).show();
                            saveLoadout(mCharacterId, true);
                        }
                        else{
                            if (numberOfUpdatedItems > 0)
                                saveLoadout(mCharacterId, true);
                        }
                        // Loading is over on this path, so all three bars are hidden and the
                        // button texts turn white again.
                        progressBarImport.setVisibility(View.GONE);
                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarEquip.setVisibility(View.GONE);
                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarRefresh.setVisibility(View.GONE);
                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    else {
                        // A new set has nothing stored to reconcile, so only the loading
                        // indicators are cleared.
                        progressBarImport.setVisibility(View.GONE);
                        buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarEquip.setVisibility(View.GONE);
                        buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                        progressBarRefresh.setVisibility(View.GONE);
                        buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    // Lets an open selection dialog react to the refreshed account list.
                    if (mItemSelectionFragment != null)
                        mItemSelectionFragment.showSetSelectionSignal();
                });
            }

            // Each slot click opens a fresh selection dialog. It passes a category string, the
            // character index and the character id, and keeps the dialog in mItemSelectionFragment
            // for later refresh signals.
            weaponKineticLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentLoadoutItemSelection dialogFragment = new D2FragmentLoadoutItemSelection();
                    mItemSelectionFragment = dialogFragment;
                    Bundle arguments = new Bundle();
                    // Category strings match the bucket names used by the switches in
                    // checkIfTransferAndEquipSame and showItemStatsAndPerks, such as "Kinetic
                    // Weapons".
                    arguments.putString("loadout_selected_item_category", "Kinetic Weapons");
                    arguments.putInt("loadout_character_index", characterIndex);
                    arguments.putString("character_id", mCharacterId);
                    dialogFragment.setArguments(arguments);

                    // The listener is attached after show. The callback runs only when the user
                    // later picks an item in the dialog.
                    dialogFragment.show(fm, "loadout_selection");

                    dialogFragment.setLoadoutItemSelectedListener(new D2FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String loadoutItemCategory, D2ItemCompleteDefinition selectedItemDefinition) {
                            isAskingForSave = true;
                            mKineticWeaponItem = selectedItemDefinition;
                            // Icon URLs are site-relative paths, so the bungie.net host is put in
                            // front. Unlike loadSavedSetImages, this call sets no placeholder or
                            // error drawable.
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponKineticIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponKineticWatermark);
                            weaponKineticIcon.setVisibility(View.VISIBLE);
                            weaponKineticPlusText.setVisibility(View.GONE);

                            // Runs after the field is set so the check sees the new weapon. The
                            // flag it sets blocks Save and Equip until only one weapon is exotic.
                            exoticWeaponCheck();

                            // false means a matching id clears the transfer-only kinetic field and
                            // shows its plus text, while this new equip pick stays.
                            checkIfTransferAndEquipSame(mKineticWeaponItem, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, emptyItem, false, false, weaponKineticWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only kinetic picker. It offers the same category as the equip slot, but the
            // result goes to the transfer-only field.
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
                            // Stored as transfer-only. No exotic check runs because
                            // exoticWeaponCheck reads only the equip weapons.
                            mKineticWeaponItemTransferOnly = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponKineticIconTransferOnly);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponKineticWatermarkTransferOnly);
                            weaponKineticIconTransferOnly.setVisibility(View.VISIBLE);
                            weaponKineticPlusTextTransferOnly.setVisibility(View.GONE);

                            // true makes a matching id clear the equip kinetic slot instead.
                            // Whichever side was picked last keeps the item.
                            checkIfTransferAndEquipSame(mKineticWeaponItemTransferOnly, mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, emptyItem, true, false, weaponKineticWatermark);

                        }
                    });
                }
            });

            // Returning true consumes the long press, so the click handler does not open the
            // picker as well.
            weaponKineticLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads the field when pressed, so it always describes the current item. An
                    // empty slot does nothing because showItemStatsAndPerks needs a non-null item
                    // id.
                    showItemStatsAndPerks(mKineticWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            weaponKineticLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same detail view for the transfer-only kinetic item.
                    showItemStatsAndPerks(mKineticWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Energy equip picker, built the same way with the "Energy Weapons" category.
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
                            // The new energy weapon takes part in exoticWeaponCheck together with
                            // the kinetic and power fields.
                            mEnergyWeaponItem = selectedItemDefinition;
                            Picasso.with(D2LoadoutCreationActivity.this).load("https://www.bungie.net" + selectedItemDefinition.getIconUrl()).into(weaponEnergyIcon);
                            setWatermarkIcon(selectedItemDefinition.getWatermarkUrl(), weaponEnergyWatermark);
                            weaponEnergyIcon.setVisibility(View.VISIBLE);
                            weaponEnergyPlusText.setVisibility(View.GONE);

                            exoticWeaponCheck();

                            // Clears the transfer-only energy slot if it holds this exact item.
                            checkIfTransferAndEquipSame(mEnergyWeaponItem, mEnergyWeaponItemTransferOnly, weaponEnergyIconTransferOnly, weaponEnergyPlusTextTransferOnly, emptyItem, false, false, weaponEnergyWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only energy picker.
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

                            // Clears the equip energy slot if it already holds this item. That
                            // clearing reruns exoticWeaponCheck inside
                            // checkIfTransferAndEquipSame.
                            checkIfTransferAndEquipSame(mEnergyWeaponItemTransferOnly, mEnergyWeaponItem, weaponEnergyIcon, weaponEnergyPlusText, emptyItem, true, false, weaponEnergyWatermark);

                        }
                    });
                }
            });

            // Long press shows energy weapon details, subject to the weapon-details preference.
            weaponEnergyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mEnergyWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only energy slot.
            weaponEnergyLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mEnergyWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Power weapon picker for the equip row.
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

                            // A power exotic counts against an exotic kinetic or energy weapon in
                            // exoticWeaponCheck.
                            exoticWeaponCheck();

                            // Clears the transfer-only power slot on a duplicate pick.
                            checkIfTransferAndEquipSame(mPowerWeaponItem, mPowerWeaponItemTransferOnly, weaponPowerIconTransferOnly, weaponPowerPlusTextTransferOnly, emptyItem, false, false, weaponPowerWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only power picker.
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

                            // Clears the equip power slot on a duplicate pick.
                            checkIfTransferAndEquipSame(mPowerWeaponItemTransferOnly, mPowerWeaponItem, weaponPowerIcon, weaponPowerPlusText, emptyItem, true, false, weaponPowerWatermark);

                        }
                    });
                }
            });

            // Long press on the power equip slot.
            weaponPowerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mPowerWeaponItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only power slot.
            weaponPowerLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mPowerWeaponItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Ghost picker. Unlike the weapons, no exotic check follows a ghost pick.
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

                            // Ghost duplicates are still prevented between the equip and
                            // transfer-only rows.
                            checkIfTransferAndEquipSame(mGhostItem, mGhostItemTransferOnly, weaponGhostIconTransferOnly, weaponGhostPlusTextTransferOnly, emptyItem, false, false, weaponGhostWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only ghost picker.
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

                            // Clears the equip ghost if it is the same item. The ghost case in the
                            // switch reruns no check.
                            checkIfTransferAndEquipSame(mGhostItemTransferOnly, mGhostItem, weaponGhostIcon, weaponGhostPlusText, emptyItem, true, false, weaponGhostWatermark);

                        }
                    });
                }
            });

            // Long press on the ghost. showItemStatsAndPerks applies the weapon-details preference
            // to ghosts too.
            weaponGhostLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGhostItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only ghost.
            weaponGhostLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGhostItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Helmet picker. Armor picks run exoticArmorCheck instead of the weapon check.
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

                            // Rechecks helmet, gauntlets, chest and legs for a second exotic.
                            exoticArmorCheck();

                            // Clears the transfer-only helmet on a duplicate pick.
                            checkIfTransferAndEquipSame(mHelmetItem, mHelmetItemTransferOnly, armorHelmetIconTransferOnly, armorHelmetPlusTextTransferOnly, emptyItem, false, false, armorHelmetWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only helmet picker.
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

                            // Reads only the equip armor fields. It runs before the conflict
                            // check, which reruns it after clearing the equip helmet.
                            exoticArmorCheck();

                            // Clears the equip helmet when it is the same item.
                            checkIfTransferAndEquipSame(mHelmetItemTransferOnly, mHelmetItem, armorHelmetIcon, armorHelmetPlusText, emptyItem, true, false, armorHelmetWatermark);

                        }
                    });
                }
            });

            // Long press on the helmet. The armor-details preference applies.
            armorHelmetLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mHelmetItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only helmet.
            armorHelmetLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mHelmetItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Gauntlets picker.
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

                            // Gauntlets count toward the one-exotic-armor rule.
                            exoticArmorCheck();

                            // Clears the transfer-only gauntlets on a duplicate pick.
                            checkIfTransferAndEquipSame(mGauntletsItem, mGauntletsItemTransferOnly, armorGauntletsIconTransferOnly, armorGauntletsPlusTextTransferOnly, emptyItem, false, false, armorGauntletsWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only gauntlets picker.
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

                            // Clears the equip gauntlets on a duplicate pick.
                            checkIfTransferAndEquipSame(mGauntletsItemTransferOnly, mGauntletsItem, armorGauntletsIcon, armorGauntletsPlusText, emptyItem, true, false, armorGauntletsWatermark);

                        }
                    });
                }
            });

            // Long press on the gauntlets.
            armorGauntletsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGauntletsItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only gauntlets.
            armorGauntletsLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mGauntletsItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Chest armor picker, using the "Chest Armor" category.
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

                            // The chest piece takes part in exoticArmorCheck.
                            exoticArmorCheck();

                            // Clears the transfer-only chest on a duplicate pick.
                            checkIfTransferAndEquipSame(mChestItem, mChestItemTransferOnly, armorChestIconTransferOnly, armorChestPlusTextTransferOnly, emptyItem, false, false, armorChestWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only chest picker.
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

                            // Clears the equip chest on a duplicate pick.
                            checkIfTransferAndEquipSame(mChestItemTransferOnly, mChestItem, armorChestIcon, armorChestPlusText, emptyItem, true, false, armorChestWatermark);

                        }
                    });
                }
            });

            // Long press on the chest slot.
            armorChestLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mChestItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only chest slot.
            armorChestLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mChestItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Leg armor picker, using the "Leg Armor" category.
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

                            // Leg armor takes part in exoticArmorCheck.
                            exoticArmorCheck();

                            // Clears the transfer-only legs on a duplicate pick.
                            checkIfTransferAndEquipSame(mLegsItem, mLegsItemTransferOnly, armorLegsIconTransferOnly, armorLegPlusTextTransferOnly, emptyItem, false, false, armorLegsWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only leg armor picker.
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

                            // Clears the equip legs on a duplicate pick.
                            checkIfTransferAndEquipSame(mLegsItemTransferOnly, mLegsItem, armorLegsIcon, armorLegPlusText, emptyItem, true, false, armorLegsWatermark);

                        }
                    });
                }
            });

            // Long press on the legs slot.
            armorLegsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mLegsItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only legs slot.
            armorLegsLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mLegsItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Class armor picker. Class armor is not part of exoticArmorCheck, so no check follows
            // the pick.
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

                            // Duplicate prevention still applies to class armor.
                            checkIfTransferAndEquipSame(mClassArmorItem, mClassArmorItemTransferOnly, armorClassIconTransferOnly, armorClassPlusTextTransferOnly, emptyItem, false, false, armorClassWatermarkTransferOnly);

                        }
                    });
                }
            });

            // Transfer-only class armor picker.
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

                            // Clears the equip class armor on a duplicate pick.
                            checkIfTransferAndEquipSame(mClassArmorItemTransferOnly, mClassArmorItem, armorClassIcon, armorClassPlusText, emptyItem, true, false, armorClassWatermark);

                        }
                    });
                }
            });

            // Long press on the class armor slot.
            armorClassLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mClassArmorItem, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Long press on the transfer-only class armor slot.
            armorClassLayoutTransfer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemStatsAndPerks(mClassArmorItemTransferOnly, sharedPreferences, characterInfo);
                    return true;
                }
            });

            // Subclass picker. There is no transfer-only subclass, so no conflict check runs, and
            // no watermark is drawn because the subclass has no watermark view.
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

            // Opens the rename dialog. Stored entries are renamed only if the set was saved
            // before.
            buttonRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameLoadout();
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A manual save, so the success toast shows. It still fails with a toast while
                    // a double-exotic flag is set.
                    saveLoadout(mCharacterId, false);
                }
            });

            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing counts as an unsaved change. Nothing is written until Save or the
                    // exit prompt.
                    isAskingForSave = true;

                    // Every field points back to the shared placeholder, which the equip and save
                    // paths treat as empty.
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

                    // Every icon and watermark is hidden with INVISIBLE, keeping the layout's
                    // space, and every plus text is shown again.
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

                    // Reset here directly, so a just-cleared double exotic no longer blocks Save
                    // or Equip.
                    isDoubleExoticArmor = false;
                    isDoubleExoticWeapon = false;

                    // The warning layouts are looked up here because onCreate did not keep them in
                    // locals.
                    LinearLayout warningWeaponsLayout = findViewById(R.id.loadout_warning_exotic_weapons_layout);
                    LinearLayout warningArmorLayout = findViewById(R.id.loadout_warning_exotic_armor_layout);

                    warningWeaponsLayout.setVisibility(View.GONE);
                    warningArmorLayout.setVisibility(View.GONE);
                }
            });

            buttonImport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Import does nothing until the account list is loaded.
                    if (characterInfo.isLoadoutApiFinished()) {
                        isAskingForSave = true;

                        // Builds a map from bucket name to item for the items that import may copy
                        // into the slots.
                        List<D2ItemCompleteDefinition> tmpAccountItemList = characterInfo.getD2AllAccountItemList();
                        HashMap<String, D2ItemCompleteDefinition> tmpEquippedHashMap = new HashMap<>();

                        for (int j = 0; j < tmpAccountItemList.size(); j++) {
                            // Other buckets take items with transfer status 1, and the subclass
                            // bucket takes status 3, in both cases only items whose character id
                            // is mCharacterId. Keyed by bucket name, so a later match in the same
                            // bucket replaces an earlier one.
                            if (!tmpAccountItemList.get(j).getBucketName().equals("Subclass")) {
                                if (tmpAccountItemList.get(j).getTransferStatus() == 1 && tmpAccountItemList.get(j).getCharacterId().equals(mCharacterId))
                                    tmpEquippedHashMap.put(tmpAccountItemList.get(j).getBucketName(), tmpAccountItemList.get(j));
                            }
                            else if (tmpAccountItemList.get(j).getTransferStatus() == 3 && tmpAccountItemList.get(j).getCharacterId().equals(mCharacterId))
                                    tmpEquippedHashMap.put(tmpAccountItemList.get(j).getBucketName(), tmpAccountItemList.get(j));
                        }

                        // Empty slot: take the character's item for the bucket if there is one and
                        // draw it. The conflict check gets isFromImport true, so a conflict raises
                        // a flag instead of a toast.
                        if (mKineticWeaponItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Kinetic Weapons") != null) {
                                mKineticWeaponItem = tmpEquippedHashMap.get("Kinetic Weapons");
                                loadSavedSetImages(mKineticWeaponItem, weaponKineticIcon, weaponKineticPlusText, weaponKineticWatermark);
                                // Clears the transfer-only kinetic copy if it holds the imported
                                // item.
                                checkIfTransferAndEquipSame(mKineticWeaponItem, mKineticWeaponItemTransferOnly, weaponKineticIconTransferOnly, weaponKineticPlusTextTransferOnly, emptyItem, false, true, weaponKineticWatermarkTransferOnly);

                            }
                            else
                                mKineticWeaponItem = emptyItem;
                        }
                        else {
                            // Filled slot: refresh and redraw it only when it is the very item the
                            // map holds. A different selected item stays. If the bucket has no
                            // entry at all, the field goes back to the placeholder.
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

                        // Energy slot, using the same empty-or-filled rules under the "Energy
                        // Weapons" bucket.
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
                            // Keeps a different energy pick and refreshes only the identical item.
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

                        // Power slot under the "Power Weapons" bucket.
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
                            // Refreshes only when the ids match.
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

                        // Ghost slot under the "Ghost" bucket.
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
                            // Refreshes only when the ids match.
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

                        // Helmet slot under the "Helmet" bucket.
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
                            // Refreshes only when the ids match.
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

                        // Gauntlets slot.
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
                            // Refreshes only when the ids match.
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

                        // Chest slot under the "Chest Armor" bucket.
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
                            // Refreshes only when the ids match.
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

                        // Leg slot under the "Leg Armor" bucket.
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
                            // Refreshes only when the ids match.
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

                        // Class armor slot.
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
                            // Refreshes only when the ids match.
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

                        // Subclass from the status-3 entry. It has no transfer-only counterpart,
                        // so no conflict check runs, and null is passed for the watermark.
                        if (mSubclassItem.getItemId() == null) {
                            if (tmpEquippedHashMap.get("Subclass") != null) {
                                mSubclassItem = tmpEquippedHashMap.get("Subclass");
                                loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);
                            }
                            else
                                mSubclassItem = emptyItem;
                        }
                        else {
                            // Refreshes the subclass only when it is the same item.
                            if (tmpEquippedHashMap.get("Subclass") != null) {
                                if (mSubclassItem.getItemId().equals(tmpEquippedHashMap.get("Subclass").getItemId())) {
                                    mSubclassItem = tmpEquippedHashMap.get("Subclass");
                                    loadSavedSetImages(mSubclassItem, subclassIcon, subclassPlusText, null);
                                }
                            }
                            else
                                mSubclassItem = emptyItem;
                        }

                        // One toast covers every conflict found during this import, and the flag
                        // is cleared for the next one.
                        if (isImportingAlreadySelected) {
                            isImportingAlreadySelected = false;
                            Toast.makeText(D2LoadoutCreationActivity.this, "An item can only be under 'Equip' or 'Transfer Only'; not both.", Toast.LENGTH_LONG).show();
                        }
                    }

                    // These run even when the account list is not ready. In that case they only
                    // re-evaluate the fields as they are.
                    exoticArmorCheck();
                    exoticWeaponCheck();
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks for confirmation first, and Cancel simply closes the dialog.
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
                                    // Removes the entry named mLoadoutName from both stored lists,
                                    // committing after each removal. It then sends RESULT_OK back
                                    // and closes this screen.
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
                                    // Each removal is serialized and committed straight away,
                                    // before the loop goes on.
                                    for (int x = 0; x < loadoutSaveList.size(); x++) {
                                        if (loadoutSaveList.get(x).getLoadoutName().equals(mLoadoutName)){
                                            loadoutSaveList.remove(x);

                                            String jsonArrayStringRemoved = gson.toJson(loadoutSaveList, type);

                                            editor.putString("loadout_save_list", jsonArrayStringRemoved);
                                            editor.commit();
                                        }
                                    }

                                    // The transfer-only list may not exist. In that case there is
                                    // nothing to remove from it.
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

                                    // An empty Intent that carries only the result code.
                                    Intent incomingIntent = new Intent();
                                    setResult(Activity.RESULT_OK, incomingIntent);
                                    finish();
                                }
                            });
                    final AlertDialog dialogNotification = logoutBuilder.create();
                    // getButton returns the dialog buttons only once the dialog has been shown, so
                    // they are recolored in onShow.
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
                    // Equip does nothing until the account list is loaded.
                    if (characterInfo.isLoadoutApiFinished()) {
                        // All ten equip slots are empty. With no transfer-only item either, a
                        // toast asks for a selection. Otherwise only the transfer-only items are
                        // moved.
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
                            // Each double-exotic combination has its own message. The equip flow
                            // goes on only when both flags are false.
                            if (isDoubleExoticWeapon && !isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic weapon before equipping.",Toast.LENGTH_SHORT).show();
                            else if (!isDoubleExoticWeapon && isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic armor before equipping.",Toast.LENGTH_SHORT).show();
                            else if (isDoubleExoticWeapon && isDoubleExoticArmor)
                                Toast.makeText(D2LoadoutCreationActivity.this,"Please select only one exotic armor & weapon before equipping.",Toast.LENGTH_SHORT).show();
                            else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Updating item information...", Toast.LENGTH_SHORT).show();

                                // Read again here, so a token renewed since onCreate is used.
                                final String accessToken = sharedPreferences.getString("access_token", "");

                                DestinyApiCallObject destinyApiCallInventory = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                // Fetches the account again so each item's current owner is known
                                // before the code decides what to transfer.
                                destinyApiCallInventory.getAllItemsForD2Loadout(accessToken, true);

                                progressBarImport.setVisibility(View.VISIBLE);
                                buttonImport.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                                progressBarEquip.setVisibility(View.VISIBLE);
                                buttonEquip.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                                progressBarRefresh.setVisibility(View.VISIBLE);
                                buttonRefresh.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

                                // Only the listener registration is inside this try. Errors thrown
                                // later inside the callback are not caught here.
                                try {
                                    destinyApiCallInventory.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                        @Override
                                        public void onObjectReady() {
                                            // Map from item id to fresh item. The unnumbered
                                            // checks that follow swap each filled equip slot for
                                            // its fresh copy, or keep the stored copy when the id
                                            // is absent.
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

                                            // Ids of every filled equip slot in slot order, passed
                                            // to the equip or transfer call.
                                            JSONArray itemIdJsonArray = new JSONArray();

                                            // Equip items not yet on mCharacterId: a null
                                            // character id, which the comments call the vault, or
                                            // another character's id. For example, a kinetic
                                            // already here, an energy weapon with a null id and a
                                            // helmet on another character give three ids and two
                                            // items to move.
                                            List<D2ItemCompleteDefinition> itemObjectsEquipList = new ArrayList<>();

                                            // The null field test guards the getItemId call, and
                                            // an empty slot adds nothing.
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

                                            // Checks whether any transfer-only slot is filled,
                                            // which decides whether transfer-only moves must
                                            // happen before equipping.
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

                                                    // Everything is already on the character, so
                                                    // equipping by id is enough.
                                                    DestinyApiCallObject destinyApiCallEquip = new DestinyApiCallObject(D2LoadoutCreationActivity.this);

                                                    // JSONException from building the request is only
                                                    // printed. The bars are reset either way.
                                                    try {
                                                        destinyApiCallEquip.equipMultipleD2Items(itemIdJsonArray, mCharacterId);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The bars are hidden right after the request is
                                                    // issued, without waiting for an equip response.
                                                    progressBarImport.setVisibility(View.GONE);
                                                    buttonImport.setTextColor(getResources().getColor(R.color.colorWhite));
                                                    progressBarEquip.setVisibility(View.GONE);
                                                    buttonEquip.setTextColor(getResources().getColor(R.color.colorWhite));
                                                    progressBarRefresh.setVisibility(View.GONE);
                                                    buttonRefresh.setTextColor(getResources().getColor(R.color.colorWhite));
                                                }
                                                else {
                                                    // Some equip items sit elsewhere.
                                                    // transferMissingD2ItemsForSet gets both the items
                                                    // to move and the full id array.
                                                    Toast.makeText(D2LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();


                                                    DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                                    destinyApiCallTransfer.transferMissingD2ItemsForSet(itemObjectsEquipList, mCharacterId, true, 0, itemIdJsonArray);

                                                    // The response listener only resets the bars and
                                                    // button colors.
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
                                                // Refreshes the transfer-only fields from the same
                                                // map and returns those not yet on mCharacterId.
                                                List<D2ItemCompleteDefinition> finalList = populateTransferredOnlyList(dummyAccountItemHashMap);

                                                // Every transfer-only item is already on the
                                                // character, so this is the same as having none.
                                                if (finalList.size() == 0) { //NO "TRANSFER ONLY" ITEMS WERE FOUND.

                                                    // Same direct equip as the branch above.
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
                                                        // Same transfer-then-equip call as the branch above.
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

                                                    // Transfer-only items are moved first. The equip
                                                    // step runs only in their completion callback.
                                                    Toast.makeText(D2LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();

                                                    DestinyApiCallObject destinyApiCallTransfer = new DestinyApiCallObject(D2LoadoutCreationActivity.this);
                                                    destinyApiCallTransfer.transferLoadoutTransferOnlyItems(finalList, mCharacterId, true, 0);

                                                    destinyApiCallTransfer.setDestinyLoadoutTransferOnlyListener(new DestinyApiCallObject.DestinyLoadoutTransferOnlyListener() {
                                                        @Override
                                                        public void onLoadoutTransferOnlyCompleted() {
                                                            // itemObjectsEquipList was built before the
                                                            // transfer-only moves and is not recomputed here.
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
                                                                // A new local call object that shadows the outer
                                                                // variable of the same name.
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
                                            // Runs right after the work above has been started,
                                            // not when it completes.
                                            if (mItemSelectionFragment != null)
                                                mItemSelectionFragment.showSetSelectionSignal();
                                        }
                                    });

                                } catch (Exception e) {
                                    // Only an exception thrown while registering the listener
                                    // reaches this point.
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
                    // Refresh is ignored until the account list is loaded.
                    if (characterInfo.isLoadoutApiFinished()) {
                        refreshAllAccItemsList();
                    }
                }
            });
        }
    }

    /**
     * Returns 1 after redrawing through loadSavedSetImages when either URL changed, otherwise 0,
     * so callers can add up changed slots. Both old URLs must be non-null. Example: the same icon
     * with a new watermark path gives 1.
     */
    public int shouldUpdateIconImage(String iconUrl,
                                     String watermarkUrl,
                                     D2ItemCompleteDefinition item,
                                     ImageView itemIcon,
                                     TextView itemName,
                                     ImageView itemWatermark) {
        // Compares the saved URLs with the fresh item's. Unchanged pairs skip the image reload.
        if ((!iconUrl.equals(item.getIconUrl())) || (!watermarkUrl.equals(item.getWatermarkUrl()))) {
            loadSavedSetImages(item, itemIcon, itemName, itemWatermark);
            return 1;
        }
        return 0;
    }

    /**
     * Draws an item into its slot views. A null item, or an item whose icon is the missing-icon
     * path and whose name is not Classified, leaves the icon and plus text as they were.
     */
    public void loadSavedSetImages(D2ItemCompleteDefinition item,
                                   ImageView itemIcon,
                                   TextView itemName,
                                   ImageView itemWatermark) {
        if (item != null) {
            // A real icon path is loaded with a transparent placeholder while it loads and the
            // missing-icon drawable if it fails, and the plus text is removed with GONE.
            if (!item.getIconUrl().equals("/img/misc/missing_icon.png")) {
                Picasso.with(this).load("https://www.bungie.net" + item.getIconUrl())
                        .placeholder(R.drawable.transparent_5x5)
                        .error(R.drawable.missing_icon)
                        .into(itemIcon);
                itemIcon.setVisibility(View.VISIBLE);
                itemName.setVisibility(View.GONE);
            } else {
                // A Classified item is drawn even though its icon is the missing-icon path. A null
                // name is treated as empty so equals is not called on null.
                String tempName = (item.getItemName() != null) ? item.getItemName() : "";
                if (tempName.equals("Classified")) {
                    Picasso.with(this).load("https://www.bungie.net" + item.getIconUrl()).into(itemIcon);
                    itemIcon.setVisibility(View.VISIBLE);
                    itemName.setVisibility(View.GONE);
                }
            }

            // A null watermark view, as passed for the subclass, skips the watermark. Otherwise
            // the URL must be non-null, and the missing-icon path hides the view.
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
        // The opening toast is also skipped when this call leads into an equip.
        if (!equippingAfterTransfer) {
            String message = "Updating item information...";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        String token = sharedPreferences.getString("access_token", "");
        final DestinyApiCallObject apiCall = new DestinyApiCallObject(this);
        // Fetches the account again so owners are current before the transfer list is built.
        apiCall.getAllItemsForD2Loadout(token, true);
        importButton.setVisibility(View.VISIBLE);
        importButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        saveButton.setVisibility(View.VISIBLE);
        saveButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        equipButton.setVisibility(View.VISIBLE);
        equipButtonText.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        try {
            // The anonymous completion listener reads this final copy of the parameter.
            final boolean willEquipAnything = equippingAfterTransfer;
            apiCall.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                @Override
                public void onObjectReady() {
                    // Map from item id to fresh item, the same shape the equip flow builds.
                    List<D2ItemCompleteDefinition> temp = c.getD2AllAccountItemList();
                    final List<D2ItemCompleteDefinition> completeItemList = temp;
                    HashMap<String, D2ItemCompleteDefinition> accountItemMap = new HashMap<>();
                    for (int i = 0; i < completeItemList.size(); i++) {
                        D2ItemCompleteDefinition tempItem = completeItemList.get(i);
                        accountItemMap.put(tempItem.getItemId(), tempItem);
                    }
                    // Also refreshes the nine transfer-only fields as a side effect.
                    final List<D2ItemCompleteDefinition> list = populateTransferredOnlyList(accountItemMap);
                    // Nothing to move. The reset always happens here, whatever
                    // equippingAfterTransfer is.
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
                        // Hands the off-character items and the destination to the transfer call.
                        // The completion listener is registered on the same object right after.
                        d.transferLoadoutTransferOnlyItems(list,
                                mCharacterId,
                                true,
                                0);
                        d.setDestinyLoadoutTransferOnlyListener(new DestinyApiCallObject.DestinyLoadoutTransferOnlyListener() {
                            @Override
                            public void onLoadoutTransferOnlyCompleted() {
                                // When an equip follows, the bars stay up and the completion toast
                                // is left out, as the Javadoc states.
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
                    // Runs as soon as the transfer has been started or skipped, before any
                    // completion callback.
                    if (mItemSelectionFragment != null) {
                        mItemSelectionFragment.showSetSelectionSignal();
                    }
                }
            });
        } catch (Exception e) {
            // Only registration failures land here, and they show a toast.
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
        // Collected in slot order, kinetic first and class armor last.
        List<D2ItemCompleteDefinition> list = new ArrayList<>();

        // First pass: swap in the fresh copy of each filled transfer-only slot. An id absent from
        // the map keeps the stored copy, which is then judged by its stored character id.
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

        // Second pass: keep items whose character id is null or differs from mCharacterId.
        // Example: a kinetic with a null id and a helmet already on this character give a list
        // holding only the kinetic.
        if (mKineticWeaponItemTransferOnly != null && mKineticWeaponItemTransferOnly.getItemId() != null &&
                 (mKineticWeaponItemTransferOnly.getCharacterId() == null || !(mKineticWeaponItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mKineticWeaponItemTransferOnly);
        }

        // Energy follows the same ownership test.
        if (mEnergyWeaponItemTransferOnly != null && mEnergyWeaponItemTransferOnly.getItemId() != null &&
                (mEnergyWeaponItemTransferOnly.getCharacterId() == null || !(mEnergyWeaponItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mEnergyWeaponItemTransferOnly);
        }

        // Power weapon, same test.
        if (mPowerWeaponItemTransferOnly != null && mPowerWeaponItemTransferOnly.getItemId() != null &&
                (mPowerWeaponItemTransferOnly.getCharacterId() == null || !(mPowerWeaponItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mPowerWeaponItemTransferOnly);
        }

        // Ghost, same test.
        if (mGhostItemTransferOnly != null && mGhostItemTransferOnly.getItemId() != null &&
                (mGhostItemTransferOnly.getCharacterId() == null || !(mGhostItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mGhostItemTransferOnly);
        }

        // Helmet, same test.
        if (mHelmetItemTransferOnly != null && mHelmetItemTransferOnly.getItemId() != null &&
                (mHelmetItemTransferOnly.getCharacterId() == null || !(mHelmetItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mHelmetItemTransferOnly);
        }

        // Gauntlets, same test.
        if (mGauntletsItemTransferOnly != null && mGauntletsItemTransferOnly.getItemId() != null &&
                (mGauntletsItemTransferOnly.getCharacterId() == null || !(mGauntletsItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mGauntletsItemTransferOnly);
        }

        // Chest, same test.
        if (mChestItemTransferOnly != null && mChestItemTransferOnly.getItemId() != null &&
                (mChestItemTransferOnly.getCharacterId() == null || !(mChestItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mChestItemTransferOnly);
        }

        // Legs, same test.
        if (mLegsItemTransferOnly != null && mLegsItemTransferOnly.getItemId() != null &&
                (mLegsItemTransferOnly.getCharacterId() == null || !(mLegsItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mLegsItemTransferOnly);
        }

        // Class armor, same test.
        if (mClassArmorItemTransferOnly != null && mClassArmorItemTransferOnly.getItemId() != null &&
                (mClassArmorItemTransferOnly.getCharacterId() == null || !(mClassArmorItemTransferOnly.getCharacterId().equals(mCharacterId)))) {
            list.add(mClassArmorItemTransferOnly);
        }

        // Empty when every filled slot is already on the character, which callers treat as nothing
        // to transfer.
        return list;
    }

    /**
     * Shows a name-entry dialog. On OK it validates the name, checks it for duplicates, and
     * renames the stored entries in both lists when the loadout was saved before, then updates the
     * field and the title.
     */
    public void renameLoadout(){
        // Inflated with a null root because AlertDialog.Builder.setView attaches the view itself.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_name_entry_layout, null);

        // The prefs and editor are read and written from the OK callback.
        SharedPreferences userPrefs = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the custom dialog view
        builder.setView(dialogView);

        // The entry field comes from the inflated dialog view, not the activity layout, and gets
        // focus before the dialog shows.
        final EditText loadout_name_entry = (EditText) dialogView.findViewById(R.id.loadout_name_entry);
        loadout_name_entry.requestFocus();

        builder.setMessage("Please enter a name for the set")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The raw entry. Only the empty check trims it, so length and equality
                        // checks below see any spaces as they were typed.
                        String loadoutNameEntry = loadout_name_entry.getText().toString();

                        // A blank or whitespace-only name is rejected and nothing is changed.
                        if (loadoutNameEntry.trim().isEmpty()) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Loadout Name cannot be empty!", Toast.LENGTH_SHORT).show();
                        }else if (loadoutNameEntry.length() > 18) { //Long names are cut and marked with ".."
                            // Names over 18 characters keep their first 19 characters plus "..".
                            // For example, a 25-character entry is stored as 21 characters.
                            // Duplicate checks and the stored name both use this cut form.
                            String loadoutNameEntryEntryEdited = loadoutNameEntry.substring(0,19) + "..";

                            // Is the new name already used by another saved loadout?
                            boolean foundDuplicateName = false;

                            // Is the current loadout already saved under its old name?
                            boolean foundCurrentLoadoutName = false;
                            // Scans the equip list once for the new name, which counts as a
                            // duplicate, and for the current name, which marks the set as already
                            // saved.
                            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");
                            Gson myListGson = new Gson();
                            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();
                            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();
                            if (!myLoadoutsJson.equals("noList")) {
                                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                foundDuplicateName = false;
                                foundCurrentLoadoutName = false;
                                for (int i = 0; i < loadoutsList.size(); i++) {
                                    if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntryEntryEdited)) {
                                        foundDuplicateName = true;
                                    }
                                    if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {

                                        foundCurrentLoadoutName = true;
                                    }
                                }
                            }

                            // A clash in the equip list stops the rename, and nothing changes.
                            if (foundDuplicateName) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Set name should be unique! If you have 2 or more Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                            } else {
                                //The current loadout is not saved yet, so only the title changes
                                if (!foundCurrentLoadoutName) {
                                    // The set is not stored yet, so only the field and title
                                    // change. The new name is written at the next save.
                                    mLoadoutName = loadoutNameEntryEntryEdited;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();
                                } else { //Hey we found the old loadout so let's rename the loadout then
                                    //Just replace the loadout 2 lists
                                    if (!myLoadoutsJson.equals("noList")) {
                                        // Renames the first equip entry with the current name and
                                        // commits the list.
                                        loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                loadoutsList.get(i).setLoadoutName(loadoutNameEntryEntryEdited);
                                                break;
                                            }
                                        }

                                        String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                        editor.putString("loadout_save_list", newListJson);
                                        editor.commit();

                                    }

                                    // The transfer-only list is scanned separately with both flags
                                    // reset. A clash found only here stops that list's rename, but
                                    // the equip rename already committed.
                                    String myLoadoutsTransferJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");
                                    foundDuplicateName = false;
                                    foundCurrentLoadoutName = false;
                                    if (!myLoadoutsTransferJson.equals("noList")) {
                                        loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntryEntryEdited)) {
                                                foundDuplicateName = true;
                                            }
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                foundCurrentLoadoutName = true;
                                            }
                                        }
                                    }

                                    // The transfer-only entry is renamed only when it exists under
                                    // the old name and the new name is free there.
                                    if (!foundDuplicateName && foundCurrentLoadoutName) {
                                        //Just replace the loadout 2 lists
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    loadoutsList.get(i).setLoadoutName(loadoutNameEntryEntryEdited);
                                                    break;
                                                }
                                            }

                                            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                            editor.putString("loadout_save_transfer_only_list", newListJson);
                                            editor.commit();
                                        }
                                    }

                                    // The field changes last, so the lookups above still used the
                                    // old name.
                                    mLoadoutName = loadoutNameEntryEntryEdited;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        } else if (loadoutNameEntry.length() <= 18) {
                            // Is the new name already used by another saved loadout?
                            boolean foundDuplicateName = false;

                            //Was the name they picked +New Set?
                            boolean isNewSetText = false;
                            // "+ New Set" is reserved and treated as a duplicate.
                            if (loadoutNameEntry.equals("+ New Set")) {
                                isNewSetText = true;
                            }

                            // Is the current loadout already saved under its old name?
                            boolean foundCurrentLoadoutName = false;
                            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");
                            Gson myListGson = new Gson();
                            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();
                            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();
                            // A reserved name skips the equip-list scan, leaving
                            // foundCurrentLoadoutName false.
                            if (isNewSetText) {
                                foundDuplicateName = true;
                            } else if (!myLoadoutsJson.equals("noList")) {
                                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                foundDuplicateName = false;
                                foundCurrentLoadoutName = false;
                                for (int i = 0; i < loadoutsList.size(); i++) {
                                    if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntry)) {
                                        foundDuplicateName = true;
                                    }
                                    if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {

                                        foundCurrentLoadoutName = true;
                                    }
                                }
                            }

                            // A duplicate or reserved name shows the uniqueness toast and changes
                            // nothing.
                            if (foundDuplicateName) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Set name should be unique! If you have 2 or more Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                            } else {
                                //The current loadout is not saved yet, so only the title changes
                                if (!foundCurrentLoadoutName) {
                                    // The set is not stored yet, so only the title changes.
                                    mLoadoutName = loadoutNameEntry;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();
                                } else { //Hey we found the old loadout so let's rename the loadout then
                                    //Just replace the loadout 2 lists
                                    if (!myLoadoutsJson.equals("noList")) {
                                        // Renames the first equip entry with the current name and
                                        // commits.
                                        loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                loadoutsList.get(i).setLoadoutName(loadoutNameEntry);
                                                break;
                                            }
                                        }

                                        String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                        editor.putString("loadout_save_list", newListJson);
                                        editor.commit();

                                    }

                                    // A separate scan of the transfer-only list, with its own
                                    // duplicate and current-name flags.
                                    String myLoadoutsTransferJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");
                                    foundDuplicateName = false;
                                    foundCurrentLoadoutName = false;
                                    if (isNewSetText) {
                                        foundDuplicateName = true;
                                    } else {
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntry)) {
                                                    foundDuplicateName = true;
                                                }
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    foundCurrentLoadoutName = true;
                                                }
                                            }
                                        }
                                    }

                                    // The transfer entry is renamed only when the old name exists
                                    // there and the new one is free.
                                    if (!foundDuplicateName && foundCurrentLoadoutName) {
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    loadoutsList.get(i).setLoadoutName(loadoutNameEntry);
                                                    break;
                                                }
                                            }

                                            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                            editor.putString("loadout_save_transfer_only_list", newListJson);
                                            editor.commit();
                                        }
                                    }

                                    // Updates the field and title after both lists were handled.
                                    mLoadoutName = loadoutNameEntry;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    }
                });

        // Built from the configured builder so button colors can be set once it is shown.
        AlertDialog dialogNotification = builder.create();

        // Recolors both buttons in onShow, where getButton returns them.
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

    /**
     * Writes both lists. loadoutButtonName becomes the first argument of D2LoadOutSaveObject, and
     * every call in this class passes mCharacterId. A double-exotic flag blocks even auto-saves,
     * with a toast.
     */
    public void saveLoadout(String loadoutButtonName, boolean isAutoSave){
        SharedPreferences userPrefs = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();

        if(isDoubleExoticWeapon && !isDoubleExoticArmor){
            Toast.makeText(this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
        }else if(!isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
        }else if(isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
        }else if(!isDoubleExoticWeapon && !isDoubleExoticArmor) {

            //Let's save the loadout to be equipped
            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");

            // The generic Type lets Gson read and write a List of D2LoadOutSaveObject rather than
            // untyped maps.
            Gson myListGson = new Gson();
            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>(){}.getType();

            // Starts empty when no list is stored yet.
            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();

            if(!myLoadoutsJson.equals("noList")){
                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
            }

            // Ten items, in the order onCreate reads back by index, ending with the subclass at
            // index 9.
            List<D2ItemCompleteDefinition> loadoutToEquip = new ArrayList<D2ItemCompleteDefinition>();
            loadoutToEquip.add(mKineticWeaponItem);
            loadoutToEquip.add(mEnergyWeaponItem);
            loadoutToEquip.add(mPowerWeaponItem);
            loadoutToEquip.add(mGhostItem);
            loadoutToEquip.add(mHelmetItem);
            loadoutToEquip.add(mGauntletsItem);
            loadoutToEquip.add(mChestItem);
            loadoutToEquip.add(mLegsItem);
            loadoutToEquip.add(mClassArmorItem);
            loadoutToEquip.add(mSubclassItem);

            D2LoadOutSaveObject saveObject = new D2LoadOutSaveObject(loadoutButtonName, mLoadoutName, loadoutToEquip);

            boolean isNewSave = true;

            // An entry with the same name is removed and the new object appended, so a re-saved
            // set moves to the end. With no match it is simply appended.
            for(int i = 0; i < loadoutsList.size(); i++){
                if(loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)){
                    loadoutsList.remove(i);
                    loadoutsList.add(saveObject);
                    isNewSave = false;
                }
            }

            if(isNewSave){
                loadoutsList.add(saveObject);
            }

            // The whole list is serialized and committed, replacing the stored string.
            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

            editor.putString("loadout_save_list", newListJson);
            editor.commit();


            //Let's save the loadout to ONLY be used for transferring and not equipped
            myLoadoutsJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");

            // The transfer-only list is loaded separately, or started empty.
            if(!myLoadoutsJson.equals("noList")){
                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
            }else{
                loadoutsList = new ArrayList<D2LoadOutSaveObject>();
            }

            // Nine transfer-only items, with no subclass, in the order onCreate reads them back.
            loadoutToEquip = new ArrayList<D2ItemCompleteDefinition>();
            loadoutToEquip.add(mKineticWeaponItemTransferOnly);
            loadoutToEquip.add(mEnergyWeaponItemTransferOnly);
            loadoutToEquip.add(mPowerWeaponItemTransferOnly);
            loadoutToEquip.add(mGhostItemTransferOnly);
            loadoutToEquip.add(mHelmetItemTransferOnly);
            loadoutToEquip.add(mGauntletsItemTransferOnly);
            loadoutToEquip.add(mChestItemTransferOnly);
            loadoutToEquip.add(mLegsItemTransferOnly);
            loadoutToEquip.add(mClassArmorItemTransferOnly);

            saveObject = new D2LoadOutSaveObject(loadoutButtonName, mLoadoutName, loadoutToEquip);

            isNewSave = true;

            // Same replace-or-append rule for the transfer-only entry.
            for(int i = 0; i < loadoutsList.size(); i++){
                if(loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)){
                    loadoutsList.remove(i);
                    loadoutsList.add(saveObject);
                    isNewSave = false;
                }
            }

            if(isNewSave){
                loadoutsList.add(saveObject);
            }

            newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

            // Commits the second list. The equip list was committed before this.
            editor.putString("loadout_save_transfer_only_list", newListJson);
            editor.commit();

            // Cleared only after both lists are written. An auto-save also clears it, so leaving
            // afterwards asks no question.
            isAskingForSave = false;
            if(!isAutoSave){
                Toast.makeText(this, "Loadout saved successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps an item out of both rows. If the counterpart slot holds the same id, that counterpart
     * is emptied. The naming is reversed from the roles: equippedItem and the three views are the
     * counterpart slot's, and mItem is the placeholder every caller passes in.
     */
    public void checkIfTransferAndEquipSame(D2ItemCompleteDefinition item, D2ItemCompleteDefinition equippedItem,
                                            ImageView equipItemIcon, TextView equipItemText, D2ItemCompleteDefinition mItem,
                                            boolean isEquipItem, boolean isFromImport, ImageView transferItemIcon) {
        // A null counterpart, or one with a null id, means there is no conflict. item must carry a
        // non-null id, as every caller passes a just-picked or imported item.
        if (equippedItem != null) {
            if (equippedItem.getItemId() != null) {
                if (item.getItemId().equals(equippedItem.getItemId())) {
                    String itemBucketName = item.getBucketName();
                    // Shows the counterpart as empty: icon hidden, watermark (transferItemIcon)
                    // hidden, plus text visible.
                    equipItemIcon.setVisibility(View.INVISIBLE);
                    transferItemIcon.setVisibility(View.INVISIBLE);
                    equipItemText.setVisibility(View.VISIBLE);
                    // Chooses the counterpart field from the picked item's bucket. A bucket with
                    // no case changes no field even though its views were already hidden.
                    switch (itemBucketName) {
                        case "Helmet":
                            // isEquipItem false means the pick was in the equip row, so the
                            // transfer-only copy is cleared. true clears the equip copy.
                            if (!isEquipItem) {
                                mHelmetItemTransferOnly = mItem;
                            } else {
                                mHelmetItem = mItem;
                            }
                            // Armor buckets recheck the armor rule because the equip armor may
                            // just have changed.
                            exoticArmorCheck();
                            break;
                        case "Gauntlets":
                            if (!isEquipItem) {
                                mGauntletsItemTransferOnly = mItem;
                            } else {
                                mGauntletsItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Chest Armor":
                            if (!isEquipItem) {
                                mChestItemTransferOnly = mItem;
                            } else {
                                mChestItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Leg Armor":
                            if (!isEquipItem) {
                                mLegsItemTransferOnly = mItem;
                            } else {
                                mLegsItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Class Armor":
                            if (!isEquipItem) {
                                mClassArmorItemTransferOnly = mItem;
                            } else {
                                mClassArmorItem = mItem;
                            }
                            // Class armor is outside exoticArmorCheck, so no check runs.
                            break;
                        case "Kinetic Weapons":
                            if (!isEquipItem) {
                                mKineticWeaponItemTransferOnly = mItem;
                            } else {
                                mKineticWeaponItem = mItem;
                            }
                            // Weapon buckets recheck the weapon rule.
                            exoticWeaponCheck();
                            break;
                        case "Energy Weapons":
                            if (!isEquipItem) {
                                mEnergyWeaponItemTransferOnly = mItem;
                            } else {
                                mEnergyWeaponItem = mItem;
                            }
                            exoticWeaponCheck();
                            break;
                        case "Power Weapons":
                            if (!isEquipItem) {
                                mPowerWeaponItemTransferOnly = mItem;
                            } else {
                                mPowerWeaponItem = mItem;
                            }
                            exoticWeaponCheck();
                            break;
                        case "Ghost":
                            if (!isEquipItem) {
                                mGhostItemTransferOnly = mItem;
                            } else {
                                mGhostItem = mItem;
                            }
                            // Ghost has no exotic check.
                            break;
                    }
                    // A direct pick warns at once. An import only raises the flag for the
                    // handler's single toast.
                    if (!isFromImport) {
                        Toast.makeText(D2LoadoutCreationActivity.this, "An item can only be under 'Equip' or 'Transfer Only'; not both.", Toast.LENGTH_LONG).show();
                    } else {
                        isImportingAlreadySelected = true;
                    }
                }
            }
        }
    }

    /**
     * Compares the tier names of the three equip weapons, and transfer-only weapons never count.
     * The first exotic in kinetic, energy, power order picks the branch, and the warning shows if
     * any other is also exotic. Example: a non-exotic kinetic with an exotic energy and power
     * weapon takes the energy branch and sets the flag true.
     */
    public void exoticWeaponCheck() {
        // Looked up on every call because the layout is not kept in a field.
        LinearLayout warningLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_weapons_layout);

        if (mKineticWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mEnergyWeaponItem.getTierTypeName().equals("Exotic") || mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        } else if (mEnergyWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mKineticWeaponItem.getTierTypeName().equals("Exotic") || mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        } else if (mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mKineticWeaponItem.getTierTypeName().equals("Exotic") || mEnergyWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        }
    }

    /**
     * Checks helmet, gauntlets, chest and legs, in that order. Class armor is left out. Example:
     * an exotic chest and exotic legs take the chest branch, show the warning and set
     * isDoubleExoticArmor true.
     */
    public void exoticArmorCheck() {
        LinearLayout warningLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_armor_layout);
        if (mHelmetItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mGauntletsItem.getTierTypeName().equals("Exotic")) {
            if (mHelmetItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mChestItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mHelmetItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mLegsItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mHelmetItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        }
    }

    /**
     * Handles the up arrow with the same save prompt as onBackPressed, and opens the help dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Asks only when the set has unsaved changes.
            if (isAskingForSave) {
                AlertDialog.Builder builder = new AlertDialog.Builder(D2LoadoutCreationActivity.this);
                builder.setTitle("Please Confirm");
                builder.setMessage("Do you want to save the changes to your set?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaves without saving, still reporting RESULT_OK.
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes saves and leaves only when no double-exotic flag is set. Otherwise a
                        // toast shows and the screen stays open.
                        if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                        } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            // saveLoadout rechecks the same flags, which are already known to be
                            // false here.
                            saveLoadout(mCharacterId, false);
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });

                final AlertDialog dialogNotification = builder.create();

                // Button colors are set in onShow for the same reason as in the other dialogs.
                dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                    }
                });
                dialogNotification.show();
            } else {
                // Nothing to save, so the screen finishes with RESULT_OK.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        } else if (item.getItemId() == R.id.action_showLoadoutHelp) {
            // Shows the loadout help dialog on top of this screen.
            FragmentLoadoutHelp loadoutHelpFragment = new FragmentLoadoutHelp();
            FragmentManager fragmentManager = getSupportFragmentManager();
            loadoutHelpFragment.show(fragmentManager, "Help Fragment");
        }
        // The superclass still gets the item after handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the pause moment that onResume uses to decide whether the item data is stale.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences myPreferences
                = this.getSharedPreferences("user_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myPreferences.edit();
        // The current epoch milliseconds, written with commit so the value is stored before this
        // method returns.
        myEditor.putLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());
        myEditor.commit();
    }

    /**
     * Also runs right after onCreate. A timestamp left from an earlier visit can therefore trigger
     * a refresh on first display.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The views are found again because onCreate's locals are out of reach here.
        TextView importButton = (TextView) findViewById(R.id.loadout_button_import);
        TextView equipButton = (TextView) findViewById(R.id.loadout_button_equip);
        TextView refreshButton = (TextView) findViewById(R.id.loadout_button_refresh);
        ProgressBar pbImport = (ProgressBar) findViewById(R.id.loadout_import_progressbar);
        ProgressBar pbEquip = (ProgressBar) findViewById(R.id.loadout_equip_progressbar);
        ProgressBar pbRefresh = (ProgressBar) findViewById(R.id.loadout_refresh_progressbar);

        String refreshToken;
        SharedPreferences sharedpreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // An empty refresh token is used when none is stored.
        if (sharedpreferences.contains("refresh_token")) {
            refreshToken = sharedpreferences.getString("refresh_token", "");
        } else {
            refreshToken = "";
        }

        Long lastSaveTime;
        // -1 when save_time is absent. secondsPassed(-1) is then about the whole epoch in seconds,
        // far above 1900, so the token is treated as old.
        if (sharedpreferences.contains("save_time")) {
            lastSaveTime = sharedpreferences.getLong("save_time", -1);
        } else {
            lastSaveTime = (long) -1;
        }

        Long timeAtAppPause;
        // With no stored pause time, now is used. That gives 0 seconds, so no reload is triggered.
        if (sharedpreferences.contains("time_app_paused_loadout")) {
            timeAtAppPause = sharedpreferences.getLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());
        } else {
            timeAtAppPause = (new Date(System.currentTimeMillis()).getTime());
        }

        // Its membership type decides whether the screen is in a logged-in state.
        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        // After a pause of over 60 seconds the items are reloaded; the access token is renewed once the last save is over 1900 seconds old.
        if (!characterInfo.getMembershipType().toString().equals("-5")) {
            // Paused over 60 seconds with a save under 1900 seconds old: reload items only. Paused
            // over 60 with an older save: renew the token, then reload. Paused 60 or less with an
            // older save: renew the token only. Example: paused 120 seconds, saved 2000 seconds
            // ago, takes the second branch.
            if (secondsPassed(timeAtAppPause) > 60 && secondsPassed(lastSaveTime) <= 1900) {
                refreshAllAccItemsList();
            } else if (secondsPassed(timeAtAppPause) > 60 && secondsPassed(lastSaveTime) > 1900) {
                // Marks the list not ready, so handlers gated on isLoadoutApiFinished ignore taps
                // while this runs. The bars show loading.
                characterInfo.setIsLoadoutApiFinished(false);
                pbImport.setVisibility(View.VISIBLE);
                importButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                pbEquip.setVisibility(View.VISIBLE);
                equipButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                pbRefresh.setVisibility(View.VISIBLE);
                refreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                // true asks refreshAccessToken to reload the account items after a successful
                // renewal.
                refreshAccessToken(refreshToken, true);
            } else if (secondsPassed(timeAtAppPause) <=60 && secondsPassed(lastSaveTime) > 1900){
                // A short pause needs no reload, only a fresh token.
                refreshAccessToken(refreshToken, false);
            }
        }
    }

    /**
     * Refetches all account items and, in the callback, swaps each filled slot for its fresh copy
     * or clears it if missing. It saves only when something was cleared. Views are looked up by id
     * because onCreate's locals are not reachable here.
     */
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
        // Starts the fetch before registering the listener on the same object, matching the other
        // fetch sites.
        destinyApiCallObject.getAllItemsForD2Loadout(accessToken, true);
        // Shows all three bars and greys the buttons until the callback resets them.
        importProgressBar.setVisibility(View.VISIBLE);
        importButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        chooseProgressBar.setVisibility(View.VISIBLE);
        chooseItemButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
        refreshProgressBar.setVisibility(View.VISIBLE);
        refreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));



        destinyApiCallObject.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
            @Override
            public void onObjectReady() {
                // Map from item id to fresh item. The last entry wins for a repeated id.
                List<D2ItemCompleteDefinition> allAccountItemsList = characterInfo.getD2AllAccountItemList();
                HashMap<String, D2ItemCompleteDefinition> hashMap = new HashMap<>();

                for(int i = 0; i < allAccountItemsList.size(); i++){
                    hashMap.put(allAccountItemsList.get(i).getItemId(), allAccountItemsList.get(i));
                }

                // A new placeholder built with the same arguments as onCreate's. It is a separate
                // instance from the shared one.
                D2ItemCompleteDefinition missingItem = new D2ItemCompleteDefinition(null, null, null, "/img/misc/missing_icon.png", null,
                        null, null, null, -1, -1, -1, "nothing", -1,
                        "", -1, -1, null, null, "", "", 0.0, 0, -1, -1, -1,-1, false, "",
                        "/img/misc/missing_icon.png", false, false, false, false, false);

                // Set when any slot had to be cleared, which is the only trigger for the auto-save
                // below.
                boolean shouldSaveItem = false;

                // Kinetic equip slot: cleared and shown empty if gone, otherwise swapped for the
                // fresh copy. Found items are not redrawn, unlike in onCreate's reconciliation.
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

                // Transfer-only kinetic, same test, with its transfer views.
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

                // Energy equip slot.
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

                // Transfer-only energy.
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

                // Power equip slot.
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

                // Transfer-only power.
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

                // Ghost equip slot.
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

                // Transfer-only ghost.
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

                // Helmet equip slot.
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

                // Transfer-only helmet.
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

                // Gauntlets equip slot.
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

                // Transfer-only gauntlets.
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

                // Chest equip slot.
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

                // Transfer-only chest.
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

                // Legs equip slot.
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

                // Transfer-only legs.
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

                // Class armor equip slot.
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

                // Transfer-only class armor.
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

                // The subclass has no watermark, so only its icon and plus text change when it is
                // missing.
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

                // Cleared slots are written by an auto-save. Refreshed copies alone are not saved
                // here, only reported by the toast.
                if(shouldSaveItem){
                    Toast.makeText(D2LoadoutCreationActivity.this, "Refresh completed. Item(s) not found. Please replace the empty slot(s).", Toast.LENGTH_SHORT).show();
                    saveLoadout(mCharacterId, true);
                } else {
                    Toast.makeText(D2LoadoutCreationActivity.this, "Item information updated.", Toast.LENGTH_SHORT).show();
                }
                // Loading indicators are reset in both branches.
                importProgressBar.setVisibility(View.GONE);
                importButton.setTextColor(getResources().getColor(R.color.colorWhite));
                chooseProgressBar.setVisibility(View.GONE);
                chooseItemButton.setTextColor(getResources().getColor(R.color.colorWhite));
                refreshProgressBar.setVisibility(View.GONE);
                refreshButton.setTextColor(getResources().getColor(R.color.colorWhite));
                // Lets an open selection dialog react to the new data.
                if(mItemSelectionFragment != null) {
                    mItemSelectionFragment.showSetSelectionSignal();
                }
            }
        });
    }

    /**
     * Opens D2FragmentAllInfoDialog for weapon, armor and ghost buckets when the matching
     * preference allows it, otherwise shows a toast. The dialog gets no arguments here. The item
     * is handed over only through setD2SelectedItem on the singleton.
     */
    public void showItemStatsAndPerks(D2ItemCompleteDefinition itemDetails, SharedPreferences preferences , CharacterInfoSingleton mInfoSingleton) {

        // Skips empty slots, Classified items and items whose isArmorV2 is null.
        if(itemDetails.getItemId() != null &&
                !(itemDetails.getItemName().equals("Classified"))
                && itemDetails.isArmorV2() != null)
        {
            // Both switches default to true when the keys are absent.
            boolean isWeaponDetailsEnabled = preferences.getBoolean("android_is_weapon_details_enabled", true);

            boolean isArmorDetailsEnabled = preferences.getBoolean("android_v2_is_armor_details_enabled", true);

            // Chooses the preference by bucket name. The subclass and any other bucket reach the
            // default case and do nothing.
            switch(itemDetails.getBucketName())
            {

                case "Kinetic Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        // The selected item is stored before the dialog is created and shown.
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");


                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Energy weapons use the same weapon preference.
                case "Energy Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }
                    break;

                // Power weapons use the same weapon preference.
                case "Power Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Armor buckets use android_v2_is_armor_details_enabled.
                case "Helmet":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break ;

                // Chest armor, armor preference.
                case "Chest Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Gauntlets, armor preference.
                case "Gauntlets":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Class armor, armor preference.
                case "Class Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Leg armor, armor preference.
                case "Leg Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Ghosts are governed by the weapon preference, with their own message.
                case "Ghost":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break ;

                // Subclass and any unlisted bucket show nothing.
                default:

                    break;

            }

        }

    }
    /**
     * Requests a new access token and, on success, reloads the item lists of all accounts
     * if asked to.
     * @param refreshToken Refresh token to get new access token
     */
    public void refreshAccessToken(String refreshToken, final boolean isRefreshingAllAccountsList) {
        // Starts the token request, then registers the listener on the same object.
        CommonFunctions commonFunctions = new CommonFunctions(this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean result) {
                // A failed renewal does nothing here. A success reloads items only when
                // isRefreshingAllAccountsList is true.
                if(result)
                {
                    if(isRefreshingAllAccountsList)
                    {
                        refreshAllAccItemsList();
                    }

                }

            }
        });
    }

    /**
     * Adds the menu that holds action_showLoadoutHelp, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loadout_creation_activity, menu);

        return true;
    }

    /**
     * Same save prompt as the up arrow. Every exit path reports RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if(isAskingForSave)
        {
            // Shown only while isAskingForSave is true.
            AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
            builder.setTitle("Please Confirm") ;

            builder.setMessage("Do you want to save the changes to your set?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        // No leaves without saving.
                        public void onClick(DialogInterface dialog, int what) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Yes saves and leaves only without a double-exotic flag. Otherwise a toast
                    // shows and the screen stays.
                    public void onClick(DialogInterface dialog, int what) {
                        if(isDoubleExoticWeapon && !isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(!isDoubleExoticWeapon && isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(isDoubleExoticWeapon && isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(!isDoubleExoticWeapon && !isDoubleExoticArmor)
                        {
                        saveLoadout(mCharacterId, false);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        }
                    }
                }) ;

            AlertDialog dialogNotification = builder.create();
            // Button colors are set once the dialog is shown.
            dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button positive_button = (dialogNotification).getButton(DialogInterface.BUTTON_POSITIVE);
                    positive_button.setTextColor(getResources().getColor(R.color.dialog_fragment_background));

                    Button negative_button = (dialogNotification).getButton(DialogInterface.BUTTON_NEGATIVE);
                    negative_button.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                }
            });
            dialogNotification.show();
        }
        else
        {
            // Nothing unsaved, so finish at once.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Mutates the item in place so its watermark URL is never null for the equals calls in the
     * drawing and comparison helpers.
     */
    public void fixNullWatermarkUrl(D2ItemCompleteDefinition itemDetails)
    {
        if(itemDetails.getWatermarkUrl() == null)
        {
            itemDetails.setWatermarkUrl("/img/misc/missing_icon.png");
        }
    }

    /**
     * Loads a watermark into a view. A null view is ignored, and the missing-icon path hides it
     * with GONE. watermarkUrl must be non-null.
     */
    public void setWatermarkIcon(String watermarkUrl, ImageView targetView)
    {
        if(targetView != null)
        {
            if(!watermarkUrl.equals("/img/misc/missing_icon.png"))
            {
                Picasso.with(this).load("https://www.bungie.net" + watermarkUrl).into(targetView);
                targetView.setVisibility(View.VISIBLE);
            }
            else  // hiding view if no watermark
            {
                targetView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Whole seconds between now and an epoch-millisecond value, truncated by long division.
     * Example: 61500 ms apart gives 61. The boxed result is unboxed when callers compare it with
     * 60 or 1900.
     */
    public Long secondsPassed(Long valueCompare) {
        Date now = new Date(System.currentTimeMillis());
        long nowLong = now.getTime();
        long secondsPassed = nowLong - valueCompare;
        secondsPassed = secondsPassed / 1000;
        return secondsPassed;
    }

}
