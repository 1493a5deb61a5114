package com.zenlenia.destinyinventorymanager.dataModels;

//A single stat of an item or a character: its name and icon from DestinyStatDefinition, its hash and its value.

public class StatInfo {
    private String mName;
    private String mIconUrl;
    private long mStatHash;
    private int mValue;

    public StatInfo(String name, String iconUrl, long statHash, int value) {
        mName = name;
        mIconUrl = iconUrl;
        mStatHash = statHash;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public long getStatHash() {
        return mStatHash;
    }

    public void setStatHash(long statHash) {
        mStatHash = statHash;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
