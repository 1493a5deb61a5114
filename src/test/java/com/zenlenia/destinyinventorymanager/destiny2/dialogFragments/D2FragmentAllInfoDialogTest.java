/*
 * Seeds the Firebase database with cumulative ratings and another user's comment before starting
 * the app, then opens D2FragmentAllInfoDialog on an item taken from DataStorage's loaded inventory
 * and checks its header, stats, perk and mod details, then the reviews tab. The user's star tap
 * and written review are verified by reading the database back with read(), which runs the main
 * looper until a single-value listener answers. The user's own record stores the push keys of
 * their rating and comment, and those keys lead to the stored values.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

// The older item dialog: an item of the signed-in account with its stats, perks and mods from Bungie.net's item
// endpoint, and its reviews tab reading and writing ratings and a review (Firebase stand-in, paths at the root)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class D2FragmentAllInfoDialogTest {
    /**
     * USER_ID is the key the signed-in account's records sit under in users/; the rating and
     * comment keys are read back through it.
     */
    private static final String SUNWAKE = "1516637485", USER_ID = "4611686018400000001-4";
    private static final String RATINGS = "ratingsIndividual/Kinetic Weapons/Hand Cannon/" + SUNWAKE;

    @Test
    public void detailsAndReviewsOfAnItem() {
        AppDriver driver = new AppDriver();
        // Two votes summing to 9 make the 4.5 average expected on the reviews tab (9 / 2 = 4.5).
        root().child("ratingsCumulative/Kinetic Weapons/Hand Cannon/" + SUNWAKE + "/numberOfVotes").setValue(2);
        root().child("ratingsCumulative/Kinetic Weapons/Hand Cannon/" + SUNWAKE + "/sumOfVotes").setValue(9);
        // push() creates a child under a generated unique key, so this comment sits under
        // comments/<item hash>/<key>, the same shape the app's own comment is read back from.
        DatabaseReference other = root().child("comments/" + SUNWAKE).push();
        other.child("userName").setValue("Another Guardian");
        other.child("timeStamp").setValue(1_600_000_000_000L);
        // isModerated is stored as the string "false", not as a boolean.
        other.child("isModerated").setValue("false");
        other.child("message").setValue("Best in slot.");
        other.child("userRating").setValue(5);
        other.child("userId").setValue("4611686018499999999-2");
        driver.start().signIn();

        //the equipped Sunwake as the app loaded it, opened in the dialog
        CharacterInfoSingleton.getInstance().setD2SelectedItem(toD2Item(loadedItem("6917529000000000101")));
        new D2FragmentAllInfoDialog().show(((FragmentActivity) driver.top()).getSupportFragmentManager(), "All Info Fragment");
        // The perks header appears only once the item details have been fetched and drawn, so
        // waiting on it covers the network round trip.
        assertTrue(driver.screenText(), driver.waitForText(20000, "weapons_armor_v1_perks_text: WEAPON PERKS"));
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("title: Sunwake\n"));
        assertTrue(screen, screen.contains("selected_itemTypeName: Exotic Hand Cannon\nselectedItem_lightLevel: Power Level: 1810 | Power Cap: Uncapped\n"
                + "selected_item_killCount: Enemies Defeated: 4321\n"));
        assertTrue(screen, screen.contains("impact_text: Impact\nimpact_text_value: 90\nrange_text: Range\nrange_text_value: 52\n"
                + "stability_text: Stability\nstability_text_value: 45\nhandling_text: Handling\nhandling_text_value: 50\n"
                + "reload_text: Reload S.\nreload_text_value: 48\nrpm_text: RPM\nrpm_value_text: 140\nmagazine_text: Magazine\nmagazine_value_text: 12\n"));
        assertTrue(screen, screen.contains("intrinsic_traits_name_text: DAWN CHORUS\n"));
        //five perk columns (the barrel's a column of its own), two mods, one shader
        RecyclerView perks = (RecyclerView) driver.find("weapons_armor_v1_perks_recycler_view");
        // The barrel being a column of its own puts it at adapter position 0, which the tap below
        // relies on.
        assertEquals(5, perks.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) driver.find("weapons_armor_v1_mods_recycler_view")).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) driver.find("weapons_armor_v1_cosmetics_recycler_view")).getAdapter().getItemCount());
        // The pump lets the nested column lists lay out; before that
        // findViewHolderForAdapterPosition can return null.
        driver.pump(500);
        RecyclerView barrelColumn = perks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weapons_armor_v1_parent_recycler_view);
        driver.tap(barrelColumn.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.weapons_armor_v1_child_node_icon));
        assertTrue(driver.screenText(), driver.screenText().contains("node_name: HAMMER-FORGED RIFLING\n"));
        // Position 1 is the second of the two mods; tapping its icon puts its name into node_name.
        View mod = ((RecyclerView) driver.find("weapons_armor_v1_mods_recycler_view")).findViewHolderForAdapterPosition(1).itemView;
        driver.tap(mod.findViewById(R.id.armor_mods_recycler_view_mod_icon));
        assertTrue(driver.screenText(), driver.screenText().contains("node_name: MASTERWORKED: HANDLING\n"));

        //reviews: the cumulative score and the other guardian's review, then a rating and a review of the user's own
        driver.tap("Reviews");
        screen = driver.screenText();
        assertTrue(screen, screen.contains("review_tab_user_score_value: 4.5\nreview_tab_number_of_votes: 2 vote(s)\n"));
        assertTrue(screen, screen.contains("recycler_adapter_comment_message: Best in slot.\n"));
        // After a star tap the label reads "You rated:" and the rating is written under the user's
        // record.
        driver.tap("review_tab_star_4");
        assertTrue(driver.screenText().contains("review_tab_not_rated_yet_text: You rated:\n"));
        String ratingKey = (String) read("users/" + USER_ID + "/ratings/" + SUNWAKE);
        assertNotNull(ratingKey);
        // Firebase returns whole numbers as Long, hence 4L rather than 4.
        assertEquals(4L, read(RATINGS + "/" + ratingKey));
        driver.tap("Write a review");
        driver.type("review_entry", "Great hand cannon.");
        driver.tap("Submit");
        String commentKey = (String) read("users/" + USER_ID + "/comments/" + SUNWAKE);
        assertEquals("Great hand cannon.", read("comments/" + SUNWAKE + "/" + commentKey + "/message"));
        // The review carries the star rating given before it (4), not a separate one.
        assertEquals(4L, read("comments/" + SUNWAKE + "/" + commentKey + "/userRating"));
        screen = driver.screenText();
        assertTrue(screen, screen.contains("review_tab_your_review_text: Great hand cannon.\n"));
        assertTrue(screen, screen.contains("recycler_adapter_comment_message: Great hand cannon.\n"));
    }

    /**
     * Walks every bucket of every owner in the player-and-vault map and returns the first item
     * with this instance id. When none matches it throws AssertionError, so the test fails naming
     * the id.
     */
    private static ItemFullDefinition loadedItem(String instanceId) {
        for (HashMap<String, ArrayList<ItemFullDefinition>> buckets : DataStorage.getInstance().getPlayerAndVaultItemsMap().values()) {
            for (ArrayList<ItemFullDefinition> items : buckets.values()) {
                for (ItemFullDefinition item : items) {
                    if (instanceId.equals(item.getInstanceId())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("not loaded: " + instanceId);
    }

    /**
     * Copies the loaded item's fields into the constructor by position, turning the numeric hashes
     * into strings; several arguments are passed as 0, 0.0 or null, and the flag after the energy
     * values is true unless the energy capacity is -1.
     */
    private static D2ItemCompleteDefinition toD2Item(ItemFullDefinition item) {
        return new D2ItemCompleteDefinition(String.valueOf(item.getBucketHash()), item.getBucketName(), item.getDescription(), item.getIconUrl(),
                String.valueOf(item.getItemHash()), item.getInstanceId(), item.getItemName(), item.getItemTypeName(), item.getPower(), 0,
                item.getQuantity(), item.getTierTypeName(), item.getTransferStatus(), null, item.getClassType(), 0, item.getCharacterId(),
                item.getSecondaryIconUrl(), String.valueOf(item.getStatGroupHash()), item.getScreenshotUrl(), 0.0, item.getAmmoType(),
                item.getEnergyType(), item.getEnergyCapacity(), item.getEnergyUsed(), item.getEnergyUnused(), item.getEnergyCapacity() != -1,
                null, item.getWatermarkIconUrl(), item.isLocked(), item.isTracked(), item.isMasterwork(), item.isCrafted(),
                item.isHighlightedObjective());
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** A value of the Firebase stand-in, as a later read would get it. */
    private static Object read(String path) {
        // The value is wrapped in a one-element array so that a path holding no value, where
        // getValue() is null, still counts as an answer and ends the wait below.
        AtomicReference<Object[]> result = new AtomicReference<>();
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.set(new Object[]{snapshot.getValue()});
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling the main looper runs its queued callbacks, which is how onDataChange gets to run
        // inside this single-threaded test.
        while (result.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get()[0];
    }
}
