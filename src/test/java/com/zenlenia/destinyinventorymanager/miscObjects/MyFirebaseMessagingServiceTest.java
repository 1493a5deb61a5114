/*
 * Checks, under Robolectric, that the app's registered messaging service ends the session only for
 * a data message whose "vaultkey1" entry is "forcelogout". The test signs in for real through
 * AppDriver and then sends two messages to the same service instance. A "refresh" message must
 * leave the stored access token and the started-activity queue as they were. A "forcelogout"
 * message must blank both stored tokens, start LoginActivity and show the session-expired toast.
 */
package com.zenlenia.destinyinventorymanager.miscObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The messaging service: a force-logout data message ends the session; other messages change nothing
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds a message whose only content is the "vaultkey1" data entry, the one value the service
     * is given to decide on; the RemoteMessage is made straight from the Bundle, with no sender or
     * notification part.
     */
    private static RemoteMessage dataMessage(String value) {
        Bundle data = new Bundle();
        data.putString("vaultkey1", value);
        return new RemoteMessage(data);
    }

    @Test
    public void forceLogoutClearsTheTokensAndOpensTheSignIn() {
        AppDriver driver = new AppDriver().start().signIn();
        // Reads the "user_preferences" file where sign-in left the tokens, so the checks see the
        // app's own stored state.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access_token", "");
        // Without a stored token here, the later blank-token check would pass for nothing, so
        // sign-in is asserted to have saved one.
        assertFalse(accessToken.isEmpty());
        Intent service = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the MESSAGING_EVENT intent through the package manager proves the manifest
        // routes messages to this class, not only that the class works when called directly.
        assertEquals(MyFirebaseMessagingService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(service, 0).serviceInfo.name);
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Empties the queue of activities started during sign-in, so getNextStartedActivity
        // afterwards only sees what message handling starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        messaging.onMessageReceived(dataMessage("refresh"));
        driver.pump(300);
        assertEquals(accessToken, prefs.getString("access_token", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        messaging.onMessageReceived(dataMessage("forcelogout"));
        driver.pump(300);
        // The null default means a removed key would fail here: the tokens must be kept as empty
        // strings, not deleted.
        assertEquals("", prefs.getString("access_token", null));
        assertEquals("", prefs.getString("refresh_token", null));
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(driver.screenText().contains("toast: Session expired. Please log in again."));
    }
}
