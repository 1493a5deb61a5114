/*
 * Binds a list of progression records to rows of a RecyclerView, one row per record.
 * onBindViewHolder fills each row in four steps, reading the record at that position: the two
 * names, the step icon, the circular progress bar, and then the rank icon with the numeric values.
 * getItemCount and every binding step read the same list reference. updateValues swaps that
 * reference and triggers a full rebind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressionFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class CharacterProgressionsRecyclerAdapter extends
        RecyclerView.Adapter<CharacterProgressionsRecyclerAdapterViewHolder> {

    // Private member variables
    private final Context mContext;
    /**
     * One helper instance per adapter supplies the fonts and the image loading for every row.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Not final because updateValues replaces it, and it must be non-null because getItemCount
     * calls size on it.
     */
    private ArrayList<ProgressionFullDefinition> mList;

    // Constructor
    public CharacterProgressionsRecyclerAdapter(
            Context context,
            ArrayList<ProgressionFullDefinition> list){

        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public CharacterProgressionsRecyclerAdapterViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int i){

        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_character_progressions, parent, false
        );
        return new CharacterProgressionsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull CharacterProgressionsRecyclerAdapterViewHolder Holder,
            int position){

        // Each step sets every view it touches, on every branch, so a recycled row keeps nothing
        // from the position it showed before.
        setRankAndStepName(Holder, position);
        setStepIcon(Holder, position);
        setProgressBar(Holder, position);
        setProgressDetails(Holder, position);
    }

    @Override
    public int getItemCount(){

        return mList.size();
    }

    private void setRankAndStepName(
            CharacterProgressionsRecyclerAdapterViewHolder Holder,
            int position){

        Holder.mTextViewProgressionName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        Holder.mTextViewStepName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        Holder.mTextViewProgressionName.setText(
                mList.get(position).getProgressionName());
        // getStepName must be non-null, and it is upper-cased for display, so a step name of "rank
        // two" shows as "RANK TWO".
        Holder.mTextViewStepName.setText(
                mList.get(position).getStepName().toUpperCase());
    }

    private void setStepIcon(
            CharacterProgressionsRecyclerAdapterViewHolder Holder,
            int position){

        // An aspect ratio of 1.0 keeps the drawee square, with its height following its width.
        Holder.mSimpleDraweeViewStepIcon.setAspectRatio(1.0f);
        // The record holds a relative icon path, which is appended to a fixed host prefix to form
        // the full URL.
        Holder.mSimpleDraweeViewStepIcon.setImageURI(
            "https://www.bungie.net" +
                    mList.get(position).getStepIconUrl());
    }

    private void setProgressBar(
            CharacterProgressionsRecyclerAdapterViewHolder Holder,
            int position){

        // The numeric hash is turned into its decimal string to match the case labels. Three
        // specific hashes each get their own drawable, and any other hash falls through to the
        // default drawable.
        switch(String.valueOf(mList.get(position).getProgressionHash())){

            case "2206541810":
                Holder.mProgressBarProgression.setProgressDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.circular_progress_bar_crucible));
                break;

            case "198624022":
                Holder.mProgressBarProgression.setProgressDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.circular_progress_bar_clan));
                break;

            case "599071390":
                Holder.mProgressBarProgression.setProgressDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.circular_progress_bar_iron_banner));
                break;

            default:
                Holder.mProgressBarProgression.setProgressDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.circular_progress_bar_competitive_division));
        }
        // Max is set before progress so that the new progress is not clamped by the previous row's
        // max. For example, nextLevelAt 1000 with progressToNextLevel 250 fills a quarter of the
        // ring.
        Holder.mProgressBarProgression.setMax(mList.get(position).getNextLevelAt());
        Holder.mProgressBarProgression.setProgress(mList.get(position).getProgressToNextLevel());
    }

    private void setProgressDetails(
            CharacterProgressionsRecyclerAdapterViewHolder Holder,
            int position){

        // The URL is compared against one fixed placeholder path, so getRankIconUrl must be
        // non-null; every other value, an empty string included, takes the load branch.
        if(!mList.get(position).getRankIconUrl().equals("/img/misc/missing_icon.png")){

            // If the rank icon isn't the missing icon url, load it and set
            // visibility to VISIBLE
            mCommonFunctions.loadImageWithPlaceholder(
                    mContext,
                    mList.get(position).getRankIconUrl(),
                    Holder.mImageViewRankIcon,
                    R.drawable.transparent_placeholder_96x96);

            Holder.mImageViewRankIcon.setVisibility(View.VISIBLE);

        } else {

            // If the icon url is the missing icon url, leave it hidden
            Holder.mImageViewRankIcon.setVisibility(View.GONE);
        }

        Holder.mTextViewCurrentProgressValue.setTypeface(mCommonFunctions.getRegularFont(mContext));
        Holder.mTextViewFractionValue.setTypeface(mCommonFunctions.getRegularFont(mContext));

        String currentProgressValue =
                String.valueOf(mList.get(position).getCurrentProgress());

        // For example, progressToNextLevel 250 and nextLevelAt 1000 give "(250/1000)", shown next
        // to the separate currentProgress total.
        String fractionValue = "(" +
                mList.get(position).getProgressToNextLevel() + "/" + mList.get(position).getNextLevelAt()
                + ")";

        Holder.mTextViewCurrentProgressValue.setText(currentProgressValue);
        Holder.mTextViewFractionValue.setText(fractionValue);
    }

    public void updateValues(
            ArrayList<ProgressionFullDefinition> list){

        mList = list;
        // The whole data set is marked as changed, so every visible row is rebound from the new
        // list.
        notifyDataSetChanged();
    }
}
