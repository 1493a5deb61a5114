/*
 * Shows the community rating, the user's own star rating and review, and a paged list of comments
 * for the item currently selected in CharacterInfoSingleton, all read from and written to Firebase
 * Realtime Database. onViewCreated first binds the views, then looks up the user's database key
 * under "users". Only once that key is known does setUserRatingsComments build the item's database
 * references and start the reads that fill the score, the stars, the user's review and the first
 * page of comments. Star taps write the user's rating, and the review dialog creates or edits the
 * user's comment. Scrolling near the bottom fetches older comments twenty at a time, using
 * mLastTimeStamp as the cursor and the canLoadMoreComments and isLoadingMoreComments flags.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.detailReviewViewPagerFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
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

/**
 * Runs in three phases: view binding in referenceAndFormatViews, asynchronous setup in
 * setUserRatingsComments, then callbacks from star taps, the review dialog and scrolling. Every
 * method below touches the view fields, so each guards on isAdded() and a non-null activity before
 * using them.
 */
public class D2ReviewFragmentOfDialog extends Fragment{

    /**
     * The five star icons act as both the display of the user's rating and its input;
     * setStarsForRating and the click handlers fill them left to right with full or empty
     * drawables.
     */
    private ImageView mStar1Icon, mStar2Icon, mStar3Icon, mStar4Icon, mStar5Icon, mEditReviewIcon;
    /**
     * mNotRatedText is reused for two states: it stays at its layout text when the user has no
     * rating, and becomes "You rated:" in the exotic colour once a rating is read or written.
     */
    private TextView mNotRatedText, mUserScoreText, mUserScoreValue, mUserScoreNumberOfVotes, mYourScoreText,
            mYourReviewText;
    /**
     * Shown only when the user has no comment on this item; hidden again after a review is
     * submitted.
     */
    private Button mWriteAReviewButton;
    /**
     * Filled by setUpFirebaseRecyclerViewAdapter with comments sorted newest first; older pages
     * are appended at the end.
     */
    private RecyclerView mCommentsRecyclerView;
    /**
     * Its scroll position, not the RecyclerView's, drives the loading of older comments.
     */
    private NestedScrollView mNestedScrollView;
    /**
     * mYourReviewLayout holds the user's own review and its edit icon; mCommentProgressLayout
     * stays visible while a full page of twenty suggests more comments may remain.
     */
    private LinearLayout mYourReviewLayout, mCommentProgressLayout;

    /**
     * Shared between the adapter and the review dialog; the dialog edits or inserts the user's
     * entry in place, so this must be the same list instance the adapter was built with.
     */
    private ArrayList<CommentInfo> mCommentInfoList;
    private CommentsRecyclerAdapter mCommentsRecyclerAdapter;

    /**
     * The first page: the twenty comments with the largest timeStamp values for this item.
     */
    private Query mCommentsQuery;

    /**
     * mUsersRatingReference and mUserCommentReference hold the key of the user's rating and
     * comment entries, not the entries themselves. mRatingsIndividualReference and
     * mPostReviewReference are fresh push locations whose keys are used only when the user has no
     * entry yet.
     */
    private DatabaseReference mUsersRatingReference, mUserCommentReference, mRatingsIndividualReference, mPostReviewReference;

    /**
     * Together with mItemHash these form the path under "ratingsCumulative" and
     * "ratingsIndividual"; mUserId is the user's key under "users".
     */
    private String mBucketName, mItemType, mUserId;

    /**
     * mLastTimeStamp is the oldest timeStamp fetched so far and is the endAt cursor for the next
     * older page.
     */
    private Long mItemHash, mLastTimeStamp;

    /**
     * The user's current star rating, 0 meaning not rated; it is copied into userRating whenever a
     * review is saved.
     */
    private Integer mUserRatingValue = 0;

    /**
     * canLoadMoreComments turns false once a page returns fewer than twenty comments;
     * isLoadingMoreComments keeps repeated scroll events from starting overlapping page requests.
     */
    private boolean canLoadMoreComments = true;
    private boolean isLoadingMoreComments = false;

