/*
 * Reaches the item detail through the loadout screens, using LoadoutCreationActivityTest's
 * helpers. It opens the loadouts, names a new set "Crucible", picks the primary weapon showing
 * 335, then long-presses that slot. It reads labels and values by view id from screenText. It then
 * inspects the talent grid's children: six nodes, the third faded to alpha 0.4 and the fourth
 * fully shown, and a tap on a node shows its name and description.
 */
package com.zenlenia.destinyinventorymanager.talentTreeObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoadoutCreationActivity;
import com.zenlenia.destinyinventorymanager.activities.LoadoutCreationActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The Destiny 1 item detail: a weapon's stats, required level and talent grid
@RunWith(RobolectricTestRunner.class)
public class FragmentItemAllDetailTest {

    @Test
    public void aWeaponShowsItsStatsAndTalentNodes() {
        AppDriver driver = LoadoutCreationActivityTest.openLoadouts();
        driver.tap("loadout_char1_set1");
        driver.type("loadout_name_entry", "Crucible");
        driver.tap("OK");
        // OK must open LoadoutCreationActivity before a weapon can be picked.
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutCreationActivity));
        LoadoutCreationActivityTest.pick(driver, "loadout_primary_layout", "335");

        driver.longTap("loadout_primary_layout");
        // The Rate of Fire label is awaited as the sign that the detail has bound its stats; the
        // rest is then read from one screenText.
        assertTrue(driver.waitForText(5000, "fire_rate_text: Rate of Fire"));
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("title: Ember Covenant") && screen.contains("selected_itemTypeName: Legendary Hand Cannon")
                && screen.contains("selectedItem_requiredLevel: Required Level: 20") && screen.contains("fire_rate_text_value: 55")
                && screen.contains("reload_text: Reload") && screen.contains("reload_text_value: 72")
                && screen.contains("magazine_text: Magazine") && screen.contains("magazine_value_text: 12"));

        // two rows of three nodes; the one not activated is faded; a node tells what it does
        ViewGroup grid = (ViewGroup) driver.find("talent_tree_recyclerview");
        assertEquals(6, grid.getChildCount());
        // Alpha is a float, so it is compared within 0.01.
        assertEquals(0.4f, grid.getChildAt(2).findViewById(R.id.talent_tree_icon).getAlpha(), 0.01f);
        assertEquals(1f, grid.getChildAt(3).findViewById(R.id.talent_tree_icon).getAlpha(), 0.01f);
        driver.tap(grid.getChildAt(3).findViewById(R.id.talent_tree_icon));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("node_name: Firefly") && screen.contains("node_text: Precision kills cause the target to explode."));
    }
}
