/*
 * Runs text queries against the item map that DataStorage returns and shows the matches as bucket
 * sections in a RecyclerView. Every search starts in checkIfSearchable, which reads the
 * autocomplete field and goes through executeSearch to scanQuery. scanQuery picks a matcher by
 * exact keyword or by the words the text contains, and collects hits per bucket behind a header
 * placeholder. finishSearch then narrows the sections with the filter dialog's choices, sorts each
 * one by the sort dialog's index, flattens them and hands the list to the sectioned adapter; tag
 * and notes queries wait for a DBHandler listener and finish there instead. Pulling to refresh, or
 * a resume that asks for it, reloads the inventory through InventoryCalls and reruns the current
 * text, while the window draws behind the system bars unless the adapter's listener turns that
 * off.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.FilterAdapterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.FilterOptionsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.database.DBHandler;
import com.zenlenia.destinyinventorymanager.dialogFragments.search.FilterSearchDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.search.SearchInfoDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.search.SortDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search.FilterOptionsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search.SearchSectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The query lives only in the text of mEditTextSearchQuery, so every search path, the empty-result
 * toast and isNumerical read it again from the view rather than from a field. The filter and sort
 * choices live in mFilterOptionsInfo and mSortingIndex and apply to every later search until they
 * are changed.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Shows the refresh spinner; refreshSearch turns it off when the inventory call answers, and
     * onResume turns it on before a forced refresh.
     */
    private SwipeRefreshLayout mSwipeRefreshLayoutSearch;
    private RecyclerView mRecyclerViewSearch;

    /**
     * Helper used for fonts, toasts, dp conversion and layout managers; its isWeapon, isArmor and
     * isArmorArchetype tests also decide many query matches below.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Created in setReferences; refreshSearch uses it both to start the fetch and to install the
     * listener that reports the result.
     */
    private InventoryCalls mInventoryCalls;
    /**
     * Answers tag and notes queries asynchronously; each such query calls
     * setTagsAndNotesSearchListener again with a lambda written for that query.
     */
    private DBHandler mDBHandler;

    /**
     * Inventory as an outer map whose values map bucket name to items. scanQuery walks every outer
     * entry, so buckets with the same name under different outer keys merge into one result
     * section. It stays null until setPlayerAndVaultItemsMap takes the reference from DataStorage,
     * and executeSearch skips the scan while it is null.
     */
    private HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> mPlayerAndVaultItemsMap;

    /**
     * Null until the first search finishes; after that only its values and the RecyclerView's
     * layout manager are replaced.
     */
    private SearchSectionedRecyclerAdapter mSearchSectionedRecyclerAdapter;
    private AutoCompleteTextView mEditTextSearchQuery;

    private RecyclerView mRecyclerViewFilterOptions;
    /**
     * Lists one entry per active filter from getFilterAdapterList; created on the first non-empty
     * filter list and updated afterwards.
     */
    private FilterOptionsRecyclerAdapter mFilterOptionsRecyclerAdapter;

    /**
     * Current filter choices; passed to the filter dialog as a parcelable, replaced by whatever
     * that dialog returns, and edited in place by removeFiltering.
     */
    private FilterOptionsInfo mFilterOptionsInfo;

    /**
     * Sort choice from SortDialogFragment. 0 matches no case in sortSearchResults, so results keep
     * the order they were gathered in, while 1 to 4 pick power, tier name, item name, or item type
     * for weapon buckets.
     */
    private int mSortingIndex = 0;

    /**
     * Set by disableStatusBarInsets and cleared by enableStatusBarInsets, so the window is laid
     * out behind the system bars again only after it was switched to fit them.
     */
    private boolean didDisplayAds = false;

    /**
     * Builds the screen only while the shared singleton still holds data. The call order matters:
     * setAutoCompleteTextView must come before setButtons and setSearchItems, whose listeners use
     * mEditTextSearchQuery. setReferences must come before any search or refresh touches
     * mRecyclerViewSearch, mInventoryCalls or mFilterOptionsInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Checked first because every search reads its items from DataStorage; when it reports
        // true, none of the views or listeners below are set up.
        if (!mCommonFunctions.isSingletonDestroyed()) {

            drawBehindStatusBar();

            setHeader();

            setReferences();

            setAutoCompleteTextView();

            setSwipeRefreshLayout();

            setButtons();

            setSearchItems();

            setBackPressListener();

        } else {
            // Sends the user to the login screen instead of wiring this one; the layout is already
            // inflated but gets no listeners.
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /**
     * Lets the window content extend under the system bars, then gives the bar sizes back as
     * margins on the main layout so nothing sits behind them. It is called from onCreate and again
     * from enableStatusBarInsets, which uses it to reinstall the listener after
     * disableStatusBarInsets switched the window to fit the bars.
     */
    private void drawBehindStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        LinearLayout headerLayout = findViewById(R.id.linear_layout_search_main);

        // Runs whenever insets reach the main layout, including after requestApplyInsets. Each run
        // overwrites all four margins, so repeated calls do not add up.
        ViewCompat.setOnApplyWindowInsetsListener(headerLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.rightMargin = systemBars.right;
            mlp.bottomMargin = systemBars.bottom;
            v.setLayoutParams(mlp);

            // The header frame also grows by the same top inset, on top of its fixed 44 dp.
            setHeaderHeight(systemBars.top);

            // Returning CONSUMED stops these insets from being passed on to the layout's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void setReferences() {
        mInventoryCalls = new InventoryCalls(this);
        mDBHandler = new DBHandler(this);
        mFilterOptionsInfo = new FilterOptionsInfo(false, false, false, false, 0, 0, 0, 0);
        mRecyclerViewSearch = findViewById(R.id.recycler_view_search);
    }

    private void setPlayerAndVaultItemsMap() {
        mPlayerAndVaultItemsMap = DataStorage.getInstance().getPlayerAndVaultItemsMap();
    }

    /**
     * Sets the header frame to 44 dp converted to pixels plus the inset passed in, then calls
     * requestLayout so the new height takes effect. For example, a 24 px status bar makes the
     * header that pixel value plus 24, and a zero inset leaves just the 44 dp.
     */
    private void setHeaderHeight(int headerHeight) {
        FrameLayout frameLayoutHeader = findViewById(R.id.frame_layout_search_header);
        frameLayoutHeader.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 44) + headerHeight;
        frameLayoutHeader.requestLayout();
    }

    /**
     * This back button and the system back callback both finish with result code RESULT_FIRST_USER
     * + 200, that is 201, and an empty Intent, so the caller sees the same result whichever way
     * the user leaves.
     */
    private void setHeader() {
        LinearLayout linearLayoutHeaderBack = findViewById(R.id.linear_layout_search_back_button);

        TextView textViewHeaderTitle = findViewById(R.id.text_view_search_header);
        textViewHeaderTitle.setTypeface(mCommonFunctions.getRegularFont(this));
        String headerText = "Item Search";
        textViewHeaderTitle.setText(headerText);

        linearLayoutHeaderBack.setOnClickListener(view -> {
            Intent intent = new Intent();
            setResult(AppCompatActivity.RESULT_FIRST_USER + 200, intent);
            finish();
        });
    }

    /**
     * Feeds the fixed keyword list to the autocomplete field, sets a Done key and takes focus so
     * typing can start right away.
     */
    private void setAutoCompleteTextView() {
        mEditTextSearchQuery = findViewById(R.id.auto_complete_text_view_search);

        mEditTextSearchQuery.setTypeface(mCommonFunctions.getRegularFont(this));

        /*
         * If you edit this string array, manually complete refactor to ensure there are no errors!
         */
        String[] stringArrayWords = new String[] {"damage type arc", "damage type kinetic", "damage type solar", "damage type void", "damage type stasis", "damage type strand", "masterwork", "locked",
                "primary ammo", "special ammo", "heavy ammo", "weapon", "armor", "exotic", "legendary", "rare", "uncommon", "common", "warlock",
                "hunter", "titan", "auto rifle", "bow", "hand cannon", "pulse rifle", "scout rifle", "shotgun", "sidearm", "sniper rifle",
                "submachine gun", "fusion rifle", "grenade launcher", "trace rifle", "linear fusion rifle", "machine gun", "rocket launcher", "sword", "ghost", "helmet",
                "gauntlets", "chest armor", "leg armor", "class armor", "cloak", "mark", "bond", "ship", "sparrow", "consumable",
                "modifications", "transmat effect", "ornament", "redeemable", "kinetic weapon", "energy weapon", "power weapon", "rifle", "equipped", "duplicate",
                "perk: ", "armor v1", "armor v2", "armor v3", "crafted", "enhanced", "deepsight resonance", "glaive", "power >= ", "power <= ",
                "tag: favorite", "tag: god roll", "tag: infuse", "tag: pvp", "tag: pve", "tag: raid", "tag: trials",
                "tag: junk", "notes", "notes with: ", "featured", "armor set", "archetype: gunner", "archetype: bulwark", "archetype: specialist", "archetype: grenadier",
                "archetype: paragon", "archetype: brawler", "holofoil", "adept", "weapon tier: 1", "weapon tier: 2", "weapon tier: 3", "weapon tier: 4",
                "weapon tier: 5", "armor tier: 1", "armor tier: 2", "armor tier: 3", "armor tier: 4", "armor tier: 5"};

        // Most entries are exact case labels in scanQuery. Entries ending in a space, such as
        // "perk: ", "power >= " and "notes with: ", are starts that the user completes. Entries
        // with no case of their own, such as "bow", "glaive" or "kinetic weapon", fall through to
        // the substring search on names and buckets.
        SortArrayAdapter sortArrayAdapter = new SortArrayAdapter(this, R.layout.dropdown_search, stringArrayWords);
        sortArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mEditTextSearchQuery.setAdapter(sortArrayAdapter);
        // IME_ACTION_DONE (6) gives the keyboard a Done key; the editor action listener in
        // setSearchItems treats any non-zero action as a search request.
        mEditTextSearchQuery.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditTextSearchQuery.requestFocus();
    }

    /**
     * Red spinner background with a white arrow; a pull starts refreshSearch directly.
     */
    private void setSwipeRefreshLayout() {
        mSwipeRefreshLayoutSearch = findViewById(R.id.swipe_refresh_layout_search);
        mSwipeRefreshLayoutSearch.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutSearch.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));

        mSwipeRefreshLayoutSearch.setOnRefreshListener(this::refreshSearch);
    }

    /**
     * Dims the results to half opacity while the inventory is fetched again. When the result
     * arrives it restores full opacity and stops the spinner, whether the call succeeded or not.
     * On "success" it re-reads the map and reruns the current text through checkIfSearchable, so
     * an empty field is only cleared and nothing is scanned. Any other result keeps the old
     * results on screen and shows a long toast with the error code.
     */
    private void refreshSearch() {
        mRecyclerViewSearch.animate().alpha(.5f).setDuration(200).setListener(null);

        mInventoryCalls.getInventory();

        // This listener is the only place that calls setRefreshing(false), so a spinner started by
        // the swipe gesture or by onResume stops only once an answer comes back.
        mInventoryCalls.setActionResultListener(inventoryActionResult -> {
            mSwipeRefreshLayoutSearch.setRefreshing(false);
            mRecyclerViewSearch.animate().alpha(1.0f).setDuration(200).setListener(null);

            if (inventoryActionResult.getResult().equals("success")) {
                setPlayerAndVaultItemsMap();
                checkIfSearchable();
            } else {
                String errorMessage = "Bungie.net is down. Please try again later. (Code: " + inventoryActionResult.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, errorMessage, Toast.LENGTH_LONG, false);
            }
        });
    }

    /**
     * The sort and filter buttons hide the keyboard before opening their dialogs; the help button
     * leaves the keyboard as it is.
     */
    private void setButtons() {
        LinearLayout linearLayoutHelpButton = findViewById(R.id.linear_layout_search_help_button);
        ImageView imageViewSortButton = findViewById(R.id.image_view_search_sort_button);
        ImageView imageViewFilterButton = findViewById(R.id.image_view_search_filter_button);

        linearLayoutHelpButton.setOnClickListener(v -> showSearchInfoDialog());

        imageViewSortButton.setOnClickListener(v -> {
            hideKeyboard();
            showSortOptions();
        });

        imageViewFilterButton.setOnClickListener(v -> {
            hideKeyboard();
            showFilterOptions();
        });
    }

    /**
     * Passes the current sort index so the dialog can show it, with a sorting_options_index of 0.
     * A selection stores the new index and reruns the search, which sorts the whole result set
     * again. With an empty field the rerun only clears the field, and the stored index waits for
     * the next search.
     */
    private void showSortOptions() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SortDialogFragment sortDialogFragment = new SortDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sorting_index", mSortingIndex);
        bundle.putInt("sorting_options_index", 0);
        sortDialogFragment.setArguments(bundle);

        sortDialogFragment.setSortOptionSelectionListener(sortingIndex -> {
            mSortingIndex = sortingIndex;
            checkIfSearchable();
        });

        sortDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Hands the current FilterOptionsInfo to the dialog. The object the dialog returns replaces it
     * entirely, and the filter list is rebuilt before the search reruns, so both show the same
     * choices.
     */
    private void showFilterOptions() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FilterSearchDialogFragment filterSearchDialogFragment = new FilterSearchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("filter_options", mFilterOptionsInfo);
        filterSearchDialogFragment.setArguments(bundle);

        filterSearchDialogFragment.setFilterOptionsSelectionListener(filterOptionsInfo -> {
            mFilterOptionsInfo = filterOptionsInfo;
            setFilterOptionsRecyclerView();
            checkIfSearchable();
        });

        filterSearchDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Opens the help dialog with no arguments; it changes no search state.
     */
    private void showSearchInfoDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchInfoDialogFragment searchInfoDialogFragment = new SearchInfoDialogFragment();
        searchInfoDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Shows one entry per active filter in a three-column vertical staggered grid. The adapter and
     * layout manager are made only on the first non-empty list, and later lists go to
     * updateValues. An empty list just hides the view and leaves the adapter holding its previous
     * values.
     */
    private void setFilterOptionsRecyclerView() {
        mRecyclerViewFilterOptions = findViewById(R.id.recycler_view_filter_options);

        ArrayList<FilterAdapterInfo> filterAdapterList = getFilterAdapterList();

        if (filterAdapterList.size() > 0) {

            if (mFilterOptionsRecyclerAdapter == null) {

                mFilterOptionsRecyclerAdapter = new FilterOptionsRecyclerAdapter(this, filterAdapterList);

                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewFilterOptions.setLayoutManager(staggeredGridLayoutManager);

                // Removal taps come back through removeFiltering, which edits mFilterOptionsInfo
                // in place and reruns the search.
                mFilterOptionsRecyclerAdapter.setFilterOptionRemovalListener(index -> removeFiltering(index));

                mRecyclerViewFilterOptions.setAdapter(mFilterOptionsRecyclerAdapter);
            } else {
                mFilterOptionsRecyclerAdapter.updateValues(filterAdapterList);
            }

            mRecyclerViewFilterOptions.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewFilterOptions.setVisibility(View.GONE);
        }
    }

    /**
     * Reads its argument as the category number used in getFilterAdapterList: 0 damage type, 1
     * rarity, 2 weapon type, 3 class type. Any other value changes no filter but still reruns the
     * search. Each case clears the flag and resets the index to 0, so the next filter dialog gets
     * that category unset.
     */
    private void removeFiltering(int index) {

        switch (index) {
            case 0:
                // Damage type removed
                mFilterOptionsInfo.setFilteringDamageType(false);
                mFilterOptionsInfo.setDamageTypeIndex(0);
                break;
            case 1:
                // Rarity removed
                mFilterOptionsInfo.setFilteringRarity(false);
                mFilterOptionsInfo.setRarityIndex(0);
                break;
            case 2:
                // Weapon type removed
                mFilterOptionsInfo.setFilteringWeaponType(false);
                mFilterOptionsInfo.setWeaponTypeIndex(0);
                break;
            case 3:
                // Class type removed
                mFilterOptionsInfo.setFilteringClassType(false);
                mFilterOptionsInfo.setClassTypeIndex(0);
                break;
        }

        // The filter list is hidden only once all four flags are off; while any flag is still set
        // it stays visible, and this method does not rebuild its entries.
        if (!mFilterOptionsInfo.isFilteringDamageType() && !mFilterOptionsInfo.isFilteringRarity() && !mFilterOptionsInfo.isFilteringWeaponType() && !mFilterOptionsInfo.isFilteringClassType()) {
            mRecyclerViewFilterOptions.setVisibility(View.GONE);
        }

        // Reruns the current text so the results no longer apply the removed filter; with an empty
        // field this only clears it.
        checkIfSearchable();
    }

    /**
     * Builds entries in a fixed order (damage type, rarity, weapon type, class type), each pairing
     * the category number with the chosen index. For example, rarity index 2 and class index 3
     * give [(1, 2), (3, 3)], and no active filter gives an empty list.
     */
    private ArrayList<FilterAdapterInfo> getFilterAdapterList() {
        ArrayList<FilterAdapterInfo> filterAdapterInfoArrayList = new ArrayList<>();

        if (mFilterOptionsInfo.isFilteringDamageType()) {
            filterAdapterInfoArrayList.add(new FilterAdapterInfo(0, mFilterOptionsInfo.getDamageTypeIndex()));
        }

        if (mFilterOptionsInfo.isFilteringRarity()) {
            filterAdapterInfoArrayList.add(new FilterAdapterInfo(1, mFilterOptionsInfo.getRarityIndex()));
        }

        if (mFilterOptionsInfo.isFilteringWeaponType()) {
            filterAdapterInfoArrayList.add(new FilterAdapterInfo(2, mFilterOptionsInfo.getWeaponTypeIndex()));
        }

        if (mFilterOptionsInfo.isFilteringClassType()) {
            filterAdapterInfoArrayList.add(new FilterAdapterInfo(3, mFilterOptionsInfo.getClassTypeIndex()));
        }

        return filterAdapterInfoArrayList;
    }

    /**
     * Sets the labels and wires every way a search can start: the Search label, the keyboard
     * action and picking a suggestion. The Clear label empties the field and reopens the keyboard
     * but does not rerun the search, so the old results stay until the next search.
     */
    private void setSearchItems() {
        TextView textViewSearchButtonText = findViewById(R.id.text_view_search_button);
        TextView textViewClearButtonText = findViewById(R.id.text_view_clear_button);
        TextView textViewSearchResults = findViewById(R.id.text_view_search_results);

        textViewSearchButtonText.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewClearButtonText.setTypeface(mCommonFunctions.getRegularFont(this));

        String fakeButtonText = "Search";
        textViewSearchButtonText.setText(fakeButtonText);
        fakeButtonText = "Clear";
        textViewClearButtonText.setText(fakeButtonText);
        fakeButtonText = "RESULTS";
        textViewSearchResults.setText(fakeButtonText);

        textViewSearchButtonText.setOnClickListener(v -> checkIfSearchable());

        mEditTextSearchQuery.setOnEditorActionListener((v, actionId, event) -> {
            // IME_MASK_ACTION keeps the action bits, so Done (6) starts a search and returns true.
            // An action id of 0 returns false and is left to the default handling.
            if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                checkIfSearchable();
                return true;
            }
            return false;
        });

        mEditTextSearchQuery.setOnItemClickListener((parent, view, position, id) -> {
            // Suggestions that need a value after them ("power >=", "power <=", "perk:" and "notes
            // with:") do not search when picked, so the user can type the number or text first.
            // Every other pick searches at once.
            String query = mEditTextSearchQuery.getText().toString().toLowerCase();

            if (!query.contains("power >=") && !query.contains("power <=") && !query.contains("perk:") && !query.contains("notes with:")) {
                checkIfSearchable();
            }
        });

        // Tapping the field shows the cursor again after hideKeyboard hid it.
        mEditTextSearchQuery.setOnClickListener(v -> mEditTextSearchQuery.setCursorVisible(true));

        textViewClearButtonText.setOnClickListener(v -> {
            // Clearing the text does not touch the results list; only the next search replaces it.
            mEditTextSearchQuery.getText().clear();
            showKeyboard();
        });
    }

    /**
     * Single gate for every search. The text is lower-cased and trimmed only for the empty check:
     * a field holding only spaces, such as "   ", is cleared and the keyboard hidden, with no scan
     * and no change to the results shown.
     */
    private void checkIfSearchable() {
        String searchQuery = mEditTextSearchQuery.getText().toString().toLowerCase().trim();

        if (!searchQuery.equals("")) {
            executeSearch();
        } else {
            mEditTextSearchQuery.getText().clear();
            hideKeyboard();
        }
    }

    /**
     * Closes the suggestion list and the keyboard before scanning, then refreshes the map
     * reference from DataStorage. When that reference is null nothing is scanned and no message is
     * shown, so the previous results stay.
     */
    private void executeSearch() {
        mEditTextSearchQuery.dismissDropDown();

        hideKeyboard();

        setPlayerAndVaultItemsMap();

        if (mPlayerAndVaultItemsMap != null)
            scanQuery();
    }

    /**
     * Hides the cursor and closes the soft keyboard through the window of whichever view has
     * focus. It also sets SOFT_INPUT_STATE_ALWAYS_HIDDEN so the keyboard does not reopen by itself
     * when focus returns. With nothing focused, only the cursor and the input mode change.
     */
    private void hideKeyboard() {
        mEditTextSearchQuery.setCursorVisible(false);

        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * SHOW_IMPLICIT asks the input method to show the keyboard without forcing it, so the system
     * may not show it.
     */
    private void showKeyboard() {
        mEditTextSearchQuery.setCursorVisible(true);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditTextSearchQuery, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Turns the field text into a map from bucket name to a result list whose element 0 is a
     * header placeholder. Exact keywords are handled by the switch. Anything else goes to default,
     * which checks in order whether the text contains "perk:", a power operator or "tag:", equals
     * "notes", or contains "notes with:", and otherwise runs a substring search. Most branches
     * walk every bucket of every outer entry, keep the matching items in a new list and pass it to
     * populateSearchResultsMap, which drops empty lists.
     */
    private void scanQuery() {
        String query = mEditTextSearchQuery.getText().toString().trim().toLowerCase();

        HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap = new HashMap<>();

        // Set when the results are delivered later by a database listener, which finishes the search itself
        boolean saveForDataAfterAsyncCall = false;

        // Only the power branch sets this; finishSearch uses it to choose the power-specific
        // message when nothing matches.
        boolean isPowerQuery = false;

        // The switch compares the whole trimmed lower-case text, so "weapon" hits its case while
        // "weapons" or "weapon x" go to the substring search in default.
        switch (query) {
            case "weapon":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            // isWeapon gets the bucket name and the item's secondary bucket, and
                            // the Lost Items bucket is skipped even when that test passes, so a
                            // weapon there is never listed.
                            if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items")) {
                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            case "armor":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            // Same walk as the weapon case, with isArmor as the test and Lost
                            // Items skipped in the same way.
                            if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items")) {
                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // These keywords share one walk over all items; per item, the inner switch tests the
            // same text again, and every case also leaves out buckets that isExcluded names.
            case "deepsight resonance":
            case "sparrow":
            case "enhanced":
            case "crafted":
            case "special ammo":
            case "primary ammo":
            case "heavy ammo":
            case "masterwork":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "masterwork":
                                    if (list.get(i).isMasterwork() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                // Ammo is matched by number: primary 1, special 2, heavy 3.
                                case "primary ammo":
                                    if (list.get(i).getAmmoType() == 1 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "heavy ammo":
                                    if (list.get(i).getAmmoType() == 3 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "special ammo":
                                    if (list.get(i).getAmmoType() == 2 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "crafted":
                                    // crafted keeps only items that are crafted but not enhanced,
                                    // and enhanced needs both flags, so no item appears in both
                                    // results.
                                    if (list.get(i).isCrafted() && !list.get(i).isEnhanced() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "enhanced":
                                    if (list.get(i).isCrafted() && list.get(i).isEnhanced() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "deepsight resonance":
                                    if (list.get(i).isHighlightedObjective() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "sparrow":
                                    // sparrow is matched on the item type name "Vehicle", not on
                                    // the keyword text.
                                    if (list.get(i).getItemTypeName().equals("Vehicle") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Second shared walk, for flag, type-name and perk-list tests; every case again leaves
            // out excluded buckets.
            case "locked":
            case "armor set":
            case "holofoil":
            case "featured":
            case "bond":
            case "mark":
            case "cloak":
            case "equipped":
            case "duplicate":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "locked":
                                    if (list.get(i).isLocked() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "bond":
                                    // bond, mark and cloak each compare the item type name with
                                    // one exact, case-sensitive name.
                                    if (list.get(i).getItemTypeName().equals("Warlock Bond") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "mark":
                                    if (list.get(i).getItemTypeName().equals("Titan Mark") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "cloak":
                                    if (list.get(i).getItemTypeName().equals("Hunter Cloak") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "armor set":
                                    // An item counts as part of an armor set when its set perk
                                    // list is present and not empty; a null list is treated like
                                    // an empty one.
                                    ArrayList<NodeDefinition> armorSetPerks = list.get(i).getArmorSetPerksList();

                                    if (armorSetPerks != null && !armorSetPerks.isEmpty() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "holofoil":
                                    if (list.get(i).isHolofoil() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "featured":
                                    if (list.get(i).isFeaturedItem() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "equipped":
                                    // equipped means a transfer status of exactly 1; items with
                                    // any other status are not listed.
                                    if (list.get(i).getTransferStatus() == 1 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "duplicate":
                                    // duplicate uses the item's own hasDuplicate flag; nothing
                                    // here compares items with each other.
                                    if (list.get(i).hasDuplicate() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Damage types are matched by number: kinetic 1, arc 2, solar 3, void 4, stasis 6,
            // strand 7. No keyword asks for 5.
            case "damage type kinetic":
            case "damage type arc":
            case "damage type solar":
            case "damage type void":
            case "damage type stasis":
            case "damage type strand":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "damage type kinetic":
                                    if (list.get(i).getDamageType() == 1 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "damage type arc":
                                    if (list.get(i).getDamageType() == 2 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "damage type solar":
                                    if (list.get(i).getDamageType() == 3 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "damage type void":
                                    if (list.get(i).getDamageType() == 4 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "damage type stasis":
                                    if (list.get(i).getDamageType() == 6 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "damage type strand":
                                    if (list.get(i).getDamageType() == 7 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Rarity compares the tier type name with exact, case-sensitive names such as
            // "Legendary", the same names the rarity filter uses.
            case "legendary":
            case "exotic":
            case "rare":
            case "uncommon":
            case "common":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "legendary":
                                    if (list.get(i).getTierTypeName().equals("Legendary") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "exotic":
                                    if (list.get(i).getTierTypeName().equals("Exotic") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "rare":
                                    if (list.get(i).getTierTypeName().equals("Rare") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "uncommon":
                                    if (list.get(i).getTierTypeName().equals("Uncommon") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "common":
                                    if (list.get(i).getTierTypeName().equals("Common") && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Class is matched by number: titan 0, hunter 1, warlock 2, the same numbers the class
            // filter maps to.
            case "warlock":
            case "hunter":
            case "titan":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "warlock":
                                    if (list.get(i).getClassType() == 2 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "hunter":
                                    if (list.get(i).getClassType() == 1 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "titan":
                                    if (list.get(i).getClassType() == 0 && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Each tier keyword needs a weapon outside Lost Items whose gear tier equals the
            // number in the keyword. For example, "weapon tier: 3" keeps gear tier 3 only. These
            // cases test the bucket name directly instead of calling isExcluded.
            case "weapon tier: 1":
            case "weapon tier: 2":
            case "weapon tier: 3":
            case "weapon tier: 4":
            case "weapon tier: 5":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "weapon tier: 1":
                                    if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 1) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "weapon tier: 2":
                                    if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 2) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "weapon tier: 3":
                                    if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 3) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "weapon tier: 4":
                                    if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 4) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "weapon tier: 5":
                                    if (mCommonFunctions.isWeapon(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 5) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Same shape as the weapon tiers, with isArmor as the test; "armor tier: 5" keeps
            // armor with gear tier 5 outside Lost Items.
            case "armor tier: 1":
            case "armor tier: 2":
            case "armor tier: 3":
            case "armor tier: 4":
            case "armor tier: 5":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "armor tier: 1":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 1) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "armor tier: 2":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 2) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "armor tier: 3":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 3) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "armor tier: 4":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 4) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "armor tier: 5":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && !bucketName.equals("Lost Items") && list.get(i).getGearTier() == 5) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // adept uses the item's flag with the isExcluded test. Each archetype case instead
            // needs armor whose energy capacity is not -1 and looks through its plugs for a perk
            // with that archetype's name.
            case "adept":
            case "archetype: gunner":
            case "archetype: grenadier":
            case "archetype: bulwark":
            case "archetype: specialist":
            case "archetype: paragon":
            case "archetype: brawler":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {

                            switch (query) {
                                case "adept":
                                    if (list.get(i).isAdept() && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                    break;
                                case "archetype: gunner":
                                    // Scans every socket's plug list for a node in the "ARMOR
                                    // PERKS" category whose name equals the archetype, ignoring
                                    // case. The labeled break leaves both loops at the first hit,
                                    // so an item carrying the perk in two sockets is still added
                                    // once.
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("gunner")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "archetype: grenadier":
                                    // Same search as gunner, matching the name "grenadier"; the
                                    // following archetype cases differ only in the name compared.
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("grenadier")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "archetype: bulwark":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("bulwark")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "archetype: specialist":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("specialist")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "archetype: paragon":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("paragon")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "archetype: brawler":
                                    if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                        ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                        loop1:
                                        for (int j = 0; j < completePlugsList.size(); j++) {

                                            for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                                NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                                if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && nodeDefinition.getNodeName().equalsIgnoreCase("brawler")) {
                                                    createdList.add(list.get(i));
                                                    break loop1;
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // The three armor versions split armor by energy capacity and archetype perk. v1 is
            // armor whose energy capacity is -1, v2 has a capacity but no archetype perk, and v3
            // has a capacity and at least one archetype perk, so each armor item in a bucket falls
            // into exactly one of them.
            case "armor v1":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() == -1) {
                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            case "armor v2":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        loop1:
                        for (int i = 0; i < list.size(); i++) {
                            if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                for (int j = 0; j < completePlugsList.size(); j++) {

                                    for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                        NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                        if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && mCommonFunctions.isArmorArchetype(nodeDefinition.getNodeName())) {
                                            // continue loop1 moves straight to the next item once
                                            // an archetype perk is found, skipping the add below;
                                            // only items that finish both inner loops without a
                                            // hit are added.
                                            continue loop1;
                                        }
                                    }
                                }

                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            case "armor v3":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            if (mCommonFunctions.isArmor(bucketName, list.get(i).getSecondaryBucketName()) && list.get(i).getEnergyCapacity() != -1) {
                                ArrayList<ArrayList<NodeDefinition>> completePlugsList = list.get(i).getCompletePlugsList();

                                loop1:
                                for (int j = 0; j < completePlugsList.size(); j++) {

                                    for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                        NodeDefinition nodeDefinition = completePlugsList.get(j).get(k);

                                        if (nodeDefinition.getSocketCategoryName().equals("ARMOR PERKS") && mCommonFunctions.isArmorArchetype(nodeDefinition.getNodeName())) {
                                            // The first archetype perk found adds the item and the
                                            // labeled break ends its plug scan, so the item is
                                            // added once.
                                            createdList.add(list.get(i));
                                            break loop1;
                                        }
                                    }
                                }
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Matches the exact item type name "Fusion Rifle". The substring search in default
            // would also take "Linear Fusion Rifle", whose lower-case name contains "fusion
            // rifle".
            case "fusion rifle":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getItemTypeName().equals("Fusion Rifle") && !isExcluded(bucketName)) {
                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            // Matches the exact item type name "Machine Gun"; a substring search would also take
            // "Submachine Gun", which contains "machine gun".
            case "machine gun":
                for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                    HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                    for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                        String bucketName = subEntry.getKey();

                        ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                        ArrayList<ItemFullDefinition> list = subEntry.getValue();

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getItemTypeName().equals("Machine Gun") && !isExcluded(bucketName)) {
                                createdList.add(list.get(i));
                            }
                        }

                        populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                    }
                }
                break;
            default:
                // Keeps the text after "perk:", so "perk: abc" searches for "abc". An empty
                // remainder skips the scan, and finishSearch then shows the no-results toast.
                if (query.contains("perk:")) {

                    query = query.replace("perk:", "").trim().toLowerCase();

                    if (!query.equals("")) {
                        // Holds instance ids already added, so an item is listed once even when
                        // several of its perks match or the same instance id appears in more than
                        // one bucket.
                        ArrayList<Object> processedItems = new ArrayList<>();

                        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                            HashMap<String, ArrayList<ItemFullDefinition>> keyItemsList = mapEntry.getValue();

                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : keyItemsList.entrySet()) {
                                String bucketName = subEntry.getKey();

                                ArrayList<ItemFullDefinition> additionList = new ArrayList<>();
                                ArrayList<ItemFullDefinition> itemsList = subEntry.getValue();

                                for (int i = 0; i < itemsList.size(); i++) {
                                    ArrayList<ArrayList<NodeDefinition>> allPerks = itemsList.get(i).getCompletePlugsList();

                                    for (int j = 0; j < allPerks.size(); j++) {

                                        for (int k = 0; k < allPerks.get(j).size(); k++) {

                                            // Matches any plug in any socket whose lower-case name
                                            // contains the text. Exclusion here checks the item's
                                            // own bucket name, not the map key, against the same
                                            // names that isExcluded lists.
                                            if (allPerks.get(j).get(k).getNodeName().toLowerCase().contains(query) && !itemsList.get(i).getBucketName().equals("Subclass") && !itemsList.get(i).getBucketName().equals("Emblems") && !itemsList.get(i).getBucketName().equals("Emotes") && !itemsList.get(i).getBucketName().equals("Quests") && !itemsList.get(i).getBucketName().equals("Engrams") && !itemsList.get(i).getBucketName().equals("Clan Banners") && !itemsList.get(i).getBucketName().equals("Finishers")  && !itemsList.get(i).getBucketName().equals("Seasonal Artifact") && !itemsList.get(i).getBucketName().equals("Lost Items") && !itemsList.get(i).getBucketName().equals("not_found") && !processedItems.contains(itemsList.get(i).getInstanceId())) {
                                                processedItems.add(itemsList.get(i).getInstanceId());
                                                additionList.add(itemsList.get(i));
                                            }
                                        }
                                    }
                                }

                                populateSearchResultsMap(additionList, bucketName, searchResultsMap);
                            }
                        }
                    }
                } else if (query.contains("power >=") || query.contains("power <=")) {

                    isPowerQuery = true;

                    // "power >=" is checked first, so it decides the direction; only its own
                    // operator text is then stripped before parsing.
                    boolean minimumQuery = query.contains("power >=");

                    if (minimumQuery) {
                        query = query.replace("power >=", "").trim().toLowerCase();
                    } else {
                        query = query.replace("power <=", "").trim().toLowerCase();
                    }

                    // The parsed number is the bound for both operators, and -1 marks a failed
                    // parse, so "power >= -1" scans nothing either. Other numbers below 1, such as
                    // 0 or -5, pass this check but fail the > 0 test below, so only positive
                    // bounds can match anything.
                    int maximumPower = -1;

                    try {
                        maximumPower = Integer.parseInt(query);
                    } catch(NumberFormatException e) {
                        maximumPower = -1;
                    }

                    if (maximumPower != -1) {
                        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                            HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                                String bucketName = subEntry.getKey();

                                ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                                ArrayList<ItemFullDefinition> list = subEntry.getValue();

                                for (int i = 0; i < list.size(); i++) {
                                    if (minimumQuery) {
                                        // Weapon or armor is decided by the bucket alone, with
                                        // "not_found" passed as the secondary bucket. The bound is
                                        // inclusive, so "power >= 1750" keeps an item at exactly
                                        // 1750, and "power <= 1750" does too.
                                        if (maximumPower > 0 && list.get(i).getPower() >= maximumPower && (mCommonFunctions.isWeapon(bucketName, "not_found") || mCommonFunctions.isArmor(bucketName, "not_found"))) {
                                            createdList.add(list.get(i));
                                        }
                                    } else {
                                        if (maximumPower > 0 && list.get(i).getPower() <= maximumPower && (mCommonFunctions.isWeapon(bucketName, "not_found") || mCommonFunctions.isArmor(bucketName, "not_found"))) {
                                            createdList.add(list.get(i));
                                        }
                                    }
                                }

                                populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                            }
                        }
                    }
                } else if (query.contains("tag:")) {

                    // Drops "tag:", doubles every single quote and trims, so "tag: god roll"
                    // becomes "god roll" and "tag: it's" becomes "it''s" before the text reaches
                    // DBHandler.
                    query = query.replace("tag:", "").replace("'", "''");
                    query = query.trim().toLowerCase();

                    saveForDataAfterAsyncCall = true;

                    String finalQuery = query;

                    mDBHandler.findTaggedItems(finalQuery);

                    // When DBHandler answers, this scans the map as it stands at that moment. It
                    // keeps items whose instance id is in the returned list and whose bucket is
                    // not excluded, then finishes the search itself with isPowerQuery false.
                    mDBHandler.setTagsAndNotesSearchListener(instanceIdList -> {
                        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                            HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                                String bucketName = subEntry.getKey();

                                ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                                ArrayList<ItemFullDefinition> list = subEntry.getValue();

                                for (int i = 0; i < list.size(); i++) {
                                    if (instanceIdList.contains(list.get(i).getInstanceId()) && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                }

                                populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                            }
                        }

                        finishSearch(searchResultsMap, false);
                    });
                } else if (query.equals("notes")) {
                    saveForDataAfterAsyncCall = true;

                    mDBHandler.findItemsWithNotes();

                    mDBHandler.setTagsAndNotesSearchListener(instanceIdList -> {
                        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                            HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                                String bucketName = subEntry.getKey();

                                ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                                ArrayList<ItemFullDefinition> list = subEntry.getValue();

                                for (int i = 0; i < list.size(); i++) {
                                    if (instanceIdList.contains(list.get(i).getInstanceId()) && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                }

                                populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                            }
                        }

                        finishSearch(searchResultsMap, false);
                    });
                } else if (query.contains("notes with:")) {
                    query = query.replace("notes with:", "").replace("'", "''");
                    query = query.trim().toLowerCase();

                    // An empty remainder finishes at once with the empty map, which shows the
                    // no-results toast and clears the list. It returns before any DBHandler call,
                    // so the final check below is never reached.
                    if (query.equals("")) {
                        finishSearch(searchResultsMap, false);
                        return;
                    }

                    saveForDataAfterAsyncCall = true;

                    String finalQuery = query;

                    mDBHandler.findItemsWithSpecificNotes(finalQuery);

                    mDBHandler.setTagsAndNotesSearchListener(instanceIdList -> {
                        for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                            HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                            for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                                String bucketName = subEntry.getKey();

                                ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                                ArrayList<ItemFullDefinition> list = subEntry.getValue();

                                for (int i = 0; i < list.size(); i++) {
                                    if (instanceIdList.contains(list.get(i).getInstanceId()) && !isExcluded(bucketName)) {
                                        createdList.add(list.get(i));
                                    }
                                }

                                populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                            }
                        }

                        finishSearch(searchResultsMap, false);
                    });
                } else {
                    // Substring search: the text may appear in the item name, item type name,
                    // bucket name or secondary bucket name. For example, "kinetic weapon" lists
                    // every item whose bucket name holds that text. Exclusion uses the item's own
                    // bucket name, while the section is keyed by the map's bucket name.
                    for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> mapEntry : mPlayerAndVaultItemsMap.entrySet()) {
                        HashMap<String, ArrayList<ItemFullDefinition>> playerSubMap = mapEntry.getValue();

                        for (Map.Entry<String, ArrayList<ItemFullDefinition>> subEntry : playerSubMap.entrySet()) {
                            String bucketName = subEntry.getKey();

                            ArrayList<ItemFullDefinition> createdList = new ArrayList<>();
                            ArrayList<ItemFullDefinition> list = subEntry.getValue();

                            for (int i = 0; i < list.size(); i++) {
                                if ((list.get(i).getItemName().toLowerCase().contains(query) || list.get(i).getItemTypeName().toLowerCase().contains(query) || list.get(i).getBucketName().toLowerCase().contains(query) || list.get(i).getSecondaryBucketName().toLowerCase().contains(query)) && !isExcluded(list.get(i).getBucketName())) {
                                    createdList.add(list.get(i));
                                }
                            }

                            populateSearchResultsMap(createdList, bucketName, searchResultsMap);
                        }
                    }
                }
                break;
        }

        // Synchronous branches finish here, and branches that set the flag finish in their
        // listener instead, so finishSearch runs once per search either way.
        if (!saveForDataAfterAsyncCall) {
            finishSearch(searchResultsMap, isPowerQuery);
        }
    }

    /**
     * Applies the filters, then sorting, then flattens. The order matters because filtering
     * rebuilds the section lists that sorting then orders. An empty result still goes to the
     * adapter, so the old results disappear, and a toast explains why.
     */
    private void finishSearch(HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap, boolean isPowerQuery) {
        filterSearchResults(searchResultsMap);

        sortSearchResults(searchResultsMap);

        ArrayList<ItemFullDefinition> searchResultsList = getSearchResultsList(searchResultsMap);

        if (searchResultsList.size() == 0) {
            if (isPowerQuery) {
                String errorMessage = "No results found for the provided power level parameters.";

                // For power queries with no hits, text that does not parse as an integer gets the
                // format message instead. For example, "power >= abc" gets that message, while
                // "power >= 0" parses and gets the no-results message.
                if (!isNumerical()) {
                    errorMessage = "Please enter an integer as a number (such as 1750) and try again.";
                }

                mCommonFunctions.displayToast(this, errorMessage, Toast.LENGTH_LONG, false);
            } else {
                // The toast quotes the raw field text, not the trimmed lower-case query.
                String errorMessage = "No results found for \"" + mEditTextSearchQuery.getText().toString() + "\"";
                mCommonFunctions.displayToast(this, errorMessage, Toast.LENGTH_SHORT, false);
            }
        }

        setAndUpdateSearchRecyclerView(searchResultsList);
    }

    /**
     * Re-reads the field and strips the operator the way scanQuery did: text without "power >="
     * has "power <=" stripped, and the rest must parse as an int. So "power <= 1750" gives true,
     * while "1,750" or an empty remainder gives false.
     */
    private boolean isNumerical() {
        String query = mEditTextSearchQuery.getText().toString().toLowerCase();

        if (query.contains("power >=")) {
            query = query.replace("power >=", "").trim().toLowerCase();
        } else {
            query = query.replace("power <=", "").trim().toLowerCase();
        }

        try {
            Integer.parseInt(query);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Exact, case-sensitive bucket names that most searches leave out, including the "not_found"
     * name.
     */
    private boolean isExcluded(String string) {
        return (string.equals("Subclass") || string.equals("Emblems") || string.equals("Emotes") || string.equals("Quests") || string.equals("Engrams") || string.equals("Clan Banners") || string.equals("Finishers") || string.equals("Seasonal Artifact") || string.equals("Lost Items") || string.equals("not_found"));
    }

    /**
     * Stores a non-empty list under its bucket. On the first list for a bucket, a placeholder from
     * getPlaceholderItem is inserted at index 0 with view type 1, that bucket name and the list
     * size as its quantity, and the passed list itself becomes the stored one. Later lists are
     * appended and the header quantity is recomputed as size minus 1. For example, 3 items give
     * [header(3), a, b, c], and 2 more give 6 elements with quantity 5.
     */
    private void populateSearchResultsMap(ArrayList<ItemFullDefinition> list, String bucketName, HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap) {
        if (list.size() > 0) {
            if (searchResultsMap.get(bucketName) == null) {
                ItemFullDefinition item = mCommonFunctions.getPlaceholderItem();
                item.setViewType(1);
                item.setBucketName(bucketName);
                item.setQuantity(list.size());

                // Inserting at 0 shifts the matches to indexes 1 and up; filtering and sorting
                // rely on the header being first.
                list.add(0, item);
                searchResultsMap.put(bucketName, list);
            } else {
                searchResultsMap.get(bucketName).addAll(list);
                searchResultsMap.get(bucketName).get(0).setQuantity(searchResultsMap.get(bucketName).size() - 1);
            }
        }
    }

    /**
     * Applies each active filter in turn to every section, keeping the header at index 0 and
     * resetting its quantity to the count left. A section left with only its header stays in the
     * map, but getSearchResultsList drops it. Replacing the value of an existing key while
     * iterating entrySet is not a structural change to a HashMap, so the loop does not fail with a
     * ConcurrentModificationException.
     */
    private void filterSearchResults(HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap) {
        if (mFilterOptionsInfo.isFilteringDamageType()) {
            int desiredDamageType = -1;

            // The dialog index differs from the item's damage number. Indexes 1 to 5 map to arc 2,
            // solar 3, void 4, stasis 6 and strand 7, and 6 maps to kinetic 1. Any other index
            // leaves -1, so only items whose damage type is -1 stay.
            switch (mFilterOptionsInfo.getDamageTypeIndex()) {
                case 1:
                    desiredDamageType = 2; //Arc
                    break;
                case 2:
                    desiredDamageType = 3; //Solar
                    break;
                case 3:
                    desiredDamageType = 4; //Void
                    break;
                case 4:
                    desiredDamageType = 6; //Stasis
                    break;
                case 5:
                    desiredDamageType = 7; //Strand
                    break;
                case 6:
                    desiredDamageType = 1; //Kinetic
                    break;
            }

            for (Map.Entry<String, ArrayList<ItemFullDefinition>> mapEntry : searchResultsMap.entrySet()) {
                String bucketName = mapEntry.getKey();

                ArrayList<ItemFullDefinition> fullList = mapEntry.getValue();
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (fullList.size() > 0) {
                    // Starting at 1 skips the header placeholder.
                    for (int i = 1; i < fullList.size(); i++) {
                        if (fullList.get(i).getDamageType() == desiredDamageType) {
                            newList.add(fullList.get(i));
                        }
                    }

                    // The old header is reused with the new count. For example, 5 items with 2
                    // matches give a header quantity of 2 over a new list of 3.
                    fullList.get(0).setQuantity(newList.size());
                    newList.add(0, fullList.get(0));

                    searchResultsMap.put(bucketName, newList);
                }
            }
        }

        if (mFilterOptionsInfo.isFilteringRarity()) {
            String desiredRarity = "not_found";

            // Index 1 is Exotic, then Legendary, Rare and Uncommon, down to 5 Common; any other
            // index compares against "not_found".
            switch (mFilterOptionsInfo.getRarityIndex()) {
                case 1:
                    desiredRarity = "Exotic";
                    break;
                case 2:
                    desiredRarity = "Legendary";
                    break;
                case 3:
                    desiredRarity = "Rare";
                    break;
                case 4:
                    desiredRarity = "Uncommon";
                    break;
                case 5:
                    desiredRarity = "Common";
                    break;
            }

            for (Map.Entry<String, ArrayList<ItemFullDefinition>> mapEntry : searchResultsMap.entrySet()) {
                String bucketName = mapEntry.getKey();

                ArrayList<ItemFullDefinition> fullList = mapEntry.getValue();
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (fullList.size() > 0) {
                    for (int i = 1; i < fullList.size(); i++) {
                        if (fullList.get(i).getTierTypeName().equals(desiredRarity)) {
                            newList.add(fullList.get(i));
                        }
                    }

                    fullList.get(0).setQuantity(newList.size());
                    newList.add(0, fullList.get(0));

                    searchResultsMap.put(bucketName, newList);
                }
            }
        }

        if (mFilterOptionsInfo.isFilteringWeaponType()) {
            String desiredWeaponType = "not_found";

            // Indexes 1 to 17 follow the type names in alphabetical order; any other index
            // compares against "not_found".
            switch (mFilterOptionsInfo.getWeaponTypeIndex()) {
                case 1:
                    desiredWeaponType = "Auto Rifle";
                    break;
                case 2:
                    desiredWeaponType = "Combat Bow";
                    break;
                case 3:
                    desiredWeaponType = "Fusion Rifle";
                    break;
                case 4:
                    desiredWeaponType = "Glaive";
                    break;
                case 5:
                    desiredWeaponType = "Grenade Launcher";
                    break;
                case 6:
                    desiredWeaponType = "Hand Cannon";
                    break;
                case 7:
                    desiredWeaponType = "Linear Fusion Rifle";
                    break;
                case 8:
                    desiredWeaponType = "Machine Gun";
                    break;
                case 9:
                    desiredWeaponType = "Pulse Rifle";
                    break;
                case 10:
                    desiredWeaponType = "Rocket Launcher";
                    break;
                case 11:
                    desiredWeaponType = "Scout Rifle";
                    break;
                case 12:
                    desiredWeaponType = "Shotgun";
                    break;
                case 13:
                    desiredWeaponType = "Sidearm";
                    break;
                case 14:
                    desiredWeaponType = "Sniper Rifle";
                    break;
                case 15:
                    desiredWeaponType = "Submachine Gun";
                    break;
                case 16:
                    desiredWeaponType = "Sword";
                    break;
                case 17:
                    desiredWeaponType = "Trace Rifle";
                    break;
            }

            for (Map.Entry<String, ArrayList<ItemFullDefinition>> mapEntry : searchResultsMap.entrySet()) {
                String bucketName = mapEntry.getKey();

                ArrayList<ItemFullDefinition> fullList = mapEntry.getValue();
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (fullList.size() > 0) {
                    for (int i = 1; i < fullList.size(); i++) {
                        if (fullList.get(i).getItemTypeName().equals(desiredWeaponType)) {
                            newList.add(fullList.get(i));
                        }
                    }

                    fullList.get(0).setQuantity(newList.size());
                    newList.add(0, fullList.get(0));

                    searchResultsMap.put(bucketName, newList);
                }
            }
        }

        if (mFilterOptionsInfo.isFilteringClassType()) {
            int desiredClassType = -1;

            // Index 1 hunter, 2 titan and 3 warlock map to class numbers 1, 0 and 2; any other
            // index leaves -1.
            switch (mFilterOptionsInfo.getClassTypeIndex()) {
                case 1:
                    desiredClassType = 1; // Hunter
                    break;
                case 2:
                    desiredClassType = 0; // Titan
                    break;
                case 3:
                    desiredClassType = 2; // Warlock
                    break;
            }

            for (Map.Entry<String, ArrayList<ItemFullDefinition>> mapEntry : searchResultsMap.entrySet()) {
                String bucketName = mapEntry.getKey();

                ArrayList<ItemFullDefinition> fullList = mapEntry.getValue();
                ArrayList<ItemFullDefinition> newList = new ArrayList<>();

                if (fullList.size() > 0) {
                    for (int i = 1; i < fullList.size(); i++) {
                        if (fullList.get(i).getClassType() == desiredClassType) {
                            newList.add(fullList.get(i));
                        }
                    }

                    fullList.get(0).setQuantity(newList.size());
                    newList.add(0, fullList.get(0));

                    searchResultsMap.put(bucketName, newList);
                }
            }
        }
    }

    /**
     * Sorts each section from index 1 on through subList, which writes back into the list, so the
     * header stays first. Every stored list has at least its header, so subList(1, size) is never
     * out of range. Index 0, or any value above 4, leaves the sections unsorted.
     */
    private void sortSearchResults(HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap) {
        for (Map.Entry<String, ArrayList<ItemFullDefinition>> mapEntry : searchResultsMap.entrySet()) {
            String bucketName = mapEntry.getKey();
            ArrayList<ItemFullDefinition> specifiedBucketWeaponsList = mapEntry.getValue();

            switch (mSortingIndex) {
                case 1:
                    // Arguments are swapped so higher power comes first, for example 1810, 1800,
                    // 1750.
                    Collections.sort(specifiedBucketWeaponsList.subList(1, specifiedBucketWeaponsList.size()), (o1, o2) -> Integer.compare(o2.getPower(), o1.getPower()));
                    break;
                case 2:
                    // Tier names sort as plain strings, giving Common, Exotic, Legendary, Rare,
                    // Uncommon rather than rarity order.
                    Collections.sort(specifiedBucketWeaponsList.subList(1, specifiedBucketWeaponsList.size()), (o1, o2) -> o1.getTierTypeName().compareTo(o2.getTierTypeName()));
                    break;
                case 3:
                    // String compareTo is case-sensitive, so names starting with a capital letter
                    // come before those starting lower-case.
                    Collections.sort(specifiedBucketWeaponsList.subList(1, specifiedBucketWeaponsList.size()), (o1, o2) -> o1.getItemName().compareTo(o2.getItemName()));
                    break;
                case 4:
                    // Only the three weapon buckets sort by item type name; every other bucket
                    // falls back to power, highest first.
                    if (bucketName.equals("Kinetic Weapons") || bucketName.equals("Energy Weapons") || bucketName.equals("Power Weapons")) {
                        Collections.sort(specifiedBucketWeaponsList.subList(1, specifiedBucketWeaponsList.size()), (o1, o2) -> o1.getItemTypeName().compareTo(o2.getItemTypeName()));
                    } else {
                        Collections.sort(specifiedBucketWeaponsList.subList(1, specifiedBucketWeaponsList.size()), (o1, o2) -> Integer.compare(o2.getPower(), o1.getPower()));
                    }
                    break;
            }
        }
    }

    /**
     * Concatenates the sections, each header followed by its items, keeping only lists longer than
     * 1. Section order follows HashMap iteration, which is unspecified and may differ between
     * searches.
     */
    private ArrayList<ItemFullDefinition> getSearchResultsList(HashMap<String, ArrayList<ItemFullDefinition>> searchResultsMap) {
        ArrayList<ItemFullDefinition> arrayList = new ArrayList<>();

        for (ArrayList<ItemFullDefinition> itemFullDefinitionArrayList : searchResultsMap.values()) {
            if (itemFullDefinitionArrayList.size() > 1) {
                arrayList.addAll(itemFullDefinitionArrayList);
            }
        }

        return arrayList;
    }

    /**
     * The layout manager is rebuilt from each new list on every call. The adapter is created once
     * and later gets updateValues, and the insets listener is registered only at that first
     * creation.
     */
    private void setAndUpdateSearchRecyclerView(ArrayList<ItemFullDefinition> searchResultsList) {
        if (mSearchSectionedRecyclerAdapter == null) {
            mSearchSectionedRecyclerAdapter = new SearchSectionedRecyclerAdapter(this, searchResultsList);

            mRecyclerViewSearch.setLayoutManager(mCommonFunctions.getLayoutManager(this, searchResultsList));

            // The adapter reports whether insets should be drawn behind the bars: false switches
            // the window to fit the system windows, and true undoes that.
            mSearchSectionedRecyclerAdapter.setStatusBarInsetsListener(displayInsets -> {
                if (displayInsets) {
                    enableStatusBarInsets();
                } else {
                    disableStatusBarInsets();
                }
            });

            mRecyclerViewSearch.setAdapter(mSearchSectionedRecyclerAdapter);
        } else {
            mRecyclerViewSearch.setLayoutManager(mCommonFunctions.getLayoutManager(this, searchResultsList));
            mSearchSectionedRecyclerAdapter.updateValues(searchResultsList);
        }
    }

    /**
     * Sets the window to fit the system windows again, asks for the insets to be reapplied, and
     * puts a black background behind the bars. The flag tells enableStatusBarInsets there is
     * something to undo.
     */
    private void disableStatusBarInsets() {
        didDisplayAds = true;

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        getWindow().getDecorView().requestApplyInsets();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * Does nothing unless disableStatusBarInsets ran since the last call, so onResume can call it
     * every time. Otherwise it removes the black background and reruns drawBehindStatusBar, which
     * turns off fitting to the system windows and reinstalls the insets listener.
     */
    private void enableStatusBarInsets() {
        if (didDisplayAds) {
            didDisplayAds = false;

            getWindow().setBackgroundDrawable(null);

            drawBehindStatusBar();
        }
    }

    /**
     * The callback is registered with this activity as its lifecycle owner, so it is removed when
     * the activity is destroyed. It sets the same result as the header back button.
     */
    private void setBackPressListener() {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                setResult(AppCompatActivity.RESULT_FIRST_USER + 200, intent);
                finish();
            }
        });
    }

    /**
     * Restores drawing behind the bars each time the activity returns. When shouldRefreshActivity
     * says so, it turns the spinner on by hand, since setRefreshing(true) does not call the
     * refresh listener, and then runs refreshSearch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        enableStatusBarInsets();

        if (mCommonFunctions.shouldRefreshActivity()) {
            mSwipeRefreshLayoutSearch.setRefreshing(true);
            refreshSearch();
        }
    }

}
