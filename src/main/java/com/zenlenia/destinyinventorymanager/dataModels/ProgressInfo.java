/*
 * Groups a result string, an error description and an error code with two String-keyed maps, one
 * holding a list of ProgressionFullDefinition per key and the other a list of MilestoneDefinition
 * per key. The constructor and setters store the given references unchanged, and the getters hand
 * back those same maps. A caller that adds to a returned map or list changes the data held here.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressInfo
{
	private String																		mResult;
	private String																		mErrorDescription;
	/**
	 * Kept as a String rather than a number, so it is stored exactly as supplied and no parsing
	 * can fail here.
	 */
	private String																		mErrorCode;
	/**
	 * Both maps use the same key type, but nothing ties their key sets together, so a key present
	 * in one may be missing from the other.
	 */
	private HashMap<String, ArrayList<ProgressionFullDefinition>>	mCharacterProgressionsMap;
	private HashMap<String, ArrayList<MilestoneDefinition>>				mCharacterMilestonesMap;

	public ProgressInfo( String result, String errorDescription, String errorCode, HashMap<String, ArrayList<ProgressionFullDefinition>> characterProgressionsMap,
								HashMap<String, ArrayList<MilestoneDefinition>> characterMilestonesMap )
	{
		this.mResult = result;
		this.mErrorDescription = errorDescription;
		this.mErrorCode = errorCode;
		this.mCharacterProgressionsMap = characterProgressionsMap;
		this.mCharacterMilestonesMap = characterMilestonesMap;
	}

	public String getResult()
	{
		return mResult;
	}
	public void setResult( String result )
	{
		this.mResult = result;
	}

	public String getErrorDescription()
	{
		return mErrorDescription;
	}
	public void setErrorDescription( String errorDescription )
	{
		this.mErrorDescription = errorDescription;
	}

	public String getErrorCode()
	{
		return mErrorCode;
	}
	public void setErrorCode( String errorCode )
	{
		this.mErrorCode = errorCode;
	}

	public HashMap<String, ArrayList<ProgressionFullDefinition>> getCharacterProgressionsMap()
	{
		return mCharacterProgressionsMap;
	}
	public void setCharacterProgressionsMap( HashMap<String, ArrayList<ProgressionFullDefinition>> characterProgressionsMap )
	{
		this.mCharacterProgressionsMap = characterProgressionsMap;
	}

	public HashMap<String, ArrayList<MilestoneDefinition>> getCharacterMilestonesMap()
	{
		return mCharacterMilestonesMap;
	}
	public void setCharacterMilestonesMap( HashMap<String, ArrayList<MilestoneDefinition>> characterMilestonesMap )
	{
		this.mCharacterMilestonesMap = characterMilestonesMap;
	}
}
