/*
 * Shows the collections screen: an items grid, a badges grid and a recently discovered row, all
 * filled from one ProgressionCalls result. onCreate either sends the user to login when the shared
 * DataStorage singleton is gone, or wires up insets, header, views and pull-to-refresh, and then
 * starts a load. On success the two presentation-node lists go straight into their grids. Recently
 * discovered collectibles go through a chain of ApiHelperFunctions lookups (items, then buckets,
 * then stats), each callback starting the next, before their row is shown. The currency lookup map
 * is stored on DataStorage while the screen is open and cleared when either back path closes it.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.CollectiblesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections.CollectionsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;

public class CollectionsActivity extends AppCompatActivity {

    /**
     * Shared singleton; it holds the currency lookup map from the latest successful load until
     * finishActivity clears it.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    private ProgressionCalls mProgressionCalls;
    private ApiHelperFunctions mApiHelperFunctions;

    /**
     * The three adapters start null and are created on the first successful result. Later
     * refreshes reuse them through updateValues, so layout managers are set only once.
     */
    private CollectionsRecyclerAdapter mItemsRecyclerAdapter;
    private CollectionsRecyclerAdapter mBadgesRecyclerAdapter;
    private CollectiblesRecyclerAdapter mRecentlyDiscoveredRecyclerAdapter;

    private LinearLayout mLinearLayoutProgress;
    private SwipeRefreshLayout mSwipeRefreshLayoutCollections;
    private NestedScrollView mNestedScrollViewCollections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        //If the singleton has been destroyed, go back to the login screen
        if(mCommonFunctions.isSingletonDestroyed()) {
            mCommonFunctions.goToLoginActivity(this);
        } else {
            // Order matters: setReferences assigns the fields that setSwipeRefreshLayout and
            // getCollections read, so it must run before them.
            drawBehindStatusBar();
            setHeader();
            setReferences();
            setSeparators();
            setSwipeRefreshLayout();
            setBackPressListener();
            getCollections();
        }
    }

    /*
     * Lets the container draw behind the system bars and applies the bar insets
     * as margins so the content stays clear of them.
     */
    private void drawBehindStatusBar() {
        // With this set to false the window draws under the system bars. The listener below puts
        // the space back as margins.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        LinearLayout mainLinearLayout = findViewById(R.id.linear_layout_collections_main);
        ViewCompat.setOnApplyWindowInsetsListener(mainLinearLayout, (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Adjust margin of the root view
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Apply margin for the status bar (top) and navigation bar (bottom)
            mlp.topMargin = systemBarsInsets.top;
            mlp.leftMargin = systemBarsInsets.left;
            mlp.rightMargin = systemBarsInsets.right;
            mlp.bottomMargin = systemBarsInsets.bottom;
            v.setLayoutParams(mlp);

            //Modify the header to account for status bar
            setHeaderHeight(systemBarsInsets.top);

            // Returning CONSUMED keeps child views from receiving the same insets, so they are not
            // offset a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Header height is 44dp plus the top inset. For example, if 44dp converts to 132px and the
     * status bar inset is 72px, the header becomes 204px. requestLayout is needed because editing
     * the params field alone does not trigger a new layout.
     */
    private void setHeaderHeight(int topMargin) {
        FrameLayout headerFrameLayout = findViewById(R.id.frame_layout_collections_header);
        headerFrameLayout.getLayoutParams().height = mCommonFunctions.convertDpToPx(this, 44) + topMargin;
        headerFrameLayout.requestLayout();
    }

    private void setHeader() {
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_collections_back_button);
        TextView textViewToolbarTitle = findViewById(R.id.text_view_collections_header);

        textViewToolbarTitle.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewToolbarTitle.setText("Collections");

        linearLayoutBack.setOnClickListener(view -> finishActivity());
    }

    /**
     * Both the header back button and the system back callback route here, so the stored currency
     * map is cleared on either exit.
     */
    private void finishActivity() {
        mDataStorage.setCurrencyLookupMap(null);
        finish();
    }

    private void setReferences() {
        mProgressionCalls = new ProgressionCalls(this);
        mApiHelperFunctions = new ApiHelperFunctions(this);

        mLinearLayoutProgress = findViewById(R.id.linear_layout_collections_progress);
        mSwipeRefreshLayoutCollections = findViewById(R.id.swipe_refresh_layout_collections);
        mNestedScrollViewCollections = findViewById(R.id.nested_scroll_view_collections);
    }

    private void setSeparators() {
        TextView textViewItemsSeparator = findViewById(R.id.text_view_items_separator);
        TextView textViewRecentlyDiscoveredSeparator = findViewById(R.id.text_view_recently_discovered_separator);
        TextView textViewBadgesSeparator = findViewById(R.id.text_view_badges_separator);

        textViewItemsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewRecentlyDiscoveredSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewBadgesSeparator.setTypeface(mCommonFunctions.getRegularFont(this));

        textViewItemsSeparator.setText("ITEMS");
        textViewRecentlyDiscoveredSeparator.setText("RECENTLY DISCOVERED");
        textViewBadgesSeparator.setText("BADGES");
    }

    private void setSwipeRefreshLayout() {
        mSwipeRefreshLayoutCollections.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutCollections.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        mSwipeRefreshLayoutCollections.setOnRefreshListener(this::refreshCollections);
    }

    private void refreshCollections() {
        // Dims the content to half opacity while reloading. It fades back to full once the
        // recently discovered row is set, or once the chain finds no bucket ids.
        mNestedScrollViewCollections.animate().alpha(0.5f).setDuration(200).setListener(null);
        getCollections();
    }

    private void getCollections() {
        // The listener is replaced on every load, so only the callback from the latest call's
        // setup handles the result.
        mProgressionCalls.getCollections();
        mProgressionCalls.setCollectionsListener(info -> {
            // The spinner is stopped for both success and failure.
            mSwipeRefreshLayoutCollections.setRefreshing(false);

            // Any result string other than "success" falls through to the error toast, which shows
            // the returned error code.
            if(info.getResult().equals("success")) {
                ArrayList<PresentationNodeFullDefinition> itemsList = info.getItemsList();
                ArrayList<PresentationNodeFullDefinition> badgesList = info.getBadgesList();
                ArrayList<CollectibleFullDefinition> recentlyDiscoveredList = info.getRecentlyDiscoveredList();
                mDataStorage.setCurrencyLookupMap(info.getCurrencyLookupMap());

                //Set Recycler Views
                setItemsAndBadgesRecyclerAdapters(itemsList, 0);
                // The int selects the grid (0 items, 1 badges) and is also passed on to the
                // adapter.
                setItemsAndBadgesRecyclerAdapters(badgesList, 1);

                defineRecentlyDiscoveredItems(recentlyDiscoveredList);

            } else {
                String errorMessage = "Bungie.net is down. Please try again later. (Code: " +
                        info.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, errorMessage, Toast.LENGTH_LONG, false);
            }

        });
    }

    /**
     * Types other than 0 or 1 match no case and leave both grids untouched.
     */
    private void setItemsAndBadgesRecyclerAdapters(ArrayList<PresentationNodeFullDefinition> list, int type) {
        switch(type) {
            case 0:
                if(mItemsRecyclerAdapter == null) {
                    RecyclerView recyclerViewItems = findViewById(R.id.recycler_view_collections_items);
                    // A three-column grid with vertical scrolling turned off, so the enclosing
                    // NestedScrollView does all the scrolling.
                    recyclerViewItems.setLayoutManager(new GridLayoutManager(this, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    mItemsRecyclerAdapter = new CollectionsRecyclerAdapter(this, list, type);
                    recyclerViewItems.setAdapter(mItemsRecyclerAdapter);
                } else {
                    mItemsRecyclerAdapter.updateValues(list);
                }
                break;
            case 1:
                if(mBadgesRecyclerAdapter == null) {
                    RecyclerView recyclerViewBadges = findViewById(R.id.recycler_view_collections_badges);
                    // Badges are laid out in four rows that scroll horizontally.
                    recyclerViewBadges.setLayoutManager(new GridLayoutManager(this,
                            4, GridLayoutManager.HORIZONTAL, false));
                    mBadgesRecyclerAdapter = new CollectionsRecyclerAdapter(this, list, type);
                    recyclerViewBadges.setAdapter(mBadgesRecyclerAdapter);
                } else {
                    mBadgesRecyclerAdapter.updateValues(list);
                }
                break;
        }
    }

    /**
     * Joins the collectible item hashes with ", " and adds no trailing separator. For hashes 1, 2
     * and 3 the string is "1, 2, 3". An empty list passes an empty builder.
     */
    private void defineRecentlyDiscoveredItems(ArrayList<CollectibleFullDefinition> list) {
        StringBuilder itemIdsList = new StringBuilder();

        for(int i = 0; i < list.size(); i++) {
            long itemHash = list.get(i).getItemHash();

            if(i != list.size() - 1) {
                itemIdsList.append(itemHash).append(", ");
            } else {
                itemIdsList.append(itemHash);
            }
        }

        mApiHelperFunctions.defineItems(itemIdsList);

        // For each collectible, setCollectibleDetailInfo receives the item definitions and may
        // append bucket and stat ids to the two builders. Those builders feed the next two
        // lookups.
        mApiHelperFunctions.setDefinitionsListener(itemDefinitions -> {
            StringBuilder bucketIdsList = new StringBuilder();
            StringBuilder statIdsList = new StringBuilder();

            for(int i = 0; i < list.size(); i++) {
                CollectibleFullDefinition collectibleFullDefinition = list.get(i);

                mApiHelperFunctions.setCollectibleDetailInfo(collectibleFullDefinition, itemDefinitions,
                        bucketIdsList, statIdsList);
            }

            // An empty bucket list skips the bucket and stat lookups. The content is revealed
            // without setting the recently discovered adapter.
            if (bucketIdsList.length() > 0) {
                // Drops the last two characters, which is the trailing ", " left after the final
                // appended id. For example, "10, 20, " becomes "10, 20".
                bucketIdsList.setLength(bucketIdsList.length() - 2);

                mApiHelperFunctions.defineBuckets(bucketIdsList);

                // Each stage sets a new definitions listener on the same helper, replacing the
                // previous one, so the callbacks nest one stage inside the next.
                mApiHelperFunctions.setDefinitionsListener(bucketDefinitions -> {
                    // Stats are optional. When none were collected, stat definitions are passed as
                    // null and the row is shown straight after the bucket stage.
                    if (statIdsList.length() > 0) {
                        statIdsList.setLength(statIdsList.length() - 2);

                        mApiHelperFunctions.defineStats(statIdsList);

                        mApiHelperFunctions.setDefinitionsListener(statDefinitions -> {
                            for(int i = 0; i < list.size(); i++) {
                                CollectibleFullDefinition collectibleFullDefinition = list.get(i);
                                mApiHelperFunctions.setCollectibleBucketAndStatInfo(collectibleFullDefinition,
                                        bucketDefinitions, statDefinitions);
                            }

                            setRecentlyDiscoveredRecyclerAdapter(list);
                        });

                    } else {
                        for(int i = 0; i < list.size(); i++) {
                            CollectibleFullDefinition collectibleFullDefinition = list.get(i);
                            mApiHelperFunctions.setCollectibleBucketAndStatInfo(collectibleFullDefinition,
                                    bucketDefinitions, null);
                        }

                        setRecentlyDiscoveredRecyclerAdapter(list);
                    }
                });
            } else {
                mLinearLayoutProgress.setVisibility(View.GONE);
                mNestedScrollViewCollections.setVisibility(View.VISIBLE);
                mNestedScrollViewCollections.animate().alpha(1.0f).setDuration(200).setListener(null);
            }
        });
    }

    /**
     * The recently discovered row is a two-row horizontal grid, and its adapter is given type 2.
     * This method also ends the load by hiding the progress layout and fading the content in.
     */
    private void setRecentlyDiscoveredRecyclerAdapter(ArrayList<CollectibleFullDefinition> list) {
        if(mRecentlyDiscoveredRecyclerAdapter == null) {
            RecyclerView recyclerViewRecentlyDiscovered = findViewById(R.id.recycler_view_collections_recently_discovered);
            recyclerViewRecentlyDiscovered.setLayoutManager(new GridLayoutManager(this,
                    2, GridLayoutManager.HORIZONTAL, false));
            mRecentlyDiscoveredRecyclerAdapter = new CollectiblesRecyclerAdapter(this, list, 2);
            recyclerViewRecentlyDiscovered.setAdapter(mRecentlyDiscoveredRecyclerAdapter);
        } else {
            mRecentlyDiscoveredRecyclerAdapter.updateValues(list);
        }

        mLinearLayoutProgress.setVisibility(View.GONE);

        mNestedScrollViewCollections.setVisibility(View.VISIBLE);
        mNestedScrollViewCollections.animate().alpha(1.0f).setDuration(200).setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This refresh is not started by a swipe, so setRefreshing(true) shows the spinner by hand
        // before reloading.
        if(mCommonFunctions.shouldRefreshActivity()) {
            mSwipeRefreshLayoutCollections.setRefreshing(true);
            refreshCollections();
        }
    }

    private void setBackPressListener() {
        // The callback is enabled from the start and intercepts every back press, so the back
        // gesture clears the currency map the same way the header button does.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finishActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
