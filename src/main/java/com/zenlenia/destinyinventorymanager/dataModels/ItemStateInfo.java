/*
 * Holds six independent on/off flags for one item in a mutable object, each with a constructor
 * slot, a boolean getter and a setter. Nothing ties the flags to one another, so any combination
 * can be stored.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class ItemStateInfo {
    private boolean isLocked;
    private boolean isTracked;
    private boolean isMasterwork;
    private boolean isCrafted;
    private boolean isHighlightedObjective;
    private boolean isEnhanced;

    /**
     * The six booleans are positional, so passing them in a different order, such as isTracked
     * before isLocked, compiles and sets the wrong flags.
     */
    public ItemStateInfo(boolean isLocked, boolean isTracked, boolean isMasterwork, boolean isCrafted, boolean isHighlightedObjective, boolean isEnhanced) {
        this.isLocked = isLocked;
        this.isTracked = isTracked;
        this.isMasterwork = isMasterwork;
        this.isCrafted = isCrafted;
        this.isHighlightedObjective = isHighlightedObjective;
        this.isEnhanced = isEnhanced;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public void setTracked(boolean tracked) {
        isTracked = tracked;
    }

    public boolean isMasterwork() {
        return isMasterwork;
    }

    public void setMasterwork(boolean masterwork) {
        isMasterwork = masterwork;
    }

    public boolean isCrafted() {
        return isCrafted;
    }

    public void setCrafted(boolean crafted) {
        isCrafted = crafted;
    }

    public boolean isHighlightedObjective() {
        return isHighlightedObjective;
    }

    public void setHighlightedObjective(boolean highlightedObjective) {
        isHighlightedObjective = highlightedObjective;
    }

    /**
     * isEnhanced is independent of isMasterwork and isCrafted, and setting one never changes the
     * others.
     */
    public boolean isEnhanced() {
        return isEnhanced;
    }

    public void setEnhanced(boolean enhanced) {
        isEnhanced = enhanced;
    }

}
