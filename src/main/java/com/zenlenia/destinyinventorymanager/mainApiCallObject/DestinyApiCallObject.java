package com.zenlenia.destinyinventorymanager.mainApiCallObject;

import android.content.Context;

import com.zenlenia.destinyinventorymanager.api.InventoryCalls;
import com.zenlenia.destinyinventorymanager.api.ProgressionCalls;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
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
