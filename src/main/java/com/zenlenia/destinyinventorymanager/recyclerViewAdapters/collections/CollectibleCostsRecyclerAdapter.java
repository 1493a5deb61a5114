/*
 * Shows one row per currency cost of a collectible, with an icon loaded by URL, the currency name,
 * and an "owned / required" value. Each CollectibleCurrencyInfo in the list is bound into a
 * CollectibleCostsRecyclerViewHolder. The owned figure is green when it meets the requirement and
 * red otherwise, and the required figure follows in white.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleCurrencyInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CollectibleCostsRecyclerAdapter extends RecyclerView.Adapter<CollectibleCostsRecyclerViewHolder>
{
    //***DIALOG FRAGMENT MEMBER VARIABLES
    private final Context mContext;

    //***OTHER MEMBER VARIABLES
    private final ArrayList<CollectibleCurrencyInfo> mList;

    //***HELPER MEMBER VARIABLES
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //CONSTRUCTOR
    public CollectibleCostsRecyclerAdapter(Context context, ArrayList<CollectibleCurrencyInfo> list)
    {
        mContext = context;
        // The list reference is kept as given, so later changes by the caller appear only after
        // the adapter is notified.
        mList = list;
    }

    @NonNull
    @Override
    public CollectibleCostsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        // Inflates with attachToRoot false so RecyclerView can attach the row itself; the view
        // type is not used because every row shares one layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_collectible_costs, viewGroup, false);
        return new CollectibleCostsRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectibleCostsRecyclerViewHolder holder, int i)
    {
        // Both parts are set on every bind because holders are reused for other positions.
        setCostIcon(holder, i);
        setCostNameAndValue(holder, i);
    }

    @Override
    public int getItemCount() { return mList.size(); }

    private void setCostIcon(CollectibleCostsRecyclerViewHolder holder, int i)
    {
        mCommonFunctions.loadImageWithPlaceholder(mContext, mList.get(i).getCurrencyIconUrl(), holder.mImageViewCostIcon, R.drawable.transparent_placeholder_96x96);
    }

    private void setCostNameAndValue(CollectibleCostsRecyclerViewHolder holder, int i)
    {
        holder.mTextViewCostName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewCostValue.setTypeface(mCommonFunctions.getRegularFont(mContext));

        holder.mTextViewCostName.setText(mList.get(i).getCurrencyName());

        // Owned equal to required still counts as met, so 2000 owned against 2000 required shows
        // green.
        int color = mList.get(i).getOwnedQuantity() >= mList.get(i).getRequiredQuantity() ? R.color.colorToastGreen : R.color.colorToastRed;

        // Grouping separators and at most two decimals follow the default locale, e.g. 1234.5
        // becomes "1,234.5" and 1500 becomes "1,500".
        DecimalFormat f = new DecimalFormat("#,###.##");
        String owned = f.format(mList.get(i).getOwnedQuantity());
        String required = f.format(mList.get(i).getRequiredQuantity());

        // The owned text is set first and the separator and required value are appended, so the
        // TextView keeps both colour spans.
        Spannable requiredSpan = new SpannableString(owned);
        requiredSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, color)), 0, requiredSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTextViewCostValue.setText(requiredSpan);

        // With 1500 owned and 2000 required the row reads "1,500" in red followed by " / 2,000" in
        // white.
        Spannable ownedSpan = new SpannableString(" / " + required);
        ownedSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorWhite)), 0, ownedSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mTextViewCostValue.append(ownedSpan);
    }
}
