package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment.CharacterBannersRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.objectives.QuestProgressRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

/**
 * This dialog shows the item that DataStorage holds as selected. The "display_source" argument
 * controls extra sections: 1 adds the item's location, and 2 adds failure strings and hides the
 * transfer, equip, lock and quest controls.
 */
public class NonArmorWeaponsDialogFragment extends DialogFragment {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * This is true while no lock call is in flight. The lock button sets it to false and the
     * call's result resets it.
     */
    private boolean canMakeChangeLockStateCall = true;
    private ItemFullDefinition mSelectedItem;
    private ArrayList<CharacterInfo> mCharactersList;

    private InventoryCalls mInventoryCalls;
    private AppCompatEditText mEditTextQuantity;

    private CharacterBannersRecyclerAdapter.TransferButtonListener mTransferButtonListener;
    private ActionsFragment.EquipButtonListener mEquipButtonListener;
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;

    /**
     * The listeners are kept only in fields, so a recreated fragment has none until they are set
     * again. Each one is null-checked before use.
     */
    public void setTransferButtonListener(CharacterBannersRecyclerAdapter.TransferButtonListener transferButtonListener) {
        this.mTransferButtonListener = transferButtonListener;
    }

    public void setEquipButtonListener(ActionsFragment.EquipButtonListener equipButtonListener) {
        this.mEquipButtonListener = equipButtonListener;
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener bannerVisibilityListener) {
        this.mBannerVisibilityListener = bannerVisibilityListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here before inflating. The transparent window lets the blurred layout fill the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_non_armor_weapons_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Check if the singleton is not destroyed.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            // If the "display_source" argument is missing, getInt returns 0. With 0, neither the
            // location nor the failure strings appear, and every "!= 2" check passes.
            int displaySource = getArguments().getInt("display_source");

            // Set references.
            DataStorage mDataStorage = DataStorage.getInstance();
            mSelectedItem = mDataStorage.getSelectedItem();
            mCharactersList = mDataStorage.getCharactersList();

            // setReferences must run before adaptViews, because the lock button uses
            // mInventoryCalls. mSelectedItem and mCharactersList must be set before any of these
            // steps run.
            blurBackground(view);
            setReferences();
            checkToDisplayItemLocation(view, displaySource);
            checkToDisplayFailureStrings(view, displaySource);
            checkToDisplayScreenshot(view);
            setSummaryInfo(view);
            adaptViews(view, displaySource);
        }
    }

    // This method blurs the background.
    private void blurBackground(View view) {
        // Set the reference for the blur view.
        BlurView blurView = view.findViewById(R.id.blur_view_non_armor_weapons_main);

        // Blur the background.
        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    // This method sets references.
    private void setReferences() {
        // InventoryCalls needs a context, and this instance is shared by all lock calls from this
        // dialog.
        mInventoryCalls = new InventoryCalls(getContext());
    }

    // This method checks if it should display the item's location, and if it should, it does so.
    private void checkToDisplayItemLocation(View view, int displaySource) {
        // If the display source is 1...
        if (displaySource == 1) {
            // Define the necessary UI references.
            ImageView imageViewSeparator = view.findViewById(R.id.image_view_non_armor_weapons_separator);
            TextView textViewItemLocation = view.findViewById(R.id.text_view_non_armor_weapons_item_location);

            // Set a typeface to the text view.
            Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
            textViewItemLocation.setTypeface(regularFont);

            // Set the item location string to the text view.
            String itemLocationString = getItemLocationString();
            textViewItemLocation.setText(itemLocationString);

            // Make the text view and the separator visible.
            textViewItemLocation.setVisibility(View.VISIBLE);
            imageViewSeparator.setVisibility(View.VISIBLE);
        }
    }

    // This method returns a string that tells the user where the item is.
    private String getItemLocationString() {
        // Create a string that will hold the item location string.
        String itemLocationString;

        // If the item is in the general bucket, it's in the vault.
        if (mSelectedItem.getBucketName().equals("General")) {
            itemLocationString = "This item is in your vault";

            // If the item is not in the vault...
        } else {
            // If we have more than one character...
            if (mCharactersList.size() > 1) {
                // More than one character gives the plural wording. An empty or single-character
                // list gives the singular.
                itemLocationString = "This item is on your character(s)";

                // If we have one character...
            } else {
                itemLocationString = "This item is on your character";
            }
        }

        return itemLocationString;
    }

    // This method checks to see if it should display failure strings, and if it should, it does so.
    private void checkToDisplayFailureStrings(View view, int displaySource) {
        // If the display source is 2...
        if (getContext() != null && displaySource == 2) {
            // Set a reference to the failure strings text view.
            TextView textViewFailureStrings = view.findViewById(R.id.text_view_non_armor_weapons_failure_strings);

            // Get the bold typeface.
            Typeface boldTypeface = mCommonFunctions.getBoldRegularFont(getContext());

            // Set the bold typeface to the failure strings text view.
            textViewFailureStrings.setTypeface(boldTypeface);

            // Get the failure strings.
            String failureStrings = getFailureStrings();

            // If it's not an empty string...
            if (!failureStrings.equals("")) {
                // Set the failure strings to the text view and make it visible.
                textViewFailureStrings.setText(failureStrings);
                textViewFailureStrings.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkToDisplayScreenshot(View view) {
        // Get the item's type and screenshot url.
        String itemTypeName = mSelectedItem.getItemTypeName();
        String screenshotUrl = mSelectedItem.getScreenshotUrl();

        // If the item is an ornament and it has a screenshot...
        if (itemTypeName.toLowerCase().contains("Ornament".toLowerCase())) {
            // This exact relative path means the item has no real screenshot. Any other value is
            // loaded.
            if (!screenshotUrl.equals("/img/misc/missing_icon.png")) {
                setScreenshot(view);
            }
        }
    }

    // This method sets up and displays the screenshot.
    private void setScreenshot(View view) {
        // Set the necessary UI references.
        FrameLayout frameLayoutScreenshot = view.findViewById(R.id.frame_layout_non_armor_weapons_screenshot);
        LinearLayout linearLayoutProgress = view.findViewById(R.id.linear_layout_non_armor_weapons_progress);
        SimpleDraweeView simpleDraweeViewScreenshot = view.findViewById(R.id.image_view_non_armor_weapons_screenshot);

        frameLayoutScreenshot.setVisibility(View.VISIBLE);

        // Set the aspect ratio of the image view.
        simpleDraweeViewScreenshot.setAspectRatio(1.77777777778f);

        // Create an instance of a base controller listener to monitor actions.
        BaseControllerListener<ImageInfo> baseControllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The image can finish loading after the fragment is detached. Without a context
                // the drawable lookup would fail, so the update is skipped.
                if (getContext() != null) {
                    frameLayoutScreenshot.setBackground(null);
                    // The border is added only after the image loads, so the placeholder is shown
                    // without it.
                    simpleDraweeViewScreenshot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner));
                    // The progress indicator is hidden only when the fade ends. If the animation
                    // is cancelled, it stays visible.
                    simpleDraweeViewScreenshot.animate().alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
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

            // On failure, the placeholder background and the progress indicator stay as they are.
            @Override
            public void onFailure(String id, Throwable throwable) {}
        };

        // Build the full screenshot url.
        String screenshotUrl = "https://www.bungie.net" + mSelectedItem.getScreenshotUrl();

        // Configure the screenshot simple drawee view builder.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(screenshotUrl)
                .setControllerListener(baseControllerListener)
                .build();

        // Show the screenshot in the simple drawee view.
        simpleDraweeViewScreenshot.setController(draweeController);
    }

    // This method scans through the failure indexes array list and returns a string that holds all the failure indexes.
    private String getFailureStrings() {
        // Create a string builder that will be used to construct the final string.
        StringBuilder failureStringsBuilder = new StringBuilder();

        // Set a reference to the failure indexes list.
        ArrayList<String> failureIndexesList = mSelectedItem.getFailureIndexesList();

        // If there are in fact failure indexes to append to the string builder...
        if (failureIndexesList != null && failureIndexesList.size() > 0) {
            // Loop through the failure indexes list.
            for (int i = 0; i < failureIndexesList.size(); i++) {
                // Get the current failure index.
                String currentFailureIndex = failureIndexesList.get(i);

                // If it is the first one...
                if (i == 0) {
                    // Just append it.
                    failureStringsBuilder.append(currentFailureIndex);
                    // If it is not the first one...
                } else {
                    // Append it but add a new line before it.
                    failureStringsBuilder.append("\n").append(currentFailureIndex);
                }
            }
        }

        return failureStringsBuilder.toString();
    }

    // This method sets up and displays the item's summary information.
    private void setSummaryInfo(View view) {
        // Set the references.
        FrameLayout frameLayoutSummaryInfo = view.findViewById(R.id.frame_layout_non_armor_weapons_summary_info);
        TextView textViewItemName = view.findViewById(R.id.text_view_non_armor_weapons_name);
        TextView textViewItemType = view.findViewById(R.id.text_view_non_armor_weapons_type);
        TextView textViewPowerLevel = view.findViewById(R.id.text_view_non_armor_weapons_power_level);
        TextView textViewItemDescription = view.findViewById(R.id.text_view_non_armor_weapons_item_description);
        ImageView imageViewWatermark = view.findViewById(R.id.image_view_non_armor_weapons_watermark);

        // Set the typeface.
        Typeface boldFont = mCommonFunctions.getBoldRegularFont(getContext());
        Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
        textViewItemName.setTypeface(boldFont);
        textViewItemType.setTypeface(regularFont);
        textViewPowerLevel.setTypeface(regularFont);

        // Get the watermark url.
        String watermarkUrl = mSelectedItem.getWatermarkIconUrl();

        // If the watermark url is not the missing icon string, load the watermark image.
        if (!watermarkUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), watermarkUrl, imageViewWatermark);
        }

        // Check if the item is quest.
        String bucketName = mSelectedItem.getBucketName();
        String secondaryBucketName = mSelectedItem.getSecondaryBucketName();
        boolean isQuest = mCommonFunctions.isQuest(bucketName, secondaryBucketName);

        // If it is a quest...
        if (isQuest) {
            // Set the item description typeface.
            textViewItemDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Set the item name and type name.
            if (!mSelectedItem.getQuestLineName().equals("not_found")) {
                textViewItemName.setText(mSelectedItem.getQuestLineName().toUpperCase());
            } else {
                textViewItemName.setText(mSelectedItem.getItemName().toUpperCase());
            }

            // Set the type name accordingly.
            String itemTypeName = mSelectedItem.getItemTypeName();
            // An empty type name falls back to "Quest".
            itemTypeName = itemTypeName.equals("") ? "Quest" : itemTypeName;
            textViewItemType.setText(itemTypeName);

            // If it isn't a quest...
        } else {
            // Set the item description typeface.
            textViewItemDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);

            // Set the item name and type name.
            textViewItemName.setText(mSelectedItem.getItemName().toUpperCase());
            textViewItemType.setText(mSelectedItem.getItemTypeName());
        }

        // Get the tier color info.
        String tierTypeName = mSelectedItem.getTierTypeName();
        TierColorInfo tierColorInfo = mCommonFunctions.getTierColorInfo(tierTypeName);

        // Set the color values to the UI views.
        frameLayoutSummaryInfo.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(tierColorInfo.getBackgroundColor()), 230));
        textViewItemName.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        textViewItemType.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        textViewPowerLevel.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));

        // If the item's power level should be displayed, then display it.
        if (mSelectedItem.getPower() != -1) {
            if (!mSelectedItem.getBucketName().equals("Engrams") && !mSelectedItem.getItemTypeName().equals("Engram")) {
                textViewPowerLevel.setText(String.valueOf(mSelectedItem.getPower()));
                // If it shouldn't, then hide the text view.
            } else {
                textViewPowerLevel.setVisibility(View.GONE);
            }
        }

        // If the description is not an empty string, set it to the text view.
        if (!mSelectedItem.getDescription().equals("")) {
            textViewItemDescription.setText(mSelectedItem.getDescription());
            // If it is, then hide the text view.
        } else {
            textViewItemDescription.setVisibility(View.GONE);
        }
    }

    // This method checks to see if it is quantifiable, an emblem or a quest and if it is, it adjusts the necessary views.
    private void adaptViews(View view, int displaySource) {
        // Set the bucket and secondary bucket name.
        String bucketName = mSelectedItem.getBucketName();
        String secondaryBucketName = mSelectedItem.getSecondaryBucketName();

        // If the item is quantifiable...
        if (mCommonFunctions.isQuantifiable(bucketName, secondaryBucketName) && displaySource != 2) {
            // Make the necessary adjustments.
            setTransferLayout(view);

        } else {
            // If the quick item is an emblem...
            if (mCommonFunctions.isEmblem(bucketName, secondaryBucketName)) {
                // Make the necessary adjustments.
                setEmblemImage(view);

                // The emblem image shows for every display source, but equip and lock are offered
                // only when the source is not 2.
                if (displaySource != 2) {
                    setEquipAndLockLayout(view);
                }
                // If the quick item is a quest...
            } else if (mCommonFunctions.isQuest(bucketName, secondaryBucketName) && displaySource != 2) {
                // If the quest item has at least one objective...
                if (mSelectedItem.getObjectivesList().size() > 0) {
                    setQuestLayout(view);
                }
            }
        }
    }

    // This method sets up the quest line item.
    private void setQuestLayout(View view) {
        // Set reference.
        LinearLayout linearLayoutQuest = view.findViewById(R.id.linear_layout_non_armor_weapons_quest);

        // Set the quest recycler view adapter and description (if it has one).
        setQuestProgressRecyclerViewAdapter(view);
        setQuestDescription(view);

        // Make the quest layout visible.
        linearLayoutQuest.setVisibility(View.VISIBLE);
    }

    // This method sets the quest progress recycler adapter.
    private void setQuestProgressRecyclerViewAdapter(View view) {
        // Set the reference to the quest recycler view.
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_non_armor_weapons_quest_progress);

        // Create an adapter.
        QuestProgressRecyclerAdapter questProgressRecyclerAdapter = new QuestProgressRecyclerAdapter(getContext(), mSelectedItem.getObjectivesList(), 0);

        // Set the linear layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Set the adapter.
        recyclerView.setAdapter(questProgressRecyclerAdapter);
    }

    // This method sets the quest description.
    private void setQuestDescription(View view) {
        // Set the necessary references.
        ImageView imageViewQuestSeparator = view.findViewById(R.id.image_view_non_armor_weapons_quest_separator);
        TextView textViewQuestDescription = view.findViewById(R.id.text_view_non_armor_weapons_quest_description);

        // Set the custom font.
        textViewQuestDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);

        // Get the quest's description.
        String questDescription = mSelectedItem.getQuestDescription();

        // If it has a description...
        if (!questDescription.equals("not_found") && !questDescription.equals("")) {
            // Set the description to the text view.
            textViewQuestDescription.setText(questDescription);

        } else {
            // If it doesn't have a description, hide the separator and text views.
            imageViewQuestSeparator.setVisibility(View.GONE);
            textViewQuestDescription.setVisibility(View.GONE);
        }
    }

    // This method sets the emblem image.
    private void setEmblemImage(View view) {
        // Set the references.
        FrameLayout frameLayoutEmblem = view.findViewById(R.id.frame_layout_non_armor_weapons_emblems);
        LinearLayout linearLayoutProgress = view.findViewById(R.id.linear_layout_non_armor_weapons_emblems_progress);
        SimpleDraweeView simpleDraweeViewEmblems = view.findViewById(R.id.simple_drawee_view_non_armor_weapons_emblems);

        // Set the aspect ratio of the image view.
        simpleDraweeViewEmblems.setAspectRatio(4.9375f);

        // Create an instance of a base controller listener to monitor actions.
        BaseControllerListener<ImageInfo> baseControllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The same detach guard as for the screenshot applies, because setBorder needs a
                // context.
                if (getContext() != null) {
                    frameLayoutEmblem.setBackground(null);
                    setBorder(simpleDraweeViewEmblems);
                    simpleDraweeViewEmblems.animate().alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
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

        // Build the full emblem url.
        String emblemUrl = "https://www.bungie.net" + mSelectedItem.getSecondaryIconUrl();

        // Configure the icon's simple drawee view builder.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(emblemUrl)
                .setControllerListener(baseControllerListener)
                .build();

        // Show the icon in the simple drawee view.
        simpleDraweeViewEmblems.setController(draweeController);
        frameLayoutEmblem.setVisibility(View.VISIBLE);
    }

    // This method sets the border within the item image view.
    private void setBorder(ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner));
    }

    // This method sets necessary inner changes for the equip and lock layout.
    private void setEquipAndLockLayout(View view) {
        // Set the necessary UI references.
        LinearLayout linearLayoutEquipAndLock = view.findViewById(R.id.linear_layout_non_armor_weapons_equip_and_lock);
        TextView textViewEquipAndLock = view.findViewById(R.id.text_view_non_armor_weapons_equip_and_lock);

        // Set the regular typeface.
        Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
        textViewEquipAndLock.setTypeface(regularFont);

        // Set the text of the text view.
        textViewEquipAndLock.setText("EQUIP & LOCK");

        // Set up the equip button, lock button and make the layout visible.
        setEquipButton(view);
        setLockButton(view);
        linearLayoutEquipAndLock.setVisibility(View.VISIBLE);
    }

    // This method makes the necessary changes for the equip button.
    private void setEquipButton(View view) {
        // Set a reference to the equip button text view.
        TextView textViewEquip = view.findViewById(R.id.text_view_non_armor_weapons_equip_button);

        // Set a typeface to the text view.
        Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
        textViewEquip.setTypeface(regularFont);

        // Set the bucket name and transfer status of the item.
        String bucketName = mSelectedItem.getBucketName();
        int transferStatus = mSelectedItem.getTransferStatus();

        // Check if the item is equipped and adapt the button text accordingly.
        boolean isItemEquipped = mCommonFunctions.isEquipped(bucketName, transferStatus);
        // The label reflects the current equip state, but a tap always calls the same listener,
        // which receives the item and decides what to do.
        String buttonText = isItemEquipped ? "Unequip" : "Equip";
        textViewEquip.setText(buttonText);

        // If the item is in the user's vault, get rid of the text view.
        if (bucketName.equals("General")) {
            // Vault items cannot be equipped, so the button is removed. Its click listener is
            // still attached but cannot be reached.
            textViewEquip.setVisibility(View.GONE);
        }

        textViewEquip.setOnClickListener(buttonView -> {
            // Equip or un-equip the item.
            equipOrUnequipItem();
        });
    }

    // This method implements the changes that must be made to equip or un-equip the selected item.
    private void equipOrUnequipItem() {
        // Run the listener.
        if (mEquipButtonListener != null) {
            // The dialog closes whether or not a listener is set.
            mEquipButtonListener.onEquipButtonTapped(mSelectedItem);
        }

        // Dismiss the dialog.
        dismiss();
    }

    // This method makes the necessary changes for the lock button.
    private void setLockButton(View view) {
        // The fonts and lock drawables need a context. Without one, the lock button is left
        // unconfigured.
        if (getContext() != null) {
            // Set a reference to the needed UI elements.
            LinearLayout linearLayoutLockButton = view.findViewById(R.id.linear_layout_non_armor_weapons_lock_button);
            TextView textViewLockButton = view.findViewById(R.id.text_view_non_armor_weapons_lock_button);
            ImageView imageViewLockIcon = view.findViewById(R.id.image_view_non_armor_weapons_lock_icon);

            Typeface regularFont = mCommonFunctions.getRegularFont(getContext());

            // Set the typeface to the button text.
            textViewLockButton.setTypeface(regularFont);

            // Handle the locked or unlocked state of the item accordingly.
            mCommonFunctions.handleLockStateChange(getContext(), mSelectedItem, textViewLockButton, imageViewLockIcon);

            // Set a click listener to the lock button.
            linearLayoutLockButton.setOnClickListener(buttonView -> {
                // Change the locked state of the item (if it can be done).
                if (canMakeChangeLockStateCall) {
                    canMakeChangeLockStateCall = false;
                    linearLayoutLockButton.setAlpha(0.5f);

                    // Use the first character's id for the call.
                    mInventoryCalls.changeLockState(mSelectedItem, mCharactersList.get(0).getCharacterId());
                    // The flag and alpha are reset only here, and this happens for both success
                    // and failure results.
                    mInventoryCalls.setActionResultListener(actionResult -> {
                        canMakeChangeLockStateCall = true;
                        linearLayoutLockButton.setAlpha(1f);

                        // If the call was successful, update the item's locked state.
                        if (actionResult.getResult().equals("success")) {
                            // If the item is locked, unlock it.
                            if (mSelectedItem.isLocked()) {
                                // The numeric state and the locked flag are kept in step.
                                // Unlocking subtracts 1 and locking adds 1. This branch reads
                                // isLocked before the flag is flipped below, so the two lines must
                                // stay in this order.
                                mSelectedItem.setState(mSelectedItem.getState() - 1);
                                // If the item is unlocked, lock it.
                            } else {
                                mSelectedItem.setState(mSelectedItem.getState() + 1);
                            }

                            // The flag is flipped only after the state adjustment, which depends
                            // on the old value.
                            mSelectedItem.setLocked(!mSelectedItem.isLocked());

                            // Set the new locked state to the corresponding ui elements.
                            mCommonFunctions.handleLockStateChange(getContext(), mSelectedItem, textViewLockButton, imageViewLockIcon);

                            // If the call wasn't successful, show an error message.
                        } else {
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            });
        }
    }

    // This method sets up and displays the transfer layout.
    private void setTransferLayout(View view) {
        // Set the references.
        LinearLayout linearLayoutTransfer = view.findViewById(R.id.linear_layout_non_armor_weapons_transfer);

        // If the selected item's transfer status is not 2, show the transfer related views.
        if (mSelectedItem.getTransferStatus() != 2) {
            // Set the headline text view's typeface and text.
            TextView headlineTextView = view.findViewById(R.id.text_view_non_armor_weapons_transfer);
            Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
            headlineTextView.setTypeface(regularFont);
            headlineTextView.setText("TRANSFER");

            // Set up the edit text, recycler view and make the layout visible.
            setEditText(view);
            setCharacterBannersRecyclerView(view);
            linearLayoutTransfer.setVisibility(View.VISIBLE);
        }
    }

    // This method sets up the edit text where the user enters the quantity of thing to be transferred.
    private void setEditText(View view) {
        // Set a reference to the edit text in this dialog.
        mEditTextQuantity = view.findViewById(R.id.edit_text_non_armor_quantity);

        // Set custom font.
        Typeface regularFont = mCommonFunctions.getRegularFont(getContext());
        mEditTextQuantity.setTypeface(regularFont);

        // Set the focus of the edit text to be on when the dialog fragment is shown.
        mEditTextQuantity.post(() -> mEditTextQuantity.requestFocus());

        // Retrieve the item's quantity and set it in the edit text.
        int itemQuantity = mSelectedItem.getQuantity();
        mEditTextQuantity.setText(String.valueOf(itemQuantity));
        // The cursor is placed after the prefilled quantity, so the user can edit it right away.
        mEditTextQuantity.setSelection(mEditTextQuantity.getText().length());

        // If the item is in the "Lost Items" bucket, hide the edit text.
        if (mSelectedItem.getBucketName().equals("Lost Items")) {
            // The field is only hidden, not cleared. It still holds the full quantity set above,
            // so a transfer from Lost Items always sends the whole stack.
            mEditTextQuantity.setVisibility(View.GONE);
        }
    }

    // This method sets up and provides functionality for the recycler view which holds the character banners the item can be transferred to.
    private void setCharacterBannersRecyclerView(View view) {
        // Set a reference to the character banners recycler view.
        RecyclerView recyclerViewCharacterBanners = view.findViewById(R.id.recycler_view_non_armor_weapons_characters);

        // Adapt the characters list to the bucket of the selected item and create an adapter for it.
        CharacterBannersRecyclerAdapter characterBannerRecyclerAdapter = new CharacterBannersRecyclerAdapter(getContext(), mSelectedItem, adaptCharactersList());

        // Get the transfer button listener from the adapter and run the transferred item's listener.
        characterBannerRecyclerAdapter.setTransferButtonListener((item, characterId, quantityToBeTransferred, equip) -> {
            if (!mEditTextQuantity.getText().toString().equals("")) {
                // parseInt throws NumberFormatException when the text is not a whole number or
                // falls outside the int range, such as "99999999999"; nothing here catches it.
                // Empty text is checked just above and shows an error instead.
                int finalInputQuantity = Integer.parseInt(mEditTextQuantity.getText().toString());

                // Get the item's quantity.
                int itemQuantity = mSelectedItem.getQuantity();

                // If the input quantity is 0 or less, set an error message.
                if (finalInputQuantity <= 0) {
                    mEditTextQuantity.setError("Quantity should be bigger than 0.");
                    // If the submitted quantity is bigger than the owned quantity, set an error message.
                } else if (finalInputQuantity > itemQuantity) {
                    mEditTextQuantity.setError("You cannot transfer more than you have.");
                    // If the quantity is ok, run the transfer button's listener.
                } else {
                    // If the transfer button's listener is not null, run it with the corresponding parameters.
                    if (mTransferButtonListener != null) {
                        mTransferButtonListener.onItemTransferred(item, characterId, finalInputQuantity, false);
                    }

                    // Dismiss the dialog fragment.
                    dismiss();
                }
            } else {
                mEditTextQuantity.setError("Quantity cannot be empty.");
            }
        });

        // Create a linear layout manager for the recycler view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        // Set the recycler view's linear layout manager and adapter.
        recyclerViewCharacterBanners.setLayoutManager(linearLayoutManager);
        recyclerViewCharacterBanners.setAdapter(characterBannerRecyclerAdapter);
    }

    // This method adapts the characters list to the bucket of the selected item and returns a characters list containing only the characters that can receive the item.
    private ArrayList<CharacterInfo> adaptCharactersList() {
        // Create a new list that will be used later on.
        ArrayList<CharacterInfo> reducedCharactersList;

        // Detect the bucket of the item.
        String bucketName = mSelectedItem.getBucketName();

        // If the item is in the vault or the lost items...
        if (bucketName.equals("General") || bucketName.equals("Lost Items")) {
            // Return the full characters list of the user.
            reducedCharactersList = mCharactersList;
            // If the item is in a character...
        } else {
            // Make an array list containing only the vault character for an item to be transferred to the vault of the user.
            reducedCharactersList = new ArrayList<>();
            // This placeholder, with id -1 and the name "vault", stands for the vault as a
            // transfer target. The "not_found" fields and nulls mean it has no character data.
            reducedCharactersList.add(new CharacterInfo(-1, "vault", "not_found", "not_found", "not_found", "not_found", "not_found", "not_found", "not_found", "not_found", "not_found", null, null, -1));
        }

        return reducedCharactersList;
    }

    @Override
    public void onDismiss(DialogInterface dismissInterface) {
        super.onDismiss(dismissInterface);

        // Closing the dialog tells the listener to hide the banner. The listener is optional.
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Configure the dialog size.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }
}
