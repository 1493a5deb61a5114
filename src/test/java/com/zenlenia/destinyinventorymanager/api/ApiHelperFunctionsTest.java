package com.zenlenia.destinyinventorymanager.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.dataModels.InterpolationInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PointData;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

// Item definitions from the stand-in's manifest, as the inventory call builds them
@RunWith(RobolectricTestRunner.class)
public class ApiHelperFunctionsTest {

    @Test
    public void profileItemHasItsBucketTierPowerStatsSocketsAndInterpolation() {
        // Signing in loads the inventory into DataStorage, which the lookup below reads.
        new AppDriver().start().signIn();
        ItemFullDefinition sunwake = null;
        // Keyed by character id, then by bucket name. If no item matches the instance id, sunwake
        // stays null and the next assertion throws.
        for (ItemFullDefinition item : DataStorage.getInstance().getPlayerAndVaultItemsMap()
                .get("2305843009300000011").get("Kinetic Weapons")) {
            if (item.getInstanceId().equals("6917529000000000101")) {
                sunwake = item;
            }
        }
        assertEquals("Sunwake", sunwake.getItemName());
        assertEquals("Kinetic Weapons", sunwake.getBucketName());
        assertEquals("Exotic", sunwake.getTierTypeName());
        assertEquals("Hand Cannon", sunwake.getItemTypeName());
        assertEquals(1810, sunwake.getPower());
        assertTrue(sunwake.isLocked());
        assertEquals(90, sunwake.getStatsMap().get("Impact").getValue());
        assertEquals(140, sunwake.getStatsMap().get("Rounds Per Minute").getValue());

        // The outer list holds one entry per socket and the inner list the plugs in that socket;
        // socket 0 is the intrinsic trait and socket 4 a weapon perk.
        ArrayList<ArrayList<NodeDefinition>> sockets = sunwake.getCompletePlugsList();
        assertEquals("Dawn Chorus", sockets.get(0).get(0).getNodeName());
        assertEquals("INTRINSIC TRAITS", sockets.get(0).get(0).getSocketCategoryName());
        assertEquals("Rampage", sockets.get(4).get(0).getNodeName());
        assertEquals("WEAPON PERKS", sockets.get(4).get(0).getSocketCategoryName());

        InterpolationInfo stability = sunwake.getInterpolationMap().get("Stability");
        assertEquals(100, stability.getMaximumValue());
        // The point at index 1 of the Stability curve maps 50 to 40, against a maximum of 100.
        PointData middle = stability.getInterpolationArray().get(1);
        assertEquals(50, middle.getX());
        assertEquals(40, middle.getY());
    }

    @Test
    public void defineLooksUpHashesAboveAndBelowTwoToThe31() {
        AppDriver driver = new AppDriver().start().signIn();
        ApiHelperFunctions apiHelperFunctions = new ApiHelperFunctions(RuntimeEnvironment.getApplication());
        AtomicReference<HashMap<Long, JSONObject>> definitions = new AtomicReference<>();
        // The hashes are passed as one comma-separated string.
        apiHelperFunctions.defineItems(new StringBuilder("1516637485, 3092096657, 4165992621, 123"));
        // The listener is registered after the request starts; the result is picked up during the
        // wait below.
        apiHelperFunctions.setDefinitionsListener(definitions::set);
        // If nothing arrives within 10 s, the map is still null and the size check throws.
        driver.waitFor(10000, () -> definitions.get() != null);

        // Four hashes are asked for and three are returned; 123 has no definition. 2^31 is
        // 2147483648, so 3092096657 and 4165992621 lie above it and 1516637485 below.
        assertEquals(3, definitions.get().size());
        // The map is keyed by Long, so the keys need the L suffix to match.
        assertEquals("Dawnrunner", definitions.get().get(3092096657L).optJSONObject("displayProperties").optString("name"));
        assertEquals("Quiet Ledger", definitions.get().get(4165992621L).optJSONObject("displayProperties").optString("name"));
        assertEquals("Sunwake", definitions.get().get(1516637485L).optJSONObject("displayProperties").optString("name"));
    }
}
