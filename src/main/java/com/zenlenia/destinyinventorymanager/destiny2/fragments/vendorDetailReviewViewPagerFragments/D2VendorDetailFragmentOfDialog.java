/*
 * Fills the detail page for one vendor item taken from the fragment arguments: description,
 * failure text, screenshot and tier, plus, for the three weapon buckets, the element and ammo
 * icons, a stat panel, the active perks and the intrinsic trait. Weapon data comes through a chain
 * of AsyncTasks. Each one reads the local database on a worker thread and starts the next from its
 * onPostExecute, so setWeaponDetails leads to getWeaponPerks and then to showWeaponStatsAndPerks
 * on the main thread. The tier name read in onViewCreated is kept in a field and later sets both
 * the text prefix and the stat bar colour. Each step checks again that the fragment is still
 * attached before touching views.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.vendorDetailReviewViewPagerFragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.databaseObjects.SqlLiteOpenHelper;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodePreDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2StatInterpolationPointInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2VendorNodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2PerkTreeRecyclerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state except the tier name. Every view is looked up from the view passed into each
 * method, so all methods depend on that view being the one inflated in onCreateView, with every id
 * they search for present.
 */
public class D2VendorDetailFragmentOfDialog extends Fragment {

    /**
     * Tier name of the selected item, set in onViewCreated before any weapon task starts.
     * setItemSummaryDetails puts it in front of the item type, and showWeaponStatsAndPerks
     * switches on it to colour the stat bars, so it must be set before either runs.
     */
    private String mTierTypeName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.d2_fragment_vendor_item_all_detail_detail_part_layout, container, false);
    }

    /**
     * Runs after onCreateView, so the view passed in already holds the inflated layout. It reads
     * the selected item once and hands its values to the summary, help icon and weapon methods in
     * that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the singleton's membership type prints as -5, nothing is filled in and the layout
        // stays exactly as inflated, with its default visibilities and no listeners.
        if (CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {
            return;
        }

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            // The item must have been stored in the arguments under this key as a Serializable
            // VendorItemSummaryInfo; any other type makes the cast throw.
            final VendorItemSummaryInfo selectedItem = (VendorItemSummaryInfo) getArguments().getSerializable("vendor_detail_dialog_selected_item");

            String itemDescription = selectedItem.getItemDescription();
            Long itemHash = selectedItem.getItemHash();
            String bucketName = selectedItem.getBucketName();
            String itemType = selectedItem.getItemType();
            Long damageType = selectedItem.getDamageType();
            String screenshotUrl = selectedItem.getScreenshotUrl();
            String failureText = selectedItem.getFailureText();
            // Stored in the field before setItemSummaryDetails runs, because that method and the
            // later stat panel read the field rather than a parameter.
            mTierTypeName = selectedItem.getTierTypeName();

            // Summary and help icons are set for every item. Only the weapon buckets go on to the
            // database work below.
            setItemSummaryDetails(view, itemDescription, bucketName, itemType, damageType, selectedItem.getAmmoType(), screenshotUrl, failureText);
            setHelpIcons(view, bucketName);

            // Bucket names are compared exactly. An item in any other bucket never starts the
            // AsyncTask chain, so its stats and perk views keep their inflated visibility.
            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") ||
                    bucketName.equals("Power Weapons")) {
                setWeaponDetails(view, itemHash, bucketName, itemType);
            }
        }

    }

    /**
     * Fills the part of the page that every item has, using values already held by the item
     * object, so it needs no database access and runs on the calling thread. The attached check
     * guards getContext(), which Glide needs.
     */
    public void setItemSummaryDetails(View view, String itemDescription, String bucketName, String itemType, Long damageType,
                                      Integer ammoType, String screenshotUrl, String failureText) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            TextView itemDescriptionTxt = view.findViewById(R.id.detail_tab_item_description);

            TextView failureReasonsTxt = view.findViewById(R.id.detail_tab_item_failure_reasons);

            ImageView itemDmgTypeImg = view.findViewById(R.id.detail_tab_item_damagetype_icon);
            ImageView itemAmmoTypeImg = view.findViewById(R.id.detail_tab_item_ammotype_icon);
            TextView itemTierTypeTxt = view.findViewById(R.id.detail_tab_item_tier_type_text);

            ImageView itemScreenshotImg = view.findViewById(R.id.detail_tab_item_screenshot);
            FrameLayout itemScreenshotLayout = view.findViewById(R.id.detail_tab_image_layout);

            // Items without a screenshot get the missing icon path
            if (!screenshotUrl.equals("/img/misc/missing_icon.png")) {
                // The screenshot path is relative, so it is appended to the image host. Skipping
                // both the disk cache and the memory cache means the image is downloaded again
                // each time the page opens. The transparent placeholder shows until it arrives.
                Glide.with(getContext())
                        .load("https://www.bungie.net" + screenshotUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(R.drawable.transparent_bg)
                        .crossFade()
                        .into(itemScreenshotImg);

            } else {
                // Hides the whole frame, not only the image, so no empty space is left where the
                // screenshot would be.
                itemScreenshotLayout.setVisibility(View.GONE);
            }

            itemDescriptionTxt.setText(itemDescription);

            // "no_failure" or empty means there is no failure reason to show
            if (failureText.equals("no_failure") || failureText.equals("")) {
                failureReasonsTxt.setVisibility(View.GONE);
            } else {
                failureReasonsTxt.setText(failureText);
            }

            // Uses the same three-bucket test as onViewCreated to decide whether the element and
            // ammo icons appear. Both helpers can hide their icon again when the value is not one
            // they know.
            if (bucketName.equals("Kinetic Weapons") ||
                    bucketName.equals("Energy Weapons") ||
                    bucketName.equals("Power Weapons")) {
                itemDmgTypeImg.setVisibility(View.VISIBLE);
                // Damage type from hash
                getDamageTypeFromHash(damageType, itemDmgTypeImg);
                itemAmmoTypeImg.setVisibility(View.VISIBLE);
                // Get ammo type from enum
                getAmmoTypeFromEnum(ammoType, itemAmmoTypeImg);
            } else {
                itemDmgTypeImg.setVisibility(View.GONE);
                itemAmmoTypeImg.setVisibility(View.GONE);
            }
            // Example: tier Legendary and type Hand Cannon show as "Legendary Hand Cannon", joined
            // with one space.
            itemTierTypeTxt.setText(mTierTypeName + " " + itemType);
        } // isAdded();
    }

    // Help dialogs for hidden stats and weapon perks
    private void setHelpIcons(View view, String bucketName) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            // Both icons are found in the same layout, and only the hidden-stats icon changes
            // visibility here. The perks icon keeps its inflated visibility but gets a listener
            // for every bucket.
            ImageView hiddenStatesIcon = view.findViewById(R.id.detail_tab_hidden_stats_icon);
            ImageView weaponsPerksIcon = view.findViewById(R.id.detail_tab_weapon_perks_icon);

            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") ||
                    bucketName.equals("Power Weapons")) {
                hiddenStatesIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout for non-weapons.
                hiddenStatesIcon.setVisibility(View.INVISIBLE);
            }

            // Each tap builds a new dialog; nothing is kept between taps.
            hiddenStatesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Weapon Hidden Stats Info");

                    String warningMessage = "Zoom: How much the weapon's scope can zoom in on targets." +
                            "\n\nAim Assist: The weapon's ability to augment your aim." +
                            "\n\nRecoil Direction: The weapon's tendency to move while firing.";

                    builder.setMessage(warningMessage)
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                // The listener body is empty because AlertDialog dismisses itself
                                // after a button click, so the button only closes the dialog.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog dialogNotification = builder.create();

                    // The buttons are coloured in the show listener because the dialog only builds
                    // its button views while it is being shown. Calling getButton right after
                    // create() would be too early to reach them.
                    dialogNotification.setOnShowListener((new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // Positive and negative buttons get the same colour resource, read
                            // from the fragment's resources while it is still attached.
                            dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE)
                                    .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        }
                    }));

                    dialogNotification.show();
                }
            });

            // Built the same way as the hidden-stats dialog; only the title and message differ.
            weaponsPerksIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Weapon Perks Info");

                    String warningMessage = "Only base perks of weapons are displayed." +
                            "\n\nBecause of the random rolls system; your copy of the item will most probably have different perks.";

                    builder.setMessage(warningMessage)
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog dialogNotification = builder.create();

                    dialogNotification.setOnShowListener((new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE)
                                    .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        }
                    }));

                    dialogNotification.show();
                }
            });
        } // isAdded();
    }

    // Initiating the get weapon perks
    private void setWeaponDetails(View view, Long itemHash, String bucketName, String itemType) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        // The chain started here runs three lookups in sequence, each in its own AsyncTask started
        // from the previous onPostExecute: the item definition, then the names of its investment
        // stats, then the interpolation points of its stat group. Each lookup's argument comes
        // from the previous result, so they cannot run at the same time as written.
        if (isAdded() && activity != null) {

            // Getting item complete definition from database to get hidden stat values list
            new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {

                // First step, on a worker thread. The helper takes a hash list as one string and
                // returns definitions keyed by Long hash; here the string holds only the selected
                // item's hash. On a JSONException the map stays null.
                protected HashMap<Long, JSONObject> doInBackground(String... x) {
                    HashMap<Long, JSONObject> allItemCompleteDefinition = null;

                    try {
                        allItemCompleteDefinition = SqlLiteOpenHelper.getInstance(getActivity(), "destinydb").getItemDefinitionObjectAllatOnce(x[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return allItemCompleteDefinition;
                }

                @Override
                protected void onPostExecute(final HashMap<Long, JSONObject> allItemCompleteDefinition) {
                    super.onPostExecute(allItemCompleteDefinition);

                    try {
                        // Looks up the entry using the same Long value whose string form was
                        // passed in. If the map is null or the entry is missing, the calls below
                        // throw and the outer catch ends the chain, so no stats or perks appear.
                        final JSONObject itemCompleteDefinition = allItemCompleteDefinition.get(itemHash);

                        // investmentStats holds the item's raw stat values, each with a
                        // statTypeHash and a value, before any perk bonus or interpolation is
                        // applied.
                        JSONArray investmentStats = itemCompleteDefinition.getJSONArray("investmentStats");
                        // Keyed by the stat hash as a string so the keys match the string keys of
                        // the stat names and interpolation maps. This same map object is later
                        // changed in place by showWeaponStatsAndPerks.
                        final HashMap<String, Integer> statInvestmentValuesMap = new HashMap<>();
                        List<String> statHashList = new ArrayList<>();
                        String statHashesCombined = "";
                        // The stat group hash selects the interpolation tables that the third task
                        // loads.
                        Long statGroupHash = itemCompleteDefinition.getJSONObject("stats").getLong("statGroupHash");

                        for (int i = 0; i < investmentStats.length(); i++) {
                            Long statTypeHash = investmentStats.getJSONObject(i).getLong("statTypeHash");
                            Integer value = investmentStats.getJSONObject(i).getInt("value");
                            // If a statTypeHash repeats, the map keeps the last value, while the
                            // name request list holds the hash twice.
                            statInvestmentValuesMap.put(statTypeHash.toString(), value);
                            statHashList.add(statTypeHash.toString());
                        }

                        // Join request string
                        for (int i = 0; i < statHashList.size(); i++) {
                            // Example: hashes 11, 22 and 33 give "11, 22, 33". A separator is
                            // added after every entry except the last, and an empty list leaves
                            // the string empty.
                            if (i != statHashList.size() - 1) {
                                statHashesCombined = statHashesCombined + statHashList.get(i) + ", ";
                            } else {
                                statHashesCombined = statHashesCombined + statHashList.get(i);
                            }
                        }

                        // Getting stat names
                        new AsyncTask<String, Void, HashMap<String, String>>() {
                            // Second step: resolves display names for the joined stat hashes. The
                            // map starts empty rather than null, so a failed lookup gives an empty
                            // map instead of a null one.
                            protected HashMap<String, String> doInBackground(String... x) {
                                HashMap<String, String> statNamesMap = new HashMap<>();

                                try {
                                    statNamesMap = SqlLiteOpenHelper.getInstance(getActivity(), "destinydb").getD2ItemStatDefinitionNames(x[0]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return statNamesMap;
                            }

                            @Override
                            protected void onPostExecute(final HashMap<String, String> statNamesMap) {
                                super.onPostExecute(statNamesMap);

                                // Third step: loads the interpolation points for the stat group,
                                // keyed by stat hash string. getWeaponPerks runs on the main
                                // thread only after all three lookups have finished, using results
                                // captured from the enclosing callbacks.
                                new AsyncTask<String, Void, HashMap<String, ArrayList<D2StatInterpolationPointInfo>>>() {
                                    protected HashMap<String, ArrayList<D2StatInterpolationPointInfo>> doInBackground(String... x) {
                                        HashMap<String, ArrayList<D2StatInterpolationPointInfo>> interpolationList = new HashMap<>();

                                        try {
                                            interpolationList = SqlLiteOpenHelper.getInstance(getActivity(), "destinydb").getD2StatsCategoryDefinition(x[0]);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return interpolationList;
                                    }

                                    @Override
                                    protected void onPostExecute(final HashMap<String, ArrayList<D2StatInterpolationPointInfo>> interpolationPointsMap) {
                                        super.onPostExecute(interpolationPointsMap);

                                        // The item definition is passed along again so its sockets
                                        // can be read. The investment map and both lookup maps go
                                        // on unchanged.
                                        getWeaponPerks(view, bucketName, itemType, itemCompleteDefinition, statInvestmentValuesMap,
                                                interpolationPointsMap, statNamesMap);
                                    }
                                }.execute(statGroupHash.toString());
                            }
                        }.execute(statHashesCombined);

                    } catch (Exception e) {
                        // Any failure while parsing the definition stops the chain here and leaves
                        // the stats and perks views as inflated.
                        e.printStackTrace();
                    }
                }
            }.execute(itemHash.toString());

        } // if fragment added to the activity
    }

    /**
     * Turns the item's socket data into perk nodes and hands the filtered nodes to
     * showWeaponStatsAndPerks. It makes two more database round trips, for plug definitions and
     * socket category names, and builds the nodes inside the second callback so both results are
     * available. The lists declared at the top are final so the callbacks can capture them.
     */
    private void getWeaponPerks(final View view, final String bucketName, final String itemType,
                                final JSONObject itemCompleteDefinition,
                                final HashMap<String, Integer> statInvestmentValuesMap,
                                final HashMap<String, ArrayList<D2StatInterpolationPointInfo>> interpolationPointsMap,
                                final HashMap<String, String> statNamesMap) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            // One entry per candidate plug, in socket order. The same order is used for the joined
            // plug hash request and for the node list built later.
            final List<D2NodePreDefinitionObject> nodePreDefList = new ArrayList<>();
            // Maps each socket index to the hash of the category that lists it.
            final HashMap<Integer, Long> socketCategoryMap = new HashMap<>();
            final List<D2VendorNodeCompleteDefinitionObject> completeNodeList = new ArrayList<>();

            try {

                JSONObject socketsJsonObject = itemCompleteDefinition.getJSONObject("sockets");
                JSONArray socketEntriesJsonArray = socketsJsonObject.getJSONArray("socketEntries");

                for (int i = 0; i < socketEntriesJsonArray.length(); i++) {
                    // optJSONArray returns null and optLong returns 0 when the key is absent, so a
                    // socket with no reusable plugs or no initial item is simply skipped by the
                    // checks below.
                    JSONArray reusablePlugItemsJsonArray = socketEntriesJsonArray.getJSONObject(i).optJSONArray("reusablePlugItems");
                    Long singleInitialItemHash = socketEntriesJsonArray.getJSONObject(i).optLong("singleInitialItemHash");

                    // A zero hash means the socket has no initial plug, so no entry is made for
                    // it.
                    if (singleInitialItemHash != 0) {
                        // The initial plug gets -1 where a reusable plug gets its position j, and
                        // the socket index i is recorded for both kinds of entry.
                        nodePreDefList.add(new D2NodePreDefinitionObject(singleInitialItemHash, (long) -1, -1, i));
                    }

                    if (reusablePlugItemsJsonArray != null) {
                        for (int j = 0; j < reusablePlugItemsJsonArray.length(); j++) {
                            Long plugHash = reusablePlugItemsJsonArray.getJSONObject(j).getLong("plugItemHash");

                            // A reusable plug can also be the socket's initial plug, so one hash
                            // can appear in the list more than once, each time as its own entry.
                            nodePreDefList.add(new D2NodePreDefinitionObject(plugHash, (long) -1, j, i));
                        }
                    }
                }

                // socketCategories group socket indexes under a category hash. This grouping is
                // what later gives each node its category name.
                JSONArray socketCategoriesJsonArray = socketsJsonObject.getJSONArray("socketCategories");

                List<String> socketCategoryHashList = new ArrayList<>();

                // Filled only in the socket category callback, after both database results arrive.
                List<Long> enabledPlugHashesList = new ArrayList<>();

                for (int i = 0; i < socketCategoriesJsonArray.length(); i++) {
                    JSONObject socketCategoryJsonObj = socketCategoriesJsonArray.getJSONObject(i);

                    Long socketCategoryHash = socketCategoryJsonObj.getLong("socketCategoryHash");
                    JSONArray socketIndexesJsonArray = socketCategoryJsonObj.getJSONArray("socketIndexes");

                    for (int j = 0; j < socketIndexesJsonArray.length(); j++) {
                        // If a socket index appears in two categories, the category listed later
                        // overwrites the earlier one.
                        socketCategoryMap.put(socketIndexesJsonArray.getInt(j), socketCategoryHash);
                    }

                    socketCategoryHashList.add(socketCategoryHash.toString());
                }

                String socketCategoryHashesStr = "";
                String plugHashesStr = "";

                // Same joining as for the stat hashes: "h1, h2, h3" with no trailing separator.
                // Duplicate plug hashes are sent as they appear.
                for (int i = 0; i < nodePreDefList.size(); i++) {
                    if (i != nodePreDefList.size() - 1) {
                        plugHashesStr = plugHashesStr + nodePreDefList.get(i).getPlugItemHash() + ", ";
                    } else {
                        plugHashesStr = plugHashesStr + nodePreDefList.get(i).getPlugItemHash();
                    }
                }

                for (int i = 0; i < socketCategoryHashList.size(); i++) {
                    if (i != socketCategoryHashList.size() - 1) {
                        socketCategoryHashesStr = socketCategoryHashesStr + socketCategoryHashList.get(i) + ", ";
                    } else {
                        socketCategoryHashesStr = socketCategoryHashesStr + socketCategoryHashList.get(i);
                    }
                }

                // Copied to a final local so the anonymous task below can capture it.
                final String finalSocketCategoryHashesCombined = socketCategoryHashesStr;

                new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {

                    // Fourth step: loads the full definition of each plug hash, keyed by Long
                    // hash. A JSONException leaves the map null, and the node loop below treats
                    // that the same as a missing definition.
                    protected HashMap<Long, JSONObject> doInBackground(String... x) {

                        HashMap<Long, JSONObject> plugHashDefinitionMap = null;
                        try {

                            plugHashDefinitionMap = SqlLiteOpenHelper.getInstance(getActivity(), "destinydb").getItemDefinitionObjectAllatOnce(x[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return plugHashDefinitionMap;
                    }

                    @Override
                    protected void onPostExecute(final HashMap<Long, JSONObject> plugHashDefinitionMap) {
                        super.onPostExecute(plugHashDefinitionMap);

                        new AsyncTask<String, Void, HashMap<Long, String>>() {
                            // Fifth step: loads a name for each socket category hash. The map it
                            // returns is keyed by Long category hash, matching the values stored
                            // in socketCategoryMap.
                            protected HashMap<Long, String> doInBackground(String... x) {
                                HashMap<Long, String> socketCategoryDef = null;
                                try {

                                    socketCategoryDef = SqlLiteOpenHelper.getInstance(getActivity(), "destinydb").getSocketCategoryDefinition(x[0]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return socketCategoryDef;
                            }

                            @Override
                            protected void onPostExecute(final HashMap<Long, String> socketCategoryNames) {
                                super.onPostExecute(socketCategoryNames);

                                // Initially plugged items of the socket entries count as enabled
                                try {
                                    JSONObject socketsJsonObject = itemCompleteDefinition.getJSONObject("sockets");
                                    JSONArray socketEntriesJsonArray = socketsJsonObject.getJSONArray("socketEntries");
                                    // Records every socket's singleInitialItemHash, including 0
                                    // for sockets without one. A plug counts as active exactly
                                    // when its hash is in this list, so only initial plugs are
                                    // active.
                                    for (int i = 0; i < socketEntriesJsonArray.length(); i++) {

                                        Long singleInitialItemHash = socketEntriesJsonArray.getJSONObject(i).optLong("singleInitialItemHash");
                                        enabledPlugHashesList.add(singleInitialItemHash);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                List<Integer> columnTakenList = new ArrayList<>();

                                int row, column;
                                Long plugItemHash, socketCategoryHash;
                                String nodeName = "", nodeDescription = "", iconUrl = "", socketCategoryName, perkType = "";
                                Boolean isActive;

                                // Builds one complete node for each pre-definition, in the same
                                // order. The text fields are reset at the top of each pass because
                                // a failed JSON read below would otherwise leave the previous
                                // plug's values.
                                for (int i = 0; i < nodePreDefList.size(); i++) {
                                    nodeName = "";
                                    nodeDescription = "";
                                    iconUrl = "";
                                    perkType = "";

                                    row = nodePreDefList.get(i).getRow();
                                    column = nodePreDefList.get(i).getColumn();
                                    plugItemHash = nodePreDefList.get(i).getPlugItemHash();
                                    // The stored socket index is used as the key, so this finds
                                    // the category of the socket the plug sits in. It is null when
                                    // no category lists that socket.
                                    socketCategoryHash = socketCategoryMap.get(column);

                                    // A missing names map or a missing name falls back to an empty
                                    // string, which matches none of the category tests below.
                                    socketCategoryName = socketCategoryNames != null && socketCategoryNames.get(socketCategoryHash) != null
                                            ? socketCategoryNames.get(socketCategoryHash) : "";

                                    if (socketCategoryName.equals("WEAPON PERKS") || socketCategoryName.equals("ARMOR PERKS") || socketCategoryName.equals("GHOST SHELL PERKS")) {

                                        columnTakenList.add(column);
                                    }

                                    // Example: if socket 3 starts with plug 100 and also offers
                                    // 100 and 200 as reusable plugs, both entries for 100 are
                                    // active and the entry for 200 is not.
                                    isActive = enabledPlugHashesList.contains(plugItemHash);

                                    // A plug without a loaded definition gets an empty object. The
                                    // reads below then throw and are caught, leaving the name
                                    // empty, and the empty name later keeps the node out of the
                                    // perk list.
                                    JSONObject itemDefinition = plugHashDefinitionMap != null && plugHashDefinitionMap.get(plugItemHash) != null
                                            ? plugHashDefinitionMap.get(plugItemHash) : new JSONObject();

                                    try {

                                        JSONObject displayProperties = itemDefinition.getJSONObject("displayProperties");

                                        // The fields are read in order, so an error partway
                                        // through keeps the fields already read and leaves the
                                        // rest empty.
                                        iconUrl = displayProperties.getString("icon");

                                        nodeDescription = displayProperties.getString("description");
                                        nodeName = displayProperties.getString("name");

                                        perkType = itemDefinition.getString("itemTypeDisplayName");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Stat bonuses of this plug, keyed by stat hash string like
                                    // the item's investment map, so the two can be summed later.
                                    HashMap<String, Integer> statBonusValuesMap = new HashMap<>();

                                    try {
                                        // A plug without investmentStats ends with an empty bonus
                                        // map.
                                        JSONArray investmentStats = itemDefinition.getJSONArray("investmentStats");

                                        for (int j = 0; j < investmentStats.length(); j++) {
                                            Long statTypeHash = investmentStats.getJSONObject(j).getLong("statTypeHash");
                                            Integer value = investmentStats.getJSONObject(j).getInt("value");
                                            statBonusValuesMap.put(statTypeHash.toString(), value);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    final D2VendorNodeCompleteDefinitionObject node = new D2VendorNodeCompleteDefinitionObject(
                                            plugItemHash, socketCategoryHash, row, column, isActive, iconUrl, nodeName,
                                            nodeDescription, socketCategoryName, perkType, statBonusValuesMap);

                                    completeNodeList.add(node);
                                }

                                D2VendorNodeCompleteDefinitionObject inTraitNode = null;

                                // Collects the perks that are displayed and whose stat bonuses are
                                // added to the base stats.
                                final List<D2VendorNodeCompleteDefinitionObject> weaponActiveFuckinPerksList = new ArrayList<>();

                                // Getting weapon perks and intrinsic traits
                                for (int i = 0; i < completeNodeList.size(); i++) {

                                    // A node becomes a perk only if it is in the WEAPON PERKS
                                    // category, is active, has a non-empty name, is not the
                                    // "Tracker Disabled" plug, and has row -1. Since only initial
                                    // plugs are active, this gives the item's starting perk set.
                                    if (completeNodeList.get(i).getSocketCategoryName().equals("WEAPON PERKS")) {

                                        // Perks
                                        if (completeNodeList.get(i).isActive() &&
                                                !completeNodeList.get(i).getNodeName().equals("") &&
                                                !completeNodeList.get(i).getNodeName().equals("Tracker Disabled") &&
                                                completeNodeList.get(i).getRow() == -1) {

                                            weaponActiveFuckinPerksList.add(completeNodeList.get(i));
                                        }

                                    } else if (completeNodeList.get(i).getSocketCategoryName().equals("INTRINSIC TRAITS")) {

                                        // Intrinsic trait
                                        if (completeNodeList.get(i).isActive()) {

                                            // If more than one intrinsic node is active, the last
                                            // one in socket order is kept.
                                            inTraitNode = completeNodeList.get(i);
                                        }
                                    }
                                }

                                final D2VendorNodeCompleteDefinitionObject intrinsicTraitNode = inTraitNode;

                                // At this point we have weapon's all stat values
                                showWeaponStatsAndPerks(view, statInvestmentValuesMap, weaponActiveFuckinPerksList, bucketName, itemType,
                                        interpolationPointsMap, statNamesMap, intrinsicTraitNode);
                            }
                        }.execute(finalSocketCategoryHashesCombined);
                    }
                }.execute(plugHashesStr);

            } catch (Exception e) {
                // Errors while reading the socket arrays stop everything here: no task starts, and
                // the perk and stats views stay as inflated.
                e.printStackTrace();
            }
        } // isAdded();
    }

    /**
     * Builds the stat panel and the perk row on the main thread. Stat values go through three
     * stages: active perk bonuses are added to the base investment values, each sum is mapped
     * through its stat's interpolation points to the displayed value, and the results are keyed
     * again by stat name. The item type then decides which labels and values go into the seven
     * fixed rows, followed by the three hidden stats. The base map passed in is changed in place.
     */
    private void showWeaponStatsAndPerks(View view, HashMap<String, Integer> all65PlugsStatsMap,
                                         List<D2VendorNodeCompleteDefinitionObject> weaponActiveFuckinPerksList,
                                         String bucketName, String itemType,
                                         HashMap<String, ArrayList<D2StatInterpolationPointInfo>> interpolationPointsMap,
                                         HashMap<String, String> statNamesMap, D2VendorNodeCompleteDefinitionObject intrinsicTraitNode) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            // Stats
            LinearLayout statsLayout = view.findViewById(R.id.detail_tab_stats_layout);

            LinearLayout detailTabHiddenStatsLayout = view.findViewById(R.id.detail_tab_hidden_stats_layout);

            LinearLayout detailTabImpactLayout = view.findViewById(R.id.detail_tab_impact_layout);
            TextView detailTabImpactTxt = view.findViewById(R.id.detail_tab_impact_text);
            TextView detailTabImpactvalueTxt = view.findViewById(R.id.detail_tab_impact_text_value);
            ProgressBar detailTabImpactPb = view.findViewById(R.id.detail_tab_progress_bar_impact);

            LinearLayout detailTabRangeLayout = view.findViewById(R.id.detail_tab_range_layout);
            TextView detailTabRangeTxt = view.findViewById(R.id.detail_tab_range_text);
            TextView detailTabRangeValueTxt = view.findViewById(R.id.detail_tab_range_text_value);
            ProgressBar detailTabRangePb = view.findViewById(R.id.detail_tab_progress_bar_range);

            LinearLayout detailTabStabilityLayout = view.findViewById(R.id.detail_tab_stability_layout);
            TextView detailTabStabilityTxt = view.findViewById(R.id.detail_tab_stability_text);
            TextView detailTabStabilityValueTxt = view.findViewById(R.id.detail_tab_stability_text_value);
            ProgressBar detailTabStabilityPb = view.findViewById(R.id.detail_tab_progress_bar_stability);

            LinearLayout detailTabHandlingLayout = view.findViewById(R.id.detail_tab_handling_layout);
            TextView detailTabHandlingTxt = view.findViewById(R.id.detail_tab_handling_text);
            TextView detailTabHandlingValueTxt = view.findViewById(R.id.detail_tab_handling_text_value);
            ProgressBar detailTabHandlingPb = view.findViewById(R.id.detail_tab_progress_bar_handling);

            LinearLayout detailTabReloadLayout = view.findViewById(R.id.detail_tab_reload_layout);
            TextView detailTabReloadTxt = view.findViewById(R.id.detail_tab_reload_text);
            TextView detailTabReloadValueTxt = view.findViewById(R.id.detail_tab_reload_text_value);
            ProgressBar detailTabRealoadPb = view.findViewById(R.id.detail_tab_progress_bar_reload);

            LinearLayout detailTabRpmLayout = view.findViewById(R.id.detail_tab_rpm_layout);
            TextView detailTabRpmTxt = view.findViewById(R.id.detail_tab_rpm_text);
            TextView detailTabRpmValueTxt = view.findViewById(R.id.detail_tab_rpm_value_text);

            LinearLayout detailTabMagazineLayout = view.findViewById(R.id.detail_tab_magazine_layout);
            TextView detailTabMagazineTxt = view.findViewById(R.id.detail_tab_magazine_text);
            TextView detailTabMagazineValueTxt = view.findViewById(R.id.detail_tab_magazine_value_text);

            // Hidden stats
            LinearLayout detailTabZoomLayout = view.findViewById(R.id.detail_tab_zoom_layout);
            TextView detailTabZoomTxt = view.findViewById(R.id.detail_tab_zoom_text);
            TextView detailTabZoomValueTxt = view.findViewById(R.id.detail_tab_zoom_text_value);
            ProgressBar detailTabZoomPb = view.findViewById(R.id.detail_tab_progress_bar_zoom);

            LinearLayout detailTabAimAssistLayout = view.findViewById(R.id.detail_tab_aim_assist_layout);
            TextView detailTabAimAssistTxt = view.findViewById(R.id.detail_tab_aim_assist_text);
            TextView detailTabAimAssistValueTxt = view.findViewById(R.id.detail_tab_aim_assist_text_value);
            ProgressBar detailTabAimAssistPb = view.findViewById(R.id.detail_tab_progress_bar_aim_assist);

            LinearLayout detailTabRecoilDirectionLayout = view.findViewById(R.id.detail_tab_recoil_direction_layout);
            TextView detailTabRecoilDirectionTxt = view.findViewById(R.id.detail_tab_recoil_direction_text);
            TextView detailTabRecoilDirectionValueTxt = view.findViewById(R.id.detail_tab_recoil_direction_text_value);
            ProgressBar detailTabRecoilDirectionPb = view.findViewById(R.id.detail_tab_progress_bar_recoil_direction);

            // The panel is made visible first. Later branches hide it again for non-weapons, for
            // an empty result, or after any exception.
            statsLayout.setVisibility(View.VISIBLE);

            // Setting stat names
            try {

                // Scaling and tinting the progress bars by tier
                detailTabHandlingPb.setScaleY(4f);
                detailTabImpactPb.setScaleY(4f);
                detailTabRangePb.setScaleY(4f);
                detailTabStabilityPb.setScaleY(4f);
                detailTabRealoadPb.setScaleY(4f);
                detailTabZoomPb.setScaleY(4f);
                detailTabAimAssistPb.setScaleY(4f);
                detailTabRecoilDirectionPb.setScaleY(4f);

                // Every bar gets the same tint, chosen by tier name. Any tier other than the four
                // named ones uses the Common colour. SRC_IN replaces the drawable's colour while
                // keeping its shape.
                switch (mTierTypeName) {
                    case "Exotic":
                        detailTabHandlingPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabImpactPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabRangePb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabStabilityPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabRealoadPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabZoomPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabAimAssistPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        detailTabRecoilDirectionPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Legendary":
                        detailTabHandlingPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabImpactPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabRangePb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabStabilityPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabRealoadPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabZoomPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabAimAssistPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        detailTabRecoilDirectionPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Rare":
                        detailTabHandlingPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabImpactPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabRangePb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabStabilityPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabRealoadPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabZoomPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabAimAssistPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        detailTabRecoilDirectionPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Uncommon":
                        detailTabHandlingPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabImpactPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabRangePb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabStabilityPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabRealoadPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabZoomPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabAimAssistPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        detailTabRecoilDirectionPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Common":
                    default:
                        detailTabHandlingPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabImpactPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabRangePb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabStabilityPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabRealoadPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabZoomPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabAimAssistPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        detailTabRecoilDirectionPb.getProgressDrawable().setColorFilter(getResources()
                                .getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        break;
                }

                // Final stat values keyed by stat name. It is filled at the end of the conversion
                // and read by every branch below.
                final HashMap<String, Integer> perkStatsTotalValuesMap = new HashMap<>();
                // Sum of perk bonuses per stat hash across all active perks.
                final HashMap<String, Integer> weaponPerkStatsValuesMap = new HashMap<>();

                for (int i = 0; i < weaponActiveFuckinPerksList.size(); i++) {

                    // Every node in this list was already filtered as active, so this test passes
                    // for all of them.
                    if (weaponActiveFuckinPerksList.get(i).isActive()) {

                        HashMap<String, Integer> perkStatsValues = weaponActiveFuckinPerksList.get(i).getPerkStatBonusMap();

                        if (perkStatsValues != null && perkStatsValues.size() > 0) {

                            Set set = perkStatsValues.keySet();

                            Iterator it = set.iterator();

                            while (it.hasNext()) {
                                String key = (String) it.next();
                                // Hidden stats and inventory size are not taken from perks
                                if ((statNamesMap.get(key) == null) || statNamesMap.get(key).equals("Zoom") ||
                                        statNamesMap.get(key).equals("Aim Assistance") ||
                                        statNamesMap.get(key).equals("Recoil Direction") || statNamesMap.get(key).equals("Inventory Size")) {
                                    continue;
                                }
                                // Example: two perks giving +10 and -5 to the same stat hash leave
                                // +5 in the sum map.
                                Integer value = perkStatsValues.get(key);

                                if (weaponPerkStatsValuesMap.get(key) == null) {
                                    weaponPerkStatsValuesMap.put(key, value);
                                } else {
                                    weaponPerkStatsValuesMap.put(key, weaponPerkStatsValuesMap.get(key) + value);
                                }
                            }
                        }
                    }
                }

                // Adding the active perk stat bonuses to the base investment stats
                Set set1 = all65PlugsStatsMap.keySet();

                Iterator it1 = set1.iterator();

                while (it1.hasNext()) {
                    String key = (String) it1.next();
                    // Only stats the item already has are changed; a perk bonus for a stat missing
                    // from the base map is dropped. Example: base 40 plus a bonus of 5 gives 45.
                    if (weaponPerkStatsValuesMap.get(key) != null) {
                        Integer value = all65PlugsStatsMap.get(key);
                        Integer valueFromPerk = weaponPerkStatsValuesMap.get(key);
                        all65PlugsStatsMap.put(key, value + valueFromPerk);
                    }
                }

                // Mapping investment values to displayed values by the interpolation points
                HashMap<String, Integer> lastInterpolatedStatValues = new HashMap<>();

                Set set2 = all65PlugsStatsMap.keySet();

                Iterator it2 = set2.iterator();

                while (it2.hasNext()) {
                    String key = (String) it2.next();

                    ArrayList<D2StatInterpolationPointInfo> interpolationPointsList = interpolationPointsMap.get(key);

                    // Stats without interpolation points are left out of this map and later shown
                    // with their raw summed value.
                    if (interpolationPointsList != null && interpolationPointsList.size() > 0) {

                        Integer value = all65PlugsStatsMap.get(key);

                        // Starting weight. Each path below that finds a matching point or interval
                        // replaces it.
                        Integer selectedWeight = 101;
                        boolean noLovePoint = true;
                        // The loop does not stop at a match, so if two points share a value, the
                        // later point's weight wins.
                        for (int i = 0; i < interpolationPointsList.size(); i++) {

                            if (value.equals(interpolationPointsList.get(i).getValue())) {
                                selectedWeight = interpolationPointsList.get(i).getWeight();
                                lastInterpolatedStatValues.put(key, selectedWeight);
                                noLovePoint = false;
                            }

                        }

                        if (noLovePoint) { // No exact interpolation point, check between
                            boolean success = false;
                            int minInterpolationIndex = 0, maxInterpolationIndex = 0;
                            // A value below the first point takes the first weight, and a value
                            // above the last point takes the last weight. Otherwise the value must
                            // lie strictly between two neighbouring points, which relies on the
                            // points being ordered by value.
                            for (int i = 0; i < interpolationPointsList.size(); i++) {
                                int lowerBound = interpolationPointsList.get(i).getValue();
                                if (i == 0 && (value < lowerBound)) {
                                    selectedWeight = interpolationPointsList.get(i).getWeight();
                                    break;
                                } else if (i == interpolationPointsList.size() - 1 && value > lowerBound) {
                                    selectedWeight = interpolationPointsList.get(i).getWeight();
                                    break;
                                }
                                int upperBound = interpolationPointsList.get(i + 1).getValue();
                                if (value > lowerBound && value < upperBound) {
                                    minInterpolationIndex = i;
                                    maxInterpolationIndex = i + 1;
                                    success = true;
                                    break;
                                }
                            }

                            if (success) {
                                Double minInterpolationValue = (double) interpolationPointsList.get(minInterpolationIndex).getValue();
                                Double maxInterpolationValue = (double) interpolationPointsList.get(maxInterpolationIndex).getValue();

                                Double minInterpolationWeight = (double) interpolationPointsList.get(minInterpolationIndex).getWeight();
                                Double maxInterpolationWeight = (double) interpolationPointsList.get(maxInterpolationIndex).getWeight();

                                // Linear interpolation between the two bracketing points. Example:
                                // points 10→20 and 20→30 with value 15 give (30 - 20) * (15 - 10)
                                // / (20 - 10) + 20 = 25.
                                Double yaw = (maxInterpolationWeight - minInterpolationWeight) *
                                        ((double) value - minInterpolationValue) / (maxInterpolationValue - minInterpolationValue) + minInterpolationWeight;

                                double yaw2 = yaw;
                                // intValue truncates toward zero, so for a positive result the
                                // remainder is the fractional part.
                                Integer yaw3 = yaw.intValue();

                                double yawRemaining = yaw2 - (double) yaw3;

                                // Halves are rounded to the even number
                                if (yawRemaining == 0.5) {
                                    // Example: 12.5 gives (12.5 + 0.5) % 2 = 1, so 12.0 is rounded
                                    // to 12; 13.5 gives 14 % 2 = 0, so Math.round makes it 14. Any
                                    // remainder other than exactly 0.5 rounds to the nearest whole
                                    // number.
                                    if ((yaw + 0.5) % 2 == 0) {
                                        selectedWeight = (int) Math.round(yaw);
                                    } else {
                                        selectedWeight = (int) Math.round(yaw - 0.5);
                                    }
                                } else {
                                    selectedWeight = (int) Math.round(yaw);
                                }
                            }
                        }
                        // This also runs after an exact match, where it stores the same weight
                        // again.
                        lastInterpolatedStatValues.put(key, selectedWeight);
                    }
                }

                // Keying every stat value by its stat name
                Set set3 = all65PlugsStatsMap.keySet();

                Iterator it3 = set3.iterator();

                while (it3.hasNext()) {
                    String key = (String) it3.next();
                    // A stat with an interpolated weight shows that weight; otherwise its summed
                    // investment value is used. A hash missing from the names map is stored under
                    // a null key, which none of the name lookups below read.
                    if (lastInterpolatedStatValues.get(key) != null) {
                        perkStatsTotalValuesMap.put(statNamesMap.get(key), lastInterpolatedStatValues.get(key));
                    } else {
                        perkStatsTotalValuesMap.put(statNamesMap.get(key), all65PlugsStatsMap.get(key));
                    }
                }

                // An item with no investment stats ends here, and the panel is hidden.
                if (perkStatsTotalValuesMap.size() > 0) {

                    // Same weapon bucket test as onViewCreated. In the shown call chain, only
                    // those buckets reach this method, so the else branch only hides the panel for
                    // other callers.
                    if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") ||
                            bucketName.equals("Power Weapons")) {

                        // The row views are fixed, and each branch relabels them for its weapon
                        // type. Here the impact and range rows show Blast Radius and Velocity, and
                        // only Blast Radius falls back to 0 when absent.
                        if (itemType.equals("Rocket Launcher") || itemType.equals("Grenade Launcher")) {
                            detailTabImpactTxt.setText("Blast Radius");
                            detailTabRangeTxt.setText("Velocity");
                            detailTabStabilityTxt.setText("Stability");
                            detailTabHandlingTxt.setText("Handling");
                            detailTabReloadTxt.setText("Reload S.");
                            detailTabRpmTxt.setText("RPM");
                            detailTabMagazineTxt.setText("Magazine");

                            Integer blastRadius = perkStatsTotalValuesMap.get("Blast Radius");
                            Integer velocity = perkStatsTotalValuesMap.get("Velocity");
                            Integer stability = perkStatsTotalValuesMap.get("Stability");
                            Integer handling = perkStatsTotalValuesMap.get("Handling");
                            Integer reloadSpeed = perkStatsTotalValuesMap.get("Reload Speed");
                            Integer roundsPerMinute = perkStatsTotalValuesMap.get("Rounds Per Minute");
                            Integer magazine = perkStatsTotalValuesMap.get("Magazine");

                            if (blastRadius == null) {
                                blastRadius = 0;
                            }

                            detailTabImpactvalueTxt.setText(blastRadius.toString());
                            detailTabRangeValueTxt.setText(velocity.toString());
                            detailTabStabilityValueTxt.setText(stability.toString());
                            detailTabHandlingValueTxt.setText(handling.toString());
                            detailTabReloadValueTxt.setText(reloadSpeed.toString());
                            detailTabRpmValueTxt.setText(roundsPerMinute.toString());
                            detailTabMagazineValueTxt.setText(magazine.toString());

                            // The animated setProgress overload exists from API 24; older versions
                            // set the value without animation. The RPM and magazine rows have no
                            // bar, so only the five bar rows get progress.
                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabImpactPb.setProgress(blastRadius, true);
                                detailTabRangePb.setProgress(velocity, true);
                                detailTabStabilityPb.setProgress(stability, true);
                                detailTabHandlingPb.setProgress(handling, true);
                                detailTabRealoadPb.setProgress(reloadSpeed, true);
                            } else {
                                detailTabImpactPb.setProgress(blastRadius);
                                detailTabRangePb.setProgress(velocity);
                                detailTabStabilityPb.setProgress(stability);
                                detailTabHandlingPb.setProgress(handling);
                                detailTabRealoadPb.setProgress(reloadSpeed);
                            }
                        } else if (itemType.contains("Fusion Rifle")) {
                            detailTabImpactTxt.setText("Impact");
                            detailTabRangeTxt.setText("Range");
                            detailTabStabilityTxt.setText("Stability");
                            detailTabHandlingTxt.setText("Handling");
                            detailTabReloadTxt.setText("Reload S.");
                            detailTabRpmTxt.setText("Charge T.");
                            detailTabMagazineTxt.setText("Magazine");

                            Integer impact = perkStatsTotalValuesMap.get("Impact");
                            Integer range = perkStatsTotalValuesMap.get("Range");
                            Integer stability = perkStatsTotalValuesMap.get("Stability");
                            Integer handling = perkStatsTotalValuesMap.get("Handling");
                            Integer reloadSpeed = perkStatsTotalValuesMap.get("Reload Speed");
                            Integer chargeTime = perkStatsTotalValuesMap.get("Charge Time");
                            Integer magazine = perkStatsTotalValuesMap.get("Magazine");

                            detailTabImpactvalueTxt.setText(impact.toString());
                            detailTabRangeValueTxt.setText(range.toString());
                            detailTabStabilityValueTxt.setText(stability.toString());
                            detailTabHandlingValueTxt.setText(handling.toString());
                            detailTabReloadValueTxt.setText(reloadSpeed.toString());
                            detailTabRpmValueTxt.setText(chargeTime.toString());
                            detailTabMagazineValueTxt.setText(magazine.toString());

                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabImpactPb.setProgress(impact, true);
                                detailTabRangePb.setProgress(range, true);
                                detailTabStabilityPb.setProgress(stability, true);
                                detailTabHandlingPb.setProgress(handling, true);
                                detailTabRealoadPb.setProgress(reloadSpeed, true);
                            } else {
                                detailTabImpactPb.setProgress(impact);
                                detailTabRangePb.setProgress(range);
                                detailTabStabilityPb.setProgress(stability);
                                detailTabHandlingPb.setProgress(handling);
                                detailTabRealoadPb.setProgress(reloadSpeed);
                            }
                        } else if (itemType.equals("Sword")) {
                            // Swords reuse the rows for Swing Speed, Charge Rate, Guard Resistance
                            // and Guard Efficiency and hide any row whose stat is missing. The
                            // magazine row shows Ammo Capacity.
                            detailTabImpactTxt.setText("Impact");
                            detailTabRangeTxt.setText("Swing S.");
                            detailTabStabilityTxt.setText("Charge R.");
                            detailTabHandlingTxt.setText("Guard Res.");
                            detailTabReloadTxt.setText("Guard Eff.");
                            detailTabMagazineTxt.setText("Ammo C.");

                            Integer impact = perkStatsTotalValuesMap.get("Impact");
                            Integer swingSpeed = perkStatsTotalValuesMap.get("Swing Speed");
                            Integer guardResistance = perkStatsTotalValuesMap.get("Guard Resistance");
                            Integer chargeRate = perkStatsTotalValuesMap.get("Charge Rate");
                            Integer guardEfficiency = perkStatsTotalValuesMap.get("Guard Efficiency");

                            if (impact != null) {
                                detailTabImpactvalueTxt.setText(impact.toString());
                            } else {
                                detailTabImpactLayout.setVisibility(View.GONE);
                            }
                            if (swingSpeed != null) {
                                detailTabRangeValueTxt.setText(swingSpeed.toString());
                            } else {
                                detailTabRangeLayout.setVisibility(View.GONE);
                            }
                            if (guardResistance != null) {
                                detailTabHandlingValueTxt.setText(guardResistance.toString());
                            } else {
                                detailTabHandlingLayout.setVisibility(View.GONE);
                            }
                            if (guardEfficiency != null) {
                                detailTabReloadValueTxt.setText(guardEfficiency.toString());
                            } else {
                                detailTabReloadLayout.setVisibility(View.GONE);
                            }
                            if (chargeRate != null) {
                                detailTabStabilityValueTxt.setText(chargeRate.toString());
                            } else {
                                detailTabStabilityLayout.setVisibility(View.GONE);
                            }

                            Integer ammoCapacity = perkStatsTotalValuesMap.get("Ammo Capacity");

                            detailTabMagazineValueTxt.setText(ammoCapacity.toString());

                            // Missing stats are hidden again here; hiding a row that is already
                            // gone changes nothing.
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (impact != null) {
                                    detailTabImpactPb.setProgress(impact, true);
                                } else {
                                    detailTabImpactLayout.setVisibility(View.GONE);
                                }
                                if (swingSpeed != null) {
                                    detailTabRangePb.setProgress(swingSpeed, true);
                                } else {
                                    detailTabRangeLayout.setVisibility(View.GONE);
                                }
                                if (guardResistance != null) {
                                    detailTabHandlingPb.setProgress(guardResistance, true);
                                } else {
                                    detailTabHandlingLayout.setVisibility(View.GONE);
                                }
                                if (guardEfficiency != null) {
                                    detailTabRealoadPb.setProgress(guardEfficiency, true);
                                } else {
                                    detailTabReloadLayout.setVisibility(View.GONE);
                                }
                                if (chargeRate != null) {
                                    detailTabStabilityPb.setProgress(chargeRate, true);
                                } else {
                                    detailTabStabilityLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (impact != null) {
                                    detailTabImpactPb.setProgress(impact);
                                } else {
                                    detailTabImpactLayout.setVisibility(View.GONE);
                                }
                                if (swingSpeed != null) {
                                    detailTabRangePb.setProgress(swingSpeed);
                                } else {
                                    detailTabRangeLayout.setVisibility(View.GONE);
                                }
                                if (guardResistance != null) {
                                    detailTabHandlingPb.setProgress(guardResistance);
                                } else {
                                    detailTabHandlingLayout.setVisibility(View.GONE);
                                }
                                if (guardEfficiency != null) {
                                    detailTabRealoadPb.setProgress(guardEfficiency);
                                } else {
                                    detailTabReloadLayout.setVisibility(View.GONE);
                                }
                                if (chargeRate != null) {
                                    detailTabStabilityPb.setProgress(chargeRate);
                                } else {
                                    detailTabStabilityLayout.setVisibility(View.GONE);
                                }
                            }

                            // Swords have no RPM row and no hidden stats block.
                            detailTabRpmLayout.setVisibility(View.GONE);
                            detailTabHiddenStatsLayout.setVisibility(View.GONE);

                        } else if (itemType.equals("Glaive")) {

                            // Glaives show Shield Duration in the stability row and default every
                            // missing stat to 0, so each of their rows stays visible.
                            detailTabImpactTxt.setText("Impact");
                            detailTabRangeTxt.setText("Range");
                            detailTabStabilityTxt.setText("Shield D.");
                            detailTabHandlingTxt.setText("Handling");
                            detailTabReloadTxt.setText("Reload S.");
                            detailTabRpmTxt.setText("RPM");
                            detailTabMagazineTxt.setText("Magazine");

                            Integer impact = perkStatsTotalValuesMap.get("Impact");
                            Integer range = perkStatsTotalValuesMap.get("Range");
                            Integer shieldDuration = perkStatsTotalValuesMap.get("Shield Duration");
                            Integer handling = perkStatsTotalValuesMap.get("Handling");
                            Integer reloadSpeed = perkStatsTotalValuesMap.get("Reload Speed");
                            Integer roundsPerMinute = perkStatsTotalValuesMap.get("Rounds Per Minute");
                            Integer magazine = perkStatsTotalValuesMap.get("Magazine");

                            if (impact == null) {
                                impact = 0;
                            }

                            if (range == null) {
                                range = 0;
                            }

                            if (shieldDuration == null) {
                                shieldDuration = 0;
                            }

                            if (handling == null) {
                                handling = 0;
                            }

                            if (reloadSpeed == null) {
                                reloadSpeed = 0;
                            }

                            if (roundsPerMinute == null) {
                                roundsPerMinute = 0;
                            }

                            if (magazine == null) {
                                magazine = 0;
                            }

                            detailTabImpactvalueTxt.setText(impact.toString());
                            detailTabRangeValueTxt.setText(range.toString());
                            detailTabStabilityValueTxt.setText(shieldDuration.toString());
                            detailTabHandlingValueTxt.setText(handling.toString());
                            detailTabReloadValueTxt.setText(reloadSpeed.toString());
                            detailTabRpmValueTxt.setText(roundsPerMinute.toString());
                            detailTabMagazineValueTxt.setText(magazine.toString());

                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabImpactPb.setProgress(impact, true);
                                detailTabRangePb.setProgress(range, true);
                                detailTabStabilityPb.setProgress(shieldDuration, true);
                                detailTabHandlingPb.setProgress(handling, true);
                                detailTabRealoadPb.setProgress(reloadSpeed, true);
                            } else {
                                detailTabImpactPb.setProgress(impact);
                                detailTabRangePb.setProgress(range);
                                detailTabStabilityPb.setProgress(shieldDuration);
                                detailTabHandlingPb.setProgress(handling);
                                detailTabRealoadPb.setProgress(reloadSpeed);
                            }

                        } else if (itemType.equals("Combat Bow")) {

                            // Combat bows show Accuracy in the range row and Draw Time in the RPM
                            // row, and have no magazine row.
                            detailTabImpactTxt.setText("Impact");
                            detailTabRangeTxt.setText("Accuracy");
                            detailTabStabilityTxt.setText("Stability");
                            detailTabHandlingTxt.setText("Handling");
                            detailTabReloadTxt.setText("Reload S.");
                            detailTabRpmTxt.setText("Draw T.");

                            Integer impact = perkStatsTotalValuesMap.get("Impact");
                            Integer accuracy = perkStatsTotalValuesMap.get("Accuracy");
                            Integer stability = perkStatsTotalValuesMap.get("Stability");
                            Integer handling = perkStatsTotalValuesMap.get("Handling");
                            Integer reloadSpeed = perkStatsTotalValuesMap.get("Reload Speed");
                            Integer drawTime = perkStatsTotalValuesMap.get("Draw Time");

                            detailTabImpactvalueTxt.setText(impact.toString());
                            detailTabRangeValueTxt.setText(accuracy.toString());
                            detailTabStabilityValueTxt.setText(stability.toString());
                            detailTabHandlingValueTxt.setText(handling.toString());
                            detailTabReloadValueTxt.setText(reloadSpeed.toString());
                            detailTabRpmValueTxt.setText(drawTime.toString());

                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabImpactPb.setProgress(impact, true);
                                detailTabRangePb.setProgress(accuracy, true);
                                detailTabStabilityPb.setProgress(stability, true);
                                detailTabHandlingPb.setProgress(handling, true);
                                detailTabRealoadPb.setProgress(reloadSpeed, true);
                            } else {
                                detailTabImpactPb.setProgress(impact);
                                detailTabRangePb.setProgress(accuracy);
                                detailTabStabilityPb.setProgress(stability);
                                detailTabHandlingPb.setProgress(handling);
                                detailTabRealoadPb.setProgress(reloadSpeed);
                            }

                            detailTabMagazineLayout.setVisibility(View.GONE);

                        } else {

                            // Every other weapon type uses the default labels and reads the seven
                            // standard stats.
                            detailTabImpactTxt.setText("Impact");
                            detailTabRangeTxt.setText("Range");
                            detailTabStabilityTxt.setText("Stability");
                            detailTabHandlingTxt.setText("Handling");
                            detailTabReloadTxt.setText("Reload S.");
                            detailTabRpmTxt.setText("RPM");
                            detailTabMagazineTxt.setText("Magazine");

                            Integer impact = perkStatsTotalValuesMap.get("Impact");
                            Integer range = perkStatsTotalValuesMap.get("Range");
                            Integer stability = perkStatsTotalValuesMap.get("Stability");
                            Integer handling = perkStatsTotalValuesMap.get("Handling");
                            Integer reloadSpeed = perkStatsTotalValuesMap.get("Reload Speed");
                            Integer roundsPerMinute = perkStatsTotalValuesMap.get("Rounds Per Minute");
                            Integer magazine = perkStatsTotalValuesMap.get("Magazine");

                            detailTabImpactvalueTxt.setText(impact.toString());
                            detailTabRangeValueTxt.setText(range.toString());
                            detailTabStabilityValueTxt.setText(stability.toString());
                            detailTabHandlingValueTxt.setText(handling.toString());
                            detailTabReloadValueTxt.setText(reloadSpeed.toString());
                            detailTabRpmValueTxt.setText(roundsPerMinute.toString());
                            detailTabMagazineValueTxt.setText(magazine.toString());

                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabImpactPb.setProgress(impact, true);
                                detailTabRangePb.setProgress(range, true);
                                detailTabStabilityPb.setProgress(stability, true);
                                detailTabHandlingPb.setProgress(handling, true);
                                detailTabRealoadPb.setProgress(reloadSpeed, true);
                            } else {
                                detailTabImpactPb.setProgress(impact);
                                detailTabRangePb.setProgress(range);
                                detailTabStabilityPb.setProgress(stability);
                                detailTabHandlingPb.setProgress(handling);
                                detailTabRealoadPb.setProgress(reloadSpeed);
                            }
                        }

                        // Hidden stats are shown only when present and non-zero
                        if (perkStatsTotalValuesMap.get("Zoom") != null &&
                                perkStatsTotalValuesMap.get("Zoom") != 0) {
                            detailTabZoomTxt.setText("Zoom");
                            detailTabZoomValueTxt.setText(perkStatsTotalValuesMap.get("Zoom").toString());
                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabZoomPb.setProgress(perkStatsTotalValuesMap.get("Zoom"), true);
                            } else {
                                detailTabZoomPb.setProgress(perkStatsTotalValuesMap.get("Zoom"));
                            }
                        } else {
                            // A hidden stat that is absent or zero has its row removed. The
                            // hidden-stats block as a whole is hidden only in the sword branch.
                            detailTabZoomLayout.setVisibility(View.GONE);
                        }

                        if (perkStatsTotalValuesMap.get("Aim Assistance") != null &&
                                perkStatsTotalValuesMap.get("Aim Assistance") != 0) {
                            detailTabAimAssistTxt.setText("Aim Assist.");
                            detailTabAimAssistValueTxt.setText(perkStatsTotalValuesMap.get("Aim Assistance").toString());
                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabAimAssistPb.setProgress(perkStatsTotalValuesMap.get("Aim Assistance"), true);
                            } else {
                                detailTabAimAssistPb.setProgress(perkStatsTotalValuesMap.get("Aim Assistance"));
                            }
                        } else {
                            detailTabAimAssistLayout.setVisibility(View.GONE);
                        }

                        if (perkStatsTotalValuesMap.get("Recoil Direction") != null &&
                                perkStatsTotalValuesMap.get("Recoil Direction") != 0) {
                            detailTabRecoilDirectionTxt.setText("Recoil D.");
                            detailTabRecoilDirectionValueTxt.setText(perkStatsTotalValuesMap.get("Recoil Direction").toString());
                            if (Build.VERSION.SDK_INT >= 24) {
                                detailTabRecoilDirectionPb.setProgress(perkStatsTotalValuesMap.get("Recoil Direction"), true);
                            } else {
                                detailTabRecoilDirectionPb.setProgress(perkStatsTotalValuesMap.get("Recoil Direction"));
                            }
                        } else {
                            detailTabRecoilDirectionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Not a weapon
                        statsLayout.setVisibility(View.GONE);
                    }
                } else {
                    // hide everything since no bars found
                    statsLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the panel hides all of it, rather than leaving rows
                // half filled.
                statsLayout.setVisibility(View.GONE);
            }

            // Perks and intrinsic trait
            LinearLayout vendorWeaponPerksLayout = view.findViewById(R.id.detail_tab_perks_text_icon_layout);

            RecyclerView weaponPerksRecyclerView = view.findViewById(R.id.detail_tab_perk_tree_recyclerview);
            LinearLayout nodeImgTxtLayout = view.findViewById(R.id.detail_tab_node_layout);
            TextView nodeCommonTxtView = view.findViewById(R.id.detail_tab_node_text);
            TextView nodeNameTxt = view.findViewById(R.id.detail_tab_node_name);

            LinearLayout intrinsicTraitsLayout = view.findViewById(R.id.intrinsic_traits_layout);
            ImageView intrinsicTraitsImageView = view.findViewById(R.id.intrinsic_traits_icon);
            TextView intrinsicTraitsNameTxt = view.findViewById(R.id.intrinsic_traits_name_text);
            TextView intrinsicTraitsDescriptionTxt = view.findViewById(R.id.intrinsic_traits_description_text);

            // The perk row is filled only when at least one perk passed the filter; otherwise its
            // views keep their inflated visibility.
            if (weaponActiveFuckinPerksList.size() > 0) {
                // Dont looks awesome but only taking the major data from complete node object to show
                // data in the recyclerview
                final List<D2NodeCompleteDefinitionObject> nodeCompleteDefinitionObjectList = new ArrayList<>();
                // Copies each vendor node's display fields into the node type the perk tree
                // adapter takes. The stat bonus map is not carried over.
                for (int i = 0; i < weaponActiveFuckinPerksList.size(); i++) {
                    nodeCompleteDefinitionObjectList.add(new D2NodeCompleteDefinitionObject(weaponActiveFuckinPerksList.get(i).getPlugItemHash(),
                            weaponActiveFuckinPerksList.get(i).getSocketCategoryHash(), weaponActiveFuckinPerksList.get(i).getRow(),
                            weaponActiveFuckinPerksList.get(i).getColumn(), weaponActiveFuckinPerksList.get(i).isActive(),
                            weaponActiveFuckinPerksList.get(i).getIconUrl(), weaponActiveFuckinPerksList.get(i).getNodeName(),
                            weaponActiveFuckinPerksList.get(i).getNodeDescription(), weaponActiveFuckinPerksList.get(i).getSocketCategoryName(),
                            weaponActiveFuckinPerksList.get(i).getPerkType()));

                }

                // One span per perk puts every perk in a single row, and the size check above
                // keeps the span count above zero. Vertical scrolling is turned off.
                weaponPerksRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), nodeCompleteDefinitionObjectList.size()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                // Besides the list, the adapter gets the node name view, text view and node
                // layout, plus the bucket name.
                weaponPerksRecyclerView.setAdapter(new D2PerkTreeRecyclerAdapter(nodeCompleteDefinitionObjectList, nodeNameTxt, nodeCommonTxtView,
                        nodeImgTxtLayout, bucketName));

                vendorWeaponPerksLayout.setVisibility(View.VISIBLE);
                weaponPerksRecyclerView.setVisibility(View.VISIBLE);
            }

            // Called even when no perks were found; it does nothing when the trait node is null.
            setIntrinsicTraitExoticPerk(intrinsicTraitNode, intrinsicTraitsLayout, intrinsicTraitsImageView, intrinsicTraitsNameTxt, intrinsicTraitsDescriptionTxt);
        }
    }

    /**
     * Shows the intrinsic trait's icon, upper-cased name and description, then makes its layout
     * visible. A null node or a detached fragment leaves the layout as inflated.
     */
    public void setIntrinsicTraitExoticPerk(D2NodeCompleteDefinitionObject intrinsicTraitNode, LinearLayout intrinsicTraitsLayout,
                                            ImageView intrinsicTraitsImageView, TextView intrinsicTraitsNameTxt, TextView intrinsicTraitsDescriptionTxt) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null && getContext() != null && intrinsicTraitNode != null) {

            // An icon path of "dummy" skips the download. The transparent image is shown while
            // loading and if loading fails.
            if (!intrinsicTraitNode.getIconUrl().equals("dummy")) {
                Picasso.with(getContext())
                        .load("https://www.bungie.net" + intrinsicTraitNode.getIconUrl())
                        .placeholder(getContext().getResources().getDrawable(R.drawable.transparent_5x5))
                        .error(R.drawable.transparent_5x5)
                        .into(intrinsicTraitsImageView);
            }

            // The name is upper-cased using the device's default locale.
            intrinsicTraitsNameTxt.setText(intrinsicTraitNode.getNodeName().toUpperCase());
            intrinsicTraitsDescriptionTxt.setText(intrinsicTraitNode.getNodeDescription());

            intrinsicTraitsLayout.setVisibility(View.VISIBLE);
        } // if fragment is added to the activity
    }

    /**
     * Picks the element icon from the damage type hash. Some known hashes load a remote icon
     * through Picasso, others set a bundled drawable, and any other hash hides the icon.
     */
    public void getDamageTypeFromHash(Long damageType, ImageView itemDmgTypeImg) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            // Switching on the string form lets hashes beyond the int range be written as case
            // labels; Java cannot switch on a Long directly.
            switch (damageType.toString()) {
                case "1847026933":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/thermal_large.png").into(itemDmgTypeImg);
                    break;
                case "151347233":
                    itemDmgTypeImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stasis_damage_icon));
                    break;
                case "3949783978":
                    itemDmgTypeImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.strand_damage_icon));
                    break;
                case "3454344768":
                    itemDmgTypeImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.void_damage_icon));
                    break;
                case "2303181850":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/arc_large.png").into(itemDmgTypeImg);

                    break;
                case "3373582085":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/kinetic_large.png").into(itemDmgTypeImg);
                    break;
                default:
                    // Hides the icon that setItemSummaryDetails has just made visible.
                    itemDmgTypeImg.setVisibility(View.GONE);
            }

        } // isAdded();
    }

    /**
     * Sets the ammo icon from the ammo type number. Types 1, 2 and 3 have icons, and any other
     * number hides the icon that setItemSummaryDetails has just made visible.
     */
    public void getAmmoTypeFromEnum(Integer ammoType, ImageView itemAmmoTypeImg) {

        //checking if the fragment is added to an activity
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            switch (ammoType) {
                // Type 1 gets no colour filter, so the drawable keeps its own colours.
                case 1:
                    itemAmmoTypeImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_primary));
                    break;
                case 2:
                    // MULTIPLY tints the drawable with the ammo colour. The filter is set on the
                    // ImageView itself, so it also applies to the drawable set on the next line.
                    itemAmmoTypeImg.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ammo_type_special), android.graphics.PorterDuff.Mode.MULTIPLY);
                    itemAmmoTypeImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_secondary));
                    break;
                case 3:
                    itemAmmoTypeImg.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ammo_type_heavy), android.graphics.PorterDuff.Mode.MULTIPLY);
                    itemAmmoTypeImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_heavy));
                    break;
                default:
                    itemAmmoTypeImg.setVisibility(View.GONE);
            }
        }
    }
}
