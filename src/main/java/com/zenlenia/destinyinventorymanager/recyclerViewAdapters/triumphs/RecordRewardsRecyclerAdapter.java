/*
 * Shows a record's rewards in one of three layouts, picked per item. In summary mode every item is
 * an icon in a strip. Otherwise an item is a detail row with icon and name, or a wide emblem
 * banner when its secondary icon is not the missing-icon path. getItemViewType and
 * onBindViewHolder apply the same test, which keeps each inflated layout matched with the bind
 * steps that fill it. Both must be changed together.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.RewardInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class RecordRewardsRecyclerAdapter extends RecyclerView.Adapter<RecordRewardsRecyclerViewHolder> {

    //Common Functions
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Vars
    private final boolean isSummaryView;

    //Lists
    private final ArrayList<RewardInfo> mList;

    //Misc
    private final Context mContext;


    //**********************************************************************************************
    //Adapter
    //**********************************************************************************************

    public RecordRewardsRecyclerAdapter(Context context, ArrayList<RewardInfo> list, boolean summaryView) {

        mContext = context;

        mList = list;

        // Fixed at construction, so every item in the list uses the same mode.
        isSummaryView = summaryView;

    }


    //**********************************************************************************************
    //View Type
    //**********************************************************************************************

    @Override
    public int getItemViewType(int position) {

        // Summary mode ignores the item's data, so every row uses view type 0.
        if (isSummaryView) {

            return 0;

        } else {

            // Type 1 means a detail row when the secondary icon is the missing-icon path. Type 2
            // means an emblem banner otherwise. A null secondary icon URL throws here.
            if (mList.get(position).getSecondaryIconUrl().equals("/img/misc/missing_icon.png"))  {

                return 1;

            } else {

                return 2;

            }

        }

    }


    //**********************************************************************************************
    //Create
    //**********************************************************************************************

    @NonNull
    @Override
    public RecordRewardsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        int layout;

        // Each view type maps to one layout. The default falls back to the summary layout and
        // cannot be reached, because getItemViewType returns only 0, 1 or 2.
        layout = switch (viewType) {
            case 0 -> R.layout.recycler_view_record_rewards_summary;
            case 1 -> R.layout.recycler_view_record_rewards_details;
            case 2 -> R.layout.recycler_view_record_rewards_emblem;
            default -> R.layout.recycler_view_record_rewards_summary;
        };

        //Init
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // All three layouts share one holder class. Views that a layout lacks are null, so each
        // bind path touches only the views its layout has.
        return new RecordRewardsRecyclerViewHolder(view);

    }


    //**********************************************************************************************
    //Bind
    //**********************************************************************************************

    //Main
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(@NonNull RecordRewardsRecyclerViewHolder holder, int position) {

        // Summary items get an icon and the 5 dp right margin on each icon, with none after the
        // last, so the strip ends flush.
        if (isSummaryView) {

            //Set Reward Icon
            setRewardIcon(holder, position);

            //Set Item Margins
            setMargins(holder, position);

        } else {

            // This repeats the getItemViewType test, so a detail row is bound only into the detail
            // layout and a banner only into the emblem layout.
            if (mList.get(position).getSecondaryIconUrl().equals("/img/misc/missing_icon.png")) {

                //Set Reward Icon
                setRewardIcon(holder, position);

                //Set Reward Name
                setRewardName(holder, position);

            } else {

                //Set Emblem Banner
                setEmblemBanner(holder, position);

            }

        }

    }

    //Helper - Count
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {

        return mList.size();

    }


    //**********************************************************************************************
    //Set Reward Icon
    //**********************************************************************************************

    private void setRewardIcon(RecordRewardsRecyclerViewHolder holder, int i) {

        //Set Reward Icon
        String rewardIcon = mList.get(i).getIconUrl();

        // The square placeholder shows until the icon loads.
        mCommonFunctions.loadImageWithPlaceholder(mContext, rewardIcon, holder.mImageViewRewardIcon, R.drawable.transparent_placeholder_96x96);

    }


    //**********************************************************************************************
    //Set Margins
    //**********************************************************************************************

    private void setMargins(RecordRewardsRecyclerViewHolder holder, int i) {

        //Set Margins
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.mImageViewRewardIcon.getLayoutParams();

        //Set Margin
        if (i == mList.size() - 1) {

            //No Margin
            marginLayoutParams.setMargins(0, 0, 0, 0);

        } else {

            //Right Margin
            marginLayoutParams.setMargins(0, 0, mCommonFunctions.convertDpToPx(mContext, 5), 0);

        }

    }


    //**********************************************************************************************
    //Set Reward Name
    //**********************************************************************************************

    private void setRewardName(RecordRewardsRecyclerViewHolder holder, int i) {

        //Set Typeface
        holder.mTextViewRewardName.setTypeface(mCommonFunctions.getRegularFont(mContext));

        //Set Reward Name
        String rewardName = mList.get(i).getItemName();

        // The name text gets the regular font on each bind, so a recycled holder never keeps
        // another font.
        holder.mTextViewRewardName.setText(rewardName);

    }


    //**********************************************************************************************
    //Set Emblem Banner
    //**********************************************************************************************

    private void setEmblemBanner(RecordRewardsRecyclerViewHolder holder, int i) {

        //Set Emblem Banner
        String rewardIcon = mList.get(i).getSecondaryIconUrl();

        // The banner loads the secondary icon URL into the same icon view, with a wide placeholder
        // sized for the banner.
        mCommonFunctions.loadImageWithPlaceholder(mContext, rewardIcon, holder.mImageViewRewardIcon, R.drawable.transparent_placeholder_474x96);

    }

}
