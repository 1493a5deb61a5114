/*
 * Groups a vendor's display strings, icon URLs and Long hash with a map of Integer keys to strings
 * and a list of strings. The constructor keeps the very map and list objects it receives, and the
 * getters hand those same objects back, so the caller and every holder of a returned reference
 * share one mutable collection.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike the Serializable vendor classes beside it, this class does not implement Serializable,
 * although each of its field types does.
 */
public class VendorDefinition {

    private String mLargeIconUrl;
    private String mMapIconUrl;
    private String mVendorName;
    private String mSubtitleName;
    private Long mVendorHash;
    /**
     * Lookups must use Integer keys; a get with a Long such as 3L finds nothing, because
     * Long.valueOf(3) never equals Integer.valueOf(3).
     */
    private HashMap<Integer, String> mDisplayCategoriesMap;
    private ArrayList<String> mFailureStringsList;

    public VendorDefinition(String largeIconUrl, String mapIconUrl, String vendorName,
                            String subtitleName, Long vendorHash, HashMap<Integer, String> displayCategoriesMap,
                            ArrayList<String> failureStringsList) {
        this.mLargeIconUrl = largeIconUrl;
        this.mMapIconUrl = mapIconUrl;
        this.mVendorName = vendorName;
        this.mSubtitleName = subtitleName;
        this.mVendorHash = vendorHash;
        this.mDisplayCategoriesMap = displayCategoriesMap;
        this.mFailureStringsList = failureStringsList;
    }

    public String getLargeIconUrl() {
        return mLargeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.mLargeIconUrl = largeIconUrl;
    }

    public String getMapIconUrl() {
        return mMapIconUrl;
    }

    public void setMapIconUrl(String mapIconUrl) {
        this.mMapIconUrl = mapIconUrl;
    }

    public String getVendorName() {
        return mVendorName;
    }

    public void setVendorName(String vendorName) {
        this.mVendorName = vendorName;
    }

    public String getSubtitleName() {
        return mSubtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.mSubtitleName = subtitleName;
    }

    public Long getVendorHash() {
        return mVendorHash;
    }

    public void setVendorHash(Long vendorHash) {
        this.mVendorHash = vendorHash;
    }

    public HashMap<Integer, String> getDisplayCategoriesMap() {
        return mDisplayCategoriesMap;
    }

    public void setDisplayCategoriesMap(HashMap<Integer, String> displayCategoriesMap) {
        this.mDisplayCategoriesMap = displayCategoriesMap;
    }

    public ArrayList<String> getFailureStringsList() {
        return mFailureStringsList;
    }

    /**
     * Replaces the reference rather than copying it, so later edits to the passed list show
     * through getFailureStringsList.
     */
    public void setFailureStringsList(ArrayList<String> failureStringsList) {
        this.mFailureStringsList = failureStringsList;
    }
}
