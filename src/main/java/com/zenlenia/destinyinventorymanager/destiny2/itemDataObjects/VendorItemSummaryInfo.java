/*
 * Bundles everything shown about one vendor item, from name, type and description strings through
 * image URLs, class, damage, ammo and energy codes, power values and a rating, into one
 * Serializable object. The 24-argument constructor copies each argument into its field in order,
 * and every getter and setter afterwards reads or replaces a single field with no checks or
 * derived values. The cost map is held by reference, so edits made through getItemCostMap change
 * the stored map.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Every field type is Serializable, but no serialVersionUID is declared, so the JVM computes one
 * from the class shape; adding, removing or retyping a field makes previously serialized instances
 * throw InvalidClassException on read.
 */
public class VendorItemSummaryInfo implements Serializable{

    private String mItemName;
    private String mBucketName;
    private String mItemType;
    private String mIconUrl;
    private String mItemDescription;
    private String mScreenshotUrl;
    /**
     * classType, ammoType and energyType are raw Integer codes passed through unchanged; this
     * class maps none of them to names.
     */
    private Integer mClassType;
    private Long mItemHash;
    private Long mDamageType;
    /**
     * Uses Long keys, so a lookup with an int literal such as get(7) autoboxes to Integer and
     * misses a 7L key.
     */
    private HashMap<Long, Integer> mItemCostMap;
    private String mFailureText;
    private String mCategoryName;
    private String mTierTypeName;
    private String mBannerUrl;
    /**
     * Boxed Double, so the rating can be null as distinct from 0.0, and unboxing null throws
     * NullPointerException.
     */
    private Double mAverageRating;
    private Integer mAmmoType;
    private Integer mEnergyType;
    /**
     * Capacity, used and unused energy are three independent fields; nothing here keeps unused
     * equal to capacity minus used, so for capacity 10 and used 4 a caller must pass 6 itself if
     * the three are to agree.
     */
    private Integer mEnergyCapacity;
    private Integer mEnergyUsed;
    private Integer mEnergyUnused;
    /**
     * Named without the m prefix and shared with the isArmorV2() getter; as a Boolean it can be
     * null, and an if on the getter's null result throws NullPointerException.
     */
    private Boolean isArmorV2;
    private Integer mPowerLevel;
    private Integer mPowerCap;
    private String mWatermarkUrl;

    /**
     * Six String parameters lead and several runs of Integers follow, so arguments swapped within
     * a run still compile and land in the wrong field; callers must match this order exactly.
     */
    public VendorItemSummaryInfo(String itemName, String bucketName, String itemType, String iconUrl,
                                 String itemDescription, String screenshotUrl, Integer classType,
                                 Long itemHash, Long damageType, HashMap<Long, Integer> itemCostMap,
                                 String failureText, String categoryName, String tierTypeName,
                                 String bannerUrl, Double averageRating, Integer ammoType,
                                 Integer energyType, Integer energyCapacity, Integer energyUsed,
                                 Integer energyUnused, Boolean isArmorV2, Integer powerLevel,
                                 Integer powerCap, String watermarkUrl) {
        this.mItemName = itemName;
        this.mBucketName = bucketName;
        this.mItemType = itemType;
        this.mIconUrl = iconUrl;
        this.mItemDescription = itemDescription;
        this.mScreenshotUrl = screenshotUrl;
        this.mClassType = classType;
        this.mItemHash = itemHash;
        this.mDamageType = damageType;
        this.mItemCostMap = itemCostMap;
        this.mFailureText = failureText;
        this.mCategoryName = categoryName;
        this.mTierTypeName = tierTypeName;
        this.mBannerUrl = bannerUrl;
        this.mAverageRating = averageRating;
        this.mAmmoType = ammoType;
        this.mEnergyType = energyType;
        this.mEnergyCapacity = energyCapacity;
        this.mEnergyUsed = energyUsed;
        this.mEnergyUnused = energyUnused;
        this.isArmorV2 = isArmorV2;
        this.mPowerLevel = powerLevel;
        this.mPowerCap = powerCap;
        this.mWatermarkUrl = watermarkUrl;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        this.mBucketName = bucketName;
    }

    public String getItemType() {
        return mItemType;
    }

    public void setItemType(String itemType) {
        this.mItemType = itemType;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getItemDescription() {
        return mItemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.mItemDescription = itemDescription;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.mScreenshotUrl = screenshotUrl;
    }

    public Integer getClassType() {
        return mClassType;
    }

    public void setClassType(Integer classType) {
        this.mClassType = classType;
    }

    public Long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(Long itemHash) {
        this.mItemHash = itemHash;
    }

    public Long getDamageType() {
        return mDamageType;
    }

    public void setDamageType(Long damageType) {
        this.mDamageType = damageType;
    }

    public HashMap<Long, Integer> getItemCostMap() {
        return mItemCostMap;
    }

    public void setItemCostMap(HashMap<Long, Integer> itemCostMap) {
        this.mItemCostMap = itemCostMap;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public String getTierTypeName() {
        return mTierTypeName;
    }

    public void setTierTypeName(String tierTypeName) {
        this.mTierTypeName = tierTypeName;
    }

    public String getFailureText() {
        return mFailureText;
    }

    public void setFailureText(String failureText) {
        this.mFailureText = failureText;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    public Double getAverageRating() {
        return mAverageRating;
    }

    public void setAverageRating(Double averageRating) {
        this.mAverageRating = averageRating;
    }

    public Integer getAmmoType() {
        return mAmmoType;
    }

    public void setAmmoType(Integer ammoType) {
        this.mAmmoType = ammoType;
    }

    public Integer getEnergyType() {
        return mEnergyType;
    }

    public void setEnergyType(Integer energyType) {
        this.mEnergyType = energyType;
    }

    public Integer getEnergyCapacity() {
        return mEnergyCapacity;
    }

    public void setEnergyCapacity(Integer energyCapacity) {
        this.mEnergyCapacity = energyCapacity;
    }

    public Integer getEnergyUsed() {
        return mEnergyUsed;
    }

    public void setEnergyUsed(Integer energyUsed) {
        this.mEnergyUsed = energyUsed;
    }

    public Integer getEnergyUnused() {
        return mEnergyUnused;
    }

    public void setEnergyUnused(Integer energyUnused) {
        this.mEnergyUnused = energyUnused;
    }

    /**
     * Power level and power cap are stored separately and never compared, so a level above the cap
     * is accepted.
     */
    public Integer getPowerLevel() {
        return mPowerLevel;
    }

    public void setPowerLevel(Integer powerLevel) {
        this.mPowerLevel = powerLevel;
    }

    public Boolean isArmorV2() {
        return isArmorV2;
    }

    /**
     * Assigns without this. because the parameter name armorV2 differs from the field, so no
     * shadowing occurs.
     */
    public void setArmorV2(Boolean armorV2) {
        isArmorV2 = armorV2;
    }

    public Integer getPowerCap() {
        return mPowerCap;
    }

    public void setPowerCap(Integer powerCap) {
        this.mPowerCap = powerCap;
    }

    public String getWatermarkUrl() {
        return mWatermarkUrl;
    }

    public void setWatermarkUrl(String watermarkUrl) {
        this.mWatermarkUrl = watermarkUrl;
    }
}
