/*
 * Lists vendors as rows with a banner icon, a map icon, a name and a subtitle, and opens a vendor
 * detail dialog when a row is tapped. The constructor takes the vendor list plus several nested
 * maps whose outer key is the vendor hash. Binding reads only the list, while the tap handler
 * slices each map down to the tapped vendor and packs the slices into the dialog's arguments. The
 * Context is captured in onCreateViewHolder and later cast to AppCompatActivity to reach the
 * support fragment manager, so the list must be hosted by such an activity.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentVendorDetailDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorInventoryInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class D2VendorListRecyclerAdapter extends RecyclerView.Adapter<D2VendorListRecyclerAdapterViewHolder> {
    private ArrayList<VendorDefinition> mVendorDefinitionList;
    /**
     * The outer key is the vendor hash, and only the tapped vendor's entry is passed on.
     */
    private HashMap<Long, HashMap<Long, VendorInventoryInfo>> mVendorInventoryMap;
    /**
     * Unlike the other maps, this one is passed to the dialog whole rather than sliced by vendor
     * hash.
     */
    private HashMap<Long, HashMap<Long, VendorCurrencyInfo>> mVendorCurrencyDefinedMap;
    private HashMap<Long, HashMap<Long, String>> mStatsMap;
    private HashMap<Long, HashMap<Long, String>> mSocketsMap;
    private HashMap<Long, HashMap<Long, String>> mInstancesMap;
    private Context mContext;

    public D2VendorListRecyclerAdapter(ArrayList<VendorDefinition> vendorDefinitionList, HashMap<Long, HashMap<Long, VendorInventoryInfo>> vendorInventoryMap, HashMap<Long, HashMap<Long, VendorCurrencyInfo>> vendorCurrencyDefinedMap, HashMap<Long, HashMap<Long, String>> statsMap, HashMap<Long, HashMap<Long, String>> socketsMap, HashMap<Long, HashMap<Long, String>> instancesMap){
        mVendorDefinitionList = vendorDefinitionList;
        mVendorInventoryMap = vendorInventoryMap;
        mVendorCurrencyDefinedMap = vendorCurrencyDefinedMap;
        mStatsMap = statsMap;
        mSocketsMap = socketsMap;
        mInstancesMap = instancesMap;
    }

    @NonNull
    @Override
    public D2VendorListRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflatedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.d2_vendor_list_recyclerview_adapter_layout, viewGroup, false);
        mContext = inflatedView.getContext();
        return new D2VendorListRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2VendorListRecyclerAdapterViewHolder holder, int position) {
        // Either of two known placeholder paths means the vendor has no real banner, so a bundled
        // transparent drawable fills the slot instead of fetching the placeholder image.
        if (mVendorDefinitionList.get(position).getLargeIconUrl().equals("/img/misc/missing_icon_d2.png") || mVendorDefinitionList.get(position).getLargeIconUrl().equals("/img/misc/missing_icon.png")) {
            holder.mLargeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.transparent_21x6_vendor));
        } else {
            // The same drawable serves as the Picasso placeholder, so a recycled row doesn't keep
            // showing the previous vendor's banner while the new one loads.
            Picasso.with(mContext).load("https://www.bungie.net" + mVendorDefinitionList.get(position).getLargeIconUrl())
                    .placeholder(mContext.getResources().getDrawable(R.drawable.transparent_21x6_vendor))
                    .into(holder.mLargeIcon);
        }

        Picasso.with(mContext).load("https://www.bungie.net" + mVendorDefinitionList.get(position).getMapIconUrl()).into(holder.mMapIcon);
        holder.mVendorName.setText(mVendorDefinitionList.get(position).getVendorName());
        holder.mVendorSubtitleName.setText(mVendorDefinitionList.get(position).getSubtitleName());

        // A new listener is attached on each bind. It reads the holder's adapter position at tap
        // time rather than the bound position, so it follows the row if items move after binding.
        holder.mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vendorName = mVendorDefinitionList.get(holder.getAdapterPosition()).getVendorName();
                Long vendorHash = mVendorDefinitionList.get(holder.getAdapterPosition()).getVendorHash();
                HashMap<Integer, String> categoriesMap = mVendorDefinitionList.get(holder.getAdapterPosition()).getDisplayCategoriesMap();
                ArrayList<String> selectedItem = mVendorDefinitionList.get(holder.getAdapterPosition()).getFailureStringsList();
                // These argument keys must stay in step with wherever the dialog's arguments are
                // read; renaming one here means renaming it there.
                Bundle bundleToPass = new Bundle();
                bundleToPass.putString("vendor_detail_dialog_vendor_name", vendorName);
                bundleToPass.putLong("vendor_detail_dialog_vendor_hash", vendorHash);
                bundleToPass.putSerializable("vendor_detail_dialog_categories_map", categoriesMap);
                // A vendor hash absent from one of these maps yields null, and that null is what
                // gets stored under the key.
                bundleToPass.putSerializable("vendor_detail_dialog_vendor_inventory_map", mVendorInventoryMap.get(vendorHash));
                bundleToPass.putSerializable("vendor_detail_dialog_currency_map", mVendorCurrencyDefinedMap);
                // Despite the key name, this entry carries the vendor's failure strings list.
                bundleToPass.putSerializable("vendor_detail_dialog_selected_item", selectedItem);
                bundleToPass.putSerializable("vendor_detail_dialog_stats_map", mStatsMap.get(vendorHash));
                bundleToPass.putSerializable("vendor_detail_dialog_sockets_map", mSocketsMap.get(vendorHash));
                bundleToPass.putSerializable("vendor_detail_dialog_instances_map", mInstancesMap.get(vendorHash));

                // This cast throws ClassCastException if the captured Context is not an
                // AppCompatActivity.
                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                D2FragmentVendorDetailDialog vendorDetailDialog = new D2FragmentVendorDetailDialog();
                vendorDetailDialog.setArguments(bundleToPass);
                // Every tap creates and shows a fresh dialog, always under the same tag.
                vendorDetailDialog.show(fm, "Sample Fragment");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVendorDefinitionList.size();
    }
}
