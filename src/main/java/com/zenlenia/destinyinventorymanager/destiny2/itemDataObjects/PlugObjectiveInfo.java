/*
 * Records one objective on a plug: its hash, progress, the value needed to complete it, and its
 * complete and visible flags. It is a plain mutable holder. Every field is primitive, so unlike
 * ObjectiveInfo nothing can be null.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class PlugObjectiveInfo {

    private long mObjectiveHash;
    /**
     * Progress is a long while the completion value is an int. Comparing them widens the int to
     * long. For example, a progress of 3000000000L against a completion value of 100 compares
     * safely, with no overflow.
     */
    private long mProgress;
    private int mCompletionValue;
    /**
     * Stored exactly as given; nothing checks it against mProgress and mCompletionValue.
     */
    private boolean isComplete;
    private boolean isVisible;

    public PlugObjectiveInfo(long objectiveHash,
                             long progress,
                             int completionValue,
                             boolean isComplete,
                             boolean isVisible) {
        mObjectiveHash = objectiveHash;
        mProgress = progress;
        mCompletionValue = completionValue;
        this.isComplete = isComplete;
        this.isVisible = isVisible;
    }

    /**
     * GETTERS
     */

    public long getObjectiveHash() {
        return mObjectiveHash;
    }

    public long getProgress() {
        return mProgress;
    }

    public int getCompletionValue() {
        return mCompletionValue;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * SETTERS
     */

    public void setObjectiveHash(long objectiveHash) {
        mObjectiveHash = objectiveHash;
    }

    public void setProgress(long progress) {
        mProgress = progress;
    }

    public void setCompletionValue(int completionValue) {
        mCompletionValue = completionValue;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
