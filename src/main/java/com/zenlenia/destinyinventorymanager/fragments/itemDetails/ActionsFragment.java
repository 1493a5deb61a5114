package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.TagsAndNotesInfo;
import com.zenlenia.destinyinventorymanager.database.DBHandler;
import com.zenlenia.destinyinventorymanager.dialogFragments.misc.WriteCommentDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment.CharacterBannersRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment.TagsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the transfer, equip, lock, tags and notes actions for one item. Apart from
 * "display_source", all of its state is read from the DataStorage singleton rather than from the
 * fragment's arguments.
 */
public class ActionsFragment extends Fragment
{
    // Common
    private final CommonFunctions mCommonFunctions = new CommonFunctions();


    // Fragment parameters
    private String mCharacterId;

    private ItemFullDefinition mSelectedItem;
    private ArrayList<CharacterInfo> mCharactersList;


    // Button high level listeners
    private EquipButtonListener mEquipButtonListener;
    private CharacterBannersRecyclerAdapter.TransferButtonListener mTransferButtonListener;


    // Lock button call flag
    private boolean canMakeChangeLockStateCall = true;


    // Tags
    private TagsRecyclerAdapter mAvailableTagsAdapter;
    private TagsRecyclerAdapter mSelectedTagsAdapter;

    private RecyclerView mRecyclerViewSelectedTags;
    private TextView mTextViewNoSelectedTags;

    private TagsAndNotesInfo mTagsAndNotesInfo;


    //References
    private InventoryCalls mInventoryCalls;
    private DBHandler mDBHandler;


    // High level listeners setters
    public void setEquipButtonListener(EquipButtonListener equipButtonListener)
    {
        mEquipButtonListener = equipButtonListener;
    }
    public void setTransferListener(CharacterBannersRecyclerAdapter.TransferButtonListener transferButtonListener)
    {
        mTransferButtonListener = transferButtonListener;
    }


    // Constructor
    public ActionsFragment() {}




