/*
 * Serves the older screens' Bungie.net requests for Destiny 2 and Destiny 1 and turns the answers
 * into the objects those screens read. The Destiny 2 paths reuse the current inventory, loadout
 * and progress calls: loadAccountItems fills CharacterInfoSingleton from DataStorage, and
 * inventory actions map the older item objects back to current ones through
 * CommonFunctions.getItemsMap. The item-detail path chains manifest lookups in ApiHelperFunctions,
 * each started inside the previous one's answer. The Destiny 1 paths call the legacy endpoints
 * through sendD1Request. Each instance holds one listener of each kind, so callers set the
 * listener before starting the call it belongs to.
 */
package com.zenlenia.destinyinventorymanager.mainApiCallObject;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;

import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.dataModels.ItemPreDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressionFullDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.AutoMaxLightData;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CrucibleRankInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.PlugObjectiveInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.NodeInfoObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.StatInfoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older screens' calls to Bungie.net. Each call hands its result to the listener set for it,
 * and keeps what it loaded in CharacterInfoSingleton.
 */
public class DestinyApiCallObject {

    //The valor, glory (now Competitive Division) and infamy ranks, in the order the progress screen reads them
    private static final List<Long> CRUCIBLE_RANK_HASHES = Arrays.asList(2206541810L, 2198171191L, 3008065600L);

    /**
     * Used for toasts, the Volley queue and every InventoryCalls or ProgressionCalls this object
     * creates; an activity context ties those to that activity.
     */
    private final Context mContext;
    /**
     * Shared by every step of the item-detail chain, whose steps replace its definitions listener
     * one after another.
     */
    private final ApiHelperFunctions mApiHelperFunctions;
    /**
     * Source of getItemsMap, the current instance-id to item map that inventory actions use to
     * turn older items into current ones.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Most callbacks check their listener for null, but getAllItemsForSearch and
     * getProgressionInfo call theirs directly, so those two need it set before the call.
     */
    private DestinyApiResponseListener mDestinyApiResponseListener;
    private DestinyLoadoutListener mDestinyLoadoutListener;
    private DestinyLoadoutTransferOnlyListener mDestinyLoadoutTransferOnlyListener;
    private DestinyInGameLoadoutsListener mDestinyInGameLoadoutsListener;
    private DestinyMaxPowerButtonsListener mDestinyMaxPowerButtonsListener;
    private DestinyWeaponsArmorV1CompletedListener mDestinyWeaponsArmorV1CompletedListener;
    private DestinyArmorV2CompletedListener mDestinyArmorV2CompletedListener;
    private DestinyItemSearchListener mDestinyItemSearchListener;
    private DestinyProgressListener mDestinyProgressListener;

    public DestinyApiCallObject(Context context) {
        mContext = context;
        mApiHelperFunctions = new ApiHelperFunctions(context);
    }

    /**
     * Fired after a refresh in getAllItemsForD2Loadout, after any Destiny 2 transfer-and-equip,
     * and at the end or on a failed step of the Destiny 1 transfer chain.
     */
    public interface DestinyApiResponseListener {
        void onObjectReady();
    }

    public void setDestinyApiResponseListener(DestinyApiResponseListener listener) {
        mDestinyApiResponseListener = listener;
    }

    /**
     * Fired by the first load in getAllItemsForD2Loadout and by every successful snapshot, equip,
     * identifier update or delete; an instance used for both hears both.
     */
    public interface DestinyLoadoutListener {
        void onLoadoutReady();
    }

    public void setDestinyLoadoutListener(DestinyLoadoutListener listener) {
        mDestinyLoadoutListener = listener;
    }

    public interface DestinyLoadoutTransferOnlyListener {
        void onLoadoutTransferOnlyCompleted();
    }

    public void setDestinyLoadoutTransferOnlyListener(DestinyLoadoutTransferOnlyListener listener) {
        mDestinyLoadoutTransferOnlyListener = listener;
    }

    /**
     * On success loadoutsMap is keyed by character id with each list in the order InventoryCalls
     * returned; on a failed account load every argument after false is null.
     */
    public interface DestinyInGameLoadoutsListener {
        void onInGameLoadoutsReady(boolean success,
                                   HashMap<String, ArrayList<D2LoadoutInfo>> loadoutsMap,
                                   HashMap<Long, String> colorDefinitionMap,
                                   HashMap<Long, String> iconDefinitionMap,
                                   HashMap<Long, String> nameDefinitionMap);
    }

    public void setDestinyInGameLoadoutsListener(DestinyInGameLoadoutsListener listener) {
        mDestinyInGameLoadoutsListener = listener;
    }

    /**
     * Fired once per max-power run, whether it ended by a load failure or after the
     * transfer-and-equip result.
     */
    public interface DestinyMaxPowerButtonsListener {
        void onApiCallFinished();
    }

    public void setDestinyMaxPowerButtonsListener(DestinyMaxPowerButtonsListener listener) {
        mDestinyMaxPowerButtonsListener = listener;
    }

    /**
     * Answered by getSpecificItemForD2New; on any failure the lists are empty, the node is null
     * and powerCap is -1.
     */
    public interface DestinyWeaponsArmorV1CompletedListener {
        void onCompleted(List<List<D2NodeCompleteDefinitionObject>> perkLists,
                         List<D2NodeCompleteDefinitionObject> modsList,
                         List<D2NodeCompleteDefinitionObject> cosmeticsList,
                         D2NodeCompleteDefinitionObject intrinsicTraitNode,
                         Integer powerCap,
                         HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap);
    }

    public void setDestinyWeaponsArmorV1CompletedListener(DestinyWeaponsArmorV1CompletedListener listener) {
        mDestinyWeaponsArmorV1CompletedListener = listener;
    }

    /**
     * Answered by getSpecificItemForD2ArmorV2; see deliverSpecificItem for which lists fill these
     * parameters.
     */
    public interface DestinyArmorV2CompletedListener {
        void onArmorV2Completed(List<D2NodeCompleteDefinitionObject> perksList,
                                List<D2NodeCompleteDefinitionObject> modsList,
                                D2NodeCompleteDefinitionObject intrinsicTraitNode,
                                Integer powerCap);
    }

    public void setDestinyArmorV2CompletedListener(DestinyArmorV2CompletedListener listener) {
        mDestinyArmorV2CompletedListener = listener;
    }

    /**
     * Keys are lower-case perk and mod names, values the instance ids of items carrying them.
     */
    public interface DestinyItemSearchListener {
        void onAllItemInfoReady(HashMap<String, ArrayList<String>> perkNamesMap);
    }

    public void setDestinyItemSearchListener(DestinyItemSearchListener listener) {
        mDestinyItemSearchListener = listener;
    }

    /**
     * factionMap is keyed by character id; the crucible list holds at most one entry per hash in
     * CRUCIBLE_RANK_HASHES.
     */
    public interface DestinyProgressListener {
        void onProgressReady(HashMap<String, List<FactionDefinition>> factionMap,
                             ArrayList<CrucibleRankInfo> crucibleRankInfoArrayList);
    }

    public void setDestinyProgressListener(DestinyProgressListener listener) {
        mDestinyProgressListener = listener;
    }

