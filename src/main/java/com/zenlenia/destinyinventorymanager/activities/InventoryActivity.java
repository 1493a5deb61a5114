/*
 * Runs the main inventory screen. It shows the selected character's emblem, banner, power and
 * stats, or the vault's item count and currencies, above a tabbed pager of items, and keeps those
 * numbers current as items are equipped, transferred or reloaded. onCreate wires the views and
 * starts one inventory load; its result pulls the currency and power maps from the DataStorage
 * singleton, then draws the details and the pager. Emblem clicks change mSelectedCharacterIndex,
 * where 3 means the vault, and crossfade between two alternating emblem/banner view pairs. Pager
 * callbacks and the results of the search, loadouts and settings screens come back here to refresh
 * the pager or recompute power and stats. Around this runs the ads flow: consent, a banner that a
 * purchase offer replaces when it fails, interstitials before side-menu screens, and flags that
 * decide when the hidden banner may return.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.InfoDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.RemoveAdsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.search.SortDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.AdsInitManager;
import com.zenlenia.destinyinventorymanager.monetization.InAppPurchaseHelper;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewPagers.InventoryViewPagerAdapter;
import com.zenlenia.destinyinventorymanager.viewPagers.pageTransformers.ZoomOutPageTransformer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import eightbitlab.com.blurview.BlurView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses the shared DataStorage singleton for characters, items and currencies. If that singleton
 * has been destroyed, onCreate and onResume skip all setup, and onCreate sends the user to login
 * instead.
 */
public class InventoryActivity extends AppCompatActivity {

