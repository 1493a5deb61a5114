package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.NonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryChildRecyclerAdapterViewHolder;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventorySectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchSectionedRecyclerAdapter extends RecyclerView.Adapter<InventoryChildRecyclerAdapterViewHolder>
{
    /**
     * mApiActionListener is also the hand-off slot between the steps of a transfer. transferItem
     * and performTransfer overwrite it and set it back to null as each step finishes, so a
     * listener set from outside is replaced during a transfer and is null afterwards.
     */
    private InventorySectionedRecyclerAdapter.ApiActionListener mApiActionListener;
    private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;

    private final Context mContext;
    private ArrayList<ItemFullDefinition> mList;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    private final DataStorage mDataStorage = DataStorage.getInstance();
    /**
     * One InventoryCalls serves every equip and transfer, and each call sets a new result listener
     * on it.
     */
    private final InventoryCalls mInventoryCalls;


    public SearchSectionedRecyclerAdapter(Context context, ArrayList<ItemFullDefinition> list)
    {
        this.mContext = context;
        // The list is held by reference, not copied. The transfer bookkeeping below changes it in
        // place, so the caller's list changes too.
        this.mList = list;

        //initialize the inventory call
        mInventoryCalls = new InventoryCalls(mContext);
    }

    public void setApiActionListener(InventorySectionedRecyclerAdapter.ApiActionListener apiActionListener)
    {
        this.mApiActionListener = apiActionListener;
    }

    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener statusBarInsetsListener)
    {
        this.mStatusBarInsetsListener = statusBarInsetsListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // viewType comes from the item itself. 1 marks a bucket header row, which matches the
        // checks in onCreateViewHolder and onBindViewHolder.
        return mList.get(position).getViewType();
    }

    @NonNull
    @Override
    public InventoryChildRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflate the layout, initialize the View Holder
        int layout = viewType == 1 ? R.layout.recycler_view_inventory_sectioned_header : R.layout.recycler_view_inventory_fragment_child;
        // Both layouts share one holder class. Only header rows use the bucket text views, and
        // only item rows get a click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new InventoryChildRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryChildRecyclerAdapterViewHolder holder, int position)
    {
        // use the provided View Holder on the onCreateViewHolder method to populate the current row on the RecyclerView
        if (mList.get(position).getViewType() == 1)
        {
            setBucketInfo(holder, position);
        }
        else
        {
            mCommonFunctions.setItemIcon(mContext, mList, holder, position, false, false);
            setClickListener(holder);
        }
    }

    @Override
    public int getItemCount()
    {
        // return the total number of items in the list
        return mList.size();
    }

    @Override
    public void onViewRecycled(@NonNull InventoryChildRecyclerAdapterViewHolder holder)
    {
        // Cancelling the overlay load keeps a late image from landing in the row once it is reused
        // for another item.
        super.onViewRecycled(holder);

        // cancel the pending picasso request for the overlay image
        Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
    }

    private void setBucketInfo(InventoryChildRecyclerAdapterViewHolder holder, int position)
    {
        holder.mTextViewBucketName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewBucketCount.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        String bucketName = mList.get(position).getBucketName().toUpperCase();
        // For example, a header with quantity 12 shows "x12".
        String bucketCount = "x" + mList.get(position).getQuantity();

        holder.mTextViewBucketName.setText(bucketName);
        holder.mTextViewBucketCount.setText(bucketCount);
    }

    private void setClickListener(InventoryChildRecyclerAdapterViewHolder holder)
    {
        holder.mFrameLayoutMain.setOnClickListener(view ->
        {
            boolean canDisplayAds = mCommonFunctions.canDisplayAds(mContext);
            boolean shouldDisplayInterstitial = mCommonFunctions.shouldDisplayInterstitial(mContext);

            //show an interstitial ad and open the details dialog fragment after the ad is closed. If no ad is available, continue directly.
            if (canDisplayAds && shouldDisplayInterstitial)
            {
                InterstitialAd interstitialAd = MonetizationManager.getInstance().getInterstitialAd();

                // With no loaded ad, the click falls through and opens the dialog directly.
                if (interstitialAd != null)
                {
                    //hide the status bar when an ad is displayed
                    if (mStatusBarInsetsListener != null)
                    {
                        // The status bar is hidden before show(). Within this adapter it is shown
                        // again only in the failure callback.
                        mStatusBarInsetsListener.onInsetsChanged(false);
                    }

                    //set the full screen content callback
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                        {
                            super.onAdFailedToShowFullScreenContent(adError);

                            //show the status bar when an ad cannot be displayed
                            if (mStatusBarInsetsListener != null)
                            {
                                mStatusBarInsetsListener.onInsetsChanged(true);
                            }

                            // An interstitial is shown once. Clearing it and loading a new one
                            // prepares an ad for the next click, on failure as well as on
                            // dismissal.
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(mContext);

                            // mContext must be an AppCompatActivity. This cast and the ones in the
                            // dialog methods fail for any other context.
                            AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                            // The dialog opens only once the activity is resumed, because a
                            // fragment transaction after the activity has saved its state throws.
                            // Continuing on failure as well keeps the click from being lost.
                            mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                        }

                        @Override
                        public void onAdShowedFullScreenContent()
                        {
                            super.onAdShowedFullScreenContent();
                            // The display time is saved only when the ad actually appears, not
                            // when showing it fails.
                            mCommonFunctions.saveInterstitialDisplayDate(mContext);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent()
                        {
                            super.onAdDismissedFullScreenContent();

                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(mContext);

                            AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                            mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                        }
                    });

                    //show the interstitial
                    interstitialAd.show((Activity) mContext);
                    // Returning here leaves the dialog to the callbacks, so it never opens
                    // underneath the ad.
                    return;
                }
            }

            continueAfterInterstitial(holder);
        });
    }

    private void continueAfterInterstitial(InventoryChildRecyclerAdapterViewHolder holder)
    {
        //open the item details dialog fragment
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            // The position is read when the dialog is due, not at bind time, so rows inserted or
            // removed in the meantime (for example by a transfer) do not open the wrong item.
            // NO_POSITION means the row is gone, and nothing opens.
            ItemFullDefinition item = mList.get(holder.getAdapterPosition());

            // An item that matches neither check opens no dialog.
            if (mCommonFunctions.shouldDisplayItemDetailsDialog(item.getBucketName(), item.getSecondaryBucketName()))
            {
                displayItemDetailsDialogFragment(item);
            }
            else if (mCommonFunctions.shouldDisplayNonArmorWeaponsDialog(item.getBucketName(), item.getSecondaryBucketName()))
            {
                displayNonArmorWeaponsDialogFragment(item);
            }
        }
    }

    private void displayItemDetailsDialogFragment(ItemFullDefinition item)
    {
        // The selected item is stored in DataStorage before the dialog is created.
        mDataStorage.setSelectedItem(item);

        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        ItemDetailsDialogFragment itemDetailsDialogFragment = new ItemDetailsDialogFragment();

        Bundle bundle = new Bundle();
        // Both dialogs are opened with display_source 1, and only the details dialog also gets
        // vendor_components_status true.
        bundle.putInt("display_source", 1);
        bundle.putBoolean("vendor_components_status", true);
        itemDetailsDialogFragment.setArguments(bundle);

        //equip or unequip the item from the details dialog
        itemDetailsDialogFragment.setEquipButtonListener(itemToEquip -> equipOrUnequipItem(itemToEquip, true, false));

        //transfer the item to the selected target, optionally equipping it afterwards
        itemDetailsDialogFragment.setTransferButtonListener((transferItem, targetCharacter, quantityToTransfer, transferAndEquip) -> transferItem(transferItem, quantityToTransfer, targetCharacter, transferAndEquip));

        itemDetailsDialogFragment.show(fm, "Sample Fragment");
    }

    private void displayNonArmorWeaponsDialogFragment(ItemFullDefinition item)
    {
        mDataStorage.setSelectedItem(item);

        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        NonArmorWeaponsDialogFragment nonArmorWeaponsDialogFragment = new NonArmorWeaponsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("display_source", 1);
        nonArmorWeaponsDialogFragment.setArguments(bundle);

        //transfer the item to the selected target, optionally equipping it afterwards
        nonArmorWeaponsDialogFragment.setTransferButtonListener((transferItem, targetCharacter, quantityToTransfer, transferAndEquip) -> transferItem(transferItem, quantityToTransfer, targetCharacter, transferAndEquip));

        nonArmorWeaponsDialogFragment.show(fm, "Sample Fragment");
    }

    //use this method to update the values of the recycler view from outside class
    public void updateValues(ArrayList<ItemFullDefinition> list)
    {
        // This replaces the reference and rebinds every row, since no diff is computed.
        mList = list;
        notifyDataSetChanged();
    }

    //use this method to (un)equip items within this class
    public void equipOrUnequipItem(ItemFullDefinition itemToActOnTheInventory, boolean showMessage, boolean transferredStatus)
    {
        //check for the equip status of the selected item
        boolean isEquipped = mCommonFunctions.isEquipped(itemToActOnTheInventory.getBucketName(), itemToActOnTheInventory.getTransferStatus());
        // equipStatus true means this call equips the given item. When the item is already
        // equipped, it is unequipped by equipping the replacement from findReplacementItem
        // instead.
        boolean equipStatus = !isEquipped;

        //find an alternative item to transfer and equip in case the equipped item is being unequipped
        ItemFullDefinition itemToEquip = (!isEquipped) ? itemToActOnTheInventory : mCommonFunctions.findReplacementItem(itemToActOnTheInventory);

        //we need to check if a valid item has been found
        if (itemToEquip != null)
        {
            mInventoryCalls.equipItem(itemToEquip);
            mInventoryCalls.setActionResultListener(actionResult ->
            {
                if (actionResult.getResult().equals("success"))
                {
                    //update items map for icons
                    mCommonFunctions.updateItemTransferStatus(itemToEquip);

                    if (showMessage)
                    {
                        // Message precedence: transferredStatus first, then equipStatus. The
                        // unequip message names the original item, not the replacement that was
                        // equipped.
                        mCommonFunctions.displayToast(mContext, (transferredStatus) ? itemToEquip.getItemName() + " is transferred & equipped successfully." : (equipStatus) ? itemToEquip.getItemName() + " is equipped successfully." : itemToActOnTheInventory.getItemName() + " is unequipped successfully.", Toast.LENGTH_SHORT, true);
                    }

                    if (mApiActionListener != null)
                    {
                        mApiActionListener.onApiActionCompleted("success", "");
                    }
                }
                else
                {
                    // After a transfer-and-equip, an equip failure is reported as partial success,
                    // because the item did move.
                    if (transferredStatus)
                    {
                        mCommonFunctions.displayToast(mContext, itemToEquip.getItemName() + " is transferred; but failed to equip.", Toast.LENGTH_LONG, false);
                    }
                    else
                    {
                        mCommonFunctions.displayErrorMessageForActionResult(mContext, actionResult);
                    }

                    if (mApiActionListener != null)
                    {
                        mApiActionListener.onApiActionCompleted("error", actionResult.getErrorDescription());
                    }
                }
            });
        }
        else
        {
            //if no alternative weapon could be found, show error message
            String errorMessage = "Cannot find an eligible replacement item to unequip " + itemToActOnTheInventory.getItemName() + ". (Code: 158)";
            // A null replacement means nothing is sent to the server, but the listener still
            // receives "error" so a waiting chain can end.
            mCommonFunctions.displayToast(mContext, errorMessage, Toast.LENGTH_LONG, false);

            if (mApiActionListener != null)
            {
                mApiActionListener.onApiActionCompleted("error", errorMessage);
            }
        }
    }

    //use this method to transfer items within this class
    private void transferItem(ItemFullDefinition itemToTransfer, int quantityToTransfer, String targetCharacterId, boolean transferAndEquip)
    {
        // actualSourceCharacterId is captured here, before any step runs. performTransfer uses it
        // as the return address, so the return trip still targets the original owner if the item's
        // fields change during the chain.
        String sourceCharacterId = itemToTransfer.getCharacterId();
        String actualSourceCharacterId = itemToTransfer.getCharacterId();
        // transferStatus 1 marks an equipped item, which the branch below unequips before moving.
        int transferStatus = itemToTransfer.getTransferStatus();

        //check if the selected item is in the vault first
        if (sourceCharacterId.equals("profileInventory"))
        {
            // Items whose characterId is "profileInventory" are moved straight to the target in
            // one call. All others go through the vault via performTransfer.
            makeTransferCall(itemToTransfer, quantityToTransfer, targetCharacterId, true);
            // makeTransferCall's result handler reads mApiActionListener when the result comes
            // back, so this continuation becomes the next step of this transfer. It clears itself
            // first so later calls made from inside it do not re-enter it.
            setApiActionListener((apiActionResult, error) ->
            {
                //reset the listener to prevent loops caused by multiple calls within this method
                setApiActionListener(null);

                if (apiActionResult.equals("success"))
                {
                    if (transferAndEquip)
                    {
                        equipOrUnequipItem(itemToTransfer, true, true);
                    }
                    else
                    {
                        mCommonFunctions.displayToast(mContext, itemToTransfer.getItemName() + " is transferred successfully.", Toast.LENGTH_SHORT, true);
                    }
                }
            });
        }
        else
        {
            //check if the selected item is equipped first
            if (transferStatus == 1)
            {
                // The continuation is registered before the unequip starts, so it is in place when
                // equipOrUnequipItem reports its result. The transfer only goes ahead if the
                // unequip succeeded.
                setApiActionListener((apiActionResult, error) ->
                {
                    //reset the listener to prevent loops caused by multiple calls within this method
                    setApiActionListener(null);

                    if (apiActionResult.equals("success"))
                    {
                        performTransfer(itemToTransfer, actualSourceCharacterId, targetCharacterId, quantityToTransfer, transferAndEquip);
                    }
                });
                // An equipped item is unequipped by equipping a replacement before it can be
                // moved. showMessage false keeps this step silent, and the transfer's own toast
                // reports the outcome.
                equipOrUnequipItem(itemToTransfer, false, false);
            }
            else
            {
                performTransfer(itemToTransfer, actualSourceCharacterId, targetCharacterId, quantityToTransfer, transferAndEquip);
            }
        }
    }

    //perform the actual transfer on 2 steps. 1- Vault, 2- Target Character
    private void performTransfer(ItemFullDefinition itemToTransfer, String actualSourceCharacterId, String targetCharacterId, int quantityToTransfer, boolean transferAndEquip)
    {
        //firstly, transfer this item to the vault
        makeTransferCall(itemToTransfer, quantityToTransfer, "vault", true);
        // If the hop into the vault fails, the chain stops here. makeTransferCall has already
        // shown the error because showError was true.
        setApiActionListener((apiActionResult, error) ->
        {
            //reset the listener to prevent loops caused by multiple calls within this method
            setApiActionListener(null);

            if (apiActionResult.equals("success"))
            {
                // A target of "vault" is complete after this first hop.
                if (!targetCharacterId.equals("vault"))
                {
                    //if the destination is not the vault, keep transferring
                    makeTransferCall(itemToTransfer, quantityToTransfer, targetCharacterId, false);
                    setApiActionListener((apiActionResult1, error1) ->
                    {
                        //reset the listener to prevent loops caused by multiple calls within this method
                        setApiActionListener(null);

                        if (apiActionResult1.equals("success"))
                        {
                            if (transferAndEquip)
                            {
                                equipOrUnequipItem(itemToTransfer, true, true);
                            }
                            else
                            {
                                mCommonFunctions.displayToast(mContext, itemToTransfer.getItemName() + " is transferred successfully.", Toast.LENGTH_SHORT, true);
                            }
                        }
                        else
                        {
                            //if the transfer to the target character failed, transfer it back to source
                            makeTransferCall(itemToTransfer, quantityToTransfer, actualSourceCharacterId, false);
                            // If the second hop fails, the item is sent back to
                            // actualSourceCharacterId so it does not stay in the vault.
                            setApiActionListener((apiActionResult2, error2) ->
                            {
                                //reset the listener to prevent loops caused by multiple calls within this method
                                setApiActionListener(null);

                                // A successful return trip means the item is back with its source,
                                // and the message attributes the failure to lack of space at the
                                // destination. A failed return trip leaves the item in the vault,
                                // which the message states.
                                String errorMessage = (apiActionResult2.equals("success")) ? "Not enough space at destination character. " + itemToTransfer.getItemName() + " has been retrieved." : "Transfer failed. " + itemToTransfer.getItemName() + " IS STORED IN YOUR VAULT.";
                                mCommonFunctions.displayToast(mContext, errorMessage, Toast.LENGTH_LONG, false);
                            });
                        }
                    });
                }
                else
                {
                    //if the destination is the vault, the transfer is complete
                    mCommonFunctions.displayToast(mContext, itemToTransfer.getItemName() + " is transferred successfully.", Toast.LENGTH_SHORT, true);
                }
            }
        });
    }

    private void makeTransferCall(ItemFullDefinition itemToTransfer, int quantityToTransfer, String targetCharacterId, boolean showError)
    {
        // "vault" is a target marker, not a character id. For a quantifiable item going to the
        // vault, the first entry of getCharactersList() is sent as the target id instead, so that
        // list must hold at least one CharacterInfo.
        boolean sendToVault = targetCharacterId.equals("vault");

        //quantifiable items sent to the vault use the first character as the target id
        String transferTargetId = (sendToVault && mCommonFunctions.isQuantifiable(itemToTransfer.getBucketName(), itemToTransfer.getSecondaryBucketName()))
                ? ((CharacterInfo) mDataStorage.getCharactersList().get(0)).getCharacterId()
                : targetCharacterId;

        mInventoryCalls.transferItem(itemToTransfer, quantityToTransfer, transferTargetId, sendToVault);
        mInventoryCalls.setActionResultListener(actionResult ->
        {
            if (actionResult.getResult().equals("success"))
            {
                // The local maps and mList are changed only after the call reports success. For
                // non-quantifiable items the update uses transferTargetId.
                updateItems(itemToTransfer, transferTargetId, quantityToTransfer);

                if (mApiActionListener != null)
                {
                    mApiActionListener.onApiActionCompleted("success", "");
                }
            }
            else
            {
                // showError false lets the caller report a failure in its own words.
                // performTransfer does this for the hop to the target and for the return trip.
                if (showError)
                {
                    mCommonFunctions.displayErrorMessageForActionResult(mContext, actionResult);
                }

                if (mApiActionListener != null)
                {
                    mApiActionListener.onApiActionCompleted("error", actionResult.getErrorDescription());
                }
            }
        });
    }

    private void updateItems(ItemFullDefinition transferredItem, String targetCharacterId, int quantityToTransfer)
    {
        //update the items map if the item is being quantifiable, or not
        if (mCommonFunctions.isQuantifiable(transferredItem.getBucketName(), transferredItem.getSecondaryBucketName()))
        {
            // Quantifiable items are rebooked here by quantity, while other items are moved to
            // targetCharacterId as a whole.
            updateMapAfterTransferForQuantifiableItem(transferredItem, quantityToTransfer);
        }
        else
        {
            mCommonFunctions.updateMapAfterTransferForRegularItems(transferredItem, targetCharacterId);
        }
    }

    private void updateMapAfterTransferForQuantifiableItem(ItemFullDefinition transferredItem, int quantityTransferred)
    {
        // Both indexes stay -1 when mList has no row of that kind for this hash. Each search keeps
        // the last matching row of each kind.
        int indexOfSelectedItemInGeneralList = -1;
        int indexOfSelectedItemInTheActualBucket = -1;

        //lets create a new item that contains the items transferred
        ItemFullDefinition quantityTransferredItem = new ItemFullDefinition(
                transferredItem.getItemHash(), transferredItem.getBucketHash(), transferredItem.getSecondaryBucketHash(),
                transferredItem.getOverrideStyleItemHash(), transferredItem.getInstanceId(), transferredItem.getCharacterId(),
                quantityTransferred, transferredItem.getLocation(), transferredItem.getTransferStatus(),
                transferredItem.getState(), transferredItem.getVersionNumber(), transferredItem.getPower(),
                transferredItem.getDamageType(), transferredItem.getEnergyType(), transferredItem.getEnergyCapacity(),
                transferredItem.getEnergyUsed(), transferredItem.getEnergyUnused(), transferredItem.getDisplayCategoryIndex(),
                transferredItem.getGearTier(), transferredItem.isLockable(), transferredItem.getStatsMap(),
                transferredItem.getObjectivesList(), transferredItem.getPlugObjectivesMap(), transferredItem.getSocketsList(),
                transferredItem.getReusablePlugsMap(), transferredItem.getCostsList(), transferredItem.getFailureIndexesList(),
                transferredItem.getItemName(), transferredItem.getIconUrl(), transferredItem.getSecondaryIconUrl(),
                transferredItem.getEmblemIconOverlay(), transferredItem.getEmblemJustBackground(), transferredItem.getScreenshotUrl(),
                transferredItem.getItemTypeName(), transferredItem.getTierTypeName(), transferredItem.getWatermarkIconUrl(),
                transferredItem.getFeaturedWatermarkIconUrl(), transferredItem.getDescription(), transferredItem.getBucketName(),
                transferredItem.getSecondaryBucketName(), transferredItem.getQuestLineName(), transferredItem.getQuestDescription(),
                transferredItem.getClassType(), transferredItem.getAmmoType(), transferredItem.getViewType(),
                transferredItem.getStatGroupHash(), transferredItem.getSandboxPerkHash(), transferredItem.getLoreHash(),
                transferredItem.getEquipableItemSetHash(), transferredItem.getVendorHash(), transferredItem.isLocked(),
                transferredItem.isTracked(), transferredItem.isMasterwork(), transferredItem.isCrafted(),
                transferredItem.isHighlightedObjective(), transferredItem.hasDuplicate(), transferredItem.isFeaturedItem(),
                transferredItem.isHolofoil(), transferredItem.isAdept(), transferredItem.isEnhanced(),
                transferredItem.getCompletePlugsList(), transferredItem.getInvestmentStatsMap(), transferredItem.getInterpolationMap(),
                transferredItem.getArmorSetPerksList()
        );

        // quantityTransferredItem copies every field of the source except quantity. It stands for
        // the moved part of a split stack and is used only when quantity != quantityTransferred.
        // When the whole stack moves, transferredItem itself is relocated instead.
        String secondaryBucketName = transferredItem.getSecondaryBucketName();
        String bucketName = transferredItem.getBucketName();
        // quantity is the stack size before the move, and quantity - quantityTransferred stays
        // behind. For example, a stack of 10 with 4 moved leaves 6 on the source row and puts a
        // 4-item entry at the destination.
        int quantity = transferredItem.getQuantity();
        // "General" marks an item in the vault, whose real bucket is kept in secondaryBucketName.
        // The vault-to-player branch therefore files by secondaryBucketName, and the
        // player-to-vault branch files by bucketName.
        boolean vaultItem = bucketName.equals("General");

        //we need to find the positions of this item in the list
        for (int i = 0; i < mList.size(); i++)
        {
            if (mList.get(i).getItemHash() == transferredItem.getItemHash() && mList.get(i).getBucketName().equals("General"))
            {
                indexOfSelectedItemInGeneralList = i;
            }
            else if (mList.get(i).getItemHash() == transferredItem.getItemHash() && !mList.get(i).getBucketName().equals("General"))
            {
                indexOfSelectedItemInTheActualBucket = i;
            }
        }

        //check if this item has been moved from or to the vault
        if (vaultItem) //item is sent from the vault to the player
        {
            //first, check if all the items have been moved or not
            if (quantity == quantityTransferred)
            {
                //if so, first lets remove it from the vault map
                ArrayList<ItemFullDefinition> temporaryList = (ArrayList<ItemFullDefinition>) mDataStorage.getPlayerAndVaultItemsMap().get("vault").get(secondaryBucketName);
                if (temporaryList != null)
                {
                    for (int i = 0; i < temporaryList.size(); i++)
                    {
                        if (temporaryList.get(i).getItemHash() == transferredItem.getItemHash())
                        {
                            // Removing a row from mList shifts every later row down by one, so
                            // both indexes are searched again before they are used below.
                            temporaryList.remove(i);

                            //also remove this item from the vault bucket in the list
                            mList.remove(indexOfSelectedItemInGeneralList);
                            // The notification uses the position the row had before the removal.
                            notifyItemRemoved(indexOfSelectedItemInGeneralList);

                            //now we need to re-calculate the indexes after the removal
                            for (int k = 0; k < mList.size(); k++)
                            {
                                if (mList.get(k).getItemHash() == transferredItem.getItemHash() && mList.get(k).getBucketName().equals("General"))
                                {
                                    indexOfSelectedItemInGeneralList = k;
                                }
                                else if (mList.get(k).getItemHash() == transferredItem.getItemHash() && !mList.get(k).getBucketName().equals("General"))
                                {
                                    indexOfSelectedItemInTheActualBucket = k;
                                }
                            }
                            break;
                        }
                    }
                }

                //now lets update the original vaulted item with the new location
                transferredItem.setCharacterId("profileInventory");
                // The relocated instance is the same object the vault map and mList held. If no
                // destination entry exists, this object itself is added below.
                transferredItem.setBucketName(secondaryBucketName);
            }
            else
            {
                //if not, lets update the new item with the new location
                quantityTransferredItem.setCharacterId("profileInventory");
                quantityTransferredItem.setBucketName(secondaryBucketName);
            }

            //now we can transfer this item to the profileInventory map
            ArrayList<ItemFullDefinition> temporaryList = (ArrayList<ItemFullDefinition>) mDataStorage.getPlayerAndVaultItemsMap().get("profileInventory").get(secondaryBucketName);

            //check if there is an item in the map with this bucket name
            if (temporaryList != null)
            {
                // if so, check if the item has been found in the map of the player
                boolean foundItem = false;
                // Only the first map entry with this hash receives the added quantity.
                for (int i = 0; i < temporaryList.size(); i++)
                {
                    //if the item has been found under the player, we need to add its quantity. if not, we need to add a new item to the player
                    if (temporaryList.get(i).getItemHash() == transferredItem.getItemHash())
                    {
                        //mark the item as found
                        foundItem = true;

                        //lets add the items from the vault to the player character
                        temporaryList.get(i).setQuantity(temporaryList.get(i).getQuantity() + quantityTransferred);

                        //we need to update the UI for the remaining items on the general bucket
                        if (quantity != quantityTransferred)
                        {
                            // This is reached only on a partial move: the vault row shrinks to the
                            // remainder, and the destination row already holds the added quantity.
                            mList.get(indexOfSelectedItemInGeneralList).setQuantity(quantity - quantityTransferred);
                            notifyItemChanged(indexOfSelectedItemInGeneralList);
                            notifyItemChanged(indexOfSelectedItemInTheActualBucket);
                        }
                        else
                        {
                            //we also need to update the UI for the player's character bucket. But we only do this if all items have been moved.
                            notifyItemChanged(indexOfSelectedItemInTheActualBucket);
                        }
                        break;
                    }
                }

                //if this item has not been found on the player's inventory, then add it to the map of the player
                if (!foundItem)
                {
                    if (quantity == quantityTransferred)
                    {
                        //add the new item to the temp list
                        temporaryList.add(transferredItem);
                        // New rows are appended at the end of mList, not under their bucket
                        // header, so the insert is notified at the last position.
                        mList.add(transferredItem);
                    }
                    else
                    {
                        //add the new item to the temp list
                        temporaryList.add(quantityTransferredItem);

                        //we need to update the UI for the remaining items on the general bucket
                        mList.get(indexOfSelectedItemInGeneralList).setQuantity(quantity - quantityTransferred);
                        notifyItemChanged(indexOfSelectedItemInGeneralList);

                        //now we need to add the new item into the recycler view list
                        mList.add(quantityTransferredItem);
                    }
                    // After the append, the new row is at mList.size() - 1.
                    notifyItemInserted(mList.size() - 1);
                }
            }
            else
            {
                //there is no bucket on the map for this item
                //create the bucket then add the item on to the list of the map first
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (quantity == quantityTransferred)
                {
                    //add the new item there
                    newList.add(transferredItem);

                    //add the new item to the recycler view list
                    mList.add(transferredItem);
                }
                else
                {
                    //set the remaining amount to the remaining item
                    newList.add(quantityTransferredItem);

                    //we need to update the UI for the remaining items on the general bucket
                    mList.get(indexOfSelectedItemInGeneralList).setQuantity(quantity - quantityTransferredItem.getQuantity());
                    // quantityTransferredItem.getQuantity() equals quantityTransferred, so this is
                    // the same remainder as in the branch above.
                    notifyItemChanged(indexOfSelectedItemInGeneralList);

                    //now we need to add the new item into the recycler view list
                    mList.add(quantityTransferredItem);
                }
                // A destination bucket missing from the map is created here. Later transfers into
                // the same bucket then take the found-list path.
                notifyItemInserted(mList.size() - 1);

                //now lets add that list to the map
                mDataStorage.getPlayerAndVaultItemsMap().get("profileInventory").put(secondaryBucketName, newList);
            }
        }
        else // item is sent from the player to the vault
        {
            //first, check if all the items have been moved or not
            if (quantity == quantityTransferred)
            {
                //if so, first lets remove it from the player map
                ArrayList<ItemFullDefinition> temporaryList = (ArrayList<ItemFullDefinition>) mDataStorage.getPlayerAndVaultItemsMap().get("profileInventory").get(bucketName);

                // The player-side entry is looked up under its own bucketName in the
                // profileInventory map.
                if (temporaryList != null)
                {
                    for (int k = 0; k < temporaryList.size(); k++)
                    {
                        if (temporaryList.get(k).getItemHash() == transferredItem.getItemHash())
                        {
                            temporaryList.remove(k);

                            //also remove this item from the player bucket in the list
                            mList.remove(indexOfSelectedItemInTheActualBucket);
                            notifyItemRemoved(indexOfSelectedItemInTheActualBucket);

                            //now we need to re-calculate the indexes after the removal
                            for (int j = 0; j < mList.size(); j++)
                            {
                                if (mList.get(j).getItemHash() == transferredItem.getItemHash() && mList.get(j).getBucketName().equals("General"))
                                {
                                    indexOfSelectedItemInGeneralList = j;
                                }
                                else if (mList.get(j).getItemHash() == transferredItem.getItemHash() && !mList.get(j).getBucketName().equals("General"))
                                {
                                    indexOfSelectedItemInTheActualBucket = j;
                                }
                            }
                            break;
                        }
                    }
                }

                //now lets update the original player item with the new location
                transferredItem.setCharacterId("profileInventory");
                // Moving to the vault swaps the bucket fields: the old bucket goes into
                // secondaryBucketName and bucketName becomes "General", which is the form the
                // vault-to-player branch expects. Both directions set characterId to
                // "profileInventory".
                transferredItem.setSecondaryBucketName(bucketName);
                transferredItem.setBucketName("General");
            }
            else
            {
                //if not, lets update the new item with the new location
                quantityTransferredItem.setCharacterId("profileInventory");
                quantityTransferredItem.setSecondaryBucketName(bucketName);
                quantityTransferredItem.setBucketName("General");
            }

            //now we can transfer this item to the vault map
            ArrayList<ItemFullDefinition> temporaryList = (ArrayList<ItemFullDefinition>) mDataStorage.getPlayerAndVaultItemsMap().get("vault").get(bucketName);

            //check if there is an item in the map with this bucket name
            if (temporaryList != null)
            {
                //if so, check if the item has been found in the map of the vault
                boolean foundItem = false;
                for (int i = 0; i < temporaryList.size(); i++)
                {
                    //if the item has been found under the vault, we need to add its quantity. if not, we need to add a new item to the vault
                    if (temporaryList.get(i).getItemHash() == transferredItem.getItemHash())
                    {
                        //mark the item as found
                        foundItem = true;

                        //lets add the items from the character to the vault
                        temporaryList.get(i).setQuantity(temporaryList.get(i).getQuantity() + quantityTransferred);

                        //we need to update the UI for the remaining items on the bucket
                        if (quantity != quantityTransferred)
                        {
                            // This mirrors the vault-to-player case: the source row keeps the
                            // remainder, and the existing vault row was already increased.
                            mList.get(indexOfSelectedItemInTheActualBucket).setQuantity(quantity - quantityTransferred);
                            notifyItemChanged(indexOfSelectedItemInTheActualBucket);
                            notifyItemChanged(indexOfSelectedItemInGeneralList);
                        }
                        else
                        {
                            //we also need to update the UI for the vault bucket. But we only do this if all items have been moved.
                            notifyItemChanged(indexOfSelectedItemInGeneralList);
                        }
                        break;
                    }
                }

                //if this item has not been found on the vault, then add it
                if (!foundItem)
                {
                    if (quantity == quantityTransferred)
                    {
                        //add the new item to the temp list
                        temporaryList.add(transferredItem);
                        mList.add(transferredItem);
                    }
                    else
                    {
                        //add the new item to the temp list
                        temporaryList.add(quantityTransferredItem);

                        //we need to update the UI for the remaining items on the bucket
                        mList.get(indexOfSelectedItemInTheActualBucket).setQuantity(quantity - quantityTransferred);
                        notifyItemChanged(indexOfSelectedItemInTheActualBucket);

                        //now we need to add the new item into the recycler view list
                        mList.add(quantityTransferredItem);
                    }
                    notifyItemInserted(mList.size() - 1);
                }
            }
            else
            {
                //there is no bucket on the map for this item
                //create the bucket then add the item on to the list of the map first
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (quantity == quantityTransferred)
                {
                    //add the new item there
                    newList.add(transferredItem);

                    //add the new item to the recycler view list
                    mList.add(transferredItem);
                }
                else
                {
                    //set the remaining amount to the remaining item
                    newList.add(quantityTransferredItem);

                    //we need to update the UI for the remaining items on the bucket
                    mList.get(indexOfSelectedItemInTheActualBucket).setQuantity(quantity - quantityTransferredItem.getQuantity());
                    notifyItemChanged(indexOfSelectedItemInTheActualBucket);

                    //now we need to add the new item into the recycler view list
                    mList.add(quantityTransferredItem);
                }
                notifyItemInserted(mList.size() - 1);

                //now lets add the list to the map
                mDataStorage.getPlayerAndVaultItemsMap().get("vault").put(bucketName, newList);
            }
        }
    }
}
