/*
 * Shows a records screen for one presentation node that the shared DataStorage holds. onCreate
 * reads the node and an index from the intent, sizes a header under the system bars, then picks a
 * layout. Index 1 or 4 gives a flat vertical record list. Any other index gives a horizontal row
 * of parent categories above a tabbed pager; picking a category rebuilds the tabs from that
 * category's children. Each rebuild also puts a hash-to-node map into DataStorage, and onDestroy
 * clears that shared state unless the activity is only being recreated.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs.ParentCategoryListRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs.RecordsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewPagers.RecordsViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordsActivity extends AppCompatActivity {

    //Declaring every needed instance here
    private final CommonFunctions mCommonFunctions;
    private final DataStorage mDataStorage;

    /**
     * Read from DataStorage in getData; every later step uses it, so getData must run before
     * setHeader and decideOnLayout.
     */
    private PresentationNodeFullDefinition mPresentationNodeFullDefinition;
    /**
     * Chooses the layout in decideOnLayout; it is also passed to the category adapter. It is 0
     * when the intent has no "presentation_node_index" extra.
     */
    private int mPresentationNodeIndex;

    /**
     * These three views are looked up only in setViewPager, so they stay null in the flat-list
     * layout.
     */
    private TabLayout mTabLayoutRecords;
    private ViewPager mViewPagerRecords;
    private TextView mTextViewNoRecords;

    /**
     * Built once in setViewPager and reused by updateViewPager, which only swaps its titles and
     * hashes.
     */
    private RecordsViewPagerAdapter mRecordsViewPagerAdapter;

    //Initialising private instances
    public RecordsActivity(){
        this.mCommonFunctions = new CommonFunctions();
        this.mDataStorage = DataStorage.getInstance();
    }

    //This method is automatically called when the activity is started
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        // If the shared singleton is gone, no node data is left to show, so the user is sent to
        // the login screen instead.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            getData();
            drawBehindStatusBar();
            setHeader();
            decideOnLayout();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    private void getData(){
        mPresentationNodeIndex = getIntent().getIntExtra("presentation_node_index", 0);
        mPresentationNodeFullDefinition = mDataStorage.getPresentationNodeFullDefinition();
    }

    private void drawBehindStatusBar() {
        // With decor fitting off, content draws under the system bars; the listener below adds the
        // bar sizes back as margins.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        LinearLayout linearLayoutMain = findViewById(R.id.linear_layout_records_main);
        ViewCompat.setOnApplyWindowInsetsListener(linearLayoutMain, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlpMain = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlpMain.topMargin = statusBarInsets.top;
            mlpMain.leftMargin = statusBarInsets.left;
            mlpMain.rightMargin = statusBarInsets.right;
            mlpMain.bottomMargin = statusBarInsets.bottom;
            v.setLayoutParams(mlpMain);
            // The header is resized on every inset pass, so its height follows changes to the
            // status bar.
            setHeaderHeight(statusBarInsets.top);
            // Returning CONSUMED stops child views from applying the same insets a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private void setHeaderHeight(int statusBarHeight){
        FrameLayout frameLayoutHeader = findViewById(R.id.frame_layout_records_header);
        ViewGroup.LayoutParams lpHeader = frameLayoutHeader.getLayoutParams();
        // The header is the status bar inset plus 44 dp converted to pixels. For example, a 72 px
        // inset with 44 dp equal to 132 px gives 204 px.
        lpHeader.height = statusBarHeight + mCommonFunctions.convertDpToPx(this, 44);
        frameLayoutHeader.requestLayout();
    }

    private void setHeader(){
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_records_back_button);
        TextView textViewCategoryName = findViewById(R.id.text_view_records_header);
        textViewCategoryName.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewCategoryName.setText(mPresentationNodeFullDefinition.getName());
        linearLayoutBackButton.setOnClickListener(view -> finish());
    }

    private void decideOnLayout(){
        // Only indices 1 and 4 get the flat list; all other indices use categories and tabs.
        if (mPresentationNodeIndex == 1 || mPresentationNodeIndex == 4) {
            setRecordsRecyclerView();
        } else {
            setRecordsViewPager();
        }
    }

    private void setRecordsRecyclerView(){
        RecyclerView recyclerViewRecords = findViewById(R.id.recycler_view_records);
        setMargins(recyclerViewRecords);
        recyclerViewRecords.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        RecordsRecyclerAdapter recordsListRecyclerAdapter = new RecordsRecyclerAdapter(this, mPresentationNodeFullDefinition.getRecordsList());
        recyclerViewRecords.setAdapter(recordsListRecyclerAdapter);
    }

    private void setMargins(RecyclerView recyclerView){
        // New LinearLayout params replace the view's existing ones. Because they extend
        // MarginLayoutParams, the cast below works, and the margins are set on the same object
        // that is now attached.
        LinearLayout.LayoutParams lpRecyclerView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        recyclerView.setLayoutParams(lpRecyclerView);

        // 10 dp, converted to pixels, is applied on all four sides.
        int margin = mCommonFunctions.convertDpToPx(this, 10);
        ViewGroup.MarginLayoutParams lpChild = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        lpChild.setMargins(margin, margin, margin, margin);
    }

    private void setRecordsViewPager(){
        setParentCategory();
        setViewPager();
    }

    private void setParentCategory(){
        // Reuses the same RecyclerView as the flat-list layout, but here it scrolls horizontally
        // and lists categories.
        RecyclerView recyclerViewParent = findViewById(R.id.recycler_view_records);
        ArrayList<PresentationNodeFullDefinition> parentCategoryArray = mPresentationNodeFullDefinition.getChildPresentationNodesList();
        recyclerViewParent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ParentCategoryListRecyclerAdapter parentCategoryListRecyclerAdapter = new ParentCategoryListRecyclerAdapter(
                this,
                mPresentationNodeIndex,
                parentCategoryArray
        );
        // A category pick passes its position to updateViewPager, which reads fields that
        // setViewPager sets.
        parentCategoryListRecyclerAdapter.setCategorySelectionListener(this::updateViewPager);
        recyclerViewParent.setAdapter(parentCategoryListRecyclerAdapter);
    }

    private void updateViewPager(int index){
        // Works like the first build in setViewPager, but for the picked category, and keeps the
        // existing adapter.
        HashMap<Long, PresentationNodeFullDefinition> childPresentationNodesMap = new HashMap<>();
        ArrayList<String> childCategoryNameArray = new ArrayList<>();
        ArrayList<Long> childPresentationNodeHashArray = new ArrayList<>();
        getChildCategoryInfo(childPresentationNodesMap, childCategoryNameArray, childPresentationNodeHashArray, index);

        // The shared map is replaced before the adapter gets the new tabs, so the map and the tab
        // hashes describe the same category.
        mDataStorage.setChildPresentationNodesMap(childPresentationNodesMap);
        mRecordsViewPagerAdapter.updateValues(childCategoryNameArray, childPresentationNodeHashArray);
        // Returns to the first tab, without animation, because the old position may not exist in
        // the new list.
        mViewPagerRecords.setCurrentItem(0, false);
        // An empty child list hides the tabs and pager and shows the no-records text instead.
        if (childPresentationNodesMap.size() > 0) {
            mTextViewNoRecords.setVisibility(View.GONE);
            mTabLayoutRecords.setVisibility(View.VISIBLE);
            mViewPagerRecords.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoRecords.setVisibility(View.VISIBLE);
            mTabLayoutRecords.setVisibility(View.GONE);
            mViewPagerRecords.setVisibility(View.GONE);
        }
    }

    private void setViewPager(){
        mTabLayoutRecords = findViewById(R.id.tab_layout_records);
        mViewPagerRecords = findViewById(R.id.view_pager_records);
        mTextViewNoRecords = findViewById(R.id.text_view_no_records);
        HashMap<Long, PresentationNodeFullDefinition> childPresentationNodesMap = new HashMap<>();
        ArrayList<String> childCategoryNameArray = new ArrayList<>();
        ArrayList<Long> childPresentationNodeHashArray = new ArrayList<>();
        //the selected category: the first, or the one shown before the device turned
        int selectedIndex = 0;
        ArrayList<PresentationNodeFullDefinition> categoryList = mPresentationNodeFullDefinition.getChildPresentationNodesList();
        // If several categories are flagged as selected, the last flagged one wins.
        for (int j=0; j<categoryList.size(); j++) {
            if (categoryList.get(j).isSelected()) {
                selectedIndex = j;
            }
        }
        // Needs at least one child category; get(selectedIndex) on an empty list throws.
        getChildCategoryInfo(childPresentationNodesMap, childCategoryNameArray, childPresentationNodeHashArray, selectedIndex);

        mDataStorage.setChildPresentationNodesMap(childPresentationNodesMap);
        // Linking the tabs first lets the tab titles come from the adapter's names once it is set.
        mTabLayoutRecords.setupWithViewPager(mViewPagerRecords);
        mRecordsViewPagerAdapter = new RecordsViewPagerAdapter(
                getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                childCategoryNameArray,
                childPresentationNodeHashArray
        );
        mViewPagerRecords.setAdapter(mRecordsViewPagerAdapter);

        if (childPresentationNodesMap.size() > 0) {
            mTabLayoutRecords.setVisibility(View.VISIBLE);
            mViewPagerRecords.setVisibility(View.VISIBLE);
        } else {
            // When the chosen category has no children, the message comes from the description of
            // the first child category.
            String description = mPresentationNodeFullDefinition
                    .getChildPresentationNodesList()
                    .get(0).getDescription();
            mTextViewNoRecords.setText(description);
            mTextViewNoRecords.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills three output collections from the children of the category at index. The names list
     * and the hashes list are in the same order, one entry per child. The map is keyed by hash, so
     * a repeated hash keeps only the last node, while both lists keep every entry.
     */
    private void getChildCategoryInfo(HashMap<Long, PresentationNodeFullDefinition> childPresentationNodesMap, ArrayList<String> childCategoryNameArray, ArrayList<Long> childPresentationNodeHashArray, int index) {
        ArrayList<PresentationNodeFullDefinition> presentationParentsChildren = mPresentationNodeFullDefinition.getChildPresentationNodesList().get(index).getChildPresentationNodesList();
        if (presentationParentsChildren.size() > 0) {
            for (int i = 0; i < presentationParentsChildren.size(); i++) {
                childCategoryNameArray.add(presentationParentsChildren.get(i).getName());
                childPresentationNodeHashArray.add(
                        presentationParentsChildren.get(i).getPresentationNodeHash()
                );
                childPresentationNodesMap.put(
                        presentationParentsChildren.get(i).getPresentationNodeHash(),
                        presentationParentsChildren.get(i)
                );
            }
        }
    }

    //This method is automatically called when the activity closes
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a configuration change the stored node and its selection flags are kept, so the
        // recreated activity restores the same category. Otherwise the selection is reset and the
        // shared storage is cleared.
        if (!mCommonFunctions.isSingletonDestroyed() && !isChangingConfigurations()){
            resetSelectedIndex();
            // Nulling the node after resetSelectedIndex matters, because the reset reads the node
            // through this activity's own field.
            mDataStorage.setPresentationNodeFullDefinition(null);
            mDataStorage.setChildPresentationNodesMap(null);
        }
    }

    /**
     * Marks only the first category as selected. With three categories the flags become true,
     * false, false, so the next visit starts at the first one.
     */
    private void resetSelectedIndex() {
        ArrayList<PresentationNodeFullDefinition> categoryList = mPresentationNodeFullDefinition.getChildPresentationNodesList();
        for (int j=0; j<categoryList.size(); j++) {
            categoryList.get(j).setSelected(j == 0);
        }
    }
}
