/*
 * Builds a character's weapons tab. It has four slots: kinetic, energy, power and ghost. Each slot
 * gets a header showing the equipped item and a three-column grid of that bucket's other items,
 * all obtained through CommonFunctions once CharacterInfoSingleton reports its API work done. Each
 * grid's adapter reports a newly equipped item through a per-slot listener. That listener
 * overwrites the matching m...Equipped field, so later header taps act on the current item. A
 * header tap runs showAds, which may show an interstitial first, then showAfterInterstitial, which
 * opens the partial-info dialog and sends its transfer buttons to findItemToSwitchAndUnequip. A
 * one-time tip bar and a pull-to-refresh that relaunches InventoryActivity complete the screen.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.charInvViewPagerFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentCharPartialInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.charVaultInv.D2CharInvRecyclerAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.List;

/**
 * Fragment for the weapons and ghost page; all of its work happens after the view exists, in
 * onViewCreated and the listeners it installs.
 */
public class D2FragmentCharWeapons extends Fragment {

    /**
     * Current equipped item per slot. Each is first set from getEquippedItem in
     * setFragmentCharWeapons and then replaced by the adapter's equip callback. The header click
     * listeners read these fields at click time rather than capturing the initial value, so a
     * weapon equipped from the grid is what the dialog shows next.
     */
    private D2ItemCompleteDefinition mKineticEquipped;
    private D2ItemCompleteDefinition mEnergyEquipped;
    private D2ItemCompleteDefinition mPowerEquipped;
    private D2ItemCompleteDefinition mGhostEquipped;

    /**
     * Created in onCreateView with this fragment's context. onViewCreated and every later listener
     * rely on it, which is fine because onCreateView always runs before onViewCreated.
     */
    private CommonFunctions mCommonFunctions;

