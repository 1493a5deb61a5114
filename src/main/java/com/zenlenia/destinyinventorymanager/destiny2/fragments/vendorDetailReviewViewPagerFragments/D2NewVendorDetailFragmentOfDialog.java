/*
 * Fills the detail page of a vendor item dialog: description, screenshot, tier and power line,
 * damage and ammo icons, stat bars, and either a weapon perk grid or an armor or ghost block with
 * energy, mods and cosmetics. onViewCreated reads the selected item and two hash-keyed maps of
 * JSON strings (stats and sockets) from the fragment arguments and fills the plain header at once.
 * It then starts chains of AsyncTasks that query the local SqlLiteOpenHelper database in
 * doInBackground and build views in onPostExecute. Weapons run getItemStats into displayItemStats
 * and getWeaponPerks into displayItemPerks; other buckets with socket data run getArmorPerks into
 * setArmorV2Details. The one shared field, mTierTypeName, must be set in onViewCreated before the
 * header and the later stat-bar colouring read it.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.vendorDetailReviewViewPagerFragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodePreDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2.D2ArmorEnergyRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2.D2ArmorModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2PerkTreeRecyclerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain Fragment that shows only what getArguments() supplies, so it must be created with a
 * bundle carrying the selected item and the two maps read in onViewCreated; without a bundle the
 * first getSerializable call throws.
 */
public class D2NewVendorDetailFragmentOfDialog extends Fragment {

    /**
     * Rarity name of the selected item, such as Legendary. It is written once in onViewCreated,
     * read at once by setItemDetailsV2 for the tier line, and read again by displayItemStats after
     * two database round trips to pick the bar colour.
     */
    private String mTierTypeName;

    /**
     * Only inflates the layout. All filling waits for onViewCreated, when the view tree exists and
     * findViewById can reach its children.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d2_fragment_new_vendor_item_all_detail_detail_part_layout,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the stored membership type reads "-5", nothing is filled and the inflated layout
        // stays as the layout file defines it.
        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {
            //first we receive the details
            final FragmentActivity activity = getActivity();
            // getActivity() can be null while the fragment is being detached. Checking both stops
            // the code from touching resources or the database when there is no host.
            if (isAdded() && activity != null) {
                Bundle bundle = this.getArguments();
                // The stats and sockets maps are keyed by item hash and hold raw JSON strings of
                // that item's live data. Either map may be null, which skips the matching section
                // below.
                final VendorItemSummaryInfo selectedItem = (VendorItemSummaryInfo) bundle.getSerializable("vendor_detail_dialog_selected_item");
                final HashMap<Long, String> stats = (HashMap<Long, String>) bundle.getSerializable("vendor_detail_dialog_stats_map");
                final HashMap<Long, String> sockets = (HashMap<Long, String>) bundle.getSerializable("vendor_detail_dialog_sockets_map");
                String description = selectedItem.getItemDescription();
                Long itemHash = selectedItem.getItemHash();
                String itemType = selectedItem.getBucketName();
                String itemTypeName = selectedItem.getItemType();
                Long damageType = selectedItem.getDamageType();
                String screenshotUrl = selectedItem.getScreenshotUrl();
                String failureReasons = selectedItem.getFailureText();
                // Kept in the field rather than a local because displayItemStats runs much later,
                // at the end of two chained lookups, and still needs the tier name.
                mTierTypeName = selectedItem.getTierTypeName();
                Integer ammoTypeRaw = selectedItem.getAmmoType();
                Integer itemPowerLevel = selectedItem.getPowerLevel();
                Integer itemPowerCap = selectedItem.getPowerCap();
                final LinearLayout detailTabStatsLayout = (LinearLayout) view.findViewById(R.id.detail_tab_stats_layout);
                final LinearLayout fragmentDetailTabPerkTreeLayout = (LinearLayout) view.findViewById(R.id.weapons_layout);
                final LinearLayout fragmentDetailTabArmorLayout = (LinearLayout) view.findViewById(R.id.armor_layout);

                // These two steps need no database work, so they run synchronously. The top of the
                // page is filled before any async result arrives.
                setHiddenStats(itemType, view);
                setItemDetailsV2(view, description, itemType, itemTypeName, damageType, ammoTypeRaw, itemPowerLevel, screenshotUrl, failureReasons, itemPowerCap);

                //now depending on the itemType we call getItemDefinitions to get the stat names
                if (stats != null) {
                    // Class armor and ghosts get no stat section. Their stats layout keeps the
                    // visibility the layout file gives it.
                    if (!itemType.equals("Class Armor") && !itemType.equals("Ghost")) {
                        try {
                            // If the map has no entry for the hash, new JSONObject(null) throws
                            // and the catch logs it, so the stats layout is never shown. Otherwise
                            // the layout is made visible right after the lookup starts, before any
                            // numbers arrive, and displayItemStats hides it again when there is
                            // nothing to show.
                            JSONObject itemDefinition = new JSONObject(stats.get(itemHash));
                            getItemStats(view, itemHash, itemType, itemTypeName, itemDefinition);
                            detailTabStatsLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (sockets != null) {
                    // The bucket name picks the path. The three weapon buckets get the perk grid.
                    // Every other bucket with socket data, including armor pieces, class armor and
                    // ghosts, takes the armor-style path.
                    if (itemType.equals("Kinetic Weapons") || itemType.equals("Energy Weapons") || itemType.equals("Power Weapons")) {
                        try {
                            JSONObject itemSocketDefinition = new JSONObject(sockets.get(itemHash));
                            // The hash goes in as a string and is parsed back to a Long when the
                            // definitions map is read.
                            getWeaponPerks(view, itemType, itemHash.toString(), itemSocketDefinition);
                            fragmentDetailTabPerkTreeLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject itemSocketDefinition = new JSONObject(sockets.get(itemHash));
                            // The armor block stays invisible while three database queries run.
                            // setArmorV2Details makes it visible and fades it in once every part
                            // is filled, so it is never seen half-populated. INVISIBLE rather than
                            // GONE keeps its space in the layout.
                            fragmentDetailTabArmorLayout.setVisibility(View.INVISIBLE);
                            getArmorPerks(view, selectedItem, itemSocketDefinition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the info icon only for weapon buckets and attaches a tap handler that opens a dialog
     * explaining the zoom, aim assist and recoil rows. The handler is attached for every bucket,
     * but only the weapon case makes the icon visible.
     */
    private void setHiddenStats(final String itemType, final View view) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            final ImageView detailTabHiddenStatsIcon = (ImageView) view.findViewById(R.id.detail_tab_hidden_stats_icon);
            if (itemType.equals("Kinetic Weapons") || itemType.equals("Energy Weapons") || itemType.equals("Power Weapons")) {
                detailTabHiddenStatsIcon.setVisibility(View.VISIBLE);
            } else {
                detailTabHiddenStatsIcon.setVisibility(View.INVISIBLE);
            }

            detailTabHiddenStatsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each tap. The positive button's listener is empty,
                    // so the button only dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Weapon Hidden Stats Info");
                    builder.setMessage("Zoom: How much the weapon's scope can zoom in on targets.\n\n" +
                            "Aim Assist: The weapon's ability to augment your aim.\n\n" +
                            "Recoil Direction: The weapon's tendency to move while firing.")
                            .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    final AlertDialog dialogNotification = builder.create();

