/*
 * Feeds one item bucket's list of items into a RecyclerView, with one icon cell per item. Binding
 * loads the icon from bungie.net, picks a border by grid completion, and shows the light level
 * only when it is not -1. A tap forwards the bucket name and the item to the registered listener.
 * A long press on an item that has a light level and is not a Vehicle stores it as the selected
 * item in CharacterInfoSingleton, requests its details through DestinyApiCallObject and opens
 * FragmentItemAllDetail.
 */
package com.zenlenia.destinyinventorymanager.loadoutObjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.FragmentItemAllDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LoadoutItemSelectionRecyclerAdapter extends RecyclerView.Adapter<LoadoutItemSelectionRecyclerViewHolder> {

	/**
	 * Callback for a tapped cell; it receives the bucket name this adapter was built with, plus
	 * the tapped item.
	 */
	public interface LoadoutItemSelectedListener {
		void onLoadoutItemSelected(String itemBucket, ItemCompleteObject selectedItem);
	}

	// vars
	private List<ItemCompleteObject> mList;
	private Context mContext;
	private String mItemBucketName; // the name of the item bucket that this adapter is containing
	private LoadoutItemSelectedListener mListener;

	// contructor
	public LoadoutItemSelectionRecyclerAdapter(List<ItemCompleteObject> pList, Context pContext, String pItemBucketName) {
		mList = pList;
		mContext = pContext;
		mItemBucketName = pItemBucketName;
		// Until setLoadoutItemSelectedListener is called, taps do nothing, because the click
		// handler checks for null.
		mListener = null;
	}

	public void setLoadoutItemSelectedListener(LoadoutItemSelectedListener pListener) {
		mListener = pListener;
	}

	@Override
	public LoadoutItemSelectionRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflated with attachToRoot false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loadout_item_selection_layout, viewGroup, false);
		LoadoutItemSelectionRecyclerViewHolder viewHolder = new LoadoutItemSelectionRecyclerViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final LoadoutItemSelectionRecyclerViewHolder holder, int position) {
		final CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

		// get the saved access token from sharedpreferences
		SharedPreferences sp = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		// Read again on each bind; a missing token gives the empty string, which is passed
		// unchanged to the detail request.
		final String access_token = sp.getString("access_token", "");

		// load item icon
		Picasso.with(mContext).load("https://www.bungie.net" + mList.get(position).getIconUrl()).into(holder.mItemIcon);

		// set the border on the icon for complete or not complete
		if (mList.get(position).isGridComplete()) {
			holder.mItemIcon.setBackgroundResource(R.drawable.border_complete);
		} else {
			holder.mItemIcon.setBackgroundResource(R.drawable.border_not_complete);
		}

		// check what the light level is set to.
		// set light level if it is not -1
		// otherwise, make the text not visible
		if (mList.get(position).getLightLevel() != -1) {
			// getLightLevel returns an object, since toString is called on it, so the check above
			// unboxes it before comparing with -1.
			holder.mLightLevel.setText(mList.get(position).getLightLevel().toString());
			holder.mLightLevel.setVisibility(View.VISIBLE);
		} else {
			holder.mLightLevel.setVisibility(View.GONE);
		}


		// onClick for image icon
		holder.mItemIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// just pass the item and bucketName on to the listener
				if (mListener != null) {
					// The position is read at click time with getAdapterPosition, not the
					// bind-time position, so it follows items that moved since binding.
					mListener.onLoadoutItemSelected(mItemBucketName, mList.get(holder.getAdapterPosition()));
				}
			}
		});

		// onLongClick for image icon
		holder.mItemIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Items with no light level (-1) and vehicles get no detail popup, yet the long
				// press is still consumed below.
				if ((mList.get(holder.getAdapterPosition()).getLightLevel() != -1) &&
						!mList.get(holder.getAdapterPosition()).getItemTypeName().equals("Vehicle")) {
					characterInfo.setSelectedItem(mList.get(holder.getAdapterPosition()));
					// An item without its own character id falls back to the id of the character
					// at the singleton's selected index in its character list.
					String charId = mList.get(holder.getAdapterPosition()).getCharacterId() == null ? characterInfo.getCharacterList().get(characterInfo.getSelectedCharacter()).getCharacterId() :
						mList.get(holder.getAdapterPosition()).getCharacterId();
					// The request and the dialog both start here; the fragment is built with no
					// arguments, so the item reaches it only through setSelectedItem above.
					new DestinyApiCallObject(mContext).getSpecificItemDetails(characterInfo.getMembershipType(), characterInfo.getMembershipId(),
							charId, mList.get(holder.getAdapterPosition()).getItemId(), access_token);
					// This cast requires the adapter to have been built with an AppCompatActivity
					// as its context; any other context throws ClassCastException here.
					AppCompatActivity acitivity = (AppCompatActivity) mContext;
					FragmentManager fm = acitivity.getSupportFragmentManager();
					DialogFragment itemDetailFrag = new FragmentItemAllDetail();
					itemDetailFrag.show(fm, "Sample Fragment");
				}
				// Returning true consumes every long press, so no ordinary click fires after it.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
}
