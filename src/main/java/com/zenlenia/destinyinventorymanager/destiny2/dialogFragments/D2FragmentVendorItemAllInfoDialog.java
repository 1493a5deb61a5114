/*
 * Shows every detail of one vendor item in a dialog made of a rarity-colored title and a tabbed
 * ViewPager. onViewCreated takes the VendorItemSummaryInfo from the arguments, sets the title font
 * and text, colors the title through setColorScheme using the tier name, links the TabLayout to
 * the ViewPager and then gives the pager an adapter built from the item. All of this, and the
 * full-width window in onResume, is skipped when the membership type string is "-5".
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
import com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters.D2VendorAllDetailDialogsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class D2FragmentVendorItemAllInfoDialog extends DialogFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Window features have to be requested before the dialog's content is set, so the title
        // bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.d2_fragment_item_all_detail_layout, container, false);
    }

    //called after onCreateView
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Found before the membership check, but only filled in when that check passes.
        TextView titleView = view.findViewById(R.id.title);

        //skip everything when the membership type is -5
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            //get primary font
            Typeface primaryFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");

            //grab the selected item object from the passed arguments
            Bundle passedArguments = getArguments();
            // The item arrives as a Serializable argument under this key.
            VendorItemSummaryInfo selectedItemObject = (VendorItemSummaryInfo) passedArguments.getSerializable("vendor_detail_dialog_selected_item");

            //set all views
            titleView.setTypeface(primaryFont);
            titleView.setText(selectedItemObject.getItemName());
            setColorScheme(titleView, selectedItemObject.getTierTypeName());

            ViewPager itemAllDetailViewPager = view.findViewById(R.id.viewpager_all_detail_fragment);
            TabLayout itemAllDetailTabLayout = view.findViewById(R.id.tablayout_all_detail_fragment);

            // Linking happens before the adapter is set, and the tabs are then filled from the
            // adapter once it is attached.
            itemAllDetailTabLayout.setupWithViewPager(itemAllDetailViewPager);

            // The child fragment manager is used because the pager's pages are fragments nested
            // inside this dialog.
            D2VendorAllDetailDialogsViewPagerAdapter adapter =
                    new D2VendorAllDetailDialogsViewPagerAdapter(getChildFragmentManager(), selectedItemObject);

            itemAllDetailViewPager.setAdapter(adapter);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    //set the color scheme based upon rarity
    public void setColorScheme(TextView titleTextView, String tierTypeName)
    {
        //set the background and text colors
        switch(tierTypeName)
        {
            // Legendary is the only tier given white text; every other tier uses black text.
            case "Uncommon":
                titleTextView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_uncommon));
                titleTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Rare":
                titleTextView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_rare));
                titleTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Legendary":
                titleTextView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_legendary));
                titleTextView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                break;
            case "Exotic":
                titleTextView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_exotic));
                titleTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            // Any unmatched name, including an empty tier name, gets the common colors.
            default:
                titleTextView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_common));
                titleTextView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * Each time the dialog resumes, its window is set to full width and content height, but only
     * when the membership check passes.
     */
    @Override
    public void onResume()
    {
        //skip everything when the membership type is -5
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
        super.onResume();
    }
}
