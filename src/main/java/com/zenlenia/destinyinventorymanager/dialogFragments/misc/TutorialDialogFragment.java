/*
 * Shows a borderless dialog with a transparent window and a blurred backdrop, a bold title and a
 * swipeable pager of tutorial pages. The pager's adapter is built on the child fragment manager,
 * and its tap callback dismisses the dialog. Dismissal, however it happens, then reports false to
 * the optional banner listener. That listener must be set before the dialog closes to receive the
 * call. onStart resizes the window every time the dialog starts.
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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.viewPagers.TutorialViewPagerAdapter;

import eightbitlab.com.blurview.BlurView;

public class TutorialDialogFragment extends DialogFragment {

    /**
     * Created in the constructor and used for the title font and the backdrop blur.
     */
    private final CommonFunctions mCommonFunctions;

    /**
     * Stays null unless the setter is called, so a dialog with no listener, or one re-created from
     * saved state, closes without a banner callback.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;

    public TutorialDialogFragment() {
        mCommonFunctions = new CommonFunctions();
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {
        mBannerVisibilityListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this runs
        // before the inflated view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background hides the default dialog frame, so only the layout and
        // its blur view show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_tutorial_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each step looks up its own child of the inflated root, so all three steps depend on ids
        // in fragment_tutorial_dialog.
        blurBackground(view);
        setTitleText(view);
        setViewPager(view);
    }

    private void blurBackground(View view) {
        final BlurView blurView = view.findViewById(R.id.blur_view_tutorial);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    private void setTitleText(View view) {
        final TextView textViewTitle = view.findViewById(R.id.text_view_tutorial_title);
        textViewTitle.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewTitle.setText("WELCOME TO THE VAULT 2.0");
    }

    private void setViewPager(View view) {
        final ViewPager viewPager = view.findViewById(R.id.view_pager_tutorial);
        // Pages belong to the child fragment manager, so they are torn down with the dialog. With
        // this behavior flag only the visible page reaches the resumed state.
        final TutorialViewPagerAdapter adapter = new TutorialViewPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The tapped flag is ignored: any tap a page reports closes the dialog, and only the
        // Continue button on page 6 reports one.
        adapter.setButtonTapListener(tapped -> dismiss());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBannerVisibilityListener != null) {
            mBannerVisibilityListener.onChangeVisibility(false);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The cast truncates. For example, a 1080-pixel-wide display gives 1080 × 0.90 = 972
        // pixels, while a 1081-pixel display gives 972.9, which becomes 972.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.width = width;
        // The height wraps the content, so the pager and title set the dialog's height.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
