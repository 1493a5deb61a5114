/*
 * Carries seven independent boolean flags for a record's state and moves them across Android
 * Parcels. Each flag is stored as one byte in a fixed order. writeToParcel emits the bytes, and
 * both the Parcel constructor and readFromParcel read them back in that order. The fields are
 * package-private as well as having getters and setters, so classes in the same package can read
 * or change them directly.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordStateInfo implements Parcelable {

    /**
     * The field names start with "is", so the getters keep that prefix (isRecordRedeemed) while
     * the setters drop it (setRecordRedeemed). canEquipTitle gets the getter isCanEquipTitle.
     */
    boolean isRecordRedeemed;
    boolean isRewardUnavailable;
    boolean isObjectiveNotCompleted;
    boolean isObscured;
    boolean isInvisible;
    boolean isEntitlementUnowned;
    boolean canEquipTitle;

    /**
     * Arguments are taken in the same order as the parcel layout. No flag depends on another, so
     * any combination is accepted.
     */
    public RecordStateInfo(boolean isRecordRedeemed, boolean isRewardUnavailable, boolean isObjectiveNotCompleted,
                           boolean isObscured, boolean isInvisible, boolean isEntitlementUnowned, boolean canEquipTitle) {
        this.isRecordRedeemed = isRecordRedeemed;
        this.isRewardUnavailable = isRewardUnavailable;
        this.isObjectiveNotCompleted = isObjectiveNotCompleted;
        this.isObscured = isObscured;
        this.isInvisible = isInvisible;
        this.isEntitlementUnowned = isEntitlementUnowned;
        this.canEquipTitle = canEquipTitle;
    }


    public boolean isRecordRedeemed() {
        return isRecordRedeemed;
    }

    public void setRecordRedeemed(boolean recordRedeemed) {
        isRecordRedeemed = recordRedeemed;
    }

    public boolean isRewardUnavailable() {
        return isRewardUnavailable;
    }

    public void setRewardUnavailable(boolean rewardUnavailable) {
        isRewardUnavailable = rewardUnavailable;
    }

    public boolean isObjectiveNotCompleted() {
        return isObjectiveNotCompleted;
    }

    public void setObjectiveNotCompleted(boolean objectiveNotCompleted) {
        isObjectiveNotCompleted = objectiveNotCompleted;
    }

    public boolean isObscured() {
        return isObscured;
    }

    public void setObscured(boolean obscured) {
        isObscured = obscured;
    }

    public boolean isInvisible() {
        return isInvisible;
    }

    public void setInvisible(boolean invisible) {
        isInvisible = invisible;
    }

    public boolean isEntitlementUnowned() {
        return isEntitlementUnowned;
    }

    public void setEntitlementUnowned(boolean entitlementUnowned) {
        isEntitlementUnowned = entitlementUnowned;
    }

    public boolean isCanEquipTitle() {
        return canEquipTitle;
    }

    public void setCanEquipTitle(boolean canEquipTitle) {
        this.canEquipTitle = canEquipTitle;
    }



    //### PARCELABLE STUFF ###
    @Override
    public int describeContents() {
        // Returns 0 because only plain bytes are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 for true and 0 for false. For example, a record that is
        // redeemed and can equip a title, with no other flag set, writes 1,0,0,0,0,0,1.
        dest.writeByte(isRecordRedeemed ? (byte) 1: 0);
        dest.writeByte(isRewardUnavailable ? (byte) 1 : 0);
        dest.writeByte(isObjectiveNotCompleted ? (byte) 1 : 0);
        dest.writeByte(isObscured ? (byte) 1 : 0);
        dest.writeByte(isInvisible ? (byte) 1 : 0);
        dest.writeByte(isEntitlementUnowned ? (byte) 1 : 0);
        dest.writeByte(canEquipTitle ? (byte) 1 : 0);
    }

    /**
     * Reads seven bytes into an existing object. Any nonzero byte counts as true, so a byte of 2
     * still reads as true. Reading more or fewer fields than were written shifts every later value
     * in the parcel.
     */
    public void readFromParcel(Parcel src) {
        isRecordRedeemed = src.readByte() != 0;
        isRewardUnavailable = src.readByte() != 0;
        isObjectiveNotCompleted = src.readByte() != 0;
        isObscured = src.readByte() != 0;
        isInvisible = src.readByte() != 0;
        isEntitlementUnowned = src.readByte() != 0;
        canEquipTitle = src.readByte() != 0;
    }

    /**
     * Called through CREATOR, including when RecordPreDefinition's readParcelable rebuilds its
     * state object. It must consume exactly seven bytes so the following reads stay aligned.
     */
    protected RecordStateInfo(Parcel in) {
        this.isRecordRedeemed = in.readByte() != 0;
        this.isRewardUnavailable = in.readByte() != 0;
        this.isObjectiveNotCompleted = in.readByte() != 0;
        this.isObscured = in.readByte() != 0;
        this.isInvisible = in.readByte() != 0;
        this.isEntitlementUnowned = in.readByte() != 0;
        this.canEquipTitle = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecordStateInfo> CREATOR = new Parcelable.Creator<RecordStateInfo>() {
        @Override
        public RecordStateInfo createFromParcel(Parcel source) {
            return new RecordStateInfo(source);
        }

        @Override
        public RecordStateInfo[] newArray(int size) {
            return new RecordStateInfo[size];
        }
    };
}
