/*
 * Holds display and stat data for one socket entry: icon and watermark URLs, name, description,
 * perk type, a stat map, an energy cost and a sandbox perk hash. It is a mutable holder filled by
 * the constructor, with no parcel support and no validation.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.HashMap;

public class SocketTempDefinition {

    private String mSocketIconUrl;
    private String mSocketWatermarkUrl;
    private String mSocketName;
    private String mSocketDescription;
    private String mSocketPerkType;
    /**
     * Maps String keys to StatInfo values. The map passed in is stored by reference, so changes
     * made by the caller or through getInvestmentStatsMap alter this object too.
     */
    private HashMap<String, StatInfo> mInvestmentStatsMap;
    /**
     * Any int is kept, since nothing bounds it.
     */
    private int mEnergyCost;
    private long mSandboxPerkHash;


    /**
     * The invStatsMap parameter becomes mInvestmentStatsMap. A null map is stored as null, so
     * readers of getInvestmentStatsMap must allow for that.
     */
    public SocketTempDefinition(String socketIconUrl, String socketWatermarkUrl, String socketName,
                                String socketDescription, String socketPerkType, HashMap<String,
                                StatInfo> invStatsMap, int energyCost, long sandboxPerkHash) {
        mSocketIconUrl = socketIconUrl;
        mSocketWatermarkUrl = socketWatermarkUrl;
        mSocketName = socketName;
        mSocketDescription = socketDescription;
        mSocketPerkType = socketPerkType;
        mInvestmentStatsMap = invStatsMap;
        mEnergyCost = energyCost;
        mSandboxPerkHash = sandboxPerkHash;
    }


    public String getSocketIconUrl() {
        return mSocketIconUrl;
    }

    public void setSocketIconUrl(String socketIconUrl) {
        mSocketIconUrl = socketIconUrl;
    }

    public String getSocketWatermarkUrl() {
        return mSocketWatermarkUrl;
    }

    public void setSocketWatermarkUrl(String socketWatermarkUrl) {
        mSocketWatermarkUrl = socketWatermarkUrl;
    }

    public String getSocketName() {
        return mSocketName;
    }

    public void setSocketName(String socketName) {
        mSocketName = socketName;
    }

    public String getSocketDescription() {
        return mSocketDescription;
    }

    public void setSocketDescription(String socketDescription) {
        mSocketDescription = socketDescription;
    }

    public String getSocketPerkType() {
        return mSocketPerkType;
    }

    public void setSocketPerkType(String socketPerkType) {
        mSocketPerkType = socketPerkType;
    }

    public HashMap<String, StatInfo> getInvestmentStatsMap() {
        return mInvestmentStatsMap;
    }

    public void setInvestmentStatsMap(HashMap<String, StatInfo> investmentStatsMap) {
        mInvestmentStatsMap = investmentStatsMap;
    }

    public int getEnergyCost() {
        return mEnergyCost;
    }

    public void setEnergyCost(int energyCost) {
        mEnergyCost = energyCost;
    }

    public long getSandboxPerkHash() {
        return mSandboxPerkHash;
    }

    public void setSandboxPerkHash(long sandboxPerkHash) {
        mSandboxPerkHash = sandboxPerkHash;
    }
}
