/*
 * Shows the item currently selected in CharacterInfoSingleton, with its name and description as a
 * header and its objectives listed below. onCreateView inflates the layout and creates the
 * CommonFunctions helper that onViewCreated later uses to colour the title. onViewCreated reads
 * the auth token from shared preferences and the membership and character ids from the singleton,
 * then asks DestinyApiCallObject for objective data through one of two requests, chosen by the
 * item's instance id. The registered listener turns the result into QuestRecyclerInfo rows in a
 * single-column RecyclerView and replaces the progress layout with that list. onResume stretches
 * the dialog window to full width, and both onViewCreated and onResume skip their work when the
 * membership type is "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.QuestRecyclerInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.emblemQuest.D2QuestRecyclerViewAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class D2FragmentQuestDialog extends DialogFragment{

    /**
     * Created in onCreateView and first used in onViewCreated, so it is only ready once the view
     * has been inflated.
     */
    private CommonFunctions mCommonFunctions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which happens
        // after this method returns, so the title bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_quest_dialog_layout,container,false);
        mCommonFunctions = new CommonFunctions(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        // The membership type is compared as a string. When it equals "-5", the whole setup block
        // is skipped and the dialog shows the layout just as it was inflated.
        String membershipType = characterInfoSingleton.getMembershipType().toString();
        if(!membershipType.equals("-5")) {
            //find views
            TextView title = view.findViewById(R.id.quest_dialog_title);
            LinearLayout progressLayout = view.findViewById(R.id.quest_dialog_progress_layout);
            LinearLayout descriptionLayout = view.findViewById(R.id.quest_dialog_description_layout);
            TextView description = view.findViewById(R.id.quest_dialog_description_text);
            RecyclerView objectiveRecyclerView = view.findViewById(R.id.quest_dialog_recyclerview);

            //get selected item
            D2ItemCompleteDefinition selectedItem = characterInfoSingleton.getD2SelectedItem();

            //set title and description
            title.setText(selectedItem.getItemName());
            description.setText(selectedItem.getDescription());

            // Only the title gets the shared colour scheme.
            mCommonFunctions.setColorSchemeWithNoTransfer(title);

            //get shared preferences and character info item details
            SharedPreferences settings = getContext().getSharedPreferences("user_preferences", MODE_PRIVATE);
            // A missing token becomes an empty string, and that string is still passed to the
            // request below.
            String authToken = settings.getString("access_token","");
            String membershipId = characterInfoSingleton.getMembershipId();
            // The character id comes from the entry at the selected-character index. Only the
            // account-wide request uses it.
            String characterId = characterInfoSingleton.getCharacterList().get(characterInfoSingleton.getSelectedCharacter()).getCharacterId();
            String itemHash = selectedItem.getItemHash();
            String itemInstanceId = selectedItem.getItemId();

            //create api call object
            DestinyApiCallObject callObject = new DestinyApiCallObject(getContext());
            // An instance id of "0" sends the request through getAccountWideQuestInfo with the
            // character id and item hash. Any other id queries progression by instance id. Both
            // branches receive their results through the same DestinyEmblemInfoListener interface.
            if(!(itemInstanceId.equals("0"))){
                callObject.getEmblemProgressionInfo(itemInstanceId,membershipType,membershipId,authToken);
                callObject.setDestinyEmblemInfoListener(new DestinyApiCallObject.DestinyEmblemInfoListener() {
                    @Override
                    public void onEmblemInfoReceived(ArrayList<String> objectiveHashes, HashMap<Long, ObjectiveInfo> objectiveInfoList, HashMap<Long, JSONObject> objectiveDefinitionInfo, Long emblemHash) {
                        ArrayList<QuestRecyclerInfo> infoList = new ArrayList<>();
                        // Rows follow the order of objectiveHashes. Each string hash is parsed to
                        // a Long because both maps are keyed by Long; for example "123" becomes
                        // 123L, which looks up that objective's progress and its definition.
                        for(int i = 0; i < objectiveHashes.size(); i++){
                            Long hash = Long.parseLong(objectiveHashes.get(i));
                            ObjectiveInfo info = objectiveInfoList.get(hash);
                            JSONObject defInfo = objectiveDefinitionInfo.get(hash);
                            Integer progress = info.getProgress();
                            // Each definition field has its own try block, so a missing key only
                            // affects that field. The description falls back to an empty string,
                            // and valueStyle and completionValue fall back to 0, while the other
                            // fields still load.
                            String description = "";
                            try{
                                description = defInfo.getString("progressDescription");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Integer valueStyle = 0;
                            try{
                                valueStyle = defInfo.getInt("valueStyle");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Integer completeValue = 0;
                            try{
                                completeValue = defInfo.getInt("completionValue");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // For example, progress 4 with a definition holding completionValue 10
                            // but no valueStyle produces the row (description, 4, 10, 0).
                            infoList.add(new QuestRecyclerInfo(description,progress,completeValue,valueStyle));
                        }
                        // This is a one-column grid whose vertical scrolling is turned off, so the
                        // RecyclerView lays out every row without scrolling on its own.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),1){
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        objectiveRecyclerView.setLayoutManager(gridLayoutManager);
                        D2QuestRecyclerViewAdapter adapter = new D2QuestRecyclerViewAdapter(infoList);
                        objectiveRecyclerView.setAdapter(adapter);
                        // The progress layout is hidden only after the adapter is set, so the
                        // loading view stays visible until the data has arrived.
                        progressLayout.setVisibility(View.GONE);
                        objectiveRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }else{
                // The account-wide request takes the character id and item hash in place of an
                // instance id.
                callObject.getAccountWideQuestInfo(membershipType,membershipId,characterId,itemHash,authToken);
                callObject.setDestinyEmblemInfoListener(new DestinyApiCallObject.DestinyEmblemInfoListener() {
                    @Override
                    public void onEmblemInfoReceived(ArrayList<String> objectiveHashes, HashMap<Long, ObjectiveInfo> objectiveInfoList, HashMap<Long, JSONObject> objectiveDefinitionInfo, Long emblemHash) {
                        ArrayList<QuestRecyclerInfo> infoList = new ArrayList<>();
                        for(int i = 0; i < objectiveHashes.size(); i++){
                            Long hash = Long.parseLong(objectiveHashes.get(i));
                            ObjectiveInfo info = objectiveInfoList.get(hash);
                            JSONObject defInfo = objectiveDefinitionInfo.get(hash);
                            Integer progress = info.getProgress();
                            String description = "";
                            try{
                                description = defInfo.getString("progressDescription");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Integer valueStyle = 0;
                            try{
                                valueStyle = defInfo.getInt("valueStyle");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Integer completeValue = 0;
                            try{
                                completeValue = defInfo.getInt("completionValue");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            infoList.add(new QuestRecyclerInfo(description,progress,completeValue,valueStyle));
                        }
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),1){
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        objectiveRecyclerView.setLayoutManager(gridLayoutManager);
                        D2QuestRecyclerViewAdapter adapter = new D2QuestRecyclerViewAdapter(infoList);
                        objectiveRecyclerView.setAdapter(adapter);
                        progressLayout.setVisibility(View.GONE);
                        objectiveRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Before super.onResume, the window is set to full width and wrap-content height, except
        // when the membership type is "-5". The cast works because a Window's attributes object is
        // a WindowManager.LayoutParams.
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
        super.onResume();
    }
}
