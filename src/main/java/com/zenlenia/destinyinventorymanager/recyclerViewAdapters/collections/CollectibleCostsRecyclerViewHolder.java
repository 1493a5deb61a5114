/*
 * Holds the icon, name and value views of one cost row, looked up once at inflation so the adapter
 * can bind without searching the layout again.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class CollectibleCostsRecyclerViewHolder extends RecyclerView.ViewHolder
{
    //***COLLECTIBLES & EMBLEMS FRAGMENT MEMBER VARIABLES
    public ImageView mImageViewCostIcon;
    public TextView mTextViewCostName;
    public TextView mTextViewCostValue;

    //CONSTRUCTOR
    public CollectibleCostsRecyclerViewHolder(@NonNull View v)
    {
        super(v);

        // These IDs must exist in the inflated cost layout, or findViewById returns null and the
        // adapter's setters fail.
        mImageViewCostIcon = v.findViewById(R.id.image_view_collectible_cost_icon);
        mTextViewCostName = v.findViewById(R.id.text_view_collectible_cost_name);
        mTextViewCostValue = v.findViewById(R.id.text_view_collectible_cost_value);
    }
}