    public D2FragmentCharWeapons() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout and creates the helper; content is filled in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.d2_fragment_charweapons_layout, container, false);
        mCommonFunctions = new CommonFunctions(getContext());
        return view;
    }

    /**
     * Fills the page only when the singleton says the API load has finished. Otherwise the
     * inflated layout is left as is, with no slots, no grids and no refresh listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Same singleton instance that the dialog and the click handlers use, passed down so they
        // all share the selected character and item.
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        if (characterInfo.isApiFinished()) {
            setFragmentCharWeapons(view, characterInfo);

            // Runs after the slots are set up, so the tip bar is only considered once the page has
            // content.
            showCharacterDetailsInfoBar(view);
        }
    }

    /**
     * Shows the tip bar until the user has tapped it once. The "is_character_details_seen" flag in
     * the "user_preferences" file makes the dismissal permanent across launches.
     */
    private void showCharacterDetailsInfoBar(View view) {

        final LinearLayout infoLayout = view.findViewById(R.id.char_weapons_fragment_info_layout);
        final TextView infoText = view.findViewById(R.id.char_weapons_fragment_info_text);

        // getContext() must be non-null here. That holds while this runs from onViewCreated, since
        // the fragment is attached then.
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Missing key defaults to false, so a fresh install sees the tip.
        if (!sharedPreferences.getBoolean("is_character_details_seen", false)) {
            infoLayout.setVisibility(View.VISIBLE);

            // Chooses between two wordings. With the flag true (the default) the tip explains both
            // tap-to-switch and tap-and-hold; with false it explains only tap-and-hold.
            Boolean showDetailText = sharedPreferences.getBoolean("show_detail_text_d2", true);

            if (showDetailText) {
                // Each highlighted phrase gets a bold span and an exotic-colour span covering its
                // full length, from 0 to length(). EXCLUSIVE_EXCLUSIVE keeps later appended text
                // from inheriting the style.
                Spannable spannableString = new SpannableString("TAP");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // append adds to whatever text the layout already gives this view, so the pieces
                // are concatenated in the order written.
                infoText.append(spannableString);
                infoText.append(new SpannableString(" the character emblems above to switch characters, "));
                Spannable spannableString2 = new SpannableString("TAP and HOLD");
                spannableString2.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        spannableString2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString2.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)),
                        0,
                        spannableString2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                infoText.append(spannableString2);
                infoText.append(new SpannableString(" to display character details."));
            } else {
                Spannable spannableString = new SpannableString("TAP and HOLD");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                infoText.append(spannableString);
                infoText.append(new SpannableString(" the character emblems above to display character details."));
            }

            // Tapping the bar both records it as seen and hides it now. Without the preference
            // write the bar would come back on the next view creation.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("is_character_details_seen", true);
                    // commit() writes synchronously, so the flag is stored before the bar
                    // disappears.
                    editor.commit();

                    infoLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Sets up the four slots in turn, all in the same pattern: find the header views, get the
     * bucket list and equipped item, fill the header, then attach a grid adapter, its equip
     * listener and a header click handler. The ghost slot has no damage-type or ammo views. A
     * pull-to-refresh handler is attached last.
     */
    public void setFragmentCharWeapons(View view, final CharacterInfoSingleton characterInfo) {

        //kinetic weapons
        ImageView kineticWeaponImage = view.findViewById(R.id.equipped_kinetic);
        TextView kineticLightLevel = view.findViewById(R.id.equipped_kinetic_lightLevel);
        ImageView kineticDamageType = view.findViewById(R.id.equipped_kinetic_damage_type);
        ImageView kineticAmmoType = view.findViewById(R.id.equipped_kinetic_ammo_type);
        ImageView kineticWatermark = view.findViewById(R.id.equipped_kinetic_watermark);
        // Passed through showAds to findItemToSwitchAndUnequip; this method does not otherwise use
        // it.
        TextView equippedKineticWeaponDummyQuantity = view.findViewById(R.id.equipped_kinetic_dummyQuantity);
        final FrameLayout kineticFrame = view.findViewById(R.id.frame_layout_kinetic);
        final LinearLayout kineticMainLayout = view.findViewById(R.id.main_layout_kinetic);

        // The bucket name string selects which items CommonFunctions returns. The list reference
        // is captured by the adapter and by the click handler, so both work on the same list
        // object.
        final List<D2ItemCompleteDefinition> kineticWeaponList = mCommonFunctions.sortArrayByBucketName("Kinetic Weapons");
        mKineticEquipped = mCommonFunctions.getEquippedItem("Kinetic Weapons");

        // The equipped item's damage type, light level, ammo type and watermark are applied to
        // their header views before loadEquippedItem receives the image, watermark, frame and
        // layout. A null result from getEquippedItem would fail on these calls.
        mCommonFunctions.applyDamageType(mKineticEquipped.getDamageTypeHash(), kineticDamageType);
        mCommonFunctions.applyLightLevel(mKineticEquipped.getLightLevel(), kineticLightLevel);
        mCommonFunctions.applyAmmoType(mKineticEquipped.getAmmoType(), kineticAmmoType);
        mCommonFunctions.applyWatermark(mKineticEquipped.getWatermarkUrl(), kineticWatermark);
        mCommonFunctions.loadEquippedItem(mKineticEquipped, kineticWeaponImage, kineticWatermark, kineticFrame, kineticMainLayout);

        RecyclerView kineticRecycler = view.findViewById(R.id.recyclerview_kinetic_weapons);
        // Three columns per row. canScrollVertically is overridden to false, so the grid itself
        // never scrolls vertically and leaves vertical gestures to the enclosing views.
        RecyclerView.LayoutManager kineticLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        kineticRecycler.setLayoutManager(kineticLayoutManager);
        // The adapter receives the bucket list, the equipped item and the same header views that
        // were just filled, in the order list, equipped, image, light, damage, ammo, watermark.
        final D2CharInvRecyclerAdapter kineticRecyclerAdapter = new D2CharInvRecyclerAdapter(
                kineticWeaponList,
                mKineticEquipped,
                kineticWeaponImage,
                kineticLightLevel,
                kineticDamageType,
                kineticAmmoType,
                kineticWatermark);

        kineticRecycler.setAdapter(kineticRecyclerAdapter);

        // Keeps mKineticEquipped in step with what the adapter equips; the click handler below
        // reads the field, not the initial value.
        kineticRecyclerAdapter.setKineticEquippedListener(new D2CharInvRecyclerAdapter.KineticEquippedListener() {
            @Override
            public void onKineticWeaponEquipped(D2ItemCompleteDefinition equippedItem) {
                mKineticEquipped = equippedItem;
            }
        });

        kineticWeaponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mKineticEquipped when the tap happens, so the item passed on is whichever
                // one was equipped most recently.
                showAds(characterInfo, mKineticEquipped, kineticWeaponList, kineticRecyclerAdapter, equippedKineticWeaponDummyQuantity);
            }
        });

        //energy
        ImageView energyWeaponImage = view.findViewById(R.id.equipped_energy);
        ImageView energyDamageType = view.findViewById(R.id.equipped_energy_damage_type);
        ImageView energyAmmoType = view.findViewById(R.id.equipped_energy_ammo_type);
        ImageView energyWatermark = view.findViewById(R.id.equipped_energy_watermark);
        TextView energyLightLevel = view.findViewById(R.id.equipped_energy_lightLevel);
        TextView equippedEnergyWeaponDummyQuantity = view.findViewById(R.id.equipped_energy_dummyQuantity);
        final FrameLayout energyFrame = view.findViewById(R.id.frame_layout_energy);
        final LinearLayout energyMainLayout = view.findViewById(R.id.main_layout_energy);

        // Same pattern as the kinetic slot, for the "Energy Weapons" bucket.
        final List<D2ItemCompleteDefinition> energyWeaponList = mCommonFunctions.sortArrayByBucketName("Energy Weapons");
        mEnergyEquipped = mCommonFunctions.getEquippedItem("Energy Weapons");

        mCommonFunctions.applyDamageType(mEnergyEquipped.getDamageTypeHash(), energyDamageType);
        mCommonFunctions.applyLightLevel(mEnergyEquipped.getLightLevel(), energyLightLevel);
        mCommonFunctions.applyAmmoType(mEnergyEquipped.getAmmoType(), energyAmmoType);
        mCommonFunctions.applyWatermark(mEnergyEquipped.getWatermarkUrl(), energyWatermark);
        mCommonFunctions.loadEquippedItem(mEnergyEquipped, energyWeaponImage, energyWatermark, energyFrame, energyMainLayout);

        RecyclerView energyRecycler = view.findViewById(R.id.recyclerview_energy_weapons);
        RecyclerView.LayoutManager energyLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        energyRecycler.setLayoutManager(energyLayoutManager);
        final D2CharInvRecyclerAdapter energyRecyclerAdapter = new D2CharInvRecyclerAdapter(
                energyWeaponList,
                mEnergyEquipped,
                energyWeaponImage,
                energyLightLevel,
                energyDamageType,
                energyAmmoType,
                energyWatermark);

        energyRecycler.setAdapter(energyRecyclerAdapter);

        // Energy uses its own listener type, so each adapter only reports through the setter for
        // its slot.
        energyRecyclerAdapter.setEnergyEquippedListener(new D2CharInvRecyclerAdapter.EnergyEquippedListener() {
            @Override
            public void onEnergyWeaponEquipped(D2ItemCompleteDefinition equippedItem) {
                mEnergyEquipped = equippedItem;
            }
        });

        energyWeaponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(characterInfo, mEnergyEquipped, energyWeaponList, energyRecyclerAdapter, equippedEnergyWeaponDummyQuantity);
            }
        });

        //power
        ImageView powerWeaponImage = view.findViewById(R.id.equipped_power);
        ImageView powerDamageType = view.findViewById(R.id.equipped_power_damage_type);
        ImageView powerAmmoType = view.findViewById(R.id.equipped_power_ammo_type);
        ImageView powerWatermark = view.findViewById(R.id.equipped_power_watermark);
        TextView powerLightLevel = view.findViewById(R.id.equipped_power_lightLevel);
        TextView equippedPowerWeaponDummyQuantity = view.findViewById(R.id.equipped_power_dummyQuantity);
        final FrameLayout powerFrame = view.findViewById(R.id.frame_layout_power);
        final LinearLayout powerMainLayout = view.findViewById(R.id.main_layout_power);


        // Same pattern as the kinetic slot, for the "Power Weapons" bucket.
        final List<D2ItemCompleteDefinition> powerWeaponList = mCommonFunctions.sortArrayByBucketName("Power Weapons");
        mPowerEquipped = mCommonFunctions.getEquippedItem("Power Weapons");

        mCommonFunctions.applyDamageType(mPowerEquipped.getDamageTypeHash(), powerDamageType);
        mCommonFunctions.applyLightLevel(mPowerEquipped.getLightLevel(), powerLightLevel);
        mCommonFunctions.applyAmmoType(mPowerEquipped.getAmmoType(), powerAmmoType);
        mCommonFunctions.applyWatermark(mPowerEquipped.getWatermarkUrl(), powerWatermark);
        mCommonFunctions.loadEquippedItem(mPowerEquipped, powerWeaponImage, powerWatermark, powerFrame, powerMainLayout);

        RecyclerView powerRecycler = view.findViewById(R.id.recyclerview_power_weapons);
        RecyclerView.LayoutManager powerLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        powerRecycler.setLayoutManager(powerLayoutManager);
        final D2CharInvRecyclerAdapter powerRecyclerAdapter = new D2CharInvRecyclerAdapter(
                powerWeaponList,
                mPowerEquipped,
                powerWeaponImage,
                powerLightLevel,
                powerDamageType,
                powerAmmoType,
                powerWatermark);

        powerRecycler.setAdapter(powerRecyclerAdapter);

        // Power has its own listener type, like the other slots.
        powerRecyclerAdapter.setPowerEquippedListener(new D2CharInvRecyclerAdapter.PowerEquippedListener() {
            @Override
            public void onPowerWeaponEquipped(D2ItemCompleteDefinition equippedItem) {
                mPowerEquipped = equippedItem;
            }
        });

        powerWeaponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(characterInfo, mPowerEquipped, powerWeaponList, powerRecyclerAdapter, equippedPowerWeaponDummyQuantity);
            }
        });

        //ghosts
        ImageView ghostImage = view.findViewById(R.id.equipped_ghost);
        ImageView ghostWatermark = view.findViewById(R.id.equipped_ghost_watermark);
        TextView ghostLightLevel = view.findViewById(R.id.equipped_ghost_lightLevel);
        TextView equippedGhostDummyQuantity = view.findViewById(R.id.equipped_ghost_dummyQuantity);
        final FrameLayout ghostFrame = view.findViewById(R.id.frame_layout_ghost);
        final LinearLayout ghostMainLayout = view.findViewById(R.id.main_layout_ghost);

        // The ghost slot uses the "Ghost" bucket. Unlike the weapon slots, it only gets a
        // watermark and the loaded image, with no damage, light or ammo calls.
        final List<D2ItemCompleteDefinition> ghostList = mCommonFunctions.sortArrayByBucketName("Ghost");
        mGhostEquipped = mCommonFunctions.getEquippedItem("Ghost");

        // Here loadEquippedItem runs before applyWatermark, the reverse of the weapon slots.
        mCommonFunctions.loadEquippedItem(mGhostEquipped, ghostImage, ghostWatermark, ghostFrame, ghostMainLayout);
        mCommonFunctions.applyWatermark(mGhostEquipped.getWatermarkUrl(), ghostWatermark);

        RecyclerView ghostRecycler = view.findViewById(R.id.recyclerview_ghosts);
        RecyclerView.LayoutManager ghostLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ghostRecycler.setLayoutManager(ghostLayoutManager);
        // null is passed in the damage-type and ammo-type positions because this slot's layout has
        // no such views.
        final D2CharInvRecyclerAdapter ghostRecyclerAdapter = new D2CharInvRecyclerAdapter(
                ghostList,
                mGhostEquipped,
                ghostImage,
                ghostLightLevel,
                null,
                null,
                ghostWatermark);

        ghostRecycler.setAdapter(ghostRecyclerAdapter);

        // Ghost changes update mGhostEquipped the same way the weapon listeners do.
        ghostRecyclerAdapter.setGhostEquippedListener(new D2CharInvRecyclerAdapter.GhostEquippedListener() {
            @Override
            public void onGhostEquipped(D2ItemCompleteDefinition equippedItem) {
                mGhostEquipped = equippedItem;
            }
        });

        ghostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(characterInfo, mGhostEquipped, ghostList, ghostRecyclerAdapter, equippedGhostDummyQuantity);
            }
        });

        // Refresh reloads by replacing the activity rather than refetching in place.
        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // finish() is called before startActivity, so the old InventoryActivity is removed
                // and a new one opens on tab 0.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), InventoryActivity.class);
                intent.putExtra("tab_number", 0);
                // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) makes
                // the swap happen without a visible transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);

                // Stops the spinner on this layout, which belongs to the finishing activity.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows an interstitial when allowed, then always continues to showAfterInterstitial. The
     * continuation runs on one of four paths: premium users, too little time since the last ad, no
     * loaded ad, or after the ad is dismissed or fails to show. The arguments are only passed
     * through to that method.
     */
    public void showAds(final CharacterInfoSingleton characterInfo, final D2ItemCompleteDefinition equippedItem, final List<D2ItemCompleteDefinition> unequippedItemsList, final D2CharInvRecyclerAdapter recyclerAdapter, final TextView dummyTextView) {
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // "is_premium" true skips the ad entirely; a missing key counts as not premium.
        Boolean isAdsRemoved = sharedPreferences.getBoolean("is_premium", false);
        if (!isAdsRemoved) {
            long dateAdShownInSeconds = sharedPreferences.getLong("ad_show_time", -123321);
            // Read here and captured by the callbacks so the ad they reload uses the user's stored
            // consent choice, defaulting to personalized.
            final Boolean isPersonalizedAds = sharedPreferences.getBoolean("gdpr_did_user_choose_personalized_ads", true);

            // An ad is considered only when the seconds since the stored show time exceed the
            // configured frequency. For example, with a frequency of 240, 300 elapsed seconds lead
            // to the ad and 100 seconds go straight to the dialog.
            if (mCommonFunctions.secondsPassed(dateAdShownInSeconds) > mCommonFunctions.getInterstitialFrequency()) {
                // The singleton holds the preloaded ad; it is null when none is ready, and then
                // the dialog opens directly.
                final InterstitialAd mInterstitialAd = characterInfo.getInterstitialAd();

                if (mInterstitialAd != null) {
                    // The callback is set before show() so every outcome is handled. On failure or
                    // dismissal the used ad is cleared, a new one is requested, and the dialog
                    // follows.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(isPersonalizedAds);
                            showAfterInterstitial(characterInfo, equippedItem, unequippedItemsList, recyclerAdapter, dummyTextView);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // Only a successful show updates the stored display time, so a failed
                            // show does not restart the waiting period.
                            mCommonFunctions.saveInterstitialDisplayDate();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(isPersonalizedAds);

                            showAfterInterstitial(characterInfo, equippedItem, unequippedItemsList, recyclerAdapter, dummyTextView);
                        }
                    });
                    // The fragment's context must be an Activity here, or the cast fails.
                    mInterstitialAd.show((Activity) getContext());

                } else {
                    showAfterInterstitial(characterInfo, equippedItem, unequippedItemsList, recyclerAdapter, dummyTextView);
                }
            } else {
                showAfterInterstitial(characterInfo, equippedItem, unequippedItemsList, recyclerAdapter, dummyTextView);
            }
        } else {
            showAfterInterstitial(characterInfo, equippedItem, unequippedItemsList, recyclerAdapter, dummyTextView);
        }
    }

    /**
     * Opens the partial-info dialog for the tapped slot's item and wires its two transfer buttons.
     */
    public void showAfterInterstitial(final CharacterInfoSingleton characterInfo, final D2ItemCompleteDefinition equippedItem, final List<D2ItemCompleteDefinition> unequippedItemsList, final D2CharInvRecyclerAdapter recyclerAdapter, final TextView dummyTextView) {
        // An equipped item whose icon URL is exactly this path gets no dialog, and the tap does
        // nothing.
        if (equippedItem.getIconUrl().equals("/img/misc/missing_icon.png")) {
            return;
        } else {
            // These are set on the shared singleton before the dialog is created and shown,
            // marking the selected item as an equipped one.
            characterInfo.setIsEquippedItem(true);
            characterInfo.setD2SelectedItem(equippedItem);
            // Assumes the host context is an AppCompatActivity, as InventoryActivity is expected
            // to be.
            FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            D2FragmentCharPartialInfoDialog charInfoDialog = new D2FragmentCharPartialInfoDialog();
            charInfoDialog.show(fragmentManager, "Sample Fragment");

            // Listeners are attached right after show(), and both pass the same list, adapter,
            // equipped item and quantity view captured when the header was tapped.
            charInfoDialog.setTransferButtonListener(new D2FragmentCharPartialInfoDialog.TransferButtonPressedListener() {
                @Override
                public void onTransferButtonPressed(String selectedItemMembershipId, String selectedItemInstanceId) {
                    // The fourth argument is false on both transfer paths. The third is true only
                    // when the id from the dialog equals the id of the character currently
                    // selected in the singleton. For example, selected character index 1 with id
                    // "B" and a button id of "B" gives true; any other id gives false.
                    if (selectedItemMembershipId.equals(((CharacterInfoObject) characterInfo.getCharacterList().get(characterInfo.getSelectedCharacter())).getCharacterId())) {
                        mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList, recyclerAdapter, true, false, equippedItem, dummyTextView, selectedItemMembershipId);
                    } else {
                        mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList, recyclerAdapter, false, false, equippedItem, dummyTextView, selectedItemMembershipId);
                    }
                }
            });

            charInfoDialog.setTransferAndEquipButtonPressedListener(new D2FragmentCharPartialInfoDialog.TransferAndEquipButtonPressedListener() {
                @Override
                public void onTransferAndEquipButtonPressed(String selectedItemMembershipId) {
                    // Transfer-and-equip always passes false as the third argument and true as the
                    // fourth, together with the id from the dialog.
                    mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList, recyclerAdapter, false, true, equippedItem, dummyTextView, selectedItemMembershipId);
                }
            });
        }
    }

}
