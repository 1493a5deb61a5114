/*
 * Shows one tab of an inventory screen, either for the selected character or for the vault, built
 * from the item map held in the shared DataStorage singleton. onViewCreated reads the tab index,
 * may show a rating prompt or a rewarded-ad reminder, then sorts the map's items into named
 * buckets and binds them to one of two lists: a flat sectioned list for the vault and tab 3, or a
 * list of parent rows for every other case. The host wires in its callbacks through the setters,
 * and each adapter event is forwarded to the matching field when it fires. updateValues rebuilds
 * the buckets from DataStorage and pushes them into whichever adapter was created. The spinners on
 * both swipe layouts follow DataStorage's refreshing flag on every update and on resume.
 */
package com.zenlenia.destinyinventorymanager.fragments.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.dataModels.InventoryRecyclerViewParentInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.fragments.itemDetails.ActionsFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryParentRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventorySectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewPagers.InventoryViewPagerAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs an argument bundle with "tab_index" and a live DataStorage before its view is created;
 * without either, onViewCreated sets nothing up and no list is built.
 */
public class InventoryFragment extends Fragment {

    /**
     * Callbacks supplied by the host. Every use is null-checked, so an event is dropped silently
     * while its listener is unset.
     */
    private InventoryViewPagerAdapter.RefreshListener mRefreshListener;
    private InventoryActivity.DisplaySnackbarListener mDisplaySnackbarListener;
    private InventoryParentRecyclerAdapter.EquippedItemChangeListener mEquippedItemChangeListener;
    private InventorySectionedRecyclerAdapter.TransferListener mTransferListener;
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
    private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;
    private ActionsFragment.EquipButtonListener mEquipButtonListener;

    /**
     * Layout "1" holds the flat sectioned list, used for the vault or for tab 3; layout "2" holds
     * the per-bucket parent list. setRecyclerViewAdapter makes only one of the two swipe layouts
     * visible.
     */
    private RecyclerView mRecyclerViewInventoryParent1;
    private InventorySectionedRecyclerAdapter mInventorySectionedRecyclerAdapter;

    /**
     * Both swipe layouts are looked up in every case, so setAsRefreshing and setAsNotRefreshing
     * can drive both without checking which one is on screen.
     */
    private SwipeRefreshLayout mSwipeRefreshLayoutParent1, mSwipeRefreshLayoutParent2;
    private InventoryParentRecyclerAdapter mInventoryParentRecyclerAdapter;

    /**
     * Either a character id or the literal "vault". It is read from DataStorage when the view is
     * created and read again in updateValues, and it decides which item maps are used and which
     * buckets appear.
     */
    private String mCharacterId;
    private View mRootView;
    private SharedPreferences mSharedPreferences;

    /**
     * Selects the bucket set in distributeBucketItems. Cases 0 to 3 are handled, and any other
     * value yields an empty bucket list.
     */
    private int mTabIndex;
    /**
     * Tracks the two-step rating prompt: the first positive tap only changes the wording, and the
     * second opens the store page. It lives only in memory, so a recreated fragment starts again
     * at the first step.
     */
    private boolean isPositiveButtonTapped = false;
    /**
     * Set by the reward callback while the ad is on screen, then read and cleared when the ad is
     * dismissed, so the ad-free message shows once per earned reward.
     */
    private boolean didEarnReward = false;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final MonetizationManager mMonetizationManager = MonetizationManager.getInstance();

    /**
     * The adapter wrappers built in setRecyclerViewAdapter read these fields when an event fires,
     * not when they are created, so a setter called after the view exists still takes effect.
     */
    public void setEquippedItemChangeListener(InventoryParentRecyclerAdapter.EquippedItemChangeListener listener) {

        mEquippedItemChangeListener = listener;
    }

    public void setEquipButtonListener(ActionsFragment.EquipButtonListener listener) {

        mEquipButtonListener = listener;
    }

    public void setTransferListener(InventorySectionedRecyclerAdapter.TransferListener listener) {

        mTransferListener = listener;
    }

    public void setRefreshListener(InventoryViewPagerAdapter.RefreshListener listener) {

        mRefreshListener = listener;
    }

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {

        mBannerVisibilityListener = listener;
    }

    public void setDisplaySnackbarListener(InventoryActivity.DisplaySnackbarListener listener) {
        mDisplaySnackbarListener = listener;
    }

