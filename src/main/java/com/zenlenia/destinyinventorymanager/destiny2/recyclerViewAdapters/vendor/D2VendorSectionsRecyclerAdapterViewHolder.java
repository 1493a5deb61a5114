/*
 * Holds the section header text and the nested item list for one vendor section, looked up once
 * when the row is inflated so binding does not search the view tree again.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2VendorSectionsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    public TextView mSectionName;
    public RecyclerView mVendorSectionItems;

    public D2VendorSectionsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        this.mSectionName = itemView.findViewById(R.id.vendor_sections_recyclerview_section_name);
        this.mVendorSectionItems = itemView.findViewById(R.id.vendor_sections_recyclerview_nested_recyclerview);
    }
}
