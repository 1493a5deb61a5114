/*
 * Holds the raw per-instance values of one inventory item: hashes and IDs, quantity, transfer
 * status, levels, owning character, energy values and an armour flag. It also holds an override
 * style hash, a version number and an item state, which D2ItemCompleteDefinition does not have.
 * Unlike that class, it carries no names, description, image URLs or primitive state flags. Bucket
 * hash, item hash, item ID, quantity, transfer status and light level are set only by the
 * constructor; every other field has a setter.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class D2ItemPreDefinition {
    private String mBucketHash;
    private Integer mRequiredLevel;
    private String mItemHash;
    private String mItemId;
    private Integer mQuantity;
    private Integer mTransferStatus;
    private Integer mLightLevel;
    private String mDamageTypeHash;
    private Integer mCharacterIndex;
    private String mCharacterId;
    private Integer mEnergyType;
    private Integer mEnergyCapacity;
    private Integer mEnergyUsed;
    private Integer mEnergyUnused;
    /**
     * Boxed Boolean, so it can be null; isArmorV2() returns it unchanged, and unboxing a null
     * result throws NullPointerException.
     */
    private Boolean isArmorV2;
    /**
     * Stored as a String like the other hashes here; nothing checks it against the item hash.
     */
    private String mOverrideStyleItemHash;
    private Integer mVersionNumber;
    private Integer mItemState;

    /**
     * Parameter order differs from field order, with requiredLevel after lightLevel. quantity,
     * transferStatus, lightLevel and requiredLevel are four Integers in a row, as are the four
     * energy values and the final versionNumber and itemState pair. A misplaced argument therefore
     * compiles and lands in the wrong field.
     */
    public D2ItemPreDefinition(
            String bucketHash,
            String itemHash,
            String itemId,
            Integer quantity,
            Integer transferStatus,
            Integer lightLevel,
            Integer requiredLevel,
            String damageTypeHash,
            Integer characterIndex,
            String characterId,
            Integer energyType,
            Integer energyCapacity,
            Integer energyUsed,
            Integer energyUnused,
            Boolean isArmorV2,
            String overrideStyleItemHash,
            Integer versionNumber,
            Integer itemState
    ) {
        mBucketHash = bucketHash;
        mRequiredLevel = requiredLevel;
        mItemHash = itemHash;
        mItemId = itemId;
        mQuantity = quantity;
        mTransferStatus = transferStatus;
        mLightLevel = lightLevel;
        mDamageTypeHash = damageTypeHash;
        mCharacterIndex = characterIndex;
        mCharacterId = characterId;
        mEnergyType = energyType;
        mEnergyCapacity = energyCapacity;
        mEnergyUsed = energyUsed;
        mEnergyUnused = energyUnused;
        // this. is required because the field and the parameter share the name isArmorV2.
        this.isArmorV2 = isArmorV2;
        mOverrideStyleItemHash = overrideStyleItemHash;
        mVersionNumber = versionNumber;
        mItemState = itemState;
    }

    public Integer getRequiredLevel() {
        return mRequiredLevel;
    }

    public void setRequiredLevel(Integer requiredLevel) {
        mRequiredLevel = requiredLevel;
    }

    public String getItemHash() {
        return mItemHash;
    }

    public String getItemId() {
        return mItemId;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    public String getBucketHash() {
        return mBucketHash;
    }

    public Integer getTransferStatus() {
        return mTransferStatus;
    }

    public Integer getLightLevel() {
        return mLightLevel;
    }

    public String getDamageTypeHash() {
        return mDamageTypeHash;
    }

    public void setDamageTypeHash(String damageTypeHash) {
        mDamageTypeHash = damageTypeHash;
    }

    public Integer getCharacterIndex() {
        return mCharacterIndex;
    }

    public void setCharacterIndex(Integer characterIndex) {
        mCharacterIndex = characterIndex;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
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

    public Boolean isArmorV2() {
        return isArmorV2;
    }

    public void setArmorV2(Boolean armorV2) {
        isArmorV2 = armorV2;
    }

    public String getOverrideStyleItemHash() {
        return mOverrideStyleItemHash;
    }

    public void setOverrideStyleItemHash(String overrideStyleItemHash) {
        mOverrideStyleItemHash = overrideStyleItemHash;
    }

    public Integer getVersionNumber() {
        return mVersionNumber;
    }

    public void setVersionNumber(Integer versionNumber) {
        mVersionNumber = versionNumber;
    }

    public Integer getItemState() {
        return mItemState;
    }

    public void setItemState(Integer itemState) {
        mItemState = itemState;
    }
}
