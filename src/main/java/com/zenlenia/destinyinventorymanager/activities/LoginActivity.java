/*
 * Runs the app's entry screen. After setting up billing, consent and ads, Toasty, Remote Config
 * and anonymous Firebase sign-in, it chains Bungie OAuth sign-in through a browser redirect, a
 * token exchange, linked profiles, a manifest check with an optional database download and a
 * characters call, then opens InventoryActivity. Each network step registers a listener whose
 * success starts the next step; most failures show a message and silently query the Firebase alert
 * node. Sign-in status, tokens, membership values and one-time migration flags live in the
 * user_preferences SharedPreferences. Four handlers loop a cross-fade of shuffled subclass
 * portraits until sign-in succeeds.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.AuthenticationCalls;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.dataModels.AuthenticationInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.LinkedProfilesInfo;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutBucketInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ManifestInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ProfileInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.DatabaseDownloadDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.InfoDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ProfileSelectionDialogFragment;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadOutSaveObject;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.AdsInitManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eightbitlab.com.blurview.BlurView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ============================================================================================
 * LOGIN ACTIVITY
 * ============================================================================================
 * <p>
 *      -   This class is where Bungie OAuth 2.0 & Destiny 2 sign in processes happen,
 *          along with developer alert system.
 *      -   This class sets up FirebaseRemoteConfig, FirebaseAuth, Google Play Billing,
 *          Toasty (custom toast messages) and Crashlytics identifiers.
 *
 * */

