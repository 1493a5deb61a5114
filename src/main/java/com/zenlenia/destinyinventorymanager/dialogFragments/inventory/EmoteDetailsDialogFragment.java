/*
 * A dialog that lets the user swap the emotes plugged into the selected item's sockets.
 * onViewCreated reads the selected item from the DataStorage singleton and wires the views in a
 * fixed order. setClearButtonAndEditText assigns mEditTextEmotes before setEmotesRecyclerAdapter
 * attaches the socket listener that later fills its suggestions. Tapping a socket loads its
 * candidates from the shared plug-set and plug-definition maps into a second grid. Tapping a
 * candidate records it in mSelectedEmote, and the apply button sends it through InventoryCalls. On
 * success, the plug list is rewritten in place, stored back into the player/vault items map, and
 * the socket grid is refreshed.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.inventory;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeInfoViews;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.AvailableModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment.ModsRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.viewModels.SortArrayAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Holds the equipped/selected emote pair and the two adapters that the socket grid, the candidate
 * grid and the apply button share across callbacks.
 */
public class EmoteDetailsDialogFragment extends DialogFragment {

    // Main layout
    private NestedScrollView mNestedScrollViewEmoteDetails;

    // Emotes views
    private AvailableModsRecyclerAdapter mRecyclerAdapterAvailableEmotes;
    /**
     * Search field whose suggestion adapter is replaced with the current socket's candidate names
     * each time a socket is opened.
     */
    private AutoCompleteTextView mEditTextEmotes;

    // Adapter & variable
    private ModsRecyclerAdapter mRecyclerAdapterEmotes;

    // Regular classes
    private final CommonFunctions mCommonFunctions;
    /**
     * Singleton fetched once in the constructor; it supplies the selected item, the plug maps, the
     * character id and the items map.
     */
    private final DataStorage mDataStorage;

    // Item definitions
    private ItemFullDefinition mSelectedItem;
    /**
     * mEquippedEmote is the plug of the socket last tapped in the top grid, replaced by a fresh
     * active copy after a successful apply. mSelectedEmote is the last candidate tapped and stays
     * set when another socket is opened.
     */
    private NodeDefinition mEquippedEmote, mSelectedEmote;

    /**
     * Notified with false when the dialog is dismissed; null is allowed and simply skipped.
     */
    private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;

    public void setBannerVisibilityListener(InventoryActivity.BannerVisibilityListener listener) {
        mBannerVisibilityListener = listener;
    }

    // Boolean
    private boolean canMakeInsertCallForEmotes = true;

    /**
     * Takes no arguments, so the dialog gets all of its data from the singleton when the view is
     * created.
     */
    public EmoteDetailsDialogFragment() {

        mCommonFunctions = new CommonFunctions();
        mDataStorage = DataStorage.getInstance();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflating layout
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before the layout is inflated, as a window requires.
        // The transparent drawable lets the blurred layout show instead of the default dialog
        // frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_emote_details_dialog, container, false);

    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners and data are only wired while the singleton still holds data; otherwise the
        // bare layout is shown with nothing attached.
        if (!mCommonFunctions.isSingletonDestroyed()) {

            // Getting selected item
            mSelectedItem = mDataStorage.getSelectedItem();

            // Set references
            setReferences(view);

            // Set blurred background
            blurBackground(view);

            // Set header info
            setSummaryInfo(view);

            // Set text field and button
            setClearButtonAndEditText(view);

            // Set apply button
            setApplyButton(view);

            // Set emotes recycler view
            setEmotesRecyclerAdapter(view);

        }

    }

    private void setReferences(final View view) {

        mNestedScrollViewEmoteDetails = view.findViewById(R.id.nested_scroll_view_emote_details);

    }

