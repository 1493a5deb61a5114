/*
 * Builds the reviews screen for one item. It reads the item's kind and ownership from the fragment
 * arguments or from the selected item, then shows either two ratings (PvE and PvP, with comments)
 * or a single cosmetic rating. All data comes from one-shot Firebase Realtime Database reads under
 * the "v2" root, keyed by the item hash and the user's membership id, and each callback re-checks
 * getContext() before touching views. The user's star choices are held in mRating1 and mRating2
 * and are stored with any comment the user writes or edits. Comments load ten at a time in the
 * saved sort order, and further pages are fetched on scroll using the lowest-ordered comment
 * loaded as a cursor, with a null entry standing for the loading row.
 */
package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.CommunityScoreInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CumulativeRatingInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.UserCommentInfo;
import com.zenlenia.destinyinventorymanager.dataModels.UserRatingInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.WriteCommentDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.search.SortDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment.ItemCommentsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment.StarRatingRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The view is built in onViewCreated. All later work is driven by database callbacks and by
 * listeners on the sort button, the star rows, the write and edit buttons and the comment list's
 * scrolling.
 */
public class ReviewsFragment extends Fragment {
    /**
     * The user's own star value for the first rating, stored under "r1" (PvE or cosmetic), where 0
     * means none. It is set from the stored rating when that rating is still valid, and from taps
     * in the star row. It is written into any comment submitted.
     */
    private int mRating1 = 0;
    /**
     * The same value for the second rating, stored under "r2" (PvP). It stays 0 for items that
     * show a single rating.
     */
    private int mRating2 = 0;

    /**
     * The decimal string of this hash is the key for every database path this fragment reads or
     * writes.
     */
    private long mItemHash;
    /**
     * Together with the secondary bucket and tier name, this decides in setRatingsAndReviews which
     * rating layout the item gets.
     */
    private String mBucketName;
    private String mSecondaryBucketName;
    private String mTierTypeName;
    private SharedPreferences mSharedPreferences;

    /**
     * Taken from the "display_source" argument. A value of 2 disables user rating and commenting,
     * 3 means a collectible passed in the arguments, and any other value uses DataStorage's
     * selected item.
     */
    private int mDisplaySource;
    /**
     * Only set for display source 3, where an unacquired collectible cannot be rated; for other
     * sources it keeps its default of false.
     */
    private boolean mIsNotAcquired;

    /**
     * Maps a comment id to the score the user gave that comment, filled from the user's
     * "ratedComments" node. The same map instance is handed to the comments adapter when the
     * adapter is created.
     */
    private final HashMap<String, CommunityScoreInfo> mRatedCommentsMap = new HashMap<>();
    /**
     * Backing list shared with ItemCommentsRecyclerAdapter, so every change here is followed by
     * the matching adapter notification at the same index. It is ordered newest or highest first,
     * and when another page may exist it ends with a null entry for the loading row.
     */
    private final ArrayList<UserCommentInfo> mCommentsList = new ArrayList<>();
    /**
     * True when the last page held 10 comments, so another page may exist. The scroll listener
     * only fetches while this is true.
     */
    private boolean canLoadMoreComments = false;
    /**
     * Set while a next-page query is in flight, so repeated scroll events don't start a second
     * query.
     */
    private boolean isLoadingComments = false;

    /**
     * Assigned only when the comments adapter is first created; methods that use it run after that
     * point.
     */
    private RecyclerView mRecyclerViewUserComments;
    /**
     * Only assigned once the empty message has been shown, which is why it is null-checked before
     * it is hidden.
     */
    private TextView mTextViewNoComments;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * A value of 0 orders comments by "date"; any other value orders them by "communityScore". The
     * choice is persisted under "comment_sorting_index".
     */
    private int mSortingIndex;
    /**
     * Created once, on the first successful comment load or on the user's first comment. Later
     * loads reuse it through reloadComments.
     */
    private ItemCommentsRecyclerAdapter mItemCommentsRecyclerAdapter;
    /**
     * Together with the next two fields, this forms the pagination cursor: the date, community
     * score and id of the lowest-ordered comment loaded so far. That comment is the first child of
     * each ascending query result, and the next page ends just before it.
     */
    private long mLastCommentDate;
    private int mLastCommentCommunityScore;
    private String mLastCommentId;

    public ReviewsFragment() {
        //empty public constructor
    }

