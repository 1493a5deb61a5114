/*
 * Shows the detail page for the item currently selected in CharacterInfoSingleton, reading all
 * item data from that shared singleton rather than from fragment arguments. onViewCreated fills
 * the screenshot and type line at once, then picks an armor V2, armor V1 or weapon path from the
 * bucket name, starts a DestinyApiCallObject request and registers a completion listener. When
 * that listener fires, bindViews fills the power line, kill count and stat bars, and either
 * setArmorV2Details or setWeaponsAndArmorV1Details fills the socket sections through the smaller
 * setters. The loading bar is hidden last.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.detailReviewViewPagerFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.PlugObjectiveInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2.D2ArmorEnergyRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2.D2ArmorModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.weaponArmorV1.D2WeaponsArmorV1ParentRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment keeps no item fields of its own. The selected item, its stat map and the membership
 * data live in the singleton, so the page shows whichever item is selected there when the view is
 * created, and recreating the view runs the whole network load again.
 */
public class D2DetailFragmentOfDialog extends Fragment {

    /**
     * Built in onCreateView and used by onViewCreated and bindViews for bucket remapping, damage
     * and ammo icons and class names. Neither method may run before the view has been inflated.
     */
    private CommonFunctions mCommonFunctions;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so no item data
     * can be passed in here; everything comes from the singleton instead.
     */
    public D2DetailFragmentOfDialog() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout; all population happens later in onViewCreated, once the view
     * hierarchy exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mCommonFunctions = new CommonFunctions(getContext());
        // CommonFunctions needs a Context, which is available here because the fragment is
        // attached by the time onCreateView runs. attachToRoot is false because the fragment
        // manager inserts the returned view into the container itself.
        return inflater.inflate(R.layout.d2_fragment_item_all_detail_detail_part_layout, container, false);
    }

    /**
     * Sets up the static parts of the page and starts the network load. The rest of the page is
     * bound from the request listeners, so most sections stay hidden or empty until a callback
     * fires.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The singleton is the one source for the selected item, the membership type and the
        // membership id used by every step below.
        CharacterInfoSingleton thisSingleton = CharacterInfoSingleton.getInstance();

        //Create a String reference for the membershipType
        String membershipType = thisSingleton.getMembershipType().toString();
        // A membership type string of -5 skips the whole setup. The page then stays as inflated,
        // with its loading bar showing, and no request is made.
        if (!membershipType.equals("-5")){
            FragmentActivity activity = this.getActivity();
            // isAdded and a non-null activity are checked before any view or Context work, because
            // getContext() returns null for a detached fragment and the calls below depend on it.
            if (isAdded() && activity != null) {

                //Create and set instances for views
                final LinearLayout loadingProgressBarLayout = view.findViewById(R.id.loading_progress_bar_layout);
                // These views are filled synchronously from the singleton before any request is
                // made, so they appear while the loading bar is still up.
                TextView selectedItemTypeName = view.findViewById(R.id.selected_itemTypeName);
                ImageView selectedItemDamageType = view.findViewById(R.id.selected_item_damageType_icon);
                ImageView selectedAmmoTypeIcon = view.findViewById(R.id.selected_item_ammoType_icon);
                ImageView selectedItemScreenshot = view.findViewById(R.id.detail_tab_item_screenshot);
                FrameLayout detailTabImageLayout = view.findViewById(R.id.detail_tab_image_layout);

                // An item whose screenshot path equals the missing-icon path gets no image
                // request; its image frame is collapsed instead. Other items load the screenshot
                // by prefixing the relative path with the image host. Both the disk and memory
                // caches are turned off, so each opening fetches the image again, center-cropped
                // and cross-faded in over a transparent background.
                if (!(thisSingleton.getD2SelectedItem().getScreenshotUrl().equals("/img/misc/missing_icon.png"))) {
                    //Load screenshot with glide
                    Glide
                            .with(this.getContext())
                            .load("https://www.bungie.net" + thisSingleton.getD2SelectedItem().getScreenshotUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .centerCrop()
                            .placeholder(R.drawable.transparent_bg)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(selectedItemScreenshot);
                }
                else {
                    //Hide detailTabImageLayout
                    detailTabImageLayout.setVisibility(View.GONE);
                }


                // The bucket name drives every branch below, so it is read once and, for Lost
                // Items, replaced before any comparison.
                String thisItemBucketName = thisSingleton.getD2SelectedItem().getBucketName();
                // Declared final so the anonymous weapon listener can read it. The crafted flag
                // next to it is captured the same way, as an effectively final local.
                final boolean isHighlightedObjective = thisSingleton.getD2SelectedItem().isHighLightedObjective();
                boolean isCrafted = thisSingleton.getD2SelectedItem().isCrafted();
                // Items in the Lost Items bucket carry no usable slot name, so reassignBucketName
                // derives one from the damage type hash, item type and item name. bindViews
                // repeats the same remapping, so both methods land in the same branch.
                if(thisItemBucketName.equals("Lost Items")){
                    //reassign the bucket name
                    thisItemBucketName = mCommonFunctions.reassignBucketName(thisSingleton.getD2SelectedItem().getDamageTypeHash(), thisSingleton.getD2SelectedItem().getItemTypeName(), thisSingleton.getD2SelectedItem().getItemName());
                }


                // Only the three weapon buckets show the damage-type icon. The ammo icon is shown
                // only when the item has a non-null ammo type, and both helpers are handed just
                // the ImageView to fill.
                if(thisItemBucketName.equals("Kinetic Weapons")
                        ||thisItemBucketName.equals("Energy Weapons")
                        ||thisItemBucketName.equals("Power Weapons")){
                    selectedItemDamageType.setVisibility(View.VISIBLE);
                    mCommonFunctions.getDamageTypeFromHash(selectedItemDamageType);
                    if (thisSingleton.getD2SelectedItem().getAmmoType()!=null){
                        mCommonFunctions.getAmmoTypeFromEnum(selectedAmmoTypeIcon);
                        selectedAmmoTypeIcon.setVisibility(View.VISIBLE);
                    }
                }

                // Class Armor and Ghost are not in this list, so they use the shorter tier and
                // item type line of the else branch. The four armor pieces get the class name text
                // inserted, giving tier, a dash, class name, then item type.
                if(thisItemBucketName.equals("Helmet")
                        ||thisItemBucketName.equals("Gauntlets")
                        ||thisItemBucketName.equals("Chest Armor")
                        ||thisItemBucketName.equals("Leg Armor")) {
                    selectedItemTypeName.setText(thisSingleton.getD2SelectedItem().getTierTypeName() + " - " + mCommonFunctions.getClassNameAsText(thisSingleton.getD2SelectedItem().getClassType()) + " " +thisSingleton.getD2SelectedItem().getItemTypeName());
                }else {
                    //Create String for selectedItemTypeName
                    String tierTypeAndItemType = thisSingleton.getD2SelectedItem().getTierTypeName() + " " + thisSingleton.getD2SelectedItem().getItemTypeName();

                    //set the text on selectedItemTypeName
                    selectedItemTypeName.setText(tierTypeAndItemType);
                }

                // The access token is read from the private user_preferences file. When it is
                // absent, the empty default is passed to the request unchanged.
                SharedPreferences sharedPref = this.getContext().getSharedPreferences(
                        "user_preferences", Context.MODE_PRIVATE);
                String accessToken = sharedPref.getString("access_token", "");
                // This boxed value is unboxed by the armor branch test below, so armor and ghost
                // items must supply a non-null value.
                Boolean isArmorV2 = thisSingleton.getD2SelectedItem().isArmorV2();


                //Retrieve instance data with new call
                DestinyApiCallObject thisApiCallForItemDetail = new DestinyApiCallObject(this.getContext());

                //Armor and ghosts take the armor paths; everything else takes the weapon path
                if (thisItemBucketName.equals("Helmet")
                        ||thisItemBucketName.equals("Gauntlets")
                        ||thisItemBucketName.equals("Chest Armor")
                        ||thisItemBucketName.equals("Leg Armor")
                        ||thisItemBucketName.equals("Class Armor")
                        ||thisItemBucketName.equals("Ghost")){
                    // Armor V2 pieces use the dedicated V2 request and listener. That listener
                    // reports a flat perk list, a mods list, an intrinsic node and a power cap,
                    // but no objective map.
                    if(isArmorV2) {
                        // Uses the membership type string checked above and the membership id from
                        // the singleton.
                        thisApiCallForItemDetail.getSpecificItemForD2ArmorV2(membershipType, thisSingleton.getMembershipId(), accessToken);
                        thisApiCallForItemDetail.setDestinyArmorV2CompletedListener(new DestinyApiCallObject.DestinyArmorV2CompletedListener() {
                            // The order matters here: bindViews and setArmorV2Details fill and
                            // reveal their sections first, and only then is the loading bar
                            // removed. bindViews gets a null objective map, so no kill count line
                            // appears on this path.
                            @Override
                            public void onArmorV2Completed(List<D2NodeCompleteDefinitionObject> perksList, List<D2NodeCompleteDefinitionObject> modsList, D2NodeCompleteDefinitionObject intrinsicTraitNode, Integer powerCap) {
                                //set the views onscreen and powerCap for V2 Gear
                                bindViews(view, null, powerCap);

                                //set the itemStats info and set the layout visible
                                setArmorV2Details(view, thisSingleton, perksList, modsList, intrinsicTraitNode);

                                //Switch the loading progress bar to invisible
                                loadingProgressBarLayout.setVisibility(View.GONE);
                            }

                        });
                    }else{
                        // Older armor shares the weapon request and listener. These return perk
                        // columns, mods, cosmetics, an intrinsic node, a power cap and an
                        // objective map.
                        thisApiCallForItemDetail.getSpecificItemForD2New(membershipType, thisSingleton.getMembershipId(), accessToken);
                        // Copied into a final local because the reassigned bucket name is not
                        // effectively final and so cannot be captured by the anonymous listener.
                        final String finalThisItemBucketName = thisItemBucketName;
                        thisApiCallForItemDetail.setDestinyWeaponsArmorV1CompletedListener(new DestinyApiCallObject.DestinyWeaponsArmorV1CompletedListener() {
                            // For armor, the objective map is dropped and both objective flags are
                            // passed as false. Neither kill counts nor attunement or crafted-level
                            // progress are shown, even if the response includes them.
                            @Override
                            public void onCompleted(List<List<D2NodeCompleteDefinitionObject>> perkLists, List<D2NodeCompleteDefinitionObject> modsList, List<D2NodeCompleteDefinitionObject> cosmeticsList, D2NodeCompleteDefinitionObject intrinsicTraitNode, Integer powerCap, HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap) {
                                //Set the views onscreen and powerCap for normal gear
                                bindViews(view, null, powerCap);
                                //Call method to add the empty structure.
                                setWeaponsAndArmorV1Details(view, perkLists, modsList, cosmeticsList, finalThisItemBucketName, intrinsicTraitNode, null, false, false);

                                //Switch the loading progress bar to invisible
                                loadingProgressBarLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }else {
                    // Weapons, and every bucket not listed in the armor test above, take this
                    // path.
                    thisApiCallForItemDetail.getSpecificItemForD2New(membershipType, thisSingleton.getMembershipId(), accessToken);
                    final String finalThisItemBucketName = thisItemBucketName;
                    thisApiCallForItemDetail.setDestinyWeaponsArmorV1CompletedListener(new DestinyApiCallObject.DestinyWeaponsArmorV1CompletedListener() {
                        // Unlike the armor V1 listener, this one forwards the objective map and
                        // both flags. That lets bindViews show a kill count and
                        // setWeaponsAndArmorV1Details show attunement or crafted weapon level
                        // progress.
                        @Override
                        public void onCompleted(List<List<D2NodeCompleteDefinitionObject>> perkLists, List<D2NodeCompleteDefinitionObject> modsList, List<D2NodeCompleteDefinitionObject> cosmeticsList, D2NodeCompleteDefinitionObject intrinsicTraitNode, Integer powerCap, HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap) {
                            //set the views onscreen and powerCap
                            bindViews(view, plugsObjectiveInfoMap, powerCap);
                            //Set the weapon/armorV1 layout details
                            setWeaponsAndArmorV1Details(view, perkLists, modsList, cosmeticsList, finalThisItemBucketName, intrinsicTraitNode, plugsObjectiveInfoMap, isHighlightedObjective, isCrafted);

                            //Switch the loading progress bar to invisible
                            loadingProgressBarLayout.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }
    }

    /**
     * Fills the summary: the power line, the weapon kill count, and the stat bars from the
     * singleton's stat-name map. The same bar rows are relabelled for each kind of item. A power
     * cap of -1 drops the cap part of the power line. A null objective map skips the kill count;
     * otherwise Enemies Defeated wins over Crucible Opponents Defeated. The stat work sits in try
     * blocks, so a failing stat hides the stats block instead of ending the callback.
     */
    public void bindViews(View view, final HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap, Integer decapOrPowerCap) {
        //Check fragment for details to ensure activity is not null
        FragmentActivity activity = this.getActivity();
        // The request callback can arrive after the fragment is detached. This guard skips all
        // binding in that case, which also keeps the getResources() calls below from throwing.
        if (isAdded() && activity != null) {
            //Create instances of views
            LinearLayout summaryInfoLayout = view.findViewById(R.id.item_summary_info_layout);
            // The impact, range, stability, handling, reload and strength rows are generic slots
            // relabelled per item kind. The rpm and magazine rows carry a total, charge time, draw
            // time or ammo capacity as needed.
            ProgressBar progressBarHandling = view.findViewById(R.id.progress_bar_handling);
            ProgressBar progressBarImpact = view.findViewById(R.id.progress_bar_impact);
            ProgressBar progressBarRange = view.findViewById(R.id.progress_bar_range);
            ProgressBar progressBarStability = view.findViewById(R.id.progress_bar_stability);
            ProgressBar progressBarReload = view.findViewById(R.id.progress_bar_reload);
            ProgressBar progressBarStrength = view.findViewById(R.id.progress_bar_strength);
            TextView handlingText = view.findViewById(R.id.handling_text);
            TextView impactText = view.findViewById(R.id.impact_text);
            TextView rangeText = view.findViewById(R.id.range_text);
            TextView stabilityText = view.findViewById(R.id.stability_text);
            TextView reloadText = view.findViewById(R.id.reload_text);
            TextView strengthText = view.findViewById(R.id.strength_text);
            TextView handlingTextValue = view.findViewById(R.id.handling_text_value);
            TextView impactTextValue = view.findViewById(R.id.impact_text_value);
            TextView rangeTextValue = view.findViewById(R.id.range_text_value);
            TextView stabilityTextValue = view.findViewById(R.id.stability_text_value);
            TextView reloadTextValue = view.findViewById(R.id.reload_text_value);
            TextView strengthTextValue = view.findViewById(R.id.strength_text_value);
            TextView rpmText = view.findViewById(R.id.rpm_text);
            TextView rpmTextValue = view.findViewById(R.id.rpm_value_text);
            TextView magazineText = view.findViewById(R.id.magazine_text);
            TextView magazineValueText = view.findViewById(R.id.magazine_value_text);
            LinearLayout masterworkKillCount = view.findViewById(R.id.masterwork_killcount_layout);
            TextView killCountText = view.findViewById(R.id.selected_item_killCount);
            LinearLayout handlingLayout = view.findViewById(R.id.handling_layout);
            LinearLayout impactLayout = view.findViewById(R.id.impact_layout);
            LinearLayout rangeLayout = view.findViewById(R.id.range_layout);
            LinearLayout stabilityLayout = view.findViewById(R.id.stability_layout);
            LinearLayout reloadLayout = view.findViewById(R.id.reload_layout);
            LinearLayout magazineLayout = view.findViewById(R.id.magazine_layout);
            LinearLayout rpmLayout = view.findViewById(R.id.rpm_layout);
            LinearLayout statsLayout = view.findViewById(R.id.stats_layout);
            LinearLayout strengthLayout = view.findViewById(R.id.strength_layout);
            LinearLayout zoomLayout = view.findViewById(R.id.detail_tab_zoom_layout);
            TextView zoomText = view.findViewById(R.id.detail_tab_zoom_text);
            TextView zoomValueText = view.findViewById(R.id.detail_tab_zoom_text_value);
            ProgressBar progressBarZoom = view.findViewById(R.id.detail_tab_progress_bar_zoom);
            LinearLayout aimAssistLayout = view.findViewById(R.id.detail_tab_aim_assist_layout);
            TextView aimAssistText = view.findViewById(R.id.detail_tab_aim_assist_text);
            TextView aimAssistValueText = view.findViewById(R.id.detail_tab_aim_assist_text_value);
            ProgressBar progressBarAimAssist = view.findViewById(R.id.detail_tab_progress_bar_aim_assist);
            LinearLayout recoilDirectionLayout = view.findViewById(R.id.detail_tab_recoil_direction_layout);
            TextView recoilDirectionText = view.findViewById(R.id.detail_tab_recoil_direction_text);
            TextView recoilDirectionValueText = view.findViewById(R.id.detail_tab_recoil_direction_text_value);
            ProgressBar progressBarRecoilDirection = view.findViewById(R.id.detail_tab_progress_bar_recoil_direction);
            LinearLayout invSizeLayout = view.findViewById(R.id.detail_tab_inv_size_layout);
            TextView invSizeText = view.findViewById(R.id.detail_tab_inv_size_text);
            TextView invSizeValueText = view.findViewById(R.id.detail_tab_inv_size_value_text);
            LinearLayout hiddenStatsLayout = view.findViewById(R.id.detail_tab_hidden_stats_layout);
            TextView lightLevel = view.findViewById(R.id.selectedItem_lightLevel);

            //Create singleton instance for getting all of the data updated
            CharacterInfoSingleton thisSingleton = CharacterInfoSingleton.getInstance();

            // Same Lost Items remapping as in onViewCreated. It is repeated because this method
            // reads the bucket name fresh from the singleton.
            String thisItemBucketName = thisSingleton.getD2SelectedItem().getBucketName();
            if(thisItemBucketName.equals("Lost Items")){
                //reassign the bucket name
                thisItemBucketName = mCommonFunctions.reassignBucketName(thisSingleton.getD2SelectedItem().getDamageTypeHash(), thisSingleton.getD2SelectedItem().getItemTypeName(), thisSingleton.getD2SelectedItem().getItemName());
            }
            //set the infoText with the thisLightLevel info

            //-1 means no light level is available for the item
            Integer thisItemLightLevel = thisSingleton.getD2SelectedItem().getLightLevel();
            // A light level of -1 hides the power line. Otherwise, a power cap of -1 gives a plain
            // Power Level line, and any other cap builds a styled line with a separator and the
            // cap.
            if (thisItemLightLevel != -1) {
                if (decapOrPowerCap != -1) {
                    //Power (Light) Cap Here
                    if(getContext() != null) {
                        //Build the SpannableString for the beginning part
                        SpannableString infoPowerLevel = new SpannableString("Power Level: " + thisItemLightLevel.toString());
                        lightLevel.setText(infoPowerLevel);

                        //Build the spannableString for the separator
                        SpannableString infoSeparator = new SpannableString(" | ");
                        //Color the | light gray
                        ForegroundColorSpan tempColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.colorLightGray));
                        // SPAN_EXCLUSIVE_EXCLUSIVE over the whole three-character string colors
                        // only the separator. Text appended later is a separate spannable and
                        // keeps its own styling.
                        infoSeparator.setSpan(tempColorSpan, 0, infoSeparator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //Append the separator to the textView
                        lightLevel.append(infoSeparator);

                        //Build the spannableString for the powerCap info
                        SpannableString powerCapInfo;
                        // Caps of 5000 or more are shown as Uncapped rather than as a number. For
                        // example, 4999 prints as Power Cap: 4999, while 5000 prints Power Cap:
                        // Uncapped.
                        if (decapOrPowerCap >= 5000){
                            powerCapInfo = new SpannableString("Power Cap: Uncapped");
                        }else {
                            powerCapInfo = new SpannableString("Power Cap: " + decapOrPowerCap.toString());
                        }
                        //Color the powerCap info for a lighter text and make the powerCap text smaller
                        ForegroundColorSpan colorSpanPowerCap = new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.colorLightGray));
                        powerCapInfo.setSpan(colorSpanPowerCap, 0, powerCapInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Both spans cover the full cap string, so the color and the 0.85 relative
                        // size apply to the label and the number alike.
                        powerCapInfo.setSpan(new RelativeSizeSpan(0.85f), 0, powerCapInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //Append the powerCap info to the end of the textView
                        lightLevel.append(powerCapInfo);
                    }
                } else {
                    // Reached when the cap is -1; this plain text replaces anything in the view
                    // and carries no styling.
                    lightLevel.setText("Power Level: " + thisItemLightLevel.toString());
                }
            } else {
                // -1 is the item's marker for no light level, so the line is collapsed rather than
                // showing a number.
                lightLevel.setVisibility(View.GONE);
            }


            //Set the killcounts and masterworked notice visibility info in the weapon details
            if (plugsObjectiveInfoMap != null) {
                //Checks if the item is a weapon
                if (thisItemBucketName.equals("Kinetic Weapons")
                        || thisItemBucketName.equals("Energy Weapons")
                        || thisItemBucketName.equals("Power Weapons")) {
                    //Check for enemy or crucible progress
                    if (plugsObjectiveInfoMap.get("Enemies Defeated") != null) {
                        //Set the text on the killCountText
                        killCountText.setText("Enemies Defeated: " + plugsObjectiveInfoMap.get("Enemies Defeated").getProgress());

                        //Set the masterworkKillCount Layout visible
                        masterworkKillCount.setVisibility(View.VISIBLE);
                    } else if (plugsObjectiveInfoMap.get("Crucible Opponents Defeated") != null) {
                        //Set the text on the killCountText
                        killCountText.setText("Crucible Opponents Defeated: " + plugsObjectiveInfoMap.get("Crucible Opponents Defeated").getProgress());

                        //Set the masterworkKillCount Layout visible
                        masterworkKillCount.setVisibility(View.VISIBLE);
                    }
                }
            }

            //Item has data and should have the text views for the initial layout set visible. Note: This is for the summary layout.
            summaryInfoLayout.setVisibility(View.VISIBLE);

            // The item type name, not the bucket, selects the weapon stat layout below, and the
            // tier name selects the bar color.
            String thisItemName = thisSingleton.getD2SelectedItem().getItemTypeName();
            String thisItemTierType = thisSingleton.getD2SelectedItem().getTierTypeName();
            // Set to false when the stat map is empty for armor or weapons, which also hides the
            // stats block.
            boolean hasStats = true;

            // The stats block is shown up front and hidden again by any branch that finds no
            // stats, by buckets that are neither armor pieces nor weapons, and by either catch.
            statsLayout.setVisibility(View.VISIBLE);

            // Maps each stat display name to its value and is filled outside this class. The
            // lookups below use the exact names it is keyed by.
            HashMap<String, Integer> itemStatsMapToUse = thisSingleton.getStatNamesAndValuesMap();
            //Build the progress bars and set their color
            try {
                // Each of the nine bars is stretched to four times its height, whatever the item
                // kind, to make it thicker.
                progressBarHandling.setScaleY(4f);
                progressBarImpact.setScaleY(4f);
                progressBarRange.setScaleY(4f);
                progressBarStability.setScaleY(4f);
                progressBarReload.setScaleY(4f);
                progressBarZoom.setScaleY(4f);
                progressBarAimAssist.setScaleY(4f);
                progressBarRecoilDirection.setScaleY(4f);
                progressBarStrength.setScaleY(4f);
                // The tier name picks one color for all nine bar drawables. SRC_IN replaces each
                // drawable's color while keeping its shape. Any tier name not listed, Common
                // included, uses the common color.
                switch (thisItemTierType) {
                    case "Exotic":
                        progressBarHandling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarImpact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarRange.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarStability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarReload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarZoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarAimAssist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarRecoilDirection.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        progressBarStrength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_exotic), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Legendary":
                        progressBarHandling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarImpact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarRange.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarStability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarReload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarZoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarAimAssist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarRecoilDirection.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        progressBarStrength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Rare":
                        progressBarHandling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarImpact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarRange.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarStability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarReload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarZoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarAimAssist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarRecoilDirection.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        progressBarStrength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_rare), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Uncommon":
                        progressBarHandling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarImpact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarRange.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarStability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarReload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarZoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarAimAssist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarRecoilDirection.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        progressBarStrength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_uncommon), PorterDuff.Mode.SRC_IN);
                        break;
                    case "Common":
                    default:
                        progressBarHandling.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarImpact.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarRange.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarStability.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarReload.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarZoom.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarAimAssist.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarRecoilDirection.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        progressBarStrength.getProgressDrawable().setColorFilter(getResources().getColor(R.color.item_color_common), PorterDuff.Mode.SRC_IN);
                        break;
                }

                //set the onClickListener for the hiddenStatsLayout InfoDialog
                hiddenStatsLayout.setOnClickListener(new View.OnClickListener() {
                    // Tapping the hidden stats row opens an explanatory dialog, built fresh on
                    // each click.
                    @Override
                    public void onClick(View v) {
                        //build an info dialog explaining the hidden stats
                        AlertDialog.Builder hiddenStatsInfoDialog = new AlertDialog.Builder(D2DetailFragmentOfDialog.this.getContext());
                        hiddenStatsInfoDialog.setTitle("Weapon Hidden Stats Info");
                        // The positive button's listener is empty. AlertDialog dismisses itself on
                        // a button click, so the button just closes the dialog.
                        hiddenStatsInfoDialog.setMessage("Zoom: How much the weapon's scope can zoom in on targets.\n\nAim Assist: The weapon's ability to augment your aim.\n\nRecoil Direction: The weapon's tendency to move while firing.")
                                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        // The dialog is created before it is shown so that the show listener can
                        // reach its buttons.
                        final AlertDialog dialogNotification = hiddenStatsInfoDialog.create();
                        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // Button colors are set in the show listener because
                                // AlertDialog.getButton returns the button views only after the
                                // dialog has been shown.
                                dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            }
                        });
                        dialogNotification.show();
                    }
                });

                //Depending on the type of item, you need to save the correct info.
                if (thisItemBucketName.equals("Helmet") || thisItemBucketName.equals("Gauntlets") || thisItemBucketName.equals("Chest Armor") || thisItemBucketName.equals("Leg Armor")) {
                    // An empty stat map hides the stats block and skips the armor stats.
                    if (itemStatsMapToUse.size() <= 0) {
                        statsLayout.setVisibility(View.GONE);
                        hasStats = false;
                    }
                    if (hasStats) {
                        // The six armor stats are read by name. A missing one is null, and
                        // unboxing it in the total throws, which the outer catch turns into a
                        // hidden stats block.
                        Integer mobility = itemStatsMapToUse.get("Mobility");
                        Integer resilience = itemStatsMapToUse.get("Resilience");
                        Integer recovery = itemStatsMapToUse.get("Recovery");
                        Integer discipline = itemStatsMapToUse.get("Discipline");
                        Integer intellect = itemStatsMapToUse.get("Intellect");
                        Integer strength = itemStatsMapToUse.get("Strength");
                        // The total is the plain sum of the six stats, for example 10+12+8+20+6+2
                        // = 58. It is shown in the row that holds RPM for weapons.
                        Integer statTotal = mobility + resilience + recovery + discipline + intellect + strength;

                        //save the text view strings
                        impactText.setText("Mobility");
                        // The generic rows are reused in a fixed order: impact shows Mobility,
                        // range Resilience, stability Recovery, handling Discipline, reload
                        // Intellect, strength Strength, and rpm the total.
                        rangeText.setText("Resilience");
                        stabilityText.setText("Recovery");
                        handlingText.setText("Discipline");
                        reloadText.setText("Intellect");
                        strengthText.setText("Strength");
                        rpmText.setText("Total");

                        //Save the TextView values
                        impactTextValue.setText(mobility.toString());
                        rangeTextValue.setText(resilience.toString());
                        stabilityTextValue.setText(recovery.toString());
                        handlingTextValue.setText(discipline.toString());
                        reloadTextValue.setText(intellect.toString());
                        strengthTextValue.setText(strength.toString());

                        //Save the totalStat to the last text/value box
                        rpmTextValue.setText(statTotal.toString());

                        //Set the max value of the progress bars
                        progressBarImpact.setMax(42);
                        // Each armor bar runs from 0 to 42, so a stat of 21 fills half its bar.
                        progressBarRange.setMax(42);
                        progressBarStability.setMax(42);
                        progressBarHandling.setMax(42);
                        progressBarReload.setMax(42);
                        progressBarStrength.setMax(42);

                        //Apply the appropriate progress for the individual meters
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The animated setProgress overload exists only from API 24 (Nougat),
                            // so older devices get the unanimated call. This version split repeats
                            // for every bar below.
                            progressBarImpact.setProgress(mobility, true);
                            progressBarRange.setProgress(resilience, true);
                            progressBarStability.setProgress(recovery, true);
                            progressBarHandling.setProgress(discipline, true);
                            progressBarReload.setProgress(intellect, true);
                            progressBarStrength.setProgress(strength, true);
                        } else {
                            progressBarImpact.setProgress(mobility);
                            progressBarRange.setProgress(resilience);
                            progressBarStability.setProgress(recovery);
                            progressBarHandling.setProgress(discipline);
                            progressBarReload.setProgress(intellect);
                            progressBarStrength.setProgress(strength);
                        }

                        //Hide the magazine, zoom, aim assist, recoil, inventory size and hidden stats layouts for the item
                        magazineLayout.setVisibility(View.GONE);
                        // Armor shows no magazine, zoom, aim assist, recoil or inventory size
                        // rows, and the hidden stats dialog row is hidden with them.
                        zoomLayout.setVisibility(View.GONE);
                        aimAssistLayout.setVisibility(View.GONE);
                        recoilDirectionLayout.setVisibility(View.GONE);
                        invSizeLayout.setVisibility(View.GONE);
                        hiddenStatsLayout.setVisibility(View.GONE);
                    }

                } else if (thisItemBucketName.equals("Kinetic Weapons") || thisItemBucketName.equals("Energy Weapons") || thisItemBucketName.equals("Power Weapons")) {
                    // Weapons get the same empty-map check as armor.
                    if (itemStatsMapToUse.size() <= 0) {
                        statsLayout.setVisibility(View.GONE);
                        hasStats = false;
                    }
                    if (hasStats) {
                        // An inner catch surrounds all weapon stat lookups. Any stat name missing
                        // from the map makes its toString or unboxing throw, and the catch then
                        // hides the stats block; labels already set stay as they are.
                        try {
                            // Launchers reuse the impact and range rows for Blast Radius and
                            // Velocity and show RPM and Magazine. The strength row is hidden
                            // because they have no sixth bar stat.
                            if (thisItemName.equals("Rocket Launcher") || thisItemName.equals("Grenade Launcher")) {
                                impactText.setText("Blast Radius");
                                rangeText.setText("Velocity");
                                stabilityText.setText("Stability");
                                handlingText.setText("Handling");
                                reloadText.setText("Reload S.");
                                rpmText.setText("RPM");
                                magazineText.setText("Magazine");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Blast Radius").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Velocity").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Stability").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Handling").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Reload Speed").toString());
                                rpmTextValue.setText(itemStatsMapToUse.get("Rounds Per Minute").toString());
                                magazineValueText.setText(itemStatsMapToUse.get("Magazine").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Blast Radius"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Velocity"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Blast Radius"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Velocity"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"));
                                }

                                strengthLayout.setVisibility(View.GONE);
                            } else if (thisItemName.contains("Fusion Rifle")) {
                                impactText.setText("Impact");
                                rangeText.setText("Range");
                                stabilityText.setText("Stability");
                                handlingText.setText("Handling");
                                reloadText.setText("Reload S.");
                                rpmText.setText("Charge T.");
                                magazineText.setText("Magazine");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Impact").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Range").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Stability").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Handling").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Reload Speed").toString());
                                rpmTextValue.setText(itemStatsMapToUse.get("Charge Time").toString());
                                magazineValueText.setText(itemStatsMapToUse.get("Magazine").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"));
                                }

                                strengthLayout.setVisibility(View.GONE);
                            } else if (thisItemName.equals("Sword")) {
                                impactText.setText("Impact");
                                rangeText.setText("Swing S.");
                                stabilityText.setText("Charge R.");
                                handlingText.setText("Guard Res.");
                                reloadText.setText("Guard Eff.");
                                strengthText.setText("Guard End.");
                                magazineText.setText("Ammo C.");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Impact").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Swing Speed").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Charge Rate").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Guard Resistance").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Guard Efficiency").toString());
                                strengthTextValue.setText(itemStatsMapToUse.get("Guard Endurance").toString());
                                magazineValueText.setText(itemStatsMapToUse.get("Ammo Capacity").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Swing Speed"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Charge Rate"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Guard Resistance"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Guard Efficiency"), true);
                                    progressBarStrength.setProgress(itemStatsMapToUse.get("Guard Endurance"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Swing Speed"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Charge Rate"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Guard Resistance"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Guard Efficiency"));
                                    progressBarStrength.setProgress(itemStatsMapToUse.get("Guard Endurance"));
                                }

                                rpmLayout.setVisibility(View.GONE);
                                hiddenStatsLayout.setVisibility(View.GONE);


                            } else if (thisItemName.equals("Combat Bow")) {

                                // Bows show Accuracy in the range row and Draw Time in the rpm
                                // row; the magazine and strength rows are hidden.
                                impactText.setText("Impact");
                                rangeText.setText("Accuracy");
                                stabilityText.setText("Stability");
                                handlingText.setText("Handling");
                                reloadText.setText("Reload S.");
                                rpmText.setText("Draw T.");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Impact").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Accuracy").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Stability").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Handling").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Reload Speed").toString());
                                rpmTextValue.setText(itemStatsMapToUse.get("Draw Time").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Accuracy"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Accuracy"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"));
                                }

                                magazineLayout.setVisibility(View.GONE);
                                strengthLayout.setVisibility(View.GONE);
                            } else if (thisItemName.equals("Glaive")) {
                                impactText.setText("Impact");
                                rangeText.setText("Range");
                                stabilityText.setText("Shield D.");
                                handlingText.setText("Handling");
                                reloadText.setText("Reload S.");
                                rpmText.setText("RPM");
                                magazineText.setText("Magazine");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Impact").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Range").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Shield Duration").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Handling").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Reload Speed").toString());
                                rpmTextValue.setText(itemStatsMapToUse.get("Rounds Per Minute").toString());
                                magazineValueText.setText(itemStatsMapToUse.get("Magazine").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Shield Duration"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Shield Duration"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"));
                                }
                                strengthLayout.setVisibility(View.GONE);
                            } else {
                                // Default weapon layout for every other item type name: Impact,
                                // Range, Stability, Handling, Reload Speed, Rounds Per Minute and
                                // Magazine, with the strength row hidden.
                                impactText.setText("Impact");
                                rangeText.setText("Range");
                                stabilityText.setText("Stability");
                                handlingText.setText("Handling");
                                reloadText.setText("Reload S.");
                                rpmText.setText("RPM");
                                magazineText.setText("Magazine");

                                //Set each value for Stats
                                impactTextValue.setText(itemStatsMapToUse.get("Impact").toString());
                                rangeTextValue.setText(itemStatsMapToUse.get("Range").toString());
                                stabilityTextValue.setText(itemStatsMapToUse.get("Stability").toString());
                                handlingTextValue.setText(itemStatsMapToUse.get("Handling").toString());
                                reloadTextValue.setText(itemStatsMapToUse.get("Reload Speed").toString());
                                rpmTextValue.setText(itemStatsMapToUse.get("Rounds Per Minute").toString());
                                magazineValueText.setText(itemStatsMapToUse.get("Magazine").toString());

                                //Apply the appropriate progress for the individual meters
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"), true);
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"), true);
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"), true);
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"), true);
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"), true);
                                } else {
                                    progressBarImpact.setProgress(itemStatsMapToUse.get("Impact"));
                                    progressBarRange.setProgress(itemStatsMapToUse.get("Range"));
                                    progressBarStability.setProgress(itemStatsMapToUse.get("Stability"));
                                    progressBarHandling.setProgress(itemStatsMapToUse.get("Handling"));
                                    progressBarReload.setProgress(itemStatsMapToUse.get("Reload Speed"));
                                }
                                strengthLayout.setVisibility(View.GONE);
                            }
                            //Set the zoom layout
                            if (itemStatsMapToUse.get("Zoom") == null || itemStatsMapToUse.get("Zoom") == 0) {
                                // Zoom, Aim Assistance and Recoil Direction are optional rows. A
                                // missing key or a value of 0 hides the row, and any other value
                                // is shown with its bar. These checks run after every weapon
                                // branch above, swords included.
                                zoomLayout.setVisibility(View.GONE);
                            } else {
                                zoomText.setText("Zoom");
                                zoomValueText.setText(itemStatsMapToUse.get("Zoom").toString());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarZoom.setProgress(itemStatsMapToUse.get("Zoom"), true);
                                } else {
                                    progressBarZoom.setProgress(itemStatsMapToUse.get("Zoom"));
                                }
                            }
                            //Hide the inventory size layout
                            invSizeLayout.setVisibility(View.GONE);
                            //Set the aim assist layout
                            if (itemStatsMapToUse.get("Aim Assistance") == null || itemStatsMapToUse.get("Aim Assistance") == 0) {
                                // Same optional-row rule as zoom, keyed by Aim Assistance.
                                aimAssistLayout.setVisibility(View.GONE);
                            } else {
                                aimAssistText.setText("Aim Assist.");
                                aimAssistValueText.setText(itemStatsMapToUse.get("Aim Assistance").toString());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarAimAssist.setProgress(itemStatsMapToUse.get("Aim Assistance"), true);
                                } else {
                                    progressBarAimAssist.setProgress(itemStatsMapToUse.get("Aim Assistance"));
                                }
                            }
                            //Set the recoil direction layout
                            if (itemStatsMapToUse.get("Recoil Direction") == null || itemStatsMapToUse.get("Recoil Direction") == 0) {
                                // Same optional-row rule, keyed by Recoil Direction.
                                recoilDirectionLayout.setVisibility(View.GONE);
                            } else {
                                recoilDirectionText.setText("Recoil D.");
                                recoilDirectionValueText.setText(itemStatsMapToUse.get("Recoil Direction").toString());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    progressBarRecoilDirection.setProgress(itemStatsMapToUse.get("Recoil Direction"), true);
                                } else {
                                    progressBarRecoilDirection.setProgress(itemStatsMapToUse.get("Recoil Direction"));
                                }
                            }


                        } catch (Exception e) {
                            // Any failure in the weapon stat section hides the whole stats block
                            // and logs the stack trace.
                            statsLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Buckets other than the four armor pieces and three weapon slots, such as
                    // Class Armor and Ghost, show no stats block.
                    statsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                //If exception then info can't be shown for stats. Hide these.
                statsLayout.setVisibility(View.GONE);
                // The outer catch covers the bar styling, the dialog wiring and the armor stats;
                // on failure it hides the stats block the same way.
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the V1 socket sections in a fixed order: headers, objective progress, perk columns,
     * mods, intrinsic trait and cosmetics, then it reveals the enclosing layout. The perk, mod and
     * cosmetic grids all receive the same node layout, text and name views, so their adapters
     * share one detail area. bucketName must already be remapped from Lost Items, since the header
     * labels and the perk adapter both use it.
     */
    public void setWeaponsAndArmorV1Details(View view, List<List<D2NodeCompleteDefinitionObject>> perkLists, List<D2NodeCompleteDefinitionObject> modsList, List<D2NodeCompleteDefinitionObject> cosmeticsList, String bucketName, D2NodeCompleteDefinitionObject intrinsicTraitNode, HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap, boolean isHighlightedObjective, boolean isCrafted) {

        //Create instances of views
        LinearLayout weaponArmorLayout = view.findViewById(R.id.weapons_armor_v1_layout);
        TextView weaponArmorPerksText = view.findViewById(R.id.weapons_armor_v1_perks_text);
        TextView weaponArmorModsText = view.findViewById(R.id.weapons_armor_v1_mods_text);
        TextView weaponArmorCosmeticsText = view.findViewById(R.id.weapons_armor_v1_cosmetics_text);
        RecyclerView weaponArmorPerksRecyclerView = view.findViewById(R.id.weapons_armor_v1_perks_recycler_view);
        RecyclerView weaponArmorModsRecyclerView = view.findViewById(R.id.weapons_armor_v1_mods_recycler_view);
        RecyclerView weaponArmorCosmeticsRecyclerView = view.findViewById(R.id.weapons_armor_v1_cosmetics_recycler_view);
        LinearLayout intrinsicTraitLayout = view.findViewById(R.id.intrinsic_traits_layout);
        ImageView intrinsicTraitIcon = view.findViewById(R.id.intrinsic_traits_icon);
        TextView intrinsicTraitName = view.findViewById(R.id.intrinsic_traits_name_text);
        TextView intrinsicTraitDescription = view.findViewById(R.id.intrinsic_traits_description_text);
        LinearLayout nodeInfo = view.findViewById(R.id.node_layout);
        TextView nodeText = view.findViewById(R.id.node_text);
        TextView nodeName = view.findViewById(R.id.node_name);

        //Set instances of plugProgress layout items
        FrameLayout plugsProgressLayout = view.findViewById(R.id.selected_item_plug_progress_layout);
        // Objective progress views are revealed only by setAttunementProgressOrCraftedWeaponLevel,
        // and only when the matching objectives exist; otherwise they keep their inflated state.
        ProgressBar plugsProgressBar = view.findViewById(R.id.selected_item_plug_progress_bar);
        TextView plugsProgressDescriptionText = view.findViewById(R.id.selected_item_plug_progress_description);
        TextView plugsProgressValueText = view.findViewById(R.id.selected_item_plug_progress_value);

        //Set the socket category names
        setSocketCategoryNames(weaponArmorPerksText, weaponArmorModsText, weaponArmorCosmeticsText, bucketName);

        //Set object progress if contains AttunementProgress;ProgressBar and Text need to be set for the percentage of attunementProgress (Progress / CompletionValue)
        setAttunementProgressOrCraftedWeaponLevel(plugsProgressLayout, plugsProgressBar, plugsProgressDescriptionText, plugsProgressValueText, plugsObjectiveInfoMap, isHighlightedObjective, isCrafted);

        //Set perks and nodeText/Name item info
        setWeaponsArmorV1Perks(perkLists, weaponArmorPerksRecyclerView, nodeInfo, nodeText, nodeName, bucketName);

        //Mods
        setModsAndCosmeticsRecyclerView(modsList, weaponArmorModsRecyclerView, nodeInfo, nodeText, nodeName);

        //setIntrinsicTrait
        setIntrinsicTraitExoticPerk(intrinsicTraitNode, intrinsicTraitLayout, intrinsicTraitIcon, intrinsicTraitName, intrinsicTraitDescription);

        //Cosmetics
        setModsAndCosmeticsRecyclerView(cosmeticsList, weaponArmorCosmeticsRecyclerView, nodeInfo, nodeText, nodeName);

        //Set visibility for the weaponsArmorV1Layout
        weaponArmorLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Sets the three section headers from the bucket. Weapon buckets get WEAPON labels and the
     * four armor pieces get ARMOR labels. Class Armor hides its perks header, Ghost hides its
     * cosmetics header, and any other bucket keeps the layout's own text.
     */
    private void setSocketCategoryNames(TextView weaponArmorPerksText, TextView weaponArmorModsText, TextView weaponArmorCosmeticsText, String bucketName) {
        switch (bucketName){
            case "Kinetic Weapons":
                weaponArmorPerksText.setText("WEAPON PERKS");
                weaponArmorModsText.setText("WEAPON MODS");
                weaponArmorCosmeticsText.setText("WEAPON COSMETICS");
                break;
            case "Energy Weapons":
                weaponArmorPerksText.setText("WEAPON PERKS");
                weaponArmorModsText.setText("WEAPON MODS");
                weaponArmorCosmeticsText.setText("WEAPON COSMETICS");
                break;
            case "Power Weapons":
                weaponArmorPerksText.setText("WEAPON PERKS");
                weaponArmorModsText.setText("WEAPON MODS");
                weaponArmorCosmeticsText.setText("WEAPON COSMETICS");
                break;
            case "Helmet":
                weaponArmorPerksText.setText("ARMOR PERKS");
                weaponArmorModsText.setText("ARMOR MODS");
                weaponArmorCosmeticsText.setText("ARMOR COSMETICS");
                break;
            case "Gauntlets":
                weaponArmorPerksText.setText("ARMOR PERKS");
                weaponArmorModsText.setText("ARMOR MODS");
                weaponArmorCosmeticsText.setText("ARMOR COSMETICS");
                break;
            case "Chest Armor":
                weaponArmorPerksText.setText("ARMOR PERKS");
                weaponArmorModsText.setText("ARMOR MODS");
                weaponArmorCosmeticsText.setText("ARMOR COSMETICS");
                break;
            case "Leg Armor":
                weaponArmorPerksText.setText("ARMOR PERKS");
                weaponArmorModsText.setText("ARMOR MODS");
                weaponArmorCosmeticsText.setText("ARMOR COSMETICS");
                break;
            case "Class Armor":
                // Only the header is hidden here; the perks grid itself is hidden separately when
                // its list is empty.
                weaponArmorPerksText.setVisibility(View.GONE);
                weaponArmorModsText.setText("ARMOR MODS");
                weaponArmorCosmeticsText.setText("ARMOR COSMETICS");
                break;
            case "Ghost":
                weaponArmorPerksText.setText("GHOST SHELL PERKS");
                weaponArmorModsText.setText("GHOST SHELL MODS");
                // Ghosts get no cosmetics header, but the cosmetics grid still follows the list it
                // is given.
                weaponArmorCosmeticsText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows at most one progress strip: attunement when the item is a highlighted objective,
     * otherwise crafted weapon level when crafted. Highlighted wins when both flags are set.
     * Nothing is shown without a Context, without an objective map, or when the needed objective
     * keys are missing, so the strip stays hidden for armor, whose callers pass a null map.
     */
    private void setAttunementProgressOrCraftedWeaponLevel(FrameLayout plugsProgressLayout, ProgressBar plugsProgressBar, TextView plugsProgressDescriptionText, TextView plugsProgressValueText, HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap, boolean isHighlightedObjective, boolean isCrafted) {
        //Check for null pointer exception
        if (this.getContext() != null && plugsObjectiveInfoMap != null) {
            //check if isHighlightedObjective to show the attunement progress
            if (isHighlightedObjective){
                //Check to see that objective is in the info map.
                if(plugsObjectiveInfoMap.get("Attunement Progress") != null) {
                    //set scale for the progress bar
                    plugsProgressBar.setScaleY(4.5f);
                    // Attunement uses its own bar color and a semi-transparent highlight
                    // background, distinct from the crafted-level colors below.
                    plugsProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAttunementProgress), PorterDuff.Mode.SRC_IN);
                    //Set the background for the wrapping FrameLayout to semi-transparent at the specific objective types
                    plugsProgressLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorHighlightedObjectiveWithAlpha));
                    //If so; get and create objective, then
                    PlugObjectiveInfo attuneObjective = plugsObjectiveInfoMap.get("Attunement Progress");
                    //Calculate percentage value of progress / progressTotal or "completionValue"
                    plugsProgressBar.setMax(100);
                    // Progress becomes a whole percent against a fixed max of 100. For example, 37
                    // of 50 gives 0.74, which rounds from 74.0 to 74 and shows as 74% and as a bar
                    // at 74.
                    double thisPercentage = (double) attuneObjective.getProgress() / (double) attuneObjective.getCompletionValue();
                    // Math.round on a double returns a long. It is stored back into the double and
                    // then cast to int for the bar and the text.
                    thisPercentage = Math.round(thisPercentage * 100.0);
                    Integer attunementPercentage = (int) thisPercentage;
                    //Set the progress using the percentage value; overall, when progress of 100 vs max of 100 = 100% complete
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        plugsProgressBar.setProgress(attunementPercentage, true);
                    } else {
                        plugsProgressBar.setProgress(attunementPercentage);
                    }
                    // This description is fixed text, unlike the crafted branch, which puts the
                    // weapon level in the description.
                    plugsProgressDescriptionText.setText("Attunement Progress");
                    plugsProgressValueText.setText(attunementPercentage + "%");
                    //Set the layout visible to the user
                    plugsProgressLayout.setVisibility(View.VISIBLE);

                }
            }else if (isCrafted){
                //Check for weaponLevelObjective and levelProgress objectives
                if(plugsObjectiveInfoMap.get("Weapon Level") != null && plugsObjectiveInfoMap.get("Level Progress") != null) {
                    //set scale for the progress bar
                    plugsProgressBar.setScaleY(4.5f);
                    // Crafted weapons use the highlighted objective color over a light transparent
                    // background.
                    plugsProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorHighlightedObjective), PorterDuff.Mode.SRC_IN);
                    //Set the background for the wrapping FrameLayout to semi-transparent at the specific objective types
                    plugsProgressLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorWhiteTransparent2));
                    //If so; get and create objective, then
                    PlugObjectiveInfo weaponLevelObjective = plugsObjectiveInfoMap.get("Weapon Level");
                    PlugObjectiveInfo levelProgressObjective = plugsObjectiveInfoMap.get("Level Progress");
                    //Calculate percentage value of progress / progressTotal or "completionValue"
                    plugsProgressBar.setMax(100);
                    // The bar shows progress toward the next level; for example, 1250 of 5000
                    // gives 25%. The description shows the Weapon Level objective's progress value
                    // as the level number.
                    double thisPercentage = (double) levelProgressObjective.getProgress() / (double) levelProgressObjective.getCompletionValue();
                    thisPercentage = Math.round(thisPercentage * 100.0);
                    Integer levelProgressPercentage = (int) thisPercentage;
                    //Set the progress using the percentage value; overall, when progress of 100 vs max of 100 = 100% complete
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        plugsProgressBar.setProgress(levelProgressPercentage, true);
                    } else {
                        plugsProgressBar.setProgress(levelProgressPercentage);
                    }

                    //Set text for the description and percentage
                    plugsProgressDescriptionText.setText("Weapon Lv. " + weaponLevelObjective.getProgress());
                    // The percent text and the bar show the same rounded value.
                    plugsProgressValueText.setText(levelProgressPercentage + "%");
                    //Set the layout visible to the user
                    plugsProgressLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Each inner list of perkLists is one perk column. The grid's span count equals the number of
     * inner lists, so four lists give four columns, and the parent adapter lays out each list.
     */
    public void setWeaponsArmorV1Perks(List<List<D2NodeCompleteDefinitionObject>> perkLists, RecyclerView rvPerks, LinearLayout nodeLayout, TextView nodeText, TextView nodeName, String bucketName) {

        // Callers must pass a non-null outer list; emptiness, not null, is what hides the grid.
        if (perkLists.size() != 0) {
            // Vertical scrolling is disabled on the grid, so it does not scroll on its own inside
            // the page around it.
            rvPerks.setLayoutManager(new GridLayoutManager(getContext(), perkLists.size()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The parent adapter gets the shared node views and the bucket name as well as the
            // lists.
            rvPerks.setAdapter(new D2WeaponsArmorV1ParentRecyclerAdapter(perkLists, nodeText, nodeName, nodeLayout, bucketName));
        } else {
            // GridLayoutManager rejects a span count below 1, so an empty list must take this
            // branch instead of building a zero-column grid.
            rvPerks.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the V2 armor section: tier headers, energy capacity and unused text, the ten-slot
     * energy bar, two five-wide grids and the intrinsic trait, then reveals the layout. The first
     * list argument fills the mods grid and the second fills the cosmetics grid. The bucket name
     * is read raw, without the Lost Items remapping, so a lost item falls into the non-Ghost
     * header branch.
     */
    public void setArmorV2Details(View view, CharacterInfoSingleton thisSingleton, List<D2NodeCompleteDefinitionObject> perkList, List<D2NodeCompleteDefinitionObject> modsList, D2NodeCompleteDefinitionObject intrinsicTraitNode) {
        //Instantiate the views
        LinearLayout armorV2Layout = view.findViewById(R.id.armor_v2_layout);
        LinearLayout nodeLayout = view.findViewById(R.id.node_layout);
        LinearLayout intrinsicTraitLayout = view.findViewById(R.id.armor_perk_layout);
        ImageView intrinsicTraitIcon = view.findViewById(R.id.armor_perk_icon);
        TextView energyCapacityText = view.findViewById(R.id.armor_tier_energy_capacity_text);
        TextView unusedEnergyText = view.findViewById(R.id.armor_tier_unused_energy_text);
        TextView nodeText = view.findViewById(R.id.node_text);
        TextView nodeName = view.findViewById(R.id.node_name);
        TextView intrinsicTraitName = view.findViewById(R.id.armor_perk_name_text);
        TextView intrinsicTraitDescription = view.findViewById(R.id.armor_perk_description_text);
        RecyclerView rvArmorEnergy = view.findViewById(R.id.armor_energy_recycler_view);
        RecyclerView rvArmorMods = view.findViewById(R.id.armor_mods_recycler_view);
        RecyclerView rvCosmetics = view.findViewById(R.id.armor_cosmetics_recycler_view);
        TextView armorV2TierNameText = view.findViewById(R.id.armor_v2_tier_name_text);
        TextView armorV2CosmeticsNameText = view.findViewById(R.id.armor_v2_cosmetics_name_text);

        //Get the selected item from the singleton
        D2ItemCompleteDefinition selectedItem = thisSingleton.getD2SelectedItem();

        //Set the appropriate socket category names
        setSocketCategoryNamesForArmorV2(selectedItem.getBucketName(), armorV2TierNameText, armorV2CosmeticsNameText);

        //Set the energy capacity info
        energyCapacityText.setText(selectedItem.getEnergyCapacity().toString());

        // Unused energy of 0 reads Charged. Any other value reads Unused, two spaces, then the
        // number, for example Unused  3.
        Integer unusedEnergy = selectedItem.getEnergyUnused();

        //Check for zero unused to change text
        if (unusedEnergy == 0) {
            unusedEnergyText.setText("Charged");
        } else {
            unusedEnergyText.setText("Unused  " + unusedEnergy.toString());
        }

        //Set the energy RecyclerView
        setEnergyRecyclerView(selectedItem, rvArmorEnergy);

        //Set the mods
        setModsAndCosmeticsRecyclerView(perkList, rvArmorMods, nodeLayout, nodeText, nodeName);

        //Set the intrinsicTraits
        setIntrinsicTraitExoticPerk(intrinsicTraitNode, intrinsicTraitLayout, intrinsicTraitIcon, intrinsicTraitName, intrinsicTraitDescription);

        //Set the cosmetics
        setModsAndCosmeticsRecyclerView(modsList, rvCosmetics, nodeLayout, nodeText, nodeName);

        //Set the layout visible
        armorV2Layout.setVisibility(View.VISIBLE);

    }

    /**
     * Ghost gets GHOST TIER and an uppercased Ghost Cosmetics label; every other bucket name gets
     * the armor labels.
     */
    public void setSocketCategoryNamesForArmorV2(String bucketName, TextView armorV2TierNameText, TextView armorV2CosmeticsNameText){

        if (bucketName.equals("Ghost")){
            //Set the name text for the socket category
            armorV2TierNameText.setText("GHOST TIER");
            //set the text for the cosmetics category and make it uppercase
            armorV2CosmeticsNameText.setText("Ghost Cosmetics".toUpperCase());
        }else {
            //Set the name for socket category
            armorV2TierNameText.setText("ARMOR TIER");
            //Set the text for the cosmetics category
            armorV2CosmeticsNameText.setText("ARMOR COSMETICS");
        }
    }

    /**
     * Builds the energy bar cell states: used cells first as 2, then unused cells as 1, then empty
     * cells as 0 for the slots beyond capacity. For example, capacity 8, used 5 and unused 3 give
     * 2,2,2,2,2,1,1,1,0,0. The cell count is used plus unused plus (10 minus capacity), so it is
     * 10 when used plus unused equals capacity.
     */
    public void setEnergyRecyclerView(D2ItemCompleteDefinition selectedItem, RecyclerView rvArmorEnergy) {

        // The bar length of 10 matches the 10-column grid below.
        Integer energySlots = 10;
        Integer energyUsed = selectedItem.getEnergyUsed();
        Integer unusedEnergy = selectedItem.getEnergyUnused();
        // A capacity of 10 gives 0 empty cells. A capacity above 10 gives a negative count, and
        // the loop then adds none.
        Integer emptyEnergy = (energySlots - selectedItem.getEnergyCapacity());
        //Create the list of integers that represent each state of the energySlots
        ArrayList<Integer> energyInfo = new ArrayList<>();

        //Build the list; 0 = empty; 1 = energyUnused; 2 = energyUsed
        //Energy used = 2
        for (int i = 0; i < energyUsed; i++) {
            energyInfo.add(2);
        }
        //Energy Unused = 1
        for (int i = 0; i < unusedEnergy; i++) {
            energyInfo.add(1);
        }
        //Energy Empty = 0
        for (int i = 0; i < emptyEnergy; i++) {
            energyInfo.add(0);
        }

        // Ten columns put ten cells on one row; scrolling is disabled as for the other grids.
        rvArmorEnergy.setLayoutManager(new GridLayoutManager(this.getContext(), 10) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter receives only the state codes, and it turns each code into a cell.
        rvArmorEnergy.setAdapter(new D2ArmorEnergyRecyclerAdapter(energyInfo));
    }

    /**
     * Shared by mods and cosmetics for both armor versions. A non-empty list gets a five-column
     * grid of D2ArmorModsRecyclerAdapter entries wired to the shared node views, and an empty list
     * hides the grid. For example, seven entries fill one row of five and a second row of two.
     */
    public void setModsAndCosmeticsRecyclerView(List<D2NodeCompleteDefinitionObject> modsList, RecyclerView rvArmorMods, LinearLayout nodeInfoLayout, TextView nodeInfoText, TextView nodeNameText) {
        // The test is on size, not null, so callers must pass an empty list rather than null when
        // there are no entries.
        if (modsList.size() != 0) {
            rvArmorMods.setLayoutManager(new GridLayoutManager(this.getContext(), 5) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            rvArmorMods.setAdapter(new D2ArmorModsRecyclerAdapter(modsList, nodeInfoText, nodeNameText, nodeInfoLayout));
        } else {
            // GONE rather than INVISIBLE, so an empty section takes no space in the layout.
            rvArmorMods.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the intrinsic or exotic perk when a node is given and a Context exists; otherwise the
     * layout keeps its inflated visibility. The icon is loaded with Picasso from the image host
     * plus the node's relative path, unless the path is the literal dummy marker, in which case no
     * image request is made. The name, uppercased, and the description are still shown. A
     * transparent 5x5 drawable is shown while loading and on error.
     */
    public void setIntrinsicTraitExoticPerk(D2NodeCompleteDefinitionObject intrinsicTraitNode, LinearLayout intrinsicTraitLayout, ImageView intrinsicTraitIcon, TextView traitNameText, TextView traitDescriptionText) {
        //Set the Intrinsic Trait icon, name and description
        if (getContext() != null && intrinsicTraitNode != null) {
            //Only if not dummy node
            if (!intrinsicTraitNode.getIconUrl().equals("dummy")){
                //use Picasso to grab the image based off the url
                Picasso.with(getContext())
                        .load("https://www.bungie.net" + intrinsicTraitNode.getIconUrl())
                        .placeholder(this.getContext().getResources().getDrawable(R.drawable.transparent_5x5))
                        .error(R.drawable.transparent_5x5)
                        .into(intrinsicTraitIcon);
            }
            //Set the name text
            traitNameText.setText(intrinsicTraitNode.getNodeName().toUpperCase());
            //Set the description
            traitDescriptionText.setText(intrinsicTraitNode.getNodeDescription());
            //Set the intrinsicTraitLayout visible
            intrinsicTraitLayout.setVisibility(View.VISIBLE);
        }
    }
}
