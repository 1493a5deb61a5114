/*
 * Robolectric test of DBHandler's tags and notes for item instance ids. Each query delivers its
 * result through a listener, so the helpers register a listener that stores the result in an
 * AtomicReference, run the query, and poll until a value arrives, idling the main looper on each
 * pass. The test saves tags and notes, looks them up by item and by search, then removes them and
 * checks that the searches no longer find them.
 */
package com.zenlenia.destinyinventorymanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlenia.destinyinventorymanager.dataModels.TagsAndNotesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

// "Tag items and write notes": the local store behind the item actions and the tag:/notes searches
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {
    /**
     * Built on the Robolectric application context.
     */
    private final DBHandler mDBHandler = new DBHandler(RuntimeEnvironment.getApplication());

    @Test
    public void tagsAndNotesAreSavedFoundAndCleared() throws Exception {
        mDBHandler.addTags("6917529", "Favorite");
        mDBHandler.updateNote("6917529", "keep for the raid");
        mDBHandler.addNote("6917530", "god roll PvE");

        TagsAndNotesInfo info = specificItem("6917529");
        assertEquals("Favorite", info.getTags());
        assertEquals("keep for the raid", info.getNotes());

        // "favor" finds "Favorite" and "pve" finds "PvE", so these searches match part of the text
        // regardless of case.
        assertEquals(Collections.singletonList("6917529"), search(() -> mDBHandler.findTaggedItems("favor")));
        assertEquals(Collections.singletonList("6917530"), search(() -> mDBHandler.findItemsWithSpecificNotes("pve")));
        // Both items with a note are returned, in this order.
        assertEquals(Arrays.asList("6917529", "6917530"), search(mDBHandler::findItemsWithNotes));

        mDBHandler.deleteNote("6917529");
        // Passing null as the tags removes the item from the tag search.
        mDBHandler.updateTags("6917529", null);
        assertEquals(Collections.singletonList("6917530"), search(mDBHandler::findItemsWithNotes));
        assertEquals(Collections.emptyList(), search(() -> mDBHandler.findTaggedItems("favor")));
        // The row for the item is still found, but its note is now null.
        assertNull(specificItem("6917529").getNotes());
    }

    private TagsAndNotesInfo specificItem(String instanceId) throws InterruptedException {
        AtomicReference<TagsAndNotesInfo> result = new AtomicReference<>();
        // Each helper sets its listener before running the query, replacing any listener set
        // earlier.
        mDBHandler.setSpecificItemTagsNotesListener(result::set);
        mDBHandler.findSpecificItemTagsAndNotes(instanceId);
        return await(result);
    }

    private ArrayList<String> search(Runnable query) throws InterruptedException {
        AtomicReference<ArrayList<String>> result = new AtomicReference<>();
        mDBHandler.setTagsAndNotesSearchListener(result::set);
        query.run();
        return await(result);
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Gives up after 10 s and returns whatever is there, which is null if no result came back.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, so a result posted there reaches the
            // listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
