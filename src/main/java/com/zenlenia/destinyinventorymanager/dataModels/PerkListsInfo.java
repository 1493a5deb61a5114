/*
 * Bundles the perk data gathered for one item: a list of lists of NodeDefinition, mod and cosmetic
 * lists, two intrinsic trait nodes, an armor archetype node, a set of weapon perk hashes, and a
 * map from Long keys to lists of PlugInfo. It only stores and returns these references, so every
 * collection is shared with whoever built it and with every caller of the getters.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PerkListsInfo {
    /**
     * The outer list index picks a group and the inner list holds that group's NodeDefinition
     * entries. Both orders are whatever the builder supplied.
     */
    private ArrayList<ArrayList<NodeDefinition>> mPerksList;
    private ArrayList<NodeDefinition> mModsList;
    private ArrayList<NodeDefinition> mCosmeticsList;
    /**
     * Any of these three single nodes may be passed as null, and nothing here substitutes a
     * default.
     */
    private NodeDefinition mIntrinsicTrait1;
    private NodeDefinition mIntrinsicTrait2;
    private NodeDefinition mArmorArchetype;
    /**
     * Declared as the Set interface, so the concrete set type and its iteration order come from
     * the caller.
     */
    private Set<Long> mWeaponPerksSet;
    /**
     * Keys are boxed Long values, so a long argument is autoboxed on lookup, and get returns null
     * for a key with no entry.
     */
    private HashMap<Long, ArrayList<PlugInfo>> mReusableModsMap;

    public PerkListsInfo(ArrayList<ArrayList<NodeDefinition>> perksList, ArrayList<NodeDefinition> modsList, ArrayList<NodeDefinition> cosmeticsList, NodeDefinition intrinsicTrait1, NodeDefinition intrinsicTrait2, NodeDefinition armorArchetype, Set<Long> weaponPerksSet, HashMap<Long, ArrayList<PlugInfo>> reusableModsMap)
    {
        mPerksList = perksList;
        mModsList = modsList;
        mCosmeticsList = cosmeticsList;
        mIntrinsicTrait1 = intrinsicTrait1;
        mIntrinsicTrait2 = intrinsicTrait2;
        mArmorArchetype = armorArchetype;
        mWeaponPerksSet = weaponPerksSet;
        mReusableModsMap = reusableModsMap;
    }

    public ArrayList<ArrayList<NodeDefinition>> getPerksList() {
        return mPerksList;
    }

    public void setPerksList(ArrayList<ArrayList<NodeDefinition>> mPerksList) {
        this.mPerksList = mPerksList;
    }

    public ArrayList<NodeDefinition> getModsList() {
        return mModsList;
    }

    public void setModsList(ArrayList<NodeDefinition> mModsList) {
        this.mModsList = mModsList;
    }

    public ArrayList<NodeDefinition> getCosmeticsList() {
        return mCosmeticsList;
    }

    public void setCosmeticsList(ArrayList<NodeDefinition> mCosmeticsList) {
        this.mCosmeticsList = mCosmeticsList;
    }

    public NodeDefinition getIntrinsicTrait1() {
        return mIntrinsicTrait1;
    }

    public void setIntrinsicTrait1(NodeDefinition mIntrinsicTrait1) {
        this.mIntrinsicTrait1 = mIntrinsicTrait1;
    }

    public NodeDefinition getIntrinsicTrait2() {
        return mIntrinsicTrait2;
    }

    public void setIntrinsicTrait2(NodeDefinition mIntrinsicTrait2) {
        this.mIntrinsicTrait2 = mIntrinsicTrait2;
    }

    public NodeDefinition getArmorArchetype() {
        return mArmorArchetype;
    }

    public void setArmorArchetype(NodeDefinition mArmorArchetype) {
        this.mArmorArchetype = mArmorArchetype;
    }

    public Set<Long> getWeaponPerksSet() {
        return mWeaponPerksSet;
    }

    public void setWeaponPerksSet(Set<Long> mWeaponPerksSet) {
        this.mWeaponPerksSet = mWeaponPerksSet;
    }

    public HashMap<Long, ArrayList<PlugInfo>> getReusableModsMap() {
        return mReusableModsMap;
    }

    public void setReusableModsMap(HashMap<Long, ArrayList<PlugInfo>> mReusableModsMap) {
        this.mReusableModsMap = mReusableModsMap;
    }
}
