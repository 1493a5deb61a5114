/*
 * Carries the outcome of a profile lookup: a result string, an error description and code, and a
 * list of ProfileInfo entries. All four are set by the constructor and can be replaced through
 * setters, with no checks on any of them.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class LinkedProfilesInfo {
    private String mResult;
    private String mErrorDescription;
    /**
     * The error code is held as a String, so comparing it with a numeric code needs parsing or
     * string constants.
     */
    private String mErrorCode;
    private ArrayList<ProfileInfo> mValidProfilesList;

    public LinkedProfilesInfo(String mResult, String mErrorDescription, String mErrorCode, ArrayList<ProfileInfo> mValidProfilesList) {
        this.mResult = mResult;
        this.mErrorDescription = mErrorDescription;
        this.mErrorCode = mErrorCode;
        this.mValidProfilesList = mValidProfilesList;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String mErrorDescription) {
        this.mErrorDescription = mErrorDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    /**
     * Returns the stored list itself, which is null if the constructor was given null.
     */
    public ArrayList<ProfileInfo> getValidProfilesList() {
        return mValidProfilesList;
    }

    public void setValidProfilesList(ArrayList<ProfileInfo> mValidProfilesList) {
        this.mValidProfilesList = mValidProfilesList;
    }
}
