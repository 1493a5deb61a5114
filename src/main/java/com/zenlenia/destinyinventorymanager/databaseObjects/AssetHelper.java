/*
 * Binds the superclass to the database named destinydb at version 77, and calls setForcedUpgrade
 * both at construction and from updateDatabase.
 */
package com.zenlenia.destinyinventorymanager.databaseObjects;

import android.content.Context;

import com.zenlenia.destinyinventorymanager.miscObjects.modifiedAssetHelper.ModifiedAssetHelper;

/**
 * Asset Helper for managing application Destiny database.
 */

public class AssetHelper extends ModifiedAssetHelper {

    // Database Version
    private static final int DATABASE_VERSION = 77;

    public AssetHelper(Context context) {
        super(context, "destinydb", null, DATABASE_VERSION);
        setForcedUpgrade();
    }

    /**
     * Repeats the constructor's setForcedUpgrade call on an existing instance.
     */
    public void updateDatabase() {
        setForcedUpgrade();
    }

}
