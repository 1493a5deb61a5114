/*
 * Parcelable record of one activity: its hash, name, description, icon URL, challenge objectives,
 * modifier hashes, resolved modifier details and a list of phase flags. writeToParcel flattens the
 * fields in a fixed order, and both CREATOR (through the protected Parcel constructor) and
 * readFromParcel read them back in that same order. The list fields are stored by reference, so
 * the getters hand out the live lists.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActivityInfo implements Parcelable
{
    private long mActivityHash;
    private String mActivityName;
    private String mActivityDescription;
    private String mActivityIconUrl;
    private ArrayList<ObjectiveInfo> mChallengeObjectivesList;
    /**
     * Kept alongside mActivityModifiersList, but nothing here ties the two lists together by size
     * or index.
     */
    private ArrayList<Long> mModifierHashesList;
    private ArrayList<ActivityModifierInfo> mActivityModifiersList;
    /**
     * Written and read with writeList and readList, so each Boolean travels as a tagged value
     * rather than a primitive.
     */
    private ArrayList<Boolean> mPhasesList;

    public ActivityInfo(long activityHash,
                        String activityName,
                        String activityDescription,
                        String activityIconUrl,
                        ArrayList<ObjectiveInfo> challengeObjectivesList,
                        ArrayList<Long> modifierHashesList,
                        ArrayList<ActivityModifierInfo> activityModifiersList,
                        ArrayList<Boolean> phasesList)
    {
        mActivityHash = activityHash;
        mActivityName = activityName;
        mActivityDescription = activityDescription;
        mActivityIconUrl = activityIconUrl;
        mChallengeObjectivesList = challengeObjectivesList;
        mModifierHashesList = modifierHashesList;
        mActivityModifiersList = activityModifiersList;
        mPhasesList = phasesList;
    }

    public long getActivityHash() {
        return mActivityHash;
    }

    public void setActivityHash(long activityHash) {
        mActivityHash = activityHash;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    public String getActivityDescription() {
        return mActivityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.mActivityDescription = activityDescription;
    }

    public String getActivityIconUrl() {
        return mActivityIconUrl;
    }

    public void setActivityIconUrl(String activityIconUrl) {
        this.mActivityIconUrl = activityIconUrl;
    }

    public ArrayList<ObjectiveInfo> getChallengeObjectivesList() {
        return mChallengeObjectivesList;
    }

    public void setChallengeObjectivesList(ArrayList<ObjectiveInfo> challengeObjectivesList) {
        this.mChallengeObjectivesList = challengeObjectivesList;
    }

    public ArrayList<Long> getModifierHashesList() {
        return mModifierHashesList;
    }

    public void setModifierHashesList(ArrayList<Long> modifierHashesList) {
        this.mModifierHashesList = modifierHashesList;
    }

    public ArrayList<ActivityModifierInfo> getActivityModifiersList() {
        return mActivityModifiersList;
    }

    public void setActivityModifiersList(ArrayList<ActivityModifierInfo> activityModifiersList) {
        this.mActivityModifiersList = activityModifiersList;
    }

    public ArrayList<Boolean> getPhasesList() {
        return mPhasesList;
    }

    public void setPhasesList(ArrayList<Boolean> phasesList) {
        this.mPhasesList = phasesList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeLong(mActivityHash);
        parcel.writeString(mActivityName);
        parcel.writeString(mActivityDescription);
        parcel.writeString(mActivityIconUrl);
        // writeTypedList pairs with createTypedArrayList on the read side, which rebuilds each
        // element through ObjectiveInfo.CREATOR.
        parcel.writeTypedList(mChallengeObjectivesList);
        parcel.writeList(mModifierHashesList);
        parcel.writeTypedList(mActivityModifiersList);
        parcel.writeList(mPhasesList);
    }

    /**
     * Refills an existing instance in place using the same read sequence as the Parcel
     * constructor; keep both in step with writeToParcel.
     */
    public void readFromParcel(Parcel parcel)
    {
        mActivityHash = parcel.readLong();
        mActivityName = parcel.readString();
        mActivityDescription = parcel.readString();
        mActivityIconUrl = parcel.readString();
        mChallengeObjectivesList = parcel.createTypedArrayList(ObjectiveInfo.CREATOR);
        // A fresh list is created first because readList appends into the list it is given rather
        // than returning a new one.
        mModifierHashesList = new ArrayList<>();
        parcel.readList(mModifierHashesList, Long.class.getClassLoader());
        mActivityModifiersList = parcel.createTypedArrayList(ActivityModifierInfo.CREATOR);
        mPhasesList = new ArrayList<>();
        parcel.readList(mPhasesList, Boolean.class.getClassLoader());
    }

    /**
     * Used by Parcel and by typed-list reads to rebuild instances; it delegates to the protected
     * constructor.
     */
    public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel in)
        {
            return new ActivityInfo(in);
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the two typed lists depend on
     * the CREATOR of ObjectiveInfo and of ActivityModifierInfo.
     */
    protected ActivityInfo(Parcel parcel)
    {
        mActivityHash = parcel.readLong();
        mActivityName = parcel.readString();
        mActivityDescription = parcel.readString();
        mActivityIconUrl = parcel.readString();
        mChallengeObjectivesList = parcel.createTypedArrayList(ObjectiveInfo.CREATOR);
        mModifierHashesList = new ArrayList<>();
        parcel.readList(mModifierHashesList, Long.class.getClassLoader());
        mActivityModifiersList = parcel.createTypedArrayList(ActivityModifierInfo.CREATOR);
        mPhasesList = new ArrayList<>();
        parcel.readList(mPhasesList, Boolean.class.getClassLoader());
    }
}
