/*
 * Binds rows of popular vendor items, each showing the item's icon, an owned check mark, its name,
 * a type line built from the bucket, and an average rating colored by band. The icon frame stays
 * hidden until Picasso reports success or failure for the second load. A tap reads feature flags
 * from shared preferences and either opens a detail dialog with the item as its argument or shows
 * a toast that the feature is off. The context captured when holders are created is used for
 * images, colors, fonts, preferences and the dialog's fragment manager.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.popularItems;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentVendorItemAllInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class D2PopularItemsRecyclerAdapter extends RecyclerView.Adapter<D2PopularItemsRecyclerAdapterViewHolder> {

    /**
     * Set in onCreateViewHolder from the inflated view. Click handling casts it to
     * AppCompatActivity, so the list must live in such an activity or a tap throws
     * ClassCastException.
     */
    private Context mContext;
    private ArrayList<VendorItemSummaryInfo> mInventoryList;

    public D2PopularItemsRecyclerAdapter(ArrayList<VendorItemSummaryInfo> inventoryList) {
        mInventoryList = inventoryList;
    }

    @Override
    public D2PopularItemsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_popular_items_recyclerview_layout, parent, false);
        mContext = view.getContext();
        D2PopularItemsRecyclerAdapterViewHolder viewHolder = new D2PopularItemsRecyclerAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final D2PopularItemsRecyclerAdapterViewHolder holder, int position) {

        Picasso.with(mContext)
                .load("https://www.bungie.net" + mInventoryList.get(position).getIconUrl())
                .into(holder.mItemIcon);

        // Hidden before the load so a recycled row does not show its frame early. Both callbacks
        // make it visible and clear the main layout's background, so a failed load still shows the
        // row, with the blank error image.
        holder.mFrameLayout.setVisibility(View.INVISIBLE);

        Picasso.with(mContext)
                .load("https://www.bungie.net" + mInventoryList.get(position).getIconUrl())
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

        // The owned flag is carried in the category name field. Boolean.parseBoolean gives true
        // only for "true" in any letter case, so any other text, or null, leaves the check hidden.
        Boolean isOwned = Boolean.parseBoolean(mInventoryList.get(position).getCategoryName());

        holder.mOwnedCheckIcon.setVisibility(View.GONE);

        // Visibility is set on both branches because holders are reused and would otherwise keep
        // the previous row's check mark.
        if (isOwned) {
            holder.mOwnedCheckIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mOwnedCheckIcon.setVisibility(View.GONE);
        }

        final String bucketName = mInventoryList.get(position).getBucketName();

        // Every bucket except Engram gets the border background.
        if (!bucketName.equals("Engram"))  {
            holder.mItemIcon.setBackgroundResource(R.drawable.border_not_complete_d2);
        }

        holder.mItemName.setText(mInventoryList.get(position).getItemName().toUpperCase());

        // Weapons show the short slot and item type, so "Energy Weapons" with type "Hand Cannon"
        // gives "ENERGY - HAND CANNON". Armor shows the class name from CommonFunctions and then
        // the bucket, such as "<class> - HELMET". Every other bucket shows only its own name in
        // capitals.
        if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")) {
            String binCl = getShorterBucketName(mInventoryList.get(position).getBucketName()).toUpperCase() + " - " + mInventoryList.get(position).getItemType().toUpperCase();
            holder.mItemTypeClass.setText(binCl);
        } else if (bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") || bucketName.equals("Class Armor")) {
            CommonFunctions cf = new CommonFunctions();
            String binCl = cf.getClassNameAsText(mInventoryList.get(position).getClassType()).toUpperCase() + " - " + mInventoryList.get(position).getBucketName().toUpperCase();
            holder.mItemTypeClass.setText(binCl);
        } else {
            holder.mItemTypeClass.setText(mInventoryList.get(position).getBucketName().toUpperCase());
        }

        // Rounds to one decimal place: 3.46 times 10 is 34.6, which rounds to 35, and 35 divided
        // by 10 gives 3.5, printed as "3.5". A whole 4 prints as "4.0".
        int ratingTenths = Integer.valueOf((int) Math.round(mInventoryList.get(position).getAverageRating() * 10));

        double dub = ((double) ratingTenths) / 10;
        Double averageRating = dub;
        // Colour bands apply to the rounded value: [0,1), [1,2.5), [2.5,4), [4,4.5) and [4.5,5].
        // Because of the rounding, 4.46 becomes 4.5 and takes the top band. A value outside 0 to 5
        // matches no band, and the text keeps whatever color it had.
        holder.mCost.setText(averageRating.toString());

        // Set Rating color
        if (averageRating >= 0.0 && averageRating < 1.0) {
            holder.mCost.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_85));
        } else if (averageRating >= 1.0 && averageRating < 2.5) {
            holder.mCost.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_86_90));
        } else if (averageRating >= 2.5 && averageRating < 4.0) {
            holder.mCost.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_91_95));
        } else if (averageRating >= 4.0 && averageRating < 4.5) {
            holder.mCost.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_96_99));
        } else if (averageRating >= 4.5 && averageRating <= 5.0) {
            holder.mCost.setTextColor(ContextCompat.getColor(mContext, R.color.item_quality_100));
        }

        // Both typefaces are created from the app's assets on each bind, so the file names must
        // match fonts bundled under assets/fonts.
        Typeface bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_bold.ttf");
        Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/grotesk_regular.ttf");

        holder.mItemName.setTypeface(bold);
        holder.mItemTypeClass.setTypeface(regular);
        holder.mCost.setTypeface(bold);

        // bucketName was captured when the row was bound. Preferences are read at tap time, so a
        // changed flag applies on the next tap without rebinding, and a missing key counts as
        // enabled.
        holder.mSpecificElementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = mContext.getSharedPreferences("user_preferences", 0);
                boolean isWeaponDetailsEnabled = prefs.getBoolean("android_is_weapon_details_enabled", true);
                boolean isArmorDetailsEnabled = prefs.getBoolean("android_v2_is_armor_details_enabled", true);

                // Weapons use the weapon flag, all five armor slots use the armor flag, and Ghost
                // also uses the weapon flag. Any other bucket, such as Engram, matches no case and
                // the tap does nothing.
                switch (bucketName) {
                    case "Kinetic Weapons":
                    case "Energy Weapons":
                    case "Power Weapons":
                        if (isWeaponDetailsEnabled) {
                            Bundle satchelBag = new Bundle();
                            // The item is read at its current adapter position and stored as
                            // Serializable, so VendorItemSummaryInfo must implement Serializable
                            // or this cast throws.
                            satchelBag.putSerializable("vendor_detail_dialog_selected_item", (Serializable) mInventoryList.get(holder.getAdapterPosition()));

                            //Display Dialog
                            FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                            D2FragmentVendorItemAllInfoDialog allInfoDialog = new D2FragmentVendorItemAllInfoDialog();
                            allInfoDialog.setArguments(satchelBag);
                            allInfoDialog.show(fm, "Sample Fragment");
                        } else {
                            Toast.makeText(mContext, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Chest Armor":
                    case "Gauntlets":
                    case "Leg Armor":
                    case "Helmet":
                    case "Class Armor":
                        if (isArmorDetailsEnabled) {
                            Bundle satchelBag = new Bundle();
                            satchelBag.putSerializable("vendor_detail_dialog_selected_item", (Serializable) mInventoryList.get(holder.getAdapterPosition()));

                            //Display Dialog
                            FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                            D2FragmentVendorItemAllInfoDialog allInfoDialog = new D2FragmentVendorItemAllInfoDialog();
                            allInfoDialog.setArguments(satchelBag);
                            allInfoDialog.show(fm, "Sample Fragment");
                        } else {
                            Toast.makeText(mContext, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Ghost":
                        if (isWeaponDetailsEnabled) {
                            Bundle satchelBag = new Bundle();
                            satchelBag.putSerializable("vendor_detail_dialog_selected_item", (Serializable) mInventoryList.get(holder.getAdapterPosition()));

                            //Display Dialog
                            FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                            D2FragmentVendorItemAllInfoDialog allInfoDialog = new D2FragmentVendorItemAllInfoDialog();
                            allInfoDialog.setArguments(satchelBag);
                            allInfoDialog.show(fm, "Sample Fragment");
                        } else {
                            Toast.makeText(mContext, "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mInventoryList.size();
    }

    /**
     * Maps the three weapon buckets to their short labels and returns an empty string for anything
     * else; onBindViewHolder calls it only for those three.
     */
    public String getShorterBucketName(String bucketName) {
        switch (bucketName) {
            case "Kinetic Weapons":
                return "KINETIC";
            case "Energy Weapons":
                return "ENERGY";
            case "Power Weapons":
                return "POWER";
            default:
                return "";
        }
    }
}
