/*
 * Caches the one text view of a loadout-name row, found by id once, so each bind only sets its
 * text, style and click handler.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class D2LoadoutNamesRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView mCharNewSetTextView;

    public D2LoadoutNamesRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);

        mCharNewSetTextView = itemView.findViewById(R.id.loadout_char_new_set_text_view);
    }
}
