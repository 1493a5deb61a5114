/*
 * Builds a dialog for one item already chosen elsewhere, reading every value from the
 * CharacterInfoSingleton's selected item and character list, and lets the user send that item to a
 * character. onCreateView inflates the layout and creates the CommonFunctions helper.
 * onViewCreated then fills in name, type, power, icons and up to three character banners, and
 * wires the taps: a banner tap reports a transfer through TransferButtonPressedListener, a long
 * press on equipment reports transfer-and-equip, and the item icon opens D2FragmentAllInfoDialog.
 * One-time hints are driven by boolean keys in the "user_preferences" SharedPreferences file. A
 * single shimmer pass on the container is ended by a Runnable posted to a Handler, which the icon
 * tap and onDestroy both cancel.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the selected item and the character banners without keeping its own copy of the item; the
 * click handlers read the selected item from the singleton again at tap time.
 */
public class D2FragmentVaultPartialInfoDialog extends DialogFragment {

    /**
     * Receives the target character id and the raw quantity text when a banner is tapped; the
     * banner handlers call it directly, so it must be set before the dialog can be tapped.
     */
    private TransferButtonPressedListener mTransferListener;
    /**
     * Receives the target character id when an equipment banner is long-pressed; only the
     * long-press handlers call it.
     */
    private TransferAndEquipButtonPressedListener mTransferAndEquipListener;
    /**
     * Assigned only inside onViewCreated's main branch, so it stays null when that branch is
     * skipped, which is why onDestroy checks it before stopping the shimmer.
     */
    private ShimmerFrameLayout mContainer;
    /**
     * Created in onCreateView with the fragment's Context, so it already exists when onViewCreated
     * and its handlers use it.
     */
    private CommonFunctions mCommonFunctions;
    /**
     * Tap gate for the lock icon: cleared when a lock request starts and set again only by the
     * lock listener's callback, so taps in between show "Please wait..." instead of sending
     * another request.
     */
    private boolean isItemLockButtonEnabled = true;

    /**
     * Contract for a plain transfer; the quantity is passed as the text of the quantity field,
     * which may be an empty string.
     */
    public interface TransferButtonPressedListener {
        void onTransferButtonPressed(String targetCharacterId, String transferQuantity);
    }

    /**
     * Stores the plain-transfer callback; it replaces any earlier one.
     */
    public void setTransferButtonListener(TransferButtonPressedListener transferListener) {
        mTransferListener = transferListener;
    }

    /**
     * Contract for moving the item and equipping it on the target character in one action.
     */
    public interface TransferAndEquipButtonPressedListener {
        void onTransferAndEquipButtonPressed(String targetCharacterId);
    }

    /**
     * Stores the transfer-and-equip callback used only by the long-press handlers registered for
     * equipment, Ships and Vehicle buckets.
     */
    public void setTransferAndEquipButtonPressedListener(TransferAndEquipButtonPressedListener transferAndEquipListener) {
        mTransferAndEquipListener = transferAndEquipListener;
    }

