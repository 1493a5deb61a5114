/*
 * Draws one checkbox per activity phase, where each Boolean in the list says whether that phase is
 * complete: true shows the inner check image and false hides it while keeping its space in the
 * layout.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

import java.util.ArrayList;

public class ActivityPhasesRecyclerAdapter extends RecyclerView.Adapter<ActivityPhasesRecyclerAdapterViewHolder> {
    /// Variables
    private final Context mContext;
    /**
     * One entry per phase in display order; e.g. [true, true, false] shows two filled boxes
     * followed by an empty one.
     */
    private final ArrayList<Boolean> mList;

    /// Main Methods
    /// Constructor
    public ActivityPhasesRecyclerAdapter(Context contextArgument, ArrayList<Boolean> listArgument) {
        mContext = contextArgument;
        mList = listArgument;
    }

    @NonNull
    @Override
    public ActivityPhasesRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        /// Inflate the layout
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_activity_phases, viewGroup, false);
        return new ActivityPhasesRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityPhasesRecyclerAdapterViewHolder viewHolder, int i) {
        setCheckboxInside(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /// Functions
    /// Set the inside of the checkbox accordingly
    private void setCheckboxInside(@NonNull ActivityPhasesRecyclerAdapterViewHolder viewHolder, int i) {
        // Both branches set the visibility, so a reused holder always reflects its current entry;
        // a null entry would throw when unboxed.
        if (mList.get(i)) {
            viewHolder.mImageViewCheckboxInside.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageViewCheckboxInside.setVisibility(View.INVISIBLE);
        }
    }
}
