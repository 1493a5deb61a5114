/*
 * Looks up the three views of one loadout identifier row once, when the row is inflated, so the
 * adapter can fill them on each bind without searching the view tree again.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class LoadoutIdentifierRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout mFrameLayoutIdentifierMain;
    public TextView mTextViewIdentifierName;
    public ImageView mImageViewIdentifierIcon;

    public LoadoutIdentifierRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        // The frame receives the tap listener, and the adapter's mode decides whether the text
        // view or the image view is made visible.
        mFrameLayoutIdentifierMain = itemView.findViewById(R.id.frame_layout_loadout_identifiers_main);
        mTextViewIdentifierName = itemView.findViewById(R.id.text_view_loadout_identifiers_name);
        mImageViewIdentifierIcon = itemView.findViewById(R.id.image_view_loadout_identifiers_icon);
    }
}
