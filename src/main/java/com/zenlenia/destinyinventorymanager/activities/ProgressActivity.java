/*
 * Shows rank progressions and milestones for one character at a time, with a header banner, emblem
 * and power card for that character and a row of up to three emblem buttons for switching between
 * characters. onCreate either sends the user to login, when CommonFunctions reports the singleton
 * destroyed, or wires the views, draws the first character's header and asks ProgressionCalls for
 * progress. The result listener stores the ProgressInfo and feeds two recycler adapters with the
 * lists mapped to the selected character's id. mSelectedCharacterIndex is the shared state read by
 * the header, the emblem borders and both list getters, so a click updates it before anything
 * redraws. The header uses two stacked view sets that take turns fading in, tracked by
 * mActiveEmblemImageViewIndex, and swipe-to-refresh and onResume rerun the same request.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.animation.Animator;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.MilestoneDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressionFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones.CharacterMilestonesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.progressTracking.milestones.CharacterProgressionsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProgressActivity extends AppCompatActivity
{
    /**
     * Scroll view holding both lists; a successful response makes it visible and hides the loading
     * layout, and it is dimmed to half alpha while a reload or character switch is in progress.
     */
    private NestedScrollView mNestedScrollViewProgress;
    private LinearLayout mLinearLayoutProgress;
    private SwipeRefreshLayout mSwipeRefreshLayoutProgress;

    /**
     * Characters from DataStorage, read once in setReferences; every index below points into this
     * list, and the emblem switch has cases for one, two and three entries.
     */
    private ArrayList<CharacterInfo> mCharactersList;
    /**
     * Last successful response; null until one arrives, and while it is null the list getters hand
     * back empty lists.
     */
    private ProgressInfo mProgressInfo;
    private ProgressionCalls mProgressionCalls;
    /**
     * Both adapters are created together in setAdapters on the first successful response and
     * reused afterwards through updateValues, which is why animateAndReload checks only the
     * progressions adapter for null.
     */
    private CharacterProgressionsRecyclerAdapter mCharacterProgressionsRecyclerAdapter;
    private CharacterMilestonesRecyclerAdapter mCharacterMilestonesRecyclerAdapter;

    /**
     * Index into mCharactersList of the character being shown; starts at the first character and
     * changes only in handleCharacterClick.
     */
    private int mSelectedCharacterIndex = 0;
    /**
     * Which of the two stacked header sets (banner, emblem, detail card) holds the current
     * character, 1 or 2; setCharacterBanners(false) flips it and setCharacterDetails writes into
     * the matching card.
     */
    private int mActiveEmblemImageViewIndex = 1;

    /**
     * Shared singleton holding the character list, read once in setReferences.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        // setReferences must come first because every later call reads mCharactersList,
        // mProgressionCalls or the view fields it fills. When the check fails none of this setup
        // runs and the user is sent to the login screen instead.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            drawBehindStatusBar();
            setBackButton();
            setReferences();
            setCharacterBanners(true);
            setCharacterEmblems();
            setCharacterDetails(true);
            setSeparators();
            setSwipeRefreshLayout();
            getProgress();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /**
     * Lets the layout draw under the system bars, then puts the main layout back inside them with
     * margins while both banners grow taller by the top inset.
     */
    private void drawBehindStatusBar()
    {
        // Draw edge to edge
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Listen for windows inset changes
        LinearLayout linearLayout = findViewById(R.id.linear_layout_progress_main);
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout, (view, windowInsets) -> {
            // Get the system bar insets
            Insets statusBarInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Adjust margins
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Each margin equals the matching system bar inset; the listener runs again whenever
            // new insets are dispatched, so the margins follow any change.
            marginParams.topMargin = statusBarInset.top;
            marginParams.leftMargin = statusBarInset.left;
            marginParams.rightMargin = statusBarInset.right;
            marginParams.bottomMargin = statusBarInset.bottom;
            view.setLayoutParams(marginParams);

            // Set the height of the character emblem banner image views
            setEmblemBannerHeight(statusBarInset.top);

            // Before returning, setEmblemBannerHeight adds the top inset to both banners.
            // Returning CONSUMED stops the insets from reaching the layout's children, so no child
            // applies them a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Both banners get the same height because they are stacked and cross-faded; for example, if
     * convertDpToPx turns 60 dp into 165 px and the top inset is 63 px, each banner becomes 228 px
     * tall.
     */
    private void setEmblemBannerHeight(int statusBarTopInset)
    {
        // Get image views
        SimpleDraweeView simpleDraweeViewBanner1 = findViewById(R.id.simple_drawee_view_progress_character_banner_1);
        SimpleDraweeView simpleDraweeViewBanner2 = findViewById(R.id.simple_drawee_view_progress_character_banner_2);

        // Set top height for the character emblem banner image views
        ViewGroup.LayoutParams layoutParams1 = simpleDraweeViewBanner1.getLayoutParams();
        layoutParams1.height = mCommonFunctions.convertDpToPx(this, 60) + statusBarTopInset;
        // The params object is changed in place rather than passed to setLayoutParams, so
        // requestLayout is what makes the new height take effect.
        simpleDraweeViewBanner1.requestLayout();

        ViewGroup.LayoutParams layoutParams2 = simpleDraweeViewBanner2.getLayoutParams();
        layoutParams2.height = mCommonFunctions.convertDpToPx(this, 60) + statusBarTopInset;
        simpleDraweeViewBanner2.requestLayout();
    }

    private void setBackButton()
    {
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_progress_back_button);
        // Finishing the activity returns to the screen below it in the back stack.
        linearLayoutBackButton.setOnClickListener(view -> finish());
    }

    /**
     * Must run before anything that touches mCharactersList, mProgressionCalls or the three view
     * fields, since they are all null until here.
     */
    private void setReferences()
    {
        mCharactersList = mDataStorage.getCharactersList();
        // ProgressionCalls is given this activity; getProgress uses this one instance for the
        // first load and every refresh.
        mProgressionCalls = new ProgressionCalls(this);

        mLinearLayoutProgress = findViewById(R.id.linear_layout_progress_progress);
        mSwipeRefreshLayoutProgress = findViewById(R.id.swipe_refresh_layout_progress);
        mNestedScrollViewProgress = findViewById(R.id.nested_scroll_view_progress);
    }

    /**
     * With isInitialLoad true, loads the selected character into set 1 with only a fade-in.
     * Otherwise it flips mActiveEmblemImageViewIndex, fades the outgoing set to transparent over
     * 180 ms and, 20 ms later, loads the new character into the other set and fades it in, so the
     * two fades overlap. In that second path the locals named 1 always end up pointing at the
     * outgoing set and those named 2 at the incoming one.
     */
    private void setCharacterBanners(boolean isInitialLoad)
    {
        // Get controls
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_progress_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_progress_character_banner_2);

        ImageView imageViewEmblem1 = findViewById(R.id.image_view_progress_character_emblem_1);
        ImageView imageViewEmblem2 = findViewById(R.id.image_view_progress_character_emblem_2);

        FrameLayout frameLayoutCharacterDetails1 = findViewById(R.id.frame_layout_progress_character_details_1);
        FrameLayout frameLayoutCharacterDetails2 = findViewById(R.id.frame_layout_progress_character_details_2);

        // Animate character banner views changing
        if (isInitialLoad) {
            // Get emblem icon and background
            String emblemIconOverlay = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
            // Both values are image paths appended to the same host prefix used by every image
            // load in this class.
            String emblemBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

            // Load emblem icon
            mCommonFunctions.loadImageWithFade(this, emblemIconOverlay, 200,
                    imageViewEmblem1);

            // Get drawee image view to load
            SimpleDraweeView simpleDraweeViewToFadeIn = simpleDraweeViewCharacterBanner1;

            // Fade character banner
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                            @Nullable Animatable anim) {
                    // Alpha is forced to 0 first so the banner starts transparent even though the
                    // image was just set, then fades to 1 over 200 ms.
                    simpleDraweeViewToFadeIn.setAlpha(0f);
                    simpleDraweeViewToFadeIn.animate()
                            .setDuration(200)
                            .alpha(1f)
                            .setListener(null);

                    // Reload the background image without a listener
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri("https://www.bungie.net" + emblemBackground)
                            .setControllerListener(null)
                            .build();
                    // A fresh controller for the same URI replaces the one carrying
                    // controllerListener; reusing that listener would call onFinalImageSet again
                    // after the reload and start this fade and reload over and over.
                    simpleDraweeViewToFadeIn.setController(draweeController);
                }

                // On failure nothing happens, so the banner keeps whatever image and alpha it had.
                @Override
                public void onFailure(String id, Throwable throwable) {
                }
            };
            // This first controller carries the listener, so the fade starts only once Fresco has
            // set the final image.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri("https://www.bungie.net" + emblemBackground)
                    .setControllerListener(controllerListener)
                    .build();
            // The first load always goes into set 1, which matches the starting
            // mActiveEmblemImageViewIndex of 1.
            simpleDraweeViewCharacterBanner1.setController(draweeController);

            // Set focus point on simple drawee view banner
            PointF pointF = new PointF(0.30f, 0.5f);
            // The focus point is given as fractions of the image, 30% across and 50% down; the
            // switch path sets the same point on the incoming banner.
            simpleDraweeViewCharacterBanner1.getHierarchy().setActualImageFocusPoint(pointF);
        } else {
            // Determine which emblem view to change
            if (mActiveEmblemImageViewIndex == 1) {
                // Example: active set 1 becomes 2 and the locals stay as they are, so set 1 fades
                // out and set 2 fades in.
                mActiveEmblemImageViewIndex = 2;
            } else {
                // Example: active set 2 becomes 1 and the three pairs of locals are swapped, so
                // set 2 fades out and set 1 fades in.
                mActiveEmblemImageViewIndex = 1;
                SimpleDraweeView temp = simpleDraweeViewCharacterBanner1;
                simpleDraweeViewCharacterBanner1 = simpleDraweeViewCharacterBanner2;
                simpleDraweeViewCharacterBanner2 = temp;

                ImageView temp2 = imageViewEmblem1;
                imageViewEmblem1 = imageViewEmblem2;
                imageViewEmblem2 = temp2;

                FrameLayout temp3 = frameLayoutCharacterDetails1;
                frameLayoutCharacterDetails1 = frameLayoutCharacterDetails2;
                frameLayoutCharacterDetails2 = temp3;
            }

            // Fade out the previous views
            ImageView imageViewToFadeOut = imageViewEmblem1;
            // imageViewToFadeOut copies imageViewEmblem1 because the swap above reassigns that
            // local, so it is not effectively final and cannot be captured by the anonymous
            // listener; the other ToFadeOut and ToFadeIn copies exist for the same reason.
            imageViewEmblem1.animate()
                    .alpha(0f)
                    .setDuration(180)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Pins the final alpha at 0 once the 180 ms fade ends.
                            imageViewToFadeOut.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
            SimpleDraweeView simpleDraweeViewToFadeOut = simpleDraweeViewCharacterBanner1;
            // The banner and then the detail card of the outgoing set fade out the same way, all
            // three over 180 ms.
            simpleDraweeViewCharacterBanner1.animate()
                    .alpha(0f)
                    .setDuration(180)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            simpleDraweeViewToFadeOut.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

            FrameLayout frameLayoutToFadeOut = frameLayoutCharacterDetails1;
            frameLayoutCharacterDetails1.animate()
                    .alpha(0f)
                    .setDuration(180)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            frameLayoutToFadeOut.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });

            // Get values to load
            ImageView imageViewToFadeIn = imageViewEmblem2;

            // The incoming set: set 2 when the active index is now 2, and set 1 when it is now 1.
            SimpleDraweeView simpleDraweeViewToFadeIn = simpleDraweeViewCharacterBanner2;

            FrameLayout frameLayoutToFadeIn = frameLayoutCharacterDetails2;

            // Fade in the new views after a short delay
            Handler handler = new Handler();
            // new Handler() binds to the looper of the thread running the click handler, the main
            // thread, and the 20 ms delay starts the fade-in well before the 180 ms fade-out ends.
            handler.postDelayed(() -> {
                // Get emblem icon and background
                String emblemIconOverlay = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
                String emblemBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

                // Fade in the new views
                // Fade icon
                Picasso.with(this)
                        .load("https://www.bungie.net" + emblemIconOverlay)
                        .noFade()
                        .into(imageViewToFadeIn, new Callback() {
                            @Override
                            public void onSuccess() {
                                // noFade turns off Picasso's own fade-in, so this alpha animation
                                // is the only fade on the icon, and it starts only after the image
                                // has loaded.
                                imageViewToFadeIn.animate()
                                        .setDuration(180)
                                        .alpha(1f)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                imageViewToFadeIn.setAlpha(1f);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {
                                            }
                                        });
                            }

                            // On an error the icon is not faded in.
                            @Override
                            public void onError() {
                            }
                        });

                // Fade banner
                BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                @Nullable Animatable anim) {
                        // Unlike the initial path, alpha is not reset to 0 here; the fade runs
                        // from the view's current alpha, which is 0 if this set was faded out
                        // earlier.
                        simpleDraweeViewToFadeIn.animate()
                                .setDuration(180)
                                .alpha(1f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        simpleDraweeViewToFadeIn.setAlpha(1f);
                                        // Same reload without a listener as in the initial path,
                                        // so onFinalImageSet does not fire again and restart the
                                        // fade.
                                        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                                .setUri("https://www.bungie.net" + emblemBackground)
                                                .setControllerListener(null)
                                                .build();
                                        simpleDraweeViewToFadeIn.setController(draweeController);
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
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri("https://www.bungie.net" + emblemBackground)
                        .setControllerListener(controllerListener)
                        .build();
                simpleDraweeViewToFadeIn.setController(draweeController);

                // Set focus point on simple drawee view banner
                PointF pointF = new PointF(0.30f, 0.5f);
                // Right after this, setCharacterDetails(false) writes into the card chosen by
                // mActiveEmblemImageViewIndex, which was already flipped above, so the text lands
                // in the incoming card before it fades in over 180 ms.
                simpleDraweeViewToFadeIn.getHierarchy().setActualImageFocusPoint(pointF);

                // Change character details
                setCharacterDetails(false);

                // Fade details
                frameLayoutToFadeIn.animate()
                        .setDuration(180)
                        .alpha(1f)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                frameLayoutToFadeIn.setAlpha(1f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
            }, 20);
        }
    }

    /**
     * Fills one of the two detail cards with power level, class icon and race plus class text for
     * the selected character; the card is picked by mActiveEmblemImageViewIndex, so callers
     * switching characters must flip that index first.
     */
    private void setCharacterDetails(boolean isInitialLoad)
    {
        TextView textViewProgressPowerValue1 = findViewById(R.id.text_view_progress_power_value_1);
        TextView textViewProgressCharacterRaceClass1 = findViewById(R.id.text_view_progress_character_race_class_1);
        ImageView imageViewProgressClassIcon1 = findViewById(R.id.image_view_progress_class_icon_1);
        ImageView imageViewProgressPowerIcon1 = findViewById(R.id.image_view_progress_power_icon_1);

        TextView textViewProgressPowerValue2 = findViewById(R.id.text_view_progress_power_value_2);
        TextView textViewProgressCharacterRaceClass2 = findViewById(R.id.text_view_progress_character_race_class_2);
        ImageView imageViewProgressClassIcon2 = findViewById(R.id.image_view_progress_class_icon_2);
        ImageView imageViewProgressPowerIcon2 = findViewById(R.id.image_view_progress_power_icon_2);

        // Set fonts and icon color
        if (isInitialLoad) {
            // Fonts and the power icon tint are applied to both cards once, since afterwards the
            // cards only change content.
            textViewProgressPowerValue1.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewProgressCharacterRaceClass1.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewProgressPowerIcon1.setColorFilter(ContextCompat.getColor(this, R.color.colorPower),
                    PorterDuff.Mode.SRC_IN);

            textViewProgressPowerValue2.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewProgressCharacterRaceClass2.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewProgressPowerIcon2.setColorFilter(ContextCompat.getColor(this, R.color.colorPower),
                    PorterDuff.Mode.SRC_IN);
        }

        // Get character info
        CharacterInfo characterInfo = mCharactersList.get(mSelectedCharacterIndex);

        // Character race + class
        String raceClassType = characterInfo.getRaceType() + " " + characterInfo.getClassType();

        // Determine which character card view to change
        if (mActiveEmblemImageViewIndex == 1) {
            // Example: if getRaceType yields Awoken and getClassType yields Hunter, the card shows
            // AWOKEN HUNTER, and the power level is shown as its decimal string.
            imageViewProgressClassIcon1.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));
            textViewProgressPowerValue1.setText(String.valueOf(characterInfo.getPowerLevel()));
            textViewProgressCharacterRaceClass1.setText(raceClassType.toUpperCase());
        } else {
            imageViewProgressClassIcon2.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));
            textViewProgressPowerValue2.setText(String.valueOf(characterInfo.getPowerLevel()));
            textViewProgressCharacterRaceClass2.setText(raceClassType.toUpperCase());
        }
    }

    /**
     * Shows one emblem button per character and hides unused rows, then wires all three rows to
     * handleCharacterClick with positions 0, 1 and 2.
     */
    private void setCharacterEmblems()
    {
        // Get linear layouts for onClick listeners
        LinearLayout linearLayoutProgressChar1Emblem = findViewById(R.id.linear_layout_progress_char_1_emblem);
        LinearLayout linearLayoutProgressChar2Emblem = findViewById(R.id.linear_layout_progress_char_2_emblem);
        LinearLayout linearLayoutProgressChar3Emblem = findViewById(R.id.linear_layout_progress_char_3_emblem);

        // Get character emblem icons
        ImageView imageViewProgressChar1Emblem = findViewById(R.id.image_view_progress_char_1_emblem);
        ImageView imageViewProgressChar2Emblem = findViewById(R.id.image_view_progress_char_2_emblem);
        ImageView imageViewProgressChar3Emblem = findViewById(R.id.image_view_progress_char_3_emblem);

        // Get amount of characters for the account
        int amountOfCharacters = mCharactersList.size();

        // Display all or only 1-2 characters depending on amount of characters the user has
        switch (amountOfCharacters) {
            // With three characters all rows stay; with two the third row is hidden, and with one
            // the second and third rows are hidden.
            case 3: {
                // Display character 1 emblem
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewProgressChar1Emblem);
                // Display character 2 emblem
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewProgressChar2Emblem);
                // Display character 3 emblem
                loadCharacterEmblemIcon(2, mCharactersList.get(2).getEmblemIcon(), imageViewProgressChar3Emblem);
                break;
            }
            case 2: {
                // Don't display the third emblem view
                linearLayoutProgressChar3Emblem.setVisibility(View.GONE);
                // Display character 1 emblem
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewProgressChar1Emblem);
                // Display character 2 emblem
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewProgressChar2Emblem);
                break;
            }
            case 1: {
                // Don't display the second and third emblem view
                linearLayoutProgressChar2Emblem.setVisibility(View.GONE);
                linearLayoutProgressChar3Emblem.setVisibility(View.GONE);
                // Display character 1 emblem
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewProgressChar1Emblem);
                break;
            }
        }

        // Display selected character image and details when user clicks one of the emblem views
        linearLayoutProgressChar1Emblem.setOnClickListener(view -> {
            // Listeners go on all three rows, including hidden ones; a row set to GONE is neither
            // laid out nor drawn, so it cannot be tapped.
            handleCharacterClick(0, imageViewProgressChar1Emblem, imageViewProgressChar2Emblem,
                    imageViewProgressChar3Emblem);
        });
        linearLayoutProgressChar2Emblem.setOnClickListener(view -> {
            handleCharacterClick(1, imageViewProgressChar1Emblem, imageViewProgressChar2Emblem,
                    imageViewProgressChar3Emblem);
        });
        linearLayoutProgressChar3Emblem.setOnClickListener(view -> {
            handleCharacterClick(2, imageViewProgressChar1Emblem, imageViewProgressChar2Emblem,
                    imageViewProgressChar3Emblem);
        });
    }

    /**
     * Loads one emblem into its button and, once the image has loaded, gives it the selected or
     * not-selected border.
     */
    private void loadCharacterEmblemIcon(int index, String emblemUrl, ImageView imageView)
    {
        // Picasso callback/listener to know when image loads
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // The index is compared when the callback runs, so a selection made while the
                // image was still loading shows in the border.
                if (index == mSelectedCharacterIndex) {
                    imageView.setBackground(ContextCompat
                            .getDrawable(ProgressActivity.this, R.drawable.border_character_selected));
                } else {
                    imageView.setBackground(ContextCompat
                            .getDrawable(ProgressActivity.this, R.drawable.border_character_not_selected));
                }
            }

            // On error no border is set.
            @Override
            public void onError() {
            }
        };

        // Load character emblem icon
        Picasso.with(this)
                .load("https://www.bungie.net" + emblemUrl)
                .into(imageView, callback);
    }

    /**
     * Switches the screen to the character at index: stores the index, moves the selected border,
     * redraws the header and reloads both lists.
     */
    private void handleCharacterClick(int index, ImageView imageViewProgressChar1Emblem,
                                      ImageView imageViewProgressChar2Emblem,
                                      ImageView imageViewProgressChar3Emblem)
    {
        // A tap on the character already selected does nothing, so the header animation and list
        // reload never run for an unchanged selection. The index is saved before anything else
        // because setCharacterBanners, setCharacterDetails, the border switch and both list
        // getters read it.
        if (index != mSelectedCharacterIndex) {
            // Save newly selected character index
            mSelectedCharacterIndex = index;

            // Change image views border background
            imageViewProgressChar1Emblem.setBackground(ContextCompat
                    .getDrawable(ProgressActivity.this, R.drawable.border_character_not_selected));
            // All three borders are reset first, hidden rows included, and then only the new
            // selection gets the selected border.
            imageViewProgressChar2Emblem.setBackground(ContextCompat
                    .getDrawable(ProgressActivity.this, R.drawable.border_character_not_selected));
            imageViewProgressChar3Emblem.setBackground(ContextCompat
                    .getDrawable(ProgressActivity.this, R.drawable.border_character_not_selected));

            // Change selected character image view background
            switch (mSelectedCharacterIndex) {
                case 0:
                    // Select character 1
                    imageViewProgressChar1Emblem.setBackground(ContextCompat
                            .getDrawable(ProgressActivity.this, R.drawable.border_character_selected));
                    break;
                case 1:
                    // Select character 2
                    imageViewProgressChar2Emblem.setBackground(ContextCompat
                            .getDrawable(ProgressActivity.this, R.drawable.border_character_selected));
                    break;
                case 2:
                    // Select character 3
                    imageViewProgressChar3Emblem.setBackground(ContextCompat
                            .getDrawable(ProgressActivity.this, R.drawable.border_character_selected));
                    break;
            }

            // Change character banner and character details
            setCharacterBanners(false);

            // Animate and reload progressions and milestones for new selected character
            animateAndReload();
        }
    }

    /**
     * Dims the lists to half alpha over 100 ms, then swaps both adapters to the new character's
     * lists and fades back to full alpha over 100 ms.
     */
    private void animateAndReload()
    {
        mNestedScrollViewProgress.animate()
                .alpha(0.50f)
                .setDuration(100)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Before any successful response the adapters do not exist, so nothing is
                        // swapped and the lists stay dimmed until getProgress fades them in.
                        if (mCharacterProgressionsRecyclerAdapter != null) {
                            mCharacterProgressionsRecyclerAdapter
                                    .updateValues(getProgressionsList());
                            mCharacterMilestonesRecyclerAdapter
                                    .updateValues(getMilestonesList());
                            // ViewPropertyAnimator keeps its listener for later animations, so
                            // setListener(null) here keeps this onAnimationEnd from running again
                            // when the fade back to 1 ends.
                            mNestedScrollViewProgress.animate()
                                    .alpha(1f)
                                    .setDuration(100)
                                    .setListener(null);
                        }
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
     * Section titles are set in code with the regular font.
     */
    private void setSeparators()
    {
        TextView textViewRanksSeparator = findViewById(R.id.text_view_ranks_separator);
        TextView textViewMilestonesSeparator = findViewById(R.id.text_view_milestones_separator);

        // Set regular font
        textViewRanksSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewMilestonesSeparator.setTypeface(mCommonFunctions.getRegularFont(this));

        // Set text
        textViewRanksSeparator.setText("RANKS");
        textViewMilestonesSeparator.setText("MILESTONES");
    }

    /**
     * Colours the refresh spinner and makes a pull-to-refresh run refreshProgress; the spinner is
     * stopped in getProgress's listener whatever the result.
     */
    private void setSwipeRefreshLayout()
    {
        // Set refresh background color
        mSwipeRefreshLayoutProgress.setProgressBackgroundColorSchemeColor(ContextCompat
                .getColor(this, R.color.colorToastRed));

        // Set refresh progress color
        mSwipeRefreshLayoutProgress.setColorSchemeColors(ContextCompat
                .getColor(this, R.color.colorWhite));

        // Create listener
        mSwipeRefreshLayoutProgress.setOnRefreshListener(() -> {
            // Refresh progress content
            refreshProgress();
        });
    }

    /**
     * Dims the lists to half over 200 ms while the request runs; a successful response fades them
     * back to 1, while a failure leaves them dimmed.
     */
    private void refreshProgress()
    {
        // Fade scroll view to 50%
        mNestedScrollViewProgress.animate()
                .alpha(0.50f)
                .setDuration(200)
                .setListener(null);

        // Reload progress
        getProgress();
    }

    /**
     * Starts the request through the shared ProgressionCalls instance and registers the listener
     * that handles its result.
     */
    private void getProgress()
    {
        // Get progress
        mProgressionCalls.getProgress();

        // Set listener
        mProgressionCalls.setProgressListener(progressInfo -> {
            // Stop refreshing animation for the swipe refresh layout
            mSwipeRefreshLayoutProgress.setRefreshing(false);

            // Only a result of "success" stores the response; anything else shows a long toast
            // with the error code and leaves the previous data on screen.
            if (progressInfo.getResult().equals("success")) {
                mProgressInfo = progressInfo;

                // Display progress
                setAdapters();

                // Hide loading circle
                mLinearLayoutProgress.setVisibility(View.GONE);

                // Display progress
                mNestedScrollViewProgress.setVisibility(View.VISIBLE);
                // Faded to full alpha, which also undoes any dimming left by refreshProgress or
                // animateAndReload.
                mNestedScrollViewProgress.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .setListener(null);
            } else {
                String message = "Bungie.net is down. Please try again later. (Code: "
                        + progressInfo.getErrorCode() + ")";

                mCommonFunctions.displayToast(ProgressActivity.this, message, Toast.LENGTH_LONG, false);
            }
        });
    }

    /**
     * Creates each recycler view's adapter on the first call and afterwards only passes it the
     * selected character's new list.
     */
    private void setAdapters()
    {
        // Set character progressions adapter
        if (mCharacterProgressionsRecyclerAdapter == null) {
            // Initialize character progressions recycler view
            RecyclerView recyclerViewCharacterProgressions = findViewById(R.id.recycler_view_character_progressions);
            // Progressions are laid out in a grid three columns wide.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);

            // Set the adapter
            recyclerViewCharacterProgressions.setLayoutManager(layoutManager);
            mCharacterProgressionsRecyclerAdapter = new CharacterProgressionsRecyclerAdapter(
                    this, getProgressionsList());
            recyclerViewCharacterProgressions.setAdapter(mCharacterProgressionsRecyclerAdapter);
        } else {
            // Update values of the list
            mCharacterProgressionsRecyclerAdapter.updateValues(getProgressionsList());
        }

        // Set character milestones adapter
        if (mCharacterMilestonesRecyclerAdapter == null) {
            // Initialize character milestones recycler view
            RecyclerView recyclerViewCharacterMilestones = findViewById(R.id.recycler_view_character_milestones);
            // Milestones use a vertical list that is not reversed.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                    false);

            // Set the adapter
            recyclerViewCharacterMilestones.setLayoutManager(layoutManager);
            mCharacterMilestonesRecyclerAdapter = new CharacterMilestonesRecyclerAdapter(
                    this, getMilestonesList());
            recyclerViewCharacterMilestones.setAdapter(mCharacterMilestonesRecyclerAdapter);
        } else {
            // Update values of the list
            mCharacterMilestonesRecyclerAdapter.updateValues(getMilestonesList());
        }
    }

    /**
     * Returns the progressions mapped to the selected character's id, or an empty list while no
     * response has arrived.
     */
    private ArrayList<ProgressionFullDefinition> getProgressionsList()
    {
        ArrayList<ProgressionFullDefinition> progressionsList = new ArrayList<>();

        String selectedCharacterId = mCharactersList.get(mSelectedCharacterIndex).getCharacterId();

        if (mProgressInfo != null) {
            // The empty list is replaced by the map's value for this id, so the ids in
            // mCharactersList must match the keys of the progressions map.
            progressionsList = mProgressInfo.getCharacterProgressionsMap().get(selectedCharacterId);
        }

        return progressionsList;
    }

    /**
     * Same as getProgressionsList, but read from the milestones map.
     */
    private ArrayList<MilestoneDefinition> getMilestonesList()
    {
        ArrayList<MilestoneDefinition> milestonesList = new ArrayList<>();

        String selectedCharacterId = mCharactersList.get(mSelectedCharacterIndex).getCharacterId();

        if (mProgressInfo != null) {
            milestonesList = mProgressInfo.getCharacterMilestonesMap()
                    .get(selectedCharacterId);
        }

        return milestonesList;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check if the activity should be refreshed
        if (mCommonFunctions.shouldRefreshActivity()) {
            // Refresh progress
            mSwipeRefreshLayoutProgress.setRefreshing(true);
            // shouldRefreshActivity decides whether a refresh is due; setRefreshing(true) only
            // shows the spinner and does not call the OnRefreshListener, so refreshProgress is
            // called directly.
            refreshProgress();
        }
    }
}
