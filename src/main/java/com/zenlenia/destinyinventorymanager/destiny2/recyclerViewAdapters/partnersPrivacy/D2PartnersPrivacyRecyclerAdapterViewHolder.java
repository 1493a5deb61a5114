/*
 * Holds the single partner-name text view of a privacy list row, looked up once when the row is
 * inflated so binding can set its text and click handling directly.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.partnersPrivacy;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2PartnersPrivacyRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView mPartnerName;

    public D2PartnersPrivacyRecyclerAdapterViewHolder(View view) {
        super(view);
        mPartnerName = view.findViewById(R.id.partners_privacy_recyclerview_adapter_name);
    }
}
