/*
 * Holds an int maximum and a list of PointData points; the list is stored as given and shared with
 * the caller, and nothing checks the points against the maximum or their order.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class InterpolationInfo {
    private int mMaximumValue;
    private ArrayList<PointData> mInterpolationArray;

    public InterpolationInfo(int maximumValue, ArrayList<PointData> interpolationArray) {
        mMaximumValue = maximumValue;
        mInterpolationArray = interpolationArray;
    }

    public int getMaximumValue() {
        return mMaximumValue;
    }

    public void setMaximumValue(int maximumValue) {
        mMaximumValue = maximumValue;
    }

    public ArrayList<PointData> getInterpolationArray() {
        return mInterpolationArray;
    }

    public void setInterpolationArray(ArrayList<PointData> interpolationArray) {
        mInterpolationArray = interpolationArray;
    }
}
