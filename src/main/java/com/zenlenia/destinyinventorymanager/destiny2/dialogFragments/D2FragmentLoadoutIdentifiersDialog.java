/*
 * Lets the user pick a new name, icon and color for one in-game loadout, then hands the edited
 * loadout back through a listener. onViewCreated reads the loadout and three hash-to-string
 * definition maps from the arguments, copies the loadout into a working selection, fills the
 * header views and builds one grid per map. Each grid's click listener updates the header preview
 * and the working selection, and leaves the received loadout untouched until the update button is
 * pressed. The update button then swaps in the selection, passes it to the listener given to
 * setLoadoutActionsListener, and closes the dialog. onResume widens the window to full width.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutIdentifierInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2InGameLoadoutIdentifiersRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2InGameLoadoutsRecyclerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class D2FragmentLoadoutIdentifiersDialog extends DialogFragment {
    /**
     * Receives the edited loadout when the update button is pressed; if it is still null at that
     * point, the edits are dropped and the dialog just closes.
     */
    private D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener mLoadoutActionsListener;
    /**
     * Each map is keyed by an identifier hash. The name map holds display names, while the icon
     * and color maps hold image paths that setImage appends to the host prefix.
     */
    private HashMap<Long, String> mColorDefinitionMap, mNameDefinitionMap, mIconDefinitionMap;
    /**
     * mD2LoadoutInfo is the loadout passed in. mSelectionsLoadoutInfo collects the user's picks,
     * so the first stays as received until the update button assigns the second to it.
     */
    private D2LoadoutInfo mD2LoadoutInfo, mSelectionsLoadoutInfo;
    private TextView mTextViewLoadoutName;
    private ImageView mImageViewLoadoutColor, mImageViewLoadoutIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title request has to be made before the window's content is set, which is why it
        // runs here, ahead of inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_loadout_identifiers_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        // "-5" marks the fake test platform, where no loadout data is set up
        if (!characterInfoSingleton.getMembershipType().toString().equals("-5")) {
            // The arguments must carry the keys "inGameLoadout", "colorDefinitionMap",
            // "nameDefinitionMap" and "iconDefinitionMap". The maps are read back with unchecked
            // casts to HashMap<Long, String>.
            Bundle args = getArguments();
            mD2LoadoutInfo = args.getParcelable("inGameLoadout");
            mColorDefinitionMap = (HashMap<Long, String>) args.getSerializable("colorDefinitionMap");
            mNameDefinitionMap = (HashMap<Long, String>) args.getSerializable("nameDefinitionMap");
            mIconDefinitionMap = (HashMap<Long, String>) args.getSerializable("iconDefinitionMap");

            // A separate object built field by field, so the grid listeners' setters change only
            // the selection and not the loadout that was passed in.
            mSelectionsLoadoutInfo = new D2LoadoutInfo(
                    mD2LoadoutInfo.getColorHash(),
                    mD2LoadoutInfo.getIconHash(),
                    mD2LoadoutInfo.getNameHash(),
                    mD2LoadoutInfo.getColorUrl(),
                    mD2LoadoutInfo.getIconUrl(),
                    mD2LoadoutInfo.getLoadoutName(),
                    mD2LoadoutInfo.getCharacterId(),
                    mD2LoadoutInfo.getLoadoutIndex(),
                    mD2LoadoutInfo.getItemIdsList(),
                    mD2LoadoutInfo.isEmpty(),
                    mD2LoadoutInfo.isLocked()
            );

            // View references must be looked up before the name, images and grid listeners below
            // use them.
            setReferences(view);

            setLoadoutName();

            // The header starts out showing the loadout's current icon and color, which the grid
            // listeners later replace.
            setImage(mD2LoadoutInfo.getIconUrl(), mImageViewLoadoutIcon);
            setImage(mD2LoadoutInfo.getColorUrl(), mImageViewLoadoutColor);
            setRecyclerViewAdapters(view);

            setUpdateButton(view);
        }
    }

    /**
     * Must be called before the user presses the update button for the edit to reach anyone.
     */
    public void setLoadoutActionsListener(D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener l) {
        mLoadoutActionsListener = l;
    }

    private void setReferences(View view) {
        mTextViewLoadoutName =
                view.findViewById(R.id.text_view_loadout_identifiers_name);
        mImageViewLoadoutColor =
                view.findViewById(R.id.image_view_loadout_identifiers_color);
        mImageViewLoadoutIcon =
                view.findViewById(R.id.image_view_loadout_identifiers_icon);
    }

    private void setLoadoutName() {
        mTextViewLoadoutName.setText(mD2LoadoutInfo.getLoadoutName());
    }

    private void setRecyclerViewAdapters(View view) {
        RecyclerView recyclerViewNames =
                view.findViewById(R.id.recycler_view_loadout_identifiers_names);
        RecyclerView recyclerViewIcons =
                view.findViewById(R.id.recycler_view_loadout_identifiers_icons);
        RecyclerView recyclerViewColors =
                view.findViewById(R.id.recycler_view_loadout_identifiers_colors);

        // The three lists are built in the maps' iteration order. Only the names are sorted
        // afterwards, so icons and colors appear in whatever order the HashMap yields.
        ArrayList<LoadoutIdentifierInfo> nameList = getIdentifierList(mNameDefinitionMap);
        ArrayList<LoadoutIdentifierInfo> iconList = getIdentifierList(mIconDefinitionMap);
        ArrayList<LoadoutIdentifierInfo> colorList = getIdentifierList(mColorDefinitionMap);

        // Sorts by display name with String.compareTo, which is case-sensitive: for example,
        // "Zeta" comes before "alpha" because uppercase letters sort first.
        Collections.sort(nameList, (o1, o2) -> o1.getIdentifier().compareTo(o2.getIdentifier()));

        // Icons and colors use five columns and names use four.
        GridLayoutManager iconsLayoutManager = new GridLayoutManager(getContext(), 5);
        GridLayoutManager colorsLayoutManager = new GridLayoutManager(getContext(), 5);
        GridLayoutManager namesLayoutManager = new GridLayoutManager(getContext(), 4);

        recyclerViewNames.setLayoutManager(namesLayoutManager);
        recyclerViewIcons.setLayoutManager(iconsLayoutManager);
        recyclerViewColors.setLayoutManager(colorsLayoutManager);

        // Identifier types: 0 = name, 1 = icon, 2 = color
        D2InGameLoadoutIdentifiersRecyclerAdapter recyclerAdapterNames = new D2InGameLoadoutIdentifiersRecyclerAdapter(
                getContext(), 0, nameList);
        // A name pick changes the header text and stores both the name hash and the display text,
        // so the selection stays consistent for the listener.
        recyclerAdapterNames.setLoadoutIdentifierUpdateListener(d2LoadoutIdentifierInfo -> {
            mTextViewLoadoutName.setText(d2LoadoutIdentifierInfo.getIdentifier());
            mSelectionsLoadoutInfo.setNameHash(d2LoadoutIdentifierInfo.getIdentifierHash());
            mSelectionsLoadoutInfo.setLoadoutName(d2LoadoutIdentifierInfo.getIdentifier());
        });

        D2InGameLoadoutIdentifiersRecyclerAdapter recyclerAdapterIcons = new D2InGameLoadoutIdentifiersRecyclerAdapter(
                getContext(), 1, iconList);
        // For icons and colors, the identifier string is an image path. It is loaded into the
        // header preview and also stored as the selection's URL next to its hash.
        recyclerAdapterIcons.setLoadoutIdentifierUpdateListener(d2LoadoutIdentifierInfo -> {
            setImage(d2LoadoutIdentifierInfo.getIdentifier(), mImageViewLoadoutIcon);
            mSelectionsLoadoutInfo.setIconHash(d2LoadoutIdentifierInfo.getIdentifierHash());
            mSelectionsLoadoutInfo.setIconUrl(d2LoadoutIdentifierInfo.getIdentifier());
        });

        D2InGameLoadoutIdentifiersRecyclerAdapter recyclerAdapterColors = new D2InGameLoadoutIdentifiersRecyclerAdapter(
                getContext(), 2, colorList);
        recyclerAdapterColors.setLoadoutIdentifierUpdateListener(d2LoadoutIdentifierInfo -> {
            setImage(d2LoadoutIdentifierInfo.getIdentifier(), mImageViewLoadoutColor);
            mSelectionsLoadoutInfo.setColorHash(d2LoadoutIdentifierInfo.getIdentifierHash());
            mSelectionsLoadoutInfo.setColorUrl(d2LoadoutIdentifierInfo.getIdentifier());
        });

        recyclerViewNames.setAdapter(recyclerAdapterNames);
        recyclerViewIcons.setAdapter(recyclerAdapterIcons);
        recyclerViewColors.setAdapter(recyclerAdapterColors);
    }

    /**
     * Turns each map entry into one LoadoutIdentifierInfo pairing the hash with its string. An
     * empty map gives an empty list and so an empty grid.
     */
    private ArrayList<LoadoutIdentifierInfo> getIdentifierList(HashMap<Long, String> map) {
        ArrayList<LoadoutIdentifierInfo> resultList = new ArrayList<>();
        for (Map.Entry<Long, String> entry : map.entrySet()) {
            long identifierHash = entry.getKey();
            String identifier = entry.getValue();
            LoadoutIdentifierInfo loadoutIdentifierInfo = new LoadoutIdentifierInfo(identifierHash, identifier);
            resultList.add(loadoutIdentifierInfo);
        }
        return resultList;
    }

    /**
     * The path is appended to a fixed host prefix, so the identifier strings must be relative
     * paths starting with "/". The transparent placeholder fills the view until Picasso finishes
     * loading.
     */
    private void setImage(String urlAddress, ImageView imageView) {
        Picasso.with(getContext())
                .load("https://www.bungie.net" + urlAddress)
                .placeholder(R.drawable.transparent_placeholder_96x96)
                .into(imageView);
    }

    private void setUpdateButton(View view) {
        TextView textView = view.findViewById(R.id.text_view_loadout_identifiers_update_button);
        textView.setOnClickListener(v -> {
            // The received loadout is replaced only at this point, so closing the dialog any other
            // way discards the picks.
            mD2LoadoutInfo = mSelectionsLoadoutInfo;
            if (mLoadoutActionsListener != null) {
                // -1 is the action code for updating the loadout identifiers
                mLoadoutActionsListener
                        .onLoadoutActionSelected(-1, mD2LoadoutInfo);
            }
            // The dialog closes whether or not a listener was set.
            dismiss();
        });
    }

    @Override
    public void onResume() {
        // The size is applied here rather than at creation so the window stretches to full width
        // each time the dialog resumes.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();
    }
}
