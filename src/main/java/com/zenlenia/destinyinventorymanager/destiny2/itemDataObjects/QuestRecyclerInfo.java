/*
 * Holds one objective's text together with its progress value, completion value and progress value
 * type as four separately settable boxed fields. The constructor stores the arguments as given,
 * and each getter or setter reads or replaces one field without checks, so any field may be null
 * and progress is never compared with completion.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

/**
 * Does not implement Serializable, unlike the vendor holders beside it, so Java serialization of
 * an instance throws NotSerializableException.
 */
public class QuestRecyclerInfo {

    private String mObjectiveDefinition;
    private Integer mProgressValue;
    private Integer mCompletionValue;
    private Integer mProgressValueType;

    public QuestRecyclerInfo(String objectiveDefinition, Integer progressValue, Integer completionValue, Integer progressValueType) {
        this.mObjectiveDefinition = objectiveDefinition;
        this.mProgressValue = progressValue;
        this.mCompletionValue = completionValue;
        this.mProgressValueType = progressValueType;
    }

    public Integer getCompletionValue() {
        return mCompletionValue;
    }

    public void setCompletionValue(Integer completionValue) {
        this.mCompletionValue = completionValue;
    }

    public String getObjectiveDefinition() {
        return mObjectiveDefinition;
    }

    public void setObjectiveDefinition(String objectiveDefinition) {
        this.mObjectiveDefinition = objectiveDefinition;
    }

    public Integer getProgressValue() {
        return mProgressValue;
    }

    public void setProgressValue(Integer progressValue) {
        this.mProgressValue = progressValue;
    }

    public Integer getProgressValueType() {
        return mProgressValueType;
    }

    public void setProgressValueType(Integer progressValueType) {
        this.mProgressValueType = progressValueType;
    }
}
