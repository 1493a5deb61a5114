/*
 * Builds the settings screen from fixed option views and reports the user's choice to the calling
 * activity as a result code rather than acting on the inventory itself. Sign out, privacy options
 * and a completed account switch each set their own code and finish. Both the header back button
 * and system back go through finishWithRefresh, which returns 304 with a flag saying whether the
 * duplicate-warning switch was changed. Switching account fetches the linked profiles
 * asynchronously and saves the picked membership to the shared preferences before finishing.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ProfileSelectionDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.TutorialDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.WriteCommentDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

/**
 * Settings opened from the inventory's side menu. The result tells InventoryActivity what to do:
 * 301 sign out, 302 show the privacy options, 303 switch account, 304 back (refresh if needed)
 */
public class SettingsActivity extends AppCompatActivity {

    private final CommonFunctions mCommonFunctions;

    /**
     * Set to true by any toggle of the duplicates switch, even one that is toggled back; it only
     * reaches the caller with result 304.
     */
    private boolean shouldRefreshInventory = false;

    public SettingsActivity() {
        mCommonFunctions = new CommonFunctions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Returning here skips every view setup and the back callback, so no result is set on this
        // path.
        if (mCommonFunctions.isSingletonDestroyed()) {
            mCommonFunctions.goToLoginActivity(this);
            return;
        }
        setHeader();
        setAccountOptions();
        setPrivacyOptions();
        setTutorial();
        setUsername();
        setDuplicates();
        // This callback replaces the default back handling, so system back also returns 304 with
        // the refresh flag instead of leaving the result unset.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithRefresh();
            }
        });
    }

    private void setHeader() {
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_settings_back_button);
        TextView textViewHeader = findViewById(R.id.text_view_settings_header);
        textViewHeader.setTypeface(mCommonFunctions.getRegularFont(this));
        textViewHeader.setText("Settings");
        linearLayoutBack.setOnClickListener(view -> finishWithRefresh());
    }

    private void finishWithRefresh() {
        Intent intent = new Intent();
        // setResult must run before finish() for the caller to receive the code and extra.
        intent.putExtra("bundle_refresh_inventory", shouldRefreshInventory);
        setResult(304, intent);
        finish();
    }

    private void setAccountOptions() {
        TextView textViewSignOut = setOption(R.id.text_view_settings_sign_out, "Sign out");
        textViewSignOut.setOnClickListener(view -> {
            // The user is signed out before the screen closes; code 301 carries no refresh extra.
            mCommonFunctions.signUserOut(this);
            setResult(301, new Intent());
            finish();
        });

        TextView textViewSwitchAccount = setOption(R.id.text_view_settings_switch_account, "Switch account");
        textViewSwitchAccount.setOnClickListener(view -> showProfileSelection());
    }

    private void showProfileSelection() {
        // A new LoginCalls is made on each tap, and its listener is set before getLinkedProfiles()
        // is called so the response has a receiver when it arrives.
        LoginCalls loginCalls = new LoginCalls(this);
        loginCalls.setProfilesListener(linkedProfilesInfo -> {
            // Any result other than "success" shows the error code in a long toast and opens no
            // dialog.
            if (!linkedProfilesInfo.getResult().equals("success")) {
                mCommonFunctions.displayToast(this, "Bungie.net is down. Please try again later. (Code: "
                        + linkedProfilesInfo.getErrorCode() + ")", Toast.LENGTH_LONG, false);
                return;
            }
            ProfileSelectionDialogFragment fragment = new ProfileSelectionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("profile_selection_valid_destiny_profiles_list", linkedProfilesInfo.getValidProfilesList());
            bundle.putBoolean("profile_selection_is_new_login", true);
            // The three arguments pass the profiles to choose from and mark the dialog as both a
            // new login and an account switch.
            bundle.putBoolean("profile_selection_is_account_switch", true);
            fragment.setArguments(bundle);
            fragment.setDestinyProfileSelectionListener((membershipType, membershipId) -> {
                //the picked profile has characters: sign in with it
                SharedPreferences.Editor editor = getSharedPreferences("user_preferences", MODE_PRIVATE).edit();
                editor.putString("membership_type", membershipType);
                editor.putString("membership_id", membershipId);
                // commit() writes synchronously, so the new membership type and id are stored
                // before the caller receives 303.
                editor.commit();
                setResult(303, new Intent());
                finish();
            });
            fragment.show(getSupportFragmentManager(), "Sample Fragment");
        });
        loginCalls.getLinkedProfiles();
    }

    private void setPrivacyOptions() {
        TextView textViewPrivacy = setOption(R.id.text_view_settings_privacy_options, "Privacy options");
        // The option is shown only when the caller passes this extra as true; while hidden it gets
        // no click listener.
        if (!getIntent().getBooleanExtra("is_privacy_options_required", false)) {
            textViewPrivacy.setVisibility(View.GONE);
            return;
        }
        textViewPrivacy.setOnClickListener(view -> {
            setResult(302, new Intent());
            finish();
        });
    }

    private void setTutorial() {
        TextView textViewTutorial = setOption(R.id.text_view_settings_tutorial, "Tutorial");
        textViewTutorial.setOnClickListener(view ->
                new TutorialDialogFragment().show(getSupportFragmentManager(), "Sample Fragment"));
    }

    private void setUsername() {
        TextView textViewUsername = setOption(R.id.text_view_settings_username,
                "Username for reviews: " + mCommonFunctions.getUsernameForComments(this));
        textViewUsername.setOnClickListener(view -> {
            WriteCommentDialogFragment fragment = new WriteCommentDialogFragment();
            Bundle bundle = new Bundle();
            // Index 3 is passed together with the current username as the dialog's starting text.
            bundle.putInt("dialog_index", 3);
            bundle.putString("user_comment", mCommonFunctions.getUsernameForComments(this));
            fragment.setArguments(bundle);
            fragment.setUserCommentListener(newUsername -> {
                // Blank or whitespace-only input is ignored; otherwise the trimmed name is stored
                // and shown, so "  abc " becomes "abc".
                if (!newUsername.trim().isEmpty()) {
                    mCommonFunctions.setUserNameForComments(this, newUsername.trim());
                    textViewUsername.setText("Username for reviews: " + newUsername.trim());
                }
            });
            fragment.show(getSupportFragmentManager(), "Sample Fragment");
        });
    }

    private void setDuplicates() {
        CompoundButton switchDuplicates = findViewById(R.id.switch_settings_duplicates);
        switchDuplicates.setTypeface(mCommonFunctions.getRegularFont(this));
        switchDuplicates.setText("Warn about duplicate items");
        // The saved state is applied before the listener is attached, so setting the initial value
        // does not mark the inventory for refresh.
        switchDuplicates.setChecked(mCommonFunctions.isDuplicatesEnabled(this));
        switchDuplicates.setOnCheckedChangeListener((button, isChecked) -> {
            // The preference is saved at once; the inventory learns of the change only through the
            // refresh flag on result 304.
            mCommonFunctions.setDuplicatesEnabled(this, isChecked);
            shouldRefreshInventory = true;
        });
    }

    /**
     * Shared setup for text options: applies the regular font and text, then returns the view so
     * the caller can attach a listener.
     */
    private TextView setOption(int id, String text) {
        TextView textView = findViewById(id);
        textView.setTypeface(mCommonFunctions.getRegularFont(this));
        textView.setText(text);
        return textView;
    }
}
