/*
 * Groups the search results found in one bucket under that bucket's name. It is a plain holder;
 * the list is stored and returned by reference.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.util.ArrayList;

public class ItemSearchResultInfo {

    private String mBucketName;

    /**
     * The list itself is shared with the caller, so adding to it or clearing it elsewhere changes
     * this result. A null list stays null.
     */
    private ArrayList<D2ItemCompleteDefinition> mSearchResultsList;

    public ItemSearchResultInfo(String bucketName,
                                ArrayList<D2ItemCompleteDefinition> searchResultsList) {
        mBucketName = bucketName;
        mSearchResultsList = searchResultsList;
    }

    /**
     * GETTERS
     */

    public String getBucketName() {
        return mBucketName;
    }

    public ArrayList<D2ItemCompleteDefinition> getSearchResultsList() {
        return mSearchResultsList;
    }

    /**
     * SETTERS
     */

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public void setSearchResultsList(ArrayList<D2ItemCompleteDefinition> searchResultsList) {
        mSearchResultsList = searchResultsList;
    }
}
