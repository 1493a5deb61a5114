/*
 * Records one entry of a vendor's stock: a display category index, item hash, quantity, sale
 * status, a cost map from Long keys to Integer amounts and a list of Integer indexes. Fields are
 * assigned straight from the constructor or setters with no validation, and the collections are
 * shared by reference rather than copied.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape,
 * and adding or removing a field makes earlier serialized instances fail to read back.
 */
public class VendorInventoryInfo implements Serializable {

    private Integer mDisplayCategoryIndex;
    private Long mItemHash;
    private Integer mQuantity;
    private Integer mSaleStatus;
    /**
     * Keyed by Long, so get(5) boxes to Integer and returns null even when 5L is present; use
     * get(5L) or a Long value.
     */
    private HashMap<Long, Integer> mItemCostMap;
    private ArrayList<Integer> mFailureIndexesList;

    public VendorInventoryInfo(Integer displayCategoryIndex, Long itemHash,
                               Integer quantity, Integer saleStatus,
                               HashMap<Long, Integer> itemCostMap, ArrayList<Integer> failureIndexesList) {
        this.mDisplayCategoryIndex = displayCategoryIndex;
        this.mItemHash = itemHash;
        this.mQuantity = quantity;
        this.mSaleStatus = saleStatus;
        this.mItemCostMap = itemCostMap;
        this.mFailureIndexesList = failureIndexesList;
    }

    public Integer getDisplayCategoryIndex() {
        return mDisplayCategoryIndex;
    }

    public void setDisplayCategoryIndex(Integer displayCategoryIndex) {
        this.mDisplayCategoryIndex = displayCategoryIndex;
    }

    public Long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(Long itemHash) {
        this.mItemHash = itemHash;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    public void setQuantity(Integer quantity) {
        this.mQuantity = quantity;
    }

    public Integer getSaleStatus() {
        return mSaleStatus;
    }

    public void setSaleStatus(Integer saleStatus) {
        this.mSaleStatus = saleStatus;
    }

    public HashMap<Long, Integer> getItemCostMap() {
        return mItemCostMap;
    }

    public void setItemCostMap(HashMap<Long, Integer> itemCostMap) {
        this.mItemCostMap = itemCostMap;
    }

    public ArrayList<Integer> getFailureIndexesList() {
        return mFailureIndexesList;
    }

    public void setFailureIndexesList(ArrayList<Integer> failureIndexesList) {
        this.mFailureIndexesList = failureIndexesList;
    }
}
