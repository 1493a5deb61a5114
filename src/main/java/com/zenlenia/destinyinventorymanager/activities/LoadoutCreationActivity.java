/*
 * Edits, saves, deletes and equips a ten-slot loadout for one character, holding each slot's item
 * in a field and showing it either as an icon or as a plus placeholder. onCreate reads the intent
 * extras, reloads a saved set from the loadout_save_list preference when an existing set is
 * opened, and attaches an item picker and a details dialog to every slot. Saved sets form one
 * Gson-serialised list matched by loadout name, with items kept in the fixed slot order that
 * saveLoadout writes and onCreate reads back. When the receiver's broadcast arrives, or a reload
 * is started by refresh, resume or equip, filled slots are matched again by item id against the
 * singleton's all-account list.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.loadoutObjects.FragmentLoadoutHelp;
import com.zenlenia.destinyinventorymanager.loadoutObjects.FragmentLoadoutItemSelection;
import com.zenlenia.destinyinventorymanager.loadoutObjects.LoadOutSaveObject;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.FragmentItemAllDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ten slot fields, the two exotic flags and isAskingForSave are the state shared by the
 * anonymous listeners built in onCreate and by the helper methods below. Listeners read these
 * fields when their event fires, not when they were created, so every handler sees the most recent
 * selection, import or refresh result.
 */
public class LoadoutCreationActivity extends AppCompatActivity {

    /**
     * Name of the set being edited. It is the action bar title and also the only key used to find,
     * replace or delete the set inside the saved list, so two saved sets with the same name are
     * handled as one by every search in this class.
     */
    private String mLoadoutName;
    /**
     * Character the set belongs to. It is written into the saved set by saveLoadout, passed to the
     * item picker, used by import to keep only items on this character, and is the target
     * character for both transferring and equipping.
     */
    private String mCharacterId;
    /**
     * Set to true by exoticArmorCheck when two or more of helmet, gauntlets, chest and legs are
     * exotic. While true, saveLoadout, the equip button and both exit dialogs refuse to continue
     * and show a toast instead. The clear button resets it directly.
     */
    private boolean isDoubleExoticArmor = false;
    /**
     * Set to true by exoticWeaponCheck when two or more of the primary, special and heavy slots
     * are exotic. Like the armor flag it blocks saving and equipping, and the clear button resets
     * it directly.
     */
    private boolean isDoubleExoticWeapon = false;
    /**
     * Marks unsaved edits. Every slot pick, the clear button and a finished import set it; only a
     * completed write in saveLoadout clears it. onBackPressed and the up arrow ask whether to save
     * only while it is true, otherwise they finish at once.
     */
    private boolean isAskingForSave = false;
    /**
     * Receiver for the local broadcast named all_acc_info_received. It is created inside onCreate
     * and registered only between onStart and onStop.
     */
    private BroadcastReceiver mReceiver;

    /**
     * One field per slot. Their order is the order saveLoadout appends them and onCreate reads
     * them back: indexes 0 to 9 are primary, special, heavy, ghost, helmet, gauntlets, chest,
     * legs, class armor, artifact. Empty slots hold the placeholder object and are recognised
     * throughout the class by a null item id.
     */
    private ItemCompleteObject mPrimaryWeaponItem;
    private ItemCompleteObject mSpecialWeaponItem;
    private ItemCompleteObject mHeavyWeaponItem;
    private ItemCompleteObject mGhostItem;
    private ItemCompleteObject mHelmetItem;
    private ItemCompleteObject mGauntletsItem;
    private ItemCompleteObject mChestItem;
    private ItemCompleteObject mLegsItem;
    private ItemCompleteObject mClassArmorItem;
    private ItemCompleteObject mArtifactItem;

