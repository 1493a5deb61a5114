/*
 * Builds the character misc tab for four equipped slots: emblem, ship, sparrow (the "Vehicle"
 * bucket) and emote. For each slot it loads the equipped item into its image view through
 * CommonFunctions and binds a three-column non-scrolling grid of the slot's other items. The
 * equipped item is kept in a field that the adapter's equip callback overwrites, so click handlers
 * read the current item. Emblem and emote clicks open the partial-info dialog directly. Ship and
 * sparrow clicks first go through showAds, which may show an interstitial before
 * showAfterInterstitial opens the dialog and wires its transfer buttons to CommonFunctions.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.charInvViewPagerFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class D2FragmentCharMisc extends Fragment {
    // Common functions
    private CommonFunctions mCommonFunctions;

    // Access to the currently equipped emblem
    private EmblemEquippedListener mEmblemListener;
    /**
     * Holds the equipped item for each slot. Each is replaced when its adapter reports a swap, and
     * the click listeners read these fields when clicked rather than capturing a value, so they
     * always act on the newly equipped item.
     */
    private D2ItemCompleteDefinition mEmblemEquipped, mShipEquipped, mSparrowEquipped, mEmoteEquipped;

    /**
     * Creates CommonFunctions before onViewCreated, since every slot's list, equipped item and
     * image loading in setFragmentCharMisc goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the tabs view
        View view = inflater.inflate(R.layout.d2_fragment_charmisc_layout, container, false);

        // Common functions set
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    /**
     * Registers the receiver that setFragmentCharMisc forwards every emblem swap to. It is called
     * without a check, so it must be registered before the user can swap an emblem.
     */
    public void setEmblemEquippedListener(EmblemEquippedListener listener) {
        this.mEmblemListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        // Binds only when the API work is finished; otherwise every slot stays as the layout
        // defines it until setFragmentCharMisc is called with this view.
        if (characterInfo.isApiFinished())
            setFragmentCharMisc(view,characterInfo);
    }

    /**
     * Binds the slots in order: emblem, ship, sparrow, emote, then the refresh listener. Every
     * view lookup assumes the id exists in d2_fragment_charmisc_layout.
     */
    public void setFragmentCharMisc(View view, final CharacterInfoSingleton characterInfo) {
        // ---------------------------------- Emblems ----------------------------------
        final ImageView equippedEmblemImageView = (ImageView) view.findViewById(R.id.equipped_emblem);
        // Frame layout is used to have the icon border frame, used on all equipped items
        FrameLayout equippedEmblemFrameLay = (FrameLayout) view.findViewById(R.id.frame_layout_emblem);
        // The layout represents the whole equipped item
        LinearLayout equippedEmblemMainLay = (LinearLayout) view.findViewById(R.id.main_layout_emblem);
        // Gets the array of all unequipped emblem items
        List<D2ItemCompleteDefinition> emblemsList = mCommonFunctions.sortArrayByBucketName("Emblems");
        // Gets the one equipped emblem
        mEmblemEquipped = mCommonFunctions.getEquippedItem("Emblems");
        // Click listener for equipped emblem, ignores missing emblem, and shows dialog
        equippedEmblemImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mEmblemEquipped.getIconUrl().equals("/img/misc/missing_icon.png")) {
                            // Set items for the dialog
                            characterInfo.setIsEquippedItem(true);
                            // Sets the shared flag and selected item on the singleton before
                            // showing the dialog, which is created with no arguments of its own.
                            characterInfo.setD2SelectedItem(mEmblemEquipped);
                            // Display dialog with transfer options
                            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                            D2FragmentCharPartialInfoDialog d2PartialInfoDialog = new D2FragmentCharPartialInfoDialog();
                            d2PartialInfoDialog.show(fm, "Sample Fragment");
                        }
                    }
                });
        // Loads the equipped emblem to the imageview made above
        mCommonFunctions.loadEquippedItem(mEmblemEquipped,equippedEmblemImageView,null,equippedEmblemFrameLay,equippedEmblemMainLay);
        // Emblems recycler view
        RecyclerView emblemsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_emblems);
        // 3: 3 item per grid row
        emblemsRecycler.setLayoutManager(new GridLayoutManager(getContext(),3){
            // Returning false stops the grid from scrolling by itself; for example, 7 emblems lay
            // out as rows of 3, 3 and 1.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Passes the equipped emblem and its image view to the adapter. The watermark argument
        // stays null here, whereas the ship and sparrow grids pass theirs.
        D2CharInvRecyclerAdapter emblemAdapter =
                new D2CharInvRecyclerAdapter(emblemsList,mEmblemEquipped,equippedEmblemImageView,null,
                        null,null,null);
        emblemsRecycler.setAdapter(emblemAdapter);
        // Checks for when the selected emblem is equipped
        emblemAdapter.setEmblemEquippedListener(
                new D2CharInvRecyclerAdapter.EmblemEquippedListener() {
                    // Keeps the field in step, so the next click on the equipped image shows the
                    // new emblem. The change is then handed on to the listener set through
                    // setEmblemEquippedListener.
                    @Override
                    public void onEmblemEquipped(D2ItemCompleteDefinition
                                                         unequippedEmblem) {
                        // When user swaps emblem
                        mEmblemEquipped = unequippedEmblem;
                        // Pass to the registered listener
                        mEmblemListener.onEmblemEquipped(unequippedEmblem);
                    }
                });

        // ---------------------------------- Ship ----------------------------------
        final ImageView equippedShipImageView = (ImageView) view.findViewById(R.id.equipped_ship);
        // Unlike emblems and emotes, ships and sparrows carry a watermark view that overlays the
        // equipped image.
        final ImageView equippedShipWatermark = (ImageView) view.findViewById(R.id.equipped_ship_watermark);
        // Passed along to the transfer handling of the equipped ship
        final TextView equippedShipDummyQuantity = (TextView) view.findViewById(R.id.equipped_ship_dummyQuantity);
        FrameLayout equippedShipFrameLay = (FrameLayout) view.findViewById(R.id.frame_layout_ship);
        LinearLayout equippedShipMainLay = (LinearLayout) view.findViewById(R.id.main_layout_ship);
        // Declared final because the click listener below captures the list and passes it through
        // showAds to the transfer callbacks.
        final List<D2ItemCompleteDefinition> shipsList = mCommonFunctions.sortArrayByBucketName("Ships");
        mShipEquipped = mCommonFunctions.getEquippedItem("Ships");
        mCommonFunctions.loadEquippedItem(mShipEquipped,equippedShipImageView,equippedShipWatermark,
                equippedShipFrameLay,equippedShipMainLay);
        // Applies the equipped ship's own watermark URL to the overlay view, in addition to
        // passing that view to loadEquippedItem.
        mCommonFunctions.applyWatermark(mShipEquipped.getWatermarkUrl(),equippedShipWatermark);
        RecyclerView shipsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_ships);
        shipsRecycler.setLayoutManager(new GridLayoutManager(getContext(),3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The watermark view goes in as the last argument. The adapter is final because the click
        // handler hands it to showAds.
        final D2CharInvRecyclerAdapter shipAdapter =
                new D2CharInvRecyclerAdapter(shipsList,mShipEquipped,equippedShipImageView,null,
                        null,null,equippedShipWatermark);
        shipsRecycler.setAdapter(shipAdapter);
        shipAdapter.setShipEquippedListener(
                new D2CharInvRecyclerAdapter.ShipEquippedListener() {
                    // Only the field is updated; ship swaps are not forwarded to mEmblemListener,
                    // unlike emblem swaps.
                    @Override
                    public void onShipEquipped(D2ItemCompleteDefinition unequippedShip) {
                        // When user swaps ship
                        mShipEquipped = unequippedShip;
                    }
                });
        equippedShipImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mShipEquipped at click time, so after a swap the dialog and any
                        // transfer act on the newly equipped ship. The dummy quantity view is
                        // passed down to findItemToSwitchAndUnequip.
                        showAds(characterInfo,mShipEquipped,shipsList,
                                shipAdapter,equippedShipDummyQuantity);
                    }
                });

        // ---------------------------------- Sparrow ----------------------------------
        final ImageView equippedSparrowImageView = (ImageView) view.findViewById(R.id.equipped_sparrow);
        final ImageView equippedSparrowWatermark = (ImageView) view.findViewById(R.id.equipped_sparrow_watermark);
        // Passed along to the transfer handling of the equipped sparrow
        final TextView equippedSparrowDummyQuantity = (TextView) view.findViewById(R.id.equipped_sparrow_dummyQuantity);
        FrameLayout equippedSparrowFrameLay = (FrameLayout) view.findViewById(R.id.frame_layout_sparrow);
        LinearLayout equippedSparrowMainLay = (LinearLayout) view.findViewById(R.id.main_layout_sparrow);
        // Sparrows use the "Vehicle" bucket for both the list and the equipped item.
        final List<D2ItemCompleteDefinition> sparrowsList = mCommonFunctions.sortArrayByBucketName("Vehicle");
        mSparrowEquipped = mCommonFunctions.getEquippedItem("Vehicle");
        mCommonFunctions.loadEquippedItem(mSparrowEquipped,equippedSparrowImageView,equippedSparrowWatermark,
                equippedSparrowFrameLay,equippedSparrowMainLay);
        // Applies the equipped sparrow's watermark URL to its overlay, as done for the ship.
        mCommonFunctions.applyWatermark(mSparrowEquipped.getWatermarkUrl(),equippedSparrowWatermark);
        RecyclerView sparrowsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_sparrows);
        sparrowsRecycler.setLayoutManager(new GridLayoutManager(getContext(),3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        final D2CharInvRecyclerAdapter sparrowAdapter =
                new D2CharInvRecyclerAdapter(sparrowsList,mSparrowEquipped,equippedSparrowImageView,null,
                        null,null,equippedSparrowWatermark);
        sparrowsRecycler.setAdapter(sparrowAdapter);
        // As with ships, the swap only updates the field.
        sparrowAdapter.setSparrowEquippedListener(
                new D2CharInvRecyclerAdapter.SparrowEquippedListener() {
                    @Override
                    public void onSparrowEquipped(D2ItemCompleteDefinition unequippedSparrow) {
                        // When user swaps sparrow
                        mSparrowEquipped = unequippedSparrow;
                    }
                });
        equippedSparrowImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the sparrow field at click time, giving the same ad-then-dialog
                        // path as the ship.
                        showAds(characterInfo,mSparrowEquipped,sparrowsList,
                                sparrowAdapter,equippedSparrowDummyQuantity);
                    }
                });

        // ---------------------------------- Emote ----------------------------------
        final ImageView equippedEmoteImageView = (ImageView) view.findViewById(R.id.equipped_emote);
        // Frame layout is used to have the icon border frame, used on all equipped items
        FrameLayout equippedEmoteFrameLay = (FrameLayout) view.findViewById(R.id.frame_layout_emote);
        // The layout represents the whole equipped item
        LinearLayout equippedEmoteMainLay = (LinearLayout) view.findViewById(R.id.main_layout_emote);
        // Gets the array of all unequipped emote items
        List<D2ItemCompleteDefinition> emotesList = mCommonFunctions.sortArrayByBucketName("Emotes");
        // Gets the one equipped emote
        mEmoteEquipped = mCommonFunctions.getEquippedItem("Emotes");
        // Click listener for equipped emote, ignores missing emote, and shows dialog
        equippedEmoteImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Emote clicks go straight to the dialog, as emblem clicks do, with no ad
                        // check and no transfer listeners wired.
                        if (!mEmoteEquipped.getIconUrl().equals("/img/misc/missing_icon.png")) {
                            // Set items for the dialog
                            characterInfo.setIsEquippedItem(true);
                            characterInfo.setD2SelectedItem(mEmoteEquipped);
                            // Display dialog with transfer options
                            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                            D2FragmentCharPartialInfoDialog d2PartialInfoDialog = new D2FragmentCharPartialInfoDialog();
                            d2PartialInfoDialog.show(fm, "Sample Fragment");
                        }
                    }
                });
        // Loads the equipped emote to the imageview made above
        mCommonFunctions.loadEquippedItem(mEmoteEquipped,equippedEmoteImageView,null,equippedEmoteFrameLay,equippedEmoteMainLay);
        // Emotes recycler view
        RecyclerView emotesRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_emotes);
        // 3: 3 item per grid row
        emotesRecycler.setLayoutManager(new GridLayoutManager(getContext(),3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Gets the equipped emote and its image view, with no watermark view.
        D2CharInvRecyclerAdapter emoteAdapter =
                new D2CharInvRecyclerAdapter(emotesList,mEmoteEquipped,equippedEmoteImageView,null,
                        null,null,null);
        emotesRecycler.setAdapter(emoteAdapter);
        // Checks for when the selected emote is equipped
        emoteAdapter.setEmoteEquippedListener(
                new D2CharInvRecyclerAdapter.EmoteEquippedListener() {
                    @Override
                    public void onEmoteEquipped(D2ItemCompleteDefinition
                                                         unequippedEmote) {
                        // When user swaps emote
                        mEmoteEquipped = unequippedEmote;
                    }
                });

        // ---------------------------------- SWIPE REFRESH LAYOUT ----------------------------------
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Refreshing finishes this activity and starts a fresh InventoryActivity with tab_number
        // 2, without animation, so everything reloads from scratch.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getActivity().finish();
                        // Start loading activity with specific information
                        Intent i = new Intent(getActivity(), InventoryActivity.class);
                        i.putExtra("tab_number", 2);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        getActivity().overridePendingTransition(0, 0);

                        // Stops the spinner on this layout, whose activity is already finishing.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Decides whether an interstitial appears before the item dialog for a ship or sparrow. Every
     * branch reaches showAfterInterstitial, either at once or from the ad's failure or dismissal
     * callback. Premium users, users for whom too little time has passed, and users with no loaded
     * ad all get the dialog at once.
     */
    public void showAds(final CharacterInfoSingleton characterInfo,
                        final D2ItemCompleteDefinition equippedItem,
                        final List<D2ItemCompleteDefinition> unequippedItemsList,
                        final D2CharInvRecyclerAdapter recyclerAdapter,
                        final TextView dummyTextView) {
        // Reads from the private "user_preferences" file; a missing premium flag counts as not
        // premium.
        SharedPreferences prefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        // Is the user a premium user?
        boolean isPremium = prefs.getBoolean("is_premium", false);

        if (!isPremium) {
            // Falls back to the fixed default when no ad display time has been saved yet.
            long lastDisplay = prefs.getLong("ad_show_time", -123321);
            // Is the user consented for personalized ads?
            final boolean isPersonalizedAds = prefs.getBoolean("gdpr_did_user_choose_personalized_ads", true);

            // The ad is shown only when the elapsed seconds are strictly greater than the
            // configured frequency. For example, with a frequency of 300, an elapsed 300 opens the
            // dialog directly, while 301 tries the ad.
            long timeInBetween = mCommonFunctions.secondsPassed(lastDisplay);

            // Make sure adequate time has passed since the last interstitial
            if (mCommonFunctions.getInterstitialFrequency() < timeInBetween) {
                // The loaded ad is held on the singleton. Null means none is ready, and the dialog
                // then opens without an ad.
                InterstitialAd mInterstitialAd = characterInfo.getInterstitialAd();
                // Check if there is an ad loaded yet, then display
                if (mInterstitialAd != null) {
                    // The callback is set before show() because, once the ad is shown, it is the
                    // only path to the dialog: both failure and dismissal end in
                    // showAfterInterstitial.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // If the ad failed to show then just proceed
                            // Restart everything so new ad can be retrieved
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(isPersonalizedAds);

                            // The dialog still opens after a failed show, once the stale ad is
                            // cleared and a new load is started with the saved personalization
                            // choice.
                            showAfterInterstitial(characterInfo,equippedItem,
                                    unequippedItemsList,recyclerAdapter,dummyTextView);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The display time is saved when the ad appears, not when it is
                            // dismissed, so the next frequency check counts from the moment it was
                            // shown.
                            super.onAdShowedFullScreenContent();
                            // Save the display time
                            mCommonFunctions.saveInterstitialDisplayDate();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // The interstitial was closed, restart loading to be ready
                            // Nullify any ad possibly in view
                            mCommonFunctions.clearInterstitialAd();

                            // Start the loading process again
                            mCommonFunctions.loadInterstitialAd(isPersonalizedAds);
                            // Opens the dialog only after the ad closes, using the equipped item
                            // that was captured when showAds was called.
                            showAfterInterstitial(characterInfo,equippedItem,
                                    unequippedItemsList,recyclerAdapter,dummyTextView);
                        }
                    });
                    // Casts the fragment's context to Activity, which show() needs to display full
                    // screen.
                    mInterstitialAd.show((Activity)getContext());
                } else {
                    // No ad is loaded, so the dialog opens directly.
                    showAfterInterstitial(characterInfo,equippedItem,
                            unequippedItemsList,recyclerAdapter,dummyTextView);
                }
            } else {
                // Too little time has passed since the last ad, so the dialog opens directly.
                showAfterInterstitial(characterInfo,equippedItem,
                        unequippedItemsList,recyclerAdapter,dummyTextView);
            }
        } else {
            // Premium users skip the ad path entirely.
            showAfterInterstitial(characterInfo,equippedItem,
                    unequippedItemsList,recyclerAdapter,dummyTextView);
        }
    }

    /**
     * Opens the partial-info dialog for a ship or sparrow and wires its two transfer callbacks; an
     * item with the missing-icon path opens nothing. Both callbacks call
     * findItemToSwitchAndUnequip with the same list, adapter, item and dummy view, and differ only
     * in the two boolean flags.
     */
    public void showAfterInterstitial(final CharacterInfoSingleton characterInfo,
                                      final D2ItemCompleteDefinition equippedItem,
                                      final List<D2ItemCompleteDefinition> unequippedItemsList,
                                      final D2CharInvRecyclerAdapter recyclerAdapter,
                                      final TextView dummyTextView) {
        if (!equippedItem.getIconUrl().equals("/img/misc/missing_icon.png")) {
            // Set items for the dialog
            characterInfo.setIsEquippedItem(true);
            // The singleton hand-off is the same as for emblem and emote clicks, and is set before
            // show().
            characterInfo.setD2SelectedItem(equippedItem);
            // Display dialog with transfer options
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            D2FragmentCharPartialInfoDialog d2PartialInfoDialog = new D2FragmentCharPartialInfoDialog();
            d2PartialInfoDialog.show(fm, "Sample Fragment");
            // These listeners are from the above dialog
            // Transfer the item where it needs to be, and then swap with another item
            // where relevant
            d2PartialInfoDialog.setTransferButtonListener(new D2FragmentCharPartialInfoDialog.TransferButtonPressedListener() {
                // The first flag is true only when the destination id equals the id of the
                // character at the selected index in the singleton's list, meaning a transfer to
                // the current character. The second flag stays false because no equip is
                // requested.
                @Override
                public void onTransferButtonPressed(String characterId, String characterName) {
                    // Is the target the currently selected character?
                    if (characterId.equals(((CharacterInfoObject) characterInfo.getCharacterList().get(characterInfo.getSelectedCharacter())).getCharacterId()))
                        mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList,recyclerAdapter,
                                true, false, equippedItem,
                                dummyTextView,characterId);
                    else
                        mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList,recyclerAdapter,
                                false, false, equippedItem,
                                dummyTextView,characterId);
                }
            });
            // Transfer the item where it needs to be, and then swap with another item
            // where relevant, and then equip transferred item
            d2PartialInfoDialog.setTransferAndEquipButtonPressedListener(new D2FragmentCharPartialInfoDialog.TransferAndEquipButtonPressedListener() {
                // Transfer-and-equip always passes false then true, whatever the destination
                // character.
                @Override
                public void onTransferAndEquipButtonPressed(String characterId) {
                    mCommonFunctions.findItemToSwitchAndUnequip(unequippedItemsList,recyclerAdapter,
                            false, true, equippedItem,
                            dummyTextView,characterId);
                }
            });
        }
    }

    /**
     * Receives each emblem the emblem adapter reports as equipped, after this fragment has already
     * stored it in mEmblemEquipped.
     */
    public interface EmblemEquippedListener {
        void onEmblemEquipped(D2ItemCompleteDefinition emblem);
    }
}
