/*
 * Plain value holder for a saved loadout. The constructor stores its three arguments as given, and
 * each getter and setter reads or replaces one field with no checks, so null or empty values pass
 * straight through.
 */
package com.zenlenia.destinyinventorymanager.loadoutObjects;

import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;

import java.util.List;

/*
Wrapper object holding a character id, a loadout name and the items of that loadout.
 */
public class LoadOutSaveObject {
	// vars
	private String mCharacterId;
	private String mLoadoutName;
	private List<ItemCompleteObject> mLoadoutList;


	// constructor
	public LoadOutSaveObject(String pCharId, String pLoadoutName, List<ItemCompleteObject> pList) {
		mCharacterId = pCharId;
		mLoadoutName = pLoadoutName;
		// The caller's list reference is kept, not copied, so later changes to that list show
		// through getLoadoutList.
		mLoadoutList = pList;
	}

	// getters and setters
	public String getCharacterId() {
		return mCharacterId;
	}

	public void setCharacterId(String mCharacterId) {
		this.mCharacterId = mCharacterId;
	}

	public String getLoadoutName() {
		return mLoadoutName;
	}

	public void setLoadoutName(String mLoadoutName) {
		this.mLoadoutName = mLoadoutName;
	}

	public List<ItemCompleteObject> getLoadoutList() {
		return mLoadoutList;
	}

	public void setLoadoutList(List<ItemCompleteObject> mLoadoutList) {
		this.mLoadoutList = mLoadoutList;
	}
}
