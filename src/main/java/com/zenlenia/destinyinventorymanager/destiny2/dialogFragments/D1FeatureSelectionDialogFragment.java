/*
 * Shows a title-less dialog that offers two features, loadouts and announcements, and reports the
 * tapped one to a registered listener as index 0 or 1 before closing itself. The listener should
 * be set through setOnFeatureSelectedListener before the user taps; without it a tap only
 * dismisses. Views are styled and wired in onViewCreated, and the window is widened in onResume,
 * but both only when the shared singleton's membership type is not "-5". In that case no click
 * listeners are attached and the layout keeps its defaults.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;

public class D1FeatureSelectionDialogFragment extends DialogFragment
{
    /**
     * Stays null until setOnFeatureSelectedListener is called, so each click handler checks it
     * before use.
     */
    private D2FragmentFeatureSelectionDialog.FeatureSelectedListener mFeatureSelectedListener;

    public void setOnFeatureSelectedListener(D2FragmentFeatureSelectionDialog.FeatureSelectedListener listener)
    {
        mFeatureSelectedListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before the window gets its content, which is
        // why it comes before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.d1_fragment_feature_selection_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //Only set up the features and their click listeners when membership type isn't -5
        if(!characterInfoSingleton.getMembershipType().toString().equals("-5"))
        {
            setFeatures(v);
            setClickListeners(v);
        }
    }

    private void setFeatures(View v)
    {
        TextView featuresTitleText = v.findViewById(R.id.features_dialog_title);
        TextView loadoutsText = v.findViewById(R.id.features_dialog_loadouts_text);
        TextView announcementsText = v.findViewById(R.id.features_dialog_announcements_text);
        ImageView announcementsImage = v.findViewById(R.id.features_dialog_announcements_image);

        // createFromAsset reads the bundled font file on each call; the same Typeface is then
        // shared by the title and loadouts text.
        Typeface helveticaRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
        featuresTitleText.setTypeface(helveticaRegularTypeface);
        loadoutsText.setTypeface(helveticaRegularTypeface);

        announcementsText.setTypeface(helveticaRegularTypeface, Typeface.BOLD);
        // The announcements icon is tinted with SRC_IN and the text is given the same color
        // resource, so both show one colour.
        announcementsImage.setColorFilter(getResources().getColor(R.color.item_quality_85), PorterDuff.Mode.SRC_IN);
        announcementsText.setTextColor(getResources().getColor(R.color.item_quality_85));
    }

    private void setClickListeners(View v)
    {
        LinearLayout loadoutsLayout = v.findViewById(R.id.features_dialog_loadouts_layout);
        LinearLayout announcementsLayout = v.findViewById(R.id.features_dialog_announcements_layout);

        loadoutsLayout.setOnClickListener(v1 ->
        {
            // Index 0 stands for the loadouts row and 1 for the announcements row; dismiss runs
            // whether or not a listener was set.
            if(mFeatureSelectedListener != null)
                mFeatureSelectedListener.onFeatureSelected(0);
            dismiss();
        });

        announcementsLayout.setOnClickListener(v1 ->
        {
            if(mFeatureSelectedListener != null)
                mFeatureSelectedListener.onFeatureSelected(1);
            dismiss();
        });
    }

    @Override
    public void onResume()
    {
        // This repeats the check in onViewCreated, so the dialog is only stretched to full width
        // when its content was set up; the attributes are applied before super.onResume.
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }

        super.onResume();
    }
}
