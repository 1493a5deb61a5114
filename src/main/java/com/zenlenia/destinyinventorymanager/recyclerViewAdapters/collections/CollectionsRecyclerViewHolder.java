/*
 * Looks up the row's container, name text, progress text and icon once per inflated view, so the
 * adapter's binds reuse these references. findViewById returns null for an id missing from the
 * inflated layout, so each field is usable only when its layout holds that view.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CollectionsRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the click target in mode 0 of CollectionsRecyclerAdapter.
     */
    public LinearLayout mLinearLayoutCollectionsMain;
    public TextView mTextViewCollectionName;
    public TextView mTextViewCollectionProgress;
    /**
     * The icon view, which gets its aspect ratio, alpha, image address and, in mode 1, click
     * listener from CollectionsRecyclerAdapter.
     */
    public SimpleDraweeView mSimpleDraweeViewCollectionIcon;

    public CollectionsRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        mLinearLayoutCollectionsMain =
                itemView.findViewById(R.id.linear_layout_collections_main);
        mTextViewCollectionName = itemView.findViewById(R.id.text_view_collection_name);
        mTextViewCollectionProgress = itemView.findViewById(R.id.text_view_collection_progress);
        mSimpleDraweeViewCollectionIcon =
                itemView.findViewById(R.id.simple_drawee_view_collection_icon);
    }
}
