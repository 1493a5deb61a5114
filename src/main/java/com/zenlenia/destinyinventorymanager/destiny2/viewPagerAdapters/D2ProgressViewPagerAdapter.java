/*
 * Supplies one progress page per character, for one to three characters, and titles each tab with
 * that character's class name. The page count, the page choice and the title choice each read the
 * character list size from the CharacterInfoSingleton instance on every call. Position n maps to a
 * fixed fragment class, D2FragmentProgressChar0, 1 or 2, and no arguments are passed. Which
 * character a page shows therefore depends on the class chosen for its position.
 */
package com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.progressViewPagerFragments.D2FragmentProgressChar0;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.progressViewPagerFragments.D2FragmentProgressChar1;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.progressViewPagerFragments.D2FragmentProgressChar2;

public class D2ProgressViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Read on every call, so a change in the character list shows up in the count, pages and
     * titles the next time the pager asks.
     */
    private CharacterInfoSingleton mCharacterInfoSingleton;

    public D2ProgressViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);

        this.mCharacterInfoSingleton = CharacterInfoSingleton.getInstance();
    }


    /**
     * Builds a new fragment for the position; the outer switch on the character count only limits
     * which positions are valid. Example: with 2 characters, position 1 gives
     * D2FragmentProgressChar1 and position 2 gives null. Any count outside 1 to 3 also gives null.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch(this.mCharacterInfoSingleton.getCharacterList().size()) {
            case 1:
                switch (position) {
                    case 0:
                        return new D2FragmentProgressChar0();
                    default:
                        return null;
                }
            case 2:
                switch (position) {
                    case 0:
                        return new D2FragmentProgressChar0();
                    case 1:
                        return new D2FragmentProgressChar1();
                    default:
                        return null;
                }
            case 3:
                switch (position) {
                    case 0:
                        return new D2FragmentProgressChar0();
                    case 1:
                        return new D2FragmentProgressChar1();
                    case 2:
                        return new D2FragmentProgressChar2();
                    default:
                        return null;
                }
            default:
                return null;
        }
    }


    /**
     * Mirrors getItem: each valid position is titled with the class name of the character at that
     * index, and anything else gives null.
     */
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String name;

        switch(this.mCharacterInfoSingleton.getCharacterList().size()) {
            case 1:
                switch (position) {
                    case 0:
                        name = getTabName(0);
                        return name;
                    default:
                        return null;
                }
            case 2:
                switch(position) {
                    case 0:
                        name = getTabName(0);
                        return name;
                    case 1:
                        name = getTabName(1);
                        return name;
                    default:
                        return null;
                }
            case 3:
                switch(position) {
                    case 0:
                        name = getTabName(0);
                        return name;
                    case 1:
                        name = getTabName(1);
                        return name;
                    case 2:
                        name = getTabName(2);
                        return name;
                    default:
                        return null;
                }
            default:
                return null;
        }
    }


    /**
     * Casts the list entry at charIndex to CharacterInfoObject, so the list must hold that type at
     * this index.
     */
    public String getTabName(int charIndex) {
        CharacterInfoObject charObject = (CharacterInfoObject) this.mCharacterInfoSingleton.getCharacterList().get(charIndex);
        return charObject.getClassName();
    }


    /**
     * The pager asks only for positions below this size, which getItem and getPageTitle handle for
     * sizes 1 to 3.
     */
    @Override
    public int getCount() {
        return this.mCharacterInfoSingleton.getCharacterList().size();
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
