/*
 * Shows a dialog where the user picks one item for a loadout slot, from the account's item list
 * held by CharacterInfoSingleton. onViewCreated reads the category, character index and character
 * id from the arguments and packs them into a four-string info list. It starts a background load
 * only if the singleton reports the loadout API finished; otherwise the list appears once
 * showSetSelectionSignal is called. The load filters the items by bucket and class, orders them,
 * and fills mOriginalList and mFilteredList; the adapter is bound to mFilteredList, so Find
 * rebuilds that list in place from mOriginalList and Clear restores it. Tapping an item forwards
 * it to the registered listener and dismisses the dialog.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2LoadoutItemSelectionRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The arguments bundle must carry "loadout_selected_item_category", "loadout_character_index" and
 * "character_id", all read in onViewCreated. The caller registers the result callback through
 * setLoadoutItemSelectedListener.
 */
public class D2FragmentLoadoutItemSelection extends DialogFragment {

    /**
     * Receives the category string and the tapped item. It is called from the adapter's listener
     * set in onPostExecute, and dismiss() follows right after.
     */
    public interface LoadoutItemSelectedListener {
        void onLoadoutItemSelected(String category, D2ItemCompleteDefinition loadoutItem);
    }

    /**
     * Stays null until setLoadoutItemSelectedListener is called; while it is null, tapping an item
     * neither reports nor dismisses.
     */
    private LoadoutItemSelectedListener mListener;

    /**
     * Both buttons start disabled and are enabled in onPostExecute, because their handlers use
     * mItemSelectionAdapter and mItemSelectionRecyclerView, which are only assigned there.
     */
    private Button mFindButton;
    private Button mClearButton;
    private D2LoadoutItemSelectionRecyclerAdapter mItemSelectionAdapter;
    private View mView;
    private RecyclerView mItemSelectionRecyclerView;
    /**
     * This is the same list instance the adapter displays. Search and Clear clear and refill it,
     * then notify the adapter, so it must not be reassigned once the adapter exists.
     */
    private List<D2ItemCompleteDefinition> mFilteredList;
    /**
     * Holds the full result of the background filter. Every search filters from it, and Clear
     * copies it back into mFilteredList.
     */
    private List<D2ItemCompleteDefinition> mOriginalList;
    /**
     * Holds exactly four strings in a fixed order: category, class name, normal level, character
     * id. doInBackground reads them by index 0 to 3.
     */
    private List<String> mCharacterInfoList;
    /**
     * Parsed from the level string in doInBackground, 0 when that string is empty, and passed to
     * the adapter.
     */
    private int mCharacterLevel;
    /**
     * Assigned inside doInBackground from the category, so it is null until the first load has
     * run. executeSearch reads it, which is safe only because Find stays disabled until the load
     * ends.
     */
    private String mItemBucketName;
    /**
     * Kept so that showSetSelectionSignal can start the load again with the same arguments as
     * onViewCreated.
     */
    private Integer mCharacterIndex;


    /**
     * Inflates the dialog layout without attaching it to the container; the attached-view work is
     * done in onViewCreated.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        // The no-title feature must be requested before the dialog window receives its content, so
        // it is requested here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.d2_fragment_loadout_item_selection_dialog,
                container, false);
        return view;
    }

    /**
     * The only way mListener is set. Items tapped before a listener is registered are ignored.
     */
    public void setLoadoutItemSelectedListener(LoadoutItemSelectedListener listener) {
        mListener = listener;
    }


