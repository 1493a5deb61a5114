/*
 * Shows a fixed help layout without a title bar and reads no arguments or listeners. Its only
 * behaviour is the close button, which dismisses the dialog.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;

/**
 * The item search's help: the keywords D2ItemSearchActivity understands.
 */
public class D2FragmentItemSearchInfo extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_item_search_info_layout, container, false);

        // Besides this button, the dialog keeps DialogFragment's default cancel on back press and
        // outside taps.
        view.findViewById(R.id.item_search_info_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
