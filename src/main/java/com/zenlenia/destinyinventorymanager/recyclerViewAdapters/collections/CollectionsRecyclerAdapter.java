/*
 * Fills a list of presentation nodes in one of two modes fixed at construction by
 * mPresentationNodeIndex. Mode 0 shows a tall icon with an uppercase name and a two-colour
 * "progress / completion" line, and mode 1 shows only a wide icon that is dimmed until its
 * progress equals its completion value. onCreateViewHolder, onBindViewHolder and
 * setOnClickListeners all switch on the same index, so a new mode needs a case in each of them. A
 * tap stores the chosen definition in the DataStorage singleton and then starts
 * CollectiblesActivity with the index as an extra.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.CollectiblesActivity;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;

public class CollectionsRecyclerAdapter extends RecyclerView.Adapter<CollectionsRecyclerViewHolder> {

    /**
     * This is a recycler adapter used for populating the collections sections
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    // this determines what type of presentation node is being viewed
    private final int mPresentationNodeIndex;
    private final Context mContext;
    /**
     * Not final because updateValues replaces it, and it holds the caller's list reference rather
     * than a copy.
     */
    private ArrayList<PresentationNodeFullDefinition> mList;

    public CollectionsRecyclerAdapter(Context context,
                                      ArrayList<PresentationNodeFullDefinition> list,
                                      int presentationNodeIndex) {
        mContext = context;
        mList = list;
        mPresentationNodeIndex = presentationNodeIndex;
    }

    @NonNull
    @Override
    public CollectionsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The layout is chosen by mode, not by viewType, so every row in one adapter uses the same
        // layout.
        switch (mPresentationNodeIndex) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_collections_items, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_collections_badges, parent, false);
                break;
        }
        return new CollectionsRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionsRecyclerViewHolder holder, int position) {
        // Mode 0 binds the icon, name and progress, while mode 1 binds only the icon.
        switch (mPresentationNodeIndex) {
            case 0:
                setIcon(holder, position);
                setNameAndProgress(holder, position);
                break;
            case 1:
                setIcon(holder, position);
                break;
        }
        // Listeners are set again on every bind, and they read the position at click time, so they
        // stay correct after rows move.
        setOnClickListeners(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setIcon(@NonNull CollectionsRecyclerViewHolder holder, int position) {
        switch (mPresentationNodeIndex) {
            case 0:
                // Each mode uses its own fixed aspect ratio for the icon.
                holder.mSimpleDraweeViewCollectionIcon.setAspectRatio(0.84745765f);
                break;
            case 1:
                holder.mSimpleDraweeViewCollectionIcon.setAspectRatio(1.6507937f);
                ObjectiveInfo objectiveInfo = mList.get(position).getObjectiveInfo();
                // For example, progress 3 of 5 gives alpha 0.4 and 5 of 5 gives 1.0. Because the
                // test is !=, progress above completion also dims the icon. Both branches set
                // alpha, so a recycled holder never keeps a previous row's dimming.
                if (objectiveInfo.getProgressValue() != objectiveInfo.getCompletionValue()) {
                    holder.mSimpleDraweeViewCollectionIcon.setAlpha(0.4f);
                } else {
                    holder.mSimpleDraweeViewCollectionIcon.setAlpha(1.0f);
                }
                break;
        }
        // The icon address is a fixed host followed by the relative path from the definition.
        holder.mSimpleDraweeViewCollectionIcon
                .setImageURI("https://www.bungie.net" + mList.get(position).getIconUrl());
    }

    private void setNameAndProgress(@NonNull CollectionsRecyclerViewHolder holder, int position) {
        // set the name
        holder.mTextViewCollectionName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewCollectionProgress.setTypeface(mCommonFunctions.getRegularFont(mContext));
        // toUpperCase() uses the default locale.
        holder.mTextViewCollectionName.setText(
                mList.get(position).getName().toUpperCase());
        // set the progress
        String currentProgress =
                String.valueOf(mList.get(position).getObjectiveInfo().getProgressValue());
        String maxProgress = " / " + mList.get(position).getObjectiveInfo().getCompletionValue();
        Spannable wordToSpan = new SpannableString(currentProgress);
        wordToSpan.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWhite)),
                0,
                wordToSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTextViewCollectionProgress.setText(wordToSpan);
        wordToSpan = new SpannableString(maxProgress);
        wordToSpan.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mContext,
                        R.color.colorWhiteTransparentAlpha54)),
                0,
                wordToSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds the second span after the first, so both colours stay, whereas calling
        // setText here would drop "12".
        holder.mTextViewCollectionProgress.append(wordToSpan);
    }

    private void setOnClickListeners(@NonNull final CollectionsRecyclerViewHolder holder) {
        switch (mPresentationNodeIndex) {
            case 0:
                holder.mLinearLayoutCollectionsMain.setOnClickListener(view -> {
                    // NO_POSITION means the holder has no current adapter position, for example
                    // while its item is being removed, so such clicks are ignored.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        PresentationNodeFullDefinition definition =
                                mList.get(holder.getAdapterPosition());
                        // The definition reaches the next screen through the shared DataStorage
                        // rather than the intent, so it must be stored before startActivity.
                        mDataStorage.setPresentationNodeFullDefinition(definition);

                        Intent intent = new Intent(mContext, CollectiblesActivity.class);
                        intent.putExtra("presentation_node_index", mPresentationNodeIndex);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 1:
                // In mode 1 the icon itself is the click target, unlike the whole row in mode 0.
                holder.mSimpleDraweeViewCollectionIcon.setOnClickListener(view -> {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        PresentationNodeFullDefinition definition =
                                mList.get(holder.getAdapterPosition());
                        // A node with an empty child list ignores the tap, so no activity is
                        // started.
                        if (definition.getChildPresentationNodesList().size() > 0) {
                            mDataStorage.setPresentationNodeFullDefinition(definition);

                            Intent intent = new Intent(mContext, CollectiblesActivity.class);
                            intent.putExtra("presentation_node_index", mPresentationNodeIndex);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Replaces the list reference and redraws every row, because no finer change is reported.
     */
    public void updateValues(ArrayList<PresentationNodeFullDefinition> presentationArrayList) {
        mList = presentationArrayList;
        notifyDataSetChanged();
    }
}
