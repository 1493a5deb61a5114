/*
 * Renders one tutorial page, chosen by the integer "tutorial_page" that the adapter stores in the
 * argument bundle. onViewCreated reads that index once and passes it to four fillers. They set the
 * title, body, image and, only on page 6, a Continue button, each through its own switch on the
 * index. Indices 0 to 6 have text, and only 1 to 5 have images, drawn from a smaller set on
 * systems older than Android P. A tap on Continue goes out through the optional button listener.
 */
package com.zenlenia.destinyinventorymanager.fragments.misc;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

public class TutorialFragment extends Fragment {

    /**
     * Created in the constructor and used for the bold and regular fonts.
     */
    private final CommonFunctions mCommonFunctions;
    /**
     * Set by the adapter when it builds the page. If it is null, Continue taps do nothing.
     */
    private ActionableOptionsDialogFragment.ButtonTapListener mButtonTapListener;

    public TutorialFragment() {
        mCommonFunctions = new CommonFunctions();
    }

    public void setButtonTapListener(ActionableOptionsDialogFragment.ButtonTapListener buttonTapListener) {
        mButtonTapListener = buttonTapListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a bundle without the index shows page 0.
        final int page = arguments.getInt("tutorial_page");

        setPageTitle(view, page);
        setPageBody(view, page);
        setPageDrawable(view, page);
        setContinueButton(view, page);
    }

    private void setPageTitle(View view, int page) {
        // The font lookup needs a context, so a detached fragment leaves the title exactly as the
        // layout defines it.
        if (getContext() == null) {
            return;
        }
        final TextView textViewTitle = view.findViewById(R.id.text_view_tutorial_page_title);
        textViewTitle.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        final String title = getPageTitle(page);
        // An index outside 0 to 6 maps to an empty title. The view is then removed with GONE so no
        // blank line takes up space.
        if (title.equals("")) {
            textViewTitle.setVisibility(View.GONE);
            return;
        }
        textViewTitle.setText(title);
    }

    private void setPageBody(View view, int page) {
        if (getContext() == null) {
            return;
        }
        final TextView textViewBody = view.findViewById(R.id.text_view_tutorial_page_body);
        textViewBody.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        // Unknown indices get an empty body, but the body view stays visible.
        textViewBody.setText(getPageBody(page));
    }

    private void setPageDrawable(View view, int page) {
        final ImageView imageView = view.findViewById(R.id.image_view_tutorial_page_image);
        Drawable drawable;
        // Older devices get the smaller "_min" images
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawable = getPageDrawable(page);
        } else {
            drawable = getPageDrawableForOlderDevices(page);
        }

        // Null comes from pages 0 and 6, from any index outside 1 to 5, or from a missing context.
        // In each case the image view is collapsed rather than left empty.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setContinueButton(@NonNull View view, int page) {
        // Page 6 is the last of the adapter's seven pages, so it is the only one that shows a
        // button. Other pages keep whatever visibility the layout gives the button.
        if (getContext() == null || page != 6) {
            return;
        }
        final TextView buttonContinue = view.findViewById(R.id.text_view_tutorial_continue_button);
        buttonContinue.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        buttonContinue.setText("Continue");
        // The listener is read when the button is tapped, not when the click handler is attached.
        buttonContinue.setOnClickListener(clickedView -> {
            if (mButtonTapListener != null) {
                // Always reports true. The dialog's handler ignores this value and dismisses.
                mButtonTapListener.onButtonTapped(true);
            }
        });
        // The button is shown only after its text, font and click handler are in place.
        buttonContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Page indices match the adapter's positions 0 to 6. The empty string is the sentinel that
     * setPageTitle tests for.
     */
    private String getPageTitle(int page) {
        switch (page) {
            case 0: return "INTRODUCING THE VAULT 2.0";
            case 1: return "JOURNEY";
            case 2: return  "COLLECTIONS";
            case 3: return "PERK & MOD CUSTOMIZATION";
            case 4: return "ENHANCED PROGRESS";
            case 5: return "IMPROVED UI";
            case 6: return "MUCH MORE";
            default: return "";
        }
    }

    /**
     * Uses the same indices as getPageTitle. Page 0's text ends with a colon that leads into the
     * pages that follow.
     */
    private String getPageBody(int page) {
        switch (page) {
            case 0: return "We're excited to announce the release of The Vault 2.0, a game-changing update that takes your Destiny 2 experience to a whole new level.\n\nHere is a glimpse of what is new:";
            case 1: return "Track your in-game accomplishments like never before. The Vault 2.0 introduces a comprehensive Journey feature, allowing you to track your triumphs across various activities, milestones and achievements.";
            case 2: return "Easily view and manage your vast collection of weapons, armor and items. Keep tabs on what you have, what's missing, and explore the potential of your arsenal.";
            case 3: return "Take control of your loadout with the ability to change weapon and armor perks/mods directly from The Vault. Experiment with different combinations and optimize your gear for different activities.";
            case 4: return "The Progress feature received a major upgrade in The Vault 2.0. Dive deeper into your character's development by analyzing detailed ranks and milestones.";
            case 5: return "The Vault 2.0 introduces a visually stunning and user-friendly interface that enhances every aspect of the app. Enjoy a sleek, intuitive design that streamlines navigation, making it effortless to find what you need and manage your inventory efficiently.";
            case 6: return "The Vault 2.0 is packed with even more exciting features and improvements that enhance the way you manage your inventory.";
            default: return "";
        }
    }

    @Nullable
    private Drawable getPageDrawable(int page) {
        if (getContext() == null) {
            return null;
        }
        switch (page) {
            case 1: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_journey);
            case 2: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_collections);
            case 3: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_perks_and_mods);
            case 4: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_progress);
            case 5: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_ui);
            default: return null;
        }
    }

    @Nullable
    private Drawable getPageDrawableForOlderDevices(int page) {
        if (getContext() == null) {
            return null;
        }
        switch (page) {
            case 1: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_journey_min);
            case 2: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_collections_min);
            case 3: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_perks_and_mods_min);
            case 4: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_progress_min);
            case 5: return ContextCompat.getDrawable(getContext(), R.drawable.tutorial_ui_min);
            default: return null;
        }
    }
}
