/*
 * Holds the views of one record row. Each view is looked up by id once, in the constructor, and
 * exposed through public fields that RecordsRecyclerAdapter reads on every bind. Recycling the
 * holder reuses these references without calling findViewById again.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class RecordsRecyclerViewHolder extends RecyclerView.ViewHolder {

  /**
   * The row's root layout. The adapter sets its background and margins and attaches the click
   * listener to it.
   */
  public LinearLayout mLinearLayoutRecordsMain;
  public ImageView mImageViewRecordIcon;
  public ImageView mImageViewRecordSeparator;
  public ImageView mImageViewRedeemedCheck;
  public TextView mTextViewRecordName, mTextViewRecordDescription;
  /**
   * Two nested lists: one for reward items and one for the progress bar grid. The adapter gives
   * each its own layout manager and adapter.
   */
  public RecyclerView mRecyclerViewRecordRewards;
  public RecyclerView mRecyclerViewRecordProgress;


  public RecordsRecyclerViewHolder(@NonNull View itemView) {
    super(itemView);

    mLinearLayoutRecordsMain = itemView.findViewById(R.id.linear_layout_records_main);

    mImageViewRecordIcon = itemView.findViewById(R.id.image_view_record_icon);
    mImageViewRecordSeparator = itemView.findViewById(R.id.image_view_record_separator);
    mImageViewRedeemedCheck = itemView.findViewById(R.id.image_view_redeemed_check);

    mTextViewRecordName = itemView.findViewById(R.id.text_view_record_name);
    mTextViewRecordDescription = itemView.findViewById(R.id.text_view_record_description);

    mRecyclerViewRecordRewards = itemView.findViewById(R.id.recycler_view_record_rewards);
    mRecyclerViewRecordProgress = itemView.findViewById(R.id.recycler_view_record_progress);
  }
}
