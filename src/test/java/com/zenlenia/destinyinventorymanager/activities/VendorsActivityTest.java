/*
 * Checks the Vendors screen of a signed-in app: the vendor list with items in buckets and their
 * costs, the cost colors, and item dialogs whose perks and stats load per vendor on the first tap.
 * It also covers a sub vendor's page, the vendor search and a failed vendors call. Item tiles
 * carry no text, so itemTiles() walks the view tree for them and tapItem() clicks one by index.
 * count() over the requests recorded by BungieStandIn shows how often a vendor's details were
 * fetched.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VendorsActivityTest {

    /**
     * Needs the inventory showing, as signIn() leaves it.
     */
    private static void openVendors(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Vendors");
    }

    //The item tiles of the vendors list (they have no text), in order
    private static ArrayList<View> itemTiles(View view, ArrayList<View> tiles) {
        // Depth-first in child order, so the indexes follow the order on screen. A matching tile's
        // own children aren't searched, so nested matches are never added.
        if (view.getId() == R.id.frame_layout_inventory_child_main) {
            tiles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                itemTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
        return tiles;
    }

    private static void tapItem(AppDriver driver, int index) {
        // Index 0 is the first item of the first vendor listed.
        itemTiles(driver.top().findViewById(R.id.recycler_view_vendors), new ArrayList<>()).get(index).performClick();
        driver.pump(300);
    }

    private static long count(String requestPart) {
        // Counts every recorded request containing the text, so a repeated call shows up as more
        // than one.
        return BungieStandIn.requests().stream().filter(request -> request.contains(requestPart)).count();
    }

    private static int textColor(AppDriver driver, String text) {
        // The view found by this text must be a TextView; its current color is compared with the
        // color resources.
        return ((TextView) driver.find(text)).getCurrentTextColor();
    }

    // A tall screen, so the list shows whole
    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    public void vendorsWithTheirItemsCostsItemDetailsAndSubVendor() {
        AppDriver driver = new AppDriver().start().signIn();
        openVendors(driver);
        // Waits for the last vendor listed, so the whole list has loaded.
        assertTrue(driver.screenText(), driver.waitForText(20000, "VANGUARD COMMANDER"));
        String screen = driver.screenText();
        // Each vendor's name and subtitle come before its buckets, and each item's costs follow in
        // order.
        assertTrue(screen, screen.contains("text_view_vendors_list_name: QUARTERMASTER ILSE\n"
                + "text_view_vendors_list_subtitle: Tower Armory\n"
                + "text_view_inventory_child_bucket_name: WEAPONS\n"
                + "text_view_vendors_cost_quantity: 10\n"
                + "text_view_vendors_cost_quantity: 5,000\n"));
        assertTrue(screen, screen.contains("text_view_inventory_child_bucket_name: MATERIALS\n"
                + "text_view_vendors_cost_quantity: 2,000\n"
                + "text_view_vendors_cost_quantity: 10\n"
                + "text_view_vendors_cost_quantity: 10,000\n"
                + "text_view_inventory_child_bucket_name: OFFERS\n"
                + "text_view_vendors_sub_vendor_name: Strange Offers\n"
                + "text_view_vendors_list_name: VANGUARD COMMANDER\n"
                + "text_view_vendors_list_subtitle: Vanguard\n"
                + "text_view_inventory_child_bucket_name: BOUNTIES\n"));
        //The Vanguard's Armor category isn't listed, nor the disabled vendor or the sub vendor on its own
        assertFalse(screen, screen.contains("20,000"));
        // A disabled vendor isn't listed.
        assertFalse(screen, screen.contains("DORMANT BROKER"));
        assertFalse(screen, screen.contains("STRANGE OFFERS"));
        //Costs the account can pay are green
        assertEquals(ContextCompat.getColor(driver.top(), R.color.colorToastGreen), textColor(driver, "10,000"));
        //A cost shows its currency's icon (the sub vendor's first item costs Legendary Shards)
        ItemFullDefinition exotic = DataStorage.getInstance().getSubVendorsMap().get(2787927052L).get(2);
        assertEquals("/common/destiny2_content/icons/bfccfa1b8f8afd3f38be3600d0824c64.jpg",
                exotic.getCostsList().get(0).getIconUrl());

        //The first tap on an item loads its vendor's perks and stats once, into the item dialog
        tapItem(driver, 0);
        // Stats come with the vendor's details call, so the wait is for a stat row.
        assertTrue(driver.screenText(), driver.waitForText(10000, "text_view_stats_name: Impact"));
        screen = driver.screenText();
        // The loading toast is still in the dump, so this tap is what started the load.
        assertTrue(screen, screen.contains("toast: Loading perks and stats for this item..."));
        assertTrue(screen, screen.contains("text_view_item_details_name: DAWNRUNNER\n"
                + "text_view_item_details_type: Hand Cannon\n"
                + "-: Details\n"
                + "-: Reviews\n"));
        assertTrue(screen, screen.contains("text_view_stats_name: Impact\ntext_view_stats_value: 84"));
        assertTrue(screen, screen.contains("text_view_details_intrinsic_traits_name: ADAPTIVE FRAME"));
        //No actions tab, no rating of one's own
        assertFalse(screen, screen.contains("Actions"));
        assertFalse(screen, screen.contains("Write a Review"));
        assertNull(driver.find("recycler_view_rating_1"));
        // Exactly one details call for this vendor after the first tap.
        assertEquals(1, count("/Vendors/2353331215/"));
        driver.back();

        //Another item of that vendor: no new call, and why it can't be bought
        tapItem(driver, 1);
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_stats_name: Blast Radius"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_item_details_name: LONG WINTER"));
        // An item that can't be bought shows the reason it fails.
        assertTrue(screen, screen.contains("text_view_details_failure_strings: You need a higher rank to purchase this item."));
        // Still one call: the second item of the same vendor reuses what the first tap loaded.
        assertEquals(1, count("/Vendors/2353331215/"));
        driver.back();

        //The sub vendor's tile opens its items; a cost the account can't pay is red
        driver.tap("Strange Offers");
        // Waits for the sub vendor's last cost.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_vendors_cost_quantity: 23"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_sub_vendor_details_name: STRANGE OFFERS\n"
                + "text_view_inventory_child_bucket_name: EXOTIC GEAR\n"
                + "text_view_vendors_cost_quantity: 125\n"
                + "text_view_vendors_cost_quantity: 50,000\n"
                + "text_view_vendors_cost_quantity: 23\n"));
        // The account can't pay 23 of that currency, so it shows red; it can pay 125 of the other,
        // so that shows green.
        assertEquals(ContextCompat.getColor(driver.top(), R.color.colorToastRed), textColor(driver, "23"));
        assertEquals(ContextCompat.getColor(driver.top(), R.color.colorToastGreen), textColor(driver, "125"));
        //The device turns: the sub vendor stays open with its items
        driver.rotate();
        // After rotate() the recreated page still shows the sub vendor with its items.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_sub_vendor_details_name: STRANGE OFFERS\n"
                + "text_view_inventory_child_bucket_name: EXOTIC GEAR\n"));
    }

    @Test
    public void theSearchJumpsToAVendorAndAFailedCallShowsItsCode() {
        AppDriver driver = new AppDriver().start().signIn();
        // Only the next vendors request fails, so opening Vendors again later loads normally. The
        // toast code is 200 while the HTTP status is 503.
        BungieStandIn.failNext("/Vendors/", "SystemDisabled", 503);
        openVendors(driver);
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Bungie.net is down. Please try again later. (Code: 200)"));
        // Leaves the screen that failed to load.
        driver.back();

        openVendors(driver);
        assertTrue(driver.screenText(), driver.waitForText(20000, "QUARTERMASTER ILSE"));
        // The lower-case text "vanguard" finds the vendor shown as VANGUARD COMMANDER.
        driver.type("auto_complete_text_view_vendors", "vanguard");
        driver.tap("Search");
        assertTrue(driver.screenText(), driver.waitForText(3000, "text_view_vendors_list_name: VANGUARD COMMANDER"));
        // After the search the first vendor no longer shows.
        assertFalse(driver.screenText(), driver.screenText().contains("QUARTERMASTER ILSE"));

        driver.type("auto_complete_text_view_vendors", "nobody");
        driver.tap("Search");
        // A search with no match gives a toast, read without waiting.
        assertTrue(driver.screenText(), driver.screenText().contains("toast: Could not find a vendor with the provided name."));
    }
}
