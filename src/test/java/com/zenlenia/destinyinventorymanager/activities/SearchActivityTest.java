/*
 * Exercises the Search screen end to end: the help screen, sorting, filtering, acting on a result,
 * pull-to-refresh, going back, and each family of keywords. search() turns the rendered results
 * into one compact line such as "KINETIC WEAPONS x5: 1780 1782 ...", so a whole result set is
 * compared with a single assertEquals; when nothing is found, it returns the last toast instead.
 * requestsWith counts the requests recorded by BungieStandIn, so a test can prove that an equip or
 * a refresh reached the server. The sort and filter choices carry over into later searches, so the
 * order of steps in the first test matters.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenlenia.destinyinventorymanager.AppDriver;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall screen, so that every result of a search is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SearchActivityTest {

    /**
     * Each test gets its own driver, signed in and on the Search screen.
     */
    private static AppDriver openSearch() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Search");
        return driver;
    }

    /** Searches for the query; returns the result buckets with their counts and powers, and the last toast. */
    private static String search(AppDriver driver, String query) {
        driver.type("auto_complete_text_view_search", query);
        driver.tap("text_view_search_button");
        StringBuilder results = new StringBuilder();
        String toast = "";
        // Walks the screen dump line by line, in view order.
        for (String line : driver.screenText().split("\n")) {
            // The value is whatever follows the first ": ". On a line without one, indexOf gives
            // -1, so the value is the line minus its first character; none of the branches below
            // reads that value.
            String value = line.substring(line.indexOf(": ") + 2);
            if (line.startsWith("text_view_inventory_child_bucket_name: ")) {
                // A bucket name opens a new group, separated from the previous group by " | ".
                results.append(results.length() == 0 ? "" : " | ").append(value);
            } else if (line.startsWith("text_view_inventory_child_bucket_count: ")) {
                // The count follows the name and ends with a colon: "KINETIC WEAPONS" and "x5"
                // give "KINETIC WEAPONS x5:".
                results.append(' ').append(value).append(':');
            } else if (line.startsWith("text_view_inventory_child_power: ")) {
                // Powers are appended in screen order, so the string also shows the sort order.
                results.append(' ').append(value);
            } else if (line.startsWith("toast: ")) {
                // Only the latest toast is kept.
                toast = value;
            }
        }
        // The toast is returned only when no bucket line was found, so error and no-result
        // messages come back as the whole answer.
        return results.length() > 0 ? results.toString() : toast;
    }

    /**
     * Counts the recorded requests that contain the fragment; the fragment can include the JSON
     * body, as in the equip check.
     */
    private static int requestsWith(String part) {
        int count = 0;
        for (String request : BungieStandIn.requests()) {
            if (request.contains(part)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void searchSortFilterActOnAResultRefreshAndGoBack() {
        AppDriver driver = openSearch();
        // The help screen lists keyword syntax such as "armor v3" and "power >= number".
        driver.tap("linear_layout_search_help_button");
        assertTrue(driver.screenText(), driver.waitForText(3000, "text_view_search_info_keyword: armor v3")
                && driver.screenText().contains("power >= number"));
        driver.back();

        // Without a sort choice, the five Dawnrunners come in the app's default order; after Power
        // Level is picked they come highest first.
        assertEquals("KINETIC WEAPONS x5: 1780 1782 1784 1815 1808", search(driver, "dawnrunner"));
        driver.tap("image_view_search_sort_button");
        driver.tap("Power Level");
        assertEquals("KINETIC WEAPONS x5: 1815 1808 1784 1782 1780", search(driver, "dawnrunner"));

        driver.tap("image_view_search_filter_button");
        driver.tap("spinner_filter_search_weapon_type");
        driver.tap("Scout Rifle");
        driver.tap("APPLY");
        // The Scout Rifle filter keeps 3 of the 15 kinetic weapons, still highest first because
        // the sort choice persists.
        assertEquals("KINETIC WEAPONS x3: 1795 1772 1770", search(driver, "kinetic weapon"));
        //A second tap on the filter as it goes does nothing more
        View filterOption = driver.find("linear_layout_filter_options_main");
        driver.tap(filterOption);
        // performClick fires the listener a second time. After both clicks a search lists all 15
        // kinetic weapons again, so the filter no longer applies.
        filterOption.performClick();
        String kinetic = search(driver, "kinetic weapon");
        assertTrue(kinetic, kinetic.startsWith("KINETIC WEAPONS x15:"));

        // Dawnrunner 1815 on the Titan: tag it, write a note, equip it
        search(driver, "dawnrunner");
        // Taps the result by its power text, which picks the 1815 copy.
        driver.tap("1815");
        assertTrue(driver.screenText(), driver.waitForText(3000, "text_view_tags_name: Favorite")
                && driver.screenText().contains("text_view_item_details_name: DAWNRUNNER"));
        // The tag and the note are what make the "tag: favorite", "notes" and "notes with: keeper"
        // searches below each return only this item.
        driver.tap("Favorite");
        driver.tap("Add Notes");
        driver.type("edit_text_write_review", "Keeper roll");
        driver.tap("SUBMIT");
        driver.tap("text_view_actions_equip_button");
        assertTrue(driver.waitForText(5000, "toast: Dawnrunner is equipped successfully."));
        // Exactly one EquipItem request carries this item's id in its body.
        assertEquals(1, requestsWith("EquipItem/ {\"itemId\":\"6917529000000000117\""));
        assertEquals("KINETIC WEAPONS x1: 1815", search(driver, "tag: favorite"));
        assertEquals("KINETIC WEAPONS x1: 1815", search(driver, "notes"));
        assertEquals("KINETIC WEAPONS x1: 1815", search(driver, "notes with: keeper"));

        // Counts the profile calls before the swipe; this local is effectively final, so the
        // lambda below can compare against it and needs at least one new call.
        int profileCalls = requestsWith("/Profile/4611686018400000001/?components=201,");
        driver.swipeDown("recycler_view_search");
        assertTrue(driver.waitFor(5000, () -> requestsWith("/Profile/4611686018400000001/?components=201,") > profileCalls));

        driver.back();
        // Back returns to the inventory, which now shows the equipped 1815 Dawnrunner's power.
        assertTrue(driver.waitFor(3000, () -> driver.top() instanceof InventoryActivity));
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_inventory_parent_item_power: 1815"));
    }

    @Test
    public void keywordFamiliesFindTheirItems() {
        // The searches run one after another on the same screen, with no sort picked, so powers
        // come in the app's default order.
        AppDriver driver = openSearch();
        assertEquals("ENERGY WEAPONS x2: 1798 1802 | POWER WEAPONS x2: 1808 1780", search(driver, "damage type solar"));
        assertEquals("ENERGY WEAPONS x1: 1805", search(driver, "special ammo"));
        assertEquals("POWER WEAPONS x5: 1797 1801 1800 1808 1780", search(driver, "heavy ammo"));
        assertEquals("CONSUMABLES x2: 20 45 | MODIFICATIONS x1: 2 | CLASS ARMOR x1: 1700", search(driver, "rare"));
        assertEquals("LEG ARMOR x1: 1797 | HELMET x2: 1798 1790 | GAUNTLETS x1: 1800 | CLASS ARMOR x1: 1798"
                + " | CHEST ARMOR x1: 1799", search(driver, "warlock"));
        assertEquals("KINETIC WEAPONS x3: 1770 1772 1795", search(driver, "scout rifle"));
        assertEquals("POWER WEAPONS x1: 1797", search(driver, "machine gun"));
        assertEquals("CLASS ARMOR x1: 1700", search(driver, "armor v1"));
        assertEquals("HELMET x3: 1811 1806 1760 | LEG ARMOR x1: 1799 | GAUNTLETS x2: 1800 1800"
                + " | CHEST ARMOR x1: 1799", search(driver, "armor v2"));
        assertEquals("LEG ARMOR x2: 1803 1799 | HELMET x1: 1806 | CHEST ARMOR x2: 1799 1799",
                search(driver, "armor tier: 5"));
        assertEquals("ENERGY WEAPONS x1: 1812", search(driver, "crafted"));
        assertEquals("KINETIC WEAPONS x1: 1808", search(driver, "enhanced"));
        assertEquals("ENERGY WEAPONS x1: 1802", search(driver, "adept"));
        String duplicates = search(driver, "duplicate");
        // Only contains is checked here, because other buckets also match this search.
        assertTrue(duplicates, duplicates.contains("ENERGY WEAPONS x2: 1795 1805") && duplicates.contains("KINETIC WEAPONS x15:"));
        assertTrue(search(driver, "equipped").contains("KINETIC WEAPONS x3: 1795 1790 1810"));
        assertEquals("ENERGY WEAPONS x2: 1802 1805 | KINETIC WEAPONS x4: 1795 1815 1810 1808 | HELMET x2: 1806 1790"
                + " | GAUNTLETS x1: 1800 | CHEST ARMOR x1: 1799 | POWER WEAPONS x1: 1780", search(driver, "locked"));
        // perks and mods; the Quiet Ledger at the postmaster has Kill Clip too, but the postmaster is left out
        assertEquals("KINETIC WEAPONS x5: 1780 1782 1784 1815 1808", search(driver, "perk: adaptive"));
        String killClip = search(driver, "perk: kill clip");
        // A Kill Clip search must not show the LOST ITEMS bucket.
        assertTrue(killClip, killClip.contains("KINETIC WEAPONS x13:") && !killClip.contains("LOST ITEMS"));
        assertEquals("ENERGY WEAPONS x1: 1812 | KINETIC WEAPONS x2: 1815 1810 | HELMET x1: 1811 | LEG ARMOR x1: 1814",
                search(driver, "power >= 1810"));
        assertEquals("KINETIC WEAPONS x8: 1780 1770 1772 1775 1777 1760 1779 1770 | HELMET x1: 1760"
                + " | CLASS ARMOR x1: 1700 | POWER WEAPONS x1: 1780", search(driver, "power <= 1780"));
        // A non-integer after the operator gives a toast instead of results.
        assertEquals("Please enter an integer as a number (such as 1750) and try again.", search(driver, "power >= abc"));
        // A valid bound that matches nothing gives a different message from an unknown tag.
        assertEquals("No results found for the provided power level parameters.", search(driver, "power >= 0"));
        assertEquals("No results found for \"tag: junk\"", search(driver, "tag: junk"));
        assertEquals("KINETIC WEAPONS x2: 1760 1810", search(driver, "sunwake"));
    }
}
