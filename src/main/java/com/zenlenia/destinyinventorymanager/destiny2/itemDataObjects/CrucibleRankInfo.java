/*
 * Carries one progression record: a Long hash, four Integer progress counters, an icon string, a
 * name and an Integer type. Each value is readable and replaceable through its own getter and
 * setter. No method derives one value from another, so the object holds whatever the caller last
 * set.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class CrucibleRankInfo {
    /**
     * Every field is a boxed type, so any of them can be null; unboxing a null getter result into
     * a primitive throws NullPointerException.
     */
    private Long mProgressionHash;
    private Integer mCurrentProgress;
    private Integer mProgressToNextLevel;
    private Integer mNextLevelAt;
    private Integer mStepIndex;
    private String mRankIcon;
    private String mRankName;
    private Integer mRankType;

    /**
     * Arguments are stored as given, with no checks. currentProgress, progressToNextLevel,
     * nextLevelAt and stepIndex are four Integers in a row, and rankIcon then rankName are two
     * Strings, so swapping neighbours still compiles but stores values in the wrong fields.
     */
    public CrucibleRankInfo(
            Long progressionHash,
            Integer currentProgress,
            Integer progressToNextLevel,
            Integer nextLevelAt,
            Integer stepIndex,
            String rankIcon,
            String rankName,
            Integer rankType
    ) {
        mProgressionHash = progressionHash;
        mCurrentProgress = currentProgress;
        mProgressToNextLevel = progressToNextLevel;
        mNextLevelAt = nextLevelAt;
        mStepIndex = stepIndex;
        mRankIcon = rankIcon;
        mRankName = rankName;
        mRankType = rankType;
    }

    public Long getProgressionHash() {
        return mProgressionHash;
    }

    public void setProgressionHash(Long progressionHash) {
        mProgressionHash = progressionHash;
    }

    public Integer getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(Integer currentProgress) {
        mCurrentProgress = currentProgress;
    }

    public Integer getProgressToNextLevel() {
        return mProgressToNextLevel;
    }

    public void setProgressToNextLevel(Integer progressToNextLevel) {
        mProgressToNextLevel = progressToNextLevel;
    }

    public Integer getNextLevelAt() {
        return mNextLevelAt;
    }

    public void setNextLevelAt(Integer nextLevelAt) {
        mNextLevelAt = nextLevelAt;
    }

    public Integer getStepIndex() {
        return mStepIndex;
    }

    public void setStepIndex(Integer stepIndex) {
        mStepIndex = stepIndex;
    }

    public String getRankIcon() {
        return mRankIcon;
    }

    public void setRankIcon(String rankIcon) {
        mRankIcon = rankIcon;
    }

    public String getRankName() {
        return mRankName;
    }

    public void setRankName(String rankName) {
        mRankName = rankName;
    }

    public Integer getRankType() {
        return mRankType;
    }

    public void setRankType(Integer rankType) {
        mRankType = rankType;
    }
}
