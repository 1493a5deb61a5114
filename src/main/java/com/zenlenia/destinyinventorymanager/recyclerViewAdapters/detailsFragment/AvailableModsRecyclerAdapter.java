package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of mods with a search filter. mList is what is shown, and mOriginalList is the unfiltered
 * source that filterList always searches. Because of this, a second search never narrows an
 * already filtered result.
 */
public class AvailableModsRecyclerAdapter extends RecyclerView.Adapter<ModsRecyclerViewHolder> {

    // region Variable Declarations
    private ArrayList<NodeDefinition> mList;
    /**
     * Starts as the same list object as mList. filterList only swaps mList, so this list stays the
     * full source.
     */
    private ArrayList<NodeDefinition> mOriginalList;
    private final Context mContext;
    private final int mDisplaySource;
    private WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener mNodeSelectionListener;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    // endregion

    // region Constructor
    public AvailableModsRecyclerAdapter(Context context, ArrayList<NodeDefinition> list,
                                        int displaySource) {
        mContext = context;
        mList = list;
        mOriginalList = list;
        mDisplaySource = displaySource;
    }
    // endregion

    // region Methods
    public void setNodeSelectionListener(WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener nodeSelectionListener) {
        mNodeSelectionListener = nodeSelectionListener;
    }

    @Override
    public ModsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Link viewholder to new adapter view.
        View adapterView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_available_mods, parent, false);
        return new ModsRecyclerViewHolder(adapterView);
    }

    @Override
    public void onBindViewHolder(@NonNull ModsRecyclerViewHolder viewHolder, int position) {
        // Order matters here. The reset cancels the recycled cell's pending loads and clears it
        // before this item's icon load starts.
        resetViews(viewHolder); // Always reset the views.
        setSize(viewHolder); // Set size of view.
        setNodeIcon(viewHolder, position); // Load the mod icon.
        setClickListener(viewHolder); // Set the click listener to return the clicked mod.
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Makes each cell a square one eighth of the screen width, after a 30 px offset. Example: 1080
     * px gives (1080 - 30) / 8 = 131 px, because integer division drops the remainder.
     */
    private void setSize(ModsRecyclerViewHolder viewHolder) {
        // Set the size of the item depending on screen size.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height;

        int paddingOffset = 30; // Offset so that 8 items fit in a row.
        width = (width - paddingOffset) / 8;
        height = width;

        viewHolder.mFrameLayoutMod.getLayoutParams().height = height;
        viewHolder.mFrameLayoutMod.getLayoutParams().width = width;
    }

    private void resetViews(ModsRecyclerViewHolder viewHolder) {
        // Cancel image load if scrolling. Reset the views for new item.
        mCommonFunctions.cancelImageLoad(mContext, viewHolder.mImageViewWatermark);
        viewHolder.mImageViewWatermark.setImageDrawable(null);
        mCommonFunctions.cancelImageLoad(mContext, viewHolder.mImageViewModIcon);
        viewHolder.mImageViewModIcon.setImageDrawable(null);
        viewHolder.mImageViewModIcon.setBackground(
                ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
        viewHolder.mTextViewEnergyCost.setText("");
    }

    private void setNodeIcon(ModsRecyclerViewHolder holder, int position) {
        // Load the mod icon.
        String url = mList.get(position).getIconUrl();
        String watermarkUrl = mList.get(position).getWatermarkUrl();
        int energyCost = mList.get(position).getEnergyCost();

        // If node has no icon, don't show loading icon. Otherwise, show loading icon.
        if (!url.equals("/img/misc/missing_icon.png")) {
            final ModsRecyclerViewHolder viewHolder = holder;
            // Icon paths are relative and get the bungie.net host prefixed. The missing-icon path
            // starts no load at all, so the cell keeps the loading border set in resetViews.
            url = "https://www.bungie.net" + url;
            Picasso.with(mContext).load(url).placeholder(R.drawable.transparent_placeholder_96x96)
                    .into(holder.mImageViewModIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Icon loaded successfully. Set icon and remove loading drawable.

                            if (mContext != null) {
                                // The mods border, watermark and cost are applied only after the
                                // icon succeeds. On error the cell keeps the loading border and
                                // shows neither watermark nor cost.
                                viewHolder.mImageViewModIcon.setBackground(
                                        ContextCompat.getDrawable(mContext, R.drawable.border_mods));

                                // Set watermark and energy cost if available.
                                // No energy cost needed when preview showing in popup.
                                if (!watermarkUrl.equals("/img/misc/missing_icon.png")) {
                                    mCommonFunctions.loadImage(mContext, watermarkUrl,
                                            viewHolder.mImageViewWatermark);
                                }
                                // Cost text needs a display source other than 4 and a nonzero
                                // cost. A zero cost leaves the text empty from resetViews. Unlike
                                // ModsRecyclerAdapter, watermark and cost can both show here.
                                if (mDisplaySource != 4 &&
                                        energyCost != 0) {
                                    viewHolder.mTextViewEnergyCost.setTypeface(
                                            mCommonFunctions.getRegularFont(mContext));
                                    viewHolder.mTextViewEnergyCost.setText(
                                            String.valueOf(energyCost));
                                }

                            }
                        }

                        @Override
                        public void onError() {
                            // Icon loading errored. Nothing to do.
                        }
                    });
        }
    }

    private void setClickListener(ModsRecyclerViewHolder viewHolder) {
        // Set the click listener. Return the clicked node through the listener.
        viewHolder.mFrameLayoutMod.setOnClickListener(v -> {
            // The position is read at click time, because items may have moved since binding.
            // NO_POSITION means a data change is still pending, so the click is ignored.
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // get the current position selected at the time.
                NodeDefinition node = mList.get(viewHolder.getAdapterPosition());
                if (mNodeSelectionListener != null) {
                    // pass the selected node back to the listener
                    mNodeSelectionListener.onNodeSelected(node);
                }
            }
        });
    }

    /**
     * Replaces both lists, so any active search is dropped until filterList runs again.
     */
    public void updateList(ArrayList<NodeDefinition> list) {
        // Update adapter with new list.
        mList = list;
        mOriginalList = list;
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the node name over the full original list. For example,
     * "rel" matches "Reload Speed". An empty string restores the full list. A null searchText
     * throws on equals.
     */
    public void filterList(String searchText) {
        // Filter list by search text.
        if (searchText.equals("")) {
            mList = mOriginalList;
        } else {
            ArrayList<NodeDefinition> filteredList = new ArrayList<>();
            for (int i = 0; i < mOriginalList.size(); i++) {
                String modName = mOriginalList.get(i).getNodeName().toLowerCase();
                if (modName.contains(searchText.toLowerCase())) {
                    filteredList.add(mOriginalList.get(i));
                }
            }

            mList = filteredList;
        }

        notifyDataSetChanged();
    }
    // endregion
}
