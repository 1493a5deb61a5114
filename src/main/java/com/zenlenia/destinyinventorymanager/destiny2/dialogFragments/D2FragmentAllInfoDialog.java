/*
 * Shows a title-less dialog with the name of the item held as selected in the shared singleton,
 * coloured through CommonFunctions, above tabs linked to a ViewPager whose pages come from
 * D2AllDetailDialogsViewPagerAdapter. The first time it opens for a user not flagged as new, it
 * saves a preference flag and, one second later, swipes to the second page. mCommonFunctions is
 * created in onCreateView, so onViewCreated depends on that call order. Content setup and window
 * widening are skipped when membership type is "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters.D2AllDetailDialogsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class D2FragmentAllInfoDialog extends DialogFragment
{
    /**
     * Created in onCreateView with the dialog's context; onViewCreated uses it to colour the
     * title.
     */
    private CommonFunctions mCommonFunctions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mCommonFunctions = new CommonFunctions(getContext());
        return inflater.inflate(R.layout.d2_fragment_item_all_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
    {
        TextView title = v.findViewById(R.id.title);

        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //Only load the title, viewpager adapter and tablayout when membership type isn't -5
        if(!characterInfoSingleton.getMembershipType().toString().equals("-5"))
        {
            // The selected item must already be stored in the singleton before this dialog is
            // shown; its name becomes the title.
            D2ItemCompleteDefinition clickedItem = characterInfoSingleton.getD2SelectedItem();

            //Set toolbar title's font style and unique color
            Typeface helveticaRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
            title.setTypeface(helveticaRegularTypeface);
            title.setText(clickedItem.getItemName());
            mCommonFunctions.setColorSchemeWithNoTransfer(title);

            //Get the viewPager and tabLayout from xml to create viewPager pages
            ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager_all_detail_fragment);
            TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tablayout_all_detail_fragment);
            // The TabLayout is linked before the adapter exists; it follows adapter changes on the
            // pager, so the tabs are filled once setAdapter runs.
            tabLayout.setupWithViewPager(viewPager);

            //Create and set up adapter to fill adapter with fragments and set up main view pager with adapter
            D2AllDetailDialogsViewPagerAdapter allDetailFragmentsViewPagerAdapter = new D2AllDetailDialogsViewPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(allDetailFragmentsViewPagerAdapter);

            //Get user preferences to find out if it is the first time user will scroll through tabs so we scroll it automatically
            SharedPreferences pref = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            // Defaults are false for the scroll flag and true for the new-user flag, so with
            // neither key saved no scroll happens. Example: an existing user whose flag is false
            // gets one scroll, the flag is saved as true, and later openings skip it.
            boolean didAutomaticallyScrollTabs = pref.getBoolean("did_automatically_scroll_tabs", false);
            boolean isNewUser = pref.getBoolean("is_new_user_or_not", true);
            if(!didAutomaticallyScrollTabs && !isNewUser)
            {
                editor.putBoolean("did_automatically_scroll_tabs", true);
                // commit writes synchronously before the delayed scroll is scheduled, so the flag
                // is stored even if the dialog is closed within that second.
                editor.commit();

                viewPager.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Moves to the second page (index 1) with smooth scrolling, showing that
                        // more tabs exist.
                        viewPager.setCurrentItem(1, true);
                    }
                }, 1000);
            }
        }

        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            // Same guard as onViewCreated; the dialog takes full width and content height only
            // when its pages were set up.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }

        super.onResume();
    }
}
