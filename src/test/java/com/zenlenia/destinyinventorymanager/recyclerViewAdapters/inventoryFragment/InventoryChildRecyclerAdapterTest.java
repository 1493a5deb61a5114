/*
 * Drives the signed-in app with AppDriver and checks each item action started from a character's
 * item list in three ways. It reads the snackbar text, where itemPlace then reports the item (a
 * character id, "vault", or "equipped " plus an id), and the POST calls to
 * /Platform/Destiny2/Actions that BungieStandIn recorded. An item is opened by tapping the row
 * showing its power, and the dialog offers one button per destination plus Equip or Unequip.
 * Refusals come from BungieStandIn.failNext, which fails the next matching call, and inActivity,
 * which stays on until turned off.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import static com.zenlenia.destinyinventorymanager.AppDriver.itemPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.robinhood.ticker.TickerView;
import com.zenlenia.destinyinventorymanager.AppDriver;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// "Actions" on a character's items: transfers (through the vault, with their roll-back), transfer and equip,
// equip and unequip with the replacement it chooses, and what a refusal leaves
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class InventoryChildRecyclerAdapterTest {
    /**
     * itemPlace answers with one of these ids for an item held on that character.
     */
    private static final String TITAN = "2305843009300000011", HUNTER = "2305843009300000012", WARLOCK = "2305843009300000013";
    /**
     * Instance ids here are this prefix plus two digits; for example, ID + "17" is the item shown
     * with power 1815, Dawnrunner.
     */
    private static final String ID = "69175290000000001";
    /**
     * Set at the start of each test and used by the helpers below.
     */
    private AppDriver mDriver;

    @Test
    public void transfersGoThroughTheVault() {
        mDriver = new AppDriver().start().signIn();

        //Titan -> Hunter: the Hunter's kinetic slots are full, so it comes back to the Titan
        openItem("1815");
        mDriver.tap("Hunter");
        assertSnackbar("Not enough space at destination character. Dawnrunner has been retrieved.");
        assertEquals(TITAN, itemPlace(ID + "17"));
        assertTrue(onScreen("1815"));
        // A move between characters goes through the vault: first Titan to vault, then vault to
        // Hunter. When the Hunter has no room, the app moves the item back out of the vault to the
        // Titan, so three Actions writes are recorded, in that order.
        List<String> calls = writes();
        assertEquals(3, calls.size());
        // The call text is the assertion message, so a failure prints the request line that did
        // not match.
        assertTrue(calls.get(0), calls.get(0).contains("\"transferToVault\":\"true\"") && calls.get(0).contains(TITAN));
        assertTrue(calls.get(1), calls.get(1).contains("\"transferToVault\":\"false\"") && calls.get(1).contains(HUNTER));
        assertTrue(calls.get(2), calls.get(2).contains("\"transferToVault\":\"false\"") && calls.get(2).contains(TITAN));

        //Titan -> Warlock, through the vault
        openItem("1815");
        mDriver.tap("Warlock");
        assertSnackbar("Dawnrunner is transferred successfully.");
        assertEquals(WARLOCK, itemPlace(ID + "17"));
        // Once Dawnrunner is on the Warlock, the Titan's list no longer shows its power.
        assertFalse(onScreen("1815"));

        //Titan -> vault
        openItem("1812");
        mDriver.tap("Vault");
        assertSnackbar("Hollow Psalm is transferred successfully.");
        assertEquals("vault", itemPlace(ID + "18"));

        //tap and hold: transfer to the Warlock and equip there
        openItem("1800");
        // A long press on a destination button transfers the item and then equips it; get(0) takes
        // the first view found with that text.
        mDriver.longTap(mDriver.findAll("Warlock").get(0));
        assertSnackbar("Ninefold Path is transferred & equipped successfully.");
        assertEquals("equipped " + WARLOCK, itemPlace(ID + "19"));

        //refused: the helmet stays
        mDriver.tap("Armor");
        openItem("1811");
        // Fails the next request whose path contains "TransferItem", which is the vault leg of
        // this move, so the helmet never leaves the Titan.
        BungieStandIn.failNext("TransferItem", "DestinyItemNotFound", 500);
        mDriver.tap("Vault");
        assertSnackbar("The item requested was not found. (Code: 167)");
        assertEquals(TITAN, itemPlace(ID + "20"));
        assertTrue(onScreen("1811"));
    }

    @Test
    public void anEquippedItemIsReplacedBeforeItGoes() {
        mDriver = new AppDriver().start().signIn();
        // Sunwake (power 1810, ID + "01") is equipped on the Titan. Before it can go, the app
        // equips Dawnrunner (ID + "17") in its place, so the first Actions write is that
        // EquipItem.
        openItem("1810");
        mDriver.tap("Warlock");
        assertSnackbar("Sunwake is transferred successfully.");
        assertEquals(WARLOCK, itemPlace(ID + "01"));
        assertEquals("equipped " + TITAN, itemPlace(ID + "17"));
        List<String> calls = writes();
        assertTrue(calls.get(0), calls.get(0).contains("EquipItem") && calls.get(0).contains(ID + "17"));
        // Waits for the list to refresh: the replacement's power 1815 shows and the moved item's
        // 1810 is gone.
        assertTrue(mDriver.waitFor(5000, () -> onScreen("1815") && !onScreen("1810")));
        assertEquals("1806", ticker("ticker_view_inventory_power_value"));
    }

    @Test
    public void equipAndUnequipChooseAReplacement() {
        mDriver = new AppDriver().start().signIn();

        // Equipping Dawnrunner takes Sunwake (ID + "01") off; Sunwake stays on the Titan,
        // unequipped, and its row still shows 1810.
        openItem("1815");
        mDriver.tap("Equip");
        assertSnackbar("Dawnrunner is equipped successfully.");
        assertEquals("equipped " + TITAN, itemPlace(ID + "17"));
        assertEquals(TITAN, itemPlace(ID + "01"));
        assertTrue(onScreen("1810"));

        //unequipping the exotic helmet puts on the legendary one; unequipping that, the exotic again
        mDriver.tap("Armor");
        openItem("1806");
        // Unequipping the exotic helmet at 1806 makes the app put on the legendary Ironclad Helm,
        // ID + "20".
        mDriver.tap("Unequip");
        assertSnackbar("Crown of Embers is unequipped successfully.");
        assertEquals("equipped " + TITAN, itemPlace(ID + "20"));
        //the header follows: Power (1815 for 1810, 1811 for 1806) and the helmets' stats
        assertEquals("1807", ticker("ticker_view_inventory_power_value"));
        // stats() reads the header's six stat tickers in order 1 to 6, so these values follow that
        // order.
        assertEquals(Arrays.asList("112", "70", "52", "34", "48", "44"), stats());
        openItem("1811");
        mDriver.tap("Unequip");
        assertSnackbar("Ironclad Helm is unequipped successfully.");
        // Taking off the Ironclad Helm in turn puts the exotic, ID + "04", back on.
        assertEquals("equipped " + TITAN, itemPlace(ID + "04"));

        //nothing to put on instead of the only Ghost: no call
        mDriver.tap("Weapons");
        // The fourth item row, index 3, is the Lumen Shell; it is tapped by position rather than
        // by a power value.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_parent_item_main").get(3));
        // Counting the writes before the tap lets the check below show that the refusal made no
        // Actions call at all.
        int before = writes().size();
        mDriver.tap("Unequip");
        assertSnackbar("Cannot find an eligible replacement item to unequip Lumen Shell. (Code: 158)");
        assertEquals(before, writes().size());

        //refused (in an activity): the Sunwake stays where it was
        BungieStandIn.inActivity(true);
        openItem("1810");
        mDriver.tap("Equip");
        assertSnackbar("You cannot perform this action at your current location. (Code: 157)");
        assertEquals(TITAN, itemPlace(ID + "01"));
        assertTrue(onScreen("1810"));
        assertEquals("equipped " + TITAN, itemPlace(ID + "17"));
    }

    /**
     * Each pass taps the first view showing this power and pumps for 500 ms; the loop ends as soon
     * as the dialog's "Vault" button is on screen, or after 10 s.
     */
    private void openItem(String power) {
        //after an action the list takes taps again once its rows have settled: tap until the dialog shows
        mDriver.waitFor(10000, () -> {
            if (onScreen(power)) {
                mDriver.tap(mDriver.findAll(power).get(0));
                mDriver.pump(500);
            }
            return onScreen("Vault");
        });
    }

    private List<String> stats() {
        ArrayList<String> stats = new ArrayList<>();
        // Reads the tickers ticker_view_inventory_stat_value_1 to _6, in that order.
        for (int i = 1; i <= 6; i++) {
            stats.add(ticker("ticker_view_inventory_stat_value_" + i));
        }
        return stats;
    }

    private String ticker(String id) {
        // The cast assumes the view under this id is a TickerView; getText gives the value it
        // shows.
        return ((TickerView) mDriver.find(id)).getText();
    }

    private boolean onScreen(String text) {
        // True when findAll finds at least one view for the text.
        return !mDriver.findAll(text).isEmpty();
    }

    private void assertSnackbar(String message) {
        // Waits up to 10 s for the snackbar line, then asserts on the whole screen text, so a
        // failure message shows what was on screen instead.
        mDriver.waitForText(10000, "snackbar_text: " + message);
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("snackbar_text: " + message));
    }

    private static List<String> writes() {
        // requests() builds a new ArrayList on each call, so removeIf only trims this copy; only
        // the POSTs under /Platform/Destiny2/Actions, the item writes, are kept, in logged order.
        List<String> requests = BungieStandIn.requests();
        requests.removeIf(request -> !request.startsWith("POST /Platform/Destiny2/Actions"));
        return requests;
    }
}
