package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.content.Context;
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
 * Uses the same holder as AvailableModsRecyclerAdapter but has no size override or search. It adds
 * a filter image over nodes that are not enabled when the display source is 4.
 */
public class ModsRecyclerAdapter extends RecyclerView.Adapter<ModsRecyclerViewHolder> {

    // region Variable Declarations
    private ArrayList<NodeDefinition> mList;
    private final Context mContext;
    private final int mDisplaySource;
    private WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener mNodeSelectionListener;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    // endregion

    // region Constructor
    public ModsRecyclerAdapter(Context context, ArrayList<NodeDefinition> list,
                               int displaySource) {
        mContext = context;
        mList = list;
        mDisplaySource = displaySource;
    }
    // endregion

    // region Methods
    public void setNodeSelectionListener(WeaponsArmorV1ChildRecyclerAdapter.NodeSelectionListener nodeSelectionListener) {
        mNodeSelectionListener = nodeSelectionListener;
    }

    @Override
    public ModsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View adapterView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_mods, parent, false);
        return new ModsRecyclerViewHolder(adapterView);
    }

    @Override
    public void onBindViewHolder(@NonNull ModsRecyclerViewHolder viewHolder, int position) {
        // Always reset views first.
        resetViews(viewHolder);

        // Runs after the reset, so the previous item's loads are already cancelled when this icon
        // load starts.
        setNodeIcon(viewHolder, position); // Load the mod icon.
        setClickListener(viewHolder); // Set the click listener to return the clicked mod.
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The filter image is not reset here. Only a successful icon load sets its visibility.
     */
    private void resetViews(ModsRecyclerViewHolder viewHolder) {
        // Cancel image load if scrolling. Reset the views for new item.
        mCommonFunctions.cancelImageLoad(mContext, viewHolder.mImageViewWatermark);
        mCommonFunctions.cancelImageLoad(mContext, viewHolder.mImageViewModIcon);
        viewHolder.mImageViewModIcon.setImageDrawable(null);
        viewHolder.mImageViewWatermark.setImageDrawable(null);
        viewHolder.mImageViewModIcon.setBackground(
                ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
        viewHolder.mTextViewEnergyCost.setText("");
    }

    private void setNodeIcon(ModsRecyclerViewHolder holder, int position) {
        // Load the mod icon.
        String url = mList.get(position).getIconUrl();
        String watermarkUrl = mList.get(position).getWatermarkUrl();
        int energyCost = mList.get(position).getEnergyCost();
        boolean enabled = mList.get(position).isEnabled();

        // If node has no icon, don't show loading icon. Otherwise, show loading icon.
        if (!url.equals("/img/misc/missing_icon.png")) {
            final ModsRecyclerViewHolder viewHolder = holder;
            // Icon paths are relative and get the bungie.net host prefixed. The missing-icon path
            // skips loading entirely.
            url = "https://www.bungie.net" + url;
            Picasso.with(mContext).load(url).placeholder(R.drawable.transparent_placeholder_96x96)
            .into(holder.mImageViewModIcon, new Callback() {
                @Override
                public void onSuccess() {
                    // Icon loaded successfully. Set icon and remove loading drawable.

                    if (mContext != null) {
                        viewHolder.mImageViewModIcon.setBackground(ContextCompat.getDrawable(mContext,
                                R.drawable.border_mods));

                        // Set watermark or energy cost if available.
                        if (!watermarkUrl.equals("/img/misc/missing_icon.png")) {
                            mCommonFunctions.loadImage(mContext, watermarkUrl,
                                    viewHolder.mImageViewWatermark);
                        } else {
                            // Cost shows only when there is no watermark, the display source is
                            // not 4 and the cost is nonzero. So watermark and cost never appear
                            // together in this adapter.
                            if (mDisplaySource != 4 &&
                                    energyCost != 0) {
                                viewHolder.mTextViewEnergyCost.setTypeface(
                                        mCommonFunctions.getRegularFont(mContext));
                                viewHolder.mTextViewEnergyCost.setText(String.valueOf(energyCost));
                            }
                        }

                        // Show node filter if node isn't enabled.
                        if (mDisplaySource == 4 && !enabled) {
                            viewHolder.mImageViewFilter.setVisibility(View.VISIBLE);
                        } else {
                            // Every other case hides the filter, including disabled nodes under
                            // any other display source.
                            viewHolder.mImageViewFilter.setVisibility(View.GONE);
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
            // The position is read at click time, not bind time. NO_POSITION during a pending data
            // change ignores the click.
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
     * Keeps the given list object itself. Clicks resolve against it from the next click onwards.
     */
    public void updateRecyclerView(ArrayList<NodeDefinition> list) {
        // Update the recycler view with new list.
        mList = list;
        notifyDataSetChanged();
    }
    // endregion
}
