package com.zenlenia.destinyinventorymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.zenlenia.destinyinventorymanager.dataModels.TagsAndNotesInfo;

import java.util.ArrayList;

//this class help set up and configure the sqlite database

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run, which drops the table and every stored tag and note.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "userdb";
    private static final String TABLE_NAME = "tagsnotesdb";

    private SpecificItemTagsNotesListener mSpecificItemTagsNotesListener;
    private TagsAndNotesSearchListener mTagsAndNotesSearchListener;

    /**
     * id is the primary key, so each item instance has at most one row holding both its tags and
     * its notes.
     */
    private static final String COL_ID = "id";
    private static final String COL_TAGS = "tags";
    private static final String COL_NOTES = "notes";

    public void setSpecificItemTagsNotesListener(SpecificItemTagsNotesListener listener){
        mSpecificItemTagsNotesListener = listener;
    }

    public void setTagsAndNotesSearchListener(TagsAndNotesSearchListener listener){
        mTagsAndNotesSearchListener = listener;
    }

    public DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * IF NOT EXISTS lets onUpgrade call this again right after dropping the table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create the db
        String create_table_query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_ID + " TEXT PRIMARY KEY, "
                + COL_TAGS + " TEXT,"
                + COL_NOTES + " TEXT)";
        db.execSQL(create_table_query);
    }

    /**
     * No migration happens here. Every row is dropped and an empty table is recreated, whatever
     * the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        //let's get rid of the old db
        String drop_table_query = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(drop_table_query);
        //recreate the table
        onCreate(db);

    }

    /**
     * This is a plain INSERT with no conflict clause, so it only works while no row exists for
     * this id. If addTags already created one, the primary key rejects the insert and updateNote
     * is needed instead.
     */
    public void addNote(String itemID, String notes) {
        //add the note to a specific item id
        final TagsAndNotesInfo tagsAndNotesInfo = new TagsAndNotesInfo(itemID, null, notes);
        new AsyncTask<TagsAndNotesInfo, Void, Void>() {
            @Override
            protected Void doInBackground(TagsAndNotesInfo... tagsAndNotesInfos) {
                //open the db
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                //insert the note
                String insertData = "INSERT INTO " + TABLE_NAME + " VALUES (?,?,?)";
                // Values are bound in table column order: id, then tags (left NULL), then notes.
                sqLiteDatabase.execSQL(insertData, new Object[]{tagsAndNotesInfos[0].getInstanceId(),
                        null, tagsAndNotesInfos[0].getNotes()});
                sqLiteDatabase.close();
                return null;
            }
        }.execute(tagsAndNotesInfo);
    }

    /**
     * This only changes an existing row. When no row has this id, zero rows change and nothing is
     * inserted.
     */
    public void updateNote(String itemID, String notes) {
        //update the note of an item id rather then just add a note to it
        final TagsAndNotesInfo tagsAndNotesInfo = new TagsAndNotesInfo(itemID, null, notes);
        new AsyncTask<TagsAndNotesInfo, Void, Void>() {
            @Override
            protected Void doInBackground(TagsAndNotesInfo... tagsAndNotesInfos) {
                //open the db
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                //update the note
                String updateData = "UPDATE " + TABLE_NAME + " SET "
                        + COL_NOTES + " = ?" +
                        " WHERE " + COL_ID + "= ?";
                sqLiteDatabase.execSQL(updateData, new Object[]{tagsAndNotesInfos[0].getNotes(),
                        tagsAndNotesInfos[0].getInstanceId()});
                sqLiteDatabase.close();
                return null;
            }
        }.execute(tagsAndNotesInfo);
    }

    /**
     * The row is kept and only its notes become NULL, so tags for the same id survive and the id
     * drops out of findItemsWithNotes.
     */
    public void deleteNote(String itemID) {
        //delete the note of an item id
        final TagsAndNotesInfo tagsAndNotesInfo = new TagsAndNotesInfo(itemID, null, null);
        new AsyncTask<TagsAndNotesInfo, Void, Void>() {
            @Override
            protected Void doInBackground(TagsAndNotesInfo... tagsAndNotesInfos) {
                //open the db
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                String deleteRowData = "UPDATE " + TABLE_NAME + " SET "
                        + COL_NOTES + " = NULL" + " WHERE " + COL_ID + "= ?";
                sqLiteDatabase.execSQL(deleteRowData, new Object[]{tagsAndNotesInfos[0].getInstanceId()});
                sqLiteDatabase.close();
                return null;
            }
        }.execute(tagsAndNotesInfo);
    }

    /**
     * The result reaches the listener on the main thread in onPostExecute. The listener is read at
     * that point, so one set after this call still gets it, and with none set the result is
     * dropped.
     */
    public void findSpecificItemTagsAndNotes(String instanceId) {
        //search the db for a specific item in look for tags and notes info
        new AsyncTask<String, Void, TagsAndNotesInfo>() {
            @Override
            protected TagsAndNotesInfo doInBackground(String... instanceIds) {
                //search the database using an instance id for tags and notes
                return getTagsAndNotes(instanceIds[0]);
            }

            @Override
            protected void onPostExecute(TagsAndNotesInfo tagsAndNotesInfo) {
                super.onPostExecute(tagsAndNotesInfo);
                if (mSpecificItemTagsNotesListener != null) {
                    mSpecificItemTagsNotesListener.onSpecificItemTagsNotesReady(tagsAndNotesInfo);
                }
            }
        }.execute(instanceId);
    }

    /**
     * This runs on the background thread. With no matching row every field, including the id, is
     * null, so callers always get an object and can test its id to see whether anything was
     * stored.
     */
    private TagsAndNotesInfo getTagsAndNotes(String instanceId) {
        //search the database using an instance id for tags and notes
        String itemID = null;
        String tags = null;
        String notes = null;

        //open the db
        SQLiteDatabase db = getReadableDatabase();
        //search the db using an instance id for tags and notes
        String getSpecificRow = "SELECT * FROM " + TABLE_NAME + " WHERE id = ?";
        // A null id becomes the text "null" here and matches only a row stored under that text.
        Cursor cursor = db.rawQuery(getSpecificRow, new String[]{String.valueOf(instanceId)});
        //save all the applicable data into 3 string vars
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                itemID = cursor.getString(cursor.getColumnIndex(COL_ID));
                tags = cursor.getString(cursor.getColumnIndex(COL_TAGS));
                notes = cursor.getString(cursor.getColumnIndex(COL_NOTES));
            }
        }
        cursor.close();
        db.close();

        //return a TagsNotesInfo object using the strings defined above
        return new TagsAndNotesInfo(itemID, tags, notes);
    }

    /**
     * The same rule as addNote applies: this is only valid while the id has no row, and the new
     * row starts with notes NULL.
     */
    public void addTags(String itemID, String tags) {
        //add the tags to a specific item id
        final TagsAndNotesInfo tagsAndNotesInfo = new TagsAndNotesInfo(itemID, tags, null);
        new AsyncTask<TagsAndNotesInfo, Void, Void>() {
            @Override
            protected Void doInBackground(TagsAndNotesInfo... tagsAndNotesInfos) {
                //open the db
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                //insert the tags
                String insertData = "INSERT INTO " + TABLE_NAME + " VALUES (?,?,?)";
                sqLiteDatabase.execSQL(insertData, new Object[]{tagsAndNotesInfos[0].getInstanceId(),
                        tagsAndNotesInfos[0].getTags(), null});
                sqLiteDatabase.close();
                return null;
            }
        }.execute(tagsAndNotesInfo);
    }

    /**
     * A null combinedTags clears the tags column instead of storing text. The row and its notes
     * stay either way.
     */
    public void updateTags(String instanceId, String combinedTags) {
        //update the tags of an item id rather then just add a tag to it
        final TagsAndNotesInfo tagsAndNotesInfo = new TagsAndNotesInfo(instanceId, combinedTags, null);
        new AsyncTask<TagsAndNotesInfo, Void, Void>() {
            @Override
            protected Void doInBackground(TagsAndNotesInfo... tagsAndNotesInfos) {
                //open the db
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();

                //if the combined tags isn't null, the tags will be updated.  Otherwise, we just delete the tag from the db
                String updateQuery = (combinedTags != null) ? "UPDATE " + TABLE_NAME + " SET "
                        + COL_TAGS + " = ?" +
                        " WHERE " + COL_ID + "= ?" : "UPDATE " + TABLE_NAME + " SET "
                        + COL_TAGS + " = NULL" + " WHERE " + COL_ID + "= ?";
                // The argument count must match the placeholders chosen above: two for the SET
                // form, one for the NULL form.
                Object[] updateArgs = (combinedTags != null)
                        ? new Object[]{tagsAndNotesInfos[0].getTags(), instanceId}
                        : new Object[]{tagsAndNotesInfos[0].getInstanceId()};

                //update or delete a tag
                sqLiteDatabase.execSQL(updateQuery, updateArgs);
                sqLiteDatabase.close();
                return null;
            }
        }.execute(tagsAndNotesInfo);
    }

    /**
     * Results go to the same listener as the note searches, so the receiver cannot tell which
     * search produced a list.
     */
    public void findTaggedItems(String itemName) {
        //find all the items that match the itemName tag
        new AsyncTask<String, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(String... strings) {
                //query the database for a specific item that has a matching tag
                return searchDBForTaggedItems(strings[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<String> itemIDs) {
                super.onPostExecute(itemIDs);
                if (mTagsAndNotesSearchListener != null) {
                    mTagsAndNotesSearchListener.onTagsAndNotesSearchComplete(itemIDs);
                }
            }
        }.execute(itemName);
    }

    private ArrayList<String> searchDBForTaggedItems(String itemName) {
        //query the database and return all items that match the passed in itemName
        ArrayList<String> itemsTagged = new ArrayList<>();
        //open the db
        SQLiteDatabase db = getReadableDatabase();
        //query the db and look for items whose tags match the name
        String getSpecificRow = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COL_TAGS + " LIKE ?" + " COLLATE NOCASE";
        // This is a substring match. An itemName of "god" becomes "%god%" and, with NOCASE,
        // matches tags "Pvp,God Roll". Percent or underscore characters in itemName act as
        // wildcards too, and rows with NULL tags never match.
        Cursor cursor = db.rawQuery(getSpecificRow, new String[]{"%" + itemName + "%"});
        // With no matches the list stays empty, so callers get an empty list, never null.
        if (cursor.moveToFirst()) {
            //iterate through the list until the end is reached and save all item instance ids
            while (!cursor.isAfterLast()) {
                itemsTagged.add(cursor.getString(cursor.getColumnIndex(COL_ID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        return itemsTagged;
    }

    /**
     * This lists only ids whose notes are non-empty text, so rows made by addTags or cleared by
     * deleteNote are left out.
     */
    public void findItemsWithNotes() {
        //find all the items that have notes
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                //query the db and find items that have an existing note
                return searchDBForItemsWithNotes();
            }

            @Override
            protected void onPostExecute(ArrayList<String> itemsWithNotes) {
                super.onPostExecute(itemsWithNotes);
                if (mTagsAndNotesSearchListener != null) {
                    mTagsAndNotesSearchListener.onTagsAndNotesSearchComplete(itemsWithNotes);
                }
            }
        }.execute();
    }

    private ArrayList<String> searchDBForItemsWithNotes() {
        //query the db and find items that have an existing note
        ArrayList<String> itemsWithNotes = new ArrayList<>();
        //open the db
        SQLiteDatabase db = getReadableDatabase();
        //query the db and look for items that have notes
        String getSpecificRow = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COL_NOTES + " IS NOT NULL AND " + COL_NOTES + " <> ''";
        Cursor cursor = db.rawQuery(getSpecificRow, null);
        if (cursor.moveToFirst()) {
            //iterate through the list until the end and save all item instance ids with existing notes
            while (!cursor.isAfterLast()) {
                itemsWithNotes.add(cursor.getString(cursor.getColumnIndex(COL_ID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return itemsWithNotes;
    }

    public void findItemsWithSpecificNotes(String itemNote) {
        //search the database for an item with specific notes
        new AsyncTask<String, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(String... strings) {
                //query the database and find all items with notes that match the passed in note
                return searchDBForItemsWithSpecificNotes(strings[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<String> itemsWithSpecificNotes) {
                super.onPostExecute(itemsWithSpecificNotes);
                if (mTagsAndNotesSearchListener != null) {
                    mTagsAndNotesSearchListener.onTagsAndNotesSearchComplete(itemsWithSpecificNotes);
                }
            }
        }.execute(itemNote);
    }

    private ArrayList<String> searchDBForItemsWithSpecificNotes(String itemNote) {
        //query the database and find all items with notes that match the passed in note
        ArrayList<String> itemsWithSpecificNotes = new ArrayList<>();
        //open the db
        SQLiteDatabase db = getReadableDatabase();
        //query the database and find all items with notes that match the passed in note
        String getSpecificRow = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COL_NOTES + " LIKE ?" + " COLLATE NOCASE";
        // This is the same substring, case-insensitive match as the tag search, applied to notes.
        Cursor cursor = db.rawQuery(getSpecificRow, new String[]{"%" + itemNote + "%"});
        if (cursor.moveToFirst()) {
            //iterate through the list until the end and save all instance ids that match the note
            while (!cursor.isAfterLast()) {
                itemsWithSpecificNotes.add(cursor.getString(cursor.getColumnIndex(COL_ID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return itemsWithSpecificNotes;
    }

    /**
     * This is called on the main thread with one object per lookup. Its fields are null when the
     * item has no row.
     */
    public interface SpecificItemTagsNotesListener {
        //interface that send back notes found in TagsAndNotesInfo obj
        void onSpecificItemTagsNotesReady(TagsAndNotesInfo tagsAndNotesInfo);
    }

    /**
     * This is called on the main thread with a possibly empty list of instance ids.
     */
    public interface TagsAndNotesSearchListener {
        //interface that sends back instance ids of items found from a search
        void onTagsAndNotesSearchComplete(ArrayList<String> itemIDs);
    }

}
