package com.zenlenia.destinyinventorymanager.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleCurrencyInfo;
import com.zenlenia.destinyinventorymanager.dataModels.InterpolatedValueInfo;
import com.zenlenia.destinyinventorymanager.dataModels.InterpolationInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutBucketInfo;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PerkListsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PointData;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.InfoDialogFragment;
import com.zenlenia.destinyinventorymanager.monetization.InAppPurchaseHelper;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryChildRecyclerAdapterViewHolder;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentRequestParameters;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the rewarded-ad listener. Any number of instances can be
 * created, and they all see the same data because both fields point at process-wide singletons.
 */
public class CommonFunctions {
    /**
     * Shared app state. The inventory, stat and perk methods below read the selected item and the
     * player and vault map through it, and several of them mutate those structures in place, so
     * other screens see the changes.
     */
    private final DataStorage mDataStorage;
    /**
     * Singleton that stores the loaded interstitial and rewarded ads, the rewarded-loading flag
     * and the billing helper created by setUpBilling.
     */
    private final MonetizationManager mMonetizationManager;
    /**
     * Only loadRewardedAd reads this field, and only after a successful load. While it is null, a
     * loaded ad is stored silently with no notification.
     */
    private RewardedAdLoadListener mRewardedAdLoadListener;

    /**
     * Both singletons are fetched once here. Their getInstance methods therefore have to be usable
     * at the point any CommonFunctions is constructed.
     */
    public CommonFunctions() {
        mDataStorage = DataStorage.getInstance();
        mMonetizationManager = MonetizationManager.getInstance();
    }

    /**
     * Callback fired after a rewarded ad has been handed to MonetizationManager, so the UI can
     * enable whatever depends on a ready ad.
     */
    public interface RewardedAdLoadListener {
        void onRewardedAdLoaded();
    }

    public void setRewardedAdLoadListener(RewardedAdLoadListener listener) {
        mRewardedAdLoadListener = listener;
    }

