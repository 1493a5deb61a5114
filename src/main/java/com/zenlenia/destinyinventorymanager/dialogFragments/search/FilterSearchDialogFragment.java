/*
 * Lets the user edit a FilterOptionsInfo, read from the fragment arguments under "filter_options",
 * with four spinners for damage type, rarity, weapon type and class type, then hands it back
 * through a listener. Each spinner starts at the index stored in that object. Each selection
 * writes the new index and a matching "filtering" flag straight into the same object, so it always
 * holds the latest choices. Tapping APPLY passes the object to the listener and dismisses the
 * dialog. The listener must be registered through setFilterOptionsSelectionListener; without one,
 * APPLY does nothing and the dialog stays open.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.search;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.FilterOptionsInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.viewModels.FilterArrayAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.Objects;

public class FilterSearchDialogFragment extends DialogFragment {
    /**
     * Stays null until a caller registers it; the apply button checks for null before using it.
     */
    private FilterOptionsSelectionListener mFilterOptionsSelectionListener;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Loaded in onViewCreated, then changed in place by every spinner callback, and handed to the
     * listener on apply.
     */
    private FilterOptionsInfo mFilterOptionsInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the inflated view is attached as the
        // dialog content, which is why it happens here.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_filter_search_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run before setSpinners, which reads the stored indices; a missing arguments
        // bundle throws here.
        mFilterOptionsInfo = Objects.requireNonNull(getArguments()).getParcelable("filter_options");

        blurBackground(view);
        setTitleText(view);
        setFilterOptionTitles(view);
        setSpinners(view);
        setApplyButton(view);
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_search_filter_main);

        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    private void setTitleText(View view) {
        TextView titleTextView = view.findViewById(R.id.text_view_search_filter_title);

        titleTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        titleTextView.setText("FILTER BY");
    }

    private void setFilterOptionTitles(View view) {
        TextView damageTypeTitleView = view.findViewById(R.id.text_view_filter_search_damage_type);
        TextView rarityTypeTitleView = view.findViewById(R.id.text_view_filter_search_rarity_type);
        TextView weaponTypeTitleView = view.findViewById(R.id.text_view_filter_search_weapon_type);
        TextView classTypeTitleView = view.findViewById(R.id.text_view_filter_search_class_type);

        damageTypeTitleView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        rarityTypeTitleView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        weaponTypeTitleView.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        classTypeTitleView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        damageTypeTitleView.setText("Damage Type");
        rarityTypeTitleView.setText("Rarity");
        weaponTypeTitleView.setText("Weapon Type");
        classTypeTitleView.setText("Class Type");
    }

    private void setSpinners(View view) {
        AppCompatSpinner damageTypeFilterSpinner = view.findViewById(R.id.spinner_filter_search_damage_type);
        AppCompatSpinner rarityTypeFilterSpinner = view.findViewById(R.id.spinner_filter_search_rarity_type);
        AppCompatSpinner weaponTypeFilterSpinner = view.findViewById(R.id.spinner_filter_search_weapon_type);
        AppCompatSpinner classTypeFilterSpinner = view.findViewById(R.id.spinner_filter_search_class_type);

        // All four spinner backgrounds get the same red tint; SRC_ATOP recolours only the
        // drawable's opaque pixels, so its shape is kept.
        damageTypeFilterSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorToastRed), PorterDuff.Mode.SRC_ATOP);
        rarityTypeFilterSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorToastRed), PorterDuff.Mode.SRC_ATOP);
        weaponTypeFilterSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorToastRed), PorterDuff.Mode.SRC_ATOP);
        classTypeFilterSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorToastRed), PorterDuff.Mode.SRC_ATOP);

        // The argument to getFilterArray picks the option list: 0 here for damage type, and 1, 2
        // and 3 below for rarity, weapon type and class type.
        FilterArrayAdapter damageTypeArrayAdapter = new FilterArrayAdapter(getContext(), R.layout.spinner_filter, mCommonFunctions.getFilterArray(0));

        damageTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        damageTypeFilterSpinner.setAdapter(damageTypeArrayAdapter);
        // The stored index is selected without animation before the listener is attached; any
        // callback for this preset reports the same index and writes back an unchanged value.
        damageTypeFilterSpinner.setSelection(mFilterOptionsInfo.getDamageTypeIndex(), false);
        damageTypeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mFilterOptionsInfo.setDamageTypeIndex(i);
                // Index 0 turns this filter off and any other index turns it on; for example, i =
                // 0 gives false and i = 3 gives true.
                mFilterOptionsInfo.setFilteringDamageType(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        FilterArrayAdapter rarityTypeArrayAdapter = new FilterArrayAdapter(getContext(), R.layout.spinner_filter, mCommonFunctions.getFilterArray(1));

        rarityTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        rarityTypeFilterSpinner.setAdapter(rarityTypeArrayAdapter);
        rarityTypeFilterSpinner.setSelection(mFilterOptionsInfo.getRarityIndex(), false);
        rarityTypeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rarity follows the same rule: index 0 clears the rarity filter, and any other
                // index enables it.
                mFilterOptionsInfo.setRarityIndex(i);
                mFilterOptionsInfo.setFilteringRarity(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        FilterArrayAdapter weaponTypeArrayAdapter = new FilterArrayAdapter(getContext(), R.layout.spinner_filter, mCommonFunctions.getFilterArray(2));

        weaponTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        weaponTypeFilterSpinner.setAdapter(weaponTypeArrayAdapter);
        weaponTypeFilterSpinner.setSelection(mFilterOptionsInfo.getWeaponTypeIndex(), false);
        weaponTypeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Weapon type: the index is stored, and the flag is true only when the index is
                // not 0.
                mFilterOptionsInfo.setWeaponTypeIndex(i);
                mFilterOptionsInfo.setFilteringWeaponType(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        FilterArrayAdapter classTypeArrayAdapter = new FilterArrayAdapter(getContext(), R.layout.spinner_filter, mCommonFunctions.getFilterArray(3));

        classTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        classTypeFilterSpinner.setAdapter(classTypeArrayAdapter);
        classTypeFilterSpinner.setSelection(mFilterOptionsInfo.getClassTypeIndex(), false);
        classTypeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Class type: the index is stored, and the flag is true only when the index is not
                // 0.
                mFilterOptionsInfo.setClassTypeIndex(i);
                mFilterOptionsInfo.setFilteringClassType(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void setApplyButton(View view) {
        TextView applyButton = view.findViewById(R.id.text_view_filter_search_apply_button);

        applyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        applyButton.setText("APPLY");

        applyButton.setOnClickListener(v -> {
            // The dialog is dismissed only after a listener has received the options; with no
            // listener, the tap is ignored.
            if(mFilterOptionsSelectionListener != null) {
                mFilterOptionsSelectionListener.onFilterOptionsSelected(mFilterOptionsInfo);
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set dialog width to 90% of the screen width
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
        // The width is truncated to whole pixels; for example, 1440 px × 0.9 gives 1296, and 1081
        // px gives 972.9, which truncates to 972.
        layoutParams.width = (int) ((float) getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Applied in onStart, when the dialog window exists, so the 90% width is used on the shown
        // window.
        Objects.requireNonNull(getDialog().getWindow()).setAttributes(layoutParams);
    }

    /**
     * Should be called before the user can tap APPLY; registering again replaces the previous
     * listener.
     */
    public void setFilterOptionsSelectionListener(FilterOptionsSelectionListener filterOptionsSelectionListener) {
        mFilterOptionsSelectionListener = filterOptionsSelectionListener;
    }

    /**
     * Receives the same FilterOptionsInfo instance the spinners edited, holding each index and its
     * filtering flag.
     */
    public interface FilterOptionsSelectionListener {
        void onFilterOptionsSelected(FilterOptionsInfo filterOptionsInfo);
    }
}
