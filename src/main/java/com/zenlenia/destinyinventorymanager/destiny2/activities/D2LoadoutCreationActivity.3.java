package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadOutSaveObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class D2LoadoutCreationActivity extends AppCompatActivity {

    private D2ItemCompleteDefinition mKineticWeaponItem;
    private D2ItemCompleteDefinition mEnergyWeaponItem;
    private D2ItemCompleteDefinition mPowerWeaponItem;
    private D2ItemCompleteDefinition mHelmetItem;
    private D2ItemCompleteDefinition mGauntletsItem;
    private D2ItemCompleteDefinition mChestItem;
    private D2ItemCompleteDefinition mLegsItem;
    private D2ItemCompleteDefinition mClassArmorItem;
    private D2ItemCompleteDefinition mSubclassItem;
    private D2ItemCompleteDefinition mGhostItem;

    private D2ItemCompleteDefinition mKineticWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mEnergyWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mPowerWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mHelmetItemTransferOnly;
    private D2ItemCompleteDefinition mGauntletsItemTransferOnly;
    private D2ItemCompleteDefinition mChestItemTransferOnly;
    private D2ItemCompleteDefinition mLegsItemTransferOnly;
    private D2ItemCompleteDefinition mClassArmorItemTransferOnly;
    private D2ItemCompleteDefinition mGhostItemTransferOnly;

    private String mLoadoutName;

    private boolean isDoubleExoticArmor = false;
    private boolean isDoubleExoticWeapon = false;

    private boolean isAskingForSave = false;

    public void renameLoadout(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_name_entry_layout, null);

        SharedPreferences userPrefs = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the custom dialog view
        builder.setView(dialogView);

        final EditText loadout_name_entry = (EditText) dialogView.findViewById(R.id.loadout_name_entry);
        loadout_name_entry.requestFocus();

        builder.setMessage("Please enter a name for the set")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String loadoutNameEntry = loadout_name_entry.getText().toString();

                        if (loadoutNameEntry.trim().isEmpty()) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Loadout Name cannot be empty!", Toast.LENGTH_SHORT).show();
                        }else if (loadoutNameEntry.length() > 18) { //Long names are cut and marked with ".."
                            String loadoutNameEntryEntryEdited = loadoutNameEntry.substring(0,19) + "..";

                            // Is the new name already used by another saved loadout?
                            boolean foundDuplicateName = false;

                            // Is the current loadout already saved under its old name?
                            boolean foundCurrentLoadoutName = false;
                            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");
                            Gson myListGson = new Gson();
                            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();
                            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();
                            if (!myLoadoutsJson.equals("noList")) {
                                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                foundDuplicateName = false;
                                foundCurrentLoadoutName = false;
                                for (int i = 0; i < loadoutsList.size(); i++) {
                                    if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntryEntryEdited)) {
                                        foundDuplicateName = true;
                                    }
                                    if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {

                                        foundCurrentLoadoutName = true;
                                    }
                                }
                            }

                            if (foundDuplicateName) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Set name should be unique! If you have 2 or more Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                            } else {
                                //The current loadout is not saved yet, so only the title changes
                                if (!foundCurrentLoadoutName) {
                                    mLoadoutName = loadoutNameEntryEntryEdited;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();
                                } else { //Hey we found the old loadout so let's rename the loadout then
                                    //Just replace the loadout 2 lists
                                    if (!myLoadoutsJson.equals("noList")) {
                                        loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                loadoutsList.get(i).setLoadoutName(loadoutNameEntryEntryEdited);
                                                break;
                                            }
                                        }

                                        String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                        editor.putString("loadout_save_list", newListJson);
                                        editor.commit();

                                    }

                                    String myLoadoutsTransferJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");
                                    foundDuplicateName = false;
                                    foundCurrentLoadoutName = false;
                                    if (!myLoadoutsTransferJson.equals("noList")) {
                                        loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntryEntryEdited)) {
                                                foundDuplicateName = true;
                                            }
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                foundCurrentLoadoutName = true;
                                            }
                                        }
                                    }

                                    if (!foundDuplicateName && foundCurrentLoadoutName) {
                                        //Just replace the loadout 2 lists
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    loadoutsList.get(i).setLoadoutName(loadoutNameEntryEntryEdited);
                                                    break;
                                                }
                                            }

                                            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                            editor.putString("loadout_save_transfer_only_list", newListJson);
                                            editor.commit();
                                        }
                                    }

                                    mLoadoutName = loadoutNameEntryEntryEdited;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        } else if (loadoutNameEntry.length() <= 18) {
                            // Is the new name already used by another saved loadout?
                            boolean foundDuplicateName = false;

                            //Was the name they picked +New Set?
                            boolean isNewSetText = false;
                            if (loadoutNameEntry.equals("+ New Set")) {
                                isNewSetText = true;
                            }

                            // Is the current loadout already saved under its old name?
                            boolean foundCurrentLoadoutName = false;
                            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");
                            Gson myListGson = new Gson();
                            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>() {
                            }.getType();
                            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();
                            if (isNewSetText) {
                                foundDuplicateName = true;
                            } else if (!myLoadoutsJson.equals("noList")) {
                                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                foundDuplicateName = false;
                                foundCurrentLoadoutName = false;
                                for (int i = 0; i < loadoutsList.size(); i++) {
                                    if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntry)) {
                                        foundDuplicateName = true;
                                    }
                                    if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {

                                        foundCurrentLoadoutName = true;
                                    }
                                }
                            }

                            if (foundDuplicateName) {
                                Toast.makeText(D2LoadoutCreationActivity.this, "Set name should be unique! If you have 2 or more Destiny accounts; do not use the same set name for both accounts.", Toast.LENGTH_LONG).show();
                            } else {
                                //The current loadout is not saved yet, so only the title changes
                                if (!foundCurrentLoadoutName) {
                                    mLoadoutName = loadoutNameEntry;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();
                                } else { //Hey we found the old loadout so let's rename the loadout then
                                    //Just replace the loadout 2 lists
                                    if (!myLoadoutsJson.equals("noList")) {
                                        loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
                                        for (int i = 0; i < loadoutsList.size(); i++) {
                                            if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                loadoutsList.get(i).setLoadoutName(loadoutNameEntry);
                                                break;
                                            }
                                        }

                                        String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                        editor.putString("loadout_save_list", newListJson);
                                        editor.commit();

                                    }

                                    String myLoadoutsTransferJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");
                                    foundDuplicateName = false;
                                    foundCurrentLoadoutName = false;
                                    if (isNewSetText) {
                                        foundDuplicateName = true;
                                    } else {
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(loadoutNameEntry)) {
                                                    foundDuplicateName = true;
                                                }
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    foundCurrentLoadoutName = true;
                                                }
                                            }
                                        }
                                    }

                                    if (!foundDuplicateName && foundCurrentLoadoutName) {
                                        if (!myLoadoutsTransferJson.equals("noList")) {
                                            loadoutsList = myListGson.fromJson(myLoadoutsTransferJson, myLoadoutsType);
                                            for (int i = 0; i < loadoutsList.size(); i++) {
                                                if (loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)) {
                                                    loadoutsList.get(i).setLoadoutName(loadoutNameEntry);
                                                    break;
                                                }
                                            }

                                            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

                                            editor.putString("loadout_save_transfer_only_list", newListJson);
                                            editor.commit();
                                        }
                                    }

                                    mLoadoutName = loadoutNameEntry;
                                    getSupportActionBar().setTitle(mLoadoutName);
                                    Toast.makeText(D2LoadoutCreationActivity.this, "Loadout renamed successfully.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    }
                });

        AlertDialog dialogNotification = builder.create();

        dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                Button negativeButton = dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
            }
        });
        dialogNotification.show();
    }

    public void saveLoadout(String loadoutButtonName, boolean isAutoSave){
        SharedPreferences userPrefs = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();

        if(isDoubleExoticWeapon && !isDoubleExoticArmor){
            Toast.makeText(this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
        }else if(!isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
        }else if(isDoubleExoticWeapon && isDoubleExoticArmor) {
            Toast.makeText(this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
        }else if(!isDoubleExoticWeapon && !isDoubleExoticArmor) {

            //Let's save the loadout to be equipped
            String myLoadoutsJson = userPrefs.getString("loadout_save_list", "noList");

            Gson myListGson = new Gson();
            Type myLoadoutsType = new TypeToken<List<D2LoadOutSaveObject>>(){}.getType();

            List<D2LoadOutSaveObject> loadoutsList = new ArrayList<D2LoadOutSaveObject>();

            if(!myLoadoutsJson.equals("noList")){
                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
            }

            List<D2ItemCompleteDefinition> loadoutToEquip = new ArrayList<D2ItemCompleteDefinition>();
            loadoutToEquip.add(mKineticWeaponItem);
            loadoutToEquip.add(mEnergyWeaponItem);
            loadoutToEquip.add(mPowerWeaponItem);
            loadoutToEquip.add(mGhostItem);
            loadoutToEquip.add(mHelmetItem);
            loadoutToEquip.add(mGauntletsItem);
            loadoutToEquip.add(mChestItem);
            loadoutToEquip.add(mLegsItem);
            loadoutToEquip.add(mClassArmorItem);
            loadoutToEquip.add(mSubclassItem);

            D2LoadOutSaveObject saveObject = new D2LoadOutSaveObject(loadoutButtonName, mLoadoutName, loadoutToEquip);

            boolean isNewSave = true;

            for(int i = 0; i < loadoutsList.size(); i++){
                if(loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)){
                    loadoutsList.remove(i);
                    loadoutsList.add(saveObject);
                    isNewSave = false;
                }
            }

            if(isNewSave){
                loadoutsList.add(saveObject);
            }

            String newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

            editor.putString("loadout_save_list", newListJson);
            editor.commit();


            //Let's save the loadout to ONLY be used for transferring and not equipped
            myLoadoutsJson = userPrefs.getString("loadout_save_transfer_only_list", "noList");

            if(!myLoadoutsJson.equals("noList")){
                loadoutsList = myListGson.fromJson(myLoadoutsJson, myLoadoutsType);
            }else{
                loadoutsList = new ArrayList<D2LoadOutSaveObject>();
            }

            loadoutToEquip = new ArrayList<D2ItemCompleteDefinition>();
            loadoutToEquip.add(mKineticWeaponItemTransferOnly);
            loadoutToEquip.add(mEnergyWeaponItemTransferOnly);
            loadoutToEquip.add(mPowerWeaponItemTransferOnly);
            loadoutToEquip.add(mGhostItemTransferOnly);
            loadoutToEquip.add(mHelmetItemTransferOnly);
            loadoutToEquip.add(mGauntletsItemTransferOnly);
            loadoutToEquip.add(mChestItemTransferOnly);
            loadoutToEquip.add(mLegsItemTransferOnly);
            loadoutToEquip.add(mClassArmorItemTransferOnly);

            saveObject = new D2LoadOutSaveObject(loadoutButtonName, mLoadoutName, loadoutToEquip);

            isNewSave = true;

            for(int i = 0; i < loadoutsList.size(); i++){
                if(loadoutsList.get(i).getLoadoutName().equals(mLoadoutName)){
                    loadoutsList.remove(i);
                    loadoutsList.add(saveObject);
                    isNewSave = false;
                }
            }

            if(isNewSave){
                loadoutsList.add(saveObject);
            }

            newListJson = myListGson.toJson(loadoutsList, myLoadoutsType);

            editor.putString("loadout_save_transfer_only_list", newListJson);
            editor.commit();

            isAskingForSave = false;
            if(!isAutoSave){
                Toast.makeText(this, "Loadout saved successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
