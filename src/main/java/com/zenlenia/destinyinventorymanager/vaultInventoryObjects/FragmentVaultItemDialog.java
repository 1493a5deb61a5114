/*
 * Shows a dialog for the vault item currently selected in CharacterInfoSingleton, filling in its
 * title, tier colours, light level, type line, description and icon. It also lists up to three
 * characters as transfer destinations. All data is read from the singleton when the view is
 * created; nothing arrives through arguments. Tapping a character row checks the quantity field
 * against the item's stack, then passes that character's id and the quantity text to the listener
 * given to setTransferButtonListener. For eligible gear it also starts a detail request through
 * DestinyApiCallObject, and a tap on the icon opens FragmentItemAllDetail. onResume stretches the
 * dialog window to full width.
 */
package com.zenlenia.destinyinventorymanager.vaultInventoryObjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.charInventoryObjects.FragmentCharItemDetailDialog;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.FragmentItemAllDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads its state only from the singleton, so the selected item, selected character index and
 * character list must be filled in before the dialog is shown.
 */
public class FragmentVaultItemDialog extends DialogFragment {
    /**
     * Receives the destination character id and the quantity text once a row passes validation; it
     * stays null until setTransferButtonListener is called, and every row tap uses it.
     */
    private FragmentCharItemDetailDialog.TransferButtonPressedListener mTransferListener;

    /**
     * Callback shape for a transfer request: the receiving character's id and the quantity exactly
     * as typed.
     */
    public interface TransferButtonPressedListener{
        void onTransferButtonPressed(String charId, String quantity);
    }

    /**
     * Stores the callback used by all three character rows; set it after creating the dialog and
     * before the user can tap a row.
     */
    public void setTransferButtonListener(FragmentCharItemDetailDialog.TransferButtonPressedListener mListener) {
        this.mTransferListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the dialog's title bar; window features must be requested before the dialog's
        // content is set, so this runs before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated without attaching, because the DialogFragment places the returned view into the
        // dialog itself.
        return inflater.inflate(R.layout.fragment_vault_item_dialog_layout, container, false);
    }

