/*
 * Bundles four values built elsewhere into one object that a caller can pass around and read back
 * later: a map from a Long key to a list of PlugInfo, a map from a Long key to a NodeDefinition,
 * and two StringBuilders. The constructor and setters store the given references as they are, and
 * the getters return those same objects. Any change made through a getter is therefore seen by
 * every holder of this instance.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

public class PlugSetData
{
	private HashMap<Long, ArrayList<PlugInfo>>  mProfilePlugsSetsMap;
	private HashMap<Long, NodeDefinition>       mPlugDefinitionMap;
	/**
	 * The builders stay mutable, so appending to a builder returned by a getter changes the text
	 * held here.
	 */
	private StringBuilder                       mUniquePlugHashesCombined;
	private StringBuilder                       mSandboxPlugHashesCombined;

	public PlugSetData( HashMap<Long, ArrayList<PlugInfo>> profilePlugsSetsMap, HashMap<Long, NodeDefinition> plugDefinitionMap,
								StringBuilder uniquePlugHashesCombined, StringBuilder sandboxPlugHashesCombined )
	{
		this.mProfilePlugsSetsMap = profilePlugsSetsMap;
		this.mPlugDefinitionMap = plugDefinitionMap;
		this.mUniquePlugHashesCombined = uniquePlugHashesCombined;
		this.mSandboxPlugHashesCombined = sandboxPlugHashesCombined;
	}

	public HashMap<Long, ArrayList<PlugInfo>> getProfilePlugsSetsMap()
	{
		return mProfilePlugsSetsMap;
	}
	public void setProfilePlugsSetsMap( HashMap<Long, ArrayList<PlugInfo>> profilePlugsSetsMap )
	{
		this.mProfilePlugsSetsMap = profilePlugsSetsMap;
	}

	public HashMap<Long, NodeDefinition> getPlugDefinitionMap()
	{
		return mPlugDefinitionMap;
	}
	public void setPlugDefinitionMap( HashMap<Long, NodeDefinition> plugDefinitionMap )
	{
		this.mPlugDefinitionMap = plugDefinitionMap;
	}

	public StringBuilder getUniquePlugHashesCombined()
	{
		return mUniquePlugHashesCombined;
	}
	public void setUniquePlugHashesCombined( StringBuilder uniquePlugHashesCombined )
	{
		this.mUniquePlugHashesCombined = uniquePlugHashesCombined;
	}

	public StringBuilder getSandboxPlugHashesCombined()
	{
		return mSandboxPlugHashesCombined;
	}
	public void setSandboxPlugHashesCombined( StringBuilder sandboxPlugHashesCombined )
	{
		this.mSandboxPlugHashesCombined = sandboxPlugHashesCombined;
	}
}
