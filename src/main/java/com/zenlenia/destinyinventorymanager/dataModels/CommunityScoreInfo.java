/*
 * Firebase Realtime Database record pairing a long date with an int rating; Firebase uses the
 * empty constructor, and unknown stored fields are ignored.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CommunityScoreInfo {

    public CommunityScoreInfo() {}

    public CommunityScoreInfo(long date, int rating) {
        this.date = date;
        this.rating = rating;
    }

    public long date;
    public int rating;
}
