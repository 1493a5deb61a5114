/*
 * Shows a dialog with the details of one collectible. onCreateView removes the title and makes the
 * window background transparent. onViewCreated reads the "collectible_definition" parcelable from
 * the arguments, then blurs the background, fills the tier-coloured summary header and builds the
 * tabbed pager, all from that one definition. The field has to be set before setSummaryInfo and
 * setViewPager run, because both read it. onStart then resizes the window each time the dialog
 * starts.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.collections;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.viewPagers.CollectibleItemDetailsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;

public class CollectibleItemDetailsDialogFragment extends DialogFragment {

    /**
     * Assigned only in onViewCreated, and only when the singleton check passes; otherwise it stays
     * null and neither helper that reads it is called.
     */
    private CollectibleFullDefinition mCollectibleFullDefinition;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    public CollectibleItemDetailsDialogFragment() {
        //required by class
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        //remove header from dialogFragment
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, the window paints nothing of its own behind the
        // inflated layout, so the blurred view is what shows around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //inflate layout
        return inflater.inflate(R.layout.fragment_collectible_item_details_dialog,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If mCommonFunctions reports the singleton destroyed, nothing is filled in and the dialog
        // shows the bare inflated layout.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            //get item definition
            mCollectibleFullDefinition = getArguments().getParcelable("collectible_definition");

            blurBackground(view);

            //set summary info at the top of the dialog
            setSummaryInfo(view);

            //set up the viewpager
            setViewPager(view);
        }
    }

    private void blurBackground(@NonNull View view) {
        //get blur background
        BlurView blurView = view.findViewById(R.id.blur_view_collectible_details_main);
        mCommonFunctions.blurBackground(getContext(), 1.0F, blurView, true);
    }

    /**
     * The summary strip uses the tier's background colour with alpha 220 of 255 (about 86%
     * opaque). The name and type text both use the tier's text colour, and the name is shown
     * upper-cased.
     */
    private void setSummaryInfo(@NonNull View view) {
        //get all components
        LinearLayout summaryLayout = view.findViewById(R.id.linear_layout_collectible_details_summary);
        TextView itemName = view.findViewById(R.id.text_view_collectible_details_name);
        TextView itemType = view.findViewById(R.id.text_view_collectible_details_type);
        ImageView damageType = view.findViewById(R.id.image_view_collectible_details_damage_type);
        ImageView itemWatermark = view.findViewById(R.id.image_view_collectible_details_watermark);
        //set the font for each text view item in the header
        itemName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        itemType.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        //get tier color for item
        TierColorInfo tierColor = mCommonFunctions.getTierColorInfo(mCollectibleFullDefinition.getTierTypeName());
        //set background color of summary layout and set text/icon colors based on tier
        summaryLayout.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(tierColor.getBackgroundColor()), 220));
        itemName.setTextColor(ContextCompat.getColor(getContext(), tierColor.getTextColor()));
        itemType.setTextColor(ContextCompat.getColor(getContext(), tierColor.getTextColor()));
        //set item name
        itemName.setText(mCollectibleFullDefinition.getName().toUpperCase());
        // This one string is both displayed and used for the mod check below, so a null type name
        // would throw at toLowerCase.
        String equipTypeName = mCollectibleFullDefinition.getItemTypeName();
        itemType.setText(equipTypeName);

        //get watermark if there is one
        boolean isFeatured = mCollectibleFullDefinition.isFeaturedItem();
        // The watermark is chosen as follows: a featured non-mod item uses its featured watermark
        // unless that is the missing-icon path, and otherwise falls back to the normal watermark
        // if that is not missing. Mods get neither. The mod test is a case-insensitive substring
        // match, so "Armor Mod" counts. For example, a featured item whose featured URL is the
        // missing icon still gets its normal watermark.
        String featuredWatermark = mCollectibleFullDefinition.getFeaturedWatermarkIconUrl();
        String normalWatermark = mCollectibleFullDefinition.getWatermarkIconUrl();

        //mods get no watermark
        boolean isMod = equipTypeName.toLowerCase().contains("Mod".toLowerCase());

        //set proper watermark
        if (!isMod && isFeatured && !featuredWatermark.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), featuredWatermark, itemWatermark);
        } else if (!isMod && !normalWatermark.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), normalWatermark, itemWatermark);
        }

        //set proper damage type for item
        int damageTypeInt = mCollectibleFullDefinition.getDamageType();
        // -1 marks an item with no damage type, and the icon view is then left as inflated.
        if (damageTypeInt != -1) {
            mCommonFunctions.loadDamageTypeIcon(getContext(), damageTypeInt, damageType);
        }
    }

    private void setViewPager(@NonNull View view) {
        //get components
        TabLayout tabLayout = view.findViewById(R.id.tab_layout_collectible_item_details);
        // setupWithViewPager is called before the adapter exists; TabLayout still builds its tabs
        // from the adapter once setAdapter runs. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
        // the visible page reach RESUMED.
        ViewPager viewPager = view.findViewById(R.id.view_pager_collectible_item_details);
        //connect the viewpager to the tab layout
        tabLayout.setupWithViewPager(viewPager);
        //set the adapter for the viewpager
        viewPager.setAdapter(new CollectibleItemDetailsViewPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                mCollectibleFullDefinition));
    }

    @Override
    public void onStart() {
        super.onStart();
        //make sure the dialog fragment only occupies a small portion of the screen
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The width is 90% of the screen width, truncated by the cast; for example, 1080 px gives
        // 972 px. The height follows the content. This runs in onStart, so the size is reapplied
        // every time the dialog starts.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
