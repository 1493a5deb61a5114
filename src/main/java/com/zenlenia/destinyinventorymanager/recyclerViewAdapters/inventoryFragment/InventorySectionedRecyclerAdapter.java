/*
 * Shows one character's or the vault's inventory as a flat RecyclerView list, where rows of view
 * type 1 are bucket headers and all other rows are item tiles. Tapping a tile may first show an
 * interstitial ad, then opens an item dialog. The dialog's equip and transfer callbacks start
 * chains of InventoryCalls requests, each followed by installing its result handler on the one
 * shared InventoryCalls object. Multi-step transfers chain through mApiActionListener, which each
 * step sets as a one-shot continuation and clears when it fires. Successful results edit mList in
 * place, adjust header counts and notify the equip, transfer and snackbar listeners the owner has
 * set.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.NonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InventorySectionedRecyclerAdapter extends RecyclerView.Adapter<InventoryChildRecyclerAdapterViewHolder> {
    private final Context mContext;
    /**
     * The same list object the caller passed, or the one given to updateValues, so removals,
     * quantity edits and appends here change that list directly. Header rows (view type 1) hold a
     * bucket name and a row count in their quantity.
     */
    private ArrayList<ItemFullDefinition> mList;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    /**
     * Id of the character this list shows, or the sentinel "vault". Read from DataStorage only in
     * the constructor and updateValues. Used for the vault flag when binding, for vault-bound
     * quantifiable transfers and for the same-character check on postmaster items.
     */
    private String mCharacterId;
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    private InventoryParentRecyclerAdapter.EquippedItemChangeListener mEquippedItemChangeListener;
    /**
     * One-shot continuation read by makeTransferCall's result handler. Transfer steps set it right
     * after starting a call and clear it as the first thing they do when it fires, so a later
     * call's result does not re-run an earlier step.
     */
    private ApiActionListener mApiActionListener;
    private TransferListener mTransferListener;
    /**
     * Shared by every request this adapter makes: pull, equip and transfer. Each request is
     * followed by setActionResultListener with the handler for that request's result.
     */
    private final InventoryCalls mInventoryCalls;
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    private InventoryActivity.DisplaySnackbarListener mDisplaySnackbarListener;
    private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;

    /**
     * Receives "success" with an empty message, or "error" with the API error description, from
     * makeTransferCall. Inside this adapter it serves as the continuation for the next step of a
     * transfer.
     */
    public interface ApiActionListener {
        void onApiActionCompleted(String result, String message);
    }

    /**
     * Told about each successful transfer call with the destination id the caller asked for, not
     * the adjusted id that makeTransferCall may send to the API.
     */
    public interface TransferListener {
        void onItemTransferred(ItemFullDefinition item, int amount, String characterId, int fromLocationType, boolean equip);
    }

    public void setEquipButtonListener(ActionsFragment.EquipButtonListener listener) {
        mEquipButtonListener = listener;
    }

    public void setEquippedItemChangeListener(InventoryParentRecyclerAdapter.EquippedItemChangeListener listener) {
        mEquippedItemChangeListener = listener;
    }

    public void setApiActionListener(ApiActionListener listener) {
        mApiActionListener = listener;
    }

    public void setTransferListener(TransferListener listener) {
        mTransferListener = listener;
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {
        mBannerVisibilityListener = listener;
    }

    public void setDisplaySnackbarListener(InventoryActivity.DisplaySnackbarListener listener) {
        mDisplaySnackbarListener = listener;
    }

    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener listener) {
        mStatusBarInsetsListener = listener;
    }

    /**
     * The character id is captured once here, so a character switch only takes effect through
     * updateValues.
     */
    public InventorySectionedRecyclerAdapter(Context context, ArrayList<ItemFullDefinition> list) {
        mContext = context;
        mList = list;
        mCharacterId = mDataStorage.getCharacterId();

        mInventoryCalls = new InventoryCalls(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own view type decides the layout, so headers and tiles can sit anywhere in the
        // list.
        return mList.get(position).getViewType();
    }

    @Override
    public InventoryChildRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sectionRow;

        // View type 1 inflates the header layout and any other value inflates the item tile
        // layout. Both use one holder class, and the bind step picks which of its fields to fill
        // by the same test.
        int layoutId = (viewType == 1) ? R.layout.recycler_view_inventory_sectioned_header : R.layout.recycler_view_inventory_fragment_child;
        sectionRow = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new InventoryChildRecyclerAdapterViewHolder(sectionRow);
    }

    @Override
    public void onBindViewHolder(InventoryChildRecyclerAdapterViewHolder holder, int position) {
        if (mList.get(position).getViewType() == 1) {
            setBucketInfo(holder, position);
        } else {
            boolean isVault;
            // The sentinel id "vault" marks that the adapter is showing the vault rather than a
            // character. The result is passed to setItemIcon as its last argument.
            if (mCharacterId.equals("vault")) {
                isVault = true;
            } else {
                isVault = false;
            }
            mCommonFunctions.setItemIcon(mContext, mList, holder, position, false, isVault);
            // The listener is set on every bind because holders are reused for different rows. It
            // reads the row position only when tapped, not here.
            setClickListener(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(InventoryChildRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending Picasso load into the overlay view, so an image requested for an
        // earlier row does not land in the reused holder.
        Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
    }

    private void setBucketInfo(InventoryChildRecyclerAdapterViewHolder holder, int position) {
        //Set Typefaces
        holder.mTextViewBucketName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewBucketCount.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        //Get info and display
        String bucketName = mList.get(position).getBucketName().toUpperCase();
        // The header shows its row's quantity prefixed with "x". For example, a quantity of 7
        // shows "x7"; updateBucketItemCount lowers that number when a whole stack leaves the
        // bucket.
        String bucketCount = "x" + mList.get(position).getQuantity();

        holder.mTextViewBucketName.setText(bucketName);
        holder.mTextViewBucketCount.setText(bucketCount);
    }

    private void setClickListener(InventoryChildRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutMain.setOnClickListener(v -> {
            boolean shouldDisplayAds = mCommonFunctions.canDisplayAds(mContext);
            boolean shouldDisplayInterstitial = mCommonFunctions.shouldDisplayInterstitial(mContext);

            // The interstitial path needs both checks to pass and a loaded ad. Every other case
            // goes straight to continueAfterInterstitial on this tap.
            if (shouldDisplayAds && shouldDisplayInterstitial) {
                //Show an interstitial ad every x time frame
                InterstitialAd interstitialAd = MonetizationManager.getInstance().getInterstitialAd();

                // A null ad means none is loaded, so the tap continues without delay.
                if (interstitialAd != null) {

                    //Clear the banner space
                    if (mStatusBarInsetsListener != null) {
                        // The insets are switched off before the ad shows. Only the failure
                        // callback below switches them back on.
                        mStatusBarInsetsListener.onInsetsChanged(false);
                    }

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);

                            if (mStatusBarInsetsListener != null) {
                                mStatusBarInsetsListener.onInsetsChanged(true);
                            }
                            // After a failed show, the ad is cleared and a new one requested, then
                            // the dialog step waits until the activity has resumed. This requires
                            // mContext to be an AppCompatActivity, or the cast throws.
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(mContext);
                            AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                            mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // The display date is saved only when the ad actually appears, so a
                            // failed show records no display.
                            mCommonFunctions.saveInterstitialDisplayDate(mContext);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Dismissal follows the same clear, reload and deferred-continue steps
                            // as a failed show.
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(mContext);
                            AppCompatActivity appCompatActivity = (AppCompatActivity) mContext;
                            mCommonFunctions.runAfterActivityResumed(appCompatActivity, () -> continueAfterInterstitial(holder));
                        }
                    });

                    // show needs an Activity, so this adapter must be built with an Activity
                    // context.
                    interstitialAd.show((Activity) mContext);
                } else {
                    //Interstitial not loaded. Continue as normal
                    continueAfterInterstitial(holder);
                }
            } else {
                //Ads cannot be displayed or interstitial is not due yet
                continueAfterInterstitial(holder);
            }
        });
    }

    private void continueAfterInterstitial(InventoryChildRecyclerAdapterViewHolder holder) {
        // The position is read when the continuation runs, not at the tap. If rows moved while the
        // ad was on screen, the holder's current row is used, and a holder with no position
        // (removed or unbound) drops the tap.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            //Holder.getAdapterPosition() return the index of the item that is clicked
            ItemFullDefinition item = mList.get(holder.getAdapterPosition());

            if (item != null) {
                // The details dialog test is checked first. An item that matches neither dialog
                // test and is not an engram opens nothing.
                if (mCommonFunctions.shouldDisplayItemDetailsDialog(item.getBucketName(), item.getSecondaryBucketName())) {
                    //Display the dialog fragment
                    displayItemDetailsDialogFragment(item);

                } else if (mCommonFunctions.shouldDisplayNonArmorWeaponsDialog(item.getBucketName(), item.getSecondaryBucketName()) || mCommonFunctions.isEngramByItemType(item.getItemTypeName())) {
                    //Display the dialog fragment
                    displayNonArmorWeaponsDialogFragment(item);
                }
            }
        }
    }

    /**
     * Stores the item in DataStorage, then shows the details dialog. Its equip callback goes to
     * pullAndEquipItem, its transfer callback goes to transferItem with the amount and character
     * arguments reordered, and its banner visibility changes are forwarded to the activity's
     * listener.
     */
    private void displayItemDetailsDialogFragment(ItemFullDefinition item) {
        //Remove banner ad if present
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        //Save selected item as it will be used by the dialog
        mDataStorage.setSelectedItem(item);

        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        //Create a fragment manager
        FragmentManager manager = ((AppCompatActivity) mContext).getSupportFragmentManager();

        //Create the dialog
        ItemDetailsDialogFragment dialog = new ItemDetailsDialogFragment();

        //Create a bundle to pass across data to the fragments
        Bundle fragmentBundle = new Bundle();
        // The two bundle values are passed through unchanged for the dialog to read.
        fragmentBundle.putInt("display_source", 0);
        fragmentBundle.putBoolean("vendor_components_status", true);

        //Pass bundle to dialog fragment
        dialog.setArguments(fragmentBundle);

        //Create a listener to listen to any interactions with the button in the dialog
        dialog.setEquipButtonListener(selectedItem -> pullAndEquipItem(selectedItem));

        //Listen for transfer actions from dialog
        dialog.setTransferButtonListener((selectedItem, characterId, amount, equip) -> transferItem(selectedItem, amount, characterId, equip));

        //Listen to banner ad visibility value changes
        dialog.setBannerVisibilityListener(visibility -> {
            // The forwarding is null-checked because the owner may never set a banner listener.
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(visibility);
            }
        });

        //Show dialog
        dialog.show(manager, "Sample Fragment");
    }

    /**
     * Same setup as the details dialog, but without the vendor flag and without an equip callback,
     * so only transfer and banner actions come back from this dialog.
     */
    private void displayNonArmorWeaponsDialogFragment(ItemFullDefinition item) {
        //Remove banner ad if present
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(true);
        }

        //Save selected item as it will be used by the dialog
        mDataStorage.setSelectedItem(item);

        mCommonFunctions.setItemHashForCrashlytics(item.getItemHash());

        //Create a fragment manager
        FragmentManager manager = ((AppCompatActivity) mContext).getSupportFragmentManager();

        //Create the dialog
        NonArmorWeaponsDialogFragment dialog = new NonArmorWeaponsDialogFragment();

        //Create a bundle to pass across data to the fragments
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("display_source", 0);

        //Pass bundle to dialog fragment
        dialog.setArguments(fragmentBundle);

        //Listen for transfer actions from dialog
        dialog.setTransferButtonListener((selectedItem, characterId, amount, equip) -> transferItem(selectedItem, amount, characterId, equip));

        //Listen to banner ad visibility value changes
        dialog.setBannerVisibilityListener(visibility -> {
            if (mBannerVisibilityListener != null) {
                mBannerVisibilityListener.onChangeVisibility(visibility);
            }
        });

        //Show dialog
        dialog.show(manager, "Sample Fragment");
    }

    /**
     * Pulls the item out of the postmaster, then equips it. equipItem installs its own result
     * handler on the same mInventoryCalls, so the pull's list update and listener call happen
     * inside this handler before equipItem is called. A failed pull shows the API result in a
     * snackbar and stops the chain.
     */
    private void pullAndEquipItem(ItemFullDefinition item) {
        //Pull the item to its character
        mInventoryCalls.pullFromPostmaster(item);

        //Get results from the pull call
        mInventoryCalls.setActionResultListener(actionResult -> {
            // Any result other than the exact string "success" is treated as a failure.
            if (actionResult.getResult().equals("success")) {
                //Succeeded in pulling the item from the postmaster
                //remove from list so that they cannot equip it again
                int quantity = item.getQuantity();
                // Passing the item's full quantity means updateItems always takes its remove
                // branch for a quantifiable item here. For example, a stack of 3 passes 3 and the
                // row is removed.
                updateItems(item, quantity);

                //also call other listeners
                if (mEquipButtonListener != null) {
                    mEquipButtonListener.onEquipButtonTapped(item);
                }

                //Now equip the item
                equipItem(item, true);
            } else {
                if (mDisplaySnackbarListener != null) {
                    mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                }
            }
        });
    }

    /**
     * Equips the item and reports the outcome. isIntentForEquip is passed through as the last
     * argument of onEquippedItemChanged: the pull-then-equip path passes true, and the transfer
     * paths pass false.
     */
    private void equipItem(ItemFullDefinition item, boolean isIntentForEquip) {
        //Equip the item
        mInventoryCalls.equipItem(item);

        //Get results from the equip call
        mInventoryCalls.setActionResultListener(actionResult -> {
            if (actionResult.getResult().equals("success")) {
                //Succeeded in equipping the item
                if (mEquippedItemChangeListener != null) {
                    //Notify about the newly equipped item
                    mEquippedItemChangeListener.onEquippedItemChanged(null, item, true, isIntentForEquip);
                }

                // The same success text is used whether or not a transfer happened before the
                // equip.
                String message = item.getItemName() + " is transferred & equipped successfully.";

                if (mDisplaySnackbarListener != null) {
                    mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                }
            } else {
                if (mDisplaySnackbarListener != null) {
                    mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                }
            }
        });
    }

    //Method to update the list after user edits the item
    private void updateItems(ItemFullDefinition item, int quantity) {
        if (mCommonFunctions.isQuantifiable(item.getBucketName(), item.getSecondaryBucketName())) {
            // When the moved quantity equals the item's quantity, the whole stack left and the row
            // is removed.
            if (quantity == item.getQuantity()) {
                //All were transferred so remove
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getItemHash() == item.getItemHash()) {
                        if (mList.get(i).getBucketName().equals(item.getBucketName())) {
                            //Found the item, remove it
                            mList.remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            } else {
                //Only a certain amount were transferred so update the quantity available
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getItemHash() == item.getItemHash()) {
                        if (mList.get(i).getBucketName().equals(item.getBucketName())) {
                            //Found the item, update quantity
                            int currentQuantity = item.getQuantity();
                            // The remainder is worked out from the passed item's quantity. For
                            // example, an item holding 10 with 4 moved sets the row to 6.
                            currentQuantity -= quantity;

                            mList.get(i).setQuantity(currentQuantity);

                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        } else {
            //Find item and remove it
            for (int i = 0; i < mList.size(); i++) {
                // Non-quantifiable rows are matched only by instance id, so hash and bucket are
                // ignored here.
                if (mList.get(i).getInstanceId().equals(item.getInstanceId())) {
                    //Found the item, remove it
                    mList.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Routes a dialog transfer by where the item is now. Profile inventory items get one transfer
     * call. Lost Items are pulled first and then may be routed onward. Any other item matches
     * neither branch and no call is made. finalCharacter equals the source owner and is kept as
     * the fallback destination for performTransfer.
     */
    private void transferItem(ItemFullDefinition selectedItem, int amount, String characterId, boolean equipOnTransfer) {
        String currentCharacter = selectedItem.getCharacterId();
        String bucketName = selectedItem.getBucketName();
        String finalCharacter = selectedItem.getCharacterId();

        // A profile inventory item goes straight to the chosen destination, and the continuation
        // set below handles equip or the success message.
        if (currentCharacter.equals("profileInventory")) {
            //Make Transfer call directly to destination
            makeTransferCall(selectedItem, amount, characterId, true, false);

            //Setup api action listener in order to equip item if above call succeeded
            setApiActionListener((result, errorDescription) -> {
                // The continuation clears itself first, so a later makeTransferCall result cannot
                // run this step again.
                setApiActionListener(null);
                // On failure nothing more is done here, because makeTransferCall was told to show
                // the failure snackbar itself.
                if (result.equals("success")) {
                    //update quantity on subclass
                    updateBucketItemCount(selectedItem.getSecondaryBucketName(), amount == selectedItem.getQuantity());

                    if (equipOnTransfer) {
                        equipItem(selectedItem, false);
                    } else {
                        String message = selectedItem.getItemName() + " is transferred successfully.";

                        if (mDisplaySnackbarListener != null) {
                            mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                        }
                    }
                }
            });
        } else if (bucketName.equals("Lost Items")) {
            // A Lost Items entry is first pulled from the postmaster, and the handler below
            // decides what happens next.
            mInventoryCalls.pullFromPostmaster(selectedItem);

            mInventoryCalls.setActionResultListener(actionResult -> {
                if (actionResult.getResult().equals("success")) {
                    //update quantity on subclass
                    updateBucketItemCount(selectedItem.getBucketName(), amount == selectedItem.getQuantity());

                    //Succeeded in pulling item from postmaster
                    //remove from list so that they cannot equip it again
                    updateItems(selectedItem, amount);

                    //also call other listeners
                    if (mEquipButtonListener != null) {
                        // Listeners hear about the pull as if the equip button had been tapped.
                        mEquipButtonListener.onEquipButtonTapped(selectedItem);
                    }

                    //First check if this item is quantifiable
                    if (!mCommonFunctions.isQuantifiable(selectedItem.getBucketName(), selectedItem.getSecondaryBucketName())) {
                        // Only non-quantifiable items go further. A different destination
                        // character goes through performTransfer's vault route. The current
                        // character only gets an equip, and only if one was asked for, since the
                        // pull already delivered the item there.
                        if (!mCharacterId.equals(characterId)) {
                            //Item is from postmaster and is going to a different character
                            performTransfer(selectedItem, amount, characterId, equipOnTransfer, finalCharacter);
                        } else {
                            //Postmaster item is going to current character
                            if (equipOnTransfer) {
                                equipItem(selectedItem, true);
                            }
                        }
                    }
                } else {
                    if (mDisplaySnackbarListener != null) {
                        mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                    }
                }
            });
        }
    }

    /**
     * Lowers by one the count on the first header row whose bucket name matches, for example "x7"
     * to "x6". The count tracks rows, not units. A false flag or no matching header changes
     * nothing.
     */
    private void updateBucketItemCount(String bucketName, boolean isDecrement) {
        if (isDecrement) {
            for (int i = 0; i < mList.size(); i++) {
                String currentBucketName = mList.get(i).getBucketName();

                if (mList.get(i).getViewType() == 1) { //Bucket
                    if (bucketName.equals(currentBucketName)) {
                        int bucketCount = mList.get(i).getQuantity();
                        mList.get(i).setQuantity(bucketCount - 1);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves an item in two hops, first to the vault and then to the chosen character. If the
     * second hop fails, the item is sent back to finalCharacter and re-added to the list. Each hop
     * installs a one-shot continuation that clears itself before starting the next step. Only the
     * first hop lets makeTransferCall show its own failure snackbar; later failures are reported
     * through the messages here.
     */
    private void performTransfer(ItemFullDefinition selectedItem, int amount, String characterId, boolean equip, String finalCharacter) {
        //make first api call - move item from current character to vault
        makeTransferCall(selectedItem, amount, "vault", true, false);

        //Setup api action listener in order to continue the method
        setApiActionListener((firstResult, errorDescription) -> {
            setApiActionListener(null);
            if (firstResult.equals("success")) {
                // If the destination is the vault itself, the first hop already finished the move.
                if (!characterId.equals("vault")) {
                    //option listed in the dialog is not vault so we need to perform an extra transfer call
                    //make second api call
                    makeTransferCall(selectedItem, amount, characterId, false, false);

                    //Setup api action listener in order to continue the method
                    setApiActionListener((secondResult, finalErrorDescription) -> {
                        setApiActionListener(null);

                        if (secondResult.equals("success")) {
                            //Success on both fronts
                            if (equip) {
                                // The equip follows only after both hops succeed.
                                equipItem(selectedItem, false);

                                //Setup api action listener in order to report the equipped item
                                setApiActionListener((equipResult, equipErrorDescription) -> {
                                    setApiActionListener(null);
                                    if (equipResult.equals("success")) {
                                        if (mEquippedItemChangeListener != null) {
                                            mEquippedItemChangeListener.onEquippedItemChanged(null, selectedItem, true, false);
                                        }
                                    }
                                });
                            } else {
                                String message = selectedItem.getItemName() + " is transferred successfully.";

                                if (mDisplaySnackbarListener != null) {
                                    mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                                }
                            }
                        } else {
                            //Failed to send to characterId so send item to final character instead
                            makeTransferCall(selectedItem, amount, finalCharacter, false, false);

                            //Setup api action listener in order to continue the method
                            setApiActionListener((thirdResult, finalErrorDescription2) -> {
                                setApiActionListener(null);
                                String message;
                                if (thirdResult.equals("success")) {
                                    //Then add it back to the list
                                    addItemToList(selectedItem);
                                    // A successful return is reported as a lack of space at the
                                    // destination, and the row comes back at the end of the list.
                                    message = "Not enough space at destination character. " + selectedItem.getItemName() + " has been retrieved.";
                                } else {
                                    message = "Transfer failed. " + selectedItem.getItemName() + " IS STORED IN YOUR VAULT.";
                                }

                                if (mDisplaySnackbarListener != null) {
                                    mDisplaySnackbarListener.onDisplaySnackbar(message, null, false);
                                }
                            });
                        }
                    });
                } else {
                    //Only 1 call has been performed and it succeeded
                    String message = selectedItem.getItemName() + " is transferred successfully.";

                    if (mDisplaySnackbarListener != null) {
                        mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                    }
                }
            }
        });
    }

    /**
     * Starts one transfer and installs its result handler. A quantifiable item bound for the vault
     * is sent with the adapter's character as destination, with the vault flag set. For example, 5
     * units to "vault" pass mCharacterId and true, while a non-quantifiable item to "vault" passes
     * "vault" itself.
     */
    private void makeTransferCall(ItemFullDefinition item, int quantity, String characterId, boolean updateRecyclerViews, boolean equipOnTransfer) {
        boolean isVaultTarget = characterId.equals("vault");
        String finalDestination;
        if (isVaultTarget && mCommonFunctions.isQuantifiable(item.getBucketName(), item.getSecondaryBucketName())) {
            //Quantifiable items going to the vault are sent from the current character
            finalDestination = mCharacterId;
        } else {
            finalDestination = characterId;
        }
        mInventoryCalls.transferItem(item, quantity, finalDestination, isVaultTarget);

        mInventoryCalls.setActionResultListener(actionResult -> {
            if (actionResult.getResult().equals("success")) {
                //Inform recyclerview
                if (mTransferListener != null) {
                    // Listeners are told before this list changes, and the original destination id
                    // is passed, not the adjusted one.
                    mTransferListener.onItemTransferred(item, quantity, characterId, 3, equipOnTransfer);
                }

                //Remove from current list
                updateItems(item, quantity);

                //Inform dialog fragments
                if (mApiActionListener != null) {
                    mApiActionListener.onApiActionCompleted("success", "");
                }
            } else {
                // The failure snackbar is shown only when the caller asked for it. The
                // continuation is called either way, so the chain can decide what to do next.
                if (updateRecyclerViews) {
                    if (mDisplaySnackbarListener != null) {
                        mDisplaySnackbarListener.onDisplaySnackbar("", actionResult, false);
                    }
                }

                //Inform dialog fragments
                if (mApiActionListener != null) {
                    mApiActionListener.onApiActionCompleted("error", actionResult.getErrorDescription());
                }
            }
        });
    }

    private void addItemToList(ItemFullDefinition item) {
        //Add to list
        mList.add(item);

        // The item is appended after the last row, not placed inside its bucket section.
        notifyItemInserted(mList.size() - 1);
    }

    /**
     * Replaces the whole list and re-reads the character id, so the vault flag and transfer
     * routing follow the newly shown character. A full refresh is used because every row may have
     * changed.
     */
    public void updateValues(ArrayList<ItemFullDefinition> newList) {
        mList = newList;
        mCharacterId = mDataStorage.getCharacterId();

        notifyDataSetChanged();
    }
}