                    // Button colours are set in onShow because getButton returns null until the
                    // dialog has been created by show().
                    dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        }
                    });

                    dialogNotification.show();
                }
            });
        }
    }

    /**
     * Fills the header block from values already held by the selected item: screenshot,
     * description, failure text, weapon-only damage and ammo icons, the tier line and the power
     * line. Nothing here waits on the database.
     */
    private void setItemDetailsV2(View view, String itemDescription, String itemType, String itemTypeName, Long damageType,
                                  Integer ammoTypeRaw, Integer itemPowerlevel, String screenshotUrl, String failureReasons, final Integer itemPowerCap) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            TextView detailTabItemDescriptionText = (TextView) view.findViewById(R.id.detail_tab_item_description);
            TextView detailTabItemFailureReasonsText = (TextView) view.findViewById(R.id.detail_tab_item_failure_reasons);
            ImageView detail_tab_item_damagetype_icon = (ImageView) view.findViewById(R.id.detail_tab_item_damagetype_icon);
            ImageView detail_tab_item_ammotype_icon = (ImageView) view.findViewById(R.id.detail_tab_item_ammotype_icon);
            TextView detailTabItemPowerLevelText = (TextView) view.findViewById(R.id.detail_tab_power_level_text);
            TextView detailTabItemTierTypeText = (TextView) view.findViewById(R.id.detail_tab_item_tier_type_text);
            ImageView detailTabItemScreenshot = (ImageView) view.findViewById(R.id.detail_tab_item_screenshot);
            FrameLayout detailTabItemScreenshotFrameLayout = (FrameLayout) view.findViewById(R.id.detail_tab_image_layout);

            // The screenshot path is relative and is appended to the remote image host. The known
            // missing-icon path hides the whole image frame instead of loading a blank image.
            // Glide skips both its disk and memory caches, so each opening fetches the image again
            // and shows the transparent placeholder until it arrives.
            if (!screenshotUrl.equals("/img/misc/missing_icon.png")) {
                Glide.with(getContext())
                        .load("https://www.bungie.net" + screenshotUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(R.drawable.transparent_bg)
                        .crossFade()
                        .into(detailTabItemScreenshot);
            } else {
                detailTabItemScreenshotFrameLayout.setVisibility(View.GONE);
            }

            detailTabItemDescriptionText.setText(itemDescription);
            // The failure row appears only for a real message. The marker "no_failure" and the
            // empty string both remove it with GONE, so it takes no space.
            if (!failureReasons.equals("no_failure") && !failureReasons.equals("")) {
                detailTabItemFailureReasonsText.setText(failureReasons);
            } else {
                detailTabItemFailureReasonsText.setVisibility(View.GONE);
            }


            // Damage and ammo icons apply to weapon buckets only. Each helper can still hide its
            // icon when the value is not one it recognises.
            if (itemType.equals("Kinetic Weapons") || itemType.equals("Energy Weapons") || itemType.equals("Power Weapons")) {
                detail_tab_item_damagetype_icon.setVisibility(View.VISIBLE);
                getDamageTypeFromHash(damageType, detail_tab_item_damagetype_icon);
                detail_tab_item_ammotype_icon.setVisibility(View.VISIBLE);
                getAmmoTypeFromEnum(ammoTypeRaw, detail_tab_item_ammotype_icon);
            } else {
                detail_tab_item_damagetype_icon.setVisibility(View.GONE);
                detail_tab_item_ammotype_icon.setVisibility(View.GONE);
            }

            // Joins rarity and type name with one space, for example "Legendary" and "Auto Rifle"
            // give "Legendary Auto Rifle".
            detailTabItemTierTypeText.setText(mTierTypeName + " " + itemTypeName);

            // A power level of -1 marks an item without one, and the whole line is removed.
            if (itemPowerlevel != -1) {
                if (getContext() != null) {
                    // The line is built from three pieces. Example: level 1350 and cap 1360 give
                    // "Power Level: 1350 | Power Cap: 1360". The separator and the cap text are
                    // light gray, and the cap text is drawn at 85% size.
                    detailTabItemPowerLevelText.setText(new SpannableString("Power Level: " + itemPowerlevel.toString()));
                    Spannable detail_tab_power_level_separator = new SpannableString(" | ");
                    detail_tab_power_level_separator.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLightGray)), 0, detail_tab_power_level_separator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailTabItemPowerLevelText.append(detail_tab_power_level_separator);
                    Spannable detail_tab_power_cap = null;
                    // Caps of 5000 or more print "Uncapped" instead of a number. So 5000 itself
                    // already reads "Power Cap: Uncapped", while 1360 prints as a number.
                    if (itemPowerCap >= 5000) {
                        detail_tab_power_cap = new SpannableString("Power Cap: Uncapped");
                    } else {
                        detail_tab_power_cap = new SpannableString("Power Cap: " + itemPowerCap.toString());
                    }
                    detail_tab_power_cap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLightGray)), 0, detail_tab_power_cap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detail_tab_power_cap.setSpan(new RelativeSizeSpan(.85f), 0, detail_tab_power_cap.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailTabItemPowerLevelText .append(detail_tab_power_cap);
                }
            } else {
                detailTabItemPowerLevelText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two chained AsyncTasks. The first loads the item's database definition by hash and merges
     * its default stats with the live stats. The second turns the merged stat hashes into display
     * names. The last onPostExecute hands a name-to-value map to displayItemStats. Lookups run in
     * doInBackground; merging and view work run in onPostExecute on the main thread.
     */
    private void getItemStats(final View view, final Long itemHash, final String itemType, final String itemTypeName, final JSONObject itemDefinition) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
                @Override
                protected HashMap<Long, JSONObject> doInBackground(String... values) {
                    HashMap<Long, JSONObject> itemDefinitions = null;
                    try {
                        // The hash is passed as a string and the result map is keyed by Long hash.
                        // On JSONException the method returns null, and reading that null in
                        // onPostExecute throws into the catch there, so no stats are shown.
                        itemDefinitions = SqlLiteOpenHelper.getInstance(getActivity(), "destiny2db").getItemDefinitionObjectAllatOnce(values[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return itemDefinitions;
                }

                @Override
                protected void onPostExecute(HashMap<Long, JSONObject> itemDefinitions) {
                    super.onPostExecute(itemDefinitions);
                    try {
                        HashMap<Long, Integer> itemStatsHashMap = new HashMap<>();
                        // Default stats sit under stats.stats, one object per stat hash, each with
                        // a value field. A definition without them throws here and the stat
                        // section is left unfilled.
                        JSONObject statDefinitions = itemDefinitions.get(itemHash);
                        statDefinitions = statDefinitions.getJSONObject("stats");
                        statDefinitions = statDefinitions.getJSONObject("stats");
                        Iterator<String> keys = statDefinitions.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject statInfo = statDefinitions.getJSONObject(key);
                            Integer statsVal = statInfo.getInt("value");
                            itemStatsHashMap.put(Long.parseLong(key), statsVal);
                        }

                        // The merge copies database values first, then lets each live stat
                        // overwrite the same hash and appends hashes that only the live data has.
                        // Example: database {100: 40, 200: 55} and live {200: 60, 300: 12} give
                        // hashes 100, 200, 300 with values 40, 60, 12.
                        final HashMap<String, Integer> itemStatsFromApi = new HashMap<>();
                        ArrayList<String> statHashes = new ArrayList<String>();
                        JSONObject itemStats = itemDefinition.getJSONObject("stats");
                        for (Long statHash : itemStatsHashMap.keySet()) {
                            statHashes.add(statHash.toString());
                            Integer value = itemStatsHashMap.get(statHash);
                            itemStatsFromApi.put(statHash.toString(), value);
                        }

                        Iterator<String> iterator = itemStats.keys();
                        while (iterator.hasNext()) {
                            String hash = iterator.next();
                            // The contains check keeps statHashes free of duplicates, so each stat
                            // name is requested only once.
                            if (!statHashes.contains(hash)) {
                                statHashes.add(hash);
                            }

                            // A live entry that is not an object gets no value, but its hash was
                            // already added above, so it is still sent to the name lookup.
                            JSONObject stat = itemStats.optJSONObject(hash);
                            if (stat != null) {
                                itemStatsFromApi.put(hash, stat.getInt("value"));
                            }
                        }

                        // Joined as "a, b, c" with no trailing separator. An empty list gives an
                        // empty string, which is then the lookup's only argument.
                        String statHashesCombined = "";
                        for (int i = 0; i < statHashes.size(); i++) {
                            if (i != statHashes.size() - 1) {
                                statHashesCombined += statHashes.get(i) + ", ";
                            } else {
                                statHashesCombined += statHashes.get(i);
                            }
                        }


                        new AsyncTask<String, Void, HashMap<String, String>>() {
                            @Override
                            protected HashMap<String, String> doInBackground(String... values) {
                                HashMap<String, String> statHashDefinitions = new HashMap<>();
                                try {
                                    // The map is pre-filled as empty. On JSONException the
                                    // assignment never happens, so the empty map is returned and
                                    // no hash finds a name.
                                    statHashDefinitions = SqlLiteOpenHelper.getInstance(getActivity(), "destiny2db").getD2ItemStatDefinitionNames(values[0]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return statHashDefinitions;
                            }

                            @Override
                            protected void onPostExecute(HashMap<String, String> statDefinitions) {
                                super.onPostExecute(statDefinitions);
                                HashMap<String, Integer> itemStats = new HashMap<String, Integer>();

                                // Re-keys the values by display name. Hashes with no known name
                                // all land on one null key. If two hashes share a name, the one
                                // later in statHashes wins.
                                for (int i = 0; i < statHashes.size(); i++) {
                                    itemStats.put(statDefinitions.get(statHashes.get(i)), itemStatsFromApi.get(statHashes.get(i)));
                                }

                                displayItemStats(view, itemStats, itemType, itemTypeName);
                            }
                        }.execute(statHashesCombined);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(itemHash.toString());
        }
    }

    /**
     * Fills a fixed set of twelve stat rows from the name-to-value map. The same row views are
     * reused per weapon kind with new labels; for a sword the range row shows swing speed. The
     * names looked up must match the database names exactly. A missing expected stat throws on
     * toString or unboxing, and the outer catch then hides the whole stats layout.
     */
    private void displayItemStats(View view, HashMap<String, Integer> itemStats, String itemType, String itemTypeName) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            LinearLayout detail_tab_progress_bar = (LinearLayout) view.findViewById(R.id.detail_tab_progress_bar);
            LinearLayout detailTabStatsLayout = (LinearLayout) view.findViewById(R.id.detail_tab_stats_layout);
            TextView detailTabPrimaryStats = (TextView) view.findViewById(R.id.detail_tab_primary_stats);
            TextView detailTabHiddenStats = (TextView) view.findViewById(R.id.detail_tab_hidden_stats);
            LinearLayout detail_tab_hidden_stats_layout = (LinearLayout) view.findViewById(R.id.detail_tab_hidden_stats_layout);

            LinearLayout detail_tab_impact_layout = (LinearLayout) view.findViewById(R.id.detail_tab_impact_layout);
            TextView detail_tab_impact_text = (TextView) view.findViewById(R.id.detail_tab_impact_text);
            TextView detail_tab_impact_text_value = (TextView) view.findViewById(R.id.detail_tab_impact_text_value);
            ProgressBar detail_tab_progress_bar_impact = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_impact);

            LinearLayout detail_tab_range_layout = (LinearLayout) view.findViewById(R.id.detail_tab_range_layout);
            TextView detail_tab_range_text = (TextView) view.findViewById(R.id.detail_tab_range_text);
            TextView detail_tab_range_text_value = (TextView) view.findViewById(R.id.detail_tab_range_text_value);
            ProgressBar detail_tab_progress_bar_range = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_range);

            LinearLayout detail_tab_stability_layout = (LinearLayout) view.findViewById(R.id.detail_tab_stability_layout);
            TextView detail_tab_stability_text = (TextView) view.findViewById(R.id.detail_tab_stability_text);
            TextView detail_tab_stability_text_value = (TextView) view.findViewById(R.id.detail_tab_stability_text_value);
            ProgressBar detail_tab_progress_bar_stability = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_stability);

            LinearLayout detail_tab_handling_layout = (LinearLayout) view.findViewById(R.id.detail_tab_handling_layout);
            TextView detail_tab_handling_text = (TextView) view.findViewById(R.id.detail_tab_handling_text);
            TextView detail_tab_handling_text_value = (TextView) view.findViewById(R.id.detail_tab_handling_text_value);
            ProgressBar detail_tab_progress_bar_handling = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_handling);

            LinearLayout detail_tab_reload_layout = (LinearLayout) view.findViewById(R.id.detail_tab_reload_layout);
            TextView detail_tab_reload_text = (TextView) view.findViewById(R.id.detail_tab_reload_text);
            TextView detail_tab_reload_text_value = (TextView) view.findViewById(R.id.detail_tab_reload_text_value);
            ProgressBar detail_tab_progress_bar_reload = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_reload);

            LinearLayout detail_tab_strength_layout = (LinearLayout) view.findViewById(R.id.detail_tab_strength_layout);
            TextView detail_tab_strength_text = (TextView) view.findViewById(R.id.detail_tab_strength_text);
            TextView detail_tab_strength_text_value = (TextView) view.findViewById(R.id.detail_tab_strength_text_value);
            ProgressBar detail_tab_progress_bar_strength = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_strength);

            LinearLayout detail_tab_rpm_layout = (LinearLayout) view.findViewById(R.id.detail_tab_rpm_layout);
            TextView detail_tab_rpm_text = (TextView) view.findViewById(R.id.detail_tab_rpm_text);
            TextView detail_tab_rpm_value_text = (TextView) view.findViewById(R.id.detail_tab_rpm_value_text);

            LinearLayout detail_tab_magazine_layout = (LinearLayout) view.findViewById(R.id.detail_tab_magazine_layout);
            TextView detail_tab_magazine_text = (TextView) view.findViewById(R.id.detail_tab_magazine_text);
            TextView detail_tab_magazine_value_text = (TextView) view.findViewById(R.id.detail_tab_magazine_value_text);

            LinearLayout detail_tab_zoom_layout = (LinearLayout) view.findViewById(R.id.detail_tab_zoom_layout);
            TextView detail_tab_zoom_text = (TextView) view.findViewById(R.id.detail_tab_zoom_text);
            TextView detail_tab_zoom_value_text = (TextView) view.findViewById(R.id.detail_tab_zoom_text_value);
            ProgressBar detail_tab_progress_bar_zoom = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_zoom);

            LinearLayout detail_tab_aim_assist_layout = (LinearLayout) view.findViewById(R.id.detail_tab_aim_assist_layout);
            TextView detail_tab_aim_assist_text = (TextView) view.findViewById(R.id.detail_tab_aim_assist_text);
            TextView detail_tab_aim_assist_value_text = (TextView) view.findViewById(R.id.detail_tab_aim_assist_text_value);
            ProgressBar detail_tab_progress_bar_aim_assist = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_aim_assist);

            LinearLayout detail_tab_recoil_direction_layout = (LinearLayout) view.findViewById(R.id.detail_tab_recoil_direction_layout);
            TextView detail_tab_recoil_direction_text = (TextView) view.findViewById(R.id.detail_tab_recoil_direction_text);
            TextView detail_tab_recoil_direction_value_text = (TextView) view.findViewById(R.id.detail_tab_recoil_direction_text_value);
            ProgressBar detail_tab_progress_bar_recoil_direction = (ProgressBar) view.findViewById(R.id.detail_tab_progress_bar_recoil_direction);

            LinearLayout detail_tab_inv_size_layout = (LinearLayout) view.findViewById(R.id.detail_tab_inv_size_layout);
            TextView detail_tab_inv_size_text = (TextView) view.findViewById(R.id.detail_tab_inv_size_text);
            TextView detail_tab_inv_size_value_text = (TextView) view.findViewById(R.id.detail_tab_inv_size_value_text);

            try {
                // make the progress bars taller
                detail_tab_progress_bar_range.setScaleY(4f);
                detail_tab_progress_bar_impact.setScaleY(4f);
                detail_tab_progress_bar_stability.setScaleY(4f);
                detail_tab_progress_bar_handling.setScaleY(4f);
                detail_tab_progress_bar_reload.setScaleY(4f);
                detail_tab_progress_bar_zoom.setScaleY(4f);
                detail_tab_progress_bar_aim_assist.setScaleY(4f);
                detail_tab_progress_bar_recoil_direction.setScaleY(4f);
                detail_tab_progress_bar_strength.setScaleY(4f);

                // Bar tint follows the rarity in mTierTypeName. Any unknown name shares the Common
                // branch through default. A null name makes the string switch throw, which ends in
                // the catch and a hidden stats layout. SRC_IN recolours the bar's drawn shape and
                // keeps its transparency.
                switch (mTierTypeName) {
                    case "Common":
                    default:
                        detail_tab_progress_bar_handling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_impact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_range.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_stability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_reload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_zoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_aim_assist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_recoil_direction.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_strength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), android.graphics.PorterDuff.Mode.SRC_IN);
                        break;
                    case "Uncommon":
                        detail_tab_progress_bar_handling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_impact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_range.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_stability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_reload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_zoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_aim_assist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_recoil_direction.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_strength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), android.graphics.PorterDuff.Mode.SRC_IN);
                        break;
                    case "Rare":
                        detail_tab_progress_bar_handling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_impact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_range.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_stability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_reload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_zoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_aim_assist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_recoil_direction.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_strength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), android.graphics.PorterDuff.Mode.SRC_IN);
                        break;
                    // Legendary uses its own progress-bar colour resource, unlike the other
                    // rarities, which use their plain item colours.
                    case "Legendary":
                        detail_tab_progress_bar_handling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_impact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_range.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_stability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_reload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_zoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_aim_assist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_recoil_direction.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_strength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), android.graphics.PorterDuff.Mode.SRC_IN);
                        break;
                    case "Exotic":
                        detail_tab_progress_bar_handling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_impact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_range.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_stability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_reload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_zoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_aim_assist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_recoil_direction.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        detail_tab_progress_bar_strength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), android.graphics.PorterDuff.Mode.SRC_IN);
                        break;
                }

                // The four armor slots go to the armor branch below, and every other bucket starts
                // here. In both branches an empty map hides the section.
                if (!itemType.equals("Helmet") && !itemType.equals("Gauntlets") && !itemType.equals("Chest Armor") && !itemType.equals("Leg Armor")) {
                    if (itemStats.size() > 0) {
                        // Only the weapon buckets show stats in this branch. Any other non-armor
                        // bucket that reaches it hides the section.
                        if (itemType.equals("Kinetic Weapons") || itemType.equals("Energy Weapons") || itemType.equals("Power Weapons")) {
                            // Launchers reuse the impact row for blast radius and the range row
                            // for velocity. The strength row is only filled for swords and armor,
                            // so it is hidden here.
                            if (itemTypeName.equals("Rocket Launcher") || itemTypeName.equals("Grenade Launcher")) {

                                detail_tab_impact_text.setText("Blast Radius");
                                detail_tab_range_text.setText("Velocity");
                                detail_tab_stability_text.setText("Stability");
                                detail_tab_handling_text.setText("Handling");
                                detail_tab_reload_text.setText("Reload S.");
                                detail_tab_rpm_text.setText("RPM");
                                detail_tab_magazine_text.setText("Magazine");

                                detail_tab_impact_text_value.setText(itemStats.get("Blast Radius").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Velocity").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Stability").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Handling").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Reload Speed").toString());
                                detail_tab_rpm_value_text.setText(itemStats.get("Rounds Per Minute").toString());
                                detail_tab_magazine_value_text.setText(itemStats.get("Magazine").toString());

                                // The animated setProgress overload exists from API 24 (N). Older
                                // devices set the value without animation. The same split repeats
                                // for every bar below.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Blast Radius"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Velocity"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Blast Radius"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Velocity"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"));
                                }

                                detail_tab_strength_layout.setVisibility(View.GONE);

                            } else if (itemTypeName.contains("Fusion Rifle")) {

                                detail_tab_impact_text.setText("Impact");
                                detail_tab_range_text.setText("Range");
                                detail_tab_stability_text.setText("Stability");
                                detail_tab_handling_text.setText("Handling");
                                detail_tab_reload_text.setText("Reload S.");
                                detail_tab_rpm_text.setText("Charge T.");
                                detail_tab_magazine_text.setText("Magazine");

                                detail_tab_impact_text_value.setText(itemStats.get("Impact").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Range").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Stability").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Handling").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Reload Speed").toString());
                                detail_tab_rpm_value_text.setText(itemStats.get("Charge Time").toString());
                                detail_tab_magazine_value_text.setText(itemStats.get("Magazine").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"));
                                }

                                detail_tab_strength_layout.setVisibility(View.GONE);
                            } else if (itemTypeName.equals("Sword")) {

                                detail_tab_impact_text.setText("Impact");
                                detail_tab_range_text.setText("Swing S.");
                                detail_tab_stability_text.setText("Charge R.");
                                detail_tab_handling_text.setText("Guard Res.");
                                detail_tab_reload_text.setText("Guard Eff.");
                                detail_tab_strength_text.setText("Guard End.");
                                detail_tab_magazine_text.setText("Ammo C.");

                                detail_tab_impact_text_value.setText(itemStats.get("Impact").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Swing Speed").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Charge Rate").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Guard Resistance").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Guard Efficiency").toString());
                                detail_tab_strength_text_value.setText(itemStats.get("Guard Endurance").toString());
                                detail_tab_magazine_value_text.setText(itemStats.get("Ammo Capacity").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Swing Speed"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Charge Rate"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Guard Resistance"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Guard Efficiency"), true);
                                    detail_tab_progress_bar_strength.setProgress(itemStats.get("Guard Endurance"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Swing Speed"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Charge Rate"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Guard Resistance"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Guard Efficiency"));
                                    detail_tab_progress_bar_strength.setProgress(itemStats.get("Guard Endurance"));
                                }

                                detail_tab_rpm_layout.setVisibility(View.GONE);
                                detail_tab_hidden_stats_layout.setVisibility(View.GONE);

                            } else if (itemTypeName.equals("Combat Bow")) {

                                detail_tab_impact_text.setText("Impact");
                                detail_tab_range_text.setText("Accuracy");
                                detail_tab_stability_text.setText("Stability");
                                detail_tab_handling_text.setText("Handling");
                                detail_tab_reload_text.setText("Reload S.");
                                detail_tab_rpm_text.setText("Draw T.");

                                detail_tab_impact_text_value.setText(itemStats.get("Impact").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Accuracy").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Stability").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Handling").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Reload Speed").toString());
                                detail_tab_rpm_value_text.setText(itemStats.get("Draw Time").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Accuracy"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Accuracy"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"));
                                }

                                detail_tab_magazine_layout.setVisibility(View.GONE);
                                detail_tab_strength_layout.setVisibility(View.GONE);
                            } else if (itemTypeName.equals("Glaive")) {

                                detail_tab_impact_text.setText("Impact");
                                detail_tab_range_text.setText("Range");
                                detail_tab_stability_text.setText("Shield D.");
                                detail_tab_handling_text.setText("Handling");
                                detail_tab_reload_text.setText("Reload S.");
                                detail_tab_rpm_text.setText("RPM");
                                detail_tab_magazine_text.setText("Magazine");

                                detail_tab_impact_text_value.setText(itemStats.get("Impact").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Range").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Shield Duration").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Handling").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Reload Speed").toString());
                                detail_tab_rpm_value_text.setText(itemStats.get("Rounds Per Minute").toString());
                                detail_tab_magazine_value_text.setText(itemStats.get("Magazine").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Shield Duration"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Shield Duration"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"));
                                }

                                detail_tab_strength_layout.setVisibility(View.GONE);

                            } else {

                                detail_tab_impact_text.setText("Impact");
                                detail_tab_range_text.setText("Range");
                                detail_tab_stability_text.setText("Stability");
                                detail_tab_handling_text.setText("Handling");
                                detail_tab_reload_text.setText("Reload S.");
                                detail_tab_rpm_text.setText("RPM");
                                detail_tab_magazine_text.setText("Magazine");

                                detail_tab_impact_text_value.setText(itemStats.get("Impact").toString());
                                detail_tab_range_text_value.setText(itemStats.get("Range").toString());
                                detail_tab_stability_text_value.setText(itemStats.get("Stability").toString());
                                detail_tab_handling_text_value.setText(itemStats.get("Handling").toString());
                                detail_tab_reload_text_value.setText(itemStats.get("Reload Speed").toString());
                                detail_tab_rpm_value_text.setText(itemStats.get("Rounds Per Minute").toString());
                                detail_tab_magazine_value_text.setText(itemStats.get("Magazine").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"), true);
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"), true);
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"), true);
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"), true);
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"), true);
                                } else {
                                    detail_tab_progress_bar_impact.setProgress(itemStats.get("Impact"));
                                    detail_tab_progress_bar_range.setProgress(itemStats.get("Range"));
                                    detail_tab_progress_bar_stability.setProgress(itemStats.get("Stability"));
                                    detail_tab_progress_bar_handling.setProgress(itemStats.get("Handling"));
                                    detail_tab_progress_bar_reload.setProgress(itemStats.get("Reload Speed"));
                                }

                                detail_tab_strength_layout.setVisibility(View.GONE);
                            }

                            // Each hidden-stat row appears only when its stat exists and is
                            // non-zero; otherwise the row is removed with GONE. The null check
                            // comes first because comparing a null Integer with 0 unboxes it and
                            // throws.
                            if (itemStats.get("Zoom") != null && itemStats.get("Zoom") != 0) {
                                detail_tab_zoom_text.setText("Zoom");
                                detail_tab_zoom_value_text.setText(itemStats.get("Zoom").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_zoom.setProgress(itemStats.get("Zoom"), true);
                                } else {
                                    detail_tab_progress_bar_zoom.setProgress(itemStats.get("Zoom"));
                                }
                            } else {
                                detail_tab_zoom_layout.setVisibility(View.GONE);
                            }

                            // The inventory size row is never shown for weapons.
                            detail_tab_inv_size_layout.setVisibility(View.GONE);

                            if (itemStats.get("Aim Assistance") != null && itemStats.get("Aim Assistance") != 0) {
                                detail_tab_aim_assist_text.setText("Aim Assist.");
                                detail_tab_aim_assist_value_text.setText(itemStats.get("Aim Assistance").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_aim_assist.setProgress(itemStats.get("Aim Assistance"), true);
                                } else {
                                    detail_tab_progress_bar_aim_assist.setProgress(itemStats.get("Aim Assistance"));
                                }
                            } else {
                                detail_tab_aim_assist_layout.setVisibility(View.GONE);
                            }

                            if (itemStats.get("Recoil Direction") != null && itemStats.get("Recoil Direction") != 0) {
                                detail_tab_recoil_direction_text.setText("Recoil D.");
                                detail_tab_recoil_direction_value_text.setText(itemStats.get("Recoil Direction").toString());

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    detail_tab_progress_bar_recoil_direction.setProgress(itemStats.get("Recoil Direction"), true);
                                } else {
                                    detail_tab_progress_bar_recoil_direction.setProgress(itemStats.get("Recoil Direction"));
                                }
                            } else {
                                detail_tab_recoil_direction_layout.setVisibility(View.GONE);
                            }


                        } else {
                            detailTabStatsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        detailTabStatsLayout.setVisibility(View.GONE);
                    }


                } else {
                    // Armor shows the six character stats on the first six bars and their total in
                    // the RPM row.
                    if (itemStats.size() > 0) {
                        Integer mobility = itemStats.get("Mobility");
                        Integer resilience = itemStats.get("Resilience");
                        Integer recovery = itemStats.get("Recovery");
                        Integer discipline = itemStats.get("Discipline");
                        Integer intellect = itemStats.get("Intellect");
                        Integer strength = itemStats.get("Strength");
                        Integer total = 0;

                        // The total is summed only when all six stats are present; otherwise it
                        // stays 0. Example: 10, 12, 8, 20, 6 and 2 give 58.
                        if (mobility != null && resilience != null && recovery != null && discipline != null && intellect != null && strength != null) {
                            total = mobility + resilience + recovery + discipline + intellect + strength;
                        }

                        detail_tab_impact_text.setText("Mobility");
                        detail_tab_range_text.setText("Resilience");
                        detail_tab_stability_text.setText("Recovery");
                        detail_tab_handling_text.setText("Discipline");
                        detail_tab_reload_text.setText("Intellect");
                        detail_tab_strength_text.setText("Strength");
                        detail_tab_rpm_text.setText("Total");


                        // Each value text is set only for a present stat. The bar calls below
                        // unbox all six, though, so a single missing stat throws and the catch
                        // hides the section.
                        if (mobility != null) {
                            detail_tab_impact_text_value.setText(mobility.toString());
                        }
                        if (resilience != null) {
                            detail_tab_range_text_value.setText(resilience.toString());
                        }
                        if (recovery != null) {
                            detail_tab_stability_text_value.setText(recovery.toString());
                        }
                        if (discipline != null) {
                            detail_tab_handling_text_value.setText(discipline.toString());
                        }
                        if (intellect != null) {
                            detail_tab_reload_text_value.setText(intellect.toString());
                        }
                        if (strength != null) {
                            detail_tab_strength_text_value.setText(strength.toString());
                        }

                        detail_tab_rpm_value_text.setText(total.toString());

                        // All six armor bars share a maximum of 42. So 21 fills half a bar, and
                        // any value above 42 is clamped and shows as full.
                        detail_tab_progress_bar_impact.setMax(42);
                        detail_tab_progress_bar_range.setMax(42);
                        detail_tab_progress_bar_stability.setMax(42);
                        detail_tab_progress_bar_handling.setMax(42);
                        detail_tab_progress_bar_reload.setMax(42);
                        detail_tab_progress_bar_strength.setMax(42);

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            detail_tab_progress_bar_impact.setProgress(mobility, true);
                            detail_tab_progress_bar_range.setProgress(resilience, true);
                            detail_tab_progress_bar_stability.setProgress(recovery, true);
                            detail_tab_progress_bar_handling.setProgress(discipline, true);
                            detail_tab_progress_bar_reload.setProgress(intellect, true);
                            detail_tab_progress_bar_strength.setProgress(strength, true);
                        } else {
                            detail_tab_progress_bar_impact.setProgress(mobility);
                            detail_tab_progress_bar_range.setProgress(resilience);
                            detail_tab_progress_bar_stability.setProgress(recovery);
                            detail_tab_progress_bar_handling.setProgress(discipline);
                            detail_tab_progress_bar_reload.setProgress(intellect);
                            detail_tab_progress_bar_strength.setProgress(strength);
                        }

                        // Rows that only make sense for weapons are removed for armor.
                        detail_tab_magazine_layout.setVisibility(View.GONE);
                        detail_tab_zoom_layout.setVisibility(View.GONE);
                        detail_tab_aim_assist_layout.setVisibility(View.GONE);
                        detail_tab_recoil_direction_layout.setVisibility(View.GONE);
                        detail_tab_inv_size_layout.setVisibility(View.GONE);
                        detail_tab_hidden_stats_layout.setVisibility(View.GONE);
                    } else {
                        detailTabStatsLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any exception while filling ends here: a missing stat, a null tier name or a
                // missing view. The whole section is hidden, including labels already set.
                e.printStackTrace();
                detailTabStatsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the perk grid through three chained lookups: the weapon's own database definition for
     * its socket categories, the definitions of every plug hash found in the live socket data, and
     * the names of the socket categories. The last onPostExecute turns plugs into nodes, sorts
     * them into perks, mods and an intrinsic trait, packs the perk columns and calls
     * displayItemPerks. The live data says which plugs exist and which are plugged; the database
     * says which socket index belongs to which category.
     */
    private void getWeaponPerks(final View view, final String itemType, String itemHash, final JSONObject itemDefinitionFromApi) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
                @Override
                protected HashMap<Long, JSONObject> doInBackground(String... values) {
                    HashMap<Long, JSONObject> itemDefinitions = null;
                    try {
                        itemDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getItemDefinitionObjectAllatOnce(values[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return itemDefinitions;
                }

                @Override
                protected void onPostExecute(final HashMap<Long, JSONObject> itemDefinitions) {
                    super.onPostExecute(itemDefinitions);
                    // Reads the definition back with the Long hash, since the definitions map is
                    // keyed by Long.
                    final JSONObject itemDefinition = itemDefinitions.get(Long.parseLong(itemHash));
                    final List<D2NodePreDefinitionObject> nodePreInfo = new ArrayList<D2NodePreDefinitionObject>();
                    final HashMap<Integer, Long> socketCategoryHashesMap = new HashMap<Integer, Long>();
                    final List<D2NodeCompleteDefinitionObject> completeNodeInfo = new ArrayList<D2NodeCompleteDefinitionObject>();

                    try {
                        JSONObject socketDefinitions = itemDefinition.getJSONObject("sockets");
                        // Each live socket adds its plugged hash, if non-zero, and every reusable
                        // plug hash, each tagged with the socket index i. optLong returns 0 when
                        // plugHash is absent, so an empty socket adds no plugged entry.
                        JSONArray socketEntries = itemDefinitionFromApi.getJSONArray("sockets");
                        for (int i = 0; i < socketEntries.length(); i++) {
                            JSONArray reusablePlugs = socketEntries.getJSONObject(i).optJSONArray("reusablePlugHashes");
                            Long plugHash = socketEntries.getJSONObject(i).optLong("plugHash");
                            if (plugHash != 0) {
                                // The plugged entry gets -1 in the argument position where
                                // reusable entries pass their index z.
                                nodePreInfo.add(new D2NodePreDefinitionObject(plugHash, (long) -1, -1, i));
                            }

                            if (reusablePlugs != null) {
                                for (int z = 0; z < reusablePlugs.length(); z++) {
                                    Long reusablePlugHash = reusablePlugs.getLong(z);

                                    // For the first reusable plug of socket 0 the socket's plugged
                                    // hash is recorded instead of the reusable hash. Every other
                                    // position records its own reusable hash.
                                    if (i == 0 && z == 0) {
                                        nodePreInfo.add(new D2NodePreDefinitionObject(plugHash, (long) -1, z, i));
                                    } else {
                                        nodePreInfo.add(new D2NodePreDefinitionObject(reusablePlugHash, (long) -1, z, i));
                                    }
                                }
                            }
                        }

                        JSONArray socketCategories = socketDefinitions.getJSONArray("socketCategories");
                        final List<String> socketCategoryHashes = new ArrayList<String>();
                        final List<Long> enabledSocketsFromApi = new ArrayList<>();

                        // Maps each socket index to its category hash, so a node can find its
                        // category later through its column. An index listed under two categories
                        // keeps the last one. Category hashes are also collected for the name
                        // lookup.
                        for (int i = 0; i < socketCategories.length(); i++) {
                            JSONObject socketCategory = socketCategories.getJSONObject(i);
                            Long socketCategoryHash = socketCategory.getLong("socketCategoryHash");
                            JSONArray socketIndexes = socketCategory.getJSONArray("socketIndexes");
                            for (int z = 0; z < socketIndexes.length(); z++) {
                                socketCategoryHashesMap.put(socketIndexes.getInt(z), socketCategoryHash);
                            }

                            socketCategoryHashes.add(socketCategoryHash.toString());
                        }

                        //here we create a string that has all of the plughashes in theD2NodePreDefinitionObject list
                        String plugHashes = "";
                        // The joined plug hashes, duplicates included, become the argument for the
                        // second lookup.
                        for (int i = 0; i < nodePreInfo.size(); i++) {
                            if (i != nodePreInfo.size() - 1) {
                                plugHashes += nodePreInfo.get(i).getPlugItemHash() + ", ";
                            } else {
                                plugHashes += nodePreInfo.get(i).getPlugItemHash();
                            }
                        }

                        String socketCategoryHashString = "";
                        for (int i = 0; i < socketCategoryHashes.size(); i++) {
                            if (i != socketCategoryHashes.size() - 1) {
                                socketCategoryHashString += socketCategoryHashes.get(i) + ", ";
                            } else {
                                socketCategoryHashString += socketCategoryHashes.get(i);
                            }
                        }

                        // Copied into a final local so the nested anonymous task can capture it,
                        // because the original variable is reassigned while being built.
                        final String finalSocketCategoryHashString = socketCategoryHashString;
                        new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
                            @Override
                            protected HashMap<Long, JSONObject> doInBackground(String... values) {
                                HashMap<Long, JSONObject> itemDefinitions = null;
                                try {
                                    // This map shadows the outer itemDefinitions. From here on it
                                    // holds the plug definitions, not the weapon's own definition.
                                    itemDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getItemDefinitionObjectAllatOnce(values[0]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return itemDefinitions;
                            }

                            @Override
                            protected void onPostExecute(final HashMap<Long, JSONObject> itemDefinitions) {
                                super.onPostExecute(itemDefinitions);
                                new AsyncTask<String, Void, HashMap<Long, String>>() {
                                    @Override
                                    protected HashMap<Long, String> doInBackground(String... values) {
                                        HashMap<Long, String> socketCategoryDefinitions = null;
                                        try {
                                            socketCategoryDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getSocketCategoryDefinition(values[0]);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        return socketCategoryDefinitions;
                                    }

                                    @Override
                                    protected void onPostExecute(HashMap<Long, String> socketCategoryDefinitions) {
                                        super.onPostExecute(socketCategoryDefinitions);

                                        //This needs to go through the items enabled perk from the API and decide which perks are active/turned on.
                                        try {
                                            // Collects every plugged hash from the live data, with
                                            // 0 for empty sockets. A node counts as active when
                                            // its hash appears in this list, whichever socket it
                                            // came from.
                                            JSONArray enabledSocketEntries = itemDefinitionFromApi.getJSONArray("sockets");
                                            for (int i = 0; i < enabledSocketEntries.length(); i++) {
                                                Long enabledSocketPlugHashes = enabledSocketEntries.getJSONObject(i).optLong("plugHash");
                                                enabledSocketsFromApi.add(enabledSocketPlugHashes);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        final List<Integer> nodeColumnNumbers = new ArrayList<Integer>();
                                        final List<Long> plugItemHashes = new ArrayList<Long>();

                                        for (int i = 0; i < nodePreInfo.size(); i++) {
                                            //here we get the row, column, and plug item hash.
                                            int row = nodePreInfo.get(i).getRow();
                                            int column = nodePreInfo.get(i).getColumn();
                                            Long plugItemHash = nodePreInfo.get(i).getPlugItemHash();
                                            // The node's column serves as its socket index, so
                                            // this gives the socket's category hash and then its
                                            // display name. A socket index in no category gives a
                                            // null name, and the equals call below then throws.
                                            Long socketCategoryHash = socketCategoryHashesMap.get(column);
                                            String socketCategoryName = socketCategoryDefinitions.get(socketCategoryHash);

                                            // Only the three perk categories add their column to
                                            // the list used for column packing and grid width.
                                            if (socketCategoryName.equals("WEAPON PERKS") || socketCategoryName.equals("ARMOR PERKS") || socketCategoryName.equals("GHOST SHELL PERKS")) {
                                                nodeColumnNumbers.add(column);
                                                plugItemHashes.add(plugItemHash);
                                            }

                                            //here we determine if the perk is turned on or not.
                                            boolean isActive = false;
                                            if (enabledSocketsFromApi.contains(plugItemHash)) {
                                                isActive = true;
                                            }

                                            //now it's time to get the node  definition from the manifest! yay
                                            JSONObject nodeDefinition = itemDefinitions.get(plugItemHash);
                                            JSONObject nodeDisplayDefinition = null;
                                            // Display fields start as empty strings, so a plug
                                            // whose definition lacks display data keeps an empty
                                            // name.
                                            String nodeIcon = "";
                                            String nodeDescription = "";
                                            String nodeName = "";
                                            String tierType = "";
                                            try {
                                                nodeDisplayDefinition = nodeDefinition.getJSONObject("displayProperties");
                                                nodeIcon = nodeDisplayDefinition.getString("icon");
                                                nodeDescription = nodeDisplayDefinition.getString("description");
                                                nodeName = nodeDisplayDefinition.getString("name");
                                                tierType = nodeDefinition.getString("itemTypeDisplayName");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Nodes without a name are not added, so plugs with no
                                            // display data never reach the grid or the mod list.
                                            if (!nodeName.equals("")) {
                                                completeNodeInfo.add(new D2NodeCompleteDefinitionObject(plugItemHash, socketCategoryHash, row, column, isActive, nodeIcon, nodeName, nodeDescription, socketCategoryName, tierType));
                                            }
                                        }

                                        List<D2NodeCompleteDefinitionObject> perkTreeNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                        List<D2NodeCompleteDefinitionObject> modTreeNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                        D2NodeCompleteDefinitionObject intrinsicExoticPerk = null;

                                        {
                                            // Removes duplicates and sorts the perk columns. For
                                            // example, sockets 1, 1, 3 and 4 become [1, 3, 4].
                                            Set<Integer> nodeColumnNumbersSet = new HashSet<Integer>();
                                            nodeColumnNumbersSet.addAll(nodeColumnNumbers);
                                            nodeColumnNumbers.clear();
                                            nodeColumnNumbers.addAll(nodeColumnNumbersSet);
                                            Collections.sort(nodeColumnNumbers);

                                            //close the gaps between perk columns
                                            for (int i = 1; i < nodeColumnNumbers.size(); i++) {
                                                // Each gap is closed by moving the later list
                                                // entries, and every perk node right of the gap,
                                                // left by the gap's size. Example: [0, 2, 5] at i=1
                                                // shifts by 1 to give [0, 1, 4], moving nodes at 2
                                                // to 1 and at 5 to 4. At i=2 it shifts by 2 to give
                                                // [0, 1, 2], moving the node at 4 to 2.
                                                if ((nodeColumnNumbers.get(i - 1) + 1) != nodeColumnNumbers.get(i)) {
                                                    int previousColumn = nodeColumnNumbers.get(i - 1);
                                                    int numberToSubtract = nodeColumnNumbers.get(i) - previousColumn - 1;
                                                    for (int j = i; j < nodeColumnNumbers.size(); j++) {
                                                        int newNumber = nodeColumnNumbers.get(j) - numberToSubtract;
                                                        // remove(j) followed by add(j, …) replaces the entry
                                                        // in place, keeping the list's length and order.
                                                        nodeColumnNumbers.remove(j);
                                                        nodeColumnNumbers.add(j, newNumber);
                                                    }

                                                    for (int z = 0; z < completeNodeInfo.size(); z++) {
                                                        {
                                                            String socketCategoryName = completeNodeInfo.get(z).getSocketCategoryName();
                                                            if (socketCategoryName.equals("WEAPON PERKS") || socketCategoryName.equals("ARMOR PERKS") || socketCategoryName.equals("GHOST SHELL PERKS")) {
                                                                // Only perk-category nodes move. Mods and the
                                                                // intrinsic trait keep their socket index as their
                                                                // column.
                                                                if (completeNodeInfo.get(z).getColumn() > previousColumn) {
                                                                    completeNodeInfo.get(z).setColumn(completeNodeInfo.get(z).getColumn() - numberToSubtract);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        //here we get the highest column number and the column count.
                                        int maxColum = -1;
                                        // With no perk columns both stay -1. The placeholder loops
                                        // below then run zero times and the grid is empty.
                                        int columnCount = -1;
                                        if (nodeColumnNumbers.size() > 0) {
                                            maxColum = Collections.max(nodeColumnNumbers);
                                            columnCount = maxColum + 1;
                                        }
                                        // The Ghost branch keeps ghost shell perks as a flat list.
                                        // Every other bucket builds the row and column grid.
                                        if (!itemType.equals("Ghost")) {
                                            List<D2NodeCompleteDefinitionObject> weaponPerkNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            List<String> usedModNames = new ArrayList<String>();

                                            // Sorts the nodes. Perk-category nodes go to the grid.
                                            // An active INTRINSIC TRAITS node becomes the trait,
                                            // with a later one replacing an earlier one. Any other
                                            // active node becomes a mod, unless its name contains
                                            // "Default" or a mod with that name was already taken.
                                            for (int i = 0; i < completeNodeInfo.size(); i++) {
                                                if (completeNodeInfo.get(i).getSocketCategoryName().equals("ARMOR PERKS") || completeNodeInfo.get(i).getSocketCategoryName().equals("WEAPON PERKS")) {
                                                    weaponPerkNodes.add(completeNodeInfo.get(i));
                                                } else if (completeNodeInfo.get(i).getSocketCategoryName().equals("INTRINSIC TRAITS")) {
                                                    if (completeNodeInfo.get(i).isActive()) {
                                                        intrinsicExoticPerk = completeNodeInfo.get(i);
                                                    }
                                                } else if (completeNodeInfo.get(i).isActive()) {
                                                    if (!completeNodeInfo.get(i).getNodeName().contains("Default") && !usedModNames.contains(completeNodeInfo.get(i).getNodeName())) {
                                                        usedModNames.add(completeNodeInfo.get(i).getNodeName());
                                                        modTreeNodes.add(completeNodeInfo.get(i));
                                                    }
                                                }
                                            }

                                            for (int i = 0; i < weaponPerkNodes.size(); i++) {
                                                // Every grid node is set to row 0, so each perk
                                                // lands in the top-row list below.
                                                weaponPerkNodes.get(i).setRow(0);
                                            }

                                            for (int i = 0; i < weaponPerkNodes.size(); i++) {
                                                if (weaponPerkNodes.get(i).getColumn() != 0 && weaponPerkNodes.get(i).getColumn() != maxColum) {
                                                    weaponPerkNodes.get(i).setRow(0);
                                                }
                                            }

                                            List<D2NodeCompleteDefinitionObject> topRowPerkNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            List<D2NodeCompleteDefinitionObject> middleRowPerkNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            List<D2NodeCompleteDefinitionObject> bottomRowPerkNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            // One shared placeholder object fills every empty
                                            // cell. Its "dummy" name is what the first-cell check
                                            // below looks for.
                                            D2NodeCompleteDefinitionObject dummyNode = new D2NodeCompleteDefinitionObject(-1L, -1L, -1, -1, false, "dummy", "dummy", "dummy", "dummy", "dummy");

                                            for (int i = 0; i < weaponPerkNodes.size(); i++) {
                                                int row = weaponPerkNodes.get(i).getRow();
                                                if (row == 0) {
                                                    topRowPerkNodes.add(weaponPerkNodes.get(i));
                                                } else if (row == 1) {
                                                    middleRowPerkNodes.add(weaponPerkNodes.get(i));
                                                } else if (row == 2) {
                                                    bottomRowPerkNodes.add(weaponPerkNodes.get(i));
                                                }
                                            }

                                            //each grid row starts filled with placeholders, one per column
                                            List<D2NodeCompleteDefinitionObject> topRowPerkNodesForGrid = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            List<D2NodeCompleteDefinitionObject> middleRowPerkNodesForGrid = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            List<D2NodeCompleteDefinitionObject> bottomRowPerkNodesForGrid = new ArrayList<D2NodeCompleteDefinitionObject>();
                                            // Each row list gets maxColum + 1 cells. For example,
                                            // packed columns 0 to 4 give five cells per row.
                                            for (int i = 0; i < maxColum + 1; i++) {
                                                topRowPerkNodesForGrid.add(dummyNode);
                                                middleRowPerkNodesForGrid.add(dummyNode);
                                                bottomRowPerkNodesForGrid.add(dummyNode);
                                            }

                                            // A node replaces the placeholder at its column. When
                                            // several nodes share a row and column, the last one
                                            // processed stays. Columns above maxColum are skipped.
                                            for (int i = 0; i < topRowPerkNodes.size(); i++) {
                                                int column = topRowPerkNodes.get(i).getColumn();
                                                if (column <= maxColum) {
                                                    topRowPerkNodesForGrid.remove(column);
                                                    topRowPerkNodesForGrid.add(column, topRowPerkNodes.get(i));
                                                }
                                            }

                                            for (int i = 0; i < middleRowPerkNodes.size(); i++) {
                                                int column = middleRowPerkNodes.get(i).getColumn();
                                                if (column <= maxColum) {
                                                    middleRowPerkNodesForGrid.remove(column);
                                                    middleRowPerkNodesForGrid.add(column, middleRowPerkNodes.get(i));
                                                }
                                            }

                                            for (int i = 0; i < bottomRowPerkNodes.size(); i++) {
                                                int column = bottomRowPerkNodes.get(i).getColumn();
                                                if (column <= maxColum) {
                                                    bottomRowPerkNodesForGrid.remove(column);
                                                    bottomRowPerkNodesForGrid.add(column, bottomRowPerkNodes.get(i));
                                                }
                                            }

                                            // Rows are joined top, middle, bottom, so a grid of
                                            // columnCount spans that reads the flat list in order
                                            // rebuilds the layout. Empty middle and bottom rows
                                            // are left out.
                                            perkTreeNodes.addAll(topRowPerkNodesForGrid);
                                            if (middleRowPerkNodes.size() > 0) {
                                                perkTreeNodes.addAll(middleRowPerkNodesForGrid);
                                            }
                                            if (bottomRowPerkNodes.size() > 0) {
                                                perkTreeNodes.addAll(bottomRowPerkNodesForGrid);
                                            }

                                            //an empty first column is dropped from the grid
                                            if (perkTreeNodes.size() > 0 && perkTreeNodes.get(0).getNodeName().equals("dummy")) {
                                                for (int j = 0; j < perkTreeNodes.size(); j++) {
                                                    // Every entry's column is lowered by one so the
                                                    // columns stay zero-based once the first column is
                                                    // gone.
                                                    int newNumber = perkTreeNodes.get(j).getColumn() - 1;
                                                    perkTreeNodes.get(j).setColumn(newNumber);
                                                }

                                                // Removing at indices 0, maxColum, 2×maxColum and so
                                                // on drops the first cell of each row, because each
                                                // removal shifts later cells back by one. Example:
                                                // maxColum 3 with rows [d a b c][d e f g]: removing
                                                // index 0 leaves a b c d e f g, then index 3 removes
                                                // the second d, giving a b c e f g.
                                                for (int j = 0; j < perkTreeNodes.size(); j += maxColum) {
                                                    perkTreeNodes.remove(j);
                                                }

                                                // The grid is now one column narrower: maxColum
                                                // columns instead of maxColum + 1.
                                                columnCount = maxColum;
                                            }

                                            // Passes the grid, the mods, the final column count
                                            // and the intrinsic trait, which may be null.
                                            displayItemPerks(view, itemType, perkTreeNodes, modTreeNodes, columnCount, intrinsicExoticPerk);
                                        } else {

                                            // Ghost path: GHOST SHELL PERKS nodes go to the perk
                                            // list. Active nodes whose name lacks "Default" and
                                            // was not already taken go to mods. No intrinsic trait
                                            // is shown.
                                            List<String> usedModNames = new ArrayList<String>();

                                            for (int i = 0; i < completeNodeInfo.size(); i++) {
                                                if (completeNodeInfo.get(i).getSocketCategoryName().equals("GHOST SHELL PERKS")) {
                                                    perkTreeNodes.add(completeNodeInfo.get(i));
                                                } else if (completeNodeInfo.get(i).isActive() && !completeNodeInfo.get(i).getNodeName().contains("Default") && !usedModNames.contains(completeNodeInfo.get(i).getNodeName())) {
                                                    usedModNames.add(completeNodeInfo.get(i).getNodeName());
                                                    modTreeNodes.add(completeNodeInfo.get(i));

                                                }
                                            }

                                            // Sorts by column, which is the socket index, so perks
                                            // appear in socket order. Collections.sort is stable,
                                            // so nodes from the same socket keep their order.
                                            Collections.sort(perkTreeNodes, new Comparator<D2NodeCompleteDefinitionObject>() {
                                                @Override
                                                public int compare(final D2NodeCompleteDefinitionObject object1, final D2NodeCompleteDefinitionObject object2) {
                                                    return object1.getColumn().compareTo(object2.getColumn());
                                                }
                                            });

                                            // Entries whose row is 0 are removed. Removing through
                                            // the iterator avoids a
                                            // ConcurrentModificationException.
                                            for (Iterator<D2NodeCompleteDefinitionObject> iter = perkTreeNodes.listIterator(); iter.hasNext(); ){
                                                D2NodeCompleteDefinitionObject node = iter.next();
                                                if (node.getRow() == 0) {
                                                    iter.remove();
                                                }
                                            }

                                            // columnCount here is still the value from column
                                            // packing, maxColum + 1, or -1 when no perk columns
                                            // were found.
                                            displayItemPerks(view, itemType, perkTreeNodes, modTreeNodes, columnCount, null);
                                        }

                                    }
                                }.execute(finalSocketCategoryHashString);
                            }
                        }.execute(plugHashes);

                    } catch (JSONException e) {
                        // A JSON shape problem in the database definition or the live sockets
                        // lands here. Empty perk and mod sections are shown: with both lists
                        // empty, displayItemPerks hides both recyclers and never builds a grid
                        // with a span count of 0.
                        e.printStackTrace();
                        List<D2NodeCompleteDefinitionObject> noPerkNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                        List<D2NodeCompleteDefinitionObject> noModNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                        displayItemPerks(view, itemType, noPerkNodes, noModNodes, 0, null);
                    }
                }
            }.execute(itemHash);
        }
    }

    /**
     * Sets the section headings from the bucket name, which arrives in the itemTypeName parameter.
     * It then binds the perk grid and the mod row to D2PerkTreeRecyclerAdapter. Both adapters
     * share the same label, name text and node layout views.
     */
    private void displayItemPerks(View view, String itemTypeName, List<D2NodeCompleteDefinitionObject> perkTreeNodes, List<D2NodeCompleteDefinitionObject> modTreeNodes, int columnsCount, D2NodeCompleteDefinitionObject intrinsicantExoticPerk) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            LinearLayout mNodeLayout = (LinearLayout) view.findViewById(R.id.detail_tab_node_layout);
            TextView mNodeNameText = (TextView) view.findViewById(R.id.detail_tab_node_text);
            TextView mNodeLabelText = (TextView) view.findViewById(R.id.detail_tab_node_name);

            TextView perkTreeTextView = (TextView) view.findViewById(R.id.detail_tab_perk_tree_name);
            TextView modTreeTextView = (TextView) view.findViewById(R.id.detail_tab_mod_tree_name);
            RecyclerView mPerkTreeRecycler = (RecyclerView) view.findViewById(R.id.detail_tab_perk_tree_recyclerview);
            RecyclerView mModTreeRecycler = (RecyclerView) view.findViewById(R.id.detail_tab_mod_tree_recyclerview);

            LinearLayout intrinsicTraitsLayout = (LinearLayout) view.findViewById(R.id.intrinsic_traits_layout);
            ImageView intrinsicTraitsIcon = (ImageView) view.findViewById(R.id.intrinsic_traits_icon);
            TextView intrinsicTraitsNameText = (TextView) view.findViewById(R.id.intrinsic_traits_name_text);
            TextView intrinsicTraitsDescriptionText = (TextView) view.findViewById(R.id.intrinsic_traits_description_text);

            try {
                // Class armor gets only a mod heading. Buckets matching no branch keep the
                // headings as the layout file defines them.
                if (itemTypeName.equals("Kinetic Weapons") || itemTypeName.equals("Energy Weapons") || itemTypeName.equals("Power Weapons")) {
                    perkTreeTextView.setVisibility(View.VISIBLE);
                    perkTreeTextView.setText("WEAPON PERKS");
                    modTreeTextView.setVisibility(View.VISIBLE);
                    modTreeTextView.setText("WEAPON MODS");
                } else if (itemTypeName.equals("Ghost")) {
                    perkTreeTextView.setVisibility(View.VISIBLE);
                    perkTreeTextView.setText("GHOST SHELL PERKS");
                    modTreeTextView.setVisibility(View.VISIBLE);
                    modTreeTextView.setText("GHOST SHELL MODS");
                } else if (itemTypeName.equals("Helmet") || itemTypeName.equals("Gauntlets") || itemTypeName.equals("Chest Armor") || itemTypeName.equals("Leg Armor")) {
                    perkTreeTextView.setVisibility(View.VISIBLE);
                    perkTreeTextView.setText("ARMOR PERKS");
                    modTreeTextView.setVisibility(View.VISIBLE);
                    modTreeTextView.setText("ARMOR MODS");
                } else if (itemTypeName.equals("Class Armor")) {
                    modTreeTextView.setVisibility(View.VISIBLE);
                    modTreeTextView.setText("ARMOR MODS");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (perkTreeNodes.size() > 0) {
                // The span count is columnsCount, so the flat row-by-row node list wraps into rows
                // of that width. columnsCount must be at least 1 whenever nodes exist, because
                // GridLayoutManager rejects a span count below 1.
                mPerkTreeRecycler.setLayoutManager(new GridLayoutManager(getContext(), columnsCount) {
                    // Returning false stops the grid from scrolling vertically on its own inside
                    // the page.
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mPerkTreeRecycler.setAdapter(new D2PerkTreeRecyclerAdapter(perkTreeNodes, mNodeLabelText, mNodeNameText, mNodeLayout, itemTypeName));
            } else {
                mPerkTreeRecycler.setVisibility(View.GONE);
            }

            // A null trait leaves the intrinsic block as the layout file defines it.
            setIntrinsicTraitExoticPerk(intrinsicantExoticPerk, intrinsicTraitsLayout, intrinsicTraitsIcon, intrinsicTraitsNameText, intrinsicTraitsDescriptionText);

            if (modTreeNodes.size() > 0) {
                // Mods sit in a single row, because the span count equals the number of mods.
                mModTreeRecycler.setLayoutManager(new GridLayoutManager(getContext(), modTreeNodes.size()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mModTreeRecycler.setAdapter(new D2PerkTreeRecyclerAdapter(modTreeNodes, mNodeLabelText, mNodeNameText, mNodeLayout, itemTypeName));
            } else {
                mModTreeRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the same three lookups as getWeaponPerks. It then sorts the nodes into mods, cosmetics
     * and one armor perk for setArmorV2Details. Nameless nodes are kept here, and no column
     * packing is done, since the armor block uses flat recycler rows.
     */
    public void getArmorPerks(final View view, final VendorItemSummaryInfo selectedItem, final JSONObject itemDefinitionFromApi) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
                @Override
                protected HashMap<Long, JSONObject> doInBackground(String... values) {
                    HashMap<Long, JSONObject> itemDefinitions = null;
                    try {
                        itemDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getItemDefinitionObjectAllatOnce(values[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return itemDefinitions;
                }

                @Override
                protected void onPostExecute(final HashMap<Long, JSONObject> itemDefinitions) {
                    super.onPostExecute(itemDefinitions);
                    final JSONObject itemDefinition = itemDefinitions.get(selectedItem.getItemHash());
                    final List<D2NodePreDefinitionObject> nodePreInfo = new ArrayList<D2NodePreDefinitionObject>();
                    final HashMap<Integer, Long> socketCategoryHashesMap = new HashMap<Integer, Long>();
                    final List<D2NodeCompleteDefinitionObject> completeNodeInfo = new ArrayList<D2NodeCompleteDefinitionObject>();
                    final HashMap<Long, Integer> itemStatsHashMap = new HashMap<>();
                    try {
                        // A definition without stats.stats throws JSONException here. The final
                        // catch then ends the armor path before any socket is read, and the armor
                        // block stays invisible.
                        JSONObject statDefinitions = itemDefinitions.get(selectedItem.getItemHash());
                        statDefinitions = statDefinitions.getJSONObject("stats");
                        statDefinitions = statDefinitions.getJSONObject("stats");
                        Iterator<String> keys = statDefinitions.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject statInfo = statDefinitions.getJSONObject(key);
                            Integer statsVal = statInfo.getInt("value");
                            itemStatsHashMap.put(Long.parseLong(key), statsVal);
                        }

                        JSONObject socketDefinitions = itemDefinition.getJSONObject("sockets");
                        JSONArray socketEntries = itemDefinitionFromApi.getJSONArray("sockets");
                        // Socket collection matches getWeaponPerks: the plugged hash with -1,
                        // reusable plugs with their index, and the first reusable of socket 0
                        // replaced by the plugged hash.
                        for (int i = 0; i < socketEntries.length(); i++) {
                            JSONArray reusablePlugs = socketEntries.getJSONObject(i).optJSONArray("reusablePlugHashes");
                            Long plugHash = socketEntries.getJSONObject(i).optLong("plugHash");
                            if (plugHash != 0) {
                                nodePreInfo.add(new D2NodePreDefinitionObject(plugHash, (long) -1, -1, i));
                            }

                            if (reusablePlugs != null) {
                                for (int z = 0; z < reusablePlugs.length(); z++) {
                                    Long reusablePlugHash = reusablePlugs.getLong(z);

                                    if (i == 0 && z == 0) {
                                        nodePreInfo.add(new D2NodePreDefinitionObject(plugHash, (long) -1, z, i));
                                    } else {
                                        nodePreInfo.add(new D2NodePreDefinitionObject(reusablePlugHash, (long) -1, z, i));
                                    }
                                }
                            }
                        }

                        JSONArray socketCategories = socketDefinitions.getJSONArray("socketCategories");
                        final List<String> socketCategoryHashes = new ArrayList<String>();
                        final List<Long> enabledSocketsFromApi = new ArrayList<>();

                        for (int i = 0; i < socketCategories.length(); i++) {
                            JSONObject socketCategory = socketCategories.getJSONObject(i);
                            Long socketCategoryHash = socketCategory.getLong("socketCategoryHash");
                            JSONArray socketIndexes = socketCategory.getJSONArray("socketIndexes");
                            for (int z = 0; z < socketIndexes.length(); z++) {
                                socketCategoryHashesMap.put(socketIndexes.getInt(z), socketCategoryHash);
                            }

                            socketCategoryHashes.add(socketCategoryHash.toString());
                        }

                        //here we create a string that has all of the plughashes in theD2NodePreDefinitionObject list
                        String plugHashes = "";
                        for (int i = 0; i < nodePreInfo.size(); i++) {
                            if (i != nodePreInfo.size() - 1) {
                                plugHashes += nodePreInfo.get(i).getPlugItemHash() + ", ";
                            } else {
                                plugHashes += nodePreInfo.get(i).getPlugItemHash();
                            }
                        }

                        String socketCategoryHashString = "";
                        for (int i = 0; i < socketCategoryHashes.size(); i++) {
                            if (i != socketCategoryHashes.size() - 1) {
                                socketCategoryHashString += socketCategoryHashes.get(i) + ", ";
                            } else {
                                socketCategoryHashString += socketCategoryHashes.get(i);
                            }
                        }

                        final String finalSocketCategoryHashString = socketCategoryHashString;
                        new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
                            @Override
                            protected HashMap<Long, JSONObject> doInBackground(String... values) {
                                HashMap<Long, JSONObject> itemDefinitions = null;
                                try {
                                    // This shadowing map holds the plug definitions fetched by the
                                    // comma-joined hash list, not the armor piece's own
                                    // definition.
                                    itemDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getItemDefinitionObjectAllatOnce(values[0]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return itemDefinitions;
                            }

                            @Override
                            protected void onPostExecute(final HashMap<Long, JSONObject> itemDefinitions) {
                                super.onPostExecute(itemDefinitions);
                                new AsyncTask<String, Void, HashMap<Long, String>>() {
                                    @Override
                                    protected HashMap<Long, String> doInBackground(String... values) {
                                        HashMap<Long, String> socketCategoryDefinitions = null;
                                        try {
                                            socketCategoryDefinitions = SqlLiteOpenHelper.getInstance(getContext(), "destiny2db").getSocketCategoryDefinition(values[0]);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        return socketCategoryDefinitions;
                                    }

                                    @Override
                                    protected void onPostExecute(HashMap<Long, String> socketCategoryDefinitions) {
                                        super.onPostExecute(socketCategoryDefinitions);

                                        //This needs to go through the items enabled perk from the API and decide which perks are active/turned on.
                                        try {
                                            JSONArray enabledSocketEntries = itemDefinitionFromApi.getJSONArray("sockets");
                                            for (int i = 0; i < enabledSocketEntries.length(); i++) {
                                                Long enabledSocketPlugHashes = enabledSocketEntries.getJSONObject(i).optLong("plugHash");
                                                enabledSocketsFromApi.add(enabledSocketPlugHashes);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        final List<Integer> nodeColumnNumbers = new ArrayList<Integer>();
                                        final List<Long> plugItemHashes = new ArrayList<Long>();

                                        for (int i = 0; i < nodePreInfo.size(); i++) {
                                            //here we get the row, column, and plug item hash.
                                            int row = nodePreInfo.get(i).getRow();
                                            int column = nodePreInfo.get(i).getColumn();
                                            Long plugItemHash = nodePreInfo.get(i).getPlugItemHash();
                                            Long socketCategoryHash = socketCategoryHashesMap.get(column);
                                            String socketCategoryName = socketCategoryDefinitions.get(socketCategoryHash);

                                            if (socketCategoryName.equals("WEAPON PERKS") || socketCategoryName.equals("ARMOR PERKS") || socketCategoryName.equals("GHOST SHELL PERKS")) {
                                                nodeColumnNumbers.add(column);
                                                plugItemHashes.add(plugItemHash);
                                            }

                                            //here we determine if the perk is turned on or not.
                                            boolean isActive = false;
                                            // As on the weapon path, a node is active when its
                                            // hash is among the plugged hashes of any live socket.
                                            if (enabledSocketsFromApi.contains(plugItemHash)) {
                                                isActive = true;
                                            }

                                            //now it's time to get the node  definition from the manifest! yay
                                            JSONObject nodeDefinition = itemDefinitions.get(plugItemHash);
                                            JSONObject nodeDisplayDefinition = null;
                                            String nodeIcon = "";
                                            String nodeDescription = "";
                                            String nodeName = "";
                                            String tierType = "";
                                            try {
                                                nodeDisplayDefinition = nodeDefinition.getJSONObject("displayProperties");
                                                nodeIcon = nodeDisplayDefinition.getString("icon");
                                                nodeDescription = nodeDisplayDefinition.getString("description");
                                                nodeName = nodeDisplayDefinition.getString("name");
                                                tierType = nodeDefinition.getString("itemTypeDisplayName");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Unlike the weapon path, nodes with an empty name are
                                            // added too. The ARMOR PERKS branch below filters
                                            // those out itself.
                                            completeNodeInfo.add(new D2NodeCompleteDefinitionObject(plugItemHash, socketCategoryHash, row, column, isActive, nodeIcon, nodeName, nodeDescription, socketCategoryName, tierType));
                                        }
                                        //here we get the row, column, activated FROM THE COMPLETE DEFINITION LIST.
                                        List<D2NodeCompleteDefinitionObject> modNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                        List<D2NodeCompleteDefinitionObject> cosmeticNodes = new ArrayList<D2NodeCompleteDefinitionObject>();
                                        D2NodeCompleteDefinitionObject intrinsicantExoticTrait = null;

                                        // Category names are matched exactly, including case, so
                                        // "Ghost Cosmetics" must match the stored name letter for
                                        // letter, unlike the all-caps names.
                                        for (int i = 0; i < completeNodeInfo.size(); i++) {
                                            if (completeNodeInfo.get(i).getSocketCategoryName().equals("ARMOR MODS")) {
                                                // Only active, that is plugged, mods are shown.
                                                if (completeNodeInfo.get(i).isActive()) {
                                                    modNodes.add(completeNodeInfo.get(i));
                                                }
                                            } else if (completeNodeInfo.get(i).getSocketCategoryName().equals("ARMOR COSMETICS")) {
                                                if (completeNodeInfo.get(i).isActive()) {
                                                    // Cosmetics also need getRow() of -1. That is the
                                                    // value passed as the third constructor argument for
                                                    // plugged-hash entries, where reusable entries pass
                                                    // their index.
                                                    if (completeNodeInfo.get(i).getRow() == -1) {
                                                        cosmeticNodes.add(completeNodeInfo.get(i));
                                                    }
                                                }
                                            } else if (completeNodeInfo.get(i).getSocketCategoryName().equals("ARMOR PERKS")) {
                                                // The last active, named ARMOR PERKS node becomes
                                                // the trait shown in the perk block.
                                                if (completeNodeInfo.get(i).isActive() && !completeNodeInfo.get(i).getNodeName().equals("")) {
                                                    intrinsicantExoticTrait = completeNodeInfo.get(i);
                                                }
                                            } else if (completeNodeInfo.get(i).getSocketCategoryName().equals("GHOST MODS")) {
                                                // Ghost mods skip one "Activity Mod Socket" entry
                                                // chosen by its description: the one mentioning
                                                // "Masterworked" at energy capacity 10, otherwise
                                                // the one mentioning "in various activities".
                                                // Inactive ghost mods are skipped in both cases, and
                                                // every other ghost mod goes to mods.
                                                if (selectedItem.getEnergyCapacity() == 10) {
                                                    if ((completeNodeInfo.get(i).getNodeName().equals("Activity Mod Socket") && completeNodeInfo.get(i).getNodeDescription().contains("Masterworked")) || !completeNodeInfo.get(i).isActive()) {

                                                    } else {
                                                        modNodes.add(completeNodeInfo.get(i));
                                                    }
                                                } else {
                                                    if ((completeNodeInfo.get(i).getNodeName().equals("Activity Mod Socket") && completeNodeInfo.get(i).getNodeDescription().contains("in various activities")) || !completeNodeInfo.get(i).isActive()) {

                                                    } else {
                                                        modNodes.add(completeNodeInfo.get(i));
                                                    }
                                                }
                                            } else if (completeNodeInfo.get(i).getSocketCategoryName().equals("Ghost Cosmetics")) {
                                                if (completeNodeInfo.get(i).isActive()) {
                                                    if (completeNodeInfo.get(i).getRow() == -1) {
                                                        cosmeticNodes.add(completeNodeInfo.get(i));
                                                    }
                                                }
                                            }
                                        }

                                        // Called on the main thread at the end of the chain. This
                                        // is the step that finally makes the armor block visible.
                                        setArmorV2Details(view, selectedItem, modNodes, cosmeticNodes, intrinsicantExoticTrait);
                                    }
                                }.execute(finalSocketCategoryHashString);
                            }
                        }.execute(plugHashes);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute(selectedItem.getItemHash().toString());
        }
    }

    /**
     * Fills the armor block in a set order: headings, energy numbers and bar, mods, trait,
     * cosmetics. It then makes the block visible and fades it in. Until then the block stays
     * INVISIBLE, as set in onViewCreated.
     */
    public void setArmorV2Details(final View view, VendorItemSummaryInfo selectedItem,
                                  final List<D2NodeCompleteDefinitionObject> modNodes, final List<D2NodeCompleteDefinitionObject> cosmeticNodes, final D2NodeCompleteDefinitionObject intrinsicantExoticTrait) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {

            new CommonFunctions(getContext());
            final LinearLayout fragmentDetailTabArmorLayout = (LinearLayout) view.findViewById(R.id.armor_layout);
            LinearLayout mNodeLayout = (LinearLayout) view.findViewById(R.id.detail_tab_node_layout);
            LinearLayout armorExoticPerkLayout = (LinearLayout) view.findViewById(R.id.armor_perk_layout);
            ImageView armorExoticPerkIcon = (ImageView) view.findViewById(R.id.armor_perk_icon);

            TextView armorEnergyCapacityText = (TextView) view.findViewById(R.id.armor_tier_energy_capacity_text);
            TextView armorEnergyUnusedText = (TextView) view.findViewById(R.id.armor_tier_unused_energy_text);
            TextView mNodeNameText = (TextView) view.findViewById(R.id.detail_tab_node_text);
            TextView mNodeLabelText = (TextView) view.findViewById(R.id.detail_tab_node_name);
            TextView exoticTraitNameText = (TextView) view.findViewById(R.id.armor_perk_name_text);
            TextView exoticTraitDescriptionText = (TextView) view.findViewById(R.id.armor_perk_description_text);
            RecyclerView energyLevelRecyclerView = (RecyclerView) view.findViewById(R.id.armor_energy_recycler_view);
            RecyclerView modNodesRecyclerView = (RecyclerView) view.findViewById(R.id.armor_mods_recycler_view);
            RecyclerView cosmeticNodesRecyclerView = (RecyclerView) view.findViewById(R.id.armor_cosmetics_recycler_view);
            TextView armorTierSocketText = (TextView) view.findViewById(R.id.armor_v2_tier_name_text);
            TextView armorCosmeticsSocketText = (TextView) view.findViewById(R.id.armor_v2_cosmetics_name_text);

            setSocketCategoryNamesForArmorV2(selectedItem.getBucketName(), armorTierSocketText, armorCosmeticsSocketText);

            armorEnergyCapacityText.setText(selectedItem.getEnergyCapacity().toString());
            Integer unusedEnergy = selectedItem.getEnergyUnused();
            // Zero unused energy reads "Charged". Otherwise, for example, 3 gives "Unused  3" with
            // two spaces.
            if (unusedEnergy == 0) {
                armorEnergyUnusedText.setText("Charged");
            } else {
                armorEnergyUnusedText.setText("Unused  " + unusedEnergy.toString());
            }

            setEnergyRecyclerView(selectedItem, energyLevelRecyclerView);
            // Mods and cosmetics get the same detail views, so both grids write into one shared
            // detail area.
            setArmorModsAndCosmeticsRecyclerView(modNodes, modNodesRecyclerView, mNodeLayout, mNodeNameText, mNodeLabelText);
            setIntrinsicTraitExoticPerk(intrinsicantExoticTrait, armorExoticPerkLayout, armorExoticPerkIcon, exoticTraitNameText, exoticTraitDescriptionText);
            setArmorModsAndCosmeticsRecyclerView(cosmeticNodes, cosmeticNodesRecyclerView, mNodeLayout, mNodeNameText, mNodeLabelText);

            fragmentDetailTabArmorLayout.setVisibility(View.VISIBLE);
            // The fade starts after the block is set VISIBLE, so it animates the block now on
            // screen.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            fragmentDetailTabArmorLayout.startAnimation(animation);
        }
    }

    /**
     * Headings differ only for the Ghost bucket. Every other bucket, class armor included, gets
     * the armor headings.
     */
    public void setSocketCategoryNamesForArmorV2(String bucketName, TextView armorTierSocketText, TextView armorCosmeticsSocketText) {
        if (bucketName.equals("Ghost")) {
            armorTierSocketText.setText("GHOST TIER");
            // Upper-cased at runtime to "GHOST COSMETICS", in line with the other all-caps
            // headings.
            armorCosmeticsSocketText.setText("Ghost Cosmetics".toUpperCase());
        } else {
            armorTierSocketText.setText("ARMOR TIER");
            armorCosmeticsSocketText.setText("ARMOR COSMETICS");
        }
    }

    /**
     * Builds one cell value per energy slot out of 10: 2 for used, 1 for unused, 0 for slots
     * beyond capacity, in that order. Example: capacity 7 with 4 used and 3 unused gives
     * 2,2,2,2,1,1,1,0,0,0. If used plus unused differs from capacity, the list is not ten long and
     * the row ends short or wraps.
     */
    public void setEnergyRecyclerView(VendorItemSummaryInfo selectedItem, final RecyclerView recyclerView) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            final Integer energyMax = 10;
            Integer used = selectedItem.getEnergyUsed();
            Integer unused = selectedItem.getEnergyUnused();
            Integer empty = energyMax - selectedItem.getEnergyCapacity();
            ArrayList<Integer> energyLevel = new ArrayList<Integer>();

            for (int i = 0; i < used; i++) {
                energyLevel.add(2);
            }

            for (int i = 0; i < unused; i++) {
                energyLevel.add(1);
            }

            for (int i = 0; i < empty; i++) {
                energyLevel.add(0);
            }

            // Ten spans, so ten values fill exactly one row.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), energyMax) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            recyclerView.setAdapter(new D2ArmorEnergyRecyclerAdapter(energyLevel));
        }
    }

    /**
     * Lays nodes out five per row. An empty list hides the recycler with GONE so no blank row
     * remains. Used for both mods and cosmetics.
     */
    public void setArmorModsAndCosmeticsRecyclerView(List<D2NodeCompleteDefinitionObject> nodes, RecyclerView recyclerView,
                                                     LinearLayout nodeLayout, TextView nodeName, TextView nodeNameText) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            if (nodes.size() != 0) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                recyclerView.setAdapter(new D2ArmorModsRecyclerAdapter(nodes, nodeName, nodeNameText, nodeLayout));
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the trait block only when a trait was found; a null trait leaves the block unchanged.
     * The "dummy" icon check skips loading for placeholder nodes. A failed load keeps the
     * transparent image.
     */
    public void setIntrinsicTraitExoticPerk(D2NodeCompleteDefinitionObject intrinsicantExoticTrait, LinearLayout layout, ImageView icon, TextView name, TextView description) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null && getContext() != null && intrinsicantExoticTrait != null) {
            if (!intrinsicantExoticTrait.getIconUrl().equals("dummy")) {
                Picasso.with(getContext())
                        .load("https://www.bungie.net" + intrinsicantExoticTrait.getIconUrl())
                        .placeholder(getContext().getResources().getDrawable(R.drawable.transparent_5x5))
                        .error(R.drawable.transparent_5x5)
                        .into(icon);
            }

            // The name is upper-cased to match the section headings.
            name.setText(intrinsicantExoticTrait.getNodeName().toUpperCase());
            description.setText(intrinsicantExoticTrait.getNodeDescription());
            layout.setVisibility(View.VISIBLE);
        }
    }

    //This will change the damage type icon to the correct id
    public void getDamageTypeFromHash(Long damageType, ImageView icon) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            // Matches on the hash's decimal string. Three types load a remote image through
            // Picasso and three use bundled drawables. Any other hash hides the icon.
            switch (damageType.toString()) {
                case "3373582085":
                    //kinetic damage_type
                    Picasso.with(getContext())
                            .load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/kinetic_large.png")
                            .into(icon);
                    break;
                case "2303181850":
                    //arc damage_type
                    Picasso.with(getContext())
                            .load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/arc_large.png")
                            .into(icon);
                    break;
                case "3454344768":
                    //void damage_type
                    icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.void_damage_icon));
                    break;
                case "151347233":
                    //stasis damage_type
                    icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stasis_damage_icon));
                    break;
                case "1847026933":
                    //solar damage type
                    Picasso.with(getContext())
                            .load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/thermal_large.png")
                            .into(icon);
                    break;
                case "3949783978":
                    //strand damage type
                    icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.strand_damage_icon));
                    break;
                default:
                    icon.setVisibility(View.GONE);

            }
        }
    }

    public void getAmmoTypeFromEnum(Integer ammoType, ImageView icon) {
        final FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            // Value 1 sets the untinted primary drawable. Values 2 and 3 tint their drawables with
            // MULTIPLY. Any other value hides the icon.
            switch (ammoType) {
                case 1:
                    //primary ammo type
                    icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_primary));
                    break;
                case 2:
                    //special ammo type
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ammo_type_special), PorterDuff.Mode.MULTIPLY);
                    icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_secondary));
                    break;
                case 3:
                    //heavy ammo type
                    icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ammo_type_heavy), PorterDuff.Mode.MULTIPLY);
                    icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ammo_heavy));
                    break;
                default:
                    icon.setVisibility(View.GONE);
            }
        }
    }
}
