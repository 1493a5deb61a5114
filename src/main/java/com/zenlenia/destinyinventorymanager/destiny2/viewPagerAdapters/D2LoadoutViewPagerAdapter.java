/*
 * Builds one loadout page per character in the CharacterInfoSingleton instance's character list,
 * for one to three characters. Each page is a D2FragmentLoadoutCharacter given its character index
 * and that character's in-game loadouts from a map keyed by character id. The adapter keeps the
 * latest fragment it built for each position, so that a max power button press on any page is
 * passed by actOnMaxPowerButtonStatus to all the pages it holds. Loadout actions chosen on a page
 * go to one outside listener set through setLoadoutActionsListener. After updateLoadoutsMap or
 * reloadRecyclerViewAdapter, getItemPosition reports every page as gone, so the pager calls
 * getItem again and the new fragments read the current map.
 */
package com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.fragments.loadoutViewPagerFragments.D2FragmentLoadoutCharacter;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2InGameLoadoutsRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class D2LoadoutViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Source of the character list. getCount, getItem and getPageTitle read its size on every
     * call, so they must see the same list for pages and titles to line up.
     */
    private CharacterInfoSingleton mCharacterInfoSingleton;

    /**
     * Latest fragment built for positions 0, 1 and 2. Each getItem call for a position overwrites
     * its slot, so only the newest fragment for that position gets max power updates.
     */
    private D2FragmentLoadoutCharacter mFragment0;
    private D2FragmentLoadoutCharacter mFragment1;
    private D2FragmentLoadoutCharacter mFragment2;

    /**
     * Maps a character id to that character's in-game loadouts. The list for a character is copied
     * into its page's argument bundle when the page is built.
     */
    private HashMap<String, ArrayList<D2LoadoutInfo>> mLoadoutsMap;

    /**
     * Outside receiver for loadout actions. It may be null, or set after pages exist, because
     * setListener reads it only when an action fires.
     */
    private D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener mLoadoutActionsListener;


    public D2LoadoutViewPagerAdapter(@NonNull FragmentManager fm,
                                     HashMap<String, ArrayList<D2LoadoutInfo>> loadoutsMap) {
        super(fm);

        // Slots start empty, so actOnMaxPowerButtonStatus has nothing to update until getItem
        // builds pages.
        this.mFragment0 = null;
        this.mFragment1 = null;
        this.mFragment2 = null;

        this.mCharacterInfoSingleton = CharacterInfoSingleton.getInstance();

        this.mLoadoutsMap = loadoutsMap;
    }



    /**
     * Can be called before or after pages are created, because the forwarding lambda in
     * setListener looks this field up at event time.
     */
    public void setLoadoutActionsListener(D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener listener) {
        this.mLoadoutActionsListener = listener;
    }



    /**
     * Switches first on the character count and then on position. Each valid pair builds a new
     * fragment, sets "characterIndex" to the position, sets "inGameLoadoutsList" to the map entry
     * for that character's id, wires both listeners and stores the fragment in its slot. Example:
     * with 3 characters and position 2, the fragment gets index 2 and the list stored under
     * getCharacterId(2), and it is kept in mFragment2. A count outside 1 to 3 gives null.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch(this.mCharacterInfoSingleton.getCharacterList().size()) {
            case 1:
                switch (position) {
                    case 0:
                        this.mFragment0 = new D2FragmentLoadoutCharacter();
                        Bundle bundle0 = new Bundle();
                        bundle0.putInt("characterIndex", 0);
                        // HashMap.get returns null when the character id has no entry, so such a
                        // page gets a null list argument.
                        bundle0.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(0)));
                        this.mFragment0.setArguments(bundle0);
                        // Every page's max power button leads back to the adapter, so one press
                        // updates every page the adapter holds.
                        this.mFragment0.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment0);
                        return this.mFragment0;
                    default:
                        return null;
                }
            case 2:
                switch (position) {
                    case 0:
                        this.mFragment0 = new D2FragmentLoadoutCharacter();
                        Bundle bundle0 = new Bundle();
                        bundle0.putInt("characterIndex", 0);
                        bundle0.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(0)));
                        this.mFragment0.setArguments(bundle0);
                        this.mFragment0.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment0);
                        return this.mFragment0;
                    case 1:
                        this.mFragment1 = new D2FragmentLoadoutCharacter();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("characterIndex", 1);
                        bundle1.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(1)));
                        this.mFragment1.setArguments(bundle1);
                        this.mFragment1.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment1);
                        return this.mFragment1;
                    default:
                        return null;
                }
            case 3:
                switch (position) {
                    case 0:
                        this.mFragment0 = new D2FragmentLoadoutCharacter();
                        Bundle bundle0 = new Bundle();
                        bundle0.putInt("characterIndex", 0);
                        bundle0.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(0)));
                        this.mFragment0.setArguments(bundle0);
                        this.mFragment0.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment0);
                        return this.mFragment0;
                    case 1:
                        this.mFragment1 = new D2FragmentLoadoutCharacter();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("characterIndex", 1);
                        bundle1.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(1)));
                        this.mFragment1.setArguments(bundle1);
                        this.mFragment1.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment1);
                        return this.mFragment1;
                    case 2:
                        this.mFragment2 = new D2FragmentLoadoutCharacter();
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("characterIndex", 2);
                        bundle2.putParcelableArrayList("inGameLoadoutsList", this.mLoadoutsMap.get(getCharacterId(2)));
                        this.mFragment2.setArguments(bundle2);
                        this.mFragment2.setMaxPowerButtonListener(new D2FragmentLoadoutCharacter.MaxPowerButtonListener() {
                            @Override
                            public void onMaxPowerButtonPressed(boolean status) {
                                actOnMaxPowerButtonStatus(status);
                            }
                        });
                        setListener(this.mFragment2);
                        return this.mFragment2;
                    default:
                        return null;
                }
            default:
                return null;
        }
    }


    /**
     * Has the same shape as getItem: each valid position gets the class name of the character at
     * that index. Positions past the count, or a count outside 1 to 3, give null.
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
     * Casts the list entry to CharacterInfoObject, so the character list must hold that type at
     * this index.
     */
    public String getTabName(int charIndex) {
        CharacterInfoObject charObject = (CharacterInfoObject) this.mCharacterInfoSingleton.getCharacterList().get(charIndex);
        return charObject.getClassName();
    }

    /**
     * Gives the key used to look up this character's loadouts in mLoadoutsMap.
     */
    private String getCharacterId(int charIndex) {
        CharacterInfoObject charObject = (CharacterInfoObject) this.mCharacterInfoSingleton.getCharacterList().get(charIndex);
        return charObject.getCharacterId();
    }


    /**
     * Follows the character list size at call time. getItem and getPageTitle handle only sizes 1
     * to 3.
     */
    @Override
    public int getCount() {
        return this.mCharacterInfoSingleton.getCharacterList().size();
    }



    /**
     * Sends one status to every stored fragment, including the one whose button was pressed, and
     * skips slots that were never built. An exception prints its stack trace and skips the slots
     * after it, so those pages keep their old status.
     */
    public void actOnMaxPowerButtonStatus(boolean maxPowerStatus) {
        try {
            if(this.mFragment0 != null) {
                this.mFragment0.changeMaxPowerStatus(maxPowerStatus);
            }

            if(this.mFragment1 != null) {
                this.mFragment1.changeMaxPowerStatus(maxPowerStatus);
            }

            if(this.mFragment2 != null) {
                this.mFragment2.changeMaxPowerStatus(maxPowerStatus);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Only signals a data change. Because getItemPosition returns POSITION_NONE, the pager drops
     * its pages and calls getItem again, so each page is rebuilt with new arguments.
     */
    public void reloadRecyclerViewAdapter() {
        notifyDataSetChanged();
    }



    /**
     * Wraps the fragment's action callback so that it forwards to mLoadoutActionsListener as it
     * stands when the action fires. If no listener is set, the action is dropped.
     */
    private void setListener(D2FragmentLoadoutCharacter fragment) {
        fragment.setLoadoutActionsListener((loadoutActionSelected, loadoutInfo) -> {
            if (mLoadoutActionsListener != null) {
                mLoadoutActionsListener.onLoadoutActionSelected(loadoutActionSelected, loadoutInfo);
            }
        });
    }

    /**
     * The map is replaced before the notify call because the rebuilt pages read mLoadoutsMap
     * inside getItem; swapping the order would give them the old lists.
     */
    public void updateLoadoutsMap(HashMap<String, ArrayList<D2LoadoutInfo>> loadoutsMap) {
        this.mLoadoutsMap = loadoutsMap;
        notifyDataSetChanged();
    }


    /**
     * Every page reports as gone on a data change. This makes notifyDataSetChanged destroy and
     * recreate the fragments instead of keeping ones whose arguments hold the old loadouts.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
