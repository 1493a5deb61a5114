package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.fragments.collections.CollectiblesFragment;

import java.util.ArrayList;

/**
 * Class to display a collectibles fragment for each child category based on the position
 */
public class CollectiblesViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The names and hashes lists are parallel: index i of each describes the same tab, so both
     * must have the same length and order.
     */
    private ArrayList<String> mChildCategoryNamesList;
    private ArrayList<Long> mChildCategoryHashesList;

    /**
     * Constructor that sets default {@link FragmentManager FragmentManager} and the
     * behavior for the lifecycle of the fragments
     *
     * @param fm              FragmentManager
     * @param behavior        Behavior passed to the FragmentStatePagerAdapter
     * @param childCategoryNamesList list of all presentation node names that are displayed as tabs
     * @param childCategoryHashesList list of all presentation node hashes that are displayed as tabs
     */
    public CollectiblesViewPagerAdapter(
            FragmentManager fm, int behavior, ArrayList<String> childCategoryNamesList,
            ArrayList<Long> childCategoryHashesList){
        super(fm, behavior);

        mChildCategoryNamesList = childCategoryNamesList;
        mChildCategoryHashesList = childCategoryHashesList;
    }

    /**
     * Gets the associated fragment based on the position
     *
     * @param position position
     * @return associated fragment
     */
    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        // Each page gets a fresh fragment that knows only its node hash and loads its own content
        // from it.
        bundle.putLong("presentation_node_hash", mChildCategoryHashesList.get(position));

        Fragment fragment = new CollectiblesFragment();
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
        // The count comes from the hashes list, so a shorter names list throws
        // IndexOutOfBoundsException here.
        return mChildCategoryNamesList.get(position);
    }

    /**
     * Gets the number of items
     *
     * @return number of items
     */
    @Override
    public int getCount() {
        // An empty hashes list gives a pager with no pages.
        return mChildCategoryHashesList.size();
    }

    /**
     * Replaces the category lists and refreshes the pages
     */
    public void updateValues(ArrayList<String> childCategoryNamesList,
                             ArrayList<Long> childCategoryHashesList){
        // Both lists are swapped before the notify call, so the pager never sees names and hashes
        // from different sets.
        mChildCategoryNamesList = childCategoryNamesList;
        mChildCategoryHashesList = childCategoryHashesList;

        // Together with getItemPosition returning POSITION_NONE, this rebuilds every page instead
        // of keeping stale fragments.
        notifyDataSetChanged();
    }

    // Forces all pages to be recreated when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
