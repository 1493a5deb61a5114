/*
 * Extends the base record progress data with a name, description, icon URL, reward entries,
 * per-step scores, a total score and a lore hash, and moves all of it across Android Parcels.
 * writeToParcel calls the parent's writer first and then appends this class's fields. Both read
 * paths call the parent's reader first and then read the same fields in the same order. The
 * parent's layout is therefore the leading part of every parcel this class writes.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecordFullDefinition extends RecordPreDefinition implements Parcelable {

    private String mName;
    private String mDescription;
    private String mIconUrl;
    /**
     * Parcelled as a typed list through RewardInfo.CREATOR, so only each element's own fields
     * cross the parcel, not its class name.
     */
    private ArrayList<RewardInfo> mRewardsList;
    /**
     * Parcelled with the generic writeList, which tags each Integer with its value type, unlike
     * the typed reward list above.
     */
    private ArrayList<Integer> mStepScoresList;
    private int mTotalScore;
    private long mLoreHash;


    public RecordFullDefinition(long recordHash, int state, int intervalsRedeemedCount, ArrayList<Boolean> rewardVisibilityList,
                                ArrayList<ObjectiveInfo> objectivesList, ArrayList<ObjectiveInfo> intervalObjectivesList,
                                RecordStateInfo recordStateInfo, double completionScore, String name, String description,
                                String iconUrl, ArrayList<RewardInfo> rewardsList, ArrayList<Integer> stepScoresList,
                                int totalScore, long loreHash) {
        // The base constructor sets the parent fields first. The lists are assigned by reference,
        // so the caller and this object share them afterwards.
        super(recordHash, state, intervalsRedeemedCount, rewardVisibilityList, objectivesList, intervalObjectivesList,
                recordStateInfo, completionScore);

        mName = name;
        mDescription = description;
        mIconUrl = iconUrl;
        mRewardsList = rewardsList;
        mStepScoresList = stepScoresList;
        mTotalScore = totalScore;
        mLoreHash = loreHash;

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

    public ArrayList<RewardInfo> getRewardsList() {
        return mRewardsList;
    }

    public void setRewardsList(ArrayList<RewardInfo> rewardsList) {
        mRewardsList = rewardsList;
    }

    public ArrayList<Integer> getStepScoresList() {
        return mStepScoresList;
    }

    public void setStepScoresList(ArrayList<Integer> stepScoresList) {
        mStepScoresList = stepScoresList;
    }

    public int getTotalScore() {
        return mTotalScore;
    }

    public void setTotalScore(int totalScore) {
        mTotalScore = totalScore;
    }

    public long getLoreHash() {
        return mLoreHash;
    }

    public void setLoreHash(long loreHash) {
        mLoreHash = loreHash;
    }



    //### PARCELABLE STUFF ###
    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first. Both readers consume them from the same position, so reordering
        // any write here or in the parent shifts every read after it.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mName);
        dest.writeString(this.mDescription);
        dest.writeString(this.mIconUrl);
        // A null reward list is written as a marker, and createTypedArrayList reads it back as
        // null.
        dest.writeTypedList(this.mRewardsList);
        dest.writeList(this.mStepScoresList);
        dest.writeInt(this.mTotalScore);
        dest.writeLong(this.mLoreHash);

    }

    /**
     * Overwrites every field of an existing object, parent fields included, in the same order as
     * the Parcel constructor. The list fields are replaced with new instances.
     */
    public void readFromParcel (Parcel source){
        super.readFromParcel(source);
        mName = source.readString();
        mDescription = source.readString();
        mIconUrl = source.readString();
        mRewardsList = source.createTypedArrayList(RewardInfo.CREATOR);
        // readList fills a list the caller supplies, so an empty one is created first. The Integer
        // class loader is passed to resolve the element values.
        mStepScoresList = new ArrayList<>();
        source.readList(mStepScoresList, Integer.class.getClassLoader());
        mTotalScore = source.readInt();
        mLoreHash = source.readLong();
    }

    /**
     * Constructor behind CREATOR. super(in) must consume all the parent's fields before the
     * subclass reads begin, which matches the write order.
     */
    protected RecordFullDefinition(Parcel in) {
        super(in);
        this.mName = in.readString();
        this.mDescription = in.readString();
        this.mIconUrl = in.readString();
        this.mRewardsList = in.createTypedArrayList(RewardInfo.CREATOR);
        mStepScoresList = new ArrayList<>();
        in.readList(mStepScoresList, Integer.class.getClassLoader());
        this.mTotalScore = in.readInt();
        this.mLoreHash = in.readLong();
    }

    /**
     * Hides the parent's static CREATOR. Unparcelling through RecordPreDefinition.CREATOR would
     * read only the leading part of the parcel and build the base type.
     */
    public static final Parcelable.Creator<RecordFullDefinition> CREATOR = new Parcelable.Creator<RecordFullDefinition>() {
        @Override
        public RecordFullDefinition createFromParcel(Parcel source) {
            return new RecordFullDefinition(source);
        }

        @Override
        public RecordFullDefinition[] newArray(int size) {
            return new RecordFullDefinition[size];
        }
    };
}
