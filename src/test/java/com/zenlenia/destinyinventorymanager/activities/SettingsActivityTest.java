/*
 * Checks what the Settings screen changes in the rest of the app: signing out, switching account,
 * privacy options, the duplicates border, the tutorial and the username used for reviews. The
 * helpers read state that the screen text doesn't show. prefs() opens the "user_preferences" file.
 * itemsWithBorder walks the visible view tree and compares frame backgrounds by drawable
 * ConstantState. firebaseValue reads a database path through a one-shot listener.
 * UserMessagingPlatform.setTestAnswer decides the consent outcome before sign-in; the @After
 * method restores it so a test that changes it doesn't affect the next one.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import net.bungie.standin.BungieStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void defaultConsentAnswer() {
        // Runs after every test, pass or fail, and restores the consent answer that the privacy
        // test changes at its start.
        UserMessagingPlatform.setTestAnswer(false, false, true);
    }

    private static SharedPreferences prefs() {
        // The file in which these tests expect the sign-in flag, the membership type and id, and
        // the duplicates switch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    private static void openSettings(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Settings");
        // Fails at once, printing the screen, if the tap did not leave Settings on top.
        assertTrue(driver.screenText(), driver.top() instanceof SettingsActivity);
    }

    private static boolean toastSays(AppDriver driver, String text) {
        // Polls up to 15000 for the latest toast to equal the text exactly; an earlier matching
        // toast doesn't count once a newer one replaces it.
        return driver.waitFor(15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many shown item frames of the top screen have this border. */
    private static int itemsWithBorder(AppDriver driver, int border) {
        // Drawables loaded from the same resource share one ConstantState, so comparing the states
        // by identity tells which border a frame uses.
        Drawable.ConstantState wanted = ContextCompat.getDrawable(driver.top(), border).getConstantState();
        return countFrames(driver.top().getWindow().getDecorView(), wanted);
    }

    private static int countFrames(View view, Drawable.ConstantState wanted) {
        // A hidden view counts zero along with everything below it, so frames in hidden parts of
        // the screen don't add to the count.
        if (!view.isShown()) {
            return 0;
        }
        // Only item frames whose background has the wanted state count; a frame without a
        // background counts zero.
        int count = view.getId() == R.id.frame_layout_inventory_child_main && view.getBackground() != null
                && view.getBackground().getConstantState() == wanted ? 1 : 0;
        // Adds the counts of every child, reaching frames nested at any depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countFrames(((ViewGroup) view).getChildAt(i), wanted);
            }
        }
        return count;
    }

    private static Object firebaseValue(AppDriver driver, String path) {
        // A one-element array lets the anonymous listener store the value, since it can only
        // capture effectively final locals.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            // An error leaves value[0] null, which the caller gets back as no data.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Gives the driver time to deliver the read; if the listener hasn't run by then, null is
        // returned.
        driver.pump(300);
        return value[0];
    }

    @Test
    public void signOutReturnsToTheLoginScreenSignedOut() {
        AppDriver driver = new AppDriver().start().signIn();
        openSettings(driver);
        String settings = driver.screenText();
        //privacy options only when the consent answer requires them
        assertFalse(settings, settings.contains("Privacy options"));
        driver.tap("Sign out");
        String screen = driver.screenText();
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        assertTrue(screen, screen.contains("text_view_login: Sign In"));
        assertTrue(screen, screen.contains("text_view_app_status: Service Status"));
        // The default of true makes this fail when the key is missing, so the flag must be stored
        // as false.
        assertFalse(prefs().getBoolean("is_signed_in", true));

        //the next start asks to sign in
        AppDriver again = new AppDriver().start();
        // A fresh start lands on the login screen and sends no LinkedProfiles request, so no
        // account lookup runs while signed out.
        assertTrue(again.screenText(), again.screenText().contains("text_view_login: Sign In"));
        assertTrue(BungieStandIn.requests().stream().noneMatch(request -> request.contains("/LinkedProfiles/")));
    }

    @Test
    public void switchAccountRefusesAProfileWithoutCharactersAndReloadsTheInventoryForAnother() {
        AppDriver driver = new AppDriver().start().signIn();
        openSettings(driver);
        driver.tap("Switch account");
        assertTrue(driver.waitForText(20000, "Zenlenia_EG"));
        String picker = driver.screenText();
        assertTrue(picker, picker.contains("profile_selection_information: Only playable Destiny 2 accounts"));
        assertTrue(picker, picker.contains("Cross Save between: / Steam, PlayStation"));

        driver.tap("Steam");
        // Picking the current Steam account only shows a toast.
        assertTrue(toastSays(driver, "You are already on your Steam Destiny 2 account."));
        driver.tap("PlayStation");
        // A profile with no characters gives code 125, keeps the picker open and leaves the stored
        // membership type at 3.
        assertTrue(toastSays(driver, "No Destiny 2 characters found Please make sure you have characters in this "
                + "account. (Code: 125)"));
        assertTrue(driver.screenText().contains("Zenlenia_EG"));
        assertEquals("3", prefs().getString("membership_type", ""));

        // Clearing the item map lets the wait below tell the reloaded inventory apart from the one
        // already loaded.
        DataStorage.getInstance().setPlayerAndVaultItemsMap(null);
        driver.tap("Epic");
        assertTrue(driver.screenText(), driver.waitFor(60000, () -> driver.top() instanceof InventoryActivity
                && DataStorage.getInstance().getPlayerAndVaultItemsMap() != null));
        // The switch stores type 6 and the new id, and the next profile request uses both in its
        // path.
        assertEquals("6", prefs().getString("membership_type", ""));
        assertEquals("4611686018400000003", prefs().getString("membership_id", ""));
        assertTrue(BungieStandIn.requests().stream().anyMatch(request ->
                request.startsWith("GET /Platform/Destiny2/6/Profile/4611686018400000003/?components=201,205,")));
    }

    @Test
    public void privacyOptionsDuplicatesTutorialAndUsername() {
        // This consent answer makes the consent form show at sign-in and the Privacy options entry
        // appear in Settings.
        UserMessagingPlatform.setTestAnswer(true, true, true);
        AppDriver driver = new AppDriver().start().signIn();
        assertEquals(Collections.singletonList("consent"), UserMessagingPlatform.testFormsShown());

        //privacy options: the consent form stand-in's privacy options form, back on the inventory
        openSettings(driver);
        driver.tap("Privacy options");
        // The privacy options form returns to the inventory, not to Settings.
        assertTrue(driver.screenText(), driver.top() instanceof InventoryActivity);
        // The forms shown are recorded in order: the consent form at sign-in, then the privacy
        // options form.
        assertEquals(Arrays.asList("consent", "privacy options"), UserMessagingPlatform.testFormsShown());

        //duplicates: the vault marks items the account holds more than once, until the setting is off
        driver.tap("linear_layout_vault_emblem");
        // While the setting is on, the vault shows at least one duplicate border.
        assertTrue(driver.waitFor(10000, () -> itemsWithBorder(driver, R.drawable.border_item_duplicate) > 0));
        openSettings(driver);
        //a Switch takes taps without a click listener for AppDriver.tap to find: the tap itself
        driver.find("switch_settings_duplicates").performClick();
        // The missing-key default is true again, so only a stored false passes.
        assertFalse(prefs().getBoolean("v2_is_duplicates_enabled", true));
        driver.tap("linear_layout_settings_back_button");
        // After Settings closes there is no duplicate border left but regular borders remain, so
        // the frames were redrawn rather than hidden.
        assertTrue(driver.waitFor(10000, () -> itemsWithBorder(driver, R.drawable.border_item_duplicate) == 0
                && itemsWithBorder(driver, R.drawable.border_item_regular) > 0));

        //the tutorial
        openSettings(driver);
        driver.tap("Tutorial");
        String tutorial = driver.screenText();
        assertTrue(tutorial, tutorial.contains("text_view_tutorial_title: WELCOME TO THE VAULT 2.0"));
        assertTrue(tutorial, tutorial.contains("text_view_tutorial_page_title: INTRODUCING THE VAULT 2.0"));
        //back closes the tutorial, then leaves the settings
        driver.back();
        driver.back();

        //username: a blank one is not taken; the one set is the name the review carries
        openSettings(driver);
        driver.tap("text_view_settings_username");
        // A name of only spaces is not taken; the label keeps Anonymous Guardian.
        driver.type("edit_text_write_review", "  ");
        driver.tap("SUBMIT");
        assertTrue(driver.screenText().contains("text_view_settings_username: Username for reviews: Anonymous Guardian"));
        driver.tap("text_view_settings_username");
        // The spaces around the name are dropped before it is shown.
        driver.type("edit_text_write_review", " Guardian Zen ");
        driver.tap("SUBMIT");
        assertTrue(driver.screenText().contains("text_view_settings_username: Username for reviews: Guardian Zen"));
        driver.back();
        // Opens the first character's item by its power text; its details are for Sunwake.
        driver.tap("linear_layout_inventory_char_1_emblem");
        driver.tap("text_view_inventory_parent_item_power");
        assertTrue(driver.waitForText(10000, "text_view_item_details_name: SUNWAKE"));
        //TabLayout's tabs too take taps without a click listener: the tap itself
        ((TabLayout) driver.find("tab_layout_item_details")).getTabAt(2).view.performClick();
        assertTrue(driver.waitForText(10000, "Write a Review"));
        driver.tap("Write a Review");
        driver.type("edit_text_write_review", "Solid hand cannon.");
        driver.tap("SUBMIT");
        // The posted review shows the new username.
        assertTrue(driver.waitForText(10000, "text_view_item_comments_user_name: Guardian Zen"));
        @SuppressWarnings("unchecked")
        Map<String, Object> comments = (Map<String, Object>) firebaseValue(driver, "v2/comments/1516637485");
        assertEquals(1, comments.size());
        assertEquals("Guardian Zen", ((Map<?, ?>) comments.values().iterator().next()).get("userName"));
    }
}
