/*
 * Lets the user choose how search results are sorted, with five radio buttons mapped to indices 0
 * to 4: none, power level, rarity, name and type. onCreateView checks the button matching the
 * "sortingIndex" argument before it attaches the change listener, so that preselection neither
 * reports a choice nor closes the dialog. Picking a different button sends its index to the
 * caller's SortingSelectedListener and dismisses the dialog. onResume widens the window to full
 * width.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;

public class D2FragmentSortSearchResultsDialog extends DialogFragment {

    private RadioGroup mRadioGroup;
    /**
     * This can be null. A selection made while it is null dismisses the dialog without reporting
     * the index.
     */
    private SortingSelectedListener mSortingSelectedListener;

    /**
     * Call this before the dialog is shown so that every selection gets reported.
     */
    public void setSortingSelectedListener(SortingSelectedListener sortingSelectedListener) {
        mSortingSelectedListener = sortingSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_sort_search_results_layout,container,false);

        mRadioGroup = view.findViewById(R.id.fragment_sort_radio_group_sorting);

        // Arguments must be supplied. A missing key reads as 0 and checks "do not sort", and a
        // value outside 0 to 4 leaves no button checked.
        int sortingIndex = getArguments().getInt("sortingIndex");

        switch (sortingIndex){
            case 0:
                mRadioGroup.check(R.id.fragment_sort_radio_button_do_not_sort);
                break;
            case 1:
                mRadioGroup.check(R.id.fragment_sort_radio_button_by_power_level);
                break;
            case 2:
                mRadioGroup.check(R.id.fragment_sort_radio_button_by_rarity);
                break;
            case 3:
                mRadioGroup.check(R.id.fragment_sort_radio_button_by_name);
                break;
            case 4:
                mRadioGroup.check(R.id.fragment_sort_radio_button_by_type);
                break;
        }

        // Attached after the initial check so that restoring the saved index does not count as a
        // selection. Tapping the button that is already checked does not change the check, so the
        // dialog stays open and nothing is reported.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case reports the index used by the preselection switch above, so the two
                // switches must keep the same mapping.
                switch (checkedId){
                    case R.id.fragment_sort_radio_button_do_not_sort:
                        if(mSortingSelectedListener != null){
                            mSortingSelectedListener.onSortingSelected(0);
                        }
                        dismiss();
                        break;
                    case R.id.fragment_sort_radio_button_by_power_level:
                        if(mSortingSelectedListener != null){
                            mSortingSelectedListener.onSortingSelected(1);
                        }
                        dismiss();
                        break;
                    case R.id.fragment_sort_radio_button_by_rarity:
                        if(mSortingSelectedListener != null){
                            mSortingSelectedListener.onSortingSelected(2);
                        }
                        dismiss();
                        break;
                    case R.id.fragment_sort_radio_button_by_name:
                        if(mSortingSelectedListener != null){
                            mSortingSelectedListener.onSortingSelected(3);
                        }
                        dismiss();
                        break;
                    case R.id.fragment_sort_radio_button_by_type:
                        if(mSortingSelectedListener != null){
                            mSortingSelectedListener.onSortingSelected(4);
                        }
                        dismiss();
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Same sizing as the quest dialog: full width and wrap-content height, skipped when the
        // membership type is "-5".
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
        super.onResume();
    }

    /**
     * Receives the chosen index, 0 to 4, using the same numbering as the "sortingIndex" argument.
     */
    public interface SortingSelectedListener{
        public void onSortingSelected(int sortNum);
    }
}
