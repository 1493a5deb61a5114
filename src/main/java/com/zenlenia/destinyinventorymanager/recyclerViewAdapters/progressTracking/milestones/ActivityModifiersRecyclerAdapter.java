/*
 * Lists activity modifiers, each row showing an icon loaded from the modifier's URL plus the
 * modifier's name and description in the regular font. The context and list are passed in at
 * construction and never replaced, so the row count is simply the list size and binding reads
 * entry i directly.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityModifierInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class ActivityModifiersRecyclerAdapter extends RecyclerView.Adapter<ActivityModifiersRecyclerAdapterViewHolder> {
    /// Variables
    private final CommonFunctions mCommonFunctions;
    private final Context mContext;
    /**
     * Read by index on each bind; because the reference never changes, callers that change its
     * contents must notify the adapter themselves.
     */
    private final ArrayList<ActivityModifierInfo> mList;

    /// Main Methods
    /// Constructor
    public ActivityModifiersRecyclerAdapter(Context contextArgument, ArrayList<ActivityModifierInfo> listArgument) {
        mCommonFunctions = new CommonFunctions();
        mContext = contextArgument;
        mList = listArgument;
    }

    @NonNull
    @Override
    public ActivityModifiersRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        /// Inflate the layout
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_activity_modifiers, viewGroup, false);
        return new ActivityModifiersRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityModifiersRecyclerAdapterViewHolder viewHolder, int i) {
        // Icon and text are set independently from the same entry i.
        setModifierIcon(viewHolder, i);
        setActivityDetails(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /// Functions
    /// Set the Modifier Icon
    private void setModifierIcon(@NonNull ActivityModifiersRecyclerAdapterViewHolder viewHolder, int i) {
        String modifierIconUrl = mList.get(i).getModifierIconUrl();
        // The loading is delegated to CommonFunctions; the 96x96 transparent drawable is the
        // placeholder passed along with the URL and target view.
        mCommonFunctions.loadImageWithPlaceholder(mContext, modifierIconUrl, viewHolder.mImageViewModifierIcon, R.drawable.transparent_placeholder_96x96);
    }

    /// Set the Modifier Details
    private void setActivityDetails(@NonNull ActivityModifiersRecyclerAdapterViewHolder viewHolder, int i) {
        // The typefaces are reapplied on every bind, since each holder is reused for different
        // rows.
        viewHolder.mTextViewModifierName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        viewHolder.mTextViewModifierDescription.setTypeface(mCommonFunctions.getRegularFont(mContext));
        viewHolder.mTextViewModifierName.setText(mList.get(i).getModifierName());
        viewHolder.mTextViewModifierDescription.setText(mList.get(i).getModifierDescription());
    }
}
