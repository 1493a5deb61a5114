/*
 * Checks that CharacterInfoSingleton reports -5 before any session is saved and then picks up the
 * membership values written to the user_preferences shared preferences.
 */
package com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The older screens' view of the account: the saved session, and -5 (back to the sign-in) when nobody is signed in
@RunWith(RobolectricTestRunner.class)
public class CharacterInfoSingletonTest {

    @Test
    public void membershipIsTheSavedSessionOrMinusFive() {
        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        // Compared as a string because the getter returns a Long.
        assertEquals("-5", characterInfo.getMembershipType().toString());

        // commit writes synchronously, so the values can be read on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("membership_type", "3")
                .putString("membership_id", "4611686018467284386")
                .commit();
        // The instance fetched before the write returns the new values, so they are read after the
        // write rather than fixed when getInstance is called.
        assertEquals(Long.valueOf(3), characterInfo.getMembershipType());
        assertEquals("4611686018467284386", characterInfo.getMembershipId());
    }
}
