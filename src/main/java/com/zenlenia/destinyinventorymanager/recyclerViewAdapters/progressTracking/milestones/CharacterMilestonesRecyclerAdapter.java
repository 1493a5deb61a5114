/*
 * Lists a character's milestones, each row with an optional icon, a bold name and an optional
 * description; tapping a row opens MilestoneDialogFragment with that milestone passed as a
 * Parcelable argument. The list can be swapped through updateValues, which redraws every row. The
 * context must be an AppCompatActivity, because the click handler casts it to reach the support
 * fragment manager.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.MilestoneDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.progress.MilestoneDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class CharacterMilestonesRecyclerAdapter extends RecyclerView.Adapter<CharacterMilestonesRecyclerAdapterViewHolder> {
    /// Variables
    private final CommonFunctions mCommonFunctions;
    private final Context mContext;
    /**
     * Not final because updateValues replaces it; binds and clicks read whichever list is current.
     */
    private ArrayList<MilestoneDefinition> mList;

    /// Main Methods
    /// Constructor
    public CharacterMilestonesRecyclerAdapter(Context contextArgument, ArrayList<MilestoneDefinition> listArgument) {
        mCommonFunctions = new CommonFunctions();
        mContext = contextArgument;
        mList = listArgument;
    }

    @NonNull
    @Override
    public CharacterMilestonesRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        /// Inflate the layout
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_milestones, viewGroup, false);
        return new CharacterMilestonesRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull CharacterMilestonesRecyclerAdapterViewHolder viewHolder, int i) {
        setMilestoneIconUrl(viewHolder, i);
        setMilestoneNameAndDescription(viewHolder, i);
        // The listener is set on every bind but reads the position when tapped, so it follows the
        // row rather than the index it was bound at.
        setOnClickListener(viewHolder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /// Functions
    /// Set the Milestone Icon if it exists.
    private void setMilestoneIconUrl(@NonNull CharacterMilestonesRecyclerAdapterViewHolder viewHolder, int i) {
        String milestoneIconUrl = mList.get(i).getMilestoneIconUrl();
        // This path is treated as having no icon, so the view is removed; any other URL is loaded
        // and the view made visible again, since a reused holder may have been hidden.
        if (!milestoneIconUrl.equals("/img/misc/missing_icon.png")) {
            /// Proceed to load the icon
            mCommonFunctions.loadImageWithPlaceholder(mContext, milestoneIconUrl, viewHolder.mImageViewMilestoneIcon, R.drawable.transparent_placeholder_96x96);
            viewHolder.mImageViewMilestoneIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.mImageViewMilestoneIcon.setVisibility(View.GONE);
        }
    }

    /// Set the Milestone's Name and Description
    private void setMilestoneNameAndDescription(@NonNull CharacterMilestonesRecyclerAdapterViewHolder viewHolder, int i) {
        viewHolder.mTextViewMilestoneName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        viewHolder.mTextViewMilestoneDescription.setTypeface(mCommonFunctions.getRegularFont(mContext));

        viewHolder.mTextViewMilestoneName.setText(mList.get(i).getMilestoneName());
        // An empty description hides the text view; both branches set visibility so reused rows do
        // not carry over the previous state.
        if (!mList.get(i).getMilestoneDescription().equals("")) {
            viewHolder.mTextViewMilestoneDescription.setText(mList.get(i).getMilestoneDescription());
            viewHolder.mTextViewMilestoneDescription.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.mTextViewMilestoneDescription.setVisibility(View.GONE);
        }

    }

    /// Set the click listener that opens the detailed milestone dialog
    private void setOnClickListener(@NonNull CharacterMilestonesRecyclerAdapterViewHolder viewHolder) {
        /// Set the click listener
        viewHolder.mLinearLayoutMilestoneMain.setOnClickListener(v -> {
            // NO_POSITION means the row is leaving or the data just changed, so no dialog is
            // opened.
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                /// Get the milestone definition from the list
                MilestoneDefinition milestoneDefinition = mList.get(viewHolder.getAdapterPosition());
                Bundle bundle = new Bundle();
                // Stored under the key "milestone_definition"; the dialog must use this same key
                // to read it.
                bundle.putParcelable("milestone_definition", milestoneDefinition);

                /// Create the dialog and set the arguments
                MilestoneDialogFragment milestoneDialogFragment = new MilestoneDialogFragment();
                milestoneDialogFragment.setArguments(bundle);
                // The cast throws a ClassCastException if the adapter was built with a context
                // that is not an AppCompatActivity.
                milestoneDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager() , "Sample Fragment");
            }
        });
    }

    /// Update the values of the adapter
    public void updateValues(ArrayList<MilestoneDefinition> arrayListMilestoneDefinition) {
        // Replaces the reference rather than copying it, then redraws every row, as no per-item
        // change is reported.
        mList = arrayListMilestoneDefinition;
        notifyDataSetChanged();
    }
}
