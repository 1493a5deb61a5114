/*
 * Builds the item-details pager, whose tabs depend on where the screen was opened from and on
 * whether the selected item has lore. Display source 2 or 6 leaves out the Actions tab, and a lore
 * hash of -1 leaves out the Lore tab, which gives two to four pages. getItem, getPageTitle and
 * getCount repeat the same four-way choice, so they must be changed together. Actions-tab events
 * are passed on through the adapter's own listeners, and the adapter keeps a reference to the
 * current DetailsFragment so that reloadComponentInfo can reach it.
 */
package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.DetailsFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.LoreFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ReviewsFragment;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment.CharacterBannersRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

public class ItemDetailsViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Stored in each tab's arguments as "display_source" and also decides whether the Actions tab
     * exists.
     */
    private final int mDisplaySource;
    /**
     * Starts from the constructor value and is set to true by reloadComponentInfo; each new
     * DetailsFragment receives it as "vendor_components_status".
     */
    private boolean areComponentsReady;
    /**
     * Read once in the constructor; the tab layout and page count follow this item's lore hash.
     */
    private final ItemFullDefinition mSelectedItem;
    /**
     * Points at the most recently created or restored DetailsFragment, so reloadComponentInfo
     * reaches the live instance.
     */
    private DetailsFragment mDetailsFragment;
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    private CharacterBannersRecyclerAdapter.TransferButtonListener mTransferButtonListener;

    public void setEquipButtonListener( ActionsFragment.EquipButtonListener equipButtonListener )
    {
        this.mEquipButtonListener = equipButtonListener;
    }

    public void setTransferListener( CharacterBannersRecyclerAdapter.TransferButtonListener transferListener )
    {
        this.mTransferButtonListener = transferListener;
    }

    public ItemDetailsViewPagerAdapter( FragmentManager fm, int behavior, int displaySource, boolean areComponentsReady ) {
        super( fm, behavior );
        mDisplaySource = displaySource;
        this.areComponentsReady = areComponentsReady;
        // DataStorage must already hold a selected item here, because getCount, getItem and
        // getPageTitle all read its lore hash.
        mSelectedItem = DataStorage.getInstance().getSelectedItem();
    }

    @Override
    public Fragment getItem( int pos ) {
        // Whenever Actions is present it takes position 0 and shifts the other tabs up by one.
        // Positions outside the page count return null.
        if( mDisplaySource == 2 || mDisplaySource == 6 )
        {

            if( mSelectedItem.getLoreHash() != -1 )
            {
                switch( pos )
                {
                    case 0:
                        return getDetailsFragment();
                    case 1:
                        return getReviewsFragment();
                    case 2:
                        return getLoreFragment();
                    default:
                        return null;
                }
            }
            else
            {
                switch( pos )
                {
                    case 0:
                        return getDetailsFragment();
                    case 1:
                        return getReviewsFragment();
                    default:
                        return null;
                }
            }
        }
        else
        {
            if( mSelectedItem.getLoreHash() != -1 )
            {
                switch( pos )
                {
                    case 0:
                        return getActionsFragment();
                    case 1:
                        return getDetailsFragment();
                    case 2:
                        return getReviewsFragment();
                    case 3:
                        return getLoreFragment();
                    default:
                        return null;
                }
            }
            else
            {
                switch( pos )
                {
                    case 0:
                        return getActionsFragment();
                    case 1:
                        return getDetailsFragment();
                    case 2:
                        return getReviewsFragment();
                    default:
                        return null;
                }
            }
        }
    }

    private Fragment getActionsFragment() {
        ActionsFragment actionsFragment = new ActionsFragment();
        Bundle transferBundle = new Bundle();
        transferBundle.putInt( "display_source", mDisplaySource );
        actionsFragment.setArguments( transferBundle );
        attachActionsListeners( actionsFragment );
        return actionsFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem( @NonNull ViewGroup container, int position ) {
        // After a state restore, FragmentStatePagerAdapter can return a fragment rebuilt by the
        // FragmentManager without calling getItem. Such a fragment lacks the listeners, so they
        // are attached again here, and a restored DetailsFragment replaces the stored reference.
        Object fragment = super.instantiateItem( container, position );
        if( fragment instanceof ActionsFragment )
            attachActionsListeners( (ActionsFragment) fragment );
        else if( fragment instanceof DetailsFragment )
            mDetailsFragment = (DetailsFragment) fragment;
        return fragment;
    }

    /**
     * The lambdas read the adapter's listener fields when they fire, so setters called later still
     * take effect; a null listener drops the event.
     */
    private void attachActionsListeners( ActionsFragment actionsFragment ) {
        actionsFragment.setEquipButtonListener( selectedItem -> {
            if( mEquipButtonListener != null )
                mEquipButtonListener.onEquipButtonTapped( selectedItem );
        });
        actionsFragment.setTransferListener( ( currentItem, movingToCharacterId, quantity, equip ) -> {
            if( mTransferButtonListener != null )
                mTransferButtonListener.onItemTransferred( currentItem, movingToCharacterId, quantity, equip );
        });
    }

    private Fragment getDetailsFragment() {
        // Kept in a field so reloadComponentInfo can reach the newest details page.
        mDetailsFragment = new DetailsFragment();
        Bundle transferBundle = new Bundle();
        transferBundle.putInt( "display_source", mDisplaySource );
        transferBundle.putBoolean( "vendor_components_status", areComponentsReady );
        mDetailsFragment.setArguments( transferBundle );
        return mDetailsFragment;
    }

    private Fragment getLoreFragment() {
        LoreFragment loreFragment = new LoreFragment();
        Bundle transferBundle = new Bundle();
        // Built only when the lore hash is not -1, so the value passed is always a real hash.
        transferBundle.putLong( "lore_hash", mSelectedItem.getLoreHash() );
        loreFragment.setArguments( transferBundle );
        return loreFragment;
    }

    private Fragment getReviewsFragment() {
        ReviewsFragment reviewsFragment = new ReviewsFragment();
        Bundle transferBundle = new Bundle();
        transferBundle.putInt( "display_source", mDisplaySource );
        reviewsFragment.setArguments( transferBundle );
        return reviewsFragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle( int position ) {
        if( mDisplaySource == 2 || mDisplaySource == 6 )
        {
            if( mSelectedItem.getLoreHash() != -1 )
            {
                switch( position )
                {
                    case 0:
                        return "Details";
                    case 1:
                        return "Reviews";
                    case 2:
                        return "Lore";
                    default:
                        return null;
                }
            }
            else
            {
                switch( position )
                {
                    case 0:
                        return "Details";
                    case 1:
                        return "Reviews";
                    default:
                        return null;
                }
            }
        }
        else
        {
            if( mSelectedItem.getLoreHash() != -1 )
            {
                switch( position )
                {
                    case 0:
                        return "Actions";
                    case 1:
                        return "Details";
                    case 2:
                        return "Reviews";
                    case 3:
                        return "Lore";
                    default:
                        return null;
                }
            }
            else
            {
                switch( position )
                {
                    case 0:
                        return "Actions";
                    case 1:
                        return "Details";
                    case 2:
                        return "Reviews";
                    default:
                        return null;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // For example, display source 6 with lore gives 3 pages (Details, Reviews, Lore), and any
        // other source without lore also gives 3 (Actions, Details, Reviews).
        if( mDisplaySource == 2 || mDisplaySource == 6 )
        {
            if( mSelectedItem.getLoreHash() != -1 )
            {
                return 3;
            }
            else
            {
                return 2;
            }
        }
        else
        {
            if( mSelectedItem.getLoreHash() != -1 )
            {
                return 4;
            }
            else
            {
                return 3;
            }
        }
    }

    public void reloadComponentInfo()
    {
        // Setting the flag first means any DetailsFragment created later starts with true in its
        // arguments, while the current one, if any, is told to reload now.
        areComponentsReady = true;

        if( mDetailsFragment != null )
        {
            mDetailsFragment.reloadComponentInfo();
        }
    }
}
