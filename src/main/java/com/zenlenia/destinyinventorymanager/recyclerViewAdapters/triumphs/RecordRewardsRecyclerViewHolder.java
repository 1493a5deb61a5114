/*
 * Looks up the reward icon and name views once per inflated row, for whichever of the three reward
 * layouts was inflated. A view missing from that layout leaves its field null.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class RecordRewardsRecyclerViewHolder extends RecyclerView.ViewHolder {

    //Image View
    public ImageView mImageViewRewardIcon;

    //Text View
    public TextView mTextViewRewardName;


    public RecordRewardsRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mImageViewRewardIcon = (ImageView) itemView.findViewById(R.id.image_view_record_reward_icon);

        mTextViewRewardName = (TextView) itemView.findViewById(R.id.text_view_record_reward_name);

    }

}
