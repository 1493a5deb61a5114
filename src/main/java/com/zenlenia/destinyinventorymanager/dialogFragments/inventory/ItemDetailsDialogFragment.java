package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment.CharacterBannersRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewPagers.ItemDetailsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;

public class ItemDetailsDialogFragment extends DialogFragment {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Read from the DataStorage singleton, not from the arguments, so it is whatever item is
     * selected there when the view is created.
     */
    private ItemFullDefinition mSelectedItem;
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    private CharacterBannersRecyclerAdapter.TransferButtonListener mTransferButtonListener;
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    private ItemDetailsViewPagerAdapter mItemDetailsViewPagerAdapter;

    // Set equip button listener
    public void setEquipButtonListener(ActionsFragment.EquipButtonListener equipButtonListener) {
        // May stay null; an equip tap still closes the dialog, but nothing is reported.
        mEquipButtonListener = equipButtonListener;
    }
    /**
     * May stay null; a transfer tap still closes the dialog, but nothing is reported.
     */
    public void setTransferButtonListener(CharacterBannersRecyclerAdapter.TransferButtonListener transferButtonListener) {
        mTransferButtonListener = transferButtonListener;
    }
    // Set holder activity item details visibility listener
    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener bannerVisibilityListener) {
        mBannerVisibilityListener = bannerVisibilityListener;
    }

    /**
     * Window features must be requested before the dialog's content is set, so the title is
     * removed here in onCreateView and not later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hide title and set dialog window background to transparent
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame so only the blurred
        // layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_item_details_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If DataStorage hasn't been destroyed yet (if app is not currently loading)
        if (!mCommonFunctions.isSingletonDestroyed()) {
            // Get bundle arguments
            Bundle bundle = getArguments();
            // Missing keys read as 0 and false.
            int displaySource = bundle.getInt("display_source");
            boolean vendorComponentsStatus = bundle.getBoolean("vendor_components_status");

            // Get selected item from DataStorage
            mSelectedItem = DataStorage.getInstance().getSelectedItem();

            // Blur background of dialog window
            blurBackground(view);

            // Set views for item summary info
            setSummaryInfo(view);

            // Setup tab view
            setViewPager(view, displaySource, vendorComponentsStatus);
        }
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_item_details_main);
        mCommonFunctions.blurBackground(getContext(), 1, blurView, true);
    }

    private void setSummaryInfo(View view) {
        FrameLayout summaryInfoContainer = view.findViewById(R.id.frame_layout_item_details_summary_info);

        // Get text views and image views
        TextView itemNameTV = view.findViewById(R.id.text_view_item_details_name);
        TextView itemTypeTV = view.findViewById(R.id.text_view_item_details_type);
        TextView itemPowerLevelTV = view.findViewById(R.id.text_view_item_details_power_level);
        ImageView itemDamageTypeImg = view.findViewById(R.id.text_view_item_details_damage_type);
        ImageView watermarkImg = view.findViewById(R.id.image_view_item_details_watermark);

        // Set fonts for text views
        itemNameTV.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        itemTypeTV.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        itemPowerLevelTV.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // Get tier color info
        TierColorInfo tierColorInfo = mCommonFunctions.getTierColorInfo(mSelectedItem.getTierTypeName());

        // Set summary info background
        summaryInfoContainer.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(tierColorInfo.getBackgroundColor()), 230));

        // Set text color for text views
        itemNameTV.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        // The summary background set above uses alpha 230 of 255, about 90% opaque, so the blur
        // shows faintly through it.
        itemTypeTV.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        itemPowerLevelTV.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));

        // Set item name in uppercase
        itemNameTV.setText(mSelectedItem.getItemName().toUpperCase());

        // Set item type
        // If item is armor, set class to which the item is unique
        if (mCommonFunctions.isArmor(mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName())) {
            // Armor is prefixed with its class, e.g. the class name, a space, then the item type.
            itemTypeTV.setText(mCommonFunctions.getCharacterClassName(mSelectedItem.getClassType()) + " " + mSelectedItem.getItemTypeName());
        }
        // Else, display item type only
        else {
            itemTypeTV.setText(mSelectedItem.getItemTypeName());
        }

        // Set watermark image
        // Get boolean for whether item is a featured item
        boolean featuredItem = mSelectedItem.isFeaturedItem();
        // Get watermark icon url and featured watermark icon url
        String wateramrkIconUrl = mSelectedItem.getWatermarkIconUrl();
        // The featured watermark wins only when the item is featured and its URL is not the
        // placeholder path. If both URLs are the placeholder, nothing is loaded and the image view
        // keeps its layout default.
        String featuredWatermarkIconUrl = mSelectedItem.getFeaturedWatermarkIconUrl();
        // If item is a featured item and featured watermark url is not the placeholder image, load featured watermark into image view
        if (featuredItem && !featuredWatermarkIconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), featuredWatermarkIconUrl, watermarkImg);
        }
        // Else, load watermark into image view
        else if (!wateramrkIconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), wateramrkIconUrl, watermarkImg);
        }

        // Add tier color overlay to image view
        // Get color overlay resource id
        int colorOverlayResourceId = mCommonFunctions.getGearTierResourceId(mSelectedItem.getGearTier());
        // If color overlay resource exists
        if (colorOverlayResourceId != -1) {
            // Load it into image view foreground
            watermarkImg.setForeground(ContextCompat.getDrawable(getContext(), colorOverlayResourceId));
        }

        // If item is weapon and item has power value
        if (mCommonFunctions.isWeapon(mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName()) && mSelectedItem.getPower() != -1) {
            // Get damage type icon and load it into image view
            mCommonFunctions.loadDamageTypeIcon(getContext(), mSelectedItem.getDamageType(), itemDamageTypeImg);
            // Set power level text
            itemPowerLevelTV.setText(String.valueOf(mSelectedItem.getPower()));
        }
        // If item is armor and item has power value
        else if (mCommonFunctions.isArmor(mSelectedItem.getBucketName(), mSelectedItem.getSecondaryBucketName()) && mSelectedItem.getPower() != -1) {
            // Set power level text
            itemPowerLevelTV.setText(String.valueOf(mSelectedItem.getPower()));
        }
        // Else, hide damage type and power levels views
        else {
            // Power -1 means the item has no power value, and any item that is neither weapon nor
            // armor lands here too. Armor with power keeps the damage type view visible but loads
            // no icon into it.
            itemDamageTypeImg.setVisibility(View.GONE);
            itemPowerLevelTV.setVisibility(View.GONE);
        }

        // Set corresponding masterwork header type and hide not masterwork header
        setMasterworkHeader(view);
    }

    private void setMasterworkHeader(View view) {
        ImageView masterworkImg = view.findViewById(R.id.image_view_item_details_header_masterwork);
        ImageView notMasterworkImg = view.findViewById(R.id.image_view_item_details_header_not_masterwork);

        // If item is masterwork
        if (mSelectedItem.isMasterwork()) {
            // Show corresponding masterwork header for item tier
            // If item tier is exotic
            if (mSelectedItem.getTierTypeName().equals("Exotic")) {
                // The match on "Exotic" is exact and case-sensitive; any other tier name gets the
                // regular header.
                masterworkImg.setImageDrawable((ContextCompat.getDrawable(getContext(), R.drawable.header_masterwork_exotic)));
            }
            // Else, load regular masterwork header
            else {
                masterworkImg.setImageDrawable((ContextCompat.getDrawable(getContext(), R.drawable.header_masterwork_regular)));
            }

            // Set header views
            notMasterworkImg.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the other header's space so the layout does not shift. Items that
            // are not masterwork keep whichever header the layout shows by default.
            masterworkImg.setVisibility(View.VISIBLE);
        }
    }

    private void setViewPager(View view, int displaySource, boolean vendorComponentsStatus) {
        // Get tab layout and view pager
        TabLayout tabLayout = view.findViewById(R.id.tab_layout_item_details);
        // The tab layout is linked before the adapter is set; it follows adapter changes, so the
        // tabs fill in when setAdapter runs.
        ViewPager viewPager = view.findViewById(R.id.view_pager_item_details);

        // Link view pager to tab layout
        tabLayout.setupWithViewPager(viewPager);

        // Get view pager adapter
        mItemDetailsViewPagerAdapter = new ItemDetailsViewPagerAdapter(getChildFragmentManager(), 1, displaySource, vendorComponentsStatus);

        // Fragment -> Activity -> Fragment
        // Set onclick for equip button in actions tab
        mItemDetailsViewPagerAdapter.setEquipButtonListener(equippedItemRef -> {
            // If callback exists
            if (mEquipButtonListener != null) {
                // Send equipped item reference to equip listener
                mEquipButtonListener.onEquipButtonTapped(equippedItemRef);
            }

            // Close dialog fragment
            dismiss();
        });

        // Fragment -> Activity -> Fragment
        // Set onclick for character banner transfer button in actions tab
        mItemDetailsViewPagerAdapter.setTransferListener((itemRefToTransfer, targetCharacterId, transferAmount, equip) -> {
            // If callback exists
            if (mTransferButtonListener != null) {
                // Send item reference to transfer listener
                mTransferButtonListener.onItemTransferred(itemRefToTransfer, targetCharacterId, transferAmount, equip);
            }

            // Close dialog fragment
            dismiss();
        });

        // Set up view pager with adapter
        viewPager.setAdapter(mItemDetailsViewPagerAdapter);
    }

    /**
     * The adapter exists only once onViewCreated has run with DataStorage still alive; until then
     * this field is null.
     */
    public void reloadComponentInfo() {
        mItemDetailsViewPagerAdapter.reloadComponentInfo();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Upon dialog close
        super.onDismiss(dialog);

        // Callback to holder activity that item details is no longer visible
        if (mBannerVisibilityListener != null) {
            // This runs on every dismissal, including those the equip and transfer callbacks
            // trigger, so the activity learns the details are hidden however the dialog closes.
            mBannerVisibilityListener.onChangeVisibility(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set the width of the dialog fragment to be 90% the width of the screen
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The cast truncates, e.g. a 1080 px wide screen gives 972 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This runs in onStart, after super has shown the dialog, so the width and height apply to
        // the window as displayed.
        getDialog().getWindow().setAttributes(params);
    }

}