    /**
     * Looks up every view first, then fills and wires them only when the membership type is not
     * "-5"; otherwise the layout stays as inflated and no click listeners are attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        CharacterInfoSingleton singleton = CharacterInfoSingleton.getInstance();

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView lightLevel = view.findViewById(R.id.selectedItem_lightLevel);
        TextView itemTierType = view.findViewById(R.id.selectedItem_itemTierType);
        TextView itemDescription = view.findViewById(R.id.selectedItem_description);
        TextView transferTextView = view.findViewById(R.id.transfer_title);

        ImageView iconImageView = view.findViewById(R.id.icon);

        TextView classNameText1 = view.findViewById(R.id.transfer_class_name1);
        TextView classNameText2 = view.findViewById(R.id.transfer_class_name2);
        TextView classNameText3 = view.findViewById(R.id.transfer_class_name3);
        TextView raceGenderText1 = view.findViewById(R.id.transfer_racegender_name1);
        TextView raceGenderText2 = view.findViewById(R.id.transfer_racegender_name2);
        TextView raceGenderText3 = view.findViewById(R.id.transfer_racegender_name3);
        TextView levelText1 = view.findViewById(R.id.transfer_level1);
        TextView levelText2 = view.findViewById(R.id.transfer_level2);
        TextView levelText3 = view.findViewById(R.id.transfer_level3);
        TextView lightLevelText1 = view.findViewById(R.id.transfer_lightlevellevel1);
        TextView lightLevelText2 = view.findViewById(R.id.transfer_lightlevellevel2);
        TextView lightLevelText3 = view.findViewById(R.id.transfer_lightlevellevel3);
        TextView closeButton = view.findViewById(R.id.button_close);
        TextView closeOtherButton = view.findViewById(R.id.button_closeOther);
        TextView itemTypeName = view.findViewById(R.id.selected_itemTypeName);
        TextView tapForDetailTextView = view.findViewById(R.id.vault_item_detail_info_tapForDetail);
        ImageView otherCharImageView1 = view.findViewById(R.id.other_char1_emblem);
        ImageView otherCharImageView2 = view.findViewById(R.id.other_char2_emblem);
        ImageView otherCharImageView3 = view.findViewById(R.id.other_char3_emblem);
        ImageView damageTypeImageView = view.findViewById(R.id.selected_item_damageType_icon);
        ImageView vaultItemDetailInfoIcon = view.findViewById(R.id.char_item_detail_info_icon);

        RelativeLayout otherCharRelativeLayout1 = view.findViewById(R.id.other_char1_layout);
        RelativeLayout otherCharRelativeLayout2 = view.findViewById(R.id.other_char2_layout);
        RelativeLayout otherCharRelativeLayout3 = view.findViewById(R.id.other_char3_layout);

        LinearLayout damageTypeLayout = view.findViewById(R.id.selected_item_damageType_layout);

        EditText quantityEntry = view.findViewById(R.id.entry_quantity);

        // Focus is requested from a posted runnable so it runs after the view has been attached
        // and laid out, not during this callback.
        quantityEntry.post(new Runnable() {
            @Override
            public void run() {
                quantityEntry.requestFocus();
            }
        });

        // Compares the membership type's string form with "-5"; any other value populates the
        // whole dialog.
        if(!singleton.getMembershipType().toString().equals("-5")){

            // The bucket name drives most branches below: the quantity field, the damage-type row,
            // the detail request, the animation, the icon tap and the type line all match these
            // exact strings.
            String itemType = singleton.getSelectedItem().getBucketName();
            String itemTierTypeName = singleton.getSelectedItem().getTierTypeName();

            // Only stackable buckets show the quantity field, pre-filled with the whole stack; for
            // example, 25 of a material shows "25". For other buckets no text is set here, so row
            // taps follow the empty-text path.
            if (itemType.equals("Materials") || itemType.equals("Consumables") || itemType.equals("Ornaments")){
                quantityEntry.setVisibility(View.VISIBLE);
                quantityEntry.setText(singleton.getSelectedItem().getQuantity().toString());
            }

            // The font is loaded from assets again each time the dialog's view is created.
            Typeface helveticaNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
            title.setTypeface(helveticaNeue);
            title.setText(singleton.getSelectedItem().getItemName());

            String itemName = singleton.getSelectedItem().getItemName();

            // Weapons show the damage-type row unless the item name contains "Engram", so engrams
            // kept in a weapon bucket have no damage icon row.
            if ((itemType.equals("Primary Weapons") || itemType.equals("Special Weapons") || itemType.equals("Heavy Weapons")) && !itemName.contains("Engram")){
                damageTypeLayout.setVisibility(View.VISIBLE);
            }

            // The editor is created here so the icon's click handler can clear the hint flag
            // later. When the keys are missing, accessToken defaults to an empty string and
            // detailSeen to true.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            String accessToken = sharedPreferences.getString("access_token","");
            boolean detailSeen = sharedPreferences.getBoolean("show_detail_text",true);

            // Gear buckets qualify for detail only when they have a light level (-1 means none)
            // and a tier other than Common. The same test appears again for the animation and for
            // the icon tap, so all three copies must change together.
            if (itemType.equals("Primary Weapons") || itemType.equals("Special Weapons") || itemType.equals("Heavy Weapons") || itemType.equals("Ghost") ||
                    itemType.equals("Helmet") || itemType.equals("Gauntlets") || itemType.equals("Chest Armor") || itemType.equals("Leg Armor") || itemType.equals("Class Armor")
                    || itemType.equals("Artifacts")){
                if (singleton.getSelectedItem().getLightLevel() != -1 && !itemTierTypeName.equals("Common")) {
                    // Requests the item's full details using the id of the character at the
                    // singleton's selected index; the call's return value is not used here.
                    DestinyApiCallObject apiCallObject = new DestinyApiCallObject(getContext());
                    apiCallObject.getSpecificItemDetails(singleton.getMembershipType(),
                            singleton.getMembershipId(),
                            singleton.getCharacterList().get(singleton.getSelectedCharacter()).getCharacterId(),
                            singleton.getSelectedItem().getItemId(), accessToken);

                    // The "tap for detail" hint stays visible until an icon tap commits false to
                    // show_detail_text.
                    if (detailSeen){
                        tapForDetailTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Each known hash picks one damage-type image, and any other hash matches no case and
            // leaves the icon view empty. A null hash would throw here, because a switch on a
            // String calls hashCode.
            String damageTypeHash = singleton.getSelectedItem().getDamageTypeHash();

            switch (damageTypeHash){
                case "2303181850":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/arc.png").into(damageTypeImageView);
                    break;
                case "1847026933":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/thermal.png").into(damageTypeImageView);
                    break;
                case "3454344768":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/void.png").into(damageTypeImageView);
                    break;
                case "3373582085":
                    Picasso.with(getContext()).load("https://www.bungie.net/img/destiny_content/damage_types/kinetic.png").into(damageTypeImageView);
                    break;
            }

            // The tier name sets matching background and text colours on both the title and the
            // transfer header. The default branch, though written first, runs only when no case
            // matches and uses the common colour. Legendary is the only tier with white text.
            switch (singleton.getSelectedItem().getTierTypeName()) {
                default:
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_common));
                    transferTextView.setBackgroundColor(getResources().getColor(R.color.item_color_common));
                    title.setTextColor(getResources().getColor(R.color.black));
                    transferTextView.setTextColor(getResources().getColor(R.color.black));
                    break;
                case "Uncommon":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_uncommon));
                    transferTextView.setBackgroundColor(getResources().getColor(R.color.item_color_uncommon));
                    title.setTextColor(getResources().getColor(R.color.black));
                    transferTextView.setTextColor(getResources().getColor(R.color.black));
                    break;
                case "Rare":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_rare));
                    transferTextView.setBackgroundColor(getResources().getColor(R.color.item_color_rare));
                    title.setTextColor(getResources().getColor(R.color.black));
                    transferTextView.setTextColor(getResources().getColor(R.color.black));
                    break;
                case "Legendary":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_legendary));
                    transferTextView.setBackgroundColor(getResources().getColor(R.color.item_color_legendary));
                    title.setTextColor(getResources().getColor(R.color.colorWhite));
                    transferTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    break;
                case "Exotic":
                    title.setBackgroundColor(getResources().getColor(R.color.item_color_exotic));
                    transferTextView.setBackgroundColor(getResources().getColor(R.color.item_color_exotic));
                    title.setTextColor(getResources().getColor(R.color.black));
                    transferTextView.setTextColor(getResources().getColor(R.color.black));
                    break;
            }

            // -1 marks an item with no light level, so the line is hidden instead of reading
            // "Light Level: -1".
            if (singleton.getSelectedItem().getLightLevel() != -1) {
                lightLevel.setText("Light Level: " + singleton.getSelectedItem().getLightLevel().toString());
            } else {
                lightLevel.setVisibility(View.GONE);
            }

            // For the four armour pieces the class name is inserted: tier "Legendary", class type
            // 1 and type "Helmet" give "Legendary - Hunter Helmet". Class Armor and every other
            // bucket get only the tier and the type name.
            if (itemType.equals("Helmet") || itemType.equals("Gauntlets") || itemType.equals("Chest Armor") || itemType.equals("Leg Armor")) {
                itemTypeName.setText(singleton.getSelectedItem().getTierTypeName() + " - " +
                        getClassNameAsText(singleton.getSelectedItem().getClassType()) + " " +
                        singleton.getSelectedItem().getItemTypeName());
            } else {
                itemTypeName.setText(singleton.getSelectedItem().getTierTypeName() + " " +
                        singleton.getSelectedItem().getItemTypeName());
            }

            itemDescription.setText(singleton.getSelectedItem().getDescription());

            // Icon paths are relative, so they are joined to the image host prefix before Picasso
            // loads them.
            Picasso.with(getContext()).load("https://www.bungie.net" + singleton.getSelectedItem().getIconUrl()).into(iconImageView);

            // The border shows whether the item's grid is complete, and its colour comes from the
            // two drawables.
            if (singleton.getSelectedItem().isGridComplete()){
                iconImageView.setBackgroundResource(R.drawable.border_complete);
            } else {
                iconImageView.setBackgroundResource(R.drawable.border_not_complete);
            }

            // Copies every character, including the selected one, so each character is offered as
            // a destination from the vault.
            List<CharacterInfoObject> otherCharList = new ArrayList<>();
            for (int i = 0; i < singleton.getCharacterList().size(); i++) {
                otherCharList.add(singleton.getCharacterList().get(i));
            }

            // Fills one row per character for counts 1 to 3 and hides the rows not needed. Hiding
            // also keeps those rows' click handlers, which index into this list, from being
            // reached. A count of 0 or more than 3 matches no case and leaves all three rows as
            // inflated.
            switch (otherCharList.size()) {
                case 3:
                    loadImageIntoBackground(otherCharRelativeLayout1, otherCharImageView1, otherCharList.get(0).getBackgroundUrl(), otherCharList.get(0).getEmblemUrl());
                    classNameText1.setText(otherCharList.get(0).getClassName());
                    raceGenderText1.setText(otherCharList.get(0).getRaceName() + " " + otherCharList.get(0).getGenderName());
                    levelText1.setText(otherCharList.get(0).getNormalLevel());
                    lightLevelText1.setText(otherCharList.get(0).getLightLevel());

                    loadImageIntoBackground(otherCharRelativeLayout2, otherCharImageView2, otherCharList.get(1).getBackgroundUrl(), otherCharList.get(1).getEmblemUrl());
                    classNameText2.setText(otherCharList.get(1).getClassName());
                    raceGenderText2.setText(otherCharList.get(1).getRaceName() + " " + otherCharList.get(1).getGenderName());
                    levelText2.setText(otherCharList.get(1).getNormalLevel());
                    lightLevelText2.setText(otherCharList.get(1).getLightLevel());

                    loadImageIntoBackground(otherCharRelativeLayout3, otherCharImageView3, otherCharList.get(2).getBackgroundUrl(), otherCharList.get(2).getEmblemUrl());
                    classNameText3.setText(otherCharList.get(2).getClassName());
                    raceGenderText3.setText(otherCharList.get(2).getRaceName() + " " + otherCharList.get(2).getGenderName());
                    levelText3.setText(otherCharList.get(2).getNormalLevel());
                    lightLevelText3.setText(otherCharList.get(2).getLightLevel());
                    break;
                case 2:
                    loadImageIntoBackground(otherCharRelativeLayout1, otherCharImageView1, otherCharList.get(0).getBackgroundUrl(), otherCharList.get(0).getEmblemUrl());
                    classNameText1.setText(otherCharList.get(0).getClassName());
                    raceGenderText1.setText(otherCharList.get(0).getRaceName() + " " + otherCharList.get(0).getGenderName());
                    levelText1.setText(otherCharList.get(0).getNormalLevel());
                    lightLevelText1.setText(otherCharList.get(0).getLightLevel());

                    loadImageIntoBackground(otherCharRelativeLayout2, otherCharImageView2, otherCharList.get(1).getBackgroundUrl(), otherCharList.get(1).getEmblemUrl());
                    classNameText2.setText(otherCharList.get(1).getClassName());
                    raceGenderText2.setText(otherCharList.get(1).getRaceName() + " " + otherCharList.get(1).getGenderName());
                    levelText2.setText(otherCharList.get(1).getNormalLevel());
                    lightLevelText2.setText(otherCharList.get(1).getLightLevel());

                    // With two characters only the third row is hidden; the first two are filled
                    // exactly as in the three-character case.
                    otherCharRelativeLayout3.setVisibility(View.GONE);
                    break;
                case 1:
                    loadImageIntoBackground(otherCharRelativeLayout1, otherCharImageView1, otherCharList.get(0).getBackgroundUrl(), otherCharList.get(0).getEmblemUrl());
                    classNameText1.setText(otherCharList.get(0).getClassName());
                    raceGenderText1.setText(otherCharList.get(0).getRaceName() + " " + otherCharList.get(0).getGenderName());
                    levelText1.setText(otherCharList.get(0).getNormalLevel());
                    lightLevelText1.setText(otherCharList.get(0).getLightLevel());

                    // With one character, the second and third rows are both hidden, so only the
                    // first row's handler can run.
                    otherCharRelativeLayout2.setVisibility(View.GONE);
                    otherCharRelativeLayout3.setVisibility(View.GONE);
                    break;
            }

            if ((itemType.equals("Primary Weapons") || itemType.equals("Special Weapons") || itemType.equals("Heavy Weapons") || itemType.equals("Ghost") ||
                    itemType.equals("Helmet") || itemType.equals("Gauntlets") || itemType.equals("Chest Armor") || itemType.equals("Leg Armor") || itemType.equals("Class Armor")
                    || itemType.equals("Artifacts"))
                    && singleton.getSelectedItem().getLightLevel() != -1 && !itemTierTypeName.equals("Common")){
                AlphaAnimation alphaAnimation = new AlphaAnimation(1,0); //fade from fully visible to invisible
                alphaAnimation.setDuration(300); //300 ms for each animation cycle
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setRepeatCount(1); //repeat once to fade back in
                alphaAnimation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.

                // The info icon is made visible first, and both views share one animation object,
                // so they fade out and back in together: 300 ms each way, 600 ms in total.
                vaultItemDetailInfoIcon.setVisibility(View.VISIBLE);

                iconImageView.startAnimation(alphaAnimation); //to start animation
                vaultItemDetailInfoIcon.startAnimation(alphaAnimation);
            }

            // The listener is attached for every item, but it opens the detail dialog only when
            // the same eligibility test as above passes.
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((itemType.equals("Primary Weapons") || itemType.equals("Special Weapons") || itemType.equals("Heavy Weapons") || itemType.equals("Ghost") ||
                            itemType.equals("Helmet") || itemType.equals("Gauntlets") || itemType.equals("Chest Armor") || itemType.equals("Leg Armor") || itemType.equals("Class Armor")
                            || itemType.equals("Artifacts"))
                            && singleton.getSelectedItem().getLightLevel() != -1 && !itemTierTypeName.equals("Common")) {
                        // Casts the context to AppCompatActivity to reach its support fragment
                        // manager; no arguments are passed to the detail fragment.
                        FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                        FragmentItemAllDetail fragmentItemAllDetail = new FragmentItemAllDetail();
                        fragmentItemAllDetail.show(fm, "Sample Fragment");
                        // detailSeen holds the value read when this dialog opened. If the hint was
                        // on, every tap in this dialog hides it and commits false, and commit
                        // writes synchronously. Later dialogs read false and never show the hint.
                        if (detailSeen){
                            tapForDetailTextView.setVisibility(View.GONE);
                            preferencesEditor.putBoolean("show_detail_text", false);
                            preferencesEditor.commit();
                        }
                    }
                }
            });

            // Validation for the first row. Non-empty text must parse to a number from 1 up to the
            // item's quantity. With 10 held, "10" transfers, "11" shows the too-many error and "0"
            // shows the too-small error. Empty text skips the check and sends an empty quantity
            // string. On success the listener gets this row's character id and the dialog closes.
            otherCharRelativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!quantityEntry.getText().toString().equals("")){
                        if (Integer.parseInt(quantityEntry.getText().toString()) <= singleton.getSelectedItem().getQuantity()
                                && Integer.parseInt(quantityEntry.getText().toString()) > 0){
                            mTransferListener.onTransferButtonPressed(otherCharList.get(0).getCharacterId(),quantityEntry.getText().toString());
                            dismiss();
                        } else {
                            // Reached only after the range test failed, so the value is either
                            // above the stack size or at most zero, and this picks which error
                            // message to show.
                            if (Integer.parseInt(quantityEntry.getText().toString()) > singleton.getSelectedItem().getQuantity()){
                                quantityEntry.setError("You cannot transfer more than you have.");
                            } else {
                                quantityEntry.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(otherCharList.get(0).getCharacterId(),quantityEntry.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same checks and messages as the first row, but sends the second character's id.
            otherCharRelativeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!quantityEntry.getText().toString().equals("")){
                        if (Integer.parseInt(quantityEntry.getText().toString()) <= singleton.getSelectedItem().getQuantity()
                                && Integer.parseInt(quantityEntry.getText().toString()) > 0){
                            mTransferListener.onTransferButtonPressed(otherCharList.get(1).getCharacterId(),quantityEntry.getText().toString());
                            dismiss();
                        } else {
                            if (Integer.parseInt(quantityEntry.getText().toString()) > singleton.getSelectedItem().getQuantity()){
                                quantityEntry.setError("You cannot transfer more than you have.");
                            } else {
                                quantityEntry.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(otherCharList.get(1).getCharacterId(),quantityEntry.getText().toString());
                        dismiss();
                    }
                }
            });

            // Same checks and messages as the first row, but sends the third character's id.
            otherCharRelativeLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!quantityEntry.getText().toString().equals("")){
                        if (Integer.parseInt(quantityEntry.getText().toString()) <= singleton.getSelectedItem().getQuantity()
                                && Integer.parseInt(quantityEntry.getText().toString()) > 0){
                            mTransferListener.onTransferButtonPressed(otherCharList.get(2).getCharacterId(),quantityEntry.getText().toString());
                            dismiss();
                        } else {
                            if (Integer.parseInt(quantityEntry.getText().toString()) > singleton.getSelectedItem().getQuantity()){
                                quantityEntry.setError("You cannot transfer more than you have.");
                            } else {
                                quantityEntry.setError("Quantity should be bigger than 0.");
                            }
                        }
                    } else {
                        mTransferListener.onTransferButtonPressed(otherCharList.get(2).getCharacterId(),quantityEntry.getText().toString());
                        dismiss();
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without calling the transfer listener, so nothing is sent.
                    dismiss();
                }
            });
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps class type 0, 1 and 2 to Titan, Hunter and Warlock. Any other value returns an empty
     * string, and a null Integer throws when it is unboxed for the switch.
     */
    public String getClassNameAsText(Integer classType){
        String className = "";
        switch (classType){
            case 0:
                className = "Titan";
                break;
            case 1:
                className = "Hunter";
                break;
            case 2:
                className = "Warlock";
                break;
        }
        return className;
    }

