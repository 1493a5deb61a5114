/*
 * Lays out an item's perk nodes as rows, one row per inner list, each hosting its own nested
 * RecyclerView with a child adapter. Every child adapter gets the same context, NodeInfoViews and
 * display source, so all columns share one description panel. The listener set here is forwarded
 * from each child, so the caller gets one callback for a tap in any column.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;

import java.util.ArrayList;

public class WeaponsArmorV1ParentRecyclerAdapter extends RecyclerView.Adapter<WeaponsArmorV1ParentRecyclerViewHolder> {

    private final Context mContext;
    private final NodeInfoViews mNodeInfoViews;
    /**
     * Outer list gives the rows; each inner list is handed to one child adapter without copying.
     */
    private final ArrayList<ArrayList<NodeDefinition>> mList;
    private final int mDisplaySource;
    private WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener mNodeSelectionListener;

    public void setNodeSelectionListener(WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener listener) {
        this.mNodeSelectionListener = listener;
    }

    public WeaponsArmorV1ParentRecyclerAdapter(Context context, NodeInfoViews nodeInfoViews,
                                               ArrayList<ArrayList<NodeDefinition>> list, int displaySource) {
        this.mContext = context;
        this.mNodeInfoViews = nodeInfoViews;
        this.mList = list;
        this.mDisplaySource = displaySource;
    }

    @NonNull
    @Override
    public WeaponsArmorV1ParentRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_weapons_armor_v1_parent, parent, false);
        return new WeaponsArmorV1ParentRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeaponsArmorV1ParentRecyclerViewHolder holder, int position) {
        setChildRecyclerViewAdapter(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setChildRecyclerViewAdapter(WeaponsArmorV1ParentRecyclerViewHolder holder, int position) {
        // An empty inner list sets up no child adapter, and get(0) below would fail on it.
        if (!mList.get(position).isEmpty()) {
            // The first node decides random rolls for the whole column, and therefore which cell
            // layout every node in it uses.
            boolean hasRandomRolls = mList.get(position).get(0).hasRandomRolls();

            // One span with vertical scrolling turned off, so the nested list does not scroll on
            // its own inside the outer list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            holder.mRecyclerViewWeaponsArmorV1Child.setLayoutManager(gridLayoutManager);

            WeaponsArmorV1ChildRecyclerAdapter weaponsArmorV1ChildRecyclerAdapter = new WeaponsArmorV1ChildRecyclerAdapter(mContext, mNodeInfoViews, mList.get(position), mDisplaySource, hasRandomRolls);
            // Looks up mNodeSelectionListener at tap time, so a listener set after binding still
            // receives taps.
            weaponsArmorV1ChildRecyclerAdapter.setNodeSelectionListener(node -> {
                if (mNodeSelectionListener != null) {
                    mNodeSelectionListener.onNodeSelected(node);
                }
            });
            holder.mRecyclerViewWeaponsArmorV1Child.setAdapter(weaponsArmorV1ChildRecyclerAdapter);
        }
    }

    /**
     * Rebinding every row creates fresh child adapters from the current lists.
     */
    public void reloadRecyclerView() {
        notifyDataSetChanged();
    }
}
