/*
 * Shows the selected character's loadouts in two lists and lets the user switch between characters
 * and equip their highest-power gear. In-game loadouts come asynchronously from InventoryCalls
 * into mLoadoutsMap, keyed by character id. Vault loadout names are read from a Gson-encoded map
 * in shared preferences. Switching character cross-fades between two alternating sets of banner,
 * emblem and detail views, tracked by mActiveEmblemImageViewIndex, then re-filters both lists for
 * the new mSelectedCharacterIndex. Equip for Max Power runs a synchronous chain: group items by
 * bucket and tier, keep the best per tier, enumerate combinations with at most one exotic, split
 * into transfer and equip lists, call the API, then recompute the power shown. When the activity
 * finishes it returns result 401 with shouldRefreshInventory so the caller knows whether the
 * inventory changed.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutBucketInfo;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.MaxPowerCombinationInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.WriteCommentDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts.VaultLoadoutsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Screen that holds per-character loadout state; edits are made in InGameLoadoutsActivity (request
 * 500) and VaultLoadoutsActivity (request 600), and their results are merged back in
 * onActivityResult.
 */
public class LoadoutsActivity extends AppCompatActivity
{
    /**
     * Shared singleton; the characters list and the player and vault items map are both read from
     * it, and recalculatePowerLevel writes the new power into the CharacterInfo objects of that
     * list.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Created in setReferences; every API call in this screen issues a request on it and then
     * registers the matching result listener on it.
     */
    private InventoryCalls mInventoryCalls;

    /**
     * Indexed by mSelectedCharacterIndex; setCharacterEmblems only lays out emblems for lists of
     * one to three characters.
     */
    private ArrayList<CharacterInfo> mCharactersList;

    /**
     * Character id to that character's in-game loadouts, where list position equals loadout index
     * minus one; it stays null until the first successful fetch.
     */
    private HashMap<String, ArrayList<LoadoutFullDefinition>> mLoadoutsMap;
    /**
     * Hash to colour url, icon url and loadout name, taken from the same response as mLoadoutsMap;
     * used to randomise new loadouts and passed on to InGameLoadoutsActivity.
     */
    private HashMap<Long, String> mColorDefinitionMap, mIconDefinitionMap, mNameDefinitionMap;

    /**
     * Built lazily on the first successful fetch, so it is null before that; every later fetch
     * only swaps its data.
     */
    private InGameLoadoutsRecyclerAdapter mInGameLoadoutsRecyclerAdapter;
    private VaultLoadoutsRecyclerAdapter mVaultLoadoutsRecyclerAdapter;

    private SharedPreferences mSharedPreferences;

    /**
     * Loading indicator shown until the first successful in-game loadouts response hides it and
     * reveals the scroll view.
     */
    private LinearLayout mLinearLayoutProgress;

    /**
     * Power text views of both alternating detail sets; they are looked up again on every
     * setCharacterDetails call, so recalculatePowerLevel can write to whichever set is active.
     */
    private TextView mTextViewPowerValue1, mTextViewPowerValue2, mTextViewMaxPowerButton;

    private SwipeRefreshLayout mSwipeRefreshLayoutLoadouts;

    private NestedScrollView mNestedScrollViewLoadouts;

    /**
     * mActiveEmblemImageViewIndex is 1 or 2 and names the view set currently visible; it flips on
     * every character switch so the two sets take turns fading in and out.
     */
    private int mSelectedCharacterIndex = 0, mActiveEmblemImageViewIndex = 1;

