/*
 * Drives the app under Robolectric through an AppDriver to check the Collections screens. The
 * first test signs in, opens Collections from the side menu, then taps through the badges, the
 * recently discovered items and the weapon, armor and flair pages, asserting on the text dump that
 * screenText() returns. Each assertion passes that dump as its message, so a failure prints what
 * was on screen. The walk is ordered: each back() returns to the screen the next step starts from.
 * The second test arms a failing profile call before opening Collections.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall screen, so the lists show whole
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CollectionsActivityTest {

    /**
     * Needs a driver that is signed in and showing the inventory. tap() is given a view id name
     * for the menu, then the visible text of the entry.
     */
    private static void openCollections(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Collections");
    }

    //Taps the view with this id in the first tile of the list
    private static void tapFirstTile(AppDriver driver, String list, int viewId) {
        ((ViewGroup) driver.find(list)).getChildAt(0).findViewById(viewId).performClick();
        // Lets 300 ms pass through pump() so the screen opened by the click is there before the
        // caller reads the text.
        driver.pump(300);
    }

    @Test
    public void itemsBadgesAndRecentlyDiscoveredOpenTheirCollectibles() {
        AppDriver driver = new AppDriver().start().signIn();
        openCollections(driver);
        // Waits up to 20 s for the last collection name, FLAIR, so the whole list has loaded
        // before its order is checked.
        assertTrue(driver.screenText(), driver.waitForText(20000, "text_view_collection_name: FLAIR"));
        String screen = driver.screenText();
        // The three collections must come in this order, each name directly followed by its
        // progress as owned / total, e.g. 9 of 13 weapons.
        assertTrue(screen, screen.contains("text_view_collection_name: WEAPONS\n"
                + "text_view_collection_progress: 9 / 13\n"
                + "text_view_collection_name: ARMOR\n"
                + "text_view_collection_progress: 5 / 17\n"
                + "text_view_collection_name: FLAIR\n"
                + "text_view_collection_progress: 4 / 6\n"));
        // Recently discovered tiles are polled for up to 5 s until exactly two are shown. The
        // badge list is counted once, with no wait, and must hold one tile.
        assertTrue(driver.waitFor(5000, () -> ((ViewGroup) driver.find("recycler_view_collections_recently_discovered"))
                .getChildCount() == 2));
        assertEquals(1, ((ViewGroup) driver.find("recycler_view_collections_badges")).getChildCount());

        //A badge: a page for each class
        tapFirstTile(driver, "recycler_view_collections_badges", R.id.simple_drawee_view_collection_icon);
        screen = driver.screenText();
        // The badge opens a new CollectiblesActivity rather than a dialog; its tabs are the three
        // classes, and the first tab's collectible is listed.
        assertTrue(screen, screen.startsWith("== CollectiblesActivity"));
        assertTrue(screen, screen.contains("text_view_collectibles_header: Season of Embers\n-: Titan\n-: Hunter\n-: Warlock\n"
                + "text_view_collectible_name: Hollow Psalm\n"));
        //The device turns: the badge stays
        driver.rotate();
        // rotate() recreates the activity, so the same header and first tab here show the badge is
        // kept across the configuration change.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_collectibles_header: Season of Embers\n"
                + "-: Titan\n"));
        // Back to the Collections list for the next tile.
        driver.back();

        //A recently discovered weapon opens its details
        tapFirstTile(driver, "recycler_view_collections_recently_discovered", R.id.frame_layout_collectibles_details);
        // The tile's details frame opens the collectible's details; the name shows in capitals.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_collectible_details_name: HOLLOW PSALM"));
        driver.back();

        //Weapons: a page for each slot; a weapon's details with its perks to be rolled, reviews and lore
        driver.tap("WEAPONS");
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_collectibles_header: Weapons\n-: Kinetic\n-: Energy\n-: Power\n"
                + "text_view_collectible_name: Dawnrunner\n"
                + "text_view_collectible_name: Sunwake\n"));
        driver.tap("Sunwake");
        // The intrinsic trait and the random rolls arrive after the details open, so each is
        // waited on before the dump is read once into screen.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_details_intrinsic_traits_name: DAWN CHORUS"));
        assertTrue(driver.screenText(), driver.waitForText(5000, "Random / rolls:"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_collectible_details_name: SUNWAKE\n"
                + "text_view_collectible_details_type: Hand Cannon\n"
                + "-: Details\n-: Reviews\n-: Lore\n"
                + "text_view_collectible_details_description: The sun owes no one an apology.\n"));
        // A stat row is its name directly followed by its value.
        assertTrue(screen, screen.contains("text_view_stats_name: Impact\ntext_view_stats_value: 90"));
        assertTrue(screen, screen.contains("text_view_details_weapon_perks: WEAPON PERKS\n"
                + "text_view_weapons_armor_v1_random_rolls: Random / rolls:\n"));
        // The write button is found in the dump without tapping Reviews.
        assertTrue(screen, screen.contains("text_view_reviews_write_button: Write a Review"));
        driver.tap("Lore");
        assertTrue(driver.screenText(), driver.waitForText(5000,
                "text_view_lore_description: She carried it through the long dark, and it never once went cold."));
        // Back from the details leaves the Weapons page open, so its Energy tab can be tapped
        // next.
        driver.back();

        //A weapon with an acquisition cost: what the account has of each / what it costs
        driver.tap("Energy");
        driver.tap("Vesper Thread");
        // Costs load after the details, so the last cost row is waited on. Each value reads held /
        // needed, e.g. 250,000 Glimmer held against 10,000 needed.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_collectible_cost_name: Legendary Shards"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_collectible_details_name: VESPER THREAD"));
        assertTrue(screen, screen.contains("text_view_collectible_cost_name: Glimmer\n"
                + "text_view_collectible_cost_value: 250,000 / 10,000\n"
                + "text_view_collectible_cost_name: Legendary Shards\n"
                + "text_view_collectible_cost_value: 1,500 / 50\n"));
        // Two backs: out of the details, then out of the Weapons page, back to the Collections
        // list.
        driver.back();
        driver.back();

        //A cloak without sockets still finishes loading its details
        driver.tap("ARMOR");
        driver.tap("Hunter");
        driver.tap("Worn Cloak");
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_collectible_details_name: WORN CLOAK"));
        // Loading is over once the progress layout is gone. This cloak has no sockets, so the wait
        // proves that loading still finishes without them.
        assertTrue(driver.waitFor(5000, () -> driver.find("linear_layout_collectible_details_progress") == null));
        driver.back();
        driver.back();

        //Flair: an emblem opens the dialog for other collectibles
        driver.tap("FLAIR");
        // Flair pages its collectibles by kind rather than by class or slot.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_collectibles_header: Flair\n-: Emblems\n-: Ghosts\n"));
        driver.tap("Ember Seal");
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_collectible_details_name: EMBER SEAL\n"
                + "text_view_collectible_details_type: Emblem\n"
                + "text_view_collectible_details_source: Source: A made-up event.\n"));
        // Unlike the weapon details above, the emblem's dialog has no Reviews tab.
        assertFalse(screen, screen.contains("-: Reviews"));
    }

    @Test
    public void aFailedCallShowsTheCodesMessage() {
        AppDriver driver = new AppDriver().start().signIn();
        // BungieStandIn is set before Collections opens to answer the next request containing this
        // profile path with SystemDisabled and HTTP 503, so the screen's load meets the error.
        BungieStandIn.failNext("/Profile/4611686018400000001/", "SystemDisabled", 503);
        openCollections(driver);
        // The toast ends with code 240; the Triumphs and Vendors tests expect 231 and 200 for
        // their own failed calls.
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Bungie.net is down. Please try again later. (Code: 240)"));
        // After the failure no collection is listed.
        assertFalse(driver.screenText(), driver.screenText().contains("WEAPONS"));
    }
}
