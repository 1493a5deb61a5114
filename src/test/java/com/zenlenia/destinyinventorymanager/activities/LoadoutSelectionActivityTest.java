/*
 * Checks the Destiny 1 loadout list, reusing the helpers of LoadoutCreationActivityTest. It covers
 * the character rows after sign-in, a set saved for one character appearing only on that
 * character's row, a set name that is already used being refused, and the redirect to
 * LoginActivity when nobody is signed in.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenlenia.destinyinventorymanager.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The Destiny 1 loadout list: each character with its saved sets; nobody signed in goes to the sign-in
@RunWith(RobolectricTestRunner.class)
public class LoadoutSelectionActivityTest {

    @Test
    public void eachCharacterListsItsSavedSets() {
        AppDriver driver = LoadoutCreationActivityTest.openLoadouts();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("loadout_char1_classRaceGender: Exo Titan") && screen.contains("loadout_char1_lightlevel: 335")
                && screen.contains("loadout_char2_classname: Hunter") && screen.contains("loadout_char3_classRaceGender: Human Warlock")
                && screen.contains("loadout_char3_actuallevel: 38"));

        // a set for the Hunter: its row lists it, the others don't
        driver.tap("loadout_char2_set1");
        driver.type("loadout_name_entry", "Trials");
        driver.tap("OK");
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutCreationActivity));
        // One picked item is enough for the set to be saved.
        LoadoutCreationActivityTest.pick(driver, "loadout_special_layout", "335");
        driver.tap("SAVE");
        driver.back();
        assertTrue(driver.waitFor(5000, () -> driver.top() instanceof LoadoutSelectionActivity));
        screen = driver.screenText();
        // Only the Hunter's row gains a second slot; the Titan's row keeps its single + New Set
        // and no slot 2.
        assertTrue(screen, screen.contains("loadout_char2_set1_new_set: Trials") && screen.contains("loadout_char2_set2_new_set: + New Set")
                && screen.contains("loadout_char1_set1_new_set: + New Set") && !screen.contains("loadout_char1_set2_new_set"));

        // the same name again is refused
        driver.tap("loadout_char1_set1");
        // Uniqueness is checked across characters: the Titan's new set can't reuse the Hunter's
        // Trials. After the refusal the selection screen stays on top.
        driver.type("loadout_name_entry", "Trials");
        driver.tap("OK");
        assertTrue(driver.screenText().contains("toast: Set name should be unique!"));
        assertTrue(driver.top() instanceof LoadoutSelectionActivity);
    }

    @Test
    public void nobodySignedInGoesToTheSignIn() {
        // start without signIn, so the launch below finds no signed-in account.
        AppDriver driver = new AppDriver().start();
        driver.top().startActivity(new Intent(driver.top(), LoadoutSelectionActivity.class));
        driver.pump(1000);
        assertTrue(driver.screenText(), driver.top() instanceof LoginActivity);
    }
}
