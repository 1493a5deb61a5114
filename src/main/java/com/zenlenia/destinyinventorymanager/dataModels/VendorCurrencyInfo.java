/*
 * Pairs an item hash with an icon URL and a required quantity, each readable and replaceable
 * through getters and setters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class VendorCurrencyInfo
{
    /**
     * This is a long, so as a map key it boxes to Long and matches the keys of the currency
     * quantities map in VendorsInfo.
     */
    private long mItemHash;
    private String mIconUrl;
    private int mRequiredQuantity;

    public VendorCurrencyInfo(long hash, String iconUrl, int qty)
    {
        mItemHash = hash;
        mIconUrl = iconUrl;
        mRequiredQuantity = qty;
    }

    public long getItemHash()
    {
        return mItemHash;
    }

    public void setItemHash(long itemHash)
    {
        mItemHash = itemHash;
    }

    public String getIconUrl()
    {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        mIconUrl = iconUrl;
    }

    public int getRequiredQuantity()
    {
        return mRequiredQuantity;
    }

    public void setRequiredQuantity(int qty)
    {
        mRequiredQuantity = qty;
    }

}
