package com.zenlenia.destinyinventorymanager.destiny2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The older vault loadouts: a loadout created, named, filled, saved, renamed and equipped; equip for max power
@RunWith(RobolectricTestRunner.class)
public class D2LoadoutCreationActivityTest {
    private static final String TITAN = "2305843009300000011";

    /** Opens the slot's item list and picks the item at this place (exotics first, then by power). */
    private static void pick(AppDriver driver, String slot, int position) {
        driver.tap(slot);
        // The list fills in later, so the test waits until the row at this place exists. A child's
        // index equals its position only while the list isn't scrolled.
        assertTrue(driver.waitFor(10000, () -> ((ViewGroup) driver.find("item_selection_recyclerAdapter")).getChildCount() > position));
        View item = ((ViewGroup) driver.find("item_selection_recyclerAdapter")).getChildAt(position);
        driver.tap(item.findViewById(R.id.loadout_recyclerview_item_selection_icon));
    }

    private static String savedLoadouts() {
        // "noList" comes back while nothing has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                .getString("loadout_save_list", "noList");
    }

    @Test
    public void createFillSaveRenameEquipAndMaxPower() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.top().startActivity(new Intent(driver.top(), D2LoadoutSelectionActivity.class));
        // There is one "+ New Set" per character. The first is the Titan's, as the saved entry
        // below confirms.
        assertTrue(driver.waitFor(20000, () -> !driver.findAll("+ New Set").isEmpty()));

        // the Titan's new set: Bastion Vow Greaves from the vault, the Hunter's Sunwake
        driver.tap(driver.findAll("+ New Set").get(0));
        driver.type("loadout_name_entry", "Trials");
        driver.tap("OK");
        assertTrue(driver.top() instanceof D2LoadoutCreationActivity);
        pick(driver, "loadout_leg_layout", 0);
        pick(driver, "loadout_primary_layout", 1);
        driver.tap("Save");
        assertTrue(driver.screenText().contains("toast: Loadout saved successfully."));
        // The saved JSON list must begin with the Titan's "Trials" entry and hold both picked
        // instance ids, in this order.
        assertTrue(savedLoadouts(), savedLoadouts().matches("\\[\\{\"mCharacterId\":\"" + TITAN + "\",\"mLoadoutName\":\"Trials\".*"
                + "6917529000000000145.*6917529000000000170.*"));
        driver.tap("Rename");
        driver.type("loadout_name_entry", "Nightfall");
        driver.tap("OK");
        // Renaming replaces the name in the saved list rather than adding a second loadout.
        assertTrue(savedLoadouts(), savedLoadouts().contains("\"mLoadoutName\":\"Nightfall\"") && !savedLoadouts().contains("Trials"));

        driver.tap("Equip");
        // itemPlace gives "equipped " plus the character id for an equipped item. Both picks must
        // end up equipped on the Titan.
        assertTrue(driver.waitFor(20000, () -> ("equipped " + TITAN).equals(AppDriver.itemPlace("6917529000000000170"))
                && ("equipped " + TITAN).equals(AppDriver.itemPlace("6917529000000000145"))));

        // back on the loadouts screen the saved set is listed
        driver.back();
        assertTrue(driver.top() instanceof D2LoadoutSelectionActivity);
        assertTrue(driver.waitFor(5000, () -> !driver.findAll("Nightfall").isEmpty()));

        // max power: Dawnrunner 1815 over the exotic Sunwake, Ironclad Helm 1811 over the exotic Crown of Embers
        driver.tap(driver.findAll("Equip Max Power").get(0));
        assertTrue(driver.waitFor(20000, () -> ("equipped " + TITAN).equals(AppDriver.itemPlace("6917529000000000117"))
                && ("equipped " + TITAN).equals(AppDriver.itemPlace("6917529000000000120"))));
        // Sunwake stays with the Titan, but only in the inventory, no longer equipped.
        assertEquals(TITAN, AppDriver.itemPlace("6917529000000000101"));
        assertTrue(driver.waitForText(5000, "toast: Max power items are equipped."));
    }
}
