/*
 * Mutable holder for the outcome of an operation: a result string plus an error description and an
 * error code, all set through the constructor and changeable afterwards through setters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class ActionResult
{
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;

    /**
     * Arguments are stored as given and none is checked, so any of the three may be null.
     */
    public ActionResult(String result,
                        String errorDescription,
                        String errorCode)
    {
        mResult = result;
        mErrorDescription = errorDescription;
        mErrorCode = errorCode;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.mErrorDescription = errorDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }
}
