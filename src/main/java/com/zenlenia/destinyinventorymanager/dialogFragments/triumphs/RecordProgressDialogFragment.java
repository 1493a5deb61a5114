/*
 * Shows a triumph record's progress in a blurred dialog. The record comes in as a parcelable
 * argument under "record_definition". Its name, type, step counter and description are always set.
 * Unless the record is obscured, the current-step heading, objectives, rewards and scores are also
 * filled in. A record with interval objectives is treated as a series of steps: getStepString,
 * setObjectiveProgressRecyclerView and setStepAndTotalScores each find the first incomplete
 * interval and compare its position with the redeemed-interval count to choose the step to show.
 * Any section with nothing to show is set to GONE.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.triumphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RecordFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.objectives.QuestProgressRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs.RecordRewardsRecyclerAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

public class RecordProgressDialogFragment extends DialogFragment {
    /**
     * Built in the constructor and used for the singleton check, the fonts and the background
     * blur.
     */
    private final CommonFunctions mCommonFunctions;





    public RecordProgressDialogFragment() { mCommonFunctions = new CommonFunctions(); }






    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the inflated layout becomes the dialog's content, because window
        // features cannot be added once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); //No Title.
        // A transparent window leaves only the layout's blur view and its content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_record_progress_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the singleton reports itself destroyed, nothing is bound and the layout stays as
        // inflated.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            RecordFullDefinition recordDefinition = getArguments().getParcelable("record_definition");

            blurBackground(view);
            // The summary is set for every record. setRecordProgress decides for itself whether
            // the lower progress section is shown at all.
            setRecordSummaryInfo(view, recordDefinition);
            setRecordProgress(view, recordDefinition);
        }
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_record_progress_main);
        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    private void setRecordSummaryInfo(View view, RecordFullDefinition recordDefinition) {
        TextView recordNameTextView = view.findViewById(R.id.text_view_record_progress_name);
        TextView recordTypeTextView = view.findViewById(R.id.text_view_record_progress_type);
        TextView recordStepTextView = view.findViewById(R.id.text_view_record_progress_step);
        TextView recordDescriptionTextView = view.findViewById(R.id.text_view_record_progress_description);

        recordNameTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        recordTypeTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        recordStepTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        recordDescriptionTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        String name, description;

        name = recordDefinition.getName();
        description = recordDefinition.getDescription();

        // An obscured record shows a fixed placeholder name and description instead of its real
        // ones. The step counter set below is still computed from its real intervals.
        if (recordDefinition.getRecordStateInfo().isObscured()) {
            name = "Secret Triumph";
            description = "A mystery that you haven't yet unraveled.";
        }

        recordNameTextView.setText(name.toUpperCase());
        recordDescriptionTextView.setText(description);
        recordTypeTextView.setText("Triumphs"); //Default string.
        recordStepTextView.setText(getStepString(recordDefinition.getIntervalObjectivesList(), recordDefinition.getIntervalsRedeemedCount()));
    }

    /**
     * Returns "N of M", where M is the number of interval objectives and N is the step reached. An
     * empty interval list returns "", which leaves the step view blank. The same text is reused
     * inside the current-step heading.
     */
    private String getStepString(ArrayList<ObjectiveInfo> intervalObjectivesList, int intervalsRedeemedCount) {
        String stepString = "";
        int incompleteIntervalIndex = -1,
            totalIntervalCount;

        if (intervalObjectivesList.size() > 0) { //Check for anything within the ArrayList before using it.
            totalIntervalCount = intervalObjectivesList.size();

            // The first interval that is not complete marks the next step. The index stays -1 only
            // when every interval is complete.
            for (int i = 0; i < intervalObjectivesList.size(); i++) { //Iterate through interval objectives list to find incomplete intervals.
                if (!intervalObjectivesList.get(i).isComplete()) {
                    incompleteIntervalIndex = i; //Set the index of the first incomplete interval found.

                    break;
                }
            }

            if (incompleteIntervalIndex != -1) { //We have a record with intervals that either aren't started or in progress.
                // With intervals [complete, complete, incomplete], the first incomplete index is
                // 2. A redeemed count of 1 gives "1 of 3", and a redeemed count of 2 or more gives
                // "2 of 3".
                if (intervalsRedeemedCount < incompleteIntervalIndex) { //Progress is currently on an interval objective.
                    stepString = intervalsRedeemedCount + " of " + totalIntervalCount;
                } else { //Progress is not currently on an interval objective.
                    stepString = incompleteIntervalIndex + " of " + totalIntervalCount;
                }
            } else { //All intervals have been completed.
                // This caps N at the total: with 4 completed intervals, 3 redeemed gives "3 of 4",
                // while 4 or more redeemed gives "4 of 4".
                if (intervalsRedeemedCount < totalIntervalCount) {  //Check to make sure we're not out of bounds.
                    stepString = intervalsRedeemedCount + " of " + totalIntervalCount;
                } else {
                    stepString = totalIntervalCount + " of " + totalIntervalCount;
                }
            }
        }

        return stepString;
    }

    private void setRecordProgress(View view, RecordFullDefinition recordDefinition) {
        LinearLayout recordProgressLinearLayout = view.findViewById(R.id.linear_layout_record_progress);

        // For an obscured record, the whole section is hidden at once: the current step, the
        // objectives, the rewards and the scores.
        if (!recordDefinition.getRecordStateInfo().isObscured()) { //If the triumph is obscured then we don't have anything to display.
            setCurrentStep(view, recordDefinition);
            setObjectiveProgressRecyclerView(view, recordDefinition);
            setRewardsRecyclerView(view, recordDefinition);
            setStepAndTotalScores(view, recordDefinition);

            recordProgressLinearLayout.setVisibility(View.VISIBLE);
        } else {
            recordProgressLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setCurrentStep(View view, RecordFullDefinition recordDefinition) {
        ArrayList<ObjectiveInfo> intervalObjectivesList = recordDefinition.getIntervalObjectivesList();
        TextView currentStepTextView = view.findViewById(R.id.text_view_record_progress_current_step);

        currentStepTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        // A record without intervals hides this heading; its plain objectives are listed without a
        // step label. With intervals, the text reads, for example, "CURRENT STEP (2 OF 4):", since
        // the whole string is upper-cased.
        if (intervalObjectivesList.size() > 0) {
            String currentStepString = "Current step ("
                                            + getStepString(intervalObjectivesList, recordDefinition.getIntervalsRedeemedCount())
                                            + "):";

            currentStepTextView.setText(currentStepString.toUpperCase());
            currentStepTextView.setVisibility(View.VISIBLE);
        } else {
            currentStepTextView.setVisibility(View.GONE);
        }
    }

    private void setObjectiveProgressRecyclerView(View view, RecordFullDefinition recordDefinition) {
        RecyclerView progressRecyclerView = view.findViewById(R.id.recycler_view_record_progress_objectives);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        progressRecyclerView.setLayoutManager(mLayoutManager);

        // passArrayList ends up holding the single interval objective chosen below.
        ArrayList<ObjectiveInfo> intervalObjectivesList = recordDefinition.getIntervalObjectivesList(),
                                 objectivesList = recordDefinition.getObjectivesList(),
                                 passArrayList = new ArrayList<>();
        int intervalsRedeemedCount = recordDefinition.getIntervalsRedeemedCount();

        // For a record with intervals, the plain objectives list is replaced by one interval
        // objective, chosen in the same way as the step in getStepString.
        if (intervalObjectivesList.size() > 0) { //Check for anything within the ArrayList before using it.
            int index = -1;
            for (int i = 0; i < intervalObjectivesList.size(); i++) { //Iterate through interval objectives list to find incomplete intervals.
                if (!intervalObjectivesList.get(i).isComplete()) {
                    index = i; //Set the index of the first incomplete interval found.

                    break;
                }
            }

            if (index != -1) { //We have a record with intervals that either aren't started or in progress.
                // With intervals [complete, complete, incomplete], the first incomplete index is
                // 2. A redeemed count of 1 shows interval 1, and a redeemed count of 2 shows
                // interval 2 through the else branch.
                if (intervalsRedeemedCount < index) { //Progress is currently on an interval objective.
                    if (intervalsRedeemedCount == 0) {
                        passArrayList.add(intervalObjectivesList.get(0));
                    } else {
                        passArrayList.add(intervalObjectivesList.get(intervalsRedeemedCount));
                    }
                } else { //We are out of range, pass the next incomplete objective instead.
                    passArrayList.add(intervalObjectivesList.get(index));
                }
            } else { //All intervals have been completed.
                // When every interval is complete, the last one is shown, so a finished record
                // still displays its final step.
                passArrayList.add(intervalObjectivesList.get(intervalObjectivesList.size() - 1)); //Pass the last one.
            }

            objectivesList = passArrayList; //Display only the relevant interval objective.
        }

        // An empty list gets no adapter. Instead, the whole enclosing objectives layout is hidden.
        if (objectivesList.size() > 0) {
            RecyclerView.Adapter mAdapter = new QuestProgressRecyclerAdapter(getContext(),
                                                                             objectivesList,
                                                                             1);

            progressRecyclerView.setAdapter(mAdapter);
        } else {
            LinearLayout objectivesLinearLayout = view.findViewById(R.id.linear_layout_record_progress_objectives);

            objectivesLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setRewardsRecyclerView(View view, RecordFullDefinition recordDefinition) {
        // The rewards heading and list are bound only when the record has rewards; otherwise their
        // enclosing layout is hidden.
        if (recordDefinition.getRewardsList().size() > 0) {
            TextView rewardsTitleTextView = view.findViewById(R.id.text_view_record_progress_rewards);

            rewardsTitleTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            rewardsTitleTextView.setText("REWARDS:");


            RecyclerView rewardsRecyclerView = view.findViewById(R.id.recycler_view_record_progress_rewards);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

            rewardsRecyclerView.setLayoutManager(mLayoutManager);

            RecyclerView.Adapter mAdapter = new RecordRewardsRecyclerAdapter(getContext(), recordDefinition.getRewardsList(), false);

            rewardsRecyclerView.setAdapter(mAdapter);

        } else {
            LinearLayout rewardsLinearLayout = view.findViewById(R.id.linear_layout_record_progress_rewards);

            rewardsLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setStepAndTotalScores(View view, RecordFullDefinition recordDefinition) {
        TextView stepScoreTextView = view.findViewById(R.id.text_view_record_progress_step_score),
                 totalScoreTextView = view.findViewById(R.id.text_view_record_progress_total_score);

        stepScoreTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        totalScoreTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        ArrayList<Integer> scoresList = recordDefinition.getStepScoresList();
        int totalScore = recordDefinition.getTotalScore();

        ArrayList<ObjectiveInfo> intervalObjectivesList = recordDefinition.getIntervalObjectivesList();
        int intervalsRedeemedCount = recordDefinition.getIntervalsRedeemedCount();

        // The step score is shown only for an unredeemed record that has step scores; a redeemed
        // record shows at most the total.
        if (!recordDefinition.getRecordStateInfo().isRecordRedeemed()) {
            if (scoresList.size() > 0) {
                int stepScore,
                    incompleteIntervalIndex = -1;

                // This is the same search for the first incomplete interval as in getStepString.
                // scoresList is indexed by interval position. An empty interval list leaves the
                // index at -1.
                for (int i = 0; i < intervalObjectivesList.size(); i++) { //Iterate through interval objectives list to find incomplete intervals.
                    if (!intervalObjectivesList.get(i).isComplete()) {
                        incompleteIntervalIndex = i; //Set the index of the first incomplete interval found.

                        break;
                    }
                }

                // With scores [10, 20, 30] and intervals [complete, incomplete, incomplete], the
                // first incomplete index is 1. A redeemed count of 0 gives 10, and a redeemed
                // count of 1 gives scores[1], which is 20. With every interval complete, the
                // result is 30.
                if (incompleteIntervalIndex != -1) { //We have a record with intervals that either aren't started or in progress.
                    if (intervalsRedeemedCount < incompleteIntervalIndex) { //Progress is currently on an interval objective.
                        if (intervalsRedeemedCount == 0) {
                            stepScore = scoresList.get(0);
                        } else {
                            stepScore = scoresList.get(intervalsRedeemedCount);
                        }
                    } else {
                        stepScore = scoresList.get(incompleteIntervalIndex);
                    }
                } else { //All intervals are complete or we have no intervals.
                    stepScore = scoresList.get(scoresList.size() - 1); //Use the last step score.
                }

                // The label and the value are separate spans, so each keeps its own color. setText
                // replaces any earlier text, and append then adds the value after the label.
                Spannable spannableText = new SpannableString("Step Score: ");
                spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLightGray)), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Color the label.
                stepScoreTextView.setText(spannableText);

                spannableText = new SpannableString(String.valueOf(stepScore));
                spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorWhite)), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Color the value.
                stepScoreTextView.append(spannableText);
            } else {
                stepScoreTextView.setVisibility(View.GONE);
            }
        } else {
            stepScoreTextView.setVisibility(View.GONE);
        }

        // A total of zero hides the view. Otherwise the label is light gray, and the value is
        // white once the record is redeemed and light gray before that.
        if (totalScore != 0) {
            Spannable spannableText = new SpannableString("Total Score: ");
            spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLightGray)), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalScoreTextView.setText(spannableText);

            CharSequence tempText = String.valueOf(totalScore);

            int color;
            if (recordDefinition.getRecordStateInfo().isRecordRedeemed()) {
                color = R.color.colorWhite;
            } else {
                color = R.color.colorLightGray;
            }

            spannableText = new SpannableString(tempText);
            spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), color)), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalScoreTextView.append(spannableText);
        } else {
            totalScoreTextView.setVisibility(View.GONE);
        }

        // The whole score row is hidden when both score views are gone, for example when a
        // redeemed record has a total of zero.
        if ((stepScoreTextView.getVisibility() == View.GONE) &&
            (totalScoreTextView.getVisibility() == View.GONE)) {
            LinearLayout scoreLinearLayout = view.findViewById(R.id.linear_layout_record_progress_score);

            scoreLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The dialog takes 90% of the screen width, truncated by the cast; a 1080 px screen gives
        // 972 px. The height wraps the content.
        params.width = (int) (metrics.widthPixels * (0.9));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
