/*
 * Shows a list of sort choices in a dialog and reports the chosen one to its host. The host
 * supplies two ints through the arguments bundle and may set two listeners. The selection listener
 * field is read only when a choice is made, and the banner listener field only on dismissal.
 * Picking an option forwards it and dismisses the dialog, which then calls the banner listener
 * with false. A sorting_options_index of 0 selects five item sort options, and any other value
 * selects a two-option list.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search.SortSearchRecyclerAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Arrays;

public class SortDialogFragment extends DialogFragment {

    /**
     * Both listeners are optional; every call on them is guarded by a null check.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    private SortSearchRecyclerAdapter.SortOptionSelectionListener mSortOptionSelectionListener;

    /**
     * mSortingIndex is passed unchanged to the adapter, while mSortingOptionsIndex only chooses
     * which option list is built.
     */
    private int mSortingIndex, mSortingOptionsIndex;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Kept public and empty so the framework can recreate the fragment; inputs arrive through the
     * arguments bundle instead.
     */
    public SortDialogFragment() {

    }

    /**
     * Stores the host's callback; the adapter lambda below reads this field at click time, so it
     * may be set even after the view is built.
     */
    public void setSortOptionSelectionListener(SortSearchRecyclerAdapter.SortOptionSelectionListener sortOptionSelectionListener) {
        mSortOptionSelectionListener = sortOptionSelectionListener;
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener bannerVisibilityListener) {
        mBannerVisibilityListener = bannerVisibilityListener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_sort_search_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set sorting indexes
        Bundle bundle = getArguments();
        // The host must have set arguments, or this dereference fails; a missing key yields 0,
        // which selects the first list and passes 0 to the adapter.
        mSortingIndex = bundle.getInt("sorting_index");
        mSortingOptionsIndex = bundle.getInt("sorting_options_index");

        blurBackground(view);
        setTitleText(view);
        setRecyclerView(view);
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_sort_main);

        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    private void setTitleText(View view) {
        TextView titleText = view.findViewById(R.id.text_view_search_sort_title);

        titleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        String titleString = "SORT BY";
        titleText.setText(titleString);
    }

    private void setRecyclerView(View view) {
        RecyclerView sortRecyclerView = view.findViewById(R.id.recycler_view_search_sort);

        sortRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        ArrayList<String> sortOptions = getSortingOptionsList();
        SortSearchRecyclerAdapter sortRecyclerAdapter = new SortSearchRecyclerAdapter(getContext(), sortOptions, mSortingIndex);

        // Forwards the choice first, then dismisses, so the selection reaches the host before
        // onDismiss runs the banner callback.
        sortRecyclerAdapter.setSortOptionSelectionListener(selectedSortOption -> {
            if (mSortOptionSelectionListener != null) {
                mSortOptionSelectionListener.onSortOptionSelected(selectedSortOption);
            }

            this.dismiss();
        });

        sortRecyclerView.setAdapter(sortRecyclerAdapter);
    }

    private ArrayList<String> getSortingOptionsList() {
        ArrayList<String> sortingOptions;
        String[] sortOptions;


        // Only 0 picks this list; the adapter receives the strings in the order written here,
        // unsorted.
        if (mSortingOptionsIndex == 0) {
            sortOptions = new String[]{
                    "Do not sort",
                    "Power Level",
                    "Rarity",
                    "Name",
                    "Item Type",
            };


        }
        else {
            sortOptions = new String[]{
                    "Date",
                    "Upvote",
            };
        }

        sortingOptions = new ArrayList<>(Arrays.asList(sortOptions));

        return sortingOptions;
    }

    /**
     * Runs for every dismissal, whether it comes from a selection or from the user closing the
     * dialog, and reports false to the banner listener if one is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Same sizing as the search cheat-sheet dialog: 90% of the screen width, truncated to
        // whole pixels, with the height wrapping the content.
        params.width = (int) (metrics.widthPixels * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
