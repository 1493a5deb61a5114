/*
 * Shows a dialog for the selected subclass item: its name, type, a screenshot, an equip action and
 * four slot categories (super, abilities, aspects, fragments) built from the item's nested plug
 * list. Tapping a slot opens a panel of the plugs available for that socket, looked up in the
 * plug-set and plug-definition maps held by DataStorage, with a search box by name. Picking a plug
 * fills an info area and may show that category's Apply button. Apply sends an insert-socket
 * request, and on success writes the new plug into the item's plug list and the matching stored
 * item, then refreshes the grid. Categories are addressed everywhere by position 0 to 3 in that
 * order, and the Equipped and Selected field pairs carry the tapped slot and the picked
 * replacement between listeners.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.SubclassCategoryLists;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.AvailableModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expects DataStorage to hold the item to show as its selected item, and a boolean argument
 * "should_display_actions", before the dialog is shown. Both listener setters are optional, and
 * every use of the two listeners checks them for null first.
 */
public class SubclassDetailsDialogFragment extends DialogFragment {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Shared singleton holding the selected item, the plug-set and plug-definition maps, the
     * character id and the per-character item map that a successful Apply writes back into.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();

    /**
     * Receives the item when Equip or Unequip is tapped; when it is null the tap only closes the
     * dialog.
     */
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    /**
     * Told false when the dialog is dismissed, by whatever path.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;

    /**
     * Grids of the plugs currently socketed, one adapter per position 0 to 3; each stays null when
     * its category has no plugs, because setCategoryRecyclerAdapter skips empty lists.
     */
    private ModsRecyclerAdapter mRecyclerAdapterSupers;
    private ModsRecyclerAdapter mRecyclerAdapterAbilities;
    private ModsRecyclerAdapter mRecyclerAdapterAspects;
    private ModsRecyclerAdapter mRecyclerAdapterFragments;
    /**
     * Lists of available replacement plugs, one per category; each adapter is created the first
     * time its category's panel is filled and is then reused through updateList.
     */
    private AvailableModsRecyclerAdapter mRecyclerAdapterAvailableSupers;
    private AvailableModsRecyclerAdapter mRecyclerAdapterAvailableAbilities;
    private AvailableModsRecyclerAdapter mRecyclerAdapterAvailableAspects;
    private AvailableModsRecyclerAdapter mRecyclerAdapterAvailableFragments;

    /**
     * Scroll container used by scrollToBottom; setReferences assigns it before any listener that
     * scrolls can run.
     */
    private NestedScrollView mNestedScrollViewSubclassDetails;

    /**
     * Search boxes above each available-plugs panel; their suggestion lists are rebuilt from plug
     * names every time a panel is filled.
     */
    private AutoCompleteTextView mEditTextSupers;
    private AutoCompleteTextView mEditTextAbilities;
    private AutoCompleteTextView mEditTextAspects;
    private AutoCompleteTextView mEditTextFragments;

    private ItemFullDefinition mSelectedItem;
    /**
     * Slot last tapped in each category, i.e. the socket being changed; replaced by a fresh node
     * after a successful apply, and null until the first tap.
     */
    private NodeDefinition mEquippedSuper, mEquippedAbility, mEquippedAspect, mEquippedFragment;
    /**
     * Plug last picked from each category's available list, the one Apply inserts; null until a
     * pick is made, and Apply does nothing while it is null. It is not reset when another slot of
     * the same category is tapped.
     */
    private NodeDefinition mSelectedSuper, mSelectedAbility, mSelectedAspect, mSelectedFragment;

    /**
     * Per-category guard that blocks a second insert request while one is pending; the result
     * listener sets it back to true on success and on failure alike.
     */
    private boolean canMakeInsertCallForSupers = true, canMakeInsertCallForAbilities = true, canMakeInsertCallForAspects = true, canMakeInsertCallForFragments = true;

    /**
     * False hides both the actions separator and the equip button.
     */
    private boolean shouldDisplayActions;

