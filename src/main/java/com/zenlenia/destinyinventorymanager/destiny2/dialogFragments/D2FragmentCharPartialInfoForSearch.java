/*
 * Shows a dialog for the item held as the selected item in CharacterInfoSingleton, and lets the
 * user transfer it, equip it, transfer and equip it in one step, toggle its lock, or open a deeper
 * detail dialog. onCreateView inflates the layout and creates the CommonFunctions helper.
 * onViewCreated then reads the selected item and the character list, chooses which banners and
 * buttons show from the bucket name and whether the item is in the vault, and wires handlers that
 * report the user's choice to host-set callbacks before dismissing. A Handler-posted runnable ends
 * a one-shot icon shimmer, and onDestroy cancels it.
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
 * Everything shown is read from CharacterInfoSingleton when the view is created, not from fragment
 * arguments. The singleton's selected item and character list must be set before this dialog is
 * shown, and the host must register its callbacks before the user can tap anything.
 */
public class D2FragmentCharPartialInfoForSearch extends DialogFragment {

    /**
     * The transfer, equip and transfer-and-equip handlers call their listener directly, while the
     * lock handler checks its listener for null first.
     */
    private TransferButtonPressedListener mTransferListener;
    private EquipButtonPressedListener mEquipListener;
    private TransferAndEquipButtonPressedListener mTransferAndEquipListener;
    private LockStateChangedListener mLockStateChangedListener;

    /**
     * A banner tap or the vault button reports through this listener and then dismisses the
     * dialog.
     */
    public void setTransferButtonListener(TransferButtonPressedListener transferListener){
        mTransferListener = transferListener;
    }

    /**
     * Used only by the equip button, which then dismisses the dialog.
     */
    public void setEquipButtonPressedListener(EquipButtonPressedListener equipListener){
        mEquipListener = equipListener;
    }

    /**
     * Used only by the long-press handlers, which are installed just for equippable buckets.
     */
    public void setTransferAndEquipButtonPressedListener(TransferAndEquipButtonPressedListener transferAndEquipListener) {
        mTransferAndEquipListener = transferAndEquipListener;
    }

    /**
     * Optional: when it is unset, a lock change still goes to the API object but no one is
     * notified.
     */
    public void setLockStateChangedListener(LockStateChangedListener lockStateChangedListener) {mLockStateChangedListener = lockStateChangedListener;}

    /**
     * Created in onCreateView and first used in onViewCreated, so it relies on the fragment
     * lifecycle calling those two in that order.
     */
    private CommonFunctions mCommonFunctions;

    /**
     * Allows only one lock request at a time. A tap clears it, and the API object's lock callback
     * sets it again. Taps made while it is false only show a wait toast.
     */
    private boolean isItemLockButtonEnabled = true;


    /**
     * isVault is true only for the vault button, which also passes the vault id string as the
     * target. quantity is the raw text of the quantity field and may be empty.
     */
    public interface TransferButtonPressedListener{
        void onTransferButtonPressed(boolean isVault, String targetCharacter, String currentCharacter, String quantity);
    }

    /**
     * Carries no arguments, so the host works out which item to equip from its own state.
     */
    public interface EquipButtonPressedListener{
        void onEquipButtonPressed();
    }

    /**
     * Every call in this class passes "1" as the quantity.
     */
    public interface TransferAndEquipButtonPressedListener{
        void onTransferAndEquipButtonPressed(String targetCharacterId, String currentCharacterId, String quantity);
    }

    /**
     * isLocked is the new state: the negation of the lock flag read just before the request was
     * sent.
     */
    public interface LockStateChangedListener {
        void onLockStateChanged(D2ItemCompleteDefinition d2ItemCompleteDefinition, boolean isLocked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content view, and
        // DialogFragment sets that view only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the dialog attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.d2_fragment_char_partial_detail_for_search_dialog_layout, container, false);

        mCommonFunctions = new CommonFunctions(getContext());

        return rootView;
    }

