/*
 * Shows a list of presentation node definitions as icon tiles, keeps one entry highlighted,
 * reports taps on other entries to a listener, and shows a toast with name and progress on long
 * press. The adapter stores the caller's list itself, not a copy, and keeps selection in two
 * places: each item's selected flag and mHighlightedIndex. highlightSelection keeps the two in
 * step, then re-binds every row with a "highlight" payload so the backgrounds follow the new
 * flags. Set the listener before the first tap, or taps only move the highlight.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each row from the item at the same position in mList, so the list must not change without
 * a matching notify call.
 */
public class ParentCategoryListRecyclerAdapter extends RecyclerView.Adapter<ParentCategoryListRecyclerViewHolder> {

    //Common Functions
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Interfaces
    private CategorySelectionListener mCategorySelectionListener;

    //Vars
    private int mHighlightedIndex = 0;
    /**
     * Only compared with 5, to decide whether a decoration image is loaded over the icon.
     */
    private final int mPresentationNodeIndex;

    //Lists
    private final ArrayList<PresentationNodeFullDefinition> mList;

    //Misc
    private final Context mContext;


    //**********************************************************************************************
    //Adapter
    //**********************************************************************************************

    public ParentCategoryListRecyclerAdapter(Context context, int presentationNodeIndex, ArrayList<PresentationNodeFullDefinition> list) {

        mContext = context;

        mPresentationNodeIndex = presentationNodeIndex;

        mList = list;

        // The last item whose flag is set wins: with flags false, true, true the index becomes 2.
        // If no flag is set it stays 0, even though item 0 is not flagged.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                mHighlightedIndex = i;
            }
        }

    }


    //**********************************************************************************************
    //Interfaces
    //**********************************************************************************************

    public interface CategorySelectionListener {

        /**
         * Receives the adapter position of the tapped tile, and only when it differs from the
         * highlighted one.
         */
        void onCategorySelected(int position);

    }

    public void setCategorySelectionListener(CategorySelectionListener tabSelectionListener) {

        mCategorySelectionListener = tabSelectionListener;

    }


    //**********************************************************************************************
    //Create
    //**********************************************************************************************

    @NonNull
    @Override
    public ParentCategoryListRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_parent_category_list, parent, false);

        return new ParentCategoryListRecyclerViewHolder(view);

    }


    //**********************************************************************************************
    //Bind
    //**********************************************************************************************

    @Override
    public void onBindViewHolder(@NonNull ParentCategoryListRecyclerViewHolder holder, int i, @NonNull List<Object> payloads) {

        // The base implementation forwards to the two-argument onBindViewHolder, so the full bind
        // runs for payload and non-payload calls alike.
        super.onBindViewHolder(holder, i, payloads);

        // "highlight" is the payload sent by highlightSelection.
        if (payloads.contains("highlight")) {

            //Highlight Selection | Check Payload
            setHighlight(holder, i);

        }

    }

    //Main
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(@NonNull ParentCategoryListRecyclerViewHolder holder, int i) {

        //Set Parent Category Icon
        setParentCategoryIcon(holder, i);

        //Set Item Margins
        setMargins(holder, i);

        //Set Highlight | Highlight Current Item
        setHighlight(holder, i);

        //Set On Click Listener
        setOnClickListener(holder);

        //Set On Long Click Listener | Display Values
        setOnLongClickListener(holder);

    }

    //Helper - Count
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {

        // Counts the shared list, so items the caller adds or removes show up here at once.
        return mList.size();

    }


    //**********************************************************************************************
    //Set Category Icon
    //**********************************************************************************************

    private void setParentCategoryIcon(ParentCategoryListRecyclerViewHolder holder, int i) {

        // While the image loads, the view shows a transparent placeholder.
        String icon = mList.get(i).getIconUrl();

        //Icon
        mCommonFunctions.loadImageWithPlaceholder(mContext, icon, holder.mImageViewParentCategoryIcon, R.drawable.transparent_placeholder_96x96);

        //Decoration
        String decoration = mList.get(i).getDescription();

        // The decoration path comes from the description field. Because of short-circuit
        // evaluation, the description is read only when the node index is 5.
        if (mPresentationNodeIndex == 5 && !decoration.equals("/img/misc/missing_icon.png")) {

            mCommonFunctions.loadImageWithPlaceholder(mContext, decoration, holder.mImageViewParentDecoration, R.drawable.transparent_placeholder_96x96);

        }

    }


    //**********************************************************************************************
    //Set Margins
    //**********************************************************************************************

    private void setMargins(ParentCategoryListRecyclerViewHolder holder, int i) {

        //Set Margins
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.mFrameLayoutParentCategory.getLayoutParams();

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
    //Set Highlight
    //**********************************************************************************************

    private void setHighlight(ParentCategoryListRecyclerViewHolder holder, int i) {

        // The background follows the item's own selected flag, not mHighlightedIndex, so the flags
        // must be correct before any re-bind.
        if (mList.get(i).isSelected()) {

            //Highlight Selection
            holder.mFrameLayoutParentCategory.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_parent_triumph_category));

        } else {

            //Remove Highlight
            holder.mFrameLayoutParentCategory.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_vendors_list));

        }

    }


    //**********************************************************************************************
    //Set Listener
    //**********************************************************************************************

    private void setOnClickListener(ParentCategoryListRecyclerViewHolder holder) {

        // The position is read when the tap happens, not when the row is bound, because the holder
        // may since have been re-bound to another item.
        holder.mFrameLayoutParentCategory.setOnClickListener(view -> {

            // Taps on a detached holder or on the tile already highlighted are ignored, so tapping
            // the current tile again never calls the listener.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() != mHighlightedIndex) {

                //Highlight Selection
                highlightSelection(holder);

                // The highlight moves even when no listener is set.
                if (mCategorySelectionListener != null) {

                    //Notify Listener
                    mCategorySelectionListener.onCategorySelected(holder.getAdapterPosition());

                }

            }

        });

    }


    //**********************************************************************************************
    //Highlight Current Selection
    //**********************************************************************************************

    private void highlightSelection(ParentCategoryListRecyclerViewHolder holder) {

        // Example: with tile 1 highlighted and tile 3 tapped, item 1's flag is cleared, the index
        // becomes 3 and item 3's flag is set. Every row is then re-bound with the "highlight"
        // payload. Clearing the old flag first matters, or two tiles would stay highlighted.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            //Remove Highlight | Set to False
            mList.get(mHighlightedIndex).setSelected(false);

            //Highlight Selection
            mHighlightedIndex = holder.getAdapterPosition();

            //Set Highlighted to True
            mList.get(holder.getAdapterPosition()).setSelected(true);

            //Notify Adapter of Selection Change
            notifyItemRangeChanged(0, getItemCount(), "highlight");

        }

    }


    //**********************************************************************************************
    //Set Long Listener
    //**********************************************************************************************

    private void setOnLongClickListener(ParentCategoryListRecyclerViewHolder holder) {

        // A long press works on any tile, highlighted or not, and does not change the selection.
        holder.mFrameLayoutParentCategory.setOnLongClickListener(view -> {

            // The position is checked so the list is never indexed with NO_POSITION.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                //Concatenate String | Name + Progress Value + Completion Value
                String name = mList.get(holder.getAdapterPosition()).getName();
                // Both progress and completion values come from the item's objective info, which
                // must be non-null for the toast to be built.
                String progressValue = String.valueOf(mList.get(holder.getAdapterPosition()).getObjectiveInfo().getProgressValue());
                String completionValue = String.valueOf(mList.get(holder.getAdapterPosition()).getObjectiveInfo().getCompletionValue());

                // Example: a node named "Lore" with progress 3 and completion 10 gives "Lore:
                // 3/10".
                String concatenatedString = name + ": " + progressValue + "/" + completionValue;

                //Display Toast
                mCommonFunctions.displayToast(mContext, concatenatedString, Toast.LENGTH_SHORT, true);

            }

            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            return true;

        });

    }

}
