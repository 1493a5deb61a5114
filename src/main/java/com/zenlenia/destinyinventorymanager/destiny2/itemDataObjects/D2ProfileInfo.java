/*
 * Carries one account profile: last-played date, membership id, display name, error state, two
 * cross-save flags, the original membership type and the list of membership types that apply. It
 * implements Serializable and relies on Java's default serialization. Every field is a String, a
 * boolean, a boxed Integer or an ArrayList, all of which are serializable, so an instance can be
 * written out or passed in a Bundle as a whole. Beyond that it has only getters and setters.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

import java.io.Serializable;
import java.util.ArrayList;

public class D2ProfileInfo implements Serializable {

    /**
     * Kept as the raw string it was given; nothing here parses or checks its format.
     */
    private String mDateLastPlayed;
    private String mMembershipId;
    private String mDisplayName;

    /**
     * Primitive flags that default to false; hasErrors is independent of whether mErrorCode is
     * null.
     */
    private boolean hasErrors;
    private boolean isOverridden;
    private boolean isCrossSavePrimary;

    /**
     * Boxed, so null can stand for "not supplied"; callers must check before unboxing.
     */
    private Integer mOriginalMembershipType;
    private Integer mErrorCode;

    /**
     * Serializing the profile also serializes every Integer in this list. A null list is kept as
     * null.
     */
    private ArrayList<Integer> mApplicableMembershipTypesList;

    /**
     * The last argument, named applicableMembershipCodes, is stored in
     * mApplicableMembershipTypesList by reference, without a copy.
     */
    public D2ProfileInfo(String dateLastPlayed,
                         String membershipId,
                         String displayName,
                         boolean hasErrors,
                         boolean isOverridden,
                         boolean isCrossSavePrimary,
                         Integer originalMembershipType,
                         Integer errorCode,
                         ArrayList<Integer> applicableMembershipCodes) {
        mDateLastPlayed = dateLastPlayed;
        mMembershipId = membershipId;
        mDisplayName = displayName;
        this.hasErrors = hasErrors;
        this.isOverridden = isOverridden;
        this.isCrossSavePrimary = isCrossSavePrimary;
        mOriginalMembershipType = originalMembershipType;
        mErrorCode = errorCode;
        mApplicableMembershipTypesList = applicableMembershipCodes;
    }

    /**
     * GETTERS
     */

    public String getDateLastPlayed() {
        return mDateLastPlayed;
    }

    public String getMembershipId() {
        return mMembershipId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Shares its name with the boolean field it returns; Java keeps method and field names apart.
     */
    public boolean hasErrors() {
        return hasErrors;
    }

    public boolean isOverridden() {
        return isOverridden;
    }

    public boolean isCrossSavePrimary() {
        return isCrossSavePrimary;
    }

    public Integer getOriginalMembershipType() {
        return mOriginalMembershipType;
    }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Integer> getApplicableMembershipTypesList() {
        return mApplicableMembershipTypesList;
    }

    /**
     * SETTERS
     */

    public void setDateLastPlayed(String dateLastPlayed) {
        mDateLastPlayed = dateLastPlayed;
    }

    public void setMembershipId(String membershipId) {
        mMembershipId = membershipId;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setHasErrors(boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public void setOverridden(boolean overridden) {
        isOverridden = overridden;
    }

    public void setCrossSavePrimary(boolean crossSavePrimary) {
        isCrossSavePrimary = crossSavePrimary;
    }

    public void setOriginalMembershipType(Integer originalMembershipType) {
        mOriginalMembershipType = originalMembershipType;
    }

    public void setErrorCode(Integer errorCode) {
        mErrorCode = errorCode;
    }

    public void setApplicableMembershipTypesList(ArrayList<Integer> applicableMembershipTypesList) {
        mApplicableMembershipTypesList = applicableMembershipTypesList;
    }
}
