/*
 * Shows a row of star icons for one rating category of an item and saves the user's choice to
 * Firebase. Each list entry says whether its star is filled. Tapping a star fills it and every
 * star before it, saves a rating of its position plus one, and reports that rating to an optional
 * listener. The category sets the star tint and the database node, and the user's node keeps the
 * key of their entry under individualRatings so later ratings overwrite that same entry.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.reviewsFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.UserRatingInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class StarRatingRecyclerAdapter extends RecyclerView.Adapter<StarRatingRecyclerAdapterViewHolder> {

    //Listeners
    private UserRatingListener mUserRatingListener;

    //Private Vars
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Private Objects
    private final Context mContext;
    /**
     * Values 0, 1 and 2 each pick a tint in setStar, and any other value leaves the filter
     * unchanged. 0 and 2 share the r1 database node, and every other value uses r2.
     */
    private final int mRatingType;
    private final long mItemHash;
    /**
     * A tap replaces this with a fresh five-entry list, after which the caller's original list no
     * longer drives the display.
     */
    private ArrayList<Boolean> mList;

    public StarRatingRecyclerAdapter(Context c,
                                     int ratingType,
                                     long itemHash,
                                     ArrayList<Boolean> list) {
        mContext = c;
        mRatingType = ratingType;
        mItemHash = itemHash;
        mList = list;
    }

    public void setUserRatingListener(UserRatingListener userRatingListener){
        mUserRatingListener = userRatingListener;
    }

    @NonNull
    @Override
    public StarRatingRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_star_rating, parent, false);
        return new StarRatingRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StarRatingRecyclerAdapterViewHolder holder, int position) {
        setStar(holder, position);
        setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setStar(StarRatingRecyclerAdapterViewHolder holder, int position) {
        if (mList.get(position)) {
            holder.mImageViewStarRating.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_filled_24dp));
        } else {
            holder.mImageViewStarRating.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_outline_24dp));
        }

        switch (mRatingType) {
            case 0:
                holder.mImageViewStarRating.setColorFilter(mContext.getResources().getColor(R.color.colorProgressionValor), PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                holder.mImageViewStarRating.setColorFilter(mContext.getResources().getColor(R.color.colorProgressionCompetitiveDivision), PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                holder.mImageViewStarRating.setColorFilter(mContext.getResources().getColor(R.color.colorProgressionTrials), PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void setOnClickListener(StarRatingRecyclerAdapterViewHolder holder) {
        holder.mImageViewStarRating.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // position is zero-based, so tapping the third star (position 2) yields a rating
                // of 3.
                int position = holder.getAdapterPosition();

                setNewList(position);

                int rating = position + 1;
                setRating(rating);

                // The listener is set through setUserRatingListener; without one the rating is
                // still saved.
                if (mUserRatingListener != null) {
                    mUserRatingListener.onUserRated(rating);
                }
            }
        });
    }

    /**
     * Builds exactly five entries regardless of the current list size, e.g. position 2 gives true,
     * true, true, false, false. notifyDataSetChanged then rebinds every star, which also
     * reattaches the click listeners.
     */
    private void setNewList(int position) {
        ArrayList<Boolean> newRatingList = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            if (i < position + 1) {
                newRatingList.add(true);
            } else {
                newRatingList.add(false);
            }
        }
        mList = newRatingList;
        notifyDataSetChanged();
    }

    private void setRating(final int userRating) {
        //Rating types 0 and 2 are stored under "r1", all others under "r2"
        final String ratingNodeIdentifier;

        switch (mRatingType) {
            case 0:
            case 2:
                ratingNodeIdentifier = "r1";
                break;
            default:
                ratingNodeIdentifier = "r2";
                break;
        }

        //Database References
        final DatabaseReference userRatingReference = FirebaseDatabase.getInstance().getReference()
                .child("v2").child("users").child(mCommonFunctions.getMembershipId(mContext))
                .child("ratings").child(String.valueOf(mItemHash)).child(ratingNodeIdentifier);

        // push() makes a new unique key locally. That node is written only in the no-rating
        // branch, where its key is also stored under the user's node.
        final DatabaseReference individualRatingReference = FirebaseDatabase.getInstance().getReference()
                .child("v2").child("individualRatings").child(String.valueOf(mItemHash)).child(ratingNodeIdentifier).push();

        //Update Database
        userRatingReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserRatingInfo userRatingInfo = new UserRatingInfo(userRating, mCommonFunctions.getCurrentTimeInMillis());

                // The user node stores only the key of the user's entry under individualRatings,
                // not the rating itself.
                if (dataSnapshot.getValue() == null) {
                    //No rating exists for user
                    userRatingReference.setValue(individualRatingReference.getKey());

                    individualRatingReference.setValue(userRatingInfo);
                } else {
                    //The user has an existing rating for the item hash
                    String key = dataSnapshot.getValue().toString();

                    // Reusing the stored key makes a changed rating replace the earlier entry
                    // rather than add a second one.
                    FirebaseDatabase.getInstance().getReference()
                            .child("v2").child("individualRatings").child(String.valueOf(mItemHash))
                            .child(ratingNodeIdentifier).child(key).setValue(userRatingInfo.toMap());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read is only logged: nothing is written, and the stars keep the new
                // selection.
                Log.d("The Vault", "onCancelled: " + error.toException());
            }
        });
    }

    /**
     * Called with position plus one right after the save has been started, without waiting for it
     * to finish.
     */
    public interface UserRatingListener{
        void onUserRated(int rating);
    }

}
