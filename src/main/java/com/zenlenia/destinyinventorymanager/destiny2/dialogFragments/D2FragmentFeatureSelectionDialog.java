/*
 * Shows a menu dialog with six feature rows. Tapping a row reports a fixed index to the listener:
 * loadouts 0, progress 1, vendors 2, popular items 3, announcements 4, item search 5. Each feature
 * except announcements can be switched off by a flag in "user_preferences"; a disabled feature
 * shows a toast instead of reporting. The "-5" membership check controls only the custom font and
 * window resizing, so the click handlers and announcement highlighting are set for every
 * membership type.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;

public class D2FragmentFeatureSelectionDialog extends DialogFragment
{
    /**
     * Optional. When it is null, taps on enabled features do nothing, while taps on disabled
     * features still show their toast.
     */
    private FeatureSelectedListener mFeatureSelectedListener;

    public interface FeatureSelectedListener
    {
        /**
         * whichFeature is one of the fixed indices 0 through 5 that the row handlers below pass
         * in.
         */
        void onFeatureSelected(int whichFeature);
    }

    public void setOnFeatureSelectedListener(FeatureSelectedListener listener)
    {
        mFeatureSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_feature_selection_dialog_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        LinearLayout loadoutsLayout = (LinearLayout) view.findViewById(R.id.features_dialog_loadouts_layout);
        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.features_dialog_progress_layout);
        LinearLayout vendorLayout = (LinearLayout) view.findViewById(R.id.features_dialog_vendors_layout);
        LinearLayout popularItemsLayout = (LinearLayout) view.findViewById(R.id.features_dialog_popular_items_layout);
        LinearLayout announcementsLayout = (LinearLayout) view.findViewById(R.id.features_dialog_announcements_layout);
        LinearLayout itemSearchLayout = (LinearLayout) view.findViewById(R.id.features_dialog_item_search_layout);

        TextView title = (TextView) view.findViewById(R.id.features_dialog_title);
        TextView loadoutsText = (TextView) view.findViewById(R.id.features_dialog_loadouts_text);
        TextView progressText = (TextView) view.findViewById(R.id.features_dialog_progress_text);
        TextView vendorText = (TextView) view.findViewById(R.id.features_dialog_vendors_text);
        TextView popularItemsText = (TextView) view.findViewById(R.id.features_dialog_popular_items_text);
        TextView announcementText = (TextView) view.findViewById(R.id.features_dialog_announcements_text);
        TextView itemSearchText = (TextView) view.findViewById(R.id.features_dialog_item_search_text);
        ImageView announcementsImage = (ImageView) view.findViewById(R.id.features_dialog_announcements_image);

        CharacterInfoSingleton singleton = CharacterInfoSingleton.getInstance();
        String memType = singleton.getMembershipType().toString();
        // The preferences object is captured once, but each handler reads its flag at tap time, so
        // a change written after the dialog opened still takes effect.
        final SharedPreferences userPrefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        // Only the typeface is gated; everything after this block runs for every membership type.
        if(!memType.equals("-5"))
        {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
            title.setTypeface(tf);
            loadoutsText.setTypeface(tf);
            progressText.setTypeface(tf);
            vendorText.setTypeface(tf);
            popularItemsText.setTypeface(tf);
            announcementText.setTypeface(tf);
            itemSearchText.setTypeface(tf);
        }

        // Both flags default to false. The highlight applies only when an announcement is being
        // shown and it is marked critical.
        boolean isAnnouncementShown = userPrefs.getBoolean("is_an_announcement_being_shown", false);
        boolean isAnnouncementCritical = userPrefs.getBoolean("is_the_shown_announcement_critical", false);

        if(isAnnouncementShown && isAnnouncementCritical)
        {
            // SRC_IN recolours only the icon's non-transparent pixels with the colour. Bold is
            // applied to the current typeface, so when the custom font was set above the text
            // stays in that font.
            announcementsImage.setColorFilter(getResources().getColor(R.color.item_quality_85), PorterDuff.Mode.SRC_IN);
            announcementText.setTextColor(getResources().getColor(R.color.item_quality_85));
            announcementText.setTypeface(announcementText.getTypeface(), Typeface.BOLD);
        }

        loadoutsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A missing key defaults to true, so a feature counts as enabled unless a false
                // value has been stored.
                if(userPrefs.getBoolean("is_loadouts_feature_enabled",true))
                {
                    if(mFeatureSelectedListener != null)
                        mFeatureSelectedListener.onFeatureSelected(0);
                }
                else
                {
                    Toast.makeText(getContext(), "Loadouts feature is disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                }
            }
        });

        progressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(userPrefs.getBoolean("is_progress_feature_enabled",true))
                {
                    if(mFeatureSelectedListener != null)
                        mFeatureSelectedListener.onFeatureSelected(1);
                }
                else
                {
                    Toast.makeText(getContext(), "Progress feature is disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                }
            }
        });

        vendorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(userPrefs.getBoolean("is_vendors_feature_enabled",true))
                {
                    if(mFeatureSelectedListener != null)
                        mFeatureSelectedListener.onFeatureSelected(2);
                }
                else
                {
                    Toast.makeText(getContext(), "Vendors feature is disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                }
            }
        });

        popularItemsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(userPrefs.getBoolean("is_popular_items_feature_enabled",true))
                {
                    if(mFeatureSelectedListener != null)
                        mFeatureSelectedListener.onFeatureSelected(3);
                }
                else
                {
                    Toast.makeText(getContext(), "Popular Items feature is disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // This row has no enable check, so it stays reachable when other features are disabled;
        // their toasts point users here.
        announcementsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mFeatureSelectedListener != null)
                    mFeatureSelectedListener.onFeatureSelected(4);
            }
        });

        itemSearchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Follows the same pattern as the other rows: the flag defaults to enabled, and
                // the listener is called only when it is set.
                if(userPrefs.getBoolean("is_item_search_feature_enabled",true))
                {
                    if(mFeatureSelectedListener != null)
                        mFeatureSelectedListener.onFeatureSelected(5);
                }
                else
                {
                    Toast.makeText(getContext(), "Item Search feature is disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Like onViewCreated's font block, the full-width resize is skipped when the membership
        // type reads "-5".
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            // Make the dialog full width and wrap its height
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Window window = getDialog().getWindow();
            window.setAttributes(params);
        }
        super.onResume();
    }
}
