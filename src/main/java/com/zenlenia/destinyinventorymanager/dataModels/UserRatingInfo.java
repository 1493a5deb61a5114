/*
 * One user's rating, a value and a date, in the shape that Firebase Realtime Database reads and
 * writes.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserRatingInfo {

    /**
     * Firebase needs this empty constructor and the public fields to build instances when it
     * reads.
     */
    public UserRatingInfo() {}

    public UserRatingInfo(int value, long date) {
        this.value = value;
        this.date = date;
    }

    public int value;
    public long date;

    public Map<String, Object> toMap() {
        //the fields as a map, for replacing an existing rating
        HashMap<String, Object> result = new HashMap<>();
        result.put("value", value);
        result.put("date", date);
        return result;
    }
}
