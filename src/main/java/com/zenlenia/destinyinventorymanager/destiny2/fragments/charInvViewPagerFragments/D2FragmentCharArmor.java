/*
 * Shows one character's equipped subclass and five armor slots, each beside a three-column grid of
 * the other items that `CommonFunctions` returns for the same bucket name. For every slot the
 * equipped item and the grid list are read once, the equipped views are filled, and a
 * `D2CharInvRecyclerAdapter` is given those views so it can redraw them. The adapter reports swaps
 * through listeners that overwrite the matching field, so later taps read the new item. Tapping an
 * equipped armor piece goes through `showAds`, which may show an interstitial first, then
 * `showAfterInterstitial` opens the detail dialog and routes its transfer buttons back into
 * `CommonFunctions`. Setup runs only once the shared singleton reports its data as finished, and a
 * swipe refresh rebuilds the whole screen by restarting `InventoryActivity`.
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

public class D2FragmentCharArmor extends Fragment
{
    /**
     * Each field starts as the value of `getEquippedItem` for its bucket and is replaced by the
     * adapter's equipped listener. Click handlers read the field when tapped, not a value captured
     * at setup, so after a swap from the grid the dialog shows the newly equipped item.
     */
    private D2ItemCompleteDefinition mSubclassEquipped, mHelmetEquipped, mGauntletEquipped, mChestArmorEquipped, mLegArmorEquipped, mClassArmorEquipped;
    private D2ItemCompleteDefinition mClanBannerEquipped;
    /**
     * Created in `onCreateView` with the fragment's context; `setFragmentCharArmor`, `showAds` and
     * the dialog callbacks all use it, so none of them may run before the view is created.
     */
    private CommonFunctions mCommonFunctions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // `attachToRoot` is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.d2_fragment_chararmor_layout, container, false);
        // `getContext()` is non-null here since the fragment is attached by the time its view is
        // created.
        mCommonFunctions = new CommonFunctions(getContext());
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The singleton is shared with the rest of the app and holds the character data, the
        // selected character and the loaded interstitial ad.
        CharacterInfoSingleton singleton = CharacterInfoSingleton.getInstance();
        // If the data is not ready, nothing is bound and the layout stays as inflated;
        // `setFragmentCharArmor` is public and takes the view and singleton as arguments.
        if (singleton.isApiFinished())
        {
            setFragmentCharArmor(view, singleton);
        }
    }


    /**
     * Each of the six sections runs the same steps in this order: find views, read the bucket list
     * and equipped item, draw the equipped item, set up the grid and its adapter, register the
     * swap listener, then set the tap handler. The swipe-to-refresh handler is wired last.
     */
    public void setFragmentCharArmor(View view, CharacterInfoSingleton singleton)
    {
        //Start of Subclasses
        // Basic stuff
        ImageView subclassImageView = view.findViewById(R.id.equipped_subclass);
        TextView subclassLightLevelTextView = view.findViewById(R.id.equipped_subclass_lightLevel);
        FrameLayout subclassFrameLayout = view.findViewById(R.id.frame_layout_subclass);
        LinearLayout subclassLinearLayout = view.findViewById(R.id.main_layout_subclass);

        // The grid contents and the equipped item come from two separate calls with the same
        // bucket name, so the name string must match in both.
        List<D2ItemCompleteDefinition> subclasses = mCommonFunctions.sortArrayByBucketName("Subclass");
        mSubclassEquipped = mCommonFunctions.getEquippedItem("Subclass");

        // Subclass taps skip `showAds` and open the dialog directly, and no transfer listeners are
        // attached to that dialog.
        subclassImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item whose icon URL is the missing-icon path is treated as an empty slot and
                // the tap does nothing.
                if (!mSubclassEquipped.getIconUrl().equals("/img/misc/missing_icon.png")) {
                    // The dialog is built with no arguments, so the selected item and the equipped
                    // flag are handed over through the singleton and must be set before `show`.
                    singleton.setIsEquippedItem(true);
                    singleton.setD2SelectedItem(mSubclassEquipped);
                    FragmentManager manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                    D2FragmentCharPartialInfoDialog dialog = new D2FragmentCharPartialInfoDialog();
                    dialog.show(manager, "Sample Fragment");
                }
            }
        });

        // A null watermark view is passed, and unlike the armor slots no light level or watermark
        // is applied for the subclass.
        mCommonFunctions.loadEquippedItem(mSubclassEquipped, subclassImageView, null, subclassFrameLayout, subclassLinearLayout);

        RecyclerView subclassRecyclerView = view.findViewById(R.id.recyclerview_subclasses);
        // Vertical scrolling is turned off so the grid does not take vertical gestures itself;
        // with three columns, seven items lay out as three rows (3, 3, 1).
        GridLayoutManager subclassGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        subclassRecyclerView.setLayoutManager(subclassGridLayoutManager);

        // The adapter receives the equipped item plus the equipped slot's image and light-level
        // views so it can redraw them when another item is picked; the subclass passes null for
        // the energy-type and watermark views.
        D2CharInvRecyclerAdapter subclassRecyclerViewAdapter = new D2CharInvRecyclerAdapter(subclasses, mSubclassEquipped, subclassImageView, subclassLightLevelTextView, null, null, null);
        subclassRecyclerView.setAdapter(subclassRecyclerViewAdapter);
        // Keeps `mSubclassEquipped` in step with the adapter, so the tap handler above always
        // opens the current subclass.
        subclassRecyclerViewAdapter.setSubclassEquippedListener(new D2CharInvRecyclerAdapter.SubclassEquippedListener() {
            @Override
            public void onSubclassEquipped(D2ItemCompleteDefinition characterSubclass) {
                mSubclassEquipped = characterSubclass;
            }
        });

        //End of Subclasses


        //Start of Helmet
        // Basic stuff
        ImageView equippedHelmetImageView = view.findViewById(R.id.equipped_helmet);
        ImageView equippedHelmetWatermarkImageView = view.findViewById(R.id.equipped_helmet_watermark);
        ImageView equippedHelmetEnergyTypeImageView = view.findViewById(R.id.equipped_helmet_energy_type);
        TextView equippedHelmetLightLevelTextView = view.findViewById(R.id.equipped_helmet_lightLevel);
        TextView equippedHelmetDummyQuantityTextView = view.findViewById(R.id.equipped_helmet_dummyQuantity);
        FrameLayout equippedHelmetFrameLayout = view.findViewById(R.id.frame_layout_helmet);
        LinearLayout equippedHelmetLinearLayout = view.findViewById(R.id.main_layout_helmet);

        // Bucket name "Helmet" is used for both the list and the equipped lookup.
        List<D2ItemCompleteDefinition> helmets = mCommonFunctions.sortArrayByBucketName("Helmet");
        mHelmetEquipped = mCommonFunctions.getEquippedItem("Helmet");

        // Light level, item image and watermark are applied in that order; `loadEquippedItem` gets
        // the watermark view too, and `applyWatermark` then sets it from the item's URL.
        mCommonFunctions.applyLightLevel(mHelmetEquipped.getLightLevel(), equippedHelmetLightLevelTextView);
        mCommonFunctions.loadEquippedItem(mHelmetEquipped, equippedHelmetImageView, equippedHelmetWatermarkImageView, equippedHelmetFrameLayout, equippedHelmetLinearLayout);
        mCommonFunctions.applyWatermark(mHelmetEquipped.getWatermarkUrl(), equippedHelmetWatermarkImageView);


        // Recyclerview stuff
        RecyclerView helmetRecyclerView = view.findViewById(R.id.recyclerview_helmets);
        GridLayoutManager helmetsGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        helmetRecyclerView.setLayoutManager(helmetsGridLayoutManager);


        // Armor adapters also receive the energy-type and watermark views so a swap refreshes
        // every overlay of the equipped slot.
        D2CharInvRecyclerAdapter helmetRecyclerViewAdapter = new D2CharInvRecyclerAdapter(helmets, mHelmetEquipped, equippedHelmetImageView, equippedHelmetLightLevelTextView, equippedHelmetEnergyTypeImageView, null, equippedHelmetWatermarkImageView);
        helmetRecyclerView.setAdapter(helmetRecyclerViewAdapter);
        // Without this listener `mHelmetEquipped` would keep pointing at the first equipped helmet
        // after a swap.
        helmetRecyclerViewAdapter.setHelmetEquippedListener(new D2CharInvRecyclerAdapter.HelmetEquippedListener() {
            @Override
            public void onHelmetEquipped(D2ItemCompleteDefinition helmetItem) {
                mHelmetEquipped = helmetItem;
            }
        });

        // The tap passes the current field value, the same list and adapter the grid uses, and the
        // hidden quantity view, so a transfer from the dialog can update the grid in place.
        equippedHelmetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(singleton, mHelmetEquipped, helmets, helmetRecyclerViewAdapter, equippedHelmetDummyQuantityTextView);
            }
        });
        //End of Helmet

        //Start of Gauntlets
        // Basic stuff
        ImageView equippedGauntletsImageView = view.findViewById(R.id.equipped_gauntlet);
        ImageView equippedGauntletsWatermarkImageView = view.findViewById(R.id.equipped_gauntlet_watermark);
        ImageView equippedGauntletsEnergyTypeImageView = view.findViewById(R.id.equipped_gauntlets_energy_type);
        TextView equippedGauntletsLightLevelTextView = view.findViewById(R.id.equipped_gauntlet_lightLevel);
        TextView equippedGauntletsDummyQuantityTextView = view.findViewById(R.id.equipped_gauntlet_dummyQuantity);
        FrameLayout equippedGauntletsFrameLayout = view.findViewById(R.id.frame_layout_gauntlet);
        LinearLayout equippedGauntletsLinearLayout = view.findViewById(R.id.main_layout_gauntlet);

        // "Gauntlets" is plural here, while the field and view ids use the singular form.
        List<D2ItemCompleteDefinition> gauntlets = mCommonFunctions.sortArrayByBucketName("Gauntlets");
        mGauntletEquipped = mCommonFunctions.getEquippedItem("Gauntlets");

        // Same three-step draw as the helmet slot.
        mCommonFunctions.applyLightLevel(mGauntletEquipped.getLightLevel(), equippedGauntletsLightLevelTextView);
        mCommonFunctions.loadEquippedItem(mGauntletEquipped, equippedGauntletsImageView, equippedGauntletsWatermarkImageView, equippedGauntletsFrameLayout, equippedGauntletsLinearLayout);
        mCommonFunctions.applyWatermark(mGauntletEquipped.getWatermarkUrl(), equippedGauntletsWatermarkImageView);


        // Recyclerview stuff
        RecyclerView gauntletsRecyclerView = view.findViewById(R.id.recyclerview_gauntlets);
        GridLayoutManager gauntletsGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gauntletsRecyclerView.setLayoutManager(gauntletsGridLayoutManager);


        // Built with the same list object that the tap handler later passes on, so both work on
        // one collection.
        D2CharInvRecyclerAdapter gauntletRecyclerViewAdapter = new D2CharInvRecyclerAdapter(gauntlets, mGauntletEquipped, equippedGauntletsImageView, equippedGauntletsLightLevelTextView, equippedGauntletsEnergyTypeImageView, null, equippedGauntletsWatermarkImageView);
        gauntletsRecyclerView.setAdapter(gauntletRecyclerViewAdapter);
        // Updates `mGauntletEquipped` when the adapter reports a newly equipped gauntlet.
        gauntletRecyclerViewAdapter.setGauntletEquippedListener(new D2CharInvRecyclerAdapter.GauntletEquippedListener() {
            @Override
            public void onGauntletEquipped(D2ItemCompleteDefinition gauntletItem) {
                mGauntletEquipped = gauntletItem;
            }
        });

        // Goes through the same ad check as the other armor slots before the dialog opens.
        equippedGauntletsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(singleton, mGauntletEquipped, gauntlets, gauntletRecyclerViewAdapter, equippedGauntletsDummyQuantityTextView);
            }
        });
        //End of Gauntlets

        //Start of Chest Armor
        // Basic stuff
        ImageView equippedChestArmorImageView = view.findViewById(R.id.equipped_chestArmor);
        ImageView equippedChestArmorWatermarkImageView = view.findViewById(R.id.equipped_chestArmor_watermark);
        ImageView equippedChestArmorEnergyTypeImageView = view.findViewById(R.id.equipped_chestArmor_energy_type);
        // This light-level view uses an id with a `_v2` suffix, unlike the other slots.
        TextView equippedChestArmorLightLevelTextView = view.findViewById(R.id.equipped_chestArmor_lightLevel_v2);
        TextView equippedChestArmorDummyQuantityTextView = view.findViewById(R.id.equipped_chestArmor_dummyQuantity);
        FrameLayout equippedChestArmorFrameLayout = view.findViewById(R.id.frame_layout_chestArmor);
        LinearLayout equippedChestArmorLinearLayout = view.findViewById(R.id.main_layout_chestArmor);

        // Bucket name "Chest Armor" includes the space and must match exactly.
        List<D2ItemCompleteDefinition> chestArmor = mCommonFunctions.sortArrayByBucketName("Chest Armor");
        mChestArmorEquipped = mCommonFunctions.getEquippedItem("Chest Armor");

        // Draws light level, image and watermark for the equipped chest piece.
        mCommonFunctions.applyLightLevel(mChestArmorEquipped.getLightLevel(), equippedChestArmorLightLevelTextView);
        mCommonFunctions.loadEquippedItem(mChestArmorEquipped, equippedChestArmorImageView, equippedChestArmorWatermarkImageView, equippedChestArmorFrameLayout, equippedChestArmorLinearLayout);
        mCommonFunctions.applyWatermark(mChestArmorEquipped.getWatermarkUrl(), equippedChestArmorWatermarkImageView);


        // Recyclerview stuff
        RecyclerView chestArmorRecyclerView = view.findViewById(R.id.recyclerview_chest_armor);
        GridLayoutManager chestArmorGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        chestArmorRecyclerView.setLayoutManager(chestArmorGridLayoutManager);


        // Wired like the helmet adapter, using the chest-armor views.
        D2CharInvRecyclerAdapter chestArmorRecyclerViewAdapter = new D2CharInvRecyclerAdapter(chestArmor, mChestArmorEquipped, equippedChestArmorImageView, equippedChestArmorLightLevelTextView, equippedChestArmorEnergyTypeImageView, null, equippedChestArmorWatermarkImageView);
        chestArmorRecyclerView.setAdapter(chestArmorRecyclerViewAdapter);
        // Keeps `mChestArmorEquipped` current after swaps.
        chestArmorRecyclerViewAdapter.setChestArmorEquippedListener(new D2CharInvRecyclerAdapter.ChestArmorEquippedListener() {
            @Override
            public void onChestArmorEquipped(D2ItemCompleteDefinition chestArmorItem) {
                mChestArmorEquipped = chestArmorItem;
            }
        });

        // Opens the chest-armor dialog, possibly after an interstitial.
        equippedChestArmorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(singleton, mChestArmorEquipped, chestArmor, chestArmorRecyclerViewAdapter, equippedChestArmorDummyQuantityTextView);
            }
        });
        //End of Chest Armor

        //Start of Leg Armor
        // Basic stuff
        ImageView equippedLegArmorImageView = view.findViewById(R.id.equipped_legArmor);
        ImageView equippedLegArmorWatermarkImageView = view.findViewById(R.id.equipped_legArmor_watermark);
        ImageView equippedLegArmorEnergyTypeImageView = view.findViewById(R.id.equipped_legArmor_energy_type);
        TextView equippedLegArmorLightLevelTextView = view.findViewById(R.id.equipped_legArmor_lightLevel);
        TextView equippedLegArmorDummyQuantityTextView = view.findViewById(R.id.equipped_legArmor_dummyQuantity);
        FrameLayout equippedLegArmorFrameLayout = view.findViewById(R.id.frame_layout_legArmor);
        LinearLayout equippedLegArmorLinearLayout = view.findViewById(R.id.main_layout_legArmor);

        // Bucket name "Leg Armor" is used for both calls.
        List<D2ItemCompleteDefinition> legArmor = mCommonFunctions.sortArrayByBucketName("Leg Armor");
        mLegArmorEquipped = mCommonFunctions.getEquippedItem("Leg Armor");

        // Draws the equipped leg armor the same way as the other armor slots.
        mCommonFunctions.applyLightLevel(mLegArmorEquipped.getLightLevel(), equippedLegArmorLightLevelTextView);
        mCommonFunctions.loadEquippedItem(mLegArmorEquipped, equippedLegArmorImageView, equippedLegArmorWatermarkImageView, equippedLegArmorFrameLayout, equippedLegArmorLinearLayout);
        mCommonFunctions.applyWatermark(mLegArmorEquipped.getWatermarkUrl(), equippedLegArmorWatermarkImageView);


        // Recyclerview stuff
        RecyclerView legArmorRecyclerView = view.findViewById(R.id.recyclerview_leg_armor);
        GridLayoutManager legArmorGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        legArmorRecyclerView.setLayoutManager(legArmorGridLayoutManager);


        // Adapter for the leg-armor grid, sharing `legArmor` with the tap handler.
        D2CharInvRecyclerAdapter legArmorRecyclerViewAdapter = new D2CharInvRecyclerAdapter(legArmor, mLegArmorEquipped, equippedLegArmorImageView, equippedLegArmorLightLevelTextView, equippedLegArmorEnergyTypeImageView, null, equippedLegArmorWatermarkImageView);
        legArmorRecyclerView.setAdapter(legArmorRecyclerViewAdapter);
        // Replaces `mLegArmorEquipped` when the adapter equips another item.
        legArmorRecyclerViewAdapter.setLegArmorEquippedListener(new D2CharInvRecyclerAdapter.LegArmorEquippedListener() {
            @Override
            public void onLegArmorEquipped(D2ItemCompleteDefinition legArmorItem) {
                mLegArmorEquipped = legArmorItem;
            }
        });

        // Passes the current leg armor into the ad check.
        equippedLegArmorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(singleton, mLegArmorEquipped, legArmor, legArmorRecyclerViewAdapter, equippedLegArmorDummyQuantityTextView);
            }
        });
        //End of Leg Armor

        //Start of Class Armor
        // Basic stuff
        ImageView equippedClassArmorImageView = view.findViewById(R.id.equipped_classArmor);
        ImageView equippedClassArmorWatermarkImageView = view.findViewById(R.id.equipped_classArmor_watermark);
        ImageView equippedClassArmorEnergyTypeImageView = view.findViewById(R.id.equipped_classArmor_energy_type);
        TextView equippedClassArmorLightLevelTextView = view.findViewById(R.id.equipped_classArmor_lightLevel);
        TextView equippedClassArmorDummyQuantityTextView = view.findViewById(R.id.equipped_classArmor_dummyQuantity);
        FrameLayout equippedClassArmorFrameLayout = view.findViewById(R.id.frame_layout_classArmor);
        LinearLayout equippedClassArmorLinearLayout = view.findViewById(R.id.main_layout_classArmor);

        // Bucket name "Class Armor" is used for both calls.
        List<D2ItemCompleteDefinition> classArmor = mCommonFunctions.sortArrayByBucketName("Class Armor");
        mClassArmorEquipped = mCommonFunctions.getEquippedItem("Class Armor");

        // Draws the equipped class item's light level, image and watermark.
        mCommonFunctions.applyLightLevel(mClassArmorEquipped.getLightLevel(), equippedClassArmorLightLevelTextView);
        mCommonFunctions.loadEquippedItem(mClassArmorEquipped, equippedClassArmorImageView, equippedClassArmorWatermarkImageView, equippedClassArmorFrameLayout, equippedClassArmorLinearLayout);
        mCommonFunctions.applyWatermark(mClassArmorEquipped.getWatermarkUrl(), equippedClassArmorWatermarkImageView);


        // Recyclerview stuff
        RecyclerView classArmorRecyclerView = view.findViewById(R.id.recyclerview_class_armor);
        GridLayoutManager classArmorGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        classArmorRecyclerView.setLayoutManager(classArmorGridLayoutManager);


        // Adapter for the class-armor grid, sharing `classArmor` with the tap handler.
        D2CharInvRecyclerAdapter classArmorRecyclerViewAdapter = new D2CharInvRecyclerAdapter(classArmor, mClassArmorEquipped, equippedClassArmorImageView, equippedClassArmorLightLevelTextView, equippedClassArmorEnergyTypeImageView, null, equippedClassArmorWatermarkImageView);
        classArmorRecyclerView.setAdapter(classArmorRecyclerViewAdapter);
        // Replaces `mClassArmorEquipped` when the adapter equips another item.
        classArmorRecyclerViewAdapter.setClassArmorEquippedListener(new D2CharInvRecyclerAdapter.ClassArmorEquippedListener() {
            @Override
            public void onClassArmorEquipped(D2ItemCompleteDefinition classArmorItem) {
                mClassArmorEquipped = classArmorItem;
            }
        });

        // Last of the five armor tap handlers, each routed through `showAds`.
        equippedClassArmorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAds(singleton, mClassArmorEquipped, classArmor, classArmorRecyclerViewAdapter, equippedClassArmorDummyQuantityTextView);
            }
        });
        //End of Class Armor



        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);
        // The refresh reloads by replacing the activity, not by rebinding this fragment.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart the activity on the armor tab without animation
                getActivity().finish();
                // `finish()` only schedules the close, so `getActivity()` still returns the
                // activity for the calls that follow.
                Intent intent = new Intent(getActivity(), InventoryActivity.class);
                // The new activity reads this extra to choose which tab to open.
                intent.putExtra("tab_number", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Zero resources for both directions suppress the close transition; combined with
                // `FLAG_ACTIVITY_NO_ANIMATION` the restart looks like an in-place reload.
                getActivity().overridePendingTransition(0, 0);
                // Clears the refresh spinner so it does not stay visible while the activity is
                // replaced.
                swipeLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Decides whether to show an interstitial before the detail dialog. Every path ends in
     * `showAfterInterstitial`, either at once or from the ad's dismiss or failure callback, so
     * each tap leads to the dialog attempt exactly once.
     */
    public void showAds(CharacterInfoSingleton singleton, D2ItemCompleteDefinition selectedItem, List<D2ItemCompleteDefinition> listOfUnequippedItems, D2CharInvRecyclerAdapter adapter, TextView dummyQuantityTV)
    {
        // Reads the private "user_preferences" file.
        SharedPreferences userSharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        // A missing flag counts as not premium, so the ad check runs.
        boolean isPremium = userSharedPreferences.getBoolean("is_premium", false);

        if (!isPremium)
        {
            // When no time is stored, this default is passed to `secondsPassed` as it is.
            long dateShown = userSharedPreferences.getLong("ad_show_time", -123321);
            // Consent defaults to true if never chosen; the value is only used to reload the next
            // ad.
            boolean consentResult = userSharedPreferences.getBoolean("gdpr_did_user_choose_personalized_ads", true);

            // The comparison is strict: if `getInterstitialFrequency` returns 60, no ad is shown
            // at 60 seconds, but one is shown at 61.
            if (mCommonFunctions.secondsPassed(dateShown) > mCommonFunctions.getInterstitialFrequency())
            {
                // The ad is held on the shared singleton, so whichever screen shows it uses up the
                // same ad for all screens; null means none is loaded yet and the dialog opens
                // without delay.
                InterstitialAd mAds = singleton.getInterstitialAd();
                if (mAds != null)
                {
                    // The callback is set before `show` so it receives the events of this showing.
                    mAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // On failure the ad is dropped and a new one requested, and the
                            // display date is not saved, so the next eligible tap tries again.
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(consentResult);

                            // The user still gets the dialog even though the ad did not appear.
                            showAfterInterstitial(singleton, selectedItem, listOfUnequippedItems, adapter, dummyQuantityTV);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // The interval measured by `secondsPassed` restarts when the ad
                            // appears, not when it closes.
                            mCommonFunctions.saveInterstitialDisplayDate();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // An interstitial object can only be shown once, so it is cleared and
                            // a fresh one requested for the next time.
                            mCommonFunctions.clearInterstitialAd();
                            mCommonFunctions.loadInterstitialAd(consentResult);

                            // The dialog opens only after the ad closes, so it does not open
                            // underneath the ad.
                            showAfterInterstitial(singleton, selectedItem, listOfUnequippedItems, adapter, dummyQuantityTV);
                        }
                    });

                    // The fragment's context is cast to `Activity`, which the ad needs to display.
                    mAds.show((Activity) getContext());
                }
                else
                {
                    // No ad is loaded, so the dialog opens at once.
                    showAfterInterstitial(singleton, selectedItem, listOfUnequippedItems, adapter, dummyQuantityTV);
                }
            }
            else
            {
                // Too little time has passed since the last ad.
                showAfterInterstitial(singleton, selectedItem, listOfUnequippedItems, adapter, dummyQuantityTV);
            }
        }
        else
        {
            // Premium users never see the ad.
            showAfterInterstitial(singleton, selectedItem, listOfUnequippedItems, adapter, dummyQuantityTV);
        }
    }


    /**
     * Opens the detail dialog for an equipped armor item and attaches both transfer listeners,
     * which send the item back through `findItemToSwitchAndUnequip` together with this slot's
     * list, adapter and quantity view.
     */
    public void showAfterInterstitial(CharacterInfoSingleton singleton, D2ItemCompleteDefinition selectedItem, List<D2ItemCompleteDefinition> listOfUnequippedItems, D2CharInvRecyclerAdapter adapter, TextView dummyQuantityTV)
    {
        // Empty slots, marked by the missing-icon path, open nothing.
        if (!selectedItem.getIconUrl().equals("/img/misc/missing_icon.png")) {
            singleton.setIsEquippedItem(true);
            singleton.setD2SelectedItem(selectedItem);
            FragmentManager manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            D2FragmentCharPartialInfoDialog dialog = new D2FragmentCharPartialInfoDialog();
            dialog.show(manager, "Sample Fragment");
            // Listeners are set on the dialog object right after `show`; they only run later, when
            // the user presses a button in the dialog.
            dialog.setTransferButtonListener(new D2FragmentCharPartialInfoDialog.TransferButtonPressedListener() {
                @Override
                public void onTransferButtonPressed(String charId, String bucketHash) {
                    // Compares the target character id with the currently selected character,
                    // casting the singleton's list entry to `CharacterInfoObject`; the third
                    // argument is true only when they match.
                    if (charId.equals(((CharacterInfoObject) singleton.getCharacterList().get(singleton.getSelectedCharacter())).getCharacterId()))
                    {
                        mCommonFunctions.findItemToSwitchAndUnequip(listOfUnequippedItems, adapter, true, false, selectedItem, dummyQuantityTV, charId);
                    }
                    else
                    {
                        mCommonFunctions.findItemToSwitchAndUnequip(listOfUnequippedItems, adapter, false, false, selectedItem, dummyQuantityTV, charId);
                    }
                }
            });
            dialog.setTransferAndEquipButtonPressedListener(new D2FragmentCharPartialInfoDialog.TransferAndEquipButtonPressedListener() {
                @Override
                public void onTransferAndEquipButtonPressed(String charId) {
                    // Transfer-and-equip always passes false then true for the two flags,
                    // whichever character is the target.
                    mCommonFunctions.findItemToSwitchAndUnequip(listOfUnequippedItems, adapter, false, true, selectedItem, dummyQuantityTV, charId);
                }
            });
        }
    }
}
