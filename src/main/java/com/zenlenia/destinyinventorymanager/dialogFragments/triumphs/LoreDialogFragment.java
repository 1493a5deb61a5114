/*
 * Shows a record's lore in an untitled dialog with a transparent window and a blurred background.
 * The record arrives as a parcelable argument under "record_definition". Its upper-cased name and
 * a fixed "Lore" subtitle are set at once. The lore text is filled in later from the definitions
 * map that ApiHelperFunctions passes to a listener after the lore hash is requested. setReferences
 * must run before defineAndSetLore, because the latter uses the helper that it creates.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.triumphs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.dataModels.RecordFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import eightbitlab.com.blurview.BlurView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoreDialogFragment extends DialogFragment {
    /**
     * Built once in the constructor and used for the singleton check, the fonts and the background
     * blur.
     */
    private final CommonFunctions mCommonFunctions;

    /**
     * Stays null until setReferences runs in onViewCreated. It is built there rather than in the
     * constructor because it needs the fragment's Context.
     */
    private ApiHelperFunctions mApiHelperFunctions;



    public LoreDialogFragment() { mCommonFunctions = new CommonFunctions(); }






    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested here, before the inflated layout becomes the dialog's content, because window
        // features cannot be requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); //No Title.
        // A transparent window leaves only the layout's blur view and its content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_lore_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the singleton reports itself destroyed, every step is skipped and the inflated layout
        // is shown unfilled.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            RecordFullDefinition recordDefinition = getArguments().getParcelable("record_definition");

            setReferences();
            blurBackground(view);
            setLoreNameAndSubtitle(view, recordDefinition);
            defineAndSetLore(view, recordDefinition);
        }
    }

    private void setReferences() {
        mApiHelperFunctions = new ApiHelperFunctions(getContext());
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_lore_main);
        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    private void setLoreNameAndSubtitle(View view, RecordFullDefinition recordDefinition) {
        TextView loreNameTextView = view.findViewById(R.id.text_view_lore_name);
        TextView loreSubtitleTextView = view.findViewById(R.id.text_view_lore_subtitle);

        loreNameTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        loreSubtitleTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        loreNameTextView.setText(recordDefinition.getName().toUpperCase());
        loreSubtitleTextView.setText("Lore");
    }

    private void defineAndSetLore(View view, RecordFullDefinition recordDefinition) {
        TextView loreDescriptionTextView = view.findViewById(R.id.text_view_lore_description);

        loreDescriptionTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);

        // defineLore takes a StringBuilder, so the numeric hash is appended to one; a hash of 123
        // becomes "123".
        StringBuilder hashString = new StringBuilder().append(recordDefinition.getLoreHash());
        mApiHelperFunctions.defineLore(hashString);
        // The callback looks up the lore entry by the same hash that was requested and reads
        // displayProperties.description. A missing key only logs the JSONException, so the
        // description view stays empty.
        mApiHelperFunctions.setDefinitionsListener(definitionsHashMap -> {
            JSONObject loreObject;
            loreObject = definitionsHashMap.get(recordDefinition.getLoreHash());

            try {
                JSONObject displayPropertiesObject;
                String description;
                displayPropertiesObject = loreObject.getJSONObject("displayProperties");
                description = displayPropertiesObject.getString("description");
                loreDescriptionTextView.setText(description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The dialog takes 90% of the screen width, truncated by the cast; a 1080 px screen gives
        // 972 px. The height follows the content.
        params.width = (int) (metrics.widthPixels * (0.9));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
