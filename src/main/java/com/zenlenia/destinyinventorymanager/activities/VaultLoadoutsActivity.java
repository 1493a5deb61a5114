/*
 * Shows one saved loadout for one character, keyed by the character id and loadout name passed in
 * the launching intent, and lets the user edit, save, rename, clear, delete, import or apply it.
 * All saved loadouts live in one JSON string in shared preferences: a map from character id to a
 * map from loadout name to the list of bucket slots. Each write reads the whole map, changes one
 * entry and writes it back. The recycler adapter owns the editable slot list and the "modified"
 * flag. Its selection callback recomputes the double-exotic warning and the power and stat
 * summary. Equipping first refreshes the inventory, then sorts the slot items into equip and
 * transfer batches and sends them in sequence.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutBucketInfo;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.WriteCommentDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts.VaultLoadoutItemsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VaultLoadoutsActivity extends AppCompatActivity {
    private SharedPreferences mSharedPreferences;
    private RecyclerView mRecyclerViewVaultItems;
    private VaultLoadoutItemsRecyclerAdapter mVaultLoadoutItemsRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayoutVaultLoadouts;
    private InventoryCalls mInventoryCalls;
    /**
     * Items keyed by item instance id, taken from CommonFunctions and replaced after each
     * successful inventory refresh; slot lookups, power sums and equip lists all resolve instance
     * ids through it.
     */
    private HashMap<String, ItemFullDefinition> mItemsMap;
    private String mCharacterId;
    /**
     * Current loadout name and the key under which this loadout is stored for mCharacterId;
     * renaming changes it in place, so later saves and deletes use the new name.
     */
    private String mLoadoutName;

    private LinearLayout mLinearLayoutInfoAndButtons;
    private LinearLayout mLinearLayoutDoubleExotics;
    private TextView mTextViewDoubleExotics;
    private TextView mTextViewHeader;

    private TextView mTextViewPowerInfo;
    private TickerView mTickerViewPowerValue;
    private LinearLayout mLinearLayoutStatValues;
    private ImageView mImageViewStat1;
    private TickerView mTickerViewStatValue1;
    private ImageView mImageViewStat2;
    private TickerView mTickerViewStatValue2;
    private ImageView mImageViewStat3;
    private TickerView mTickerViewStatValue3;
    private ImageView mImageViewStat4;
    private TickerView mTickerViewStatValue4;
    private ImageView mImageViewStat5;
    private TickerView mTickerViewStatValue5;
    private ImageView mImageViewStat6;
    private TickerView mTickerViewStatValue6;

    /**
     * Recomputed by checkForDoubleExotics from the adapter's current slots; while either flag is
     * true, saving and equipping are refused with a toast.
     */
    private boolean hasDoubleExoticArmor = false;
    private boolean hasDoubleExoticWeapons = false;
    /**
     * Set after any write to the stored loadouts (save, rename of a stored loadout, delete) so
     * that finishActivity returns result code 601 to the caller instead of leaving the default
     * result.
     */
    private boolean shouldReloadVaultLoadoutsList = false;

    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();





    /**
     * Setup runs only while the shared singleton still holds data; otherwise the user is sent to
     * login and none of the views or fields below are initialised. The order matters:
     * setReferences loads the intent values and items map that setHeader and the adapter need.
     * setLoadoutPowerLevelStyle binds the ticker views that setLoadoutPowerValue writes to during
     * adapter setup. setDoubleExoticsStyle binds the warning text before any selection callback
     * can fill it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault_loadouts);
        if (!mCommonFunctions.isSingletonDestroyed()){
            drawBehindStatusBar();
            setReferences();
            setHeader();
            setLoadoutPowerLevelStyle();
            setDoubleExoticsStyle();
            setButtons();
            setLoadoutItemsAdapter();
            setSwipeRefreshLayout();
            setBackPressListener();
        }else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /**
     * Lets the window draw edge to edge, then gives the root layout margins equal to the system
     * bar insets. Returning CONSUMED stops the insets from being passed on to child views.
     */
    private void drawBehindStatusBar(){
        LinearLayout layout = findViewById(R.id.linear_layout_vault_loadouts_main);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(layout, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin = insets.top;
            lp.leftMargin = insets.left;
            lp.rightMargin = insets.right;
            lp.bottomMargin = insets.bottom;
            view.setLayoutParams(lp);
            // The header is sized from the top inset on each inset pass, so it grows with the
            // status bar instead of using a fixed height.
            setHeaderHeight(insets.top);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * For example, a 24 px top inset gives a header height of 24 px plus the pixel size of 44 dp
     * on this screen. requestLayout is needed because the params object is changed in place rather
     * than set again.
     */
    private void setHeaderHeight(int statusBarHeight){
        FrameLayout frameLayout = findViewById(R.id.frame_layout_vault_loadouts_header);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = statusBarHeight+mCommonFunctions.convertDpToPx(this, 44);
        frameLayout.requestLayout();
    }

    private void setReferences(){
        Intent intent = getIntent();
        mSharedPreferences = this.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        mInventoryCalls = new InventoryCalls(this);
        // Both extras are required by the rest of the screen: mCharacterId selects the character's
        // loadouts and class icon, and mLoadoutName is the key used for every read and write of
        // the stored map.
        mCharacterId = intent.getStringExtra("character_id");
        mLoadoutName = intent.getStringExtra("loadout_name");

        mSwipeRefreshLayoutVaultLoadouts = findViewById(R.id.swipe_refresh_layout_vault_loadouts);
        mLinearLayoutInfoAndButtons = findViewById(R.id.linear_layout_vault_loadouts_info_and_buttons);
        mLinearLayoutDoubleExotics = findViewById(R.id.linear_layout_vault_loadouts_double_exotics);

        // Taken once here; the power summary and the equip lists read this copy, and only
        // updateItemsMap replaces it.
        mItemsMap = mCommonFunctions.getItemsMap();
    }

    private void setHeader(){
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_vault_loadouts_back_button);
        mTextViewHeader = findViewById(R.id.text_view_vault_loadouts_header);

        mTextViewHeader.setTypeface(mCommonFunctions.getRegularFont(this));

        setLoadoutName();

        //Close activity.
        linearLayoutBack.setOnClickListener(view -> checkToFinishActivity());
    }

    private void setLoadoutPowerLevelStyle(){
        mLinearLayoutStatValues = findViewById(R.id.linear_layout_loadouts_stat_values);
        mTextViewPowerInfo = findViewById(R.id.text_view_loadouts_power_info);
        ImageView imageViewClassIcon = findViewById(R.id.image_view_loadouts_class_icon);
        ImageView imageViewPowerIcon = findViewById(R.id.image_view_loadouts_power_icon);
        mTickerViewPowerValue = findViewById(R.id.ticker_view_loadouts_power_value);

        mImageViewStat1 = findViewById(R.id.image_view_loadouts_stat_1);
        mImageViewStat2 = findViewById(R.id.image_view_loadouts_stat_2);
        mImageViewStat3 = findViewById(R.id.image_view_loadouts_stat_3);
        mImageViewStat4 = findViewById(R.id.image_view_loadouts_stat_4);
        mImageViewStat5 = findViewById(R.id.image_view_loadouts_stat_5);
        mImageViewStat6 = findViewById(R.id.image_view_loadouts_stat_6);

        mTickerViewStatValue1 = findViewById(R.id.ticker_view_loadouts_stat_value_1);
        mTickerViewStatValue2 = findViewById(R.id.ticker_view_loadouts_stat_value_2);
        mTickerViewStatValue3 = findViewById(R.id.ticker_view_loadouts_stat_value_3);
        mTickerViewStatValue4 = findViewById(R.id.ticker_view_loadouts_stat_value_4);
        mTickerViewStatValue5 = findViewById(R.id.ticker_view_loadouts_stat_value_5);
        mTickerViewStatValue6 = findViewById(R.id.ticker_view_loadouts_stat_value_6);

        mTextViewPowerInfo.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewPowerValue.setTypeface(mCommonFunctions.getBoldRegularFont(this));

        mTickerViewStatValue1.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue2.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue3.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue4.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue5.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue6.setTypeface(mCommonFunctions.getRegularFont(this));

        imageViewClassIcon.setImageDrawable(mCommonFunctions.getClassIcon(this, getClassTypeFromCharacterId()));
        imageViewPowerIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);

        // Restricting every ticker to the digit list means each value change animates by scrolling
        // through digits only.
        mTickerViewPowerValue.setCharacterLists(TickerUtils.provideNumberList());

        mTickerViewStatValue1.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue2.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue3.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue4.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue5.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue6.setCharacterLists(TickerUtils.provideNumberList());

        // This hint is shown until all nine counted slots are filled. setLoadoutPowerValue toggles
        // between this text and the stat row.
        mTextViewPowerInfo.setText("Select all slots to display\nloadout power level");
    }

    /**
     * Scans all characters and keeps the class type of the last one whose id matches. It returns
     * "not_found" when no character matches, and that value is passed on to getClassIcon as is.
     */
    private String getClassTypeFromCharacterId(){
        ArrayList<CharacterInfo> characterInfoArrayList = mDataStorage.getCharactersList();
        String classType = "not_found";
        for (int i = 0; i < characterInfoArrayList.size(); i++){
            if (characterInfoArrayList.get(i).getCharacterId().equals(mCharacterId)){
                classType = characterInfoArrayList.get(i).getClassType();
            }
        }
        return classType;
    }

    //************************************************************************
    //********************* CLOSING / FINISHING ACTIVITY *********************
    //************************************************************************

    private void checkToFinishActivity(){
        // Called by both the header back button and the system back gesture. Unsaved edits trigger
        // the save prompt; otherwise the screen closes at once with the reload result if needed.
        if (isModified()){
            displaySavePromptDialog();
        }else {
            finishActivity();
        }
    }

    /**
     * The adapter owns this flag. It is set by edits in the list and cleared only through
     * setRecyclerViewModifiedValue after a successful save.
     */
    private boolean isModified(){
        return mVaultLoadoutItemsRecyclerAdapter.getModified();
    }

    private void displaySavePromptDialog(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActionableOptionsDialogFragment actionableOptionsDialogFragment = new ActionableOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialog_title", "PLEASE CONFIRM");
        args.putString("dialog_body", "Do you want to save the changes to your loadout?");
        args.putString("dialog_positive_button", "YES");
        args.putString("dialog_negative_button", "NO");
        actionableOptionsDialogFragment.setArguments(args);
        // YES goes through the double-exotic check, so while a double exotic is selected the
        // screen shows a toast and stays open instead of closing. NO closes without saving.
        actionableOptionsDialogFragment.setButtonTapListener(buttonTap ->{
            if (buttonTap){
                checkToSaveLoadout(true);
            }else {
                finishActivity();
            }
        });
        actionableOptionsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    private void finishActivity(){
        // Result 601 is set only when stored loadouts changed. Otherwise finish() runs with
        // whatever result was set before, by default RESULT_CANCELED.
        if (shouldReloadVaultLoadoutsList){
            Intent intent = new Intent();
            setResult(601, intent);
        }
        finish();
    }

    //************************************************************************
    //********************* SETTING UP COMPONENTS ****************************
    //************************************************************************

    private void setLoadoutName(){
        mTextViewHeader.setText(mLoadoutName);
    }

    private void setDoubleExoticsStyle(){
        ImageView imageView = findViewById(R.id.image_view_vault_loadouts_double_exotics);
        mTextViewDoubleExotics = findViewById(R.id.text_view_vault_loadouts_double_exotics);
        // Icon and text share the not-found colour, so the double-exotic warning reads as an error
        // line. Its visibility is controlled separately by checkToDisplayDoubleExoticMessages.
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorLoadoutItemNotFound), PorterDuff.Mode.SRC_IN);
        mTextViewDoubleExotics.setTypeface(mCommonFunctions.getRegularFont(this));
        mTextViewDoubleExotics.setTextColor(ContextCompat.getColor(this, R.color.colorLoadoutItemNotFound));
    }

    private void setButtons(){
        TextView textViewEquipButton = findViewById(R.id.text_view_vault_loadouts_equip_button);
        TextView textViewImportButton = findViewById(R.id.text_view_vault_loadouts_import_button);
        TextView textViewSaveButton = findViewById(R.id.text_view_vault_loadouts_save_button);
        TextView textViewRenameButton = findViewById(R.id.text_view_vault_loadouts_rename_button);
        TextView textViewClearButton = findViewById(R.id.text_view_vault_loadouts_clear_button);
        TextView textViewDeleteButton = findViewById(R.id.text_view_vault_loadouts_delete_button);

        textViewEquipButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewImportButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewSaveButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewRenameButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewClearButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewDeleteButton.setTypeface(mCommonFunctions.getRegularFont(this));

        textViewEquipButton.setText("Equip/Transfer");
        textViewImportButton.setText("Import");
        textViewSaveButton.setText("Save");
        textViewRenameButton.setText("Rename");
        textViewClearButton.setText("Clear");
        textViewDeleteButton.setText("Delete");

        textViewEquipButton.setOnClickListener(view -> checkToEquipAndTransferLoadout());
        textViewImportButton.setOnClickListener(view -> importLoadout());
        // The Save button passes false, so after a successful save the screen stays open; only the
        // back-prompt path passes true.
        textViewSaveButton.setOnClickListener(view -> checkToSaveLoadout(false));
        textViewRenameButton.setOnClickListener(view -> displayRequestLoadoutNameDialogFragment());
        textViewClearButton.setOnClickListener(view -> clearLoadout());
        textViewDeleteButton.setOnClickListener(view -> askToDeleteLoadout());
    }

    //************************************************************************
    //********************* RECYCLERVIEW SETUP *******************************
    //************************************************************************

    private void setLoadoutItemsAdapter(){
        mRecyclerViewVaultItems = findViewById(R.id.recycler_view_vault_loadout_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewVaultItems.setLayoutManager(layoutManager);

        // The same list object is summarised here and then handed to the adapter, which edits it
        // in place from then on.
        ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = getLoadoutList();
        setLoadoutPowerValue(loadoutBucketInfoArrayList);
        mVaultLoadoutItemsRecyclerAdapter = new VaultLoadoutItemsRecyclerAdapter(this, mCharacterId,
                mCommonFunctions.getItemsMap(), loadoutBucketInfoArrayList);

        // Each slot selection re-runs the double-exotic check and the power summary against the
        // adapter's live list. The instance id and save-tap arguments are not used here.
        mVaultLoadoutItemsRecyclerAdapter.setLoadoutItemSelectionListener((itemInstanceId, saveButtonTap) ->{
            checkForDoubleExotics();
            setLoadoutPowerValue(mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList());
        });

        mRecyclerViewVaultItems.setAdapter(mVaultLoadoutItemsRecyclerAdapter);
    }

    /**
     * Walks the slots and resolves each instance id through mItemsMap. Empty slots and ids missing
     * from the map are skipped. Ghosts are never counted. Every other resolved item adds one to
     * count, and only non-subclass items add their power to sum. Subclass and armor stats are
     * summed per stat name, using new StatInfo copies so the items' own stat objects are not
     * changed.
     */
    private void setLoadoutPowerValue(ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList){
        int sum = 0;
        int count = 0;
        HashMap<String, StatInfo> statInfoHashMap = new HashMap<>();
        for (int i = 0; i < loadoutBucketInfoArrayList.size(); i++){
            String itemInstanceId = loadoutBucketInfoArrayList.get(i).getEquipItemInstanceId();
            if (itemInstanceId != null){
                if (mItemsMap.containsKey(itemInstanceId)){
                    ItemFullDefinition item = mItemsMap.get(itemInstanceId);
                    String bucketName = item.getBucketName();
                    String bucketId = item.getSecondaryBucketName();
                    // The ghost slot is excluded before counting, so a full loadout counts nine:
                    // subclass, three weapons and five armor pieces.
                    if (!mCommonFunctions.isGhost(bucketName, bucketId)){
                        count++;
                        if (!mCommonFunctions.isSubclass(bucketName, bucketId)){
                            sum+=item.getPower();
                        }
                        // Weapon stats are left out; only subclass and armor stats add to the six
                        // displayed totals.
                        if (mCommonFunctions.isSubclass(bucketName, bucketId) || mCommonFunctions.isArmor(bucketName, bucketId)){
                            for (Map.Entry<String,StatInfo> entryItem : item.getStatsMap().entrySet()) {
                                String key = entryItem.getKey();
                                StatInfo value = entryItem.getValue();
                                if (statInfoHashMap.containsKey(key)){
                                    int newValue = statInfoHashMap.get(key).getValue();
                                    statInfoHashMap.get(key).setValue(newValue+value.getValue());
                                }else {
                                    // The first item with a given stat creates a fresh StatInfo
                                    // holding its value; later items add their values to that
                                    // copy.
                                    statInfoHashMap.put(key, new StatInfo(value.getName(),
                                            value.getIconUrl(), value.getStatHash(), value.getValue()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any slot left empty or not found keeps count below nine, so the summary appears only for
        // a complete loadout.
        if (count == 9){ //Subclass plus 8 weapons and armor pieces (ghost not counted).
            // Power is the integer average of the eight weapon and armor items, with the subclass
            // contributing nothing to sum. For example, seven items at 1810 and one at 1817 give
            // 14487, and 14487/8 shows 1810.
            int powerLevel = sum/8;
            mTickerViewPowerValue.setText(String.valueOf(powerLevel));
            // Each display position tries one stat name first, then a second name. Whichever key
            // the summed map holds fills that icon and ticker.
            setStat(statInfoHashMap, "Mobility", "Health", mImageViewStat1, mTickerViewStatValue1);
            setStat(statInfoHashMap, "Resilience", "Melee", mImageViewStat2, mTickerViewStatValue2);
            setStat(statInfoHashMap, "Recovery", "Grenade", mImageViewStat3, mTickerViewStatValue3);
            setStat(statInfoHashMap, "Discipline", "Super", mImageViewStat4, mTickerViewStatValue4);
            setStat(statInfoHashMap, "Intellect", "Class", mImageViewStat5, mTickerViewStatValue5);
            setStat(statInfoHashMap, "Strength", "Weapons", mImageViewStat6, mTickerViewStatValue6);
            mTextViewPowerInfo.setVisibility(View.GONE);
            mLinearLayoutStatValues.setVisibility(View.VISIBLE);
        }else {
            mLinearLayoutStatValues.setVisibility(View.GONE);
            mTextViewPowerInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When neither name is in the map, the image and ticker are left untouched, so they keep
     * whatever they showed before.
     */
    private void setStat(HashMap<String,StatInfo> statInfoHashMap, String statName, String secondaryStat, ImageView imageView, TickerView tickerView){
        if (statInfoHashMap.containsKey(statName)){
            StatInfo statInfo = statInfoHashMap.get(statName);
            mCommonFunctions.loadImageWithPlaceholder(this, statInfo.getIconUrl(), imageView, R.drawable.transparent_placeholder_96x96);
            tickerView.setText(String.valueOf(statInfo.getValue()));
        }else if (statInfoHashMap.containsKey(secondaryStat)){
            StatInfo statInfo = statInfoHashMap.get(secondaryStat);
            mCommonFunctions.loadImageWithPlaceholder(this, statInfo.getIconUrl(), imageView, R.drawable.transparent_placeholder_96x96);
            tickerView.setText(String.valueOf(statInfo.getValue()));
        }
    }

    /**
     * Counts exotic-tier items in armor buckets and in weapon buckets among the current slots,
     * using each slot's bucket name with "not_found" as the second bucket argument. Slots whose
     * instance id is not in mItemsMap are ignored. More than one of either kind sets the matching
     * flag.
     */
    private void checkForDoubleExotics(){
        ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList();
        int numberOfExoticArmor = 0;
        int numberOfExoticWeapons = 0;
        for (int i=0; i<loadoutBucketInfoArrayList.size(); i++) {
            LoadoutBucketInfo loadoutBucketInfo = loadoutBucketInfoArrayList.get(i);
            if (loadoutBucketInfo != null) {
                String itemInstanceId = loadoutBucketInfo.getEquipItemInstanceId();
                if (mItemsMap.containsKey(itemInstanceId)) {
                    ItemFullDefinition item = mItemsMap.get(itemInstanceId);
                    String tierTypeName = item.getTierTypeName();
                    // An item tested as armor is not then tested as a weapon, so each slot adds to
                    // at most one counter.
                    if (mCommonFunctions.isArmor(loadoutBucketInfo.getBucketName(), "not_found") && tierTypeName.equals("Exotic")) {
                        numberOfExoticArmor++;
                    } else if (mCommonFunctions.isWeapon(loadoutBucketInfo.getBucketName(), "not_found") && tierTypeName.equals("Exotic")) {
                        numberOfExoticWeapons++;
                    }
                }
            }
        }

        hasDoubleExoticArmor = (numberOfExoticArmor>1);
        hasDoubleExoticWeapons = (numberOfExoticWeapons>1);
        checkToDisplayDoubleExoticMessages();
    }

    /**
     * The same three-way message choice appears in checkToSaveLoadout and
     * checkToEquipAndTransferLoadout with different endings; this one fills the in-screen warning
     * rather than a toast.
     */
    private void checkToDisplayDoubleExoticMessages(){
        if (hasDoubleExoticArmor|| hasDoubleExoticWeapons){
            String message;
            if (hasDoubleExoticArmor && !hasDoubleExoticWeapons){
                message = "Please select only one exotic armor before equipping.";
            } else if (!hasDoubleExoticArmor){
                message = "Please select only one exotic weapon before equipping.";
            }else {
                message = "Please select only one exotic armor & weapon before equipping.";
            }
            mTextViewDoubleExotics.setText(message);
            mLinearLayoutDoubleExotics.setVisibility(View.VISIBLE);
        }else {
            mLinearLayoutDoubleExotics.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the whole stored map on each call. It falls back to the ten-slot empty template when
     * nothing is stored, when the character has no loadouts, or when this name is absent. A stored
     * list is returned as parsed, so its slot order and length are whatever was saved.
     */
    private ArrayList<LoadoutBucketInfo> getLoadoutList(){
        String loadoutsJson = mSharedPreferences.getString("loadout_save_map", "not_found");
        Type type = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>(){}.getType();
        Gson gson = new Gson();
        if (!loadoutsJson.equals("not_found")){
            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutsSaveMap = gson.fromJson(loadoutsJson, type);
            if (loadoutsSaveMap.containsKey(mCharacterId)){
                HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutsMap = loadoutsSaveMap.get(mCharacterId);
                if (characterLoadoutsMap.containsKey(mLoadoutName)){
                    return characterLoadoutsMap.get(mLoadoutName);
                }else {
                    return getEmptyLoadoutList();
                }
            }else {
                return getEmptyLoadoutList();
            }
        }else {
            return getEmptyLoadoutList();
        }
    }

    /**
     * Template of ten slots in display order, each with null equip and transfer instance ids. Its
     * bucket names match the keys getEquippedItemsMap builds, which is how importLoadout matches
     * slots to equipped items.
     */
    private ArrayList<LoadoutBucketInfo> getEmptyLoadoutList(){
        ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = new ArrayList<>();
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Subclass", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Kinetic Weapons", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Energy Weapons", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Power Weapons", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Helmet", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Gauntlets", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Chest Armor", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Leg Armor", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Class Armor", null, null));
        loadoutBucketInfoArrayList.add(new LoadoutBucketInfo("Ghost", null, null));
        return loadoutBucketInfoArrayList;
    }

    //************************************************************************
    //*********************** SWIPE REFRESH LAYOUT ***************************
    //************************************************************************

    private void setSwipeRefreshLayout(){
        mSwipeRefreshLayoutVaultLoadouts.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutVaultLoadouts.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        // A user pull refreshes with isEquippingAfterRefresh false, which dims the list and
        // buttons instead of showing the updating toast.
        mSwipeRefreshLayoutVaultLoadouts.setOnRefreshListener(() -> refreshVaultLoadouts(false));
    }

    /**
     * Requests a fresh inventory and reacts when the result listener fires. Plain refreshes dim
     * and restore the list and button area. An equip refresh shows a toast instead and, only on
     * success, builds and sends the equip and transfer lists from the refreshed items map. On
     * failure the error code from the result goes into the toast and no equip is attempted.
     */
    private void refreshVaultLoadouts(boolean isEquippingAfterRefresh){
        if (!isEquippingAfterRefresh) {
            mRecyclerViewVaultItems.animate().alpha(0.5f).setDuration(200).setListener(null);
            mLinearLayoutInfoAndButtons.animate().alpha(0.5f).setDuration(200).setListener(null);
        }else {
            mCommonFunctions.displayToast(this, "Updating item info...", Toast.LENGTH_SHORT, true);
        }

        mInventoryCalls.getInventory();
        // The listener is set after getInventory is called and replaces any earlier one on
        // mInventoryCalls.
        mInventoryCalls.setActionResultListener(success -> {
            // The spinner is stopped on both success and failure, so a failed refresh never leaves
            // it running.
            mSwipeRefreshLayoutVaultLoadouts.setRefreshing(false);
            if (success.getResult().equals("success")) {
                updateItemsMap();
                if (isEquippingAfterRefresh){
                    getEquipAndTransferLists();
                }
            } else {
                String toastText = "Bungie.net is down. Please try again later. (Code: " + success.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, toastText, Toast.LENGTH_LONG, false);
            }
            // The alpha is restored on both outcomes, matching the dimming applied at the start of
            // a plain refresh.
            if (!isEquippingAfterRefresh) {
                mRecyclerViewVaultItems.animate().alpha(1f).setDuration(200).setListener(null);
                mLinearLayoutInfoAndButtons.animate().alpha(1f).setDuration(200).setListener(null);
            }
        });
    }

    /**
     * Replaces the activity's map and the adapter's together so that slot rendering and the power
     * and equip logic resolve ids against the same data.
     */
    private void updateItemsMap(){
        mItemsMap = mCommonFunctions.getItemsMap();
        mVaultLoadoutItemsRecyclerAdapter.refreshItemsMap(mItemsMap);
    }

    //************************************************************************
    //********************* CLEAR / IMPORT / SAVE ****************************
    //************************************************************************

    private void clearLoadout(){
        // Gives the adapter a new empty template, then resets the warnings. checkForDoubleExotics
        // recomputes the flags from the cleared list, which has no ids and so no exotics. A second
        // empty template makes count zero, which hides the stat row and shows the hint text.
        mVaultLoadoutItemsRecyclerAdapter.refreshLoadoutItemsList(getEmptyLoadoutList());
        hasDoubleExoticArmor = false;
        hasDoubleExoticWeapons = false;
        checkForDoubleExotics();
        setLoadoutPowerValue(getEmptyLoadoutList());
    }

    /**
     * Fills only the slots that are empty or whose stored instance id is no longer in mItemsMap,
     * using the item equipped on this character in the bucket of the same name. Slots that already
     * hold a known item keep it. The adapter's list is edited in place, then handed back so the
     * adapter redraws, and the power summary is recomputed.
     */
    private void importLoadout(){
        HashMap<String, ItemFullDefinition> equippedItemsMap = getEquippedItemsMap();
        ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList();
        for (int i = 0; i < loadoutBucketInfoArrayList.size(); i++){
            LoadoutBucketInfo loadoutBucketInfo = loadoutBucketInfoArrayList.get(i);
            if (loadoutBucketInfo.getEquipItemInstanceId() == null || !mItemsMap.containsKey(loadoutBucketInfo.getEquipItemInstanceId())){
                if (equippedItemsMap.containsKey(loadoutBucketInfo.getBucketName())){
                    loadoutBucketInfo.setEquipItemInstanceId(equippedItemsMap.get(loadoutBucketInfo.getBucketName()).getInstanceId());
                }
            }
        }
        mVaultLoadoutItemsRecyclerAdapter.refreshLoadoutItemsList(loadoutBucketInfoArrayList);
        setLoadoutPowerValue(loadoutBucketInfoArrayList);
    }

    /**
     * Builds a map from bucket name to the first matching item in that bucket of this character's
     * inventory. Subclass entries match on transfer status 3, and armor, weapon and ghost entries
     * on status 1. Other buckets are skipped. The result is empty when the shared items map is
     * null.
     */
    private HashMap<String, ItemFullDefinition> getEquippedItemsMap(){
        HashMap<String, ItemFullDefinition> equippedItemsMap = new HashMap<>();
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> itemsMap = mDataStorage.getPlayerAndVaultItemsMap();
        if (itemsMap != null) {
            HashMap<String, ArrayList<ItemFullDefinition>> characterInventory = itemsMap.get(mCharacterId);
            for (Map.Entry<String, ArrayList<ItemFullDefinition>> entry : characterInventory.entrySet()) {
                String key = entry.getKey();
                ArrayList<ItemFullDefinition> value = entry.getValue();
                if (key.equals("Subclass")) {
                    for (int i = 0; i < value.size(); i++) {
                        ItemFullDefinition item = value.get(i);
                        int transferStatus = item.getTransferStatus();
                        if (transferStatus == 3) {
                            equippedItemsMap.put(key, item);
                            break;
                        }
                    }
                } else if (mCommonFunctions.isArmor(key, "not_found") || mCommonFunctions.isWeapon(key, "not_found") || mCommonFunctions.isGhost(key, "not_found")) {
                    for (int i = 0; i < value.size(); i++) {
                        ItemFullDefinition item = value.get(i);
                        int equipState = item.getTransferStatus();
                        if (equipState == 1) {
                            equippedItemsMap.put(key, item);
                            break;
                        }
                    }
                }
            }
        }
        return equippedItemsMap;
    }

    /**
     * Both the Save button and the back-prompt YES go through here. While either double-exotic
     * flag is set, a toast explains which kind must be reduced and nothing is written or closed.
     */
    private void checkToSaveLoadout(boolean shouldFinishActivityAfterSave){
        if (hasDoubleExoticArmor|| hasDoubleExoticWeapons){
            String message;
            if (hasDoubleExoticArmor && !hasDoubleExoticWeapons){
                message = "Please select only one exotic armor before saving.";
            } else if (!hasDoubleExoticArmor){
                message = "Please select only one exotic weapon before saving.";
            }else {
                message = "Please select only one exotic armor & weapon before saving.";
            }
            mCommonFunctions.displayToast(this, message, Toast.LENGTH_LONG, false);
        }else {
            saveLoadout(shouldFinishActivityAfterSave);
        }
    }

    /**
     * Reads the full stored map, or starts a new one when nothing is stored, and puts the
     * adapter's current list under this character and name. A save under an existing name replaces
     * that entry. commit writes synchronously, so the data is stored before the screen may finish
     * below.
     */
    private void saveLoadout(boolean shouldFinishActivityAfterSave){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String loadoutsJson = mSharedPreferences.getString("loadout_save_map", "not_found");
        Type type = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>(){}.getType();
        Gson gson = new Gson();
        if (!loadoutsJson.equals("not_found")){
            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutsSaveMap = gson.fromJson(loadoutsJson, type);
            HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutsMap;
            if (loadoutsSaveMap.containsKey(mCharacterId)){
                characterLoadoutsMap = loadoutsSaveMap.get(mCharacterId);
            }else {
                characterLoadoutsMap = new HashMap<>();
            }
            // Stores the adapter's live list object, so the JSON reflects every slot edit made up
            // to this moment.
            characterLoadoutsMap.put(mLoadoutName, mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList());
            loadoutsSaveMap.put(mCharacterId, characterLoadoutsMap);

            editor.putString("loadout_save_map", gson.toJson(loadoutsSaveMap, type));
            editor.commit();
        }else {
            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutsSaveMap = new HashMap<>();
            HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutsMap = new HashMap<>();
            characterLoadoutsMap.put(mLoadoutName, mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList());
            loadoutsSaveMap.put(mCharacterId, characterLoadoutsMap);

            editor.putString("loadout_save_map", gson.toJson(loadoutsSaveMap, type));
            editor.commit();
        }
        // Clearing the flag means a later back press closes without prompting, until the list is
        // edited again.
        setRecyclerViewModifiedValue(false);
        shouldReloadVaultLoadoutsList = true;

        mCommonFunctions.displayToast(this, "Loadout saved successfully.", Toast.LENGTH_SHORT, true);

        // Only the back-prompt path asks to close here, and it closes with result 601 because the
        // reload flag was just set.
        if (shouldFinishActivityAfterSave){
            finishActivity();
        }
    }

    private void setRecyclerViewModifiedValue(boolean status){
        mVaultLoadoutItemsRecyclerAdapter.setModified(status);
    }

    //************************************************************************
    //************************** RENAME / DELETE *****************************
    //************************************************************************

    private void displayRequestLoadoutNameDialogFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        WriteCommentDialogFragment writeCommentDialogFragment = new WriteCommentDialogFragment();
        Bundle args = new Bundle();
        // Opens the shared text-entry dialog with index 1 and "not_found" as the starting comment.
        // The entered text comes back through checkLoadoutName.
        args.putString("user_comment", "not_found");
        args.putInt("dialog_index", 1);
        writeCommentDialogFragment.setArguments(args);
        writeCommentDialogFragment.setUserCommentListener(this::checkLoadoutName);
        writeCommentDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Trims the ends, then removes any inner newlines; for example "  Raid\nSet \n" becomes
     * "RaidSet". Empty names and names already used by this character are rejected with a toast.
     * Otherwise, a stored loadout under the old name is moved to the new key and committed. The
     * in-screen name changes either way, so an unsaved loadout is later saved under the new name.
     */
    private void checkLoadoutName(String loadoutName){
        loadoutName = loadoutName.trim().replace("\n","");
        if (!loadoutName.isEmpty()){
            if (mCommonFunctions.hasSameLoadoutName(this, mCharacterId, loadoutName)){
                String toastText = "You already have a loadout with this name. Please use a different name.";
                mCommonFunctions.displayToast(this, toastText, Toast.LENGTH_LONG, false);
            }else {
                String loadoutsJson = mSharedPreferences.getString("loadout_save_map", "not_found");
                if (!loadoutsJson.equals("not_found")) {
                    Type type = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>() {}.getType();
                    Gson gson = new Gson();
                    HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutsSaveMap = gson.fromJson(loadoutsJson, type);
                    if (loadoutsSaveMap.containsKey(mCharacterId)) {
                        HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutsMap = loadoutsSaveMap.get(mCharacterId);
                        // Rename rewrites storage only when a loadout with the old name is already
                        // saved; the reload flag is set only in that case.
                        if (characterLoadoutsMap.containsKey(mLoadoutName)) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = characterLoadoutsMap.get(mLoadoutName);
                            // The old key is removed before the new one is added, so the stored
                            // list exists only under the new name afterwards.
                            characterLoadoutsMap.remove(mLoadoutName);
                            characterLoadoutsMap.put(loadoutName, loadoutBucketInfoArrayList);
                            editor.putString("loadout_save_map", gson.toJson(loadoutsSaveMap, type));
                            editor.commit();
                            shouldReloadVaultLoadoutsList = true;
                        }
                    }
                }
                mLoadoutName = loadoutName;
                setLoadoutName();
            }
        }else {
            mCommonFunctions.displayToast(this, "Loadout name cannot be empty.", Toast.LENGTH_LONG, false);
        }
    }

    private void askToDeleteLoadout(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActionableOptionsDialogFragment actionableOptionsDialogFragment = new ActionableOptionsDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialog_title", "PLEASE CONFIRM");
        args.putString("dialog_body", "Are you sure you want to delete this loadout?");
        args.putString("dialog_positive_button", "YES");
        args.putString("dialog_negative_button", "NO");
        actionableOptionsDialogFragment.setArguments(args);
        actionableOptionsDialogFragment.setButtonTapListener(buttonTap ->{
            if (buttonTap){
                deleteLoadout();
            }
        });
        actionableOptionsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Removes this name from this character's stored loadouts when present and commits. The reload
     * flag is set and the screen closes even when nothing was stored under the name, so the caller
     * always reloads after a delete.
     */
    private void deleteLoadout(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String loadoutsJson = mSharedPreferences.getString("loadout_save_map", "not_found");
        if (!loadoutsJson.equals("not_found")) {
            Type type = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>() {}.getType();
            Gson gson = new Gson();
            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutsSaveMap = gson.fromJson(loadoutsJson, type);
            if (loadoutsSaveMap.containsKey(mCharacterId)) {
                HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutsMap = loadoutsSaveMap.get(mCharacterId);
                if (characterLoadoutsMap.containsKey(mLoadoutName)) {
                    characterLoadoutsMap.remove(mLoadoutName);
                    editor.putString("loadout_save_map", gson.toJson(loadoutsSaveMap, type));
                    editor.commit();
                }
            }
        }
        shouldReloadVaultLoadoutsList = true;
        finishActivity();
    }

    //************************************************************************
    //********************* EQUIP AND TRANSFER *******************************
    //************************************************************************

    private void checkToEquipAndTransferLoadout(){
        // Blocked while double exotics are selected. Otherwise the inventory is refreshed first,
        // so equip decisions use current item locations and not the map loaded when the screen
        // opened.
        if (hasDoubleExoticArmor|| hasDoubleExoticWeapons){
            String message;
            if (hasDoubleExoticArmor && !hasDoubleExoticWeapons){
                message = "Please select only one exotic armor before equipping.";
            } else if (!hasDoubleExoticArmor){
                message = "Please select only one exotic weapon before equipping.";
            }else {
                message = "Please select only one exotic armor & weapon before equipping.";
            }
            mCommonFunctions.displayToast(this, message, Toast.LENGTH_LONG, false);
        }else {
            refreshVaultLoadouts(true);
        }
    }

    /**
     * Runs on the refreshed items map. Each slot's equip item goes to the on-character list when
     * its character id equals mCharacterId, or to the equipOnVaultList otherwise. Each slot's
     * transfer item joins transferToVaultList only when it is not already on this character. Ids
     * missing from the map, including null ids, give null and are skipped.
     */
    private void getEquipAndTransferLists(){
        ArrayList<ItemFullDefinition> equipOnCharacterList = new ArrayList<>();
        ArrayList<ItemFullDefinition> equipOnVaultList = new ArrayList<>();
        ArrayList<ItemFullDefinition> transferToVaultList = new ArrayList<>();

        ArrayList<LoadoutBucketInfo> loadoutBucketInfoArrayList = mVaultLoadoutItemsRecyclerAdapter.getLoadoutItemsList();
        for (int i = 0; i < loadoutBucketInfoArrayList.size(); i++){
            LoadoutBucketInfo loadoutBucketInfo = loadoutBucketInfoArrayList.get(i);
            ItemFullDefinition equipItemInstance = mItemsMap.get(loadoutBucketInfo.getEquipItemInstanceId());
            ItemFullDefinition transferItemInstance = mItemsMap.get(loadoutBucketInfo.getTransferItemInstanceId());
            if (equipItemInstance != null) {
                String itemId = equipItemInstance.getCharacterId();
                if (itemId.equals(mCharacterId)) {
                    equipOnCharacterList.add(equipItemInstance); //For equipping.
                } else {
                    equipOnVaultList.add(equipItemInstance); //These items need to be transferred & equipped.
                }
            }
            if (transferItemInstance != null) {
                String charId = transferItemInstance.getCharacterId();
                if (!charId.equals(mCharacterId)) {
                    transferToVaultList.add(transferItemInstance);
                }
            }
        }

        transferEquipItems(equipOnCharacterList, equipOnVaultList, transferToVaultList);
    }

    /**
     * Sends the equip batch first, passing equipOnVaultList before equipOnCharacterList, with the
     * final flag true. Only after its callback does it send the transfer batch with the flag
     * false. When there is nothing to equip, only the transfer batch is sent. When all three lists
     * are empty, it reports completion without any call.
     */
    private void transferEquipItems(ArrayList<ItemFullDefinition> equipOnCharacterList, ArrayList<ItemFullDefinition> equipOnVaultList, ArrayList<ItemFullDefinition> transferToVaultList){
        if (equipOnCharacterList.size() > 0 || equipOnVaultList.size() > 0){
                mCommonFunctions.displayToast(this, "Equipping loadout...", Toast.LENGTH_SHORT, true);
                mInventoryCalls.transferAndEquipItems(equipOnVaultList, equipOnCharacterList, mCharacterId, true);
                mInventoryCalls.setTransferAndEquipListener(result -> {
                    // The listener is cleared inside its own callback before the next batch
                    // starts, so the first handler is not called again when the second batch
                    // completes.
                    mInventoryCalls.setTransferAndEquipListener(null);
                    if (transferToVaultList.size() > 0){
                        mInventoryCalls.transferAndEquipItems(transferToVaultList, new ArrayList<>(), mCharacterId, false);
                        mInventoryCalls.setTransferAndEquipListener(result2 -> {
                            // The toast after a chained transfer reports the equip batch's result;
                            // the second batch's result is not read.
                            informUserAboutResult(result);
                        });
                    }else {
                        informUserAboutResult(result);
                    }
                });
        }else if (transferToVaultList.size() > 0){
            mCommonFunctions.displayToast(this, "Transferring loadout...", Toast.LENGTH_SHORT, true);
            mInventoryCalls.transferAndEquipItems(transferToVaultList, new ArrayList<>(), mCharacterId, false);
            mInventoryCalls.setTransferAndEquipListener(this::informUserAboutResult);
        }else {
            mCommonFunctions.displayToast(this, "Completed.", Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * Only a success result or the "player_in_activity" error description gives a distinct
     * message. Any other failure also shows "Completed.", as a long toast with the same true flag
     * as success.
     */
    private void informUserAboutResult(ActionResult result){
        if (result.getResult().equals("success")){
            mCommonFunctions.displayToast(this, "Completed.", Toast.LENGTH_SHORT, true);
        }else {
            if (result.getErrorDescription().equals("player_in_activity")){
                mCommonFunctions.displayToast(this, "Your items were not equipped; because you are in an activity.", Toast.LENGTH_LONG, false);
            }else {
                mCommonFunctions.displayToast(this, "Completed.", Toast.LENGTH_LONG, true);
            }
        }
    }





    //************************************************************************
    //*********************** GENERAL METHODS ********************************
    //************************************************************************

    private void setBackPressListener(){
        // Registered with this activity as owner, so the callback is removed with it. While
        // enabled, it replaces the default back action with the same check used by the header back
        // button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                checkToFinishActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag asks for it, the refresh spinner is shown by hand, because
        // setRefreshing does not fire the refresh listener, and a plain dimming refresh is run.
        if (mCommonFunctions.shouldRefreshActivity()){
            mSwipeRefreshLayoutVaultLoadouts.setRefreshing(true);
            refreshVaultLoadouts(false);
        }
    }





}
