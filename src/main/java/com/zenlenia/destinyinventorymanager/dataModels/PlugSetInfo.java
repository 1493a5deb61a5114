/*
 * Pairs a list of Long hashes with a boolean flag; both are set in the constructor and can be
 * replaced through setters, and the list is stored and returned by reference, not copied.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class PlugSetInfo
{
	private ArrayList<Long>	mPlugHashesList;
	private boolean isFakePlugSet;

	public PlugSetInfo( ArrayList<Long> plugHashesList, boolean isFakePlugSet )
	{
		this.mPlugHashesList = plugHashesList;
		this.isFakePlugSet = isFakePlugSet;
	}

	public ArrayList<Long> getPlugHashesList()
	{
		return mPlugHashesList;
	}
	public void setPlugHashesList( ArrayList<Long> plugHashesList )
	{
		this.mPlugHashesList = plugHashesList;
	}

	public boolean isFakePlugSet()
	{
		return isFakePlugSet;
	}
	public void setFakePlugSet( boolean fakePlugSet )
	{
		isFakePlugSet = fakePlugSet;
	}
}
