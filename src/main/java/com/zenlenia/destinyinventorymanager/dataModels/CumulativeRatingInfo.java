/*
 * Firebase record holding a running sum and count as doubles; Firebase uses the empty constructor,
 * and extra stored fields are ignored.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CumulativeRatingInfo {

    public CumulativeRatingInfo() {}

    public CumulativeRatingInfo(double sum, double count) {
        this.sum = sum;
        this.count = count;
    }

    public double sum;
    public double count;
}
