/*
 * Binds a list of emblem objectives to rows of a RecyclerView. onCreateViewHolder inflates the
 * objective row layout and wraps it in D2EmblemObjectivesRecyclerAdapterViewHolder, and
 * onBindViewHolder writes the objective text and its progress number into that holder's two
 * TextViews.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.emblemQuest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.EmblemRecyclerInfo;

import java.util.ArrayList;

public class D2EmblemObjectivesRecyclerAdapter extends RecyclerView.Adapter<D2EmblemObjectivesRecyclerAdapterViewHolder> {

    /**
     * Kept by reference rather than copied, so changes the caller makes to the list appear only
     * after the adapter is notified.
     */
    private ArrayList<EmblemRecyclerInfo> mEmblemObjectiveList;

    public D2EmblemObjectivesRecyclerAdapter(ArrayList<EmblemRecyclerInfo> emblemObjectiveList) {
        mEmblemObjectiveList = emblemObjectiveList;
    }

    @Override
    public D2EmblemObjectivesRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_emblem_objectives_recyclerview_adapter_layout, parent, false);
        D2EmblemObjectivesRecyclerAdapterViewHolder vh = new D2EmblemObjectivesRecyclerAdapterViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(D2EmblemObjectivesRecyclerAdapterViewHolder holder, int position) {

        holder.mObjectiveDescription.setText(mEmblemObjectiveList.get(position).getObjectiveDefinition());

        // The progress is shown as a bare number with no completion target.
        holder.mProgressValue.setText(mEmblemObjectiveList.get(position).getProgressValue().toString());
    }

    @Override
    public int getItemCount() {
        return mEmblemObjectiveList.size();
    }
}
