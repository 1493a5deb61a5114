/*
 * Keeps one instance for the whole process, which the screens share. It reads the signed-in
 * membership from the "user_preferences" shared preferences, and it holds the Destiny 2 and
 * Destiny 1 data that screens hand to each other. The application must call setContext before any
 * membership read; until then every saved value reads as "not_found". The lists, maps and selected
 * items are plain references: setters replace them and getters return the same objects, so editing
 * a returned list changes what every other screen sees.
 */
package com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.NodeInfoObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.StatInfoObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in account as the older screens read it: the membership of the saved session
 * (-5 when nobody is signed in) and what DestinyApiCallObject loaded last.
 */
public class CharacterInfoSingleton {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static CharacterInfoSingleton mInstance;

    private Context mContext;

    private List<CharacterInfoObject> mCharacterList = new ArrayList<>();
    private List<D2ItemCompleteDefinition> mD2ItemList = new ArrayList<>();
    private List<D2ItemCompleteDefinition> mD2AllAccountItemList = new ArrayList<>();
    private D2ItemCompleteDefinition mD2SelectedItem;
    /**
     * Starts true, so until setIsLoadoutApiFinished is called the loadout load counts as finished.
     */
    private boolean isLoadoutApiFinished = true;
    private HashMap<String, List<FactionDefinition>> mFactionCompleteMap = new HashMap<>();
    /**
     * Has no setter, so callers fill it through the map that getStatNamesAndValuesMap returns.
     */
    private HashMap<String, Integer> mStatNamesAndValuesMap = new HashMap<>();

    private CharacterInfoSingleton() {
    }

    public static CharacterInfoSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new CharacterInfoSingleton();
        }
        return mInstance;
    }

    /**
     * The application hands its context over so that the saved session can be read.
     */
    public void setContext(Context context) {
        // The application context is stored rather than the one passed in, so the singleton does
        // not keep an activity alive. A null argument throws here.
        this.mContext = context.getApplicationContext();
    }

    private String getSavedValue(String key) {
        if (mContext == null) {
            // Without a context every key reads as missing, so getMembershipType falls back to its
            // sentinel.
            return "not_found";
        }
        SharedPreferences reader = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString(key, "not_found");
    }

    public Long getMembershipType() {
        String membershipType = getSavedValue("membership_type");
        // Both values must be saved. With type "2" and any saved id the result is 2L, but if
        // either key is missing the result is -5L. A saved type that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        if (membershipType.equals("not_found") || getMembershipId().equals("not_found")) {
            return -5L;
        }
        return Long.valueOf(membershipType);
    }

    public String getMembershipId() {
        return getSavedValue("membership_id");
    }

    public List<CharacterInfoObject> getCharacterList() {
        return mCharacterList;
    }

    public void setCharacterList(List<CharacterInfoObject> characterList) {
        this.mCharacterList = characterList;
    }

    public List<D2ItemCompleteDefinition> getD2ItemList() {
        return mD2ItemList;
    }

    public void setD2ItemList(List<D2ItemCompleteDefinition> d2ItemList) {
        this.mD2ItemList = d2ItemList;
    }

    public List<D2ItemCompleteDefinition> getD2AllAccountItemList() {
        return mD2AllAccountItemList;
    }

    public void setD2AllAccountItemList(List<D2ItemCompleteDefinition> d2AllAccountItemList) {
        this.mD2AllAccountItemList = d2AllAccountItemList;
    }

    public D2ItemCompleteDefinition getD2SelectedItem() {
        return mD2SelectedItem;
    }

    public void setD2SelectedItem(D2ItemCompleteDefinition d2SelectedItem) {
        this.mD2SelectedItem = d2SelectedItem;
    }

    public boolean isLoadoutApiFinished() {
        return isLoadoutApiFinished;
    }

    public void setIsLoadoutApiFinished(boolean loadoutApiFinished) {
        this.isLoadoutApiFinished = loadoutApiFinished;
    }

    public HashMap<String, List<FactionDefinition>> getFactionCompleteMap() {
        return mFactionCompleteMap;
    }

    public void setFactionCompleteMap(HashMap<String, List<FactionDefinition>> factionCompleteMap) {
        this.mFactionCompleteMap = factionCompleteMap;
    }

    public HashMap<String, Integer> getStatNamesAndValuesMap() {
        return mStatNamesAndValuesMap;
    }

    // ---- Destiny 1 (LoadoutSelectionActivity, LoadoutCreationActivity, their item selection and item detail) ----

    private List<ItemCompleteObject> mAllAccountItemList = new ArrayList<>();
    private ItemCompleteObject mSelectedItem;
    private List<StatInfoObject> mStatList = new ArrayList<>();
    private List<NodeInfoObject> mNodeList = new ArrayList<>();
    private Integer mRequiredLevel = -17;
    /**
     * Stays at a single column until setItemDetails stores a count.
     */
    private int mTalentTreeColumns = 1;
    /**
     * Starts false. setItemDetails sets it to true, and setIsAllItemDetailReceived lets a caller
     * clear it before asking for another item.
     */
    private boolean isAllItemDetailReceived = false;
    /**
     * Nothing in this class changes it from 0, so the screens act for the first entry of the
     * character list.
     */
    private int mSelectedCharacter = 0;

    /** The index of the character the screens act for in the character list. */
    public int getSelectedCharacter() {
        return mSelectedCharacter;
    }

    public List<ItemCompleteObject> getAllAccountItemList() {
        return mAllAccountItemList;
    }

    public void setAllAccountItemList(List<ItemCompleteObject> allAccountItemList) {
        this.mAllAccountItemList = allAccountItemList;
    }

    public ItemCompleteObject getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(ItemCompleteObject selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    public List<StatInfoObject> getStatList() {
        return mStatList;
    }

    public List<NodeInfoObject> getNodeList() {
        return mNodeList;
    }

    /** The level needed to equip the selected item; -17 when none is needed. */
    public Integer getRequiredLevel() {
        return mRequiredLevel;
    }

    public int getTalentTreeColumns() {
        return mTalentTreeColumns;
    }

    public boolean isAllItemDetailReceived() {
        return isAllItemDetailReceived;
    }

    public void setIsAllItemDetailReceived(boolean allItemDetailReceived) {
        this.isAllItemDetailReceived = allItemDetailReceived;
    }

    /** The selected item's details, received. */
    public void setItemDetails(List<StatInfoObject> statList, List<NodeInfoObject> nodeList, Integer requiredLevel, int talentTreeColumns) {
        // All four values are replaced in one call and the flag is set last, so the flag turns
        // true only after the details are stored.
        this.mStatList = statList;
        this.mNodeList = nodeList;
        this.mRequiredLevel = requiredLevel;
        this.mTalentTreeColumns = talentTreeColumns;
        this.isAllItemDetailReceived = true;
    }
}
