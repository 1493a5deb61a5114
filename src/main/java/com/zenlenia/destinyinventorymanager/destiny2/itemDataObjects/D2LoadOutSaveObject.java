/*
 * Groups a named list of D2ItemCompleteDefinition items with a character ID string; each field is
 * readable and replaceable through its getter and setter.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.util.List;

public class D2LoadOutSaveObject {
    private String mCharacterId;
    private String mLoadoutName;
    private List<D2ItemCompleteDefinition> mLoadoutList;

    /**
     * characterId and loadoutName are both Strings, so passing them in the wrong order still
     * compiles. The list is kept by reference, not copied, and is not checked for null or
     * duplicates.
     */
    public D2LoadOutSaveObject(String characterId, String loadoutName, List<D2ItemCompleteDefinition> loadoutList){
        mCharacterId = characterId;
        mLoadoutName = loadoutName;
        mLoadoutList = loadoutList;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public String getLoadoutName() {
        return mLoadoutName;
    }

    public void setLoadoutName(String loadoutName) {
        mLoadoutName = loadoutName;
    }

    public List<D2ItemCompleteDefinition> getLoadoutList() {
        return mLoadoutList;
    }

    public void setLoadoutList(List<D2ItemCompleteDefinition> loadoutList) {
        mLoadoutList = loadoutList;
    }
}
