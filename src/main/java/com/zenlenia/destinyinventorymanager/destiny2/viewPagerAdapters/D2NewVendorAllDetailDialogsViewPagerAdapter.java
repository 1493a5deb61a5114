/*
 * Supplies the two pages of a vendor item dialog, a detail page and a review page, for one item
 * fixed at construction. The detail page gets the item plus stats and sockets maps keyed by Long;
 * the review page gets only the item. Each is packed into a new fragment's argument bundle when
 * the page is built, and the titles and the fixed count of two match these positions.
 */
package com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlenia.destinyinventorymanager.destiny2.fragments.vendorDetailReviewViewPagerFragments.D2NewVendorDetailFragmentOfDialog;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.vendorDetailReviewViewPagerFragments.D2VendorReviewFragmentOfDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;

import java.util.HashMap;

public class D2NewVendorAllDetailDialogsViewPagerAdapter extends FragmentPagerAdapter {

    private VendorItemSummaryInfo mSelectedItem;
    /**
     * Both maps go to the detail page as given. HashMap is Serializable, which lets
     * putSerializable carry them in the bundle.
     */
    private HashMap<Long, String> mStatsMap, mSocketsMap;

    public D2NewVendorAllDetailDialogsViewPagerAdapter(@NonNull FragmentManager fm,
                                                       VendorItemSummaryInfo selectedItem,
                                                       HashMap<Long, String> statsMap,
                                                       HashMap<Long, String> socketsMap) {
        super(fm);
        this.mSelectedItem = selectedItem;
        this.mStatsMap = statsMap;
        this.mSocketsMap = socketsMap;
    }


    /**
     * Each call builds a new fragment and a new bundle, and both pages store the item under the
     * same "vendor_detail_dialog_selected_item" key. VendorItemSummaryInfo must implement
     * Serializable for putSerializable to accept it. Positions past 1 give null.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                Bundle bundle0 = new Bundle();
                bundle0.putSerializable("vendor_detail_dialog_selected_item",
                        mSelectedItem);
                bundle0.putSerializable("vendor_detail_dialog_stats_map", mStatsMap);
                bundle0.putSerializable("vendor_detail_dialog_sockets_map", mSocketsMap);
                D2NewVendorDetailFragmentOfDialog detailFragment =
                        new D2NewVendorDetailFragmentOfDialog();
                detailFragment.setArguments(bundle0);
                return detailFragment;
            case 1:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("vendor_detail_dialog_selected_item",
                        mSelectedItem);
                D2VendorReviewFragmentOfDialog reviewFragment =
                        new D2VendorReviewFragmentOfDialog();
                reviewFragment.setArguments(bundle1);
                return reviewFragment;
            default:
                return null;

        }
    }



    /**
     * Position 0 is "Details" and position 1 is "Reviews"; any other position gets an empty
     * string.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {


        switch(position) {

            case 0:
                return "Details";
            case 1:
                return "Reviews";

            default:
                return "";

        }
    }


    /**
     * Fixed at two, matching the two cases in getItem and getPageTitle.
     */
    @Override
    public int getCount() {

        return 2;
    }



    /**
     * Reports every page as changed, so a notifyDataSetChanged call makes the pager rebuild its
     * pages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
