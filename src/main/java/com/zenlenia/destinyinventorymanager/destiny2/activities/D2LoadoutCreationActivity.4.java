package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.loadoutObjects.FragmentLoadoutHelp;
import java.util.Date;

public class D2LoadoutCreationActivity extends AppCompatActivity {

    private String mCharacterId;

    private D2ItemCompleteDefinition mHelmetItem;
    private D2ItemCompleteDefinition mGauntletsItem;
    private D2ItemCompleteDefinition mChestItem;
    private D2ItemCompleteDefinition mLegsItem;
    private D2ItemCompleteDefinition mClassArmorItem;
    private D2ItemCompleteDefinition mKineticWeaponItem;
    private D2ItemCompleteDefinition mEnergyWeaponItem;
    private D2ItemCompleteDefinition mPowerWeaponItem;
    private D2ItemCompleteDefinition mGhostItem;
    private D2ItemCompleteDefinition mHelmetItemTransferOnly;
    private D2ItemCompleteDefinition mGauntletsItemTransferOnly;
    private D2ItemCompleteDefinition mChestItemTransferOnly;
    private D2ItemCompleteDefinition mLegsItemTransferOnly;
    private D2ItemCompleteDefinition mClassArmorItemTransferOnly;
    private D2ItemCompleteDefinition mKineticWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mEnergyWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mPowerWeaponItemTransferOnly;
    private D2ItemCompleteDefinition mGhostItemTransferOnly;

    private boolean isDoubleExoticArmor = false;
    private boolean isDoubleExoticWeapon = false;
    private boolean isAskingForSave = false;
    private boolean isImportingAlreadySelected = false;

