/*
 * Builds a blurred dialog with a transparent background showing dialog_title, dialog_body and one
 * dialog_positive_button text taken from the arguments; tapping that text only dismisses. However
 * the dialog goes away, whether by the button, back press or an outside tap, onDismiss then calls
 * the optional BannerVisibilityListener with false. onStart widens the window to 90% of the screen
 * width, with the height wrapped to the content.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import eightbitlab.com.blurview.BlurView;

/**
 * Dialog that shows a title, a message and one button that closes it
 */
public class InfoDialogFragment extends DialogFragment {

    private final CommonFunctions mCommonFunctions;

    /**
     * Optional. It must be set before the dialog closes, otherwise the visibility callback is
     * skipped.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;

    public InfoDialogFragment() {
        mCommonFunctions = new CommonFunctions();
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {
        mBannerVisibilityListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_info_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        final BlurView blurView = view.findViewById(R.id.blur_view_info_dialog);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);

        final TextView textViewTitle = view.findViewById(R.id.text_view_info_dialog_title);
        textViewTitle.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewTitle.setText(arguments.getString("dialog_title"));

        final TextView textViewBody = view.findViewById(R.id.text_view_info_dialog_body);
        textViewBody.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewBody.setText(arguments.getString("dialog_body"));

        final TextView textViewPositive = view.findViewById(R.id.text_view_info_dialog_positive);
        textViewPositive.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        // The text is set as given, even when null or empty; unlike the two-button dialog, this
        // button is never hidden.
        textViewPositive.setText(arguments.getString("dialog_positive_button"));
        // No listener is called here; the banner callback comes only from onDismiss.
        textViewPositive.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every kind of dismissal, so the banner is told to change even when the user
        // backs out.
        super.onDismiss(dialog);
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // For example, a screen 720 px wide gives (int)(720 * 0.90) = 648 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
