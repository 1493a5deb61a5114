/*
 * Looks up JSON definition rows by numeric id in an existing SQLite file. There is one public
 * lookup method for each table constant, and two of them share the inventory item table. Callers
 * get a shared helper from getInstance and pass a comma-separated id string. toIdList turns that
 * string into a numeric SQL list, and each lookup runs a raw query that matches a row whether the
 * caller gave its id in the stored signed 32-bit form or in unsigned form. Matching rows come back
 * as a map from unsigned id to parsed JSONObject, or null when nothing matched. The helper creates
 * and migrates no schema, so the tables must already be in the named file.
 */
package com.zenlenia.destinyinventorymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SqlLiteOpenHelper opens the manifest database file
 * and queries definitions from it, keyed by their unsigned hash.
 */
public class SqlLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Helper returned by getInstance; it is set on the first call and then reused for the rest of
     * the process, so every caller of getInstance shares one helper and the database it opens.
     */
    private static SqlLiteOpenHelper sInstance;

    /**
     * Passed to SQLiteOpenHelper, which compares it with the file's stored version. A stored 0
     * triggers onCreate and a lower value triggers onUpgrade, and both do nothing here. A higher
     * stored value reaches the framework's default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 100;

    /**
     * Also the alias given to the unsigned-id CASE expression in every query, so looking up this
     * name on the cursor yields the converted value, not the raw stored one.
     */
    public static final String COLUMN_ID = "id";
    /**
     * Column with each definition's JSON text; the lookups read it as a blob and decode the bytes
     * into a String.
     */
    public static final String COLUMN_JSON = "json";

    /**
     * These names are spliced straight into the query text, so each must match a table already
     * present in the file; a missing one surfaces as an SQLite error when the query runs.
     */
    public static final String EQUIPABLE_ITEM_SET_DEFINITION_TABLE = "DestinyEquipableItemSetDefinition";
    public static final String GUARDIAN_RANK_DEFINITION_TABLE = "DestinyGuardianRankDefinition";
    public static final String LOADOUT_NAME_DEFINITION_TABLE = "DestinyLoadoutNameDefinition";
    public static final String LOADOUT_ICON_DEFINITION_TABLE = "DestinyLoadoutIconDefinition";
    public static final String LOADOUT_COLOR_DEFINITION_TABLE = "DestinyLoadoutColorDefinition";
    public static final String LOADOUT_CONSTANTS_DEFINITION_TABLE = "DestinyLoadoutConstantsDefinition";
    public static final String ACTIVITY_MODIFIER_DEFINITION_TABLE = "DestinyActivityModifierDefinition";
    public static final String ACTIVITY_DEFINITION_TABLE = "DestinyActivityDefinition";
    public static final String MILESTONE_DEFINITION_TABLE = "DestinyMilestoneDefinition";
    public static final String PROGRESSION_DEFINITION_TABLE = "DestinyProgressionDefinition";
    public static final String PLUG_SET_DEFINITION_TABLE = "DestinyPlugSetDefinition";
    public static final String MATERIAL_REQUIREMENT_DEFINITION_TABLE = "DestinyMaterialRequirementSetDefinition";
    public static final String COLLECTIBLE_DEFINITION_TABLE = "DestinyCollectibleDefinition";
    public static final String LORE_DEFINITION_TABLE = "DestinyLoreDefinition";
    public static final String RECORD_DEFINITION_TABLE = "DestinyRecordDefinition";
    public static final String PRESENTATION_NODE_DEFINITION_TABLE = "DestinyPresentationNodeDefinition";
    public static final String VENDOR_DEFINITION_TABLE = "DestinyVendorDefinition";
    public static final String STAT_GROUP_DEFINITIONS_TABLE = "DestinyStatGroupDefinition";
    public static final String SOCKET_CATEGORY_DEFINITION_TABLE = "DestinySocketCategoryDefinition";
    public static final String SANDBOX_PERK_DEFINITION_TABLE = "DestinySandboxPerkDefinition";
    public static final String POWER_CAP_DEFINITION_TABLE = "DestinyPowerCapDefinition";
    public static final String OBJECTIVE_DEFINITION_TABLE = "DestinyObjectiveDefinition";
    public static final String INVENTORY_ITEM_DEFINITION_TABLE = "DestinyInventoryItemDefinition";
    public static final String INVENTORY_BUCKET_DEFINITION_TABLE = "DestinyInventoryBucketDefinition";
    public static final String STAT_DEFINITION_TABLE = "DestinyStatDefinition";

    /**
     * Public, so a helper for another file can be built directly; such instances are separate from
     * the one cached in sInstance. The null argument selects the default cursor factory.
     */
    public SqlLiteOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * @return SqlLiteOpenHelper this method creates new SqlliteOpenhelper if there is no instance of it
     */
    public static SqlLiteOpenHelper getInstance(Context ctx, String dbName) {

        // Use the application context, so the shared instance
        // does not hold on to an Activity's context.
        if (sInstance == null) {
            // Only the first call's dbName matters; once sInstance is set, a later call with a
            // different name still gets the helper for the first file.
            sInstance = new SqlLiteOpenHelper(ctx.getApplicationContext(), dbName);
        }
        return sInstance;
    }

    /**
     * Runs only when the file has no stored version, e.g. a brand-new empty file; since no tables
     * are made, each lookup against such a file throws from rawQuery.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //nothing to create
    }

    /**
     * Runs when the stored version is below 100; nothing is migrated and the framework then
     * records 100, so the tables are read exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //database will not upgrade
    }

    /**
     * Rebuilds a comma-separated id string as a SQL list of plain integers, e.g. " 12, ,-7 ,0034"
     * becomes "12,-7,34". Each token is trimmed, blank ones are skipped, and each number is
     * written back from its parsed long. Only digits and an optional minus sign can reach the
     * query text.
     */
    private static String toIdList(String manifestTag) {
        // A null tag becomes the literal NULL, so the clause reads IN (NULL), which is never true;
        // the lookup then finds no rows and returns null.
        if (manifestTag == null) {
            return "NULL";
        }
        StringBuilder ids = new StringBuilder();
        // Duplicates such as "5,5" stay in the list; IN treats them as one value, so the row still
        // comes back once.
        for (String token : manifestTag.split(",")) {
            String trimmed = token.trim();
            // Blank pieces come from leading, trailing or doubled commas; if every piece is blank
            // the method returns an empty string.
            if (trimmed.isEmpty()) {
                continue;
            }
            // A comma goes before each number after the first, so the list never starts or ends
            // with one.
            if (ids.length() > 0) {
                ids.append(',');
            }
            // Long.parseLong throws NumberFormatException for any token that is not a whole number
            // in long range, e.g. "12a" or "1.5", and that exception leaves the calling lookup
            // before its query runs.
            ids.append(Long.parseLong(trimmed));
        }
        return ids.toString();
    }

    /**
     * Reads the inventory item table for the ids in manifestTag; it builds the same query as
     * getItemDefinition, so both return the same map for the same tag.
     */
    public HashMap<Long, JSONObject> getEmblemDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        // Opens the file on first use, and again after an earlier lookup closed it; each opening
        // repeats the version check described at DATABASE_VERSION.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        // Ids are stored as signed 32-bit values, so the CASE adds 2^32 (4294967296) to negative
        // ones to report the unsigned form: a stored -1 comes back as 4294967295, a stored 42
        // stays 42. The WHERE clause accepts either form from the caller: tag "4294967295" matches
        // that row through id+4294967296, and tag "-1" matches it through id.
        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + INVENTORY_ITEM_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        // No bind arguments are passed; the id lists in the text hold only numbers that toIdList
        // has already parsed.
        cursor = db.rawQuery(query, null);

        // moveToFirst is false when no row matched, which sends control to the else branch and
        // returns null rather than an empty map.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Column indexes are resolved by name on each row; the JSON blob is decoded with
                // the platform default charset, which is UTF-8 on Android.
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                // Text that is not a JSON object makes this constructor throw JSONException, which
                // ends the lookup and reaches the caller; rows read before it are discarded.
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                // Reads the aliased value, already converted, so every key in the map is zero or
                // positive.
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                // A caller that asked for -1 finds the row under 4294967295, not -1; if two rows
                // converted to the same key, the later one would replace the earlier.
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            // Closes the database opened above; the next lookup reopens it through
            // getReadableDatabase.
            db.close();
        } else {
            // Only the cursor is closed on this path, so the database opened above stays open for
            // the next lookup.
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Same pattern against STAT_DEFINITION_TABLE; missing ids just produce no row, e.g. tag
     * "10,20" with only 20 present returns a one-entry map keyed 20.
     */
    public HashMap<Long, JSONObject> getStatDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + STAT_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up INVENTORY_BUCKET_DEFINITION_TABLE; a null tag makes both IN lists read NULL, so
     * this returns null rather than throwing.
     */
    public HashMap<Long, JSONObject> getBucketDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + INVENTORY_BUCKET_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Queries the same table with the same text as getEmblemDefinition, so the two methods differ
     * only in name.
     */
    public HashMap<Long, JSONObject> getItemDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + INVENTORY_ITEM_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up OBJECTIVE_DEFINITION_TABLE; a tag such as "7,x" throws NumberFormatException while
     * the query string is built, after getReadableDatabase has already opened the file.
     */
    public HashMap<Long, JSONObject> getObjectiveDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + OBJECTIVE_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up POWER_CAP_DEFINITION_TABLE; a tag of only commas and spaces, such as " , ,", leaves
     * an empty id list inside both IN clauses.
     */
    public HashMap<Long, JSONObject> getPowerCapDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + POWER_CAP_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up SANDBOX_PERK_DEFINITION_TABLE; toIdList runs once per IN list and yields the same
     * string both times, so the two lists hold identical ids.
     */
    public HashMap<Long, JSONObject> getSandboxPerkDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + SANDBOX_PERK_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up SOCKET_CATEGORY_DEFINITION_TABLE; a tag of "4294967296" matches a stored 0 through
     * the second test, but the CASE leaves 0 unchanged, so the entry is keyed 0, not the value the
     * caller passed.
     */
    public HashMap<Long, JSONObject> getSocketCategoryDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + SOCKET_CATEGORY_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up STAT_GROUP_DEFINITIONS_TABLE; the lowest stored value, -2147483648, is reported as
     * 2147483648, so negative stored ids fill the upper half of the unsigned range.
     */
    public HashMap<Long, JSONObject> getStatGroupDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + STAT_GROUP_DEFINITIONS_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up VENDOR_DEFINITION_TABLE; because a successful call closes the database, each later
     * call reopens the file before querying.
     */
    public HashMap<Long, JSONObject> getVendorDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + VENDOR_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up PRESENTATION_NODE_DEFINITION_TABLE; each call builds a new HashMap that this class
     * keeps no reference to, so callers may change it without affecting later results.
     */
    public HashMap<Long, JSONObject> getPresentationNodeDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + PRESENTATION_NODE_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up RECORD_DEFINITION_TABLE; entries have no set order, since the query has no ORDER BY
     * and the result is a HashMap.
     */
    public HashMap<Long, JSONObject> getRecordDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + RECORD_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up LORE_DEFINITION_TABLE; only JSONException is declared, so an SQLiteException from a
     * missing table reaches callers as an unchecked exception.
     */
    public HashMap<Long, JSONObject> getLoreDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + LORE_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up COLLECTIBLE_DEFINITION_TABLE; a tag naming one hash in both forms, e.g.
     * "-1,4294967295", still returns a single entry keyed 4294967295, since both tests match the
     * same row.
     */
    public HashMap<Long, JSONObject> getCollectibleDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + COLLECTIBLE_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up MATERIAL_REQUIREMENT_DEFINITION_TABLE; the map size equals the number of distinct
     * matching rows, not the number of tokens in the tag.
     */
    public HashMap<Long, JSONObject> getMaterialRequirementDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + MATERIAL_REQUIREMENT_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up PLUG_SET_DEFINITION_TABLE; spaces around tokens are trimmed, so " 3 ,4" and "3,4"
     * build the same query.
     */
    public HashMap<Long, JSONObject> getPlugSetDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + PLUG_SET_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up PROGRESSION_DEFINITION_TABLE; Long.parseLong accepts a leading plus sign, so "+5"
     * is queried as 5.
     */
    public HashMap<Long, JSONObject> getProgressionDefinition(String manifestTag) throws  JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + PROGRESSION_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up MILESTONE_DEFINITION_TABLE; a tag that parses fine but matches nothing still yields
     * null, so callers need a null check before reading the map.
     */
    public HashMap<Long, JSONObject> getMilestoneDefinition(String manifestTag) throws  JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + MILESTONE_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }
    
    /**
     * Looks up ACTIVITY_DEFINITION_TABLE; a token beyond the long range, such as
     * "9223372036854775808", fails parsing with NumberFormatException.
     */
    public HashMap<Long, JSONObject> getActivityDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + ACTIVITY_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up ACTIVITY_MODIFIER_DEFINITION_TABLE; the SELECT yields exactly two columns, the
     * aliased id and json, so both getColumnIndex calls find their column.
     */
    public HashMap<Long, JSONObject> getActivityModifierDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + ACTIVITY_MODIFIER_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up LOADOUT_CONSTANTS_DEFINITION_TABLE; a stored value that is already non-negative
     * passes through the CASE unchanged, so both stored forms land in one key space.
     */
    public HashMap<Long, JSONObject> getLoadoutConstantDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + LOADOUT_CONSTANTS_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up LOADOUT_COLOR_DEFINITION_TABLE; every matched row is parsed fully into a JSONObject
     * before returning, so memory grows with the number of ids requested.
     */
    public HashMap<Long, JSONObject> getLoadoutColorDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + LOADOUT_COLOR_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up LOADOUT_ICON_DEFINITION_TABLE; each call gets its own cursor, which is closed on
     * both the match and the no-match path.
     */
    public HashMap<Long, JSONObject> getLoadoutIconDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + LOADOUT_ICON_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up LOADOUT_NAME_DEFINITION_TABLE; reached through getInstance with another file name,
     * it still reads the first file, because the cached helper keeps its original name.
     */
    public HashMap<Long, JSONObject> getLoadoutNameDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + LOADOUT_NAME_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up GUARDIAN_RANK_DEFINITION_TABLE; a token "-5" stays -5 and matches a row stored as
     * -5 directly, and that row is reported under key 4294967291.
     */
    public HashMap<Long, JSONObject> getGuardianRanksDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + GUARDIAN_RANK_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }

    /**
     * Looks up EQUIPABLE_ITEM_SET_DEFINITION_TABLE; like the other lookups it opens the readable
     * database before building the query, so even a null tag opens the file.
     */
    public HashMap<Long, JSONObject> getEquipableItemSetsDefinition(String manifestTag) throws JSONException {
        HashMap<Long, JSONObject> hashMap = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String query = "SELECT " +
            "CASE " +
            "WHEN id<0 THEN id+4294967296 " +
            "ELSE id " +
            "END AS id, " +
            "json " +
            "FROM " + EQUIPABLE_ITEM_SET_DEFINITION_TABLE + " " +
            "WHERE id IN (" + toIdList(manifestTag) + ") OR id+4294967296 IN (" + toIdList(manifestTag) + ")";

        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] byteArra = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                JSONObject jsonObject = new JSONObject(new String(byteArra));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                hashMap.put(id, jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        } else {
            cursor.close();
            return null;
        }

        return hashMap;
    }
}