    /**
     * Inflates the layout without attaching it, since the fragment manager adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d2_fragment_item_all_detail_review_part_layout, container, false);
    }

    /**
     * Setup continues only when the membership type string differs from "-5". The views are bound
     * before the user lookup starts because every later callback writes to them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CharacterInfoSingleton supplies both the user's membership and the selected item, so
        // this fragment depends on it being filled before the view is created.
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        if (!characterInfoSingleton.getMembershipType().toString().equals("-5") ){
            FragmentActivity activity = getActivity();
            if(isAdded() && activity  != null){
                referenceAndFormatViews(view);
                String membershipTypeId = characterInfoSingleton.getMembershipId();
                // Resolves the user's key: among keys starting with the membership id and a dash,
                // the loop keeps the last child returned, and "no_key" marks that none matched.
                final ValueEventListener getUserIdListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String userId = "no_key";
                        // With keys ordered ascending, several matches leave the key that sorts
                        // last; for example, matches "123-1" and "123-2" leave "123-2".
                        for(DataSnapshot user : dataSnapshot.getChildren()) {
                            if(user != null) {
                                userId = user.getKey();
                            }
                        }
                        // When no stored key exists, one is formed from the membership id and
                        // type; type "3" is given the suffix "-4" and any other type uses its own
                        // value, so id 123 with type 2 gives "123-2".
                        if(!userId.equals("no_key")) {
                            mUserId = userId;
                        } else {
                            if (characterInfoSingleton.getMembershipType().toString().equals("3")){
                                mUserId = characterInfoSingleton.getMembershipId() + "-4";
                            } else {
                                mUserId = characterInfoSingleton.getMembershipId() + "-" + characterInfoSingleton.getMembershipType().toString();
                            }
                        }
                        // Called here, inside the callback, because every reference built in
                        // setUserRatingsComments includes mUserId, which is only known at this
                        // point.
                        setUserRatingsComments(characterInfoSingleton);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                    }
                };
                FirebaseDatabase.getInstance().getReference().child("users")
                        .orderByKey()
                        .startAt(membershipTypeId + "-")
                        .endAt(membershipTypeId + "-\uf8ff")
                        .addListenerForSingleValueEvent(getUserIdListener);
            }
        }
    }

    /**
     * Builds all the item and user database references, then starts three independent single
     * reads: the community score, the user's rating and the user's review. It finishes by wiring
     * the star and review buttons and loading the first comment page. The reads complete in any
     * order, and each updates only its own views.
     */
    public void setUserRatingsComments(CharacterInfoSingleton characterInfoSingleton){
        // The item hash is stored as a string on the selected item and parsed to a Long; a
        // non-numeric hash throws NumberFormatException here.
        mItemHash = Long.parseLong(characterInfoSingleton.getD2SelectedItem().getItemHash());
        mBucketName = characterInfoSingleton.getD2SelectedItem().getBucketName();
        // Items in the "Lost Items" bucket are mapped to another bucket name from their damage
        // type, type name and item name, so their ratings are stored under that bucket instead.
        if (mBucketName.equals("Lost Items")){
            mBucketName = new CommonFunctions().reassignBucketName(
                    characterInfoSingleton.getD2SelectedItem().getDamageTypeHash(),
                    characterInfoSingleton.getD2SelectedItem().getItemTypeName(),
                    characterInfoSingleton.getD2SelectedItem().getItemName());
        }
        mItemType = characterInfoSingleton.getD2SelectedItem().getItemTypeName();

        // Holds the key of the user's entry under ratingsIndividual for this item, which links a
        // user to exactly one rating entry per item.
        mUsersRatingReference = FirebaseDatabase.getInstance().getReference()
                .child("users").child(mUserId).child("ratings").child(mItemHash.toString());

        // Holds the key of the user's comment under comments/<itemHash>.
        mUserCommentReference = FirebaseDatabase.getInstance().getReference()
                .child("users").child(mUserId).child("comments").child(mItemHash.toString());

        // Read once below for the numberOfVotes and sumOfVotes totals that setUserScore turns into
        // the displayed average.
        final DatabaseReference ratingsCumulativeReference = FirebaseDatabase.getInstance().getReference()
                .child("ratingsCumulative").child(mBucketName).child(mItemType).child(mItemHash.toString());

        // push() only creates a new unique key locally; nothing is written until a star tap finds
        // that the user has no rating yet.
        mRatingsIndividualReference = FirebaseDatabase.getInstance().getReference()
                .child("ratingsIndividual").child(mBucketName).child(mItemType).child(mItemHash.toString()).push();

        // Also a local push key, used only when the user submits a first review for this item.
        mPostReviewReference = FirebaseDatabase.getInstance().getReference()
                .child("comments").child(mItemHash.toString()).push();

        // orderByChild with limitToLast gives the twenty newest comments, delivered in ascending
        // timeStamp order.
        mCommentsQuery = FirebaseDatabase.getInstance().getReference()
                .child("comments").child(mItemHash.toString()).orderByChild("timeStamp").limitToLast(20);

        final ValueEventListener ratingsCumulativeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No totals node means nobody has rated the item, shown as zero votes.
                if(dataSnapshot.getValue() == null){
                    setUserScore(0.0, 0.0);
                } else {
                    // Both totals are read through toString and parsed as doubles, so they may be
                    // stored as integers or decimals; a node missing either child throws a
                    // NullPointerException.
                    Double numberOfVotes = Double.parseDouble(dataSnapshot.child("numberOfVotes").getValue().toString());
                    Double sumOfVotes =Double.parseDouble(dataSnapshot.child("sumOfVotes").getValue().toString());
                    setUserScore(numberOfVotes, sumOfVotes);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
            }
        };
        ratingsCumulativeReference.addListenerForSingleValueEvent(ratingsCumulativeListener);

