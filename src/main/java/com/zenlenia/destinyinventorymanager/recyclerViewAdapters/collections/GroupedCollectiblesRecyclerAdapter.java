/*
 * Shows a list of collectible groups, each row holding the group's name, a complete or incomplete
 * style, and a nested five-column grid of that group's collectibles. Each bind applies the style,
 * then the name, and then builds a fresh CollectiblesRecyclerAdapter for the inner grid. The list
 * is fixed at construction, since the field is final and no method replaces it or notifies
 * changes.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class GroupedCollectiblesRecyclerAdapter
        extends RecyclerView.Adapter<GroupedCollectiblesRecyclerViewHolder> {

    /**
     * This is a recycler adapter used for populating the collection items sections
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final Context mContext;
    /**
     * Final and never reassigned, so later changes to this list's contents are not reported to the
     * RecyclerView by this class.
     */
    private final ArrayList<PresentationNodeFullDefinition> mList;

    public GroupedCollectiblesRecyclerAdapter(Context context,
                                              ArrayList<PresentationNodeFullDefinition> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public GroupedCollectiblesRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_grouped_collectibles, parent, false);
        return new GroupedCollectiblesRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupedCollectiblesRecyclerViewHolder holder, int position) {
        // Each step reads the same mList.get(position) entry, so all three must see the same list
        // state.
        setCollectibleGroupUI(holder, position);
        setCollectibleGroupName(holder, position);
        setCollectibleItemsRecyclerAdapter(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setCollectibleGroupUI(@NonNull GroupedCollectiblesRecyclerViewHolder holder,
                                       int position) {
        // A complete group gets the bordered background and white text, and an incomplete one gets
        // the obscured border and 54% white text. Both branches set both values, so a recycled row
        // never keeps the previous group's style.
        if (mList.get(position).getObjectiveInfo().isComplete()) {
            holder.mLinearLayoutGroupedCollectibles.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.border_vendors_list));
            holder.mTextViewGroupedCollectibleName.setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorWhite));
        } else {
            holder.mLinearLayoutGroupedCollectibles.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.border_record_obscured));
            holder.mTextViewGroupedCollectibleName.setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha54));
        }
    }

    private void setCollectibleGroupName(@NonNull GroupedCollectiblesRecyclerViewHolder holder,
                                         int position) {
        // set the name
        holder.mTextViewGroupedCollectibleName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        // Unlike CollectionsRecyclerAdapter, the name is shown as stored, without uppercasing.
        holder.mTextViewGroupedCollectibleName.setText(mList.get(position).getName());
    }

    private void setCollectibleItemsRecyclerAdapter(@NonNull GroupedCollectiblesRecyclerViewHolder holder,
                                                    int position) {
        ArrayList<CollectibleFullDefinition> collectibleList =
                mList.get(position).getCollectiblesList();
        // A new five-column layout manager and inner adapter are created on every bind, with the
        // constant 1 passed as the adapter's third argument.
        if (collectibleList.size() > 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
            holder.mRecyclerViewCollectibleItems.setLayoutManager(gridLayoutManager);
            CollectiblesRecyclerAdapter adapter =
                    new CollectiblesRecyclerAdapter(mContext, collectibleList, 1);
            holder.mRecyclerViewCollectibleItems.setAdapter(adapter);
        } else {
            // Clearing the adapter for an empty group stops a recycled row from showing the
            // previous group's collectibles.
            holder.mRecyclerViewCollectibleItems.setAdapter(null);
        }
    }
}
