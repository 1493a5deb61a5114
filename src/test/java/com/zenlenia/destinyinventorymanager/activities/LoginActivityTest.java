package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsSignInAndServiceStatus() {
        AppDriver driver = new AppDriver().start();
        String screen = driver.screenText();
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        assertTrue(screen, screen.contains("text_view_login: Sign In"));
        assertTrue(screen, screen.contains("text_view_app_status: Service Status"));
    }

    @Test
    public void signInReachesInventoryWithTheThreeCharacters() {
        AppDriver driver = new AppDriver().start().signIn();
        String screen = driver.screenText();
        assertTrue(screen, screen.startsWith("== InventoryActivity"));
        assertEquals(3, DataStorage.getInstance().getCharactersList().size());
        for (String emblem : new String[]{"linear_layout_inventory_char_1_emblem",
                "linear_layout_inventory_char_2_emblem", "linear_layout_inventory_char_3_emblem"}) {
            assertNotNull(screen, driver.find(emblem));
        }
        assertTrue(screen, screen.contains("text_view_inventory_character_race_class: EXO TITAN"));
    }
}
