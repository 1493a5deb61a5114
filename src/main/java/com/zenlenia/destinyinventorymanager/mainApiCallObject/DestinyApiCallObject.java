package com.zenlenia.destinyinventorymanager.mainApiCallObject;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.ItemCompleteObject;

import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressionFullDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CrucibleRankInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.PlugObjectiveInfo;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.NodeInfoObject;
import com.zenlenia.destinyinventorymanager.talentTreeObjects.StatInfoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older screens' calls to Bungie.net. Each call hands its result to the listener set for it,
 * and keeps what it loaded in CharacterInfoSingleton.
 */
public class DestinyApiCallObject {

    //The valor, glory (now Competitive Division) and infamy ranks, in the order the progress screen reads them
    private static final List<Long> CRUCIBLE_RANK_HASHES = Arrays.asList(2206541810L, 2198171191L, 3008065600L);

    private final Context mContext;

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
    }

    public interface DestinyApiResponseListener {
        void onObjectReady();
    }

    public void setDestinyApiResponseListener(DestinyApiResponseListener listener) {
        mDestinyApiResponseListener = listener;
    }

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

    public interface DestinyMaxPowerButtonsListener {
        void onApiCallFinished();
    }

    public void setDestinyMaxPowerButtonsListener(DestinyMaxPowerButtonsListener listener) {
        mDestinyMaxPowerButtonsListener = listener;
    }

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

    public interface DestinyArmorV2CompletedListener {
        void onArmorV2Completed(List<D2NodeCompleteDefinitionObject> perksList,
                                List<D2NodeCompleteDefinitionObject> modsList,
                                D2NodeCompleteDefinitionObject intrinsicTraitNode,
                                Integer powerCap);
    }

    public void setDestinyArmorV2CompletedListener(DestinyArmorV2CompletedListener listener) {
        mDestinyArmorV2CompletedListener = listener;
    }

    public interface DestinyItemSearchListener {
        void onAllItemInfoReady(HashMap<String, ArrayList<String>> perkNamesMap);
    }

    public void setDestinyItemSearchListener(DestinyItemSearchListener listener) {
        mDestinyItemSearchListener = listener;
    }

    public interface DestinyProgressListener {
        void onProgressReady(HashMap<String, List<FactionDefinition>> factionMap,
                             ArrayList<CrucibleRankInfo> crucibleRankInfoArrayList);
    }

    public void setDestinyProgressListener(DestinyProgressListener listener) {
        mDestinyProgressListener = listener;
    }

    private interface AccountLoadedListener {
        void onAccountLoaded(boolean success);
    }

    /**
     * Loads the account's characters and items with the inventory call of the current screens,
     * and keeps them in CharacterInfoSingleton as the older screens read them.
     */
    private void loadAccountItems(AccountLoadedListener listener) {
        InventoryCalls inventoryCalls = new InventoryCalls(mContext);
        inventoryCalls.setActionResultListener(actionResult -> {
            DataStorage dataStorage = DataStorage.getInstance();
            if (!actionResult.getResult().equals("success") || dataStorage.getCharactersList() == null) {
                listener.onAccountLoaded(false);
                return;
            }
            List<CharacterInfoObject> characterList = new ArrayList<>();
            for (CharacterInfo character : dataStorage.getCharactersList()) {
                characterList.add(new CharacterInfoObject(character.getCharacterId(), character.getClassType(),
                        character.getRaceType(), character.getGenderType(), character.getEmblemIcon(),
                        character.getEmblemWithBackground(), String.valueOf(character.getPowerLevel()), ""));
            }
            List<D2ItemCompleteDefinition> itemList = new ArrayList<>();
            for (Map.Entry<String, HashMap<String, ArrayList<ItemFullDefinition>>> inventory : dataStorage.getPlayerAndVaultItemsMap().entrySet()) {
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
        String bucketName = item.getBucketName().equals("General") ? item.getSecondaryBucketName() : item.getBucketName();
        String[] damageTypeHashes = {null, "3373582085", "2303181850", "1847026933", "3454344768", null, "151347233", "3949783978"};
        String damageTypeHash = String.valueOf(item.getDamageType() > 0 && item.getDamageType() < damageTypeHashes.length ? damageTypeHashes[item.getDamageType()] : null);
        return new D2ItemCompleteDefinition(String.valueOf(item.getBucketHash()), bucketName, item.getDescription(),
                item.getIconUrl(), String.valueOf(item.getItemHash()), item.getInstanceId(), item.getItemName(),
                item.getItemTypeName(), item.getPower(), -1, item.getQuantity(), item.getTierTypeName(),
                item.getTransferStatus(), damageTypeHash, item.getClassType(), characterIndex, characterId, null,
                String.valueOf(item.getStatGroupHash()), item.getScreenshotUrl(), null, item.getAmmoType(),
                item.getEnergyType(), item.getEnergyCapacity(), item.getEnergyUsed(), item.getEnergyUnused(),
                item.getEnergyCapacity() > 0, null, item.getWatermarkIconUrl(), item.isLocked(), item.isTracked(),
                item.isMasterwork(), item.isCrafted(), item.isHighlightedObjective());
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
        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
        characterInfoSingleton.setIsLoadoutApiFinished(false);
        String path = characterInfoSingleton.getMembershipType() + "/Account/" + characterInfoSingleton.getMembershipId() + "/Items/?definitions=true";
        sendD1Request(Request.Method.GET, path, null, accessToken, response -> {
            JSONObject data = response.getJSONObject("Response").getJSONObject("data");
            JSONObject definitions = response.getJSONObject("Response").getJSONObject("definitions");
            JSONArray characters = data.getJSONArray("characters");
            List<CharacterInfoObject> characterList = new ArrayList<>();
            for (int i = 0; i < characters.length(); i++) {
                JSONObject character = characters.getJSONObject(i);
                JSONObject base = character.getJSONObject("characterBase");
                characterList.add(new CharacterInfoObject(base.getString("characterId"),
                        definitions.getJSONObject("classes").getJSONObject(base.getString("classHash")).getString("className"),
                        definitions.getJSONObject("races").getJSONObject(base.getString("raceHash")).getString("raceName"),
                        definitions.getJSONObject("genders").getJSONObject(base.getString("genderHash")).getString("genderName"),
                        character.getString("emblemPath"), character.getString("backgroundPath"),
                        String.valueOf(base.getInt("powerLevel")), String.valueOf(character.getInt("characterLevel"))));
            }
            if (characterInfoSingleton.getCharacterList().isEmpty()) {
                characterInfoSingleton.setCharacterList(characterList);
            }
            JSONArray items = data.getJSONArray("items");
            List<ItemCompleteObject> itemList = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject definition = definitions.getJSONObject("items").getJSONObject(item.getString("itemHash"));
                int characterIndex = item.getInt("characterIndex");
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
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(isRefreshing ? "all_acc_info_received_refreshing" : "all_acc_info_received"));
        }, () -> characterInfoSingleton.setIsLoadoutApiFinished(true));
    }

    /**
     * One item's stats, talent nodes and required level into CharacterInfoSingleton, then the local broadcast
     * all_item_info_received.
     */
    public void getSpecificItemDetails(Long membershipType, String membershipId, String characterId, String itemId, String accessToken) {
        final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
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
            int columns = 1;
            JSONObject grid = definitions.getJSONObject("talentGrids").getJSONObject(item.getString("talentGridHash"));
            JSONArray talentNodes = data.getJSONArray("talentNodes");
            List<JSONObject[]> shownNodes = new ArrayList<>();
            for (int i = 0; i < talentNodes.length(); i++) {
                JSONObject talentNode = talentNodes.getJSONObject(i);
                JSONObject nodeDefinition = grid.getJSONArray("nodes").getJSONObject(talentNode.getInt("nodeIndex"));
                if (!talentNode.optBoolean("hidden")) {
                    shownNodes.add(new JSONObject[]{talentNode, nodeDefinition});
                    columns = Math.max(columns, nodeDefinition.getInt("column") + 1);
                }
            }
            shownNodes.sort((a, b) -> a[1].optInt("row") != b[1].optInt("row") ? a[1].optInt("row") - b[1].optInt("row")
                    : a[1].optInt("column") - b[1].optInt("column"));
            for (JSONObject[] shownNode : shownNodes) {
                JSONObject step = shownNode[1].getJSONArray("steps").getJSONObject(shownNode[0].getInt("stepIndex"));
                nodeList.add(new NodeInfoObject(step.getString("nodeStepName"), step.getString("nodeStepDescription"),
                        step.getString("icon"), shownNode[0].getBoolean("isActivated")));
            }
            int requiredLevel = item.optInt("equipRequiredLevel");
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
        final Runnable toCharacter = () -> transferItem(item, characterId, false,
                () -> transferMissingItemsForSet(transferList, characterId, isEquipping, index + 1, itemIds));
        if (item.getCharacterId() == null) {
            toCharacter.run();
        } else {
            transferItem(item, item.getCharacterId(), true, toCharacter);
        }
    }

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
        sendD1Request(Request.Method.POST, "EquipItems/", body, null, response -> {
            JSONArray equipResults = response.getJSONObject("Response").getJSONArray("equipResults");
            int failed = 0;
            for (int i = 0; i < equipResults.length(); i++) {
                if (equipResults.getJSONObject(i).getInt("equipStatus") != 1) {
                    failed++;
                }
            }
            Toast.makeText(mContext, failed == 0 ? "Loadout equipped." : failed + " item(s) could not be equipped.", Toast.LENGTH_SHORT).show();
        }, null);
    }

    private interface D1ResponseHandler {
        void onResponse(JSONObject response) throws JSONException;
    }

    /** A Destiny 1 request with the app's key and the token (the saved one when none is given); failures are shown. */
    private void sendD1Request(int method, String path, JSONObject body, final String accessToken, final D1ResponseHandler handler, final Runnable onFailure) {
        JsonObjectRequest request = new JsonObjectRequest(method, D1_URL + path, body, response -> {
            try {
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
                headers.put("Authorization", "Bearer " + (accessToken != null ? accessToken
                        : new com.zenlenia.destinyinventorymanager.misc.CommonFunctions().getAccessToken(mContext)));
                return headers;
            }
        };
        Volley.newRequestQueue(mContext).add(request);
    }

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
            HashMap<String, ArrayList<String>> perkNamesMap = new HashMap<>();
            if (success) {
                for (HashMap<String, ArrayList<ItemFullDefinition>> inventory : DataStorage.getInstance().getPlayerAndVaultItemsMap().values()) {
                    for (ArrayList<ItemFullDefinition> bucketItems : inventory.values()) {
                        for (ItemFullDefinition item : bucketItems) {
                            for (ArrayList<NodeDefinition> plugs : item.getCompletePlugsList() == null ? new ArrayList<ArrayList<NodeDefinition>>() : item.getCompletePlugsList()) {
                                for (NodeDefinition plug : plugs) {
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
        HashMap<String, List<FactionDefinition>> factionMap = new HashMap<>();
        ArrayList<CrucibleRankInfo> crucibleRankInfoList = new ArrayList<>();
        loadAccountItems(success -> {
            if (!success) {
                mDestinyProgressListener.onProgressReady(factionMap, crucibleRankInfoList);
                return;
            }
            ProgressionCalls progressionCalls = new ProgressionCalls(mContext);
            progressionCalls.setProgressListener(progressInfo -> {
                CrucibleRankInfo[] crucibleRanks = new CrucibleRankInfo[CRUCIBLE_RANK_HASHES.size()];
                if (progressInfo.getResult().equals("success")) {
                    for (CharacterInfoObject character : CharacterInfoSingleton.getInstance().getCharacterList()) {
                        List<FactionDefinition> factionList = new ArrayList<>();
                        ArrayList<ProgressionFullDefinition> progressions = progressInfo.getCharacterProgressionsMap().get(character.getCharacterId());
                        for (ProgressionFullDefinition progression : progressions == null ? new ArrayList<ProgressionFullDefinition>() : progressions) {
                            int rankType = CRUCIBLE_RANK_HASHES.indexOf(progression.getProgressionHash());
                            if (rankType == -1) {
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
