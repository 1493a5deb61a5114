/*
 * Shows the vendors for one of the account's characters and lets the user switch character,
 * refresh the list, and jump to a vendor by name. onCreate sets up the views in a fixed order and
 * then calls getVendors, whose listener fills the list adapter, the search suggestions and the
 * name-to-position map that scanQuery reads. Character switches go through handleCharacterClick,
 * which cross-fades between two stacked sets of banner, emblem and detail views before fetching
 * again. The didApiCallFinish flag is shared by these paths: it is cleared when a fetch starts and
 * set when any response arrives, and both character switching and searching are refused while it
 * is false.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.VendorsCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vendors.VendorsSectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that displays vendors for the selected character.
 */

public class VendorsActivity extends AppCompatActivity {
    /**
     * Shared singleton that supplies the character list; this activity also clears its vendor maps
     * in getVendors and onDestroy.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Read once in setReferences and indexed by mSelectedCharacterIndex; setCharacterEmblems only
     * has cases for one, two or three entries.
     */
    private ArrayList<CharacterInfo> mCharactersList;
    /**
     * Rebuilt on every successful load in setRecyclerViewAdapter and used by scrollToPosition for
     * smooth scrolling. It is null until the first success, but scanQuery only scrolls after
     * mVendorPositionMap is set, and both are set by the same successful response.
     */
    private GridLayoutManager mLayoutManager;
    /**
     * Maps vendor names to adapter positions from the last successful response; it stays null
     * before that, which scanQuery checks.
     */
    private HashMap<String, Integer> mVendorPositionMap;

    private VendorsCalls mVendorsCalls;

    private LinearLayout mLinearLayoutProgress;

    private RecyclerView mRecyclerViewVendors;

    private VendorsSectionedRecyclerAdapter mVendorsSectionedRecyclerAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayoutVendors;

    private AutoCompleteTextView mEditTextVendorsQuery;

    /**
     * Index into mCharactersList of the character whose vendors are shown; it starts at the first
     * character and changes only in handleCharacterClick.
     */
    private int mSelectedCharacterIndex = 0;
    /**
     * Names which of the two stacked view sets (suffix 1 or 2) currently shows the character.
     * setCharacterBanners toggles it between 1 and 2 on each switch, and setCharacterDetails
     * writes only into the set it names.
     */
    private int mActiveEmblemImageViewIndex = 1;
    /**
     * Adapter position of the last search scroll, or -1 before any search; scrollToPosition
     * compares against it to detect a repeated search for the same position.
     */
    private int mAdapterPosition = -1;

