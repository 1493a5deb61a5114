/*
 * Holds one item's raw values as a mutable bean with twenty-seven private fields. One constructor
 * fills every field in declaration order, and each field has a getter and a setter. Nothing is
 * computed or validated here, so whatever the caller passes, including null strings or null
 * collections, is stored and returned as is. The five collection fields are kept by reference, so
 * this object and whoever built those collections share them, and a change made through either
 * side is visible to both.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemPreDefinition {
    /**
     * Hashes are stored as long rather than int, so a caller that narrows one to int loses its
     * upper bits.
     */
    private long mItemHash;
    private long mBucketHash;
    private long mSecondaryBucketHash;
    private long mOverrideStyleItemHash;
    /**
     * Ids are kept as strings, so compare them with equals rather than ==. Nothing checks them, so
     * they may be null.
     */
    private String mInstanceId;
    private String mCharacterId;
    private int mQuantity;
    private int mLocation;
    private int mTransferStatus;
    private int mState;
    private int mVersionNumber;
    /**
     * Power and the energy values are plain ints with no range checks. Nothing here keeps
     * mEnergyUsed plus mEnergyUnused equal to mEnergyCapacity, so callers that rely on that must
     * set all three together.
     */
    private int mPower;
    private int mDamageType;
    private int mEnergyType;
    private int mEnergyCapacity;
    private int mEnergyUsed;
    private int mEnergyUnused;
    private int mDisplayCategoryIndex;
    private int mGearTier;
    /**
     * The flag is read through isLockable() and written through setLockable(), so tools that
     * derive property names from accessors see a property called lockable.
     */
    private boolean isLockable;
    /**
     * Stats are keyed by String, and a HashMap holds one StatInfo per key. Putting a second stat
     * under an existing key replaces the first, and iteration order is not defined.
     */
    private HashMap<String, StatInfo> mStatsMap;
    private ArrayList<ObjectiveInfo> mObjectivesList;
    /**
     * Plug objectives are grouped under a Long key, each key holding its own list. A lookup must
     * box a long value, because an Integer key never equals a Long key.
     */
    private HashMap<Long, ArrayList<ObjectiveInfo>> mPlugObjectivesMap;
    private ArrayList<PlugInfo> mSocketsList;
    /**
     * Reusable plugs are grouped under an Integer key, unlike the Long key above, so the same
     * boxed key cannot be used for both maps.
     */
    private HashMap<Integer, ArrayList<PlugInfo>> mReusablePlugsMap;
    private ArrayList<VendorCurrencyInfo> mCostsList;
    /**
     * Failure indexes are strings, not numbers, so any numeric use needs parsing by the caller.
     */
    private ArrayList<String> mFailureIndexesList;

    /**
     * All twenty-seven arguments are positional, and many neighbours share a type. Swapping
     * mEnergyUsed and mEnergyUnused, for example, still compiles and stores each value in the
     * other's field, so keep the argument order aligned with the field list.
     */
    public ItemPreDefinition(long mItemHash, long mBucketHash, long mSecondaryBucketHash, long mOverrideStyleItemHash, String mInstanceId, String mCharacterId, int mQuantity, int mLocation, int mTransferStatus, int mState, int mVersionNumber, int mPower, int mDamageType, int mEnergyType, int mEnergyCapacity, int mEnergyUsed, int mEnergyUnused, int mDisplayCategoryIndex, int mGearTier, boolean isLockable, HashMap<String, StatInfo> mStatsMap, ArrayList<ObjectiveInfo> mObjectivesList, HashMap<Long, ArrayList<ObjectiveInfo>> mPlugObjectivesMap, ArrayList<PlugInfo> mSocketsList, HashMap<Integer, ArrayList<PlugInfo>> mReusablePlugsMap, ArrayList<VendorCurrencyInfo> mCostsList, ArrayList<String> mFailureIndexesList) {
        this.mItemHash = mItemHash;
        this.mBucketHash = mBucketHash;
        this.mSecondaryBucketHash = mSecondaryBucketHash;
        this.mOverrideStyleItemHash = mOverrideStyleItemHash;
        this.mInstanceId = mInstanceId;
        this.mCharacterId = mCharacterId;
        this.mQuantity = mQuantity;
        this.mLocation = mLocation;
        this.mTransferStatus = mTransferStatus;
        this.mState = mState;
        this.mVersionNumber = mVersionNumber;
        this.mPower = mPower;
        this.mDamageType = mDamageType;
        this.mEnergyType = mEnergyType;
        this.mEnergyCapacity = mEnergyCapacity;
        this.mEnergyUsed = mEnergyUsed;
        this.mEnergyUnused = mEnergyUnused;
        this.mDisplayCategoryIndex = mDisplayCategoryIndex;
        this.mGearTier = mGearTier;
        this.isLockable = isLockable;
        // From here on the collections are stored by reference, not copied, and the caller's map
        // or list becomes this object's state.
        this.mStatsMap = mStatsMap;
        this.mObjectivesList = mObjectivesList;
        this.mPlugObjectivesMap = mPlugObjectivesMap;
        this.mSocketsList = mSocketsList;
        this.mReusablePlugsMap = mReusablePlugsMap;
        this.mCostsList = mCostsList;
        this.mFailureIndexesList = mFailureIndexesList;
    }

    public long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(long mItemHash) {
        this.mItemHash = mItemHash;
    }

    public long getBucketHash() {
        return mBucketHash;
    }

    public void setBucketHash(long mBucketHash) {
        this.mBucketHash = mBucketHash;
    }

    public long getSecondaryBucketHash() {
        return mSecondaryBucketHash;
    }

    public void setSecondaryBucketHash(long mSecondaryBucketHash) {
        this.mSecondaryBucketHash = mSecondaryBucketHash;
    }

    public long getOverrideStyleItemHash() {
        return mOverrideStyleItemHash;
    }

    public void setOverrideStyleItemHash(long mOverrideStyleItemHash) {
        this.mOverrideStyleItemHash = mOverrideStyleItemHash;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(String mInstanceId) {
        this.mInstanceId = mInstanceId;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String mCharacterId) {
        this.mCharacterId = mCharacterId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int mLocation) {
        this.mLocation = mLocation;
    }

    public int getTransferStatus() {
        return mTransferStatus;
    }

    public void setTransferStatus(int mTransferStatus) {
        this.mTransferStatus = mTransferStatus;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public int getVersionNumber() {
        return mVersionNumber;
    }

    public void setVersionNumber(int mVersionNumber) {
        this.mVersionNumber = mVersionNumber;
    }

    public int getPower() {
        return mPower;
    }

    public void setPower(int mPower) {
        this.mPower = mPower;
    }

    public int getDamageType() {
        return mDamageType;
    }

    public void setDamageType(int mDamageType) {
        this.mDamageType = mDamageType;
    }

    public int getEnergyType() {
        return mEnergyType;
    }

    public void setEnergyType(int mEnergyType) {
        this.mEnergyType = mEnergyType;
    }

    public int getEnergyCapacity() {
        return mEnergyCapacity;
    }

    public void setEnergyCapacity(int mEnergyCapacity) {
        this.mEnergyCapacity = mEnergyCapacity;
    }

    public int getEnergyUsed() {
        return mEnergyUsed;
    }

    public void setEnergyUsed(int mEnergyUsed) {
        this.mEnergyUsed = mEnergyUsed;
    }

    public int getEnergyUnused() {
        return mEnergyUnused;
    }

    public void setEnergyUnused(int mEnergyUnused) {
        this.mEnergyUnused = mEnergyUnused;
    }

    public int getDisplayCategoryIndex() {
        return mDisplayCategoryIndex;
    }

    public void setDisplayCategoryIndex(int mDisplayCategoryIndex) {
        this.mDisplayCategoryIndex = mDisplayCategoryIndex;
    }

    public int getGearTier() {
        return mGearTier;
    }

    public void setGearTier(int mGearTier) {
        this.mGearTier = mGearTier;
    }

    public boolean isLockable() {
        return isLockable;
    }

    public void setLockable(boolean lockable) {
        isLockable = lockable;
    }

    /**
     * Returns the live map, so adding or removing entries through it changes this object directly.
     */
    public HashMap<String, StatInfo> getStatsMap() {
        return mStatsMap;
    }

    /**
     * Replaces the whole map reference, so code still holding the old map no longer affects this
     * object.
     */
    public void setStatsMap(HashMap<String, StatInfo> mStatsMap) {
        this.mStatsMap = mStatsMap;
    }

    public ArrayList<ObjectiveInfo> getObjectivesList() {
        return mObjectivesList;
    }

    public void setObjectivesList(ArrayList<ObjectiveInfo> mObjectivesList) {
        this.mObjectivesList = mObjectivesList;
    }

    public HashMap<Long, ArrayList<ObjectiveInfo>> getPlugObjectivesMap() {
        return mPlugObjectivesMap;
    }

    public void setPlugObjectivesMap(HashMap<Long, ArrayList<ObjectiveInfo>> mPlugObjectivesMap) {
        this.mPlugObjectivesMap = mPlugObjectivesMap;
    }

    /**
     * Returns the stored list itself, so sorting or clearing it changes this item's sockets for
     * every holder of the object.
     */
    public ArrayList<PlugInfo> getSocketsList() {
        return mSocketsList;
    }

    public void setSocketsList(ArrayList<PlugInfo> mSocketsList) {
        this.mSocketsList = mSocketsList;
    }

    public HashMap<Integer, ArrayList<PlugInfo>> getReusablePlugsMap() {
        return mReusablePlugsMap;
    }

    public void setReusablePlugsMap(HashMap<Integer, ArrayList<PlugInfo>> mReusablePlugsMap) {
        this.mReusablePlugsMap = mReusablePlugsMap;
    }

    public ArrayList<VendorCurrencyInfo> getCostsList() {
        return mCostsList;
    }

    public void setCostsList(ArrayList<VendorCurrencyInfo> mCostsList) {
        this.mCostsList = mCostsList;
    }

    /**
     * Like the other collection getters, this returns the stored list itself, and it is null if
     * null was passed in.
     */
    public ArrayList<String> getFailureIndexesList() {
        return mFailureIndexesList;
    }

    public void setFailureIndexesList(ArrayList<String> mFailureIndexesList) {
        this.mFailureIndexesList = mFailureIndexesList;
    }
}