    @Override
    public void onResume() {
        // Runs on every resume so the dialog spans the screen width and sizes its height to its
        // content. getAttributes returns WindowManager.LayoutParams, which is held here as the
        // base type, hence the cast back in setAttributes.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    /**
     * Loads a character's emblem into the image view and its background image onto the row layout.
     * A layout cannot be a Picasso destination the way an ImageView is, so the background goes
     * through a Target whose callback wraps the bitmap in a BitmapDrawable. Both paths are
     * relative and joined to the image host prefix.
     */
    public void loadImageIntoBackground(RelativeLayout otherCharBackground, ImageView otherCharImageView, String otherCharBackgroundUrl, String otherCharEmblemUrl) {
        // Any exception while starting the emblem load is printed and does not stop the background
        // load below.
        try {
            Picasso.with(getContext()).load("https://www.bungie.net" + otherCharEmblemUrl).into(otherCharImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    // The context is fetched when the bitmap arrives, and any exception from that
                    // or from setting the background is printed and swallowed.
                    otherCharBackground.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed background load only logs, so the row keeps whatever background the
                // layout gave it.
                Log.d("JORDAN", "onBitmapFailed: ");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d("JORDAN", "onPrepareLoad: ");
            }
        };

        // keep a strong reference so the target is not garbage collected before loading finishes
        otherCharBackground.setTag(target);

        // Started only after the tag is set, so the target is already held if Picasso delivers a
        // cached bitmap right away during this call.
        Picasso.with(getContext()).load("https://www.bungie.net" + otherCharBackgroundUrl).into(target);
    }
}
