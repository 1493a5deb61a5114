/*
 * Shows a loadout as one row per bucket, and each row has an "Equip" slot and a "Transfer Only"
 * slot. Each slot's item is looked up by instance id in the items map. Its icon loads through
 * Picasso, and only after that load succeeds are the overlays, border, power, damage and ammo
 * badges applied. Tapping a slot opens a picker dialog, and the picked item is drawn, its id is
 * written into that bucket entry, and the other slot is cleared if it held the same item. The
 * bucket entries are edited in place and read back through getLoadoutItemsList, while isModified
 * records whether anything changed.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutBucketInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.SubclassDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.loadouts.VaultLoadoutsItemSelectionDialog;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutDetailsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class VaultLoadoutItemsRecyclerAdapter extends RecyclerView.Adapter<VaultLoadoutItemsRecyclerAdapterViewHolder> {

    /**
     * Prepended to each relative icon path from getIconUrl to build the absolute URL that Picasso
     * loads.
     */
    private static final String BUNGIE_ROOT_URL = "https://www.bungie.net";
    /**
     * Relative path that watermark and featured-banner URLs are compared with; when they match,
     * that overlay is treated as absent.
     */
    private static final String BUNGIE_MISSING_ICON_URL = "/img/misc/missing_icon.png";

    /**
     * Must be an AppCompatActivity, because every dialog opener casts it to get the support
     * FragmentManager; it is also used for drawables, fonts and Picasso.
     */
    private final Context mContext;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();

    /**
     * Keyed by item instance id. A bucket id with no entry here leaves its slot in the empty "+"
     * state. The whole map is replaced by refreshItemsMap.
     */
    private HashMap<String, ItemFullDefinition> mItemsMap;
    /**
     * One entry per row. Entries are changed in place when items are picked or duplicates are
     * cleared, so the caller reads the outcome from getLoadoutItemsList.
     */
    private ArrayList<LoadoutBucketInfo> mList;
    private InGameLoadoutDetailsRecyclerAdapter.LoadoutItemSelectionListener mLoadoutItemSelectionListener;
    /**
     * Set by a slot's click listener just before the picker opens; the picker callback reads and
     * writes this entry in checkIfSameItemSelected.
     */
    private LoadoutBucketInfo mSelectedBucket;
    private final String mCharacterId;
    /**
     * Becomes true when the user picks an item or the list is replaced; the owner reads it with
     * getModified and can reset it with setModified.
     */
    private boolean isModified = false;

    @NonNull
    @Override
    public VaultLoadoutItemsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_vault_loadout_items, parent, false);
        return new VaultLoadoutItemsRecyclerAdapterViewHolder(view);
    }

    /**
     * Keeps the given map and list as references; later edits to list entries by this adapter are
     * visible to whoever passed them in.
     */
    public VaultLoadoutItemsRecyclerAdapter(Context context, String characterId, HashMap<String, ItemFullDefinition> itemsMap, ArrayList<LoadoutBucketInfo> list) {
        mContext = context;
        mCharacterId = characterId;
        mItemsMap = itemsMap;
        mList = list;
    }

    /**
     * The listener is told about every item picked in the selection dialog, along with whether it
     * went to the equip slot.
     */
    public void setLoadoutItemSelectionListener(InGameLoadoutDetailsRecyclerAdapter.LoadoutItemSelectionListener loadoutItemSelectionListener) {
        mLoadoutItemSelectionListener = loadoutItemSelectionListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VaultLoadoutItemsRecyclerAdapterViewHolder holder, int position) {
        // The steps run in this order so that the same-id check clears a duplicate transfer id
        // before the icons are drawn. If equip and transfer both hold "A", only the equip slot
        // gets an icon. Listeners are set again on every bind, which replaces those left by the
        // row's earlier position.
        checkIfSubclass(holder, position);
        setBucketName(holder, position);
        setEquipAndTransferTexts(holder);
        checkIfSameItemSelectedAfterImport(position);
        // updateImageIcon ignores a null lookup result, so an empty slot relies on onViewRecycled
        // or the fresh layout to look empty.
        updateImageIcon(holder, mItemsMap.get(mList.get(position).getEquipItemInstanceId()), true);
        updateImageIcon(holder, mItemsMap.get(mList.get(position).getTransferItemInstanceId()), false);
        setClickListeners(holder);
        setOnLongClickListener(holder);
    }

    @Override
    public int getItemCount() {
        // One row per bucket entry.
        return mList.size();
    }

    @Override
    public void onViewRecycled(@NonNull VaultLoadoutItemsRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Both slots are reset so a reused row does not keep the previous item's icon, border,
        // power or badges, and any pending overlay image load is cancelled.
        resetViews(holder, true);
        resetViews(holder, false);
    }

    /**
     * Puts one slot back into its empty "+" state. isEquip chooses the equip or the transfer
     * views, and the two branches reset matching sets of views, so they should be changed
     * together.
     */
    private void resetViews(VaultLoadoutItemsRecyclerAdapterViewHolder holder, boolean isEquip) {
        if(isEquip) {
            holder.mFrameLayoutEquip.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_add_in_game_loadout));
            holder.mImageViewEquipIcon.setImageDrawable(null);
            holder.mImageViewEquipOverlays1.setBackground(null);
            holder.mImageViewEquipOverlays1.setForeground(null);
            holder.mImageViewEquipOverlays1.setImageDrawable(null);
            holder.mImageViewEquipOverlays2.setImageDrawable(null);
            holder.mRelativeLayoutEquipDetailInfo.setBackground(null);
            holder.mRelativeLayoutEquipDetailInfo.setVisibility(View.GONE);
            holder.mTextViewEquipPower.setVisibility(View.GONE);
            // Damage and ammo views are made visible again because setDamageType hides the damage
            // icon for non-weapons on a reused holder.
            holder.mImageViewEquipDamageType.setVisibility(View.VISIBLE);
            holder.mImageViewEquipDamageType.setImageDrawable(null);
            holder.mImageViewEquipAmmoType.setVisibility(View.VISIBLE);
            holder.mImageViewEquipAmmoType.setImageDrawable(null);
            holder.mTextViewEquipPlus.setVisibility(View.VISIBLE);
            Picasso.with(mContext).cancelRequest(holder.mImageViewEquipOverlays1);
        } else {
            holder.mFrameLayoutTransfer.setBackground((ContextCompat.getDrawable(mContext, R.drawable.border_add_in_game_loadout)));
            holder.mImageViewTransferIcon.setImageDrawable(null);
            holder.mImageViewTransferOverlays1.setBackground(null);
            holder.mImageViewTransferOverlays1.setForeground(null);
            holder.mImageViewTransferOverlays1.setImageDrawable(null);
            holder.mImageViewTransferOverlays2.setImageDrawable(null);
            holder.mRelativeLayoutTransferDetailInfo.setBackground(null);
            holder.mRelativeLayoutTransferDetailInfo.setVisibility(View.GONE);
            holder.mTextViewTransferPower.setVisibility(View.GONE);
            holder.mImageViewTransferDamageType.setVisibility(View.VISIBLE);
            holder.mImageViewTransferDamageType.setImageDrawable(null);
            holder.mImageViewTransferAmmoType.setVisibility(View.VISIBLE);
            holder.mImageViewTransferAmmoType.setImageDrawable(null);
            holder.mTextViewTransferPlus.setVisibility(View.VISIBLE);
            Picasso.with(mContext).cancelRequest(holder.mImageViewTransferOverlays1);
        }
    }

    /**
     * Subclass rows offer only the equip slot. INVISIBLE keeps the transfer slot's space, so the
     * row's layout matches the other rows. The else branch is needed because holders are reused
     * across rows.
     */
    private void checkIfSubclass(VaultLoadoutItemsRecyclerAdapterViewHolder holder, int position) {
        if(mList.get(position).getBucketName().equals("Subclass")) {
            holder.mLinearLayoutTransfer.setVisibility(View.INVISIBLE);
        } else {
            holder.mLinearLayoutTransfer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bucket's name as the row heading in the regular font.
     */
    private void setBucketName(VaultLoadoutItemsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewBucketName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewBucketName.setText(mList.get(position).getBucketName());
    }

    /**
     * Fixed slot titles and "+" markers, reapplied on each bind.
     */
    private void setEquipAndTransferTexts(VaultLoadoutItemsRecyclerAdapterViewHolder holder) {
        holder.mTextViewEquipTitle.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewTransferTitle.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewEquipPlus.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewTransferPlus.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewEquipTitle.setText("Equip");
        holder.mTextViewTransferTitle.setText("Transfer Only");
        holder.mTextViewEquipPlus.setText("+");
        holder.mTextViewTransferPlus.setText("+");
    }

    private void setClickListeners(VaultLoadoutItemsRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutEquip.setOnClickListener(v -> {
            // getAdapterPosition returns NO_POSITION while the row is being removed or the data is
            // changing, and the check keeps mList from being indexed with -1.
            if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Remembered so the picker's callback knows which bucket entry to update.
                mSelectedBucket = mList.get(holder.getAdapterPosition());
                displayVaultLoadoutItemSelectionDialog(holder, mSelectedBucket.getBucketName(), true);
            }
        });

        // Same flow for the transfer slot, with isEquip false.
        holder.mFrameLayoutTransfer.setOnClickListener(v -> {
            if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mSelectedBucket = mList.get(holder.getAdapterPosition());
                displayVaultLoadoutItemSelectionDialog(holder, mSelectedBucket.getBucketName(), false);
            }
        });
    }

    private void setOnLongClickListener(VaultLoadoutItemsRecyclerAdapterViewHolder holder) {
        // A long press shows details for the equipped item, using the subclass dialog for the
        // Subclass bucket and the item details dialog otherwise. It returns true only when an item
        // was found, so the press is consumed only in that case.
        holder.mFrameLayoutEquip.setOnLongClickListener(v -> {
            if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                String bucketName = mList.get(holder.getAdapterPosition()).getBucketName();
                String equipItemInstanceId = mList.get(holder.getAdapterPosition()).getEquipItemInstanceId();
                // Equipped Item
                ItemFullDefinition item = mItemsMap.get(equipItemInstanceId);

                if(item != null) {
                    if(bucketName.equals("Subclass")) {
                        displaySubclassDialogFragment(item);
                    } else {
                        displayItemDetailsDialogFragment(item);
                    }
                    return true;
                }
            }
            return false;
        });

        // Transfer items always use the item details dialog, because the transfer slot is hidden
        // on Subclass rows.
        holder.mFrameLayoutTransfer.setOnLongClickListener(v -> {
            if(holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                String transferItemInstanceId = mList.get(holder.getAdapterPosition()).getTransferItemInstanceId();
                // Transfer Item
                ItemFullDefinition item = mItemsMap.get(transferItemInstanceId);

                if(item != null) {
                    displayItemDetailsDialogFragment(item);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * The item reaches the dialog through the DataStorage singleton, not the arguments bundle, so
     * setSelectedItem must run before show.
     */
    private void displayItemDetailsDialogFragment(ItemFullDefinition item) {
        mDataStorage.setSelectedItem(item);

        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        ItemDetailsDialogFragment dialogFragment = new ItemDetailsDialogFragment();

        Bundle args = new Bundle();
        // These argument values are passed through unchanged; their meaning belongs to
        // ItemDetailsDialogFragment.
        args.putInt("display_source", 6);
        args.putBoolean("vendor_components_status", true);
        dialogFragment.setArguments(args);

        dialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Same hand-off through DataStorage, with should_display_actions set to false for the subclass
     * dialog.
     */
    private void displaySubclassDialogFragment(ItemFullDefinition item) {
        mDataStorage.setSelectedItem(item);

        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putBoolean("should_display_actions", false);
        SubclassDetailsDialogFragment dialogFragment = new SubclassDetailsDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Opens the picker for this character and bucket name. The callback captures the holder and
     * isEquip from the tap that opened it.
     */
    private void displayVaultLoadoutItemSelectionDialog(VaultLoadoutItemsRecyclerAdapterViewHolder holder, String bucketName, boolean isEquip) {
        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        VaultLoadoutsItemSelectionDialog dialogFragment = new VaultLoadoutsItemSelectionDialog();
        Bundle args = new Bundle();
        args.putString("character_id", mCharacterId);
        args.putString("bucket_name", bucketName);
        dialogFragment.setArguments(args);
        // For each pick, the callback marks the adapter modified, draws the item into the slot,
        // resolves a same-item clash and stores the id, and then forwards the pick to the outer
        // listener. The callback's second argument is not used here.
        dialogFragment.setLoadoutItemSelectionListener((item, flag) -> {
            isModified = true;
            updateImageIcon(holder, item, isEquip);
            checkIfSameItemSelected(holder, item, isEquip);

            if(mLoadoutItemSelectionListener != null) {
                mLoadoutItemSelectionListener.onLoadoutItemSelected(item, isEquip);
            }
        });
        dialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Cleans imported data: when both slots hold the same id, the transfer id is set to null and
     * the equip id is kept. For example, equip "123" with transfer "123" gives transfer null. If
     * either id is null, nothing changes.
     */
    private void checkIfSameItemSelectedAfterImport(int position) {
        String equipItemInstanceId = mList.get(position).getEquipItemInstanceId();
        String transferItemInstanceId = mList.get(position).getTransferItemInstanceId();

        if(equipItemInstanceId != null && transferItemInstanceId != null) {
            if(equipItemInstanceId.equals(transferItemInstanceId)) {
                mList.get(position).setTransferItemInstanceId(null);
            }
        }
    }

    /**
     * A null item leaves the slot untouched. A non-null item is drawn into the chosen slot's
     * views, and that slot's "+" is hidden.
     */
    private void updateImageIcon(VaultLoadoutItemsRecyclerAdapterViewHolder holder, ItemFullDefinition item, boolean isEquip) {
        if(item != null) {
            if(isEquip) {
                setIcon(item, holder.mFrameLayoutEquip, holder.mImageViewEquipIcon,
                        holder.mImageViewEquipOverlays1, holder.mTextViewEquipPower,
                        holder.mImageViewEquipDamageType, holder.mImageViewEquipAmmoType,
                        holder.mImageViewEquipOverlays2, holder.mRelativeLayoutEquipDetailInfo);

                holder.mTextViewEquipPlus.setVisibility(View.GONE);
            } else {
                setIcon(item, holder.mFrameLayoutTransfer, holder.mImageViewTransferIcon,
                        holder.mImageViewTransferOverlays1, holder.mTextViewTransferPower,
                        holder.mImageViewTransferDamageType, holder.mImageViewTransferAmmoType,
                        holder.mImageViewTransferOverlays2, holder.mRelativeLayoutTransferDetailInfo);

                holder.mTextViewTransferPlus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The main icon loads with a transparent placeholder. All other decorations are applied only
     * in onSuccess, so if the icon fails to load, the slot shows the placeholder with no border,
     * power or badges.
     */
    private void setIcon(ItemFullDefinition selectedItem, FrameLayout frameLayoutMain, ImageView iconView, ImageView imageViewOverlays1,
                         TextView textViewPower, ImageView imageViewDamageType, ImageView imageViewAmmoType,
                         ImageView imageViewOverlays2, RelativeLayout relativeLayoutDetailInfo) {

        Picasso.with(mContext)
                .load(BUNGIE_ROOT_URL + selectedItem.getIconUrl())
                .placeholder(R.drawable.transparent_placeholder_96x96)
                .into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        setOverlays(selectedItem, imageViewOverlays1);
                        setBorder(selectedItem, frameLayoutMain, imageViewOverlays1, relativeLayoutDetailInfo);
                        setPowerAndQuantity(selectedItem, textViewPower, relativeLayoutDetailInfo);
                        setDamageType(selectedItem, imageViewDamageType);
                        setAmmoType(selectedItem, imageViewAmmoType);
                        setCraftedAndEnhancedIcons(selectedItem, imageViewOverlays2);
                    }

                    @Override
                    public void onError() {
                        // Couldn't load image from url
                    }
                });
    }

    /**
     * Chooses one overlay image: the featured banner when the item is featured and the banner is
     * not the missing-icon path, otherwise the watermark, otherwise none. For example, a featured
     * item whose banner is the missing-icon path falls back to its watermark. The tier frame is
     * set as foreground whenever getGearTierResourceId returns something other than -1.
     */
    public void setOverlays(ItemFullDefinition selectedItem, ImageView overlays) {
        boolean isFeaturedItem = selectedItem.isFeaturedItem();
        String featuredBanner = selectedItem.getFeaturedWatermarkIconUrl();
        String watermarkUrl = selectedItem.getWatermarkIconUrl();

        if (isFeaturedItem && !featuredBanner.equals(BUNGIE_MISSING_ICON_URL)) {
            mCommonFunctions.loadImageWithPlaceholder(mContext, featuredBanner, overlays, R.drawable.transparent_placeholder_96x96);
        } else if (!watermarkUrl.equals(BUNGIE_MISSING_ICON_URL)) {
            mCommonFunctions.loadImageWithPlaceholder(mContext, watermarkUrl, overlays, R.drawable.transparent_placeholder_96x96);
        } else {
            overlays.setImageDrawable(null);
        }

        int tierResourceId = mCommonFunctions.getGearTierResourceId(selectedItem.getGearTier());
        if (tierResourceId != -1) {
            overlays.setForeground(ContextCompat.getDrawable(mContext, tierResourceId));
        }
    }

    public void setBorder(ItemFullDefinition selectedItem, FrameLayout mainLayout, ImageView defaultOverlay, RelativeLayout detailInfoRelativeLayout) {
        String bucketName = selectedItem.getBucketName();
        // Takes the last three characters of the icon URL, so ".../icon.jpg" gives "jpg"; an icon
        // URL shorter than three characters makes substring throw.
        String iconExtension = selectedItem.getIconUrl().substring(selectedItem.getIconUrl().length() - 3);
        boolean isHighlightedObjective = selectedItem.isHighlightedObjective();
        boolean isMasterworked = selectedItem.isMasterwork();

        // Subclass items and png icons get no frame and no detail strip. Other items get a frame
        // chosen in order: highlighted objective, then masterwork, then regular. The inner
        // masterwork border depends only on the masterwork flag.
        if (bucketName.equals("Subclass") || iconExtension.equals("png")) {
            mainLayout.setBackground(null);
            detailInfoRelativeLayout.setVisibility(View.GONE);
        } else {
            if (isHighlightedObjective) {
                mainLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_highlighted_objective));
            } else if (isMasterworked) {
                mainLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork));
            } else {
                mainLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
            }

            if (isMasterworked) {
                defaultOverlay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork_inside));
            } else {
                defaultOverlay.setBackground(null);
            }
        }
    }

    /**
     * The power text and its gradient strip are shown only when power is not -1 and the item is a
     * weapon or armor, as judged by either bucket name; otherwise both are hidden. For example, a
     * weapon with power 1810 shows "1810".
     */
    public void setPowerAndQuantity(ItemFullDefinition selectedItem, TextView textViewPower, RelativeLayout layout) {
        String bucketName = selectedItem.getBucketName();
        String secondaryBucketName = selectedItem.getSecondaryBucketName();
        int power = selectedItem.getPower();

        textViewPower.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        if (power != -1 && (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) || mCommonFunctions.isArmor(bucketName, secondaryBucketName))) {
            textViewPower.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            textViewPower.setText(String.valueOf(power));
            textViewPower.setVisibility(View.VISIBLE);

            layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gradient_power_damage_type));
            layout.setVisibility(View.VISIBLE);
        } else {
            textViewPower.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-weapons have their damage icon hidden; weapons get their icon from loadDamageTypeIcon
     * based on the item's damage type value.
     */
    public void setDamageType(ItemFullDefinition selectedItem, ImageView imageViewDamageType) {
        String bucketName = selectedItem.getBucketName();
        String secondaryBucketName = selectedItem.getSecondaryBucketName();
        int damageType = selectedItem.getDamageType();

        if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName)) {
            mCommonFunctions.loadDamageTypeIcon(mContext, damageType, imageViewDamageType);
        } else {
            imageViewDamageType.setVisibility(View.GONE);
        }
    }

    /**
     * Every item is passed to loadAmmoTypeIcon, which decides what to show for its ammo type
     * value.
     */
    public void setAmmoType(ItemFullDefinition selectedItem, ImageView imageViewAmmoType) {
        int ammoType = selectedItem.getAmmoType();
        mCommonFunctions.loadAmmoTypeIcon(mContext, ammoType, imageViewAmmoType, false);
    }

    /**
     * Crafted and not enhanced gives the crafted overlay, and crafted and enhanced gives the
     * enhanced overlay. A non-crafted item leaves the view unchanged, so it relies on resetViews
     * having cleared it.
     */
    public void setCraftedAndEnhancedIcons(ItemFullDefinition selectedItem, ImageView overlays2) {
        boolean isCrafted = selectedItem.isCrafted();
        boolean isEnhanced = selectedItem.isEnhanced();

        if (isCrafted && !isEnhanced) {
            overlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.crafted_overlay));
        } else if (isCrafted) {
            overlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.enhanced_overlay));
        }
    }

    /**
     * Keeps one item from filling both slots of a bucket. If the picked id matches the other
     * slot's id, that slot's views are reset and its id is nulled, and then the picked id is
     * stored in this slot. For example, with transfer holding "42", equipping "42" resets the
     * transfer slot, sets transfer to null and sets equip to "42".
     */
    private void checkIfSameItemSelected(VaultLoadoutItemsRecyclerAdapterViewHolder holder, ItemFullDefinition item, boolean isEquip) {
        if(isEquip) {
            String previousTransferItemInstanceId = mSelectedBucket.getTransferItemInstanceId();
            String currentEquipItemInstanceId = item.getInstanceId();

            if(currentEquipItemInstanceId.equals(previousTransferItemInstanceId)) {
                resetViews(holder, false);
                mSelectedBucket.setTransferItemInstanceId(null);
            }

            mSelectedBucket.setEquipItemInstanceId(item.getInstanceId());
        } else {
            String previousEquipItemInstanceId = mSelectedBucket.getEquipItemInstanceId();
            String currentTransferItemInstanceId = item.getInstanceId();

            if(currentTransferItemInstanceId.equals(previousEquipItemInstanceId)) {
                resetViews(holder, true);
                mSelectedBucket.setEquipItemInstanceId(null);
            }

            mSelectedBucket.setTransferItemInstanceId(item.getInstanceId());
        }
    }

    /**
     * Swapping the map can change which item every slot shows, so the whole list is rebound.
     */
    public void refreshItemsMap(HashMap<String, ItemFullDefinition> itemsMap) {
        mItemsMap = itemsMap;
        notifyDataSetChanged();
    }

    /**
     * Replacing the list counts as a modification and triggers a full rebind.
     */
    public void refreshLoadoutItemsList(ArrayList<LoadoutBucketInfo> dataList) {
        isModified = true;
        mList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including the in-place id changes made by picks and duplicate
     * cleanup.
     */
    public ArrayList<LoadoutBucketInfo> getLoadoutItemsList() {
        return mList;
    }

    /**
     * Lets the owner clear the flag, for example after it has used the current list.
     */
    public void setModified(boolean modified) {
        isModified = modified;
    }

    public boolean getModified() {
        return isModified;
    }

}
