package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.fragments.collections.CollectibleDetailsFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.LoreFragment;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ReviewsFragment;

/**
 * Class that handles the details, reviews and lore pages of a collectible
 */
public class CollectibleItemDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    private final CollectibleFullDefinition mCollectibleFullDefinition;

    /**
     * Constructor that sets default {@link FragmentManager FragmentManager} and the
     * behavior for the lifecycle of the fragments
     *
     * @param fm              FragmentManager
     * @param behavior        Behavior passed to the FragmentStatePagerAdapter
     * @param collectibleFullDefinition collectible shown in the pages
     */
    public CollectibleItemDetailsViewPagerAdapter(
            FragmentManager fm,
            int behavior,
            CollectibleFullDefinition collectibleFullDefinition
                                                 ){
        super(fm, behavior);
        mCollectibleFullDefinition = collectibleFullDefinition;
    }

    /**
     * Gets the associated fragment based on the position
     *
     * @param position position
     * @return associated fragment
     */
    @Override
    public Fragment getItem(int position) {
        // A lore hash of -1 means there is no lore, and the Lore page is dropped. getItem,
        // getPageTitle and getCount must all test the same condition, or the pager asks for a page
        // that doesn't exist.
        if(mCollectibleFullDefinition.getLoreHash() != -1){
            switch (position){
                case 0 : return getDetailFragment();
                case 1 : return getReviewsFragment();
                // Lore comes last so that Details and Reviews stay at positions 0 and 1 whether or
                // not lore exists.
                case 2 : return getLoreFragment();
                // Unreachable while the position stays below getCount.
                default: return null;
            }
        } else {
            switch (position){
                case 0 : return getDetailFragment();
                case 1 : return getReviewsFragment();
                default: return null;
            }
        }
    }

    /**
     * The definition fragment's associated fragment
     *
     * @return definition fragment
     */
    private Fragment getDetailFragment(){
        Fragment fragment = new CollectibleDetailsFragment();
        Bundle bundle = new Bundle();
        // Both the details and reviews pages read the collectible under the same
        // "collectible_definition" key.
        bundle.putParcelable("collectible_definition", mCollectibleFullDefinition);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The lore fragment's associated fragment
     *
     * @return lore fragment
     */
    private Fragment getLoreFragment(){
        Fragment fragment = new LoreFragment();
        Bundle bundle = new Bundle();
        // Only reached when the lore hash is not -1, so the lore fragment always gets a real hash.
        bundle.putLong("lore_hash", mCollectibleFullDefinition.getLoreHash());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The reviews fragment's associated fragment
     *
     * @return reviews fragment
     */
    private Fragment getReviewsFragment(){
        Fragment fragment = new ReviewsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("collectible_definition", mCollectibleFullDefinition);
        // The reviews fragment receives a display source of 3 alongside the collectible.
        bundle.putInt("display_source", 3);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Gets the title of the fragment
     *
     * @param position position of item
     * @return title of fragment
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must line up with getItem's positions. For example, with lore present, position 2
        // is titled "Lore" and shows the LoreFragment.
        if(mCollectibleFullDefinition.getLoreHash() != -1){
            switch (position){
                case 0 : return "Details";
                case 1 : return "Reviews";
                case 2 : return "Lore";
                default: return null;
            }
        } else {
            switch (position){
                case 0 : return "Details";
                case 1 : return "Reviews";
                default: return null;
            }
        }
    }

    /**
     * Gets the number of items
     *
     * @return number of items
     */
    @Override
    public int getCount() {
        // Returns 3 with lore (Details, Reviews, Lore) and 2 without.
        return mCollectibleFullDefinition.getLoreHash() != -1 ? 3 : 2;
    }
}
