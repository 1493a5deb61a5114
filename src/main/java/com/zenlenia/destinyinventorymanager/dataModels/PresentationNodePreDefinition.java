/*
 * Holds the identifying hash, an int state, objective info and a visibility-state object for one
 * presentation node, and is the base class that PresentationNodeFullDefinition extends with
 * display data.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class PresentationNodePreDefinition
{
	private long									mPresentationNodeHash;
	/**
	 * Stored as given; no range is checked and the value is not decoded here.
	 */
	private int										mState;
	private ObjectiveInfo				  		mObjectiveInfo;
	/**
	 * Kept as a separate object, so the same instance can be shared and changed through its own
	 * setters without being replaced here.
	 */
	private PresentationNodeStateInfo	mPresentationNodeStateInfo;

	public PresentationNodePreDefinition( long presentationNodeHash, int state, ObjectiveInfo objectiveInfo, PresentationNodeStateInfo presentationNodeStateInfo )
	{
		this.mPresentationNodeHash = presentationNodeHash;
		this.mState = state;
		this.mObjectiveInfo = objectiveInfo;
		this.mPresentationNodeStateInfo = presentationNodeStateInfo;
	}

	public long getPresentationNodeHash()
	{
		return mPresentationNodeHash;
	}
	public void setPresentationNodeHash( long presentationNodeHash )
	{
		this.mPresentationNodeHash = presentationNodeHash;
	}

	public int getState()
	{
		return mState;
	}
	public void setState( int state )
	{
		this.mState = state;
	}

	public ObjectiveInfo getObjectiveInfo()
	{
		return mObjectiveInfo;
	}
	public void setObjectiveInfo( ObjectiveInfo objectiveInfo )
	{
		this.mObjectiveInfo = objectiveInfo;
	}

	public PresentationNodeStateInfo getPresentationNodeStateInfo()
	{
		return mPresentationNodeStateInfo;
	}
	public void setPresentationNodeStateInfo( PresentationNodeStateInfo presentationNodeStateInfo )
	{
		this.mPresentationNodeStateInfo = presentationNodeStateInfo;
	}
}
