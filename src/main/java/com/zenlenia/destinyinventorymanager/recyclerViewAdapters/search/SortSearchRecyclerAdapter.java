/*
 * Shows a list of sort option strings, one row each with a check mark image, and reports row taps
 * to a listener. The checked row is fixed when the adapter is built, from the sorting index.
 * Tapping a row does not move the check mark here. It only passes the tapped position to the
 * listener set through setSortOptionSelectionListener, so a tap made before a listener is set is
 * dropped.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class SortSearchRecyclerAdapter extends RecyclerView.Adapter<SortSearchRecyclerViewHolder> {

    //Common Functions
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //Interfaces
    private SortOptionSelectionListener mSortOptionSelectionListener;

    //Vars
    private final int mSortingIndex;

    //Lists
    private final ArrayList<String> mList;

    //Misc
    private final Context mContext;


    //**********************************************************************************************
    //Adapter
    //**********************************************************************************************

    public SortSearchRecyclerAdapter(Context context, ArrayList<String> list, int sortingIndex) {
        mContext = context;
        // The list is held by reference, not copied. Item count and binding read it directly, so
        // any change made from outside must be followed by a notify call.
        mList = list;
        // The position shown as checked. A value outside 0 to size-1 leaves every row unchecked,
        // because no position will equal it.
        mSortingIndex = sortingIndex;
    }


    //**********************************************************************************************
    //Interfaces
    //**********************************************************************************************

    public interface SortOptionSelectionListener {

        /**
         * Receives the adapter position of the tapped row, which is also the row's index into the
         * list passed to the constructor.
         */
        void onSortOptionSelected(int position);

    }

    public void setSortOptionSelectionListener(SortOptionSelectionListener sortOptionSelectionListener) {
        // Replaces any earlier listener. Passing null stops reports, because the click handler
        // checks for null before calling it.
        mSortOptionSelectionListener = sortOptionSelectionListener;
    }


    //**********************************************************************************************
    //On Create
    //**********************************************************************************************

    @Override
    @NonNull
    public SortSearchRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false so RecyclerView can add the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_sort_search, parent, false);

        return new SortSearchRecyclerViewHolder(view);

    }


    //**********************************************************************************************
    //On Bind
    //**********************************************************************************************

    @Override
    public void onBindViewHolder(@NonNull SortSearchRecyclerViewHolder holder, int position) {

        //Set Sort Option
        setSortOptions(holder, position);

        //Set Checkbox
        setCheckbox(holder, position);

    }


    //**********************************************************************************************
    //Item Count
    //**********************************************************************************************

    @Override
    public int getItemCount() {

        return mList.size();

    }


    //**********************************************************************************************
    //Set Sort Option
    //**********************************************************************************************

    private void setSortOptions(SortSearchRecyclerViewHolder holder, int i) {

        // The typeface is applied on every bind, so a recycled holder always ends up with the
        // regular font.
        holder.mTextViewSortSearchOption.setTypeface(mCommonFunctions.getRegularFont(mContext));

        String type = mList.get(i);

        holder.mTextViewSortSearchOption.setText(type);

    }


    //**********************************************************************************************
    //Set Checkbox
    //**********************************************************************************************

    private void setCheckbox(SortSearchRecyclerViewHolder holder, int i) {

        // Both branches are needed because holders are recycled. Without the INVISIBLE branch, a
        // row that once showed the check would keep it. INVISIBLE rather than GONE keeps the
        // image's space, so the text does not shift.
        if (mSortingIndex == i) {

            //Checked
            holder.mImageViewSortSearchCheckBoxInside.setVisibility(View.VISIBLE);

        } else {

            //Unchecked
            holder.mImageViewSortSearchCheckBoxInside.setVisibility(View.INVISIBLE);

        }

        // The listener is set again on every bind. It captures the holder, not the bound position.
        holder.mLinearLayoutSortSearchMain.setOnClickListener(view -> {

            // The position is read when the click happens, not at bind time, so it stays right
            // after items move. NO_POSITION means the row's item was removed or a layout is still
            // pending.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && mSortOptionSelectionListener != null) {

                //Notify Listener
                mSortOptionSelectionListener.onSortOptionSelected(holder.getAdapterPosition());

            }

        });

    }

}
