/*
 * Holds one Destiny 1 item: its id and hash, its names, icon and tier, its bucket, its holding
 * character, its class and damage data, its transfer status, light level and quantity. Values are
 * set once by the constructor, and there are no setters.
 */
package com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects;

/**
 * A Destiny 1 item of the account with its definition: what the loadout screens show, save and move.
 * An empty loadout slot is an item without an id.
 */
public class ItemCompleteObject {

    private String mItemId;
    private String mItemName;
    private String mItemTypeName;
    private String mIconUrl;
    private String mTierTypeName;
    private String mBucketName;
    private String mCharacterId;
    private String mDescription;
    private int mCharacterIndex;
    private int mClassType;
    private String mDamageTypeHash;
    /**
     * Stored as given and only reported back; this class attaches no meaning to its values.
     */
    private int mTransferStatus;
    /**
     * Stored as given and only reported back by isGridComplete; nothing here works it out.
     */
    private boolean isGridComplete;
    /**
     * Boxed, so it may be null. getLightLevel returns it unchanged, and unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer mLightLevel;
    private String mItemHash;
    private int mDamageType;
    /**
     * Boxed like the light level, so a null quantity comes back from getQuantity as null.
     */
    private Integer mQuantity;
    private String mBucketHash;

    /**
     * The argument order differs from the field order: description comes before bucketName, and
     * tierTypeName comes after classType. Many arguments are Strings, so swapping two of them
     * still compiles and quietly stores the wrong value.
     */
    public ItemCompleteObject(String itemId, String itemName, String itemTypeName, String iconUrl, String description,
                              String bucketName, String characterId, String damageTypeHash, int characterIndex, int classType,
                              String tierTypeName, int transferStatus, boolean isGridComplete, Integer lightLevel,
                              String itemHash, int damageType, Integer quantity, String bucketHash) {
        this.mItemId = itemId;
        this.mItemName = itemName;
        this.mItemTypeName = itemTypeName;
        this.mIconUrl = iconUrl;
        this.mTierTypeName = tierTypeName;
        this.mBucketName = bucketName;
        this.mCharacterId = characterId;
        this.mDescription = description;
        this.mCharacterIndex = characterIndex;
        this.mClassType = classType;
        this.mDamageTypeHash = damageTypeHash;
        this.mTransferStatus = transferStatus;
        this.isGridComplete = isGridComplete;
        this.mLightLevel = lightLevel;
        this.mItemHash = itemHash;
        this.mDamageType = damageType;
        this.mQuantity = quantity;
        this.mBucketHash = bucketHash;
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

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getTierTypeName() {
        return mTierTypeName;
    }

    public String getBucketName() {
        return mBucketName;
    }

    /** The character holding the item; null when it is in the vault. */
    public String getCharacterId() {
        return mCharacterId;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The index of the holding character in the account's character list; -1 in the vault. */
    public int getCharacterIndex() {
        return mCharacterIndex;
    }

    public int getClassType() {
        return mClassType;
    }

    public String getDamageTypeHash() {
        return mDamageTypeHash;
    }

    public int getTransferStatus() {
        return mTransferStatus;
    }

    public boolean isGridComplete() {
        return isGridComplete;
    }

    public Integer getLightLevel() {
        return mLightLevel;
    }

    public String getItemHash() {
        return mItemHash;
    }

    public Integer getQuantity() {
        return mQuantity;
    }
}
