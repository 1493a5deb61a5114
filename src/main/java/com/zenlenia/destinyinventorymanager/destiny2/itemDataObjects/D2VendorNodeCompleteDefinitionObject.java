/*
 * Extends a complete socket node with a map from stat name to bonus amount for vendor items. All
 * other fields and their accessors come from the superclass.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.util.HashMap;

public class D2VendorNodeCompleteDefinitionObject extends D2NodeCompleteDefinitionObject {

    /**
     * Package-private, so classes in this package can reach it directly. The empty map from the
     * initializer is replaced by the constructor argument, so passing null leaves the field null.
     */
    HashMap<String, Integer> mPerkStatBonusMap = new HashMap<>();

    public D2VendorNodeCompleteDefinitionObject(Long plugItemHash,
                                                Long socketCategoryHash,
                                                Integer row,
                                                Integer column,
                                                boolean isActive,
                                                String iconUrl,
                                                String nodeName,
                                                String nodeDescription,
                                                String socketCategoryName,
                                                String perkType,
                                                HashMap<String, Integer> perkStatBonusMap) {
        // Passes the first ten arguments through unchanged, in the parent's order. The map is
        // assigned only after the parent constructor returns.
        super(plugItemHash, socketCategoryHash, row, column, isActive, iconUrl, nodeName, nodeDescription, socketCategoryName, perkType);
        mPerkStatBonusMap = perkStatBonusMap;
    }

    public HashMap<String, Integer> getPerkStatBonusMap() {
        return mPerkStatBonusMap;
    }

    public void setPerkStatBonusMap(HashMap<String, Integer> perkStatBonusMap) {
        mPerkStatBonusMap = perkStatBonusMap;
    }
}
