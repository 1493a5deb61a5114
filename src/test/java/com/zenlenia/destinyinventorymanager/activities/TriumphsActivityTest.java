/*
 * Walks the Triumphs screen of a signed-in app: the score and rank header, then each kind of
 * entry, checked through the screenText() dump. A category shows grouped tabs, a title a flat
 * list, lore opens its text, and the guardian rank opens the ranks. Each entry opens
 * RecordsActivity, and a record opens its details. The walk is ordered: each back() returns to the
 * screen the next step starts from. The second test arms a failing profile call before opening
 * Triumphs.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
public class TriumphsActivityTest {

    /**
     * Needs the inventory showing, as signIn() leaves it.
     */
    private static void openTriumphs(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Triumphs");
    }

    @Test
    public void scoresRankAndCategoriesOpenTheirRecords() {
        AppDriver driver = new AppDriver().start().signIn();
        openTriumphs(driver);
        // Waits for the last entry, so every section has loaded before the order is checked.
        assertTrue(driver.screenText(), driver.waitForText(20000, "text_view_triumphs_name: Chronicler"));
        String screen = driver.screenText();
        // Sections come in order, each under its separator. The active 3,450 and legacy 8,550 add
        // up to the lifetime 12,000. Lore shows no progress line, unlike the category and the
        // title.
        assertTrue(screen, screen.contains("text_view_triumphs_active_score: 3,450\n"
                + "text_view_triumphs_lifetime_score: 12,000\n"
                + "text_view_triumphs_legacy_score: 8,550\n"
                + "text_view_guardian_ranks_separator: GUARDIAN RANKS\n"
                + "text_view_triumphs_guardian_rank: 6 ELITE\n"
                + "text_view_triumphs_separator: TRIUMPHS\n"
                + "text_view_triumphs_name: Account\n"
                + "text_view_triumphs_progress: 3/6\n"
                + "text_view_seals_separator: TITLES\n"
                + "text_view_triumphs_name: Wayfinder\n"
                + "text_view_triumphs_progress: 2/3\n"
                + "text_view_misc_separator: MISC\n"
                + "text_view_triumphs_name: Lore\n"
                + "text_view_legacy_triumphs_separator: LEGACY TRIUMPHS\n"
                + "text_view_triumphs_name: Legacy Account\n"));

        //A category: its first group's tabs; a secret record stays hidden
        driver.tap("Account");
        // The hidden record is listed under the placeholder name, so the wait targets that name.
        assertTrue(driver.screenText(), driver.waitForText(5000, "Secret Triumph"));
        screen = driver.screenText();
        // A category opens RecordsActivity, with its first group's tabs and the first tab's
        // records.
        assertTrue(screen, screen.startsWith("== RecordsActivity"));
        assertTrue(screen, screen.contains("text_view_records_header: Account\n-: Regions\n-: Patrols\n"
                + "text_view_record_name: First Light\n"
                + "text_view_record_description: Explore five regions.\n"
                + "text_view_record_name: Secret Triumph\n"));
        //A record opens its progress
        driver.tap("Patrol Veteran");
        screen = driver.screenText();
        // The record's objective shows as done/total, 64 of 100.
        assertTrue(screen, screen.contains("text_view_record_progress_name: PATROL VETERAN\n"
                + "text_view_record_progress_type: Triumphs\n"
                + "text_view_record_progress_description: Complete 100 patrols.\n"
                + "text_view_quest_progress_objective_description: Patrols completed\n"
                + "text_view_quest_progress_objective_value: 64/100\n"));
        // Back to the category page.
        driver.back();
        //The category's second group
        ((ViewGroup) driver.top().findViewById(R.id.recycler_view_records)).getChildAt(1).performClick();
        assertTrue(driver.screenText(), driver.waitForText(5000, "Slayer"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("-: Vanguard\n-: Crucible\ntext_view_record_name: Slayer\n"));
        // The first group's record is gone, so the tabs were replaced rather than added to.
        assertFalse(screen, screen.contains("First Light"));
        //The device turns: the category and its group stay, and the first group can be picked again
        driver.rotate();
        screen = driver.screenText();
        // After rotate() the recreated page still shows the second group.
        assertTrue(screen, screen.contains("-: Vanguard\n-: Crucible\ntext_view_record_name: Slayer\n"));
        assertFalse(screen, screen.contains("First Light"));
        ((ViewGroup) driver.top().findViewById(R.id.recycler_view_records)).getChildAt(0).performClick();
        // Clicking child 0 brings the first group's records back after the rotation.
        assertTrue(driver.screenText(), driver.waitForText(5000, "First Light"));
        driver.back();

        //A title: its records as a flat list
        driver.tap("Wayfinder");
        assertTrue(driver.screenText(), driver.waitForText(5000, "Victor"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_records_header: Wayfinder\n"
                + "text_view_record_name: First Light\n"
                + "text_view_record_description: Explore five regions.\n"
                + "text_view_record_name: Patrol Veteran\n"));
        // A title has no tab layout, so find() returns null for it.
        assertNull(driver.find("tab_layout_records"));
        driver.back();

        //Lore: a lore record opens its lore
        driver.tap("Lore");
        // Waits for the lore record's description.
        assertTrue(driver.screenText(), driver.waitForText(5000, "Tap to read."));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_records_header: Lore\n-: Book: Embers\n"
                + "text_view_record_name: Sunwake\ntext_view_record_description: Tap to read.\n"));
        driver.tap("Sunwake");
        // The lore record opens its lore text, with Lore as the subtitle.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_lore_name: SUNWAKE\n"
                + "text_view_lore_subtitle: Lore\n"
                + "text_view_lore_description: She carried it through the long dark, and it never once went cold.\n"));
        driver.back();
        // Two backs: out of the lore, then out of the Lore page.
        driver.back();

        //The guardian rank opens the ranks
        driver.tap("text_view_triumphs_guardian_rank");
        // The rank tile opens the ranks as a records page with their own tabs.
        assertTrue(driver.screenText(), driver.waitForText(5000, "Rank 1: New Light"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_records_header: Guardian Ranks\n-: New Light Objectives\n"
                + "text_view_record_name: Rank 1: New Light\n"));
    }

    @Test
    public void aFailedCallShowsTheCodesMessage() {
        AppDriver driver = new AppDriver().start().signIn();
        // The error is sent with HTTP status 200, yet the SystemDisabled answer still ends in the
        // error toast, with code 231.
        BungieStandIn.failNext("/Profile/4611686018400000001/", "SystemDisabled", 200);
        openTriumphs(driver);
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Bungie.net is down. Please try again later. (Code: 231)"));
        // After the failure no category is listed.
        assertFalse(driver.screenText(), driver.screenText().contains("Account"));
    }
}
