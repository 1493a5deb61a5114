/*
 * Robolectric test that drives the item search screen through AppDriver and reads its results from
 * the screen text. The helpers type and run a query, choose a sort order or a filter, and collect
 * the power levels listed under one bucket header, which is how the test checks both what was
 * found and in what order. One test covers the screen in sequence: redirect to sign-in, queries,
 * each sort, each filter, the help, and a refresh after a lock made outside the app.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall screen, so the results show whole
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class D2ItemSearchActivityTest {


    private static void search(AppDriver driver, String query) {
        driver.type("item_search_query_text", query);
        driver.tap("item_search_find_button");
    }

    //The power levels shown in one bucket of the results, in order
    private static String powers(AppDriver driver, String bucketName) {
        // Each bucket header turns collection on only for the matching bucket; power lines are
        // gathered until the next header. The prefix "item_search_result_items_lightlevel: " is 37
        // characters long, so the substring starting at 37 turns
        // "item_search_result_items_lightlevel: 1810" into "1810". If the bucket is absent, the
        // result is "".
        StringBuilder powers = new StringBuilder();
        String[] lines = driver.screenText().split("\n");
        boolean inBucket = false;
        for (String line : lines) {
            if (line.startsWith("item_search_bucket_name_text: ")) {
                inBucket = line.equals("item_search_bucket_name_text: " + bucketName);
            } else if (inBucket && line.startsWith("item_search_result_items_lightlevel: ")) {
                powers.append(powers.length() == 0 ? "" : ",").append(line.substring(37));
            }
        }
        return powers.toString();
    }

    private static void sort(AppDriver driver, String order) {
        driver.tap("item_search_sort_button");
        driver.tap(order);
    }

    /**
     * Opens the filter dialog, picks one choice in one spinner and applies it.
     */
    private static void filter(AppDriver driver, String spinner, String choice) {
        driver.tap("item_search_filter_button");
        driver.tap(spinner);
        driver.tap(choice);
        driver.tap("Apply");
    }

    @Test
    public void searchesByNamePerkAndKeywordSortsFiltersAndRefreshes() throws Exception {
        //Nobody signed in: the sign-in screen
        AppDriver driver = new AppDriver().start();
        driver.top().startActivity(new Intent(driver.top(), D2ItemSearchActivity.class));
        driver.pump(300);
        // With nobody signed in, opening the search lands on the sign-in screen instead.
        assertTrue(driver.screenText(), driver.top() instanceof LoginActivity);

        driver.signIn();
        driver.top().startActivity(new Intent(driver.top(), D2ItemSearchActivity.class));
        driver.pump(300);
        // Waits up to 30 s for the find button to become enabled before any search is run.
        assertTrue(driver.screenText(), driver.waitFor(30000, () -> driver.find("item_search_find_button").isEnabled()));

        //A name, a perk, a mod, a keyword; an empty query is cleared, an unknown one has no results
        search(driver, "dawnrunner");
        assertEquals("1780,1782,1784,1815,1808", powers(driver, "Kinetic Weapons"));
        // The "mod:" prefix finds the one gauntlets piece carrying that mod.
        search(driver, "mod: firepower");
        assertEquals("1800", powers(driver, "Gauntlets"));
        search(driver, "arc");
        // One keyword can match items in several buckets.
        assertEquals("1795,1805", powers(driver, "Energy Weapons"));
        assertEquals("1797,1801", powers(driver, "Power Weapons"));
        search(driver, "perk: kill clip");
        assertTrue(driver.screenText(), powers(driver, "Kinetic Weapons").contains("1815"));
        search(driver, "   ");
        // A blank query leaves the field empty again, so the screen shows its hint text.
        assertTrue(driver.screenText(), driver.screenText().contains("item_search_query_text: (Search items)\n"));
        search(driver, "xyzzy");
        assertTrue(driver.screenText(), driver.screenText().contains("toast: No results found for 'xyzzy'."));
        // No bucket header at all appears for a query with no results.
        assertFalse(driver.screenText(), driver.screenText().contains("item_search_bucket_name_text"));

        //Each order, one after the other
        search(driver, "weapon");
        sort(driver, "By power level");
        // Highest power first; the two 1770 items both appear.
        assertEquals("1815,1810,1808,1795,1790,1784,1782,1780,1779,1777,1775,1772,1770,1770,1760", powers(driver, "Kinetic Weapons"));
        sort(driver, "By rarity");
        // By rarity puts the exotics (1810 and 1760) before the others.
        assertTrue(powers(driver, "Kinetic Weapons"), powers(driver, "Kinetic Weapons").startsWith("1810,1760,1815,")); //the exotics
        sort(driver, "By name");
        assertTrue(powers(driver, "Kinetic Weapons"), powers(driver, "Kinetic Weapons").startsWith("1815,1808,1784,1782,1780,")); //Dawnrunner
        sort(driver, "By weapon type");
        assertTrue(powers(driver, "Kinetic Weapons"), powers(driver, "Kinetic Weapons").startsWith("1815,1808,1784,1782,1780,1810,1760,")); //hand cannons

        //Each filter, cleared by a tap on the note
        filter(driver, "fragment_filter_damage_type_spinner", "Solar");
        // Any active filter shows the note line; tapping it later clears the filter.
        assertTrue(driver.screenText(), driver.screenText().contains("item_search_results_filtered_text"));
        // No kinetic weapon is Solar, so that bucket is empty here.
        assertEquals("", powers(driver, "Kinetic Weapons"));
        assertEquals("1798,1802", powers(driver, "Energy Weapons"));
        driver.tap("item_search_results_filtered_text");
        filter(driver, "fragment_filter_rarity_spinner", "Exotic");
        assertEquals("1760,1810", powers(driver, "Kinetic Weapons"));
        driver.tap("item_search_results_filtered_text");
        filter(driver, "fragment_filter_weapon_type_spinner", "Hand Cannon");
        assertEquals("1780,1782,1784,1760,1815,1810,1808", powers(driver, "Kinetic Weapons"));
        assertEquals("", powers(driver, "Energy Weapons"));
        driver.tap("item_search_results_filtered_text");
        search(driver, "armor");
        filter(driver, "fragment_filter_class_type_spinner", "Titan");
        // The class filter is applied to the armor results, leaving three Titan helmets.
        assertEquals("1811,1806,1760", powers(driver, "Helmet"));
        driver.tap("item_search_results_filtered_text");
        // Once cleared, the note line is gone.
        assertFalse(driver.screenText(), driver.screenText().contains("item_search_results_filtered_text"));

        //The help, then a refresh after Hollow Psalm (1812) was locked in the game
        shadowOf(driver.top()).clickMenuItem(R.id.action_showItemSearchInfo);
        driver.pump(300);
        // The help text includes the perk query example.
        assertTrue(driver.screenText(), driver.screenText().contains("perk: kill clip."));
        driver.tap("Close");
        search(driver, "locked");
        // The locked energy weapons before the refresh.
        assertEquals("1805,1802", powers(driver, "Energy Weapons"));
        AppDriver.bungie("POST", "Actions/Items/SetLockState/", new JSONObject().put("state", "true")
                .put("itemId", "6917529000000000118").put("characterId", "2305843009300000011").put("membershipType", "3"));
        shadowOf(driver.top()).clickMenuItem(R.id.action_refreshItemSearch);
        // After the refresh, the newly locked 1812 item appears at the end of the list.
        assertTrue(driver.screenText(), driver.waitFor(30000, () -> powers(driver, "Energy Weapons").equals("1805,1802,1812")));

        //Up: back to the inventory
        shadowOf(driver.top()).clickMenuItem(android.R.id.home);
        driver.pump(300);
        // The Up button leads back to the inventory screen.
        assertTrue(driver.screenText(), driver.top() instanceof InventoryActivity);
    }
}
