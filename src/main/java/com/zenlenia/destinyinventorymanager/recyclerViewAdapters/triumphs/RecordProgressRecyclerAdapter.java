/*
 * Draws each objective of a record as one progress bar segment, with 2 dp between segments and no
 * gap after the last. A completed segment is drawn full. It takes the redeemed color when its
 * position is below the redeemed interval count, and white otherwise. An incomplete segment that
 * follows a completed one shows only the progress made beyond the previous completion value. If
 * the whole record is redeemed, the redeemed color is applied to every segment last, overriding
 * the earlier choice.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RecordStateInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class RecordProgressRecyclerAdapter extends RecyclerView.Adapter<RecordProgressRecyclerViewHolder> {

    //Common Functions
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Vars
    private final int mIntervalsRedeemedCount;

    //Info
    private final RecordStateInfo mRecordStateInfo;

    //Lists
    private final ArrayList<ObjectiveInfo> mList;

    //Misc
    private final Context mContext;


    //**********************************************************************************************
    //Adapter
    //**********************************************************************************************

    public RecordProgressRecyclerAdapter(Context context, int intervalsRedeemedCount, RecordStateInfo recordStateInfo, ArrayList<ObjectiveInfo> list) {

        mContext = context;

        // The count of leading positions whose completed segments get the redeemed color. Example:
        // with 2, completed segments at positions 0 and 1 are colored as redeemed, and a completed
        // segment at position 2 is white.
        mIntervalsRedeemedCount = intervalsRedeemedCount;

        // Checked on every bind, after the per-segment color, so a redeemed record overrides all
        // segment colors.
        mRecordStateInfo = recordStateInfo;

        // Held by reference. Position i here is also compared with the redeemed count, so the list
        // order sets which segments count as redeemed.
        mList = list;

    }


    //**********************************************************************************************
    //Create
    //**********************************************************************************************

    @NonNull
    @Override
    public RecordProgressRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Init
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_record_progress, parent, false);

        return new RecordProgressRecyclerViewHolder(view);

    }


    //**********************************************************************************************
    //Bind
    //**********************************************************************************************

    //Main
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(@NonNull RecordProgressRecyclerViewHolder holder, int position) {

        //Set Progress
        setProgress(holder, position);

        //Set Item Margins
        setMargins(holder, position);

    }

    //Helper - Count
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {

        // One segment per objective. An empty list draws nothing.
        return mList.size();

    }


    //**********************************************************************************************
    //Set Progress
    //**********************************************************************************************

    private void setProgress(RecordProgressRecyclerViewHolder holder, int i) {

        //Info
        ObjectiveInfo objectiveInfo = mList.get(i);

        // The color filter is set in every branch because progress drawables on recycled holders
        // keep the last filter applied to them.
        if (objectiveInfo.isComplete()) {

            //Set Progress Color
            if (i < mIntervalsRedeemedCount) {

                //Set Redeemed Color
                holder.mProgressBarRecordProgress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorRecordComplete), PorterDuff.Mode.SRC_IN);

            } else {

                //Set Unredeemed Color
                holder.mProgressBarRecordProgress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

            }

            //Set Complete Values
            holder.mProgressBarRecordProgress.setMax(1);
            // Max and progress are both 1, so a completed segment is drawn full whatever its
            // actual values are.
            holder.mProgressBarRecordProgress.setProgress(1);

        } else {

            //Set Incomplete Color
            holder.mProgressBarRecordProgress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

            //Position -1
            int positionMinusOne = i - 1;

            // Only the first segment has no previous objective and falls through to the raw values
            // below.
            if (positionMinusOne >= 0) {

                //Info
                ObjectiveInfo previousObjectiveInfo = mList.get(positionMinusOne);

                // Example: the previous completion is 10, this completion is 25 and progress is
                // 14. Max becomes 15 and progress 4, so the bar shows only this interval's share.
                // ProgressBar clamps progress into 0 to max.
                if (previousObjectiveInfo.isComplete()) {

                    //Set Values | Subtract Previous Completion Value
                    holder.mProgressBarRecordProgress.setMax(objectiveInfo.getCompletionValue() - previousObjectiveInfo.getCompletionValue());
                    holder.mProgressBarRecordProgress.setProgress(objectiveInfo.getProgressValue() - previousObjectiveInfo.getCompletionValue());

                }

            } else {

                //Set Values
                holder.mProgressBarRecordProgress.setMax(objectiveInfo.getCompletionValue());
                // The first segment uses the raw values. For example, completion 10 and progress 4
                // draw a bar 40 percent full.
                holder.mProgressBarRecordProgress.setProgress(objectiveInfo.getProgressValue());

            }

        }

        //Record Redeemed
        if (mRecordStateInfo.isRecordRedeemed()) {

            //Set Redeemed Color
            holder.mProgressBarRecordProgress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorRecordComplete), PorterDuff.Mode.SRC_IN);

        }

    }


    //**********************************************************************************************
    //Set Margins
    //**********************************************************************************************

    private void setMargins(RecordProgressRecyclerViewHolder holder, int i) {

        //Set Margins
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)holder.mLinearLayoutRecordProgress.getLayoutParams();

        //Set Margin
        if (i == mList.size() - 1) {

            //No Margin
            marginLayoutParams.setMargins(0, 0, 0, 0);

        } else {

            //Right Margin
            marginLayoutParams.setMargins(0, 0, mCommonFunctions.convertDpToPx(mContext, 2), 0);

        }

    }

}
