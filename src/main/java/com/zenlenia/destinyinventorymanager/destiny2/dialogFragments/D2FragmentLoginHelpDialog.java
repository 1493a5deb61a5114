/*
 * Shows a login help panel with two selectable issues. For the second issue it adds a button that
 * reads a remote Firebase "config" node to report a service alert. The two issue labels act as a
 * mutually exclusive toggle pair: isShowingIssue1 and isShowingIssue2 record which one is open,
 * and clicking the open one again collapses the shared information area. The status button calls
 * checkAlert, which shows either the configured alert message in an AlertDialog or a toast saying
 * there are no issues. isCheckingStatus keeps a second read from starting while one is still
 * pending.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class D2FragmentLoginHelpDialog extends DialogFragment {
    /**
     * At most one of the two flags is true at a time: opening one clears the other, and collapsing
     * clears both.
     */
    private boolean isShowingIssue1 = false;
    private boolean isShowingIssue2 = false;
    /**
     * Set when a read starts and cleared in both the data and cancel callbacks, so repeated button
     * presses start no second read until one of those callbacks runs.
     */
    private boolean isCheckingStatus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_login_help_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView questionText = view.findViewById(R.id.d2_login_help_question_text);
        final TextView issue1Text = view.findViewById(R.id.d2_login_help_problem_1_text);
        final TextView issue2Text = view.findViewById(R.id.d2_login_help_problem_2_text);
        final LinearLayout issueInformationLayout = view.findViewById(R.id.d2_login_help_information_layout);
        final TextView issueInformationText = view.findViewById(R.id.d2_login_help_information_text);
        final TextView checkStatusButton = view.findViewById(R.id.d2_login_help_check_status_button);

        // Every label uses the same bundled font. The click handlers later change only the bold or
        // normal style of this typeface.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
        questionText.setTypeface(tf);
        issue1Text.setTypeface(tf);
        issue2Text.setTypeface(tf);
        issueInformationText.setTypeface(tf);
        checkStatusButton.setTypeface(tf);

        issue1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening issue 1 highlights it, dims issue 2 to light gray, shows help text 1 and
                // hides the status button, since that button applies only to issue 2.
                if (!isShowingIssue1) {
                    isShowingIssue1 = true;
                    isShowingIssue2 = false;
                    issue1Text.setTypeface(issue1Text.getTypeface(), Typeface.BOLD);
                    issue2Text.setTypeface(Typeface.create(issue2Text.getTypeface(), Typeface.NORMAL));
                    issue1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    issue2Text.setTextColor(getResources().getColor(R.color.colorLightGray));
                    String text = getString(R.string.d2_fragment_login_help_text_1);
                    issueInformationText.setText(text);
                    checkStatusButton.setVisibility(View.GONE);
                    issueInformationLayout.setVisibility(View.VISIBLE);
                } else {
                    isShowingIssue1 = false;
                    isShowingIssue2 = false;
                    issue1Text.setTypeface(Typeface.create(issue1Text.getTypeface(), Typeface.NORMAL));
                    issue2Text.setTypeface(Typeface.create(issue2Text.getTypeface(), Typeface.NORMAL));
                    issue1Text.setTextColor(getResources().getColor(R.color.colorWhite));
                    issue2Text.setTextColor(getResources().getColor(R.color.colorWhite));
                    issueInformationLayout.setVisibility(View.GONE);
                }
            }
        });

        issue2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the issue 1 handler, but shows help text 2 and makes the status button
                // visible.
                if (!isShowingIssue2) {
                    isShowingIssue2 = true;
                    isShowingIssue1 = false;
                    issue2Text.setTypeface(issue1Text.getTypeface(), Typeface.BOLD);
                    issue1Text.setTypeface(Typeface.create(issue1Text.getTypeface(), Typeface.NORMAL));
                    issue2Text.setTextColor(getResources().getColor(R.color.colorAccent));
                    issue1Text.setTextColor(getResources().getColor(R.color.colorLightGray));
                    String text = getString(R.string.d2_fragment_login_help_text_2);
                    issueInformationText.setText(text);
                    checkStatusButton.setVisibility(View.VISIBLE);
                    issueInformationLayout.setVisibility(View.VISIBLE);
                } else {
                    isShowingIssue1 = false;
                    isShowingIssue2 = false;
                    issue1Text.setTypeface(Typeface.create(issue1Text.getTypeface(), Typeface.NORMAL));
                    issue2Text.setTypeface(Typeface.create(issue2Text.getTypeface(), Typeface.NORMAL));
                    issue1Text.setTextColor(getResources().getColor(R.color.colorWhite));
                    issue2Text.setTextColor(getResources().getColor(R.color.colorWhite));
                    issueInformationLayout.setVisibility(View.GONE);
                }
            }
        });

        checkStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAlert();
            }
        });
    }

    /**
     * Public, so code holding this dialog can also start the check. A call made while a check is
     * pending does nothing at all, not even the toast.
     */
    public void checkAlert() {
        if (!isCheckingStatus) {
            isCheckingStatus = true;
            Toast.makeText(getContext(), "Checking status...", Toast.LENGTH_SHORT).show();
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference mConfigSettingsDatabaseReference = mFirebaseDatabase.getReference().child("config");
            // A single-value listener fires once and then detaches, so each press makes one read
            // of the node.
            mConfigSettingsDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The flag is cleared before parsing so that a parse failure below still lets
                    // the user try again.
                    isCheckingStatus = false;
                    try {
                        // "showAlert" counts as on only when its value's text is exactly "true".
                        // If this child or "alertMessage" is missing, getValue returns null, and
                        // the toString call throws into the catch below, so nothing is shown to
                        // the user.
                        boolean showAlert = dataSnapshot.child("showAlert").getValue().toString().equals("true");

                        if (showAlert) {
                            String alertMessage = dataSnapshot.child("alertMessage").getValue().toString();
                            // Turns stored two-character "\n" sequences into real line breaks. For
                            // example, the stored text "Down\nBack soon" is shown on two lines.
                            alertMessage = alertMessage.replace("\\n", "\n");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Important Announcement")
                                    .setMessage(alertMessage + "\n\nPlease try to log in again later.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                            final AlertDialog dialogNotification = builder.create();

                            // Button colors are applied in onShow because the dialog's buttons can
                            // only be fetched once it has been shown.
                            dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                    dialogNotification.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                                }
                            });

                            dialogNotification.show();
                        } else {
                            Toast.makeText(getContext(), "There are no currently no issues with Destiny servers or API.",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read only clears the flag and logs a warning, so the user gets
                    // no message beyond the earlier "Checking status..." toast.
                    isCheckingStatus = false;
                    Log.w("MORGAN", "loadPost:onCancelled", databaseError.toException());
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Stretches the dialog to full screen width each time it resumes, keeping its height
        // fitted to the content.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();
    }
}
