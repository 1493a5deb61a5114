/*
 * Holds the properties of one inventory item as a flat, mutable record: hashes and ids kept as
 * strings, display text and image URLs, numeric stats, energy figures and five status flags. Every
 * value is supplied at once through the positional constructor and read back through getters. Most
 * fields also have setters, but nine do not: bucket hash, description, icon URL, item hash, item
 * id, item name, item type name, light level and tier type name. Those nine keep their constructor
 * values for the life of the object. The class does no validation or derivation and stores exactly
 * what it is given.
 */
package com.zenlenia.destinyinventorymanager.legacy;

public class D2ItemCompleteDefinition {

    /**
     * Hashes and ids are held as String, so comparisons between them must use equals rather than
     * ==.
     */
    private String mBucketHash;
    private String mBucketName;
    private String mDescription;
    private String mIconUrl;
    private String mItemHash;
    private String mItemId;
    private String mItemName;
    private String mItemTypeName;
    /**
     * Numeric fields use boxed types, so each can hold null, and unboxing a null one into an int
     * throws a NullPointerException.
     */
    private Integer mLightLevel;
    private Integer mRequiredLevel;
    private Integer mQuantity;
    private String mTierTypeName;
    private Integer mTransferStatus;
    private String mDamageTypeHash;
    private Integer mClassType;
    private String mCharacterId;
    private Integer mCharacterIndex;
    private String mBannerUrl;
    private String mStatGroupHash;
    private String mScreenshotUrl;
    private Double mAverageRating;
    private Integer mAmmoType;

    /**
     * The four energy values are independent fields. Nothing here computes unused from capacity
     * and used, so a caller that changes one must update the others to keep them consistent.
     */
    private Integer mEnergyType;
    private Integer mEnergyCapacity;
    private Integer mEnergyUsed;
    private Integer mEnergyUnused;
    /**
     * Boxed Boolean, unlike the primitive flags below, so it can be null and must be null-checked
     * before it is used in a condition.
     */
    private Boolean isArmorV2;
    private String mPowerCapHash;
    private String mWatermarkUrl;

    /**
     * Primitive flags that can never be null; the constructor's last five arguments set them.
     */
    private boolean isLocked;
    private boolean isTracked;
    private boolean isMasterwork;
    private boolean isCrafted;
    private boolean isHighLightedObjective;

    /**
     * Arguments are matched only by position, and many neighbours share a type, such as the four
     * energy Integers, the five trailing booleans and the runs of String hashes and names.
     * Swapping two of them still compiles but stores the wrong data. The parameter order also
     * differs from the field order, because characterIndex comes before characterId here.
     */
    public D2ItemCompleteDefinition(String bucketHash, String bucketName, String description, String iconUrl, String itemHash, String itemId, String itemName, String itemTypeName, Integer lightLevel, Integer requiredLevel, Integer quantity, String tierTypeName, Integer transferStatus, String damageTypeHash, Integer classType, Integer characterIndex, String characterId, String bannerUrl, String statGroupHash, String screenshotUrl, Double averageRating, Integer ammoType, Integer energyType, Integer energyCapacity, Integer energyUsed, Integer energyUnused, Boolean isArmorV2, String powerCapHash, String watermarkUrl, boolean isLocked, boolean isTracked, boolean isMasterwork, boolean isCrafted, boolean isHighLightedObjective) {
        mBucketHash = bucketHash;
        mBucketName = bucketName;
        mDescription = description;
        mIconUrl = iconUrl;
        mItemHash = itemHash;
        mItemId = itemId;
        mItemName = itemName;
        mItemTypeName = itemTypeName;
        mLightLevel = lightLevel;
        mRequiredLevel = requiredLevel;
        mQuantity = quantity;
        mTierTypeName = tierTypeName;
        mTransferStatus = transferStatus;
        mDamageTypeHash = damageTypeHash;
        mClassType = classType;
        mCharacterId = characterId;
        mCharacterIndex = characterIndex;
        mBannerUrl = bannerUrl;
        mStatGroupHash = statGroupHash;
        mScreenshotUrl = screenshotUrl;
        mAverageRating = averageRating;
        mAmmoType = ammoType;
        mEnergyType = energyType;
        mEnergyCapacity = energyCapacity;
        mEnergyUsed = energyUsed;
        mEnergyUnused = energyUnused;
        // this. is needed here and for the five flags below because each parameter has the same
        // name as its field. Without it the parameter would be assigned to itself and the field
        // would keep its default of null or false.
        this.isArmorV2 = isArmorV2;
        mPowerCapHash = powerCapHash;
        mWatermarkUrl = watermarkUrl;
        this.isLocked = isLocked;
        this.isTracked = isTracked;
        this.isMasterwork = isMasterwork;
        this.isCrafted = isCrafted;
        this.isHighLightedObjective = isHighLightedObjective;
    }

