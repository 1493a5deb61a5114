/*
 * Mutable bean describing one character: power level, ids, membership, race, class and gender as
 * strings, several emblem image references, the emblem hash and two maps of stats. The constructor
 * takes every field at once and stores each argument as given, so maps passed in are shared with
 * the caller, and a change made through a getter's map is seen by every holder of the object.
 * Nothing is parcelled or validated here.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.HashMap;

public class CharacterInfo
{
    private int mPowerLevel;
    private String mCharacterId;
    /**
     * Membership type and id are both Strings, so callers must compare them with equals rather
     * than ==.
     */
    private String mMembershipType;
    private String mMembershipId;
    private String mRaceType;
    private String mClassType;
    private String mGenderType;
    /**
     * Four separate emblem strings are kept; none is derived from another or from mEmblemHash, so
     * each must be set on its own.
     */
    private String mEmblemIcon;
    private String mEmblemWithBackground;
    private String mEmblemIconOverlay;
    private String mEmblemJustBackground;
    /**
     * Maps a numeric key to an Integer value; get on an absent key returns null, and unboxing that
     * into an int throws NullPointerException.
     */
    private HashMap<Long, Integer> mStatsPreDefinitionMap;
    /**
     * Keyed by String and holding full StatInfo objects rather than plain numbers; nothing here
     * keeps its keys in step with mStatsPreDefinitionMap.
     */
    private HashMap<String, StatInfo> mStatsFullDefinitionMap;
    private long mEmblemHash;

    /**
     * Fourteen positional arguments, many of them neighbouring Strings, so swapping two of them
     * still compiles and only shows up as wrong data.
     */
    public CharacterInfo(int powerLevel,
                         String characterId,
                         String membershipType,
                         String membershipId,
                         String raceType,
                         String classType,
                         String genderType,
                         String emblemIcon,
                         String emblemWithBackground,
                         String emblemIconOverlay,
                         String emblemJustBackground,
                         HashMap<Long, Integer> statsPreDefinitionMap,
                         HashMap<String, StatInfo> statsFullDefinitionMap,
                         long emblemHash)
    {
        mPowerLevel = powerLevel;
        mCharacterId = characterId;
        mMembershipType = membershipType;
        mMembershipId = membershipId;
        mRaceType = raceType;
        mClassType = classType;
        mGenderType = genderType;
        mEmblemIcon = emblemIcon;
        mEmblemWithBackground = emblemWithBackground;
        mEmblemIconOverlay = emblemIconOverlay;
        mEmblemJustBackground = emblemJustBackground;
        mStatsPreDefinitionMap = statsPreDefinitionMap;
        mStatsFullDefinitionMap = statsFullDefinitionMap;
        mEmblemHash = emblemHash;
    }

    public int getPowerLevel() {
        return mPowerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        mPowerLevel = powerLevel;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public String getMembershipType() {
        return mMembershipType;
    }

    public void setMembershipType(String membershipType) {
        this.mMembershipType = membershipType;
    }

    public String getMembershipId() {
        return mMembershipId;
    }

    public void setMembershipId(String membershipId) {
        mMembershipId = membershipId;
    }

    public String getRaceType() {
        return mRaceType;
    }

    public void setRaceType(String raceType) {
        mRaceType = raceType;
    }

    public String getClassType() {
        return mClassType;
    }

    public void setClassType(String classType) {
        this.mClassType = classType;
    }

    public String getGenderType() {
        return mGenderType;
    }

    public void setGenderType(String genderType) {
        mGenderType = genderType;
    }

    public String getEmblemIcon() {
        return mEmblemIcon;
    }

    public void setEmblemIcon(String emblemIcon) {
        mEmblemIcon = emblemIcon;
    }

    public String getEmblemWithBackground() {
        return mEmblemWithBackground;
    }

    public void setEmblemWithBackground(String emblemWithBackground) {
        mEmblemWithBackground = emblemWithBackground;
    }

    public String getEmblemIconOverlay() {
        return mEmblemIconOverlay;
    }

    public void setEmblemIconOverlay(String emblemIconOverlay) {
        this.mEmblemIconOverlay = emblemIconOverlay;
    }

    public String getEmblemJustBackground() {
        return mEmblemJustBackground;
    }

    public void setEmblemJustBackground(String emblemJustBackground) {
        mEmblemJustBackground = emblemJustBackground;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that modifies it changes this
     * object's state.
     */
    public HashMap<Long, Integer> getStatsPreDefinitionMap() {
        return mStatsPreDefinitionMap;
    }

    public void setStatsPreDefinitionMap(HashMap<Long, Integer> statsPreDefinitionMap) {
        this.mStatsPreDefinitionMap = statsPreDefinitionMap;
    }

    public HashMap<String, StatInfo> getStatsFullDefinitionMap() {
        return mStatsFullDefinitionMap;
    }

    public void setStatsFullDefinitionMap(HashMap<String, StatInfo> statsFullDefinitionMap) {
        this.mStatsFullDefinitionMap = statsFullDefinitionMap;
    }

    public long getEmblemHash() {
        return mEmblemHash;
    }

    public void setEmblemHash(long emblemHash) {
        this.mEmblemHash = emblemHash;
    }

}
