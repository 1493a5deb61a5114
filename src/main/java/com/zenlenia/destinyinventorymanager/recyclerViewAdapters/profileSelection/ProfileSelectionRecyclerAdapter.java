/*
 * Shows one row per Destiny profile with a platform logo, a bold platform name, the display name
 * and, for profiles linked to more than one platform, an italic list of those platforms. A row
 * click reads the profile's membership type and id from the row's position at the moment of the
 * click. In the plain case the pair goes straight to the registered listener. In account-switch
 * mode the profile already in use is refused with a toast; for any other profile LoginCalls is
 * asked for its characters, and the pair reaches the listener only on a success result, with
 * isChecking allowing one request at a time.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.profileSelection;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ProfileInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class ProfileSelectionRecyclerAdapter extends RecyclerView.Adapter<ProfileSelectionRecyclerAdapterViewHolder> {

    /// Variables
    private final CommonFunctions mCommonFunctions;
    /**
     * Profiles shown in row order; binding and click handling index into it by position, so its
     * size is the item count.
     */
    private final ArrayList<ProfileInfo> mValidProfilesList;
    /**
     * Fixed at construction; when true, a click refuses the profile whose type matches the stored
     * membership type and checks characters through the API before notifying the listener.
     */
    private final boolean isAccountSwitch;
    /**
     * Taken from the first inflated row in onCreateViewHolder, which RecyclerView always runs
     * before any bind, so the bind helpers and click handlers can use it for fonts, drawables and
     * toasts.
     */
    private Context mContext;
    /**
     * True while a character request is outstanding; it is set just before getCharacters and
     * cleared in its result callback, so repeat taps in the meantime only show a wait toast.
     */
    private boolean isChecking = false;

    /// Listener
    private DestinyProfileSelectionListener mDestinyProfileSelectionListener;

    /// Main Methods
    /// Constructor
    public ProfileSelectionRecyclerAdapter(ArrayList<ProfileInfo> validProfilesList, boolean isAccountSwitchArgument) {
        mCommonFunctions = new CommonFunctions();
        mValidProfilesList = validProfilesList;
        isAccountSwitch = isAccountSwitchArgument;
    }

    /// Add the listener
    public void setDestinyProfileSelectionListener(DestinyProfileSelectionListener destinyProfileSelectionListener) {
        // Optional; if no listener is set, clicks that would select a profile end without any
        // further effect.
        mDestinyProfileSelectionListener = destinyProfileSelectionListener;
    }

    @NonNull
    @Override
    public ProfileSelectionRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        /// Inflate the layout
        View inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_profile_selection, viewGroup, false);
        /// Context
        mContext = inflatedView.getContext();
        return new ProfileSelectionRecyclerAdapterViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileSelectionRecyclerAdapterViewHolder viewHolder, int i) {
        // Each helper reads the same list index i, while the click listener instead reads the
        // adapter position when it is tapped.
        setPlatformLogoAndName(viewHolder, i);
        setUserName(viewHolder, i);
        setApplicablePlatformNames(viewHolder, i);
        setClickListener(viewHolder);
    }

    @Override
    public int getItemCount() {
        return mValidProfilesList.size();
    }

    /// Functions
    /// Set the logo of the correct platform
    private void setPlatformLogoAndName(@NonNull ProfileSelectionRecyclerAdapterViewHolder viewHolder, int i) {
        viewHolder.mPlatformNameText.setTypeface(mCommonFunctions.getRegularFont(mContext), Typeface.BOLD);
        // Cases 1 to 6 each set a logo and a name; any other type sets neither view.
        switch (mValidProfilesList.get(i).getOriginalMembershipType()) {
            case 1:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_xbox));
                viewHolder.mPlatformNameText.setText("Xbox");
                break;
            case 2:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_playstation));
                viewHolder.mPlatformNameText.setText("PlayStation");
                break;
            case 3:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_steam));
                viewHolder.mPlatformNameText.setText("Steam");
                break;
            case 4:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_battlenet));
                viewHolder.mPlatformNameText.setText("Battle.net");
                break;
            case 5:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_stadia));
                viewHolder.mPlatformNameText.setText("Stadia");
                break;
            case 6:
                viewHolder.mPlatformLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.platform_epic));
                viewHolder.mPlatformNameText.setText("Epic");
        }
    }

    /// Set the user name of the correct platform
    private void setUserName(@NonNull ProfileSelectionRecyclerAdapterViewHolder viewHolder, int i) {
        viewHolder.mUserNameText.setTypeface(mCommonFunctions.getRegularFont(mContext));
        String currentUserName = mValidProfilesList.get(i).getDisplayName();
        // The name is shown only when it differs from the marker value "not_found".
        if (!currentUserName.equals("not_found")) {
            viewHolder.mUserNameText.setText(currentUserName);
        }
    }

    /// Set the display text for cross save if it should be set
    private void setApplicablePlatformNames(@NonNull ProfileSelectionRecyclerAdapterViewHolder viewHolder, int i) {
        viewHolder.mCrossSaveApplicablePlatformsText.setTypeface(mCommonFunctions.getRegularFont(mContext), Typeface.ITALIC);
        ArrayList<Integer> applicableMembershipTypes = mValidProfilesList.get(i).getApplicableMembershipTypesList();

        /// Check if the current profile is cross save and limit the visibility
        if (applicableMembershipTypes.size() > 1) {
            /// Create the string to display over multiple lines.
            StringBuilder applicableMembershipTypesAsStringBuilder = new StringBuilder("Cross Save between:\n");
            // Joins platform names with ", " after the header; e.g. types [3, 1] give "Cross Save
            // between:\nSteam, Xbox", and an unrecognised type appears as "New Platform".
            for (int j = 0; j < applicableMembershipTypes.size(); j++) {
                if (j == 0) {
                    applicableMembershipTypesAsStringBuilder.append(getPlatformNameFromType(applicableMembershipTypes.get(j)));
                }
                else {
                    applicableMembershipTypesAsStringBuilder.append(", ").append(getPlatformNameFromType(applicableMembershipTypes.get(j)));
                }
            }

            /// Set the text
            viewHolder.mCrossSaveApplicablePlatformsText.setText(applicableMembershipTypesAsStringBuilder.toString());
        }
        else {
            // One platform, or an empty list, means no cross save, so the line is removed from the
            // layout.
            viewHolder.mCrossSaveApplicablePlatformsText.setVisibility(View.GONE);
        }
    }

    /// Set the adapter click listener that checks the account through the API or notifies the listener
    private void setClickListener(@NonNull ProfileSelectionRecyclerAdapterViewHolder viewHolder) {
        viewHolder.mMainLayout.setOnClickListener(v -> {
            // NO_POSITION occurs while a row is being removed or the data has just changed, when
            // indexing the list would not match the tapped row.
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Both values come from the position at click time rather than the bind index, so
                // they stay correct after rows move.
                final Integer membershipType = mValidProfilesList.get(viewHolder.getAdapterPosition()).getOriginalMembershipType();
                final String membershipId = mValidProfilesList.get(viewHolder.getAdapterPosition()).getMembershipId();

                /// Check if this Method is called From the Account Switch Menu
                if (isAccountSwitch) {
                    // Compares the Integer's text form with the stored type string; e.g. type 2
                    // matches "2".
                    if (membershipType.toString().equals(mCommonFunctions.getMembershipType(mContext))) {
                        final String stringOfMembershipType = getPlatformNameFromType(membershipType);
                        final String alreadyOnAccountText = "You are already on your " + stringOfMembershipType + " Destiny 2 account.";
                        mCommonFunctions.displayToast(mContext, alreadyOnAccountText, Toast.LENGTH_LONG, false);
                    } 
                    else {
                        if (!isChecking) {
                            isChecking = true;
                            /// Call the API to make sure that there are characters available
                            getCharacters(membershipType.toString(), membershipId);
                        } 
                        else {
                            mCommonFunctions.displayToast(mContext, "Please wait for the request to finalize.", Toast.LENGTH_SHORT, false);
                        }
                    }
                } 
                else {
                    /// Notify the listener with the values
                    if (mDestinyProfileSelectionListener != null) {
                        mDestinyProfileSelectionListener.onProfileSelected(membershipType.toString(), membershipId);
                    }
                }
            }
        });
    }

    /// Call the getCharacters method from the LoginCalls class
    private void getCharacters(String membershipType, String membershipId) {
        // A new LoginCalls is made for each request, and its result listener is attached right
        // after the call is started.
        LoginCalls loginCalls = new LoginCalls(mContext);
        loginCalls.getCharacters(membershipType, membershipId);

        loginCalls.setActionResultListener(actionResult -> {
            // Cleared on every result, success or failure, so another profile can be tried
            // afterwards.
            isChecking = false;
            // Only a "success" result forwards the same type and id strings to the listener.
            if (actionResult.getResult().equals("success")) {
                /// Notify the listener with the values
                if (mDestinyProfileSelectionListener != null) {
                    mDestinyProfileSelectionListener.onProfileSelected(membershipType, membershipId);
                }
            } 
            else {
                final String errorMessage = actionResult.getErrorDescription();
                final String errorCodeText = actionResult.getErrorCode();
                String toastText;
                // An empty character list gets its own message; every other failure gets the
                // generic outage text, and both end with the error code.
                if (errorMessage.equals("characters_array_empty")) {
                    toastText = "No Destiny 2 characters found Please make sure you have characters in this account. (Code: " + errorCodeText + ")";
                } 
                else {
                    toastText = "Bungie.net is down. Please try again later. (Code: " + errorCodeText + ")";
                }
                mCommonFunctions.displayToast(mContext, toastText, Toast.LENGTH_LONG, false);
            }
        });
    }

    /// Return the platform name as String
    private String getPlatformNameFromType(Integer membershipType) {
        // Switching on an Integer unboxes it; types outside 1 to 6 return "New Platform", so later
        // platforms still produce readable text.
        switch (membershipType) {
            case 1:
                return "Xbox";
            case 2:
                return "PlayStation";
            case 3:
                return "Steam";
            case 4:
                return "Battle.net";
            case 5:
                return "Stadia";
            case 6:
                return "Epic";
            default:
                return "New Platform";
        }
    }

    /// Interface
    public interface DestinyProfileSelectionListener {
        /**
         * Receives the membership type as a decimal string, e.g. "3", together with the membership
         * id.
         */
        void onProfileSelected(String membershipType, String membershipId);
    }
}
