/*
 * Pairs a value with a weight as one interpolation point for a stat, with nothing but getters and
 * setters. Both are boxed Integers and may be null.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class D2StatInterpolationPointInfo {

    private Integer mValue;
    private Integer mWeight;

    public D2StatInterpolationPointInfo(Integer value, Integer weight) {
        mValue = value;
        mWeight = weight;
    }

    public Integer getValue() {
        return mValue;
    }

    public void setValue(Integer value) {
        mValue = value;
    }

    public Integer getWeight() {
        return mWeight;
    }

    public void setWeight(Integer weight) {
        mWeight = weight;
    }
}
