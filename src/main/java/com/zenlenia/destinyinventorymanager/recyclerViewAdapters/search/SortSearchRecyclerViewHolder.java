/*
 * Looks up a sort row's container, check mark image and option text once per inflated row, so
 * binding does not search the view tree again. The casts throw ClassCastException if the layout's
 * views are of other types. A missing id leaves its field null.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class SortSearchRecyclerViewHolder extends RecyclerView.ViewHolder {

    //Misc
    public LinearLayout mLinearLayoutSortSearchMain;

    //Image View
    public ImageView mImageViewSortSearchCheckBoxInside;

    //Text View
    public TextView mTextViewSortSearchOption;


    public SortSearchRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mLinearLayoutSortSearchMain = (LinearLayout) itemView.findViewById(R.id.linear_layout_sort_search_main);

        mImageViewSortSearchCheckBoxInside = (ImageView) itemView.findViewById(R.id.image_view_sort_search_checkbox_inside);

        mTextViewSortSearchOption = (TextView) itemView.findViewById(R.id.text_view_sort_search_option);

    }

}