    /**
     * Set in onViewCreated only when the membership check passes, so it can still be null in
     * onDestroy, which checks for that.
     */
    private ShimmerFrameLayout mContainer;
    /**
     * Built with the looper of the thread that constructs the fragment, normally the main thread,
     * so the runnable can touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Ends the single shimmer pass. It is posted 600 ms after the shimmer starts, which matches
     * the shimmer duration. It stops the shimmer and fades the container from 0.75, the shimmer's
     * base alpha, up to 1.0 over 200 ms. Any exception is printed, not thrown.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                mContainer.stopShimmerAnimation();
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.75f, 1.0f);
                fadeInAnimation.setDuration(200);
                // fillAfter keeps the final 1.0 alpha of the animation once it ends.
                fadeInAnimation.setFillAfter(true);
                // The view alpha jumps to full at once, and the animation draws the visible ramp
                // from 0.75 to 1.0 on top of it.
                mContainer.setAlpha(1.0f);
                mContainer.startAnimation(fadeInAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does all the binding. When the membership type string is "-5", nothing is bound or wired,
     * and the inflated layout shows as it is. Otherwise it sets visibility by bucket, fills the
     * header text and icons, fills the banners according to the character list size, starts the
     * shimmer for buckets that can drill down, and installs every click handler.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        TextView dialogTitle = rootView.findViewById(R.id.title);
        TextView powerLevel = rootView.findViewById(R.id.selectedItem_lightLevel);
        TextView legendaryLevel = rootView.findViewById(R.id.selectedItem_requiredLevel);
        TextView descriptionText = rootView.findViewById(R.id.selectedItem_description);
        final TextView transferTitle = rootView.findViewById(R.id.transfer_title);
        TextView equipButton = rootView.findViewById(R.id.button_equip);

        ImageView iconBox = rootView.findViewById(R.id.icon);
        ImageView iconWatermark = rootView.findViewById(R.id.icon_watermark_icon);

        // Three banner slots are filled by position in the character list, not by the class each
        // character has.
        final TextView classHunter = rootView.findViewById(R.id.transfer_class_name1);
        final TextView classWarl = rootView.findViewById(R.id.transfer_class_name2);
        final TextView classTit = rootView.findViewById(R.id.transfer_class_name3);

        // Each of these shows the race and gender of its slot's character.
        final TextView hunterNHML = rootView.findViewById(R.id.transfer_racegender_name1);
        final TextView warlNHML = rootView.findViewById(R.id.transfer_racegender_name2);
        final TextView titNHML = rootView.findViewById(R.id.transfer_racegender_name3);

        // Each of these shows getNormalLevel() of its slot's character.
        final TextView hunterMHNML = rootView.findViewById(R.id.transfer_level1);
        final TextView warlMHNML = rootView.findViewById(R.id.transfer_level2);
        final TextView titMHNML = rootView.findViewById(R.id.transfer_level3);

        // Each of these shows getLightLevel() of its slot's character.
        final TextView hunterLight = rootView.findViewById(R.id.transfer_lightlevellevel1);
        final TextView warlLight = rootView.findViewById(R.id.transfer_lightlevellevel2);
        final TextView titLight = rootView.findViewById(R.id.transfer_lightlevellevel3);

        final ImageView hunterEmblem = rootView.findViewById(R.id.other_char1_emblem);
        final ImageView warlEmblem = rootView.findViewById(R.id.other_char2_emblem);
        final ImageView titEmblem = rootView.findViewById(R.id.other_char3_emblem);

        final RelativeLayout charLayoutHunter = rootView.findViewById(R.id.other_char1_layout);
        final RelativeLayout charLayoutWarl = rootView.findViewById(R.id.other_char2_layout);
        final RelativeLayout charLayoutTit = rootView.findViewById(R.id.other_char3_layout);

        TextView transferToVault = rootView.findViewById(R.id.button_transferToVault);
        // Both of these close buttons only dismiss the dialog.
        TextView scrapItem = rootView.findViewById(R.id.button_close);
        TextView scrapItemOther = rootView.findViewById(R.id.button_closeOther);


        TextView itemTypeName = rootView.findViewById(R.id.selected_itemTypeName);
        ImageView damageTypeIcon = rootView.findViewById(R.id.selected_item_damageType_icon);
        ImageView ammoTypeIcon = rootView.findViewById(R.id.selected_item_ammoType_icon);
        ImageView helpButton = rootView.findViewById(R.id.transfer_help_button);
        LinearLayout damageTypeImageContainer = rootView.findViewById(R.id.selected_item_damageType_layout);
        LinearLayout ammoTypeImageContainer = rootView.findViewById(R.id.selected_item_ammoType_layout);
        FrameLayout transferBannerLayout = rootView.findViewById(R.id.transfer_banner_layout);

        // The quantity field is made visible only for stackable buckets, but every transfer
        // handler reads its text.
        final EditText quantity = rootView.findViewById(R.id.entry_quantity);
        // post defers the focus request until the view is attached and laid out, because it is not
        // yet attached while onViewCreated runs.
        quantity.post(new Runnable() {
            @Override
            public void run() {
                quantity.requestFocus();
            }
        });

        LinearLayout equipAndCloseLayout = rootView.findViewById(R.id.layout_equipAndClose);
        // This row replaces the equip and close row for items in the Lost Items bucket.
        LinearLayout closeAndRetrieveLayout = rootView.findViewById(R.id.layout_retrieve_close_postmaster);
        TextView retrieveButton = rootView.findViewById(R.id.button_retrieve_postmaster);
        TextView closePostmasterButton = rootView.findViewById(R.id.button_close_postmaster);

        final TextView locationInfo = rootView.findViewById(R.id.item_location_info_text);

        final ImageView itemLockImage = rootView.findViewById(R.id.lock_image);

        // The membership type is turned into a string only so it can be compared with "-5" here
        // and in onResume.
        final String membershipType = characterInfoSingleton.getMembershipType().toString();
        // The icon click handler reads this same preference file again to get its feature toggles
        // at tap time.
        SharedPreferences prefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();

        if(!membershipType.equals("-5")){
            String bucketName = characterInfoSingleton.getD2SelectedItem().getBucketName();
            final String topLevelItemHash = characterInfoSingleton.getD2SelectedItem().getDamageTypeHash();
            final String itemType = characterInfoSingleton.getD2SelectedItem().getItemTypeName();
            final String itemName = characterInfoSingleton.getD2SelectedItem().getItemName();
            final boolean isHighLight = characterInfoSingleton.getD2SelectedItem().isHighLightedObjective();
            final boolean isMasterwork = characterInfoSingleton.getD2SelectedItem().isMasterwork();
            // For Lost Items, all transfer and equip controls are hidden. bucketName is then
            // replaced by the bucket CommonFunctions derives from the damage-type hash, item type
            // and name, so the later bucket-based branches style and shimmer the item by its own
            // category.
            if(bucketName.equals("Lost Items")){
                equipAndCloseLayout.setVisibility(View.GONE);
                closeAndRetrieveLayout.setVisibility(View.VISIBLE);
                bucketName = mCommonFunctions.reassignBucketName(topLevelItemHash, itemType, itemName); //reassign bucket
                transferBannerLayout.setVisibility(View.GONE);
                charLayoutHunter.setVisibility(View.GONE);
                charLayoutWarl.setVisibility(View.GONE);
                charLayoutTit.setVisibility(View.GONE);
                locationInfo.setVisibility(View.GONE);
                transferToVault.setVisibility(View.GONE);
                equipButton.setVisibility(View.INVISIBLE);
            }
            // This is a boxed Integer compared with -1 below. A value of -1 hides the power line
            // and turns off both the shimmer and the detail dialog for weapons and armor.
            final Integer itemLightLevel = characterInfoSingleton.getD2SelectedItem().getLightLevel();

            // An item that is already equipped can't be equipped again. INVISIBLE keeps the
            // button's space, so the button row does not shift.
            if(characterInfoSingleton.isEquippedItem()){
                equipButton.setVisibility(View.INVISIBLE);
            }

            // Defaults to true when the key has never been written.
            final boolean showDetailText = prefs.getBoolean("show_detail_text_d2", true);

            // This runs only while did_automatically_scroll_tabs is false. With detail text off,
            // is_new_user_or_not becomes false and the scroll flag stays false, so this block runs
            // again next time. With detail text on, both flags become true and the block never
            // runs again. commit writes synchronously.
            if(!prefs.getBoolean("did_automatically_scroll_tabs", false)) {
                if (!showDetailText) {
                    edit.putBoolean("is_new_user_or_not", false);
                    edit.commit();
                } else {
                    edit.putBoolean("did_automatically_scroll_tabs", true);
                    edit.putBoolean("is_new_user_or_not", true);
                    edit.commit();
                }
            }

            // For stackable buckets: a vault item keeps the banners so it can be moved out, while
            // an item on a character hides them. The quantity field is prefilled with the whole
            // stack count, and the help icon is hidden.
            if(bucketName.equals("Modifications") || bucketName.equals("Consumables") || bucketName.equals("Shaders")){

                // "character_id_vault" is the character id used for items in the vault, and the
                // vault button also sends it as its target.
                if(characterInfoSingleton.getD2SelectedItem().getCharacterId().equals("character_id_vault")) {
                    locationInfo.setText("This item is in your vault");
                }else{
                    locationInfo.setText("This item is on your character(s)");
                    charLayoutHunter.setVisibility(View.GONE);
                    charLayoutWarl.setVisibility(View.GONE);
                    charLayoutTit.setVisibility(View.GONE);
                }
                equipButton.setVisibility(View.INVISIBLE);
                quantity.setVisibility(View.VISIBLE);
                quantity.setText(characterInfoSingleton.getD2SelectedItem().getQuantity().toString());
                helpButton.setVisibility(View.GONE);
            }
            // Weapons get damage-type and ammo-type icons, but not when the item name contains
            // "Engram".
            if(bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")) {
                if (!itemName.contains("Engram")) {
                    mCommonFunctions.getDamageTypeFromHash(damageTypeIcon);
                    damageTypeImageContainer.setVisibility(View.VISIBLE);
                    mCommonFunctions.getAmmoTypeFromEnum(ammoTypeIcon);
                    ammoTypeImageContainer.setVisibility(View.VISIBLE);
                }
            }
            // The typeface is loaded from assets each time the dialog is built.
            dialogTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf"));
            dialogTitle.setText(characterInfoSingleton.getD2SelectedItem().getItemName());

            // Colors the title, the transfer header, the equip button, the retrieve button and the
            // help icon together by item rarity.
            mCommonFunctions.setColorSchemeByRarity(dialogTitle, transferTitle, equipButton, retrieveButton, helpButton);

            //set power level
            if (characterInfoSingleton.getD2SelectedItem().getLightLevel() != -1) {
                if (!bucketName.equals("Subclass")){
                    powerLevel.setText("Power Level: " + characterInfoSingleton.getD2SelectedItem().getLightLevel().toString());
                }
                else{
                    powerLevel.setVisibility(View.GONE);
                }
            } else {
                powerLevel.setVisibility(View.GONE);
            }

            //set item type
            final String finalBucketName = bucketName;
            // For armor the label is tier, class and type. For example, tier "T", class text "C"
            // and type "X" give "T - C X". Subclasses show only their type, and every other bucket
            // shows "tier type".
            if (finalBucketName.equals("Helmet") || finalBucketName.equals("Gauntlets") || finalBucketName.equals("Chest Armor") || finalBucketName.equals("Leg Armor")) {
                itemTypeName.setText(characterInfoSingleton.getD2SelectedItem().getTierTypeName() + " - " + mCommonFunctions.getClassNameAsText(characterInfoSingleton.getD2SelectedItem().getClassType()) + " " + characterInfoSingleton.getD2SelectedItem().getItemTypeName());
            } else if (finalBucketName.equals("Subclass")){
                itemTypeName.setText(characterInfoSingleton.getD2SelectedItem().getItemTypeName());
            }
            else {
                itemTypeName.setText(characterInfoSingleton.getD2SelectedItem().getTierTypeName() + " " + characterInfoSingleton.getD2SelectedItem().getItemTypeName());
            }

            //set description
            descriptionText.setText(characterInfoSingleton.getD2SelectedItem().getDescription());

            // The item's icon path is relative, so it is appended to a fixed host prefix before
            // Picasso loads it.
            Picasso.with(getContext()).load("https://www.bungie.net" + characterInfoSingleton.getD2SelectedItem().getIconUrl()).into(iconBox);
            // This path means the item has no watermark, so the overlay is hidden instead of being
            // loaded.
            if (!characterInfoSingleton.getD2SelectedItem().getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
                Picasso.with(getContext()).load("https://www.bungie.net" + characterInfoSingleton.getD2SelectedItem().getWatermarkUrl()).placeholder(R.drawable.transparent_placeholder_96x96).into(iconWatermark);
                iconWatermark.setVisibility(View.VISIBLE);

            } else {
                iconWatermark.setVisibility(View.GONE);
            }
            // Engrams and subclasses keep their default borders. A highlighted objective takes
            // priority over masterwork for the outer border. The watermark gets its own masterwork
            // border separately, so a highlighted masterwork item shows both.
            if (!finalBucketName.equals("Engrams") && !(finalBucketName.equals("Subclass"))) {
                if (isHighLight) {
                    iconBox.setBackgroundResource(R.drawable.border_highlighted_objective);
                } else if (isMasterwork) {
                    iconBox.setBackgroundResource(R.drawable.border_complete);
                } else {
                    iconBox.setBackgroundResource(R.drawable.border_not_complete);
                }

                if (isMasterwork) {
                    iconWatermark.setBackgroundResource(R.drawable.border_masterwork_inside);
                } else {
                    // Resource id 0 clears any background left over on the watermark.
                    iconWatermark.setBackgroundResource(0);
                }
            }

            // Sets the initial lock icon from the item's tier, bucket, lock flag and identity. The
            // bucket used here is the possibly reassigned one.
            mCommonFunctions.setItemLockStatus(itemLockImage,characterInfoSingleton.getD2SelectedItem().getTierTypeName(), bucketName, characterInfoSingleton.getD2SelectedItem().isLocked(), topLevelItemHash, itemType, itemName);
            // One API object is shared by every lock tap on this dialog.
            final DestinyApiCallObject apiCallObject = new DestinyApiCallObject(getContext());

            itemLockImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made while a request is pending show a toast and do not start a second
                    // request.
                    if(isItemLockButtonEnabled){
                        isItemLockButtonEnabled = false;
                        // Read before the request so that the reported new state is its negation.
                        // For example, locked true is reported as false.
                        final boolean lockState = characterInfoSingleton.getD2SelectedItem().isLocked();
                        // The request gets the lock icon view, and the same tier, bucket, name,
                        // type and hash details used to draw it.
                        apiCallObject.changeItemLockState(characterInfoSingleton.getD2SelectedItem().getItemId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), characterInfoSingleton.getD2SelectedItem().isLocked(), itemLockImage, characterInfoSingleton.getD2SelectedItem().getTierTypeName(), characterInfoSingleton.getD2SelectedItem().getBucketName(), characterInfoSingleton.getD2SelectedItem().getItemName(), itemType, topLevelItemHash, true);
                        // Registered after each request starts, replacing any earlier listener.
                        // The listener re-enables tapping and passes the new state to the host.
                        apiCallObject.setDestinyItemLockListener(new DestinyApiCallObject.DestinyItemLockListener() {
                            @Override
                            public void onItemLockChanged() {
                                isItemLockButtonEnabled = true;
                                if(mLockStateChangedListener != null){
                                    mLockStateChangedListener.onLockStateChanged(characterInfoSingleton.getD2SelectedItem(), !lockState);
                                }
                            }
                        });
                    }else{
                        Toast.makeText(getContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //init help button press
            transferBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The help dialog opens only when the help icon is visible. Stackable buckets
                    // hide that icon, so tapping their banner strip does nothing.
                    if(helpButton.getVisibility() == View.VISIBLE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Transfer Info");
                        builder.setMessage("TAP the character banners once to transfer an item.\n\nTAP and HOLD to transfer an item and equip it at the destination character.")
                                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        final AlertDialog dialogNotification = builder.create();
                        // Dialog buttons exist only once the dialog is shown, so their text color
                        // is set in the show listener.
                        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                dialogNotification.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                dialogNotification.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                            }
                        });
                        dialogNotification.show();
                    }

                }
            });


            // This label names the character holding the item. For example, race R, gender G,
            // class C and light 300 give "R G C (300)". It stays empty when no character id
            // matches, as with the vault id.
            String className = "";
            String activeCharId = characterInfoSingleton.getD2SelectedItem().getCharacterId();
            // Holds every character except the holder, in list order. Banner slot N maps to index
            // N, and the click and long-press handlers rely on that mapping.
            final ArrayList<CharacterInfoObject> unselectedCharList = new ArrayList<>();
            for (int i = 0; i < characterInfoSingleton.getCharacterList().size(); i++) {
                if(activeCharId.equals(characterInfoSingleton.getCharacterList().get(i).getCharacterId())){
                    className = characterInfoSingleton.getCharacterList().get(i).getRaceName() + " " + characterInfoSingleton.getCharacterList().get(i).getGenderName() + " " + characterInfoSingleton.getCharacterList().get(i).getClassName() + " ("+characterInfoSingleton.getCharacterList().get(i).getLightLevel()+")";

                }
            }
            // Stackable buckets already got their location text above. For the vault, this text is
            // replaced further down.
            if(!bucketName.equals("Modifications") && !bucketName.equals("Consumables") && !bucketName.equals("Shaders")) {
                if (characterInfoSingleton.isEquippedItem() == true) {
                    locationInfo.setText("This item is equipped on " + className);
                } else {
                    locationInfo.setText("This item is un-equipped on " + className);
                }
            }

            // No character id equals the vault id, so for a vault item this list holds every
            // character in the original order.
            for (int j = 0; j < characterInfoSingleton.getCharacterList().size(); j++) {
                if(!characterInfoSingleton.getCharacterList().get(j).getCharacterId().equals(activeCharId)){
                    unselectedCharList.add(characterInfoSingleton.getCharacterList().get(j));
                }

            }


            //init transfer

            if (!activeCharId.equals("character_id_vault")) {

                switch (unselectedCharList.size()) {
                    // One other character fills slot 0, and the other two slots are hidden.
                    case 1: {

                        mCommonFunctions.loadImageIntoBackground(charLayoutHunter, hunterEmblem, unselectedCharList.get(0).getBackgroundUrl(), unselectedCharList.get(0).getEmblemUrl(), getContext());

                        classHunter.setText(unselectedCharList.get(0).getClassName());

                        hunterNHML.setText(unselectedCharList.get(0).getRaceName()+ " " + unselectedCharList.get(0).getGenderName());

                        hunterMHNML.setText(unselectedCharList.get(0).getNormalLevel());

                        hunterLight.setText(unselectedCharList.get(0).getLightLevel());


                        charLayoutWarl.setVisibility(View.GONE);
                        charLayoutTit.setVisibility(View.GONE);
                        break;
                    }
                    // Two other characters fill slots 0 and 1, and the third slot is hidden.
                    case 2: {

                        mCommonFunctions.loadImageIntoBackground(charLayoutHunter, hunterEmblem, unselectedCharList.get(0).getBackgroundUrl(), unselectedCharList.get(0).getEmblemUrl(), getContext());

                        classHunter.setText(unselectedCharList.get(0).getClassName());

                        hunterNHML.setText(unselectedCharList.get(0).getRaceName()+ " " + unselectedCharList.get(0).getGenderName());

                        hunterMHNML.setText(unselectedCharList.get(0).getNormalLevel());

                        hunterLight.setText(unselectedCharList.get(0).getLightLevel());

                        mCommonFunctions.loadImageIntoBackground(charLayoutWarl, warlEmblem, unselectedCharList.get(1).getBackgroundUrl(), unselectedCharList.get(1).getEmblemUrl(), getContext());

                        classWarl.setText(unselectedCharList.get(1).getClassName());

                        warlNHML.setText(unselectedCharList.get(1).getRaceName()+ " " + unselectedCharList.get(1).getGenderName());

                        warlMHNML.setText(unselectedCharList.get(1).getNormalLevel());

                        warlLight.setText(unselectedCharList.get(1).getLightLevel());


                        charLayoutTit.setVisibility(View.GONE);
                        break;
                    }
                    // There is only one character, so there is nowhere to transfer to, and the
                    // whole banner strip is hidden.
                    case 0: {
                        charLayoutHunter.setVisibility(View.GONE);
                        charLayoutWarl.setVisibility(View.GONE);
                        charLayoutTit.setVisibility(View.GONE);
                        transferBannerLayout.setVisibility(View.GONE);

                        break;
                    }
                }
            } else {
                // A vault item can't be equipped or sent to the vault, and every character is a
                // possible target. The banners are filled from the full list, which has the same
                // order as unselectedCharList here, so the handlers' indexes still line up.
                transferToVault.setVisibility(View.GONE);
                equipButton.setVisibility(View.INVISIBLE);
                locationInfo.setText("This item is in your vault");


                List<CharacterInfoObject> myCharList = characterInfoSingleton.getCharacterList();

                // Up to three characters fill the slots in order, and unused slots are hidden. Any
                // other size leaves the layout defaults.
                switch (myCharList.size()) {
                    case 1: {

                        mCommonFunctions.loadImageIntoBackground(charLayoutHunter, hunterEmblem, myCharList.get(0).getBackgroundUrl(), myCharList.get(0).getEmblemUrl(), getContext());

                        classHunter.setText(myCharList.get(0).getClassName());

                        hunterNHML.setText(myCharList.get(0).getRaceName()+ " " + myCharList.get(0).getGenderName());

                        hunterMHNML.setText(myCharList.get(0).getNormalLevel());

                        hunterLight.setText(myCharList.get(0).getLightLevel());


                        charLayoutWarl.setVisibility(View.GONE);
                        charLayoutTit.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {

                        mCommonFunctions.loadImageIntoBackground(charLayoutHunter, hunterEmblem, myCharList.get(0).getBackgroundUrl(), myCharList.get(0).getEmblemUrl(), getContext());

                        classHunter.setText(myCharList.get(0).getClassName());

                        hunterNHML.setText(myCharList.get(0).getRaceName()+ " " + myCharList.get(0).getGenderName());

                        hunterMHNML.setText(myCharList.get(0).getNormalLevel());

                        hunterLight.setText(myCharList.get(0).getLightLevel());

                        mCommonFunctions.loadImageIntoBackground(charLayoutWarl, warlEmblem, myCharList.get(1).getBackgroundUrl(), myCharList.get(1).getEmblemUrl(), getContext());

                        classWarl.setText(myCharList.get(1).getClassName());

                        warlNHML.setText(myCharList.get(1).getRaceName()+ " " + myCharList.get(1).getGenderName());

                        warlMHNML.setText(myCharList.get(1).getNormalLevel());

                        warlLight.setText(myCharList.get(1).getLightLevel());


                        charLayoutTit.setVisibility(View.GONE);
                        break;
                    }
                    case 3: {

                        mCommonFunctions.loadImageIntoBackground(charLayoutHunter, hunterEmblem, myCharList.get(0).getBackgroundUrl(), myCharList.get(0).getEmblemUrl(), getContext());

                        classHunter.setText(myCharList.get(0).getClassName());

                        hunterNHML.setText(myCharList.get(0).getRaceName()+ " " + myCharList.get(0).getGenderName());

                        hunterMHNML.setText(myCharList.get(0).getNormalLevel());

                        hunterLight.setText(myCharList.get(0).getLightLevel());

                        mCommonFunctions.loadImageIntoBackground(charLayoutWarl, warlEmblem, myCharList.get(1).getBackgroundUrl(), myCharList.get(1).getEmblemUrl(), getContext());

                        classWarl.setText(myCharList.get(1).getClassName());

                        warlNHML.setText(myCharList.get(1).getRaceName()+ " " + myCharList.get(1).getGenderName());

                        warlMHNML.setText(myCharList.get(1).getNormalLevel());

                        warlLight.setText(myCharList.get(1).getLightLevel());


                        mCommonFunctions.loadImageIntoBackground(charLayoutTit, titEmblem, myCharList.get(2).getBackgroundUrl(), myCharList.get(2).getEmblemUrl(), getContext());

                        classTit.setText(myCharList.get(2).getClassName());

                        titNHML.setText(myCharList.get(2).getRaceName()+ " " + myCharList.get(2).getGenderName());

                        titMHNML.setText(myCharList.get(2).getNormalLevel());

                        titLight.setText(myCharList.get(2).getLightLevel());

                        break;
                    }
                }
            }

            // Assigned only on this path, which is why onDestroy checks for null.
            mContainer = rootView.findViewById(R.id.shimmer_view_container);

            //shimmer the icon of items that open a detail view
            switch (finalBucketName) {
                case "Kinetic Weapons":
                case "Energy Weapons":
                case "Power Weapons":
                    // Weapons and armor with a power level of -1 don't shimmer, because tapping
                    // their icon does nothing.
                    if (itemLightLevel != -1) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, 600);
                    }
                    break;
                case "Emblems":
                    mContainer.setRepeatCount(0);
                    mContainer.setBaseAlpha(0.75f);
                    mContainer.setDuration(600);
                    mContainer.startShimmerAnimation();
                    mHandler.postDelayed(runnable, 600);
                    break;
                case "Ghost":
                    mContainer.setRepeatCount(0);
                    mContainer.setBaseAlpha(0.75f);
                    mContainer.setDuration(600);
                    mContainer.startShimmerAnimation();
                    mHandler.postDelayed(runnable, 600);
                    break;
                case "Helmet":
                case "Gauntlets":
                case "Chest Armor":
                case "Leg Armor":
                case "Class Armor":
                    if (itemLightLevel != -1) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, 600);
                    }
                    break;
                case "Quests":
                    // Only quest steps and item types containing "Bounty" shimmer, which matches
                    // the icon click handler.
                    if (characterInfoSingleton.getD2SelectedItem().getItemTypeName().equals("Quest Step") || characterInfoSingleton.getD2SelectedItem().getItemTypeName().contains("Bounty")) {
                        mContainer.setRepeatCount(0);
                        mContainer.setBaseAlpha(0.75f);
                        mContainer.setDuration(600);
                        mContainer.startShimmerAnimation();
                        mHandler.postDelayed(runnable, 600);
                    }
                    break;
            }

            // Each dialog opened from here is shown on the activity's fragment manager on top of
            // this dialog, which stays open. Opening one also stops the shimmer and removes the
            // pending fade runnable.
            iconBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are read at tap time and default to true, so a change to the
                    // preferences applies without reopening the dialog.
                    boolean isWeaponDetailsEnabled = prefs.getBoolean("android_is_weapon_details_enabled",true);
                    boolean isArmorDetailsEnabled = prefs.getBoolean("android_v2_is_armor_details_enabled",true);

                    switch (finalBucketName) {
                        case "Emblems":
                            // getContext() must be an AppCompatActivity for this cast to work.
                            FragmentManager manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                            D2FragmentEmblemDialog dialog = new D2FragmentEmblemDialog();
                            dialog.show(manager, "Sample Fragment");
                            mContainer.stopShimmerAnimation();
                            mHandler.removeCallbacks(runnable);
                            break;
                        case "Kinetic Weapons":
                        case "Energy Weapons":
                        case "Power Weapons":
                            if(isWeaponDetailsEnabled) {
                                // With the flag on but a power level of -1, the tap does nothing
                                // and shows no toast.
                                if (itemLightLevel != -1) {
                                    FragmentManager manager1 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    D2FragmentAllInfoDialog dialog1 = new D2FragmentAllInfoDialog();
                                    dialog1.show(manager1, "Sample Fragment");
                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);
                                }
                            }else{
                                Toast.makeText(getContext(), "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "Ghost":
                            // Ghost items use the weapon-details flag, not a flag of their own.
                            if(isWeaponDetailsEnabled) {
                                FragmentManager manager10 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                D2FragmentAllInfoDialog dialog10 = new D2FragmentAllInfoDialog();
                                dialog10.show(manager10, "Sample Fragment");
                                mContainer.stopShimmerAnimation();
                                mHandler.removeCallbacks(runnable);
                            }else{
                                Toast.makeText(getContext(), "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "Helmet":
                        case "Gauntlets":
                        case "Chest Armor":
                        case "Leg Armor":
                        case "Class Armor":
                            if(isArmorDetailsEnabled){
                                // With the flag on but a power level of -1, the tap does nothing
                                // and shows no toast.
                                if (itemLightLevel != -1) {
                                    FragmentManager manager1 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                    D2FragmentAllInfoDialog dialog1 = new D2FragmentAllInfoDialog();
                                    dialog1.show(manager1, "Sample Fragment");
                                    mContainer.stopShimmerAnimation();
                                    mHandler.removeCallbacks(runnable);
                                }
                            }else{
                                Toast.makeText(getContext(), "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "Quests":
                            // Other quest items do nothing on tap.
                            if (characterInfoSingleton.getD2SelectedItem().getItemTypeName().equals("Quest Step") || characterInfoSingleton.getD2SelectedItem().getItemTypeName().contains("Bounty")) {
                                FragmentManager manager1 = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                                D2FragmentQuestDialog dialog1 = new D2FragmentQuestDialog();
                                dialog1.show(manager1, "Sample Fragment");
                                mContainer.stopShimmerAnimation();
                                mHandler.removeCallbacks(runnable);
                            }
                            break;
                    }
                }
            });

            equipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The host is notified first, and then the dialog closes.
                    mEquipListener.onEquipButtonPressed();
                    dismiss();

                }
            });


            // Transfers to slot 0. Empty text skips the checks and forwards an empty quantity.
            // Otherwise the value must be between 1 and the stack size. For example, with a stack
            // of 10, "10" transfers, "11" sets the too-many error and "0" sets the not-positive
            // error. An error keeps the dialog open.
            charLayoutHunter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    //initialize transfer function of first char
                    if(!quantity.getText().toString().equals("")) {
                        if (Integer.parseInt(quantity.getText().toString()) <= characterInfoSingleton.getD2SelectedItem().getQuantity() && Integer.parseInt(quantity.getText().toString())>0) {
                            mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(0).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                            dismiss();
                        } else if(Integer.parseInt(quantity.getText().toString()) > characterInfoSingleton.getD2SelectedItem().getQuantity()){
                            quantity.setError("You cannot transfer more than you have.");
                        }else{
                            quantity.setError("Quantity should be bigger than 0.");
                        }
                    }else {
                        mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(0).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same checks as the first banner, but it sends unselectedCharList index 1 as the
            // target.
            charLayoutWarl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    //initialize transfer function of second char
                    if(!quantity.getText().toString().equals("")) {
                        if (Integer.parseInt(quantity.getText().toString()) <= characterInfoSingleton.getD2SelectedItem().getQuantity() && Integer.parseInt(quantity.getText().toString())>0) {
                            mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(1).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                            dismiss();
                        } else if(Integer.parseInt(quantity.getText().toString()) > characterInfoSingleton.getD2SelectedItem().getQuantity()){
                            quantity.setError("You cannot transfer more than you have.");
                        }else{
                            quantity.setError("Quantity should be bigger than 0.");
                        }
                    }else {
                        mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(1).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same checks as the first banner, but it sends unselectedCharList index 2 as the
            // target.
            charLayoutTit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {




                    //initialize transfer function of third char
                    if(!quantity.getText().toString().equals("")) {
                        if (Integer.parseInt(quantity.getText().toString()) <= characterInfoSingleton.getD2SelectedItem().getQuantity() && Integer.parseInt(quantity.getText().toString())>0) {
                            mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(2).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                            dismiss();
                        } else if(Integer.parseInt(quantity.getText().toString()) > characterInfoSingleton.getD2SelectedItem().getQuantity()){
                            quantity.setError("You cannot transfer more than you have.");
                        }else{
                            quantity.setError("Quantity should be bigger than 0.");
                        }
                    }else {
                        mTransferListener.onTransferButtonPressed(false, unselectedCharList.get(2).getCharacterId(), characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                        dismiss();
                    }


                }
            });


            // Same checks as the banners, but with isVault true and the vault id string as the
            // target.
            transferToVault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {




                    //initialize transfer function to vault
                    if(!quantity.getText().toString().equals("")) {
                        if (Integer.parseInt(quantity.getText().toString()) <= characterInfoSingleton.getD2SelectedItem().getQuantity() && Integer.parseInt(quantity.getText().toString())>0) {
                            // The current character id comes from the selected item, so the host
                            // knows where the item is moving from.
                            mTransferListener.onTransferButtonPressed(true, "character_id_vault", characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                            dismiss();
                        } else if(Integer.parseInt(quantity.getText().toString()) > characterInfoSingleton.getD2SelectedItem().getQuantity()){
                            quantity.setError("You cannot transfer more than you have.");
                        }else{
                            quantity.setError("Quantity should be bigger than 0.");
                        }
                    }else {
                        mTransferListener.onTransferButtonPressed(true, "character_id_vault", characterInfoSingleton.getD2SelectedItem().getCharacterId(), quantity.getText().toString());
                        dismiss();
                    }


                }
            });

            // Long press is installed only for buckets whose items can be equipped, so stackable
            // buckets never reach the transfer-and-equip path.
            if(bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")
                    || bucketName.equals("Ghost") || bucketName.equals("Helmet") || bucketName.equals("Gauntlets") || bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") || bucketName.equals("Class Armor")
                    || bucketName.equals("Ships") || bucketName.equals("Vehicle")
                    ) {
                charLayoutHunter.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The quantity is fixed at "1". Returning true consumes the long press, so
                        // the plain click transfer does not also fire.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(unselectedCharList.get(0).getCharacterId(),characterInfoSingleton.getD2SelectedItem().getCharacterId(),"1");
                        dismiss();
                        return true;
                    }
                });

                charLayoutWarl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Uses slot index 1, the same as the second banner's click.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(unselectedCharList.get(1).getCharacterId(),characterInfoSingleton.getD2SelectedItem().getCharacterId(),"1");
                        dismiss();
                        return true;
                    }
                });

                charLayoutTit.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Uses slot index 2, the same as the third banner's click.
                        mTransferAndEquipListener.onTransferAndEquipButtonPressed(unselectedCharList.get(2).getCharacterId(),characterInfoSingleton.getD2SelectedItem().getCharacterId(),"1");
                        dismiss();
                        return true;
                    }
                });
            }



            // Only dismisses the dialog, and no host callback is called from here.
            retrieveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            scrapItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            scrapItemOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Closes the Lost Items button row without calling any callback.
            closePostmasterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dismiss(); }
            });
        }

        // The superclass call comes last, after all binding and wiring.
        super.onViewCreated(rootView, savedInstanceState);
    }

    /**
     * Each time the dialog resumes, it is stretched to the full screen width and its height wraps
     * the content. This is skipped for the same "-5" membership value that skips binding.
     */
    public void onResume() {
        String membershipType = CharacterInfoSingleton.getInstance().getMembershipType().toString();

        if (!membershipType.equals("-5")) {

            // getAttributes returns WindowManager.LayoutParams. Here it is held as the base type
            // and cast back when it is applied.
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }
        super.onResume();
    }

    /**
     * Removes a pending fade so it cannot run after destruction, and stops the shimmer. mContainer
     * is null when onViewCreated skipped binding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
        if(mContainer != null){
            mContainer.stopShimmerAnimation();
        }
    }
}
