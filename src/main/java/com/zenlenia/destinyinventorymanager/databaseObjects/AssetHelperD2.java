/*
 * Does the same as the destinydb helper for the database named destiny2db, with its own version
 * constant of 77 and the same setForcedUpgrade calls.
 */
package com.zenlenia.destinyinventorymanager.databaseObjects;

import android.content.Context;

import com.zenlenia.destinyinventorymanager.miscObjects.modifiedAssetHelper.ModifiedAssetHelper;

/**
 * Asset Helper for managing application Destiny 2 database.
 */

public class AssetHelperD2 extends ModifiedAssetHelper {

    // Database Version
    private static final int DATABASE_VERSION = 77;

    public AssetHelperD2(Context context) {
        super(context, "destiny2db", null, DATABASE_VERSION);
        setForcedUpgrade();
    }

    /**
     * Lets an existing instance call setForcedUpgrade again, as the constructor does.
     */
    public void updateDatabase() {
        setForcedUpgrade();
    }

}
