/*
 * Shows the details screen for one collectible: a screenshot with its secondary and ammo icons, an
 * italic description, a stats list, the item's perks, mods and cosmetics, and, when the
 * collectible has a material requirement, its cost. The data arrives through a chain of
 * asynchronous definition requests on ApiHelperFunctions. The chain fetches the item, then its
 * socket categories, plug sets and initial plug items, then stats, and finally material
 * requirements and cost items, and each request is issued from inside the listener of the one
 * before. Intermediate results travel as HashMaps keyed by hash. The collectible definition, the
 * equipped mod and cosmetic nodes, the search fields and the available-mods adapters are shared
 * through fields. The main progress layout is hidden, and the content sections fade in, only at
 * the end of that chain.
 */
package com.zenlenia.destinyinventorymanager.fragments.collections;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleCurrencyInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.dataModels.PerkListsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugSetInfo;
import com.zenlenia.destinyinventorymanager.dataModels.SocketTempDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.CollectibleCostsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ArmorEnergyRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.AvailableModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.StatsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.WeaponsArmorV1ParentRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectibleDetailsFragment extends Fragment {

    /**
     * Shared helper for fonts, image loading, bucket checks, stat ordering, perk grouping and
     * toasts, used by almost every method below.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Read from the fragment arguments in onViewCreated. finalizeSockets also writes its energy
     * cost and setArmorEnergy later reads it, so this object is updated during loading and is not
     * read-only.
     */
    private CollectibleFullDefinition mCollectibleFullDefinition;

    /**
     * Issues every definition request on this screen. It is created in setReferences, so any
     * method that uses it must run after that call.
     */
    private ApiHelperFunctions mApiHelperFunctions;
    /**
     * Scrolled to its end by scrollToBottom when a cosmetic panel opens, a cosmetic is tapped or a
     * cosmetic search is cleared.
     */
    private NestedScrollView mNestedScrollViewDetails;

    /**
     * Search fields for the four available-mods panels. They are found in
     * setClearButtonsAndEditText and later receive name suggestions in
     * setAvailableModsRecyclerView; data types 0 to 3 map to them in the order they are declared.
     */
    private AutoCompleteTextView mEditTextWeaponMods,
            mEditTextWeaponCosmetics,
            mEditTextArmorMods,
            mEditTextArmorCosmetics;

    /**
     * Created on first use in setAvailableModsRecyclerView, one per data type 0 to 3, and reused
     * afterwards through updateList. getAvailableModsRecyclerView hands them out for filtering,
     * and each stays null until its panel has been opened once.
     */
    private AvailableModsRecyclerAdapter mWeaponsArmorV1AvailableModsRecyclerAdapter,
            mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter,
            mArmorV2AvailableModsRecyclerAdapter,
            mArmorV2AvailableCosmeticsRecyclerAdapter;

    //mods
    private NodeDefinition mEquippedMod,
            mEquippedCosmetic;

    //onCreateView
    ///////////////////////////////////////////////////////////////////////////
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is not attached here (false) because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_collectible_details, container, false);
    }

    //onViewCreated
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All loading is skipped when the shared singleton has been destroyed, and the inflated
        // layout is left as it is.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            // The argument key must match the one used by the code that opens this fragment with a
            // CollectibleFullDefinition parcel.
            mCollectibleFullDefinition = getArguments().getParcelable("collectible_definition");
            // setReferences must run first because getItemDefinition calls the ApiHelperFunctions
            // instance that it creates.
            setReferences(view);
            setScreenshotLayout(view);
            setDescription(view);
            // Starts the asynchronous chain that fills stats, perks and costs. The three calls
            // above only set up views that need nothing beyond the parcel.
            getItemDefinition(view);
        }
    }

    //setReferences
    ///////////////////////////////////////////////////////////////////////////
    private void setReferences(View view) {
        // Guarded because ApiHelperFunctions is built from a context. Without one, both fields
        // stay unset.
        if (getContext() != null) {
            mApiHelperFunctions = new ApiHelperFunctions(getContext());
            mNestedScrollViewDetails = view.findViewById(R.id.nested_scroll_view_collectible_details);
        }
    }

    //setScreenshotLayout
    ///////////////////////////////////////////////////////////////////////////
    private void setScreenshotLayout(View view) {
        if (getContext() != null) {
            FrameLayout frameLayoutScreenshot = view.findViewById(R.id.frame_layout_collectible_details_screenshot);
            LinearLayout linearLayoutScreenshotProgress = view.findViewById(R.id.linear_layout_collectible_details_screenshot_progress);
            SimpleDraweeView simpleDraweeViewScreenshot = view.findViewById(R.id.image_view_collectible_details_screenshot);
            ImageView imageViewSecondaryIcon = view.findViewById(R.id.image_view_collectible_details_secondary_icon);
            ImageView imageViewAmmoType = view.findViewById(R.id.image_view_collectible_details_ammo_type);

            String secondaryIconUrl = mCollectibleFullDefinition.getSecondaryIconUrl();
            // The missing-icon path is fetched into Picasso's cache straight away, with the remote
            // host prefixed. A real secondary icon is loaded only later, once the screenshot has
            // arrived.
            if (secondaryIconUrl.equals("/img/misc/missing_icon.png")) {
                //preload missing icon
                Picasso.with(getContext()).load("https://www.bungie.net" + secondaryIconUrl).fetch();
            }

            // Fixes the drawee at 16:9 so that it reserves its height before any image loads. For
            // example, a 1080 px wide view gets about 608 px of height.
            simpleDraweeViewScreenshot.setAspectRatio(16f / 9);
            // Fresco calls this listener once the screenshot is set. The border, icons and fade
            // are applied only then, so they appear together with the image.
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // The fragment may have been detached while the image loaded, so nothing is
                    // touched without a context.
                    if (getContext() != null) {
                        // Moves the decoration from the frame, whose background is cleared, onto
                        // the image view, which gets the border drawable.
                        frameLayoutScreenshot.setBackground(null);
                        final Drawable backgroundBorder = ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner);
                        simpleDraweeViewScreenshot.setBackground(backgroundBorder);

                        // This is the complement of the preload above: only a secondary icon that
                        // is not the missing-icon path is loaded into its view.
                        if (!secondaryIconUrl.equals("/img/misc/missing_icon.png")) {
                            mCommonFunctions.loadImage(getContext(), secondaryIconUrl, imageViewSecondaryIcon);
                        }

                        // The ammo type is read from the collectible definition, and the trailing
                        // true is passed through to loadAmmoTypeIcon as it is.
                        mCommonFunctions.loadAmmoTypeIcon(getContext(),
                                mCollectibleFullDefinition.getAmmoType(),
                                imageViewAmmoType,
                                true);

                        // Animates the screenshot's alpha to 1 over 200 ms. Only the end callback
                        // does any work: it removes the screenshot progress layout once the image
                        // is fully shown.
                        ViewPropertyAnimator viewPropertyAnimator = simpleDraweeViewScreenshot.animate();
                        viewPropertyAnimator
                                .alpha(1)
                                .setDuration(200)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        linearLayoutScreenshotProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                }

                // Load failures are ignored here, so the screenshot progress layout stays as it
                // was.
                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            };

            // The screenshot path in the definition is relative, so the remote host is prefixed
            // before the URI is handed to Fresco together with the listener above.
            simpleDraweeViewScreenshot.setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri("https://www.bungie.net" + mCollectibleFullDefinition.getScreenshotUrl())
                            .setControllerListener(controllerListener)
                            .build()
            );
        }
    }

    //setDescription
    ///////////////////////////////////////////////////////////////////////////
    private void setDescription(View view) {
        if (getContext() != null) {
            TextView textViewDescription = view.findViewById(R.id.text_view_collectible_details_description);
            // Uses the italic style of the helper's regular font.
            textViewDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);
            textViewDescription.setText(mCollectibleFullDefinition.getDescription());
        }
    }

    //getItemDefinition
    ///////////////////////////////////////////////////////////////////////////
    private void getItemDefinition(View view) {
        // A single hash has no separator to trim, unlike the comma-separated paths built in
        // getSockets.
        StringBuilder itemDefinitionPath = new StringBuilder().append(mCollectibleFullDefinition.getItemHash());
        mApiHelperFunctions.defineItems(itemDefinitionPath);
        // The listener receives a map of definitions keyed by item hash. getSockets looks the
        // collectible up in it by getItemHash.
        mApiHelperFunctions.setDefinitionsListener(
                itemDefinitionList -> getSockets(view, itemDefinitionList)
        );
    }

    //getSockets
    ///////////////////////////////////////////////////////////////////////////
    private void getSockets(View view, HashMap<Long, JSONObject> itemDefinitionList) {
        // Maps socket index to socket category hash. Only sockets listed under some category end
        // up here, and finalizeSockets skips all the others.
        HashMap<Integer, Long> socketCategoryList = new HashMap<>();
        // Filled from the fetched plug set definitions by getPlugHashesFromSets, with plug set
        // hashes as keys.
        HashMap<Long, PlugSetInfo> plugSetList = new HashMap<>();

        // Each path collects hashes as "a, b, ". The trailing separator is cut with
        // setLength(length - 2) just before the request, so "12, 34, " becomes "12, 34".
        StringBuilder socketCategoryPath = new StringBuilder();
        StringBuilder plugSetPath = new StringBuilder();
        StringBuilder plugSingleInitialItemHashPath = new StringBuilder();

        // Fills the category map and the three paths in one pass over the item's sockets JSON.
        getSocketCategoryAndPlugHashes(
                itemDefinitionList,
                socketCategoryList,
                socketCategoryPath,
                plugSetPath,
                plugSingleInitialItemHashPath
        );

        //Socket category list request
        if (socketCategoryPath.length() > 0) {
            // A stage is requested only when its path is non-empty. Each later request is issued
            // from inside the previous listener, which gives up to three nested round trips:
            // categories, then plug sets, then single initial items.
            socketCategoryPath.setLength(socketCategoryPath.length() - 2);
            mApiHelperFunctions.defineSocketCategory(socketCategoryPath);
            mApiHelperFunctions.setDefinitionsListener(
                    socketCategoryDefinitionList -> {
                        //Plug set list request
                        if (plugSetPath.length() > 0) {
                            plugSetPath.setLength(plugSetPath.length() - 2);
                            mApiHelperFunctions.definePlugSet(plugSetPath);
                            mApiHelperFunctions.setDefinitionsListener(
                                    plugSetDefinitionList -> {
                                        // Must run before the path below is trimmed. It appends
                                        // every rollable plug hash to
                                        // plugSingleInitialItemHashPath, so those definitions come
                                        // back in the same request as the initial plugs.
                                        getPlugHashesFromSets(plugSetDefinitionList, plugSetList, plugSingleInitialItemHashPath);

                                        //Single initial item list request
                                        if (plugSingleInitialItemHashPath.length() > 0) {
                                            plugSingleInitialItemHashPath.setLength(plugSingleInitialItemHashPath.length() - 2);
                                            mApiHelperFunctions.defineItems(plugSingleInitialItemHashPath);
                                            mApiHelperFunctions.setDefinitionsListener(
                                                    singleInitialItemDefinitionList -> {
                                                        // The item's own definition is added to this result
                                                        // because getStats and finalizeSockets look the item
                                                        // up by the collectible's item hash, and they must
                                                        // find it next to the plug definitions.
                                                        singleInitialItemDefinitionList.put(
                                                                mCollectibleFullDefinition.getItemHash(),
                                                                itemDefinitionList.get(mCollectibleFullDefinition.getItemHash()));

                                                        getStats(view,
                                                                socketCategoryList,
                                                                plugSetList,
                                                                singleInitialItemDefinitionList,
                                                                socketCategoryDefinitionList);
                                                    }
                                            );
                                        } else {
                                            // With no plug hashes at all, the original item map
                                            // already holds the only definition that the later
                                            // steps read.
                                            getStats(view, socketCategoryList, plugSetList, itemDefinitionList, socketCategoryDefinitionList);
                                        }
                                    }
                            );
                        } else {
                            //Single initial item list request
                            if (plugSingleInitialItemHashPath.length() > 0) {
                                plugSingleInitialItemHashPath.setLength(plugSingleInitialItemHashPath.length() - 2);
                                mApiHelperFunctions.defineItems(plugSingleInitialItemHashPath);
                                mApiHelperFunctions.setDefinitionsListener(
                                        singleInitialItemDefinitionList -> {
                                            singleInitialItemDefinitionList.put(
                                                    mCollectibleFullDefinition.getItemHash(),
                                                    itemDefinitionList.get(mCollectibleFullDefinition.getItemHash()));

                                            getStats(view,
                                                    socketCategoryList,
                                                    plugSetList,
                                                    singleInitialItemDefinitionList,
                                                    socketCategoryDefinitionList);
                                        }
                                );
                            } else {
                                getStats(view, socketCategoryList, plugSetList, itemDefinitionList, socketCategoryDefinitionList);
                            }
                        }
                    }
            );
        } else {
            // No socket categories means nothing to request. An empty category map is passed, so
            // finalizeSockets finds no category names to resolve.
            getStats(view, socketCategoryList, plugSetList, itemDefinitionList, new HashMap<>());
        }
    }

    //getSocketCategoryAndPlugHashes
    ///////////////////////////////////////////////////////////////////////////
    private void getSocketCategoryAndPlugHashes(HashMap<Long, JSONObject> itemDefinitionList,
                                                HashMap<Integer, Long> socketCategoryList,
                                                StringBuilder socketCategoryPath,
                                                StringBuilder plugSetPath,
                                                StringBuilder plugSingleInitialItemHashPath) {
        JSONArray socketCategories;
        JSONArray socketEntries;
        JSONArray socketIndexes;
        try {
            // The item hash is expected to be in the map. The sockets object is optional, and when
            // it is absent every output stays empty.
            JSONObject definition = itemDefinitionList.get(mCollectibleFullDefinition.getItemHash());
            JSONObject sockets = definition.optJSONObject("sockets");
            if (sockets != null) {
                // socketCategories is read as required once sockets exists. If it is missing, a
                // JSONException jumps to the catch and leaves the outputs as they were filled so
                // far.
                socketCategories = sockets.getJSONArray("socketCategories");
                for (int i = 0; i < socketCategories.length(); i++) {
                    Long socketCategoryHash = socketCategories.getJSONObject(i).getLong("socketCategoryHash");

                    // Every category hash goes into the request path, so categories that appear
                    // more than once are listed more than once.
                    socketCategoryPath.append(socketCategoryHash).append(", ");

                    socketIndexes = socketCategories.getJSONObject(i).getJSONArray("socketIndexes");
                    for (int j = 0; j < socketIndexes.length(); j++) {
                        // If one socket index is listed under two categories, the later category
                        // overwrites the earlier one.
                        socketCategoryList.put(socketIndexes.getInt(j), socketCategoryHash);
                    }
                }
                // This second loop depends on socketCategoryList being complete, because the
                // reusable check below looks up each socket index in it.
                socketEntries = sockets.optJSONArray("socketEntries");
                if (socketEntries != null) {
                    for (int i = 0; i < socketEntries.length(); i++) {
                        // An absent key becomes -1, which marks "not present" for all three
                        // hashes.
                        long singleInitialItemHash = socketEntries.getJSONObject(i).optLong("singleInitialItemHash", -1);
                        long reusablePlugSetHash = socketEntries.getJSONObject(i).optLong("reusablePlugSetHash", -1);
                        long randomizedPlugSetHash = socketEntries.getJSONObject(i).optLong("randomizedPlugSetHash", -1);

                        // Every initial plug is requested, whether or not its socket belongs to a
                        // category.
                        if (singleInitialItemHash != -1) {
                            plugSingleInitialItemHashPath.append(singleInitialItemHash).append(", ");
                        }

                        // Reusable plug sets are requested only for weapons, and only for sockets
                        // whose category equals one fixed category hash. In every other case the
                        // set is not fetched, so finalizeSockets finds no PlugSetInfo for it.
                        if (reusablePlugSetHash != -1) {
                            if (mCommonFunctions.isWeapon(mCollectibleFullDefinition.getBucketName(), "not_found")) {
                                if (socketCategoryList.containsKey(i)) {
                                    if (socketCategoryList.get(i) == 4241085061L) {
                                        plugSetPath.append(reusablePlugSetHash).append(", ");
                                    }
                                }
                            }
                        }
                        // Randomized plug sets are requested for any item type and any socket.
                        if (randomizedPlugSetHash != -1) {
                            plugSetPath.append(randomizedPlugSetHash).append(", ");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //getPlugHashesFromSets
    ///////////////////////////////////////////////////////////////////////////
    private void getPlugHashesFromSets(HashMap<Long, JSONObject> plugSetDefinitionList,
                                       HashMap<Long, PlugSetInfo> plugSetList,
                                       StringBuilder plugSingleInitialItemHashPath) {
        try {
            // Each fetched plug set becomes a PlugSetInfo that holds the plugs that can currently
            // roll, together with the set's isFakePlugSet flag.
            for (Map.Entry<Long, JSONObject> plugSetEntry : plugSetDefinitionList.entrySet()) {
                long plugSetHash = plugSetEntry.getKey();

                JSONObject definition = plugSetEntry.getValue();
                // isFakePlugSet and reusablePlugItems are both read as required. A set missing
                // either one throws, and the single catch outside the loop also stops processing
                // of the remaining sets.
                boolean isFakePlugSet = definition.getBoolean("isFakePlugSet");

                JSONArray reusablePlugItems = definition.getJSONArray("reusablePlugItems");
                ArrayList<Long> plugHashesList = new ArrayList<>();

                for (int i = 0; i < reusablePlugItems.length(); i++) {
                    JSONObject singleReusablePlugItem = reusablePlugItems.getJSONObject(i);
                    // currentlyCanRoll is required on every entry. Plugs that cannot roll are left
                    // out of both the list and the request path.
                    if (singleReusablePlugItem.getBoolean("currentlyCanRoll")) {
                        long plugItemHash = singleReusablePlugItem.optLong("plugItemHash", -1);

                        if (plugItemHash != -1) {
                            plugHashesList.add(plugItemHash);
                            // The same hash can be appended more than once, when it appears in
                            // several sets or is also an initial plug.
                            plugSingleInitialItemHashPath.append(plugItemHash).append(", ");
                        }
                    }
                }
                // Keyed by the set's hash, which is the form finalizeSockets uses to look up a
                // socket's active plug set.
                plugSetList.put(plugSetHash, new PlugSetInfo(plugHashesList, isFakePlugSet));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //getStats
    ///////////////////////////////////////////////////////////////////////////
    private void getStats(View view,
                          HashMap<Integer, Long> socketCategoryList,
                          HashMap<Long, PlugSetInfo> plugSetList,
                          HashMap<Long, JSONObject> singleInitialItemDefinitionList,
                          HashMap<Long, JSONObject> socketCategoryDefinitionList) {
        try {
            // This map always contains the item itself, because it is either the original item map
            // or the map that getSockets added the item to.
            JSONObject definition = singleInitialItemDefinitionList.get(mCollectibleFullDefinition.getItemHash());
            JSONObject stats = definition.optJSONObject("stats");
            if (stats != null) {
                // Stats live under stats.stats, an object keyed by stat hash in string form, and
                // each entry carries an integer value.
                JSONObject statsInside = stats.optJSONObject("stats");
                if (statsInside != null) {
                    HashMap<String, Integer> statsList = new HashMap<>();
                    Iterator<String> keys = statsInside.keys();
                    StringBuilder pathBuilder = new StringBuilder();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject singleStat = statsInside.getJSONObject(key);
                        statsList.put(key, singleStat.getInt("value"));
                        pathBuilder.append(key).append(", ");
                    }
                    // An empty stats object sends no request and never draws the stats list, but
                    // finalizeSockets still runs so that perks and mods appear.
                    if (pathBuilder.length() > 0) {
                        // Six fixed stat hashes follow the item's own keys. The last one has no
                        // trailing separator, so this path needs no trimming; for example, "123, "
                        // plus the fixed list forms a valid request.
                        pathBuilder
                                .append("2996146975, 1943323491, 392767087, 144602215, ")
                                .append("1735777505, 4244567218");
                        mApiHelperFunctions.defineStats(pathBuilder);
                        mApiHelperFunctions.setDefinitionsListener(
                                statDefinitionList -> {
                                    // finalizeSockets fills this map with investment stats from
                                    // armor perk plugs. It must therefore run before getStatsMap
                                    // reads the map, or the perk bonuses and Total row would be
                                    // missing from the stats list.
                                    HashMap<String, StatInfo> mapStat = new HashMap<>();
                                    finalizeSockets(
                                            view,
                                            socketCategoryList,
                                            plugSetList,
                                            mapStat,
                                            singleInitialItemDefinitionList,
                                            statDefinitionList,
                                            socketCategoryDefinitionList);
                                    HashMap<String, StatInfo> listStat = getStatsMap(statsList, mapStat, statDefinitionList);
                                    setStats(view, listStat);
                                }
                        );
                    } else {
                        //socket list with no stats
                        finalizeSockets(
                                view,
                                socketCategoryList,
                                plugSetList,
                                new HashMap<>(),
                                singleInitialItemDefinitionList,
                                new HashMap<>(),
                                socketCategoryDefinitionList);
                    }
                } else {
                    // Without a nested stats object, or with no stats at all, sockets are still
                    // finalised using empty stat maps, and setStats is never called.
                    finalizeSockets(view, socketCategoryList, plugSetList, new HashMap<>(),
                            singleInitialItemDefinitionList, new HashMap<>(), socketCategoryDefinitionList);
                }
            } else {
                finalizeSockets(view, socketCategoryList, plugSetList, new HashMap<>(),
                        singleInitialItemDefinitionList, new HashMap<>(), socketCategoryDefinitionList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //getStatsMap
    ///////////////////////////////////////////////////////////////////////////
    private HashMap<String, StatInfo> getStatsMap(HashMap<String, Integer> statsList,
                                                  HashMap<String, StatInfo> mapStat,
                                                  HashMap<Long, JSONObject> statDefinitionList) {
        // Builds the stats list keyed by display name, then merges in the perk bonuses gathered
        // under the same names.
        HashMap<String, StatInfo> statList = new HashMap<>();
        for (Map.Entry<String, Integer> stat : statsList.entrySet()) {
            String key = stat.getKey();
            int value = stat.getValue();
            // Stat keys are hashes in string form and are parsed back to long to match the keys of
            // the definitions map.
            JSONObject singleDefinition = statDefinitionList.get(Long.parseLong(key));
            try {
                JSONObject displayProperties = singleDefinition.getJSONObject("displayProperties");
                String statName = displayProperties.getString("name");

                // Each base stat gets the missing-icon path as its icon and keeps its own hash.
                statList.put(statName, new StatInfo(
                        statName,
                        "/img/misc/missing_icon.png",
                        Long.parseLong(key),
                        value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Perk bonuses are merged and a Total row is added only when mapStat is non-empty. For
        // example, base Mobility 10 and Recovery 20 plus a perk giving Mobility 2 yield Mobility
        // 12, Recovery 20 and Total 32.
        if (mapStat.size() > 0) {
            for (Map.Entry<String, StatInfo> entry : mapStat.entrySet()) {
                String statName = entry.getKey();
                StatInfo statInfo = entry.getValue();
                // A perk stat absent from the base list is inserted as its own row. A stat already
                // present has its value raised in place on the base StatInfo.
                if (statList.get(statName) == null) {
                    statList.put(statName, statInfo);
                } else {
                    int oldValue = statList.get(statName).getValue();
                    statList.get(statName).setValue(oldValue + statInfo.getValue());
                }
            }
            int totalValue = 0;
            for (StatInfo statInfo : statList.values()) {
                totalValue += statInfo.getValue();
            }
            // Total uses -1 as its hash because it has no definition of its own, and its sum
            // covers every row, including perk-only stats.
            statList.put("Total", new StatInfo(
                    "Total",
                    "/img/misc/missing_icon.png",
                    -1,
                    totalValue));
        }
        return statList;
    }

    //setStats
    ///////////////////////////////////////////////////////////////////////////
    private void setStats(View view,
                          HashMap<String, StatInfo> statList) {
        if (getContext() != null) {
            TextView textViewTitle = view.findViewById(R.id.text_view_collectible_details_stats);
            textViewTitle.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewTitle.setText("STATS");

            RecyclerView recyclerViewStats = view.findViewById(R.id.recycler_view_collectible_details_stats);
            // getStatNames decides which stat names appear, and in what order, for this bucket and
            // item type. The adapter then reads the values from statList by those names.
            ArrayList<String> orderedStats =
                    mCommonFunctions.getStatNames(
                            mCollectibleFullDefinition.getBucketName(),
                            "not_found",
                            mCollectibleFullDefinition.getItemTypeName(),
                            statList);

            StatsRecyclerAdapter statsRecyclerAdapter =
                    new StatsRecyclerAdapter(
                            getContext(),
                            orderedStats,
                            statList,
                            mCollectibleFullDefinition.getBucketName(),
                            "not_found"
                    );

            // The list is vertical and not reversed, so rows appear in the order given by
            // orderedStats.
            recyclerViewStats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewStats.setAdapter(statsRecyclerAdapter);
        }
    }

    //finalizeSockets
    ///////////////////////////////////////////////////////////////////////////
    private void finalizeSockets(View view,
                                 HashMap<Integer, Long> socketCategoryList,
                                 HashMap<Long, PlugSetInfo> plugSetList,
                                 HashMap<String, StatInfo> mapStat,
                                 HashMap<Long, JSONObject> singleInitialItemDefinitionList,
                                 HashMap<Long, JSONObject> statDefinitionList,
                                 HashMap<Long, JSONObject> socketCategoryDefinitionList) {
        try {
            // Uses the same item lookup as getStats. If the item has no sockets object, nothing is
            // built and setPerksAndMods is not reached.
            JSONObject definition = singleInitialItemDefinitionList.get(mCollectibleFullDefinition.getItemHash());
            JSONObject sockets = definition.optJSONObject("sockets");
            if (sockets != null) {
                // Holds one column of NodeDefinitions per categorised socket, in socket index
                // order. getPerkLists later turns these columns into the lists read through
                // getPerksList, getModsList, getCosmeticsList and getIntrinsicTrait1.
                ArrayList<ArrayList<NodeDefinition>> finalList = new ArrayList<>();
                JSONArray socketEntries = sockets.optJSONArray("socketEntries");
                if (socketEntries != null) {
                    for (int i = 0; i < socketEntries.length(); i++) {
                        // Sockets that are not listed under any category are skipped entirely and
                        // get no column.
                        if (socketCategoryList.get(i) != null) {
                            JSONObject singleSocketEntry = socketEntries.getJSONObject(i);
                            // Unlike the optional plug set hashes, singleInitialItemHash and
                            // defaultVisible are read as required. An entry without them throws,
                            // and the catch ends the whole build.
                            long singleInitialItemHash = singleSocketEntry.getLong("singleInitialItemHash");
                            long reusablePlugSetHash = socketEntries.getJSONObject(i).optLong("reusablePlugSetHash", -1);
                            long randomizedPlugSetHash = socketEntries.getJSONObject(i).optLong("randomizedPlugSetHash", -1);
                            boolean defaultVisible = singleSocketEntry.getBoolean("defaultVisible");
                            long socketCategoryHash = socketCategoryList.get(i);

                            // The category definition supplies the display name that every branch
                            // below checks, such as WEAPON PERKS, ARMOR PERKS, ARMOR TIER or GHOST
                            // TIER.
                            JSONObject socketCategoryDefinition = socketCategoryDefinitionList.get(socketCategoryHash);
                            JSONObject displayProperties = socketCategoryDefinition.getJSONObject("displayProperties");
                            String categoryName = displayProperties.getString("name");
                            ArrayList<NodeDefinition> column = new ArrayList<>();
                            // A reusable set is preferred over a randomized one. When the socket
                            // has neither, the hash stays -1.
                            long activePlugSetHash;
                            //activePlugSetHash
                            if (reusablePlugSetHash != -1) {
                                activePlugSetHash = reusablePlugSetHash;
                            } else if (randomizedPlugSetHash != -1) {
                                activePlugSetHash = randomizedPlugSetHash;
                            } else {
                                activePlugSetHash = -1;
                            }
                            // May be null when the set was never requested or fetched, for example
                            // a reusable set on an armor socket.
                            PlugSetInfo singlePlugSet = plugSetList.get(activePlugSetHash);
                            boolean isProcessedAsRandomizedPlugSet = false;

                            //process single perk
                            if (singlePlugSet != null && categoryName.equals("WEAPON PERKS")) {
                                // Long.valueOf makes remove drop the matching hash rather than an
                                // index. For example, set [A, B, C] with initial plug B leaves [A,
                                // C], and the column ends up as B at plug index 0, then A at 1 and
                                // C at 2.
                                ArrayList<Long> plugSetArrayList = singlePlugSet.getPlugHashesList();
                                //already processed in singleInitialItemHash block of code
                                plugSetArrayList.remove(Long.valueOf(singleInitialItemHash));
                                //check for empty node
                                isProcessedAsRandomizedPlugSet =
                                        randomizedPlugSetHash != -1 && !plugSetArrayList.isEmpty();

                                // The randomized flag set just above is true only for a randomized
                                // socket that still has alternatives after the initial plug is
                                // removed. Each alternative gets plug index j + 1, which leaves 0
                                // for the selected plug inserted below.
                                for (int j = 0; j < plugSetArrayList.size(); j++) {
                                    long plugHash = plugSetArrayList.get(j);
                                    SocketTempDefinition socketTempDefinition =
                                            mApiHelperFunctions.getSocketDefinition(
                                                    singleInitialItemDefinitionList,
                                                    statDefinitionList,
                                                    plugHash);

                                    // Alternatives store the active plug set hash. The selected
                                    // node below stores reusablePlugSetHash instead, which is -1
                                    // for a purely randomized socket.
                                    column.add(
                                            new NodeDefinition(
                                                    plugHash,
                                                    i,
                                                    -1,
                                                    true,
                                                    true,
                                                    false,
                                                    socketCategoryHash,
                                                    activePlugSetHash,
                                                    socketTempDefinition.getSandboxPerkHash(),
                                                    (j + 1),
                                                    i,
                                                    socketTempDefinition.getEnergyCost(),
                                                    socketTempDefinition.getSocketIconUrl(),
                                                    socketTempDefinition.getSocketWatermarkUrl(),
                                                    socketTempDefinition.getSocketName(),
                                                    socketTempDefinition.getSocketDescription(),
                                                    categoryName,
                                                    socketTempDefinition.getSocketPerkType(),
                                                    socketTempDefinition.getInvestmentStatsMap(),
                                                    false
                                            )
                                    );
                                }
                            }
                            //process selected perk
                            if (singleInitialItemHash != 0) {
                                // A zero initial hash means the socket has no selected plug. In
                                // that case only the flag is copied onto the first alternative, if
                                // there is one.
                                SocketTempDefinition socketTempDefinition =
                                        mApiHelperFunctions.getSocketDefinition(
                                                singleInitialItemDefinitionList,
                                                statDefinitionList,
                                                singleInitialItemHash);

                                // Armor perk investment stats are summed into mapStat by stat
                                // name. For example, two perks each adding 2 Recovery give one
                                // entry of 4, which getStatsMap later adds to the base value.
                                if (categoryName.equals("ARMOR PERKS")) {
                                    HashMap<String, StatInfo> statsTempList = socketTempDefinition.getInvestmentStatsMap();
                                    for (Map.Entry<String, StatInfo> entry : statsTempList.entrySet()) {
                                        String statName = entry.getKey();
                                        StatInfo statInfo = entry.getValue();
                                        if (mapStat.get(statName) == null) {
                                            mapStat.put(statName, statInfo);
                                        } else {
                                            int oldValue = mapStat.get(statName).getValue();
                                            mapStat.get(statName).setValue(oldValue + statInfo.getValue());
                                        }
                                    }
                                }
                                //assign character item energy for armor
                                if (categoryName.equals("ARMOR TIER") || categoryName.equals("GHOST TIER")) {
                                    // The tier plug's energy cost becomes the collectible's energy
                                    // capacity, which setArmorEnergy reads when the armor block is
                                    // drawn.
                                    mCollectibleFullDefinition.setEnergyCost(socketTempDefinition.getEnergyCost());
                                }

                                // The selected plug always goes to the front of the column, keeps
                                // the socket's defaultVisible flag and carries the randomized-roll
                                // flag for the column.
                                column.add(
                                        0,
                                        new NodeDefinition(
                                                singleInitialItemHash,
                                                i,
                                                -1,
                                                true,
                                                defaultVisible,
                                                true,
                                                socketCategoryHash,
                                                reusablePlugSetHash,
                                                socketTempDefinition.getSandboxPerkHash(),
                                                0,
                                                i,
                                                socketTempDefinition.getEnergyCost(),
                                                socketTempDefinition.getSocketIconUrl(),
                                                socketTempDefinition.getSocketWatermarkUrl(),
                                                socketTempDefinition.getSocketName(),
                                                socketTempDefinition.getSocketDescription(),
                                                categoryName,
                                                socketTempDefinition.getSocketPerkType(),
                                                socketTempDefinition.getInvestmentStatsMap(),
                                                isProcessedAsRandomizedPlugSet)
                                );
                            } else {
                                //assign empty node status to the backed up randomized plug list
                                if (!column.isEmpty()) {
                                    // With no selected plug, the first alternative carries the
                                    // randomized-roll flag instead.
                                    column.get(0).setRandomRolls(isProcessedAsRandomizedPlugSet);
                                }
                            }
                            // Columns are added even when empty, for example a category socket
                            // with neither a selected plug nor alternatives.
                            finalList.add(column);
                        }
                    }
                }
                // Called even when finalList is empty, for example when socketEntries is absent or
                // no socket has a category.
                setPerksAndMods(view, finalList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //setPerksAndMods
    ///////////////////////////////////////////////////////////////////////////
    private void setPerksAndMods(View view,
                                 ArrayList<ArrayList<NodeDefinition>> finalList) {
        // Everything below needs a context for fonts, adapters and image loading, so a detached
        // fragment skips the whole render.
        if (getContext() != null) {
            TextView textViewTitle = view.findViewById(R.id.text_view_details_perks_and_mods);

            LinearLayout linearLayoutWeaponsArmorV1 = view.findViewById(R.id.linear_layout_details_weapons_and_armor_v1);
            LinearLayout linearLayoutIntrinsicTraits = view.findViewById(R.id.linear_layout_details_intrinsic_traits);
            LinearLayout linearLayoutAvailableWeaponModsMain = view.findViewById(R.id.linear_layout_details_available_weapon_mods_main);
            LinearLayout linearLayoutAvailableWeaponMods = view.findViewById(R.id.linear_layout_details_available_weapon_mods);
            LinearLayout linearLayoutAvailableWeaponCosmeticsMain = view.findViewById(R.id.linear_layout_details_available_weapon_cosmetics_main);
            LinearLayout linearLayoutAvailableWeaponCosmetics = view.findViewById(R.id.linear_layout_details_available_weapon_cosmetics);

            RecyclerView recyclerViewWeaponPerks = view.findViewById(R.id.recycler_view_details_weapon_perks);
            RecyclerView recyclerViewWeaponMods = view.findViewById(R.id.recycler_view_details_weapon_mods);
            RecyclerView recyclerViewAvailableWeaponMods = view.findViewById(R.id.recycler_view_details_available_weapon_mods);
            RecyclerView recyclerViewWeaponCosmetics = view.findViewById(R.id.recycler_view_details_weapon_cosmetics);
            RecyclerView recyclerViewAvailableWeaponCosmetics = view.findViewById(R.id.recycler_view_details_available_weapon_cosmetics);

            ImageView imageViewInstrinsicTraitIcon = view.findViewById(R.id.image_view_details_intrinsic_traits_icon);
            TextView textViewInstrinsicTraitName = view.findViewById(R.id.text_view_details_intrinsic_traits_name);
            TextView textViewInstrinsicTraitDescription = view.findViewById(R.id.text_view_details_intrinsic_traits_description);

            LinearLayout linearLayoutInstrinsicTraitWeaponPerksInfo = view.findViewById(R.id.linear_layout_details_weapon_perks_info);
            TextView textViewInstrinsicTraitWeaponPerksInfoName = view.findViewById(R.id.text_view_details_weapon_perks_info_name);
            TextView textViewInstrinsicTraitWeaponPerksInfoDescription = view.findViewById(R.id.text_view_details_weapon_perks_info_description);
            TextView textViewInstrinsicTraitWeaponPerksInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_perks_info_stat_changes);
            LinearLayout linearLayoutInstrinsicTraitWeaponModsInfo = view.findViewById(R.id.linear_layout_details_weapon_mods_info);
            TextView textViewInstrinsicTraitWeaponModsInfoName = view.findViewById(R.id.text_view_details_weapon_mods_info_name);
            TextView textViewInstrinsicTraitWeaponModsInfoDescription = view.findViewById(R.id.text_view_details_weapon_mods_info_description);
            TextView textViewInstrinsicTraitWeaponModsInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_mods_info_stat_changes);
            LinearLayout linearLayoutInstrinsicTraitWeaponCosmeticsInfo = view.findViewById(R.id.linear_layout_details_weapon_cosmetics_info);
            TextView textViewInstrinsicTraitWeaponCosmeticsInfoName = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_name);
            TextView textViewInstrinsicTraitWeaponCosmeticsInfoDescription = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_description);
            TextView textViewInstrinsicTraitWeaponCosmeticsInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_stat_changes);
            // Each NodeInfoViews bundles one section's info panel with its name, description and
            // stat-change views. The last slot is left null for every section here.
            NodeInfoViews viewsInstrinsicTraitWeaponPerksInfo = new NodeInfoViews(linearLayoutInstrinsicTraitWeaponPerksInfo, textViewInstrinsicTraitWeaponPerksInfoName, textViewInstrinsicTraitWeaponPerksInfoDescription, textViewInstrinsicTraitWeaponPerksInfoStatChanges, null);
            NodeInfoViews viewsInstrinsicTraitWeaponModsInfo = new NodeInfoViews(linearLayoutInstrinsicTraitWeaponModsInfo, textViewInstrinsicTraitWeaponModsInfoName, textViewInstrinsicTraitWeaponModsInfoDescription, textViewInstrinsicTraitWeaponModsInfoStatChanges, null);
            NodeInfoViews viewsInstrinsicTraitWeaponCosmeticsInfo = new NodeInfoViews(linearLayoutInstrinsicTraitWeaponCosmeticsInfo, textViewInstrinsicTraitWeaponCosmeticsInfoName, textViewInstrinsicTraitWeaponCosmeticsInfoDescription, textViewInstrinsicTraitWeaponCosmeticsInfoStatChanges, null);

            LinearLayout linearLayoutArmorV2 = view.findViewById(R.id.linear_layout_details_armor_v2);
            LinearLayout linearLayoutArmorEnergyMain = view.findViewById(R.id.linear_layout_details_armor_tier_main);
            LinearLayout linearLayoutArmorPerk = view.findViewById(R.id.linear_layout_details_armor_perk);
            LinearLayout linearLayoutAvailableArmorModsMain = view.findViewById(R.id.linear_layout_details_available_armor_v2_mods_main);
            LinearLayout linearLayoutAvailableArmorMods = view.findViewById(R.id.linear_layout_details_available_armor_v2_mods);
            LinearLayout linearLayoutAvailableArmorCosmeticsMain = view.findViewById(R.id.linear_layout_details_available_armor_v2_cosmetics_main);
            LinearLayout linearLayoutAvailableArmorCosmetics = view.findViewById(R.id.linear_layout_details_available_armor_v2_cosmetics);
            RecyclerView recyclerViewArmorEnergy = view.findViewById(R.id.recycler_view_details_armor_energy);
            RecyclerView recyclerViewArmorMods = view.findViewById(R.id.recycler_view_details_armor_v2_mods);
            RecyclerView recyclerViewArmorCosmetics = view.findViewById(R.id.recycler_view_details_armor_v2_cosmetics);
            RecyclerView recyclerViewAvailableArmorMods = view.findViewById(R.id.recycler_view_details_available_armor_v2_mods);
            RecyclerView recyclerViewAvailableArmorCosmetics = view.findViewById(R.id.recycler_view_details_available_armor_v2_cosmetics);

            LinearLayout linearLayoutInstrinsicTraitArmorModsInfo = view.findViewById(R.id.linear_layout_details_armor_v2_mods_info);
            TextView textViewInstrinsicTraitArmorModsInfoName = view.findViewById(R.id.text_view_details_armor_v2_mods_info_name);
            TextView textViewInstrinsicTraitArmorModsInfoDescription = view.findViewById(R.id.text_view_details_armor_v2_mods_info_description);
            TextView textViewInstrinsicTraitArmorModsInfoStatChanges = view.findViewById(R.id.text_view_details_armor_v2_mods_info_stat_changes);
            LinearLayout linearLayoutInstrinsicTraitArmorCosmeticsInfo = view.findViewById(R.id.linear_layout_details_armor_v2_cosmetics_info);
            TextView textViewInstrinsicTraitArmorCosmeticsInfoName = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_name);
            TextView textViewInstrinsicTraitArmorCosmeticsInfoDescription = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_description);
            TextView textViewInstrinsicTraitArmorCosmeticsInfoStatChanges = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_stat_changes);
            NodeInfoViews viewsInstrinsicTraitArmorModsInfo = new NodeInfoViews(linearLayoutInstrinsicTraitArmorModsInfo, textViewInstrinsicTraitArmorModsInfoName, textViewInstrinsicTraitArmorModsInfoDescription, textViewInstrinsicTraitArmorModsInfoStatChanges, null);
            NodeInfoViews viewsInstrinsicTraitArmorCosmeticsInfo = new NodeInfoViews(linearLayoutInstrinsicTraitArmorCosmeticsInfo, textViewInstrinsicTraitArmorCosmeticsInfoName, textViewInstrinsicTraitArmorCosmeticsInfoDescription, textViewInstrinsicTraitArmorCosmeticsInfoStatChanges, null);
            ImageView imageViewArmorPerkIcon = view.findViewById(R.id.image_view_details_armor_perk_icon);
            TextView textViewArmorEnergyCapacity = view.findViewById(R.id.text_view_details_energy_capacity);
            TextView textViewArmorEnergyUnused = view.findViewById(R.id.text_view_details_energy_unused);
            TextView textViewArmorPerkName = view.findViewById(R.id.text_view_details_armor_perk_name);
            TextView textViewArmorPerkDescription = view.findViewById(R.id.text_view_details_armor_perk_description);

            // The section title uses the regular font. In the info panels below, names use the
            // bold variant and descriptions and stat changes use the regular one.
            textViewTitle.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewInstrinsicTraitWeaponPerksInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitWeaponPerksInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitWeaponPerksInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitWeaponModsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitWeaponModsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitWeaponModsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitWeaponCosmeticsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitWeaponCosmeticsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitWeaponCosmeticsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewInstrinsicTraitArmorModsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitArmorModsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitArmorModsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitArmorCosmeticsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitArmorCosmeticsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewInstrinsicTraitArmorCosmeticsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewTitle.setText("PERKS & MODS");

            // Must run before any mod panel can open, because it assigns the search field members
            // that setAvailableModsRecyclerView fills with suggestions.
            setClearButtonsAndEditText(view);
            // Labels are set from the bucket alone and do not depend on finalList.
            setCategoryNames(view);

            String bucketName = mCollectibleFullDefinition.getBucketName();

            // Groups the socket columns into perks, mods, cosmetics and one intrinsic trait for
            // the branches below. The boolean is passed through as it is.
            PerkListsInfo perkListsInfo = mCommonFunctions.getPerkLists(finalList, true);
            // Weapons use the perk grid, the intrinsic trait and the weapon mod and cosmetic
            // panels (types 0 and 1). Armor and ghosts use energy, the armor perk and the armor
            // panels (types 2 and 3). Any other bucket fills neither block and makes neither
            // visible.
            if (mCommonFunctions.isWeapon(bucketName, "not_found")) {
                setWeaponAndArmorV1Perks(
                        recyclerViewWeaponPerks,
                        viewsInstrinsicTraitWeaponPerksInfo,
                        perkListsInfo.getPerksList()
                );
                setMods(
                        recyclerViewWeaponMods,
                        recyclerViewAvailableWeaponMods,
                        linearLayoutAvailableWeaponModsMain,
                        linearLayoutAvailableWeaponMods,
                        perkListsInfo.getModsList(),
                        0,
                        viewsInstrinsicTraitWeaponModsInfo
                );
                setIntrinsicTraitOrArmorPerk(
                        linearLayoutIntrinsicTraits,
                        imageViewInstrinsicTraitIcon,
                        textViewInstrinsicTraitName,
                        textViewInstrinsicTraitDescription,
                        perkListsInfo.getIntrinsicTrait1()
                );
                setMods(
                        recyclerViewWeaponCosmetics,
                        recyclerViewAvailableWeaponCosmetics,
                        linearLayoutAvailableWeaponCosmeticsMain,
                        linearLayoutAvailableWeaponCosmetics,
                        perkListsInfo.getCosmeticsList(),
                        1,
                        viewsInstrinsicTraitWeaponCosmeticsInfo
                );
                //final
                linearLayoutWeaponsArmorV1.setVisibility(View.VISIBLE);
            } else if (mCommonFunctions.isArmor(bucketName, "not_found") || mCommonFunctions.isGhost(bucketName, "not_found")) {
                // Reads the energy cost that finalizeSockets copied from the ARMOR TIER or GHOST
                // TIER socket.
                setArmorEnergy(
                        linearLayoutArmorEnergyMain,
                        textViewArmorEnergyCapacity,
                        textViewArmorEnergyUnused,
                        recyclerViewArmorEnergy
                );
                setMods(
                        recyclerViewArmorMods,
                        recyclerViewAvailableArmorMods,
                        linearLayoutAvailableArmorModsMain,
                        linearLayoutAvailableArmorMods,
                        perkListsInfo.getModsList(),
                        2,
                        viewsInstrinsicTraitArmorModsInfo
                );
                setIntrinsicTraitOrArmorPerk(
                        linearLayoutArmorPerk,
                        imageViewArmorPerkIcon,
                        textViewArmorPerkName,
                        textViewArmorPerkDescription,
                        perkListsInfo.getIntrinsicTrait1()
                );
                setMods(
                        recyclerViewArmorCosmetics,
                        recyclerViewAvailableArmorCosmetics,
                        linearLayoutAvailableArmorCosmeticsMain,
                        linearLayoutAvailableArmorCosmetics,
                        perkListsInfo.getCosmeticsList(),
                        3,
                        viewsInstrinsicTraitArmorCosmeticsInfo
                );
                //final
                linearLayoutArmorV2.setVisibility(View.VISIBLE);
            }
            // A value of -1 means no material requirement, and the screen is revealed right here.
            // Otherwise revealing waits for the cost list in setCollectibleCostRecyclerAdapter.
            if (mCollectibleFullDefinition.getMaterialRequirementHash() != -1) {
                getCostInfo(view);
            } else {
                LinearLayout linearLayoutCollectibleDetailsStats = view.findViewById(R.id.linear_layout_collectible_details_stats);
                LinearLayout linearLayoutPerksAndMods = view.findViewById(R.id.linear_layout_details_perks_and_mods);

                hideProgressView(view);

                // Stats fade in only for weapons and the four armor slots named here. Other
                // buckets, such as ghosts or class items, never fade in the stats layout.
                if (mCommonFunctions.isWeapon(bucketName, "not_found") ||
                        mCommonFunctions.isHelmet(bucketName, "not_found") ||
                        mCommonFunctions.isGauntlets(bucketName, "not_found") ||
                        mCommonFunctions.isChestArmor(bucketName, "not_found") ||
                        mCommonFunctions.isLegArmor(bucketName, "not_found")) {
                    fadeLinearLayoutIn(linearLayoutCollectibleDetailsStats);
                }

                // Perks and mods fade in for every bucket, even when neither block above was
                // filled.
                fadeLinearLayoutIn(linearLayoutPerksAndMods);
            }
        }
    }

    //fadeLinearLayoutIn
    ///////////////////////////////////////////////////////////////////////////
    private void fadeLinearLayoutIn(LinearLayout linearLayout) {
        // Visibility is set before animating, because a hidden view would not show the fade.
        // setListener(null) clears any listener left on this view's animator from an earlier
        // animation.
        linearLayout.setVisibility(View.VISIBLE);
        ViewPropertyAnimator viewPropertyAnimator = linearLayout.animate();
        viewPropertyAnimator
                .alpha(1)
                .setDuration(200)
                .setListener(null);
    }

    //hideProgressView
    ///////////////////////////////////////////////////////////////////////////
    private void hideProgressView(View view) {
        // Removes the main progress layout once the content is ready to fade in.
        LinearLayout linearLayoutProgress = view.findViewById(R.id.linear_layout_collectible_details_progress);
        linearLayoutProgress.setVisibility(View.GONE);
    }

    //setCategoryNames
    ///////////////////////////////////////////////////////////////////////////
    private void setCategoryNames(View view) {
        // Chooses which label set to fill: the weapon-style layout for weapons, sparrows and
        // ships, and the armor layout for armor and ghosts.
        String bucketName = mCollectibleFullDefinition.getBucketName();
        if (mCommonFunctions.isWeapon(bucketName, "not_found") ||
                mCommonFunctions.isSparrow(bucketName, "not_found") ||
                mCommonFunctions.isShip(bucketName, "not_found")) {
            TextView textViewWeaponPerks = view.findViewById(R.id.text_view_details_weapon_perks);
            TextView textViewWeaponMods = view.findViewById(R.id.text_view_details_weapon_mods);
            TextView textViewIntrinsicTraits = view.findViewById(R.id.text_view_details_intrinsic_traits);
            TextView textViewWeaponCosmetics = view.findViewById(R.id.text_view_details_weapon_cosmetics);

            textViewWeaponPerks.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewWeaponMods.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewIntrinsicTraits.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewWeaponCosmetics.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

            // Sparrows and ships get bold labels but keep the layout's default text, because
            // neither branch below matches them.
            if (mCommonFunctions.isWeapon(bucketName, "not_found")) {
                textViewWeaponPerks.setText("WEAPON PERKS");
                textViewWeaponMods.setText("WEAPON MODS");
                textViewIntrinsicTraits.setText("INTRINSIC TRAITS");
                textViewWeaponCosmetics.setText("WEAPON COSMETICS");
            } else if (mCommonFunctions.isArmor(bucketName, "not_found")) {
                // Class armor hides its perks title, while the other armor pieces label it ARMOR
                // PERKS.
                if (!mCommonFunctions.isClassArmor(bucketName, "not_found")) {
                    textViewWeaponPerks.setText("ARMOR PERKS");
                } else {
                    textViewWeaponPerks.setVisibility(View.GONE);
                }
                textViewWeaponMods.setText("ARMOR MODS");
                textViewIntrinsicTraits.setText("ARMOR PERKS");
                textViewWeaponCosmetics.setText("ARMOR COSMETICS");
            }
        } else if (mCommonFunctions.isArmor(bucketName, "not_found") || mCommonFunctions.isGhost(bucketName, "not_found")) {
            TextView textViewArmorTier = view.findViewById(R.id.text_view_details_armor_v2_tier);
            TextView textViewArmorPerks = view.findViewById(R.id.text_view_details_armor_perk);
            TextView textViewArmorMods = view.findViewById(R.id.text_view_details_armor_v2_mods);
            TextView textViewArmorCosmetics = view.findViewById(R.id.text_view_details_armor_v2_cosmetics);

            textViewArmorTier.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewArmorPerks.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewArmorMods.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewArmorCosmetics.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

            // Armor gets ARMOR labels. Ghosts hide the perk title and use GHOST labels for the
            // rest.
            if (mCommonFunctions.isArmor(bucketName, "not_found")) {
                textViewArmorTier.setText("ARMOR TIER");
                textViewArmorPerks.setText("ARMOR PERKS");
                textViewArmorMods.setText("ARMOR MODS");
                textViewArmorCosmetics.setText("ARMOR COSMETICS");
            } else {
                textViewArmorTier.setText("GHOST TIER");
                textViewArmorPerks.setVisibility(View.GONE);
                textViewArmorMods.setText("GHOST MODS");
                textViewArmorCosmetics.setText("Ghost Cosmetics".toUpperCase());
            }
        }
    }

    //setClearButtonsAndEditText
    ///////////////////////////////////////////////////////////////////////////
    private void setClearButtonsAndEditText(View view) {
        // Finds the four clear buttons and search fields, one pair per data type, and keeps the
        // fields as members for later suggestion updates.
        TextView textViewClearWeaponMods = view.findViewById(R.id.text_view_details_available_weapon_mods_clear_button);
        mEditTextWeaponMods = view.findViewById(R.id.edit_text_details_available_weapon_mods);
        TextView textViewClearWeaponCosmetics = view.findViewById(R.id.text_view_details_available_weapon_cosmetics_clear_button);
        mEditTextWeaponCosmetics = view.findViewById(R.id.edit_text_details_available_weapon_cosmetics);
        TextView textViewClearArmorMods = view.findViewById(R.id.text_view_details_available_armor_v2_mods_clear_button);
        mEditTextArmorMods = view.findViewById(R.id.edit_text_details_available_armor_v2_mods);
        TextView textViewClearArmorCosmetics = view.findViewById(R.id.text_view_details_available_armor_v2_cosmetics_clear_button);
        mEditTextArmorCosmetics = view.findViewById(R.id.edit_text_details_available_armor_v2_cosmetics);

        textViewClearWeaponMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextWeaponMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewClearWeaponCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextWeaponCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewClearArmorMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextArmorMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewClearArmorCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextArmorCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        textViewClearWeaponMods.setText("Clear");
        mEditTextWeaponMods.setHint("Search by name");
        textViewClearWeaponCosmetics.setText("Clear");
        mEditTextWeaponCosmetics.setHint("Search by name");
        textViewClearArmorMods.setText("Clear");
        mEditTextArmorMods.setHint("Search by name");
        textViewClearArmorCosmetics.setText("Clear");
        mEditTextArmorCosmetics.setHint("Search by name");

        //0 - WeaponMods, 1 - WeaponCosmetics, 2 - ArmorMods, 3 - ArmorCosmetics
        setEditText(view, mEditTextWeaponMods, 0);
        // Each field shares its data type with its clear button, so both act on the same
        // available-mods adapter.
        setClearButton(textViewClearWeaponMods, mEditTextWeaponMods, 0);
        setEditText(view, mEditTextWeaponCosmetics, 1);
        setClearButton(textViewClearWeaponCosmetics, mEditTextWeaponCosmetics, 1);
        setEditText(view, mEditTextArmorMods, 2);
        setClearButton(textViewClearArmorMods, mEditTextArmorMods, 2);
        setEditText(view, mEditTextArmorCosmetics, 3);
        setClearButton(textViewClearArmorCosmetics, mEditTextArmorCosmetics, 3);
    }

    //setEditText
    ///////////////////////////////////////////////////////////////////////////
    private void setEditText(View view, AutoCompleteTextView autoCompleteTextView, int dataType) {
        // Filtering runs when the keyboard's Done action is pressed or a suggestion is picked. Any
        // other editor action returns false, so the platform's default handling continues.
        autoCompleteTextView.setOnEditorActionListener(
                (v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        filterList(view, autoCompleteTextView, dataType);
                        return true;
                    }
                    return false;
                });

        autoCompleteTextView.setOnItemClickListener(
                (adapterView, view1, position, rowId) ->
                        filterList(view, autoCompleteTextView, dataType)
        );
    }

    //filterList
    ///////////////////////////////////////////////////////////////////////////
    private void filterList(View view, AutoCompleteTextView autoCompleteTextView, int dataType) {
        // Hides the keyboard and drops focus before filtering, so the grid being filtered is not
        // covered. A context is needed when this runs.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        autoCompleteTextView.clearFocus();
        // Filters the data type's available-mods adapter by the typed text. That adapter exists
        // once its panel has been opened, which is also when the suggestions are set.
        getAvailableModsRecyclerView(dataType).filterList(autoCompleteTextView.getText().toString());
    }

    //setClearButton
    ///////////////////////////////////////////////////////////////////////////
    private void setClearButton(TextView textViewClear, AutoCompleteTextView autoCompleteTextView, int dataType) {
        // Clearing empties the field and resets the filter with an empty string. Cosmetics (types
        // 1 and 3) also scroll the page to its end, just as opening a cosmetic does.
        textViewClear.setOnClickListener(
                view -> {
                    autoCompleteTextView.setText("");
                    getAvailableModsRecyclerView(dataType).filterList("");
                    switch (dataType) {
                        case 0:
                            //weapon mods
                            break;
                        case 1:
                            //weapon cosmetics
                            scrollToBottom();
                            break;
                        case 2:
                            //armor mods
                            break;
                        case 3:
                            //armor cosmetics
                            scrollToBottom();
                            break;
                    }
                }
        );
    }

    //getAvailableModsRecyclerView
    ///////////////////////////////////////////////////////////////////////////
    private AvailableModsRecyclerAdapter getAvailableModsRecyclerView(int dataType) {
        // Maps data types 0 to 3 onto the matching adapter member. Any other value, or a type
        // whose panel has never been opened, gives null.
        switch (dataType) {
            case 0:
                //weapon mods
                return mWeaponsArmorV1AvailableModsRecyclerAdapter;
            case 1:
                //weapon cosmetics
                return mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter;
            case 2:
                //armor mods
                return mArmorV2AvailableModsRecyclerAdapter;
            case 3:
                //armor cosmetics
                return mArmorV2AvailableCosmeticsRecyclerAdapter;
        }
        return null;
    }

    //setWeaponAndArmorV1Perks
    ///////////////////////////////////////////////////////////////////////////
    private void setWeaponAndArmorV1Perks(RecyclerView recyclerViewAllMods,
                                          NodeInfoViews nodeViews,
                                          ArrayList<ArrayList<NodeDefinition>> perksList) {
        // Uses one grid span per perk column, so 4 columns give a 4-span grid. Vertical scrolling
        // is turned off so that the grid does not scroll by itself inside the page. An empty perk
        // list hides the grid.
        if (!perksList.isEmpty()) {
            recyclerViewAllMods.setLayoutManager(
                    new GridLayoutManager(getContext(), perksList.size()) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    }
            );
            recyclerViewAllMods.setAdapter(
                    new WeaponsArmorV1ParentRecyclerAdapter(
                            getContext(),
                            nodeViews,
                            perksList,
                            3)
            );
        } else {
            recyclerViewAllMods.setVisibility(View.GONE);
        }
    }

    //setMods
    ///////////////////////////////////////////////////////////////////////////
    private void setMods(RecyclerView recyclerViewMods,
                         RecyclerView recyclerViewAvailableMods,
                         LinearLayout linearLayoutAvailableModsMain,
                         LinearLayout linearLayoutAvailableMods,
                         ArrayList<NodeDefinition> modsList,
                         int dataType, /*0 - WeaponMods, 1 - WeaponCosmetics, 2 - ArmorMods, 3 - ArmorCosmetics*/
                         NodeInfoViews nodeViews) {
        // An empty list hides the socket grid, and because no selection listener is set, that
        // section's available-mods panel never opens.
        if (!modsList.isEmpty()) {
            int numberOfColumns = 5;
            recyclerViewMods.setLayoutManager(
                    new GridLayoutManager(getContext(), numberOfColumns) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    }
            );

            // Mods (0 and 2) and cosmetics (1 and 3) follow the same flow but track separate
            // equipped nodes, so a mod selection and a cosmetic selection are remembered
            // independently.
            switch (dataType) {
                case 0:
                    //weapon mods
                case 2:
                    //armor mods
                    ModsRecyclerAdapter modsRecyclerAdapterMods = new ModsRecyclerAdapter(getContext(), modsList, 3);
                    modsRecyclerAdapterMods.setNodeSelectionListener(
                            mod -> {
                                // Tapping the socket whose panel is already open closes it, and
                                // any other tap opens the panel for that socket. mEquippedMod is
                                // read only when the panel is not GONE, and the code relies on
                                // that short-circuit before the first selection.
                                if (linearLayoutAvailableModsMain.getVisibility() != View.GONE &&
                                        mEquippedMod.getColumn() == mod.getColumn()) {
                                    linearLayoutAvailableModsMain.setVisibility(View.GONE);
                                } else {
                                    mEquippedMod = mod;
                                    // Passes the inner available-mods layout, which
                                    // getAvailableModsForSocket shows or hides depending on
                                    // whether any mods remain. This listener toggles the outer
                                    // main layout.
                                    getAvailableModsForSocket(
                                            recyclerViewAvailableMods,
                                            linearLayoutAvailableMods,
                                            mEquippedMod,
                                            dataType,
                                            nodeViews);
                                    // The info panel shows the equipped socket's own plug until
                                    // one of the available mods is tapped.
                                    setModInfoLayout(mEquippedMod, nodeViews);
                                    linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                    recyclerViewMods.setAdapter(modsRecyclerAdapterMods);
                    break;
                case 1:
                    //weapon cosmetics
                case 3:
                    //armor cosmetics
                    ModsRecyclerAdapter modsRecyclerAdapterCosmetics = new ModsRecyclerAdapter(getContext(), modsList, 3);
                    modsRecyclerAdapterCosmetics.setNodeSelectionListener(
                            cosmetic -> {
                                // Uses the same toggle as the mods case above, but on
                                // mEquippedCosmetic, so tapping the open cosmetic socket again
                                // closes its panel.
                                if (linearLayoutAvailableModsMain.getVisibility() != View.GONE &&
                                        mEquippedCosmetic.getColumn() == cosmetic.getColumn()) {
                                    linearLayoutAvailableModsMain.setVisibility(View.GONE);
                                } else {
                                    mEquippedCosmetic = cosmetic;
                                    getAvailableModsForSocket(
                                            recyclerViewAvailableMods,
                                            linearLayoutAvailableMods,
                                            mEquippedCosmetic,
                                            dataType,
                                            nodeViews);
                                    setModInfoLayout(mEquippedCosmetic, nodeViews);
                                    // Cosmetics also scroll to the end after the panel has been
                                    // filled.
                                    scrollToBottom();
                                    linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                    recyclerViewMods.setAdapter(modsRecyclerAdapterCosmetics);
                    break;
            }
        } else {
            recyclerViewMods.setVisibility(View.GONE);
        }
    }

    //scrollToBottom
    ///////////////////////////////////////////////////////////////////////////
    private void scrollToBottom() {
        // Posting with a 100 ms delay lets the visibility changes made in the same click take
        // effect before the view scrolls to its bottom.
        mNestedScrollViewDetails.postDelayed(
                () -> mNestedScrollViewDetails.fullScroll(View.FOCUS_DOWN),
                100
        );
    }

    //getAvailableModsForSocket
    ///////////////////////////////////////////////////////////////////////////
    private void getAvailableModsForSocket(RecyclerView recyclerViewAvailableMods,
                                           LinearLayout linearLayoutAvailableModsMain,
                                           NodeDefinition mEquippedNode,
                                           int dataType, //0 - WeaponMods, 1 - WeaponCosmetics, 2 - ArmorMods, 3 - ArmorCosmetics
                                           NodeInfoViews nodeViews) {

        // Plug sets and plug definitions come from the shared DataStorage singleton, not from
        // requests made by this fragment. If either map is null, the data is not ready and the
        // user gets a toast asking them to retry.
        DataStorage dataStorage = DataStorage.getInstance();
        HashMap<Long, ArrayList<PlugInfo>> masterPlugHashList = dataStorage.getPlugSetsMap();
        HashMap<Long, NodeDefinition> plugDefinitionList = dataStorage.getPlugDefinitionMap();

        if (masterPlugHashList != null && plugDefinitionList != null) {

            long reusablePlugSetHash = mEquippedNode.getReusablePlugSetHash();
            // The equipped node's reusable plug set hash selects the list. When storage has no
            // list for it, modsList stays empty and the inner layout is hidden.
            ArrayList<PlugInfo> mPlugHashOrderedByIndex = masterPlugHashList.get(reusablePlugSetHash);

            ArrayList<NodeDefinition> modsList = new ArrayList<>();
            ArrayList<String> modsListNames = new ArrayList<>();

            if (mPlugHashOrderedByIndex != null) {
                // The order of the stored list is kept in the grid.
                for (int i = 0; i < mPlugHashOrderedByIndex.size(); i++) {
                    NodeDefinition singleNodeDefinition =
                            plugDefinitionList.get(mPlugHashOrderedByIndex.get(i).getPlugHash());
                    int classType = mPlugHashOrderedByIndex.get(i).getClassType();
                    if (singleNodeDefinition != null) {
                        // The stored definitions are shared objects. Their placement fields are
                        // overwritten with the equipped socket's values, so they carry this
                        // socket's plug set, plug index, row, column and category.
                        singleNodeDefinition.setReusablePlugSetHash(reusablePlugSetHash);
                        singleNodeDefinition.setPlugIndex(mEquippedNode.getPlugIndex());
                        singleNodeDefinition.setRow(mEquippedNode.getRow());
                        singleNodeDefinition.setColumn(mEquippedNode.getColumn());
                        singleNodeDefinition.setSocketCategoryHash(mEquippedNode.getSocketCategoryHash());
                        singleNodeDefinition.setSocketCategoryName(mEquippedNode.getSocketCategoryName());
                        // In ARMOR MODS, a plug whose class type is not -1 is kept only when it
                        // matches the collectible's class. Plugs with -1, and every plug in other
                        // categories, are always kept.
                        if (mEquippedNode.getSocketCategoryName().equals("ARMOR MODS")) {
                            if (classType != -1) {
                                if (mCollectibleFullDefinition.getClassType() == classType) {
                                    modsList.add(singleNodeDefinition);
                                    modsListNames.add(singleNodeDefinition.getNodeName());
                                }
                            } else {
                                modsList.add(singleNodeDefinition);
                                modsListNames.add(singleNodeDefinition.getNodeName());
                            }
                        } else {
                            modsList.add(singleNodeDefinition);
                            modsListNames.add(singleNodeDefinition.getNodeName());
                        }
                    }
                }
            }
            // The names list stays parallel to modsList, so the search suggestions match the plugs
            // shown.
            if (!modsList.isEmpty()) {
                setAvailableModsRecyclerView(recyclerViewAvailableMods, modsList, modsListNames, dataType, nodeViews);
                linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
            } else {
                linearLayoutAvailableModsMain.setVisibility(View.GONE);
            }
        } else {
            mCommonFunctions.displayToast(getContext(), "Preparing mods/cosmetics list. Please try again in a few seconds.", Toast.LENGTH_LONG, false);
        }
    }

    //setAvailableModsRecyclerView
    ///////////////////////////////////////////////////////////////////////////
    private void setAvailableModsRecyclerView(RecyclerView recyclerViewAvailableMods,
                                              ArrayList<NodeDefinition> modsList,
                                              ArrayList<String> modListNames,
                                              int dataType, //0 - WeaponMods, 1 - WeaponCosmetics, 2 - ArmorMods, 3 - ArmorCosmetics
                                              NodeInfoViews nodeBasicViews) {
        // A new two-row, horizontally scrolling layout manager is set on every opening.
        recyclerViewAvailableMods.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));

        // Each type's adapter is created, given a listener and attached only once. Later openings
        // swap its data with updateList, so getAvailableModsRecyclerView always filters the same
        // adapter object. Suggestions are refreshed on every opening.
        switch (dataType) {
            case 0:
                //weapon mods
                if (mWeaponsArmorV1AvailableModsRecyclerAdapter == null) {
                    mWeaponsArmorV1AvailableModsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), modsList, 3);
                    mWeaponsArmorV1AvailableModsRecyclerAdapter.setNodeSelectionListener(
                            definition -> setModInfoLayout(definition, nodeBasicViews)
                    );
                    recyclerViewAvailableMods.setAdapter(mWeaponsArmorV1AvailableModsRecyclerAdapter);
                } else {
                    mWeaponsArmorV1AvailableModsRecyclerAdapter.updateList(modsList);
                }
                setAutoCompleteTextViewSuggestions(mEditTextWeaponMods, modListNames);
                break;
            case 1:
                //weapon cosmetics
                if (mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter == null) {
                    mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), modsList, 3);
                    // Tapping an available cosmetic fills the info panel and then scrolls the page
                    // to its end, unlike tapping an available mod.
                    mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter.setNodeSelectionListener(
                            definition -> {
                                setModInfoLayout(definition, nodeBasicViews);
                                scrollToBottom();
                            });
                    recyclerViewAvailableMods.setAdapter(mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter);
                } else {
                    mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter.updateList(modsList);
                }
                setAutoCompleteTextViewSuggestions(mEditTextWeaponCosmetics, modListNames);
                break;
            case 2:
                //armor mods
                if (mArmorV2AvailableModsRecyclerAdapter == null) {
                    mArmorV2AvailableModsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), modsList, 3);
                    mArmorV2AvailableModsRecyclerAdapter.setNodeSelectionListener(
                            definition -> setModInfoLayout(definition, nodeBasicViews)
                    );
                    recyclerViewAvailableMods.setAdapter(mArmorV2AvailableModsRecyclerAdapter);
                } else {
                    mArmorV2AvailableModsRecyclerAdapter.updateList(modsList);
                }
                setAutoCompleteTextViewSuggestions(mEditTextArmorMods, modListNames);
                break;
            case 3:
                //armor cosmetics
                if (mArmorV2AvailableCosmeticsRecyclerAdapter == null) {
                    mArmorV2AvailableCosmeticsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), modsList, 3);
                    mArmorV2AvailableCosmeticsRecyclerAdapter.setNodeSelectionListener(
                            definition -> {
                                setModInfoLayout(definition, nodeBasicViews);
                                scrollToBottom();
                            });
                    recyclerViewAvailableMods.setAdapter(mArmorV2AvailableCosmeticsRecyclerAdapter);
                } else {
                    mArmorV2AvailableCosmeticsRecyclerAdapter.updateList(modsList);
                }
                setAutoCompleteTextViewSuggestions(mEditTextArmorCosmetics, modListNames);
                break;
        }
    }

    //setAutoCompleteTextViewSuggestions
    ///////////////////////////////////////////////////////////////////////////
    private void setAutoCompleteTextViewSuggestions(AutoCompleteTextView autoCompleteTextView, ArrayList<String> suggestions) {
        // SortArrayAdapter receives the names as an array and uses dropdown_search for its items.
        // The dropdown uses the platform's spinner item layout.
        SortArrayAdapter adapter = new SortArrayAdapter(getContext(), R.layout.dropdown_search, suggestions.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoCompleteTextView.setAdapter(adapter);
    }


    //setModInfoLayout
    ///////////////////////////////////////////////////////////////////////////
    private void setModInfoLayout(NodeDefinition selectedNode, NodeInfoViews nodeInfoViews) {
        // When there is a perk type, such as name "Example" with type "Trait", the title reads
        // EXAMPLE | Trait, and the " | Trait" part is set in a translucent white span. An empty
        // type shows only the uppercased name.
        if (!selectedNode.getPerkType().equals("")) {
            SpannableString spannableStringTitle = new SpannableString(selectedNode.getNodeName().toUpperCase());
            nodeInfoViews.getTextViewName().setText(spannableStringTitle);
            SpannableString spannableStringTemp = new SpannableString(" | " + selectedNode.getPerkType());
            spannableStringTemp.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.colorWhiteTransparentAlpha54)
                    ),
                    0,
                    spannableStringTemp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            nodeInfoViews.getTextViewName().append(spannableStringTemp);
        } else {
            nodeInfoViews.getTextViewName().setText(selectedNode.getNodeName().toUpperCase());
        }
        nodeInfoViews.getTextViewDescription().setText(selectedNode.getNodeDescription());
        // The common helper writes the node's stat changes into the panel's stat-change view.
        mCommonFunctions.setStatChangesForCollectibles(getContext(), nodeInfoViews, selectedNode);
    }

    //setIntrinsicTraitOrArmorPerk
    ///////////////////////////////////////////////////////////////////////////
    private void setIntrinsicTraitOrArmorPerk(LinearLayout linearLayoutIntrinsicTrait,
                                              ImageView imageViewInstrinsicTraitIcon,
                                              TextView textViewInstrinsicTraitName,
                                              TextView textViewInstrinsicTraitDescription,
                                              NodeDefinition instrinsicTraitNode) {
        // A null node leaves the section untouched. Otherwise the section is filled and made
        // visible. The missing-icon path skips image loading, so the icon view keeps whatever it
        // already had.
        if (instrinsicTraitNode != null) {
            String perkUrl = instrinsicTraitNode.getIconUrl();
            if (!perkUrl.equals("/img/misc/missing_icon.png")) {
                mCommonFunctions.loadImageWithPlaceholder(
                        getContext(),
                        perkUrl,
                        imageViewInstrinsicTraitIcon,
                        R.drawable.transparent_placeholder_96x96
                );
            }
            textViewInstrinsicTraitName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewInstrinsicTraitDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewInstrinsicTraitName.setText(instrinsicTraitNode.getNodeName().toUpperCase());
            textViewInstrinsicTraitDescription.setText(instrinsicTraitNode.getNodeDescription());

            linearLayoutIntrinsicTrait.setVisibility(View.VISIBLE);
        }
    }

    //setArmorEnergy
    ///////////////////////////////////////////////////////////////////////////
    private void setArmorEnergy(LinearLayout linearLayoutArmorEnergyMain,
                                TextView textViewArmorEnergyCapacity,
                                TextView textViewArmorEnergyUnused,
                                RecyclerView recyclerViewArmorEnergy) {
        // A value of -1 means no energy was set. Otherwise the capacity and an "unused" label are
        // shown: 0 gives "Charged", and 7 gives "Unused  7" with two spaces, as the code writes
        // it.
        if (mCollectibleFullDefinition.getEnergyCost() != -1) {
            textViewArmorEnergyCapacity.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewArmorEnergyUnused.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewArmorEnergyCapacity.setText(String.valueOf(mCollectibleFullDefinition.getEnergyCost()));
            int originalEnergyCost = mCollectibleFullDefinition.getEnergyCost();
            if (originalEnergyCost == 0) {
                textViewArmorEnergyUnused.setText("Charged");
            } else {
                textViewArmorEnergyUnused.setText("Unused  " + originalEnergyCost);
            }

            setArmorEnergyRecyclerView(recyclerViewArmorEnergy);
            linearLayoutArmorEnergyMain.setVisibility(View.VISIBLE);
        }
    }

    //setArmorEnergyRecyclerView
    ///////////////////////////////////////////////////////////////////////////
    private void setArmorEnergyRecyclerView(RecyclerView recyclerViewArmorEnergy) {
        // Shows ten energy pips per row, with no scrolling of its own. The step list is built from
        // 0 and the energy cost, which is passed twice.
        recyclerViewArmorEnergy.setLayoutManager(
                new GridLayoutManager(getContext(), 10) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                }
        );
        recyclerViewArmorEnergy.setAdapter(
                new ArmorEnergyRecyclerAdapter(
                        getContext(),
                        mCommonFunctions.getEnergyStepList(
                                0,
                                mCollectibleFullDefinition.getEnergyCost(),
                                mCollectibleFullDefinition.getEnergyCost()
                        )
                )
        );
    }

    //getCostInfo
    ///////////////////////////////////////////////////////////////////////////
    private void getCostInfo(View view) {
        // The requirement is fetched by its single hash, so there is no separator to trim. The
        // listener passes the resulting definitions on to setCostInfo.
        if (getContext() != null) {
            StringBuilder requirementsPath = new StringBuilder()
                    .append(mCollectibleFullDefinition.getMaterialRequirementHash());
            mApiHelperFunctions.defineMaterialRequirements(requirementsPath);
            mApiHelperFunctions.setDefinitionsListener(
                    requirementsList -> setCostInfo(view, requirementsList)
            );
        }
    }

    //setCostInfo
    ///////////////////////////////////////////////////////////////////////////
    private void setCostInfo(View view, HashMap<Long, JSONObject> requirementsList) {
        if (getContext() != null) {
            HashMap<Long, Integer> materialList = new HashMap<>();
            StringBuilder path = new StringBuilder();
            JSONArray materials;
            // The requirement's materials are mapped from item hash to count. A repeated item
            // keeps its last count but appears twice in the path. A missing requirement or
            // materials array leaves the path empty, and nothing more happens.
            JSONObject argument = requirementsList.get(mCollectibleFullDefinition.getMaterialRequirementHash());
            if (argument != null) {
                try {
                    materials = argument.getJSONArray("materials");
                    for (int j = 0; j < materials.length(); j++) {
                        JSONObject single = materials.getJSONObject(j);
                        long itemHash = single.getLong("itemHash");
                        int count = single.getInt("count");
                        materialList.put(itemHash, count);
                        path.append(itemHash).append(", ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (path.length() > 0) {
                // Removes the trailing separator, so "11, 22, " becomes "11, 22".
                path.setLength(path.length() - 2);
                defineCostItems(view, materialList, path);
            }
        }
    }

    //defineCostItems
    ///////////////////////////////////////////////////////////////////////////
    private void defineCostItems(View view, HashMap<Long, Integer> materialList, StringBuilder path) {
        mApiHelperFunctions.defineItems(path);
        mApiHelperFunctions.setDefinitionsListener(
                costItemList -> {
                    // getCostList pairs each fetched cost item definition with its count from
                    // materialList.
                    ArrayList<CollectibleCurrencyInfo> costList = mCommonFunctions.getCostList(costItemList, materialList);
                    setCollectibleCostRecyclerAdapter(view, costList);
                }
        );
    }

    //setCollectibleCostRecyclerAdapter
    ///////////////////////////////////////////////////////////////////////////
    private void setCollectibleCostRecyclerAdapter(View view, ArrayList<CollectibleCurrencyInfo> costList) {
        // An empty cost list leaves this method without revealing anything.
        if (getContext() != null && costList.size() > 0) {
            LinearLayout linearLayoutCollectibleDetailsStats = view.findViewById(R.id.linear_layout_collectible_details_stats);
            LinearLayout linearLayoutPerksAndMods = view.findViewById(R.id.linear_layout_details_perks_and_mods);
            LinearLayout linearLayoutCollectibleDetailsCosts = view.findViewById(R.id.linear_layout_collectible_details_costs);
            RecyclerView recyclerViewCollectibleDetailsCosts = view.findViewById(R.id.recycler_view_collectible_details_costs);
            recyclerViewCollectibleDetailsCosts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewCollectibleDetailsCosts.setAdapter(
                    new CollectibleCostsRecyclerAdapter(getContext(), costList)
            );

            // This is the reveal step for collectibles with a cost. The progress layout is hidden,
            // then stats (for the same buckets as in setPerksAndMods), perks and mods, and costs
            // fade in.
            hideProgressView(view);

            String bucketName = mCollectibleFullDefinition.getBucketName();
            if (mCommonFunctions.isWeapon(bucketName, "not_found") ||
                    mCommonFunctions.isHelmet(bucketName, "not_found") ||
                    mCommonFunctions.isGauntlets(bucketName, "not_found") ||
                    mCommonFunctions.isChestArmor(bucketName, "not_found") ||
                    mCommonFunctions.isLegArmor(bucketName, "not_found")) {
                fadeLinearLayoutIn(linearLayoutCollectibleDetailsStats);
            }

            fadeLinearLayoutIn(linearLayoutPerksAndMods);
            fadeLinearLayoutIn(linearLayoutCollectibleDetailsCosts);
        }
    }
}