    public void checkIfTransferAndEquipSame(D2ItemCompleteDefinition item, D2ItemCompleteDefinition equippedItem,
                                            ImageView equipItemIcon, TextView equipItemText, D2ItemCompleteDefinition mItem,
                                            boolean isEquipItem, boolean isFromImport, ImageView transferItemIcon) {
        if (equippedItem != null) {
            if (equippedItem.getItemId() != null) {
                if (item.getItemId().equals(equippedItem.getItemId())) {
                    String itemBucketName = item.getBucketName();
                    equipItemIcon.setVisibility(View.INVISIBLE);
                    transferItemIcon.setVisibility(View.INVISIBLE);
                    equipItemText.setVisibility(View.VISIBLE);
                    switch (itemBucketName) {
                        case "Helmet":
                            if (!isEquipItem) {
                                mHelmetItemTransferOnly = mItem;
                            } else {
                                mHelmetItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Gauntlets":
                            if (!isEquipItem) {
                                mGauntletsItemTransferOnly = mItem;
                            } else {
                                mGauntletsItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Chest Armor":
                            if (!isEquipItem) {
                                mChestItemTransferOnly = mItem;
                            } else {
                                mChestItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Leg Armor":
                            if (!isEquipItem) {
                                mLegsItemTransferOnly = mItem;
                            } else {
                                mLegsItem = mItem;
                            }
                            exoticArmorCheck();
                            break;
                        case "Class Armor":
                            if (!isEquipItem) {
                                mClassArmorItemTransferOnly = mItem;
                            } else {
                                mClassArmorItem = mItem;
                            }
                            break;
                        case "Kinetic Weapons":
                            if (!isEquipItem) {
                                mKineticWeaponItemTransferOnly = mItem;
                            } else {
                                mKineticWeaponItem = mItem;
                            }
                            exoticWeaponCheck();
                            break;
                        case "Energy Weapons":
                            if (!isEquipItem) {
                                mEnergyWeaponItemTransferOnly = mItem;
                            } else {
                                mEnergyWeaponItem = mItem;
                            }
                            exoticWeaponCheck();
                            break;
                        case "Power Weapons":
                            if (!isEquipItem) {
                                mPowerWeaponItemTransferOnly = mItem;
                            } else {
                                mPowerWeaponItem = mItem;
                            }
                            exoticWeaponCheck();
                            break;
                        case "Ghost":
                            if (!isEquipItem) {
                                mGhostItemTransferOnly = mItem;
                            } else {
                                mGhostItem = mItem;
                            }
                            break;
                    }
                    if (!isFromImport) {
                        Toast.makeText(D2LoadoutCreationActivity.this, "An item can only be under 'Equip' or 'Transfer Only'; not both.", Toast.LENGTH_LONG).show();
                    } else {
                        isImportingAlreadySelected = true;
                    }
                }
            }
        }
    }

    public void exoticWeaponCheck() {
        LinearLayout warningLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_weapons_layout);

        if (mKineticWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mEnergyWeaponItem.getTierTypeName().equals("Exotic") || mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        } else if (mEnergyWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mKineticWeaponItem.getTierTypeName().equals("Exotic") || mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        } else if (mPowerWeaponItem.getTierTypeName().equals("Exotic")) {
            if (mKineticWeaponItem.getTierTypeName().equals("Exotic") || mEnergyWeaponItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticWeapon = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticWeapon = false;
            }
        }
    }

    public void exoticArmorCheck() {
        LinearLayout warningLayout = (LinearLayout) findViewById(R.id.loadout_warning_exotic_armor_layout);
        if (mHelmetItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mGauntletsItem.getTierTypeName().equals("Exotic")) {
            if (mHelmetItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mChestItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mHelmetItem.getTierTypeName().equals("Exotic") || mLegsItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        } else if (mLegsItem.getTierTypeName().equals("Exotic")) {
            if (mGauntletsItem.getTierTypeName().equals("Exotic") || mHelmetItem.getTierTypeName().equals("Exotic") || mChestItem.getTierTypeName().equals("Exotic")) {
                warningLayout.setVisibility(View.VISIBLE);
                isDoubleExoticArmor = true;
            } else {
                warningLayout.setVisibility(View.GONE);
                isDoubleExoticArmor = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isAskingForSave) {
                AlertDialog.Builder builder = new AlertDialog.Builder(D2LoadoutCreationActivity.this);
                builder.setTitle("Please Confirm");
                builder.setMessage("Do you want to save the changes to your set?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                        } else if (isDoubleExoticWeapon && isDoubleExoticArmor) {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                        } else if (!isDoubleExoticWeapon && !isDoubleExoticArmor) {
                            saveLoadout(mCharacterId, false);
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });

                final AlertDialog dialogNotification = builder.create();

                dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialogNotification.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                        dialogNotification.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                    }
                });
                dialogNotification.show();
            } else {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        } else if (item.getItemId() == R.id.action_showLoadoutHelp) {
            FragmentLoadoutHelp loadoutHelpFragment = new FragmentLoadoutHelp();
            FragmentManager fragmentManager = getSupportFragmentManager();
            loadoutHelpFragment.show(fragmentManager, "Help Fragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences myPreferences
                = this.getSharedPreferences("user_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myPreferences.edit();
        myEditor.putLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());
        myEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView importButton = (TextView) findViewById(R.id.loadout_button_import);
        TextView equipButton = (TextView) findViewById(R.id.loadout_button_equip);
        TextView refreshButton = (TextView) findViewById(R.id.loadout_button_refresh);
        ProgressBar pbImport = (ProgressBar) findViewById(R.id.loadout_import_progressbar);
        ProgressBar pbEquip = (ProgressBar) findViewById(R.id.loadout_equip_progressbar);
        ProgressBar pbRefresh = (ProgressBar) findViewById(R.id.loadout_refresh_progressbar);

        String refreshToken;
        SharedPreferences sharedpreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        if (sharedpreferences.contains("refresh_token")) {
            refreshToken = sharedpreferences.getString("refresh_token", "");
        } else {
            refreshToken = "";
        }

        Long lastSaveTime;
        if (sharedpreferences.contains("save_time")) {
            lastSaveTime = sharedpreferences.getLong("save_time", -1);
        } else {
            lastSaveTime = (long) -1;
        }

        Long timeAtAppPause;
        if (sharedpreferences.contains("time_app_paused_loadout")) {
            timeAtAppPause = sharedpreferences.getLong("time_app_paused_loadout", new Date(System.currentTimeMillis()).getTime());
        } else {
            timeAtAppPause = (new Date(System.currentTimeMillis()).getTime());
        }

        CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();

        // After a pause of over 60 seconds the items are reloaded; the access token is renewed once the last save is over 1900 seconds old.
        if (!characterInfo.getMembershipType().toString().equals("-5")) {
            if (secondsPassed(timeAtAppPause) > 60 && secondsPassed(lastSaveTime) <= 1900) {
                refreshAllAccItemsList();
            } else if (secondsPassed(timeAtAppPause) > 60 && secondsPassed(lastSaveTime) > 1900) {
                characterInfo.setIsLoadoutApiFinished(false);
                pbImport.setVisibility(View.VISIBLE);
                importButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                pbEquip.setVisibility(View.VISIBLE);
                equipButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                pbRefresh.setVisibility(View.VISIBLE);
                refreshButton.setTextColor(getResources().getColor(R.color.dialog_fragment_dismiss_button));
                refreshAccessToken(refreshToken, true);
            } else if (secondsPassed(timeAtAppPause) <=60 && secondsPassed(lastSaveTime) > 1900){
                refreshAccessToken(refreshToken, false);
            }
        }
    }
}
