/*
 * Groups the outcome of loading collection data: a result string with an error description and
 * code, two lists of presentation nodes, a list of recently discovered collectibles, and a map
 * from Long keys to Integer values. It is a plain holder and is not Parcelable. The constructor
 * and setters store the given objects by reference, and the getters hand back those same objects,
 * so any change a caller makes to a returned list or map is seen by every other holder of it.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionsInfo {

    /**
     * The itemsListBadges argument is stored as the badges list; any argument may be null, since
     * none is checked.
     */
    public CollectionsInfo(String result, String errorDescription, String errorCode,
                               ArrayList<PresentationNodeFullDefinition> itemsList,
                               ArrayList<PresentationNodeFullDefinition> itemsListBadges,
                               ArrayList<CollectibleFullDefinition> recentlyDiscoveredList,
                               HashMap<Long, Integer> currencyLookupMap) {
        mResult = result;
        mErrorDescription = errorDescription;
        mErrorCode = errorCode;

        mItemsList = itemsList;
        mBadgesList = itemsListBadges;
        mRecentlyDiscoveredList = recentlyDiscoveredList;

        mCurrencyLookupMap = currencyLookupMap;
    }

    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;

    private ArrayList<PresentationNodeFullDefinition> mItemsList;
    private ArrayList<PresentationNodeFullDefinition> mBadgesList;
    private ArrayList<CollectibleFullDefinition> mRecentlyDiscoveredList;

    /**
     * The keys are boxed Long values, so lookups must pass a Long; an Integer key with the same
     * number does not match.
     */
    private HashMap<Long, Integer> mCurrencyLookupMap;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public ArrayList<PresentationNodeFullDefinition> getItemsList() {
        return mItemsList;
    }

    public void setItemsList(ArrayList<PresentationNodeFullDefinition> itemsList) {
        mItemsList = itemsList;
    }

    public ArrayList<PresentationNodeFullDefinition> getBadgesList() {
        return mBadgesList;
    }

    public void setBadgesList(ArrayList<PresentationNodeFullDefinition> badgesList) {
        mBadgesList = badgesList;
    }

    public ArrayList<CollectibleFullDefinition> getRecentlyDiscoveredList() {
        return mRecentlyDiscoveredList;
    }

    public void setRecentlyDiscoveredList(ArrayList<CollectibleFullDefinition> recentlyDiscoveredList) {
        mRecentlyDiscoveredList = recentlyDiscoveredList;
    }

    public HashMap<Long, Integer> getCurrencyLookupMap() {
        return mCurrencyLookupMap;
    }

    public void setCurrencyLookupMap(HashMap<Long, Integer> currencyLookupMap) {
        mCurrencyLookupMap = currencyLookupMap;
    }
}
