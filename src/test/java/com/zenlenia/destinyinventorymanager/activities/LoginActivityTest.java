/*
 * Checks sign-in and app start under Robolectric: the login screen, the code exchange and profile
 * picker, a signed-in start with token refresh and session expiry, manifest downloads, error
 * toasts, the service status alert, and the ad consent and purchase paths. Within a test, several
 * AppDrivers start one after another and share the SharedPreferences file read by prefs(), the
 * DataStorage singleton and the BungieStandIn server. Tests steer the next start by editing saved
 * times between new AppDriver() and start(). request() gives the position of a recorded request,
 * so the tests can prove that one call came after another.
 */
package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.FirebaseDatabase;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsSignInAndServiceStatus() {
        AppDriver driver = new AppDriver().start();
        String screen = driver.screenText();
        // A start with nothing saved stays on LoginActivity.
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        assertTrue(screen, screen.contains("text_view_login: Sign In"));
        assertTrue(screen, screen.contains("text_view_app_status: Service Status"));
    }

    @Test
    public void signInReachesInventoryWithTheThreeCharacters() {
        AppDriver driver = new AppDriver().start().signIn();
        String screen = driver.screenText();
        assertTrue(screen, screen.startsWith("== InventoryActivity"));
        // The characters are read from the DataStorage singleton, which sign-in fills.
        assertEquals(3, DataStorage.getInstance().getCharactersList().size());
        for (String emblem : new String[]{"linear_layout_inventory_char_1_emblem",
                "linear_layout_inventory_char_2_emblem", "linear_layout_inventory_char_3_emblem"}) {
            // Each of the three characters has its emblem view on the inventory.
            assertNotNull(screen, driver.find(emblem));
        }
        assertTrue(screen, screen.contains("text_view_inventory_character_race_class: EXO TITAN"));
    }

    private static SharedPreferences prefs() {
        // The file name must match the app's own; another name would open another, empty file, and
        // every read below would fall back to its default.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /** Waits for the inventory, then lets it settle (as signIn() does) before a test starts the app again. */
    private static boolean reachedInventory(AppDriver driver) {
        // Polls up to 60 s for InventoryActivity on top with the item map stored in DataStorage.
        // The activity on top alone doesn't show that the items are stored.
        boolean reached = driver.waitFor(60000, () -> driver.top() instanceof InventoryActivity
                && DataStorage.getInstance().getPlayerAndVaultItemsMap() != null);
        // The second is pumped whether or not the wait succeeded, and only then is the result
        // returned for the caller's assert.
        driver.pump(1000);
        return reached;
    }

    /** The position of the first request to the stand-in that contains this text, -1 if none. */
    private static int request(String part) {
        // Linear scan in request order. Callers compare positions, e.g. a > b means a's first
        // match came after b's. A missing request gives -1, which any found request beats, so the
        // >= 0 asserts guard those comparisons.
        List<String> requests = BungieStandIn.requests();
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean toastSays(AppDriver driver, String text) {
        // Polls up to 15 s until the latest toast equals this text exactly; an earlier toast that
        // has since been replaced doesn't count.
        return driver.waitFor(15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInListsTheProfilesSavesThePickAndDownloadsTheManifest() {
        AppDriver driver = new AppDriver().start();
        driver.tap("text_view_login");
        // Waits for the last profile's name, so the picker list is complete.
        assertTrue(driver.waitForText(20000, "Zenlenia_PS"));
        String picker = driver.screenText();
        assertTrue(picker, picker.contains("profile_selection_information: Only playable Destiny 2 accounts are displayed"));
        // Each profile shows its platform and name; a profile with cross save also lists the
        // platforms it shares.
        assertTrue(picker, picker.contains("text_view_profile_selection_platform_name: Steam\n"
                + "text_view_profile_selection_username: Zenlenia\n"
                + "text_view_profile_selection_cross_save_platforms: Cross Save between: / Steam, PlayStation\n"
                + "text_view_profile_selection_platform_name: PlayStation\n"
                + "text_view_profile_selection_username: Zenlenia_PS\n"));
        // The first profile is picked by its platform name.
        driver.tap("Steam");
        assertTrue(driver.screenText(), reachedInventory(driver));
        assertTrue(request("grant_type=authorization_code") >= 0);
        // The profiles request must follow the code exchange, and the manifest database download
        // must follow the manifest call.
        assertTrue(request("/LinkedProfiles/") > request("grant_type=authorization_code"));
        assertTrue(request("/common/destiny2_content/sqlite/en/") > request("/Destiny2/Manifest/"));
        // The profile request can't be the first one recorded, hence > 0.
        assertTrue(request("/Destiny2/3/Profile/4611686018400000001/?components=100,200") > 0);
        assertTrue(prefs().getBoolean("is_signed_in", false));
        // The pick is saved as membership type 3 with its membership id and Bungie.net membership
        // id.
        assertEquals("3", prefs().getString("membership_type", ""));
        assertEquals("4611686018400000001", prefs().getString("membership_id", ""));
        assertEquals("20000001", prefs().getString("bungienet_membership_id", ""));
        // The saved manifest code begins with the version the server returned; the bump below
        // changes that version and the saved code with it.
        assertTrue(prefs().getString("d2_manifest_code", "").startsWith("240000.25.01.07.1800-1-standin/common/"));
    }

    @Test
    public void aSignedInStartGoesToTheInventoryRefreshingAnExpiredTokenAndANewManifest() {
        new AppDriver().start().signIn();
        // The first sign-in's manifest code is kept to compare with the one saved after the
        // version bump.
        String manifestCode = prefs().getString("d2_manifest_code", "");

        //no tap: the start goes on by itself, without the sign-in page
        AppDriver again = new AppDriver().start();
        // A signed-in start with fresh tokens and an unchanged manifest reaches the inventory with
        // no OAuth request and no database download.
        assertTrue(again.screenText(), reachedInventory(again));
        assertEquals(-1, request("/oauth/"));
        assertEquals(-1, request("/sqlite/"));

        //the tokens were saved 80 days ago: the access token has expired, the refresh token has not
        again = new AppDriver();
        BungieStandIn.expireTokens();
        // 80 * 86,400,000 ms is 80 days. With expireTokens() the access token must be refreshed,
        // while the 90-day refresh token still has 10 days left.
        prefs().edit().putLong("save_time", System.currentTimeMillis() - 80 * 86_400_000L).commit();
        again.start();
        assertTrue(again.screenText(), reachedInventory(again));
        assertTrue(request("grant_type=refresh_token") >= 0);
        // Profiles are fetched only after the refresh.
        assertTrue(request("/LinkedProfiles/") > request("grant_type=refresh_token"));
        // The refresh rewrites save_time, so it must now be less than 2 minutes (120,000 ms) old.
        assertTrue(System.currentTimeMillis() - prefs().getLong("save_time", 0) < 120_000);
        assertEquals(-1, request("/sqlite/"));

        again = new AppDriver();
        // With a new manifest version the start downloads the database again and saves a code
        // carrying the new version.
        BungieStandIn.bumpManifestVersion();
        again.start();
        assertTrue(again.screenText(), reachedInventory(again));
        assertTrue(request("/sqlite/") > 0);
        assertNotEquals(manifestCode, prefs().getString("d2_manifest_code", ""));
        assertTrue(prefs().getString("d2_manifest_code", "").startsWith("240000.25.01.07.1800-2-standin"));
    }

    @Test
    public void aSignedInStartSignsAnExpiredSessionOutAndAsksAgainForAnUnlinkedProfile() {
        new AppDriver().start().signIn();

        //the saved profile is no longer linked: the picker comes back, and the pick replaces the saved profile
        AppDriver again = new AppDriver();
        // The saved profile is unlinked, so the start shows the picker with a notice, and the
        // removed profile isn't offered.
        BungieStandIn.removeLinkedProfile("4611686018400000001");
        again.start();
        assertTrue(again.waitForText(20000, "Zenlenia_EG"));
        String picker = again.screenText();
        assertTrue(picker, picker.contains("We could not find the information of your last logged in"));
        assertFalse(picker, picker.contains("text_view_profile_selection_platform_name: Steam"));
        again.tap("Epic");
        assertTrue(again.screenText(), reachedInventory(again));
        // Picking the remaining profile saves type 6 and its id over the old ones.
        assertEquals("6", prefs().getString("membership_type", ""));
        assertEquals("4611686018400000003", prefs().getString("membership_id", ""));

        //the refresh token (90 days) was saved 89 days and 1 hour ago: less than a day left signs out
        again = new AppDriver();
        // 89 days plus 3,600,000 ms (1 hour) leaves 23 hours of the 90-day refresh token. That is
        // under a day, so the start signs out without fetching profiles.
        prefs().edit().putLong("save_time", System.currentTimeMillis() - 89 * 86_400_000L - 3_600_000L).commit();
        again.start();
        // The toast is read straight after start(), with no wait.
        assertEquals("Session expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.screenText(), again.screenText().contains("text_view_login: Sign In"));
        assertFalse(prefs().getBoolean("is_signed_in", true));
        assertEquals(-1, request("/LinkedProfiles/"));

        //fresh tokens, but the sign-in itself was 351 days ago
        again.signIn();
        again = new AppDriver();
        prefs().edit().putLong("login_save_time", System.currentTimeMillis() - 351 * 86_400_000L).commit();
        again.start();
        assertEquals("Session expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("is_signed_in", true));
    }

    @Test
    public void signInErrorsShowTheCodesMessageAndLeaveTheLoginScreenUsable() {
        AppDriver driver = new AppDriver().start();
        driver.tap("text_view_login");
        assertTrue(driver.waitForText(20000, "Zenlenia_PS"));
        // This profile has no characters: the pick fails with code 125 and leaves the user signed
        // out.
        driver.tap("PlayStation");
        assertTrue(toastSays(driver, "No Destiny 2 characters found Please make sure you have characters in this "
                + "account. (Code: 125)"));
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_login: Sign In"));
        assertFalse(prefs().getBoolean("is_signed_in", false));
        // A working sign-in sets up the saved session the next part needs.
        driver.signIn();

        //Bungie.net revoked the tokens; the access token is due for a refresh, which is refused
        AppDriver again = new AppDriver();
        BungieStandIn.revokeTokens();
        // save_time two hours back (7,200,000 ms) makes the access token due for a refresh. With
        // the tokens revoked that refresh is refused, giving code 132 and a sign-out.
        prefs().edit().putLong("save_time", System.currentTimeMillis() - 7_200_000L).commit();
        again.start();
        assertTrue(toastSays(again, "Session expired. Please sign in again. (Code: 132)"));
        assertTrue(again.screenText(), again.waitForText(5000, "text_view_login: Sign In"));
        assertFalse(prefs().getBoolean("is_signed_in", true));

        //the server can't be reached when the sign-in page hands the code back
        BungieStandIn.stop();
        try {
            // The second pumped first lets earlier work settle before the redirect link arrives.
            again.pump(1000);
            // The OAuth redirect arrives as a deep link carrying the code. The server is stopped,
            // so exchanging the code gives code 101.
            again.openLink("thevault://oauth?code=0123456789abcdef");
            assertTrue(toastSays(again, "Bungie.net is down. Please try again later. (Code: 101)"));
            assertTrue(again.screenText(), again.screenText().contains("text_view_login: Sign In"));
        } finally {
            // Restarted in finally, so the rest of the test runs against a live server even when
            // an assert fails.
            BungieStandIn.start();
        }
        // Restores a signed-in session for the last case.
        again.signIn();

        //the access token is due for a refresh and Bungie.net can't be reached: the message shows once
        again = new AppDriver();
        prefs().edit().putLong("save_time", System.currentTimeMillis() - 7_200_000L).commit();
        // Toasts shown so far are counted, so the check below sees only those from this start:
        // exactly one, even after another second of pumping.
        int toasts = ShadowToast.shownToastCount();
        BungieStandIn.stop();
        try {
            again.pump(1000);
            again.start();
            assertTrue(toastSays(again, "Bungie.net is down. Please try again later. (Code: 131)"));
            again.pump(1000);
            assertEquals(1, ShadowToast.shownToastCount() - toasts);
        } finally {
            BungieStandIn.start();
        }
    }

    @Test
    public void serviceStatusShowsTheStoredAlertOrSaysThereAreNoIssues() {
        AppDriver driver = new AppDriver().start();
        driver.tap("Service Status");
        // With no alert stored, the button shows a toast instead of a dialog.
        assertTrue(toastSays(driver, "There are no issues with The Vault at the moment."));

        HashMap<String, Object> alert = new HashMap<>();
        alert.put("showAlert", true);
        alert.put("title", "Maintenance");
        // The body holds a literal backslash followed by n. The dialog shows the two sentences
        // split by ' / ', as the dump shows other two-line texts.
        alert.put("body", "Bungie.net is down for maintenance.\\nBack soon.");
        // The Service Status tap reads this database path; the title is shown upper-cased.
        FirebaseDatabase.getInstance().getReference("v2/alerts/android").setValue(alert);
        driver.tap("Service Status");
        assertTrue(driver.waitForText(5000, "MAINTENANCE"));
        assertTrue(driver.screenText(), driver.screenText().contains("Bungie.net is down for maintenance. / Back soon."));
    }

    @Test
    public void theConsentAnswerDecidesWhetherAdsAreRequested() {
        // With test fill on, a requested ad can load, so a null ad below means none was held. The
        // finally block puts back test fill, the consent answer and the purchases.
        RewardedAd.setTestFill(true);
        InterstitialAd.setTestFill(true);
        try {
            UserMessagingPlatform.setTestAnswer(true, false, false);
            new AppDriver().start();
            // Under the answer (true, false, false) the start leaves both ads null; under (false,
            // false, true) both are loaded.
            assertNull(MonetizationManager.getInstance().getRewardedAd());
            assertNull(MonetizationManager.getInstance().getInterstitialAd());

            UserMessagingPlatform.setTestAnswer(false, false, true);
            new AppDriver().start();
            assertNotNull(MonetizationManager.getInstance().getRewardedAd());
            assertNotNull(MonetizationManager.getInstance().getInterstitialAd());

            //the store holds a purchase: the start makes the user premium, who is not asked and gets no ads next time
            BillingClient.addTestPurchase("vault_remove_ads", Purchase.PurchaseState.PURCHASED);
            new AppDriver().start();
            assertTrue(prefs().getBoolean("is_premium", false));
            new AppDriver().start();
            // The consent answer still allows ads, so the nulls here come from is_premium alone.
            assertNull(MonetizationManager.getInstance().getRewardedAd());
            assertNull(MonetizationManager.getInstance().getInterstitialAd());
        } finally {
            RewardedAd.setTestFill(false);
            InterstitialAd.setTestFill(false);
            // Back to the answer under which ads are loaded.
            UserMessagingPlatform.setTestAnswer(false, false, true);
            BillingClient.clearTestPurchases();
        }
    }
}
