/*
 * Fills the vault page's two item grids, one for the "Modifications" bucket and one for
 * "Consumables", but only once the shared character data reports that its load has finished.
 * onCreateView inflates the layout and builds the helper. onViewCreated checks the loaded flag.
 * setFragmentVaultInventory then fetches each bucket's list, orders it by item type name and binds
 * it to a six-column grid. A pull-to-refresh gesture restarts the whole inventory activity instead
 * of reloading the adapters in place.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class D2FragmentVaultInventory extends Fragment {

    /**
     * Created in onCreateView and read only in setFragmentVaultInventory, so that method depends
     * on onCreateView having already run on this instance.
     */
    private CommonFunctions mCommonFunctions;

    //vault inventory class
    // 6 columns
    // section: modifications, consumables

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.d2_fragment_vaultinv_layout, container, false);
        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // If the load has not finished, nothing is bound: both grids stay without adapters and no
        // refresh listener is attached, so the page stays empty until the fragment's view is built
        // again.
        if (CharacterInfoSingleton.getInstance().isApiFinished()) {
            setFragmentVaultInventory(view);
        }
    }

    public void setFragmentVaultInventory(View view) {

        // The string picks which bucket's items come back, and the returned list is reordered in
        // place by the sort below.
        List<D2ItemCompleteDefinition> modItemListToSort = mCommonFunctions.sortArrayByBucketNameForVaultInv("Modifications");

        // Collections.sort is stable, so items that share a type name keep the order in which the
        // helper returned them.
        Collections.sort(modItemListToSort, new Comparator<D2ItemCompleteDefinition>() {
            @Override
            public int compare(D2ItemCompleteDefinition obj1, D2ItemCompleteDefinition obj2) {
                return obj1.getItemTypeName().compareTo(obj2.getItemTypeName());
            }
        });

        RecyclerView modItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_modifications);
        // Six spans per row, so 14 items fill rows of 6, 6 and 2, and returning false turns off
        // vertical scrolling on this grid itself.
        GridLayoutManager modItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        modItemRecycler.setLayoutManager(modItemRecyclerLayoutManager);
        modItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(modItemListToSort));

        List<D2ItemCompleteDefinition> conItemListToSort = mCommonFunctions.sortArrayByBucketNameForVaultInv("Consumables");

        // Applies the same type-name ordering as the modifications list, but to this list
        // separately.
        Collections.sort(conItemListToSort, new Comparator<D2ItemCompleteDefinition>() {
            @Override
            public int compare(D2ItemCompleteDefinition obj1, D2ItemCompleteDefinition obj2) {
                return obj1.getItemTypeName().compareTo(obj2.getItemTypeName());
            }
        });


        RecyclerView conItemRecycler = (RecyclerView) view.findViewById(R.id.recyclerview_consumables);
        GridLayoutManager conItemRecyclerLayoutManager = new GridLayoutManager(getContext(), 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        conItemRecycler.setLayoutManager(conItemRecyclerLayoutManager);
        conItemRecycler.setAdapter(new D2VaultInvRecyclerAdapter(conItemListToSort));


        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // finish only asks for the close, so this activity can still be used to build and
                // start the replacement below.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), InventoryActivity.class);
                // Each vault fragment passes its own value under this key: 0 from weapons, 2 from
                // misc and 3 from this one.
                intent.putExtra("tab_number", 3);

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //remove animation

                startActivity(intent);
                // Called straight after startActivity and finish so the pending transition runs
                // with no animation; the flag above covers the new activity's own start.
                getActivity().overridePendingTransition(0, 0); //remove animation

                // Stops the spinner that the pull gesture started.
                swipeLayout.setRefreshing(false);
            }
        });

    }

}
