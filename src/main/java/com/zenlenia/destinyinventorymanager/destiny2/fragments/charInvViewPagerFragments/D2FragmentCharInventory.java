/*
 * Builds the character inventory tab, using data from the shared character singleton. Once the
 * singleton reports its API work finished, it fills four currency counters from the singleton's
 * currency map. It then binds five non-scrolling five-column grids, each fed a list that
 * CommonFunctions filters by bucket name, and also by item type for four of them. CommonFunctions
 * is created in onCreateView, so setFragmentCharInventory can only run after that. onViewCreated
 * calls it when the data is ready, and a swipe-to-refresh relaunches InventoryActivity to reload
 * everything.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.charInvViewPagerFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.charVaultInv.D2CharInvRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class D2FragmentCharInventory extends Fragment {
    // Common functions
    private CommonFunctions mCommonFunctions;

    /**
     * Creates the CommonFunctions helper here because every list in setFragmentCharInventory comes
     * from it, and onViewCreated always runs after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the tabs view
        View view = inflater.inflate(R.layout.d2_fragment_charinv_layout, container, false);

        // Common functions set
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the API work is not finished, nothing is bound: the grids stay empty and the
        // currency texts keep whatever the layout defines, until setFragmentCharInventory is
        // called again with this view.
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        if (characterInfo.isApiFinished())
            setFragmentCharInventory(view);
    }

    /**
     * Reads the singleton at call time, so calling it again with the same view rebinds from
     * current data: each grid gets a new adapter and the refresh listener is replaced.
     */
    public void setFragmentCharInventory(View view) {
        final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
        HashMap<Long,Integer> currencyMap = characterInfo.getCurrencyMap();

        // The four text views must exist in d2_fragment_charinv_layout, since each result is used
        // without a null check.
        TextView glimmerText = (TextView) view.findViewById(R.id.currency_glimmer);
        TextView legendaryShardsText = (TextView) view.findViewById(R.id.currency_legendary_shards);
        TextView silverText = (TextView) view.findViewById(R.id.currency_silver);
        TextView brightDustText = (TextView) view.findViewById(R.id.currency_bright_dust);

        // Each currency is looked up by a fixed numeric key, and a missing entry shows "0" rather
        // than leaving the text unchanged. For example, a map without this key sets the glimmer
        // text to "0".
        Long glimmerHash = 3159615086l;
        if (currencyMap.get(glimmerHash) != null)
            glimmerText.setText(currencyMap.get(glimmerHash).toString());
        else
            glimmerText.setText("0");

        // The l suffix makes the literal a long, which autoboxes to Long and so matches the map's
        // Long keys. An int literal would box to Integer, never match, and always show "0".
        if (currencyMap.get(1022552290l) != null)
            legendaryShardsText.setText(currencyMap.get(1022552290l).toString());
        else
            legendaryShardsText.setText("0");

        if (currencyMap.get(3147280338l) != null)
            silverText.setText(currencyMap.get(3147280338l).toString());
        else
            silverText.setText("0");

        if (currencyMap.get(2817410917l) != null)
            brightDustText.setText(currencyMap.get(2817410917l).toString());
        else
            brightDustText.setText("0");

        // Modifications
        // ---------------------------------- Modifications ----------------------------------
        List<D2ItemCompleteDefinition> modificationsList = mCommonFunctions.sortArrayByBucketNameAndItemType("Modifications");

        // The list comes from CommonFunctions filtering the character's items on both the bucket
        // name and the item type passed in.
        RecyclerView modificationsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_modifications);
        // Five columns per row, and the grid never scrolls by itself, so all its rows are laid
        // out; for example, 12 items fill 3 rows of 5, 5 and 2.
        modificationsRecycler.setLayoutManager(new GridLayoutManager(getContext(),5){
            @Override
            public boolean canScrollVertically() {              // 2nd parameter is number of columns shown in each row
                return false;
            }
        });
        // Only the item list is given here. The other arguments, which the misc tab fills with an
        // equipped item, its image view and a watermark view, stay null for these grids.
        D2CharInvRecyclerAdapter modificationsAdapter =
                new D2CharInvRecyclerAdapter(modificationsList,null,null,null,
                        null,null,null);
        modificationsRecycler.setAdapter(modificationsAdapter);

        // Consumables
        // ---------------------------------- Consumables ----------------------------------
        List<D2ItemCompleteDefinition> consumablesList = mCommonFunctions.sortArrayByBucketNameAndItemType("Consumables");

        RecyclerView consumablesRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_consumables);
        consumablesRecycler.setLayoutManager(new GridLayoutManager(getContext(),5){
            @Override
            public boolean canScrollVertically() {              // 2nd parameter is number of columns shown in each row
                return false;
            }
        });
        D2CharInvRecyclerAdapter consumablesAdapter =
                new D2CharInvRecyclerAdapter(consumablesList,null,null,null,
                        null,null,null);
        consumablesRecycler.setAdapter(consumablesAdapter);

        // Engrams
        // ---------------------------------- Engrams ----------------------------------
        List<D2ItemCompleteDefinition> engramsList = mCommonFunctions.sortArrayByBucketNameAndItemType("Engrams");

        RecyclerView engramsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_engrams);
        engramsRecycler.setLayoutManager(new GridLayoutManager(getContext(),5){
            @Override
            public boolean canScrollVertically() {              // 2nd parameter is number of columns shown in each row
                return false;
            }
        });
        D2CharInvRecyclerAdapter engramsAdapter =
                new D2CharInvRecyclerAdapter(engramsList,null,null,null,
                        null,null,null);
        engramsRecycler.setAdapter(engramsAdapter);

        // Lost Items
        // ---------------------------------- Lost Items ----------------------------------
        List<D2ItemCompleteDefinition> lostItemsList = mCommonFunctions.sortArrayByBucketName("Lost Items");

        // Lost Items is filtered on bucket name alone, unlike the four other grids, which also
        // filter on item type.
        RecyclerView lostItemsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_lost_items);
        lostItemsRecycler.setLayoutManager(new GridLayoutManager(getContext(),5){
            @Override
            public boolean canScrollVertically() {              // 2nd parameter is number of columns shown in each row
                return false;
            }
        });
        D2CharInvRecyclerAdapter lostItemsAdapter =
                new D2CharInvRecyclerAdapter(lostItemsList,null,null,null,
                        null,null,null);
        lostItemsRecycler.setAdapter(lostItemsAdapter);

        // Pursuits
        // ---------------------------------- Pursuits ----------------------------------
        List<D2ItemCompleteDefinition> pursuitsList = mCommonFunctions.sortArrayByBucketNameAndItemType("Quests");

        // The Pursuits grid is fed from the "Quests" bucket.
        RecyclerView pursuitsRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_pursuits);
        pursuitsRecycler.setLayoutManager(new GridLayoutManager(getContext(),5){
            @Override
            public boolean canScrollVertically() {              // 2nd parameter is number of columns shown in each row
                return false;
            }
        });
        D2CharInvRecyclerAdapter pursuitsAdapter =
                new D2CharInvRecyclerAdapter(pursuitsList,null,null,null,
                        null,null,null);
        pursuitsRecycler.setAdapter(pursuitsAdapter);

        // ---------------------------------- SWIPE REFRESH LAYOUT ----------------------------------
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Refreshing finishes this activity and starts a fresh InventoryActivity with tab_number
        // 3, so the whole screen reloads from scratch. The no-animation flag together with
        // overridePendingTransition(0, 0) makes the swap look instant.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getActivity().finish();
                        // Start loading activity with specific information
                        Intent i = new Intent(getActivity(), InventoryActivity.class);
                        i.putExtra("tab_number", 3);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        getActivity().overridePendingTransition(0, 0);

                        // Stops the spinner on this layout, whose activity is already finishing.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }
}
