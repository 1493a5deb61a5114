/*
 * Shows a searchable grid of items that can fill one bucket slot of a loadout for a given
 * character. The character id and bucket name come from the fragment arguments. The character's
 * class is looked up in DataStorage; then the items in that bucket, taken from every character and
 * the vault, are filtered, grouped by tier and sorted by power. The same pass builds the
 * autocomplete suggestions, so the text field must already be found before the list is built.
 * Search and Clear only swap the adapter's contents, while a tap on an item forwards it to the
 * registered listener and closes the dialog.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.loadouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts.InGameLoadoutDetailsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class VaultLoadoutsItemSelectionDialog extends DialogFragment {

    /**
     * Both are read from the arguments in setReferences. mBucketName also decides which filtering
     * rules getBucketItemsList applies.
     */
    private String mCharacterId, mBucketName;
    /**
     * This stays 0 if no character in DataStorage matches mCharacterId.
     */
    private int mClassType;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();

    private AutoCompleteTextView mEditTextItemSelection;
    private InGameLoadoutDetailsRecyclerAdapter mInGameLoadoutDetailsRecyclerAdapter;
    /**
     * This is the full sorted list: search results are built from it and Clear restores it.
     */
    private ArrayList<ItemFullDefinition> mBucketItemsList;

    /**
     * Optional; when it is null, a tap on an item only dismisses the dialog.
     */
    private InGameLoadoutDetailsRecyclerAdapter.LoadoutItemSelectionListener mLoadoutItemSelectionListener;
    public void setLoadoutItemSelectionListener(InGameLoadoutDetailsRecyclerAdapter.LoadoutItemSelectionListener listener) { mLoadoutItemSelectionListener = listener; }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feature is requested here, before the content view is added. The transparent
        // background means only the blurred layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_loadout_item_selection_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With the data singleton gone there is nothing to list, so setup stops and the view stays
        // empty.
        if(mCommonFunctions.isSingletonDestroyed()) { return; }

        // Order matters. setReferences supplies the ids and the text field, and setClassType needs
        // the character id. Building the list feeds suggestions into the text field, and the
        // search handlers use the adapter created before them.
        blurBackground(view);
        setReferences(view);
        setClassType();
        setTitle(view);
        setInfo(view);
        setBucketItemsRecyclerAdapter(view);
        setClearButtonsAndEditText(view);
    }

    private void blurBackground(View view)
    {
        BlurView blurView = view.findViewById(R.id.blur_view_loadout_item_selection_main);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    private void setReferences(View view)
    {
        Bundle bundle = getArguments();
        mCharacterId = bundle.getString("character_id");
        mBucketName = bundle.getString("bucket_name");

        mEditTextItemSelection = view.findViewById(R.id.auto_complete_text_view_vault_loadouts_selection);
    }

    private void setClassType()
    {
        ArrayList<CharacterInfo> charactersList = mDataStorage.getCharactersList();

        // The loop stops at the first character whose id matches.
        for(int i = 0; i < charactersList.size(); i++)
        {
            CharacterInfo info = charactersList.get(i);
            if(mCharacterId.equals(info.getCharacterId()))
            {
                // CommonFunctions converts the class type into the value that is compared against
                // each item's class type.
                mClassType = mCommonFunctions.getCharacterClassType(info.getClassType());
                break;
            }
        }
    }

    private void setTitle(View view)
    {
        TextView weaponTextView = view.findViewById(R.id.text_view_loadout_item_selection_title);
        weaponTextView.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        weaponTextView.setText(mBucketName.toUpperCase());
    }

    private void setInfo(View view)
    {
        TextView infoTextView = view.findViewById(R.id.text_view_loadout_item_selection_info);
        infoTextView.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        infoTextView.setText("TAP to select an item for the set,\nTAP AND HOLD to see the details of the item.");
    }

    private void setBucketItemsRecyclerAdapter(View view)
    {
        mBucketItemsList = getBucketItemsList();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_vault_loadout_items_selection);
        // The grid has five columns and scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);

        mInGameLoadoutDetailsRecyclerAdapter = new InGameLoadoutDetailsRecyclerAdapter(getContext(), mCharacterId, 0, 1, mBucketItemsList);
        // Both the item and the adapter's click code are forwarded, then the dialog closes, so one
        // tap picks one item.
        mInGameLoadoutDetailsRecyclerAdapter.setLoadoutItemSelectionListener((loadoutItem, clickCode) -> {
            if(mLoadoutItemSelectionListener != null) {
                mLoadoutItemSelectionListener.onLoadoutItemSelected(loadoutItem, clickCode);
            }
            this.dismiss();
        });

        recyclerView.setAdapter(mInGameLoadoutDetailsRecyclerAdapter);
    }

    // Collects the bucket's items across all characters and the vault, ordered by tier and then by power (highest first)
    private ArrayList<ItemFullDefinition> getBucketItemsList()
    {
        // There is one list per tier, and they are joined at the end in Exotic, Legendary, Rare,
        // Uncommon, Common order.
        ArrayList<ItemFullDefinition> exoticItemsList = new ArrayList<>(), legendaryItemsList = new ArrayList<>(),
                rareItemsList = new ArrayList<>(), uncommonItemsList = new ArrayList<>(),
                commonItemsList = new ArrayList<>(), items;

        // Item names are kept as written and type names are lowercased; the contains checks keep
        // each string only once.
        ArrayList<String> suggestionsList = new ArrayList<>();
        ItemFullDefinition tempItem;
        String tempTierTypeName;

        HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsList = mDataStorage.getPlayerAndVaultItemsMap();

        // A null map gives an empty item list and no suggestions.
        if(playerAndVaultItemsList != null)
        {
            for(HashMap<String, ArrayList<ItemFullDefinition>> playerItemsList : playerAndVaultItemsList.values())
            {
                // Each value holds one owner's items keyed by bucket name, and owners without this
                // bucket are skipped.
                if(playerItemsList.containsKey(mBucketName))
                {
                    items = playerItemsList.get(mBucketName);

                    for(int i = 0; i < items.size(); i++)
                    {
                        tempItem = items.get(i);

                        // Ghosts are taken from every owner with no class or power check.
                        if(mBucketName.equals("Ghost"))
                        {
                            tempTierTypeName = tempItem.getTierTypeName();
                            switch (tempTierTypeName)
                            {
                                // An item whose tier name is none of these five goes into no list,
                                // but its name and type still become suggestions.
                                case "Exotic" -> exoticItemsList.add(tempItem);

                                case "Legendary" -> legendaryItemsList.add(tempItem);

                                case "Rare" -> rareItemsList.add(tempItem);

                                case "Uncommon" -> uncommonItemsList.add(tempItem);

                                case "Common" -> commonItemsList.add(tempItem);
                            }

                            if(!suggestionsList.contains(tempItem.getItemName())) { suggestionsList.add(tempItem.getItemName()); }
                            if(!suggestionsList.contains(tempItem.getItemTypeName().toLowerCase())) { suggestionsList.add(tempItem.getItemTypeName().toLowerCase()); }
                        }
                        else if(mBucketName.equals("Subclass"))
                        {
                            // Subclasses must match the character's class, and all of them go into
                            // the exotic list, so only their power ordering applies.
                            if(tempItem.getClassType() == mClassType)
                            {
                                exoticItemsList.add(tempItem);

                                if(!suggestionsList.contains(tempItem.getItemName())) { suggestionsList.add(tempItem.getItemName()); }
                                if(!suggestionsList.contains(tempItem.getItemTypeName().toLowerCase())) { suggestionsList.add(tempItem.getItemTypeName().toLowerCase()); }
                            }
                        }
                        else
                        {
                            // In every other bucket, items with power -1 are left out.
                            if(tempItem.getPower() == -1) { continue; }

                            // Class type 3 means the item is usable by any class
                            if(tempItem.getClassType() == mClassType || tempItem.getClassType() == 3)
                            {
                                tempTierTypeName = tempItem.getTierTypeName();

                                switch (tempTierTypeName)
                                {
                                    case "Exotic" -> exoticItemsList.add(tempItem);

                                    case "Legendary" -> legendaryItemsList.add(tempItem);

                                    case "Rare" -> rareItemsList.add(tempItem);

                                    case "Uncommon" -> uncommonItemsList.add(tempItem);

                                    case "Common" -> commonItemsList.add(tempItem);
                                }

                                if(!suggestionsList.contains(tempItem.getItemName())) { suggestionsList.add(tempItem.getItemName()); }
                                if(!suggestionsList.contains(tempItem.getItemTypeName().toLowerCase())) { suggestionsList.add(tempItem.getItemTypeName().toLowerCase()); }
                            }
                        }
                    }
                }
            }
        }

        // Each tier is sorted by power, highest first, because the arguments to Integer.compare
        // are swapped: powers 1800 and 1810 come out as 1810, 1800.
        Collections.sort(exoticItemsList, (firstItem, secondItem) -> Integer.compare(secondItem.getPower(), firstItem.getPower()));
        Collections.sort(legendaryItemsList, (firstItem, secondItem) -> Integer.compare(secondItem.getPower(), firstItem.getPower()));
        Collections.sort(rareItemsList, (firstItem, secondItem) -> Integer.compare(secondItem.getPower(), firstItem.getPower()));
        Collections.sort(uncommonItemsList, (firstItem, secondItem) -> Integer.compare(secondItem.getPower(), firstItem.getPower()));
        Collections.sort(commonItemsList, (firstItem, secondItem) -> Integer.compare(secondItem.getPower(), firstItem.getPower()));

        // The items variable is reused to hold the joined result, with the exotic tier first.
        items = new ArrayList<>();
        items.addAll(exoticItemsList);
        items.addAll(legendaryItemsList);
        items.addAll(rareItemsList);
        items.addAll(uncommonItemsList);
        items.addAll(commonItemsList);

        // This call happens here, so mEditTextItemSelection must already be set.
        setSuggestionsToEditText(suggestionsList);

        return items;
    }

    private void setClearButtonsAndEditText(View view)
    {
        TextView clearButton = view.findViewById(R.id.text_view_vault_loadouts_clear_button);

        clearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextItemSelection.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        clearButton.setText("Clear");
        mEditTextItemSelection.setHint("Search by name, type");

        setClearButton(clearButton);
        setEditText(view);
    }

    private void setClearButton(TextView clearButton)
    {
        clearButton.setOnClickListener(view -> {
            // Clear empties the search text and shows the full list again.
            mEditTextItemSelection.setText("");

            mInGameLoadoutDetailsRecyclerAdapter.reloadAdapter(mBucketItemsList);
        });
    }

    private void setEditText(View view)
    {
        mEditTextItemSelection.setOnEditorActionListener((textView, actionId, event) -> {
            // On the keyboard's Done action the keyboard is hidden, focus is dropped and the list
            // is filtered by the typed text; returning true marks the action as handled.
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                mEditTextItemSelection.clearFocus();
                String query = mEditTextItemSelection.getText().toString();

                mInGameLoadoutDetailsRecyclerAdapter.reloadAdapter(getFilteredList(query));
                return true;
            }

            return false;
        });

        // Picking a suggestion runs the same filter, using the text the field holds when the click
        // is handled.
        mEditTextItemSelection.setOnItemClickListener((adapterView, view1, i, l) -> {
            InputMethodManager inputMethodManager = (InputMethodManager) mEditTextItemSelection.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The toggle is attempted only while an input method is active.
            if(inputMethodManager.isActive()) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            mEditTextItemSelection.clearFocus();
            String query = mEditTextItemSelection.getText().toString();

            mInGameLoadoutDetailsRecyclerAdapter.reloadAdapter(getFilteredList(query));
        });
    }

    /**
     * Matching is case-insensitive on either the item name or the type name, and the else-if adds
     * an item matching both only once. The query "HAND" finds type "Hand Cannon", and an empty
     * query matches every item. The order of mBucketItemsList is kept.
     */
    private ArrayList<ItemFullDefinition> getFilteredList(String query)
    {
        ArrayList<ItemFullDefinition> filteredList = new ArrayList<>();
        ItemFullDefinition tempItem;

        for(int i = 0; i < mBucketItemsList.size(); i++)
        {
            tempItem = mBucketItemsList.get(i);

            if(tempItem.getItemName().toLowerCase().contains(query.toLowerCase()))
            {
                filteredList.add(tempItem);
            }
            else if(tempItem.getItemTypeName().toLowerCase().contains(query.toLowerCase()))
            {
                filteredList.add(tempItem);
            }
        }

        return filteredList;
    }

    private void setSuggestionsToEditText(ArrayList<String> suggestionsList) {
        // The adapter uses the dropdown_search row layout over the collected suggestion strings.
        SortArrayAdapter suggestionsAdapter = new SortArrayAdapter(getContext(), R.layout.dropdown_search, suggestionsList.toArray(new String[0]));
        suggestionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditTextItemSelection.setAdapter(suggestionsAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The width is 90 percent of the screen, so a 1440 px wide screen gives 1296 px, and the
        // height wraps the content.
        layoutParams.width = (int) (width * 0.90);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }
}
