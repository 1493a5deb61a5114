/*
 * Shows each chosen search filter as a tappable row labelled with its category and selected
 * option, and removes a row when it is tapped. A tap first reports the entry's category index to
 * the registered listener, then drops the entry from the list and animates its removal. The list
 * is shared with the caller, so removals change the caller's list too. updateValues swaps in a
 * whole new list and redraws every row.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.FilterAdapterInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class FilterOptionsRecyclerAdapter extends RecyclerView.Adapter<FilterOptionsRecyclerViewHolder> {

    // Misc

    private FilterOptionRemovalListener mFilterOptionRemovalListener;
    /**
     * The list is held by reference, not copied: tap removals edit the caller's list, and
     * updateValues replaces this reference.
     */
    private ArrayList<FilterAdapterInfo> mList;
    private final Context mContext;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    public FilterOptionsRecyclerAdapter(Context context, ArrayList<FilterAdapterInfo> list){
        mContext = context;
        mList = list;

    }

    // Listeners
    public interface FilterOptionRemovalListener {
        /**
         * Receives only the category index of the removed entry, not its item index.
         */
        void onFilterOptionRemoved(int filterCategoryIndex);
    }


    /**
     * Optional; when it is unset, taps still remove rows but nothing is told.
     */
    public void setFilterOptionRemovalListener(FilterOptionRemovalListener listener) {
        mFilterOptionRemovalListener = listener;
    }

    // Methods
    @NonNull
    @Override
    public FilterOptionsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_filter_options, parent, false);
        return new FilterOptionsRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterOptionsRecyclerViewHolder holder, int position){
        setFilterOptions(holder, position);
        // Attached on every bind because holders are recycled; the lambda reads the live adapter
        // position instead of capturing this position.
        setClickListener(holder);


    }

    @Override
    public int getItemCount(){
        return mList.size();
    }

    private void setFilterOptions(FilterOptionsRecyclerViewHolder holder, int position) {
        holder.mTextViewFilterOptionsName.setTypeface(mCommonFunctions.getRegularFont(mContext));

        String filterTypeName = "";
        FilterAdapterInfo adapterInfo = mList.get(position);

        // Only indices 0 to 3 get a prefix; any other category index leaves the prefix empty, so
        // just the option name is shown.
        switch (adapterInfo.getFilterCategoryIndex()) {

            case 0:
                filterTypeName = "Damage Type: ";
                break;

            case 1:
                filterTypeName = "Rarity: ";
                break;

            case 2:
                filterTypeName = "Weapon Type: ";
                break;

            case 3:
                filterTypeName = "Class Type: ";
                break;
        }

        // The item index picks an entry from the category's array; for example, category 1 with
        // item index 2 shows "Rarity: " followed by that array's third entry, and an index outside
        // the array throws.
        String text = filterTypeName +
                mCommonFunctions.getFilterArray(adapterInfo.getFilterCategoryIndex())[adapterInfo.getFilterItemIndex()];
        holder.mTextViewFilterOptionsName.setText(text);
    }


    private void setClickListener(FilterOptionsRecyclerViewHolder holder){
        holder.mLinearLayoutFilterOptionsMain.setOnClickListener(v ->{
            // The position is read at tap time because earlier removals shift rows; NO_POSITION
            // means the holder is no longer bound to a row, so the tap is ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener is called before the entry is removed, so the category index can still
            // be read from the list.
            if (mFilterOptionRemovalListener != null) {
                mFilterOptionRemovalListener.onFilterOptionRemoved(
                        mList.get(position).getFilterCategoryIndex());
            }

            // notifyItemRemoved must follow the removal so RecyclerView shifts the later rows and
            // its count matches mList.size().
            mList.remove(position);
            notifyItemRemoved(position);
        });

    }

    public void updateValues(ArrayList<FilterAdapterInfo> list) {
        mList = list;
        // This is a full refresh because the new list may differ from the old one anywhere.
        notifyDataSetChanged();
    }
}
