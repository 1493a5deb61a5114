/*
 * Holds seven yes/no status flags for a collectible and makes them Parcelable, so they can travel
 * inside CollectibleFullDefinition or on their own. The flags are written as seven bytes in a
 * fixed order. Both readFromParcel and the protected Parcel constructor read them back in that
 * same order, so all three methods have to change together. The setters replace one flag at a
 * time, with no checks between flags.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectibleStateInfo implements Parcelable {

    /**
     * Takes the flags in the same order in which they are parcelled; every flag must be given,
     * since there are no defaults.
     */
    public CollectibleStateInfo(boolean isNotAcquired, boolean isObscured, boolean isInvisible,
                                boolean cannotAffordMaterialRequirements, boolean isInventorySpaceUnavailable,
                                boolean isUniquenessViolation, boolean isPurchaseDisabled) {
        this.isNotAcquired = isNotAcquired;
        this.isObscured = isObscured;
        this.isInvisible = isInvisible;
        this.cannotAffordMaterialRequirements = cannotAffordMaterialRequirements;
        this.isInventorySpaceUnavailable = isInventorySpaceUnavailable;
        this.isUniquenessViolation = isUniquenessViolation;
        this.isPurchaseDisabled = isPurchaseDisabled;
    }

    private boolean isNotAcquired;
    private boolean isObscured;
    private boolean isInvisible;
    private boolean cannotAffordMaterialRequirements;
    private boolean isInventorySpaceUnavailable;
    private boolean isUniquenessViolation;
    private boolean isPurchaseDisabled;

    public boolean isNotAcquired() {
        return isNotAcquired;
    }

    public void setNotAcquired(boolean notAcquired) {
        isNotAcquired = notAcquired;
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

    public boolean cannotAffordMaterialRequirements() {
        return cannotAffordMaterialRequirements;
    }

    public void setCannotAffordMaterialRequirements(boolean requirements) {
        cannotAffordMaterialRequirements = requirements;
    }

    public boolean isInventorySpaceUnavailable() {
        return isInventorySpaceUnavailable;
    }

    public void setInventorySpaceUnavailable(boolean inventorySpaceUnavailable) {
        isInventorySpaceUnavailable = inventorySpaceUnavailable;
    }

    public boolean isUniquenessViolation() {
        return isUniquenessViolation;
    }

    public void setUniquenessViolation(boolean uniquenessViolation) {
        isUniquenessViolation = uniquenessViolation;
    }

    public boolean isPurchaseDisabled() {
        return isPurchaseDisabled;
    }

    public void setPurchaseDisabled(boolean purchaseDisabled) {
        isPurchaseDisabled = purchaseDisabled;
    }

    //Parcel methods
    public static final Creator<CollectibleStateInfo> CREATOR = new Creator<CollectibleStateInfo>() {
        @Override
        public CollectibleStateInfo createFromParcel(Parcel in) {
            // Builds a fresh instance through the protected Parcel constructor rather than through
            // readFromParcel.
            return new CollectibleStateInfo(in);
        }

        @Override
        public CollectibleStateInfo[] newArray(int size) {
            // Used when an array of these objects is unparcelled; the slots start as null.
            return new CollectibleStateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Only plain bytes are written and no file descriptors are held, so zero is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte, 1 for true and 0 for false, so exactly seven bytes are
        // written.
        dest.writeByte((byte) (isNotAcquired ? 1 : 0));
        dest.writeByte((byte) (isObscured ? 1 : 0));
        dest.writeByte((byte) (isInvisible ? 1 : 0));
        dest.writeByte((byte) (cannotAffordMaterialRequirements ? 1 : 0));
        dest.writeByte((byte) (isInventorySpaceUnavailable ? 1 : 0));
        dest.writeByte((byte) (isUniquenessViolation ? 1 : 0));
        dest.writeByte((byte) (isPurchaseDisabled ? 1 : 0));
    }

    /**
     * Refills this existing object from a parcel instead of creating a new one. The parcel must be
     * positioned at the first of the seven bytes written by writeToParcel, and exactly seven are
     * consumed, which leaves the parcel at the next value.
     */
    public void readFromParcel(Parcel in) {
        isNotAcquired = in.readByte() != 0;
        isObscured = in.readByte() != 0;
        isInvisible = in.readByte() != 0;
        cannotAffordMaterialRequirements = in.readByte() != 0;
        isInventorySpaceUnavailable = in.readByte() != 0;
        isUniquenessViolation = in.readByte() != 0;
        isPurchaseDisabled = in.readByte() != 0;
    }

    /**
     * Performs the same reads as readFromParcel for a new instance; a nonzero byte means true.
     */
    protected CollectibleStateInfo(Parcel in) {
        isNotAcquired = in.readByte() != 0;
        isObscured = in.readByte() != 0;
        isInvisible = in.readByte() != 0;
        cannotAffordMaterialRequirements = in.readByte() != 0;
        isInventorySpaceUnavailable = in.readByte() != 0;
        isUniquenessViolation = in.readByte() != 0;
        isPurchaseDisabled = in.readByte() != 0;
    }
}
