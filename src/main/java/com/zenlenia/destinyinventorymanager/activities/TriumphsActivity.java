package com.zenlenia.destinyinventorymanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.RecordInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs.TriumphsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the triumph scores, five horizontal rows of triumph categories and the current guardian
 * rank. Data is loaded on create and reloaded on pull-to-refresh or on resume when a refresh is
 * flagged.
 */
public class TriumphsActivity extends AppCompatActivity {
    /* Misc class variables. */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();

    /* The ProgressionCalls object to handle calling and receiving the triumphs from the server. */
    private ProgressionCalls mProgressionCalls;

    /* The variable that holds all of the information about the guardian ranks. */
    private PresentationNodeFullDefinition mGuardianRanksNode;

    /* These are the different RecyclerView Adapters used for displaying the different triumph
     * categories. */
    private TriumphsRecyclerAdapter mTriumphsRecyclerAdapter;
    private TriumphsRecyclerAdapter mSealsRecyclerAdapter;
    private TriumphsRecyclerAdapter mMiscRecyclerAdapter;
    private TriumphsRecyclerAdapter mLegacyTriumphsRecyclerAdapter;
    private TriumphsRecyclerAdapter mLegacySealsRecyclerAdapter;

    /* These are the different components of the UI that can be manipulated. */
    private LinearLayout mLinearLayoutProgress;
    private SwipeRefreshLayout mSwipeRefreshLayoutTriumphs;
    private NestedScrollView mNestedScrollViewTriumphs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triumphs);

        /* If the Singleton has been destroyed, send the user back to the login activity. */
        if (!mCommonFunctions.isSingletonDestroyed()) {
            drawBehindStatusBar();
            setHeader();
            // Must run before setSwipeRefreshLayout and getTriumphs, which use the fields it
            // assigns.
            setReferences();
            setSeparators();
            setSwipeRefreshLayout();

            // Runs last, because the response listener touches the views and adapters that the
            // calls above prepare.
            getTriumphs();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    /* This allows us to draw behind the header such that the back button and current activity label
     * are towards the bottom. */
    private void drawBehindStatusBar(){
        // With this off, content extends under the system bars. The insets listener below puts the
        // margins back by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final View mainLayoutView = findViewById(R.id.linear_layout_triumphs_main);
        ViewCompat.setOnApplyWindowInsetsListener(mainLayoutView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;

            v.setLayoutParams(mlp);

            // The header grows by the top inset so its contents sit below the status bar.
            setHeaderHeight(insets.top);

            // Consuming the insets stops them reaching child views, so children don't pad for the
            // bars a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /* The header was built by default to be 44dp, so in case we draw behind the status bar, we
     * want to make sure that the buttons and text in the header don't draw behind it. */
    private void setHeaderHeight(int pStatusBarSize){
        FrameLayout headerLayout = findViewById(R.id.frame_layout_triumphs_header);
        // For example, at a density of 3, 44dp is 132 px; with a 72 px top inset the header
        // becomes 204 px.
        int newHeight = pStatusBarSize + mCommonFunctions.convertDpToPx(this, 44);
        headerLayout.getLayoutParams().height = newHeight;
        headerLayout.requestLayout();
    }

    /* Sets the header to actually display what is supposed to be there. */
    private void setHeader(){
        /* Name of the current activity/page. */
        TextView textViewHeader = findViewById(R.id.text_view_triumphs_header);
        /* Back button to send the user back to the last activity in the stack. */
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_triumphs_back_button);

        /* Manually sets the regular font. */
        textViewHeader.setTypeface(mCommonFunctions.getRegularFont(this));

        textViewHeader.setText("Journey");

        linearLayoutBackButton.setOnClickListener(view -> {
            // Closes this screen and returns to whatever activity is below it in the stack.
            finish();
        });
    }

    /* Sets all of the references to the different components of the UI. */
    private void setReferences(){
        mProgressionCalls = new ProgressionCalls(this);

        /* Get the references to the progress layout, the pull to refresh layout and the scroll view
         * holding the triumphs. */
        mLinearLayoutProgress = findViewById(R.id.linear_layout_triumphs_progress);
        mSwipeRefreshLayoutTriumphs = findViewById(R.id.swipe_refresh_layout_triumphs);
        mNestedScrollViewTriumphs = findViewById(R.id.nested_scroll_view_triumphs);
    }

    /* This sets the font and the text of the separators above the guardian ranks and all of the
     * RecyclerViews. */
    private void setSeparators(){
        TextView guardianRanksSeparator = findViewById(R.id.text_view_guardian_ranks_separator);
        TextView triumphsSeparator = findViewById(R.id.text_view_triumphs_separator);
        TextView sealsSeparator = findViewById(R.id.text_view_seals_separator);
        TextView miscSeparator = findViewById(R.id.text_view_misc_separator);
        TextView legacyTriumphsSeparator = findViewById(R.id.text_view_legacy_triumphs_separator);
        TextView legacySealsSeparator = findViewById(R.id.text_view_legacy_seals_separator);

        guardianRanksSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        triumphsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        sealsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        miscSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        legacyTriumphsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));
        legacySealsSeparator.setTypeface(mCommonFunctions.getRegularFont(this));

        guardianRanksSeparator.setText("GUARDIAN RANKS");
        triumphsSeparator.setText("TRIUMPHS");
        sealsSeparator.setText("TITLES");
        miscSeparator.setText("MISC");
        legacyTriumphsSeparator.setText("LEGACY TRIUMPHS");
        legacySealsSeparator.setText("LEGACY TITLES");
    }

    /* Sets the colors and the listener for the pull to refresh mechanic. */
    private void setSwipeRefreshLayout(){
        mSwipeRefreshLayoutTriumphs.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.colorToastRed));
        mSwipeRefreshLayoutTriumphs.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorWhite));
        mSwipeRefreshLayoutTriumphs.setOnRefreshListener(() -> {
            // A user pull already shows the spinner, so only the reload is started here.
            refreshTriumphs();
        });
    }

    /* Dims the triumphs and then gets them again from Bungie.net. */
    private void refreshTriumphs(){
        // animate() returns the view's shared animator, so clearing the listener stops a listener
        // left from an earlier animation from firing. Full alpha is restored only on a successful
        // response.
        mNestedScrollViewTriumphs.animate().alpha(0.5f).setDuration(200).setListener(null);
        getTriumphs();
    }

    /* Gets all of the triumphs from the server. */
    private void getTriumphs(){
        mProgressionCalls.getTriumphs();
        // The listener is registered again on every load, including each refresh.
        mProgressionCalls.setTriumphsListener(triumphsInfo -> {
            /* The call has finished, so we set the refreshing flag to false. */
            mSwipeRefreshLayoutTriumphs.setRefreshing(false);

            // Only the exact string "success" counts. Any other result keeps the current content
            // and shows the error code in a toast.
            if (triumphsInfo.getResult().equals("success")){
                mLinearLayoutProgress.setVisibility(View.GONE);
                mNestedScrollViewTriumphs.setVisibility(View.VISIBLE);
                mNestedScrollViewTriumphs.animate().alpha(1f).setDuration(200).setListener(null);

                // The type codes 0 to 4 passed below must match the cases in setRecyclerAdapter
                // and the type given to TriumphsRecyclerAdapter.
                setScores(triumphsInfo.getRecordInfo());
                setRecyclerAdapter(triumphsInfo.getTriumphsList(), 0);
                setRecyclerAdapter(triumphsInfo.getSealsList(), 1);
                setRecyclerAdapter(triumphsInfo.getMiscList(), 2);
                setRecyclerAdapter(triumphsInfo.getLegacyTriumphsList(), 3);
                setRecyclerAdapter(triumphsInfo.getLegacySealsList(), 4);
                // Must run so the node exists before the rank row can be tapped. An empty list
                // leaves the previous node, or null on first load.
                wrapGuardianRanksInSingleObject(triumphsInfo.getGuardianRanksList());
                setGuardianRankInfo(triumphsInfo.getGuardianRanksList(), triumphsInfo.getCurrentGuardianRank());
            } else {
                String text = "Bungie.net is down. Please try again later. (Code: " + triumphsInfo.getErrorCode() + ")";
                mCommonFunctions.displayToast(this, text, Toast.LENGTH_LONG, false);
            }
        });
    }

    /* This sets all of the information for the Triumph Score progress bars. */
    private void setScores(RecordInfo recordInfo){
        LinearLayout linearLayoutActiveScore = findViewById(R.id.linear_layout_triumphs_active);
        LinearLayout linearLayoutLifetimeScore = findViewById(R.id.linear_layout_triumphs_lifetime);
        LinearLayout linearLayoutLegacyScore = findViewById(R.id.linear_layout_triumphs_legacy);

        TextView textViewActiveScore = findViewById(R.id.text_view_triumphs_active_score);
        TextView textViewLifetimeScore = findViewById(R.id.text_view_triumphs_lifetime_score);
        TextView textViewLegacyScore = findViewById(R.id.text_view_triumphs_legacy_score);

        /* Sets the bold font as the font used for the triumph score values inside the
         * progress bars. */
        textViewActiveScore.setTypeface(mCommonFunctions.getBoldRegularFont(this));
        textViewLifetimeScore.setTypeface(mCommonFunctions.getBoldRegularFont(this));
        textViewLegacyScore.setTypeface(mCommonFunctions.getBoldRegularFont(this));

        // Groups thousands and shows at most two decimals, dropping trailing zeros. For example,
        // 12345 becomes "12,345" and 1234.5 becomes "1,234.5". Separators follow the default
        // locale.
        DecimalFormat df = new DecimalFormat("#,###.##");
        textViewActiveScore.setText(df.format(recordInfo.getActiveScore()));
        textViewLifetimeScore.setText(df.format(recordInfo.getLifetimeScore()));
        textViewLegacyScore.setText(df.format(recordInfo.getLegacyScore()));

        linearLayoutActiveScore.setOnClickListener(view -> {
            mCommonFunctions.displayToast(this, "Active Triumph Score", Toast.LENGTH_SHORT, true);
        });

        linearLayoutLifetimeScore.setOnClickListener(view -> {
            mCommonFunctions.displayToast(this, "Lifetime Triumph Score", Toast.LENGTH_SHORT, true);
        });

        linearLayoutLegacyScore.setOnClickListener(view -> {
            mCommonFunctions.displayToast(this, "Legacy Triumph Score", Toast.LENGTH_SHORT, true);
        });
    }

    /* Sets all of the information for the RecyclerViews corresonding to the different triumph
     * category types. */
    private void setRecyclerAdapter(ArrayList<PresentationNodeFullDefinition> presentationNodeFullDefinitionArrayList, int pType){
        /* The horizontal grids use two rows, except for the miscellaneous section which uses one. */
        int columnWidth = pType == 2 ? 1 : 2;
        // For a horizontal grid the span count is the number of rows, not columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnWidth, GridLayoutManager.HORIZONTAL, false);

        // The first load creates each adapter and attaches it. Later loads only replace its
        // values, so the layout manager built above goes unused. A type outside 0 to 4 does
        // nothing.
        switch (pType){
            case 0:
                if (mTriumphsRecyclerAdapter == null){
                    RecyclerView recyclerView = findViewById(R.id.recycler_view_triumphs);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    mTriumphsRecyclerAdapter = new TriumphsRecyclerAdapter(this, presentationNodeFullDefinitionArrayList, pType);
                    recyclerView.setAdapter(mTriumphsRecyclerAdapter);
                } else {
                    mTriumphsRecyclerAdapter.updateValues(presentationNodeFullDefinitionArrayList);
                }
                break;
            case 1:
                if (mSealsRecyclerAdapter == null){
                    RecyclerView recyclerView = findViewById(R.id.recycler_view_seals);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    mSealsRecyclerAdapter = new TriumphsRecyclerAdapter(this, presentationNodeFullDefinitionArrayList, pType);
                    recyclerView.setAdapter(mSealsRecyclerAdapter);
                } else {
                    mSealsRecyclerAdapter.updateValues(presentationNodeFullDefinitionArrayList);
                }
                break;
            case 2:
                if (mMiscRecyclerAdapter == null){
                    RecyclerView recyclerView = findViewById(R.id.recycler_view_misc);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    mMiscRecyclerAdapter = new TriumphsRecyclerAdapter(this, presentationNodeFullDefinitionArrayList, pType);
                    recyclerView.setAdapter(mMiscRecyclerAdapter);
                } else {
                    mMiscRecyclerAdapter.updateValues(presentationNodeFullDefinitionArrayList);
                }
                break;
            case 3:
                if (mLegacyTriumphsRecyclerAdapter == null){
                    RecyclerView recyclerView = findViewById(R.id.recycler_view_legacy_triumphs);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    mLegacyTriumphsRecyclerAdapter = new TriumphsRecyclerAdapter(this, presentationNodeFullDefinitionArrayList, pType);
                    recyclerView.setAdapter(mLegacyTriumphsRecyclerAdapter);
                } else {
                    mLegacyTriumphsRecyclerAdapter.updateValues(presentationNodeFullDefinitionArrayList);
                }
                break;
            case 4:
                if (mLegacySealsRecyclerAdapter == null){
                    RecyclerView recyclerView = findViewById(R.id.recycler_view_legacy_seals);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    mLegacySealsRecyclerAdapter = new TriumphsRecyclerAdapter(this, presentationNodeFullDefinitionArrayList, pType);
                    recyclerView.setAdapter(mLegacySealsRecyclerAdapter);
                } else {
                    mLegacySealsRecyclerAdapter.updateValues(presentationNodeFullDefinitionArrayList);
                }
                break;
        }
    }

    /* Wrap the information about the guardian ranks in a PresentationNodeFullDefinition object
     * just so the singleton can store and we can go to the Records page without having to modify
     * much code. */
    private void wrapGuardianRanksInSingleObject(ArrayList<PresentationNodeFullDefinition> pGuardianRanksNodeArrayList){
        // With an empty list the stored node is left unchanged rather than replaced with an empty
        // wrapper.
        if (pGuardianRanksNodeArrayList.size() > 0){
            // Built with the fixed name "Guardian Ranks" and a placeholder icon. It only carries
            // the rank list to the Records page through the singleton.
            mGuardianRanksNode = new PresentationNodeFullDefinition(
                    Long.valueOf("3741753466"), // This is the 'Guardian Ranks' presentation node hash
                    0,
                    null,
                    null,
                    "Guardian Ranks",
                    "not_found",
                    "/img/misc/missing_icon.png",
                    pGuardianRanksNodeArrayList,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    true
            );
        }
    }

    /* Displays the players current guardian rank and leads to the Records page with the Guardian
     * Ranks already expanded. */
    private void setGuardianRankInfo(ArrayList<PresentationNodeFullDefinition> pGuardianRanksNodeArrayList, int pCurrentGuardianRank){
        LinearLayout linearLayoutGuardianRank = findViewById(R.id.linear_layout_guardian_ranks);
        TextView textViewGuardianRank = findViewById(R.id.text_view_triumphs_guardian_rank);

        /* Sets the bold font as the font used for the guardian rank. */
        textViewGuardianRank.setTypeface(mCommonFunctions.getBoldRegularFont(this));

        // Keys start at 1, so rank n maps to list index n-1. For example, rank 3 uses the element
        // at index 2.
        HashMap<Integer, PresentationNodeFullDefinition> guardianRankMap = new HashMap<>();
        for (int i = 0; i < pGuardianRanksNodeArrayList.size(); i++){
            guardianRankMap.put(i+1, pGuardianRanksNodeArrayList.get(i));
        }

        String guardianRank = "";
        // A rank of 0 or one above the list size finds no entry, so only the number and a trailing
        // space are shown.
        if (guardianRankMap.containsKey(pCurrentGuardianRank)){
            guardianRank = guardianRankMap.get(pCurrentGuardianRank).getName();
        }

        /* Makes just the guardian rank number power color in the TextView. */
        Spannable span = new SpannableString(String.valueOf(pCurrentGuardianRank));
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPower)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewGuardianRank.setText(span);

        /* Makes everything after the guardian rank number white in the TextView. */
        span = new SpannableString(" " + guardianRank.toUpperCase());
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorWhite)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the span styling already set by setText and adds the white name after it.
        textViewGuardianRank.append(span);

        linearLayoutGuardianRank.setOnClickListener(view -> {
            goToRecordsActivity();
        });
    }

    /* Navigate to the Records page and expand the guardian ranks to show all the rankings. */
    private void goToRecordsActivity(){
        // The Records page reads the node from the singleton. If no ranks were ever loaded, this
        // stores null.
        mDataStorage.setPresentationNodeFullDefinition(mGuardianRanksNode);

        Intent intent = new Intent(this, RecordsActivity.class);
        intent.putExtra("presentation_node_index", 5);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCommonFunctions.shouldRefreshActivity()){
            // Setting refreshing in code does not fire the refresh listener. It only shows the
            // spinner, so the reload is started explicitly on the next line.
            mSwipeRefreshLayoutTriumphs.setRefreshing(true);
            refreshTriumphs();
        }
    }
}
