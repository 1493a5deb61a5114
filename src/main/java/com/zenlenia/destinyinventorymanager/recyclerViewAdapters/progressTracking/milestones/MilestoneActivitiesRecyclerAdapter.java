/*
 * Binds milestone activities to rows, each with an icon, a bold name and two nested lists: phases
 * laid out horizontally and modifiers laid out vertically. For each row, onBindViewHolder builds a
 * fresh layout manager and child adapter for each nested list that is not empty. When a nested
 * list is empty, its RecyclerView is hidden instead. The activity list is fixed at construction,
 * and every binding step reads from it by position.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityModifierInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class MilestoneActivitiesRecyclerAdapter extends
        RecyclerView.Adapter<MilestoneActivitiesRecyclerAdapterViewHolder> {

    // Private member variables
    private final Context mContext;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Final, and this class has no method to replace it, so any change to its contents needs the
     * caller to notify the adapter.
     */
    private final ArrayList<ActivityInfo> mList;

    // Constructor
    public MilestoneActivitiesRecyclerAdapter(
            Context context,
            ArrayList<ActivityInfo> list){

        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public MilestoneActivitiesRecyclerAdapterViewHolder onCreateViewHolder(
            @NonNull ViewGroup viewGroup,
            int i){

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.recycler_view_milestone_activities, viewGroup, false
        );
        return new MilestoneActivitiesRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull MilestoneActivitiesRecyclerAdapterViewHolder Holder,
            int position){

        // Both nested setup steps set visibility on each branch. A recycled row that showed phases
        // or modifiers therefore hides them when the new activity has none.
        setActivityIcon(Holder, position);
        setActivityName(Holder, position);
        setActivityPhasesAdapter(Holder, position);
        setActivityModifiersAdapter(Holder, position);
    }

    @Override
    public int getItemCount(){

        return mList.size();
    }

    private void setActivityIcon(
            MilestoneActivitiesRecyclerAdapterViewHolder Holder,
            int position){

        // A transparent placeholder drawable is passed along with the activity's icon URL.
        mCommonFunctions.loadImageWithPlaceholder(
            mContext,
            mList.get(position).getActivityIconUrl(),
            Holder.mImageViewActivityIcon,
            R.drawable.transparent_placeholder_96x96);
    }

    private void setActivityName(
            MilestoneActivitiesRecyclerAdapterViewHolder Holder,
            int position){

        Holder.mTextViewActivityName.setTypeface(
                mCommonFunctions.getBoldRegularFont(mContext));
        Holder.mTextViewActivityName.setText(
                mList.get(position).getActivityName());
    }

    private void setActivityPhasesAdapter(
            MilestoneActivitiesRecyclerAdapterViewHolder Holder,
            int position){

        ArrayList<Boolean> phasesList = mList.get(position).getPhasesList();
        // getPhasesList must be non-null, and only its size decides whether the nested list is
        // shown.
        if(phasesList.size() > 0){

            // A new LinearLayoutManager is created on each bind because a layout manager can
            // belong to only one RecyclerView. It replaces the one set by an earlier bind of this
            // holder.
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    mContext, RecyclerView.HORIZONTAL, false);

            Holder.mRecyclerViewActivityPhases.setVisibility(View.VISIBLE);
            Holder.mRecyclerViewActivityPhases.setLayoutManager(layoutManager);

            // A new child adapter per bind wraps this activity's own phase list, so a recycled row
            // never shows the phases of another activity.
            ActivityPhasesRecyclerAdapter mActivityPhasesRecyclerAdapter =
                    new ActivityPhasesRecyclerAdapter(
                            mContext, phasesList);

            Holder.mRecyclerViewActivityPhases.setAdapter(mActivityPhasesRecyclerAdapter);

        } else {

            // If the activity has no phases, hide the recyclerView
            Holder.mRecyclerViewActivityPhases.setVisibility(View.GONE);
        }
    }

    private void setActivityModifiersAdapter(
            MilestoneActivitiesRecyclerAdapterViewHolder Holder,
            int position){

        ArrayList<ActivityModifierInfo> activityModifiersList =
                mList.get(position).getActivityModifiersList();
        // getActivityModifiersList must be non-null; an empty list takes the hide branch.
        if (activityModifiersList.size() > 0) {

            // If there's at least one modifier, create an adapter and attach it to the recyclerView

            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    mContext, RecyclerView.VERTICAL, false);

            // Made visible again because an earlier activity bound to this recycled row may have
            // hidden it.
            Holder.mRecyclerViewActivityModifiers.setVisibility(View.VISIBLE);
            Holder.mRecyclerViewActivityModifiers.setLayoutManager(layoutManager);

            ActivityModifiersRecyclerAdapter mActivityModifiersRecyclerAdapter =
                    new ActivityModifiersRecyclerAdapter(
                            mContext, activityModifiersList);

            Holder.mRecyclerViewActivityModifiers.setAdapter(mActivityModifiersRecyclerAdapter);

        } else {

            // Hidden so that a recycled row does not keep showing the modifier list of its
            // previous activity.
            Holder.mRecyclerViewActivityModifiers.setVisibility(View.GONE);
        }
    }
}