    private void blurBackground(final View view) {

        // Setting blur view
        BlurView blurView = view.findViewById(R.id.blur_view_emote_details_main);
        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);

    }

    private void setSummaryInfo(final View view) {

        // Defining views
        LinearLayout linearLayout = view.findViewById(R.id.linear_layout_emote_details);
        TextView textViewName = view.findViewById(R.id.text_view_emote_details_name);
        TextView textViewType = view.findViewById(R.id.text_view_emote_details_type);

        // Setting legendary tier background color
        linearLayout.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorTierLegendary), 230));

        // Setting text styles
        textViewName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewType.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // Setting texts
        textViewName.setText(mSelectedItem.getItemName().toUpperCase());
        textViewType.setText(mSelectedItem.getItemTypeName().toUpperCase());

    }

    /**
     * If the item has no plugs, no adapter is attached and the candidate panel can never be
     * opened.
     */
    private void setEmotesRecyclerAdapter(final View view) {

        // Checking if there are emotes
        ArrayList<NodeDefinition> emotesList = getEmotesList();
        if (emotesList.size() > 0) {

            // Creating grid manager for recycler view
            GridLayoutManager mLayoutManagerEmotes = new GridLayoutManager(getContext(), 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            // Defining emotes layout
            RecyclerView recyclerViewEmotes = view.findViewById(R.id.recycler_view_emote_details);
            RecyclerView recyclerViewAvailableEmotes = view.findViewById(R.id.recycler_view_emote_details_available_emotes);
            LinearLayout linearLayoutAvailableEmotesMain = view.findViewById(R.id.linear_layout_emote_details_available_emotes_main);
            LinearLayout linearLayoutAvailableEmotes = view.findViewById(R.id.linear_layout_emote_details_available_emotes);
            LinearLayout linearLayoutEmotesInfo = view.findViewById(R.id.linear_layout_emote_details_emotes_info);
            TextView textViewEmotesInfoName = view.findViewById(R.id.text_view_emote_details_emotes_info_name);
            TextView textViewApplyButton = view.findViewById(R.id.text_view_emote_details_emotes_apply_button);

            // Setting emote info
            NodeInfoViews nodeInfoViews = new NodeInfoViews(linearLayoutEmotesInfo, textViewEmotesInfoName, null, null, textViewApplyButton);
            setTextStyles(nodeInfoViews);

            // Assigning manager to the recycler view
            recyclerViewEmotes.setLayoutManager(mLayoutManagerEmotes);

            // Setting custom adapter
            mRecyclerAdapterEmotes = new ModsRecyclerAdapter(getContext(), emotesList, 5);
            mRecyclerAdapterEmotes.setNodeSelectionListener(equippedEmote -> {

                // Tapping the socket whose column is already open while the panel is visible
                // closes the panel. Any other tap records the socket, reloads its candidates,
                // shows its info and reveals the panel. For example, tapping column 2 twice opens
                // and then closes it. Sockets are compared by column only.
                if (linearLayoutAvailableEmotesMain.getVisibility() != View.GONE && mEquippedEmote.getColumn() == equippedEmote.getColumn()) {
                    linearLayoutAvailableEmotesMain.setVisibility(View.GONE);
                } else {
                    mEquippedEmote = equippedEmote;
                    getAvailableEmotesForSocket(recyclerViewAvailableEmotes, linearLayoutAvailableEmotes, equippedEmote, nodeInfoViews);
                    // The tapped socket is the node shown, while any earlier pick in
                    // mSelectedEmote still decides whether apply is offered.
                    setEmoteInfoLayout(equippedEmote, mEquippedEmote, mSelectedEmote, nodeInfoViews);
                    linearLayoutAvailableEmotesMain.setVisibility(View.VISIBLE);
                    scrollToBottom();
                }

            });

            // Attaching adapter to recycler view
            recyclerViewEmotes.setAdapter(mRecyclerAdapterEmotes);

        }

    }

    private void setTextStyles(final NodeInfoViews nodeInfoViews) {

        // Setting text styles
        nodeInfoViews.getTextViewName().setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        nodeInfoViews.getTextViewApplyButton().setTypeface(mCommonFunctions.getRegularFont(getContext()));

    }

    private void scrollToBottom() {

        // Scrolling to the bottom after a delay
        mNestedScrollViewEmoteDetails.postDelayed(() -> mNestedScrollViewEmoteDetails.fullScroll(View.FOCUS_DOWN), 100);

    }

    private ArrayList<NodeDefinition> getEmotesList() {

        // Creating list of emotes from all plug lists of the item
        ArrayList<NodeDefinition> emotesList = new ArrayList<>();
        // Flattens the nested plug lists in order. addAll copies references, so the grid shows the
        // same NodeDefinition objects that the selected item holds.
        for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) emotesList.addAll(mSelectedItem.getCompletePlugsList().get(i));

        return emotesList;

    }

    private void getAvailableEmotesForSocket(final RecyclerView recyclerViewAvailableEmotes, final LinearLayout linearLayoutAvailableEmotes,
                                             final NodeDefinition equippedEmote, final NodeInfoViews nodeInfoViews) {

        // Checking that both maps exist
        HashMap<Long, ArrayList<PlugInfo>> plugSetsMap = mDataStorage.getPlugSetsMap();
        HashMap<Long, NodeDefinition> plugDefinitionMap = mDataStorage.getPlugDefinitionMap();
        // If either map has not loaded yet, only a toast is shown. The caller still makes the
        // panel visible afterwards.
        if (plugSetsMap == null || plugDefinitionMap == null) {
            mCommonFunctions.displayToast(getContext(), "Preparing mods/cosmetics list. Please try again in a few seconds.",
                    Toast.LENGTH_LONG, false);
        } else {

            // Getting plug set hash of selected node (this will be a set of available mods for this
            // socket)
            long reusablePlugSetHash = equippedEmote.getReusablePlugSetHash();

            // Getting plug set
            ArrayList<PlugInfo> plugInfoList = plugSetsMap.get(reusablePlugSetHash);

            // Getting list of available mods for particular socket
            ArrayList<NodeDefinition> availableEmotes = new ArrayList<>();
            ArrayList<String> availableEmotesNames = new ArrayList<>();
            // A missing plug set, or plug hashes with no definition, leave the candidate list
            // empty, and the inner section is then hidden.
            if (plugInfoList != null) {

                // Compiling list of available mods for particular socket
                // Information needs to be added on top of the stored plug definition
                for (int i = 0; i < plugInfoList.size(); i++) {

                    NodeDefinition modDefinition = plugDefinitionMap.get(plugInfoList.get(i).getPlugHash());
                    if (modDefinition != null) {

                        // Setting additional data required
                        modDefinition.setReusablePlugSetHash(reusablePlugSetHash);
                        modDefinition.setPlugIndex(equippedEmote.getPlugIndex());
                        modDefinition.setRow(equippedEmote.getRow());
                        modDefinition.setColumn(equippedEmote.getColumn());
                        modDefinition.setSocketCategoryHash(equippedEmote.getSocketCategoryHash());
                        modDefinition.setSocketCategoryName(equippedEmote.getSocketCategoryName());

                        // Storing information for recycler view and autocomplete text view suggestions
                        availableEmotes.add(modDefinition);
                        // Kept parallel to availableEmotes so the search suggestions match the
                        // grid contents.
                        availableEmotesNames.add(modDefinition.getNodeName());

                    }

                }

            }

            // Checking if there are emotes available for particular socket
            if (availableEmotes.size() > 0) {

                // Setting recycler view
                setAvailableEmotesRecyclerView(recyclerViewAvailableEmotes, availableEmotes, nodeInfoViews);

                // Setting auto complete text view
                setAutoCompleteTextViewSuggestions(availableEmotesNames);

                // Showing layout
                linearLayoutAvailableEmotes.setVisibility(View.VISIBLE);

            } else linearLayoutAvailableEmotes.setVisibility(View.GONE);

        }

    }

    private void setAutoCompleteTextViewSuggestions(final ArrayList<String> availableEmotesNames) {

        // Creating emotes adapter
        SortArrayAdapter autoCompleteTextViewAdapter = new SortArrayAdapter(getContext(), R.layout.dropdown_search,
                availableEmotesNames.toArray(new String[0]));
        // A new adapter is built on every socket open, replacing the previous socket's
        // suggestions.
        autoCompleteTextViewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditTextEmotes.setAdapter(autoCompleteTextViewAdapter);

    }

    private void setAvailableEmotesRecyclerView(final RecyclerView recyclerViewAvailableEmotes,
                                                final ArrayList<NodeDefinition> availableEmotes,
                                                final NodeInfoViews nodeInfoViews) {

        // Setting layout
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.HORIZONTAL, false);
        recyclerViewAvailableEmotes.setLayoutManager(gridLayoutManager);

        // Checking if adapter is null (should be only during first call)
        if (mRecyclerAdapterAvailableEmotes == null) {

            // Setting recycler view
            mRecyclerAdapterAvailableEmotes = new AvailableModsRecyclerAdapter(getContext(), availableEmotes, 5);
            mRecyclerAdapterAvailableEmotes.setNodeSelectionListener(selectedEmote -> {
                // Stores the pick for the apply button and shows its info against the socket that
                // is currently open.
                mSelectedEmote = selectedEmote;
                setEmoteInfoLayout(selectedEmote, mEquippedEmote, mSelectedEmote, nodeInfoViews);
            });

            // Attaching adapter to recycler view
            recyclerViewAvailableEmotes.setAdapter(mRecyclerAdapterAvailableEmotes);

        } else mRecyclerAdapterAvailableEmotes.updateList(availableEmotes);

    }

    private void setEmoteInfoLayout(final NodeDefinition emoteInfo, final NodeDefinition equippedEmote,
                                    final NodeDefinition selectedEmote, final NodeInfoViews nodeInfoViews) {

        // Setting text
        if (!emoteInfo.getPerkType().equals("")) {

            // Emote has a perk type property (mod)
            // Setting name and type on different color
            SpannableString ssName = new SpannableString(emoteInfo.getNodeName().toUpperCase());
            nodeInfoViews.getTextViewName().setText(ssName);

            SpannableString ssType = new SpannableString(" | " + emoteInfo.getPerkType());
            ssType.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                    R.color.colorWhiteTransparentAlpha54)), 0, ssType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nodeInfoViews.getTextViewName().append(ssType);

        } else nodeInfoViews.getTextViewName().setText(emoteInfo.getNodeName().toUpperCase());

        // Setting apply button visibility
        if (emoteInfo.isActive() || (equippedEmote.getPlugHash() == selectedEmote.getPlugHash())) nodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
        else {
            if (!hasEmoteAlreadyEquipped(selectedEmote)) nodeInfoViews.getTextViewApplyButton().setVisibility(View.VISIBLE);
            else nodeInfoViews.getTextViewApplyButton().setVisibility(View.GONE);
        }

    }

    /**
     * Scans every plug of the item for one with the same hash in a different column. Plugs whose
     * name contains "empty", in any case, never count. A true result hides the apply button.
     */
    private boolean hasEmoteAlreadyEquipped(final NodeDefinition selectedEmote) {

        // Checking if the emote that is about to be set to equip has already been equipped
        for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) {
            for (int j = 0; j < mSelectedItem.getCompletePlugsList().get(i).size(); j++) {

                NodeDefinition nodeDefinition = mSelectedItem.getCompletePlugsList().get(i).get(j);

                if (nodeDefinition.getPlugHash() == selectedEmote.getPlugHash()
                        && nodeDefinition.getColumn() != selectedEmote.getColumn()
                        && !nodeDefinition.getNodeName().toLowerCase().contains("empty")) return true;

            }
        }

        return false;

    }

    private void setClearButtonAndEditText(final View view) {

        // Getting references
        TextView textViewClearButton = view.findViewById(R.id.text_view_emote_details_available_emotes_clear_button);
        mEditTextEmotes = view.findViewById(R.id.edit_text_emote_details_available_emotes);

        // Setting text styles
        textViewClearButton.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        mEditTextEmotes.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        // Setting text
        textViewClearButton.setText("Clear");
        // Both the button label and the hint are literal strings set in code.
        mEditTextEmotes.setHint("Search by name");

        // Setting listeners
        setEditTextListeners(view);
        setClearButton(textViewClearButton);

    }

    private void setEditTextListeners(final View view) {

        // On action listener
        mEditTextEmotes.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action filters; other actions return false so the system's default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                filterList(view);
                return true;
            } else return false;
        });

        // On item click listener
        mEditTextEmotes.setOnItemClickListener((parent, view1, position, id) -> {
            // Choosing a suggestion filters the candidate grid at once to the chosen name.
            filterList(view);
        });

    }

    private void filterList(final View view) {

        // Hiding keyboard
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(
                Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        // The keyboard is hidden using the dialog's root view token, and focus is cleared before
        // the candidate adapter filters by the current text.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        mEditTextEmotes.clearFocus();

        // Filtering list
        mRecyclerAdapterAvailableEmotes.filterList(mEditTextEmotes.getText().toString());

    }

    private void setClearButton(final TextView textViewClear) {

        // Creating on click listener
        textViewClear.setOnClickListener(v -> {

            // Clearing out text and updating adapter
            mEditTextEmotes.setText("");
            // An empty filter restores the full candidate list for the open socket.
            mRecyclerAdapterAvailableEmotes.filterList("");
            scrollToBottom();

        });

    }

    private void setApplyButton(final View view) {

        // Defining apply button and text
        TextView textViewApply = view.findViewById(R.id.text_view_emote_details_emotes_apply_button);
        // This is the same view that setEmoteInfoLayout shows or hides, so its click listener is
        // attached once here.
        textViewApply.setText("Apply");

        // Setting on click listener (this will apply emote slot)
        textViewApply.setOnClickListener(view1 -> {

            // Applying emote
            if (canMakeInsertCallForEmotes && mSelectedEmote != null) {

                // Disabling calls until the current one finishes
                canMakeInsertCallForEmotes = false;
                // The flag and the half alpha block repeated taps until a result arrives. Both are
                // restored on every result, whether it succeeds or fails.
                textViewApply.setAlpha(0.5f);

                // Setting new state
                NodeDefinition newEquippedEmote = mSelectedEmote.clone();

                // Insert emote
                InventoryCalls inventoryCalls = new InventoryCalls(getContext());
                inventoryCalls.insertSocket(mSelectedEmote);
                inventoryCalls.setActionResultListener(actionResult -> {

                    // Enabling call again
                    canMakeInsertCallForEmotes = true;
                    textViewApply.setAlpha(1.0f);

                    // Only the exact result string "success" updates local state; any other result
                    // goes to the shared error message helper.
                    if (actionResult.getResult().equals("success")) {

                        // Setting new state for socket
                        updateSocketStatusForEmotes(newEquippedEmote);

                        // Updating main recycler view
                        mRecyclerAdapterEmotes.updateRecyclerView(getEmotesList());

                        // Hiding apply button if the new equipped emote is the selected one
                        if (newEquippedEmote.getPlugHash() == mSelectedEmote.getPlugHash()) textViewApply.setVisibility(View.GONE);
                        else textViewApply.setVisibility(View.VISIBLE);

                    } else mCommonFunctions.displayErrorMessageForActionResult(getContext(), actionResult);

                });

            }

        });

    }

    /**
     * Builds a new active NodeDefinition from the applied copy and finds the plug at the same row
     * and column. It removes that plug and appends the new one to the end of the same inner list,
     * so the order within that list changes. The updated plug list is then written onto the
     * matching instance in the player/vault items map.
     */
    private void updateSocketStatusForEmotes(final NodeDefinition newEquippedEmote) {

        // Setting new state for emotes
        // New equipped slot
        mEquippedEmote = new NodeDefinition(
                newEquippedEmote.getPlugHash(),
                newEquippedEmote.getPlugIndex(),
                -1,
                true,
                newEquippedEmote.isVisible(),
                true,
                newEquippedEmote.getSocketCategoryHash(),
                newEquippedEmote.getReusablePlugSetHash(),
                newEquippedEmote.getSandboxPerkHash(),
                newEquippedEmote.getRow(),
                newEquippedEmote.getColumn(),
                newEquippedEmote.getEnergyCost(),
                newEquippedEmote.getIconUrl(),
                newEquippedEmote.getWatermarkUrl(),
                newEquippedEmote.getNodeName(),
                newEquippedEmote.getNodeDescription(),
                newEquippedEmote.getSocketCategoryName(),
                newEquippedEmote.getPerkType(),
                newEquippedEmote.getInvestmentStatsMap(),
                false
        );

        // Finding the position of the socket being replaced
        int equippedEmoteListIndex = -1;
        int equippedEmoteListChildIndex = -1;
        for (int i = 0; i < mSelectedItem.getCompletePlugsList().size(); i++) {
            for (int j = 0; j < mSelectedItem.getCompletePlugsList().get(i).size(); j++) {

                NodeDefinition nodeDefinition = mSelectedItem.getCompletePlugsList().get(i).get(j);

                if (nodeDefinition.getColumn() == newEquippedEmote.getColumn() && nodeDefinition.getRow() == newEquippedEmote.getRow()) {
                    equippedEmoteListIndex = i;
                    equippedEmoteListChildIndex = j;
                    // This break leaves only the inner loop. If several inner lists hold a match,
                    // the last such list wins, using the first match within it.
                    break;
                }

            }
        }
        // When no plug matches the row and column, neither the local list nor the stored items map
        // changes.
        if (equippedEmoteListIndex != -1) {

            // Removing old instance of emote and adding the new one as last for the list
            mSelectedItem.getCompletePlugsList().get(equippedEmoteListIndex).remove(equippedEmoteListChildIndex);
            mSelectedItem.getCompletePlugsList().get(equippedEmoteListIndex).add(mEquippedEmote);

            // Marking the selected emote copy as not active
            newEquippedEmote.setActive(false);

            // Getting selected character id
            String selectedCharacterId = mDataStorage.getCharacterId();

            // Getting secondary bucket name
            String bucketName;
            // The "vault" id looks up the item's secondary bucket; any other character id uses its
            // primary bucket.
            if (selectedCharacterId.equals("vault")) bucketName = mSelectedItem.getSecondaryBucketName();
            else bucketName = mSelectedItem.getBucketName();

            // Updating item in player/vault map (including changes such as socket changes)
            for (int i = 0; i < mDataStorage.getPlayerAndVaultItemsMap().get(selectedCharacterId).get(bucketName).size(); i++) {

                // Items are matched by instance id in a linear scan. The stored item receives the
                // same list object the dialog edits, not a copy.
                if (mDataStorage.getPlayerAndVaultItemsMap().get(selectedCharacterId).get(bucketName).get(i).getInstanceId().equals(mSelectedItem.getInstanceId())) {
                    mDataStorage.getPlayerAndVaultItemsMap().get(selectedCharacterId).get(bucketName).get(i).setCompletePlugsList(mSelectedItem.getCompletePlugsList());
                    break;
                }

            }

        }

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Calling listener
        if (mBannerVisibilityListener != null) mBannerVisibilityListener.onChangeVisibility(false);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Setting layout properties
        // Setting width to 90% of screen width
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is sized in onStart, once the window exists. It takes 90% of the screen
        // width, for example 1080 px becomes 972 px, while the height wraps the content.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

}
