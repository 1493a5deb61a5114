/*
 * Lists a user's game profiles, one row per entry, showing platform logo, platform name, display
 * name and any cross-save platforms, and turns a tap into a profile choice. Outside account-switch
 * mode a tap goes straight to the registered DestinyProfileSelectionListener. In account-switch
 * mode the tap is first compared with the stored selection. Then getD2CharacterList asks the
 * Bungie.net profile endpoint whether the account has characters, and calls the listener only when
 * the list is non-empty. The isChecking flag is shared between the click handler and the request
 * callbacks, so only one check runs at a time.
 */
package com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.profileSelection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ProfileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D2ProfileSelectionRecyclerAdapter
		extends RecyclerView.Adapter<D2ProfileSelectionRecyclerAdapterViewHolder> {


	/**
	 * Backing list, indexed by adapter position both when binding rows and inside the click
	 * handler.
	 */
	private ArrayList<D2ProfileInfo> mValidProfilesList;
	/**
	 * Chooses the click path: true runs the stored-selection comparison and the network check,
	 * false calls the listener directly.
	 */
	private boolean isAccountSwitch;
	/**
	 * Taken from an inflated row in onCreateViewHolder; binding, toasts, preferences and the
	 * request queue all rely on it having been set there first.
	 */
	private Context mContext;
	/**
	 * Set when a character check starts and cleared on each failure path; while it is set, further
	 * taps only show a wait message. After a successful check it stays set.
	 */
	private boolean isChecking = false;
	private DestinyProfileSelectionListener mDestinyProfileSelectionListener;

	/**
	 * Receives the chosen membership type as a string, together with the membership id.
	 */
	public interface DestinyProfileSelectionListener {
		void onProfileSelected(String platformType, String membershipId);
	}

	public D2ProfileSelectionRecyclerAdapter(ArrayList<D2ProfileInfo> mValidProfilesList, boolean isAccountSwitch) {
		this.mValidProfilesList = mValidProfilesList;
		this.isAccountSwitch = isAccountSwitch;
	}

	public void setDestinyProfileSelectionListener(DestinyProfileSelectionListener mDestinyProfileSelectionListener){
		this.mDestinyProfileSelectionListener = mDestinyProfileSelectionListener;
	}

	@Override
	public D2ProfileSelectionRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View customView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.d2_profile_selection_recyclerview_layout, parent,false);
		mContext = customView.getContext();

		return new D2ProfileSelectionRecyclerAdapterViewHolder(customView);
	}

	@Override
	public void onBindViewHolder(@NonNull final D2ProfileSelectionRecyclerAdapterViewHolder holder, int position) {

		// The font is loaded from assets again on every bind.
		final Typeface helveticaNeue_CD_Roman = Typeface.createFromAsset(mContext.getAssets(), "fonts/helveticaNeueRoman.otf");

		holder.mPlatformNameText.setTypeface(helveticaNeue_CD_Roman, Typeface.BOLD);
		holder.mUserNameText.setTypeface(helveticaNeue_CD_Roman);
		holder.mCrossSavePrimaryText.setTypeface(helveticaNeue_CD_Roman);
		holder.mCrossSaveApplicablePlatformsText.setTypeface(helveticaNeue_CD_Roman, Typeface.ITALIC);

		// Codes 1 to 6 each pick a logo and a platform name; any other code leaves whatever logo
		// and name the row already shows.
		switch (mValidProfilesList.get(position).getOriginalMembershipType()){
			case 1:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.xbox_logo));
				holder.mPlatformNameText.setText("Xbox Live");
				break;
			case 2:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.playstation_logo));
				holder.mPlatformNameText.setText("PlayStation");
				break;
			case 3:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.steam_logo));
				holder.mPlatformNameText.setText("Steam");
				break;
			case 4:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.battlenet_logo));
				holder.mPlatformNameText.setText("Battle.net");
				break;
			case 5:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.stadia_logo));
				holder.mPlatformNameText.setText("Stadia");
				break;
			case 6:
				holder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.epic_logo));
				holder.mPlatformNameText.setText("Epic");
				break;
				default:
					break;
		}


		String displayName = mValidProfilesList.get(position).getDisplayName();
		// Entries whose display name equals this marker string keep whatever name text the row
		// already has.
		if (!displayName.equals("no_data_for_vault_app")){
			holder.mUserNameText.setText(displayName);
		}

		// The primary cross-save label is hidden on every row.
		holder.mCrossSavePrimaryText.setVisibility(View.GONE);

		ArrayList<Integer> applicableMembershipTypesList = mValidProfilesList.get(position).getApplicableMembershipTypesList();

		// Only profiles linked to more than one platform get the cross-save line; for example,
		// types [3, 1] give the header, the name for 3, a comma, then the name for 1.
		if(applicableMembershipTypesList.size() > 1){

			String applicablePlatformsText = "Cross Save between:\n";
			for (int i = 0; i < applicableMembershipTypesList.size(); i++){

				if (i == 0){

					applicablePlatformsText = applicablePlatformsText + getPlatformNameFromType(applicableMembershipTypesList.get(i));

				}else {

					applicablePlatformsText = applicablePlatformsText + ", " + getPlatformNameFromType(applicableMembershipTypesList.get(i));

				}
			}
			holder.mCrossSaveApplicablePlatformsText.setText(applicablePlatformsText);

		}else {
			holder.mCrossSaveApplicablePlatformsText.setVisibility(View.GONE);
		}

		holder.mMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The position is read at tap time with getAdapterPosition rather than taken from
				// the bound position, so the row's current entry is used.
				Integer membershipType = mValidProfilesList.get(holder.getAdapterPosition()).getOriginalMembershipType();
				String membershipId = mValidProfilesList.get(holder.getAdapterPosition()).getMembershipId();

				if (isAccountSwitch) {
					SharedPreferences preferences = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
					// Defaults are -1 for the platform, an empty token and game 1, so with nothing
					// stored the already-active check can never match.
					int selectedPlatform = preferences.getInt("selected_account", -1);
					String accessToken = preferences.getString("access_token", "");
					int selectedGame = preferences.getInt("gameNo", 1);

					// Picking the platform that is already active while game 2 is stored only
					// shows a message; no request is sent.
					if (membershipType == selectedPlatform && selectedGame == 2) {
						Toast.makeText(mContext, "You are already on your " + getPlatformNameFromType(membershipType) + " Destiny 2 account.",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!isChecking) {
							isChecking = true;
							getD2CharacterList(membershipType.toString(), membershipId, accessToken);
						} else {
							Toast.makeText(mContext, "Please wait for the request to finalize.", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (mDestinyProfileSelectionListener != null) {
						mDestinyProfileSelectionListener.onProfileSelected(membershipType.toString(), membershipId);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mValidProfilesList.size();
	}

	/**
	 * Maps the same codes 1 to 6 used in onBindViewHolder to names; any other code gets a generic
	 * label.
	 */
	private String getPlatformNameFromType(Integer type){

		String platformName;

		switch (type){
			case 1:
				platformName = "Xbox Live";
				break;
			case 2:
				platformName = "PlayStation";
				break;
			case 3:
				platformName = "Steam";
				break;
			case 4:
				platformName = "Battle.net";
				break;
			case 5:
				platformName = "Stadia";
				break;
			case 6:
				platformName = "Epic";
				break;
				default:
					platformName = "New Platform";
					break;
		}

		return platformName;
	}


	/**
	 * Fetches the profile component for the account and forwards the selection only when it lists
	 * at least one character id. Every failure shows a toast and clears isChecking so the user can
	 * tap again. The request runs asynchronously, so this method returns before any result
	 * arrives.
	 */
	public void getD2CharacterList(final String membershipType, final String membershipId, final String accessToken){

		Toast.makeText(mContext, "Checking character info...", Toast.LENGTH_SHORT).show();

		// A new request queue is built for each call.
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);

		// Both path parts come straight from the tapped entry; the query asks only for the profile
		// component.
		String url = "https://www.bungie.net/Platform/Destiny2/" + membershipType + "/Profile/" + membershipId + "/?components=100";

		JsonObjectRequest characterIdRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The body's ErrorStatus decides success; any status other than Success is
					// reported as no characters or maintenance.
					if (response.getString("ErrorStatus").equals("Success")){
						// A missing key anywhere along Response.profile.data.characterIds throws
						// JSONException and ends in the catch below.
						JSONObject listCharactersResponse = response.getJSONObject("Response");
						JSONObject profile = listCharactersResponse.getJSONObject("profile");
						JSONObject profile_data = profile.getJSONObject("data");
						JSONArray mCharactersList = profile_data.getJSONArray("characterIds");

						// An empty id array means the profile answered but holds no characters.
						if (mCharactersList != null && mCharactersList.length() > 0){
						if (mDestinyProfileSelectionListener != null){
							mDestinyProfileSelectionListener.onProfileSelected(membershipType, membershipId);
						}
						} else {
							Toast.makeText(mContext, "No characters are found for the given account.", Toast.LENGTH_LONG).show();
							isChecking = false;
						}
					}else {
						Toast.makeText(mContext, "No characters are found for the given account. This might also happen if Destiny 2 is under maintenance.", Toast.LENGTH_LONG).show();
						isChecking = false;
					}
				} catch (JSONException e) {
					Toast.makeText(mContext, "Request failed, please try again. This might happen if Destiny 2 is under maintenance.", Toast.LENGTH_LONG).show();
					isChecking = false;
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("SERKAN", "getD2CharacterList() failed. Volley error.");
				error.printStackTrace();

				Toast.makeText(mContext, "Request failed, please try again. This might happen if Destiny 2 is under maintenance.", Toast.LENGTH_LONG).show();
				isChecking = false;
			}
		}){
			@NonNull
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Every request carries the app's API key and the stored access token as a bearer
				// credential; an empty stored token still sends the Bearer prefix.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("X-API-Key", "YOUR_BUNGIE_API_KEY");
				headers.put("Authorization", "Bearer " + accessToken);
				return headers;
			}
		};

		requestQueue.add(characterIdRequest);

	}


}
