/*
 * Shows each character's in-game loadouts in tabbed pages. It loads them through the API object
 * and lets the user open a loadout or fill an empty slot with a snapshot of the items currently
 * equipped. onCreate sends the user to LoginActivity when the membership type is "-5". Otherwise
 * it sets up the views, enables the max-power preference and requests the loadouts; the callback
 * stores the loadouts map and three definition maps, then builds or updates the pager adapter.
 * Clicks in the adapter go through actOnLoadoutAction, and every later change replaces one entry
 * in place in a character's list. onPause records the pause time, and onResume weighs it against
 * the login save time to decide whether to reload, refresh the access token, or both.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters.D2LoadoutViewPagerAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class D2LoadoutSelectionActivity extends AppCompatActivity {

    /**
     * Created once in setReferences and used both for loading loadouts and for snapshots; each use
     * registers its own listener on it.
     */
    private DestinyApiCallObject mApiCallObject;

    private D2LoadoutViewPagerAdapter mViewPagerAdapter;
    private LinearLayout mLinearLayoutProgress;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private final CharacterInfoSingleton mCharacterInfo = CharacterInfoSingleton.getInstance();

    /**
     * Keyed by character id; each list is ordered by slot, so a loadout with loadoutIndex n sits
     * at position n-1.
     */
    private HashMap<String, ArrayList<D2LoadoutInfo>> mLoadoutsMap;

    /**
     * These three hash-to-value maps come from the last successful load. They feed the random
     * identifiers of new loadouts and are sent as extras to D2InGameLoadoutsActivity.
     */
    private HashMap<Long, String> mColorDefinitionMap;
    private HashMap<Long, String> mIconDefinitionMap;
    private HashMap<Long, String> mNameDefinitionMap;

    /**
     * When true, leaving this screen restarts InventoryActivity on the saved tab instead of only
     * finishing.
     */
    private boolean isMaxPowerButtonClicked = false;
    /**
     * True from the start of a load until its callback runs; refreshInGameLoadouts checks it so
     * that loads do not overlap.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_d2_loadout_selection);

        // Set action bar title and enable the up button
        getSupportActionBar().setTitle("Loadouts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Compared as a string. The "-5" branch leaves before any view or API reference is set, so
        // none of the other methods' fields are ready in that case.
        String membershipType = mCharacterInfo.getMembershipType().toString();

        if (membershipType.equals("-5")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // References must be set first, because the load started next and its callback use
            // mApiCallObject and the views.
            setReferences();
            enableMaxPowerButton();
            getInGameLoadouts();
        }
    }

    /**
     * This method sets references for all objects used in this activity
     */
    private void setReferences() {
        mApiCallObject = new DestinyApiCallObject(this);
        mLinearLayoutProgress = findViewById(R.id.loadout_d2_progress_linear_layout);
        mTabLayout = findViewById(R.id.loadout_d2_tab_layout);
        mViewPager = findViewById(R.id.loadout_d2_viewpager);
    }

    private void enableMaxPowerButton() {
        SharedPreferences.Editor userPreferencesEditor =
                getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        userPreferencesEditor.putBoolean("is_max_power_button_enabled", true);
        // commit writes the preference synchronously before returning.
        userPreferencesEditor.commit();
    }

    /**
     * Retrieves all character in-game loadouts by making use of the DestinyApiCallObject.
     * In case of failure, displays a toast indicating API availability.
     */
    private void getInGameLoadouts() {
        // Cleared in the callback on success and failure alike, so a failed load does not block
        // the next refresh.
        isRefreshing = true;
        mApiCallObject.getInGameLoadouts();
        mApiCallObject
                .setDestinyInGameLoadoutsListener((
                    success,
                    loadoutsMap,
                    colorDefinitionMap,
                    iconDefinitionMap,
                    nameDefinitionMap) -> {
                    isRefreshing = false;
                    // On failure the stored maps keep their previous values, and the progress
                    // layout stays as it was; the pages are not revealed.
                    if (success) {
                        mLoadoutsMap = loadoutsMap;
                        mColorDefinitionMap = colorDefinitionMap;
                        mIconDefinitionMap = iconDefinitionMap;
                        mNameDefinitionMap = nameDefinitionMap;
                        setViewPagerAdapter();
                        showTabLayoutAndViewPager();
                        hideProgressLayout();
                    } else {
                        Toast.makeText(this, "Bungie.net is down. Please try again later and check @BungieHelp on Twitter for more info.", Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * This methods creates a new D2LoadoutViewPagerAdapter if it hasn't been created.
     * Otherwise, it will update it with the newly retrieved in-game loadouts.
     */
    private void setViewPagerAdapter() {
        // The first successful load links the tabs to the pager and attaches an adapter with a
        // click listener. Later loads only hand over the new map, so the same adapter stays
        // attached.
        if (mViewPagerAdapter == null) {
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPagerAdapter =
                    new D2LoadoutViewPagerAdapter(getSupportFragmentManager(), mLoadoutsMap);
            mViewPagerAdapter
                    .setLoadoutActionsListener((loadoutStatus, loadout) -> actOnLoadoutAction(loadoutStatus, loadout));
            mViewPager.setAdapter(mViewPagerAdapter);
        } else {
            mViewPagerAdapter.updateLoadoutsMap(mLoadoutsMap);
        }
    }

    /**
     * This method implements the functionality of the in-game loadout click intent when clicked.
     *
     * @param loadoutStatus - 0 = takes the user to D2InGameLoadoutsActivity
     *                        1 = creates a new loadout in the clicked slot
     */
    private void actOnLoadoutAction(int loadoutStatus, D2LoadoutInfo loadout) {
        // Any status other than 0 or 1 is ignored.
        if (loadoutStatus == 0) {
            goToInGameLoadoutsActivity(loadout);
        } else if (loadoutStatus == 1) {
            createNewLoadout(loadout);
        }
    }

    /**
     * This method sends the user via intent to D2InGameLoadoutsActivity
     */
    private void goToInGameLoadoutsActivity(D2LoadoutInfo loadout) {
        Intent intent = new Intent(this, D2InGameLoadoutsActivity.class);

        intent.putExtra("inGameLoadout", loadout);
        // The HashMap extras are passed as Serializable values.
        intent.putExtra("colorDefinitionMap", mColorDefinitionMap);
        intent.putExtra("nameDefinitionMap", mNameDefinitionMap);
        intent.putExtra("iconDefinitionMap", mIconDefinitionMap);

        // Request code 84 is matched in onActivityResult, where result codes 200 and 201 replace
        // this loadout's slot.
        startActivityForResult(intent, 84);
    }

    /**
     * This method is called when the user clicks on an empty loadout card.
     *
     * This method represents a shortcut by creating an in-game loadout and snapshotting the current equipped items.
     * @param loadout - the loadout slot that is filled, with randomized color, name and icon.
     */
    private void createNewLoadout(D2LoadoutInfo loadout) {
        // The slot object is given random color, name and icon first. The same object is later
        // completed by addLoadout once the listener fires.
        mApiCallObject.snapshotLoadout(
                this,
                getRandomizedLoadoutIdentifiers(loadout),
                true);

        mApiCallObject.setDestinyLoadoutListener(() -> {
            addLoadout(loadout);
        });
    }

    private D2LoadoutInfo getRandomizedLoadoutIdentifiers(D2LoadoutInfo loadout) {
        // The key sets are copied to lists so that a random position can select a key. Each map
        // must be non-empty, since Random.nextInt needs a positive bound.
        ArrayList<Long> colorHashList = new ArrayList<>(mColorDefinitionMap.keySet());
        ArrayList<Long> nameHashList = new ArrayList<>(mNameDefinitionMap.keySet());
        ArrayList<Long> iconHashList = new ArrayList<>(mIconDefinitionMap.keySet());

        int rndNumberOfColor = getRandomIndex(0, colorHashList.size());
        int rndNumberOfName = getRandomIndex(0, nameHashList.size());
        int rndNumberOfIcon = getRandomIndex(0, iconHashList.size());

        // Example: with three color keys, a random index of 2 selects the third key in the map's
        // iteration order, and that key then looks up its URL in the same map.
        Long colorHash = colorHashList.get(rndNumberOfColor);
        Long nameHash = nameHashList.get(rndNumberOfName);
        Long iconHash = iconHashList.get(rndNumberOfIcon);

        loadout.setColorHash(colorHash);
        loadout.setColorUrl(mColorDefinitionMap.get(colorHash));
        loadout.setNameHash(nameHash);
        loadout.setLoadoutName(mNameDefinitionMap.get(nameHash));
        loadout.setIconHash(iconHash);
        loadout.setIconUrl(mIconDefinitionMap.get(iconHash));

        return loadout;
    }

    /**
     * Implementation of Random method points at a range of values.
     *
     * @param start - Min number of range
     * @param end - Max number of range (exclusive)
     *
     * @return - returns number from a range
     */
    private int getRandomIndex(int start, int end) {
        // nextInt(end - start) yields 0 to end-start-1, so the result runs from start to end-1;
        // for start 0 and end 5 that is 0 to 4. A fresh Random is built on each call.
        Random random = new Random();
        return random.nextInt(end - start) + start;
    }

    /**
     * This method adds just created in-game loadout and updates mViewPagerAdapter.
     *
     * @param loadout - in-game loadout that is being added.
     */
    private void addLoadout(D2LoadoutInfo loadout) {
        // The slot is marked filled and unlocked. Its item ids come from the cached inventory in
        // the singleton, not from the snapshot response.
        loadout.setEmpty(false);
        loadout.setLocked(false);
        loadout.setItemIdsList(getEquippedItemIdsList(loadout));

        // loadoutIndex is 1-based, so index 3 replaces position 2. Removing and then inserting at
        // the same position keeps the list length and the order of the other slots.
        mLoadoutsMap.get(loadout.getCharacterId()).remove(loadout.getLoadoutIndex()-1);
        mLoadoutsMap.get(loadout.getCharacterId()).add(loadout.getLoadoutIndex()-1, loadout);

        // The adapter receives the same map object, now holding the replaced entry.
        mViewPagerAdapter.updateLoadoutsMap(mLoadoutsMap);
    }

    /**
     * Collects the item ids of the loadout's character: the subclass with transfer status 3
     * and weapons and armor with transfer status 1.
     */
    private ArrayList<String> getEquippedItemIdsList(D2LoadoutInfo loadout) {
        ArrayList<String> equippedItemIds = new ArrayList<>();
        String characterId = loadout.getCharacterId();

        // These items reflect the last inventory load held by the shared singleton.
        List<D2ItemCompleteDefinition> d2ItemsList = mCharacterInfo.getD2ItemList();

        // A missing item list gives an empty id list rather than an error.
        if (d2ItemsList == null) {
            return equippedItemIds;
        }

        for (int i=0; i<d2ItemsList.size(); i++) {
            D2ItemCompleteDefinition item = d2ItemsList.get(i);

            // The loadout's character id must be non-null, since equals is called on it; items of
            // other characters are skipped.
            if (characterId.equals(item.getCharacterId())) {
                String itemType = item.getBucketName();

                // Bucket names are matched exactly. Items in any bucket outside the subclass,
                // weapon and armor names are left out.
                if (itemType.equals("Subclass")) {

                    if (item.getTransferStatus() == 3) {
                        equippedItemIds.add(item.getItemId());
                    }

                } else if (itemType.equals("Kinetic Weapons") ||
                        itemType.equals("Energy Weapons") ||
                        itemType.equals("Power Weapons") ||
                        itemType.equals("Helmet") ||
                        itemType.equals("Gauntlets") ||
                        itemType.equals("Chest Armor") ||
                        itemType.equals("Leg Armor") ||
                        itemType.equals("Class Armor")) {

                    if (item.getTransferStatus() == 1) {
                        equippedItemIds.add(item.getItemId());
                    }
                }
            }
        }
        // Ids keep the order of the singleton's item list.
        return equippedItemIds;
    }

    private void showProgressLayout() {
        mLinearLayoutProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        mLinearLayoutProgress.setVisibility(View.GONE);
    }

    private void showTabLayoutAndViewPager() {
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    private void hideTabLayoutAndViewPager() {
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    /**
     * This method retrieves the data from D2InGameLoadoutsActivity to update the current loadouts
     * or to replace a loadout that was not found with an empty one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 83) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK under request 83 reloads the adapter's lists; other result
                // codes leave them unchanged.
                mViewPagerAdapter.reloadRecyclerViewAdapter();
            }
        }

        if (requestCode == 84) {
            // Result 200 swaps the slot for an empty placeholder, and 201 stores the returned
            // loadout. Both read data, which must be non-null for these codes.
            if (resultCode == 200) {
                D2LoadoutInfo loadout =
                        data.getParcelableExtra("inGameLoadout");
                removeLoadout(loadout);
            } else if (resultCode == 201) {
                D2LoadoutInfo loadout =
                        data.getParcelableExtra("inGameLoadout");
                updateLoadout(loadout);
            }
        }
    }

    private void removeLoadout(D2LoadoutInfo loadout) {
        mLoadoutsMap.get(loadout.getCharacterId()).remove(loadout.getLoadoutIndex()-1);
        // The placeholder keeps the old hashes, character id and index. It uses the missing-icon
        // path for both image URLs, the name "not_found" and a null item list, and passes the two
        // flags as true then false.
        D2LoadoutInfo newLoadout =
                new D2LoadoutInfo(
                        loadout.getColorHash(),
                        loadout.getIconHash(),
                        loadout.getNameHash(),
                        "/img/misc/missing_icon.png",
                        "/img/misc/missing_icon.png",
                        "not_found",
                        loadout.getCharacterId(),
                        loadout.getLoadoutIndex(),
                        null,
                        true,
                        false);
        mLoadoutsMap.get(loadout.getCharacterId()).add(loadout.getLoadoutIndex()-1, newLoadout);

        mViewPagerAdapter.updateLoadoutsMap(mLoadoutsMap);
    }

    private void updateLoadout(D2LoadoutInfo loadout) {
        // This is the same in-place swap at position loadoutIndex-1 that addLoadout uses.
        mLoadoutsMap.get(loadout.getCharacterId()).remove(loadout.getLoadoutIndex()-1);
        mLoadoutsMap.get(loadout.getCharacterId()).add(loadout.getLoadoutIndex()-1, loadout);

        mViewPagerAdapter.updateLoadoutsMap(mLoadoutsMap);
    }

    /**
     * This method runs refresh method for access token, disables the 'is_max_power_button_enabled' preference
     * and tells the adapter that the max power button is disabled.
     * In case of success, the preference and the button status are enabled again.
     *
     * @param refreshToken
     * @param isRefreshingAfterPause
     *          whether the in-game loadouts are reloaded after a successful refresh
     */
    public void refreshAccessToken(String refreshToken, boolean isRefreshingAfterPause) {
        SharedPreferences.Editor userPreferencesEditor =
                getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();

        // The button is disabled before the request, so it stays off while the token refresh is
        // pending. The adapter is null until the first load succeeds, hence the checks.
        userPreferencesEditor.putBoolean("is_max_power_button_enabled", false);
        userPreferencesEditor.commit();
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.actOnMaxPowerButtonStatus(false);
        }

        CommonFunctions commonFunctionsObject = new CommonFunctions(this);
        commonFunctionsObject.refreshAccessTokenForOauth2(refreshToken);
        // The callback reuses the captured editor. On failure the preference stays false and the
        // button stays disabled.
        commonFunctionsObject.setRefreshTokenResponseListener(refreshSuccess -> {
            if (refreshSuccess) {
                userPreferencesEditor.putBoolean("is_max_power_button_enabled", true);
                userPreferencesEditor.commit();
                if (mViewPagerAdapter != null) {
                    mViewPagerAdapter.actOnMaxPowerButtonStatus(true);
                }

                // A reload happens only when the caller asks for one; otherwise the current pages
                // are kept.
                if (isRefreshingAfterPause) {
                    refreshInGameLoadouts();
                }
            }
        });
    }

    public Long secondsPassed(Long timeAppOpened) {
        // Returns whole elapsed seconds, truncated. For example, a stamp 90,500 ms in the past
        // gives 90.
        return (new Date(System.currentTimeMillis()).getTime() - timeAppOpened)/1000;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loadout_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent fromIntentLoadout = getIntent();
            String comingFromID = fromIntentLoadout.getStringExtra("coming_from");
            // Falls back to -1 when no tab extra was sent.
            int tabIndex = fromIntentLoadout.getIntExtra("tab_number", -1);
            if (isMaxPowerButtonClicked) {
                // Only "vault" and "char_inv" restart InventoryActivity with the tab index; both
                // build the same intent. Any other value only skips finishing here.
                switch (comingFromID) {
                    case "vault":
                        finish();
                        Intent vaultIntent = new Intent(this, InventoryActivity.class);
                        vaultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        vaultIntent.putExtra("tab_number", tabIndex);
                        // The call overridePendingTransition(0, 0) together with
                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animations.
                        overridePendingTransition(0, 0);
                        startActivity(vaultIntent);
                        break;
                    case "char_inv":
                        finish();
                        Intent returnIntent = new Intent(this, InventoryActivity.class);
                        returnIntent.putExtra("tab_number", tabIndex);
                        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        overridePendingTransition(0, 0);
                        startActivity(returnIntent);
                        break;
                }
            } else {
                finish();
            }
        } else if (id == R.id.action_loadouts_refresh) {
            // A manual refresh goes through the same isRefreshing guard as the resume path.
            refreshInGameLoadouts();
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshInGameLoadouts() {
        // A load already in flight makes this a no-op, so repeated taps or a resume during a load
        // start nothing new.
        if (!isRefreshing) {
            isRefreshing = true;
            hideTabLayoutAndViewPager();
            showProgressLayout();
            getInGameLoadouts();
        }
    }

    @Override
    public void onBackPressed() {
        Intent fromIntentLoadout = getIntent();
        String comingFromID = fromIntentLoadout.getStringExtra("coming_from");
        int tabIndex = fromIntentLoadout.getIntExtra("tab_number", -1);
        // This follows the same routing as the up button in onOptionsItemSelected.
        if (isMaxPowerButtonClicked) {
            switch (comingFromID) {
                case "vault":
                    finish();
                    Intent vaultIntent = new Intent(this, InventoryActivity.class);
                    vaultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    vaultIntent.putExtra("tab_number", tabIndex);
                    overridePendingTransition(0, 0);
                    startActivity(vaultIntent);
                    break;
                case "char_inv":
                    finish();
                    Intent returnIntent = new Intent(this, InventoryActivity.class);
                    returnIntent.putExtra("tab_number", tabIndex);
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    overridePendingTransition(0, 0);
                    startActivity(returnIntent);
                    break;
            }
        } else {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences.Editor editor =
                getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();

        // onResume reads this stamp to measure how long the screen was paused.
        editor.putLong("time_app_paused_loadout",
                new Date(System.currentTimeMillis()).getTime());
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String refreshToken = userPreferences.getString("refresh_token", "");
        // With the default of -1, secondsPassed gives roughly the whole epoch in seconds. That is
        // far above 1900, so a token refresh is chosen.
        Long userLoginSaveTime = userPreferences.getLong("save_time", -1);

        Long timeAppPaused =
                userPreferences.getLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());

        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        String membershipType = characterInfo.getMembershipType().toString();

        if (!membershipType.equals("-5")) {

            // The four cases: paused over 60 s with a login under 1900 s only reloads. Paused over
            // 60 s with an older login refreshes the token and then reloads. A short pause with an
            // older login only refreshes the token. A short pause with a recent login does
            // nothing.
            if (secondsPassed(timeAppPaused) > 60 && secondsPassed(userLoginSaveTime) <= 1900) {
                refreshInGameLoadouts();
            } else if ( secondsPassed(timeAppPaused) > 60 && secondsPassed(userLoginSaveTime) > 1900) {
                refreshAccessToken(refreshToken, true);
            } else if ( secondsPassed(timeAppPaused) <= 60 && secondsPassed(userLoginSaveTime) > 1900) {
                refreshAccessToken(refreshToken, false);
            }
        }
    }
}
