/*
 * Shows the items of one in-game loadout as a grid of icons and opens an item's full-details
 * dialog on tap. onBindViewHolder sends each row either through a chain of setters (border, icon,
 * watermark, power, damage, ammo, click) or, for a placeholder entry named "dummyItem", through
 * setAsDummyItem, which marks the slot as not found. Binding and the click lambdas share the item
 * list, and the lambdas read it again at tap time through the holder's current adapter position.
 * reloadAdapter swaps that list and rebinds every row. The character id given at construction
 * decides which items count as held by another character.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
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
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentAllInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.charVaultInv.D2CharInvRecyclerViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class D2InGameLoadoutsDetailsRecyclerAdapter extends RecyclerView.Adapter<D2CharInvRecyclerViewHolder> {

    private final Context mContext;
    /**
     * Character whose loadout is shown; setBorder compares it with each item's own character id.
     */
    private final String mCharacterId;
    /**
     * Not final so reloadAdapter can replace it; click handlers index into whichever list is
     * current when the tap happens.
     */
    private ArrayList<D2ItemCompleteDefinition> mList;

    public D2InGameLoadoutsDetailsRecyclerAdapter(Context context, String characterId, ArrayList<D2ItemCompleteDefinition> list) {
        mContext = context;
        mCharacterId = characterId;
        mList = list;
    }

    @NonNull
    @Override
    public D2CharInvRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_in_game_loadouts_details_recycler_adapter_layout, parent, false);
        return new D2CharInvRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        // Entries named "dummyItem" stand for loadout slots with no matching item. They get only
        // the not-found border and a toast on tap, and none of the other setters run.
        if (!(mList.get(position).getItemName().equals("dummyItem"))) {
            setBorder(holder, position);
            setItemIcon(holder, position);
            setWatermarkIcon(holder, position);
            setPowerLevel(holder, position);
            setDamageType(holder, position);
            setAmmoType(holder, position);
            setClickListener(holder);
        } else {
            setAsDummyItem(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Picks the icon and watermark backgrounds from three facts: which character holds the item,
     * its bucket, and whether it is masterworked. A null character id becomes "", so it is treated
     * like a match with the current character. Example: with mCharacterId "A", an item held by "B"
     * gets the another-character border, while items held by "A" or with no id fall through to the
     * bucket check.
     */
    private void setBorder(final D2CharInvRecyclerViewHolder holder, int position) {
        String itemCharId = mList.get(position).getCharacterId() == null ? "" : mList.get(position).getCharacterId();
        String itemBucketName = mList.get(position).getBucketName();
        boolean isMasterwork = mList.get(position).isMasterwork();

        if (!(itemCharId.equals(mCharacterId)) && !(itemCharId.equals(""))) {
            holder.mItemIcon.setBackgroundResource(R.drawable.border_in_game_loadout_at_another_char);

            // The masterwork overlay still appears on items held elsewhere; background 0 clears
            // any overlay left on a recycled holder.
            if (isMasterwork) {
                holder.mWatermarkIcon.setBackgroundResource(R.drawable.border_masterwork_inside);
            } else {
                holder.mWatermarkIcon.setBackgroundResource(0);
            }
        } else {
            // Subclass icons get padding instead of a border, and their backgrounds are left as
            // they are.
            if (itemBucketName.equals("Subclass")) {
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.subclass_padding);
                holder.mItemIcon.setPadding(padding, padding, padding, padding);

            } else {
                if (isMasterwork) {
                    holder.mItemIcon.setBackgroundResource(R.drawable.border_complete_d2);
                    holder.mWatermarkIcon.setBackgroundResource(R.drawable.border_masterwork_inside);

                } else {
                    holder.mItemIcon.setBackgroundResource(R.drawable.border_not_complete_d2);
                    holder.mWatermarkIcon.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * The frame stays hidden until Picasso finishes. Both onSuccess and onError then show it and
     * clear the main layout background, so a failed load still reveals the slot with only the
     * placeholder. Icon paths are relative and get the site's base URL prefixed.
     */
    private void setItemIcon(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        holder.mFrameLayout.setVisibility(View.INVISIBLE);

        Picasso.with(mContext)
                .load("https://www.bungie.net" + mList.get(position).getIconUrl())
                .placeholder(R.drawable.transparent_placeholder_96x96)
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

    private void setWatermarkIcon(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        String watermarkUrl = mList.get(position).getWatermarkUrl();

        // This path marks an item with no watermark; the watermark view is set to GONE instead of
        // loading the image.
        if (watermarkUrl.equals("/img/misc/missing_icon.png")) {
            holder.mWatermarkIcon.setVisibility(View.GONE);
        } else {
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + watermarkUrl)
                    .placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mWatermarkIcon);

            holder.mWatermarkIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setPowerLevel(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        String bucketName = mList.get(position).getBucketName();
        // -1 means no power value. Subclasses never show one either, and in both cases the text
        // view is not touched.
        int lightLevel = mList.get(position).getLightLevel();

        if (!(bucketName.equals("Subclass")) && (lightLevel != -1)) {
            holder.mItemLightLevel.setText(String.valueOf(lightLevel));
            holder.mItemLightLevel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the three weapon buckets show a damage badge. The hash string selects one of five
     * icons: three come from local drawables and two are loaded from remote images, all on the
     * same translucent background. A hash that matches no case leaves the view untouched.
     */
    private void setDamageType(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        String weaponType = mList.get(position).getBucketName();
        String damageTypeHash = mList.get(position).getDamageTypeHash();

        if (weaponType.equals("Kinetic Weapons") || weaponType.equals("Energy Weapons") || weaponType.equals("Power Weapons")) {
            switch (damageTypeHash) {
                case "151347233":
                    holder.mDamageType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.stasis_damage_icon));
                    holder.mDamageType.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                    holder.mDamageType.setVisibility(View.VISIBLE);
                    break;

                case "3454344768":
                    holder.mDamageType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.void_damage_icon));
                    holder.mDamageType.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                    holder.mDamageType.setVisibility(View.VISIBLE);
                    break;

                case "3949783978":
                    holder.mDamageType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.strand_damage_icon));
                    holder.mDamageType.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                    holder.mDamageType.setVisibility(View.VISIBLE);
                    break;

                case "1847026933":
                    Picasso.with(mContext).load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/thermal_large.png").into(holder.mDamageType);
                    holder.mDamageType.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                    holder.mDamageType.setVisibility(View.VISIBLE);
                    break;

                case "2303181850":
                    Picasso.with(mContext).load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/arc_large.png").into(holder.mDamageType);
                    holder.mDamageType.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                    holder.mDamageType.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * For weapon buckets the ammo view is made visible. Values 1, 2 and 3 each pick an icon and a
     * tint applied with MULTIPLY; any other value sets no icon or tint.
     */
    private void setAmmoType(@NonNull final D2CharInvRecyclerViewHolder holder, int position) {
        String weaponType = mList.get(position).getBucketName();
        int ammoType = mList.get(position).getAmmoType();

        if (weaponType.equals("Kinetic Weapons") || weaponType.equals("Energy Weapons") || weaponType.equals("Power Weapons")) {
            holder.mAmmoType.setVisibility(View.VISIBLE);

            switch (ammoType) {
                case 1: // Primary
                    holder.mAmmoType.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
                    holder.mAmmoType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ammo_primary));
                    break;

                case 2: // Special
                    holder.mAmmoType.setColorFilter(ContextCompat.getColor(mContext, R.color.ammo_type_special), PorterDuff.Mode.MULTIPLY);
                    holder.mAmmoType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ammo_secondary));
                    break;
                case 3: // Heavy
                    holder.mAmmoType.setColorFilter(ContextCompat.getColor(mContext, R.color.ammo_type_heavy), PorterDuff.Mode.MULTIPLY);
                    holder.mAmmoType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_ammo_heavy));
                    break;
            }
        }
    }

    private void setClickListener(@NonNull final D2CharInvRecyclerViewHolder holder) {
        // [START] Go to item's individual details screen
        holder.mItemIcon.setOnClickListener(v -> {
            // The lambda looks up the item by the holder's position at tap time rather than by the
            // bound position. NO_POSITION means the holder is being removed or is not yet laid
            // out, so the tap is ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                D2ItemCompleteDefinition currentItem = mList.get(holder.getAdapterPosition());

                String itemBucket = currentItem.getBucketName();

                if (!itemBucket.equals("Subclass")) {
                    // Two flags in the "user_preferences" file gate the dialog per category. Both
                    // default to true when never written, and a disabled category shows a toast
                    // instead.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                    boolean isWeaponDetailsEnabled = sharedPreferences.getBoolean("android_is_weapon_details_enabled", true);
                    boolean isArmorDetailsEnabled = sharedPreferences.getBoolean("android_v2_is_armor_details_enabled", true);

                    // Buckets not listed here do nothing on tap.
                    switch (itemBucket) {
                        case "Helmet":
                        case "Leg Armor":
                        case "Chest Armor":
                        case "Class Armor":
                        case "Gauntlets":
                            if (isArmorDetailsEnabled) {
                                setItemAllDetailsDialog(currentItem);
                            } else {
                                Toast.makeText(mContext,
                                        "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "Kinetic Weapons":
                        case "Energy Weapons":
                        case "Power Weapons":
                            if (isWeaponDetailsEnabled) {
                                setItemAllDetailsDialog(currentItem);
                            } else {
                                Toast.makeText(mContext,
                                        "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            }
        });
        // [END] Go to item's individual details screen
    }

    /**
     * Passes the item to the dialog through CharacterInfoSingleton rather than through arguments,
     * so the selected item is set before show is called. mContext must be an AppCompatActivity, or
     * the cast throws ClassCastException.
     */
    private void setItemAllDetailsDialog(D2ItemCompleteDefinition currentItem) {
        CharacterInfoSingleton.getInstance().setD2SelectedItem(currentItem);

        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        D2FragmentAllInfoDialog exampleDialog = new D2FragmentAllInfoDialog();
        exampleDialog.show(fm, "Sample Fragment");
    }

    /**
     * Marks the slot with the not-found border and a transparent image. A tap names the missing
     * bucket, for example "Helmet of this loadout cannot be found."
     */
    private void setAsDummyItem(@NonNull final D2CharInvRecyclerViewHolder holder) {
        holder.mItemIcon.setBackgroundResource(R.drawable.border_in_game_loadout_not_found);
        holder.mItemIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.transparent_placeholder_96x96));

        holder.mItemIcon.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                String message = mList.get(holder.getAdapterPosition()).getBucketName() + " of this loadout cannot be found.";

                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the list reference without copying it and rebinds every row, since no finer-grained
     * change is reported.
     */
    public void reloadAdapter(ArrayList<D2ItemCompleteDefinition> newList) {
        mList = newList;
        notifyDataSetChanged();
    }
}
