/*
 * Looks up, once per inflated banner row, the main frame, the banner and power icon images, and
 * the class, race and power text views. The adapter can then set them on each bind without
 * searching the layout again.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//-- All details related to the recycler view items are created here
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class CharacterBannersRecyclerAdapterViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Written directly by CharacterBannersRecyclerAdapter. The main frame carries the click
     * listeners, and race, power icon and power level are the three views hidden for the vault
     * row.
     */
    public FrameLayout mFrameLayoutMain;
    public ImageView mImageViewCharacterBanner, mImageViewPowerIcon;
    public TextView mTextViewClassName, mTextViewRaceName, mTextViewPowerLevel;

    public CharacterBannersRecyclerAdapterViewHolder(@NonNull View itemView)
    {
        super(itemView);

        // These ids must exist in the layout that the adapter's onCreateViewHolder inflates, since
        // each lookup searches only within that row.
        mFrameLayoutMain = itemView.findViewById(R.id.frame_layout_actions_main);
        mImageViewCharacterBanner = itemView.findViewById(R.id.image_view_actions_character_banner);
        mImageViewPowerIcon = itemView.findViewById(R.id.image_view_actions_power_icon);
        mTextViewClassName = itemView.findViewById(R.id.text_view_actions_class_name);
        mTextViewRaceName = itemView.findViewById(R.id.text_view_actions_race_name);
        mTextViewPowerLevel = itemView.findViewById(R.id.text_view_actions_power_value);
    }
}