    public void setStatusBarInsetsListener(InventoryActivity.StatusBarInsetsListener listener) {

        mStatusBarInsetsListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it. All setup waits for onViewCreated, where
        // the arguments and DataStorage are checked.
        return inflater.inflate(R.layout.fragment_inventory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {

            // The order inside this block matters: mRootView and mCharacterId must be set and the
            // preferences loaded before checkToDisplayRatings reads them, and the prompt check
            // runs before setInventoryFragment builds the lists.
            if (!mCommonFunctions.isSingletonDestroyed()) {

                mRootView = view;

                // getInt returns 0 when the key is missing, so a bundle without "tab_index" shows
                // tab 0.
                mTabIndex = args.getInt("tab_index");

                mCharacterId = mDataStorage.getCharacterId();

                setReferences();

                checkToDisplayRatings();

                setInventoryFragment();
            }
        }
    }

    /**
     * Loads the app's private "user_preferences" store into mSharedPreferences. The rating prompt,
     * the ad reminder and the reward handling all read it later.
     */
    private void setReferences() {

        Context context = getContext();

        mSharedPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Shows the rating prompt only when "rating_show" is still true, more than 259200 seconds (72
     * hours) have passed since "login_save_time", the tab is 0 and the id is not the vault. When
     * the time key is missing it defaults to the current time, so roughly 0 seconds pass and no
     * prompt appears. Example: a save time 80 hours ago gives 288000 seconds, which passes the
     * test. If the prompt is not shown, the ad reminder is considered instead, so both never
     * appear from this call.
     */
    private void checkToDisplayRatings() {

        boolean showRating = mSharedPreferences.getBoolean("rating_show", true);
        long loginSaveTime = mSharedPreferences.getLong("login_save_time", mCommonFunctions.getCurrentDateInMillis());
        long secondsPassed = mCommonFunctions.getSecondsPassed(loginSaveTime);

        if (showRating && (secondsPassed > 259200) && (mTabIndex == 0) && !mCharacterId.equals("vault")) {

            // Declare views.
            LinearLayout linearLayoutRatings = mRootView.findViewById(R.id.linear_layout_ratings);
            TextView textViewQuestion = mRootView.findViewById(R.id.text_view_ratings_question);
            TextView textViewPositiveButton = mRootView.findViewById(R.id.text_view_ratings_positive_button);
            TextView textViewNegativeButton = mRootView.findViewById(R.id.text_view_ratings_negative_button);

            // Set fonts for views.
            Typeface textFontBold = mCommonFunctions.getBoldRegularFont(getContext());
            Typeface textFontRegular = mCommonFunctions.getRegularFont(getContext());

            textViewQuestion.setTypeface(textFontBold);
            textViewPositiveButton.setTypeface(textFontRegular);
            textViewNegativeButton.setTypeface(textFontRegular);

            textViewQuestion.setText("Enjoying The Vault?");

            textViewNegativeButton.setText("Not really");
            // The lambdas capture the views found above, so the tap handlers change these exact
            // views without looking them up again.
            textViewNegativeButton.setOnClickListener(v -> handleNegativeButtonTap(linearLayoutRatings));

            textViewPositiveButton.setText("Yes!");
            textViewPositiveButton.setOnClickListener(v -> handlePositiveButtonTap(linearLayoutRatings, textViewQuestion, textViewPositiveButton, textViewNegativeButton));

            // Display rating views.
            linearLayoutRatings.setVisibility(View.VISIBLE);

        } else {

            checkToDisplayAdReminder();
        }
    }

    /**
     * Records a "will_not_rate" choice, turns the prompt off for good and hides it. Only the
     * positive handler's second step ends the prompt the other way.
     */
    private void handleNegativeButtonTap(LinearLayout linearLayoutRatings) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // Log analytics
        Bundle bundle1 = new Bundle();
        bundle1.putString("user_choice", "will_not_rate");
        firebaseAnalytics.logEvent("rating", bundle1);

        // Do not show pop up again.
        editor.putBoolean("rating_show", false);
        // commit writes synchronously, so "rating_show" is already false when any later view runs
        // checkToDisplayRatings.
        editor.commit();

        if (mDisplaySnackbarListener != null) {
            mDisplaySnackbarListener.onDisplaySnackbar("Thank you for your feedback. We will continue improving The Vault.", null, true);
        }

        // Hide rating views.
        linearLayoutRatings.setVisibility(View.GONE);
    }

    /**
     * Runs in two steps gated by isPositiveButtonTapped. The first tap recolours and rewords the
     * prompt in place, leaving it visible. The second tap logs a "will_rate" choice, turns the
     * prompt off, opens the store page and hides the prompt.
     */
    private void handlePositiveButtonTap(LinearLayout linearLayoutRatings, TextView textViewQuestion, TextView textViewPositiveButton, TextView textViewNegativeButton) {

        if (!isPositiveButtonTapped) {

            isPositiveButtonTapped = true;

            // Change question and find out if user wants to rate The Vault on Google Play.
            textViewQuestion.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTierExotic));
            // After this rewording, the negative button still calls handleNegativeButtonTap, so
            // "No, thanks" is logged as "will_not_rate".
            textViewQuestion.setText("How about a rating on\nGoogle Play, then?");
            textViewNegativeButton.setText("No, thanks");
            textViewPositiveButton.setText("Ok, sure");

        } else {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // Log analytics
            Bundle bundle = new Bundle();
            bundle.putString("user_choice", "will_rate");
            firebaseAnalytics.logEvent("rating", bundle);

            // Do not show pop up again.
            editor.putBoolean("rating_show", false);
            editor.commit();

            // Launch Google Play.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zenlenia.destinyinventorymanager");
            // ACTION_VIEW with an https link is resolved by whatever installed app handles it,
            // either the store app or a browser.
            Intent intentToStartGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentToStartGooglePlay);

