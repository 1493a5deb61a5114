/*
 * Drives the signed-in app through the inventory screen under Robolectric and checks what it
 * shows: the character and vault tabs, pull to refresh and the sort menu. The screen is a tall
 * 411dp by 1800dp, so RecyclerView lays out more rows at once for the view-tree reads to find.
 * Each test starts its own AppDriver and signs in, then reads values off the views. ticker reads
 * TickerView texts, and powers climbs from a bucket header to its row and gathers the visible
 * child power texts of that section. Taps that switch tabs or reload data are followed by pump or
 * waitFor, so asynchronous work settles before the next read.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;
import com.zenlenia.destinyinventorymanager.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// "Inventory": the characters' tabs and the vault, switching character, pull to refresh, the sort orders
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class InventoryActivityTest {
    /**
     * Set by each test; every helper below reads through it, so the helpers may only run after
     * start().signIn().
     */
    private AppDriver mDriver;

    @Test
    public void tabsShowEachCharacterAndTheVault() {
        mDriver = new AppDriver().start().signIn();
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_inventory_character_race_class: EXO TITAN"));
        // Ticker values are compared as their displayed text, so expected numbers are strings.
        assertEquals("1806", ticker("ticker_view_inventory_power_value"));
        //Health, Melee, Grenade, Super, Class, Weapons of the equipped armor
        assertEquals(Arrays.asList("120", "78", "50", "32", "50", "40"), stats());
        assertPowers(Arrays.asList("1815"), "KINETIC WEAPONS");
        // The equipped item's power sits in the section's parent row and is read apart from the
        // list powers: 1810 is equipped, while 1815 is the one unequipped kinetic weapon.
        assertEquals("1810", equippedPower("KINETIC WEAPONS"));
        mDriver.tap("Armor");
        assertPowers(Arrays.asList("1811"), "HELMET");
        mDriver.tap("Misc");
        assertTrue(onScreen("EMOTES"));
        mDriver.tap("Inventory");
        // In this tab the child power view also carries quantities, so the list 1790, 3 mixes an
        // item's power with a stack count.
        assertPowers(Arrays.asList("1790", "3"), "LOST ITEMS");

        // Switching to the second character's emblem rebuilds the tab, so the test pumps for a
        // second before reading the screen text.
        mDriver.tap("linear_layout_inventory_char_2_emblem");
        mDriver.pump(1000);
        screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_inventory_character_race_class: AWOKEN HUNTER"));
        assertEquals("1795", ticker("ticker_view_inventory_power_value"));

        mDriver.tap("linear_layout_vault_emblem");
        mDriver.pump(1000);
        screen = mDriver.screenText();
        // On the vault tab the race and class view holds a count over 700 instead of a race and
        // class.
        assertTrue(screen, screen.contains("text_view_inventory_character_race_class:  / 700"));
        assertEquals("15", ticker("ticker_view_vault_count_value"));
        // Vault stat tickers show large values with grouping commas, so they compare as 250,000
        // rather than 250000.
        assertEquals("250,000", ticker("ticker_view_inventory_stat_value_1"));
        assertEquals("4,200", ticker("ticker_view_inventory_stat_value_4"));
        mDriver.tap("Weapons");
        assertPowers(Arrays.asList("1808", "1770"), "KINETIC WEAPONS");
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheAccount() throws Exception {
        mDriver = new AppDriver().start().signIn();
        assertPowers(Arrays.asList("1815"), "KINETIC WEAPONS");
        //the Dawnrunner goes to the vault from elsewhere (the game, another app)
        AppDriver.bungie("POST", "Actions/Items/TransferItem/", new JSONObject().put("itemReferenceHash", 3092096657L).put("stackSize", 1)
                .put("transferToVault", true).put("itemId", "6917529000000000117")
                .put("characterId", "2305843009300000011").put("membershipType", 3));

        // The transfer above changed only the server's data, which is why 1815 was still listed;
        // the pull reloads the profile, after which the kinetic section's visible list should be
        // empty.
        mDriver.pullToRefresh("recycler_view_inventory_with_equipped_item");
        // The 20 second limit leaves room for the whole reload; the list going empty means the
        // 1815 Dawnrunner is no longer on the character.
        assertTrue(mDriver.waitFor(20000, () -> powers("KINETIC WEAPONS").isEmpty()));
        mDriver.tap("linear_layout_vault_emblem");
        mDriver.pump(1000);
        // The first test reads 15 on the vault tab of a fresh sign-in; the moved Dawnrunner makes
        // it 16.
        assertEquals("16", ticker("ticker_view_vault_count_value"));
    }

    @Test
    public void sortOrdersSortTheLists() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("linear_layout_inventory_char_2_emblem");
        mDriver.pump(1000);
        //Hunter's kinetic weapons: Dawnrunner 1780/1782/1784, Quiet Ledger 1770/1772, Echoing Verse 1775/1777/1779, Sunwake (exotic) 1760
        assertEquals(Arrays.asList("1780", "1782", "1784", "1770", "1772", "1775", "1777", "1760", "1779"), sortBy("Do not sort"));
        // Power Level sorts from highest to lowest: 1784 first and the exotic Sunwake at 1760
        // last.
        assertEquals(Arrays.asList("1784", "1782", "1780", "1779", "1777", "1775", "1772", "1770", "1760"), sortBy("Power Level"));
        // Rarity moves the exotic Sunwake to the front, and the other eight keep their unsorted
        // order.
        assertEquals(Arrays.asList("1760", "1780", "1782", "1784", "1770", "1772", "1775", "1777", "1779"), sortBy("Rarity"));
        // Name orders Dawnrunner, Echoing Verse, Quiet Ledger, Sunwake alphabetically, with copies
        // of one weapon staying in ascending power.
        assertEquals(Arrays.asList("1780", "1782", "1784", "1775", "1777", "1779", "1770", "1772", "1760"), sortBy("Name"));
        // Item Type puts the Dawnrunners and Sunwake ahead of Echoing Verse and Quiet Ledger, so
        // it groups by the types held in the account data rather than by name or power.
        assertEquals(Arrays.asList("1780", "1782", "1784", "1760", "1775", "1777", "1779", "1770", "1772"), sortBy("Item Type"));
    }

    /**
     * Opens the sort menu, picks an order by its label and waits for all nine Hunter kinetic
     * weapons to be listed again. The wait's result is ignored, so a list that stays short shows
     * up as a failed equality in the caller.
     */
    private List<String> sortBy(String order) {
        mDriver.tap("image_view_inventory_sort_button");
        mDriver.tap(order);
        mDriver.waitFor(5000, () -> powers("KINETIC WEAPONS").size() == 9);
        return powers("KINETIC WEAPONS");
    }

    /** The powers shown come with the item icons: waits for them. */
    private void assertPowers(List<String> expected, String bucketName) {
        // The result of waitFor is ignored on purpose: the assertEquals after it reports the
        // actual list when the wait runs out.
        mDriver.waitFor(5000, () -> powers(bucketName).equals(expected));
        assertEquals(expected, powers(bucketName));
    }

    private boolean onScreen(String text) {
        return !mDriver.findAll(text).isEmpty();
    }

    private List<String> stats() {
        ArrayList<String> stats = new ArrayList<>();
        // Stat ticker ids are numbered from 1, so the loop runs 1 to 6 inclusive and keeps the
        // on-screen order.
        for (int i = 1; i <= 6; i++) {
            stats.add(ticker("ticker_view_inventory_stat_value_" + i));
        }
        return stats;
    }

    private String ticker(String id) {
        // The cast fails with a ClassCastException if the id names any view other than a
        // TickerView.
        return ((TickerView) mDriver.find(id)).getText();
    }

    /** The powers (or quantities) shown in this bucket's section on screen, in order. */
    private List<String> powers(String bucketName) {
        ArrayList<String> powers = new ArrayList<>();
        // A bucket name can appear in several views, and each occurrence adds the powers of its
        // own section to the one list.
        for (View name : mDriver.findAll(bucketName)) {
            View section = name;
            // Climbs until the parent is a RecyclerView, so section becomes the list row that
            // holds this header.
            while (!(section.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                section = (View) section.getParent();
            }
            // The header's id tells the two layouts apart. A parent bucket header keeps its items
            // in a nested child RecyclerView, while any other header is a row of a flat list, with
            // its items as the sibling rows after it.
            if (section.getResources().getResourceEntryName(name.getId()).equals("text_view_inventory_parent_bucket_name")) {
                collect(section.findViewById(com.zenlenia.destinyinventorymanager.R.id.recycler_view_inventory_child), powers);
            } else {
                //the sectioned list: the items follow the header until the next header
                ViewGroup list = (ViewGroup) section.getParent();
                // Walks the rows after the header and stops at the first row that contains a child
                // bucket name. This keeps, for example, HELMET items out of the KINETIC WEAPONS
                // list.
                for (int i = list.indexOfChild(section) + 1; i < list.getChildCount(); i++) {
                    View item = list.getChildAt(i);
                    if (item.findViewById(com.zenlenia.destinyinventorymanager.R.id.text_view_inventory_child_bucket_name) != null) {
                        break;
                    }
                    collect(item, powers);
                }
            }
        }
        return powers;
    }

    private String equippedPower(String bucketName) {
        // Uses only the first view with this name; its row's parent item power view holds the
        // equipped item's power.
        View section = mDriver.findAll(bucketName).get(0);
        while (!(section.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            section = (View) section.getParent();
        }
        return ((TextView) section.findViewById(com.zenlenia.destinyinventorymanager.R.id.text_view_inventory_parent_item_power)).getText().toString();
    }

    private static void collect(View view, List<String> powers) {
        // isShown is false when the view or any ancestor is hidden, so hidden power texts are not
        // counted.
        if (view instanceof TextView && view.getId() == com.zenlenia.destinyinventorymanager.R.id.text_view_inventory_child_power
                && view.isShown()) {
            powers.add(((TextView) view).getText().toString());
        }
        // Recursion goes depth first in child order, which keeps the collected powers in screen
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), powers);
            }
        }
    }
}
