/*
 * Shows one presentation node from the shared DataStorage singleton as a header plus a tabbed
 * pager with one page per child node. onCreate reads the node, fills the header, then builds the
 * pager; if the singleton is gone it sends the user to login instead. setViewPager also writes a
 * hash-to-child map back into DataStorage. onDestroy clears both singleton fields except during a
 * configuration change.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewPagers.CollectiblesViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the collectibles of an items category or a badge: a tab for each child presentation node
 */
public class CollectiblesActivity extends AppCompatActivity {

    private final CommonFunctions mCommonFunctions;
    /**
     * The node to show comes from this shared singleton, not from the launching intent, so it must
     * be set there before this activity is created.
     */
    private final DataStorage mDataStorage;

    private PresentationNodeFullDefinition mPresentationNodeFullDefinition;

    public CollectiblesActivity() {
        this.mCommonFunctions = new CommonFunctions();
        this.mDataStorage = DataStorage.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectibles);
        // When the singleton is reported destroyed, no view is filled and the user is sent to the
        // login screen.
        if (!mCommonFunctions.isSingletonDestroyed()) {
            mPresentationNodeFullDefinition = mDataStorage.getPresentationNodeFullDefinition();
            setHeader();
            setViewPager();
        } else {
            mCommonFunctions.goToLoginActivity(this);
        }
    }

    private void setHeader() {
        LinearLayout linearLayoutBackButton = findViewById(R.id.linear_layout_collectibles_back_button);
        TextView textViewCategoryName = findViewById(R.id.text_view_collectibles_header);
        textViewCategoryName.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewCategoryName.setText(mPresentationNodeFullDefinition.getName());
        // The back button only finishes this activity; the singleton fields are cleared later in
        // onDestroy.
        linearLayoutBackButton.setOnClickListener(view -> finish());
    }

    private void setViewPager() {
        HashMap<Long, PresentationNodeFullDefinition> childPresentationNodesMap = new HashMap<>();
        ArrayList<String> childCategoryNameArray = new ArrayList<>();
        ArrayList<Long> childPresentationNodeHashArray = new ArrayList<>();
        // Tab order follows the child list, and the name and hash lists stay index-aligned. If two
        // children share a hash, both lists keep both entries but the map keeps only the later
        // child.
        for (PresentationNodeFullDefinition child : mPresentationNodeFullDefinition.getChildPresentationNodesList()) {
            childCategoryNameArray.add(child.getName());
            childPresentationNodeHashArray.add(child.getPresentationNodeHash());
            childPresentationNodesMap.put(child.getPresentationNodeHash(), child);
        }
        mDataStorage.setChildPresentationNodesMap(childPresentationNodesMap);

        TabLayout tabLayoutCollectibles = findViewById(R.id.tab_layout_collectibles);
        ViewPager viewPagerCollectibles = findViewById(R.id.view_pager_collectibles);
        // Calling this before setAdapter is enough: the TabLayout follows adapter changes and
        // builds its tabs from the adapter's page titles.
        tabLayoutCollectibles.setupWithViewPager(viewPagerCollectibles);
        viewPagerCollectibles.setAdapter(new CollectiblesViewPagerAdapter(
                getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                childCategoryNameArray,
                childPresentationNodeHashArray
        ));
        // With zero or one child the tab row is hidden, so a single page shows without a tab
        // strip.
        if (childPresentationNodeHashArray.size() <= 1) {
            tabLayoutCollectibles.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // During a rotation the recreated activity must read the same node again, so the fields
        // are only cleared when the activity is truly going away.
        if (!mCommonFunctions.isSingletonDestroyed() && !isChangingConfigurations()) {
            mDataStorage.setPresentationNodeFullDefinition(null);
            mDataStorage.setChildPresentationNodesMap(null);
        }
    }
}