    /**
     * Loads the account's characters and items for the loadout screens. While loading,
     * isLoadoutApiFinished() is false; a refresh answers onObjectReady(), the first load onLoadoutReady().
     */
    public void getAllItemsForD2Loadout(String accessToken, boolean isRefreshing) {
        // The flag is false while loading and set back to true in the callback whether or not the
        // load succeeded, so waiting screens never stay blocked.
        CharacterInfoSingleton.getInstance().setIsLoadoutApiFinished(false);
        loadAccountItems(success -> {
            CharacterInfoSingleton.getInstance().setIsLoadoutApiFinished(true);
            if (!success) {
                Toast.makeText(mContext, "Bungie.net is down. Please try again later.", Toast.LENGTH_LONG).show();
            }
            // A refresh answers through the response listener and a first load through the loadout
            // listener; the failure toast does not change which one fires.
            if (isRefreshing) {
                if (mDestinyApiResponseListener != null) {
                    mDestinyApiResponseListener.onObjectReady();
                }
            } else if (mDestinyLoadoutListener != null) {
                mDestinyLoadoutListener.onLoadoutReady();
            }
        });
    }

    /**
     * Moves the given items to the character (from the vault, or from another character through the vault),
     * then equips the items of itemIds there.
     */
    public void transferMissingD2ItemsForSet(List<D2ItemCompleteDefinition> itemsToTransfer, String characterId,
                                             boolean isEquipping, int index, JSONArray itemIds) {
        // Built once per call; ids that are not in the current inventory simply find nothing.
        HashMap<String, ItemFullDefinition> itemsMap = mCommonFunctions.getItemsMap();
        ArrayList<ItemFullDefinition> itemsToEquip = new ArrayList<>();
        for (int i = 0; i < itemIds.length(); i++) {
            ItemFullDefinition item = itemsMap.get(itemIds.optString(i));
            // Only ids whose current item is already on this character enter the equip list;
            // unknown ids and items elsewhere are left out of it.
            if (item != null && item.getCharacterId().equals(characterId)) {
                itemsToEquip.add(item);
            }
        }
        InventoryCalls inventoryCalls = new InventoryCalls(mContext);
        inventoryCalls.setTransferAndEquipListener(actionResult -> {
            showEquipResult(actionResult.getResult().equals("success"));
            if (mDestinyApiResponseListener != null) {
                mDestinyApiResponseListener.onObjectReady();
            }
        });
        // The listener fires on success and failure alike; the toast tells which.
        inventoryCalls.transferAndEquipItems(getCurrentItems(itemsToTransfer, index), itemsToEquip, characterId, isEquipping);
    }

    /**
     * Moves the given items to the character without equipping them.
     */
    public void transferLoadoutTransferOnlyItems(List<D2ItemCompleteDefinition> itemsToTransfer, String characterId,
                                                 boolean isTransferring, int index) {
        InventoryCalls inventoryCalls = new InventoryCalls(mContext);
        inventoryCalls.setTransferAndEquipListener(actionResult -> {
            if (mDestinyLoadoutTransferOnlyListener != null) {
                mDestinyLoadoutTransferOnlyListener.onLoadoutTransferOnlyCompleted();
            }
        });
        // An empty equip list with false moves the items without equipping anything.
        inventoryCalls.transferAndEquipItems(getCurrentItems(itemsToTransfer, index), new ArrayList<>(), characterId, false);
    }

    /**
     * Equips the items (already on the character) in one request.
     */
    public void equipMultipleD2Items(JSONArray itemIds, String characterId) throws JSONException {
        // Ids missing from the current inventory are skipped; the transfer list is empty because
        // these items are expected to be on the character already.
        HashMap<String, ItemFullDefinition> itemsMap = mCommonFunctions.getItemsMap();
        ArrayList<ItemFullDefinition> itemsToEquip = new ArrayList<>();
        for (int i = 0; i < itemIds.length(); i++) {
            if (itemsMap.get(itemIds.getString(i)) != null) {
                itemsToEquip.add(itemsMap.get(itemIds.getString(i)));
            }
        }
        InventoryCalls inventoryCalls = new InventoryCalls(mContext);
        inventoryCalls.setTransferAndEquipListener(actionResult -> showEquipResult(actionResult.getResult().equals("success")));
        inventoryCalls.transferAndEquipItems(new ArrayList<>(), itemsToEquip, characterId, true);
    }

