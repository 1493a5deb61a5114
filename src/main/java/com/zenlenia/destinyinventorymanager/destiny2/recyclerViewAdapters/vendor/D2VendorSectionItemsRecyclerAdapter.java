/*
 * Shows the items of one vendor section as icons. Each icon has an optional watermark, a disabled
 * overlay when the item carries a failure, and a nested list of its currency costs. The item's
 * cost map supplies currency hashes, which are resolved through a map keyed by item hash and then
 * currency hash; the results feed a fresh D2VendorCostsRecyclerAdapter. Tapping an icon sends the
 * item to a detail dialog chosen by its bucket name, with the weapon, armor and ghost views gated
 * by user preferences. The Context comes from the constructor and is cast to AppCompatActivity to
 * show the dialogs.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentVendorNotWeaponArmorItemDialog;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2NewFragmentVendorItemAllInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class D2VendorSectionItemsRecyclerAdapter extends RecyclerView.Adapter<D2VendorSectionItemsRecyclerAdapterViewHolder> {
    private ArrayList<VendorItemSummaryInfo> mSectionItemsList;
    /**
     * The outer key is the item hash and the inner key the currency hash; together they turn an
     * item's cost map keys into displayable currency entries.
     */
    private HashMap<Long, HashMap<Long, VendorCurrencyInfo>> mVendorCurrencyDefinedMap;
    /**
     * This single-level map is never read here and is handed whole to the detail dialog for
     * weapons, armor and ghosts.
     */
    private HashMap<Long, String> mStatsMap;
    private HashMap<Long, String> mSocketsMap;
    private Context mContext;

    public D2VendorSectionItemsRecyclerAdapter(ArrayList<VendorItemSummaryInfo> sectionItemsList, HashMap<Long, HashMap<Long, VendorCurrencyInfo>> vendorCurrencyDefinedMap, HashMap<Long, String> statsMap, HashMap<Long, String> socketsMap, Context context) {
        mSectionItemsList = sectionItemsList;
        mVendorCurrencyDefinedMap = vendorCurrencyDefinedMap;
        mStatsMap = statsMap;
        mSocketsMap = socketsMap;
        // The Context is supplied up front here, so binding doesn't depend on onCreateViewHolder
        // having stored it.
        mContext = context;
    }

    @NonNull
    @Override
    public D2VendorSectionItemsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflatedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.d2_vendor_section_items_recyclerview_adapter_layout, viewGroup, false);
        return new D2VendorSectionItemsRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2VendorSectionItemsRecyclerAdapterViewHolder holder, int position) {
        // Icon paths shorter than three characters skip image loading entirely, leaving the icon,
        // frame and background as the recycled holder last had them.
        if (mSectionItemsList.get(position).getIconUrl().length() >= 3) {
            // The last three characters pick the branch: "/icons/a.png" ends in png and loads
            // plainly, while "/icons/a.jpg" takes the else branch, which also gives the icon a
            // border background.
            if (mSectionItemsList.get(position).getIconUrl().substring(mSectionItemsList.get(position).getIconUrl().length() - 3).equals("png")) {
                // The frame stays hidden until Picasso reports success or failure, so it isn't
                // shown before the icon has settled.
                holder.mFrameLayout.setVisibility(View.INVISIBLE);
                // A transparent placeholder shows while loading and a blank white image on
                // failure. Either callback reveals the frame and clears the main layout's
                // background, since a resource id of 0 removes it.
                Picasso.with(mContext).load("https://www.bungie.net" + mSectionItemsList.get(position).getIconUrl())
                        .placeholder(mContext.getResources().getDrawable(R.drawable.transparent_5x5))
                        .error(R.drawable.blank_white_96x96)
                        .into(holder.mItemIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.mFrameLayout.setVisibility(View.VISIBLE);
                                holder.mMainLayout.setBackgroundResource(0);
                            }

                            @Override
                            public void onError() {
                                holder.mFrameLayout.setVisibility(View.VISIBLE);
                                holder.mMainLayout.setBackgroundResource(0);
                            }
                        });
            } else {
                holder.mFrameLayout.setVisibility(View.INVISIBLE);
                holder.mItemIcon.setBackgroundResource(R.drawable.border_not_complete_d2);
                Picasso.with(mContext).load("https://www.bungie.net" + mSectionItemsList.get(position).getIconUrl())
                        .placeholder(mContext.getResources().getDrawable(R.drawable.transparent_5x5))
                        .error(R.drawable.blank_white_96x96)
                        .into(holder.mItemIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.mFrameLayout.setVisibility(View.VISIBLE);
                                holder.mMainLayout.setBackgroundResource(0);
                            }

                            @Override
                            public void onError() {
                                holder.mFrameLayout.setVisibility(View.VISIBLE);
                                holder.mMainLayout.setBackgroundResource(0);
                            }
                        });
            }
        }

        // A watermark equal to the missing-icon path is hidden with GONE so it takes no space; any
        // other path is loaded from the image host and shown.
        if (!mSectionItemsList.get(position).getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
            Picasso.with(mContext).load("https://www.bungie.net" + mSectionItemsList.get(position).getWatermarkUrl()).into(holder.mItemWatermarkIcon);
            holder.mItemWatermarkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mItemWatermarkIcon.setVisibility(View.GONE);
        }

        // Only the exact text no_failure hides the overlay; any other failure text shows the
        // disabled image.
        if (!mSectionItemsList.get(position).getFailureText().equals("no_failure")) {
            holder.mDisabledImage.setVisibility(View.VISIBLE);
        } else {
            holder.mDisabledImage.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind. It reads the position at tap time, so a moved
        // row still opens the item now at that position.
        holder.mItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundleToPass = new Bundle();
                // The cast assumes the summary object is Serializable, and every dialog receives
                // the item under this key.
                bundleToPass.putSerializable("vendor_detail_dialog_selected_item", (Serializable) mSectionItemsList.get(holder.getAdapterPosition()));

                // The bucket name alone decides the dialog. Nine names open the full-info dialog
                // and also receive the stats and sockets maps; every other name opens the
                // non-weapon/armor dialog with only the item.
                String subtypeName = mSectionItemsList.get(holder.getAdapterPosition()).getBucketName();

                // If the selected item is a weapon / armor piece / ghost
                if (subtypeName.equals("Kinetic Weapons") || subtypeName.equals("Energy Weapons") || subtypeName.equals("Power Weapons")
                        || subtypeName.equals("Ghost") || subtypeName.equals("Helmet") || subtypeName.equals("Gauntlets")
                        || subtypeName.equals("Chest Armor") || subtypeName.equals("Leg Armor") || subtypeName.equals("Class Armor")) {
                    bundleToPass.putSerializable("vendor_detail_dialog_stats_map", mStatsMap);
                    bundleToPass.putSerializable("vendor_detail_dialog_sockets_map", mSocketsMap);

                    // Grab the user preferences regarding enabled / disabled perks
                    SharedPreferences userPreferences = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                    // Both flags default to true, so an absent preference leaves details enabled;
                    // setting one to false swaps the dialog for a long toast.
                    boolean isWeaponPerksEnabled = userPreferences.getBoolean("android_is_weapon_details_enabled", true);
                    boolean isArmorPerksEnabled = userPreferences.getBoolean("android_v2_is_armor_details_enabled", true);

                    switch (subtypeName) {
                        case "Kinetic Weapons":
                        case "Energy Weapons":
                        case "Power Weapons":
                            if (isWeaponPerksEnabled) {
                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2NewFragmentVendorItemAllInfoDialog vendorAllInfoDialog = new D2NewFragmentVendorItemAllInfoDialog();
                                vendorAllInfoDialog.setArguments(bundleToPass);
                                vendorAllInfoDialog.show(fm, "Sample Fragment");
                            } else {
                                Toast.makeText(mContext, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        case "Helmet":
                        case "Gauntlets":
                        case "Chest Armor":
                        case "Leg Armor":
                        case "Class Armor":
                            if (isArmorPerksEnabled) {
                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2NewFragmentVendorItemAllInfoDialog vendorAllInfoDialog = new D2NewFragmentVendorItemAllInfoDialog();
                                vendorAllInfoDialog.setArguments(bundleToPass);
                                vendorAllInfoDialog.show(fm, "Sample Fragment");
                            } else {
                                Toast.makeText(mContext, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        // Ghosts are gated by the weapon flag, not the armor one.
                        case "Ghost":
                            if (isWeaponPerksEnabled) {
                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2NewFragmentVendorItemAllInfoDialog vendorAllInfoDialog = new D2NewFragmentVendorItemAllInfoDialog();
                                vendorAllInfoDialog.setArguments(bundleToPass);
                                vendorAllInfoDialog.show(fm, "Sample Fragment");
                            } else {
                                Toast.makeText(mContext, "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;

                        default:
                            break;
                    }
                } else { // If the selected item is anything else
                    // Items outside the listed buckets never consult the preferences and always
                    // open this dialog.
                    FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    D2FragmentVendorNotWeaponArmorItemDialog vendorNotWeaponArmorItemDialog = new D2FragmentVendorNotWeaponArmorItemDialog();
                    vendorNotWeaponArmorItemDialog.setArguments(bundleToPass);
                    vendorNotWeaponArmorItemDialog.show(fm, "Sample Fragment");
                }
            }
        });

        // Only the keys of the cost map are used here; the amounts shown come from the looked-up
        // currency entries.
        HashMap<Long, Integer> currentItemCostMap = mSectionItemsList.get(position).getItemCostMap();
        ArrayList<VendorCurrencyInfo> costsList = new ArrayList<>();

        // Rows follow HashMap key iteration, whose order is unspecified, so cost rows may not keep
        // a fixed order. A currency missing for this item hash adds null, while an item hash
        // missing from the outer map throws NullPointerException.
        for (Long currencyHash : currentItemCostMap.keySet()) {
            costsList.add(mVendorCurrencyDefinedMap.get(mSectionItemsList.get(position).getItemHash()).get(currencyHash));
        }

        // A single-column grid with vertical scrolling turned off, so the nested cost list doesn't
        // scroll on its own and the outer list handles the scrolling.
        GridLayoutManager recyclerViewLayoutManager = new GridLayoutManager(mContext, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        holder.mCostsRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        // A new costs adapter is built on every bind from this item's costs, replacing whatever
        // the recycled holder showed.
        D2VendorCostsRecyclerAdapter vendorCostsRecyclerAdapter = new D2VendorCostsRecyclerAdapter(costsList);
        holder.mCostsRecyclerView.setAdapter(vendorCostsRecyclerAdapter);
    }

    @Override
    public int getItemCount() {
        return mSectionItemsList.size();
    }
}