        // Two-step read: the user's rating node holds only a key, and the star value is then read
        // from ratingsIndividual under that key.
        final ValueEventListener usersRatingListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no stored key the stars are cleared, mUserRatingValue is reset and the
                // not-rated text is shown with its layout wording.
                if(dataSnapshot.getValue() == null){
                    setStarsForRating(0);
                    mUserRatingValue = 0;
                    mNotRatedText.setVisibility(View.VISIBLE);

                } else {
                    // The stored value is the push key written by a star tap, used as the child
                    // name under ratingsIndividual.
                    String ratingIndividualKey = dataSnapshot.getValue().toString();
                    ValueEventListener getRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A key whose target entry is gone is treated the same as no rating.
                            if(dataSnapshot.getValue() == null){
                                setStarsForRating(0);
                                mUserRatingValue = 0;
                                mNotRatedText.setVisibility(View.VISIBLE);
                            } else {
                                // The stored rating is parsed as an integer; setStarsForRating
                                // fills stars for values 0 through 5.
                                Integer rating = Integer.parseInt(dataSnapshot.getValue().toString());
                                setStarsForRating(rating);
                                mUserRatingValue = rating;
                                // The prompt is reworded and recoloured to label the stars as the
                                // user's own rating.
                                mNotRatedText.setText("You rated:");
                                if(getContext() != null) {
                                    mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                                }
                                mNotRatedText.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                            .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                            .addListenerForSingleValueEvent(getRatingListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
            }
        };
        mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);

