/*
 * Shows a dialog that lists the account's items fitting one loadout slot for one character, and
 * hands the picked item back through a listener. onViewCreated reads the slot category and
 * character from the fragment arguments and looks up the character's class and level in
 * CharacterInfoSingleton. If the singleton's loadout loading has finished, it builds the list at
 * once; otherwise it creates two broadcast receivers that build it later, which onStart registers
 * and onStop unregisters. showItemsForSetSelection filters the shared all-account item list on a
 * background AsyncTask by item type, name and class, sorts the result, and fills a five-column
 * grid on the main thread. Tapping an item forwards it to the caller's listener and dismisses the
 * dialog.
 */
package com.zenlenia.destinyinventorymanager.loadoutObjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The receivers and the bucket name are per-instance state, shared between the lifecycle callbacks
 * and the background task. The caller must set a LoadoutItemSelectedListener before the user can
 * pick an item, because the selection handler in onPostExecute calls mListener directly.
 */
public class FragmentLoadoutItemSelection extends DialogFragment {
    private static final String TAG = "ContentValues";
    /**
     * The slot category, written from the first intentInfo entry on the background thread and read
     * again in onPostExecute to build the adapter, so it holds the category of the most recent
     * run.
     */
    private String mItemBucketName;
    /**
     * Created only when loading had not finished at onViewCreated and null otherwise; onStart
     * registers it only when it is non-null.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Does the same work as mReceiver but for the refresh action, so each broadcast received by
     * either one builds the list again and sets a fresh adapter.
     */
    private BroadcastReceiver mReceiverFromRefresh;

    /** Inflates the dialog's layout without a title bar. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns, so this call has to come before the view
        // is handed back.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the dialog attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.d1_fragment_loadout_item_selection_dialog, container, false);
        return rootView;
    }

    /** Callback for passing the selected item back to the caller */
    public interface LoadoutItemSelectedListener {
        void onLoadoutItemSelected(String bucketName, ItemCompleteObject item);
    }
    /**
     * Set by the caller and invoked from the adapter's selection callback in onPostExecute, just
     * before dismiss.
     */
    private LoadoutItemSelectedListener mListener;

