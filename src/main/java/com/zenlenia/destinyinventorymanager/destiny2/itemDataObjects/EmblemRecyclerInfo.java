/*
 * Holds one objective line for an emblem list entry: its objective text and a progress value.
 * Progress is a boxed Integer and may be null.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class EmblemRecyclerInfo {

    private String mObjectiveDefinition;
    /**
     * Nothing links this value to the objective text; callers pair them.
     */
    private Integer mProgressValue;

    public EmblemRecyclerInfo(String objectiveDefinition,
                              Integer progressValue) {
        mObjectiveDefinition = objectiveDefinition;
        mProgressValue = progressValue;
    }

    /**
     * GETTERS
     */

    public String getObjectiveDefinition() {
        return mObjectiveDefinition;
    }

    public Integer getProgressValue() {
        return mProgressValue;
    }

    /**
     * SETTERS
     */

    public void setObjectiveDefinition(String objectiveDefinition) {
        mObjectiveDefinition = objectiveDefinition;
    }

    public void setProgressValue(Integer progressValue) {
        mProgressValue = progressValue;
    }
}