    private void showEquipResult(boolean success) {
        Toast.makeText(mContext, success ? "Loadout equipped." : "Equip failed, please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The current inventory's definitions of the items from index on (their places as last loaded).
     */
    private ArrayList<ItemFullDefinition> getCurrentItems(List<D2ItemCompleteDefinition> items, int index) {
        HashMap<String, ItemFullDefinition> itemsMap = mCommonFunctions.getItemsMap();
        ArrayList<ItemFullDefinition> currentItems = new ArrayList<>();
        for (int i = index; i < items.size(); i++) {
            if (itemsMap.get(items.get(i).getItemId()) != null) {
                currentItems.add(itemsMap.get(items.get(i).getItemId()));
            }
        }
        return currentItems;
    }

    /**
     * Equips the character's highest-power weapons and armor, at most one exotic weapon and one exotic armor,
     * moving them from the vault or other characters first, then tells DestinyMaxPowerButtonsListener.
     * The six last arguments are passed as null by the loadout pages and not read.
     */
    public void getAllItemsForAutoMaxLight(String accessToken, int characterIndex, Object unused1, Object unused2,
                                           Object unused3, Object unused4, Object unused5, Object unused6) {
        // The account is reloaded first so the choice uses where every item is now and its current
        // power.
        loadAccountItems(success -> {
            if (!success) {
                Toast.makeText(mContext, "Bungie.net is down. Please try again later.", Toast.LENGTH_LONG).show();
                finishMaxPower();
                return;
            }
            // characterIndex indexes the character list just rebuilt by loadAccountItems; an index
            // past its end throws.
            CharacterInfoObject character = CharacterInfoSingleton.getInstance().getCharacterList().get(characterIndex);
            List<D2ItemCompleteDefinition> bestItems = new ArrayList<>();
            // Weapons and armor are chosen in separate calls, so one exotic weapon and one exotic
            // armor piece can both be picked.
            bestItems.addAll(getMaxPowerItems(character.getClassName(), "Kinetic Weapons", "Energy Weapons", "Power Weapons").getItemCollection());
            bestItems.addAll(getMaxPowerItems(character.getClassName(), "Helmet", "Gauntlets", "Chest Armor", "Leg Armor", "Class Armor").getItemCollection());

            HashMap<String, ItemFullDefinition> itemsMap = mCommonFunctions.getItemsMap();
            ArrayList<ItemFullDefinition> itemsToTransfer = new ArrayList<>();
            ArrayList<ItemFullDefinition> itemsToEquip = new ArrayList<>();
            for (D2ItemCompleteDefinition item : bestItems) {
                ItemFullDefinition currentItem = itemsMap.get(item.getItemId());
                if (currentItem != null) {
                    // Items already on the character are only equipped; every other chosen item is
                    // moved to the character in the same call.
                    if (currentItem.getCharacterId().equals(character.getCharacterId())) {
                        itemsToEquip.add(currentItem);
                    } else {
                        itemsToTransfer.add(currentItem);
                    }
                }
            }
            InventoryCalls inventoryCalls = new InventoryCalls(mContext);
            inventoryCalls.setTransferAndEquipListener(actionResult -> {
                Toast.makeText(mContext, actionResult.getResult().equals("success") ? "Max power items are equipped."
                        : "Equip failed, please try again.", Toast.LENGTH_SHORT).show();
                finishMaxPower();
            });
            inventoryCalls.transferAndEquipItems(itemsToTransfer, itemsToEquip, character.getCharacterId(), true);
        });
    }

    private void finishMaxPower() {
        if (mDestinyMaxPowerButtonsListener != null) {
            mDestinyMaxPowerButtonsListener.onApiCallFinished();
        }
    }

    /**
     * The highest-power item of each bucket the class can use, with at most one exotic among the buckets.
     */
    private AutoMaxLightData getMaxPowerItems(String className, String... bucketNames) {
        // Both arrays run parallel to bucketNames: slot i holds the best non-exotic and the best
        // exotic item found for bucket i.
        D2ItemCompleteDefinition[] bestItems = new D2ItemCompleteDefinition[bucketNames.length];
        D2ItemCompleteDefinition[] bestExotics = new D2ItemCompleteDefinition[bucketNames.length];
        for (D2ItemCompleteDefinition item : CharacterInfoSingleton.getInstance().getD2AllAccountItemList()) {
            // Items of class type 3 count as usable by every class; the rest must match the
            // character's class name.
            boolean isUsable = item.getClassType() == 3 || mCommonFunctions.getCharacterClassName(item.getClassType()).equals(className);
            for (int i = 0; i < bucketNames.length; i++) {
                // Items without a positive light level are never chosen.
                if (isUsable && bucketNames[i].equals(item.getBucketName()) && item.getLightLevel() != null && item.getLightLevel() > 0) {
                    // Exotics compete only with exotics, so each bucket keeps its best of both
                    // kinds for the combination step.
                    D2ItemCompleteDefinition[] best = "Exotic".equals(item.getTierTypeName()) ? bestExotics : bestItems;
                    // Only a strictly higher light level replaces the current best, so on a tie
                    // the item met first stays.
                    if (best[i] == null || item.getLightLevel() > best[i].getLightLevel()) {
                        best[i] = item;
                    }
                }
            }
        }
        // choice -1: no exotic; choice i: the exotic of bucket i with the best others
        AutoMaxLightData maxPowerData = null;
        // Example with three weapon buckets: best non-exotics 1800, 1790 and 1795 give 5385 for
        // choice -1; an exotic energy weapon at 1810 gives 1800 + 1810 + 1795 = 5405 for choice 1,
        // which wins. A choice whose bucket has no exotic leaves that bucket out and scores lower.
        for (int choice = -1; choice < bucketNames.length; choice++) {
            int totalLightLevel = 0;
            List<D2ItemCompleteDefinition> itemCollection = new ArrayList<>();
            for (int i = 0; i < bucketNames.length; i++) {
                D2ItemCompleteDefinition item = i == choice ? bestExotics[i] : bestItems[i];
                if (item != null) {
                    totalLightLevel += item.getLightLevel();
                    itemCollection.add(item);
                }
            }
            // Choice -1 always creates the first result, so the method never returns null; with no
            // usable items it returns total 0 and an empty collection. A later choice must beat
            // the total strictly.
            if (maxPowerData == null || totalLightLevel > maxPowerData.getTotalLightLevel()) {
                maxPowerData = new AutoMaxLightData(totalLightLevel, itemCollection);
            }
        }
        return maxPowerData;
    }

    /**
     * Loads the account, then every character's in-game loadouts with their colors, icons and names.
     */
    public void getInGameLoadouts() {
        // Loadout items refer to account items, so the account is loaded first and the loadouts
        // are read only after it succeeds.
        loadAccountItems(success -> {
            if (!success) {
                if (mDestinyInGameLoadoutsListener != null) {
                    mDestinyInGameLoadoutsListener.onInGameLoadoutsReady(false, null, null, null, null);
                }
                return;
            }
            InventoryCalls inventoryCalls = new InventoryCalls(mContext);
            inventoryCalls.setInGameLoadoutsListener(inGameLoadoutsInfo -> {
                // Even a failed loadout read answers the listener, with success false, an empty
                // map and whatever definition maps the call produced.
                boolean isSuccessful = inGameLoadoutsInfo.getResult().equals("success");
                HashMap<String, ArrayList<D2LoadoutInfo>> loadoutsMap = new HashMap<>();
                if (isSuccessful) {
                    for (Map.Entry<String, ArrayList<LoadoutFullDefinition>> entry : inGameLoadoutsInfo.getLoadoutsMap().entrySet()) {
                        ArrayList<D2LoadoutInfo> loadoutsList = new ArrayList<>();
                        for (LoadoutFullDefinition loadout : entry.getValue()) {
                            // Field-for-field copy into the older loadout type;
                            // getLoadoutFullDefinition below converts back in the same order.
                            loadoutsList.add(new D2LoadoutInfo(loadout.getColorHash(), loadout.getIconHash(), loadout.getNameHash(),
                                    loadout.getColorUrl(), loadout.getIconUrl(), loadout.getLoadoutName(), loadout.getCharacterId(),
                                    loadout.getLoadoutIndex(), loadout.getInstanceIdsList(), loadout.isEmpty(), loadout.isLocked()));
                        }
                        loadoutsMap.put(entry.getKey(), loadoutsList);
                    }
                }
                if (mDestinyInGameLoadoutsListener != null) {
                    mDestinyInGameLoadoutsListener.onInGameLoadoutsReady(isSuccessful, loadoutsMap,
                            inGameLoadoutsInfo.getColorDefinitionMap(), inGameLoadoutsInfo.getIconDefinitionMap(),
                            inGameLoadoutsInfo.getNameDefinitionMap());
                }
            });
            inventoryCalls.getInGameLoadouts();
        });
    }

    /**
     * Saves what the loadout's character has equipped into the loadout's slot, with its identifiers.
     */
    public void snapshotLoadout(Context context, D2LoadoutInfo loadout, boolean isNewLoadout) {
        // isNewLoadout only changes the toast wording between "created" and "overwritten".
        String action = isNewLoadout ? "created" : "overwritten";
        InventoryCalls inventoryCalls = new InventoryCalls(context);
        inventoryCalls.setActionResultListener(getLoadoutActionListener(context, "Loadout \"" + loadout.getLoadoutName() + "\" is " + action + " successfully.",
                "Failed to save loadout \"" + loadout.getLoadoutName() + "\"."));
        // The loadout's index and character id tell the server which slot to fill from what that
        // character has equipped.
        inventoryCalls.snapshotLoadout(getLoadoutFullDefinition(loadout));
    }

    public void equipLoadout(Context context, D2LoadoutInfo loadout) {
        InventoryCalls inventoryCalls = new InventoryCalls(context);
        inventoryCalls.setActionResultListener(getLoadoutActionListener(context, "Loadout \"" + loadout.getLoadoutName() + "\" is equipped successfully.",
                "Failed to equip loadout \"" + loadout.getLoadoutName() + "\"."));
        inventoryCalls.equipLoadout(getLoadoutFullDefinition(loadout));
    }

    public void updateLoadoutIdentifiers(Context context, D2LoadoutInfo loadout) {
        InventoryCalls inventoryCalls = new InventoryCalls(context);
        inventoryCalls.setActionResultListener(getLoadoutActionListener(context, "Loadout identifiers are updated successfully.",
                "Failed to update loadout identifiers."));
        inventoryCalls.updateLoadoutIdentifiers(getLoadoutFullDefinition(loadout));
    }

    public void clearLoadout(Context context, D2LoadoutInfo loadout) {
        InventoryCalls inventoryCalls = new InventoryCalls(context);
        inventoryCalls.setActionResultListener(getLoadoutActionListener(context, "Loadout \"" + loadout.getLoadoutName() + "\" is deleted successfully.",
                "Failed to delete loadout \"" + loadout.getLoadoutName() + "\"."));
        inventoryCalls.deleteLoadout(getLoadoutFullDefinition(loadout));
    }

    /**
     * Shows how a loadout action went; on success the loadout listener is told.
     */
    private InventoryCalls.ActionResultListener getLoadoutActionListener(Context context, String successText, String failureText) {
        // A failure only shows a toast; the loadout listener is not told, so callers change their
        // state only on success.
        return actionResult -> {
            boolean success = actionResult.getResult().equals("success");
            Toast.makeText(context, success ? successText : failureText, Toast.LENGTH_SHORT).show();
            if (success && mDestinyLoadoutListener != null) {
                mDestinyLoadoutListener.onLoadoutReady();
            }
        };
    }

    /**
     * Inverse of the copy in getInGameLoadouts; the item id list is handed over as it is.
     */
    private LoadoutFullDefinition getLoadoutFullDefinition(D2LoadoutInfo loadout) {
        return new LoadoutFullDefinition(loadout.getColorHash(), loadout.getIconHash(), loadout.getNameHash(),
                loadout.getColorUrl(), loadout.getIconUrl(), loadout.getLoadoutName(), loadout.getCharacterId(),
                loadout.getLoadoutIndex(), loadout.getItemIdsList(), loadout.isEmpty(), loadout.isLocked());
    }

    /**
     * Reports whether the account load produced characters; only loadAccountItems calls it.
     */
    private interface AccountLoadedListener {
        void onAccountLoaded(boolean success);
    }

    /**
     * Loads the account's characters and items with the inventory call of the current screens,
     * and keeps them in CharacterInfoSingleton as the older screens read them.
     */
    private void loadAccountItems(AccountLoadedListener listener) {
        // getInventory fills DataStorage, which is read only inside this callback, after the call
        // has finished.
        InventoryCalls inventoryCalls = new InventoryCalls(mContext);
        inventoryCalls.setActionResultListener(actionResult -> {
            DataStorage dataStorage = DataStorage.getInstance();
            // A success result without a character list still counts as failure, so callers never
            // get an empty character list on success.
            if (!actionResult.getResult().equals("success") || dataStorage.getCharactersList() == null) {
                listener.onAccountLoaded(false);
                return;
            }
            List<CharacterInfoObject> characterList = new ArrayList<>();
            for (CharacterInfo character : dataStorage.getCharactersList()) {
                // The class, race and gender types go in as their raw values, the power level as
                // text and the last field empty.
                characterList.add(new CharacterInfoObject(character.getCharacterId(), character.getClassType(),
                        character.getRaceType(), character.getGenderType(), character.getEmblemIcon(),
                        character.getEmblemWithBackground(), String.valueOf(character.getPowerLevel()), ""));
            }
            List<D2ItemCompleteDefinition> itemList = new ArrayList<>();
            for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> inventory : dataStorage.getPlayerAndVaultItemsMap().entrySet()) {
                // Inventory keys that match no character, such as the vault's, keep index -1, and
                // their items get a null character id.
                int characterIndex = -1;
                for (int i = 0; i < characterList.size(); i++) {
                    if (characterList.get(i).getCharacterId().equals(inventory.getKey())) {
                        characterIndex = i;
                    }
                }
                for (ArrayList<ItemFullDefinition> bucketItems : inventory.getValue().values()) {
                    for (ItemFullDefinition item : bucketItems) {
                        itemList.add(getOlderItemDefinition(item, characterIndex, characterIndex == -1 ? null : inventory.getKey()));
                    }
                }
            }
            CharacterInfoSingleton characterInfo = CharacterInfoSingleton.getInstance();
            // The item list and the all-account list are separate lists over the same item
            // objects, so removing an entry from one leaves the other as it was.
            characterInfo.setCharacterList(characterList);
            characterInfo.setD2ItemList(itemList);
            characterInfo.setD2AllAccountItemList(new ArrayList<>(itemList));
            listener.onAccountLoaded(true);
        });
        inventoryCalls.getInventory();
    }

    /**
     * The current item definition as the older screens read it; vault items have no character id.
     */
    private D2ItemCompleteDefinition getOlderItemDefinition(ItemFullDefinition item, int characterIndex, String characterId) {
        // Items in the "General" bucket are filed under their secondary bucket name instead.
        String bucketName = item.getBucketName().equals("General") ? item.getSecondaryBucketName() : item.getBucketName();
        // Indexed by the item's damage type number; positions 0 and 5 hold null.
        String[] damageTypeHashes = {null, "3373582085", "2303181850", "1847026933", "3454344768", null, "151347233", "3949783978"};
        // A number outside 1 to 7, or one whose entry is null, gives the string "null", because
        // String.valueOf of a null object returns that text: damage type 0 yields "null".
        String damageTypeHash = String.valueOf(item.getDamageType() > 0 && item.getDamageType() < damageTypeHashes.length ? damageTypeHashes[item.getDamageType()] : null);
        // Items with an energy capacity above zero are flagged as having armor energy; the second
        // power field is always -1 here.
        return new D2ItemCompleteDefinition(String.valueOf(item.getBucketHash()), bucketName, item.getDescription(),
                item.getIconUrl(), String.valueOf(item.getItemHash()), item.getInstanceId(), item.getItemName(),
                item.getItemTypeName(), item.getPower(), -1, item.getQuantity(), item.getTierTypeName(),
                item.getTransferStatus(), damageTypeHash, item.getClassType(), characterIndex, characterId, null,
                String.valueOf(item.getStatGroupHash()), item.getScreenshotUrl(), null, item.getAmmoType(),
                item.getEnergyType(), item.getEnergyCapacity(), item.getEnergyUsed(), item.getEnergyUnused(),
                item.getEnergyCapacity() > 0, null, item.getWatermarkIconUrl(), item.isLocked(), item.isTracked(),
                item.isMasterwork(), item.isCrafted(), item.isHighlightedObjective());
    }

    // ---- The item dialog's details: one item of the account, its stats, perks, mods and cosmetics ----

    /**
     * Loads the selected item (CharacterInfoSingleton.getD2SelectedItem()) with its sockets, for weapons, ghosts
     * and armor without armor energy, and hands it to the DestinyWeaponsArmorV1CompletedListener.
     */
    public void getSpecificItemForD2New(String membershipType, String membershipId, String accessToken) {
        // false marks this as the path answered through DestinyWeaponsArmorV1CompletedListener.
        getSpecificItem(membershipType, membershipId, accessToken, false);
    }

    /**
     * Loads the selected armor piece with armor energy and hands it to the DestinyArmorV2CompletedListener.
     */
    public void getSpecificItemForD2ArmorV2(String membershipType, String membershipId, String accessToken) {
        // true marks the armor-energy path, answered through DestinyArmorV2CompletedListener.
        getSpecificItem(membershipType, membershipId, accessToken, true);
    }

    private void getSpecificItem(String membershipType, String membershipId, String accessToken, boolean isArmorV2) {
        // The shared stat map is cleared first so stats of the previously shown item do not remain
        // if this load fails.
        CharacterInfoSingleton.getInstance().getStatNamesAndValuesMap().clear();
        // The item comes from CharacterInfoSingleton's selected item, which must be set before
        // this call.
        String url = "https://www.bungie.net/Platform/Destiny2/" + membershipType + "/Profile/" + membershipId + "/Item/"
                + CharacterInfoSingleton.getInstance().getD2SelectedItem().getItemId() + "/?components=300,304,305,307,309,310";
        // A JSON error or network error still delivers an empty result, so the dialog always gets
        // an answer.
        JsonObjectRequest itemRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                defineSpecificItem(response.getJSONObject("Response"), isArmorV2);
            } catch (JSONException e) {
                Log.d("The Vault", "getSpecificItem - JSONException");
                e.printStackTrace();
                deliverSpecificItem(null, -1, isArmorV2);
            }
        }, error -> {
            Log.d("The Vault", "getSpecificItem - onErrorResponse");
            error.printStackTrace();
            deliverSpecificItem(null, -1, isArmorV2);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }
        };
        LoginCalls.getRequestQueue(mContext).add(itemRequest);
    }

    //The item response's component (data of "item", "instance", "stats"...) keyed by the instance id, as the profile response holds it.
    private JSONObject getItemComponentByInstance(JSONObject response, String key, String instanceId) throws JSONException {
        // The item endpoint returns each component's data directly; wrapping it under the instance
        // id makes it look like a profile answer for getItemSummaryInfo. A missing component gives
        // null.
        JSONObject component = response.optJSONObject(key);
        JSONObject data = (component != null) ? component.optJSONObject("data") : null;
        return (data != null) ? new JSONObject().put(instanceId, data) : null;
    }

    /**
     * Example: hashes 1, 2 and 3 give "1, 2, 3"; an empty collection gives an empty builder.
     */
    private StringBuilder toCommaDelimited(Collection<Long> hashes) {
        StringBuilder commaDelimitedHashes = new StringBuilder();
        for (Long hash : hashes) {
            if (commaDelimitedHashes.length() > 0) {
                commaDelimitedHashes.append(", ");
            }
            commaDelimitedHashes.append(hash);
        }
        return commaDelimitedHashes;
    }

    private void defineSpecificItem(JSONObject response, boolean isArmorV2) throws JSONException {
        JSONObject itemObject = response.getJSONObject("item").getJSONObject("data");
        String instanceId = itemObject.getString("itemInstanceId");
        // An item answer without a character id is treated as profile inventory.
        ItemPreDefinition itemPreDefinition = mApiHelperFunctions.getItemSummaryInfo(itemObject,
                getItemComponentByInstance(response, "instance", instanceId), getItemComponentByInstance(response, "stats", instanceId),
                null, getItemComponentByInstance(response, "plugObjectives", instanceId), getItemComponentByInstance(response, "sockets", instanceId),
                getItemComponentByInstance(response, "reusablePlugs", instanceId), null, response.optString("characterId", "profileInventory"));
        if (itemPreDefinition == null) {
            deliverSpecificItem(null, -1, isArmorV2);
            return;
        }

        // LinkedHashSet keeps each hash once, in first-seen order, so each definition is requested
        // once.
        LinkedHashSet<Long> itemHashes = new LinkedHashSet<>();
        itemHashes.add(itemPreDefinition.getItemHash());
        for (PlugInfo socket : itemPreDefinition.getSocketsList()) {
            itemHashes.add(socket.getPlugHash());
        }
        for (ArrayList<PlugInfo> reusablePlugs : itemPreDefinition.getReusablePlugsMap().values()) {
            for (PlugInfo reusablePlug : reusablePlugs) {
                itemHashes.add(reusablePlug.getPlugHash());
            }
        }
        LinkedHashSet<Long> statHashes = new LinkedHashSet<>();
        for (StatInfo stat : itemPreDefinition.getStatsMap().values()) {
            statHashes.add(stat.getStatHash());
        }
        LinkedHashSet<Long> objectiveHashes = new LinkedHashSet<>();
        for (ArrayList<ObjectiveInfo> plugObjectives : itemPreDefinition.getPlugObjectivesMap().values()) {
            for (ObjectiveInfo objective : plugObjectives) {
                objectiveHashes.add(objective.getObjectiveHash());
            }
        }
        LinkedHashSet<Long> bucketHashes = new LinkedHashSet<>();
        bucketHashes.add(itemPreDefinition.getBucketHash());

        // Lookups run in a fixed chain, items, buckets, stats, objectives, sandbox perks, socket
        // categories, then power cap, each started inside the previous answer because the next set
        // of hashes depends on what came before.
        mApiHelperFunctions.defineItems(toCommaDelimited(itemHashes));
        mApiHelperFunctions.setDefinitionsListener(itemDefinitionsMap -> {
            mApiHelperFunctions.defineBuckets(toCommaDelimited(bucketHashes));
            mApiHelperFunctions.setDefinitionsListener(bucketDefinitionsMap -> {
                mApiHelperFunctions.defineStats(toCommaDelimited(statHashes));
                mApiHelperFunctions.setDefinitionsListener(statDefinitionsMap -> {
                    mApiHelperFunctions.defineObjectives(toCommaDelimited(objectiveHashes));
                    mApiHelperFunctions.setDefinitionsListener(objectiveDefinitionsMap -> {
                        ItemFullDefinition item = mApiHelperFunctions.getItemFullInfo(itemDefinitionsMap, bucketDefinitionsMap,
                                statDefinitionsMap, objectiveDefinitionsMap, null, itemPreDefinition);
                        // A failed full build ends the chain with the empty result.
                        if (item == null) {
                            deliverSpecificItem(null, -1, isArmorV2);
                            return;
                        }
                        LinkedHashSet<Long> sandboxPerkHashes = new LinkedHashSet<>();
                        LinkedHashSet<Long> socketCategoryHashes = new LinkedHashSet<>();
                        for (ArrayList<NodeDefinition> socketNodes : item.getCompletePlugsList()) {
                            for (NodeDefinition node : socketNodes) {
                                sandboxPerkHashes.add(node.getSandboxPerkHash());
                                socketCategoryHashes.add(node.getSocketCategoryHash());
                            }
                        }
                        //The power cap of the item's version
                        LinkedHashSet<Long> powerCapHashes = new LinkedHashSet<>();
                        // The item's own definition holds its quality versions; no quality block
                        // means no power-cap hash is requested.
                        JSONObject qualityObject = itemDefinitionsMap.get(item.getItemHash()).optJSONObject("quality");
                        JSONArray versionsArray = (qualityObject != null) ? qualityObject.optJSONArray("versions") : null;
                        // A negative version number is clamped to 0, so version -1 reads the first
                        // version entry.
                        JSONObject versionObject = (versionsArray != null) ? versionsArray.optJSONObject(Math.max(item.getVersionNumber(), 0)) : null;
                        if (versionObject != null && versionObject.has("powerCapHash")) {
                            powerCapHashes.add(versionObject.optLong("powerCapHash"));
                        }
                        mApiHelperFunctions.defineSandboxPerk(toCommaDelimited(sandboxPerkHashes));
                        mApiHelperFunctions.setDefinitionsListener(sandboxPerkDefinitionsMap -> {
                            mApiHelperFunctions.defineSocketCategory(toCommaDelimited(socketCategoryHashes));
                            mApiHelperFunctions.setDefinitionsListener(socketCategoryDefinitionsMap -> {
                                mApiHelperFunctions.setSocketCategoryAndSandboxDescription(item, socketCategoryDefinitionsMap, sandboxPerkDefinitionsMap, null);
                                mApiHelperFunctions.definePowerCap(toCommaDelimited(powerCapHashes));
                                mApiHelperFunctions.setDefinitionsListener(powerCapDefinitionsMap -> {
                                    // The loop keeps the last value read; with the one hash
                                    // requested that is the item's cap, and with none it stays -1.
                                    int powerCap = -1;
                                    for (JSONObject powerCapDefinition : powerCapDefinitionsMap.values()) {
                                        powerCap = powerCapDefinition.optInt("powerCap", -1);
                                    }
                                    deliverSpecificItem(item, powerCap, isArmorV2);
                                });
                            });
                        });
                    });
                });
            });
        });
    }

    //Sorts the item's sockets by their category into the lists the item dialog shows, keeps its stats and
    //energy for the dialog, and hands them to the listener. Without an item the lists are empty.
    private void deliverSpecificItem(ItemFullDefinition item, int powerCap, boolean isArmorV2) {
        List<List<D2NodeCompleteDefinitionObject>> perkLists = new ArrayList<>();
        List<D2NodeCompleteDefinitionObject> modsList = new ArrayList<>();
        List<D2NodeCompleteDefinitionObject> cosmeticsList = new ArrayList<>();
        D2NodeCompleteDefinitionObject intrinsicTraitNode = null;
        HashMap<String, PlugObjectiveInfo> plugsObjectiveInfoMap = new HashMap<>();

        if (item != null) {
            // Stats are stored by display name, so two stats with the same name leave only the
            // later value.
            HashMap<String, Integer> statNamesAndValuesMap = CharacterInfoSingleton.getInstance().getStatNamesAndValuesMap();
            for (StatInfo stat : item.getStatsMap().values()) {
                statNamesAndValuesMap.put(stat.getName(), stat.getValue());
            }
            D2ItemCompleteDefinition selectedItem = CharacterInfoSingleton.getInstance().getD2SelectedItem();
            // A capacity of -1 means the item has no energy, and the selected item keeps its
            // values.
            if (item.getEnergyCapacity() != -1) {
                selectedItem.setEnergyCapacity(item.getEnergyCapacity());
                selectedItem.setEnergyUsed(item.getEnergyUsed());
                selectedItem.setEnergyUnused(item.getEnergyUnused());
            }

            for (ArrayList<NodeDefinition> socketNodes : item.getCompletePlugsList()) {
                List<D2NodeCompleteDefinitionObject> nodesList = new ArrayList<>();
                D2NodeCompleteDefinitionObject activeNode = null;
                for (NodeDefinition node : socketNodes) {
                    // Plugs without a name are not shown and cannot become the active node.
                    if (node.getNodeName().isEmpty()) {
                        continue;
                    }
                    D2NodeCompleteDefinitionObject d2Node = new D2NodeCompleteDefinitionObject(node.getPlugHash(), node.getSocketCategoryHash(),
                            node.getRow(), node.getColumn(), node.isActive(), node.getIconUrl(), node.getNodeName(), node.getNodeDescription(),
                            node.getSocketCategoryName().toUpperCase(), node.getPerkType());
                    nodesList.add(d2Node);
                    if (node.isActive()) {
                        activeNode = d2Node;
                    }
                }
                // A socket with no active named plug is left out of every list.
                if (activeNode == null) {
                    continue;
                }
                // Matched on the upper-cased category name set just above, so the labels here are
                // all capitals.
                switch (activeNode.getSocketCategoryName()) {
                    case "INTRINSIC TRAITS":
                        intrinsicTraitNode = activeNode;
                        break;
                    case "ARMOR PERKS":
                        // For armor with energy the active armor perk is treated as its intrinsic
                        // trait instead of a perk column.
                        if (isArmorV2) {
                            intrinsicTraitNode = activeNode;
                        } else {
                            perkLists.add(nodesList);
                        }
                        break;
                    case "WEAPON PERKS":
                    case "GHOST SHELL PERKS":
                        // Weapon and ghost shell perks keep the whole socket, every option, so the
                        // dialog can show the column; mods and cosmetics keep only the active
                        // plug.
                        perkLists.add(nodesList);
                        break;
                    case "WEAPON MODS":
                    case "ARMOR MODS":
                    case "GHOST MODS":
                    case "GHOST SHELL MODS":
                        modsList.add(activeNode);
                        break;
                    case "WEAPON COSMETICS":
                    case "ARMOR COSMETICS":
                    case "GHOST COSMETICS":
                        cosmeticsList.add(activeNode);
                        break;
                    default:
                        break;
                }
            }

            // Objectives are keyed by their progress description; two with the same text leave
            // only the later one.
            for (ArrayList<ObjectiveInfo> plugObjectives : item.getPlugObjectivesMap().values()) {
                for (ObjectiveInfo objective : plugObjectives) {
                    plugsObjectiveInfoMap.put(objective.getProgressDescription(), new PlugObjectiveInfo(objective.getObjectiveHash(),
                            objective.getProgressValue(), objective.getCompletionValue(), objective.isComplete(), objective.isVisible()));
                }
            }
        }

        // The armor-energy listener receives no plug objectives, and perkLists is not passed to
        // it.
        if (isArmorV2) {
            if (mDestinyArmorV2CompletedListener != null) {
                //The armor dialog shows the armor mods under the armor tier, then the cosmetics
                mDestinyArmorV2CompletedListener.onArmorV2Completed(modsList, cosmeticsList, intrinsicTraitNode, powerCap);
            }
        } else if (mDestinyWeaponsArmorV1CompletedListener != null) {
            mDestinyWeaponsArmorV1CompletedListener.onCompleted(perkLists, modsList, cosmeticsList, intrinsicTraitNode, powerCap, plugsObjectiveInfoMap);
        }
    }

    // ---- Destiny 1 (LoadoutSelectionActivity, LoadoutCreationActivity, their item selection and item detail) ----
    // Bungie.net's Destiny 1 endpoints; ?definitions=true brings the definitions of what an answer holds.

    private static final String D1_URL = "https://www.bungie.net/Platform/Destiny/";

    /**
     * All items of the account (characters and vault) into CharacterInfoSingleton's all account item list; the
     * characters into its character list when no screen has filled it yet. Then the response listener, and the
     * local broadcast all_acc_info_received (all_acc_info_received_refreshing when refreshing).
     */
    public void getAllAccountItemsForLoadout(String accessToken, final boolean isRefreshing) {
        // Same start-and-finish flag as the Destiny 2 load; the failure runnable below sets it
        // back to true.
        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        characterInfoSingleton.setIsLoadoutApiFinished(false);
        // Membership type and id come from CharacterInfoSingleton, so they must be set before this
        // call.
        String path = characterInfoSingleton.getMembershipType() + "/Account/" + characterInfoSingleton.getMembershipId() + "/Items/?definitions=true";
        sendD1Request(Request.Method.GET, path, null, accessToken, response -> {
            JSONObject data = response.getJSONObject("Response").getJSONObject("data");
            JSONObject definitions = response.getJSONObject("Response").getJSONObject("definitions");
            JSONArray characters = data.getJSONArray("characters");
            List<CharacterInfoObject> characterList = new ArrayList<>();
            for (int i = 0; i < characters.length(); i++) {
                JSONObject character = characters.getJSONObject(i);
                JSONObject base = character.getJSONObject("characterBase");
                // Class, race and gender names come from the definitions in the same answer; a
                // missing entry throws JSONException, which sendD1Request treats as a failed call.
                characterList.add(new CharacterInfoObject(base.getString("characterId"),
                        definitions.getJSONObject("classes").getJSONObject(base.getString("classHash")).getString("className"),
                        definitions.getJSONObject("races").getJSONObject(base.getString("raceHash")).getString("raceName"),
                        definitions.getJSONObject("genders").getJSONObject(base.getString("genderHash")).getString("genderName"),
                        character.getString("emblemPath"), character.getString("backgroundPath"),
                        String.valueOf(base.getInt("powerLevel")), String.valueOf(character.getInt("characterLevel"))));
            }
            // A character list another screen already filled is kept as it is, though items below
            // still index this answer's own list.
            if (characterInfoSingleton.getCharacterList().isEmpty()) {
                characterInfoSingleton.setCharacterList(characterList);
            }
            JSONArray items = data.getJSONArray("items");
            List<ItemCompleteObject> itemList = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject definition = definitions.getJSONObject("items").getJSONObject(item.getString("itemHash"));
                // A negative characterIndex marks a vault item, which gets a null character id.
                int characterIndex = item.getInt("characterIndex");
                // Items without a primary stat get -1 as their value; a missing damage type hash
                // becomes "0".
                itemList.add(new ItemCompleteObject(item.getString("itemId"), definition.getString("itemName"),
                        definition.getString("itemTypeName"), definition.getString("icon"), definition.optString("itemDescription"),
                        definitions.getJSONObject("buckets").getJSONObject(definition.getString("bucketTypeHash")).getString("bucketName"),
                        characterIndex < 0 ? null : characterList.get(characterIndex).getCharacterId(),
                        String.valueOf(item.optLong("damageTypeHash")), characterIndex, definition.getInt("classType"),
                        definition.getString("tierTypeName"), item.getInt("transferStatus"), item.optBoolean("isGridComplete"),
                        item.has("primaryStat") ? item.getJSONObject("primaryStat").getInt("value") : -1,
                        item.getString("itemHash"), item.optInt("damageType"), item.getInt("quantity"), item.getString("bucketHash")));
            }
            characterInfoSingleton.setAllAccountItemList(itemList);
            characterInfoSingleton.setIsLoadoutApiFinished(true);
            if (mDestinyApiResponseListener != null) {
                mDestinyApiResponseListener.onObjectReady();
            }
            // The broadcast name tells receivers whether this was a refresh.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(isRefreshing ? "all_acc_info_received_refreshing" : "all_acc_info_received"));
        }, () -> characterInfoSingleton.setIsLoadoutApiFinished(true));
    }

    /**
     * One item's stats, talent nodes and required level into CharacterInfoSingleton, then the local broadcast
     * all_item_info_received.
     */
    public void getSpecificItemDetails(Long membershipType, String membershipId, String characterId, String itemId, String accessToken) {
        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        // Cleared before the request so screens know the item details are not ready yet.
        characterInfoSingleton.setIsAllItemDetailReceived(false);
        String path = membershipType + "/Account/" + membershipId + "/Character/" + characterId + "/Inventory/" + itemId + "/?definitions=true";
        sendD1Request(Request.Method.GET, path, null, accessToken, response -> {
            JSONObject data = response.getJSONObject("Response").getJSONObject("data");
            JSONObject definitions = response.getJSONObject("Response").getJSONObject("definitions");
            JSONObject item = data.getJSONObject("item");
            List<StatInfoObject> statList = new ArrayList<>();
            JSONArray stats = item.getJSONArray("stats");
            for (int i = 0; i < stats.length(); i++) {
                JSONObject stat = stats.getJSONObject(i);
                statList.add(new StatInfoObject(definitions.getJSONObject("stats").getJSONObject(stat.getString("statHash")).getString("statName"), stat.getInt("value")));
            }
            //the visible nodes row by row, as the grid shows them
            List<NodeInfoObject> nodeList = new ArrayList<>();
            // columns ends one past the highest column of a visible node, at least 1: nodes in
            // columns 0 to 4 give 5.
            int columns = 1;
            JSONObject grid = definitions.getJSONObject("talentGrids").getJSONObject(item.getString("talentGridHash"));
            JSONArray talentNodes = data.getJSONArray("talentNodes");
            List<JSONObject[]> shownNodes = new ArrayList<>();
            for (int i = 0; i < talentNodes.length(); i++) {
                JSONObject talentNode = talentNodes.getJSONObject(i);
                // nodeIndex selects the node's definition from the grid's node array.
                JSONObject nodeDefinition = grid.getJSONArray("nodes").getJSONObject(talentNode.getInt("nodeIndex"));
                if (!talentNode.optBoolean("hidden")) {
                    shownNodes.add(new JSONObject[]{talentNode, nodeDefinition});
                    columns = Math.max(columns, nodeDefinition.getInt("column") + 1);
                }
            }
            // Visible nodes are sorted by row, then column, so the list reads row by row.
            shownNodes.sort((a, b) -> a[1].optInt("row") != b[1].optInt("row") ? a[1].optInt("row") - b[1].optInt("row")
                    : a[1].optInt("column") - b[1].optInt("column"));
            for (JSONObject[] shownNode : shownNodes) {
                // stepIndex selects which step of the node the item has, and so its name,
                // description and icon.
                JSONObject step = shownNode[1].getJSONArray("steps").getJSONObject(shownNode[0].getInt("stepIndex"));
                nodeList.add(new NodeInfoObject(step.getString("nodeStepName"), step.getString("nodeStepDescription"),
                        step.getString("icon"), shownNode[0].getBoolean("isActivated")));
            }
            int requiredLevel = item.optInt("equipRequiredLevel");
            // A required level of zero or less is stored as -17.
            characterInfoSingleton.setItemDetails(statList, nodeList, requiredLevel > 0 ? requiredLevel : -17, columns);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("all_item_info_received"));
        }, null);
    }

    /**
     * Moves the items from the index on to the character, one after the other: from another character through the
     * vault, from the vault straight. Then equips the given item ids when asked, and calls the response listener.
     */
    public void transferMissingItemsForSet(final ArrayList<ItemCompleteObject> transferList, final String characterId, final boolean isEquipping,
                                           final int index, final JSONArray itemIds) {
        // Recursion ends past the last item: equipping then happens only if asked, and the
        // response listener fires in either case.
        if (index >= transferList.size()) {
            if (isEquipping) {
                try {
                    equipMultipleItems(itemIds, characterId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mDestinyApiResponseListener != null) {
                mDestinyApiResponseListener.onObjectReady();
            }
            return;
        }
        final ItemCompleteObject item = transferList.get(index);
        // Each move starts the next index only after the server accepted this one, so items move
        // one at a time in list order.
        final Runnable toCharacter = () -> transferItem(item, characterId, false,
                () -> transferMissingItemsForSet(transferList, characterId, isEquipping, index + 1, itemIds));
        // A vault item moves to the character in one call; an item on another character first goes
        // to the vault from its owner and then to the target, two calls.
        if (item.getCharacterId() == null) {
            toCharacter.run();
        } else {
            transferItem(item, item.getCharacterId(), true, toCharacter);
        }
    }

    /**
     * toVault true sends the item from the given character to the vault, false from the vault to
     * it.
     */
    private void transferItem(ItemCompleteObject item, String characterId, boolean toVault, Runnable next) {
        JSONObject body = new JSONObject();
        try {
            body.put("membershipType", CharacterInfoSingleton.getInstance().getMembershipType());
            body.put("itemReferenceHash", Long.parseLong(item.getItemHash()));
            body.put("itemId", item.getItemId());
            body.put("stackSize", item.getQuantity());
            body.put("characterId", characterId);
            body.put("transferToVault", toVault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed move shows the error, calls the response listener and stops the chain, so later
        // items stay where they are.
        sendD1Request(Request.Method.POST, "TransferItem/", body, null, response -> next.run(), () -> {
            if (mDestinyApiResponseListener != null) {
                mDestinyApiResponseListener.onObjectReady();
            }
        });
    }

    /** Equips the items on the character and tells how it went. */
    public void equipMultipleItems(JSONArray itemIds, String characterId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("membershipType", CharacterInfoSingleton.getInstance().getMembershipType());
        body.put("characterId", characterId);
        body.put("itemIds", itemIds);
        // The toast reports the whole equip; a failed request shows only the error toast from
        // onD1Failure.
        sendD1Request(Request.Method.POST, "EquipItems/", body, null, response -> {
            JSONArray equipResults = response.getJSONObject("Response").getJSONArray("equipResults");
            int failed = 0;
            for (int i = 0; i < equipResults.length(); i++) {
                // Any status other than 1 counts as failed: three results with one such status
                // give "1 item(s) could not be equipped."
                if (equipResults.getJSONObject(i).getInt("equipStatus") != 1) {
                    failed++;
                }
            }
            Toast.makeText(mContext, failed == 0 ? "Loadout equipped." : failed + " item(s) could not be equipped.", Toast.LENGTH_SHORT).show();
        }, null);
    }

    /**
     * Lets handlers read the answer with throwing JSON getters; sendD1Request catches what they
     * throw.
     */
    private interface D1ResponseHandler {
        void onResponse(JSONObject response) throws JSONException;
    }

    /** A Destiny 1 request with the app's key and the token (the saved one when none is given); failures are shown. */
    private void sendD1Request(int method, String path, JSONObject body, final String accessToken, final D1ResponseHandler handler, final Runnable onFailure) {
        JsonObjectRequest request = new JsonObjectRequest(method, D1_URL + path, body, response -> {
            try {
                // Only an ErrorStatus of "Success" reaches the handler; another status, a parse
                // error or a JSONException thrown by the handler ends in onD1Failure.
                if (response.getString("ErrorStatus").equals("Success")) {
                    handler.onResponse(response);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onD1Failure(null, onFailure);
        }, error -> onD1Failure(error, onFailure)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-API-Key", "YOUR_API_KEY");
                // With no token given, the one CommonFunctions reads from storage is used when the
                // request is sent.
                headers.put("Authorization", "Bearer " + (accessToken != null ? accessToken
                        : new com.zenlenia.destinyinventorymanager.misc.CommonFunctions().getAccessToken(mContext)));
                return headers;
            }
        };
        LoginCalls.getRequestQueue(mContext).add(request);
    }

    /**
     * The message comes from the "Message" field of the error body when it parses, else the
     * default text; a null error, as for a non-success status, always shows the default.
     */
    private void onD1Failure(VolleyError error, Runnable onFailure) {
        String message = "Bungie.net could not be reached. Please try again.";
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        if (onFailure != null) {
            onFailure.run();
        }
    }

    /**
     * Every item of the account into CharacterInfoSingleton's item list, and the names of the perks and mods
     * plugged into them (lower case, each with the instance ids of its items). The loader signs the call itself.
     */
    public void getAllItemsForSearch(String token) {
        loadAccountItems(success -> {
            // A failed load still answers the listener, with an empty map.
            HashMap<String, ArrayList<String>> perkNamesMap = new HashMap<>();
            if (success) {
                for (HashMap<String, ArrayList<ItemFullDefinition>> inventory : DataStorage.getInstance().getPlayerAndVaultItemsMap().values()) {
                    for (ArrayList<ItemFullDefinition> bucketItems : inventory.values()) {
                        for (ItemFullDefinition item : bucketItems) {
                            // Items without plug data are treated as having no plugs.
                            for (ArrayList<NodeDefinition> plugs : item.getCompletePlugsList() == null ? new ArrayList<ArrayList<NodeDefinition>>() : item.getCompletePlugsList()) {
                                for (NodeDefinition plug : plugs) {
                                    // Names are lower-cased so searches can match regardless of
                                    // case; an item with the same perk in two plugs adds its id
                                    // twice.
                                    String perkName = plug.getNodeName() == null ? "" : plug.getNodeName().toLowerCase();
                                    if (!perkName.isEmpty()) {
                                        if (!perkNamesMap.containsKey(perkName)) {
                                            perkNamesMap.put(perkName, new ArrayList<>());
                                        }
                                        perkNamesMap.get(perkName).add(item.getInstanceId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mDestinyItemSearchListener.onAllItemInfoReady(perkNamesMap);
        });
    }

    /**
     * Each character's vendor ranks as factions, and the valor, glory and infamy ranks, read with the
     * current progress call once the account's characters are loaded.
     */
    public void getProgressionInfo() {
        // Both collections exist before the load, so a failed load answers with them empty.
        HashMap<String, List<FactionDefinition>> factionMap = new HashMap<>();
        ArrayList<CrucibleRankInfo> crucibleRankInfoList = new ArrayList<>();
        loadAccountItems(success -> {
            if (!success) {
                mDestinyProgressListener.onProgressReady(factionMap, crucibleRankInfoList);
                return;
            }
            ProgressionCalls progressionCalls = new ProgressionCalls(mContext);
            progressionCalls.setProgressListener(progressInfo -> {
                // Indexed by position in CRUCIBLE_RANK_HASHES, so the final list keeps that order.
                CrucibleRankInfo[] crucibleRanks = new CrucibleRankInfo[CRUCIBLE_RANK_HASHES.size()];
                if (progressInfo.getResult().equals("success")) {
                    for (CharacterInfoObject character : CharacterInfoSingleton.getInstance().getCharacterList()) {
                        List<FactionDefinition> factionList = new ArrayList<>();
                        ArrayList<ProgressionFullDefinition> progressions = progressInfo.getCharacterProgressionsMap().get(character.getCharacterId());
                        for (ProgressionFullDefinition progression : progressions == null ? new ArrayList<ProgressionFullDefinition>() : progressions) {
                            // Progressions whose hash is not one of the three ranks become
                            // factions of this character.
                            int rankType = CRUCIBLE_RANK_HASHES.indexOf(progression.getProgressionHash());
                            if (rankType == -1) {
                                // A faction counts as complete once its progress reaches the next
                                // level's value.
                                factionList.add(new FactionDefinition(progression.getProgressionName(), progression.getStepName(), "",
                                        progression.getStepIconUrl(), progression.getStepIndex(), progression.getProgressToNextLevel(),
                                        progression.getNextLevelAt(), progression.getProgressToNextLevel() >= progression.getNextLevelAt()));
                            } else if (crucibleRanks[rankType] == null) {
                                crucibleRanks[rankType] = new CrucibleRankInfo(progression.getProgressionHash(), progression.getCurrentProgress(),
                                        progression.getProgressToNextLevel(), progression.getNextLevelAt(), progression.getStepIndex(),
                                        progression.getStepIconUrl(), progression.getStepName(), rankType);
                            }
                        }
                        factionMap.put(character.getCharacterId(), factionList);
                    }
                }
                // Ranks no character had are left out, so the list can hold fewer than three
                // entries.
                for (CrucibleRankInfo crucibleRank : crucibleRanks) {
                    if (crucibleRank != null) {
                        crucibleRankInfoList.add(crucibleRank);
                    }
                }
                mDestinyProgressListener.onProgressReady(factionMap, crucibleRankInfoList);
            });
            progressionCalls.getProgress();
        });
    }
}
