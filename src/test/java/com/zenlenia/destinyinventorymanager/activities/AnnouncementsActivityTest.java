/*
 * Checks the announcements screen, opened from the inventory side menu, in two states. With
 * nothing set up it shows the no-announcement text, and back returns to InventoryActivity. Then
 * the announcing preference is committed and an announcement is written to config/announcement in
 * Firebase. After that, the title, body and link show, and tapping the link starts a VIEW intent
 * outside the app. Both writes happen before the menu is tapped again, so the reopened screen sees
 * them.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.zenlenia.destinyinventorymanager.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsActivityTest {

    @Test
    public void theDrawerOpensTheCurrentAnnouncementOrSaysThereIsNone() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Announcements");
        String screen = driver.screenText();
        assertTrue(screen, screen.startsWith("== AnnouncementsActivity"));
        assertTrue(screen, screen.contains("announcement_no_announcement_text: There are no announcements at this moment."));
        driver.back();
        assertTrue(driver.screenText(), driver.top() instanceof InventoryActivity);

        //Remote Config says an announcement is on (LoginActivity keeps that value), and it is stored
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("v2_android_announcing", true).commit();
        HashMap<String, Object> announcement = new HashMap<>();
        announcement.put("announcementTitle", "Season of the Stand-in");
        // The body holds a literal backslash-n sequence; the later assertion expects the screen to
        // show it split as "Vendors are back. / Loadouts too.".
        announcement.put("announcementBody", "Vendors are back.\\nLoadouts too.");
        announcement.put("announcementLink", "https://www.bungie.net/7/en/News");
        FirebaseDatabase.getInstance().getReference("config/announcement").setValue(announcement);
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Announcements");
        // The announcement arrives from the database after the screen opens, so the title is
        // polled for up to 5 s instead of read at once.
        assertTrue(driver.waitForText(5000, "announcement_title_text: Season of the Stand-in"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("announcement_body_text: Vendors are back. / Loadouts too."));
        assertFalse(screen, screen.contains("There are no announcements"));
        driver.tap("announcement_link_text");
        // The link is handed to another app, which the driver reports as "outside the app" with
        // the intent's action and data.
        assertTrue(driver.screenText(), driver.screenText().contains("outside the app: Intent { act=android.intent.action.VIEW "
                + "dat=https://www.bungie.net/"));
    }
}
