/*
 * Walks the Inventory tab's list by position: open() taps an item, captures the screen text and
 * closes the dialog so the next tap lands on the list again. Tapping an emblem at the top changes
 * whose items are listed, first the vault, then the Titan, whose Misc tab holds the equipped
 * emblem and an unequipped one. Equipping Quiet Seal is checked three ways: by the snackbar, by
 * the item's place through itemPlace, and by the name in the equipped slot's dialog.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import static com.zenlenia.destinyinventorymanager.AppDriver.itemPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlenia.destinyinventorymanager.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The dialog of what is not a weapon or armor: quests and bounties with their objectives, consumables and mods with a
// quantity to transfer, engrams, emblems (equipped from it)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class NonArmorWeaponsDialogFragmentTest {
    private AppDriver mDriver;

    @Test
    public void questsConsumablesEngramsModsAndEmblems() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("Inventory");
        // Lets the inventory lists load before items are picked by index.
        mDriver.pump(1000);
        //Lost Items (2), Quests (2), Consumables (2), Modifications (0), Engrams (1)
        String screen = open(2);
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: VANGUARD PATROL BOUNTY\ntext_view_non_armor_weapons_type: Daily Bounty"));
        assertTrue(screen, screen.contains("text_view_quest_progress_objective_description: Patrol targets defeated\n"
                + "text_view_quest_progress_objective_value: 31/50"));
        screen = open(3);
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: A PATH THROUGH ASH\ntext_view_non_armor_weapons_type: Quest Step"));
        assertTrue(screen, screen.contains("text_view_quest_progress_objective_value: 7/10"));
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_quest_description: A made-up questline."));
        screen = open(5);
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: ENHANCEMENT CORE\ntext_view_non_armor_weapons_type: Material"));
        // The quantity field shows the stack's 20.
        assertTrue(screen, screen.contains("edit_text_non_armor_quantity: 20"));
        assertTrue(screen, screen.contains("text_view_actions_class_name: Vault"));
        screen = open(6);
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: PRIME ENGRAM\ntext_view_non_armor_weapons_type: Engram"));
        // An engram offers no transfer action.
        assertFalse(screen, screen.contains("TRANSFER"));

        mDriver.tap("linear_layout_vault_emblem");
        mDriver.pump(1000);
        //Consumables (4), Modifications (1)
        screen = open(4);
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: WEAPONS MOD BUNDLE"));
        assertTrue(screen, screen.contains("edit_text_non_armor_quantity: 2"));
        assertTrue(screen, screen.contains("text_view_actions_class_name: Titan"));
        //mods without an energy cost show none
        assertFalse(screen, screen.contains("text_view_mod_energy_cost"));

        //the Titan's other emblem, equipped from its dialog
        mDriver.tap("linear_layout_inventory_char_1_emblem");
        mDriver.pump(1000);
        mDriver.tap("Misc");
        mDriver.pump(1000);
        screen = openEquipped();
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_name: EMBER SEAL\ntext_view_non_armor_weapons_type: Emblem"));
        assertTrue(screen, screen.contains("text_view_non_armor_weapons_equip_button: Unequip"));
        mDriver.back();
        // With the equipped emblem in the parent slot, the first child view holds the other
        // emblem.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_child_main").get(0));
        mDriver.pump(500);
        assertTrue(mDriver.screenText().contains("text_view_non_armor_weapons_name: QUIET SEAL"));
        mDriver.tap("Equip");
        // The wait's result is not asserted here; the next line asserts with the whole screen as
        // its failure message.
        mDriver.waitForText(5000, "snackbar_text: Quiet Seal is equipped successfully.");
        assertTrue(mDriver.screenText(), mDriver.screenText().contains("snackbar_text: Quiet Seal is equipped successfully."));
        // itemPlace gives "equipped " followed by the character id for an equipped item.
        assertEquals("equipped 2305843009300000011", itemPlace("6917529000000000113"));
        // The text after the name label up to the line break is the name of the emblem now in the
        // equipped slot.
        assertEquals("QUIET SEAL", openEquipped().split("text_view_non_armor_weapons_name: ")[1].split("\n")[0]);
    }

    /** Opens the index-th item of the list, returns the screen, closes it. */
    private String open(int index) {
        // No bounds check: an index beyond the list throws IndexOutOfBoundsException.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_child_main").get(index));
        mDriver.pump(500);
        String screen = mDriver.screenText();
        // The dialog is closed before returning so the next open() taps the list, not the dialog.
        mDriver.back();
        return screen;
    }

    private String openEquipped() {
        // Taps the first parent item view, the equipped item of the shown tab, and leaves its
        // dialog open for the caller.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_parent_item_main").get(0));
        mDriver.pump(500);
        return mDriver.screenText();
    }
}
