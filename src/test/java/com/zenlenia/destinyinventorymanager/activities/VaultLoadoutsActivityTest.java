package com.zenlenia.destinyinventorymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.robinhood.ticker.TickerView;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;

import net.bungie.standin.BungieStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

// The Vault's own loadouts; a tall screen, so that every bucket of a loadout is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class VaultLoadoutsActivityTest {

    /**
     * The bucket names used by the tests; each must appear in the array inside choose, since its
     * position there picks the row.
     */
    private static final String KINETIC = "Kinetic Weapons", ENERGY = "Energy Weapons", GAUNTLETS = "Gauntlets";

    /**
     * Signs in, opens the side menu and then Loadouts, and waits up to 5000 ms for the "Equip for
     * Max Power" text before handing the driver back.
     */
    private static AppDriver openLoadouts() {
        AppDriver driver = new AppDriver().start().signIn();
        driver.tap("linear_layout_inventory_side_menu");
        driver.tap("Loadouts");
        driver.waitForText(5000, "Equip for Max Power");
        return driver;
    }

    /**
     * Taps the add button, types the name into the dialog's field and submits. Nothing is awaited
     * here, so callers check the header or the toast that follows.
     */
    private static void newLoadout(AppDriver driver, String name) {
        driver.tap("+ New Loadout");
        driver.type("edit_text_write_review", name);
        driver.tap("SUBMIT");
    }

    /** Chooses, for the bucket's equip or transfer-only slot, the first item the name finds. */
    private static void choose(AppDriver driver, String bucket, boolean equip, String name) {
        // A bucket's position in this array is its row index, so the order must match the order of
        // the rows on screen; for example, GAUNTLETS gives row 5. A name missing from the array
        // gives -1.
        String[] buckets = {"Subclass", KINETIC, ENERGY, "Power Weapons", "Helmet", GAUNTLETS};
        int row = Arrays.asList(buckets).indexOf(bucket);
        // getChildAt only reaches rows that are laid out, which is why the row index holds only
        // while every row is attached.
        ViewGroup rows = (ViewGroup) driver.find("recycler_view_vault_loadout_items");
        driver.tap(rows.getChildAt(row).findViewById(equip ? R.id.frame_layout_vault_loadout_items_equip
                : R.id.frame_layout_vault_loadout_items_transfer));
        // The typed text filters the choices, and the DONE action runs the search. The 300 ms pump
        // lets the result list refresh before its first child is tapped.
        driver.type("auto_complete_text_view_vault_loadouts_selection", name);
        ((EditText) driver.find("auto_complete_text_view_vault_loadouts_selection")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        driver.pump(300);
        driver.tap(((ViewGroup) driver.find("recycler_view_vault_loadout_items_selection")).getChildAt(0));
    }

    private static String ticker(AppDriver driver, String id) {
        return ((TickerView) driver.find(id)).getText();
    }

    /**
     * Joins the requests from index from up to the end, one per line. For example, if 40 requests
     * were recorded before a tap, from is 40 and only the requests that tap added are returned.
     */
    private static String actionsSince(int from) {
        List<String> requests = BungieStandIn.requests();
        return String.join("\n", requests.subList(from, requests.size()));
    }

    @Test
    public void newImportChooseSaveEquipRenameClearDelete() {
        AppDriver driver = openLoadouts();
        newLoadout(driver, "Raid Set");
        assertTrue(driver.waitForText(3000, "text_view_vault_loadouts_header: Raid Set"));
        // No slot is filled yet, so the power and stat tickers are replaced by this prompt.
        assertTrue(driver.screenText().contains("text_view_loadouts_power_info: Select all slots to display"));

        // what the Titan wears: power (1810 + 1805 + 1808 + 1806 + 1804 + 1807 + 1803 + 1805) / 8 and the armor stats
        driver.tap("Import");
        assertFalse(driver.screenText().contains("text_view_loadouts_power_info"));
        // The eight powers sum to 14448, and 14448 / 8 = 1806 exactly.
        assertEquals("1806", ticker(driver, "ticker_view_loadouts_power_value"));
        // All six stat tickers are joined into one string, so a failing assertion shows every
        // value at once.
        assertEquals("120 78 50 32 50 40", ticker(driver, "ticker_view_loadouts_stat_value_1") + " "
                + ticker(driver, "ticker_view_loadouts_stat_value_2") + " " + ticker(driver, "ticker_view_loadouts_stat_value_3")
                + " " + ticker(driver, "ticker_view_loadouts_stat_value_4") + " " + ticker(driver, "ticker_view_loadouts_stat_value_5")
                + " " + ticker(driver, "ticker_view_loadouts_stat_value_6"));

        // the Hunter's equipped Quiet Ledger to equip, the vault's Forgeheart Gauntlets only to bring along
        choose(driver, KINETIC, true, "quiet ledger");
        choose(driver, GAUNTLETS, false, "forgeheart");
        driver.tap("Save");
        assertTrue(driver.screenText().contains("toast: Loadout saved successfully."));
        // Snapshot of the request count before the equip, so actionsSince sees only the calls that
        // the equip makes.
        int from = BungieStandIn.requests().size();
        driver.tap("Equip/Transfer");
        assertTrue(driver.waitForText(10000, "toast: Completed."));
        String actions = actionsSince(from);
        // the Quiet Ledger is unequipped on the Hunter and goes through the vault to the Titan
        assertTrue(actions, actions.matches("(?s).*EquipItem/ \\{[^\\n]*300000012\".*"
                + "TransferItem/ \\{\"itemId\":\"6917529000000000124\",[^\\n]*\"transferToVault\":\"true\".*"
                + "TransferItem/ \\{\"itemId\":\"6917529000000000124\",[^\\n]*\"transferToVault\":\"false\"[^\\n]*300000011\".*"
                + "EquipItems/ \\{[^\\n]*6917529000000000124[^\\n]*300000011\".*"
                + "TransferItem/ \\{\"itemId\":\"6917529000000000167\",[^\\n]*\"transferToVault\":\"false\"[^\\n]*300000011\".*"));

        driver.back();
        assertTrue(driver.screenText().contains("text_view_vault_loadout_name: Raid Set"));
        // Reusing a name on the same character is refused with a toast, and no new loadout opens.
        newLoadout(driver, "Raid Set");
        assertTrue(driver.screenText().contains(
                "toast: You already have a loadout with this name. Please use a different name."));

        driver.tap("Raid Set");
        driver.tap("Rename");
        driver.type("edit_text_write_review", "Trials Set");
        driver.tap("SUBMIT");
        assertTrue(driver.screenText().contains("text_view_vault_loadouts_header: Trials Set"));
        // Clear empties every slot, so the prompt comes back in place of the tickers.
        driver.tap("Clear");
        assertTrue(driver.screenText().contains("text_view_loadouts_power_info: Select all slots to display"));
        driver.back();
        // Answering NO leaves the screen without keeping the cleared slots, as the power check
        // after reopening shows.
        driver.tap("NO");
        assertTrue(driver.waitFor(3000, () -> driver.top() instanceof LoadoutsActivity));
        // The rename made earlier is kept.
        assertTrue(driver.screenText().contains("text_view_vault_loadout_name: Trials Set"));

        // not cleared: the saved items are still there, the Quiet Ledger 1795 in place of Sunwake 1810
        driver.tap("Trials Set");
        assertFalse(driver.screenText().contains("text_view_loadouts_power_info"));
        // Swapping Sunwake for the Quiet Ledger gives 14448 - 1810 + 1795 = 14433, and 14433 / 8 =
        // 1804.125, shown as 1804.
        assertEquals("1804", ticker(driver, "ticker_view_loadouts_power_value"));
        driver.tap("Delete");
        driver.tap("YES");
        assertTrue(driver.waitFor(3000, () -> driver.top() instanceof LoadoutsActivity));
        assertFalse(driver.screenText().contains("Trials Set"));
    }

    @Test
    public void namesAreUniquePerCharacterAndOnlyOneExoticOfAKind() {
        AppDriver driver = openLoadouts();
        // A name made only of spaces counts as empty.
        newLoadout(driver, "   ");
        assertTrue(driver.screenText().contains("toast: Loadout name cannot be empty."));
        newLoadout(driver, "PvP");
        driver.tap("Import");
        driver.tap("Save");
        driver.back();
        newLoadout(driver, "PvP");
        // The duplicate name keeps the list screen on top instead of opening an editor.
        assertTrue(driver.top() instanceof LoadoutsActivity);
        // another character may use the name
        driver.tap("linear_layout_loadouts_char_2_emblem");
        // Gives the second character's loadouts time to load before the same name is tried there.
        driver.pump(1000);
        newLoadout(driver, "PvP");
        assertTrue(driver.waitFor(3000, () -> driver.top() instanceof VaultLoadoutsActivity));
        driver.back();
        driver.tap("linear_layout_loadouts_char_1_emblem");
        driver.pump(1000);

        // the Titan's PvP wears Sunwake and Crown of Embers, both exotic
        driver.tap("PvP");
        // Renaming a loadout to its own current name also counts as a duplicate.
        driver.tap("Rename");
        driver.type("edit_text_write_review", "PvP");
        driver.tap("SUBMIT");
        assertTrue(driver.screenText().contains(
                "toast: You already have a loadout with this name. Please use a different name."));
        // One exotic weapon plus one exotic armor piece is allowed, so no warning shows.
        assertFalse(driver.screenText().contains("text_view_vault_loadouts_double_exotics"));

        // A second exotic weapon brings up the warning, and its wording names weapons only.
        choose(driver, ENERGY, true, "vesper thread");
        assertTrue(driver.screenText().contains(
                "text_view_vault_loadouts_double_exotics: Please select only one exotic weapon before equipping."));
        driver.tap("Save");
        assertTrue(driver.screenText().contains("toast: Please select only one exotic weapon before saving."));
        // Equipping a second exotic armor piece as well makes the message name both armor and
        // weapon.
        choose(driver, GAUNTLETS, true, "forgeheart");
        assertTrue(driver.screenText().contains(
                "text_view_vault_loadouts_double_exotics: Please select only one exotic armor & weapon before equipping."));
        int from = BungieStandIn.requests().size();
        driver.tap("Equip/Transfer");
        driver.pump(1000);
        assertTrue(driver.screenText().contains("toast: Please select only one exotic armor & weapon before equipping."));
        // No /Actions/ request was sent, so the equip is refused before any call is made.
        assertFalse(actionsSince(from).contains("/Actions/"));
        // Swapping the second exotic weapon for a non-exotic one leaves only the armor conflict.
        choose(driver, ENERGY, true, "hollow psalm");
        assertTrue(driver.screenText().contains(
                "text_view_vault_loadouts_double_exotics: Please select only one exotic armor before equipping."));
        // an exotic only brought along does not count
        choose(driver, GAUNTLETS, false, "forgeheart");
        assertFalse(driver.screenText().contains("text_view_vault_loadouts_double_exotics"));
        // With the conflict resolved, saving succeeds.
        driver.tap("Save");
        assertTrue(driver.screenText().contains("toast: Loadout saved successfully."));
    }
}
