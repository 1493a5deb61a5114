/*
 * Drives the in-game loadouts screen end to end through AppDriver. Launched with nobody signed in
 * it must land on LoginActivity; after signIn, each character page's slot strip is read with
 * slots(), slots are acted on by tap or long tap, and each action is confirmed both by its toast
 * and by the newest matching entry in BungieStandIn.requests() found through lastRequest. The
 * steps build on one another: the Titan's slot 1 is renamed before slot 2 is cleared and filled
 * again, and the final "12++++++++" only holds if both the clear and the snapshot went through.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The older loadouts screen: each character's in-game loadouts, and an in-game loadout's own screen
@RunWith(RobolectricTestRunner.class)
public class D2LoadoutSelectionActivityTest {

    /** The shown page's slots: the index of a full slot, + for an empty one, L for a locked one. */
    private static String slots(AppDriver driver) {
        List<View> lists = driver.findAll("recycler_view_in_game_loadouts");
        // An empty result becomes null, which makes the loop below run zero times and return "",
        // so a caller polling with waitFor keeps waiting instead of throwing while the list has
        // not been built yet.
        ViewGroup list = lists.isEmpty() ? null : (ViewGroup) lists.get(0);
        StringBuilder slots = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View slot = list.getChildAt(i);
            // The checks run in this order: an index label that is shown but empty falls through
            // to the plus and lock checks, and a slot matching none of the three appends nothing.
            // For example, one filled slot, five empty and four locked give "1+++++LLLL".
            if (slot.findViewById(R.id.text_view_in_game_loadout_index_no).isShown()
                    && ((TextView) slot.findViewById(R.id.text_view_in_game_loadout_index_no)).length() > 0) {
                slots.append(((TextView) slot.findViewById(R.id.text_view_in_game_loadout_index_no)).getText());
            } else if (slot.findViewById(R.id.text_view_in_game_loadout_plus).isShown()) {
                slots.append('+');
            } else if (slot.findViewById(R.id.image_view_in_game_lock_icon).isShown()) {
                slots.append('L');
            }
        }
        return slots.toString();
    }

    /** The view with this text on the shown page (the pager's other pages lie beside it). */
    private static View onPage(AppDriver driver, String text) {
        // There is no empty check: if no view has this text, get(0) throws
        // IndexOutOfBoundsException and the test fails at that step.
        return driver.findAll(text).get(0);
    }

    /**
     * Scans the request log from its end, so the most recent request containing part wins. It
     * returns "" when none matches, which makes the callers' contains checks fail instead of
     * throwing.
     */
    private static String lastRequest(String part) {
        List<String> requests = BungieStandIn.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(part)) {
                return requests.get(i);
            }
        }
        return "";
    }

    @Test
    public void inGameLoadoutsEquipOverwriteRenameClearAndCreate() {
        AppDriver driver = new AppDriver().start();
        // nobody signed in: the sign-in screen
        driver.top().startActivity(new Intent(driver.top(), D2LoadoutSelectionActivity.class));
        // The pump gives the activity time to send the user to sign-in; without it top() could
        // still be the loadouts screen when the check runs.
        driver.pump(300);
        assertTrue(driver.top() instanceof LoginActivity);

        driver.signIn();
        driver.top().startActivity(new Intent(driver.top(), D2LoadoutSelectionActivity.class));
        // The Titan's page is shown first: two filled slots, then eight empty ones.
        assertTrue(driver.screenText(), driver.waitFor(20000, () -> slots(driver).equals("12++++++++")));

        // the Hunter has 6 slots unlocked; tap and hold equips
        driver.tap("Hunter");
        assertTrue(slots(driver), driver.waitFor(3000, () -> slots(driver).equals("1+++++LLLL")));
        driver.longTap(onPage(driver, "1"));
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Strike\" is equipped successfully."));
        // Slot indexes in requests are zero-based: the slot labelled "1" is sent as loadoutIndex
        // 0, and the slot labelled "2" is later cleared as loadoutIndex 1.
        assertTrue(lastRequest("EquipLoadout").contains("\"loadoutIndex\":0,\"characterId\":\"2305843009300000012\""));

        // the Titan's slot 1: equip, overwrite, another name
        driver.tap("Titan");
        // Lets the page switch finish before onPage looks up the slot labelled "1".
        driver.pump(500);
        driver.tap(onPage(driver, "1"));
        assertTrue(driver.top() instanceof D2InGameLoadoutsActivity);
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("d2_in_game_loadouts_header: Raid (Slot: 1)")
                && !screen.contains("d2_in_game_loadouts_missing_items_text"));
        driver.tap("Equip Loadout");
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Raid\" is equipped successfully."));
        driver.tap("Overwrite Loadout");
        driver.tap("YES");
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Raid\" is overwritten successfully."));
        // Overwriting is sent as a SnapshotLoadout request for slot index 0 and the Titan's
        // character id.
        assertTrue(lastRequest("SnapshotLoadout").contains("\"loadoutIndex\":0,\"characterId\":\"2305843009300000011\""));
        driver.tap("Update Identifiers");
        driver.tap("Dungeon");
        driver.tap("Update");
        assertTrue(driver.waitForText(5000, "d2_in_game_loadouts_header: Dungeon (Slot: 1)"));
        // The rename is checked through the request as well as the header, so a header that
        // changed without a request would still fail.
        assertTrue(lastRequest("UpdateLoadoutIdentifiers").contains("\"nameHash\":1832819193"));
        driver.back();
        assertTrue(driver.top() instanceof D2LoadoutSelectionActivity);

        // slot 2 lacks four armor pieces; clear it, then snapshot what is equipped into it
        driver.tap(onPage(driver, "2"));
        assertTrue(driver.screenText().contains("d2_in_game_loadouts_missing_items_text: One or more saved items cannot be found."));
        driver.tap("Delete Loadout");
        driver.tap("YES");
        // Confirming the delete closes the in-game loadout screen; the poll waits until the
        // selection screen is back on top.
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof D2LoadoutSelectionActivity));
        assertTrue(lastRequest("ClearLoadout").contains("\"loadoutIndex\":1"));
        assertTrue(slots(driver), driver.waitFor(3000, () -> slots(driver).equals("1+++++++++")));
        // The first "+" on the page is the slot just cleared, so the snapshot below must go to
        // index 1.
        driver.tap(onPage(driver, "+"));
        assertTrue(driver.waitFor(5000, () -> slots(driver).equals("12++++++++")));
        // The new loadout's name is not fixed, so any run of letters is accepted; (?s) lets .* run
        // across the newlines of the screen text.
        assertTrue(driver.screenText().matches("(?s).*toast: Loadout \"[A-Za-z]+\" is created successfully\\..*"));
        assertTrue(lastRequest("SnapshotLoadout").contains("\"loadoutIndex\":1"));
        driver.tap(onPage(driver, "2"));
        // The slot now holds a snapshot of what is equipped, so the missing-items note must be
        // gone.
        assertFalse(driver.screenText().contains("d2_in_game_loadouts_missing_items_text"));
    }
}
