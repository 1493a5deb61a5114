/*
 * Shows a title-less, tabbed detail dialog for a vendor item. onViewCreated reads the item, a
 * stats map and a sockets map from the arguments and sets the tier-coloured title. It then hands
 * all three, with the child fragment manager, to a D2NewVendorAllDetailDialogsViewPagerAdapter
 * whose pages fill a ViewPager linked to a TabLayout. onResume widens the window to full width.
 * Both steps are skipped when the membership type prints as "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters.D2NewVendorAllDetailDialogsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

public class D2NewFragmentVendorItemAllInfoDialog extends DialogFragment {

    /**
     * The no-argument constructor lets the framework re-create the dialog; all of its data comes
     * through getArguments.
     */
    public D2NewFragmentVendorItemAllInfoDialog(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title bar is removed before the view is returned, because a window feature cannot be
        // requested after the content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.d2_fragment_item_all_detail_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TextView titleView;

        ViewPager viewPager;
        TabLayout tabLayout;

        titleView = view.findViewById(R.id.title);

        // With membership type "-5" nothing is read from the arguments and the pager gets no
        // adapter.
        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");

            Bundle bundle = getArguments();

            VendorItemSummaryInfo selectedItem = (VendorItemSummaryInfo) bundle.getSerializable("vendor_detail_dialog_selected_item");

            // Both maps are raw HashMaps cast without type checks; if a key is absent the value is
            // null and is passed on to the adapter as is.
            HashMap selectedItemStatsMap = (HashMap) bundle.getSerializable("vendor_detail_dialog_stats_map");

            HashMap selectedItemSocketsMap = (HashMap) bundle.getSerializable("vendor_detail_dialog_sockets_map");

            titleView.setTypeface(typeface);

            titleView.setText(selectedItem.getItemName());
            setColorScheme(titleView, selectedItem.getTierTypeName());

            viewPager = view.findViewById(R.id.viewpager_all_detail_fragment);

            tabLayout = view.findViewById(R.id.tablayout_all_detail_fragment);

            // The tabs are linked before the adapter is set; TabLayout listens for the pager's
            // adapter change, so the tab titles fill in once setAdapter runs below.
            tabLayout.setupWithViewPager(viewPager);

            // The adapter gets this dialog's child fragment manager, so any fragments it adds are
            // scoped to this dialog rather than to the host activity.
            D2NewVendorAllDetailDialogsViewPagerAdapter characterInfoDialogFragmentsViewPagerAdapter = new D2NewVendorAllDetailDialogsViewPagerAdapter(getChildFragmentManager(), selectedItem, selectedItemStatsMap, selectedItemSocketsMap);
            viewPager.setAdapter(characterInfoDialogFragmentsViewPagerAdapter);

        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Uses the same tier-to-colour table as the single-item vendor dialog: only "Legendary" gets
     * white text, unknown tiers fall to common, and a null name throws from the switch.
     */
    public void setColorScheme(TextView textView, String tierTypeName) {
        switch (tierTypeName) {
            case "Uncommon":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_uncommon));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Rare":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_rare));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Legendary":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_legendary));
                textView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                break;
            case "Exotic":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_exotic));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            default:
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_common));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
        }
    }

    @Override
    public void onResume() {

        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {

            // Setting the width to full screen and the height to wrapped content on each resume
            // keeps the tab pages at full width.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }

        // The superclass resume runs after the window has been resized.
        super.onResume();
    }

}
