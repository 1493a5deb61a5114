/*
 * Opens the fourth equipped item on the Misc tab as the emote dialog and picks its first emote
 * slot. An emote already socketed in another slot offers no apply button, while a free one does;
 * applying it must change plug 0 of item 6917529000000000114, read back from the profile's socket
 * data, and the new emote must show in that slot when the dialog is opened again. The driver is
 * kept in a field so the helper methods reach the one the test started.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The emote dialog: an emote slot takes another emote (InsertSocketPlugFree); one already in another slot cannot
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class EmoteDetailsDialogFragmentTest {
    private AppDriver mDriver;

    @Test
    public void anEmoteSlotTakesAnotherEmote() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("Misc");
        // Lets the Misc tab's items load before openEmote picks one by position.
        mDriver.pump(1000);
        openEmote();
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_emote_details_name: WAVE OF RESOLVE\ntext_view_emote_details_type: EMOTE"));

        //the first slot (Wave): Cheer is in the second slot already, Point Onward can take its place
        tapSlot(R.id.recycler_view_emote_details, 0);
        assertEquals("WAVE | Emote", info());
        tapSlot(R.id.recycler_view_emote_details_available_emotes, 1);
        assertEquals("CHEER | Emote", info());
        // The chosen emote already sits in another slot, so no apply button is offered.
        assertTrue(mDriver.findAll("text_view_emote_details_emotes_apply_button").isEmpty());
        tapSlot(R.id.recycler_view_emote_details_available_emotes, 4);
        assertEquals("POINT ONWARD | Emote", info());
        mDriver.tap("text_view_emote_details_emotes_apply_button");
        // The button disappearing is taken as the sign that the apply request has finished before
        // the plug is read back.
        mDriver.waitFor(5000, () -> mDriver.findAll("text_view_emote_details_emotes_apply_button").isEmpty());
        assertEquals(1085000305L, plug(0));

        //seen again on the item
        mDriver.back();
        openEmote();
        tapSlot(R.id.recycler_view_emote_details, 0);
        assertEquals("POINT ONWARD | Emote", info());
    }

    private void openEmote() {
        // Index 3 is the fourth equipped item view on the shown tab, so this depends on the order
        // of the loaded items.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_parent_item_main").get(3));
        mDriver.pump(500);
    }

    private void tapSlot(int listId, int index) {
        // The lists are looked up from the dialog's root view, reached through its name label.
        ViewGroup list = mDriver.find("text_view_emote_details_name").getRootView().findViewById(listId);
        // The wait's result is not checked; if the list never reaches index + 1 children,
        // getChildAt returns null and the next call throws.
        mDriver.waitFor(5000, () -> list.getChildCount() > index);
        mDriver.tap(list.getChildAt(index).findViewById(R.id.frame_layout_mod));
    }

    private String info() {
        return ((TextView) mDriver.find("text_view_emote_details_emotes_info_name")).getText().toString();
    }

    private static long plug(int socketIndex) {
        try {
            // The profile response's itemComponents.sockets.data is keyed by item instance id;
            // optLong gives 0 when the socket has no plugHash, and any failure of the call or the
            // JSON reads is rethrown unchecked.
            return AppDriver.bungie("GET", "3/Profile/4611686018400000001/?components=305", null).getJSONObject("Response")
                    .getJSONObject("itemComponents").getJSONObject("sockets").getJSONObject("data").getJSONObject("6917529000000000114")
                    .getJSONArray("sockets").getJSONObject(socketIndex).optLong("plugHash");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
