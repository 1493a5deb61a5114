/*
 * Drives the Details tab of a weapon and of an armor piece. Each applied plug is confirmed in the
 * profile socket read by plug; perks and weapon mods are also checked in the body of the last
 * InsertSocketPlugFree request recorded by BungieStandIn. Perk nodes are tapped by index among all
 * perk views, mods by index within a named RecyclerView, and tapAvailable cycles through a list
 * until the info panel names the wanted plug. The Apply button tracks progress: it shows for a
 * plug that is not yet in its socket and disappears once the insert completes, so the tests wait
 * for it to go before reading the profile.
 */
package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenlenia.destinyinventorymanager.AppDriver;

import net.bungie.standin.BungieStandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// The Details tab: a weapon's stats, perks, mods and objectives, and applying a perk, a mod, a cosmetic and an armor
// mod (InsertSocketPlugFree), which the item then shows
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class DetailsFragmentTest {
    /**
     * itemInstanceIds used by plug to find each item's sockets in the profile.
     */
    private static final String DAWNRUNNER = "6917529000000000117", CROWN_OF_EMBERS = "6917529000000000104";
    /**
     * plugHash values expected in the sockets after each apply.
     */
    private static final long RAPID_HIT = 663879679L, BACKUP_MAG = 3600118523L, ASHEN_VEIL = 1976505093L, SUPER_MOD = 2318951867L;
    private AppDriver mDriver;

    @Test
    public void weaponPerkModAndCosmeticAreApplied() {
        mDriver = new AppDriver().start().signIn();
        openItem("1815");
        mDriver.tap("Details");
        String screen = mDriver.screenText();
        // screenText pairs each view id name with its text, so a stat is checked by its name line
        // followed directly by its value line.
        assertTrue(screen, screen.contains("text_view_details_masterwork_progress: Enemies Defeated: 1269"));
        assertTrue(screen, screen.contains("text_view_stats_name: Impact\ntext_view_stats_value: 84"));
        assertTrue(screen, screen.contains("text_view_details_intrinsic_traits_name: ADAPTIVE FRAME"));

        //the perks: Outlaw is on, Rapid Hit can take its place
        tapNode(3);
        // Node 3 holds the perk already in the socket, so it shows no Apply button.
        assertEquals("OUTLAW | Trait", text("text_view_details_weapon_perks_info_name"));
        assertFalse(shown("text_view_details_weapon_perks_apply_button"));
        // Node 4 holds Rapid Hit, which is not in the socket yet, so it offers Apply.
        tapNode(4);
        assertEquals("RAPID HIT | Trait", text("text_view_details_weapon_perks_info_name"));
        mDriver.tap("text_view_details_weapon_perks_apply_button");
        mDriver.waitFor(5000, () -> !shown("text_view_details_weapon_perks_apply_button"));
        assertFalse(shown("text_view_details_weapon_perks_apply_button"));
        assertEquals(RAPID_HIT, plug(DAWNRUNNER, 3));
        // plug checks the resulting profile, while assertInsert checks the request the app
        // actually sent.
        assertInsert(3, RAPID_HIT);
        tapNode(3);
        assertEquals("OUTLAW | Trait", text("text_view_details_weapon_perks_info_name"));
        // After the swap, Outlaw is the perk that is not in the socket, so it now offers Apply.
        assertTrue(shown("text_view_details_weapon_perks_apply_button"));

        //a weapon mod in the empty socket
        tapMod("recycler_view_details_weapon_mods", 0);
        // Position 1 of the available mods is Backup Mag.
        tapMod("recycler_view_details_available_weapon_mods", 1);
        assertEquals("BACKUP MAG\nWeapon Mod", text("text_view_details_weapon_mods_info_name"));
        mDriver.tap("text_view_details_weapon_mods_apply_button");
        mDriver.waitFor(5000, () -> !shown("text_view_details_weapon_mods_apply_button"));
        assertEquals(BACKUP_MAG, plug(DAWNRUNNER, 5));
        assertInsert(5, BACKUP_MAG);

        //a shader
        tapMod("recycler_view_details_weapon_cosmetics", 0);
        // The shader is picked by name rather than by position, since tapAvailable stops at the
        // first match.
        tapAvailable("recycler_view_details_available_weapon_cosmetics", "ASHEN VEIL\nShader", "text_view_details_weapon_cosmetics_info_name");
        mDriver.tap("text_view_details_weapon_cosmetics_apply_button");
        mDriver.waitFor(5000, () -> !shown("text_view_details_weapon_cosmetics_apply_button"));
        // The shader goes to socket 8; no request-body check is made for it.
        assertEquals(ASHEN_VEIL, plug(DAWNRUNNER, 8));
        mDriver.back();

        //seen again on the item
        openItem("1815");
        mDriver.tap("Details");
        tapMod("recycler_view_details_weapon_mods", 0);
        assertEquals("BACKUP MAG\nWeapon Mod", text("text_view_details_weapon_mods_info_name"));
        tapNode(4);
        assertEquals("RAPID HIT | Trait", text("text_view_details_weapon_perks_info_name"));
        // Rapid Hit is now in its socket after reopening, so it offers no Apply.
        assertFalse(shown("text_view_details_weapon_perks_apply_button"));
    }

    @Test
    public void armorModIsAppliedAndARefusalChangesNothing() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("Armor");
        openItem("1806");
        mDriver.tap("Details");
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_details_armor_v2_mods: ARMOR MODS"));
        assertTrue(screen, screen.contains("text_view_details_energy_capacity: 11"));

        //the Health Mod's socket gets a Super Mod
        tapMod("recycler_view_details_armor_v2_mods", 0);
        // The first armor mod slot holds the Health Mod before the change.
        assertEquals("HEALTH MOD\nGeneral Armor Mod", text("text_view_details_armor_v2_mods_info_name"));
        tapAvailable("recycler_view_details_available_armor_v2_mods", "SUPER MOD\nGeneral Armor Mod", "text_view_details_armor_v2_mods_info_name");

        //refused first
        BungieStandIn.failNext("InsertSocketPlugFree", "DestinyPlugItemNotAvailable", 500);
        mDriver.tap("text_view_details_armor_v2_mods_apply_button");
        mDriver.waitFor(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("That plug is not available for this socket. (Code: 198)", ShadowToast.getTextOfLatestToast());
        // After the refusal, the profile socket still holds its earlier plug.
        assertEquals(2389884806L, plug(CROWN_OF_EMBERS, 1));
        // Apply stays on screen, so the same selection can be retried.
        assertTrue(shown("text_view_details_armor_v2_mods_apply_button"));

        mDriver.tap("text_view_details_armor_v2_mods_apply_button");
        mDriver.waitFor(5000, () -> !shown("text_view_details_armor_v2_mods_apply_button"));
        assertEquals(SUPER_MOD, plug(CROWN_OF_EMBERS, 1));
        tapMod("recycler_view_details_armor_v2_mods", 0);
        tapMod("recycler_view_details_armor_v2_mods", 0);
        assertEquals("SUPER MOD\nGeneral Armor Mod", text("text_view_details_armor_v2_mods_info_name"));
    }

    private void openItem(String power) {
        mDriver.waitFor(5000, () -> !mDriver.findAll(power).isEmpty());
        mDriver.tap(mDriver.findAll(power).get(0));
        // Gives the details screen time to open before any tab is tapped.
        mDriver.pump(500);
    }

    private void tapNode(int index) {
        // The index counts across every perk node view on the screen, in layout order.
        mDriver.tap(mDriver.findAll("relative_layout_weapons_armor_v1_child_main").get(index));
    }

    /** Taps the index-th mod in this list of the Details tab. */
    private void tapMod(String listId, int index) {
        View list = mDriver.findAll(listId).get(0);
        // Waits until the list has at least index + 1 children, so getChildAt(index) is not null.
        mDriver.waitFor(5000, () -> ((android.view.ViewGroup) list).getChildCount() > index);
        mDriver.tap(((android.view.ViewGroup) list).getChildAt(index).findViewById(com.zenlenia.destinyinventorymanager.R.id.frame_layout_mod));
    }

    /** Taps the available mods of this list one after the other until the info shows this name. */
    private void tapAvailable(String listId, String name, String infoId) {
        android.view.ViewGroup list = (android.view.ViewGroup) mDriver.findAll(listId).get(0);
        mDriver.waitFor(5000, () -> list.getChildCount() > 0);
        // Stops at the first available plug whose info text equals name exactly; if none matches,
        // the assertion after the loop fails with the screen text as its message.
        for (int i = 0; i < list.getChildCount() && !text(infoId).equals(name); i++) {
            mDriver.tap(list.getChildAt(i).findViewById(com.zenlenia.destinyinventorymanager.R.id.frame_layout_mod));
        }
        assertEquals(mDriver.screenText(), name, text(infoId));
    }

    private String text(String id) {
        // Reads the first view with this id.
        return ((TextView) mDriver.findAll(id).get(0)).getText().toString();
    }

    private boolean shown(String id) {
        // True when findAll returns at least one view with this id; the waits after Apply rely on
        // this turning false.
        return !mDriver.findAll(id).isEmpty();
    }

    private static void assertInsert(int socketIndex, long plugHash) {
        List<String> requests = BungieStandIn.requests();
        // Starts empty, so if no InsertSocketPlugFree request was made the assertion fails with an
        // empty message.
        String last = "";
        for (String request : requests) {
            if (request.contains("InsertSocketPlugFree")) {
                // Later matches overwrite earlier ones, so only the most recent insert is checked.
                last = request;
            }
        }
        // Matches the JSON fields as text, for example "socketIndex":3 and
        // "plugItemHash":663879679 for Rapid Hit.
        assertTrue(last, last.contains("\"socketIndex\":" + socketIndex) && last.contains("\"plugItemHash\":" + plugHash));
    }

    /** The plug in this socket of the item, as the stand-in's account has it. */
    private static long plug(String instanceId, int socketIndex) {
        try {
            // The response to components=305 is read at itemComponents.sockets.data, where each
            // item's sockets are keyed by itemInstanceId.
            JSONArray sockets = AppDriver.bungie("GET", "3/Profile/4611686018400000001/?components=305", null).getJSONObject("Response")
                    .getJSONObject("itemComponents").getJSONObject("sockets").getJSONObject("data").getJSONObject(instanceId)
                    .getJSONArray("sockets");
            // optLong gives 0 for a socket without a plugHash.
            return sockets.getJSONObject(socketIndex).optLong("plugHash");
        } catch (Exception e) {
            // Errors are made unchecked, so this static helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
