/*
 * Caches the views of one perk node cell: its clickable container, the node icon, an optional
 * recommended marker and a random-rolls label. The adapter inflates one of two layouts, and
 * findViewById returns null for an id missing from the inflated layout, so the recommended marker
 * may be null.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;

public class WeaponsArmorV1ChildRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mRelativeLayoutNodeMain;
    public ImageView mImageViewNodeIcon;
    public ImageView mImageViewRecommendedIcon;
    public TextView mTextViewRandomRolls;

    public WeaponsArmorV1ChildRecyclerViewHolder(@NonNull View view) {
        super(view);

        mRelativeLayoutNodeMain = view.findViewById(R.id.relative_layout_weapons_armor_v1_child_main);
        mImageViewNodeIcon = view.findViewById(R.id.image_view_weapons_armor_v1_child_node_icon);
        mImageViewRecommendedIcon = view.findViewById(R.id.image_view_weapons_armor_v1_child_recommended_icon);
        mTextViewRandomRolls = view.findViewById(R.id.text_view_weapons_armor_v1_random_rolls);
    }
}
