/*
 * Drives the subclass dialog of the first item on the Armor tab through AppDriver and checks each
 * change against the account profile. The test opens the dialog, then apply picks one plug per
 * category (super, ability, aspect, fragment). It does this by tapping a slot, cycling through the
 * available list until the info panel shows the wanted name, and pressing Apply. plug then reads
 * the socket's plugHash back from the profile. tapSlot, apply and info build view ids from the
 * category name, so every category's layout ids must follow that same pattern.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The subclass dialog: its super, abilities, aspects and fragments, each changed with InsertSocketPlugFree
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class SubclassDetailsDialogFragmentTest {
    /**
     * itemInstanceId of the subclass; plug uses it as the key into the profile's sockets data.
     */
    private static final String NIGHTBULWARK = "6917529000000000109";
    private AppDriver mDriver;

    @Test
    public void superAbilityAspectAndFragmentAreApplied() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("Armor");
        mDriver.tap(mDriver.findAll("frame_layout_inventory_parent_item_main").get(0));
        mDriver.pump(500);
        String screen = mDriver.screenText();
        // screenText lists views as "idName: text", so each check pins both the view and its
        // content.
        assertTrue(screen, screen.contains("text_view_subclass_details_name: NIGHTBULWARK"));
        assertTrue(screen, screen.contains("text_view_subclass_details_equip_button: Unequip"));

        apply("supers", 0, "HOLLOW SHIELD", 0, 2013013208L);
        apply("abilities", 3, "SUPPRESSOR GRENADE", 4, 4138458744L);
        apply("aspects", 0, "CONTROLLED DEMOLITION", 5, 1587509104L);
        apply("fragments", 1, "ECHO OF STARVATION", 8, 3354996884L);

        //seen again on the subclass
        mDriver.back();
        mDriver.tap(mDriver.findAll("frame_layout_inventory_parent_item_main").get(0));
        mDriver.pump(500);
        tapSlot("supers", 0);
        assertTrue(info("supers").startsWith("HOLLOW SHIELD"));
        // A plug already in its socket offers no Apply button, so an empty findAll shows the
        // reopened dialog read the new state.
        assertFalse(mDriver.findAll("text_view_subclass_details_supers_apply_button").size() > 0);
    }

    /** Taps the slot of this category, then the available plug of this name, then Apply. */
    private void apply(String category, int slot, String name, int socketIndex, long plugHash) {
        tapSlot(category, slot);
        ViewGroup available = (ViewGroup) mDriver.findAll("recycler_view_subclass_details_available_" + category).get(0);
        // The available list may still be empty when the slot opens; with no children the loop
        // below would tap nothing and the assertion after it would fail.
        mDriver.waitFor(5000, () -> available.getChildCount() > 0);
        // Stops as soon as the info name starts with the wanted name, so the loop never taps past
        // the right plug; startsWith lets the info carry more text after the name.
        for (int i = 0; i < available.getChildCount() && !info(category).startsWith(name); i++) {
            mDriver.tap(available.getChildAt(i).findViewById(R.id.frame_layout_mod));
        }
        assertTrue(mDriver.screenText(), info(category).startsWith(name));
        mDriver.tap("text_view_subclass_details_" + category + "_apply_button");
        // The Apply button disappears once the insert has gone through, which marks when the
        // profile can be read back.
        mDriver.waitFor(5000, () -> mDriver.findAll("text_view_subclass_details_" + category + "_apply_button").isEmpty());
        // socketIndex is the socket on the item, not the slot position in the dialog list: for
        // example, the abilities slot 3 is checked at socket 4.
        assertEquals(category, plugHash, plug(socketIndex));
        //closes the list
        tapSlot(category, slot);
    }

    private void tapSlot(String category, int slot) {
        ViewGroup slots = (ViewGroup) mDriver.findAll("recycler_view_subclass_details_" + category).get(0);
        // Waits until the list has at least slot + 1 children, so getChildAt(slot) is not null.
        mDriver.waitFor(5000, () -> slots.getChildCount() > slot);
        mDriver.tap(slots.getChildAt(slot).findViewById(R.id.frame_layout_mod));
    }

    private String info(String category) {
        return ((TextView) mDriver.find("text_view_subclass_details_" + category + "_info_name")).getText().toString();
    }

    private static long plug(int socketIndex) {
        try {
            // The response to components=305 is read at itemComponents.sockets.data, where each
            // item's sockets are keyed by itemInstanceId.
            JSONArray sockets = AppDriver.bungie("GET", "3/Profile/4611686018400000001/?components=305", null).getJSONObject("Response")
                    .getJSONObject("itemComponents").getJSONObject("sockets").getJSONObject("data").getJSONObject(NIGHTBULWARK)
                    .getJSONArray("sockets");
            // optLong gives 0 when the socket has no plugHash, so an empty socket compares as 0.
            return sockets.getJSONObject(socketIndex).optLong("plugHash");
        } catch (Exception e) {
            // Wrapping in an unchecked exception lets this static helper be called without a
            // throws clause, while JSON errors still fail the test.
            throw new IllegalStateException(e);
        }
    }
}
