package com.zenlenia.destinyinventorymanager.dataModels;

//The color resources used to display an item of a given tier (rarity).

public class TierColorInfo {
    private int mBackgroundColor;
    private int mTextColor;

    public TierColorInfo(int backgroundColor, int textColor) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }
}
