/*
 * Holds the state of one objective (a hash, progress and completion counts, two style codes, three
 * flags and two strings) and makes it Parcelable so it can travel inside MilestoneDefinition's
 * typed lists. writeToParcel writes the fields in a fixed order, and the Parcel constructor and
 * readFromParcel read them back in that order, so all three must change together. No logic here
 * derives one field from another: isComplete is stored as given, not computed from the progress
 * and completion values.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectiveInfo implements Parcelable {
    /**
     * MilestoneDefinition passes this creator to createTypedArrayList, which calls
     * createFromParcel once for each list element.
     */
    public static final Parcelable.Creator<ObjectiveInfo> CREATOR = new Parcelable.Creator<ObjectiveInfo>() {
        @Override
        public ObjectiveInfo createFromParcel(Parcel source) {
            return new ObjectiveInfo(source);
        }

        @Override
        public ObjectiveInfo[] newArray(int size) {
            return new ObjectiveInfo[size];
        }
    };
    private long mObjectiveHash;
    /**
     * Progress and completion are separate ints with no check between them, so a progress above
     * completion is stored unchanged whatever shouldAllowOverCompletion holds.
     */
    private int mProgressValue;
    private int mCompletionValue;
    /**
     * Both style values are ints passed through unchanged, and nothing in this class interprets
     * them.
     */
    private int mInProgressValueStyle;
    private int mCompletedValueStyle;
    private boolean isComplete;
    private boolean isVisible;
    private boolean shouldAllowOverCompletion;
    private String mProgressDescription;
    private String mObjectiveIconUrl;

    public ObjectiveInfo(long objectiveHash, int progressValue, int completionValue, int inProgressValueStyle, int completedValueStyle, boolean isComplete, boolean isVisible, boolean shouldAllowOverCompletion, String progressDescription, String objectiveIconUrl)
    {
        mObjectiveHash = objectiveHash;
        mProgressValue = progressValue;
        mCompletionValue = completionValue;
        mInProgressValueStyle = inProgressValueStyle;
        mCompletedValueStyle = completedValueStyle;
        this.isComplete = isComplete;
        this.isVisible = isVisible;
        this.shouldAllowOverCompletion = shouldAllowOverCompletion;
        mProgressDescription = progressDescription;
        mObjectiveIconUrl = objectiveIconUrl;
    }

    public long getObjectiveHash() {
        return mObjectiveHash;
    }

    public void setObjectiveHash(long mObjectiveHash) {
        this.mObjectiveHash = mObjectiveHash;
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    public void setProgressValue(int mProgressValue) {
        this.mProgressValue = mProgressValue;
    }

    public int getCompletionValue() {
        return mCompletionValue;
    }

    public void setCompletionValue(int mCompletionValue) {
        this.mCompletionValue = mCompletionValue;
    }

    public int getInProgressValueStyle() {
        return mInProgressValueStyle;
    }

    public void setInProgressValueStyle(int mInProgressValueStyle) {
        this.mInProgressValueStyle = mInProgressValueStyle;
    }

    public int getCompletedValueStyle() {
        return mCompletedValueStyle;
    }

    public void setCompletedValueStyle(int mCompletedValueStyle) {
        this.mCompletedValueStyle = mCompletedValueStyle;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean shouldAllowOverCompletion() {
        return shouldAllowOverCompletion;
    }

    public void setShouldAllowOverCompletion(boolean shouldAllowOverCompletion) {
        this.shouldAllowOverCompletion = shouldAllowOverCompletion;
    }

    public String getProgressDescription() {
        return mProgressDescription;
    }

    public void setProgressDescription(String mProgressDescription) {
        this.mProgressDescription = mProgressDescription;
    }

    public String getObjectiveIconUrl() {
        return mObjectiveIconUrl;
    }

    public void setObjectiveIconUrl(String mObjectiveIconUrl) {
        this.mObjectiveIconUrl = mObjectiveIconUrl;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are part of the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is one long, four ints, three bytes and two strings. Reading them in any other
        // order assigns the wrong value to every field that follows.
        dest.writeLong(this.mObjectiveHash);
        dest.writeInt(this.mProgressValue);
        dest.writeInt(this.mCompletionValue);
        dest.writeInt(this.mInProgressValueStyle);
        dest.writeInt(this.mCompletedValueStyle);
        // Each boolean takes one byte, 1 for true and 0 for false. The readers treat any non-zero
        // byte as true.
        dest.writeByte(this.isComplete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldAllowOverCompletion ? (byte) 1 : (byte) 0);
        dest.writeString(this.mProgressDescription);
        dest.writeString(this.mObjectiveIconUrl);
    }

    /**
     * Overwrites every field of this existing object, in exactly the sequence the Parcel
     * constructor uses.
     */
    public void readFromParcel(Parcel source) {
        this.mObjectiveHash = source.readLong();
        this.mProgressValue = source.readInt();
        this.mCompletionValue = source.readInt();
        this.mInProgressValueStyle = source.readInt();
        this.mCompletedValueStyle = source.readInt();
        this.isComplete = source.readByte() != 0;
        this.isVisible = source.readByte() != 0;
        this.shouldAllowOverCompletion = source.readByte() != 0;
        this.mProgressDescription = source.readString();
        this.mObjectiveIconUrl = source.readString();
    }

    /**
     * Reached through CREATOR.createFromParcel, and each read consumes the next value that
     * writeToParcel wrote.
     */
    protected ObjectiveInfo(Parcel in) {
        this.mObjectiveHash = in.readLong();
        this.mProgressValue = in.readInt();
        this.mCompletionValue = in.readInt();
        this.mInProgressValueStyle = in.readInt();
        this.mCompletedValueStyle = in.readInt();
        this.isComplete = in.readByte() != 0;
        this.isVisible = in.readByte() != 0;
        this.shouldAllowOverCompletion = in.readByte() != 0;
        this.mProgressDescription = in.readString();
        this.mObjectiveIconUrl = in.readString();
    }
}