    /**
     * False while a vendor fetch is pending. It gates character switching and searching, and the
     * getVendors listener sets it back to true on both success and failure.
     */
    private boolean didApiCallFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendors);

        // Every setup step below reads the shared character list, so all of them are skipped when
        // isSingletonDestroyed reports true, and the user is sent to the login screen instead.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            drawBehindStatusBar();
            // Must run before the banner, emblem and detail steps, which index mCharactersList,
            // and before getVendors, which uses mVendorsCalls and the swipe layout.
            setReferences();
            // True takes the path that loads straight into view set 1 with no cross-fade.
            setCharacterBanners(true);
            setCharacterEmblems();
            setCharacterDetails(true);
            setBackButton();
            setSwipeRefreshLayout();
            setAutoCompleteTextView();
            setSearchItems();
            // The first fetch runs last, once the list, swipe layout and search field that its
            // listener updates have all been looked up.
            getVendors();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /**
     * Get references to classes, components, and all other required elements.
     */
    private void setReferences() {
        mCharactersList = mDataStorage.getCharactersList();
        mVendorsCalls = new VendorsCalls(this);

        mLinearLayoutProgress = findViewById(R.id.linear_layout_vendors_progress);
        mRecyclerViewVendors = findViewById(R.id.recycler_view_vendors);
        mSwipeRefreshLayoutVendors = findViewById(R.id.swipe_refresh_layout_vendors);
        mEditTextVendorsQuery = findViewById(R.id.auto_complete_text_view_vendors);
    }

    /**
     * Allows elements to extend behind the system bars and offsets the main layout by the bar insets.
     */
    private void drawBehindStatusBar() {
        // Passing false lets the window content draw under the system bars. The listener below
        // then pushes only the main layout back inside the bars by giving it matching margins.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        LinearLayout mainLinearLayout = findViewById(R.id.linear_layout_vendors_main);
        // Runs whenever insets are dispatched, so the margins and banner heights follow any change
        // in bar sizes.
        ViewCompat.setOnApplyWindowInsetsListener(mainLinearLayout, ((view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.topMargin = insets.top;
            layoutParams.leftMargin = insets.left;
            layoutParams.rightMargin = insets.right;
            layoutParams.bottomMargin = insets.bottom;

            view.setLayoutParams(layoutParams);

            // Only the top inset is passed on, so the banners grow upward to fill the space behind
            // the status bar.
            setEmblemBannerHeight(insets.top);

            // Returning CONSUMED stops these insets from being passed on to child views, so they
            // are not applied a second time below the main layout.
            return WindowInsetsCompat.CONSUMED;
        }));
    }

    /**
     * Gives the emblem banners a height of 60dp plus the height of the status bar.
     *
     * @param statusBarHeight   Height of the status bar.
     */
    private void setEmblemBannerHeight(int statusBarHeight) {
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_vendors_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_vendors_character_banner_2);

        // Both banners get the same height. For example, if convertDpToPx returns 165 for 60 dp
        // and the top inset is 63 px, each banner becomes 228 px tall. requestLayout is needed
        // because the layout params are changed in place.
        simpleDraweeViewCharacterBanner1.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 60) + statusBarHeight;
        simpleDraweeViewCharacterBanner1.requestLayout();
        simpleDraweeViewCharacterBanner2.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 60) + statusBarHeight;
        simpleDraweeViewCharacterBanner2.requestLayout();
    }

    /**
     * Sets character emblems. These are hidden if less than three characters are present.
     */
    private void setCharacterEmblems() {
        LinearLayout linearLayoutCharacter1Emblem = findViewById(R.id.linear_layout_vendors_char_1_emblem);
        LinearLayout linearLayoutCharacter2Emblem = findViewById(R.id.linear_layout_vendors_char_2_emblem);
        LinearLayout linearLayoutCharacter3Emblem = findViewById(R.id.linear_layout_vendors_char_3_emblem);
        ImageView imageViewCharacter1Emblem = findViewById(R.id.image_view_vendors_char_1_emblem);
        ImageView imageViewCharacter2Emblem = findViewById(R.id.image_view_vendors_char_2_emblem);
        ImageView imageViewCharacter3Emblem = findViewById(R.id.image_view_vendors_char_3_emblem);

        // Each case hides the slots that have no character and loads an emblem into every
        // remaining slot; the load callback then applies the selection border.
        switch (mCharactersList.size()) {
            case 3:
                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacter2Emblem);
                loadCharacterEmblemIcon(2, mCharactersList.get(2).getEmblemIcon(), imageViewCharacter3Emblem);

                break;
            case 2:
                linearLayoutCharacter3Emblem.setVisibility(View.GONE);

                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);
                loadCharacterEmblemIcon(1, mCharactersList.get(1).getEmblemIcon(), imageViewCharacter2Emblem);

                break;
            case 1:
                linearLayoutCharacter2Emblem.setVisibility(View.GONE);
                linearLayoutCharacter3Emblem.setVisibility(View.GONE);

                loadCharacterEmblemIcon(0, mCharactersList.get(0).getEmblemIcon(), imageViewCharacter1Emblem);

                break;
        }

        // Listeners are attached to all three slots, but slots hidden with GONE are not shown and
        // cannot be clicked, so only indexes of existing characters reach handleCharacterClick.
        linearLayoutCharacter1Emblem.setOnClickListener(v -> {
            handleCharacterClick(0, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem);
        });

        linearLayoutCharacter2Emblem.setOnClickListener(v -> {
            handleCharacterClick(1, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem);
        });

        linearLayoutCharacter3Emblem.setOnClickListener(v -> {
            handleCharacterClick(2, imageViewCharacter1Emblem, imageViewCharacter2Emblem, imageViewCharacter3Emblem);
        });
    }

    /**
     * Handles updating and swapping the displayed character information after the new character is selected.
     *
     * @param characterIndex                    Character index that was clicked.
     * @param imageViewCharacter1Emblem         ImageView for the first character emblem icon.
     * @param imageViewCharacter2Emblem         ImageView for the second character emblem icon.
     * @param imageViewCharacter3Emblem         ImageView for the third character emblem icon.
     */
    private void handleCharacterClick(int characterIndex, ImageView imageViewCharacter1Emblem, ImageView imageViewCharacter2Emblem, ImageView imageViewCharacter3Emblem) {
        // A click on the character already shown does nothing.
        if (characterIndex != mSelectedCharacterIndex) {
            // While a fetch is pending, the switch is refused with a toast, so a new fetch is not
            // started from here on top of a pending one.
            if (didApiCallFinish) {
                mSelectedCharacterIndex = characterIndex;

                // All three borders are reset first, then only the chosen slot gets the selected
                // border. This also covers slots hidden for missing characters.
                imageViewCharacter1Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
                imageViewCharacter2Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));
                imageViewCharacter3Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_not_selected));

                switch (mSelectedCharacterIndex) {
                    case 0:
                        imageViewCharacter1Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));

                        break;
                    case 1:
                        imageViewCharacter2Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));

                        break;
                    case 2:
                        imageViewCharacter3Emblem.setBackground(ContextCompat.getDrawable(this, R.drawable.border_character_selected));

                        break;
                }

                // False runs the cross-fade between the two stacked view sets, which reads the
                // index just updated above.
                setCharacterBanners(false);

                // Shows the spinner and dims the list to half opacity. The getVendors listener
                // stops the spinner on any response, and a successful response restores full
                // opacity.
                mSwipeRefreshLayoutVendors.setRefreshing(true);
                mRecyclerViewVendors.animate().alpha(0.5f).setDuration(200).setListener(null);

                getVendors();
            } else {
                mCommonFunctions.displayToast(this, "Please wait...", 0, false);
            }
        }
    }

    /**
     * Loads and displays the emblem icon for the given character index.
     *
     * @param characterIndex    Character index to retrieve the emblem icon for.
     * @param iconUrl           Emblem URL to retrieve.
     * @param imageView         ImageView to display the icon on.
     */
    private void loadCharacterEmblemIcon(int characterIndex, String iconUrl, ImageView imageView) {
        // The emblem path from CharacterInfo is appended to a fixed host to form the image
        // address.
        Picasso.with(this)
                .load("https://www.bungie.net" + iconUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The border is chosen from mSelectedCharacterIndex at the moment the
                        // image arrives, so an emblem that finishes loading after a switch still
                        // gets the correct border. If the load fails, no border is applied.
                        if (characterIndex == mSelectedCharacterIndex) {
                            imageView.setBackground(ContextCompat.getDrawable(VendorsActivity.this, R.drawable.border_character_selected));
                        } else {
                            imageView.setBackground(ContextCompat.getDrawable(VendorsActivity.this, R.drawable.border_character_not_selected));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Updates the character banners based on the selected character index.
     *
     * @param initialLoad   True for if this is the first time loading characters.
     */
    private void setCharacterBanners(boolean initialLoad) {
        // There are two stacked copies of the banner, emblem and details views. During a switch
        // one copy fades out while the other is filled with the new character and fades in.
        SimpleDraweeView simpleDraweeViewCharacterBanner1 = findViewById(R.id.simple_drawee_view_vendors_character_banner_1);
        SimpleDraweeView simpleDraweeViewCharacterBanner2 = findViewById(R.id.simple_drawee_view_vendors_character_banner_2);
        ImageView imageViewCharacterEmblem1 = findViewById(R.id.image_view_vendors_character_emblem_1);
        ImageView imageViewCharacterEmblem2 = findViewById(R.id.image_view_vendors_character_emblem_2);
        FrameLayout frameLayoutCharacterDetails1 = findViewById(R.id.frame_layout_vendors_character_details_1);
        FrameLayout frameLayoutCharacterDetails2 = findViewById(R.id.frame_layout_vendors_character_details_2);

        // Trace from the starting value 1. On the first switch the index becomes 2 with no swap,
        // so set 1 fades out and set 2 receives the new character. On the second switch the index
        // returns to 1 and the locals are swapped, so set 2 fades out and set 1 is refilled.
        if (!initialLoad) {
            switch (mActiveEmblemImageViewIndex) {
                case 1:
                    mActiveEmblemImageViewIndex = 2;

                    break;
                case 2:
                    mActiveEmblemImageViewIndex = 1;

                    ImageView tempImageView = imageViewCharacterEmblem1;
                    imageViewCharacterEmblem1 = imageViewCharacterEmblem2;
                    imageViewCharacterEmblem2 = tempImageView;

                    SimpleDraweeView tempSimpleDraweeView = simpleDraweeViewCharacterBanner1;
                    simpleDraweeViewCharacterBanner1 = simpleDraweeViewCharacterBanner2;
                    simpleDraweeViewCharacterBanner2 = tempSimpleDraweeView;

                    FrameLayout tempFrameLayout = frameLayoutCharacterDetails1;
                    frameLayoutCharacterDetails1 = frameLayoutCharacterDetails2;
                    frameLayoutCharacterDetails2 = tempFrameLayout;

                    break;
            }

            // These copies are needed because the locals above may be reassigned by the swap, so
            // they are not effectively final and cannot be captured by the anonymous listeners.
            ImageView finalImageViewCharacterEmblem1 = imageViewCharacterEmblem1;
            // The outgoing emblem fades out over 180 ms, and its alpha is forced to 0 at the end
            // so it stays fully hidden.
            imageViewCharacterEmblem1.animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finalImageViewCharacterEmblem1.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            SimpleDraweeView finalSimpleDraweeViewCharacterBanner1 = simpleDraweeViewCharacterBanner1;
            simpleDraweeViewCharacterBanner1.animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finalSimpleDraweeViewCharacterBanner1.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            FrameLayout finalFrameLayoutCharacterDetails = frameLayoutCharacterDetails1;
            frameLayoutCharacterDetails1.animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finalFrameLayoutCharacterDetails.setAlpha(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // These are effectively-final copies of the incoming set, captured by the delayed task
            // below.
            ImageView finalImageViewCharacterEmblem21 = imageViewCharacterEmblem2;
            SimpleDraweeView finalSimpleDraweeViewCharacterBanner2 = simpleDraweeViewCharacterBanner2;
            FrameLayout finalFrameLayoutCharacterDetails1 = frameLayoutCharacterDetails2;

            // The Handler is bound to the looper of the current thread, which is the UI thread
            // here. The incoming set starts loading 20 ms after the fade-outs begin, so the two
            // fades overlap.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // The selected index is read when the task runs; handleCharacterClick has already
                // updated it before calling this method.
                String characterEmblemIcon = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
                String characterEmblemBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

                // noFade turns off Picasso's own fade, so the incoming emblem appears only through
                // the 180 ms alpha animation that starts on success.
                Picasso.with(this)
                        .load("https://www.bungie.net" + characterEmblemIcon)
                        .noFade()
                        .into(finalImageViewCharacterEmblem21, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalImageViewCharacterEmblem21.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        finalImageViewCharacterEmblem21.setAlpha(1.0f);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // The incoming banner fades in only after Fresco reports that the final image has
                // been set, so it never fades in empty.
                BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        finalSimpleDraweeViewCharacterBanner2.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                finalSimpleDraweeViewCharacterBanner2.setAlpha(1.0f);

                                // Once the fade-in ends, the controller is replaced by one for the
                                // same address with no listener, so later image-set events on this
                                // view do not start the fade again.
                                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                        .setUri("https://www.bungie.net" + characterEmblemBackground)
                                        .setControllerListener(null)
                                        .build();

                                finalSimpleDraweeViewCharacterBanner2.setController(draweeController);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {

                    }
                };

                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri("https://www.bungie.net" + characterEmblemBackground)
                        .setControllerListener(baseControllerListener)
                        .build();

                finalSimpleDraweeViewCharacterBanner2.setController(draweeController);

                // Sets the image's focus point at 30% of its width and half its height; Fresco
                // uses this point when the hierarchy crops with focus.
                PointF focusPoint = new PointF(0.3f, 0.5f);

                finalSimpleDraweeViewCharacterBanner2.getHierarchy().setActualImageFocusPoint(focusPoint);

                // Fills the details into the set named by mActiveEmblemImageViewIndex, which is
                // the incoming set, before that set starts to fade in.
                setCharacterDetails(false);

                // The details fade in right away, without waiting for either image to load.
                finalFrameLayoutCharacterDetails1.animate().alpha(1.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finalFrameLayoutCharacterDetails1.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }, 20);
        } else {
            // On the first load only set 1 is used, and mActiveEmblemImageViewIndex keeps its
            // starting value of 1.
            String characterEmblemIcon = mCharactersList.get(mSelectedCharacterIndex).getEmblemIconOverlay();
            String characterEmblemBackground = mCharactersList.get(mSelectedCharacterIndex).getEmblemJustBackground();

            mCommonFunctions.loadImageWithFade(this, characterEmblemIcon, 200, imageViewCharacterEmblem1);

            SimpleDraweeView finalSimpleDraweeViewCharacterBanner = simpleDraweeViewCharacterBanner1;
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    // The banner is made fully transparent as soon as its image is set, then faded
                    // in over 200 ms. It is then given a controller with no listener, as in the
                    // switch path.
                    finalSimpleDraweeViewCharacterBanner.setAlpha(0.0f);
                    finalSimpleDraweeViewCharacterBanner.animate().setDuration(200).alpha(1.0f).setListener(null);

                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri("https://www.bungie.net" + characterEmblemBackground)
                            .setControllerListener(null)
                            .build();

                    finalSimpleDraweeViewCharacterBanner.setController(draweeController);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            };

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri("https://www.bungie.net" + characterEmblemBackground)
                    .setControllerListener(baseControllerListener)
                    .build();

            // The controller with the fade listener is attached to set 1's banner; the listener
            // swaps it out once the image has been shown.
            simpleDraweeViewCharacterBanner1.setController(draweeController);

            PointF focusPoint = new PointF(0.3f, 0.5f);
            simpleDraweeViewCharacterBanner1.getHierarchy().setActualImageFocusPoint(focusPoint);
        }
    }

    /**
     * Sets details for the selected character. Fonts and the power icon tint are set on the first load.
     *
     * @param initialLoad   True if this is the first time loading the information.
     */
    private void setCharacterDetails(boolean initialLoad) {
        // Views of both sets are looked up because either set may be the active one.
        TextView textViewCharacterPowerValue1 = findViewById(R.id.text_view_vendors_power_value_1);
        TextView textViewCharacterRaceClassType1 = findViewById(R.id.text_view_vendors_character_race_class_1);
        ImageView imageViewCharacterClass1 = findViewById(R.id.image_view_vendors_class_icon_1);
        ImageView imageViewPower1 = findViewById(R.id.image_view_vendors_power_icon_1);
        TextView textViewCharacterPowerValue2 = findViewById(R.id.text_view_vendors_power_value_2);
        TextView textViewCharacterRaceClassType2 = findViewById(R.id.text_view_vendors_character_race_class_2);
        ImageView imageViewCharacterClass2 = findViewById(R.id.image_view_vendors_class_icon_2);
        ImageView imageViewPower2 = findViewById(R.id.image_view_vendors_power_icon_2);

        // The fonts and the power icon tint are applied to both sets once, so whichever set is
        // shown later is already styled.
        if (initialLoad) {
            textViewCharacterPowerValue1.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewCharacterRaceClassType1.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewPower1.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);

            textViewCharacterPowerValue2.setTypeface(mCommonFunctions.getBoldRegularFont(this));
            textViewCharacterRaceClassType2.setTypeface(mCommonFunctions.getRegularFont(this));
            imageViewPower2.setColorFilter(ContextCompat.getColor(this, R.color.colorPower), PorterDuff.Mode.SRC_IN);
        }

        CharacterInfo characterInfo = mCharactersList.get(mSelectedCharacterIndex);

        // For example, if getRaceType returns "a" and getClassType returns "b", the label is "a
        // b", shown in upper case as "A B".
        String characterRaceClass = characterInfo.getRaceType() + " " + characterInfo.getClassType();

        // Only the active set's views are updated; the other set keeps the previous character's
        // values until it becomes active again.
        switch (mActiveEmblemImageViewIndex) {
            case 1:
                imageViewCharacterClass1.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));
                textViewCharacterPowerValue1.setText(String.valueOf(characterInfo.getPowerLevel()));
                textViewCharacterRaceClassType1.setText(characterRaceClass.toUpperCase());

                break;
            case 2:
                imageViewCharacterClass2.setImageDrawable(mCommonFunctions.getClassIcon(this, characterInfo.getClassType()));
                textViewCharacterPowerValue2.setText(String.valueOf(characterInfo.getPowerLevel()));
                textViewCharacterRaceClassType2.setText(characterRaceClass.toUpperCase());

                break;
        }
    }

    /**
     * Closes the activity when the back button is clicked.
     */
    private void setBackButton() {
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_vendors_back_button);

        linearLayoutBackButton.setOnClickListener(v -> finish());
    }

    /**
     * Set up the swipe refresh layout. This is what allows vendors to be refreshed whenever needed.
     */
    private void setSwipeRefreshLayout() {
        mSwipeRefreshLayoutVendors.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutVendors.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        // The pull gesture calls refreshVendors; the layout itself shows the spinner during a
        // pull, so no setRefreshing call is needed here.
        mSwipeRefreshLayoutVendors.setOnRefreshListener(this::refreshVendors);
    }

    /**
     * Refresh the vendors by creating a new call and updating the list accordingly.
     */
    private void refreshVendors() {
        // The list is dimmed to half opacity; a successful response in getVendors restores full
        // opacity. This is also reached from onResume.
        mRecyclerViewVendors.animate().alpha(0.5f).setDuration(200).setListener(null);
        getVendors();
    }

    /**
     * Sets the font and IME action for the auto complete text view where users can search vendors.
     */
    private void setAutoCompleteTextView() {
        mEditTextVendorsQuery.setTypeface(mCommonFunctions.getRegularFont(this));
        // IME_ACTION_DONE makes the keyboard's action key send an editor action, which
        // setSearchItems turns into a search.
        mEditTextVendorsQuery.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sets up all required listeners and fonts for different buttons found at the top of the app bar.
     */
    private void setSearchItems() {
        TextView searchButton = findViewById(R.id.text_view_vendors_search_button);
        TextView textViewClearButton = findViewById(R.id.text_view_vendors_clear_button);
        TextView textViewSeparator = findViewById(R.id.text_view_vendors_separator);

        searchButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewClearButton.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewSeparator.setTypeface(mCommonFunctions.getRegularFont(this));

        searchButton.setText("Search");
        textViewClearButton.setText("Clear");
        textViewSeparator.setText("VENDORS");

        searchButton.setOnClickListener(v -> checkIfSearchable());

        mEditTextVendorsQuery.setOnEditorActionListener((v, actionId, event) -> {
            // Any action id with bits set in IME_MASK_ACTION starts a search and consumes the
            // event. IME_NULL, which is 0, returns false so the system applies its default
            // handling.
            if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                checkIfSearchable();

                return true;
            } else {
                return false;
            }
        });

        // Picking a suggestion from the dropdown starts the search immediately.
        mEditTextVendorsQuery.setOnItemClickListener((adapterView, view, i, l) -> checkIfSearchable());

        // hideKeyboard hides the cursor, so tapping the field shows it again.
        mEditTextVendorsQuery.setOnClickListener(v -> mEditTextVendorsQuery.setCursorVisible(true));

        // Clears the text box when the clearButton is clicked.
        textViewClearButton.setOnClickListener(v -> {
            // The field is emptied and the keyboard is reopened so the user can type a new query
            // right away.
            mEditTextVendorsQuery.getText().clear();
            showKeyboard();
        });
    }

    /**
     * Shows soft keyboard and sets cursor to be visible.
     */
    private void showKeyboard() {
        mEditTextVendorsQuery.setCursorVisible(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(mEditTextVendorsQuery, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Checks if text in the search box can be searched.
     */
    private void checkIfSearchable() {
        if (didApiCallFinish) {
            // The text is trimmed and lower-cased here only to test for emptiness; scanQuery reads
            // the field again on its own.
            String queryText = mEditTextVendorsQuery.getText().toString().toLowerCase().trim();

            // A whitespace-only query such as "   " trims to empty, so the field is cleared and
            // the keyboard hidden instead of searching.
            if (!queryText.equals("")) {
                executeSearch();
            } else {
                mEditTextVendorsQuery.getText().clear();
                hideKeyboard();
            }
        } else {
            mCommonFunctions.displayToast(this, "Please wait...", 0, false);
        }
    }

    /**
     * Executes search query if the text found in the box is valid.
     */
    private void executeSearch() {
        // The suggestion dropdown is closed and the keyboard hidden before the lookup, so neither
        // covers the list while it scrolls.
        mEditTextVendorsQuery.dismissDropDown();
        hideKeyboard();
        scanQuery();
    }

    /**
     * Hides the keyboard and makes the cursor invisible.
     */
    private void hideKeyboard() {
        mEditTextVendorsQuery.setCursorVisible(false);

        View view = this.getCurrentFocus();

        // getCurrentFocus may return null; in that case only the window's soft input mode below is
        // changed.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden when the window regains focus;
        // showKeyboard still opens it explicitly through showSoftInput.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Uses the provided query to scan for a vendor.
     */
    private void scanQuery() {
        // The query is lower-cased but not trimmed, and matching is a substring test against
        // lower-cased keys.
        String queryString = mEditTextVendorsQuery.getText().toString().toLowerCase();

        int positionForKey = -1;

        // The map is only set after a successful vendors call.
        if (mVendorPositionMap != null) {
            // The first entry whose lower-cased name contains the query wins. Because this is a
            // HashMap, "first" follows hash iteration order, not list order. For example, the
            // query "vendor" matches both "Alpha Vendor" and "Beta Vendor", and either one may be
            // chosen.
            for (Map.Entry<String, Integer> entry : mVendorPositionMap.entrySet()) {
                String localMapKey = entry.getKey().toLowerCase();
                int localPositionForKey = entry.getValue();

                if (localMapKey.contains(queryString)) {
                    positionForKey = localPositionForKey;
                    break;
                }
            }
        }

        // A value of -1 means either nothing matched or no load has succeeded yet; both cases show
        // the same toast.
        if (positionForKey != -1) {
            scrollToPosition(positionForKey);
        } else {
            mCommonFunctions.displayToast(this, "Could not find a vendor with the provided name.", 0, false);
        }
    }

    /**
     * Smoothly scroll to the position for the given map key.
     *
     * @param position  Position for key to scroll to.
     */
    private void scrollToPosition(int position) {
        // When the scroll settles, this listener re-enables layout on the list and removes itself,
        // so it acts only once per search.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mRecyclerViewVendors.suppressLayout(false);
                        recyclerView.removeOnScrollListener(this);

                        break;
                }
            }
        };

        // SNAP_TO_START aligns the target item's top with the top of the list, instead of
        // scrolling only until the item becomes visible.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        smoothScroller.setTargetPosition(position);

        // The new target is recorded before the comparison. For example, searching for the same
        // vendor twice gives position 12 both times: no listener is attached, layout is re-enabled
        // directly, and the scroll still starts.
        int previousAdapterPosition = mAdapterPosition;
        mAdapterPosition = position;

        if (previousAdapterPosition == mAdapterPosition) {
            mRecyclerViewVendors.suppressLayout(false);
            mRecyclerViewVendors.removeOnScrollListener(onScrollListener);
        } else {
            mRecyclerViewVendors.removeOnScrollListener(onScrollListener);
            mRecyclerViewVendors.addOnScrollListener(onScrollListener);
        }

        // The smooth scroll is started in both branches.
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Calls to get vendors.
     */
    private void getVendors() {
        // Cleared before the request so that character switches and searches are held off until a
        // response arrives.
        didApiCallFinish = false;

        // Uses the current selection; handleCharacterClick updates the index before calling this
        // method.
        String characterId = mCharactersList.get(mSelectedCharacterIndex).getCharacterId();

        mVendorsCalls.getVendors(characterId);

        mVendorsCalls.setVendorsListener(vendorsInfo -> {
            // The shared vendor item component map is cleared on every response, whether or not it
            // succeeded.
            mDataStorage.setVendorItemComponentMap(null);

            // The flag and the spinner are reset on both outcomes, so a failed fetch does not
            // leave switching and searching blocked.
            didApiCallFinish = true;
            mSwipeRefreshLayoutVendors.setRefreshing(false);

            // Only the result string "success" updates the list. Any other result shows a toast
            // with the error code and leaves the list, the position map and the suggestions from
            // the previous load in place.
            if (vendorsInfo.getResult().equals("success")) {
                // The progress panel is hidden and the list shown on the first success; later
                // successes repeat the same calls with no visible change.
                mLinearLayoutProgress.setVisibility(View.GONE);
                mRecyclerViewVendors.setVisibility(View.VISIBLE);
                mRecyclerViewVendors.animate().alpha(1.0f).setDuration(200).setListener(null);

                // Replacing the map means scanQuery searches the vendors of the character just
                // loaded.
                mVendorPositionMap = vendorsInfo.getVendorPositionMap();

                // A new suggestion adapter is built from each response, replacing the previous
                // character's vendor names.
                setVendorNamesToAutoCompleteTextView(vendorsInfo.getVendorNamesList());

                setRecyclerViewAdapter(vendorsInfo.getVendorsList(), vendorsInfo.getCurrencyQuantitiesMap());
            } else {
                String errorResponse = "Bungie.net is down. Please try again later. (Code: " + vendorsInfo.getErrorCode() + ")";

                mCommonFunctions.displayToast(this, errorResponse, 1, false);
            }
        });
    }

    /**
     * Sets the list of vendor names to the auto complete text view so that users can search with it.
     *
     * @param vendorNamesList   List of vendor names.
     */
    private void setVendorNamesToAutoCompleteTextView(ArrayList<String> vendorNamesList) {
        mEditTextVendorsQuery.setTypeface(mCommonFunctions.getRegularFont(this));

        // The names list is copied into an array for SortArrayAdapter. Suggestions use the
        // dropdown_search layout, while the drop-down resource is set separately below.
        SortArrayAdapter sortArrayAdapter = new SortArrayAdapter(this, R.layout.dropdown_search, vendorNamesList.toArray(new String[0]));
        sortArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mEditTextVendorsQuery.setAdapter(sortArrayAdapter);

        mEditTextVendorsQuery.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sets required data to the recycler view adapter.
     *
     * @param vendorsList           ArrayList of vendors to be displayed.
     * @param sellableCurrencyMap   HashMap of currency quantities.
     */
    private void setRecyclerViewAdapter(ArrayList<ItemFullDefinition> vendorsList, HashMap<Long, Integer> sellableCurrencyMap) {
        // The layout manager is rebuilt from each new vendor list via getLayoutManagerForVendors
        // and re-attached, so a layout that depends on the list matches the new data.
        mLayoutManager = mCommonFunctions.getLayoutManagerForVendors(this, vendorsList);

        mRecyclerViewVendors.setLayoutManager(mLayoutManager);

        // The adapter is created only once. Later loads pass the new list, currency map and
        // character id to updateAndResetValues, so the same adapter stays attached.
        if (mVendorsSectionedRecyclerAdapter == null) {
            mVendorsSectionedRecyclerAdapter = new VendorsSectionedRecyclerAdapter(this, vendorsList, sellableCurrencyMap, mCharactersList.get(mSelectedCharacterIndex).getCharacterId());

            mRecyclerViewVendors.setAdapter(mVendorsSectionedRecyclerAdapter);
        } else {
            mVendorsSectionedRecyclerAdapter.updateAndResetValues(vendorsList, sellableCurrencyMap, mCharactersList.get(mSelectedCharacterIndex).getCharacterId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // shouldRefreshActivity decides whether returning to this screen triggers a reload; the
        // spinner is turned on here because no pull gesture started it.
        if (mCommonFunctions.shouldRefreshActivity()) {
            mSwipeRefreshLayoutVendors.setRefreshing(true);
            refreshVendors();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // During a configuration change such as rotation, the shared vendor maps are kept so the
        // recreated activity can use them; otherwise both are cleared.
        if (!isChangingConfigurations()) {
            mDataStorage.setVendorItemComponentMap(null);
            mDataStorage.setSubVendorsMap(null);
        }
    }
}
