/*
 * Shows a details dialog for the item held as the selected item in CharacterInfoSingleton and lets
 * the user act on it: transfer it to another character or to the vault, equip it, transfer and
 * equip in one gesture, change its lock state, or pull it from the postmaster. onCreateView
 * inflates the layout and creates the CommonFunctions helper, and onViewCreated then reads the
 * selected item. From the item's bucket name it decides which controls are visible, fills the text
 * and images, and wires every click handler. Every move action goes to a listener interface that
 * the host registers through the setters, and the dialog then dismisses itself. For items that can
 * open a deeper detail dialog, a one-pass shimmer runs on a container. It is ended by a delayed
 * Runnable, by tapping the icon, or by onDestroy. onResume stretches the dialog window to full
 * width.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must register every listener it needs before the user can tap. The click handlers call
 * the listener fields without any null check, and the icon handlers cast getContext() to
 * AppCompatActivity, so the dialog must be shown from an AppCompatActivity.
 */
public class D2FragmentCharPartialInfoDialog extends DialogFragment {

    /**
     * Blocks repeated lock taps while a lock change is in flight. It is cleared in the lock click
     * handler and set back to true only when DestinyItemLockListener.onItemLockChanged fires.
     */
    private boolean isItemLockButtonEnabled = true;
    /**
     * Receives transfers to another character and to the vault. The quantity string is empty when
     * the quantity entry was left empty.
     */
    private TransferButtonPressedListener mTransferListener;
    /**
     * Receives the equip request. It carries no arguments, so the receiver must read the selected
     * item on its own side.
     */
    private EquipButtonPressedListener mEquipListener;
    /**
     * Receives long-press transfers that equip the item on the destination character. It is only
     * registered for equippable buckets.
     */
    private TransferAndEquipButtonPressedListener mTransferAndEquipListener;
    /**
     * Receives the selected item object when the user retrieves a postmaster ("Lost Items") item.
     */
    private PullFromPostmasterListener mPullFromPostmasterListener;
    /**
     * Created in onCreateView. onViewCreated relies on it for every bucket-specific lookup, colour
     * and image load, so the two must keep that order.
     */
    private CommonFunctions mCommonFunctions;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. It is
     * used to post the shimmer-ending runnable 600 ms after the shimmer starts.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned in onViewCreated only on the normal membership path. It stays null otherwise, which
     * is why onDestroy checks it before use.
     */
    private ShimmerFrameLayout mContainer;


    /**
     * Called when a character banner or the vault button is tapped with a valid or empty quantity.
     */
    public interface TransferButtonPressedListener {
        void onTransferButtonPressed(String characterId, String quantity);
    }

    /**
     * Called from the equip button, right before the dialog dismisses.
     */
    public interface EquipButtonPressedListener {
        void onEquipButtonPressed();
    }

    /**
     * Called on a long press of a character banner, passing that banner's character id.
     */
    public interface TransferAndEquipButtonPressedListener {
        void onTransferAndEquipButtonPressed(String characterId);
    }

    /**
     * Called from the retrieve button in the postmaster row.
     */
    public interface PullFromPostmasterListener {
        void onPulledFromPostmaster(D2ItemCompleteDefinition item);
    }

    public void setTransferButtonListener(TransferButtonPressedListener listener) {
        mTransferListener = listener;
    }

    public void setEquipButtonPressedListener(EquipButtonPressedListener listener) {
        mEquipListener = listener;
    }

    public void setTransferAndEquipButtonPressedListener(TransferAndEquipButtonPressedListener listener) {
        mTransferAndEquipListener = listener;
    }

