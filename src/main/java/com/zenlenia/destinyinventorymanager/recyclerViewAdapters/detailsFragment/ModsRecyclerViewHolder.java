/*
 * Caches the views of one mod cell, each looked up by id once at creation: the clickable frame,
 * the icon, the watermark, the energy cost text and a filter overlay. ModsRecyclerAdapter and
 * AvailableModsRecyclerAdapter both bind through these public fields.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class ModsRecyclerViewHolder extends RecyclerView.ViewHolder {

    // region Variable Declarations
    public FrameLayout mFrameLayoutMod;
    public ImageView mImageViewModIcon;
    public ImageView mImageViewWatermark;
    public TextView mTextViewEnergyCost;
    public ImageView mImageViewFilter;
    // endregion

    // region Constructor
    public ModsRecyclerViewHolder(View itemView) {
        super(itemView);

        // region Views
        mFrameLayoutMod = itemView.findViewById(R.id.frame_layout_mod);
        mImageViewModIcon = itemView.findViewById(R.id.image_view_mod_icon);
        mImageViewWatermark = itemView.findViewById(R.id.image_view_mod_watermark);
        mTextViewEnergyCost = itemView.findViewById(R.id.text_view_mod_energy_cost);
        // Only ModsRecyclerAdapter changes this overlay, showing it for display source 4 when the
        // node is not enabled.
        mImageViewFilter = itemView.findViewById(R.id.image_view_mod_filter);
        // endregion
    }
    // endregion
}
