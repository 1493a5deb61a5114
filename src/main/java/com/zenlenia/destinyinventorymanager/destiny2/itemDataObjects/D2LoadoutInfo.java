/*
 * Holds one saved loadout: three numeric hashes, the resolved color and icon URLs, a display name,
 * the owning character id, a slot index, the list of item instance ids and the empty and locked
 * flags. Besides plain getters and setters, it implements Android's Parcelable, so an instance can
 * be passed between components. writeToParcel flattens the fields in a fixed order. The protected
 * Parcel constructor, used by CREATOR, and readFromParcel read them back in that same order, so
 * the three methods must be changed together.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class D2LoadoutInfo implements Parcelable {

    /**
     * Raw 64-bit hashes, kept apart from the URL and name strings below that hold their resolved
     * values.
     */
    private long mColorHash;
    private long mIconHash;
    private long mNameHash;

    private String mColorUrl;
    private String mIconUrl;
    private String mLoadoutName;
    private String mCharacterId;

    /**
     * Plain int, so it is 0 rather than null when never set; the constructor and the parcel read
     * are the only paths that fill it.
     */
    private int mLoadoutIndex;

    /**
     * Holds whatever list reference it is given; neither the constructor nor the setter makes a
     * copy.
     */
    private ArrayList<String> mItemIdsList;

    /**
     * Primitive flags; each crosses the parcel as a single byte.
     */
    private boolean isEmpty;
    private boolean isLocked;

    /**
     * Stores every argument as given, with no checks, so null strings or a null list are kept as
     * null.
     */
    public D2LoadoutInfo(long colorHash,
                         long iconHash,
                         long nameHash,
                         String colorUrl,
                         String iconUrl,
                         String loadoutName,
                         String characterId,
                         int loadoutIndex,
                         ArrayList<String> itemIdsList,
                         boolean isEmpty,
                         boolean isLocked) {
        mColorHash = colorHash;
        mIconHash = iconHash;
        mNameHash = nameHash;
        mColorUrl = colorUrl;
        mIconUrl = iconUrl;
        mLoadoutName = loadoutName;
        mCharacterId = characterId;
        mLoadoutIndex = loadoutIndex;
        mItemIdsList = itemIdsList;
        this.isEmpty = isEmpty;
        this.isLocked = isLocked;
    }

    /**
     * GETTERS
     */

    public long getColorHash() {
        return mColorHash;
    }

    public long getIconHash() {
        return mIconHash;
    }

    public long getNameHash() {
        return mNameHash;
    }

    public String getColorUrl() {
        return mColorUrl;
    }

    public String getIconUrl() { return mIconUrl; }

    public String getLoadoutName() {
        return mLoadoutName;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public int getLoadoutIndex() {
        return mLoadoutIndex;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object and
     * in any later parcel write.
     */
    public ArrayList<String> getItemIdsList() {
        return mItemIdsList;
    }

    public boolean isEmpty() { return isEmpty; }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * SETTERS
     */

    public void setColorHash(long colorHash) {
        mColorHash = colorHash;
    }

    public void setIconHash(long iconHash) {
        mIconHash = iconHash;
    }

    public void setNameHash(long nameHash) {
        mNameHash = nameHash;
    }

    public void setColorUrl(String colorUrl) {
        mColorUrl = colorUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setLoadoutName(String loadoutName) {
        mLoadoutName = loadoutName;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public void setLoadoutIndex(int loadoutIndex) {
        mLoadoutIndex = loadoutIndex;
    }

    public void setItemIdsList(ArrayList<String> itemIdsList) {
        mItemIdsList = itemIdsList;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }

    public void setLocked(boolean locked) {
        this.isLocked = locked;
    }

    /**
     * PARCELABLE
     */

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors; every field is a number, a string or a
        // string list.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the parcel format: three longs, four strings, one int, a string list, then
        // two bytes. Reordering any line here without the same change in both readers shifts every
        // later field.
        dest.writeLong(this.mColorHash);
        dest.writeLong(this.mIconHash);
        dest.writeLong(this.mNameHash);
        dest.writeString(this.mColorUrl);
        dest.writeString(this.mIconUrl);
        dest.writeString(this.mLoadoutName);
        dest.writeString(this.mCharacterId);
        dest.writeInt(this.mLoadoutIndex);
        // A null list is written as a length of -1, and createStringArrayList turns that back into
        // null, so a missing list survives the round trip.
        dest.writeStringList(this.mItemIdsList);
        // Booleans travel as 1 or 0. The readers test for != 0, so any non-zero byte reads back as
        // true.
        dest.writeByte(this.isEmpty ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites all eleven fields from the parcel's current read position. It assumes that
     * position is at the start of a block written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.mColorHash = source.readLong();
        this.mIconHash = source.readLong();
        this.mNameHash = source.readLong();
        this.mColorUrl = source.readString();
        this.mIconUrl = source.readString();
        this.mLoadoutName = source.readString();
        this.mCharacterId = source.readString();
        this.mLoadoutIndex = source.readInt();
        this.mItemIdsList = source.createStringArrayList();
        this.isEmpty = source.readByte() != 0;
        this.isLocked = source.readByte() != 0;
    }

    /**
     * Repeats readFromParcel step for step. CREATOR builds each unparcelled instance through this
     * constructor.
     */
    protected D2LoadoutInfo(Parcel in) {
        this.mColorHash = in.readLong();
        this.mIconHash = in.readLong();
        this.mNameHash = in.readLong();
        this.mColorUrl = in.readString();
        this.mIconUrl = in.readString();
        this.mLoadoutName = in.readString();
        this.mCharacterId = in.readString();
        this.mLoadoutIndex = in.readInt();
        this.mItemIdsList = in.createStringArrayList();
        this.isEmpty = in.readByte() != 0;
        this.isLocked = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<D2LoadoutInfo> CREATOR = new Creator<D2LoadoutInfo>() {
        @Override
        public D2LoadoutInfo createFromParcel(Parcel source) {
            return new D2LoadoutInfo(source);
        }

        @Override
        public D2LoadoutInfo[] newArray(int size) {
            return new D2LoadoutInfo[size];
        }
    };
}
