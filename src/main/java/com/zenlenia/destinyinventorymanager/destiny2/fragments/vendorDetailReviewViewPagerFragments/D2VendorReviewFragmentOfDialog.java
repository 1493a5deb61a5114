/*
 * Shows the community score and the user comments for one vendor item, read from Firebase Realtime
 * Database. onViewCreated takes the item from the fragment arguments, finds the views, then makes
 * two one-shot reads: the ratingsCumulative node feeds setUserScore, and the newest 20 comments
 * fill the RecyclerView. Comment snapshots are parsed on an AsyncTask worker thread and shown
 * newest first. A scroll listener on the NestedScrollView then pages in older comments. The paging
 * relies on shared fields: mLastTimeStamp as the cursor, the canLoadMoreComments and
 * isLoadingMoreComments flags, and the list that the adapter holds.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.vendorDetailReviewViewPagerFragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CommentInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.comments.CommentsRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class D2VendorReviewFragmentOfDialog extends Fragment
{
    /**
     * These views are found in referenceAndFormatViews and are null until it runs, so every
     * Firebase callback that writes to them depends on that method having run first.
     */
    private TextView mUserScoreText;
    private TextView mUserScoreValue;
    private TextView mUserScoreNumberOfVotes;
    private TextView mYourScoreText;
    private TextView mYourReviewText;

    /**
     * Path segments under ratingsCumulative; mBucketName can be replaced in onViewCreated before
     * it is used.
     */
    private String mBucketName;
    private String mItemType;
    /**
     * Used through toString as the key of both the ratings node and the comments node.
     */
    private Long mItemHash;

    /**
     * canLoadMoreComments turns false once a batch returns fewer than 20 rows.
     * isLoadingMoreComments blocks any new scroll-triggered request while one is pending.
     */
    private boolean canLoadMoreComments = true;
    private boolean isLoadingMoreComments = false;
    /**
     * Shown while further pages are expected and hidden once the comments run out.
     */
    private LinearLayout mCommentProgressLayout;

    private RecyclerView mCommentsRecyclerView;
    private CommentsRecyclerAdapter mCommentsRecyclerAdapter;
    /**
     * The adapter holds this same list instance, so later pages are appended to it in place and
     * announced with notifyItemRangeInserted rather than replacing it.
     */
    private ArrayList<CommentInfo> mCommentInfoList;

    private Query mCommentsQuery;

    /**
     * Paging cursor: the oldest timestamp in the most recent batch, used as the inclusive endAt
     * bound of the next page query. It is null until the first batch is parsed.
     */
    private Long mLastTimeStamp;

    /**
     * Its scroll position, not the RecyclerView's, triggers paging.
     */
    private NestedScrollView mNestedScrollView;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; the item arrives
     * through the arguments bundle instead.
     */
    public D2VendorReviewFragmentOfDialog()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.d2_fragment_item_all_detail_review_part_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        // When the membership type's string form is "-5", all setup is skipped: no views are
        // referenced and no queries are made.
        if(!characterInfoSingleton.getMembershipType().toString().equals("-5"))
        {
            FragmentActivity activity = getActivity();

            if(isAdded() && activity != null)
            {
                referenceAndFormatViews(view);

                Bundle bundle = this.getArguments();

                // The bundle must carry this key; a null bundle or a null item throws
                // NullPointerException on the next lines.
                VendorItemSummaryInfo itemSummaryInfo = (VendorItemSummaryInfo) bundle.getSerializable("vendor_detail_dialog_selected_item");

                mItemHash = itemSummaryInfo.getItemHash();
                mBucketName = itemSummaryInfo.getBucketName();

                // For items in the "Lost Items" bucket, the ratings path uses a bucket name built
                // by CommonFunctions from the singleton's currently selected item (damage type,
                // type name, item name), not from this summary.
                if(mBucketName.equals("Lost Items"))
                {
                    mBucketName = new CommonFunctions().reassignBucketName(characterInfoSingleton.getD2SelectedItem().getDamageTypeHash(),
                            characterInfoSingleton.getD2SelectedItem().getItemTypeName(),
                            characterInfoSingleton.getD2SelectedItem().getItemName());
                }

                mItemType = itemSummaryInfo.getItemType();

                // Initialize Database
                DatabaseReference itemScoresQuery = FirebaseDatabase.getInstance().getReference()
                        .child("ratingsCumulative").child(mBucketName).child(mItemType).child(mItemHash.toString());

                // Ordering by timeStamp and taking limitToLast(20) returns the 20 newest comments,
                // with children delivered oldest first.
                mCommentsQuery = FirebaseDatabase.getInstance().getReference()
                        .child("comments").child(mItemHash.toString())
                        .orderByChild("timeStamp")
                        .limitToLast(20);

                // Single-value listener: it fires once with the current node and is then removed
                // automatically.
                ValueEventListener itemScoreValueEventListener = new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        // A missing node means nobody has voted yet; setUserScore then shows "-"
                        // and "0 vote(s)".
                        if(dataSnapshot.getValue() == null)
                        {
                            // No value for this item yet.
                            setUserScore(0.0, 0.0);
                        }
                        else
                        {
                            // Values are read through toString, so numeric or string storage both
                            // parse. The node must contain both children, or getValue returns null
                            // and toString throws.
                            Double numberOfVotes = Double.parseDouble(dataSnapshot.child("numberOfVotes").getValue().toString());
                            Double sumOfVotes = Double.parseDouble(dataSnapshot.child("sumOfVotes").getValue().toString());

                            // Value for this item is available.
                            setUserScore(numberOfVotes, sumOfVotes);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        // A failed read only logs; the score views keep the text from the layout.
                        Log.w("DEV_TAG", "loadPost:onCancelled", databaseError.toException());
                    }
                };

                // Initialize Scores
                itemScoresQuery.addListenerForSingleValueEvent(itemScoreValueEventListener);

                // Initialize Reviews RecyclerView and its adapter
                setUpFirebaseRecyclerViewAdapter();
            }
        }
    }

    /**
     * Finds every view the callbacks write to, applies the two Grotesk fonts from assets and hides
     * the personal rating section. It must run before any Firebase listener is attached.
     */
    public void referenceAndFormatViews(View view)
    {
        FragmentActivity activity = getActivity();

        if(isAdded() && activity != null)
        {
            // TextViews
            mUserScoreText = (TextView) view.findViewById(R.id.review_tab_user_score);
            mUserScoreValue = (TextView) view.findViewById(R.id.review_tab_user_score_value);
            mUserScoreNumberOfVotes = (TextView) view.findViewById(R.id.review_tab_number_of_votes);
            mYourScoreText = (TextView) view.findViewById(R.id.review_tab_your_score);
            TextView reviewsTitle = (TextView) view.findViewById(R.id.review_tab_user_reviews);
            mYourReviewText = (TextView) view.findViewById(R.id.review_tab_your_review_text);
            TextView yourReviewTitle = (TextView) view.findViewById(R.id.review_tab_your_review_title);

            // RecyclerView
            mCommentsRecyclerView = (RecyclerView) view.findViewById(R.id.review_tab_comments_recyclerview);
            mNestedScrollView = (NestedScrollView) view.findViewById(R.id.review_tab_nested_scrollview);

            // Progress bar layout to later activate/deactivate when necessary
            mCommentProgressLayout = (LinearLayout) view.findViewById(R.id.review_tab_progressbar_layout);

            // LinearLayout of personal rating. Set to "gone".
            LinearLayout mPersonalRatingLayout = (LinearLayout) view.findViewById(R.id.review_tab_personal_rating_layout);

            // Create the required fonts
            Typeface bold = Typeface.createFromAsset(getContext().getAssets(),  "fonts/grotesk_bold.ttf");
            Typeface regular = Typeface.createFromAsset(getContext().getAssets(), "fonts/grotesk_regular.ttf");

            // Assign fonts
            mUserScoreText.setTypeface(regular);
            mUserScoreNumberOfVotes.setTypeface(regular);
            mUserScoreValue.setTypeface(bold);
            mYourScoreText.setTypeface(regular);
            reviewsTitle.setTypeface(regular);
            yourReviewTitle.setTypeface(regular);
            mYourReviewText.setTypeface(regular);

            // The personal rating section is always hidden in this dialog tab.
            mPersonalRatingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first page of comments and builds the adapter from it. When there are comments, it
     * also installs the scroll listener that fetches older pages through endAt(mLastTimeStamp).
     */
    public void setUpFirebaseRecyclerViewAdapter()
    {
        FragmentActivity activity = getActivity();

        if(isAdded() && activity != null)
        {
            ValueEventListener commentsDataEventListener = new ValueEventListener()
            {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    // With no comments, an empty adapter is set and no scroll listener is
                    // installed, so paging never starts.
                    if(dataSnapshot.getValue() == null)
                    {
                        // No comments yet for this item
                        mCommentProgressLayout.setVisibility(View.GONE);

                        // Create the list of comments
                        mCommentInfoList = new ArrayList<>();

                        // Create the adapter for comments
                        mCommentsRecyclerAdapter = new CommentsRecyclerAdapter(mCommentInfoList);
                        // With nested scrolling off, the RecyclerView scrolls as part of the
                        // NestedScrollView, whose offset drives paging.
                        mCommentsRecyclerView.setNestedScrollingEnabled(false);

                        // Create the layout manager for the RecyclerView
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        mCommentsRecyclerView.setLayoutManager(layoutManager);

                        // Set the adapter to recyclerview
                        mCommentsRecyclerView.setAdapter(mCommentsRecyclerAdapter);

                        // getActivity supplies the drawable context, so the divider is added only
                        // while the fragment is still attached.
                        if(getActivity() != null)
                        {
                            // add divider
                            DividerItemDecoration itemDecoration = new DividerItemDecoration(mCommentsRecyclerView.getContext(),
                                    ((LinearLayoutManager) layoutManager).getOrientation());
                            itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
                            mCommentsRecyclerView.addItemDecoration(itemDecoration);
                        }
                    }
                    else
                    {
                        // Initialize the list of comments
                        AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>> processDataTask = new AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>>()
                        {
                            @Override
                            protected ArrayList<CommentInfo> doInBackground(DataSnapshot... dataSnapshots)
                            {
                                ArrayList<CommentInfo> mCommentInfoList1 = new ArrayList<>();
                                int whichRound = 0;

                                // Children arrive in ascending timeStamp order, so the first child
                                // is the oldest comment in the batch.
                                for(DataSnapshot commentSnapshot: dataSnapshots[0].getChildren())
                                {
                                    // Each comment must have all six children: a missing one makes
                                    // getValue null and toString throws, and the numeric ones must
                                    // parse.
                                    String isModerated = commentSnapshot.child("isModerated").getValue().toString();
                                    String message = commentSnapshot.child("message").getValue().toString();
                                    Long timeStamp = Long.parseLong(commentSnapshot.child("timeStamp").getValue().toString());
                                    String userId1 = commentSnapshot.child("userId").getValue().toString();
                                    String userName = commentSnapshot.child("userName").getValue().toString();
                                    Integer userRating = Integer.parseInt(commentSnapshot.child("userRating").getValue().toString());

                                    // Example: if the batch holds timestamps 100 through 119,
                                    // mLastTimeStamp becomes 100, and the next page ends at 100.
                                    if(whichRound == 0)
                                    {
                                        // Keep the timestamp of the first child for paging
                                        mLastTimeStamp = timeStamp;
                                    }

                                    whichRound++;

                                    mCommentInfoList1.add(new CommentInfo(isModerated, message, userId1, timeStamp, userName, userRating));
                                }

                                return mCommentInfoList1;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<CommentInfo> list)
                            {
                                super.onPostExecute(list);

                                // Check if number of comments is lesser than 20. If so, cannot load more comments. If not, comments can also load more.
                                if(list.size() < 20)
                                {
                                    canLoadMoreComments = false;
                                    mCommentProgressLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    canLoadMoreComments = true;
                                    mCommentProgressLayout.setVisibility(View.VISIBLE);
                                }

                                // From newest to oldest
                                Collections.sort(list, new Comparator<CommentInfo>()
                                {
                                    @Override
                                    public int compare(CommentInfo o1, CommentInfo o2)
                                    {
                                        return o2.getTimeStamp().compareTo(o1.getTimeStamp());
                                    }
                                });

                                // This list is handed to the new adapter below, so later pages
                                // appended to mCommentInfoList appear in the RecyclerView.
                                mCommentInfoList = list;

                                // Create the adapter for comments
                                mCommentsRecyclerAdapter = new CommentsRecyclerAdapter(mCommentInfoList);
                                mCommentsRecyclerView.setNestedScrollingEnabled(false);

                                // Create the layout manager for the RecyclerView
                                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext());
                                mCommentsRecyclerView.setLayoutManager(layoutManager1);

                                // Set the adapter to recyclerview
                                mCommentsRecyclerView.setAdapter(mCommentsRecyclerAdapter);

                                if(getActivity() != null)
                                {
                                    // add divider
                                    DividerItemDecoration itemDecoration1 = new DividerItemDecoration(mCommentsRecyclerView.getContext(),
                                            ((LinearLayoutManager) layoutManager1).getOrientation());
                                    itemDecoration1.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
                                    mCommentsRecyclerView.addItemDecoration(itemDecoration1);
                                }
                            }
                        };

                        // Set the scroll listeners.
                        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
                        {
                            @Override
                            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                            {
                                // Calculate whether or not scrolled until 90% of the way.
                                double pixelFor90Percent = (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) * 0.9;

                                // The flag is set before canLoadMoreComments is checked. Once no
                                // pages remain it is never cleared, so later scrolls do nothing.
                                if(scrollY > pixelFor90Percent && !isLoadingMoreComments)
                                {
                                    // Create a flag for load-in-progress
                                    isLoadingMoreComments = true;

                                    // Check if canLoadMoreComments
                                    if(canLoadMoreComments)
                                    {
                                        // Query more data up to the last timestamp
                                        Query moreDataQuery = FirebaseDatabase.getInstance().getReference()
                                                .child("comments").child(mItemHash.toString())
                                                .orderByChild("timeStamp")
                                                .endAt(mLastTimeStamp)
                                                .limitToLast(20);

                                        ValueEventListener moreDataEventListener = new ValueEventListener()
                                        {
                                            @Override
                                            public void onDataChange(DataSnapshot moreDataSnapshot)
                                            {
                                                if(dataSnapshot.getValue() != null)
                                                {
                                                    // Parses the page the same way as the first batch
                                                    // and moves the cursor to the oldest timestamp of
                                                    // this page.
                                                    AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>> doInBackgroundTask = new AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>>()
                                                    {
                                                        @Override
                                                        protected ArrayList<CommentInfo> doInBackground(DataSnapshot... dataSnapshots)
                                                        {
                                                            ArrayList<CommentInfo> mCommentInfoList1 = new ArrayList<>();
                                                            int whichRound = 0;

                                                            // Create mCommentInfoList1 from data
                                                            for(DataSnapshot commentSnapshot: dataSnapshots[0].getChildren())
                                                            {
                                                                String isModerated = commentSnapshot.child("isModerated").getValue().toString();
                                                                String message = commentSnapshot.child("message").getValue().toString();
                                                                Long timeStamp = Long.parseLong(commentSnapshot.child("timeStamp").getValue().toString());
                                                                String userId1 = commentSnapshot.child("userId").getValue().toString();
                                                                String userName = commentSnapshot.child("userName").getValue().toString();
                                                                Integer userRating = Integer.parseInt(commentSnapshot.child("userRating").getValue().toString());

                                                                if(whichRound == 0)
                                                                {
                                                                    // Keep the timestamp of the first child for paging
                                                                    mLastTimeStamp = timeStamp;
                                                                }

                                                                whichRound++;

                                                                mCommentInfoList1.add(new CommentInfo(isModerated, message, userId1, timeStamp, userName, userRating));
                                                            }

                                                            return mCommentInfoList1;
                                                        }

                                                        @Override
                                                        protected void onPostExecute(ArrayList<CommentInfo> list)
                                                        {
                                                            super.onPostExecute(list);

                                                            // Check if number of comments is lesser than 20. If so, cannot load more comments. If not, comments can also load more.
                                                            if(list.size() < 20)
                                                            {
                                                                canLoadMoreComments = false;
                                                                mCommentProgressLayout.setVisibility(View.GONE);
                                                            }
                                                            else
                                                            {
                                                                canLoadMoreComments = true;
                                                                mCommentProgressLayout.setVisibility(View.VISIBLE);
                                                            }

                                                            // Captured before appending, so it is the adapter
                                                            // position of the first new row.
                                                            int startInsertIndex = mCommentInfoList.size();

                                                            // From newest to oldest
                                                            Collections.sort(list, new Comparator<CommentInfo>()
                                                            {
                                                                @Override
                                                                public int compare(CommentInfo o1, CommentInfo o2)
                                                                {
                                                                    return o2.getTimeStamp().compareTo(o1.getTimeStamp());
                                                                }
                                                            });

                                                            // The newest fetched comment is already in the list
                                                            if(list.size() > 0)
                                                            {
                                                                list.remove(0);
                                                            }

                                                            // Add fetched comments to the existing list
                                                            for(int i = 0; i < list.size(); i++)
                                                            {
                                                                mCommentInfoList.add(list.get(i));
                                                            }

                                                            // Update adapter
                                                            mCommentsRecyclerAdapter.notifyItemRangeInserted(startInsertIndex, list.size());

                                                            // Cleared only after the page is in the list, which
                                                            // allows the next scroll past the threshold to fetch
                                                            // again.
                                                            isLoadingMoreComments = false;
                                                        }
                                                    };

                                                    doInBackgroundTask.execute(moreDataSnapshot);
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError)
                                            {
                                                Log.w("GifHeaderParser", "loadPost:onCancelled", databaseError.toException());
                                            }
                                        };

                                        moreDataQuery.addListenerForSingleValueEvent(moreDataEventListener);
                                    }
                                }
                            }
                        });

                        // Parsing starts only after the scroll listener is attached.
                        processDataTask.execute(dataSnapshot);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    Log.w("GifHeaderParser", "loadPost:onCancelled", databaseError.toException());
                }
            };

            // 0. Get the comments, list them from newest to oldest, and update the last timestamp that was fetched
            // 1. Create and set up the adapter of the RecyclerView
            // 2. Implement scroll listeners for auto-load more comments
            mCommentsQuery.addListenerForSingleValueEvent(commentsDataEventListener);
        }
    }

    /**
     * Computes the average vote rounded to one decimal, picks a colour band, and writes the score
     * and the vote count. With zero votes it shows "-" and skips the division.
     */
    public void setUserScore(Double numberOfVotes, Double sumOfVotes)
    {
        FragmentActivity mainActivity = getActivity();

        if(isAdded() && mainActivity != null)
        {
            Double overallScore;

            if(numberOfVotes == 0.0)
            {
                // There are no votes yet
                overallScore = 0.0;
            }
            else
            {
                // Example: sumOfVotes 13 and numberOfVotes 3 give 13 / 3 * 10 = 43.33, which
                // rounds to 43, so the score is 4.3. That falls in the 4.0 to 4.5 band and shows
                // "4.3".
                overallScore = Math.round(sumOfVotes / numberOfVotes * 10.0) / 10.0;
            }

            // Set color
            if(getContext() != null)
            {
                // The bands cover 0 through 5 inclusive; a score outside that range keeps the text
                // colour it already had.
                if(overallScore >= 0.0 && overallScore < 1.0)
                {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_85));
                }
                else if(overallScore >= 1.0 && overallScore < 2.5)
                {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_86_90));
                }
                else if(overallScore >= 2.5 && overallScore < 4.0)
                {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_91_95));
                }
                else if(overallScore >= 4.0 && overallScore < 4.5)
                {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_96_99));
                }
                else if(overallScore >= 4.5 && overallScore <= 5.0)
                {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_100));
                }
            }

            // Set text value
            if(numberOfVotes == 0.0)
            {
                // There are no votes yet
                String dash = "-";
                mUserScoreValue.setText(dash);
            }
            else
            {
                mUserScoreValue.setText(overallScore.toString());
            }

            // Change number of votes text
            Integer votes = numberOfVotes.intValue();
            String votesString = votes.toString() + " vote(s)";
            mUserScoreNumberOfVotes.setText(votesString);
        }
    }

    @Override
    public void onDestroy()
    {
        // Only the superclass call runs here; the single-value listeners used above detach
        // themselves after one delivery.
        super.onDestroy();
    }
}
