package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PerkListsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ArmorEnergyRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.AvailableModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.StatsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.WeaponsArmorV1ParentRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailsFragment extends Fragment {

    /**
     * Helper used throughout for fonts, image loading, item-type checks (weapon, armor, ghost,
     * sparrow, ship), perk list splitting and stat change maps; one instance per fragment.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Shared singleton that supplies the selected item, the current character id, the player and
     * vault item map and the plug set and plug definition maps; plug and stat changes are written
     * back into its item map so they outlive this fragment.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();

    /**
     * Root view kept from onViewCreated so reloadComponentInfo can rebuild the component sections
     * without a new view being passed in.
     */
    private View mView;
    /**
     * Scroll container that the cosmetic sections scroll to the bottom after they open or after a
     * cosmetic candidate is picked.
     */
    private NestedScrollView mNestedScrollViewDetails;
    /**
     * Search fields for the four available-plug lists, in index order 0 to 3; assigned in
     * setClearButtonsAndEditText and given name suggestions each time setAvailableModsRecyclerView
     * runs for their index.
     */
    private AutoCompleteTextView mEditTextWeaponMods;
    private AutoCompleteTextView mEditTextWeaponCosmetics;
    private AutoCompleteTextView mEditTextArmorMods;
    private AutoCompleteTextView mEditTextArmorCosmetics;

    /**
     * Item on display, read from DataStorage in onViewCreated and reloadComponentInfo; socket,
     * stat and energy updates mutate this object directly before being pushed into the stored item
     * list.
     */
    private ItemFullDefinition mSelectedItem;

    /**
     * Adapters for the equipped socket grids, one per index 0 to 3, created in setMods only when
     * that section's list is non-empty; the apply callbacks refresh them with updateRecyclerView
     * after a successful insert.
     */
    private ModsRecyclerAdapter mWeaponsArmorV1ModsRecyclerAdapter;
    private ModsRecyclerAdapter mWeaponsArmorV1CosmeticsRecyclerAdapter;
    private ModsRecyclerAdapter mArmorV2ModsRecyclerAdapter;
    private ModsRecyclerAdapter mArmorV2CosmeticsRecyclerAdapter;

    /**
     * Adapters for the candidate lists under a tapped socket, null until the first socket tap for
     * that index; they are then created once and reused through updateList, and
     * getAvailableModsRecyclerView returns them for search filtering.
     */
    private AvailableModsRecyclerAdapter mWeaponsArmorV1AvailableModsRecyclerAdapter;
    private AvailableModsRecyclerAdapter mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter;
    private AvailableModsRecyclerAdapter mArmorV2AvailableModsRecyclerAdapter;
    private AvailableModsRecyclerAdapter mArmorV2AvailableCosmeticsRecyclerAdapter;

    /**
     * Energy bar adapter, set only when the item has an energy capacity other than -1, which is
     * why updateArmorEnergy checks it for null.
     */
    private ArmorEnergyRecyclerAdapter mArmorEnergyRecyclerAdapter;

    /**
     * Stats adapter, left null unless setStatsLayout recognises a weapon or one of the five armor
     * slots; every preview or apply call on it is guarded by a null check.
     */
    private StatsRecyclerAdapter mStatsRecyclerAdapter;

    /**
     * Perk grid adapter for weapons and V1-style items, created only when the perk list is
     * non-empty; the perk apply callback reloads it after a successful insert.
     */
    private WeaponsArmorV1ParentRecyclerAdapter mWeaponsArmorV1ParentRecyclerAdapter;

    /**
     * Display source read from the "display_source" argument; the value 2 marks the vendor case,
     * which delays the component sections and leaves the apply buttons untouched in
     * setModInfoLayout. It is also passed into every grid adapter.
     */
    private int mDisplaySource;

    /**
     * Plug that currently sits in the socket the user tapped, set by the mod (index 0, 2) or
     * cosmetic (index 1, 3) grid listener and replaced by a rebuilt copy after a successful apply.
     * One pair serves both item families, since only one family is shown at a time.
     */
    private NodeDefinition mEquippedMod;
    private NodeDefinition mEquippedCosmetic;
    /**
     * mSelectedPerk is the last perk tapped in the perk grid; mSelectedMod and mSelectedCosmetic
     * are the last candidates tapped in an available-plug list. The apply buttons send these, and
     * they are compared with the equipped plug to decide whether the apply button stays visible.
     */
    private NodeDefinition mSelectedPerk;
    private NodeDefinition mSelectedMod;
    private NodeDefinition mSelectedCosmetic;

    /**
     * Allow at most one insert request per category at a time: a click sets the flag false and the
     * result callback sets it true again whether the call succeeded or not. Weapon mods and armor
     * V2 mods share the mods flag, and both cosmetic buttons share the cosmetics flag.
     */
    private boolean canMakeInsertCallForPerks = true;
    private boolean canMakeInsertCallForMods = true;
    private boolean canMakeInsertCallForCosmetics = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the helper reports the singleton destroyed, the method returns before any field or
        // view is set, so mView, mSelectedItem and every adapter stay null.
        if (mCommonFunctions.isSingletonDestroyed()) {
            return;
        }

        Bundle bundle = getArguments();
        // Bundle.getInt and getBoolean return 0 and false for missing keys, so an absent
        // display_source is treated as a non-vendor source and an absent status as not yet loaded.
        mDisplaySource = bundle.getInt("display_source");
        boolean vendorComponentsStatus = bundle.getBoolean("vendor_components_status");
        mSelectedItem = mDataStorage.getSelectedItem();
        // setReferences must run first: it stores mView for reloadComponentInfo and the scroll
        // view that the cosmetic listeners created further down use.
        setReferences(view);
        checkToDisplayFailureStrings(view);
        setScreenshotLayout(view);
        setDescription(view);
        checkToDisplayItemComponents(view, vendorComponentsStatus);
    }

    /**
     * For the vendor source, objectives, stats and sockets are drawn only when the vendor
     * components have arrived; otherwise a toast is shown and the three sections stay hidden until
     * reloadComponentInfo draws them. Any other source draws them straight away.
     */
    private void checkToDisplayItemComponents(View view, boolean vendorComponentsStatus) {
        if (mDisplaySource == 2) { // Vendor
            if (vendorComponentsStatus) {
                setObjectives(view);
                setStatsLayout(view);
                setPerksAndMods(view);
            }
            else {
                mCommonFunctions.displayToast(getContext(), "Loading perks and stats for this item...", Toast.LENGTH_SHORT, true);
            }
        }
        else {
            setObjectives(view);
            setStatsLayout(view);
            setPerksAndMods(view);
        }
    }

    private void setReferences(View view) {
        mView = view;
        mNestedScrollViewDetails = view.findViewById(R.id.nested_scroll_view_details);
    }

    /**
     * Only the vendor source shows failure strings; when getFailureStrings returns an empty
     * string, the text view keeps the visibility set in its layout.
     */
    private void checkToDisplayFailureStrings(View view) {
        if (getContext() != null) {
            if (mDisplaySource == 2) { // Vendor
                TextView textViewDetailsFailureStrings = view.findViewById(R.id.text_view_details_failure_strings);
                textViewDetailsFailureStrings.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
                String failureStrings = getFailureStrings();
                if (!failureStrings.equals("")) {
                    textViewDetailsFailureStrings.setText(failureStrings);
                    textViewDetailsFailureStrings.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Joins the item's failure strings with newlines, with no separator before the first: ["A",
     * "B", "C"] becomes "A\nB\nC". A null or empty list gives an empty string, which the caller
     * treats as nothing to show.
     */
    private String getFailureStrings() {
        StringBuilder failureStringsStringBuilder = new StringBuilder();
        ArrayList<String> failureIndexesList = mSelectedItem.getFailureIndexesList();

        if (failureIndexesList != null && failureIndexesList.size() > 0) {
            for (int i = 0; i < failureIndexesList.size(); i++) {
                String currentFailureIndex = failureIndexesList.get(i);
                if (i == 0) {
                    failureStringsStringBuilder.append(currentFailureIndex);
                }
                else {
                    failureStringsStringBuilder.append("\n").append(currentFailureIndex);
                }
            }
        }

        return failureStringsStringBuilder.toString();
    }

    /**
     * Loads the item screenshot through a Fresco controller. Once the final image is set, the
     * listener swaps the frame's background for a border, loads the secondary and ammo-type icons,
     * fades the image in over 200 ms and hides the progress layout when the fade ends.
     */
    private void setScreenshotLayout(View view) {
        if (getContext() != null) {
            FrameLayout frameLayoutScreenshot = view.findViewById(R.id.frame_layout_details_screenshot);
            LinearLayout linearLayoutProgress = view.findViewById(R.id.linear_layout_details_progress);
            SimpleDraweeView simpleDraweeViewScreenshot = view.findViewById(R.id.image_view_details_screenshot);
            ImageView imageViewSecondaryIcon = view.findViewById(R.id.image_view_details_secondary_icon);
            ImageView imageViewAmmoType = view.findViewById(R.id.image_view_details_ammo_type);

            String secondaryIconUrl = mSelectedItem.getSecondaryIconUrl();
            // When the secondary icon is the missing-icon path, the image is only fetched into
            // Picasso's cache; the image listener below skips loading it into the view in that
            // case.
            if (secondaryIconUrl.equals("/img/misc/missing_icon.png")) {
                Picasso.with(getContext()).load("https://www.bungie.net" + secondaryIconUrl).fetch(); // Cache missing icon
            }

            // Width-to-height ratio of about 1.78, so a view 360 px wide is drawn about 202 px
            // tall.
            simpleDraweeViewScreenshot.setAspectRatio(1.77777777778f);

            // onFinalImageSet can run after the fragment has been detached, so it checks
            // getContext before touching resources or loading icons.
            final BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (getContext() != null) {
                        frameLayoutScreenshot.setBackground(null);
                        simpleDraweeViewScreenshot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner));
                        if (!secondaryIconUrl.equals("/img/misc/missing_icon.png")) { // Valid
                            mCommonFunctions.loadImage(getContext(), secondaryIconUrl, imageViewSecondaryIcon);
                        }
                        mCommonFunctions.loadAmmoTypeIcon(getContext(), mSelectedItem.getAmmoType(), imageViewAmmoType, true);
                        // Alpha animates up to 1, and the progress layout is set to GONE only in
                        // onAnimationEnd, so it stays in place until the fade has finished.
                        simpleDraweeViewScreenshot.animate().alpha(1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                linearLayoutProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                    }
                }

                // On a load failure nothing changes: the progress layout stays visible and neither
                // the secondary icon nor the ammo icon is loaded.
                @Override
                public void onFailure(String id, Throwable throwable) {}
            };

            // The URI is the fixed host prefix followed by the item's relative screenshot path,
            // the same prefix used for the cached missing icon above.
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setUri("https://www.bungie.net" + mSelectedItem.getScreenshotUrl())
                    .setControllerListener(controllerListener);

            simpleDraweeViewScreenshot.setController(pipelineDraweeControllerBuilder.build());
        }
    }

    /**
     * Shows the item description in the regular font with an italic style.
     */
    private void setDescription(View view) {
        if (getContext() != null) {
            TextView textViewDetailsDescription = view.findViewById(R.id.text_view_details_description);
            textViewDetailsDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);
            textViewDetailsDescription.setText(mSelectedItem.getDescription());
        }
    }

    /**
     * Runs only when the item has at least one plug objective list; the masterwork, attunement or
     * crafted-level, and pattern hint sections each reveal themselves, and the heading is made
     * visible after them.
     */
    private void setObjectives(View view) {
        if (getContext() != null && mSelectedItem.getPlugObjectivesMap().size() > 0) {
            TextView textViewDetailsObjectives = view.findViewById(R.id.text_view_details_objectives);
            textViewDetailsObjectives.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsObjectives.setText("OBJECTIVES");

            setMasterwork(view);
            setAttunementProgressOrCraftedWeaponLevel(view);
            setPatternProgressInfo(view);

            textViewDetailsObjectives.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans every objective list for a kill-count objective and shows its icon and "Description:
     * value" text, for example "Enemies Defeated: 1523". The break only leaves the inner loop, so
     * when several lists hold a match, the last list scanned sets the text.
     */
    private void setMasterwork(View view) {
        LinearLayout linearLayoutDetailsObjectives = view.findViewById(R.id.linear_layout_details_objectives);
        LinearLayout linearLayoutDetailsMasterwork = view.findViewById(R.id.linear_layout_details_masterwork);
        ImageView imageViewDetailsMasterworkIcon = view.findViewById(R.id.image_view_details_masterwork_icon);
        TextView textViewDetailsMasterworkProgress = view.findViewById(R.id.text_view_details_masterwork_progress);

        textViewDetailsMasterworkProgress.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        for (ArrayList<ObjectiveInfo> objectiveList : mSelectedItem.getPlugObjectivesMap().values()) {
            for (int i = 0; i < objectiveList.size(); i++) {
                ObjectiveInfo objectiveInfo = objectiveList.get(i);
                if (objectiveInfo.getProgressDescription().equals("Enemies Defeated")) {
                    mCommonFunctions.loadImage(getContext(), objectiveInfo.getObjectiveIconUrl(), imageViewDetailsMasterworkIcon);
                    textViewDetailsMasterworkProgress.setText("Enemies Defeated: " + objectiveInfo.getProgressValue());
                    linearLayoutDetailsMasterwork.setVisibility(View.VISIBLE);
                    linearLayoutDetailsObjectives.setVisibility(View.VISIBLE);
                    break;
                }
                else if (objectiveInfo.getProgressDescription().equals("Crucible Opponents Defeated")) {
                    mCommonFunctions.loadImage(getContext(), objectiveInfo.getObjectiveIconUrl(), imageViewDetailsMasterworkIcon);
                    textViewDetailsMasterworkProgress.setText("Crucible Opponents Defeated: " + objectiveInfo.getProgressValue());
                    linearLayoutDetailsMasterwork.setVisibility(View.VISIBLE);
                    linearLayoutDetailsObjectives.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Fills one progress row in one of two modes. For a highlighted item with an "Attunement
     * Progress" objective, it shows a green bar with that objective's percentage. For a crafted
     * item, it pairs the "Weapon Level" and "Level Progress" objectives of the same list and shows
     * "Weapon Lv. N" with the level-progress percentage.
     */
    private void setAttunementProgressOrCraftedWeaponLevel(View view) {
        LinearLayout linearLayoutDetailsObjectives = view.findViewById(R.id.linear_layout_details_objectives);
        LinearLayout linearLayoutDetailsAttunementProgress = view.findViewById(R.id.linear_layout_details_attunement_progress);
        LinearLayout linearLayoutDetailsAttunementCheckboxOutside = view.findViewById(R.id.linear_layout_details_attunement_checkbox_outside);
        ImageView imageViewDetailsAttunementCheckBoxInside = view.findViewById(R.id.image_view_details_attunement_check_box_inside);
        ProgressBar progressBarDetailsAttunement = view.findViewById(R.id.progress_bar_details_attunement);
        TextView textViewDetailsAttunementDescription = view.findViewById(R.id.text_view_details_attunement_description);
        TextView textViewDetailsAttunementValue = view.findViewById(R.id.text_view_details_attunement_value);

        textViewDetailsAttunementDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewDetailsAttunementValue.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        for (ArrayList<ObjectiveInfo> objectiveList : mSelectedItem.getPlugObjectivesMap().values()) {
            // Reset for each objective list, so a crafted weapon's level and level-progress
            // objectives are paired only when both sit in the same list.
            ObjectiveInfo weaponLevelObjectiveInfo = null;
            ObjectiveInfo levelProgressObjectiveInfo = null;
            for (int i = 0; i < objectiveList.size(); i++) {
                ObjectiveInfo objectiveInfo = objectiveList.get(i);
                if (mSelectedItem.isHighlightedObjective() && objectiveInfo.getProgressDescription().equals("Attunement Progress")) { // Show progress bar
                    progressBarDetailsAttunement.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorProgressGreen), PorterDuff.Mode.SRC_IN);

                    linearLayoutDetailsAttunementProgress.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorHighlightedObjectiveWithAlpha));
                    progressBarDetailsAttunement.setMax((int) 100);
                    // The percentage is rounded from a double division: progress 37 of 120 gives
                    // 30.83, shown as 31 and drawn on a bar with a maximum of 100.
                    int percentageCompleted = (int) Math.round(((double) objectiveInfo.getProgressValue()/objectiveInfo.getCompletionValue())*100);
                    progressBarDetailsAttunement.setProgress(percentageCompleted);
                    textViewDetailsAttunementDescription.setText("Attunement Progress");
                    textViewDetailsAttunementValue.setText(String.valueOf(percentageCompleted) + "%");

                    // A completed attunement shows the inner check mark and hides the bar; the
                    // text still shows the percentage.
                    if (objectiveInfo.isComplete()) {
                        imageViewDetailsAttunementCheckBoxInside.setVisibility(View.VISIBLE);
                        progressBarDetailsAttunement.setVisibility(View.GONE);
                    }

                    linearLayoutDetailsAttunementProgress.setVisibility(View.VISIBLE);

                    // Check if objectives linear layout is hidden
                    if (linearLayoutDetailsObjectives.getVisibility() == View.GONE) {
                        linearLayoutDetailsObjectives.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                else if (mSelectedItem.isCrafted()) {
                    if (objectiveInfo.getProgressDescription().equals("Weapon Level")) {
                        weaponLevelObjectiveInfo = objectiveInfo;
                    }
                    else if (objectiveInfo.getProgressDescription().equals("Level Progress")) {
                        levelProgressObjectiveInfo = objectiveInfo;
                    }

                    if (weaponLevelObjectiveInfo != null && levelProgressObjectiveInfo != null) { // Show progress bar
                        // Crafted mode has no completion check box, so the outer box is hidden and
                        // the bar uses the highlight color on a faint white background.
                        linearLayoutDetailsAttunementCheckboxOutside.setVisibility(View.GONE);

                        progressBarDetailsAttunement.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorHighlightedObjective), PorterDuff.Mode.SRC_IN);

                        linearLayoutDetailsAttunementProgress.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhiteTransparentAlpha9));
                        progressBarDetailsAttunement.setMax((int) 100);
                        // Same rounding as attunement: level progress 450 of 1000 gives 45%, while
                        // the label takes the raw weapon level value, for example "Weapon Lv. 12".
                        int percentageCompleted = (int) Math.round(((double) levelProgressObjectiveInfo.getProgressValue()/levelProgressObjectiveInfo.getCompletionValue())*100);
                        progressBarDetailsAttunement.setProgress(percentageCompleted);
                        textViewDetailsAttunementDescription.setText("Weapon Lv. " + weaponLevelObjectiveInfo.getProgressValue());
                        textViewDetailsAttunementValue.setText(String.valueOf(percentageCompleted) + "%");

                        linearLayoutDetailsAttunementProgress.setVisibility(View.VISIBLE);

                        // Check if objectives linear layout is hidden
                        if (linearLayoutDetailsObjectives.getVisibility() == View.GONE) {
                            linearLayoutDetailsObjectives.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds a fixed hint about where to check pattern progress, only for items flagged as having a
     * highlighted objective.
     */
    private void setPatternProgressInfo(View view) {
        if (getContext() != null) {
            if (mSelectedItem.isHighlightedObjective()) {
                TextView textViewDetailsPatternProgressInfo = view.findViewById(R.id.text_view_details_pattern_progress_info);
                textViewDetailsPatternProgressInfo.setTypeface(mCommonFunctions.getRegularFont(getContext()));
                textViewDetailsPatternProgressInfo.setText("Check pattern progress in Journey > Misc > Patterns & Catalysts");
                textViewDetailsPatternProgressInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stats are drawn only for weapons and the five armor slots; for any other item the section
     * stays hidden and mStatsRecyclerAdapter stays null, which every later preview or apply call
     * checks for.
     */
    private void setStatsLayout(View view) {
        if (getContext() != null) {
            String bucketName = mSelectedItem.getBucketName();
            String secondaryBucketName = mSelectedItem.getSecondaryBucketName();

            if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isHelmet(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isGauntlets(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isChestArmor(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isLegArmor(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isClassArmor(bucketName, secondaryBucketName)) { // Valid, show stats for weapon or armor
                LinearLayout linearLayoutDetailsStats = view.findViewById(R.id.linear_layout_details_stats);
                TextView textViewDetailsStats = view.findViewById(R.id.text_view_details_stats);
                textViewDetailsStats.setTypeface(mCommonFunctions.getRegularFont(getContext()));
                textViewDetailsStats.setText("STATS");
                textViewDetailsStats.setVisibility(View.VISIBLE);

                RecyclerView recyclerViewDetailsStats = (RecyclerView) view.findViewById(R.id.recycler_view_details_stats);
                boolean showBlastRadius = mSelectedItem.getStatsMap().containsKey("Blast Radius");
                // The helper chooses which stat names to list and in what order from the bucket
                // names, the item type name and the stats present; the adapter then reads the
                // values from the same stats map.
                ArrayList<String> statNameList = mCommonFunctions.getStatNames(mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), mSelectedItem.getItemTypeName(), mSelectedItem.getStatsMap());
                mStatsRecyclerAdapter = new StatsRecyclerAdapter(getContext(), statNameList, mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName());
                recyclerViewDetailsStats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerViewDetailsStats.setAdapter(mStatsRecyclerAdapter);
                linearLayoutDetailsStats.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the views of both socket layouts, sets fonts and labels, and wires the apply
     * buttons and search fields. It then fills exactly one family: weapons, armor without energy,
     * sparrows and ships use the V1 layout (perks, mods index 0, intrinsic trait, cosmetics index
     * 1); armor with energy and ghosts use the V2 layout (energy, mods index 2, perk, cosmetics
     * index 3). Any other item gets only the heading.
     */
    private void setPerksAndMods(View view) {
        if (getContext() != null) {
            // Weapons setup
            TextView textViewDetailsPerksAndMods = view.findViewById(R.id.text_view_details_perks_and_mods);
            LinearLayout linearLayoutDetailsWeaponsAndArmorV1 = view.findViewById(R.id.linear_layout_details_weapons_and_armor_v1);
            LinearLayout linearLayoutDetailsIntrinsicTraits = view.findViewById(R.id.linear_layout_details_intrinsic_traits);
            LinearLayout linearLayoutDetailsAvailableWeaponModsMain = view.findViewById(R.id.linear_layout_details_available_weapon_mods_main);
            LinearLayout linearLayoutDetailsAvailableWeaponMods = view.findViewById(R.id.linear_layout_details_available_weapon_mods);
            LinearLayout linearLayoutDetailsAvailableWeaponCosmeticsMain = view.findViewById(R.id.linear_layout_details_available_weapon_cosmetics_main);
            LinearLayout linearLayoutDetailsAvailableWeaponCosmetics = view.findViewById(R.id.linear_layout_details_available_weapon_cosmetics);
            RecyclerView recyclerViewDetailsWeaponPerks = view.findViewById(R.id.recycler_view_details_weapon_perks);
            RecyclerView recyclerViewDetailsWeaponMods = view.findViewById(R.id.recycler_view_details_weapon_mods);
            RecyclerView recyclerViewDetailsAvailableWeaponMods = view.findViewById(R.id.recycler_view_details_available_weapon_mods);
            RecyclerView recyclerViewDetailsWeaponCosmetics = view.findViewById(R.id.recycler_view_details_weapon_cosmetics);
            RecyclerView recyclerViewDetailsAvailableWeaponCosmetics = view.findViewById(R.id.recycler_view_details_available_weapon_cosmetics);
            ImageView imageViewDetailsIntrinsicTraitIcon = view.findViewById(R.id.image_view_details_intrinsic_traits_icon);
            TextView textViewDetailsIntrinsicTraitName = view.findViewById(R.id.text_view_details_intrinsic_traits_name);
            TextView textViewDetailsIntrinsicTraitDescription = view.findViewById(R.id.text_view_details_intrinsic_traits_description);
            LinearLayout linearLayoutDetailsWeaponPerksInfo = view.findViewById(R.id.linear_layout_details_weapon_perks_info);
            TextView textViewDetailsWeaponPerksInfoName = view.findViewById(R.id.text_view_details_weapon_perks_info_name);
            TextView textViewDetailsWeaponPerksInfoDescription = view.findViewById(R.id.text_view_details_weapon_perks_info_description);
            TextView textViewDetailsWeaponPerksInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_perks_info_stat_changes);
            TextView textViewDetailsWeaponPerksApplyButton = view.findViewById(R.id.text_view_details_weapon_perks_apply_button);
            LinearLayout linearLayoutDetailsWeaponModsInfo = view.findViewById(R.id.linear_layout_details_weapon_mods_info);
            TextView textViewDetailsWeaponModsInfoName = view.findViewById(R.id.text_view_details_weapon_mods_info_name);
            TextView textViewDetailsWeaponModsInfoDescription = view.findViewById(R.id.text_view_details_weapon_mods_info_description);
            TextView textViewDetailsWeaponModsInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_mods_info_stat_changes);
            TextView textViewDetailsWeaponModsApplyButton = view.findViewById(R.id.text_view_details_weapon_mods_apply_button);
            LinearLayout linearLayoutDetailsWeaponCosmeticsInfo = view.findViewById(R.id.linear_layout_details_weapon_cosmetics_info);
            TextView textViewDetailsWeaponCosmeticsInfoName = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_name);
            TextView textViewDetailsWeaponCosmeticsInfoDescription = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_description);
            TextView textViewDetailsWeaponCosmeticsInfoStatChanges = view.findViewById(R.id.text_view_details_weapon_cosmetics_info_stat_changes);
            TextView textViewDetailsWeaponCosmeticsApplyButton = view.findViewById(R.id.text_view_details_weapon_cosmetics_apply_button);

            // Each NodeInfoViews groups an info panel with its name, description, stat-change text
            // and apply button, so setModInfoLayout and the adapters can fill any section the same
            // way.
            NodeInfoViews weaponPerkInfoViews = new NodeInfoViews(linearLayoutDetailsWeaponPerksInfo, textViewDetailsWeaponPerksInfoName, textViewDetailsWeaponPerksInfoDescription, textViewDetailsWeaponPerksInfoStatChanges, textViewDetailsWeaponPerksApplyButton);
            NodeInfoViews weaponModInfoViews = new NodeInfoViews(linearLayoutDetailsWeaponModsInfo, textViewDetailsWeaponModsInfoName, textViewDetailsWeaponModsInfoDescription, textViewDetailsWeaponModsInfoStatChanges, textViewDetailsWeaponModsApplyButton);
            NodeInfoViews weaponCosmeticInfoViews = new NodeInfoViews(linearLayoutDetailsWeaponCosmeticsInfo, textViewDetailsWeaponCosmeticsInfoName, textViewDetailsWeaponCosmeticsInfoDescription, textViewDetailsWeaponCosmeticsInfoStatChanges, textViewDetailsWeaponCosmeticsApplyButton);

            // Armor setup
            LinearLayout linearLayoutDetailsArmorV2 = view.findViewById(R.id.linear_layout_details_armor_v2);
            LinearLayout linearLayoutDetailsArmorPerk = view.findViewById(R.id.linear_layout_details_armor_perk);
            LinearLayout linearLayoutDetailsAvailableArmorV2ModsMain = view.findViewById(R.id.linear_layout_details_available_armor_v2_mods_main);
            LinearLayout linearLayoutDetailsAvailableArmorV2Mods = view.findViewById(R.id.linear_layout_details_available_armor_v2_mods);
            LinearLayout linearLayoutDetailsAvailableArmorV2CosmeticsMain = view.findViewById(R.id.linear_layout_details_available_armor_v2_cosmetics_main);
            LinearLayout linearLayoutDetailsAvailableArmorV2Cosmetics = view.findViewById(R.id.linear_layout_details_available_armor_v2_cosmetics);
            LinearLayout linearLayoutDetailsArmorV2Tier = view.findViewById(R.id.linear_layout_details_armor_v2_tier);
            RecyclerView recyclerViewDetailsArmorEnergy = view.findViewById(R.id.recycler_view_details_armor_energy);
            RecyclerView recyclerViewDetailsArmorV2Mods = view.findViewById(R.id.recycler_view_details_armor_v2_mods);
            RecyclerView recyclerViewDetailsArmorV2Cosmetics = view.findViewById(R.id.recycler_view_details_armor_v2_cosmetics);
            RecyclerView recyclerViewDetailsAvailableArmorV2Mods = view.findViewById(R.id.recycler_view_details_available_armor_v2_mods);
            RecyclerView recyclerViewDetailsAvailableArmorV2Cosmetics = view.findViewById(R.id.recycler_view_details_available_armor_v2_cosmetics);
            TextView textViewDetailsArmorV2Tier = view.findViewById(R.id.text_view_details_armor_v2_tier);
            LinearLayout linearLayoutDetailsArmorV2ModsInfo = view.findViewById(R.id.linear_layout_details_armor_v2_mods_info);
            TextView textViewDetailsArmorV2ModsInfoName = view.findViewById(R.id.text_view_details_armor_v2_mods_info_name);
            TextView textViewDetailsArmorV2ModsInfoDescription = view.findViewById(R.id.text_view_details_armor_v2_mods_info_description);
            TextView textViewDetailsArmorV2ModsInfoStatChanges = view.findViewById(R.id.text_view_details_armor_v2_mods_info_stat_changes);
            TextView textViewDetailsArmorV2ModsApplyButton = view.findViewById(R.id.text_view_details_armor_v2_mods_apply_button);
            LinearLayout linearLayoutDetailsArmorV2CosmeticsInfo = view.findViewById(R.id.linear_layout_details_armor_v2_cosmetics_info);
            TextView textViewDetailsArmorV2CosmeticsInfoName = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_name);
            TextView textViewDetailsArmorV2CosmeticsInfoDescription = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_description);
            TextView textViewDetailsArmorV2CosmeticsInfoStatChanges = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_info_stat_changes);
            TextView textViewDetailsArmorV2CosmeticsApplyButton = view.findViewById(R.id.text_view_details_armor_v2_cosmetics_apply_button);

            NodeInfoViews armorV2ModInfoViews = new NodeInfoViews(linearLayoutDetailsArmorV2ModsInfo, textViewDetailsArmorV2ModsInfoName, textViewDetailsArmorV2ModsInfoDescription, textViewDetailsArmorV2ModsInfoStatChanges, textViewDetailsArmorV2ModsApplyButton);
            NodeInfoViews armorV2CosmeticInfoViews = new NodeInfoViews(linearLayoutDetailsArmorV2CosmeticsInfo, textViewDetailsArmorV2CosmeticsInfoName, textViewDetailsArmorV2CosmeticsInfoDescription, textViewDetailsArmorV2CosmeticsInfoStatChanges, textViewDetailsArmorV2CosmeticsApplyButton);
            ImageView imageViewDetailsArmorPerkIcon = view.findViewById(R.id.image_view_details_armor_perk_icon);
            TextView textViewDetailsEnergyCapacity = view.findViewById(R.id.text_view_details_energy_capacity);
            TextView textViewDetailsEnergyUnused = view.findViewById(R.id.text_view_details_energy_unused);

            TextView textViewDetailsArmorPerkName = view.findViewById(R.id.text_view_details_armor_perk_name);
            TextView textViewDetailsArmorPerkDescription = view.findViewById(R.id.text_view_details_armor_perk_description);

            // Typeface
            textViewDetailsPerksAndMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponPerksInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDetailsWeaponPerksInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponPerksInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponPerksApplyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponModsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDetailsWeaponModsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponModsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponModsApplyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponCosmeticsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDetailsWeaponCosmeticsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponCosmeticsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsWeaponCosmeticsApplyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2ModsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDetailsArmorV2ModsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2ModsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2ModsApplyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2CosmeticsInfoName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDetailsArmorV2CosmeticsInfoDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2CosmeticsInfoStatChanges.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewDetailsArmorV2CosmeticsApplyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // General
            textViewDetailsPerksAndMods.setText("PERKS & MODS");
            textViewDetailsPerksAndMods.setVisibility(View.VISIBLE);
            textViewDetailsWeaponPerksApplyButton.setText("Apply");
            textViewDetailsWeaponModsApplyButton.setText("Apply");
            textViewDetailsWeaponCosmeticsApplyButton.setText("Apply");
            textViewDetailsArmorV2ModsApplyButton.setText("Apply");
            textViewDetailsArmorV2CosmeticsApplyButton.setText("Apply");

            // Apply buttons and search fields for both families are wired before the family is
            // chosen; the buttons of the family that is not shown stay inside a hidden layout.
            setApplyButtons(textViewDetailsWeaponPerksApplyButton, textViewDetailsWeaponModsApplyButton, textViewDetailsWeaponCosmeticsApplyButton, textViewDetailsArmorV2ModsApplyButton, textViewDetailsArmorV2CosmeticsApplyButton);
            setClearButtonsAndEditText(view);
            setCategoryNames(view);

            String bucketName = mSelectedItem.getBucketName();
            String secondaryBucketName = mSelectedItem.getSecondaryBucketName();

            // An energy type of -1 means the item has no energy. setApplyButtons, setCategoryNames
            // and getAvailableModsForSocket derive the same flag again, so all four must agree for
            // lists and headings to match.
            boolean hasEnergy = false;
            if (mSelectedItem.getEnergyType() != -1) {
                hasEnergy = true;
            }

            // Splits the item's full plug list into perk columns, mods, cosmetics and the
            // intrinsic trait; the energy flag is passed in, so the same plugs can be sorted
            // differently for V2 armor.
            PerkListsInfo perkListsInfo = mCommonFunctions.getPerkLists(mSelectedItem.getCompletePlugsList(), hasEnergy);

            // Same branch test as setCategoryNames, so the headings always match the layout that
            // is filled; && binds tighter than ||, so armor needs no energy to land here.
            if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) ||
                    (mCommonFunctions.isArmor(bucketName, secondaryBucketName) && !hasEnergy) ||
                    mCommonFunctions.isSparrow(bucketName, secondaryBucketName) ||
                    mCommonFunctions.isShip(bucketName, secondaryBucketName)) {

                setWeaponAndArmorV1Perks(recyclerViewDetailsWeaponPerks, weaponPerkInfoViews, perkListsInfo.getPerksList());

                setMods(recyclerViewDetailsWeaponMods, recyclerViewDetailsAvailableWeaponMods, linearLayoutDetailsAvailableWeaponModsMain, linearLayoutDetailsAvailableWeaponMods, perkListsInfo.getModsList(), 0, weaponModInfoViews);

                setIntrinsicTraitOrArmorPerk(linearLayoutDetailsIntrinsicTraits, imageViewDetailsIntrinsicTraitIcon, textViewDetailsIntrinsicTraitName, textViewDetailsIntrinsicTraitDescription, perkListsInfo.getIntrinsicTrait1());

                setMods(recyclerViewDetailsWeaponCosmetics, recyclerViewDetailsAvailableWeaponCosmetics, linearLayoutDetailsAvailableWeaponCosmeticsMain, linearLayoutDetailsAvailableWeaponCosmetics, perkListsInfo.getCosmeticsList(), 1, weaponCosmeticInfoViews);

                linearLayoutDetailsWeaponsAndArmorV1.setVisibility(View.VISIBLE);
            }
            else if (mCommonFunctions.isArmor(bucketName, secondaryBucketName) && hasEnergy || mCommonFunctions.isGhost(bucketName, secondaryBucketName)) {
                // Check for available energy
                if (mSelectedItem.getEnergyCapacity() != -1) {
                    setArmorEnergy(textViewDetailsEnergyCapacity, textViewDetailsEnergyUnused, recyclerViewDetailsArmorEnergy);
                }
                else { // Do not show if no energy available, like a ghost
                    textViewDetailsArmorV2Tier.setVisibility(View.GONE);
                    recyclerViewDetailsArmorEnergy.setVisibility(View.GONE);
                    linearLayoutDetailsArmorV2Tier.setVisibility(View.GONE);
                }

                setMods(recyclerViewDetailsArmorV2Mods, recyclerViewDetailsAvailableArmorV2Mods, linearLayoutDetailsAvailableArmorV2ModsMain, linearLayoutDetailsAvailableArmorV2Mods, perkListsInfo.getModsList(), 2, armorV2ModInfoViews);


                // Set armor perk
                setIntrinsicTraitOrArmorPerk(linearLayoutDetailsArmorPerk, imageViewDetailsArmorPerkIcon, textViewDetailsArmorPerkName, textViewDetailsArmorPerkDescription, perkListsInfo.getIntrinsicTrait1());

                setMods(recyclerViewDetailsArmorV2Cosmetics, recyclerViewDetailsAvailableArmorV2Cosmetics, linearLayoutDetailsAvailableArmorV2CosmeticsMain, linearLayoutDetailsAvailableArmorV2Cosmetics, perkListsInfo.getCosmeticsList(), 3, armorV2CosmeticInfoViews);

                linearLayoutDetailsArmorV2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the energy capacity and the unused energy: 0 unused reads "Charged", anything else
     * reads "Unused  N" with two spaces, for example "Unused  3".
     */
    private void setArmorEnergy(TextView textViewEnergyCapacity, TextView textViewEnergyUnused, RecyclerView recyclerViewArmorEnergy) {
        textViewEnergyCapacity.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewEnergyUnused.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        textViewEnergyCapacity.setText(String.valueOf(mSelectedItem.getEnergyCapacity()));

        int energyUnused = mSelectedItem.getEnergyUnused();
        if (energyUnused == 0) {
            textViewEnergyUnused.setText("Charged");
        }
        else {
            textViewEnergyUnused.setText("Unused  " + energyUnused);
        }

        setArmorEnergyRecyclerView(recyclerViewArmorEnergy);
    }

    private void setArmorEnergyRecyclerView(RecyclerView recyclerView) {
        // Ten spans per row with vertical scrolling turned off, so the grid does not scroll on its
        // own inside the nested scroll view.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 10) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The helper turns used, unused and capacity into the list of energy steps that the grid
        // draws.
        mArmorEnergyRecyclerAdapter = new ArmorEnergyRecyclerAdapter(getContext(), mCommonFunctions.getEnergyStepList(mSelectedItem.getEnergyUsed(), mSelectedItem.getEnergyUnused(), mSelectedItem.getEnergyCapacity()));
        recyclerView.setAdapter(mArmorEnergyRecyclerAdapter);
    }

    /**
     * Wires the five apply buttons with the same pattern. A click is accepted only when that
     * category's flag is free and something is selected; it dims the button, snapshots the
     * selection and sends insertSocket. The result callback restores the flag and alpha, and on
     * success updates the local plug list, stats and grids. It then compares the snapshot with the
     * current selection to hide the button or keep it for a newer pick. A failure shows the error
     * for the action result.
     */
    private void setApplyButtons(TextView textViewDetailsWeaponPerksApplyButton, TextView textViewDetailsWeaponModsApplyButton, TextView textViewDetailsWeaponCosmeticsApplyButton, TextView textViewDetailsArmorV2ModsApplyButton, TextView textViewDetailsArmorV2CosmeticsApplyButton) {
        // Computed once when the buttons are wired and reused in every callback to rebuild the mod
        // and cosmetic lists from the updated plug list.
        boolean hasEnergy = mSelectedItem.getEnergyType() != -1;

        // Perks Apply Button
        textViewDetailsWeaponPerksApplyButton.setOnClickListener(v -> {
            if (canMakeInsertCallForPerks && mSelectedPerk != null) {
                canMakeInsertCallForPerks = false;
                textViewDetailsWeaponPerksApplyButton.setAlpha(0.5f);
                // The hash is copied before the request, because the user can tap another perk
                // while the call is in flight and mSelectedPerk would then point to the new one.
                long selectedPerkPlugHash = mSelectedPerk.getPlugHash();

                // Stat changes are worked out from the perk before the request and written to the
                // item by updateStats only on success.
                HashMap<String, Integer> selectedPerkStatChanges = mCommonFunctions.getStatChangesForWeaponsAndArmorV1(mSelectedPerk, true,true);

                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedPerk);

                inventoryCalls.setActionResultListener(actionResult -> {
                    canMakeInsertCallForPerks = true;
                    textViewDetailsWeaponPerksApplyButton.setAlpha(1.0f);

                    if (actionResult.getResult().equals("success")) {
                        // The plug list is marked first and the stats second, so that the reloaded
                        // perk grid and the refreshed stats adapter both read the updated item.
                        updateSocketStatusForPerks(selectedPerkPlugHash);
                        updateStats(selectedPerkStatChanges);
                        mWeaponsArmorV1ParentRecyclerAdapter.reloadRecyclerView();
                        if (mStatsRecyclerAdapter != null) {
                            mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);

                            // If the applied perk is still selected, the stats are applied as they
                            // are; if another perk was tapped meanwhile, the stats are applied
                            // with false and then previewed for that newer perk.
                            if (mSelectedPerk.getPlugHash() == selectedPerkPlugHash) {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);
                            }
                            else {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), false);
                                mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForWeaponsAndArmorV1(mSelectedPerk, true,true));
                            }
                        }

                        // The button hides when the applied perk is still the selection, and stays
                        // visible when the user has moved to another perk that can still be
                        // applied.
                        if (selectedPerkPlugHash == mSelectedPerk.getPlugHash()) { // Set the apply button to gone if rolling successful
                            textViewDetailsWeaponPerksApplyButton.setVisibility(View.GONE);
                        }
                        else {
                            textViewDetailsWeaponPerksApplyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                    }
                });
            }
        });

        // Weapon mods button
        textViewDetailsWeaponModsApplyButton.setOnClickListener(v -> {
            if (canMakeInsertCallForMods && mSelectedMod != null) {
                canMakeInsertCallForMods = false;
                textViewDetailsWeaponModsApplyButton.setAlpha(0.5f);
                // The selection is cloned, so the object kept for the result callback is not
                // affected if the candidate list hands out a different mod before the call
                // returns.
                NodeDefinition equippedMod = mSelectedMod.clone();
                HashMap<String, Integer> equippedModStatChanges = mCommonFunctions.getStatChangesForWeaponsAndArmorV1(mSelectedMod, true, true);

                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedMod);

                inventoryCalls.setActionResultListener(actionResult -> {
                    canMakeInsertCallForMods = true;
                    textViewDetailsWeaponModsApplyButton.setAlpha(1.0f);

                    if (actionResult.getResult().equals("success")) {
                        // Type 0 marks this as a weapon mod, so updateSocketStatusForMods stores
                        // the rebuilt plug as mEquippedMod and replaces it in the plug list before
                        // the mods grid is rebuilt below.
                        updateSocketStatusForMods(equippedMod, 0);
                        updateStats(equippedModStatChanges);

                        // The grid gets a new mods list cut from the updated full plug list, so
                        // the swapped plug appears in its socket position.
                        mWeaponsArmorV1ModsRecyclerAdapter.updateRecyclerView(mCommonFunctions.getPerkLists(mSelectedItem.getCompletePlugsList(), hasEnergy).getModsList());
                        if (mStatsRecyclerAdapter != null) {
                            mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);
                            if (mSelectedMod.getPlugHash() == equippedMod.getPlugHash()) {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);
                            }
                            else {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), false);
                                mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForWeaponsAndArmorV1(mSelectedMod, true, true));
                            }
                        }

                        if (equippedMod.getPlugHash() == mSelectedMod.getPlugHash()) { // Set the apply button to gone if rolling successful
                            textViewDetailsWeaponModsApplyButton.setVisibility(View.GONE);
                        }
                        else {
                            textViewDetailsWeaponModsApplyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                    }
                });
            }
        });

        // Weapon cosmetics button
        textViewDetailsWeaponCosmeticsApplyButton.setOnClickListener(v -> {
            if (canMakeInsertCallForCosmetics && mSelectedCosmetic != null) {
                canMakeInsertCallForCosmetics = false;
                textViewDetailsWeaponCosmeticsApplyButton.setAlpha(0.5f);
                // Cosmetics carry no stat changes, so the callback only swaps the plug and
                // refreshes the cosmetics grid.
                NodeDefinition equippedCosmetic = mSelectedCosmetic.clone();

                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedCosmetic);

                inventoryCalls.setActionResultListener(actionResult -> {
                    canMakeInsertCallForCosmetics = true;
                    textViewDetailsWeaponCosmeticsApplyButton.setAlpha(1.0f);

                    if (actionResult.getResult().equals("success")) {
                        updateSocketStatusForMods(equippedCosmetic, 1);

                        mWeaponsArmorV1CosmeticsRecyclerAdapter.updateRecyclerView(mCommonFunctions.getPerkLists(mSelectedItem.getCompletePlugsList(), hasEnergy).getCosmeticsList());

                        if (equippedCosmetic.getPlugHash() == mSelectedCosmetic.getPlugHash()) { // Set the apply button to gone if rolling successful
                            textViewDetailsWeaponCosmeticsApplyButton.setVisibility(View.GONE);
                        }
                        else {
                            textViewDetailsWeaponCosmeticsApplyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                    }
                });
            }
        });

        // Armor V2 Mods button
        textViewDetailsArmorV2ModsApplyButton.setOnClickListener(v -> {
            if (canMakeInsertCallForMods && mSelectedMod != null) {
                canMakeInsertCallForMods = false;
                textViewDetailsArmorV2ModsApplyButton.setAlpha(0.5f);
                NodeDefinition equippedMod = mSelectedMod.clone();

                // Armor V2 stat changes are worked out against the mod currently in the socket, so
                // they reflect the swap and not just the new mod alone.
                HashMap<String, Integer> equippedModStatChanges = mCommonFunctions.getStatChangesForArmorV2(mSelectedMod, mEquippedMod, true);

                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedMod);

                inventoryCalls.setActionResultListener(actionResult -> {
                    canMakeInsertCallForMods = true;
                    textViewDetailsArmorV2ModsApplyButton.setAlpha(1.0f);

                    if (actionResult.getResult().equals("success")) {
                        // updateArmorEnergy must run before updateSocketStatusForMods, because it
                        // reads the old cost from mEquippedMod, which the next call overwrites
                        // with the new mod.
                        updateArmorEnergy(equippedMod);
                        updateSocketStatusForMods(equippedMod, 2);
                        updateStats(equippedModStatChanges);

                        mArmorV2ModsRecyclerAdapter.updateRecyclerView(mCommonFunctions.getPerkLists(mSelectedItem.getCompletePlugsList(), hasEnergy).getModsList());

                        if (mStatsRecyclerAdapter != null) {
                            mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);
                            if (mSelectedMod.getPlugHash() == equippedMod.getPlugHash()) {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), true);
                            }
                            else {
                                mStatsRecyclerAdapter.applyStatChanges(mSelectedItem.getStatsMap(), mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName(), false);
                                mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForArmorV2(mSelectedMod, mEquippedMod, true));
                            }
                        }

                        if (equippedMod.getPlugHash() == mSelectedMod.getPlugHash()) {
                            textViewDetailsArmorV2ModsApplyButton.setVisibility(View.GONE);
                        }
                        else {
                            textViewDetailsArmorV2ModsApplyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                    }
                });
            }
        });

        // Armor V2 cosmetics button
        textViewDetailsArmorV2CosmeticsApplyButton.setOnClickListener(v -> {
            if (canMakeInsertCallForCosmetics && mSelectedCosmetic != null) {
                canMakeInsertCallForCosmetics = false;
                textViewDetailsArmorV2CosmeticsApplyButton.setAlpha(0.5f);
                NodeDefinition equippedCosmetic = mSelectedCosmetic.clone();

                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedCosmetic);

                inventoryCalls.setActionResultListener(actionResult -> {
                    canMakeInsertCallForCosmetics = true;
                    textViewDetailsArmorV2CosmeticsApplyButton.setAlpha(1.0f);

                    if (actionResult.getResult().equals("success")) {
                        // Type 3 stores the rebuilt plug as mEquippedCosmetic and swaps it into
                        // the plug list before the armor cosmetics grid is rebuilt.
                        updateSocketStatusForMods(equippedCosmetic, 3);

                        mArmorV2CosmeticsRecyclerAdapter.updateRecyclerView(mCommonFunctions.getPerkLists(mSelectedItem.getCompletePlugsList(), hasEnergy).getCosmeticsList());

                        if (equippedCosmetic.getPlugHash() == mSelectedCosmetic.getPlugHash()) {
                            textViewDetailsArmorV2CosmeticsApplyButton.setVisibility(View.GONE);
                        }
                        else {
                            textViewDetailsArmorV2CosmeticsApplyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                    }
                });
            }
        });
    }

    /**
     * Moves energy by the cost difference between the old and the new mod: replacing a cost-3 mod
     * with a cost-5 mod gives a difference of -2, so used goes from 4 to 6 and unused from 6 to 4.
     * The energy grid is then rebuilt from the new counts.
     */
    private void updateArmorEnergy(NodeDefinition equippedMod) {
        int costDifference = mEquippedMod.getEnergyCost() - equippedMod.getEnergyCost();

        mSelectedItem.setEnergyUsed(mSelectedItem.getEnergyUsed() - costDifference);
        mSelectedItem.setEnergyUnused(mSelectedItem.getEnergyUnused() + costDifference);

        // The energy adapter only exists when the item has an energy capacity
        if (mArmorEnergyRecyclerAdapter != null) {
            mArmorEnergyRecyclerAdapter.updateAdapter(mCommonFunctions.getEnergyStepList(mSelectedItem.getEnergyUsed(), mSelectedItem.getEnergyUnused(), mSelectedItem.getEnergyCapacity()));
        }
    }

    /**
     * Marks the applied perk active in its column. It first finds the row holding the hash, and if
     * the hash appears in several rows, the last one wins. It then makes that plug the only active
     * one in the row and copies the plug list onto the stored item with the same instance id. If
     * no row holds the hash, the plug list is left as it was but is still copied back.
     */
    private void updateSocketStatusForPerks(long selectedPerkPlugHash) {
        int newActiveRow = -1;

        // ROLL: Find the row with the selectedPerkPlugHash
        for (int row = 0; row < mSelectedItem.getCompletePlugsList().size(); row++) {
            for (int column = 0; column < mSelectedItem.getCompletePlugsList().get(row).size(); column++) {
                long plugHash = mSelectedItem.getCompletePlugsList().get(row).get(column).getPlugHash();

                if (selectedPerkPlugHash == plugHash) {
                    newActiveRow = row;
                }
            }
        }

        if (newActiveRow != -1) {
            for (int i = 0; i < mSelectedItem.getCompletePlugsList().get(newActiveRow).size(); i++) {
                if (selectedPerkPlugHash == mSelectedItem.getCompletePlugsList().get(newActiveRow).get(i).getPlugHash()) {
                    mSelectedItem.getCompletePlugsList().get(newActiveRow).get(i).setActive(true);
                }
                else {
                    mSelectedItem.getCompletePlugsList().get(newActiveRow).get(i).setActive(false);
                }
            }
        }

        // ROLL: Update DataStorage playerItemsMap instance
        String characterId = mDataStorage.getCharacterId();
        String bucketName = mSelectedItem.getBucketName();
        if (characterId.equals("vault")) {
            bucketName = mSelectedItem.getSecondaryBucketName();
        }
        ArrayList<ItemFullDefinition> itemList = mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketName);
        // A missing bucket gives a null list and the stored copy is skipped; otherwise only the
        // first item with a matching instance id is updated.
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getInstanceId().equals(mSelectedItem.getInstanceId())) {
                    itemList.get(i).setCompletePlugsList(mSelectedItem.getCompletePlugsList());
                    break;
                }
            }
        }
    }

    /**
     * Builds a new plug from the applied mod's fields with fixed flag arguments and keeps it as
     * the equipped mod (types 0 and 2) or cosmetic (types 1 and 3). It then replaces the plug at
     * the same row and column in the item's plug list and copies that list onto the stored item.
     */
    private void updateSocketStatusForMods(NodeDefinition equippedMod, int modType) {
        NodeDefinition modifiedEquippedMod = new NodeDefinition(equippedMod.getPlugHash(), equippedMod.getPlugIndex(), equippedMod.getClassType(), equippedMod.isEnabled(), true, true, equippedMod.getSocketCategoryHash(), equippedMod.getReusablePlugSetHash(), equippedMod.getSandboxPerkHash(), equippedMod.getRow(), equippedMod.getColumn(), equippedMod.getEnergyCost(), equippedMod.getIconUrl(), equippedMod.getWatermarkUrl(), equippedMod.getNodeName(), equippedMod.getNodeDescription(), equippedMod.getSocketCategoryName(), equippedMod.getPerkType(), equippedMod.getInvestmentStatsMap(), false);

        // Store as the equipped mod or cosmetic
        if (modType == 0 || modType == 2) { // Equipped mod
            mEquippedMod = modifiedEquippedMod;
        }
        else { // Equipped cosmetic
            mEquippedCosmetic = modifiedEquippedMod;
        }

        int newActiveRow = -1;
        int newActiveColumn = -1;

        // ROLL: Find the plug at the equipped mod's row and column
        for (int row = 0; row < mSelectedItem.getCompletePlugsList().size(); row++) {
            for (int column = 0; column < mSelectedItem.getCompletePlugsList().get(row).size(); column++) {
                // The location is matched on the plug's own row and column fields, which
                // getAvailableModsForSocket copied from the tapped socket; when several plugs
                // match, the last one found is replaced.
                if (mSelectedItem.getCompletePlugsList().get(row).get(column).getColumn() == equippedMod.getColumn() &&
                        mSelectedItem.getCompletePlugsList().get(row).get(column).getRow() == equippedMod.getRow()) {
                    newActiveRow = row;
                    newActiveColumn = column;
                }
            }
        }

        // When no plug matches the location, only the equipped field above changes; neither the
        // plug list nor the stored item is touched.
        if (newActiveRow != -1) {
            // Removing and then adding at the same index keeps the plug's position in its row
            // list, so grids cut from this list keep their order.
            mSelectedItem.getCompletePlugsList().get(newActiveRow).remove(newActiveColumn);
            mSelectedItem.getCompletePlugsList().get(newActiveRow).add(newActiveColumn, modifiedEquippedMod);
            equippedMod.setActive(false);

            // ROLL: Update DataStorage playerItemsMap instance
            String characterId = mDataStorage.getCharacterId();
            String bucketName = mSelectedItem.getBucketName();
            if (characterId.equals("vault")) {
                bucketName = mSelectedItem.getSecondaryBucketName();
            }
            ArrayList<ItemFullDefinition> itemList = mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketName);
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i).getInstanceId().equals(mSelectedItem.getInstanceId())) {
                        itemList.get(i).setCompletePlugsList(mSelectedItem.getCompletePlugsList());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes each new stat value into the item's stats map; names that the map does not hold are
     * skipped. The whole map is then set on the stored item with the same instance id, using the
     * same vault bucket rule as the socket updates.
     */
    private void updateStats(HashMap<String, Integer> statChanges) {
        // Iterate and update the stats after a perk or mod has changed
        for (Map.Entry<String, Integer> statChangeSet : statChanges.entrySet()) {
            String statName = statChangeSet.getKey();
            int newStatValue = statChangeSet.getValue();
            if (mSelectedItem.getStatsMap().get(statName) != null) {
                mSelectedItem.getStatsMap().get(statName).setValue(newStatValue);
            }
        }

        // ROLL: Update playerItemsMap->item statsMap
        String characterId = mDataStorage.getCharacterId();
        String bucketName = mSelectedItem.getBucketName();
        if (characterId.equals("vault")) {
            bucketName = mSelectedItem.getSecondaryBucketName();
        }
        ArrayList<ItemFullDefinition> itemList = mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketName);
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).getInstanceId().equals(mSelectedItem.getInstanceId())) {
                    itemList.get(i).setStatsMap(mSelectedItem.getStatsMap());
                    break;
                }
            }
        }
    }

    /**
     * Sets the section headings for whichever family setPerksAndMods fills, using the same branch
     * test. Sparrows hide the intrinsic and cosmetics headings, ships also hide the perks heading,
     * and ghosts hide the armor perk heading.
     */
    private void setCategoryNames(View view) {
        String bucketName = mSelectedItem.getBucketName();
        String secondaryBucketName = mSelectedItem.getSecondaryBucketName();

        boolean hasEnergy = false;
        if (mSelectedItem.getEnergyType() != -1) {
            hasEnergy = true;
        }

        if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) ||
                (mCommonFunctions.isArmor(bucketName, secondaryBucketName) && !hasEnergy) ||
                mCommonFunctions.isSparrow(bucketName, secondaryBucketName) ||
                mCommonFunctions.isShip(bucketName, secondaryBucketName)) {

            TextView perksTextView = view.findViewById(R.id.text_view_details_weapon_perks);
            TextView modsTextView = view.findViewById(R.id.text_view_details_weapon_mods);
            TextView intrinsicTraitsTextView = view.findViewById(R.id.text_view_details_intrinsic_traits);
            TextView cosmeticsTextView = view.findViewById(R.id.text_view_details_weapon_cosmetics);

            // Typeface
            perksTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            modsTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            intrinsicTraitsTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            cosmeticsTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

            // Text
            if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName)) {
                perksTextView.setText("WEAPON PERKS");
                modsTextView.setText("WEAPON MODS");
                intrinsicTraitsTextView.setText("INTRINSIC TRAITS");
                cosmeticsTextView.setText("WEAPON COSMETICS");
            }
            else if (mCommonFunctions.isArmor(bucketName, secondaryBucketName)) {
                perksTextView.setText("ARMOR PERKS");
                modsTextView.setText("ARMOR MODS");
                intrinsicTraitsTextView.setText("ARMOR PERKS");
                cosmeticsTextView.setText("ARMOR COSMETICS");
            }
            else if (mCommonFunctions.isSparrow(bucketName, secondaryBucketName)) {
                // The uppercase call turns the label into "VEHICLE PERKS", matching the other
                // headings.
                perksTextView.setText("Vehicle Perks".toUpperCase());
                modsTextView.setText("VEHICLE MODS");
                intrinsicTraitsTextView.setVisibility(View.GONE);
                cosmeticsTextView.setVisibility(View.GONE);
            }
            else if (mCommonFunctions.isShip(bucketName, secondaryBucketName)) {
                modsTextView.setText("VEHICLE MODS");
                perksTextView.setVisibility(View.GONE);
                intrinsicTraitsTextView.setVisibility(View.GONE);
                cosmeticsTextView.setVisibility(View.GONE);
            }
        }
        else if (mCommonFunctions.isArmor(bucketName, secondaryBucketName) && hasEnergy || mCommonFunctions.isGhost(bucketName, secondaryBucketName)) {
            TextView tierTextView = view.findViewById(R.id.text_view_details_armor_v2_tier);
            TextView perksTextView = view.findViewById(R.id.text_view_details_armor_perk);
            TextView modsTextView = view.findViewById(R.id.text_view_details_armor_v2_mods);
            TextView cosmeticsTextView = view.findViewById(R.id.text_view_details_armor_v2_cosmetics);

            tierTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            perksTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            modsTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            cosmeticsTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

            if (mCommonFunctions.isArmor(bucketName, secondaryBucketName)) {
                tierTextView.setText("ARMOR TIER");
                perksTextView.setText("ARMOR PERKS");
                modsTextView.setText("ARMOR MODS");
                cosmeticsTextView.setText("ARMOR COSMETICS");
            }
            else {
                tierTextView.setText("GHOST TIER");
                modsTextView.setText("GHOST MODS");
                cosmeticsTextView.setText("Ghost Cosmetics".toUpperCase());
                perksTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the four search fields and their Clear buttons, then wires each pair with the index of
     * its section so that filtering and clearing reach the right candidate adapter.
     */
    private void setClearButtonsAndEditText(View view) {
        TextView weaponModsClearButton = view.findViewById(R.id.text_view_details_available_weapon_mods_clear_button);
        mEditTextWeaponMods = view.findViewById(R.id.auto_complete_text_view_details_available_weapon_mods);
        TextView weaponCosmeticsClearButton = view.findViewById(R.id.text_view_details_available_weapon_cosmetics_clear_button);
        mEditTextWeaponCosmetics = view.findViewById(R.id.auto_complete_text_view_details_available_weapon_cosmetics);
        TextView armorModsClearButton = view.findViewById(R.id.text_view_details_available_armor_v2_mods_clear_button);
        mEditTextArmorMods = view.findViewById(R.id.auto_complete_text_view_details_available_armor_v2_mods);
        TextView armorCosmeticsClearButton = view.findViewById(R.id.text_view_details_available_armor_v2_cosmetics_clear_button);
        mEditTextArmorCosmetics = view.findViewById(R.id.auto_complete_text_view_details_available_armor_v2_cosmetics);

        // Typeface
        weaponModsClearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextWeaponMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        weaponCosmeticsClearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextWeaponCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        armorModsClearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextArmorMods.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        armorCosmeticsClearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextArmorCosmetics.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // General
        weaponModsClearButton.setText("Clear");
        mEditTextWeaponMods.setHint("Search by name");
        weaponCosmeticsClearButton.setText("Clear");
        mEditTextWeaponCosmetics.setHint("Search by name");
        armorModsClearButton.setText("Clear");
        mEditTextArmorMods.setHint("Search by name");
        armorCosmeticsClearButton.setText("Clear");
        mEditTextArmorCosmetics.setHint("Search by name");

        // Set listeners
        setEditText(view, mEditTextWeaponMods, 0);
        setClearButton(weaponModsClearButton, mEditTextWeaponMods, 0);
        setEditText(view, mEditTextWeaponCosmetics, 1);
        setClearButton(weaponCosmeticsClearButton, mEditTextWeaponCosmetics, 1);
        setEditText(view, mEditTextArmorMods, 2);
        setClearButton(armorModsClearButton, mEditTextArmorMods, 2);
        setEditText(view, mEditTextArmorCosmetics, 3);
        setClearButton(armorCosmeticsClearButton, mEditTextArmorCosmetics, 3);
    }

    /**
     * Filters the section's candidate list either when the keyboard's Done action is pressed (the
     * event is then consumed) or when a suggestion is picked from the dropdown.
     */
    private void setEditText(View view, AutoCompleteTextView autoCompleteTextView, int index) {
        // Enter
        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                filterList(view, autoCompleteTextView, index);
                return true;
            }
            return false;
        });

        autoCompleteTextView.setOnItemClickListener((parent, view1, position, id) -> {
            filterList(view, autoCompleteTextView, index);
        });
    }

    private void filterList(View view, AutoCompleteTextView autoCompleteTextView, int index) {
        // Hides the keyboard using the root view's window token and clears focus before filtering,
        // so the filtered list is not covered by the keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        autoCompleteTextView.clearFocus();
        // The adapter filters by the field's current text; getAvailableModsRecyclerView returns
        // null for an index whose candidate list has not been opened yet.
        getAvailableModsRecyclerView(index).filterList(autoCompleteTextView.getText().toString());
    }

    /**
     * Empties the search field and resets that section's filter with an empty string; the two
     * cosmetic sections (indexes 1 and 3) also scroll the page to the bottom.
     */
    private void setClearButton(TextView textView, AutoCompleteTextView autoCompleteTextView, int index) {
        textView.setOnClickListener(v -> {
            autoCompleteTextView.setText("");

            getAvailableModsRecyclerView(index).filterList("");

            if (index == 1 || index == 3) {
                scrollToBottom();
            }
        });
    }

    /**
     * Despite its name, returns the candidate adapter for an index (0 weapon mods, 1 weapon
     * cosmetics, 2 armor V2 mods, 3 armor V2 cosmetics), and null for any other index or one not
     * yet created.
     */
    private AvailableModsRecyclerAdapter getAvailableModsRecyclerView(int index) {
        switch (index) {
            case 0:
                return mWeaponsArmorV1AvailableModsRecyclerAdapter;
            case 1:
                return mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter;
            case 2:
                return mArmorV2AvailableModsRecyclerAdapter;
            case 3:
                return mArmorV2AvailableCosmeticsRecyclerAdapter;
            default:
                return null;
        }
    }

    /**
     * Lays out the perk columns side by side, one span per inner list, so four perk columns give a
     * four-span grid. A non-null tap stores the perk and previews its stat changes, or clears the
     * preview when the perk is already active. A null tap only clears the preview and keeps the
     * previous mSelectedPerk. An empty list hides the grid.
     */
    private void setWeaponAndArmorV1Perks(RecyclerView recyclerViewDetailsWeaponOrArmorPerks, NodeInfoViews nodeInfoViews, ArrayList<ArrayList<NodeDefinition>> perksList) {
        if (perksList.size() > 0) {
            recyclerViewDetailsWeaponOrArmorPerks.setLayoutManager(new GridLayoutManager(getContext(), perksList.size()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            mWeaponsArmorV1ParentRecyclerAdapter = new WeaponsArmorV1ParentRecyclerAdapter(getContext(), nodeInfoViews, perksList, mDisplaySource);

            mWeaponsArmorV1ParentRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                if (nodeDefinition != null) {
                    // Preview stats
                    mSelectedPerk = nodeDefinition;
                    if (mStatsRecyclerAdapter != null) {
                        if (!nodeDefinition.isActive()) {
                            mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForWeaponsAndArmorV1(nodeDefinition, true, true));
                        }
                        else {
                            mStatsRecyclerAdapter.previewStatChanges(new HashMap<>());
                        }
                    }
                }
                else {
                    // Revert stat preview
                    if (mStatsRecyclerAdapter != null) {
                        mStatsRecyclerAdapter.previewStatChanges(new HashMap<>());
                    }
                }
            });
            recyclerViewDetailsWeaponOrArmorPerks.setAdapter(mWeaponsArmorV1ParentRecyclerAdapter);
        }
        else {
            recyclerViewDetailsWeaponOrArmorPerks.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the five-span grid of equipped plugs for one section, picked by index. Tapping a
     * socket toggles the candidate panel: it opens for a new socket and closes when the open
     * socket's column is tapped again. Example: tap column 2 to open, tap column 3 to switch, tap
     * column 3 again to close. An empty list leaves the section unset.
     */
    private void setMods(RecyclerView recyclerViewMods, RecyclerView recyclerViewAvailableMods, LinearLayout linearLayoutAvailableModsMain, LinearLayout linearLayoutAvailableMods, ArrayList<NodeDefinition> perksList, int index, NodeInfoViews nodeInfoViews) {
        if (perksList.size() > 0) {
            recyclerViewMods.setLayoutManager(new GridLayoutManager(getContext(), 5) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            if (index == 0) { // Weapon Mods
                mWeaponsArmorV1ModsRecyclerAdapter = new ModsRecyclerAdapter(getContext(), perksList, mDisplaySource);

                mWeaponsArmorV1ModsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    // Short-circuit evaluation means the equipped mod is read only while the panel
                    // is open, which is only after an earlier tap has set it.
                    if (linearLayoutAvailableModsMain.getVisibility() == View.GONE || mEquippedMod.getColumn() != nodeDefinition.getColumn()) {
                        // The tapped socket's plug becomes the equipped mod that later stat
                        // comparisons and the apply button's visibility check use.
                        mEquippedMod = nodeDefinition;

                        getAvailableModsForSocket(recyclerViewAvailableMods, linearLayoutAvailableMods, nodeDefinition, index, nodeInfoViews);

                        // Set the ui for the details of the mod
                        setModInfoLayout(nodeDefinition, mEquippedMod, mSelectedMod, nodeInfoViews, index);

                        linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Closing a mods panel also clears any stat preview left by a candidate;
                        // cosmetic panels have no stat preview to clear.
                        if (mStatsRecyclerAdapter != null) {
                            mStatsRecyclerAdapter.previewStatChanges(new HashMap<>());
                        }
                        linearLayoutAvailableModsMain.setVisibility(View.GONE);
                    }
                });

                recyclerViewMods.setAdapter(mWeaponsArmorV1ModsRecyclerAdapter);
            }
            else if (index == 1) { // Weapon Cosmetics
                mWeaponsArmorV1CosmeticsRecyclerAdapter = new ModsRecyclerAdapter(getContext(), perksList, mDisplaySource);

                mWeaponsArmorV1CosmeticsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    if (linearLayoutAvailableModsMain.getVisibility() == View.GONE || mEquippedCosmetic.getColumn() != nodeDefinition.getColumn()) {
                        mEquippedCosmetic = nodeDefinition;

                        getAvailableModsForSocket(recyclerViewAvailableMods, linearLayoutAvailableMods, nodeDefinition, index, nodeInfoViews);

                        // Set the ui for the details of the mod
                        setModInfoLayout(nodeDefinition, mEquippedCosmetic, mSelectedCosmetic, nodeInfoViews, index);

                        // Scrolling is posted with a 100 ms delay, so it runs after the panel
                        // below has been made visible and laid out and can reach the new bottom.
                        mNestedScrollViewDetails.postDelayed(() -> {
                            mNestedScrollViewDetails.fullScroll(View.FOCUS_DOWN);
                        }, 100);

                        linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                    }
                    else {
                        linearLayoutAvailableModsMain.setVisibility(View.GONE);
                    }
                });

                recyclerViewMods.setAdapter(mWeaponsArmorV1CosmeticsRecyclerAdapter);
            }
            else if (index == 2) { // Armor V2
                mArmorV2ModsRecyclerAdapter = new ModsRecyclerAdapter(getContext(), perksList, mDisplaySource);

                mArmorV2ModsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    if (linearLayoutAvailableModsMain.getVisibility() == View.GONE || mEquippedMod.getColumn() != nodeDefinition.getColumn()) {
                        mEquippedMod = nodeDefinition;

                        getAvailableModsForSocket(recyclerViewAvailableMods, linearLayoutAvailableMods, nodeDefinition, index, nodeInfoViews);

                        // Set the ui for the details of the mod
                        setModInfoLayout(nodeDefinition, mEquippedMod, mSelectedMod, nodeInfoViews, index);

                        linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (mStatsRecyclerAdapter != null) {
                            mStatsRecyclerAdapter.previewStatChanges(new HashMap<>());
                        }
                        linearLayoutAvailableModsMain.setVisibility(View.GONE);
                    }
                });

                recyclerViewMods.setAdapter(mArmorV2ModsRecyclerAdapter);
            }
            else if (index == 3) { // Armor V2 Cosmetics
                mArmorV2CosmeticsRecyclerAdapter = new ModsRecyclerAdapter(getContext(), perksList, mDisplaySource);

                mArmorV2CosmeticsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    if (linearLayoutAvailableModsMain.getVisibility() == View.GONE || mEquippedCosmetic.getColumn() != nodeDefinition.getColumn()) {
                        mEquippedCosmetic = nodeDefinition;

                        getAvailableModsForSocket(recyclerViewAvailableMods, linearLayoutAvailableMods, nodeDefinition, index, nodeInfoViews);

                        // Set the ui for the details of the mod
                        setModInfoLayout(nodeDefinition, mEquippedCosmetic, mSelectedCosmetic, nodeInfoViews, index);

                        mNestedScrollViewDetails.postDelayed(() -> {
                            mNestedScrollViewDetails.fullScroll(View.FOCUS_DOWN);
                        }, 100);

                        linearLayoutAvailableModsMain.setVisibility(View.VISIBLE);
                    }
                    else {
                        linearLayoutAvailableModsMain.setVisibility(View.GONE);
                    }
                });

                recyclerViewMods.setAdapter(mArmorV2CosmeticsRecyclerAdapter);
            }
        }
    }

    /**
     * Posts the same delayed full scroll that the cosmetic socket listeners use, for the Clear
     * buttons and cosmetic candidate taps.
     */
    private void scrollToBottom() {
        mNestedScrollViewDetails.postDelayed(() -> {
            mNestedScrollViewDetails.fullScroll(View.FOCUS_DOWN);
        }, 100);
    }

    /**
     * Builds the candidate list for a tapped socket. It looks up the plug set stored under the
     * socket's reusable plug set hash and resolves each plug hash to its definition. Armor mods
     * are filtered by energy and class type. The result is shown with matching name suggestions,
     * or the list is hidden when empty. If the plug maps are not ready yet, a toast asks the user
     * to retry.
     */
    private void getAvailableModsForSocket(RecyclerView recyclerView, LinearLayout linearLayout, NodeDefinition nodeDefinition, int index, NodeInfoViews nodeInfoViews) {
        HashMap<Long, ArrayList<PlugInfo>> plugSetsMap = mDataStorage.getPlugSetsMap();
        HashMap<Long, NodeDefinition> plugDefinitionMap = mDataStorage.getPlugDefinitionMap();

        // Armor mod filtering applies only when the item has an energy type other than -1; items
        // without energy list every resolved plug.
        boolean showArmorMods = true;
        if (mSelectedItem.getEnergyType() == -1) { // No energy
            showArmorMods = false;
        }

        if (plugSetsMap != null && plugDefinitionMap != null) {

            // Get the current list of mods for the selected socket
            long selectedSocketReusablePlugSetHash = nodeDefinition.getReusablePlugSetHash();
            ArrayList<PlugInfo> availablePlugsList = plugSetsMap.get(selectedSocketReusablePlugSetHash);

            // Use the hashes to get each availablePlugNode
            ArrayList<NodeDefinition> availablePlugsNodeList = new ArrayList<>();
            ArrayList<String> availablePlugNameList = new ArrayList<>();
            if (availablePlugsList != null) {
                for (int i = 0; i < availablePlugsList.size(); i++) {
                    // Plug hashes without a definition are skipped; the class type comes from the
                    // plug set entry, not from the definition.
                    NodeDefinition availablePlugNode = plugDefinitionMap.get(availablePlugsList.get(i).getPlugHash());
                    int classType = availablePlugsList.get(i).getClassType();

                    // Check to make sure not null
                    if (availablePlugNode != null) {
                        // These definitions come from the shared map in DataStorage and are
                        // changed in place to carry the tapped socket's plug set, index, row,
                        // column and category, so a candidate sent to insertSocket and later
                        // matched by updateSocketStatusForMods points at this socket.
                        availablePlugNode.setReusablePlugSetHash(selectedSocketReusablePlugSetHash);
                        availablePlugNode.setPlugIndex(nodeDefinition.getPlugIndex());
                        availablePlugNode.setRow(nodeDefinition.getRow());
                        availablePlugNode.setColumn(nodeDefinition.getColumn());
                        availablePlugNode.setSocketCategoryHash(nodeDefinition.getSocketCategoryHash());
                        availablePlugNode.setSocketCategoryName(nodeDefinition.getSocketCategoryName());

                        // A candidate is kept when its energy type equals the item's, is 0 or is
                        // -1, and its class type is -1 or equals the item's class. Example: for an
                        // item with energy 2 and class 1, a plug with energy 3 is dropped, a plug
                        // with energy 0 and class 1 is kept, and one with class 0 is dropped.
                        if (nodeDefinition.getSocketCategoryName().equals("ARMOR MODS") && showArmorMods) {
                            // Check energy type
                            if (mSelectedItem.getEnergyType() == availablePlugNode.getEnergyType() || availablePlugNode.getEnergyType() == 0 || availablePlugNode.getEnergyType() == -1) {
                                if (classType != -1) { // Class type available
                                    if (mSelectedItem.getClassType() == classType) { // Class type for armor matches available mod class type
                                        availablePlugsNodeList.add(availablePlugNode);
                                        availablePlugNameList.add(availablePlugNode.getNodeName());
                                    }
                                }
                                else { // No class type
                                    availablePlugsNodeList.add(availablePlugNode);
                                    availablePlugNameList.add(availablePlugNode.getNodeName());
                                }
                            }
                        }
                        else {
                            availablePlugsNodeList.add(availablePlugNode);
                            availablePlugNameList.add(availablePlugNode.getNodeName());
                        }
                    }
                }
            }

            // Show if current mod array size > 0
            if (availablePlugsNodeList.size() > 0) {
                setAvailableModsRecyclerView(recyclerView, availablePlugsNodeList, availablePlugNameList, index, nodeInfoViews);

                linearLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (index == 0 || index == 2) { // Weapon or armor mods
                    if (mStatsRecyclerAdapter != null) {
                        mStatsRecyclerAdapter.previewStatChanges(new HashMap<>());
                    }
                }

                linearLayout.setVisibility(View.GONE);
            }
        }
        else {
            mCommonFunctions.displayToast(getContext(), "Preparing mods/cosmetics list. Please try again in a few seconds.", Toast.LENGTH_LONG, false);
        }
    }

    /**
     * Shows candidates in a horizontal grid two rows high. Each index's adapter is created on the
     * first call with a selection listener and later just gets the new list through updateList.
     * The search field's suggestions are replaced on every call.
     */
    private void setAvailableModsRecyclerView(RecyclerView recyclerView, ArrayList<NodeDefinition> availablePlugsNodeList, ArrayList<String> availablePlugsNameList, int index, NodeInfoViews nodeInfoViews) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));

        if (index == 0) { // Weapon Mods
            if (mWeaponsArmorV1AvailableModsRecyclerAdapter == null) {
                mWeaponsArmorV1AvailableModsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), availablePlugsNodeList, mDisplaySource);

                mWeaponsArmorV1AvailableModsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    mSelectedMod = nodeDefinition;
                    // The candidate is passed both as the node and as the selection, so its apply
                    // button shows when it is inactive and its hash differs from the equipped
                    // mod's.
                    setModInfoLayout(mSelectedMod, mEquippedMod, mSelectedMod, nodeInfoViews, index);

                    if (mStatsRecyclerAdapter != null) {
                        mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForWeaponsAndArmorV1(nodeDefinition, true, true));
                    }
                });

                recyclerView.setAdapter(mWeaponsArmorV1AvailableModsRecyclerAdapter);
            }
            else {
                mWeaponsArmorV1AvailableModsRecyclerAdapter.updateList(availablePlugsNodeList);
            }

            setAutoCompleteTextViewSuggestions(mEditTextWeaponMods, availablePlugsNameList);
        }
        else if (index == 1) { // Weapon Cosmetics
            if (mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter == null) {
                mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), availablePlugsNodeList, mDisplaySource);

                mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    mSelectedCosmetic = nodeDefinition;
                    setModInfoLayout(mSelectedCosmetic, mEquippedCosmetic, mSelectedCosmetic, nodeInfoViews, index);
                    scrollToBottom();
                });

                recyclerView.setAdapter(mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter);
            }
            else {
                mWeaponsArmorV1AvailableCosmeticsRecyclerAdapter.updateList(availablePlugsNodeList);
            }

            setAutoCompleteTextViewSuggestions(mEditTextWeaponCosmetics, availablePlugsNameList);
        }
        else if (index == 2) { // Armor V2 Mods
            if (mArmorV2AvailableModsRecyclerAdapter == null) {
                mArmorV2AvailableModsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), availablePlugsNodeList, mDisplaySource);

                mArmorV2AvailableModsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    mSelectedMod = nodeDefinition;

                    // Set the ui for the details of the mod
                    setModInfoLayout(mSelectedMod, mEquippedMod, mSelectedMod, nodeInfoViews, index);

                    if (mStatsRecyclerAdapter != null) {
                        // Armor V2 previews are worked out against the equipped mod, in the same
                        // way as the apply callback computes the changes it writes.
                        mStatsRecyclerAdapter.previewStatChanges(mCommonFunctions.getStatChangesForArmorV2(nodeDefinition, mEquippedMod, true));
                    }
                });

                recyclerView.setAdapter(mArmorV2AvailableModsRecyclerAdapter);
            }
            else {
                mArmorV2AvailableModsRecyclerAdapter.updateList(availablePlugsNodeList);
            }

            setAutoCompleteTextViewSuggestions(mEditTextArmorMods, availablePlugsNameList);
        }
        else if (index == 3) { // Armor V2 Cosmetics
            if (mArmorV2AvailableCosmeticsRecyclerAdapter == null) {
                mArmorV2AvailableCosmeticsRecyclerAdapter = new AvailableModsRecyclerAdapter(getContext(), availablePlugsNodeList, mDisplaySource);


                mArmorV2AvailableCosmeticsRecyclerAdapter.setNodeSelectionListener(nodeDefinition -> {
                    mSelectedCosmetic = nodeDefinition;
                    setModInfoLayout(mSelectedCosmetic, mEquippedCosmetic, mSelectedCosmetic, nodeInfoViews, index);
                    scrollToBottom();
                });

                recyclerView.setAdapter(mArmorV2AvailableCosmeticsRecyclerAdapter);
            }
            else {
                mArmorV2AvailableCosmeticsRecyclerAdapter.updateList(availablePlugsNodeList);
            }

            setAutoCompleteTextViewSuggestions(mEditTextArmorCosmetics, availablePlugsNameList);
        }
    }

    /**
     * Gives the search field a SortArrayAdapter over the candidate names, with the stock spinner
     * dropdown item used for the list rows.
     */
    private void setAutoCompleteTextViewSuggestions(AutoCompleteTextView autoCompleteTextView, ArrayList<String> availablePlugsNameList) {
        SortArrayAdapter autoCompleteAdapter = new SortArrayAdapter(getContext(), R.layout.dropdown_search, availablePlugsNameList.toArray(new String[0]));
        autoCompleteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
    }

    /**
     * Fills an info panel. The name is uppercased, with the perk type on a second line in a dimmer
     * color when it is not empty. Stat changes use the weapon/V1 helper for indexes 0 and 1 and
     * the armor V2 helper for 2 and 3. Outside the vendor source, the apply button shows only when
     * the node is inactive and the equipped plug's hash differs from the selection's.
     */
    private void setModInfoLayout(NodeDefinition nodeDefinition, NodeDefinition equippableNodeDefinition, NodeDefinition selectedNodeDefinition, NodeInfoViews nodeInfoViews, int index) {
        // Perk type
        if (!nodeDefinition.getPerkType().equals("")) {
            // The name goes in as a SpannableString so that the colored perk-type span can be
            // appended to the same text view.
            SpannableString energySpannableString = new SpannableString(nodeDefinition.getNodeName().toUpperCase());
            nodeInfoViews.getTextViewName().setText(energySpannableString);

            SpannableString perkTypeSpannableString = new SpannableString("\n" + nodeDefinition.getPerkType());
            perkTypeSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorWhiteTransparentAlpha54)), 0, perkTypeSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nodeInfoViews.getTextViewName().append(perkTypeSpannableString);
        }
        else {
            nodeInfoViews.getTextViewName().setText(nodeDefinition.getNodeName().toUpperCase());
        }

        nodeInfoViews.getTextViewDescription().setText(nodeDefinition.getNodeDescription());

        // Set stat changes
        if (index == 0 || index == 1) {
            mCommonFunctions.setStatChangesForWeaponsAndArmorV1(getContext(), nodeInfoViews, nodeDefinition);
        }
        else {
            mCommonFunctions.setStatChangesForArmorV2(getContext(), nodeInfoViews, nodeDefinition);
        }

        // For the vendor source, the apply button's visibility is not changed here, so it keeps
        // whatever the layout gives it.
        if (mDisplaySource != 2) { // Don't show forVendor
            // Display apply button if nodeDefinition is not active and nodeDefinition is not selectedNodeDefinition
            if (!nodeDefinition.isActive() && equippableNodeDefinition.getPlugHash() != selectedNodeDefinition.getPlugHash()) {
                nodeInfoViews.getTextViewApplyButton().setVisibility(View.VISIBLE);
            }
            else { // Active or preview
                nodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the intrinsic trait or armor perk with its uppercased name and description. A null
     * definition leaves the layout hidden, and a missing-icon path skips the image load, leaving
     * the view without an icon.
     */
    private void setIntrinsicTraitOrArmorPerk(LinearLayout linearLayoutMain, ImageView imageViewIcon, TextView textViewName, TextView textViewDescription, NodeDefinition intrinsicTraitNodeDefinition) {
        if (intrinsicTraitNodeDefinition != null) {
            String intrinsicTraitIconUrl = intrinsicTraitNodeDefinition.getIconUrl();
            if (!intrinsicTraitIconUrl.equals("/img/misc/missing_icon.png")) {
                mCommonFunctions.loadImageWithPlaceholder(getContext(), intrinsicTraitIconUrl, imageViewIcon, R.drawable.transparent_placeholder_96x96);
            }

            // Typeface
            textViewName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Text
            textViewName.setText(intrinsicTraitNodeDefinition.getNodeName().toUpperCase());
            textViewDescription.setText(intrinsicTraitNodeDefinition.getNodeDescription());

            linearLayoutMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the selected item and rebuilds objectives, stats and sockets on the stored root
     * view; the screenshot, description and failure strings drawn in onViewCreated are left as
     * they are. Candidate adapters that already exist are kept and reused with updateList.
     */
    public void reloadComponentInfo() {
        mSelectedItem = mDataStorage.getSelectedItem();
        setObjectives(mView);
        setStatsLayout(mView);
        setPerksAndMods(mView);
    }
}
