/*
 * Finds, once per inflated tag row, its clickable container, its name text and its cancel icon,
 * for TagsRecyclerAdapter to fill and toggle on each bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//-- All details related to the recycler view items are created here
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class TagsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder
{
    /**
     * The whole container, not the cancel icon, carries the tap listener that removes the tag.
     */
    public LinearLayout mLinearLayoutTagsMain;
    public TextView mTextViewFilterTagName;
    public ImageView mImageViewCancel;

    public TagsRecyclerAdapterViewHolder(@NonNull View itemView)
    {
        super(itemView);

        // These ids must exist in the row layout that the adapter's onCreateViewHolder inflates.
        mLinearLayoutTagsMain = itemView.findViewById(R.id.linear_layout_tags_main);
        mTextViewFilterTagName = itemView.findViewById(R.id.text_view_tags_name);
        mImageViewCancel = itemView.findViewById(R.id.image_view_tags_cancel);
    }
}
