/*
 * Adds four display strings, a progression name, a step name and two icon URLs, to the five
 * numeric progression values, which it hands straight to ProgressionPreDefinition's constructor.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class ProgressionFullDefinition extends ProgressionPreDefinition
{
	private String		mProgressionName;
	private String		mRankIconUrl;
	private String		mStepName;
	private String		mStepIconUrl;

	public ProgressionFullDefinition( long progressionHash, int currentProgress, int stepIndex, int progressToNextLevel,
												 int nextLevelAt, String progressionName, String rankIconUrl, String stepName, String stepIconUrl )
	{
		// Java requires the super call to come first, so the numeric fields are set before the
		// strings below; the arguments keep the same order as the superclass constructor's
		// parameters.
		super(progressionHash, currentProgress, stepIndex, progressToNextLevel, nextLevelAt);

		this.mProgressionName = progressionName;
		this.mRankIconUrl = rankIconUrl;
		this.mStepName = stepName;
		this.mStepIconUrl = stepIconUrl;
	}

	public String getProgressionName()
	{
		return mProgressionName;
	}
	public void setProgressionName( String progressionName )
	{
		this.mProgressionName = progressionName;
	}

	public String getRankIconUrl()
	{
		return mRankIconUrl;
	}
	public void setRankIconUrl( String rankIconUrl )
	{
		this.mRankIconUrl = rankIconUrl;
	}

	public String getStepName()
	{
		return mStepName;
	}
	public void setStepName( String stepName )
	{
		this.mStepName = stepName;
	}

	public String getStepIconUrl()
	{
		return mStepIconUrl;
	}
	public void setStepIconUrl( String stepIconUrl )
	{
		this.mStepIconUrl = stepIconUrl;
	}
}
