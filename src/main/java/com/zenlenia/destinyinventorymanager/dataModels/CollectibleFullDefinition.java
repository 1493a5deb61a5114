/*
 * Carries the display and game data for one collectible: eleven text fields, six hashes, four int
 * codes, three flags and a nested CollectibleStateInfo. Android can pass it between components
 * because it is Parcelable. The public constructor fills every field at once, and the getters and
 * setters then read or replace single fields without any checks. writeToParcel and the protected
 * Parcel constructor work as a pair: the constructor reads the values back in exactly the order
 * writeToParcel writes them, so any field that is added, removed or reordered must be changed in
 * both places.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectibleFullDefinition implements Parcelable {

    /**
     * Text values, including icon and screenshot URLs; any of them may be null, since neither the
     * constructor nor the setters check them and Parcel.writeString accepts null.
     */
    private String mName;
    private String mDescription;
    private String mIconUrl;
    private String mWatermarkIconUrl;
    private String mFeaturedWatermarkIconUrl;
    private String mSourceString;
    private String mItemTypeName;
    private String mBucketName;
    private String mScreenshotUrl;
    private String mSecondaryIconUrl;
    private String mTierTypeName;

    /**
     * Hash identifiers kept as long; they are parcelled with writeLong and readLong, so the full
     * 64-bit value survives the round trip.
     */
    private long mItemHash;
    private long mStatHash;
    private long mBucketHash;
    private long mMaterialRequirementHash;
    private long mSandboxPerkHash;
    private long mLoreHash;

    /**
     * Type codes kept as plain ints; nothing in this class limits their range or maps them to
     * names.
     */
    private int mEnergyCost;
    private int mAmmoType;
    private int mDamageType;
    private int mClassType;

    /**
     * Each of these flags is parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean isFeaturedItem;
    private boolean isHolofoil;
    private boolean isAdept;

    /**
     * Sets every field from its matching argument; the state info object is stored by reference,
     * so changes made to it through another holder also show up here.
     */
    public CollectibleFullDefinition(String name, String description, String iconUrl, String watermarkIconUrl, String featuredWatermarkIconUrl,
                                     String sourceString, String itemTypeName, String bucketName, String screenshotUrl, String secondaryIconUrl,
                                     String tierTypeName, long itemHash, long statHash, long bucketHash, long materialRequirementHash, long sandboxPerkHash,
                                     long loreHash, int energyCost, int ammoType, int damageType, int classType, boolean isFeatured, boolean isHolofoil,
                                     boolean isAdept, CollectibleStateInfo collectibleStateInfo) {
        mName = name;
        mDescription = description;
        mIconUrl = iconUrl;
        mWatermarkIconUrl = watermarkIconUrl;
        mFeaturedWatermarkIconUrl = featuredWatermarkIconUrl;
        mSourceString = sourceString;
        mItemTypeName = itemTypeName;
        mBucketName = bucketName;
        mScreenshotUrl = screenshotUrl;
        mSecondaryIconUrl = secondaryIconUrl;
        mTierTypeName = tierTypeName;

        mItemHash = itemHash;
        mStatHash = statHash;
        mBucketHash = bucketHash;
        mMaterialRequirementHash = materialRequirementHash;
        mSandboxPerkHash = sandboxPerkHash;
        mLoreHash = loreHash;

        mEnergyCost = energyCost;
        mAmmoType = ammoType;
        mDamageType = damageType;
        mClassType = classType;

        isFeaturedItem = isFeatured;
        this.isHolofoil = isHolofoil;
        this.isAdept = isAdept;

        mCollectibleStateInfo = collectibleStateInfo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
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

    public String getSourceString() {
        return mSourceString;
    }

    public void setSourceString(String sourceString) {
        mSourceString = sourceString;
    }

    public String getItemTypeName() {
        return mItemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        mItemTypeName = itemTypeName;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        mScreenshotUrl = screenshotUrl;
    }

    public String getSecondaryIconUrl() {
        return mSecondaryIconUrl;
    }

    public void setSecondaryIconUrl(String secondaryIconUrl) {
        mSecondaryIconUrl = secondaryIconUrl;
    }

    public String getTierTypeName() {
        return mTierTypeName;
    }

    public void setTierTypeName(String tierTypeName) {
        mTierTypeName = tierTypeName;
    }

    public long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(long itemHash) {
        mItemHash = itemHash;
    }

    public long getStatHash() {
        return mStatHash;
    }

    public void setStatHash(long statHash) {
        mStatHash = statHash;
    }

    public long getBucketHash() {
        return mBucketHash;
    }

    public void setBucketHash(long bucketHash) {
        mBucketHash = bucketHash;
    }

    public long getMaterialRequirementHash() {
        return mMaterialRequirementHash;
    }

    public void setMaterialRequirementHash(long materialRequirementHash) {
        mMaterialRequirementHash = materialRequirementHash;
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

    public int getEnergyCost() {
        return mEnergyCost;
    }

    public void setEnergyCost(int energyCost) {
        mEnergyCost = energyCost;
    }

    public int getAmmoType() {
        return mAmmoType;
    }

    public void setAmmoType(int ammoType) {
        mAmmoType = ammoType;
    }

    public int getDamageType() {
        return mDamageType;
    }

    public void setDamageType(int damageType) {
        mDamageType = damageType;
    }

    public int getClassType() {
        return mClassType;
    }

    public void setClassType(int classType) {
        mClassType = classType;
    }

    public boolean isFeaturedItem() {
        return isFeaturedItem;
    }

    public void setFeaturedItem(boolean isFeaturedItem) {
        this.isFeaturedItem = isFeaturedItem;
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

    public CollectibleStateInfo getCollectibleStateInfo() {
        return mCollectibleStateInfo;
    }

    public void setCollectibleStateInfo(CollectibleStateInfo collectibleStateInfo) {
        mCollectibleStateInfo = collectibleStateInfo;
    }

    /**
     * Declared after the accessors but still part of the parcelled state; it is written last and
     * read last.
     */
    private CollectibleStateInfo mCollectibleStateInfo;

    //Parcel methods
    public static final Creator<CollectibleFullDefinition> CREATOR = new Creator<CollectibleFullDefinition>() {
        @Override
        public CollectibleFullDefinition createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads the fields in the same
            // order that writeToParcel wrote them.
            return new CollectibleFullDefinition(in);
        }

        @Override
        public CollectibleFullDefinition[] newArray(int size) {
            // Lets Android allocate a typed array when an array of these objects is unparcelled;
            // every slot starts as null.
            return new CollectibleFullDefinition[size];
        }
    };

    /**
     * No file descriptors or other special objects are held, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings, then longs, then ints, then flag bytes, then the nested state object; the
     * reading constructor relies on this exact sequence, and a mismatch would shift every value
     * read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mIconUrl);
        dest.writeString(mWatermarkIconUrl);
        dest.writeString(mFeaturedWatermarkIconUrl);
        dest.writeString(mSourceString);
        dest.writeString(mItemTypeName);
        dest.writeString(mBucketName);
        dest.writeString(mScreenshotUrl);
        dest.writeString(mSecondaryIconUrl);
        dest.writeString(mTierTypeName);

        dest.writeLong(mItemHash);
        dest.writeLong(mStatHash);
        dest.writeLong(mBucketHash);
        dest.writeLong(mMaterialRequirementHash);
        dest.writeLong(mSandboxPerkHash);
        dest.writeLong(mLoreHash);

        dest.writeInt(mEnergyCost);
        dest.writeInt(mAmmoType);
        dest.writeInt(mDamageType);
        dest.writeInt(mClassType);

        // Booleans go out as bytes because the reading side turns each byte back into a flag by
        // testing for nonzero.
        dest.writeByte((byte) (isFeaturedItem ? 1 : 0));
        dest.writeByte((byte) (isHolofoil ? 1 : 0));
        dest.writeByte((byte) (isAdept ? 1 : 0));

        // writeParcelable records the nested object's class and passes flags on to its own
        // writeToParcel, which adds the seven state bytes.
        dest.writeParcelable(mCollectibleStateInfo, flags);
    }

    /**
     * Called by CREATOR.createFromParcel; the parcel must be positioned at the first string
     * written by writeToParcel.
     */
    protected CollectibleFullDefinition(Parcel in) {
        mName = in.readString();
        mDescription = in.readString();
        mIconUrl = in.readString();
        mWatermarkIconUrl = in.readString();
        mFeaturedWatermarkIconUrl = in.readString();
        mSourceString = in.readString();
        mItemTypeName = in.readString();
        mBucketName = in.readString();
        mScreenshotUrl = in.readString();
        mSecondaryIconUrl = in.readString();
        mTierTypeName = in.readString();

        mItemHash = in.readLong();
        mStatHash = in.readLong();
        mBucketHash = in.readLong();
        mMaterialRequirementHash = in.readLong();
        mSandboxPerkHash = in.readLong();
        mLoreHash = in.readLong();

        mEnergyCost = in.readInt();
        mAmmoType = in.readInt();
        mDamageType = in.readInt();
        mClassType = in.readInt();

        // Any nonzero byte counts as true, which matches the 1 or 0 written for each flag.
        isFeaturedItem = in.readByte() != 0;
        isHolofoil = in.readByte() != 0;
        isAdept = in.readByte() != 0;

        // Passing CollectibleStateInfo's class loader lets the parcel locate that type when it
        // rebuilds the nested object.
        mCollectibleStateInfo = in.readParcelable(CollectibleStateInfo.class.getClassLoader());
    }
}