    /**
     * canMakeApiCall blocks repeated max-power requests while one is running;
     * shouldRefreshInventory, once set to true, is handed back to the caller in finishActivity.
     */
    private boolean canMakeApiCall = true, shouldRefreshInventory = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadouts);

        // Everything below reads the characters list and items map from DataStorage, so when the
        // singleton is gone the user is sent back to log in instead of building the screen.
        if (!mCommonFunctions.isSingletonDestroyed())
        {
            drawBehindStatusBar();

            setBackButton();

            // Must run before the banner, emblem and details steps, because they read
            // mCharactersList and findViewById results it stores.
            setReferences();

            setCharacterBanners(true);

            setCharacterEmblems();

            setCharacterDetails(true);

            setSeparators();

            setSwipeRefreshLayout();

            setEquipForMaxPowerButton();

            setAddNewVaultLoadoutButton();

            // Asynchronous; the progress layout stays visible until its listener reports success,
            // whereas getVaultLoadouts fills its list at once from preferences.
            getInGameLoadouts();

            getVaultLoadouts();

            setBackPressListener();
        }
        else
        {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    private void drawBehindStatusBar()
    {
        // Lets the layout extend under the system bars; the listener below then pushes the main
        // layout in by the bar insets and grows the banners by the top inset so they still fill
        // the space behind the status bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener((LinearLayout) findViewById(R.id.linear_layout_loadouts_main), (view, windowInsets) ->
        {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply the system bar insets as margins on all four sides of the view
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            view.setLayoutParams(mlp);

            // Runs on every inset dispatch, so the banner height follows the current status bar
            // height.
            setEmblemBannerHeight(insets.top);

            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Sets both banner views to the same height, 60dp converted to pixels plus the status bar
     * inset, so whichever set is visible looks the same; for example 180px plus a 72px inset gives
     * 252px.
     */
    private void setEmblemBannerHeight(int statusBarHeight)
    {
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_loadouts_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_loadouts_character_banner_2);

        simpleDraweeViewCharacterBanner1.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 60)+statusBarHeight;
        simpleDraweeViewCharacterBanner1.requestLayout();
        simpleDraweeViewCharacterBanner2.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 60)+statusBarHeight;
        simpleDraweeViewCharacterBanner2.requestLayout();
    }

    private void setBackButton()
    {
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_loadouts_back_button);

        // The on-screen back button and the system back press both go through finishActivity, so
        // the refresh flag is always returned.
        linearLayoutBackButton.setOnClickListener(view -> finishActivity());
    }

    private void setReferences()
    {
        mInventoryCalls = new InventoryCalls(this);

        // Same preferences file that getVaultLoadoutNamesList reads the saved vault loadouts from.
        mSharedPreferences = getSharedPreferences("user_preferences", MODE_PRIVATE);

        mCharactersList = mDataStorage.getCharactersList();

        mLinearLayoutProgress = findViewById(R.id.linear_layout_loadouts_progress);

        mSwipeRefreshLayoutLoadouts = findViewById(R.id.swipe_refresh_layout_loadouts);

        mNestedScrollViewLoadouts = findViewById(R.id.nested_scroll_view_loadouts);
    }

    /**
     * On first open only view set 1 is filled; on later calls the active set fades out and the
     * other set is loaded for mSelectedCharacterIndex and faded in, and
     * mActiveEmblemImageViewIndex is flipped to match.
     */
    private void setCharacterBanners(boolean isFirstOpen)
    {
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_loadouts_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_loadouts_character_banner_2);

        ImageView imageViewCharacterEmblem1 = findViewById(R.id.image_view_loadouts_character_emblem_1);
        ImageView imageViewCharacterEmblem2 = findViewById(R.id.image_view_loadouts_character_emblem_2);

        FrameLayout frameLayoutCharacterDetails1 = findViewById(R.id.frame_layout_loadouts_character_details_1);
        FrameLayout frameLayoutCharacterDetails2 = findViewById(R.id.frame_layout_loadouts_character_details_2);

        if (isFirstOpen)
        {
            // Two images per character: the overlay emblem goes into the emblem ImageView and the
            // background-only emblem into the banner drawee; both paths are relative and get the
            // site root prefixed.
            String urlEmblemIncomplete = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();

            String urlEmblemJustBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

            mCommonFunctions.loadImageWithFade(this, urlEmblemIncomplete, 200, imageViewCharacterEmblem1);

            // Fades the banner in once the first image arrives, then installs a new controller for
            // the same URI without this listener, so the fade-in is not run again later on that
            // view.
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>()
            {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
                {
                    // Disable alpha fade animation
                    simpleDraweeViewCharacterBanner1.setAlpha(0f);

                    simpleDraweeViewCharacterBanner1.animate().setDuration(200)
                            .alpha(1f)
                            .setListener(null);

                    final AbstractDraweeController controllerNew =
                    Fresco.newDraweeControllerBuilder()
                            .setUri("https://www.bungie.net" + urlEmblemJustBackground)
                            .setControllerListener(null)
                            .build();

                    simpleDraweeViewCharacterBanner1.setController(controllerNew);
                }

                @Override
                public void onFailure(String id, Throwable throwable)
                {}
            };

            // The first controller carries the fade listener; a failed load leaves the banner as
            // it is, since onFailure does nothing.
            final AbstractDraweeController controller =
            Fresco.newDraweeControllerBuilder()
                    .setUri("https://www.bungie.net" + urlEmblemJustBackground)
                    .setControllerListener(baseControllerListener)
                    .build();

            simpleDraweeViewCharacterBanner1.setController(controller);

            // Shift the photo to the left a bit to center it properly
            PointF pointF = new PointF(0.3f, 0.5f);

            // A focus point of x 0.3 and y 0.5 makes the crop keep a spot 30 percent from the left
            // edge, vertically centred, in view.
            simpleDraweeViewCharacterBanner1.getHierarchy().setActualImageFocusPoint(pointF);
        }
        else
        {
            Animator.AnimatorListener animatorFadeOutListener;

            final ImageView imageViewToFadeIn;
            final ImageView imageViewToFadeOut;

            final SimpleDraweeView simpleDraweeViewToFadeIn;
            final SimpleDraweeView simpleDraweeViewToFadeOut;

            final FrameLayout frameLayoutToFadeIn;
            final FrameLayout frameLayoutToFadeOut;

            // The index is flipped here, before any animation or delayed work runs, so
            // setCharacterDetails inside the delayed block writes into the set that is fading in.
            if (mActiveEmblemImageViewIndex == 1)
            {
                imageViewToFadeIn = imageViewCharacterEmblem2;
                imageViewToFadeOut = imageViewCharacterEmblem1;

                simpleDraweeViewToFadeIn = simpleDraweeViewCharacterBanner2;
                simpleDraweeViewToFadeOut = simpleDraweeViewCharacterBanner1;

                frameLayoutToFadeIn = frameLayoutCharacterDetails2;
                frameLayoutToFadeOut = frameLayoutCharacterDetails1;

                mActiveEmblemImageViewIndex = 2;
            }
            else
            {
                imageViewToFadeIn = imageViewCharacterEmblem1;
                imageViewToFadeOut = imageViewCharacterEmblem2;

                simpleDraweeViewToFadeIn = simpleDraweeViewCharacterBanner1;
                simpleDraweeViewToFadeOut = simpleDraweeViewCharacterBanner2;

                frameLayoutToFadeIn = frameLayoutCharacterDetails1;
                frameLayoutToFadeOut = frameLayoutCharacterDetails2;

                mActiveEmblemImageViewIndex = 1;
            }

            // Each fade-out listener pins alpha to 0 when the animation ends; the shared variable
            // is reassigned three times, but each animate() call has already taken its own
            // listener before the next assignment.
            animatorFadeOutListener = new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Disable alpha fade animation
                    imageViewToFadeOut.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            };

            // All three outgoing views fade over 180ms at the same time.
            imageViewToFadeOut.animate().alpha(0f)
                    .setDuration(180)
                    .setListener(animatorFadeOutListener);

            animatorFadeOutListener = new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Disable alpha fade animation
                    simpleDraweeViewToFadeOut.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            };

            simpleDraweeViewToFadeOut.animate().alpha(0f)
                    .setDuration(180)
                    .setListener(animatorFadeOutListener);

            animatorFadeOutListener = new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Disable alpha fade animation
                    frameLayoutToFadeOut.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            };

            frameLayoutToFadeOut.animate().alpha(0f)
                    .setDuration(180)
                    .setListener(animatorFadeOutListener);

            // Load and fade in the new character's views shortly after the fade out starts
            new Handler().postDelayed(() ->
            {
                // Runs 20ms later on the Handler's looper and reads mSelectedCharacterIndex at
                // that moment, so it loads the character chosen by the click that started this
                // switch.
                String urlEmblemIncomplete = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();

                String urlEmblemJustBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

                // noFade turns off Picasso's own fade so only the alpha animation below runs, and
                // it starts only after the emblem has loaded; a load error leaves the view
                // transparent.
                Picasso.with(this).load("https://www.bungie.net" + urlEmblemIncomplete).noFade().into(imageViewToFadeIn, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Animator.AnimatorListener animatorFadeInListener = new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // Disable alpha fade animation
                                imageViewToFadeIn.setAlpha(1f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator)
                            {

                            }
                        };

                        imageViewToFadeIn.animate().alpha(1f).setDuration(180).setListener(animatorFadeInListener);
                    }

                    @Override
                    public void onError()
                    {

                    }
                });

                // Same pattern as the first-open banner: fade in on the first final image, then
                // swap to a controller without a listener once the fade ends.
                BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>()
                {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
                    {
                        Animator.AnimatorListener animatorFadeInListener = new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // Disable alpha fade animation
                                simpleDraweeViewToFadeIn.setAlpha(1f);

                                final AbstractDraweeController controllerNew =
                                Fresco.newDraweeControllerBuilder()
                                        .setUri("https://www.bungie.net" + urlEmblemJustBackground)
                                        .setControllerListener(null)
                                        .build();

                                simpleDraweeViewToFadeIn.setController(controllerNew);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator)
                            {

                            }
                        };

                        simpleDraweeViewToFadeIn.animate().alpha(1f).setDuration(180).setListener(animatorFadeInListener);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable)
                    {}
                };

                final AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri("https://www.bungie.net" + urlEmblemJustBackground)
                        .setControllerListener(baseControllerListener)
                        .build();

                simpleDraweeViewToFadeIn.setController(controller);

                // Shift the photo to the left a bit to center it properly
                PointF pointF = new PointF(0.3f, 0.5f);

                simpleDraweeViewToFadeIn.getHierarchy().setActualImageFocusPoint(pointF);

                // The details frame fades in right away, without waiting for the images, after its
                // text has been filled by setCharacterDetails.
                Animator.AnimatorListener animatorFadeInListenerNext = new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Disable alpha fade animation
                        frameLayoutToFadeIn.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                };

                // Writes into the set picked by mActiveEmblemImageViewIndex, which was flipped
                // above, so the incoming frame shows the new character.
                setCharacterDetails(false);

                frameLayoutToFadeIn.animate().alpha(1f)
                        .setDuration(180)
                        .setListener(animatorFadeInListenerNext);

            }, 20);
        }
    }

    /**
     * Fonts and the power icon tint are set on both sets only on first open; later calls just fill
     * the active set's class icon, power and race-class text.
     */
    @SuppressLint("SetTextI18n")
    private void setCharacterDetails(boolean isFirstOpen)
    {
        mTextViewPowerValue1 = findViewById(R.id.text_view_loadouts_power_value_1);
        TextView textViewRaceClass1 = findViewById(R.id.text_view_loadouts_character_race_class_1);
        ImageView imageViewClassIcon1 = findViewById(R.id.image_view_loadouts_class_icon_1);
        ImageView imageViewPowerIcon1 = findViewById(R.id.image_view_loadouts_power_icon_1);

        mTextViewPowerValue2 = findViewById(R.id.text_view_loadouts_power_value_2);
        TextView textViewRaceClass2 = findViewById(R.id.text_view_loadouts_character_race_class_2);
        ImageView imageViewClassIcon2 = findViewById(R.id.image_view_loadouts_class_icon_2);
        ImageView imageViewPowerIcon2 = findViewById(R.id.image_view_loadouts_power_icon_2);

        if (isFirstOpen)
        {
            mTextViewPowerValue1.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewRaceClass1.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewPowerIcon1.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);

            mTextViewPowerValue2.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewRaceClass2.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewPowerIcon2.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);
        }

        CharacterInfo characterInfo = mCharactersList.get(mSelectedCharacterIndex);

        // Race and class joined with a space and uppercased below, so race "Human" and class
        // "Hunter" display as "HUMAN HUNTER".
        String raceClassType = characterInfo.getRaceType() + " " + characterInfo.getClassType();

        // Only the active set is written; the hidden set keeps the previous character's values
        // until its next turn.
        if (mActiveEmblemImageViewIndex == 1)
        {
            imageViewClassIcon1.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));

            mTextViewPowerValue1.setText(String.valueOf(characterInfo.getPowerLevel()));

            textViewRaceClass1.setText(raceClassType.toUpperCase());
        }
        else
        {
            imageViewClassIcon2.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));

            mTextViewPowerValue2.setText(String.valueOf(characterInfo.getPowerLevel()));

            textViewRaceClass2.setText(raceClassType.toUpperCase());
        }
    }

    /**
     * Emblem slots beyond the number of characters are hidden; each slot's click passes its fixed
     * index to handleCharacterClick together with all three emblem views so their borders can be
     * reset.
     */
    private void setCharacterEmblems()
    {
        LinearLayout linearLayoutCharacter1Emblem = findViewById(R.id.linear_layout_loadouts_char_1_emblem);
        LinearLayout linearLayoutCharacter2Emblem = findViewById(R.id.linear_layout_loadouts_char_2_emblem);
        LinearLayout linearLayoutCharacter3Emblem = findViewById(R.id.linear_layout_loadouts_char_3_emblem);

        ImageView imageViewCharacter1Emblem = findViewById(R.id.image_view_loadouts_char_1_emblem);
        ImageView imageViewCharacter2Emblem = findViewById(R.id.image_view_loadouts_char_2_emblem);
        ImageView imageViewCharacter3Emblem = findViewById(R.id.image_view_loadouts_char_3_emblem);

        // A list size other than 1, 2 or 3 loads no emblem and leaves all three slots visible.
        switch (mCharactersList.size())
        {
            case 1:
            {
                linearLayoutCharacter2Emblem.setVisibility(View.GONE);
                linearLayoutCharacter3Emblem.setVisibility(View.GONE);

                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);
            }
            break;

            case 2:
            {
                linearLayoutCharacter3Emblem.setVisibility(View.GONE);

                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacter2Emblem);
            }
            break;

            case 3:
            {
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacter2Emblem);
                loadCharacterEmblemIcon(2, mCharactersList.get(2).getEmblemIcon(), imageViewCharacter3Emblem);
            }
            break;
        }

        linearLayoutCharacter1Emblem.setOnClickListener(view -> handleCharacterClick(0, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem));

        linearLayoutCharacter2Emblem.setOnClickListener(view -> handleCharacterClick(1, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem));

        linearLayoutCharacter3Emblem.setOnClickListener(view -> handleCharacterClick(2, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem));
    }

    /**
     * The border is added only once Picasso has loaded the icon, chosen by comparing
     * characterIndex with the selection at that moment; a failed load leaves no border.
     */
    private void loadCharacterEmblemIcon(final int characterIndex, String iconUrl, final ImageView imageView)
    {
        Picasso.with(this).load("https://www.bungie.net" + iconUrl).into(imageView, new Callback()
        {
            @Override
            public void onSuccess()
            {
                if (characterIndex == mSelectedCharacterIndex)
                {
                    imageView.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_selected));
                }
                else
                {
                    imageView.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_not_selected));
                }
            }

            @Override
            public void onError()
            {

            }
        });
    }

    private void handleCharacterClick (int characterIndex, ImageView imageViewCharacter1Emblem, ImageView imageViewCharacter2Emblem, ImageView imageViewCharacter3Emblem)
    {
        // A tap on the already selected character does nothing, so no animation or reload starts
        // for it.
        if (characterIndex != mSelectedCharacterIndex)
        {
            mSelectedCharacterIndex = characterIndex;

            // Reset the borders of all emblems to not selected
            imageViewCharacter1Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_not_selected));
            imageViewCharacter2Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_not_selected));
            imageViewCharacter3Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_not_selected));

            // Add new border image to the selected emblem
            switch (mSelectedCharacterIndex)
            {
                case 0:
                {
                    imageViewCharacter1Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_selected));
                }
                break;

                case 1:
                {
                    imageViewCharacter2Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_selected));
                }
                break;

                case 2:
                {
                    imageViewCharacter3Emblem.setBackground(ContextCompat.getDrawable(LoadoutsActivity.this, R.drawable.border_character_selected));
                }
                break;
            }

            // Banner cross-fade and list reload run side by side; both read
            // mSelectedCharacterIndex, which is already updated above.
            setCharacterBanners(false);

            animateAndReload();
        }
    }

    /**
     * Dims the lists to half opacity over 100ms and, when that ends, swaps in the new character's
     * data and fades back to full opacity.
     */
    private void animateAndReload()
    {
        Animator.AnimatorListener animatorFadeOutListener;

        animatorFadeOutListener = new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Update in-game loadouts list
                if (mInGameLoadoutsRecyclerAdapter != null)
                {
                    // The adapter is non-null only after a successful fetch has stored
                    // mLoadoutsMap, so this lookup never runs before the map exists.
                    mInGameLoadoutsRecyclerAdapter.updateValues(getInGameLoadoutsList());
                }

                // Update vault loadouts list
                if (mVaultLoadoutsRecyclerAdapter != null)
                {
                    // Vault names are read again from preferences for the newly selected
                    // character.
                    mVaultLoadoutsRecyclerAdapter.updateValues(getVaultLoadoutNamesList());
                }

                // Fade the NestedScrollView back in
                mNestedScrollViewLoadouts.animate().alpha(1f).setDuration(100).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        };

        mNestedScrollViewLoadouts.animate().alpha(0.5f).setDuration(100).setListener(animatorFadeOutListener);
    }

    private void setSeparators()
    {
        TextView textViewInGameLoadoutsSeparator = findViewById(R.id.text_view_in_game_loadouts_separator);
        TextView textViewVaultLoadoutsSeparator = findViewById(R.id.text_view_vault_loadouts_separator);

        ImageView imageViewInGameLoadoutsHelp = findViewById(R.id.image_view_in_game_loadouts_help);
        ImageView imageViewVaultLoadoutsHelp = findViewById(R.id.image_view_vault_loadouts_help);

        textViewInGameLoadoutsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewVaultLoadoutsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));

        textViewInGameLoadoutsSeparator.setText("IN-GAME LOADOUTS");
        textViewVaultLoadoutsSeparator.setText("THE VAULT LOADOUTS");

        // Only the in-game section mentions the long-press quick equip, which matches the
        // long-click listener set on the in-game adapter.
        imageViewInGameLoadoutsHelp.setOnClickListener(view -> mCommonFunctions.showInfoDialog(this, "IN-GAME LOADOUTS", "You can equip, create and update your in-game loadouts in this section.\n\nTo equip a loadout quickly; tap and hold on its icon below.", "OK"));

        imageViewVaultLoadoutsHelp.setOnClickListener(view -> mCommonFunctions.showInfoDialog(this, "THE VAULT LOADOUTS", "You can equip, create and update your The Vault loadouts in this section.", "OK"));
    }

    private void setSwipeRefreshLayout()
    {
        mSwipeRefreshLayoutLoadouts.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));

        // Set the animation colors
        mSwipeRefreshLayoutLoadouts.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));

        // A pull refreshes only the in-game loadouts; vault loadouts are read from preferences and
        // are not reloaded here.
        mSwipeRefreshLayoutLoadouts.setOnRefreshListener(this::refreshLoadouts);
    }

    /**
     * The 0.5 alpha set here is restored to 1 by the success branch of the in-game loadouts
     * listener.
     */
    private void refreshLoadouts()
    {
        // Dim the loadouts view while the data is reloaded
        mNestedScrollViewLoadouts.animate().alpha(0.5f).setDuration(200).setListener(null);

        getInGameLoadouts();
    }

    private void getInGameLoadouts()
    {
        // Get data from the API
        mInventoryCalls.getInGameLoadouts();

        // Shared by the first load, pull-to-refresh and onResume refreshes; each response stops
        // the spinner whatever the result.
        mInventoryCalls.setInGameLoadoutsListener(inGameLoadoutsInfo ->
        {
            // Stop the refreshing animation
            mSwipeRefreshLayoutLoadouts.setRefreshing(false);

            // On success all four maps are replaced together, so the hash lookups always match the
            // loadouts they came with.
            if (inGameLoadoutsInfo.getResult().equals("success"))
            {
                // Store the returned map and url definitions
                mLoadoutsMap = inGameLoadoutsInfo.getLoadoutsMap();
                mColorDefinitionMap = inGameLoadoutsInfo.getColorDefinitionMap();
                mIconDefinitionMap = inGameLoadoutsInfo.getIconDefinitionMap();
                mNameDefinitionMap = inGameLoadoutsInfo.getNameDefinitionMap();

                setInGameLoadoutsRecyclerView();

                mLinearLayoutProgress.setVisibility(View.GONE);

                mNestedScrollViewLoadouts.setVisibility(View.VISIBLE);

                // Fade the loadouts view back in
                mNestedScrollViewLoadouts.animate().alpha(1f).setDuration(200).setListener(null);
            }
            else
            {
                // On failure the stored maps and lists are kept and only a toast is shown.
                String message = "Bungie.net is down. Please try again later. (Code: " + inGameLoadoutsInfo.getErrorCode() + ")";

                mCommonFunctions.displayToast(this, message, 1, false);
            }
        });
    }

    /**
     * The first call creates the adapter and its listeners; later calls only swap the data, so the
     * listeners are registered once.
     */
    private void setInGameLoadoutsRecyclerView()
    {
        if (mInGameLoadoutsRecyclerAdapter == null)
        {
            RecyclerView recyclerViewInGameLoadouts = findViewById(R.id.recycler_view_in_game_loadouts);

            // Five columns, so loadout tiles wrap into rows of five.
            recyclerViewInGameLoadouts.setLayoutManager(new GridLayoutManager(this, 5));

            mInGameLoadoutsRecyclerAdapter = new InGameLoadoutsRecyclerAdapter(this, getInGameLoadoutsList());

            mInGameLoadoutsRecyclerAdapter.setLoadoutActionsListener((actionCode, loadout) -> actOnLoadoutAction(actionCode, loadout));

            // Any quick equip by long press changes the equipped items, so the caller is told to
            // refresh when this screen closes.
            mInGameLoadoutsRecyclerAdapter.setLongClickEquipListener(() ->
            {
                // A loadout was equipped; the inventory should be refreshed on return
                shouldRefreshInventory = true;
            });

            recyclerViewInGameLoadouts.setAdapter(mInGameLoadoutsRecyclerAdapter);
        }
        else
        {
            mInGameLoadoutsRecyclerAdapter.updateValues(getInGameLoadoutsList());
        }
    }

    /**
     * May return null when mLoadoutsMap has no entry for the selected character id.
     */
    private ArrayList<LoadoutFullDefinition> getInGameLoadoutsList()
    {
        return mLoadoutsMap.get(getSelectedCharacterId());
    }

    /**
     * Action 0 opens the editor and action 1 creates a loadout from the tile; any other code is
     * ignored.
     */
    private void actOnLoadoutAction(int actionCode, LoadoutFullDefinition loadoutFullDefinition)
    {
        if (actionCode == 0)
        {
            // User wants to edit a loadout
            // Transfer control of this process to InGameLoadoutsActivity
            goToInGameLoadoutsActivity(loadoutFullDefinition);
        }
        else if (actionCode == 1)
        {
            // User wants to create a loadout
            createNewLoadout(loadoutFullDefinition);
        }
    }

    /**
     * The three definition maps are HashMaps and so go in as Serializable extras; request code 500
     * routes the result to the in-game branch of onActivityResult.
     */
    private void goToInGameLoadoutsActivity(LoadoutFullDefinition loadout)
    {
        Intent intent = new Intent(LoadoutsActivity.this, InGameLoadoutsActivity.class);

        intent.putExtra("in_game_loadout", loadout);
        intent.putExtra("color_definition_map", mColorDefinitionMap);
        intent.putExtra("name_definition_map", mNameDefinitionMap);
        intent.putExtra("icon_definition_map", mIconDefinitionMap);

        startActivityForResult(intent, 500);
    }

    /**
     * The passed loadout object itself gets the random colour, name and icon, so the success toast
     * and addLoadout both see the values that were sent to the snapshot call.
     */
    private void createNewLoadout(LoadoutFullDefinition loadout)
    {
        // Add a random color, name and icon to this loadout and snapshot it
        mInventoryCalls.snapshotLoadout(getRandomizedLoadoutIdentifiers(loadout));

        mInventoryCalls.setActionResultListener(actionResult ->
        {
            if (actionResult.getResult().equals("success"))
            {
                // Uses the randomly chosen name, not any earlier name of this slot.
                String message = "Loadout \"" + loadout.getLoadoutName() + "\" is created successfully.";

                mCommonFunctions.displayToast(this, message, 0, true);

                // Update the recycler view item with the new loadout icon, name and color
                addLoadout(loadout);
            }
            else
            {
                mCommonFunctions.displayToast(this, "Failed to create loadout.", 1, false);
            }
        });
    }

    /**
     * Each of the colour, name and icon is drawn on its own from its definition map and written
     * into the loadout along with its url or name; every map must be non-empty, because a zero
     * size is an invalid bound for nextInt.
     */
    private LoadoutFullDefinition getRandomizedLoadoutIdentifiers(LoadoutFullDefinition loadout)
    {
        // Key sets are copied into lists so a random position can pick a hash.
        ArrayList<Long> colorHashes = new ArrayList<>(mColorDefinitionMap.keySet());
        ArrayList<Long> nameHashes = new ArrayList<>(mNameDefinitionMap.keySet());
        ArrayList<Long> iconHashes = new ArrayList<>(mIconDefinitionMap.keySet());

        // Generate random indexes
        int colorIndex = getRandomIndex(0, colorHashes.size());
        int nameIndex = getRandomIndex(0, nameHashes.size());
        int iconIndex = getRandomIndex(0, iconHashes.size());

        // Get random indexes' items
        long colorHash = colorHashes.get(colorIndex);
        long nameHash = nameHashes.get(nameIndex);
        long iconHash = iconHashes.get(iconIndex);

        // Add random elements to this loadout
        loadout.setColorHash(colorHash);
        loadout.setColorUrl(mColorDefinitionMap.get(colorHash));

        loadout.setNameHash(nameHash);
        loadout.setLoadoutName(mNameDefinitionMap.get(nameHash));

        loadout.setIconHash(iconHash);
        loadout.setIconUrl(mIconDefinitionMap.get(iconHash));

        return loadout;
    }

    /**
     * Returns a value in [min, max); with min 0 and max 5, nextInt(5) gives 0 to 4 and adding 0
     * keeps it there.
     */
    private int getRandomIndex(int min, int max)
    {
        Random random = new Random();

        return random.nextInt(max - min) + min;
    }

    /**
     * Turns a just-snapshotted slot into a filled, unlocked loadout holding the items the
     * character has equipped now, then replaces the list entry at the slot's position.
     */
    private void addLoadout(LoadoutFullDefinition loadout)
    {
        // Change the empty and locked booleans
        loadout.setEmpty(false);
        loadout.setLocked(false);

        // Add the instance ids of this loadout's items
        loadout.setInstanceIdsList(getEquippedItemIdsList(loadout));

        // Replace the item with the same character id and loadout index
        mLoadoutsMap.get(loadout.getCharacterId()).remove(loadout.getLoadoutIndex() - 1);
        // Loadout indexes start at 1 and list positions at 0, so index 3 goes to position 2;
        // removing before adding keeps the list size the same.
        mLoadoutsMap.get(loadout.getCharacterId()).add(loadout.getLoadoutIndex() - 1, loadout);

        // Only the changed tile is redrawn.
        mInGameLoadoutsRecyclerAdapter.updateLoadout(loadout.getLoadoutIndex() - 1);
    }

    /**
     * Collects at most one instance id for each of nine buckets, subclass first, then the three
     * weapon buckets, then the five armour buckets; when DataStorage holds no items map the list
     * comes back empty.
     */
    private ArrayList<String> getEquippedItemIdsList(final LoadoutFullDefinition loadout)
    {
        ArrayList<String> equippedItemIdsList = new ArrayList<>();

        // Get the saved player and vault items map
        final HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMapFinal = mDataStorage.getPlayerAndVaultItemsMap();

        if (playerAndVaultItemsMapFinal != null)
        {
            // Get the bucket items map of this character
            HashMap<String, ArrayList<ItemFullDefinition>> bucketItemsMap = playerAndVaultItemsMapFinal.get(loadout.getCharacterId());

            // Looks up the bucket lists of the loadout's own character; a bucket missing from the
            // map returns null and is skipped by checkAndAddItemToList.
            checkAndAddItemToList(bucketItemsMap.get("Subclass"), equippedItemIdsList);

            checkAndAddItemToList(bucketItemsMap.get("Kinetic Weapons"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Energy Weapons"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Power Weapons"), equippedItemIdsList);

            checkAndAddItemToList(bucketItemsMap.get("Helmet"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Gauntlets"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Chest Armor"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Leg Armor"), equippedItemIdsList);
            checkAndAddItemToList(bucketItemsMap.get("Class Armor"), equippedItemIdsList);
        }

        // Return the instance ids of the equipped items; at most one per bucket
        return equippedItemIdsList;
    }

    /**
     * Adds the instance id of the first equipped item in the list and stops; a null list or one
     * with no equipped item adds nothing.
     */
    private void checkAndAddItemToList(ArrayList<ItemFullDefinition> itemFullDefinitionsList, ArrayList<String> equippedItemsList)
    {
        String bucketName, instanceId;
        int transferStatus;

        if (itemFullDefinitionsList != null)
        {
            for (int i = 0; i < itemFullDefinitionsList.size(); i++)
            {
                bucketName = itemFullDefinitionsList.get(i).getBucketName();

                transferStatus = itemFullDefinitionsList.get(i).getTransferStatus();

                instanceId = itemFullDefinitionsList.get(i).getInstanceId();

                // Equipped is marked differently by bucket: transfer status 3 for a subclass and 1
                // for the eight weapon and armour buckets; items from any other bucket are passed
                // over.
                if (bucketName.equals("Subclass"))
                {
                    if (transferStatus == 3)
                    {
                        // This is the subclass that is currently equipped by this character
                        equippedItemsList.add(instanceId);

                        // Break out of the loop; as we already found our subclass; and they can only have one subclass equipped at the same time
                        break;
                    }
                }
                else if (bucketName.equals("Kinetic Weapons")
                        || bucketName.equals("Energy Weapons")
                        || bucketName.equals("Power Weapons")
                        || bucketName.equals("Helmet")
                        || bucketName.equals("Gauntlets")
                        || bucketName.equals("Chest Armor")
                        || bucketName.equals("Leg Armor")
                        || bucketName.equals("Class Armor"))
                {
                    if (transferStatus == 1)
                    {
                        // This is the item that is currently equipped by this character
                        equippedItemsList.add(instanceId);

                        // Break out of the loop; as we already found our item
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 500 comes from InGameLoadoutsActivity and 600 from VaultLoadoutsActivity; any
        // other request code is ignored.
        if (requestCode == 500)
        {
            // Loadout removed (= 501) means the user removed the loadout from the list
            // Loadout edited (= 502) means the user updated the loadout icon, color and elements

            // Only take over the returned value while no refresh is pending yet
            if (!shouldRefreshInventory)
            {
                // Only a false flag is overwritten, so a true set earlier by a quick equip or
                // another edit stays true.
                shouldRefreshInventory = data.getBooleanExtra("bundle_refresh_inventory", false);
            }

            if (resultCode == 501)
            {
                // The returned loadout carries the character id and loadout index that pick the
                // slot to replace.
                LoadoutFullDefinition loadoutFullDefinition = data.getParcelableExtra("in_game_loadout");

                removeLoadout(loadoutFullDefinition);
            }
            else if (resultCode == 502)
            {
                LoadoutFullDefinition loadoutFullDefinition = data.getParcelableExtra("in_game_loadout");

                updateLoadout(loadoutFullDefinition);
            }
        }
        else if (requestCode == 600)
        {
            // Loadout removed (= 601) means the user removed the loadout from the list and we should update the recycler view and not visit the API

            if (resultCode == 601)
            {
                updateVaultLoadoutsList();
            }
        }
    }

    /**
     * Puts an empty placeholder into the removed loadout's slot instead of shrinking the list, so
     * list positions keep matching loadout indexes.
     */
    private void removeLoadout(LoadoutFullDefinition loadoutFullDefinition)
    {
        // Replace the item with the same character id and loadout index
        mLoadoutsMap.get(loadoutFullDefinition.getCharacterId()).remove(loadoutFullDefinition.getLoadoutIndex() - 1);

        LoadoutFullDefinition loadoutFullDefinitionReplaced;

        // Colour and icon both point to the same missing-icon image path, and the name is
        // "not_found".
        String replaceColorUrl = "/img/misc/missing_icon.png";

        String replaceIconUrl = "/img/misc/missing_icon.png";

        // Keeps the old hashes, character id and loadout index, passes a null instance id list,
        // and sets the two flags to true and false.
        loadoutFullDefinitionReplaced = new LoadoutFullDefinition(loadoutFullDefinition.getColorHash(),
                loadoutFullDefinition.getIconHash(),
                loadoutFullDefinition.getNameHash(),
                replaceColorUrl,
                replaceIconUrl,
                "not_found",
                loadoutFullDefinition.getCharacterId(),
                loadoutFullDefinition.getLoadoutIndex(),
                null,
                true,
                false);

        // Replace the item with the same character id and loadout index
        mLoadoutsMap.get(loadoutFullDefinition.getCharacterId()).add(loadoutFullDefinition.getLoadoutIndex() - 1, loadoutFullDefinitionReplaced);

        mInGameLoadoutsRecyclerAdapter.updateLoadout(loadoutFullDefinition.getLoadoutIndex() - 1);
    }

    /**
     * Replaces the slot with the edited loadout at position loadout index minus one and redraws
     * only that tile.
     */
    private void updateLoadout(LoadoutFullDefinition loadoutFullDefinition)
    {
        // Replace the item with the same character id and loadout index
        mLoadoutsMap.get(loadoutFullDefinition.getCharacterId()).remove(loadoutFullDefinition.getLoadoutIndex() - 1);
        mLoadoutsMap.get(loadoutFullDefinition.getCharacterId()).add(loadoutFullDefinition.getLoadoutIndex() - 1, loadoutFullDefinition);

        mInGameLoadoutsRecyclerAdapter.updateLoadout(loadoutFullDefinition.getLoadoutIndex() - 1);
    }

    private void updateVaultLoadoutsList()
    {
        // Only re-reads names from preferences; no API call is made.
        mVaultLoadoutsRecyclerAdapter.updateValues(getVaultLoadoutNamesList());
    }

    /**
     * The alpha shows whether a max-power run can start; the click does nothing while
     * canMakeApiCall is false.
     */
    private void setEquipForMaxPowerButton()
    {
        mTextViewMaxPowerButton = findViewById(R.id.text_view_max_power_button);

        mTextViewMaxPowerButton.setTypeface(mCommonFunctions.getRegularFont(this));

        mTextViewMaxPowerButton.setText("Equip for Max Power");

        // Set the alpha of the button
        if (canMakeApiCall)
        {
            mTextViewMaxPowerButton.setAlpha(1f);
        }
        else
        {
            mTextViewMaxPowerButton.setAlpha(0.5f);
        }

        mTextViewMaxPowerButton.setOnClickListener(view ->
        {
            if (canMakeApiCall)
            {
                equipForMaxPower();
            }
        });
    }

    /**
     * Disables the button before the search starts, so further taps are ignored until a result or
     * an early failure turns it back on.
     */
    private void equipForMaxPower()
    {
        // Notify the user
        mCommonFunctions.displayToast(this, "Finding your most powerful items...", 0, true);

        // Turn off the button, as user will need to wait for a few seconds
        deactivateMaxPowerButton();

        getBucketAndTierTypeMap();
    }

    private void deactivateMaxPowerButton()
    {
        canMakeApiCall = false;

        mTextViewMaxPowerButton.setAlpha(0.5f);
    }

    private void activateMaxPowerButton()
    {
        canMakeApiCall = true;

        mTextViewMaxPowerButton.setAlpha(1f);
    }

    /**
     * Recomputes a character's power as the sum of the equipped items' power in each weapon and
     * armour bucket divided by 8, stores it in the shared CharacterInfo and, if that character is
     * on screen, in the active power text view.
     */
    private void recalculatePowerLevel(final String characterId)
    {
        // Get the saved player and vault items map
        final HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();

        if (playerAndVaultItemsMap != null)
        {
            String bucketName;

            // Integer division drops the remainder: seven items at 1810 and one at 1815 sum to
            // 14485, and 14485 / 8 gives 1810.
            int powerLevel = 0;

            boolean isCharacterFound = false;

            // Loop through the map; 3 steps (2 level)
            for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerInventoryEntry : playerAndVaultItemsMap.entrySet())
            {
                // The items map is keyed by character id, so only the matching entry is summed.
                if (playerInventoryEntry.getKey().equals(characterId))
                {
                    // This is the items map of the selected player
                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> characterLoadoutsEntry : playerInventoryEntry.getValue().entrySet())
                    {
                        bucketName = characterLoadoutsEntry.getKey();
                        ArrayList<ItemFullDefinition> characterLoadoutsList = characterLoadoutsEntry.getValue();

                        // Get the items from equipment buckets only
                        if (mCommonFunctions.isWeapon(bucketName, "not_found")
                                || mCommonFunctions.isArmor(bucketName, "not_found"))
                        {
                            // Get the equipped item of this bucket
                            for (int j = 0; j < characterLoadoutsList.size(); j++)
                            {
                                // Only the first equipped item of a bucket is counted; a bucket
                                // with none adds 0 to the sum.
                                if (characterLoadoutsList.get(j).getTransferStatus() == 1)
                                {
                                    // Add up the item powers
                                    powerLevel = powerLevel + characterLoadoutsList.get(j).getPower();
                                    break;
                                }
                            }
                        }
                    }

                    powerLevel = powerLevel / 8;

                    isCharacterFound = true;

                    // We already found our player
                    break;
                }
            }

            // Leave the power values untouched if this character has no items map
            if (!isCharacterFound)
            {
                // With no items map for the id, the stored and shown power values stay as they
                // were.
                return;
            }

            // Replace the power value of this character with their new value
            for (int i = 0; i < mCharactersList.size(); i++)
            {
                CharacterInfo characterInfo = mCharactersList.get(i);

                if (characterInfo.getCharacterId().equals(characterId))
                {
                    characterInfo.setPowerLevel(powerLevel);
                    break;
                }
            }

            // Update the text view if the character in view is the one being transferred to/from
            if (mCharactersList.get(mSelectedCharacterIndex).getCharacterId().equals(characterId))
            {
                // Writes to the active set, since it is the one visible now.
                if (mActiveEmblemImageViewIndex == 1)
                {
                    mTextViewPowerValue1.setText(String.valueOf(powerLevel));
                }
                else
                {
                    mTextViewPowerValue2.setText(String.valueOf(powerLevel));
                }
            }
        }
    }

    /**
     * Builds bucket name to tier name to items from every owner in the items map, keeping weapons
     * and armour that the selected character's class can use, then starts the max-power search for
     * the selected character.
     */
    private void getBucketAndTierTypeMap()
    {
        // The big map
        final HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> bucketAndTierTypeMap = new HashMap<>();

        // Get the saved player and vault items map
        final HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap = mDataStorage.getPlayerAndVaultItemsMap();

        // With no items map the search cannot run, so the user is told to retry and the button is
        // turned back on.
        if (playerAndVaultItemsMap != null)
        {
            ItemFullDefinition itemFullDefinition;

            String bucketName, tierTypeName, characterClass;
            int characterClassType, itemCharacterClass;

            // Loop through the map; 3 steps (3 level)
            for (HashMap<String, ArrayList<ItemFullDefinition>> bucketInventoryEntry : playerAndVaultItemsMap.values())
            {
                // This is now in single player inventory map level
                for (Map.Entry<String, ArrayList<ItemFullDefinition>> characterInventoryEntry : bucketInventoryEntry.entrySet())
                {
                    // These are the inventory items of the selected bucket
                    bucketName = characterInventoryEntry.getKey();
                    ArrayList<ItemFullDefinition> inventoryItemsList = characterInventoryEntry.getValue();

                    // Get the items from equipment buckets only
                    if (mCommonFunctions.isWeapon(bucketName, "not_found")
                            || mCommonFunctions.isArmor(bucketName, "not_found"))
                    {
                        // This map contains the items' tier types; such as exotic, legendary and rare
                        HashMap<String, ArrayList<ItemFullDefinition>> bucketItemsByTierTypeMap = new HashMap<>();

                        // Loop through the inventory items of this bucket
                        for (int j = 0; j < inventoryItemsList.size(); j++)
                        {
                            itemFullDefinition = inventoryItemsList.get(j);

                            // Get the tier type of this item
                            tierTypeName = itemFullDefinition.getTierTypeName();

                            // Get the character class type of this item
                            itemCharacterClass = itemFullDefinition.getClassType();

                            // Get the selected character's class type
                            characterClass = mCharactersList.get(mSelectedCharacterIndex).getClassType();
                            // The selected character's class is fixed during this loop; an item is
                            // kept if its class type matches it or is 3.
                            characterClassType = mCommonFunctions.getCharacterClassType(characterClass);

                            // Only keep items that the selected character's class can equip
                            if (itemCharacterClass == characterClassType || itemCharacterClass == 3)
                            {
                                // Check if this key exists within the bucketItemsByTierTypeMap
                                if (!bucketItemsByTierTypeMap.containsKey(tierTypeName))
                                {
                                    // Lists are created here, so the merges below and the sorting
                                    // in getCandidatesMaps only touch these new lists and not the
                                    // lists stored in DataStorage.
                                    ArrayList<ItemFullDefinition> itemFullDefinitionsList = new ArrayList<>();
                                    itemFullDefinitionsList.add(itemFullDefinition);

                                    bucketItemsByTierTypeMap.put(tierTypeName, itemFullDefinitionsList);
                                }
                                else
                                {
                                    // If it does; add the item to that entry
                                    bucketItemsByTierTypeMap.get(tierTypeName).add(itemFullDefinition);
                                }
                            }
                        }

                        // A bucket seen for the first time takes this owner's tier map as is; the
                        // same bucket from a later owner is merged into it tier by tier.
                        if (!bucketAndTierTypeMap.containsKey(bucketName))
                        {
                            // If it does not; create that entry and add this map to it
                            // Add this map to this bucket entry
                            bucketAndTierTypeMap.put(bucketName, bucketItemsByTierTypeMap);
                        }
                        else
                        {
                            // If it does; loop through each entry in this map and add their
                            // contents to their corresponding entries
                            HashMap<String, ArrayList<ItemFullDefinition>> bucketItemsByTierTypeMapTemp = bucketAndTierTypeMap.get(bucketName);

                            // Loop through each entry
                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> bucketItemsByTierTypeMapEntry : bucketItemsByTierTypeMap.entrySet())
                            {
                                // A tier new to the bucket takes the list as is; an existing tier
                                // gets all of its items appended.
                                tierTypeName = bucketItemsByTierTypeMapEntry.getKey();
                                ArrayList<ItemFullDefinition> inventoryItemsListTemp = bucketItemsByTierTypeMapEntry.getValue();

                                // Add this map to that tier type string
                                if (!bucketItemsByTierTypeMapTemp.containsKey(tierTypeName))
                                {
                                    // If it does not; create that entry and add this map to it
                                    // Add this map to this bucket entry
                                    bucketItemsByTierTypeMapTemp.put(tierTypeName, inventoryItemsListTemp);
                                }
                                else
                                {
                                    // If it does; add every item to that entry
                                    bucketItemsByTierTypeMapTemp.get(tierTypeName).addAll(inventoryItemsListTemp);
                                }
                            }
                        }
                    }
                }
            }

            // Get the party started
            getCandidatesMaps(bucketAndTierTypeMap, mCharactersList.get(mSelectedCharacterIndex).getCharacterId());
        }
        else
        {
            mCommonFunctions.displayToast(this, "Please wait for a few seconds and try again.", 1, false);

            // Let the user try again
            activateMaxPowerButton();
        }
    }

    /**
     * Reduces each bucket to one candidate per tier, the highest-power item of that tier, so a
     * bucket with exotic, legendary and rare items gives three candidates.
     */
    private void getCandidatesMaps(final HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> bucketAndTierTypeMap, final String characterId)
    {
        // This map holds the most powerful item of each tier type for every equipment bucket
        HashMap<String, ArrayList<ItemFullDefinition>> maxPowerCandidatesMap = new HashMap<>();

        String bucketName;

        // Loop through the bucketAndTierTypeMap entries
        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> bucketAndTierTypeEntry : bucketAndTierTypeMap.entrySet())
        {
            // Bucket name string
            bucketName = bucketAndTierTypeEntry.getKey();

            // This is the map that contains all of the items that are categorized by theirs tier types; such as exotic, legendary, common
            HashMap<String, ArrayList<ItemFullDefinition>> bucketItemsMap = bucketAndTierTypeEntry.getValue();

            // This list will hold the most powerful item from each tier type category; such as exotic and legendary
            final ArrayList<ItemFullDefinition> singleBucketItemsList = new ArrayList<>();

            // Loop through each category; common, legendary, rare and exotic
            for (ArrayList<ItemFullDefinition> categoryItemsList : bucketItemsMap.values())
            {
                // Sort this list in descending order based on power level
                Collections.sort(categoryItemsList, (a, b) -> Integer.compare(b.getPower(), a.getPower()));

                // Get the most powerful item
                if (categoryItemsList.size() > 0)
                {
                    // After sorting by power from high to low, position 0 is the tier's best item;
                    // for an exotic tier of 1800 and 1805 and a legendary tier of 1810 and 1790,
                    // the bucket keeps 1805 and 1810.
                    singleBucketItemsList.add(categoryItemsList.get(0));
                }
            }

            // Filled in; time to add it to the maxPowerCandidatesMap
            maxPowerCandidatesMap.put(bucketName, singleBucketItemsList);
        }

        // Candidate order within a bucket follows HashMap value order, which can affect which of
        // two equal combinations comes first.
        findMaxPowerCombination(maxPowerCandidatesMap, characterId);
    }

    /**
     * Tries every weapon triple and every armour quintuple of candidates, drops any with two or
     * more exotics, and keeps the highest total, breaking ties by the most legendaries; the number
     * of tries is the product of the list sizes, such as 3 to the power 5, or 243, for armour with
     * three candidates per bucket.
     */
    private void findMaxPowerCombination(final HashMap<String, ArrayList<ItemFullDefinition>> maxPowerCandidatesMap, final String characterId)
    {
        // Indexes: kw kinetic weapons, eh energy weapons, pw power weapons, hl helmets, gv gloves, ch chests, lg leg armor, ca class armor
        int kw, eh, pw, hl, gv, ch, lg, ca;

        // Item power
        int combinationPower;

        // Power value of the current item from each bucket
        int kwPower, ehPower, pwPower, hlPower, gvPower, chPower, lgPower, caPower;

        // Candidate items of each bucket
        ArrayList<ItemFullDefinition> kinetics, energies, powers,helmets, gloves, chests, legs, claItems;

        // Get all of the items of these buckets
        kinetics = maxPowerCandidatesMap.get("Kinetic Weapons");
        // Each list here holds one candidate per tier, as produced by getCandidatesMaps.
        energies = maxPowerCandidatesMap.get("Energy Weapons");
        powers = maxPowerCandidatesMap.get("Power Weapons");

        helmets = maxPowerCandidatesMap.get("Helmet");
        gloves = maxPowerCandidatesMap.get("Gauntlets");
        chests = maxPowerCandidatesMap.get("Chest Armor");
        legs = maxPowerCandidatesMap.get("Leg Armor");
        claItems = maxPowerCandidatesMap.get("Class Armor");

        // Exotic count and legendary count of this group
        int weaponExoticCount, weaponLegendaryCount;
        int armorExoticCount, armorLegendaryCount;

        // These lists contain every combination that has at most one exotic
        final ArrayList<MaxPowerCombinationInfo> weaponsCombinationsList = new ArrayList<>();
        // Weapons and armour are searched on their own, so each part may hold one exotic.
        final ArrayList<MaxPowerCombinationInfo> armorsCombinationsList = new ArrayList<>();

        MaxPowerCombinationInfo weaponCombinationInfo, armorCombinationInfo;

        // Outer loop; kinetics list
        for (kw = 0; kw < kinetics.size(); kw++)
        {
            // Get kinetic weapon power
            kwPower = kinetics.get(kw).getPower();

            // Medium loop; energies list
            for (eh = 0; eh < energies.size(); eh++)
            {
                // Get energy weapon power
                ehPower = energies.get(eh).getPower();

                // Inner loop; powers list
                for (pw = 0; pw < powers.size(); pw++)
                {
                    // Get power weapon power
                    pwPower = powers.get(pw).getPower();

                    // Reset the exotic count
                    weaponExoticCount = 0;
                    weaponLegendaryCount = 0;

                    // Every tier name other than "Exotic" or "Legendary" counts towards neither
                    // count.
                    if (kinetics.get(kw).getTierTypeName().equals("Exotic"))
                    {
                        // This weapon is an exotic
                        weaponExoticCount++;
                    }
                    else if (kinetics.get(kw).getTierTypeName().equals("Legendary"))
                    {
                        // This weapon is a legendary
                        weaponLegendaryCount++;
                    }

                    if (energies.get(eh).getTierTypeName().equals("Exotic"))
                    {
                        // This weapon is an exotic
                        weaponExoticCount++;
                    }
                    else if (energies.get(eh).getTierTypeName().equals("Legendary"))
                    {
                        // This weapon is a legendary
                        weaponLegendaryCount++;
                    }

                    if (powers.get(pw).getTierTypeName().equals("Exotic"))
                    {
                        // This weapon is an exotic
                        weaponExoticCount++;
                    }
                    else if (powers.get(pw).getTierTypeName().equals("Legendary"))
                    {
                        // This weapon is a legendary
                        weaponLegendaryCount++;
                    }

                    // Make sure this combination does not have more than one exotic
                    if (weaponExoticCount < 2)
                    {
                        // Calculate the max power of this combination
                        combinationPower = kwPower + ehPower + pwPower;

                        // Add this weapon combination to the list
                        ArrayList<ItemFullDefinition> weaponItemsList = new ArrayList<>();
                        weaponItemsList.add(kinetics.get(kw));
                        weaponItemsList.add(energies.get(eh));
                        weaponItemsList.add(powers.get(pw));

                        // Example: kinetic exotic 1815 or legendary 1810, energy legendary 1812,
                        // power exotic 1814 or legendary 1808; exotic plus exotic is dropped,
                        // 1815+1812+1808 is 5435, 1810+1812+1814 is 5436, and the all-legendary
                        // 5430, so 5436 ends up first.
                        weaponCombinationInfo = new MaxPowerCombinationInfo(combinationPower, weaponExoticCount, weaponLegendaryCount, weaponItemsList);

                        weaponsCombinationsList.add(weaponCombinationInfo);
                    }
                }
            }
        }

        // Outer loop; helmets list
        for (hl = 0; hl < helmets.size(); hl++)
        {
            // Get helmet power
            hlPower = helmets.get(hl).getPower();

            // Medium loop; gloves list
            for (gv = 0; gv < gloves.size(); gv++)
            {
                // Get gloves power
                gvPower = gloves.get(gv).getPower();

                // Medium loop; chests list
                for (ch = 0; ch < chests.size(); ch++)
                {
                    // Get chest power
                    chPower = chests.get(ch).getPower();

                    // Inner loop; legs list
                    for (lg = 0; lg < legs.size(); lg++)
                    {
                        // Get leg armor power
                        lgPower = legs.get(lg).getPower();

                        // Inner loop; class items list
                        for (ca = 0; ca < claItems.size(); ca++)
                        {
                            // Get class item power
                            caPower = claItems.get(ca).getPower();

                            // Reset the exotic count
                            armorExoticCount = 0;
                            armorLegendaryCount = 0;

                            // Same counting as for weapons, across the five armour pieces.
                            if (helmets.get(hl).getTierTypeName().equals("Exotic"))
                            {
                                // This armor is an exotic
                                armorExoticCount++;
                            }
                            else if (helmets.get(hl).getTierTypeName().equals("Legendary"))
                            {
                                // This armor is a legendary
                                armorLegendaryCount++;
                            }

                            if (gloves.get(gv).getTierTypeName().equals("Exotic"))
                            {
                                // This armor is an exotic
                                armorExoticCount++;
                            }
                            else if (gloves.get(gv).getTierTypeName().equals("Legendary"))
                            {
                                // This armor is a legendary
                                armorLegendaryCount++;
                            }

                            if (chests.get(ch).getTierTypeName().equals("Exotic"))
                            {
                                // This armor is an exotic
                                armorExoticCount++;
                            }
                            else if (chests.get(ch).getTierTypeName().equals("Legendary"))
                            {
                                // This armor is a legendary
                                armorLegendaryCount++;
                            }

                            if (legs.get(lg).getTierTypeName().equals("Exotic"))
                            {
                                // This armor is an exotic
                                armorExoticCount++;
                            }
                            else if (legs.get(lg).getTierTypeName().equals("Legendary"))
                            {
                                // This armor is a legendary
                                armorLegendaryCount++;
                            }

                            if (claItems.get(ca).getTierTypeName().equals("Exotic"))
                            {
                                // This armor is an exotic
                                armorExoticCount++;
                            }
                            else if (claItems.get(ca).getTierTypeName().equals("Legendary"))
                            {
                                // This armor is a legendary
                                armorLegendaryCount++;
                            }

                            // Make sure this combination does not have more than one exotic
                            if (armorExoticCount < 2)
                            {
                                // Calculate the max power of this combination
                                combinationPower = hlPower + gvPower + chPower + lgPower + caPower;

                                // Add this armor combination to the list
                                ArrayList<ItemFullDefinition> armorItemsList = new ArrayList<>();
                                armorItemsList.add(helmets.get(hl));
                                armorItemsList.add(gloves.get(gv));
                                armorItemsList.add(chests.get(ch));
                                armorItemsList.add(legs.get(lg));
                                armorItemsList.add(claItems.get(ca));

                                armorCombinationInfo = new MaxPowerCombinationInfo(combinationPower, armorExoticCount, armorLegendaryCount, armorItemsList);

                                armorsCombinationsList.add(armorCombinationInfo);
                            }
                        }
                    }
                }
            }
        }

        // Sort the list based on total power
        Collections.sort(weaponsCombinationsList, (a, b) -> Integer.compare(b.getTotalPower(), a.getTotalPower()));

        // Stays null when no combination is left, for example when a weapon bucket has no
        // candidates and the product of list sizes is zero.
        final MaxPowerCombinationInfo selectedWeaponCombination;
        if (weaponsCombinationsList.size() > 0)
        {
            // Collect the combinations that share the max power
            ArrayList<MaxPowerCombinationInfo> maxWeaponCombinationsList = new ArrayList<>();

            // The list is sorted high to low, so the first total is the highest and the scan below
            // stops at the first lower total.
            int weaponMaxPower = weaponsCombinationsList.get(0).getTotalPower();

            // Find combinations with the same max power
            for (int k = 0; k < weaponsCombinationsList.size(); k++)
            {
                if (weaponsCombinationsList.get(k).getTotalPower() == weaponMaxPower)
                {
                    // Add this item to final list
                    maxWeaponCombinationsList.add(weaponsCombinationsList.get(k));
                }
                else
                {
                    break;
                }
            }

            // Sort the list based on legendary count
            Collections.sort(maxWeaponCombinationsList, (a, b) -> Integer.compare(b.getLegendaryCount(), a.getLegendaryCount()));

            // Collections.sort is stable, so among tied totals with equal legendary counts the one
            // that came first after the power sort is kept.
            if (maxWeaponCombinationsList.size() > 0)
            {
                // The first position of this list is our best weapons combination
                selectedWeaponCombination = maxWeaponCombinationsList.get(0);
            }
            else
            {
                selectedWeaponCombination = null;
            }
        }
        else
        {
            selectedWeaponCombination = null;
        }

        final MaxPowerCombinationInfo selectedArmorsCombination;

        // Sort the list based on total power
        Collections.sort(armorsCombinationsList, (a, b) -> Integer.compare(b.getTotalPower(), a.getTotalPower()));

        if (armorsCombinationsList.size() > 0)
        {
            // Collect the combinations that share the max power
            ArrayList<MaxPowerCombinationInfo> maxArmorsCombinationsList = new ArrayList<>();

            // Same selection as for weapons: highest total, then most legendaries.
            int armorMaxPower = armorsCombinationsList.get(0).getTotalPower();

            // Find combinations with the same max power
            for (int k = 0; k < armorsCombinationsList.size(); k++)
            {
                if (armorsCombinationsList.get(k).getTotalPower() == armorMaxPower)
                {
                    // Add this item to final list
                    maxArmorsCombinationsList.add(armorsCombinationsList.get(k));
                }
                else
                {
                    break;
                }
            }

            // Sort the list based on legendary count
            Collections.sort(maxArmorsCombinationsList, (a, b) -> Integer.compare(b.getLegendaryCount(), a.getLegendaryCount()));

            if (maxArmorsCombinationsList.size() > 0)
            {
                // The first position of this list is our best armors combination
                selectedArmorsCombination = maxArmorsCombinationsList.get(0);
            }
            else
            {
                selectedArmorsCombination = null;
            }
        }
        else
        {
            selectedArmorsCombination = null;
        }

        // Either selection may be null, and then that part adds no items to the lists.
        prepareTransferAndEquipLists(selectedWeaponCombination, selectedArmorsCombination, characterId);
    }

    /**
     * Splits the chosen items into those the selected character already holds, which only need
     * equipping, and those held by another character or the vault, which must be moved first; it
     * runs in the same click, so the selected id equals characterId here.
     */
    private void prepareTransferAndEquipLists(final MaxPowerCombinationInfo selectedWeaponCombination, final MaxPowerCombinationInfo selectedArmorsCombination, final String characterId)
    {
        final ArrayList<ItemFullDefinition> transferCandidatesList = new ArrayList<>();

        final ArrayList<ItemFullDefinition> equipCandidatesList = new ArrayList<>();

        if (selectedWeaponCombination != null)
        {
            for (int i = 0; i < selectedWeaponCombination.getCombinationList().size(); i++)
            {
                ItemFullDefinition weaponItem = selectedWeaponCombination.getCombinationList().get(i);

                // Check if this weapon is being carried by the selected character; if not, add it to the transferCandidatesList
                if (weaponItem.getCharacterId().equals(getSelectedCharacterId()))
                {
                    // No need to transfer this item; simply equip it
                    equipCandidatesList.add(weaponItem);
                }
                else
                {
                    // This is a transfer-equip item
                    transferCandidatesList.add(weaponItem);
                }
            }
        }

        if (selectedArmorsCombination != null)
        {
            for (int j = 0; j < selectedArmorsCombination.getCombinationList().size(); j++)
            {
                ItemFullDefinition armorItem = selectedArmorsCombination.getCombinationList().get(j);

                // Check if this armor is being carried by the selected character; if not, add it to the transferCandidatesList
                if (armorItem.getCharacterId().equals(getSelectedCharacterId()))
                {
                    // No need to transfer this item; simply equip it
                    equipCandidatesList.add(armorItem);
                }
                else
                {
                    // This is a transfer-equip item
                    transferCandidatesList.add(armorItem);
                }
            }
        }

        // Pass the list of items to "transferAndEquipItems()"
        transferAndEquipItems(transferCandidatesList, equipCandidatesList, characterId);
    }

    /**
     * The listener recalculates power for the captured characterId, so the right character is
     * updated even if another one is selected by the time the response arrives.
     */
    private void transferAndEquipItems(final ArrayList<ItemFullDefinition> transferCandidatesList, final ArrayList<ItemFullDefinition> equipCandidatesList, final String characterId)
    {
        // Call the transferAndEquipItems method
        mInventoryCalls.transferAndEquipItems(transferCandidatesList, equipCandidatesList, getSelectedCharacterId(), true);

        mInventoryCalls.setTransferAndEquipListener(actionResult ->
        {
            // Recalculate my power level and update the power value
            recalculatePowerLevel(characterId);

            // The button is turned back on for every outcome, including failures.
            activateMaxPowerButton();

            // Besides "success", only the "player_in_activity" error gets its own message; any
            // other result still shows "Completed." but with different display arguments.
            if (actionResult.getResult().equals("success"))
            {
                mCommonFunctions.displayToast(this, "Completed.", 0, true);
            }
            else if (actionResult.getErrorDescription().equals("player_in_activity"))
            {
                mCommonFunctions.displayToast(this, "Your items were not equipped; because you are in an activity.", 1, false);
            }
            else
            {
                mCommonFunctions.displayToast(this, "Completed.", 1, true);
            }
        });
    }

    /**
     * Every lookup by the current selection goes through here, so it follows
     * mSelectedCharacterIndex as it changes.
     */
    private String getSelectedCharacterId()
    {
        return mCharactersList.get(mSelectedCharacterIndex).getCharacterId();
    }

    @SuppressLint("SetTextI18n")
    private void setAddNewVaultLoadoutButton()
    {
        TextView textViewAddNewLoadoutButton = findViewById(R.id.text_view_add_new_loadout_button);

        textViewAddNewLoadoutButton.setTypeface(mCommonFunctions.getRegularFont(this));

        textViewAddNewLoadoutButton.setText("+ New Loadout");

        textViewAddNewLoadoutButton.setOnClickListener(view -> displayRequestLoadoutNameDialogFragment());
    }

    /**
     * Reuses the comment dialog as a name prompt; "not_found" as the stored comment and dialog
     * index 1 are the arguments it is given, and the entered text goes to checkLoadoutName.
     */
    private void displayRequestLoadoutNameDialogFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        WriteCommentDialogFragment writeCommentDialogFragment = new WriteCommentDialogFragment();

        Bundle args = new Bundle();
        args.putString("user_comment", "not_found");
        args.putInt("dialog_index", 1);
        writeCommentDialogFragment.setArguments(args);

        writeCommentDialogFragment.setUserCommentListener(this::checkLoadoutName);

        writeCommentDialogFragment.show(fm, "Sample Fragment");
    }

    /**
     * The name is trimmed and then has every newline removed, so "  Raid\nSet " becomes "RaidSet";
     * an empty result or a name already used by the selected character stops here with a toast.
     */
    private void checkLoadoutName(String loadoutName)
    {
        // Check if this name is repeated
        // If it's not; transfer control of this process to VaultLoadoutsActivity
        // That is where user can make changes to the items in this loadout

        // Trim the input string before passing it on
        loadoutName = loadoutName.trim().replace("\n","");

        if (!loadoutName.isEmpty())
        {
            // The duplicate check is per character, so the same name can exist for another
            // character.
            if (!mCommonFunctions.hasSameLoadoutName(this, getSelectedCharacterId(), loadoutName))
            {
                goToVaultLoadoutsActivity(loadoutName);
            }
            else
            {
                mCommonFunctions.displayToast(this, "You already have a loadout with this name. Please use a different name.", 1, false);
            }
        }
        else
        {
            mCommonFunctions.displayToast(this, "Loadout name cannot be empty.", 1, false);
        }
    }

    private void getVaultLoadouts()
    {
        setVaultLoadoutNamesRecyclerAdapter(getVaultLoadoutNamesList());
    }

    /**
     * Parses the saved map of character id to loadout name to bucket contents and returns the
     * selected character's loadout names sorted; a missing preference or a character with no entry
     * gives an empty list.
     */
    private ArrayList<String> getVaultLoadoutNamesList()
    {
        ArrayList<String> loadoutNamesList = new ArrayList<>();

        final String NOT_FOUND = "not_found";

        String loadoutSaveMapString = mSharedPreferences.getString("loadout_save_map", NOT_FOUND);

        if (!loadoutSaveMapString.equals(NOT_FOUND))
        {
            // Convert this JSON string to the original HashMap
            Gson gson = new Gson();

            // The TypeToken carries the nested generic type so Gson rebuilds the maps and
            // LoadoutBucketInfo lists, not untyped objects.
            Type hashMapType = new TypeToken<HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>>>(){}.getType();

            HashMap<String, HashMap<String, ArrayList<LoadoutBucketInfo>>> loadoutSaveMap = gson.fromJson(loadoutSaveMapString, hashMapType);

            // Check if there are any loadout saved for this character
            if (loadoutSaveMap.containsKey(getSelectedCharacterId()))
            {
                HashMap<String, ArrayList<LoadoutBucketInfo>> characterLoadoutMap = loadoutSaveMap.get(getSelectedCharacterId());

                // Store the loadout names
                loadoutNamesList = new ArrayList<>(characterLoadoutMap.keySet());

                // Natural String order is case-sensitive, so "PvP" comes before "pvp" and
                // uppercase names come before lowercase ones.
                Collections.sort(loadoutNamesList);
            }
        }

        return loadoutNamesList;
    }

    /**
     * Called from onCreate to build the list; later reloads only change the adapter's data through
     * updateValues.
     */
    private void setVaultLoadoutNamesRecyclerAdapter(ArrayList<String> loadoutsNamesList)
    {
        RecyclerView recyclerViewVaultLoadouts = findViewById(R.id.recycler_view_vault_loadouts);

        recyclerViewVaultLoadouts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        mVaultLoadoutsRecyclerAdapter = new VaultLoadoutsRecyclerAdapter(this, loadoutsNamesList);

        // Tapping a name opens VaultLoadoutsActivity for that loadout.
        mVaultLoadoutsRecyclerAdapter.setVaultLoadoutSelectionListener(this::goToVaultLoadoutsActivity);

        recyclerViewVaultLoadouts.setAdapter(mVaultLoadoutsRecyclerAdapter);
    }

    /**
     * Opens VaultLoadoutsActivity with the selected character id and the loadout name, both for
     * new names from the dialog and for existing ones; request code 600 routes its result.
     */
    private void goToVaultLoadoutsActivity(String loadoutName)
    {
        Intent intent = new Intent(this, VaultLoadoutsActivity.class);

        intent.putExtra("character_id", getSelectedCharacterId());
        intent.putExtra("loadout_name", loadoutName);

        startActivityForResult(intent, 600);
    }

    private void setBackPressListener()
    {
        // Back presses are sent to finishActivity so a result is always set before closing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                finishActivity();
            }
        });
    }

    /**
     * Result code 401 always carries the refresh flag, true once a loadout equip or an edit
     * reported that the inventory changed.
     */
    private void finishActivity()
    {
        Intent intent = new Intent();

        intent.putExtra("bundle_refresh_inventory", shouldRefreshInventory);

        setResult(401, intent);

        finish();
    }

    @Override
    protected void onResume()
    {
        // When a refresh is flagged, the spinner is shown by hand, because refreshLoadouts does
        // not start it and the fetch listener is what stops it.
        super.onResume();

        // Check if this activity should be refreshed
        if (mCommonFunctions.shouldRefreshActivity())
        {
            // If it returns true; start the refresh animation and get new data from the api
            mSwipeRefreshLayoutLoadouts.setRefreshing(true);

            refreshLoadouts();
        }
    }
}
