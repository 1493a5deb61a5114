/*
 * Caches the views of one collectible row for CollectiblesRecyclerAdapter. The same holder class
 * serves both layouts the adapter inflates, so it looks up all six IDs. The adapter touches the
 * main layout and the name view only in its collectibles mode, and the frame, icon, watermark and
 * energy cost views in every mode.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class CollectiblesRecyclerViewHolder extends RecyclerView.ViewHolder
{
    //***COLLECTIBLES & EMBLEMS FRAGMENT MEMBER VARIABLES
    public LinearLayout mLinearLayoutCollectibleMain;
    public FrameLayout mFrameLayoutCollectibleDetails;
    public ImageView mImageViewCollectibleIcon;
    public ImageView mImageViewCollectibleWatermark;
    public TextView mTextViewCollectibleName;
    public TextView mTextViewCollectibleEnergyCost;

    //CONSTRUCTOR
    public CollectiblesRecyclerViewHolder(@NonNull View v)
    {
        super(v);

        // findViewById returns null for an ID that is absent from the inflated layout, so a field
        // that the current mode does not use may hold null.
        mLinearLayoutCollectibleMain = v.findViewById(R.id.linear_layout_collectibles_main);
        mFrameLayoutCollectibleDetails = v.findViewById(R.id.frame_layout_collectibles_details);
        mImageViewCollectibleIcon = v.findViewById(R.id.image_view_collectible_icon);
        mImageViewCollectibleWatermark = v.findViewById(R.id.image_view_collectible_watermark);
        mTextViewCollectibleName = v.findViewById(R.id.text_view_collectible_name);
        mTextViewCollectibleEnergyCost = v.findViewById(R.id.text_view_collectible_energy_cost);
    }
}
