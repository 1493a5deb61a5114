/*
 * Runs a four-tab pager of InventoryFragment pages and keeps the shared item map in DataStorage in
 * step with equip, postmaster and transfer actions taken inside those tabs. The map is keyed first
 * by character id, with "vault" and "profileInventory" as extra keys, and then by bucket name,
 * giving a list of items. Each tab built by getItem gets lambdas that apply the matching map edit
 * here first and only then pass the event to whichever activity-level listener has been set. The
 * lambdas read the listener fields when an event fires, so a listener set after a tab exists still
 * receives its events. refreshViewPager sets a flag that getItemPosition reads to choose between
 * rebuilding every tab and asking each tab to update its values.
 */
package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.fragments.inventory.InventoryFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryParentRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventorySectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;
import java.util.HashMap;

public class InventoryViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Passed upward when a tab reports a refresh; the flag is forwarded from the tab unchanged.
     */
    public interface RefreshListener
    {
        void onRefreshed( boolean refreshed );
    }

    /**
     * Activity-level listeners. Any of them may be null, and every forwarding lambda in getItem
     * checks for null first, so an unset listener simply drops the event.
     */
    private InventoryParentRecyclerAdapter.EquippedItemChangeListener mEquippedItemChangeListener;
    private InventorySectionedRecyclerAdapter.TransferListener mTransferListener;
    private RefreshListener mRefreshListener;
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    private InventoryActivity.DisplaySnackbarListener mDisplaySnackbarListener;
    private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;

    public void setEquippedItemChangeListener( InventoryParentRecyclerAdapter.EquippedItemChangeListener equippedItemChangeListener )
    {
        this.mEquippedItemChangeListener = equippedItemChangeListener;
    }

    public void setTransferListener( InventorySectionedRecyclerAdapter.TransferListener transferListener )
    {
        this.mTransferListener = transferListener;
    }

    public void setRefreshListener( RefreshListener mRefreshListener )
    {
        this.mRefreshListener = mRefreshListener;
    }

    public void setBannerVisibilityListener( InventoryActivity.BannerVisibilityListener mBannerVisibilityListener)
    {
        this.mBannerVisibilityListener = mBannerVisibilityListener;
    }

    public void setDisplaySnackbarListener( InventoryActivity.DisplaySnackbarListener mDisplaySnackbarListener)
    {
        this.mDisplaySnackbarListener = mDisplaySnackbarListener;
    }

    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener)
    {
        this.mStatusBarInsetsListener = mStatusBarInsetsListener;
    }

    /**
     * Used here only for isQuantifiable, which splits items into stacks matched by item hash with
     * a quantity and single items matched by instance id.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * The singleton's map is the same one the tabs display, so the edits below change what the
     * tabs show.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();

    public InventoryViewPagerAdapter( FragmentManager fm, int behavior )
    {
        super( fm, behavior );
    }

    @Override
    public int getCount()
    {
        // Fixed at four pages, matching the four titles in getPageTitle.
        return 4;
    }

    /**
     * While true, getItemPosition returns POSITION_NONE for every page. It stays set until
     * refreshViewPager(false) is called.
     */
    private boolean shouldReload;

    @Override
    public Fragment getItem( int i )
    {
        // A new fragment is made each time the pager asks. The bundle and all listeners are
        // attached only when the item map is non-empty; otherwise a bare fragment with no
        // arguments and no listeners is returned.
        Bundle transferBundle = new Bundle();
        InventoryFragment tabFragment = new InventoryFragment();

        if( mDataStorage.getPlayerAndVaultItemsMap().size() > 0 )
        {
            // The page position goes under "tab_index", using the same positions as getPageTitle.
            transferBundle.putInt( "tab_index", i );
            tabFragment.setArguments( transferBundle );

            // Equip-button taps from the tab only update the map through
            // updateMapAfterPullFromPostmaster; no outer listener is told.
            tabFragment.setEquipButtonListener( this::updateMapAfterPullFromPostmaster );
            // For an unequip, the tab's own previous item is passed on. For an equip, the map is
            // updated first, and the item that updateMapAfterEquip cleared replaces the tab's
            // previous value; that item is null when no item in the bucket was marked.
            tabFragment.setEquippedItemChangeListener( ( previousDefinition, definition, isEquipping, displaySource ) -> {
                if( !isEquipping )
                {
                    if( mEquippedItemChangeListener != null )
                        mEquippedItemChangeListener.onEquippedItemChanged( previousDefinition, definition, isEquipping, displaySource );
                }
                else
                {
                    ItemFullDefinition previousItem = updateMapAfterEquip( definition );

                    if( mEquippedItemChangeListener != null )
                        mEquippedItemChangeListener.onEquippedItemChanged( previousItem, definition, isEquipping, displaySource );
                }
            } );
            // The map edit runs before the outer listener is called, so that listener already sees
            // the moved item. Quantifiable items move by count between the vault and
            // profileInventory; other items move by instance id to the chosen character.
            tabFragment.setTransferListener( ( definition, amount, character, fromLocationType, equip ) -> {
                if( mCommonFunctions.isQuantifiable( definition.getBucketName(), definition.getSecondaryBucketName() ) )
                {
                    updateMapAfterTransferForQuantifiableItem( definition, amount );
                }
                else
                {
                    updateMapAfterTransferForRegularItems( definition, character );
                }

                if( mTransferListener != null )
                {
                    mTransferListener.onItemTransferred( definition, amount, character, fromLocationType, equip );
                }
            } );
            // The remaining listeners only forward their events and leave the item map untouched.
            tabFragment.setRefreshListener( refreshed -> {
                if( mRefreshListener != null )
                    mRefreshListener.onRefreshed( refreshed );
            } );
            tabFragment.setBannerVisibilityListener( isVisible -> {
                if( mBannerVisibilityListener != null )
                    mBannerVisibilityListener.onChangeVisibility( isVisible );
            } );
            tabFragment.setDisplaySnackbarListener( ( message, showAction, isSuccess ) -> {
                if( mDisplaySnackbarListener != null )
                    mDisplaySnackbarListener.onDisplaySnackbar( message, showAction, isSuccess );
            } );
            tabFragment.setStatusBarInsetsListener( isFullyTransparent -> {
                if( mStatusBarInsetsListener != null )
                    mStatusBarInsetsListener.onInsetsChanged( isFullyTransparent );
            } );
        }

        return tabFragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle( int position )
    {
        // Positions 0 to 3 match getCount; any other position yields null.
        switch( position )
        {
            case 0:
                return "Weapons";
            case 1:
                return "Armor";
            case 2:
                return "Misc";
            case 3:
                return "Inventory";
            default:
                return null;
        }
    }

    @Override
    public int getItemPosition( @NonNull Object object )
    {
        // FragmentStatePagerAdapter asks this for each live page when notifyDataSetChanged runs.
        // POSITION_NONE makes it destroy the page and build a new one through getItem.
        if( shouldReload )
        {
            return POSITION_NONE;
        }
        else
        {
            // With no reload pending, the existing tab is kept at its position but told to refresh
            // from the current data.
            if( object instanceof InventoryFragment )
            {
                ( ( InventoryFragment ) object ).updateValues();
            }
            return super.getItemPosition( object );
        }
    }

    /**
     * Moves one item out of its current bucket into the bucket named by its secondary bucket name.
     * The map must already hold the item's character id and that character's list for the current
     * bucket; otherwise the lookup below yields null and the loop fails.
     */
    private void updateMapAfterPullFromPostmaster( ItemFullDefinition definition )
    {
        ArrayList<ItemFullDefinition> items = mDataStorage.getPlayerAndVaultItemsMap().get( definition.getCharacterId() ).get( definition.getBucketName() );

        // Single items stay under the same character and only change bucket.
        if( !mCommonFunctions.isQuantifiable( definition.getBucketName(), definition.getSecondaryBucketName() ) )
        {
            for( int i = 0; i < items.size(); i++ )
            {
                // Instance ids identify one item, so only the first match is removed and the loop
                // stops.
                if( items.get( i ).getInstanceId().equals( definition.getInstanceId() ) )
                {
                    items.remove( i );
                    break;
                }
            }

            // The same definition object is relabelled and added to the target list rather than
            // copied.
            definition.setBucketName( definition.getSecondaryBucketName() );

            ArrayList<ItemFullDefinition> newItems = mDataStorage.getPlayerAndVaultItemsMap().get( definition.getCharacterId() ).get( definition.getBucketName() );

            // A missing target bucket is created as a one-element list.
            if( newItems != null )
            {
                newItems.add( definition );
            }
            else
            {
                ArrayList<ItemFullDefinition> singleItemArrayList = new ArrayList<>();
                singleItemArrayList.add( definition );

                mDataStorage.getPlayerAndVaultItemsMap().get( definition.getCharacterId() ).put( definition.getBucketName(), singleItemArrayList );
            }
        }
        else
        {
            // Stacks are matched by item hash; the first matching entry is removed whatever its
            // quantity.
            for( int i = 0; i < items.size(); i++ )
            {
                if( items.get( i ).getItemHash() == definition.getItemHash() )
                {
                    items.remove( i );
                    break;
                }
            }

            definition.setBucketName( definition.getSecondaryBucketName() );

            // Stacks land under the account-wide "profileInventory" key, not under the character
            // they came from.
            ArrayList<ItemFullDefinition> newItems = mDataStorage.getPlayerAndVaultItemsMap().get( "profileInventory" ).get( definition.getBucketName() );

            if( newItems != null )
            {
                int index = -1;

                // There is no break, so index ends at the last entry with the same hash.
                for( int i = 0; i < newItems.size(); i++ )
                {
                    if( newItems.get( i ).getItemHash() == definition.getItemHash() )
                    {
                        index = i;
                    }
                }

                // An existing stack absorbs the count: pulling 5 onto a stack of 20 leaves one
                // entry of 25, and the pulled definition itself is not added.
                if( index != -1 )
                {
                    int currentQuantity = newItems.get( index ).getQuantity();
                    newItems.get( index ).setQuantity( currentQuantity + definition.getQuantity() );
                }
                else
                {
                    newItems.add( definition );
                }
            }
            else
            {
                ArrayList<ItemFullDefinition> singleItemArrayList = new ArrayList<>();
                singleItemArrayList.add( definition );

                mDataStorage.getPlayerAndVaultItemsMap().get( "profileInventory" ).put( definition.getBucketName(), singleItemArrayList );
            }
        }
    }

    /**
     * Within the equipped item's bucket, clears status 1 from whichever item holds it and sets 1
     * on the item with the equipped instance id, returning the item that was cleared. For example,
     * with a bucket of A(1) and B(0), equipping B sets A to 0, sets B to 1 and returns A. Returns
     * null when the bucket list is missing or no item held status 1.
     */
    @Nullable
    private ItemFullDefinition updateMapAfterEquip( ItemFullDefinition definition )
    {
        ItemFullDefinition previouslyEquippedItem = null;

        ArrayList<ItemFullDefinition> items = mDataStorage.getPlayerAndVaultItemsMap().get( definition.getCharacterId() ).get( definition.getBucketName() );

        if( items != null )
        {
            for( int i = 0; i < items.size(); i++ )
            {
                if( items.get( i ).getTransferStatus() == 1 ) // transfer status 1 marks the previously equipped item
                {
                    items.get( i ).setTransferStatus( 0 );
                    previouslyEquippedItem = items.get( i );
                }
                else if( items.get( i ).getInstanceId().equals( definition.getInstanceId() ) )
                {
                    items.get( i ).setTransferStatus( 1 );
                }
            }
        }

        return previouslyEquippedItem;
    }

    /**
     * Moves a single item between a character and the vault. A vault item carries character id
     * "profileInventory", bucket "General" and its real bucket as the secondary name, but its list
     * sits under the "vault" key and that real bucket.
     */
    private void updateMapAfterTransferForRegularItems( ItemFullDefinition definition, String transferCharacterId )
    {
        String currentCharacterId = definition.getCharacterId();
        String currentBucketName = definition.getBucketName();

        // For a vault item, the source list is found under "vault" by its real bucket.
        if( currentCharacterId.equals( "profileInventory" ) )
        {
            currentCharacterId = "vault";
            currentBucketName = definition.getSecondaryBucketName();
        }

        ArrayList<ItemFullDefinition> items = mDataStorage.getPlayerAndVaultItemsMap().get( currentCharacterId ).get( currentBucketName );

        if( items != null )
        {
            for( int i = 0; i < items.size(); i++ )
            {
                if( items.get( i ).getInstanceId().equals( definition.getInstanceId() ) )
                {
                    items.remove( i );
                    break;
                }
            }
        }

        // Moving to the vault rewrites the item into vault form and keeps the real bucket as the
        // secondary name. Moving to a character restores the real bucket from the secondary name.
        if( transferCharacterId.equals( "vault" ) )
        {
            definition.setCharacterId( "profileInventory" );
            definition.setSecondaryBucketName( currentBucketName );
            definition.setBucketName( "General" );
        }
        else
        {
            definition.setCharacterId( transferCharacterId );
            definition.setBucketName( definition.getSecondaryBucketName() );
        }

        // currentBucketName is the real bucket in both directions. For example, an item in vault
        // list B moved to character C is removed from vault[B], becomes character C with bucket B,
        // and is added to C[B].
        ArrayList<ItemFullDefinition> newItems = mDataStorage.getPlayerAndVaultItemsMap().get( transferCharacterId ).get( currentBucketName );

        if( newItems != null )
        {
            newItems.add( definition );
        }
        else
        {
            ArrayList<ItemFullDefinition> singleItemArrayList = new ArrayList<>();
            singleItemArrayList.add( definition );

            mDataStorage.getPlayerAndVaultItemsMap().get( transferCharacterId ).put( currentBucketName, singleItemArrayList );
        }
    }

    /**
     * Moves quantity units of a stack between the vault and profileInventory. When the whole stack
     * moves, the original definition is relabelled and placed. When only part of it moves, a copy
     * carrying just the moved count is relabelled and placed, and the original object stays where
     * it was.
     */
    private void updateMapAfterTransferForQuantifiableItem( ItemFullDefinition definition, int quantity )
    {
        // The copy differs from the original only in its quantity.
        ItemFullDefinition tempDefinition = new ItemFullDefinition( definition.getItemHash(), definition.getBucketHash(), definition.getSecondaryBucketHash(), definition.getOverrideStyleItemHash(), definition.getInstanceId(),
                definition.getCharacterId(), quantity, definition.getLocation(), definition.getTransferStatus(), definition.getState(), definition.getVersionNumber(),
                definition.getPower(), definition.getDamageType(), definition.getEnergyType(), definition.getEnergyCapacity(), definition.getEnergyUsed(), definition.getEnergyUnused(),
                definition.getDisplayCategoryIndex(), definition.getGearTier(), definition.isLockable(), definition.getStatsMap(), definition.getObjectivesList(), definition.getPlugObjectivesMap(),
                definition.getSocketsList(), definition.getReusablePlugsMap(), definition.getCostsList(), definition.getFailureIndexesList(), definition.getItemName(), definition.getIconUrl(), definition.getSecondaryIconUrl(),
                definition.getEmblemIconOverlay(), definition.getEmblemJustBackground(), definition.getScreenshotUrl(), definition.getItemTypeName(), definition.getTierTypeName(), definition.getWatermarkIconUrl(),
                definition.getFeaturedWatermarkIconUrl(), definition.getDescription(), definition.getBucketName(), definition.getSecondaryBucketName(), definition.getQuestLineName(),
                definition.getQuestDescription(), definition.getClassType(), definition.getAmmoType(), definition.getViewType(), definition.getStatGroupHash(), definition.getSandboxPerkHash(), definition.getLoreHash(),
                definition.getEquipableItemSetHash(), definition.getVendorHash(), definition.isLocked(), definition.isTracked(), definition.isMasterwork(), definition.isCrafted(), definition.isHighlightedObjective(),
                definition.hasDuplicate(), definition.isFeaturedItem(), definition.isHolofoil(), definition.isAdept(), definition.isEnhanced(), definition.getCompletePlugsList(),
                definition.getInvestmentStatsMap(), definition.getInterpolationMap(), definition.getArmorSetPerksList() );

        String currentBucketName = definition.getBucketName();
        String secondaryBucketName = definition.getSecondaryBucketName();

        // Bucket "General" marks a stack that sits in the vault, so this branch moves it to
        // profileInventory under its real (secondary) bucket.
        if( currentBucketName.equals( "General" ) )
        {
            // Whole stack: its vault entry is removed by item hash before the original object is
            // relabelled.
            if( definition.getQuantity() == quantity )
            {
                ArrayList<ItemFullDefinition> items = mDataStorage.getPlayerAndVaultItemsMap().get( "vault" ).get( secondaryBucketName );

                if( items != null )
                {
                    for( int i = 0; i < items.size(); i++ )
                    {
                        if( items.get( i ).getItemHash() == definition.getItemHash() )
                        {
                            items.remove( i );
                            break;
                        }
                    }
                }

                definition.setCharacterId( "profileInventory" );
                definition.setBucketName( secondaryBucketName );
            }
            else
            {
                // Partial move: only the copy is relabelled and the original object is left in the
                // vault list.
                tempDefinition.setCharacterId( "profileInventory" );
                tempDefinition.setBucketName( secondaryBucketName );
            }

            ArrayList<ItemFullDefinition> newItems = mDataStorage.getPlayerAndVaultItemsMap().get( "profileInventory" ).get( secondaryBucketName );

            if( newItems != null )
            {
                boolean isPresent = false;

                // Merges into the first stack with the same hash; moving 10 onto an existing 15
                // sets that entry to 25, and nothing new is added.
                for( int i = 0; i < newItems.size(); i++ )
                {
                    if( newItems.get( i ).getItemHash() == definition.getItemHash() )
                    {
                        isPresent = true;
                        int currentQuantity = newItems.get( i ).getQuantity();
                        newItems.get( i ).setQuantity( currentQuantity + quantity );
                        break;
                    }
                }

                // With no stack to merge into, whichever object was relabelled above is added.
                if( !isPresent )
                {
                    if( definition.getQuantity() == quantity )
                    {
                        newItems.add( definition );
                    }
                    else
                    {
                        newItems.add( tempDefinition );
                    }
                }
            }
            else
            {
                ArrayList<ItemFullDefinition> singleItemArrayList = new ArrayList<>();

                if( definition.getQuantity() == quantity )
                {
                    singleItemArrayList.add( definition );
                }
                else
                {
                    singleItemArrayList.add( tempDefinition );
                }

                mDataStorage.getPlayerAndVaultItemsMap().get( "profileInventory" ).put( secondaryBucketName, singleItemArrayList );
            }
        }
        else
        {
            // The other direction, from profileInventory to the vault; the stack takes bucket
            // "General" and keeps its real bucket as the secondary name.
            if( definition.getQuantity() == quantity )
            {
                ArrayList<ItemFullDefinition> items = mDataStorage.getPlayerAndVaultItemsMap().get( "profileInventory" ).get( currentBucketName );

                if( items != null )
                {
                    for( int i = 0; i < items.size(); i++ )
                    {
                        if( items.get( i ).getItemHash() == definition.getItemHash() )
                        {
                            items.remove( i );
                            break;
                        }
                    }
                }

                definition.setCharacterId( "profileInventory" );
                definition.setSecondaryBucketName( currentBucketName );
                definition.setBucketName( "General" );
            }
            else
            {
                tempDefinition.setCharacterId( "profileInventory" );
                tempDefinition.setSecondaryBucketName( currentBucketName );
                tempDefinition.setBucketName( "General" );
            }

            // Vault lists are keyed by the real bucket, while the item itself is labelled
            // "General".
            ArrayList<ItemFullDefinition> newItems = mDataStorage.getPlayerAndVaultItemsMap().get( "vault" ).get( currentBucketName );

            if( newItems != null )
            {
                boolean isPresent = false;

                for( int i = 0; i < newItems.size(); i++ )
                {
                    if( newItems.get( i ).getItemHash() == definition.getItemHash() )
                    {
                        isPresent = true;
                        int currentQuantity = newItems.get( i ).getQuantity();
                        newItems.get( i ).setQuantity( currentQuantity + quantity );
                        break;
                    }
                }

                if( !isPresent )
                {
                    if( definition.getQuantity() == quantity )
                    {
                        newItems.add( definition );
                    }
                    else
                    {
                        newItems.add( tempDefinition );
                    }
                }
            }
            else
            {
                ArrayList<ItemFullDefinition> singleItemArrayList = new ArrayList<>();

                if( definition.getQuantity() == quantity )
                {
                    singleItemArrayList.add( definition );
                }
                else
                {
                    singleItemArrayList.add( tempDefinition );
                }

                mDataStorage.getPlayerAndVaultItemsMap().get( "vault" ).put( currentBucketName, singleItemArrayList );
            }
        }
    }

    /**
     * Only sets the flag. getItemPosition runs only when notifyDataSetChanged is called, so a
     * caller must call that afterwards for the change to take effect.
     */
    public void refreshViewPager( boolean refresh )
    {
        shouldReload = refresh;
    }
}
