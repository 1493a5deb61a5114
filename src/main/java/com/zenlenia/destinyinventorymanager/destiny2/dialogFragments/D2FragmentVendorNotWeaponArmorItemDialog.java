/*
 * Shows a title-less dialog describing one vendor item taken from the fragment arguments.
 * onCreateView strips the title bar and inflates the layout. onViewCreated fills the tier-coloured
 * title, the icon or emblem banner, the type line, the description and the failure text. onResume
 * then widens the window to full screen width. Both onViewCreated and onResume skip their work
 * when the membership type from CharacterInfoSingleton prints as "-5", leaving the layout unfilled
 * and the window at its default size.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.squareup.picasso.Picasso;

public class D2FragmentVendorNotWeaponArmorItemDialog extends DialogFragment {

    /**
     * A public no-argument constructor lets the framework re-create the fragment, so the item is
     * passed through the arguments Bundle rather than the constructor.
     */
    public D2FragmentVendorNotWeaponArmorItemDialog(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must run before the window's content is set, so it happens here, before
        // the inflated view is returned and attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the DialogFragment adds the returned view to its window
        // itself.
        View view = inflater.inflate(R.layout.d2_fragment_vendor_not_weapon_armor_item_dialog_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TextView title;
        ImageView icon;
        ImageView iconWatermark;
        TextView itemType;
        TextView itemDescription;
        TextView itemFailureMessage;
        FrameLayout iconLayout;
        ImageView bannerImageView;

        title = view.findViewById(R.id.title);
        icon = view.findViewById(R.id.icon);
        iconWatermark = view.findViewById(R.id.icon_watermark_icon);
        itemType = view.findViewById(R.id.selected_itemTypeName);
        itemDescription = view.findViewById(R.id.selectedItem_description);
        itemFailureMessage = view.findViewById(R.id.selectedItem_failure_reasons);
        iconLayout = view.findViewById(R.id.selected_item_icon_layout);
        bannerImageView = view.findViewById(R.id.selectedItem_banner_image);

        // Everything below is gated on the membership type string; when it equals "-5" every view
        // keeps the visibility and content it has in the layout.
        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");

            Bundle bundle = getArguments();
            // The caller must have set arguments holding a VendorItemSummaryInfo under exactly
            // this key.
            VendorItemSummaryInfo selectedItem = (VendorItemSummaryInfo) bundle.getSerializable("vendor_detail_dialog_selected_item");

            title.setText(selectedItem.getItemName());
            setColorScheme(title, selectedItem.getTierTypeName());

            title.setTypeface(typeface);

            // Emblems show a banner image instead of the square icon
            if (!selectedItem.getBucketName().equals("Emblems")) {
                bannerImageView.setVisibility(View.GONE);
                Picasso.with(getContext()).load("https://www.bungie.net" + selectedItem.getIconUrl()).into(icon);

                // Only the last three characters of the icon path are compared; for
                // "/common/x.jpg" they are "jpg", so the icon gets the border_not_complete
                // background.
                if (!selectedItem.getIconUrl().substring(selectedItem.getIconUrl().length()-3).equals("png")) {

                    icon.setBackgroundResource(R.drawable.border_not_complete);
                }

                // The watermark is loaded only when its path is not the missing-icon placeholder;
                // otherwise the view is hidden so that no empty overlay remains.
                if (!selectedItem.getWatermarkUrl().equals("/img/misc/missing_icon.png")) {
                    Picasso.with(getContext()).load("https://www.bungie.net" + selectedItem.getWatermarkUrl()).into(iconWatermark);
                    iconWatermark.setVisibility(View.VISIBLE);
                } else {
                    iconWatermark.setVisibility(View.GONE);
                }
            } else {
                // For emblems the whole square-icon frame is hidden, and the banner view keeps its
                // layout visibility while the banner path loads into it.
                iconLayout.setVisibility(View.GONE);
                Picasso.with(getContext()).load("https://www.bungie.net" + selectedItem.getBannerUrl()).into(bannerImageView);
            }

            // An empty type hides the line; otherwise tier and type are joined by a space, so
            // "Rare" and "Shader" give "Rare Shader".
            if (selectedItem.getItemType().equals("")) {
                itemType.setVisibility(View.GONE);
            } else {
                itemType.setText(selectedItem.getTierTypeName() + " " + selectedItem.getItemType());
            }

            if (selectedItem.getItemDescription().equals("")) {
                itemDescription.setVisibility(View.GONE);
            } else {
                itemDescription.setText(selectedItem.getItemDescription());
            }

            // The failure view is hidden both for the "no_failure" marker and for an empty string,
            // and shows the text in every other case.
            if (!selectedItem.getFailureText().equals("no_failure") && !selectedItem.getFailureText().equals("")) {
                itemFailureMessage.setText(selectedItem.getFailureText());
            } else {
                itemFailureMessage.setVisibility(View.GONE);
            }
        }

        // The superclass call comes after all the views have been populated.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps a tier name to title colours: only "Legendary" gets white text, and any name not
     * listed, "Common" included, falls to the common background with black text. tierTypeName must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public void setColorScheme(TextView textView, String tierTypeName) {
        switch (tierTypeName) {
            case "Uncommon":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_uncommon));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Rare":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_rare));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case "Legendary":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_legendary));
                textView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                break;
            case "Exotic":
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_exotic));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            default:
                textView.setBackgroundColor(getContext().getResources().getColor(R.color.item_color_common));
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
        }
    }

    @Override
    public void onResume() {

        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {

            // The window attributes are read, set to full width with wrapped height, and written
            // back on every resume, once the dialog's window exists.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }

        super.onResume();
    }

}