    /**
     * Maps each character id to the summed power of its equipped weapons and armor, before the
     * division by 8 that gives the displayed level. It is taken from DataStorage after each
     * successful load and then adjusted in place by updateCharacterStats and
     * recalculatePowerLevelAndStats.
     */
    private HashMap<String, Integer> mCharacterPowerLevelMap;
    /**
     * Maps a currency hash to its amount. It stays null until the first successful inventory load,
     * and setCharacterDetails does nothing while it is null.
     */
    private HashMap<Long, Integer> mCurrencyMap;
    private ArrayList<CharacterInfo> mCharactersList;
    private InventoryViewPagerAdapter mInventoryViewPagerAdapter;
    /**
     * Holds the character id of the current selection, or the literal "vault" when index 3 is
     * selected. setSelectedCharacterId keeps it in step with mSelectedCharacterIndex and
     * DataStorage.
     */
    private String mSelectedCharacterId;
    /**
     * Set in loadAndShowConsentFormIfRequired and used in showPrivacyOptions.
     */
    private ConsentInformation mConsentInfo;
    private SharedPreferences mSharedPreferences;
    private ActivityResultLauncher<String> mRequestPermissionLauncher;
    private DrawerLayout mDrawerLayoutInventory;
    private SwipeRefreshLayout mSwipeRefreshLayoutInventory;
    private TickerView mTickerViewPowerValue;
    private TickerView mTickerViewVaultCountValue;
    private TickerView mTickerViewStatValue1;
    private TickerView mTickerViewStatValue2;
    private TickerView mTickerViewStatValue3;
    private TickerView mTickerViewStatValue4;
    private TickerView mTickerViewStatValue5;
    private TickerView mTickerViewStatValue6;
    private FrameLayout mFrameLayoutCharacterDetails;
    private BlurView mBlurViewRefresh;
    private ImageView mImageViewFilter;
    private ViewPager mViewPagerInventory;
    private CoordinatorLayout mCoordinatorLayoutViewPager;
    private LinearLayout mLinearLayoutPremiumBanner;
    /**
     * Holds 0 to 2 for a character slot and 3 for the vault. It is also used as an index into
     * mCharactersList whenever it is not 3.
     */
    private int mSelectedCharacterIndex = 0;
    /**
     * Tells which of the two emblem/banner view pairs (1 or 2) is visible now.
     * setSelectedCharacter flips it on each crossfade, and updateCharacterEmblemAndBanner loads
     * into the pair it names.
     */
    private int mActiveEmblemImageViewIndex = 1;
    /**
     * Set by the first back press and cleared by a Timer 3 seconds later; a second press while it
     * is set closes the app.
     */
    private boolean isBackPressed = false;
    /**
     * Lets onResume tell a real return from the background apart from the first resume after
     * onCreate, so the refresh check only runs after an actual pause.
     */
    private boolean isPaused = false;
    /**
     * Copied from the consent SDK after the consent info update, and passed to the settings screen
     * as an intent extra.
     */
    private boolean isPrivacyOptionsRequired = false;
    /**
     * Cleared while refreshInventory waits for a result and set again in the getInventory
     * callback. While it is false, refresh requests from the pager only redraw from cached data
     * and do not start another network load.
     */
    private boolean canMakeInventoryCall = true;
    /**
     * When a dialog or prompt takes over the screen, this is set to false so the next automatic
     * re-show of the banner (after a refresh or when the drawer closes) is skipped once. The
     * consumer always resets it to true.
     */
    private boolean shouldShowOnlyBanner = true;
    /**
     * True after temporarilyHideBannerAd and false after showOnlyBannerAd. The drawer listener
     * only restores the banner when it is true.
     */
    private boolean isAdViewHidden = false;
    /**
     * Records that disableStatusBarInsets ran, so enableStatusBarInsets restores edge-to-edge
     * drawing only once and is a no-op otherwise.
     */
    private boolean didDisplayAds = false;
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final MonetizationManager mMonetizationManager = MonetizationManager.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Steps that read views or fields depend on the earlier steps: setReferences fills the
     * characters list that setSelectedCharacterId, setSelectedCharacter and the emblem setup index
     * into. The tickers, the adapter and the listeners exist before getInventory(true) returns,
     * and that call also reveals the content on the first successful load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        if (!mCommonFunctions.isSingletonDestroyed()) {
            drawBehindStatusBar();
            setReferences();
            registerNotificationLauncher();
            decorateSwipeRefreshLayout();
            decorateRefreshIndicator();
            loadAndShowConsentFormIfRequired();
            checkAndSetBannerAdHeight();
            setSelectedCharacterId();
            setSelectedCharacter(true);
            setAllCharacterEmblemsAndClickListeners();
            preloadEmblemsAndBanner();
            setTickerViews();
            setSideBarIcon();
            setSortIcon();
            setNavigationDrawer();
            setViewPager();
            blurTabLayout();
            getInventory(true);
            setBackPressListener();
            checkWishListUpdate();
            checkTraitToEnhancedTraitMapUpdate();
        } else
            mCommonFunctions.goToLoginActivity(this);
    }

    /**
     * registerForActivityResult has to be called during creation, before the activity is started,
     * so the launcher is built here even though it is only used later. The callback ignores
     * whether permission was granted: it always brings the banner back and records the first
     * request date.
     */
    private void registerNotificationLauncher() {
        mRequestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    showOnlyBannerAd();
                    saveNotificationRequestDate();
                }
        );
    }

    private void showFCMToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("The Vault", "Fetching FCM registration token failed", task.getException());
                return;
            }
            String token = task.getResult();
            Log.d("The Vault", "FCM Token: " + token);
        });
    }

    private void blurTabLayout() {
        BlurView blurViewTabLayout = findViewById(R.id.blur_view_inventory_tab_layout);
        mCommonFunctions.blurBackground(this, 2f, blurViewTabLayout, true);
    }

    /**
     * Turns off system-window fitting so content draws under the status bar. It then pads the
     * drawer layout with margins equal to the system bar insets and grows both banner views by the
     * top inset. Returning CONSUMED stops the insets from reaching children. enableStatusBarInsets
     * calls this again to reattach the listener after an interstitial.
     */
    private void drawBehindStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        mDrawerLayoutInventory = findViewById(R.id.drawer_layout_inventory);
        ViewCompat.setOnApplyWindowInsetsListener(mDrawerLayoutInventory, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.rightMargin = systemBars.right;
            mlp.bottomMargin = systemBars.bottom;
            v.setLayoutParams(mlp);
            setEmblemBannerHeight(systemBars.top);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Each banner is 95dp plus the status bar height. For example, at density 3 with a 72px top
     * inset, the height is 285 + 72 = 357px, so the emblem art extends behind the status bar.
     */
    private void setEmblemBannerHeight(int topMargin) {
        SimpleDraweeView simpleDraweeViewBanner1 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_1);
        SimpleDraweeView simpleDraweeViewBanner2 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_2);
        simpleDraweeViewBanner1.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 95) + topMargin;
        simpleDraweeViewBanner1.requestLayout();
        simpleDraweeViewBanner2.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 95) + topMargin;
        simpleDraweeViewBanner2.requestLayout();
    }

    private void setReferences() {
        mSharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        mCharactersList = mDataStorage.getCharactersList();
        mSwipeRefreshLayoutInventory = findViewById(R.id.swipe_refresh_layout_inventory);
        mBlurViewRefresh = findViewById(R.id.blur_view_refresh);
        mImageViewFilter = findViewById(R.id.image_view_filter);
        mCoordinatorLayoutViewPager = findViewById(R.id.coordinator_layout_inventory_view_pager);
        mLinearLayoutPremiumBanner = findViewById(R.id.linear_layout_premium_banner);
    }

    /**
     * Pull-to-refresh starts disabled. It is only enabled after a failed inventory load, where it
     * serves as the retry gesture, and a pull then runs refreshInventory(true).
     */
    private void decorateSwipeRefreshLayout() {
        mSwipeRefreshLayoutInventory.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutInventory.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        mSwipeRefreshLayoutInventory.setEnabled(false);
        mSwipeRefreshLayoutInventory.setOnRefreshListener(() -> refreshInventory(true));
    }

    /**
     * Prepares the "Updating..." overlay, which stays hidden until showRefreshIndicator makes it
     * and the blur visible.
     */
    private void decorateRefreshIndicator() {
        TextView textViewRefresh = findViewById(R.id.text_view_inventory_refresh);
        textViewRefresh.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewRefresh.setText("Updating...");
        mCommonFunctions.blurBackground(this, 2f, mBlurViewRefresh, false);
    }

    /**
     * Asks the consent SDK for fresh consent info. If the update fails, it skips straight to
     * continueAfterConsent without loading a banner. On success it records whether consent was
     * REQUIRED before the form, then shows the form if needed. Once the form closes it loads the
     * banner, and when consent had been required, loads full-screen ads for non-premium users once
     * the ads SDK is ready and waits 500ms before continuing.
     */
    private void loadAndShowConsentFormIfRequired() {
        mConsentInfo = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params = mCommonFunctions.getConsentParams(this);
        mConsentInfo.requestConsentInfoUpdate(this, params, () -> {
            boolean wasConsentRequired = mConsentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
            isPrivacyOptionsRequired = isPrivacyOptionsRequired();
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, e -> {
                loadBannerAd();
                if (wasConsentRequired) {
                    if (!mCommonFunctions.isPremiumUser(this))
                        AdsInitManager.whenReady(this::loadFullScreenAds);
                    new Handler().postDelayed(this::continueAfterConsent, 500);
                } else
                    continueAfterConsent();
            });
        }, e -> continueAfterConsent());
    }

    private boolean isPrivacyOptionsRequired() {
        return mConsentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Clearing before loading drops any cached ad, so the load that follows replaces it instead of
     * keeping one requested under older consent settings.
     */
    private void loadFullScreenAds() {
        // Load Interstitial Ad
        mCommonFunctions.clearInterstitialAd();
        mCommonFunctions.loadInterstitialAd(this);
        // Load Rewarded Ad
        mCommonFunctions.clearRewardedAd();
        mCommonFunctions.loadRewardedAd(this);
    }

    /**
     * Reserves the adaptive banner's pixel height on the container before any ad arrives. When ads
     * cannot be displayed, the container is set to GONE first, so the reserved height takes no
     * space.
     */
    private void checkAndSetBannerAdHeight() {
        if (!mCommonFunctions.canDisplayAds(this))
            hideBannerAdLayout();
        AdSize adSize = mCommonFunctions.getAdSize(this);
        int adHeight = adSize.getHeightInPixels(this);
        LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
        linearLayoutBannerAd.getLayoutParams().height = adHeight;
    }

    /**
     * Does nothing when ads are not allowed. Otherwise it waits for the ads SDK, adds a new AdView
     * to the container and loads it. If loading fails, the container is resized and the purchase
     * offer takes the ad's place.
     */
    private void loadBannerAd() {
        if (mCommonFunctions.canDisplayAds(this)) {
            AdsInitManager.whenReady(() -> {
                LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
                AdView adView = new AdView(this);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                linearLayoutBannerAd.addView(adView);
                adView.setAdSize(mCommonFunctions.getAdSize(this));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adaptAdContainer(linearLayoutBannerAd);
                        displayPremiumBanner();
                    }
                });
            });
        }
    }

    /**
     * Fixes the container at 70dp with no margins to fit the purchase offer that
     * displayPremiumBanner shows in place of the failed ad.
     */
    private void adaptAdContainer(LinearLayout linearLayoutBannerAd) {
        linearLayoutBannerAd.getLayoutParams().height = mCommonFunctions.convertDpToPixels(this, 70);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) linearLayoutBannerAd.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        linearLayoutBannerAd.requestLayout();
    }

    /**
     * Once this banner is VISIBLE, showOnlyBannerAd stops restoring the AdView, so the offer keeps
     * its place until reloadBannerAd(true) hides it.
     */
    private void displayPremiumBanner() {
        TextView textViewPremiumHeader = findViewById(R.id.text_view_premium_banner_header);
        TextView textViewPremiumBody = findViewById(R.id.text_view_premium_banner_body);
        TextView textViewPurchase = findViewById(R.id.text_view_purchase_button);
        textViewPremiumHeader.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewPremiumBody.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewPurchase.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewPremiumHeader.setText("REMOVE ADS for " + mCommonFunctions.getPremiumPrice(this));
        textViewPremiumBody.setText("Lifetime removal of ads with one-time purchase.");
        textViewPurchase.setText("BUY");
        mLinearLayoutPremiumBanner.setOnClickListener(v -> launchPurchaseFlow());
        mLinearLayoutPremiumBanner.setVisibility(View.VISIBLE);
    }

    /**
     * When the purchase completes, the ad container is removed and the pager is rebuilt with a
     * full reload, so pages drop any ad content.
     */
    private void launchPurchaseFlow() {
        InAppPurchaseHelper inAppPurchaseHelper = mMonetizationManager.getInAppPurchaseHelper();
        inAppPurchaseHelper.launchPurchaseFlow();
        inAppPurchaseHelper.setPurchaseListener(() -> {
            hideBannerAdLayout();
            mInventoryViewPagerAdapter.refreshViewPager(true);
            mInventoryViewPagerAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Hides the whole container with GONE. temporarilyHideBannerAd, by contrast, hides only the
     * AdView inside it, which can come back later.
     */
    private void hideBannerAdLayout() {
        LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
        linearLayoutBannerAd.setVisibility(View.GONE);
    }

    private void continueAfterConsent() {
        informAboutNewFeatures();
    }

    /**
     * Reads a one-time flag. The first time, it clears the flag at once and shows the update
     * dialog only if the login was saved more than 21,600 seconds ago, so fresh logins skip it.
     * That first run never reaches the notification prompt; later runs go straight to it.
     */
    private void informAboutNewFeatures() {
        boolean shouldInformAboutFeatures = mSharedPreferences.getBoolean("inform_about_features_3", true);
        if (shouldInformAboutFeatures) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("inform_about_features_3", false);
            editor.commit();
            long loginSaveTime = mSharedPreferences.getLong("login_save_time", 0);
            long secondsPassed = mCommonFunctions.getSecondsPassed(loginSaveTime);
            if (secondsPassed > 21_600) // 21600 - 6 hours in seconds
                displayNewFeaturesDialog();
        } else
            checkToDisplayNotificationPrompt();
    }

    /**
     * Clears shouldShowOnlyBanner and hides the ad so the dialog is not covered. The tap listener
     * is empty because the dialog has nothing to act on. commitAllowingStateLoss lets the dialog
     * be added even if this runs from an async callback after the state has been saved.
     */
    private void displayNewFeaturesDialog() {
        shouldShowOnlyBanner = false;
        temporarilyHideBannerAd();
        ActionableOptionsDialogFragment actionableOptionsDialogFragment = new ActionableOptionsDialogFragment();
        actionableOptionsDialogFragment.setCancelable(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("dialog_title", "ASH & IRON UPDATE");
        String body = "This update includes several fixes and improvements:\n\n" +
                "- Vendors now show all items correctly\n" +
                "- Added the missing weapon & armor mods\n" +
                "- Fixed issues on the Progress page\n" +
                "- Item search supports new keywords\n" +
                "- Postmaster items can now be retrieved without problems";
        args.putString("dialog_body", body);
        args.putString("dialog_positive_button", "OK");
        args.putString("dialog_negative_button", "");
        actionableOptionsDialogFragment.setArguments(args);
        actionableOptionsDialogFragment.setButtonTapListener(isDecisionPositive -> {
        });
        ft.add(actionableOptionsDialogFragment, "Sample Fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Only runs on API 33 and up, only after the 3-day wait in shouldDisplayNotificationPrompt,
     * and only while the permission is missing. If the system wants a rationale, it goes through
     * the explanatory dialog path; otherwise it hides the ad and asks the system directly. The
     * launch is wrapped in a try block so a failure to launch is only logged.
     */
    private void checkToDisplayNotificationPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shouldDisplayNotificationPrompt() && (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                checkToDisplayNotificationInfoDialog();
            else {
                shouldShowOnlyBanner = false;
                temporarilyHideBannerAd();
                try {
                    mRequestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first call only stores the start date and returns false. Later calls return true once
     * more than 259,200 seconds have passed since then.
     */
    private boolean shouldDisplayNotificationPrompt() {
        long counterStartDate = mSharedPreferences.getLong("notification_counter_start_date", 0);
        if (counterStartDate == 0) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong("notification_counter_start_date", mCommonFunctions.getCurrentDateInMillis());
            editor.commit();
            return false;
        } else
            return mCommonFunctions.getSecondsPassed(counterStartDate) > 259_200; // 3 days
    }

    /**
     * The request date is written only while it is still 0. The first time this runs, it stores
     * the date and shows nothing. From then on, the dialog appears whenever this check runs more
     * than 604,800 seconds after that first stored date.
     */
    private void checkToDisplayNotificationInfoDialog() {
        long requestDate = mSharedPreferences.getLong("notification_request_date", 0);
        if (requestDate != 0) {
            if (mCommonFunctions.getSecondsPassed(requestDate) > 604_800) {// 7 days
                displayNotificationInfoDialog();
            }
        } else
            saveNotificationRequestDate();
    }

    /**
     * Not cancelable, so the user has to tap the button. A positive tap starts the system
     * permission request, whose callback restores the banner.
     */
    private void displayNotificationInfoDialog() {
        shouldShowOnlyBanner = false;
        temporarilyHideBannerAd();
        ActionableOptionsDialogFragment actionableOptionsDialogFragment = new ActionableOptionsDialogFragment();
        actionableOptionsDialogFragment.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("dialog_title", "GET NOTIFIED");
        String body = "Do you want to get notifications about important updates and news from The Vault?\n\n" +
                "If yes, please tap \"ALLOW\" on the next screen.";
        args.putString("dialog_body", body);
        args.putString("dialog_positive_button", "GOT IT!");
        args.putString("dialog_negative_button", "");
        actionableOptionsDialogFragment.setArguments(args);
        actionableOptionsDialogFragment.setButtonTapListener(isDecisionPositive -> {
            if (isDecisionPositive)
                mRequestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        });
        ft.add(actionableOptionsDialogFragment, "Sample Fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Only the first request time is kept; later calls leave the stored value alone.
     */
    private void saveNotificationRequestDate() {
        long requestDate = mSharedPreferences.getLong("notification_request_date", 0);
        if (requestDate == 0) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong("notification_request_date", mCommonFunctions.getCurrentDateInMillis());
            editor.commit();
        }
    }

    /**
     * Called after the index changes but before setSelectedCharacterId, so mSelectedCharacterId
     * still holds the old id. It returns true when leaving the vault (old id "vault") or entering
     * it (new index 3). For example, 0 to 1 gives false, 1 to 3 gives true and 3 to 0 gives true.
     */
    private boolean shouldReload() {
        if (mSelectedCharacterId.equals("vault"))
            return true;
        return mSelectedCharacterIndex == 3;
    }

    /**
     * Also pushes the id into DataStorage, which other code reads for the current selection.
     */
    private void setSelectedCharacterId() {
        if (mSelectedCharacterIndex == 3)
            mSelectedCharacterId = "vault";
        else
            mSelectedCharacterId = mCharactersList.get(mSelectedCharacterIndex).getCharacterId();
        mDataStorage.setCharacterId(mSelectedCharacterId);
    }

    /**
     * On first load it sets the emblem and banner pair 1 directly, with a 200ms fade and a focus
     * point 30% across and centred vertically. Later calls crossfade: the visible pair fades out
     * over 180ms, and 20ms later the other pair gets the new images. Each image of that pair fades
     * in only once it has loaded, and the vault gets a fixed icon on black.
     */
    private void setSelectedCharacter(boolean isInitialLoading) {
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_2);
        ImageView imageViewCharacterEmblem1 = findViewById(R.id.image_view_inventory_act_character_emblem_1);
        ImageView imageViewCharacterEmblem2 = findViewById(R.id.image_view_inventory_act_character_emblem_2);
        if (isInitialLoading) {
            // Initial character banner and emblem setup
            String emblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
            String secondaryEmblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();
            // Set Emblem
            mCommonFunctions.loadImageWithFade(this, emblemUrl, 200L, imageViewCharacterEmblem1);
            // Set Background
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    // Fade In the Background ImageView
                    final SimpleDraweeView fadingImageView = simpleDraweeViewCharacterBanner1;
                    // Starts transparent so the banner fades in only after Fresco has delivered
                    // the image.
                    fadingImageView.setAlpha(0.0f);
                    fadingImageView.animate().setDuration(200).alpha(1.0f).setListener(null);
                    // Replaces the controller with one for the same URI that has no listener, so
                    // the image stays but no further fade callback is attached.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri("https://www.bungie.net" + secondaryEmblemUrl).setControllerListener(null).build();
                    simpleDraweeViewCharacterBanner1.setController(controller);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri("https://www.bungie.net" + secondaryEmblemUrl).setControllerListener(baseControllerListener).build();
            simpleDraweeViewCharacterBanner1.setController(controller);
            PointF point = new PointF(0.3f, 0.5f);
            simpleDraweeViewCharacterBanner1.getHierarchy().setActualImageFocusPoint(point);
        } else {
            // Determine active emblem and banner views for crossfade
            final ImageView imageViewToFadeOut;
            final ImageView imageViewToFadeIn;
            final SimpleDraweeView simpleDraweeViewBackgroundToFadeOut;
            final SimpleDraweeView simpleDraweeViewBackgroundToFadeIn;
            // Flips the active pair, so consecutive switches alternate between pair 1 and pair 2.
            if (mActiveEmblemImageViewIndex == 1) {
                mActiveEmblemImageViewIndex = 2;
                imageViewToFadeOut = imageViewCharacterEmblem1;
                imageViewToFadeIn = imageViewCharacterEmblem2;
                simpleDraweeViewBackgroundToFadeOut = simpleDraweeViewCharacterBanner1;
                simpleDraweeViewBackgroundToFadeIn = simpleDraweeViewCharacterBanner2;
            } else {
                mActiveEmblemImageViewIndex = 1;
                imageViewToFadeOut = imageViewCharacterEmblem2;
                imageViewToFadeIn = imageViewCharacterEmblem1;
                simpleDraweeViewBackgroundToFadeOut = simpleDraweeViewCharacterBanner2;
                simpleDraweeViewBackgroundToFadeIn = simpleDraweeViewCharacterBanner1;
            }
            // Start fade out animation
            imageViewToFadeOut.animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    imageViewToFadeOut.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            simpleDraweeViewBackgroundToFadeOut.animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    simpleDraweeViewBackgroundToFadeOut.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // The 20ms delay lets the fade-out animations start before the new images are
            // requested. The index is read again inside the runnable, so it uses the selection
            // that is current when it runs.
            new Handler().postDelayed(() -> {
                if (mSelectedCharacterIndex != 3) {
                    String emblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
                    String secondaryEmblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();
                    Picasso picasso = Picasso.with(this);
                    // noFade stops Picasso's own fade, so the only animation is the 180ms alpha
                    // fade-in started on success.
                    picasso.load("https://www.bungie.net" + emblemUrl).noFade().into(imageViewToFadeIn, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Start fade in animation
                            imageViewToFadeIn.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    imageViewToFadeIn.setAlpha(1.0f);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    // Load the background for the emblem
                    BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            final SimpleDraweeView fadingImageView = simpleDraweeViewBackgroundToFadeIn;
                            fadingImageView.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    fadingImageView.setAlpha(1.0f);
                                    // After the fade finishes, the controller is replaced with one
                                    // that has no listener, so a later image set on this view does
                                    // not start the fade again.
                                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri("https://www.bungie.net" + secondaryEmblemUrl).setControllerListener(null).build();
                                    simpleDraweeViewBackgroundToFadeIn.setController(controller);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri("https://www.bungie.net" + secondaryEmblemUrl).setControllerListener(baseControllerListener).build();
                    simpleDraweeViewBackgroundToFadeIn.setController(controller);
                    PointF point = new PointF(0.3f, 0.5f);
                    simpleDraweeViewBackgroundToFadeIn.getHierarchy().setActualImageFocusPoint(point);
                } else {
                    // Vault; load icon, black background and fade in
                    imageViewToFadeIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_vault_large_white));
                    imageViewToFadeIn.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            imageViewToFadeIn.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    // The vault has no emblem background, so the view gets a black background and
                    // no image.
                    simpleDraweeViewBackgroundToFadeIn.setBackground(ContextCompat.getDrawable(this, R.color.colorBlack));
                    simpleDraweeViewBackgroundToFadeIn.setImageDrawable(null);
                    simpleDraweeViewBackgroundToFadeIn.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            simpleDraweeViewBackgroundToFadeIn.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }, 20);
        }
    }

    /**
     * Reloads the current character's emblem and banner into the active pair without any
     * animation, so assets changed by a reload show up. Nothing happens for the vault.
     */
    private void updateCharacterEmblemAndBanner() {
        if (mSelectedCharacterIndex != 3) {
            SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_1);
            SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_inventory_act_character_banner_2);
            ImageView imageViewCharacterEmblem1 = findViewById(R.id.image_view_inventory_act_character_emblem_1);
            ImageView imageViewCharacterEmblem2 = findViewById(R.id.image_view_inventory_act_character_emblem_2);
            String emblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
            String secondaryEmblemUrl = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri("https://www.bungie.net" + secondaryEmblemUrl).setControllerListener(null).build();
            // Load into the currently active emblem and banner views
            if (mActiveEmblemImageViewIndex == 1) {
                simpleDraweeViewCharacterBanner1.setController(controller);
                mCommonFunctions.loadImage(this, emblemUrl, imageViewCharacterEmblem1);
            } else {
                simpleDraweeViewCharacterBanner2.setController(controller);
                mCommonFunctions.loadImage(this, emblemUrl, imageViewCharacterEmblem2);
            }
        }
    }

    /**
     * Does nothing until mCurrencyMap has been loaded. When shouldSkipAnimation is true, the
     * tickers jump straight to their values. The vault view hides power and stat slots 5 and 6 but
     * reuses slots 1 to 4 for four currencies, so a character view has to set those slots back to
     * VISIBLE.
     */
    private void setCharacterDetails(boolean shouldSkipAnimation) {
        if (mCurrencyMap != null) {
            TextView textViewRaceClass = findViewById(R.id.text_view_inventory_character_race_class);
            ImageView imageViewClassIcon = findViewById(R.id.image_view_class_icon);
            ImageView imageViewPowerIcon = findViewById(R.id.image_view_inventory_power_icon);
            ImageView imageViewStatIcon1 = findViewById(R.id.image_view_inventory_stat_1);
            ImageView imageViewStatIcon2 = findViewById(R.id.image_view_inventory_stat_2);
            ImageView imageViewStatIcon3 = findViewById(R.id.image_view_inventory_stat_3);
            ImageView imageViewStatIcon4 = findViewById(R.id.image_view_inventory_stat_4);
            ImageView imageViewStatIcon5 = findViewById(R.id.image_view_inventory_stat_5);
            ImageView imageViewStatIcon6 = findViewById(R.id.image_view_inventory_stat_6);
            LinearLayout linearLayoutStat4 = findViewById(R.id.linear_layout_inventory_stat_4);
            LinearLayout linearLayoutStat5 = findViewById(R.id.linear_layout_inventory_stat_5);
            LinearLayout linearLayoutStat6 = findViewById(R.id.linear_layout_inventory_stat_6);
            setTickerViewAnimationDuration(mTickerViewPowerValue, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewVaultCountValue, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue1, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue2, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue3, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue4, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue5, shouldSkipAnimation);
            setTickerViewAnimationDuration(mTickerViewStatValue6, shouldSkipAnimation);
            textViewRaceClass.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewPowerIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);
            if (mSelectedCharacterIndex == 3) {
                imageViewPowerIcon.setVisibility(View.GONE);
                mTickerViewPowerValue.setVisibility(View.GONE);
                linearLayoutStat5.setVisibility(View.GONE);
                linearLayoutStat6.setVisibility(View.GONE);
                mTickerViewVaultCountValue.setVisibility(View.VISIBLE);
                Drawable classIcon = mCommonFunctions.getClassIcon(this, "Vault");
                imageViewClassIcon.setImageDrawable(classIcon);
                int vaultItemCount = getCurrentVaultSize();
                String vaultCount = String.valueOf(vaultItemCount);
                mTickerViewVaultCountValue.setText(vaultCount);
                // The vault count ticker shows the number and this text view shows the fixed
                // limit, for example "412" beside " / 700".
                textViewRaceClass.setText(" / 700"); // Max vault size
                // Set Vault currencies
                setCurrency(3159615086L, imageViewStatIcon1, mTickerViewStatValue1);
                setCurrency(2718300701L, imageViewStatIcon2, mTickerViewStatValue2);
                setCurrency(3147280338L, imageViewStatIcon3, mTickerViewStatValue3);
                setCurrency(2817410917L, imageViewStatIcon4, mTickerViewStatValue4);
            } else {
                imageViewPowerIcon.setVisibility(View.VISIBLE);
                mTickerViewPowerValue.setVisibility(View.VISIBLE);
                linearLayoutStat4.setVisibility(View.VISIBLE);
                linearLayoutStat5.setVisibility(View.VISIBLE);
                linearLayoutStat6.setVisibility(View.VISIBLE);
                mTickerViewVaultCountValue.setVisibility(View.GONE);
                // Character details
                CharacterInfo character = mCharactersList.get(mSelectedCharacterIndex);
                Drawable classIcon = mCommonFunctions.getClassIcon(this, character.getClassType());
                imageViewClassIcon.setImageDrawable(classIcon);
                mTickerViewPowerValue.setText(String.valueOf(character.getPowerLevel()));
                // Set race and class types in uppercase
                String raceClassText = character.getRaceType() + " " + character.getClassType();
                textViewRaceClass.setText(raceClassText.toUpperCase());
                // Set stats
                setStat(character.getStatsFullDefinitionMap(), "Mobility", "Health", imageViewStatIcon1, mTickerViewStatValue1);
                setStat(character.getStatsFullDefinitionMap(), "Resilience", "Melee", imageViewStatIcon2, mTickerViewStatValue2);
                setStat(character.getStatsFullDefinitionMap(), "Recovery", "Grenade", imageViewStatIcon3, mTickerViewStatValue3);
                setStat(character.getStatsFullDefinitionMap(), "Discipline", "Super", imageViewStatIcon4, mTickerViewStatValue4);
                setStat(character.getStatsFullDefinitionMap(), "Intellect", "Class", imageViewStatIcon5, mTickerViewStatValue5);
                setStat(character.getStatsFullDefinitionMap(), "Strength", "Weapons", imageViewStatIcon6, mTickerViewStatValue6);
            }
        }
    }

    /**
     * 0 makes the ticker jump straight to the new value; 350ms animates the digits rolling.
     */
    private void setTickerViewAnimationDuration(TickerView tickerView, boolean shouldSkipAnimation) {
        if (shouldSkipAnimation)
            tickerView.setAnimationDuration(0);
        else
            tickerView.setAnimationDuration(350);
    }

    /**
     * Adds up the item list sizes across all vault buckets; for example, buckets of 100, 50 and 20
     * items give 170. It returns 0 when no vault entry exists yet.
     */
    private int getCurrentVaultSize() {
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterItemsAndVaultMap = mDataStorage.getPlayerAndVaultItemsMap();
        HashMap<String, ArrayList<ItemFullDefinition>> vaultMap = characterItemsAndVaultMap.get("vault");
        if (vaultMap == null)
            return 0;
        int listPosition = 0;
        for (Map.Entry<String, ArrayList<ItemFullDefinition>> vaultEntry : vaultMap.entrySet())
            listPosition = listPosition + vaultEntry.getValue().size();
        return listPosition;
    }

    /**
     * A missing currency shows "0". DecimalFormat "#,###.##" groups by thousands, so 125000 shows
     * as "125,000" in an English locale. A hash outside the four handled here clears the icon.
     */
    private void setCurrency(Long hashValue, ImageView imageView, TickerView tickerView) {
        if (mCurrencyMap.get(hashValue) != null) {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###.##");
            tickerView.setText(decimalFormatter.format(mCurrencyMap.get(hashValue)));
        } else
            tickerView.setText("0");
        // Set Icon
        if (hashValue == 3159615086L) // Glimmer
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.currency_glimmer));
        else if (hashValue == 2718300701L) // Unstable Cores
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.currency_unstable_cores));
        else if (hashValue == 3147280338L) // Silver
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.currency_silver));
        else if (hashValue == 2817410917L) // Bright Dust
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.currency_bright_dust));
        else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Uses the primary stat name if present, else the secondary name. If neither is in the map,
     * the icon and ticker keep whatever they showed before.
     */
    private void setStat(HashMap<String, StatInfo> statsMap, String primaryKey, String secondaryKey, ImageView imageViewStatIcon, TickerView tickerViewStatValue) {
        if (statsMap.get(primaryKey) != null) {
            StatInfo primaryStat = statsMap.get(primaryKey);
            // Icon
            mCommonFunctions.loadImageWithPlaceholder(this, primaryStat.getIconUrl(), imageViewStatIcon, R.drawable.transparent_placeholder_96x96);
            // Value
            tickerViewStatValue.setText(String.valueOf(primaryStat.getValue()));
        } else if (statsMap.get(secondaryKey) != null) {
            StatInfo secondaryStat = statsMap.get(secondaryKey);
            // Icon
            mCommonFunctions.loadImageWithPlaceholder(this, secondaryStat.getIconUrl(), imageViewStatIcon, R.drawable.transparent_placeholder_96x96);
            // Value
            tickerViewStatValue.setText(String.valueOf(secondaryStat.getValue()));
        }
    }

    /**
     * Called again after each successful load and after an emblem change, so it re-binds the
     * images and click listeners. Slots beyond the character count are set to GONE; a list size
     * outside 1 to 3 matches no case and loads no icons. Clicks pass the slot index, with 3 for
     * the vault, to handleCharacterClick.
     */
    private void setAllCharacterEmblemsAndClickListeners() {
        mFrameLayoutCharacterDetails = findViewById(R.id.frame_layout_inventory_character_details);
        LinearLayout linearLayoutCharacterEmblem1 = findViewById(R.id.linear_layout_inventory_char_1_emblem);
        LinearLayout linearLayoutCharacterEmblem2 = findViewById(R.id.linear_layout_inventory_char_2_emblem);
        LinearLayout linearLayoutCharacterEmblem3 = findViewById(R.id.linear_layout_inventory_char_3_emblem);
        LinearLayout linearLayoutCharacterEmblemVault = findViewById(R.id.linear_layout_vault_emblem);
        ImageView imageViewCharacterEmblem1 = findViewById(R.id.image_view_inventory_char_1_emblem);
        ImageView imageViewCharacterEmblem2 = findViewById(R.id.image_view_inventory_char_2_emblem);
        ImageView imageViewCharacterEmblem3 = findViewById(R.id.image_view_inventory_char_3_emblem);
        ImageView imageViewCharacterEmblemVault = findViewById(R.id.image_view_vault_emblem);
        // Set all emblem icon & click events
        switch (mCharactersList.size()) {
            case 1 -> {
                linearLayoutCharacterEmblem2.setVisibility(View.GONE);
                linearLayoutCharacterEmblem3.setVisibility(View.GONE);
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacterEmblem1);
            }
            case 2 -> {
                linearLayoutCharacterEmblem3.setVisibility(View.GONE);
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacterEmblem1);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacterEmblem2);
            }
            case 3 -> {
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacterEmblem1);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacterEmblem2);
                loadCharacterEmblemIcon(2, mCharactersList.get(2).getEmblemIcon(), imageViewCharacterEmblem3);
            }
        }
        // Click events
        linearLayoutCharacterEmblem1.setOnClickListener(v -> handleCharacterClick(0, imageViewCharacterEmblem1, imageViewCharacterEmblem2, imageViewCharacterEmblem3, imageViewCharacterEmblemVault));
        linearLayoutCharacterEmblem2.setOnClickListener(v -> handleCharacterClick(1, imageViewCharacterEmblem1, imageViewCharacterEmblem2, imageViewCharacterEmblem3, imageViewCharacterEmblemVault));
        linearLayoutCharacterEmblem3.setOnClickListener(v -> handleCharacterClick(2
                , imageViewCharacterEmblem1, imageViewCharacterEmblem2, imageViewCharacterEmblem3, imageViewCharacterEmblemVault));
        linearLayoutCharacterEmblemVault.setOnClickListener(v -> handleCharacterClick(3, imageViewCharacterEmblem1, imageViewCharacterEmblem2, imageViewCharacterEmblem3, imageViewCharacterEmblemVault));
    }

    /**
     * The border is chosen when the image finishes loading, by comparing against the selection at
     * that moment, so a click during loading still gets the right border.
     */
    private void loadCharacterEmblemIcon(int characterIndex, String iconPath, ImageView imageView) {
        Picasso picasso = Picasso.with(this);
        picasso.load("https://www.bungie.net" + iconPath).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (characterIndex == mSelectedCharacterIndex)
                    imageView.setBackground(ContextCompat.getDrawable(InventoryActivity.this, R.drawable.border_character_selected));
                else
                    imageView.setBackground(ContextCompat.getDrawable(InventoryActivity.this, R.drawable.border_character_not_selected));
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The number character list lets each ticker animate digit changes by rolling through 0 to 9.
     */
    private void setTickerViews() {
        mTickerViewPowerValue = findViewById(R.id.ticker_view_inventory_power_value);
        mTickerViewVaultCountValue = findViewById(R.id.ticker_view_vault_count_value);
        mTickerViewStatValue1 = findViewById(R.id.ticker_view_inventory_stat_value_1);
        mTickerViewStatValue2 = findViewById(R.id.ticker_view_inventory_stat_value_2);
        mTickerViewStatValue3 = findViewById(R.id.ticker_view_inventory_stat_value_3);
        mTickerViewStatValue4 = findViewById(R.id.ticker_view_inventory_stat_value_4);
        mTickerViewStatValue5 = findViewById(R.id.ticker_view_inventory_stat_value_5);
        mTickerViewStatValue6 = findViewById(R.id.ticker_view_inventory_stat_value_6);
        mTickerViewPowerValue.setTypeface(mCommonFunctions.getBoldRegularFont(this));
        mTickerViewVaultCountValue.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue1.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue2.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue3.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue4.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue5.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewStatValue6.setTypeface(mCommonFunctions.getRegularFont(this));
        mTickerViewPowerValue.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewVaultCountValue.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue1.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue2.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue3.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue4.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue5.setCharacterLists(TickerUtils.provideNumberList());
        mTickerViewStatValue6.setCharacterLists(TickerUtils.provideNumberList());
    }

    /**
     * When a critical announcement is active, the menu icon is swapped and tinted as a warning.
     * Opening the drawer hides the ad first so it does not cover the drawer.
     */
    private void setSideBarIcon() {
        LinearLayout linearLayoutSideMenuButton = findViewById(R.id.linear_layout_inventory_side_menu);
        boolean shouldCheckAnnouncements = mCommonFunctions.isAnnouncing(this) && mCommonFunctions.isAnnouncementCritical(this);
        if (shouldCheckAnnouncements) {
            ImageView imageViewAnnouncements = findViewById(R.id.image_view_inventory_side_menu);
            imageViewAnnouncements.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_announcements_24dp));
            imageViewAnnouncements.setColorFilter(ContextCompat.getColor(this, R.color.colorWarningYellow), PorterDuff.Mode.SRC_IN);
        }
        linearLayoutSideMenuButton.setOnClickListener(v -> {
            temporarilyHideBannerAd();
            mDrawerLayoutInventory.openDrawer(Gravity.RIGHT);
        });
    }

    /**
     * Hides only the AdView, not its container. It does nothing if no AdView has been added yet.
     */
    private void temporarilyHideBannerAd() {
        isAdViewHidden = true;
        AdView adView = getAdView();
        if (adView != null && adView.getVisibility() == View.VISIBLE)
            adView.setVisibility(View.GONE);
    }

    private void setSortIcon() {
        ImageView imageViewSort = findViewById(R.id.image_view_inventory_sort_button);
        imageViewSort.setOnClickListener(v -> {
            temporarilyHideBannerAd();
            showSortOptions();
        });
    }

    /**
     * The dialog opens on the saved sort index. A new choice is saved and the pager is redrawn
     * from cached data (refreshViewPager(false)) without a network load. The banner comes back
     * only when the listener reports the dialog was not canceled.
     */
    private void showSortOptions() {
        FragmentManager fm = getSupportFragmentManager();
        SortDialogFragment sortDialogFragment = new SortDialogFragment();
        int sortingIndex = mCommonFunctions.getItemSortingIndex(this);
        Bundle args = new Bundle();
        args.putInt("sorting_index", sortingIndex);
        args.putInt("sorting_options_index", 0);
        sortDialogFragment.setArguments(args);
        sortDialogFragment.setSortOptionSelectionListener(sortingMethodIndex -> {
            mCommonFunctions.setItemSortingIndex(this, sortingMethodIndex);
            mInventoryViewPagerAdapter.refreshViewPager(false);
            mInventoryViewPagerAdapter.notifyDataSetChanged();
        });
        sortDialogFragment.setBannerVisibilityListener(isCanceled -> {
            if (!isCanceled)
                showOnlyBannerAd();
        });
        sortDialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Sets the drawer width to two thirds of the screen and bolds Announcements when one is
     * critical. It also shows and hides the banner as the drawer moves, and routes menu taps.
     */
    private void setNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.navigation_view_sidebar);
        // Measure drawer width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Converts pixels to dp with integer division first; for example, 1080px at density 2.75
        // gives 720 / 2.75 ≈ 261.8dp. It is turned back into pixels (about 720) inside the post
        // below, after the view is attached.
        float drawerWidth = ((screenWidth * 2) / 3) / displayMetrics.density;
        // Announcements
        boolean shouldCheckAnnouncements = mCommonFunctions.isAnnouncing(this) && mCommonFunctions.isAnnouncementCritical(this);
        if (shouldCheckAnnouncements) {
            MenuItem navMenuAnnouncements = navigationView.getMenu().findItem(R.id.nav_menu_announcements);
            String announcementText = "Announcements";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(announcementText);
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            navMenuAnnouncements.setTitle(stringBuilder);
            navMenuAnnouncements.setChecked(true);
        }
        // Set drawer width
        navigationView.post(() -> {
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawerWidth, getResources().getDisplayMetrics());
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
            params.width = (int) width;
            navigationView.setLayoutParams(params);
        });
        // Handle ad view
        mDrawerLayoutInventory.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            // Dragging while closed hides the ad. When the drawer settles closed after the ad was
            // hidden, the banner is shown unless a menu action cleared shouldShowOnlyBanner, and
            // the flag is then reset.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING && !mDrawerLayoutInventory.isDrawerOpen(Gravity.RIGHT))
                    temporarilyHideBannerAd();
                else if (newState == DrawerLayout.STATE_IDLE && !mDrawerLayoutInventory.isDrawerOpen(Gravity.RIGHT) && isAdViewHidden) {
                    if (shouldShowOnlyBanner)
                        showOnlyBannerAd();
                    shouldShowOnlyBanner = true;
                }
            }
        });
        // The six content destinations go through the interstitial check first. Settings is opened
        // for a result so its result codes can end this screen or change privacy and inventory
        // state.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.nav_menu_search)
                checkToDisplayInterstitialAd(R.id.nav_menu_search);
            else if (itemId == R.id.nav_menu_vendors)
                checkToDisplayInterstitialAd(R.id.nav_menu_vendors);
            else if (itemId == R.id.nav_menu_triumphs)
                checkToDisplayInterstitialAd(R.id.nav_menu_triumphs);
            else if (itemId == R.id.nav_menu_collections)
                checkToDisplayInterstitialAd(R.id.nav_menu_collections);
            else if (itemId == R.id.nav_menu_progress)
                checkToDisplayInterstitialAd(R.id.nav_menu_progress);
            else if (itemId == R.id.nav_menu_loadouts)
                checkToDisplayInterstitialAd(R.id.nav_menu_loadouts);
            else if (itemId == R.id.nav_menu_settings) {
                mDrawerLayoutInventory.closeDrawer(Gravity.RIGHT);
                Intent settingsIntent = new Intent(InventoryActivity.this, SettingsActivity.class);
                settingsIntent.putExtra("is_privacy_options_required", isPrivacyOptionsRequired);
                startActivityForResult(settingsIntent, 300);
            } else if (itemId == R.id.nav_menu_announcements) {
                mDrawerLayoutInventory.closeDrawer(Gravity.RIGHT);
                startActivity(new Intent(InventoryActivity.this, AnnouncementsActivity.class));
            } else if (itemId == R.id.nav_menu_twitter) {
                mDrawerLayoutInventory.closeDrawer(Gravity.RIGHT);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-profile")));
            } else if (itemId == R.id.nav_menu_remove_ads) {
                // The remove-ads dialog manages the banner itself, so the drawer's close handler
                // must not bring the ad back.
                shouldShowOnlyBanner = false;
                mDrawerLayoutInventory.closeDrawer(Gravity.RIGHT);
                displayRemoveAdsDialog();
            }
            return true;
        });
    }

    /**
     * Shows the ad only if ads are allowed and the purchase offer is not occupying the container.
     */
    private void showOnlyBannerAd() {
        isAdViewHidden = false;
        if (mCommonFunctions.canDisplayAds(this) && mLinearLayoutPremiumBanner.getVisibility() != View.VISIBLE) {
            AdView adView = getAdView();
            if (adView != null && adView.getVisibility() != View.VISIBLE) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the first AdView child of the banner container, or null if loadBannerAd has not
     * added one yet.
     */
    private AdView getAdView() {
        LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
        int adViewIndex = -1;
        for (int i = 0; i < linearLayoutBannerAd.getChildCount(); i++) {
            View childView = linearLayoutBannerAd.getChildAt(i);
            if (childView instanceof AdView) {
                adViewIndex = i;
                break;
            }
        }
        if (adViewIndex != -1)
            return (AdView) linearLayoutBannerAd.getChildAt(adViewIndex);
        return null;
    }

    /**
     * When ads are allowed, an interstitial is due and one is cached, it is shown before
     * navigating. Otherwise it navigates at once. Both the failure and dismissal callbacks load a
     * fresh interstitial before continuing. The dismissal path leaves edge-to-edge drawing to
     * onResume, which calls enableStatusBarInsets.
     */
    private void checkToDisplayInterstitialAd(int menuItemId) {
        boolean canDisplayAds = mCommonFunctions.canDisplayAds(this);
        boolean shouldDisplayInterstitial = mCommonFunctions.shouldDisplayInterstitial(this);
        if (canDisplayAds && shouldDisplayInterstitial) {
            InterstitialAd interstitialAd = mMonetizationManager.getInterstitialAd();
            if (interstitialAd != null) {
                // The full-screen ad is shown with the window fitting system bars on a black
                // background, so its content is not drawn under the status bar.
                disableStatusBarInsets();
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        enableStatusBarInsets();
                        mCommonFunctions.clearInterstitialAd();
                        mCommonFunctions.loadInterstitialAd(InventoryActivity.this);
                        continueAfterInterstitial(menuItemId);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Records when an interstitial was shown; the common helper uses that date
                        // when deciding if another is due.
                        mCommonFunctions.saveInterstitialDisplayDate(InventoryActivity.this);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        mCommonFunctions.clearInterstitialAd();
                        mCommonFunctions.loadInterstitialAd(InventoryActivity.this);
                        continueAfterInterstitial(menuItemId);
                    }
                });
                interstitialAd.show(this);
            } else
                continueAfterInterstitial(menuItemId);
        } else
            continueAfterInterstitial(menuItemId);
    }

    /**
     * Marks that insets were changed so enableStatusBarInsets knows to undo them, then makes the
     * window fit system bars again and sets a black background.
     */
    private void disableStatusBarInsets() {
        didDisplayAds = true;
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().getDecorView().requestApplyInsets();
        getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
    }

    /**
     * Calls drawBehindStatusBar again, which turns fitting off and reattaches the insets listener.
     */
    private void enableStatusBarInsets() {
        if (didDisplayAds) {
            didDisplayAds = false;
            getWindow().setBackgroundDrawable(null);
            drawBehindStatusBar();
        }
    }

    /**
     * Search, loadouts and settings use the request codes 200, 400 and 300 that onActivityResult
     * checks.
     */
    private void continueAfterInterstitial(int menuItemId) {
        mDrawerLayoutInventory.closeDrawer(Gravity.RIGHT);
        if (menuItemId == R.id.nav_menu_search)
            startActivityForResult(new Intent(InventoryActivity.this, SearchActivity.class), 200);
        else if (menuItemId == R.id.nav_menu_vendors)
            startActivity(new Intent(InventoryActivity.this, VendorsActivity.class));
        else if (menuItemId == R.id.nav_menu_triumphs)
            startActivity(new Intent(InventoryActivity.this, TriumphsActivity.class));
        else if (menuItemId == R.id.nav_menu_collections)
            startActivity(new Intent(InventoryActivity.this, CollectionsActivity.class));
        else if (menuItemId == R.id.nav_menu_progress)
            startActivity(new Intent(InventoryActivity.this, ProgressActivity.class));
        else if (menuItemId == R.id.nav_menu_loadouts)
            startActivityForResult(new Intent(InventoryActivity.this, LoadoutsActivity.class), 400);
    }

    /**
     * The dialog reports a removal, whether it was canceled, and status bar changes while it shows
     * its own content. These route to the same banner and inset helpers as the pager.
     */
    private void displayRemoveAdsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        RemoveAdsDialogFragment removeAdsDialogFragment = new RemoveAdsDialogFragment();
        removeAdsDialogFragment.setRemoveAdsListener(() -> {
            hideBannerAdLayout();
            mInventoryViewPagerAdapter.refreshViewPager(true);
            mInventoryViewPagerAdapter.notifyDataSetChanged();
        });
        removeAdsDialogFragment.setBannerVisibilityListener(isCanceled -> {
            if (!isCanceled)
                showOnlyBannerAd();
        });
        removeAdsDialogFragment.setStatusBarInsetsListener(isApplied -> {
            if (isApplied)
                enableStatusBarInsets();
            else
                disableStatusBarInsets();
        });
        removeAdsDialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Starts at index 1 because character 0, the initial selection, is loaded directly. The other
     * characters' emblems go into Picasso's cache and their backgrounds into Fresco's disk cache,
     * so switching characters later finds them cached.
     */
    private void preloadEmblemsAndBanner() {
        // Emblems
        for (int i = 1; i < mCharactersList.size(); i++) {
            String emblemUrl = mCharactersList.get(i).getEmblemIconOverlay();
            String secondaryEmblemUrl = mCharactersList.get(i).getEmblemJustBackground();
            Picasso picasso = Picasso.with(this);
            picasso.load("https://www.bungie.net" + emblemUrl).fetch();
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri("https://www.bungie.net" + secondaryEmblemUrl), this);
        }
        // Banner
        preloadCharacterBanner();
    }

    /**
     * Pre-fetches the emblem-with-background images for every character into Picasso's cache.
     */
    private void preloadCharacterBanner() {
        for (int i = 0; i < mCharactersList.size(); i++) {
            String emblemBannerUrl = mCharactersList.get(i).getEmblemWithBackground();
            Picasso picasso = Picasso.with(this);
            picasso.load("https://www.bungie.net" + emblemBannerUrl).fetch();
        }
    }

    /**
     * Ignores taps on the slot already selected. shouldReload runs before setSelectedCharacterId
     * so it still sees the old id. All four borders are reset before the chosen one is marked
     * selected.
     */
    private void handleCharacterClick(int characterIndex, ImageView imageViewCharacterEmblem1, ImageView imageViewCharacterEmblem2, ImageView imageViewCharacterEmblem3, ImageView imageViewCharacterEmblemVault) {
        if (characterIndex != mSelectedCharacterIndex) {
            mDataStorage.setChangeCharacter(true);
            mSelectedCharacterIndex = characterIndex;
            boolean shouldReloadViewPager = shouldReload();
            setSelectedCharacterId();
            imageViewCharacterEmblem1.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
            imageViewCharacterEmblem2.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
            imageViewCharacterEmblem3.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
            imageViewCharacterEmblemVault.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
            switch (mSelectedCharacterIndex) {
                case 0 ->
                        imageViewCharacterEmblem1.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));
                case 1 ->
                        imageViewCharacterEmblem2.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));
                case 2 ->
                        imageViewCharacterEmblem3.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));
                case 3 ->
                        imageViewCharacterEmblemVault.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));
            }
            updateSelectedCharacterId(shouldReloadViewPager);
        }
    }

    /**
     * Asks the adapter to refresh first, then fades details and pager to transparent over 200ms.
     * When the details fade ends, they are redrawn without ticker animation. When the pager fade
     * ends, the adapter is notified, the banner crossfade starts and both views fade back in.
     */
    private void updateSelectedCharacterId(boolean shouldReloadViewPager) {
        mInventoryViewPagerAdapter.refreshViewPager(shouldReloadViewPager);
        mFrameLayoutCharacterDetails.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setCharacterDetails(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mViewPagerInventory.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mInventoryViewPagerAdapter.notifyDataSetChanged();
                setSelectedCharacter(false);
                mFrameLayoutCharacterDetails.animate().alpha(1f).setDuration(200).setListener(null);
                mViewPagerInventory.animate().alpha(1f).setDuration(200).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Every listener is attached before setAdapter, so the first pages already have their
     * callbacks. Equipping an emblem changes the banner; equipping a weapon, armor or subclass
     * updates power and stats; a transfer only updates the vault count.
     */
    private void setViewPager() {
        TabLayout tabLayout = findViewById(R.id.tab_layout_inventory);
        mViewPagerInventory = findViewById(R.id.view_pager_inventory);
        mViewPagerInventory.setPageTransformer(true, new ZoomOutPageTransformer());
        tabLayout.setupWithViewPager(mViewPagerInventory);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to RESUMED; the other
        // pages stay at STARTED.
        mInventoryViewPagerAdapter = new InventoryViewPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Equipped item listener
        mInventoryViewPagerAdapter.setEquippedItemChangeListener((oldItemDefinition, newItemDefinition, shouldRefreshViewPager, shouldClearInventoryComposite) -> {
            String bucketName = newItemDefinition.getBucketName();
            String secondaryBucketName = newItemDefinition.getSecondaryBucketName();
            if (bucketName.equals("Emblems"))
                updateCharacterBanner(newItemDefinition);
            else if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) || mCommonFunctions.isArmor(bucketName, secondaryBucketName) || mCommonFunctions.isSubclass(bucketName, secondaryBucketName))
                updateCharacterStats(oldItemDefinition, newItemDefinition, shouldClearInventoryComposite);
        });
        // Transfer item listener
        mInventoryViewPagerAdapter.setTransferListener((itemDefinition, amount, characterId, fromLocationType, isEquipping) -> updateVaultItemCount());
        // Refresh inventory listener
        mInventoryViewPagerAdapter.setRefreshListener(shouldRefreshInventory -> {
            if (canMakeInventoryCall)
                refreshInventory(shouldRefreshInventory);
            else {
                mInventoryViewPagerAdapter.refreshViewPager(false);
                mInventoryViewPagerAdapter.notifyDataSetChanged();
            }
        });
        // Banner ad visibility listener
        mInventoryViewPagerAdapter.setBannerVisibilityListener(shouldHideBanner -> {
            if (shouldHideBanner)
                temporarilyHideBannerAd();
            else
                showOnlyBannerAd();
        });
        // Display Snackbar listener
        mInventoryViewPagerAdapter.setDisplaySnackbarListener((message, actionResult, isTypeSnackbarError) -> {
            // A non-null ActionResult takes precedence and is shown as an error message; otherwise
            // the plain message is shown with its error flag.
            if (actionResult != null)
                mCommonFunctions.displaySnackbarErrorMessageForActionResult(InventoryActivity.this, mCoordinatorLayoutViewPager, actionResult);
            else
                mCommonFunctions.displaySnackbar(InventoryActivity.this, mCoordinatorLayoutViewPager, message, isTypeSnackbarError);
        });
        // Drawing behind the status bar listener
        mInventoryViewPagerAdapter.setStatusBarInsetsListener(isApplied -> {
            if (isApplied)
                enableStatusBarInsets();
            else
                disableStatusBarInsets();
        });
        mViewPagerInventory.setAdapter(mInventoryViewPagerAdapter);
    }

    /**
     * Blocks further pager-triggered loads until getInventory returns, and re-fetches the
     * character list in parallel. If the content is showing, the spinner layout is GONE, so the
     * reload animates the tickers and the pager keeps its state. If the retry layout is still
     * visible after a failed first load, the call passes true so the content is revealed.
     */
    private void refreshInventory(boolean shouldSkipFullRefresh) {
        if (shouldSkipFullRefresh)
            mDataStorage.setRefreshing(true);
        canMakeInventoryCall = false;
        showRefreshIndicator();
        LoginCalls loginCalls = new LoginCalls(this);
        String membershipType = mCommonFunctions.getMembershipType(this);
        String membershipId = mCommonFunctions.getMembershipId(this);
        loginCalls.getCharacters(membershipType, membershipId);
        loginCalls.setActionResultListener(actionResult -> {
            if (actionResult.getResult().equals("success"))
                mCharactersList = mDataStorage.getCharactersList();
        });
        boolean shouldSkipInventoryRender = mSwipeRefreshLayoutInventory.getVisibility() != View.VISIBLE;
        getInventory(!shouldSkipInventoryRender);
    }

    /**
     * Hides the ad and fades in a blurred overlay that hideRefreshIndicator removes when the
     * inventory call returns.
     */
    private void showRefreshIndicator() {
        temporarilyHideBannerAd();
        mImageViewFilter.setVisibility(View.VISIBLE);
        mBlurViewRefresh.setVisibility(View.VISIBLE);
        mImageViewFilter.animate().alpha(1f).setDuration(200).setListener(null);
    }

    /**
     * When the fade ends, the overlay views are set to GONE and the banner comes back, unless a
     * dialog opened during the refresh cleared shouldShowOnlyBanner; the flag is then reset.
     */
    private void hideRefreshIndicator() {
        mImageViewFilter.animate().alpha(0f).setDuration(180).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                mImageViewFilter.setAlpha(0f);
                mImageViewFilter.setVisibility(View.GONE);
                mBlurViewRefresh.setVisibility(View.GONE);
                if (shouldShowOnlyBanner)
                    showOnlyBannerAd();
                shouldShowOnlyBanner = true;
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
            }
        });
    }

    /**
     * Only updates while the vault count is showing, that is, while the vault is selected.
     */
    private void updateVaultItemCount() {
        if (mTickerViewVaultCountValue.getVisibility() == View.VISIBLE) {
            setTickerViewAnimationDuration(mTickerViewVaultCountValue, false);
            int vaultCount = getCurrentVaultSize();
            mTickerViewVaultCountValue.setText(String.valueOf(vaultCount));
        }
    }

    /**
     * Writes the four emblem image paths into the selected character, then redraws the emblem row
     * and crossfades the banner to the new emblem.
     */
    private void updateCharacterBanner(ItemFullDefinition itemFullDefinition) {
        mCharactersList.get(mSelectedCharacterIndex).setEmblemIcon(itemFullDefinition.getIconUrl());
        mCharactersList.get(mSelectedCharacterIndex).setEmblemWithBackground(itemFullDefinition.getSecondaryIconUrl());
        mCharactersList.get(mSelectedCharacterIndex).setEmblemIconOverlay(itemFullDefinition.getEmblemIconOverlay());
        mCharactersList.get(mSelectedCharacterIndex).setEmblemJustBackground(itemFullDefinition.getEmblemJustBackground());
        // Character emblems
        setAllCharacterEmblemsAndClickListeners();
        // Character banner
        setSelectedCharacter(false);
    }

    /**
     * Changes power and stats by the difference between the old and new item instead of reloading.
     * Power: a stored total of 15,920 with a 1,985 item swapped for a 2,000 one becomes 15,935,
     * and 15,935 / 8 = 1,991 after integer division. The character list is always updated; the
     * tickers change only when shouldFullyRefresh is true.
     */
    private void updateCharacterStats(ItemFullDefinition oldItemFullDefinition, ItemFullDefinition newItemFullDefinition, boolean shouldFullyRefresh) {
        String characterId = newItemFullDefinition.getCharacterId();
        int characterIndex = getCharacterIndexFromId(characterId);
        String bucketName = newItemFullDefinition.getBucketName();
        String secondaryBucketName = newItemFullDefinition.getSecondaryBucketName();
        String[] statKeysToProcess = {"Mobility", "Resilience", "Recovery", "Discipline", "Intellect", "Strength"};
        // Animate ticker view changes
        setTickerViewAnimationDuration(mTickerViewPowerValue, false);
        setTickerViewAnimationDuration(mTickerViewStatValue1, false);
        setTickerViewAnimationDuration(mTickerViewStatValue2, false);
        setTickerViewAnimationDuration(mTickerViewStatValue3, false);
        setTickerViewAnimationDuration(mTickerViewStatValue4, false);
        setTickerViewAnimationDuration(mTickerViewStatValue5, false);
        setTickerViewAnimationDuration(mTickerViewStatValue6, false);
        // Update power level
        if (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) || mCommonFunctions.isArmor(bucketName, secondaryBucketName)) {
            int currentPowerLevel = mCharacterPowerLevelMap.get(characterId);
            currentPowerLevel = currentPowerLevel - oldItemFullDefinition.getPower() + newItemFullDefinition.getPower();
            mCharacterPowerLevelMap.put(characterId, currentPowerLevel);
            int resolvedPowerLevel = currentPowerLevel / 8;
            mCharactersList.get(characterIndex).setPowerLevel(resolvedPowerLevel);
            if (shouldFullyRefresh)
                mTickerViewPowerValue.setText(String.valueOf(resolvedPowerLevel));
        }
        // Update stats if armor or subclass
        if (mCommonFunctions.isArmor(bucketName, secondaryBucketName) || mCommonFunctions.isSubclass(bucketName, secondaryBucketName)) {
            int statValue1 = getCurrentStat(characterIndex, statKeysToProcess[0], "Health") + getStatDifference(statKeysToProcess[0], "Health", oldItemFullDefinition, newItemFullDefinition);
            int statValue2 = getCurrentStat(characterIndex, statKeysToProcess[1], "Melee") + getStatDifference(statKeysToProcess[1], "Melee", oldItemFullDefinition, newItemFullDefinition);
            int statValue3 = getCurrentStat(characterIndex, statKeysToProcess[2], "Grenade") + getStatDifference(statKeysToProcess[2], "Grenade", oldItemFullDefinition, newItemFullDefinition);
            int statValue4 = getCurrentStat(characterIndex, statKeysToProcess[3], "Super") + getStatDifference(statKeysToProcess[3], "Super", oldItemFullDefinition, newItemFullDefinition);
            int statValue5 = getCurrentStat(characterIndex, statKeysToProcess[4], "Class") + getStatDifference(statKeysToProcess[4], "Class", oldItemFullDefinition, newItemFullDefinition);
            int statValue6 = getCurrentStat(characterIndex, statKeysToProcess[5], "Weapons") + getStatDifference(statKeysToProcess[5], "Weapons", oldItemFullDefinition, newItemFullDefinition);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[0], "Health", statValue1);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[1], "Melee", statValue2);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[2], "Grenade", statValue3);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[3], "Super", statValue4);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[4], "Class", statValue5);
            updateCharactersListStatValue(characterIndex, statKeysToProcess[5], "Weapons", statValue6);
            if (shouldFullyRefresh) {
                mTickerViewStatValue1.setText(String.valueOf(statValue1));
                mTickerViewStatValue2.setText(String.valueOf(statValue2));
                mTickerViewStatValue3.setText(String.valueOf(statValue3));
                mTickerViewStatValue4.setText(String.valueOf(statValue4));
                mTickerViewStatValue5.setText(String.valueOf(statValue5));
                mTickerViewStatValue6.setText(String.valueOf(statValue6));
            }
        }
    }

    /**
     * Reads the character's stat by its first name or its fallback name, giving 0 when neither
     * exists.
     */
    private int getCurrentStat(int characterIndex, String targetStatKey, String secondaryStatKey) {
        HashMap<String, StatInfo> originalStats = mCharactersList.get(characterIndex).getStatsFullDefinitionMap();
        if (originalStats.containsKey(targetStatKey)) {
            return originalStats.get(targetStatKey).getValue();
        } else if (originalStats.containsKey(secondaryStatKey)) {
            return originalStats.get(secondaryStatKey).getValue();
        }
        return 0;
    }

    /**
     * Returns -1 when no character in the list has that id.
     */
    private int getCharacterIndexFromId(String comingCharacterId) {
        int characterIndex = -1;
        for (int i = 0; i < mCharactersList.size(); i++) {
            CharacterInfo character = mCharactersList.get(i);
            String characterId = character.getCharacterId();
            if (characterId.equals(comingCharacterId)) {
                characterIndex = i;
                break;
            }
        }
        return characterIndex;
    }

    /**
     * Each side uses the first or fallback stat name and counts as 0 when missing. For example,
     * old Mobility 10 and new Mobility 16 give +6; an item with no such stat removed gives minus
     * its value.
     */
    private int getStatDifference(String targetStatKey, String secondaryStatKey, ItemFullDefinition oldItemFullDefinition, ItemFullDefinition newItemFullDefinition) {
        int oldStatValue = 0;
        int newStatValue = 0;
        if (oldItemFullDefinition.getStatsMap().get(targetStatKey) != null)
            oldStatValue = oldItemFullDefinition.getStatsMap().get(targetStatKey).getValue();
        else if (oldItemFullDefinition.getStatsMap().get(secondaryStatKey) != null)
            oldStatValue = oldItemFullDefinition.getStatsMap().get(secondaryStatKey).getValue();
        if (newItemFullDefinition.getStatsMap().get(targetStatKey) != null)
            newStatValue = newItemFullDefinition.getStatsMap().get(targetStatKey).getValue();
        else if (newItemFullDefinition.getStatsMap().get(secondaryStatKey) != null)
            newStatValue = newItemFullDefinition.getStatsMap().get(secondaryStatKey).getValue();
        return newStatValue - oldStatValue;
    }

    /**
     * Writes the total into the StatInfo object already held in the character's map. If neither
     * name is present, nothing is added.
     */
    private void updateCharactersListStatValue(int characterIndex, String targetStatKey, String secondaryStatKey, int totalValue) {
        HashMap<String, StatInfo> originalStats = mCharactersList.get(characterIndex).getStatsFullDefinitionMap();
        if (originalStats.containsKey(targetStatKey))
            originalStats.get(targetStatKey).setValue(totalValue);
        else if (originalStats.containsKey(secondaryStatKey))
            originalStats.get(secondaryStatKey).setValue(totalValue);
    }

    /**
     * Implemented in setViewPager, where a non-null actionResult is shown as an error for that
     * result and message is used otherwise.
     */
    public interface DisplaySnackbarListener {
        void onDisplaySnackbar(String message, ActionResult actionResult, boolean isSnackbarError);
    }

    /**
     * isApplying true restores drawing behind the status bar; false makes the window fit system
     * bars for full-screen content.
     */
    public interface StatusBarInsetsListener {
        void onInsetsChanged(boolean isApplying);
    }

    /**
     * shouldHide true hides only the AdView; false asks showOnlyBannerAd to restore it.
     */
    public interface BannerVisibilityListener {
        void onChangeVisibility(boolean shouldHide);
    }

    /**
     * shouldSkipEverything is true on the first load and when a retry is started from the visible
     * error layout. On success it skips ticker animation, rebuilds the pager fully and reveals the
     * content. On failure the ad is hidden, a toast shows the error code, pull-to-refresh is
     * enabled for retries, the pager is redrawn and a remote alert is checked.
     */
    private void getInventory(boolean shouldSkipEverything) {
        InventoryCalls inventoryCalls = new InventoryCalls(this);
        inventoryCalls.getInventory();
        // Every result, success or not, clears the refreshing flags and the overlay first, so a
        // failed load never leaves further loads blocked.
        inventoryCalls.setActionResultListener(actionResult -> {
            mDataStorage.setRefreshing(false);
            canMakeInventoryCall = true;
            hideRefreshIndicator();
            if (actionResult.getResult().equals("success")) {
                mCurrencyMap = mDataStorage.getCurrencyMap();
                mCharacterPowerLevelMap = mDataStorage.getCharacterPowerLevelMap();
                setAllCharacterEmblemsAndClickListeners();
                updateCharacterEmblemAndBanner();
                setCharacterDetails(shouldSkipEverything);
                mInventoryViewPagerAdapter.refreshViewPager(shouldSkipEverything);
                mInventoryViewPagerAdapter.notifyDataSetChanged();
                if (shouldSkipEverything) {
                    mSwipeRefreshLayoutInventory.setVisibility(View.GONE);
                    mFrameLayoutCharacterDetails.setVisibility(View.VISIBLE);
                    mCoordinatorLayoutViewPager.setVisibility(View.VISIBLE);
                    mFrameLayoutCharacterDetails.animate().alpha(1f).setDuration(200).setListener(null);
                    mViewPagerInventory.animate().alpha(1f).setDuration(200).setListener(null);
                }
            } else {
                shouldShowOnlyBanner = false;
                temporarilyHideBannerAd();
                String errorMessage = "Bungie.net is down. Please try again later. (Code: " + actionResult.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, errorMessage, Toast.LENGTH_LONG, false);
                mSwipeRefreshLayoutInventory.setEnabled(true);
                mSwipeRefreshLayoutInventory.setRefreshing(false);
                mInventoryViewPagerAdapter.refreshViewPager(shouldSkipEverything);
                mInventoryViewPagerAdapter.notifyDataSetChanged();
                checkAlerts();
            }
        });
    }

    /**
     * Search (200/201) and loadouts (400/401) changed items, so the pager is redrawn and power and
     * stats are recomputed from the item map. The loadout reload is skipped when the pause-based
     * check in onResume, which runs after this callback, will already reload. Settings code 301 or
     * 303 is passed to the caller and ends this screen, 302 opens the privacy form, and 304 may
     * redraw the pager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == 201) {
                mInventoryViewPagerAdapter.refreshViewPager(false);
                mInventoryViewPagerAdapter.notifyDataSetChanged();
                recalculatePowerLevelAndStats();
            }
        }
        else if (requestCode == 400) {
            if (resultCode == 401) {
                mInventoryViewPagerAdapter.refreshViewPager(false);
                mInventoryViewPagerAdapter.notifyDataSetChanged();
                recalculatePowerLevelAndStats();
                boolean shouldRefreshInventory = data.getBooleanExtra("bundle_refresh_inventory", false);
                if (shouldRefreshInventory && !shouldRefreshActivity("inventory_pause_date"))
                    refreshInventory(false);
            }
        }
        else if (requestCode == 300) {
            if (resultCode == 301) {
                setResult(301, new Intent());
                finish();
            }
            else if (resultCode == 302) {
                showPrivacyOptions();
            }
            else if (resultCode == 303) {
                setResult(303, new Intent());
                finish();
            }
            else if (resultCode == 304) {
                boolean shouldRefreshInventory = data.getBooleanExtra("bundle_refresh_inventory", false);
                if (shouldRefreshInventory) {
                    mInventoryViewPagerAdapter.refreshViewPager(false);
                    mInventoryViewPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reads the alerts node once, without keeping a listener. The stored body uses the
     * two-character sequence backslash-n, which is turned into real line breaks; the title is
     * shown in upper case.
     */
    private void checkAlerts() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        databaseReference.child("v2").child("alerts").child("android").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                boolean shouldShowAlert = snapshot.child("showAlert").getValue(Boolean.class);
                if (shouldShowAlert) {
                    String title = snapshot.child("title").getValue(String.class).toUpperCase();
                    String body = snapshot.child("body").getValue(String.class).replace("\\n", "\n");
                    showInfoDialog(title, body, "OK");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("The Vault", "onCancelled: " + error.toException());
            }
        });
    }

    /**
     * Hides the ad while the dialog is open and brings it back only when the dialog is closed
     * without cancel. The fragment is added by transaction with commitAllowingStateLoss because
     * this can run from a database callback at any time.
     */
    private void showInfoDialog(String title, String body, String positiveButtonText) {
        temporarilyHideBannerAd();
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        args.putString("dialog_body", body);
        args.putString("dialog_positive_button", positiveButtonText);
        infoDialogFragment.setArguments(args);
        infoDialogFragment.setBannerVisibilityListener(isCanceled -> {
            if (!isCanceled)
                showOnlyBannerAd();
        });
        ft.add(infoDialogFragment, "Sample Fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * After the form closes, with or without an error, non-GDPR users have their US choice passed
     * on to the ad networks. Full-screen ads are reloaded for non-premium users, and the banner is
     * rebuilt, with the purchase offer hidden, when ads are allowed.
     */
    private void showPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
            if (!isGDPRUser())
                setUsConsentChoices();
            boolean isPremiumUser = mCommonFunctions.isPremiumUser(this);
            boolean canDisplayAds = mCommonFunctions.canDisplayAds(this);
            if (!isPremiumUser)
                loadFullScreenAds();
            if (canDisplayAds)
                reloadBannerAd(true);
        });
    }

    /**
     * Reads the IAB TCF key that the consent SDK writes to the default preferences; 1 means GDPR
     * applies, and a missing key counts as 0.
     */
    private boolean isGDPRUser() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sp.getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * The same choice is passed to three ad SDKs. One of them takes a do-not-sell flag, so it
     * receives the inverse.
     */
    private void setUsConsentChoices() {
        // Pass the US privacy choice to the ad networks
        boolean isConsentGiven = isUSUserOptIn();
        VunglePrivacySettings.setCCPAStatus(isConsentGiven);
        AppLovinPrivacySettings.setDoNotSell(!isConsentGiven);
        MetaData metaData = new MetaData(this);
        metaData.set("privacy.consent", isConsentGiven);
        metaData.commit();
    }

    /**
     * Compares the stored GPP header string with a single fixed value: an exact match means the
     * user opted out, and any other value counts as opted in.
     */
    private boolean isUSUserOptIn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String iabgppHdrGppStr = sp.getString("IABGPP_HDR_GppString", null);
        if (iabgppHdrGppStr != null)
            return !iabgppHdrGppStr.equals("DBABL~BVQVAAAAAg"); // User has Opted out
        return true; // Consider user as Opted in if "iabgppHdrGppStr" is not found
    }

    /**
     * Rebuilds power and stats for each character from scratch using the item map, skipping the
     * "vault" and "profileInventory" entries. In each weapon or armor bucket, the first item with
     * transfer status 1 adds its power. In each armor or subclass bucket, the first item with
     * status 1 or 3 adds its stats; for example, Mobility 10 from a helmet and 12 from gloves sums
     * to 22. The results replace the stored totals and refresh the tickers for the selected
     * character.
     */
    private void recalculatePowerLevelAndStats() {
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterItemsAndVaultMap = mDataStorage.getPlayerAndVaultItemsMap();
        if (characterItemsAndVaultMap != null) {
            if (mCharacterPowerLevelMap != null) {
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterTypeAndItemsEntry : characterItemsAndVaultMap.entrySet()) {
                    String characterId = characterTypeAndItemsEntry.getKey();
                    if (!characterId.equals("vault") && !characterId.equals("profileInventory")) {
                        HashMap<String, ArrayList<ItemFullDefinition>> bucketNameItemDefinitionMap = characterTypeAndItemsEntry.getValue();
                        HashMap<String, StatInfo> calculatedStatsMap = new HashMap<>();
                        int calculatedPowerLevel = 0;
                        for (Map.Entry<String, ArrayList<ItemFullDefinition>> bucketNameItemDefinitionEntry : bucketNameItemDefinitionMap.entrySet()) {
                            String bucketName = bucketNameItemDefinitionEntry.getKey();
                            ArrayList<ItemFullDefinition> itemDefinitionList = bucketNameItemDefinitionEntry.getValue();
                            // Power level calculation
                            if (mCommonFunctions.isWeapon(bucketName, "not_found") || mCommonFunctions.isArmor(bucketName, "not_found")) {
                                for (int i = 0; i < itemDefinitionList.size(); i = i + 1) {
                                    if (itemDefinitionList.get(i).getTransferStatus() == 1) {
                                        calculatedPowerLevel = calculatedPowerLevel + itemDefinitionList.get(i).getPower();
                                        break;
                                    }
                                }
                            }
                            // Stats calculation
                            if (mCommonFunctions.isArmor(bucketName, "not_found") || mCommonFunctions.isSubclass(bucketName, "not_found")) {
                                for (int i = 0; i < itemDefinitionList.size(); i = i + 1) {
                                    if (itemDefinitionList.get(i).getTransferStatus() == 1 || itemDefinitionList.get(i).getTransferStatus() == 3) {
                                        HashMap<String, StatInfo> originalStatsMap = itemDefinitionList.get(i).getStatsMap();
                                        for (Map.Entry<String, StatInfo> originalStatsEntry : originalStatsMap.entrySet()) {
                                            String statName = originalStatsEntry.getKey(); // "Resilience"
                                            StatInfo statInfo = originalStatsEntry.getValue();
                                            if (calculatedStatsMap.get(statName) == null) { // Add statName to the calculated stats map
                                                StatInfo statInfoToAdd = new StatInfo(statName, statInfo.getIconUrl(), statInfo.getStatHash(), statInfo.getValue());
                                                calculatedStatsMap.put(statName, statInfoToAdd);
                                            } else {
                                                int previousSum = calculatedStatsMap.get(statName).getValue();
                                                int newSum = statInfo.getValue() + previousSum;
                                                calculatedStatsMap.get(statName).setValue(newSum);
                                            }
                                        }
                                        // Only one item per bucket counts: the loop stops after
                                        // the first match.
                                        break;
                                    }
                                }
                            }
                        }
                        // Update "mCharacterPowerLevelMap" and "mCharactersList" with the newly calculated data
                        mCharacterPowerLevelMap.put(characterId, calculatedPowerLevel);
                        // The stored total stays unscaled so updateCharacterStats can adjust it
                        // later; only the displayed level is divided by 8.
                        int resolvedPowerLevel = calculatedPowerLevel / 8;
                        int characterIndex = getCharacterIndexFromId(characterId);
                        if (characterIndex != -1) {
                            mCharactersList.get(characterIndex).setPowerLevel(resolvedPowerLevel);
                            updateCharactersListStatValue(characterIndex, "Mobility", "Health", getStatValue(calculatedStatsMap, "Mobility", "Health"));
                            updateCharactersListStatValue(characterIndex, "Resilience", "Melee", getStatValue(calculatedStatsMap, "Resilience", "Melee"));
                            updateCharactersListStatValue(characterIndex, "Recovery", "Grenade", getStatValue(calculatedStatsMap, "Recovery", "Grenade"));
                            updateCharactersListStatValue(characterIndex, "Discipline", "Super", getStatValue(calculatedStatsMap, "Discipline", "Super"));
                            updateCharactersListStatValue(characterIndex, "Intellect", "Class", getStatValue(calculatedStatsMap, "Intellect", "Class"));
                            updateCharactersListStatValue(characterIndex, "Strength", "Weapons", getStatValue(calculatedStatsMap, "Strength", "Weapons"));
                        }
                        // If the character is currently selected, then refresh the character details
                        if (characterId.equals(mSelectedCharacterId)) {
                            mTickerViewPowerValue.setText(String.valueOf(resolvedPowerLevel));
                            mTickerViewStatValue1.setText(String.valueOf(getStatValue(calculatedStatsMap, "Mobility", "Health")));
                            mTickerViewStatValue2.setText(String.valueOf(getStatValue(calculatedStatsMap, "Resilience", "Melee")));
                            mTickerViewStatValue3.setText(String.valueOf(getStatValue(calculatedStatsMap, "Recovery", "Grenade")));
                            mTickerViewStatValue4.setText(String.valueOf(getStatValue(calculatedStatsMap, "Discipline", "Super")));
                            mTickerViewStatValue5.setText(String.valueOf(getStatValue(calculatedStatsMap, "Intellect", "Class")));
                            mTickerViewStatValue6.setText(String.valueOf(getStatValue(calculatedStatsMap, "Strength", "Weapons")));
                        }
                    }
                }
                // Refreshes the vault count too, since a search or loadout action can move items
                // in or out of the vault.
                updateVaultItemCount();
            }
        }
    }

    /**
     * Same first-name-then-fallback lookup as getCurrentStat, but over a freshly summed map; it
     * returns 0 when neither name is present.
     */
    private int getStatValue(HashMap<String, StatInfo> originalStatsMap, String primaryStatName, String secondaryStatName) {
        if (originalStatsMap.containsKey(primaryStatName))
            return originalStatsMap.get(primaryStatName).getValue();
        else if (originalStatsMap.containsKey(secondaryStatName))
            return originalStatsMap.get(secondaryStatName).getValue();
        return 0;
    }

    /**
     * The first press shows a hint and sets isBackPressed; a Timer clears it after 3,000ms on its
     * own thread. A second press within that window calls finishAffinity, which closes this
     * activity and every activity below it in the task.
     */
    private void setBackPressListener() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) { // true- enabled by default
            @Override
            public void handleOnBackPressed() {
                if (!isBackPressed) {
                    isBackPressed = true;
                    mCommonFunctions.displaySnackbar(InventoryActivity.this, mCoordinatorLayoutViewPager, "Press back again to quit.", true);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isBackPressed = false;
                        }
                    }, 3000);
                }
                else
                    finishAffinity();
            }
        });
    }

    /**
     * Downloads a new wish list only when the helper says one is due and the reported free space
     * is at least 100, in whatever unit getAvailableDataSpace returns.
     */
    private void checkWishListUpdate() {
        boolean shouldUpdate = mCommonFunctions.shouldDownloadWishListFile(InventoryActivity.this);
        if (!shouldUpdate)
            return; // Wish list should not be updated
        long availableSpace = mCommonFunctions.getAvailableDataSpace();
        if (availableSpace >= 100) {
            mCommonFunctions.downloadWishListFile(InventoryActivity.this);
        }
    }

    /**
     * Either refreshes the trait map through the helper, or loads the existing one on a single
     * background thread so reading it does not block the UI thread.
     */
    private void checkTraitToEnhancedTraitMapUpdate() {
        boolean shouldUpdate = mCommonFunctions.shouldUpdateTraitToEnhancedTraitMap(InventoryActivity.this);
        if (shouldUpdate) {
            mCommonFunctions.updateTraitToEnhancedTraitMap(InventoryActivity.this);
        } else {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> mCommonFunctions.loadTraitToEnhancedTraitMap(InventoryActivity.this));
        }
    }

    /**
     * The pause time is stored under the same key that shouldRefreshActivity reads on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        savePauseDate();
    }

    private void savePauseDate() {
        mCommonFunctions.savePauseDate(this, "inventory_pause_date");
    }

    /**
     * enableStatusBarInsets comes first, to restore edge-to-edge drawing after a dismissed
     * interstitial. setAsMonetizationSingletonActive runs after the checks above that read the
     * monetization singleton's destroyed state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mCommonFunctions.isSingletonDestroyed()) {
            enableStatusBarInsets();
            checkIfShouldRefreshActivity();
            checkBillingManagerAndQueryProducts();
            checkIfMonetizationSingletonDestroyed();
            checkIfBannerAdShouldBeVisible();
            mCommonFunctions.setAsMonetizationSingletonActive();
        }
    }

    /**
     * Refreshes only after a real pause lasting more than 60 seconds, then clears isPaused so
     * later resumes need a new pause.
     */
    private void checkIfShouldRefreshActivity() {
        mDataStorage.setPauseDate(-1L);
        if (isPaused && shouldRefreshActivity("inventory_pause_date"))
            refreshInventory(false);
        isPaused = false;
    }

    /**
     * A missing key returns -1, which means no pause has been recorded, and the method returns
     * false.
     */
    public boolean shouldRefreshActivity(String pauseDate) {
        long pauseDateLong = mSharedPreferences.getLong(pauseDate, -1);
        if (pauseDateLong != -1)
            return mCommonFunctions.getSecondsPassed(pauseDateLong) > 60; // 60 seconds
        return false;
    }

    /**
     * If the monetization singleton was destroyed, a new purchase helper is built and its billing
     * client set up. Otherwise the existing helper re-queries purchases, so a purchase made
     * elsewhere is picked up.
     */
    private void checkBillingManagerAndQueryProducts() {
        if (mMonetizationManager.isSingletonDestroyed()) { // Billing Manager has to be reestablished
            InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(this);
            inAppPurchaseHelper.setUpBillingClient();
            mMonetizationManager.setInAppPurchaseHelper(inAppPurchaseHelper);
        } else {
            InAppPurchaseHelper inAppPurchaseHelper = mMonetizationManager.getInAppPurchaseHelper();
            inAppPurchaseHelper.queryPurchases();
        }
    }

    /**
     * Premium users skip this. A destroyed singleton means cached ads are gone, so both
     * full-screen ads are loaded again and their request dates reset; otherwise only stale or
     * missing ads are reloaded.
     */
    private void checkIfMonetizationSingletonDestroyed() {
        if (!mCommonFunctions.isPremiumUser(this)) {
            boolean isMonetizationSingletonDestroyed = mMonetizationManager.isSingletonDestroyed();
            if (isMonetizationSingletonDestroyed) {
                // Load ads from scratch
                AdsInitManager.whenReady(this::loadFullScreenAds);
                mCommonFunctions.saveInterstitialRequestDate(this);
                mCommonFunctions.saveRewardedRequestDate(this);
            } else
                checkIfAdLoadIsNeeded();
        }
    }

    /**
     * A request date of -1 means none is recorded, and then nothing is loaded. A missing ad is
     * requested again once more than 60 seconds have passed since its last request. A cached ad is
     * replaced after more than 3,000 seconds, which is 50 minutes.
     */
    private void checkIfAdLoadIsNeeded() {
        InterstitialAd interstitialAd = mMonetizationManager.getInterstitialAd();
        long interstitialRequestDateLong = mCommonFunctions.getInterstitialRequestDate(this);
        RewardedAd rewardedAd = mMonetizationManager.getRewardedAd();
        long rewardedRequestDateLong = mCommonFunctions.getRewardedRequestDate(this);
        if (interstitialAd == null) {
            if (interstitialRequestDateLong != -1 && mCommonFunctions.getSecondsPassed(interstitialRequestDateLong) > 60) {
                mCommonFunctions.loadInterstitialAd(this);
            }
        } else {
            if (interstitialRequestDateLong != -1 && mCommonFunctions.getSecondsPassed(interstitialRequestDateLong) > 3_000) {
                mCommonFunctions.clearInterstitialAd();
                mCommonFunctions.loadInterstitialAd(this);
            }
        }
        if (rewardedAd == null) {
            if (rewardedRequestDateLong != -1 && mCommonFunctions.getSecondsPassed(rewardedRequestDateLong) > 60) {
                mCommonFunctions.loadRewardedAd(this);
            }
        } else {
            if (rewardedRequestDateLong != -1 && mCommonFunctions.getSecondsPassed(rewardedRequestDateLong) > 3_000) {
                mCommonFunctions.clearRewardedAd();
                mCommonFunctions.loadRewardedAd(this);
            }
        }
    }

    /**
     * true is used after the privacy form: it hides the purchase offer so a new ad can take its
     * place. The container is made visible and an existing AdView is reloaded; if there is none,
     * loadBannerAd adds one. A failed load puts the purchase offer back.
     */
    private void reloadBannerAd(boolean shouldLoadBannerAd) {
        if (shouldLoadBannerAd) {
            mLinearLayoutPremiumBanner.setVisibility(View.GONE);
        }
        LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
        linearLayoutBannerAd.setVisibility(View.VISIBLE);
        int adViewIndex = -1;
        for (int i = 0; i < linearLayoutBannerAd.getChildCount(); i++) {
            View childView = linearLayoutBannerAd.getChildAt(i);
            if (childView instanceof AdView) {
                adViewIndex = i;
                break;
            }
        }
        if (adViewIndex != -1) {
            AdView adView = (AdView) linearLayoutBannerAd.getChildAt(adViewIndex);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adaptAdContainer(linearLayoutBannerAd);
                    displayPremiumBanner();
                }
            });
        } else
            loadBannerAd();
    }

    /**
     * Brings the container in line with current ad eligibility on each resume: it rebuilds the
     * banner when ads became allowed while the container was GONE, and hides it when they no
     * longer are, such as after a purchase.
     */
    private void checkIfBannerAdShouldBeVisible() {
        LinearLayout linearLayoutBannerAd = findViewById(R.id.linear_layout_banner_ad);
        boolean canDisplayAds = mCommonFunctions.canDisplayAds(this);
        if (canDisplayAds && (linearLayoutBannerAd.getVisibility() == View.GONE)) {
            reloadBannerAd(false);
        } else if (!canDisplayAds && (linearLayoutBannerAd.getVisibility() == View.VISIBLE)) {
            hideBannerAdLayout();
        }
    }
}
