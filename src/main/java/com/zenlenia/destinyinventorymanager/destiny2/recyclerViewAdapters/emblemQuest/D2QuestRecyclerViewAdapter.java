/*
 * Binds quest objectives to rows that show a description, a progress text and a tinted, vertically
 * stretched progress bar. onCreateViewHolder inflates the row and stores its context, which
 * onBindViewHolder then uses to look up the bar colour. Each bind picks one of two display modes
 * from the objective's progress value type: a percentage out of 100, or the raw progress over the
 * completion count.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.emblemQuest;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.QuestRecyclerInfo;

import java.util.ArrayList;

public class D2QuestRecyclerViewAdapter extends RecyclerView.Adapter<D2QuestRecyclerAdapterViewHolder> {

    private ArrayList <QuestRecyclerInfo> mQuestObjectiveList;
    /**
     * Set in onCreateViewHolder; RecyclerView creates a holder before it binds it, so
     * onBindViewHolder finds this already set.
     */
    private Context mContext;

    public D2QuestRecyclerViewAdapter(ArrayList<QuestRecyclerInfo> questObjectiveList) {
        mQuestObjectiveList = questObjectiveList;
    }

    @Override
    public D2QuestRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_quest_recyclerview_adapter_layout, parent, false);
        D2QuestRecyclerAdapterViewHolder vh = new D2QuestRecyclerAdapterViewHolder(view);

        mContext = view.getContext();

        return vh;
    }

    @Override
    public void onBindViewHolder(D2QuestRecyclerAdapterViewHolder holder, int position) {

        QuestRecyclerInfo recyclerInfo = mQuestObjectiveList.get(position);

        holder.mObjectiveDescription.setText(recyclerInfo.getObjectiveDefinition());
        // Stretches the bar to nine times its height.
        holder.mProgressBar.setScaleY(9f);
        // SRC_IN keeps the drawable's shape but paints it entirely in the legendary progress
        // colour.
        holder.mProgressBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.item_color_legendary_progressbar), PorterDuff.Mode.SRC_IN);

        String displayProgressString;
        Integer maxValueProgressBar;
        Integer progressValueProgressBar;

        // For percentage tiles
        if (recyclerInfo.getProgressValueType().intValue() == 3) {
            Integer progressValue = recyclerInfo.getProgressValue();
            Integer percentPerStep = 100 / recyclerInfo.getCompletionValue();
            Integer percentTile = progressValue * percentPerStep;

            displayProgressString = percentTile.toString() + "%";
            maxValueProgressBar = 100;
            progressValueProgressBar = percentTile;
        }
        else {
            // Other types show progress over completion, e.g. 4/10, and the bar's max becomes the
            // completion value.
            displayProgressString = recyclerInfo.getProgressValue().toString() + "/" + recyclerInfo.getCompletionValue().toString();
            maxValueProgressBar = recyclerInfo.getCompletionValue();
            progressValueProgressBar = recyclerInfo.getProgressValue();
        }

        holder.mProgressValue.setText(displayProgressString);

        holder.mProgressBar.setMax(maxValueProgressBar);

        // The animated setProgress overload exists only from API 24 (Nougat); older devices set
        // the progress without animation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.mProgressBar.setProgress(progressValueProgressBar,true);
        } else {
            holder.mProgressBar.setProgress(progressValueProgressBar);
        }
    }

    @Override
    public int getItemCount() {
        return mQuestObjectiveList.size();
    }
}
