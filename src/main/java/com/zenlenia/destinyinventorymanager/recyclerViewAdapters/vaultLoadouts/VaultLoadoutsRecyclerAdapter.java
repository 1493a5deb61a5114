/*
 * Shows vault loadout names as bold rows in the exotic tier colour and reports a tap on a name to
 * an optional listener. Each bind styles and fills the name, then attaches a click handler that
 * reads the name from the current list at the holder's live position. updateValues replaces the
 * whole list and redraws every row.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class VaultLoadoutsRecyclerAdapter extends RecyclerView.Adapter<VaultLoadoutsRecyclerAdapterViewHolder> {

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final Context mContext;
    /**
     * Not final because updateValues swaps it; the caller's list is kept by reference, not copied.
     */
    private ArrayList<String> mList;
    /**
     * Stays null until a listener is set; taps are then ignored.
     */
    private VaultLoadoutSelectionListener mVaultLoadoutSelectionListener;

    public VaultLoadoutsRecyclerAdapter(Context mContext, ArrayList<String> mList) {

        this.mContext = mContext;
        this.mList = mList;
    }

    /* Custom Listener Classes & Methods Setup */

    public interface VaultLoadoutSelectionListener {
        void onVaultLoadoutSelected(String loadoutName);
    }

    public void setVaultLoadoutSelectionListener(VaultLoadoutSelectionListener listener) {

        this.mVaultLoadoutSelectionListener = listener;
    }

    @NonNull
    @Override
    public VaultLoadoutsRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_vault_loadouts, parent, false);

        return new VaultLoadoutsRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VaultLoadoutsRecyclerAdapterViewHolder holder, int position) {

        setLoadoutName(holder, position);
        setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed in is null.
        return mList.size();
    }

    private void setLoadoutName(VaultLoadoutsRecyclerAdapterViewHolder holder, int position) {

        holder.mTextViewLoadoutName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewLoadoutName.setTextColor(ContextCompat.getColor(mContext, R.color.colorTierExotic));
        holder.mTextViewLoadoutName.setText(mList.get(position));
    }

    private void setOnClickListener(VaultLoadoutsRecyclerAdapterViewHolder holder) {

        // The lambda asks the holder for its position at click time instead of capturing position,
        // so it still finds the right name after rows move without a rebind.
        holder.mTextViewLoadoutName.setOnClickListener(view -> {

            // NO_POSITION (-1) while the holder is being removed or after notifyDataSetChanged
            // until the next layout pass; indexing the list with it would throw.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                String loadoutName = mList.get(holder.getAdapterPosition());

                if(mVaultLoadoutSelectionListener != null) {
                    mVaultLoadoutSelectionListener.onVaultLoadoutSelected(loadoutName);
                }
            }
        });
    }

    /**
     * Swaps in the new list and rebinds all rows through notifyDataSetChanged, with no per-item
     * change animations.
     */
    public void updateValues(ArrayList<String> newValues) {

        this.mList = newValues;

        notifyDataSetChanged();
    }
}
