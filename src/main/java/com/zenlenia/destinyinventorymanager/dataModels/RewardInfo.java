/*
 * Describes one reward entry, made of an item hash, a quantity, a name and two icon URLs, and
 * makes it Parcelable so RecordFullDefinition can carry a typed list of them. The fields are
 * written as a long, an int and three strings. Both read paths take them back in that exact order.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardInfo implements Parcelable {

    private long mItemHash;
    /**
     * Any int is kept, zero or negative included, because nothing checks it.
     */
    private int mQuantity;
    private String mItemName;
    private String mIconUrl;
    private String mSecondaryIconUrl;


    public RewardInfo(long itemHash, int quantity, String itemName, String iconUrl, String secondaryIconUrl) {
        mItemHash = itemHash;
        mQuantity = quantity;
        mItemName = itemName;
        mIconUrl = iconUrl;
        mSecondaryIconUrl = secondaryIconUrl;
    }


    public long getItemHash() {
        return mItemHash;
    }

    public void setItemHash(long itemHash) {
        mItemHash = itemHash;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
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



    //### PARCELABLE STUFF ###
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mItemHash);
        dest.writeInt(this.mQuantity);
        // writeString accepts null, so a missing name or URL comes back as null rather than as a
        // string.
        dest.writeString(this.mItemName);
        dest.writeString(this.mIconUrl);
        dest.writeString(this.mSecondaryIconUrl);
    }

    /**
     * Refills an existing object in the same order as the Parcel constructor, overwriting all five
     * fields.
     */
    public void readFromParcel(Parcel source) {
        mItemHash = source.readLong();
        mQuantity = source.readInt();
        mItemName = source.readString();
        mIconUrl = source.readString();
        mSecondaryIconUrl = source.readString();
    }

    /**
     * Called through CREATOR, once per element when createTypedArrayList rebuilds a
     * RecordFullDefinition reward list.
     */
    protected RewardInfo(Parcel in) {
        this.mItemHash = in.readLong();
        this.mQuantity = in.readInt();
        this.mItemName = in.readString();
        this.mIconUrl = in.readString();
        this.mSecondaryIconUrl = in.readString();
    }

    public static final Parcelable.Creator<RewardInfo> CREATOR = new Parcelable.Creator<RewardInfo>() {
        @Override
        public RewardInfo createFromParcel(Parcel source) {
            return new RewardInfo(source);
        }

        @Override
        public RewardInfo[] newArray(int size) {
            return new RewardInfo[size];
        }
    };
}
