package com.zenlenia.destinyinventorymanager.talentTreeObjects;

/**
 * A stat of a Destiny 1 item (name and current value), as the item detail shows it.
 */
public class StatInfoObject {

    private String mStatName;
    private Integer mCurrentStatValue;

    public StatInfoObject(String statName, Integer currentStatValue) {
        this.mStatName = statName;
        this.mCurrentStatValue = currentStatValue;
    }

    public String getStatName() {
        return mStatName;
    }

    public Integer getCurrentStatValue() {
        return mCurrentStatValue;
    }
}
