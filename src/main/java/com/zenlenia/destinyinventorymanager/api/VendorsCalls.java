/*
 * Fetches a character's vendor data from the Destiny 2 platform API with Volley and turns it into
 * display-ready item lists, which it delivers through two listener interfaces. getVendors loads
 * every vendor. It refreshes the access token when needed, requests sales, categories and currency
 * data, then chains definition lookups for vendors, items and buckets through ApiHelperFunctions
 * before building one flat list of title rows, category headers and items. getSingleVendor loads
 * one vendor with per-item instance, stat, objective, socket and plug data, and chains further
 * lookups for stats, objectives, sandbox perks, socket categories and stat groups. Some results go
 * into the shared DataStorage singleton rather than only to a listener, and a failure at any stage
 * is reported as an "error" result with a numeric code string.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ItemPreDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.NodeDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PlugInfo;
import com.zenlenia.destinyinventorymanager.dataModels.SingleVendorInfo;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.dataModels.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.dataModels.VendorDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.VendorsInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorsCalls {

    private final Context mContext;
    private final AuthenticationCalls mAuthenticationCalls;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Both flows run every definition stage through this one helper. Each stage registers a fresh
     * definitions listener on it right after starting its lookup.
     */
    private final ApiHelperFunctions mApiHelperFunctions;
    /**
     * Null until setVendorsListener is called. Each all-vendors result path checks for null and
     * drops the result when no listener is set.
     */
    private VendorsListener mVendorsListener;
    private SingleVendorListener mSingleVendorListener;
    /**
     * Process-wide store shared with other code. performPostDefinitionActions writes sub vendors
     * into it, and distributeDefinedItems writes single-vendor items into it.
     */
    private final DataStorage mDataStorage;

    /**
     * All helpers are built from the same context. mContext is kept so that membership data,
     * tokens and timeouts can be read when each request is built.
     */
    public VendorsCalls(Context context) {
        mContext = context;
        mAuthenticationCalls = new AuthenticationCalls(context);
        mApiHelperFunctions = new ApiHelperFunctions(context);
        mDataStorage = DataStorage.getInstance();
    }

    /**
     * Receives either a success VendorsInfo carrying the flat display list, or an error
     * VendorsInfo whose list and map fields are null.
     */
    public interface VendorsListener {
        void onVendorsReady(VendorsInfo vendorsInfo);
    }

    public void setVendorsListener(VendorsListener listener) {
        mVendorsListener = listener;
    }

    /**
     * On success this receives only a status and a character id. The defined items themselves are
     * read from DataStorage's vendor item component map.
     */
    public interface SingleVendorListener {
        void onSingleVendorReady(SingleVendorInfo singleVendorInfo);
    }

    public void setSingleVendorListener(SingleVendorListener listener) {
        mSingleVendorListener = listener;
    }

    /**
     * Entry point for the all-vendors flow. When the stored token needs refreshing, the request
     * waits until the refresh listener reports exactly "success". Any other refresh result is
     * passed on as an error with the refresh's own description and code. Without a refresh, the
     * request goes out at once.
     */
    public void getVendors(String characterID) {
        boolean shouldRefreshAccessToken = mCommonFunctions.shouldRefreshAccessToken(mContext);
        if (shouldRefreshAccessToken) {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(authenticationInfo -> {
                if (authenticationInfo.getResult().equals("success")) {
                    makeVendorsCall(characterID);
                } else {
                    Log.d("The Vault", "Authentication - getVendors() token refresh failed.");
                    returnErrorForVendors(authenticationInfo.getErrorDescription(), authenticationInfo.getErrorCode());
                }
            });
        } else {
            makeVendorsCall(characterID);
        }
    }

    /**
     * Builds an error VendorsInfo whose item list, currency map, names and section map are all
     * null, so a listener must check the status before using those fields. Codes used in this
     * flow: 200 for network errors, 201 for a non-success status, and 202 to 205 for JSON failures
     * at different stages.
     */
    private void returnErrorForVendors(String errorDescription, String errorCode) {
        VendorsInfo errorVendorsInfo = new VendorsInfo("error",
                errorDescription, errorCode,null,
                null, null, null);
        if (mVendorsListener != null) {
            mVendorsListener.onVendorsReady(errorVendorsInfo);
        }
    }

    private void makeVendorsCall(String characterId) {
        //Setting up the request
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        // Membership type and id are read from stored settings at call time, and characterId is
        // inserted as given. parseVendorsResponse reads the vendorGroups, vendors, categories,
        // sales and currencyLookups sections of the reply.
        String request_url = "https://www.bungie.net/Platform/Destiny2/"+mCommonFunctions.getMembershipType(mContext)+"/Profile/"+mCommonFunctions.getMembershipId(mContext)+"/Character/"+
                characterId+"/Vendors/?components=400,401,402,600";
        // The anonymous subclass only overrides getHeaders. Successful replies go straight to
        // parseVendorsResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                request_url,
                null,
                response -> parseVendorsResponse(response),
                error -> {
                    // On any Volley failure the error is passed to checkToLogError with code 200,
                    // and the listener receives volley_error/200. No partial data is returned.
                    Log.d("The Vault", "getVendors - onErrorResponse");
                    error.printStackTrace();
                    mCommonFunctions.checkToLogError(mContext, 4, error, "200");
                    returnErrorForVendors("volley_error", "200");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley prepares the request, so the bearer token is
                // whatever is stored at that moment, not when makeVendorsCall ran.
                Map<String, String> params = new HashMap<>();
                params.put("X-API-Key","YOUR_BUNGIE_API_KEY");
                params.put("Authorization","Bearer "+mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        // Timeout and backoff are attached before the request is queued, so the queued request
        // carries them.
        setRetryPolicy(jsonObjectRequest);
        queue.add(jsonObjectRequest);
    }

    /**
     * Parses the all-vendors reply in four passes: enabled vendor keys, group membership, currency
     * quantities, and the sale items of each vendor. It then requests vendor definitions and, when
     * they arrive, hands everything to defineItems. A missing required key throws JSONException,
     * which ends the flow with json_exception/202.
     */
    private void parseVendorsResponse(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            // Only the exact string "Success" passes. Any other ErrorStatus ends the flow with
            // code 201 before the Response body is read.
            if (errorStatus.equals("Success")) {
                // vendorsMap maps a vendor hash to its pre-definition items. itemHashes collects
                // every sold item hash and every cost currency hash, without duplicates, for one
                // batched definition lookup.
                HashMap<Long, ArrayList<ItemPreDefinition>> vendorsMap = new HashMap<>();
                ArrayList<Long> itemHashes = new ArrayList<>();

                JSONObject responseObject = response.getJSONObject("Response");
                JSONArray vendorGroupHashes = responseObject.getJSONObject("vendorGroups").
                        getJSONObject("data").getJSONArray("groups");
                JSONObject vendors = responseObject.getJSONObject("vendors").getJSONObject("data");

                // Keys stay strings because they also index the categories and sales objects
                // below. A vendor with no enabled flag counts as disabled and is skipped, and
                // non-object values are ignored.
                ArrayList<String> vendorHashes = new ArrayList<>();
                Iterator<String> vendorsKeys = vendors.keys();
                while (vendorsKeys.hasNext()) {
                    String vendorKey = vendorsKeys.next();
                    Object vendorValue = vendors.get(vendorKey);
                    if (vendorValue instanceof JSONObject) {
                        JSONObject vendor = (JSONObject) vendorValue;
                        if(vendor.optBoolean("enabled", false)) { //Filter out vendors that aren't currently available
                            vendorHashes.add(vendorKey);
                        }
                    }
                }

                // Group membership is tracked apart from the enabled set. A vendor can be enabled
                // yet in no group, and performPostDefinitionActions routes such vendors to
                // DataStorage as sub vendors instead of the main list.
                ArrayList<Long> vendorHashesCallList = new ArrayList<>();
                //Collecting the hashes of all vendors that belong to a vendor group:
                for (int i = 0; i < vendorGroupHashes.length(); i++) {
                    JSONArray groupVendorHashes = vendorGroupHashes.getJSONObject(i).getJSONArray("vendorHashes");
                    for (int j = 0; j < groupVendorHashes.length(); j++) {
                        // Entries go through toString, so numeric and string JSON values both
                        // parse. A non-numeric entry throws NumberFormatException, which is not
                        // caught in this method.
                        vendorHashesCallList.add(Long.parseLong(groupVendorHashes.get(j).toString()));
                    }
                }

                // On a JSON failure this still returns whatever quantities it read before the
                // failure, and parsing carries on.
                HashMap<Long, Integer> currencyQuantities = getCurrencyQuantitiesMap(responseObject);

                JSONObject categoriesTypeVendors = responseObject.getJSONObject("categories").getJSONObject("data");
                JSONObject salesTypeVendors = responseObject.getJSONObject("sales").getJSONObject("data");
                for (int i = 0; i < vendorHashes.size(); i++) { //Iterating through each vendor
                    String vendorHash = vendorHashes.get(i);
                    // Only enabled vendors that have a categories entry get a vendorsMap entry.
                    // Such a vendor must also have a sales entry with saleItems, or getJSONObject
                    // throws and the whole parse fails with 202.
                    if (categoriesTypeVendors.optJSONObject(vendorHash) != null) {
                        JSONArray itemCategories = categoriesTypeVendors.getJSONObject(vendorHash).getJSONArray("categories");
                        JSONObject saleItems = salesTypeVendors.getJSONObject(vendorHash).getJSONObject("saleItems");
                        ArrayList<ItemPreDefinition> vendorItems = new ArrayList<>();
                        for (int j = 0; j < itemCategories.length(); j++) {
                            // displayCategoryIndex points into the vendor definition's
                            // displayCategories array. performPostDefinitionActions uses it to
                            // look up the header name.
                            int displayCategoryIndex = itemCategories.getJSONObject(j).getInt("displayCategoryIndex");
                            JSONArray items = itemCategories.getJSONObject(j).getJSONArray("itemIndexes");
                            for (int k = 0; k < items.length(); k++) { //Iterating through each item for each vendor
                                // Item indexes are vendor-local sale slots and also the keys of
                                // saleItems, so an index with no matching sale item throws and
                                // ends the parse.
                                String itemIndex = items.get(k).toString();
                                JSONObject item = saleItems.getJSONObject(itemIndex);
                                ItemPreDefinition tempItem = getItemPreDefinition(item, itemIndex, displayCategoryIndex, vendorHash, itemHashes);
                                // A null result means this one sale item failed to parse. It is
                                // dropped, and the rest of the vendor goes on.
                                if (tempItem != null) {
                                    vendorItems.add(tempItem);
                                }
                            }
                        }
                        // A vendor with zero categories still gets an entry with an empty list.
                        // Later it produces only a title row.
                        vendorsMap.put(Long.parseLong(vendorHash), vendorItems);
                    }
                }

                // Joins the enabled vendor keys with ", " for the definition lookup. For example,
                // keys 100, 200 and 300 give "100, 200, 300", with no separator after the last
                // key.
                StringBuilder hashesString = new StringBuilder();
                for (int i = 0; i < vendorHashes.size(); i++) {
                    String hash = vendorHashes.get(i);
                    if (i != vendorHashes.size() - 1) { //Not the last element
                        hashesString.append(hash).append(", ");
                    } else {
                        hashesString.append(hash);
                    }
                }

                // The callback turns the raw vendor definitions into VendorDefinition objects with
                // getVendorsMap, then continues with defineItems. The maps built above travel
                // along through lambda capture.
                mApiHelperFunctions.defineVendors(hashesString);
                mApiHelperFunctions.setDefinitionsListener(jsonObjects ->
                        defineItems(vendorsMap, currencyQuantities, itemHashes,
                                getVendorsMap(jsonObjects), vendorHashesCallList));
            } else {
                Log.d("The Vault", "getVendors - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForVendors("error_status_not_success", "201");
            }
        } catch (JSONException e) {
            // The exception is recorded to Crashlytics whether or not a listener is attached.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getVendors - JSONException");
            e.printStackTrace();
            returnErrorForVendors("json_exception", "202");
        }
    }

    /**
     * Reads the itemQuantities object, keyed by currency item hash as a string, into a map from
     * hash to owned quantity. The map goes unchanged into the success VendorsInfo. If the section
     * is missing, the 203 error goes to the listener, but an empty or partial map is still
     * returned and parsing continues.
     */
    private HashMap<Long, Integer> getCurrencyQuantitiesMap(JSONObject responseObject) {
        HashMap<Long, Integer> currencyQuantities = new HashMap<>();
        try {
            JSONObject quantitiesContainer = responseObject.getJSONObject("currencyLookups")
                    .getJSONObject("data").getJSONObject("itemQuantities");
            Iterator<String> quantitiesKeys = quantitiesContainer.keys();
            while (quantitiesKeys.hasNext()) {
                String quantityKey = quantitiesKeys.next();
                Integer quantityValue = quantitiesContainer.getInt(quantityKey);
                // A key that is not a decimal long throws NumberFormatException, which this catch
                // does not handle.
                currencyQuantities.put(Long.parseLong(quantityKey), quantityValue);
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getCurrencyQuantitiesMap - JSONException");
            e.printStackTrace();
            returnErrorForVendors("json_exception", "203");
        }
        return currencyQuantities;
    }

    //Saving the hashes and indexes of the failure indexes to use for definition in the Database calls later:
    private ItemPreDefinition getItemPreDefinition(JSONObject item, String itemIndex, int displayCategoryIndex, String vendorHash,
                                                   ArrayList<Long> itemHashes) {
        // Builds a minimal pre-definition for one sale item. Only the hash, sale index, vendor
        // hash, display category, costs and failure indexes hold real values. Every numeric stat
        // field is -1, and the stat, plug and objective collections are empty, because this reply
        // carries no item components. Costs carry "not_found" as their name until definitions fill
        // them in.
        try {
            ArrayList<VendorCurrencyInfo> costsList = new ArrayList<>();
            ArrayList<String> failureIndexesList = new ArrayList<>();
            long itemHash = item.getLong("itemHash");
            // itemHashes is shared across all vendors, and the contains check keeps it unique. For
            // example, two vendors selling the same item add its hash only once. The check is a
            // linear scan.
            if (!itemHashes.contains(itemHash)) {
                itemHashes.add(itemHash);
            }

            //Filling the costs list:
            JSONArray costs = item.getJSONArray("costs");
            // Each cost's currency hash is also queued for definition, so that its name and icon
            // can be resolved in the same item lookup.
            if (costs.length() > 0) {
                for (int i = 0; i < costs.length(); i++) {
                    JSONObject cost = costs.getJSONObject(i);
                    long costItemHash = cost.getLong("itemHash");
                    int costQuantity = cost.getInt("quantity");
                    if (!itemHashes.contains(costItemHash)) {
                        itemHashes.add(costItemHash);
                    }
                    VendorCurrencyInfo tempCurrencyInfo = new VendorCurrencyInfo(costItemHash,
                            "not_found", costQuantity);
                    costsList.add(tempCurrencyInfo);
                }
            }

            //Filling the failure indexes list:
            JSONArray failureIndexes = item.getJSONArray("failureIndexes");
            // Failure indexes stay strings because defineFailureIndexes later matches them against
            // the string keys "0", "1" and so on in the vendor's failureStringsMap.
            if(failureIndexes.length() > 0) {
                for (int i = 0; i < failureIndexes.length(); i++) {
                    failureIndexesList.add(failureIndexes.getString(i));
                }
            }
            return new ItemPreDefinition(itemHash, -1,-1,
                    -1, itemIndex, vendorHash, -1,-1,-1,-1,
                    -1,-1,-1, -1, -1,-1,
                    -1, displayCategoryIndex, -1, false, new HashMap<>(),
                    new ArrayList<>(), new HashMap<>(), new ArrayList<>(),
                    new HashMap<>(), costsList, failureIndexesList);
        } catch (JSONException e) {
            // A missing itemHash, costs, failureIndexes or cost field drops just this item. Hashes
            // already added to itemHashes before the throw stay in the list.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    //Getting names and icons of the items via API calls:
    private void defineItems(HashMap<Long, ArrayList<ItemPreDefinition>> vendorsMap, HashMap<Long, Integer> currencyQuantities,
                             ArrayList<Long> itemHashes, HashMap<Long, VendorDefinition> vendorDefinitions, ArrayList<Long> vendorHashes) {
        //Need to make a call to get the information for these item hashes:
        StringBuilder hashesString = new StringBuilder();
        // Same join as for vendor keys: [11, 22] becomes "11, 22". The list includes currency
        // hashes, so cost items get definitions too.
        for (int i = 0; i < itemHashes.size(); i++) {
            long hash = itemHashes.get(i);
            if (i != itemHashes.size() - 1) { //Not the last element
                hashesString.append(hash).append(", ");
            } else {
                hashesString.append(hash);
            }
        }

        //Getting the bucket hash for each item:
        mApiHelperFunctions.defineItems(hashesString);
        // Stage one delivers item definitions keyed by hash. Bucket hashes are gathered from them,
        // stage two fetches the bucket definitions, and full items are built only after both have
        // arrived.
        mApiHelperFunctions.setDefinitionsListener(jsonObjects -> {
            ArrayList<Long> bucketHashes = new ArrayList<>();
            HashMap<Long, Long> itemBucketHashes = new HashMap<>();
            // Fills bucketHashes (unique) and itemBucketHashes (item to bucket) in place. Both
            // lists are read by the stages below.
            getBucketHashes(jsonObjects, itemHashes, bucketHashes, itemBucketHashes);
            StringBuilder bucketHashesString = new StringBuilder();
            for (int i = 0; i < bucketHashes.size(); i++) {
                long bucketHash = bucketHashes.get(i);
                if (i != bucketHashes.size() - 1) { //Not the last element
                    bucketHashesString.append(bucketHash).append(", ");
                } else {
                    bucketHashesString.append(bucketHash);
                }
            }

            //Getting the bucket definitions:
            mApiHelperFunctions.defineBuckets(bucketHashesString);
            // Final stage. It builds full items per vendor and keeps every vendor key of
            // vendorsMap, even when none of that vendor's items define.
            mApiHelperFunctions.setDefinitionsListener(bucketJsons -> {
                HashMap<Long, ArrayList<ItemFullDefinition>> fullVendorsMap = new HashMap<>();
                for (Map.Entry<Long, ArrayList<ItemPreDefinition>> vendorEntry : vendorsMap.entrySet()) {
                    long vendorHash = vendorEntry.getKey();
                    ArrayList<ItemPreDefinition> vendorItems = vendorEntry.getValue();
                    fullVendorsMap.put(vendorHash, new ArrayList<>());
                    for (int i = 0; i < vendorItems.size(); i++) {
                        ItemPreDefinition item = vendorItems.get(i);
                        // The bucket hash comes from the map filled in stage one, looked up by
                        // item hash.
                        item.setBucketHash(itemBucketHashes.get(item.getItemHash()));

                        //Filling in more information to the new item:
                        ItemFullDefinition tempItemFull = mApiHelperFunctions.getItemFullInfo(
                                jsonObjects,
                                bucketJsons,
                                new HashMap<>(),
                                new HashMap<>(),
                                null,
                                item);
                        // A null full item is skipped. The stat and objective maps passed in are
                        // empty, because this flow fetches no stat or objective definitions.
                        if (tempItemFull != null) {
                            fullVendorsMap.get(vendorHash).add(tempItemFull);
                        }
                    }
                }
                // Vendor definitions, currency quantities and group hashes captured in
                // parseVendorsResponse are passed through unchanged.
                performPostDefinitionActions(fullVendorsMap, vendorDefinitions, currencyQuantities, vendorHashes);
            } );
        });
    }

    /**
     * Walks itemHashes in order and reads inventory.bucketTypeHash from each definition. An item
     * whose definition lacks the inventory block is reported as json_exception/204 and left out of
     * itemBucketHashes, and the loop moves on to the next item. Both flows use this method.
     */
    private void getBucketHashes(HashMap<Long, JSONObject> jsonObjects, ArrayList<Long> itemHashes,
                                 ArrayList<Long> bucketHashes, HashMap<Long, Long> itemBucketHashes) {
        for (int i = 0; i < itemHashes.size(); i++) {
            long itemHash = itemHashes.get(i);
            JSONObject jsonObject = jsonObjects.get(itemHash);
            try {
                JSONObject inventory = jsonObject.getJSONObject("inventory");
                long bucketHash = inventory.getLong("bucketTypeHash");
                if (!bucketHashes.contains(bucketHash)) {
                    bucketHashes.add(bucketHash);
                }
                itemBucketHashes.put(itemHash, bucketHash);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "getBucketHashes - JSONException");
                e.printStackTrace();
                returnErrorForVendors("json_exception","204");
            }
        }
    }

    /**
     * Turns raw vendor definitions into VendorDefinition objects keyed by vendor hash. Icons fall
     * back to a missing-icon path and texts to "not_found". displayCategories become an
     * index-to-name map in array order, which is what displayCategoryIndex refers to.
     * failureStrings become a string-index-to-text map; for example ["", "text"] maps "0" to ""
     * and "1" to "text".
     */
    private HashMap<Long, VendorDefinition> getVendorsMap(HashMap<Long, JSONObject> jsonObjects) {
        HashMap<Long, VendorDefinition> vendorsMap = new HashMap<>();
        for (Map.Entry<Long, JSONObject> entry : jsonObjects.entrySet()) {
            try {
                Long vendorHash = entry.getKey();
                JSONObject vendorDefinition = entry.getValue();

                JSONObject displayProperties = vendorDefinition.getJSONObject("displayProperties");
                String largeIcon = displayProperties.optString("largeIcon","/img/misc/missing_icon.png");
                String mapIcon = displayProperties.optString("mapIcon","/img/misc/missing_icon.png");
                String vendorName = displayProperties.optString("name", "not_found");
                String subtitle = displayProperties.optString("subtitle", "not_found");
                HashMap<Integer, String> displayCategoriesMap = new HashMap<>();
                JSONArray displayCategories = vendorDefinition.getJSONArray("displayCategories");
                for (int i = 0; i < displayCategories.length(); i++) {
                    JSONObject category = displayCategories.getJSONObject(i);
                    String categoryName = category.getJSONObject("displayProperties").optString("name","not_found");
                    displayCategoriesMap.put(i, categoryName);
                }
                HashMap<String, String> failureStringsMap = new HashMap<>();
                JSONArray failureStrings = vendorDefinition.getJSONArray("failureStrings");
                for (int i = 0; i < failureStrings.length(); i++) {
                    failureStringsMap.put(String.valueOf(i), failureStrings.getString(i));
                }
                VendorDefinition tempDefinition = new VendorDefinition(largeIcon,
                        mapIcon, vendorName, subtitle,
                        vendorHash, displayCategoriesMap, failureStringsMap);
                vendorsMap.put(vendorHash, tempDefinition);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("The Vault", "getVendorsMap - JSONException");
                e.printStackTrace();
                returnErrorForVendors("json_exception","205");
            }
        }
        return vendorsMap;
    }

    /**
     * Turns the per-vendor item lists into one display list. For each defined vendor it resolves
     * failure texts, groups items under category header rows, and rewrites the vendor's own list
     * as a title row followed by headers and items. Vendors are then visited in name order: group
     * vendors are appended to allVendorItems with their start positions recorded, and the rest go
     * to DataStorage as sub vendors. Finally the success result is sent.
     */
    private void performPostDefinitionActions(HashMap<Long, ArrayList<ItemFullDefinition>> fullVendorsMap, HashMap<Long, VendorDefinition> vendorDefinitions,
                                              HashMap<Long, Integer> currencyQuantities, ArrayList<Long> vendorHashes) {
        ArrayList<ItemFullDefinition> allVendorItems = new ArrayList<>();
        ArrayList<VendorDefinition> vendorDefinitionsList = new ArrayList<>();
        ArrayList<String> vendorNames = new ArrayList<>();
        // Maps a vendor's title, the item name of its title row, to the index where that vendor
        // starts in allVendorItems.
        HashMap<String, Integer> sectionIndexesMap = new HashMap<>();
        // Reassigned for each vendor before its items are processed, so every item's failure
        // indexes resolve against its own vendor's strings.
        HashMap<String, String> failureStringsMap = new HashMap<>();
        HashMap<Long, ArrayList<ItemFullDefinition>> subVendorsMap = new HashMap<>();
        // The iteration order of fullVendorsMap does not affect the output, because the name sort
        // below decides the display order.
        for(Map.Entry<Long, ArrayList<ItemFullDefinition>> vendorEntry : fullVendorsMap.entrySet()) {
            long vendorHash = vendorEntry.getKey();
            ArrayList<ItemFullDefinition> vendorItems = vendorEntry.getValue();
            if (vendorDefinitions.get(vendorHash) == null) { //Vendors without a definition are not listed
                continue;
            }

            //Adding full vendor definition for the vendorDefinition variable so that the general information for each vendor can be displayed:
            if (vendorDefinitions.get(vendorHash) != null) {
                // Added before the group check, so sub vendors are sorted along with group
                // vendors.
                vendorDefinitionsList.add(vendorDefinitions.get(vendorHash));
                //Only vendors that belong to a vendor group are listed by name:
                if (vendorHashes.contains(vendorHash)) {
                    vendorNames.add(vendorDefinitions.get(vendorHash).getVendorName());
                }
                failureStringsMap = vendorDefinitions.get(vendorHash).getFailureStringsMap();
            }

            HashMap<Integer, ArrayList<ItemFullDefinition>> categoriesMap = new HashMap<>();
            for (int i = 0; i < vendorItems.size(); i++) {
                ItemFullDefinition vendorItem = vendorItems.get(i);
                // Replaces the item's index list with texts before grouping.
                defineFailureIndexes(vendorItem, failureStringsMap);
                int categoryIndex = vendorItem.getDisplayCategoryIndex();
                // The first item of a category creates that category's list: a header row
                // (viewType 1) carrying the category name in bucketName, then the item. Later
                // items of the same category are appended.
                if (categoriesMap.get(categoryIndex) == null) { //Category index doesn't exist, creating a new item at this index.
                    ArrayList<ItemFullDefinition> items = new ArrayList<>();
                    // The lazy pattern strips each "({...})" group. For example, "Bounties ({12})"
                    // becomes "Bounties " and keeps its trailing space.
                    String categoryName = vendorDefinitions.get(vendorHash).getDisplayCategoriesMap().get(categoryIndex).
                            replaceAll("\\(\\{.*?\\}\\)", ""); //Removing any counts that might be in a category title
                    ItemFullDefinition categoryTitle = mCommonFunctions.getPlaceholderItem();
                    categoryTitle.setViewType(1);
                    categoryTitle.setDisplayCategoryIndex(categoryIndex);
                    categoryTitle.setBucketName(categoryName);
                    items.add(categoryTitle);
                    items.add(vendorItem);
                    categoriesMap.put(categoryIndex, items);
                } else {
                    categoriesMap.get(categoryIndex).add(vendorItem);
                }
            }

            //Clearing the list so it can be refilled in display order:
            vendorItems.clear();

            //Adding the vendor title for the vendor and the categories for each item:
            VendorDefinition vendorDefinition = vendorDefinitions.get(vendorHash);
            // Title row (viewType 0): vendor hash in itemHash, name as item name, subtitle as
            // description, map icon as icon, and large icon in the emblem background field.
            ItemFullDefinition tempVendorDefinition = mCommonFunctions.getPlaceholderItem();
            tempVendorDefinition.setViewType(0);
            tempVendorDefinition.setItemHash(vendorHash);
            tempVendorDefinition.setItemName(vendorDefinition.getVendorName());
            tempVendorDefinition.setDescription(vendorDefinition.getSubtitle());
            tempVendorDefinition.setIconUrl(vendorDefinition.getMapIconUrl());
            tempVendorDefinition.setEmblemJustBackground(vendorDefinition.getLargeIconUrl());
            // The list inside fullVendorsMap is edited in place, so the sorting pass below reads
            // these rebuilt lists.
            vendorItems.add(tempVendorDefinition);

            // Categories come out in HashMap order, which need not follow the display index. Each
            // category list starts with its header row, so items.get(0) is always the header.
            for (ArrayList<ItemFullDefinition> items : categoriesMap.values()) { //Iterating through the categories:
                // For the vendor with this hash, categories whose header name is exactly "Armor"
                // are left out. The comparison is case sensitive and uses the name after the regex
                // above has run.
                if (vendorHash == 69482069) {
                    if (!items.get(0).getBucketName().equals("Armor")) {
                        vendorItems.addAll(items);
                    }
                } else {
                    vendorItems.addAll(items);
                }
            }
        }

        //Sorting the list of vendorDefinitions so that it can be used to create the logical list for full vendor definitions:
        vendorDefinitionsList.sort(Comparator.comparing(VendorDefinition::getVendorName));
        //Using the list of sorted vendors to add each vendor to the fullVendorsMap in a logical sequence:
        for (int i = 0; i < vendorDefinitionsList.size(); i++) {
            long vendorHash = vendorDefinitionsList.get(i).getVendorHash();
            ArrayList<ItemFullDefinition> vendorItems = fullVendorsMap.get(vendorDefinitionsList.get(i).getVendorHash());
            // Each list that reaches this point starts with its title row.
            if (vendorItems != null && !vendorItems.isEmpty()) {
                if (vendorHashes.contains(vendorHash)) {
                    // The title row's item name is the section key, and the current size of
                    // allVendorItems is that vendor's start index. For example, if the first group
                    // vendor has a title, two headers and five items (8 rows), the second group
                    // vendor starts at index 8.
                    sectionIndexesMap.put(vendorItems.get(0).getItemName(), allVendorItems.size());
                    allVendorItems.addAll(vendorItems);
                } else {
                    //Vendors outside the vendor groups are kept as sub vendors in DataStorage:
                    subVendorsMap.put(vendorHash, vendorItems);
                    // The stored map is cleared and refilled from subVendorsMap, which holds every
                    // sub vendor seen so far in this pass. After the loop, DataStorage therefore
                    // holds exactly this reply's sub vendors. If there are none, the stored map
                    // keeps its previous contents.
                    if (mDataStorage.getSubVendorsMap() == null) { //Map is empty:
                        mDataStorage.setSubVendorsMap(new HashMap<>());
                    } else { //Map is not empty:
                        mDataStorage.getSubVendorsMap().clear();
                    }
                    mDataStorage.getSubVendorsMap().putAll(subVendorsMap);
                }
            }
        }

        //Removing duplicates:
        vendorNames = new ArrayList<>(new HashSet<>(vendorNames));
        // vendorNames passed through a HashSet, so its order is unrelated to the sorted list, and
        // two vendors with the same name yield one entry.
        VendorsInfo vendorsInfo = new VendorsInfo("success",
                "", "", allVendorItems,
                currencyQuantities, vendorNames, sectionIndexesMap);
        if (mVendorsListener != null) {
            mVendorsListener.onVendorsReady(vendorsInfo);
        }
    }

    /**
     * Swaps an item's failure index strings for the matching texts from its vendor's
     * failureStringsMap and drops empty texts. For example, indexes ["0", "2"] with strings {"0":
     * "", "2": "Sold out"} give ["Sold out"]. A null index list becomes an empty list.
     */
    private void defineFailureIndexes(ItemFullDefinition vendorItem, HashMap<String, String> failureStringsMap) {
        ArrayList<String> failureIndexesList = vendorItem.getFailureIndexesList();
        ArrayList<String> definedFailureIndexesList = new ArrayList<>();
        if (failureIndexesList != null) {
            for (int i = 0; i < failureIndexesList.size(); i++) {
                String index = failureIndexesList.get(i);
                String failureItemString = failureStringsMap.get(index);
                // Empty failure texts are dropped, so an item can end up with fewer texts than it
                // had indexes.
                if (!failureItemString.equals("")) {
                    definedFailureIndexesList.add(failureItemString);
                }
            }
        }
        //Setting the actual strings to the item instead of the indexes:
        vendorItem.setFailureIndexesList(definedFailureIndexesList);
    }

    //Getting single vendors:
    public void getSingleVendor(String characterId, String vendorHash) {
        // Same refresh-then-call pattern as getVendors, but every result goes to the single-vendor
        // listener.
        boolean shouldRefreshAccessToken = mCommonFunctions.shouldRefreshAccessToken(mContext);
        if (shouldRefreshAccessToken) { //Need to refresh the access token
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(authenticationInfo -> {
                if (authenticationInfo.getResult().equals("success")) {
                    makeSingleVendorCall(characterId, vendorHash);
                } else {
                    Log.d("The Vault", "Authentication - getSingleVendor() token refresh failed.");
                    returnErrorForSingleVendor(authenticationInfo.getErrorDescription(), authenticationInfo.getErrorCode());
                }
            });
        } else {
            makeSingleVendorCall(characterId, vendorHash);
        }
    }

    private void returnErrorForSingleVendor(String errorDescription, String errorCode) {
        // The error result carries "not_found" as its character id, so listeners should check the
        // status first.
        SingleVendorInfo singleVendorInfo = new SingleVendorInfo("error", errorDescription, errorCode, "not_found");
        if (mSingleVendorListener != null) {
            mSingleVendorListener.onSingleVendorReady(singleVendorInfo);
        }
    }

    private void makeSingleVendorCall(String characterId, String vendorHash) {
        //Setting up the request
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        // Targets one vendor and asks for more components than the all-vendors call.
        // parseSingleVendorResponse reads vendor, categories, sales and the itemComponents
        // sections instances, stats, plugObjectives, sockets and reusablePlugs.
        String request_url = "https://www.bungie.net/Platform/Destiny2/"+mCommonFunctions.
                getMembershipType(mContext)+"/Profile/"+mCommonFunctions.getMembershipId(mContext)+
                "/Character/"+characterId+"/Vendors/"+vendorHash+"/?components=400,401,402,300,304,305,309,310,600";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                request_url,
                null,
                response -> parseSingleVendorResponse(response),
                error -> {
                    Log.d("The Vault", "getSingleVendor - onErrorResponse");
                    error.printStackTrace();
                    // Network errors use code 210 both for logging and for the listener.
                    mCommonFunctions.checkToLogError(mContext, 4, error, "210");
                    returnErrorForSingleVendor("volley_error", "210");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("X-API-Key","YOUR_BUNGIE_API_KEY");
                params.put("Authorization","Bearer "+ mCommonFunctions.getAccessToken(mContext));
                return params;
            }
        };
        setRetryPolicy(jsonObjectRequest);
        queue.add(jsonObjectRequest);
    }

    /**
     * Parses one vendor's sales into pre-definitions with full component data. Three shared lists
     * collect item hashes (including cost currencies and plugs), stat hashes and objective hashes
     * for the batched lookups in defineItemsForSingleVendor. A non-success status gives 211 and a
     * JSON failure gives 212.
     */
    private void parseSingleVendorResponse(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            if (errorStatus.equals("Success")) {
                ArrayList<Long> itemHashes = new ArrayList<>();
                ArrayList<String> statHashes = new ArrayList<>();
                ArrayList<Long> objectiveHashes = new ArrayList<>();
                JSONObject responseObject = response.getJSONObject("Response");
                // The vendor hash is kept as a string and copied onto every item.
                String vendorHash = responseObject.getJSONObject("vendor").getJSONObject("data").getString("vendorHash");
                JSONArray itemCategories = responseObject.getJSONObject("categories").getJSONObject("data").getJSONArray("categories");
                // Here sales.data is the index-to-sale map itself, unlike the all-vendors reply,
                // where it is nested per vendor under saleItems.
                JSONObject saleItems = responseObject.getJSONObject("sales").getJSONObject("data");
                // Each itemComponents section is keyed by the same sale index as the sales map,
                // which ties instance, stat, objective and socket data to each sale.
                JSONObject itemComponents = responseObject.getJSONObject("itemComponents");
                ArrayList<ItemPreDefinition> preDefinitionList = new ArrayList<>();
                for (int i= 0; i < itemCategories.length(); i++) { //Iterating through each category
                    int displayCategoryIndex = itemCategories.getJSONObject(i).getInt("displayCategoryIndex");
                    JSONArray items = itemCategories.getJSONObject(i).getJSONArray("itemIndexes");
                    for (int j = 0; j < items.length(); j++) { //Iterating through each item for each vendor
                        String itemIndex = items.get(j).toString();
                        // A category index with no sale entry throws here and ends the whole parse
                        // with 212.
                        JSONObject item = saleItems.getJSONObject(itemIndex);
                        ItemPreDefinition tempPreDefinition = getItemPreDefinitionForSingleVendor(item, itemComponents, vendorHash, itemIndex,
                                displayCategoryIndex, itemHashes, statHashes, objectiveHashes);
                        if (tempPreDefinition != null) {
                            preDefinitionList.add(tempPreDefinition);
                        }
                    }
                }
                // Items that failed to parse are missing from preDefinitionList, but hashes they
                // added before failing remain in the lookup lists.
                defineItemsForSingleVendor(preDefinitionList, itemHashes, statHashes, objectiveHashes);
            } else {
                Log.d("The Vault", "getSingleVendor - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForSingleVendor("error_status_not_success", "211");
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getSingleVendor - JSONException");
            e.printStackTrace();
            returnErrorForSingleVendor("json_exception", "212");
        }
    }

    /**
     * Builds a pre-definition from one sale item plus its components, looked up by itemIndex.
     * Costs and failure indexes are read as in getItemPreDefinition. Each component section is
     * optional; when it is absent, its defaults stay: -1 for instance values and empty stat,
     * objective, socket and plug collections. Required keys inside a section that is present still
     * throw, dropping the item.
     */
    private ItemPreDefinition getItemPreDefinitionForSingleVendor(JSONObject item, JSONObject itemComponents, String vendorHash, String itemIndex,
                                                                  int displayCategoryIndex, ArrayList<Long> itemHashes, ArrayList<String> statHashes,
                                                                  ArrayList<Long> objectiveHashes) {
        try {
            ArrayList<VendorCurrencyInfo> costsList = new ArrayList<>();
            ArrayList<String> failureIndexesList = new ArrayList<>();
            HashMap<String, StatInfo> statsMap = new HashMap<>();
            HashMap<Long, ArrayList<ObjectiveInfo>> objectivesPerPlugMap = new HashMap<>();
            ArrayList<PlugInfo> socketsList = new ArrayList<>();
            HashMap<Integer, ArrayList<PlugInfo>> reusablePlugsMap = new HashMap<>();

            //Basic information:
            long itemHash = item.getLong("itemHash");

            // itemHashes also receives plug hashes from the sockets and reusable plugs below, so
            // plug definitions come back in the same item lookup as the sold items.
            if (!itemHashes.contains(itemHash)) {
                itemHashes.add(itemHash);
            }

            //Filling the costs list:
            JSONArray costs = item.getJSONArray("costs");
            if (costs.length() > 0) {
                for (int i = 0; i < costs.length(); i++) {
                    JSONObject cost = costs.getJSONObject(i);
                    long costItemHash = cost.getLong("itemHash");
                    int costQuantity = cost.getInt("quantity");
                    if (!itemHashes.contains(costItemHash)) {
                        itemHashes.add(costItemHash);
                    }
                    VendorCurrencyInfo tempCurrencyInfo = new VendorCurrencyInfo(costItemHash,
                            "not_found", costQuantity);
                    costsList.add(tempCurrencyInfo);
                }
            }

            //Filling the failure indexes list:
            JSONArray failureIndexes = item.getJSONArray("failureIndexes");
            if(failureIndexes.length() > 0) {
                for (int i = 0; i < failureIndexes.length(); i++) {
                    failureIndexesList.add(failureIndexes.getString(i));
                }
            }

            //Filling instance information:
            int primaryStat = -1, damageType = -1, gearTier = -1, energyType = -1,
                    energyCapacity = -1, energyUsed = -1, energyUnused = -1;
            // Instance values stay -1 unless the instances section has an entry for this sale
            // index.
            JSONObject instances = itemComponents.optJSONObject("instances");
            if (instances != null) {
                JSONObject instancesData = instances.optJSONObject("data");
                if (instancesData != null) {
                    JSONObject instance = instancesData.optJSONObject(itemIndex);
                    if (instance != null) {
                        damageType = instance.optInt("damageType", -1);
                        // gearTier falls back to 0 when an instance exists without it, unlike the
                        // -1 kept when there is no instance at all.
                        gearTier = instance.optInt("gearTier", 0);
                        JSONObject primaryStatObject = instance.optJSONObject("primaryStat");
                        if (primaryStatObject != null) {
                            primaryStat = primaryStatObject.optInt("value", -1);
                        }
                        JSONObject energy = instance.optJSONObject("energy");
                        if (energy != null) {
                            energyType = energy.optInt("energyType", -1);
                            energyCapacity = energy.optInt("energyCapacity", -1);
                            energyUsed = energy.optInt("energyUsed", -1);
                            energyUnused = energy.optInt("energyUnused", -1);
                        }
                    }
                }
            }

            //Filling the stats map:
            JSONObject stats = itemComponents.optJSONObject("stats");
            if (stats != null) {
                JSONObject statsData = stats.optJSONObject("data");
                if (statsData != null) {
                    JSONObject statsObject = statsData.optJSONObject(itemIndex);
                    if (statsObject != null) {
                        JSONObject statsInfo = statsObject.optJSONObject("stats");
                        if (statsInfo != null) {
                            Iterator<String> statsKeys = statsInfo.keys();
                            while (statsKeys.hasNext()) {
                                String statHash = statsKeys.next();
                                // A stat entry without a value throws and drops the whole item.
                                // Names and icons start as placeholders until stat definitions
                                // fill them, and statHashes gathers unique hashes across all items
                                // of the vendor.
                                int value = statsInfo.getJSONObject(statHash).getInt("value");
                                if (!statHashes.contains(statHash)) {
                                    statHashes.add(statHash);
                                }
                                statsMap.put(statHash, new StatInfo("not_found",
                                        "/img/misc/missing_icon.png", Long.parseLong(statHash), value));
                            }
                        }
                    }
                }
            }

            //Filling the objectives per plug map:
            JSONObject plugObjectives = itemComponents.optJSONObject("plugObjectives");
            if (plugObjectives != null) {
                JSONObject plugObjectivesData = plugObjectives.optJSONObject("data");
                if (plugObjectivesData != null) {
                    JSONObject plugObjectivePerItem = plugObjectivesData.optJSONObject(itemIndex);
                    if (plugObjectivePerItem != null) {
                        // Once an item has a plugObjectives entry, objectivesPerPlug is required;
                        // without it, getJSONObject throws and the item is dropped.
                        JSONObject plugObjectivePerPlug = plugObjectivePerItem.getJSONObject("objectivesPerPlug");
                        Iterator<String> plugObjectivePerPlugKeys = plugObjectivePerPlug.keys();
                        while (plugObjectivePerPlugKeys.hasNext()) {
                            String plugHash = plugObjectivePerPlugKeys.next();
                            JSONArray objectives = plugObjectivePerPlug.getJSONArray(plugHash);
                            ArrayList<ObjectiveInfo> objectivePerPlugList = new ArrayList<>();
                            for (int i = 0; i < objectives.length(); i++) {
                                JSONObject objective = objectives.getJSONObject(i);
                                long objectiveHash = objective.getLong("objectiveHash");
                                // Defaults are progress 0, completionValue 1, and complete and
                                // visible false. An objective carrying only its hash therefore
                                // reads as 0 of 1.
                                int progress = objective.optInt("progress", 0);
                                int completionValue = objective.optInt("completionValue", 1);
                                boolean complete = objective.optBoolean("complete", false);
                                boolean visible = objective.optBoolean("visible", false);

                                if (!objectiveHashes.contains(objectiveHash)) {
                                    objectiveHashes.add(objectiveHash);
                                }
                                ObjectiveInfo tempObjectiveInfo = new ObjectiveInfo(objectiveHash,
                                        progress,completionValue, -1,
                                        -1,complete,visible, false,
                                        "not_found", "not_found");
                                objectivePerPlugList.add(tempObjectiveInfo);
                            }
                            // Keyed by plug hash as a long, so a repeated plug key would replace
                            // the earlier list.
                            objectivesPerPlugMap.put(Long.parseLong(plugHash), objectivePerPlugList);
                        }
                    }
                }
            }

            //Filling the sockets list and socketPlugHashes list:
            ArrayList<Long> socketPlugHashesList = new ArrayList<>();
            // Sockets must be read before reusable plugs, because isSocket below checks
            // socketPlugHashesList.
            JSONObject sockets = itemComponents.optJSONObject("sockets");
            if (sockets != null) {
                JSONObject socketsData = sockets.optJSONObject("data");
                if (socketsData != null) {
                    JSONObject socketsObject = socketsData.optJSONObject(itemIndex);
                    if (socketsObject != null) {
                        JSONArray socketsArray = socketsObject.optJSONArray("sockets");
                        if (socketsArray != null) {
                            for (int i = 0; i < socketsArray.length(); i++) {
                                JSONObject socket = socketsArray.getJSONObject(i);
                                // An empty socket gets plugHash -1. It still takes its position,
                                // socket index i, in socketsList and socketPlugHashesList, but it
                                // is not queued for definition.
                                long plugHash = socket.optLong("plugHash", -1);
                                boolean isEnabled = socket.optBoolean("isEnabled", false);
                                boolean isVisible = socket.optBoolean("isVisible", false);
                                socketPlugHashesList.add(plugHash);
                                if (plugHash != -1 && !itemHashes.contains(plugHash)) {
                                    itemHashes.add(plugHash);
                                }
                                socketsList.add(new PlugInfo(plugHash, i, -1,
                                        isEnabled,isVisible, true));
                            }
                        }
                    }
                }
            }

            //Filling the reusable plugs map:
            JSONObject reusablePlugs = itemComponents.optJSONObject("reusablePlugs");
            if (reusablePlugs != null) {
                JSONObject reusablePlugsData = reusablePlugs.optJSONObject("data");
                if (reusablePlugsData != null) {
                    JSONObject reusablePlugsRoot = reusablePlugsData.optJSONObject(itemIndex);
                    if (reusablePlugsRoot != null) {
                        JSONObject plugsObject = reusablePlugsRoot.optJSONObject("plugs");
                        if (plugsObject != null) {
                            Iterator<String> plugsKeys = plugsObject.keys();
                            while (plugsKeys.hasNext()) {
                                // Keys of plugs are socket indexes held as strings, and
                                // Integer.parseInt turns them into map keys. A non-numeric key
                                // throws NumberFormatException, which is not caught here.
                                String socketIndex = plugsKeys.next();
                                JSONArray plugsArray = plugsObject.getJSONArray(socketIndex);
                                ArrayList<PlugInfo> plugInfoList = new ArrayList<>();
                                for (int i = 0; i < plugsArray.length(); i++) {
                                    JSONObject plugObject = plugsArray.getJSONObject(i);
                                    long plugItemHash = plugObject.optLong("plugItemHash", -1);
                                    boolean isEnabled = plugObject.optBoolean("isEnabled", false);
                                    boolean isVisible = plugObject.optBoolean("isVisible", false);
                                    // A reusable plug is marked isSocket when its hash matches the
                                    // plug in any socket of this item. For example, sockets [5,
                                    // -1] make plug 5 true in every socket's list.
                                    boolean isSocket = socketPlugHashesList.contains(plugItemHash);
                                    if (plugItemHash != -1 && !itemHashes.contains(plugItemHash)) {
                                        itemHashes.add(plugItemHash);
                                    }
                                    PlugInfo tempPlugInfo = new PlugInfo(plugItemHash, Integer.parseInt(socketIndex), -1,
                                            isEnabled, isVisible, isSocket);
                                    plugInfoList.add(tempPlugInfo);
                                }
                                reusablePlugsMap.put(Integer.parseInt(socketIndex), plugInfoList);
                            }
                        }
                    }
                }
            }

            // Unlike the all-vendors version, this fills in the primary stat, damage type, energy
            // values, gear tier and all component collections.
            return new ItemPreDefinition(itemHash, -1,-1,
                    -1, itemIndex, vendorHash, -1,-1,-1,-1,
                    -1, primaryStat, damageType, energyType, energyCapacity, energyUsed,
                    energyUnused, displayCategoryIndex, gearTier, false, statsMap,
                    new ArrayList<>(), objectivesPerPlugMap, socketsList,
                    reusablePlugsMap, costsList, failureIndexesList);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the definition chain for one vendor as nested listener stages: items, buckets, stats
     * and objectives; then, after building full items, sandbox perks, socket categories and stat
     * groups; finally distributeDefinedItems. Each stage starts a lookup on the shared helper,
     * registers the next callback, and reads results captured from earlier stages, so reordering
     * the stages changes what each one can see.
     */
    private void defineItemsForSingleVendor(ArrayList<ItemPreDefinition> preDefinitionList, ArrayList<Long> itemHashes,
                                            ArrayList<String> statHashes, ArrayList<Long> objectiveHashes) {
        //Need to make a call to get the information for these item hashes:
        StringBuilder hashesString = new StringBuilder();
        // Same ", " join as elsewhere, so [11, 22] becomes "11, 22". The list holds sold items,
        // cost currencies and plugs.
        for (int i = 0; i < itemHashes.size(); i++) {
            long hash = itemHashes.get(i);
            if (i != itemHashes.size() - 1) { //Not the last element
                hashesString.append(hash).append(", ");
            } else {
                hashesString.append(hash);
            }
        }

        //Getting the bucket hash for each item:
        mApiHelperFunctions.defineItems(hashesString);
        mApiHelperFunctions.setDefinitionsListener(jsonObjects -> {
            ArrayList<Long> bucketHashes = new ArrayList<>();
            HashMap<Long, Long> itemBucketHashes = new HashMap<>();
            // Runs over every hash in itemHashes, including currencies and plugs, so their bucket
            // hashes are fetched as well.
            getBucketHashes(jsonObjects, itemHashes, bucketHashes, itemBucketHashes);
            StringBuilder bucketHashesString = new StringBuilder();
            for (int i = 0; i < bucketHashes.size(); i++) {
                long bucketHash = bucketHashes.get(i);
                if (i != bucketHashes.size() - 1) { //Not the last element
                    bucketHashesString.append(bucketHash).append(", ");
                } else {
                    bucketHashesString.append(bucketHash);
                }
            }

            //Getting the bucket definitions:
            mApiHelperFunctions.defineBuckets(bucketHashesString);
            mApiHelperFunctions.setDefinitionsListener(bucketJsons -> {
                //Manually adding certain stats:
                statHashes.add("2715839340");
                statHashes.add("1345609583");
                statHashes.add("3555269338");
                statHashes.add("2714457168");
                statHashes.add("3578062600");
                statHashes.add("2018193158");
                statHashes.add("3625423501");
                statHashes.add("3950461274");
                statHashes.add("16120457");

                StringBuilder statHashesString = new StringBuilder();
                for (int i = 0; i < statHashes.size(); i++) {
                    String statHash = statHashes.get(i);
                    if (i != statHashes.size() - 1) { //Not the last element
                        statHashesString.append(statHash).append(", ");
                    } else {
                        statHashesString.append(statHash);
                    }
                }

                //Getting definitions for the stats:
                mApiHelperFunctions.defineStats(statHashesString);
                // The objective lookup starts only after the stat definitions arrive. statJsons is
                // captured for getItemFullInfo and for distributeDefinedItems.
                mApiHelperFunctions.setDefinitionsListener(statJsons -> {
                    StringBuilder objectiveHashesString = new StringBuilder();
                    for (int i = 0; i < objectiveHashes.size(); i++) {
                        long objectiveHash = objectiveHashes.get(i);
                        if (i != objectiveHashes.size() - 1) { //Not the last element
                            objectiveHashesString.append(objectiveHash).append(", ");
                        } else {
                            objectiveHashesString.append(objectiveHash);
                        }
                    }

                    //Getting definitions for objectives:
                    mApiHelperFunctions.defineObjectives(objectiveHashesString);
                    // Last data stage. Full items are built from the item, bucket, stat and
                    // objective definitions, and three more hash lists are gathered from the
                    // results.
                    mApiHelperFunctions.setDefinitionsListener(jsonObjects1 -> {
                        ArrayList<ItemFullDefinition> fullVendorItems = new ArrayList<>();
                        //Defining the filled in objects:
                        ArrayList<Long> sandboxPerkHashes = new ArrayList<>();
                        ArrayList<Long> socketCategoryHashes = new ArrayList<>();
                        ArrayList<Long> statGroupHashes = new ArrayList<>();
                        for (int i = 0; i < preDefinitionList.size(); i++) {
                            ItemPreDefinition item = preDefinitionList.get(i);
                            // Uses the item-to-bucket map from the bucket stage above.
                            item.setBucketHash(itemBucketHashes.get(item.getItemHash()));

                            //Filling in more information to the new item:
                            ItemFullDefinition tempItemFull = mApiHelperFunctions.getItemFullInfo(
                                    jsonObjects,
                                    bucketJsons,
                                    statJsons,
                                    jsonObjects1,
                                    null,
                                    item);
                            //Need to make a list of long's of sandboxPerks so that the sandboxPerk descriptions and icon urls can be defined:
                            if (tempItemFull != null) {
                                // Only defined items are kept. This list later becomes the full
                                // set stored in DataStorage.
                                fullVendorItems.add(tempItemFull);
                                //Sandbox Perk:
                                if (!sandboxPerkHashes.contains(tempItemFull.getSandboxPerkHash())) {
                                    sandboxPerkHashes.add(tempItemFull.getSandboxPerkHash());
                                }
                                //Socket category and sandbox perk hashes:
                                ArrayList<ArrayList<NodeDefinition>> completePlugsList = tempItemFull.getCompletePlugsList();
                                // completePlugsList is a list of node lists, and each node
                                // contributes its socket category hash and sandbox perk hash.
                                for (int j = 0; j < completePlugsList.size(); j++) {
                                    for (int k = 0; k < completePlugsList.get(j).size(); k++) {
                                        long socketCategoryHash = completePlugsList.get(j).get(k).getSocketCategoryHash();
                                        long sandboxPerkHash = completePlugsList.get(j).get(k).getSandboxPerkHash();
                                        if (!socketCategoryHashes.contains(socketCategoryHash)) {
                                            socketCategoryHashes.add(completePlugsList.get(j).get(k).getSocketCategoryHash());
                                        }
                                        if (!sandboxPerkHashes.contains(sandboxPerkHash)) {
                                            sandboxPerkHashes.add(sandboxPerkHash);
                                        }
                                    }
                                }
                                //Stat group:
                                if (!statGroupHashes.contains(tempItemFull.getStatGroupHash())) {
                                    statGroupHashes.add(tempItemFull.getStatGroupHash());
                                }
                            }
                        }

                        // Each hash list becomes a ", "-joined string, e.g. [7, 8, 9] gives "7, 8,
                        // 9". The three strings are captured by the lookup stages below.
                        StringBuilder sandboxPerkString = new StringBuilder();
                        for (int i = 0; i < sandboxPerkHashes.size(); i++) {
                            long sandboxPerkHash = sandboxPerkHashes.get(i);
                            if (i != sandboxPerkHashes.size() - 1) { //Not the last element
                                sandboxPerkString.append(sandboxPerkHash).append(", ");
                            } else {
                                sandboxPerkString.append(sandboxPerkHash);
                            }
                        }

                        StringBuilder socketCategoryHashesString = new StringBuilder();
                        for (int i = 0; i < socketCategoryHashes.size(); i++) {
                            long socketCategoryHash = socketCategoryHashes.get(i);
                            if (i != socketCategoryHashes.size() - 1) { //Not the last element
                                socketCategoryHashesString.append(socketCategoryHash).append(", ");
                            } else {
                                socketCategoryHashesString.append(socketCategoryHash);
                            }
                        }

                        StringBuilder statGroupHashString = new StringBuilder();
                        for (int i = 0; i < statGroupHashes.size(); i++) {
                            long statGroupHash = statGroupHashes.get(i);
                            if (i != statGroupHashes.size() - 1) { //Not the last element
                                statGroupHashString.append(statGroupHash).append(", ");
                            } else {
                                statGroupHashString.append(statGroupHash);
                            }
                        }

                        // These three lookups run one after another. distributeDefinedItems
                        // receives their results plus statJsons and the full items from the
                        // enclosing stages.
                        mApiHelperFunctions.defineSandboxPerk(sandboxPerkString);
                        mApiHelperFunctions.setDefinitionsListener(sandboxPerkJsons -> {
                            mApiHelperFunctions.defineSocketCategory(socketCategoryHashesString);
                            mApiHelperFunctions.setDefinitionsListener(socketCatJsons -> {
                                mApiHelperFunctions.defineStatGroup(statGroupHashString);
                                mApiHelperFunctions.setDefinitionsListener(statGroupJsons ->
                                        distributeDefinedItems(sandboxPerkJsons, socketCatJsons, statJsons, statGroupJsons, fullVendorItems));
                            });
                        });
                    });
                });
            });
        });
    }

    /**
     * Finishes each item with socket category, sandbox perk text and stat interpolation data, then
     * stores all items in DataStorage under the character id, keyed by instance id. Only after
     * storing does it notify the listener, which gets just the character id to look the items up.
     */
    private void distributeDefinedItems(HashMap<Long, JSONObject> sandboxPerkJsons, HashMap<Long,
            JSONObject> socketCatJsons, HashMap<Long, JSONObject> statJsons,
                                        HashMap<Long, JSONObject> statGroupJsons, ArrayList<ItemFullDefinition> fullVendorItems) {
        String characterId = "not_found";
        String instanceId;
        HashMap<String, ItemFullDefinition> tempItemsMap = new HashMap<>();
        for (int i = 0; i < fullVendorItems.size(); i++) {
            ItemFullDefinition tempItem = fullVendorItems.get(i);
            //Assigning characterId from the first available item. It will be the same for all.
            if (i == 0) {
                // Taken from the first item only. With an empty list the id stays "not_found", and
                // an empty map is stored under that key.
                characterId = tempItem.getCharacterId();
            }
            // Passes null as the last argument, as the getItemFullInfo calls above do.
            mApiHelperFunctions.setSocketCategoryAndSandboxDescription(tempItem, socketCatJsons, sandboxPerkJsons, null);
            mApiHelperFunctions.setInterpolationArray(tempItem, statJsons, statGroupJsons);
            instanceId = tempItem.getInstanceId();
            // Two items with the same instance id collapse to whichever was processed last.
            tempItemsMap.put(instanceId, tempItem);
        }
        //Saving the items to the DataStorage variable:
        if (mDataStorage.getVendorItemComponentMap() == null) { //Item component map stored in DataStorage is empty:
            HashMap<String, HashMap<String, ItemFullDefinition>> tempItemComponentMap = new HashMap<>();
            tempItemComponentMap.put(characterId, tempItemsMap);
            mDataStorage.setVendorItemComponentMap(tempItemComponentMap);
        } else { //Item component map stored in DataStorage is not empty:
            // Replaces any earlier map for this character, so each single-vendor load overwrites
            // the previous vendor's items for that character.
            mDataStorage.getVendorItemComponentMap().put(characterId, tempItemsMap);
        }
        SingleVendorInfo singleVendorInfo = new SingleVendorInfo("success", "", "", characterId);
        if (mSingleVendorListener != null) {
            mSingleVendorListener.onSingleVendorReady(singleVendorInfo);
        }
    }

    /**
     * Applies the configured timeout and backoff to a request, using 2500 ms and multiplier 1 when
     * either value comes back as -1. Volley grows the timeout by timeout × multiplier on each
     * retry, so with these fallbacks the first attempt waits 2500 ms and a retry waits 5000 ms.
     * The retry count is Volley's default.
     */
    private void setRetryPolicy(JsonObjectRequest jsonObjectRequest) {
        int timeout = mCommonFunctions.getTimeoutDuration(mContext, "v2_android_other_calls_timeout");
        float backOffMultiplier = mCommonFunctions.getBackOffMultiplier(mContext, "v2_android_other_calls_backoff");

        //Defining the timeout and the back off multiplier values. If they return as -1, that means they are null and should be defined with a default value:
        if (timeout == -1) {
            timeout = 2500;
        }
        if (backOffMultiplier == -1) {
            backOffMultiplier = 1;
        }
        Log.d("The Vault","logSlowRequests vendorsCalls - timeout: " + timeout+" backOffMultiplier: "+backOffMultiplier);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                backOffMultiplier));
    }
}
