/*
 * Caches the container, the name TextView and the icon ImageView of one loadout identifier row,
 * each found by id once when the holder is built so that later binds can reach them without
 * searching the view tree.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2InGameLoadoutIdentifiersRecyclerViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout mFrameLayoutIdentifierMain;
    public TextView mTextViewIdentifierName;
    public ImageView mImageViewIdentifierIcon;

    public D2InGameLoadoutIdentifiersRecyclerViewHolder(View itemView) {
        super(itemView);

        mFrameLayoutIdentifierMain = (FrameLayout) itemView.findViewById(R.id.frame_layout_loadout_identifiers_main);
        mTextViewIdentifierName = (TextView) itemView.findViewById(R.id.text_view_loadout_identifiers_name);
        mImageViewIdentifierIcon = (ImageView) itemView.findViewById(R.id.image_view_loadout_identifiers_icon);
    }
}
