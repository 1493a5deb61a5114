/*
 * Shows one row per inventory bucket: a header with the bucket name, a large tile for the equipped
 * item, and a nested three-column grid of the bucket's other items. Binding resets the tile,
 * starts an asynchronous load of the equipped icon, and only when that load succeeds draws the
 * border, overlays, power, damage, ammo and crafted badges, each re-reading the row through the
 * holder's current position. Callbacks from each nested grid adapter are passed on to the
 * listeners set here, and equipping also swaps the row's equipped item in the shared list. Tapping
 * the tile may first show a full-screen interstitial ad, then opens a details dialog chosen by the
 * item's bucket.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.dataModels.InventoryRecyclerViewParentInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.EmoteDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.NonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.SubclassDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InventoryParentRecyclerAdapter extends RecyclerView.Adapter<InventoryParentRecyclerAdapterViewHolder> {

    /**
     * Used for inflating resources, loading images and, in the click and dialog paths, cast to an
     * activity, so it must be an AppCompatActivity for taps to work.
     */
    private final Context            mContext;
    /**
     * The listener fields below are optional; every use checks for null, so an unset listener just
     * drops that event.
     */
    private InventorySectionedRecyclerAdapter.TransferListener              mTransferListener;
    private InventoryActivity.BannerVisibilityListener                      mBannerVisibilityListener;
    private InventoryActivity.DisplaySnackbarListener                       mDisplaySnackbarListener;
    private InventoryActivity.StatusBarInsetsListener                   mStatusBarInsetsListener;
    private EquippedItemChangeListener mEquippedItemChangeListener;
    /**
     * Shared by reference with the caller; the equip callback writes the new equipped item
     * straight into these entries.
     */
    private ArrayList<InventoryRecyclerViewParentInfo> mList;
    private final CommonFunctions    mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    /**
     * Read from the singleton at construction and again in updateValues; the value "vault" hides
     * every equipped-item tile.
     */
    private String                                                          mCharacterId;

    /**
     * The list reference is stored as is, not copied, so later changes the caller makes to it show
     * up on the next bind.
     */
    public InventoryParentRecyclerAdapter(Context context, ArrayList<InventoryRecyclerViewParentInfo> list) {
        mContext = context;
        mList    = list;
        mCharacterId = mDataStorage.getCharacterId();
    }

    public void setEquippedItemChangeListener(EquippedItemChangeListener listener) {
        mEquippedItemChangeListener = listener;
    }

    public void setTransferListener(InventorySectionedRecyclerAdapter.TransferListener listener) { mTransferListener = listener; }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {
        mBannerVisibilityListener = listener;
    }

    public void setDisplaySnackbarListener(InventoryActivity.DisplaySnackbarListener listener) {
        mDisplaySnackbarListener = listener;
    }

    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener listener) {
        mStatusBarInsetsListener = listener;
    }

    @NonNull
    @Override
    public InventoryParentRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_inventory_fragment_parent, parent, false);
        return new InventoryParentRecyclerAdapterViewHolder(view);
    }

    /**
     * Order matters: the header and tile are set before the child grid, and the click listener is
     * reattached on every bind because the holder may now represent another bucket.
     */
    @Override
    public void onBindViewHolder(@NonNull final InventoryParentRecyclerAdapterViewHolder holder,
                                 final int position) {

        setBucketName(holder, position);
        setItemIcon(holder, position);
        setChildRecyclerViewAdapter(holder, position);
        setClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Cancels any pending image request aimed at the first overlay view so a late load cannot
     * paint onto a holder that is being reused for another row.
     */
    @Override
    public void onViewRecycled(@NonNull InventoryParentRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);

        Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
    }

    private void setBucketName(InventoryParentRecyclerAdapterViewHolder holder, int position) {
        // The font is applied on every bind instead of once per holder; this costs a lookup but
        // keeps recycled holders styled.
        holder.mTextViewBucketName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        String bucketName = mList.get(position).getBucketName().toUpperCase();
        holder.mTextViewBucketName.setText(bucketName);
    }

    /**
     * Clears the tile, then either hides it or starts the icon load; every badge and border is
     * drawn from the load callback, so until then the tile keeps the loading border set by
     * resetViews.
     */
    private void setItemIcon(final InventoryParentRecyclerAdapterViewHolder holder, final int position) {
        // Holders are reused, so leftovers from the previous row (border, overlays, power text,
        // damage and ammo icons) must be cleared before anything is drawn.
        resetViews(holder);

        String bucketName = mList.get(position).getBucketName();

        // The vault, and the named buckets that have no equipped slot, hide the tile entirely; for
        // example a vault view of any bucket, or "Quests" on a character, returns here before any
        // image is requested.
        if (mCharacterId.equals("vault") || bucketName.equals("Lost Items")
                || bucketName.equals("Quests") || bucketName.equals("Consumables")
                || bucketName.equals("Modifications") || bucketName.equals("Engrams")) {
            holder.mFrameLayoutItemMain.setVisibility(GONE);
            return;
        } else {
            holder.mFrameLayoutItemMain.setVisibility(VISIBLE);
        }

        // A visible tile with no equipped item stays empty with the loading border, since nothing
        // else runs.
        if (mList.get(position).getEquippedItem() != null) {
            // The stored icon URL is a path, so the site host is prefixed; the transparent
            // placeholder keeps the tile blank instead of showing the previous row's icon.
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + mList.get(position).getEquippedItem().getIconUrl())
                    .placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mImageViewItemIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            // These setters run only after the icon has loaded, so the badges
                            // never appear over an empty tile; each one returns early if the
                            // holder lost its position in the meantime.
                            setItemOverlays(holder);
                            setBorder(holder);
                            setPower(holder);
                            setDamageType(holder);
                            setAmmoType(holder);
                            setCraftedAndEnhancedIcons(holder);
                        }

                        // On a failed load nothing further runs, leaving the views in the reset
                        // state.
                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    /**
     * Damage and ammo icons are made visible again because setDamageType can hide the damage icon
     * for non-weapons, and a reused holder would otherwise keep it hidden.
     */
    private void resetViews(InventoryParentRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutItemMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
        holder.mImageViewOverlays1.setBackground(null);
        holder.mImageViewOverlays1.setForeground(null);
        holder.mImageViewOverlays1.setImageDrawable(null);
        holder.mImageViewOverlays2.setImageDrawable(null);
        holder.mRelativeLayoutItemDetailInfo.setBackground(null);
        holder.mRelativeLayoutItemDetailInfo.setVisibility(GONE);
        holder.mTextViewItemPower.setVisibility(GONE);
        holder.mImageViewItemDamageType.setVisibility(VISIBLE);
        holder.mImageViewItemDamageType.setImageDrawable(null);
        holder.mImageViewItemAmmoType.setVisibility(VISIBLE);
        holder.mImageViewItemAmmoType.setImageDrawable(null);
    }

    /**
     * Chooses the outer border and the inner masterwork frame. Emblems always get the regular
     * border, icons whose URL ends in "png" get none, and the rest get highlighted, masterwork or
     * regular in that order of priority.
     */
    private void setBorder(InventoryParentRecyclerAdapterViewHolder holder) {
        // -1 means the holder is no longer bound to an adapter row, which can happen because this
        // runs from the asynchronous image callback.
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

        if (equippedItem == null) {
            return;
        }

        String bucketName = equippedItem.getBucketName();
        // Takes the last three characters of the icon path as its extension; for "/icons/abc.jpg"
        // this gives "jpg", which falls through to the tier checks below.
        String backgroundImageUrl = equippedItem.getIconUrl().substring(equippedItem.getIconUrl().length() - 3);
        boolean isHighlighted = equippedItem.isHighlightedObjective();
        boolean isMasterwork = equippedItem.isMasterwork();

        if (bucketName.equals("Emblems")) {
            holder.mFrameLayoutItemMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
            return;
        } else if (backgroundImageUrl.equals("png")) {
            // Icons ending in "png" are shown without a border
            holder.mFrameLayoutItemMain.setBackground(null);
            return;
        }

        // A highlighted objective wins over masterwork for the outer border, yet the inner
        // masterwork frame below still depends only on masterwork, so an item that is both gets
        // the highlighted outline with the masterwork frame inside.
        if (isHighlighted) {
            holder.mFrameLayoutItemMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_highlighted_objective));
        } else if (isMasterwork) {
            holder.mFrameLayoutItemMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork));
        } else {
            holder.mFrameLayoutItemMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
        }

        if (isMasterwork) {
            holder.mImageViewOverlays1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork_inside));
        } else {
            holder.mImageViewOverlays1.setBackground(null);
        }
    }

    /**
     * Puts a watermark image and a gear-tier foreground on the first overlay view. The featured
     * watermark is used when the item is featured and its URL is not the missing-icon path;
     * otherwise the plain watermark, if it is not the missing-icon path.
     */
    private void setItemOverlays(InventoryParentRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

        if (equippedItem == null) {
            return;
        }

        boolean isFeatured = equippedItem.isFeaturedItem();
        String featuredWatermarkIconUrl = equippedItem.getFeaturedWatermarkIconUrl();
        String watermarkIconUrl = equippedItem.getWatermarkIconUrl();

        // If both watermark URLs equal the missing-icon path, no image is loaded and the overlay
        // keeps the null drawable set by resetViews.
        if (isFeatured && !featuredWatermarkIconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImageWithPlaceholder(mContext, featuredWatermarkIconUrl, holder.mImageViewOverlays1,
                    R.drawable.transparent_placeholder_96x96);
        } else if (!watermarkIconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImageWithPlaceholder(mContext, watermarkIconUrl, holder.mImageViewOverlays1,
                    R.drawable.transparent_placeholder_96x96);
        }

        // A result of -1 means no tier drawable applies, so the foreground stays cleared.
        int gearTierId = mCommonFunctions.getGearTierResourceId(equippedItem.getGearTier());

        if (gearTierId != -1) {
            holder.mImageViewOverlays1.setForeground(ContextCompat.getDrawable(mContext, gearTierId));
        }
    }

    /**
     * Power is shown only for weapons and armor whose power is not -1; in that case the gradient
     * strip behind the power and damage icons is also shown, otherwise both are hidden.
     */
    private void setPower(InventoryParentRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

        if (equippedItem == null) {
            return;
        }

        String bucketName = equippedItem.getBucketName();
        String secondaryBucketName = equippedItem.getSecondaryBucketName();
        int power = equippedItem.getPower();

        holder.mTextViewItemPower.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        // Example: armor with power 1810 shows "1810" over the gradient; a ghost-like item outside
        // the weapon and armor checks, or any item with power -1, hides the strip.
        if (power != -1 && (mCommonFunctions.isWeapon(bucketName, secondaryBucketName)
                || mCommonFunctions.isArmor(bucketName, secondaryBucketName))) {
            holder.mTextViewItemPower.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            holder.mTextViewItemPower.setText(String.valueOf(power));
            holder.mTextViewItemPower.setVisibility(VISIBLE);
            holder.mRelativeLayoutItemDetailInfo.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gradient_power_damage_type));
            holder.mRelativeLayoutItemDetailInfo.setVisibility(VISIBLE);
        } else {
            holder.mTextViewItemPower.setVisibility(GONE);
            holder.mRelativeLayoutItemDetailInfo.setVisibility(GONE);
        }
    }


    /**
     * Only weapons get a damage-type icon; for anything else the icon is hidden, undoing the
     * visibility that resetViews restored.
     */
    private void setDamageType(InventoryParentRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

        if (equippedItem == null) {
            return;
        }

        String bucketName = equippedItem.getBucketName();
        String secondaryBucketName = equippedItem.getSecondaryBucketName();

        if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName)) {
            int damageType = equippedItem.getDamageType();
            mCommonFunctions.loadDamageTypeIcon(mContext, damageType, holder.mImageViewItemDamageType);
        } else {
            holder.mImageViewItemDamageType.setVisibility(GONE);
        }
    }

    /**
     * The ammo icon is loaded for every equipped item without a bucket check; how a type without
     * ammo is handled is up to loadAmmoTypeIcon.
     */
    private void setAmmoType(InventoryParentRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() == - 1) {
            return;
        }

        ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

        if (equippedItem == null) {
            return;
        }

        int ammoType = equippedItem.getAmmoType();
        mCommonFunctions.loadAmmoTypeIcon(mContext, ammoType, holder.mImageViewItemAmmoType, false);
    }

    /**
     * Puts the crafted or enhanced badge on the second overlay view, the one resetViews clears.
     */
    private void setCraftedAndEnhancedIcons(InventoryParentRecyclerAdapterViewHolder holder) {
        int position = holder.getAdapterPosition();

        if (position != -1) {
            ItemFullDefinition equippedItem = mList.get(position).getEquippedItem();

            if (equippedItem == null) {
                return;
            }

            boolean isCrafted = equippedItem.isCrafted();
            boolean isEnhanced = equippedItem.isEnhanced();

            // Crafted and not enhanced gives the crafted badge; crafted and enhanced gives the
            // enhanced badge; an item that is not crafted gets no badge even if enhanced.
            if (isCrafted && !isEnhanced) {
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.crafted_overlay));
            } else if (isCrafted) {
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.enhanced_overlay));
            }
        }
    }

    /**
     * Builds a fresh child adapter and layout manager on every bind, wiring its callbacks so equip
     * changes update this adapter's list and other events go to this adapter's listeners.
     */
    private void setChildRecyclerViewAdapter(InventoryParentRecyclerAdapterViewHolder holder, int position) {
        // Captured once at bind time for the lambdas below, while positions inside them are
        // re-read from the holder because the row may have moved by the time they fire.
        String bucketName = mList.get(position).getBucketName();

        // Three columns; vertical scrolling is turned off so the child grid leaves vertical
        // scrolling to the outer list.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        holder.mRecyclerViewInventoryChild.setLayoutManager(layoutManager);

        InventoryChildRecyclerAdapter adapter = new InventoryChildRecyclerAdapter(mContext,
                mList.get(position).getEquippedItem(),
                mList.get(position).getUnequippedItemsList());

        // Emblems, emotes and subclasses are marked with transfer status 3 and all other buckets
        // with 1 before the swap.
        adapter.setEquipButtonListener(item -> {
            if (bucketName.equals("Emblems") || bucketName.equals("Emotes")
                    || bucketName.equals("Subclass")) {
                item.setTransferStatus(3);
            } else {
                item.setTransferStatus(1);
            }

            // The swap is skipped if the holder is no longer bound, so the list is never indexed
            // with -1.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != -1) {
                ItemFullDefinition previousItem = mList.get(holder.getAdapterPosition()).getEquippedItem();
                // Stores the new item in the shared list and rebinds this row, which redraws the
                // tile through setItemIcon; the listener then gets the old and new item with false
                // and true as the last two arguments.
                mList.get(holder.getAdapterPosition()).setEquippedItem(item);
                notifyItemChanged(holder.getAdapterPosition());

                if (mEquippedItemChangeListener != null) {
                    mEquippedItemChangeListener.onEquippedItemChanged(previousItem, item, false, true);
                }
            }
        });

        adapter.setEquippedItemChangeListener((previousItem, newItem, isVaultTransfer, isEquip) -> {
            if (mEquippedItemChangeListener != null) {
                mEquippedItemChangeListener.onEquippedItemChanged(previousItem, newItem, isVaultTransfer, isEquip);
            }
        });

        // When related items are included and the transfer type is 2, the first row whose equipped
        // item shares this row's bucket name is rebound, then the transfer is always passed on.
        adapter.setTransferListener((item, quantity, characterId, transferType, includeRelated) -> {
            if (includeRelated) {
                if (transferType == 2) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getEquippedItem() != null
                                && mList.get(i).getEquippedItem().getBucketName().equals(bucketName)){
                            // Stops at the first match, so at most one row is refreshed per
                            // transfer.
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            if (mTransferListener != null) {
                mTransferListener.onItemTransferred(item, item.getQuantity(), characterId, transferType, includeRelated);
            }
        });

        adapter.setBannerVisibilityListener(isVisible -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(isVisible);
            }
        });

        adapter.setDisplaySnackbarListener((snackbarMessage, snackbarResult, isBulkTransfer) -> {
            if (mDisplaySnackbarListener != null) {
                mDisplaySnackbarListener.onDisplaySnackbar(snackbarMessage, snackbarResult, isBulkTransfer);
            }
        });

        adapter.setStatusBarInsetsListener(shouldResetInsets -> {
            if (mStatusBarInsetsListener != null) {
                mStatusBarInsetsListener.onInsetsChanged(shouldResetInsets);
            }
        });

        holder.mRecyclerViewInventoryChild.setAdapter(adapter);
    }

    /**
     * Set on the equipped-item tile only; the nested grid handles taps on the other items.
     */
    private void setClickListener(final InventoryParentRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutItemMain.setOnClickListener((view) -> {
            boolean shouldDisplayAds = mCommonFunctions.canDisplayAds(mContext);
            boolean shouldDisplayInterstitial = mCommonFunctions.shouldDisplayInterstitial(mContext);

            // If ads are off or an interstitial is not due, the dialog opens at once with no ad.
            if (!shouldDisplayAds || !shouldDisplayInterstitial) {
                continueAfterInterstitial(holder);
                return;
            }

            // Uses an ad already loaded by the monetization singleton; when none is ready the tap
            // goes straight to the dialog instead of waiting.
            InterstitialAd interstitialAd = MonetizationManager.getInstance().getInterstitialAd();

            if (interstitialAd == null) {
                continueAfterInterstitial(holder);
                return;
            }

            // The insets listener is told false before the full-screen ad appears; on a failure to
            // show it is told true again.
            if (mStatusBarInsetsListener != null) {
                mStatusBarInsetsListener.onInsetsChanged(false);
            }

            // The callback decides when the dialog opens: after a failure to show or after
            // dismissal, never while the ad is on screen.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);

                    if (mStatusBarInsetsListener != null) {
                        mStatusBarInsetsListener.onInsetsChanged(true);
                    }

                    // The used or failed ad is cleared and a new one requested so the next tap can
                    // show a fresh interstitial.
                    mCommonFunctions.clearInterstitialAd();
                    mCommonFunctions.loadInterstitialAd(mContext);

                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    // The dialog is deferred until the activity has resumed, since showing a
                    // fragment dialog while the ad still covers the activity could run before it
                    // returns to the foreground.
                    mCommonFunctions.runAfterActivityResumed(activity, () -> continueAfterInterstitial(holder));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();

                    // The display date is saved only when the ad actually appears, so a failed
                    // show does not count toward the interstitial schedule.
                    mCommonFunctions.saveInterstitialDisplayDate(mContext);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    mCommonFunctions.clearInterstitialAd();
                    mCommonFunctions.loadInterstitialAd(mContext);

                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    mCommonFunctions.runAfterActivityResumed(activity, () -> continueAfterInterstitial(holder));
                }
            });

            interstitialAd.show((Activity) mContext);
        });
    }

    /**
     * Re-reads the row from the holder because the list may have changed while an ad was showing;
     * an unbound holder or an empty slot opens nothing.
     */
    private void continueAfterInterstitial(final InventoryParentRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != -1) {
            ItemFullDefinition equippedItem = mList.get(holder.getAdapterPosition()).getEquippedItem();

            if (equippedItem == null) {
                return;
            }

            String bucketName = equippedItem.getBucketName();
            String secondaryBucketName = equippedItem.getSecondaryBucketName();

            // The checks run in order and the first match wins; an item matching none of them
            // opens no dialog.
            if (mCommonFunctions.shouldDisplayItemDetailsDialog(bucketName, secondaryBucketName)) {
                displayItemDetailsDialogFragment(holder, equippedItem);
            } else if (mCommonFunctions.shouldDisplayNonArmorWeaponsDialog(bucketName, secondaryBucketName)) {
                displayNonArmorWeaponsDialogFragment(holder, equippedItem);
            } else if (mCommonFunctions.shouldDisplaySubclassDialog(bucketName, secondaryBucketName)) {
                displaySubclassDialogFragment(holder, equippedItem);
            } else if (mCommonFunctions.shouldDisplayEmoteDialog(bucketName, secondaryBucketName)) {
                displayEmoteDialogFragment(equippedItem);
            }
        }
    }

    /**
     * Opens the full details dialog; its equip and transfer buttons are routed to whichever child
     * adapter is attached to the holder when the button is pressed.
     */
    private void displayItemDetailsDialogFragment(final InventoryParentRecyclerAdapterViewHolder holder,
                                                  ItemFullDefinition item) {

        // Signals the banner listener with true before the dialog opens; the dialog's own banner
        // callback then forwards later changes.
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        // The selected item is placed in the shared singleton before the dialog is created, and
        // its hash is recorded for crash reports.
        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        ItemDetailsDialogFragment dialogFragment = new ItemDetailsDialogFragment();

        Bundle args = new Bundle();
        // Display source 0 and vendor components status true are passed as arguments to the
        // dialog.
        args.putInt("display_source", 0);
        args.putBoolean("vendor_components_status", true);

        dialogFragment.setArguments(args);

        // The child adapter is fetched at click time and cast, so this relies on
        // setChildRecyclerViewAdapter having attached an InventoryChildRecyclerAdapter to this
        // holder.
        dialogFragment.setEquipButtonListener(item1 -> {
            InventoryChildRecyclerAdapter adapter = (InventoryChildRecyclerAdapter)
                    holder.mRecyclerViewInventoryChild.getAdapter();
            adapter.equipOrUnequipItem(item1, true, false);
        });

        dialogFragment.setTransferButtonListener((item12, characterId, quantity, shouldEquip) -> {
            InventoryChildRecyclerAdapter adapter = (InventoryChildRecyclerAdapter)
                    holder.mRecyclerViewInventoryChild.getAdapter();
            // Transfers from this dialog always use transfer type 2 together with the dialog's
            // target character and equip flag.
            adapter.transferItem(item12, characterId, shouldEquip, 2);
        });

        dialogFragment.setBannerVisibilityListener(isVisible -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(isVisible);
            }
        });

        dialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Same flow as the details dialog, with display source 0, for items that are neither armor nor
     * weapons, and with only an equip action.
     */
    private void displayNonArmorWeaponsDialogFragment(final InventoryParentRecyclerAdapterViewHolder holder,
                                                      ItemFullDefinition item) {

        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        NonArmorWeaponsDialogFragment dialogFragment = new NonArmorWeaponsDialogFragment();

        Bundle args = new Bundle();
        args.putInt("display_source", 0);
        dialogFragment.setArguments(args);

        dialogFragment.setEquipButtonListener(item1 -> {
            InventoryChildRecyclerAdapter adapter = (InventoryChildRecyclerAdapter)
                    holder.mRecyclerViewInventoryChild.getAdapter();

            // Equips the item this dialog was opened for and passes true and false as the other
            // two arguments.
            adapter.equipOrUnequipItem(item, true, false);
        });

        dialogFragment.setBannerVisibilityListener(isVisible -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(isVisible);
            }
        });

        dialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Same flow for subclasses; "should_display_actions" set to true is the only argument passed
     * to the dialog.
     */
    private void displaySubclassDialogFragment(final InventoryParentRecyclerAdapterViewHolder holder,
                                               ItemFullDefinition item) {

        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putBoolean("should_display_actions", true);

        SubclassDetailsDialogFragment dialogFragment = new SubclassDetailsDialogFragment();
        dialogFragment.setArguments(args);

        dialogFragment.setEquipButtonListener(item1 -> {
            InventoryChildRecyclerAdapter adapter = (InventoryChildRecyclerAdapter)
                    holder.mRecyclerViewInventoryChild.getAdapter();
            adapter.equipOrUnequipItem(item, true, false);
        });

        dialogFragment.setBannerVisibilityListener(isVisible -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(isVisible);
            }
        });

        dialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Public and independent of a holder because the emote dialog has no equip or transfer actions
     * to route back to a child adapter.
     */
    public void displayEmoteDialogFragment(ItemFullDefinition item) {
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        EmoteDetailsDialogFragment dialogFragment = new EmoteDetailsDialogFragment();

        dialogFragment.setBannerVisibilityListener(isVisible -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(isVisible);
            }
        });

        dialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Reports a change of equipped item with the previous and new item; this adapter sends false
     * and true from its own equip swap and passes the child adapter's values through unchanged
     * otherwise.
     */
    public interface EquippedItemChangeListener {
        void onEquippedItemChanged(ItemFullDefinition previousItem, ItemFullDefinition newEquippedItem,
                                   boolean isVaultTransfer, boolean shouldIncrementRetryCount);
    }

    /**
     * Replaces the list reference, re-reads the character id so the vault check matches the new
     * data, and rebinds every row.
     */
    public void updateValues(ArrayList<InventoryRecyclerViewParentInfo> list) {
        mList = list;
        mCharacterId = mDataStorage.getCharacterId();
        notifyDataSetChanged();
    }
}
