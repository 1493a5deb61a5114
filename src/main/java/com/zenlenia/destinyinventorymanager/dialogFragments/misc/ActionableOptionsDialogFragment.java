/*
 * Builds a blurred dialog with a transparent background from the arguments dialog_title,
 * dialog_body, dialog_positive_button and dialog_negative_button, and reports which button was
 * tapped through ButtonTapListener. onCreateView removes the title and the window background.
 * onViewCreated fills in the texts and wires both buttons through setButton. onStart widens the
 * window to 90% of the screen width. Each visible button notifies the listener, if one is set, and
 * then dismisses.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import eightbitlab.com.blurview.BlurView;

/**
 * Dialog that asks the user to decide: a positive and, unless its text is empty, a negative button
 */
public class ActionableOptionsDialogFragment extends DialogFragment {

    /**
     * Font and blur helper, built once in the constructor and reused for every view.
     */
    private final CommonFunctions mCommonFunctions;

    private ButtonTapListener mButtonTapListener;

    /**
     * Fragments need a public no-argument constructor to be recreated, which is why all content
     * arrives through the arguments.
     */
    public ActionableOptionsDialogFragment() {
        mCommonFunctions = new CommonFunctions();
    }

    public interface ButtonTapListener {
        void onButtonTapped(boolean isDecisionPositive);
    }

    public void setButtonTapListener(ButtonTapListener buttonTapListener) {
        mButtonTapListener = buttonTapListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background keeps the default dialog frame from showing around the
        // blurred layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_actionable_options_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        final BlurView blurView = view.findViewById(R.id.blur_view_actionable_options);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);

        final TextView textViewTitle = view.findViewById(R.id.text_view_actionable_options_title);
        textViewTitle.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewTitle.setText(arguments.getString("dialog_title"));

        final TextView textViewBody = view.findViewById(R.id.text_view_actionable_options_body);
        textViewBody.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewBody.setText(arguments.getString("dialog_body"));

        // One helper wires both buttons; only the decision flag passed to the listener differs.
        setButton(view.findViewById(R.id.text_view_actionable_options_positive),
                arguments.getString("dialog_positive_button"), true);
        setButton(view.findViewById(R.id.text_view_actionable_options_negative),
                arguments.getString("dialog_negative_button"), false);
    }

    private void setButton(TextView textViewButton, String text, boolean isDecisionPositive) {
        if (text == null || text.isEmpty()) {
            //no such choice
            textViewButton.setVisibility(View.GONE);
            return;
        }
        textViewButton.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewButton.setText(text);
        // Each button's lambda captures its own flag, so the negative button always reports false.
        // The listener is called before dismiss.
        textViewButton.setOnClickListener(v -> {
            if (mButtonTapListener != null) {
                mButtonTapListener.onButtonTapped(isDecisionPositive);
            }
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Sets the width in pixels from the screen; for example, a screen 1080 px wide gives
        // (int)(1080 * 0.90) = 972 px, and the height follows the content.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