    public Integer getAmmoType() {
        return mAmmoType;
    }

    public void setAmmoType(Integer ammoType) {
        mAmmoType = ammoType;
    }

    public Double getAverageRating() {
        return mAverageRating;
    }

    public void setAverageRating(Double averageRating) {
        mAverageRating = averageRating;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        mScreenshotUrl = screenshotUrl;
    }

    public String getStatGroupHash() {
        return mStatGroupHash;
    }

    public void setStatGroupHash(String statGroupHash) {
        mStatGroupHash = statGroupHash;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public Integer getRequiredLevel() {
        return mRequiredLevel;
    }

    public void setRequiredLevel(Integer requiredLevel) {
        mRequiredLevel = requiredLevel;
    }

    /**
     * The bucket hash has no setter but the bucket name below does, so updating only the name can
     * leave the two describing different buckets.
     */
    public String getBucketHash() {
        return mBucketHash;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getItemHash() {
        return mItemHash;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemTypeName() {
        return mItemTypeName;
    }

    /**
     * Light level has no setter, unlike the required level, so a different light level needs a new
     * object.
     */
    public Integer getLightLevel() {
        return mLightLevel;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    /**
     * Stored as given, with no check for null or negative values.
     */
    public void setQuantity(Integer quantity) {
        mQuantity = quantity;
    }

    public String getTierTypeName() {
        return mTierTypeName;
    }

    public Integer getTransferStatus() {
        return mTransferStatus;
    }

    public void setTransferStatus(Integer transferStatus) {
        mTransferStatus = transferStatus;
    }

    public String getDamageTypeHash() {
        return mDamageTypeHash;
    }

    public void setDamageTypeHash(String damageTypeHash) {
        mDamageTypeHash = damageTypeHash;
    }

    public Integer getClassType() {
        return mClassType;
    }

    public void setClassType(Integer classType) {
        mClassType = classType;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public Integer getCharacterIndex() {
        return mCharacterIndex;
    }

    public void setCharacterIndex(Integer characterIndex) {
        mCharacterIndex = characterIndex;
    }

    public Integer getEnergyType() {
        return mEnergyType;
    }

    public void setEnergyType(Integer energyType) {
        mEnergyType = energyType;
    }

    public Integer getEnergyCapacity() {
        return mEnergyCapacity;
    }

    public void setEnergyCapacity(Integer energyCapacity) {
        mEnergyCapacity = energyCapacity;
    }

    public Integer getEnergyUsed() {
        return mEnergyUsed;
    }

    public void setEnergyUsed(Integer energyUsed) {
        mEnergyUsed = energyUsed;
    }

    public Integer getEnergyUnused() {
        return mEnergyUnused;
    }

    public void setEnergyUnused(Integer energyUnused) {
        mEnergyUnused = energyUnused;
    }

    /**
     * Returns the boxed field directly, so the result can be null even though the name reads like
     * a plain boolean test.
     */
    public Boolean isArmorV2() {
        return isArmorV2;
    }

    /**
     * Accepts null, which later reaches callers of isArmorV2().
     */
    public void setArmorV2(Boolean armorV2) {
        isArmorV2 = armorV2;
    }

    public String getPowerCapHash() {
        return mPowerCapHash;
    }

    public void setPowerCapHash(String powerCapHash) {
        mPowerCapHash = powerCapHash;
    }

    public String getWatermarkUrl() {
        return mWatermarkUrl;
    }

    public void setWatermarkUrl(String watermarkUrl) {
        mWatermarkUrl = watermarkUrl;
    }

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

    public boolean isHighLightedObjective() {
        return isHighLightedObjective;
    }

    public void setHighLightedObjective(boolean highlightedObjective) {
        isHighLightedObjective = highlightedObjective;
    }
}
