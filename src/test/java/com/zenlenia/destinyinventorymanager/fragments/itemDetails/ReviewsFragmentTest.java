/*
 * Exercises the Reviews tab of item details against FirebaseDatabase data kept under the "v2"
 * child. Tests seed ratings or comments with setValue before the app starts, then drive stars,
 * votes and the write, edit and sort controls through AppDriver. They check both the screen and
 * the stored values, using read, which blocks by idling the main looper until a single-value
 * listener fires. Lists are taken from the window holding the first rating name, and comments()
 * scrolls through every adapter position so that paging loads more comments while it reads.
 * SUNWAKE and IRONCLAD_HELM are item keys in database paths, and MEMBERSHIP is the key under
 * users/ for the signed-in account.
 */
package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenlenia.destinyinventorymanager.AppDriver;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CumulativeRatingInfo;
import com.zenlenia.destinyinventorymanager.dataModels.UserCommentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

// The Reviews tab (Firebase stand-in): rating, the cumulative rating, the user's comment, votes, sort and paging
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class ReviewsFragmentTest {
    /**
     * Keys used to build database paths: two item keys and the user key under users/.
     */
    private static final String SUNWAKE = "1516637485", IRONCLAD_HELM = "2180089599", MEMBERSHIP = "4611686018400000001";
    private AppDriver mDriver;

    @Test
    public void ratingsAndTheCumulativeRating() {
        mDriver = new AppDriver();
        //what the server made of earlier ratings
        v2().child("cumulativeRatings/" + SUNWAKE + "/r1/current").setValue(new CumulativeRatingInfo(9, 2));
        v2().child("cumulativeRatings/" + SUNWAKE + "/r1/lifetime").setValue(new CumulativeRatingInfo(20, 5));
        // The totals are seeded before start, so they already exist when the tab first reads them.
        mDriver.start().signIn();
        openReviews("1810");
        String screen = mDriver.screenText();
        // Each shown rating is total over count: 9 / 2 = 4.5 from 2 current ratings, and 20 / 5 =
        // 4.0 from 5 lifetime ratings.
        assertTrue(screen, screen.contains("text_view_reviews_rating_1_name: PvE RATING\ntext_view_reviews_rating_1_value: 4.5\n"
                + "text_view_reviews_rating_1_count: 2 ratings\ntext_view_reviews_rating_1_lifetime: Lifetime: 4.0 (5)"));
        // Nothing is seeded for the PvP rating, so it shows "-".
        assertTrue(screen, screen.contains("text_view_reviews_rating_2_name: PvP RATING\ntext_view_reviews_rating_2_value: -"));

        // Star positions are zero-based, so index 3 stores a value of 4 and index 1 a value of 2.
        tapStar(R.id.recycler_view_rating_1, 3);
        tapStar(R.id.recycler_view_rating_2, 1);
        // The user's entry under users holds the key of their rating under individualRatings,
        // which links the two paths.
        String pveKey = (String) read("users/" + MEMBERSHIP + "/ratings/" + SUNWAKE + "/r1");
        assertNotNull(pveKey);
        assertEquals(4L, read("individualRatings/" + SUNWAKE + "/r1/" + pveKey + "/value"));
        String pvpKey = (String) read("users/" + MEMBERSHIP + "/ratings/" + SUNWAKE + "/r2");
        assertEquals(2L, read("individualRatings/" + SUNWAKE + "/r2/" + pvpKey + "/value"));
        //rated again: the same rating changes
        tapStar(R.id.recycler_view_rating_1, 4);
        // Rating again keeps the same key and overwrites its value: index 4 stores 5.
        assertEquals(pveKey, read("users/" + MEMBERSHIP + "/ratings/" + SUNWAKE + "/r1"));
        assertEquals(5L, read("individualRatings/" + SUNWAKE + "/r1/" + pveKey + "/value"));

        //seen again
        mDriver.back();
        openReviews("1810");
        // Five filled stars for the rating of 5, and two for the rating of 2.
        assertEquals(Arrays.asList(true, true, true, true, true), stars(R.id.recycler_view_rating_1));
        assertEquals(Arrays.asList(true, true, false, false, false), stars(R.id.recycler_view_rating_2));
        mDriver.back();

        //armor that is not exotic: one cosmetic rating
        mDriver.tap("Armor");
        openReviews("1811");
        screen = mDriver.screenText();
        // Armor that is not exotic has a single rating row, labelled cosmetic, and no PvP row.
        assertTrue(screen, screen.contains("text_view_reviews_rating_1_name: COSMETIC RATING"));
        assertFalse(screen, screen.contains("PvP RATING"));
        tapStar(R.id.recycler_view_rating_1, 2);
        String cosmeticKey = (String) read("users/" + MEMBERSHIP + "/ratings/" + IRONCLAD_HELM + "/r1");
        // Index 2 stores 3.
        assertEquals(3L, read("individualRatings/" + IRONCLAD_HELM + "/r1/" + cosmeticKey + "/value"));
    }

    @Test
    public void writeEditAndDeleteACommentAndVoteOnOthers() {
        mDriver = new AppDriver();
        // Seeds another user's comment, whose community score the vote checks below start from.
        v2().child("comments/" + SUNWAKE + "/other").setValue(new UserCommentInfo("Another Guardian", "4611686018499999999", "other",
                "Best in slot.", 1_600_000_000_000L, 5, 4, 3, false));
        mDriver.start().signIn();
        openReviews("1810");
        // The star rating given before writing is saved with the comment as r1 (index 3 stores 4).
        tapStar(R.id.recycler_view_rating_1, 3);
        mDriver.tap("Write a Review");
        mDriver.type("edit_text_write_review", "Great hand cannon.");
        mDriver.tap("SUBMIT");
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_reviews_user_comment: Great hand cannon."));
        // The comment's key is recorded under the user's entry and is then used to read the stored
        // comment.
        String key = (String) read("users/" + MEMBERSHIP + "/comments/" + SUNWAKE + "/userComment");
        assertEquals("Great hand cannon.", read("comments/" + SUNWAKE + "/" + key + "/comment"));
        assertEquals(4L, read("comments/" + SUNWAKE + "/" + key + "/r1"));
        // The user's own comment is listed before the other user's.
        assertEquals(Arrays.asList("Great hand cannon.", "Best in slot."), comments());

        mDriver.tap("Edit");
        mDriver.type("edit_text_write_review", "Great hand cannon, for PvE.");
        mDriver.tap("SUBMIT");
        assertEquals("Great hand cannon, for PvE.", read("comments/" + SUNWAKE + "/" + key + "/comment"));
        assertEquals(Arrays.asList("Great hand cannon, for PvE.", "Best in slot."), comments());

        //votes on the other comment: up, then down, then none
        vote("image_view_item_comments_up_vote");
        // The seeded score of 3 plus one upvote gives 4.
        assertEquals(4L, read("comments/" + SUNWAKE + "/other/communityScore"));
        assertEquals("4", score());
        vote("image_view_item_comments_down_vote");
        // Switching from up to down removes the upvote and adds a downvote, 4 − 2 = 2, and the
        // user's vote is stored as −1.
        assertEquals(2L, read("comments/" + SUNWAKE + "/other/communityScore"));
        assertEquals(-1L, read("users/" + MEMBERSHIP + "/comments/" + SUNWAKE + "/ratedComments/other/rating"));
        vote("image_view_item_comments_down_vote");
        // Downvoting again withdraws the vote: the score returns to 3 and the user's ratedComments
        // entry is removed.
        assertEquals(3L, read("comments/" + SUNWAKE + "/other/communityScore"));
        assertNull(read("users/" + MEMBERSHIP + "/comments/" + SUNWAKE + "/ratedComments/other"));

        //an empty comment deletes it
        mDriver.back();
        openReviews("1810");
        mDriver.tap("Edit");
        mDriver.type("edit_text_write_review", "");
        mDriver.tap("SUBMIT");
        // Submitting empty text deletes both the comment and the user's pointer to it.
        assertNull(read("comments/" + SUNWAKE + "/" + key));
        assertNull(read("users/" + MEMBERSHIP + "/comments/" + SUNWAKE + "/userComment"));
        assertEquals(Arrays.asList("Best in slot."), comments());
        // The button reads Write a Review again once the user has no comment.
        assertTrue(mDriver.screenText().contains("text_view_reviews_write_button: Write a Review"));
    }

    @Test
    public void commentsSortByDateOrScoreAndPageThroughMoreThanTen() {
        mDriver = new AppDriver();
        // Fourteen comments with increasing timestamps, so Comment 14 is the newest. The score (i
        // * 5) % 14 gives each value from 0 to 13 exactly once, because 5 and 14 share no factor,
        // so sorting by score has no ties.
        for (int i = 1; i <= 14; i++) {
            v2().child("comments/" + SUNWAKE + "/c" + (100 + i)).setValue(new UserCommentInfo("Guardian " + i, "46116860184000000" + (10 + i),
                    "c" + (100 + i), "Comment " + i, 1_600_000_000_000L + i * 1000L, 0, 0, (i * 5) % 14, false));
        }
        mDriver.start().signIn();
        openReviews("1810");
        //the newest first, ten of them, then more at the end of the list
        assertEquals(range(14, 5), comments().subList(0, 10));
        assertEquals(range(14, 1), comments());

        mDriver.tap("image_view_reviews_sort_button");
        mDriver.tap("Upvote");
        // Gives the resorted list time to bind.
        mDriver.pump(500);
        //scores (i * 5) % 14: 13 for i=11, 12 for i=8, 11 for i=5 ... 0 for i=14
        assertEquals(Arrays.asList("Comment 11", "Comment 8", "Comment 5", "Comment 2", "Comment 13", "Comment 10", "Comment 7",
                "Comment 4", "Comment 1", "Comment 12", "Comment 9", "Comment 6", "Comment 3", "Comment 14"), comments());
    }

    @Test
    public void ratingIsOffForVendorItemsAndCollectiblesNotAcquired() {
        mDriver = new AppDriver().start().signIn();
        mDriver.tap("linear_layout_inventory_side_menu");
        mDriver.tap("Vendors");
        mDriver.waitFor(10000, () -> !mDriver.findAll("frame_layout_inventory_child_main").isEmpty());
        // The first vendor tile opens an item sold by a vendor.
        mDriver.tap(mDriver.findAll("frame_layout_inventory_child_main").get(0));
        mDriver.pump(500);
        mDriver.tap("Reviews");
        mDriver.pump(1000);
        String screen = mDriver.screenText();
        assertTrue(screen, screen.contains("text_view_item_details_name: DAWNRUNNER"));
        // A vendor item shows no reviews, no write button and no stars.
        assertTrue(screen, screen.contains("text_view_reviews_no_comments: There are no reviews for this item.\n"));
        assertFalse(screen, screen.contains("Write a Review"));
        // Stars are looked up by their image view id; none exist when rating is off.
        assertTrue(mDriver.findAll("image_view_star_rating").isEmpty());
        mDriver.back();
        mDriver.back();

        mDriver.tap("linear_layout_inventory_side_menu");
        mDriver.tap("Collections");
        mDriver.waitForText(10000, "WEAPONS");
        mDriver.tap("WEAPONS");
        mDriver.waitForText(10000, "Vesper Thread");
        mDriver.tap("Vesper Thread");
        mDriver.tap("Reviews");
        mDriver.pump(1000);
        screen = mDriver.screenText();
        // A collectible not acquired shows the rating rows but no stars and no write button.
        assertTrue(screen, screen.contains("text_view_reviews_rating_1_name: PvE RATING"));
        assertFalse(screen, screen.contains("Write a Review"));
        assertTrue(mDriver.findAll("image_view_star_rating").isEmpty());
        mDriver.back();
        //an acquired one can be rated
        mDriver.tap("Sunwake");
        mDriver.tap("Reviews");
        mDriver.pump(1000);
        assertTrue(mDriver.screenText().contains("text_view_reviews_write_button: Write a Review"));
        // Two rating rows of five stars each give 10.
        assertEquals(10, mDriver.findAll("image_view_star_rating").size());
    }

    /**
     * Counts down from `from` to `to` inclusive: range(14, 5) gives Comment 14 through Comment 5,
     * ten entries.
     */
    private static List<String> range(int from, int to) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i >= to; i--) {
            list.add("Comment " + i);
        }
        return list;
    }

    private void openReviews(String power) {
        mDriver.waitFor(5000, () -> !mDriver.findAll(power).isEmpty());
        mDriver.tap(mDriver.findAll(power).get(0));
        mDriver.pump(500);
        mDriver.tap("Reviews");
        mDriver.pump(1000);
    }

    private void tapStar(int listId, int index) {
        // Rating lists are found from the root of the first rating name's view, which sits in the
        // same window.
        RecyclerView list = mDriver.find("text_view_reviews_rating_1_name").getRootView().findViewById(listId);
        // Waits for all five stars to be bound before tapping one by index.
        mDriver.waitFor(5000, () -> list.getChildCount() == 5);
        mDriver.tap(list.getChildAt(index).findViewById(R.id.image_view_star_rating));
        // A short pump after the tap lets the next read see its effect.
        mDriver.pump(300);
    }

    /** Which of the five stars are filled. */
    private List<Boolean> stars(int listId) {
        RecyclerView list = mDriver.find("text_view_reviews_rating_1_name").getRootView().findViewById(listId);
        mDriver.waitFor(5000, () -> list.getChildCount() == 5);
        ArrayList<Boolean> filled = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView star = list.getChildAt(i).findViewById(R.id.image_view_star_rating);
            // A star counts as filled when its drawable was created from the filled-star resource.
            filled.add(shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_filled_24dp);
        }
        return filled;
    }

    private RecyclerView commentsList() {
        return mDriver.find("text_view_reviews_rating_1_name").getRootView().findViewById(R.id.recycler_view_reviews_item_comments);
    }

    /** The comments of the list, in order, scrolled through as a person would (which loads more at the end). */
    private List<String> comments() {
        ArrayList<String> comments = new ArrayList<>();
        RecyclerView list = commentsList();
        // getItemCount is read again on each pass, so comments added by paging during the scroll
        // are also visited; a missing or hidden list yields an empty list.
        for (int i = 0; list != null && list.isShown() && i < list.getAdapter().getItemCount(); i++) {
            View item = commentAt(list, i);
            TextView comment = item.findViewById(R.id.text_view_item_comments_comment);
            // Rows whose comment text view is hidden are skipped.
            if (comment.isShown()) {
                comments.add(comment.getText().toString());
            }
        }
        return comments;
    }

    private View commentAt(RecyclerView list, int position) {
        // Scrolling and then pumping lays out the row, so findViewHolderForAdapterPosition finds a
        // holder even for positions that started off screen.
        list.scrollToPosition(position);
        mDriver.pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The other user's comment. */
    private View otherComment() {
        RecyclerView list = commentsList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = commentAt(list, i);
            // The other user's row is recognised by its seeded text.
            if (((TextView) item.findViewById(R.id.text_view_item_comments_comment)).getText().toString().equals("Best in slot.")) {
                return item;
            }
        }
        // Fails when no row carries the other user's text.
        throw new AssertionError("no comment of another user");
    }

    /** Taps this vote button of the other user's comment. */
    private void vote(String id) {
        View item = otherComment();
        // The vote button's id is resolved by name at runtime with getIdentifier.
        mDriver.tap(item.findViewById(item.getResources().getIdentifier(id, "id", item.getContext().getPackageName())));
        mDriver.pump(500);
    }

    private String score() {
        return ((TextView) otherComment().findViewById(R.id.text_view_item_comments_community_score)).getText().toString();
    }

    private static DatabaseReference v2() {
        // All data the tests seed and read sits under the "v2" child of the database root, so
        // every path is relative to it.
        return FirebaseDatabase.getInstance().getReference().child("v2");
    }

    /** A value of the Firebase stand-in, as a later read would get it. */
    private static Object read(String path) {
        // Holds an array, so a null snapshot value (nothing stored) can be told apart from no
        // answer yet.
        AtomicReference<Object[]> result = new AtomicReference<>();
        v2().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue gives null for an absent path, which the tests use to check deletions.
                result.set(new Object[]{snapshot.getValue()});
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Only onDataChange ends the wait; each idle runs the queued main-looper tasks, which lets
        // the listener callback run.
        while (result.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get()[0];
    }
}
