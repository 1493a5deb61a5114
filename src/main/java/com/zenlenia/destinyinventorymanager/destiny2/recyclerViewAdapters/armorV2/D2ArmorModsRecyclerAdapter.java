/*
 * Shows armor mod icons in a list and uses a detail panel outside the list, passed in by the
 * caller, to show the tapped mod's name and description. Each bind loads the icon through Picasso
 * from a path joined to the bungie.net host and attaches a click listener. Every holder's listener
 * shares mAdapterPosition, which records the position the panel now describes, so tapping the same
 * icon twice closes the panel.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.armorV2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class D2ArmorModsRecyclerAdapter extends RecyclerView.Adapter<D2ArmorModsRecyclerViewHolder> {

    private List<D2NodeCompleteDefinitionObject> mArmorModsList;
    private TextView mNodeText;
    private TextView mNodeName;
    private LinearLayout mNodeLayout;
    /**
     * -1 means the panel is hidden; any other value is the adapter position whose details the
     * panel shows.
     */
    private int mAdapterPosition = -1;

    private Context mContext;

    public D2ArmorModsRecyclerAdapter(List<D2NodeCompleteDefinitionObject> armorModsList, TextView nodeText, TextView nodeName, LinearLayout nodeLayout) {
        mArmorModsList = armorModsList;
        mNodeText = nodeText;
        mNodeName = nodeName;
        mNodeLayout = nodeLayout;
    }

    @Override
    public D2ArmorModsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d2_armor_mods_recyclerview_layout, parent, false);
        // Kept for the Picasso calls and placeholder drawable lookup in onBindViewHolder.
        mContext = v.getContext();
        return new D2ArmorModsRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(D2ArmorModsRecyclerViewHolder holder, int position) {

        String image_url = mArmorModsList.get(position).getIconUrl();

        // Items whose icon url is "dummy" make no image request. Others fall back to a transparent
        // 5x5 drawable while loading and on error.
        if (!mArmorModsList.get(position).getIconUrl().equals("dummy")) {
            Picasso.with(mContext)
                    .load("https://www.bungie.net" + image_url)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.transparent_5x5))
                    .error(R.drawable.transparent_5x5)
                    .into(holder.mModIcon);
        }

        holder.mModIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read at click time, not captured at bind, so it follows moves
                // since binding. Tapping position 2 sets the field to 2 and shows the panel;
                // tapping 2 again matches, hides it and resets to -1.
                if (mAdapterPosition == holder.getAdapterPosition()) {
                    mNodeLayout.setVisibility(View.GONE);
                    mAdapterPosition = -1;
                } else {
                    // Tapping a different icon fills the panel with the new item's upper-cased
                    // name and description before making it visible.
                    mNodeName.setText(mArmorModsList.get(holder.getAdapterPosition()).getNodeName().toUpperCase());
                    mNodeText.setText(mArmorModsList.get(holder.getAdapterPosition()).getNodeDescription());
                    mAdapterPosition = holder.getAdapterPosition();
                    mNodeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArmorModsList.size();
    }
}
