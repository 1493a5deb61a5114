/*
 * Caches the single loadout-name TextView of a vault loadout row, looked up once when the holder
 * is created so rebinding needs no view search.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vaultLoadouts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class VaultLoadoutsRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    /* View Look Ups */
    public TextView mTextViewLoadoutName;

    public VaultLoadoutsRecyclerAdapterViewHolder(@NonNull View itemView) {
        super(itemView);

        mTextViewLoadoutName = itemView.findViewById(R.id.text_view_vault_loadout_name);
    }
}
