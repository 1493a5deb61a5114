/*
 * Displays one item's user comments, each row showing the author, up to two numeric ratings, a
 * date, the text and a community score with upvote and downvote icons. onBindViewHolder fills a
 * row from the shared comment list, and a null entry turns the row into a progress placeholder. A
 * vote click reads the user's earlier vote from the rated-comments map. It then runs a Firebase
 * transaction on the comment's communityScore, writes or removes the user's vote record, updates
 * the map and adjusts the list entry and row locally. The list and map are the caller's own
 * objects, mutated in place here.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CommunityScoreInfo;
import com.zenlenia.destinyinventorymanager.dataModels.UserCommentInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ItemCommentsRecyclerAdapter extends RecyclerView.Adapter<ItemCommentsRecyclerAdapterViewHolder> {

    //Private Vars
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Private Objects
    private final Context mContext;
    /**
     * Item key used as a path segment in both the user's ratedComments node and the shared
     * comments node that holds each communityScore.
     */
    private final long mItemHash;
    /**
     * Same list object the caller passed in. Null entries are rows still to be filled, and vote
     * handling writes communityScore straight into its entries, so the caller sees those changes.
     */
    private final ArrayList<UserCommentInfo> mList;
    /**
     * Keyed by commentId, it holds the user's vote (rating 1 or -1) with the time it was cast.
     * Each vote click updates it so the next click on the same comment starts from the new state.
     */
    private final HashMap<String, CommunityScoreInfo> mRatedCommentsMap;
    /**
     * When false, no click listeners are attached and both vote icons are dimmed to 0.2 alpha.
     */
    private final boolean shouldAllowUserRating;

    public ItemCommentsRecyclerAdapter(Context c,
                                       long itemHash,
                                       HashMap<String, CommunityScoreInfo> ratedCommentsMap,
                                       boolean shouldAllowUserRating,
                                       ArrayList<UserCommentInfo> list) {
        mContext = c;
        mItemHash = itemHash;
        mList = list;
        mRatedCommentsMap = ratedCommentsMap;
        this.shouldAllowUserRating = shouldAllowUserRating;
    }

    @NonNull
    @Override
    public ItemCommentsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item_comments, parent, false);
        return new ItemCommentsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        // A null entry is allowed and renders the progress layout instead of a comment.
        UserCommentInfo comment = mList.get(position);

        if (comment != null) {
            // The setters read fields of the entry, so they run only on a non-null one.
            // showComments and setMargins then make the row visible and space it, which matters
            // when a recycled holder last showed a placeholder.
            setUserName(holder, position);
            setRatings(holder, position);
            setDate(holder, position);
            setUserComment(holder, position);
            setCommentRatingOptions(holder, position);
            setClickListeners(holder);

            showComments(holder);
            setMargins(holder, position);
        } else {
            showProgress(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //UI Helpers
    private void setUserName(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewUserName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        String username;
        // Names longer than 26 characters are cut to their first 26 and followed by an ellipsis,
        // e.g. a 30-character name shows 26 characters plus the ellipsis. Names of 26 or fewer are
        // shown whole.
        if (mList.get(position).userName.length() > 26) {
            username = mList.get(position).userName.substring(0, 26);
            username += "\u2026";
        } else {
            username = mList.get(position).userName;
        }
        holder.mTextViewUserName.setText(username);
        // The current user's own comment gets the colorPower tint. The color is set in both
        // branches so a recycled row does not keep the other tint.
        if (mList.get(position).userId.equals(mCommonFunctions.getMembershipId(mContext))) {
            holder.mTextViewUserName.setTextColor(ContextCompat.getColor(mContext, R.color.colorPower));
        } else {
            holder.mTextViewUserName.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray));
        }
    }

    private void setRatings(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewR1.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewR2.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        int r1 = mList.get(position).r1;
        int r2 = mList.get(position).r2;

        // A rating of 0 means none and hides that rating's whole layout, icon and number together;
        // e.g. r1 = 4, r2 = 0 shows only the first badge.
        if (r1 != 0) {
            holder.mTextViewR1.setText(String.valueOf(r1));
            holder.mImageViewR1.setColorFilter(mContext.getResources().getColor(R.color.colorProgressionValor), PorterDuff.Mode.SRC_IN);
            holder.mLinearLayoutR1.setVisibility(View.VISIBLE);
        } else {
            holder.mLinearLayoutR1.setVisibility(View.GONE);
        }

        if (r2 != 0) {
            holder.mTextViewR2.setText(String.valueOf(r2));
            holder.mImageViewR2.setColorFilter(mContext.getResources().getColor(R.color.colorProgressionCompetitiveDivision), PorterDuff.Mode.SRC_IN);
            holder.mLinearLayoutR2.setVisibility(View.VISIBLE);
        } else {
            holder.mLinearLayoutR2.setVisibility(View.GONE);
        }
    }

    private void setDate(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewDate.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        // date holds epoch milliseconds and is shown as abbreviated month, day and four-digit year
        // in the default locale and time zone. A new formatter is built on every bind.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
        Date date = new Date(mList.get(position).date);
        holder.mTextViewDate.setText(simpleDateFormat.format(date));
    }

    private void setUserComment(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewComment.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewComment.setText(mList.get(position).comment);
    }

    private void setCommentRatingOptions(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        holder.mTextViewCommunityScore.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewCommunityScore.setText(String.valueOf(mList.get(position).communityScore));

        UserCommentInfo comment = mList.get(position);
        // A stored vote counts only when its date is later than the comment's date. An older vote,
        // or none at all, shows the neutral state; e.g. a vote dated 1000 on a comment dated 2000
        // renders as not voted.
        if (mRatedCommentsMap.get(comment.commentId) != null){
            if (mRatedCommentsMap.get(comment.commentId).date > comment.date) {
                int commentRating = mRatedCommentsMap.get(comment.commentId).rating;

                if (commentRating == 1) {
                    setAsUpvoted(holder);
                } else if (commentRating == -1) {
                    setAsDownvoted(holder);
                }
            } else {
                setAsNotVoted(holder);
            }
        } else {
            setAsNotVoted(holder);
        }
    }

    /**
     * Each vote style clears the opposite icon's filter and recolors the score, since a recycled
     * holder may still show the other state.
     */
    private void setAsUpvoted(ItemCommentsRecyclerAdapterViewHolder holder) {
        holder.mImageViewUpvote.setColorFilter(mContext.getResources().getColor(R.color.colorToastGreen), PorterDuff.Mode.SRC_IN);
        holder.mImageViewDownvote.setColorFilter(null);
        holder.mTextViewCommunityScore.setTextColor(ContextCompat.getColor(mContext, R.color.colorToastGreen));
    }

    private void setAsDownvoted(ItemCommentsRecyclerAdapterViewHolder holder) {
        holder.mImageViewDownvote.setColorFilter(mContext.getResources().getColor(R.color.colorToastRed), PorterDuff.Mode.SRC_IN);
        holder.mImageViewUpvote.setColorFilter(null);
        holder.mTextViewCommunityScore.setTextColor(ContextCompat.getColor(mContext, R.color.colorToastRed));
    }

    private void setAsNotVoted(ItemCommentsRecyclerAdapterViewHolder holder) {
        holder.mImageViewUpvote.setColorFilter(null);
        holder.mImageViewDownvote.setColorFilter(null);
        holder.mTextViewCommunityScore.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGray));
    }

    private void setClickListeners(ItemCommentsRecyclerAdapterViewHolder holder) {
        if (shouldAllowUserRating) {
            // Four cases: an existing upvote is removed (-1), an existing downvote flips to upvote
            // (+2), and an outdated or absent vote becomes a new upvote (+1).
            holder.mImageViewUpvote.setOnClickListener(v -> {
                UserCommentInfo comment;

                // A holder that is detached or awaiting layout has no adapter position, so there
                // is no entry to vote on and the click does nothing.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    comment = mList.get(holder.getAdapterPosition());
                } else {
                    return;
                }

                // Same validity rule as setCommentRatingOptions: a vote not later than the
                // comment's date is treated as no vote, so the click creates a fresh upvote.
                if (mRatedCommentsMap.get(comment.commentId) != null){
                    if (mRatedCommentsMap.get(comment.commentId).date > comment.date) {
                        int commentRating = mRatedCommentsMap.get(comment.commentId).rating;

                        // The change given to the transaction and to updateCommunityScore must
                        // match. Removing an upvote subtracts 1, e.g. a score of 5 that includes
                        // this upvote shows 4 at once, and the transaction's result later replaces
                        // it with the server's value.
                        if (commentRating == 1) {
                            //User is changing their existing upvote to none
                            getMostRecentCommunityScore(comment.commentId, -1, holder.mTextViewCommunityScore);

                            //Update Database
                            FirebaseDatabase.getInstance().getReference()
                                    .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                    .child("comments").child(String.valueOf(mItemHash))
                                    .child("ratedComments").child(comment.commentId).removeValue();

                            //Update Map
                            mRatedCommentsMap.remove(comment.commentId);

                            //Update User Interface
                            updateCommunityScore(holder, -1);
                            setAsNotVoted(holder);
                        } else if (commentRating == -1) {
                            //User is changing their existing downvote to upvote
                            CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), 1);
                            // Flipping a downvote to an upvote moves the score by 2, dropping the
                            // -1 and adding +1, e.g. 3 becomes 5. The new record carries the
                            // current time, so it is later than the comment's date and counts as
                            // valid.
                            getMostRecentCommunityScore(comment.commentId, 2, holder.mTextViewCommunityScore);

                            //Update Database
                            FirebaseDatabase.getInstance().getReference()
                                    .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                    .child("comments").child(String.valueOf(mItemHash))
                                    .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                            //Update Map
                            mRatedCommentsMap.put(comment.commentId, ratedComment);

                            //Update User Interface
                            updateCommunityScore(holder, 2);
                            setAsUpvoted(holder);
                        }
                    } else {
                        //User is creating a new upvote
                        CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), 1);
                        // The earlier record exists but predates the comment, so setValue
                        // overwrites it and the score gets +1 as for a first vote, not +2 as for a
                        // flip.
                        getMostRecentCommunityScore(comment.commentId, 1, holder.mTextViewCommunityScore);

                        //Update Database
                        FirebaseDatabase.getInstance().getReference()
                                .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                .child("comments").child(String.valueOf(mItemHash))
                                .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                        //Update Map
                        mRatedCommentsMap.put(comment.commentId, ratedComment);

                        //Update User Interface
                        updateCommunityScore(holder, 1);
                        setAsUpvoted(holder);
                    }
                } else {
                    //User is creating a new upvote
                    CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), 1);
                    // No record in the map: store a new upvote record with the current time and
                    // add 1.
                    getMostRecentCommunityScore(comment.commentId, 1, holder.mTextViewCommunityScore);

                    //Update Database
                    FirebaseDatabase.getInstance().getReference()
                            .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                            .child("comments").child(String.valueOf(mItemHash))
                            .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                    //Update Map
                    mRatedCommentsMap.put(comment.commentId, ratedComment);

                    //Update User Interface
                    updateCommunityScore(holder, 1);
                    setAsUpvoted(holder);
                }
            });

            // Mirrors the upvote handler with the signs swapped: upvote to downvote is -2,
            // removing a downvote is +1, and a new or outdated vote becomes a downvote of -1.
            holder.mImageViewDownvote.setOnClickListener(v -> {
                UserCommentInfo comment;

                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    comment = mList.get(holder.getAdapterPosition());
                } else {
                    return;
                }

                if (mRatedCommentsMap.get(comment.commentId) != null){
                    if (mRatedCommentsMap.get(comment.commentId).date > comment.date) {
                        int commentRating = mRatedCommentsMap.get(comment.commentId).rating;

                        if (commentRating == 1) {
                            //User is changing their existing upvote to downvote
                            CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), -1);
                            // e.g. a score of 5 that includes this user's upvote becomes 3 once
                            // the upvote is removed and the downvote added.
                            getMostRecentCommunityScore(comment.commentId, -2, holder.mTextViewCommunityScore);

                            //Update Database
                            FirebaseDatabase.getInstance().getReference()
                                    .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                    .child("comments").child(String.valueOf(mItemHash))
                                    .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                            //Update Map
                            mRatedCommentsMap.put(comment.commentId, ratedComment);

                            //Update User Interface
                            updateCommunityScore(holder, -2);
                            setAsDownvoted(holder);
                        } else if (commentRating == -1) {
                            //User is changing their existing downvote to none
                            getMostRecentCommunityScore(comment.commentId, 1, holder.mTextViewCommunityScore);

                            //Update Database
                            FirebaseDatabase.getInstance().getReference()
                                    .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                    .child("comments").child(String.valueOf(mItemHash))
                                    .child("ratedComments").child(comment.commentId).removeValue();

                            //Update Map
                            mRatedCommentsMap.remove(comment.commentId);

                            //Update User Interface
                            updateCommunityScore(holder, 1);
                            // Removing a downvote deletes both the database record and the map
                            // entry, so the next click on this comment takes the no-record branch.
                            setAsNotVoted(holder);
                        }
                    } else {
                        //User is creating a new downvote
                        CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), -1);
                        getMostRecentCommunityScore(comment.commentId, -1, holder.mTextViewCommunityScore);

                        //Update Database
                        FirebaseDatabase.getInstance().getReference()
                                .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                                .child("comments").child(String.valueOf(mItemHash))
                                .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                        //Update Map
                        mRatedCommentsMap.put(comment.commentId, ratedComment);

                        //Update User Interface
                        updateCommunityScore(holder, -1);
                        setAsDownvoted(holder);
                    }
                } else {
                    //User is creating a new downvote
                    CommunityScoreInfo ratedComment = new CommunityScoreInfo(mCommonFunctions.getCurrentTimeInMillis(), -1);
                    getMostRecentCommunityScore(comment.commentId, -1, holder.mTextViewCommunityScore);

                    //Update Database
                    FirebaseDatabase.getInstance().getReference()
                            .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                            .child("comments").child(String.valueOf(mItemHash))
                            .child("ratedComments").child(comment.commentId).setValue(ratedComment);

                    //Update Map
                    mRatedCommentsMap.put(comment.commentId, ratedComment);

                    //Update User Interface
                    updateCommunityScore(holder, -1);
                    setAsDownvoted(holder);
                }
            });
        } else {
            //If user can't currently rate the comment, then pressing the rate buttons won't update anything
            holder.mImageViewUpvote.setAlpha(0.2f);
            holder.mImageViewDownvote.setAlpha(0.2f);
        }
    }

    /**
     * Adds change to the comment's communityScore on the server inside a Firebase transaction,
     * whose handler may run more than once with fresh data before it commits. On success, the
     * committed value replaces the communityScore of the first list entry with this commentId and
     * the given TextView's text. This overrides the local value that updateCommunityScore set.
     */
    private void getMostRecentCommunityScore(String commentId, int change, TextView textViewCommunityScore) {
        FirebaseDatabase.getInstance().getReference().child("v2").child("comments")
                .child(String.valueOf(mItemHash)).child(commentId).child("communityScore").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer currentScore = mutableData.getValue(Integer.class);
                // Returning the data untouched keeps a missing score from being created with just
                // the change as its value.
                if (currentScore == null) {
                    return Transaction.success(mutableData);
                }

                //Update Database
                mutableData.setValue(currentScore + change);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                // Errors are only logged; the locally adjusted score stays as updateCommunityScore
                // set it.
                if (error != null) {
                    Log.d("The Vault", "onCancelled: " + error.toException());
                    return;
                }
                // Only a committed transaction whose snapshot holds an integer updates the list
                // and row.
                if (committed && dataSnapshot != null && mContext != null) {
                    Integer newScore = dataSnapshot.getValue(Integer.class);
                    if (newScore == null) {
                        return;
                    }

                    //Update Arraylist
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).commentId.equals(commentId)) {
                            mList.get(i).communityScore = newScore;
                            textViewCommunityScore.setText(String.valueOf(newScore));
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds change to the entry at the holder's current adapter position and shows it at once, e.g.
     * 4 with change -1 shows 3. Callers reach it only after the click handler's NO_POSITION check.
     */
    private void updateCommunityScore(ItemCommentsRecyclerAdapterViewHolder holder, int change) {
        mList.get(holder.getAdapterPosition()).communityScore = mList.get(holder.getAdapterPosition()).communityScore + change;
        holder.mTextViewCommunityScore.setText(String.valueOf(mList.get(holder.getAdapterPosition()).communityScore));
    }

    private void showComments(ItemCommentsRecyclerAdapterViewHolder holder) {
        holder.mLinearLayoutMain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha12));
        holder.mLinearLayoutProgress.setVisibility(View.GONE);
        holder.mLinearLayoutMain.setVisibility(View.VISIBLE);
    }

    /**
     * Placeholder rows also get a transparent background, while showComments restores the tinted
     * one.
     */
    private void showProgress(ItemCommentsRecyclerAdapterViewHolder holder) {
        holder.mLinearLayoutMain.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransparent));
        holder.mLinearLayoutMain.setVisibility(View.GONE);
        holder.mLinearLayoutProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The last row gets no margins and every other row a 5 dp bottom margin. Margins are rewritten
     * on every bind because a holder is reused at other positions, and the layout params object is
     * changed in place.
     */
    private void setMargins(ItemCommentsRecyclerAdapterViewHolder holder, int position) {
        LinearLayout relativeLayoutItemComment = holder.mLinearLayoutMain;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) relativeLayoutItemComment.getLayoutParams();

        if (position == mList.size() - 1) {
            //If the last item in the list, leave no margins
            params.setMargins(0, 0, 0, 0);
        } else {
            //If not the last item in the list, include bottom margin
            params.setMargins(0, 0, 0, mCommonFunctions.convertDpToPx(mContext, 5));
        }
    }

    //Interface Functions
    public void loadMoreComments(int curSize, int newSize) {
        // These methods only notify, so the caller must change the shared list first. Here newSize
        // is passed as the item count, so (10, 10) rebinds positions 10 to 19.
        notifyItemRangeChanged(curSize,  newSize);
    }

    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    public void addUserComment() {
        // The new comment must already be at index 0 of the shared list, since only that position
        // is announced.
        notifyItemInserted(0);
    }

    public void updateUserComment(int position) {
        notifyItemChanged(position);
    }

    public void reloadComments() {
        // Rebinds every row, picking up any bulk change to the list or to the rated-comments map.
        notifyDataSetChanged();
    }

}
