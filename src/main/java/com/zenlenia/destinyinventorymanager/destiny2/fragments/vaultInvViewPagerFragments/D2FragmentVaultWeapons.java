/*
 * Fills the vault weapons page with four six-column grids, for the "Kinetic Weapons", "Energy
 * Weapons", "Power Weapons" and "Ghost" buckets. They are built only after the shared character
 * data reports that it has finished loading. onCreateView inflates the layout and creates the
 * helper, and onViewCreated checks the loaded flag before calling setFragmentVaultWeapons. That
 * method fetches each bucket list and binds it to its grid in the order the helper returns. A
 * pull-to-refresh closes and relaunches the inventory activity, passing tab_number 0.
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

public class D2FragmentVaultWeapons extends Fragment {

    /**
     * Assigned in onCreateView and needed by setFragmentVaultWeapons, which does no null check of
     * its own.
     */
    private CommonFunctions mCommonFunctions;

    //vault weapons class
    // 6 columns
    // section: kinetic, energy, power, ghosts

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.d2_fragment_vaultweapons_layout, container, false);
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A false flag leaves all four grids empty and the swipe layout without a listener.
        if (CharacterInfoSingleton.getInstance().isApiFinished()) {
            setFragmentVaultWeapons(view);
        }
    }

    /**
     * Public, so it can be called again with the fragment's view; each call creates new layout
     * managers and adapters for all four grids and replaces the refresh listener.
     */
    public void setFragmentVaultWeapons(View view) {

        // Each bucket gets its own list, layout manager and adapter, and the four grids share no
        // state with one another.
        List<D2ItemCompleteDefinition> magItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Kinetic Weapons");

        RecyclerView magazineItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_kinetic_weapons);
        // Returning false keeps this grid from scrolling by itself, and with six spans, 20 weapons
        // lay out as rows of 6, 6, 6 and 2.
        GridLayoutManager magazineItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        magazineItemRecycler.setLayoutManager(magazineItemRecyclerLayoutManager);
        magazineItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(magItemListToSort));


        List<D2ItemCompleteDefinition> eneItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Energy Weapons");

        RecyclerView energyItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_energy_weapons);
        GridLayoutManager energyItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        energyItemRecycler.setLayoutManager(energyItemRecyclerLayoutManager);
        energyItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(eneItemListToSort));


        List<D2ItemCompleteDefinition> powItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Power Weapons");

        RecyclerView powerItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_power_weapons);
        GridLayoutManager powerItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        powerItemRecycler.setLayoutManager(powerItemRecyclerLayoutManager);
        powerItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(powItemListToSort));


        // The "Ghost" bucket is the last grid filled here and uses the same unsorted, six-column
        // setup as the weapon slots.
        List<D2ItemCompleteDefinition> ghoItemListToSort = mCommonFunctions.sortArrayByBucketNameWithDuplicateCheck("Ghost");

        RecyclerView ghostItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_ghosts);
        GridLayoutManager ghostItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ghostItemRecycler.setLayoutManager(ghostItemRecyclerLayoutManager);
        ghostItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(ghoItemListToSort));


        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Closing this activity and starting a new InventoryActivity rebuilds the page
                // from scratch rather than refreshing these adapters.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), InventoryActivity.class);
                // 0 here, against 2 from the misc fragment and 3 from the inventory fragment.
                intent.putExtra("tab_number", 0);

                // With FLAG_ACTIVITY_NO_ANIMATION the new activity opens without its entry
                // animation, and overridePendingTransition(0, 0) below drops the rest of the
                // transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //remove animation

                startActivity(intent);
                getActivity().overridePendingTransition(0, 0); //remove animation

                // Resets the spinner; the listener does no other cleanup after the relaunch.
                swipeLayout.setRefreshing(false);
            }
        });

    }

}
