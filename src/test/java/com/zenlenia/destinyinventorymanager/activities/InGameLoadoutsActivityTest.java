/*
 * Exercises in-game loadout slots on the Loadouts screen and one loadout's own screen, switching
 * characters by tapping their emblems. Each step checks both the screen and the request bodies
 * recorded by BungieStandIn. slots reduces the slot list to a string, so a whole row is compared
 * at once. lastRequest finds the newest recorded request containing a fragment. The single test
 * runs in order: the Hunter's slots, the Titan's slot 1 (equip, overwrite, identifiers), clearing
 * and refilling slot 2, then back to an inventory that must refetch the profile.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The in-game loadouts: the slots on the Loadouts screen and a loadout's own screen
@RunWith(RobolectricTestRunner.class)
public class InGameLoadoutsActivityTest {

    /** The slots as shown: the index of a full slot, + for an empty one, L for a locked one. */
    private static String slots(AppDriver driver) {
        ViewGroup list = (ViewGroup) driver.find("recycler_view_in_game_loadouts");
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View slot = list.getChildAt(i);
            // The three views are tried in this order, and a slot showing none of them adds
            // nothing, so the string can be shorter than the child count.
            if (slot.findViewById(R.id.text_view_in_game_loadout_index_no).isShown()) {
                slots.append(((TextView) slot.findViewById(R.id.text_view_in_game_loadout_index_no)).getText());
            } else if (slot.findViewById(R.id.text_view_in_game_loadout_plus).isShown()) {
                slots.append('+');
            } else if (slot.findViewById(R.id.image_view_in_game_lock_icon).isShown()) {
                slots.append('L');
            }
        }
        return slots.toString();
    }

    private static String lastRequest(String part) {
        List<String> requests = BungieStandIn.requests();
        // Searching from the newest entry finds the request just made even when older ones match;
        // with no match the empty result makes the contains assertions fail rather than throw.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(part)) {
                return requests.get(i);
            }
        }
        return "";
    }

    @Test
    public void slotsEquipSnapshotOverwriteRenameClearAndMissingItems() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Loadouts");
        assertTrue(driver.waitFor(5000, () -> driver.find("text_view_in_game_loadout_index_no") != null));
        // The first character has two full slots and eight empty ones.
        assertEquals("12++++++++", slots(driver));

        // the Hunter has 6 slots unlocked; a locked one says how to unlock it; tap and hold equips
        driver.tap("linear_layout_loadouts_char_2_emblem");
        // The Hunter shows one full slot, five empty and four locked: six unlocked of ten.
        assertTrue(slots(driver), driver.waitFor(3000, () -> slots(driver).equals("1+++++LLLL")));
        driver.tap("image_view_in_game_lock_icon");
        assertTrue(driver.screenText().contains("toast: Complete Guardian Rank objectives to unlock this loadout slot."));
        // A long tap on the index text "1" equips without opening the slot.
        driver.longTap("1");
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Strike\" is equipped successfully."));
        // loadoutIndex counts from zero, so slot 1 is sent as 0.
        assertTrue(lastRequest("EquipLoadout").contains("\"loadoutIndex\":0,\"characterId\":\"2305843009300000012\""));

        // the Titan's slot 1: equip, overwrite, another name, icon and colour
        driver.tap("linear_layout_loadouts_char_1_emblem");
        // Pumping after the emblem tap lets the Titan's slots be drawn before "1" is tapped.
        driver.pump(1000);
        driver.tap("1");
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_in_game_loadouts_header: Raid (Slot: 1)")
                && !screen.contains("text_view_missing_item"));
        driver.tap("Equip Loadout");
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Raid\" is equipped successfully."));
        driver.tap("Overwrite Loadout");
        driver.tap("YES");
        assertTrue(driver.waitForText(5000, "toast: Loadout \"Raid\" is overwritten successfully."));
        assertTrue(lastRequest("SnapshotLoadout").contains("\"loadoutIndex\":0,\"characterId\":\"2305843009300000011\""));
        driver.tap("Update Identifiers");
        driver.tap("Dungeon");
        // The first icon and first colour are tapped as views, since they have no text to tap by.
        driver.tap(((ViewGroup) driver.find("recycler_view_loadout_identifiers_icons")).getChildAt(0));
        driver.tap(((ViewGroup) driver.find("recycler_view_loadout_identifiers_colors")).getChildAt(0));
        driver.tap("Apply");
        assertTrue(driver.waitForText(5000, "text_view_in_game_loadouts_header: Dungeon (Slot: 1)"));
        String update = lastRequest("UpdateLoadoutIdentifiers");
        // The chosen name's hash must be sent, and these two colour and icon hash values must not
        // be.
        assertTrue(update, update.contains("\"nameHash\":1832819193") && !update.contains("\"colorHash\":1416370847")
                && !update.contains("\"iconHash\":2372419045"));
        driver.back();

        // slot 2 lacks four armor pieces; clear it, then snapshot what is equipped into it
        driver.tap("2");
        // Slot 2 shows the missing-items text before it is cleared.
        assertTrue(driver.screenText().contains("text_view_missing_item: One or more saved items cannot be found."));
        driver.tap("Delete Loadout");
        driver.tap("YES");
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutsActivity));
        assertTrue(lastRequest("ClearLoadout").contains("\"loadoutIndex\":1"));
        // With slot 2 cleared, the row reads "1+++++++++".
        assertTrue(slots(driver), driver.waitFor(3000, () -> slots(driver).equals("1+++++++++")));
        // Tapping the first "+" snapshots the equipped gear into index 1, refilling the row to
        // "12++++++++".
        driver.tap("+");
        assertTrue(driver.waitFor(5000, () -> slots(driver).equals("12++++++++")));
        // The new loadout's name is not fixed, so any letters-only name is accepted.
        assertTrue(driver.screenText().matches("(?s).*toast: Loadout \"[A-Za-z]+\" is created successfully\\..*"));
        assertTrue(lastRequest("SnapshotLoadout").contains("\"loadoutIndex\":1"));
        driver.tap("2");
        assertFalse(driver.screenText().contains("text_view_missing_item"));
        driver.back();

        // a loadout was equipped: the inventory reloads
        int profileCalls = BungieStandIn.requests().size();
        driver.back();
        // Because a loadout was equipped, returning to the inventory must request the profile with
        // components=201 again.
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof InventoryActivity
                && BungieStandIn.requests().subList(profileCalls, BungieStandIn.requests().size()).toString()
                        .contains("/Profile/4611686018400000001/?components=201,")));
    }
}