    /**
     * On API 26 and above the font comes straight from Resources; older devices go through
     * ResourcesCompat, which backports font resources. The bold and title variants below follow
     * the same split.
     */
    public Typeface getRegularFont(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.destiny_regular_font);
        } else {
            return ResourcesCompat.getFont(context, R.font.destiny_regular_font);
        }
    }

    public Typeface getBoldRegularFont(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.destiny_bold_regular_font);
        } else {
            return ResourcesCompat.getFont(context, R.font.destiny_bold_regular_font);
        }
    }

    public Typeface getTitleFont(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getResources().getFont(R.font.destiny_header_font);
        } else {
            return ResourcesCompat.getFont(context, R.font.destiny_header_font);
        }
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. BlurView samples the
     * window's content root, draws the window background under each frame, refreshes automatically
     * as content changes, and passes applyFixedRotation through as the fixed-transformation-matrix
     * flag.
     */
    public void blurBackground(Context context, float radius, BlurView blurView, boolean applyFixedRotation) {
        final View decorView = ((Activity) context).getWindow().getDecorView();
        final ViewGroup rootView = decorView.findViewById(android.R.id.content);
        final Drawable windowBackground = decorView.getBackground();

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(context))
                .setBlurRadius(radius)
                .setBlurAutoUpdate(true)
                .setHasFixedTransformationMatrix(applyFixedRotation);
    }

    /**
     * The two branches differ only in background color, green for success and red for failure;
     * both use the same logo drawable as the icon. The trailing true arguments ask Toasty to show
     * and tint the icon.
     */
    public void displayToast(Context context, String message, int duration, boolean isSuccessful) {
        Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_vault_splash_logo);
        if (isSuccessful) {
            Toasty.custom(context, message, errorIcon,
                    context.getResources().getColor(R.color.colorToastGreen),
                    context.getResources().getColor(R.color.colorWhite),
                    duration, true, true).show();
        } else {
            Toasty.custom(context, message, errorIcon,
                    context.getResources().getColor(R.color.colorToastRed),
                    context.getResources().getColor(R.color.colorWhite),
                    duration, true, true).show();
        }
    }

    /**
     * A null context means the caller has lost its host, so nothing is shown. The text styling
     * reaches into the Material snackbar's own snackbar_text view to set white, regular font, 16sp
     * and centered text.
     */
    public void displaySnackbar(Context context, View view, String message, boolean shouldHighlightSuccess) {
        if (context != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();

            if (shouldHighlightSuccess) {
                snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToastGreenAlpha92));
            } else {
                snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToastRedAlpha92));
            }

            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            textView.setTypeface(getRegularFont(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            snackbar.show();
        }
    }

    /**
     * The context must be an AppCompatActivity so that its support FragmentManager can host the
     * dialog. The three texts travel in the arguments bundle, so the keys here must match the ones
     * InfoDialogFragment reads.
     */
    public void showInfoDialog(Context activityContext, String title, String body, String exitButtonText) {
        FragmentManager fm = ((AppCompatActivity) activityContext).getSupportFragmentManager();
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_body", body);
        bundle.putString("dialog_positive_button", exitButtonText);

        infoDialogFragment.setArguments(bundle);
        infoDialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * Maps the numeric race code from the game data to a display label; any code outside 0 to 2
     * becomes "Unknown".
     */
    public String getCharacterRace(int raceTypeDatabase) {
        switch (raceTypeDatabase) {
            case 0:
                return "Human";
            case 1:
                return "Awoken";
            case 2:
                return "Exo";
            default:
                return "Unknown";
        }
    }

    /**
     * Inverse of getCharacterClassType: 0 maps to Titan, 1 to Hunter and 2 to Warlock. Keep the
     * two switches in sync, or the round trip name to code to name breaks.
     */
    public String getCharacterClassName(int classTypeDatabase) {
        switch (classTypeDatabase) {
            case 0:
                return "Titan";
            case 1:
                return "Hunter";
            case 2:
                return "Warlock";
            default:
                return "Unknown";
        }
    }

    /**
     * Converts a class label back to its code, with -1 for unrecognised labels. Java's switch on a
     * String throws NullPointerException when className is null.
     */
    public int getCharacterClassType(String className) {
        switch (className) {
            case "Hunter":
                return 1;
            case "Titan":
                return 0;
            case "Warlock":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Scans every stored character without breaking early, so if two entries share an id the last
     * match wins. The result is -1 when no character matches or when its class label is not one of
     * the three known names.
     */
    public int getClassTypeFromCharacterId(String desiredCharacterId) {
        ArrayList<CharacterInfo> characters = mDataStorage.getCharactersList();
        int desiredClassType = -1;

        for (int i = 0; i < characters.size(); i++) {
            if (characters.get(i).getCharacterId().equals(desiredCharacterId)) {
                desiredClassType = getCharacterClassType(characters.get(i).getClassType());
            }
        }
        return desiredClassType;
    }

    /**
     * Gender code to label, with "Unknown" for anything other than 0 or 1.
     */
    public String getCharacterGender(int genderTypeDatabase) {
        switch (genderTypeDatabase) {
            case 0:
                return "Male";
            case 1:
                return "Female";
            default:
                return "Unknown";
        }
    }

    /**
     * Wrapping the clock in a Date adds nothing; the result equals System.currentTimeMillis(),
     * just as getCurrentDateInMillis does further down.
     */
    public long getCurrentTimeInMillis() {
        Date currentTimeStamp = new Date(System.currentTimeMillis());
        return currentTimeStamp.getTime();
    }

    /**
     * Each of these credential getters returns the literal "not_found" when the key is missing.
     * Callers must compare against that sentinel rather than null.
     */
    public String getAccessToken(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("access_token", "not_found");
    }

    public String getMembershipType(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("membership_type", "not_found");
    }

    public String getMembershipId(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("membership_id", "not_found");
    }

    public String getMemberId(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("bungienet_membership_id", "not_found");
    }

    /**
     * Whole seconds between a stored millisecond timestamp and now, truncated by integer division:
     * 2999 ms gives 2. A future timestamp yields a negative value, and a null argument fails on
     * unboxing.
     */
    public long getSecondsPassed(Long oldDateInMillis) {
        long currentDateInMillis = getCurrentTimeInMillis();
        return (currentDateInMillis - oldDateInMillis) / 1000L;
    }

    /**
     * With no saved timestamp (-1) the method answers false, so a token that was never stored
     * never triggers a refresh here. The validity period defaults to 3600 seconds when absent.
     */
    public boolean shouldRefreshAccessToken(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        long saveTime = reader.getLong("save_time", -1);
        int accessTokenPeriod = reader.getInt("access_token_period", 3600);

        if (saveTime == -1) {
            return false;
        }

        // Expiry is the save time plus the period in milliseconds, minus a ten-minute safety
        // margin. A token saved at time T with period 3600 therefore reports as due for refresh
        // once the clock passes T plus 50 minutes.
        long accessTokenExpirationDate = saveTime + accessTokenPeriod*1000L - 10*60*1000L;

        return accessTokenExpirationDate < getCurrentTimeInMillis();
    }

    /**
     * imageUrl is a path appended to the fixed host prefix, so it must start with "/". The item
     * definitions use paths such as "/img/misc/missing_icon.png".
     */
    public void loadImage(Context context, String imageUrl, ImageView imageView) {
        Picasso.with(context)
                .load("https://www.bungie.net" + imageUrl)
                .into(imageView);
    }

    public void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView, int placeholderResId) {
        Picasso.with(context)
                .load("https://www.bungie.net" + imageUrl)
                .placeholder(placeholderResId)
                .into(imageView);
    }

    /**
     * noFade turns off Picasso's built-in crossfade so that only the custom fade runs. On success
     * the view is made fully transparent and then animated to opaque over fadeDuration
     * milliseconds. Errors are ignored, so the view keeps whatever it showed before.
     */
    public void loadImageWithFade(Context context, String imageUrl, long fadeDuration, ImageView imageView) {
        Picasso.with(context)
                .load("https://www.bungie.net" + imageUrl)
                .noFade()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setAlpha(0.0f);
                        imageView.animate().setDuration(fadeDuration).alpha(1.0f).start();
                    }

                    @Override
                    public void onError() { }
                });
    }

    /**
     * Needed for recycled views: without cancelling, a slow earlier request could later write a
     * stale image into a view that now shows another item.
     */
    public void cancelImageLoad(Context context, ImageView imageView) {
        Picasso.with(context).cancelRequest(imageView);
    }

    /**
     * Builds an item whose numeric fields are -1, text fields "not_found" and icon paths the
     * missing-icon path. These are the same sentinels other methods test, for example
     * setItemOverlays comparing against the missing-icon path and setPowerAndQuantity skipping
     * power -1.
     */
    public ItemFullDefinition getPlaceholderItem() {
        return new ItemFullDefinition(-1, -1, -1, -1, "not_found", "not_found", -1,
                -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, false, null, null,
                null, null, null, null, null, "/img/misc/missing_icon.png",
                "/img/misc/missing_icon.png",
                "/img/misc/missing_icon.png", "/img/misc/missing_icon.png",
                "not_found", "not_found", "not_found", "not_found",
                "/img/misc/missing_icon.png", "/img/misc/missing_icon.png",
                "not_found", "not_found", "not_found", "not_found", "not_found",
                -1, -1, 2, -1, -1, -1, -1, -1, false,
                false, false, false, false, false, false, false,
                false, false, null, null,
                null, null);
    }

    /**
     * The bucket predicates check both names because a vaulted item carries the bucket "General"
     * and keeps its real bucket as the secondary name (see updateMapAfterTransferForRegularItems).
     * Matching is exact and case-sensitive, and a null in either argument throws.
     */
    public boolean isWeapon(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons") ||
                secondaryBucketName.equals("Kinetic Weapons") || secondaryBucketName.equals("Energy Weapons") || secondaryBucketName.equals("Power Weapons"));
    }

    /**
     * True when either bucket name is one of the five armor slots, delegating to the per-slot
     * predicates below.
     */
    public boolean isArmor(String bucketName, String secondaryBucketName) {
        return (isHelmet(bucketName, secondaryBucketName) || isGauntlets(bucketName, secondaryBucketName) ||
                isChestArmor(bucketName, secondaryBucketName) || isLegArmor(bucketName, secondaryBucketName) || isClassArmor(bucketName, secondaryBucketName));
    }

    public boolean isHelmet(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Helmet") || secondaryBucketName.equals("Helmet"));
    }

    public boolean isGauntlets(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Gauntlets") || secondaryBucketName.equals("Gauntlets"));
    }

    public boolean isChestArmor(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Chest Armor") || secondaryBucketName.equals("Chest Armor"));
    }

    public boolean isLegArmor(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Leg Armor") || secondaryBucketName.equals("Leg Armor"));
    }

    public boolean isClassArmor(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Class Armor") || secondaryBucketName.equals("Class Armor"));
    }

    public boolean isGhost(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Ghost") || secondaryBucketName.equals("Ghost"));
    }

    public boolean isEmblem(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Emblems") || secondaryBucketName.equals("Emblems"));
    }

    public boolean isSparrow(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Vehicle") || secondaryBucketName.equals("Vehicle"));
    }

    public boolean isShip(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Ships") || secondaryBucketName.equals("Ships"));
    }

    public boolean isEngram(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Engrams") || secondaryBucketName.equals("Engrams"));
    }

    /**
     * Unlike isEngram, this checks the item type text for "engram" as a case-insensitive
     * substring, so a type name like "Exotic Engram" matches whatever bucket the item sits in.
     */
    public boolean isEngramByItemType(String itemTypeName) {
        String engramText = "Engram";
        return itemTypeName.toLowerCase().contains(engramText.toLowerCase());
    }

    public boolean isQuest(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Quests") || secondaryBucketName.equals("Quests"));
    }

    public boolean isConsumable(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Consumables") || secondaryBucketName.equals("Consumables"));
    }

    public boolean isModification(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Modifications") || secondaryBucketName.equals("Modifications"));
    }

    /**
     * Selects the full item-details dialog for weapons, armor, ghosts, vehicles and ships; the
     * following should-display methods route the remaining bucket groups to their own dialogs.
     */
    public boolean shouldDisplayItemDetailsDialog(String bucketName, String secondaryBucketName) {
        return (isArmor(bucketName, secondaryBucketName) || isWeapon(bucketName, secondaryBucketName)
                || isGhost(bucketName, secondaryBucketName) || isSparrow(bucketName, secondaryBucketName)
                || isShip(bucketName, secondaryBucketName));
    }

    public boolean shouldDisplayNonArmorWeaponsDialog(String bucketName, String secondaryBucketName) {
        return (isQuantifiable(bucketName, secondaryBucketName)|| isEmblem(bucketName, secondaryBucketName)
                || isEngram(bucketName, secondaryBucketName) || isQuest(bucketName, secondaryBucketName));
    }

    /**
     * Equivalent to isConsumable or isModification. These are the buckets whose items show a stack
     * count instead of a power level in setPowerAndQuantity.
     */
    public boolean isQuantifiable(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Consumables") || bucketName.equals("Modifications") ||
                secondaryBucketName.equals("Consumables") || secondaryBucketName.equals("Modifications"));
    }

    public boolean shouldDisplaySubclassDialog(String bucketName, String secondaryBucketName) {
        return isSubclass(bucketName, secondaryBucketName);
    }

    public boolean isSubclass(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Subclass") || secondaryBucketName.equals("Subclass"));
    }

    public boolean shouldDisplayEmoteDialog(String bucketName, String secondaryBucketName) {
        return isEmote(bucketName, secondaryBucketName);
    }

    public boolean isEmote(String bucketName, String secondaryBucketName) {
        return (bucketName.equals("Emotes") || secondaryBucketName.equals("Emotes"));
    }

    /**
     * Only damage codes 2, 3, 4, 6 and 7 get an icon; any other code hides the view. Nothing here
     * makes the view visible again, so recycled cells rely on resetViews to restore VISIBLE before
     * the next bind.
     */
    public void loadDamageTypeIcon(Context context, int damageType, ImageView imageViewDamageType) {
        switch (damageType) {
            case 2:
                loadImage(context, "/common/destiny2_content/icons/DestinyDamageTypeDefinition_092d066688b879c807c3b460afdd61e6.png", imageViewDamageType);
                break;
            case 3:
                loadImage(context, "/common/destiny2_content/icons/DestinyDamageTypeDefinition_2a1773e10968f2d088b97c22b22bba9e.png", imageViewDamageType);
                break;
            case 4:
                loadImage(context, "/common/destiny2_content/icons/DestinyDamageTypeDefinition_ceb2f6197dccf3958bb31cc783eb97a0.png", imageViewDamageType);
                break;
            case 6:
                loadImage(context, "/common/destiny2_content/icons/DestinyDamageTypeDefinition_530c4c3e7981dc2aefd24fd3293482bf.png", imageViewDamageType);
                break;
            case 7:
                loadImage(context, "/common/destiny2_content/icons/DestinyDamageTypeDefinition_b2fe51a94f3533f97079dfa0d27a4096.png", imageViewDamageType);
                break;
            default:
                imageViewDamageType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Codes 1 to 3 set a tinted drawable; the MULTIPLY filter colors the white artwork. The
     * optional fade only has a visible effect if the caller lowered alpha beforehand, and
     * setListener(null) clears any listener left on the view's reused animator. Unknown codes hide
     * the view.
     */
    public void loadAmmoTypeIcon(Context context, int ammoType, ImageView imageViewAmmoType, boolean shouldFadeIn) {
        switch (ammoType) {
            case 1:
                imageViewAmmoType.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
                imageViewAmmoType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ammo_type_primary));

                if (shouldFadeIn) {
                    imageViewAmmoType.animate()
                            .alpha(1f)
                            .setDuration(200L)
                            .setListener(null);
                }

                break;
            case 2:
                imageViewAmmoType.setColorFilter(ContextCompat.getColor(context, R.color.colorAmmoTypeSpecial), PorterDuff.Mode.MULTIPLY);
                imageViewAmmoType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ammo_type_special));

                if (shouldFadeIn) {
                    imageViewAmmoType.animate()
                            .alpha(1f)
                            .setDuration(200L)
                            .setListener(null);
                }

                break;
            case 3:
                imageViewAmmoType.setColorFilter(ContextCompat.getColor(context, R.color.colorAmmoTypeHeavy), PorterDuff.Mode.MULTIPLY);
                imageViewAmmoType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ammo_type_heavy));

                if (shouldFadeIn) {
                    imageViewAmmoType.animate()
                            .alpha(1f)
                            .setDuration(200L)
                            .setListener(null);
                }

                break;
            default:
                imageViewAmmoType.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * "Vault" is accepted alongside the three classes so the vault can use the same icon lookup.
     * Any other text returns null, which callers must handle before calling setImageDrawable.
     */
    public Drawable getClassIcon(Context context, String classType) {
        switch (classType) {
            case "Titan":
                return ContextCompat.getDrawable(context, R.drawable.ic_titan);
            case "Hunter":
                return ContextCompat.getDrawable(context, R.drawable.ic_hunter);
            case "Warlock":
                return ContextCompat.getDrawable(context, R.drawable.ic_warlock);
            case "Vault":
                return ContextCompat.getDrawable(context, R.drawable.ic_vault_large_white);
            default:
                return null;
        }
    }

    /**
     * Returns a background and text color pair per rarity; unknown rarities fall back to the
     * Common pair of tier color and black text. A null rarity throws in the String switch.
     */
    public TierColorInfo getTierColorInfo(String rarity) {
        switch (rarity) {
            case "Common":
                return new TierColorInfo(R.color.colorTierCommon, R.color.colorBlack);
            case "Uncommon":
                return new TierColorInfo(R.color.colorTierUncommon, R.color.colorWhite);
            case "Rare":
                return new TierColorInfo(R.color.colorTierRare, R.color.colorWhite);
            case "Legendary":
                return new TierColorInfo(R.color.colorTierLegendary, R.color.colorWhite);
            case "Exotic":
                return new TierColorInfo(R.color.colorTierExotic, R.color.colorWhite);
            default:
                return new TierColorInfo(R.color.colorTierCommon, R.color.colorBlack);
        }
    }

    /**
     * Emblems, emotes and subclasses count as equipped at transfer status 3, everything else at 1.
     * This matches updateItemTransferStatus, which writes 3 for the Subclass bucket and 1
     * otherwise.
     */
    public boolean isEquipped(String secondaryBucketName, int transferStatus) {
        if (secondaryBucketName.equals("Emblems") || secondaryBucketName.equals("Emotes") || secondaryBucketName.equals("Subclass")) {
            return (transferStatus == 3);
        } else {
            return (transferStatus == 1);
        }
    }

    /**
     * Only a "volley_error" result with a non-empty description shows that description; every
     * other result gets the generic outage text. Both variants end with the error code. The
     * description must be non-null, because equals is called on it.
     */
    public void displayErrorMessageForActionResult(Context context, ActionResult actionResult) {
        if (context != null) {
            String result = actionResult.getResult();
            String errorDescription = actionResult.getErrorDescription();
            String errorCode = actionResult.getErrorCode();

            String message;
            if (result.equals("volley_error") && !errorDescription.equals("")) {
                message = errorDescription + " (Code: " + errorCode + ")";
            } else {
                message = "Bungie.net is down. Please try again later. (Code: " + errorCode + ")";
            }

            displayToast(context, message, Toast.LENGTH_LONG, false);
        }
    }

    /**
     * Same message rule as the toast variant above, but the snackbar is always styled red and uses
     * the same text styling as displaySnackbar.
     */
    public void displaySnackbarErrorMessageForActionResult(Context context, View view, ActionResult actionResult) {
        if (context != null) {
            String result = actionResult.getResult();
            String errorDescription = actionResult.getErrorDescription();
            String errorCode = actionResult.getErrorCode();

            String message;
            if (result.equals("volley_error") && !errorDescription.equals("")) {
                message = errorDescription + " (Code: " + errorCode + ")";
            } else {
                message = "Bungie.net is down. Please try again later. (Code: " + errorCode + ")";
            }

            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();

            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorToastRedAlpha92));

            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            textView.setTypeface(getRegularFont(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            snackbar.show();
        }
    }

    /**
     * The label and icon follow oldItem.isLocked() directly: a true flag shows "Locked", anything
     * else "Unlocked". The caller decides whether the item passed in already carries the new
     * state.
     */
    public void handleLockStateChange(Context context, ItemFullDefinition oldItem, TextView textViewLockState, ImageView imageViewLockState) {
        if (context != null) {
            Drawable locked = ContextCompat.getDrawable(context, R.drawable.ic_locked_24dp);
            Drawable unlocked = ContextCompat.getDrawable(context, R.drawable.ic_unlocked_24dp);

            Drawable newIcon = unlocked;
            String newPrompt = "Unlocked";

            if (oldItem.isLocked()) {
                newIcon = locked;
                newPrompt = "Locked";
            }

            textViewLockState.setText(newPrompt);
            imageViewLockState.setImageDrawable(newIcon);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 5 dp at
     * density 2.75 gives 13.75 + 0.5 = 14.25, so 14. convertDpToPixels below gets the same result
     * through Math.round.
     */
    public int convertDpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * The returned order is the display order of stat rows. Armor picks between two six-stat sets
     * by checking whether any stat of the first set exists on the item, then always appends
     * "Total". Weapons are chosen by item type name. Any other bucket returns an empty list.
     */
    public ArrayList<String> getStatNames(String bucketName, String secondaryBucketName, String itemTypeName, HashMap<String, StatInfo> selectedItemStatMap) {
        ArrayList<String> statNames = new ArrayList<>();

        if (isArmor(bucketName, secondaryBucketName)) {
            if (selectedItemStatMap.containsKey("Mobility") || selectedItemStatMap.containsKey("Resilience") || selectedItemStatMap.containsKey("Recovery")
                    || selectedItemStatMap.containsKey("Discipline") || selectedItemStatMap.containsKey("Intellect") || selectedItemStatMap.containsKey("Strength")) {
                statNames.add("Mobility");
                statNames.add("Resilience");
                statNames.add("Recovery");
                statNames.add("Discipline");
                statNames.add("Intellect");
                statNames.add("Strength");
            } else {
                statNames.add("Health");
                statNames.add("Melee");
                statNames.add("Grenade");
                statNames.add("Super");
                statNames.add("Class");
                statNames.add("Weapons");
            }

            statNames.add("Total");
        } else if (isWeapon(bucketName, secondaryBucketName)) {
            switch (itemTypeName) {
                case "Grenade Launcher":
                case "Rocket Launcher":
                    statNames.add("Blast Radius");
                    statNames.add("Velocity");
                    statNames.add("Stability");
                    statNames.add("Handling");
                    statNames.add("Reload Speed");
                    statNames.add("Aim Assistance");
                    statNames.add("Zoom");
                    statNames.add("Airborne Effectiveness");
                    statNames.add("Ammo Generation");
                    statNames.add("Rounds Per Minute");
                    statNames.add("Magazine");
                    statNames.add("Recoil Direction");
                    break;
                case "Sword":
                    statNames.add("Impact");
                    statNames.add("Swing Speed");
                    statNames.add("Charge Rate");
                    statNames.add("Guard Resistance");
                    statNames.add("Guard Efficiency");
                    statNames.add("Guard Endurance");
                    statNames.add("Ammo Capacity");
                    break;
                case "Fusion Rifle":
                case "Linear Fusion Rifle":
                    statNames.add("Impact");
                    statNames.add("Range");
                    statNames.add("Stability");
                    statNames.add("Handling");
                    statNames.add("Reload Speed");
                    statNames.add("Aim Assistance");
                    statNames.add("Zoom");
                    statNames.add("Airborne Effectiveness");
                    statNames.add("Ammo Generation");
                    statNames.add("Charge Time");
                    statNames.add("Magazine");
                    statNames.add("Recoil Direction");
                    break;
                case "Combat Bow":
                    // Bows come in two stat layouts, and the presence of "Persistence" in the
                    // item's stat map decides which list of names applies.
                    if (selectedItemStatMap.containsKey("Persistence")) {
                        statNames.add("Impact");
                        statNames.add("Velocity");
                        statNames.add("Persistence");
                        statNames.add("Handling");
                        statNames.add("Reload Speed");
                        statNames.add("Aim Assistance");
                        statNames.add("Zoom");
                        statNames.add("Airborne Effectiveness");
                        statNames.add("Ammo Generation");
                    } else {
                        statNames.add("Impact");
                        statNames.add("Accuracy");
                        statNames.add("Stability");
                        statNames.add("Handling");
                        statNames.add("Reload Speed");
                        statNames.add("Aim Assistance");
                        statNames.add("Zoom");
                        statNames.add("Airborne Effectiveness");
                        statNames.add("Ammo Generation");
                        statNames.add("Draw Time");
                        statNames.add("Recoil Direction");
                    }
                    break;
                case "Glaive":
                    statNames.add("Impact");
                    statNames.add("Range");
                    statNames.add("Shield Duration");
                    statNames.add("Handling");
                    statNames.add("Reload Speed");
                    statNames.add("Aim Assistance");
                    statNames.add("Zoom");
                    statNames.add("Airborne Effectiveness");
                    statNames.add("Ammo Generation");
                    statNames.add("Rounds Per Minute");
                    statNames.add("Magazine");
                    break;
                default:
                    // Other weapon types fall here; an item that reports "Blast Radius" gets the
                    // launcher-style list even when its type name is not one of the launcher cases
                    // above.
                    if (selectedItemStatMap.containsKey("Blast Radius")) {
                        statNames.add("Blast Radius");
                        statNames.add("Velocity");
                        statNames.add("Stability");
                        statNames.add("Handling");
                        statNames.add("Reload Speed");
                        statNames.add("Aim Assistance");
                        statNames.add("Zoom");
                        statNames.add("Airborne Effectiveness");
                        statNames.add("Ammo Generation");
                        statNames.add("Rounds Per Minute");
                        statNames.add("Magazine");
                        statNames.add("Recoil Direction");
                    } else {
                        statNames.add("Impact");
                        statNames.add("Range");
                        statNames.add("Stability");
                        statNames.add("Handling");
                        statNames.add("Reload Speed");
                        statNames.add("Aim Assistance");
                        statNames.add("Zoom");
                        statNames.add("Airborne Effectiveness");
                        statNames.add("Ammo Generation");
                        statNames.add("Rounds Per Minute");
                        statNames.add("Magazine");
                        statNames.add("Recoil Direction");
                    }
                    break;
            }
        }

        return statNames;
    }

    /**
     * For each stat of the hovered node that the selected item also has, the new value is the
     * item's base investment value plus what active nodes in other columns add, plus the hovered
     * node's own value only when shouldIncludePlugStats is set. The total is then interpolated to
     * display scale. Calling it with and without plug stats gives the before and after pair that
     * setStatChangesForWeaponsAndArmorV1 compares.
     */
    public HashMap<String, Integer> getStatChangesForWeaponsAndArmorV1(NodeDefinition hoveredNode, boolean shouldIncludePlugStats, boolean shouldPickFirstAvailablePerk) {
        HashMap<String, Integer> statMap = new HashMap<>();
        ArrayList<ArrayList<NodeDefinition>> completePlugsList = mDataStorage.getSelectedItem().getCompletePlugsList();
        HashMap<String, StatInfo> selectedItemStatMap = mDataStorage.getSelectedItem().getInvestmentStatsMap();
        HashMap<String, StatInfo> hoveredNodeInvestmentStatsMap = hoveredNode.getInvestmentStatsMap();
        ArrayList<String> alreadyProcessedStats = new ArrayList<>();

        for (Map.Entry<String, StatInfo> hoveredNodeStatsMapEntry : hoveredNodeInvestmentStatsMap.entrySet()) {
            String hoveredNodeStatName = hoveredNodeStatsMapEntry.getKey();
            StatInfo hoveredNodeStatInfo = hoveredNodeStatsMapEntry.getValue();

            // Stats the item does not carry are skipped entirely, so a perk's effect on a stat the
            // item lacks never appears in the result.
            if (selectedItemStatMap.get(hoveredNodeStatName) != null) {
                alreadyProcessedStats.add(hoveredNodeStatName);
                int oldSelectedItemStatValue = selectedItemStatMap.get(hoveredNodeStatName).getValue();
                int hoveredNodeStatValue = hoveredNodeStatInfo.getValue();

                int addition = getStatAdditionFromOtherNodes(hoveredNode, hoveredNodeStatInfo);
                int newSelectedItemStatValue = oldSelectedItemStatValue + addition;

                if (shouldIncludePlugStats) {
                    newSelectedItemStatValue += hoveredNodeStatValue;
                }

                // An unusable interpolation, meaning no matching curve segment or a non-finite
                // value, leaves the stat out of the map rather than storing 0. Callers therefore
                // test for a missing key.
                InterpolatedValueInfo interpolatedValueInfo = interpolateStatValue(hoveredNodeStatName, newSelectedItemStatValue);

                if (interpolatedValueInfo.isUsable()) {
                    int interpolatedValue = (int)interpolatedValueInfo.getInterpolatedValue();
                    statMap.put(hoveredNodeStatName, interpolatedValue);
                }
            }
        }

        // This also pulls in stats from the currently active perk in the hovered node's column
        // that the hovered node itself does not touch. alreadyProcessedStats keeps those entries
        // from overwriting the values computed above. hoveredNode.getColumn() must be a valid
        // index into the complete plugs list.
        if (shouldPickFirstAvailablePerk) {
            ArrayList<NodeDefinition> perkColumn = completePlugsList.get(hoveredNode.getColumn());
            HashMap<String, StatInfo> selectedPerkStatMap = null;

            for (int i = 0; i < perkColumn.size(); i++) {
                if (perkColumn.get(i).isActive()) {
                    selectedPerkStatMap = perkColumn.get(i).getInvestmentStatsMap();
                    break;
                }
            }

            if (selectedPerkStatMap != null) {
                for (Map.Entry<String, StatInfo> statMapEntry : selectedPerkStatMap.entrySet()) {
                    String statName = statMapEntry.getKey();
                    StatInfo statInfo = statMapEntry.getValue();
                    if (!alreadyProcessedStats.contains(statName) && selectedItemStatMap.get(statName) != null) {
                        int addition = getStatAdditionFromOtherNodes(hoveredNode, statInfo);
                        int newSelectedItemStatValue = selectedItemStatMap.get(statName).getValue() + addition;
                        InterpolatedValueInfo interpolatedValueInfo = interpolateStatValue(statName, newSelectedItemStatValue);

                        if (interpolatedValueInfo.isUsable()) {
                            int interpolatedValue = (int)interpolatedValueInfo.getInterpolatedValue();
                            statMap.put(statName, interpolatedValue);
                        }
                    }
                }
            }
        }

        return statMap;
    }

    /**
     * Sums the named stat over every active node that is neither the hovered plug nor in the
     * hovered column. Excluding the column drops the perk being swapped out. Example: hovered node
     * in column 2 with Range; active column-3 node giving Range +5 and active column-2 node giving
     * Range +8; the addition is 5.
     */
    private int getStatAdditionFromOtherNodes(NodeDefinition hoveredNode, StatInfo hoveredNodeStatInfo) {
        int addition = 0;
        ArrayList<ArrayList<NodeDefinition>> completePlugsList = mDataStorage.getSelectedItem().getCompletePlugsList();

        for (int i = 0; i < completePlugsList.size(); i++) {
            for (int j = 0; j < completePlugsList.get(i).size(); j++) {
                NodeDefinition activeNode = completePlugsList.get(i).get(j);
                if (activeNode.getPlugHash() != hoveredNode.getPlugHash() && activeNode.getColumn() != hoveredNode.getColumn() && activeNode.isActive()) {
                    HashMap<String, StatInfo> activeNodeInvestmentStatsMap = activeNode.getInvestmentStatsMap();
                    if (activeNodeInvestmentStatsMap.get(hoveredNodeStatInfo.getName()) != null) {
                        addition += activeNodeInvestmentStatsMap.get(hoveredNodeStatInfo.getName()).getValue();
                    }
                }
            }
        }

        return addition;
    }

    /**
     * When the item has an interpolation curve for the stat, the value is clamped to the curve
     * maximum, the first segment whose x range contains it is found, and y is read off that
     * straight line. Example: points (0,0) and (100,50) with value 60 give 30. Stats without a
     * curve are clamped to 100 and returned as usable unchanged.
     */
    private InterpolatedValueInfo interpolateStatValue(String hoveredNodeStatName, int newSelectedItemStatValue) {
        HashMap<String, InterpolationInfo> interpolationMap = mDataStorage.getSelectedItem().getInterpolationMap();
        InterpolationInfo interpolationInfo = interpolationMap.get(hoveredNodeStatName);

        if (interpolationInfo != null) {
            // Clamping before the search keeps values above the curve inside its last segment:
            // with a maximum of 100, a computed 112 is evaluated as 100.
            newSelectedItemStatValue = Integer.min(newSelectedItemStatValue, interpolationInfo.getMaximumValue());
            ArrayList<PointData> interpolationArray = interpolationInfo.getInterpolationArray();
            int lowerBoundPointIndex = 0;
            int upperBoundPointIndex = 0;

            // If no segment contains the value, for example when it lies below the first point,
            // both indices stay 0. The delta-x check below then marks the result unusable.
            for (int i = 0; i < interpolationArray.size(); i++) {
                int currentPointX = interpolationArray.get(i).getX();
                if (i + 1 < interpolationArray.size()) {
                    int nextPointX = interpolationArray.get(i + 1).getX();

                    if (newSelectedItemStatValue >= currentPointX && newSelectedItemStatValue <= nextPointX) {
                        lowerBoundPointIndex = i;
                        upperBoundPointIndex = i + 1;
                        break;
                    }
                }
            }

            double x1 = interpolationArray.get(lowerBoundPointIndex).getX();
            double x2 = interpolationArray.get(upperBoundPointIndex).getX();
            double y1 = interpolationArray.get(lowerBoundPointIndex).getY();
            double y2 = interpolationArray.get(upperBoundPointIndex).getY();

            double x = newSelectedItemStatValue;
            double y;

            if (x2 - x1 != 0) { // Vertical line where Delta X = 0 doesn't make sense.
                y = y1 + (x - x1) / (x2 - x1) * (y2 - y1);
            } else {
                return new InterpolatedValueInfo(0, false);
            }

            return doBankersRounding(y);
        } else {
            newSelectedItemStatValue = Integer.min(newSelectedItemStatValue, 100);
            return new InterpolatedValueInfo(newSelectedItemStatValue, true);
        }
    }

    private InterpolatedValueInfo doBankersRounding(double y) { // Rounds to nearest int: 88.5 → 88; 91.5 → 92
        boolean isUsable = true;

        // The check has to come first because new BigDecimal(double) throws NumberFormatException
        // for NaN or infinity; such values are reported as unusable instead.
        if (Double.isInfinite(y) || Double.isNaN(y)) {
            isUsable = false;
            return new InterpolatedValueInfo(0, isUsable);
        }
        BigDecimal bd = new BigDecimal(y).setScale(0, RoundingMode.HALF_EVEN);
        long newValue = bd.longValue();

        return new InterpolatedValueInfo(newValue, true);
    }

    /**
     * Unlike V1, this starts from the item's displayed stats map rather than investment stats and
     * applies no interpolation. Each hovered stat the item has is added to it; with the flag set,
     * the previously active node's values are then subtracted, from the merged value when present
     * or from the base otherwise. Example: Mobility 20, hovered +10, previous +5 gives 25. Passing
     * the same plug for both returns an empty map.
     */
    public HashMap<String, Integer> getStatChangesForArmorV2(NodeDefinition hoveredNode, NodeDefinition previouslyActiveNode, boolean shouldModifyStatChangesForBothNodes) {
        HashMap<String, Integer> statMap = new HashMap<>();

        if (hoveredNode.getPlugHash() != previouslyActiveNode.getPlugHash()) {
            HashMap<String, StatInfo> selectedItemStatMap = mDataStorage.getSelectedItem().getStatsMap();
            HashMap<String, StatInfo> hoveredNodeInvestmentStatsMap = hoveredNode.getInvestmentStatsMap();

            for (Map.Entry<String, StatInfo> hoveredNodeStatsMapEntry : hoveredNodeInvestmentStatsMap.entrySet()) {
                String hoveredNodeStatName = hoveredNodeStatsMapEntry.getKey();
                int hoveredNodeStatValue = hoveredNodeStatsMapEntry.getValue().getValue();

                if (selectedItemStatMap.get(hoveredNodeStatName) != null) {
                    int mergedStatValue = selectedItemStatMap.get(hoveredNodeStatName).getValue() + hoveredNodeStatValue;
                    statMap.put(hoveredNodeStatName, mergedStatValue);
                }
            }

            if (shouldModifyStatChangesForBothNodes) {
                HashMap<String, StatInfo> previouslyActiveNodeInvestmentStatsMap = previouslyActiveNode.getInvestmentStatsMap();

                for (Map.Entry<String, StatInfo> previouslyActiveNodeStatsMapEntry : previouslyActiveNodeInvestmentStatsMap.entrySet()) {
                    String previouslyActiveNodeStatName = previouslyActiveNodeStatsMapEntry.getKey();
                    int previouslyActiveNodeStatValue = previouslyActiveNodeStatsMapEntry.getValue().getValue();

                    if (selectedItemStatMap.get(previouslyActiveNodeStatName) != null) {
                        if (statMap.get(previouslyActiveNodeStatName) == null) {
                            int subtractedStatValue = selectedItemStatMap.get(previouslyActiveNodeStatName).getValue() - previouslyActiveNodeStatValue;
                            statMap.put(previouslyActiveNodeStatName, subtractedStatValue);
                        } else {
                            int subtractedStatValue = statMap.get(previouslyActiveNodeStatName) - previouslyActiveNodeStatValue;
                            statMap.put(previouslyActiveNodeStatName, subtractedStatValue);
                        }
                    }
                }
            }
        }
        return statMap;
    }

    /**
     * Builds the before map without the hovered plug's own values and the after map with them;
     * each shared stat's difference becomes one line, "+N Name" in green or "-N Name" in red. The
     * stat text view is cleared first because views are reused between hovers.
     */
    public void setStatChangesForWeaponsAndArmorV1(Context context, NodeInfoViews nodeInfoViews, NodeDefinition hoveredNode) {
        nodeInfoViews.getTextViewStatChanges().setText("");
        HashMap<String, Integer> oldStatsMap = getStatChangesForWeaponsAndArmorV1(hoveredNode, false, false);
        HashMap<String, Integer> selectedNewStatsMap = getStatChangesForWeaponsAndArmorV1(hoveredNode, true, false);
        boolean isFirstStat = true;

        for (Map.Entry<String, Integer> oldStatMapEntry : oldStatsMap.entrySet()) {
            String oldStatMapKey = oldStatMapEntry.getKey();
            Integer oldStatMapValue = oldStatMapEntry.getValue();

            if (selectedNewStatsMap.get(oldStatMapKey) != null) {
                String newLine;
                // The first appended line gets no leading newline, so the block never starts with
                // a blank line.
                if (isFirstStat) {
                    isFirstStat = false;
                    newLine = "";
                } else {
                    newLine = "\n";
                }

                // Example: before 42 Range, after 47 Range gives 5, so the line reads "+5 Range"
                // in green. A zero difference appends an empty span.
                int statDifference = selectedNewStatsMap.get(oldStatMapKey) - oldStatMapValue;
                SpannableString textDifference = new SpannableString("");

                if (statDifference > 0) {
                    textDifference = new SpannableString(newLine + "+" + statDifference + " " + oldStatMapKey);
                    textDifference.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorProgressGreen)),
                            0, textDifference.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                } else if (statDifference < 0) {
                    textDifference = new SpannableString(newLine + statDifference + " " + oldStatMapKey);
                    textDifference.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorToastRed)),
                            0, textDifference.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                nodeInfoViews.getTextViewStatChanges().append(textDifference);
            }
        }

        int padding = convertDpToPx(context, 5);
        // No text means no stat changed. The description then keeps padding on all four sides and
        // the stat view is hidden; otherwise the description's bottom padding is dropped so the
        // two views sit flush.
        if (nodeInfoViews.getTextViewStatChanges().getText().toString().equals("")) {
            nodeInfoViews.getTextViewDescription().setPadding(padding, padding, padding, padding);
            nodeInfoViews.getTextViewStatChanges().setVisibility(View.GONE);

        } else {
            nodeInfoViews.getTextViewDescription().setPadding(padding, padding, padding, 0);
            nodeInfoViews.getTextViewStatChanges().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the hovered node's own investment values as they are, with no comparison against the
     * item. Two particular stat hashes are excluded from display, and sign decides the color
     * exactly as in the V1 method.
     */
    public void setStatChangesForArmorV2(Context context, NodeInfoViews nodeInfoViews, NodeDefinition hoveredNode) {
        nodeInfoViews.getTextViewStatChanges().setText("");
        boolean isFirstStat = true;

        for (Map.Entry<String, StatInfo> statsMapEntry : hoveredNode.getInvestmentStatsMap().entrySet()) {
            String statName = statsMapEntry.getKey();
            StatInfo statInfo = statsMapEntry.getValue();
            Long statHash = statInfo.getStatHash();
            String newLine;
            SpannableString textDifference = new SpannableString("");

            if (statHash != 3578062600L && statHash != 514071887L) {
                if (isFirstStat) {
                    isFirstStat = false;
                    newLine = "";
                } else {
                    newLine = "\n";
                }
                int statValue = statInfo.getValue();

                if (statValue > 0) {
                    textDifference = new SpannableString(newLine + "+" + statValue + " " + statName);
                    textDifference.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorProgressGreen)),
                            0, textDifference.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                } else if (statValue < 0) {
                    textDifference = new SpannableString(newLine + statValue + " " + statName);
                    textDifference.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorToastRed)),
                            0, textDifference.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                nodeInfoViews.getTextViewStatChanges().append(textDifference);
            }
        }

        // Three perks, matched by name ignoring case, get an extra grey italic note. Because the
        // note carries its own leading newline and always makes the text non-empty, the stat view
        // turns visible even when no stat lines were written.
        if (hoveredNode.getNodeName().equalsIgnoreCase("charge harvester")
                || hoveredNode.getNodeName().equalsIgnoreCase("echo of persistence")
                || hoveredNode.getNodeName().equalsIgnoreCase("spark of focus")) {
            SpannableString textDifference = new SpannableString("\n(Only the stat penalty that governs your ability recharge rate will be applied)");
            textDifference.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorWhiteTransparentAlpha54)),
                    0, textDifference.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            textDifference.setSpan(new StyleSpan(Typeface.ITALIC), 0, textDifference.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nodeInfoViews.getTextViewStatChanges().append(textDifference);
        }

        int padding = convertDpToPx(context, 5);
        if (nodeInfoViews.getTextViewStatChanges().getText().toString().equals("")) {
            nodeInfoViews.getTextViewDescription().setPadding(padding, padding, padding, padding);
            nodeInfoViews.getTextViewStatChanges().setVisibility(View.GONE);

        } else {
            nodeInfoViews.getTextViewDescription().setPadding(padding, padding, padding, 0);
            nodeInfoViews.getTextViewStatChanges().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same line format and hash exclusions as the V2 method, but visibility depends on the count
     * of non-excluded stats processed, zero-valued ones included. Description padding is left
     * untouched here.
     */
    public void setStatChangesForCollectibles(Context context, NodeInfoViews nodeInfoViews, NodeDefinition hoveredNode) {
        nodeInfoViews.getTextViewStatChanges().setText("");
        boolean isFirstStat = true;
        String newLine;
        int statDisplayed = 0;

        if (hoveredNode.getInvestmentStatsMap().size() > 0) {
            for (Map.Entry<String, StatInfo> statsMapEntry : hoveredNode.getInvestmentStatsMap().entrySet()) {
                String statName = statsMapEntry.getKey();
                StatInfo statInfo = statsMapEntry.getValue();
                SpannableString textDifference = new SpannableString("");
                Long statHash = statInfo.getStatHash();

                if (statHash != 3578062600L && statHash != 514071887L) {
                    if (isFirstStat) {
                        isFirstStat = false;
                        newLine = "";
                    } else {
                        newLine = "\n";
                    }
                    int statValue = statInfo.getValue();

                    if (statValue > 0) {
                        textDifference = new SpannableString(newLine + "+" + statValue + " " + statName);
                        textDifference.setSpan(
                                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorProgressGreen)),
                                0, textDifference.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    } else if (statValue < 0) {
                        textDifference = new SpannableString(newLine + statValue + " " + statName);
                        textDifference.setSpan(
                                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorToastRed)),
                                0, textDifference.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    nodeInfoViews.getTextViewStatChanges().append(textDifference);
                    statDisplayed += 1;
                }
            }

            if (statDisplayed > 0) {
                nodeInfoViews.getTextViewStatChanges().setVisibility(View.VISIBLE);
            } else {
                nodeInfoViews.getTextViewStatChanges().setVisibility(View.GONE);
            }
        } else {
            nodeInfoViews.getTextViewStatChanges().setVisibility(View.GONE);
        }
    }

    /**
     * Five-column grid in which items of view type 1 span the full row and all other items take
     * one cell. The lookup reads sectionedList at layout time, so that list must stay in step with
     * the adapter's data.
     */
    public GridLayoutManager getLayoutManager(Context context, ArrayList<ItemFullDefinition> sectionedList) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (sectionedList.get(position).getViewType() == 1) {
                    return 5;
                }
                return 1;
            }
        });
        return layoutManager;
    }

    /**
     * Fifteen spans chosen so both widths divide evenly: view types 0 and 1 fill the row, type 3
     * spans 5 (three per row), and every other type spans 3 (five per row).
     */
    public GridLayoutManager getLayoutManagerForVendors(Context context, ArrayList<ItemFullDefinition> sectionedList) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 15);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (sectionedList.get(position).getViewType()) {
                    case 0:
                    case 1:
                        return 15;
                    case 3:
                        return 5;
                    default:
                        return 3;
                }
            }
        });
        return layoutManager;
    }

    /**
     * Index 0 selects element names, 1 tiers, 2 weapon types and 3 classes; any other index
     * returns an empty array. The arrays are rebuilt on every call, so callers can modify the
     * result without affecting later calls.
     */
    public String[] getFilterArray(int filterIndex) {
        String[] filterElementNames = {"All", "Arc", "Solar", "Void", "Stasis", "Strand", "Kinetic"};
        String[] filterTierNames = {"All", "Exotic", "Legendary", "Rare", "Uncommon", "Common"};
        String[] filterWeaponTypeNames = {"All", "Auto Rifle", "Combat Bow", "Fusion Rifle", "Glaive",
                "Grenade Launcher", "Hand Cannon", "Linear Fusion Rifle", "Machine Gun", "Pulse Rifle",
                "Rocket Launcher", "Scout Rifle", "Shotgun", "Sidearm", "Sniper Rifle", "Submachine Gun",
                "Sword", "Trace Rifle"};
        String[] filterClassNames = {"All", "Hunter", "Titan", "Warlock"};
        String[] filterNameList = new String[0];

        switch (filterIndex) {
            case 0:
                filterNameList = filterElementNames;
                break;
            case 1:
                filterNameList = filterTierNames;
                break;
            case 2:
                filterNameList = filterWeaponTypeNames;
                break;
            case 3:
                filterNameList = filterClassNames;
                break;
        }
        return filterNameList;
    }

    /**
     * Resets the recycled holder, then loads the icon; the decorators run only in Picasso's
     * success callback, so a failed load leaves the cell in its reset, loading-border state. The
     * callback can arrive after the holder has been rebound, which is why each decorator reads
     * holder.getAdapterPosition() rather than the adapterPosition argument.
     */
    public void setItemIcon(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder, int adapterPosition, boolean shouldShowAvailabilityButton, boolean shouldShowUniqueTierWarning) {
        resetViews(context, holder, shouldShowAvailabilityButton);
        Picasso.with(context)
                .load("https://www.bungie.net" + sectionedList.get(adapterPosition).getIconUrl())
                .placeholder(R.drawable.transparent_placeholder_96x96)
                .into(holder.mImageViewIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Order matters because later steps override earlier ones. decideOnBorder
                        // hides the detail strip for png icons, setPowerAndQuantity can show it
                        // again, and setDamageType can show it for completed quests.
                        checkToDisplayAvailabilityFilter(sectionedList, holder, shouldShowAvailabilityButton);
                        setItemOverlays(context, sectionedList, holder);
                        setBorder(context, sectionedList, holder, shouldShowUniqueTierWarning);
                        setPowerAndQuantity(context, sectionedList, holder);
                        setDamageType(context, sectionedList, holder);
                        setAmmoType(context, sectionedList, holder);
                        setCraftedAndEnhancedIcons(context, sectionedList, holder);
                        setQuestProgress(context, sectionedList, holder, shouldShowAvailabilityButton);
                    }

                    @Override
                    public void onError() { }
                });
    }

    /**
     * Returns every decorated view to its default: loading border, cleared overlays, detail strip
     * and power hidden, and damage and ammo views resized and made visible, since their loaders
     * may hide them. The flag picks which extra view is hidden, mirroring which one the later
     * decorators may show.
     */
    public void resetViews(Context context, InventoryChildRecyclerAdapterViewHolder holder, boolean shouldShowAvailabilityButton) {
        holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_loading));
        holder.mImageViewOverlays1.setBackground(null);
        holder.mImageViewOverlays1.setForeground(null);
        holder.mImageViewOverlays1.setImageDrawable(null);
        holder.mImageViewOverlays2.setImageDrawable(null);
        holder.mRelativeLayoutDetailInfo.setBackground(null);
        holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
        holder.mTextViewPower.setVisibility(View.GONE);
        setDamageTypeMarginAndSize(context, false, holder.mImageViewDamageType);
        holder.mImageViewDamageType.setImageDrawable(null);
        holder.mImageViewDamageType.setVisibility(View.VISIBLE);
        holder.mImageViewAmmoType.setImageDrawable(null);
        holder.mImageViewAmmoType.setVisibility(View.VISIBLE);

        if (shouldShowAvailabilityButton) {
            holder.mImageViewAvailabilityFilter.setVisibility(View.GONE);
        } else {
            holder.mProgressBarQuests.setVisibility(View.GONE);
        }
    }

    private void checkToDisplayAvailabilityFilter(ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder, boolean shouldShowAvailabilityButton) {
        // NO_POSITION means the holder was detached or recycled before the icon finished loading,
        // so nothing is touched.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (shouldShowAvailabilityButton) {
                if (!sectionedList.get(holder.getAdapterPosition()).getFailureIndexesList().isEmpty()) {
                    holder.mImageViewAvailabilityFilter.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageViewAvailabilityFilter.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The featured watermark wins when the item is featured and has a real icon path; otherwise
     * the standard watermark is used, and otherwise the overlay is cleared. A gear-tier frame is
     * then set as the overlay's foreground for tiers 2 to 5, except on engrams.
     */
    public void setItemOverlays(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            boolean isFeaturedItem = sectionedList.get(holder.getAdapterPosition()).isFeaturedItem();
            String featuredItemWatermarkUrl = sectionedList.get(holder.getAdapterPosition()).getFeaturedWatermarkIconUrl();
            String watermarkIconUrl = sectionedList.get(holder.getAdapterPosition()).getWatermarkIconUrl();

            if (isFeaturedItem && !featuredItemWatermarkUrl.equals("/img/misc/missing_icon.png")) {
                loadImageWithPlaceholder(context, featuredItemWatermarkUrl, holder.mImageViewOverlays1, R.drawable.transparent_placeholder_96x96);
            } else if (!watermarkIconUrl.equals("/img/misc/missing_icon.png")) {
                loadImageWithPlaceholder(context, watermarkIconUrl, holder.mImageViewOverlays1, R.drawable.transparent_placeholder_96x96);
            } else {
                holder.mImageViewOverlays1.setImageDrawable(null);
            }

            int gearTier = sectionedList.get(holder.getAdapterPosition()).getGearTier();
            int gearTierResourceId = getGearTierResourceId(gearTier);
            String itemTypeName = sectionedList.get(holder.getAdapterPosition()).getItemTypeName();

            if (!isEngramByItemType(itemTypeName) && (gearTierResourceId != -1)) {
                holder.mImageViewOverlays1.setForeground(ContextCompat.getDrawable(context, gearTierResourceId));
            }
        }
    }

    /**
     * The duplicate border needs three things: the duplicates preference on (default true), the
     * item flagged as having a duplicate, and the caller asking for the warning. Otherwise the
     * normal border rules in decideOnBorder apply.
     */
    public void setBorder(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder, boolean shouldShowUniqueTierWarning) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = sectionedList.get(holder.getAdapterPosition()).getBucketName();
            String secondaryBucketName = sectionedList.get(holder.getAdapterPosition()).getSecondaryBucketName();
            // Takes the last three characters of the icon path as its file type: "/x/icon.jpg"
            // yields "jpg". decideOnBorder treats "png" icons as borderless.
            String extensionType = sectionedList.get(holder.getAdapterPosition()).getIconUrl().substring(sectionedList.get(holder.getAdapterPosition()).getIconUrl().length() - 3);
            boolean isHighlightedObjective = sectionedList.get(holder.getAdapterPosition()).isHighlightedObjective();
            boolean isMasterwork = sectionedList.get(holder.getAdapterPosition()).isMasterwork();
            boolean hasDuplicate = sectionedList.get(holder.getAdapterPosition()).hasDuplicate();

            if (isDuplicatesEnabled(context) && hasDuplicate && shouldShowUniqueTierWarning) {
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_duplicate));
            } else {
                decideOnBorder(context, holder, bucketName, secondaryBucketName, extensionType, isHighlightedObjective, isMasterwork);
            }
        }
    }

    private void decideOnBorder(Context context, InventoryChildRecyclerAdapterViewHolder holder, String bucketName, String secondaryBucketName,
                                String extensionType, boolean isHighlightedObjective, boolean isMasterwork) {

        if (isModification(bucketName, secondaryBucketName)) { // Mods always keep the regular border
            holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_regular));
        } else if (!extensionType.equals("png")) {
            // For non-png icons the outer border priority is highlighted objective, then
            // masterwork, then regular. The inner masterwork frame on the overlay is set
            // independently, so a highlighted masterwork shows both.
            if (isHighlightedObjective) {
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_highlighted_objective));
            } else if (isMasterwork) {
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_masterwork));
            } else {
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_regular));
            }

            if (isMasterwork) {
                holder.mImageViewOverlays1.setBackground(ContextCompat.getDrawable(context, R.drawable.border_item_masterwork_inside));
            } else {
                holder.mImageViewOverlays1.setBackground(null);
            }
        } else { // .png image, no border
            holder.mFrameLayoutMain.setBackground(null);
            holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Weapons and armor with a real power (not the -1 sentinel) show it in white over a gradient.
     * Consumables and mods with a real quantity show the count in black over a translucent strip
     * and hide the damage icon. Anything else hides both text and strip.
     */
    public void setPowerAndQuantity(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = sectionedList.get(holder.getAdapterPosition()).getBucketName();
            String secondaryBucketName = sectionedList.get(holder.getAdapterPosition()).getSecondaryBucketName();
            int power = sectionedList.get(holder.getAdapterPosition()).getPower();
            int quantity = sectionedList.get(holder.getAdapterPosition()).getQuantity();

            holder.mTextViewPower.setTypeface(getBoldRegularFont(context));

            if (power != -1 && (isWeapon(bucketName, secondaryBucketName) || isArmor(bucketName, secondaryBucketName))) {
                holder.mTextViewPower.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.mTextViewPower.setText(String.valueOf(power));
                holder.mTextViewPower.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutDetailInfo.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_power_damage_type));
                holder.mRelativeLayoutDetailInfo.setVisibility(View.VISIBLE);
            } else if (quantity != -1 && (isQuantifiable(bucketName, secondaryBucketName))) {
                holder.mTextViewPower.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                holder.mImageViewDamageType.setVisibility(View.GONE);
                holder.mTextViewPower.setText(String.valueOf(quantity));
                holder.mTextViewPower.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutDetailInfo.setBackground(ContextCompat.getDrawable(context, R.color.colorItemQuantityAlpha75));
                holder.mRelativeLayoutDetailInfo.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewPower.setVisibility(View.GONE);
                holder.mRelativeLayoutDetailInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Armor never shows a damage icon. Weapons get the small icon slot and their element icon.
     * Quests enlarge the slot to hold a completion mark, shown only when every objective is
     * complete. Other items just get the default slot size.
     */
    public void setDamageType(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = sectionedList.get(holder.getAdapterPosition()).getBucketName();
            String secondaryBucketName = sectionedList.get(holder.getAdapterPosition()).getSecondaryBucketName();

            if (isArmor(bucketName, secondaryBucketName)) {
                holder.mImageViewDamageType.setVisibility(View.GONE);
            } else if (isWeapon(bucketName, secondaryBucketName)) {
                setDamageTypeMarginAndSize(context, false, holder.mImageViewDamageType);
                loadDamageTypeIcon(context, sectionedList.get(holder.getAdapterPosition()).getDamageType(), holder.mImageViewDamageType);
            } else if (isQuest(bucketName, secondaryBucketName)) {
                setDamageTypeMarginAndSize(context, true, holder.mImageViewDamageType);
                ArrayList<ObjectiveInfo> objectivesList = sectionedList.get(holder.getAdapterPosition()).getObjectivesList();

                if (isQuestComplete(objectivesList)) {
                    holder.mImageViewDamageType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_quest_complete));
                    holder.mRelativeLayoutDetailInfo.setVisibility(View.VISIBLE);
                }
            } else {
                setDamageTypeMarginAndSize(context, false, holder.mImageViewDamageType);
            }
        }
    }

    /**
     * Quest slots are 25 dp with no right margin; all other slots are 11 dp with a 2 dp right
     * margin. The layout params are edited in place, so the values persist on the recycled view
     * until the next call.
     */
    private void setDamageTypeMarginAndSize(Context context, boolean isQuestItem, ImageView imageViewDamageType) {
        int margin;
        int size;

        if (isQuestItem) {
            margin = 0;
            size = 25;
        } else {
            margin = 2;
            size = 11;
        }

        ViewGroup.MarginLayoutParams viewMargins = (ViewGroup.MarginLayoutParams) imageViewDamageType.getLayoutParams();
        viewMargins.setMargins(0, 0, convertDpToPx(context, margin), 0);
        imageViewDamageType.getLayoutParams().height = convertDpToPx(context, size);
        imageViewDamageType.getLayoutParams().width = convertDpToPx(context, size);
    }

    /**
     * An empty objective list counts as incomplete, so quests without objectives never get the
     * completion mark.
     */
    private boolean isQuestComplete(ArrayList<ObjectiveInfo> objectivesList) {
        if (objectivesList.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < objectivesList.size(); i++) {
                if (!objectivesList.get(i).isComplete()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Only the primary bucket is checked here. Quest cells reuse the ammo slot for a tracking icon
     * at 20 dp with 2 dp margins. Untracked quests get the default 11 dp and 3 dp margins restored
     * and the slot hidden, so a later non-quest bind starts from normal geometry.
     */
    public void setAmmoType(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String bucketName = sectionedList.get(holder.getAdapterPosition()).getBucketName();

            if (bucketName.equals("Quests")) {
                boolean isTracked = sectionedList.get(holder.getAdapterPosition()).isTracked();

                if (isTracked) {
                    holder.mImageViewAmmoType.getLayoutParams().height = convertDpToPx(context, 20);
                    int margin = convertDpToPx(context, 2);
                    ViewGroup.MarginLayoutParams viewMargins = (ViewGroup.MarginLayoutParams) holder.mImageViewAmmoType.getLayoutParams();
                    viewMargins.setMargins(margin, margin, margin, margin);
                    holder.mImageViewAmmoType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_quest_tracking));
                } else {
                    holder.mImageViewAmmoType.getLayoutParams().height = convertDpToPx(context, 11);
                    int margin = convertDpToPx(context, 3);
                    ViewGroup.MarginLayoutParams viewMargins = (ViewGroup.MarginLayoutParams) holder.mImageViewAmmoType.getLayoutParams();
                    viewMargins.setMargins(margin, margin, margin, margin);
                    holder.mImageViewAmmoType.setVisibility(View.GONE);
                }

            } else {
                loadAmmoTypeIcon(context, sectionedList.get(holder.getAdapterPosition()).getAmmoType(), holder.mImageViewAmmoType, false);
            }
        }
    }

    /**
     * Crafted without enhanced shows the crafted overlay, crafted and enhanced shows the enhanced
     * overlay, and an enhanced item that is not crafted gets nothing, keeping the overlay
     * resetViews cleared.
     */
    public void setCraftedAndEnhancedIcons(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder) {
        int position = holder.getAdapterPosition();

        if (position != RecyclerView.NO_POSITION) {
            ItemFullDefinition itemFullDefinition = sectionedList.get(position);
            boolean crafted = itemFullDefinition.isCrafted();
            boolean enhanced = itemFullDefinition.isEnhanced();

            if (crafted && !enhanced) {
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.crafted_overlay));
            } else if (crafted) {
                holder.mImageViewOverlays2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enhanced_overlay));
            }
        }
    }

    /**
     * Runs only when the availability button is off, the same flag under which resetViews hid the
     * bar. Example: three objectives with one complete gives max 3 and progress 1. Fully completed
     * or objective-less quests keep the bar hidden.
     */
    public void setQuestProgress(Context context, ArrayList<ItemFullDefinition> sectionedList, InventoryChildRecyclerAdapterViewHolder holder, boolean shouldShowAvailabilityButton) {
        int position = holder.getAdapterPosition();

        if (!shouldShowAvailabilityButton && position != RecyclerView.NO_POSITION) {
            String bucketName = sectionedList.get(position).getBucketName();
            String secondaryBucketName = sectionedList.get(position).getSecondaryBucketName();
            ArrayList<ObjectiveInfo> objectivesList = sectionedList.get(position).getObjectivesList();
            int maxObjectivesQuantity = objectivesList.size();
            int completedObjectivesQuantity = (int) objectivesList.stream().filter(ObjectiveInfo::isComplete).count();

            if (isQuest(bucketName, secondaryBucketName) && !objectivesList.isEmpty() && completedObjectivesQuantity < maxObjectivesQuantity) {
                holder.mProgressBarQuests.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_inventory_quests));
                holder.mProgressBarQuests.setMax(maxObjectivesQuantity);
                holder.mProgressBarQuests.setProgress(completedObjectivesQuantity);
                holder.mProgressBarQuests.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Walks socket columns and sorts nodes by socket category. Perk columns are collected whole,
     * active cosmetics kept, intrinsic, small-perk and archetype nodes picked out, and mods
     * gathered both as active-visible sockets and grouped by reusable plug set. Nameless nodes are
     * ignored, and category names are matched exactly, mixed case included.
     */
    public PerkListsInfo getPerkLists(ArrayList<ArrayList<NodeDefinition>> sectionedNodesList, boolean isArmor) {
        ArrayList<ArrayList<NodeDefinition>> completePlugsList = new ArrayList<>();
        ArrayList<NodeDefinition> activeVisibleSocketList = new ArrayList<>();
        ArrayList<NodeDefinition> cosmeticsList = new ArrayList<>();
        NodeDefinition oldActiveVisibleIntrinsicPerk = null;
        NodeDefinition oldActiveVisibleSmallPerk1 = null;
        NodeDefinition oldActiveVisibleArchetype = null;

        Set<Long> highlightedPlugHashSet = new HashSet<>();
        HashMap<Long, ArrayList<PlugInfo>> riftable = new HashMap<>();

        for (int i = 0; i < sectionedNodesList.size(); i++) {
            // Reset for each column so a perk column is added to completePlugsList at most once,
            // however many of its nodes match.
            boolean completePlugDiscovered = false;

            for (int j = 0; j < sectionedNodesList.get(i).size(); j++) {
                NodeDefinition node = sectionedNodesList.get(i).get(j);
                String nodeName = node.getNodeName();
                String socketCategoryName = node.getSocketCategoryName();
                long plugHash = node.getPlugHash();
                boolean isActive = node.isActive();
                boolean isVisible = node.isVisible();
                long reusablePlugSetHash = node.getReusablePlugSetHash();

                if (!nodeName.equals("")) {
                    switch (socketCategoryName) {
                        case "WEAPON PERKS":
                        case "GHOST SHELL PERKS":
                        case "Vehicle Perks":
                            // Every perk node's plug hash is recorded, active or not, and the
                            // whole column list is stored by reference, not copied.
                            highlightedPlugHashSet.add(plugHash);

                            if (!completePlugDiscovered) {
                                completePlugsList.add(sectionedNodesList.get(i));
                                completePlugDiscovered = true;
                            }

                            break;
                        case "ARMOR PERKS":
                            if (isArmor) {
                                // For armor, each active perk is classed as an archetype by name,
                                // as the intrinsic if none has been seen yet, or otherwise as
                                // small perk 1, where the last one found wins. An active node
                                // under INTRINSIC TRAITS always replaces the intrinsic, so
                                // category order in the input affects the outcome.
                                if (isActive) {
                                    if (isArmorArchetype(nodeName)) {
                                        oldActiveVisibleArchetype = node;
                                    } else if (oldActiveVisibleIntrinsicPerk == null) {
                                        oldActiveVisibleIntrinsicPerk = node;
                                    } else {
                                        oldActiveVisibleSmallPerk1 = node;
                                    }
                                }
                            } else {
                                if (!completePlugDiscovered) {
                                    completePlugsList.add(sectionedNodesList.get(i));
                                    completePlugDiscovered = true;
                                }
                            }

                            break;
                        case "WEAPON COSMETICS":
                        case "ARMOR COSMETICS":
                        case "Ghost Cosmetics":
                            if (isActive) {
                                cosmeticsList.add(node);
                            }

                            break;
                        case "INTRINSIC TRAITS":
                            if (isActive) {
                                oldActiveVisibleIntrinsicPerk = node;
                            }

                            break;
                        case "WEAPON MODS":
                        case "VEHICLE MODS":
                        case "ARMOR MODS":
                        case "GHOST MODS":
                            if (isActive && isVisible) {
                                activeVisibleSocketList.add(node);
                            }

                            // Every mod node is grouped under its reusable plug set hash, active
                            // or not, so the caller receives all alternatives per plug set.
                            riftable.computeIfAbsent(reusablePlugSetHash, k -> new ArrayList<>()).add(node);

                            // Writes into the shared plug definition map in DataStorage. The first
                            // node seen for a plug hash is kept and later ones are ignored; a null
                            // map is left alone.
                            HashMap<Long, NodeDefinition> hashMap = mDataStorage.getPlugDefinitionMap();
                            if (hashMap != null) {
                                if (!hashMap.containsKey(plugHash)) {
                                    hashMap.put(plugHash, node);
                                }
                            }

                    }
                }
            }
        }
        return new PerkListsInfo(completePlugsList, activeVisibleSocketList, cosmeticsList, oldActiveVisibleIntrinsicPerk, oldActiveVisibleSmallPerk1, oldActiveVisibleArchetype, highlightedPlugHashSet, riftable);
    }

    /**
     * Case-insensitive membership test against six fixed archetype names; "Gunner" and "GUNNER"
     * both match.
     */
    public boolean isArmorArchetype(String perkName) {
        return List.of("gunner", "bulwark", "specialist", "grenadier", "paragon", "brawler").contains(perkName.toLowerCase());
    }

    /**
     * For each currency hash in the vendor item's cost map, reads the name and optional icon from
     * the currency definition JSON and looks up how much the player owns, defaulting to 0. An
     * entry whose JSON lacks displayProperties or name is logged and skipped.
     */
    public ArrayList<CollectibleCurrencyInfo> getCostList(HashMap<Long, JSONObject> currenciesDefinitionsMap, HashMap<Long, Integer> desiredVendorItemCostsMap) {
        HashMap<Long, Integer> currencyLookupMap = mDataStorage.getCurrencyLookupMap();
        ArrayList<CollectibleCurrencyInfo> costList = new ArrayList<>();

        for (Map.Entry<Long, Integer> desiredVendorItemCostsMapEntry : desiredVendorItemCostsMap.entrySet()) {
            Long vendorItemCostHash = desiredVendorItemCostsMapEntry.getKey();
            Integer vendorItemCostQuantity = desiredVendorItemCostsMapEntry.getValue();
            JSONObject desiredCurrencyDefinition = currenciesDefinitionsMap.get(vendorItemCostHash);

            try {
                JSONObject desiredCurrencyDisplayProperties = desiredCurrencyDefinition.getJSONObject("displayProperties");
                String desiredCurrencyName = desiredCurrencyDisplayProperties.getString("name");
                String desiredCurrencyIconUrl = desiredCurrencyDisplayProperties.optString("icon", "/img/misc/missing_icon.png");

                int ownedCurrencyQuantity = 0;
                if (currencyLookupMap != null && currencyLookupMap.get(vendorItemCostHash) != null) {
                    ownedCurrencyQuantity = currencyLookupMap.get(vendorItemCostHash);
                }

                CollectibleCurrencyInfo currencyInfo = new CollectibleCurrencyInfo(vendorItemCostHash, desiredCurrencyName, desiredCurrencyIconUrl, vendorItemCostQuantity, ownedCurrencyQuantity);
                costList.add(currencyInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sorted by required quantity, largest first: costs of 50, 200 and 10 come out as 200, 50,
        // 10.
        Collections.sort(costList, (costOne, costTwo) -> Integer.compare(costTwo.getRequiredQuantity(), costOne.getRequiredQuantity()));
        return costList;
    }

    /**
     * Builds a list of step values: one 2 per double step, one 1 per single step, then zeros to
     * pad up to the maximum of 10. Example: 3 doubles, 1 single and desired capacity 7 give
     * [2,2,2,1,0,0,0]. A desired capacity of 11 switches the maximum to 11, which yields no
     * padding zeros.
     */
    public ArrayList<Integer> getEnergyStepList(int energyTwoQuantity, int energyOneQuantity, int desiredEnergyCapacity) {
        ArrayList<Integer> energyStepList = new ArrayList<>();
        int maxEnergy = 10;
        int desiredEnergy = maxEnergy - desiredEnergyCapacity;

        if (desiredEnergyCapacity == 11) {
            maxEnergy = 11;
            desiredEnergy = maxEnergy - desiredEnergyCapacity;
        }

        for (int k = 0; k < energyTwoQuantity; k++) {
            energyStepList.add(2);
        }

        for (int k = 0; k < energyOneQuantity; k++) {
            energyStepList.add(1);
        }

        for (int k = 0; k < desiredEnergy; k++) {
            energyStepList.add(0);
        }

        return energyStepList;
    }

    /**
     * True when the request time is at or before the last stored profile response date, for
     * example request 1000 against stored 1200. Without a stored date nothing counts as stale.
     */
    public boolean isStale(Context context, long reviewRequestTime) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        long profileResponseDate = reader.getLong("profile_response_date", -1);

        if (profileResponseDate == -1) {
            return false;
        }

        return reviewRequestTime <= profileResponseDate;
    }

    /**
     * commit() writes synchronously on the calling thread and its success result is ignored; the
     * other preference writers here follow the same pattern.
     */
    public void saveProfileResponseDate(Context context, long lastProfileResponseDate) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("profile_response_date", lastProfileResponseDate);
        editor.commit();
    }

    public void saveInventoryCallDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("inventory_call_date", getCurrentDateInMillis());
        editor.commit();
    }

    /**
     * True only when an inventory call time exists and more than 60 seconds have passed; before
     * the first saveInventoryCallDate this always answers false.
     */
    public boolean shouldRefreshInventory(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        Long inventoryCallDate = reader.getLong("inventory_call_date", -1);

        if (inventoryCallDate != -1) {
            long secondsPassed = getSecondsPassed(inventoryCallDate);
            return secondsPassed > 60L;
        }
        return false;
    }

    public int getItemSortingIndex(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getInt("item_sorting_index", 0);
    }

    public void setItemSortingIndex(Context context, int sortingIndex) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("item_sorting_index", sortingIndex);
        editor.commit();
    }

    /**
     * Quest, consumable, mod and engram buckets always sort by tier name. The others follow the
     * saved index: 1 power descending, 2 tier name, 3 item name, 4 weapon type name for the three
     * weapon buckets or power descending otherwise; 0 or unknown leaves the order alone. Passing
     * "not_found" as the secondary name restricts the bucket tests to the primary name.
     */
    public void sortInventoryList(Context context, String bucketName, ArrayList<ItemFullDefinition> arrayList) {
        if (!(isQuest(bucketName, "not_found") || isConsumable(bucketName, "not_found") || isModification(bucketName, "not_found") || isEngram(bucketName, "not_found"))) {
            SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            int index = reader.getInt("item_sorting_index", 0);

            switch (index) {
                case 1:
                    Collections.sort(arrayList, (object1, object2) -> Integer.compare(object2.getPower(), object1.getPower()));
                    break;
                case 2:
                    // Tier names compare alphabetically, so the order is Common, Exotic,
                    // Legendary, Rare, Uncommon, not rarity order. Collections.sort is stable, so
                    // items with equal keys keep their previous relative order.
                    Collections.sort(arrayList, (object1, object2) -> object1.getTierTypeName().compareTo(object2.getTierTypeName()));
                    break;
                case 3:
                    Collections.sort(arrayList, (object1, object2) -> object1.getItemName().compareTo(object2.getItemName()));
                    break;
                case 4:
                    if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")) {
                        Collections.sort(arrayList, (object1, object2) -> object1.getItemTypeName().compareTo(object2.getItemTypeName()));
                    } else {
                        Collections.sort(arrayList, (object1, object2) -> Integer.compare(object2.getPower(), object1.getPower()));
                    }
                    break;
            }
        } else {
            Collections.sort(arrayList, (object1, object2) -> object1.getTierTypeName().compareTo(object2.getTierTypeName()));
        }
    }

    /**
     * The preference key is whatever string the caller passes, so each caller keeps its own pause
     * timestamp.
     */
    public void savePauseDate(Context context, String callFrom) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong(callFrom, getCurrentTimeInMillis());
        editor.commit();
    }

    /**
     * One-shot check: the stored pause date is cleared before the decision, so a second call
     * returns false until a new pause date is set. It returns true only when the singleton is
     * alive, a date existed and more than 60 seconds have passed.
     */
    public boolean shouldRefreshActivity() {
        long pauseDate = mDataStorage.getPauseDate();
        mDataStorage.setPauseDate(-1);

        return !isSingletonDestroyed() && (pauseDate != -1) && (getSecondsPassed(pauseDate) > 60L);
    }

    public boolean isSingletonDestroyed() {
        return mDataStorage.isDestroyed();
    }

    /**
     * Starts the login screen with a plain intent; the current activity stays on the back stack
     * unless the caller finishes it.
     */
    public void goToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Formats with the pattern "MMM d, yyyy" in the device's default locale, so month
     * abbreviations follow the user's language.
     */
    public String getStringDateFromMillis(long timestampInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        Date date = new Date(timestampInMillis);
        return formatter.format(date);
    }

    public String getUsernameForComments(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("current_user_username", "Anonymous Guardian");
    }

    public void setUserNameForComments(Context context, String username) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("current_user_username", username);
        editor.commit();
    }

    /**
     * Candidates come from the old item's own character and bucket list: same class type and
     * transfer status other than 1. Non-exotics are preferred, returning the first in list order;
     * the first exotic is the fallback. The result is null when the character or bucket is missing
     * or nothing qualifies.
     */
    public ItemFullDefinition findReplacementItem(ItemFullDefinition oldItem) {
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();
        ArrayList<ItemFullDefinition> desiredBucketArrayList;
        ArrayList<ItemFullDefinition> replacementItems = new ArrayList<>();
        ArrayList<ItemFullDefinition> exoticReplacementItems = new ArrayList<>();

        if (playerAndVaultItemsMap.get(oldItem.getCharacterId()) != null) {
            HashMap<String, ArrayList<ItemFullDefinition>> characterBucketsMap = playerAndVaultItemsMap.get(oldItem.getCharacterId());

            if (characterBucketsMap.get(oldItem.getBucketName()) != null) {
                desiredBucketArrayList = characterBucketsMap.get(oldItem.getBucketName());

                for (int i = 0; i < desiredBucketArrayList.size(); i++) {
                    boolean isSameClass = (desiredBucketArrayList.get(i).getClassType() == oldItem.getClassType());
                    boolean isNotEquipped = (desiredBucketArrayList.get(i).getTransferStatus() != 1);

                    if (isSameClass && isNotEquipped) {
                        if (desiredBucketArrayList.get(i).getTierTypeName().equals("Exotic")) {
                            exoticReplacementItems.add(desiredBucketArrayList.get(i));
                        } else {
                            replacementItems.add(desiredBucketArrayList.get(i));
                        }
                    }
                }

                if (replacementItems.size() > 0) {
                    return replacementItems.get(0);
                } else if (exoticReplacementItems.size() > 0) {
                    return exoticReplacementItems.get(0);
                }
            }
        }

        return null;
    }

    /**
     * Within the item's character bucket, every entry equipped or in the other equipped state (1
     * or 3) is reset to 0, then the entry with the selected instance id is marked. Because the
     * reset is checked before the match for the same entry, the selected item always ends up
     * marked: 3 in the Subclass bucket, 1 elsewhere.
     */
    public void updateItemTransferStatus(ItemFullDefinition selectedItem) {
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();
        ArrayList<ItemFullDefinition> desiredBucketArrayList;

        if (playerAndVaultItemsMap.get(selectedItem.getCharacterId()) != null) {
            HashMap<String, ArrayList<ItemFullDefinition>> characterBucketsMap = playerAndVaultItemsMap.get(selectedItem.getCharacterId());

            if (characterBucketsMap.get(selectedItem.getBucketName()) != null) {
                desiredBucketArrayList = characterBucketsMap.get(selectedItem.getBucketName());

                for (int i = 0; i < desiredBucketArrayList.size(); i++) {
                    boolean inSameCharacter = desiredBucketArrayList.get(i).getCharacterId().equals(selectedItem.getCharacterId());
                    boolean inSameBucket = desiredBucketArrayList.get(i).getBucketName().equals(selectedItem.getBucketName());
                    boolean isEquippedOrEquipping = (desiredBucketArrayList.get(i).getTransferStatus() == 1 || desiredBucketArrayList.get(i).getTransferStatus() == 3);

                    if (inSameCharacter && inSameBucket && isEquippedOrEquipping) {
                        desiredBucketArrayList.get(i).setTransferStatus(0);
                    }

                    if (desiredBucketArrayList.get(i).getInstanceId().equals(selectedItem.getInstanceId())) {
                        if (desiredBucketArrayList.get(i).getBucketName().equals("Subclass")) {
                            desiredBucketArrayList.get(i).setTransferStatus(3);
                        } else {
                            desiredBucketArrayList.get(i).setTransferStatus(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves an item between character and vault lists in the shared map. The vault is stored under
     * the map key "vault", but vaulted items carry the character id "profileInventory" and keep
     * their real bucket as the secondary name. The map must already hold entries for both the
     * start and the destination key, or the nested get calls throw.
     */
    public void updateMapAfterTransferForRegularItems(ItemFullDefinition movedItem, String destination) {
        String startCharacterId = movedItem.getCharacterId();
        String bucketObjectKey = movedItem.getBucketName();

        // Example: a helmet leaving the vault has character id "profileInventory" and secondary
        // bucket "Helmet", so it is looked up in map["vault"]["Helmet"].
        if (startCharacterId.equals("profileInventory")) {
            startCharacterId = "vault";
            bucketObjectKey = movedItem.getSecondaryBucketName();
        }

        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();
        ArrayList<ItemFullDefinition> bucketArrayList = playerAndVaultItemsMap.get(startCharacterId).get(bucketObjectKey);
        ArrayList<ItemFullDefinition> desiredBucketArrayList;

        if (bucketArrayList != null) {
            for (int i = 0; i < bucketArrayList.size(); i++) {
                if (bucketArrayList.get(i).getInstanceId().equals(movedItem.getInstanceId())) {
                    bucketArrayList.remove(i);
                    break;
                }
            }
        }

        // Moving to the vault stores the bucket key as the secondary name and sets the primary
        // bucket to "General". Moving to a character copies the secondary name back into the
        // primary, so a helmet ends up under "Helmet" either way.
        if (destination.equals("vault")) {
            movedItem.setCharacterId("profileInventory");
            movedItem.setSecondaryBucketName(bucketObjectKey);
            movedItem.setBucketName("General");
        } else {
            movedItem.setCharacterId(destination);
            movedItem.setBucketName(movedItem.getSecondaryBucketName());
        }

        playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();
        desiredBucketArrayList = playerAndVaultItemsMap.get(destination).get(bucketObjectKey);

        // If the destination character has no list for this bucket yet, one is created and
        // registered, so the item is never dropped.
        if (desiredBucketArrayList != null) {
            desiredBucketArrayList.add(movedItem);
        } else {
            desiredBucketArrayList = new ArrayList<>();
            desiredBucketArrayList.add(movedItem);
            playerAndVaultItemsMap.get(destination).put(bucketObjectKey, desiredBucketArrayList);
        }
    }

    /**
     * Flattens every character's and the vault's bucket lists into an instance id to item map; if
     * an id appears twice, the later entry overwrites. A null shared map yields an empty result.
     */
    public HashMap<String, ItemFullDefinition> getItemsMap() {
        HashMap<String, ItemFullDefinition> itemsMap = new HashMap<>();
        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();

        if (playerAndVaultItemsMap != null) {
            for (HashMap<String, ArrayList<ItemFullDefinition>> characterBucketsMap : playerAndVaultItemsMap.values()) {
                for (ArrayList<ItemFullDefinition> desiredBucketArrayList : characterBucketsMap.values()) {
                    for (int i = 0; i < desiredBucketArrayList.size(); i++) {
                        itemsMap.put(desiredBucketArrayList.get(i).getInstanceId(), desiredBucketArrayList.get(i));
                    }
                }
            }
        }

        return itemsMap;
    }

    /**
     * Saved loadouts live as one JSON string mapping character id to loadout name to bucket list,
     * and this check parses all of it on each call. It returns true only when that character
     * already has a loadout under exactly this name.
     */
    public boolean hasSameLoadoutName(Context context, String selectedCharacterId, String newLoadoutName) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String mapJson = reader.getString("loadout_save_map", "not_found");

        if (!mapJson.equals("not_found")) {
            Type type = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>(){}.getType();
            Gson gson = new Gson();
            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutSaveMap = gson.fromJson(mapJson, type);

            if (loadoutSaveMap.containsKey(selectedCharacterId)) {
                HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadouts = loadoutSaveMap.get(selectedCharacterId);
                return characterLoadouts.containsKey(newLoadoutName);
            }
        }

        return false;
    }

    public boolean isAnnouncing(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getBoolean("v2_android_announcing", false);
    }

    public boolean isAnnouncementCritical(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getBoolean("v2_android_announcement_critical", false);
    }

    public boolean isPremiumUser(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getBoolean("is_premium", false);
    }

    public String getPremiumPrice(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("in_app_price", "-");
    }

    public void clearInterstitialAd() {
        mMonetizationManager.clearInterstitialAd();
    }

    public void saveInterstitialDisplayDate(Context context) {
        long currentDateInMillis = getCurrentDateInMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("interstitial_display_date", currentDateInMillis);
        editor.commit();
    }

    /**
     * The frequency preference is in seconds, since it is compared with getSecondsPassed, and
     * defaults to 7200. On the very first call the current time is stored and false returned, so
     * the first interstitial waits a full period. Example: last display 3 hours ago under the
     * default gives 10800 > 7200, so true.
     */
    public boolean shouldDisplayInterstitial(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        long interstitialDisplayDate = reader.getLong("interstitial_display_date", -1L);
        long interstitialDisplayFrequency = reader.getLong("v2_android_interstitial_display_frequency", 60*60*2L); // 2 hours default
        if (interstitialDisplayDate == -1L) {
            // No display date saved yet: store the current time and skip this time
            long currentDateInMillis = getCurrentDateInMillis();
            SharedPreferences.Editor editor = reader.edit();
            editor.putLong("interstitial_display_date", currentDateInMillis);
            editor.commit();
            return false;
        }
        return getSecondsPassed(interstitialDisplayDate) > interstitialDisplayFrequency;
    }

    /**
     * The load is asynchronous; a loaded ad is handed to MonetizationManager and failures are only
     * logged. The request date is saved immediately after the call, before the outcome is known,
     * so it records attempts rather than successes.
     */
    public void loadInterstitialAd(Context context) {
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mMonetizationManager.setInterstitialAd(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("The Vault", "Interstitial: " + loadAdError.getMessage());
            }
        });

        saveInterstitialRequestDate(context);
    }

    public void saveInterstitialRequestDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("interstitial_request_date", getCurrentDateInMillis());
        editor.commit();
    }

    public long getInterstitialRequestDate(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getLong("interstitial_request_date", -1L);
    }

    public void clearRewardedAd() {
        mMonetizationManager.clearRewardedAd();
    }

    /**
     * The loading flag goes true before the request and back to false in both callbacks, so it
     * never stays set after a result arrives. The listener fires only on success, and, as with
     * interstitials, the request date is stored at request time.
     */
    public void loadRewardedAd(Context context) {
        mMonetizationManager.setLoadingRewardedAd(true);
        RewardedAd.load(context, "YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mMonetizationManager.setLoadingRewardedAd(false);
                mMonetizationManager.setRewardedAd(rewardedAd);

                if (mRewardedAdLoadListener != null) {
                    mRewardedAdLoadListener.onRewardedAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mMonetizationManager.setLoadingRewardedAd(false);
                Log.d("The Vault", "Rewarded: " + loadAdError.getMessage());
            }
        });

        saveRewardedRequestDate(context);
    }

    public void saveRewardedRequestDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("rewarded_request_date", getCurrentDateInMillis());
        editor.commit();
    }

    public long getRewardedRequestDate(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getLong("rewarded_request_date", -1L);
    }

    /**
     * A reward is active only while a stored end date exists and lies in the future.
     */
    public boolean isRewardedUser(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        long rewardEndDate = reader.getLong("reward_end_date", -1L);
        return (rewardEndDate != -1L) && (rewardEndDate > getCurrentDateInMillis());
    }

    public long getCurrentDateInMillis() {
        Date currentDate = new Date(System.currentTimeMillis());
        return currentDate.getTime();
    }

    /**
     * Ads are allowed only for users who are neither premium nor inside an active reward window.
     */
    public boolean canDisplayAds(Context context) {
        if (isPremiumUser(context)) {
            return false;
        }

        return !isRewardedUser(context);
    }

    /**
     * The reward period preference is in hours and defaults to 3: 3 × 3,600,000 = 10,800,000 ms is
     * added to the current time and stored as the end date.
     */
    public void saveRewardExpirationDate(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = reader.edit();
        long rewardedAdDuration = reader.getLong("v2_android_rewarded_ad_period", 3L); // Default to 3 hours

        long totalRewardPeriodInMillis = rewardedAdDuration * 60*60*1000L;
        long expirationDate = getCurrentDateInMillis() + totalRewardPeriodInMillis;
        editor.putLong("reward_end_date", expirationDate);
        editor.commit();
    }

    /**
     * Milliseconds left in the reward window. The value is negative once it has expired or when no
     * end date is stored, because -1 minus the current time is negative.
     */
    public long getRewardedTimeRemaining(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        long rewardEndDate = reader.getLong("reward_end_date", -1L);
        long currentDate = getCurrentDateInMillis();

        return rewardEndDate - currentDate;
    }

    public AdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp, truncated: 1080 px at density 2.625 is about 411.4, so 411. The context
        // must be an Activity for the window manager cast above.
        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner sized based on the width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Any previous helper's billing connection is ended before the new helper is created and
     * stored, so MonetizationManager holds only one live billing client at a time.
     */
    public void setUpBilling(Context context) {
        InAppPurchaseHelper inAppPurchaseHelper = mMonetizationManager.getInAppPurchaseHelper();
        if (inAppPurchaseHelper != null) {
            inAppPurchaseHelper.endBillingClientConnection();
        }

        inAppPurchaseHelper = new InAppPurchaseHelper(context);
        inAppPurchaseHelper.setUpBillingClient();
        mMonetizationManager.setInAppPurchaseHelper(inAppPurchaseHelper);
    }

    /**
     * Same styling as displayToast, but the shown Toast is returned so the caller can cancel it
     * early. A null context returns null without showing anything.
     */
    public Toast displayAndReturnToastObject(Context context, String message, int duration, boolean isSuccessful) {
        if (context != null) {
            Toast toast = null;

            Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_vault_splash_logo);
            if (isSuccessful) {
                toast = Toasty.custom(context, message, errorIcon,
                        context.getResources().getColor(R.color.colorToastGreen),
                        context.getResources().getColor(R.color.colorWhite),
                        duration, true, true);
            } else {
                toast = Toasty.custom(context, message, errorIcon,
                        context.getResources().getColor(R.color.colorToastRed),
                        context.getResources().getColor(R.color.colorWhite),
                        duration, true, true);
            }

            toast.show();
            return toast;
        }
        return null;
    }

    public void setAsMonetizationSingletonActive() {
        mMonetizationManager.setSingletonDestroyed(false);
    }

    /**
     * Uses the framework conversion with Math.round; for positive inputs it matches convertDpToPx
     * above.
     */
    public int convertDpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Only flips the signed-in flag; the tokens and membership values read by the getters above
     * remain stored.
     */
    public void signUserOut(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_signed_in", false);
        editor.commit();
    }

    /**
     * Attaches the item hash as a custom key to crash reports recorded afterwards, so a crash can
     * be tied to the item being handled.
     */
    public void setItemHashForCrashlytics(long itemHash) {
        FirebaseCrashlytics.getInstance().setCustomKey("itemHash", itemHash);
    }

    public boolean isDuplicatesEnabled(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getBoolean("v2_is_duplicates_enabled", true);
    }

    public void setDuplicatesEnabled(Context context, boolean isEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("v2_is_duplicates_enabled", isEnabled);
        editor.commit();
    }

    public String getForceLogoutString(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("v2_android_force_logout_string", "not_found");
    }

    /**
     * The preference key is the authorization method string itself. The value is stored as a long
     * and narrowed to int, and -1 means no configured value.
     */
    public int getTimeoutDuration(Context context, String authorizationMethod) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return (int) reader.getLong(authorizationMethod, -1L);
    }

    /**
     * Reads the preference key named by authorizationMethod as a float, returning -1 when it is
     * absent.
     */
    public float getBackOffMultiplier(Context context, String authorizationMethod) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getFloat(authorizationMethod, -1f);
    }

    public int getTimeoutLogIndex(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return (int) reader.getLong("v2_android_timeout_log_index", -1);
    }

    /**
     * Only timeouts are reported. A stored log index of 0 reports every timeout, while any other
     * index reports only requests with that objective number. The route is attached as the "code"
     * key before the exception is recorded.
     */
    public void checkToLogError(Context context, int requestObjective, VolleyError error, String route) {
        if (error instanceof TimeoutError) {
            int timeOutLogIndex = getTimeoutLogIndex(context);

            if (timeOutLogIndex == 0 || timeOutLogIndex == requestObjective) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("code", route);
                crashlytics.recordException(error);
            }
        }
    }

    /**
     * Requires more than a day since the stored login time; a missing login time defaults to 0,
     * which is always far enough in the past. The reminder then shows if it was never hidden or
     * was hidden longer ago than the reminder period, which defaults to 86400 seconds.
     */
    public boolean canDisplayAdReminder(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        long loginSaveTime = reader.getLong("login_save_time", 0L);

        if (getSecondsPassed(loginSaveTime) > (24*60*60)) {
            long adReminderHideDate = reader.getLong("pref_ad_reminder_hide_date", 0L);
            long reminderPeriod = reader.getLong("reminder_period", 24*60*60L); // Day

            if (adReminderHideDate == 0L || getSecondsPassed(adReminderHideDate) > reminderPeriod) {
                return true;
            }
        }

        return false;
    }

    public void saveAdReminderHideDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("pref_ad_reminder_hide_date", getCurrentDateInMillis());
        editor.commit();
    }

    /**
     * Downloads the wish-list URL from preferences into "voltron.txt" in the app's databases
     * directory. doInBackground returns null on success or an error description otherwise. Only on
     * success does onPostExecute, on the main thread, recreate the database and start the
     * background parse. A cancelled task returns early, and AsyncTask then skips onPostExecute.
     */
    public void downloadWishListFile(Context context) {
        Log.d("The Vault", "WishList - Downloading new wish list file.");

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String returnMessage = null;
                InputStream inputStream = null;
                OutputStream fileOutputStream = null;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL(params[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // A non-200 status ends the transfer with a message, which onPostExecute
                    // treats as failure; the finally block still disconnects.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    File destinationFile = context.getDatabasePath("voltron.txt");
                    File databaseParentDir = destinationFile.getParentFile();

                    // The databases directory may not exist yet on a fresh install, so it is
                    // created before the file is written.
                    if (!databaseParentDir.exists()) {
                        databaseParentDir.mkdirs();
                    }

                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    }

                    inputStream = connection.getInputStream();
                    fileOutputStream = new FileOutputStream(destinationFile);

                    // Copies in 4 KiB chunks and checks for cancellation between chunks, so a
                    // cancel takes effect after at most one more read.
                    byte[] data = new byte[4096];
                    int count;

                    while ((count = inputStream.read(data)) != -1) {
                        if (isCancelled()) {
                            inputStream.close();
                            return null;
                        }

                        fileOutputStream.write(data, 0, count);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    returnMessage = e.toString();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }

                    if (connection != null) connection.disconnect();
                }
                return returnMessage;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    Log.d("The Vault", "WishList - Download failed");
                } else {
                    initializeVoltronDatabase(context);
                    parseWishListFileAndPopulateVoltronDatabase(context);
                }
            }
        }.execute(getWishListUrl(context));
    }

    /**
     * Deletes any existing database and recreates the wishlist table with an item hash index. It
     * must run before the parse, which refuses to start when the .db file is missing. It runs on
     * the thread that calls it, here the main thread from onPostExecute.
     */
    private void initializeVoltronDatabase(Context context) {
        File dbFile = context.getDatabasePath("voltron.db");

        if (dbFile.exists()) {
            dbFile.delete();
        }

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

        db.execSQL("CREATE TABLE IF NOT EXISTS wishlist (" +
                "item_hash INTEGER NOT NULL, " +
                "perk_combo TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_item_hash ON wishlist(item_hash);");
        db.close();
    }

    /**
     * Parses the text file on a new single-thread executor and inserts every accepted line through
     * one prepared statement inside a single transaction, which keeps the insert loop fast and
     * lets a failure roll back the whole batch. The text file is deleted afterwards in every case,
     * and the saved version advances only after a successful parse.
     */
    private void parseWishListFileAndPopulateVoltronDatabase(Context context) {
        Executors.newSingleThreadExecutor().execute(() -> {

            File txtFile = context.getDatabasePath("voltron.txt");
            File dbFile = context.getDatabasePath("voltron.db");

            if (!txtFile.exists() || !dbFile.exists()) {
                Log.d("The Vault", "WishList - voltron .txt or .db file not found.");
                return;
            }

            SQLiteDatabase db = null;
            BufferedReader reader = null;
            boolean isParsed = false;

            try {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                reader = new BufferedReader(new FileReader(txtFile));

                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement(
                        "INSERT INTO wishlist (item_hash, perk_combo) VALUES (?, ?)"
                );

                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines with this exact prefix are imported; every other line in the file
                    // is ignored.
                    if (line.startsWith("dimwishlist:item=")) {
                        try {
                            // Anything after '#' is cut off before splitting, so trailing notes do
                            // not end up in the perk combination.
                            int poundIndex = line.indexOf('#');
                            if (poundIndex != -1) {
                                line = line.substring(0, poundIndex);
                            }

                            // Splitting on ':', '=' and '&' turns
                            // "dimwishlist:item=123&perks=1,2,3" into [dimwishlist, item, 123,
                            // perks, 1,2,3]. Index 2 is the item hash and index 4 the
                            // comma-separated perk list that getGodRollMatch later splits.
                            String[] parts = line.split("[:=&]");

                            // Lines with fewer than five pieces lack a perk list and are skipped.
                            // A bad number is caught per line, so one malformed entry does not
                            // abort the import.
                            if (parts.length < 5) continue;

                            long itemHash = Long.parseLong(parts[2]);
                            String combo = parts[4];

                            stmt.bindLong(1, itemHash);
                            stmt.bindString(2, combo);
                            stmt.executeInsert();
                            stmt.clearBindings();

                        } catch (Exception lineEx) {
                            Log.d("The Vault", "WishList - Failed to parse line: " + line, lineEx);
                        }
                    }
                }

                // Marks the transaction for commit. If an exception skips this, endTransaction in
                // finally rolls back and the table stays empty.
                db.setTransactionSuccessful();
                isParsed = true;

            } catch (Exception e) {
                Log.d("The Vault", "WishList - Error while parsing voltron.txt", e);
            } finally {
                try {
                    if (reader != null) reader.close();
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                    if (txtFile.exists()) {
                        txtFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The version is saved only after a complete parse, so a failed import leaves
                // shouldDownloadWishListFile asking for the file again when a newer version is
                // announced.
                if (isParsed) {
                    setSavedWishListVersion(context);
                }
                Log.d("The Vault", "WishList - New wish list db is ready to use.");
            }
        });
    }

    /**
     * Returns the first stored perk set for this item hash that is fully contained in the given
     * perks. Example: with given perks {1,2,3,9}, a stored "1,2,3" matches and comes back as
     * {1,2,3}, while "1,4" does not. The result is null when the database is missing, nothing
     * matches, or any error occurs, including a non-numeric perk id in a row.
     */
    public Set<Long> getGodRollMatch(Context context, long itemHash, Set<Long> combo) {
        File dbFile = context.getDatabasePath("voltron.db");

        if (!dbFile.exists()) {
            Log.d("The Vault", "WishList - voltron.db not found.");
            return null;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // Opened read-only and closed again on every call, so each lookup pays the open cost
            // but never holds the database between calls.
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            String query = "SELECT perk_combo FROM wishlist WHERE item_hash = ?";
            cursor = db.rawQuery(query, new String[]{ String.valueOf(itemHash)});

            while (cursor.moveToNext()) {
                String perkCombo = cursor.getString(0);
                String[] perksArray = perkCombo.split(",");

                Set<Long> perkSet = Arrays.stream(perksArray)
                        .map(Long::parseLong)
                        .collect(Collectors.toSet());

                if (combo.containsAll(perkSet)) {
                    return perkSet;
                }
            }
        } catch (Exception e) {
            Log.d("The Vault", "WishList - Error querying voltron.db", e);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return null;
    }

    /**
     * If the database file is missing, a download is requested whenever a URL is configured,
     * whatever the versions say. Otherwise it downloads only when the announced version exceeds
     * the saved one; the defaults of 1 and 0 make a fresh install download once.
     */
    public boolean shouldDownloadWishListFile(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String wishListUrl = getWishListUrl(context);
        int newVersion = (int) reader.getLong("v2_android_wish_list_version", 1L);
        int savedVersion = reader.getInt("pref_saved_wish_list_version", 0);

        if (!context.getDatabasePath("voltron.db").exists()) {
            Log.d("The Vault", "WishList - voltron.db missing, forcing download.");
            return !wishListUrl.isEmpty();
        }

        return newVersion > savedVersion && !wishListUrl.equals("");
    }

    public String getWishListUrl(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return reader.getString("v2_android_wish_list_url", "");
    }

    /**
     * Copies the announced version into the saved-version preference, so
     * shouldDownloadWishListFile answers false until a higher version is announced.
     */
    public void setSavedWishListVersion(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = reader.edit();
        editor.putInt("pref_saved_wish_list_version", (int) reader.getLong("v2_android_wish_list_version", 1L));
        editor.commit();
    }

    /**
     * Free space on the data partition in whole megabytes, truncated: 1,610,612,736 bytes gives
     * 1536.
     */
    public long getAvailableDataSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (stat.getBlockSizeLong() * stat.getAvailableBlocksLong());
        long megAvailable = bytesAvailable / (1024 * 1024);
        return megAvailable;
    }

    /**
     * Performs a single read of the v2/traitToEnhancedTrait node in the Firebase Realtime
     * Database. A successful snapshot is handed to the background parser, while a cancelled read
     * is only logged.
     */
    public void updateTraitToEnhancedTraitMap(Context context) {
        Log.d("The Vault", "EnhancedTraitsMap - Downloading new map.");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();

        databaseReference.child("v2").child("traitToEnhancedTrait").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                parseTraitToEnhancedTraitMap(context, dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("The Vault", "onCancelled: " + databaseError.toException());
            }
        });
    }

    /**
     * The old file is deleted first. The snapshot's base-id keys are inverted into an enhanced-id
     * to base-id map; for example {"100": 200} becomes {"200": 100}, and when two bases share an
     * enhanced id the later one wins. The map is written as JSON, the version recorded, and the
     * file loaded into DataStorage. Any failure, such as a null snapshot value or a non-numeric
     * key, is logged and leaves no file.
     */
    private void parseTraitToEnhancedTraitMap(Context context, DataSnapshot dataSnapshot) {
        Executors.newSingleThreadExecutor().execute(() -> {
            File jsonFile = new File(context.getFilesDir(), "trait_to_enhanced_map.json");

            if (jsonFile.exists()) {
                jsonFile.delete();
            }

            try {
                Map<String, Object> firebaseData = (Map<String, Object>) dataSnapshot.getValue();
                Map<String, Long> reversedMap = new HashMap<>();

                for (Map.Entry<String, Object> entry : firebaseData.entrySet()) {
                    Long base = Long.parseLong(entry.getKey());
                    String enhanced = String.valueOf(entry.getValue());
                    reversedMap.put(enhanced, base);
                }

                String jsonString = new JSONObject(reversedMap).toString();

                try (FileOutputStream fos = new FileOutputStream(jsonFile)) {
                    fos.write(jsonString.getBytes(StandardCharsets.UTF_8));
                    fos.flush();
                }

                // The version is recorded only after the file is fully written, so a failed write
                // leaves the update pending for the next check.
                setSavedTraitToEnhancedTraitMapVersion(context);
                loadTraitToEnhancedTraitMap(context);

            } catch (Exception e) {
                Log.d("The Vault", "EnhancedTraitsMap - Failed to write reversed JSON.", e);
            }
        });
    }

    /**
     * Parses the JSON file with Gson into a String to Long map and replaces DataStorage's trait
     * map with it. A missing or unreadable file leaves the stored map unchanged. It runs on the
     * caller's thread, which is the executor thread when called from the parser.
     */
    public void loadTraitToEnhancedTraitMap(Context context) {
        File jsonFile = new File(context.getFilesDir(), "trait_to_enhanced_map.json");

        if (!jsonFile.exists()) {
            Log.d("The Vault", "EnhancedTraitsMap - trait_to_enhanced_map.json not found.");
            return;
        }

        try (FileReader reader = new FileReader(jsonFile)) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Long>>() {}.getType();
            HashMap<String, Long> loadedMap = gson.fromJson(reader, type);

            mDataStorage.setTraitToEnhancedTraitMap(loadedMap);

            Log.d("The Vault", "EnhancedTraitsMap - trait_to_enhanced_map loaded.");

        } catch (Exception e) {
            Log.d("The Vault", "EnhancedTraitsMap - Failed to read trait_to_enhanced_map.json", e);
        }
    }

    /**
     * Both versions default to 0, so no update is requested until a positive version is announced
     * in preferences.
     */
    public boolean shouldUpdateTraitToEnhancedTraitMap(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        int newVersion = (int) reader.getLong("v2_android_enhanced_trait_map_version", 0);
        int currentVersion = reader.getInt("pref_saved_trait_map_version", 0);

        return newVersion > currentVersion;
    }

    public void setSavedTraitToEnhancedTraitMapVersion(Context context) {
        SharedPreferences reader = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = reader.edit();
        editor.putInt("pref_saved_trait_map_version", (int) reader.getLong("v2_android_enhanced_trait_map_version", 0));
        editor.commit();
    }

    /**
     * Builds the consent request with the under-age tag explicitly set to false; the context
     * argument is not used.
     */
    public ConsentRequestParameters getConsentParams(Context context) {
        return new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
    }

    /**
     * An activity already resumed runs the action via runOnUiThread, which executes immediately
     * when called on the UI thread. Otherwise a one-shot observer waits for the next onResume. If
     * the activity is destroyed before resuming, the action never runs.
     */
    public void runAfterActivityResumed(AppCompatActivity activity, Runnable action) {
        Lifecycle.State currentState = activity.getLifecycle().getCurrentState();

        if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.runOnUiThread(action);
            return;
        }

        DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                // The observer removes itself before running the action, so later resumes do not
                // run it again.
                activity.getLifecycle().removeObserver(this);
                activity.runOnUiThread(action);
            }
        };

        activity.getLifecycle().addObserver(observer);
    }

    /**
     * Tiers 2 to 5 map to frame drawables; any other tier returns -1, which setItemOverlays treats
     * as no frame.
     */
    public int getGearTierResourceId(int gearTier) {
        switch (gearTier) {
            case 2:
                return R.drawable.gear_tier_2;
            case 3:
                return R.drawable.gear_tier_3;
            case 4:
                return R.drawable.gear_tier_4;
            case 5:
                return R.drawable.gear_tier_5;
            default:
                return -1;
        }
    }
}
