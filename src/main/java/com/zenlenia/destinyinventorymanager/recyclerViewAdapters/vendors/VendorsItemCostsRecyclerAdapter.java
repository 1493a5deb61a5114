/*
 * Lists what a vendor item costs, one row per currency with its icon and the required amount. The
 * amount turns green when the owned quantity in the shared map covers it and red otherwise, so the
 * map has to be keyed by the same item hash the cost entries carry. Both the cost list and the map
 * are held by reference and read again on every bind.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vendors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VendorsItemCostsRecyclerAdapter extends RecyclerView.Adapter<VendorsItemCostsRecyclerViewHolder> {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final Context mContext;
    private final ArrayList<VendorCurrencyInfo> mList;
    /**
     * Currency item hash to the user's owned count.
     */
    private final HashMap<Long, Integer> mCurrencyQuantitiesMap;

    public VendorsItemCostsRecyclerAdapter(Context mContext, ArrayList<VendorCurrencyInfo> mList, HashMap<Long, Integer> mCurrencyQuantitiesMap) {

        this.mContext = mContext;
        this.mList = mList;
        this.mCurrencyQuantitiesMap = mCurrencyQuantitiesMap;
    }

    @NonNull
    @Override
    public VendorsItemCostsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_vendor_item_costs, parent, false);

        return new VendorsItemCostsRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VendorsItemCostsRecyclerViewHolder holder, int position) {

        setCostIcon(holder, position);
        setCostQuantity(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setCostIcon(VendorsItemCostsRecyclerViewHolder holder, int position) {

        String iconUrl = mList.get(position).getIconUrl();

        mCommonFunctions.loadImageWithPlaceholder(mContext, iconUrl, holder.mImageViewCostIcon, R.drawable.transparent_placeholder_96x96);
    }

    private void setCostQuantity(VendorsItemCostsRecyclerViewHolder holder, int position) {

        holder.mTextViewCostQuantity.setTypeface(mCommonFunctions.getRegularFont(mContext));

        long itemHash = mList.get(position).getItemHash();
        int requiredQuantity = mList.get(position).getRequiredQuantity();

        // A hash absent from the map counts as 0 owned, so any positive requirement shows red; the
        // null check also keeps a null Integer from being unboxed, which would throw.
        int userOwnedQuantity = (mCurrencyQuantitiesMap.get(itemHash) != null ?  mCurrencyQuantitiesMap.get(itemHash) : 0);

        // Equality counts as enough: owned 50 against required 50 is green, owned 49 is red.
        if(userOwnedQuantity >= requiredQuantity) {
            holder.mTextViewCostQuantity.setTextColor(ContextCompat.getColor(mContext, R.color.colorToastGreen));
        } else {
            holder.mTextViewCostQuantity.setTextColor(ContextCompat.getColor(mContext, R.color.colorToastRed));
        }

        // The text shows the required amount, not the owned one, with the default locale's
        // grouping, e.g. 12500 becomes 12,500 under an English locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
        String quantity = decimalFormat.format(requiredQuantity);

        holder.mTextViewCostQuantity.setText(quantity);
    }
}
