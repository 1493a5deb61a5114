/*
 * Groups four strings: a result, an error description, an error code and a vendor hash. They are
 * set by the constructor and changed only by setters, with no parsing or validation.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class SingleVendorInfo {

    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;
    /**
     * Kept as a String, unlike the long hashes in the record classes, so any comparison with those
     * needs a conversion first.
     */
    private String mVendorHash;


    public SingleVendorInfo(String result, String errorDescription, String errorCode, String vendorHash) {
        mResult = result;
        mErrorDescription = errorDescription;
        mErrorCode = errorCode;
        mVendorHash = vendorHash;
    }


    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getVendorHash() {
        return mVendorHash;
    }

    public void setVendorHash(String vendorHash) {
        mVendorHash = vendorHash;
    }
}
