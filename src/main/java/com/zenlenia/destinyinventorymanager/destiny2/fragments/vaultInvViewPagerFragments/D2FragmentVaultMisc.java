/*
 * Fills the vault's ships and sparrows grids once the shared character data reports that its load
 * has finished. onCreateView inflates the layout and creates the helper that later steps use.
 * setFragmentVaultMisc asks that helper for the "Ships" and "Vehicle" bucket lists and binds each
 * one, unsorted, to a six-column grid that does not scroll. Pulling to refresh relaunches the
 * inventory activity with tab_number 2.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.vaultInvViewPagerFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.charVaultInv.D2VaultInvRecyclerAdapter;

import java.util.List;

public class D2FragmentVaultMisc extends Fragment {

    /**
     * Set in onCreateView and read by setFragmentVaultMisc, so that method must not run before the
     * view has been created.
     */
    private CommonFunctions mCommonFunctions;

    //vault misc class
    // 6 columns
    // section: ships, sparrows

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.d2_fragment_vaultmisc_layout, container, false);
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // While loading is still running, neither grid gets an adapter and the refresh listener is
        // never attached.
        if (CharacterInfoSingleton.getInstance().isApiFinished()) {
            setFragmentVaultMisc(view);
        }
    }

    public void setFragmentVaultMisc(View view) {

        // Unlike the modifications and consumables lists, these are shown in the order the helper
        // returns them, with no extra sort.
        List<D2ItemCompleteDefinition> shipItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Ships");

        RecyclerView shipItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_ships);
        GridLayoutManager shipItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        shipItemRecycler.setLayoutManager(shipItemRecyclerLayoutManager);
        shipItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(shipItemListToSort));


        // The "Vehicle" bucket is the one that feeds the sparrows grid.
        List<D2ItemCompleteDefinition> sparrowItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Vehicle");

        RecyclerView sparrowItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_sparrows);
        // With six columns, 8 sparrows give one full row and a second row of 2, and the grid does
        // not scroll vertically on its own.
        GridLayoutManager sparrowItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        sparrowItemRecycler.setLayoutManager(sparrowItemRecyclerLayoutManager);
        sparrowItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(sparrowItemListToSort));

        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts instead of re-reading data: the current activity is closed and a fresh
                // InventoryActivity is started in its place.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), InventoryActivity.class);
                intent.putExtra("tab_number", 2);

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //remove animation

                startActivity(intent);
                // Has to follow startActivity so that the transition just queued is the one drawn
                // without animation.
                getActivity().overridePendingTransition(0, 0); //remove animation

                // Clears the refresh indicator on this swipe layout.
                swipeLayout.setRefreshing(false);
            }
        });

    }

}
