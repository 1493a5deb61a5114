/*
 * Shows up to three of the account's characters with three loadout slots each, and sends a slot
 * tap to LoadoutCreationActivity either to build a new set or to open a saved one. onCreate fills
 * the character headers from CharacterInfoSingleton, or, when that list is still empty, asks
 * DestinyApiCallObject for the account data and restarts itself once the "all_acc_info_received"
 * broadcast arrives. Saved sets come from a Gson-encoded list under "loadout_save_list" in the
 * "user_preferences" SharedPreferences, and loadSavedLoadouts matches them to characters by
 * character ID. onPause stores a timestamp that onResume compares, along with "save_time", to
 * decide whether to reload items, refresh the token or both; onResume then clears every slot and
 * redraws it from storage. A slot's label text doubles as its state: "+ New Set" marks an empty
 * slot, and any other text is the name of a saved set.
 */
package com.zenlenia.destinyinventorymanager.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.loadoutObjects.LoadOutSaveObject;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Activity listing each character's loadout slots; it also hosts a two-step rating prompt that
 * appears only when the stored rating_counter and the elapsed time pass the check in onCreate.
 */
public class LoadoutSelectionActivity extends AppCompatActivity {

    /**
     * Context taken from the first character layout in onCreate and used for the Toasts in the
     * name dialog. It stays null on the pass that returns early to wait for account data, but no
     * dialog can open on that pass because no slot listeners are set.
     */
    private Context mContext;
    /**
     * Shared by both rating buttons: the first press on either one flips it to true, so the next
     * press on either button takes that button's second-press branch, whatever question the first
     * press put on screen.
     */
    private boolean isAnyRatingButtonClicked = false;
    /**
     * Created only on the branch where the user stays logged in; the rating listeners that use it
     * are set on that same branch.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Held while the activity waits for account data so that onDestroy can unregister it if the
     * broadcast never arrives; null at any other time.
     */
    private BroadcastReceiver mAccountInfoReceiver;

