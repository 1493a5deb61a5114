/*
 * Shows a list of loadout identifiers, drawing each row as text or as an image according to one
 * mode index fixed at construction, and reports taps through an optional listener.
 * onCreateViewHolder inflates a row into LoadoutIdentifierRecyclerAdapterViewHolder, and
 * onBindViewHolder fills it with setIdentifiers and wires the tap with setClickListener. The list
 * is held by reference, so its size and entries are read at bind and at tap time.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutIdentifierInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class LoadoutIdentifierRecyclerAdapter extends RecyclerView.Adapter<LoadoutIdentifierRecyclerAdapterViewHolder> {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Optional and read at tap time, so it can be set or replaced after the adapter is attached;
     * while it is null, taps are ignored.
     */
    private LoadoutIdentifierUpdateListener mLoadoutIdentifierUpdateListener;
    private final Context mContext;
    /**
     * Sets the style of every row: 0 shows the identifier as text, 1 and 2 load it as an image,
     * and any other value sets neither view.
     */
    private final int mIdentifierIndex;
    private final ArrayList<LoadoutIdentifierInfo> mList;

    public LoadoutIdentifierRecyclerAdapter(Context context, int identifierIndex, ArrayList<LoadoutIdentifierInfo> list) {
        mContext = context;
        mIdentifierIndex = identifierIndex;
        mList = list;
    }

    public void setLoadoutIdentifierUpdateListener(LoadoutIdentifierUpdateListener listener) {
        mLoadoutIdentifierUpdateListener = listener;
    }

    @NonNull
    @Override
    public LoadoutIdentifierRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_loadout_identifiers, parent, false);
        LoadoutIdentifierRecyclerAdapterViewHolder viewHolder = new LoadoutIdentifierRecyclerAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LoadoutIdentifierRecyclerAdapterViewHolder holder, int position) {
        setIdentifiers(holder, position);
        setClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setIdentifiers(LoadoutIdentifierRecyclerAdapterViewHolder holder, int position) {
        String identifier = mList.get(position).getIdentifier();
        // mIdentifierIndex never changes, so every recycled holder takes the same branch here and
        // the view this branch skips never needs resetting.
        switch (mIdentifierIndex) {
            case 0:
                holder.mTextViewIdentifierName.setTypeface(mCommonFunctions.getRegularFont(mContext));
                holder.mTextViewIdentifierName.setText(identifier);
                holder.mTextViewIdentifierName.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                mCommonFunctions.loadImageWithPlaceholder(mContext, identifier, holder.mImageViewIdentifierIcon, R.drawable.transparent_placeholder_96x96);
                holder.mImageViewIdentifierIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setClickListener(LoadoutIdentifierRecyclerAdapterViewHolder holder) {
        holder.mFrameLayoutIdentifierMain.setOnClickListener(view -> {
            // The position is read at tap time, not captured at bind, so a row that has moved
            // since binding still maps to its current entry. NO_POSITION means the row is being
            // removed or is not yet laid out, and using it to index mList would throw.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (mLoadoutIdentifierUpdateListener != null) {
                    mLoadoutIdentifierUpdateListener.onLoadoutIdentifierSelected(mList.get(holder.getAdapterPosition()));
                }
            }
        });
    }


    public interface LoadoutIdentifierUpdateListener {
        void onLoadoutIdentifierSelected(LoadoutIdentifierInfo loadoutIdentifierInfo);
    }

}
