/*
 * Lists one character's saved loadouts by name. Tapping a name opens the loadout creation screen
 * for that existing loadout. The intent carries the loadout name, the character index, the
 * loadout's character id and an existing-set flag, and uses request code 83 so the result returns
 * to the launching activity. When the row's context is not directly an Activity, getActivity walks
 * the wrapper chain to find one.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.activities.D2LoadoutCreationActivity;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadOutSaveObject;

import java.util.List;

public class D2LoadoutNamesRecyclerAdapter extends RecyclerView.Adapter<D2LoadoutNamesRecyclerViewHolder> {
    private List<D2LoadOutSaveObject> mLoadoutNamesList;
    private Context mContext;
    /**
     * The same index is put on the intent for every row.
     */
    private int mCharacterIndex;

    public D2LoadoutNamesRecyclerAdapter(List<D2LoadOutSaveObject> list, Context context, int index) {
        mLoadoutNamesList = list;
        mContext = context;
        mCharacterIndex = index;
    }

    @NonNull
    @Override
    public D2LoadoutNamesRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d2_loadout_names_recyclerview_adapter_layout, parent, false);
        return new D2LoadoutNamesRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final D2LoadoutNamesRecyclerViewHolder holder, int position) {
        holder.mCharNewSetTextView.setText(mLoadoutNamesList.get(position).getLoadoutName());
        // The colour, size and bold style are applied again on each bind, so a recycled row always
        // looks the same.
        holder.mCharNewSetTextView.setTextColor(mContext.getResources().getColor(R.color.item_color_exotic));
        holder.mCharNewSetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        holder.mCharNewSetTextView.setTypeface(Typeface.DEFAULT_BOLD);

        holder.mCharNewSetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), D2LoadoutCreationActivity.class);
                // The row is read by its current adapter position, so a shifted list still opens
                // the loadout that was tapped.
                intent.putExtra("loadout_name", mLoadoutNamesList.get(holder.getAdapterPosition()).getLoadoutName());
                intent.putExtra("loadout_character_index", mCharacterIndex);
                intent.putExtra("character_id", mLoadoutNamesList.get(holder.getAdapterPosition()).getCharacterId());
                intent.putExtra("isExistingSet", true);

                // The direct cast throws when the view's context is a wrapper around the activity.
                // The catch logs the exception and retries with the activity found by unwrapping.
                try {
                    ((Activity) view.getContext()).startActivityForResult(intent, 83);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    getActivity(view).startActivityForResult(intent, 83);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLoadoutNamesList.size();
    }

    /**
     * Steps through getBaseContext until it reaches an Activity, or returns null once the context
     * is no longer a ContextWrapper. For example, a theme wrapper around an activity fails the
     * first check, and its base context is the activity, which is returned.
     */
    private Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
