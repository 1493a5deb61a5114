/*
 * Holds per-record progress data: a hash, a state int, a redeemed-interval count, reward
 * visibility flags, two objective lists, a RecordStateInfo and a completion score, all carried
 * across Android Parcels. It is also the base class whose write order forms the first part of
 * every RecordFullDefinition parcel. writeToParcel emits the fields in declaration order, and both
 * the Parcel constructor and readFromParcel read them back in that order. Those three methods must
 * change together.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecordPreDefinition implements Parcelable {

    private long mRecordHash;
    private int mState;
    private int mIntervalsRedeemedCount;
    /**
     * Parcelled with the generic writeList, so each Boolean is written with its own type tag.
     */
    private ArrayList<Boolean> mRewardVisibilityList;
    /**
     * Both objective lists are parcelled as typed lists through ObjectiveInfo.CREATOR, with each
     * element written by its own writeToParcel.
     */
    private ArrayList<ObjectiveInfo> mObjectivesList;
    private ArrayList<ObjectiveInfo> mIntervalObjectivesList;
    /**
     * Written with writeParcelable, which records the class name, so the reader needs a class
     * loader that can find RecordStateInfo.
     */
    private RecordStateInfo mRecordStateInfo;
    private double mCompletionScore;


    /**
     * Lists and the state object are kept by reference, not copied, so changes the caller makes
     * later show through here.
     */
    public RecordPreDefinition (long recordHash, int state, int intervalsRedeemedCount, ArrayList<Boolean> rewardVisibilityList,
                                ArrayList<ObjectiveInfo> objectivesList, ArrayList<ObjectiveInfo> intervalObjectivesList,
                                RecordStateInfo recordStateInfo, double completionScore) {

        mRecordHash = recordHash;
        mState = state;
        mIntervalsRedeemedCount = intervalsRedeemedCount;
        mRewardVisibilityList = rewardVisibilityList;
        mObjectivesList = objectivesList;
        mIntervalObjectivesList = intervalObjectivesList;
        mRecordStateInfo = recordStateInfo;
        mCompletionScore = completionScore;


    }


    public long getRecordHash() {
        return mRecordHash;
    }

    public void setRecordHash(long recordHash) {
        mRecordHash = recordHash;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getIntervalsRedeemedCount() {
        return mIntervalsRedeemedCount;
    }

    public void setIntervalsRedeemedCount(int intervalsRedeemedCount) {
        mIntervalsRedeemedCount = intervalsRedeemedCount;
    }

    public ArrayList<Boolean> getRewardVisibilityList() {
        return mRewardVisibilityList;
    }

    public void setRewardVisibilityList(ArrayList<Boolean> rewardVisibilityList) {
        mRewardVisibilityList = rewardVisibilityList;
    }

    public ArrayList<ObjectiveInfo> getObjectivesList() {
        return mObjectivesList;
    }

    public void setObjectivesList(ArrayList<ObjectiveInfo> objectivesList) {
        mObjectivesList = objectivesList;
    }

    public ArrayList<ObjectiveInfo> getIntervalObjectivesList() {
        return mIntervalObjectivesList;
    }

    public void setIntervalObjectivesList(ArrayList<ObjectiveInfo> intervalObjectivesList) {
        mIntervalObjectivesList = intervalObjectivesList;
    }

    public RecordStateInfo getRecordStateInfo() {
        return mRecordStateInfo;
    }

    public void setRecordStateInfo(RecordStateInfo recordStateInfo) {
        mRecordStateInfo = recordStateInfo;
    }

    public double getCompletionScore() {
        return mCompletionScore;
    }

    public void setCompletionScore(double completionScore) {
        mCompletionScore = completionScore;
    }



    //### PARCELABLE STUFF ###
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and append their own data. A field added here shifts the
        // subclass data and must be mirrored in both readers here.
        dest.writeLong(this.mRecordHash);
        dest.writeInt(this.mState);
        dest.writeInt(this.mIntervalsRedeemedCount);
        dest.writeList(this.mRewardVisibilityList);
        dest.writeTypedList(this.mObjectivesList);
        dest.writeTypedList(this.mIntervalObjectivesList);
        // writeParcelable writes the class name before the object's data. A null state is written
        // as a null marker that readParcelable returns as null.
        dest.writeParcelable(this.mRecordStateInfo, flags);
        dest.writeDouble(this.mCompletionScore);

    }

    /**
     * Overwrites every field of an existing object in write order. The three list fields get new
     * instances rather than being refilled.
     */
    public void readFromParcel(Parcel source) {
        mRecordHash = source.readLong();
        mState = source.readInt();
        mIntervalsRedeemedCount = source.readInt();
        // readList appends to the list it is given, so a new empty list is created first, with
        // Boolean's class loader supplied for the values.
        mRewardVisibilityList = new ArrayList<>();
        source.readList(mRewardVisibilityList, Boolean.class.getClassLoader());
        mObjectivesList = source.createTypedArrayList(ObjectiveInfo.CREATOR);
        mIntervalObjectivesList = source.createTypedArrayList(ObjectiveInfo.CREATOR);
        mRecordStateInfo = source.readParcelable(RecordStateInfo.class.getClassLoader());
        mCompletionScore = source.readDouble();
    }

    /**
     * Runs for CREATOR and for RecordFullDefinition's super(in). It must read exactly the fields
     * written above, or the subclass reads start at the wrong position.
     */
    protected RecordPreDefinition(Parcel in) {
        this.mRecordHash = in.readLong();
        this.mState = in.readInt();
        this.mIntervalsRedeemedCount = in.readInt();
        this.mRewardVisibilityList = new ArrayList<>();
        in.readList(mRewardVisibilityList, Boolean.class.getClassLoader());
        this.mObjectivesList = in.createTypedArrayList(ObjectiveInfo.CREATOR);
        this.mIntervalObjectivesList = in.createTypedArrayList(ObjectiveInfo.CREATOR);
        this.mRecordStateInfo = in.readParcelable(RecordStateInfo.class.getClassLoader());
        this.mCompletionScore = in.readDouble();
    }

    public static final Parcelable.Creator<RecordPreDefinition> CREATOR = new Parcelable.Creator<RecordPreDefinition>() {
        @Override
        public RecordPreDefinition createFromParcel(Parcel source) {
            return new RecordPreDefinition(source);
        }

        @Override
        public RecordPreDefinition[] newArray(int size) {
            return new RecordPreDefinition[size];
        }
    };
}
