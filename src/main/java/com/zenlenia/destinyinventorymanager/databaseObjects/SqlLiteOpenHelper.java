package com.zenlenia.destinyinventorymanager.databaseObjects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2StatDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2StatInterpolationPointInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only access to a definitions database file that already holds its tables. Each table has an
 * integer id column and a json column holding the definition as a blob. Nothing here creates or
 * writes tables.
 */
public class SqlLiteOpenHelper extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 77;

    // Database tables
    public static final String ITEM_DEFINITIONS_TABLE_NAME = "DestinyInventoryItemDefinition";
    public static final String ITEM_BUCKET_DEFINITIONS_TABLE_NAME = "DestinyInventoryBucketDefinition";
    public static final String STAT_DEFINITIONS_TABLE_NAME = "DestinyStatDefinition";
    public static final String SOCKET_CATEGORY_DEFINITIONS_TABLE_NAME = "DestinySocketCategoryDefinition";
    public static final String DESTINY_SANDBOX_PERK_DEFINITION_TABLE_NAME = "DestinySandboxPerkDefinition";
    public static final String DESTINY_OBJECTIVE_DEFINITION_TABLE_NAME = "DestinyObjectiveDefinition";
    public static final String TALENT_GRID_DEFINITIONS_TABLE_NAME = "DestinyTalentGridDefinition";
    public static final String RACE_DEFINITION_TABLE_NAME = "DestinyRaceDefinition";
    public static final String CLASS_DEFINITION_TABLE_NAME = "DestinyClassDefinition";
    public static final String GENDER_DEFINITION_TABLE_NAME = "DestinyGenderDefinition";
    public static final String STAT_GROUP_DEFINITIONS_TABLE_NAME = "DestinyStatGroupDefinition";
    public static final String DESTINY_PROGRESSION_DEFINITION_TABLE_NAME = "DestinyProgressionDefinition";
    public static final String DESTINY_FACTION_DEFINITION_TABLE_NAME = "DestinyFactionDefinition";
    public static final String DESTINY_VENDOR_DEFINITION_TABLE_NAME = "DestinyVendorDefinition";
    public static final String DESTINY_POWER_CAP_DEFINITION_TABLE_NAME = "DestinyPowerCapDefinition";
    public static final String DESTINY_LOADOUT_COLOR_DEFINITION_TABLE_NAME = "DestinyLoadoutColorDefinition";
    public static final String DESTINY_LOADOUT_ICON_DEFINITION_TABLE_NAME = "DestinyLoadoutIconDefinition";
    public static final String DESTINY_LOADOUT_NAME_DEFINITION_TABLE_NAME = "DestinyLoadoutNameDefinition";
    public static final String DESTINY_LOADOUT_CONSTANTS_DEFINITION_TABLE_NAME = "DestinyLoadoutConstantsDefinition";


    // Common column names
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JSON = "json";


    /**
     * One shared helper per process. The dbFileName of the first getInstance call wins. Later
     * calls get the same helper whatever file name they pass, until removeDB clears it.
     */
    private static SqlLiteOpenHelper sInstance;

    public SqlLiteOpenHelper(Context context, String dbFileName) {
        super(context, dbFileName, null, DATABASE_VERSION);
    }

    public static SqlLiteOpenHelper getInstance(Context context, String dbFileName) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The application context outlives any Activity, so holding it in a static field does
            // not keep a finished screen in memory.
            sInstance = new SqlLiteOpenHelper(context.getApplicationContext(), dbFileName);
        }
        return sInstance;
    }

    /**
     * This only drops the cached reference so that the next getInstance builds a new helper,
     * possibly for another file. The old helper is not closed here.
     */
    public static void removeDB() {
        sInstance = null;
    }

    /**
     * Left empty because the tables are expected to exist in the file already. A file without them
     * makes every query below fail on a missing table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Left empty, so a version change keeps the existing tables and rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    public HashMap<String, ArrayList<D2StatInterpolationPointInfo>> getD2StatsCategoryDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, ArrayList<D2StatInterpolationPointInfo>> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                STAT_GROUP_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        // The result column is aliased back to "id", so getColumnIndex(COLUMN_ID) in the methods
        // below reads the converted unsigned value, not the raw stored one.
        Cursor cursor = db.rawQuery(countQuery, null);

        // With no matching row this returns null, not an empty map. Callers must check for null.
        // The same rule holds for every lookup below.
        if (cursor.moveToFirst()) {
            // Only the JSON of the last matched row survives this loop. Pass a single stat group
            // id; with several, the map reflects whichever row the cursor returns last.
            while (!cursor.isAfterLast()) {
                // new String(blob) decodes with the platform default charset, which on Android is
                // UTF-8.
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                cursor.moveToNext();
            }

            cursor.close();

            // A parse failure inside scaledStats is printed and swallowed. The map is returned
            // with whatever stats were added before the failure.
            try {
                JSONArray scaledStatsArray = jsonObject.getJSONArray("scaledStats");
                for (int i = 0; i < scaledStatsArray.length(); i++) {
                    JSONObject scaledStat = scaledStatsArray.getJSONObject(i);
                    Long statHash = scaledStat.getLong("statHash");

                    JSONArray displayInterpolationArray = scaledStat.getJSONArray("displayInterpolation");
                    ArrayList<D2StatInterpolationPointInfo> interpolationPoints = new ArrayList<>();

                    for (int j = 0; j < displayInterpolationArray.length(); j++) {
                        Integer value = displayInterpolationArray.getJSONObject(j).getInt("value");
                        Integer weight = displayInterpolationArray.getJSONObject(j).getInt("weight");
                        interpolationPoints.add(new D2StatInterpolationPointInfo(value, weight));
                    }
                    // Keys are the statHash in decimal text, not the row id.
                    def.put(statHash.toString(), interpolationPoints);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getD2ItemStatDefinitionNames(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                STAT_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                JSONObject displayProperties = jsonObject.getJSONObject("displayProperties");
                String name = displayProperties.getString("name");

                // getString on the aliased id gives the unsigned hash as decimal text, for example
                // "2450126847". A row without displayProperties.name throws JSONException out of
                // the method.
                def.put(cursor.getString(cursor.getColumnIndex(COLUMN_ID)), name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, D2StatDefinition> getD2StatCompleteDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, D2StatDefinition> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                STAT_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                JSONObject displayProperties = jsonObject.getJSONObject("displayProperties");
                // Missing text fields fall back to "not_found" and a missing icon to the generic
                // missing-icon path, so every matched stat still gets an entry.
                String description = displayProperties.optString("description", "not_found");
                String name = displayProperties.optString("name", "not_found");
                String icon = displayProperties.optString("icon", "/img/misc/missing_icon.png");

                // The last constructor argument is always 0 here.
                def.put(cursor.getString(cursor.getColumnIndex(COLUMN_ID)), new D2StatDefinition(description, name, icon, 0));

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }


    public HashMap<Long, String> getSocketNameDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                ITEM_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // The key is the unsigned id as a long, so 2450126847 and not -1844840449.
                Long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                String name = "";
                // displayProperties is optional here. A row without it, or with an empty name, is
                // left out of the map, so the keys can be a subset of the ids that matched.
                JSONObject displayProperties = jsonObject.optJSONObject("displayProperties");
                if (displayProperties != null) {
                    name = displayProperties.optString("name", "");
                }

                if (!name.equals("")) {
                    // Names are stored in lower case.
                    def.put(id, name.toLowerCase());
                }


                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, JSONObject> getItemDefinitionObjectAllatOnce(String ids) throws JSONException {

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                ITEM_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keys are the unsigned row id. The value is the whole parsed definition.
                def.put(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)), jsonObject);
                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, JSONObject> getObjectDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_OBJECTIVE_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                def.put(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)), jsonObject);
                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, JSONObject> getObjectDefinitionForEmblem(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_OBJECTIVE_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Unlike the other lookups, this one is keyed by the JSON "hash" field, not the
                // row id. A definition without a hash is stored under 0, and several such rows
                // overwrite one another there.
                Long hash = 0L;
                try {
                    hash = jsonObject.getLong("hash");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                def.put(hash, jsonObject);
                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, String> getSandboxPerkDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_SANDBOX_PERK_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                JSONObject displayProps = jsonObject.getJSONObject("displayProperties");
                String description = displayProps.optString("description", "");
                // Perks with an empty or missing description get no entry. Both branches advance
                // the cursor, so the loop always ends.
                if (!description.equals("")) {
                    def.put(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)), description);
                    cursor.moveToNext();
                } else {
                    cursor.moveToNext();
                }

            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }


    public HashMap<Long, String> getSocketCategoryDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                SOCKET_CATEGORY_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                JSONObject displayProperties = jsonObject.getJSONObject("displayProperties");
                // A socket category without displayProperties.name throws JSONException out of the
                // method.
                String name = displayProperties.getString("name");

                def.put(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)), name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }


    public HashMap<Long, JSONObject> getBucketDefinitionObjectAllatOnce(String ids) throws JSONException {

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM "
                + ITEM_BUCKET_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                def.put(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)), jsonObject);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getItemStatDefinitions(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                STAT_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                // This reads a top-level "statName" field, unlike the D2 stat lookups above, which
                // read displayProperties.name. A row without it throws.
                String statName = jsonObject.getString("statName");

                def.put(cursor.getString(cursor.getColumnIndex(COLUMN_ID)), statName);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Integer, JSONObject> getTalentNodeDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Integer, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                TALENT_GRID_DEFINITIONS_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = new JSONObject();

        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));

                jsonObject = new JSONObject(new String(blob));
                // Every node of every matched grid goes into one map keyed by nodeHash. If two
                // grids share a nodeHash, the one read later replaces the earlier.
                JSONArray nodes = jsonObject.getJSONArray("nodes");

                for (int i = 0; i < nodes.length(); i++) {

                    def.put(nodes.getJSONObject(i).getInt("nodeHash"), nodes.getJSONObject(i));
                }

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getRaceDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                RACE_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the "raceHash" field of the JSON as text, not by the row id.
                def.put(jsonObject.getString("raceHash"), jsonObject.getString("raceName"));

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getClassDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                CLASS_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the "classHash" field of the JSON as text. The value is "className".
                def.put(jsonObject.getString("classHash"), jsonObject.getString("className"));

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getGenderDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                GENDER_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the "genderHash" field of the JSON as text. The value is "genderName".
                def.put(jsonObject.getString("genderHash"), jsonObject.getString("genderName"));

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getD2RaceDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                RACE_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the JSON "hash" field as text rather than the row id. A row without
                // hash or displayProperties.name throws.
                String hash = jsonObject.getString("hash");
                JSONObject props = jsonObject.getJSONObject("displayProperties");
                String name = props.getString("name");

                def.put(hash, name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getD2ClassDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                CLASS_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Same shape as getD2RaceDefinition, applied to the class table.
                String hash = jsonObject.getString("hash");
                JSONObject props = jsonObject.getJSONObject("displayProperties");
                String name = props.getString("name");

                def.put(hash, name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, JSONObject> getD2ProgressionInfo(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_PROGRESSION_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the JSON "hash" field, not the row id.
                Long hash = jsonObject.getLong("hash");

                def.put(hash, jsonObject);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, String> getD2GenderDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                GENDER_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";
        JSONObject jsonObject = new JSONObject();
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Same shape as getD2RaceDefinition, applied to the gender table.
                String hash = jsonObject.getString("hash");
                JSONObject props = jsonObject.getJSONObject("displayProperties");
                String name = props.getString("name");

                def.put(hash, name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Reads the whole faction table and takes no ids. The result is null only when the table is
     * empty.
     */
    public HashMap<Long, JSONObject> getFactionMap() throws JSONException {
        HashMap<Long, JSONObject> def = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * keeps the raw stored id, which is unused here. Keys come from the JSON "hash"
        // field instead.
        String countQuery = "SELECT * FROM " + DESTINY_FACTION_DEFINITION_TABLE_NAME;
        JSONObject jsonObject;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                def.put(jsonObject.getLong("hash"), jsonObject);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns a list in cursor order rather than a map, so callers match vendors through
     * VendorDefinition's hash. displayCategories and failureStrings must be present, or
     * JSONException is thrown.
     */
    public ArrayList<VendorDefinition> getVendorDefinition(String ids) throws JSONException {
        ArrayList<VendorDefinition> def = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_VENDOR_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));
                JSONObject displayProperties = jsonObject.getJSONObject("displayProperties");
                // Missing icons fall back to the generic missing-icon path, and missing name or
                // subtitle to "".
                String largeIcon = displayProperties.optString("largeIcon", "/img/misc/missing_icon.png");
                String mapIcon = displayProperties.optString("mapIcon", "/img/misc/missing_icon.png");
                String name = displayProperties.optString("name", "");
                String subtitle = displayProperties.optString("subtitle", "");

                Long hash = jsonObject.getLong("hash");

                HashMap<Integer, String> displayCategories = new HashMap<>();

                JSONArray categories = jsonObject.getJSONArray("displayCategories");
                // Categories are keyed by their position in the displayCategories array, 0 upward.
                // The vendor's category indices are positions in this array.
                for (int j = 0; j < categories.length(); j++) {
                    JSONObject categoryJson = categories.getJSONObject(j);
                    JSONObject categoryDisplayProperties = categoryJson.getJSONObject("displayProperties");
                    // optString without a default gives "" for a missing name.
                    String catName = categoryDisplayProperties.optString("name");
                    displayCategories.put(j, catName);

                }

                ArrayList<String> failureStrings = new ArrayList<>();
                JSONArray failures = jsonObject.getJSONArray("failureStrings");
                for (int i = 0; i < failures.length(); i++) {
                    failureStrings.add(failures.getString(i));
                }
                def.add(new VendorDefinition(largeIcon, mapIcon, name, subtitle, hash, displayCategories, failureStrings));
                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Maps vendor hash to the set of item hashes used as currency across that vendor's itemList.
     */
    public HashMap<Long, HashSet<Long>> getVendorCurrencies(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, HashSet<Long>> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_VENDOR_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                Long hash = jsonObject.getLong("hash");
                HashSet<Long> currencies = new HashSet<>();
                JSONArray sackList = jsonObject.optJSONArray("itemList");
                // A vendor without an itemList gets no entry at all. A vendor whose items list no
                // currencies gets an empty set.
                if (sackList != null) {
                    for (int i = 0; i < sackList.length(); i++) {
                        // The set keeps each currency hash only once
                        JSONObject sack = sackList.getJSONObject(i);
                        // Each entry of itemList must have a "currencies" array, or JSONException
                        // is thrown.
                        JSONArray currencyArray = sack.getJSONArray("currencies");
                        for (int c = 0; c < currencyArray.length(); c++) {
                            Long itemHash = currencyArray.getJSONObject(c).getLong("itemHash");
                            currencies.add(itemHash);
                        }
                    }
                    def.put(hash, currencies);
                }
                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<String, Integer> getPowerCapDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, Integer> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_POWER_CAP_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the JSON "hash" field as text. A row without a powerCap throws.
                String hash = jsonObject.getString("hash");
                int powerCap = jsonObject.getInt("powerCap");

                def.put(hash, powerCap);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }


    public HashMap<Long, String> getLoadoutColorDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_LOADOUT_COLOR_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keyed by the JSON "hash" field. The value is the color image path as stored, and
                // a row without it throws.
                long hash = jsonObject.getLong("hash");
                String colorImagePath = jsonObject.getString("colorImagePath");

                def.put(hash, colorImagePath);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, String> getLoadoutIconDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_LOADOUT_ICON_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                long hash = jsonObject.getLong("hash");
                // Keyed by the JSON "hash" field. A row without iconImagePath throws.
                String iconImagePath = jsonObject.getString("iconImagePath");

                def.put(hash, iconImagePath);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, String> getLoadoutNameDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, String> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_LOADOUT_NAME_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                long hash = jsonObject.getLong("hash");
                // Keyed by the JSON "hash" field. A row without a top-level "name" throws.
                String name = jsonObject.getString("name");

                def.put(hash, name);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    public HashMap<Long, JSONObject> getLoadoutConstantsDefinition(String ids) throws JSONException {
        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<Long, JSONObject> def = new HashMap<>();

        //Below is because ids seem to be sometimes stored internally as negative and sometimes as positive
        //Since the bungie api status all id as positive, we negatively change them to be positive
        // ex : id of 2450126847 and hash of '-1844840449'.toLong + 2^32 = 2450126847
        String countQuery = "SELECT CASE WHEN id<0 THEN id+" + 4294967296L + " ELSE id END AS id, json FROM " +
                DESTINY_LOADOUT_CONSTANTS_DEFINITION_TABLE_NAME + " WHERE id IN (" + ids + ") OR id+" + 4294967296L + " IN (" + ids + ")";

        JSONObject jsonObject = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_JSON));
                jsonObject = new JSONObject(new String(blob));

                // Keeps the whole constants definition, keyed by its JSON "hash" field.
                def.put(jsonObject.getLong("hash"), jsonObject);

                cursor.moveToNext();
            }

            cursor.close();
            return def;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Reads a signed 32-bit hash as its unsigned value. This is the same conversion the queries do
     * with + 2^32.
     */
    public static long getUnsignedInt(int x) {
        // The int is sign-extended to long and the mask keeps the low 32 bits: -1844840449 becomes
        // 2450126847. A non-negative value comes back unchanged.
        return x & 0xFFFFFFFFL;
    }

}
