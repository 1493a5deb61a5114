/*
 * Holds the display data for one vendor: two icon URLs, a name, a subtitle, a numeric hash and two
 * lookup maps. All seven values come in through the constructor in field order, and each can be
 * replaced by its setter. The maps are kept and returned as the very HashMap objects that were
 * passed in.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.HashMap;

/**
 * Class to retain details about a vendor
 */
public class VendorDefinition
{
    private String mLargeIconUrl;
    private String mMapIconUrl;
    private String mVendorName;
    private String mSubtitle;
    private long mVendorHash;
    /**
     * Keyed by boxed Integer, so lookups must pass an int or Integer, and a Long key of the same
     * number finds nothing.
     */
    private HashMap<Integer, String> mDisplayCategoriesMap;
    /**
     * A string-to-string lookup where HashMap.get returns null for a missing key, so callers
     * reading a failure string must handle that case.
     */
    private HashMap<String, String> mFailureStringsMap;

    /**
     * Constructor method
     */
    public VendorDefinition(String largeIconUrl, String mapIconUrl, String vendorName, String subtitle,
                            long vendorHash, HashMap<Integer, String> displayCategoriesMap,
                            HashMap<String, String> failureStringsMap)
    {
        mLargeIconUrl = largeIconUrl;
        mMapIconUrl = mapIconUrl;
        mVendorName = vendorName;
        mSubtitle = subtitle;
        mVendorHash = vendorHash;
        mDisplayCategoriesMap = displayCategoriesMap;
        mFailureStringsMap = failureStringsMap;
    }

    public String getLargeIconUrl()
    {
        return mLargeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl)
    {
        mLargeIconUrl = largeIconUrl;
    }

    public String getMapIconUrl()
    {
        return mMapIconUrl;
    }

    public void setMapIconUrl(String mapIconUrl)
    {
        mMapIconUrl = mapIconUrl;
    }

    public String getVendorName()
    {
        return mVendorName;
    }

    public void setVendorName(String vendorName)
    {
        mVendorName = vendorName;
    }

    public String getSubtitle()
    {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle)
    {
        mSubtitle = subtitle;
    }

    public long getVendorHash() { return mVendorHash; }

    public void setVendorHash(long vendorHash)
    {
        mVendorHash = vendorHash;
    }

    /**
     * Returns the map itself, so adding entries through it changes this definition and any other
     * holder of the same map.
     */
    public HashMap<Integer, String> getDisplayCategoriesMap()
    {
        return mDisplayCategoriesMap;
    }

    public void setDisplayCategoriesMap(HashMap<Integer, String> displayCategoriesMap)
    {
        mDisplayCategoriesMap = displayCategoriesMap;
    }

    public HashMap<String, String> getFailureStringsMap()
    {
        return mFailureStringsMap;
    }

    public void setFailureStringsMap(HashMap<String, String> failureStringsMap)
    {
        mFailureStringsMap = failureStringsMap;
    }
}
