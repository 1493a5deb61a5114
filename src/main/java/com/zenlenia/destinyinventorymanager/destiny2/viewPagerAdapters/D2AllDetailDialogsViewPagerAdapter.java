/*
 * Supplies the pages of the item detail dialog for the item currently selected in the
 * CharacterInfoSingleton instance: a Details page for any item, plus a Reviews page when the
 * bucket is one of nine weapon, Ghost and armor bucket names. The page count, the page fragment
 * and the tab title each re-read the selected item on every call and run the same bucket test, so
 * they agree only while the selected item stays the same between calls. An item in "Lost Items" is
 * first given the bucket name that CommonFunctions.reassignBucketName returns for its damage type
 * hash, item type name and item name, and is then sorted by that name.
 */
package com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.detailReviewViewPagerFragments.D2DetailFragmentOfDialog;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.detailReviewViewPagerFragments.D2ReviewFragmentOfDialog;

public class D2AllDetailDialogsViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Not cached per item: every method reads the selected item from here when called, so the
     * adapter follows whichever item is selected at that moment.
     */
    private CharacterInfoSingleton mCharacterInfoSingleton = CharacterInfoSingleton.getInstance();

    public D2AllDetailDialogsViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }


    /**
     * Position 0 gives a D2DetailFragmentOfDialog in both branches; position 1 gives a
     * D2ReviewFragmentOfDialog only for the nine listed buckets. Example: for an item in "Helmet",
     * position 1 gives the review fragment, while an item in "Consumables" has a count of 1, so
     * the pager asks only for position 0.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {

        String bucketName = this.mCharacterInfoSingleton.getD2SelectedItem().getBucketName();

        // A "Lost Items" item is re-sorted by the bucket name derived from its damage type hash,
        // item type name and item name before the test below, so a lost item can still get the
        // two-page layout.
        if(bucketName.equals("Lost Items")) {
            bucketName = new CommonFunctions().reassignBucketName(
                    this.mCharacterInfoSingleton.getD2SelectedItem().getDamageTypeHash(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemTypeName(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemName()
            );
        }

        // This list must match the ones in getPageTitle and isWeaponOrArmorPiece; if they differ,
        // the page count and the pages or titles disagree.
        if(bucketName.equals("Kinetic Weapons") ||
                bucketName.equals("Energy Weapons") ||
                bucketName.equals("Power Weapons") ||
                bucketName.equals("Ghost") ||
                bucketName.equals("Helmet") ||
                bucketName.equals("Gauntlets") ||
                bucketName.equals("Chest Armor") ||
                bucketName.equals("Leg Armor") ||
                bucketName.equals("Class Armor")) {
            switch (position) {
                case 0:
                    return new D2DetailFragmentOfDialog();
                case 1:
                    return new D2ReviewFragmentOfDialog();
                default:
                    return null;
            }
        } else {
            switch (position) {
                case 0:
                    return new D2DetailFragmentOfDialog();
                default:
                    return null;
            }
        }
    }



    /**
     * Titles use the same bucket test as getItem: "Details" at 0, "Reviews" at 1 in the two-page
     * case, and an empty string for any other position.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        String bucketName = this.mCharacterInfoSingleton.getD2SelectedItem().getBucketName();

        if(bucketName.equals("Lost Items")) {
            bucketName = new CommonFunctions().reassignBucketName(
                    this.mCharacterInfoSingleton.getD2SelectedItem().getDamageTypeHash(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemTypeName(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemName()
            );
        }

        if(bucketName.equals("Kinetic Weapons") ||
                bucketName.equals("Energy Weapons") ||
                bucketName.equals("Power Weapons") ||
                bucketName.equals("Ghost") ||
                bucketName.equals("Helmet") ||
                bucketName.equals("Gauntlets") ||
                bucketName.equals("Chest Armor") ||
                bucketName.equals("Leg Armor") ||
                bucketName.equals("Class Armor")) {
            switch(position) {
                case 0:
                    return "Details";
                case 1:
                    return "Reviews";
                default:
                   return "";
            }
        } else {
            switch (position) {
                case 0:
                    return "Details";
                default:
                    return "";
            }
        }
    }


    /**
     * The result, 2 or 1, sets how many positions the pager asks getItem and getPageTitle for.
     */
    @Override
    public int getCount() {

        return isWeaponOrArmorPiece();
    }



    /**
     * Reports every page as changed, so when notifyDataSetChanged runs, the pager rebuilds its
     * pages instead of keeping them where they were. This lets the page set follow a newly
     * selected item.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }



    /**
     * Returns a tab count rather than a boolean: 2 for the nine weapon, Ghost and armor buckets, 1
     * for anything else, after the same "Lost Items" reassignment as the other two methods.
     */
    private int isWeaponOrArmorPiece() {

        String bucketName = this.mCharacterInfoSingleton.getD2SelectedItem().getBucketName();

        if(bucketName.equals("Lost Items")) {
            bucketName = new CommonFunctions().reassignBucketName(
                    this.mCharacterInfoSingleton.getD2SelectedItem().getDamageTypeHash(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemTypeName(),
                    this.mCharacterInfoSingleton.getD2SelectedItem().getItemName()
            );
        }

        int numTabs;

        if(bucketName.equals("Kinetic Weapons") ||
                bucketName.equals("Energy Weapons") ||
                bucketName.equals("Power Weapons") ||
                bucketName.equals("Ghost") ||
                bucketName.equals("Helmet") ||
                bucketName.equals("Gauntlets")||
                bucketName.equals("Chest Armor") ||
                bucketName.equals("Leg Armor") ||
                bucketName.equals("Class Armor")) {
            numTabs = 2;
        } else {
            numTabs = 1;
        }
        return numTabs;
    }
}
