/*
 * Carries the outcome of a manifest request as five Strings: result, error description, error
 * code, version and database URL. All are set by the constructor and can be replaced through
 * setters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class ManifestInfo {
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;
    private String mVersion;
    private String mDatabaseUrl;

    /**
     * All five parameters are Strings, so order is the only guard. mVersion comes before
     * mDatabaseUrl, and swapping them still compiles.
     */
    public ManifestInfo(String mResult, String mErrorDescription, String mErrorCode, String mVersion, String mDatabaseUrl) {
        this.mResult = mResult;
        this.mErrorDescription = mErrorDescription;
        this.mErrorCode = mErrorCode;
        this.mVersion = mVersion;
        this.mDatabaseUrl = mDatabaseUrl;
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
     * The version is kept as text, so comparing two versions here means string equality, not
     * numeric ordering.
     */
    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getDatabaseUrl() {
        return mDatabaseUrl;
    }

    public void setDatabaseUrl(String mDatabaseUrl) {
        this.mDatabaseUrl = mDatabaseUrl;
    }
}
