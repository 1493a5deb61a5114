package com.zenlenia.destinyinventorymanager.singleton;

import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton class that stores data for app
 */
@SuppressWarnings("FieldCanBeLocal")
public class DataStorage {

    /**
     * Held in a static field, so the first getInstance call creates it and later calls reuse it.
     */
    private static DataStorage mDataStorage;

    /**
     * Every field is static, so all instances read and write the same values.
     */
    private static boolean isDestroyed;
    private static ArrayList<CharacterInfo> mCharactersList;
    private static String mCharacterId;
    private static HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> mPlayerAndVaultItemsMap;
    private static HashMap<String, Integer> mCharacterPowerLevelMap;
    private static HashMap<Long, Integer> mCurrencyMap;
    private static ItemFullDefinition mSelectedItem;
    private static HashMap<Long, ArrayList<PlugInfo>> mPlugSetsMap;
    private static HashMap<Long, NodeDefinition> mPlugDefinitionMap;
    private static PresentationNodeFullDefinition mPresentationNodeFullDefinition;
    private static HashMap<Long, PresentationNodeFullDefinition> mChildPresentationNodesMap;
    private static HashMap<Long, Integer> mCurrencyLookupMap;
    private static boolean isRefreshing;
    private static long mPauseDate;
    private static boolean didChangeCharacter;
    private static HashMap<String, HashMap<String, ItemFullDefinition>> mVendorItemComponentMap;
    private static HashMap<String, Long> mTraitToEnhancedTraitMap;
    private static HashMap<Long, ArrayList<ItemFullDefinition>> mSubVendorsMap;

    /**
     * Constructor that instantiates default values for variables
     */
    public DataStorage(){
        // Because the fields are static, each construction resets the shared state for every
        // holder of an instance, not just the new object. Starts as true until something calls
        // setDestroyed(false).
        isDestroyed = true;
        mCharactersList = null;
        // A sentinel string rather than null, so callers comparing ids don't need a null check
        // before a character is chosen.
        mCharacterId = "not_found";
        // All maps and lists stay null until their setter runs, so readers must handle null.
        mPlayerAndVaultItemsMap = null;
        mCharacterPowerLevelMap = null;
        mCurrencyMap = null;
        mSelectedItem = null;
        mPlugSetsMap = null;
        mPlugDefinitionMap = null;
        mPresentationNodeFullDefinition = null;
        mChildPresentationNodesMap = null;
        mCurrencyLookupMap = null;
        isRefreshing = false;
        // -1 means no pause has been recorded yet.
        mPauseDate = -1;
        didChangeCharacter = false;
        mVendorItemComponentMap = null;
        mTraitToEnhancedTraitMap = null;
        mSubVendorsMap = null;
    }

    /**
     * Gets singleton instance
     *
     * @return singleton instance
     */
    public static DataStorage getInstance(){

        // Creates the instance lazily on first use. That first construction also applies the
        // defaults set in the constructor.
        if(mDataStorage == null){
            mDataStorage = new DataStorage();
        }

        return mDataStorage;
    }

    /**
     * checks if app has been destroyed
     *
     * @return true if app has been destroyed, false otherwise
     */
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Sets whether the app has been destroyed
     */
    public void setDestroyed(boolean destroyed) {
        isDestroyed = destroyed;
    }

    /**
     * Gets the list of characters for the player
     *
     * @return ArrayList of characters for the player
     */
    public ArrayList<CharacterInfo> getCharactersList() {
        // Returns the stored list itself, not a copy, so changes made by the caller are seen by
        // every other reader.
        return mCharactersList;
    }

    /**
     * Sets the character list for the player
     */
    public void setCharactersList(ArrayList<CharacterInfo> charactersList) {
        // Keeps the caller's reference. Later changes to that list show up here, and passing null
        // clears it.
        mCharactersList = charactersList;
    }

    /**
     * Gets selected character's id
     *
     * @return selected character's id
     */
    public String getCharacterId() {
        return mCharacterId;
    }

