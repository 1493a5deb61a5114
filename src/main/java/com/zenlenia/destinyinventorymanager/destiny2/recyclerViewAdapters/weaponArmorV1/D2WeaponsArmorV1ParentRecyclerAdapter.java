/*
 * Shows a weapon or armor item's perks as a list of columns: each outer row takes one inner list
 * of perks and hands it to a nested child adapter. The detail panel views and the bucket name from
 * the constructor go unchanged to every child adapter, so a click in any column updates the same
 * panel. The context comes from the first inflated row and is used to build each nested layout
 * manager.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.weaponArmorV1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;

import java.util.List;

public class D2WeaponsArmorV1ParentRecyclerAdapter extends RecyclerView.Adapter<D2WeaponsArmorV1ParentViewHolder> {
    /**
     * One inner list per column; the size of each inner list sets how many icons that column
     * shows.
     */
    private List<List<D2NodeCompleteDefinitionObject>> mPerksList;
    private TextView mNodeName;
    private TextView mNodeText;
    private LinearLayout mNodeLayout;

    private String mBucketName;

    private Context mContext;

    public D2WeaponsArmorV1ParentRecyclerAdapter(List<List<D2NodeCompleteDefinitionObject>> perksList, TextView nodeText,
                                                 TextView nodeName, LinearLayout nodeLayout, String bucketName){
        this.mPerksList = perksList;
        this.mNodeText = nodeText;
        this.mNodeName = nodeName;
        this.mNodeLayout = nodeLayout;
        this.mBucketName = bucketName;
    }

    @NonNull
    @Override
    public D2WeaponsArmorV1ParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_weapons_armorv1_parent_recyclerview_layout, parent, false);
        // Set at creation, which always comes before the first bind, so the layout manager below
        // never gets a null context.
        mContext = view.getContext();
        return new D2WeaponsArmorV1ParentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull D2WeaponsArmorV1ParentViewHolder holder, int position) {
        // A grid with one span and the default vertical orientation stacks the perks in a single
        // column, and with vertical scrolling off the column shows at its full height.
        GridLayoutManager horizontalLayout = new GridLayoutManager(mContext, 1){
            @Override
            public boolean canScrollVertically() {
                // Do not scroll vertically
                return false;
            }
        };

        holder.mChildRecyclerView.setLayoutManager(horizontalLayout);
        // A new child adapter is built on every bind, so a recycled row always shows the perks for
        // its current position.
        D2WeaponsArmorV1ChildRecyclerAdapter adapter = new D2WeaponsArmorV1ChildRecyclerAdapter(mPerksList.get(position),
                mNodeText, mNodeName, mNodeLayout, mBucketName);
        holder.mChildRecyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mPerksList.size();
    }
}
