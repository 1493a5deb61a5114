package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.graphics.Typeface;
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
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.profileSelection.D2ProfileSelectionRecyclerAdapter;

import java.util.ArrayList;

public class D2ProfileSelectionDialog extends DialogFragment {

    public interface DestinyProfileSelectionListener {
        void onProfileSelected(String profileId, String profileType);
    }

    private DestinyProfileSelectionListener mDestinyProfileSelectionListener;

    public void setDestinyProfileSelectionListener(DestinyProfileSelectionListener destinyProfileSelectionListener) {
        mDestinyProfileSelectionListener = destinyProfileSelectionListener;
    }

    public D2ProfileSelectionDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");

        dialogTitle.setTypeface(typeface);
        information.setTypeface(typeface);

        RecyclerView profilesRecyclerView = view.findViewById(R.id.profile_selection_dialog_recycler_view);

        Bundle args = getArguments();

        ArrayList validUserProfileIds = (ArrayList) args.getSerializable("profile_selection_valid_destiny_profiles_list");
        final boolean newLogin = args.getBoolean("profile_selection_is_new_login");
        final boolean accountSwitch = args.getBoolean("profile_selection_is_account_switch");

        String informationText;

        if (newLogin) {
            informationText = "Only playable Destiny 2 accounts are displayed in the accounts list. Inactive accounts due to Cross Save pairing are not included.\n\nFor accounts participating in Cross Save; please select the primary Cross Save account.";
        } else {
            informationText = "We could not find the information of your last logged in and saved Destiny 2 account.\n\nYou might have unlinked that account from your profile or that account might now be inactive due to Cross Save pairing.\n\nPlease select the account you want to log in:";
        }

        information.setText(informationText);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        profilesRecyclerView.setLayoutManager(layoutManager);

        D2ProfileSelectionRecyclerAdapter recyclerAdapter = new D2ProfileSelectionRecyclerAdapter(validUserProfileIds, accountSwitch);

        recyclerAdapter.setDestinyProfileSelectionListener(new D2ProfileSelectionRecyclerAdapter.DestinyProfileSelectionListener() {
            @Override
            public void onProfileSelected(String profileId, String profileType) {

                if (mDestinyProfileSelectionListener != null) {
                    mDestinyProfileSelectionListener.onProfileSelected(profileId, profileType);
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

        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;

        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        super.onResume();
    }
}