    /**
     * Sets the selected character's id
     */
    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    /**
     * Gets HashMap with the player and vault item's mapped to character (or vault) id
     *
     * @return HashMap with player and vault item's mapped to character (or vault) id
     */
    public HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> getPlayerAndVaultItemsMap() {
        // Outer keys are character ids or the vault id. Each inner map holds lists of items.
        return mPlayerAndVaultItemsMap;
    }

    /**
     * Sets HashMap with the player and vault item's mapped to character (or vault) id
     */
    public void setPlayerAndVaultItemsMap(
            HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> playerAndVaultItemsMap) {
        // Replaces the whole map at once. Entries from the previous map are not merged.
        mPlayerAndVaultItemsMap = playerAndVaultItemsMap;
    }

    /**
     * Gets HashMap with power levels mapped to character ids
     *
     * @return HashMap with power levels mapped to character ids
     */
    public HashMap<String, Integer> getCharacterPowerLevelMap() {
        return mCharacterPowerLevelMap;
    }

    /**
     * Sets the HashMap with power levels mapped to character ids
     */
    public void setCharacterPowerLevelMap(HashMap<String, Integer> characterPowerLevelMap) {
        mCharacterPowerLevelMap = characterPowerLevelMap;
    }

    /**
     * Gets HashMap with currency hashes mapped to currency type
     *
     * @return HashMap with currency hashes mapped to currency type
     */
    public HashMap<Long, Integer> getCurrencyMap() {
        return mCurrencyMap;
    }

    /**
     * Sets the HashMap with currency hashes mapped to currency type
     */
    public void setCurrencyMap(HashMap<Long, Integer> currencyMap) {
        mCurrencyMap = currencyMap;
    }

    /**
     * Gets item used in item details previously
     *
     * @return item used in item details previously
     */
    public ItemFullDefinition getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Sets item used in item details previously
     */
    public void setSelectedItem(ItemFullDefinition selectedItem) {
        mSelectedItem = selectedItem;
    }

    /**
     * Gets HashMap with plug sets mapped to plug set hashes
     *
     * @return HashMap with plug sets mapped to plug set hashes
     */
    public HashMap<Long, ArrayList<PlugInfo>> getPlugSetsMap() {
        // Keys are plug set hashes. The lists are shared references, so editing them changes the
        // cached data.
        return mPlugSetsMap;
    }

    /**
     * Sets HashMap with plug sets mapped to plug set hashes
     */
    public void setPlugSetsMap(HashMap<Long, ArrayList<PlugInfo>> plugSetsMap) {
        mPlugSetsMap = plugSetsMap;
    }

    /**
     * Gets HashMap with plugs definitions mapped to plugs hashes
     *
     * @return HashMap with plugs definitions mapped to plugs hashes
     */
    public HashMap<Long, NodeDefinition> getPlugDefinitionMap() {
        return mPlugDefinitionMap;
    }

    /**
     * Sets HashMap with plugs definitions mapped to plugs hashes
     */
    public void setPlugDefinitionMap(HashMap<Long, NodeDefinition> plugDefinitionMap) {
        mPlugDefinitionMap = plugDefinitionMap;
    }

    /**
     * Gets the presentation node definition previously used for a presentation node fragment
     *
     * @return presentation node definition
     */
    public PresentationNodeFullDefinition getPresentationNodeFullDefinition() {
        // Holds only the most recent node. Setting a new one replaces it for every screen that
        // reads it.
        return mPresentationNodeFullDefinition;
    }

    /**
     * Sets the presentation node definition for the presentation node fragment
     */
    public void setPresentationNodeFullDefinition(
            PresentationNodeFullDefinition presentationNodeFullDefinition) {
        mPresentationNodeFullDefinition = presentationNodeFullDefinition;
    }

    /**
     * Gets HashMap with child PresentationNodeDefinitions mapped to Presentation node hashes
     *
     * @return HashMap with child PresentationNodeDefinitions mapped to Presentation node hashes
     */
    public HashMap<Long, PresentationNodeFullDefinition> getChildPresentationNodesMap() {
        return mChildPresentationNodesMap;
    }

