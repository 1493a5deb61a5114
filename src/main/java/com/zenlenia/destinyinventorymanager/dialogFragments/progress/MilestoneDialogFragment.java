/*
 * Shows one milestone, read from the fragment arguments under "milestone_definition", as a dialog
 * with a transparent, untitled window and a blurred backdrop. onCreateView prepares the window and
 * inflates the layout. onViewCreated then fills the summary text, the objectives list and the
 * activities list in turn, but only while the shared helper reports its singleton as not
 * destroyed. The objectives and activities sections are made visible only when their lists have
 * entries. onStart sizes the window once the dialog is showing.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.progress;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityInfo;
import com.zenlenia.destinyinventorymanager.dataModels.MilestoneDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones.MilestoneActivitiesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.objectives.QuestProgressRecyclerAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Objects;

public class MilestoneDialogFragment extends DialogFragment {
    /**
     * Shared helper that supplies the fonts, the blur setup and the singleton check used by the
     * setup steps.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed here, before the inflated view becomes the dialog's
        // content; Android only accepts window feature requests before content is added.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(STYLE_NO_TITLE);
        // A clear window background lets the layout's blurred panel be the only visible backdrop.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_milestone_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the singleton is destroyed, nothing is filled in and the layout stays as inflated.
        if(!mCommonFunctions.isSingletonDestroyed()) {
            // requireNonNull guards only the arguments bundle; a bundle without the parcelable
            // yields null, and the setup calls below would then throw.
            MilestoneDefinition milestoneDefinition = Objects.requireNonNull(getArguments()).getParcelable("milestone_definition");

            blurBackground(view);
            setMilestoneSummaryInfo(view, milestoneDefinition);
            setMilestoneObjectives(view, milestoneDefinition);
            setMilestoneActivities(view, milestoneDefinition);
        }
    }

    private void blurBackground(View parentView) {
        BlurView dialogBlurView = parentView.findViewById(R.id.blur_view_record_progress_main);

        mCommonFunctions.blurBackground(getContext(), 1f, dialogBlurView, true);
    }

    private void setMilestoneSummaryInfo(View parentView, MilestoneDefinition milestoneDefinition) {
        TextView nameTextView = parentView.findViewById(R.id.text_view_milestone_name);
        TextView typeTextView = parentView.findViewById(R.id.text_view_milestone_type);
        TextView descriptionTextView = parentView.findViewById(R.id.text_view_milestone_description);

        nameTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        typeTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        descriptionTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // The name is shown upper-cased, so a name "Weekly Clan Rewards" displays as "WEEKLY CLAN
        // REWARDS".
        nameTextView.setText(milestoneDefinition.getMilestoneName().toUpperCase());
        typeTextView.setText("Milestones");

        // An empty description hides its view rather than leaving a blank gap; the description
        // must be non-null, or equals would throw.
        if(!milestoneDefinition.getMilestoneDescription().equals("")) {
            descriptionTextView.setText(milestoneDefinition.getMilestoneDescription());
        }
        else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    private void setMilestoneObjectives(View parentView, MilestoneDefinition milestoneDefinition) {
        // With no step objectives, this section keeps whatever visibility the layout gives it.
        if(milestoneDefinition.getStepObjectivesList().size() > 0) {
            LinearLayout objectivesLayout = parentView.findViewById(R.id.linear_layout_milestone_objectives);
            RecyclerView objectivesRecyclerView = parentView.findViewById(R.id.recycler_view_milestone_objectives);

            objectivesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            objectivesRecyclerView.setAdapter(new QuestProgressRecyclerAdapter(getContext(), milestoneDefinition.getStepObjectivesList(), 1));

            objectivesLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setMilestoneActivities(View parentView, MilestoneDefinition milestoneDefinition) {
        ArrayList <ActivityInfo> activitiesList = milestoneDefinition.getActivitiesList();

        // Same pattern as the objectives: the activities section is revealed only when at least
        // one activity exists.
        if(activitiesList.size() > 0) {
            LinearLayout activitiesLayout = parentView.findViewById(R.id.linear_layout_milestone_activities);
            RecyclerView activitiesRecyclerView = parentView.findViewById(R.id.recycler_view_milestone_activities);

            activitiesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            activitiesRecyclerView.setAdapter(new MilestoneActivitiesRecyclerAdapter(getContext(), activitiesList));

            activitiesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set dialog width to 90% of the screen width
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
        // The float width is multiplied by a double and the result is truncated by the int cast;
        // for example, 1080 px gives 972, and 1079 px gives 971.1, which truncates to 971.
        layoutParams.width = (int) ((float) getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Applied in onStart, once the dialog window exists and is being shown, so the size takes
        // effect on the live window.
        Objects.requireNonNull(getDialog().getWindow()).setAttributes(layoutParams);
    }
}
