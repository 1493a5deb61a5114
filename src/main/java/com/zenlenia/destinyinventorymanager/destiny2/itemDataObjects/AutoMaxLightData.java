/*
 * Holds an Integer total light level alongside a list of D2ItemCompleteDefinition items, with a
 * getter and setter for each.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.util.List;

public class AutoMaxLightData {
    private Integer mTotalLightLevel;
    private List<D2ItemCompleteDefinition> mItemCollection;

    /**
     * Stores the list reference without copying it, so later changes the caller makes to that list
     * show up here; nothing checks that the total matches the items, and replacing one through its
     * setter leaves the other unchanged.
     */
    public AutoMaxLightData(Integer totalLightLevel, List<D2ItemCompleteDefinition> itemCollection){
        mTotalLightLevel = totalLightLevel;
        mItemCollection = itemCollection;
    }

    public Integer getTotalLightLevel() {
        return mTotalLightLevel;
    }

    public void setTotalLightLevel(Integer totalLightLevel) {
        mTotalLightLevel = totalLightLevel;
    }

    public List<D2ItemCompleteDefinition> getItemCollection() {
        return mItemCollection;
    }

    public void setItemCollection(List<D2ItemCompleteDefinition> itemCollection) {
        mItemCollection = itemCollection;
    }
}
