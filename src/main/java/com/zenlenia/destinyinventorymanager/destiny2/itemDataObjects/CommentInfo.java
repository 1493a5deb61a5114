/*
 * Holds one user comment: moderation value, message text, author id and name, timestamp and
 * rating, all as nullable strings or boxed numbers set through the constructor. Most fields have
 * both a getter and a setter. The moderation value has only a setter and the user id has only a
 * getter.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class CommentInfo {

    private String mIsModerated;
    private String mMessage;
    private String mUserId;
    private Long mTimeStamp;
    private String mUserName;
    private Integer mUserRating;

    public CommentInfo(String isModerated, String message, String userId, Long timeStamp, String userName, Integer userRating) {
        this.mIsModerated = isModerated;
        this.mMessage = message;
        this.mUserId = userId;
        this.mTimeStamp = timeStamp;
        this.mUserName = userName;
        this.mUserRating = userRating;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setModerated(String isModerated) {
        this.mIsModerated = isModerated;
    }

    public String getUserId() {
        return mUserId;
    }

    public Long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Takes a primitive long, so this setter cannot reset the timestamp to null; a null timestamp
     * can only come from the constructor.
     */
    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public Integer getUserRating() {
        return mUserRating;
    }

    public void setUserRating(Integer userRating) {
        this.mUserRating = userRating;
    }
}
