/*
 * Shows one row per faction with its icon, level, names, a level-up hint and a reputation bar. The
 * list is fixed at construction. The context comes from an inflated row, so onCreateViewHolder
 * must run before binding, which RecyclerView ensures by creating holders before it binds them.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.progress;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.squareup.picasso.Picasso;

import java.util.List;

public class D2ProgressRecyclerAdapter extends RecyclerView.Adapter<D2ProgressRecyclerAdapterViewHolder> {


	private List<FactionDefinition> mFactionList;
	private Context mContext;

	public D2ProgressRecyclerAdapter(List<FactionDefinition> mFactionList) {
		this.mFactionList = mFactionList;
	}

	@Override
	public D2ProgressRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rootView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.d2_progress_recyclerview_adapter_layout, parent,false);
		mContext = rootView.getContext();
		return new D2ProgressRecyclerAdapterViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(@NonNull D2ProgressRecyclerAdapterViewHolder holder, int position) {

		// The icon path is relative, so it is appended to the Bungie.net host; a failed load shows
		// a blank placeholder.
		Picasso.with(mContext)
				.load("https://www.bungie.net" + mFactionList.get(position).getFactionIconUrl())
				.error(R.drawable.blank_white_96x96)
				.into(holder.mFactionIcon);

		holder.mFactionLevel.setText(mFactionList.get(position).getFactionLevel().toString());
		holder.mFactionVendorPrivateName.setText(mFactionList.get(position).getFactionPrivateVendorName());
		holder.mFactionName.setText(mFactionList.get(position).getFactionName());

		// Both branches set visibility, so a recycled row never keeps the previous faction's hint.
		if (mFactionList.get(position).canFactionLevel()){
			holder.mFactionCanLevelUpText.setVisibility(View.VISIBLE);
		}else {
			holder.mFactionCanLevelUpText.setVisibility(View.GONE);
		}

		// Stretches the bar to five times its height and tints its fill with the accent color.
		holder.mFactionProgressBar.setScaleY(5f);
		holder.mFactionProgressBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorAccent),
				android.graphics.PorterDuff.Mode.SRC_IN);
		// The bar's maximum is the reputation needed, so progress is drawn as a fraction of it.
		holder.mFactionProgressBar.setMax(mFactionList.get(position).getFactionReputationRequired());

		// Animated progress needs API 24 (N) or later; older devices set the value without
		// animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			holder.mFactionProgressBar.setProgress(mFactionList.get(position).getFactionProgress(), true);
		}else {
			holder.mFactionProgressBar.setProgress(mFactionList.get(position).getFactionProgress());
		}

		String progress_in_text = mFactionList.get(position).getFactionProgress().toString() +
				"/" + mFactionList.get(position).getFactionReputationRequired().toString();

		holder.mFactionProgressInText.setText(progress_in_text);

		// For example, 1200/3000 gives 0.4 and white text, while 1500/3000 gives 0.5 and black
		// text. A required value of 0 yields Infinity or NaN, and both take the black branch.
		Double mSurpassedRatio = mFactionList.get(position).getFactionProgress().doubleValue() /
				mFactionList.get(position).getFactionReputationRequired().doubleValue();

		if (mSurpassedRatio <= 0.4){
			holder.mFactionProgressInText.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
		}else {
			holder.mFactionProgressInText.setTextColor(mContext.getResources().getColor(R.color.black));
		}


	}

	@Override
	public int getItemCount() {
		return mFactionList.size();
	}
}
