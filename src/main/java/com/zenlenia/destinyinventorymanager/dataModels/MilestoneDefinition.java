/*
 * Holds the data for one milestone and lets Android pass it between components as a Parcel: two
 * hash values, start and end date strings, a name, a description, an icon URL, and lists of
 * objective and activity records. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor (reached through CREATOR) and readFromParcel both read them back in that same order,
 * so all three must change together. The nested lists travel through the ObjectiveInfo and
 * ActivityInfo creators, so those types must stay Parcelable for a round trip to work.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MilestoneDefinition implements Parcelable {
    /**
     * The Android framework looks up this static field by name to rebuild instances, and it hands
     * each parcel to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MilestoneDefinition> CREATOR = new Parcelable.Creator<MilestoneDefinition>() {
        @Override
        public MilestoneDefinition createFromParcel(Parcel source) {
            return new MilestoneDefinition(source);
        }

        @Override
        public MilestoneDefinition[] newArray(int size) {
            return new MilestoneDefinition[size];
        }
    };
    private long mMilestoneHash;
    private long mQuestStepHash;
    private String mStartDate;
    private String mEndDate;
    private String mMilestoneName;
    private String mMilestoneDescription;
    private String mMilestoneIconUrl;
    private ArrayList<ObjectiveInfo> mStepObjectivesList;
    private ArrayList<ActivityInfo> mActivitiesList;

    /**
     * Both lists are stored by reference, not copied, so this object and the caller share the same
     * list objects and a change made through either one shows in both.
     */
    public MilestoneDefinition(long milestoneHash, long questStepHash, String startDate, String endDate, String milestoneName, String milestoneDescription, String milestoneIconUrl, ArrayList<ObjectiveInfo> stepObjectivesList, ArrayList<ActivityInfo> activitiesList)
    {
        mMilestoneHash = milestoneHash;
        mQuestStepHash = questStepHash;
        mStartDate = startDate;
        mEndDate = endDate;
        mMilestoneName = milestoneName;
        mMilestoneDescription = milestoneDescription;
        mMilestoneIconUrl = milestoneIconUrl;
        mStepObjectivesList = stepObjectivesList;
        mActivitiesList = activitiesList;
    }

    public long getMilestoneHash() {
        return mMilestoneHash;
    }

    public void setMilestoneHash(long milestoneHash) {
        mMilestoneHash = milestoneHash;
    }

    public long getQuestStepHash() {
        return mQuestStepHash;
    }

    public void setQuestStepHash(long questStepHash) {
        mQuestStepHash = questStepHash;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getMilestoneName() {
        return mMilestoneName;
    }

    public void setMilestoneName(String milestoneName) {
        mMilestoneName = milestoneName;
    }

    public String getMilestoneDescription() {
        return mMilestoneDescription;
    }

    public void setMilestoneDescription(String mMilestoneDescription) {
        this.mMilestoneDescription = mMilestoneDescription;
    }

    public String getMilestoneIconUrl() {
        return mMilestoneIconUrl;
    }

    public void setMilestoneIconUrl(String mMilestoneIconUrl) {
        this.mMilestoneIconUrl = mMilestoneIconUrl;
    }

    public ArrayList<ObjectiveInfo> getStepObjectivesList() {
        return mStepObjectivesList;
    }

    public void setStepObjectivesList(ArrayList<ObjectiveInfo> mStepObjectivesList) {
        this.mStepObjectivesList = mStepObjectivesList;
    }

    public ArrayList<ActivityInfo> getActivitiesList() {
        return mActivitiesList;
    }

    public void setActivitiesList(ArrayList<ActivityInfo> mActivitiesList) {
        this.mActivitiesList = mActivitiesList;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no special contents, such as file descriptors, are flattened
        // into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format: two longs, then five strings, then the two lists.
        // A reader that takes any field out of turn shifts every value after it.
        dest.writeLong(this.mMilestoneHash);
        dest.writeLong(this.mQuestStepHash);
        dest.writeString(this.mStartDate);
        dest.writeString(this.mEndDate);
        dest.writeString(this.mMilestoneName);
        dest.writeString(this.mMilestoneDescription);
        dest.writeString(this.mMilestoneIconUrl);
        // writeTypedList writes a length before the elements. A null list is written as -1, so
        // createTypedArrayList gives back null rather than an empty list.
        dest.writeTypedList(this.mStepObjectivesList);
        dest.writeTypedList(this.mActivitiesList);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor, so any field added
     * to writeToParcel must be read here as well.
     */
    public void readFromParcel(Parcel source) {
        this.mMilestoneHash = source.readLong();
        this.mQuestStepHash = source.readLong();
        this.mStartDate = source.readString();
        this.mEndDate = source.readString();
        this.mMilestoneName = source.readString();
        this.mMilestoneDescription = source.readString();
        this.mMilestoneIconUrl = source.readString();
        this.mStepObjectivesList = source.createTypedArrayList(ObjectiveInfo.CREATOR);
        this.mActivitiesList = source.createTypedArrayList(ActivityInfo.CREATOR);
    }

    /**
     * Called by CREATOR.createFromParcel, and it reads the fields in the same order as
     * readFromParcel.
     */
    protected MilestoneDefinition(Parcel in) {
        this.mMilestoneHash = in.readLong();
        this.mQuestStepHash = in.readLong();
        this.mStartDate = in.readString();
        this.mEndDate = in.readString();
        this.mMilestoneName = in.readString();
        this.mMilestoneDescription = in.readString();
        this.mMilestoneIconUrl = in.readString();
        this.mStepObjectivesList = in.createTypedArrayList(ObjectiveInfo.CREATOR);
        this.mActivitiesList = in.createTypedArrayList(ActivityInfo.CREATOR);
    }
}