        // Mirrors the rating lookup: the user's comment node holds a key, and the message is then
        // read from comments/<itemHash>/<key>.
        final ValueEventListener usersCommentListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // No stored key means no review yet, so only the write button is offered.
                if(dataSnapshot.getValue() == null){
                    mWriteAReviewButton.setVisibility(View.VISIBLE);
                } else {
                    String commentKey = dataSnapshot.getValue().toString();
                    ValueEventListener getCommentListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue() == null){
                                mWriteAReviewButton.setVisibility(View.VISIBLE);
                            } else {
                                // Only the message text is taken from the comment; it fills the
                                // user's review panel, which getUserReview later reads to prefill
                                // the edit dialog.
                                String userComment = dataSnapshot.child("message").getValue().toString();

                                mYourReviewText.setText(userComment);
                                mYourReviewLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    FirebaseDatabase.getInstance().getReference().child("comments")
                            .child(mItemHash.toString()).child(commentKey)
                            .addListenerForSingleValueEvent(getCommentListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
            }
        };
        // The listeners are set up after all references exist, because each tap or submit writes
        // through the fields assigned above.
        mUserCommentReference.addListenerForSingleValueEvent(usersCommentListener);
        // Loads the first comment page, which also creates mCommentInfoList and the adapter that
        // getUserReview later updates.
        setStarClickListeners();
        setUpFirebaseRecyclerViewAdapter();
    }

    /**
     * Looks up every view this fragment updates and applies the two bundled fonts. It must run
     * before setUserRatingsComments, whose callbacks use these fields without null checks.
     */
    public void referenceAndFormatViews(View view){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            mStar1Icon = view.findViewById(R.id.review_tab_star_1);
            mStar2Icon = view.findViewById(R.id.review_tab_star_2);
            mStar3Icon = view.findViewById(R.id.review_tab_star_3);
            mStar4Icon = view.findViewById(R.id.review_tab_star_4);
            mStar5Icon = view.findViewById(R.id.review_tab_star_5);
            mNotRatedText = view.findViewById(R.id.review_tab_not_rated_yet_text);

            mUserScoreText = view.findViewById(R.id.review_tab_user_score);

            mUserScoreValue = view.findViewById(R.id.review_tab_user_score_value);
            mUserScoreNumberOfVotes = view.findViewById(R.id.review_tab_number_of_votes);

            mYourScoreText = view.findViewById(R.id.review_tab_your_score);

            // mReviewText and mYourReviewTitle are only styled here, so they are kept as locals
            // rather than fields.
            TextView mReviewText = view.findViewById(R.id.review_tab_user_reviews);
            mWriteAReviewButton = view.findViewById(R.id.review_tab_write_a_review_button);

            mYourReviewLayout = view.findViewById(R.id.review_tab_your_review_layout);
            mYourReviewText = view.findViewById(R.id.review_tab_your_review_text);
            TextView mYourReviewTitle = view.findViewById(R.id.review_tab_your_review_title);
            mEditReviewIcon = view.findViewById(R.id.review_tab_your_review_edit_icon);

            mCommentsRecyclerView = view.findViewById(R.id.review_tab_comments_recyclerview);
            mNestedScrollView = view.findViewById(R.id.review_tab_nested_scrollview);

            mCommentProgressLayout = view.findViewById(R.id.review_tab_progressbar_layout);

            // get Typeface
            Typeface gBold = Typeface.createFromAsset(getContext().getAssets(),"fonts/grotesk_bold.ttf");
            // Both fonts are loaded from the app's assets on each call; a missing font file makes
            // createFromAsset throw.
            Typeface gReg = Typeface.createFromAsset(getContext().getAssets(),"fonts/grotesk_regular.ttf");

            //set Typeface
            mUserScoreText.setTypeface(gReg);
            // The score value uses the bold face to set it apart from its labels.
            mUserScoreNumberOfVotes.setTypeface(gReg);
            mUserScoreValue.setTypeface(gBold);
            mYourScoreText.setTypeface(gReg);
            mReviewText.setTypeface(gReg);
            mYourReviewTitle.setTypeface(gReg);
            mYourReviewText.setTypeface(gReg);
        }
    }

    /**
     * Reads the first comment page once and builds the adapter from it. When the page has data it
     * also installs the scroll listener that fetches older pages, so an item with no comments
     * never pages. Parsing runs in an AsyncTask, and the adapter is replaced on the main thread in
     * onPostExecute.
     */
    public void setUpFirebaseRecyclerViewAdapter(){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            ValueEventListener mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An item with no comments still gets an empty list and adapter, so a first
                    // review can be inserted at position 0 by getUserReview.
                    if(dataSnapshot.getValue() == null){
                        mCommentProgressLayout.setVisibility(View.GONE);
                        mCommentInfoList = new ArrayList<>();
                        mCommentsRecyclerAdapter = new CommentsRecyclerAdapter(mCommentInfoList);
                        // Nested scrolling is turned off so the list scrolls together with the
                        // surrounding NestedScrollView rather than on its own.
                        mCommentsRecyclerView.setNestedScrollingEnabled(false);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        mCommentsRecyclerView.setLayoutManager(linearLayoutManager);
                        mCommentsRecyclerView.setAdapter(mCommentsRecyclerAdapter);
                        if(getActivity() != null) {
                            // The divider is added only while the fragment still has an activity,
                            // since its drawable is resolved from that activity.
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mCommentsRecyclerView.getContext(),
                                    linearLayoutManager.getOrientation());
                            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
                            mCommentsRecyclerView.addItemDecoration(dividerItemDecoration);
                        }
                    } else {
                        // Parsing runs in doInBackground off the main thread; onPostExecute runs
                        // on the main thread, where the views and adapter are replaced.
                        AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>> commentListBackgroundThread
                                = new AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>>() {
                            @Override
                            protected ArrayList<CommentInfo> doInBackground(DataSnapshot... dataSnapshots) {
                                // This local list shadows the field of the same name, so the field
                                // changes only when onPostExecute assigns the result.
                                ArrayList<CommentInfo> mCommentInfoList = new ArrayList<>();
                                int position = 0;
                                // Each comment must have all six children; a missing child makes
                                // getValue() return null and toString() throw, and non-numeric
                                // timeStamp or userRating values throw while parsing.
                                for(DataSnapshot message : dataSnapshots[0].getChildren()) {
                                    String isModerated = message.child("isModerated").getValue().toString();
                                    String userMessage = message.child("message").getValue().toString();
                                    Long timeStamp = Long.parseLong(message.child("timeStamp").getValue().toString());
                                    String userId = message.child("userId").getValue().toString();
                                    String userName = message.child("userName").getValue().toString();
                                    Integer userRating = Integer.parseInt(message.child("userRating").getValue().toString());
                                    // Children arrive in ascending timeStamp order, so position 0
                                    // is the oldest comment of the page and its timeStamp becomes
                                    // the cursor for the next older page.
                                    if (position == 0){
                                        mLastTimeStamp = timeStamp;
                                    }
                                    position = position + 1;
                                    mCommentInfoList.add(new CommentInfo(isModerated, userMessage, userId,
                                            timeStamp, userName, userRating));
                                }
                                return mCommentInfoList;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<CommentInfo> commentInfoArrayList) {
                                super.onPostExecute(commentInfoArrayList);
                                // A page shorter than the limit of twenty means no older comments
                                // remain; a full page keeps paging enabled and the progress row
                                // visible.
                                if (commentInfoArrayList.size() < 20){
                                    canLoadMoreComments = false;
                                    mCommentProgressLayout.setVisibility(View.GONE);
                                } else {
                                    canLoadMoreComments = true;
                                    mCommentProgressLayout.setVisibility(View.VISIBLE);
                                }
                                // Sorts by timeStamp in descending order so the newest comment is
                                // shown first and older pages can simply be appended.
                                Collections.sort(commentInfoArrayList, new Comparator<CommentInfo>() {
                                    public int compare(CommentInfo odto1, CommentInfo odto2) {
                                        return odto2.getTimeStamp().compareTo(odto1.getTimeStamp());
                                    }});
                                // The field now points at the list held by the new adapter; later
                                // inserts and edits must go through this same instance.
                                mCommentInfoList = commentInfoArrayList;
                                mCommentsRecyclerAdapter = new CommentsRecyclerAdapter(mCommentInfoList);
                                mCommentsRecyclerView.setNestedScrollingEnabled(false);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                mCommentsRecyclerView.setLayoutManager(linearLayoutManager);
                                mCommentsRecyclerView.setAdapter(mCommentsRecyclerAdapter);
                                // Guarded like the empty branch; a second successful load would
                                // add another divider decoration to the same RecyclerView.
                                if(getActivity() != null) {
                                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mCommentsRecyclerView.getContext(),
                                            linearLayoutManager.getOrientation());
                                    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
                                    mCommentsRecyclerView.addItemDecoration(dividerItemDecoration);
                                }
                            }
                        };

                        // The scroll threshold is 90% of the scrollable range: content height 3000
                        // and viewport height 1000 give a range of 2000, so loading starts once
                        // scrollY passes 1800.
                        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                // load older comments once scrolled past 90% of the scrollable height
                                if (scrollY > .9 * (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && !isLoadingMoreComments) {
                                    // Set before the request is sent so that further scroll events
                                    // past the threshold are ignored while it is outstanding.
                                    isLoadingMoreComments = true;
                                    // Once a short page has been seen, crossing the threshold
                                    // issues no request.
                                    if (canLoadMoreComments) {
                                        // Asks for the twenty newest comments with timeStamp at or
                                        // below the cursor; endAt is inclusive, so the oldest
                                        // comment already shown is fetched again.
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("comments").child(mItemHash.toString())
                                                .orderByChild("timeStamp").endAt(mLastTimeStamp).limitToLast(20)
                                                .addListenerForSingleValueEvent(
                                                        new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot olderCommentsSnapshot) {
                                                                if (dataSnapshot.getValue() != null) {

                                                                    AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>> commentListBackgroundThread
                                                                            = new AsyncTask<DataSnapshot, Void, ArrayList<CommentInfo>>() {
                                                                        @Override
                                                                        protected ArrayList<CommentInfo> doInBackground(DataSnapshot... dataSnapshots) {
                                                                            // Same parsing as the first page; again position 0
                                                                            // is the oldest comment of this batch and moves the
                                                                            // cursor further back.
                                                                            ArrayList<CommentInfo> mCommentInfoList = new ArrayList<>();
                                                                            int position = 0;
                                                                            for (DataSnapshot message : dataSnapshots[0].getChildren()) {
                                                                                String isModerated = message.child("isModerated").getValue().toString();
                                                                                String userMessage = message.child("message").getValue().toString();
                                                                                Long timeStamp = Long.parseLong(message.child("timeStamp").getValue().toString());
                                                                                String userId = message.child("userId").getValue().toString();
                                                                                String userName = message.child("userName").getValue().toString();
                                                                                Integer userRating = Integer.parseInt(message.child("userRating").getValue().toString());
                                                                                if (position == 0) {
                                                                                    mLastTimeStamp = timeStamp;
                                                                                }
                                                                                position = position + 1;
                                                                                mCommentInfoList.add(new CommentInfo(isModerated, userMessage, userId,
                                                                                        timeStamp, userName, userRating));
                                                                            }
                                                                            return mCommentInfoList;
                                                                        }

                                                                        @Override
                                                                        protected void onPostExecute(ArrayList<CommentInfo> commentInfoArrayList) {
                                                                            super.onPostExecute(commentInfoArrayList);
                                                                            // The size check runs before the duplicate is
                                                                            // removed, so a full batch of twenty, which appends
                                                                            // nineteen new comments, keeps paging on.
                                                                            if (commentInfoArrayList.size() < 20) {
                                                                                canLoadMoreComments = false;
                                                                                mCommentProgressLayout.setVisibility(View.GONE);
                                                                            } else {
                                                                                canLoadMoreComments = true;
                                                                                mCommentProgressLayout.setVisibility(View.VISIBLE);
                                                                            }
                                                                            // Taken before appending, so it is the adapter
                                                                            // position of the first new row.
                                                                            int currentSize = mCommentInfoList.size();

                                                                            // Sorts this batch newest first so its first element
                                                                            // is the comment that matches the previous cursor.
                                                                            Collections.sort(commentInfoArrayList, new Comparator<CommentInfo>() {
                                                                                public int compare(CommentInfo odto1, CommentInfo odto2) {
                                                                                    return odto2.getTimeStamp().compareTo(odto1.getTimeStamp());
                                                                                }
                                                                            });
                                                                            // the newest entry is the last one already shown
                                                                            if (commentInfoArrayList.size() > 0) {
                                                                                // For example, after a first page with timeStamps
                                                                                // 101 to 120 the cursor is 101; this batch covers 82
                                                                                // to 101, sorts to 101 down to 82, loses 101 here
                                                                                // and appends 100 down to 82.
                                                                                commentInfoArrayList.remove(0);
                                                                            }

                                                                            // Appends to the list the adapter already holds,
                                                                            // rather than building a new adapter, so the scroll
                                                                            // position is kept.
                                                                            for (int i = 0; i < commentInfoArrayList.size(); i++) {
                                                                                mCommentInfoList.add(commentInfoArrayList.get(i));
                                                                            }
                                                                            // Notifies only the appended range, so existing rows
                                                                            // are not rebound.
                                                                            mCommentsRecyclerAdapter.notifyItemRangeInserted(currentSize, commentInfoArrayList.size());
                                                                            // Cleared only here, after a batch has been
                                                                            // appended, which lets the next scroll past the
                                                                            // threshold start another request.
                                                                            isLoadingMoreComments = false;
                                                                        }
                                                                    };
                                                                    // The older-comments snapshot is passed to the
                                                                    // background parse.
                                                                    commentListBackgroundThread.execute(olderCommentsSnapshot);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                Log.w("GifHeaderParser", "loadPost:onCancelled", databaseError.toException());
                                                            }
                                                        }
                                                );
                                    }

                                }
                            }
                        });
                        // Started after the scroll listener is registered; the listener reads
                        // mLastTimeStamp, which is set in doInBackground.
                        commentListBackgroundThread.execute(dataSnapshot);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message
                    Log.w("GifHeaderParser", "loadPost:onCancelled", databaseError.toException());
                }
            };
            // A single-value read: comments posted later do not refresh the list, apart from those
            // added through the review dialog.
            mCommentsQuery.addListenerForSingleValueEvent(mValueEventListener);
        }
    }

    /**
     * Shows the community average of all star ratings, rounded to one decimal place, coloured by
     * band, with the vote count beside it.
     */
    public void setUserScore(Double numberOfVotes, Double sumOfVotes){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            Double userScore;
            // Zero votes skips the division and gives a score of 0.0, which is later shown as "-".
            if(numberOfVotes == 0){
                userScore = 0.0;
            } else {
                // average rounded to one decimal place
                double roundedScore = Math.round(sumOfVotes / numberOfVotes * 10);
                // Dividing the rounded tenths by 10 gives one decimal: a sum of 17 over 4 votes is
                // 4.25, times 10 is 42.5, which rounds to 43 and shows as 4.3.
                userScore = roundedScore / 10;
            }

            if(getContext() != null) {
                // Colour bands: below 1.0, 1.0 to below 2.5, 2.5 to below 4.0, 4.0 to below 4.5,
                // and 4.5 to 5.0; 4.3 falls in the fourth. A score outside 0 to 5 leaves the
                // colour unchanged.
                if (userScore >= 0.0 && userScore < 1.0) {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_85));
                } else if (userScore >= 1.0 && userScore < 2.5) {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_86_90));
                } else if (userScore >= 2.5 && userScore < 4.0) {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_91_95));
                } else if (userScore >= 4.0 && userScore < 4.5) {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_96_99));
                } else if (userScore >= 4.5 && userScore <= 5.0) {
                    mUserScoreValue.setTextColor(ContextCompat.getColor(getContext(), R.color.item_quality_100));
                }
            }

            // The vote count, not the score, decides the dash, so a real average of 0.0 cannot
            // occur while votes exist because ratings run from 1 to 5.
            if(numberOfVotes == 0){
                mUserScoreValue.setText("-");
            } else {
                mUserScoreValue.setText(userScore.toString());
            }
            // intValue drops any fractional part of the stored vote count before it is shown.
            Integer votes = numberOfVotes.intValue();
            mUserScoreNumberOfVotes.setText(votes.toString() + " vote(s)");
        }
    }

    /**
     * Wires the five stars and the two review entry points. Each star handler uses the same
     * pattern with its own value: it reads the user's rating key, then either creates a new rating
     * entry or overwrites the existing one. It fills the stars at once, without waiting for the
     * database.
     */
    public void setStarClickListeners(){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            // One star. The four handlers below repeat this logic and differ only in the rating
            // value and in how many stars are drawn full.
            mStar1Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the key first keeps each user to a single entry per item, whether
                    // rating for the first time or changing a rating.
                    final ValueEventListener usersRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Integer rating = 1;
                            // First rating: the key is stored under the user before the value is
                            // written at the pushed location, which links user and rating.
                            if(dataSnapshot.getValue() == null){
                                mUsersRatingReference.setValue(mRatingsIndividualReference.getKey());
                                mRatingsIndividualReference.setValue(rating);
                                mUserRatingValue = rating;
                            } else {
                                // Re-rating overwrites the value at the user's existing key, so no
                                // second entry is created.
                                String ratingIndividualKey = dataSnapshot.getValue().toString();
                                FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                                        .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                                        .setValue(rating);
                                mUserRatingValue = rating;
                            }
                            // Runs for both the new and the existing rating, so the prompt changes
                            // even on a first rating.
                            mNotRatedText.setText("You rated:");
                            if(getContext() != null) {
                                mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                            }
                            mNotRatedText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    // The database read is asynchronous, so the star drawables below change before
                    // the rating is stored.
                    mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);
                    // Stars left of and including the tapped one are drawn full, the rest empty,
                    // matching setStarsForRating for the same value.
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                }
            });

            // Two stars, using the same read-then-write pattern with a rating of 2.
            mStar2Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ValueEventListener usersRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Integer rating = 2;
                            if(dataSnapshot.getValue() == null){
                                mUsersRatingReference.setValue(mRatingsIndividualReference.getKey());
                                mRatingsIndividualReference.setValue(rating);
                                mUserRatingValue = rating;

                            } else {
                                String ratingIndividualKey = dataSnapshot.getValue().toString();
                                FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                                        .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                                        .setValue(rating);
                                mUserRatingValue = rating;
                            }
                            mNotRatedText.setText("You rated:");
                            if(getContext() != null) {
                                mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                            }
                            mNotRatedText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                }
            });
            // Three stars, using the same read-then-write pattern with a rating of 3.
            mStar3Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ValueEventListener usersRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Integer rating = 3;
                            if(dataSnapshot.getValue() == null){
                                mUsersRatingReference.setValue(mRatingsIndividualReference.getKey());
                                mRatingsIndividualReference.setValue(rating);
                                mUserRatingValue = rating;
                            } else {
                                String ratingIndividualKey = dataSnapshot.getValue().toString();
                                FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                                        .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                                        .setValue(rating);
                                mUserRatingValue = rating;
                            }
                            mNotRatedText.setText("You rated:");
                            if(getContext() != null) {
                                mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                            }
                            mNotRatedText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                }
            });
            // Four stars, using the same read-then-write pattern with a rating of 4.
            mStar4Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ValueEventListener usersRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Integer rating = 4;
                            if(dataSnapshot.getValue() == null){
                                mUsersRatingReference.setValue(mRatingsIndividualReference.getKey());
                                mRatingsIndividualReference.setValue(rating);
                                mUserRatingValue = rating;
                            } else {
                                String ratingIndividualKey = dataSnapshot.getValue().toString();
                                FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                                        .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                                        .setValue(rating);
                                mUserRatingValue = rating;
                            }
                            mNotRatedText.setText("You rated:");
                            if(getContext() != null) {
                                mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                            }
                            mNotRatedText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                }
            });
            // Five stars, the maximum, fills every star.
            mStar5Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ValueEventListener usersRatingListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Integer rating = 5;
                            if(dataSnapshot.getValue() == null){
                                mUsersRatingReference.setValue(mRatingsIndividualReference.getKey());
                                mRatingsIndividualReference.setValue(rating);
                                mUserRatingValue = rating;

                            } else {
                                String ratingIndividualKey = dataSnapshot.getValue().toString();
                                FirebaseDatabase.getInstance().getReference().child("ratingsIndividual")
                                        .child(mBucketName).child(mItemType).child(mItemHash.toString()).child(ratingIndividualKey)
                                        .setValue(rating);
                                mUserRatingValue = rating;
                            }
                            mNotRatedText.setText("You rated:");
                            if(getContext() != null) {
                                mNotRatedText.setTextColor(ContextCompat.getColor(getContext(), R.color.item_color_exotic));
                            }
                            mNotRatedText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                        }
                    };
                    mUsersRatingReference.addListenerForSingleValueEvent(usersRatingListener);
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                }
            });
            // Both the write button and the edit icon open the same dialog; whether it creates or
            // edits a review is decided when the review is saved.
            mWriteAReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUserReview();
                }
            });
            // Editing reuses getUserReview, which prefills the dialog from the review panel.
            mEditReviewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getUserReview();
                }
            });
        }
    }

    /**
     * Opens a dialog for writing or editing the user's review. On submit, a non-blank text is
     * saved either over the user's existing comment or as a new comment, and the visible list is
     * updated to match. The review panel is updated at once, while the database writes happen
     * inside a later read callback.
     */
    public void getUserReview(){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
            // Inflated with a null parent because the dialog supplies its own container through
            // setView.
            View mView = layoutInflaterAndroid.inflate(R.layout.alert_dialog_comment_entry_layout, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getContext());
            alertDialogBuilderUserInput.setView(mView);
            final EditText userInputDialogEditText = mView.findViewById(R.id.review_entry);
            // The done IME action together with a raw text input type keeps the field from adding
            // new lines when the keyboard's action key is pressed, while sentence capitalisation
            // stays on.
            userInputDialogEditText.requestFocus();
            userInputDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            userInputDialogEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Prefills with the current review so that editing starts from the saved text; an
            // empty panel leaves the field blank.
            if(mYourReviewText.getText().toString().length() > 0){
                userInputDialogEditText.setText(mYourReviewText.getText().toString());
            }

            // Cancel needs no code, since the dialog closes itself when either button is pressed.
            alertDialogBuilderUserInput
                    .setMessage("Share your thoughts about this item\n\n" +
                            "(Let's keep it civil. Please remember that using inappropriate language will result in bans.)")
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                }
                            })
                    .setPositiveButton("Submit",
                            new DialogInterface.OnClickListener() {
                                // Runs on Submit; the dialog has already closed, so a blank review
                                // only shows a toast and the text is lost.
                                public void onClick(DialogInterface dialogBox, int id) {
                                    String userReviewText = userInputDialogEditText.getText().toString();
                                    // Checked after trimming, so whitespace-only input counts as
                                    // empty.
                                    if (userReviewText.trim().isEmpty()){
                                        Toast.makeText(getContext(), "Reviews cannot be empty", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Reads the user's comment key at save time rather than
                                        // relying on the earlier load, so the choice between edit
                                        // and create matches the database.
                                        ValueEventListener mSaveReviewListener = new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Uses the activity captured when the dialog was
                                                // opened; the name comes from the "user_preferences"
                                                // file with the default "Anonymous_Guardian", and
                                                // mode 0 is private.
                                                Context context = activity;
                                                String user_name = context.getSharedPreferences("user_preferences",
                                                        0) .getString("current_user_username", "Anonymous_Guardian");
                                                // An existing key means an edit: every field of that
                                                // comment is rewritten, including a new timeStamp,
                                                // and isModerated is set back to "false".
                                                if(dataSnapshot.getValue() != null) {
                                                    String userCommentKey = dataSnapshot.getValue().toString();
                                                    DatabaseReference userCommentReference = FirebaseDatabase.getInstance().getReference()
                                                            .child("comments").child(mItemHash.toString()).child(userCommentKey);
                                                    userCommentReference.child("userName").setValue(user_name);
                                                    // Each child is written with its own setValue call,
                                                    // so the comment is updated field by field rather
                                                    // than in one operation.
                                                    userCommentReference.child("timeStamp").setValue(System.currentTimeMillis());
                                                    userCommentReference.child("isModerated").setValue("false");
                                                    userCommentReference.child("message").setValue(userReviewText);
                                                    // A null rating is stored as 0, the same value as an
                                                    // unrated item.
                                                    if(mUserRatingValue == null){
                                                        mUserRatingValue = 0;
                                                    }
                                                    userCommentReference.child("userRating").setValue(mUserRatingValue);
                                                    userCommentReference.child("userId").setValue(mUserId);
                                                    // Updates the first visible entry whose userId
                                                    // matches; if the comment is not on a loaded page,
                                                    // only the database changes.
                                                    for(int i=0; i < mCommentInfoList.size(); i++){
                                                        if(mCommentInfoList.get(i).getUserId().equals(mUserId)) {
                                                            mCommentInfoList.get(i).setUserName(user_name);
                                                            mCommentInfoList.get(i).setTimeStamp(System.currentTimeMillis());
                                                            mCommentInfoList.get(i).setModerated("false");
                                                            mCommentInfoList.get(i).setMessage(userReviewText);
                                                            mCommentInfoList.get(i).setUserRating(mUserRatingValue);
                                                            // The edited row keeps its position even though its
                                                            // timeStamp is now the newest.
                                                            mCommentsRecyclerAdapter.notifyItemChanged(i);
                                                            break;
                                                        }
                                                    }
                                                    Toast.makeText(context, "Your review was edited successfully.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // No key yet: the review is written to the pushed
                                                    // location with the same six children an edited
                                                    // comment gets.
                                                    mPostReviewReference.child("userName").setValue(user_name);
                                                    mPostReviewReference.child("timeStamp").setValue(System.currentTimeMillis());
                                                    mPostReviewReference.child("isModerated").setValue("false");
                                                    mPostReviewReference.child("message").setValue(userReviewText);
                                                    if(mUserRatingValue == null){
                                                        mUserRatingValue = 0;
                                                    }
                                                    mPostReviewReference.child("userRating").setValue(mUserRatingValue);
                                                    mPostReviewReference.child("userId").setValue(mUserId);
                                                    // The new comment's key is stored under the user, so
                                                    // later saves take the edit branch instead of
                                                    // creating a second comment.
                                                    mUserCommentReference.setValue(mPostReviewReference.getKey());
                                                    // The new review goes to position 0, matching the
                                                    // newest-first order; this needs mCommentInfoList,
                                                    // which the first page load creates.
                                                    mCommentInfoList.add(0, new CommentInfo("false", userReviewText,
                                                            mUserId, System.currentTimeMillis(), user_name, mUserRatingValue));
                                                    mCommentsRecyclerAdapter.notifyItemInserted(0);

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // Getting Post failed, log a message
                                                Log.w("DEVLOG", "loadPost:onCancelled", databaseError.toException());
                                            }
                                        };
                                        // Runs asynchronously, so the three UI updates below
                                        // happen before the review is stored.
                                        mUserCommentReference.addListenerForSingleValueEvent(mSaveReviewListener);
                                        // The write button is replaced by the review panel
                                        // straight away, and the panel text becomes the prefill
                                        // for later edits.
                                        mWriteAReviewButton.setVisibility(View.GONE);
                                        mYourReviewLayout.setVisibility(View.VISIBLE);
                                        mYourReviewText.setText(userReviewText);
                                    }
                                }
                            });

            // Created rather than shown directly so the show listener can recolour the buttons,
            // which only exist once the dialog is shown.
            AlertDialog dialogNotification = alertDialogBuilderUserInput.create();
            // getButton returns the buttons only after show, which is why the colour is set in
            // this callback.
            dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if(getContext() != null) {
                        dialogNotification.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_fragment_background));
                        dialogNotification.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_fragment_background));
                    }
                }
            });
            // Shows the dialog; the submit handlers above run only after this.
            dialogNotification.show();
        }
    }

    /**
     * Draws the stored rating as that many full stars followed by empty ones; the switch is
     * unboxed, so a null rating throws, and values outside 0 to 5 leave the stars as they are.
     */
    public void setStarsForRating(Integer rating){
        FragmentActivity activity = getActivity();
        if(isAdded() && activity  != null){
            // Called from the rating read callbacks, after the view fields have been bound.
            switch (rating) {
                // Zero, used for no rating or a missing entry, empties all five stars.
                case 0: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    break;
                }
                case 1: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    break;
                }
                case 2: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    break;
                }
                case 3: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    break;
                }
                case 4: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_empty, null));
                    break;
                }
                case 5: {
                    mStar1Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar2Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar3Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar4Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    mStar5Icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_star_full, null));
                    break;
                }
            }
        }
    }

    /**
     * Adds nothing to the base class; every Firebase listener in this class is a single-value
     * listener, which the library detaches after its one callback.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

    }
}
