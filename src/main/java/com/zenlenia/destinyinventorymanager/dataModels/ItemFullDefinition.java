/*
 * Extends ItemPreDefinition with display strings (name, icon and screenshot URLs, type, tier,
 * bucket and quest text), int category codes, long hash references, boolean state flags and nested
 * collections of plugs, stats, interpolations and set perks. The constructor passes its first
 * twenty-seven arguments straight to the superclass and stores each of the other thirty-seven in
 * its matching field. Every getter and setter here just reads or replaces one field, with no check
 * or conversion. Collections are kept by reference, so callers that still hold them share them
 * with this object.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

//This class takes in a lot of info and packages it into an object that's useful for managing and displaying
//many different types of items.

public class ItemFullDefinition extends ItemPreDefinition {
    private String mItemName;
    private String mIconUrl;
    private String mSecondaryIconUrl;
    private String mEmblemIconOverlay;
    private String mEmblemJustBackground;
    private String mScreenshotUrl;
    private String mItemTypeName;
    //Has a value of the string within DestinyTierTypeDefinition -> tierTypeName
    private String mTierTypeName;
    private String mWatermarkIconUrl;
    private String mFeaturedWatermarkIconUrl;
    private String mDescription;
    /**
     * Separate from the int bucketHash given to the superclass; setting one does not change the
     * other, and nothing checks that they agree.
     */
    private String mBucketName;
    private String mSecondaryBucketName;
    private String mQuestLineName;
    private String mQuestDescription;
    /**
     * These three codes are raw ints with no range or enum check, so any value passed in is
     * returned unchanged.
     */
    private int mClassType;
    private int mAmmoType;
    private int mViewType;
    /**
     * Held as long, unlike the int hash and bucketHash passed to the superclass, so a value such
     * as 3000000000 fits here without wrapping negative.
     */
    private long mStatGroupHash, mSandboxPerkHash, mLoreHash, mEquipableItemSetHash, mVendorHash;
    /**
     * Independent flags: the constructor accepts any combination, so for example isCrafted and
     * isAdept may both be true at once.
     */
    private boolean isLocked, isTracked, isMasterwork, isCrafted, isHighlightedObjective;
    /**
     * Read by hasDuplicate() and written by setDuplicate(), whose names differ from the is/set
     * pattern used for the other flags.
     */
    private boolean hasDuplicate;
    private boolean isFeaturedItem, isHolofoil, isAdept, isEnhanced;
    /**
     * The outer list holds inner lists of NodeDefinition; only the outer reference is stored, so
     * the inner lists are shared as well.
     */
    private ArrayList<ArrayList<NodeDefinition>> mCompletePlugsList;
    /**
     * Keyed by String like the stats map given to the superclass; a missing key yields null from
     * get.
     */
    private HashMap<String, StatInfo> mInvestmentStatsMap;
    private HashMap<String, InterpolationInfo> mInterpolationMap;
    private ArrayList<NodeDefinition> mArmorSetPerksList;

    /**
     * Takes sixty-four arguments, many of the same type in a row, so swapping two neighbours such
     * as two booleans or two String URLs compiles silently and stores values in the wrong fields.
     */
    public ItemFullDefinition(long itemHash, long itemInstanceId, long versionNumber, long sortOrder,
                              String characterId, String membershipId,
                              int itemType, int tierType, int damageType, int equippingStatus, int hash,
                              int maxStackSize, int powerCap, int primaryStat, int bucketHash, int stackSize,
                              int defaultDamageType, int location, int transferStatus, boolean canEquip,
                              HashMap<String, StatInfo> stats,
                              ArrayList<ObjectiveInfo> objectives,
                              HashMap<Long, ArrayList<ObjectiveInfo>> objectivesByHash,
                              ArrayList<PlugInfo> plugs,
                              HashMap<Integer, ArrayList<PlugInfo>> plugsByCategory,
                              ArrayList<VendorCurrencyInfo> vendorCurrencies,
                              ArrayList<String> tags, String itemName, String iconUrl, String secondaryIconUrl,
                              String emblemIconOverlay, String emblemJustBackground, String screenshotUrl,
                              String itemTypeName, String tierTypeName,
                              String watermarkIconUrl, String featuredWatermarkIconUrl, String description,
                              String bucketName, String secondaryBucketName, String questLineName,
                              String questDescription, int classType, int ammoType, int viewType,
                              long statGroupHash, long sandboxPerkHash, long loreHash,
                              long equipableItemSetHash, long vendorHash, boolean isLocked,
                              boolean isTracked, boolean isMasterwork, boolean isCrafted,
                              boolean isHighlightedObjective, boolean hasDuplicate,
                              boolean isFeaturedItem, boolean isHolofoil, boolean isAdept,
                              boolean isEnhanced, ArrayList<ArrayList<NodeDefinition>> completePlugsList,
                              HashMap<String, StatInfo> investmentStatsMap,
                              HashMap<String, InterpolationInfo> interpolationMap,
                              ArrayList<NodeDefinition> armorSetPerksList) {
        // Java requires this super call first. Its arguments follow the constructor's parameter
        // order, so the superclass sees tierType, damageType and the other ints exactly as the
        // caller listed them.
        super(itemHash, itemInstanceId, versionNumber, sortOrder, characterId, membershipId,
                itemType, tierType, damageType, equippingStatus, hash, maxStackSize,
                powerCap, primaryStat, bucketHash, stackSize, defaultDamageType, location, transferStatus,
                canEquip, stats, objectives, objectivesByHash, plugs,
                plugsByCategory, vendorCurrencies, tags);
        // From here each argument lands in its own field with no copying, defaulting or null
        // check; a null string stays null until a setter replaces it.
        mItemName = itemName;
        mIconUrl = iconUrl;
        mSecondaryIconUrl = secondaryIconUrl;
        mEmblemIconOverlay = emblemIconOverlay;
        mEmblemJustBackground = emblemJustBackground;
        mScreenshotUrl = screenshotUrl;
        mItemTypeName = itemTypeName;
        mTierTypeName = tierTypeName;
        mWatermarkIconUrl = watermarkIconUrl;
        mFeaturedWatermarkIconUrl = featuredWatermarkIconUrl;
        mDescription = description;
        mBucketName = bucketName;
        mSecondaryBucketName = secondaryBucketName;
        mQuestLineName = questLineName;
        mQuestDescription = questDescription;
        mClassType = classType;
        mAmmoType = ammoType;
        mViewType = viewType;
        mStatGroupHash = statGroupHash;
        mSandboxPerkHash = sandboxPerkHash;
        mLoreHash = loreHash;
        mEquipableItemSetHash = equipableItemSetHash;
        mVendorHash = vendorHash;
        // Copied unchanged, so the flag state is whatever the caller computed; nothing derives
        // these from the superclass values.
        this.isLocked = isLocked;
        this.isTracked = isTracked;
        this.isMasterwork = isMasterwork;
        this.isCrafted = isCrafted;
        this.isHighlightedObjective = isHighlightedObjective;
        this.hasDuplicate = hasDuplicate;
        this.isFeaturedItem = isFeaturedItem;
        this.isHolofoil = isHolofoil;
        this.isAdept = isAdept;
        this.isEnhanced = isEnhanced;
        // These four collections are kept by reference, so later changes made through the caller's
        // variables show up through the getters.
        mCompletePlugsList = completePlugsList;
        mInvestmentStatsMap = investmentStatsMap;
        mInterpolationMap = interpolationMap;
        mArmorSetPerksList = armorSetPerksList;
    }


    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getSecondaryIconUrl() {
        return mSecondaryIconUrl;
    }

    public void setSecondaryIconUrl(String secondaryIconUrl) {
        mSecondaryIconUrl = secondaryIconUrl;
    }

    public String getEmblemIconOverlay() {
        return mEmblemIconOverlay;
    }

    public void setEmblemIconOverlay(String emblemIconOverlay) {
        mEmblemIconOverlay = emblemIconOverlay;
    }

    public String getEmblemJustBackground() {
        return mEmblemJustBackground;
    }

    public void setEmblemJustBackground(String emblemJustBackground) {
        mEmblemJustBackground = emblemJustBackground;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        mScreenshotUrl = screenshotUrl;
    }

    public String getItemTypeName() {
        return mItemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        mItemTypeName = itemTypeName;
    }

    /**
     * Separate from the int tierType passed to the superclass; changing one through its setter
     * leaves the other as it was.
     */
    public String getTierTypeName() {
        return mTierTypeName;
    }

    public void setTierTypeName(String tierTypeName) {
        mTierTypeName = tierTypeName;
    }

    public String getWatermarkIconUrl() {
        return mWatermarkIconUrl;
    }

    public void setWatermarkIconUrl(String watermarkIconUrl) {
        mWatermarkIconUrl = watermarkIconUrl;
    }

    public String getFeaturedWatermarkIconUrl() {
        return mFeaturedWatermarkIconUrl;
    }

    public void setFeaturedWatermarkIconUrl(String featuredWatermarkIconUrl) {
        mFeaturedWatermarkIconUrl = featuredWatermarkIconUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getSecondaryBucketName() {
        return mSecondaryBucketName;
    }

    public void setSecondaryBucketName(String secondaryBucketName) {
        mSecondaryBucketName = secondaryBucketName;
    }

    public String getQuestLineName() {
        return mQuestLineName;
    }

    public void setQuestLineName(String questLineName) {
        mQuestLineName = questLineName;
    }

    public String getQuestDescription() {
        return mQuestDescription;
    }

    public void setQuestDescription(String questDescription) {
        mQuestDescription = questDescription;
    }

    public int getClassType() {
        return mClassType;
    }

    public void setClassType(int classType) {
        mClassType = classType;
    }

    public int getAmmoType() {
        return mAmmoType;
    }

    public void setAmmoType(int ammoType) {
        mAmmoType = ammoType;
    }

    /**
     * Returns the stored int as given, with no check against any set of known view types.
     */
    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public long getStatGroupHash() {
        return mStatGroupHash;
    }

    public void setStatGroupHash(long statGroupHash) {
        mStatGroupHash = statGroupHash;
    }

    public long getSandboxPerkHash() {
        return mSandboxPerkHash;
    }

    public void setSandboxPerkHash(long sandboxPerkHash) {
        mSandboxPerkHash = sandboxPerkHash;
    }

    public long getLoreHash() {
        return mLoreHash;
    }

    public void setLoreHash(long loreHash) {
        mLoreHash = loreHash;
    }

    /**
     * Like the other hash getters, returns the raw long; zero is stored like any other value and
     * is not treated as missing here.
     */
    public long getEquipableItemSetHash() {
        return mEquipableItemSetHash;
    }

    public void setEquipableItemSetHash(long equipableItemSetHash) {
        mEquipableItemSetHash = equipableItemSetHash;
    }

    public long getVendorHash() {
        return mVendorHash;
    }

    public void setVendorHash(long vendorHash) {
        mVendorHash = vendorHash;
    }

    /**
     * Returns this object's flag only; setLocked changes this copy and nothing outside it.
     */
    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public void setTracked(boolean tracked) {
        isTracked = tracked;
    }

    public boolean isMasterwork() {
        return isMasterwork;
    }

    public void setMasterwork(boolean masterwork) {
        isMasterwork = masterwork;
    }

    public boolean isCrafted() {
        return isCrafted;
    }

    public void setCrafted(boolean crafted) {
        isCrafted = crafted;
    }

    public boolean isHighlightedObjective() {
        return isHighlightedObjective;
    }

    public void setHighlightedObjective(boolean highlightedObjective) {
        isHighlightedObjective = highlightedObjective;
    }

    public boolean hasDuplicate() {
        return hasDuplicate;
    }

    /**
     * Sets the field read by hasDuplicate(); nothing here searches for an actual duplicate item.
     */
    public void setDuplicate(boolean duplicate) {
        hasDuplicate = duplicate;
    }

    public boolean isFeaturedItem() {
        return isFeaturedItem;
    }

    public void setFeaturedItem(boolean featuredItem) {
        isFeaturedItem = featuredItem;
    }

    public boolean isHolofoil() {
        return isHolofoil;
    }

    public void setHolofoil(boolean holofoil) {
        isHolofoil = holofoil;
    }

    public boolean isAdept() {
        return isAdept;
    }

    public void setAdept(boolean adept) {
        isAdept = adept;
    }

    public boolean isEnhanced() {
        return isEnhanced;
    }

    public void setEnhanced(boolean enhanced) {
        isEnhanced = enhanced;
    }

    /**
     * Returns the live nested list, not a copy, so editing it or its inner lists changes this
     * item.
     */
    public ArrayList<ArrayList<NodeDefinition>> getCompletePlugsList() {
        return mCompletePlugsList;
    }

    public void setCompletePlugsList(ArrayList<ArrayList<NodeDefinition>> completePlugsList) {
        mCompletePlugsList = completePlugsList;
    }

    public HashMap<String, StatInfo> getInvestmentStatsMap() {
        return mInvestmentStatsMap;
    }

    public void setInvestmentStatsMap(HashMap<String, StatInfo> investmentStatsMap) {
        mInvestmentStatsMap = investmentStatsMap;
    }

    /**
     * Each value is an InterpolationInfo keyed by String; a key with no entry returns null from
     * get.
     */
    public HashMap<String, InterpolationInfo> getInterpolationMap() {
        return mInterpolationMap;
    }

    public void setInterpolationMap(HashMap<String, InterpolationInfo> interpolationMap) {
        mInterpolationMap = interpolationMap;
    }

    public ArrayList<NodeDefinition> getArmorSetPerksList() {
        return mArmorSetPerksList;
    }

    /**
     * Replaces the whole list reference; passing null leaves getArmorSetPerksList returning null.
     */
    public void setArmorSetPerksList(ArrayList<NodeDefinition> armorSetPerksList) {
        mArmorSetPerksList = armorSetPerksList;
    }
}
