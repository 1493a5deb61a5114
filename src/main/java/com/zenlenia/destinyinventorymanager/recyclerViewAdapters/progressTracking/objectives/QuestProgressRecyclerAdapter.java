package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.objectives;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for objective rows. Each row has a checkbox, a description, and a value shown as text
 * and as a progress bar.
 */
public class QuestProgressRecyclerAdapter extends
        RecyclerView.Adapter<QuestProgressRecyclerAdapterViewHolder> {

    // Private member variables
    private final Context mContext;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final ArrayList<ObjectiveInfo> mList;
    /**
     * Fixed for the adapter's lifetime. For completed rows, 0 dims the row and hides the bar, 1
     * turns the bar black, and any other value does neither.
     */
    private final int mProgressTypeIndex;

    // Constructor
    public QuestProgressRecyclerAdapter(
            Context context,
            ArrayList<ObjectiveInfo> list,
            int progressIndex){

        mContext = context;
        mList = list;
        mProgressTypeIndex = progressIndex;
    }

    @NonNull
    @Override
    public QuestProgressRecyclerAdapterViewHolder onCreateViewHolder(
            @NonNull ViewGroup viewGroup,
            int i){

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.recycler_view_quest_progress, viewGroup, false
        );
        return new QuestProgressRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull QuestProgressRecyclerAdapterViewHolder Holder,
            int position){

        setCheckbox(Holder, position);
        setObjectiveDescriptionAndValue(Holder, position);
    }

    @Override
    public int getItemCount(){

        return mList.size();
    }

    private void setCheckbox(
            QuestProgressRecyclerAdapterViewHolder Holder,
            int position){

        if(mList.get(position).isComplete()){

            // If the objective is complete, fill the checkbox
            if(mProgressTypeIndex == 0) {

                Holder.mLinearLayoutCheckboxOutside.setAlpha(0.7f);
            }

            Holder.mImageViewCheckboxInside.setBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.colorProgressGreen));

            Holder.mImageViewCheckboxInside.setVisibility(View.VISIBLE);

        } else {

            // Incomplete rows reset the alpha because a recycled view may have been dimmed as a
            // completed row.
            Holder.mLinearLayoutCheckboxOutside.setAlpha(1f);
            // INVISIBLE rather than GONE, so the fill keeps its layout space inside the checkbox.
            Holder.mImageViewCheckboxInside.setVisibility(View.INVISIBLE);
        }
    }

    private void setObjectiveDescriptionAndValue(
            QuestProgressRecyclerAdapterViewHolder Holder,
            int position){

        Holder.mTextViewObjectiveDescription.setTypeface(
                mCommonFunctions.getRegularFont(mContext));
        Holder.mTextViewObjectiveValue.setTypeface(
                mCommonFunctions.getRegularFont(mContext));

        // Restore default visibility and alpha for recycled rows
        Holder.mTextViewObjectiveValue.setVisibility(View.VISIBLE);
        Holder.mProgressBarQuestProgress.setVisibility(View.VISIBLE);
        Holder.mFrameLayoutDescriptionAndValue.setAlpha(1f);

        // Set the initial display for the progress bar to match not-complete colors
        Holder.mProgressBarQuestProgress.getProgressDrawable().
                setColorFilter(mContext.getResources().
                        getColor(R.color.colorProgressGreen), PorterDuff.Mode.SRC_IN);

        ObjectiveInfo objectiveInfo = mList.get(position);
        String objectiveDescription = objectiveInfo.getProgressDescription();

        // getProgressDescription must not return null. Only an empty string gets the
        // Complete/Incomplete fallback.
        if(objectiveDescription.equals("")){

            // If there's no progressDescription, just load either Complete or Incomplete
            if(objectiveInfo.isComplete()){

                objectiveDescription = "Complete";

            } else {

                objectiveDescription = "Incomplete";
            }
        }

        Holder.mTextViewObjectiveDescription.setText(objectiveDescription);

        int currentObjectiveProgress = objectiveInfo.getProgressValue();
        int objectiveCompleteValue = objectiveInfo.getCompletionValue();

        if(objectiveInfo.isComplete()){

            // If the objective is complete, adjust colors and view visibility based on the
            // progress type currently being viewed
            if(mProgressTypeIndex == 0){

                // For progress type 0, hide the progressBar
                Holder.mProgressBarQuestProgress.setVisibility(View.GONE);

                // Adjust alpha on outer frameLayout to dull the color
                Holder.mFrameLayoutDescriptionAndValue.setAlpha(0.7f);

            } else if (mProgressTypeIndex == 1){

                // For progress type 1, just change the progressBar color
                Holder.mProgressBarQuestProgress.getProgressDrawable().
                        setColorFilter(mContext.getResources().
                                getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            }

            // Use the completed parameters to set the values for the textView and progressBar
            DecimalFormat df = new DecimalFormat("#,###.##");
            // The percentage is computed in long so progress * 100 cannot overflow int when
            // progress is above about 21 million. Division truncates: 45 of 60 gives 75%, and 2 of
            // 3 gives 66%.
            if(objectiveInfo.getCompletedValueStyle() == 3){

                // If the completed value style is 3, append a % sign and set the progressBar
                // to a max of 100 and a progress of the % completed
                int valueToSet = (int) ((long) currentObjectiveProgress * 100 / objectiveCompleteValue);

                // Unless over-completion is allowed, limit the value to 100%
                if(!objectiveInfo.shouldAllowOverCompletion() &&
                        valueToSet > 100){

                    // With over-completion allowed the text can pass 100%, for example 150 of 100
                    // shows 150%.
                    valueToSet = 100;
                }

                String textViewValue = valueToSet + "%";
                Holder.mTextViewObjectiveValue.setText(textViewValue);

                // Max is set before progress, so the value is clamped against 100 rather than the
                // previous row's max. An allowed 150% draws as a full bar.
                Holder.mProgressBarQuestProgress.setMax(100);
                Holder.mProgressBarQuestProgress.setProgress(valueToSet);

            } else if(objectiveInfo.getCompletedValueStyle() == 1){

                // Set the textView to the completed/goal parameters and set the progressBar to
                // a max and progress value of the completed/goal ratio.
                int valueToSet = currentObjectiveProgress;

                // Unless over-completion is allowed, limit the value to the completion value
                if(!objectiveInfo.shouldAllowOverCompletion() &&
                        currentObjectiveProgress > objectiveCompleteValue){

                    // Only the text is limited. The bar below gets the raw progress, and
                    // ProgressBar clamps it to the max.
                    valueToSet = objectiveCompleteValue;
                }

                // For example, 1234 of 5000 shows "1,234/5,000". The grouping separator follows
                // the default locale.
                String textViewValue = df.format(valueToSet) + "/" +
                        df.format(objectiveCompleteValue);

                Holder.mTextViewObjectiveValue.setText(textViewValue);

                Holder.mProgressBarQuestProgress.setMax(objectiveInfo.getCompletionValue());
                Holder.mProgressBarQuestProgress.setProgress(objectiveInfo.getProgressValue());

            } else if(objectiveInfo.getCompletedValueStyle() == 2 ||
                    (objectiveInfo.getInProgressValueStyle() == 0 && objectiveCompleteValue == 1)){

                // If the completed style is 2, or the progress style is default and the
                // completion value is 1, hide both the textView and progressBar
                Holder.mTextViewObjectiveValue.setVisibility(View.GONE);
                // A completed row also lands here when its in-progress style is 0 and its
                // completion value is 1, whatever its completed style is.
                Holder.mProgressBarQuestProgress.setVisibility(View.GONE);

            } else {

                // Just set the current progress and leave it at that in the case of objective
                // completion

                String textViewValue;

                // Again, limit the value to the completion value unless over-completion is
                // allowed
                if(!objectiveInfo.shouldAllowOverCompletion() &&
                        currentObjectiveProgress > objectiveCompleteValue){

                    // Only the count is shown, with no goal. For example, 7 of 5 without
                    // over-completion shows "5".
                    textViewValue = df.format(objectiveCompleteValue);

                } else {

                    textViewValue = df.format(currentObjectiveProgress);
                }

                Holder.mTextViewObjectiveValue.setText(textViewValue);

                Holder.mProgressBarQuestProgress.setMax(objectiveInfo.getCompletionValue());
                Holder.mProgressBarQuestProgress.setProgress(objectiveInfo.getProgressValue());
            }

        } else {

            // If the objective isn't complete, adjust how the textView and ProgressBar deal with
            // displaying progress
            if (objectiveInfo.getInProgressValueStyle() == 3) {

                // If PROGRESS_VALUE_STYLE is 3, display percentage complete
                int progressLeft = (int) ((long) objectiveInfo.getProgressValue() * 100 / objectiveInfo.getCompletionValue());

                // Just take the progressLeft and append % to show percentage
                String textViewValue = progressLeft + "%";
                // Same arithmetic as the completed percentage but with no 100% cap. For example, 1
                // of 3 shows 33%.
                Holder.mTextViewObjectiveValue.setText(textViewValue);

                // Set the max value to 100 to set the progressBar percentage correctly
                Holder.mProgressBarQuestProgress.setMax(100);
                Holder.mProgressBarQuestProgress.setProgress(progressLeft);

            } else if(objectiveInfo.getInProgressValueStyle() == 2 ||
                    (objectiveInfo.getInProgressValueStyle() == 0 && objectiveInfo.getCompletionValue() == 1)){

                // If PROGRESS_VALUE_STYLE is 2, or the progress style is default and the
                // objective's completion value is 1, just hide the value and progressBar
                Holder.mTextViewObjectiveValue.setVisibility(View.GONE);
                Holder.mProgressBarQuestProgress.setVisibility(View.GONE);

            } else {

                // Otherwise, display default textView parameters and set progress to
                // objective's progress relative to completion value
                DecimalFormat df = new DecimalFormat("#,###.##");
                // For example, 2 of 10 shows "2/10".
                String textViewValue = df.format(objectiveInfo.getProgressValue()) + "/" +
                        df.format(objectiveInfo.getCompletionValue());

                Holder.mTextViewObjectiveValue.setText(textViewValue);

                // Use the getCompletionValue as the max
                // Use the objectiveProgressValue as the progress
                Holder.mProgressBarQuestProgress.setMax(objectiveInfo.getCompletionValue());
                Holder.mProgressBarQuestProgress.setProgress(objectiveInfo.getProgressValue());
            }
        }
    }
}
