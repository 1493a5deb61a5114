/*
 * Bundles a result string, an error description and an error code with four maps. One map groups
 * lists of LoadoutFullDefinition under String keys, and three map a long hash to a color, icon or
 * name string. The constructor and setters keep the given references, so the maps and lists are
 * shared with the caller. Nothing checks the result against the error fields or rejects null.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

public class InGameLoadoutsInfo {
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;
    /**
     * Package-private unlike the string fields above, so code in the same package can reach these
     * maps without the getters.
     */
    HashMap<String, ArrayList<LoadoutFullDefinition>> mLoadoutsMap;
    /**
     * A hash missing from any of these three maps gives null from HashMap.get, so lookups need a
     * null check.
     */
    HashMap<Long, String> mColorDefinitionMap;
    HashMap<Long, String> mIconDefinitionMap;
    HashMap<Long, String> mNameDefinitionMap;

    public InGameLoadoutsInfo(String result, String errorDescription, String errorCode,
                              HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap,
                              HashMap<Long, String> colorDefinitionMap,
                              HashMap<Long, String> iconDefinitionMap,
                              HashMap<Long, String> nameDefinitionMap) {
        mResult = result;
        mErrorDescription = errorDescription;
        mErrorCode = errorCode;
        mLoadoutsMap = loadoutsMap;
        mColorDefinitionMap = colorDefinitionMap;
        mIconDefinitionMap = iconDefinitionMap;
        mNameDefinitionMap = nameDefinitionMap;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Returns the live map, not a copy; edits through it change this object.
     */
    public HashMap<String, ArrayList<LoadoutFullDefinition>> getLoadoutsMap() {
        return mLoadoutsMap;
    }

    public void setLoadoutsMap(HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap) {
        mLoadoutsMap = loadoutsMap;
    }

    public HashMap<Long, String> getColorDefinitionMap() {
        return mColorDefinitionMap;
    }

    public void setColorDefinitionMap(HashMap<Long, String> colorDefinitionMap) {
        mColorDefinitionMap = colorDefinitionMap;
    }

    public HashMap<Long, String> getIconDefinitionMap() {
        return mIconDefinitionMap;
    }

    public void setIconDefinitionMap(HashMap<Long, String> iconDefinitionMap) {
        mIconDefinitionMap = iconDefinitionMap;
    }

    public HashMap<Long, String> getNameDefinitionMap() {
        return mNameDefinitionMap;
    }

    public void setNameDefinitionMap(HashMap<Long, String> nameDefinitionMap) {
        mNameDefinitionMap = nameDefinitionMap;
    }
}
