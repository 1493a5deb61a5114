/*
 * Binds a list of inventory items to a grid of icon cells, decorates each cell once its icon
 * loads, and turns taps into item dialogs and equip or transfer requests. Binding resets a
 * recycled cell and loads the icon with Picasso. Only when that load succeeds does it add the
 * watermark, gear tier, border, power or quantity, damage type, ammo and crafted overlays, and
 * each of these steps re-reads the holder's current adapter position. A tap may first show an
 * interstitial ad and then opens one of three dialog fragments, whose equip and transfer buttons
 * call back into equipOrUnequipItem and transferItem. Those actions go through one InventoryCalls
 * instance, change the caller's list in place, and report through a single reassignable
 * ApiActionListener slot that transfers reuse to chain vault and character moves one step at a
 * time.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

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
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.NonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.SubclassDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InventoryChildRecyclerAdapter extends RecyclerView.Adapter<InventoryChildRecyclerAdapterViewHolder> {

    /**
     * This context is also used as the host activity: the dialog methods and the ad callbacks cast
     * it to AppCompatActivity or Activity, so any other Context type fails with ClassCastException
     * when a cell is tapped.
     */
    private final Context mContext;
    /**
     * Item currently equipped in this section; updateItemsList puts it back into mList, in the
     * slot of the item just equipped, after resetting its transfer status to 0.
     */
    private final ItemFullDefinition mEquippedItem;
    /**
     * Held by reference, not copied, so equips and transfers that remove, insert or replace
     * entries also change the caller's list; every bind and every lookup indexes it by adapter
     * position.
     */
    private final ArrayList<ItemFullDefinition> mList;

    /**
     * Process-wide singleton; each dialog method stores the tapped item in it as the selected item
     * before showing the dialog.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();
    /**
     * Helper used for image loading, classifying items by bucket names, gating ads and tagging
     * crash reports; each adapter gets its own instance.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    // action results
    private final InventoryCalls mInventoryCalls;

    // listeners
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    /**
     * A single slot, not a list. transferItem and performTransfer keep replacing it with one-shot
     * listeners that clear themselves, so each equip or transfer result reaches only the step
     * waiting for it. Setting it from outside while a transfer chain is running replaces that
     * chain's next step.
     */
    private InventorySectionedRecyclerAdapter.ApiActionListener mApiActionListener;
    /**
     * Told of every successful transfer call, with the item, its full quantity, the destination
     * and both transfer flags.
     */
    private InventorySectionedRecyclerAdapter.TransferListener mTransferListener;
    /**
     * Notified only when a transfer ends with a successful equip, with the moved item as the newly
     * equipped one.
     */
    private InventoryParentRecyclerAdapter.EquippedItemChangeListener mEquippedItemChangeListener;
    /**
     * Asked to show the banner whenever a dialog opens, and afterwards passes on the dialog's own
     * visibility requests.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    /**
     * Receives every message meant for the user; the boolean is true for success and false for
     * failure, and an action result is passed with empty text when the API error itself should be
     * shown.
     */
    private InventoryActivity.DisplaySnackbarListener mDisplaySnackbarListener;
    /**
     * Called with false just before an interstitial is shown, and with true when the ad fails to
     * show.
     */
    private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;

    /**
     * All listeners start null and every use checks for null, so any of them may be left unset;
     * the context must be an AppCompatActivity for taps to work.
     */
    public InventoryChildRecyclerAdapter(Context context, ItemFullDefinition equippedItem, ArrayList<ItemFullDefinition> list) {
        mContext = context;
        mEquippedItem = equippedItem;
        mList = list;

        // One InventoryCalls per adapter. Its single action-result listener is replaced on every
        // equip or transfer call, so only the most recent request's result is handled.
        mInventoryCalls = new InventoryCalls(context);
    }

    /** LISTENERS */
    public void setEquipButtonListener(ActionsFragment.EquipButtonListener equipButtonListener) {
        mEquipButtonListener = equipButtonListener;
    }
    public void setApiActionListener(InventorySectionedRecyclerAdapter.ApiActionListener apiActionListener) {
        mApiActionListener = apiActionListener;
    }
    public void setTransferListener(InventorySectionedRecyclerAdapter.TransferListener transferListener) {
        mTransferListener = transferListener;
    }
    public void setEquippedItemChangeListener(InventoryParentRecyclerAdapter.EquippedItemChangeListener equippedItemChangeListener) {
        mEquippedItemChangeListener = equippedItemChangeListener;
    }
    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener bannerVisibilityListener) {
        mBannerVisibilityListener = bannerVisibilityListener;
    }
    public void setDisplaySnackbarListener(InventoryActivity.DisplaySnackbarListener displaySnackbarListener) {
        mDisplaySnackbarListener = displaySnackbarListener;
    }
    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener statusBarInsetsListener) {
        mStatusBarInsetsListener = statusBarInsetsListener;
    }

    /**
     * Inflates one cell without attaching it, because RecyclerView attaches it itself; every cell
     * uses the same layout, and viewType is ignored.
     */
    @NonNull
    @Override
    public InventoryChildRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.recycler_view_inventory_fragment_child, parent, false);
        return new InventoryChildRecyclerAdapterViewHolder(view);
    }

    /**
     * Decoration is driven by the icon-load callback, so a cell can show its reset loading state
     * until the icon arrives. The click listener is set again on every bind and looks up the item
     * by position only when the cell is tapped.
     */
    @Override
    public void onBindViewHolder(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position) {
        setItemIcon(holder, position);
        setClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(@NonNull InventoryChildRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending load into the overlay view, so a late watermark from the previous
        // item is not drawn onto the reused cell; the icon callback guards itself by checking for
        // NO_POSITION.
        Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
    }

    // Display small 96 x 96 icon
    private void setItemIcon(final InventoryChildRecyclerAdapterViewHolder holder, int position) {
        // Preloading runs on every bind, before the icon request, so the watermark and damage-type
        // images can already be in Picasso's cache when the overlay steps ask for them.
        preloadImages(position);
        // Must run before the load: a recycled cell still carries the previous item's border,
        // overlays and labels, and the decorating steps only set what applies to the new item.
        resetViews(holder);
        // The icon path is relative and is appended to a fixed image host; the transparent
        // placeholder keeps the 96 x 96 cell at its size while the icon loads.
        Picasso.with(mContext)
                .load("https://www.bungie.net" + mList.get(position).getIconUrl())
                .placeholder(R.drawable.transparent_placeholder_96x96)
                .into(holder.mImageViewIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        // All decoration waits for the icon to load, and each step re-reads
                        // holder.getAdapterPosition() because the bound position may be stale by
                        // the time this runs. Order matters: for png icons setBorder hides the
                        // detail strip, but setPowerAndQuantity runs after it and can show the
                        // strip again.
                        setItemOverlays(holder);
                        setBorder(holder);
                        setPowerAndQuantity(holder);
                        setDamageType(holder);
                        setAmmoType(holder);
                        setCraftedAndEnhancedIcons(holder);
                    }

                    // On failure nothing is decorated, and the cell keeps its reset state: loading
                    // border, no overlays and no power text.
                    @Override
                    public void onError() {

                    }
                });
    }

    private void preloadImages(int position) {
        // The missing-icon path marks an item with no watermark. fetch() only warms Picasso's
        // cache; it draws into no view.
        String watermarkIconUrl = mList.get(position).getWatermarkIconUrl();
        if (!watermarkIconUrl.equals("/img/misc/missing_icon.png"))
            Picasso
                .with(mContext)
                .load("https://www.bungie.net" + watermarkIconUrl)
                .fetch();

        // damage types
        Picasso
                .with(mContext)
                .load("https://www.bungie.net/common/destiny2_content/icons/DestinyDamageTypeDefinition_092d066688b879c807c3b460afdd61e6.png")
                .fetch();
        // This fetch, together with the one above and the three below, warms the cache for a fixed
        // set of five damage-type icons on every bind, whatever the item, so they are cached
        // before loadDamageTypeIcon needs one.
        Picasso
                .with(mContext)
                .load("https://www.bungie.net/common/destiny2_content/icons/DestinyDamageTypeDefinition_2a1773e10968f2d088b97c22b22bba9e.png")
                .fetch();
        Picasso
                .with(mContext)
                .load("https://www.bungie.net/common/destiny2_content/icons/DestinyDamageTypeDefinition_ceb2f6197dccf3958bb31cc783eb97a0.png")
                .fetch();
        Picasso
                .with(mContext)
                .load("https://www.bungie.net/common/destiny2_content/icons/DestinyDamageTypeDefinition_530c4c3e7981dc2aefd24fd3293482bf.png")
                .fetch();
        Picasso
                .with(mContext)
                .load("https://www.bungie.net/common/destiny2_content/icons/DestinyDamageTypeDefinition_b2fe51a94f3533f97079dfa0d27a4096.png")
                .fetch();
    }

    /**
     * Returns every view the decorating steps touch to a neutral state: loading border, no inside
     * border, gear tier, watermark or crafted overlay, and hidden detail strip and power text. The
     * damage and ammo views are made visible but empty, and the later steps fill or hide them.
     */
    private void resetViews(InventoryChildRecyclerAdapterViewHolder holder) {
        // items are constantly being recycled, so clean up all views first
        holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
        holder.mImageViewOverlays1.setBackground(null);
        holder.mImageViewOverlays1.setForeground(null);
        holder.mImageViewOverlays1.setImageDrawable(null);
        holder.mImageViewOverlays2.setImageDrawable(null);
        holder.mRelativeLayoutDetailInfo.setBackground(null);
        holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
        holder.mTextViewPower.setVisibility(View.GONE);
        holder.mImageViewDamageType.setVisibility(View.VISIBLE);
        holder.mImageViewDamageType.setImageDrawable(null);
        holder.mImageViewAmmoType.setVisibility(View.VISIBLE);
        holder.mImageViewAmmoType.setImageDrawable(null);
    }

    /**
     * Chooses the outer frame border from the bucket, the icon file type and the item's flags.
     * Emblems always get the regular border and skip the rest. For other items the last three
     * characters of the icon URL are compared with png. For example, /icons/x.jpg gives jpg, so
     * the item gets the highlighted-objective border first, else masterwork, else regular, plus
     * the inside border when it is masterwork. A png icon gets no frame border.
     */
    private void setBorder(InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = mList.get(holder.getAdapterPosition()).getBucketName();
            // Assumes the icon URL has at least three characters; a shorter one throws
            // StringIndexOutOfBoundsException.
            String itemImageExtension = mList.get(holder.getAdapterPosition()).getIconUrl().substring(mList.get(holder.getAdapterPosition()).getIconUrl().length() - 3);
            boolean isHighlightedObjective = mList.get(holder.getAdapterPosition()).isHighlightedObjective();
            boolean isMasterwork = mList.get(holder.getAdapterPosition()).isMasterwork();

            if (bucketName.equals("Emblems")) {
                // ensure that plain emblems gets a nice border
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
                return;
            }

            if (!itemImageExtension.equals("png")) {
                // Highlighted objective takes priority over masterwork for the outer border, but a
                // highlighted masterwork item still gets the inside masterwork border below.
                if (isHighlightedObjective) {
                    // check if item is highlighted objective first
                    holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_highlighted_objective));
                } else if (isMasterwork) {
                    // check for masterwork
                    holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork));
                } else {
                    // not masterwork or highlighted objective, add default border
                    holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
                }

                // masterwork items require an inside green border still
                if (isMasterwork) {
                    holder.mImageViewOverlays1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork_inside));
                } else {
                    holder.mImageViewOverlays1.setBackground(null);
                }
            } else {
                // png icons get no border
                holder.mFrameLayoutMain.setBackground(null);
                holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks one watermark for the overlay view: the featured watermark if the item is featured and
     * has one, otherwise the regular watermark, otherwise none. The gear tier image is set as the
     * same view's foreground, so it is drawn over the watermark.
     */
    private void setItemOverlays(InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ItemFullDefinition item = mList.get(holder.getAdapterPosition());
            boolean isFeaturedItem = item.isFeaturedItem();
            String featuredWatermarkIconUrl = item.getFeaturedWatermarkIconUrl();
            String watermarkIconUrl = item.getWatermarkIconUrl();

            // determine watermark overlay to use
            if (isFeaturedItem && !featuredWatermarkIconUrl.equals("/img/misc/missing_icon.png"))
                mCommonFunctions.loadImageWithPlaceholder(mContext, featuredWatermarkIconUrl, holder.mImageViewOverlays1, R.drawable.transparent_placeholder_96x96);
                // otherwise fall back to the regular watermark icon
            else if (!watermarkIconUrl.equals("/img/misc/missing_icon.png"))
                mCommonFunctions.loadImageWithPlaceholder(mContext, watermarkIconUrl, holder.mImageViewOverlays1, R.drawable.transparent_placeholder_96x96);
            else
                holder.mImageViewOverlays1.setImageDrawable(null);


            // check if gear tier should be displayed
            int gearTierResourceId = mCommonFunctions.getGearTierResourceId(item.getGearTier());
            // -1 is the helper's result for a tier with no overlay; resetViews already cleared the
            // foreground, so nothing has to be undone.
            if (gearTierResourceId != -1)
                holder.mImageViewOverlays1.setForeground(ContextCompat.getDrawable(mContext, gearTierResourceId));
        }
    }

    /**
     * Shows one number in the detail strip, and -1 marks a value the item lacks. Power comes
     * first: a weapon or armor piece with power 1810 shows 1810 in white over the gradient.
     * Otherwise a quantifiable item with quantity 25 shows 25 in black on the translucent quantity
     * background. For anything else both the text and the strip are hidden.
     */
    private void setPowerAndQuantity(InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = mList.get(holder.getAdapterPosition()).getBucketName();
            String secondaryBucketName = mList.get(holder.getAdapterPosition()).getSecondaryBucketName();
            int power = mList.get(holder.getAdapterPosition()).getPower();
            int quantity = mList.get(holder.getAdapterPosition()).getQuantity();

            holder.mTextViewPower.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

            // check if power and quantity should be displayed
            if (power != -1 && (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) || mCommonFunctions.isArmor(bucketName, secondaryBucketName))) {
                holder.mTextViewPower.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                holder.mTextViewPower.setText(String.valueOf(power));
                holder.mTextViewPower.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutDetailInfo.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gradient_power_damage_type));
                holder.mRelativeLayoutDetailInfo.setVisibility(View.VISIBLE);
            } else if (quantity != -1 && mCommonFunctions.isQuantifiable(bucketName, secondaryBucketName)) {
                holder.mTextViewPower.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                holder.mTextViewPower.setText(String.valueOf(quantity));
                holder.mTextViewPower.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutDetailInfo.setBackground(ContextCompat.getDrawable(mContext, R.color.colorItemQuantityAlpha75));
                holder.mRelativeLayoutDetailInfo.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewPower.setVisibility(View.GONE);
                holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only weapons show a damage type, and the helper loads the icon for the item's damage type
     * code; every other item hides the view that resetViews made visible.
     */
    private void setDamageType(InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = mList.get(holder.getAdapterPosition()).getBucketName();
            String secondaryBucketName = mList.get(holder.getAdapterPosition()).getSecondaryBucketName();

            if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName)) {
                int damageType = mList.get(holder.getAdapterPosition()).getDamageType();
                mCommonFunctions.loadDamageTypeIcon(mContext, damageType, holder.mImageViewDamageType);
            } else {
                holder.mImageViewDamageType.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs for every item, not only weapons; what appears for an item without an ammo type depends
     * on the helper, which also receives the false flag.
     */
    private void setAmmoType(InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            int ammoType = mList.get(holder.getAdapterPosition()).getAmmoType();
            mCommonFunctions.loadAmmoTypeIcon(mContext, ammoType, holder.mImageViewAmmoType, false);
        }
    }

    /**
     * Crafted alone gives the crafted overlay, and crafted plus enhanced gives the enhanced
     * overlay. An item that is enhanced but not crafted gets neither, so the overlay stays empty
     * from resetViews.
     */
    private void setCraftedAndEnhancedIcons(InventoryChildRecyclerAdapterViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            ItemFullDefinition item = mList.get(position);
            boolean isCrafted = item.isCrafted();
            boolean isEnhanced = item.isEnhanced();

            if (isCrafted && !isEnhanced)
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.crafted_overlay));
            else if (isCrafted)
                // enhanced + crafted
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.enhanced_overlay));
        }
    }

    /**
     * A tap either goes straight to a dialog or first shows an interstitial. The ad is skipped
     * when either gate says no or when no ad is loaded. When an ad is shown, the dialog opens from
     * the ad callbacks instead, and only after the activity has resumed.
     */
    private void setClickListener(final InventoryChildRecyclerAdapterViewHolder holder) {
        // display appropriate dialog fragments when user taps on item
        holder.mFrameLayoutMain.setOnClickListener(view -> {
            boolean canDisplayAds = mCommonFunctions.canDisplayAds(mContext);
            boolean shouldDisplayInterstitial = mCommonFunctions.shouldDisplayInterstitial(mContext);

            if (!canDisplayAds || !shouldDisplayInterstitial) {
                continueAfterInterstitial(holder);
                return;
            }

            InterstitialAd interstitialAd = MonetizationManager.getInstance().getInterstitialAd();
            if (interstitialAd == null) {
                continueAfterInterstitial(holder);
                return;
            }

            if (mStatusBarInsetsListener != null)
                mStatusBarInsetsListener.onInsetsChanged(false);

            // The callback is attached to the shared ad just before show(), so it captures this
            // holder. After the ad fails or is dismissed, the ad is cleared and a new one
            // requested, so the same ad object is not shown twice.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    if (mStatusBarInsetsListener != null)
                        mStatusBarInsetsListener.onInsetsChanged(true);

                    mCommonFunctions.clearInterstitialAd();
                    mCommonFunctions.loadInterstitialAd(mContext);

                    AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                    // The dialog is deferred through runAfterActivityResumed with the same holder,
                    // and continueAfterInterstitial checks the position again, so a list change
                    // while the ad was up is tolerated.
                    mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // Hands the display moment to the helper to be saved; this runs only when the
                    // ad actually appeared.
                    mCommonFunctions.saveInterstitialDisplayDate(mContext);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mCommonFunctions.clearInterstitialAd();
                    mCommonFunctions.loadInterstitialAd(mContext);

                    AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                    mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                }
            });
            interstitialAd.show((Activity) mContext);
        });
    }

    /**
     * Checks the position again because the holder may have been recycled or the list changed
     * while an ad was showing; NO_POSITION means the cell is gone, and the tap is dropped. The
     * dialog is chosen in a fixed order: item details, then the non-armor and non-weapon dialog,
     * then subclass; an item that matches none opens nothing. An index that has gone out of range
     * is caught and logged instead of crashing.
     */
    private void continueAfterInterstitial(final InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            try {
                ItemFullDefinition item = mList.get(holder.getAdapterPosition());
                if (item != null) {
                    if (mCommonFunctions.shouldDisplayItemDetailsDialog(item.getBucketName(), item.getSecondaryBucketName())) {
                        // item details
                        displayItemDetailsDialogFragment(item);
                    } else if (mCommonFunctions.shouldDisplayNonArmorWeaponsDialog(item.getBucketName(), item.getSecondaryBucketName())) {
                        // non armor or weapon items
                        displayNonArmorWeaponsDialogFragment(item);
                    } else if (mCommonFunctions.shouldDisplaySubclassDialog(item.getBucketName(), item.getSecondaryBucketName())) {
                        // display subclass
                        displaySubclassDialogFragment(item);
                    }
                }
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
    }

    // Display dialog fragment when an item is selected
    private void displayItemDetailsDialogFragment(ItemFullDefinition item) {
        // Shows the banner before the dialog opens. The item is then stored as the selected item
        // in DataStorage and its hash passed for crash reports, and the dialog is built with
        // display_source 0 and vendor components enabled. The equip button calls
        // equipOrUnequipItem with a message to the user.
        if (mBannerVisibilityListener != null)
            mBannerVisibilityListener.onChangeVisibility(true);

        // Create and show the dialog.
        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());
        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
        ItemDetailsDialogFragment itemDetailsDialogFragment = new ItemDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("display_source", 0);
        bundle.putBoolean("vendor_components_status", true);
        itemDetailsDialogFragment.setArguments(bundle);
        itemDetailsDialogFragment.setEquipButtonListener((item1) -> equipOrUnequipItem(item1, true, false));
        // The transfer button always passes transfer type 1 and ignores the dialog's quantity,
        // because makeTransferCall later moves the item's full quantity.
        itemDetailsDialogFragment.setTransferButtonListener((item1, characterId, quantity, shouldEquip) -> transferItem(item1, characterId, shouldEquip, 1));
        itemDetailsDialogFragment.setBannerVisibilityListener((shouldDisplay) -> {
            if (mBannerVisibilityListener != null)
                mBannerVisibilityListener.onChangeVisibility(shouldDisplay);
        });
        itemDetailsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    // Display dialog fragment when a non armor / weapon item is selected
    private void displayNonArmorWeaponsDialogFragment(ItemFullDefinition item) {
        // Same setup as the item details dialog but without the vendor components flag, and only
        // an equip listener is wired, so this dialog can trigger equips but not transfers.
        if (mBannerVisibilityListener != null)
            mBannerVisibilityListener.onChangeVisibility(true);

        // Create and show the dialog.
        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());
        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
        NonArmorWeaponsDialogFragment nonArmorWeaponsDialogFragment = new NonArmorWeaponsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("display_source", 0);
        nonArmorWeaponsDialogFragment.setArguments(bundle);
        nonArmorWeaponsDialogFragment.setEquipButtonListener((item1) -> equipOrUnequipItem(item1, true, false));
        nonArmorWeaponsDialogFragment.setBannerVisibilityListener((shouldDisplay) -> {
            if (mBannerVisibilityListener != null)
                mBannerVisibilityListener.onChangeVisibility(shouldDisplay);
        });
        nonArmorWeaponsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    // Display dialog fragment when subclasses are selected
    private void displaySubclassDialogFragment(ItemFullDefinition item) {
        // The subclass dialog is given should_display_actions true instead of a display source,
        // and, as with the other dialogs, only its equip button leads back to this adapter.
        if (mBannerVisibilityListener != null)
            mBannerVisibilityListener.onChangeVisibility(true);

        mDataStorage.setSelectedItem(item);
        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());
        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putBoolean("should_display_actions", true);
        SubclassDetailsDialogFragment subclassDetailsDialogFragment = new SubclassDetailsDialogFragment();
        subclassDetailsDialogFragment.setArguments(bundle);
        subclassDetailsDialogFragment.setEquipButtonListener((item1) -> equipOrUnequipItem(item1, true, false));
        subclassDetailsDialogFragment.setBannerVisibilityListener((shouldDisplay) -> {
            if (mBannerVisibilityListener != null)
                mBannerVisibilityListener.onChangeVisibility(shouldDisplay);
        });
        subclassDetailsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Toggles the equip state. If the item is not equipped, it becomes the new equipped item. If
     * it already is, a replacement from this list is equipped instead, since unequipping is done
     * by equipping another item. With no replacement it stops with an error message and an error
     * result. Otherwise the request is sent, and its result updates the list, shows a message when
     * shouldNotify is set, and always reports success or error to mApiActionListener, which is how
     * transferItem and performTransfer chain on it.
     */
    public void equipOrUnequipItem(ItemFullDefinition item, boolean shouldNotify, boolean hasBeenTransferred) {
        boolean equipItem = !mCommonFunctions.isEquipped(item.getBucketName(), item.getTransferStatus());
        ItemFullDefinition newEquippedItem;

        if (equipItem) {
            // equipping an item
            newEquippedItem = item;
        } else {
            // item being equipped is already equipped, need to unequip and find suitable replacement
            newEquippedItem = findReplacementItem(item);
        }

        if (newEquippedItem != null) {
            // equip selected
            mInventoryCalls.equipItem(newEquippedItem);
            // The listener is set after the request call; it handles this request's result as long
            // as that result is delivered after this line runs.
            mInventoryCalls.setActionResultListener((actionResult) -> {
                if (actionResult.getResult().equals("success")) {
                    updateItemsList(newEquippedItem);
                    if (shouldNotify) {
                        String message;
                        // Message priority is transferred-and-equipped, then equipped, then
                        // unequipped; the unequip message names the original item rather than its
                        // replacement.
                        if (hasBeenTransferred)
                            message = newEquippedItem.getItemName() + " is transferred & equipped successfully.";
                        else if (equipItem)
                            message = newEquippedItem.getItemName() + " is equipped successfully.";
                        else
                            message = item.getItemName() + " is unequipped successfully.";

                        if (mDisplaySnackbarListener != null)
                            mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                    }
                    if (mApiActionListener != null)
                        mApiActionListener.onApiActionCompleted("success", "");
                } else {
                    // After a transfer the item has already moved, so the failure message says so;
                    // otherwise the API result itself is handed to the snackbar with empty text.
                    if (hasBeenTransferred) {
                        String message = newEquippedItem.getItemName() + " is transferred; but failed to equip.";
                        if (mDisplaySnackbarListener != null)
                            mDisplaySnackbarListener.onDisplaySnackbar(message, null, false);
                    } else {
                        if (mDisplaySnackbarListener != null)
                            mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                    }
                    if (mApiActionListener != null)
                        mApiActionListener.onApiActionCompleted("error", actionResult.getErrorDescription());
                }
            });
        } else {
            String message = "Cannot find an eligible replacement item to unequip " + item.getItemName() + ". (Code: 158)";
            if (mDisplaySnackbarListener != null)
                mDisplaySnackbarListener.onDisplaySnackbar(message, null, false);
            if (mApiActionListener != null)
                mApiActionListener.onApiActionCompleted("error", message);
        }
    }

    /**
     * Collects list entries of the same class type, keeping exotics apart. For entries [Exotic A,
     * Legendary B, Legendary C] it returns B; with only exotics it returns the first exotic; with
     * no match, null. Any tier name other than Exotic counts as legendary here.
     */
    private ItemFullDefinition findReplacementItem(ItemFullDefinition item) {
        ArrayList<ItemFullDefinition> legendaryItems = new ArrayList<>();
        ArrayList<ItemFullDefinition> exoticItems = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getClassType() == item.getClassType()) {
                if (mList.get(i).getTierTypeName().equals("Exotic"))
                    exoticItems.add(mList.get(i));
                else
                    legendaryItems.add(mList.get(i));
            }
        }

        // always use legendary first
        if (legendaryItems.size() > 0)
            return legendaryItems.get(0);
        else if (exoticItems.size() > 0)
            return exoticItems.get(0);
        else
            return null;
    }

    /**
     * Finds the newly equipped item in the list by instance id and puts the previously equipped
     * item, with transfer status 0, into that same slot, then tells mEquipButtonListener about the
     * new item. If no entry has that instance id, nothing changes. This method sends no
     * RecyclerView notification itself.
     */
    private void updateItemsList(ItemFullDefinition newEquippedItem) {
        int oldEquippedIndex = -1;

        // find instance id
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getInstanceId().equals(newEquippedItem.getInstanceId())) {
                oldEquippedIndex = i;
                break;
            }
        }

        if (oldEquippedIndex != -1) {
            // found previous equipped item, replace in list
            mEquippedItem.setTransferStatus(0);
            mList.remove(oldEquippedIndex);
            mList.add(oldEquippedIndex, mEquippedItem);

            if (mEquipButtonListener != null)
                mEquipButtonListener.onEquipButtonTapped(newEquippedItem);
        }
    }

    /**
     * Transfer status 1 means the item is equipped, and it must be unequipped before it can move.
     * So a one-shot listener is installed first, and equipOrUnequipItem, run without a success
     * message, starts the transfer only if it succeeds; on failure, equipOrUnequipItem has already
     * shown the error. The source character id is captured beforehand so a failed delivery can
     * send the item back.
     */
    public void transferItem(ItemFullDefinition item, String characterId, boolean shouldEquip, int transferType) {
        int transferStatus = item.getTransferStatus();
        String sourceCharacterId = item.getCharacterId();

        if (transferStatus == 1) {
            // item is currently equipped; unequip it first
            setApiActionListener((result, errorDescription) -> {
                setApiActionListener(null);
                if (result.equals("success"))
                    performTransfer(item, characterId, shouldEquip, sourceCharacterId, transferType);
            });
            equipOrUnequipItem(item, false, false);
        } else {
            // item is not equipped, no modifications required
            performTransfer(item, characterId, shouldEquip, sourceCharacterId, transferType);
        }
    }

    /**
     * Every move goes through the vault: first into the vault, then, unless the destination is the
     * vault, out to the target character, then an optional equip. Each step installs a one-shot
     * listener after its call, and the listener clears the slot on entry before the next step
     * installs its own. If the first move to the vault fails, the chain stops here, because
     * makeTransferCall already showed the error.
     */
    private void performTransfer(ItemFullDefinition item, String characterId, boolean shouldEquip, String sourceCharacterId, int transferType) {
        // move from character / vault to vault
        makeTransferCall(item, "vault", true, transferType, true);
        setApiActionListener((result, errorDescription) -> {
            setApiActionListener(null);
            if (result.equals("success")) {
                if (!characterId.equals("vault")) {
                    // move item from vault to character
                    makeTransferCall(item, characterId, false, transferType, false);
                    setApiActionListener((result1, errorDescription1) -> {
                        setApiActionListener(null);
                        // moved from vault to character successfully
                        if (result1.equals("success")) {
                            if (shouldEquip) {
                                // equip item
                                equipOrUnequipItem(item, true, true);
                                setApiActionListener((result2, errorDescription2) -> {
                                    setApiActionListener(null);
                                    if (result2.equals("success")) {
                                        if (mEquippedItemChangeListener != null)
                                            mEquippedItemChangeListener.onEquippedItemChanged(null, item, true, false);
                                    }
                                });
                            } else {
                                // do not equip item
                                String message = item.getItemName() + " is transferred successfully.";
                                if (mDisplaySnackbarListener != null)
                                    mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                            }
                        } else {
                            // failed to move from vault to character; send back to source character
                            makeTransferCall(item, sourceCharacterId, false, transferType, true);
                            // If the vault-to-character leg failed, the item was sent back toward
                            // its source. On success it is appended at the end of this list with a
                            // message saying there was no space at the destination; on failure the
                            // message says it remains in the vault. Both are shown as failures.
                            setApiActionListener((result2, errorDescription2) -> {
                                setApiActionListener(null);
                                String message;
                                if (result2.equals("success")) {
                                    addItemToList(item);
                                    message = "Not enough space at destination character. " + item.getItemName() + " has been retrieved.";
                                } else
                                    message = "Transfer failed. " + item.getItemName() + " IS STORED IN YOUR VAULT.";

                                if (mDisplaySnackbarListener != null)
                                    mDisplaySnackbarListener.onDisplaySnackbar(message, null, false);
                            });
                        }
                    });
                } else {
                    // character id is the vault; transfer complete successfully
                    String message = item.getItemName() + " is transferred successfully.";
                    if (mDisplaySnackbarListener != null)
                        mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                }
            }
        });
    }

    /**
     * Sends one transfer of the item's full quantity, and a destination of vault selects the vault
     * form of the call. On success the item is removed from this list, mTransferListener gets the
     * details and the ApiActionListener gets success. After one leg has removed it, later legs
     * find no match and remove nothing. On failure the API result is shown only when shouldNotify
     * is set, and the error description goes to the ApiActionListener, which lets callers continue
     * or stop.
     */
    private void makeTransferCall(ItemFullDefinition item, String characterId, boolean shouldNotify, int transferType, boolean isTransferFromVault) {
        boolean isVault = characterId.equals("vault");
        mInventoryCalls.transferItem(item, item.getQuantity(), characterId, isVault);
        mInventoryCalls.setActionResultListener((actionResult) -> {
            if (actionResult.getResult().equals("success")) {
                removeItemFromList(item);
                if (mTransferListener != null)
                    mTransferListener.onItemTransferred(item, item.getQuantity(), characterId, transferType, isTransferFromVault);
                if (mApiActionListener != null)
                    mApiActionListener.onApiActionCompleted("success", "");
            } else {
                if (shouldNotify) {
                    if (mDisplaySnackbarListener != null)
                        mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                }
                if (mApiActionListener != null)
                    mApiActionListener.onApiActionCompleted("error", actionResult.getErrorDescription());
            }
        });
    }

    // remove item from list when transferring
    private void removeItemFromList(ItemFullDefinition item) {
        // find instance id
        for (int i = 0; i < mList.size(); i++) {
            // Only the first entry with a matching instance id is removed, and its index is
            // announced so the grid animates the removal; with no match the list is unchanged.
            if (mList.get(i).getInstanceId().equals(item.getInstanceId())) {
                mList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    // add item to list after transfer if transfer fails
    private void addItemToList(ItemFullDefinition item) {
        // Appends at the end and announces only that new position; for example, a list of 12
        // receives the item at index 12.
        mList.add(item);
        notifyItemInserted(mList.size() - 1);
    }
}