    /**
     * Builds the screen in a fixed order: membership check first, then the rating prompt, then
     * either a wait for account data or the character headers, saved sets and slot listeners. Slot
     * listeners are set only on the logged-in branch, and only when the character list is not
     * empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadout_selection);

        //Set up the actionbar
        getSupportActionBar().setTitle("Loadouts");
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //GET SINGLETON
        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //create Views first
        ImageView char1Icon = findViewById(R.id.loadout_char1_icon);
        TextView char1ClassName = findViewById(R.id.loadout_char1_classname);
        TextView char1ClassRaceGender = findViewById(R.id.loadout_char1_classRaceGender);
        TextView char1ActualLevel = findViewById(R.id.loadout_char1_actuallevel);
        TextView char1LightLevel = findViewById(R.id.loadout_char1_lightlevel);
        // Besides holding character one's header, this layout supplies mContext below and receives
        // the background bitmap from loadImageIntoBackground.
        final LinearLayout char1Layout = findViewById(R.id.loadout_char1_layout);
        final RelativeLayout char1Set1 = findViewById(R.id.loadout_char1_set1);
        final RelativeLayout char1Set2 = findViewById(R.id.loadout_char1_set2);
        final RelativeLayout char1Set3 = findViewById(R.id.loadout_char1_set3);
        final TextView char1Set1NewSet = findViewById(R.id.loadout_char1_set1_new_set);
        final TextView char1Set2NewSet = findViewById(R.id.loadout_char1_set2_new_set);
        final TextView char1Set3NewSet = findViewById(R.id.loadout_char1_set3_new_set);
        // Each containsAll layout wraps one character's header and slots. Hiding it for a missing
        // character also stops its slots from being tapped, which matters because those listeners
        // call characterList.get(1) or get(2).
        final LinearLayout char1ContainsAllLayout = findViewById(R.id.loadout_char1_contains_all_layout);
        ImageView char2Icon = findViewById(R.id.loadout_char2_icon);
        TextView char2ClassName = findViewById(R.id.loadout_char2_classname);
        TextView char2ClassRaceGender = findViewById(R.id.loadout_char2_classRaceGender);
        TextView char2ActualLevel = findViewById(R.id.loadout_char2_actuallevel);
        TextView char2LightLevel = findViewById(R.id.loadout_char2_lightlevel);
        final LinearLayout char2Layout = findViewById(R.id.loadout_char2_layout);
        final RelativeLayout char2Set1 = findViewById(R.id.loadout_char2_set1);
        final RelativeLayout char2Set2 = findViewById(R.id.loadout_char2_set2);
        final RelativeLayout char2Set3 = findViewById(R.id.loadout_char2_set3);
        final TextView char2AddNew1Text = findViewById(R.id.loadout_char2_set1_new_set);
        final TextView char2AddNew2Text = findViewById(R.id.loadout_char2_set2_new_set);
        final TextView char2AddNew3Text = findViewById(R.id.loadout_char2_set3_new_set);
        final LinearLayout char2ContainsAllLayout = findViewById(R.id.loadout_char2_contains_all_layout);
        ImageView char3Icon = findViewById(R.id.loadout_char3_icon);
        TextView char3ClassName = findViewById(R.id.loadout_char3_classname);
        TextView char3ClassRaceGender = findViewById(R.id.loadout_char3_classRaceGender);
        TextView char3ActualLevel = findViewById(R.id.loadout_char3_actuallevel);
        TextView char3LightLevel = findViewById(R.id.loadout_char3_lightlevel);
        final LinearLayout char3Layout = findViewById(R.id.loadout_char3_layout);
        final RelativeLayout char3Set1 = findViewById(R.id.loadout_char3_set1);
        final RelativeLayout char3Set2 = findViewById(R.id.loadout_char3_set2);
        final RelativeLayout char3Set3 = findViewById(R.id.loadout_char3_set3);
        final TextView char3AddNew1Text = findViewById(R.id.loadout_char3_set1_new_set);
        final TextView char3AddNew2Text = findViewById(R.id.loadout_char3_set2_new_set);
        final TextView char3AddNew3Text = findViewById(R.id.loadout_char3_set3_new_set);
        final LinearLayout char3ContainsAllLayout = findViewById(R.id.loadout_char3_contains_all_layout);

        //RATING BUTTON VIEWS
        final LinearLayout ratingLayout = findViewById(R.id.rating_layout);
        // Its text and colour are rewritten by the first press on either rating button.
        final TextView ratingQuestion = findViewById(R.id.rating_question);
        final TextView ratingYesButton = findViewById(R.id.button_yesRating);
        final TextView ratingNoButton = findViewById(R.id.button_noRating);

        //Check if it needs to go back to login screen
        Long membershipType = characterInfoSingleton.getMembershipType();
        // Converted to a string so it can be compared with "-5", the value that sends the user
        // back to the login screen.
        String values = membershipType.toString();

        // All preferences this activity reads or writes live in this one private file: rating
        // state, tokens, timestamps and the saved loadout list.
        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // Editor captured by both rating listeners; each one commits synchronously right after
        // writing rating_show false, so the prompt stays hidden on later launches.
        final SharedPreferences.Editor editor = settings.edit();

        // Defaults to false, so a user with no stored rating_show never sees the prompt; this
        // activity itself only ever writes false to it.
        boolean settings_SHOW_RATING = settings.getBoolean("rating_show", false);
        // Must exceed 4, that is be at least 5, for the prompt to appear; this activity only reads
        // it.
        int rating_counter = settings.getInt("rating_counter", 0);
        // When the key is missing the default is the current time, so secondsPassed returns about
        // 0 and the 172800-second condition below fails.
        long rating_counter_start_date = settings.getLong("rating_counter_start_date", new Date(System.currentTimeMillis()).getTime());

        // A -5 membership type opens LoginActivity and finishes this activity, skipping analytics,
        // listeners and data loading.
        if(values.equals("-5")){
            //Log out
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            Log.d("DEVLOG", "onCreate: Selection");
        }else{
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            //Check for the time and show the rating button thing
            //Settings_SHOW_RATING IS FOR CHECKING IF THE USER DID NOT RATE ALREADY
            Log.d("DEVLOG", "Settings_SHOW_RATING: " + settings_SHOW_RATING + " / " + rating_counter + "/" + secondsPassed(rating_counter_start_date));
            // 172800 seconds is 48 hours (2 × 24 × 3600). With rating_show true, a counter of 5
            // and a start date 50 hours old, the prompt shows; a counter of 4, or a start only 47
            // hours back, keeps it hidden.
            if(settings_SHOW_RATING && rating_counter > 4 && secondsPassed(rating_counter_start_date) > 172800){
                //TWO days passed and more than 4 logins, then show the rating stuff
                ratingLayout.setVisibility(View.VISIBLE);
            }

            //RATING CLICK LISTENERS
            ratingYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first press only rewrites the question and the button labels; the second
                    // press opens the store listing, hides the prompt and stores rating_show
                    // false.
                    if(!isAnyRatingButtonClicked){
                        //First button click
                        ratingQuestion.setText("How about a rating on\nGoogle Play, then?");
                        ratingQuestion.setTextColor(getResources().getColor(R.color.item_color_exotic));
                        ratingNoButton.setText("No, thanks");
                        ratingYesButton.setText("Ok, sure");

                        isAnyRatingButtonClicked = true;
                    }else{
                        //Second button click
                        //Direct to Google Play
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenlenia.destinyinventorymanager"));
                        startActivity(goToMarket);

                        // Hidden on the same press so the prompt cannot be answered twice in this
                        // session; the committed preference keeps it hidden on later launches.
                        ratingLayout.setVisibility(View.GONE);

                        editor.putBoolean("rating_show", false);
                        editor.commit();

                        //Firebase user clicked Yes to rating
                        try{
                            // Analytics logging is wrapped so that a failure there cannot
                            // interrupt the press; the hide and the preference write have already
                            // happened above.
                            Bundle params = new Bundle();
                            params.putString("user_choice", "will_rate");
                            mFirebaseAnalytics.logEvent("rating", params);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            ratingNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-step pattern as the yes button, but the second press only dismisses
                    // the prompt and records will_not_rate; nothing is opened.
                    if(!isAnyRatingButtonClicked){
                        //First button click
                        ratingQuestion.setText("Would you mind giving us some feedback?");
                        ratingQuestion.setTextColor(getResources().getColor(R.color.item_color_exotic));
                        ratingNoButton.setText("No, thanks");
                        ratingYesButton.setText("Ok, sure");

                        isAnyRatingButtonClicked = true;
                    }else{
                        //Second button click
                        ratingLayout.setVisibility(View.GONE);

                        // Declining is also permanent, because the visibility check in onCreate
                        // requires rating_show to be true.
                        editor.putBoolean("rating_show", false);
                        editor.commit();

                        //Firebase user clicked No to rating
                        try{
                            Bundle params = new Bundle();
                            params.putString("user_choice", "will_not_rate");
                            mFirebaseAnalytics.logEvent("rating", params);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            // mContext must be set before any slot can open the name dialog, which uses it for
            // Toasts.
            mContext = char1Layout.getContext();

            //The account's characters come with its items: load them first, then open the screen again
            if (characterInfoSingleton.getCharacterList().isEmpty()) {
                // One-shot receiver. On the first "all_acc_info_received" broadcast it unregisters
                // itself and clears the field so onDestroy skips it. It then finishes and starts
                // this activity again with the same intent, so the new instance finds the
                // character list filled.
                mAccountInfoReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregistering first stops a second broadcast from restarting the screen
                        // again.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        mAccountInfoReceiver = null;
                        // The restart runs onCreate again from the top with a filled list;
                        // finishing the current instance keeps only one copy of the screen open.
                        finish();
                        startActivity(getIntent());
                    }
                };
                // LocalBroadcastManager delivers only within this app. The receiver is registered
                // before the request starts, so the reply cannot arrive before anything is
                // listening for it.
                LocalBroadcastManager.getInstance(this).registerReceiver(mAccountInfoReceiver, new IntentFilter("all_acc_info_received"));
                // An empty string is passed when no access token is stored; every request in this
                // activity passes false as the second argument.
                new DestinyApiCallObject(this).getAllAccountItemsForLoadout(settings.getString("access_token", ""), false);
                // Returning here skips the headers, loadSavedLoadouts and every slot listener.
                // onResume still runs afterwards: it may start its own reload depending on the
                // timestamps, and its loadSavedLoadouts call matches nothing while the list is
                // empty.
                return;
            }

            // Captured as final because every slot listener reads characterList.get(index) for the
            // character ID at tap time.
            final List<CharacterInfoObject> characterList = characterInfoSingleton.getCharacterList();
            int charCount = characterList.size();

            // Only counts 1, 2 and 3 have cases; any other count fills no header and hides no
            // layout.
            switch(charCount){
                case 1:
                    char1ClassName.setText(characterList.get(0).getClassName());
                    char1ClassRaceGender.setText(characterList.get(0).getRaceName() + " " + characterList.get(0).getClassName());
                    char1ActualLevel.setText(characterList.get(0).getNormalLevel());
                    char1LightLevel.setText(characterList.get(0).getLightLevel());
                    loadImageIntoBackground(char1Layout, char1Icon, characterList.get(0).getBackgroundUrl(), characterList.get(0).getEmblemUrl(), mContext);

                    // With one character, both other blocks are hidden so their slots cannot be
                    // tapped.
                    char2ContainsAllLayout.setVisibility(View.GONE);
                    char3ContainsAllLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    //FIRST CHARACTER
                    char1ClassName.setText(characterList.get(0).getClassName());
                    char1ClassRaceGender.setText(characterList.get(0).getRaceName() + " " + characterList.get(0).getClassName());
                    char1ActualLevel.setText(characterList.get(0).getNormalLevel());
                    char1LightLevel.setText(characterList.get(0).getLightLevel());
                    loadImageIntoBackground(char1Layout, char1Icon, characterList.get(0).getBackgroundUrl(), characterList.get(0).getEmblemUrl(), mContext);

                    //SECOND CHARACTER
                    char2ClassName.setText(characterList.get(1).getClassName());
                    char2ClassRaceGender.setText(characterList.get(1).getRaceName() + " " + characterList.get(1).getClassName());
                    char2ActualLevel.setText(characterList.get(1).getNormalLevel());
                    char2LightLevel.setText(characterList.get(1).getLightLevel());
                    loadImageIntoBackground(char2Layout, char2Icon, characterList.get(1).getBackgroundUrl(), characterList.get(1).getEmblemUrl(), mContext);

                    // With two characters only the third block is hidden.
                    char3ContainsAllLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    //FIRST CHARACTER
                    char1ClassName.setText(characterList.get(0).getClassName());
                    char1ClassRaceGender.setText(characterList.get(0).getRaceName() + " " + characterList.get(0).getClassName());
                    char1ActualLevel.setText(characterList.get(0).getNormalLevel());
                    char1LightLevel.setText(characterList.get(0).getLightLevel());
                    loadImageIntoBackground(char1Layout, char1Icon, characterList.get(0).getBackgroundUrl(), characterList.get(0).getEmblemUrl(), mContext);

                    //SECOND CHARACTER
                    char2ClassName.setText(characterList.get(1).getClassName());
                    char2ClassRaceGender.setText(characterList.get(1).getRaceName() + " " + characterList.get(1).getClassName());
                    char2ActualLevel.setText(characterList.get(1).getNormalLevel());
                    char2LightLevel.setText(characterList.get(1).getLightLevel());
                    loadImageIntoBackground(char2Layout, char2Icon, characterList.get(1).getBackgroundUrl(), characterList.get(1).getEmblemUrl(), mContext);

                    //THIRD CHARACTER
                    char3ClassName.setText(characterList.get(2).getClassName());
                    char3ClassRaceGender.setText(characterList.get(2).getRaceName() + " " + characterList.get(2).getClassName());
                    char3ActualLevel.setText(characterList.get(2).getNormalLevel());
                    char3LightLevel.setText(characterList.get(2).getLightLevel());
                    loadImageIntoBackground(char3Layout, char3Icon, characterList.get(2).getBackgroundUrl(), characterList.get(2).getEmblemUrl(), mContext);
                    break;
            }

            //LOAD PREVIOUSLY SAVED LOADOUTS IF THERE IS ANY
            loadSavedLoadouts();

            //CLICK LISTENERS FOR ALL THE NEW SET AND ALREADY DONE SETS
            char1Set1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is read at tap time, so whatever loadSavedLoadouts or
                    // makeTextDefault last wrote decides between creating a set and opening one.
                    String loadoutName = char1Set1NewSet.getText().toString();
                    // "+ New Set" is the exact text makeTextDefault writes, so the two strings
                    // must stay identical for an empty slot to be recognised.
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(0,characterList.get(0).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 0,characterList.get(0).getCharacterId());
                    }
                }
            });
            // All three slots of a character behave the same: only the label they read differs,
            // and each passes the same character index and ID.
            char1Set2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char1Set2NewSet.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(0,characterList.get(0).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 0,characterList.get(0).getCharacterId());
                    }
                }
            });
            char1Set3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char1Set3NewSet.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(0,characterList.get(0).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 0,characterList.get(0).getCharacterId());
                    }
                }
            });
            // The second character's slots use index 1; they can be tapped only when at least two
            // characters exist, because the switch above hides this block otherwise.
            char2Set1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char2AddNew1Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(1, characterList.get(1).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 1, characterList.get(1).getCharacterId());
                    }
                }
            });
            char2Set2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char2AddNew2Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(1, characterList.get(1).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 1, characterList.get(1).getCharacterId());
                    }
                }
            });
            char2Set3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char2AddNew3Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(1, characterList.get(1).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 1, characterList.get(1).getCharacterId());
                    }
                }
            });
            // The third character's slots use index 2 and are visible only in the three-character
            // case.
            char3Set1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char3AddNew1Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(2, characterList.get(2).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 2, characterList.get(2).getCharacterId());
                    }
                }
            });
            char3Set2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char3AddNew2Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(2, characterList.get(2).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 2, characterList.get(2).getCharacterId());
                    }
                }
            });
            char3Set3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loadoutName = char3AddNew3Text.getText().toString();
                    if(loadoutName.equals("+ New Set")){
                        //Alert dialog to enter a new name then
                        getLoadoutName(2, characterList.get(2).getCharacterId());
                    }else{
                        //A loadout exists, so set this as the existing loadout
                        goToExistingSet(loadoutName, 2, characterList.get(2).getCharacterId());
                    }
                }
            });
        }


    }

    //Open an already saved set
    public void goToExistingSet(String loadoutName, int characterNumber, String characterId){
        //Start the Loadout Creation Activity with the loadout name
        Intent intent = new Intent(this, LoadoutCreationActivity.class);
        // Hands the label text to LoadoutCreationActivity as the set name, together with the
        // character index and ID. isExistingSet true separates this path from the new-set path in
        // getLoadoutName, which sends false.
        intent.putExtra("loadout_name", loadoutName);
        intent.putExtra("loadout_character_index", characterNumber);
        intent.putExtra("character_id", characterId);
        intent.putExtra("isExistingSet", true);

        startActivity(intent);
    }

    //GET NAME FOR NEW LOADOUT SET
    public void getLoadoutName(Integer characterNumber, String characterId){
        // Asks for a name in a dialog and, if the name passes the checks, starts
        // LoadoutCreationActivity with isExistingSet false. Names over 18 characters are shortened
        // before the uniqueness check, which compares against every saved set of every character.
        final View mNameEntryDialog = LayoutInflater.from(this).inflate(R.layout.alert_dialog_name_entry_layout, null);
        // Captured by the OK listener, which reads the saved list only when OK is pressed, so the
        // check sees the list as it is at that moment.
        final SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mNameEntryDialog);
        // Looked up in the inflated view before the dialog exists, so the OK listener can read it
        // later.
        final EditText loadoutNameEntry = mNameEntryDialog.findViewById(R.id.loadout_name_entry);
        loadoutNameEntry.requestFocus();

        // The Cancel listener does nothing. AlertDialog dismisses itself after either button,
        // including when OK refuses a name, so the user must tap the slot again to retry.
        builder.setMessage("Please enter a name for the set")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set by the loop below and checked once after it; several matching entries only
                // repeat the Toast.
                boolean nameAlreadyTaken = false;
                String loadoutName = loadoutNameEntry.getText().toString();

                // trim makes a name made only of spaces count as empty; in the other cases the
                // untrimmed text is what gets compared and sent on.
                if(loadoutName.trim().isEmpty()){
                    Toast.makeText(mContext, "Loadout Name cannot be empty!", Toast.LENGTH_SHORT).show();
                }else{
                    // Names longer than 18 characters are shortened; a name of exactly 18
                    // characters takes the other branch unchanged.
                    if(loadoutName.length() > 18){
                        // substring(0,19) keeps the first 19 characters and ".." is appended. A
                        // 25-character name becomes 19 characters plus "..", 21 in all, and a
                        // 19-character name keeps all 19 and gains "..". The shortened form is
                        // both checked and sent on, so two long names sharing their first 19
                        // characters collide.
                        String checkName = loadoutName.substring(0,19) + "..";
                        // "noList" marks the absence of a saved list; any stored value is parsed
                        // as a JSON list of LoadOutSaveObject.
                        String loadoutSaveList = settings.getString("loadout_save_list","noList");

                        //Check if the name is unique
                        Gson gsonCheckName = new Gson();
                        Type typeCheckName = new TypeToken<List<LoadOutSaveObject>>(){}.getType();

                        // With no stored list, every name counts as unique.
                        if(!loadoutSaveList.equals("noList")){
                            List<LoadOutSaveObject> loadOutSaveObjects = gsonCheckName.fromJson(loadoutSaveList, typeCheckName);

                            for(int i=0;i<loadOutSaveObjects.size();i++){
                                LoadOutSaveObject checkLoadoutObject = loadOutSaveObjects.get(i);

                                // The comparison is exact and case-sensitive, and it covers the
                                // sets of all characters, not only the character whose slot was
                                // tapped.
                                if(checkLoadoutObject.getLoadoutName().equals(checkName)){
                                    Toast.makeText(mContext, "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                                    nameAlreadyTaken = true;
                                }

                            }
                        }

                        // Only a shortened name with no match reaches LoadoutCreationActivity; a
                        // duplicate ends with the Toast and the dialog closed.
                        if(!nameAlreadyTaken){
                            //Start the Loadout Creation Activity with the loadout name
                            Intent intent = new Intent(LoadoutSelectionActivity.this, LoadoutCreationActivity.class);
                            intent.putExtra("loadout_name", checkName);
                            intent.putExtra("loadout_character_index", characterNumber);
                            intent.putExtra("character_id", characterId);
                            intent.putExtra("isExistingSet", false);

                            startActivity(intent);
                        }

                    }else if(loadoutName.length() <= 18){
                        // Same stored list as in the long-name branch, but here the name is
                        // compared without shortening.
                        String loadoutSaveList = settings.getString("loadout_save_list","noList");

                        //Check if the name is unique
                        Gson gsonCheckName = new Gson();
                        Type typeCheckName = new TypeToken<List<LoadOutSaveObject>>(){}.getType();

                        //loadoutName Name has to be unique
                        if(loadoutName.equals("+ New Set")){
                            Toast.makeText(mContext, "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.",
                                    Toast.LENGTH_LONG).show();
                        }else if(!loadoutSaveList.equals("noList")){
                            List<LoadOutSaveObject> loadOutSaveObjects = gsonCheckName.fromJson(loadoutSaveList, typeCheckName);

                            for(int i=0;i<loadOutSaveObjects.size();i++){
                                LoadOutSaveObject checkLoadoutObject = loadOutSaveObjects.get(i);

                                // If "Main" is saved for any character, entering "Main" again
                                // shows the Toast and sets nameAlreadyTaken, while "main" passes.
                                if(checkLoadoutObject.getLoadoutName().equals(loadoutName)){
                                    Toast.makeText(mContext, "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.",
                                            Toast.LENGTH_LONG).show();
                                    nameAlreadyTaken = true;
                                }
                            }
                        }

                        if(!nameAlreadyTaken){
                            //Start the Loadout Creation Activity with the loadout name
                            Intent intent = new Intent(LoadoutSelectionActivity.this, LoadoutCreationActivity.class);
                            // Unlike the long-name branch, the typed text is sent as entered,
                            // including any leading or trailing spaces.
                            intent.putExtra("loadout_name", loadoutName);
                            intent.putExtra("loadout_character_index", characterNumber);
                            intent.putExtra("character_id", characterId);
                            intent.putExtra("isExistingSet", false);

                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // create is used instead of show so the show listener can be attached before the dialog
        // appears.
        final AlertDialog dialogNotification = builder.create();

        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // getButton returns the buttons only once the dialog is showing, which is why the
                // colours are set in this listener rather than right after create.
                Button buttonPositive = dialogNotification.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonPositive.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                Button buttonNegative = dialogNotification.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonNegative.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
            }
        });

        dialogNotification.show();
    }

    //CONVERT LINKS TO BITMAPS IN ORDER TO DISPLAY THEM
    public void loadImageIntoBackground(final LinearLayout otherCharBackground, ImageView imageView, String backgroundUrl, String emblemUrl, final Context context){
        final String url = "https://www.bungie.net";
        // First holds the emblem address; it is reassigned to the background address further down.
        String backgroundLink = url + emblemUrl;

        // Picasso loads asynchronously, so this returns before the emblem appears.
        Picasso.with(context).load(backgroundLink).into(imageView);

        try{
            Target picassoPlayerImageTarget;
            // Picasso delivers Target callbacks on the main thread, so onBitmapLoaded can set the
            // view's background directly.
            picassoPlayerImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap is wrapped with the context's resources so the drawable uses the
                    // screen's density.
                    otherCharBackground.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // Failures and the pre-load callback only log, and the layout keeps whatever
                    // background it already had.
                    Log.d("DEVLOG", "onBitmapFailed: ");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("DEVLOG", "onPrepareLoad: ");
                }
            };

            // Picasso keeps only a weak reference to a Target. Storing it as the view's tag keeps
            // it reachable until the bitmap arrives; otherwise it could be collected and the
            // background never set.
            otherCharBackground.setTag(picassoPlayerImageTarget);

            backgroundLink = url + backgroundUrl;
            // The try covers building the target and starting this load; an exception is printed,
            // and the header keeps its current background.
            Picasso.with(context).load(backgroundLink).into(picassoPlayerImageTarget);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes saved set names onto slot labels, in the order the sets appear in the stored list.
     * Each set is matched to a character by ID. A character's first three matches fill slots 1 to
     * 3, and each filled slot reveals the next, so one "+ New Set" slot follows the names. This
     * method only adds to the screen; it never resets labels or hides slots, so onResume clears
     * them first.
     */
    public void loadSavedLoadouts(){
        //Retrieve the Views
        final TextView char1Set1NewSet = findViewById(R.id.loadout_char1_set1_new_set);
        final TextView char1Set2NewSet = findViewById(R.id.loadout_char1_set2_new_set);
        final TextView char1Set3NewSet = findViewById(R.id.loadout_char1_set3_new_set);
        final RelativeLayout char1Set1 = findViewById(R.id.loadout_char1_set1);
        final RelativeLayout char1Set2 = findViewById(R.id.loadout_char1_set2);
        final RelativeLayout char1Set3 = findViewById(R.id.loadout_char1_set3);
        final TextView char2Set1NewSet = findViewById(R.id.loadout_char2_set1_new_set);
        final TextView char2Set2NewSet = findViewById(R.id.loadout_char2_set2_new_set);
        final TextView char2Set3NewSet = findViewById(R.id.loadout_char2_set3_new_set);
        final RelativeLayout char2Set1 = findViewById(R.id.loadout_char2_set1);
        final RelativeLayout char2Set2 = findViewById(R.id.loadout_char2_set2);
        final RelativeLayout char2Set3 = findViewById(R.id.loadout_char2_set3);
        final TextView char3Set1NewSet = findViewById(R.id.loadout_char3_set1_new_set);
        final TextView char3Set2NewSet = findViewById(R.id.loadout_char3_set2_new_set);
        final TextView char3Set3NewSet = findViewById(R.id.loadout_char3_set3_new_set);
        final RelativeLayout char3Set1 = findViewById(R.id.loadout_char3_set1);
        final RelativeLayout char3Set2 = findViewById(R.id.loadout_char3_set2);
        final RelativeLayout char3Set3 = findViewById(R.id.loadout_char3_set3);

        //Retrieve Saved Loadouts With Character Index
        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        // Read fresh from the singleton, so a list that is still empty gives no matches and leaves
        // the slots untouched.
        List<CharacterInfoObject> characterList = CharacterInfoSingleton.getInstance().getCharacterList();

        //Load saved loadouts if there is any
        //Get LoadOut object List
        String loadoutSaveList = settings.getString("loadout_save_list","noList");

        //Check if the list exists
        Gson gsonCheckName = new Gson();
        // The TypeToken keeps the generic List<LoadOutSaveObject> type, which Gson needs in order
        // to build LoadOutSaveObject elements instead of plain maps.
        Type typeCheckName = new TypeToken<List<LoadOutSaveObject>>(){}.getType();

        List<LoadOutSaveObject> loadOutSaveObjectList = null;

        // Stays false when the key is missing, leaving every slot as it is.
        boolean doesListExists = false;
        if(!loadoutSaveList.equals("noList")){
            loadOutSaveObjectList = gsonCheckName.fromJson(loadoutSaveList, typeCheckName);
            doesListExists = true;
        }

        if(doesListExists){
            int char1SetCounter = 0;
            int char2SetCounter = 0;
            int char3SetCounter = 0;

            //SET LOADOUT NAMES TO NEW SET BUTTONS
            for(int i=0;i<loadOutSaveObjectList.size();i++){
                //Find which character this saved set belongs to
                String characterID = loadOutSaveObjectList.get(i).getCharacterId();
                // Character IDs are compared as strings. A set saved for a character that is not
                // in this list, for example one from another account, matches nothing and is
                // skipped.
                for(int k=0;k<characterList.size();k++){
                    if(characterList.get(k).getCharacterId().equals(characterID)){
                        // k is the character's position in characterList, which also picks its
                        // block of slots on screen; a k of 3 or more has no case.
                        switch(k){
                            case 0:
                                // The counter picks the slot: 0 fills slot 1, 1 fills slot 2 and 2
                                // fills slot 3. If four sets are saved for this character, the
                                // fourth finds the counter at 3, matches no branch and is not
                                // shown.
                                if(char1SetCounter == 0){
                                    char1Set1.setVisibility(View.VISIBLE);
                                    char1Set1NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char1Set1NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char1Set1NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char1Set1NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    // Revealing slot 2 right after filling slot 1 places an empty
                                    // "+ New Set" slot next to the named one, provided onResume
                                    // has reset its text.
                                    char1Set2.setVisibility(View.VISIBLE);
                                    char1SetCounter++;
                                }else if(char1SetCounter == 1){
                                    char1Set2.setVisibility(View.VISIBLE);
                                    char1Set2NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char1Set2NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char1Set2NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char1Set2NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char1SetCounter++;
                                    char1Set3.setVisibility(View.VISIBLE);
                                }else if(char1SetCounter == 2){
                                    // Slot 3 is the last one, so nothing further is revealed, and
                                    // no empty slot remains once all three are named.
                                    char1Set3.setVisibility(View.VISIBLE);
                                    char1Set3NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char1Set3NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char1Set3NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char1Set3NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char1SetCounter++;
                                }

                                break;
                            // Same three-slot pattern for the second character.
                            case 1:
                                if(char2SetCounter == 0){
                                    char2Set1.setVisibility(View.VISIBLE);
                                    char2Set1NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char2Set1NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char2Set1NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char2Set1NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char2Set2.setVisibility(View.VISIBLE);
                                    char2SetCounter++;
                                }else if(char2SetCounter == 1){
                                    char2Set2.setVisibility(View.VISIBLE);
                                    char2Set2NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char2Set2NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char2Set2NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char2Set2NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char2SetCounter++;
                                    char2Set3.setVisibility(View.VISIBLE);
                                }else if(char2SetCounter == 2){
                                    char2Set3.setVisibility(View.VISIBLE);
                                    char2Set3NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char2Set3NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char2Set3NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char2Set3NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char2SetCounter++;
                                }

                                break;
                            // Same pattern again for the third character.
                            case 2:
                                if(char3SetCounter == 0){
                                    char3Set1.setVisibility(View.VISIBLE);
                                    char3Set1NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char3Set1NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char3Set1NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char3Set1NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char3Set2.setVisibility(View.VISIBLE);
                                    char3SetCounter++;
                                }else if(char3SetCounter == 1){
                                    char3Set2.setVisibility(View.VISIBLE);
                                    char3Set2NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char3Set2NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char3Set2NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char3Set2NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char3SetCounter++;
                                    char3Set3.setVisibility(View.VISIBLE);
                                }else if(char3SetCounter == 2){
                                    char3Set3.setVisibility(View.VISIBLE);
                                    char3Set3NewSet.setText(loadOutSaveObjectList.get(i).getLoadoutName());
                                    char3Set3NewSet.setTextColor(getResources().getColor(R.color.item_color_exotic));
                                    char3Set3NewSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    char3Set3NewSet.setTypeface(Typeface.DEFAULT_BOLD);

                                    char3SetCounter++;
                                }

                                break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Puts a slot label back to its empty-slot state. The text must stay exactly "+ New Set"
     * because the slot listeners and the name dialog compare against it. Size 18 and the primary
     * colour set it apart from saved names, which loadSavedLoadouts draws at size 20 in the exotic
     * colour.
     */
    public void makeTextDefault(TextView textView){
        textView.setText("+ New Set");
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryLighter));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * On every resume, unless logged out, first decides from two timestamps whether to reload
     * account items, refresh the token or both. It then redraws all nine slot labels from storage,
     * so sets created or changed in LoadoutCreationActivity appear on return.
     */
    @Override
    protected void onResume() {
        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // An empty string is passed on when no refresh token is stored.
        String refreshToken = settings.getString("refresh_token", "");

        // With no stored save_time, the default of -1 makes secondsPassed return roughly the
        // current epoch seconds, far above 1900, so a token refresh is chosen.
        Long lastSaveTime = settings.getLong("save_time", -1);

        // Written by onPause; a missing value defaults to now, which gives 0 seconds and counts as
        // a short pause.
        Long appPausedTime = settings.getLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());

        Log.d("DEVLOG", "appPauseTime: " + secondsPassed(appPausedTime));

        //Check if it needs to go back to login screen
        Long membershipType = CharacterInfoSingleton.getInstance().getMembershipType();
        String values = membershipType.toString();

        // A -5 membership type skips both the network work and the redraw, matching the logout
        // check in onCreate.
        if(!values.equals("-5")){
            // Four cases, from pause length P and save_time age S in seconds: P > 60 and S ≤ 1900
            // reloads items; P > 60 and S > 1900 refreshes the token and then reloads; P ≤ 60 and
            // S > 1900 only refreshes; P ≤ 60 and S ≤ 1900 does nothing. For example, a 120 s
            // pause with save_time 1000 s old reloads without a refresh.
            if(secondsPassed(appPausedTime) > 60 && secondsPassed(lastSaveTime) <= 1900){
                //Get the all account items simply from really long API request
                String accessToken = settings.getString("access_token", "");
                // The access token is read as stored now, since on this branch save_time is no
                // more than 1900 seconds old.
                DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(this);
                destinyApiCallObject.getAllAccountItemsForLoadout(accessToken, false);
            }else if(secondsPassed(appPausedTime) > 60 && secondsPassed(lastSaveTime) > 1900){
                //Refresh the access token, try to refresh all account items list
                refreshAccessToken(refreshToken, true);
            }else{
                // Short pause but save_time older than 1900 seconds: the token is refreshed
                // without reloading items.
                if(secondsPassed(appPausedTime) <= 60 && secondsPassed(lastSaveTime) > 1900){
                    //Refresh the access token
                    refreshAccessToken(refreshToken, false);
                }
            }

            //RETRIEVE OBJECTS AGAIN INSTEAD OF ONCREATE
            final RelativeLayout char1Set2 = findViewById(R.id.loadout_char1_set2);
            final RelativeLayout char1Set3 = findViewById(R.id.loadout_char1_set3);
            final RelativeLayout char2Set2 = findViewById(R.id.loadout_char2_set2);
            final RelativeLayout char2Set3 = findViewById(R.id.loadout_char2_set3);
            final RelativeLayout char3Set2 = findViewById(R.id.loadout_char3_set2);
            final RelativeLayout char3Set3 = findViewById(R.id.loadout_char3_set3);
            final TextView char1Set1NewSet = findViewById(R.id.loadout_char1_set1_new_set);
            final TextView char1Set2NewSet = findViewById(R.id.loadout_char1_set2_new_set);
            final TextView char1Set3NewSet = findViewById(R.id.loadout_char1_set3_new_set);
            final TextView char2Set1NewSet = findViewById(R.id.loadout_char2_set1_new_set);
            final TextView char2Set2NewSet = findViewById(R.id.loadout_char2_set2_new_set);
            final TextView char2Set3NewSet = findViewById(R.id.loadout_char2_set3_new_set);
            final TextView char3Set1NewSet = findViewById(R.id.loadout_char3_set1_new_set);
            final TextView char3Set2NewSet = findViewById(R.id.loadout_char3_set2_new_set);
            final TextView char3Set3NewSet = findViewById(R.id.loadout_char3_set3_new_set);

            //Reset all set texts to default
            makeTextDefault(char1Set1NewSet);
            // Every label is reset and slots 2 and 3 are hidden before loadSavedLoadouts runs,
            // because that method only fills slots; without the reset, a deleted or renamed set
            // would keep its old label. Slot 1's visibility is left unchanged here.
            makeTextDefault(char1Set2NewSet);
            makeTextDefault(char1Set3NewSet);
            makeTextDefault(char2Set1NewSet);
            makeTextDefault(char2Set2NewSet);
            makeTextDefault(char2Set3NewSet);
            makeTextDefault(char3Set1NewSet);
            makeTextDefault(char3Set2NewSet);
            makeTextDefault(char3Set3NewSet);

            char1Set2.setVisibility(View.GONE);
            char1Set3.setVisibility(View.GONE);
            char2Set2.setVisibility(View.GONE);
            char2Set3.setVisibility(View.GONE);
            char3Set2.setVisibility(View.GONE);
            char3Set3.setVisibility(View.GONE);

            loadSavedLoadouts();

        }

        // super.onResume runs last, after the redraw and after any requests have been started.
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes this activity; the item is still passed to super, whose return
        // value is returned.
        if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("DEVLOG", "onPause: CALLED");

        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Milliseconds since the epoch; onResume turns the gap into seconds to judge whether the
        // pause exceeded 60 seconds.
        editor.putLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());
        // commit writes before returning, unlike apply, so the timestamp is stored even if the
        // process ends soon after pausing.
        editor.commit();

    }

    @Override
    protected void onDestroy() {
        // Non-null only if the activity is destroyed while still waiting for the account
        // broadcast. Unregistering then stops a later broadcast from restarting a screen that is
        // already gone.
        if (mAccountInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAccountInfoReceiver);
            mAccountInfoReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Starts an OAuth2 token refresh through CommonFunctions. When the listener reports success
     * and the flag is true, it reloads all account items with the access token then stored in
     * preferences; a failed refresh, or a success with the flag false, does nothing further.
     */
    public void refreshAccessToken(String refreshToken, final boolean isRefreshingAllAccountsList){
        CommonFunctions commonFunctions = new CommonFunctions(this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean isCompleted) {
                // Without braces, the nested if is the whole body of the outer one, so both
                // conditions must hold.
                if(isCompleted)
                    if(isRefreshingAllAccountsList){
                        //Get the all account items simply from really long API request
                        SharedPreferences settings = getSharedPreferences("user_preferences", MODE_PRIVATE);
                        // Read inside the callback, after the refresh has reported completion,
                        // rather than captured before the refresh started.
                        String accessToken = settings.getString("access_token", "");
                        DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(LoadoutSelectionActivity.this);
                        destinyApiCallObject.getAllAccountItemsForLoadout(accessToken, false);
                    }
            }
        });
    }

    /**
     * Returns whole seconds from a millisecond timestamp to now; integer division drops the
     * remainder, so 2999 ms gives 2. A timestamp in the future gives a negative count.
     */
    public Long secondsPassed(Long checkTime){
        // This value is in milliseconds since the epoch, the same unit as the stored timestamps it
        // is subtracted from.
        Long currentTimesInSeconds = new Date(System.currentTimeMillis()).getTime();
        Long check = currentTimesInSeconds - checkTime;
        check = check / 1000;
        return check;
    }
}