    /**
     * Inflates the dialog body without a title bar and prepares the shared helper.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_vault_partial_dialog_layout, container, false);

        // Kept in a field because onViewCreated and several of its click handlers all call into
        // it.
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }


    /**
     * Fills every view and registers every listener in one pass. Visibility choices that depend on
     * the bucket name, the power level and the preference flags are all made here, before any tap
     * can happen.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // Every value shown or sent below comes from this singleton; the handlers keep a reference
        // to it and re-read the selected item when tapped.
        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        final TextView titleTextView = view.findViewById(R.id.title);
        final TextView lightLevelTextView = view.findViewById(R.id.selectedItem_lightLevel);
        final TextView selectedItemRequiredLevelTextView = view.findViewById(R.id.selectedItem_requiredLevel);
        final TextView descriptionTextView = view.findViewById(R.id.selectedItem_description);
        final TextView transferTitleTextView = view.findViewById(R.id.transfer_title);
        final ImageView selectedItemIconImageView = view.findViewById(R.id.icon);
        final ImageView selectedItemIconWatermarkImageView = view.findViewById(R.id.icon_watermark_icon);
        final TextView transferClassName1TextView = view.findViewById(R.id.transfer_class_name1);
        final TextView transferClassName2TextView = view.findViewById(R.id.transfer_class_name2);
        final TextView transferClassName3TextView = view.findViewById(R.id.transfer_class_name3);
        final TextView transferRaceGenderName1TextView = view.findViewById(R.id.transfer_racegender_name1);
        final TextView transferRaceGenderName2TextView = view.findViewById(R.id.transfer_racegender_name2);
        final TextView transferRaceGenderName3TextView = view.findViewById(R.id.transfer_racegender_name3);
        final TextView transferLevel1TextView = view.findViewById(R.id.transfer_level1);
        final TextView transferLevel2TextView = view.findViewById(R.id.transfer_level2);
        final TextView transferLevel3TextView = view.findViewById(R.id.transfer_level3);
        final TextView transferLightLevelLevel1TextView = view.findViewById(R.id.transfer_lightlevellevel1);
        final TextView transferLightLevelLevel2TextView = view.findViewById(R.id.transfer_lightlevellevel2);
        final TextView transferLightLevelLevel3TextView = view.findViewById(R.id.transfer_lightlevellevel3);
        final TextView buttonCloseTextView = view.findViewById(R.id.button_close);
        final TextView selectedItemTypeNameTextView = view.findViewById(R.id.selected_itemTypeName);
        final TextView selectedItemTapForReviewTextView = view.findViewById(R.id.vault_item_detail_info_tapForDetail);
        final ImageView characterOtherEmblemImageView1 = view.findViewById(R.id.other_char1_emblem);
        final ImageView characterOtherEmblemImageView2 = view.findViewById(R.id.other_char2_emblem);
        final ImageView characterOtherEmblemImageView3 = view.findViewById(R.id.other_char3_emblem);
        final ImageView selectedItemDamageTypeIcon = view.findViewById(R.id.selected_item_damageType_icon);
        final ImageView selectedItemAmmoTypeIcon = view.findViewById(R.id.selected_item_ammoType_icon);
        final ImageView selectedDetailInfoIcon = view.findViewById(R.id.char_item_detail_info_icon);
        final ImageView selectedItemHelpImageView = view.findViewById(R.id.transfer_help_button);
        final RelativeLayout charLayout1 = view.findViewById(R.id.other_char1_layout);
        final RelativeLayout charLayout2 = view.findViewById(R.id.other_char2_layout);
        final RelativeLayout charLayout3 = view.findViewById(R.id.other_char3_layout);
        final LinearLayout selectedItemDamageTypeLayout = view.findViewById(R.id.selected_item_damageType_layout);
        final LinearLayout selectedItemAmmoTypeLayout = view.findViewById(R.id.selected_item_ammoType_layout);
        final LinearLayout selectedItemTransferAndEquipInfo = view.findViewById(R.id.transfer_and_equip_info_layout);
        final FrameLayout selectedItemTransferBackgroundLayout = view.findViewById(R.id.transfer_banner_layout);
        final EditText entryQuantity = view.findViewById(R.id.entry_quantity);
        // Focus is requested in a posted Runnable so it runs after the view is attached and laid
        // out, rather than during onViewCreated.
        entryQuantity.post(new Runnable() {
            @Override
            public void run() {
                entryQuantity.requestFocus();
            }
        });
        final ImageView selectedItemLockImage = view.findViewById(R.id.lock_image);

        // Compared as text below; only when it is not "-5" is any view filled or any listener set,
        // otherwise the dialog stays as inflated with no handlers.
        String membershipTypeString = characterInfo.getMembershipType().toString();

        // Shared Prefs
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // One editor serves this method and all its handlers; each group of puts is followed by
        // commit(), which writes synchronously before returning.
        final SharedPreferences.Editor editor = sharedPreferences.edit();


        // Everything up to the end of this block depends on this single membership check.
        if (!membershipTypeString.equals("-5")) {

            // Get the selected item's bucket name. Checks for quantity to determine if we need to show a
            // Quantity selector
            final String selectedItemBucketName = characterInfo.getD2SelectedItem().getBucketName();

            // Get the light level and whether the selected item is a highlighted objective or masterwork
            Integer selectedItemLightLevel = characterInfo.getD2SelectedItem().getLightLevel();
            // These two flags later pick the icon's outer border and the watermark's inner border.
            boolean selectedItemIsHighlightedObjective = characterInfo.getD2SelectedItem().isHighLightedObjective();
            boolean selectedItemIsMasterwork = characterInfo.getD2SelectedItem().isMasterwork();

            // Show quantity text if modification or consumable
            if (selectedItemBucketName.equals("Modifications") || selectedItemBucketName.equals("Consumables")) {
                // Only these two buckets show the quantity field, prefilled with the whole stack,
                // so a stack of 25 shows "25" and an untouched field transfers all 25.
                entryQuantity.setVisibility(View.VISIBLE);
                entryQuantity.setText(characterInfo.getD2SelectedItem().getQuantity().toString());
            }


            // Defaults to true, so the detail hint shows until the icon handler first writes
            // false.
            final boolean isDetailSeenBefore = sharedPreferences.getBoolean("show_detail_text_d2", true);

            // Defaults to false; this first-run bookkeeping runs only until
            // did_automatically_scroll_tabs is true.
            boolean generalNewUserPanelSeen = sharedPreferences.getBoolean("did_automatically_scroll_tabs", false);
            if (!generalNewUserPanelSeen) {
                // If the detail hint was already dismissed the user is marked not new and the tabs
                // flag is left unchanged; otherwise the tabs flag and is_new_user_or_not are both
                // set true, which stops this block from running again.
                if (!isDetailSeenBefore) {
                    editor.putBoolean("is_new_user_or_not", false);
                    editor.commit();
                } else {
                    editor.putBoolean("did_automatically_scroll_tabs", true);
                    editor.putBoolean("is_new_user_or_not", true);
                    editor.commit();
                }
            }

            // Read once here, and the icon handler keeps this snapshot, so a write made by one tap
            // is not seen by later taps in the same dialog.
            final boolean isReviewRatingSeen = sharedPreferences.getBoolean("is_review_and_rating_seen_before", false);
            final String selectedItemName = characterInfo.getD2SelectedItem().getItemName();

            // Damage and ammo icons appear only for the three weapon buckets, and not when the
            // item name contains "Engram".
            if ((selectedItemBucketName.equals("Kinetic Weapons") || selectedItemBucketName.equals("Energy Weapons") || selectedItemBucketName.equals("Power Weapons"))
                    && !selectedItemName.contains("Engram")) {
                // The helper is given only the target ImageView.
                mCommonFunctions.getDamageTypeFromHash(selectedItemDamageTypeIcon);
                selectedItemDamageTypeLayout.setVisibility(View.VISIBLE);

                // Ammo icon filled the same way as the damage icon; both layouts are made visible
                // only inside this branch.
                mCommonFunctions.getAmmoTypeFromEnum(selectedItemAmmoTypeIcon);
                selectedItemAmmoTypeLayout.setVisibility(View.VISIBLE);
            }


            // Set the item title
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
            titleTextView.setTypeface(typeface);
            titleTextView.setText(characterInfo.getD2SelectedItem().getItemName());

            // The title, the transfer heading in three parameter slots, and the help icon are
            // handed to the rarity coloring helper.
            mCommonFunctions.setColorSchemeByRarity(titleTextView, transferTitleTextView, transferTitleTextView, transferTitleTextView,
                    selectedItemHelpImageView);

            // Set the light level (if applicable)
            if (characterInfo.getD2SelectedItem().getLightLevel() != -1) {
                // A power level of -1 means none; then the line is hidden, while a level of 1350
                // reads "Power Level: 1350".
                lightLevelTextView.setText("Power Level: " + characterInfo.getD2SelectedItem().getLightLevel().toString());
            } else {
                lightLevelTextView.setVisibility(View.GONE);
            }

            // Set the item type name
            if (selectedItemBucketName.equals("Helmet") || selectedItemBucketName.equals("Gauntlets")
                    || selectedItemBucketName.equals("Chest Armor") || selectedItemBucketName.equals("Leg Armor")) {
                // Armor pieces put the class text between tier and type: tier T, class text C and
                // type N give "T - C N", while other buckets give "T N".
                selectedItemTypeNameTextView.setText(characterInfo.getD2SelectedItem().getTierTypeName() + " - " +
                        mCommonFunctions.getClassNameAsText(characterInfo.getD2SelectedItem().getClassType()) + " "
                        + characterInfo.getD2SelectedItem().getItemTypeName());
            } else {
                selectedItemTypeNameTextView.setText(characterInfo.getD2SelectedItem().getTierTypeName() + " " + characterInfo.getD2SelectedItem().getItemTypeName());
            }


            // Set the item description
            descriptionTextView.setText(characterInfo.getD2SelectedItem().getDescription());

            // Item Icon Image
            Picasso.with(getContext())
                    .load("https://www.bungie.net" + characterInfo.getD2SelectedItem().getIconUrl())
                    .into(selectedItemIconImageView);


            // Item Watermark Icon Image
            if (!characterInfo.getD2SelectedItem().getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
                // Icon paths are relative and get the host prefixed; the watermark loads only when
                // its path is not the missing-icon path, with a transparent placeholder while
                // loading.
                Picasso.with(getContext())
                        .load("https://www.bungie.net" + characterInfo.getD2SelectedItem().getWatermarkUrl())
                        .placeholder(R.drawable.transparent_placeholder_96x96)
                        .into(selectedItemIconWatermarkImageView);

                // Shown only once a real watermark path exists; the else branch removes it from
                // layout entirely.
                selectedItemIconWatermarkImageView.setVisibility(View.VISIBLE);
            } else {
                selectedItemIconWatermarkImageView.setVisibility(View.GONE);
            }

            // Set border for highlighted objective
            if (selectedItemIsHighlightedObjective) {
                // A highlighted objective takes precedence over masterwork for the outer border;
                // anything else gets the not-complete border.
                selectedItemIconImageView.setBackgroundResource(R.drawable.border_highlighted_objective);
            } else if (selectedItemIsMasterwork) {
                selectedItemIconImageView.setBackgroundResource(R.drawable.border_complete);
            } else {
                selectedItemIconImageView.setBackgroundResource(R.drawable.border_not_complete);
            }

            // If the item is a masterwork, set a black/transparent border inside the item icon's border
            if (selectedItemIsMasterwork) {
                // The inner masterwork border is drawn on the watermark view, independent of the
                // outer border; 0 clears any background left from the layout.
                selectedItemIconWatermarkImageView.setBackgroundResource(R.drawable.border_masterwork_inside);
            } else {
                selectedItemIconWatermarkImageView.setBackgroundResource(0);
            }


            //Check if item is locked or not
            mCommonFunctions.setItemLockStatus(selectedItemLockImage, characterInfo.getD2SelectedItem().getTierTypeName(), selectedItemBucketName,
                    characterInfo.getD2SelectedItem().isLocked(), characterInfo.getD2SelectedItem().getDamageTypeHash(),
                    characterInfo.getD2SelectedItem().getItemTypeName(), characterInfo.getD2SelectedItem().getItemName());


            // One API object is created per view creation and reused by every lock tap on this
            // dialog.
            final DestinyApiCallObject apiCallObject = new DestinyApiCallObject(getContext());

            // Final alias so the anonymous listener below can hand the same icon to the lock
            // request.
            final ImageView itemLockIcon = selectedItemLockImage;
            selectedItemLockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one lock request runs at a time; the flag is cleared before the request
                    // starts.
                    if (isItemLockButtonEnabled) {
                        isItemLockButtonEnabled = false;
                        // Passes the current lock state and the item's identifying fields, read at
                        // tap time, along with the icon that the request can update.
                        apiCallObject.changeItemLockState(characterInfo.getD2SelectedItem().getItemId(), characterInfo.getD2SelectedItem().getCharacterId(),
                                characterInfo.getD2SelectedItem().isLocked(), itemLockIcon, characterInfo.getD2SelectedItem().getTierTypeName(),
                                characterInfo.getD2SelectedItem().getBucketName(), characterInfo.getD2SelectedItem().getItemName(),
                                characterInfo.getD2SelectedItem().getItemTypeName(), characterInfo.getD2SelectedItem().getDamageTypeHash(), false);

                        // Registered on the same API object right after the request; each tap
                        // replaces the listener, and only its callback turns the gate back on.
                        apiCallObject.setDestinyItemLockListener(new DestinyApiCallObject.DestinyItemLockListener() {
                            @Override
                            public void onItemLockChanged() {
                                isItemLockButtonEnabled = true;
                            }
                        });
                    } else {
                        // Shown for every tap made while a lock request is still pending.
                        Toast toast = Toast.makeText(getContext(), "Please wait...", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            });

            // Transfer info help

            selectedItemTransferBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help dialog opens only while the help icon is visible, which the bucket
                    // check further down decides.
                    if (selectedItemHelpImageView.getVisibility() == View.VISIBLE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // Explains the two banner gestures: a tap transfers, a tap and hold
                        // transfers and equips.
                        String message = "TAP the character banners once to transfer an item.\n\nTAP and HOLD to transfer an item and equip it at the destination character.";
                        builder.setTitle("Transfer Info");
                        builder.setMessage(message).setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //DO NOTHING
                            }
                        });

                        //Creating dialog box
                        final AlertDialog dialogNotification = builder.create();

                        // Button colors are set in onShow because AlertDialog creates its buttons
                        // only when the dialog is shown.
                        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            }
                        });
                        dialogNotification.show();
                    }
                }
            });

            // Transfer and equip layout
            boolean isTransferAndEquipSeenBefore = sharedPreferences.getBoolean("show_transfer_and_equip", true);

            // Three cases: buckets outside the equipment, Ships and Vehicle set hide the help
            // icon; those in the set that are not a "Quest Step" show the transfer-and-equip info
            // while its preference is true; quest steps hide the help icon.
            if (!selectedItemBucketName.equals("Kinetic Weapons") && !selectedItemBucketName.equals("Energy Weapons")
                    && !selectedItemBucketName.equals("Power Weapons") && !selectedItemBucketName.equals("Ghost")
                    && !selectedItemBucketName.equals("Helmet") && !selectedItemBucketName.equals("Gauntlets")
                    && !selectedItemBucketName.equals("Chest Armor") && !selectedItemBucketName.equals("Leg Armor")
                    && !selectedItemBucketName.equals("Class Armor") && !selectedItemBucketName.equals("Ships") && !selectedItemBucketName.equals("Vehicle")) {
                selectedItemHelpImageView.setVisibility(View.GONE);
            } else if (!characterInfo.getD2SelectedItem().getItemTypeName().equals("Quest Step")) {
                // Defaults to true, so the info panel shows until the user taps it once.
                if (isTransferAndEquipSeenBefore) {
                    selectedItemTransferAndEquipInfo.setVisibility(View.VISIBLE);
                } else {
                    selectedItemTransferAndEquipInfo.setVisibility(View.GONE);
                }
            } else {
                selectedItemHelpImageView.setVisibility(View.GONE);
            }

            // Tapping the info panel hides it and stores false, so later dialogs read false and
            // keep it hidden.
            selectedItemTransferAndEquipInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("show_transfer_and_equip", false);
                    editor.commit();
                    selectedItemTransferAndEquipInfo.setVisibility(View.GONE);
                }
            });


            // Determine the class characters based on the size of available characters
            // Create an ArrayList and set it to all available characters

            final ArrayList<CharacterInfoObject> allCharacters = new ArrayList<>();

            // Copies the singleton's character list, casting each element to CharacterInfoObject;
            // an empty list yields an empty copy.
            for (int i = 0; i < characterInfo.getCharacterList().size(); i++) {
                allCharacters.add((CharacterInfoObject) characterInfo.getCharacterList().get(i));
            }


            // Fill one banner per character and hide the unused ones

            switch (allCharacters.size()) {
                // Banner n shows character n-1 in list order; with three characters all banners
                // are filled and none is hidden.
                case 3:
                    mCommonFunctions.loadImageIntoBackground(charLayout1, characterOtherEmblemImageView1,
                            allCharacters.get(0).getBackgroundUrl(), allCharacters.get(0).getEmblemUrl(), getContext());
                    transferClassName1TextView.setText(allCharacters.get(0).getClassName());
                    transferRaceGenderName1TextView.setText(allCharacters.get(0).getRaceName()
                            + " " + allCharacters.get(0).getGenderName());
                    transferLevel1TextView.setText(allCharacters.get(0).getNormalLevel());
                    transferLightLevelLevel1TextView.setText(allCharacters.get(0).getLightLevel());

                    mCommonFunctions.loadImageIntoBackground(charLayout2, characterOtherEmblemImageView2,
                            allCharacters.get(1).getBackgroundUrl(), allCharacters.get(1).getEmblemUrl(), getContext());
                    transferClassName2TextView.setText(allCharacters.get(1).getClassName());
                    transferRaceGenderName2TextView.setText(allCharacters.get(1).getRaceName()
                            + " " + allCharacters.get(1).getGenderName());
                    transferLevel2TextView.setText(allCharacters.get(1).getNormalLevel());
                    transferLightLevelLevel2TextView.setText(allCharacters.get(1).getLightLevel());

                    mCommonFunctions.loadImageIntoBackground(charLayout3, characterOtherEmblemImageView3,
                            allCharacters.get(2).getBackgroundUrl(), allCharacters.get(2).getEmblemUrl(), getContext());
                    transferClassName3TextView.setText(allCharacters.get(2).getClassName());
                    transferRaceGenderName3TextView.setText(allCharacters.get(2).getRaceName() +
                            " " + allCharacters.get(2).getGenderName());
                    transferLevel3TextView.setText(allCharacters.get(2).getNormalLevel());
                    transferLightLevelLevel3TextView.setText(allCharacters.get(2).getLightLevel());
                    break;
                // With two characters the third banner is hidden, so its tap and long-press
                // handlers cannot be reached.
                case 2:
                    mCommonFunctions.loadImageIntoBackground(charLayout1, characterOtherEmblemImageView1,
                            allCharacters.get(0).getBackgroundUrl(), allCharacters.get(0).getEmblemUrl(), getContext());
                    transferClassName1TextView.setText(allCharacters.get(0).getClassName());
                    transferRaceGenderName1TextView.setText(allCharacters.get(0).getRaceName()
                            + " " + allCharacters.get(0).getGenderName());
                    transferLevel1TextView.setText(allCharacters.get(0).getNormalLevel());
                    transferLightLevelLevel1TextView.setText(allCharacters.get(0).getLightLevel());

                    mCommonFunctions.loadImageIntoBackground(charLayout2, characterOtherEmblemImageView2,
                            allCharacters.get(1).getBackgroundUrl(), allCharacters.get(1).getEmblemUrl(), getContext());
                    transferClassName2TextView.setText(allCharacters.get(1).getClassName());
                    transferRaceGenderName2TextView.setText(allCharacters.get(1).getRaceName()
                            + " " + allCharacters.get(1).getGenderName());
                    transferLevel2TextView.setText(allCharacters.get(1).getNormalLevel());
                    transferLightLevelLevel2TextView.setText(allCharacters.get(1).getLightLevel());
                    charLayout3.setVisibility(View.GONE);
                    break;
                // With one character both other banners are hidden. Sizes outside 1 to 3 match no
                // case, so no banner is filled or hidden.
                case 1:
                    mCommonFunctions.loadImageIntoBackground(charLayout1, characterOtherEmblemImageView1,
                            allCharacters.get(0).getBackgroundUrl(), allCharacters.get(0).getEmblemUrl(), getContext());
                    transferClassName1TextView.setText(allCharacters.get(0).getClassName());
                    transferRaceGenderName1TextView.setText(allCharacters.get(0).getRaceName()
                            + " " + allCharacters.get(0).getGenderName());
                    transferLevel1TextView.setText(allCharacters.get(0).getNormalLevel());
                    transferLightLevelLevel1TextView.setText(allCharacters.get(0).getLightLevel());
                    charLayout2.setVisibility(View.GONE);
                    charLayout3.setVisibility(View.GONE);

                    break;
            }


            // Determine if the detailText should be visible or not

            if (selectedItemBucketName.equals("Kinetic Weapons") || selectedItemBucketName.equals("Energy Weapons")
                    || selectedItemBucketName.equals("Power Weapons") || selectedItemBucketName.equals("Ghost")
                    || selectedItemBucketName.equals("Helmet") || selectedItemBucketName.equals("Gauntlets")
                    || selectedItemBucketName.equals("Chest Armor") || selectedItemBucketName.equals("Leg Armor")
                    || selectedItemBucketName.equals("Class Armor")) {

                // Determine if user has seen the detail text before or not
                if (isDetailSeenBefore) {
                    // Buckets in the equipment set only: if the detail hint was never dismissed it
                    // shows with the layout's text; otherwise, if reviews were not yet seen, it is
                    // relabelled "TAP FOR REVIEWS".
                    selectedItemTapForReviewTextView.setVisibility(View.VISIBLE);
                } else if (!isReviewRatingSeen) {
                    selectedItemTapForReviewTextView.setText("TAP FOR REVIEWS");
                    selectedItemTapForReviewTextView.setVisibility(View.VISIBLE);
                }
            }

            // Start shimmer animation based on item bucket
            mContainer = view.findViewById(R.id.shimmer_view_container);

            // The same one-shot shimmer is used for weapons and armor only when they have a power
            // level, and always for Ghost; other buckets get no shimmer and no posted Runnable.
            switch (selectedItemBucketName) {
                case "Kinetic Weapons":
                case "Energy Weapons":
                case "Power Weapons":
                    // A power level of -1 skips the shimmer, matching the icon handler, which also
                    // refuses to open details then.
                    if (selectedItemLightLevel != -1) {
                        // Only start shimmer animation if armor/perks are visible
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();

                        // The Runnable fires when the 600 ms pass ends and fades the container
                        // back to full opacity.
                        mHandler.postDelayed(runnable, 600);
                    }
                    break;
                case "Helmet":
                case "Gauntlets":
                case "Chest Armor":
                case "Leg Armor":
                case "Class Armor":
                    if (selectedItemLightLevel != -1) {
                        // Only start shimmer animation if armor/perks are visible
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();

                        mHandler.postDelayed(runnable, 600);
                    }
                    break;
                case "Ghost":
                    // Ghost gets the same shimmer with no power-level check.
                    mContainer.setRepeatCount(0);
                    mContainer.setBaseAlpha(0.75f);
                    mContainer.setDuration(600);
                    mContainer.startShimmerAnimation();

                    mHandler.postDelayed(runnable, 600);
                    break;

            }

            // The icon opens the full detail dialog for weapon, armor and Ghost buckets; other
            // buckets do nothing on tap.
            selectedItemIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both switches are read at tap time, each defaulting to true, so a change
                    // made elsewhere applies to the next tap.
                    boolean weaponDetailsEnabled = sharedPreferences.getBoolean("android_is_weapon_details_enabled", true);
                    boolean armorDetailsEnabled = sharedPreferences.getBoolean("android_v2_is_armor_details_enabled", true);


                    switch (selectedItemBucketName) {
                        case "Kinetic Weapons":
                        case "Energy Weapons":
                        case "Power Weapons":
                            if (weaponDetailsEnabled) {
                                // Weapons without a power level (-1) open nothing and show no
                                // message.
                                if (selectedItemLightLevel != -1) {
                                    // The Context is cast to AppCompatActivity to reach its
                                    // support FragmentManager for the new dialog.
                                    FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    DialogFragment newFragment = new D2FragmentAllInfoDialog();
                                    newFragment.show(fragmentManager, "Sample Fragment");

                                    // Detailed Info has been seen already once, change to false
                                    if (isDetailSeenBefore) {
                                        // First detail view: the hint is hidden and both hint
                                        // flags are written; if only the review hint was pending,
                                        // just that flag is written.
                                        selectedItemTapForReviewTextView.setVisibility(View.GONE);

                                        editor.putBoolean("show_detail_text_d2", false);
                                        editor.putBoolean("is_review_and_rating_seen_before", true);
                                        editor.commit();
                                    } else if (!isReviewRatingSeen) {
                                        selectedItemTapForReviewTextView.setVisibility(View.GONE);
                                        editor.putBoolean("is_review_and_rating_seen_before", true);
                                        editor.commit();
                                    }

                                    // Stopping the shimmer and removing the pending Runnable keeps
                                    // the fade from running while the detail dialog opens.
                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);


                                }
                            } else {
                                // Shown when the weapon-details switch is off, for any weapon tap.
                                Toast toast = Toast.makeText(getContext(), "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case "Helmet":
                        case "Gauntlets":
                        case "Chest Armor":
                        case "Leg Armor":
                        case "Class Armor":
                            // Armor uses its own switch but the same power-level rule and hint
                            // bookkeeping as weapons.
                            if (armorDetailsEnabled) {
                                if (selectedItemLightLevel != -1) {
                                    FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    DialogFragment newFragment = new D2FragmentAllInfoDialog();
                                    newFragment.show(fragmentManager, "Sample Fragment");

                                    // Detailed Info has been seen already once, change to false
                                    if (isDetailSeenBefore) {
                                        selectedItemTapForReviewTextView.setVisibility(View.GONE);

                                        editor.putBoolean("show_detail_text_d2", false);
                                        editor.putBoolean("is_review_and_rating_seen_before", true);
                                        editor.commit();
                                    } else if (!isReviewRatingSeen) {
                                        selectedItemTapForReviewTextView.setVisibility(View.GONE);
                                        editor.putBoolean("is_review_and_rating_seen_before", true);
                                        editor.commit();
                                    }

                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);

                                }
                            } else {
                                // Shown when the armor-details switch is off, for any armor tap.
                                Toast toast = Toast.makeText(getContext(), "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case "Ghost":
                            // Ghost is gated by the weapon-details switch and opens regardless of
                            // power level.
                            if (weaponDetailsEnabled) {
                                FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                DialogFragment newFragment = new D2FragmentAllInfoDialog();
                                newFragment.show(fragmentManager, "Sample Fragment");

                                // Detailed Info has been seen already once, change to false
                                if (isDetailSeenBefore) {
                                    // Same hint bookkeeping as the weapon and armor cases.
                                    selectedItemTapForReviewTextView.setVisibility(View.GONE);

                                    editor.putBoolean("show_detail_text_d2", false);
                                    editor.putBoolean("is_review_and_rating_seen_before", true);
                                    editor.commit();
                                } else if (!isReviewRatingSeen){
                                    selectedItemTapForReviewTextView.setVisibility(View.GONE);
                                    editor.putBoolean("is_review_and_rating_seen_before", true);
                                    editor.commit();
                                }

                                mContainer.stopShimmerAnimation();
                                mHandler.removeCallbacks(runnable);
                            } else {
                                Toast toast = Toast.makeText(getContext(), "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;

                    }
                }
            });

            // With text in the quantity field, the value must be between 1 and the stack size:
            // holding 10, "5" transfers and dismisses, "12" shows the too-many error and "0" shows
            // the bigger-than-0 error.
            charLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field text is parsed with Integer.parseInt for each comparison.
                    if (!entryQuantity.getText().toString().equals("")) {
                        if (Integer.parseInt(entryQuantity.getText().toString()) <= characterInfo.getD2SelectedItem().getQuantity()
                                && Integer.parseInt(entryQuantity.getText().toString()) > 0) {
                            mTransferListener.onTransferButtonPressed(allCharacters.get(0).getCharacterId(), entryQuantity.getText().toString());
                            dismiss();
                        } else if (Integer.parseInt(entryQuantity.getText().toString()) > characterInfo.getD2SelectedItem().getQuantity()) {
                            entryQuantity.setError("You cannot transfer more than you have.");
                        } else {
                            entryQuantity.setError("Quantity should be bigger than 0.");
                        }
                    } else {
                        // With an empty field no range check runs and the listener receives an
                        // empty quantity string.
                        mTransferListener.onTransferButtonPressed(allCharacters.get(0).getCharacterId(), entryQuantity.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same rules as the first banner, targeting the second character.
            charLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!entryQuantity.getText().toString().equals("")) {
                        if (Integer.parseInt(entryQuantity.getText().toString()) <= characterInfo.getD2SelectedItem().getQuantity()
                                && Integer.parseInt(entryQuantity.getText().toString()) > 0) {
                            mTransferListener.onTransferButtonPressed(allCharacters.get(1).getCharacterId(), entryQuantity.getText().toString());
                            dismiss();
                        } else if (Integer.parseInt(entryQuantity.getText().toString()) > characterInfo.getD2SelectedItem().getQuantity()) {
                            entryQuantity.setError("You cannot transfer more than you have.");
                        } else {
                            entryQuantity.setError("Quantity should be bigger than 0.");
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(allCharacters.get(1).getCharacterId(), entryQuantity.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same rules, targeting the third character; reachable only while this banner is
            // visible.
            charLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!entryQuantity.getText().toString().equals("")) {
                        if (Integer.parseInt(entryQuantity.getText().toString()) <= characterInfo.getD2SelectedItem().getQuantity()
                                && Integer.parseInt(entryQuantity.getText().toString()) > 0) {
                            mTransferListener.onTransferButtonPressed(allCharacters.get(2).getCharacterId(), entryQuantity.getText().toString());
                            dismiss();
                        } else if (Integer.parseInt(entryQuantity.getText().toString()) > characterInfo.getD2SelectedItem().getQuantity()) {
                            entryQuantity.setError("You cannot transfer more than you have.");
                        } else {
                            entryQuantity.setError("Quantity should be bigger than 0.");
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(allCharacters.get(2).getCharacterId(), entryQuantity.getText().toString());
                        dismiss();
                    }
                }
            });

            // Closes the dialog without calling either listener.
            buttonCloseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Long press is wired only for the equipment set plus Ships and Vehicle, matching the
            // help text's tap-and-hold description.
            if (selectedItemBucketName.equals("Kinetic Weapons") || selectedItemBucketName.equals("Energy Weapons")
                    || selectedItemBucketName.equals("Power Weapons") || selectedItemBucketName.equals("Ghost")
                    || selectedItemBucketName.equals("Helmet") || selectedItemBucketName.equals("Gauntlets")
                    || selectedItemBucketName.equals("Chest Armor") || selectedItemBucketName.equals("Leg Armor")
                    || selectedItemBucketName.equals("Class Armor") || selectedItemBucketName.equals("Ships")
                    || selectedItemBucketName.equals("Vehicle")) {
                charLayout1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Sends only the character id; no quantity is involved in
                        // transfer-and-equip.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(allCharacters.get(0).getCharacterId());
                        dismiss();
                        // Returning true consumes the gesture, so the banner's plain tap handler
                        // does not also fire.
                        return true;
                    }
                });

                charLayout2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same long-press behavior for the second character.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(allCharacters.get(1).getCharacterId());
                        dismiss();
                        return true;
                    }
                });

                charLayout3.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same long-press behavior for the third character.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(allCharacters.get(2).getCharacterId());
                        dismiss();
                        return true;
                    }
                });
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Widens the dialog to the screen width on each resume, with height following the content.
     */
    @Override
    public void onResume() {
        // The window exists only once the dialog has been created, which is why this runs here
        // rather than in the constructor.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        super.onResume();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment; the
     * shimmer Runnable is posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Ends the shimmer pass and fades the container in; posted 600 ms after the shimmer starts and
     * cancelled by the icon tap and onDestroy.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Any exception while touching the container is caught and printed instead of leaving
            // the Handler callback.
            try {
                mContainer.stopShimmerAnimation();
                // Fades from 0.75 to 1 over 200 ms, matching the shimmer's base alpha;
                // setFillAfter keeps the final frame once it ends.
                AlphaAnimation anim = new AlphaAnimation(0.75f, 1);
                anim.setDuration(200);
                anim.setFillAfter(true);
                // The view's own alpha is set to 1 so it stays fully opaque after the animation.
                mContainer.setAlpha(1);
                mContainer.startAnimation(anim);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Tears down the shimmer timing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a still-pending Runnable so it cannot run against the container after
        // destruction.
        mHandler.removeCallbacks(runnable);
        // mContainer is null when onViewCreated skipped its main branch.
        if (mContainer != null) {
            mContainer.stopShimmerAnimation();
        }
    }
}
