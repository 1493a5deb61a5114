/*
 * Records the state of one objective: its hash, current progress, and whether it is complete and
 * visible. It is a plain mutable holder.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class ObjectiveInfo {

    /**
     * Boxed values, so both the hash and the progress may be null.
     */
    private Long mObjectiveHash;

    private Integer mProgress;

    /**
     * Kept apart from mProgress; nothing here derives completion from the progress value.
     */
    private boolean mComplete;
    private boolean mVisible;

    public ObjectiveInfo(Long objectiveHash,
                         Integer progress,
                         boolean complete,
                         boolean visible) {
        mObjectiveHash = objectiveHash;
        mProgress = progress;
        mComplete = complete;
        mVisible = visible;
    }

    /**
     * GETTERS
     */

    public Long getObjectiveHash() {
        return mObjectiveHash;
    }

    public Integer getProgress() {
        return mProgress;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * SETTERS
     */

    public void setObjectiveHash(Long objectiveHash) {
        mObjectiveHash = objectiveHash;
    }

    public void setProgress(Integer progress) {
        mProgress = progress;
    }

    public void setComplete(boolean complete) {
        mComplete = complete;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