            // Hide rating views.
            linearLayoutRatings.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rewarded-ad reminder only when every test holds: the rating prompt is absent or
     * hidden, the tab is 0, the id is not the vault, an ad is already loaded, the helper allows
     * ads and reminders, and the reminder is still GONE. The GONE test keeps updateValues from
     * binding it again while it is on screen.
     */
    private void checkToDisplayAdReminder() {

        // Declare views.
        LinearLayout linearLayoutAdReminder = mRootView.findViewById(R.id.linear_layout_ad_reminder);
        LinearLayout linearLayoutRatings = mRootView.findViewById(R.id.linear_layout_ratings);

        if (((linearLayoutRatings == null || linearLayoutRatings.getVisibility() != View.VISIBLE)
                && (mTabIndex == 0) && !mCharacterId.equals("vault")) && (mMonetizationManager.getRewardedAd() != null)
                && mCommonFunctions.canDisplayAds(getContext()) && mCommonFunctions.canDisplayAdReminder(getContext())
                && (linearLayoutAdReminder.getVisibility() == View.GONE)) {

            // Declare views.
            TextView textViewWatchAdText = mRootView.findViewById(R.id.text_view_watch_ad);
            TextView textViewWatchButton = mRootView.findViewById(R.id.text_view_watch_button);
            ImageView imageViewHideReminder = mRootView.findViewById(R.id.image_view_hide_button);

            // Set fonts for views.
            Typeface textFontRegular = mCommonFunctions.getRegularFont(getContext());

            textViewWatchAdText.setTypeface(textFontRegular);
            textViewWatchButton.setTypeface(textFontRegular);

            // Create a left over time span string to display the hours of ads foregone if the
            // user watches a rewarded video.
            long hoursTime = mSharedPreferences.getLong("v2_android_rewarded_ad_period", 3);
            String hoursText = hoursTime + " hours!";
            SpannableString hours = new SpannableString(hoursText);
            hours.setSpan(new StyleSpan(Typeface.BOLD), 0, hoursText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hours.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorTierExotic)),  0,  hoursText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set up views.
            textViewWatchAdText.setText("Watch a short ad to remove ads for ");
            textViewWatchAdText.append(hours);

            // Set up views.
            textViewWatchButton.setText("WATCH");
            // Reads the loaded ad again at tap time, not at bind time, because it may have been
            // used or cleared since the reminder appeared.
            textViewWatchButton.setOnClickListener(view -> displayRewardedAd());

            imageViewHideReminder.setOnClickListener(view -> {

                // Saves a hide date through the helper before hiding the reminder;
                // canDisplayAdReminder reads the helper's state on later checks.
                mCommonFunctions.saveAdReminderHideDate(getContext());

                linearLayoutAdReminder.setVisibility(View.GONE);
            });

            linearLayoutAdReminder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the currently loaded rewarded ad, or reports "Please wait..." when no ad is loaded or
     * the fragment has no context or activity. Status bar insets are turned off first. The content
     * callback is registered before show so that both failure and dismissal are handled, and the
     * reward itself comes through the lambda given to show.
     */
    private void displayRewardedAd() {

        RewardedAd rewardedAd = mMonetizationManager.getRewardedAd();

        if (rewardedAd != null && getContext() != null && getActivity() != null) {

            if (mStatusBarInsetsListener != null) {

                mStatusBarInsetsListener.onInsetsChanged(false);
            }

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                    // On failure, insets are restored, the broken ad is replaced by a fresh load,
                    // and an error snackbar is posted 500 ms later.
                    super.onAdFailedToShowFullScreenContent(adError);

                    // Re-apply the status bar insets.
                    if (mStatusBarInsetsListener != null) {

                        mStatusBarInsetsListener.onInsetsChanged(true);
                    }

                    // Destroy the currently loaded rewarded ad and load a new one.
                    mCommonFunctions.clearRewardedAd();

                    mCommonFunctions.loadRewardedAd(getContext());

                    // Display an error message to the user notifying that the ad has failed to show.
                    Handler handler = new Handler();

                    handler.postDelayed(() -> {

                        if (mDisplaySnackbarListener != null) {

                            mDisplaySnackbarListener.onDisplaySnackbar("Failed to display ad. Please try again later.", null, false);
                        }

                    }, 500);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {

                    super.onAdDismissedFullScreenContent();

                    // Create a new instance of common functions to handle loading the rewarded ad.
                    CommonFunctions commonFunctions = new CommonFunctions();

                    // Destroy the currently loaded rewarded ad and load a new one.
                    commonFunctions.clearRewardedAd();
                    commonFunctions.loadRewardedAd(getContext());

                    // Check to display a snackbar to notify the user of the ad-free period.
                    if (didEarnReward) {

                        didEarnReward = false;

                        // Get ad-free hour time.
                        long hoursTime = mSharedPreferences.getLong("v2_android_rewarded_ad_period", 3);

                        Handler handler = new Handler();

                        // Display a delayed snackbar.
                        handler.postDelayed(() -> {

                            String message = "Enjoy The Vault ad-free for " + hoursTime + " hours.";

                            if (mDisplaySnackbarListener != null) {

                                mDisplaySnackbarListener.onDisplaySnackbar(message, null, true);
                            }

                        }, 500);
                    }
                }
            });

            // Runs when the user earns the reward. It saves the reward expiry and the reminder
            // hide date, hides the banner and the reminder, logs the event, and sets didEarnReward
            // for the dismissal callback above.
            rewardedAd.show(getActivity(), rewardItem -> {

                // Set reward as obtained.
                didEarnReward = true;

                // Change the rewarded ad expiration date.
                mCommonFunctions.saveRewardExpirationDate(getContext());

                // Change the ad reminder hide date.
                mCommonFunctions.saveAdReminderHideDate(getContext());

                // Hide the banner ad and the ad reminder from the view.
                hideBannerAdLayout();
                hideAdReminder();

                // Log that a rewarded ad has been completed from the reminder.
                logRewardedAdCompletion();
            });

        } else if (mDisplaySnackbarListener != null) {

            // Display a message to inform the user that the rewarded ad is not loaded yet.
            mDisplaySnackbarListener.onDisplaySnackbar("Please wait...", null, false);
        }
    }

    /**
     * Passes true, which the same listener receives as "hide" from the adapters, to ask the host
     * to hide the banner.
     */
    private void hideBannerAdLayout() {

        if (mBannerVisibilityListener != null) {

            mBannerVisibilityListener.onChangeVisibility(true);
        }
    }

    /**
     * Looks up the reminder in mRootView again, because this runs from the reward callback after
     * checkToDisplayAdReminder has returned.
     */
    private void hideAdReminder() {

        // Declare views.
        LinearLayout linearLayoutAdReminder = mRootView.findViewById(R.id.linear_layout_ad_reminder);

        linearLayoutAdReminder.setVisibility(View.GONE);
    }

    private void logRewardedAdCompletion() {

        // Logs a "rewarded_ad" event with ad_source "reminder", which marks completions started
        // from this reminder.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        Bundle bundle = new Bundle();
        bundle.putString("ad_source", "reminder");
        firebaseAnalytics.logEvent("rewarded_ad", bundle);
    }

    /**
     * Chooses the source maps: for the vault only the "vault" map, which fills the profile slot,
     * and for a character that character's map plus the "profileInventory" map. Missing maps
     * become empty maps, so the code below never sees null.
     */
    private void setInventoryFragment() {

        HashMap<String, ArrayList<ItemFullDefinition>> profileInventory;
        HashMap<String, ArrayList<ItemFullDefinition>> characterInventory;

        if (mCharacterId.equals("vault")) {

            profileInventory = mDataStorage.getPlayerAndVaultItemsMap().get("vault");
            characterInventory = null;

        } else {

            characterInventory = mDataStorage.getPlayerAndVaultItemsMap().get(mCharacterId);
            profileInventory = mDataStorage.getPlayerAndVaultItemsMap().get("profileInventory");
        }

        if (profileInventory == null) {profileInventory = new HashMap<>();}
        if (characterInventory == null) {characterInventory = new HashMap<>();}

        ArrayList<InventoryRecyclerViewParentInfo> bucketItemListsList = distributeBucketItems(characterInventory, profileInventory);

        setRecyclerViewAdapter(bucketItemListsList);
    }

    /**
     * Builds the ordered buckets for the tab. Tab 0 always gives four buckets. Tab 1 gives six for
     * a character, with Subclass first, and five for the vault. Tab 2 gives four for a character
     * and two (Ships, Vehicle) for the vault. Tab 3 gives five for a character and two
     * (Consumables, Modifications) for the vault. The order added here is the order shown on
     * screen.
     */
    private ArrayList<InventoryRecyclerViewParentInfo> distributeBucketItems(HashMap<String, ArrayList<ItemFullDefinition>> characterInventory , HashMap<String, ArrayList<ItemFullDefinition>> profileInventory) {

        ArrayList<InventoryRecyclerViewParentInfo> bucketItemListsList = new ArrayList<>();

        switch (mTabIndex) {

            case 0:

                bucketItemListsList.add(getBucketItems("Kinetic Weapons", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Energy Weapons", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Power Weapons", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Ghost", characterInventory, profileInventory));

                break;

            case 1:

                if (!mCharacterId.equals("vault")) {

                    bucketItemListsList.add(getBucketItems("Subclass", characterInventory, profileInventory));
                }

                bucketItemListsList.add(getBucketItems("Helmet", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Gauntlets", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Chest Armor", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Leg Armor", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Class Armor", characterInventory, profileInventory));

                break;

            case 2:

                // Add emblems.
                if (!mCharacterId.equals("vault")) {

                    bucketItemListsList.add(getBucketItems("Emblems", characterInventory, profileInventory));
                }

                bucketItemListsList.add(getBucketItems("Ships", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Vehicle", characterInventory, profileInventory));

                if (!mCharacterId.equals("vault")) {

                    bucketItemListsList.add(getBucketItems("Emotes", characterInventory, profileInventory));
                }

                break;

            case 3:

                if (!mCharacterId.equals("vault")) {

                    bucketItemListsList.add(getBucketItems("Lost Items", characterInventory, profileInventory));
                    bucketItemListsList.add(getBucketItems("Quests", characterInventory, profileInventory));
                }

                bucketItemListsList.add(getBucketItems("Consumables", characterInventory, profileInventory));
                bucketItemListsList.add(getBucketItems("Modifications", characterInventory, profileInventory));

                if (!mCharacterId.equals("vault")) {

                    bucketItemListsList.add(getBucketItems("Engrams", characterInventory, profileInventory));
                }

                break;
        }

        return bucketItemListsList;
    }

    /**
     * Builds one section. The vault reads every bucket from the profile-slot map. A character
     * reads Consumables and Modifications from the profile map and every other bucket from its own
     * map. Example: a character's "Helmet" comes from characterInventory.get("Helmet"), while its
     * "Consumables" comes from profileInventory.
     */
    private InventoryRecyclerViewParentInfo getBucketItems(String bucketName, HashMap<String, ArrayList<ItemFullDefinition>> characterInventory,
                                                           HashMap<String, ArrayList<ItemFullDefinition>> profileInventory) {

        ArrayList<ItemFullDefinition> bucketItems = new ArrayList<>();
        ArrayList<ItemFullDefinition> bucketItemsTemp;
        ItemFullDefinition bucketItemEquipped = null;

        if (mCharacterId.equals("vault")) {

            bucketItemsTemp = profileInventory.get(bucketName);

        } else if (bucketName.equals("Consumables") || bucketName.equals("Modifications")) {

            bucketItemsTemp = profileInventory.get(bucketName);

        } else {

            bucketItemsTemp = characterInventory.get(bucketName);
        }

        // A missing bucket becomes an empty section, with no equipped item and an empty list, and
        // is still shown under its name.
        if (bucketItemsTemp == null) {bucketItemsTemp = new ArrayList<>();}

        for (int i = 0; i < bucketItemsTemp.size(); i++) {

            ItemFullDefinition item = bucketItemsTemp.get(i);

            // Emblems, Emotes and Subclass mark the equipped item with transfer status 3, and
            // every other bucket uses status 1. Matching items are not added to the list. If
            // several match, the last one wins and the earlier ones are dropped from this section.
            if (bucketName.equals("Emblems") || bucketName.equals("Emotes") || bucketName.equals("Subclass")) {

                if (item.getTransferStatus() != 3) {

                    bucketItems.add(item);

                } else {

                    bucketItemEquipped = item;
                }

            } else if (item.getTransferStatus() != 1){

                bucketItems.add(item);

            } else {

                bucketItemEquipped = item;
            }
        }

        // Only the unequipped list is sorted; the equipped item is kept apart and passed on its
        // own.
        mCommonFunctions.sortInventoryList(getContext(), bucketName, bucketItems);

        return new InventoryRecyclerViewParentInfo(bucketName, bucketItemEquipped, bucketItems);
    }

    /**
     * Finds both lists and both swipe layouts, styles both spinners, and then wires the adapter
     * for the layout chosen by the test below. The refresh listeners are set on both layouts at
     * the end, whichever one is visible.
     */
    private void setRecyclerViewAdapter(ArrayList<InventoryRecyclerViewParentInfo> bucketItemsList) {

        RecyclerView mRecyclerViewInventoryParent2;

        mRecyclerViewInventoryParent1 = mRootView.findViewById(R.id.recycler_view_inventory_without_equipped_item);
        mRecyclerViewInventoryParent2 = mRootView.findViewById(R.id.recycler_view_inventory_with_equipped_item);

        mSwipeRefreshLayoutParent1 = mRootView.findViewById(R.id.swipe_refresh_layout_without_equipped_items);
        mSwipeRefreshLayoutParent2 = mRootView.findViewById(R.id.swipe_refresh_layout_with_equipped_items);

        mSwipeRefreshLayoutParent1.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorToastRed));
        mSwipeRefreshLayoutParent2.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorToastRed));
        mSwipeRefreshLayoutParent1.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorWhite));
        mSwipeRefreshLayoutParent2.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorWhite));

        // The vault and tab 3 use the flat sectioned adapter, which has no equipped slot; every
        // other case uses one parent row per bucket. updateValues repeats this test to pick which
        // adapter to update.
        if (mCharacterId.equals("vault") || mTabIndex == 3) {

            // Get recycler view list.
            ArrayList<ItemFullDefinition> bucketItemList = getSectionedList(bucketItemsList);

            // Set up adapter.
            mInventorySectionedRecyclerAdapter = new InventorySectionedRecyclerAdapter(getContext(), bucketItemList);

            // Equip button listener.
            mInventorySectionedRecyclerAdapter.setEquipButtonListener(itemFullDefinition -> {

                if (mEquipButtonListener != null) {

                    mEquipButtonListener.onEquipButtonTapped(itemFullDefinition);
                }
            });

            // Equipped item change listener.
            mInventorySectionedRecyclerAdapter.setEquippedItemChangeListener((itemFullDefinition, equippedItem, equip, moveToVault) -> {

                if (mEquippedItemChangeListener != null) {

                    mEquippedItemChangeListener.onEquippedItemChanged(itemFullDefinition, equippedItem, equip, moveToVault);
                }
            });

            // Item transfer listener.
            mInventorySectionedRecyclerAdapter.setTransferListener((item, amount, characterId, fromLocationType, equip) -> {

                if (mTransferListener != null) {

                    mTransferListener.onItemTransferred(item, amount, characterId, fromLocationType, equip);
                }
            });

            // Display banner listener.
            mInventorySectionedRecyclerAdapter.setBannerVisibilityListener(hide -> {

                if (mBannerVisibilityListener != null) {

                    mBannerVisibilityListener.onChangeVisibility(hide);
                }
            });

            // Display snackbar listener.
            mInventorySectionedRecyclerAdapter.setDisplaySnackbarListener((message, retryItemTransfer, shorten) -> {

                if (mDisplaySnackbarListener != null) {

                    mDisplaySnackbarListener.onDisplaySnackbar(message, retryItemTransfer, shorten);
                }
            });

            // Status bar insets listener.
            mInventorySectionedRecyclerAdapter.setStatusBarInsetsListener(hide -> {

                if (mStatusBarInsetsListener != null) {

                    mStatusBarInsetsListener.onInsetsChanged(hide);
                }
            });

            // The layout manager is built from the list itself, so it is rebuilt whenever the list
            // changes, as updateValues does.
            mRecyclerViewInventoryParent1.setLayoutManager(mCommonFunctions.getLayoutManager(getContext(), bucketItemList));
            mRecyclerViewInventoryParent1.setAdapter(mInventorySectionedRecyclerAdapter);

            mSwipeRefreshLayoutParent1.setVisibility(View.VISIBLE);

            // Runs after the adapter is attached, so the spinner state and any pending
            // character-change refresh apply to the list now on screen.
            checkToRefreshInventory();

        } else {

            // Set up adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

            // The parent list always uses a plain vertical LinearLayoutManager; each parent row
            // holds a whole bucket.
            mRecyclerViewInventoryParent2.setLayoutManager(layoutManager);
            mInventoryParentRecyclerAdapter = new InventoryParentRecyclerAdapter(getContext(), bucketItemsList);

            // Equipped item change listener.
            mInventoryParentRecyclerAdapter.setEquippedItemChangeListener((itemFullDefinition, equippedItem, equip, moveToVault) -> {

                if (mEquippedItemChangeListener != null) {

                    mEquippedItemChangeListener.onEquippedItemChanged(itemFullDefinition, equippedItem, equip, moveToVault);
                }
            });

            // Item transfer listener.
            mInventoryParentRecyclerAdapter.setTransferListener((item, amount, characterId, fromLocationType, equip) -> {

                if (mTransferListener != null) {

                    mTransferListener.onItemTransferred(item, amount, characterId, fromLocationType, equip);
                }
            });

            // Display banner listener.
            mInventoryParentRecyclerAdapter.setBannerVisibilityListener(hide -> {

                if (mBannerVisibilityListener != null) {

                    mBannerVisibilityListener.onChangeVisibility(hide);
                }
            });

            // Display snackbar listener.
            mInventoryParentRecyclerAdapter.setDisplaySnackbarListener((message, retryItemTransfer, shorten) -> {

                if (mDisplaySnackbarListener != null) {

                    mDisplaySnackbarListener.onDisplaySnackbar(message, retryItemTransfer, shorten);
                }
            });

            // Status bar insets listener.
            mInventoryParentRecyclerAdapter.setStatusBarInsetsListener(hide -> {

                if (mStatusBarInsetsListener != null) {

                    mStatusBarInsetsListener.onInsetsChanged(hide);
                }
            });

            mRecyclerViewInventoryParent2.setAdapter(mInventoryParentRecyclerAdapter);

            mSwipeRefreshLayoutParent2.setVisibility(View.VISIBLE);

            checkToRefreshInventory();
        }

        // A user swipe reports onRefreshed(true), while the refresh started automatically by
        // checkToRefreshInventory reports false, so the host can tell them apart.
        mSwipeRefreshLayoutParent1.setOnRefreshListener(() -> {

            if (mRefreshListener != null) {

                mRefreshListener.onRefreshed(true);
            }
        });

        mSwipeRefreshLayoutParent2.setOnRefreshListener(() -> {

            if (mRefreshListener != null) {

                mRefreshListener.onRefreshed(true);
            }
        });
    }

    /**
     * Syncs both spinners with DataStorage's refreshing flag, then starts a refresh only when the
     * character changed and the helper allows it, saving the call date first. The change flag is
     * cleared on every call, so after one change only the first call through DataStorage can start
     * this refresh.
     */
    private void checkToRefreshInventory() {

        // Check if inventory is refreshing after changing a character.
        // Display swipe refresh if a refresh was in progress.
        if (mDataStorage.isRefreshing()) {

            setAsRefreshing();

        } else {

            setAsNotRefreshing();
        }

        // If the character was changed, check to refresh the inventory.
        if (mDataStorage.didChangeCharacter() && mCommonFunctions.shouldRefreshInventory(getContext())) {

            mCommonFunctions.saveInventoryCallDate(getContext());

            if (mRefreshListener != null) {

                mRefreshListener.onRefreshed(false);
            }
        }

        // Reset the character change flag.
        mDataStorage.setChangeCharacter(false);
    }

    /**
     * Flattens the buckets into headers and items. Each header is a placeholder with view type 1,
     * the bucket name, and a quantity equal to that bucket's unequipped count, followed by those
     * items; equipped items are left out. Example: buckets with 3 and 0 items give 5 entries:
     * header(3), three items, header(0).
     */
    private ArrayList<ItemFullDefinition> getSectionedList(ArrayList<InventoryRecyclerViewParentInfo> sectionListTemp) {

        ArrayList<ItemFullDefinition> itemList = new ArrayList<>();

        for (int i = 0; i < sectionListTemp.size(); i++) {

            ItemFullDefinition section = mCommonFunctions.getPlaceholderItem();
            section.setViewType(1);
            section.setBucketName(sectionListTemp.get(i).getBucketName());
            section.setQuantity(sectionListTemp.get(i).getUnequippedItemsList().size());

            itemList.add(section);
            itemList.addAll(sectionListTemp.get(i).getUnequippedItemsList());
        }

        return itemList;
    }

    /**
     * Rebuilds the buckets from the current DataStorage and pushes them into the existing adapter;
     * nothing happens without a context. For the vault, both lookups return the "vault" map, and
     * getBucketItems reads only the profile slot there. If no adapter fits the branch, nothing is
     * updated and the refresh check is skipped.
     */
    public void updateValues() {

        if (getContext() != null) {

            // Rechecks the reminder first, since an ad may have finished loading after the view
            // was created. The GONE test stops it from binding a second time.
            checkToDisplayAdReminder();

            mCharacterId = mDataStorage.getCharacterId();

            HashMap<String, ArrayList<ItemFullDefinition>> dataClonedCharacterInventory;
            HashMap<String, ArrayList<ItemFullDefinition>> dataClonedProfileInventory;

            dataClonedCharacterInventory = mDataStorage.getPlayerAndVaultItemsMap().get(mCharacterId);

            if (mCharacterId.equals("vault")) {

                dataClonedProfileInventory = mDataStorage.getPlayerAndVaultItemsMap().get("vault");

            } else {

                dataClonedProfileInventory = mDataStorage.getPlayerAndVaultItemsMap().get("profileInventory");
            }

            // Null checks.
            if (dataClonedProfileInventory == null) {dataClonedProfileInventory = new HashMap<>();}
            if (dataClonedCharacterInventory == null) {dataClonedCharacterInventory = new HashMap<>();}

            ArrayList<InventoryRecyclerViewParentInfo> bucketItemsList = distributeBucketItems(dataClonedCharacterInventory, dataClonedProfileInventory);

            if (mInventorySectionedRecyclerAdapter != null && (mCharacterId.equals("vault")  || mTabIndex == 3)) {

                // Get recycler view list.
                ArrayList<ItemFullDefinition> bucketItemsListSectioned = getSectionedList(bucketItemsList);

                // The layout manager is replaced before the adapter update because it is derived
                // from the new sectioned list.
                mRecyclerViewInventoryParent1.setLayoutManager(mCommonFunctions.getLayoutManager(getContext(), bucketItemsListSectioned));

                mInventorySectionedRecyclerAdapter.updateValues(bucketItemsListSectioned);

                checkToRefreshInventory();

            } else if (mInventoryParentRecyclerAdapter != null) {

                // The parent adapter receives the unflattened buckets, with their equipped items,
                // just as it did when it was created.
                mInventoryParentRecyclerAdapter.updateValues(bucketItemsList);

                checkToRefreshInventory();
            }
        }
    }

    /**
     * Both swipe layouts are set to keep them consistent; the hidden one shows no spinner.
     */
    private void setAsRefreshing() {

        mSwipeRefreshLayoutParent1.setRefreshing(true);
        mSwipeRefreshLayoutParent2.setRefreshing(true);
    }

    private void setAsNotRefreshing() {

        mSwipeRefreshLayoutParent1.setRefreshing(false);
        mSwipeRefreshLayoutParent2.setRefreshing(false);
    }

    /**
     * The refresh may start or finish while the fragment is off screen, so the spinners are synced
     * again on each resume, but only while DataStorage is still alive.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (!mCommonFunctions.isSingletonDestroyed()) {

            // Check if inventory is refreshing after changing a character.
            // Display swipe refresh if a refresh was in progress.
            if (mDataStorage.isRefreshing()) {

                setAsRefreshing();

            } else {

                setAsNotRefreshing();
            }
        }
    }
}
