package com.zenlenia.destinyinventorymanager.talentTreeObjects;

/**
 * A node of a Destiny 1 item's talent grid: the step the item has, its icon and whether it is activated.
 */
public class NodeInfoObject {

    private String mNodeStepName;
    private String mNodeStepDescription;
    private String mIconUrl;
    private boolean isActivated;

    public NodeInfoObject(String nodeStepName, String nodeStepDescription, String iconUrl, boolean isActivated) {
        this.mNodeStepName = nodeStepName;
        this.mNodeStepDescription = nodeStepDescription;
        this.mIconUrl = iconUrl;
        this.isActivated = isActivated;
    }

    public String getNodeStepName() {
        return mNodeStepName;
    }

    public String getNodeStepDescription() {
        return mNodeStepDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean isActivated() {
        return isActivated;
    }
}
