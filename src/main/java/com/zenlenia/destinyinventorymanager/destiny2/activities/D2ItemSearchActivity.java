/*
 * Searches the signed-in player's Destiny 2 items by exact keyword, free text or perk/mod name,
 * groups the matches by inventory bucket and shows them in a one-column RecyclerView. On start it
 * asks DestinyApiCallObject to load all items. Its listener copies the item list from
 * CharacterInfoSingleton and the perk-name map into fields, and only then enables the find button.
 * executeSearch rebuilds mSearchResultsList, which the adapter holds by reference, narrows it by
 * the filter fields and reorders it through sortSearchResults; the sort and filter dialogs write
 * those fields and rerun the search. onPause and onResume store times in SharedPreferences and use
 * them to decide whether to reload items, renew the access token, or both.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentFilterSearchResultsDialog;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentItemSearchInfo;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentSortSearchResultsDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.ItemSearchResultInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.itemSearch.D2ItemSearchRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class D2ItemSearchActivity extends AppCompatActivity {

    private RecyclerView mRecyclerViewQueryResults;
    private D2ItemSearchRecyclerAdapter mAdapter;
    private Button mButtonFind;
    private LinearLayout mLayoutProgressBar;
    private TextView mTextViewResultsFiltered;
    private SharedPreferences mSharedPreferences;
    /**
     * Every item the search can return. It stays empty until the load listener copies the
     * singleton's list, so a search before then finds nothing and sortSearchResults does nothing.
     */
    private List<D2ItemCompleteDefinition> mAllItemsList = new ArrayList<>();
    /**
     * One entry per bucket, each holding that bucket's matching items. The adapter is built on
     * this same list object, so the list is cleared and refilled in place rather than reassigned,
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ItemSearchResultInfo> mSearchResultsList = new ArrayList<>();
    private DestinyApiCallObject mApiCallObject;
    private CharacterInfoSingleton mCharacterInfoSingleton;
    /**
     * Maps a perk or mod name to the item IDs that carry it, as handed to the load listener. The
     * perk search matches the query against these keys and looks the IDs up through getItemId. It
     * stays empty until loading finishes, and executeSearch reads an empty map on the perk path as
     * perk search being unavailable.
     */
    private HashMap<String, ArrayList<String>> mPerkNamesMap = new HashMap<>();
    private AutoCompleteTextView mEditTextSearchQuery;

    //Sorting and filtering selections made in the dialogs
    private boolean isSorting = false, isFilteringDamageTypeAct = false, isFilteringRarityAct = false,
            isFilteringWeaponTypeAct = false, isFilteringClassTypeAct = false;
    /**
     * In each dialog selection, 0 means no choice. executeSearch turns each nonzero filter index
     * into a value to compare against, and mSortingIndex selects a case in sortSearchResults.
     */
    private int mSortingIndex = 0, mDamageTypeIndex = 0, mRarityIndex = 0, mWeaponTypeIndex = 0, mClassTypeIndex = 0;

    /**
     * Lower-cased query saved by onPause or by the refresh menu item. After a reload, the search
     * is rerun only if the field still holds exactly this text.
     */
    private String mSearchQueryAtPause;
    /**
     * True while an item load is in flight. It starts true because onCreate begins a load. It
     * stops refreshAllItemsList from starting a second, overlapping load and stops executeSearch
     * from showing no-results toasts while the item list is being rebuilt.
     */
    private boolean isRefreshing = true;

    /**
     * Builds the screen. It then either sends the -5 membership type to LoginActivity or starts
     * the item load and wires every control. All later callbacks rely on the fields set in the
     * else branch, which is why onPause and onResume repeat the same membership check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_item_search);

        getSupportActionBar().setTitle("Item Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get instance of D2 character info singleton
        mCharacterInfoSingleton = CharacterInfoSingleton.getInstance();

        //If user is not a Destiny 2 player, then kick to LoginActivity
        if (mCharacterInfoSingleton.getMembershipType().toString().equals("-5")) {
            // For this membership type the login screen is opened and this one finished before any
            // view or field below is set up, so none of the listeners exist.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            //Get shared preferences
            mSharedPreferences = this.getSharedPreferences("user_preferences", MODE_PRIVATE);

            //No action has been taken on search results yet
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Reset on every visit. The back and up handlers read this flag to choose between a
            // plain finish and reopening InventoryActivity. commit writes synchronously, so a read
            // right after this sees false.
            editor.putBoolean("is_action_taken_for_search_results", false);
            editor.commit();

            //Get user access token
            String accessToken = mSharedPreferences.getString("access_token", "");

            //Get whether user has seen this activity's info bars
            boolean isItemSearchFirstTime = mSharedPreferences.getBoolean("is_item_search_first_time", true),
                    isPerkSearchSeen = mSharedPreferences.getBoolean("is_item_perk_search_seen", false);

            // Both bars fill the same layout, so at most one is shown. Dismissing the first-time
            // bar also marks the perk bar as seen, so the perk bar appears only when the
            // first-time flag is already off and the perk flag has not been set.
            if (isItemSearchFirstTime) {
                setFirstTimeInfoBar();
            } else if (!isPerkSearchSeen) {
                setItemPerkSearchInfoBar();
            }

            mEditTextSearchQuery = findViewById(R.id.item_search_query_text);
            // The delete icon only empties the text field; results already listed stay on screen
            // until the next search.
            ImageView deleteQuery = findViewById(R.id.item_search_delete_query);
            mButtonFind = findViewById(R.id.item_search_find_button);
            mLayoutProgressBar = findViewById(R.id.item_search_progress_bar);
            mRecyclerViewQueryResults = findViewById(R.id.item_search_recyclerview);
            ImageView sortQueryResults = findViewById(R.id.item_search_sort_button);
            ImageView filterQueryResults = findViewById(R.id.item_search_filter_button);
            mTextViewResultsFiltered = findViewById(R.id.item_search_results_filtered_text);

            // The find button stays disabled and the progress bar visible until onAllItemInfoReady
            // runs, so the button cannot start a search on a list that is still empty.
            mApiCallObject = new DestinyApiCallObject(this);
            mApiCallObject.getAllItemsForSearch(accessToken);
            mButtonFind.setEnabled(false);
            mLayoutProgressBar.setVisibility(View.VISIBLE);

            // Runs when loading completes. It re-enables the button, clears isRefreshing and takes
            // the item list from the singleton. The callback itself supplies only the perk map.
            mApiCallObject.setDestinyItemSearchListener(new DestinyApiCallObject.DestinyItemSearchListener() {
                @Override
                public void onAllItemInfoReady(HashMap<String, ArrayList<String>> perkNamesMap) {
                    mButtonFind.setEnabled(true);
                    isRefreshing = false;
                    mLayoutProgressBar.setVisibility(View.GONE);
                    mAllItemsList = mCharacterInfoSingleton.getD2ItemList();
                    mPerkNamesMap = perkNamesMap;
                }
            });

            //Search suggestions
            ArrayList<String> suggestionArrayList = new ArrayList<>(Arrays.asList("arc", "kinetic", "solar", "void", "stasis",
                    "strand", "masterwork", "locked", "primary ammo", "special ammo", "heavy ammo", "weapon", "armor",
                    "exotic", "legendary", "rare", "uncommon", "common", "warlock", "hunter", "titan", "auto rifle",
                    "bow", "hand cannon", "pulse rifle", "scout rifle", "shotgun", "sidearm", "sniper rifle", "submachine gun",
                    "fusion rifle", "grenade launcher", "trace rifle", "linear fusion rifle", "machine gun", "rocket launcher",
                    "sword", "ghost", "helmet", "gauntlets", "chest armor", "leg armor", "class armor", "cloak", "mark", "bond",
                    "ship", "sparrow", "consumable", "modifications", "transmat effect", "ornament", "redeemable", "kinetic weapon",
                    "energy weapon", "power weapon", "rifle", "equipped", "duplicate", "perk: ", "armorv1", "armorv2",
                    "crafted", "glaive"));

            // Only some suggestions, such as 'arc', 'exotic' or 'duplicate', are exact keyword
            // cases in executeSearch. Others, such as 'hand cannon', 'ghost' or 'kinetic weapon',
            // fall to the substring search over item name, type and bucket. 'perk: ' keeps its
            // trailing space so the user can type the perk name straight after it.
            ArrayAdapter adapter = new ArrayAdapter(D2ItemSearchActivity.this, android.R.layout.simple_list_item_1, suggestionArrayList);
            mEditTextSearchQuery.setAdapter(adapter);
            // IME_ACTION_DONE only sets the keyboard's action key. No editor action listener is
            // attached here, so a search is started by the find button or by a dialog callback.
            mEditTextSearchQuery.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // A grid with one column lays the bucket groups out as a plain vertical list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(D2ItemSearchActivity.this, 1);
            mRecyclerViewQueryResults.setLayoutManager(gridLayoutManager);
            // The adapter receives mSearchResultsList itself. Later code therefore mutates that
            // list and never assigns a new one, or the adapter would keep showing the old object.
            mAdapter = new D2ItemSearchRecyclerAdapter(mSearchResultsList);
            mRecyclerViewQueryResults.setAdapter(mAdapter);

            //On click on find
            mButtonFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or space-only input just empties the field. Any other text, untrimmed,
                    // goes to executeSearch, which reads the field again itself.
                    if (mEditTextSearchQuery.getText().toString().toLowerCase().trim().equals("")) {
                        mEditTextSearchQuery.getText().clear();
                    } else {
                        executeSearch(mEditTextSearchQuery, mAdapter, mRecyclerViewQueryResults);
                    }
                }
            });

            //On click on clear query
            deleteQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditTextSearchQuery.getText().clear();
                }
            });

            // Opens the sort dialog seeded with the current choice. The choice returned is applied
            // to the results already on screen and kept for every later search.
            sortQueryResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Pass current sorting selection to the dialog
                    Bundle bundle = new Bundle();
                    bundle.putInt("sortingIndex", mSortingIndex);

                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentSortSearchResultsDialog sortSearchResultsDialog = new D2FragmentSortSearchResultsDialog();
                    sortSearchResultsDialog.setArguments(bundle);
                    sortSearchResultsDialog.show(fm, "Sample Fragment");

                    sortSearchResultsDialog.setSortingSelectedListener(new D2FragmentSortSearchResultsDialog.SortingSelectedListener() {
                        @Override
                        public void onSortingSelected(int sortingIndex) {
                            // Index 0 turns sorting off but leaves the lists in their current
                            // order. They return to match order only when the next search rebuilds
                            // them.
                            if (sortingIndex != 0) {
                                isSorting = true;
                            } else {
                                isSorting = false;
                            }

                            if (mSortingIndex != sortingIndex) {
                                mSortingIndex = sortingIndex;
                            }

                            // sortSearchResults reorders each bucket in place and notifies the
                            // adapter. With sorting off, nothing is redrawn here.
                            if (isSorting) {
                                sortSearchResults(mSortingIndex, mAdapter);
                            }
                        }
                    });
                }
            });

            // The dialog gets all eight current filter values and returns a full replacement set,
            // so unchanged choices survive only because they are passed back in.
            filterQueryResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Pass current filter selections to the dialog
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFilteringDamageType", isFilteringDamageTypeAct);
                    bundle.putBoolean("isFilteringRarity", isFilteringRarityAct);
                    bundle.putBoolean("isFilteringWeaponType", isFilteringWeaponTypeAct);
                    bundle.putBoolean("isFilteringClassType", isFilteringClassTypeAct);
                    bundle.putInt("damageTypeIndex", mDamageTypeIndex);
                    bundle.putInt("rarityIndex", mRarityIndex);
                    bundle.putInt("weaponTypeIndex", mWeaponTypeIndex);
                    bundle.putInt("classTypeIndex", mClassTypeIndex);

                    FragmentManager fm = getSupportFragmentManager();
                    D2FragmentFilterSearchResultsDialog filterSearchResultsDialog = new D2FragmentFilterSearchResultsDialog();
                    filterSearchResultsDialog.setArguments(bundle);
                    filterSearchResultsDialog.setFilterSelectedListener(new D2FragmentFilterSearchResultsDialog.FilterSelectedListener() {
                        @Override
                        public void onFilterSelected(boolean isFilteringDamageType, boolean isFilteringRarity,
                                                     boolean isFilteringWeaponType, boolean isFilteringClassType,
                                                     int damageTypeIndex, int rarityIndex, int weaponTypeIndex, int classTypeIndex) {
                            // The results-filtered text doubles as the reset control. It is
                            // visible exactly when at least one filter flag is on, whatever that
                            // flag's index is.
                            if (isFilteringDamageType || isFilteringRarity || isFilteringWeaponType || isFilteringClassType) {
                                mTextViewResultsFiltered.setVisibility(View.VISIBLE);
                            } else {
                                mTextViewResultsFiltered.setVisibility(View.GONE);
                            }


                            isFilteringDamageTypeAct = isFilteringDamageType;
                            isFilteringRarityAct = isFilteringRarity;
                            isFilteringWeaponTypeAct = isFilteringWeaponType;
                            isFilteringClassTypeAct = isFilteringClassType;
                            mDamageTypeIndex = damageTypeIndex;
                            mRarityIndex = rarityIndex;
                            mWeaponTypeIndex = weaponTypeIndex;
                            mClassTypeIndex = classTypeIndex;

                            // Filters are applied inside executeSearch, so the current query is
                            // rerun to apply the new selection. With a blank field, the results
                            // already listed stay as they were, unfiltered.
                            if (mEditTextSearchQuery.getText().toString().toLowerCase().trim().equals("")) {
                                mEditTextSearchQuery.getText().clear();
                            } else {
                                executeSearch(mEditTextSearchQuery, mAdapter, mRecyclerViewQueryResults);
                            }
                        }
                    });
                    filterSearchResultsDialog.show(fm, "Sample Fragment");
                }
            });

            // Tapping the indicator sets every filter flag to false and every index to 0, hides
            // the indicator and reruns the query, which shows the unfiltered results.
            mTextViewResultsFiltered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFilteringDamageTypeAct = false;
                    isFilteringRarityAct = false;
                    isFilteringWeaponTypeAct = false;
                    isFilteringClassTypeAct = false;
                    mDamageTypeIndex = 0;
                    mRarityIndex = 0;
                    mWeaponTypeIndex = 0;
                    mClassTypeIndex = 0;
                    mTextViewResultsFiltered.setVisibility(View.GONE);

                    if (mEditTextSearchQuery.getText().toString().toLowerCase().trim().equals("")) {
                        mEditTextSearchQuery.getText().clear();
                    } else {
                        executeSearch(mEditTextSearchQuery, mAdapter, mRecyclerViewQueryResults);
                    }
                }
            });
        }
    }

    /**
     * Shows the shared info bar with a pointer to the info menu item and keeps the soft keyboard
     * hidden. Tapping the bar stores both bar flags as seen and hides it.
     */
    private void setFirstTimeInfoBar() {
        LinearLayout layout = findViewById(R.id.item_search_perk_search_available_layout);
        TextView textView = findViewById(R.id.item_search_perk_search_available_text);
        layout.setVisibility(View.VISIBLE);

        //Hide keyboard, if it's active
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        //Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        SpannableString tipQuick = new SpannableString("Tap the info button on the upper right corner for ");
        // append adds to whatever text the view already holds from its layout, whereas the perk
        // bar starts with setText.
        textView.append(tipQuick);

        SpannableString fireReward = new SpannableString("info on smart search.");
        // SPAN_EXCLUSIVE_EXCLUSIVE over the whole string styles only this piece, so text appended
        // later does not pick up the bold or the color.
        fireReward.setSpan(new StyleSpan(Typeface.BOLD), 0, fireReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fireReward.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)), 0, fireReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(fireReward);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written so that dismissing this bar also keeps the perk bar from
                // showing on later visits.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("is_item_search_first_time", false);
                editor.putBoolean("is_item_perk_search_seen", true);
                editor.commit();
                layout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills the same bar with an enlarged title and two highlighted sample queries. Tapping the
     * bar marks only the perk flag as seen and hides the bar.
     */
    private void setItemPerkSearchInfoBar() {
        LinearLayout layout = findViewById(R.id.item_search_perk_search_available_layout);
        TextView textView = findViewById(R.id.item_search_perk_search_available_text);
        layout.setVisibility(View.VISIBLE);

        //Hide keyboard, if it's active
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        //Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // RelativeSizeSpan 1.1 draws the title 10% larger than the text appended after it.
        SpannableString title = new SpannableString("Item Perk and Mod Search is Available");
        title.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces any layout text, so the appends below build on the title alone.
        textView.setText(title);

        SpannableString tipQuick = new SpannableString("\n\nFor example, type ");
        textView.append(tipQuick);

        SpannableString fireReward = new SpannableString("perk: kill clip");
        fireReward.setSpan(new StyleSpan(Typeface.BOLD), 0, fireReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fireReward.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)), 0, fireReward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(fireReward);

        SpannableString defSolar = new SpannableString(" to search for weapons with the Kill Clip perk or ");
        textView.append(defSolar);

        SpannableString upgModules = new SpannableString("perk: arc resistance");
        upgModules.setSpan(new StyleSpan(Typeface.BOLD), 0, upgModules.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        upgModules.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_color_exotic)), 0, upgModules.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(upgModules);

        SpannableString commonArmor = new SpannableString(" for armor with the Arc Resistance mod.");
        textView.append(commonArmor);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("is_item_perk_search_seen", true);
                editor.commit();
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reorders the items inside each bucket group in place and leaves the order of the groups
     * untouched. It does nothing before items have loaded or when sortingType is 0. A value above
     * 4 matches no case, so every list keeps its order, but the adapter is still notified.
     */
    public void sortSearchResults(int sortingType, D2ItemSearchRecyclerAdapter adapter) {

        if (mAllItemsList.size() > 0) {
            if (sortingType != 0) {
                for (int index = 0; index < mSearchResultsList.size(); index++) {
                    String bucketName = mSearchResultsList.get(index).getBucketName();
                    final ArrayList<D2ItemCompleteDefinition> temporaryList = mSearchResultsList.get(index).getSearchResultsList();

                    switch (sortingType) {
                        //light level sorting (for weapons) from highest to lowest
                        case 1:
                            // Highest light level first, because o2 is compared against o1 instead
                            // of the other way round.
                            Collections.sort(temporaryList, new Comparator<D2ItemCompleteDefinition>() {
                                @Override
                                public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                    return o2.getLightLevel().compareTo(o1.getLightLevel());
                                }
                            });

                            mSearchResultsList.get(index).setSearchResultsList(temporaryList);
                            break;

                        //sort by item rarity
                        case 2:
                            // Orders by tier name as text rather than by rank, giving Common,
                            // Exotic, Legendary, Rare, Uncommon in that alphabetical sequence.
                            Collections.sort(temporaryList, new Comparator<D2ItemCompleteDefinition>() {
                                @Override
                                public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                    return o1.getTierTypeName().compareTo(o2.getTierTypeName());
                                }
                            });

                            mSearchResultsList.get(index).setSearchResultsList(temporaryList);
                            break;

                        //sort by item name
                        case 3:
                            // Uses String.compareTo, which is case-sensitive, so a name starting
                            // with a capital letter sorts before one starting in lowercase.
                            Collections.sort(temporaryList, new Comparator<D2ItemCompleteDefinition>() {
                                @Override
                                public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                    return o1.getItemName().compareTo(o2.getItemName());
                                }
                            });

                            mSearchResultsList.get(index).setSearchResultsList(temporaryList);
                            break;

                        //sort by weapon types
                        case 4:
                            // Only the three weapon buckets sort by weapon type name; for example,
                            // Auto Rifle comes before Hand Cannon. Every other bucket falls back
                            // to highest light level first, as in case 1.
                            if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") ||
                                    bucketName.equals("Power Weapons")) {
                                Collections.sort(temporaryList, new Comparator<D2ItemCompleteDefinition>() {
                                    @Override
                                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                        return o1.getItemTypeName().compareTo(o2.getItemTypeName());
                                    }
                                });
                            } else {
                                Collections.sort(temporaryList, new Comparator<D2ItemCompleteDefinition>() {
                                    @Override
                                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                                        return o2.getLightLevel().compareTo(o1.getLightLevel());
                                    }
                                });
                            }

                            mSearchResultsList.get(index).setSearchResultsList(temporaryList);
                            break;
                    }
                }

                // One notification after all buckets are sorted redraws the whole list.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the results from the query in four stages. It collects matching items and their
     * bucket names, groups the items by bucket, narrows each group by the active filters and drops
     * empty groups, then sorts or redraws. The query is lower-cased but not trimmed, and it is
     * matched as an exact keyword, as a perk/mod search when it contains 'perk:' or 'mod:', or as
     * a substring. Toasts report empty results unless a load is in progress.
     */
    public void executeSearch(AutoCompleteTextView queryView, D2ItemSearchRecyclerAdapter adapter,
                              RecyclerView recyclerView) {
        //Hide keyboard on search execution
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        //Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Cleared first, so a search with no matches leaves an empty list for the redraw in the
        // final else branch.
        mSearchResultsList.clear();
        String searchQuery = queryView.getText().toString();
        // Matching uses this lower-cased copy, while searchQuery keeps the user's casing for the
        // toast text. Trailing spaces are kept, so 'arc ' misses the arc case and goes to the
        // substring search.
        String cleanedSearchQuery = queryView.getText().toString().toLowerCase();

        // Matches are gathered flat in tempItemList. bucketSet records each distinct bucket they
        // came from, and each of those buckets later becomes one result group.
        List<D2ItemCompleteDefinition> tempItemList = new ArrayList<>();
        HashSet<String> bucketSet = new HashSet<>();

        //Default search type assumes basic search and not perk/mod search
        int searchType = 0;
        // A switch on a String compares with equals, so each keyword case needs the whole query to
        // match, and anything else goes to default. Most keyword cases skip the same seven
        // non-gear buckets, such as Subclass, Emblems and Lost Items. The cases that test an item
        // type name or a gear bucket do not apply that exclusion.
        switch (cleanedSearchQuery) {
            // Matches the exact item type name, so a query of 'fusion rifle' does not return
            // Linear Fusion Rifle items.
            case "fusion rifle":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getItemTypeName().equals("Fusion Rifle")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "heavy ammo":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Ammo type 3 is used for the heavy keyword, 2 for special and 1 for primary.
                    // Items in the seven excluded buckets are skipped whatever their ammo type.
                    if (mAllItemsList.get(i).getAmmoType() == 3 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;


            case "special ammo":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getAmmoType() == 2 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;


            case "primary ammo":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getAmmoType() == 1 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;


            // Any of the five armor slot buckets. armorv1 and armorv2 below use the same five
            // buckets, split by isArmorV2.
            case "armor":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getBucketName().equals("Helmet") || mAllItemsList.get(i).getBucketName().equals("Gauntlets") ||
                            mAllItemsList.get(i).getBucketName().equals("Chest Armor") ||
                            mAllItemsList.get(i).getBucketName().equals("Leg Armor") || mAllItemsList.get(i).getBucketName().equals("Class Armor")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            // Armor for which isArmorV2 is false. The armorv2 case takes the rest, so together the
            // two return the same items as 'armor'.
            case "armorv1":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if ((mAllItemsList.get(i).getBucketName().equals("Helmet") || mAllItemsList.get(i).getBucketName().equals("Gauntlets") ||
                            mAllItemsList.get(i).getBucketName().equals("Chest Armor") ||
                            mAllItemsList.get(i).getBucketName().equals("Leg Armor") || mAllItemsList.get(i).getBucketName().equals("Class Armor")) && !mAllItemsList.get(i).isArmorV2()) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "armorv2":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if ((mAllItemsList.get(i).getBucketName().equals("Helmet") || mAllItemsList.get(i).getBucketName().equals("Gauntlets") ||
                            mAllItemsList.get(i).getBucketName().equals("Chest Armor") ||
                            mAllItemsList.get(i).getBucketName().equals("Leg Armor") || mAllItemsList.get(i).getBucketName().equals("Class Armor")) && mAllItemsList.get(i).isArmorV2()) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            // Only the three weapon slot buckets count as weapons here.
            case "weapon":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getBucketName().equals("Kinetic Weapons") || mAllItemsList.get(i).getBucketName().equals("Energy Weapons") ||
                            mAllItemsList.get(i).getBucketName().equals("Power Weapons")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "stasis":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Damage type is compared as a hash string. The elemental cases below use the
                    // same hashes as the damage type filter; for example, index 4 there picks this
                    // stasis hash.
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("151347233") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "strand":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("3949783978") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "arc":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("2303181850") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "solar":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("1847026933") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "void":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("3454344768") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "kinetic":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // The kinetic hash is also the fallback that the damage type filter uses for
                    // an index above 5.
                    if (mAllItemsList.get(i).getDamageTypeHash().equals("3373582085") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "legendary":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Tier names are compared exactly, with their capital letter, as in
                    // 'Legendary'.
                    if (mAllItemsList.get(i).getTierTypeName().equals("Legendary") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "exotic":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getTierTypeName().equals("Exotic") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "rare":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getTierTypeName().equals("Rare") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "masterwork":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).isMasterwork() && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "common":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Exact equality keeps 'common' from also matching Uncommon items, which a
                    // substring test would include.
                    if (mAllItemsList.get(i).getTierTypeName().equals("Common") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "uncommon":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getTierTypeName().equals("Uncommon") && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "warlock":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Class type 2 for warlock, 1 for hunter below and 0 for titan. The class
                    // filter maps its indexes to these same numbers.
                    if (mAllItemsList.get(i).getClassType() == 2 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "hunter":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getClassType() == 1 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "titan":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getClassType() == 0 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "crafted":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // isCrafted alone decides the match, apart from the shared bucket exclusions.
                    if (mAllItemsList.get(i).isCrafted() && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "bond":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // No bucket exclusion here; only the exact type name decides. 'mark' and
                    // 'cloak' below work the same way with their own type names.
                    if (mAllItemsList.get(i).getItemTypeName().equals("Warlock Bond")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "mark":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getItemTypeName().equals("Titan Mark")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "cloak":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getItemTypeName().equals("Hunter Cloak")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "machine gun":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    if (mAllItemsList.get(i).getItemTypeName().equals("Machine Gun")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "locked":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // Locked items from any bucket except the seven excluded ones.
                    if (mAllItemsList.get(i).isLocked() && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            case "equipped":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // The 'equipped' keyword selects items whose transfer status is exactly 1.
                    if (mAllItemsList.get(i).getTransferStatus() == 1 && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                            !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                            !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                            !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                            !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                            !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            //finds weapons, armor and ghosts whose item hash appears more than once
            case "duplicate":

                //List of item hash, non-unique for duplicated items, unique for different items
                List<String> itemHashList = new ArrayList<>();

                //Map item hash -> is duplicated
                HashMap<String, Boolean> duplicateMap = new HashMap<>();

                //List of possible duplicate items
                List<D2ItemCompleteDefinition> possibleDuplicateItemsList = new ArrayList<>();

                //Get all weapons/armor from all items, possible duplicate items
                for (int index = 0; index < mAllItemsList.size(); index += 1) {
                    // Only weapons, ghosts and armor are candidates, so items in other buckets
                    // never count as duplicates even when their hash repeats.
                    String bucketName = mAllItemsList.get(index).getBucketName();
                    if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") ||
                            bucketName.equals("Power Weapons") || bucketName.equals("Ghost") ||
                            bucketName.equals("Helmet") || bucketName.equals("Gauntlets") ||
                            bucketName.equals("Chest Armor") || bucketName.equals("Leg Armor") ||
                            bucketName.equals("Class Armor")) {

                        //Add item to possible list
                        possibleDuplicateItemsList.add(mAllItemsList.get(index));

                        //Collect item hash
                        itemHashList.add(mAllItemsList.get(index).getItemHash());
                    }
                }

                //Add tag for whether item is duplicated or not
                for (int index = 0; index < itemHashList.size(); index += 1) {
                    // Counts every occurrence of the hash in the whole candidate list. For
                    // example, hashes A, A, B mark A true twice and B false once. The count is
                    // repeated for each candidate, so the work grows with the square of the number
                    // of candidates.
                    if (Collections.frequency(itemHashList, itemHashList.get(index)) > 1) {
                        duplicateMap.put(itemHashList.get(index), true);
                    } else {
                        duplicateMap.put(itemHashList.get(index), false);
                    }
                }

                //Add duplicated items to list
                for (int index = 0; index < possibleDuplicateItemsList.size(); index += 1) {
                    // Each candidate's hash was put into duplicateMap above, so get always finds a
                    // value here.
                    if (duplicateMap.get(possibleDuplicateItemsList.get(index).getItemHash())) {
                        tempItemList.add(possibleDuplicateItemsList.get(index));
                        bucketSet.add(possibleDuplicateItemsList.get(index).getBucketName());
                    }
                }

                //Sort temporary list by item name alphabetical
                Collections.sort(tempItemList, new Comparator<D2ItemCompleteDefinition>() {
                    // Sorting the flat list by name keeps copies of one item next to each other
                    // inside each bucket group, because the grouping loop later preserves
                    // tempItemList order.
                    @Override
                    public int compare(D2ItemCompleteDefinition o1, D2ItemCompleteDefinition o2) {
                        return o1.getItemName().compareTo(o2.getItemName());
                    }
                });
                break;

            case "sparrow":
                for (int i = 0; i < mAllItemsList.size(); i+= 1) {
                    // 'sparrow' returns everything in the Vehicle bucket.
                    if (mAllItemsList.get(i).getBucketName().equals("Vehicle")) {
                        tempItemList.add(mAllItemsList.get(i));
                        bucketSet.add(mAllItemsList.get(i).getBucketName());
                    }
                }
                break;

            // Free-text search. Both prefix checks use contains, so 'perk:' or 'mod:' anywhere in
            // the query selects the perk search.
            default:

                //Default search to search whole query in all item names, types, buckets
                if (!cleanedSearchQuery.contains("perk:") && !cleanedSearchQuery.contains("mod:")) {
                    for (int i = 0; i < mAllItemsList.size(); i += 1) {
                        // Matches on item name, type name or bucket name; for example, 'rifle'
                        // finds every auto, pulse and scout rifle by its type. Besides the seven
                        // shared exclusions, this path also skips Finishers, Seasonal Artifact and
                        // items whose bucket name is empty.
                        if ((mAllItemsList.get(i).getItemName().toLowerCase().contains(cleanedSearchQuery) || mAllItemsList.get(i).getItemTypeName().toLowerCase().contains(cleanedSearchQuery) ||
                                mAllItemsList.get(i).getBucketName().toLowerCase().contains(cleanedSearchQuery)) && !mAllItemsList.get(i).getBucketName().equals("Subclass") &&
                                !mAllItemsList.get(i).getBucketName().equals("Emblems") &&
                                !mAllItemsList.get(i).getBucketName().equals("Emotes") &&
                                !mAllItemsList.get(i).getBucketName().equals("Quests") &&
                                !mAllItemsList.get(i).getBucketName().equals("Engrams") &&
                                !mAllItemsList.get(i).getBucketName().equals("Clan Banners") &&
                                !mAllItemsList.get(i).getBucketName().equals("Finishers") &&
                                !mAllItemsList.get(i).getBucketName().equals("") &&
                                !mAllItemsList.get(i).getBucketName().equals("Seasonal Artifact") &&
                                !mAllItemsList.get(i).getBucketName().equals("Lost Items")) {
                            tempItemList.add(mAllItemsList.get(i));
                            bucketSet.add(mAllItemsList.get(i).getBucketName());
                        }
                    }
                } else {
                    //Search type is perk/mod search
                    searchType = 1;

                    //Strip the perk:/mod: prefix from the query
                    String newQuery;
                    // If both prefixes appear, only 'perk:' is stripped. replace removes every
                    // occurrence, so 'perk: kill clip' becomes ' kill clip' before the trim below.
                    if (cleanedSearchQuery.contains("perk:")) {
                        newQuery = cleanedSearchQuery.replace("perk:", "");
                    } else {
                        newQuery = cleanedSearchQuery.replace("mod:", "");
                    }

                    //Get perk search query, remove any excess white space around perk name
                    newQuery = newQuery.trim();

                    //Perk search algorithm start
                    //Get list of acceptable items matching query
                    HashSet<String> perkItemsHashSet = new HashSet<>();
                    // Every perk name that contains the query adds its item IDs; for example,
                    // 'clip' matches any name with that text. The set drops IDs shared by several
                    // matching perks. Keys are compared as stored against the lower-cased query.
                    for (Map.Entry<String, ArrayList<String>> entry : mPerkNamesMap.entrySet()) {
                        String perkName = entry.getKey();
                        if (perkName.contains(newQuery)) {
                            perkItemsHashSet.addAll(entry.getValue());
                        }
                    }

                    //Create HashMap of All Items with itemId -> item for quick searching
                    HashMap<String, D2ItemCompleteDefinition> searchMap = new HashMap<>();
                    // Indexes all items by getItemId so each ID from the perk map is found without
                    // a scan. If two items share an ID, the later one in the list wins.
                    for (int index = 0; index < mAllItemsList.size(); index += 1) {
                        searchMap.put(mAllItemsList.get(index).getItemId(), mAllItemsList.get(index));
                    }

                    //Put all actual item definitions created from search (searchMap) in item results list (tempItems)
                    for (String itemID : perkItemsHashSet) {
                        // IDs with no loaded item are skipped. The same bucket exclusions as the
                        // free-text search apply to the rest.
                        if (searchMap.get(itemID) != null) {
                            if (!searchMap.get(itemID).getBucketName().equals("Subclass") &&
                                    !searchMap.get(itemID).getBucketName().equals("Emblems") &&
                                    !searchMap.get(itemID).getBucketName().equals("Emotes") &&
                                    !searchMap.get(itemID).getBucketName().equals("Quests") &&
                                    !searchMap.get(itemID).getBucketName().equals("Engrams") &&
                                    !searchMap.get(itemID).getBucketName().equals("Clan Banners") &&
                                    !searchMap.get(itemID).getBucketName().equals("Finishers") &&
                                    !searchMap.get(itemID).getBucketName().equals("") &&
                                    !searchMap.get(itemID).getBucketName().equals("Seasonal Artifact") &&
                                    !searchMap.get(itemID).getBucketName().equals("Lost Items")) {
                                tempItemList.add(searchMap.get(itemID));
                                bucketSet.add(searchMap.get(itemID).getBucketName());
                            }
                        }
                    }
                }
                break;
        }

        //Check if specific results are found
        //This is used in cases where a specific feature was called but no results came about
        if (tempItemList.size() > 0) {
            // One group per distinct bucket, built by scanning tempItemList once per bucket, so
            // items keep their match order. The order of the groups follows HashSet iteration,
            // which is not defined.
            for (String bucketNameString : bucketSet) {
                ArrayList<D2ItemCompleteDefinition> tempItemListByBucket = new ArrayList<>();
                for (int i = 0; i < tempItemList.size(); i+= 1) {
                    if (tempItemList.get(i).getBucketName().equals(bucketNameString)) {
                        tempItemListByBucket.add(tempItemList.get(i));
                    }
                }

                mSearchResultsList.add(new ItemSearchResultInfo(bucketNameString, tempItemListByBucket));
            }

            //Apply filters to search results
            if (isFilteringDamageTypeAct || isFilteringRarityAct || isFilteringWeaponTypeAct || isFilteringClassTypeAct) {
                if (isFilteringDamageTypeAct) {
                    if (mDamageTypeIndex != 0) {
                        String damageTypeHash = "";
                        // Indexes 1 to 5 use the same hashes as the arc, solar, void, stasis and
                        // strand keyword cases. Any other nonzero index uses the kinetic hash.
                        switch (mDamageTypeIndex) {
                            case 1:
                                damageTypeHash = "2303181850";
                                break;

                            case 2:
                                damageTypeHash = "1847026933";
                                break;

                            case 3:
                                damageTypeHash = "3454344768";
                                break;

                            case 4:
                                damageTypeHash = "151347233";
                                break;

                            case 5:
                                damageTypeHash = "3949783978";
                                break;

                            default:
                                damageTypeHash = "3373582085";
                                break;
                        }

                        //Filter items based on damage type provided
                        for (int index = 0; index < mSearchResultsList.size(); index += 1) {
                            ArrayList<D2ItemCompleteDefinition> filteredResultsByDamageType = new ArrayList<>();
                            for (int item = 0; item < mSearchResultsList.get(index).getSearchResultsList().size(); item += 1) {
                                // An item stays only on an exact hash match, and the surviving
                                // list replaces the group's list.
                                if (mSearchResultsList.get(index).getSearchResultsList().get(item).getDamageTypeHash().equals(damageTypeHash)) {
                                    filteredResultsByDamageType.add(mSearchResultsList.get(index).getSearchResultsList().get(item));
                                }
                            }

                            mSearchResultsList.get(index).setSearchResultsList(filteredResultsByDamageType);
                        }
                    }
                }

                if (isFilteringRarityAct) {
                    if (mRarityIndex != 0) {
                        String tierName = "";
                        // Indexes 1 to 5 give Exotic, Legendary, Rare, Uncommon and Common. Any
                        // other nonzero index gives an empty name.
                        switch (mRarityIndex) {
                            case 1:
                                tierName = "Exotic";
                                break;

                            case 2:
                                tierName = "Legendary";
                                break;

                            case 3:
                                tierName = "Rare";
                                break;

                            case 4:
                                tierName = "Uncommon";
                                break;

                            case 5:
                                tierName = "Common";
                                break;

                            default:
                                tierName = "";
                                break;
                        }

                        //Filter items based on tier provided
                        for (int index = 0; index < mSearchResultsList.size(); index += 1) {
                            ArrayList<D2ItemCompleteDefinition> filteredResultsByTier = new ArrayList<>();
                            for (int item = 0; item < mSearchResultsList.get(index).getSearchResultsList().size(); item += 1) {
                                // Exact tier name equality, the same comparison the rarity keyword
                                // cases use.
                                if (mSearchResultsList.get(index).getSearchResultsList().get(item).getTierTypeName().equals(tierName)) {
                                    filteredResultsByTier.add(mSearchResultsList.get(index).getSearchResultsList().get(item));
                                }
                            }

                            mSearchResultsList.get(index).setSearchResultsList(filteredResultsByTier);
                        }
                    }
                }

                if (isFilteringWeaponTypeAct) {
                    if (mWeaponTypeIndex != 0) {
                        String itemTypeName = "";
                        // Indexes 1 to 17 map to weapon type names in alphabetical order; for
                        // example, index 6 gives 'Hand Cannon'. An index outside that range leaves
                        // the name empty.
                        switch (mWeaponTypeIndex) {
                            case 1: itemTypeName = "Auto Rifle";
                                break;
                            case 2: itemTypeName = "Combat Bow";
                                break;
                            case 3: itemTypeName = "Fusion Rifle";
                                break;
                            case 4: itemTypeName = "Glaive";
                                break;
                            case 5: itemTypeName = "Grenade Launcher";
                                break;
                            case 6: itemTypeName = "Hand Cannon";
                                break;
                            case 7: itemTypeName = "Linear Fusion Rifle";
                                break;
                            case 8: itemTypeName = "Machine Gun";
                                break;
                            case 9: itemTypeName = "Pulse Rifle";
                                break;
                            case 10: itemTypeName = "Rocket Launcher";
                                break;
                            case 11: itemTypeName = "Scout Rifle";
                                break;
                            case 12: itemTypeName = "Shotgun";
                                break;
                            case 13: itemTypeName = "Sidearm";
                                break;
                            case 14: itemTypeName = "Sniper Rifle";
                                break;
                            case 15: itemTypeName = "Submachine Gun";
                                break;
                            case 16: itemTypeName = "Sword";
                                break;
                            case 17: itemTypeName = "Trace Rifle";
                                break;
                        }

                        //Filter items based on weapon type name
                        for (int index = 0; index < mSearchResultsList.size(); index += 1) {
                            ArrayList<D2ItemCompleteDefinition> filteredResultsByWeaponType = new ArrayList<>();
                            for (int item = 0; item < mSearchResultsList.get(index).getSearchResultsList().size(); item += 1) {
                                // Exact type name equality, so index 3 keeps Fusion Rifle items
                                // but not Linear Fusion Rifle ones.
                                if (mSearchResultsList.get(index).getSearchResultsList().get(item).getItemTypeName().equals(itemTypeName)) {
                                    filteredResultsByWeaponType.add(mSearchResultsList.get(index).getSearchResultsList().get(item));
                                }
                            }

                            mSearchResultsList.get(index).setSearchResultsList(filteredResultsByWeaponType);
                        }
                    }
                }

                if (isFilteringClassTypeAct) {
                    if (mClassTypeIndex != 0) {
                        int classType = -1;
                        // Filter indexes differ from class numbers: index 1 (hunter) gives class
                        // 1, index 2 (titan) gives 0 and index 3 (warlock) gives 2. These match
                        // the numbers in the warlock, hunter and titan keyword cases.
                        switch (mClassTypeIndex) {
                            case 1: classType = 1; //hunter
                                break;
                            case 2: classType = 0; //titan
                                break;
                            case 3: classType = 2; //warlock
                                break;
                        }

                        //Filter items based on class type
                        for (int index = 0; index < mSearchResultsList.size(); index += 1) {
                            ArrayList<D2ItemCompleteDefinition> filteredResultsByClassType = new ArrayList<>();
                            for (int item = 0; item < mSearchResultsList.get(index).getSearchResultsList().size(); item += 1) {
                                // getClassType is compared with equals against the boxed int
                                // classType, so only an equal class number keeps the item.
                                if (mSearchResultsList.get(index).getSearchResultsList().get(item).getClassType().equals(classType)) {
                                    filteredResultsByClassType.add(mSearchResultsList.get(index).getSearchResultsList().get(item));
                                }
                            }

                            mSearchResultsList.get(index).setSearchResultsList(filteredResultsByClassType);
                        }
                    }
                }

                //Remove any lists that have no items after filtering is complete
                ListIterator<ItemSearchResultInfo> iterator = mSearchResultsList.listIterator();
                while (iterator.hasNext()) {
                    ItemSearchResultInfo itemSearchResultInfo = iterator.next();
                    if (itemSearchResultInfo.getSearchResultsList().size() == 0) {
                        iterator.remove();
                    }
                }

                // Every group was filtered away. The empty list is still redrawn below, so earlier
                // results disappear from the screen.
                if (mSearchResultsList.size() == 0) {
                    //Don't toast if list is refreshing
                    if (!isRefreshing) {
                        Toast.makeText(D2ItemSearchActivity.this, "No results found for '" + searchQuery + "' for the selected filters.", Toast.LENGTH_SHORT).show();
                    }
                }

                adapter.notifyDataSetChanged();
            }


            //Handle sorting for search results list, if one is selected
            if (isSorting) {
                sortSearchResults(mSortingIndex, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            //Scroll to top on new search
            recyclerView.getLayoutManager().scrollToPosition(0);
        } else {
            // No matches: the list was cleared at the start, so this redraw empties the screen.
            adapter.notifyDataSetChanged();
            // searchType is 1 only on the perk path. There, an empty perk map means no perk data
            // arrived with the last load, and this message replaces the no-results one.
            if (searchType != 0 && mPerkNamesMap.size() == 0) {
                Toast.makeText(D2ItemSearchActivity.this, "Perk search is disabled at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
            } else {
                //Don't toast if list is refreshing
                if (!isRefreshing) {
                    Toast.makeText(D2ItemSearchActivity.this, "No results found for '" + searchQuery + "'.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Starts a fresh item load unless one is already running, hiding the results until it
     * completes. On completion, the query is rerun only if the field still equals
     * mSearchQueryAtPause. Otherwise the results are cleared, so nothing built from the old item
     * list stays on screen.
     */
    public void refreshAllItemsList() {
        //Ensure list refresh is not active
        if (!isRefreshing) {
            isRefreshing = true;

            String accessToken = mSharedPreferences.getString("access_token", "");

            mApiCallObject = new DestinyApiCallObject(this);
            mApiCallObject.getAllItemsForSearch(accessToken);
            mButtonFind.setEnabled(false);
            // Unlike the first load in onCreate, this also hides the results list while loading.
            mRecyclerViewQueryResults.setVisibility(View.GONE);
            mLayoutProgressBar.setVisibility(View.VISIBLE);

            mApiCallObject.setDestinyItemSearchListener(new DestinyApiCallObject.DestinyItemSearchListener() {
                @Override
                public void onAllItemInfoReady(HashMap<String, ArrayList<String>> perkNamesMap) {
                    mButtonFind.setEnabled(true);
                    isRefreshing = false;
                    // Reads the rebuilt list from the singleton, as the onCreate listener does,
                    // before any search is rerun against it.
                    mAllItemsList = mCharacterInfoSingleton.getD2ItemList();
                    mPerkNamesMap = perkNamesMap;
                    mLayoutProgressBar.setVisibility(View.GONE);
                    mRecyclerViewQueryResults.setVisibility(View.VISIBLE);

                    String searchQuery = mEditTextSearchQuery.getText().toString().toLowerCase();
                    // A blank field clears both the text and the results. The comparison below
                    // uses the lower-cased text, the same form onPause stores.
                    if (searchQuery.trim().equals("")) {
                        mEditTextSearchQuery.getText().clear();
                        mSearchResultsList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (searchQuery.equals(mSearchQueryAtPause)) {
                            executeSearch(mEditTextSearchQuery, mAdapter, mRecyclerViewQueryResults);
                        } else {
                            mSearchResultsList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    /**
     * Records when this screen went to the background and what query it held. onResume reads the
     * time, and refreshAllItemsList reads the query. Both are skipped for the -5 membership type,
     * where onCreate finished before setting up the views.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!mCharacterInfoSingleton.getMembershipType().toString().equals("-5")) {
            mSharedPreferences = this.getSharedPreferences("user_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // new Date(...).getTime() returns the same milliseconds as System.currentTimeMillis().
            editor.putLong("time_app_paused_item_search", new Date(System.currentTimeMillis()).getTime());
            editor.commit();

            mSearchQueryAtPause = mEditTextSearchQuery.getText().toString().toLowerCase();
        }
    }


    /**
     * Decides what to reload from two ages: seconds since this screen paused and seconds since
     * save_time. It also runs right after onCreate, while isRefreshing is still true, so an item
     * reload chosen at that moment is ignored by refreshAllItemsList.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Get shared preferences
        mSharedPreferences = this.getSharedPreferences("user_preferences", MODE_PRIVATE);

        //Get refresh token from shared preferences
        String refreshToken = mSharedPreferences.getString("refresh_token", "");

        //Initialize Long variables for seconds passed since last refresh/pause
        Long saveTime = mSharedPreferences.getLong("save_time",-1);
        Long currentTime = new Date(System.currentTimeMillis()).getTime();
        // With no stored pause time, the current time is used, which gives 0 seconds, so no item
        // reload is due. A missing save_time reads as -1, which gives a very large age that counts
        // as over 1900 seconds.
        Long savePauseTime = mSharedPreferences.getLong("time_app_paused_item_search", currentTime);

        if (!mCharacterInfoSingleton.getMembershipType().toString().equals("-5")) {
            // Paused over a minute with save_time no older than 1900 s reloads items only. Paused
            // 90 s with save_time 2000 s old renews the token and then reloads. Paused 30 s with
            // save_time 2000 s old renews the token only. Under a minute with save_time under 1900
            // s does nothing.
            if (secondsPassed(savePauseTime) > 60 && secondsPassed(saveTime) <= 1900) {
                refreshAllItemsList();
            } else if (secondsPassed(savePauseTime) > 60 && secondsPassed(saveTime) > 1900) {
                refreshAccessToken(refreshToken, true);
            } else if (secondsPassed(savePauseTime) <= 60 && secondsPassed(saveTime) > 1900) {
                refreshAccessToken(refreshToken, false);
            }
        }
    }


    /**
     * Whole seconds from initialTime to now, truncated by integer division; for example, 61999 ms
     * gives 61. A future initialTime gives a negative result.
     */
    public Long secondsPassed(Long initialTime) {
        Long currentTime = new Date(System.currentTimeMillis()).getTime();

        return (currentTime - initialTime) / 1000;
    }


    /**
     * Asks CommonFunctions for a new OAuth2 access token. The listener reloads items only when the
     * renewal succeeded and isActivityRefreshing is true, and does nothing when the renewal fails.
     */
    public void refreshAccessToken(String refreshToken, boolean isActivityRefreshing) {
        CommonFunctions commonFunctions = new CommonFunctions(this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean isTokenRefreshed) {
                if (isTokenRefreshed) {
                    if (isActivityRefreshing) {
                        refreshAllItemsList();
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_search, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Handles the up arrow, the refresh item and the info item, and then always passes the item on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //up button functionality
        if (item.getItemId() == android.R.id.home) {
            // Defaults to true, so a missing flag would send the user back through
            // InventoryActivity. The flag decides between reopening the inventory on its saved tab
            // and a plain finish.
            boolean isActionTakenForSearchAct = mSharedPreferences.getBoolean("is_action_taken_for_search_results", true);
            //Get information from inventory act to go back to
            Intent intent = getIntent();
            String comingFrom = intent.getStringExtra("coming_from");
            int tabNumber = intent.getIntExtra("tab_number", -1);

            if (isActionTakenForSearchAct) {
                // Only 'vault' and 'char_inv' reopen InventoryActivity. Both pass on the tab
                // number from the launching intent (-1 if absent) and suppress the transition
                // animation. A value matching neither case does nothing here.
                switch (comingFrom) {
                    case "vault":
                        finish();
                        Intent intentVault = new Intent(this, InventoryActivity.class);
                        intentVault.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intentVault.putExtra("tab_number", tabNumber);
                        startActivity(intentVault);
                        break;

                    case "char_inv":
                        finish();
                        Intent intentCharInv = new Intent(this, InventoryActivity.class);
                        intentCharInv.putExtra("tab_number", tabNumber);
                        intentCharInv.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentCharInv);
                        break;
                }
            } else {
                finish();
            }


        } else if (item.getItemId() == R.id.action_refreshItemSearch) {
            String lowercaseQuery = mEditTextSearchQuery.getText().toString().toLowerCase();
            // Saving the current query as the pause query makes the reload rerun it once the new
            // items arrive.
            mSearchQueryAtPause = lowercaseQuery;
            refreshAllItemsList();

        } else if (item.getItemId() == R.id.action_showItemSearchInfo) {
            // Shows the search help dialog that the first-time info bar points to.
            FragmentManager fm = getSupportFragmentManager();
            D2FragmentItemSearchInfo infoFragment = new D2FragmentItemSearchInfo();
            infoFragment.show(fm, "Info Fragment");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same return logic as the up arrow. super.onBackPressed is not called, so leaving
     * the screen depends on the finish calls below.
     */
    @Override
    public void onBackPressed() {
        boolean isActionTakenForSearchAct = mSharedPreferences.getBoolean("is_action_taken_for_search_results", true);
        //Get information from inventory act to go back to
        Intent intent = getIntent();
        String comingFrom = intent.getStringExtra("coming_from");
        int tabNumber = intent.getIntExtra("tab_number", -1);

        // Only 'vault' and 'char_inv' reopen InventoryActivity on the tab from the launching
        // intent. A plain finish is used when no action was recorded for the search results.
        if (isActionTakenForSearchAct) {
            switch (comingFrom) {
                case "vault":
                    finish();
                    Intent intentVault = new Intent(this, InventoryActivity.class);
                    intentVault.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intentVault.putExtra("tab_number", tabNumber);
                    startActivity(intentVault);
                    break;

                case "char_inv":
                    finish();
                    Intent intentCharInv = new Intent(this, InventoryActivity.class);
                    intentCharInv.putExtra("tab_number", tabNumber);
                    intentCharInv.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentCharInv);
                    break;
            }
        } else {
            finish();
        }
    }
}
