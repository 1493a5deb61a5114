/*
 * Holds the four views of one presentation-node cell. Each is found by id once, in the
 * constructor, and exposed as a public field that TriumphsRecyclerAdapter fills, styles and
 * attaches its click listener to on every bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class TriumphsRecyclerViewHolder extends RecyclerView.ViewHolder {

  /**
   * The root layout whose margins the adapter sets and which receives the click listener.
   */
  public LinearLayout mLinearLayoutTriumphsMain;
  public ImageView mImageViewTriumphIcon;
  public TextView mTextViewTriumphName;
  public TextView mTextViewTriumphProgress;


  public TriumphsRecyclerViewHolder(@NonNull View itemView) {
    super(itemView);

    mLinearLayoutTriumphsMain = itemView.findViewById(R.id.linear_layout_triumphs_main);
    mImageViewTriumphIcon = itemView.findViewById(R.id.image_view_triumphs_icon);
    mTextViewTriumphName = itemView.findViewById(R.id.text_view_triumphs_name);
    mTextViewTriumphProgress = itemView.findViewById(R.id.text_view_triumphs_progress);

  }
}