    /**
     * Sets HashMap with child PresentationNodeDefinitions mapped to Presentation node hashes
     */
    public void setChildPresentationNodesMap(
            HashMap<Long, PresentationNodeFullDefinition> childPresentationNodesMap) {
        mChildPresentationNodesMap = childPresentationNodesMap;
    }

    /**
     * Gets HashMap with order numbers mapped to currency hashes
     *
     * @return HashMap with order numbers mapped to currency hashes
     */
    public HashMap<Long, Integer> getCurrencyLookupMap() {
        // Values are order numbers for the currency hashes used as keys.
        return mCurrencyLookupMap;
    }

    /**
     * Sets HashMap with order numbers mapped to currency hashes
     */
    public void setCurrencyLookupMap(HashMap<Long, Integer> currencyLookupMap) {
        mCurrencyLookupMap = currencyLookupMap;
    }

    /**
     * Gets whether app is refreshing
     *
     * @return true if app is refreshing, false otherwise
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Sets whether app is refreshing
     */
    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    /**
     * Gets time app was paused
     *
     * @return time app was paused
     */
    public long getPauseDate() {
        // Returns -1 if setPauseDate has never been called since the defaults were applied.
        return mPauseDate;
    }

    /**
     * Sets time app was paused
     */
    public void setPauseDate(long pauseDate) {
        mPauseDate = pauseDate;
    }

    /**
     * Gets whether character changed with previous pause
     */
    public boolean didChangeCharacter() {
        // The flag stays set until someone calls setChangeCharacter(false).
        return didChangeCharacter;
    }

    /**
     * Sets whether character changed with previous pause
     */
    public void setChangeCharacter(boolean mDidChangeCharacter) {
        didChangeCharacter = mDidChangeCharacter;
    }

    /**
     * Gets HashMap of vendor sockets hashes mapped to HashMap of item instance ids mapped to
     * customizable items (which includes sockets)
     *
     * @return HashMap of vendor sockets hashes mapped to HashMap of item instance ids mapped to
     * customizable items (which includes sockets)
     */
    public HashMap<String, HashMap<String, ItemFullDefinition>> getVendorItemComponentMap() {
        return mVendorItemComponentMap;
    }

    /**
     * Sets HashMap of vendor sockets hashes mapped to HashMap of item instance ids mapped to
     * customizable items (which includes sockets)
     */
    public void setVendorItemComponentMap(
            HashMap<String, HashMap<String, ItemFullDefinition>> vendorItemComponentMap) {
        mVendorItemComponentMap = vendorItemComponentMap;
    }

    /**
     * Gets HashMap of trait hashes (string version) that maps to enhanced trait hashes
     *
     * @return HashMap of trait hashes (string version) that maps to enhanced trait hashes
     */
    public HashMap<String, Long> getTraitToEnhancedTraitMap() {
        // Keys are trait hashes stored as strings, so a lookup must convert the long hash to a
        // String first.
        return mTraitToEnhancedTraitMap;
    }

    /**
     * Sets HashMap of trait hashes (string version) that maps to enhanced trait hashes
     */
    public void setTraitToEnhancedTraitMap(HashMap<String, Long> traitToEnhancedTraitMap) {
        mTraitToEnhancedTraitMap = traitToEnhancedTraitMap;
    }

    /**
     * Gets HashMap of sub vendors mapped to list of items the vendor sells
     *
     * @return HashMap of sub vendors mapped to list of items the vendor sells
     */
    public HashMap<Long, ArrayList<ItemFullDefinition>> getSubVendorsMap() {
        // Keys are sub vendor hashes. Values are the items that vendor sells.
        return mSubVendorsMap;
    }

    /**
     * Sets HashMap of sub vendors mapped to list of items the vendor sells
     */
    public void setSubVendorsMap(HashMap<Long, ArrayList<ItemFullDefinition>> subVendorsMap) {
        mSubVendorsMap = subVendorsMap;
    }
}
