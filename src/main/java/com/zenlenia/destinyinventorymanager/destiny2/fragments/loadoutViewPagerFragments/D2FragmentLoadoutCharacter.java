/*
 * Shows one character's loadout page: a banner with the character's class, levels and emblem art,
 * a five-column grid of in-game loadouts, that character's saved loadout sets, a max power button
 * and, on the first character's page only, a rating card. onViewCreated reads the character index
 * and in-game loadout list from the arguments, then wires each section in turn. Saved sets are
 * read as JSON from shared preferences and filtered by character id. loadSavedLoadouts must run
 * before the create-set button responds and before reloadRecyclerViewAdapter is called. Loadout
 * actions and max power presses go out through listeners the host sets, and the max power busy
 * state is a shared preference flag, so every page reading that preferences file sees it.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.loadoutViewPagerFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.activities.D2LoadoutCreationActivity;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadOutSaveObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2InGameLoadoutsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2LoadoutNamesRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class D2FragmentLoadoutCharacter extends Fragment {

    //The character index of this particular fragment.
    private int mCharacterIndex;

    //Character Info Singleton
    private CharacterInfoSingleton mCharacterInfo;

    //Loadout Names Recycler View list
    private List<D2LoadOutSaveObject> mCharacterLoadoutsList;

    //Loadout Names Recycler View Adapter
    private D2LoadoutNamesRecyclerAdapter mAdapter;

    //The in-game loadouts passed in the fragment arguments
    private ArrayList<D2LoadoutInfo> mInGameLoadoutsList;

    /**
     * Receives in-game loadout actions forwarded from the grid adapter. It stays null until
     * setLoadoutActionsListener is called, and actions are dropped while it is null.
     */
    private D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener mLoadoutActionsListener;

    //Boolean that will determine if we can create a new set or not. If still loading; don't allow to create a new set.
    private boolean isCreateNewSetAllowed = false;

    //Interface for when the max power button is tapped.
    public interface MaxPowerButtonListener{
        /**
         * Called with false when a max power run starts and with true when the API object reports
         * that the run has finished.
         */
        void onMaxPowerButtonPressed(boolean isEnabled);
    }

    /**
     * Notified of max power state changes. The host must set it before the max power button is
     * tapped, because the click handler calls it directly.
     */
    private MaxPowerButtonListener mMaxPowerButtonListener;

    public void setMaxPowerButtonListener(MaxPowerButtonListener mListener){
        this.mMaxPowerButtonListener = mListener;
    }

    public void setLoadoutActionsListener(D2InGameLoadoutsRecyclerAdapter.LoadoutActionsListener listener){
        this.mLoadoutActionsListener = listener;
    }

    /**
     * Root view kept from onViewCreated so that changeMaxPowerStatus can find the max power
     * widgets later. It stays null until setup runs.
     */
    private View mView;

    //Firebase analytics object
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Becomes true once a rating button has been tapped. The yes button uses it to tell its first
     * tap, which rewords the card, from its second, which opens the store page.
     */
    private boolean isAnyRatingButtonClicked = false;

    /**
     * Only inflates the layout; all binding waits for onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.d2_fragment_loadout_char_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCharacterInfo = CharacterInfoSingleton.getInstance();

        // When the membership type's string form is "-5", every setup step below is skipped. The
        // fields then stay unset and the inflated layout is left unpopulated.
        if(!mCharacterInfo.getMembershipType().toString().equals("-5")) {

            Bundle bundle = getArguments();

            // The index picks this page's character from the singleton's character list, and every
            // section reuses it. The fragment must have been given arguments, or getInt is called
            // on null.
            mCharacterIndex = bundle.getInt("characterIndex");
            mInGameLoadoutsList = bundle.getParcelableArrayList("inGameLoadoutsList");

            mView = view;

            //Initialise Firebase Analytics object
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            // loadSavedLoadouts runs before setButtonToCreateNewSet. The list and adapter it
            // builds are what the create button's click handler reads.
            setCharacterBanner(view);
            setInGameLoadouts(view);
            setHelpButtons(view);
            loadSavedLoadouts(view);
            setMaxPowerButton(view);
            setButtonToCreateNewSet(view);

            // Only the first character's page considers the rating card, so other characters'
            // pages never show it.
            if(mCharacterIndex == 0) {
                displayRatingLayout(view);
            }
        }
    }

    /**
     * Fills the banner from the character at mCharacterIndex: text from its class, race, gender
     * and levels, the emblem into the icon, and a background image loaded asynchronously into the
     * banner layout. The index must be within the singleton's character list.
     */
    public void setCharacterBanner(View viewBinding){
        ImageView char_icon = viewBinding.findViewById(R.id.loadout_char_icon);
        TextView classname = viewBinding.findViewById(R.id.loadout_char_classname);
        TextView classRaceGender = viewBinding.findViewById(R.id.loadout_char_classRaceGender);
        TextView actuallevel = viewBinding.findViewById(R.id.loadout_char_actuallevel);
        TextView lightlevel = viewBinding.findViewById(R.id.loadout_char_lightlevel);
        LinearLayout char_layout = viewBinding.findViewById(R.id.loadout_char_layout);

        List<CharacterInfoObject> charList = mCharacterInfo.getCharacterList();

        classname.setText(charList.get(mCharacterIndex).getClassName());
        classRaceGender.setText(charList.get(mCharacterIndex).getRaceName() + " " + charList.get(mCharacterIndex).getGenderName());
        actuallevel.setText(charList.get(mCharacterIndex).getNormalLevel());
        lightlevel.setText(charList.get(mCharacterIndex).getLightLevel());
        // The emblem and background paths are relative, so each is appended to the same host
        // prefix before loading.
        Picasso.with(getContext()).load("https://www.bungie.net" + charList.get(mCharacterIndex).getEmblemUrl()).into(char_icon);

        // The icon is hidden right after its load is queued, so the emblem is fetched here but not
        // shown.
        char_icon.setVisibility(View.INVISIBLE);

        try {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The bitmap arrives asynchronously, possibly after the fragment has detached.
                    // Without a context no resources are available, so the background is left
                    // unchanged and only a log line is written.
                    if(getContext() != null) {
                        char_layout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                    }
                    else{
                        Log.d("LOADOUT_DEBUG", "onBitmapLoaded: - getContext() is null");
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d("LOADOUT_DEBUG", "onBitmapFailed: ");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("LOADOUT_DEBUG", "onPrepareLoad: ");
                }
            };
            // Keep a strong reference to the target so it isn't garbage collected before loading
            char_layout.setTag(target);

            Picasso.with(getContext()).load("https://www.bungie.net" + charList.get(mCharacterIndex).getBackgroundUrl()).into(target);
        }
        catch(Exception e) {
            // Any exception while building or queuing the background load is printed, and the
            // banner keeps its default background.
            e.printStackTrace();
        }
    }

    /**
     * Lays out the in-game loadouts from the arguments in a five-column grid. Each action from the
     * adapter, with its item index and loadout info, is passed on to mLoadoutActionsListener.
     */
    private void setInGameLoadouts(View viewBinding){
        RecyclerView recyclerView = viewBinding.findViewById(R.id.recycler_view_in_game_loadouts);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),5));

        RecyclerView.Adapter adapter = new D2InGameLoadoutsRecyclerAdapter(getContext(), mInGameLoadoutsList);
        ((D2InGameLoadoutsRecyclerAdapter) adapter).setLoadoutActionsListener((itemIndex, loadoutInfo) -> {

            // The outer listener is read when the action happens, so a listener set after this
            // method runs is still used.
            if (mLoadoutActionsListener != null){
                mLoadoutActionsListener.onLoadoutActionSelected(itemIndex, loadoutInfo);
            }

        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Both help icons call the same dialog helper, each with its own title and message.
     */
    private void setHelpButtons(View viewBinding){
        ImageView in_game_loadout_buttonHelp = viewBinding.findViewById(R.id.image_view_in_game_loadouts_help_button);
        ImageView vault_loadout_buttonHelp = viewBinding.findViewById(R.id.image_view_vault_loadouts_help_buttons);

        in_game_loadout_buttonHelp.setOnClickListener(v -> {

            String title = "In-Game Loadouts";
            String message = "You can equip, create and update your in-game loadouts in this section.\n\nTo equip a loadout quickly; tap and hold on its icon below.";

            showHelpAlertDialog(title, message);

        });

        vault_loadout_buttonHelp.setOnClickListener(v -> {

            String title = "The Vault Loadouts";
            String message = "You can equip, create and update your The Vault loadouts in this section.";

            showHelpAlertDialog(title, message);

        });
    }

    /**
     * Builds a dialog with a title, a message and an OK button that only dismisses it. Button
     * colours are set in the show listener because AlertDialog buttons exist only once the dialog
     * is shown.
     */
    private void showHelpAlertDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> {
                    //Do nothing
                });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
            }
        });


        dialog.show();
    }

    /**
     * Reads the JSON list under loadout_save_list, keeps the sets whose character id equals this
     * character's, and binds them to a single-column list. The stored value "noList" means nothing
     * was ever saved and gives an empty list. The key holds sets for every character, so the
     * filter is what scopes the list: three stored sets with one matching id leave one row.
     */
    public void loadSavedLoadouts(View viewBinding){
        Context context = getContext();

        SharedPreferences sharedPreferences;

        sharedPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String savedList = sharedPreferences.getString("loadout_save_list", "noList");

        //Instance of Gson to work with the user data
        Gson gson = new Gson();
        //Definition of type to be used with gson object
        Type listOfSaveObjects = new TypeToken<List<D2LoadOutSaveObject>>() {}.getType();

        List<D2LoadOutSaveObject> loadOutSaveList = new ArrayList<>();
        boolean loadoutsExist = false;

        if (!savedList.equals("noList")) {
            loadoutsExist = true;
            loadOutSaveList = gson.fromJson(savedList, listOfSaveObjects);
        }

        // A fresh list is made and kept in the field, because reloadRecyclerViewAdapter later
        // clears and refills this same object.
        mCharacterLoadoutsList = new ArrayList<>();

        if (loadoutsExist == true){

            List<CharacterInfoObject> charList = mCharacterInfo.getCharacterList();

            for (int i=0; i< loadOutSaveList.size(); i++) {
                if (loadOutSaveList.get(i).getCharacterId().equals(charList.get(mCharacterIndex).getCharacterId())) {
                    mCharacterLoadoutsList.add(loadOutSaveList.get(i));
                }
            }
        }

        RecyclerView recyclerView = viewBinding.findViewById(R.id.loadout_char_loadout_names_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        mAdapter = new D2LoadoutNamesRecyclerAdapter(mCharacterLoadoutsList, getContext(), mCharacterIndex);
        recyclerView.setAdapter(mAdapter);

        // Set last, once mCharacterLoadoutsList and mAdapter exist, so that the create button
        // never reads an unset list.
        isCreateNewSetAllowed = true;
    }

    //Get name of the loadout from user to create a new set
    public void getLoadoutName(Integer characterIndex, String characterId){

        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_name_entry_layout, null);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        EditText loadoutName = view.findViewById(R.id.loadout_name_entry);

        loadoutName.requestFocus();

        builder.setMessage("Please enter a name for the set")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialogFragment
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String name = loadoutName.getText().toString();
                        boolean nameTaken = false;
                        // Whitespace-only input counts as empty. The toast is shown, the dialog
                        // closes and nothing is started.
                        if (name.trim().isEmpty()) {
                            Toast.makeText(getContext(), "Loadout Name cannot be empty!", Toast.LENGTH_SHORT).show();
                        } else if (name.length() > 18) {
                            // Names over 18 characters keep their first 19 and gain two dots. A
                            // 25-character name becomes 21 characters, and that shortened form is
                            // what is checked for uniqueness and passed on.
                            name = name.substring(0, 19) + "..";
                            String savedList = sharedPreferences.getString("loadout_save_list", "noList");
                            //Instance of Gson to work with the user data
                            Gson gson = new Gson();
                            //Definition of type to be used with gson object
                            Type listOfLoadOuts = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();

                            List<D2LoadOutSaveObject> tempList;

                            if (!savedList.equals("noList")) {
                                tempList = gson.fromJson(savedList, listOfLoadOuts);

                                for (int i = 0; i < tempList.size(); i++) {
                                    // Names are compared exactly, so a difference in case or
                                    // spacing counts as a different set.
                                    if (tempList.get(i).getLoadoutName().equals(name) == true) {
                                        Toast.makeText(getContext(), "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                                        nameTaken = true;
                                    }
                                }
                            }

                            if (nameTaken == false) {
                                Intent i = new Intent(getContext(), D2LoadoutCreationActivity.class);
                                i.putExtra("loadout_name", name);
                                i.putExtra("loadout_character_index", characterIndex);
                                i.putExtra("character_id", characterId);
                                i.putExtra("isExistingSet", false);
                                // Started through the host activity with request code 83, so the
                                // result reaches the activity's onActivityResult rather than this
                                // fragment.
                                getActivity().startActivityForResult(i, 83);
                            }
                        } else if (name.length() <= 18) {
                            // Names of 18 characters or fewer are checked and passed on as typed,
                            // with no shortening.
                            String savedList = sharedPreferences.getString("loadout_save_list", "noList");
                            //Instance of Gson to work with the user data
                            Gson gson = new Gson();
                            //Definition of type to be used with gson object
                            Type listOfLoadOuts = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();

                            List<D2LoadOutSaveObject> tempList;

                            // The literal "+ New Set" is refused as if it were taken, before any
                            // stored names are read.
                            if (name.equals("+ New Set")) {
                                Toast.makeText(getContext(), "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                                nameTaken = true;
                            } else {
                                if (!savedList.equals("noList")) {
                                    tempList = gson.fromJson(savedList, listOfLoadOuts);

                                    for (int i = 0; i < tempList.size(); i++) {
                                        if (tempList.get(i).getLoadoutName().equals(name) == true) {
                                            Toast.makeText(getContext(), "Set name should be unique! If you have 2 Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                                            nameTaken = true;
                                        }
                                    }
                                }
                            }

                            // This is the same launch as in the long-name branch, reached only
                            // when no stored set has this name.
                            if (nameTaken == false) {
                                Intent i = new Intent(getContext(), D2LoadoutCreationActivity.class);
                                i.putExtra("loadout_name", name);
                                i.putExtra("loadout_character_index", characterIndex);
                                i.putExtra("character_id", characterId);
                                i.putExtra("isExistingSet", false);
                                getActivity().startActivityForResult(i, 83);
                            }
                        }
                    }
                });

        final AlertDialog dialogNotification = builder.create();
        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialogNotification.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                dialogNotification.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
            }
        });
        dialogNotification.show();

    }

    /**
     * Wires the add-set text. Taps are ignored until loadSavedLoadouts has finished, and a
     * character with 30 or more saved sets gets a toast instead of the name dialog, so 29 existing
     * sets still allow a 30th.
     */
    public void setButtonToCreateNewSet(View viewBinding){

        TextView createNewSetText = viewBinding.findViewById(R.id.loadout_char_add_new_set_text_view);

        // The character list is taken now, and the character id passed on is read from it when the
        // button is tapped.
        List<CharacterInfoObject> charList = mCharacterInfo.getCharacterList();

        createNewSetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCreateNewSetAllowed == true) {     //If loadouts list has been initialised.
                    if (mCharacterLoadoutsList.size() < 30) {
                        //Get name for loadout here
                        getLoadoutName(mCharacterIndex, charList.get(mCharacterIndex).getCharacterId());
                    } else {
                        Toast.makeText(getContext(), "You can create a maximum of 30 loadout sets per character.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows the text when the shared flag is_max_power_button_enabled is true, its default, and a
     * progress bar when it is false. A tap starts a max power run: it clears the flag, tells the
     * listener, requests all items for this character, then restores the flag and tells the
     * listener again when the API object reports completion.
     */
    public void setMaxPowerButton(View viewBinding){
        TextView maxPowerText = viewBinding.findViewById(R.id.loadout_char_maxpower_text);
        ProgressBar maxPowerProgressBar = viewBinding.findViewById(R.id.loadout_char_maxpower_progressbar);
        FrameLayout mFrameLayout = viewBinding.findViewById(R.id.loadout_char_maxpower_layout);

        //Shared preferences
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The flag comes from preferences, not a field, so a run started from another page that
        // uses the same file also shows as busy here.
        if(sharedPreferences.getBoolean("is_max_power_button_enabled", true) == true) {
            maxPowerText.setVisibility(View.VISIBLE);
            maxPowerProgressBar.setVisibility(View.INVISIBLE);
        }
        else{
            maxPowerText.setVisibility(View.INVISIBLE);
            maxPowerProgressBar.setVisibility(View.VISIBLE);
        }

        // One API object is made during setup and reused for every tap on this page.
        DestinyApiCallObject apiCallObject = new DestinyApiCallObject(getContext());

        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read again on each tap. While a run is in progress it is false, and
                // the tap only shows a wait toast.
                if(sharedPreferences.getBoolean("is_max_power_button_enabled", true) == true) {
                    editor.putBoolean("is_max_power_button_enabled",false);
                    // commit writes synchronously, so the busy flag is stored before the item
                    // request starts.
                    editor.commit();
                    mMaxPowerButtonListener.onMaxPowerButtonPressed(false);

                    //Fetch all items for the auto max light call of this character.
                    String accessToken = sharedPreferences.getString("access_token", "");
                    apiCallObject.getAllItemsForAutoMaxLight(accessToken, mCharacterIndex, null, null, null, null, null, null);

                    apiCallObject.setDestinyMaxPowerButtonsListener(new DestinyApiCallObject.DestinyMaxPowerButtonsListener(){
                        @Override
                        public void onApiCallFinished(){
                            // Completion restores the flag so that the next tap can start a new
                            // run.
                            editor.putBoolean("is_max_power_button_enabled",true);
                            editor.commit();
                            mMaxPowerButtonListener.onMaxPowerButtonPressed(true);
                        }
                    });

                }
                else{
                    Toast.makeText(getContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Lets the host switch this page's max power widgets without touching preferences: true shows
     * the text, false the progress bar. mView must already have been stored by onViewCreated.
     */
    public void changeMaxPowerStatus(boolean isMaxPowerEnabled){
        TextView maxPowerText = mView.findViewById(R.id.loadout_char_maxpower_text);
        ProgressBar maxPowerProgressBar = mView.findViewById(R.id.loadout_char_maxpower_progressbar);

        if(isMaxPowerEnabled == true) {
            maxPowerText.setVisibility(View.VISIBLE);
            maxPowerProgressBar.setVisibility(View.INVISIBLE);
        }
        else{
            maxPowerText.setVisibility(View.INVISIBLE);
            maxPowerProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //Reload the saved loadouts of this character and refresh the list.
    public void reloadRecyclerViewAdapter(){
        // Requires loadSavedLoadouts to have run, since this reuses mCharacterLoadoutsList and
        // mAdapter, and the fragment must be attached for getContext.
        Context context = getContext();

        SharedPreferences sharedPreferences;

        sharedPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String savedList = sharedPreferences.getString("loadout_save_list", "noList");

        //Instance of Gson to work with the user data
        Gson gson = new Gson();
        //Definition of type to be used with gson object
        Type listOfSaveObjects = new TypeToken<List<D2LoadOutSaveObject>>() {}.getType();

        List<D2LoadOutSaveObject> loadOutSaveList = new ArrayList<>();
        boolean loadoutsExist = false;

        if (!savedList.equals("noList")) {
            loadoutsExist = true;
            loadOutSaveList = gson.fromJson(savedList, listOfSaveObjects);
        }

        // The list is cleared and refilled in place rather than reassigned, so the list the
        // adapter was given is the one that changes before notifyDataSetChanged.
        mCharacterLoadoutsList.clear();

        if (loadoutsExist == true){

            List<CharacterInfoObject> charList = mCharacterInfo.getCharacterList();

            for (int i=0; i< loadOutSaveList.size(); i++) {
                if (loadOutSaveList.get(i).getCharacterId().equals(charList.get(mCharacterIndex).getCharacterId())) {
                    mCharacterLoadoutsList.add(loadOutSaveList.get(i));
                }
            }
       }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the rating card only when rating_show is true, rating_counter is above 4, and more
     * than two days (86400 × 2 = 172800 seconds) have passed since rating_counter_start_date. It
     * then wires a two-step yes button and a no button. Each logs an analytics event, hides the
     * card and clears rating_show.
     */
    public void displayRatingLayout(View viewBinding){

        LinearLayout linearLayout = viewBinding.findViewById(R.id.rating_layout);
        TextView ratingQuestion = viewBinding.findViewById(R.id.rating_question);
        TextView button_yes = viewBinding.findViewById(R.id.button_yesRating);
        TextView button_no = viewBinding.findViewById(R.id.button_noRating);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        boolean rating_show = sharedPreferences.getBoolean("rating_show", false);
        int ratingCounter = sharedPreferences.getInt("rating_counter", 0);
        // When no start date is stored the default is the current time, so secondsPassed is about
        // zero and the card stays hidden.
        Long rating_finalCounter = sharedPreferences.getLong("rating_counter_start_date", new Date(System.currentTimeMillis()).getTime());

        if (rating_show == true){

            // For example, a counter of 5 with a start date three days back (259200 seconds) shows
            // the card, while a counter of 4 never does.
            if(ratingCounter > 4){

                if(secondsPassed(rating_finalCounter) > (86400 * 2)) {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap only rewords the question and buttons. The analytics event and the
                // store page follow on the next tap.
                if(isAnyRatingButtonClicked == false) {
                    //Ask for a rating on Google Play
                    ratingQuestion.setText("How about a rating on\nGoogle Play, then?");
                    ratingQuestion.setTextColor(getResources().getColor(R.color.item_color_exotic));

                    button_no.setText("No, thanks");

                    button_yes.setText("Ok, sure");

                    isAnyRatingButtonClicked = true;
                }
                else{

                    //Send Firebase Analytics event for this action
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_choice", "will_rate");
                        mFirebaseAnalytics.logEvent("rating", bundle);
                    } catch (Exception e) {
                        // A failure to log the analytics event is printed and does not stop the
                        // card from closing.
                        e.printStackTrace();
                    }

                    linearLayout.setVisibility(View.GONE);

                    // Clearing rating_show keeps the card hidden on later views, because the
                    // display check requires it to be true.
                    editor.putBoolean("rating_show", false);
                    editor.commit();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenlenia.destinyinventorymanager"));
                    // Opens the app's store page in whatever app handles the view intent.
                    startActivity(intent);
                }
            }
        });

        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isAnyRatingButtonClicked = true;

                if(isAnyRatingButtonClicked == false) {
                    //Ask for why didn't they want to rate
                    ratingQuestion.setText("Would you mind giving us some feedback?");
                    ratingQuestion.setTextColor(getResources().getColor(R.color.item_color_exotic));

                    button_no.setText("No, thanks");

                    button_yes.setText("Ok, sure");

                    isAnyRatingButtonClicked = true;
                }
                else{

                    //Send Firebase Analytics event for this action
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_choice", "will_not_rate");
                        mFirebaseAnalytics.logEvent("rating", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Declining hides the card and clears the flag just as the yes path does, with
                    // a thank-you toast in place of the store page.
                    linearLayout.setVisibility(View.GONE);

                    editor.putBoolean("rating_show", false);
                    editor.commit();

                    Toast.makeText(getContext(), "Thank you for your feedback. We will continue improving The Vault.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //Get the current time in ms and also the customised start time to find difference in seconds
    public Long secondsPassed(Long startTime){
        Long currentTime = new Date(System.currentTimeMillis()).getTime();

        Long timeDifference = currentTime - startTime;

        // Elapsed milliseconds are divided by 1000 with integer division, so 172,800,999 ms gives
        // 172800 seconds. A start time in the future gives a negative result.
        return timeDifference / 1000L;
    }
}
