/*
 * Lays out vendor items as titled sections: each outer row takes one category list, sorts it by
 * bucket name, shows the category name as a header and hands the list to a nested five-column
 * grid. The currency, stats and sockets maps from the constructor are passed unchanged to every
 * nested adapter. The outer adapter only builds the section frame, and the nested adapter renders
 * the items.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class D2VendorSectionsRecyclerAdapter extends RecyclerView.Adapter<D2VendorSectionsRecyclerAdapterViewHolder> {
    /**
     * One inner list per section, in display order; the first item of each inner list supplies
     * that section's header text.
     */
    private ArrayList<ArrayList<VendorItemSummaryInfo>> mVendorCategoryLists;
    private HashMap<Long, String> mSocketsMap;
    private HashMap<Long, String> mStatsMap;
    private HashMap<Long, HashMap<Long, VendorCurrencyInfo>> mVendorCurrencyDefinedMap;

    private Context mContext;

    public D2VendorSectionsRecyclerAdapter(ArrayList <ArrayList<VendorItemSummaryInfo>> vendorCategoryLists,
                                           HashMap<Long, HashMap<Long, VendorCurrencyInfo>> vendorCurrencyDefinedMap,
                                           HashMap<Long, String> statsMap, HashMap<Long, String> socketsMap,
                                           Context context){
        this.mVendorCategoryLists = vendorCategoryLists;
        this.mVendorCurrencyDefinedMap = vendorCurrencyDefinedMap;
        this.mStatsMap = statsMap;
        this.mSocketsMap = socketsMap;
        this.mContext = context;
    }

    @NonNull
    @Override
    public D2VendorSectionsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_vendor_sections_recyclerview_adapter_layout,
                parent, false);
        return new D2VendorSectionsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull D2VendorSectionsRecyclerAdapterViewHolder holder, int position) {
        // Each inner list must hold at least one item, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String categoryName = mVendorCategoryLists.get(position).get(0).getCategoryName();
        final ArrayList<VendorItemSummaryInfo> vendorCategoryItems = mVendorCategoryLists.get(position);

        // Sorts the caller's list in place on every bind, so the caller sees the new order too; a
        // null bucket name makes compareTo throw.
        Collections.sort(vendorCategoryItems, new Comparator<VendorItemSummaryInfo>() {
            @Override
            public int compare(VendorItemSummaryInfo o1, VendorItemSummaryInfo o2) {
                return o1.getBucketName().compareTo(o2.getBucketName());
            }
        });

        // The header is shown upper-cased, whatever case the category name has.
        holder.mSectionName.setText(categoryName.toUpperCase());

        // Five columns per row with vertical scrolling turned off, so the grid grows to its full
        // height and does not scroll inside the section.
        GridLayoutManager horizontalLayout = new GridLayoutManager(mContext, 5){
            @Override
            public boolean canScrollVertically() {
                // Do not scroll vertically
                return false;
            }
        };

        holder.mVendorSectionItems.setLayoutManager(horizontalLayout);
        // A new nested adapter is built on each bind, so a recycled holder always shows the
        // section at its current position; all sections share the same map instances.
        D2VendorSectionItemsRecyclerAdapter vendorSectionAdapter = new D2VendorSectionItemsRecyclerAdapter(vendorCategoryItems,
                mVendorCurrencyDefinedMap, mStatsMap, mSocketsMap, mContext);
        holder.mVendorSectionItems.setAdapter(vendorSectionAdapter);
    }

    @Override
    public int getItemCount() {
        return mVendorCategoryLists.size();
    }
}
