/*
 * Holds one combination of ItemFullDefinition objects together with its total power and its exotic
 * and legendary counts. Nothing in this class computes those numbers from the list.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class MaxPowerCombinationInfo {
    private int mTotalPower;
    private int mExoticCount;
    private int mLegendaryCount;
    private ArrayList<ItemFullDefinition> mCombinationList;

    /**
     * The three ints and the list are stored as given. The totals stay correct only if the caller
     * derives them from the same list and updates them together after any setter call.
     */
    public MaxPowerCombinationInfo(int mTotalPower, int mExoticCount, int mLegendaryCount, ArrayList<ItemFullDefinition> mCombinationList) {
        this.mTotalPower = mTotalPower;
        this.mExoticCount = mExoticCount;
        this.mLegendaryCount = mLegendaryCount;
        this.mCombinationList = mCombinationList;
    }

    public int getTotalPower() {
        return mTotalPower;
    }

    public void setTotalPower(int mTotalPower) {
        this.mTotalPower = mTotalPower;
    }

    public int getExoticCount() {
        return mExoticCount;
    }

    public void setExoticCount(int mExoticCount) {
        this.mExoticCount = mExoticCount;
    }

    public int getLegendaryCount() {
        return mLegendaryCount;
    }

    public void setLegendaryCount(int mLegendaryCount) {
        this.mLegendaryCount = mLegendaryCount;
    }

    public ArrayList<ItemFullDefinition> getCombinationList() {
        return mCombinationList;
    }

    public void setCombinationList(ArrayList<ItemFullDefinition> mCombinationList) {
        this.mCombinationList = mCombinationList;
    }
}
