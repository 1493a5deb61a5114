/*
 * Describes one socket plug together with the data needed to display it. On top of the PlugInfo
 * identity fields it holds socket category, plug set and perk hashes, a row and column, an energy
 * cost, icon and text strings, a string-keyed map of investment stats, and flags for random rolls
 * and recommendation. clone gives a copy whose fields can be reassigned independently, while
 * reference fields such as the stats map stay shared. Equality and hashing come from PlugInfo, so
 * two instances are equal whenever their six inherited fields match, whatever their names, icons
 * or stats.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.HashMap;

public class NodeDefinition extends PlugInfo implements Cloneable {
    private long mSocketCategoryHash;
    private long mReusablePlugSetHash;
    private long mSandboxPerkHash;
    private int mRow;
    private int mColumn;
    private int mEnergyCost;
    /**
     * No constructor argument or setter assigns this field, so every instance, clones included,
     * returns -1 from getEnergyType.
     */
    private int mEnergyType = -1; // plugs carry no energy affinity
    private String mIconUrl;
    private String mWatermarkUrl;
    private String mNodeName;
    private String mNodeDescription;
    private String mSocketCategoryName;
    private String mPerkType;
    private HashMap<String, StatInfo> mInvestmentStatsMap;
    private boolean hasRandomRolls;
    /**
     * Starts false for every new instance whatever the constructor receives, and only
     * setRecommended changes it.
     */
    private boolean isRecommended = false;

    public NodeDefinition(long plugHash, int plugIndex, int classType, boolean isEnabled, boolean isVisible, boolean isActive, long socketCategoryHash, long reusablePlugSetHash, long sandboxPerkHash, int row, int column, int energyCost, String iconUrl, String watermarkUrl, String nodeName, String nodeDescription, String socketCategoryName, String perkType, HashMap<String, StatInfo> investmentStatsMap, boolean hasRandomRolls)
    {
        // The first six arguments go to PlugInfo and form the identity that equals and hashCode
        // compare.
        super(plugHash, plugIndex, classType, isEnabled, isVisible, isActive);
        mSocketCategoryHash = socketCategoryHash;
        mReusablePlugSetHash = reusablePlugSetHash;
        mSandboxPerkHash = sandboxPerkHash;
        mRow = row;
        mColumn = column;
        mEnergyCost = energyCost;
        mIconUrl = iconUrl;
        mWatermarkUrl = watermarkUrl;
        mNodeName = nodeName;
        mNodeDescription = nodeDescription;
        mSocketCategoryName = socketCategoryName;
        mPerkType = perkType;
        mInvestmentStatsMap = investmentStatsMap;
        this.hasRandomRolls = hasRandomRolls;
    }

    public long getSocketCategoryHash() {
        return mSocketCategoryHash;
    }

    public void setSocketCategoryHash(long mSocketCategoryHash) {
        this.mSocketCategoryHash = mSocketCategoryHash;
    }

    public long getReusablePlugSetHash() {
        return mReusablePlugSetHash;
    }

    public void setReusablePlugSetHash(long mReusablePlugSetHash) {
        this.mReusablePlugSetHash = mReusablePlugSetHash;
    }

    public long getSandboxPerkHash() {
        return mSandboxPerkHash;
    }

    public void setSandboxPerkHash(long mSandboxPerkHash) {
        this.mSandboxPerkHash = mSandboxPerkHash;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int mRow) {
        this.mRow = mRow;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int mColumn) {
        this.mColumn = mColumn;
    }

    public int getEnergyCost() {
        return mEnergyCost;
    }

    public void setEnergyCost(int mEnergyCost) {
        this.mEnergyCost = mEnergyCost;
    }

    public int getEnergyType() {
        return mEnergyType;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public String getWatermarkUrl() {
        return mWatermarkUrl;
    }

    public void setWatermarkUrl(String mWatermarkUrl) {
        this.mWatermarkUrl = mWatermarkUrl;
    }

    public String getNodeName() {
        return mNodeName;
    }

    public void setNodeName(String mNodeName) {
        this.mNodeName = mNodeName;
    }

    public String getNodeDescription() {
        return mNodeDescription;
    }

    public void setNodeDescription(String mNodeDescription) {
        this.mNodeDescription = mNodeDescription;
    }

    public String getSocketCategoryName() {
        return mSocketCategoryName;
    }

    public void setSocketCategoryName(String mSocketCategoryName) {
        this.mSocketCategoryName = mSocketCategoryName;
    }

    public String getPerkType() {
        return mPerkType;
    }

    public void setPerkType(String mPerkType) {
        this.mPerkType = mPerkType;
    }

    /**
     * Returns the stored map itself, so edits made through it change this node and, after clone,
     * the copy as well.
     */
    public HashMap<String, StatInfo> getInvestmentStatsMap() {
        return mInvestmentStatsMap;
    }

    public void setInvestmentStatsMap(HashMap<String, StatInfo> mInvestmentStatsMap) {
        this.mInvestmentStatsMap = mInvestmentStatsMap;
    }

    public boolean hasRandomRolls() {
        return hasRandomRolls;
    }

    public void setRandomRolls(boolean hasRandomRolls) {
        this.hasRandomRolls = hasRandomRolls;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    /**
     * Object.clone copies every field, inherited ones included, into a new object of the same
     * class. The stats map and strings are shared rather than duplicated, so replace the map
     * instead of mutating it when a clone must differ.
     */
    @Override
    public NodeDefinition clone()
    {
        try {
            return (NodeDefinition) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so Object.clone does not throw here and this branch
            // cannot run.
            throw(new AssertionError());
        }
    }
}