    /**
     * Wires the views, turns the arguments into the info list, starts loading when possible, and
     * installs the Find and Clear handlers.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mView = view;

        final CharacterInfoSingleton singleton = CharacterInfoSingleton.getInstance();
        // The membership type is compared as a string with "-5". Only that value skips the whole
        // setup and opens LoginActivity instead.
        if (!singleton.getMembershipType().toString().equals("-5")) {

            TextView selectionText = view.findViewById(R.id.loadout_item_selection_detail_text);
            final TextView selectionText2 = view.findViewById(R.id.loadout_item_selection_detail_text_2);
            LinearLayout editTextLayout = view.findViewById(R.id.loadout_item_selection_edit_text_layout);
            final EditText editText = view.findViewById(R.id.loadout_item_selection_query_edit_text);

            mFindButton = view.findViewById(R.id.loadout_item_selection_find_button);
            mClearButton = view.findViewById(R.id.loadout_item_selection_clear_button);


            // Posting defers requestFocus to the view's message queue, so it runs after the
            // current layout pass has attached the field.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            });


            // Disabled until onPostExecute has built the adapter and recycler view the handlers
            // depend on.
            mFindButton.setEnabled(false);
            mClearButton.setEnabled(false);

            // Each created view starts with empty lists, because onPostExecute appends to them
            // rather than replacing them.
            mOriginalList = new ArrayList<>();
            mFilteredList = new ArrayList<>();
            // Read once here. If it is false, nothing loads now, and the grid appears only when
            // showSetSelectionSignal runs.
            boolean loadoutApiIsFinished = singleton.isLoadoutApiFinished();
            String category = getArguments().getString("loadout_selected_item_category");
            // getInt returns 0 when the key is absent.
            mCharacterIndex = getArguments().getInt("loadout_character_index");
            String characterId = getArguments().getString("character_id");
            CharacterInfoObject chosenCharacter = null;
            // The scan has no break, so with duplicate ids the last match wins. If nothing
            // matches, chosenCharacter stays null and is dereferenced on the next line, so the id
            // argument must name a listed character.
            for (int i = 0; i < singleton.getCharacterList().size(); i++) {
                if (singleton.getCharacterList().get(i).getCharacterId().equals(characterId)) {
                    chosenCharacter = singleton.getCharacterList().get(i);
                }
            }
            String characterClassName = chosenCharacter.getClassName();
            String characterNormalLevel = chosenCharacter.getNormalLevel();
            // For example, category "Helmet", class "Hunter" and level "50" give ["Helmet",
            // "Hunter", "50", characterId], which doInBackground reads back by position.
            List<String> characterInfoList = new ArrayList<>();
            characterInfoList.add(category);
            characterInfoList.add(characterClassName);
            characterInfoList.add(characterNormalLevel);
            characterInfoList.add(characterId);
            mCharacterInfoList = characterInfoList;
            //road block, do no cont until api is finished

            if (category.equals("Subclass")) {
                //subclasses need no search, so hide the search views
                selectionText.setText("TAP to select a subclass for the set.");
                // With the field hidden, the Find and Clear handlers cannot be reached for
                // subclasses.
                selectionText2.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.GONE);
            }

            // The live view and info list are passed directly here. showSetSelectionSignal passes
            // the stored copies in mView and mCharacterInfoList instead.
            if (loadoutApiIsFinished) {
                showItemsForSetSelection(view, characterInfoList, mCharacterIndex);
            }


            // The input is trimmed only for the blank test: "   " is treated as empty and the
            // field is cleared with the list left as it is. Any other text, including its spaces,
            // goes to executeSearch.
            mFindButton.setOnClickListener(view1 -> {

                if (editText.getText().toString().toLowerCase().trim().equals("")) {
                    editText.getText().clear();
                } else {
                    executeSearch(editText, mItemSelectionAdapter, mItemSelectionRecyclerView);
                }

            });

            // Restores the unfiltered list without running executeSearch, so the order is the one
            // the background load produced.
            mClearButton.setOnClickListener(view12 -> {

                // Clear editText
                editText.getText().clear();
                // getActivity() returns null once the fragment is detached. Any failure here is
                // only printed, so the list is still reset.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clear and replace filteredList
                mFilteredList.clear();
                mFilteredList.addAll(mOriginalList);

                // A notify is needed because the adapter holds mFilteredList itself; the scroll
                // then returns the view to the first item.
                mItemSelectionAdapter.notifyDataSetChanged();
                mItemSelectionRecyclerView.getLayoutManager().scrollToPosition(0);


            });


        } else {
            // The else branch builds none of the views and starts no load.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }


    }

    /**
     * Hides the keyboard, keeps the items of mOriginalList whose name or type name contains the
     * input, reorders them, then refreshes the adapter and scrolls to the top. The adapter refresh
     * uses the mItemSelectionAdapter field, and the scroll uses the passed RecyclerView.
     */
    public void executeSearch(EditText editText, D2LoadoutItemSelectionRecyclerAdapter itemSelectionAdapter,
                              RecyclerView itemSelectionRecyclerView) {

        // Same keyboard hiding as the Clear handler; a failure only prints and the search
        // continues.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The raw text is kept for the toast so the user sees their own casing. Matching uses the
        // lowercased, untrimmed text.
        String rawUserInput = editText.getText().toString();
        String userInput = editText.getText().toString().toLowerCase();

        mFilteredList.clear();

        // Matching is a case-insensitive substring test on both names. For example, "Rifle"
        // becomes "rifle" and keeps any item whose lowercased name or type name contains "rifle".
        for (int i = 0; i < mOriginalList.size(); i++) {

            String sItemName = mOriginalList.get(i).getItemName().toLowerCase();
            String sItemTypeName = mOriginalList.get(i).getItemTypeName().toLowerCase();

            if (sItemName.contains(userInput) || sItemTypeName.contains(userInput)) {
                mFilteredList.add(mOriginalList.get(i));
            }
        }

        //group by tier, highest light level first within each tier
        if (!mItemBucketName.equals("Ghost")) {

            // Unlike the background load, only Ghost is excluded here, so Subclass items would be
            // grouped by tier too. Their search views are hidden in onViewCreated, though.
            List<D2ItemCompleteDefinition> exoticList = new ArrayList<>();
            List<D2ItemCompleteDefinition> legendaryList = new ArrayList<>();
            List<D2ItemCompleteDefinition> rareList = new ArrayList<>();
            List<D2ItemCompleteDefinition> uncommonList = new ArrayList<>();
            List<D2ItemCompleteDefinition> commonList = new ArrayList<>();

            // An item whose tier name is none of the five cases lands in no bucket, so this
            // regrouping drops it from the results.
            for (int i = 0; i < mFilteredList.size(); i++) {
                switch (mFilteredList.get(i).getTierTypeName()) {
                    case "Exotic":
                        exoticList.add(mFilteredList.get(i));
                        break;
                    case "Legendary":
                        legendaryList.add(mFilteredList.get(i));
                        break;
                    case "Rare":
                        rareList.add(mFilteredList.get(i));
                        break;
                    case "Uncommon":
                        uncommonList.add(mFilteredList.get(i));
                        break;
                    case "Common":
                        commonList.add(mFilteredList.get(i));
                        break;
                }

            }

            // The buckets are appended in the order Exotic, Legendary, Rare, Uncommon, Common.
            // Each comparator calls o2.compareTo(o1), which sorts descending: light levels 1340,
            // 1350, 1345 become 1350, 1345, 1340.
            mFilteredList.clear();
            if (exoticList.size() > 0) {
                Collections.sort(exoticList, new Comparator<D2ItemCompleteDefinition>() {
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                    }
                });
                mFilteredList.addAll(exoticList);
            }
            if (legendaryList.size() > 0) {
                Collections.sort(legendaryList, new Comparator<D2ItemCompleteDefinition>() {
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                    }
                });
                mFilteredList.addAll(legendaryList);
            }
            if (rareList.size() > 0) {
                Collections.sort(rareList, new Comparator<D2ItemCompleteDefinition>() {
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                    }
                });
                mFilteredList.addAll(rareList);
            }
            if (uncommonList.size() > 0) {
                Collections.sort(uncommonList, new Comparator<D2ItemCompleteDefinition>() {
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                    }
                });
                mFilteredList.addAll(uncommonList);
            }
            if (commonList.size() > 0) {
                Collections.sort(commonList, new Comparator<D2ItemCompleteDefinition>() {
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                    }
                });
                mFilteredList.addAll(commonList);
            }

        } else {
            // Ghost results are only sorted ascending by tier name as a string: Common, Exotic,
            // Legendary, Rare, Uncommon. Collections.sort is stable, so items of the same tier
            // keep their previous order.
            Collections.sort(mFilteredList, new Comparator<D2ItemCompleteDefinition>() {
                @Override
                public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                    return o1.getTierTypeName().compareTo(o2.getTierTypeName());
                }
            });
        }

        // The toast below is the only feedback for an empty result; the grid is simply left empty.
        mItemSelectionAdapter.notifyDataSetChanged();
        itemSelectionRecyclerView.getLayoutManager().scrollToPosition(0);

        if (mFilteredList.size() == 0) {
            Toast.makeText(getContext(), "No results found for '" + rawUserInput + "'.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads again with the stored view, info list and index. Each call starts a task whose
     * onPostExecute appends to both lists without clearing them first.
     */
    public void showSetSelectionSignal() {

        // the list of a dialog that was closed is not shown again
        if (isAdded()) {
            showItemsForSetSelection(mView, mCharacterInfoList, mCharacterIndex);
        }

    }

    /**
     * The filtering runs in doInBackground, off the main thread. onPostExecute then runs on the
     * main thread and binds the results into the given view.
     */
    public void showItemsForSetSelection(View view, List<String> characterInfoList,
                                         int characterIndex) {

        new AsyncTask<List<String>, Void, List<D2ItemCompleteDefinition>>() {

            @Override
            protected List<D2ItemCompleteDefinition> doInBackground(List<String>[] lists) {

                List<String> characterInfoList = lists[0];
                // These fields are written on the background thread. The main thread reads them
                // only in onPostExecute and later, so they are set before anything on the main
                // thread uses them.
                mItemBucketName = characterInfoList.get(0);
                String characterClass = characterInfoList.get(1);
                // An empty level string gives 0, while a non-numeric string makes parseInt throw
                // inside doInBackground.
                mCharacterLevel = characterInfoList.get(2).isEmpty() ? 0 : Integer.parseInt(characterInfoList.get(2));
                String characterId = characterInfoList.get(3);
                final int characterClassType;
                // Maps the class name to a class type: 0, 1 or 2. Any other name gives -5, which
                // in practice matches only items of class type 3. For example, "Warlock" gives 2
                // and keeps items of class type 2 or 3.
                switch (characterClass) {
                    case "Titan":
                        characterClassType = 0;
                        break;
                    case "Hunter":
                        characterClassType = 1;
                        break;
                    case "Warlock":
                        characterClassType = 2;
                        break;
                    default:
                        characterClassType = -5;
                        break;
                }

                // The shared account list from the singleton is only read here. Every match goes
                // into a new list, which the task returns.
                List<D2ItemCompleteDefinition> itemList = CharacterInfoSingleton.getInstance().getD2AllAccountItemList();
                final List<D2ItemCompleteDefinition> filteredList = new ArrayList<>();

                // class type 3 marks items usable by any class
                switch (mItemBucketName) {

                    // Subclass is the only bucket that also requires the item's character id to
                    // equal the chosen character. Like Ghost, it has no light-level check.
                    case "Subclass":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Subclass") &&
                                    itemList.get(i).getCharacterId().equals(characterId)) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    filteredList.add(itemList.get(i));
                                }
                            }
                        }
                        break;

                    // The weapon and armor buckets share one rule: the bucket name must match
                    // exactly, the class type must match or be 3, and the light level must not be
                    // -1.
                    case "Kinetic Weapons":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Kinetic Weapons")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Energy Weapons":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Energy Weapons")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Power Weapons":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Power Weapons")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Helmet":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Helmet")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Gauntlets":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Gauntlets")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Chest Armor":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Chest Armor")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Leg Armor":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Leg Armor")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    case "Class Armor":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Class Armor")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    if (itemList.get(i).getLightLevel() != -1) {
                                        filteredList.add(itemList.get(i));
                                    }
                                }
                            }
                        }
                        break;

                    // Ghost items need only the bucket and class match; they have neither the
                    // light-level nor the character check.
                    case "Ghost":
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getBucketName().equals("Ghost")) {
                                if (characterClassType == itemList.get(i).getClassType() ||
                                        itemList.get(i).getClassType() == 3) {
                                    filteredList.add(itemList.get(i));
                                }
                            }
                        }
                        break;

                    // An unrecognised category only logs, and the empty list still goes through
                    // sorting and onPostExecute, so the grid shows nothing.
                    default:
                        Log.d("ContentValues", "loadout: BucketType not set");
                        break;
                }

                //group by tier, highest light level first within each tier
                if (!mItemBucketName.equals("Ghost") && !mItemBucketName.equals("Subclass")) {

                    // Same five-tier grouping as executeSearch, so the first list and later search
                    // results share one order. Subclass and Ghost take the else branch.
                    List<D2ItemCompleteDefinition> exoticList = new ArrayList<>();
                    List<D2ItemCompleteDefinition> legendaryList = new ArrayList<>();
                    List<D2ItemCompleteDefinition> rareList = new ArrayList<>();
                    List<D2ItemCompleteDefinition> uncommonList = new ArrayList<>();
                    List<D2ItemCompleteDefinition> commonList = new ArrayList<>();

                    for (int i = 0; i < filteredList.size(); i++) {
                        switch (filteredList.get(i).getTierTypeName()) {
                            case "Exotic":
                                exoticList.add(filteredList.get(i));
                                break;
                            case "Legendary":
                                legendaryList.add(filteredList.get(i));
                                break;
                            case "Rare":
                                rareList.add(filteredList.get(i));
                                break;
                            case "Uncommon":
                                uncommonList.add(filteredList.get(i));
                                break;
                            case "Common":
                                commonList.add(filteredList.get(i));
                                break;
                        }

                    }

                    // The list is cleared and refilled tier by tier; anything outside the five
                    // tiers is lost, as in executeSearch.
                    filteredList.clear();
                    if (exoticList.size() > 0) {
                        Collections.sort(exoticList, new Comparator<D2ItemCompleteDefinition>() {
                            @Override
                            public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                return o2.getLightLevel().compareTo(o1.getLightLevel());
                            }
                        });
                        filteredList.addAll(exoticList);
                    }
                    if (legendaryList.size() > 0) {
                        Collections.sort(legendaryList, new Comparator<D2ItemCompleteDefinition>() {
                            @Override
                            public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                return o2.getLightLevel().compareTo(o1.getLightLevel());
                            }
                        });
                        filteredList.addAll(legendaryList);
                    }
                    if (rareList.size() > 0) {
                        Collections.sort(rareList, new Comparator<D2ItemCompleteDefinition>() {
                            @Override
                            public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                return o2.getLightLevel().compareTo(o1.getLightLevel());
                            }
                        });
                        filteredList.addAll(rareList);
                    }
                    if (uncommonList.size() > 0) {
                        Collections.sort(uncommonList, new Comparator<D2ItemCompleteDefinition>() {
                            @Override
                            public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                return o2.getLightLevel().compareTo(o1.getLightLevel());
                            }
                        });
                        filteredList.addAll(uncommonList);
                    }
                    if (commonList.size() > 0) {
                        Collections.sort(commonList, new Comparator<D2ItemCompleteDefinition>() {
                            @Override
                            public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                return o2.getLightLevel().compareTo(o1.getLightLevel());
                            }
                        });
                        filteredList.addAll(commonList);
                    }

                } else {
                    // Subclass and Ghost lists are ordered only by tier name string, ascending,
                    // with stable ordering within each tier.
                    Collections.sort(filteredList, new Comparator<D2ItemCompleteDefinition>() {
                        @Override
                        public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                            return o1.getTierTypeName().compareTo(o2.getTierTypeName());
                        }
                    });
                }

                // The filtered list goes to onPostExecute, where it is copied into both of the
                // fragment's lists.
                return filteredList;
            }

            @Override
            protected void onPostExecute(List<D2ItemCompleteDefinition> filteredList) {

                // Appended rather than assigned, because mFilteredList must stay the same instance
                // the adapter is built on below.
                mOriginalList.addAll(filteredList);
                mFilteredList.addAll(filteredList);

                // Looked up in the view passed to showItemsForSetSelection, either the one from
                // onViewCreated or mView.
                LinearLayout progressBarLinearLayout = view.findViewById(R.id.loadout_progress_bar_layout);
                progressBarLinearLayout.setVisibility(View.GONE);


                mItemSelectionRecyclerView = view.findViewById(R.id.item_selection_recyclerAdapter);
                mItemSelectionRecyclerView.setFocusable(false);
                // Five columns. canScrollVertically returning false stops this RecyclerView from
                // scrolling vertically on its own.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                mItemSelectionRecyclerView.setLayoutManager(gridLayoutManager);

                // The adapter gets mFilteredList by reference, plus the activity, the bucket name
                // and the level computed in doInBackground.
                mItemSelectionAdapter = new D2LoadoutItemSelectionRecyclerAdapter(mFilteredList, getActivity(),
                        mItemBucketName, mCharacterLevel);
                mItemSelectionRecyclerView.setAdapter(mItemSelectionAdapter);

                // Enabled only now, because mItemSelectionAdapter and mItemSelectionRecyclerView
                // are set at this point.
                mFindButton.setEnabled(true);
                mClearButton.setEnabled(true);

                // Links the adapter's tap callback to mListener. The dialog is dismissed only when
                // a listener is registered.
                mItemSelectionAdapter.setLoadoutItemSelectedListener(new D2LoadoutItemSelectionRecyclerAdapter.LoadoutItemSelectedListener() {
                    @Override
                    public void onLoadoutItemSelected(String category, D2ItemCompleteDefinition loadoutItem) {
                        if (mListener != null) {
                            mListener.onLoadoutItemSelected(category, loadoutItem);
                            dismiss();
                        }
                    }
                });

                super.onPostExecute(filteredList);
            }
        }.execute(characterInfoList);


    }

    /**
     * Runs on every resume, so the window size is reapplied each time the dialog returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        // Full width, height wrapping the content
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // MATCH_PARENT width and WRAP_CONTENT height are written into the window's current
        // attributes, then applied with setAttributes.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getDialog().getWindow();
        window.setAttributes(params);
        // Call super onResume after sizing
        super.onResume();
    }


}
