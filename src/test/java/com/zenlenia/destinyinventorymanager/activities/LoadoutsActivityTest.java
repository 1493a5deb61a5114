package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

// Equip for Max Power on the Loadouts screen
@RunWith(RobolectricTestRunner.class)
public class LoadoutsActivityTest {

    private static final String ID = "6917529000000000";

    private static AppDriver openLoadouts() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Loadouts");
        driver.waitForText(5000, "Equip for Max Power");
        return driver;
    }

    /** The actions asked of the stand-in since the given request count. */
    private static List<String> actionsSince(int from) {
        List<String> requests = BungieStandIn.requests();
        ArrayList<String> actions = new ArrayList<>();
        // from is a count taken before the tap, so only requests made after it are looked at.
        for (String request : requests.subList(from, requests.size())) {
            if (request.contains("/Actions/")) {
                actions.add(request);
            }
        }
        return actions;
    }

    /** The items of the last EquipItems call, the last three digits of their instance ids. */
    private static TreeSet<String> equippedItems(List<String> actions) {
        String equip = null;
        for (String action : actions) {
            if (action.contains("EquipItems/")) {
                equip = action;
            }
        }
        TreeSet<String> items = new TreeSet<>();
        // Keeps what is between the brackets of itemIds, then strips the quotes and the prefix,
        // leaving the three digits.
        for (String id : equip.replaceAll(".*\"itemIds\":\\[([^\\]]*)\\].*", "$1").split(",")) {
            items.add(id.replace("\"", "").replace(ID, ""));
        }
        return items;
    }

    private static boolean transfersToTitan(List<String> actions, String item) {
        for (String action : actions) {
            // A transfer out of the vault has transferToVault false; the character is matched by
            // the tail of its id.
            if (action.contains("TransferItem/") && action.contains("\"itemId\":\"" + ID + item + "\"")
                    && action.contains("\"transferToVault\":\"false\"") && action.contains("300000011")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void equipsTheMostPowerfulItemsAndSaysSoInAnActivity() {
        AppDriver driver = openLoadouts();
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_loadouts_power_value_1: 1806"));

        // in an activity: the greaves come from the vault, but nothing can be equipped
        BungieStandIn.inActivity(true);
        int from = BungieStandIn.requests().size();
        driver.tap("Equip for Max Power");
        assertTrue(driver.screenText(), driver.waitForText(10000,
                "toast: Your items were not equipped; because you are in an activity."));
        // The transfer still happens in an activity; only the equip is refused.
        assertTrue(transfersToTitan(actionsSince(from), "170"));

        BungieStandIn.inActivity(false);
        from = BungieStandIn.requests().size();
        driver.tap("Equip for Max Power");
        assertTrue(driver.screenText(), driver.waitForText(10000, "toast: Completed."));
        // Dawnrunner 1815, Hollow Psalm 1812, Long Winter 1808; Ironclad Helm 1811, the Bastion Vow set with the
        // vault's greaves 1814: (1815 + 1812 + 1808 + 1811 + 1804 + 1807 + 1814 + 1805) / 8
        assertEquals(new TreeSet<>(Arrays.asList("117", "118", "103", "120", "105", "106", "170", "108")),
                equippedItems(actionsSince(from)));
        // The sum is 14476, and 14476 / 8 = 1809.5 is shown as 1809.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_loadouts_power_value_1: 1809"));

        driver.back();
        assertTrue(driver.waitFor(3000, () -> driver.top() instanceof InventoryActivity));
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_inventory_parent_item_power: 1815"));
    }

    @Test
    public void takesAtMostOneExoticWeaponAndOneExoticArmor() {
        AppDriver driver = openLoadouts();
        // exotics above everything else: Sunwake (equipped) and the vault's Vesper Thread, Crown of Embers
        // (equipped) and the vault's Forgeheart Gauntlets
        HashMap<String, ItemFullDefinition> items = new CommonFunctions().getItemsMap();
        // The powers are raised in the item map before the tap, so the max-power pick sees four
        // exotics at 1830.
        for (String exotic : new String[]{"101", "163", "104", "167"}) {
            items.get(ID + exotic).setPower(1830);
        }
        int from = BungieStandIn.requests().size();
        driver.tap("Equip for Max Power");
        assertTrue(driver.screenText(), driver.waitForText(10000, "toast: Completed."));
        // weapons: Dawnrunner 1815 + Vesper Thread 1830 beat Sunwake 1830 + Hollow Psalm 1812; armor: Ironclad
        // Helm 1811 + Forgeheart 1830 beat Crown of Embers 1830 + Bastion Vow Gauntlets 1804
        List<String> actions = actionsSince(from);
        // Weapons: 1815 + 1830 = 3645 against 1830 + 1812 = 3642. Armor: 1811 + 1830 = 3641
        // against 1830 + 1804 = 3634.
        assertEquals(new TreeSet<>(Arrays.asList("117", "163", "103", "120", "167", "106", "170", "108")),
                equippedItems(actions));
        assertTrue(transfersToTitan(actions, "163") && transfersToTitan(actions, "167"));
        // The eight add up to 14520, which is exactly 1815 each.
        assertTrue(driver.screenText(), driver.screenText().contains("text_view_loadouts_power_value_1: 1815"));
    }
}
