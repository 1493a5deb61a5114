/*
 * Binds one column of perk nodes on an item's details screen and drives a shared description panel
 * when a node is tapped. The parent adapter creates one instance per inner list and passes the
 * same NodeInfoViews to each, so every column writes to the same panel. Binding picks the icon,
 * the border drawable and the extras from the display source and from whether the column has
 * random rolls. A tap either shows the node's details or, if the panel already shows that node,
 * hides it, and reports the result through NodeSelectionListener.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;

public class WeaponsArmorV1ChildRecyclerAdapter extends RecyclerView.Adapter<WeaponsArmorV1ChildRecyclerViewHolder> {

    private final Context mContext;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final NodeInfoViews mNodeInfoViews;
    /**
     * Nodes of this column in display order; position 0 is the only cell that gets the random
     * rolls label.
     */
    private final ArrayList<NodeDefinition> mList;
    private final int mDisplaySource;
    /**
     * Fixed for the adapter's life, so every holder it creates uses the same layout and a single
     * view type is enough.
     */
    private final boolean hasRandomRolls;
    private NodeSelectionListener mNodeSelectionListener;

    /**
     * Receives the tapped node, or null when a second tap on the node already shown closes the
     * panel.
     */
    public interface NodeSelectionListener {
        void onNodeSelected(NodeDefinition node);
    }

    public void setNodeSelectionListener(NodeSelectionListener listener) {
        this.mNodeSelectionListener = listener;
    }

    public WeaponsArmorV1ChildRecyclerAdapter(Context context, NodeInfoViews nodeInfoViews, ArrayList<NodeDefinition> list, int displaySource, boolean hasRandomRolls) {
        this.mContext = context;
        this.mNodeInfoViews = nodeInfoViews;
        this.mList = list;
        this.mDisplaySource = displaySource;
        this.hasRandomRolls = hasRandomRolls;
    }

    @NonNull
    @Override
    public WeaponsArmorV1ChildRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (hasRandomRolls) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_weapons_armor_v1_child_collectible, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_weapons_armor_v1_child, parent, false);
        }

        return new WeaponsArmorV1ChildRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeaponsArmorV1ChildRecyclerViewHolder holder, int position) {
        setNodeIcon(holder, position);
        setNodeBorder(holder, position);
        setRecommendedIcon(holder, position);
        setRandomRollsText(holder, position);
        setClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setNodeIcon(WeaponsArmorV1ChildRecyclerViewHolder holder, int position) {
        String iconUrl = mList.get(position).getIconUrl();

        // No image load is started when the node's icon path is the missing-icon path.
        if (!iconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImageWithPlaceholder(mContext, iconUrl, holder.mImageViewNodeIcon, R.drawable.transparent_placeholder_96x96);
        }

        // Display source 3 skips the DataStorage lookup; every other source needs getSelectedItem
        // to return an item here.
        if (mDisplaySource != 3) {
            ItemFullDefinition item = mDataStorage.getSelectedItem();

            if (mCommonFunctions.isSparrow(item.getBucketName(), item.getSecondaryBucketName())) {
                // Sparrow icons are drawn with zero padding.
                holder.mImageViewNodeIcon.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Outside display source 3, intrinsic perks and sparrows get no border, and other nodes get an
     * enabled or not-enabled background by isActive. Enhanced perks also get a gradient
     * foreground. Under display source 3, random-roll columns always use the not-enabled look;
     * other columns follow isActive and have no enhanced variant.
     */
    private void setNodeBorder(WeaponsArmorV1ChildRecyclerViewHolder holder, int position) {
        NodeDefinition node = mList.get(position);

        if (mDisplaySource != 3) {
            ItemFullDefinition item = mDataStorage.getSelectedItem();

            if (!node.getPerkType().equals("Intrinsic") && !mCommonFunctions.isSparrow(item.getBucketName(), item.getSecondaryBucketName())) {
                // Case-insensitive match, so a perk type of "Enhanced Trait" or "enhanced trait"
                // both count.
                boolean enhanced = node.getPerkType().toLowerCase().contains("enhanced");

                if (node.isActive()) {
                    if (enhanced) {
                        holder.mImageViewNodeIcon.setForeground(ContextCompat.getDrawable(mContext, R.drawable.gradient_enhanced_trait));
                        holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_enhanced_trait_background_enabled);
                    }
                    else {
                        holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_background_enabled);
                    }
                }
                else {
                    if (enhanced) {
                        holder.mImageViewNodeIcon.setForeground(ContextCompat.getDrawable(mContext, R.drawable.gradient_enhanced_trait));
                        holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_enhanced_trait_background_not_enabled);
                    }
                    else {
                        holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_background_not_enabled);
                    }
                }
            }
        }
        else {
            // Random-roll columns are drawn not-enabled whatever isActive says.
            if (hasRandomRolls) {
                boolean enhanced = node.getPerkType().toLowerCase().contains("enhanced");

                if (enhanced) {
                    holder.mImageViewNodeIcon.setForeground(ContextCompat.getDrawable(mContext, R.drawable.gradient_enhanced_trait));
                    holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_enhanced_trait_background_not_enabled);
                }
                else {
                    holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_background_not_enabled);
                }
            }
            else {
                if (node.isActive()) {
                    holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_background_enabled);
                }
                else {
                    holder.mImageViewNodeIcon.setBackgroundResource(R.drawable.node_background_not_enabled);
                }
            }
        }
    }

    private void setRecommendedIcon(WeaponsArmorV1ChildRecyclerViewHolder holder, int position) {
        // The recommended marker can be null when the inflated layout has no view with that id.
        if ((holder.mImageViewRecommendedIcon != null) && mList.get(position).isRecommended()) {
            holder.mImageViewRecommendedIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setRandomRollsText(WeaponsArmorV1ChildRecyclerViewHolder holder, int position) {
        if (hasRandomRolls) {
            // The label is set only on the first cell and hidden on the others, so a recycled cell
            // moved off position 0 does not keep it.
            if (position == 0) {
                holder.mTextViewRandomRolls.setTypeface(mCommonFunctions.getRegularFont(mContext));
                holder.mTextViewRandomRolls.setText("Random\nrolls:");
                holder.mTextViewRandomRolls.setVisibility(View.VISIBLE);
            }
            else {
                holder.mTextViewRandomRolls.setVisibility(View.GONE);
            }
        }
    }

    private void setClickListener(WeaponsArmorV1ChildRecyclerViewHolder holder) {
        holder.mRelativeLayoutNodeMain.setOnClickListener(v -> {
            // getAdapterPosition is NO_POSITION while the holder is being removed or the data has
            // changed before the next layout; the tap is ignored then.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                NodeDefinition node = mList.get(holder.getAdapterPosition());
                // The panel's name text is the only record of which node is shown, and every
                // column adapter reads and writes the same view.
                String currentNodeDisplayedInDescription = mNodeInfoViews.getTextViewName().getText().toString();
                boolean sameNode = false;

                // The text is split at the first " | ". Example: "FOO | Trait" gives name "FOO"
                // and type "Trait". The tapped node matches when its uppercased name is "FOO" and
                // its perk type is exactly "Trait"; the type is not uppercased.
                if (currentNodeDisplayedInDescription.contains(" | ")) {
                    String currentName = currentNodeDisplayedInDescription.substring(0, currentNodeDisplayedInDescription.indexOf(" | "));
                    String currentType = currentNodeDisplayedInDescription.substring(currentNodeDisplayedInDescription.indexOf(" | ") + 3);
                    if (currentName.equals(node.getNodeName().toUpperCase()) && currentType.equals(node.getPerkType())) {
                        sameNode = true;
                    }
                }
                else {
                    // Without a separator, only a node whose perk type is empty can match the
                    // shown name.
                    String currentName = currentNodeDisplayedInDescription;
                    String currentType = "";
                    if (currentName.equals(node.getNodeName().toUpperCase()) && currentType.equals(node.getPerkType())) {
                        sameNode = true;
                    }
                }

                // A repeat tap hides the panel and clears the name, so the next tap on the same
                // node is not taken as a repeat.
                if (sameNode) {
                    mNodeInfoViews.getLinearLayoutMain().setVisibility(View.GONE);
                    mNodeInfoViews.getTextViewName().setText("");

                    if (mNodeSelectionListener != null) {
                        mNodeSelectionListener.onNodeSelected(null);
                    }
                }
                else {
                    // Builds the name in the same format the comparison above parses. For example,
                    // "Foo" with type "Trait" becomes "FOO" followed by " | Trait" in a
                    // translucent colour; a node with an empty type shows only "FOO".
                    if (!node.getPerkType().equals("")) {
                        SpannableString spannable = new SpannableString(node.getNodeName().toUpperCase());
                        mNodeInfoViews.getTextViewName().setText(spannable);

                        spannable = new SpannableString(" | " + node.getPerkType());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha54));
                        spannable.setSpan(foregroundColorSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mNodeInfoViews.getTextViewName().append(spannable);
                    }
                    else {
                        mNodeInfoViews.getTextViewName().setText(node.getNodeName().toUpperCase());
                    }

                    // The recommended row can be absent from the panel, in which case it is left
                    // alone.
                    if (mNodeInfoViews.getLinearLayoutRecommended() != null) {
                        if (node.isRecommended()) {
                            mNodeInfoViews.getLinearLayoutRecommended().setVisibility(View.VISIBLE);
                        }
                        else {
                            mNodeInfoViews.getLinearLayoutRecommended().setVisibility(View.GONE);
                        }
                    }

                    mNodeInfoViews.getTextViewDescription().setText(node.getNodeDescription());

                    // Display source 3 fills the stat changes with the collectibles helper; every
                    // other source uses the weapons and armor helper.
                    if (mDisplaySource != 3) {
                        mCommonFunctions.setStatChangesForWeaponsAndArmorV1(mContext, mNodeInfoViews, node);
                    }
                    else {
                        mCommonFunctions.setStatChangesForCollectibles(mContext, mNodeInfoViews, node);
                    }

                    // The apply button is touched only for display sources other than 2 and 3,
                    // shown for inactive nodes and hidden for the active one; for sources 2 and 3
                    // it keeps its current visibility.
                    if ((mDisplaySource != 2) && (mDisplaySource != 3)) {
                        if (!node.isActive()) {
                            mNodeInfoViews.getTextViewApplyButton().setVisibility(View.VISIBLE);
                        }
                        else {
                            mNodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
                        }
                    }

                    // The panel is made visible only after its name, description and stats have
                    // been filled.
                    mNodeInfoViews.getLinearLayoutMain().setVisibility(View.VISIBLE);

                    if (mNodeSelectionListener != null) {
                        mNodeSelectionListener.onNodeSelected(node);
                    }
                }
            }
        });
    }
}
