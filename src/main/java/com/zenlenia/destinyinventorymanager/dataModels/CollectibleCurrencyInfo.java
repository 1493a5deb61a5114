/*
 * Mutable holder pairing a currency item hash, name and icon URL with how many are required and
 * how many are owned.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class CollectibleCurrencyInfo
{
    private long mItemHash;
    private String mCurrencyName;
    private String mCurrencyIconUrl;
    /**
     * Required and owned counts are independent ints; nothing here keeps them non-negative or
     * compares them, so working out a shortfall, for example required 5 against owned 3 leaving 2
     * short, is up to the caller.
     */
    private int mRequiredQuantity;
    private int mOwnedQuantity;

    public CollectibleCurrencyInfo(long itemHash,
                                   String currencyName,
                                   String currencyIconUrl,
                                   int requiredQuantity,
                                   int ownedQuantity)
    {
        // Values are stored as passed, with no defaults substituted for null strings.
        mItemHash = itemHash;
        mCurrencyName = currencyName;
        mCurrencyIconUrl = currencyIconUrl;
        mRequiredQuantity = requiredQuantity;
        mOwnedQuantity = ownedQuantity;
    }

    public long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(long itemHash) {
        mItemHash = itemHash;
    }

    public String getCurrencyName() {
        return mCurrencyName;
    }

    public void setCurrencyName(String currencyName) {
        mCurrencyName = currencyName;
    }

    public String getCurrencyIconUrl() {
        return mCurrencyIconUrl;
    }

    public void setCurrencyIconUrl(String currencyIconUrl) {
        mCurrencyIconUrl = currencyIconUrl;
    }

    public int getRequiredQuantity() {
        return mRequiredQuantity;
    }

    public void setRequiredQuantity(int requiredQuantity) {
        mRequiredQuantity = requiredQuantity;
    }

    public int getOwnedQuantity() {
        return mOwnedQuantity;
    }

    public void setOwnedQuantity(int ownedQuantity) {
        mOwnedQuantity = ownedQuantity;
    }
}