    public void setEquipButtonListener(ActionsFragment.EquipButtonListener equipButtonListener) {
        this.mEquipButtonListener = equipButtonListener;
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener bannerVisibilityListener) {
        this.mBannerVisibilityListener = bannerVisibilityListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so only the inflated
        // layout and its blurred backdrop show; window features must be requested before the
        // dialog's content is set, which is why this runs while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_subclass_details_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is bound when the singleton data is gone, leaving the inflated layout without
        // text or listeners. The steps run in this order so the scroll view reference exists
        // before anything that can scroll.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            // Bundle.getBoolean returns false when the key is absent, which hides the actions.
            shouldDisplayActions = getArguments().getBoolean("should_display_actions");
            mSelectedItem = mDataStorage.getSelectedItem();

            setReferences(view);
            blurBackground(view);
            setSummaryInfo(view);
            setScreenshot(view);
            setSeparators(view);
            setEquipButton(view);
            setSubclassCategoryNames(view);
            setSubclassCategories(view);
            // The search boxes are assigned after the grids are built; this is enough because the
            // grid listeners that fill their suggestions only run on later taps.
            setClearButtonsAndEditText(view);
            // Binds the same apply views that each category's NodeInfoViews points at, so the
            // buttons setSubclassInfoLayout shows and hides are the ones wired here.
            setApplyButtons(view);
        }
    }

    /**
     * Hands the BlurView and context to the shared helper, which does the blurring of the dialog's
     * backdrop.
     */
    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_subclass_details_main);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    /**
     * Only the scroll view is kept as a field; other views are looked up where they are used.
     */
    private void setReferences(View view) {
        mNestedScrollViewSubclassDetails = view.findViewById(R.id.nested_scroll_view_subclass_details);
    }

    /**
     * Fills the coloured header with the item's name and type line.
     */
    private void setSummaryInfo(View view) {
        LinearLayout linearLayoutSubclassSummaryMain = view.findViewById(R.id.linear_layout_subclass_details);
        TextView textViewSubclassName = view.findViewById(R.id.text_view_subclass_details_name);
        TextView textViewSubclassElementWeapontype = view.findViewById(R.id.text_view_subclass_details_type);

        // Legendary tier colour with alpha 230 of 255, about 90% opaque, behind the summary
        // header.
        linearLayoutSubclassSummaryMain.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorTierLegendary), 230));
        textViewSubclassName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewSubclassElementWeapontype.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // Both values are upper-cased, so the item's name and type name must be non-null.
        textViewSubclassName.setText(mSelectedItem.getItemName().toUpperCase());
        textViewSubclassElementWeapontype.setText(mSelectedItem.getItemTypeName().toUpperCase());
    }

    /**
     * Loads the item's screenshot with Fresco into a fixed-ratio view and swaps the loading
     * indicator for the image once it arrives.
     */
    private void setScreenshot(View view) {
        FrameLayout frameLayoutScreenshot = view.findViewById(R.id.frame_layout_subclass_details_screenshot);
        LinearLayout linearLayoutProgress = view.findViewById(R.id.linear_layout_subclass_details_progress);
        SimpleDraweeView simpleDraweeViewScreenshot = view.findViewById(R.id.image_view_subclass_details_screenshot);

        frameLayoutScreenshot.setVisibility(View.VISIBLE);
        // Fixes the view at 16:9 (1.7778 is 16 divided by 9), so its height follows from its width
        // before any image is loaded.
        simpleDraweeViewScreenshot.setAspectRatio(1.77777778f);

        // Only the final-image callback does anything; a failed load leaves the layout unchanged.
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The image can arrive after the fragment has left its host, when getContext()
                // returns null; then the border, fade and progress hiding are all skipped.
                if (getContext() != null) {
                    frameLayoutScreenshot.setBackground(null);
                    simpleDraweeViewScreenshot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner));
                    // Animates alpha to full over 200 ms, and only when that animation ends
                    // removes the progress layout, so the indicator stays until the image is fully
                    // shown.
                    simpleDraweeViewScreenshot.animate().alpha(1.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            linearLayoutProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {}
        };

        // The item's screenshot path is relative, so the service host is prefixed before Fresco
        // loads it, with the listener above attached to the request.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("https://www.bungie.net" + mSelectedItem.getScreenshotUrl())
                .setControllerListener(listener)
                .build();
        simpleDraweeViewScreenshot.setController(controller);
    }

    /**
     * Sets fixed upper-case separator labels; only the actions separator depends on
     * shouldDisplayActions, the details one always shows.
     */
    private void setSeparators(View view) {
        TextView textViewActionsSeparator = view.findViewById(R.id.text_view_subclass_details_actions_separator);
        TextView textViewDetailsSeparator = view.findViewById(R.id.text_view_subclass_details_details_separator);

        textViewActionsSeparator.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewDetailsSeparator.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        textViewActionsSeparator.setText("ACTIONS");
        textViewDetailsSeparator.setText("SUBCLASS DETAILS");

        if (!shouldDisplayActions)
            textViewActionsSeparator.setVisibility(View.GONE);
    }

    /**
     * The label states the action a tap would take: Unequip when the shared helper reports the
     * item equipped from its bucket name and transfer status, Equip otherwise.
     */
    private void setEquipButton(View view) {
        TextView textViewEquipButton = view.findViewById(R.id.text_view_subclass_details_equip_button);
        textViewEquipButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        String bucketTypeHash = mSelectedItem.getBucketName();
        int transferStatus = mSelectedItem.getTransferStatus();
        textViewEquipButton.setText(mCommonFunctions.isEquipped(bucketTypeHash, transferStatus) ? "Unequip" : "Equip");
        textViewEquipButton.setOnClickListener(view1 -> equipOrUnequipItem());

        if (!shouldDisplayActions)
            textViewEquipButton.setVisibility(View.GONE);
    }

    /**
     * The listener decides what equipping or unequipping means; the dialog closes after the tap
     * even when no listener is set.
     */
    private void equipOrUnequipItem() {
        if (mEquipButtonListener != null) {
            mEquipButtonListener.onEquipButtonTapped(mSelectedItem);
        }
        dismiss();
    }

    /**
     * Fixed upper-case headings for the four categories, all in the bold font.
     */
    private void setSubclassCategoryNames(View view) {
        TextView textViewSupers = view.findViewById(R.id.text_view_subclass_details_supers);
        TextView textViewAbilities = view.findViewById(R.id.text_view_subclass_details_abilities);
        TextView textViewAspects = view.findViewById(R.id.text_view_subclass_details_aspects);
        TextView textViewFragments = view.findViewById(R.id.text_view_subclass_details_fragments);

        textViewSupers.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewAbilities.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewAspects.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewFragments.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        textViewSupers.setText("SUPER");
        textViewAbilities.setText("ABILITIES");
        textViewAspects.setText("ASPECTS");
        textViewFragments.setText("FRAGMENTS");
    }

    /**
     * Splits the item's plugs into four lists once and builds one grid per category with its
     * position code: 0 super, 1 abilities, 2 aspects, 3 fragments; these codes drive every switch
     * in this class.
     */
    private void setSubclassCategories(View view) {
        SubclassCategoryLists lists = getSubclassCategoryLists();
        setCategoryRecyclerAdapter(view, lists.getSupersList(), 0);
        setCategoryRecyclerAdapter(view, lists.getAbilitiesList(), 1);
        setCategoryRecyclerAdapter(view, lists.getAspectsList(), 2);
        setCategoryRecyclerAdapter(view, lists.getFragmentsList(), 3);
    }

    /**
     * Builds one category's grid of socketed plugs and wires slot taps to its available-plugs
     * panel and info area; does nothing for an empty list.
     */
    private void setCategoryRecyclerAdapter(View view, ArrayList<NodeDefinition> arrayList, int position) {
        if (arrayList.size() > 0) {
            // Six columns, with vertical scrolling turned off so the grid lays out all rows and
            // the outer NestedScrollView does the scrolling. A new manager is made on each call
            // because a layout manager can be attached to only one RecyclerView.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            switch (position) {
                case 0: {
                    RecyclerView recyclerViewSupers = view.findViewById(R.id.recycler_view_subclass_details_supers);
                    RecyclerView recyclerViewAvailableSupers = view.findViewById(R.id.recycler_view_subclass_details_available_supers);
                    LinearLayout linearLayoutAvailableSupers = view.findViewById(R.id.linear_layout_subclass_details_available_supers_main);
                    LinearLayout linearLayoutAvailableSupersRecyclerViewMain = view.findViewById(R.id.linear_layout_subclass_details_available_supers);
                    LinearLayout linearLayoutSupersInfo = view.findViewById(R.id.linear_layout_subclass_details_supers_info);
                    TextView textViewSupersInfoName = view.findViewById(R.id.text_view_subclass_details_supers_info_name);
                    TextView textViewSupersInfoDescription = view.findViewById(R.id.text_view_subclass_details_supers_info_description);
                    TextView textViewSupersInfoButton = view.findViewById(R.id.text_view_subclass_details_supers_apply_button);

                    // Supers have no stat-changes view, hence the null; only the fragments case
                    // passes one.
                    NodeInfoViews nodeInfoViews = new NodeInfoViews(linearLayoutSupersInfo, textViewSupersInfoName, textViewSupersInfoDescription, null, textViewSupersInfoButton);
                    setTextStyles(nodeInfoViews);

                    recyclerViewSupers.setLayoutManager(gridLayoutManager);
                    mRecyclerAdapterSupers = new ModsRecyclerAdapter(getContext(), arrayList, 4);

                    // A tap toggles the available-plugs panel: it opens or reloads when the panel
                    // is hidden or the tapped slot's column differs from the last tapped one, and
                    // closes when the same column is tapped again. E.g. tap column 0, it opens;
                    // tap column 0 again, it closes; tap column 1 while open, it reloads for
                    // column 1. The GONE check comes first, so mEquippedSuper is read only while
                    // the panel is showing.
                    mRecyclerAdapterSupers.setNodeSelectionListener(nodeDefinition -> {
                        if (linearLayoutAvailableSupers.getVisibility() == View.GONE || mEquippedSuper.getColumn() != nodeDefinition.getColumn()) {
                            // Stored before the panel is filled because the info layout and the
                            // available-list pick listener both compare against it.
                            mEquippedSuper = nodeDefinition;
                            getAvailableSubclassItemsForSocket(recyclerViewAvailableSupers, linearLayoutAvailableSupersRecyclerViewMain, nodeDefinition, position, nodeInfoViews);
                            // Shows the tapped slot's own name and description; the selected
                            // argument is the last pick for this category, which may belong to
                            // another slot.
                            setSubclassInfoLayout(nodeDefinition, mEquippedSuper, mSelectedSuper, nodeInfoViews, position);
                            linearLayoutAvailableSupers.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutAvailableSupers.setVisibility(View.GONE);
                        }
                    });

                    recyclerViewSupers.setAdapter(mRecyclerAdapterSupers);

                    break;
                }
                case 1: {
                    RecyclerView recyclerViewAbilities = view.findViewById(R.id.recycler_view_subclass_details_abilities);
                    RecyclerView recyclerViewAvailableAbilities = view.findViewById(R.id.recycler_view_subclass_details_available_abilities);
                    LinearLayout linearLayoutAvailableAbilities = view.findViewById(R.id.linear_layout_subclass_details_available_abilities_main);
                    LinearLayout linearLayoutAvailableAbilitiesRecyclerViewMain = view.findViewById(R.id.linear_layout_subclass_details_available_abilities);
                    LinearLayout linearLayoutAbilitiesInfo = view.findViewById(R.id.linear_layout_subclass_details_abilities_info);
                    TextView textViewAbilitiesInfoName = view.findViewById(R.id.text_view_subclass_details_abilities_info_name);
                    TextView textViewAbilitiesInfoDescription = view.findViewById(R.id.text_view_subclass_details_abilities_info_description);
                    TextView textViewAbilitiesInfoButton = view.findViewById(R.id.text_view_subclass_details_abilities_apply_button);

                    NodeInfoViews nodeInfoViews = new NodeInfoViews(linearLayoutAbilitiesInfo, textViewAbilitiesInfoName, textViewAbilitiesInfoDescription, null, textViewAbilitiesInfoButton);
                    setTextStyles(nodeInfoViews);

                    recyclerViewAbilities.setLayoutManager(gridLayoutManager);
                    mRecyclerAdapterAbilities = new ModsRecyclerAdapter(getContext(), arrayList, 4);

                    // Same toggle as for supers, using the abilities fields and position 1.
                    mRecyclerAdapterAbilities.setNodeSelectionListener(nodeDefinition -> {
                        if (linearLayoutAvailableAbilities.getVisibility() == View.GONE || mEquippedAbility.getColumn() != nodeDefinition.getColumn()) {
                            mEquippedAbility = nodeDefinition;
                            getAvailableSubclassItemsForSocket(recyclerViewAvailableAbilities, linearLayoutAvailableAbilitiesRecyclerViewMain, nodeDefinition, position, nodeInfoViews);
                            setSubclassInfoLayout(nodeDefinition, mEquippedAbility, mSelectedAbility, nodeInfoViews, position);
                            linearLayoutAvailableAbilities.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutAvailableAbilities.setVisibility(View.GONE);
                        }
                    });

                    recyclerViewAbilities.setAdapter(mRecyclerAdapterAbilities);

                    break;
                }
                case 2: {
                    RecyclerView recyclerViewAspects = view.findViewById(R.id.recycler_view_subclass_details_aspects);
                    RecyclerView recyclerViewAvailableAspects = view.findViewById(R.id.recycler_view_subclass_details_available_aspects);
                    LinearLayout linearLayoutAvailableAspects = view.findViewById(R.id.linear_layout_subclass_details_available_aspects_main);
                    LinearLayout linearLayoutAvailableAspectsRecyclerViewMain = view.findViewById(R.id.linear_layout_subclass_details_available_aspects);
                    LinearLayout linearLayoutAspectsInfo = view.findViewById(R.id.linear_layout_subclass_details_aspects_info);
                    TextView textViewAspectsInfoName = view.findViewById(R.id.text_view_subclass_details_aspects_info_name);
                    TextView textViewAspectsInfoDescription = view.findViewById(R.id.text_view_subclass_details_aspects_info_description);
                    TextView textViewAspectsInfoButton = view.findViewById(R.id.text_view_subclass_details_aspects_apply_button);

                    NodeInfoViews nodeInfoViews = new NodeInfoViews(linearLayoutAspectsInfo, textViewAspectsInfoName, textViewAspectsInfoDescription, null, textViewAspectsInfoButton);
                    setTextStyles(nodeInfoViews);

                    recyclerViewAspects.setLayoutManager(gridLayoutManager);
                    mRecyclerAdapterAspects = new ModsRecyclerAdapter(getContext(), arrayList, 4);

                    // Same toggle as for supers, using the aspects fields and position 2.
                    mRecyclerAdapterAspects.setNodeSelectionListener(nodeDefinition -> {
                        if (linearLayoutAvailableAspects.getVisibility() == View.GONE || mEquippedAspect.getColumn() != nodeDefinition.getColumn()) {
                            mEquippedAspect = nodeDefinition;
                            getAvailableSubclassItemsForSocket(recyclerViewAvailableAspects, linearLayoutAvailableAspectsRecyclerViewMain, nodeDefinition, position, nodeInfoViews);
                            setSubclassInfoLayout(nodeDefinition, mEquippedAspect, mSelectedAspect, nodeInfoViews, position);
                            linearLayoutAvailableAspects.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutAvailableAspects.setVisibility(View.GONE);
                        }
                    });

                    recyclerViewAspects.setAdapter(mRecyclerAdapterAspects);

                    break;
                }
                case 3: {
                    RecyclerView recyclerViewFragments = view.findViewById(R.id.recycler_view_subclass_details_fragments);
                    RecyclerView recyclerViewAvailableFragments = view.findViewById(R.id.recycler_view_subclass_details_available_fragments);
                    LinearLayout linearLayoutAvailableFragments = view.findViewById(R.id.linear_layout_subclass_details_available_fragments_main);
                    LinearLayout linearLayoutAvailableFragmentsRecyclerViewMain = view.findViewById(R.id.linear_layout_subclass_details_available_fragments);
                    LinearLayout linearLayoutFragmentsInfo = view.findViewById(R.id.linear_layout_subclass_details_fragments_info);
                    TextView textViewFragmentsInfoName = view.findViewById(R.id.text_view_subclass_details_fragments_info_name);
                    TextView textViewFragmentsInfoDescription = view.findViewById(R.id.text_view_subclass_details_fragments_info_description);
                    TextView textViewFragmentsInfoButton = view.findViewById(R.id.text_view_subclass_details_fragments_apply_button);
                    // Fragments alone have a stat-changes view, which setSubclassInfoLayout fills
                    // when position is 3.
                    TextView textViewFragmentsInfoStats = view.findViewById(R.id.text_view_subclass_details_fragments_stat_changes);

                    NodeInfoViews nodeInfoViews = new NodeInfoViews(linearLayoutFragmentsInfo, textViewFragmentsInfoName, textViewFragmentsInfoDescription, textViewFragmentsInfoStats, textViewFragmentsInfoButton);
                    setTextStyles(nodeInfoViews);

                    recyclerViewFragments.setLayoutManager(gridLayoutManager);
                    mRecyclerAdapterFragments = new ModsRecyclerAdapter(getContext(), arrayList, 4);

                    // Same toggle as the other categories, plus a delayed scroll to the bottom of
                    // the dialog after the panel has been filled.
                    mRecyclerAdapterFragments.setNodeSelectionListener(nodeDefinition -> {
                        if (linearLayoutAvailableFragments.getVisibility() == View.GONE || mEquippedFragment.getColumn() != nodeDefinition.getColumn()) {
                            mEquippedFragment = nodeDefinition;
                            getAvailableSubclassItemsForSocket(recyclerViewAvailableFragments, linearLayoutAvailableFragmentsRecyclerViewMain, nodeDefinition, position, nodeInfoViews);
                            setSubclassInfoLayout(nodeDefinition, mEquippedFragment, mSelectedFragment, nodeInfoViews, position);
                            scrollToBottom();
                            linearLayoutAvailableFragments.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutAvailableFragments.setVisibility(View.GONE);
                        }
                    });

                    recyclerViewFragments.setAdapter(mRecyclerAdapterFragments);

                    break;
                }
            }

        }
    }

    /**
     * Only the name, description and apply button get fonts; the stat-changes view keeps the style
     * from its layout.
     */
    private void setTextStyles(NodeInfoViews nodeInfoViews) {
        nodeInfoViews.getTextViewName().setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        nodeInfoViews.getTextViewDescription().setTypeface(mCommonFunctions.getRegularFont(getContext()));
        nodeInfoViews.getTextViewApplyButton().setTypeface(mCommonFunctions.getRegularFont(getContext()));
    }

    private void scrollToBottom() {
        // Waits 100 ms so views just made visible have been laid out; fullScroll(FOCUS_DOWN) then
        // moves to the end of the content.
        mNestedScrollViewSubclassDetails.postDelayed(() -> mNestedScrollViewSubclassDetails.fullScroll(View.FOCUS_DOWN), 100);
    }

    /**
     * Walks the nested plug list in order and keeps each plug whose category name exactly matches
     * one of the four upper-case labels; any other name is dropped. The four lists hold the same
     * NodeDefinition objects as the item, so changes made through them, such as setEnabled, land
     * on the item's own plugs.
     */
    private SubclassCategoryLists getSubclassCategoryLists() {
        ArrayList<NodeDefinition> supersList = new ArrayList<>();
        ArrayList<NodeDefinition> abilitiesList = new ArrayList<>();
        ArrayList<NodeDefinition> aspectsList = new ArrayList<>();
        ArrayList<NodeDefinition> fragmentsList = new ArrayList<>();

        for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) {
            for (int j = 0; j < mSelectedItem.getCompletePlugsList().get(i).size(); j++) {
                NodeDefinition plug = mSelectedItem.getCompletePlugsList().get(i).get(j);

                // A switch on a String throws on null, so every plug must carry a category name.
                switch (plug.getSocketCategoryName()) {
                    case "SUPER":
                        supersList.add(plug);
                        break;
                    case "ABILITIES":
                        abilitiesList.add(plug);
                        break;
                    case "ASPECTS":
                        aspectsList.add(plug);
                        break;
                    case "FRAGMENTS":
                        fragmentsList.add(plug);
                        break;
                }
            }
        }

        return new SubclassCategoryLists(supersList, abilitiesList, aspectsList, fragmentsList);
    }

    /**
     * Looks up the tapped socket's reusable plug set, turns each plug hash into its definition and
     * passes the result to setAvailableSubclassItemsRecyclerView. While the shared maps are not
     * yet loaded it only shows a toast and leaves the list as it was, although the caller still
     * makes the outer panel visible.
     */
    private void getAvailableSubclassItemsForSocket(RecyclerView recyclerView, LinearLayout linearLayoutRecyclerView, NodeDefinition node, int position, NodeInfoViews nodeInfoViews) {
        HashMap<Long, ArrayList<PlugInfo>> plugSetsMap = mDataStorage.getPlugSetsMap();
        HashMap<Long, NodeDefinition> plugDefinitionMap = mDataStorage.getPlugDefinitionMap();

        if (plugSetsMap != null && plugDefinitionMap != null) {
            long reusablePlugSetHash = node.getReusablePlugSetHash();
            ArrayList<PlugInfo> availablePlugHashes = plugSetsMap.get(reusablePlugSetHash);
            ArrayList<NodeDefinition> availablePlugDefinitions = new ArrayList<>();
            ArrayList<String> availablePlugNames = new ArrayList<>();

            // Add all plugs from map
            if (availablePlugHashes != null) {
                for (int i = 0; i < availablePlugHashes.size(); i++) {
                    // Hashes with no definition in the map are skipped, so the list can be shorter
                    // than the plug set.
                    NodeDefinition nodeDefinition = plugDefinitionMap.get(availablePlugHashes.get(i).getPlugHash());

                    if (nodeDefinition != null) {
                        // These definitions come straight from the shared map, so the setters
                        // stamp the tapped socket's set hash, plug index, row, column and category
                        // onto shared objects; the picked plug must carry them so Apply inserts it
                        // into the right socket and the duplicate check compares columns.
                        nodeDefinition.setReusablePlugSetHash(reusablePlugSetHash);
                        nodeDefinition.setPlugIndex(node.getPlugIndex());
                        nodeDefinition.setRow(node.getRow());
                        nodeDefinition.setColumn(node.getColumn());
                        nodeDefinition.setSocketCategoryHash(node.getSocketCategoryHash());
                        nodeDefinition.setSocketCategoryName(node.getSocketCategoryName());

                        availablePlugDefinitions.add(nodeDefinition);
                        availablePlugNames.add(nodeDefinition.getNodeName());
                    }
                }
            }


            // Display plugs recycler view and auto complete text
            if (availablePlugDefinitions.size() > 0) {
                // Names are passed alongside because they feed the search box suggestions for the
                // same category.
                setAvailableSubclassItemsRecyclerView(recyclerView, availablePlugDefinitions, availablePlugNames, position, nodeInfoViews);
                linearLayoutRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // With nothing to show only the inner list area hides; the caller still makes the
                // surrounding panel visible.
                linearLayoutRecyclerView.setVisibility(View.GONE);
            }
        } else
            mCommonFunctions.displayToast(getContext(), "Preparing mods/cosmetics list. Please try again in a few seconds.", Toast.LENGTH_LONG, false);
    }

    /**
     * Lays items out in a horizontal grid two rows tall, so the list scrolls sideways; the layout
     * manager is replaced on every call. The first call per category creates the adapter and its
     * pick listener, later calls only swap the list, so the listener keeps the NodeInfoViews
     * captured on that first call.
     */
    private void setAvailableSubclassItemsRecyclerView(RecyclerView recyclerView, ArrayList<NodeDefinition> items, ArrayList<String> itemNames, int position, NodeInfoViews nodeInfoViews) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));

        switch (position) {
            case 0:
                if (mRecyclerAdapterAvailableSupers == null) {
                    mRecyclerAdapterAvailableSupers = new AvailableModsRecyclerAdapter(getContext(), items, 4);

                    // A pick becomes the category's selected plug and is passed as both the shown
                    // and the selected node, so the apply check compares it with the equipped
                    // slot.
                    mRecyclerAdapterAvailableSupers.setNodeSelectionListener(nodeDefinition -> {
                        mSelectedSuper = nodeDefinition;
                        setSubclassInfoLayout(nodeDefinition, mEquippedSuper, nodeDefinition, nodeInfoViews, position);
                    });

                    recyclerView.setAdapter(mRecyclerAdapterAvailableSupers);
                } else {
                    mRecyclerAdapterAvailableSupers.updateList(items);
                }

                // Suggestions are rebuilt on every fill so the search matches the socket last
                // opened.
                setAutoCompleteTextViewSuggestions(mEditTextSupers, itemNames);
                break;

            case 1:
                if (mRecyclerAdapterAvailableAbilities == null) {
                    mRecyclerAdapterAvailableAbilities = new AvailableModsRecyclerAdapter(getContext(), items, 4);

                    // Same pick handling as supers, for abilities.
                    mRecyclerAdapterAvailableAbilities.setNodeSelectionListener(nodeDefinition -> {
                        mSelectedAbility = nodeDefinition;
                        setSubclassInfoLayout(nodeDefinition, mEquippedAbility, nodeDefinition, nodeInfoViews, position);
                    });

                    recyclerView.setAdapter(mRecyclerAdapterAvailableAbilities);
                } else {
                    mRecyclerAdapterAvailableAbilities.updateList(items);
                }

                setAutoCompleteTextViewSuggestions(mEditTextAbilities, itemNames);
                break;

            case 2:
                if (mRecyclerAdapterAvailableAspects == null) {
                    mRecyclerAdapterAvailableAspects = new AvailableModsRecyclerAdapter(getContext(), items, 4);

                    // Same pick handling as supers, for aspects; the duplicate check in
                    // setSubclassInfoLayout applies here.
                    mRecyclerAdapterAvailableAspects.setNodeSelectionListener(nodeDefinition -> {
                        mSelectedAspect = nodeDefinition;
                        setSubclassInfoLayout(nodeDefinition, mEquippedAspect, nodeDefinition, nodeInfoViews, position);
                    });

                    recyclerView.setAdapter(mRecyclerAdapterAvailableAspects);
                } else {
                    mRecyclerAdapterAvailableAspects.updateList(items);
                }

                setAutoCompleteTextViewSuggestions(mEditTextAspects, itemNames);
                break;

            case 3:
                if (mRecyclerAdapterAvailableFragments == null) {
                    mRecyclerAdapterAvailableFragments = new AvailableModsRecyclerAdapter(getContext(), items, 4);

                    // Same pick handling, for fragments, with a scroll to the bottom after the
                    // info area is filled.
                    mRecyclerAdapterAvailableFragments.setNodeSelectionListener(nodeDefinition -> {
                        mSelectedFragment = nodeDefinition;
                        setSubclassInfoLayout(nodeDefinition, mEquippedFragment, nodeDefinition, nodeInfoViews, position);
                        scrollToBottom();
                    });

                    recyclerView.setAdapter(mRecyclerAdapterAvailableFragments);
                } else {
                    mRecyclerAdapterAvailableFragments.updateList(items);
                }

                setAutoCompleteTextViewSuggestions(mEditTextFragments, itemNames);
                break;
        }
    }

    private void setAutoCompleteTextViewSuggestions(AutoCompleteTextView autoCompleteTextView, ArrayList<String> arrayList) {
        // The adapter is built from an array copy of the names, using the dropdown_search layout
        // for its rows.
        SortArrayAdapter arrayAdapter = new SortArrayAdapter(getContext(), R.layout.dropdown_search, arrayList.toArray(new String[0]));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        autoCompleteTextView.setAdapter(arrayAdapter);
    }

    /**
     * Fills one category's info area from nodeDefinition and decides whether its Apply button
     * shows: hidden when the shown node is active or the equipped slot already holds the selected
     * plug's hash, otherwise shown unless the selected plug already sits in another column.
     */
    private void setSubclassInfoLayout(NodeDefinition nodeDefinition, NodeDefinition equippedNode, NodeDefinition selectedNode, NodeInfoViews nodeInfoViews, int position) {
        // With a perk type the name reads like "NAME | Type", the " | Type" part tinted with the
        // colorWhiteTransparentAlpha54 resource; an empty perk type gives the upper-case name
        // alone, and the perk type must be non-null.
        if (!nodeDefinition.getPerkType().equals("")) {
            SpannableString spannableStringPerkName = new SpannableString(nodeDefinition.getNodeName().toUpperCase());
            nodeInfoViews.getTextViewName().setText(spannableStringPerkName);
            SpannableString spannableStringPerkType = new SpannableString(" | " + nodeDefinition.getPerkType());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorWhiteTransparentAlpha54));
            spannableStringPerkType.setSpan(foregroundColorSpan, 0, spannableStringPerkType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nodeInfoViews.getTextViewName().append(spannableStringPerkType);
        } else
            nodeInfoViews.getTextViewName().setText(nodeDefinition.getNodeName().toUpperCase());

        nodeInfoViews.getTextViewDescription().setText(nodeDefinition.getNodeDescription());

        // Position 3 is fragments, the only category whose stat changes are shown.
        if (position == 3) {
            mCommonFunctions.setStatChangesForArmorV2(getContext(), nodeInfoViews, nodeDefinition);
        }

        // Example: tapping the equipped slot itself hides Apply when its node is active; picking a
        // plug whose hash differs from the equipped slot's shows it, unless it is a duplicate.
        if (nodeDefinition.isActive() || equippedNode.getPlugHash() == selectedNode.getPlugHash()) {
            nodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
        } else {
            if (!hasSameItemAlreadyEquipped(selectedNode, position))
                nodeInfoViews.getTextViewApplyButton().setVisibility(View.VISIBLE);
            else
                nodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
        }
    }

    /**
     * Applies only to aspects (2) and fragments (3); other positions always return false. True
     * when a plug in another column has the same hash and a name that, lower-cased, does not
     * contain "empty". E.g. picking an aspect already socketed in column 1 for column 2 gives
     * true, while plugs whose names contain "empty" never count as duplicates.
     */
    private boolean hasSameItemAlreadyEquipped(NodeDefinition selectedNode, int position) {
        if (position == 2 || position == 3) {
            for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) {
                for (int j = 0; j < mSelectedItem.getCompletePlugsList().get(i).size(); j++) {
                    NodeDefinition otherPlug = mSelectedItem.getCompletePlugsList().get(i).get(j);

                    if (otherPlug.getPlugHash() == selectedNode.getPlugHash() && otherPlug.getColumn() != selectedNode.getColumn() && !otherPlug.getNodeName().toLowerCase().contains("empty")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Binds each category's Clear button and search box to its position code; the boxes are kept
     * in fields because their suggestions are filled later, when a panel opens.
     */
    private void setClearButtonsAndEditText(View view) {
        TextView textViewSupersClear = view.findViewById(R.id.text_view_subclass_details_available_supers_clear_button);
        mEditTextSupers = view.findViewById(R.id.edit_text_subclass_details_available_supers);
        TextView textViewAbilitiesClear = view.findViewById(R.id.text_view_subclass_details_available_abilities_clear_button);
        mEditTextAbilities = view.findViewById(R.id.edit_text_subclass_details_available_abilities);
        TextView textViewAspectsClear = view.findViewById(R.id.text_view_subclass_details_available_aspects_clear_button);
        mEditTextAspects = view.findViewById(R.id.edit_text_subclass_details_available_aspects);
        TextView textViewFragmentsClear = view.findViewById(R.id.text_view_subclass_details_available_fragments_clear_button);
        mEditTextFragments = view.findViewById(R.id.edit_text_subclass_details_available_fragments);

        textViewSupersClear.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextSupers.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewAbilitiesClear.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextAbilities.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewAspectsClear.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextAspects.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewFragmentsClear.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextFragments.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        textViewSupersClear.setText("Clear");
        mEditTextSupers.setHint("Search by name");
        textViewAbilitiesClear.setText("Clear");
        mEditTextAbilities.setHint("Search by name");
        textViewAspectsClear.setText("Clear");
        mEditTextAspects.setHint("Search by name");
        textViewFragmentsClear.setText("Clear");
        mEditTextFragments.setHint("Search by name");

        setEditText(view, mEditTextSupers, 0);
        setClearButton(textViewSupersClear, mEditTextSupers, 0);

        setEditText(view, mEditTextAbilities, 1);
        setClearButton(textViewAbilitiesClear, mEditTextAbilities, 1);

        setEditText(view, mEditTextAspects, 2);
        setClearButton(textViewAspectsClear, mEditTextAspects, 2);

        setEditText(view, mEditTextFragments, 3);
        setClearButton(textViewFragmentsClear, mEditTextFragments, 3);
    }

    /**
     * Filtering runs on the keyboard's Done action and when a suggestion is picked; other editor
     * actions return false so their default handling still runs.
     */
    private void setEditText(View view, AutoCompleteTextView autoCompleteTextView, int position) {
        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                filterList(view, autoCompleteTextView, position);
                return true;
            }

            return false;
        });

        autoCompleteTextView.setOnItemClickListener((adapterView, view1, i, l) -> filterList(view, autoCompleteTextView, position));
    }

    /**
     * Hides the keyboard, takes focus from the box, then filters the category's available adapter
     * by the typed text; that adapter exists only once the category's panel has been filled.
     */
    private void filterList(View view, AutoCompleteTextView autoCompleteTextView, int position) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        autoCompleteTextView.clearFocus();

        AvailableModsRecyclerAdapter recyclerAdapter = getAvailableModsRecyclerView(position);
        recyclerAdapter.filterList(autoCompleteTextView.getText().toString());
    }

    /**
     * Empties the box and filters with an empty string to reset the list; for fragments it also
     * scrolls to the bottom, as the other fragment actions do.
     */
    private void setClearButton(TextView textView, AutoCompleteTextView autoCompleteTextView, int position) {
        textView.setOnClickListener(view -> {
            autoCompleteTextView.setText("");

            AvailableModsRecyclerAdapter recyclerAdapter = getAvailableModsRecyclerView(position);
            recyclerAdapter.filterList("");

            if (position == 3) {
                scrollToBottom();
            }
        });
    }

    /**
     * Maps a position code to its available-plugs adapter; returns null for codes outside 0 to 3,
     * and for a category whose panel has not been filled yet.
     */
    private AvailableModsRecyclerAdapter getAvailableModsRecyclerView(int position) {
        switch (position) {
            case 0:
                return mRecyclerAdapterAvailableSupers;
            case 1:
                return mRecyclerAdapterAvailableAbilities;
            case 2:
                return mRecyclerAdapterAvailableAspects;
            case 3:
                return mRecyclerAdapterAvailableFragments;
        }

        return null;
    }

    /**
     * Each Apply is ignored while a request for its category is pending or nothing has been
     * picked. Otherwise it dims to half alpha, clones the pick, sends the insert and waits for the
     * result listener.
     */
    private void setApplyButtons(View view) {
        TextView textViewSupersApply = view.findViewById(R.id.text_view_subclass_details_supers_apply_button);
        TextView textViewAbilitiesApply = view.findViewById(R.id.text_view_subclass_details_abilities_apply_button);
        TextView textViewAspectsApply = view.findViewById(R.id.text_view_subclass_details_aspects_apply_button);
        TextView textViewFragmentsApply = view.findViewById(R.id.text_view_subclass_details_fragments_apply_button);

        textViewSupersApply.setText("Apply");
        textViewAbilitiesApply.setText("Apply");
        textViewAspectsApply.setText("Apply");
        textViewFragmentsApply.setText("Apply");

        textViewSupersApply.setOnClickListener(view1 -> {
            if (canMakeInsertCallForSupers) {
                if (mSelectedSuper != null) {
                    canMakeInsertCallForSupers = false;
                    textViewSupersApply.setAlpha(0.5f);

                    // The clone is taken before the request so the result handler works on the
                    // plug as sent, even if mSelectedSuper is replaced or re-stamped while the
                    // request is pending.
                    NodeDefinition clonedSuper = mSelectedSuper.clone();
                    InventoryCalls inventoryCallsSupers = new InventoryCalls(getContext());
                    inventoryCallsSupers.insertSocket(mSelectedSuper);
                    inventoryCallsSupers.setActionResultListener(actionResult -> {
                        // The flag and full alpha come back before the result is checked, so a
                        // failed request can be retried.
                        canMakeInsertCallForSupers = true;
                        textViewSupersApply.setAlpha(1);

                        // On success the slot is rewritten and the grid rebuilt from the item's
                        // updated plug list. Apply hides only if the current pick is still the
                        // plug just applied, so a newer pick made during the request keeps it
                        // visible.
                        if (actionResult.getResult().equals("success")) {
                            updateSocketStatusForSubclassItems(clonedSuper, 0);

                            SubclassCategoryLists subclassCategoryLists = getSubclassCategoryLists();
                            mRecyclerAdapterSupers.updateRecyclerView(subclassCategoryLists.getSupersList());

                            if (clonedSuper.getPlugHash() == mSelectedSuper.getPlugHash())
                                textViewSupersApply.setVisibility(View.GONE);
                            else
                                textViewSupersApply.setVisibility(View.VISIBLE);
                        } else {
                            // Any result other than "success" goes to the shared error display,
                            // and no local state changes.
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            }
        });

        // Same flow as supers, with the abilities fields and position 1.
        textViewAbilitiesApply.setOnClickListener(view1 -> {
            if (canMakeInsertCallForAbilities) {
                if (mSelectedAbility != null) {
                    canMakeInsertCallForAbilities = false;
                    textViewAbilitiesApply.setAlpha(0.5f);

                    NodeDefinition clonedAbility = mSelectedAbility.clone();
                    InventoryCalls inventoryCallsAbilities = new InventoryCalls(getContext());
                    inventoryCallsAbilities.insertSocket(mSelectedAbility);
                    inventoryCallsAbilities.setActionResultListener(actionResult -> {
                        canMakeInsertCallForAbilities = true;
                        textViewAbilitiesApply.setAlpha(1);

                        if (actionResult.getResult().equals("success")) {
                            updateSocketStatusForSubclassItems(clonedAbility, 1);

                            SubclassCategoryLists subclassCategoryLists = getSubclassCategoryLists();
                            mRecyclerAdapterAbilities.updateRecyclerView(subclassCategoryLists.getAbilitiesList());

                            if (clonedAbility.getPlugHash() == mSelectedAbility.getPlugHash())
                                textViewAbilitiesApply.setVisibility(View.GONE);
                            else
                                textViewAbilitiesApply.setVisibility(View.VISIBLE);
                        } else {
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            }
        });

        // Same flow as supers, with the aspects fields and position 2; success also recomputes
        // which fragment slots are usable.
        textViewAspectsApply.setOnClickListener(view1 -> {
            if (canMakeInsertCallForAspects) {
                if (mSelectedAspect != null) {
                    canMakeInsertCallForAspects = false;
                    textViewAspectsApply.setAlpha(0.5f);

                    NodeDefinition clonedAspect = mSelectedAspect.clone();
                    InventoryCalls inventoryCallsAspects = new InventoryCalls(getContext());
                    inventoryCallsAspects.insertSocket(mSelectedAspect);
                    inventoryCallsAspects.setActionResultListener(actionResult -> {
                        canMakeInsertCallForAspects = true;
                        textViewAspectsApply.setAlpha(1);

                        if (actionResult.getResult().equals("success")) {
                            updateSocketStatusForSubclassItems(clonedAspect, 2);

                            SubclassCategoryLists subclassCategoryLists = getSubclassCategoryLists();
                            ArrayList<NodeDefinition> listAspects = subclassCategoryLists.getAspectsList();
                            mRecyclerAdapterAspects.updateRecyclerView(listAspects);

                            if (clonedAspect.getPlugHash() == mSelectedAspect.getPlugHash())
                                textViewAspectsApply.setVisibility(View.GONE);
                            else
                                textViewAspectsApply.setVisibility(View.VISIBLE);

                            // Aspects' energy decides how many fragment slots are usable
                            int totalEnergyCost = 0;
                            // Sum of energy costs over all aspects now socketed, e.g. costs 2 and
                            // 1 give 3.
                            for (int i = 0; i < listAspects.size(); i++) {
                                totalEnergyCost += listAspects.get(i).getEnergyCost();
                            }

                            ArrayList<NodeDefinition> listFragments = getSubclassCategoryLists().getFragmentsList();
                            for (int i = 0; i < listFragments.size(); i++) {
                                // Slot index i is enabled when i <= total - 1, that is i < total:
                                // with a total of 3, fragments 0, 1 and 2 are enabled and 3 onward
                                // disabled; with 0 every fragment is disabled. The list holds the
                                // item's own plug objects, so the flags stay on the item.
                                listFragments.get(i).setEnabled(i <= totalEnergyCost - 1);
                            }

                            mRecyclerAdapterFragments.updateRecyclerView(listFragments);
                        } else {
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            }
        });

        // Same flow as supers, with the fragments fields and position 3.
        textViewFragmentsApply.setOnClickListener(view1 -> {
            if (canMakeInsertCallForFragments) {
                if (mSelectedFragment != null) {
                    canMakeInsertCallForFragments = false;
                    textViewFragmentsApply.setAlpha(0.5f);

                    NodeDefinition clonedFragment = mSelectedFragment.clone();
                    InventoryCalls inventoryCallsFragments = new InventoryCalls(getContext());
                    inventoryCallsFragments.insertSocket(mSelectedFragment);
                    inventoryCallsFragments.setActionResultListener(actionResult -> {
                        canMakeInsertCallForFragments = true;
                        textViewFragmentsApply.setAlpha(1);

                        if (actionResult.getResult().equals("success")) {
                            updateSocketStatusForSubclassItems(clonedFragment, 3);

                            SubclassCategoryLists subclassCategoryLists = getSubclassCategoryLists();
                            mRecyclerAdapterFragments.updateRecyclerView(subclassCategoryLists.getFragmentsList());

                            if (clonedFragment.getPlugHash() == mSelectedFragment.getPlugHash())
                                textViewFragmentsApply.setVisibility(View.GONE);
                            else
                                textViewFragmentsApply.setVisibility(View.VISIBLE);
                        } else {
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * After a successful insert, builds a fresh node from the applied plug, records it as the
     * category's equipped slot, replaces the plug at the same row and column in the item's list,
     * and passes that list to the matching stored item for the current character or the vault.
     */
    private void updateSocketStatusForSubclassItems(NodeDefinition oldNodeDefinition, int position) {
        // A new object is built from the applied plug's fields rather than storing the clone that
        // was passed in, so the node placed in the item's list is separate from it.
        NodeDefinition newNodeDefinition = new NodeDefinition(oldNodeDefinition.getPlugHash(), oldNodeDefinition.getPlugIndex(), -1, true,
                oldNodeDefinition.isVisible(), true, oldNodeDefinition.getSocketCategoryHash(), oldNodeDefinition.getReusablePlugSetHash(),
                oldNodeDefinition.getSandboxPerkHash(), oldNodeDefinition.getRow(), oldNodeDefinition.getColumn(), oldNodeDefinition.getEnergyCost(),
                oldNodeDefinition.getIconUrl(), oldNodeDefinition.getWatermarkUrl(), oldNodeDefinition.getNodeName(), oldNodeDefinition.getNodeDescription(),
                oldNodeDefinition.getSocketCategoryName(), oldNodeDefinition.getPerkType(), oldNodeDefinition.getInvestmentStatsMap(), false);

        switch (position) {
            case 0:
                mEquippedSuper = newNodeDefinition;
                break;
            case 1:
                mEquippedAbility = newNodeDefinition;
                break;
            case 2:
                mEquippedAspect = newNodeDefinition;
                break;
            case 3:
                mEquippedFragment = newNodeDefinition;
                break;
        }

        // -1 marks no match; a slot matches on equal column and equal row.
        int i1Temp = -1;
        int i2Temp = -1;

        for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) {
            for (int j = 0; j < mSelectedItem.getCompletePlugsList().get(i).size(); j++) {
                NodeDefinition node = mSelectedItem.getCompletePlugsList().get(i).get(j);
                if (node.getColumn() == oldNodeDefinition.getColumn() && node.getRow() == oldNodeDefinition.getRow()) {
                    i1Temp = i;
                    i2Temp = j;
                    break;
                }
            }
        }

        // With no slot at that row and column nothing is replaced and the stored item map is left
        // untouched.
        if (i1Temp != -1) {
            mSelectedItem.getCompletePlugsList().get(i1Temp).set(i2Temp, newNodeDefinition);
        } else {
            return;
        }

        // Clears the active flag on the passed-in clone; the item's list already holds the new
        // node.
        oldNodeDefinition.setActive(false);

        String characterId = mDataStorage.getCharacterId();
        // For the vault the stored item is found under the item's secondary bucket name, for a
        // character under its primary bucket name.
        String bucketNameType = characterId.equals("vault") ? mSelectedItem.getSecondaryBucketName() : mSelectedItem.getBucketName();

        // Finds the stored item by instance id and sets its plug list to the item's updated one;
        // the character id and bucket must be present in the map.
        for (int i = 0; i < mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketNameType).size(); i++) {
            if (mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketNameType).get(i).getInstanceId().equals(mSelectedItem.getInstanceId())) {
                mDataStorage.getPlayerAndVaultItemsMap().get(characterId).get(bucketNameType).get(i).setCompletePlugsList(mSelectedItem.getCompletePlugsList());
                break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBannerVisibilityListener != null)
            mBannerVisibilityListener.onChangeVisibility(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the dialog width to 90% of the screen width each time it starts, e.g. 1080 px
        // becomes 972 px, with the height fitting the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
