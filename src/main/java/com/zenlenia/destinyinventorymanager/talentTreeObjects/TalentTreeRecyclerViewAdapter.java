/*
 * Binds node objects to icon cells and writes the tapped node's name and description into three
 * views of the hosting screen, passed in through the constructor. The detail layout stays in
 * whatever state the caller left it until the first tap makes it visible. Each later tap
 * overwrites the same two TextViews.
 */
package com.zenlenia.destinyinventorymanager.talentTreeObjects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
The talent grid of a Destiny 1 item: one icon per node, the activated ones in full color.
Tapping a node shows its name and description below the grid.
*/
public class TalentTreeRecyclerViewAdapter extends RecyclerView.Adapter<TalentTreeRecyclerViewHolder> {
	// vars
	private List<NodeInfoObject> mNodeList;
	/**
	 * Views outside the list, shared by every cell; the adapter only writes to them and never
	 * hides them.
	 */
	private TextView mNodeName;
	private TextView mNodeText;
	private LinearLayout mNodeLayout;

	// constructor
	public TalentTreeRecyclerViewAdapter(List<NodeInfoObject> pNodeList, TextView pNodeName, TextView pNodeText, LinearLayout pNodeLayout) {
		mNodeList = pNodeList;
		mNodeName = pNodeName;
		mNodeText = pNodeText;
		mNodeLayout = pNodeLayout;
	}

	@Override
	public TalentTreeRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_tree_recyclerview_layout, parent, false);
		return new TalentTreeRecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TalentTreeRecyclerViewHolder holder, int position) {
		final NodeInfoObject node = mNodeList.get(position);

		// Icon paths are relative, so the host is added in front.
		Picasso.with(holder.itemView.getContext()).load("https://www.bungie.net" + node.getIconUrl()).into(holder.mTalentTreeIcon);
		// nodes not activated are faded
		holder.mTalentTreeIcon.setAlpha(node.isActivated() ? 1f : 0.4f);

		// A new listener is set on every bind, so a recycled holder reports the node it now shows
		// and not an earlier one.
		holder.mTalentTreeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNodeName.setText(node.getNodeStepName());
				mNodeText.setText(node.getNodeStepDescription());
				mNodeLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mNodeList.size();
	}
}
