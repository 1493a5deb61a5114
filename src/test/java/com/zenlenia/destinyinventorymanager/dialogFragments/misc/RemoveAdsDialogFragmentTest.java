/*
 * Checks the remove-ads dialog opened from the side menu. One test walks the purchase button
 * through cancelled, pending and completed BillingClient outcomes, then taps it again once
 * premium; the other earns the rewarded-ad period when RewardedAd has a fill. Results are read
 * from the "user_preferences" shared preferences, from the latest toast, and from whether the
 * banner ad view still exists. The BillingClient and RewardedAd switches are static, so the @After
 * method resets them between tests.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.zenlenia.destinyinventorymanager.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsDialogFragmentTest {

    /**
     * Runs after each test, so a purchase outcome or ad fill set in one test does not carry into
     * the next through the static switches.
     */
    @After
    public void noPurchasesNoFill() {
        BillingClient.clearTestPurchases();
        RewardedAd.setTestFill(false);
    }

    private static SharedPreferences prefs() {
        // The is_premium and reward_end_date keys asserted below are read from this preferences
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    private static boolean toastSays(AppDriver driver, String text) {
        // Polls for up to 15 seconds because the toast only appears after the billing or ad
        // callback; comparing expected.equals(actual) means a null toast gives false instead of
        // throwing.
        return driver.waitFor(15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void openRemoveAds(AppDriver driver) {
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Remove Ads");
        // Confirms the dialog is showing before any of its buttons is tapped.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_remove_ads_title: REMOVE ADS"));
    }

    @Test
    public void theDialogShowsThePriceAndOnlyACompletedPurchaseRemovesTheAds() {
        AppDriver driver = new AppDriver().start().signIn();
        openRemoveAds(driver);
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_remove_ads_premium_body: Lifetime "
                + "removal of ads with one-time purchase. /  / Price: $2.99"));

        //the store's purchase flow ends cancelled: nothing changes
        driver.tap("text_view_remove_ads_purchase_button");
        driver.pump(500);
        // A cancelled flow leaves is_premium unset, so the default false is read.
        assertFalse(prefs().getBoolean("is_premium", false));
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_premium_banner_header: REMOVE ADS for $2.99"));

        //no ad to watch
        driver.tap("text_view_remove_ads_watch_button");
        // The ad fill is off here (the @After method also sets it back to false), so the watch
        // button reports that no ad is available.
        assertTrue(toastSays(driver, "There are currently no ads to show. Please try again later."));

        //a pending payment is not premium yet
        BillingClient.setTestPurchaseOnLaunch(Purchase.PurchaseState.PENDING);
        driver.tap("text_view_remove_ads_purchase_button");
        assertTrue(toastSays(driver, "We received your order. Ads will be removed when the payment is completed."));
        assertFalse(prefs().getBoolean("is_premium", false));

        BillingClient.setTestPurchaseOnLaunch(Purchase.PurchaseState.PURCHASED);
        driver.tap("text_view_remove_ads_purchase_button");
        assertTrue(toastSays(driver, "Thank you for supporting us! Enjoy The Vault ad-free."));
        // Only the PURCHASED outcome sets is_premium; the banner view is then gone, so find
        // returns null.
        assertTrue(prefs().getBoolean("is_premium", false));
        assertNull(driver.screenText(), driver.find("linear_layout_banner_ad"));
        driver.tap("text_view_remove_ads_purchase_button");
        // Once premium, a further tap on the purchase button answers with its own toast.
        assertTrue(toastSays(driver, "You are already a premium user. Thank you for supporting us!"));
    }

    @Test
    public void aFilledRewardedAdGrantsTheRewardPeriod() {
        // Switched on before the app is started, so the fill is already on when the dialog opens.
        RewardedAd.setTestFill(true);
        AppDriver driver = new AppDriver().start().signIn();
        openRemoveAds(driver);
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_remove_ads_rewarded_body: Temporary "
                + "removal of ads for 3 hours by watching a short ad."));
        assertNotNull(driver.find("linear_layout_banner_ad"));
        driver.tap("text_view_remove_ads_watch_button");
        assertTrue(toastSays(driver, "Enjoy The Vault ad-free for 3 hours."));
        // Milliseconds left until the reward period ends.
        long left = prefs().getLong("reward_end_date", 0) - System.currentTimeMillis();
        // Three hours is 3 × 3,600,000 = 10,800,000 ms; the window (10,740,000, 10,800,000] allows
        // up to a minute between the app writing the end date and this read.
        assertTrue(String.valueOf(left), left > 3 * 3_600_000L - 60_000L && left <= 3 * 3_600_000L);
        // The reward only sets reward_end_date; is_premium stays false.
        assertFalse(prefs().getBoolean("is_premium", false));
        assertNull(driver.screenText(), driver.find("linear_layout_banner_ad"));

        //during the reward period the next ad waits
        driver.tap("text_view_remove_ads_watch_button");
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw; only the
        // hours-and-minutes prefix is matched because the text after it is not fixed.
        assertTrue(driver.waitFor(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("You can watch another ad in 2 hours 59 minutes ")));
    }
}
