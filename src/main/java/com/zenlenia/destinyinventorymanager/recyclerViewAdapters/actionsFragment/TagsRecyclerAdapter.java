/*
 * Shows a list of tag strings, each as a row that, when tapped, is removed from the list and
 * reported by name to an optional TagSelectionListener. The list is shared by reference with the
 * caller. addTag appends to it and getList returns the same object, so changes made through the
 * adapter are seen by whoever passed it in. A tag index chosen at construction decides, for every
 * row alike, whether the cancel icon is shown.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//-- Holds the views for the tags recycler view
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class TagsRecyclerAdapter extends RecyclerView.Adapter<TagsRecyclerAdapterViewHolder>
{
    /**
     * Supplies the regular font for the tag text.
     */
    private CommonFunctions mCommonFunctions = new CommonFunctions();

    private Context mContext;
    /**
     * Mutated in place by taps and by addTag; row order always follows list order.
     */
    private ArrayList<String> mList;

    private TagSelectionListener mTagSelectionListener;

    /**
     * 0 hides the cancel icon and 1 shows it. Any other value leaves the icon as the layout or an
     * earlier bind set it.
     */
    private int mTagIndex;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Construct the class variables
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public TagsRecyclerAdapter(Context context, int tagIndex, ArrayList<String> list)
    {
        // The tag index is fixed for the adapter's lifetime; there is no setter to change it
        // later.
        mContext = context;
        mTagIndex = tagIndex;
        mList = list;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Create a listener which is triggered when a tag is selected to be removed
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public interface TagSelectionListener
    {
        /**
         * Receives the removed tag's text after it has already been taken out of the list.
         */
        void onTagSelected(String tagName);
    }

    /**
     * Replaces any earlier listener; with none set, taps still remove tags.
     */
    public void setTagSelectionListener(TagSelectionListener tagSelectionListener)
    {
        mTagSelectionListener = tagSelectionListener;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Associate the recycler views to the xml file which display the tags
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @NonNull
    @Override
    public TagsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot false lets the RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_tags, parent, false);

        return new TagsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsRecyclerAdapterViewHolder holder, int position)
    {
        setTagName(holder, position);

        // Run on every bind because a recycled holder otherwise keeps whatever cancel icon
        // visibility was last set.
        checkToDisplayCancelIcon(holder);

        // Reattached per bind; the handler reads the adapter position at click time rather than
        // this bind's position.
        setOnClickListener(holder);
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Set the text for the corresponding tag
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setTagName(final TagsRecyclerAdapterViewHolder holder, int position)
    {
        holder.mTextViewFilterTagName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewFilterTagName.setText(mList.get(position));
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Shows or hides the cancel icon depending on the tag index
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void checkToDisplayCancelIcon(final TagsRecyclerAdapterViewHolder holder)
    {
        // The same rule applies to every row, since it depends only on the adapter-wide tag index.
        if (mTagIndex == 0)
        {
            holder.mImageViewCancel.setVisibility(View.GONE);
        }
        else if (mTagIndex == 1)
        {
            holder.mImageViewCancel.setVisibility(View.VISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Adds listeners to each view so when the view is clicked the tag is removed and the listener is notified
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setOnClickListener(final TagsRecyclerAdapterViewHolder holder)
    {
        holder.mLinearLayoutTagsMain.setOnClickListener(view ->
        {
            // Skips taps on a row that has no valid adapter position, such as one already being
            // removed.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                // Get the tag at the adapter position
                String tagName = mList.get(holder.getAdapterPosition());

                // Remove the tag
                mList.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());

                // If there is no more item to display then update
                if (mList.size() == 0)
                    notifyDataSetChanged();

                // Call listener event
                if (mTagSelectionListener != null)
                    mTagSelectionListener.onTagSelected(tagName);
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Add a tag to the recycler view
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void addTag(String tagName)
    {
        mList.add(tagName);
        // After the add, the new tag's index is size minus one; with three tags already present,
        // it is inserted at index 3.
        notifyItemInserted(mList.size() - 1);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Get the list of tags from this recycler view
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<String> getList()
    {
        // Returns the live list, not a copy, so it reflects every removal and addition made
        // through this adapter.
        return mList;
    }
}
