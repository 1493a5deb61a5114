/*
 * Shows one in-game loadout passed in by the launching intent, sorting its item instance IDs into
 * subclass, weapon and armor grids with the shared item map, and offers equip, overwrite,
 * identifier update and delete actions through InventoryCalls. onCreate must parse the intent
 * before anything else, since the header, sections and buttons all read the loadout. Each action
 * starts its InventoryCalls request and then sets the result listener that reacts to it. Leaving
 * the screen hands a result back to the caller: 501 after a delete, 502 when identifiers were
 * updated and 503 otherwise. Every result carries a flag telling the caller whether to refresh
 * inventory. Pull-to-refresh and onResume reload the inventory and rebuild the three sections.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.loadouts.LoadoutIdentifiersDialog;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutDetailsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class InGameLoadoutsActivity extends AppCompatActivity {
    /**
     * Supplies the singleton check, the shared item map, fonts and toasts used throughout this
     * screen.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * A single instance serves equip, overwrite, identifier update, delete and refresh. Each of
     * those methods sets the action result listener again right after starting its own request.
     */
    private InventoryCalls mInventoryCalls;

    private TextView mTextViewHeader;
    private SwipeRefreshLayout mSwipeRefreshLayoutInGameLoadouts;
    private NestedScrollView mNestedScrollViewInGameLoadouts;
    private LinearLayout mLinearLayoutInfoAndButtons;

    /**
     * These three maps are only carried through, unchanged, to LoadoutIdentifiersDialog. They are
     * keyed by Long as read from the intent.
     */
    private HashMap<Long, String> mColorDefinitionMap;
    private HashMap<Long, String> mNameDefinitionMap;
    private HashMap<Long, String> mIconDefinitionMap;

    /**
     * These lists are rebuilt from scratch by getSectionedLoadoutsList. After
     * checkForMissingItems, weapons holds exactly 3 entries and armor exactly 5, in fixed slot
     * order, with null in any slot nothing filled.
     */
    private ArrayList<ItemFullDefinition> mSubclassList;
    private ArrayList<ItemFullDefinition> mWeaponsList;
    private ArrayList<ItemFullDefinition> mArmorList;

    /**
     * The adapters are created on the first setSections call and then reused with reloadAdapter on
     * every later rebuild.
     */
    private InGameLoadoutDetailsRecyclerAdapter mRecyclerAdapterSubclass;
    private InGameLoadoutDetailsRecyclerAdapter mRecyclerAdapterWeapons;
    private InGameLoadoutDetailsRecyclerAdapter mRecyclerAdapterArmor;

    /**
     * Replaced by the updated loadout returned from LoadoutIdentifiersDialog. Header text, actions
     * and result intents all read whatever this field holds at that moment.
     */
    private LoadoutFullDefinition mLoadoutFullDefinition;

    /**
     * Set only after a successful identifier update. It decides between result code 502 and 503 in
     * checkToUpdateIdentifiers.
     */
    private boolean didUpdateIdentifiers = false;
    /**
     * Becomes true as soon as equip is tapped, whatever the outcome. It is passed back in every
     * result intent.
     */
    private boolean shouldRefreshInventory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_game_loadouts);

        // Setup runs only while CommonFunctions reports that its singleton still exists. Otherwise
        // the user is sent to login and none of the views below are wired.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            // parseIntent must come first, because setHeader and getSectionedLoadoutsList read
            // mLoadoutFullDefinition without a null check.
            parseIntent();
            drawBehindStatusBar();
            setHeader();
            // setReferences must run before the content is drawn. checkForMissingItems animates
            // the scroll view and info layout fetched here, and setSwipeRefreshLayout uses the
            // refresh layout.
            setReferences();
            setSectionTitles();

            // Draw content
            getSectionedLoadoutsList();

            setButtons();
            setSwipeRefreshLayout();
            setBackPressListener();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /**
     * The casts are unchecked, and an absent extra leaves its field null. The launching intent
     * therefore has to carry in_game_loadout for the rest of onCreate to work.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        mLoadoutFullDefinition = intent.getParcelableExtra("in_game_loadout");
        mColorDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("color_definition_map");
        mNameDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("name_definition_map");
        mIconDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("icon_definition_map");
    }

    private void drawBehindStatusBar() {
        // Turning off fitting of system windows lets the layout draw behind the status and
        // navigation bars. The insets listener below then pushes the content back in.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        LinearLayout linearLayoutMain = findViewById(R.id.linear_layout_in_game_loadouts_main);
        // Each inset is applied as a margin on the main layout, and the top inset also enlarges
        // the header. Returning CONSUMED stops the insets from reaching the child views.
        ViewCompat.setOnApplyWindowInsetsListener(linearLayoutMain, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.rightMargin = systemBars.right;
            mlp.bottomMargin = systemBars.bottom;
            v.setLayoutParams(mlp);
            setHeaderHeight(systemBars.top);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void setHeaderHeight(int paddingTop) {
        FrameLayout frameLayoutHeader = findViewById(R.id.frame_layout_in_game_loadouts_header);
        ViewGroup.LayoutParams layoutParams = frameLayoutHeader.getLayoutParams();

        // Header height is 44 dp plus the status bar inset. For example, if convertDpToPx gives 88
        // px and the top inset is 48 px, the header becomes 136 px tall.
        layoutParams.height = mCommonFunctions.convertDpToPx(this, 44) + paddingTop;
        // requestLayout is needed because the height was changed directly on the existing
        // LayoutParams object rather than through setLayoutParams.
        frameLayoutHeader.requestLayout();
    }

    private void setHeader() {
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_in_game_loadouts_back_button);
        mTextViewHeader = findViewById(R.id.text_view_in_game_loadouts_header);
        mTextViewHeader.setTypeface(mCommonFunctions.getRegularFont(this));
        setLoadoutName();

        // The header back button follows the same path as the system back callback. It records the
        // activity result before finishing so the caller always receives a code.
        linearLayoutBack.setOnClickListener(view -> {
            checkToUpdateIdentifiers();
            finish();
        });
    }

    private void setLoadoutName() {
        // Example: a loadout named "Raid" at index 2 shows as "Raid (Slot: 2)". This runs again
        // after a successful identifier update so the header shows the new name.
        String loadoutNameIndex = mLoadoutFullDefinition.getLoadoutName() + " (Slot: " + mLoadoutFullDefinition.getLoadoutIndex() + ")";
        mTextViewHeader.setText(loadoutNameIndex);
    }

    private void setReferences() {
        mInventoryCalls = new InventoryCalls(this);

        mSwipeRefreshLayoutInGameLoadouts = findViewById(R.id.swipe_refresh_layout_in_game_loadouts);
        mNestedScrollViewInGameLoadouts = findViewById(R.id.nested_scroll_view_in_game_loadouts);
        mLinearLayoutInfoAndButtons = findViewById(R.id.linear_layout_in_game_loadouts_info_and_buttons);
    }

    private void setSectionTitles() {
        TextView textViewSubclass = findViewById(R.id.text_view_in_game_loadouts_subclass);
        TextView textViewWeapons = findViewById(R.id.text_view_in_game_loadouts_weapons);
        TextView textViewArmor = findViewById(R.id.text_view_in_game_loadouts_armor);
        textViewSubclass.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewWeapons.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewArmor.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewSubclass.setText("SUBCLASS");
        textViewWeapons.setText("WEAPONS");
        textViewArmor.setText("ARMOR");
    }

    private void getSectionedLoadoutsList() {
        // The item map is read fresh on every call. After a refresh, the sections therefore
        // reflect whatever the inventory reload stored there.
        HashMap<String, ItemFullDefinition> itemFullDefinitionHashMap = mCommonFunctions.getItemsMap();

        // New lists are made on each call, so a refresh never keeps items from a previous pass.
        // The adapters receive these new list objects through reloadAdapter.
        mSubclassList = new ArrayList<>();
        mWeaponsList = new ArrayList<>();
        mArmorList = new ArrayList<>();

        ArrayList<String> instanceIdsList = mLoadoutFullDefinition.getInstanceIdsList();

        for (int i=0; i<instanceIdsList.size(); i++) {
            String instanceId = instanceIdsList.get(i);
            // Instance IDs that are not in the item map are skipped. They are noticed later only
            // because the weapon or armor counts come up short.
            if (itemFullDefinitionHashMap.get(instanceId) != null) {
                ItemFullDefinition itemFullDefinition = itemFullDefinitionHashMap.get(instanceId);
                String bucketName = itemFullDefinition.getBucketName();

                // Items whose bucket is "General" are sorted by their secondary bucket name
                // instead.
                if (bucketName.equals("General")) {
                    bucketName = itemFullDefinition.getSecondaryBucketName();
                }

                // Any bucket name not listed here falls through, and the item is left out of all
                // three sections.
                switch (bucketName) {
                    case "Subclass":
                        mSubclassList.add(itemFullDefinition);
                        break;
                    case "Kinetic Weapons":
                    case "Energy Weapons":
                    case "Power Weapons":
                        mWeaponsList.add(itemFullDefinition);
                        break;
                    case "Helmet":
                    case "Gauntlets":
                    case "Chest Armor":
                    case "Leg Armor":
                    case "Class Armor":
                        mArmorList.add(itemFullDefinition);
                        break;
                }
            }
        }
        checkForMissingItems();
    }

    private void checkForMissingItems() {
        // This uses the raw counts before regrouping, so both too few and too many items raise the
        // warning. For example, 2 weapons gives true, and so do 4 weapons. The subclass count is
        // not checked.
        boolean hasMissingItems = mWeaponsList.size() != 3 || mArmorList.size() != 5;
        // This latches to true at the first weapon or armor piece held by a character other than
        // the loadout's owner and outside "profileInventory". Once it is true, later items are no
        // longer checked.
        boolean hasItemsAtAnotherCharacter = false;

        ItemFullDefinition itemFullDefinitionKinetic = null;
        ItemFullDefinition itemFullDefinitionEnergy = null;
        ItemFullDefinition itemFullDefinitionPower = null;

        for (int i=0; i<mWeaponsList.size(); i++) {
            String bucketName = mWeaponsList.get(i).getBucketName();
            if (bucketName.equals("General")) {
                bucketName = mWeaponsList.get(i).getSecondaryBucketName();
            }
            String characterId = mWeaponsList.get(i).getCharacterId();

            if (!hasItemsAtAnotherCharacter) {
                if (characterId.equals(mLoadoutFullDefinition.getCharacterId()) || characterId.equals("profileInventory")) {
                    hasItemsAtAnotherCharacter = false;
                } else {
                    hasItemsAtAnotherCharacter = true;
                }
            }

            // There is one slot variable per bucket. If two found items share a bucket, the later
            // one in the list takes the slot and the earlier one is dropped.
            switch (bucketName) {
                case "Kinetic Weapons":
                    itemFullDefinitionKinetic = mWeaponsList.get(i);
                    break;
                case "Energy Weapons":
                    itemFullDefinitionEnergy = mWeaponsList.get(i);
                    break;
                case "Power Weapons":
                    itemFullDefinitionPower = mWeaponsList.get(i);
                    break;
            }
        }

        // The list is rebuilt in fixed kinetic, energy, power order, keeping nulls so each
        // position always matches its slot. For example, finding only an energy weapon gives
        // [null, energy, null], so the adapter is handed null entries.
        mWeaponsList.clear();
        mWeaponsList.add(itemFullDefinitionKinetic);
        mWeaponsList.add(itemFullDefinitionEnergy);
        mWeaponsList.add(itemFullDefinitionPower);

        ItemFullDefinition itemFullDefinitionHelmet = null;
        ItemFullDefinition itemFullDefinitionGauntlets = null;
        ItemFullDefinition itemFullDefinitionChest = null;
        ItemFullDefinition itemFullDefinitionLeg = null;
        ItemFullDefinition itemFullDefinitionClass = null;

        for (int i=0; i<mArmorList.size(); i++) {
            String bucketName = mArmorList.get(i).getBucketName();
            if (bucketName.equals("General")) {
                bucketName = mArmorList.get(i).getSecondaryBucketName();
            }
            String characterId = mArmorList.get(i).getCharacterId();

            // The same owner check continues through the armor. If a weapon already set the flag,
            // armor pieces are not examined for it.
            if (!hasItemsAtAnotherCharacter) {
                if (characterId.equals(mLoadoutFullDefinition.getCharacterId()) || characterId.equals("profileInventory")) {
                    hasItemsAtAnotherCharacter = false;
                } else {
                    hasItemsAtAnotherCharacter = true;
                }
            }

            switch (bucketName) {
                case "Helmet":
                    itemFullDefinitionHelmet = mArmorList.get(i);
                    break;
                case "Gauntlets":
                    itemFullDefinitionGauntlets = mArmorList.get(i);
                    break;
                case "Chest Armor":
                    itemFullDefinitionChest = mArmorList.get(i);
                    break;
                case "Leg Armor":
                    itemFullDefinitionLeg = mArmorList.get(i);
                    break;
                case "Class Armor":
                    itemFullDefinitionClass = mArmorList.get(i);
                    break;
            }
        }

        // Armor is rebuilt in fixed helmet, gauntlets, chest, leg, class order, with null for any
        // piece not found.
        mArmorList.clear();
        mArmorList.add(itemFullDefinitionHelmet);
        mArmorList.add(itemFullDefinitionGauntlets);
        mArmorList.add(itemFullDefinitionChest);
        mArmorList.add(itemFullDefinitionLeg);
        mArmorList.add(itemFullDefinitionClass);

        // Sections are bound before the banners are toggled. The fade to full opacity afterwards
        // also undoes the 0.5 dim applied while a refresh is running.
        setSections();
        checkToDisplayMissingItemsLayout(hasMissingItems);
        checkToDisplayAtAnotherCharacterItemsLayout(hasItemsAtAnotherCharacter);

        mNestedScrollViewInGameLoadouts.animate().alpha(1.0f).setDuration(200).setListener(null);
        mLinearLayoutInfoAndButtons.animate().alpha(1.0f).setDuration(200).setListener(null);
    }

    /**
     * Each section uses a 5-column grid, and 0, 1 and 2 tell the adapter which section it draws.
     * Later calls only hand the new lists to the existing adapters.
     */
    private void setSections() {
        if (mRecyclerAdapterSubclass == null) {
            RecyclerView recyclerViewSubclass = findViewById(R.id.recycler_view_in_game_loadouts_subclass);
            recyclerViewSubclass.setLayoutManager(new GridLayoutManager(InGameLoadoutsActivity.this, 5));
            mRecyclerAdapterSubclass =  new InGameLoadoutDetailsRecyclerAdapter(InGameLoadoutsActivity.this, mLoadoutFullDefinition.getCharacterId(), 0, 0, mSubclassList);
            recyclerViewSubclass.setAdapter(mRecyclerAdapterSubclass);
        } else {
            mRecyclerAdapterSubclass.reloadAdapter(mSubclassList);
        }

        if (mRecyclerAdapterWeapons == null) {
            RecyclerView recyclerViewWeapons = findViewById(R.id.recycler_view_in_game_loadouts_weapons);
            recyclerViewWeapons.setLayoutManager(new GridLayoutManager(InGameLoadoutsActivity.this, 5));
            mRecyclerAdapterWeapons =  new InGameLoadoutDetailsRecyclerAdapter(InGameLoadoutsActivity.this, mLoadoutFullDefinition.getCharacterId(), 1, 0, mWeaponsList);
            recyclerViewWeapons.setAdapter(mRecyclerAdapterWeapons);
        } else {
            mRecyclerAdapterWeapons.reloadAdapter(mWeaponsList);
        }

        if (mRecyclerAdapterArmor == null) {
            RecyclerView recyclerViewArmor = findViewById(R.id.recycler_view_in_game_loadouts_armor);
            recyclerViewArmor.setLayoutManager(new GridLayoutManager(InGameLoadoutsActivity.this, 5));
            mRecyclerAdapterArmor =  new InGameLoadoutDetailsRecyclerAdapter(InGameLoadoutsActivity.this, mLoadoutFullDefinition.getCharacterId(), 2, 0, mArmorList);
            recyclerViewArmor.setAdapter(mRecyclerAdapterArmor);
        } else {
            mRecyclerAdapterArmor.reloadAdapter(mArmorList);
        }
    }

    /**
     * The banner is shown or hidden on every rebuild, so it disappears again once a refresh finds
     * the full set.
     */
    private void checkToDisplayMissingItemsLayout(boolean hasMissingItems) {
        LinearLayout linearLayoutMissingItems = findViewById(R.id.linear_layout_missing_items);

        if (hasMissingItems) {
            ImageView imageViewWarning = findViewById(R.id.image_view_missing_item_icon);
            TextView textViewMessage = findViewById(R.id.text_view_missing_item);
            imageViewWarning.setColorFilter(ContextCompat.getColor(this, R.color.colorLoadoutItemNotFound), PorterDuff.Mode.SRC_IN);
            textViewMessage.setTypeface(mCommonFunctions.getRegularFont(this));
            textViewMessage.setText("One or more saved items cannot be found.");
            linearLayoutMissingItems.setVisibility(View.VISIBLE);
        } else {
            linearLayoutMissingItems.setVisibility(View.GONE);
        }
    }

    /**
     * Like the missing-items banner, this is set to GONE when the flag is false, which clears a
     * banner left from an earlier pass.
     */
    private void checkToDisplayAtAnotherCharacterItemsLayout(boolean hasItemsAtAnotherCharacter) {
        LinearLayout linearLayoutAtAnotherCharacter = findViewById(R.id.linear_layout_at_another_character_items);

        if (hasItemsAtAnotherCharacter) {
            ImageView imageViewAtAnotherCharacter = findViewById(R.id.image_view_at_another_character_item_icon);
            TextView textViewAtAnotherCharacter = findViewById(R.id.text_view_at_another_character);
            imageViewAtAnotherCharacter.setColorFilter(ContextCompat.getColor(this, R.color.colorLoadoutItemAtAnotherCharacter), PorterDuff.Mode.SRC_IN);
            textViewAtAnotherCharacter.setTypeface(mCommonFunctions.getRegularFont(this));
            textViewAtAnotherCharacter.setText("One or more items are at another character. Please transfer them to this character or your vault first.");
            linearLayoutAtAnotherCharacter.setVisibility(View.VISIBLE);
        } else {
            linearLayoutAtAnotherCharacter.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrite and delete go through a confirmation dialog first. Equip starts at once, and
     * identifier update opens its own dialog.
     */
    private void setButtons() {
        TextView textViewEquip = findViewById(R.id.text_view_in_game_loadouts_equip_button);
        TextView textViewOverwrite = findViewById(R.id.text_view_in_game_loadouts_overwrite_button);
        TextView textViewUpdate = findViewById(R.id.text_view_in_game_loadouts_update_button);
        TextView textViewDelete = findViewById(R.id.text_view_in_game_loadouts_delete_button);
        textViewEquip.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewOverwrite.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewUpdate.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewDelete.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewEquip.setText("Equip Loadout");
        textViewOverwrite.setText("Overwrite Loadout");
        textViewUpdate.setText("Update Identifiers");
        textViewDelete.setText("Delete Loadout");

        textViewEquip.setOnClickListener(view -> equipLoadout());

        textViewOverwrite.setOnClickListener(view -> askToOverwriteLoadout());

        textViewUpdate.setOnClickListener(view -> showUpdateIdentifiersDialog());

        textViewDelete.setOnClickListener(view -> askToDeleteLoadout());
    }

    /**
     * Code 502 also returns the current loadout, so the caller can pick up the new identifiers.
     * Code 503 returns only the refresh flag. Delete does not use this method; it sets 501 itself.
     */
    private void checkToUpdateIdentifiers() {
        Intent intent = new Intent();

        if (didUpdateIdentifiers) {
            intent.putExtra("in_game_loadout", mLoadoutFullDefinition);
            intent.putExtra("bundle_refresh_inventory", shouldRefreshInventory);
            setResult(502, intent);
        } else {
            intent.putExtra("bundle_refresh_inventory", shouldRefreshInventory);
            setResult(503, intent);
        }
    }

    private void setBackPressListener() {
        // The callback is enabled from the start and tied to this activity's lifecycle. System
        // back therefore records the same result as the header back button before finishing.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                checkToUpdateIdentifiers();
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void equipLoadout() {
        // The flag is set before the request, so the caller is told to refresh even if the equip
        // fails.
        shouldRefreshInventory = true;
        mInventoryCalls.equipLoadout(mLoadoutFullDefinition);
        // Only the result text differs between the two branches. Neither branch changes any screen
        // state.
        mInventoryCalls.setActionResultListener(result -> {
            if (result.getResult().equals("success")) {
                String toastText = "Loadout \"" + mLoadoutFullDefinition.getLoadoutName() + "\" is equipped successfully.";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 0, true);
            } else {
                String toastText = "Failed to equip loadout \"" + mLoadoutFullDefinition.getLoadoutName() + "\".";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 1, false);
            }
        });
    }

    private void askToOverwriteLoadout() {
        showPromptDialog("Are you sure you want to overwrite on this loadout?",0);
    }

    /**
     * actionNumber 0 runs overwrite and 1 runs delete. Any other number, or a tap on NO, does
     * nothing.
     */
    private void showPromptDialog(String dialogBody, int actionNumber) {
        FragmentManager fm = getSupportFragmentManager();
        ActionableOptionsDialogFragment alertDialog = new ActionableOptionsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "PLEASE CONFIRM");
        bundle.putString("dialog_body", dialogBody);
        bundle.putString("dialog_positive_button", "YES");
        bundle.putString("dialog_negative_button", "NO");
        alertDialog.setArguments(bundle);
        alertDialog.setButtonTapListener(isPositive -> {
            if (isPositive) {
                if (actionNumber == 0) {
                    overwriteLoadout();
                } else if (actionNumber == 1) {
                    deleteLoadout();
                }
            }
        });
        alertDialog.show(fm, "Sample Fragment");
    }

    private void overwriteLoadout() {
        // Overwriting leaves didUpdateIdentifiers and shouldRefreshInventory unchanged, so it
        // alone does not alter the result sent back to the caller.
        mInventoryCalls.snapshotLoadout(mLoadoutFullDefinition);
        mInventoryCalls.setActionResultListener(result -> {
            if (result.getResult().equals("success")) {
                String toastText = "Loadout \"" + mLoadoutFullDefinition.getLoadoutName() + "\" is overwritten successfully.";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 0, true);
            } else {
                String toastText = "Failed to overwrite loadout \"" + mLoadoutFullDefinition.getLoadoutName() + "\".";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 1, false);
            }
        });
    }

    private void showUpdateIdentifiersDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LoadoutIdentifiersDialog loadoutIdentifiersDialog = new LoadoutIdentifiersDialog();

        Bundle bundle = new Bundle();

        // The loadout and the three definition maps from the launching intent are forwarded so the
        // dialog can show the current identifiers.
        bundle.putParcelable("in_game_loadout", mLoadoutFullDefinition);
        bundle.putSerializable("color_definition_map", mColorDefinitionMap);
        bundle.putSerializable("name_definition_map", mNameDefinitionMap);
        bundle.putSerializable("icon_definition_map", mIconDefinitionMap);

        loadoutIdentifiersDialog.setArguments(bundle);
        // The action type is ignored. The field takes the dialog's loadout before the server call,
        // so it keeps that version even if the update below fails.
        loadoutIdentifiersDialog.setLoadoutActionsListener((loadoutActionType, updatedLoadout) -> {
            mLoadoutFullDefinition = updatedLoadout;
            updateLoadoutIdentifiers();
        });
        loadoutIdentifiersDialog.show(fm, "Sample Fragment");
    }

    private void updateLoadoutIdentifiers() {
        mInventoryCalls.updateLoadoutIdentifiers(mLoadoutFullDefinition);
        mInventoryCalls.setActionResultListener(result -> {
            // Only a successful update sets didUpdateIdentifiers, which makes leaving the screen
            // return 502 with the updated loadout, and refreshes the header text.
            if (result.getResult().equals("success")) {
                didUpdateIdentifiers = true;
                setLoadoutName();
                String toastText = "Loadout identifiers are updated successfully.";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 0, true);
            } else {
                String toastText = "Failed to update loadout identifiers.";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 1, false);
            }
        });
    }

    private void askToDeleteLoadout() {
        showPromptDialog("Are you sure you want to delete this loadout?",1);
    }

    private void deleteLoadout() {
        mInventoryCalls.deleteLoadout(mLoadoutFullDefinition);
        mInventoryCalls.setActionResultListener(result -> {
            // On success the screen closes with code 501, returning the deleted loadout and the
            // refresh flag. On failure it stays open and shows a toast.
            if (result.getResult().equals("success")) {
                Intent intent = new Intent();
                intent.putExtra("in_game_loadout", mLoadoutFullDefinition);
                intent.putExtra("bundle_refresh_inventory", shouldRefreshInventory);
                setResult(501, intent);
                finish();
            } else {
                String toastText = "Failed to delete loadout \"" + mLoadoutFullDefinition.getLoadoutName() + "\".";
                mCommonFunctions.displayToast(InGameLoadoutsActivity.this, toastText, 1, false);
            }
        });
    }

    private void setSwipeRefreshLayout() {
        mSwipeRefreshLayoutInGameLoadouts.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutInGameLoadouts.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        // A pull gesture calls refreshInGameLoadouts. onResume calls it directly after showing the
        // spinner itself.
        mSwipeRefreshLayoutInGameLoadouts.setOnRefreshListener(this::refreshInGameLoadouts);
    }

    private void refreshInGameLoadouts() {
        // The content is dimmed to half opacity while the inventory request runs, and restored in
        // the listener whatever the outcome.
        mNestedScrollViewInGameLoadouts.animate().alpha(0.5f).setDuration(200).setListener(null);
        mLinearLayoutInfoAndButtons.animate().alpha(0.5f).setDuration(200).setListener(null);
        mInventoryCalls.getInventory();

        mInventoryCalls.setActionResultListener(result -> {
            // The spinner is stopped first, whether the reload worked or not.
            mSwipeRefreshLayoutInGameLoadouts.setRefreshing(false);

            if (result.getResult().equals("success")) {
                // On success the sections, banners and adapters are rebuilt from the item map as
                // it now stands.
                getSectionedLoadoutsList();
            } else {
                // The server's error code is added to the message. The existing sections stay as
                // they were.
                String toastText = "Bungie.net is down. Please try again later. (Code: " + result.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, toastText, 1, false);
            }

            mNestedScrollViewInGameLoadouts.animate().alpha(1.0f).setDuration(200).setListener(null);
            mLinearLayoutInfoAndButtons.animate().alpha(1.0f).setDuration(200).setListener(null);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling setRefreshing(true) only shows the spinner and does not fire the refresh
        // listener. That is why the reload is started directly here.
        if (mCommonFunctions.shouldRefreshActivity()) {
            mSwipeRefreshLayoutInGameLoadouts.setRefreshing(true);
            refreshInGameLoadouts();
        }
    }
}
