/*
 * Shows a dialog with the selected item's details, all read from the shared
 * CharacterInfoSingleton: the name colored by tier, light and required level, a type line, a
 * damage-type icon, a stat panel, a talent-node grid and, for high-tier armor-like items, a
 * percentage quality rating. onViewCreated fills the header at once, while bindViews draws the
 * stats and nodes and ends by calling displayQualityRating. If the singleton already reports every
 * detail received, this runs immediately; otherwise a receiver does it when the local broadcast
 * "all_item_info_received" arrives, registered in onStart and unregistered in onStop. The rating
 * math combines the per-type tables getSplitValue, getMaxPossibleStat and getBonusStatValue with
 * the light-level curve in getFitValue.
 */
package com.zenlenia.destinyinventorymanager.talentTreeObjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment, so the framework creates the dialog window, reached through getDialog(); the
 * item shown is whatever the singleton holds as selected, not anything passed in fragment
 * arguments.
 */
public class FragmentItemAllDetail extends DialogFragment {
    /**
     * Assigned only in onViewCreated when details were not yet loaded; onStart registers it only
     * when non-null, so an already loaded item never listens for the broadcast.
     */
    private BroadcastReceiver mReceiver;
    private boolean isWarningVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title-less window feature must be requested before the dialog's content is
        // installed, and requesting it while the view is being created keeps it ahead of that
        // step.
        getDialog().getWindow().requestFeature((int)Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_item_all_detail_layout, container, false);
        return view;
    }

    /**
     * Views used inside the anonymous receiver are declared final so it can capture them, along
     * with the root view that bindViews searches later.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {

        final TextView title = (TextView)view.findViewById(R.id.title);
        final TextView itemLightLevel = (TextView)view.findViewById(R.id.selectedItem_lightLevel);
        final TextView itemRequiredLevel = (TextView)view.findViewById(R.id.selectedItem_requiredLevel);
        TextView itemTierType = (TextView)view.findViewById(R.id.selectedItem_itemTierType);
        TextView itemTypeName = (TextView)view.findViewById(R.id.selected_itemTypeName);
        LinearLayout itemDamageType = (LinearLayout)view.findViewById(R.id.selected_item_damageType_layout);
        ImageView itemDamageTypeIcon = (ImageView)view.findViewById(R.id.selected_item_damageType_icon);
        ImageView warningIcon = (ImageView)view.findViewById(R.id.item_all_detail_warning_icon);
        final LinearLayout loadingProgressBarLayout = (LinearLayout)view.findViewById(R.id.loading_progress_bar_layout);
        LinearLayout warningLayout = (LinearLayout)view.findViewById(R.id.warning_layout);

        // Every value below comes from the singleton's selected item, so the selection must be set
        // before this dialog is shown.
        CharacterInfoSingleton singletonInstance = CharacterInfoSingleton.getInstance();

        // When the membership type's string form is "-5", every field keeps its inflated state and
        // no receiver is created, so onStart registers nothing; only the warning icon further down
        // is still hidden.
        if(!singletonInstance.getMembershipType().toString().equals("-5")) {

            // Snapshot of the loaded flag taken at view creation; it chooses between drawing
            // details now and waiting for the broadcast, and is not read again.
            boolean fullyLoaded = singletonInstance.isAllItemDetailReceived();
            final ItemCompleteObject item = singletonInstance.getSelectedItem();
            // bucketTypeName is dereferenced at the first equals check below, so a null bucket
            // name would throw there.
            final String bucketTypeName = singletonInstance.getSelectedItem().getBucketName();
            final String itemTypeNameString = singletonInstance.getSelectedItem().getItemName();


            title.setText(item.getItemName());
            // A light level of -1 hides the row instead of printing it; otherwise the label reads,
            // for example, "Light Level: 300".
            if (singletonInstance.getSelectedItem().getLightLevel() != -1) {
                final String lightLevelString = "Light Level: " + singletonInstance.getSelectedItem().getLightLevel().toString();
                itemLightLevel.setText(lightLevelString);
            } else {
                itemLightLevel.setVisibility(View.GONE);
            }

            // The four armor-piece buckets get the class name inserted, so tier "Legendary", class
            // 1 and type "Helmet" give "Legendary - Hunter Helmet"; every other bucket gets only
            // tier and type joined by a space.
            if (bucketTypeName.equals("Helmet")
                    || bucketTypeName.equals("Gauntlets")
                    || bucketTypeName.equals("Chest Armor")
                    || bucketTypeName.equals("Leg Armor")) {

                final String tierSubTypeString = singletonInstance.getSelectedItem().getTierTypeName() + " - " + getClassNameAsText(singletonInstance.getSelectedItem().getClassType()) + " " + singletonInstance.getSelectedItem().getItemTypeName();
                itemTypeName.setText(tierSubTypeString);
            } else {
                final String tierSubTypeString = singletonInstance.getSelectedItem().getTierTypeName() + " " + singletonInstance.getSelectedItem().getItemTypeName();
                itemTypeName.setText(tierSubTypeString);
            }
            // The damage-type row is made visible only for the three named weapon buckets and only
            // when the item name does not contain "Engram"; in every other case it keeps its
            // inflated visibility.
            if ((bucketTypeName.equals("Primary Weapons")
                    || bucketTypeName.equals("Special Weapons")
                    || bucketTypeName.equals("Heavy Weapons")) && !itemTypeNameString.contains("Engram")) {
                itemDamageType.setVisibility(View.VISIBLE);
            }
            // Maps the damage-type hash string to an icon URL that Picasso loads asynchronously
            // into the icon view; a hash outside the four cases leaves the icon unset.
            switch (singletonInstance.getSelectedItem().getDamageTypeHash()) {
                case "3373582085":
                    //Kinetic
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/kinetic.png").into(itemDamageTypeIcon);
                    break;
                case "1847026933":
                    //Solar
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/thermal.png").into(itemDamageTypeIcon);
                    break;
                case "3454344768":
                    //Void
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/void.png").into(itemDamageTypeIcon);
                    break;
                case "2303181850":
                    //Arc
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/arc.png").into(itemDamageTypeIcon);
                    break;
                default:
                    break;
            }

            // Title colors follow the tier name: Legendary gets white text and every other case
            // black, and any unlisted tier falls to the common color; a null tier name would
            // throw, since a String switch dereferences its argument.
            switch (singletonInstance.getSelectedItem().getTierTypeName()) {
                case "Exotic":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_exotic));
                    title.setTextColor(getResources().getColor(R.color.black));
                    break;
                case "Legendary":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_legendary));
                    title.setTextColor(getResources().getColor(R.color.colorWhite));
                    break;
                case "Rare":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_rare));
                    title.setTextColor(getResources().getColor(R.color.black));
                    break;
                case "Uncommon":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_uncommon));
                    title.setTextColor(getResources().getColor(R.color.black));
                    break;
                default:
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_common));
                    title.setTextColor(getResources().getColor(R.color.black));
                    break;
            }

            // Not loaded yet: the stat panel, talent grid, required level and rating are deferred
            // to the receiver built below.
            if (!fullyLoaded) {
                if (singletonInstance.getSelectedItem().getLightLevel() != -1) {
                    final String lightLevelString = "Light Level: " + singletonInstance.getSelectedItem().getLightLevel().toString();
                    itemLightLevel.setText(lightLevelString);
                } else {
                    itemLightLevel.setVisibility(View.GONE);
                }

                // Because && binds tighter than ||, a bucket named "Weapons" shows the damage row
                // even when the name contains "Engram", while the three named weapon buckets still
                // need a non-engram name.
                if ((bucketTypeName.equals("Primary Weapons")
                        || bucketTypeName.equals("Special Weapons")
                        || bucketTypeName.equals("Heavy Weapons")) && !itemTypeNameString.contains("Engram")
                        || bucketTypeName.equals("Weapons")) {
                    itemDamageType.setVisibility(View.VISIBLE);
                }
                switch (singletonInstance.getSelectedItem().getDamageTypeHash()) {
                    case "3373582085":
                        //Kinetic
                        Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/kinetic.png").into(itemDamageTypeIcon);
                        break;
                    case "1847026933":
                        //Solar
                        Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/thermal.png").into(itemDamageTypeIcon);
                        break;
                    case "3454344768":
                        //Void
                        Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/void.png").into(itemDamageTypeIcon);
                        break;
                    case "2303181850":
                        //Arc
                        Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/arc.png").into(itemDamageTypeIcon);
                        break;
                    default:
                        break;
                }
                switch (singletonInstance.getSelectedItem().getTierTypeName()) {
                    case "Exotic":
                        title.setBackgroundColor(getResources().getColor(R.color.item_color_exotic));
                        title.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case "Legendary":
                        title.setBackgroundColor(getResources().getColor(R.color.item_color_legendary));
                        title.setTextColor(getResources().getColor(R.color.colorWhite));
                        break;
                    case "Rare":
                        title.setBackgroundColor(getResources().getColor(R.color.item_color_rare));
                        title.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case "Uncommon":
                        title.setBackgroundColor(getResources().getColor(R.color.item_color_uncommon));
                        title.setTextColor(getResources().getColor(R.color.black));
                        break;
                    default:
                        title.setBackgroundColor(getResources().getColor(R.color.item_color_common));
                        title.setTextColor(getResources().getColor(R.color.black));
                        break;
                }
                // The fragment lifecycle runs onViewCreated before onStart, so this field is
                // already assigned when onStart registers it.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // The spinner is hidden first, then bindViews draws the stats and nodes
                        // and computes the rating before the required level is filled in.
                        loadingProgressBarLayout.setVisibility(View.GONE);
                        bindViews(view);
                        // A required level of -17 hides the row; any other value is shown as
                        // "Required Level: n".
                        if(singletonInstance.getRequiredLevel() != -17) {
                            final String requiredLevelString = "Required Level: " + singletonInstance.getRequiredLevel().toString();
                            itemRequiredLevel.setText(requiredLevelString);
                        } else {
                            itemRequiredLevel.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                // Already loaded: the receiver's steps run right away, so no receiver exists and
                // onStart registers nothing.
                loadingProgressBarLayout.setVisibility(View.GONE);
                bindViews(view);
                if(singletonInstance.getRequiredLevel()!= -17) {
                    final String requiredLevelString = "Required Level: " + singletonInstance.getRequiredLevel().toString();
                    itemRequiredLevel.setText(requiredLevelString);
                } else {
                    itemRequiredLevel.setVisibility(View.GONE);
                }
                displayQualityRating(view);
            }
        }
        // Runs on every path, including the "-5" membership path that skips all the rest.
        warningIcon.setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps class numbers 0, 1 and 2 to names and anything else to an empty string; a null argument
     * throws when the switch unboxes it.
     */
    public String getClassNameAsText(final Integer classNum) {
        switch(classNum) {
            case 0:
                return "Titan";
            case 1:
                return "Hunter";
            case 2:
                return "Warlock";
            default:
                return "";
        }
    }

    /**
     * Shows the rating only for Exotic or Legendary items of light 280 or more in the listed
     * buckets. Below light 335, each of up to two active stats is scaled to light 335 and compared
     * with its type's split value, giving a min–max range; from 335 up, the summed stats are
     * compared with the type's maximum after removing the node bonus.
     */
    public void displayQualityRating(final View view) {

        final LinearLayout armorRatingLayout = (LinearLayout) view.findViewById(R.id.armor_rating_layout);
        final TextView armorRatingPercentage = (TextView) view.findViewById(R.id.armor_rating_percentage);
        final LinearLayout qualityQuestionMarkLayout = (LinearLayout) view.findViewById(R.id.armot_quality_question_mark);

        // Any exception inside, such as one from a null item or name, is printed and swallowed,
        // and it skips the step that makes the rating layout visible.
        try {
            CharacterInfoSingleton instance = CharacterInfoSingleton.getInstance();
            final ItemCompleteObject item = instance.getSelectedItem();
            final String bucketName = item.getBucketName();
            final String rarity = item.getTierTypeName();
            final Integer lightLevel = item.getLightLevel();
            // Holds the item type name, which is the key the split, maximum and bonus tables
            // switch on after lowercasing.
            final String itemName = item.getItemTypeName();
            final List<StatInfoObject> activeStatList;

            // The listener is attached before any check, so the help link works even when no
            // rating is computed.
            qualityQuestionMarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host context must be an AppCompatActivity, or this cast throws when the
                    // link is clicked, outside the surrounding try.
                    FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                    FragmentArmorRatingHelp fragmentArmorRatingHelp = new FragmentArmorRatingHelp();
                    fragmentArmorRatingHelp.show(fragmentManager, "Sample Fragment");
                }
            });

            // This bucket list has no "Artifacts" entry, unlike the one in bindViews, so items in
            // that bucket get stats but no rating.
            if (bucketName.equals("Ghost") || bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") || bucketName.equals("Class Armor") || bucketName.equals("Armor") || bucketName.equals("General"))
                if (rarity.equals("Exotic") || rarity.equals("Legendary")) {

                    // Items below light 280 get no rating and the layout keeps its inflated state.
                    if (lightLevel >= 280) {
                        // These start at zero; a roll value that no matching node sets stays zero,
                        // which the min/max step treats as no result.
                        Integer currentStat = 0;
                        Double bonusStatNum = 0d;
                        Double statAverage = 0d;
                        Double minRoll1 = 0d;
                        Double maxRoll1 = 0d;
                        Double minRoll2 = 0d;
                        Double maxRoll2 = 0d;
                        Double firstRollVal = 0d;
                        Double secondRollVal = 0d;

                        // Below light 335 each active stat is judged on its own and then averaged;
                        // from 335 up the else branch sums them instead.
                        if (item.getLightLevel() < 335) {

                            final List<StatInfoObject> tempStatList = instance.getStatList();
                            List<StatInfoObject> activeStat = new ArrayList();
                            List<NodeInfoObject> nodeList = instance.getNodeList();
                            StatInfoObject firstActiveStat = null;
                            StatInfoObject secondActiveStat = null;
                            boolean firstStatFound = false;

                            // Only stats with a positive current value count as active.
                            for (int i = 0; i < tempStatList.size(); i++) {
                                if (tempStatList.get(i).getCurrentStatValue() > 0) {
                                    activeStat.add(tempStatList.get(i));
                                }
                            }

                            // The first active stat fills firstActiveStat and each later one
                            // overwrites secondActiveStat, so with three active stats the second
                            // slot ends up holding the third; at most two stats enter the rating.
                            if (activeStat.size() > 0) {
                                for (int i = 0; i < activeStat.size(); i++) {

                                    if (!firstStatFound) {
                                        firstActiveStat = activeStat.get(i);
                                        firstStatFound = true;
                                    } else {
                                        secondActiveStat = activeStat.get(i);
                                    }
                                }
                            }

                            if (firstActiveStat != null) {
                                // Matches talent nodes whose step name contains the stat name,
                                // ignoring case; an activated match subtracts getBonusStatValue
                                // for the item type and light, an inactive one keeps the raw
                                // value. When several nodes match, the last one decides; when none
                                // match, the roll stays 0.
                                for (int i = 0; i < nodeList.size(); i++) {
                                    if (nodeList.get(i).getNodeStepName().toLowerCase().contains(firstActiveStat.getStatName().toLowerCase())) {
                                        if (nodeList.get(i).isActivated()) {
                                            firstRollVal = firstActiveStat.getCurrentStatValue() - getBonusStatValue(itemName, lightLevel);
                                        } else {
                                            firstRollVal = Double.valueOf(firstActiveStat.getCurrentStatValue());
                                        }
                                    }
                                }
                                // The roll is scaled to light 335 and expressed as a percentage of
                                // the type's split value. Example: a Helmet stat of 20 at light
                                // 300 with no activated node gives floor(20 × 61.466 / 52.5688) =
                                // 23, so 23 / 46 × 100 = 50; the maximum uses 21, floors to 24,
                                // and gives about 52.17.
                                minRoll1 = ((getScaledMin(firstRollVal, lightLevel)) / (getSplitValue(itemName))) * 100;
                                // A zero minimum, as when no node matched, forces the maximum to
                                // zero as well instead of scaling roll + 1.
                                if (minRoll1 == 0) {
                                    maxRoll1 = 0d;
                                } else {
                                    maxRoll1 = ((getScaledMax(firstRollVal, lightLevel) / (getSplitValue(itemName))) * 100);
                                }
                            }
                            // Same node lookup and scaling for the second stat, written to the
                            // second min/max pair.
                            if (secondActiveStat != null) {
                                for (int i = 0; i < nodeList.size(); i++) {
                                    if (nodeList.get(i).getNodeStepName().toLowerCase().contains(secondActiveStat.getStatName().toLowerCase())) {
                                        if (nodeList.get(i).isActivated()) {
                                            secondRollVal = secondActiveStat.getCurrentStatValue() - getBonusStatValue(itemName, lightLevel);
                                        } else {
                                            secondRollVal = Double.valueOf(secondActiveStat.getCurrentStatValue());
                                        }
                                    }
                                }
                                minRoll2 = ((getScaledMin(secondRollVal, lightLevel)) / (getSplitValue(itemName))) * 100;
                                if (minRoll2 == 0) {
                                    maxRoll2 = 0d;
                                } else {
                                    maxRoll2 = (((getScaledMax(secondRollVal, lightLevel)) / (getSplitValue(itemName))) * 100);
                                }
                            }


                            for (int i = 0; i < nodeList.size(); i++) {
                            }

                            // With one active stat its percentages are still halved, as if a
                            // second stat scored zero: the Helmet example gives round(50 / 2) = 25
                            // and round(52.17 / 2) = 26.
                            if (firstActiveStat != null && secondActiveStat == null) {

                                Long averageMin = 0L;
                                Long averageMax = 0L;

                                averageMin = Math.round(minRoll1 / 2);
                                averageMax = Math.round(maxRoll1 / 2);

                                // Both ends are capped at 100 before display.
                                if(averageMin > 100L) {
                                    averageMin = 100L;
                                }
                                if(averageMax > 100L) {
                                    averageMax = 100L;
                                }

                                // Text color follows the lower bound: above 99, 96–99, 91–95,
                                // 86–90, and 85 or less each map to their own quality color.
                                if(averageMin > 99L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_100));
                                } else if(averageMin <= 99L && averageMin > 95L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_96_99));
                                } else if(averageMin <=95L && averageMin > 90L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_91_95));
                                } else if(averageMin <= 90L && averageMin >85L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_86_90));
                                } else if(averageMin <= 85L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_85));
                                }

                                // Comparing the string forms avoids the identity comparison that
                                // == would perform on boxed Long values; equal bounds print one
                                // number, different ones a range such as "25% - 26% of max roll".
                                if (averageMin.toString().equals(averageMax.toString())) {
                                    final String percentageText = averageMin.toString() + "% of max roll";
                                    armorRatingPercentage.setText(percentageText);
                                } else {
                                    final String percentageText = averageMin.toString() + "% - " + averageMax.toString() + "% of max roll";
                                    armorRatingPercentage.setText(percentageText);
                                }

                            } else if (firstActiveStat != null && secondActiveStat != null) {

                                // With two stats each bound is the mean of the two percentages, so
                                // minimums of 50 and 70 give 60; the same capping, coloring and
                                // formatting follow.
                                Long averageMin = 0L;
                                Long averageMax = 0L;

                                averageMin = Math.round((minRoll1 + minRoll2) / 2);
                                averageMax = Math.round((maxRoll1 + maxRoll2) / 2);

                                if(averageMin > 100L) {
                                    averageMin = 100L;
                                }
                                if(averageMax > 100L) {
                                    averageMax = 100L;
                                }

                                if(averageMin > 99L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_100));
                                } else if(averageMin <= 99L && averageMin > 95L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_96_99));
                                } else if(averageMin <=95L && averageMin > 90L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_91_95));
                                } else if(averageMin <= 90L && averageMin >85L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_86_90));
                                } else if(averageMin <= 85L) {
                                    armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_85));
                                }

                                if (averageMin.toString().equals(averageMax.toString())) {
                                    final String percentageText = averageMin.toString() + "% of max roll";
                                    armorRatingPercentage.setText(percentageText);
                                } else {
                                    final String percentageText = averageMin.toString() + "% - " + averageMax.toString() + "% of max roll";
                                    armorRatingPercentage.setText(percentageText);
                                }
                            }

                        } else {

                            // From light 335 up, all positive stat values are summed into
                            // currentStat, for example 40 + 35 + 25 = 100.
                            activeStatList = instance.getStatList();
                            List<NodeInfoObject> nodeList = instance.getNodeList();
                            boolean activeNodeFound = false;

                            for (int i = 0; i < activeStatList.size(); i++) {
                                if (activeStatList.get(i).getCurrentStatValue() > 0) {
                                    currentStat = currentStat + activeStatList.get(i).getCurrentStatValue();
                                }
                            }

                            // If any activated node's step name mentions intellect, strength or
                            // discipline, the bonus is subtracted once from the sum, however many
                            // such nodes are active.
                            for (int i = 0; i < nodeList.size(); i++) {

                                if (nodeList.get(i).getNodeStepName().toLowerCase().contains("intellect") || nodeList.get(i).getNodeStepName().toLowerCase().contains("strength") || nodeList.get(i).getNodeStepName().toLowerCase().contains("discipline")) {
                                    if (nodeList.get(i).isActivated()) {
                                        activeNodeFound = true;
                                    }
                                }
                            }

                            if (activeNodeFound) {
                                bonusStatNum = Double.valueOf((currentStat) - (getBonusStatValue(itemName, lightLevel)));
                            } else {
                                bonusStatNum = Double.valueOf(currentStat);
                            }
                        }
                        // The rating is the bonus-free sum over the type's maximum minus its
                        // bonus. Example: a Helmet at light 335 summing to 100 with an active node
                        // has bonus 19, so (100 − 19) / (111 − 19) = 81 / 92 ≈ 0.880.
                        if (lightLevel >= 335) {
                            statAverage = (bonusStatNum / (getMaxPossibleStat(itemName) - (getBonusStatValue(itemName, lightLevel))));
                        } else {
                            statAverage = (statAverage / 2);
                        }
                        if (lightLevel < 335) {
                        } else {
                            // Rounded to a whole percent, 0.880 becomes 88 and shows "88% of max
                            // roll" in the 86–90 color; this path applies no cap at 100.
                            Long qualityRating = Math.round(statAverage * 100);
                            String qualityRatingString = qualityRating.toString() + "% of max roll";
                            if(qualityRating > 99L) {
                                armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_100));
                            } else if(qualityRating <= 99L && qualityRating > 95L) {
                                armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_96_99));
                            } else if(qualityRating <=95L && qualityRating > 90L) {
                                armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_91_95));
                            } else if(qualityRating <= 90L && qualityRating >85L) {
                                armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_86_90));
                            } else if(qualityRating <= 85L) {
                                armorRatingPercentage.setTextColor(getResources().getColor(R.color.item_quality_85));
                            }
                            armorRatingPercentage.setText(qualityRatingString);
                        }
                        // Reached for both light ranges once the bucket, rarity and light checks
                        // pass.
                        armorRatingLayout.setVisibility(View.VISIBLE);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales a roll to light 335 by the ratio of getFitValue at 335 to getFitValue at the item's
     * light, capped at 335 so the ratio is 1 there, and floors the result; at light 300 the ratio
     * is 61.466 / 52.5688 ≈ 1.169.
     */
    public Double getScaledMin(final double firstRollVal, final Integer lightLevel) {
        Integer relevantLightLevel = 335;
        if(lightLevel > 335) {
            relevantLightLevel = 335;
        } else {
            relevantLightLevel = lightLevel;
        }

        return Math.floor((firstRollVal * (getFitValue(335)) / (getFitValue(relevantLightLevel))));
    }

    /**
     * Upper bound for the same scaling: roll + 1, scaled and floored, so a stat of 20 at light 300
     * gives floor(21 × 1.169) = 24.
     */
    public Double getScaledMax(final double firstRollVal, final Integer lightLevel) {

        Integer relevantLightLevel = 335;

        if(lightLevel > 335) {
            relevantLightLevel = 335;
        } else {
            relevantLightLevel = lightLevel;
        }

        return Math.floor((((firstRollVal + 1) * (getFitValue(335)) / (getFitValue(relevantLightLevel)))));
    }

    /**
     * Per-type divisor that turns a scaled roll into a percentage, matched on the lowercased type
     * name; class items and ghost shells share 25, both spellings of artifact share 38, and any
     * other type returns -1.
     */
    public double getSplitValue(final String bucketType) {
        switch(bucketType.toLowerCase()) {
            case "helmet":
                return 46;
            case "gauntlets":
                return 41;
            case "chest armor":
                return 61;
            case "leg armor":
                return 56;
            case "hunter cloak":
            case "warlock bond":
            case "titan mark":
            case "ghost shell":
                return 25;
            case "artifacts":
            case "artifact":
                return 38;
            default:
                return -1;
        }
    }

    /**
     * Piecewise-linear curve used only as a ratio by the scaling methods: above 300 it is 0.2546 ×
     * light − 23.825 (61.466 at 335), from 201 to 300 it is 0.1801 × light − 1.4612 (52.5688 at
     * 300), and 200 or less returns -1.
     */
    public double getFitValue(final Integer lightLevel) {
        if(lightLevel > 300) {
            return (double)(lightLevel * .2546 - 23.825);
        } else if(lightLevel > 200 && lightLevel <= 300) {
            return (double)(lightLevel * .1801 - 1.4612);
        }
        return -1;
    }

    /**
     * Highest total stat per type, matched on the lowercased name and used only by the rating for
     * light 335 and up; any other type returns -1.
     */
    public double getMaxPossibleStat(final String itemType) {
        switch(itemType.toLowerCase()) {
            case "helmet":
                return 111;
            case "gauntlets":
                return 99;
            case "chest armor":
                return 147;
            case "leg armor":
                return 135;
            case "warlock bond":
            case "titan mark":
            case "hunter cloak":
            case "ghost shell":
                return 60;
            case "artifacts":
            case "artifact":
                return 131;
            default:
                return -1;
        }
    }

    /**
     * Bonus added by an activated stat node, rising in steps with light for each type; chest armor
     * at 305 gives 22 and a helmet at 335 gives 19. Each case's if-chain covers every light value,
     * so it returns before falling into the next case label; any other type returns -1.
     */
    public double getBonusStatValue(final String bucketType, final Integer lightLevel) {
        switch(bucketType.toLowerCase()) {
            case "helmet":
                if (lightLevel < 292) {
                    return 15;
                } else if (lightLevel >= 292 && lightLevel < 307) {
                    return 16;
                } else if (lightLevel >= 307 && lightLevel < 319) {
                    return 17;
                } else if (lightLevel >= 319 && lightLevel < 332) {
                    return 18;
                } else if(lightLevel >= 332) {
                    return 19;
                }
            case "gauntlets":
                if(lightLevel < 287) {
                    return 13;
                } else if(lightLevel >= 287 && lightLevel < 305) {
                    return 14;
                } else if(lightLevel >= 305 && lightLevel < 319) {
                    return 15;
                } else if(lightLevel >= 319 && lightLevel < 333) {
                    return 16;
                } else if(lightLevel >= 333) {
                    return 17;
                }
            case "chest armor":
                if(lightLevel < 287) {
                    return 20;
                } else if(lightLevel >= 287 && lightLevel < 300) {
                    return 21;
                }  else if(lightLevel >= 300 && lightLevel < 310) {
                    return 22;
                }  else if(lightLevel >= 310 && lightLevel < 319) {
                    return 23;
                }  else if(lightLevel >= 319 && lightLevel < 328) {
                    return 24;
                }  else if(lightLevel >= 328) {
                    return 25;
                }
            case "leg armor":
                if(lightLevel < 284) {
                    return 18;
                } else if(lightLevel >= 284 && lightLevel < 298) {
                    return 19;
                } else if(lightLevel >= 298 && lightLevel < 309) {
                    return 20;
                } else if(lightLevel >= 309 && lightLevel < 319) {
                    return 21;
                } else if(lightLevel >= 319 && lightLevel < 329) {
                    return 22;
                } else if(lightLevel >= 329) {
                    return 23;
                }
            case "hunter cloak":
            case "warlock bond":
            case "titan mark":
            case "ghost shell":
                if(lightLevel < 295) {
                    return 8;
                } else if(lightLevel >= 295 && lightLevel < 319) {
                    return 9;
                } else if(lightLevel >= 319) {
                    return 10;
                }
            case "artifacts":
            case "artifact":
                if(lightLevel < 287) {
                    return 34;
                } else if(lightLevel >= 287 && lightLevel < 295) {
                    return 35;
                } else if(lightLevel >= 295 && lightLevel < 302) {
                    return 36;
                } else if(lightLevel >= 302 && lightLevel < 308) {
                    return 37;
                } else if(lightLevel >= 308 && lightLevel < 314) {
                    return 38;
                } else if(lightLevel >= 314 && lightLevel < 319) {
                    return 39;
                } else if(lightLevel >= 319 && lightLevel < 325) {
                    return 40;
                } else if(lightLevel >= 325 && lightLevel < 330) {
                    return 41;
                } else if(lightLevel >= 330 && lightLevel < 336) {
                    return 42;
                } else if(lightLevel >= 336) {
                    return 43;
                }
            default:
                return -1;
        }
    }


    /**
     * Draws the stat panel and talent grid and then the rating, so it must run only after the
     * singleton holds the stat and node lists, either on the broadcast or once loading is
     * complete.
     */
    public void bindViews(final View view) {
        ProgressBar fireRateProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_fire_rate);
        ProgressBar impactProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_impact);
        ProgressBar rangeProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_range);
        ProgressBar stabilityProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_stability);
        ProgressBar reloadProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_reload);

        TextView firtRateTextLabel = (TextView)view.findViewById(R.id.fire_rate_text);
        TextView impactTextLabel = (TextView)view.findViewById(R.id.impact_text);
        TextView rangeTextLabel = (TextView)view.findViewById(R.id.range_text);
        TextView stabilityTextLabel = (TextView)view.findViewById(R.id.stability_text);
        TextView reloadTextLabel = (TextView)view.findViewById(R.id.reload_text);

        TextView fireRateTextValue = (TextView)view.findViewById(R.id.fire_rate_text_value);
        TextView impactTextValue = (TextView)view.findViewById(R.id.impact_text_value);
        TextView rangeTextValue = (TextView)view.findViewById(R.id.range_text_value);
        TextView stabilityTextValue = (TextView)view.findViewById(R.id.stability_text_value);
        TextView reloadTextValue = (TextView)view.findViewById(R.id.reload_text_value);

        TextView magazineText = (TextView)view.findViewById(R.id.magazine_text);
        TextView magazineTextValue = (TextView)view.findViewById(R.id.magazine_value_text);

        TextView nodeText = (TextView)view.findViewById(R.id.node_text);
        TextView nodeName = (TextView)view.findViewById(R.id.node_name);

        LinearLayout fireRateLayout = (LinearLayout)view.findViewById(R.id.fire_rate_layout);
        LinearLayout impactLayout = (LinearLayout)view.findViewById(R.id.impact_layout);
        LinearLayout rangeLayout = (LinearLayout)view.findViewById(R.id.range_layout);
        LinearLayout stabilityLayout = (LinearLayout)view.findViewById(R.id.stability_layout);
        LinearLayout reloadLayout = (LinearLayout)view.findViewById(R.id.reload_layout);
        LinearLayout magazineLayout = (LinearLayout)view.findViewById(R.id.magazine_layout);
        LinearLayout nodeNameLayout = (LinearLayout)view.findViewById(R.id.node_layout);
        LinearLayout statsLayout = (LinearLayout)view.findViewById(R.id.stats_layout);
        final CharacterInfoSingleton singletonInstance = CharacterInfoSingleton.getInstance();
        final String bucketTypeName = singletonInstance.getSelectedItem().getBucketName();

        statsLayout.setVisibility(View.VISIBLE);
        // Armor-like buckets fill the rows named fire rate, impact and range with list entries 0–2
        // whatever they are, so a non-empty list must hold at least three; stability, reload and
        // magazine rows are hidden, and an empty list hides the whole panel.
        if(bucketTypeName.equals("Ghost") || bucketTypeName.equals("Helmet") || bucketTypeName.equals("Gauntlets") || bucketTypeName.equals("Chest Armor") || bucketTypeName.equals("Leg Armor") || bucketTypeName.equals("Class Armor") || bucketTypeName.equals("Artifacts") || bucketTypeName.equals("Armor") || bucketTypeName.equals("General")) {
            final List<StatInfoObject> statList = singletonInstance.getStatList();
            if(statList.size() > 0) {
                firtRateTextLabel.setText(statList.get(0).getStatName());
                fireRateProgressBar.setProgress(statList.get(0).getCurrentStatValue());
                impactTextLabel.setText(statList.get(1).getStatName());
                impactProgressBar.setProgress(statList.get(1).getCurrentStatValue());
                rangeTextLabel.setText(statList.get(2).getStatName());
                rangeProgressBar.setProgress(statList.get(2).getCurrentStatValue());
                fireRateTextValue.setText(statList.get(0).getCurrentStatValue().toString());
                impactTextValue.setText(statList.get(1).getCurrentStatValue().toString());
                rangeTextValue.setText(statList.get(2).getCurrentStatValue().toString());
                stabilityLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                magazineLayout.setVisibility(View.GONE);
            } else {
                statsLayout.setVisibility(View.GONE);
            }
        } else if(bucketTypeName.equals("Primary Weapons") || bucketTypeName.equals("Special Weapons") || bucketTypeName.equals("Heavy Weapons") || bucketTypeName.equals("Weapons")) {
            final List<StatInfoObject> statList = singletonInstance.getStatList();
            if(statList.size() > 0) {
                firtRateTextLabel.setText(statList.get(0).getStatName());
                fireRateProgressBar.setProgress(statList.get(0).getCurrentStatValue());
                impactTextLabel.setText(statList.get(1).getStatName());
                impactProgressBar.setProgress(statList.get(1).getCurrentStatValue());
                rangeTextLabel.setText(statList.get(2).getStatName());
                rangeProgressBar.setProgress(statList.get(2).getCurrentStatValue());
                stabilityTextLabel.setText(statList.get(3).getStatName());
                stabilityProgressBar.setProgress(statList.get(3).getCurrentStatValue());
                reloadTextLabel.setText(statList.get(4).getStatName());
                reloadProgressBar.setProgress(statList.get(4).getCurrentStatValue());
                magazineText.setText(statList.get(5).getStatName());
                magazineTextValue.setText(statList.get(5).getCurrentStatValue().toString());
                fireRateTextValue.setText(statList.get(0).getCurrentStatValue().toString());
                impactTextValue.setText(statList.get(1).getCurrentStatValue().toString());
                rangeTextValue.setText(statList.get(2).getCurrentStatValue().toString());
                stabilityTextValue.setText(statList.get(3).getCurrentStatValue().toString());
                reloadTextValue.setText(statList.get(4).getCurrentStatValue().toString());
            } else {
                statsLayout.setVisibility(View.GONE);
            }
        }

        // The talent grid is built only when the node list is non-empty and its first node has
        // both a step name and a description.
        if(singletonInstance.getNodeList().size() > 0 &&
            !singletonInstance.getNodeList().get(0).getNodeStepName().equals("") &&
                !singletonInstance.getNodeList().get(0).getNodeStepDescription().equals(""))
        {
            final RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.talent_tree_recyclerview);
            // The column count comes from the singleton, and the overridden layout manager reports
            // that it can never scroll vertically.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), singletonInstance.getTalentTreeColumns()){
                @Override
                public boolean canScrollVertically(){
                    return false;
                }
            };

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new TalentTreeRecyclerViewAdapter(singletonInstance.getNodeList(), nodeName, nodeText, nodeNameLayout));
        }
        // Runs on every bindViews call, so the rating is recomputed whenever the stats are
        // redrawn.
        displayQualityRating(view);
    }

    @Override
    public void onResume() {
        final CharacterInfoSingleton singletonInstance = CharacterInfoSingleton.getInstance();
        if(!singletonInstance.getMembershipType().toString().equals("-5")) {
            // Sizing happens here, once the dialog window exists, making the dialog full width and
            // as tall as its content; it is skipped for the "-5" membership type.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Set the width and height
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only when onViewCreated built a receiver; paired with the unregister in
        // onStop, it listens only while the dialog is started.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("all_item_info_received"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }
}