    public void setPullFromPostmasterListener(PullFromPostmasterListener listener) {
        mPullFromPostmasterListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set. DialogFragment installs
        // the returned view after onCreateView, so this is the last safe point to drop the title
        // bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflated without attaching to the container, because the dialog window becomes the
        // parent.
        View view = inflater.inflate(R.layout.d2_fragment_char_partial_detail_dialog_layout, container, false);

        // Needs a live Context, which is available by the time onCreateView runs.
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // All item and character data comes from this shared singleton rather than from fragment
        // arguments, so the selected item must be set before the dialog is shown.
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView lightLevel = (TextView) view.findViewById(R.id.selectedItem_lightLevel);
        TextView requiredLevel = (TextView) view.findViewById(R.id.selectedItem_requiredLevel);
        TextView description = (TextView) view.findViewById(R.id.selectedItem_description);
        TextView questDescription = (TextView) view.findViewById(R.id.selectedItem_quest_description);
        TextView transferTitle = (TextView) view.findViewById(R.id.transfer_title);
        TextView buttonEquip = (TextView) view.findViewById(R.id.button_equip);
        final LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final ImageView iconWatermark = (ImageView) view.findViewById(R.id.icon_watermark_icon);
        final TextView otherChar1Class = (TextView) view.findViewById(R.id.transfer_class_name1);
        final TextView otherChar2Class = (TextView) view.findViewById(R.id.transfer_class_name2);
        final TextView otherChar1RaceGender = (TextView) view.findViewById(R.id.transfer_racegender_name1);
        final TextView otherChar2RaceGender = (TextView) view.findViewById(R.id.transfer_racegender_name2);
        final TextView otherChar1Level = (TextView) view.findViewById(R.id.transfer_level1);
        final TextView otherChar2Level = (TextView) view.findViewById(R.id.transfer_level2);
        final TextView otherChar1LightLevel = (TextView) view.findViewById(R.id.transfer_lightlevellevel1);
        final TextView otherChar2LightLevel = (TextView) view.findViewById(R.id.transfer_lightlevellevel2);
        final TextView buttonTransferToVault = (TextView) view.findViewById(R.id.button_transferToVault);
        final TextView buttonClose = (TextView) view.findViewById(R.id.button_close);
        final TextView buttonCloseOther = (TextView) view.findViewById(R.id.button_closeOther);
        TextView selectedItemTypeName = (TextView) view.findViewById(R.id.selected_itemTypeName);
        final TextView tapForDetail = (TextView) view.findViewById(R.id.char_item_detail_info_tapForDetail);
        final ImageView damageTypeIcon = (ImageView) view.findViewById(R.id.selected_item_damageType_icon);
        final ImageView ammoTypeIcon = (ImageView) view.findViewById(R.id.selected_item_ammoType_icon);
        final ImageView icon_2 = (ImageView) view.findViewById(R.id.other_char1_emblem);
        final ImageView icon2_2 = (ImageView) view.findViewById(R.id.other_char2_emblem);
        final ImageView transferHelpButton = (ImageView) view.findViewById(R.id.transfer_help_button);
        final RelativeLayout otherChar1Layout = (RelativeLayout) view.findViewById(R.id.other_char1_layout);
        final RelativeLayout otherChar2Layout = (RelativeLayout) view.findViewById(R.id.other_char2_layout);
        final LinearLayout damageTypeLayout = (LinearLayout) view.findViewById(R.id.selected_item_damageType_layout);
        final LinearLayout ammoTypeLayout = (LinearLayout) view.findViewById(R.id.selected_item_ammoType_layout);
        final LinearLayout transferAndEquipInfoLayout = (LinearLayout) view.findViewById(R.id.transfer_and_equip_info_layout);
        final FrameLayout transferBannerLayout = (FrameLayout) view.findViewById(R.id.transfer_banner_layout);

        // The quantity entry is only made visible for stackable buckets. For every other bucket
        // its text is what the transfer handlers read, and empty text skips validation.
        final EditText quantityEntry = (EditText) view.findViewById(R.id.entry_quantity);
        // Focus is requested in a posted Runnable, so it happens after the view is attached and
        // laid out rather than during inflation.
        quantityEntry.post(new Runnable() {
            @Override
            public void run() {
                quantityEntry.requestFocus();
            }
        });


        // Two alternative bottom rows: equip/close for normal items and retrieve/close for
        // postmaster items. Only one is visible at a time.
        final LinearLayout equipAndCloseLayout = (LinearLayout) view.findViewById(R.id.layout_equipAndClose);
        final LinearLayout retriveCloseLayout = (LinearLayout) view.findViewById(R.id.layout_retrieve_close_postmaster);

        final TextView retrievePostmaster = (TextView) view.findViewById(R.id.button_retrieve_postmaster);
        final TextView closePostmasterButton = (TextView) view.findViewById(R.id.button_close_postmaster);

        final ImageView lockImageView = (ImageView) view.findViewById(R.id.lock_image);

        // When the membership type's string form is "-5", the whole setup block is skipped. The
        // dialog then shows the raw layout with no data and no click handlers, and onResume also
        // leaves the window size alone.
        String membershipType = characterInfo.getMembershipType().toString();
        SharedPreferences userPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // One editor is shared by the preference logic below and by the click handlers. Each
        // commit writes whatever puts are pending at that moment.
        SharedPreferences.Editor userPreferencesEditor = userPreferences.edit();

        if (!membershipType.equals("-5")) {

            // bucketName is the item's category. Nearly every visibility rule and handler below
            // branches on it, and it can be rewritten for postmaster items.
            String bucketName = characterInfo.getD2SelectedItem().getBucketName();
            String damageTypeHash = characterInfo.getD2SelectedItem().getDamageTypeHash();
            String itemTypeName = characterInfo.getD2SelectedItem().getItemTypeName();
            String itemName = characterInfo.getD2SelectedItem().getItemName();
            boolean isItemHighLightedObjective = characterInfo.getD2SelectedItem().isHighLightedObjective();
            boolean isItemMasterwork = characterInfo.getD2SelectedItem().isMasterwork();

            // Postmaster items swap the bottom row for retrieve/close and hide all transfer and
            // equip controls. Because transferBannerLayout is GONE here, the later
            // show_transfer_and_equip check never re-shows the hint layout for these items.
            if (bucketName.equals("Lost Items")) {
                equipAndCloseLayout.setVisibility(View.GONE);
                retriveCloseLayout.setVisibility(View.VISIBLE);

                // The bucket is recomputed from the damage type hash, type name and item name, so
                // the bucket checks that follow style the item by that recomputed category instead
                // of "Lost Items".
                bucketName = mCommonFunctions.reassignBucketName(damageTypeHash, itemTypeName, itemName);

                transferBannerLayout.setVisibility(View.GONE);
                otherChar1Layout.setVisibility(View.GONE);
                otherChar2Layout.setVisibility(View.GONE);
                buttonTransferToVault.setVisibility(View.GONE);
                buttonEquip.setVisibility(View.INVISIBLE);
                transferAndEquipInfoLayout.setVisibility(View.GONE);
            }

            // The item's light level doubles as a gate. A value of -1 means the item has no power
            // level, which hides the power text, suppresses the shimmer, and blocks the detail
            // dialog for weapons and armor.
            Integer necessaryLevel = characterInfo.getD2SelectedItem().getLightLevel();

            // An item that is already equipped cannot be equipped again, so the equip button is
            // hidden but keeps its space.
            if (characterInfo.isEquippedItem()) {
                buttonEquip.setVisibility(View.INVISIBLE);
            }

            // show_detail_text_d2 defaults to true and becomes false once the user has opened a
            // detail dialog. That flag also picks which label the tap-for-detail text shows
            // further down.
            final boolean isDetailSeenBefore = userPreferences.getBoolean("show_detail_text_d2", true);
            Boolean isPromptScrollSeen = userPreferences.getBoolean("did_automatically_scroll_tabs", false);
            // This runs only while did_automatically_scroll_tabs is unset. If the detail text was
            // already dismissed, the user is marked as not new; otherwise both the scroll flag and
            // the new-user flag are set true. Only the second branch sets the scroll flag, so the
            // first branch repeats on every open.
            if (!isPromptScrollSeen) {
                if (!isDetailSeenBefore) {
                    userPreferencesEditor.putBoolean("is_new_user_or_not", false);
                    userPreferencesEditor.commit();
                } else {
                    userPreferencesEditor.putBoolean("did_automatically_scroll_tabs", true);
                    userPreferencesEditor.putBoolean("is_new_user_or_not", true);
                    userPreferencesEditor.commit();
                }
            }
            // Read once when the view is built. The icon click handler uses this captured value,
            // not a fresh read.
            final boolean isReviewAndRatingSeen = userPreferences.getBoolean("is_review_and_rating_seen_before", false);

            // Stackable buckets cannot be sent to another character from here, but the vault
            // button stays. The quantity entry is shown and pre-filled with the full stack, so an
            // untouched entry transfers everything.
            if (bucketName.equals("Modifications") || bucketName.equals("Consumables") || bucketName.equals("Shaders")) {
                otherChar1Layout.setVisibility(View.GONE);
                otherChar2Layout.setVisibility(View.GONE);
                buttonEquip.setVisibility(View.INVISIBLE);
                quantityEntry.setVisibility(View.VISIBLE);
                // getQuantity is used both as the pre-filled text and as the upper bound checked
                // by the transfer handlers.
                quantityEntry.setText(characterInfo.getD2SelectedItem().getQuantity().toString());
                transferHelpButton.setVisibility(View.GONE);
            }

            // These buckets cannot be transferred from this dialog, so the banner, both characters
            // and the vault button are hidden, but equip stays available.
            if (bucketName.equals("Emblems") || bucketName.equals("Emotes") || bucketName.equals("Subclass")) {
                transferBannerLayout.setVisibility(View.GONE);
                otherChar1Layout.setVisibility(View.GONE);
                otherChar2Layout.setVisibility(View.GONE);
                buttonTransferToVault.setVisibility(View.GONE);
            }

            // Engrams can be neither transferred nor equipped here.
            if (bucketName.equals("Engrams")) {
                transferBannerLayout.setVisibility(View.GONE);
                otherChar1Layout.setVisibility(View.GONE);
                otherChar2Layout.setVisibility(View.GONE);
                buttonTransferToVault.setVisibility(View.GONE);
                buttonEquip.setVisibility(View.INVISIBLE);
            }

            // Quest items get the same treatment as engrams: no transfer and no equip.
            if (bucketName.equals("Quests")) {
                transferBannerLayout.setVisibility(View.GONE);
                otherChar1Layout.setVisibility(View.GONE);
                otherChar2Layout.setVisibility(View.GONE);
                buttonTransferToVault.setVisibility(View.GONE);
                buttonEquip.setVisibility(View.INVISIBLE);
            }

            // Damage and ammo icons appear only for real weapons. Engram-named items in weapon
            // buckets are excluded by the name check.
            if ((bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")) &&
                    !itemName.contains("Engram")) {
                mCommonFunctions.getDamageTypeFromHash(damageTypeIcon);
                damageTypeLayout.setVisibility(View.VISIBLE);

                mCommonFunctions.getAmmoTypeFromEnum(ammoTypeIcon);
                ammoTypeLayout.setVisibility(View.VISIBLE);
            }

            // The font is loaded from assets every time the dialog is created.
            title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf"));
            title.setText(characterInfo.getD2SelectedItem().getItemName());

            // Colours the title, transfer title, equip and retrieve buttons, and help icon by the
            // selected item's rarity.
            mCommonFunctions.setColorSchemeByRarity(title, transferTitle, buttonEquip, retrievePostmaster, transferHelpButton);
            // The power line is hidden when the level is -1 and for subclasses; otherwise it
            // reads, for example, "Power Level: 1350".
            if (characterInfo.getD2SelectedItem().getLightLevel() != -1) {
                if (!bucketName.equals("Subclass")) {
                    lightLevel.setText("Power Level: " + characterInfo.getD2SelectedItem().getLightLevel().toString());
                } else {
                    lightLevel.setVisibility(View.GONE);
                }

            } else {
                lightLevel.setVisibility(View.GONE);
            }
            // Armor gets a class-specific subtitle. With tier "Legendary", a class that
            // getClassNameAsText turns into "Titan" and type "Helmet", it reads "Legendary - Titan
            // Helmet".
            if (bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor")) {
                selectedItemTypeName.setText(characterInfo.getD2SelectedItem().getTierTypeName() + " - " +
                        mCommonFunctions.getClassNameAsText(characterInfo.getD2SelectedItem().getClassType()) + " " +
                        characterInfo.getD2SelectedItem().getItemTypeName());
            } else if (bucketName.equals("Subclass")) {
                selectedItemTypeName.setText(characterInfo.getD2SelectedItem().getItemTypeName());

            } else {
                // Every other bucket except Subclass gets tier and type joined by a space, for
                // example "Exotic Auto Rifle".
                selectedItemTypeName.setText(characterInfo.getD2SelectedItem().getTierTypeName() + " " + characterInfo.getD2SelectedItem().getItemTypeName());
            }

            // Emblems replace the description with a hint in the exotic colour, because tapping
            // the icon opens the emblem dialog.
            if (bucketName.equals("Emblems")) {
                description.setTextColor(getResources().getColor(R.color.item_color_exotic));
                description.setText("Tap the emblem icon to see the full size banner.");
            } else if (bucketName.equals("Quests")) {
                // These quest type names are the same set that starts the shimmer and opens the
                // quest dialog further down, so the three lists must stay in step. For them, the
                // real description moves to questDescription and description becomes a tap hint.
                if (characterInfo.getD2SelectedItem().getItemTypeName().equals("Quest Step") || characterInfo.getD2SelectedItem().getItemTypeName().contains("Bounty")
                        || characterInfo.getD2SelectedItem().getItemTypeName().contains("Bounties") || characterInfo.getD2SelectedItem().getItemTypeName().equals("Forge Vessel") ||
                        characterInfo.getD2SelectedItem().getItemTypeName().equals("Key Mold") || characterInfo.getD2SelectedItem().getItemTypeName().equals("Container") ||
                        characterInfo.getD2SelectedItem().getItemTypeName().equals("Trials Passage")) {
                    questDescription.setVisibility(View.VISIBLE);
                    questDescription.setText(characterInfo.getD2SelectedItem().getDescription());

                    description.setTextColor(getResources().getColor(R.color.item_color_exotic));
                    description.setText("Tap the quest icon to see your progression.");
                } else {
                    description.setText(characterInfo.getD2SelectedItem().getDescription());
                }

            } else {
                description.setText(characterInfo.getD2SelectedItem().getDescription());
            }

            // The item holds a relative icon path, which is prefixed with the site's host before
            // Picasso loads it into the icon.
            Picasso.with(getContext()).load("https://www.bungie.net" + characterInfo.getD2SelectedItem().getIconUrl()).into(icon);

            // The watermark is loaded only when its path differs from the missing-icon path. The
            // transparent placeholder avoids a visible blank while it loads.
            if (!characterInfo.getD2SelectedItem().getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
                Picasso.with(getContext()).load("https://www.bungie.net" + characterInfo.getD2SelectedItem().getWatermarkUrl()).placeholder(R.drawable.transparent_placeholder_96x96).into(iconWatermark);
                iconWatermark.setVisibility(View.VISIBLE);
            } else {
                iconWatermark.setVisibility(View.GONE);
            }

            // Border choice follows a fixed priority: highlighted objective, then masterwork, then
            // not complete. For Lost Items, Engrams and Subclass, a border is applied only when
            // the icon path's last three characters are not "png"; a png icon instead gets a
            // transparent background on the icon layout.
            if (bucketName.equals("Lost Items") || bucketName.equals("Engrams") || bucketName.equals("Subclass")) {
                // Paths shorter than three characters would make substring throw, so they skip the
                // border step entirely.
                if(characterInfo.getD2SelectedItem().getIconUrl().length()>=3) {
                    String imageFileExtension = characterInfo.getD2SelectedItem().getIconUrl().substring(characterInfo.getD2SelectedItem().getIconUrl().length() - 3);
                    if (!imageFileExtension.equals("png")) {
                        if (isItemHighLightedObjective) {
                            icon.setBackgroundResource(R.drawable.border_highlighted_objective);
                        } else if (isItemMasterwork) {
                            icon.setBackgroundResource(R.drawable.border_complete_d2);
                        } else {
                            icon.setBackgroundResource(R.drawable.border_not_complete_d2);
                        }

                        if (isItemMasterwork) {
                            iconWatermark.setBackgroundResource(R.drawable.border_masterwork_inside);
                        } else {
                            // Resource id 0 clears any watermark background left from an earlier
                            // state.
                            iconWatermark.setBackgroundResource(0);
                        }
                    } else {
                        iconLayout.setBackgroundResource(R.drawable.transparent_5x5);
                    }
                }
            } else {
                // Every other bucket always gets a border by the same priority, whatever the
                // icon's file type.
                if (isItemHighLightedObjective) {
                    icon.setBackgroundResource(R.drawable.border_highlighted_objective);
                } else if (isItemMasterwork) {
                    icon.setBackgroundResource(R.drawable.border_complete_d2);
                } else {
                    icon.setBackgroundResource(R.drawable.border_not_complete_d2);
                }

                if (isItemMasterwork) {
                    iconWatermark.setBackgroundResource(R.drawable.border_masterwork_inside);
                } else {
                    iconWatermark.setBackgroundResource(0);
                }

            }

            // This second pass runs for every bucket after the block above. Any icon path ending
            // in three characters other than "png" (for example ".../icon.jpg" gives "jpg") ends
            // up with these border_complete and border_not_complete drawables, so these are the
            // ones that show in that case.
            String selectedIconUrl = characterInfo.getD2SelectedItem().getIconUrl();
            // Paths shorter than three characters give "", which fails the length check and leaves
            // the earlier backgrounds unchanged.
            String imageFileExtension = selectedIconUrl.length() >= 3 ? selectedIconUrl.substring(selectedIconUrl.length() - 3) : "";
            if (imageFileExtension.length() == 3) {
                if (!imageFileExtension.equals("png")) {
                    if (isItemHighLightedObjective) {
                        icon.setBackgroundResource(R.drawable.border_highlighted_objective);
                    } else if (isItemMasterwork) {
                        icon.setBackgroundResource(R.drawable.border_complete);
                    } else {
                        icon.setBackgroundResource(R.drawable.border_not_complete);
                    }

                    if(isItemMasterwork){
                        iconWatermark.setBackgroundResource(R.drawable.border_masterwork_inside);
                    } else {
                        iconWatermark.setBackgroundResource(0);
                    }
                } else {
                    iconLayout.setBackgroundResource(R.drawable.transparent_5x5);
                }
            }

            // Draws the initial lock icon from the item's current locked flag. The tier, bucket
            // and item identifiers are passed along with it.
            mCommonFunctions.setItemLockStatus(lockImageView, characterInfo.getD2SelectedItem().getTierTypeName(), bucketName,
                    characterInfo.getD2SelectedItem().isLocked(), damageTypeHash, itemTypeName, itemName);

            // One API call object per built view. The lock handler below reuses it and registers
            // its completion listener.
            final DestinyApiCallObject apiCallObject = new DestinyApiCallObject(getContext());

            lockImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a change is pending, further taps only show a toast. The request
                    // passes the item's current locked flag as read at tap time, so the API object
                    // can decide the new state.
                    if (isItemLockButtonEnabled) {
                        isItemLockButtonEnabled = false;
                        apiCallObject.changeItemLockState(characterInfo.getD2SelectedItem().getItemId(), characterInfo.getD2SelectedItem().getCharacterId(), characterInfo.getD2SelectedItem().isLocked(),
                                lockImageView, characterInfo.getD2SelectedItem().getTierTypeName(), characterInfo.getD2SelectedItem().getBucketName(), characterInfo.getD2SelectedItem().getItemName(),
                                itemTypeName, damageTypeHash, false);
                        // The listener is registered after the request is issued. The button
                        // re-enables only when onItemLockChanged is delivered.
                        apiCallObject.setDestinyItemLockListener(new DestinyApiCallObject.DestinyItemLockListener() {
                            @Override
                            public void onItemLockChanged() {
                                isItemLockButtonEnabled = true;
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            transferBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help dialog opens only while the help icon is visible. That icon is
                    // hidden for stackable buckets, so tapping the banner there does nothing.
                    if (transferHelpButton.getVisibility() == View.VISIBLE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Transfer Info");
                        builder.setMessage("TAP the character banners once to transfer an item.\n\nTAP and HOLD to transfer an item and equip it at the destination character.")
                                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                    // Empty on purpose: the positive button only closes the
                                    // AlertDialog.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        final AlertDialog dialogNotification = builder.create();
                        // An AlertDialog's buttons are available only once it is shown, so
                        // recolouring happens in the OnShowListener rather than right after
                        // create().
                        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                dialogNotification.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                dialogNotification.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            }
                        });
                        dialogNotification.show();
                    }
                }
            });


            // A final alias so the icon click handler can read fresh preference values at tap
            // time.
            final SharedPreferences sharedPreferences = userPreferences;

            boolean showTransferAndEquip = sharedPreferences.getBoolean("show_transfer_and_equip", true);

            // The transfer-and-equip hint is only relevant to buckets that support long-press
            // equip. It is shown only while its preference is still true and the transfer banner
            // is actually visible.
            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons") || bucketName.equals("Ghost") ||
                    bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") ||
                    bucketName.equals("Class Armor") || bucketName.equals("Ships") || bucketName.equals("Vehicle")) {
                if (showTransferAndEquip) {
                    if (transferBannerLayout.getVisibility() == View.VISIBLE) {
                        transferAndEquipInfoLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    transferAndEquipInfoLayout.setVisibility(View.GONE);
                }
            }

            final LinearLayout finalTransferAndEquipInfoLayout = transferAndEquipInfoLayout;
            // Tapping the hint turns it off for good by committing show_transfer_and_equip as
            // false, and hides it at once.
            transferAndEquipInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userPreferencesEditor.putBoolean("show_transfer_and_equip", false);
                    userPreferencesEditor.commit();
                    finalTransferAndEquipInfoLayout.setVisibility(View.GONE);
                }
            });

            // Collects every character except the selected one by comparing ids. For example, with
            // three characters and the one at index 1 selected, the list holds the characters at
            // indexes 0 and 2, in list order.
            final List<CharacterInfoObject> otherCharIds = new ArrayList<>();
            String selectedCharacterId = characterInfo.getCharacterList().get(characterInfo.getSelectedCharacter()).getCharacterId();

            for (int i = 0; i < characterInfo.getCharacterList().size(); i++) {
                if (!characterInfo.getCharacterList().get(i).getCharacterId().equals(selectedCharacterId)) {
                    otherCharIds.add(characterInfo.getCharacterList().get(i));
                }
            }

            // The banner count follows the list size. With none, the whole transfer area is
            // hidden; with one, only the first banner is filled and the second is hidden. That
            // keeps the get(1) calls in the second banner's handlers unreachable unless two
            // characters exist.
            switch (otherCharIds.size()) {
                case 0:
                    otherChar1Layout.setVisibility(View.GONE);
                    otherChar2Layout.setVisibility(View.GONE);
                    transferBannerLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    mCommonFunctions.loadImageIntoBackground(otherChar1Layout, icon_2, otherCharIds.get(0).getBackgroundUrl(), otherCharIds.get(0).getEmblemUrl(), getContext());
                    otherChar1Class.setText(otherCharIds.get(0).getClassName());
                    otherChar1RaceGender.setText(otherCharIds.get(0).getRaceName() + " " + otherCharIds.get(0).getGenderName());
                    otherChar1Level.setText(otherCharIds.get(0).getNormalLevel());
                    otherChar1LightLevel.setText(otherCharIds.get(0).getLightLevel());

                    otherChar2Layout.setVisibility(View.GONE);
                    break;
                case 2:
                    mCommonFunctions.loadImageIntoBackground(otherChar1Layout, icon_2, otherCharIds.get(0).getBackgroundUrl(), otherCharIds.get(0).getEmblemUrl(), getContext());
                    otherChar1Class.setText(otherCharIds.get(0).getClassName());
                    otherChar1RaceGender.setText(otherCharIds.get(0).getRaceName() + " " + otherCharIds.get(0).getGenderName());
                    otherChar1Level.setText(otherCharIds.get(0).getNormalLevel());
                    otherChar1LightLevel.setText(otherCharIds.get(0).getLightLevel());

                    mCommonFunctions.loadImageIntoBackground(otherChar2Layout, icon2_2, otherCharIds.get(1).getBackgroundUrl(), otherCharIds.get(1).getEmblemUrl(), getContext());
                    otherChar2Class.setText(otherCharIds.get(1).getClassName());
                    otherChar2RaceGender.setText(otherCharIds.get(1).getRaceName() + " " + otherCharIds.get(1).getGenderName());
                    otherChar2Level.setText(otherCharIds.get(1).getNormalLevel());
                    otherChar2LightLevel.setText(otherCharIds.get(1).getLightLevel());
                    break;
            }

            // The shimmer runs for exactly the buckets whose icon tap can open another dialog: one
            // 600 ms pass at base alpha 0.75, with the runnable posted to end it and fade the
            // container in after the same 600 ms.
            mContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
            switch (bucketName) {
                case "Kinetic Weapons":
                case "Energy Weapons":
                case "Power Weapons":
                    // Weapons with no power level cannot open the detail dialog, so they get no
                    // shimmer either.
                    if (necessaryLevel != -1) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, (long) 600);
                    }
                    break;
                // Emblems and Ghost shimmer unconditionally, matching their icon handlers, which
                // do not check the level.
                case "Emblems":
                case "Ghost":
                    mContainer.setRepeatCount(0);
                    mContainer.setBaseAlpha(0.75f);
                    mContainer.setDuration(600);
                    mContainer.startShimmerAnimation();
                    mHandler.postDelayed(runnable, (long) 600);
                    break;
                // Only quest types that open the quest dialog shimmer. This list must match the
                // ones in the description logic and in the icon handler.
                case "Quests":
                    if (characterInfo.getD2SelectedItem().getItemTypeName().equals("Quest Step") || characterInfo.getD2SelectedItem().getItemTypeName().contains("Bounty") ||
                            characterInfo.getD2SelectedItem().getItemTypeName().contains("Bounties") || characterInfo.getD2SelectedItem().getItemTypeName().equals("Forge Vessel") ||
                            characterInfo.getD2SelectedItem().getItemTypeName().equals("Key Mold") || characterInfo.getD2SelectedItem().getItemTypeName().equals("Container") ||
                            characterInfo.getD2SelectedItem().getItemTypeName().equals("Trials Passage")) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, (long) 600);
                    }
                    break;
                case "Helmet":
                case "Gauntlets":
                case "Chest Armor":
                case "Leg Armor":
                case "Class Armor":
                    if (necessaryLevel != -1) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, (long) 600);
                    }
                    break;
                default:
                    break;
            }

            // The tap-for-detail label is limited to weapons, Ghost and armor. First-time users
            // see the layout's own text; once show_detail_text_d2 is false, the label instead
            // reads "TAP FOR REVIEWS" until is_review_and_rating_seen_before becomes true.
            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons") || bucketName.equals("Ghost") ||
                    bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") ||
                    bucketName.equals("Class Armor")) {
                if (isDetailSeenBefore) {
                    tapForDetail.setVisibility(View.VISIBLE);
                } else {
                    if (!isReviewAndRatingSeen) {
                        tapForDetail.setText("TAP FOR REVIEWS");
                        tapForDetail.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Final copies let the anonymous click handler capture these values. bucketName itself
            // can be reassigned above, so it is copied.
            final String finalBucketName = bucketName;
            final TextView tapForDetailText = tapForDetail;
            final CharacterInfoSingleton characterInfoForDetail = characterInfo;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both feature flags are read at tap time and default to true. When a flag is
                    // false, a toast replaces the detail dialog.
                    boolean isWeaponStatsEnabled = sharedPreferences.getBoolean("android_is_weapon_details_enabled", true);
                    boolean isArmorStatsEnabled = sharedPreferences.getBoolean("android_v2_is_armor_details_enabled", true);

                    switch (finalBucketName) {
                        case "Kinetic Weapons":
                        case "Energy Weapons":
                        case "Power Weapons":
                            if (isWeaponStatsEnabled) {
                                // Items with light level -1 ignore the tap completely: no dialog
                                // and no toast.
                                if (necessaryLevel != -1) {
                                    // The new dialog gets no arguments, so whatever it shows has
                                    // to come from shared state rather than from this fragment.
                                    FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    D2FragmentAllInfoDialog d2FragmentAllInfoDialog = new D2FragmentAllInfoDialog();
                                    d2FragmentAllInfoDialog.show(fm, "Sample Fragment");
                                    // The first detail view turns off the first-time label and
                                    // marks reviews as seen. A later view only marks reviews seen
                                    // if that has not happened yet. Both decisions use the flags
                                    // captured when this view was built.
                                    if (isDetailSeenBefore) {
                                        tapForDetailText.setVisibility(View.GONE);
                                        userPreferencesEditor.putBoolean("show_detail_text_d2", false);
                                        userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                        userPreferencesEditor.commit();
                                    } else {
                                        if (!isReviewAndRatingSeen) {
                                            tapForDetailText.setVisibility(View.GONE);
                                            userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                            userPreferencesEditor.commit();
                                        }
                                    }
                                    // Opening a child dialog ends the shimmer early, and the
                                    // pending runnable is removed so it cannot fade the container
                                    // in afterwards.
                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);
                                }
                            } else {
                                Toast.makeText(getContext(), "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "Helmet":
                        case "Gauntlets":
                        case "Chest Armor":
                        case "Leg Armor":
                        case "Class Armor":
                            if (isArmorStatsEnabled) {
                                if (necessaryLevel != -1) {
                                    FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    D2FragmentAllInfoDialog d2FragmentAllInfoDialog = new D2FragmentAllInfoDialog();
                                    d2FragmentAllInfoDialog.show(fm, "Sample Fragment");
                                    if (isDetailSeenBefore) {
                                        tapForDetailText.setVisibility(View.GONE);
                                        userPreferencesEditor.putBoolean("show_detail_text_d2", false);
                                        userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                        userPreferencesEditor.commit();
                                    } else {
                                        if (!isReviewAndRatingSeen) {
                                            tapForDetailText.setVisibility(View.GONE);
                                            userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                            userPreferencesEditor.commit();
                                        }
                                    }
                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);
                                }
                            } else {
                                Toast.makeText(getContext(), "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        // Emblems always open the emblem dialog, with no feature flag or level
                        // check.
                        case "Emblems":
                            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                            D2FragmentEmblemDialog d2FragmentEmblemDialog = new D2FragmentEmblemDialog();
                            d2FragmentEmblemDialog.show(fm, "Sample Fragment");

                            mContainer.stopShimmerAnimation();
                            mHandler.removeCallbacks(runnable);
                            break;
                        // Ghost detail is gated by the weapon flag rather than the armor flag, and
                        // needs no power level.
                        case "Ghost":
                            if (isWeaponStatsEnabled) {
                                FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                D2FragmentAllInfoDialog d2FragmentAllInfoDialog = new D2FragmentAllInfoDialog();
                                d2FragmentAllInfoDialog.show(fragmentManager, "Sample Fragment");
                                if (isDetailSeenBefore) {
                                    tapForDetailText.setVisibility(View.GONE);
                                    userPreferencesEditor.putBoolean("show_detail_text_d2", false);
                                    userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                    userPreferencesEditor.commit();
                                } else {
                                    if (!isReviewAndRatingSeen) {
                                        tapForDetailText.setVisibility(View.GONE);
                                        userPreferencesEditor.putBoolean("is_review_and_rating_seen_before", true);
                                        userPreferencesEditor.commit();
                                    }
                                }
                                mContainer.stopShimmerAnimation();
                                mHandler.removeCallbacks(runnable);
                            } else {
                                Toast.makeText(getContext(), "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        // Quest types outside this list do nothing on tap, consistent with their
                        // not shimmering.
                        case "Quests":
                            if (characterInfoForDetail.getD2SelectedItem().getItemTypeName().equals("Quest Step") || characterInfoForDetail.getD2SelectedItem().getItemTypeName().contains("Bounty") ||
                                    characterInfoForDetail.getD2SelectedItem().getItemTypeName().contains("Bounties") || characterInfoForDetail.getD2SelectedItem().getItemTypeName().equals("Forge Vessel") ||
                                    characterInfoForDetail.getD2SelectedItem().getItemTypeName().equals("Key Mold") || characterInfoForDetail.getD2SelectedItem().getItemTypeName().equals("Container") ||
                                    characterInfoForDetail.getD2SelectedItem().getItemTypeName().equals("Trials Passage")) {
                                FragmentManager fm2 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                D2FragmentQuestDialog d2FragmentQuestDialog = new D2FragmentQuestDialog();
                                d2FragmentQuestDialog.show(fm2, "Sample Fragment");

                                mContainer.stopShimmerAnimation();
                                mHandler.removeCallbacks(runnable);
                            }
                            break;
                        default:
                            break;
                    }


                }
            });

            buttonEquip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The equip listener gets no arguments and the dialog closes right after the
                    // call returns.
                    mEquipListener.onEquipButtonPressed();
                    dismiss();
                }
            });

            final CharacterInfoSingleton characterInfoForClicks = characterInfo;
            final EditText quantityInputFinal = quantityEntry;


            otherChar1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty entry, validation is skipped and the empty string is passed
                    // on. With text, it must parse to between 1 and the stack size. For a stack of
                    // 10: "5" transfers "5", "12" shows the over-limit error, and "0" shows the
                    // must-be-positive error, and errors keep the dialog open.
                    if (!quantityInputFinal.getText().toString().equals("")) {
                        if (Integer.parseInt(quantityInputFinal.getText().toString()) <=
                                characterInfoForClicks.getD2SelectedItem().getQuantity() &&
                                Integer.parseInt(quantityInputFinal.getText().toString()) > 0) {
                            // The quantity goes to the listener as the raw entry text, not the
                            // parsed number.
                            mTransferListener.onTransferButtonPressed(otherCharIds.get(0).getCharacterId(), quantityInputFinal.getText().toString());
                            dismiss();
                        } else {
                            if (Integer.parseInt(quantityInputFinal.getText().toString()) >
                                    characterInfoForClicks.getD2SelectedItem().getQuantity()) {
                                quantityInputFinal.setError("You cannot transfer more than you have.");
                            } else {
                                quantityInputFinal.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(otherCharIds.get(0).getCharacterId(), quantityInputFinal.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same rules as the first banner, targeting the second other character. It is only
            // reachable when two other characters exist, since the banner is hidden otherwise.
            otherChar2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!quantityInputFinal.getText().toString().equals("")) {
                        if (Integer.parseInt(quantityInputFinal.getText().toString()) <=
                                characterInfoForClicks.getD2SelectedItem().getQuantity() &&
                                Integer.parseInt(quantityInputFinal.getText().toString()) > 0) {
                            mTransferListener.onTransferButtonPressed(otherCharIds.get(1).getCharacterId(), quantityInputFinal.getText().toString());
                            dismiss();
                        } else {
                            if (Integer.parseInt(quantityInputFinal.getText().toString()) >
                                    characterInfoForClicks.getD2SelectedItem().getQuantity()) {
                                quantityInputFinal.setError("You cannot transfer more than you have.");
                            } else {
                                quantityInputFinal.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(otherCharIds.get(1).getCharacterId(), quantityInputFinal.getText().toString());
                        dismiss();
                    }
                }
            });

            // Long-press transfer-and-equip is offered only for buckets that can be equipped. This
            // list is the same one that decides whether the hint layout shows.
            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons") || bucketName.equals("Ghost") ||
                    bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") ||
                    bucketName.equals("Class Armor") || bucketName.equals("Ships") || bucketName.equals("Vehicle")) {

                otherChar1Layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(otherCharIds.get(0).getCharacterId());
                        dismiss();
                        // Returning true consumes the long press, so the banner's ordinary click
                        // transfer does not also fire.
                        return true;
                    }
                });

                otherChar2Layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(otherCharIds.get(1).getCharacterId());
                        dismiss();
                        return true;

                    }
                });
            }

            buttonTransferToVault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same quantity rules as the banners, but names the destination with
                    // the selected character's own id rather than one from otherCharIds. That is
                    // how the listener can tell a vault move apart from a move to another
                    // character.
                    if (!quantityInputFinal.getText().toString().equals("")) {
                        if (Integer.parseInt(quantityInputFinal.getText().toString()) <=
                                characterInfoForClicks.getD2SelectedItem().getQuantity() &&
                                Integer.parseInt(quantityInputFinal.getText().toString()) > 0) {
                            mTransferListener.onTransferButtonPressed(characterInfoForClicks.getCharacterList().get(characterInfoForClicks.getSelectedCharacter()).getCharacterId(),
                                    quantityInputFinal.getText().toString());
                            dismiss();
                        } else {
                            if (Integer.parseInt(quantityInputFinal.getText().toString()) >
                                    characterInfoForClicks.getD2SelectedItem().getQuantity()) {
                                quantityInputFinal.setError("You cannot transfer more than you have.");
                            } else {
                                quantityInputFinal.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(characterInfoForClicks.getCharacterList().get(characterInfoForClicks.getSelectedCharacter()).getCharacterId(),
                                quantityInputFinal.getText().toString());
                        dismiss();
                    }
                }
            });

            retrievePostmaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole selected item object, so the listener needs no separate
                    // lookup.
                    mPullFromPostmasterListener.onPulledFromPostmaster(characterInfoForClicks.getD2SelectedItem());
                    dismiss();
                }
            });

            // Three close buttons exist because the equip/close row and the postmaster row each
            // have their own, plus one more in the layout. All of them just dismiss.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            buttonCloseOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            closePostmasterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // The base implementation is called after all wiring, on both the normal and the skipped
        // path.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The same membership check as in onViewCreated, so the window is resized only when the
        // dialog was actually filled in.
        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        String membershipType = characterInfo.getMembershipType().toString();

        if (!membershipType.equals("-5")) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width, height wraps the content
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Reapplying the modified attributes is what makes the width change take effect on the
            // dialog window.
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
        // Call super onResume after sizing
        super.onResume();
    }

    /**
     * Ends the shimmer pass: it stops the shimmer, sets the container's alpha to 1, and runs a 200
     * ms fade from 0.75 to 1. fillAfter keeps the end state. Any exception, such as running after
     * mContainer became unusable, is only printed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                mContainer.stopShimmerAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.75f, 1.0f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setFillAfter(true);
                mContainer.setAlpha(1.0f);
                mContainer.startAnimation(alphaAnimation);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Removes the pending fade so it cannot run after the fragment is destroyed. The container can
     * be null when onViewCreated took the skipped membership path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);

        if (mContainer != null) {
            mContainer.stopShimmerAnimation();
        }
    }
}
