/*
 * Checks that the progress screen sends a user who is not signed in to LoginActivity, then, after
 * signIn, that the valor, glory and infamy sections and the Titan's vendor ranks show the expected
 * values, and that picking the Hunter tab swaps in that character's vendor progress. Every
 * assertion compares against the text dump from screenText, which, as the expected strings show,
 * lists one "view id: text" line per view in screen order.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall screen, so the lists show whole
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class D2ProgressActivityTest {


    @Test
    public void eachCharactersTabShowsItsVendorRanksUnderTheCrucibleAndGambitRanks() {
        //Nobody signed in: the sign-in screen
        AppDriver driver = new AppDriver().start();
        driver.top().startActivity(new Intent(driver.top(), D2ProgressActivity.class));
        // The pump gives the activity time to redirect before top() is read.
        driver.pump(300);
        assertTrue(driver.screenText(), driver.top() instanceof LoginActivity);

        driver.signIn();
        driver.top().startActivity(new Intent(driver.top(), D2ProgressActivity.class));
        driver.pump(300);
        // The profile loads asynchronously; the first faction name showing up is taken as the sign
        // that the whole screen has drawn.
        assertTrue(driver.screenText(), driver.waitForText(30000, "progress_faction_name"));
        String screen = driver.screenText();
        // The dump starting with this activity's header confirms the progress screen, not a dialog
        // or the sign-in screen, is on top.
        assertTrue(screen, screen.startsWith("== D2ProgressActivity"));
        //Valor, glory (Competitive Division) and infamy
        assertTrue(screen, screen.contains("valor_rank_name_progress: FABLED\n"
                + "valor_rank_current_progress: 1730\n"
                + "valor_progress_to_next_level_progress: 230/1250\n"));
        assertTrue(screen, screen.contains("glory_rank_name_progress: ADEPT\n"));
        assertTrue(screen, screen.contains("infamy_rank_name_progress: HEROIC\n"
                + "infamy_rank_current_progress: 1450\n"
                + "infamy_progress_to_next_level_progress: 200/1000\n"));
        //The tabs, and the Titan's banner and vendor ranks
        assertTrue(screen, screen.contains("-: Titan\n-: Hunter\n-: Warlock\n"));
        assertTrue(screen, screen.contains("progress_classname: Titan\n"));
        // Matching consecutive lines pins the order: the Iron Banner block, with its rank, level
        // and bar value, is directly followed by the Vanguard entry.
        assertTrue(screen, screen.contains("progress_faction_name: Iron Banner Rank\n"
                + "progress_vendor_private_name: Rank 2\n"
                + "progress_facton_level: 1\n"
                + "progress_progress_bar_text_value: 260/750\n"
                + "progress_faction_name: Vanguard Rank\n"));

        driver.tap("Hunter");
        // The Hunter's 267/750 differs from the Titan's 260/750, so a tab switch that left the
        // Titan's list showing fails here.
        assertTrue(driver.screenText(), driver.waitForText(5000, "progress_progress_bar_text_value: 267/750"));
    }
}