    //Inflate layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework adds the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_reviews, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All setup is skipped when mCommonFunctions reports the singleton destroyed, which leaves
        // the layout without data or listeners. The order matters: setReferences fills
        // mDisplaySource and mSharedPreferences, which the next two calls read, and setItemInfo
        // fills the bucket and tier names before setRatingsAndReviews uses them to choose a
        // layout.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            final Bundle arguments = getArguments();
            setReferences(arguments);
            setItemInfo(arguments);
            setCommentOrderingStyle();
            setSortCommentsButton(view);
            setRatingsAndReviews(view);
        }
    }

    //Set references.
    private void setReferences(Bundle arguments) {
        if (getContext() != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 falls into the default case
            // everywhere mDisplaySource is tested.
            mDisplaySource = arguments.getInt("display_source");
            mSharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        }
    }

    //Set item information.
    private void setItemInfo(Bundle arguments) {
        if (getContext() != null) {
            // Collectibles carry their own definition in the arguments and have no secondary
            // bucket, so "not_found" is passed to the bucket checks in its place.
            if (mDisplaySource == 3) {
                CollectibleFullDefinition collectibleFullDefinition = arguments.getParcelable("collectible_definition");
                mBucketName = collectibleFullDefinition.getBucketName();
                mSecondaryBucketName = "not_found";
                mTierTypeName = collectibleFullDefinition.getTierTypeName();
                mItemHash = collectibleFullDefinition.getItemHash();
                mIsNotAcquired = collectibleFullDefinition.getCollectibleStateInfo().isNotAcquired();
            } else {
                // Other sources read the item currently selected in the DataStorage singleton.
                final ItemFullDefinition itemFullDefinition = DataStorage.getInstance().getSelectedItem();
                mBucketName = itemFullDefinition.getBucketName();
                mSecondaryBucketName = itemFullDefinition.getSecondaryBucketName();
                mTierTypeName = itemFullDefinition.getTierTypeName();
                mItemHash = itemFullDefinition.getItemHash();
            }
        }
    }

    //Set separator.
    private void setSeparator(View view) {
        // Only reached for two-rating items, where it reveals the "REVIEWS" header above the
        // comments.
        if (getContext() != null) {
            final FrameLayout separator = view.findViewById(R.id.frame_layout_reviews_separator);
            final TextView separatorText = view.findViewById(R.id.text_view_reviews_separator);
            separatorText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            final String separatorTextContent = "REVIEWS";
            separatorText.setText(separatorTextContent);
            separator.setVisibility(View.VISIBLE);
        }
    }

    //Set comment ordering stylings.
    private void setCommentOrderingStyle() {
        // Restores the saved sort choice, with 0 (by date) as the default when nothing was saved.
        if (getContext() != null) {
            //Get last set sorting index.
            mSortingIndex = mSharedPreferences.getInt("comment_sorting_index", 0);
        }
    }

    //Set sort comments button.
    private void setSortCommentsButton(View view) {
        if (getContext() != null) {
            // The root view is captured so the sort callback can reload comments into the same
            // layout.
            final ImageView sortButton = view.findViewById(R.id.image_view_reviews_sort_button);
            sortButton.setOnClickListener(v -> displaySortOptions(view));
        }
    }

    //Display sort opions.
    private void displaySortOptions(View view) {
        // Casts the context to reach the support FragmentManager, so the host activity must be an
        // AppCompatActivity or the cast throws.
        final AppCompatActivity activity = (AppCompatActivity) getContext();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final SortDialogFragment sortDialogFragment = new SortDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("sorting_index", mSortingIndex);
        final int sortingOptionsIndex = 1;
        arguments.putInt("sorting_options_index", sortingOptionsIndex);
        sortDialogFragment.setArguments(arguments);

        sortDialogFragment.setSortOptionSelectionListener(sortingIndex -> {
            // Picking the option already in use does nothing. On a change, the new index is saved,
            // and the list (including any null loading row) is cleared and the adapter told. Only
            // then is the first page fetched again in the new order, so the adapter never shows
            // stale items while the query runs. The paging flags are recomputed when that page
            // arrives.
            if (sortingIndex != mSortingIndex) {
                mSortingIndex = sortingIndex;
                saveCommentSortingIndex();
                mCommentsList.clear();
                if (mItemCommentsRecyclerAdapter != null) {
                    mItemCommentsRecyclerAdapter.notifyDataSetChanged();
                }
                getItemReviews(view);
            }
        });
        // show() adds the dialog through the fragment manager, and the result arrives later
        // through the selection listener set above.
        sortDialogFragment.show(fm, "Sample Fragment");
    }

    //Save comment sorting style index.
    private void saveCommentSortingIndex() {
        if (getContext() != null) {
            // commit() writes synchronously, so the new index is stored before the reload starts;
            // its boolean result is ignored.
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("comment_sorting_index", mSortingIndex);
            editor.commit();
        }
    }

    //Set ratings and reviews.
    private void setRatingsAndReviews(View view) {
        if (getContext() != null) {
            final TextView ratingOne = view.findViewById(R.id.text_view_reviews_rating_1_name);
            final LinearLayout ratingTwoLayout = view.findViewById(R.id.linear_layout_reviews_rating_2);
            final ImageView separator = view.findViewById(R.id.image_view_reviews_separator);
            final TextView ratingTwo = view.findViewById(R.id.text_view_reviews_rating_2_name);
            ratingOne.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            ratingTwo.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

            // Weapons and Exotic armor get two ratings (PvE as r1, PvP as r2), the header and the
            // comment section. Ghosts, non-Exotic armor, ships and sparrows get one cosmetic
            // rating stored under r1, and no comments are loaded for them. An item matching
            // neither branch gets no rating or comment data at all.
            if (mCommonFunctions.isWeapon(mBucketName, mSecondaryBucketName) || (mCommonFunctions.isArmor(mBucketName, mSecondaryBucketName) && mTierTypeName.equals("Exotic"))) {
                final int color = ContextCompat.getColor(getContext(), R.color.colorProgressionValor);
                ratingOne.setTextColor(color);

                final int color2 = ContextCompat.getColor(getContext(), R.color.colorProgressionCompetitiveDivision);
                ratingTwo.setTextColor(color2);

                final String pveRatingText = "PvE RATING";
                ratingOne.setText(pveRatingText);

                final String pvpRatingText = "PvP RATING";
                ratingTwo.setText(pvpRatingText);

                // The three loaders each start independent asynchronous reads, so their results
                // can arrive in any order; each one writes only to its own views.
                setSeparator(view);
                setCumulativeRatings(view, true);
                checkToGetRatingsReset(view, true);
                checkToGetUserCommentData(view);

                // The second rating row and its separator are made visible only in this branch.
                ratingTwoLayout.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else if (mCommonFunctions.isGhost(mBucketName, mSecondaryBucketName) || (mCommonFunctions.isArmor(mBucketName, mSecondaryBucketName) && !mTierTypeName.equals("Exotic")) || mCommonFunctions.isShip(mBucketName, mSecondaryBucketName) || mCommonFunctions.isSparrow(mBucketName, mSecondaryBucketName)) {
                final int color = ContextCompat.getColor(getContext(), R.color.colorProgressionTrials);
                ratingOne.setTextColor(color);

                final String cosmeticRatingText = "COSMETIC RATING";
                ratingOne.setText(cosmeticRatingText);
                // false tells the loaders to leave the r2 views and the second star row alone.
                setCumulativeRatings(view, false);
                checkToGetRatingsReset(view, false);
            }
        }
    }

    //Set cumulative ratings.
    private void setCumulativeRatings(View view, boolean shouldDisplayBothRatings) {
        if (getContext() != null) {
            final TextView ratingOneValue = view.findViewById(R.id.text_view_reviews_rating_1_value);
            final TextView ratingOneCount = view.findViewById(R.id.text_view_reviews_rating_1_count);
            final TextView ratingOneLifetime = view.findViewById(R.id.text_view_reviews_rating_1_lifetime);
            final TextView ratingTwoValue = view.findViewById(R.id.text_view_reviews_rating_2_value);
            final TextView ratingTwoCount = view.findViewById(R.id.text_view_reviews_rating_2_count);
            final TextView ratingTwoLifetime = view.findViewById(R.id.text_view_reviews_rating_2_lifetime);
            ratingOneValue.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            ratingOneCount.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            ratingOneLifetime.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);
            ratingTwoValue.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            ratingTwoCount.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            ratingTwoLifetime.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);

            // The node v2/cumulativeRatings/<hash> holds "r1" and "r2" children, each with
            // "current" and "lifetime" totals read as CumulativeRatingInfo.
            final DatabaseReference cumulativeRatingRef = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("cumulativeRatings")
                    .child(String.valueOf(mItemHash));

            // A single-value listener fires once and is then dropped, so later changes in the
            // database do not refresh these numbers.
            cumulativeRatingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        if (dataSnapshot.getValue() != null) {
                            // The r2 figures are only read for two-rating items. A missing r2
                            // child shows "-" in all three of its views.
                            if (shouldDisplayBothRatings) {
                                final DataSnapshot snapshot2 = dataSnapshot.child("r2");

                                if (snapshot2.getValue() != null) {
                                    final CumulativeRatingInfo currentRatingInfo = snapshot2.child("current").getValue(CumulativeRatingInfo.class);
                                    setCurrentRating(ratingTwoValue, ratingTwoCount, currentRatingInfo);

                                    final CumulativeRatingInfo lifetimeRatingInfo = snapshot2.child("lifetime").getValue(CumulativeRatingInfo.class);
                                    setLifetimeRating(ratingTwoLifetime, lifetimeRatingInfo);
                                } else {
                                    final String noRatingText = "-";
                                    ratingTwoValue.setText(noRatingText);
                                    ratingTwoCount.setText(noRatingText);
                                    ratingTwoLifetime.setText(noRatingText);
                                }
                            }

                            final DataSnapshot snapshot1 = dataSnapshot.child("r1");

                            // r1 is read for every item type that reaches here, with the same "-"
                            // fallback when its child is missing.
                            if (snapshot1.getValue() != null) {
                                final CumulativeRatingInfo currentRatingInfo = snapshot1.child("current").getValue(CumulativeRatingInfo.class);
                                setCurrentRating(ratingOneValue, ratingOneCount, currentRatingInfo);

                                final CumulativeRatingInfo lifetimeRatingInfo = snapshot1.child("lifetime").getValue(CumulativeRatingInfo.class);
                                setLifetimeRating(ratingOneLifetime, lifetimeRatingInfo);
                            } else {
                                final String noRatingText = "-";
                                ratingOneValue.setText(noRatingText);
                                ratingOneCount.setText(noRatingText);
                                ratingOneLifetime.setText(noRatingText);
                            }
                        } else {
                            // With no aggregate node at all, every rating shown reads "-".
                            final String noRatingText = "-";

                            if (shouldDisplayBothRatings) {
                                ratingTwoValue.setText(noRatingText);
                                ratingTwoCount.setText(noRatingText);
                                ratingTwoLifetime.setText(noRatingText);
                            }

                            ratingOneValue.setText(noRatingText);
                            ratingOneCount.setText(noRatingText);
                            ratingOneLifetime.setText(noRatingText);
                        }

                        // All six views are faded in whichever branch ran, including the
                        // rating-two views on single-rating items.
                        animateView(ratingOneValue);
                        animateView(ratingOneCount);
                        animateView(ratingOneLifetime);
                        animateView(ratingTwoValue);
                        animateView(ratingTwoCount);
                        animateView(ratingTwoLifetime);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read is only logged, and the rating views are left untouched and
                    // not faded in.
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    //Animate view.
    private void animateView(View view) {
        // Brings the view to full opacity over 200 ms. Clearing the listener drops any listener
        // left on the view by an earlier animation.
        view.animate().alpha(1.0f).setDuration(200).setListener(null);
    }

    //Set current rating.
    private void setCurrentRating(TextView ratingValue, TextView ratingCount, CumulativeRatingInfo currentRatingInfo) {
        // A null info, meaning the "current" child is missing, shows "-" instead. Rounding
        // example: an average of 4.25 gives 42.5, Math.round makes that 43, and dividing by 10.0
        // gives 4.3, which getRatingColor puts in tier 4.
        if (getContext() != null && currentRatingInfo != null) {
            //Average rating rounded to one decimal place.
            final double rating = Math.round(currentRatingInfo.sum / currentRatingInfo.count * 10.0) / 10.0;
            final int ratingColor = getRatingColor(rating);

            ratingValue.setTextColor(ratingColor);
            ratingValue.setText(String.valueOf(rating));

            // The count is cast to int for the label. The singular "rating" is used only for
            // exactly 1, so 0 reads "0 ratings".
            final int count = (int) currentRatingInfo.count;
            final String countText;

            if (count == 1) {
                countText = count + " rating";
            } else {
                countText = count + " ratings";
            }

            ratingCount.setText(countText);
        } else {
            final String noRatingText = "-";
            ratingValue.setText(noRatingText);
            ratingCount.setText(noRatingText);
        }
    }

    //Set lifetime rating.
    private void setLifetimeRating(TextView ratingLifetime, CumulativeRatingInfo lifetimeRatingInfo) {
        // Builds text such as "Lifetime: 4.3 (12)". setText places the plain prefix, append adds
        // the number as a bold span in its tier color, and a second append adds the count in
        // parentheses.
        if (getContext() != null && lifetimeRatingInfo != null) {
            //Average rating rounded to one decimal place.
            final double rating = Math.round(lifetimeRatingInfo.sum / lifetimeRatingInfo.count * 10.0) / 10.0;
            final String lifetimeRatingText = "Lifetime: ";
            final SpannableString spannableLifetime = new SpannableString(lifetimeRatingText);
            ratingLifetime.setText(spannableLifetime);

            final SpannableString spannableRating = new SpannableString(String.valueOf(rating));
            final int ratingColor = getRatingColor(rating);
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(ratingColor);
            final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Both spans cover the whole number string. EXCLUSIVE_EXCLUSIVE keeps them from
            // spreading over the count that is appended afterwards.
            spannableRating.setSpan(colorSpan, 0, spannableRating.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableRating.setSpan(boldSpan, 0, spannableRating.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratingLifetime.append(spannableRating);

            final int count = (int) lifetimeRatingInfo.count;
            ratingLifetime.append(" (" + count + ")");
        } else {
            final String noRatingText = "-";
            ratingLifetime.setText(noRatingText);
        }
    }

    /**
     * Check to get user's rating.
     * If the user can't rate the item, hide the user rating views.
     */
    private void checkToGetRatingsReset(View view, boolean shouldDisplayBothRatings) {
        if (getContext() != null) {
            // The reset date is fetched before the user's own ratings, because a rating made
            // before a reset must be shown as empty.
            if (shouldAllowUserRating()) {
                getRatingReset(view, shouldDisplayBothRatings);
            } else {
                hideUserRating(view);
            }
        }
    }

    //Check if user can rate the item.
    private boolean shouldAllowUserRating() {
        // Display source 2 never allows rating, 3 allows it only for acquired collectibles, and
        // every other value allows it. The same answer also gates the user's comment controls, the
        // adapter's rating permission and the wording of the empty-list message.
        if (mDisplaySource == 2) {
            return false;
        } else if (mDisplaySource == 3) {
            return !mIsNotAcquired;
        } else {
            return true;
        }
    }

    //Hide user rating.
    private void hideUserRating(View view) {
        // Hides both star rows and both separators, even when the item shows only one rating.
        final ImageView separatorOne = view.findViewById(R.id.image_view_separator_rating_1);
        final ImageView separatorTwo = view.findViewById(R.id.image_view_separator_rating_2);
        final RecyclerView recyclerViewOne = view.findViewById(R.id.recycler_view_rating_1);
        final RecyclerView recyclerViewTwo = view.findViewById(R.id.recycler_view_rating_2);

        separatorOne.setVisibility(View.GONE);
        separatorTwo.setVisibility(View.GONE);
        recyclerViewOne.setVisibility(View.GONE);
        recyclerViewTwo.setVisibility(View.GONE);
    }

    //Get rating reset.
    private void getRatingReset(View view, boolean shouldDisplayBothRatings) {
        if (getContext() != null) {
            // The node v2/ratingReset/<hash> holds the time in milliseconds when the item's
            // ratings were reset. In the callback below, -1 stands for no reset.
            final DatabaseReference ratingResetRef = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("ratingReset")
                    .child(String.valueOf(mItemHash));

            ratingResetRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        long ratingResetDate;

                        //Check if rating was reset.
                        if (dataSnapshot.getValue() != null) {
                            ratingResetDate = dataSnapshot.getValue(Long.class);
                        } else {
                            ratingResetDate = -1;
                        }

                        // For two-rating items, category 1 loads r2 and category 0 loads r1.
                        // Single-rating items use category 2, which also maps to r1. The category
                        // is also handed to StarRatingRecyclerAdapter.
                        if (shouldDisplayBothRatings) {
                            getUserRating(view, 1, ratingResetDate);
                            getUserRating(view, 0, ratingResetDate);
                        } else {
                            getUserRating(view, 2, ratingResetDate);
                        }

                        // The reset notice is shown without waiting for the user-rating reads
                        // started above.
                        checkToDisplayRatingResetInfo(view, ratingResetDate);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    //Get user's rating if any.
    private void getUserRating(View view, int ratingCategory, long ratingResetDate) {
        if (getContext() != null) {
            final RecyclerView recyclerView;
            final String ratingCategoryString;

            // Only categories 0 and 2 map to the first star row and the "r1" key; any other value,
            // here 1, maps to the second row and "r2".
            if (ratingCategory != 0 && ratingCategory != 2) {
                recyclerView = view.findViewById(R.id.recycler_view_rating_2);
                ratingCategoryString = "r2";
            } else {
                recyclerView = view.findViewById(R.id.recycler_view_rating_1);
                ratingCategoryString = "r1";
            }

            // The user's rating is found in two steps. The node
            // users/<membershipId>/ratings/<hash>/<r> stores only a key, and
            // individualRatings/<hash>/<r>/<key> holds that rating's value and date.
            final DatabaseReference userRatingRef = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("users")
                    .child(mCommonFunctions.getMembershipId(getContext()))
                    .child("ratings")
                    .child(String.valueOf(mItemHash))
                    .child(ratingCategoryString);

            userRatingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        //Check to see if user has rated the item.
                        if (dataSnapshot.getValue() == null) {
                            // With no key stored, the star row is built with no stars filled.
                            final int ratingCount = 0;
                            setStarRatingRecyclerAdapter(recyclerView, ratingCategory, ratingCount);
                        } else {
                            final String ratingKey = dataSnapshot.getValue(String.class);
                            final DatabaseReference userRatingRef = FirebaseDatabase.getInstance().getReference()
                                    .child("v2")
                                    .child("individualRatings")
                                    .child(String.valueOf(mItemHash))
                                    .child(ratingCategoryString)
                                    .child(ratingKey);

                            // The second read resolves the stored key to the rating itself.
                            userRatingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (getContext() != null) {
                                        //Check if user rating is still valid.
                                        if (dataSnapshot.getValue() == null) {
                                            // A key that points at a rating which no longer exists
                                            // is treated like no rating at all.
                                            final int ratingCount = 0;
                                            setStarRatingRecyclerAdapter(recyclerView, ratingCategory, ratingCount);
                                        } else {
                                            final UserRatingInfo userRatingInfo = dataSnapshot.getValue(UserRatingInfo.class);

                                            //User rated the item. Check if rating was reset and if it was, check the time.
                                            if (ratingResetDate == -1) {
                                                // With no reset, the stored value is shown and also
                                                // copied into mRating1 or mRating2. This way a
                                                // comment written before any tap still carries the
                                                // existing rating.
                                                setStarRatingRecyclerAdapter(recyclerView, ratingCategory, userRatingInfo.value);

                                                if (ratingCategory != 0 && ratingCategory != 2) {
                                                    mRating2 = userRatingInfo.value;
                                                } else {
                                                    mRating1 = userRatingInfo.value;
                                                }
                                            } else {
                                                //Rating was reset. Check if item rating is valid.
                                                if (ratingResetDate > userRatingInfo.date) {
                                                    //User rated the item before it was reset.
                                                    final int ratingCount = 0;
                                                    // Example: with a reset at 2000 ms and a rating
                                                    // dated 1500 ms, 2000 > 1500, so the old rating is
                                                    // ignored and the field stays 0. A rating dated
                                                    // exactly at the reset time counts as valid.
                                                    setStarRatingRecyclerAdapter(recyclerView, ratingCategory, ratingCount);
                                                } else {
                                                    //User did rate the item after it was reset.
                                                    setStarRatingRecyclerAdapter(recyclerView, ratingCategory, userRatingInfo.value);

                                                    if (ratingCategory != 0 && ratingCategory != 2) {
                                                        mRating2 = userRatingInfo.value;
                                                    } else {
                                                        mRating1 = userRatingInfo.value;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    //Set star rating recycler adapter.
    private void setStarRatingRecyclerAdapter(RecyclerView recyclerView, int ratingCategory, int ratingCount) {
        // Each call builds a fresh horizontal layout manager and adapter, so calling it again
        // replaces the row rather than adding to it.
        final LinearLayoutManager starRatingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(starRatingLayoutManager);

        final StarRatingRecyclerAdapter starRatingRecyclerAdapter = new StarRatingRecyclerAdapter(getContext(), ratingCategory, mItemHash, getRatingsList(ratingCount));
        // Taps in the star row update the field for the same category, so the next comment
        // submitted stores the latest choice.
        starRatingRecyclerAdapter.setUserRatingListener(rating -> {
            if (ratingCategory != 0 && ratingCategory != 2) {
                mRating2 = rating;
            } else {
                mRating1 = rating;
            }
        });
        // The adapter receives the category and item hash along with the filled-star flags.
        recyclerView.setAdapter(starRatingRecyclerAdapter);


        animateView(recyclerView);
    }

    //Get ratings list to be displayed for user rating.
    private ArrayList<Boolean> getRatingsList(int ratingCount) {
        // Builds five flags with the first ratingCount set to true. For example, 3 gives true,
        // true, true, false, false; 0 or less gives all false, and 5 or more gives all true.
        final ArrayList<Boolean> ratingsList = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            if (i < ratingCount) {
                ratingsList.add(true);
            } else {
                ratingsList.add(false);
            }
        }

        return ratingsList;
    }

    //Get rating color based off of rating.
    private int getRatingColor(double ratingValue) {
        final int color;

        // The tiers are [0,1) for tier 1, [1,2.5) for tier 2, [2.5,4) for tier 3, [4,4.5) for tier
        // 4 and [4.5,5] for tier 5; for example, 2.5 is tier 3. A value outside 0 to 5, NaN, or a
        // missing context yields -1, which as an ARGB color int is opaque white.
        if (getContext() != null) {
            if (ratingValue >= 0 && ratingValue < 1) {
                color = ContextCompat.getColor(getContext(), R.color.colorReviewTier1);
            } else if (ratingValue >= 1 && ratingValue < 2.5) {
                color = ContextCompat.getColor(getContext(), R.color.colorReviewTier2);
            } else if (ratingValue >= 2.5 && ratingValue < 4) {
                color = ContextCompat.getColor(getContext(), R.color.colorReviewTier3);
            } else if (ratingValue >= 4 && ratingValue < 4.5) {
                color = ContextCompat.getColor(getContext(), R.color.colorReviewTier4);
            } else if (ratingValue >= 4.5 && ratingValue <= 5) {
                color = ContextCompat.getColor(getContext(), R.color.colorReviewTier5);
            } else {
                color = -1;
            }
        } else {
            color = -1;
        }

        return color;
    }

    //Check to display rating reset info.
    private void checkToDisplayRatingResetInfo(View view, long ratingResetTime) {
        //Display rating reset information if needed.
        if (getContext() != null && ratingResetTime != -1) {
            // Shown only when a reset time exists. The milliseconds are turned into text by
            // getStringDateFromMillis.
            final TextView ratingResetInfo = view.findViewById(R.id.text_view_reviews_reset);
            ratingResetInfo.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            final String ratingResetInfoText = "Due to sandbox changes, this item's rating was reset on "
                    + mCommonFunctions.getStringDateFromMillis(ratingResetTime) + ".";
            ratingResetInfo.setText(ratingResetInfoText);
            ratingResetInfo.setVisibility(View.VISIBLE);
            animateView(ratingResetInfo);
        }
    }

    //Check to get user's comment.
    private void checkToGetUserCommentData(View view) {
        if (getContext() != null) {
            // Users who may not rate skip their own comment lookup and go straight to the comment
            // list, so they never see a write or edit button.
            if (shouldAllowUserRating()) {
                getUserCommentData(view);
            } else {
                getItemReviews(view);
            }
        }
    }

    //Get user's comment information if any.
    private void getUserCommentData(View view) {
        if (getContext() != null) {
            // The node v2/users/<membershipId>/comments/<hash> holds "ratedComments" (comment id
            // to the user's score for that comment) and "userComment" (the id of the user's own
            // comment on this item).
            final DatabaseReference userCommentsRef = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("users")
                    .child(mCommonFunctions.getMembershipId(getContext()))
                    .child("comments")
                    .child(String.valueOf(mItemHash));

            userCommentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        //Get the list of the user's rated comments.
                        if (dataSnapshot.child("ratedComments").getValue() != null) {
                            // The map is filled before getItemReviews is called below, so it
                            // already holds these entries when the comments adapter is built from
                            // it.
                            for (DataSnapshot snapshot : dataSnapshot.child("ratedComments").getChildren()) {
                                final String commentId = snapshot.getKey();
                                final CommunityScoreInfo communityScoreInfo = snapshot.getValue(CommunityScoreInfo.class);
                                mRatedCommentsMap.put(commentId, communityScoreInfo);
                            }
                        }

                        //Set if user already wrote a review for the item.
                        if (dataSnapshot.child("userComment").getValue() != null) {
                            // The stored id is resolved in a separate read. If the comment is
                            // gone, the write button appears instead.
                            final String commentId = dataSnapshot.child("userComment").getValue(String.class);
                            getUserComment(view, commentId);
                        } else {
                            setWriteButton(view);
                        }

                        // Called whatever the user-comment result, so the list loads alongside the
                        // read of the user's own comment.
                        getItemReviews(view);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    private void getUserComment(View view, String commentId) {
        if (getContext() != null) {
            // Reads v2/comments/<hash>/<commentId>. A missing node falls back to the write button.
            final DatabaseReference userCommentsRef = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("comments")
                    .child(String.valueOf(mItemHash))
                    .child(commentId);

            userCommentsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        if (dataSnapshot.getValue() != null) {
                            final UserCommentInfo userCommentInfo = dataSnapshot.getValue(UserCommentInfo.class);
                            setUserComment(view, userCommentInfo);
                        } else {
                            setWriteButton(view);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    //Set user's comment
    private void setUserComment(View view, UserCommentInfo userCommentInfo) {
        if (getContext() != null) {
            // Shows the user's comment above the list with an Edit button, and hides the Write
            // button. The edit callback captures this userCommentInfo, so submitComment calls this
            // method again after each change to rebind the button to the new text.
            final LinearLayout userCommentLayout = view.findViewById(R.id.linear_layout_reviews_user_comment);
            final TextView userCommentInfoText = view.findViewById(R.id.text_view_reviews_user_comment_info);
            final TextView userCommentText = view.findViewById(R.id.text_view_reviews_user_comment);
            final TextView editButton = view.findViewById(R.id.text_view_reviews_edit_button);
            final TextView writeButton = view.findViewById(R.id.text_view_reviews_write_button);
            userCommentInfoText.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);
            userCommentText.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            editButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            final String infoText = "Your comment:";
            userCommentInfoText.setText(infoText);
            userCommentText.setText(userCommentInfo.comment);
            final String editButtonText = "Edit";
            editButton.setText(editButtonText);
            editButton.setOnClickListener(v -> displayWriteReviewDialogFragment(view, userCommentInfo.commentId, userCommentInfo.comment, true));

            writeButton.setVisibility(View.GONE);
            userCommentLayout.setVisibility(View.VISIBLE);
            animateView(userCommentLayout);
        }
    }

    //Set write review button.
    private void setWriteButton(View view) {
        if (getContext() != null) {
            // Write passes "not_found" as both the id and the text, with editing off. That sends a
            // non-blank submission down the push() branch instead of writing to that id.
            final TextView writeButton = view.findViewById(R.id.text_view_reviews_write_button);
            writeButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            final String writeButtonText = "Write a Review";
            writeButton.setText(writeButtonText);
            writeButton.setVisibility(View.VISIBLE);
            animateView(writeButton);

            writeButton.setOnClickListener(v -> displayWriteReviewDialogFragment(view, "not_found", "not_found", false));
        }
    }

    //Display write review dialog fragment.
    private void displayWriteReviewDialogFragment(View view, String commentId, String userComment, boolean isEditingComment) {
        if (getContext() != null) {
            // Same cast as in displaySortOptions: the host must be an AppCompatActivity.
            final AppCompatActivity activity = (AppCompatActivity) getContext();
            final FragmentManager fm = activity.getSupportFragmentManager();
            final WriteCommentDialogFragment writeCommentDialogFragment = new WriteCommentDialogFragment();

            final Bundle arguments = new Bundle();
            // For a new comment this carries "not_found", as set in setWriteButton.
            arguments.putString("user_comment", userComment);
            final int dialogIndex = 0;
            arguments.putInt("dialog_index", dialogIndex);
            writeCommentDialogFragment.setArguments(arguments);

            // The dialog returns the new text, while the id and edit flag come from this call's
            // arguments.
            writeCommentDialogFragment.setUserCommentListener(newComment -> submitComment(view, commentId, newComment, isEditingComment));
            writeCommentDialogFragment.show(fm, "Sample Fragment");
        }
    }

    //Submit comment.
    private void submitComment(View view, String commentId, String newComment, boolean isEditingComment) {
        if (getContext() != null) {
            //A blank comment body deletes the user's comment.
            if (!newComment.trim().isEmpty()) {
                //Submit user's comment.
                final DatabaseReference commentsRef;
                final UserCommentInfo userCommentInfo;

                // Editing overwrites the whole node at the existing id. Its community score goes
                // back to 0, its reported flag to false, and its date becomes the edit time.
                if (isEditingComment) {
                    commentsRef = FirebaseDatabase.getInstance().getReference()
                            .child("v2")
                            .child("comments")
                            .child(String.valueOf(mItemHash))
                            .child(commentId);

                    final String name = mCommonFunctions.getUsernameForComments(getContext());
                    final String membershipId = mCommonFunctions.getMembershipId(getContext());
                    final long currentTime = mCommonFunctions.getCurrentTimeInMillis();
                    final int communityScore = 0;
                    final boolean reviewWasReported = false;
                    userCommentInfo = new UserCommentInfo(name,
                            membershipId, commentId, newComment, currentTime, mRating1, mRating2, communityScore, reviewWasReported);
                    // The current values of mRating1 and mRating2 are stored inside the comment.
                    commentsRef.setValue(userCommentInfo);
                } else {
                    // A new comment gets a generated key from push(). The key is stored inside the
                    // comment and also at users/<id>/comments/<hash>/userComment, where
                    // getUserCommentData finds it later.
                    commentsRef = FirebaseDatabase.getInstance().getReference()
                            .child("v2")
                            .child("comments")
                            .child(String.valueOf(mItemHash))
                            .push();
                    final DatabaseReference userCommentRef = FirebaseDatabase.getInstance().getReference()
                            .child("v2")
                            .child("users")
                            .child(mCommonFunctions.getMembershipId(getContext()))
                            .child("comments")
                            .child(String.valueOf(mItemHash))
                            .child("userComment");
                    final String commentKey = commentsRef.getKey();

                    final String name = mCommonFunctions.getUsernameForComments(getContext());
                    final String membershipId = mCommonFunctions.getMembershipId(getContext());
                    final long currentTime = mCommonFunctions.getCurrentTimeInMillis();
                    final int communityScore = 0;
                    final boolean reviewWasReported = false;
                    userCommentInfo = new UserCommentInfo(name,
                            membershipId, commentKey, newComment, currentTime, mRating1, mRating2, communityScore, reviewWasReported);
                    commentsRef.setValue(userCommentInfo);
                    // Both writes start without completion listeners, so the screen updates below
                    // happen whether or not the writes succeed.
                    userCommentRef.setValue(commentKey);
                }

                // The screen is updated from the local object instead of re-reading the database.
                setUserComment(view, userCommentInfo);
                updateCommentsList(view, userCommentInfo, isEditingComment);
            } else {
                //Delete user's comment.
                final DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference()
                        .child("v2")
                        .child("comments")
                        .child(String.valueOf(mItemHash))
                        .child(commentId);
                // Deleting removes both the comment node and the user's pointer to it. The comment
                // is then dropped from the loaded list, and the comment block is swapped for the
                // write button.
                commentsRef.removeValue();

                final DatabaseReference userCommentRef = FirebaseDatabase.getInstance().getReference()
                        .child("v2")
                        .child("users")
                        .child(mCommonFunctions.getMembershipId(getContext()))
                        .child("comments")
                        .child(String.valueOf(mItemHash))
                        .child("userComment");
                userCommentRef.removeValue();

                removeUsersCommentIfLoaded(view, commentId);
                hideUserComments(view);
                setWriteButton(view);
            }
        }
    }

    //Hide user's comments.
    private void hideUserComments(View view) {
        // Hides the block holding the user's own comment and its Edit button.
        final LinearLayout userCommentsLayout = view.findViewById(R.id.linear_layout_reviews_user_comment);
        userCommentsLayout.setVisibility(View.GONE);
    }

    //Remove user's comment.
    private void removeUsersCommentIfLoaded(View view, String commentId) {
        // Scans the whole list and keeps the last matching index, skipping null loading rows. The
        // adapter is notified with the same index so the list and the adapter stay aligned.
        int removeIndex = -1;

        for (int i = 0; i < mCommentsList.size(); i++) {
            final UserCommentInfo comment = mCommentsList.get(i);

            if (comment != null && comment.commentId.equals(commentId)) {
                removeIndex = i;
            }
        }

        if (removeIndex != -1) {
            mCommentsList.remove(removeIndex);
            mItemCommentsRecyclerAdapter.removeItem(removeIndex);

            //If no comments exist now, hide RecyclerView.
            if (mCommentsList.size() == 0) {
                // When the removed comment was the only entry, the list view is replaced by the
                // empty message.
                mRecyclerViewUserComments.setVisibility(View.GONE);
                setNoCommentsText(view);
            }
        }
    }

    //Update comments list adapter based off of a user submitting a new comment.
    private void updateCommentsList(View view, UserCommentInfo userCommentInfo, boolean isEditingComment) {
        //If user is editing their comment, update it.
        if (isEditingComment) {
            // Finds the loaded copy of the edited comment by id and replaces it at the same
            // position. If it is not among the loaded pages, nothing in the list changes.
            for (int i = 0; i < mCommentsList.size(); i++) {
                //Verify that it's the user's comment.
                if (mCommentsList.get(i) != null) {
                    if (userCommentInfo.commentId.equals(mCommentsList.get(i).commentId)) {
                        mCommentsList.remove(i);
                        mCommentsList.add(i, userCommentInfo);
                        mItemCommentsRecyclerAdapter.updateUserComment(i);
                        break;
                    }
                }
            }
        } else {
            //If user isn't editing their comment, user wrote a new one. Add it to the comments list.
            if (mCommentsList.size() == 0) {
                //Add user's comment to the list if no comments exist.
                mCommentsList.add(userCommentInfo);

                setUserComment(view, userCommentInfo);
                // With an empty list, setCommentsRecyclerView either creates the adapter or
                // reloads an existing one. The new comment then becomes the pagination cursor.
                setCommentsRecyclerView(view);
                mLastCommentDate = userCommentInfo.date;
                mLastCommentCommunityScore = userCommentInfo.communityScore;
                mLastCommentId = userCommentInfo.commentId;

                //Hide no comments text and display the user comments RecyclerView.
                if (mTextViewNoComments != null) {
                    mTextViewNoComments.setVisibility(View.GONE);
                }
                mRecyclerViewUserComments.setVisibility(View.VISIBLE);
            } else {
                //Scroll to top of list.
                mRecyclerViewUserComments.smoothScrollToPosition(0);
                // A new comment goes to the top in either sort order, and the adapter learns of
                // the insert at index 0 through addUserComment.
                mCommentsList.add(0, userCommentInfo);
                mItemCommentsRecyclerAdapter.addUserComment();
            }
        }
    }

    private void getItemReviews(View view) {
        // limitToLast(10) returns the ten highest entries by date or communityScore, delivered in
        // ascending order. For example, comments dated 1 to 25 return 16 to 25.
        if (getContext() != null) {
            Query userCommentsQuery;

            //Get last 10 query of most recent comments.
            if (mSortingIndex == 0) {
                userCommentsQuery = FirebaseDatabase.getInstance().getReference()
                        .child("v2")
                        .child("comments")
                        .child(String.valueOf(mItemHash))
                        .orderByChild("date").limitToLast(10);
            } else {
                //Or get last 10 query of highest liked comments.
                userCommentsQuery = FirebaseDatabase.getInstance().getReference()
                        .child("v2")
                        .child("comments")
                        .child(String.valueOf(mItemHash))
                        .orderByChild("communityScore").limitToLast(10);
            }

            userCommentsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (getContext() != null) {
                        //Check if item had any comments.
                        if (dataSnapshot.getValue() != null) {
                            //The item has comments, get them all.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                final UserCommentInfo userCommentInfo = snapshot.getValue(UserCommentInfo.class);

                                // On a fresh load the list starts empty, so the first child (the
                                // lowest of the ten, 16 in the example) becomes the cursor for the
                                // next page.
                                if (mCommentsList.size() == 0) {
                                    mLastCommentDate = userCommentInfo.date;
                                    mLastCommentCommunityScore = userCommentInfo.communityScore;
                                    mLastCommentId = userCommentInfo.commentId;
                                }

                                mCommentsList.add(userCommentInfo);
                            }

                            //Comments arrive in ascending order, reverse the list so the newest or highest appear first.
                            Collections.reverse(mCommentsList);

                            //Check to see if more comments can be loaded.
                            checkAndSetShouldLoadMoreComments(mCommentsList);

                            // When exactly 10 came back, the list now ends with a null loading row
                            // after the reversed comments.
                            setCommentsRecyclerView(view);
                        } else {
                            // When the item has no comments at all, only the empty message is
                            // shown.
                            setNoCommentsText(view);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("The Vault", "onCancelled: " + databaseError.toException());
                }
            });
        }
    }

    /**
     * Check to see if more comments can be loaded.
     * If so, add a null item holder to the end of list
     * for the loading indicator.
     */
    private void checkAndSetShouldLoadMoreComments(ArrayList<UserCommentInfo> commentsList) {
        // Fewer than 10 entries means the end was reached. Exactly 10 turns paging on even when
        // nothing older exists; the next query then returns empty, and removeLoadingIndicator
        // drops the null row. The null is appended to whichever list is passed in: the full list
        // on the first load, or the new page when loading more.
        if (commentsList.size() < 10) {
            canLoadMoreComments = false;
        } else {
            canLoadMoreComments = true;
            commentsList.add(null);
        }
    }

    //Set comments RecyclerView.
    private void setCommentsRecyclerView(View view) {
        if (getContext() != null) {
            // The first call builds the layout manager, adapter and scroll listener, each exactly
            // once. Later calls, after a sort change or a first comment, jump to the top and
            // reload the adapter from the shared list.
            if (mItemCommentsRecyclerAdapter == null) {
                mRecyclerViewUserComments = view.findViewById(R.id.recycler_view_reviews_item_comments);
                final LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                mRecyclerViewUserComments.setLayoutManager(commentsLayoutManager);

                // The adapter receives the shared rated-comments map, the rating permission and
                // the same list object this fragment edits.
                mItemCommentsRecyclerAdapter = new ItemCommentsRecyclerAdapter(getContext(), mItemHash, mRatedCommentsMap, shouldAllowUserRating(), mCommentsList);
                setScrollListenerToLoadMoreComments(mRecyclerViewUserComments);
                mRecyclerViewUserComments.setAdapter(mItemCommentsRecyclerAdapter);
                mRecyclerViewUserComments.setVisibility(View.VISIBLE);
                animateView(mRecyclerViewUserComments);
            } else {
                mRecyclerViewUserComments.scrollToPosition(0);
                mItemCommentsRecyclerAdapter.reloadComments();
            }
        }
    }

    //Set scroll listener to load more comments.
    private void setScrollListenerToLoadMoreComments(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //If user is at the last item, load more items.
                if (layoutManager != null) {
                    // Fires when the last visible position is the final index, which while paging
                    // is on is the null loading row. The two flags block the fetch when no page
                    // remains or when one is already loading.
                    if (layoutManager.findLastVisibleItemPosition() == mCommentsList.size() - 1) {
                        if (canLoadMoreComments && !isLoadingComments) {
                            loadMoreComments();
                        }
                    }
                }
            }
        });
    }

    //Load more comments if more comments can be loaded.
    private void loadMoreComments() {
        // Set before the query starts, so scroll events that arrive while it runs are ignored.
        isLoadingComments = true;
        Query userCommentsQuery;

        //Get next 10 query of most recent comments.
        if (mSortingIndex == 0) {
            // endBefore(value, id) returns entries ordered strictly before the cursor, using the
            // id to break ties between equal dates or scores. limitToLast(10) keeps the ten
            // closest to the cursor; with the cursor at date 16, dates 6 to 15 come back.
            userCommentsQuery = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("comments")
                    .child(String.valueOf(mItemHash))
                    .orderByChild("date")
                    .endBefore(mLastCommentDate, mLastCommentId).limitToLast(10);
        } else {
            //Or get next 10 query of highest liked comments.
            userCommentsQuery = FirebaseDatabase.getInstance().getReference()
                    .child("v2")
                    .child("comments")
                    .child(String.valueOf(mItemHash))
                    .orderByChild("communityScore")
                    .endBefore(mLastCommentCommunityScore, mLastCommentId).limitToLast(10);
        }

        userCommentsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (getContext() != null) {
                    if (dataSnapshot.getValue() != null) {
                        final ArrayList<UserCommentInfo> nextCommentsList = new ArrayList<>();

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            final UserCommentInfo userCommentInfo = snapshot.getValue(UserCommentInfo.class);

                            // As on the first load, the lowest entry of the page becomes the new
                            // cursor, 6 in the example.
                            if (nextCommentsList.size() == 0) {
                                mLastCommentDate = userCommentInfo.date;
                                mLastCommentCommunityScore = userCommentInfo.communityScore;
                                mLastCommentId = userCommentInfo.commentId;
                            }

                            nextCommentsList.add(userCommentInfo);
                        }

                        //Comments arrive in ascending order, reverse the list so the newest or highest appear first.
                        Collections.reverse(nextCommentsList);

                        // An empty result goes to removeLoadingIndicator. For a non-empty page,
                        // the loading flag is cleared and paging is recomputed from the page size
                        // before the page is merged in.
                        if (nextCommentsList.size() > 0) {
                            isLoadingComments = false;
                            checkAndSetShouldLoadMoreComments(nextCommentsList);
                            updateCommentsRecyclerViewAdapter(nextCommentsList);
                        } else {
                            removeLoadingIndicator();
                        }
                    } else {
                        removeLoadingIndicator();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("The Vault", "onCancelled: " + databaseError.toException());
            }
        });

    }

    //Set no comments text.
    private void setNoCommentsText(View view) {
        if (getContext() != null) {
            // Looked up here and kept in the field, so the empty message can later be hidden when
            // the user posts the first comment.
            mTextViewNoComments = view.findViewById(R.id.text_view_reviews_no_comments);
            mTextViewNoComments.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            //Decide what text to show. If user shouldn't be able to rate an item,
            //don't encourage them to review the item as they can't yet.
            String noCommentsText;

            // Only users who may rate are invited to write the first review.
            if (shouldAllowUserRating()) {
                noCommentsText = "There are no reviews for this item.\nBe the first!";
            } else {
                noCommentsText = "There are no reviews for this item.";
            }

            mTextViewNoComments.setText(noCommentsText);
            mTextViewNoComments.setVisibility(View.VISIBLE);
            animateView(mTextViewNoComments);
        }
    }

    //Update RecyclerView adapter to include more comments to display.
    private void updateCommentsRecyclerViewAdapter(ArrayList<UserCommentInfo> nextCommentsList) {
        // Replaces the trailing null row with the new page. For example, 11 entries (10 comments
        // plus null) become the 10 comments followed by the page. The adapter is told the range
        // starting at index 10 with the page's size, which counts the page's own null row when one
        // was appended.
        if (mCommentsList.size() > 0) {
            final int loadingItemIndex = mCommentsList.size() - 1;
            mCommentsList.remove(loadingItemIndex);
            mCommentsList.addAll(nextCommentsList);
            mItemCommentsRecyclerAdapter.loadMoreComments(loadingItemIndex, nextCommentsList.size());
        }
    }

    //Remove loading indicator from comments list.
    private void removeLoadingIndicator() {
        // Clears both flags and removes the last entry, which is the null loading row while paging
        // is on, notifying the adapter at the same index. No further pages are requested after
        // this.
        isLoadingComments = false;
        canLoadMoreComments = false;
        final int loadingItemIndex = mCommentsList.size() - 1;
        mCommentsList.remove(loadingItemIndex);
        mItemCommentsRecyclerAdapter.removeItem(loadingItemIndex);
    }
}
