/*
 * Caches the four views of one milestone activity row, found once in the constructor.
 * MilestoneActivitiesRecyclerAdapter binds them without further lookups. The two RecyclerView
 * fields host nested lists, and the adapter sets their layout managers and adapters on each bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class MilestoneActivitiesRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    // Public view elements (prevents having to call findViewById multiple times)
    public ImageView mImageViewActivityIcon;
    public TextView mTextViewActivityName;
    /**
     * Gets a vertical layout manager, while mRecyclerViewActivityPhases gets a horizontal one.
     * Both are set on every bind.
     */
    public RecyclerView mRecyclerViewActivityModifiers;
    public RecyclerView mRecyclerViewActivityPhases;

    public MilestoneActivitiesRecyclerAdapterViewHolder(View holder){

        super(holder);

        mImageViewActivityIcon = holder.findViewById(R.id.image_view_activity_icon);
        mTextViewActivityName = holder.findViewById(R.id.text_view_activity_name);
        mRecyclerViewActivityModifiers = holder.findViewById(R.id.recycler_view_activity_modifiers);
        mRecyclerViewActivityPhases = holder.findViewById(R.id.recycler_view_activity_phases);
    }
}
