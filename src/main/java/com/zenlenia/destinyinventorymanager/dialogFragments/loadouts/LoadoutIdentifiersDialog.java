/*
 * Shows a dialog where the user picks a new name, icon and color for an in-game loadout. The
 * loadout and three hash-to-string maps arrive in the fragment arguments. onViewCreated reads
 * them, fills the header with the current name and images, and builds one grid for each identifier
 * kind. Each tap in a grid edits a cloned copy of the loadout and updates the header preview at
 * once, so the loadout read from the arguments is left as it was until Apply. Apply hands the
 * edited copy to the registered LoadoutActionsListener and closes the dialog.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.loadouts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutIdentifierInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.LoadoutIdentifierRecyclerAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoadoutIdentifiersDialog extends DialogFragment {

    /**
     * The first is the loadout as read from the arguments; the second is the clone that collects
     * the user's picks until Apply.
     */
    private LoadoutFullDefinition mLoadoutFullDefinition, mSelectionsLoadoutFullDefinition;
    /**
     * Each maps an identifier hash to its string. For names the string is the display text; for
     * icons and colors it is an image URL, since the tap listeners load those strings as images.
     */
    private HashMap<Long, String> mColorDefinitionMap, mNameDefinitionMap, mIconDefinitionMap;

    private ImageView mImageViewLoadoutColor, mImageViewLoadoutIcon;
    private TextView mTextViewLoadoutName;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Optional; when it is null, Apply only dismisses the dialog.
     */
    private InGameLoadoutsRecyclerAdapter.LoadoutActionsListener mLoadoutActionsListener;
    public void setLoadoutActionsListener(InGameLoadoutsRecyclerAdapter.LoadoutActionsListener listener) { mLoadoutActionsListener = listener; }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is added, so it is done
        // here in onCreateView. The transparent background lets the layout's blurred panel show
        // without the default dialog frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_loadout_identifiers_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the shared data singleton is gone, setup stops here and the view stays unfilled, so
        // the arguments are never read.
        if(mCommonFunctions.isSingletonDestroyed()) { return; }

        // Order matters: views are looked up before parseBundle, and parseBundle must run before
        // anything that reads the loadout or the maps.
        blurBackground(view);
        setReferences(view);
        parseBundle();
        setLoadoutName();
        setImage(mLoadoutFullDefinition.getColorUrl(), mImageViewLoadoutColor);
        setImage(mLoadoutFullDefinition.getIconUrl(), mImageViewLoadoutIcon);
        setSeparators(view);
        setRecyclerViewAdapters(view);
        setApplyButton(view);
    }

    private void parseBundle()
    {
        Bundle bundle = getArguments();
        mLoadoutFullDefinition = bundle.getParcelable("in_game_loadout");
        mColorDefinitionMap = (HashMap<Long, String>) bundle.getSerializable("color_definition_map");
        mNameDefinitionMap = (HashMap<Long, String>) bundle.getSerializable("name_definition_map");
        mIconDefinitionMap = (HashMap<Long, String>) bundle.getSerializable("icon_definition_map");

        // This is the working copy that the grid listeners edit; Apply later publishes it in place
        // of the original.
        mSelectionsLoadoutFullDefinition = mLoadoutFullDefinition.clone();
    }

    private void blurBackground(View view)
    {
        BlurView blurView = view.findViewById(R.id.blur_view_loadout_identifiers_main);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    private void setReferences(View view)
    {
        mTextViewLoadoutName = view.findViewById(R.id.text_view_loadout_identifiers_title);
        mImageViewLoadoutColor = view.findViewById(R.id.image_view_loadout_identifiers_color);
        mImageViewLoadoutIcon = view.findViewById(R.id.image_view_loadout_identifiers_icon);
    }

    private void setLoadoutName()
    {
        mTextViewLoadoutName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        // The name is uppercased for the title, and a name picked from the grid replaces this text
        // the same way.
        mTextViewLoadoutName.setText(mLoadoutFullDefinition.getLoadoutName().toUpperCase());
    }

    private void setImage(String imageUrl, ImageView imageView)
    {
        // The transparent placeholder keeps the slot empty while the image loads.
        mCommonFunctions.loadImageWithPlaceholder(getContext(), imageUrl, imageView, R.drawable.transparent_placeholder_96x96);
    }

    private void setSeparators(View view)
    {
        TextView nameSeparator = view.findViewById(R.id.text_view_loadout_identifier_names_separator);
        TextView iconSeparator = view.findViewById(R.id.text_view_loadout_identifier_icons_separator);
        TextView colorSeparator = view.findViewById(R.id.text_view_loadout_identifier_colors_separator);

        nameSeparator.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        iconSeparator.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        colorSeparator.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        nameSeparator.setText("NAME");
        iconSeparator.setText("ICON");
        colorSeparator.setText("COLOR");
    }

    private void setRecyclerViewAdapters(View view)
    {
        RecyclerView namesRecycler = view.findViewById(R.id.recycler_view_loadout_identifiers_names);
        RecyclerView iconsRecycler = view.findViewById(R.id.recycler_view_loadout_identifiers_icons);
        RecyclerView colorsRecycler = view.findViewById(R.id.recycler_view_loadout_identifiers_colors);

        ArrayList<LoadoutIdentifierInfo> namesIdentifierList = getIdentifierList(mNameDefinitionMap);
        ArrayList<LoadoutIdentifierInfo> iconsIdentifierList = getIdentifierList(mIconDefinitionMap);
        ArrayList<LoadoutIdentifierInfo> colorsIdentifierList = getIdentifierList(mColorDefinitionMap);

        // Only names are sorted, using String.compareTo, which is case-sensitive, so 'Zeta' comes
        // before 'alpha'. Icons and colors keep the iteration order of their HashMap, which is not
        // defined.
        Collections.sort(namesIdentifierList, (o1, o2) -> o1.getIdentifier().compareTo(o2.getIdentifier()));

        // Names get four columns, icons and colors five.
        GridLayoutManager namesGridLayoutManager = new GridLayoutManager(getContext(), 4);
        GridLayoutManager iconslayoutManager = new GridLayoutManager(getContext(), 5);
        GridLayoutManager colorslayoutManager = new GridLayoutManager(getContext(), 5);

        namesRecycler.setLayoutManager(namesGridLayoutManager);
        iconsRecycler.setLayoutManager(iconslayoutManager);
        colorsRecycler.setLayoutManager(colorslayoutManager);

        // Adapter codes: 0 = names, 1 = icons, 2 = colors
        LoadoutIdentifierRecyclerAdapter namesIdentifierAdapter = new LoadoutIdentifierRecyclerAdapter(getContext(), 0, namesIdentifierList);
        // A name pick updates the title preview and sets both the hash and the text on the working
        // copy, so the two stay in step.
        namesIdentifierAdapter.setLoadoutIdentifierUpdateListener(loadoutIdentifier -> {
            mTextViewLoadoutName.setText(loadoutIdentifier.getIdentifier().toUpperCase());

            mSelectionsLoadoutFullDefinition.setNameHash(loadoutIdentifier.getIdentifierHash());
            mSelectionsLoadoutFullDefinition.setLoadoutName(loadoutIdentifier.getIdentifier());
        });

        LoadoutIdentifierRecyclerAdapter iconsIdentifierAdapter = new LoadoutIdentifierRecyclerAdapter(getContext(), 1, iconsIdentifierList);
        iconsIdentifierAdapter.setLoadoutIdentifierUpdateListener(loadoutIdentifier -> {
            // For icons and colors the identifier string is an image URL, which is loaded straight
            // into the header preview.
            setImage(loadoutIdentifier.getIdentifier(), mImageViewLoadoutIcon);

            mSelectionsLoadoutFullDefinition.setIconHash(loadoutIdentifier.getIdentifierHash());
            mSelectionsLoadoutFullDefinition.setIconUrl(loadoutIdentifier.getIdentifier());
        });

        LoadoutIdentifierRecyclerAdapter colorsIdentifierAdapter = new LoadoutIdentifierRecyclerAdapter(getContext(), 2, colorsIdentifierList);
        colorsIdentifierAdapter.setLoadoutIdentifierUpdateListener(loadoutIdentifier -> {
            setImage(loadoutIdentifier.getIdentifier(), mImageViewLoadoutColor);

            mSelectionsLoadoutFullDefinition.setColorHash(loadoutIdentifier.getIdentifierHash());
            mSelectionsLoadoutFullDefinition.setColorUrl(loadoutIdentifier.getIdentifier());
        });

        namesRecycler.setAdapter(namesIdentifierAdapter);
        iconsRecycler.setAdapter(iconsIdentifierAdapter);
        colorsRecycler.setAdapter(colorsIdentifierAdapter);
    }

    private ArrayList<LoadoutIdentifierInfo> getIdentifierList(HashMap<Long, String> map)
    {
        ArrayList<LoadoutIdentifierInfo> list = new ArrayList<>();

        // Each map pair gives one list entry; an empty map gives an empty list and so an empty
        // grid.
        for(Map.Entry<Long, String> entry : map.entrySet())
        {
            long hash = entry.getKey();
            String identifier = entry.getValue();

            list.add(new LoadoutIdentifierInfo(hash, identifier));
        }

        return list;
    }

    private void setApplyButton(View view)
    {
        TextView applyButton = view.findViewById(R.id.text_view_loadout_identifiers_apply_button);
        applyButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        applyButton.setText("Apply");

        applyButton.setOnClickListener(applyView -> {
            // The original reference is replaced rather than merged, so every pick made since the
            // dialog opened takes effect together.
            LoadoutFullDefinition finalLoadoutFullDefinition = mSelectionsLoadoutFullDefinition;
            mLoadoutFullDefinition = finalLoadoutFullDefinition;

            if(mLoadoutActionsListener != null) {
                // -1 is the action code sent with the edited loadout; what it means is up to the
                // listener.
                mLoadoutActionsListener.onLoadoutActionSelected(-1, finalLoadoutFullDefinition);
            }

            this.dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The width is 90 percent of the screen, so a 1080 px wide screen gives 972 px, and the
        // height follows the content. This is set after super.onStart, once the dialog window
        // exists.
        layoutParams.width = (int) (width * 0.90);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }
}
