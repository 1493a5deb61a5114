/*
 * Bundles the outcome of a triumphs load with its result lists, so one object can report either a
 * failure or data. Three strings describe the outcome, and six lists of full presentation-node
 * definitions hold the categories. An int and a RecordInfo carry the current guardian rank and the
 * record data. Every field is set in the constructor and can be replaced one at a time through its
 * setter, and no method checks that the fields agree with each other.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

/**
 * Holds the triumph, seal and guardian rank data along with the load result
 */
public class TriumphsInfo
{
    /**
     * The result and error strings are plain values that the class itself never reads, so deciding
     * whether the lists are usable is left to the caller.
     */
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;

    /**
     * Each list is held by reference as passed in, and a null argument stays null and is returned
     * unchanged by its getter.
     */
    private ArrayList<PresentationNodeFullDefinition> mTriumphsList;
    private ArrayList<PresentationNodeFullDefinition> mSealsList;
    private ArrayList<PresentationNodeFullDefinition> mMiscList;
    private ArrayList<PresentationNodeFullDefinition> mLegacyTriumphsList;
    private ArrayList<PresentationNodeFullDefinition> mLegacySealsList;
    private ArrayList<PresentationNodeFullDefinition> mGuardianRanksList;

    /**
     * Kept as a separate int rather than derived from the guardian ranks list, so updating one
     * does not update the other.
     */
    private int mCurrentGuardianRank;
    private RecordInfo mRecordInfo;

    /**
     * Takes all eleven values in field declaration order; the parameter named guardianRankList
     * fills the guardian ranks list, and error_desc and error_code fill the error description and
     * code.
     */
    public TriumphsInfo(String result, String error_desc, String error_code,
                        ArrayList<PresentationNodeFullDefinition> triumphsList,
                        ArrayList<PresentationNodeFullDefinition> sealsList,
                        ArrayList<PresentationNodeFullDefinition> miscList,
                        ArrayList<PresentationNodeFullDefinition> legacyTriumphsList,
                        ArrayList<PresentationNodeFullDefinition> legacySealsList,
                        ArrayList<PresentationNodeFullDefinition> guardianRankList, int currentGuardianRank,
                        RecordInfo recordInfo)
    {
        mResult = result;
        mErrorDescription = error_desc;
        mErrorCode = error_code;
        mTriumphsList = triumphsList;
        mSealsList = sealsList;
        mMiscList = miscList;
        mLegacyTriumphsList = legacyTriumphsList;
        mLegacySealsList = legacySealsList;
        mGuardianRanksList = guardianRankList;
        mCurrentGuardianRank = currentGuardianRank;
        mRecordInfo = recordInfo;

    }

    public String getResult()
    {
        return mResult;
    }

    public void setResult(String result)
    {
        mResult = result;
    }

    public String getErrorDescription()
    {
        return mErrorDescription;
    }

    public void setErrorDescription(String error_desc)
    {
        mErrorDescription = error_desc;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(String error_code)
    {
        mErrorCode = error_code;
    }

    public ArrayList<PresentationNodeFullDefinition> getTriumphsList()
    {
        return mTriumphsList;
    }

    public void setTriumphsList(ArrayList<PresentationNodeFullDefinition> triumphsList)
    {
        mTriumphsList = triumphsList;
    }

    public ArrayList<PresentationNodeFullDefinition> getSealsList()
    {
        return mSealsList;
    }

    public void setSealsList(ArrayList<PresentationNodeFullDefinition> sealsList)
    {
        mSealsList = sealsList;
    }

    public ArrayList<PresentationNodeFullDefinition> getMiscList()
    {
        return mMiscList;
    }

    public void setMiscList(ArrayList<PresentationNodeFullDefinition> miscList)
    {
        mMiscList = miscList;
    }

    public ArrayList<PresentationNodeFullDefinition> getLegacyTriumphsList()
    {
        return mLegacyTriumphsList;
    }

    public void setLegacyTriumphsList(ArrayList<PresentationNodeFullDefinition> legacyTriumphsList)
    {
        mLegacyTriumphsList = legacyTriumphsList;
    }

    public ArrayList<PresentationNodeFullDefinition> getLegacySealsList()
    {
        return mLegacySealsList;
    }

    public void setLegacySealsList(ArrayList<PresentationNodeFullDefinition> legacySealsList)
    {
        mLegacySealsList = legacySealsList;
    }

    public ArrayList<PresentationNodeFullDefinition> getGuardianRanksList()
    {
        return mGuardianRanksList;
    }

    /**
     * Replaces the whole list reference, so the previous list object is no longer held here.
     */
    public void setGuardianRanksList(ArrayList<PresentationNodeFullDefinition> rankList)
    {
        mGuardianRanksList = rankList;
    }

    public int getCurrentGuardianRank()
    {
        return mCurrentGuardianRank;
    }

    /**
     * Accepts any int, including zero or negative values, with no range check.
     */
    public void setCurrentGuardianRank(int rank)
    {
        mCurrentGuardianRank = rank;
    }

    public RecordInfo getRecordInfo()
    {
        return mRecordInfo;
    }

    public void setRecordInfo(RecordInfo recordInfo)
    {
        mRecordInfo = recordInfo;
    }
}
