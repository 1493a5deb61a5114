package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.fragments.records.RecordsFragment;

import java.util.ArrayList;

/**
 * Class to display a records fragment for each child category based on the position
 */
public class RecordsViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mChildCategoryNamesList;
    private ArrayList<Long> mChildCategoryHashesList;

    public RecordsViewPagerAdapter(
            FragmentManager fm, int behavior, ArrayList<String> childCategoryNamesList,
            ArrayList<Long> childCategoryHashesList){
        super(fm, behavior);

        mChildCategoryNamesList = childCategoryNamesList;
        mChildCategoryHashesList = childCategoryHashesList;
    }

    @Override
    public Fragment getItem(int position) {
        //each tab shows the records of one child presentation node
        Bundle bundle = new Bundle();
        bundle.putLong("presentation_node_hash", mChildCategoryHashesList.get(position));

        Fragment fragment = new RecordsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChildCategoryNamesList.get(position);
    }

    @Override
    public int getCount() {
        return mChildCategoryHashesList.size();
    }

    /**
     * Replaces the category lists and refreshes the pages
     */
    public void updateValues(ArrayList<String> childCategoryNamesList,
                             ArrayList<Long> childCategoryHashesList){
        mChildCategoryNamesList = childCategoryNamesList;
        mChildCategoryHashesList = childCategoryHashesList;

        notifyDataSetChanged();
    }

    // Forces all pages to be recreated when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
