/*
 * Shows the user's profiles in a two-column grid and passes the picked membership type and id on
 * to DestinyProfileSelectionListener. The arguments supply three things: the profile list, a
 * new-login flag that chooses between two explanation texts, and an account-switch flag. The
 * account-switch flag is handed to ProfileSelectionRecyclerAdapter and also decides whether a pick
 * dismisses the dialog. onResume stretches the window to full width with wrapped height.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ProfileInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.profileSelection.ProfileSelectionRecyclerAdapter;

import java.util.ArrayList;

public class ProfileSelectionDialogFragment extends DialogFragment {

    /**
     * Font helper, created together with the fragment.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    public interface DestinyProfileSelectionListener {
        void onProfileSelected(String membershipType, String membershipId);
    }

    /**
     * Outer listener that the adapter's own selection callback forwards to; while null, a pick
     * only affects dismissal.
     */
    private DestinyProfileSelectionListener mDestinyProfileSelectionListener;

    public void setDestinyProfileSelectionListener(DestinyProfileSelectionListener destinyProfileSelectionListener) {
        mDestinyProfileSelectionListener = destinyProfileSelectionListener;
    }

    /**
     * An empty public constructor is required for fragment recreation; all content comes from the
     * arguments.
     */
    public ProfileSelectionDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Has to come before the content is set, which is why it runs ahead of the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.d2_fragment_profile_selection_dialog, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView dialogTitle;
        TextView information;

        dialogTitle = view.findViewById(R.id.profile_selection_dialog_title);
        information = view.findViewById(R.id.profile_selection_information);

        dialogTitle.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        information.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        RecyclerView profilesRecyclerView = view.findViewById(R.id.profile_selection_dialog_recycler_view);

        Bundle args = getArguments();

        // The arguments must contain this list; it is passed to the adapter unchanged.
        ArrayList<ProfileInfo> validUserProfileIds = args.getParcelableArrayList("profile_selection_valid_destiny_profiles_list");
        final boolean newLogin = args.getBoolean("profile_selection_is_new_login");
        final boolean accountSwitch = args.getBoolean("profile_selection_is_account_switch");

        String informationText;

        // True shows the Cross Save guidance for a fresh login. False explains that the saved
        // account could not be found and asks for a new choice.
        if (newLogin) {
            informationText = "Only playable Destiny 2 accounts are displayed in the accounts list. Inactive accounts due to Cross Save pairing are not included.\n\nFor accounts participating in Cross Save; please select the primary Cross Save account.";
        } else {
            informationText = "We could not find the information of your last logged in and saved Destiny 2 account.\n\nYou might have unlinked that account from your profile or that account might now be inactive due to Cross Save pairing.\n\nPlease select the account you want to log in:";
        }

        information.setText(informationText);

        // Two columns, so for example five profiles fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        profilesRecyclerView.setLayoutManager(layoutManager);

        // The adapter also receives accountSwitch in addition to the profile list.
        ProfileSelectionRecyclerAdapter recyclerAdapter = new ProfileSelectionRecyclerAdapter(validUserProfileIds, accountSwitch);

        // Every tap in the grid arrives here. It is forwarded first, and then dismissal depends on
        // accountSwitch.
        recyclerAdapter.setDestinyProfileSelectionListener(new ProfileSelectionRecyclerAdapter.DestinyProfileSelectionListener() {
            @Override
            public void onProfileSelected(String membershipType, String membershipId) {

                if (mDestinyProfileSelectionListener != null) {
                    mDestinyProfileSelectionListener.onProfileSelected(membershipType, membershipId);
                }

                // During an account switch the dialog stays open
                if (!accountSwitch) {
                    dismiss();
                }
            }
        });

        profilesRecyclerView.setAdapter(recyclerAdapter);

    }

    @Override
    public void onResume() {

        // Set on every resume, before super.onResume(). MATCH_PARENT lets the grid use the full
        // screen width.
        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;

        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        super.onResume();
    }
}
