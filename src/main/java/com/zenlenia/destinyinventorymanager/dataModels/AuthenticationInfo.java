/*
 * Holds the outcome of an authentication step together with what it produced: result and error
 * fields like those in ActionResult, an access token with its type, a refresh token, a member id
 * and two integer expirations. It is a mutable bean with no parcelling and no validation.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class AuthenticationInfo
{
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;
    private String mAccessToken;
    private String mTokenType;
    private String mRefreshToken;
    private String mMemberId;
    /**
     * Stored as a bare int; nothing here attaches a unit or a reference point, so callers must
     * agree on what the value counts.
     */
    private int mAccessExpiration;
    private int mRefreshExpiration;

    /**
     * Parameters have the same names as the fields, so every assignment needs the this qualifier;
     * without it each parameter would be assigned to itself and the field would keep its default
     * of null or 0.
     */
    public AuthenticationInfo(String mResult,
                              String mErrorDescription,
                              String mErrorCode,
                              String mAccessToken,
                              String mTokenType,
                              String mRefreshToken,
                              String mMemberId,
                              int mAccessExpiration,
                              int mRefreshExpiration)
    {
        this.mResult = mResult;
        this.mErrorDescription = mErrorDescription;
        this.mErrorCode = mErrorCode;
        this.mAccessToken = mAccessToken;
        this.mTokenType = mTokenType;
        this.mRefreshToken = mRefreshToken;
        this.mMemberId = mMemberId;
        // Expirations are taken unchecked, so zero or negative values are kept as given.
        this.mAccessExpiration = mAccessExpiration;
        this.mRefreshExpiration = mRefreshExpiration;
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

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public void setTokenType(String tokenType) {
        this.mTokenType = tokenType;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }

    public int getAccessExpiration() {
        return mAccessExpiration;
    }

    public void setAccessExpiration(int accessExpiration) {
        this.mAccessExpiration = accessExpiration;
    }

    public int getRefreshExpiration() {
        return mRefreshExpiration;
    }

    public void setRefreshExpiration(int refreshExpiration) {
        this.mRefreshExpiration = refreshExpiration;
    }
}
