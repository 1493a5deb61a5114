/*
 * Drives the Actions tab of the item details screen through AppDriver. lockAndUnlock toggles the
 * lock on a character's item and on a vault item, and after each tap reads the item's state bits
 * from the account profile through state. A SetLockState failure queued on BungieStandIn must
 * leave both the button and the profile locked. The tags-and-notes test selects tags and writes a
 * note, reopens the item to check they persist, then changes them and finally clears them. Items
 * are opened by the power number shown on their tile, and openItem waits for the Favorite tag so
 * the tab has loaded before any tap.
 */
package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import net.bungie.standin.BungieStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The Actions tab: lock and unlock (a character's item, a vault item), tags and notes seen again on the item
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class ActionsFragmentTest {
    private AppDriver mDriver;

    @Test
    public void lockAndUnlock() {
        mDriver = new AppDriver().start().signIn();
        openItem("1810");
        // The item starts locked.
        assertEquals("Locked", lockButton());
        mDriver.tap("linear_layout_actions_lock_button");
        // Polls until the button text flips, which happens after the lock request returns.
        mDriver.waitFor(5000, () -> lockButton().equals("Unlocked"));
        assertEquals("Unlocked", lockButton());
        // Bit 1 of state is the lock flag, so masking with 1 reads it alone.
        assertEquals(0, state("6917529000000000101") & 1);
        mDriver.tap("linear_layout_actions_lock_button");
        mDriver.waitFor(5000, () -> lockButton().equals("Locked"));
        assertEquals(1, state("6917529000000000101") & 1);

        //refused: stays locked, says why
        BungieStandIn.failNext("SetLockState", "DestinyItemActionForbidden", 500);
        mDriver.tap("linear_layout_actions_lock_button");
        // Waits for any toast to appear, then checks its exact text.
        mDriver.waitFor(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This action cannot be performed on this item. (Code: 152)", ShadowToast.getTextOfLatestToast());
        // After the refusal, both the button and the profile still show the item as locked.
        assertEquals("Locked", lockButton());
        assertEquals(1, state("6917529000000000101") & 1);
        mDriver.back();

        //a vault item (enhanced, masterworked and locked: state 45)
        mDriver.tap("linear_layout_vault_emblem");
        // Gives the vault screen time to load before its item tile is looked up.
        mDriver.pump(1000);
        openItem("1808");
        mDriver.tap("linear_layout_actions_lock_button");
        mDriver.waitFor(5000, () -> lockButton().equals("Unlocked"));
        // Clearing only the lock bit of 45 leaves 44, which shows the other flags survive the
        // toggle.
        assertEquals(44, state("6917529000000000164"));
    }

    @Test
    public void tagsAndNotesAreSeenAgainOnTheItem() {
        mDriver = new AppDriver().start().signIn();
        openItem("1815");
        mDriver.tap("Favorite");
        mDriver.tap("PvE");
        mDriver.tap("Add Notes");
        mDriver.type("edit_text_write_review", "keep for the raid");
        mDriver.tap("SUBMIT");
        reopen("1815");
        // The selected list reads Favorite then PvE, and a selected tag no longer appears among
        // the available tags.
        assertEquals(Arrays.asList("Favorite", "PvE"), tags(R.id.recycler_view_actions_selected_tags));
        assertFalse(tags(R.id.recycler_view_actions_available_tags).contains("Favorite"));
        assertEquals("keep for the raid", text("text_view_actions_user_note"));

        //change the tags, edit the note
        mDriver.tap(mDriver.findAll("Favorite").get(0));
        mDriver.tap("Raid");
        mDriver.tap("Edit");
        // The editor opens prefilled with the current note.
        assertEquals("keep for the raid", text("edit_text_write_review"));
        mDriver.type("edit_text_write_review", "infuse into the new one");
        mDriver.tap("SUBMIT");
        reopen("1815");
        assertEquals(Arrays.asList("PvE", "Raid"), tags(R.id.recycler_view_actions_selected_tags));
        assertTrue(tags(R.id.recycler_view_actions_available_tags).contains("Favorite"));
        assertEquals("infuse into the new one", text("text_view_actions_user_note"));

        //clear the note and the tags
        mDriver.tap("Edit");
        // Submitting an empty note removes it: the button goes back to Add Notes and the note view
        // disappears.
        mDriver.type("edit_text_write_review", "");
        mDriver.tap("SUBMIT");
        mDriver.tap(mDriver.findAll("PvE").get(0));
        mDriver.tap(mDriver.findAll("Raid").get(0));
        reopen("1815");
        // tags returns an empty list when the selected list is hidden, which is how "no tags
        // selected" shows here.
        assertEquals(new ArrayList<String>(), tags(R.id.recycler_view_actions_selected_tags));
        assertTrue(mDriver.screenText().contains("text_view_actions_no_tags_selected: No tags selected."));
        assertTrue(mDriver.screenText().contains("text_view_actions_write_button: Add Notes"));
        assertFalse(mDriver.screenText().contains("text_view_actions_user_note"));
    }

    private void openItem(String power) {
        // After navigation the tile may not be bound yet, so this waits for the power text to
        // appear before taking the first match.
        mDriver.waitFor(5000, () -> !mDriver.findAll(power).isEmpty());
        mDriver.tap(mDriver.findAll(power).get(0));
        // The Favorite tag name appears once the Actions tab has loaded its tags.
        mDriver.waitForText(5000, "text_view_tags_name: Favorite");
    }

    private void reopen(String power) {
        mDriver.back();
        // Lets the list settle after going back, before the tile is looked up again.
        mDriver.pump(500);
        openItem(power);
    }

    private String text(String id) {
        return ((TextView) mDriver.find(id)).getText().toString();
    }

    private String lockButton() {
        return text("text_view_actions_lock_button");
    }

    private List<String> tags(int recyclerId) {
        ArrayList<String> tags = new ArrayList<>();
        // Both recycler lists are found by resource id from the root of the view holding the
        // tags-and-notes title, so they are looked up in the same window.
        View dialog = mDriver.find("text_view_actions_tags_and_notes").getRootView();
        ViewGroup list = dialog.findViewById(recyclerId);
        // A hidden list counts as empty, which matches the screen when nothing is selected.
        if (list.isShown()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                tags.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_tags_name)).getText().toString());
            }
        }
        return tags;
    }

    /** The item's state as the stand-in's account has it (1: locked). */
    private static int state(String instanceId) {
        try {
            // Components 102, 201 and 205 are read as profileInventory, characterInventories and
            // characterEquipment, so vault items and every character's items are all searched.
            JSONObject profile = AppDriver.bungie("GET", "3/Profile/4611686018400000001/?components=102,201,205", null).getJSONObject("Response");
            ArrayList<JSONArray> lists = new ArrayList<>();
            lists.add(profile.getJSONObject("profileInventory").getJSONObject("data").getJSONArray("items"));
            for (String component : new String[]{"characterInventories", "characterEquipment"}) {
                JSONObject characters = profile.getJSONObject(component).getJSONObject("data");
                // Adds one items list per character id, in the order keySet returns them.
                for (String characterId : characters.keySet()) {
                    lists.add(characters.getJSONObject(characterId).getJSONArray("items"));
                }
            }
            for (JSONArray items : lists) {
                for (int i = 0; i < items.length(); i++) {
                    // optString gives "" for an item without an instance id, so such items never
                    // match.
                    if (instanceId.equals(items.getJSONObject(i).optString("itemInstanceId"))) {
                        return items.getJSONObject(i).getInt("state");
                    }
                }
            }
            // AssertionError is an Error, not an Exception, so it passes the catch below and fails
            // the test directly.
            throw new AssertionError("no item " + instanceId);
        } catch (Exception e) {
            // JSON and request errors are made unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
