/*
 * Lists partner names and opens each partner's privacy policy in a browser when its name is
 * tapped. A flag fixed at construction picks which of two lists backs the adapter, ad providers or
 * technology partners. Every method reads only the list that flag selects, so the other list is
 * never touched.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.partnersPrivacy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CommentInfo;
import com.google.ads.consent.AdProvider;

import java.util.ArrayList;
import java.util.List;

public class D2PartnersPrivacyRecyclerAdapter extends RecyclerView.Adapter<D2PartnersPrivacyRecyclerAdapterViewHolder> {

    private List<AdProvider> mAdPartnersList;
    private ArrayList<CommentInfo> mTechnologyPartnersList;
    private Context mContext;
    private boolean isAdPartners;

    /**
     * The context must be able to start activities, since each tap launches an ACTION_VIEW intent
     * through it.
     */
    public D2PartnersPrivacyRecyclerAdapter(List<AdProvider> adPartnersList, ArrayList<CommentInfo> technologyPartnersList, Context context, boolean adPartnersBoolean) {
        mAdPartnersList = adPartnersList;
        mTechnologyPartnersList = technologyPartnersList;
        mContext = context;
        isAdPartners = adPartnersBoolean;
    }

    @Override
    public D2PartnersPrivacyRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_partners_privacy_recyclerview_layout, parent, false);
        D2PartnersPrivacyRecyclerAdapterViewHolder viewHolder = new D2PartnersPrivacyRecyclerAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull D2PartnersPrivacyRecyclerAdapterViewHolder holder, int position) {

        if (isAdPartners) {
            holder.mPartnerName.setText(mAdPartnersList.get(position).getName());
            holder.mPartnerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is read at tap time, so the link matches the row even
                    // after items move.
                    String privacyPolicyLink = mAdPartnersList.get(holder.getAdapterPosition()).getPrivacyPolicyUrlString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // For technology partners the display name comes from the user name field, and the
            // policy link comes from the message field of each entry.
            holder.mPartnerName.setText(mTechnologyPartnersList.get(position).getUserName());
            holder.mPartnerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message text is parsed as a URI exactly as stored, and whichever
                    // activity handles ACTION_VIEW for it is started.
                    String privacyPolicyLink = mTechnologyPartnersList.get(holder.getAdapterPosition()).getMessage();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink));
                    mContext.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the same flag as binding, so the row count always matches the list
        // that onBindViewHolder indexes.
        if (isAdPartners)
            return mAdPartnersList.size();
        else
            return mTechnologyPartnersList.size();
    }
}
