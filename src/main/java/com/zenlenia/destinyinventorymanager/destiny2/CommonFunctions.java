/*
 * Shared Destiny 2 helpers. Most of them hand icon, class-name and color lookups to the misc
 * CommonFunctions instance, and several read the selected item from CharacterInfoSingleton. A
 * token refresh runs through AuthenticationCalls and reports back through
 * RefreshTokenResponseListener, so the listener must be set before refreshAccessTokenForOauth2 is
 * called. An object built with the no-argument constructor has no context; of its helpers, only
 * reassignBucketName and getClassNameAsText avoid using it.
 */
package com.zenlenia.destinyinventorymanager.destiny2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenia.destinyinventorymanager.api.AuthenticationCalls;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.dataModels.TierColorInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;

/**
 * The helpers the older Destiny 2 screens share.
 */
public class CommonFunctions {

    private Context mContext;
    private final com.zenlenia.destinyinventorymanager.misc.CommonFunctions mCommonFunctions =
            new com.zenlenia.destinyinventorymanager.misc.CommonFunctions();
    /**
     * Optional; when it is null, the outcome of a refresh is dropped.
     */
    private RefreshTokenResponseListener mRefreshTokenResponseListener;

    public CommonFunctions() {
    }

    public CommonFunctions(Context context) {
        mContext = context;
    }

    public interface RefreshTokenResponseListener {
        void apiCallCompleted(boolean apiCallFinished);
    }

    public void setRefreshTokenResponseListener(RefreshTokenResponseListener listener) {
        mRefreshTokenResponseListener = listener;
    }

    /**
     * Gets a new access token with the saved refresh token, at the same OAuth endpoint as the sign-in.
     */
    public void refreshAccessTokenForOauth2(String refreshToken) {
        AuthenticationCalls authenticationCalls = new AuthenticationCalls(mContext);
        authenticationCalls.setRefreshTokenListener(actionResult -> {
            if (mRefreshTokenResponseListener != null) {
                // Reports true only when the result text is exactly "success"; any other result
                // reports false.
                mRefreshTokenResponseListener.apiCallCompleted(actionResult.getResult().equals("success"));
            }
        });
        authenticationCalls.refreshAccessToken(mContext);
    }

    /**
     * Finds the bucket a postmaster item belongs in from its damage type, item type and name.
     */
    public String reassignBucketName(String damageTypeHash, String itemType, String name) {
        // A null itemType throws NullPointerException in this switch. The listed armor types
        // return themselves, "Hunter Cloak" gives "Class Armor", and the four listed weapon types
        // give "Power Weapons". Any other type falls through to the damage-type check below.
        switch (itemType) {
            case "Helmet":
            case "Gauntlets":
            case "Chest Armor":
            case "Leg Armor":
                return itemType;
            case "Titan Mark":
            case "Hunter Cloak":
            case "Warlock Bond":
                return "Class Armor";
            case "Ghost Shell":
                return "Ghost";
            case "Rocket Launcher":
            case "Sword":
            case "Machine Gun":
            case "Linear Fusion Rifle":
                return "Power Weapons";
        }
        // A null reference and the text "null" both count as missing, so such an item goes to
        // "Lost Items".
        if (damageTypeHash == null || damageTypeHash.equals("null")) {
            return "Lost Items";
        }
        // Only the hash "3373582085" gives "Kinetic Weapons". Any other hash, for example a "Hand
        // Cannon" with hash "1", gives "Energy Weapons".
        return damageTypeHash.equals("3373582085") ? "Kinetic Weapons" : "Energy Weapons";
    }

    public String getClassNameAsText(Integer classType) {
        // Only 0, 1 and 2 reach the lookup. Null or any other number gives an empty string, so 3
        // gives "".
        if (classType == null || classType < 0 || classType > 2) {
            return "";
        }
        return mCommonFunctions.getCharacterClassName(classType);
    }

    public void applyAmmoType(Integer ammoType, ImageView ammoTypeIcon) {
        // A null ammo type is shown as type 0.
        mCommonFunctions.loadAmmoTypeIcon(mContext, ammoType == null ? 0 : ammoType, ammoTypeIcon, false);
    }

    /**
     * Shows the ammo type of the selected item.
     */
    public void getAmmoTypeFromEnum(ImageView ammoTypeIcon) {
        // Needs a selected item in CharacterInfoSingleton; without one this call throws
        // NullPointerException.
        applyAmmoType(CharacterInfoSingleton.getInstance().getD2SelectedItem().getAmmoType(), ammoTypeIcon);
    }

    /**
     * Shows the damage type of the selected item.
     */
    public void getDamageTypeFromHash(ImageView damageTypeIcon) {
        applyDamageType(CharacterInfoSingleton.getInstance().getD2SelectedItem().getDamageTypeHash(), damageTypeIcon);
    }

    /**
     * Shows the damage type of a damage type hash.
     */
    public void applyDamageType(String damageTypeHash, ImageView damageTypeIcon) {
        int damageType;
        // String.valueOf turns a null hash into "null", so the switch does not throw. A null hash,
        // like any unlisted one, gives damage type 1.
        switch (String.valueOf(damageTypeHash)) {
            case "2303181850":
                damageType = 2;
                break;
            case "1847026933":
                damageType = 3;
                break;
            case "3454344768":
                damageType = 4;
                break;
            case "151347233":
                damageType = 6;
                break;
            case "3949783978":
                damageType = 7;
                break;
            default:
                damageType = 1;
                break;
        }
        mCommonFunctions.loadDamageTypeIcon(mContext, damageType, damageTypeIcon);
    }

    /**
     * Colors a title by the rarity of the selected item.
     */
    public void setColorSchemeWithNoTransfer(TextView title) {
        D2ItemCompleteDefinition selectedItem = CharacterInfoSingleton.getInstance().getD2SelectedItem();
        // String.valueOf turns a missing tier name into "null" before the lookup, but the selected
        // item itself must be set.
        TierColorInfo tierColorInfo = mCommonFunctions.getTierColorInfo(String.valueOf(selectedItem.getTierTypeName()));
        title.setBackgroundColor(ContextCompat.getColor(mContext, tierColorInfo.getBackgroundColor()));
        title.setTextColor(ContextCompat.getColor(mContext, tierColorInfo.getTextColor()));
    }
}
