/*
 * Describes one loadout as a mutable object that can be passed between Android components as a
 * Parcelable and copied with clone. writeToParcel writes the eleven fields in a fixed order. The
 * Parcel constructor, used by CREATOR, and readFromParcel both read them back in exactly that
 * order, with the two flags carried as single bytes.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LoadoutFullDefinition implements Parcelable, Cloneable {
    private long mColorHash;
    private long mIconHash;
    private long mNameHash;
    private String mColorUrl;
    private String mIconUrl;
    private String mLoadoutName;
    private String mCharacterId;
    private int mLoadoutIndex;
    private ArrayList<String> mInstanceIdsList;
    private boolean isEmpty;
    private boolean isLocked;

    public LoadoutFullDefinition(long mColorHash, long mIconHash, long mNameHash, String mColorUrl, String mIconUrl, String mLoadoutName, String mCharacterId, int mLoadoutIndex, ArrayList<String> mInstanceIdsList, boolean isEmpty, boolean isLocked) {
        this.mColorHash = mColorHash;
        this.mIconHash = mIconHash;
        this.mNameHash = mNameHash;
        this.mColorUrl = mColorUrl;
        this.mIconUrl = mIconUrl;
        this.mLoadoutName = mLoadoutName;
        this.mCharacterId = mCharacterId;
        this.mLoadoutIndex = mLoadoutIndex;
        this.mInstanceIdsList = mInstanceIdsList;
        this.isEmpty = isEmpty;
        this.isLocked = isLocked;
    }

    public long getColorHash() {
        return mColorHash;
    }

    public void setColorHash(long mColorHash) {
        this.mColorHash = mColorHash;
    }

    public long getIconHash() {
        return mIconHash;
    }

    public void setIconHash(long mIconHash) {
        this.mIconHash = mIconHash;
    }

    public long getNameHash() {
        return mNameHash;
    }

    public void setNameHash(long mNameHash) {
        this.mNameHash = mNameHash;
    }

    public String getColorUrl() {
        return mColorUrl;
    }

    public void setColorUrl(String mColorUrl) {
        this.mColorUrl = mColorUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getLoadoutName() {
        return mLoadoutName;
    }

    public void setLoadoutName(String mLoadoutName) {
        this.mLoadoutName = mLoadoutName;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public void setCharacterId(String mCharacterId) {
        this.mCharacterId = mCharacterId;
    }

    public int getLoadoutIndex() {
        return mLoadoutIndex;
    }

    public void setLoadoutIndex(int mLoadoutIndex) {
        this.mLoadoutIndex = mLoadoutIndex;
    }

    public ArrayList<String> getInstanceIdsList() {
        return mInstanceIdsList;
    }

    public void setInstanceIdsList(ArrayList<String> mInstanceIdsList) {
        this.mInstanceIdsList = mInstanceIdsList;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public boolean isLocked() { return isLocked; }

    public void setLocked(boolean locked) { isLocked = locked; }

    /**
     * Android rebuilds parcelled objects through this field, so it must stay public, static, final
     * and named CREATOR, or unparceling fails at runtime.
     */
    public static final Parcelable.Creator<LoadoutFullDefinition> CREATOR
            = new Parcelable.Creator<LoadoutFullDefinition>() {
        @Override
        public LoadoutFullDefinition createFromParcel(Parcel in) {
            return new LoadoutFullDefinition(in);
        }

        @Override
        public LoadoutFullDefinition[] newArray(int size) {
            return new LoadoutFullDefinition[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. It must match readFromParcel and the Parcel constructor
     * field for field, or every later value is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mColorHash);
        dest.writeLong(mIconHash);
        dest.writeLong(mNameHash);
        dest.writeString(mColorUrl);
        dest.writeString(mIconUrl);
        dest.writeString(mLoadoutName);
        dest.writeString(mCharacterId);
        dest.writeInt(mLoadoutIndex);
        // The list is written with its strings, and the readers rebuild it with
        // createStringArrayList into a new ArrayList.
        dest.writeStringList(mInstanceIdsList);
        // Booleans are written as 1 or 0, and the readers treat any nonzero byte as true.
        dest.writeByte((byte) (isEmpty ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
    }

    /**
     * Repeats the Parcel constructor's reads on an existing object, so a change to writeToParcel
     * must be made in both readers.
     */
    public void readFromParcel(Parcel in) {
        mColorHash = in.readLong();
        mIconHash = in.readLong();
        mNameHash = in.readLong();
        mColorUrl = in.readString();
        mIconUrl = in.readString();
        mLoadoutName = in.readString();
        mCharacterId = in.readString();
        mLoadoutIndex = in.readInt();
        mInstanceIdsList = in.createStringArrayList();
        if (in.readByte() == 0) {
            isEmpty = false;
        }
        else {
            isEmpty = true;
        }
        if (in.readByte() == 0) {
            isLocked = false;
        }
        else {
            isLocked = true;
        }
    }

    /**
     * Called through CREATOR.createFromParcel, it fills every field in the order writeToParcel
     * wrote them.
     */
    protected LoadoutFullDefinition(Parcel in) {
        mColorHash = in.readLong();
        mIconHash = in.readLong();
        mNameHash = in.readLong();
        mColorUrl = in.readString();
        mIconUrl = in.readString();
        mLoadoutName = in.readString();
        mCharacterId = in.readString();
        mLoadoutIndex = in.readInt();
        mInstanceIdsList = in.createStringArrayList();
        if (in.readByte() == 0) {
            isEmpty = false;
        }
        else {
            isEmpty = true;
        }
        if (in.readByte() == 0) {
            isLocked = false;
        }
        else {
            isLocked = true;
        }
    }

    /**
     * Object.clone makes a shallow copy. Primitives and String references are copied, but
     * mInstanceIdsList stays the same list object, so adding an id through one copy's getter shows
     * in the other unless setInstanceIdsList gives it a new list.
     */
    @Override
    public LoadoutFullDefinition clone() {
        try {
            return (LoadoutFullDefinition) super.clone();
        }
        catch(CloneNotSupportedException e) {
            // Not reached in practice, because the class implements Cloneable and Object.clone
            // therefore does not throw here.
            throw new AssertionError();
        }
    }
}
