/*
 * Shows one in-game loadout slot of a character and lets the user equip it, overwrite it with what
 * the character wears now, edit its name, color and icon, or delete it. The loadout and the three
 * definition maps arrive in the starting intent, and setItems matches the loadout's item ids
 * against the account item list kept in CharacterInfoSingleton. Each action uses a new
 * DestinyApiCallObject whose loadout listener fires only when the server call succeeds, and only
 * then are mLoadout and the screen changed. isLoadoutUpdated records whether the slot changed, so
 * leaving by back or up can hand the new loadout to the caller.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentLoadoutIdentifiersDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.loadoutPerk.D2InGameLoadoutsDetailsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.ActionableOptionsDialogFragment;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An in-game loadout of a character: its items, and equip, overwrite, identifiers and delete.
 * Answers D2LoadoutSelectionActivity with 200 (deleted) or 201 (changed, with the loadout).
 */
public class D2InGameLoadoutsActivity extends AppCompatActivity {

    /**
     * Display order of the grid: setItems walks this array, so its order fixes the order of the
     * cells and which buckets can get a placeholder. A name here must equal what
     * D2ItemCompleteDefinition.getBucketName() returns, or items of that bucket never match and
     * the slot always shows as missing.
     */
    private static final String[] LOADOUT_BUCKETS = {"Subclass", "Kinetic Weapons", "Energy Weapons", "Power Weapons",
            "Helmet", "Gauntlets", "Chest Armor", "Leg Armor", "Class Armor"};

    /**
     * Shared with the rest of the app; its account item list must already be filled when setItems
     * runs, and the membership type must be set when onCreate reads it.
     */
    private final CharacterInfoSingleton mCharacterInfo = CharacterInfoSingleton.getInstance();

    /**
     * Replaced after a successful overwrite (read back from the server) or identifier update (the
     * edited copy from the dialog); returnLoadout and deleteLoadout send whatever it holds at that
     * moment.
     */
    private D2LoadoutInfo mLoadout;
    /**
     * Passed through unchanged from the intent to the identifiers dialog, which needs them to
     * offer choices.
     */
    private HashMap<Long, String> mColorDefinitionMap;
    private HashMap<Long, String> mNameDefinitionMap;
    private HashMap<Long, String> mIconDefinitionMap;

    private TextView mTextViewHeader;
    private D2InGameLoadoutsDetailsRecyclerAdapter mRecyclerAdapter;

