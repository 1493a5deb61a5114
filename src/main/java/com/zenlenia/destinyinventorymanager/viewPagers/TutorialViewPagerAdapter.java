/*
 * Supplies the tutorial pager with seven page fragments. Each one is built fresh, given its index
 * in an argument bundle, and wired to a relay that forwards button taps to the adapter's own
 * listener. The relay reads the adapter's field at tap time, so a listener set after the pages
 * exist still receives taps.
 */
package com.zenlenia.destinyinventorymanager.viewPagers;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.fragments.misc.TutorialFragment;

public class TutorialViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read by each page's relay when a tap happens, so it may be set or replaced at any time. If
     * it is null, taps are dropped.
     */
    private ActionableOptionsDialogFragment.ButtonTapListener mButtonTapListener;
    
    public void setButtonTapListener(ActionableOptionsDialogFragment.ButtonTapListener buttonTapListener) {
        mButtonTapListener = buttonTapListener;
    }
    
    public TutorialViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getTutorialFragment(position);
    }

    @Override
    public int getCount() {
        // Positions 0 to 6 match the indices TutorialFragment maps to text. Position 6, the last,
        // is the page that carries Continue.
        return 7;
    }

    private TutorialFragment getTutorialFragment(int page) {
        final TutorialFragment tutorialFragment = new TutorialFragment();
        // The index travels in the arguments bundle, which survives fragment state restoration,
        // unlike plain fields.
        final Bundle bundle = new Bundle();
        bundle.putInt("tutorial_page", page);
        tutorialFragment.setArguments(bundle);
        // The lambda captures this adapter rather than the current listener, so a listener set
        // later is still used.
        tutorialFragment.setButtonTapListener(tapped -> {
            if (mButtonTapListener != null) {
                mButtonTapListener.onButtonTapped(tapped);
            }
        });
        return tutorialFragment;
    }
}