    /**
     * Builds the whole screen in one pass: read the extras, find every view once, fill the slots
     * from a saved set if there is one, then attach the receiver and all listeners. The views stay
     * local variables captured by the anonymous listeners, which is why refreshAllAccItemsList and
     * onResume look the same ids up again with findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadout_creation);

        //Get character info from loadout fragment.
        Intent intent = getIntent();
        // Extras come from the screen that opens this activity. The name set here is both the
        // title and the lookup key for the saved set, so it has to match the name stored when the
        // set was first saved.
        mLoadoutName = intent.getStringExtra("loadout_name");
        // Defaults to -5 when the extra is absent. The value is not used for anything in this
        // class except being forwarded unchanged to each item picker as loadout_character_index.
        Integer mCharacterIndex = intent.getIntExtra("loadout_character_index", -5);
        mCharacterId = intent.getStringExtra("character_id");
        // false means a brand-new set: all slots stay empty and the saved list is not read. true
        // loads the set named mLoadoutName and also switches the broadcast receiver to its
        // re-check path instead of only clearing spinners.
        boolean isExistingSet = intent.getBooleanExtra("isExistingSet", false);

        //Set Title & Up Button
        ActionBar threadActionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected, where it may ask whether
        // to save before finishing.
        threadActionBar.setTitle(mLoadoutName);
        threadActionBar.setDisplayHomeAsUpEnabled(true);

        //Get weapon Views & Layouts
        ImageView loadoutPrimaryIcon = (ImageView) findViewById(R.id.loadout_primary_icon);
        // Each slot has three views: an icon that shows the item, a plus text shown while the slot
        // is empty, and a surrounding layout that takes clicks and long clicks. Code in this class
        // switches the icon and the plus text as a pair, one visible and the other hidden.
        ImageView loadoutSpecialIcon = (ImageView) findViewById(R.id.loadout_special_icon);
        ImageView loadoutHeavyIcon = (ImageView) findViewById(R.id.loadout_heavy_icon);
        ImageView loadoutGhostIcon = (ImageView) findViewById(R.id.loadout_ghost_icon);
        TextView loadoutPrimaryTextView = (TextView) findViewById(R.id.loadout_primary_plus_text);
        TextView loadoutSpecialTextView = (TextView) findViewById(R.id.loadout_special_plus_text);
        TextView loadoutHeavyTextView = (TextView) findViewById(R.id.loadout_heavy_plus_text);
        TextView loadoutGhostTextView = (TextView) findViewById(R.id.loadout_ghost_plus_text);
        RelativeLayout loadoutPrimaryLayout = (RelativeLayout) findViewById(R.id.loadout_primary_layout);
        RelativeLayout loadoutSpecialLayout = (RelativeLayout) findViewById(R.id.loadout_special_layout);
        RelativeLayout loadoutHeavyLayout = (RelativeLayout) findViewById(R.id.loadout_heavy_layout);
        RelativeLayout loadoutGhostLayout = (RelativeLayout) findViewById(R.id.loadout_ghost_layout);

        //Get Armor Views & Layouts
        ImageView loadoutHelmetIcon = (ImageView) findViewById(R.id.loadout_helmet_icon);
        ImageView loadoutGauntletsIcon = (ImageView) findViewById(R.id.loadout_gauntlets_icon);
        ImageView loadoutChestIcon = (ImageView) findViewById(R.id.loadout_chest_icon);
        ImageView loadoutLegIcon = (ImageView) findViewById(R.id.loadout_leg_icon);
        ImageView loadoutClassArmorIcon = (ImageView) findViewById(R.id.loadout_class_armor_icon);
        ImageView loadoutArtifactIcon = (ImageView) findViewById(R.id.loadout_artifact_icon);
        TextView loadoutHelmetTextView = (TextView) findViewById(R.id.loadout_helmet_plus_text);
        TextView loadoutGauntletsTextView = (TextView) findViewById(R.id.loadout_gauntlets_plus_text);
        TextView loadoutChestTextView = (TextView) findViewById(R.id.loadout_chest_plus_text);
        TextView loadoutLegTextView = (TextView) findViewById(R.id.loadout_leg_plus_text);
        TextView loadoutClassArmorTextView = (TextView) findViewById(R.id.loadout_class_armor_plus_text);
        TextView loadoutArtifactTextView = (TextView) findViewById(R.id.loadout_artifact_plus_text);
        RelativeLayout loadoutHelmetLayout = (RelativeLayout) findViewById(R.id.loadout_helmet_layout);
        RelativeLayout loadoutGauntletsLayout = (RelativeLayout) findViewById(R.id.loadout_gauntlets_layout);
        RelativeLayout loadoutChestLayout = (RelativeLayout) findViewById(R.id.loadout_chest_layout);
        RelativeLayout loadoutLegLayout = (RelativeLayout) findViewById(R.id.loadout_leg_layout);
        RelativeLayout loadoutClassArmorLayout = (RelativeLayout) findViewById(R.id.loadout_class_armor_layout);
        RelativeLayout loadoutArtifactLayout = (RelativeLayout) findViewById(R.id.loadout_artifact_layout);

        //Get Buttons
        TextView loadoutSaveButton = (TextView) findViewById(R.id.loadout_button_save);
        // Buttons are plain TextViews. While a request is running, the import, equip and refresh
        // labels are greyed by changing text colour and the matching progress bars are shown; both
        // are restored when the reply is handled.
        TextView loadoutEquipButton = (TextView) findViewById(R.id.loadout_button_equip);
        TextView loadoutDeleteButton = (TextView) findViewById(R.id.loadout_button_delete);
        TextView loadoutClearButton = (TextView) findViewById(R.id.loadout_button_clear);
        TextView loadoutImportButton = (TextView) findViewById(R.id.loadout_button_import);
        TextView loadoutRefreshButton = (TextView) findViewById(R.id.loadout_button_refresh);

        //Progressbars
        ProgressBar loadoutImportProgressBar = (ProgressBar) findViewById(R.id.loadout_import_progressbar);
        // These three progress bars are shown and hidden together in every path of this class,
        // never one on its own.
        ProgressBar loadoutEquipProgressBar = (ProgressBar) findViewById(R.id.loadout_equip_progressbar);
        ProgressBar loadoutRefreshProgressBar = (ProgressBar) findViewById(R.id.loadout_refresh_progressbar);

        //Set Shared Prefs
        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // This editor is captured by the delete dialog, which commits the shortened list through
        // it.
        final SharedPreferences.Editor editor = prefs.edit();
        // The token is read once here. The long-click detail requests use this copy, whereas the
        // equip handler and refreshAllAccItemsList read the preference again, so those two pick up
        // a token renewed later by refreshAccessToken.
        final String accessToken = prefs.getString("access_token", "");


        //Dummy Item Object
        final ItemCompleteObject dummyObject = new ItemCompleteObject(null, null, null, "/img/misc/missing_icon.png", null, null, null, null, -1, -1, "nothing", -1, false, null, "", -1, null, null);

        //Get character membership info
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        // The membership type is turned into a string here and compared against "-5" just below
        // and again in onResume; that comparison decides whether the screen sets itself up at all.
        final String membershipType = characterInfoSingleton.getMembershipType().toString();

        //If the loadout API call has already finished, the all account items list is requested again.
        if (characterInfoSingleton.isLoadoutApiFinished()) {
            // When the singleton reports that an earlier loadout load has finished, a fresh
            // all-account request is started so the set can be checked against current data. Here
            // the second argument is false, whereas the equip handler and refreshAllAccItemsList
            // pass true.
            DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
            destinyApiCallObject.getAllAccountItemsForLoadout(accessToken, false);
        }

        //Without membership info the user is sent back to the main screen.
        if (membershipType.equals("-5")) {
            // With membership type "-5" the activity opens LoginActivity and finishes. The whole
            // else branch is then skipped, so no slot is initialised and neither the receiver nor
            // any listener is created.
            startActivity(new Intent(LoadoutCreationActivity.this, LoginActivity.class));
            finish();
            Log.d("SERKAN", "onCreate: Creation");
        } else {

            //All weapon and armor items are initially set to dummy.
            //Then if existing... it will be updated to the loadout the user selected.
            mPrimaryWeaponItem = dummyObject;
            // Every slot starts as the placeholder so that the exotic checks, the equip test and
            // saveLoadout can call methods on each slot of a new set without meeting a null field.
            mSpecialWeaponItem = dummyObject;
            mHeavyWeaponItem = dummyObject;
            mGhostItem = dummyObject;
            mHelmetItem = dummyObject;
            mGauntletsItem = dummyObject;
            mChestItem = dummyObject;
            mLegsItem = dummyObject;
            mClassArmorItem = dummyObject;
            mArtifactItem = dummyObject;


            //If the loadout is NOT a newly created loadout, then SharedPrefs are retrieved and set.
            if (isExistingSet) {
                //Get shared preferences and retrive the saved loadout list.
                SharedPreferences prefs2 = getSharedPreferences("user_preferences", MODE_PRIVATE);
                // The whole saved collection lives in one preference string. The "noList" default
                // marks that nothing has been saved yet and leads to an empty list below.
                final String gson_string = prefs2.getString("loadout_save_list", "noList");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds LoadOutSaveObject instances instead of generic maps.
                Type type = new TypeToken<List<LoadOutSaveObject>>() {
                }.getType();
                List<LoadOutSaveObject> loadoutList;

                //If the gson string is NOT empty, then the saved list is set as the new list.
                if (!gson_string.equals("noList")) {
                    // Gson parses the stored JSON text into the list of saved sets, each holding
                    // its name, character id and item list.
                    loadoutList = gson.fromJson(gson_string, type);
                } else {
                    //If the gson string is empty, then the retrieved list is an empty list.
                    loadoutList = new ArrayList<>();
                }

                //Then a temp list is created to get the selected loadout's items.
                //An item object list is created.
                List<ItemCompleteObject> loadoutSelectedList = new ArrayList<>();

                //A for loop searches for the selected loadout inside the loadout list.
                for (int i = 0; i < loadoutList.size(); i++) {

                    //Then we compare each loadout name with the selected loadout name (used to open this activity)
                    if (loadoutList.get(i).getLoadoutName().equals(mLoadoutName)) {
                        //Then we set the loadout object list to the loadout items list.
                        loadoutSelectedList = loadoutList.get(i).getLoadoutList();
                    }

                }

                //Then we set seperate item objects for all items (one item per slot)
                mPrimaryWeaponItem = loadoutSelectedList.get(0);
                // The indexes follow the order saveLoadout appends items, so the matched set is
                // expected to hold ten entries. If several saved sets share the name, the last
                // match found by the loop is used. The objects come from JSON, so they are
                // snapshots from save time until a refresh replaces them with live items.
                mSpecialWeaponItem = loadoutSelectedList.get(1);
                mHeavyWeaponItem = loadoutSelectedList.get(2);
                mGhostItem = loadoutSelectedList.get(3);
                mHelmetItem = loadoutSelectedList.get(4);
                mGauntletsItem = loadoutSelectedList.get(5);
                mChestItem = loadoutSelectedList.get(6);
                mLegsItem = loadoutSelectedList.get(7);
                mClassArmorItem = loadoutSelectedList.get(8);
                mArtifactItem = loadoutSelectedList.get(9);

                //Then we show the items (if not nothing items) images for the selected loadout.
                //Where nothing means there isn't an item in that slot.
                //Picasso is a library that allows us to load images from the internet.
                loadSavedSetImages(mPrimaryWeaponItem, loadoutPrimaryIcon, loadoutPrimaryTextView);
                // Slots whose stored icon path is the placeholder path keep their plus text. The
                // exotic flags are not evaluated while loading, so an opened set starts with both
                // flags false until a slot is picked or import runs.
                loadSavedSetImages(mSpecialWeaponItem, loadoutSpecialIcon, loadoutSpecialTextView);
                loadSavedSetImages(mHeavyWeaponItem, loadoutHeavyIcon, loadoutHeavyTextView);
                loadSavedSetImages(mGhostItem, loadoutGhostIcon, loadoutGhostTextView);
                loadSavedSetImages(mHelmetItem, loadoutHelmetIcon, loadoutHelmetTextView);
                loadSavedSetImages(mGauntletsItem, loadoutGauntletsIcon, loadoutGauntletsTextView);
                loadSavedSetImages(mChestItem, loadoutChestIcon, loadoutChestTextView);
                loadSavedSetImages(mLegsItem, loadoutLegIcon, loadoutLegTextView);
                loadSavedSetImages(mClassArmorItem, loadoutClassArmorIcon, loadoutClassArmorTextView);
                loadSavedSetImages(mArtifactItem, loadoutArtifactIcon, loadoutArtifactTextView);
            }


            //When the all account items list is received, the set's items are checked against it and the UI is updated.
            mReceiver = new BroadcastReceiver() {
                // Runs on the main thread for each matching local broadcast while registered. It
                // reads the item list the singleton already holds rather than anything carried in
                // the intent, and isExistingSet is the value captured from onCreate.
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.d("SERKAN", "onReceive: RAN");

                    //If the user has just opened a loadout SET --> NOT CREATING A NEW SET
                    if (isExistingSet) {

                        //Get the all account items list.
                        List<ItemCompleteObject> allAccItemList = characterInfoSingleton.getAllAccountItemList();

                        //Then a map of all account items by item id is created.
                        Map<String, ItemCompleteObject> itemMap = new HashMap<>();
                        // Keying by item id turns each slot check below into one map lookup. If
                        // two entries share an id, the later one in list order is kept.
                        for (int i = 0; i < allAccItemList.size(); i++) {
                            itemMap.put(allAccItemList.get(i).getItemId(), allAccItemList.get(i));
                        }

                        //Set when any item of the set is no longer found.
                        boolean isItemEliased = false;
                        Log.d("SERKAN", "UPDATE: " + allAccItemList.size());
                        Log.d("SERKAN", "UPDATE_BEFORE: " + mSpecialWeaponItem.getItemId());

                        //Checks items in all account items list. If not an empty slot, then proceeds.
                        if (mPrimaryWeaponItem.getItemId() != null) {
                            //If its not on the all account items list, its deleted.
                            if (itemMap.get(mPrimaryWeaponItem.getItemId()) == null) {
                                //Resets the item to a "nothing item".
                                mPrimaryWeaponItem = dummyObject;
                                //Changes the UI to indicate it is an empty slot.
                                loadoutPrimaryIcon.setVisibility(View.INVISIBLE);
                                // Only the icon and plus text of the emptied slot change here;
                                // nothing is written yet, because the silent save at the end
                                // handles all emptied slots at once.
                                loadoutPrimaryTextView.setVisibility(View.VISIBLE);
                                //Now the set has deleted items.
                                isItemEliased = true;
                            } else {
                                // A found item is replaced by the freshly loaded object, so later
                                // equips and saves use its current fields, such as the character
                                // id that the equip step compares with mCharacterId.
                                mPrimaryWeaponItem = itemMap.get(mPrimaryWeaponItem.getItemId());
                            }
                        }
                        // The special slot uses the same rule with the found case written first: a
                        // hit swaps in the live object, a miss empties the slot, shows its plus
                        // text and marks the set for a silent save.
                        if (mSpecialWeaponItem.getItemId() != null) {
                            if (itemMap.get(mSpecialWeaponItem.getItemId()) != null) {
                                mSpecialWeaponItem = itemMap.get(mSpecialWeaponItem.getItemId());
                            } else {
                                mSpecialWeaponItem = dummyObject;
                                loadoutSpecialIcon.setVisibility(View.INVISIBLE);
                                loadoutSpecialTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        // Example: the heavy slot was saved with item id A. If the new list still
                        // contains A, the live object replaces the stored one; if not, the lookup
                        // returns null, the slot becomes the placeholder and the plus text
                        // reappears.
                        if (mHeavyWeaponItem.getItemId() != null) {
                            if (itemMap.get(mHeavyWeaponItem.getItemId()) != null) {
                                mHeavyWeaponItem = itemMap.get(mHeavyWeaponItem.getItemId());
                            } else {
                                mHeavyWeaponItem = dummyObject;
                                loadoutHeavyIcon.setVisibility(View.INVISIBLE);
                                loadoutHeavyTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        // The ghost slot is checked in the same way; an empty ghost slot has a
                        // null id and is skipped entirely.
                        if (mGhostItem.getItemId() != null) {
                            if (itemMap.get(mGhostItem.getItemId()) != null) {
                                mGhostItem = itemMap.get(mGhostItem.getItemId());
                            } else {
                                mGhostItem = dummyObject;
                                loadoutGhostIcon.setVisibility(View.INVISIBLE);
                                loadoutGhostTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        // The four armor slots follow; each miss sets isItemEliased, so a single
                        // vanished item is enough to trigger the silent save.
                        if (mHelmetItem.getItemId() != null) {
                            if (itemMap.get(mHelmetItem.getItemId()) != null) {
                                mHelmetItem = itemMap.get(mHelmetItem.getItemId());
                            } else {
                                mHelmetItem = dummyObject;
                                loadoutHelmetIcon.setVisibility(View.INVISIBLE);
                                loadoutHelmetTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        if (mGauntletsItem.getItemId() != null) {
                            if (itemMap.get(mGauntletsItem.getItemId()) != null) {
                                mGauntletsItem = itemMap.get(mGauntletsItem.getItemId());
                            } else {
                                mGauntletsItem = dummyObject;
                                loadoutGauntletsIcon.setVisibility(View.INVISIBLE);
                                loadoutGauntletsTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        if (mChestItem.getItemId() != null) {
                            if (itemMap.get(mChestItem.getItemId()) != null) {
                                mChestItem = itemMap.get(mChestItem.getItemId());
                            } else {
                                mChestItem = dummyObject;
                                loadoutChestIcon.setVisibility(View.INVISIBLE);
                                loadoutChestTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        if (mLegsItem.getItemId() != null) {
                            if (itemMap.get(mLegsItem.getItemId()) != null) {
                                mLegsItem = itemMap.get(mLegsItem.getItemId());
                            } else {
                                mLegsItem = dummyObject;
                                loadoutLegIcon.setVisibility(View.INVISIBLE);
                                loadoutLegTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        // Class armor and artifact are checked like the rest even though neither
                        // takes part in the exotic rule.
                        if (mClassArmorItem.getItemId() != null) {
                            if (itemMap.get(mClassArmorItem.getItemId()) != null) {
                                mClassArmorItem = itemMap.get(mClassArmorItem.getItemId());
                            } else {
                                mClassArmorItem = dummyObject;
                                loadoutClassArmorIcon.setVisibility(View.INVISIBLE);
                                loadoutClassArmorTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }
                        if (mArtifactItem.getItemId() != null) {
                            if (itemMap.get(mArtifactItem.getItemId()) != null) {
                                mArtifactItem = itemMap.get(mArtifactItem.getItemId());
                            } else {
                                mArtifactItem = dummyObject;
                                loadoutArtifactIcon.setVisibility(View.INVISIBLE);
                                loadoutArtifactTextView.setVisibility(View.VISIBLE);
                                isItemEliased = true;
                            }
                        }

                        //If items were missing, the emptied slots are saved silently.
                        if (isItemEliased) {
                            // The toast tells the user why slots went blank. The silent save then
                            // writes the emptied slots so reopening the set does not show the
                            // vanished items again; saveLoadout still refuses, with its own toast,
                            // if an exotic flag is set.
                            Toast.makeText(LoadoutCreationActivity.this, "Item(s) not found. Please replace the empty slot(s).", Toast.LENGTH_SHORT).show();
                            saveLoadout(mCharacterId, true);
                        }

                        //Loading circles are turned off.
                        loadoutImportProgressBar.setVisibility(View.GONE);
                        // Spinners and grey labels are reset on every broadcast, so loading states
                        // started by equip, refresh or onResume are also cleared when it arrives.
                        loadoutImportButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        loadoutEquipProgressBar.setVisibility(View.GONE);
                        loadoutEquipButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        loadoutRefreshProgressBar.setVisibility(View.GONE);
                        loadoutRefreshButton.setTextColor(getResources().getColor(R.color.colorWhite));

                    } else {

                        //New set: only the loading circles are turned off.
                        loadoutImportProgressBar.setVisibility(View.GONE);
                        // A new set has nothing stored to compare against, so only the loading
                        // state is reset.
                        loadoutImportButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        loadoutEquipProgressBar.setVisibility(View.GONE);
                        loadoutEquipButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        loadoutRefreshProgressBar.setVisibility(View.GONE);
                        loadoutRefreshButton.setTextColor(getResources().getColor(R.color.colorWhite));

                    }

                    }
            };


            //When this is pressed, item selector is opened.
            loadoutPrimaryLayout.setOnClickListener(new View.OnClickListener() {
                // Tapping a slot opens the shared item picker dialog for that slot's category. The
                // picker's choice comes back through the listener, which updates the field, the
                // icon and the unsaved flag.
                @Override
                public void onClick(View v) {
                    //Opens the item selector to choose the desired item.
                    FragmentManager fm = getSupportFragmentManager();
                    // A new picker instance is created for each tap, so each one gets its own
                    // arguments and listener.
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();

                    //States which category should be loaded into selection menu.
                    Bundle mArgs = new Bundle();
                    // Category strings are the same texts the import button uses as bucket-name
                    // keys, for example "Primary Weapons", so both features name a slot alike.
                    mArgs.putString("loadout_selected_item_category", "Primary Weapons");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    // The listener is attached after show(). show only commits the fragment
                    // transaction, which runs later on the main thread, so the listener is in
                    // place before the user can pick anything.
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    //Interface is implemented here to collect selection.
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            // Any pick counts as an unsaved change, even picking the item already
                            // in the slot.
                            isAskingForSave = true;
                            //Selected item is set as the primary weapon item.
                            mPrimaryWeaponItem = itemSelected;
                            //Retrieves the item Icon.
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutPrimaryIcon);
                            //Sets item icon to visible and text to invisible.
                            loadoutPrimaryIcon.setVisibility(View.VISIBLE);
                            // The item's icon path is appended to the site's base address and
                            // Picasso loads it into the slot icon in the background; the icon is
                            // made visible and the plus text removed at once.
                            loadoutPrimaryTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            //Checks if there are 2 or more exotic weapons, i.e. prevents equipping.
                            exoticWeaponCheck();
                        }
                    });
                }
            });
            // A long press shows full details for the item in the slot. It first needs a character
            // id for the request, then starts the details request and opens the details dialog.
            loadoutPrimaryLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("SERKAN", "onLongClick: " + mPrimaryWeaponItem.getCharacterId());
                    //If the item doesn't have a character id (empty set item info (dummy)) we just use the first character's.
                    String characterId;
                    // Items with no character id fall back to the first character in the
                    // singleton's list; this relies on at least one character being loaded there.
                    if (mPrimaryWeaponItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mPrimaryWeaponItem.getCharacterId();
                    }

                    // Empty slots skip both the request and the dialog, yet the method still
                    // returns true, which marks the long click as handled so no ordinary click
                    // follows it.
                    if (mPrimaryWeaponItem.getItemId() != null) {
                        //Performs API call for specific item to obtain item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        // The details request starts with the membership data from the singleton
                        // and the token read in onCreate; the item is then stored as the
                        // singleton's selected item before the dialog opens.
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mPrimaryWeaponItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mPrimaryWeaponItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Special slot picker. Like primary and heavy, a pick here re-runs exoticWeaponCheck;
            // the ghost, class armor and artifact pickers run no check.
            loadoutSpecialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    // The category string must equal the import key "Special Weapons" for both
                    // features to describe the same slot.
                    mArgs.putString("loadout_selected_item_category", "Special Weapons");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            mSpecialWeaponItem = itemSelected;
                            // The picked object replaces the field as returned by the picker; its
                            // own character id later decides whether equip has to transfer it.
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutSpecialIcon);
                            loadoutSpecialIcon.setVisibility(View.VISIBLE);
                            loadoutSpecialTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticWeaponCheck();
                        }
                    });
                }
            });
            // Long press on the special slot follows the primary rules: fall back to the first
            // character when the item has none, and do nothing for an empty slot.
            loadoutSpecialLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mSpecialWeaponItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mSpecialWeaponItem.getCharacterId();
                    }

                    // The null-id test is what keeps an empty special slot from sending a details
                    // request for the placeholder.
                    if (mSpecialWeaponItem.getItemId() != null) {

                        //Performs API call for specific item to obtain item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mSpecialWeaponItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mSpecialWeaponItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Heavy slot picker; after a pick the weapon check compares it with the primary and
            // special slots.
            loadoutHeavyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    // "Heavy Weapons" is also the bucket key import uses to fill this slot.
                    mArgs.putString("loadout_selected_item_category", "Heavy Weapons");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            // Assigning the pick before calling exoticWeaponCheck matters, since
                            // the check reads the fields; calling it first would judge the
                            // previous heavy item.
                            mHeavyWeaponItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutHeavyIcon);
                            loadoutHeavyIcon.setVisibility(View.VISIBLE);
                            loadoutHeavyTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticWeaponCheck();
                        }
                    });
                }
            });
            // Long press on the heavy slot: same fallback and empty-slot rule as the other slots.
            loadoutHeavyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mHeavyWeaponItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mHeavyWeaponItem.getCharacterId();
                    }

                    // Only a slot with a real item id reaches the details request.
                    if (mHeavyWeaponItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mHeavyWeaponItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mHeavyWeaponItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Ghost slot picker. Neither exotic check looks at the ghost slot, so picks here never
            // change a warning.
            loadoutGhostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    // "Ghost" is also the bucket key import uses for this slot.
                    mArgs.putString("loadout_selected_item_category", "Ghost");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            // The pick still sets the unsaved flag, so leaving afterwards prompts
                            // to save.
                            isAskingForSave = true;
                            mGhostItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutGhostIcon);
                            loadoutGhostIcon.setVisibility(View.VISIBLE);
                            loadoutGhostTextView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Long press on the ghost slot, with the same character fallback as the weapon slots.
            loadoutGhostLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mGhostItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mGhostItem.getCharacterId();
                    }

                    if (mGhostItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mGhostItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mGhostItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Helmet slot picker. Armor picks call exoticArmorCheck, which compares helmet,
            // gauntlets, chest and legs.
            loadoutHelmetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    // "Helmet" is also the bucket key import uses for this slot.
                    mArgs.putString("loadout_selected_item_category", "Helmet");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            mHelmetItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutHelmetIcon);
                            loadoutHelmetIcon.setVisibility(View.VISIBLE);
                            loadoutHelmetTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticArmorCheck();
                        }
                    });
                }
            });
            // Long press on the helmet slot, same rules as the others.
            loadoutHelmetLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mHelmetItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mHelmetItem.getCharacterId();
                    }

                    if (mHelmetItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mHelmetItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mHelmetItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Gauntlets slot picker; its pick is checked against the other three armor pieces.
            loadoutGauntletsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("loadout_selected_item_category", "Gauntlets");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            // Assigning the field before exoticArmorCheck runs lets the check see
                            // the new gauntlets item.
                            mGauntletsItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutGauntletsIcon);
                            loadoutGauntletsIcon.setVisibility(View.VISIBLE);
                            loadoutGauntletsTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticArmorCheck();
                        }
                    });
                }
            });
            // Long press on the gauntlets slot, same rules as the others.
            loadoutGauntletsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mGauntletsItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mGauntletsItem.getCharacterId();
                    }

                    if (mGauntletsItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mGauntletsItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mGauntletsItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Chest slot picker; the category text "Chest Armor" matches the import key for this
            // slot.
            loadoutChestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("loadout_selected_item_category", "Chest Armor");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            // The field update precedes the armor check so the new chest item is
                            // the one compared.
                            mChestItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutChestIcon);
                            loadoutChestIcon.setVisibility(View.VISIBLE);
                            loadoutChestTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticArmorCheck();
                        }
                    });
                }
            });
            // Long press on the chest slot, same rules as the others.
            loadoutChestLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mChestItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mChestItem.getCharacterId();
                    }

                    if (mChestItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mChestItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mChestItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Leg slot picker; "Leg Armor" is also the import key for this slot.
            loadoutLegLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("loadout_selected_item_category", "Leg Armor");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            mLegsItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutLegIcon);
                            loadoutLegIcon.setVisibility(View.VISIBLE);
                            loadoutLegTextView.setVisibility(View.GONE);
                            //Exotic checker.
                            exoticArmorCheck();
                        }
                    });
                }
            });
            // Long press on the leg slot, same rules as the others.
            loadoutLegLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mLegsItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mLegsItem.getCharacterId();
                    }

                    if (mLegsItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mLegsItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mLegsItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Class armor picker. Class armor is outside exoticArmorCheck, so a pick here leaves
            // the armor flag and warning unchanged.
            loadoutClassArmorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("loadout_selected_item_category", "Class Armor");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            // No exotic check follows, unlike the four main armor slots.
                            mClassArmorItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutClassArmorIcon);
                            loadoutClassArmorIcon.setVisibility(View.VISIBLE);
                            loadoutClassArmorTextView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Long press on the class armor slot, same rules as the others.
            loadoutClassArmorLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mClassArmorItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mClassArmorItem.getCharacterId();
                    }

                    if (mClassArmorItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mClassArmorItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mClassArmorItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Artifact picker. Like ghost and class armor, its picks run no exotic check.
            loadoutArtifactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentLoadoutItemSelection displayBungieNewsFragment = new FragmentLoadoutItemSelection();
                    Bundle mArgs = new Bundle();
                    mArgs.putString("loadout_selected_item_category", "Artifacts");
                    mArgs.putInt("loadout_character_index", mCharacterIndex);
                    mArgs.putString("character_id", mCharacterId);
                    displayBungieNewsFragment.setArguments(mArgs);
                    displayBungieNewsFragment.show(fm, "loadout_selection");
                    displayBungieNewsFragment.setLoadoutItemSelectedListener(new FragmentLoadoutItemSelection.LoadoutItemSelectedListener() {
                        @Override
                        public void onLoadoutItemSelected(String category, ItemCompleteObject itemSelected) {
                            isAskingForSave = true;
                            // The pick only updates the field, icon and unsaved flag.
                            mArtifactItem = itemSelected;
                            Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemSelected.getIconUrl()).into(loadoutArtifactIcon);
                            loadoutArtifactIcon.setVisibility(View.VISIBLE);
                            loadoutArtifactTextView.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // Long press on the artifact slot, same rules as the others.
            loadoutArtifactLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //If the item doesn't have a character id we just use the first character's.
                    String characterId;
                    if (mArtifactItem.getCharacterId() == null) {
                        characterId = characterInfoSingleton.getCharacterList().get(0).getCharacterId();
                    } else {
                        characterId = mArtifactItem.getCharacterId();
                    }

                    if (mArtifactItem.getItemId() != null) {
                        //Performs API call for specific item and gets item details to load into details fragment box.
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                        destinyApiCallObject.getSpecificItemDetails(characterInfoSingleton.getMembershipType(), characterInfoSingleton.getMembershipId(), characterId, mArtifactItem.getItemId(), accessToken);
                        characterInfoSingleton.setSelectedItem(mArtifactItem);

                        FragmentManager fm = getSupportFragmentManager();
                        //Fragment for item details box is called.
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                    }
                    return true;
                }
            });
            // Manual save. The exotic rule is enforced inside saveLoadout, which also shows the
            // confirmation toast because silentSave is false.
            loadoutSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLoadout(mCharacterId, false);
                }
            });
            // Clearing resets all ten slots to the shared placeholder, restores every plus text,
            // and clears both exotic flags and their warnings directly instead of calling the
            // check methods.
            loadoutClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing counts as a change, so leaving afterwards prompts to save the now
                    // empty set.
                    isAskingForSave = true;
                    mPrimaryWeaponItem = dummyObject;
                    mSpecialWeaponItem = dummyObject;
                    mHeavyWeaponItem = dummyObject;
                    mGhostItem = dummyObject;
                    mHelmetItem = dummyObject;
                    mGauntletsItem = dummyObject;
                    mChestItem = dummyObject;
                    mLegsItem = dummyObject;
                    mClassArmorItem = dummyObject;
                    mArtifactItem = dummyObject;
                    loadoutPrimaryIcon.setVisibility(View.INVISIBLE);
                    loadoutPrimaryTextView.setVisibility(View.VISIBLE);
                    loadoutSpecialIcon.setVisibility(View.INVISIBLE);
                    loadoutSpecialTextView.setVisibility(View.VISIBLE);
                    loadoutHeavyIcon.setVisibility(View.INVISIBLE);
                    loadoutHeavyTextView.setVisibility(View.VISIBLE);
                    loadoutGhostIcon.setVisibility(View.INVISIBLE);
                    loadoutGhostTextView.setVisibility(View.VISIBLE);
                    loadoutHelmetIcon.setVisibility(View.INVISIBLE);
                    loadoutHelmetTextView.setVisibility(View.VISIBLE);
                    loadoutGauntletsIcon.setVisibility(View.INVISIBLE);
                    loadoutGauntletsTextView.setVisibility(View.VISIBLE);
                    loadoutChestIcon.setVisibility(View.INVISIBLE);
                    loadoutChestTextView.setVisibility(View.VISIBLE);
                    loadoutLegIcon.setVisibility(View.INVISIBLE);
                    loadoutLegTextView.setVisibility(View.VISIBLE);
                    loadoutClassArmorIcon.setVisibility(View.INVISIBLE);
                    loadoutClassArmorTextView.setVisibility(View.VISIBLE);
                    loadoutArtifactIcon.setVisibility(View.INVISIBLE);
                    loadoutArtifactTextView.setVisibility(View.VISIBLE);
                    // Both flags are reset here, so saving or equipping the cleared set is no
                    // longer blocked by an earlier exotic warning.
                    isDoubleExoticArmor = false;
                    isDoubleExoticWeapon = false;
                    // The warning layouts are looked up here because they are not among the views
                    // fetched at the top of onCreate.
                    LinearLayout exoticWeaponLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_weapons_layout);
                    LinearLayout exoticArmorLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_armor_layout);
                    exoticWeaponLayout.setVisibility(View.GONE);
                    exoticArmorLayout.setVisibility(View.GONE);
                }
            });
            // Import fills the set from items already held by the singleton. It changes slots only
            // after the loadout load has finished; the exotic checks at the end run either way.
            loadoutImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

            if (characterInfoSingleton.isLoadoutApiFinished()) {
                // Import counts as a change even if no slot ends up different.
                isAskingForSave = true;
                List<ItemCompleteObject> allAccItemList = characterInfoSingleton.getAllAccountItemList();

                //Only items with transfer status 1 on this character are added to the map, keyed by bucket name.
                Map<String, ItemCompleteObject> itemMap = new HashMap<>();
                // Only entries with transfer status 1 that sit on this set's character are kept,
                // keyed by bucket name. With several such items in one bucket the last in list
                // order wins; for example two qualifying helmets leave the second under "Helmet".
                for (int i = 0; i < allAccItemList.size(); i++) {
                    if (allAccItemList.get(i).getTransferStatus() == 1 && allAccItemList.get(i).getCharacterId().equals(mCharacterId)) {
                        itemMap.put(allAccItemList.get(i).getBucketName(), allAccItemList.get(i));
                    }
                }

                Log.d("SERKAN", "onClick: " + itemMap.size());

                //Empty slots are filled from the map; filled slots are refreshed if the same item is found.
                if (mPrimaryWeaponItem.getItemId() == null) {
                    // Empty slot: take the qualifying item from this bucket and show its icon;
                    // with none in the bucket the slot stays the placeholder.
                    if (itemMap.get("Primary Weapons") != null) {
                        mPrimaryWeaponItem = itemMap.get("Primary Weapons");
                        loadSavedSetImages(mPrimaryWeaponItem, loadoutPrimaryIcon, loadoutPrimaryTextView);
                    } else {
                        mPrimaryWeaponItem = dummyObject;
                    }
                } else {
                    // Filled slot: it is refreshed only when the bucket's qualifying item has the
                    // same item id. A different qualifying item leaves the user's choice in place,
                    // and a bucket with no qualifying item resets the slot to the placeholder.
                    if (itemMap.get("Primary Weapons") != null) {
                        if (mPrimaryWeaponItem.getItemId().equals(itemMap.get("Primary Weapons").getItemId())) {
                            mPrimaryWeaponItem = itemMap.get("Primary Weapons");
                            loadSavedSetImages(mPrimaryWeaponItem, loadoutPrimaryIcon, loadoutPrimaryTextView);
                        }
                    } else {
                        mPrimaryWeaponItem = dummyObject;
                    }
                }
                // The special slot uses the same two cases with the key "Special Weapons".
                if (mSpecialWeaponItem.getItemId() == null) {
                    if (itemMap.get("Special Weapons") != null) {
                        mSpecialWeaponItem = itemMap.get("Special Weapons");
                        loadSavedSetImages(mSpecialWeaponItem, loadoutSpecialIcon, loadoutSpecialTextView);
                    } else {
                        mSpecialWeaponItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Special Weapons") != null) {
                        if (mSpecialWeaponItem.getItemId().equals(itemMap.get("Special Weapons").getItemId())) {
                            mSpecialWeaponItem = itemMap.get("Special Weapons");
                            loadSavedSetImages(mSpecialWeaponItem, loadoutSpecialIcon, loadoutSpecialTextView);
                        }
                    } else {
                        mSpecialWeaponItem = dummyObject;
                    }
                }
                // Example: the heavy slot holds id B. If the "Heavy Weapons" entry also has id B,
                // that object replaces the slot and its icon reloads; if the entry has id C, B
                // stays in the slot.
                if (mHeavyWeaponItem.getItemId() == null) {
                    if (itemMap.get("Heavy Weapons") != null) {
                        mHeavyWeaponItem = itemMap.get("Heavy Weapons");
                        loadSavedSetImages(mHeavyWeaponItem, loadoutHeavyIcon, loadoutHeavyTextView);
                    } else {
                        mHeavyWeaponItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Heavy Weapons") != null) {
                        if (mHeavyWeaponItem.getItemId().equals(itemMap.get("Heavy Weapons").getItemId())) {
                            mHeavyWeaponItem = itemMap.get("Heavy Weapons");
                            loadSavedSetImages(mHeavyWeaponItem, loadoutHeavyIcon, loadoutHeavyTextView);
                        }
                    } else {
                        mHeavyWeaponItem = dummyObject;
                    }
                }
                // Ghost uses the same rule with the key "Ghost".
                if (mGhostItem.getItemId() == null) {
                    if (itemMap.get("Ghost") != null) {
                        mGhostItem = itemMap.get("Ghost");
                        loadSavedSetImages(mGhostItem, loadoutGhostIcon, loadoutGhostTextView);
                    } else {
                        mGhostItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Ghost") != null) {
                        if (mGhostItem.getItemId().equals(itemMap.get("Ghost").getItemId())) {
                            mGhostItem = itemMap.get("Ghost");
                            loadSavedSetImages(mGhostItem, loadoutGhostIcon, loadoutGhostTextView);
                        }
                    } else {
                        mGhostItem = dummyObject;
                    }
                }
                // Armor slots follow the same pattern, each with its own bucket key.
                if (mHelmetItem.getItemId() == null) {
                    if (itemMap.get("Helmet") != null) {
                        mHelmetItem = itemMap.get("Helmet");
                        loadSavedSetImages(mHelmetItem, loadoutHelmetIcon, loadoutHelmetTextView);
                    } else {
                        mHelmetItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Helmet") != null) {
                        if (mHelmetItem.getItemId().equals(itemMap.get("Helmet").getItemId())) {
                            mHelmetItem = itemMap.get("Helmet");
                            loadSavedSetImages(mHelmetItem, loadoutHelmetIcon, loadoutHelmetTextView);
                        }
                    } else {
                        mHelmetItem = dummyObject;
                    }
                }
                if (mGauntletsItem.getItemId() == null) {
                    if (itemMap.get("Gauntlets") != null) {
                        mGauntletsItem = itemMap.get("Gauntlets");
                        loadSavedSetImages(mGauntletsItem, loadoutGauntletsIcon, loadoutGauntletsTextView);
                    } else {
                        mGauntletsItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Gauntlets") != null) {
                        if (mGauntletsItem.getItemId().equals(itemMap.get("Gauntlets").getItemId())) {
                            mGauntletsItem = itemMap.get("Gauntlets");
                            loadSavedSetImages(mGauntletsItem, loadoutGauntletsIcon, loadoutGauntletsTextView);
                        }
                    } else {
                        mGauntletsItem = dummyObject;
                    }
                }
                if (mChestItem.getItemId() == null) {
                    if (itemMap.get("Chest Armor") != null) {
                        mChestItem = itemMap.get("Chest Armor");
                        loadSavedSetImages(mChestItem, loadoutChestIcon, loadoutChestTextView);
                    } else {
                        mChestItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Chest Armor") != null) {
                        if (mChestItem.getItemId().equals(itemMap.get("Chest Armor").getItemId())) {
                            mChestItem = itemMap.get("Chest Armor");
                            loadSavedSetImages(mChestItem, loadoutChestIcon, loadoutChestTextView);
                        }
                    } else {
                        mChestItem = dummyObject;
                    }
                }
                if (mLegsItem.getItemId() == null) {
                    if (itemMap.get("Leg Armor") != null) {
                        mLegsItem = itemMap.get("Leg Armor");
                        loadSavedSetImages(mLegsItem, loadoutLegIcon, loadoutLegTextView);
                    } else {
                        mLegsItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Leg Armor") != null) {
                        if (mLegsItem.getItemId().equals(itemMap.get("Leg Armor").getItemId())) {
                            mLegsItem = itemMap.get("Leg Armor");
                            loadSavedSetImages(mLegsItem, loadoutLegIcon, loadoutLegTextView);
                        }
                    } else {
                        mLegsItem = dummyObject;
                    }
                }
                // Class armor uses the key "Class Armor".
                if (mClassArmorItem.getItemId() == null) {
                    if (itemMap.get("Class Armor") != null) {
                        mClassArmorItem = itemMap.get("Class Armor");
                        loadSavedSetImages(mClassArmorItem, loadoutClassArmorIcon, loadoutClassArmorTextView);
                    } else {
                        mClassArmorItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Class Armor") != null) {
                        if (mClassArmorItem.getItemId().equals(itemMap.get("Class Armor").getItemId())) {
                            mClassArmorItem = itemMap.get("Class Armor");
                            loadSavedSetImages(mClassArmorItem, loadoutClassArmorIcon, loadoutClassArmorTextView);
                        }
                    } else {
                        mClassArmorItem = dummyObject;
                    }
                }
                // Artifact uses the key "Artifacts", the last of the ten slots.
                if (mArtifactItem.getItemId() == null) {
                    if (itemMap.get("Artifacts") != null) {
                        mArtifactItem = itemMap.get("Artifacts");
                        loadSavedSetImages(mArtifactItem, loadoutArtifactIcon, loadoutArtifactTextView);
                    } else {
                        mArtifactItem = dummyObject;
                    }
                } else {
                    if (itemMap.get("Artifacts") != null) {
                        if (mArtifactItem.getItemId().equals(itemMap.get("Artifacts").getItemId())) {
                            mArtifactItem = itemMap.get("Artifacts");
                            loadSavedSetImages(mArtifactItem, loadoutArtifactIcon, loadoutArtifactTextView);
                        }
                    } else {
                        mArtifactItem = dummyObject;
                    }
                }
            }
            // Both checks run after the slots change so the warnings and flags describe the
            // imported set; they also run when import was skipped because the data was not ready.
            exoticArmorCheck();
            exoticWeaponCheck();
                }
            });
            // Delete asks for confirmation first; only the Yes button touches storage.
            loadoutDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is built on this activity, so it closes together with it after
                    // finish.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoadoutCreationActivity.this);
                    builder.setTitle("Please Confirm");
                    builder.setMessage("Are you sure you want to delete this set?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Do nothing if canceled.
                        }
                    });
                    // The saved list is read again at the moment of confirmation, so any save made
                    // since onCreate is included.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Reads through the preferences opened in onCreate and writes back
                            // with the editor captured there.
                            String gson_string = prefs.getString("loadout_save_list", "noList");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<LoadOutSaveObject>>() {
                            }.getType();
                            List<LoadOutSaveObject> loadoutList;

                            if (!gson_string.equals("noList")) {
                                loadoutList = gson.fromJson(gson_string, type);
                            } else {
                                loadoutList = new ArrayList<>();
                            }

                            //Once the loadout name is found, it is removed from the list.
                            //The list is saved and activity is finished.
                            for (int i = 0; i < loadoutList.size(); i++) {
                                // Each matching entry is removed, the list committed and finish
                                // requested inside the loop. finish does not stop the loop, so
                                // later entries with the same name are removed too; with no match
                                // nothing is written and the screen stays open.
                                if (loadoutList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                    loadoutList.remove(i);
                                    gson_string = gson.toJson(loadoutList, type);
                                    editor.putString("loadout_save_list", gson_string);
                                    editor.commit();
                                    finish();
                                }
                            }
                        }
                    });
                    final AlertDialog dialogNotification = builder.create();
                    dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // getButton returns the dialog buttons only once the dialog is shown,
                            // so the colours are applied in the show listener.
                            dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        }
                    });
                    dialogNotification.show();
                }
            });

            // Equip is a chain of asynchronous steps: reload the item list, swap in live objects,
            // then either equip directly or transfer the missing items first.
            loadoutEquipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Only if the loadout API call has finished.
                    if (characterInfoSingleton.isLoadoutApiFinished()) {
                        // A set whose ten slots are all empty is rejected before any request is
                        // made.
                        if (mPrimaryWeaponItem.getItemId() == null && mSpecialWeaponItem.getItemId() == null && mHeavyWeaponItem.getItemId() == null && mGhostItem.getItemId() == null && mHelmetItem.getItemId() == null && mGauntletsItem.getItemId() == null && mChestItem.getItemId() == null && mLegsItem.getItemId() == null && mClassArmorItem.getItemId() == null && mArtifactItem.getItemId() == null) {
                            Toast.makeText(LoadoutCreationActivity.this, "Select at least one item to equip.", Toast.LENGTH_SHORT).show();
                        } else if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            // The four combinations of the two exotic flags each have their own
                            // message; only the case with both flags false reaches the requests.
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic weapon before equipping.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor before equipping.", Toast.LENGTH_SHORT).show();
                        } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before equipping.", Toast.LENGTH_SHORT).show();
                        }

                         else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                             //Otherwise the item information is refreshed, then the set is transferred and equipped.

                            Toast.makeText(LoadoutCreationActivity.this, "Updating item information...", Toast.LENGTH_SHORT).show();

                            // The token is read again here rather than using the copy from
                            // onCreate, so a token renewed since then is used.
                            String accessToken = prefs.getString("access_token", "");

                            //Refreshes all account items before equipping.
                            DestinyApiCallObject destinyApiCall = new DestinyApiCallObject(LoadoutCreationActivity.this);

                            // The item list is reloaded first so each slot's character id is
                            // current before the transfer decision.
                            destinyApiCall.getAllAccountItemsForLoadout(accessToken, true);

                            // Import, equip and refresh all show loading state until one of the
                            // replies below hides it.
                            loadoutImportProgressBar.setVisibility(View.VISIBLE);
                            loadoutImportButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

                            loadoutEquipProgressBar.setVisibility(View.VISIBLE);
                            loadoutEquipButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

                            loadoutRefreshProgressBar.setVisibility(View.VISIBLE);
                            loadoutRefreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));


                            // The catch covers errors thrown while the listener is attached; the
                            // code inside onObjectReady runs later, outside this try.
                            try {
                                destinyApiCall.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                                    @Override
                                    public void onObjectReady() {

                                        // Runs when the reloaded list is ready. Unlike the
                                        // receiver, a slot whose item is no longer listed keeps
                                        // its stored object here and is not emptied.
                                        List<ItemCompleteObject> allAccItemList = characterInfoSingleton.getAllAccountItemList();

                                        //Map of all account items by item id.
                                        Map<String, ItemCompleteObject> itemMap = new HashMap<>();
                                        // Id map built the same way as in the receiver, one entry
                                        // per listed item.
                                        for (int i = 0; i < allAccItemList.size(); i++) {
                                            itemMap.put(allAccItemList.get(i).getItemId(), allAccItemList.get(i));
                                        }

                                        Log.d("SERKAN", "UPDATE: " + allAccItemList.size());
                                        Log.d("SERKAN", "UPDATE_BEFORE: " + mSpecialWeaponItem.getItemId());

                                        //Each set item is replaced with its refreshed version if found.
                                        if (mPrimaryWeaponItem.getItemId() != null && itemMap.get(mPrimaryWeaponItem.getItemId()) !=null) {
                                            // Each filled slot that is still listed takes the live
                                            // object, whose character id the loop below compares.
                                            mPrimaryWeaponItem = itemMap.get(mPrimaryWeaponItem.getItemId());
                                        }
                                        if (mSpecialWeaponItem.getItemId() != null && itemMap.get(mSpecialWeaponItem.getItemId()) !=null) {

                                            mSpecialWeaponItem = itemMap.get(mSpecialWeaponItem.getItemId());
                                        }
                                        if (mHeavyWeaponItem.getItemId() != null && itemMap.get(mHeavyWeaponItem.getItemId()) !=null) {
                                            mHeavyWeaponItem = itemMap.get(mHeavyWeaponItem.getItemId());
                                        }
                                        if (mGhostItem.getItemId() != null && itemMap.get(mGhostItem.getItemId()) !=null) {
                                            mGhostItem = itemMap.get(mGhostItem.getItemId());
                                        }
                                        if (mHelmetItem.getItemId() != null && itemMap.get(mHelmetItem.getItemId()) !=null) {
                                            mHelmetItem = itemMap.get(mHelmetItem.getItemId());
                                        }
                                        if (mGauntletsItem.getItemId() != null && itemMap.get(mGauntletsItem.getItemId()) != null) {
                                            mGauntletsItem = itemMap.get(mGauntletsItem.getItemId());
                                        }
                                        if (mChestItem.getItemId() != null && itemMap.get(mChestItem.getItemId()) != null) {
                                            mChestItem = itemMap.get(mChestItem.getItemId());
                                        }
                                        if (mLegsItem.getItemId() != null && itemMap.get(mLegsItem.getItemId()) != null) {
                                            mLegsItem = itemMap.get(mLegsItem.getItemId());
                                        }
                                        if (mClassArmorItem.getItemId() != null && itemMap.get(mClassArmorItem.getItemId()) != null) {
                                            mClassArmorItem = itemMap.get(mClassArmorItem.getItemId());
                                        }
                                        if (mArtifactItem.getItemId() != null && itemMap.get(mArtifactItem.getItemId()) != null) {
                                            mArtifactItem = itemMap.get(mArtifactItem.getItemId());
                                        }

                                        //Call to equip

                                        //Ids of the set items to equip.
                                        JSONArray selectedList = new JSONArray();

                                        //List to trasfer items to required character if needed
                                        List<ItemCompleteObject> transferList = new ArrayList<>();



                                        //Equip call

                                                if (mPrimaryWeaponItem != null && mPrimaryWeaponItem.getItemId() != null) {
                                                    // Every non-empty slot adds its id to selectedList
                                                    // in slot order. An item with no character id, or
                                                    // one on another character, is also queued for
                                                    // transfer. Example: primary on this character,
                                                    // helmet on another: selectedList holds both ids,
                                                    // transferList only the helmet.
                                                    selectedList.put(mPrimaryWeaponItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mPrimaryWeaponItem.getCharacterId() == null) {
                                                        // A null character id counts as not being on this
                                                        // character, so the item is queued for transfer as
                                                        // well.
                                                        transferList.add(mPrimaryWeaponItem);
                                            } else {
                                                        // Items already on mCharacterId are equipped without
                                                        // being moved.
                                                        if (!mPrimaryWeaponItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mPrimaryWeaponItem);
                                                        }
                                            }
                                                }

                                        // The special slot follows the same two steps: add its id,
                                        // then queue it when it is not on this character.
                                        if (mSpecialWeaponItem != null && mSpecialWeaponItem.getItemId() != null) {
                                            selectedList.put(mSpecialWeaponItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mSpecialWeaponItem.getCharacterId() == null) {
                                                        transferList.add(mSpecialWeaponItem);
                                                    } else {
                                                        if (!mSpecialWeaponItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mSpecialWeaponItem);
                                                        }
                                                    }
                                        }

                                        // Heavy follows the same rule.
                                        if (mHeavyWeaponItem != null && mHeavyWeaponItem.getItemId() != null) {
                                            selectedList.put(mHeavyWeaponItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mHeavyWeaponItem.getCharacterId() == null) {
                                                        transferList.add(mHeavyWeaponItem);
                                                    } else {
                                                        if (!mHeavyWeaponItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mHeavyWeaponItem);
                                                        }
                                                    }
                                        }

                                        // The ghost slot is equipped and transferred like the
                                        // weapons.
                                        if (mGhostItem != null && mGhostItem.getItemId() != null) {
                                            selectedList.put(mGhostItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mGhostItem.getCharacterId() == null) {
                                                        transferList.add(mGhostItem);
                                                    } else {
                                                        if (!mGhostItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mGhostItem);
                                                        }
                                                    }
                                        }

                                        // Armor slots follow the same rule; class armor and
                                        // artifact are included too, since equip has no exotic
                                        // filter beyond the flags.
                                        if (mHelmetItem != null && mHelmetItem.getItemId() != null) {
                                            selectedList.put(mHelmetItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mHelmetItem.getCharacterId() == null) {
                                                        transferList.add(mHelmetItem);
                                                    } else {
                                                        if (!mHelmetItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mHelmetItem);
                                                        }
                                                    }
                                        }

                                        if (mGauntletsItem != null && mGauntletsItem.getItemId() != null) {
                                            selectedList.put(mGauntletsItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mGauntletsItem.getCharacterId() == null) {
                                                        transferList.add(mGauntletsItem);
                                                    } else {
                                                        if (!mGauntletsItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mGauntletsItem);
                                                        }
                                                    }
                                        }

                                        if (mChestItem != null && mChestItem.getItemId() != null) {
                                            selectedList.put(mChestItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mChestItem.getCharacterId() == null) {
                                                        transferList.add(mChestItem);
                                                    } else {
                                                        if (!mChestItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mChestItem);
                                                        }
                                                    }
                                        }

                                        if (mLegsItem != null && mLegsItem.getItemId() != null) {
                                            selectedList.put(mLegsItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mLegsItem.getCharacterId() == null) {
                                                        transferList.add(mLegsItem);
                                                    } else {
                                                        if (!mLegsItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mLegsItem);
                                                        }
                                                    }
                                        }

                                        if (mClassArmorItem != null && mClassArmorItem.getItemId() != null) {
                                            selectedList.put(mClassArmorItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mClassArmorItem.getCharacterId() == null) {
                                                        transferList.add(mClassArmorItem);
                                                    } else {
                                                        if (!mClassArmorItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mClassArmorItem);
                                                        }
                                                    }
                                        }

                                        // The artifact is the last id added, so selectedList keeps
                                        // the slot order primary through artifact.
                                        if (mArtifactItem != null && mArtifactItem.getItemId() != null) {
                                            selectedList.put(mArtifactItem.getItemId());
                                                    //adds to transfer if needed
                                                    if (mArtifactItem.getCharacterId() == null) {
                                                        transferList.add(mArtifactItem);
                                                    } else {
                                                        if (!mArtifactItem.getCharacterId().equals(mCharacterId)) {
                                                            transferList.add(mArtifactItem);
                                                        }
                                                    }
                                        }

                                        Log.d("SERKAN", "TRANSFER_LIST_SIZE: " + transferList.size());

                                        //If there are no items to be transfered, only the equip call is done.
                                        if (transferList.size() == 0) {
                                            // Nothing to move: the equip call receives the
                                            // collected ids and this character directly.
                                            DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
                                            try {
                                                // equipMultipleItems declares JSONException; here it
                                                // is only printed to the log.
                                                destinyApiCallObject.equipMultipleItems(selectedList, mCharacterId);
                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                            }

                                            // Loading state is cleared right after the equip call
                                            // is started, not when it replies.
                                            loadoutImportProgressBar.setVisibility(View.GONE);
                                            loadoutImportButton.setTextColor(getResources().getColor(R.color.colorWhite));

                                            loadoutEquipProgressBar.setVisibility(View.GONE);
                                            loadoutEquipButton.setTextColor(getResources().getColor(R.color.colorWhite));

                                            loadoutRefreshProgressBar.setVisibility(View.GONE);
                                            loadoutRefreshButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                        } else {

                                            //Otherwise the missing items are transferred, passing along the ids to equip.
                                            Toast.makeText(LoadoutCreationActivity.this, "Transferring items...", Toast.LENGTH_SHORT).show();

                                            // Some items have to move first, so a separate request
                                            // object handles the transfer.
                                            DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);

                                            // transferList was created as an ArrayList, so the
                                            // cast holds. The ids to equip travel with the
                                            // transfer request together with the arguments true
                                            // and 0.
                                            destinyApiCallObject.transferMissingItemsForSet((ArrayList<ItemCompleteObject>) transferList, mCharacterId, true, 0, selectedList);

                                            // This listener only resets loading state once the
                                            // transfer request reports back.
                                            destinyApiCallObject.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
                            @Override
                            public void onObjectReady() {

                                                    loadoutImportProgressBar.setVisibility(View.GONE);
                                                    loadoutImportButton.setTextColor(getResources().getColor(R.color.colorWhite));

                                                    loadoutEquipProgressBar.setVisibility(View.GONE);
                                                    loadoutEquipButton.setTextColor(getResources().getColor(R.color.colorWhite));

                                                    loadoutRefreshProgressBar.setVisibility(View.GONE);
                                                    loadoutRefreshButton.setTextColor(getResources().getColor(R.color.colorWhite));

                            }
                        });


                                        }

                            }
                        });
                            } catch (Exception e) {
                                // A failure while wiring the listener is logged and the user asked
                                // to retry.
                                e.printStackTrace();
                                Toast.makeText(LoadoutCreationActivity.this, "Equip failed, please try again.", Toast.LENGTH_SHORT).show();
                            }

                    }
                }
                }
            });

            // Manual refresh is ignored until the singleton reports the loadout data finished, so
            // it is not started while another load is pending.
            loadoutRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Refreshes the all account items list and checks the set against it.
                    if (characterInfoSingleton.isLoadoutApiFinished()) {
                        // refreshAllAccItemsList shows the spinners itself and clears them in its
                        // reply.
                        refreshAllAccItemsList();
                    }

                }
            });

        }
    }


    //Shows the item's icon unless the item is missing or has the placeholder icon.
    public void loadSavedSetImages(ItemCompleteObject itemObject, ImageView itemImageView, TextView itemTextView) {
        // A null item, or one whose icon path equals the placeholder path, leaves both views
        // untouched. This method never hides an icon, so callers that empty a slot switch the
        // visibilities themselves.
        if (itemObject != null) {
            if (!itemObject.getIconUrl().equals("/img/misc/missing_icon.png")) {
                // Picasso loads in the background; the icon is made visible at once and fills in
                // when the download completes.
                Picasso.with(LoadoutCreationActivity.this).load("https://www.bungie.net" + itemObject.getIconUrl()).into(itemImageView);
                itemImageView.setVisibility(View.VISIBLE);
                itemTextView.setVisibility(View.GONE);
            }
        }
    }

    //If silentSave is false, a toast will be shown.
    //Otherwise the loadout is saved silently (this occurs when missing items are detected and their slots are emptied).
    public void saveLoadout(String characterId, boolean silentSave) {
        //Shared preferences retrieved.
        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // silentSave only suppresses the final toast. The four branches cover every combination of
        // the exotic flags, so exactly one runs, and a silent save can still be refused with a
        // toast.
        final SharedPreferences.Editor editor = prefs.edit();
        //First, there is a check to make sure the loadout abides by the exotic rules (only one).
        if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
        } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
        } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
        } else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
            //Otherwise a list of items will be retrieved and saved.
            SharedPreferences prefs2 = getSharedPreferences("user_preferences", MODE_PRIVATE);
            // Each save re-reads the stored list instead of keeping one in memory, so other saved
            // sets are preserved.
            String gson_string = prefs2.getString("loadout_save_list", "noList");
            Gson gson = new Gson();
            Type type = new TypeToken<List<LoadOutSaveObject>>() {
            }.getType();
            List<LoadOutSaveObject> loadoutList;

            //If no list has been saved yet, an empty ArrayList is used. ELSE: the saved list is used as the loadout list.
            if (!gson_string.equals("noList")) {
                // An existing list is parsed into mutable objects so entries can be removed and
                // appended below.
                loadoutList = gson.fromJson(gson_string, type);
            } else {
                loadoutList = new ArrayList<>();
            }

            //A loadout item list is created. A super loadout object is also created along with it.
            List<ItemCompleteObject> loadoutItemList = new ArrayList<>();
            // This append order defines the slot indexes onCreate reads back with get(0) to
            // get(9); changing one side needs the same change on the other.
            loadoutItemList.add(mPrimaryWeaponItem);
            loadoutItemList.add(mSpecialWeaponItem);
            loadoutItemList.add(mHeavyWeaponItem);
            loadoutItemList.add(mGhostItem);
            loadoutItemList.add(mHelmetItem);
            loadoutItemList.add(mGauntletsItem);
            loadoutItemList.add(mChestItem);
            loadoutItemList.add(mLegsItem);
            loadoutItemList.add(mClassArmorItem);
            loadoutItemList.add(mArtifactItem);
            // The stored character id is the argument, and every caller in this class passes
            // mCharacterId.
            LoadOutSaveObject loadOutSaveObject = new LoadOutSaveObject(characterId, mLoadoutName, loadoutItemList);

            //States if the loadout list contains this new loadout.
            boolean isFoundinList = false;

            //Loadout list is searched and the loadout with the selected loadout name is updated with the edited version OR it is added as a new one.
            for (int i = 0; i < loadoutList.size(); i++) {
                // A set with the same name is removed and the new version appended, so an edited
                // set moves to the end of the list. Example: saving B in [A, B, C] gives [A, C,
                // B]; with no match the set is simply appended.
                if (loadoutList.get(i).getLoadoutName().equals(mLoadoutName)) {
                    loadoutList.remove(i);
                    loadoutList.add(loadOutSaveObject);
                    isFoundinList = true;
                }
            }
            // A new set appears in the list only after its first successful save.
            if (!isFoundinList) {
                loadoutList.add(loadOutSaveObject);
            }

            // Debug output reads slot 0 of each saved set.
            for (int i = 0; i < loadoutList.size(); i++) {
                Log.d("SERKAN", "RetrievedList: " + loadoutList.get(i).getCharacterId() + " / " + loadoutList.get(i).getLoadoutList().get(0).getItemName());
            }

            // commit writes synchronously, so the list is stored before any finish that follows in
            // the exit dialogs.
            gson_string = gson.toJson(loadoutList, type);
            editor.putString("loadout_save_list", gson_string);
            editor.commit();
            // Only a completed write clears the unsaved mark; a refused save leaves it set, so
            // leaving still prompts.
            isAskingForSave = false;
            if (!silentSave) {
                Toast.makeText(LoadoutCreationActivity.this, "Loadout saved.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Exotic checker.
 * Checks if there are 2 or more exotic weapons in the set;
 * if so the warning is shown and saving/equipping is prevented.*/
    public void exoticWeaponCheck() {
        // Only the first exotic slot in the order primary, special, heavy picks the branch, which
        // then sets the flag by asking whether either other weapon is also exotic. Example:
        // special and heavy exotic, primary not: the special branch sees heavy exotic, shows the
        // warning and sets the flag.
        LinearLayout exoticWeaponLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_weapons_layout);
        // The tier name is compared with the exact text "Exotic"; any other tier name counts as
        // not exotic.
        if (mPrimaryWeaponItem.getTierTypeName().equals("Exotic")) {
            if (!mSpecialWeaponItem.getTierTypeName().equals("Exotic") && !mHeavyWeaponItem.getTierTypeName().equals("Exotic")) {
                exoticWeaponLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            } else {
                exoticWeaponLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            }
        } else if (mSpecialWeaponItem.getTierTypeName().equals("Exotic")) {
            // Reached only when primary is not exotic, so this test in practice looks at heavy.
            if (!mPrimaryWeaponItem.getTierTypeName().equals("Exotic") && !mHeavyWeaponItem.getTierTypeName().equals("Exotic")) {
                exoticWeaponLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            } else {
                exoticWeaponLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            }
        } else if (mHeavyWeaponItem.getTierTypeName().equals("Exotic")) {
            if (!mPrimaryWeaponItem.getTierTypeName().equals("Exotic") && !mSpecialWeaponItem.getTierTypeName().equals("Exotic")) {
                exoticWeaponLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            } else {
                exoticWeaponLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            }
        }
    }

    /*Exotic checker.
     * Checks if there are 2 or more exotic armor pieces in the set.
     * If that is the case the exotic armor warning is shown.*/
    public void exoticArmorCheck() {
        // Same scheme over helmet, gauntlets, chest and legs, checked in that order; class armor
        // is not considered. Example: helmet and legs exotic: the helmet branch finds legs exotic,
        // shows the armor warning and sets isDoubleExoticArmor.
        LinearLayout exoticArmorLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_armor_layout);
        // Whichever armor piece is found exotic first decides the branch; the other three are then
        // tested in its condition.
        if (mHelmetItem.getTierTypeName().equals("Exotic")) {
            if (!mGauntletsItem.getTierTypeName().equals("Exotic") && !mChestItem.getTierTypeName().equals("Exotic") && !mLegsItem.getTierTypeName().equals("Exotic")) {
                exoticArmorLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            } else {
                exoticArmorLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            }
        } else if (mGauntletsItem.getTierTypeName().equals("Exotic")) {
            if (!mHelmetItem.getTierTypeName().equals("Exotic") && !mChestItem.getTierTypeName().equals("Exotic") && !mLegsItem.getTierTypeName().equals("Exotic")) {
                exoticArmorLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            } else {
                exoticArmorLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            }
        } else if (mChestItem.getTierTypeName().equals("Exotic")) {
            if (!mGauntletsItem.getTierTypeName().equals("Exotic") && !mHelmetItem.getTierTypeName().equals("Exotic") && !mLegsItem.getTierTypeName().equals("Exotic")) {
                exoticArmorLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            } else {
                exoticArmorLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            }
        } else if (mLegsItem.getTierTypeName().equals("Exotic")) {
            if (!mGauntletsItem.getTierTypeName().equals("Exotic") && !mHelmetItem.getTierTypeName().equals("Exotic") && !mChestItem.getTierTypeName().equals("Exotic")) {
                exoticArmorLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            } else {
                exoticArmorLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            }
        }

    }

    //Handles the up button and the help menu item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow uses the same save prompt as onBackPressed; the help item opens
        // FragmentLoadoutHelp as a dialog.
        if (item.getItemId() == android.R.id.home) {
            //If any changes have been made this asks if the user wants to save it.
            if (isAskingForSave) {
                //Starts AlertDialog from parent activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoadoutCreationActivity.this);
                builder.setTitle("Please Confirm");
                builder.setMessage("Do you want to save the changes to your set?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No discards the changes and finishes without writing.
                        finish();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Yes repeats the exotic test so finish is reached only when saveLoadout can
                    // write. With a flag set the toast shows, the dialog closes and the activity
                    // stays open.
                    public void onClick(DialogInterface dialog, int id) {
                        //Save loadout.
                        //First, there is a check to make sure the loadout abides by the exotic rules (only one).
                        if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                        } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            //Saves loadout and closes activity.
                            saveLoadout(mCharacterId, false);
                            // saveLoadout has already committed when finish runs.
                            finish();
                        }
                    }
                });

                final AlertDialog dialogNotification = builder.create();
                dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                    }
                });

                dialogNotification.show();
            } else {
                //Otherwise does not ask to save and closes activity.
                finish();
            }
        } else if (item.getItemId() == R.id.action_showLoadoutHelp) {
            // The help dialog is independent of the set and changes no state.
            FragmentManager fm = getSupportFragmentManager();
            FragmentLoadoutHelp fragmentEngramSetHelp = new FragmentLoadoutHelp();
            fragmentEngramSetHelp.show(fm, "Help Fragment");
        }
        // The superclass is still called after home or help is handled, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loadout_creation_activity, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onBackPressed() {
        //If any changes have been made this asks if the user wants to save it.
        if (isAskingForSave) {
            //Starts Alertdialog from parent activity...
            AlertDialog.Builder builder = new AlertDialog.Builder(LoadoutCreationActivity.this);
            builder.setTitle("Please Confirm");
            builder.setMessage("Do you want to save the changes to your set?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Back without saving finishes directly; the superclass back handling is not
                    // called in any branch.
                    finish();
                }
            });
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                // Same exotic test as the up-arrow dialog, so both exits save under the same rule.
                public void onClick(DialogInterface dialog, int id) {
                    //Save loadout.
                    //First, there is a check to make sure the loadout abides by the exotic rules (only one).
                    if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
                        Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                    } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
                        Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                    } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
                        Toast.makeText(LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                    } else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                        //Saves loadout and closes activity.
                        saveLoadout(mCharacterId, false);
                        // The write is committed before the activity closes.
                        finish();
                    }
                }
            });

            final AlertDialog dialogNotification = builder.create();
            dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                    dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                }
            });

            dialogNotification.show();
        } else {
            //Otherwise does not ask to save and closes activity.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Records when this screen was left so onResume can measure how long it was away.
        super.onPause();
        Log.d("SERKAN", "onPause: CALLED");
        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        Long tsLong = System.currentTimeMillis();
        // new Date(tsLong).getTime() gives back the same milliseconds as tsLong.
        editor.putLong("time_app_paused_loadout", new Date(tsLong).getTime());
        // commit writes synchronously while the activity is pausing.
        editor.commit();
    }

    @Override
    protected void onResume() {
        // Chooses between reloading items, renewing the token, or both, from two ages in seconds.
        // Example: paused 90 s ago with save_time 600 s old reloads items; paused 90 s with
        // save_time 2000 s old renews then reloads; paused 30 s with save_time 2000 s old only
        // renews; paused 30 s with save_time 600 s old does nothing.
        super.onResume();
        //Loading circles.
        TextView mEquipButton = (TextView) findViewById(R.id.loadout_button_equip);
        TextView mImportButton = (TextView) findViewById(R.id.loadout_button_import);
        TextView mRefreshButton = (TextView) findViewById(R.id.loadout_button_refresh);
        ProgressBar mImportProgressBar = (ProgressBar) findViewById(R.id.loadout_import_progressbar);
        ProgressBar mEquipProgressBar = (ProgressBar) findViewById(R.id.loadout_equip_progressbar);
        ProgressBar mRefreshProgressBar = (ProgressBar) findViewById(R.id.loadout_refresh_progressbar);

        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        String refreshToken = prefs.getString("refresh_token", "");
        // save_time defaults to -1, whose age then far exceeds 1900 seconds, so a missing value
        // always leads to a token renewal.
        Long savedTimeStamp = prefs.getLong("save_time", -1);
        // A missing pause time defaults to now, giving an age of 0, so items are not reloaded on
        // the first resume.
        Long savedAppPausedTimeStamp = prefs.getLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());

        // The same singleton onCreate uses; its membership type gates all refresh work here.
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //Only when membership info is available.
        if (!characterInfoSingleton.getMembershipType().toString().equals("-5")) {

        //If more than 60 seconds have passed since the activity was paused and the token is still valid.
        if (((secondsPassed(savedAppPausedTimeStamp).longValue() > 60L) && (secondsPassed(savedTimeStamp).longValue() <= 1900L))) {

            // Paused over 60 s with save_time at most 1900 s old: items are reloaded with the
            // current token.
            refreshAllAccItemsList();

            //If more than 60 seconds have passed since the activity was paused AND the token is older than 1900 seconds.
        } else if ((secondsPassed(savedAppPausedTimeStamp).longValue() > 60L) && (secondsPassed(savedTimeStamp).longValue() > 1900L)) {

            //First access token must be refreshed. Then the all account items call will return a new all items list.
            characterInfoSingleton.setIsLoadoutApiFinished(false);

            // With the finished flag cleared just above, import, equip and refresh do nothing
            // until the flag is set again; these spinners are hidden by refreshAllAccItemsList
            // when its reply arrives.
            mImportProgressBar.setVisibility(View.VISIBLE);
            mImportButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

            mEquipProgressBar.setVisibility(View.VISIBLE);
            mEquipButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

            mRefreshProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

            // true asks refreshAccessToken to reload the items once the renewal reports success.
            refreshAccessToken(refreshToken, true);

            //If at most 60 seconds have passed since the activity was paused but the token is older than 1900 seconds.
        } else if ((secondsPassed(savedAppPausedTimeStamp).longValue() <= 60L) && (secondsPassed(savedTimeStamp).longValue() > 1900L)) {

            //Only access token refreshed.
            refreshAccessToken(refreshToken, false);

            //Otherwise--> nothing refreshed.
        }
    }

}

    /**
     * Reloads the all-account item list, then re-checks every filled slot by item id: a found item
     * is replaced by the live object, a missing one empties its slot and triggers a silent save.
     * Views are looked up again because onCreate keeps them only as locals.
     */
    public void refreshAllAccItemsList() {

        //Loading circles.
        TextView mEquipButton = (TextView) findViewById(R.id.loadout_button_equip);
        // Button and spinner views are found by id each call; this works while the content view
        // set in onCreate is in place.
        TextView mImportButton = (TextView) findViewById(R.id.loadout_button_import);
        TextView mRefreshButton = (TextView) findViewById(R.id.loadout_button_refresh);
        ProgressBar mImportProgressBar = (ProgressBar) findViewById(R.id.loadout_import_progressbar);
        ProgressBar mEquipProgressBar = (ProgressBar) findViewById(R.id.loadout_equip_progressbar);
        ProgressBar mRefreshProgressBar = (ProgressBar) findViewById(R.id.loadout_refresh_progressbar);

        //Get all view/layout and other item views

        //weapons
        ImageView loadoutPrimaryIcon = (ImageView) findViewById(R.id.loadout_primary_icon);
        ImageView loadoutSpecialIcon = (ImageView) findViewById(R.id.loadout_special_icon);
        ImageView loadoutHeavyIcon = (ImageView) findViewById(R.id.loadout_heavy_icon);
        ImageView loadoutGhostIcon = (ImageView) findViewById(R.id.loadout_ghost_icon);
        TextView loadoutPrimaryTextView = (TextView) findViewById(R.id.loadout_primary_plus_text);
        TextView loadoutSpecialTextView = (TextView) findViewById(R.id.loadout_special_plus_text);
        TextView loadoutHeavyTextView = (TextView) findViewById(R.id.loadout_heavy_plus_text);
        TextView loadoutGhostTextView = (TextView) findViewById(R.id.loadout_ghost_plus_text);
        //Armor
        ImageView loadoutHelmetIcon = (ImageView) findViewById(R.id.loadout_helmet_icon);
        ImageView loadoutGauntletsIcon = (ImageView) findViewById(R.id.loadout_gauntlets_icon);
        ImageView loadoutChestIcon = (ImageView) findViewById(R.id.loadout_chest_icon);
        ImageView loadoutLegIcon = (ImageView) findViewById(R.id.loadout_leg_icon);
        ImageView loadoutClassArmorIcon = (ImageView) findViewById(R.id.loadout_class_armor_icon);
        ImageView loadoutArtifactIcon = (ImageView) findViewById(R.id.loadout_artifact_icon);
        TextView loadoutHelmetTextView = (TextView) findViewById(R.id.loadout_helmet_plus_text);
        TextView loadoutGauntletsTextView = (TextView) findViewById(R.id.loadout_gauntlets_plus_text);
        TextView loadoutChestTextView = (TextView) findViewById(R.id.loadout_chest_plus_text);
        TextView loadoutLegTextView = (TextView) findViewById(R.id.loadout_leg_plus_text);
        TextView loadoutClassArmorTextView = (TextView) findViewById(R.id.loadout_class_armor_plus_text);
        TextView loadoutArtifactTextView = (TextView) findViewById(R.id.loadout_artifact_plus_text);


        //Get character membership info
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //Get accesstoken
        SharedPreferences prefs = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // The token is read fresh from preferences, so one just renewed by refreshAccessToken is
        // used.
        String accessToken = prefs.getString("access_token", "");


        //Update all items API call.
        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutCreationActivity.this);
        // The request starts before the listener below is attached; the listener handles its
        // reply.
        destinyApiCallObject.getAllAccountItemsForLoadout(accessToken, true);

        mImportProgressBar.setVisibility(View.VISIBLE);
        mImportButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        mEquipProgressBar.setVisibility(View.VISIBLE);
        mEquipButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));

        mRefreshProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));



        // The reply handler compares each slot against the newly loaded list and then resets
        // loading state.
        destinyApiCallObject.setDestinyApiResponseListener(new DestinyApiCallObject.DestinyApiResponseListener() {
            @Override
            public void onObjectReady() {

                // One id map is built per reply, so each slot check below is a single map lookup.
                List<ItemCompleteObject> allAccountItemList = characterInfoSingleton.getAllAccountItemList();
                Map<String, ItemCompleteObject> itemMap = new HashMap<>();
                for (int i = 0; i < allAccountItemList.size(); i++) {
                    itemMap.put(allAccountItemList.get(i).getItemId(), allAccountItemList.get(i));
                }

                //Set when any item of the set is no longer found.
                boolean isItemEliased = false;
                // A new placeholder with the same values as the one in onCreate; its icon path is
                // again the path loadSavedSetImages skips.
                ItemCompleteObject dummyObject = new ItemCompleteObject(null, null, null, "/img/misc/missing_icon.png", null, null, null, null, -1, -1, "nothing", -1, false, null, "", -1, null, null);

                //Checks items in all account items list. If not an empty slot, then proceeds.
                if (mPrimaryWeaponItem.getItemId() != null) {
                    //If its not on the all account items list, its deleted.
                    if (itemMap.get(mPrimaryWeaponItem.getItemId()) == null) {
                        //Resets the item to a "nothing item".
                        mPrimaryWeaponItem = dummyObject;
                        //Changes the UI to indicate it is an empty slot.
                        loadoutPrimaryIcon.setVisibility(View.INVISIBLE);
                        // Example: primary held id X; if X is absent from the new list, the slot
                        // becomes the placeholder, its plus text shows, and isItemEliased forces a
                        // silent save at the end.
                        loadoutPrimaryTextView.setVisibility(View.VISIBLE);
                        //Now the set has deleted items.
                        isItemEliased = true;
                    } else {
                        // A listed item is replaced by the live object, so its fields reflect the
                        // latest reply.
                        mPrimaryWeaponItem = itemMap.get(mPrimaryWeaponItem.getItemId());
                    }
                }
                // The remaining nine slots repeat the same rule; an empty slot has a null id and
                // is skipped.
                if (mSpecialWeaponItem.getItemId() != null) {
                    if (itemMap.get(mSpecialWeaponItem.getItemId()) != null) {
                        mSpecialWeaponItem = itemMap.get(mSpecialWeaponItem.getItemId());
                    } else {
                        mSpecialWeaponItem = dummyObject;
                        loadoutSpecialIcon.setVisibility(View.INVISIBLE);
                        loadoutSpecialTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mHeavyWeaponItem.getItemId() != null) {
                    if (itemMap.get(mHeavyWeaponItem.getItemId()) != null) {
                        mHeavyWeaponItem = itemMap.get(mHeavyWeaponItem.getItemId());
                    } else {
                        mHeavyWeaponItem = dummyObject;
                        loadoutHeavyIcon.setVisibility(View.INVISIBLE);
                        loadoutHeavyTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mGhostItem.getItemId() != null) {
                    if (itemMap.get(mGhostItem.getItemId()) != null) {
                        mGhostItem = itemMap.get(mGhostItem.getItemId());
                    } else {
                        mGhostItem = dummyObject;
                        loadoutGhostIcon.setVisibility(View.INVISIBLE);
                        loadoutGhostTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                // Armor slots follow the same rule; changes here do not rerun exoticArmorCheck.
                if (mHelmetItem.getItemId() != null) {
                    if (itemMap.get(mHelmetItem.getItemId()) != null) {
                        mHelmetItem = itemMap.get(mHelmetItem.getItemId());
                    } else {
                        mHelmetItem = dummyObject;
                        loadoutHelmetIcon.setVisibility(View.INVISIBLE);
                        loadoutHelmetTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mGauntletsItem.getItemId() != null) {
                    if (itemMap.get(mGauntletsItem.getItemId()) != null) {
                        mGauntletsItem = itemMap.get(mGauntletsItem.getItemId());
                    } else {
                        mGauntletsItem = dummyObject;
                        loadoutGauntletsIcon.setVisibility(View.INVISIBLE);
                        loadoutGauntletsTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mChestItem.getItemId() != null) {
                    if (itemMap.get(mChestItem.getItemId()) != null) {
                        mChestItem = itemMap.get(mChestItem.getItemId());
                    } else {
                        mChestItem = dummyObject;
                        loadoutChestIcon.setVisibility(View.INVISIBLE);
                        loadoutChestTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mLegsItem.getItemId() != null) {
                    if (itemMap.get(mLegsItem.getItemId()) != null) {
                        mLegsItem = itemMap.get(mLegsItem.getItemId());
                    } else {
                        mLegsItem = dummyObject;
                        loadoutLegIcon.setVisibility(View.INVISIBLE);
                        loadoutLegTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                if (mClassArmorItem.getItemId() != null) {
                    if (itemMap.get(mClassArmorItem.getItemId()) != null) {
                        mClassArmorItem = itemMap.get(mClassArmorItem.getItemId());
                    } else {
                        mClassArmorItem = dummyObject;
                        loadoutClassArmorIcon.setVisibility(View.INVISIBLE);
                        loadoutClassArmorTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }
                // The artifact is the last slot checked before the result is reported.
                if (mArtifactItem.getItemId() != null) {
                    if (itemMap.get(mArtifactItem.getItemId()) != null) {
                        mArtifactItem = itemMap.get(mArtifactItem.getItemId());
                    } else {
                        mArtifactItem = dummyObject;
                        loadoutArtifactIcon.setVisibility(View.INVISIBLE);
                        loadoutArtifactTextView.setVisibility(View.VISIBLE);
                        isItemEliased = true;
                    }
                }

                //If items were missing, the emptied slots are saved silently.
                if (isItemEliased) {
                    // The silent save writes the emptied slots; if an exotic flag is set it is
                    // refused with a toast and the stored set stays as before.
                    Toast.makeText(LoadoutCreationActivity.this, "Refresh completed. Item(s) not found. Please replace the empty slot(s).", Toast.LENGTH_SHORT).show();
                    saveLoadout(mCharacterId, true);
                } else {
                    // No slot lost its item, so only the confirmation toast appears and nothing is
                    // written, even though slots now hold refreshed objects.
                    Toast.makeText(LoadoutCreationActivity.this, "Item information updated.", Toast.LENGTH_SHORT).show();
                }

                //Progress circles are turned off.

                mImportProgressBar.setVisibility(View.GONE);
                // Loading state is cleared whichever message was shown.
                mImportButton.setTextColor(getResources().getColor(R.color.colorWhite));

                mEquipProgressBar.setVisibility(View.GONE);
                mEquipButton.setTextColor(getResources().getColor(R.color.colorWhite));

                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshButton.setTextColor(getResources().getColor(R.color.colorWhite));

            }
        });
    }
    /*
* After the token is refreshed. All account items call may or may not occur.
* If succesful the all account items list will be refreshed.
* refreshItems: boolean passed to state if all account items list should be refreshed or not.
* */
    public void refreshAccessToken(String refreshToken, final boolean refreshItems) {

        // Renewal goes through CommonFunctions, with the listener attached after the call starts.
        // Only a successful reply with refreshItems true chains into refreshAllAccItemsList; a
        // failed renewal leads to nothing more here.
        CommonFunctions commonFunctions = new CommonFunctions(LoadoutCreationActivity.this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean isFinished) {
                //if succesful.
                if (isFinished) {
                    // refreshItems is captured as final so the later callback sees the value
                    // passed by onResume.
                    if (refreshItems) {
                        refreshAllAccItemsList();
                    }
                }
            }
        });
    }

    //General function which retrieves the time between the given timestamp and now in seconds.
    public Long secondsPassed(Long oldTimestamp) {
        // Age in whole seconds: milliseconds since the timestamp divided by 1000 with truncation.
        // Example: a stamp 61999 ms old gives 61, above the 60-second limit in onResume; 60999 ms
        // gives 60, which is not above it.
        Long tsLong = System.currentTimeMillis();
        return (new Date (tsLong).getTime() - oldTimestamp) / 1000;
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop limits broadcast handling to while the
        // activity is visible; a broadcast sent while stopped is not delivered later.
        super.onStart();

        //Register broadcast reciever listening for the all account items call.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("all_acc_info_received"));

    }

    @Override
    public void onStop() {
        super.onStop();

        // Matches the registration in onStart, so the receiver is not kept after the activity
        // stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

}