    // --------------- 1: Lifecycle methods ---------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // If the singleton is gone, nothing is set up. All fields stay null and no listeners are
        // attached.
        if(!mCommonFunctions.isSingletonDestroyed())
        {
            // Retrieve and assign values from the fragment's arguments
            int displaySource = getArguments().getInt("display_source");

            DataStorage singleton = DataStorage.getInstance();

            mSelectedItem = singleton.getSelectedItem();

            mCharactersList = singleton.getCharactersList();

            mCharacterId = singleton.getCharacterId();

            // This must run before setLockButton and setTagsAndNotes, because those use
            // mInventoryCalls and mDBHandler straight away.
            setReferences();

            // Only a display source of 1 shows the location line. Any other value leaves the text
            // view as the layout defines it.
            checkToDisplayItemLocation(view, displaySource);

            setUITextViews(view);
            setCharacterBannersRecyclerView(view);
            setEquipButton(view);
            setLockButton(view);
            setTagsAndNotes(view);
        }
    }
    // endregion




    // --------------- 2: Setup ---------------

    private void setReferences()
    {
        if(getContext() != null)
        {
            mInventoryCalls = new InventoryCalls(getContext());

            mDBHandler = new DBHandler(getContext());
        }
    }
    // endregion


    // region 2.1: Setup item location
    private void checkToDisplayItemLocation(View view, int displaySource)
    {
        if(getContext() != null)
        {
            if(displaySource == 1)
            {
                // References
                TextView textViewItemLocation = (TextView) view.findViewById(R.id.text_view_actions_item_location);

                // Set font
                textViewItemLocation.setTypeface(mCommonFunctions.getRegularFont(getContext()));

                // Set the location name string
                String locationName = getItemLocationString();
                textViewItemLocation.setText(locationName);

                // Make the text view visible
                textViewItemLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * "profileInventory" as the item's character id means the vault. If no character in the list
     * matches, characterName stays empty and the sentence ends with "on ".
     */
    private String getItemLocationString()
    {
        String characterName = "";

        // Check to verify item is not in the vault
        if(mSelectedItem.getCharacterId().equals("profileInventory") == false)
        {
            // Search through the characters list for a match
            findCharacterNameLoop:
            for(int i = 0; i < mCharactersList.size(); i++)
            {
                if(mSelectedItem.getCharacterId().equals(mCharactersList.get(i).getCharacterId()))
                {
                    character:
                    {
                        // Builds a label such as race, gender and class followed by the power
                        // level in brackets, e.g. "Human Male Hunter (1050)".
                        characterName = mCharactersList.get(i).getRaceType() + " " +
                                mCharactersList.get(i).getGenderType() + " " +
                                mCharactersList.get(i).getClassType() + " (" +
                                mCharactersList.get(i).getPowerLevel() + ")";
                    }

                    // Character ids are unique, so the first match is enough.
                    break findCharacterNameLoop;
                }
            }

            // Check if item is equipped or unequipped and compose response
            if(mCommonFunctions.isEquipped(mSelectedItem.getBucketName(), mSelectedItem.getTransferStatus()))
            {
                return "This item is equipped on " + characterName;
            }
            else
            {
                return "This item is unequipped on " + characterName;
            }
        }
        else
        {
            return "This item is in your vault";
        }
    }
    // endregion


    // region 2.2: Setup UI text views
    private void setUITextViews(View view)
    {
        if(getContext() != null)
        {
            // References
            TextView textViewTransfer = (TextView) view.findViewById(R.id.text_view_actions_transfer);
            TextView textViewTransferInfo = (TextView) view.findViewById(R.id.text_view_actions_transfer_info);
            TextView textViewEquipAndLock = (TextView) view.findViewById(R.id.text_view_actions_equip_and_lock);
            TextView textViewTagsAndNotes = (TextView) view.findViewById(R.id.text_view_actions_tags_and_notes);
            TextView textViewTags = (TextView) view.findViewById(R.id.text_view_actions_tags_info);

            // Set font
            textViewTransfer.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewTransferInfo.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewEquipAndLock.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewTagsAndNotes.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewTags.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Set default text
            textViewTransfer.setText("TRANSFER");
            textViewTransferInfo.setText("Tap and hold to transfer and equip");
            // When the current character is the vault, only locking applies, so the section label
            // drops "EQUIP".
            textViewEquipAndLock.setText(mCharacterId.equals("vault") ? "LOCK" : "EQUIP & LOCK");
            textViewTagsAndNotes.setText("TAGS & NOTES");
            textViewTags.setText("Tap to tag items and use these tags in Item Search");
        }
    }
    // endregion


    // region 2.3: Setup characters recycler view
    private void setCharacterBannersRecyclerView(View view)
    {
        if(getContext() != null)
        {
            // Reference the recycler view
            RecyclerView recyclerViewCharacters = (RecyclerView) view.findViewById(R.id.recycler_view_actions_characters);

            // Create the CharacterRecyclerAdapter to bind to the recycler view
            CharacterBannersRecyclerAdapter adapter = new CharacterBannersRecyclerAdapter(getContext(), mSelectedItem, adaptCharactersList());

            // The high level listener is read when the tap happens, so it can be set after the
            // view is built. If it is still unset at that point, the transfer is dropped without
            // notice.
            adapter.setTransferButtonListener((itemFullDefinition, characterId, quantity, equip) ->
            {
                // Pass high level listeners
                if(mTransferButtonListener != null)
                {
                    mTransferButtonListener.onItemTransferred(itemFullDefinition, characterId, quantity, equip);
                }
            });


            // Bind the adapter to the recycler view
            recyclerViewCharacters.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerViewCharacters.setAdapter(adapter);
        }
    }

    /**
     * Lists the transfer targets for the item. The character holding the item is left out, except
     * for "Lost Items", where every character is listed. A vault entry is appended last unless the
     * bucket is "General". An item in the vault matches no character, so all characters are
     * listed.
     */
    private ArrayList<CharacterInfo> adaptCharactersList()
    {
        // Extract type of bucket item belongs to
        String bucketName = mSelectedItem.getBucketName();

        ArrayList<CharacterInfo> characterList = new ArrayList<>();

        for(int i = 0; i < mCharactersList.size(); i++)
        {
            // Skip the character currently holding the item
            if(bucketName.equals("Lost Items") == false)
            {
                if(mSelectedItem.getCharacterId().equals(mCharactersList.get(i).getCharacterId()) == false)
                {
                    characterList.add(mCharactersList.get(i));
                }
            }
            else
            {
                characterList.add(mCharactersList.get(i));
            }
        }

        // Add the vault to the bottom of the list
        if(!bucketName.equals("General"))
        {
            // This placeholder stands for the vault, with id "vault", -1 for the numeric fields
            // and "not_found" for the text fields.
            characterList.add(new CharacterInfo(-1,
                    "vault",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    "not_found",
                    null,
                    null,
                    -1L));
        }

        return characterList;
    }
    // endregion


    // region 2.4: Define equip button
    private void setEquipButton(View view)
    {
        if(getContext() != null)
        {
            // Reference
            TextView textViewEquipButton = (TextView) view.findViewById(R.id.text_view_actions_equip_button);

            // Apply font
            textViewEquipButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Define the equip button state
            String bucketName = mSelectedItem.getBucketName();
            int transferStatus = mSelectedItem.getTransferStatus();

            // The label reflects the current state. Tapping it hands the item to the high level
            // listener, which decides whether to equip or unequip.
            String equipText = (mCommonFunctions.isEquipped(bucketName, transferStatus)) ? "Unequip" : "Equip";

            textViewEquipButton.setText(equipText);

            // Hide the button for the General bucket
            if(bucketName.equals("General"))
            {
                // Only the button is hidden here. Its click listener is still attached below.
                textViewEquipButton.setVisibility(View.GONE);
            }

            // Define the click listener
            textViewEquipButton.setOnClickListener((View clickedView) ->
            {
                equipOrUnequipItem();
            });
        }
    }

    // Called from setEquipButton method - this function forwards the selected item to the high level click listener
    private void equipOrUnequipItem()
    {
        if(mEquipButtonListener != null)
        {
            mEquipButtonListener.onEquipButtonTapped(mSelectedItem);
        }
    }
    // endregion


    // region 2.5: Define lock button
    private void setLockButton(View view)
    {
        // The flag and the half alpha block repeated taps while a request is in flight. Both are
        // reset only inside the result listener, so if no result ever arrives, the button stays
        // disabled.
        if(getContext() != null)
        {
            // References
            LinearLayout linearLayoutLockButton = (LinearLayout) view.findViewById(R.id.linear_layout_actions_lock_button);
            TextView textViewLockButton = (TextView) view.findViewById(R.id.text_view_actions_lock_button);
            ImageView imageViewLockIcon = (ImageView) view.findViewById(R.id.image_view_actions_lock_icon);

            // Apply font
            textViewLockButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Define the current lock state
            mCommonFunctions.handleLockStateChange(getContext(), mSelectedItem, textViewLockButton, imageViewLockIcon);

            // Define click listener
            linearLayoutLockButton.setOnClickListener((View clickedView) ->
            {
                // Only make API call if processing has finished
                if(canMakeChangeLockStateCall)
                {
                    // Set flag false
                    canMakeChangeLockStateCall = false;

                    // Fade out button
                    linearLayoutLockButton.setAlpha(0.5f);

                    // Request the lock state change
                    mInventoryCalls.changeLockState(mSelectedItem, mCharactersList.get(0).getCharacterId());

                    // This replaces any earlier result listener on the shared mInventoryCalls
                    // instance. It is registered right after the request is sent.
                    mInventoryCalls.setActionResultListener((ActionResult actionResult) ->
                    {
                        // Set flag true
                        canMakeChangeLockStateCall = true;

                        // Fade the button in
                        linearLayoutLockButton.setAlpha(1f);

                        // Handle the call result
                        if(actionResult.getResult().equals("success"))
                        {
                            // Increment or decrement the states value to change the lock state
                            if(mSelectedItem.isLocked())
                            {
                                // The numeric state and the locked flag move together. For
                                // example, a locked item with state 1 becomes unlocked with state
                                // 0, and unlocking then locking brings it back to 1.
                                mSelectedItem.setState(mSelectedItem.getState() - 1);
                            }
                            else
                            {
                                mSelectedItem.setState(mSelectedItem.getState() + 1);
                            }

                            // Change the boolean lock state
                            mSelectedItem.setLocked(!mSelectedItem.isLocked());

                            // Re-define new lock state
                            mCommonFunctions.handleLockStateChange(getContext(), mSelectedItem, textViewLockButton, imageViewLockIcon);
                        }
                        else
                        {
                            // Display an error message
                            mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);
                        }
                    });
                }
            });
        }
    }
    // endregion


    // region 2.6: Define tags and notes
    private void setTagsAndNotes(View view)
    {
        if(getContext() != null)
        {
            // Tags and notes are only drawn once the database answers, because both read
            // mTagsAndNotesInfo.
            getTagsAndNotesFromDb(view);
        }
    }
    // endregion




    // --------------- 3: Tags ---------------

    // region 3.1: Passthrough of database call for tags and notes
    private void getTagsAndNotesFromDb(View view)
    {
        // Get the tags and notes from the database
        mDBHandler.findSpecificItemTagsAndNotes(mSelectedItem.getInstanceId());

        // setTags and setNotes run only from this callback. Before it fires, mTagsAndNotesInfo is
        // null.
        mDBHandler.setSpecificItemTagsNotesListener((TagsAndNotesInfo tagsAndNotesInfo) ->
        {
            // Assign to local variable
            mTagsAndNotesInfo = tagsAndNotesInfo;

            // Set the contents
            setTags(view);
            setNotes(view);
        });
    }
    // endregion


    // region 3.2: Process tags and notes information and set UI appropriately
    private void setTags(View view)
    {
        if(getContext() != null)
        {
            // References
            RecyclerView recyclerViewAvailableTags = (RecyclerView) view.findViewById(R.id.recycler_view_actions_available_tags);
            mRecyclerViewSelectedTags = (RecyclerView) view.findViewById(R.id.recycler_view_actions_selected_tags);

            TextView textViewAvailableTagsLabel = (TextView) view.findViewById(R.id.text_view_actions_available_tags);
            TextView textViewSelectedTagsLabel = (TextView) view.findViewById(R.id.text_view_actions_selected_tags);
            mTextViewNoSelectedTags = (TextView) view.findViewById(R.id.text_view_actions_no_tags_selected);

            // Apply font
            textViewAvailableTagsLabel.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewSelectedTagsLabel.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            mTextViewNoSelectedTags.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Assign visible labels
            textViewAvailableTagsLabel.setText("Available tags");
            textViewSelectedTagsLabel.setText("Selected tags");
            mTextViewNoSelectedTags.setText("No tags selected.");

            // Get the available tags list for display
            ArrayList<String> availableTags = getAvailableTags();

            // Define the grid layout manager
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3);

            recyclerViewAvailableTags.setLayoutManager(manager);

            // Create the adapter for the Recycler View
            mAvailableTagsAdapter = new TagsRecyclerAdapter(getContext(), 0, availableTags);

            // Define the listener for selected tags
            mAvailableTagsAdapter.setTagSelectionListener((String tag) ->
            {
                // Add the selected tag the list of selected tags
                mSelectedTagsAdapter.addTag(tag);

                // Check if the label that "no tags have been selected" needs to be shown
                checkToDisplayNoTagsSelected();

                // Save the selected tags in the database
                saveCurrentSelectedListsToDb();
            });

            // Assign the adapter to the recycler view
            recyclerViewAvailableTags.setAdapter(mAvailableTagsAdapter);
            //endregion


            // region Selected tags
            // Get the selected tags list for display
            ArrayList<String> selectedTags = getSelectedTags();

            // Define the grid layout manager
            GridLayoutManager managerSelectedTags = new GridLayoutManager(getContext(), 3);

            mRecyclerViewSelectedTags.setLayoutManager(managerSelectedTags);

            // Create the adapter for the Recycler View
            mSelectedTagsAdapter = new TagsRecyclerAdapter(getContext(), 1, selectedTags);

            // Define listener for selected tags
            mSelectedTagsAdapter.setTagSelectionListener((String tag) ->
            {
                // Add tag the list of available tags
                mAvailableTagsAdapter.addTag(tag);

                // Check if the label that "no tags have been selected" needs to be shown
                checkToDisplayNoTagsSelected();

                // Save the selected tags in the database
                saveCurrentSelectedListsToDb();
            });

            // Assign the adapter to the recycler view
            mRecyclerViewSelectedTags.setAdapter(mSelectedTagsAdapter);
            //endregion


            checkToDisplayNoTagsSelected();
        }
    }

    /**
     * Returns the fixed set of eight tags minus the ones already selected. removeAll matches
     * exact, case-sensitive strings. A stored tag outside this set still shows as selected but
     * never appears in the available list.
     */
    private ArrayList<String> getAvailableTags()
    {
        ArrayList<String> availableTags = new ArrayList<>();

        availableTags.add("Favorite");
        availableTags.add("God roll");
        availableTags.add("Infuse");
        availableTags.add("PvP");
        availableTags.add("PvE");
        availableTags.add("Raid");
        availableTags.add("Trials");
        availableTags.add("Junk");

        // Remove tags that have already been selected
        ArrayList<String> selectedTags = getSelectedTags();

        availableTags.removeAll(selectedTags);

        return availableTags;
    }

    private ArrayList<String> getSelectedTags()
    {
        ArrayList<String> selectedTags = new ArrayList<>();

        // Null means no tags. Stored tags are comma-separated, so "PvP,Raid" becomes ["PvP",
        // "Raid"]. This is why a tag must never contain a comma.
        String extractedTags = mTagsAndNotesInfo.getTags();

        if(extractedTags != null)
        {
            String[] tags = extractedTags.split(",");

            selectedTags = new ArrayList<>(Arrays.asList(tags));
        }

        return selectedTags;
    }


    // --------------- Helper functions ---------------

    // region 3.3: Selected tags helper functions
    private void checkToDisplayNoTagsSelected()
    {
        if(getContext() != null)
        {
            // Check if to display the label "no tags have been selected"
            if(mSelectedTagsAdapter.getList().size() == 0)
            {
                mTextViewNoSelectedTags.setVisibility(View.VISIBLE);
                mRecyclerViewSelectedTags.setVisibility(View.GONE);
            }
            else
            {
                mTextViewNoSelectedTags.setVisibility(View.GONE);
                mRecyclerViewSelectedTags.setVisibility(View.VISIBLE);
            }
        }
    }

    // Saves the current list of selected tags to the database
    private void saveCurrentSelectedListsToDb()
    {
        if(getContext() != null)
        {
            // Get the selected list of tags
            StringBuilder stringBuilder = new StringBuilder();

            ArrayList<String> selectedTags = mSelectedTagsAdapter.getList();

            for(int i = 0; i < selectedTags.size(); i ++)
            {
                String appendedString = "";

                if(i < selectedTags.size() - 1)
                {
                    appendedString = selectedTags.get(i) + ",";
                }
                else if(i == selectedTags.size() - 1)
                {
                    appendedString = selectedTags.get(i);
                }

                stringBuilder.append(appendedString);
            }

            String selectedString = stringBuilder.toString();

            // Change an empty string to null - to be interpreted by database as NULL value
            if(selectedString.equals("")) selectedString = null;

            // Save to the database
            if(mTagsAndNotesInfo.getInstanceId() == null)
            {
                mDBHandler.addTags(mSelectedItem.getInstanceId(), selectedString);
                mTagsAndNotesInfo.setInstanceId(mSelectedItem.getInstanceId());
            }
            else
            {
                mDBHandler.updateTags(mSelectedItem.getInstanceId(), selectedString);
            }

            // Save to local reference - helps with checking if to call add or update method
            mTagsAndNotesInfo.setTags(selectedString);
        }
    }
    // endregion
    // endregion




    // --------------- 4: Notes ---------------

    // region 4.1: Process notes information and set UI appropriately
    private void setNotes(View view)
    {
        // With no note stored, only the "Add Notes" button shows. Otherwise the note and its edit
        // button show instead.
        if(getContext() != null)
        {
           // References
            ImageView imageViewDividerLine = (ImageView) view.findViewById(R.id.image_view_actions_tags_notes_separator);
            LinearLayout linearLayoutNotes = (LinearLayout) view.findViewById(R.id.linear_layout_actions_notes);
            TextView textViewWriteButton = (TextView) view.findViewById(R.id.text_view_actions_write_button);
            TextView textViewNotes = (TextView) view.findViewById(R.id.text_view_actions_notes);
            TextView textViewUserNote = (TextView) view.findViewById(R.id.text_view_actions_user_note);
            TextView textViewEditButton = (TextView) view.findViewById(R.id.text_view_actions_edit_button);

            // Apply font
            textViewWriteButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewUserNote.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);
            textViewNotes.setTypeface(mCommonFunctions.getRegularFont(getContext()));
            textViewEditButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));

            // Assign visible labels
            textViewNotes.setText("Your notes:");
            textViewWriteButton.setText("Add Notes");
            textViewEditButton.setText("Edit");

            // Make the divider line visible
            imageViewDividerLine.setVisibility(View.VISIBLE);

            // Handle different contents display
            if(mTagsAndNotesInfo.getNotes() == null)
            {
                linearLayoutNotes.setVisibility(View.GONE);
                textViewWriteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                textViewWriteButton.setVisibility(View.GONE);
                linearLayoutNotes.setVisibility(View.VISIBLE);

                textViewUserNote.setText(mTagsAndNotesInfo.getNotes());
            }

            // Pass click listener for write reviews button
            textViewWriteButton.setOnClickListener((View clickedView) ->
            {
                // A new note passes "not_found" rather than note text. The edit button passes the
                // stored note.
                displayWriteReviewDialogFragment(view, "not_found", false );
            });


            // Pass click listener for edit button
            textViewEditButton.setOnClickListener((View clickedView) ->
            {
                // The note is read at tap time, so the dialog opens with the latest saved text.
                displayWriteReviewDialogFragment(view, mTagsAndNotesInfo.getNotes(), true);
            });
        }
    }


    // --------------- Helper functions ---------------

    // Called from setNotes method - displays the dialog for writing or editing a note
    private void displayWriteReviewDialogFragment(View view, String editText, boolean isEdit)
    {
        if(getContext() != null)
        {
            // This cast requires the host activity to be an AppCompatActivity.
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();

            WriteCommentDialogFragment writeCommentFragment = new WriteCommentDialogFragment();

            // Set the parameters of the fragment
            Bundle args = new Bundle();

            args.putString("user_comment", editText);
            args.putInt("dialog_index", 2);

            writeCommentFragment.setArguments(args);

            // Define the user comment submitted listener
            writeCommentFragment.setUserCommentListener((String userComment) ->
            {
                // Save the user comment as the item's note
                addNote(view, userComment, isEdit);
            });

            // Display the dialog fragment with the given parameters
            writeCommentFragment.show(fm, "Sample Fragment");
        }
    }

    // Called from the dialog's comment listener - receives a user comment and saves it as the item's note
    private void addNote(View view, String userComment, boolean isEdit)
    {
        if(getContext() != null)
        {
            LinearLayout linearLayoutNotes = (LinearLayout) view.findViewById(R.id.linear_layout_actions_notes);
            TextView textViewWriteButton = (TextView) view.findViewById(R.id.text_view_actions_write_button);
            TextView textViewUserNote = (TextView) view.findViewById(R.id.text_view_actions_user_note);


            // Check to verify comment is not empty before saving it
            if(userComment.trim().isEmpty() == false)
            {
                // Escape "'" for the database
                String escapedComment = userComment.replace("'", "''");

                // Save note to the instances record in the database
                if(!isEdit)
                {
                    if(mTagsAndNotesInfo.getInstanceId() == null)
                    {
                        mDBHandler.addNote(mSelectedItem.getInstanceId(), escapedComment);
                        mTagsAndNotesInfo.setInstanceId(mSelectedItem.getInstanceId());
                    }
                    else
                    {
                        mDBHandler.updateNote(mSelectedItem.getInstanceId(), escapedComment);
                    }
                }
                else
                {
                    // Editing implies a note already exists, so the row is always updated here,
                    // never added.
                    mDBHandler.updateNote(mSelectedItem.getInstanceId(), escapedComment);
                }

                // Save to local reference - helps with checking if to call add or update method
                mTagsAndNotesInfo.setNotes(userComment);


                // Hide the "write note" button
                textViewWriteButton.setVisibility(View.GONE);

                // Add the user comment
                textViewUserNote.setText(userComment);

                // Make the note visible
                linearLayoutNotes.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only perform 'delete' if edit was selected
                if(isEdit)
                {
                    // Delete any existing notes
                    mDBHandler.deleteNote(mSelectedItem.getInstanceId());

                    // Save to local reference - helps with checking if to call add or update method
                    mTagsAndNotesInfo.setNotes(null);

                    // Hide the note
                    linearLayoutNotes.setVisibility(View.GONE);

                    // Make the "write note" button visible
                    textViewWriteButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    // endregion




    // --------------- 5: Interface ---------------

    // region 5.1: High level equip button listener interface
    public interface EquipButtonListener
    {
        void onEquipButtonTapped(ItemFullDefinition selectedItem);
    }
    // endregion
}