    /** Set the LoadoutItemSelectedListener for the fragment */
    public void setLoadoutItemSelectedListener(LoadoutItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * In the fragment lifecycle this runs before onStart, which is what lets onStart find the
     * receivers created here and register them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //If the CharacterInfoSingleton hasn't initialised properly, go to LoginActivity
        // (which will reset this whole process). This shouldn't happen, but an error handler
        // just in case :)
        if (characterInfoSingleton.getMembershipType().toString().equals("-5")) {
            // Only LoginActivity is started in this branch; none of the list setup below runs, so
            // no receivers are created and the grid is never filled.
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        } else {

            /*
            If this is the first time items are being loaded, show a progress bar and wait
            for the broadcast message that loading has complete.

            Otherwise, show the items
             */
            Boolean isFinished = characterInfoSingleton.isLoadoutApiFinished();

            // getArguments must be non-null and carry the category, character index and character
            // ID under these keys; getInt returns 0 when the index key is missing.
            String mCategorySelected = getArguments().getString("loadout_selected_item_category");
            Integer characterIndex = getArguments().getInt("loadout_character_index");
            String characterId = getArguments().getString("character_id");
            Log.d(TAG, "characterId: " + characterId);
            CharacterInfoObject selectedCharacter = null;
            // This is a linear scan over the singleton's characters that matches by ID; with
            // duplicate IDs the last match wins. The characterId argument must match one entry,
            // because the class name and level are read from the result straight afterwards.
            for (int p = 0; p < characterInfoSingleton.getCharacterList().size(); p++) {
                String characterIdSingleton = characterInfoSingleton.getCharacterList().get(p).getCharacterId();
                if (characterIdSingleton.equals(characterId)) {
                    selectedCharacter = characterInfoSingleton.getCharacterList().get(p);
                }
            }
            String classType = selectedCharacter.getClassName();
            String mCharacterLevel = selectedCharacter.getNormalLevel();
            // The order matters: showItemsForSetSelection reads index 0 as the category, index 1
            // as the class name and index 2 as the level string.
            List<String> intentInfo = new ArrayList<>();
            intentInfo.add(mCategorySelected);
            intentInfo.add(classType);
            intentInfo.add(mCharacterLevel);

            // When the singleton reports loading as finished, the grid is filled immediately and
            // no receivers exist, so onStart registers nothing.
            if (isFinished) {
                showItemsForSetSelection(view, intentInfo, characterIndex);
            } else {
                // The receiver captures view, intentInfo and characterIndex from this call. A
                // broadcast that arrives after onViewCreated has returned therefore still rebuilds
                // the list for the same category and character.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        showItemsForSetSelection(view, intentInfo, characterIndex);
                    }

                };
                // Handles the refresh action registered in onStart, doing the same work as
                // mReceiver.
                mReceiverFromRefresh = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        showItemsForSetSelection(view, intentInfo, characterIndex);
                    }

                };
            }
        }
    }

    /** Populates the RecyclerView with the relevant items
     *  Arguments:
     *      view:  the parent view for the fragment
     *      intentInfo:  the item category selected by the user, the character's class
     *                   (Titan, Hunter, Warlock) and the character's level
     *      characterIndex:  the index of the selected character
     * */
    public void showItemsForSetSelection(View view, List<String> intentInfo, int characterIndex) {
        // doInBackground runs off the main thread and only reads the singleton's item list;
        // onPostExecute runs on the main thread, which is where the views are touched. Each call
        // starts a new task, so every broadcast runs the whole filter again.
        new AsyncTask<List<String>, Void, List<ItemCompleteObject>>() {
            @Override
            protected List<ItemCompleteObject> doInBackground(List<String>... params) {
                List<String> intentInfo = params[0];

                // Stored in the field rather than a local because onPostExecute passes it to the
                // adapter after this method has returned.
                mItemBucketName = intentInfo.get(0);
                String classType = intentInfo.get(1);
                // parseInt throws NumberFormatException if the level string is not a plain
                // integer, which ends the task before any list is built.
                Integer mCharacterLevel = Integer.parseInt(intentInfo.get(2));

                // Any class name other than the three listed keeps -5, which matches no item's
                // class type. Such a character only gets items whose class type is 3, and only in
                // categories that accept that value.
                int classIndex = -5;
                switch (classType) {
                    case "Titan":
                        classIndex = 0;
                        break;
                    case "Hunter":
                        classIndex = 1;
                        break;
                    case "Warlock":
                        classIndex = 2;
                        break;
                }

                CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
                // Matching entries are copied into mBucketList; the loops below never add to or
                // remove from this source list.
                final List<ItemCompleteObject> mTempBucketList = characterInfoSingleton.getAllAccountItemList();
                List<ItemCompleteObject> mBucketList = new ArrayList<ItemCompleteObject>();

                // Each case keeps items whose type name belongs to the category, drops any whose
                // name contains "Engram", and then checks class. Most cases accept the character's
                // class index or class type 3, while Leg Armor, Chest Armor, Helmet, Gauntlets and
                // Class Armor need an exact match. A category not listed here leaves the list
                // empty.
                switch (mItemBucketName) {
                    case "Emote":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Emote") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                // Example: a Hunter (index 1) gets emotes of class type 1 and of
                                // class type 3, while emotes of class type 0 or 2 are skipped.
                                if (classIndex == mTempBucketList.get(k).getClassType()
                                        || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Leg Armor":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Leg Armor") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                // Armor pieces need an exact class match: a Titan (index 0) gets
                                // only class type 0 leg armor, and class type 3 is not accepted
                                // here.
                                if (classIndex == mTempBucketList.get(k).getClassType()) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Chest Armor":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Chest Armor") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType()) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Helmet":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Helmet") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType()) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Gauntlets":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Gauntlets") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType()) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Primary Weapons":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // Besides the four weapon type names, three items are matched by exact
                            // name whatever their type name, so they appear among the primary
                            // weapons.
                            if (
                                    (
                                            mTempBucketList.get(k).getItemTypeName().equals("Hand Cannon")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Scout Rifle")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Auto Rifle")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Pulse Rifle")
                                                    || mTempBucketList.get(k).getItemName().equals("Universal Remote")
                                                    || mTempBucketList.get(k).getItemName().equals("No Land Beyond")
                                                    || mTempBucketList.get(k).getItemName().equals("Vex Mythoclast")
                                    )
                                            && !mTempBucketList.get(k).getItemName().contains("Engram")
                            ) {
                                if (
                                        classIndex == mTempBucketList.get(k).getClassType()
                                                ||
                                                mTempBucketList.get(k).getClassType() == 3
                                ) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Special Weapons":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // The same three names plus Sleeper Simulant are excluded here even
                            // when their type name is a special weapon type; Primary Weapons or
                            // Heavy Weapons match them by name instead.
                            if (
                                    (
                                            mTempBucketList.get(k).getItemTypeName().equals("Shotgun")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Sniper Rifle")

                                                    || mTempBucketList.get(k).getItemTypeName().equals("Fusion Rifle")

                                                    || mTempBucketList.get(k).getItemTypeName().equals("Sidearm")
                                    )
                                            && !mTempBucketList.get(k).getItemName().equals("Universal Remote")
                                            && !mTempBucketList.get(k).getItemName().equals("No Land Beyond")
                                            && !mTempBucketList.get(k).getItemName().equals("Vex Mythoclast")
                                            && !mTempBucketList.get(k).getItemName().equals("Sleeper Simulant")
                                            && !mTempBucketList.get(k).getItemName().contains("Engram")
                            ) {
                                if (
                                        classIndex == mTempBucketList.get(k).getClassType()
                                                ||
                                                mTempBucketList.get(k).getClassType() == 3
                                ) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Heavy Weapons":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // the Engram and class checks only apply to Sleeper Simulant
                            if (
                                    mTempBucketList.get(k).getItemTypeName().equals("Rocket Launcher")
                                            || mTempBucketList.get(k).getItemTypeName().equals("Machine Gun")
                                            || mTempBucketList.get(k).getItemTypeName().equals("Sword")
                                            || mTempBucketList.get(k).getItemName().equals("Sleeper Simulant")
                                            && !mTempBucketList.get(k).getItemName().contains("Engram")
                                            &&
                                            (classIndex == mTempBucketList.get(k).getClassType()
                                                    ||
                                                    mTempBucketList.get(k).getClassType() == 3
                                            )
                            ) {
                                // Because && binds tighter than ||, a Rocket Launcher, Machine Gun
                                // or Sword reaches this line on its type name alone.
                                mBucketList.add(mTempBucketList.get(k));
                            }
                        }
                        break;
                    case "Artifacts":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // All four artifact type names pass this test for every character; the
                            // class check below decides which of them stay.
                            if (
                                    (
                                            mTempBucketList.get(k).getItemTypeName().equals("Warlock Artifact")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Titan Artifact")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Artifact")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Hunter Artifact")
                                    )
                                            && (!mTempBucketList.get(k).getItemName().contains("Engram"))
                            ) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    Log.d(TAG, "doInBackground: " + mTempBucketList.get(k).getBucketName());
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;

                    case "Class Armor":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // Class items are matched by three type names and then need an exact
                            // class match, with class type 3 not accepted.
                            if (
                                    (
                                            mTempBucketList.get(k).getItemTypeName().equals("Warlock Bond")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Titan Mark")
                                                    || mTempBucketList.get(k).getItemTypeName().equals("Hunter Cloak")
                                    )
                                            && (!mTempBucketList.get(k).getItemName().contains("Engram"))
                            ) {
                                if (classIndex == mTempBucketList.get(k).getClassType()) {
                                    Log.d(TAG, "doInBackground: " + mTempBucketList.get(k).getBucketName());
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Armor Shader": {
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if ((mTempBucketList.get(k).getItemTypeName().equals("Armor Shader") && !mTempBucketList.get(k).getItemName().contains("Engram"))) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        // After the shaders are collected, two passes remove same-named copies in
                        // other locations. updatedFooBar is the same list object as mBucketList,
                        // so removals here change the list that is returned.
                        String weaponName = null;
                        // Indices are queued first and removed afterwards, so the nested scans see
                        // stable positions while they run.
                        List<Integer> itemsToRemove = new ArrayList<>();
                        List<ItemCompleteObject> updatedFooBar = mBucketList;
                        //FIRST FILTER: drop copies held elsewhere when the selected character has one
                        Log.d(TAG, "List size before filter: " + mBucketList.size());
                        // Worked example with characterIndex 0 and the list [A on 0, A on 1, A in
                        // vault -1]: at k=0 the name A is on the selected character, so p=1 and
                        // p=2 are queued. After removal only A on 0 is left.
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            weaponName = updatedFooBar.get(k).getItemName();
                            if (updatedFooBar.get(k).getCharacterIndex() == characterIndex) {
                                for (int p = 0; p < updatedFooBar.size(); p++) {
                                    if (weaponName.equals(updatedFooBar.get(p).getItemName()) && updatedFooBar.get(p).getCharacterIndex() != characterIndex) {
                                        // An index can be queued more than once, for instance when
                                        // the selected character holds two copies of one name,
                                        // since each copy's scan queues the same entries from
                                        // other locations.
                                        itemsToRemove.add(p);
                                    }
                                }
                            }
                        }
                        // remove from the highest index down so earlier removals don't shift later ones
                        Collections.sort(itemsToRemove, Collections.reverseOrder());
                        for (int k = 0; k < itemsToRemove.size(); k++) {
                            // Assigning to int makes the call below resolve to List.remove(int),
                            // which removes by position; passing the Integer would call
                            // remove(Object) and search for an equal element instead.
                            int weaponRemove = itemsToRemove.get(k);
                            // Because the queue is sorted in descending order, repeated indices
                            // sit next to each other; this comparison with the previous entry
                            // targets those repeats.
                            if (k > 0 && itemsToRemove.get(k - 1) == weaponRemove) {
                                continue;
                            }
                            Log.d(TAG, "To be Deleted 1: " + updatedFooBar.get(weaponRemove).getItemName());
                            updatedFooBar.remove(weaponRemove);
                        }
                        itemsToRemove.clear();

                        //SECOND FILTER: drop character copies when one is in the vault (index -1)
                        Log.d(TAG, "List size after 1st filter: " + updatedFooBar.size());
                        // Second-pass example with selected character 0 and the list [B on 1, B in
                        // vault -1]: the first pass queued nothing because no B is on character 0.
                        // Here the vault B at index 1 queues index 0, which leaves only the vault
                        // copy.
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            weaponName = updatedFooBar.get(k).getItemName();
                            if (updatedFooBar.get(k).getCharacterIndex() == -1) {
                                Log.d(TAG, "FINDTHEMSHADER1: " + updatedFooBar.get(k).getItemName());
                                for (int p = 0; p < updatedFooBar.size(); p++) {
                                    if (weaponName.equals(updatedFooBar.get(p).getItemName()) && updatedFooBar.get(p).getCharacterIndex() != -1) {
                                        Log.d(TAG, "FINDTHEMSHADER2: " + updatedFooBar.get(p).getItemName());
                                        itemsToRemove.add(p);
                                    }
                                }
                            }
                        }
                        Collections.sort(itemsToRemove, Collections.reverseOrder());
                        // Same descending, index-based removal as in the first pass, for the
                        // indices queued by the vault scan.
                        for (int k = 0; k < itemsToRemove.size(); k++) {
                            int weaponRemove = itemsToRemove.get(k);
                            if (k > 0 && itemsToRemove.get(k - 1) == weaponRemove) {
                                continue;
                            }
                            Log.d(TAG, "To be Deleted 2: " + updatedFooBar.get(weaponRemove).getItemName());
                            updatedFooBar.remove(weaponRemove);
                        }
                        itemsToRemove.clear();

                        Log.d(TAG, "List size after 2nd filter: " + updatedFooBar.size());

                        Log.d(TAG, "doInBackground: CharacterIndex" + characterIndex);
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            Log.d(TAG, "doInBackground: " + updatedFooBar.get(k).getItemName() + " / " + updatedFooBar.get(k).getCharacterIndex());
                        }
                        break;
                    }
                    case "Ship":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Ship") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Vehicle":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Vehicle") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Ghost":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            // The Ghost category matches the item type name "Ghost Shell", not
                            // "Ghost".
                            if (mTempBucketList.get(k).getItemTypeName().equals("Ghost Shell") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                    case "Emblem": {
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Emblem") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        // Emblems go through the same two same-name passes as shaders, but each
                        // entry is removed in place during the inner scan instead of being queued.
                        // Each removal shifts the later entries down by one position.
                        String weaponName = null;
                        // This is the same list object as mBucketList, so the removals below
                        // change the returned list.
                        List<ItemCompleteObject> updatedFooBar = mBucketList;
                        //removing duplicates held elsewhere
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            weaponName = updatedFooBar.get(k).getItemName();
                            if (updatedFooBar.get(k).getCharacterIndex() == characterIndex) {
                                for (int p = 0; p < updatedFooBar.size(); p++) {
                                    if (weaponName.equals(updatedFooBar.get(p).getItemName()) && updatedFooBar.get(p).getCharacterIndex() != characterIndex) {
                                        updatedFooBar.remove(p);
                                    }
                                }
                            }
                        }
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            weaponName = updatedFooBar.get(k).getItemName();
                            if (updatedFooBar.get(k).getCharacterIndex() == -1) {
                                for (int p = 0; p < updatedFooBar.size(); p++) {
                                    if (weaponName.equals(updatedFooBar.get(p).getItemName()) && updatedFooBar.get(p).getCharacterIndex() != -1) {
                                        updatedFooBar.remove(p);
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "doInBackground: CharacterIndex" + characterIndex);
                        for (int k = 0; k < updatedFooBar.size(); k++) {
                            Log.d(TAG, "doInBackground: " + updatedFooBar.get(k).getItemName() + " / " + updatedFooBar.get(k).getCharacterIndex());
                        }
                        break;
                    }
                    case "Horn":
                        for (int k = 0; k < mTempBucketList.size(); k++) {
                            if (mTempBucketList.get(k).getItemTypeName().equals("Horn") && !mTempBucketList.get(k).getItemName().contains("Engram")) {
                                if (classIndex == mTempBucketList.get(k).getClassType() || mTempBucketList.get(k).getClassType() == 3) {
                                    mBucketList.add(mTempBucketList.get(k));
                                }
                            }
                        }
                        break;
                }

                Log.d(TAG, "LOADOUT: " + mTempBucketList.size());
                Log.d(TAG, "LOADOUT: " + mBucketList.size());

                //sort by rarity
                Collections.sort(mBucketList, new Comparator<ItemCompleteObject>() {
                    @Override
                    public int compare(ItemCompleteObject o1, ItemCompleteObject o2) {
                        // Tier type names are compared as strings, so the order is alphabetical by
                        // tier name; Collections.sort is stable, so items with equal tiers keep
                        // the order the filter produced.
                        return o1.getTierTypeName().compareTo(o2.getTierTypeName());
                    }
                });

                return mBucketList;
            }
            @Override
            protected void onPostExecute(List<ItemCompleteObject> mBucketList) {
                for (int i = 0; i < mBucketList.size(); i++) {
                    Log.d(TAG, "LOADOUT: " + mBucketList.get(i).getItemName() + " / " + mBucketList.get(i).getBucketName() + " / " + mBucketList.get(i).getCharacterId());
                }
                //Remove the "loading" animation
                LinearLayout progressBarLinearLayout = (LinearLayout) view.findViewById(R.id.loadout_progress_bar_layout);
                // The progress layout is hidden on both paths, including the immediate one where
                // no waiting took place.
                progressBarLinearLayout.setVisibility(View.GONE);

                RecyclerView testRecycler = (RecyclerView) view.findViewById(R.id.item_selection_recyclerAdapter);
                // The grid has five columns, and this layout manager reports that it cannot scroll
                // vertically, so the RecyclerView does not scroll its own rows.
                testRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5){
                    @Override
                    public boolean canScrollVertically()
                    {
                        return false;
                    }
                });
                // define an adapter
                LoadoutItemSelectionRecyclerAdapter testAdapter = new LoadoutItemSelectionRecyclerAdapter(mBucketList, getActivity(), mItemBucketName);
                // A new adapter replaces any previous one, so a second broadcast redraws the grid
                // rather than adding to it.
                testRecycler.setAdapter(testAdapter);

                // Bridges the adapter's own listener to this fragment's listener and adds the
                // dismiss step.
                testAdapter.setLoadoutItemSelectedListener(new LoadoutItemSelectionRecyclerAdapter.LoadoutItemSelectedListener() {

                    @Override
                    public void onLoadoutItemSelected(String bucketName, ItemCompleteObject item) {

                        Log.d(TAG, "onLoadoutItemSelected: " + item.getItemName());
                        // mListener must have been set by the caller. It receives the bucket name
                        // that the adapter passes, and the dialog closes only after the callback
                        // returns.
                        mListener.onLoadoutItemSelected(bucketName, item);
                        dismiss();
                    }
                });

                super.onPostExecute(mBucketList);
            }
        }.execute(intentInfo);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so the full-width, content-height size is applied again each
        // time the dialog comes back, before super.onResume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onStart() {
        // Registration is paired with the unregistration in onStop, so a broadcast sent while the
        // dialog is stopped is not delivered to these receivers.
        super.onStart();
        if (mReceiver != null) {
            // Each receiver gets its own action string, and either one arriving builds the grid.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,
                    new IntentFilter("all_acc_info_received"));
        }
        if (mReceiverFromRefresh != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiverFromRefresh,
                    new IntentFilter("all_acc_info_received_refreshing"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        // Both receivers are unregistered each time the dialog stops, matching the registrations
        // in onStart, so no receiver runs against the views of a stopped dialog.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiverFromRefresh);
    }
}
