/*
 * Describes one faction for display: name, private vendor name, description, icon URL, current
 * level, progress, the reputation needed, and whether it can level. It is a plain mutable holder.
 * None of its methods compute or check anything, such as progress against the required reputation.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class FactionDefinition {

    private String mFactionName;
    private String mFactionPrivateVendorName;
    private String mFactionDescription;
    private String mFactionIconUrl;

    /**
     * Boxed Integers, so any of the three may be null. Arithmetic between them, such as progress
     * divided by the reputation required, unboxes them and throws on null.
     */
    private Integer mFactionLevel;
    private Integer mFactionProgress;
    private Integer mFactionReputationRequired;

    /**
     * Primitive, so there is no unknown state; it is true or false, set only by the constructor or
     * setCanFactionLevel.
     */
    private boolean canFactionLevel;

    /**
     * Stores all eight arguments as given, without checks.
     */
    public FactionDefinition(String factionName,
                             String factionPrivateVendorName,
                             String factionDescription,
                             String factionIconUrl,
                             Integer factionLevel,
                             Integer factionProgress,
                             Integer factionReputationRequired,
                             boolean canFactionLevel) {
        mFactionName = factionName;
        mFactionPrivateVendorName = factionPrivateVendorName;
        mFactionDescription = factionDescription;
        mFactionIconUrl = factionIconUrl;
        mFactionLevel = factionLevel;
        mFactionProgress = factionProgress;
        mFactionReputationRequired = factionReputationRequired;
        this.canFactionLevel = canFactionLevel;
    }

    /**
     * GETTERS
     */

    public String getFactionName() {
        return mFactionName;
    }

    public String getFactionPrivateVendorName() {
        return mFactionPrivateVendorName;
    }

    public String getFactionDescription() {
        return mFactionDescription;
    }

    public String getFactionIconUrl() {
        return mFactionIconUrl;
    }

    public Integer getFactionLevel() {
        return mFactionLevel;
    }

    public Integer getFactionProgress() {
        return mFactionProgress;
    }

    public Integer getFactionReputationRequired() {
        return mFactionReputationRequired;
    }

    /**
     * Named like the field it returns rather than in getter style. Its setter is
     * setCanFactionLevel.
     */
    public boolean canFactionLevel() {
        return canFactionLevel;
    }

    /**
     * SETTERS
     */

    public void setFactionName(String factionName) {
        mFactionName = factionName;
    }

    public void setFactionPrivateVendorName(String factionPrivateVendorName) {
        mFactionPrivateVendorName = factionPrivateVendorName;
    }

    public void setFactionDescription(String factionDescription) {
        mFactionDescription = factionDescription;
    }

    public void setFactionIconUrl(String factionIconUrl) {
        mFactionIconUrl = factionIconUrl;
    }

    public void setFactionLevel(Integer factionLevel) {
        mFactionLevel = factionLevel;
    }

    public void setFactionProgress(Integer factionProgress) {
        mFactionProgress = factionProgress;
    }

    public void setFactionReputationRequired(Integer factionReputationRequired) {
        mFactionReputationRequired = factionReputationRequired;
    }

    public void setCanFactionLevel(boolean canFactionLevel) {
        this.canFactionLevel = canFactionLevel;
    }
}
