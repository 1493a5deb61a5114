/*
 * Parcelable holder for one modifier's name, description and icon URL. writeToParcel writes the
 * three strings in order, and the Parcel constructor (reached through CREATOR) and readFromParcel
 * read them back in that same order, which lets ActivityInfo carry lists of these through
 * writeTypedList and createTypedArrayList.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityModifierInfo implements Parcelable
{
    private String mModifierName;
    private String mModifierDescription;
    private String mModifierIconUrl;

    public ActivityModifierInfo(String modifierName,
                                String modifierDescription,
                                String modifierIconUrl)
    {
        mModifierName = modifierName;
        mModifierDescription = modifierDescription;
        mModifierIconUrl = modifierIconUrl;
    }

    public String getModifierName() {
        return mModifierName;
    }

    public void setModifierName(String modifierName) {
        this.mModifierName = modifierName;
    }

    public String getModifierDescription() {
        return mModifierDescription;
    }

    public void setModifierDescription(String modifierDescription) {
        this.mModifierDescription = modifierDescription;
    }

    public String getModifierIconUrl() {
        return mModifierIconUrl;
    }

    /**
     * The parameter shadows the field of the same name, so the this qualifier is what makes the
     * assignment reach the field.
     */
    public void setModifierIconUrl(String mModifierIconUrl) {
        this.mModifierIconUrl = mModifierIconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(mModifierName);
        parcel.writeString(mModifierDescription);
        parcel.writeString(mModifierIconUrl);
    }

    /**
     * Overwrites this instance with the same read sequence as the Parcel constructor.
     */
    public void readFromParcel(Parcel parcel)
    {
        mModifierName = parcel.readString();
        mModifierDescription = parcel.readString();
        mModifierIconUrl = parcel.readString();
    }

    public static final Creator<ActivityModifierInfo> CREATOR = new Creator<ActivityModifierInfo>() {
        @Override
        public ActivityModifierInfo createFromParcel(Parcel source) {
            return new ActivityModifierInfo(source);
        }

        @Override
        public ActivityModifierInfo[] newArray(int size) {
            return new ActivityModifierInfo[size];
        }
    };

    protected ActivityModifierInfo(Parcel parcel)
    {
        mModifierName = parcel.readString();
        mModifierDescription = parcel.readString();
        mModifierIconUrl = parcel.readString();
    }
}
