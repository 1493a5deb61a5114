/*
 * Shows one column of perk icons and links every icon to a detail panel (name text, description
 * text, container) owned by the caller. All child adapters built by the parent get the same three
 * views, so at most one perk's details show at a time. Icons are loaded from a relative URL on the
 * Bungie host, and perks in certain socket categories get a ring background that marks them active
 * or inactive. Clicking an icon toggles the shared panel.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.weaponArmorV1;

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
import com.squareup.picasso.Picasso;

import java.util.List;

public class D2WeaponsArmorV1ChildRecyclerAdapter extends RecyclerView.Adapter<D2WeaponsArmorV1ChildViewHolder> {
    private List<D2NodeCompleteDefinitionObject> mColumnPerksList;
    private TextView mNodeName;
    private TextView mNodeText;
    private LinearLayout mNodeLayout;

    private int mAdapterPosition = -1;

    /**
     * Item bucket name; only the value "Ghost" changes how intrinsic perks are drawn.
     */
    private String mBucketName;

    private Context mContext;

    public D2WeaponsArmorV1ChildRecyclerAdapter(List<D2NodeCompleteDefinitionObject> columnPerksList, TextView nodeText,
                                                TextView nodeName, LinearLayout nodeLayout, String bucketName){
        this.mColumnPerksList = columnPerksList;
        this.mNodeText = nodeText;
        this.mNodeName = nodeName;
        this.mNodeLayout = nodeLayout;
        this.mBucketName = bucketName;
    }

    @NonNull
    @Override
    public D2WeaponsArmorV1ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_weapons_armorv1_child_recycler_view_layout, parent, false);
        // The context is taken from the first inflated view; RecyclerView creates a holder before
        // it binds one, so it is set before onBindViewHolder runs.
        mContext = view.getContext();
        return new D2WeaponsArmorV1ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2WeaponsArmorV1ChildViewHolder holder, final int position) {

        String iconUrl = mColumnPerksList.get(position).getIconUrl();
        if (!iconUrl.equals("")){
            iconUrl = "https://www.bungie.net" + iconUrl;
            Picasso.with(mContext).load(iconUrl).placeholder(mContext.getResources()
                    .getDrawable(R.drawable.transparent_5x5)).error(R.drawable.transparent_5x5).into(holder.mNodeIcon);
        }

        final String categoryName = mColumnPerksList.get(position).getSocketCategoryName();

        // Intrinsic perks get a ring only on Ghost items: blue when active, a gray outline when
        // not. Intrinsic perks on any other bucket get no background here.
        if(mColumnPerksList.get(position).getPerkType().equals("Intrinsic")){
            if(mBucketName.equals("Ghost")) {
                if (mColumnPerksList.get(position).isActive()) {
                    holder.mNodeIcon.setBackgroundResource(R.drawable.blue_circle_background);
                } else {
                    holder.mNodeIcon.setBackgroundResource(R.drawable.light_gray_only_stroke);
                }
            }
        }else {
            // Non-intrinsic perks get the active or inactive ring only in these three socket
            // categories, matched exactly, upper case included.
            if (categoryName.equals("ARMOR PERKS")
                    || categoryName.equals("WEAPON PERKS")
                    || categoryName.equals("GHOST SHELL PERKS")) {
                if (mColumnPerksList.get(position).isActive()) {
                    holder.mNodeIcon.setBackgroundResource(R.drawable.blue_circle_background);
                } else {
                    holder.mNodeIcon.setBackgroundResource(R.drawable.light_gray_only_stroke);
                }
            }
        }

        holder.mNodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current name acts as state: it is compared with the clicked perk's
                // upper-cased name to decide whether to hide or show.
                String currentNodeName = mNodeName.getText().toString();
                // The same perk clicked again hides the panel and clears the name, so a third
                // click shows it again. Example: the panel shows "OUTLAW" and "Outlaw" is clicked,
                // so it hides. A click on "Rampage" then replaces the text with "RAMPAGE" and
                // shows the panel.
                if(mColumnPerksList.get(holder.getAdapterPosition()).getNodeName().toUpperCase().equals(currentNodeName)) {
                    mNodeLayout.setVisibility(View.GONE);
                    mNodeName.setText("");
                }else{
                    // getAdapterPosition() is read at click time rather than the bound position,
                    // so the click uses the perk now at that slot.
                    mNodeName.setText(mColumnPerksList.get(holder.getAdapterPosition()).getNodeName().toUpperCase());
                    mNodeText.setText(mColumnPerksList.get(holder.getAdapterPosition()).getNodeDescription());
                    mNodeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mColumnPerksList.size();
    }
}
