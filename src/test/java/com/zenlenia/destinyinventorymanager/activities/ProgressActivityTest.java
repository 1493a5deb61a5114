/*
 * Drives the app through its Progress screen with AppDriver and checks what it renders. Each test
 * starts the app, signs in and opens the screen through the side menu. The first test walks the
 * ranks, the milestones, the milestone dialog and the second character. The second makes the
 * profile call fail and checks the toast and its code. Assertions read driver.screenText(), which
 * lists views as "id: text" lines in screen order, so one multi-line contains check also pins the
 * order of the views.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
public class ProgressActivityTest {

    /**
     * Opens the side menu, then taps its Progress entry; nothing here waits for content, so each
     * caller waits for the text it needs.
     */
    private static void openProgress(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Progress");
    }

    @Test
    public void ranksAndMilestonesOfEachCharacterAndTheMilestoneDialog() {
        AppDriver driver = new AppDriver().start().signIn();
        openProgress(driver);
        // The first wait covers the profile load after sign-in. The message argument prints the
        // whole screen if an assertion fails.
        assertTrue(driver.screenText(), driver.waitForText(20000, "Nightfall: The Ember Spire"));
        assertTrue(driver.screenText(), driver.waitForText(5000, "Competitive Division"));
        String screen = driver.screenText();
        // The dump begins with a header naming the top activity, which proves Progress is the
        // screen shown.
        assertTrue(screen, screen.startsWith("== ProgressActivity"));
        // The first character is the Titan, whose ranks and milestones the checks below read.
        assertTrue(screen, screen.contains("text_view_progress_character_race_class_1: EXO TITAN"));
        //The ranks of the settings' currentRankProgressionHashes, in that order (Clan Level isn't one)
        assertTrue(screen, screen.contains("text_view_progression_progression_name: Valor\n"
                + "text_view_progression_step_name: FABLED\n"
                + "text_view_progression_current_progress_value: 1730\n"
                + "text_view_progression_fraction_value: (230/1250)\n"
                + "text_view_progression_progression_name: Iron Banner Rank\n"));
        assertTrue(screen, screen.contains("text_view_progression_progression_name: Competitive Division\n"
                + "text_view_progression_step_name: ADEPT"));
        assertFalse(screen, screen.contains("Clan Level"));
        //Milestones in the game's order
        assertTrue(screen, screen.indexOf("Weekly Ritual") < screen.indexOf("Raid: Hall of Cinders")
                && screen.indexOf("Raid: Hall of Cinders") < screen.indexOf("Nightfall: The Ember Spire"));

        //A raid: its activity, phases (two of three done by the Titan) and modifiers
        driver.tap("Raid: Hall of Cinders");
        // Waiting for the modifier description makes sure the dialog for the tapped raid has
        // finished binding before the dump is read.
        assertTrue(driver.screenText(), driver.waitForText(5000, "Solar damage is increased."));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_milestone_name: RAID: HALL OF CINDERS\n"
                + "text_view_milestone_type: Milestones\n"
                + "text_view_milestone_description: A made-up weekly milestone.\n"
                + "text_view_activity_name: Raid: Hall of Cinders\n"
                + "text_view_modifier_name: Ember Surge\n"
                + "text_view_modifier_description: Solar damage is increased.\n"));
        // Phases are checked on the views themselves: the inner checkbox is VISIBLE for a finished
        // phase and INVISIBLE for an unfinished one.
        ViewGroup phases = (ViewGroup) driver.find("recycler_view_activity_phases");
        // The phase list fills after the dialog opens, so this waits until all three rows exist
        // before indexing them.
        assertTrue(driver.waitFor(5000, () -> phases.getChildCount() == 3));
        // Index 1, the second phase, is done; index 2, the third, is not.
        assertEquals(View.VISIBLE, phases.getChildAt(1).findViewById(R.id.image_view_phases_checkbox_inside).getVisibility());
        assertEquals(View.INVISIBLE, phases.getChildAt(2).findViewById(R.id.image_view_phases_checkbox_inside).getVisibility());
        // Closes the dialog so the milestone list can be tapped again.
        driver.back();

        //A quest milestone shows the step's objectives
        driver.tap("Weekly Ritual");
        // Waits on the objective's view id, since the objectives appear only once the quest step
        // is bound.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_quest_progress_objective_value"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("text_view_quest_progress_objective_description: Patrol targets defeated\n"
                + "text_view_quest_progress_objective_value: 20/50"));
        driver.back();

        //The Hunter's own ranks and milestones
        driver.tap("linear_layout_progress_char_2_emblem");
        // A value other than the Titan's 1730 shows that the ranks reloaded for the second
        // character.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_progression_current_progress_value: 1737"));
        driver.tap("Weekly Ritual");
        // The same milestone now shows the Hunter's 27/50 instead of the Titan's 20/50.
        assertTrue(driver.screenText(), driver.waitForText(5000, "text_view_quest_progress_objective_value: 27/50"));
    }

    @Test
    public void aFailedCallShowsTheCodesMessage() {
        AppDriver driver = new AppDriver().start().signIn();
        //The profile call fails at the HTTP level
        BungieStandIn.failNext("/Profile/4611686018400000001/", "SystemDisabled", 503);
        openProgress(driver);
        // A 503 answer shows code 220.
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Bungie.net is down. Please try again later. (Code: 220)"));
        // No milestone is listed after the failure.
        assertFalse(driver.screenText(), driver.screenText().contains("Weekly Ritual"));
        // Leaves the failed screen so that openProgress can reach Progress again from the
        // inventory.
        driver.back();

        //It answers, but with an error status
        BungieStandIn.failNext("/Profile/4611686018400000001/", "SystemDisabled", 200);
        openProgress(driver);
        // An answer with HTTP 200 but an error status shows code 221, so the toast tells the two
        // failure paths apart.
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Bungie.net is down. Please try again later. (Code: 221)"));
    }
}
