/*
 * Holds five independent state flags for an item: locked, tracked, masterwork, crafted and
 * highlighted objective. It has only getters and setters and no rules linking the flags, so any
 * combination of the five can be stored.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class ItemStateInfo {

    /**
     * Primitives, so no flag can be null; each defaults to false only if set that way.
     */
    private boolean isLocked;
    private boolean isTracked;
    private boolean isMasterwork;
    private boolean isCrafted;
    private boolean isHighlightedObjective;

    /**
     * Each argument is assigned to the field of the same name, in declaration order.
     */
    public ItemStateInfo(boolean isLocked,
                         boolean isTracked,
                         boolean isMasterwork,
                         boolean isCrafted,
                         boolean isHighlightedObjective) {
        this.isLocked = isLocked;
        this.isTracked = isTracked;
        this.isMasterwork = isMasterwork;
        this.isCrafted = isCrafted;
        this.isHighlightedObjective = isHighlightedObjective;
    }

    /**
     * GETTERS
     */

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public boolean isMasterwork() {
        return isMasterwork;
    }

    public boolean isCrafted() {
        return isCrafted;
    }

    public boolean isHighlightedObjective() {
        return isHighlightedObjective;
    }

    /**
     * SETTERS
     */

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setTracked(boolean tracked) {
        isTracked = tracked;
    }

    public void setMasterwork(boolean masterwork) {
        isMasterwork = masterwork;
    }

    public void setCrafted(boolean crafted) {
        isCrafted = crafted;
    }

    public void setHighlightedObjective(boolean highlightedObjective) {
        isHighlightedObjective = highlightedObjective;
    }
}
