/*
 * Plain mutable holder for four int scores and two long root node hashes, set by the constructor
 * and changed only through setters. It is not Parcelable, unlike the other record classes.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class RecordInfo {

    /**
     * Values are kept exactly as passed. Nothing checks ranges, so a zero or negative score stays
     * as given.
     */
    private int mScore;
    private int mActiveScore;
    private int mLegacyScore;
    private int mLifetimeScore;
    private long mRecordCategoriesRootNodeHash;
    private long mRecordSealsRootNodeHash;


    /**
     * Arguments follow field order. Nothing is derived or validated here.
     */
    public RecordInfo(int score, int activeScore, int legacyScore, int lifetimeScore, long recordCategoriesRootNodeHash,
                      long recordSealsRootNodeHash) {
        mScore = score;
        mActiveScore = activeScore;
        mLegacyScore = legacyScore;
        mLifetimeScore = lifetimeScore;
        mRecordCategoriesRootNodeHash = recordCategoriesRootNodeHash;
        mRecordSealsRootNodeHash = recordSealsRootNodeHash;
    }


    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public int getActiveScore() {
        return mActiveScore;
    }

    public void setActiveScore(int activeScore) {
        mActiveScore = activeScore;
    }

    public int getLegacyScore() {
        return mLegacyScore;
    }

    public void setLegacyScore(int legacyScore) {
        mLegacyScore = legacyScore;
    }

    public int getLifetimeScore() {
        return mLifetimeScore;
    }

    public void setLifetimeScore(int lifetimeScore) {
        mLifetimeScore = lifetimeScore;
    }

    public long getRecordCategoriesRootNodeHash() {
        return mRecordCategoriesRootNodeHash;
    }

    public void setRecordCategoriesRootNodeHash(long recordCategoriesRootNodeHash) {
        mRecordCategoriesRootNodeHash = recordCategoriesRootNodeHash;
    }

    public long getRecordSealsRootNodeHash() {
        return mRecordSealsRootNodeHash;
    }

    public void setRecordSealsRootNodeHash(long recordSealsRootNodeHash) {
        mRecordSealsRootNodeHash = recordSealsRootNodeHash;
    }
}
