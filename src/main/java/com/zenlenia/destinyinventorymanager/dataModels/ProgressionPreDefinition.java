/*
 * Holds a progression hash and four int progress counters, all set in the constructor and
 * changeable through setters, and is the base class for ProgressionFullDefinition.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class ProgressionPreDefinition
{
	private long		mProgressionHash;
	/**
	 * The four counters are stored independently: nothing here checks that progress stays within
	 * nextLevelAt or that stepIndex is non-negative, so callers must keep them consistent.
	 */
	private int			mCurrentProgress;
	private int			mStepIndex;
	private int			mProgressToNextLevel;
	private int			mNextLevelAt;

	public ProgressionPreDefinition( long progressionHash, int currentProgress, int stepIndex, int progressToNextLevel, int nextLevelAt )
	{
		this.mProgressionHash = progressionHash;
		this.mCurrentProgress = currentProgress;
		this.mStepIndex = stepIndex;
		this.mProgressToNextLevel = progressToNextLevel;
		this.mNextLevelAt = nextLevelAt;
	}

	public long getProgressionHash()
	{
		return mProgressionHash;
	}
	public void setProgressionHash( long progressionHash )
	{
		this.mProgressionHash = progressionHash;
	}

	public int getCurrentProgress()
	{
		return mCurrentProgress;
	}
	public void setCurrentProgress( int currentProgress )
	{
		this.mCurrentProgress = currentProgress;
	}

	public int getStepIndex()
	{
		return mStepIndex;
	}
	public void setStepIndex( int stepIndex )
	{
		this.mStepIndex = stepIndex;
	}

	public int getProgressToNextLevel()
	{
		return mProgressToNextLevel;
	}
	public void setProgressToNextLevel( int progressToNextLevel )
	{
		this.mProgressToNextLevel = progressToNextLevel;
	}

	public int getNextLevelAt()
	{
		return mNextLevelAt;
	}
	public void setNextLevelAt( int nextLevelAt )
	{
		this.mNextLevelAt = nextLevelAt;
	}
}
