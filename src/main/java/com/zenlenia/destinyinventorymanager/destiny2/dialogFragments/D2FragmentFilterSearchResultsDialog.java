/*
 * Shows four spinners preselected from the fragment arguments and, on apply, sends the chosen
 * positions back through FilterSelectedListener before dismissing. The arguments carry an
 * isFiltering flag and an index for each filter. A false flag selects position 0 whatever the
 * stored index is. On apply, each flag is worked out again as position != 0, so picking position 0
 * switches that filter off. The listener must be set before apply is tapped; if it is not set, the
 * choice is dropped and the dialog only closes.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;

/**
 * Filters the item search's results by damage type, rarity, weapon type and class; index 0 of each
 * list is "Any" (not filtering by it).
 */
public class D2FragmentFilterSearchResultsDialog extends DialogFragment {

    /**
     * Receives the result of the apply button; while null, apply only dismisses the dialog.
     */
    private FilterSelectedListener mFilterSelectedListener;

    public void setFilterSelectedListener(FilterSelectedListener filterSelectedListener) {
        mFilterSelectedListener = filterSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it sits before the
        // inflate here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_filter_search_results_layout, container, false);

        final Spinner damageTypeSpinner = view.findViewById(R.id.fragment_filter_damage_type_spinner);
        final Spinner raritySpinner = view.findViewById(R.id.fragment_filter_rarity_spinner);
        final Spinner weaponTypeSpinner = view.findViewById(R.id.fragment_filter_weapon_type_spinner);
        final Spinner classTypeSpinner = view.findViewById(R.id.fragment_filter_class_type_spinner);

        // The arguments must be set before the dialog is shown. A missing key reads as false or 0.
        // For example, isFilteringRarity true with rarityIndex 3 puts the rarity spinner at 3;
        // with the flag false it sits at 0 even if rarityIndex is 3.
        damageTypeSpinner.setSelection(getArguments().getBoolean("isFilteringDamageType") ? getArguments().getInt("damageTypeIndex") : 0);
        raritySpinner.setSelection(getArguments().getBoolean("isFilteringRarity") ? getArguments().getInt("rarityIndex") : 0);
        weaponTypeSpinner.setSelection(getArguments().getBoolean("isFilteringWeaponType") ? getArguments().getInt("weaponTypeIndex") : 0);
        classTypeSpinner.setSelection(getArguments().getBoolean("isFilteringClassType") ? getArguments().getInt("classTypeIndex") : 0);

        view.findViewById(R.id.fragment_filter_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFilterSelectedListener != null) {
                    // The flag and the index of each filter come from the same spinner position.
                    // For example, a weapon type position of 2 sends isFilteringWeaponType true
                    // and weaponTypeIndex 2, while position 0 sends false and 0.
                    mFilterSelectedListener.onFilterSelected(damageTypeSpinner.getSelectedItemPosition() != 0,
                            raritySpinner.getSelectedItemPosition() != 0, weaponTypeSpinner.getSelectedItemPosition() != 0,
                            classTypeSpinner.getSelectedItemPosition() != 0, damageTypeSpinner.getSelectedItemPosition(),
                            raritySpinner.getSelectedItemPosition(), weaponTypeSpinner.getSelectedItemPosition(),
                            classTypeSpinner.getSelectedItemPosition());
                }
                // Runs whether or not a listener was set, so apply always closes the dialog.
                dismiss();
            }
        });
        return view;
    }

    /**
     * Carries four on/off flags followed by the four spinner positions, in the order damage type,
     * rarity, weapon type, class type.
     */
    public interface FilterSelectedListener {
        void onFilterSelected(boolean isFilteringDamageType, boolean isFilteringRarity, boolean isFilteringWeaponType,
                              boolean isFilteringClassType, int damageTypeIndex, int rarityIndex, int weaponTypeIndex,
                              int classTypeIndex);
    }
}
