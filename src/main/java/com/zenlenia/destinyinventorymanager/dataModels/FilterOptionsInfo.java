/*
 * Holds four on/off filter switches (damage type, rarity, weapon type, class type) and an int
 * index for each, and carries them across an Android Parcel. writeToParcel flattens the four flags
 * as bytes and then the four indexes as ints. The Parcel constructor, reached through CREATOR, and
 * readFromParcel read them back in that same order, so the write and both reads must change
 * together. Each index is kept even while its flag is false.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterOptionsInfo implements Parcelable {
    private boolean isFilteringDamageType, isFilteringRarity, isFilteringWeaponType, isFilteringClassType;
    /**
     * No range is checked, so any int, negative included, is stored and parceled as given.
     */
    private int mDamageTypeIndex, mRarityIndex, mWeaponTypeIndex, mClassTypeIndex;

    public FilterOptionsInfo(boolean isFilteringDamageType, boolean isFilteringRarity,
                             boolean isFilteringWeaponType, boolean isFilteringClassType,
                             int damageTypeIndex, int rarityIndex,
                             int weaponTypeIndex, int classTypeIndex) {
        this.isFilteringDamageType = isFilteringDamageType;
        this.isFilteringRarity = isFilteringRarity;
        this.isFilteringWeaponType = isFilteringWeaponType;
        this.isFilteringClassType = isFilteringClassType;
        mDamageTypeIndex = damageTypeIndex;
        mRarityIndex = rarityIndex;
        mWeaponTypeIndex = weaponTypeIndex;
        mClassTypeIndex = classTypeIndex;
    }

    public boolean isFilteringDamageType() {
        return isFilteringDamageType;
    }

    public void setFilteringDamageType(boolean filteringDamageType) {
        isFilteringDamageType = filteringDamageType;
    }

    public boolean isFilteringRarity() {
        return isFilteringRarity;
    }

    public void setFilteringRarity(boolean filteringRarity) {
        isFilteringRarity = filteringRarity;
    }

    public boolean isFilteringWeaponType() {
        return isFilteringWeaponType;
    }

    public void setFilteringWeaponType(boolean filteringWeaponType) {
        isFilteringWeaponType = filteringWeaponType;
    }

    public boolean isFilteringClassType() {
        return isFilteringClassType;
    }

    public void setFilteringClassType(boolean filteringClassType) {
        isFilteringClassType = filteringClassType;
    }

    public int getDamageTypeIndex() {
        return mDamageTypeIndex;
    }

    public void setDamageTypeIndex(int damageTypeIndex) {
        mDamageTypeIndex = damageTypeIndex;
    }

    public int getRarityIndex() {
        return mRarityIndex;
    }

    public void setRarityIndex(int rarityIndex) {
        mRarityIndex = rarityIndex;
    }

    public int getWeaponTypeIndex() {
        return mWeaponTypeIndex;
    }

    public void setWeaponTypeIndex(int weaponTypeIndex) {
        mWeaponTypeIndex = weaponTypeIndex;
    }

    public int getClassTypeIndex() {
        return mClassTypeIndex;
    }

    public void setClassTypeIndex(int classTypeIndex) {
        mClassTypeIndex = classTypeIndex;
    }

    //Parcelable methods below

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors, and only bytes and ints are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 for true and 0 for false, and these eight writes in this
        // order form the layout. For example, filtering only rarity with rarity index 3 writes
        // bytes 0,1,0,0 and then four ints with 3 in second place.
        dest.writeByte(this.isFilteringDamageType ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFilteringRarity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFilteringWeaponType ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFilteringClassType ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mDamageTypeIndex);
        dest.writeInt(this.mRarityIndex);
        dest.writeInt(this.mWeaponTypeIndex);
        dest.writeInt(this.mClassTypeIndex);
    }

    /**
     * Refills this existing object rather than making a new one, and it must read in the same
     * order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        // Any nonzero byte reads as true, not just 1.
        this.isFilteringDamageType = source.readByte() != 0;
        this.isFilteringRarity = source.readByte() != 0;
        this.isFilteringWeaponType = source.readByte() != 0;
        this.isFilteringClassType = source.readByte() != 0;
        this.mDamageTypeIndex = source.readInt();
        this.mRarityIndex = source.readInt();
        this.mWeaponTypeIndex = source.readInt();
        this.mClassTypeIndex = source.readInt();
    }

    /**
     * Mirrors writeToParcel field for field; reordering either side shifts every later value into
     * the wrong field.
     */
    protected FilterOptionsInfo(Parcel in) {
        this.isFilteringDamageType = in.readByte() != 0;
        this.isFilteringRarity = in.readByte() != 0;
        this.isFilteringWeaponType = in.readByte() != 0;
        this.isFilteringClassType = in.readByte() != 0;
        this.mDamageTypeIndex = in.readInt();
        this.mRarityIndex = in.readInt();
        this.mWeaponTypeIndex = in.readInt();
        this.mClassTypeIndex = in.readInt();
    }

    /**
     * Android finds this public static final field by name to rebuild the object from a parcel.
     */
    public static final Creator<FilterOptionsInfo> CREATOR = new Creator<FilterOptionsInfo>() {
        @Override
        public FilterOptionsInfo createFromParcel(Parcel source) {
            return new FilterOptionsInfo(source);
        }

        @Override
        public FilterOptionsInfo[] newArray(int size) {
            // Every slot of the new array starts as null.
            return new FilterOptionsInfo[size];
        }
    };
}
