/*
 * Builds the grid cells used to pick one item for a loadout slot, and sends taps and long presses
 * from those cells onward. The caller passes in the item list, the bucket name and the character's
 * level, then sets a listener. Each bind loads the item's icon and watermark from bungie.net and
 * sets the border, level filter, light level and damage-type and ammo icons. A tap hands the
 * bucket name and the tapped item to the listener. A long press stores the item in the
 * CharacterInfoSingleton and then shows the detail dialog. Flags in the "user_preferences" shared
 * preferences decide whether damage icons appear and whether detail dialogs open.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentAllInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class D2LoadoutItemSelectionRecyclerAdapter extends RecyclerView.Adapter<D2LoadoutItemSelectionRecyclerViewHolder> {
    /**
     * Backing list for the grid. The bind step reads it by bound position, but the click handlers
     * read it by holder.getAdapterPosition() at click time, so any change to the list must be
     * reported to the adapter.
     */
    private List<D2ItemCompleteDefinition> mList;
    /**
     * Bucket name that picks the branch for every cell. "Subclass" gets padding instead of borders
     * and never shows a light level; the three weapon bucket names are the only ones that can show
     * a damage-type icon.
     */
    private String mItemBucketName;
    private Context mContext;
    /**
     * Compared with each item's required level to show the filter overlay and the tap toast. Items
     * above the character's level can still be selected.
     */
    private int mCharacterLevel;
    private SharedPreferences mSharedPreferences;

    private CommonFunctions mCommonFunctions;

    /**
     * Stays null until setLoadoutItemSelectedListener is called. Until then a tap can only show
     * the level toast.
     */
    private LoadoutItemSelectedListener mListener;

    public D2LoadoutItemSelectionRecyclerAdapter(List<D2ItemCompleteDefinition> mList, Context context, String itemBucketName, int characterLevel) {
        this.mList = mList;
        this.mContext = context;
        mItemBucketName = itemBucketName;
        mListener = null;
        mCharacterLevel = characterLevel;
        mCommonFunctions = new CommonFunctions(mContext);
        // The preferences are opened once here but read again at each bind and long press, so a
        // changed flag takes effect on the next bind or press.
        mSharedPreferences = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public void setLoadoutItemSelectedListener(LoadoutItemSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public D2LoadoutItemSelectionRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                       int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_loadout_item_selection_layout, parent, false);
        return new D2LoadoutItemSelectionRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2LoadoutItemSelectionRecyclerViewHolder holder, int position) {
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        // The frame stays hidden until Picasso reports success or error. Both callbacks show it
        // again, so a failed load still shows the cell with the error drawable.
        holder.mFrameLayout.setVisibility(View.INVISIBLE);

        // The item's icon URL is a relative path, appended to the bungie.net host. The transparent
        // placeholder is shown while the image loads.
        Picasso.with(mContext)
                .load("https://www.bungie.net" + mList.get(position).getIconUrl())
                // Default Placeholder for first loading image.
                .placeholder(mContext.getResources().getDrawable(R.drawable.transparent_5x5))
                .error(R.drawable.blank_white_96x96)
                .into(holder.mItemIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.mFrameLayout.setVisibility(View.VISIBLE);
                        // Removes the main layout's background once the image has settled.
                        holder.mMainLayout.setBackgroundResource(0);
                    }

                    @Override
                    public void onError() {
                        holder.mFrameLayout.setVisibility(View.VISIBLE);

                        holder.mMainLayout.setBackgroundResource(0);
                    }
                });

        // The missing-icon path means the item has no watermark. In that case the view is hidden
        // instead of loading that image.
        if (!mList.get(position).getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + mList.get(position).getWatermarkUrl())
                    // Default Placeholder for first loading image.
                    .placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mWatermarkIcon);
            holder.mWatermarkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mWatermarkIcon.setVisibility(View.GONE);
        }

        // For non-subclass items a highlighted objective takes the border first, then masterwork,
        // then the incomplete border. An item that is both highlighted and masterworked shows the
        // highlighted border plus the masterwork inner border on its watermark.
        if (!mItemBucketName.equals("Subclass")) {
            if (mList.get(position).isHighLightedObjective()) {
                holder.mItemIcon.setBackgroundResource(R.drawable.border_highlighted_objective);
            } else if (mList.get(position).isMasterwork()) {
                holder.mItemIcon.setBackgroundResource(R.drawable.border_complete_d2);
            } else {
                holder.mItemIcon.setBackgroundResource(R.drawable.border_not_complete_d2);
            }

            if (mList.get(position).isMasterwork()) {
                holder.mWatermarkIcon.setBackgroundResource(R.drawable.border_masterwork_inside);
            } else {
                // The background is reset to 0 so a recycled holder drops a masterwork border left
                // over from its previous item.
                holder.mWatermarkIcon.setBackgroundResource(0);
            }
        } else if (mItemBucketName.equals("Subclass")) {
            int padding_5 = mContext.getResources().getDimensionPixelSize(R.dimen.subclass_padding);
            holder.mItemIcon.setPadding(padding_5, padding_5, padding_5, padding_5);
        }

        // Kept final so the click listeners below capture this bound item's required level.
        final int requiredLevel;
        requiredLevel = mList.get(position).getRequiredLevel();

        // The test is strict. A level 20 character sees the filter on a level 25 item but not on a
        // level 20 item.
        if (mCharacterLevel < requiredLevel) {
            holder.mFilter.setVisibility(View.VISIBLE);
        } else {
            holder.mFilter.setVisibility(View.GONE);
        }

        // -1 means the item has no light level, so the label is hidden; Subclass cells hide it
        // whatever the value.
        if (mList.get(position).getLightLevel() != -1 && !mItemBucketName.equals("Subclass")) {
            holder.mLightLevel.setText(mList.get(position).getLightLevel().toString());
            holder.mLightLevel.setVisibility(View.VISIBLE);
        } else {
            holder.mLightLevel.setVisibility(View.GONE);
        }

        // Cancels any pending remote load and hides the icon first, so a recycled holder never
        // keeps the previous item's damage icon. Non-weapon buckets, a disabled preference or an
        // unlisted hash all leave it hidden.
        Picasso.with(mContext).cancelRequest(holder.mDamageTypeIcon);
        holder.mDamageTypeIcon.setVisibility(ImageView.GONE);
        if (mItemBucketName.equals("Kinetic Weapons") || mItemBucketName.equals("Energy Weapons") || mItemBucketName.equals("Power Weapons")) {
            // The preference counts as enabled when it has never been saved.
            if (mSharedPreferences.getBoolean("isDamageTypeEnabled", true)) {
                String damageTypeHash = mList.get(position).getDamageTypeHash();

                // Five hash strings are recognised. Two load a remote image and three use bundled
                // drawables, and all five share the translucent background. Any other hash falls
                // through with the icon still hidden.
                switch (damageTypeHash) {
                    case "2303181850":
                        Picasso.with(mContext)
                                .load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/arc_large.png")
                                .into(holder.mDamageTypeIcon);

                        holder.mDamageTypeIcon.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                        holder.mDamageTypeIcon.setVisibility(ImageView.VISIBLE);
                        break;
                    case "3454344768":
                        holder.mDamageTypeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.void_damage_icon));

                        holder.mDamageTypeIcon.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                        holder.mDamageTypeIcon.setVisibility(ImageView.VISIBLE);
                        break;
                    case "1847026933":
                        Picasso.with(mContext)
                                .load("https://www.bungie.net/img/destiny_content/damage_types/destiny2/thermal_large.png")
                                .into(holder.mDamageTypeIcon);

                        holder.mDamageTypeIcon.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                        holder.mDamageTypeIcon.setVisibility(ImageView.VISIBLE);
                        break;
                    case "3949783978":
                        holder.mDamageTypeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.strand_damage_icon));

                        holder.mDamageTypeIcon.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                        holder.mDamageTypeIcon.setVisibility(ImageView.VISIBLE);
                        break;
                    case "151347233":
                        holder.mDamageTypeIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.stasis_damage_icon));

                        holder.mDamageTypeIcon.setBackgroundColor(mContext.getResources().getColor(R.color.destiny_dark_blue_with_alpha));
                        holder.mDamageTypeIcon.setVisibility(ImageView.VISIBLE);
                        break;
                }
            }
        }

        // The ammo icon is set through CommonFunctions for every bucket, Subclass included.
        mCommonFunctions.applyAmmoType(mList.get(position).getAmmoType(), holder.mAmmoTypeIcon);

        if (mItemBucketName.equals("Subclass")) {
            holder.mItemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up by its current adapter position, not the bound one, so
                    // the listener still gets the right item after the list shifts. The listener
                    // runs even when the level check below fails; the toast only warns.
                    if (mListener != null){
                        mListener.onLoadoutItemSelected(mItemBucketName, mList.get(holder.getAdapterPosition()));
                    }

                    if (mCharacterLevel < requiredLevel){
                        Toast.makeText(mContext, "Your character's level is not sufficient to equip this item.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            holder.mItemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onLoadoutItemSelected(mItemBucketName, mList.get(holder.getAdapterPosition()));
                    }

                    if (mCharacterLevel < requiredLevel){
                        Toast.makeText(mContext, "Your character's level is not sufficient to equip this item.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        holder.mItemIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Both flags default to enabled. Weapons and Ghost cells use the weapon flag, and
                // the five armor buckets use the armor flag.
                boolean isWeaponDetailsEnabled = mSharedPreferences.getBoolean("android_is_weapon_details_enabled", true);
                boolean isArmorDetailsEnabled = mSharedPreferences.getBoolean("android_v2_is_armor_details_enabled", true);

                // Switches on the item's own bucket name, not the adapter's. A bucket not listed
                // here, such as Subclass, matches no case and does nothing.
                switch (mList.get(holder.getAdapterPosition()).getBucketName()) {
                    case "Kinetic Weapons":
                    case "Energy Weapons":
                    case "Power Weapons":
                        if (isWeaponDetailsEnabled) {
                            // For a weapon the dialog opens only when its light level is not -1;
                            // otherwise the long press does nothing.
                            if (mList.get(holder.getAdapterPosition()).getBucketName().equals("Ghost")) {

                                // The item is stored on the singleton before the dialog is shown.
                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                // The adapter must have been built with an AppCompatActivity as
                                // its context, otherwise this cast throws a ClassCastException.
                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");

                            } else if (!mList.get(holder.getAdapterPosition()).getBucketName().equals("Subclass") && mList.get(holder.getAdapterPosition()).getLightLevel() != -1) {
                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");
                            }
                        } else {
                            Toast.makeText(mContext, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Ghost":
                        if (isWeaponDetailsEnabled) {
                            // In the Ghost case this test always holds, so a Ghost opens the
                            // dialog whatever its light level.
                            if (mList.get(holder.getAdapterPosition()).getBucketName().equals("Ghost")) {

                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");

                            } else if (!mList.get(holder.getAdapterPosition()).getBucketName().equals("Subclass") && mList.get(holder.getAdapterPosition()).getLightLevel() != -1) {
                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");
                            }
                        } else {
                            Toast.makeText(mContext, "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Gauntlets":
                    case "Helmet":
                    case "Chest Armor":
                    case "Leg Armor":
                    case "Class Armor":
                        // Armor follows the same rule as weapons, opening the dialog only when the
                        // light level is not -1, but it is gated by the armor flag.
                        if (isArmorDetailsEnabled) {
                            if (mList.get(holder.getAdapterPosition()).getBucketName().equals("Ghost")) {

                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");

                            } else if (!mList.get(holder.getAdapterPosition()).getBucketName().equals("Subclass") && mList.get(holder.getAdapterPosition()).getLightLevel() != -1) {
                                characterInfo.setD2SelectedItem(mList.get(holder.getAdapterPosition()));

                                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog = new D2FragmentAllInfoDialog();
                                dialog.show(fm, "Sample Fragment");
                            }
                        } else {
                            Toast.makeText(mContext, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }

                // Returning true consumes every long press, even when no dialog opened, so no tap
                // follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cells.
        return mList.size();
    }

    /**
     * The adapter's bucket name is sent along with the item, so the receiver knows which slot the
     * selection is for.
     */
    public interface LoadoutItemSelectedListener{
        void onLoadoutItemSelected(String itemBucketName, D2ItemCompleteDefinition item);
    }
}
