/*
 * Pairs a long value with a flag saying whether it may be used; both can be replaced by setters,
 * and nothing ties the flag to the value.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class InterpolatedValueInfo {
    private long mInterpolatedValue;
    private boolean isUsable;

    public InterpolatedValueInfo(long interpolatedValue, boolean isUsable) {
        mInterpolatedValue = interpolatedValue;
        this.isUsable = isUsable;
    }

    public long getInterpolatedValue() {
        return mInterpolatedValue;
    }

    public void setInterpolatedValue(long interpolatedValue) {
        mInterpolatedValue = interpolatedValue;
    }

    public boolean isUsable() {
        return isUsable;
    }

    public void setUsable(boolean usable) {
        isUsable = usable;
    }
}
