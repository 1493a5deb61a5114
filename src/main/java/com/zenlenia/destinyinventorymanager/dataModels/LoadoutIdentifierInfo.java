/*
 * Pairs an identifier string with its long hash in a mutable holder. Nothing checks that the two
 * match, so setting one leaves the other unchanged.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class LoadoutIdentifierInfo {
    private long mIdentifierHash;
    private String mIdentifier;

    public LoadoutIdentifierInfo(long mIdentifierHash, String mIdentifier) {
        this.mIdentifierHash = mIdentifierHash;
        this.mIdentifier = mIdentifier;
    }

    public long getIdentifierHash() {
        return mIdentifierHash;
    }

    public void setIdentifierHash(long mIdentifierHash) {
        this.mIdentifierHash = mIdentifierHash;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }
}
