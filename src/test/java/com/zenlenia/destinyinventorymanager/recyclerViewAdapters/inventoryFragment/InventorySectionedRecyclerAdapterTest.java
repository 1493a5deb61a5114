/*
 * Checks item actions started from the sectioned lists: the vault list and a character's Inventory
 * tab. It covers moving a vault item to a character with or without equipping it, moving part of a
 * stack through the quantity field, and pulling items from the postmaster. Results are checked on
 * screen, through itemPlace, and through stack(), which reads the profile straight from
 * BungieStandIn over AppDriver.bungie. Items are opened by tapping the first view that shows their
 * power or their stack quantity.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment;

import static com.zenlenia.destinyinventorymanager.AppDriver.itemPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.robinhood.ticker.TickerView;
import com.zenlenia.destinyinventorymanager.AppDriver;

import net.bungie.standin.BungieStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

// "Actions" in the sectioned lists (the vault, a character's Inventory tab): vault -> character, a stack with a
// quantity, pulling from the postmaster
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class InventorySectionedRecyclerAdapterTest {
    /**
     * itemPlace answers with this id for an item held on the Titan.
     */
    private static final String TITAN = "2305843009300000011";
    /**
     * Item hashes for stack(), matched against each profile item's itemHash.
     */
    private static final long ENHANCEMENT_CORE = 2080125538L, UPGRADE_MODULE = 4256270335L;
    /**
     * Bucket hashes for stack(). The checks below show that the vault's stack sits in GENERAL and
     * the account-wide one in CONSUMABLES: moving 10 of the vault's 45 leaves 35 in GENERAL and
     * raises CONSUMABLES from 20 to 30.
     */
    private static final long GENERAL = 138197802L, CONSUMABLES = 1469714392L;
    private AppDriver mDriver;

    @Test
    public void vaultItemsAndStacksGoToACharacterAndBack() {
        mDriver = new AppDriver().start().signIn();
        // Opens the vault list; the pump gives it time to load before the first tap.
        mDriver.tap("linear_layout_vault_emblem");
        mDriver.pump(1000);
        openItem("1808");
        mDriver.tap("Titan");
        assertSnackbar("Dawnrunner is transferred successfully.");
        assertEquals(TITAN, itemPlace("6917529000000000164"));
        assertFalse(onScreen("1808"));
        // The vault's item-count ticker follows the move.
        assertEquals("14", ((TickerView) mDriver.find("ticker_view_vault_count_value")).getText());

        //10 of the vault's 45 Enhancement Cores to the (account-wide) inventory
        mDriver.tap("Inventory");
        openItem("45");
        // The quantity field is prefilled with the whole stack, 45.
        assertEquals("45", quantityField().getText().toString());
        mDriver.type("edit_text_non_armor_quantity", "10");
        mDriver.tap("Titan");
        // stack() reads the server's profile, not the screen; the list's own count is checked just
        // after.
        assertEquals(35, stack(ENHANCEMENT_CORE, GENERAL));
        assertEquals(30, stack(ENHANCEMENT_CORE, CONSUMABLES));
        assertTrue(mDriver.waitFor(5000, () -> onScreen("35")));

        //and 5 back from the Titan's Inventory tab; more than there are is refused before any call
        mDriver.tap("linear_layout_inventory_char_1_emblem");
        mDriver.pump(1000);
        openItem("30");
        int before = writes().size();
        // 31 is one more than the 30 held and 0 is not above zero. Each is refused with an error
        // on the field, and the write count checked after both shows that neither sent a call.
        mDriver.type("edit_text_non_armor_quantity", "31");
        mDriver.tap("Vault");
        assertEquals("You cannot transfer more than you have.", String.valueOf(quantityField().getError()));
        mDriver.type("edit_text_non_armor_quantity", "0");
        mDriver.tap("Vault");
        assertEquals("Quantity should be bigger than 0.", String.valueOf(quantityField().getError()));
        assertEquals(before, writes().size());
        mDriver.type("edit_text_non_armor_quantity", "5");
        mDriver.tap("Vault");
        // 35 + 5 = 40 back in the vault, and 30 - 5 = 25 left in the account-wide stack.
        assertEquals(40, stack(ENHANCEMENT_CORE, GENERAL));
        assertEquals(25, stack(ENHANCEMENT_CORE, CONSUMABLES));
        assertTrue(mDriver.waitFor(5000, () -> onScreen("25")));
    }

    @Test
    public void vaultItemsAreTransferredAndEquipped() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("linear_layout_vault_emblem");
        mDriver.pump(1000);
        openItem("1808");
        // A long press on the destination moves the item and then equips it.
        mDriver.longTap(mDriver.findAll("Titan").get(0));
        assertSnackbar("Dawnrunner is transferred & equipped successfully.");
        assertEquals("equipped " + TITAN, itemPlace("6917529000000000164"));

        //a second exotic armor piece: transferred, but the equip is refused
        mDriver.tap("Armor");
        mDriver.pump(1000);
        openItem("1800");
        mDriver.longTap(mDriver.findAll("Titan").get(0));
        assertSnackbar("You can only equip one exotic weapon and one exotic armor piece at a time. (Code: 157)");
        // itemPlace without "equipped " shows that the transfer stood even though the equip was
        // refused.
        assertEquals(TITAN, itemPlace("6917529000000000167"));

        mDriver.tap("linear_layout_inventory_char_1_emblem");
        mDriver.pump(1000);
        mDriver.tap("Weapons");
        mDriver.pump(1000);
        // Both weapons must be listed on the Titan before the power header is read.
        assertTrue(mDriver.waitFor(5000, () -> onScreen("1808") && onScreen("1810")));
        //1808 in place of 1810: (14448 - 2) / 8
        assertEquals("1805", ((TickerView) mDriver.find("ticker_view_inventory_power_value")).getText());
    }

    @Test
    public void postmasterItemsArePulledToTheCharacter() {
        mDriver = new AppDriver().start().signIn();
        // The postmaster items are listed in the Titan's Inventory tab; 1790 is the power on the
        // scout rifle's row.
        mDriver.tap("Inventory");

        //refused: the scout rifle stays at the postmaster
        openItem("1790");
        // Fails the next call whose path contains PullFromPostmaster, so the first tap on Titan is
        // refused and itemPlace still reports "postmaster " plus the Titan's id.
        BungieStandIn.failNext("PullFromPostmaster", "DestinyNoRoomInDestination", 500);
        mDriver.tap("Titan");
        assertSnackbar("There are no item slots available to transfer this item. (Code: 162)");
        assertEquals("postmaster " + TITAN, itemPlace("6917529000000000123"));
        assertTrue(onScreen("1790"));

        // With the hook used up, the second try goes through: the rifle leaves this tab and shows
        // under Weapons.
        openItem("1790");
        mDriver.tap("Titan");
        assertEquals(TITAN, itemPlace("6917529000000000123"));
        assertTrue(mDriver.waitFor(5000, () -> !onScreen("1790")));
        mDriver.tap("Weapons");
        assertTrue(mDriver.waitFor(5000, () -> onScreen("1790")));

        //the Upgrade Modules join the account's consumables
        mDriver.tap("Inventory");
        // "3" is the quantity shown on the Upgrade Modules' postmaster row.
        openItem("3");
        mDriver.tap("Titan");
        // The three modules land in the account-wide CONSUMABLES bucket.
        assertEquals(3, stack(UPGRADE_MODULE, CONSUMABLES));
        //seen there when the tab is shown again
        mDriver.tap("Weapons");
        mDriver.pump(1000);
        mDriver.tap("Inventory");
        assertTrue(mDriver.waitFor(5000, () -> onScreen("3")));
        String screen = mDriver.screenText();
        // Needs the LOST ITEMS header's name line and its count line next to each other in
        // screenText, with the count at x0.
        assertTrue(screen, screen.contains("text_view_inventory_child_bucket_name: LOST ITEMS\ntext_view_inventory_child_bucket_count: x0"));
    }

    private EditText quantityField() {
        return (EditText) mDriver.find("edit_text_non_armor_quantity");
    }

    /** The quantity of this item's stack in this bucket of the account's profile inventory (vault or account-wide). */
    private static int stack(long itemHash, long bucketHash) {
        try {
            // Component 102 of this membership id's profile holds the profile inventory; the query
            // goes through AppDriver.bungie.
            JSONArray items = AppDriver.bungie("GET", "3/Profile/4611686018400000001/?components=102", null).getJSONObject("Response")
                    .getJSONObject("profileInventory").getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Returns the quantity of the first entry that matches both hashes, or 0 when none
                // does; any request or parsing failure becomes an IllegalStateException, so the
                // test fails with its cause.
                if (item.getLong("itemHash") == itemHash && item.getLong("bucketHash") == bucketHash) {
                    return item.getInt("quantity");
                }
            }
            return 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits up to 5 s for the text, then taps its first view once, with no retry loop as in
     * InventoryChildRecyclerAdapterTest; if the text never shows, get(0) throws.
     */
    private void openItem(String powerOrQuantity) {
        mDriver.waitFor(5000, () -> onScreen(powerOrQuantity));
        mDriver.tap(mDriver.findAll(powerOrQuantity).get(0));
        mDriver.pump(500);
    }

    private boolean onScreen(String text) {
        // True when findAll finds at least one view for the text.
        return !mDriver.findAll(text).isEmpty();
    }

    private void assertSnackbar(String message) {
        // Waits up to 10 s, then asserts on the whole screen so a failure prints what was shown.
        mDriver.waitForText(10000, "snackbar_text: " + message);
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("snackbar_text: " + message));
    }

    private static List<String> writes() {
        // requests() builds a fresh list, so removeIf only trims this copy down to the Actions
        // POSTs.
        List<String> requests = BungieStandIn.requests();
        requests.removeIf(request -> !request.startsWith("POST /Platform/Destiny2/Actions"));
        return requests;
    }
}
