/*
 * Pairs an icon URL with a required and a current quantity, stored exactly as passed and exposed
 * through plain getters and setters.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.io.Serializable;

public class VendorCurrencyInfo implements Serializable {

    private String mIconUrl;
    /**
     * The two quantities are kept apart and never compared here, so a current quantity below,
     * equal to or above the required one is accepted alike; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer mRequiredQuantity;
    private Integer mCurrentQuantity;

    public VendorCurrencyInfo(String iconUrl, Integer requiredQuantity, Integer currentQuantity) {
        this.mIconUrl = iconUrl;
        this.mRequiredQuantity = requiredQuantity;
        this.mCurrentQuantity = currentQuantity;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public Integer getRequiredQuantity() {
        return mRequiredQuantity;
    }

    public void setRequiredQuantity(Integer requiredQuantity) {
        this.mRequiredQuantity = requiredQuantity;
    }

    public Integer getCurrentQuantity() {
        return mCurrentQuantity;
    }

    public void setCurrentQuantity(Integer currentQuantity) {
        this.mCurrentQuantity = currentQuantity;
    }
}
