/*
 * Extends the base presentation-node record with a name, a description, an icon URL, a selection
 * flag and three child lists. The child-node list holds this same type, so instances form a tree
 * in which each level carries its own records and collectibles, and walking it means recursing
 * through getChildPresentationNodesList. The hash, state, objective and state-info values go
 * straight to the superclass constructor and are read back through its getters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class PresentationNodeFullDefinition extends PresentationNodePreDefinition
{
	private String															mName;
	private String															mDescription;
	private String															mIconUrl;
	/**
	 * Child nodes of the same type, each of which may hold further children, so a reader walking
	 * the tree must recurse; nothing here checks the list for null.
	 */
	private ArrayList<PresentationNodeFullDefinition>		mChildPresentationNodesList;
	private ArrayList<RecordFullDefinition>					mRecordsList;
	private ArrayList<CollectibleFullDefinition>				mCollectiblesList;

	/**
	 * Plain mutable flag with no link to the child lists, so changing it on one node leaves its
	 * children and parent untouched.
	 */
	private boolean																isSelected;

	public PresentationNodeFullDefinition( long presentationNodeHash, int state, ObjectiveInfo objectiveInfo, PresentationNodeStateInfo presentationNodeStateInfo,
														String name, String description, String iconUrl, ArrayList<PresentationNodeFullDefinition> childPresentationNodesList,
														ArrayList<RecordFullDefinition> recordsList, ArrayList<CollectibleFullDefinition> collectiblesList, boolean isSelected )
	{
		super(presentationNodeHash, state, objectiveInfo, presentationNodeStateInfo);

		this.mName = name;
		this.mDescription = description;
		this.mIconUrl = iconUrl;
		this.mChildPresentationNodesList = childPresentationNodesList;
		this.mRecordsList = recordsList;
		this.mCollectiblesList = collectiblesList;
		this.isSelected = isSelected;
	}

	public String getName()
	{
		return mName;
	}
	public void setName( String name )
	{
		this.mName = name;
	}

	public String getDescription()
	{
		return mDescription;
	}
	public void setDescription( String description )
	{
		this.mDescription = description;
	}

	public String getIconUrl()
	{
		return mIconUrl;
	}
	public void setIconUrl( String iconUrl )
	{
		this.mIconUrl = iconUrl;
	}

	public ArrayList<PresentationNodeFullDefinition> getChildPresentationNodesList()
	{
		return mChildPresentationNodesList;
	}
	public void setChildPresentationNodesList( ArrayList<PresentationNodeFullDefinition> childPresentationNodesList )
	{
		this.mChildPresentationNodesList = childPresentationNodesList;
	}

	public ArrayList<RecordFullDefinition> getRecordsList()
	{
		return mRecordsList;
	}
	public void setRecordsList( ArrayList<RecordFullDefinition> recordsList )
	{
		this.mRecordsList = recordsList;
	}

	public ArrayList<CollectibleFullDefinition> getCollectiblesList()
	{
		return mCollectiblesList;
	}
	public void setCollectiblesList( ArrayList<CollectibleFullDefinition> collectiblesList )
	{
		this.mCollectiblesList = collectiblesList;
	}

	public boolean isSelected()
	{
		return isSelected;
	}
	public void setSelected( boolean selected )
	{
		isSelected = selected;
	}
}
