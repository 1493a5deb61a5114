/*
 * Exercises the Destiny 1 loadout flow: a set is named, its slots are filled from the item picker,
 * and it is saved and equipped. The requests BungieStandIn received are checked for the vault
 * transfers coming before the equip. The static helpers are shared with
 * LoadoutSelectionActivityTest: openLoadouts signs in and launches LoadoutSelectionActivity, pick
 * chooses an item by its light level, and lastRequest finds the newest request containing a text.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The Destiny 1 loadouts: a set is named, filled with items from the account, saved and equipped
@RunWith(RobolectricTestRunner.class)
public class LoadoutCreationActivityTest {

    /** Opens the Destiny 1 loadout screen as Android would, from the screen on top. */
    public static AppDriver openLoadouts() {
        // If the Titan row never shows within ten seconds, the thrown error carries the whole
        // screen text for diagnosis.
        AppDriver driver = new AppDriver().start().signIn();
        Activity top = driver.top();
        top.startActivity(new Intent(top, LoadoutSelectionActivity.class));
        if (!driver.waitForText(10000, "loadout_char1_classname: Titan")) {
            throw new AssertionError(driver.screenText());
        }
        return driver;
    }

    /** Picks the item with this light level in the slot's item selection. */
    public static void pick(AppDriver driver, String slot, String lightLevel) {
        driver.tap(slot);
        // The picker's list must exist and have child rows before the scan. Only rows RecyclerView
        // has laid out are children, so an item far down the list is not found.
        assertTrue(driver.waitFor(5000, () -> driver.find("item_selection_recyclerAdapter") != null
                && ((ViewGroup) driver.find("item_selection_recyclerAdapter")).getChildCount() > 0));
        ViewGroup items = (ViewGroup) driver.find("item_selection_recyclerAdapter");
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // The light level text must match exactly; if two items share it, the first row wins.
            if (((TextView) item.findViewById(R.id.loadout_item_lightlevel)).getText().toString().equals(lightLevel)) {
                // The selection is made by tapping the row's icon view, not the row itself.
                driver.tap(item.findViewById(R.id.loadout_recyclerview_item_selection_icon));
                return;
            }
        }
        throw new AssertionError("no item of light " + lightLevel + "\n" + driver.screenText());
    }

    static String lastRequest(String part) {
        List<String> requests = BungieStandIn.requests();
        // Scans from the newest request backwards, comparing in lower case, so a mixed-case part
        // still matches.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).toLowerCase().contains(part.toLowerCase())) {
                return requests.get(i);
            }
        }
        return "";
    }

    @Test
    public void aSetIsNamedFilledSavedAndEquippedWithTheVaultItemsMovedFirst() {
        AppDriver driver = openLoadouts();
        driver.tap("loadout_char1_set1");
        driver.type("loadout_name_entry", "Raid");
        driver.tap("OK");
        // Confirming the name dialog should open LoadoutCreationActivity for the new set.
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutCreationActivity));

        // the vault's auto rifle and rocket launcher, the Titan's own ghost
        pick(driver, "loadout_primary_layout", "280");
        pick(driver, "loadout_heavy_layout", "335");
        pick(driver, "loadout_ghost_layout", "320");
        String screen = driver.screenText();
        // A filled slot drops its plus text. Primary was picked and special was not, so only the
        // special slot still shows + Special.
        assertTrue(screen, !screen.contains("loadout_primary_plus_text") && screen.contains("loadout_special_plus_text: + Special"));
        driver.tap("SAVE");
        assertTrue(driver.screenText().contains("toast: Loadout saved."));

        driver.tap("EQUIP");
        assertTrue(driver.waitForText(10000, "toast: Loadout equipped."));
        List<String> requests = BungieStandIn.requests();
        // The (?s) flag lets .* cross line breaks in the joined request list. The pattern requires
        // the transfers of 233 and then 231 to come before EquipItems.
        assertTrue(requests.toString(), requests.toString().matches("(?s).*TransferItem.*6917529100000000233.*TransferItem.*6917529100000000231.*EquipItems.*"));
        String equip = lastRequest("EquipItems");
        // The equip targets the Titan's character id and lists both items brought from the vault
        // plus the ghost 203 picked from the Titan.
        assertTrue(equip, equip.contains("\"characterId\":\"2305843009300000011\"") && equip.contains("6917529100000000233")
                && equip.contains("6917529100000000231") && equip.contains("6917529100000000203"));

        // the set is listed on the Titan's row
        driver.back();
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutSelectionActivity));
        screen = driver.screenText();
        // Saving one set fills the Titan's first slot with the name and offers a second slot as +
        // New Set.
        assertTrue(screen, screen.contains("loadout_char1_set1_new_set: Raid") && screen.contains("loadout_char1_set2_new_set: + New Set"));
    }
}