public class LoginActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private LoginCalls mLoginCalls;
    private AuthenticationCalls mAuthenticationCalls;
    /**
     * Backing store for the preferences this activity reads and writes directly; assigned in
     * setReferences, so any method touching it must run after that call in onCreate.
     */
    private SharedPreferences mSharedPreferences;
    private TextView mTextViewLogIn;
    private TextView mTextViewAppStatus;
    private TextView mTextViewLogInProgress;
    private BlurView mBlurViewLogin;
    private LinearLayout mLinearLayoutLogInProgress;
    private FrameLayout mFrameLayoutFirst;
    private FrameLayout mFrameLayoutSecond;
    /**
     * Milliseconds. Used both as the length of each portrait fade and as the delay between a
     * fade-in starting and its fade-out, so a portrait reaches full opacity only at the moment its
     * fade-out begins.
     */
    private final int mAnimationDuration = 2500;
    /**
     * One handler per delayed animation step: 1 and 2 drive the second portrait frame, 3 and 4 the
     * first; clearing all four stops the loop.
     */
    private final Handler mHandler1 = new Handler();
    private final Handler mHandler2 = new Handler();
    private final Handler mHandler3 = new Handler();
    private final Handler mHandler4 = new Handler();
    /**
     * Queue of portraits taken from the front by getSubclassPortrait and refilled with three
     * entries whenever it empties.
     */
    private ArrayList<Drawable> mSubclassPortraitsList;
    /**
     * Shuffled indices into the hunter, titan, warlock list; built once on the first fill, so
     * every refill repeats the same order.
     */
    private ArrayList<Integer> mSubclassPortraitIndicesList;
    private FirebaseAuth mAuth;
    /**
     * Set true once characters load, so onPause stops the portrait loop; set back to false when
     * InventoryActivity returns with a sign-out or account-switch result.
     */
    private boolean shouldStopHandles = false;
    /**
     * Guards the Service Status tap: cleared before a query and set back in both Firebase
     * callbacks, so repeated taps do not start another query until the current one answers.
     */
    private boolean canCheckAlerts = true;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Calls these methods in order to operate The Vault.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Order matters: setReferences must precede adaptV1ToV2 and checkIfSignedInUser, which
        // read mSharedPreferences; the view setup methods must precede checkIfSignedInUser, which
        // hides the login text and shows the progress layout; addPortraitDrawablesToArray must
        // precede the animations, since getSubclassPortrait reads the list it creates.
        drawBehindStatusBar();
        setReferences();
        adaptV1ToV2();
        startBilling();
        requestConsentInfoUpdate();
        setToastStyle();
        getRemoteConfigValues();
        setTitleText();
        setAppStatusText();
        setLogInText();
        setLoginProgressLayoutReference();
        addPortraitDrawablesToArray();
        animateInitialSubclassPortrait();
        // First cross-fade cycle: the second frame fades in at 1500 ms and the first frame returns
        // at 5500 ms; the cycle then reschedules itself.
        animateSubclassPortrait(1500, 5500);
        // Runs last so every view reference it touches is assigned; for a stored session it
        // resumes the chain without the browser step.
        checkIfSignedInUser();
    }

    // Required method for receiving redirect flow intent during sign in process.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        final Uri uri = intent.getData();
        final String action_view = Intent.ACTION_VIEW;
        final String uriString;
        
        // Only a VIEW intent carrying data is treated as the OAuth redirect; any other intent is
        // ignored. Calling equals on the constant keeps a null action from throwing.
        if (action_view.equals(action) && (uri != null)) {
            uriString = uri.toString();

            /*
            When user completes sign in process initial sign in redirect url returns with a single
            use authorization code along with a "code=" parameter. Authorization code is obtained from
            the following index.
            * */
            if (uriString.contains("code=")) {
                int index = uriString.indexOf("code=");
                String codeWithHeader = uriString.substring(index);
                String code = codeWithHeader.substring(5);
                
                // Next step in the Bungie OAuth 2.0 sign in process. Exchange authorization code for an
                // access token and a refresh token, along with an user's membership ID.
                authorizeUser(code);
                
            } else {
                // Redirect arrived without an authorization code. (Code: 102)
                mCommonFunctions.displayToast(this, "Bungie.net is down. " +
                        "Please try again later. (Code: 102)", Toast.LENGTH_LONG, false);
                // Silent check: an active alert still opens a dialog, but no "no issues" toast
                // appears.
                checkAlerts(true);
            }
        }
    }

    /**
     * Lets the window draw edge to edge, then pushes the main frame inward by the system bar
     * insets as margins, so its content sits clear of the status and navigation bars while the
     * window itself draws behind them.
     */
    private void drawBehindStatusBar() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);

        FrameLayout frameLayoutMain = findViewById(R.id.frame_layout_login_main);
        ViewCompat.setOnApplyWindowInsetsListener(frameLayoutMain, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            v.setLayoutParams(mlp);
            // Returning CONSUMED stops the insets from reaching child views, so they are not inset
            // a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void hideLoginText() {
        mTextViewLogIn.setVisibility(View.GONE);
    }

    private void showLoginText() {
       mTextViewLogIn.setVisibility(View.VISIBLE);
    }

    private void hideAppStatusText() {
        mTextViewAppStatus.setVisibility(View.GONE);
    }

    private void showAppStatusText() {
        mTextViewAppStatus.setVisibility(View.VISIBLE);
    }

    private void hideLoginProgressLayout() {
        mLinearLayoutLogInProgress.setVisibility(View.GONE);
    }

    /**
     * The label is replaced on each call, so later steps such as getCharacters can relabel the
     * same layout.
     */
    private void showLoginProgressLayout(String text) {
        mTextViewLogInProgress.setText(text);
        mLinearLayoutLogInProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The blur view is hidden while a profile or download dialog is shown over the screen, and
     * shown again when the flow resumes from that dialog.
     */
    private void hideLoginBlurView() {
        mBlurViewLogin.setVisibility(View.GONE);
    }

    private void showLoginBlurView() {
        mBlurViewLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the default progress label; checkIfSignedInUser and authorizeUser show the layout with
     * this same text.
     */
    private void setLoginProgressLayoutReference() {
        mLinearLayoutLogInProgress = findViewById(R.id.linear_layout_login_progress);
        mTextViewLogInProgress = findViewById(R.id.text_view_login_progress);
        mTextViewLogInProgress.setTypeface(mCommonFunctions.getRegularFont(this));
        String progressMessage = "Retrieving account info";
        mTextViewLogInProgress.setText(progressMessage);
    }

    /**
     * Creates the API helpers and opens user_preferences in private mode; must run before anything
     * reads mSharedPreferences.
     */
    private void setReferences() {
        mAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mLoginCalls = new LoginCalls(this);
        mAuthenticationCalls = new AuthenticationCalls(this);
        mSharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * One-time migration of older preference keys, guarded by should_import_values, which
     * importOtherValues clears. A stored gameNo of 1 only shows a notice and skips the credential
     * copy; otherwise credentials are copied when an access token is found. Both branches then
     * copy the ad and username values and delete the old database file.
     */
    private void adaptV1ToV2() {
        boolean shouldImportValues = mSharedPreferences.getBoolean("should_import_values", true);
        if (shouldImportValues) {
            int gameNoV1 = mSharedPreferences.getInt("gameNo", -1);
            if (gameNoV1 == 1) {
                showD1SupportEndedDialog();
            } else {
                String accessToken = mCommonFunctions.getAccessToken(this);
                // A "not_found" result skips the credential copy, leaving the user signed out.
                if (!accessToken.equals("not_found")) {
                    importUserCredentialValues();
                }
            }
            importOtherValues();
            removeD1Manifest();
        }
    }

    private void showD1SupportEndedDialog() {
        String title = "DESTINY 1 SUPPORT ENDED";
        String body = "The Vault no longer supports Destiny 1.\n" +
                "\n" +
                "We thank to all our Destiny 1 users for their continued support throughout the years.\n" +
                "\n" +
                "To continue using The Vault with a Destiny 2 account; please sign in again.";
        String positiveButton = "OK";
        showInfoDialog(title, body, positiveButton);
    }

    /**
     * Copies the membership values from the grind_mode_ keys to the keys read elsewhere in this
     * activity and marks the user signed in, so checkIfSignedInUser, later in the same onCreate,
     * treats them as a returning user. Absent keys are copied as "not_found".
     */
    private void importUserCredentialValues() {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        String membership_type = mSharedPreferences.getString("grind_mode_membership_type", "not_found");
        String membership_id = mSharedPreferences.getString("grind_mode_membership_id", "not_found");

        mEditor.putBoolean("is_signed_in",true);
        mEditor.putString("membership_type", membership_type);
        mEditor.putString("membership_id", membership_id);
        // commit writes to disk before returning, unlike apply.
        mEditor.commit();
    }

    /**
     * Moves ad_show_time to interstitial_display_date, -1 when absent, stores the comment
     * username, then clears the migration flag so adaptV1ToV2 does nothing on later launches.
     */
    private void importOtherValues() {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        long adShowTime = mSharedPreferences.getLong("ad_show_time", -1);
        String username = mCommonFunctions.getUsernameForComments(this);

        mEditor.putLong("interstitial_display_date", adShowTime);
        mEditor.putString("current_user_username", username);
        mEditor.putBoolean("should_import_values", false);
        mEditor.commit();
    }

    /**
     * Deletes destinydb from the app's databases folder, which resolves to
     * /data/data/<package>/databases/destinydb. File.delete returns false rather than throwing
     * when the file is absent, so running this when it is already gone has no effect.
     */
    private void removeD1Manifest() {
        final File dbFolder = new File(Environment.getDataDirectory()
                + "/data/" + getApplication().getPackageName() + "/databases/");
        File mFile = new File(dbFolder, "destinydb");

        try {
            mFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one bucket entry pairing the main and transfer-only item ids for the given bucket name.
     * An entry is added even when neither map holds the bucket, with both ids null, so every
     * converted loadout gets one entry per bucket in the fixed order used by importLoadouts.
     */
    private void checkAndAddLoadoutItemToList(String definition, HashMap<String, String> hashMapCurrent,
                              HashMap<String, String> hashMapTransferOnly, ArrayList<LoadoutBucketInfo> list) {
        String itemIdCurrent = hashMapCurrent.get(definition);
        String itemIdTransferOnly = hashMapTransferOnly.get(definition);

        list.add(new LoadoutBucketInfo(definition, itemIdCurrent, itemIdTransferOnly));
    }

    // Integrates Google Play Billing library into The Vault
    private void startBilling() {
        // Billing is set up and the monetization singleton marked active before
        // requestConsentInfoUpdate runs any ad code.
        mCommonFunctions.setUpBilling(this);
        mCommonFunctions.setAsMonetizationSingletonActive();
    }

    // Integrates Google Consent SDK into The Vault and loads ads for non-premium users
    private void requestConsentInfoUpdate() {
        // Premium users skip consent and ads entirely. For others, the consent update waits for
        // AdsInitManager, and ads load only when the consent state allows requests; a consent form
        // error is ignored, leaving ads unloaded.
        if (!mCommonFunctions.isPremiumUser(this)) {
            AdsInitManager.whenReady(() -> {
                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
                consentInformation.requestConsentInfoUpdate(
                        this,
                        mCommonFunctions.getConsentParams(this),
                        () -> {
                            if (consentInformation.canRequestAds()) {
                                loadAds();
                            }
                        },
                        formError -> {
                        }
                );
            });

            // Request dates are saved right after scheduling, without waiting for the consent
            // result or any ad load.
            mCommonFunctions.saveInterstitialRequestDate(this);
            mCommonFunctions.saveRewardedRequestDate(this);
        }
    }

    /**
     * Each ad slot is cleared before its load call, for both the interstitial and the rewarded ad.
     */
    private void loadAds() {
        mCommonFunctions.clearInterstitialAd();
        mCommonFunctions.loadInterstitialAd(this);

        mCommonFunctions.clearRewardedAd();
        mCommonFunctions.loadRewardedAd(this);
    }

    // Integrates and sets up Toasty library into The Vault.
    private void setToastStyle() {
        // Global Toasty settings: text size 15 in the regular font, and allowQueue(false) so a new
        // toast does not wait behind one already showing.
        Toasty.Config.getInstance()
                .setToastTypeface(mCommonFunctions.getRegularFont(this))
                .setTextSize(15)
                .allowQueue(false)
                .apply();
    }

    // Sets up title text with custom font.
    private void setTitleText() {
        TextView topTitle = findViewById(R.id.text_view_app_title_top);
        TextView bottomTitle = findViewById(R.id.text_view_app_title_bottom);
        topTitle.setTypeface(mCommonFunctions.getTitleFont(this));
        bottomTitle.setTypeface(mCommonFunctions.getTitleFont(this));

        topTitle.setText("THE");
        bottomTitle.setText("VAULT");
    }

    // Adds class portraits to an arrayList
    private void addPortraitDrawablesToArray() {
        // Builds the portraits in a fixed hunter, titan, warlock order; the loop below appends
        // them to the queue in shuffled-index order.
        ArrayList<Drawable> initialList = new ArrayList<>();

        Drawable hunter = ContextCompat.getDrawable(this, R.drawable.subclass_hunter);
        Drawable titan = ContextCompat.getDrawable(this, R.drawable.subclass_titan);
        Drawable warlock = ContextCompat.getDrawable(this, R.drawable.subclass_warlock);

        initialList.add(hunter);
        initialList.add(titan);
        initialList.add(warlock);

        // Null only on the first call: the queue and the shuffled order are created once and later
        // refills reuse that order. Example: indices shuffled to [2, 0, 1] give warlock, hunter,
        // titan on every refill.
        if (mSubclassPortraitsList == null) {
            mSubclassPortraitsList = new ArrayList<>();

            // Shuffled portrait order, kept for every refill of the portrait list.
            mSubclassPortraitIndicesList = new ArrayList<>();
            for (int i = 0; i < initialList.size(); i++) {
                mSubclassPortraitIndicesList.add(i);
            }
            Collections.shuffle(mSubclassPortraitIndicesList);
        }

        // Appends three portraits; the queue is refilled only when empty, so it holds at most
        // three.
        for (int i = 0; i < mSubclassPortraitIndicesList.size(); i++) {
            mSubclassPortraitsList.add(initialList.get(mSubclassPortraitIndicesList.get(i)));
        }
    }

    // Method that sets up class portrait animation on entrance
    private void animateInitialSubclassPortrait() {
        // Shows the first portrait in the first frame and fades that frame to transparent over
        // 2500 ms; the second frame's first fade-in is scheduled by animateSubclassPortrait.
        mFrameLayoutFirst = findViewById(R.id.frame_layout_subclass_portrait_1);
        ImageView imageView = findViewById(R.id.image_view_subclass_portrait_1);
        imageView.setImageDrawable(getSubclassPortrait());
        mFrameLayoutFirst.animate().alpha(0f).setDuration(mAnimationDuration);
    }

    // Method that manages class portrait animation
    private void animateSubclassPortrait(int gap, int gapEntrance) {
        // One cycle, timed from the call: at gap the second frame gets the next portrait and fades
        // in, then fades out mAnimationDuration later; at gapEntrance the first frame does the
        // same, and its fade-out step calls this method again. With 1500 and 5500: second frame in
        // at 1500, out at 4000; first frame in at 5500, out at 8000, when the next cycle is
        // scheduled, so the cycle repeats every 8000 ms.
        mFrameLayoutSecond = findViewById(R.id.frame_layout_subclass_portrait_2);
        ImageView imageView1 = findViewById(R.id.image_view_subclass_portrait_1);
        ImageView imageView2 = findViewById(R.id.image_view_subclass_portrait_2);

        mHandler1.postDelayed(() -> {
            imageView2.setImageDrawable(getSubclassPortrait());
            mFrameLayoutSecond.animate().alpha(1f).setDuration(mAnimationDuration);
            mHandler2.postDelayed(() -> mFrameLayoutSecond.animate().alpha(0f).setDuration(mAnimationDuration),
                    mAnimationDuration);
        }, gap);

        mHandler3.postDelayed(() -> {
            imageView1.setImageDrawable(getSubclassPortrait());
            mFrameLayoutFirst.animate().alpha(1f).setDuration(mAnimationDuration);
            mHandler4.postDelayed(() -> {
                mFrameLayoutFirst.animate().alpha(0f).setDuration(mAnimationDuration);
                // Rescheduling through the handler keeps the loop running until
                // removeCallbacksAndMessages clears the pending posts in onPause or onDestroy.
                animateSubclassPortrait(1500, 5500);
            }, mAnimationDuration);
        }, gapEntrance);

    }

    /**
     * Pops the front portrait, refilling the queue first when it is empty. Requires
     * addPortraitDrawablesToArray to have run once, since the list is null before that.
     */
    private Drawable getSubclassPortrait() {
        if (mSubclassPortraitsList.size() == 0) {
            addPortraitDrawablesToArray();
        }
        Drawable drawable = mSubclassPortraitsList.get(0);
        mSubclassPortraitsList.remove(0);
        return drawable;
    }

    // Sets up sign in text with custom font and adds an onClickListener to it.
    private void setLogInText() {
        mBlurViewLogin = findViewById(R.id.blur_view_login);
        mTextViewLogIn = findViewById(R.id.text_view_login);
        mTextViewLogIn.setTypeface(mCommonFunctions.getRegularFont(this));

        float radius = 4f;
        mCommonFunctions.blurBackground(this, radius, mBlurViewLogin, true);

        // Tapping the sign in text opens the browser step; the flow continues in onNewIntent when
        // the redirect comes back.
        mTextViewLogIn.setOnClickListener(v -> startLoginFlow());
    }

    // Initial step in the Bungie OAuth 2.0 sign in process. User is directed to a browser
    // in order to complete authentication process.
    private void startLoginFlow() {
        // Offline devices get a toast with Code 103 and no browser is launched.
        if (isConnected()) {
            try {
                String bungieUrl = "https://www.bungie.net/en/oauth/authorize?client_id=" +
                        "YOUR_CLIENT_ID" +
                        // Triggers Bungie Authentication for our app. Redirects response to redirect URL.
                        "&response_type=code" +
                        // Force the user to re-login even if they are already logged in.
                        "&reauth=true";
                // ACTION_VIEW hands the authorize URL to a browser app; ActivityNotFoundException
                // means no installed app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bungieUrl)));
            } catch (ActivityNotFoundException e) {
                // No browser app could open the sign in page; explain how to set one up.
                e.printStackTrace();
                showDefaultBrowserNotFoundDialog();
            }
        } else {
            // Device is not connected to the internet.
            mCommonFunctions.displayToast(this, "You need to be connected to the internet " +
                    "to sign in. (Code: 103)", Toast.LENGTH_LONG, false);
        }
    }

    private void showDefaultBrowserNotFoundDialog() {
        String title = "DEFAULT BROWSER NOT FOUND";
        String body = "The Vault needs to launch a browser app (such as Chrome) to complete the " +
                "sign in process. However, there are no default browser apps set on " +
                "your device.\n" +
                "\n" +
                "Go to Settings > Apps > Default Apps on your device, set a default browser app " +
                "and try to sign in again.\n" +
                "\n" +
                "If you do not have any browser apps on your device, you can download Chrome on " +
                "Google Play, set it as default browser app and then try to sign in again.";
        String positiveButton = "OK";
        
        showInfoDialog(title, body, positiveButton);
    }

    /**
     * True only when an active network exists and reports connected; a null NetworkInfo means
     * there is no active network.
     */
    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    // Sets up app status text with custom font and adds an onClickListener to it.
    private void setAppStatusText() {
        mTextViewAppStatus = findViewById(R.id.text_view_app_status);
        mTextViewAppStatus.setTypeface(mCommonFunctions.getRegularFont(this));
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags adds the underline without clearing
        // the other paint flags.
        mTextViewAppStatus.setPaintFlags(mTextViewAppStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextViewAppStatus.setText("Service Status");
        // Online taps show "Checking..." and run a non-silent alert check, so the result is either
        // an alert dialog or a "no issues" toast; taps while a check is pending do nothing because
        // canCheckAlerts is false.
        mTextViewAppStatus.setOnClickListener(v -> {
            if (isConnected()){
                if (canCheckAlerts) {
                    canCheckAlerts = false;
                    mCommonFunctions.displayToast(this, "Checking...", Toast.LENGTH_SHORT, true);
                    checkAlerts(false);
                }
            } else {
                mCommonFunctions.displayToast(this, "You need to be connected to the internet " +
                        "to check service status. (Code: 103)", Toast.LENGTH_LONG, false);
            }
        });
    }

    /**
     * Sign-in status comes only from the is_signed_in preference, default false; several failure
     * handlers use it to decide whether to restore the login controls.
     */
    private boolean isSignedIn() {
        return mSharedPreferences.getBoolean("is_signed_in", false);
    }

    // Method used for calling constant values from FirebaseRemoteConfig.
    private void getRemoteConfigValues() {
        // Fetches Remote Config with a 1200-second minimum interval (60 x 20), so cached values
        // are reused inside that window, with in-app XML defaults. On success each value is
        // mirrored into user_preferences under the same key name. The fetch is asynchronous and
        // bound to this activity, so the stored values may change after the sign-in chain has
        // started; on failure nothing is written and earlier stored values remain.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60L * 20L)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                boolean announcing = mFirebaseRemoteConfig.getBoolean("v2_android_announcing");
                boolean announcementCritical = mFirebaseRemoteConfig.getBoolean("v2_android_announcement_critical");
                long interstitialDisplayFrequency = mFirebaseRemoteConfig.getLong("v2_android_interstitial_display_frequency");
                long rewardedAdPeriod = mFirebaseRemoteConfig.getLong("v2_android_rewarded_ad_period");
                String forceLogoutString = mFirebaseRemoteConfig.getString("v2_android_force_logout_string");
                long loginCallsTimeout = mFirebaseRemoteConfig.getLong("v2_android_login_calls_timeout");
                // Remote Config has no float getter, so backoff values are read as doubles and
                // narrowed to float for putFloat.
                float loginCallsBackoff = (float) mFirebaseRemoteConfig.getDouble("v2_android_login_calls_backoff");
                long inventoryCallTimeout = mFirebaseRemoteConfig.getLong("v2_android_inventory_call_timeout");
                float inventoryCallBackoff = (float) mFirebaseRemoteConfig.getDouble("v2_android_inventory_call_backoff");
                long writeActionCallsTimeout = mFirebaseRemoteConfig.getLong("v2_android_write_action_calls_timeout");
                float writeActionCallsBackoff = (float) mFirebaseRemoteConfig.getDouble("v2_android_write_action_calls_backoff");
                long otherCallsTimeout = mFirebaseRemoteConfig.getLong("v2_android_other_calls_timeout");
                float otherCallsBackoff = (float) mFirebaseRemoteConfig.getDouble("v2_android_other_calls_backoff");
                long timeoutLogIndex = mFirebaseRemoteConfig.getLong("v2_android_timeout_log_index");
                long reminderPeriod = mFirebaseRemoteConfig.getLong("reminder_period");
                String wishListUrl = mFirebaseRemoteConfig.getString("v2_android_wish_list_url");
                long wishListVersion = mFirebaseRemoteConfig.getLong("v2_android_wish_list_version");
                long enhancedTraitMapVersion = mFirebaseRemoteConfig.getLong("v2_android_enhanced_trait_map_version");

                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putBoolean("v2_android_announcing", announcing);
                mEditor.putBoolean("v2_android_announcement_critical", announcementCritical);
                mEditor.putLong("v2_android_interstitial_display_frequency", interstitialDisplayFrequency);
                mEditor.putLong("v2_android_rewarded_ad_period", rewardedAdPeriod);
                mEditor.putString("v2_android_force_logout_string", forceLogoutString);
                mEditor.putLong("v2_android_login_calls_timeout", loginCallsTimeout);
                mEditor.putFloat("v2_android_login_calls_backoff", loginCallsBackoff);
                mEditor.putLong("v2_android_inventory_call_timeout", inventoryCallTimeout);
                mEditor.putFloat("v2_android_inventory_call_backoff", inventoryCallBackoff);
                mEditor.putLong("v2_android_write_action_calls_timeout", writeActionCallsTimeout);
                mEditor.putFloat("v2_android_write_action_calls_backoff", writeActionCallsBackoff);
                mEditor.putLong("v2_android_other_calls_timeout", otherCallsTimeout);
                mEditor.putFloat("v2_android_other_calls_backoff", otherCallsBackoff);
                mEditor.putLong("v2_android_timeout_log_index", timeoutLogIndex);
                mEditor.putLong("reminder_period", reminderPeriod);
                mEditor.putString("v2_android_wish_list_url", wishListUrl);
                mEditor.putLong("v2_android_wish_list_version", wishListVersion);
                mEditor.putLong("v2_android_enhanced_trait_map_version", enhancedTraitMapVersion);
                mEditor.commit();

            } else {
                Log.d("The Vault", "Remote Config - fetchAndActivate() failed.");
            }
        });
    }

    // Method that decides if user needs to be signed out due to token expiration.
    private void checkIfSignedInUser() {
        // Only a signed-in user is handled; otherwise the screen stays on the sign in text. An
        // expired session signs out with a toast; a valid one hides the login controls and, when
        // online, resumes the chain at getLinkedProfiles.
        if (isSignedIn()) {
            // Crashlytics keys are set before the expiry check, so crash reports carry the stored
            // membership values even for a session about to be signed out.
            setCrashlyticsIdentifiers();

            // Sign user out if token is expired.
            if (shouldSignUserOut()) {
                // The login controls were never hidden on this branch, so the screen is already in
                // its signed-out state.
                mCommonFunctions.signUserOut(this);
                mCommonFunctions.displayToast(this, "Session expired. " +
                        "Please sign in again.", Toast.LENGTH_LONG, false);
                
            } else {
                // If user is signed in and their token is not expired:
                hideLoginText();
                hideAppStatusText();
                showLoginProgressLayout("Retrieving account info");

                // An offline signed-in user is left on the progress layout with only a toast.
                if (isConnected()) {
                    // End of OAuth and initial fragmenting of authentication process. Calls a maximum of three LoginCalls in sequence.

                    /*
                    During sign in process if user has multiple Destiny profiles attached to their Bungie account,
                    receives a list with all their Destiny profiles and if it finds an already selected profile,
                    calls this already selected profile, otherwise shows a dialog fragment with the profiles list.
                    * */
                    getLinkedProfiles();
                } else {
                    // Signed in user is not connected to the internet.
                    mCommonFunctions.displayToast(this, "You need to be connected to the internet " +
                            "to sign in. (Code: 103)", Toast.LENGTH_LONG, false);
                }
            }
        }
    }

    private void setCrashlyticsIdentifiers() {
        CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                .putString("membershipType", mCommonFunctions.getMembershipType(this))
                .putString("membershipId", mCommonFunctions.getMembershipId(this))
                .putString("memberId", mCommonFunctions.getMemberId(this))
                .build();
        FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
    }

    /**
     * Two expiry tests. First, if getSecondsPassed reports 30240000 or more since login_save_time,
     * the user is signed out regardless of tokens. Second, the refresh token is treated as expired
     * one day early: save_time in milliseconds plus refresh_token_period seconds times 1000, minus
     * 86400000 ms. Example with the default 7776000-second period: the cutoff is save_time +
     * 7689600000 ms, and sign-out happens once the current time passes it.
     */
    private boolean shouldSignUserOut() {
        long lastLogInTime = mSharedPreferences.getLong("login_save_time", -1);
        long timeSpentSinceLastLogin = mCommonFunctions.getSecondsPassed(lastLogInTime);
        if (timeSpentSinceLastLogin >= 30240000L) {
            return true;
        } else {
            long saveTime = mSharedPreferences.getLong("save_time", -1);
            int refreshExpiresIn = mSharedPreferences.getInt("refresh_token_period", 86400 * 90);
            // Despite its name this sum is in milliseconds, matching getCurrentTimeInMillis.
            long secondsFromSave = saveTime + ((long) refreshExpiresIn) * 1000L;
            long secondsFromSaveMinusOneDay = secondsFromSave - 86400L * 1000L;
            return (secondsFromSaveMinusOneDay < mCommonFunctions.getCurrentTimeInMillis());
        }
    }

    // Step two in the Bungie OAuth 2.0 sign in process. Exchanges authorization code for an
    // access token and a refresh token, along with an user's membership ID.
    private void authorizeUser(String authCode) {
        // Switches the screen to its progress state before the token call; the failure branch
        // reverses this.
        hideLoginText();
        hideAppStatusText();
        showLoginProgressLayout("Retrieving account info");
        mAuthenticationCalls.getAccessToken(authCode);
        mAuthenticationCalls.setAuthenticationInfoListener(authenticationInfo -> {
            if (authenticationInfo.getResult().equals("success")) {
                // All the necessary methods for creating and sending the access token request and integrating the response data.
                saveAuthenticationInfo(authenticationInfo);

                // End of OAuth and initial fragmenting of authentication process. Calls a maximum of three LoginCalls in sequence.
                getLinkedProfiles();
                
            } else {
                /*
                (Failure)
                "Failed bungie authentication call"
                * */
                String errorCode = authenticationInfo.getErrorCode();
                String errorNetwork = "Bungie.net is down. Please try " +
                        "again later. (Code: " + errorCode + ")";
                mCommonFunctions.displayToast(this, errorNetwork, Toast.LENGTH_LONG, false);
                hideLoginProgressLayout();
                showLoginText();
                showAppStatusText();
                checkAlerts(true);
            }
        });
    }

    /**
     * Stores the token pair, their lifetimes and the Bungie.net member id. save_time and
     * login_save_time both get the current time here; shouldSignUserOut measures expiry from these
     * two values.
     */
    private void saveAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("bungienet_membership_id", authenticationInfo.getMemberId());
        mEditor.putString("access_token", authenticationInfo.getAccessToken());
        mEditor.putInt("access_token_period", authenticationInfo.getAccessExpiration());
        mEditor.putString("refresh_token", authenticationInfo.getRefreshToken());
        mEditor.putInt("refresh_token_period", authenticationInfo.getRefreshExpiration());
        mEditor.putLong("save_time", mCommonFunctions.getCurrentTimeInMillis());
        mEditor.putLong("login_save_time", mCommonFunctions.getCurrentTimeInMillis());
        mEditor.commit();
    }

    // First step in fragment stage of retrieving data necessary to operate The Vault
    private void getLinkedProfiles() {
        // Both OAuth completion and a stored session reach here. A signed-in user is matched to
        // the stored profile; a new sign-in always gets the profile selection dialog, even with a
        // single profile.
        mLoginCalls.getLinkedProfiles();
        mLoginCalls.setProfilesListener(linkedProfilesInfo -> {
            String result = linkedProfilesInfo.getResult();
            if (result.equals("success")) {
                if (isSignedIn()) {
                    findSelectedAccount(linkedProfilesInfo);
                } else {
                    // Fragment pop up in order to let user select which account to sign into
                    hideLoginBlurView();
                    showProfileSelectionDialog(linkedProfilesInfo);
                }
            } else {
                /*
                (Failure)
                "Failed profiles call"
                * */
                String errorDescription = linkedProfilesInfo.getErrorDescription();
                String errorCode = linkedProfilesInfo.getErrorCode();
                String errorNetwork = "Bungie.net is down. Please try again later. (Code: " + errorCode + ")";
                String errorProfilesEmpty = "Unable to retrieve account info. Please try again later. (Code: " + errorCode + ")";
                String errorToken = "Session expired. Please sign in again. (Code: " + errorCode + ")";
                String errorBody = errorNetwork;
                boolean isTokenExpired = false;

                // Error mapping: authentication_invalid gives the session-expired text, logs an
                // analytics event and later signs the user out; profiles_array_empty gives the
                // retrieval text; any other description keeps the Bungie.net-down text.
                if (errorDescription.equals("authentication_invalid")) {
                    errorBody = errorToken;
                    isTokenExpired = true;
                    registerInvalidTokenEvent();
                } else if (errorDescription.equals("profiles_array_empty")) {
                    errorBody = errorProfilesEmpty;
                }

                // Effectively final copies so the lambda below can capture them.
                String finalErrorBody = errorBody;
                boolean finalIsTokenExpired = isTokenExpired;

                // A signed-in user with a valid token keeps the progress layout; the login
                // controls return for new sign-ins and expired tokens. signUserOut runs after the
                // visibility check, so that check sees the state from before sign-out.
                runOnUiThread(() -> {
                    mCommonFunctions.displayToast(this, finalErrorBody, Toast.LENGTH_LONG, false);
                    if (!isSignedIn() || finalIsTokenExpired) {
                        hideLoginProgressLayout();
                        showLoginText();
                        showAppStatusText();
                    }
                    if (finalIsTokenExpired) {
                        mCommonFunctions.signUserOut(this);
                    }
                    checkAlerts(true);
                });
            }
        });
    }

    /**
     * Logs an authentication_token event with status token_invalid to Firebase Analytics.
     */
    private void registerInvalidTokenEvent() {
        Bundle params = new Bundle();
        params.putString("status", "token_invalid");
        mFirebaseAnalytics.logEvent("authentication_token",params);
    }

    /**
     * Picks the stored profile from the valid profiles. First choice: the first profile whose
     * original membership type equals the stored type. If none matches and the stored type is 4,
     * it looks for a type 3 profile with the stored membership id. Otherwise, or if that search
     * fails, the selection dialog opens. An empty list gives a Code 115 toast and a silent alert
     * check.
     */
    private void findSelectedAccount(LinkedProfilesInfo linkedProfilesInfo) {
        boolean foundAccount = false;
        int mFoundIndex = 0;
        // The stored membership type is kept as a string and parsed here for the int comparisons
        // below.
        int mInt = Integer.parseInt(mCommonFunctions.getMembershipType(this));
        String mString = mCommonFunctions.getMembershipId(this);

        ArrayList<ProfileInfo> profileInfoArrayList = linkedProfilesInfo.getValidProfilesList();

        if (profileInfoArrayList.size() > 0) {
            for (int i = 0; i < profileInfoArrayList.size(); i++) {
                ProfileInfo profileInfo = profileInfoArrayList.get(i);
                int originalMembershipType = profileInfo.getOriginalMembershipType();
                // This first pass matches on membership type alone, not on id, so the first
                // profile of that type wins.
                if (originalMembershipType == mInt) {
                    mFoundIndex = i;
                    foundAccount = true;
                    break;
                }
            }
            
            if (foundAccount) {
                int membershipType = profileInfoArrayList.get(mFoundIndex).getOriginalMembershipType();
                String membershipId = profileInfoArrayList.get(mFoundIndex).getMembershipId();

                String membershipTypeString = String.valueOf(membershipType);
                String membershipIdString = String.valueOf(membershipId);

                getManifestInfo(membershipTypeString, membershipIdString);
            } else if (mInt == 4) {

                int mFinalIndex = 0;
                boolean foundEligibleAccount = false;

                for (int i = 0; i < profileInfoArrayList.size(); i++) {
                    ProfileInfo profileInfo = profileInfoArrayList.get(i);
                    if (profileInfo.getOriginalMembershipType() == 3 && profileInfo.getMembershipId().equals(mString)) {
                        mFinalIndex = i;
                        foundEligibleAccount = true;
                        break;
                    }
                }

                if (foundEligibleAccount) {
                    String membershipId = profileInfoArrayList.get(mFinalIndex).getMembershipId();
                    String membershipType = profileInfoArrayList.get(mFinalIndex).getOriginalMembershipType().toString();
                    getManifestInfo(membershipType, membershipId);
                } else {
                    hideLoginBlurView();
                    showProfileSelectionDialog(linkedProfilesInfo);
                }
            } else {
                hideLoginBlurView();
                showProfileSelectionDialog(linkedProfilesInfo);
            }
        } else {
            /*
            (Failure)
            "No valid profiles found"
            * */
            mCommonFunctions.displayToast(this, "Bungie.net is down. " +
                    "Please try again later. (Code: 115)", Toast.LENGTH_LONG, false);
            checkAlerts(true);
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. is_new_login is true when nobody is signed
     * in yet; is_account_switch is always false from this screen. A chosen profile restores the
     * blur view and continues with getManifestInfo.
     */
    private void showProfileSelectionDialog(LinkedProfilesInfo linkedProfilesInfo) {
        ProfileSelectionDialogFragment fragment = new ProfileSelectionDialogFragment();
        fragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("profile_selection_valid_destiny_profiles_list", linkedProfilesInfo.getValidProfilesList());
        bundle.putBoolean("profile_selection_is_new_login", !isSignedIn());
        bundle.putBoolean("profile_selection_is_account_switch", false);
        fragment.setArguments(bundle);
        fragment.setDestinyProfileSelectionListener((membershipType, membershipId) -> {
            showLoginBlurView();
            getManifestInfo(membershipType, membershipId);
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment,"Sample Fragment");
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // as can happen when a network response arrives while the activity is in the background;
        // the dialog may then be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Fetches manifest metadata; on success the membership values captured by the listener are
     * carried into the database check.
     */
    private void getManifestInfo(String membershipType, String membershipId) {
        mLoginCalls.getManifestInfo();
        mLoginCalls.setManifestListener(manifestInfo -> {
            String result = manifestInfo.getResult();
            if (result.equals("success")) {
                checkForDatabaseUpdate(manifestInfo, membershipType, membershipId);
            } else {
                /*
                (Failure)
                "Failed manifest info call"
                * */
                String menifestError = "Bungie.net is down. Please try " +
                        "again later. (Code: " + manifestInfo.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, menifestError, Toast.LENGTH_LONG, false);
                
                // A returning user keeps the progress layout after the toast; only a new sign-in
                // gets the login controls back.
                if (!isSignedIn()) {
                    hideLoginProgressLayout();
                    showLoginText();
                    showAppStatusText();
                }
                checkAlerts(true);
            }
        });
    }

    /**
     * The stored d2_manifest_code is compared with the version joined to the database URL, so a
     * change to either triggers a download. Example: version "A" and URL "/db" give "A/db". A
     * match goes straight to getCharacters; otherwise the download dialog opens only when the free
     * space figure is at least 350, the figure the space dialog reports in MB.
     */
    private void checkForDatabaseUpdate(ManifestInfo manifestInfo, String membershipType, String membershipId) {
        String databaseCodeCurrent = mSharedPreferences.getString("d2_manifest_code", "not_found");
        String databaseCodeUpdate = manifestInfo.getVersion() + manifestInfo.getDatabaseUrl();
        if (databaseCodeCurrent.equals(databaseCodeUpdate)) {
            getCharacters(membershipType, membershipId);
        } else {
            long availableSpace = mCommonFunctions.getAvailableDataSpace();
            if (availableSpace >= 350) {
                hideLoginBlurView();
                showDatabaseDownloadDialog(manifestInfo, membershipType, membershipId);
            } else {
                // With too little space the flow stops here without an alert check.
                showNotEnoughSpaceDialog(availableSpace);

                if (!isSignedIn()) {
                    hideLoginProgressLayout();
                    showLoginText();
                    showLoginBlurView();
                    showAppStatusText();
                }
            }
        }
    }

    /**
     * Example: a reading of 200 produces "You currently have 200 MB of free space" in the body.
     */
    private void showNotEnoughSpaceDialog(long availableSpace) {
        String title = "INSUFFICIENT SPACE";
        String body = "You have insufficient space to update the Destiny 2 database to the " +
                "latest version.\n" +
                "\n" +
                "You currently have " + availableSpace + " MB of free space. Please make sure " +
                "you have at least 350 MB of free space and launch The Vault again.";
        String positiveButton = "OK";
        showInfoDialog(title, body, positiveButton);
    }

    /**
     * Generic one-button dialog used for notices, errors and Firebase alerts; like the other
     * dialogs here it is added without a container and committed allowing state loss.
     */
    private void showInfoDialog(String title, String body, String positiveButton) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_body", body);
        bundle.putString("dialog_positive_button", positiveButton);
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment,"Sample Fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes the version and URL to the download dialog; on success the blur view returns and the
     * chain continues to getCharacters with the captured membership values.
     */
    private void showDatabaseDownloadDialog(ManifestInfo manifestInfo, String membershipType, String membershipId) {
        DatabaseDownloadDialogFragment fragment = new DatabaseDownloadDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("database_download_version", manifestInfo.getVersion());
        bundle.putString("database_download_url", manifestInfo.getDatabaseUrl());
        fragment.setArguments(bundle);
        fragment.setDatabaseUpdateListener(actionResult -> {
            if (actionResult.getResult().equals("success")) {
                showLoginBlurView();
                getCharacters(membershipType, membershipId);
            } else {
                /*
                (Failure)
                "Failed to download destiny database"
                * */
                String errorDescription = actionResult.getErrorDescription();
                String errorCode = actionResult.getErrorCode();
                // Only volley_error and unzip_error produce a message, and the unzip case shows
                // the space dialog with a fresh reading. Any other description shows nothing but
                // still restores the screen and runs a silent alert check.
                if (errorDescription.equals("volley_error")) {
                    String databaseError = "Database update failed due to internet connection. " +
                            "Please try again later. (Code: " + errorCode + ")";
                    mCommonFunctions.displayToast(this, databaseError, Toast.LENGTH_LONG, false);
                } else if (errorDescription.equals("unzip_error")) {
                    long availableSpace = mCommonFunctions.getAvailableDataSpace();
                    showNotEnoughSpaceDialog(availableSpace);
                }

                // The blur view is shown in both branches because hideLoginBlurView ran before
                // this dialog opened.
                if (!isSignedIn()) {
                    hideLoginProgressLayout();
                    showLoginText();
                    showLoginBlurView();
                    showAppStatusText();
                } else {
                    showLoginBlurView();
                }
                checkAlerts(true);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment,"Sample Fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Relabels the progress layout and requests the characters. On success the portrait loop is
     * marked to stop on pause, the membership values are saved, loadouts are converted and
     * InventoryActivity opens. characters_array_empty gets its own message; other failures use the
     * Bungie.net-down text.
     */
    private void getCharacters(String membershipType, String membershipId) {
        showLoginProgressLayout("Retrieving character info");
        mLoginCalls.getCharacters(membershipType, membershipId);
        mLoginCalls.setActionResultListener(actionResult -> {
            if (actionResult.getResult().equals("success")) {
                shouldStopHandles = true;
                saveAsSignedInUser(membershipType, membershipId);
                // importLoadouts filters saved loadouts against the character ids held in
                // DataStorage at this point.
                importLoadouts();
                goToInventoryAct();
            } else {
                /*
                (Failure)
                "Failed characters call"
                * */
                String errorDescription = actionResult.getErrorDescription();
                String errorCode = actionResult.getErrorCode();
                String errorNetwork = "Bungie.net is down. Please try " +
                        "again later. (Code: " + errorCode + ")";
                String errorCharactersEmpty = "No Destiny 2 characters found Please make sure you " +
                        "have characters in this account. (Code: " + errorCode + ")";
                String errorBody = errorNetwork;

                if (errorDescription.equals("characters_array_empty")) {
                    errorBody = errorCharactersEmpty;
                }
                mCommonFunctions.displayToast(this, errorBody, Toast.LENGTH_LONG, false);
                if (!isSignedIn()) {
                    hideLoginProgressLayout();
                    showLoginText();
                    showAppStatusText();
                }
                checkAlerts(true);

            }
        });
    }

    /**
     * Example: stored id A and profile B chosen, so B replaces A and the Crashlytics keys are
     * refreshed; stored A found again, so nothing is written.
     */
    private void saveAsSignedInUser(String membershipType, String membershipId) {
        // A profile picked after the saved one was no longer found replaces it.
        if (!isSignedIn() || !membershipId.equals(mCommonFunctions.getMembershipId(this))) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putBoolean("is_signed_in", true);
            mEditor.putString("membership_type", membershipType);
            mEditor.putString("membership_id", membershipId);
            mEditor.commit();

            setCrashlyticsIdentifiers();
        }
    }

    /**
     * One-time conversion guarded by should_import_loadouts. Saved loadouts survive only if their
     * character id belongs to a current character; transfer-only loadouts are matched by loadout
     * name. The result is stored as JSON mapping character id to loadout name to ten bucket
     * entries.
     */
    private void importLoadouts() {
        boolean shouldImportLoadouts = mSharedPreferences.getBoolean("should_import_loadouts", true);
        if (shouldImportLoadouts) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            ArrayList<CharacterInfo> charactersInfoList = mDataStorage.getCharactersList();
            ArrayList<String> characterIds = new ArrayList<>();
            for (int i = 0; i < charactersInfoList.size(); i++) {
                characterIds.add(charactersInfoList.get(i).getCharacterId());
            }
            String saveListJson = mSharedPreferences.getString("loadout_save_list", "not_found");
            String transferOnlyListJson = mSharedPreferences.getString("loadout_save_transfer_only_list", "not_found");
            if (!saveListJson.equals("not_found")) {
                ArrayList<D2LoadOutSaveObject> saveListApproved = new ArrayList<>();
                HashMap<String, D2LoadOutSaveObject> transferOnlyHashMap = new HashMap<>();

                Gson gson = new Gson();
                Type type = new TypeToken<List<D2LoadOutSaveObject>>(){}.getType();
                // Loadouts with a null or unknown character id are dropped by the loop below.
                List<D2LoadOutSaveObject> saveLoadOutList = gson.fromJson(saveListJson, type);
                for (int i = 0; i < saveLoadOutList.size(); i++) {
                    D2LoadOutSaveObject mSaveObject = saveLoadOutList.get(i);
                    String saveObjectCharacterId = mSaveObject.getCharacterId();
                    if (saveObjectCharacterId != null && characterIds.contains(saveObjectCharacterId)) {
                        saveListApproved.add(mSaveObject);
                    }
                }

                if (!transferOnlyListJson.equals("not_found")) {
                    List<D2LoadOutSaveObject> transferLoadOutList = gson.fromJson(transferOnlyListJson, type);
                    for (int i = 0; i < transferLoadOutList.size(); i++) {
                        D2LoadOutSaveObject mSaveObject = transferLoadOutList.get(i);
                        // Keyed by loadout name only, so of two transfer-only loadouts with the
                        // same name the last one wins, and one transfer-only loadout is paired
                        // with every surviving main loadout of that name.
                        transferOnlyHashMap.put(mSaveObject.getLoadoutName(), mSaveObject);
                    }
                }

                HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutSaveMap = new HashMap<>();

                for (int i = 0; i < saveListApproved.size(); i++) {
                    ArrayList<LoadoutBucketInfo> saveList = new ArrayList<>();

                    D2LoadOutSaveObject mainLoadoutSaveObject = saveListApproved.get(i);
                    String loadoutName = mainLoadoutSaveObject.getLoadoutName();
                    String characterId = mainLoadoutSaveObject.getCharacterId();

                    D2LoadOutSaveObject transferLoadoutSaveObject = transferOnlyHashMap.get(loadoutName);

                    HashMap<String, String> mainItemHashMap = new HashMap<>();
                    HashMap<String, String> transferOnlyItemHashMap = new HashMap<>();

                    List<D2ItemCompleteDefinition> mainLoadOut = mainLoadoutSaveObject.getLoadoutList();

                    if (mainLoadOut != null) {
                        for (int j = 0; j < mainLoadOut.size(); j++) {
                            D2ItemCompleteDefinition mLoadOutItem = mainLoadOut.get(j);
                            if (mLoadOutItem != null) {
                                // Keyed by bucket name: a second item in the same bucket
                                // overwrites the first, and null items are skipped.
                                mainItemHashMap.put(mLoadOutItem.getBucketName(), mLoadOutItem.getItemId());
                            }
                        }
                    }

                    if (transferLoadoutSaveObject != null) {
                        List<D2ItemCompleteDefinition> transferOnlyLoadOut = transferLoadoutSaveObject.getLoadoutList();
                        if (transferOnlyLoadOut != null) {
                            for (int j = 0; j < transferOnlyLoadOut.size(); j++) {
                                D2ItemCompleteDefinition mTransferOnlyItem = transferOnlyLoadOut.get(j);
                                if (mTransferOnlyItem != null) {
                                    transferOnlyItemHashMap.put(mTransferOnlyItem.getBucketName(), mTransferOnlyItem.getItemId());
                                }
                            }
                        }
                    }

                    // Ten entries in a fixed bucket order; buckets absent from both maps still get
                    // an entry with null ids.
                    checkAndAddLoadoutItemToList("Subclass", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Kinetic Weapons", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Energy Weapons", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Power Weapons", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Helmet", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Gauntlets", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Chest Armor", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Leg Armor", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Class Armor", mainItemHashMap, transferOnlyItemHashMap, saveList);
                    checkAndAddLoadoutItemToList("Ghost", mainItemHashMap, transferOnlyItemHashMap, saveList);

                    // A repeated loadout name for the same character replaces the earlier entry.
                    if (loadoutSaveMap.containsKey(characterId)) {
                        HashMap<String, ArrayList<LoadoutBucketInfo>> hashMap = loadoutSaveMap.get(characterId);
                        hashMap.put(loadoutName, saveList);
                    } else {
                        HashMap<String, ArrayList<LoadoutBucketInfo>> hashMap = new HashMap<>();
                        hashMap.put(loadoutName, saveList);
                        loadoutSaveMap.put(characterId, hashMap);
                    }
                    // Serialized on each pass, so the last pass writes the complete map. The old
                    // keys are removed only when at least one loadout passed the character filter;
                    // otherwise they stay as they were.
                    mEditor.putString("loadout_save_map", gson.toJson(loadoutSaveMap, new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>(){}.getType()));
                    mEditor.remove("loadout_save_list");
                    mEditor.remove("loadout_save_transfer_only_list");
                }
            }

            // Cleared whether or not anything was converted, so the conversion is not attempted
            // again.
            mEditor.putBoolean("should_import_loadouts", false);
            mEditor.commit();
        }
    }

    // If everything goes fine until this point, goes to InventoryActivity.
    private void goToInventoryAct() {
        // Marks the DataStorage instance as active again.
        mDataStorage.setDestroyed(false);
        // Request code 100 is the value onActivityResult checks for the sign-out and
        // account-switch results.
        startActivityForResult(new Intent(LoginActivity.this, InventoryActivity.class), 100);
    }

    /**
     * Reads the v2/alerts/android node once. When showAlert is true a dialog opens with the title
     * upper-cased and each two-character backslash-n sequence in the body turned into a line
     * break; otherwise a non-silent check shows the "no issues" toast. Both callbacks re-enable
     * the Service Status tap.
     */
    private void checkAlerts(boolean isSilentCheck) {
        FirebaseDatabase.getInstance().getReference()
                .child("v2").child("alerts").child("android")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        canCheckAlerts = true;
                        boolean showAlert = dataSnapshot.child("showAlert").getValue(Boolean.class);
                        String alertTitle;
                        String alertBodyMessage;

                        if (showAlert) {
                            alertTitle = dataSnapshot.child("title").getValue(String.class).toUpperCase();
                            alertBodyMessage = dataSnapshot.child("body").getValue(String.class).replace("\\n","\n");
                            String positiveButtonText = "OK";
                            showInfoDialog(alertTitle, alertBodyMessage, positiveButtonText);
                        } else {
                            if (!isSilentCheck) {
                                mCommonFunctions.displayToast(LoginActivity.this,
                                        "There are no issues with The Vault at the moment.",
                                        Toast.LENGTH_LONG, true);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        canCheckAlerts = true;
                        // A cancelled read is only logged; no message is shown.
                        Log.d("The Vault", "onCancelled: " + databaseError.toException());
                    }
                });
    }

    // Required method for managing InventoryActivity results.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes from InventoryActivity: 301 returns to the signed-out screen with the login
        // controls, and 303 restarts the sign-in chain for the newly stored account. Both restart
        // the portrait loop, which onPause cleared once shouldStopHandles was true.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 301) {
                // In case of user signing out
                shouldStopHandles = false;
                hideLoginProgressLayout();
                showLoginText();
                showLoginBlurView();
                showAppStatusText();

                resetSubclassFrameLayoutAlpha();
                animateInitialSubclassPortrait();
                animateSubclassPortrait(1500, 5500);
                
            } else if (resultCode == 303) {
                // In case of user switching accounts
                shouldStopHandles = false;

                resetSubclassFrameLayoutAlpha();
                animateInitialSubclassPortrait();
                animateSubclassPortrait(1500, 5500);
                // Shows the progress layout and resumes at getLinkedProfiles using the membership
                // values now stored.
                checkIfSignedInUser();
            }
        }
    }

    /**
     * Restores the starting state the loop expects: first frame opaque, second transparent. Needs
     * both frame references, which the animation methods assign during onCreate.
     */
    private void resetSubclassFrameLayoutAlpha() {
        mFrameLayoutFirst.setAlpha(1);
        mFrameLayoutSecond.setAlpha(0);
    }

    // Removes all pending animation callbacks once sign in has completed.
    @Override
    protected void onPause() {
        super.onPause();
        // Before sign-in succeeds, pending posts are kept, so the loop continues while the browser
        // step is in front.
        if (shouldStopHandles) {
            mHandler1.removeCallbacksAndMessages(null);
            mHandler2.removeCallbacksAndMessages(null);
            mHandler3.removeCallbacksAndMessages(null);
            mHandler4.removeCallbacksAndMessages(null);
        }
    }

    // Removes all pending animation callbacks when the screen is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler1.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
        mHandler3.removeCallbacksAndMessages(null);
        mHandler4.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        // Registers a one-shot listener on every start: on the first auth state report it signs in
        // anonymously when no Firebase user exists, then removes itself so later state changes are
        // ignored.
        super.onStart();
        FirebaseAuth.AuthStateListener listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth mFirebaseAuth) {
                if (mFirebaseAuth.getCurrentUser() != null) {
                    Log.d("The Vault", "Authentication: User is signed in.");
                } else {
                    Log.d("The Vault", "Authentication: User is NOT signed in.");
                    signInAnonymously();
                }
                mAuth.removeAuthStateListener(this);
            }
        };
        mAuth.addAuthStateListener(listener);
    }

    private void signInAnonymously() {
        // The outcome is only logged; nothing in the Bungie sign-in chain waits for it.
        mAuth.signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("The Vault", "Authentication: Anonymous sign in is successful.");
            } else {
                Log.d("The Vault", "Authentication: Anonymous sign in failed.");
            }
        });
    }
}
