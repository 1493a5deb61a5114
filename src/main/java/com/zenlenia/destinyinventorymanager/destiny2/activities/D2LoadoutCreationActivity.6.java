package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.dialogFragments.D2FragmentAllInfoDialog;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.squareup.picasso.Picasso;
import java.util.Date;

public class D2LoadoutCreationActivity extends AppCompatActivity
{
    private String mCharacterId;
    private boolean isDoubleExoticArmor = false;
    private boolean isDoubleExoticWeapon = false;
    private boolean isAskingForSave = false;

    public void showItemStatsAndPerks(D2ItemCompleteDefinition itemDetails, SharedPreferences preferences , CharacterInfoSingleton mInfoSingleton) {

        if(itemDetails.getItemId() != null &&
                !(itemDetails.getItemName().equals("Classified"))
                && itemDetails.isArmorV2() != null)
        {
            boolean isWeaponDetailsEnabled = preferences.getBoolean("android_is_weapon_details_enabled", true);

            boolean isArmorDetailsEnabled = preferences.getBoolean("android_v2_is_armor_details_enabled", true);

            switch(itemDetails.getBucketName())
            {

                case "Kinetic Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");


                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Energy Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }
                    break;

                case "Power Weapons":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Weapon stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Helmet":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break ;

                case "Chest Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Gauntlets":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Class Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Leg Armor":
                    if(isArmorDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Armor stats & perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "Ghost":
                    if(isWeaponDetailsEnabled)
                    {
                        mInfoSingleton.setD2SelectedItem(itemDetails);

                        FragmentManager fm = getSupportFragmentManager();
                        D2FragmentAllInfoDialog sampleFragment = new D2FragmentAllInfoDialog();
                        sampleFragment.show(fm, "Sample Fragment");
                    }
                    else
                    {
                        Toast.makeText(this, "Ghost perks are disabled at the moment. Check Announcements for more info.", Toast.LENGTH_LONG).show();
                    }

                    break ;

                default:

                    break;

            }

        }

    }
    /**
     * Requests a new access token and, on success, reloads the item lists of all accounts
     * if asked to.
     * @param refreshToken Refresh token to get new access token
     */
    public void refreshAccessToken(String refreshToken, final boolean isRefreshingAllAccountsList) {
        CommonFunctions commonFunctions = new CommonFunctions(this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean result) {
                if(result)
                {
                    if(isRefreshingAllAccountsList)
                    {
                        refreshAllAccItemsList();
                    }

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loadout_creation_activity, menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        if(isAskingForSave)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
            builder.setTitle("Please Confirm") ;

            builder.setMessage("Do you want to save the changes to your set?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int what) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int what) {
                        if(isDoubleExoticWeapon && !isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic weapon before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(!isDoubleExoticWeapon && isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic armor before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(isDoubleExoticWeapon && isDoubleExoticArmor)
                        {
                            Toast.makeText(D2LoadoutCreationActivity.this, "Please select " +
                                    "only one exotic armor & weapon before saving.", Toast.LENGTH_SHORT).show();
                        }
                        else if(!isDoubleExoticWeapon && !isDoubleExoticArmor)
                        {
                        saveLoadout(mCharacterId, false);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        }
                    }
                }) ;

            AlertDialog dialogNotification = builder.create();
            dialogNotification.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button positive_button = (dialogNotification).getButton(DialogInterface.BUTTON_POSITIVE);
                    positive_button.setTextColor(getResources().getColor(R.color.dialog_fragment_background));

                    Button negative_button = (dialogNotification).getButton(DialogInterface.BUTTON_NEGATIVE);
                    negative_button.setTextColor(getResources().getColor(R.color.dialog_fragment_background));
                }
            });
            dialogNotification.show();
        }
        else
        {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public void fixNullWatermarkUrl(D2ItemCompleteDefinition itemDetails)
    {
        if(itemDetails.getWatermarkUrl() == null)
        {
            itemDetails.setWatermarkUrl("/img/misc/missing_icon.png");
        }
    }

    public void setWatermarkIcon(String watermarkUrl, ImageView targetView)
    {
        if(targetView != null)
        {
            if(!watermarkUrl.equals("/img/misc/missing_icon.png"))
            {
                Picasso.with(this).load("https://www.bungie.net" + watermarkUrl).into(targetView);
                targetView.setVisibility(View.VISIBLE);
            }
            else  // hiding view if no watermark
            {
                targetView.setVisibility(View.GONE);
            }
        }
    }


    public Long secondsPassed(Long valueCompare) {
        Date now = new Date(System.currentTimeMillis());
        long nowLong = now.getTime();
        long secondsPassed = nowLong - valueCompare;
        secondsPassed = secondsPassed / 1000;
        return secondsPassed;
    }

}
