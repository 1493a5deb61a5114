/*
 * Shows one icon per perk node and drives a shared detail panel that sits outside the list.
 * Binding loads each node's icon, then picks a background: active nodes get a blue circle and
 * inactive named nodes a gray ring. This styling applies only to intrinsic perks in the Ghost
 * bucket or to nodes in the armor, weapon or ghost shell perk categories. Tapping an icon fills
 * and shows the panel, and tapping the same icon again hides it.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.TalentTreeRecyclerViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class D2PerkTreeRecyclerAdapter extends RecyclerView.Adapter<TalentTreeRecyclerViewHolder> {

    private Context mContext;
    /**
     * The node list, the panel views and the bucket name come from the caller; the adapter writes
     * to the three views but never creates them.
     */
    private List<D2NodeCompleteDefinitionObject> mNodeList;
    private TextView mNodeName;
    private TextView mNodeText;
    private LinearLayout mNodeLayout;
    private String mBucketName;
    /**
     * Position whose details the panel shows now, or -1 while the panel is hidden.
     */
    private int mAdapterPosition = -1;

    public D2PerkTreeRecyclerAdapter(List<D2NodeCompleteDefinitionObject> node, TextView nodeName, TextView nodeText,
                                     LinearLayout nodeLayout, String bucketName){
        mNodeList = node;
        mNodeName = nodeName;
        mNodeText = nodeText;
        mNodeLayout = nodeLayout;
        mBucketName = bucketName;
    }

    @NonNull
    @Override
    public TalentTreeRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_tree_recyclerview_layout, parent, false);
        // Kept for Picasso in onBindViewHolder; RecyclerView creates a holder before binding it,
        // so the field is set by the time it is read.
        mContext = view.getContext();
        TalentTreeRecyclerViewHolder viewHolder = new TalentTreeRecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final TalentTreeRecyclerViewHolder holder, int position) {

        String nodeCategory = mNodeList.get(position).getSocketCategoryName();

        String imageUrl = mNodeList.get(position).getIconUrl();

        // An icon URL of "dummy" skips the image load; separately, a node name of "dummy" skips
        // the gray inactive ring in both branches below.
        if (!mNodeList.get(position).getIconUrl().equals("dummy")) {
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + imageUrl)
                    .into(holder.mTalentTreeIcon);
        }

        // Intrinsic perks are styled only when the bucket is Ghost; in any other bucket an
        // intrinsic node gets no background here.
        if (mNodeList.get(position).getPerkType().equals("Intrinsic") ) {
            if (mBucketName.equals("Ghost")) {
                if (mNodeList.get(position).isActive() ) {
                    holder.mTalentTreeIcon.setBackgroundResource(R.drawable.blue_circle_background);

                } else if (!mNodeList.get(position).getNodeName().equals("dummy")) {
                    // Handle inactive items from Bungie
                    holder.mTalentTreeIcon.setBackgroundResource(R.drawable.light_gray_only_stroke);
                }
            }
        } else {
            if (nodeCategory.equals("ARMOR PERKS") || nodeCategory.equals("WEAPON PERKS") || nodeCategory.equals("GHOST SHELL PERKS") ) {
                if (mNodeList.get(position).isActive() ) {
                    holder.mTalentTreeIcon.setBackgroundResource(R.drawable.blue_circle_background);
                } else if (!mNodeList.get(position).getNodeName().equals("dummy")) {
                    // Handle inactive items from Bungie
                    holder.mTalentTreeIcon.setBackgroundResource(R.drawable.light_gray_only_stroke);
                }

            }
        }

        holder.mTalentTreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel showing row 2, a tap on row 2 hides it and resets the field to
                // -1, while a tap on row 5 refills it with row 5's name and description without
                // hiding. The position is read at tap time, so it follows rows that moved after
                // binding.
                if (mAdapterPosition == holder.getAdapterPosition()) {
                    mNodeLayout.setVisibility(View.GONE);
                    mAdapterPosition = -1;
                } else {
                    mNodeLayout.setVisibility(View.VISIBLE);
                    mNodeName.setText(mNodeList.get(holder.getAdapterPosition()).getNodeName().toUpperCase());
                    mNodeText.setText(mNodeList.get(holder.getAdapterPosition()).getNodeDescription());
                    mAdapterPosition = holder.getAdapterPosition();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }
}
