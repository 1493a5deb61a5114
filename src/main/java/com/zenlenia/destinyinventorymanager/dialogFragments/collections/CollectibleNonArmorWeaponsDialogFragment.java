/*
 * Shows a collectible's details in an untitled, transparent dialog with a blurred backdrop, a
 * header tinted by tier, and a set of sections chosen by the collectible's bucket name and item
 * type. onViewCreated reads the parcelled definition from the arguments, creates the API helper,
 * then fills the blur, the header and the bucket-specific sections in that order. Image,
 * description, energy and source sections are filled at once. Perk and cost data come from a chain
 * of lookups: each define call on ApiHelperFunctions is followed by a definitions listener, and
 * the next lookup starts inside that listener, ending with a recycler of costs. All steps read the
 * shared definition and the single helper.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.collections;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleCurrencyInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.CollectibleCostsRecyclerAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectibleNonArmorWeaponsDialogFragment extends DialogFragment {
    /**
     * Read from the "collectible_definition" argument in onViewCreated; every section method reads
     * it, so none may run before that assignment.
     */
    private CollectibleFullDefinition mCollectibleFullDefinition;
    /**
     * Created in setReferences, which runs before setLayoutByBucketType because the perk and cost
     * lookups go through this helper.
     */
    private ApiHelperFunctions mApiHelperFunctions;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title is removed here
        // rather than in onStart; the transparent background lets the layout's own blurred surface
        // form the visible dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_collectible_non_armor_weapons_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When CommonFunctions reports its singleton destroyed, the inflated layout is left
        // unfilled.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            mCollectibleFullDefinition = getArguments().getParcelable("collectible_definition");

            // Order matters: the helper must exist before setLayoutByBucketType starts any perk or
            // cost lookup.
            setReferences();
            blurBackground(view);
            setSummaryInfo(view);
            setLayoutByBucketType(view);
        }
    }

    private void setReferences() {
        mApiHelperFunctions = new ApiHelperFunctions(getContext());
    }

    private void blurBackground(View rootView) {
        BlurView blurView = rootView.findViewById(R.id.blur_view_collectible_details_main);

        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    private void setSummaryInfo(View rootView) {
        LinearLayout linearLayoutSummary = rootView.findViewById(R.id.linear_layout_collectible_details_summary);
        TextView textViewName = rootView.findViewById(R.id.text_view_collectible_details_name);
        TextView textViewType = rootView.findViewById(R.id.text_view_collectible_details_type);
        ImageView imageViewTypeIcon = rootView.findViewById(R.id.image_view_collectible_details_watermark);

        textViewName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewType.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        TierColorInfo tierColorInfo = mCommonFunctions.getTierColorInfo(mCollectibleFullDefinition.getTierTypeName());

        // Alpha 220 of 255 makes the tier colour about 86% opaque, so a little of the blurred
        // backdrop shows through the header.
        linearLayoutSummary.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(tierColorInfo.getBackgroundColor()), 220));
        textViewName.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        textViewType.setTextColor(ContextCompat.getColor(getContext(), tierColorInfo.getTextColor()));
        textViewName.setText(mCollectibleFullDefinition.getName().toUpperCase());

        String itemTypeName = mCollectibleFullDefinition.getItemTypeName();

        textViewType.setText(itemTypeName);

        String watermarkIconUrl = mCollectibleFullDefinition.getWatermarkIconUrl();

        // The type test is case-insensitive, so "Weapon Mod" and "Armor Mod" both skip the
        // watermark; it is also skipped when the URL is the missing-icon path. Both getters must
        // return non-null strings here.
        if (!itemTypeName.toLowerCase().contains("Mod".toLowerCase()) &&
                !watermarkIconUrl.equals("/img/misc/missing_icon.png")) {
            mCommonFunctions.loadImage(getContext(), watermarkIconUrl, imageViewTypeIcon);
        }
    }

    /**
     * Picks sections from the bucket name and item type. For example, bucket "not_found" with type
     * "Weapon Mod" gets the energy cost plus the perk and cost chain, bucket "not_found" with type
     * "Shader" gets only a description, and any unlisted bucket gets a description. The "Shader"
     * match is exact and case-sensitive, while the mod and ornament checks match any substring.
     */
    private void setLayoutByBucketType(View rootView) {
        String itemTypeName = mCollectibleFullDefinition.getItemTypeName();
        String bucketName = mCollectibleFullDefinition.getBucketName();

        switch (bucketName) {
            case "not_found":
                if (itemTypeName.equals("Shader")) {
                    setDescription(rootView);
                } else if (itemTypeName.toLowerCase().contains("Mod".toLowerCase())) {
                    setEnergyCost(rootView);
                    setSandboxPerkAndCostInfo(rootView);
                }
                break;
            case "Modifications":
                if (itemTypeName.toLowerCase().contains("Ornament".toLowerCase())) {
                    setVisual(rootView, true);
                    setDescription(rootView);
                } else {
                    setDescription(rootView);
                    setSandboxPerkAndCostInfo(rootView);
                }
                break;
            case "Vehicle":
            case "Ships":
                setVisual(rootView, true);
                setDescription(rootView);
                setSandboxPerkAndCostInfo(rootView);
                break;
            case "Emblems":
                setVisual(rootView, false);
                break;
            case "Seasonal Artifact":
                setVisual(rootView, true);
                setDescription(rootView);
                break;
            default:
                setDescription(rootView);
                break;
        }

        // Runs for every bucket and is synchronous, so the source section can appear before the
        // asynchronous perk and cost sections arrive.
        setSource(rootView);
    }

    /**
     * The high-resolution case loads the screenshot at a 16:9 ratio (1.7777778) with a 10dp top
     * margin. Otherwise it loads the secondary icon in a strip whose width is 4.9375 times its
     * height.
     */
    private void setVisual(View rootView, boolean isHighRes) {
        FrameLayout frameLayoutCollectibleVisual = rootView.findViewById(R.id.frame_layout_collectible_details_visual);
        LinearLayout linearLayoutProgress = rootView.findViewById(R.id.linear_layout_collectible_details_screenshot_progress);
        SimpleDraweeView simpleDraweeViewCollectibleVisual = rootView.findViewById(R.id.simple_drawee_view_collectible_details_visual);

        frameLayoutCollectibleVisual.setVisibility(View.VISIBLE);

        String visualUrl;

        if (isHighRes) {
            visualUrl = mCollectibleFullDefinition.getScreenshotUrl();

            simpleDraweeViewCollectibleVisual.setAspectRatio(1.7777778f);
            ((ViewGroup.MarginLayoutParams) frameLayoutCollectibleVisual.getLayoutParams()).setMargins(0, mCommonFunctions.convertDpToPx(getContext(), 10), 0, 0);
        } else {
            visualUrl = mCollectibleFullDefinition.getSecondaryIconUrl();

            simpleDraweeViewCollectibleVisual.setAspectRatio(4.9375f);
        }

        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                // The image can arrive after the fragment has left its host, so without a context
                // nothing is touched. Otherwise the frame's placeholder background is removed, a
                // border is added, the image fades to full opacity over 200 ms, and the progress
                // layout is hidden only once that fade ends.
                if (getContext() != null) {
                    frameLayoutCollectibleVisual.setBackground(null);

                    setBorder(simpleDraweeViewCollectibleVisual);

                    simpleDraweeViewCollectibleVisual.animate().alpha(1.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) { }

                        @Override
                        public void onAnimationEnd(Animator animation) { linearLayoutProgress.setVisibility(View.GONE); }

                        @Override
                        public void onAnimationCancel(Animator animation) { }

                        @Override
                        public void onAnimationRepeat(Animator animation) { }
                    });
                }
            }

            // On failure nothing changes, so the progress layout stays on screen.
            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };

        // The definition holds a path relative to the site, so the fixed host is prepended to form
        // the full image URI.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("https://www.bungie.net" + visualUrl)
                .setControllerListener(controllerListener)
                .build();

        simpleDraweeViewCollectibleVisual.setController(controller);
    }

    private void setBorder(ImageView imageViewCollectibleVisual) {
        imageViewCollectibleVisual.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_character_banner));
    }

    private void setDescription(View rootView) {
        String description =  mCollectibleFullDefinition.getDescription();

        // An empty description leaves the description view untouched instead of showing an empty
        // line.
        if (!description.equals("")) {
            TextView textViewDescription = rootView.findViewById(R.id.text_view_collectible_details_description);

            textViewDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewDescription.setText(description);

            textViewDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the perk and cost chain; the cost lookup always follows the perk step, either inside
     * its listener or directly.
     */
    private void setSandboxPerkAndCostInfo(View rootView) {
        getSandboxPerkInfo(rootView);
    }

    private void getSandboxPerkInfo(View rootView) {
        // A hash of -1 means no perk, so the chain goes straight to the cost lookup. The hash goes
        // in a StringBuilder because the define methods take a list of hashes as text.
        if (mCollectibleFullDefinition.getSandboxPerkHash() != -1) {
            StringBuilder itemHashes = new StringBuilder();

            itemHashes.append(mCollectibleFullDefinition.getSandboxPerkHash());

            mApiHelperFunctions.defineSandboxPerk(itemHashes);

            // The listener fills the perk views first and then starts the cost lookup, which
            // registers its own listener on the same helper.
            mApiHelperFunctions.setDefinitionsListener(sandboxPerkMap -> {
                setSandboxPerkInfo(rootView, sandboxPerkMap);

                getCostInfo(rootView);
            });
        } else {
            getCostInfo(rootView);
        }
    }

    /**
     * Looks up the perk by the collectible's own hash. Views are filled only when
     * displayProperties has both an icon and a description; the defaults mark either one as
     * absent. A missing displayProperties object throws, is logged, and leaves the perk views
     * empty. The perk layout itself is made visible later, by getCostInfo or setCostInfo.
     */
    private void setSandboxPerkInfo(View rootView, HashMap<Long, JSONObject> sandboxPerkMap) {
        if (getContext() != null) {
            JSONObject sandboxPerkDefinition = sandboxPerkMap.get(mCollectibleFullDefinition.getSandboxPerkHash());

            if (sandboxPerkDefinition != null) {
                try {
                    JSONObject displayProperties = sandboxPerkDefinition.getJSONObject("displayProperties");
                    String iconUrl = displayProperties.optString("icon", "/img/misc/missing_icon.png");
                    String description = displayProperties.optString("description", "not_found");

                    if (!iconUrl.equals("/img/misc/missing_icon.png") && !description.equals("not_found")) {
                        ImageView imageViewSandboxPerk = rootView.findViewById(R.id.image_view_collectible_details_sandbox_perk);
                        TextView textViewSandboxPerk = rootView.findViewById(R.id.text_view_collectible_details_sandbox_perk);

                        mCommonFunctions.loadImageWithPlaceholder(getContext(), iconUrl, imageViewSandboxPerk, R.drawable.transparent_placeholder_96x96);

                        textViewSandboxPerk.setTypeface(mCommonFunctions.getRegularFont(getContext()));

                        textViewSandboxPerk.setText(description);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no material requirement (hash -1) setCostInfo never runs, so the perk layout is shown
     * here instead.
     */
    private void getCostInfo(View rootView) {
        if (mCollectibleFullDefinition.getMaterialRequirementHash() != -1) {
            StringBuilder materialRequirementHash = new StringBuilder();

            materialRequirementHash.append(mCollectibleFullDefinition.getMaterialRequirementHash());

            mApiHelperFunctions.defineMaterialRequirements(materialRequirementHash);

            mApiHelperFunctions.setDefinitionsListener(materialRequirementMap -> setCostInfo(rootView, materialRequirementMap));
        } else {
            displaySandboxPerkLayout(rootView);
        }
    }

    private void displaySandboxPerkLayout(View rootView) {
        LinearLayout linearLayoutSandboxPerk = rootView.findViewById(R.id.linear_layout_collectible_details_sandbox_perk);

        linearLayoutSandboxPerk.setVisibility(View.VISIBLE);

        linearLayoutSandboxPerk.animate().alpha(1.0f).setDuration(200).setListener(null);
    }

    /**
     * Builds a map from item hash to count and a comma-separated hash list. For materials
     * [{itemHash 100, count 5}, {itemHash 200, count 1}] the map is {100=5, 200=1} and the text
     * "100, 200, " is cut by two characters to "100, 200". A repeated hash keeps its last count in
     * the map but appears twice in the text.
     */
    private void setCostInfo(View rootView, HashMap<Long, JSONObject> materialRequirementMap) {
        if (getContext() != null) {
            HashMap<Long, Integer> materialCounts = new HashMap<>();
            StringBuilder itemHashes = new StringBuilder();

            JSONObject materialRequirement = materialRequirementMap.get(mCollectibleFullDefinition.getMaterialRequirementHash());

            if (materialRequirement != null) {
                try {
                    JSONArray materialsArray = materialRequirement.getJSONArray("materials");

                    for (int i = 0; i < materialsArray.length(); i++) {
                        JSONObject materialObject = materialsArray.getJSONObject(i);

                        long itemHash = materialObject.getLong("itemHash");
                        int quantity = materialObject.getInt("count");

                        materialCounts.put(itemHash, quantity);
                        itemHashes.append(itemHash);
                        itemHashes.append(", ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no requirement or no materials, the chain ends here and neither the cost nor
            // the perk layout is made visible.
            if (itemHashes.length() > 0) {
                itemHashes.setLength(itemHashes.length() - 2);

                defineCostItems(rootView, materialCounts, itemHashes);
            }
        }
    }

    /**
     * The item definitions give each material's details, and getCostList pairs them with the
     * counts gathered in setCostInfo to form the rows.
     */
    private void defineCostItems(View rootView, HashMap<Long, Integer> materialCounts, StringBuilder itemHashes) {
        mApiHelperFunctions.defineItems(itemHashes);

        mApiHelperFunctions.setDefinitionsListener(costMap -> {
            ArrayList<CollectibleCurrencyInfo> costList = mCommonFunctions.getCostList(costMap, materialCounts);

            setCollectibleCostRecyclerAdapter(rootView, costList);
        });
    }

    private void setCollectibleCostRecyclerAdapter(View rootView, ArrayList<CollectibleCurrencyInfo> costList) {
        // An empty cost list or a missing context shows nothing; otherwise the perk layout is
        // revealed only if a perk hash exists, and the costs layout fades in over 200 ms.
        if (getContext() != null && costList.size() > 0) {
            LinearLayout linearLayoutCosts = rootView.findViewById(R.id.linear_layout_collectible_details_costs);
            RecyclerView recyclerViewCosts = rootView.findViewById(R.id.recycler_view_collectible_details_costs);

            recyclerViewCosts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            CollectibleCostsRecyclerAdapter collectibleCostsRecyclerAdapter = new CollectibleCostsRecyclerAdapter(getContext(), costList);

            recyclerViewCosts.setAdapter(collectibleCostsRecyclerAdapter);

            if (mCollectibleFullDefinition.getSandboxPerkHash() != -1) {
                displaySandboxPerkLayout(rootView);
            }

            if (mCollectibleFullDefinition.getMaterialRequirementHash() != -1) {
                linearLayoutCosts.setVisibility(View.VISIBLE);

                linearLayoutCosts.animate().alpha(1.0f).setDuration(200).setListener(null);
            }
        }
    }

    private void setEnergyCost(View rootView) {
        // -1 means the collectible has no energy cost, and the energy row then stays as the layout
        // defines it.
        if (mCollectibleFullDefinition.getEnergyCost() != -1) {
            LinearLayout linearLayoutEnergy = rootView.findViewById(R.id.linear_layout_collectible_details_energy);
            TextView textViewEnergyCostValue = rootView.findViewById(R.id.text_view_collectible_details_energy_cost_value);
            TextView textViewEnergyCostText = rootView.findViewById(R.id.text_view_collectible_details_energy_cost);

            textViewEnergyCostValue.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
            textViewEnergyCostText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewEnergyCostValue.setText(String.valueOf(mCollectibleFullDefinition.getEnergyCost()));
            textViewEnergyCostText.setText("ENERGY COST");

            linearLayoutEnergy.setVisibility(View.VISIBLE);
        }
    }

    private void setSource(View rootView) {
        String source = mCollectibleFullDefinition.getSourceString();

        // Both the empty string and the "not_found" marker mean no source text, and the source row
        // is skipped for both.
        if (!source.equals("") && !source.equals("not_found")) {
            LinearLayout linearLayoutSource = rootView.findViewById(R.id.linear_layout_collectible_details_source);
            TextView textViewSource = rootView.findViewById(R.id.text_view_collectible_details_source);

            textViewSource.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            textViewSource.setText(source);

            linearLayoutSource.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each time the dialog starts, after the window exists. The width is set to 90% of the
     * screen width, e.g. 1080 px gives 972 px, and the height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
    }
}
