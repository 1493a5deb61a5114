/*
 * Lists privacy partners in a single-column RecyclerView, drawing them from one of two sources
 * chosen by the "gdpr_is_ad_partners" argument. When it is true, the list is the ad providers
 * reported by the consent library's ConsentInformation. Otherwise it is a fixed list of four
 * entries, each pairing a policy link with a display name. onResume widens the window to full
 * width, except when the membership type is "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CommentInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.partnersPrivacy.D2PartnersPrivacyRecyclerAdapter;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;

import java.util.ArrayList;
import java.util.List;

public class D2FragmentPartnersPrivacyDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.d2_fragment_partners_privacy_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        // Bundle.getBoolean returns false when the key is absent, so a missing argument falls
        // through to the fixed list.
        boolean isAdPartners = bundle.getBoolean("gdpr_is_ad_partners");

        RecyclerView partnerRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_partners_privacy_recyclerview);

        // A one-column grid makes one partner per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        partnerRecyclerView.setLayoutManager(gridLayoutManager);
        if (isAdPartners) {
            List<AdProvider> adProviders = ConsentInformation.getInstance(getContext()).getAdProviders();
            // The adapter takes both list slots plus the flag: here the provider list is filled
            // and the second slot is null, and the flag tells the adapter which slot to read.
            D2PartnersPrivacyRecyclerAdapter adapter = new D2PartnersPrivacyRecyclerAdapter(adProviders, null, getActivity(), isAdPartners);
            partnerRecyclerView.setAdapter(adapter);
        } else {
            // For CommentInfo, only the second argument (the policy link) and the fifth (the shown
            // name) are filled, and the rest are null.
            ArrayList<CommentInfo> commentInfos = new ArrayList<>();
            commentInfos.add(new CommentInfo(null, "https://policies.google.com/privacy", null, null, "Admob", null));
            commentInfos.add(new CommentInfo(null, "https://policies.google.com/privacy", null, null, "Google Analytics", null));
            commentInfos.add(new CommentInfo(null, "https://firebase.google.com/support/privacy/", null, null, "Firebase", null));
            commentInfos.add(new CommentInfo(null, "https://app-policies.example/privacy-policy/", null, null, "The Vault Privacy Policy", null));
            D2PartnersPrivacyRecyclerAdapter adapter = new D2PartnersPrivacyRecyclerAdapter(null, commentInfos, getActivity(), isAdPartners);
            partnerRecyclerView.setAdapter(adapter);
        }

        // The base class call comes after the list setup here, and nothing above depends on it.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        // The window is left at its default size when the membership type is "-5", matching the
        // "-5" check made by the loadout identifiers dialog.
        if (!characterInfoSingleton.getMembershipType().toString().equals("-5")) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getDialog().getWindow().setAttributes(layoutParams);
        }
        super.onResume();
    }
}
