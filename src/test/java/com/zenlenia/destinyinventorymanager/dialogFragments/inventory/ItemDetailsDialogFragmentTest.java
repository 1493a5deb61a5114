/*
 * Opens items by tapping the first view whose text is a given power level, then checks the
 * dialog's header, its set of tabs and their contents for an equipped exotic hand cannon, a
 * crafted weapon and a Titan helmet. open() taps the first match only, so each power value used
 * must belong to one item on the shown list.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import static org.junit.Assert.assertTrue;

import com.zenlenia.destinyinventorymanager.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The dialog of weapons and armor: its header and its Actions, Details, Reviews and Lore tabs
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class ItemDetailsDialogFragmentTest {
    private AppDriver mDriver;

    @Test
    public void weaponsAndArmorShowTheirDetails() {
        mDriver = new AppDriver().start().signIn();
        String screen = open("1810");
        assertTrue(screen, screen.contains("text_view_item_details_name: SUNWAKE\ntext_view_item_details_type: Hand Cannon\n"
                + "text_view_item_details_power_level: 1810\n-: Actions\n-: Details\n-: Reviews\n-: Lore"));
        // The equipped item's action reads Unequip.
        assertTrue(screen, screen.contains("text_view_actions_equip_button: Unequip"));
        mDriver.tap("Lore");
        // Gives the Lore tab time to load its text.
        mDriver.pump(1000);
        screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_lore_description: She carried it through the long dark, and it never once went cold."));
        mDriver.back();

        //a crafted weapon: its level; no lore, no Lore tab
        screen = open("1812");
        // The Reviews label followed directly by the transfer action shows there is no Lore tab
        // for this weapon.
        assertTrue(screen, screen.contains("-: Reviews\ntext_view_actions_transfer"));
        mDriver.tap("Details");
        screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_details_masterwork_progress: Enemies Defeated: 812"));
        // The crafted weapon's level and its progress toward the next level appear in the
        // attunement views.
        assertTrue(screen, screen.contains("text_view_details_attunement_description: Weapon Lv. 17\ntext_view_details_attunement_value: 43%"));
        assertTrue(screen, screen.contains("text_view_stats_name: Rounds Per Minute\ntext_view_stats_value: 900"));
        assertTrue(screen, screen.contains("text_view_details_intrinsic_traits_name: AGGRESSIVE FRAME"));
        mDriver.back();

        //armor: its class, stats, energy and perk
        mDriver.tap("Armor");
        // Lets the Armor tab's list load before open() looks for the power value.
        mDriver.pump(1000);
        screen = open("1806");
        assertTrue(screen, screen.contains("text_view_item_details_name: CROWN OF EMBERS\ntext_view_item_details_type: Titan Helmet\n"
                + "text_view_item_details_power_level: 1806"));
        mDriver.tap("Details");
        screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_stats_name: Health\ntext_view_stats_value: +30"));
        assertTrue(screen, screen.contains("text_view_stats_name: Total\ntext_view_stats_value: 90"));
        // Capacity 11 with 2 shown as unused.
        assertTrue(screen, screen.contains("text_view_details_energy_capacity: 11\ntext_view_details_energy_unused: Unused  2"));
        assertTrue(screen, screen.contains("text_view_details_armor_perk_name: EMBER CROWN"));
    }

    private String open(String power) {
        // The wait's result is not checked; if the value never appears, get(0) throws on the next
        // line.
        mDriver.waitFor(5000, () -> !mDriver.findAll(power).isEmpty());
        mDriver.tap(mDriver.findAll(power).get(0));
        mDriver.pump(500);
        return mDriver.screenText();
    }
}
