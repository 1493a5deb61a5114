/*
 * Turns profile-API JSON and manifest definitions into the app's item and collectible models. The
 * define* methods read definitions by hash in a background task and hand the result map to a
 * listener on the main thread; mUnboundRequest pairs each call with the listener set right after
 * it. getItemSummaryInfo gathers one item's components into an ItemPreDefinition whose stats and
 * objectives are still unnamed, and getItemFullInfo completes it from the item, bucket, stat and
 * objective definition maps, building one node column per socket. Later passes add socket category
 * names, perk descriptions, armor set perks and stat interpolation, and the collectible methods
 * fill a CollectibleFullDefinition and list further hashes to define.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.InterpolationInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ItemPreDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ItemStateInfo;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PointData;
import com.zenlenia.destinyinventorymanager.dataModels.SocketTempDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dataModels.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.database.SqlLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This class reads definitions out of the manifest database and turns Bungie's item JSON
//together with those definitions into the app's models.

public class ApiHelperFunctions {

    //The name of the manifest database file, as the database download dialog saves it and SqlLiteOpenHelper opens it.
    public static final String MANIFEST_DATABASE_NAME = "destiny2db";

    /**
     * Also works as the marker for no image: getUrl returns it for an absent or empty path, and
     * callers compare against it before falling back to another image.
     */
    private static final String MISSING_ICON = "/img/misc/missing_icon.png";

    //DestinyItemState flags
    private static final int ITEM_STATE_LOCKED = 1;
    /**
     * Each flag is one bit of the item state, tested with & in getItemStateInfo.
     */
    private static final int ITEM_STATE_TRACKED = 2;
    private static final int ITEM_STATE_MASTERWORK = 4;
    private static final int ITEM_STATE_CRAFTED = 8;
    private static final int ITEM_STATE_HIGHLIGHTED_OBJECTIVE = 16;

    //DestinyItemType of armor pieces
    private static final int ITEM_TYPE_ARMOR = 2;

    //The six armor stats (Mobility/Health, Resilience/Melee, Recovery/Grenade, Discipline/Super, Intellect/Class, Strength/Weapons)
    private static final long[] ARMOR_STAT_HASHES = {2996146975L, 392767087L, 1943323491L, 1735777505L, 144602215L, 4244567218L};

    //Plug category of the enhancement plug that enhanced crafted weapons carry
    private static final String ENHANCER_PLUG_CATEGORY = "crafting.plugs.weapons.mods.enhancers";

    /**
     * Used only to open the manifest database inside the background task.
     */
    private final Context mContext;
    /**
     * The most recently set listener; it receives the results of any request that has no bound
     * listener of its own.
     */
    private DefinitionsListener mDefinitionsListener;
    /**
     * The latest define* request still waiting for a listener; setDefinitionsListener binds it and
     * clears this field.
     */
    private DefinitionsRequest mUnboundRequest;

    public ApiHelperFunctions(Context context) {
        mContext = context;
    }

    //Receives the definitions of a define* call, keyed by their unsigned hash, on the main thread.
    public interface DefinitionsListener {
        void onDefinitionsReady(HashMap<Long, JSONObject> definitions);
    }

    //Callers call a define* method and set the listener right after it, so the listener set after a
    //define* call belongs to that call. The results come back later on the main thread, so a caller
    //can start its next define* call and set the next listener from inside the current one.
    public void setDefinitionsListener(DefinitionsListener listener) {
        // Trace: defineItems creates request R1 and stores it as unbound;
        // setDefinitionsListener(A) binds A to R1. If defineItems and defineStats both run before
        // any listener is set, R1 is replaced by R2, setDefinitionsListener(B) binds only R2, and
        // R1's result goes to mDefinitionsListener as it stands at delivery.
        mDefinitionsListener = listener;
        if (mUnboundRequest != null) {
            mUnboundRequest.mListener = listener;
            mUnboundRequest = null;
        }
    }

    //One define* call and the listener that receives its result.
    private static class DefinitionsRequest {
        /**
         * Null until setDefinitionsListener binds it; once set, onPostExecute uses it instead of
         * the shared field.
         */
        private DefinitionsListener mListener;
    }

    //Reads one kind of definition out of the manifest database.
    private interface DefinitionsReader {
        /**
         * hashes is the comma-delimited string as the caller built it; a JSONException thrown here
         * is caught by defineDefinitions.
         */
        HashMap<Long, JSONObject> read(SqlLiteOpenHelper sqlLiteOpenHelper, String hashes) throws JSONException;
    }

    public void defineItems(StringBuilder hashes) {
        // Every define* method differs only in the reader method reference and the tag logged on
        // failure; the threading and the empty-map rules all come from defineDefinitions.
        defineDefinitions(hashes, SqlLiteOpenHelper::getItemDefinition, "defineItems");
    }

    public void defineEmblems(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getEmblemDefinition, "defineEmblems");
    }

    public void defineStats(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getStatDefinition, "defineStats");
    }

    public void defineBuckets(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getBucketDefinition, "defineBuckets");
    }

    public void defineObjectives(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getObjectiveDefinition, "defineObjectives");
    }

    public void definePowerCap(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getPowerCapDefinition, "definePowerCap");
    }

    public void defineSandboxPerk(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getSandboxPerkDefinition, "defineSandboxPerk");
    }

    public void defineSocketCategory(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getSocketCategoryDefinition, "defineSocketCategory");
    }

    public void defineStatGroup(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getStatGroupDefinition, "defineStatGroup");
    }

    public void defineEquipableItemSets(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getEquipableItemSetsDefinition, "defineEquipableItemSets");
    }

    public void defineVendors(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getVendorDefinition, "defineVendors");
    }

    public void defineLore(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getLoreDefinition, "defineLore");
    }

    public void defineMaterialRequirements(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getMaterialRequirementDefinition, "defineMaterialRequirements");
    }

    public void definePlugSet(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getPlugSetDefinition, "definePlugSet");
    }

    public void defineLoadoutConstants(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getLoadoutConstantDefinition, "defineLoadoutConstants");
    }

    public void defineLoadoutColors(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getLoadoutColorDefinition, "defineLoadoutColors");
    }

    public void defineLoadoutIcons(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getLoadoutIconDefinition, "defineLoadoutIcons");
    }

    public void defineLoadoutNames(StringBuilder hashes) {
        defineDefinitions(hashes, SqlLiteOpenHelper::getLoadoutNameDefinition, "defineLoadoutNames");
    }

    //Reads the definitions of the comma delimited hashes in the background and hands them to the listener on the main thread.
    //The listener always gets a map: an empty one when nothing was found or the database could not be read.
    private void defineDefinitions(StringBuilder hashes, DefinitionsReader reader, String callName) {
        //Copy the hashes now, the caller may reuse its StringBuilder
        String hashesString = (hashes != null) ? hashes.toString() : "";
        // The request is created and marked unbound before the task starts, so a listener set
        // straight after this call attaches to it.
        DefinitionsRequest request = new DefinitionsRequest();
        mUnboundRequest = request;

        new AsyncTask<String, Void, HashMap<Long, JSONObject>>() {
            @Override
            protected HashMap<Long, JSONObject> doInBackground(String... strings) {
                HashMap<Long, JSONObject> definitions = null;
                // Blank input skips the database entirely, so "" or "  " delivers an empty map.
                if (!strings[0].trim().isEmpty()) {
                    try {
                        SqlLiteOpenHelper sqlLiteOpenHelper = SqlLiteOpenHelper.getInstance(mContext, MANIFEST_DATABASE_NAME);
                        definitions = reader.read(sqlLiteOpenHelper, strings[0]);
                    } catch (JSONException | RuntimeException e) {
                        Log.d("The Vault", callName + " - could not read the definitions");
                        e.printStackTrace();
                    }
                }
                return (definitions != null) ? definitions : new HashMap<>();
            }

            @Override
            protected void onPostExecute(HashMap<Long, JSONObject> definitions) {
                super.onPostExecute(definitions);
                // A listener bound to this request takes priority; otherwise the latest one set on
                // this object is used, read at delivery time.
                DefinitionsListener listener = (request.mListener != null) ? request.mListener : mDefinitionsListener;
                if (listener != null) {
                    listener.onDefinitionsReady(definitions);
                }
            }
        }.execute(hashesString);
    }

    //Builds the summary of an item of the profile response from its item component and the instanced item components.
    //ownerId is the character id of a character's item, or "profileInventory" for items of the profile inventory.
    public ItemPreDefinition getItemSummaryInfo(JSONObject itemObject, JSONObject itemInstancesData, JSONObject itemStatsData,
                                                JSONObject itemObjectivesData, JSONObject itemPlugObjectivesData, JSONObject itemSocketsData,
                                                JSONObject itemReusablePlugsData, JSONObject characterUninstancedItemComponents, String ownerId) {
        // A null item gives a null summary, which callers have to skip.
        if (itemObject == null) {
            return null;
        }

        try {
            // getLong throws when itemHash is missing or not numeric, and the catch below turns
            // that into a null return; every other field uses opt* with a -1, 0 or false default,
            // so itemHash is the only required field.
            long itemHash = itemObject.getLong("itemHash");
            long bucketHash = itemObject.optLong("bucketHash", -1);
            long overrideStyleItemHash = itemObject.optLong("overrideStyleItemHash", -1);
            // "not_found" marks an uninstanced item; getInstanceComponent then returns null for
            // every component lookup below.
            String instanceId = itemObject.optString("itemInstanceId", "not_found");
            int quantity = itemObject.optInt("quantity", 1);
            int location = itemObject.optInt("location", -1);
            int transferStatus = itemObject.optInt("transferStatus", -1);
            int state = itemObject.optInt("state", 0);
            int versionNumber = itemObject.optInt("versionNumber", -1);
            boolean isLockable = itemObject.optBoolean("lockable", false);

            //Instance information
            int power = -1, damageType = -1, gearTier = -1, energyType = -1,
                    energyCapacity = -1, energyUsed = -1, energyUnused = -1;
            JSONObject instance = getInstanceComponent(itemInstancesData, instanceId);
            if (instance != null) {
                // gearTier ends up -1 when there is no instance component at all, and 0 when the
                // component lacks the field.
                damageType = instance.optInt("damageType", -1);
                gearTier = instance.optInt("gearTier", 0);
                JSONObject primaryStatObject = instance.optJSONObject("primaryStat");
                if (primaryStatObject != null) {
                    power = primaryStatObject.optInt("value", -1);
                }
                JSONObject energyObject = instance.optJSONObject("energy");
                if (energyObject != null) {
                    // The energy values stay -1 unless the instance has an energy block; inside
                    // the block energyType defaults to 0.
                    energyType = energyObject.optInt("energyType", 0);
                    energyCapacity = energyObject.optInt("energyCapacity", -1);
                    energyUsed = energyObject.optInt("energyUsed", -1);
                    energyUnused = energyObject.optInt("energyUnused", -1);
                }
            }

            //Stats, keyed by their stat hash until the stats are defined
            HashMap<String, StatInfo> statsMap = new HashMap<>();
            // These stats are keyed by the stat hash string and carry placeholder names;
            // getDefinedStatsMap later names them and keys them by name.
            JSONObject statsComponent = getInstanceComponent(itemStatsData, instanceId);
            if (statsComponent != null) {
                JSONObject statsObject = statsComponent.optJSONObject("stats");
                if (statsObject != null) {
                    Iterator<String> statsKeys = statsObject.keys();
                    while (statsKeys.hasNext()) {
                        String statHash = statsKeys.next();
                        JSONObject statObject = statsObject.optJSONObject(statHash);
                        if (statObject != null) {
                            // Long.parseLong throws NumberFormatException on a non-numeric key,
                            // and that makes the whole summary null.
                            statsMap.put(statHash, new StatInfo("not_found", MISSING_ICON, Long.parseLong(statHash), statObject.optInt("value", 0)));
                        }
                    }
                }
            }

            //Objectives of an instanced item, or of an uninstanced item (like a quest step) of a character
            ArrayList<ObjectiveInfo> objectivesList = new ArrayList<>();
            JSONObject objectivesComponent = getInstanceComponent(itemObjectivesData, instanceId);
            if (objectivesComponent != null) {
                objectivesList = getObjectivesList(objectivesComponent.optJSONArray("objectives"));
            } else {
                // For profile inventory items ownerId is "profileInventory", which is not a
                // character key, so the lookup gives null and the list stays empty.
                objectivesList = getObjectivesList(getUninstancedObjectives(characterUninstancedItemComponents, ownerId, itemHash));
            }

            //Objectives of the plugs, keyed by the plug hash
            HashMap<Long, ArrayList<ObjectiveInfo>> plugObjectivesMap = new HashMap<>();
            JSONObject plugObjectivesComponent = getInstanceComponent(itemPlugObjectivesData, instanceId);
            if (plugObjectivesComponent != null) {
                JSONObject objectivesPerPlug = plugObjectivesComponent.optJSONObject("objectivesPerPlug");
                if (objectivesPerPlug != null) {
                    Iterator<String> plugKeys = objectivesPerPlug.keys();
                    while (plugKeys.hasNext()) {
                        String plugHash = plugKeys.next();
                        // A plug key with no array still gets an entry, because getObjectivesList
                        // turns null into an empty list.
                        plugObjectivesMap.put(Long.parseLong(plugHash), getObjectivesList(objectivesPerPlug.optJSONArray(plugHash)));
                    }
                }
            }

            //The plug inserted in each socket; the plug index is the socket index
            ArrayList<PlugInfo> socketsList = new ArrayList<>();
            JSONObject socketsComponent = getInstanceComponent(itemSocketsData, instanceId);
            if (socketsComponent != null) {
                JSONArray socketsArray = socketsComponent.optJSONArray("sockets");
                if (socketsArray != null) {
                    for (int i = 0; i < socketsArray.length(); i++) {
                        JSONObject socketObject = socketsArray.optJSONObject(i);
                        // A null socket entry still adds a placeholder with plugHash -1 so that
                        // list position always equals socket index; the reusable plug lookup and
                        // getCompletePlugsList both rely on this.
                        long plugHash = -1;
                        boolean isEnabled = false;
                        boolean isVisible = false;
                        if (socketObject != null) {
                            plugHash = socketObject.optLong("plugHash", -1);
                            isEnabled = socketObject.optBoolean("isEnabled", false);
                            isVisible = socketObject.optBoolean("isVisible", false);
                        }
                        // The last argument marks the inserted plug as active.
                        socketsList.add(new PlugInfo(plugHash, i, -1, isEnabled, isVisible, true));
                    }
                }
            }

            //The plugs each socket can take (the rolled perks of a weapon), keyed by the socket index
            HashMap<Integer, ArrayList<PlugInfo>> reusablePlugsMap = new HashMap<>();
            JSONObject reusablePlugsComponent = getInstanceComponent(itemReusablePlugsData, instanceId);
            if (reusablePlugsComponent != null) {
                JSONObject plugsObject = reusablePlugsComponent.optJSONObject("plugs");
                if (plugsObject != null) {
                    Iterator<String> plugsKeys = plugsObject.keys();
                    while (plugsKeys.hasNext()) {
                        String socketIndexString = plugsKeys.next();
                        // The keys are socket indexes written as strings; a key that is not an
                        // integer makes the whole summary null through the catch.
                        int socketIndex = Integer.parseInt(socketIndexString);
                        JSONArray plugsArray = plugsObject.optJSONArray(socketIndexString);
                        // For an index beyond the sockets list there is no socket to compare with,
                        // so those plugs count as visible and inactive.
                        PlugInfo socket = (socketIndex < socketsList.size()) ? socketsList.get(socketIndex) : null;
                        ArrayList<PlugInfo> plugsList = new ArrayList<>();
                        if (plugsArray != null) {
                            for (int i = 0; i < plugsArray.length(); i++) {
                                JSONObject plugObject = plugsArray.optJSONObject(i);
                                if (plugObject == null) {
                                    continue;
                                }
                                long plugItemHash = plugObject.optLong("plugItemHash", -1);
                                // Reads "enabled", falls back to "isEnabled", and otherwise to
                                // false.
                                boolean isEnabled = plugObject.optBoolean("enabled", plugObject.optBoolean("isEnabled", false));
                                boolean isVisible = (socket == null) || socket.isVisible();
                                // Example: socket 3 holds plug 111 and its reusable list is [111,
                                // 222], so 111 is active and 222 is not.
                                boolean isActive = (socket != null) && socket.getPlugHash() == plugItemHash;
                                plugsList.add(new PlugInfo(plugItemHash, socketIndex, -1, isEnabled, isVisible, isActive));
                            }
                        }
                        // A socket index whose value is not an array still gets an empty list.
                        reusablePlugsMap.put(socketIndex, plugsList);
                    }
                }
            }

            // The stats, objectives and plugs collected above go in undefined; getItemFullInfo
            // names and completes them.
            return new ItemPreDefinition(itemHash, bucketHash, -1, overrideStyleItemHash, instanceId, ownerId,
                    quantity, location, transferStatus, state, versionNumber, power, damageType, energyType,
                    energyCapacity, energyUsed, energyUnused, -1, gearTier, isLockable, statsMap,
                    objectivesList, plugObjectivesMap, socketsList, reusablePlugsMap, new ArrayList<>(), new ArrayList<>());
        } catch (JSONException | NumberFormatException e) {
            Log.d("The Vault", "getItemSummaryInfo - could not read the item");
            e.printStackTrace();
            return null;
        }
    }

    //The component of an instanced item, found in a component data object by the instance id.
    private JSONObject getInstanceComponent(JSONObject componentData, String instanceId) {
        // componentData is null when the caller did not request that component, and "not_found"
        // means the item has no instance.
        if (componentData == null || instanceId == null || instanceId.equals("not_found")) {
            return null;
        }
        return componentData.optJSONObject(instanceId);
    }

    //The objectives of an uninstanced item of a character: characterUninstancedItemComponents -> data -> characterId -> objectives -> data -> itemHash.
    private JSONArray getUninstancedObjectives(JSONObject characterUninstancedItemComponents, String characterId, long itemHash) {
        if (characterUninstancedItemComponents == null || characterId == null) {
            return null;
        }
        // Accepts the component either wrapped in "data" or as the map of characters itself.
        JSONObject charactersObject = characterUninstancedItemComponents.optJSONObject("data");
        if (charactersObject == null) {
            charactersObject = characterUninstancedItemComponents;
        }
        JSONObject characterObject = charactersObject.optJSONObject(characterId);
        if (characterObject == null) {
            return null;
        }
        JSONObject objectivesObject = characterObject.optJSONObject("objectives");
        if (objectivesObject == null) {
            return null;
        }
        JSONObject objectivesData = objectivesObject.optJSONObject("data");
        if (objectivesData == null) {
            return null;
        }
        // Inside a character, the objectives are keyed by the item hash written as a decimal
        // string.
        JSONObject itemObjectivesObject = objectivesData.optJSONObject(String.valueOf(itemHash));
        if (itemObjectivesObject == null) {
            return null;
        }
        return itemObjectivesObject.optJSONArray("objectives");
    }

    //Objectives of the API (DestinyObjectiveProgress); their descriptions and styles come from the objective definitions later.
    private ArrayList<ObjectiveInfo> getObjectivesList(JSONArray objectivesArray) {
        ArrayList<ObjectiveInfo> objectivesList = new ArrayList<>();
        if (objectivesArray != null) {
            for (int i = 0; i < objectivesArray.length(); i++) {
                JSONObject objectiveObject = objectivesArray.optJSONObject(i);
                // Entries without objectiveHash are skipped, so every ObjectiveInfo has a real
                // hash; visible defaults to true.
                if (objectiveObject == null || !objectiveObject.has("objectiveHash")) {
                    continue;
                }
                long objectiveHash = objectiveObject.optLong("objectiveHash", -1);
                int progress = objectiveObject.optInt("progress", 0);
                int completionValue = objectiveObject.optInt("completionValue", 0);
                boolean complete = objectiveObject.optBoolean("complete", false);
                boolean visible = objectiveObject.optBoolean("visible", true);
                // The -1 values and "not_found" strings are placeholders that defineObjectives
                // fills from the objective definition.
                objectivesList.add(new ObjectiveInfo(objectiveHash, progress, completionValue, -1, -1,
                        complete, visible, false, "not_found", "not_found"));
            }
        }
        return objectivesList;
    }

    //Builds the full item out of its summary and the item, bucket, stat and objective definitions.
    //duplicateItemsMap tells for each item hash whether the player has it more than once (null when not tracked).
    //Returns null when the item has no definition.
    public ItemFullDefinition getItemFullInfo(HashMap<Long, JSONObject> itemDefinitionsMap, HashMap<Long, JSONObject> bucketDefinitionsMap,
                                              HashMap<Long, JSONObject> statDefinitionsMap, HashMap<Long, JSONObject> objectiveDefinitionsMap,
                                              HashMap<Long, Boolean> duplicateItemsMap, ItemPreDefinition itemPreDefinition) {
        if (itemPreDefinition == null || itemDefinitionsMap == null) {
            return null;
        }

        long itemHash = itemPreDefinition.getItemHash();
        // Callers must leave out items with no definition, because a null result here drops the
        // item.
        JSONObject itemDefinition = itemDefinitionsMap.get(itemHash);
        if (itemDefinition == null) {
            Log.d("The Vault", "getItemFullInfo - no definition for item " + itemHash);
            return null;
        }

        JSONObject displayProperties = itemDefinition.optJSONObject("displayProperties");
        JSONObject inventoryObject = itemDefinition.optJSONObject("inventory");
        JSONObject equippingBlock = itemDefinition.optJSONObject("equippingBlock");
        JSONObject statsObject = itemDefinition.optJSONObject("stats");
        JSONObject setDataObject = itemDefinition.optJSONObject("setData");

        //Names, description and images
        String itemName = (displayProperties != null) ? displayProperties.optString("name", "not_found") : "not_found";
        String description = (displayProperties != null) ? displayProperties.optString("description", "") : "";
        // An empty description falls back to the definition's flavorText.
        if (description.isEmpty()) {
            description = itemDefinition.optString("flavorText", "");
        }
        String iconUrl = getUrl(displayProperties, "icon");
        //An item with an ornament shows the ornament's icon
        long overrideStyleItemHash = itemPreDefinition.getOverrideStyleItemHash();
        // The ornament replaces the base icon only when its own definition has an icon; an
        // ornament with no icon leaves the base icon.
        if (overrideStyleItemHash != -1 && itemDefinitionsMap.get(overrideStyleItemHash) != null) {
            String ornamentIconUrl = getUrl(itemDefinitionsMap.get(overrideStyleItemHash).optJSONObject("displayProperties"), "icon");
            if (!ornamentIconUrl.equals(MISSING_ICON)) {
                iconUrl = ornamentIconUrl;
            }
        }
        String secondaryIconUrl = getUrl(itemDefinition, "secondaryIcon");
        String emblemIconOverlay = getUrl(itemDefinition, "secondaryOverlay");
        String emblemJustBackground = getUrl(itemDefinition, "secondarySpecial");
        String screenshotUrl = getUrl(itemDefinition, "screenshot");
        String featuredWatermarkIconUrl = getUrl(itemDefinition, "iconWatermarkFeatured");
        // The version number from the summary picks the version watermark when the item has no
        // watermark of its own.
        String watermarkIconUrl = getWatermarkIconUrl(itemDefinition, itemPreDefinition.getVersionNumber());
        String itemTypeName = itemDefinition.optString("itemTypeDisplayName", "");
        String tierTypeName = getTierTypeName(inventoryObject);
        String questLineName = (setDataObject != null) ? setDataObject.optString("questLineName", "not_found") : "not_found";
        String questDescription = (setDataObject != null) ? setDataObject.optString("questLineDescription", "not_found") : "not_found";
        // An empty quest line name is treated as absent, so callers only need to check for
        // "not_found".
        if (questLineName.isEmpty()) {
            questLineName = "not_found";
        }

        //Buckets: the bucket the item is in, and the bucket the item belongs to (differs in the vault and the postmaster)
        long bucketHash = itemPreDefinition.getBucketHash();
        long definedBucketHash = (inventoryObject != null) ? inventoryObject.optLong("bucketTypeHash", -1) : -1;
        // Summaries from getItemSummaryInfo always carry -1 here, so for profile items this is the
        // bucket the definition assigns. For an item sitting in the vault, bucketHash names the
        // vault and secondaryBucketHash its own slot.
        long secondaryBucketHash = (itemPreDefinition.getSecondaryBucketHash() != -1) ? itemPreDefinition.getSecondaryBucketHash() : definedBucketHash;
        String bucketName = getDisplayName(bucketDefinitionsMap, bucketHash, "not_found");
        String secondaryBucketName = getDisplayName(bucketDefinitionsMap, secondaryBucketHash, "not_found");

        //Types
        int itemType = itemDefinition.optInt("itemType", 0);
        // classType defaults to 3 when absent; the damage type from the instance wins over the
        // definition's default.
        int classType = itemDefinition.optInt("classType", 3);
        int ammoType = (equippingBlock != null) ? equippingBlock.optInt("ammoType", 0) : 0;
        int damageType = itemPreDefinition.getDamageType();
        if (damageType == -1) {
            damageType = itemDefinition.optInt("defaultDamageType", -1);
        }

        //Hashes needed to define the rest of the item later
        long statGroupHash = (statsObject != null) ? statsObject.optLong("statGroupHash", -1) : -1;
        long sandboxPerkHash = getSandboxPerkHash(itemDefinition);
        long loreHash = itemDefinition.optLong("loreHash", -1);
        long equipableItemSetHash = (equippingBlock != null) ? equippingBlock.optLong("equipableItemSetHash", -1) : -1;
        //A vendor item that previews another vendor (a sub vendor) is shown as that vendor's tile (view type 3)
        long vendorHash = -1;
        int viewType = 2;
        JSONObject previewObject = itemDefinition.optJSONObject("preview");
        // Profile summaries carry displayCategoryIndex -1, so only vendor items can become view
        // type 3; a previewVendorHash of 0 counts as no preview.
        if (itemPreDefinition.getDisplayCategoryIndex() != -1 && previewObject != null
                && previewObject.optLong("previewVendorHash", 0) != 0) {
            vendorHash = previewObject.optLong("previewVendorHash");
            viewType = 3;
        }

        //Stats, objectives and state
        HashMap<String, StatInfo> statsMap = getDefinedStatsMap(itemPreDefinition.getStatsMap(), statDefinitionsMap, itemType == ITEM_TYPE_ARMOR);
        ArrayList<ObjectiveInfo> objectivesList = (itemPreDefinition.getObjectivesList() != null) ? itemPreDefinition.getObjectivesList() : new ArrayList<>();
        // defineObjectives changes the summary's ObjectiveInfo objects in place, and the full item
        // shares those same lists.
        defineObjectives(objectivesList, objectiveDefinitionsMap);
        HashMap<Long, ArrayList<ObjectiveInfo>> plugObjectivesMap = (itemPreDefinition.getPlugObjectivesMap() != null) ? itemPreDefinition.getPlugObjectivesMap() : new HashMap<>();
        for (ArrayList<ObjectiveInfo> plugObjectivesList : plugObjectivesMap.values()) {
            defineObjectives(plugObjectivesList, objectiveDefinitionsMap);
        }
        ItemStateInfo itemStateInfo = getItemStateInfo(itemPreDefinition.getState());
        // Boolean.TRUE.equals treats a missing map entry the same as false.
        boolean hasDuplicate = duplicateItemsMap != null && Boolean.TRUE.equals(duplicateItemsMap.get(itemHash));

        //Sockets
        ArrayList<PlugInfo> socketsList = (itemPreDefinition.getSocketsList() != null) ? itemPreDefinition.getSocketsList() : new ArrayList<>();
        HashMap<Integer, ArrayList<PlugInfo>> reusablePlugsMap = (itemPreDefinition.getReusablePlugsMap() != null) ? itemPreDefinition.getReusablePlugsMap() : new HashMap<>();
        ArrayList<ArrayList<NodeDefinition>> completePlugsList = getCompletePlugsList(itemDefinition, itemDefinitionsMap, statDefinitionsMap, socketsList, reusablePlugsMap);
        // getItemStateInfo always leaves enhanced false; it turns true only for crafted items with
        // an enhancer plug inserted.
        if (itemStateInfo.isCrafted() && hasEnhancementPlug(socketsList, itemDefinitionsMap)) {
            itemStateInfo.setEnhanced(true);
        }
        HashMap<String, StatInfo> investmentStatsMap = getInvestmentStatsMap(itemDefinition, statDefinitionsMap);

        //Vendor costs show the icons of the currencies they are paid in
        ArrayList<VendorCurrencyInfo> costsList = (itemPreDefinition.getCostsList() != null) ? itemPreDefinition.getCostsList() : new ArrayList<>();
        // A cost icon is set only when the currency's item definition is in itemDefinitionsMap;
        // otherwise the cost keeps the icon it had.
        for (int i = 0; i < costsList.size(); i++) {
            JSONObject costDefinition = itemDefinitionsMap.get(costsList.get(i).getItemHash());
            if (costDefinition != null) {
                costsList.get(i).setIconUrl(getUrl(costDefinition.optJSONObject("displayProperties"), "icon"));
            }
        }

        // The summary's lists and maps are passed on as they are, with null ones replaced by new
        // empty collections.
        return new ItemFullDefinition(itemHash, bucketHash, secondaryBucketHash, overrideStyleItemHash,
                itemPreDefinition.getInstanceId(), itemPreDefinition.getCharacterId(),
                itemPreDefinition.getQuantity(), itemPreDefinition.getLocation(), itemPreDefinition.getTransferStatus(),
                itemPreDefinition.getState(), itemPreDefinition.getVersionNumber(), itemPreDefinition.getPower(),
                damageType, itemPreDefinition.getEnergyType(), itemPreDefinition.getEnergyCapacity(),
                itemPreDefinition.getEnergyUsed(), itemPreDefinition.getEnergyUnused(), itemPreDefinition.getDisplayCategoryIndex(),
                itemPreDefinition.getGearTier(), itemPreDefinition.isLockable(), statsMap, objectivesList, plugObjectivesMap,
                socketsList, reusablePlugsMap,
                costsList,
                (itemPreDefinition.getFailureIndexesList() != null) ? itemPreDefinition.getFailureIndexesList() : new ArrayList<>(),
                itemName, iconUrl, secondaryIconUrl, emblemIconOverlay, emblemJustBackground, screenshotUrl,
                itemTypeName, tierTypeName, watermarkIconUrl, featuredWatermarkIconUrl, description,
                bucketName, secondaryBucketName, questLineName, questDescription,
                classType, ammoType, viewType,
                statGroupHash, sandboxPerkHash, loreHash, equipableItemSetHash, vendorHash,
                itemStateInfo.isLocked(), itemStateInfo.isTracked(), itemStateInfo.isMasterwork(), itemStateInfo.isCrafted(),
                itemStateInfo.isHighlightedObjective(), hasDuplicate,
                itemDefinition.optBoolean("isFeaturedItem", false), itemDefinition.optBoolean("isHolofoil", false),
                itemDefinition.optBoolean("isAdept", false), itemStateInfo.isEnhanced(),
                completePlugsList, investmentStatsMap, new HashMap<>(), new ArrayList<>());
    }

    //Splits the DestinyItemState flags of an item.
    private ItemStateInfo getItemStateInfo(int state) {
        // Example: state 5 is 1|4, so the item is locked and masterworked; state 8 alone means
        // crafted.
        return new ItemStateInfo((state & ITEM_STATE_LOCKED) != 0,
                (state & ITEM_STATE_TRACKED) != 0,
                (state & ITEM_STATE_MASTERWORK) != 0,
                (state & ITEM_STATE_CRAFTED) != 0,
                (state & ITEM_STATE_HIGHLIGHTED_OBJECTIVE) != 0,
                false);
    }

    //An enhanced weapon is a crafted weapon with an enhancement plug in one of its sockets.
    private boolean hasEnhancementPlug(ArrayList<PlugInfo> socketsList, HashMap<Long, JSONObject> itemDefinitionsMap) {
        // Only the plugs currently inserted are checked, not the reusable options.
        for (int i = 0; i < socketsList.size(); i++) {
            JSONObject plugDefinition = itemDefinitionsMap.get(socketsList.get(i).getPlugHash());
            if (plugDefinition != null) {
                JSONObject plugObject = plugDefinition.optJSONObject("plug");
                if (plugObject != null && plugObject.optString("plugCategoryIdentifier", "").equals(ENHANCER_PLUG_CATEGORY)) {
                    return true;
                }
            }
        }
        return false;
    }

    //Names the stats of the summary (keyed by stat hash) and keys them by their name. Armor also gets its "Total".
    private HashMap<String, StatInfo> getDefinedStatsMap(HashMap<String, StatInfo> preDefinedStatsMap, HashMap<Long, JSONObject> statDefinitionsMap, boolean isArmor) {
        // An empty map is returned when either input is null, so callers never get null.
        HashMap<String, StatInfo> statsMap = new HashMap<>();
        if (preDefinedStatsMap == null || statDefinitionsMap == null) {
            return statsMap;
        }

        int armorTotal = 0;
        boolean hasArmorStats = false;
        for (StatInfo preDefinedStat : preDefinedStatsMap.values()) {
            long statHash = preDefinedStat.getStatHash();
            JSONObject statDefinition = statDefinitionsMap.get(statHash);
            // Stats with no definition or no name are dropped. If two stats share a name, the one
            // iterated last wins, and HashMap iteration order is not defined.
            if (statDefinition == null) {
                continue;
            }
            JSONObject displayProperties = statDefinition.optJSONObject("displayProperties");
            String statName = (displayProperties != null) ? displayProperties.optString("name", "") : "";
            if (statName.isEmpty()) {
                continue;
            }
            statsMap.put(statName, new StatInfo(statName, getUrl(displayProperties, "icon"), statHash, preDefinedStat.getValue()));

            // Only the six hashes in ARMOR_STAT_HASHES count towards the total; other stats, even
            // on armor, do not.
            if (isArmorStat(statHash)) {
                armorTotal += preDefinedStat.getValue();
                hasArmorStats = true;
            }
        }

        // Example: Mobility 10, Resilience 20, Recovery 30 and three zeros give "Total" 60, with
        // hash -1 and the missing icon.
        if (isArmor && hasArmorStats) {
            statsMap.put("Total", new StatInfo("Total", MISSING_ICON, -1, armorTotal));
        }
        return statsMap;
    }

    /**
     * A linear scan over the six armor stat hashes.
     */
    private boolean isArmorStat(long statHash) {
        for (long armorStatHash : ARMOR_STAT_HASHES) {
            if (armorStatHash == statHash) {
                return true;
            }
        }
        return false;
    }

    //Fills the objectives with their description, icon and value styles from DestinyObjectiveDefinition.
    private void defineObjectives(ArrayList<ObjectiveInfo> objectivesList, HashMap<Long, JSONObject> objectiveDefinitionsMap) {
        if (objectivesList == null || objectiveDefinitionsMap == null) {
            return;
        }
        for (int i = 0; i < objectivesList.size(); i++) {
            ObjectiveInfo objectiveInfo = objectivesList.get(i);
            JSONObject objectiveDefinition = objectiveDefinitionsMap.get(objectiveInfo.getObjectiveHash());
            if (objectiveDefinition == null) {
                continue;
            }
            objectiveInfo.setProgressDescription(objectiveDefinition.optString("progressDescription", "not_found"));
            objectiveInfo.setObjectiveIconUrl(getUrl(objectiveDefinition.optJSONObject("displayProperties"), "icon"));
            objectiveInfo.setInProgressValueStyle(objectiveDefinition.optInt("inProgressValueStyle", -1));
            objectiveInfo.setCompletedValueStyle(objectiveDefinition.optInt("completedValueStyle", -1));
            objectiveInfo.setShouldAllowOverCompletion(objectiveDefinition.optBoolean("allowOvercompletion", false));
            // A completion value of zero or below is taken from the definition and raised to at
            // least 1: a definition value of 5 gives 5, while 0 or an absent value gives 1.
            if (objectiveInfo.getCompletionValue() <= 0) {
                objectiveInfo.setCompletionValue(Math.max(objectiveDefinition.optInt("completionValue", 1), 1));
            }
        }
    }

    //One list of nodes per socket of the item, in socket order, so a node's column is its socket index.
    //A socket lists the plugs it can take (with the inserted one active), or only its inserted plug.
    private ArrayList<ArrayList<NodeDefinition>> getCompletePlugsList(JSONObject itemDefinition, HashMap<Long, JSONObject> itemDefinitionsMap,
                                                                      HashMap<Long, JSONObject> statDefinitionsMap, ArrayList<PlugInfo> socketsList,
                                                                      HashMap<Integer, ArrayList<PlugInfo>> reusablePlugsMap) {
        ArrayList<ArrayList<NodeDefinition>> completePlugsList = new ArrayList<>();
        JSONObject socketsObject = itemDefinition.optJSONObject("sockets");
        JSONArray socketEntries = (socketsObject != null) ? socketsObject.optJSONArray("socketEntries") : null;
        HashMap<Integer, Long> socketCategoryMap = getSocketCategoryMap(socketsObject);

        // There is one pass per summary socket, including placeholders with plugHash -1, which get
        // an empty column unless they have reusable plugs.
        for (int i = 0; i < socketsList.size(); i++) {
            PlugInfo socket = socketsList.get(i);
            int socketIndex = socket.getPlugIndex();
            // This equals i because exactly one list is added per socket.
            int column = completePlugsList.size();
            // optJSONObject returns null for an index past the end, so such a socket gets plug set
            // hash -1.
            JSONObject socketEntry = (socketEntries != null) ? socketEntries.optJSONObject(socketIndex) : null;
            long reusablePlugSetHash = getPlugSetHash(socketEntry);
            // containsKey is checked first because get() would return null, and unboxing that into
            // a long would throw.
            long socketCategoryHash = socketCategoryMap.containsKey(socketIndex) ? socketCategoryMap.get(socketIndex) : -1;
            long insertedPlugHash = socket.getPlugHash();

            ArrayList<NodeDefinition> nodesList = new ArrayList<>();
            boolean isInsertedPlugListed = false;
            ArrayList<PlugInfo> reusablePlugsList = reusablePlugsMap.get(socketIndex);
            if (reusablePlugsList != null) {
                for (int j = 0; j < reusablePlugsList.size(); j++) {
                    PlugInfo reusablePlug = reusablePlugsList.get(j);
                    long plugHash = reusablePlug.getPlugHash();
                    // Placeholder plugs with hash -1 are skipped.
                    if (plugHash == -1) {
                        continue;
                    }
                    boolean isActive = (plugHash == insertedPlugHash);
                    if (isActive) {
                        isInsertedPlugListed = true;
                    }
                    // The active plug reports the socket's enabled state, and any plug is visible
                    // if either the socket or the plug is.
                    boolean isEnabled = isActive ? socket.isEnabled() : reusablePlug.isEnabled();
                    boolean isVisible = socket.isVisible() || reusablePlug.isVisible();
                    nodesList.add(getNodeDefinition(itemDefinitionsMap, statDefinitionsMap, plugHash, socketIndex, isEnabled, isVisible,
                            isActive, socketCategoryHash, reusablePlugSetHash, column));
                }
            }
            // Example: reusable plugs [222, 333] with 111 inserted. 111 is not listed, so it is
            // put first, giving rows 111→0, 222→1, 333→2. An inserted plug that is already listed
            // stays where it is.
            if (insertedPlugHash != -1 && !isInsertedPlugListed) {
                nodesList.add(0, getNodeDefinition(itemDefinitionsMap, statDefinitionsMap, insertedPlugHash, socketIndex, socket.isEnabled(),
                        socket.isVisible(), true, socketCategoryHash, reusablePlugSetHash, column));
            }
            // Rows are numbered after the insertion at the front so that they match list
            // positions.
            for (int row = 0; row < nodesList.size(); row++) {
                nodesList.get(row).setRow(row);
            }
            completePlugsList.add(nodesList);
        }

        return completePlugsList;
    }

    private NodeDefinition getNodeDefinition(HashMap<Long, JSONObject> itemDefinitionsMap, HashMap<Long, JSONObject> statDefinitionsMap,
                                             long plugHash, int socketIndex, boolean isEnabled, boolean isVisible, boolean isActive,
                                             long socketCategoryHash, long reusablePlugSetHash, int column) {
        // A plug with no definition still gets a node, with an empty name and the missing icon
        // from getSocketDefinition.
        SocketTempDefinition socketTempDefinition = getSocketDefinition(itemDefinitionsMap, statDefinitionsMap, plugHash);
        return new NodeDefinition(plugHash, socketIndex, -1, isEnabled, isVisible, isActive, socketCategoryHash,
                reusablePlugSetHash, socketTempDefinition.getSandboxPerkHash(), -1, column, socketTempDefinition.getEnergyCost(),
                socketTempDefinition.getSocketIconUrl(), socketTempDefinition.getSocketWatermarkUrl(), socketTempDefinition.getSocketName(),
                socketTempDefinition.getSocketDescription(), "not_found", socketTempDefinition.getSocketPerkType(),
                socketTempDefinition.getInvestmentStatsMap(), false);
    }

    //Socket index -> socket category hash, from the item definition's sockets.socketCategories.
    private HashMap<Integer, Long> getSocketCategoryMap(JSONObject socketsObject) {
        HashMap<Integer, Long> socketCategoryMap = new HashMap<>();
        if (socketsObject == null) {
            return socketCategoryMap;
        }
        JSONArray socketCategories = socketsObject.optJSONArray("socketCategories");
        if (socketCategories != null) {
            for (int i = 0; i < socketCategories.length(); i++) {
                JSONObject socketCategory = socketCategories.optJSONObject(i);
                if (socketCategory == null) {
                    continue;
                }
                long socketCategoryHash = socketCategory.optLong("socketCategoryHash", -1);
                JSONArray socketIndexes = socketCategory.optJSONArray("socketIndexes");
                if (socketIndexes != null) {
                    for (int j = 0; j < socketIndexes.length(); j++) {
                        // A socket index listed under several categories keeps the last one; an
                        // entry that is not a number is stored under key -1.
                        socketCategoryMap.put(socketIndexes.optInt(j, -1), socketCategoryHash);
                    }
                }
            }
        }
        return socketCategoryMap;
    }

    //The plug set a socket takes its plugs from: the reusable plug set, or else the randomized one.
    private long getPlugSetHash(JSONObject socketEntry) {
        if (socketEntry == null) {
            return -1;
        }
        // 0 or absent counts as none, and the reusable set is preferred. Example: reusable 0 and
        // randomized 42 gives 42, while both 0 gives -1.
        long reusablePlugSetHash = socketEntry.optLong("reusablePlugSetHash", 0);
        if (reusablePlugSetHash != 0) {
            return reusablePlugSetHash;
        }
        long randomizedPlugSetHash = socketEntry.optLong("randomizedPlugSetHash", 0);
        if (randomizedPlugSetHash != 0) {
            return randomizedPlugSetHash;
        }
        return -1;
    }

    //The item's own investment stats (before plugs), keyed by stat name.
    private HashMap<String, StatInfo> getInvestmentStatsMap(JSONObject definition, HashMap<Long, JSONObject> statDefinitionsMap) {
        HashMap<String, StatInfo> investmentStatsMap = new HashMap<>();
        JSONArray investmentStats = definition.optJSONArray("investmentStats");
        if (investmentStats == null || statDefinitionsMap == null) {
            return investmentStatsMap;
        }
        for (int i = 0; i < investmentStats.length(); i++) {
            JSONObject investmentStat = investmentStats.optJSONObject(i);
            if (investmentStat == null) {
                continue;
            }
            long statHash = investmentStat.optLong("statTypeHash", -1);
            int value = investmentStat.optInt("value", 0);
            JSONObject statDefinition = statDefinitionsMap.get(statHash);
            if (statDefinition == null) {
                continue;
            }
            JSONObject displayProperties = statDefinition.optJSONObject("displayProperties");
            String statName = (displayProperties != null) ? displayProperties.optString("name", "") : "";
            if (statName.isEmpty()) {
                continue;
            }
            // Entries that share a stat name are added together, so two Impact entries of 5 and 3
            // give 8. The StatInfo changed here was created by this same call.
            StatInfo existingStat = investmentStatsMap.get(statName);
            if (existingStat != null) {
                existingStat.setValue(existingStat.getValue() + value);
            } else {
                investmentStatsMap.put(statName, new StatInfo(statName, getUrl(displayProperties, "icon"), statHash, value));
            }
        }
        return investmentStatsMap;
    }

    //The first visible sandbox perk of an item or plug definition (perks[].perkHash), or -1.
    private long getSandboxPerkHash(JSONObject definition) {
        JSONArray perksArray = definition.optJSONArray("perks");
        if (perksArray == null) {
            return -1;
        }
        long firstPerkHash = -1;
        for (int i = 0; i < perksArray.length(); i++) {
            JSONObject perkObject = perksArray.optJSONObject(i);
            if (perkObject == null) {
                continue;
            }
            long perkHash = perkObject.optLong("perkHash", -1);
            if (perkHash == -1) {
                continue;
            }
            // A perk with visibility 0 is returned at once; otherwise the first valid perk is
            // kept. Example: [A with visibility 2, B with visibility 0] gives B, and [A with 2, C
            // with 1] gives A.
            if (perkObject.optInt("perkVisibility", 0) == 0) {
                return perkHash;
            }
            if (firstPerkHash == -1) {
                firstPerkHash = perkHash;
            }
        }
        return firstPerkHash;
    }

    //Describes a plug (a perk, mod, trait, cosmetic...) from its item definition.
    //A plug without a definition gets an empty name, so the screens skip it.
    public SocketTempDefinition getSocketDefinition(HashMap<Long, JSONObject> itemDefinitionsMap, HashMap<Long, JSONObject> statDefinitionsMap, long plugHash) {
        JSONObject plugDefinition = (itemDefinitionsMap != null) ? itemDefinitionsMap.get(plugHash) : null;
        if (plugDefinition == null) {
            // A plug with no definition gets zero energy cost and no perk (-1).
            return new SocketTempDefinition(MISSING_ICON, MISSING_ICON, "", "", "", new HashMap<>(), -1, -1);
        }

        JSONObject displayProperties = plugDefinition.optJSONObject("displayProperties");
        String iconUrl = getUrl(displayProperties, "icon");
        String watermarkUrl = getUrl(plugDefinition, "iconWatermark");
        String name = (displayProperties != null) ? displayProperties.optString("name", "") : "";
        String description = (displayProperties != null) ? displayProperties.optString("description", "") : "";
        String perkType = plugDefinition.optString("itemTypeDisplayName", "");

        //no energy cost is 0: the mod lists show a cost other than 0, and armor energy adds them up
        int energyCost = 0;
        JSONObject plugObject = plugDefinition.optJSONObject("plug");
        if (plugObject != null) {
            JSONObject energyCostObject = plugObject.optJSONObject("energyCost");
            if (energyCostObject != null) {
                energyCost = energyCostObject.optInt("energyCost", 0);
            }
        }

        // The energy cost stays 0 when the plug has none, whereas setCollectibleDetailInfo uses -1
        // for the same case.
        return new SocketTempDefinition(iconUrl, watermarkUrl, name, description, perkType,
                getInvestmentStatsMap(plugDefinition, statDefinitionsMap), energyCost, getSandboxPerkHash(plugDefinition));
    }

    //Names the socket category of every node, gives each node the description of its sandbox perk,
    //and builds the armor set perks of the item (itemSetDefinitionsMap may be null).
    public void setSocketCategoryAndSandboxDescription(ItemFullDefinition item, HashMap<Long, JSONObject> socketCategoryDefinitionsMap,
                                                       HashMap<Long, JSONObject> sandboxPerkDefinitionsMap, HashMap<Long, JSONObject> itemSetDefinitionsMap) {
        if (item == null) {
            return;
        }

        ArrayList<ArrayList<NodeDefinition>> completePlugsList = item.getCompletePlugsList();
        if (completePlugsList != null) {
            for (int i = 0; i < completePlugsList.size(); i++) {
                for (int j = 0; j < completePlugsList.get(i).size(); j++) {
                    NodeDefinition node = completePlugsList.get(i).get(j);
                    // Every node gets a category name, which is "not_found" when the hash is -1 or
                    // has no definition.
                    node.setSocketCategoryName(getDisplayName(socketCategoryDefinitionsMap, node.getSocketCategoryHash(), "not_found"));
                    String sandboxPerkDescription = getDisplayDescription(sandboxPerkDefinitionsMap, node.getSandboxPerkHash());
                    // A node's own description is replaced only when its sandbox perk has a
                    // description that is not empty.
                    if (!sandboxPerkDescription.isEmpty()) {
                        node.setNodeDescription(sandboxPerkDescription);
                    }
                }
            }
        }

        //Items without a description of their own (like mods) show their perk's description
        if (item.getDescription() == null || item.getDescription().isEmpty()) {
            // The item's sandbox perk hash comes from getSandboxPerkHash, so it is the first
            // visible perk or -1.
            String sandboxPerkDescription = getDisplayDescription(sandboxPerkDefinitionsMap, item.getSandboxPerkHash());
            if (!sandboxPerkDescription.isEmpty()) {
                item.setDescription(sandboxPerkDescription);
            }
        }

        ArrayList<NodeDefinition> armorSetPerksList = new ArrayList<>();
        // The set lookup is skipped when the map is null or the hash is -1; the list is stored
        // even when it is empty, replacing any earlier one.
        JSONObject itemSetDefinition = (itemSetDefinitionsMap != null && item.getEquipableItemSetHash() != -1)
                ? itemSetDefinitionsMap.get(item.getEquipableItemSetHash()) : null;
        if (itemSetDefinition != null) {
            String setName = getName(itemSetDefinition.optJSONObject("displayProperties"), "not_found");
            JSONArray setPerksArray = itemSetDefinition.optJSONArray("setPerks");
            if (setPerksArray != null) {
                for (int i = 0; i < setPerksArray.length(); i++) {
                    JSONObject setPerk = setPerksArray.optJSONObject(i);
                    if (setPerk == null) {
                        continue;
                    }
                    long sandboxPerkHash = setPerk.optLong("sandboxPerkHash", -1);
                    // Example: a requiredSetCount of 2 gives the label "2-Piece Bonus"; the perk's
                    // position i in setPerks becomes its column.
                    int requiredSetCount = setPerk.optInt("requiredSetCount", -1);
                    JSONObject sandboxPerkDefinition = (sandboxPerkDefinitionsMap != null) ? sandboxPerkDefinitionsMap.get(sandboxPerkHash) : null;
                    JSONObject perkDisplayProperties = (sandboxPerkDefinition != null) ? sandboxPerkDefinition.optJSONObject("displayProperties") : null;
                    String perkName = getName(perkDisplayProperties, "");
                    String perkDescription = (perkDisplayProperties != null) ? perkDisplayProperties.optString("description", "") : "";
                    //The row holds the number of set pieces the perk needs
                    armorSetPerksList.add(new NodeDefinition(sandboxPerkHash, -1, item.getClassType(), true, true, true, -1, -1,
                            sandboxPerkHash, requiredSetCount, i, -1, getUrl(perkDisplayProperties, "icon"), MISSING_ICON,
                            perkName, perkDescription, setName, requiredSetCount + "-Piece Bonus", new HashMap<>(), false));
                }
            }
        }
        item.setArmorSetPerksList(armorSetPerksList);
    }

    //Fills the item's interpolation map: for each stat of its stat group (keyed by stat name) the maximum value
    //and the points that turn an investment value (x) into a displayed value (y).
    public void setInterpolationArray(ItemFullDefinition item, HashMap<Long, JSONObject> statDefinitionsMap, HashMap<Long, JSONObject> statGroupDefinitionsMap) {
        if (item == null) {
            return;
        }

        HashMap<String, InterpolationInfo> interpolationMap = new HashMap<>();
        // A stat group hash of -1 or one without a definition finds nothing, which leaves an empty
        // map.
        JSONObject statGroupDefinition = (statGroupDefinitionsMap != null) ? statGroupDefinitionsMap.get(item.getStatGroupHash()) : null;
        if (statGroupDefinition != null && statDefinitionsMap != null) {
            JSONArray scaledStats = statGroupDefinition.optJSONArray("scaledStats");
            if (scaledStats != null) {
                for (int i = 0; i < scaledStats.length(); i++) {
                    JSONObject scaledStat = scaledStats.optJSONObject(i);
                    if (scaledStat == null) {
                        continue;
                    }
                    String statName = getName(getDisplayProperties(statDefinitionsMap, scaledStat.optLong("statHash", -1)), "");
                    JSONArray displayInterpolation = scaledStat.optJSONArray("displayInterpolation");
                    // A stat with no name or no points gets no entry at all, so consumers find no
                    // interpolation for it.
                    if (statName.isEmpty() || displayInterpolation == null || displayInterpolation.length() == 0) {
                        continue;
                    }
                    ArrayList<PointData> interpolationArray = new ArrayList<>();
                    for (int j = 0; j < displayInterpolation.length(); j++) {
                        JSONObject point = displayInterpolation.optJSONObject(j);
                        if (point != null) {
                            // Each point keeps value and weight, in that order, as the investment
                            // (x) and displayed (y) value.
                            interpolationArray.add(new PointData(point.optInt("value", 0), point.optInt("weight", 0)));
                        }
                    }
                    // maximumValue defaults to 100 when the definition lacks it.
                    interpolationMap.put(statName, new InterpolationInfo(scaledStat.optInt("maximumValue", 100), interpolationArray));
                }
            }
        }
        // The map is always replaced, even when empty, so a second call does not keep entries from
        // the first.
        item.setInterpolationMap(interpolationMap);
    }

    //Fills a collectible with the information of its item definition, and adds the bucket and primary stat hashes
    //still to define to the comma delimited lists (each hash followed by ", ").
    public void setCollectibleDetailInfo(CollectibleFullDefinition collectible, HashMap<Long, JSONObject> itemDefinitionsMap,
                                         StringBuilder bucketHashes, StringBuilder statHashes) {
        if (collectible == null || itemDefinitionsMap == null) {
            return;
        }
        JSONObject itemDefinition = itemDefinitionsMap.get(collectible.getItemHash());
        if (itemDefinition == null) {
            return;
        }

        JSONObject displayProperties = itemDefinition.optJSONObject("displayProperties");
        JSONObject inventoryObject = itemDefinition.optJSONObject("inventory");
        JSONObject equippingBlock = itemDefinition.optJSONObject("equippingBlock");
        JSONObject statsObject = itemDefinition.optJSONObject("stats");

        //The collectible keeps its own name and icon when it has them
        if (isMissing(collectible.getName())) {
            // Only a null, empty or "not_found" name is replaced.
            collectible.setName(getName(displayProperties, "not_found"));
        }
        // The icon is replaced when it is absent or is the missing icon.
        if (collectible.getIconUrl() == null || collectible.getIconUrl().isEmpty() || collectible.getIconUrl().equals(MISSING_ICON)) {
            collectible.setIconUrl(getUrl(displayProperties, "icon"));
        }
        String description = (displayProperties != null) ? displayProperties.optString("description", "") : "";
        if (description.isEmpty()) {
            description = itemDefinition.optString("flavorText", "");
        }
        // A non-empty description always replaces the collectible's own; an empty one is set only
        // when the collectible had none, so the description ends up as a string rather than null.
        if (!description.isEmpty() || collectible.getDescription() == null) {
            collectible.setDescription(description);
        }

        collectible.setItemTypeName(itemDefinition.optString("itemTypeDisplayName", ""));
        collectible.setTierTypeName(getTierTypeName(inventoryObject));
        collectible.setScreenshotUrl(getUrl(itemDefinition, "screenshot"));
        collectible.setSecondaryIconUrl(getUrl(itemDefinition, "secondaryIcon"));
        collectible.setWatermarkIconUrl(getWatermarkIconUrl(itemDefinition, -1));
        collectible.setFeaturedWatermarkIconUrl(getUrl(itemDefinition, "iconWatermarkFeatured"));
        collectible.setAmmoType((equippingBlock != null) ? equippingBlock.optInt("ammoType", 0) : 0);
        collectible.setDamageType(itemDefinition.optInt("defaultDamageType", -1));
        collectible.setClassType(itemDefinition.optInt("classType", 3));
        collectible.setFeaturedItem(itemDefinition.optBoolean("isFeaturedItem", false));
        collectible.setHolofoil(itemDefinition.optBoolean("isHolofoil", false));
        collectible.setAdept(itemDefinition.optBoolean("isAdept", false));
        collectible.setLoreHash(itemDefinition.optLong("loreHash", -1));
        collectible.setSandboxPerkHash(getSandboxPerkHash(itemDefinition));

        // -1 here means no energy cost, unlike the 0 that getSocketDefinition uses.
        int energyCost = -1;
        JSONObject plugObject = itemDefinition.optJSONObject("plug");
        if (plugObject != null && plugObject.optJSONObject("energyCost") != null) {
            energyCost = plugObject.optJSONObject("energyCost").optInt("energyCost", -1);
        }
        collectible.setEnergyCost(energyCost);

        long bucketHash = (inventoryObject != null) ? inventoryObject.optLong("bucketTypeHash", -1) : -1;
        collectible.setBucketHash(bucketHash);
        // Only positive hashes are added, each followed by ", ", so two collectibles give "123,
        // 456, " with a trailing separator.
        if (bucketHash > 0 && bucketHashes != null) {
            bucketHashes.append(bucketHash).append(", ");
        }

        long statHash = (statsObject != null) ? statsObject.optLong("primaryBaseStatHash", -1) : -1;
        // A stat hash that is not positive is stored as -1.
        collectible.setStatHash(statHash > 0 ? statHash : -1);
        if (statHash > 0 && statHashes != null) {
            statHashes.append(statHash).append(", ");
        }
    }

    //Names the collectible's bucket ("not_found" when it has none) and drops a primary stat that has no definition.
    //statDefinitionsMap is null when no stat needed defining.
    public void setCollectibleBucketAndStatInfo(CollectibleFullDefinition collectible, HashMap<Long, JSONObject> bucketDefinitionsMap,
                                                HashMap<Long, JSONObject> statDefinitionsMap) {
        if (collectible == null) {
            return;
        }
        // The bucket name is "not_found" when the map is null or has no entry for the hash.
        collectible.setBucketName(getDisplayName(bucketDefinitionsMap, collectible.getBucketHash(), "not_found"));
        // A hash of -1 is never found either, so it stays -1; a null map clears any stat hash.
        if (statDefinitionsMap == null || statDefinitionsMap.get(collectible.getStatHash()) == null) {
            collectible.setStatHash(-1);
        }
    }

    //The item's watermark: its own, or else the watermark of its version (quality.displayVersionWatermarkIcons).
    private String getWatermarkIconUrl(JSONObject itemDefinition, int versionNumber) {
        String watermarkIconUrl = getUrl(itemDefinition, "iconWatermark");
        // The item's own watermark wins whenever it has one.
        if (!watermarkIconUrl.equals(MISSING_ICON)) {
            return watermarkIconUrl;
        }
        JSONObject qualityObject = itemDefinition.optJSONObject("quality");
        if (qualityObject != null) {
            JSONArray versionWatermarks = qualityObject.optJSONArray("displayVersionWatermarkIcons");
            // A negative versionNumber, as collectibles pass, uses quality.currentVersion instead.
            // Example: with three watermarks, version 1 gives the second, and version 3 is out of
            // range and gives the missing icon.
            int version = (versionNumber >= 0) ? versionNumber : qualityObject.optInt("currentVersion", 0);
            if (versionWatermarks != null && version < versionWatermarks.length()) {
                String versionWatermark = versionWatermarks.optString(version, "");
                if (!versionWatermark.isEmpty()) {
                    return versionWatermark;
                }
            }
        }
        return MISSING_ICON;
    }

    //inventory.tierTypeName, or the name of the tier number (DestinyTierType) when the name is missing.
    private String getTierTypeName(JSONObject inventoryObject) {
        if (inventoryObject == null) {
            return "not_found";
        }
        String tierTypeName = inventoryObject.optString("tierTypeName", "");
        if (!tierTypeName.isEmpty()) {
            return tierTypeName;
        }
        // A tier of 0 or any number not listed gives "not_found".
        switch (inventoryObject.optInt("tierType", 0)) {
            case 1:
                return "Currency";
            case 2:
                return "Common";
            case 3:
                return "Uncommon";
            case 4:
                return "Rare";
            case 5:
                return "Legendary";
            case 6:
                return "Exotic";
            default:
                return "not_found";
        }
    }

    //An image path of a JSON object, or the missing icon.
    private String getUrl(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return MISSING_ICON;
        }
        // A missing key and an empty value both give MISSING_ICON.
        String url = jsonObject.optString(key, "");
        return url.isEmpty() ? MISSING_ICON : url;
    }

    private String getName(JSONObject displayProperties, String fallback) {
        if (displayProperties == null) {
            return fallback;
        }
        String name = displayProperties.optString("name", "");
        return name.isEmpty() ? fallback : name;
    }

    private JSONObject getDisplayProperties(HashMap<Long, JSONObject> definitionsMap, long hash) {
        if (definitionsMap == null) {
            return null;
        }
        JSONObject definition = definitionsMap.get(hash);
        return (definition != null) ? definition.optJSONObject("displayProperties") : null;
    }

    //displayProperties.name of a definition (a bucket, a socket category...), or the fallback.
    private String getDisplayName(HashMap<Long, JSONObject> definitionsMap, long hash, String fallback) {
        return getName(getDisplayProperties(definitionsMap, hash), fallback);
    }

    //displayProperties.description of a definition, or an empty string.
    private String getDisplayDescription(HashMap<Long, JSONObject> definitionsMap, long hash) {
        JSONObject displayProperties = getDisplayProperties(definitionsMap, hash);
        return (displayProperties != null) ? displayProperties.optString("description", "") : "";
    }

    private boolean isMissing(String value) {
        // null, empty and "not_found" all count as missing.
        return value == null || value.isEmpty() || value.equals("not_found");
    }
}
