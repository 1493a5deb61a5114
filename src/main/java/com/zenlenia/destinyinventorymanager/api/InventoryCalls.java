/*
 * Wraps the Bungie.net Destiny 2 Platform endpoints that read a player's profile and in-game
 * loadouts and that change items and loadouts. Every outcome is reported through one of three
 * listener fields, never as a return value. Each public method first refreshes the access token
 * when CommonFunctions asks for it, then queues a Volley request whose headers carry the API key
 * and a bearer token. The inventory read chains definition lookups through ApiHelperFunctions,
 * each started inside the previous one's listener, and then stores items, currencies, power totals
 * and plug sets in the DataStorage singleton. The batch transfer-and-equip flow handles one item
 * at a time by briefly replacing the shared action listener.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.InGameLoadoutsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ItemPreDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.LoadoutFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugSetData;
import com.zenlenia.destinyinventorymanager.dataModels.SocketTempDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryCalls {
    /**
     * Receives the single outcome of getInventory and of each single-item or loadout write. One
     * field serves all of these calls, so when two calls overlap on one instance, each result goes
     * to whichever listener is set when that result arrives. makeTransferAndEquipItemsCall and
     * transferSetItem overwrite this field with one-shot lambdas that set it back to null.
     */
    private ActionResultListener mActionResultListener;
    /**
     * Receives the result of getInGameLoadouts: either an "error" InGameLoadoutsInfo with a
     * description, a code and null maps, or a "success" one with the filled loadouts map and the
     * three hash-to-text maps.
     */
    private InGameLoadoutsListener mInGameLoadoutsListener;
    /**
     * Receives the final outcome of transferAndEquipItems. That covers token refresh failures at
     * any step of the batch, the early error when nothing arrived, and the result of the closing
     * EquipItems request.
     */
    private TransferAndEquipListener mTransferAndEquipListener;

    private final Context mContext;
    private final ApiHelperFunctions mApiHelperFunctions;
    /**
     * Used before every request to refresh the token when needed. Each entry point installs a new
     * refresh listener right after starting the refresh.
     */
    private final AuthenticationCalls mAuthenticationCalls;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Process-wide store. The stale check reads its item map, makeInsertSocketCall reads the
     * selected item and the character list from it, and performPostDefinitionActions and
     * parseSandboxPerkInfo write the inventory results into it.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();

    public interface ActionResultListener {
        void onActionResultReady(ActionResult actionResult);
    }

    /**
     * Replacing the listener affects every pending write of this instance, including the one-shot
     * listeners installed by the transfer-and-equip flow.
     */
    public void setActionResultListener(ActionResultListener listener) {
        mActionResultListener = listener;
    }

    public interface InGameLoadoutsListener {
        void onInGameLoadoutsReady(InGameLoadoutsInfo inGameLoadoutsInfo);
    }

    /**
     * Only the loadout read reports here. The loadout writes report through the action listener
     * instead.
     */
    public void setInGameLoadoutsListener(InGameLoadoutsListener listener) {
        mInGameLoadoutsListener = listener;
    }

    public interface TransferAndEquipListener {
        void onTransferAndEquipCompleted(ActionResult actionResult);
    }

    /**
     * Only the batch flow reports here. Its single-item steps still pass through the action
     * listener on the way.
     */
    public void setTransferAndEquipListener(TransferAndEquipListener listener) {
        mTransferAndEquipListener = listener;
    }

    /**
     * Keeps the context for the CommonFunctions calls and for the shared request queue taken from
     * LoginCalls. The authentication and helper objects are created fresh for each instance.
     */
    public InventoryCalls(Context context) {
        mContext = context;
        mAuthenticationCalls = new AuthenticationCalls(context);
        mApiHelperFunctions = new ApiHelperFunctions(context);
    }

    /**
     * Entry point of the profile read. When shouldRefreshAccessToken is true, a refresh is started
     * and its listener decides what happens next. On "success" the profile request goes out; on
     * anything else, the refresh's own description and code are forwarded as an inventory error.
     * Without a refresh, the request is sent at once.
     */
    public void getInventory() {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                // Only the exact result text "success" counts; any other value, such as "error",
                // is treated as a failed refresh.
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeInventoryCall();
                }
                else {
                    Log.d("The Vault", "Authentication - getInventory() token refresh failed.");
                    returnErrorForGetInventory(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            // The token is taken as valid here. If the server rejects it, the failure comes back
            // through the Volley error path with code 140.
            makeInventoryCall();
        }
    }

    /**
     * Wraps a description and a code string in an "error" ActionResult. Codes 140 to 145 mark
     * where the read failed: 140 a network error, 141 and 143 a non-Success ErrorStatus, 142 and
     * 144 a JSON error, and 145 a bucket read in checkForSecondaryBucketHash. Nothing is sent when
     * no listener is set.
     */
    private void returnErrorForGetInventory(String errorDescription, String errorCode) {
        String action_result = "error";
        ActionResult actionResult = new ActionResult(action_result, errorDescription, errorCode);
        if(mActionResultListener != null) {
            mActionResultListener.onActionResultReady(actionResult);
        }
    }

    private void makeInventoryCall() {
        // The call date is saved before the request is queued, so it is recorded even when the
        // request later fails.
        mCommonFunctions.saveInventoryCallDate(mContext);
        // Every request in this class goes through the one queue that LoginCalls hands out.
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);

        // Builds the profile URL from the stored membership type and id, with a fixed list of
        // component numbers. parseInventoryResponse then expects the sections those components
        // return, such as profileInventory, characterEquipment and itemComponents. It fails with
        // code 144 when a required section is missing.
        String url = "https://www.bungie.net/Platform/Destiny2/" + mCommonFunctions.getMembershipType(mContext) + "/Profile/" + mCommonFunctions.getMembershipId(mContext) + "/?components=201,205,300,102,103,304,301,309,305,310";
        // A successful HTTP reply goes to checkIfDataIsStale. A Volley error is passed to
        // checkToLogError with the value 2 and code 140, then reported as "volley_error".
        JsonObjectRequest inventoryRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> checkIfDataIsStale(response), error -> {
            Log.d("The Vault", "getInventory - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 2, error, "140");
            returnErrorForGetInventory("volley_error", "140");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        // Timeout and backoff come from the two named keys through setRetryPolicy. The loadout
        // requests and the multi-equip request skip this step and keep Volley's default policy.
        setRetryPolicy(inventoryRequest, "v2_android_inventory_call_timeout", "v2_android_inventory_call_backoff");
        queue.add(inventoryRequest);
    }

    //Compares the responseMintedTimestamp with the last saved response. A stale response is not parsed
    // when items are already loaded; success is returned instead.
    private void checkIfDataIsStale(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            // An HTTP 200 reply can still carry a failure status. Only the exact text "Success"
            // lets the parse go on.
            if(errorStatus.equals("Success")) {
                JSONObject responseObject = response.getJSONObject("Response");
                String responseMintedTimestampString = responseObject.getString("responseMintedTimestamp");
                // Joda's DateTime parses the responseMintedTimestamp text. The millisecond value
                // is passed on so that performPostDefinitionActions can save it as the date of the
                // last response.
                long timestamp = new DateTime(responseMintedTimestampString).getMillis();
                // The shortcut needs two things: a stale timestamp and a non-empty stored item
                // map. On the first load, or whenever the map is null or empty, even a stale
                // response is parsed, so the store is filled at least once. Taking the shortcut
                // also skips saving the timestamp.
                if(mCommonFunctions.isStale(mContext, timestamp) && mDataStorage.getPlayerAndVaultItemsMap() != null && mDataStorage.getPlayerAndVaultItemsMap().size() > 0) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    // ErrorStatus is checked again inside parseInventoryResponse, so that method
                    // gives the same result when called on its own.
                    parseInventoryResponse(response, timestamp);
                }
            }
            else
            {
                Log.d("The Vault", "checkIfDataIsStale - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForGetInventory("error_status_not_success", "141");
            }
        } catch (JSONException e) {
            // Both exception paths record to Crashlytics before logging, so parse failures in the
            // field can be traced.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "checkIfDataIsStale - JSONException");
            e.printStackTrace();
            returnErrorForGetInventory("json_exception", "142");
        }
    }

    /**
     * Builds the whole inventory from one profile response in two phases. First, a synchronous
     * pass turns every item entry into an ItemPreDefinition and gathers the hashes to look up.
     * Then a chain of eight definition lookups runs, each started inside the previous one's
     * listener, and it ends in performPostDefinitionActions and the plug-set load. A JSONException
     * in the synchronous part reports code 144.
     */
    private void parseInventoryResponse(JSONObject response, long timestamp) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            if(errorStatus.equals("Success")) {
                JSONObject responseObject = response.getJSONObject("Response");
                JSONObject profileInventoryObject = responseObject.getJSONObject("profileInventory");
                JSONObject profileInventoryDataObject = profileInventoryObject.getJSONObject("data");
                JSONArray itemsArray = profileInventoryDataObject.getJSONArray("items");
                JSONObject characterInventoriesObject = responseObject.getJSONObject("characterInventories");
                JSONObject characterInventoriesDataObject = characterInventoriesObject.getJSONObject("data");
                JSONObject characterEquipmentObject = responseObject.getJSONObject("characterEquipment");
                JSONObject characterEquipmentDataObject = characterEquipmentObject.getJSONObject("data");
                // getJSONObject requires each section key, while optJSONObject lets a section's
                // "data" be absent. Plug sets, stats, objectives, plug objectives, sockets and
                // reusable plugs then arrive as null and are passed on that way.
                JSONObject profilePlugSetsDataObject = responseObject.getJSONObject("profilePlugSets").optJSONObject("data");
                JSONObject characterPlugSetsDataObjectFromApi = responseObject.getJSONObject("characterPlugSets").optJSONObject("data");
                JSONObject itemComponentsObject = responseObject.getJSONObject("itemComponents");
                JSONObject itemInstancesObject  = itemComponentsObject.getJSONObject("instances");
                JSONObject itemInstancesDataObject = itemInstancesObject.getJSONObject("data");
                JSONObject itemStatsObject = itemComponentsObject.getJSONObject("stats");
                JSONObject itemStatsObjectData = itemStatsObject.optJSONObject("data");
                JSONObject itemObjectivesObject = itemComponentsObject.getJSONObject("objectives");
                JSONObject itemObjectivesObjectData = itemObjectivesObject.optJSONObject("data");
                JSONObject itemPlugObjectivesObject = itemComponentsObject.getJSONObject("plugObjectives");
                JSONObject itemPlugObjectivesObjectData = itemPlugObjectivesObject.optJSONObject("data");
                JSONObject profileCurrenciesObject = responseObject.getJSONObject("profileCurrencies");
                JSONObject profileCurrenciesObjectData = profileCurrenciesObject.getJSONObject("data");
                JSONArray profileCurrenciesItemsArray = profileCurrenciesObjectData.getJSONArray("items");
                JSONObject characterUninstancedItemComponentsObject = responseObject.getJSONObject("characterUninstancedItemComponents");
                JSONObject itemSocketsObject = itemComponentsObject.getJSONObject("sockets");
                JSONObject itemSocketsObjectData = itemSocketsObject.optJSONObject("data");
                JSONObject itemReusablePlugObject = itemComponentsObject.getJSONObject("reusablePlugs");
                JSONObject itemReusablePlugsObjectData = itemReusablePlugObject.optJSONObject("data");

                //Create a list to store each basic inventory item
                ArrayList<ItemPreDefinition> itemPreDefinitionsList = new ArrayList<>();

                //Create a map to keep track of the power level of each character
                HashMap<String, Integer> characterPowerLevelMap = new HashMap<>();

                //Create a map to hold the inventories of each character and the vault
                HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterInventoriesMap = new HashMap<>();

                //Create a map to hold the currency amounts of each currency
                HashMap<Long, Integer> currencyDefinitionsMap = new HashMap<>();

                //Go through the items in the profile inventory.
                for(int n = 0; n < itemsArray.length(); n++) {
                    JSONObject submitItemObject = itemsArray.getJSONObject(n);
                    // Profile-wide items get the owner tag "profileInventory" instead of a
                    // character id. makeChangeLockStateCall, makeTransferItemCall,
                    // makeInsertSocketCall and transferSetItem all test for that same string.
                    // Entries for which getItemSummaryInfo returns null are dropped.
                    ItemPreDefinition itemSummaryInfo = mApiHelperFunctions.getItemSummaryInfo(submitItemObject, itemInstancesDataObject, itemStatsObjectData, itemObjectivesObjectData, itemPlugObjectivesObjectData, itemSocketsObjectData, itemReusablePlugsObjectData, characterUninstancedItemComponentsObject, "profileInventory");
                    if(itemSummaryInfo != null) {
                        itemPreDefinitionsList.add(itemSummaryInfo);
                    }
                }

                //Go through the items in each character's inventory
                Iterator<String> characterInventoriesKeys = characterInventoriesDataObject.keys();
                // JSONObject key order is not defined, so characters, and their items in the
                // shared list, come in no fixed order.
                while(characterInventoriesKeys.hasNext()) {
                    String characterId = characterInventoriesKeys.next();
                    JSONObject characterObject = characterInventoriesDataObject.getJSONObject(characterId);
                    JSONArray characterItemsArray = characterObject.getJSONArray("items");
                    for(int n = 0; n < characterItemsArray.length(); n++) {
                        JSONObject submitItemObject = characterItemsArray.getJSONObject(n);
                        // Carried items get the JSON key of their character as owner id.
                        ItemPreDefinition itemSummaryInfo = mApiHelperFunctions.getItemSummaryInfo(submitItemObject, itemInstancesDataObject, itemStatsObjectData, itemObjectivesObjectData, itemPlugObjectivesObjectData, itemSocketsObjectData, itemReusablePlugsObjectData, characterUninstancedItemComponentsObject, characterId);
                        if (itemSummaryInfo != null) {
                            itemPreDefinitionsList.add(itemSummaryInfo);
                        }
                    }
                }

                //Go through the items equipped on each character
                Iterator<String> characterEquipmentDataKeys = characterEquipmentDataObject.keys();
                while(characterEquipmentDataKeys.hasNext()) {
                    String characterId = characterEquipmentDataKeys.next();
                    JSONObject characterObject = characterEquipmentDataObject.getJSONObject(characterId);
                    JSONArray characterItemsArray = characterObject.getJSONArray("items");
                    for(int n = 0; n < characterItemsArray.length(); n++) {
                        JSONObject submitItemObject = characterItemsArray.getJSONObject(n);
                        // Equipped items go through the same conversion and into the same list as
                        // carried items. Nothing in this loop marks them apart from carried items.
                        ItemPreDefinition itemSummaryInfo = mApiHelperFunctions.getItemSummaryInfo(submitItemObject, itemInstancesDataObject, itemStatsObjectData, itemObjectivesObjectData, itemPlugObjectivesObjectData, itemSocketsObjectData, itemReusablePlugsObjectData, characterUninstancedItemComponentsObject, characterId);
                        if (itemSummaryInfo != null) {
                            itemPreDefinitionsList.add(itemSummaryInfo);
                        }
                    }
                }

                //Store the amount of each profile currency in a map.
                for(int j = 0; j < profileCurrenciesItemsArray.length(); j++) {
                    JSONObject currencyObject = profileCurrenciesItemsArray.getJSONObject(j);
                    // Currency amounts are keyed by item hash. If a hash repeats, the last
                    // quantity read is kept.
                    long itemHash = currencyObject.getLong("itemHash");
                    int amount = currencyObject.getInt("quantity");
                    currencyDefinitionsMap.put(itemHash, amount);
                }

                //Collect the unique item, plug, bucket, stat and objective hashes that need to be defined.
                HashMap<Long, Boolean> allItemsHashMap = new HashMap<>();
                // Holds every entry's item hash, repeats included. It is used only for the
                // frequency count.
                ArrayList<Long> allItemHashesList = new ArrayList<>();
                ArrayList<Long> uniqueItemHashesList = new ArrayList<>();
                ArrayList<Long> uniqueBucketHashesList = new ArrayList<>();
                ArrayList<String> uniqueStatTypeHashesList = new ArrayList<>();
                ArrayList<Long> uniqueObjectiveHashesList = new ArrayList<>();
                // One pass over all entries fills the five collections below. Every unique list
                // keeps first-seen order through contains checks.
                for(int i = 0; i < itemPreDefinitionsList.size(); i++) {
                    long itemHashToDefine = itemPreDefinitionsList.get(i).getItemHash();
                    long overrideStyleHash = itemPreDefinitionsList.get(i).getOverrideStyleItemHash();
                    long bucketHashToDefine = itemPreDefinitionsList.get(i).getBucketHash();
                    HashMap<String, StatInfo> currentItemStatsMap = itemPreDefinitionsList.get(i).getStatsMap();
                    ArrayList<ObjectiveInfo> currentObjectivesList = itemPreDefinitionsList.get(i).getObjectivesList();
                    HashMap<Long, ArrayList<ObjectiveInfo>> currentPlugObjectivesMap = itemPreDefinitionsList.get(i).getPlugObjectivesMap();
                    ArrayList<PlugInfo> currentSocketPlugsList = itemPreDefinitionsList.get(i).getSocketsList();
                    HashMap<Integer, ArrayList<PlugInfo>> currentReusablePlugsMap = itemPreDefinitionsList.get(i).getReusablePlugsMap();

                    // A hash is added to uniqueItemHashesList only once, but to allItemHashesList
                    // every time it appears. The frequency count below relies on that difference.
                    if(!uniqueItemHashesList.contains(itemHashToDefine)) {
                        uniqueItemHashesList.add(itemHashToDefine);
                    }
                    allItemHashesList.add(itemHashToDefine);

                    //Items with an override style also need the style item defined.
                    if(overrideStyleHash != -1) {
                        if(!uniqueItemHashesList.contains(overrideStyleHash)) {
                            uniqueItemHashesList.add(overrideStyleHash);
                        }
                    }

                    //Define the perks attached to socketed items
                    for(int j = 0; j < currentSocketPlugsList.size(); j++) {
                        long plugHashToDefine = currentSocketPlugsList.get(j).getPlugHash();
                        // Plugs with hash -1 are skipped. Like style hashes, socket plug hashes
                        // are defined together with the items but never counted.
                        if(!uniqueItemHashesList.contains(plugHashToDefine) && plugHashToDefine != -1) {
                            uniqueItemHashesList.add(plugHashToDefine);
                        }
                    }

                    //Define the reusable plugs of the item.
                    for(ArrayList<PlugInfo> reusablePlugsList : currentReusablePlugsMap.values()) {
                        for(int j = 0; j < reusablePlugsList.size(); j++) {
                            long reusablePlugHashToDefine = reusablePlugsList.get(j).getPlugHash();
                            if(!uniqueItemHashesList.contains(reusablePlugHashToDefine) && reusablePlugHashToDefine != -1) {
                                uniqueItemHashesList.add(reusablePlugHashToDefine);
                            }
                        }
                    }

                    // Buckets are collected from the entries here. checkForSecondaryBucketHash
                    // adds more once the item definitions are known, and the bucket string is
                    // built only after that.
                    if(!uniqueBucketHashesList.contains(bucketHashToDefine)) {
                        uniqueBucketHashesList.add(bucketHashToDefine);
                    }

                    //Cycle through the statsMap and create a list of all the unique stat type hashes among all the items in the player's inventories.
                    for(String statHashToDefine : currentItemStatsMap.keySet()) {
                        // Stat hashes stay as the String keys of the stats map, unlike the other
                        // unique lists, which hold Long values.
                        if(!uniqueStatTypeHashesList.contains(statHashToDefine)) {
                            uniqueStatTypeHashesList.add(statHashToDefine);
                        }
                    }

                    //Look into each objective to find each objectiveHash and add new objectiveHashes to uniqueObjectiveHashesList.
                    for(int j = 0; j < currentObjectivesList.size(); j++) {
                        long currentObjectiveHash = currentObjectivesList.get(j).getObjectiveHash();
                        if(!uniqueObjectiveHashesList.contains(currentObjectiveHash)) {
                            uniqueObjectiveHashesList.add(currentObjectiveHash);
                        }
                    }

                    //Do the same for the objectives of each plug.
                    for(ArrayList<ObjectiveInfo> currentPlugObjectivesList : currentPlugObjectivesMap.values()) {
                        for(int j = 0; j < currentPlugObjectivesList.size(); j++) {
                            long currentObjectiveHash = currentPlugObjectivesList.get(j).getObjectiveHash();
                            if(!uniqueObjectiveHashesList.contains(currentObjectiveHash)) {
                                uniqueObjectiveHashesList.add(currentObjectiveHash);
                            }
                        }
                    }
                }

                // Example: hash 100 on two entries and hash 200 on one give 100→true and
                // 200→false. A style or plug hash that never went into allItemHashesList has
                // frequency 0 and maps to false.
                for(int i = 0; i < uniqueItemHashesList.size(); i++) {
                    long itemHashToFind = uniqueItemHashesList.get(i);
                    int numberOfTimesFound = Collections.frequency(allItemHashesList, itemHashToFind);
                    allItemsHashMap.put(itemHashToFind, numberOfTimesFound > 1);
                }

                // Joins the unique hashes with ", " and no trailing separator: [11, 22, 33] gives
                // "11, 22, 33", and an empty list gives an empty string. The same joining pattern
                // is used for every lookup string below.
                StringBuilder commaDelimitedItemHashes = new StringBuilder();
                for(int i = 0; i < uniqueItemHashesList.size(); i++) {
                    long currentItemHash = uniqueItemHashesList.get(i);
                    if(i != uniqueItemHashesList.size()-1) {
                        commaDelimitedItemHashes.append(currentItemHash).append(", ");
                    }
                    else{
                        commaDelimitedItemHashes.append(currentItemHash);
                    }
                }

                // Each define call is followed by the listener that receives its map from hash to
                // definition JSON. The next lookup starts only inside that listener, so the
                // lookups run strictly one after another. The maps from earlier steps stay
                // reachable to later lambdas through capture.
                mApiHelperFunctions.defineItems(commaDelimitedItemHashes);
                mApiHelperFunctions.setDefinitionsListener(itemDefinitionsMap -> {

                    //Items in their recovery bucket get their regular bucket as the secondary bucket.
                    checkForSecondaryBucketHash(itemPreDefinitionsList, itemDefinitionsMap, uniqueBucketHashesList);

                    StringBuilder commaDelimitedBucketHashes = new StringBuilder();
                    // This is built only now because checkForSecondaryBucketHash may have added
                    // definition bucket hashes to uniqueBucketHashesList.
                    for(int i = 0; i < uniqueBucketHashesList.size(); i++) {
                        long currentBucketHash = uniqueBucketHashesList.get(i);
                        if (i != uniqueBucketHashesList.size() - 1) {
                            commaDelimitedBucketHashes.append(currentBucketHash).append(", ");
                        } else {
                            commaDelimitedBucketHashes.append(currentBucketHash);
                        }
                    }

                    //Define all of the unique buckets in the user's inventory
                    mApiHelperFunctions.defineBuckets(commaDelimitedBucketHashes);
                    // bucketDefinitionMap is used only once all lookups are done, when
                    // getItemFullInfo builds each item.
                    mApiHelperFunctions.setDefinitionsListener(bucketDefinitionMap-> {
                        //These stats are always defined as well.
                        uniqueStatTypeHashesList.add("2715839340");
                        // The fixed hashes go after those taken from the items. That way, the stat
                        // map later passed to getItemFullInfo, setInterpolationArray and the plug
                        // steps holds these definitions even when no item lists them.
                        uniqueStatTypeHashesList.add("1345609583");
                        uniqueStatTypeHashesList.add("3555269338");
                        uniqueStatTypeHashesList.add("2714457168");
                        uniqueStatTypeHashesList.add("3578062600");
                        uniqueStatTypeHashesList.add("2018193158");
                        uniqueStatTypeHashesList.add("3625423501");
                        uniqueStatTypeHashesList.add("3950461274");
                        uniqueStatTypeHashesList.add("16120457");

                        // This string is built after the fixed hashes are added, so they are
                        // included in the one stat lookup.
                        StringBuilder commaDelimitedStatHashes = new StringBuilder();
                        for(int i = 0; i < uniqueStatTypeHashesList.size(); i++) {
                            String currentStatHash = uniqueStatTypeHashesList.get(i);
                            if (i != uniqueStatTypeHashesList.size() - 1) {
                                commaDelimitedStatHashes.append(currentStatHash).append(", ");
                            } else {
                                commaDelimitedStatHashes.append(currentStatHash);
                            }
                        }

                        //Define all of the unique stats in the user's inventory
                        mApiHelperFunctions.defineStats(commaDelimitedStatHashes);
                        mApiHelperFunctions.setDefinitionsListener(statDefinitionMap-> {
                            // Objective hashes come from both item objectives and plug objectives.
                            // With none, the lookup gets an empty string.
                            StringBuilder commaDelimitedObjectiveHashes = new StringBuilder();
                            for(int i = 0; i < uniqueObjectiveHashesList.size(); i++) {
                                long currentObjectiveHash = uniqueObjectiveHashesList.get(i);
                                if (i != uniqueObjectiveHashesList.size() - 1) {
                                    commaDelimitedObjectiveHashes.append(currentObjectiveHash).append(", ");
                                } else {
                                    commaDelimitedObjectiveHashes.append(currentObjectiveHash);
                                }
                            }

                            //Define all of the unique objectives in the user's inventory
                            mApiHelperFunctions.defineObjectives(commaDelimitedObjectiveHashes);
                            mApiHelperFunctions.setDefinitionsListener(objectiveDefinitionMap-> {
                                // Four lists are gathered while the full items are built, and they
                                // feed the last four lookups: item sets, sandbox perks, socket
                                // categories and stat groups.
                                ArrayList<ItemFullDefinition> fullItemList = new ArrayList<>();
                                ArrayList<Long> allSandboxPerkHashesList = new ArrayList<>();
                                ArrayList<Long> allSocketCategoryHashesList = new ArrayList<>();
                                ArrayList<Long> allStatGroupHashesList = new ArrayList<>();
                                ArrayList<Long> allItemSetHashesList = new ArrayList<>();

                                //Fill out the item definitions with the help of the maps and lists generated so far.
                                //Also collect the item set, sandbox perk, socket category and stat group hashes needed for the next calls.
                                for(int j = 0; j < itemPreDefinitionsList.size(); j++) {
                                    ItemPreDefinition currentPOJO = itemPreDefinitionsList.get(j);
                                    // getItemFullInfo combines the pre-definition with the four
                                    // maps fetched so far and with the repeat flags. A null result
                                    // drops the item from every later step, including the stored
                                    // inventory.
                                    ItemFullDefinition createdDefinition = mApiHelperFunctions.getItemFullInfo(itemDefinitionsMap, bucketDefinitionMap, statDefinitionMap, objectiveDefinitionMap, allItemsHashMap, currentPOJO);
                                    if(createdDefinition != null) {
                                        fullItemList.add(createdDefinition);
                                        // Unlike the plug hash loops above, these lists take
                                        // whatever values the getters return, with no -1 filter.
                                        long currentItemSetHash = createdDefinition.getEquipableItemSetHash();
                                        long currentSocketPerkHash = createdDefinition.getSandboxPerkHash();

                                        if(!allItemSetHashesList.contains(currentItemSetHash)) {
                                            allItemSetHashesList.add(currentItemSetHash);
                                        }

                                        if(!allSandboxPerkHashesList.contains(currentSocketPerkHash)) {
                                            allSandboxPerkHashesList.add(currentSocketPerkHash);
                                        }

                                        // Walks every node of every socket of the item to gather
                                        // socket category and sandbox perk hashes. Their
                                        // definitions are then used by
                                        // setSocketCategoryAndSandboxDescription.
                                        ArrayList<ArrayList<NodeDefinition>> currentItemCompletePlugList = createdDefinition.getCompletePlugsList();
                                        for(int k = 0; k < currentItemCompletePlugList.size(); k++) {
                                            for(int n = 0; n < currentItemCompletePlugList.get(k).size(); n++) {
                                                NodeDefinition currentPlug = currentItemCompletePlugList.get(k).get(n);
                                                long socketCategoryHash = currentPlug.getSocketCategoryHash();
                                                long sandboxPerkHash = currentPlug.getSandboxPerkHash();

                                                if(!allSocketCategoryHashesList.contains(socketCategoryHash)) {
                                                    allSocketCategoryHashesList.add(socketCategoryHash);
                                                }

                                                if(!allSandboxPerkHashesList.contains(sandboxPerkHash)) {
                                                    allSandboxPerkHashesList.add(sandboxPerkHash);
                                                }
                                            }
                                        }

                                        // Each distinct stat group is fetched once, however many
                                        // items share it.
                                        long currentStatGroupHash = createdDefinition.getStatGroupHash();
                                        if(!allStatGroupHashesList.contains(currentStatGroupHash)) {
                                            allStatGroupHashesList.add(currentStatGroupHash);
                                        }
                                    }
                                }

                                // Item set hashes are joined first because their definitions can
                                // add sandbox perk hashes. The perk string can only be built after
                                // addItemSetSandboxHashes has run.
                                StringBuilder commaDelimitedItemSetHashes = new StringBuilder();
                                for(int j = 0; j < allItemSetHashesList.size(); j++) {
                                    Long currentSocketPerkHash = allItemSetHashesList.get(j);
                                    if (j != allItemSetHashesList.size() - 1) {
                                        commaDelimitedItemSetHashes.append(currentSocketPerkHash).append(", ");
                                    } else {
                                        commaDelimitedItemSetHashes.append(currentSocketPerkHash);
                                    }
                                }

                                mApiHelperFunctions.defineEquipableItemSets(commaDelimitedItemSetHashes);
                                mApiHelperFunctions.setDefinitionsListener(itemSetDefinitionMap-> {
                                    // This runs before the perk string is built, so the perks
                                    // listed in set definitions are fetched in the same sandbox
                                    // perk lookup.
                                    addItemSetSandboxHashes(itemSetDefinitionMap, allSandboxPerkHashesList);

                                    StringBuilder commaDelimitedSocketPerkHashes = new StringBuilder();
                                    for(int j = 0; j < allSandboxPerkHashesList.size(); j++) {
                                        Long currentSocketPerkHash = allSandboxPerkHashesList.get(j);
                                        if (j != allSandboxPerkHashesList.size() - 1) {
                                            commaDelimitedSocketPerkHashes.append(currentSocketPerkHash).append(", ");
                                        } else {
                                            commaDelimitedSocketPerkHashes.append(currentSocketPerkHash);
                                        }
                                    }

                                    // The socket category and stat group strings are built here,
                                    // ahead of their lookups. The remaining nested listeners then
                                    // only pass these finished strings along.
                                    StringBuilder commaDelimitedSocketCategoryHashes = new StringBuilder();
                                    for(int j = 0; j < allSocketCategoryHashesList.size(); j++) {
                                        Long currentSocketCategoryHash = allSocketCategoryHashesList.get(j);
                                        if (j != allSocketCategoryHashesList.size() - 1) {
                                            commaDelimitedSocketCategoryHashes.append(currentSocketCategoryHash).append(", ");
                                        } else {
                                            commaDelimitedSocketCategoryHashes.append(currentSocketCategoryHash);
                                        }
                                    }

                                    StringBuilder commaDelimitedStatGroupHashes = new StringBuilder();
                                    for(int j = 0; j < allStatGroupHashesList.size(); j++) {
                                        Long currentSocketCategoryHash = allStatGroupHashesList.get(j);
                                        if (j != allStatGroupHashesList.size() - 1) {
                                            commaDelimitedStatGroupHashes.append(currentSocketCategoryHash).append(", ");
                                        } else {
                                            commaDelimitedStatGroupHashes.append(currentSocketCategoryHash);
                                        }
                                    }

                                    //Define all of the unique socket sandbox hashes in the user's inventory
                                    mApiHelperFunctions.defineSandboxPerk(commaDelimitedSocketPerkHashes);
                                    mApiHelperFunctions.setDefinitionsListener(sandboxPerkDefinitionMap-> {
                                        //Define all of the unique socket category hashes in the user's inventory
                                        mApiHelperFunctions.defineSocketCategory(commaDelimitedSocketCategoryHashes);
                                        // The sandbox perk map is captured here and stays in use
                                        // until performPostDefinitionActions, at the end of the
                                        // next two lookups.
                                        mApiHelperFunctions.setDefinitionsListener(socketCategoryDefinitionMap-> {
                                            //Define all of the unique stat group hashes in the user's inventory
                                            mApiHelperFunctions.defineStatGroup(commaDelimitedStatGroupHashes);
                                            mApiHelperFunctions.setDefinitionsListener(statGroupDefinitionMap-> {
                                                // performPostDefinitionActions reports success
                                                // before getPlugSetsData starts. The plug-set maps
                                                // therefore reach DataStorage later, with no
                                                // listener call of their own.
                                                performPostDefinitionActions(fullItemList, sandboxPerkDefinitionMap, socketCategoryDefinitionMap, statDefinitionMap, statGroupDefinitionMap, itemSetDefinitionMap, characterInventoriesMap, characterPowerLevelMap, currencyDefinitionsMap, timestamp);
                                                // Stat definitions are passed on so that plug
                                                // definitions can resolve their investment stats
                                                // with the same map.
                                                getPlugSetsData(profilePlugSetsDataObject, characterPlugSetsDataObjectFromApi, statDefinitionMap);
                                            });
                                        });
                                    });
                                });
                            });
                        });
                    });
                });
            }
            else
            {
                Log.d("The Vault", "parseInventoryResponse - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForGetInventory("error_status_not_success", "143");
            }
        }
        catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "parseInventoryResponse - JSONException");
            e.printStackTrace();
            returnErrorForGetInventory("json_exception", "144");
        }
    }

    /**
     * Adds every sandboxPerkHash listed under setPerks in each fetched item set definition to the
     * perk list, skipping -1 and hashes already present. A null map leaves the list as it is. On
     * any exception, the error is recorded and logged, and hashes added before the failure stay in
     * the list.
     */
    private void addItemSetSandboxHashes(HashMap<Long, JSONObject> itemSetDefinitionMap, ArrayList<Long> allSandboxPerkHashesList) {
        if(itemSetDefinitionMap != null) {
            try {
                JSONObject itemSetValue;
                Collection<JSONObject> itemSetValues = itemSetDefinitionMap.values();
                Iterator<JSONObject> iterator = itemSetValues.iterator();
                while(iterator.hasNext()) {
                    itemSetValue = iterator.next();
                    JSONArray setPerksArray = itemSetValue.optJSONArray("setPerks");
                    if(setPerksArray != null) {
                        for (int i = 0; i < setPerksArray.length(); i++) {
                            JSONObject currentSetPerk = setPerksArray.getJSONObject(i);
                            long currentSetPerkHash = currentSetPerk.optLong("sandboxPerkHash", -1);
                            if(currentSetPerkHash != -1 && !allSandboxPerkHashesList.contains(currentSetPerkHash)) {
                                allSandboxPerkHashesList.add(currentSetPerkHash);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.d("The Vault", "addItemSetSandboxHashes - Exception");
                exception.printStackTrace();
            }
        }
    }

    /**
     * Finishes each item with socket descriptions and stat interpolation data, then files it by
     * owner and bucket. Only after every item is filed are the maps stored and the response
     * timestamp saved. The saved timestamp is what the next checkIfDataIsStale compares against.
     */
    private void performPostDefinitionActions(ArrayList<ItemFullDefinition> fullItemList, HashMap<Long, JSONObject> sandboxPerkDefinitionMap, HashMap<Long, JSONObject> socketCategoryDefinitionMap, HashMap<Long, JSONObject> statDefinitionMap, HashMap<Long, JSONObject> statGroupDefinitionMap, HashMap<Long, JSONObject> itemSetDefinitionMap, HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterInventoriesMap, HashMap<String, Integer> characterPowerLevelMap, HashMap<Long, Integer> currencyDefinitionsMap, long timestamp) {
        for(int i = 0; i < fullItemList.size(); i++) {
            ItemFullDefinition currentItem = fullItemList.get(i);
            // Item set definitions are passed here too, so set perks can be described through the
            // same sandbox perk map.
            mApiHelperFunctions.setSocketCategoryAndSandboxDescription(currentItem, socketCategoryDefinitionMap, sandboxPerkDefinitionMap, itemSetDefinitionMap);
            mApiHelperFunctions.setInterpolationArray(currentItem, statDefinitionMap, statGroupDefinitionMap);
            // Filing happens after both enrichment calls, so items are stored with their
            // descriptions and interpolation data already set.
            distributeItem(currentItem, characterInventoriesMap, characterPowerLevelMap);
        }

        mDataStorage.setPlayerAndVaultItemsMap(characterInventoriesMap);
        mDataStorage.setCurrencyMap(currencyDefinitionsMap);
        mDataStorage.setCharacterPowerLevelMap(characterPowerLevelMap);
        // The timestamp is saved only on this full path. A stale shortcut or any failure leaves
        // the previous date in place.
        mCommonFunctions.saveProfileResponseDate(mContext, timestamp);

        String action_result = "success";
        ActionResult actionResult = new ActionResult(action_result, "", "");
        if(mActionResultListener != null) {
            mActionResultListener.onActionResultReady(actionResult);
        }
    }

    //Fill in the list of profile plug hashes.
    private void getPlugSetsData(JSONObject profilePlugSetsDataObject, JSONObject characterPlugSetsDataObjectFromApi, HashMap<Long, JSONObject> statDefinitionMap) {
        // Filled on the background thread and read in onPostExecute, where it goes to
        // definePlugSets. AsyncTask runs onPostExecute after doInBackground has finished, so the
        // list is complete by then.
        ArrayList<Long> uniquePlugHashesList = new ArrayList<>();
        new AsyncTask<JSONObject, Void, PlugSetData>() {
            @Override
            protected PlugSetData doInBackground(JSONObject... jsonObjects) {
                // Only the profile plug sets are passed as the task argument; the character plug
                // sets are read from the captured parameter. When the profile data is null, the
                // task returns null and no plug sets are stored, even if character data exists.
                JSONObject profilePlugSetsDataObject = jsonObjects[0];
                if(profilePlugSetsDataObject != null) {
                    try {
                        HashMap<Long, ArrayList<PlugInfo>> profilePlugsSetsMap = new HashMap<>();
                        StringBuilder commaDelimitedUniquePlugHashesCombined = new StringBuilder();
                        JSONObject profilePlugsObject = profilePlugSetsDataObject.getJSONObject("plugs");
                        Iterator<String> plugsKeys = profilePlugsObject.keys();
                        while (plugsKeys.hasNext()) {
                            String currentSocketPlugHash = plugsKeys.next();
                            // Each key is a plug set hash as text. It is parsed to Long when its
                            // list is put into the map.
                            JSONArray currentPlugsArray = profilePlugsObject.getJSONArray(currentSocketPlugHash);
                            ArrayList<PlugInfo> currentPlugsArrayList = new ArrayList<>();
                            // For one fixed plug set key, a fixed plug hash is put first in the
                            // list, with all three flags set to true, ahead of the plugs from the
                            // response.
                            if(currentSocketPlugHash.equals("236342179")) {
                                PlugInfo plugInfo = new PlugInfo(4248210736L, -1, -1, true, true, true);
                                currentPlugsArrayList.add(plugInfo);
                            }

                            for (int i = 0; i < currentPlugsArray.length(); i++) {
                                JSONObject currentPlugObject = currentPlugsArray.getJSONObject(i);
                                long plugItemHash = currentPlugObject.optLong("plugItemHash", -1);
                                boolean canInsert = currentPlugObject.optBoolean("canInsert", false);
                                boolean enabled = currentPlugObject.optBoolean("enabled", false);

                                // Only plugs with canInsert are kept in the set list. A missing
                                // plugItemHash becomes -1; such a plug is still listed but never
                                // defined.
                                if(canInsert) {
                                    PlugInfo plugInfo = new PlugInfo(plugItemHash, -1, -1,  enabled, false, true);
                                    currentPlugsArrayList.add(plugInfo);
                                }

                                // The hash string gets a trailing ", " after every hash and is
                                // trimmed once at the end. That differs from the index-based joins
                                // in parseInventoryResponse.
                                if(plugItemHash != -1) {
                                    if (!uniquePlugHashesList.contains(plugItemHash) && canInsert) {
                                        uniquePlugHashesList.add(plugItemHash);
                                        commaDelimitedUniquePlugHashesCombined.append(plugItemHash).append(", ");
                                    }
                                }
                            }

                            // The fixed plug hash is added to the unique list and the string after
                            // the loop, without the contains check, so it is defined along with
                            // the response's plugs.
                            if(currentSocketPlugHash.equals("236342179")) {
                                long recoveryPlugHash = 4248210736L;
                                uniquePlugHashesList.add(recoveryPlugHash);
                                commaDelimitedUniquePlugHashesCombined.append("4248210736").append(", ");
                            }
                            profilePlugsSetsMap.put(Long.parseLong(currentSocketPlugHash), currentPlugsArrayList);
                        }

                        // Character plug sets are merged into the same map, keyed by plug set
                        // hash. Plugs of a set already filled from the profile are appended to
                        // that list.
                        if (characterPlugSetsDataObjectFromApi != null) {
                            Iterator<String> characterKeys = characterPlugSetsDataObjectFromApi.keys();

                            while (characterKeys.hasNext()) {
                                String currentCharacterId = characterKeys.next();
                                JSONObject currentCharacterObject = characterPlugSetsDataObjectFromApi.getJSONObject(currentCharacterId);
                                JSONObject currentCharacterPlugsSetObject = currentCharacterObject.getJSONObject("plugs");
                                Iterator<String> currentCharacterPlugSetKeys = currentCharacterPlugsSetObject.keys();

                                while (currentCharacterPlugSetKeys.hasNext()) {
                                    String currentSocketPlugHash = currentCharacterPlugSetKeys.next();
                                    JSONArray currentCharacterPlugArray = currentCharacterPlugsSetObject.getJSONArray(currentSocketPlugHash);
                                    ArrayList<PlugInfo> currentCharacterPlugArrayList = new ArrayList<>();

                                    for (int i = 0; i < currentCharacterPlugArray.length(); i++) {
                                        JSONObject currentPlugObject = currentCharacterPlugArray.getJSONObject(i);
                                        long plugItemHash = currentPlugObject.optLong("plugItemHash", -1);
                                        boolean canInsert = currentPlugObject.optBoolean("canInsert", false);
                                        boolean enabled = currentPlugObject.optBoolean("enabled", false);

                                        if (canInsert) {
                                            // Character plugs carry the class type that
                                            // getClassTypeFromCharacterId returns for the owning
                                            // character. Profile plugs carry -1 in that position.
                                            int classType = mCommonFunctions.getClassTypeFromCharacterId(currentCharacterId);
                                            PlugInfo plugInfo = new PlugInfo(plugItemHash, -1, classType,  enabled, false, true);
                                            currentCharacterPlugArrayList.add(plugInfo);
                                        }

                                        if (plugItemHash != -1) {
                                            if (!uniquePlugHashesList.contains(plugItemHash) && canInsert) {
                                                uniquePlugHashesList.add(plugItemHash);
                                                commaDelimitedUniquePlugHashesCombined.append(plugItemHash).append(", ");
                                            }
                                        }
                                    }

                                    // When the set already exists, a new plug is appended unless
                                    // the list already holds an equal PlugInfo. Duplicate
                                    // detection therefore depends on how PlugInfo defines equals.
                                    if(profilePlugsSetsMap.containsKey(Long.parseLong(currentSocketPlugHash))) {
                                        //Merge the character plugs into the existing plug set
                                        ArrayList<PlugInfo> temporaryList = profilePlugsSetsMap.get(Long.parseLong(currentSocketPlugHash));
                                        for (PlugInfo plugInfo : currentCharacterPlugArrayList) {
                                            if (!temporaryList.contains(plugInfo)) {
                                                temporaryList.add(plugInfo);
                                            }
                                        }
                                        profilePlugsSetsMap.put(Long.parseLong(currentSocketPlugHash), temporaryList);
                                    }
                                    else
                                    {
                                        // A set found only on characters is stored with just that
                                        // character's plugs; a later character with the same set
                                        // merges through the branch above.
                                        profilePlugsSetsMap.put(Long.parseLong(currentSocketPlugHash), currentCharacterPlugArrayList);
                                    }
                                }
                            }
                        }

                        // Removes the final ", ", so "11, 22, " becomes "11, 22". An empty builder
                        // is left as it is.
                        if(commaDelimitedUniquePlugHashesCombined.length() > 0) {
                            commaDelimitedUniquePlugHashesCombined.delete(commaDelimitedUniquePlugHashesCombined.length()-2, commaDelimitedUniquePlugHashesCombined.length());
                        }
                        // The two null arguments are filled later: parsePlugInfo sets the plug
                        // definition map and the sandbox hash string through setters.
                        return new PlugSetData(profilePlugsSetsMap, null, commaDelimitedUniquePlugHashesCombined, null);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getProfilePlugSetsData - JSONException");
                        e.printStackTrace();
                    }
                }

                // Reached on a JSONException or a null profile object. definePlugSets then does
                // nothing.
                return null;
            }

            @Override
            protected void onPostExecute(PlugSetData plugSetData) {
                // Runs on the main thread, so the item lookup and its listener start from there.
                definePlugSets(plugSetData, uniquePlugHashesList, statDefinitionMap);
            }
        }.execute(profilePlugSetsDataObject);
    }

    /**
     * Fetches item definitions for every collected plug hash and passes them on with the stat
     * definitions from the inventory read. A null PlugSetData, caused by missing profile plug data
     * or a JSON error, ends the chain here.
     */
    private void definePlugSets(PlugSetData plugSetData, ArrayList<Long> uniquePlugHashesList, HashMap<Long, JSONObject> statDefinitionMap) {
        if(plugSetData != null) {
            //Define every item that is being used as a plug in a socket.
            mApiHelperFunctions.defineItems(plugSetData.getUniquePlugHashesCombined());
            mApiHelperFunctions.setDefinitionsListener(itemDefinitionMap-> {
                parsePlugInfo(plugSetData, uniquePlugHashesList, statDefinitionMap, itemDefinitionMap);
            });
        }
    }

    /**
     * Turns every unique plug hash into a NodeDefinition through getSocketDefinition, on a
     * background thread, keyed by plug hash. It also joins each plug's sandbox perk hash for the
     * next lookup. The description starts as "not_found", and parseSandboxPerkInfo replaces it
     * when a perk description exists.
     */
    private void parsePlugInfo(PlugSetData plugSetData, ArrayList<Long> uniquePlugHashesList, HashMap<Long, JSONObject> statDefinitionMap, HashMap<Long, JSONObject> itemDefinitionMap) {
        new AsyncTask<ArrayList<Long>, Void, PlugSetData>() {
            @Override
            protected PlugSetData doInBackground(ArrayList<Long>... arrayLists) {
                ArrayList<Long> uniquePlugHashesList = arrayLists[0];
                HashMap<Long, NodeDefinition> plugDefinitionMap = new HashMap<>();
                StringBuilder commaDelimitedSandboxPlugHashesCombined = new StringBuilder();
                for(int i = 0; i < uniquePlugHashesList.size(); i++) {
                    long plugHash = uniquePlugHashesList.get(i);
                    SocketTempDefinition socketTempDefinition = mApiHelperFunctions.getSocketDefinition(itemDefinitionMap, statDefinitionMap, plugHash);
                    NodeDefinition nodeDefinition = new NodeDefinition(plugHash, -1, -1, false, false, false, -1, -1, socketTempDefinition.getSandboxPerkHash(), -1, -1, socketTempDefinition.getEnergyCost(), socketTempDefinition.getSocketIconUrl(), socketTempDefinition.getSocketWatermarkUrl(), socketTempDefinition.getSocketName(), socketTempDefinition.getSocketDescription(), "not_found", socketTempDefinition.getSocketPerkType(), socketTempDefinition.getInvestmentStatsMap(), false);
                    plugDefinitionMap.put(plugHash, nodeDefinition);
                    // Perk hashes are appended once per plug, with no contains check, so a perk
                    // shared by several plugs repeats in the lookup string.
                    commaDelimitedSandboxPlugHashesCombined.append(socketTempDefinition.getSandboxPerkHash()).append(", ");
                }

                if(commaDelimitedSandboxPlugHashesCombined.length() > 0) {
                    commaDelimitedSandboxPlugHashesCombined.delete(commaDelimitedSandboxPlugHashesCombined.length()-2, commaDelimitedSandboxPlugHashesCombined.length());
                }

                // The same PlugSetData object travels through every step, so the set map from
                // getPlugSetsData and these new fields end up together.
                plugSetData.setPlugDefinitionMap(plugDefinitionMap);
                plugSetData.setSandboxPlugHashesCombined(commaDelimitedSandboxPlugHashesCombined);
                return plugSetData;
            }
            @Override
            protected void onPostExecute(PlugSetData plugSetData) {
                super.onPostExecute(plugSetData);
                // Starts the next lookup from the main thread once the background work has
                // finished.
                defineSandboxPerks(plugSetData);
            }
        }.execute(uniquePlugHashesList);
    }

    /**
     * Looks up the sandbox perks joined in parsePlugInfo and passes their definitions to
     * parseSandboxPerkInfo.
     */
    private void defineSandboxPerks(PlugSetData plugSetData){
        mApiHelperFunctions.defineSandboxPerk(plugSetData.getSandboxPlugHashesCombined());
        mApiHelperFunctions.setDefinitionsListener(sandboxPerkDefinitionMap-> {
            parseSandboxPerkInfo(plugSetData, sandboxPerkDefinitionMap);
        });
    }

    /**
     * Copies each plug's sandbox perk description from displayProperties onto its NodeDefinition.
     * The "not_found" text stays when the perk is not in the map or has no description. A JSON
     * error for one perk is recorded and the loop goes on. onPostExecute then stores both plug
     * maps in DataStorage, which ends the inventory chain.
     */
    private void parseSandboxPerkInfo(PlugSetData plugSetData, HashMap<Long, JSONObject> sandboxPerkDefinitionMap) {
        new AsyncTask<PlugSetData, Void, PlugSetData>() {
            @Override
            protected PlugSetData doInBackground(PlugSetData... plugSetDatas) {
                PlugSetData plugSetData = plugSetDatas[0];
                Collection<NodeDefinition> plugDefinitionValues = plugSetData.getPlugDefinitionMap().values();
                Iterator<NodeDefinition> iterator = plugDefinitionValues.iterator();
                while(iterator.hasNext()) {
                    NodeDefinition nodeDefinition = iterator.next();
                    long sandboxPerkHash = nodeDefinition.getSandboxPerkHash();
                    // Plugs whose getSocketDefinition gave no perk hash find nothing here and keep
                    // their placeholder description.
                    JSONObject sandboxPerkObject = sandboxPerkDefinitionMap.get(sandboxPerkHash);
                    if(sandboxPerkObject != null) {
                        try {
                            JSONObject displayPropertiesObjectSandbox = sandboxPerkObject.getJSONObject("displayProperties");
                            String sandboxPerkDescription = displayPropertiesObjectSandbox.optString("description", "not_found");
                            if(!sandboxPerkDescription.equals("not_found")) {
                                nodeDefinition.setNodeDescription(sandboxPerkDescription);
                            }
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.d("The Vault", "parseSandboxPerkInfo - JSONException");
                            e.printStackTrace();
                        }
                    }
                }

                return plugSetData;
            }
            @Override
            protected void onPostExecute(PlugSetData plugSetData) {
                super.onPostExecute(plugSetData);
                // Both maps are stored together on the main thread, after every description has
                // been set.
                mDataStorage.setPlugSetsMap(plugSetData.getProfilePlugsSetsMap());
                mDataStorage.setPlugDefinitionMap(plugSetData.getPlugDefinitionMap());
            }
        }.execute(plugSetData);
    }

    //Items sitting in their recovery bucket get their regular bucket as the secondary bucket.
    private void checkForSecondaryBucketHash(ArrayList<ItemPreDefinition> itemPreDefinitionsList, HashMap<Long, JSONObject> itemDefinitionMap, ArrayList<Long> uniqueBucketHashesList) {
        // For each entry, reads recoveryBucketTypeHash and bucketTypeHash from the item's
        // definition. Example: an entry now in bucket R, whose definition lists recovery bucket R
        // and bucket B, gets secondary bucket B. Every entry's definition bucket joins the unique
        // list, so it is defined even when no entry currently sits in it.
        for(int i = 0; i < itemPreDefinitionsList.size(); i++) {
            long currentItemPreDefinitionHash = itemPreDefinitionsList.get(i).getItemHash();
            long currentItemPreDefinitionBucketHash = itemPreDefinitionsList.get(i).getBucketHash();
            JSONObject currentItemDefinition = itemDefinitionMap.get(currentItemPreDefinitionHash);
            try {
                JSONObject inventoryObject = currentItemDefinition.getJSONObject("inventory");
                long recoveryBucketHash = inventoryObject.getLong("recoveryBucketTypeHash");
                long bucketHash = inventoryObject.getLong("bucketTypeHash");

                if(currentItemPreDefinitionBucketHash == recoveryBucketHash) {
                    long definedBucketHash = inventoryObject.getLong("bucketTypeHash");
                    if(!uniqueBucketHashesList.contains(definedBucketHash)) {
                        uniqueBucketHashesList.add(definedBucketHash);
                    }
                    itemPreDefinitionsList.get(i).setSecondaryBucketHash(definedBucketHash);
                }
                if(!uniqueBucketHashesList.contains(bucketHash)) {
                    uniqueBucketHashesList.add(bucketHash);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "checkForSecondaryBucketHash - JSONException");
                e.printStackTrace();
                returnErrorForGetInventory("json_exception", "145");
            }
        }
    }

    /**
     * Files one finished item into characterInventoriesMap, keyed first by owner id and then by
     * bucket name, and creates either level on first use. Items whose bucket is "General" go under
     * "vault", filed by their secondary bucket name. Profile-wide items in other buckets stay
     * under "profileInventory".
     */
    private void distributeItem(ItemFullDefinition itemDefinition, HashMap<String, HashMap<String, ArrayList<ItemFullDefinition>>> characterInventoriesMap, HashMap<String, Integer> characterPowerLevelMap) {
        String characterId = itemDefinition.getCharacterId();
        String bucketName = itemDefinition.getBucketName();
        String secondaryBucketName = itemDefinition.getSecondaryBucketName();
        int transferStatus = itemDefinition.getTransferStatus();

        //Items in the General bucket belong to the vault and are filed under their secondary bucket.
        if(bucketName.equals("General")) {
            bucketName = itemDefinition.getSecondaryBucketName();
            characterId = "vault";
        }

        // The first item of an owner creates both the owner's bucket map and its first bucket
        // list.
        if(characterInventoriesMap.get(characterId) == null) {
            HashMap<String, ArrayList<ItemFullDefinition>> currentInventory = new HashMap<>();
            ArrayList<ItemFullDefinition> inventoryBucketItems = new ArrayList<>();
            inventoryBucketItems.add(itemDefinition);
            currentInventory.put(bucketName, inventoryBucketItems);
            characterInventoriesMap.put(characterId, currentInventory);
        }
        else
        {
            HashMap<String, ArrayList<ItemFullDefinition>> currentInventory = characterInventoriesMap.get(characterId);
            ArrayList<ItemFullDefinition> inventoryBucketItems = currentInventory.get(bucketName);
            if(inventoryBucketItems == null) {
                inventoryBucketItems = new ArrayList<>();
                inventoryBucketItems.add(itemDefinition);
                currentInventory.put(bucketName, inventoryBucketItems);
            }
            else
            {
                inventoryBucketItems.add(itemDefinition);
            }
            characterInventoriesMap.put(characterId, currentInventory);
        }

        //Make sure the vault entry always exists
        if(!characterInventoriesMap.containsKey("vault")){
            characterInventoriesMap.put("vault", new HashMap<>());
        }

        //Add up the power level of the equipped gear of each character
        if(transferStatus == 1 && (mCommonFunctions.isWeapon(bucketName, secondaryBucketName) || mCommonFunctions.isArmor(bucketName, secondaryBucketName))) {
            // The map holds the sum of the qualifying power values. Example: a character whose
            // qualifying items have power 1800 and 1810 gets 3610.
            if (characterPowerLevelMap.get(characterId) == null){
                characterPowerLevelMap.put(characterId, itemDefinition.getPower());
            }
            else
            {
                int currentPowerLevel = characterPowerLevelMap.get(characterId);
                int additionalPowerLevel = itemDefinition.getPower();
                currentPowerLevel += additionalPowerLevel;
                characterPowerLevelMap.put(characterId, currentPowerLevel);
            }
        }
    }

    /**
     * Toggles the item's lock through SetLockState after any needed token refresh. If the refresh
     * fails, its own description and code go to the action listener.
     */
    public void changeLockState(ItemFullDefinition itemFullDefinition, String vaultCharacterHash) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeChangeLockStateCall(itemFullDefinition, vaultCharacterHash);
                }
                else {
                    Log.d("The Vault", "Authentication - changeLockState() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeChangeLockStateCall(itemFullDefinition, vaultCharacterHash);
        }
    }

    /**
     * Unlike the inventory error helper, this one takes the result text, so network errors can
     * report "volley_error" as the result itself.
     */
    private void returnErrorForActionResult(String result, String errorDescription, String errorCode) {
        ActionResult actionResult = new ActionResult(result, errorDescription, errorCode);
        if(mActionResultListener != null) {
            mActionResultListener.onActionResultReady(actionResult);
        }
    }

    /**
     * The request needs a character, and profile-wide items have none of their own, so the passed
     * vaultCharacterHash is sent in its place.
     */
    private void makeChangeLockStateCall(ItemFullDefinition itemFullDefinition, String vaultCharacterHash) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        String itemId = itemFullDefinition.getInstanceId();
        String characterId = itemFullDefinition.getCharacterId();
        if(characterId.equals("profileInventory")) {
            characterId = vaultCharacterHash;
        }
        HashMap<String, String> params = new HashMap<>();
        // The state is the inverse of the item's current isLocked flag, so the request flips the
        // lock. The local item is not changed here.
        params.put("state", String.valueOf(!itemFullDefinition.isLocked()));
        params.put("itemId", itemId);
        params.put("characterId", characterId);
        params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        // All body values are strings, so the JSON carries "true" or "false" and the ids as text.
        // The response is a success only when ErrorStatus is "Success"; other statuses give code
        // 150, and a missing field gives 151.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/SetLockState/", new JSONObject(params), response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    Log.d("The Vault", "makeChangeLockStateCall - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "150");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makeChangeLockStateCall - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "151");
            }
        }, error -> {
            Log.d("The Vault", "makeChangeLockStateCall - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 3, error, "152");
            // For network errors, the server's Message text, when getErrorMessageFromVolley can
            // read it, becomes the description. The value 3 passed to checkToLogError is shared by
            // all single-item writes.
            returnErrorForActionResult("volley_error", getErrorMessageFromVolley(error), "152");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        // All single-item writes share the write-action timeout and backoff keys.
        setRetryPolicy(request, "v2_android_write_action_calls_timeout", "v2_android_write_action_calls_backoff");
        queue.add(request);
    }

    /**
     * Equips one item on the character stored as its owner. makeTransferAndEquipItemsCall also
     * uses this to move a replacement onto the character before the selected item is transferred
     * away.
     */
    public void equipItem(ItemFullDefinition itemFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeEquipCall(itemFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - equipItem() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeEquipCall(itemFullDefinition);
        }
    }

    private void makeEquipCall(ItemFullDefinition itemFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemFullDefinition.getInstanceId());
        // The owner id is sent unchanged, unlike the lock call, which maps "profileInventory" to a
        // character.
        params.put("characterId", itemFullDefinition.getCharacterId());
        params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/EquipItem/", new JSONObject(params), response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    Log.d("The Vault", "makeEquipCall - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "155");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makeEquipCall - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "156");
            }
        }, error -> {
            Log.d("The Vault", "makeEquipCall - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 3, error, "157");
            returnErrorForActionResult("volley_error", getErrorMessageFromVolley(error), "157");
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        setRetryPolicy(request, "v2_android_write_action_calls_timeout", "v2_android_write_action_calls_backoff");
        queue.add(request);
    }

    /**
     * Decodes the error response body as UTF-8 JSON and returns its Message field. It returns an
     * empty string when there is no response, no body, or no readable Message.
     * makeInsertSocketCall compares this value with one fixed message.
     */
    private String getErrorMessageFromVolley(VolleyError error) {
        if(error != null && error.networkResponse != null) {
            if(error.networkResponse.data != null) {
                try {
                    String body = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(body);
                    return jsonObject.getString("Message");
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Pulls an item out of the postmaster onto its owner character, with the same
     * refresh-then-call pattern as the other writes.
     */
    public void pullFromPostmaster(ItemFullDefinition itemFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makePullFromPostmaster(itemFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - pullFromPostmaster() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makePullFromPostmaster(itemFullDefinition);
        }
    }

    private void makePullFromPostmaster(ItemFullDefinition itemFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        // Items without an instance id carry "not_found", and the API is sent "0" for them.
        // stackSize carries the item's whole quantity, so a stack is pulled in full.
        String instanceIdForAPI = itemFullDefinition.getInstanceId().equals("not_found") ? "0" : itemFullDefinition.getInstanceId();
        HashMap<String, String> params = new HashMap<>();
        params.put("itemReferenceHash", String.valueOf(itemFullDefinition.getItemHash()));
        params.put("stackSize", String.valueOf(itemFullDefinition.getQuantity()));
        params.put("itemId", instanceIdForAPI);
        // The owner id is sent as stored, so the item is pulled for the character it is filed
        // under.
        params.put("characterId", itemFullDefinition.getCharacterId());
        params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/PullFromPostmaster/", new JSONObject(params), response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    Log.d("The Vault", "makePullFromPostmaster - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "160");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makePullFromPostmaster - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "161");
            }
        }, error -> {
            Log.d("The Vault", "makePullFromPostmaster - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 3, error, "162");
            returnErrorForActionResult("volley_error", getErrorMessageFromVolley(error), "162");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        setRetryPolicy(request, "v2_android_write_action_calls_timeout", "v2_android_write_action_calls_backoff");
        queue.add(request);
    }

    /**
     * amount is sent as stackSize, and transferToVault sets the direction. vaultCharacterHash is
     * the character used whenever the item's own character is not.
     */
    public void transferItem(ItemFullDefinition itemFullDefinition, int amount, String vaultCharacterHash, boolean transferToVault) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeTransferItemCall(itemFullDefinition, amount, vaultCharacterHash, transferToVault);
                }
                else {
                    Log.d("The Vault", "Authentication - transferItem() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeTransferItemCall(itemFullDefinition, amount, vaultCharacterHash, transferToVault);
        }
    }

    private void makeTransferItemCall(ItemFullDefinition itemFullDefinition, int amount, String vaultCharacterHash, boolean transferToVault) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        String characterId = itemFullDefinition.getCharacterId();
        // Picks the character sent with the transfer. An item on character A moved to the vault
        // sends A. A profile-wide item, or any transfer with transferToVault false, sends
        // vaultCharacterHash, which then names the receiving character.
        String vaultCharacterHashFinal = (transferToVault && !characterId.equals("profileInventory")) ? characterId : vaultCharacterHash;
        // Stackable items without an instance id are sent with "0" and identified by their item
        // hash alone.
        String instanceIdForAPI = itemFullDefinition.getInstanceId().equals("not_found") ? "0" : itemFullDefinition.getInstanceId();
        HashMap<String, String> params = new HashMap<>();
        params.put("itemReferenceHash", String.valueOf(itemFullDefinition.getItemHash()));
        params.put("stackSize", String.valueOf(amount));
        params.put("transferToVault", String.valueOf(transferToVault));
        params.put("itemId", instanceIdForAPI);
        params.put("characterId", vaultCharacterHashFinal);
        params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/TransferItem/", new JSONObject(params), response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    Log.d("The Vault", "makeTransferItemCall - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "165");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makeTransferItemCall - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "166");
            }
        }, error -> {
            Log.d("The Vault", "makeTransferItemCall - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 3, error, "167");
            returnErrorForActionResult("volley_error", getErrorMessageFromVolley(error), "167");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        setRetryPolicy(request, "v2_android_write_action_calls_timeout", "v2_android_write_action_calls_backoff");
        queue.add(request);
    }

    /**
     * Inserts the plug described by nodeDefinition into the currently selected item, after any
     * needed token refresh.
     */
    public void insertSocket(NodeDefinition nodeDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeInsertSocketCall(nodeDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - insertSocket() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeInsertSocketCall(nodeDefinition);
        }
    }

    private void makeInsertSocketCall(NodeDefinition nodeDefinition) {
        // The target item comes from DataStorage's selected item, not from nodeDefinition, so the
        // selection has to be set before this call. For a profile-wide item, the first character
        // in the stored list is sent.
        ItemPreDefinition selectedItemPreDefinition = mDataStorage.getSelectedItem();
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        String characterId = selectedItemPreDefinition.getCharacterId();
        if(characterId.equals("profileInventory")) {
            ArrayList<CharacterInfo> characterInfoList = mDataStorage.getCharactersList();
            characterId = characterInfoList.get(0).getCharacterId();
        }

        // Nodes whose perk type is "Intrinsic" are sent with socketArrayType 1; all others are
        // sent with 0.
        int arrayType = nodeDefinition.getPerkType().equals("Intrinsic") ? 1 : 0;
        JSONObject plugObject = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            //Build the plugObject inside of the request body
            plugObject.put("socketIndex", nodeDefinition.getPlugIndex());
            plugObject.put("socketArrayType", arrayType);
            plugObject.put("plugItemHash", nodeDefinition.getPlugHash());
            params.put("plug", plugObject);
            params.put("itemId", selectedItemPreDefinition.getInstanceId());
            params.put("characterId", characterId);
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "insertSocket - JSONException");
            e.printStackTrace();
            returnErrorForActionResult("error", "json_exception", "195");
        }

        // Unlike the other item writes, the body is built as a JSONObject, so the socket index,
        // array type and plug hash go out as numbers and the plug stays nested.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/InsertSocketPlugFree/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(actionResult);
                    }
                }
                else
                {
                    Log.d("The Vault", "makeInsertSocketCall - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "196");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makeInsertSocketCall - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "197");
            }
        }, error -> {
            Log.d("The Vault", "makeInsertSocketCall - onErrorResponse");
            error.printStackTrace();
            mCommonFunctions.checkToLogError(mContext, 3, error, "198");
            String errorMessage = getErrorMessageFromVolley(error);
            // This one server message is reported to the listener as success. Any other message
            // gives code 198, with that message as the description.
            String specialErrorMessage = "The request to modify an item failed. Refresh the item and try again.";
            if(errorMessage.equals(specialErrorMessage))
            {
                String action_result = "success";
                ActionResult actionResult = new ActionResult(action_result, "", "");
                if(mActionResultListener != null) {
                    mActionResultListener.onActionResultReady(actionResult);
                }
            }
            else
            {
                returnErrorForActionResult("volley_error", getErrorMessageFromVolley(error), "198");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        setRetryPolicy(request, "v2_android_write_action_calls_timeout", "v2_android_write_action_calls_backoff");
        queue.add(request);
    }

    /**
     * Reads each character's loadouts, then resolves their color, icon and name hashes to image
     * paths and names through four chained definition lookups. It reports through
     * mInGameLoadoutsListener, including refresh failures.
     */
    public void getInGameLoadouts() {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeInGameLoadoutsCall();
                }
                else {
                    Log.d("The Vault", "Authentication - getInGameLoadouts() token refresh failed.");
                    returnErrorForInGameLoadouts(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeInGameLoadoutsCall();
        }
    }

    /**
     * Codes 170 to 174 mark the failing step: 170 status, 171 response JSON, 172 network, 173
     * constants, 174 definition parsing. The maps are null in every error result.
     */
    private void returnErrorForInGameLoadouts(String error, String locationCode) {
        InGameLoadoutsInfo inGameLoadoutsInfo = new InGameLoadoutsInfo("error", error, locationCode, null, null, null, null);
        if(mInGameLoadoutsListener != null) {
            mInGameLoadoutsListener.onInGameLoadoutsReady(inGameLoadoutsInfo);
        }
    }

    private void makeInGameLoadoutsCall() {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        // Only one component is requested, so this read never touches the stored inventory.
        String url = "https://www.bungie.net/Platform/Destiny2/" + mCommonFunctions.getMembershipType(mContext) + "/Profile/" + mCommonFunctions.getMembershipId(mContext) + "/?components=206";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap = new HashMap<>();
                    JSONObject responseObject = response.getJSONObject("Response");
                    JSONObject characterLoadoutsObject = responseObject.getJSONObject("characterLoadouts");
                    JSONObject characterLoadoutsDataObject = characterLoadoutsObject.getJSONObject("data");
                    Iterator<String> characterLoadoutsKeys = characterLoadoutsDataObject.keys();
                    while(characterLoadoutsKeys.hasNext()) {
                        String currentCharacterId = characterLoadoutsKeys.next();
                        JSONObject currentCharacterObject = characterLoadoutsDataObject.getJSONObject(currentCharacterId);
                        JSONArray currentCharacterLoadoutsArray = currentCharacterObject.getJSONArray("loadouts");
                        ArrayList<LoadoutFullDefinition> loadoutsList = new ArrayList<>();
                        for(int i = 0; i < currentCharacterLoadoutsArray.length(); i++){
                            JSONObject currentLoadout = currentCharacterLoadoutsArray.getJSONObject(i);
                            long colorHash = currentLoadout.getLong("colorHash");
                            long iconHash = currentLoadout.getLong("iconHash");
                            long nameHash = currentLoadout.getLong("nameHash");
                            // A loadout is marked active when its colorHash equals one fixed
                            // value; no other field is checked.
                            boolean isLoadoutActive = (colorHash == 2166136261L);

                            JSONArray equippedItemsArray = currentLoadout.getJSONArray("items");
                            ArrayList<String> equippedItemIds = new ArrayList<>();
                            for(int j = 0; j < equippedItemsArray.length(); j++){
                                JSONObject equippedItem = equippedItemsArray.getJSONObject(j);
                                // getString makes itemInstanceId required for every loadout item.
                                // One missing id fails the whole read with code 171.
                                String equippedItemIdentifier = equippedItem.getString("itemInstanceId");
                                equippedItemIds.add(equippedItemIdentifier);
                            }

                            // The index is 1-based: it is the list size plus one before the add,
                            // so the first loadout gets 1. The write calls subtract 1 again.
                            LoadoutFullDefinition currentLoadoutDefinition = new LoadoutFullDefinition(colorHash, iconHash, nameHash, "/img/misc/missing_icon.png", "/img/misc/missing_icon.png", "not_found", currentCharacterId, loadoutsList.size()+1, equippedItemIds, isLoadoutActive, false);
                            loadoutsList.add(currentLoadoutDefinition);
                        }

                        //If the constructed loadoutsList does not contain 10 loadouts, create as many placeholder items as necessary.
                        if(loadoutsList.size() < 10) {
                            // Example: a character with 3 loadouts gets 7 placeholders with
                            // indices 4 through 10, hash values of -1, a null item list and the
                            // last flag set to true. A character with 10 or more loadouts gets
                            // none.
                            int difference = 10-loadoutsList.size();
                            for(int i = 0; i < difference; i++) {
                                LoadoutFullDefinition currentLoadoutDefinition = new LoadoutFullDefinition(-1, -1, -1, "/img/misc/missing_icon.png", "/img/misc/missing_icon.png", "not_found", currentCharacterId, loadoutsList.size()+1, null, false, true);
                                loadoutsList.add(currentLoadoutDefinition);
                            }
                        }

                        loadoutsMap.put(currentCharacterId, loadoutsList);
                    }

                    // The loadouts map is complete here. Later steps add display data to these
                    // same objects in place.
                    getLoadoutIdentifiers(loadoutsMap);
                }
                else
                {
                    Log.d("The Vault", "makeInGameLoadoutsCall - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForInGameLoadouts("error_status_not_success", "170");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "makeInGameLoadoutsCall - JSONException");
                e.printStackTrace();
                returnErrorForInGameLoadouts("json_exception", "171");
            }
        }, error -> {
            Log.d("The Vault", "makeInGameLoadoutsCall - onErrorResponse");
            error.printStackTrace();
            // Network errors here skip checkToLogError and carry no server message.
            returnErrorForInGameLoadouts("volley_error", "172");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Requests the loadout constants entry with index 1 and reads its lists of name, icon and
     * color hashes. The lists come from the constants, not from the loadouts, so every listed hash
     * is defined whether or not a loadout uses it. A missing array reports code 173.
     */
    private void getLoadoutIdentifiers(HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap) {
        StringBuilder commaDelimitedIndices = new StringBuilder().append(1);
        mApiHelperFunctions.defineLoadoutConstants(commaDelimitedIndices);
        mApiHelperFunctions.setDefinitionsListener(loadoutConstantsMap-> {
            try {
                ArrayList<Long> uniqueLoadoutNameHashes = new ArrayList<>();
                ArrayList<Long> uniqueLoadoutIconHashes = new ArrayList<>();
                ArrayList<Long> uniqueLoadoutColorHashes = new ArrayList<>();
                // The key is the Long 1, matching the index sent in the request string.
                JSONObject loadoutConstantsObject = loadoutConstantsMap.get(1L);
                JSONArray loadoutNameHashesArray = loadoutConstantsObject.getJSONArray("loadoutNameHashes");
                for(int i = 0; i < loadoutNameHashesArray.length(); i++) {
                    long loadoutNameHash = loadoutNameHashesArray.getLong(i);
                    uniqueLoadoutNameHashes.add(loadoutNameHash);
                }

                JSONArray loadoutIconHashesArray = loadoutConstantsObject.getJSONArray("loadoutIconHashes");
                for(int i = 0; i < loadoutIconHashesArray.length(); i++) {
                    long loadoutIconHash = loadoutIconHashesArray.getLong(i);
                    uniqueLoadoutIconHashes.add(loadoutIconHash);
                }

                JSONArray loadoutColorHashesArray = loadoutConstantsObject.getJSONArray("loadoutColorHashes");
                for(int i = 0; i < loadoutColorHashesArray.length(); i++) {
                    long loadoutColorHash = loadoutColorHashesArray.getLong(i);
                    uniqueLoadoutColorHashes.add(loadoutColorHash);
                }

                defineLoadouts(loadoutsMap, uniqueLoadoutColorHashes, uniqueLoadoutIconHashes, uniqueLoadoutNameHashes);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                Log.d("The Vault", "getLoadoutIdentifiers - JSONException");
                returnErrorForInGameLoadouts("json_exception", "173");
            }
        });
    }

    /**
     * Joins the three hash lists, then fetches colors, then icons, then names, each inside the
     * previous listener. The three results are reduced to hash→colorImagePath, hash→iconImagePath
     * and hash→name maps.
     */
    private void defineLoadouts(HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap, ArrayList<Long> uniqueLoadoutColorHashes, ArrayList<Long> uniqueLoadoutIconHashes, ArrayList<Long> uniqueLoadoutNameHashes) {
        //Convert the uniqueLoadoutColorHashes ArrayList to a comma delimited String.
        StringBuilder commaDelimitedLoadoutColorHashes = new StringBuilder();
        for(int i = 0; i < uniqueLoadoutColorHashes.size(); i++) {
            long currentLoadoutColorHash = uniqueLoadoutColorHashes.get(i);
            if (i != uniqueLoadoutColorHashes.size() - 1) {
                commaDelimitedLoadoutColorHashes.append(currentLoadoutColorHash).append(", ");
            } else {
                commaDelimitedLoadoutColorHashes.append(currentLoadoutColorHash);
            }
        }

        StringBuilder commaDelimitedLoadoutIconHashes = new StringBuilder();
        for(int i = 0; i < uniqueLoadoutIconHashes.size(); i++) {
            long currentLoadoutIconHash = uniqueLoadoutIconHashes.get(i);
            if (i != uniqueLoadoutIconHashes.size() - 1) {
                commaDelimitedLoadoutIconHashes.append(currentLoadoutIconHash).append(", ");
            } else {
                commaDelimitedLoadoutIconHashes.append(currentLoadoutIconHash);
            }
        }

        StringBuilder commaDelimitedLoadoutNameHashes = new StringBuilder();
        for(int i = 0; i < uniqueLoadoutNameHashes.size(); i++) {
            long currentLoadoutNameHash = uniqueLoadoutNameHashes.get(i);
            if (i != uniqueLoadoutNameHashes.size() - 1) {
                commaDelimitedLoadoutNameHashes.append(currentLoadoutNameHash).append(", ");
            } else {
                commaDelimitedLoadoutNameHashes.append(currentLoadoutNameHash);
            }
        }

        //Define all of the loadout colors
        mApiHelperFunctions.defineLoadoutColors(commaDelimitedLoadoutColorHashes);
        mApiHelperFunctions.setDefinitionsListener(loadoutColorDefinitionMap-> {
            //Define all of the loadout icons
            mApiHelperFunctions.defineLoadoutIcons(commaDelimitedLoadoutIconHashes);
            mApiHelperFunctions.setDefinitionsListener(loadoutIconDefinitionMap-> {
                //Define all of the loadout names
                mApiHelperFunctions.defineLoadoutNames(commaDelimitedLoadoutNameHashes);
                mApiHelperFunctions.setDefinitionsListener(loadoutNameDefinitionMap-> {
                    HashMap<Long, String> loadoutColorDefinitions = new HashMap<>();
                    HashMap<Long, String> loadoutIconDefinitions = new HashMap<>();
                    HashMap<Long, String> loadoutNameDefinitions = new HashMap<>();
                    try {
                        for (Map.Entry<Long, JSONObject> entry : loadoutColorDefinitionMap.entrySet()) {
                            long loadoutColorHash = entry.getKey();
                            JSONObject loadoutColorObject = entry.getValue();
                            String colorImagePath = loadoutColorObject.getString("colorImagePath");
                            loadoutColorDefinitions.put(loadoutColorHash, colorImagePath);
                        }

                        for (Map.Entry<Long, JSONObject> entry : loadoutIconDefinitionMap.entrySet()) {
                            long loadoutIconHash = entry.getKey();
                            JSONObject loadoutIconObject = entry.getValue();
                            String colorImagePath = loadoutIconObject.getString("iconImagePath");
                            loadoutIconDefinitions.put(loadoutIconHash, colorImagePath);
                        }

                        for (Map.Entry<Long, JSONObject> entry : loadoutNameDefinitionMap.entrySet()) {
                            long loadoutNameHash = entry.getKey();
                            JSONObject loadoutNameObject = entry.getValue();
                            String loadoutName = loadoutNameObject.getString("name");
                            loadoutNameDefinitions.put(loadoutNameHash, loadoutName);
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        Log.d("The Vault", "defineLoadouts - JSONException");
                        returnErrorForInGameLoadouts("json_exception", "174");
                    }
                    // This runs after the catch too, so after a JSON error the partial maps are
                    // still used. The listener can then get the error with code 174 followed by a
                    // success.
                    getLoadoutFullDefinitions(loadoutsMap, loadoutColorDefinitions, loadoutIconDefinitions, loadoutNameDefinitions);
                });
            });
        });
    }

    private void getLoadoutFullDefinitions(HashMap<String, ArrayList<LoadoutFullDefinition>> loadoutsMap, HashMap<Long, String> loadoutColorDefinitions, HashMap<Long, String> loadoutIconDefinitions, HashMap<Long, String> loadoutNameDefinitions) {
        //Needed to display loadouts images, name, etc.
        for(ArrayList<LoadoutFullDefinition> currentLoadoutsList : loadoutsMap.values()) {
            // Each loadout keeps its default icon and color paths and its "not_found" name unless
            // its hash is in the matching map. Placeholders with hash -1 match only if a map has a
            // -1 key.
            for(int i = 0; i < currentLoadoutsList.size(); i++) {
                LoadoutFullDefinition currentLoadoutDefinition = currentLoadoutsList.get(i);
                if(loadoutColorDefinitions != null) {
                    if(loadoutColorDefinitions.get(currentLoadoutDefinition.getColorHash()) != null) {
                        String currentLoadoutColorUrl = loadoutColorDefinitions.get(currentLoadoutDefinition.getColorHash());
                        currentLoadoutDefinition.setColorUrl(currentLoadoutColorUrl);
                    }
                }
                if(loadoutIconDefinitions != null) {
                    if(loadoutIconDefinitions.get(currentLoadoutDefinition.getIconHash()) != null) {
                        String currentLoadoutIconUrl = loadoutIconDefinitions.get(currentLoadoutDefinition.getIconHash());
                        currentLoadoutDefinition.setIconUrl(currentLoadoutIconUrl);
                    }
                }
                if(loadoutNameDefinitions != null) {
                    if(loadoutNameDefinitions.get(currentLoadoutDefinition.getNameHash()) != null) {
                        String currentLoadoutName = loadoutNameDefinitions.get(currentLoadoutDefinition.getNameHash());
                        currentLoadoutDefinition.setLoadoutName(currentLoadoutName);
                    }
                }
            }
        }

        // The success result also carries the three hash maps alongside the loadouts.
        InGameLoadoutsInfo inGameLoadoutsInfo = new InGameLoadoutsInfo("success", "", "", loadoutsMap, loadoutColorDefinitions, loadoutIconDefinitions, loadoutNameDefinitions);
        if(mInGameLoadoutsListener != null) {
            mInGameLoadoutsListener.onInGameLoadoutsReady(inGameLoadoutsInfo);
        }
    }

    /**
     * Sends EquipLoadout for one slot of one character after any needed token refresh.
     */
    public void equipLoadout(LoadoutFullDefinition loadoutFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeEquipLoadoutCall(loadoutFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - equipLoadout() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeEquipLoadoutCall(loadoutFullDefinition);
        }
    }

    private void makeEquipLoadoutCall(LoadoutFullDefinition loadoutFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        JSONObject params = new JSONObject();
        try {
            // Converts the 1-based loadoutIndex to the 0-based index sent to the API, so loadout 3
            // is sent as 2.
            params.put("loadoutIndex", loadoutFullDefinition.getLoadoutIndex()-1);
            params.put("characterId", loadoutFullDefinition.getCharacterId());
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Loadouts/EquipLoadout/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(new ActionResult("success", "", ""));
                    }
                }
                else
                {
                    Log.d("The Vault", "equipLoadout - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "175");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "equipLoadout - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "176");
            }
        }, error -> {
            Log.d("The Vault", "equipLoadout - onErrorResponse");
            error.printStackTrace();
            // Unlike the item writes, a network error here gives the result "error", with
            // "volley_error" as the description and no server message.
            returnErrorForActionResult("error", "volley_error", "177");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Sends SnapshotLoadout for the given slot after any needed token refresh. The result goes to
     * the action listener.
     */
    public void snapshotLoadout(LoadoutFullDefinition loadoutFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeSnapshotLoadoutCall(loadoutFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - snapshotLoadout() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeSnapshotLoadoutCall(loadoutFullDefinition);
        }
    }

    private void makeSnapshotLoadoutCall(LoadoutFullDefinition loadoutFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        JSONObject params = new JSONObject();
        try {
            params.put("loadoutIndex", loadoutFullDefinition.getLoadoutIndex()-1);
            params.put("characterId", loadoutFullDefinition.getCharacterId());
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
            // Placeholder slots carry -1 hashes, which are sent as they are.
            params.put("colorHash", loadoutFullDefinition.getColorHash());
            params.put("iconHash", loadoutFullDefinition.getIconHash());
            params.put("nameHash", loadoutFullDefinition.getNameHash());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Loadouts/SnapshotLoadout/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(new ActionResult("success", "", ""));
                    }
                }
                else
                {
                    Log.d("The Vault", "snapshotLoadout - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "180");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "snapshotLoadout - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "181");
            }
        }, error -> {
            Log.d("The Vault", "snapshotLoadout - onErrorResponse");
            error.printStackTrace();
            returnErrorForActionResult("error", "volley_error", "182");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Sends ClearLoadout for the given slot after any needed token refresh. Errors use codes 185
     * to 187.
     */
    public void deleteLoadout(LoadoutFullDefinition loadoutFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeDeleteLoadoutCall(loadoutFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - deleteLoadout() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeDeleteLoadoutCall(loadoutFullDefinition);
        }
    }

    private void makeDeleteLoadoutCall(LoadoutFullDefinition loadoutFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        JSONObject params = new JSONObject();
        try {
            params.put("loadoutIndex", loadoutFullDefinition.getLoadoutIndex()-1);
            params.put("characterId", loadoutFullDefinition.getCharacterId());
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Loadouts/ClearLoadout/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(new ActionResult("success", "", ""));
                    }
                }
                else
                {
                    Log.d("The Vault", "deleteLoadout - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "185");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "deleteLoadout - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "186");
            }
        }, error -> {
            Log.d("The Vault", "deleteLoadout - onErrorResponse");
            error.printStackTrace();
            returnErrorForActionResult("error", "volley_error", "187");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Sends the slot's color, icon and name hashes through UpdateLoadoutIdentifiers. It uses the
     * same codes, 185 to 187, as deleteLoadout, so only the log tag tells the two apart.
     */
    public void updateLoadoutIdentifiers(LoadoutFullDefinition loadoutFullDefinition) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeUpdateLoadoutIdentifiersCall(loadoutFullDefinition);
                }
                else {
                    Log.d("The Vault", "Authentication - updateLoadoutIdentifiers() token refresh failed.");
                    returnErrorForActionResult("error", actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeUpdateLoadoutIdentifiersCall(loadoutFullDefinition);
        }
    }

    private void makeUpdateLoadoutIdentifiersCall(LoadoutFullDefinition loadoutFullDefinition) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        JSONObject params = new JSONObject();
        try {
            params.put("loadoutIndex", loadoutFullDefinition.getLoadoutIndex()-1);
            params.put("characterId", loadoutFullDefinition.getCharacterId());
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
            params.put("colorHash", loadoutFullDefinition.getColorHash());
            params.put("iconHash", loadoutFullDefinition.getIconHash());
            params.put("nameHash", loadoutFullDefinition.getNameHash());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Loadouts/UpdateLoadoutIdentifiers/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    if(mActionResultListener != null) {
                        mActionResultListener.onActionResultReady(new ActionResult("success", "", ""));
                    }
                }
                else
                {
                    Log.d("The Vault", "updateLoadoutIdentifiers - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForActionResult("error", "error_status_not_success", "185");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "updateLoadoutIdentifiers - JSONException");
                e.printStackTrace();
                returnErrorForActionResult("error", "json_exception", "186");
            }
        }, error -> {
            Log.d("The Vault", "updateLoadoutIdentifiers - onErrorResponse");
            error.printStackTrace();
            returnErrorForActionResult("error", "volley_error", "187");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Moves the selected items to the character vaultCharacterHash one at a time and then, on the
     * character tab, equips those that arrived. Each step removes index 0 of
     * selectedItemsListClone and calls this method again, which rechecks the token, so the passed
     * list is emptied and itemsToEquip grows. Example: two profile-wide items that both transfer
     * leave an empty selection and two items to equip, followed by one EquipItems call.
     */
    public void transferAndEquipItems(ArrayList<ItemFullDefinition> selectedItemsListClone, ArrayList<ItemFullDefinition> itemsToEquip, String vaultCharacterHash, boolean isOnCharacterTab) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeTransferAndEquipItemsCall(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                }
                else {
                    Log.d("The Vault", "Authentication - transferAndEquipItems() token refresh failed.");
                    returnErrorForEquipAndTransfer(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeTransferAndEquipItemsCall(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
        }
    }

    /**
     * The only failure path of the batch flow. The description and code can both be empty when
     * nothing was moved.
     */
    private void returnErrorForEquipAndTransfer(String error, String locationCode) {
        String action_result = "error";
        ActionResult actionResult = new ActionResult(action_result, error, locationCode);
        if(mTransferAndEquipListener != null) {
            mTransferAndEquipListener.onTransferAndEquipCompleted(actionResult);
        }
    }

    private void makeTransferAndEquipItemsCall(ArrayList<ItemFullDefinition> selectedItemsListClone, ArrayList<ItemFullDefinition> itemsToEquip, String vaultCharacterHash, boolean isOnCharacterTab) {
        // The list is the work queue, and its head is the item being handled.
        if(selectedItemsListClone.size() > 0) {
            ItemFullDefinition currentItem = selectedItemsListClone.get(0);
            int transferStatus = currentItem.getTransferStatus();
            // Items with transfer status 1 need a replacement equipped first, which
            // findReplacementItem supplies. With no replacement, or when equipping it fails, the
            // item is dropped from the queue without being moved.
            if (transferStatus == 1) {
                ItemFullDefinition replacementItem = mCommonFunctions.findReplacementItem(currentItem);
                if(replacementItem != null)
                {
                    equipItem(replacementItem);
                    // This one-shot listener replaces any listener the caller set and clears
                    // itself before moving on, so the next step can install its own. The caller's
                    // ActionResultListener is not restored by this sequence.
                    setActionResultListener(ignored -> {
                        setActionResultListener(null);
                        String result = ignored.getResult();
                        if (result.equals("success")) {
                            // The replacement's local transfer status is updated before the
                            // selected item moves, using the same helper as the batch equip.
                            mCommonFunctions.updateItemTransferStatus(replacementItem);
                            transferSetItem(currentItem, selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                        } else {
                            selectedItemsListClone.remove(0);
                            transferAndEquipItems(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                        }
                    });
                }
                else
                {
                    selectedItemsListClone.remove(0);
                    transferAndEquipItems(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                }
            } else {
                transferSetItem(currentItem, selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
            }
        }
        else {
            // With the queue empty: on the character tab, the arrived items are equipped together;
            // elsewhere, success is reported without equipping. When no item arrived, an "error"
            // result with an empty description and code is sent.
            if(itemsToEquip.size() > 0) {
                if(isOnCharacterTab) {
                    equipMultipleItems(itemsToEquip, vaultCharacterHash);
                }
                else {
                    String action_result = "success";
                    ActionResult actionResult = new ActionResult(action_result, "", "");
                    if (mTransferAndEquipListener != null) {
                        mTransferAndEquipListener.onTransferAndEquipCompleted(actionResult);
                    }
                }
            }
            else
            {
                returnErrorForEquipAndTransfer("", "");
            }
        }
    }

    /**
     * Moves one item to vaultCharacterHash. An item on a character goes first to the vault and
     * then to the target, in two requests; a profile-wide item needs only one. Only a fully moved
     * item joins itemsToEquip, and any failure drops the item while the queue continues.
     */
    private void transferSetItem(ItemFullDefinition currentItem, ArrayList<ItemFullDefinition> selectedItemsListClone, ArrayList<ItemFullDefinition> itemsToEquip, String vaultCharacterHash, boolean isOnCharacterTab) {
        String currentItemCharacterId = currentItem.getCharacterId();
        //Check if the item is on a character. If it is, then transfer to the vault and then to another character.
        if (!currentItemCharacterId.equals("profileInventory")) {
            // The "vault" argument does not change the request: when transferToVault is true and
            // the item is on a character, makeTransferItemCall sends the item's own character.
            transferItem(currentItem, 1, "vault", true);
            setActionResultListener(ignored -> {
                setActionResultListener(null);
                String result = ignored.getResult();
                if(result.equals("success")) {
                    // The local maps are updated after each successful step, so a failure in the
                    // second step leaves the item recorded in the vault.
                    mCommonFunctions.updateMapAfterTransferForRegularItems(currentItem, "vault");
                    // With transferToVault false, makeTransferItemCall sends vaultCharacterHash as
                    // the characterId, whatever owner the item has on record.
                    transferItem(currentItem, 1, vaultCharacterHash, false);
                    setActionResultListener(ignoredII -> {
                        setActionResultListener(null);
                        String resultII = ignoredII.getResult();
                        if(resultII.equals("success")) {
                            mCommonFunctions.updateMapAfterTransferForRegularItems(currentItem, vaultCharacterHash);
                            itemsToEquip.add(currentItem);
                        }
                        selectedItemsListClone.remove(0);
                        transferAndEquipItems(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                    });
                }
                else {
                    selectedItemsListClone.remove(0);
                    transferAndEquipItems(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
                }
            });
        }
        else
        {
            // A profile-wide item is already in the vault, so a single transfer to the character
            // is enough.
            transferItem(currentItem, 1, vaultCharacterHash, false);
            setActionResultListener(ignored -> {
                setActionResultListener(null);
                String result = ignored.getResult();
                if (result.equals("success")) {
                    mCommonFunctions.updateMapAfterTransferForRegularItems(currentItem, vaultCharacterHash);
                    itemsToEquip.add(currentItem);
                }
                selectedItemsListClone.remove(0);
                transferAndEquipItems(selectedItemsListClone, itemsToEquip, vaultCharacterHash, isOnCharacterTab);
            });
        }
    }

    /**
     * Equips every arrived item on the target character with one request, after any needed token
     * refresh. Refresh failures go to the transfer-and-equip listener.
     */
    private void equipMultipleItems(ArrayList<ItemFullDefinition> itemsToEquip, String vaultCharacterHash) {
        if(mCommonFunctions.shouldRefreshAccessToken(mContext))
        {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                boolean success = actionResult.getResult().equals("success");
                if(success) {
                    makeEquipMultipleItemsCall(itemsToEquip, vaultCharacterHash);
                }
                else {
                    Log.d("The Vault", "Authentication - equipMultipleItems() token refresh failed.");
                    returnErrorForEquipAndTransfer(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        }
        else
        {
            makeEquipMultipleItemsCall(itemsToEquip, vaultCharacterHash);
        }
    }

    private void makeEquipMultipleItemsCall(ArrayList<ItemFullDefinition> itemsToEquip, String vaultCharacterHash) {
        RequestQueue requestQueue = LoginCalls.getRequestQueue(mContext);
        JSONObject params = new JSONObject();
        try {
            // The ids go in the order the transfers completed, which is the order of the original
            // selection minus any dropped items.
            params.put("itemIds", getEquipsArray(itemsToEquip));
            params.put("characterId", vaultCharacterHash);
            params.put("membershipType", mCommonFunctions.getMembershipType(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.bungie.net/Platform/Destiny2/Actions/Items/EquipItems/", params, response -> {
            try {
                String errorStatus = response.getString("ErrorStatus");
                if(errorStatus.equals("Success")) {
                    // Each equipResults entry is matched to its item by instance id. Only status 1
                    // updates the local transfer status; other statuses leave the item as it is.
                    HashMap<String, ItemFullDefinition> itemsToEquipMap = getEquipsMap(itemsToEquip);
                    boolean isOnActivity = false;
                    JSONObject responseObject = response.getJSONObject("Response");
                    JSONArray equipResultsArray = responseObject.getJSONArray("equipResults");
                    for(int i = 0; i < equipResultsArray.length(); i++) {
                        JSONObject currentEquipPair = equipResultsArray.getJSONObject(i);
                        String instanceId = currentEquipPair.getString("itemInstanceId");
                        int errorCode = currentEquipPair.getInt("equipStatus");
                        // A single entry with status 1671 turns the whole result into
                        // "player_in_activity" with code 190, even though items that did equip
                        // were already updated in this loop.
                        if(!isOnActivity) {
                            isOnActivity = (errorCode == 1671);
                        }

                        if(errorCode == 1) {
                            if(itemsToEquipMap.containsKey(instanceId)) {
                                ItemFullDefinition currentItem = itemsToEquipMap.get(instanceId);
                                mCommonFunctions.updateItemTransferStatus(currentItem);
                            }
                        }
                    }

                    if(isOnActivity) {
                        Log.d("The Vault", "equipMultipleItems - User is in activity.");
                        returnErrorForEquipAndTransfer("player_in_activity", "190");

                    }
                    else {
                        if (mTransferAndEquipListener != null) {
                            mTransferAndEquipListener.onTransferAndEquipCompleted(new ActionResult("success", "", ""));
                        }
                    }
                }
                else
                {
                    Log.d("The Vault", "equipMultipleItems - ErrorStatus is NOT success: " + errorStatus);
                    returnErrorForEquipAndTransfer("error_status_not_success", "191");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "equipMultipleItems - JSONException");
                e.printStackTrace();
                returnErrorForEquipAndTransfer("json_exception", "192");
            }
        }, error -> {
            Log.d("The Vault", "equipMultipleItems - onErrorResponse");
            error.printStackTrace();
            // Network errors here carry no server message and skip checkToLogError.
            returnErrorForEquipAndTransfer("volley_error", "193");
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Builds the JSON array of instance ids for EquipItems, in itemsToEquip order.
     */
    private JSONArray getEquipsArray(ArrayList<ItemFullDefinition> itemsToEquip) {
        JSONArray equipsArray = new JSONArray();
        for(int i = 0; i < itemsToEquip.size(); i++) {
            String currentInstanceId = itemsToEquip.get(i).getInstanceId();
            equipsArray.put(currentInstanceId);
        }

        return equipsArray;
    }

    /**
     * Indexes items by instance id so they can be matched to equipResults. If two items share an
     * id, the later one wins.
     */
    private HashMap<String, ItemFullDefinition> getEquipsMap(ArrayList<ItemFullDefinition> itemsToEquip) {
        HashMap<String, ItemFullDefinition> equipsMap = new HashMap<>();
        for(int i = 0; i < itemsToEquip.size(); i++) {
            ItemFullDefinition currentItem = itemsToEquip.get(i);
            String instanceId = currentItem.getInstanceId();
            equipsMap.put(instanceId, currentItem);
        }

        return equipsMap;
    }

    /**
     * Reads the timeout and backoff for a named kind of request and applies them with one retry. A
     * -1 from either getter falls back to 2500 ms or 1.0. With those values, Volley waits 2500 ms
     * on the first try and 2500 + 2500 × 1.0 = 5000 ms on the retry.
     */
    private void setRetryPolicy(JsonObjectRequest jsonObjectRequest, String timeoutKey, String backOffKey)
    {
        int timeout = mCommonFunctions.getTimeoutDuration(mContext, timeoutKey);
        float backOffMultiplier = mCommonFunctions.getBackOffMultiplier(mContext, backOffKey);
        if(timeout == -1) {
            timeout = 2500;
        }
        if(backOffMultiplier == -1) {
            backOffMultiplier = 1f;
        }
        Log.d("The Vault", "logSlowRequests inventoryCalls - timeout: " + timeout + " backOffMultiplier: " + backOffMultiplier);
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 1, backOffMultiplier);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
    }
}
