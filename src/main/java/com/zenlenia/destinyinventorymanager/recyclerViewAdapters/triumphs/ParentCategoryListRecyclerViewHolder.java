/*
 * Looks up a category tile's frame, decoration image and icon image once per inflated tile. The
 * adapter sets the tile's background, margins and listeners on the frame. A missing id leaves its
 * field null, and the casts throw if the layout's views are of other types.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class ParentCategoryListRecyclerViewHolder extends RecyclerView.ViewHolder {

    //Frame Layout
    public FrameLayout mFrameLayoutParentCategory;

    //Image View
    public ImageView mImageViewParentDecoration;
    public ImageView mImageViewParentCategoryIcon;


    public ParentCategoryListRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mFrameLayoutParentCategory = (FrameLayout) itemView.findViewById(R.id.frame_layout_parent_category_main);

        mImageViewParentDecoration = (ImageView) itemView.findViewById(R.id.image_view_parent_category_decoration);
        mImageViewParentCategoryIcon = (ImageView) itemView.findViewById(R.id.image_view_parent_category_icon);

    }

}