    /**
     * Becomes true only after a server change succeeded; returnLoadout sets result 201 only when
     * it is true, so a screen that was just viewed or equipped returns no result.
     */
    private boolean isLoadoutUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2_in_game_loadouts);

        getSupportActionBar().setTitle("In-Game Loadout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A membership type that reads "-5" sends the user to LoginActivity and closes this screen
        // before the intent is read or any view is filled.
        if (mCharacterInfo.getMembershipType().toString().equals("-5")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Order matters: parseIntent sets mLoadout, which setLoadoutName and setItems read,
            // and the header view must be found before setLoadoutName writes to it.
            parseIntent();
            mTextViewHeader = findViewById(R.id.d2_in_game_loadouts_header);
            setLoadoutName();
            setItems();
            setButtons();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // If the intent lacks any of these extras the field is null; mLoadout must be present
        // because every later step reads it.
        mLoadout = intent.getParcelableExtra("inGameLoadout");
        mColorDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("colorDefinitionMap");
        mNameDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("nameDefinitionMap");
        mIconDefinitionMap = (HashMap<Long, String>) intent.getSerializableExtra("iconDefinitionMap");
    }

    private void setLoadoutName() {
        // Example: a loadout named "Raid" with index 3 shows "Raid (Slot: 3)". The index is shown
        // as stored, which overwriteLoadout treats as one more than the slot's position in the
        // list.
        mTextViewHeader.setText(mLoadout.getLoadoutName() + " (Slot: " + mLoadout.getLoadoutIndex() + ")");
    }

    /**
     * Shows the loadout's items in the order of the game's loadout screen; a weapon or armor piece that
     * cannot be found in the account shows as a dummy item of its bucket.
     */
    private void setItems() {
        // Keyed by instance id so each loadout id is found with one lookup instead of a scan of
        // the whole account.
        HashMap<String, D2ItemCompleteDefinition> accountItemsMap = new HashMap<>();
        for (D2ItemCompleteDefinition item : mCharacterInfo.getD2AllAccountItemList()) {
            accountItemsMap.put(item.getItemId(), item);
        }
        HashMap<String, D2ItemCompleteDefinition> loadoutItemsMap = new HashMap<>();
        // A loadout with no id list is treated as empty: every slot except Subclass then becomes a
        // placeholder and the missing-items text is shown.
        List<String> itemIdsList = mLoadout.getItemIdsList() == null ? new ArrayList<>() : mLoadout.getItemIdsList();
        for (String itemId : itemIdsList) {
            D2ItemCompleteDefinition item = accountItemsMap.get(itemId);
            if (item != null) {
                // Keyed by bucket name, so if two ids resolve to items of the same bucket the
                // later one replaces the earlier; ids not found in the account are dropped here
                // and their bucket turns into a placeholder below.
                loadoutItemsMap.put(item.getBucketName(), item);
            }
        }

        boolean hasMissingItems = false;
        ArrayList<D2ItemCompleteDefinition> itemsList = new ArrayList<>();
        for (String bucketName : LOADOUT_BUCKETS) {
            if (loadoutItemsMap.get(bucketName) != null) {
                itemsList.add(loadoutItemsMap.get(bucketName));
            } else if (!bucketName.equals("Subclass")) {
                hasMissingItems = true;
                // Placeholder keeps the grid aligned with LOADOUT_BUCKETS; it carries only the
                // bucket name, the missing icon and the name "dummyItem", with -1, null or empty
                // values elsewhere.
                itemsList.add(new D2ItemCompleteDefinition(null, bucketName, null, "/img/misc/missing_icon.png",
                        null, null, "dummyItem", null, -1, -1, -1, "nothing", -1, "", -1, -1, null, null,
                        "", "", 0.0, 0, -1, -1, -1, -1, false, "", "/img/misc/missing_icon.png",
                        false, false, false, false, false));
            }
        }

        findViewById(R.id.d2_in_game_loadouts_missing_items_text).setVisibility(hasMissingItems ? View.VISIBLE : View.GONE);

        // The first call builds the grid with five columns, so the up to nine cells fill two rows;
        // later calls, after an overwrite, reload the same adapter instead of setting a new one.
        if (mRecyclerAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.d2_in_game_loadouts_recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            mRecyclerAdapter = new D2InGameLoadoutsDetailsRecyclerAdapter(this, mLoadout.getCharacterId(), itemsList);
            recyclerView.setAdapter(mRecyclerAdapter);
        } else {
            mRecyclerAdapter.reloadAdapter(itemsList);
        }
    }

    private void setButtons() {
        // Equip has no confirmation and no listener here; DestinyApiCallObject shows its outcome
        // as a toast and the screen stays as it is.
        findViewById(R.id.d2_in_game_loadouts_equip_button).setOnClickListener(v ->
                new DestinyApiCallObject(this).equipLoadout(this, mLoadout));

        findViewById(R.id.d2_in_game_loadouts_overwrite_button).setOnClickListener(v ->
                showPromptDialog("Are you sure you want to overwrite on this loadout?", 0));

        findViewById(R.id.d2_in_game_loadouts_update_button).setOnClickListener(v -> showUpdateIdentifiersDialog());

        findViewById(R.id.d2_in_game_loadouts_delete_button).setOnClickListener(v ->
                showPromptDialog("Are you sure you want to delete this loadout?", 1));
    }

    /**
     * actionNumber 0 runs overwriteLoadout and 1 runs deleteLoadout; any other number, or a
     * negative answer, closes the dialog without a call.
     */
    private void showPromptDialog(String dialogBody, int actionNumber) {
        FragmentManager fm = getSupportFragmentManager();
        ActionableOptionsDialogFragment alertDialog = new ActionableOptionsDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "PLEASE CONFIRM");
        bundle.putString("dialog_body", dialogBody);
        bundle.putString("dialog_positive_button", "YES");
        bundle.putString("dialog_negative_button", "NO");
        alertDialog.setArguments(bundle);
        alertDialog.setButtonTapListener(isPositive -> {
            if (isPositive) {
                if (actionNumber == 0) {
                    overwriteLoadout();
                } else if (actionNumber == 1) {
                    deleteLoadout();
                }
            }
        });
        alertDialog.show(fm, "Sample Fragment");
    }

    /**
     * Saves what the character has equipped into this slot, then reads the slot back to show its items.
     */
    private void overwriteLoadout() {
        DestinyApiCallObject apiCallObject = new DestinyApiCallObject(this);
        // The listener is set before the call starts because the call reports back only through
        // it, and only on success.
        apiCallObject.setDestinyLoadoutListener(() -> {
            DestinyApiCallObject loadoutsApiCallObject = new DestinyApiCallObject(this);
            // A second call reloads the account and every character's loadouts so the screen shows
            // what the server now holds for this slot.
            loadoutsApiCallObject.setDestinyInGameLoadoutsListener((success, loadoutsMap, colorDefinitionMap, iconDefinitionMap, nameDefinitionMap) -> {
                // If the reload fails or has no entry for this character, the old items stay on
                // screen and isLoadoutUpdated is left as it was.
                if (success && loadoutsMap.get(mLoadout.getCharacterId()) != null) {
                    // The loadout index is one more than the position in the character's list:
                    // index 1 reads element 0.
                    mLoadout = loadoutsMap.get(mLoadout.getCharacterId()).get(mLoadout.getLoadoutIndex() - 1);
                    isLoadoutUpdated = true;
                    setLoadoutName();
                    setItems();
                }
            });
            loadoutsApiCallObject.getInGameLoadouts();
        });
        // false only makes the toast say "overwritten" instead of "created".
        apiCallObject.snapshotLoadout(this, mLoadout, false);
    }

    private void showUpdateIdentifiersDialog() {
        FragmentManager fm = getSupportFragmentManager();
        D2FragmentLoadoutIdentifiersDialog identifiersDialog = new D2FragmentLoadoutIdentifiersDialog();

        Bundle bundle = new Bundle();
        // The dialog gets the current loadout and the same definition maps this screen received.
        bundle.putParcelable("inGameLoadout", mLoadout);
        bundle.putSerializable("colorDefinitionMap", mColorDefinitionMap);
        bundle.putSerializable("nameDefinitionMap", mNameDefinitionMap);
        bundle.putSerializable("iconDefinitionMap", mIconDefinitionMap);

        identifiersDialog.setArguments(bundle);
        // The dialog hands back an edited copy; it is sent to the server and becomes mLoadout only
        // when the update succeeds, so a failed update leaves the screen on the old identifiers.
        identifiersDialog.setLoadoutActionsListener((actionId, updatedLoadout) -> {
            DestinyApiCallObject apiCallObject = new DestinyApiCallObject(this);
            apiCallObject.setDestinyLoadoutListener(() -> {
                mLoadout = updatedLoadout;
                isLoadoutUpdated = true;
                setLoadoutName();
            });
            apiCallObject.updateLoadoutIdentifiers(this, updatedLoadout);
        });
        identifiersDialog.show(fm, "Identifiers Fragment");
    }

    private void deleteLoadout() {
        DestinyApiCallObject apiCallObject = new DestinyApiCallObject(this);
        apiCallObject.setDestinyLoadoutListener(() -> {
            Intent intent = new Intent();
            // Result 200 carries the loadout as it was before deletion so the caller can tell
            // which slot was cleared; the screen closes only on success.
            intent.putExtra("inGameLoadout", mLoadout);
            setResult(200, intent);
            finish();
        });
        apiCallObject.clearLoadout(this, mLoadout);
    }

    /**
     * Hands a changed loadout back to the selection screen.
     */
    private void returnLoadout() {
        // With no change, finish runs without a result, so the caller receives the default
        // RESULT_CANCELED.
        if (isLoadoutUpdated) {
            Intent intent = new Intent();
            intent.putExtra("inGameLoadout", mLoadout);
            setResult(201, intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back so a changed loadout is also returned this way.
        if (item.getItemId() == android.R.id.home) {
            returnLoadout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called; returnLoadout sets the result and finishes the activity itself.
        returnLoadout();
    }
}
