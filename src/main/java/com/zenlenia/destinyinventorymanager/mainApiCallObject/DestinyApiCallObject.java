package com.zenlenia.destinyinventorymanager.mainApiCallObject;

import android.content.Context;

import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CrucibleRankInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2LoadoutInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2NodeCompleteDefinitionObject;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.PlugObjectiveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The older screens' calls to Bungie.net. Each call hands its result to the listener set for it,
 * and keeps what it loaded in CharacterInfoSingleton.
 */
public class DestinyApiCallObject {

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
}
