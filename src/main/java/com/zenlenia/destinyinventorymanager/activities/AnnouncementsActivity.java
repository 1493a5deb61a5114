/*
 * Shows one announcement read once from the Firebase realtime database, or a fixed message when
 * there is none. The saved game number picks the path: 1 reads config/d1announcement straight
 * away, and 2 reads config/announcement only when a locally stored flag says an announcement
 * exists, otherwise showing the fallback text. A successful read fills the title, body and
 * optional link views, then hides the progress layout and shows the info layout. The up arrow in
 * the action bar closes the screen.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenia.destinyinventorymanager.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AnnouncementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_announcement);

        // getSupportActionBar() needs a theme that supplies an action bar; the up arrow enabled
        // here is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Announcements");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The views are looked up once and captured by the anonymous listeners below, which is
        // possible because none of these locals is reassigned.
        LinearLayout announcementInfoLayout = (LinearLayout) findViewById(R.id.announcement_info_layout);
        TextView announcementTitleText = (TextView) findViewById(R.id.announcement_title_text);
        TextView announcementBodyText = (TextView) findViewById(R.id.announcement_body_text);
        TextView announcementLinkText = (TextView) findViewById(R.id.announcement_link_text);
        LinearLayout noAnnouncementLayout = (LinearLayout) findViewById(R.id.announcement_no_announcement_layout);
        LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.announcement_progressbar_layout);
        TextView noAnnouncementText = (TextView) findViewById(R.id.announcement_no_announcement_text);
        TextView noAnnouncementLinkText = (TextView) findViewById(R.id.no_announcement_link_text);

        // Mode 0 is MODE_PRIVATE; this is the same "user_preferences" file that SettingsActivity
        // writes to.
        SharedPreferences pref = getSharedPreferences("user_preferences", 0);
        // "gameNo" defaults to 2 when it was never saved, so a fresh install takes the second
        // branch. Values other than 1 and 2 match neither branch, and no view changes.
        int gameUsed = pref.getInt("gameNo", 2);
        if (gameUsed == 1) {
            // addListenerForSingleValueEvent delivers one snapshot and then detaches, so later
            // edits to the node do not update an open screen.
            FirebaseDatabase.getInstance().getReference().child("config").child("d1announcement").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If a child is absent, getValue() returns null and toString() throws; the
                    // catch only prints the trace, so the progress layout stays on screen.
                    try {
                        String announcementTitle = dataSnapshot.child("announcementTitle").getValue().toString();
                        String announcementBody = dataSnapshot.child("announcementBody").getValue().toString();
                        String announcementLink = dataSnapshot.child("announcementLink").getValue().toString();

                        // The stored text holds a literal backslash followed by n, and this turns
                        // each such pair into a real line break.
                        announcementTitle = announcementTitle.replace("\\n", "\n");
                        announcementBody = announcementBody.replace("\\n", "\n");

                        announcementTitleText.setText(announcementTitle);
                        announcementBodyText.setText(announcementBody);
                        // "-1" is the stored value meaning no link: the link view is hidden and
                        // never gets a click handler.
                        if (announcementLink.equals("-1")) {
                            announcementLinkText.setVisibility(View.GONE);
                        } else {
                            // announcementLink is never reassigned, which lets the inner click
                            // listener capture it.
                            announcementLinkText.setText(announcementLink);
                            announcementLinkText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_VIEW with the parsed address lets the system choose
                                    // an app that can open it.
                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(announcementLink));
                                    startActivity(launchBrowser);
                                }
                            });
                        }
                        // The info layout is shown only after every field has been set, so the
                        // user never sees it half filled.
                        announcementInfoLayout.setVisibility(View.VISIBLE);
                        progressBarLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read only a warning is logged; the progress layout stays
                    // visible.
                    Log.w("DEVTAG", "loadPost:onCancelled", databaseError.toException());
                }
            });
        } else if (gameUsed == 2) {
            // The flag comes from local preferences, not from the database, so when it is false no
            // network read is made.
            boolean announcementExists = pref.getBoolean("v2_android_announcing", false);
            if (announcementExists) {
                // This branch is the same as the first one but reads the config/announcement node.
                FirebaseDatabase.getInstance().getReference().child("config").child("announcement").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            String announcementTitle = dataSnapshot.child("announcementTitle").getValue().toString();
                            String announcementBody = dataSnapshot.child("announcementBody").getValue().toString();
                            String announcementLink = dataSnapshot.child("announcementLink").getValue().toString();

                            announcementTitle = announcementTitle.replace("\\n", "\n");
                            announcementBody = announcementBody.replace("\\n", "\n");

                            announcementTitleText.setText(announcementTitle);
                            announcementBodyText.setText(announcementBody);
                            if (announcementLink.equals("-1")) {
                                announcementLinkText.setVisibility(View.GONE);
                            } else {
                                announcementLinkText.setText(announcementLink);
                                announcementLinkText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(announcementLink));
                                        startActivity(launchBrowser);
                                    }
                                });
                            }
                            announcementInfoLayout.setVisibility(View.VISIBLE);
                            progressBarLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("DEVTAG", "loadPost:onCancelled", databaseError.toException());
                    }
                });
            } else {
                // Fallback path: the spinner is swapped for the no-announcement layout straight
                // away, with no database read.
                progressBarLayout.setVisibility(View.GONE);

                noAnnouncementLayout.setVisibility(View.VISIBLE);
                noAnnouncementText.setText("There are no announcements at this moment.\nEverything should be working fine.\n\nIf there is a wide-spread issue; we will update this page soon.\n\n-----\n\nFollow @SampleHandle on TWITTER for up-to-date information on issues, upcoming features & more:");
                noAnnouncementLinkText.setText("https://twitter.com/SampleHandle");
                // The listener opens the same address that the text above displays.
                noAnnouncementLinkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleHandle"));
                        startActivity(launchBrowser);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the id of the action-bar up arrow; finish() closes this screen and
        // the call still goes on to super.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
