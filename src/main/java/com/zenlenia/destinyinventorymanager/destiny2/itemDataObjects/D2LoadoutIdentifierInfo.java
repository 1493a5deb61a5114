/*
 * Pairs a primitive long hash with a String identifier; nothing checks that the hash matches the
 * identifier.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class D2LoadoutIdentifierInfo {
    /**
     * Primitive long, unlike the boxed Long hash in CrucibleRankInfo, so it can never be null and
     * always holds the value given to the constructor or setter.
     */
    private long mIdentifierHash;
    private String mIdentifier;

    public D2LoadoutIdentifierInfo(long identifierHash, String identifier) {
        mIdentifierHash = identifierHash;
        mIdentifier = identifier;
    }

    public long getIdentifierHash() {
        return mIdentifierHash;
    }

    public void setIdentifierHash(long identifierHash) {
        mIdentifierHash = identifierHash;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }
}
