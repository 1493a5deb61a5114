/*
 * Groups items under one bucket name: a single equipped item plus a list of unequipped items. The
 * list reference is stored as given, so the caller and this object share it.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class InventoryRecyclerViewParentInfo {
    private String mBucketName;
    /**
     * May be null, since nothing here requires an equipped item or keeps it out of the unequipped
     * list.
     */
    private ItemFullDefinition mEquippedItem;
    private ArrayList<ItemFullDefinition> mUnequippedItemsList;

    public InventoryRecyclerViewParentInfo(String bucketName, ItemFullDefinition equippedItem,
                                           ArrayList<ItemFullDefinition> unequippedItemsList) {
        mBucketName = bucketName;
        mEquippedItem = equippedItem;
        mUnequippedItemsList = unequippedItemsList;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public ItemFullDefinition getEquippedItem() {
        return mEquippedItem;
    }

    public void setEquippedItem(ItemFullDefinition equippedItem) {
        mEquippedItem = equippedItem;
    }

    public ArrayList<ItemFullDefinition> getUnequippedItemsList() {
        return mUnequippedItemsList;
    }

    public void setUnequippedItemsList(ArrayList<ItemFullDefinition> unequippedItemsList) {
        mUnequippedItemsList = unequippedItemsList;
    }
}
