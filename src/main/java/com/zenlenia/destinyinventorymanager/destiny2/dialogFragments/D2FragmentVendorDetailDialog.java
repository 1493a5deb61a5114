/*
 * Shows one vendor's stock in a dialog, grouped into sections by display category. onViewCreated
 * reads the vendor's inventory, category names, currency map, failure strings and per-item stats,
 * sockets and instance JSON from the fragment arguments, then joins the item hashes into one
 * comma-separated string. Three AsyncTasks run in a chain: item definitions, then bucket
 * definitions for the buckets those items name, then power cap values for the distinct power cap
 * hashes. Each onPostExecute starts the next task, so later steps read earlier results through the
 * enclosing final variables. The last step builds one VendorItemSummaryInfo per non-Armor item,
 * sorts the items by category, splits them into per-category lists and hands those to
 * D2VendorSectionsRecyclerAdapter, while onResume stretches the window to full width.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.databaseObjects.SqlLiteOpenHelper;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorInventoryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.VendorItemSummaryInfo;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.vendor.D2VendorSectionsRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every value it needs comes from the fragment arguments and from the local
 * variables captured by the nested tasks.
 */
public class D2FragmentVendorDetailDialog extends DialogFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Window features have to be requested before the dialog's content is set, so the title
        // bar is removed here, ahead of the view being attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.d2_fragment_vendor_detail_dialog_layout, container, false);
    }

    //When the selected view is created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //skip everything when the membership type is -5
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            //grab all needed views
            TextView vendorTitleTextView = view.findViewById(R.id.vendor_detail_dialog_vendor_name);
            RecyclerView vendorInventoryRecyclerView = view.findViewById(R.id.vendor_detail_dialog_inventory_recyclerview);

            //grab needed arguments
            Bundle arguments = getArguments();
            // A missing name falls back to an empty title.
            final String vendorName = arguments.getString("vendor_detail_dialog_vendor_name", "");

            final Long vendorHashValue = Long.valueOf(arguments.getLong("vendor_detail_dialog_vendor_hash", -1L));

            // Maps an item's display category index to a category name; these names decide both
            // which items are dropped as Armor and how the sections are grouped.
            final HashMap<String, String> categoriesMap = (HashMap<String, String>) arguments.getSerializable("vendor_detail_dialog_categories_map");
            // Keyed by item hash; the iteration order of this map fixes the order of
            // vendorInventoryList, and every list built later is read by that same index.
            final HashMap<Long, VendorInventoryInfo> vendorInventoryMap = (HashMap<Long, VendorInventoryInfo>) arguments.getSerializable("vendor_detail_dialog_vendor_inventory_map");
            // Passed to the section adapter without being read here.
            final HashMap vendorCurrencyDefinedMap = (HashMap) arguments.getSerializable("vendor_detail_dialog_currency_map");
            // Failure texts looked up by the values in each item's failure index list when the
            // failure message is built.
            final ArrayList<String> vendorFailureStringsList = (ArrayList<String>) arguments.getSerializable("vendor_detail_dialog_selected_item");

            //load stats, sockets, and instance maps
            final HashMap<Long, String> statsMap = (HashMap<Long, String>) arguments.getSerializable("vendor_detail_dialog_stats_map");
            // Handed on unchanged to the section adapter together with statsMap.
            final HashMap<Long, String> socketsMap = (HashMap<Long, String>) arguments.getSerializable("vendor_detail_dialog_sockets_map");
            // Holds instance JSON as text per item hash; each entry is parsed later to read energy
            // and primary stat.
            final HashMap<Long, String> instancesMap = (HashMap<Long, String>) arguments.getSerializable("vendor_detail_dialog_instances_map");

            //set the vendor title in the dialog
            vendorTitleTextView.setText(vendorName);

            //create a condensed string of each item hash
            final int vendorInventoryMapSize = vendorInventoryMap.size();
            // Index i in this list is the same item as index i in bucketHashList, and the final
            // loop depends on that pairing.
            final List<Long> vendorInventoryList = new ArrayList<>();
            // Joined as "h1, h2, h3", for example keys 11, 22 and 33 give "11, 22, 33"; an empty
            // inventory map gives an empty string.
            String itemHashIdentifierString = "";
            int itemHashCount = 0;
            for(Long vendorItemHash : vendorInventoryMap.keySet())
            {
                vendorInventoryList.add(vendorItemHash);
                // The separator follows every hash except the last one, counted by itemHashCount
                // because keySet gives no index.
                if(itemHashCount != (vendorInventoryMapSize - 1))
                {
                    itemHashIdentifierString += vendorItemHash.toString() + ", ";
                }
                else
                {
                    itemHashIdentifierString += vendorItemHash.toString();
                }
                itemHashCount++;
            }
            final String finalItemHashIdentifierString = itemHashIdentifierString;

            //task to load in item definitions
            new AsyncTask<String, Void, HashMap<Long, JSONObject>>()
            {
                // Runs off the UI thread and queries the "destiny2db" database once for all joined
                // hashes, returning a map from item hash to definition JSON.
                @Override
                protected HashMap<Long, JSONObject> doInBackground(String... strings)
                {
                    // Stays null when the query throws a JSONException.
                    HashMap<Long, JSONObject> responseHashMap = null;
                    try
                    {
                        responseHashMap = SqlLiteOpenHelper.getInstance(getContext(),
                                "destiny2db").getItemDefinitionObjectAllatOnce(strings[0]);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    return responseHashMap;
                }

                @Override
                protected void onPostExecute(HashMap<Long, JSONObject> response)
                {
                    // Runs on the UI thread once the item definitions are loaded, then starts the
                    // bucket task.
                    super.onPostExecute(response);

                    final List<VendorItemSummaryInfo> summaryItemsDefinedList = new ArrayList<>();

                    // One entry per item in vendorInventoryList order, holding 0 when the item has
                    // no bucket hash, so its positions keep matching the item list.
                    final List<Long> bucketHashList = new ArrayList<>();

                    //unique power cap hashes of all items
                    final List<Long> powerCapHashesList = new ArrayList<>();

                    // Duplicates are kept, so two items in the same bucket 5 give "5, 5".
                    String bucketListIdentifierString = "";
                    for(int i = 0; i < vendorInventoryList.size(); i++)
                    {
                        // Looks up the definition by the item hash at the same index.
                        JSONObject responseObject = response.get(vendorInventoryList.get(i));
                        // The 0 default is what gets stored when the inventory block or its
                        // bucketTypeHash is missing.
                        Long bucketTypeHash = 0L;
                        try
                        {
                            JSONObject inventoryObject = responseObject.getJSONObject("inventory");
                            bucketTypeHash = inventoryObject.getLong("bucketTypeHash");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        bucketHashList.add(bucketTypeHash);

                        // Uses the same last-element test as the item hash string so that no
                        // trailing separator is left.
                        if(i != vendorInventoryList.size() - 1)
                        {
                            bucketListIdentifierString += bucketTypeHash.toString() + ", ";
                        }
                        else
                        {
                            bucketListIdentifierString += bucketTypeHash.toString();
                        }

                        //grab the power cap hash of the item's current quality version
                        Long overallPowerCapHash = 0L;
                        // Reads versions[currentVersion].powerCapHash, for example currentVersion
                        // 1 reads the second entry of the versions array.
                        try
                        {
                            JSONObject qualityObject = responseObject.getJSONObject("quality");
                            Integer currentVersion = qualityObject.getInt("currentVersion");
                            JSONArray qualityVersionsArray = qualityObject.getJSONArray("versions");
                            JSONObject qualityVersionsObject = qualityVersionsArray.getJSONObject(currentVersion);
                            overallPowerCapHash = qualityVersionsObject.getLong("powerCapHash");
                        }
                        catch(Exception e)
                        {
                            // Any missing piece of the quality block leaves 0, which the check
                            // below drops.
                            overallPowerCapHash = 0L;
                        }

                        // Only nonzero hashes not already listed are kept, so each power cap is
                        // queried once even when many items share it.
                        if(overallPowerCapHash != 0L)
                        {
                            if(!powerCapHashesList.contains(overallPowerCapHash))
                            {
                                powerCapHashesList.add(overallPowerCapHash);
                            }
                        }
                    }
                    // Carries the joined bucket hashes into the second task as its single
                    // parameter.
                    final String finalBucketListIdentifierString = bucketListIdentifierString;

                    //task to load in bucket definitions
                    new AsyncTask<String, Void, HashMap<Long, JSONObject>>()
                    {
                        // Queries the bucket definitions for the joined bucket hashes in one call,
                        // returning a map from bucket hash to JSON, or null on a JSONException.
                        @Override
                        protected HashMap<Long, JSONObject> doInBackground(String... strings)
                        {
                            HashMap<Long, JSONObject> bucketResponseHashMap = null;
                            try
                            {
                                bucketResponseHashMap = SqlLiteOpenHelper.getInstance(getContext(),
                                        "destiny2db").getBucketDefinitionObjectAllatOnce(strings[0]);
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                            return bucketResponseHashMap;
                        }

                        @Override
                        protected void onPostExecute(HashMap<Long, JSONObject> bucketResponseHashMap)
                        {
                            // Runs on the UI thread and builds the power cap hash string before
                            // starting the third task.
                            super.onPostExecute(bucketResponseHashMap);

                            //create a string of the power cap hashes
                            String powerCapListIdentifierString = "";
                            // With no power cap hashes collected the joined string stays empty.
                            for(int i = 0; i < powerCapHashesList.size(); i++)
                            {
                                if(i != powerCapHashesList.size() - 1)
                                {
                                    powerCapListIdentifierString += powerCapHashesList.get(i).toString() + ", ";
                                }
                                else
                                {
                                    powerCapListIdentifierString += powerCapHashesList.get(i).toString();
                                }
                            }

                            //task to grab power cap values from db
                            new AsyncTask<String, Void, HashMap<String, Integer>>()
                            {
                                // Looks up the power cap values keyed by the hash as text, which
                                // is why the final loop reads the power cap hash with getString.
                                @Override
                                protected HashMap<String, Integer> doInBackground(String... strings)
                                {
                                    // Starts as an empty map so that a JSONException returns an
                                    // empty map instead of null.
                                    HashMap<String, Integer> powerCapResponse = new HashMap<>();
                                    try
                                    {
                                        powerCapResponse = SqlLiteOpenHelper.getInstance(getContext(),
                                                "destiny2db").getPowerCapDefinition(strings[0]);
                                    }
                                    catch(JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    return powerCapResponse;
                                }

                                @Override
                                protected void onPostExecute(HashMap<String, Integer> powerCapResponseMap)
                                {
                                    // Runs on the UI thread with all three lookups finished; from
                                    // here the definitions, bucket results and power cap values
                                    // are combined per item.
                                    super.onPostExecute(powerCapResponseMap);

                                    //iterate through all data and pass into category list
                                    for(int i = 0; i < vendorInventoryList.size(); i++)
                                    {
                                        // The same index i also selects the bucket hash, because
                                        // both lists were filled in vendorInventoryList order.
                                        Long vendorItemHash = vendorInventoryList.get(i);
                                        Long overallPowerCapHash = 0L;

                                        //costs of the item
                                        final HashMap<Long, Integer> itemCostsMap = vendorInventoryMap.get(vendorInventoryList.get(i)).getItemCostMap();

                                        //failure indexes of the item
                                        ArrayList<Integer> failureIndexesList = vendorInventoryMap.get(vendorInventoryList.get(i)).getFailureIndexesList();

                                        //get the category for the item
                                        final String categoryName = categoriesMap.get(vendorInventoryMap.get(vendorInventoryList.get(i)).getDisplayCategoryIndex());

                                        //initialize needed strings and holders
                                        String itemName = "";
                                        // These defaults stand for any field the definitions do
                                        // not provide: the missing icon path for images and -1 for
                                        // numeric values.
                                        String itemTypeName = "";
                                        String itemIconString = "/img/misc/missing_icon.png";
                                        String itemBackgroundString = "";
                                        String itemScreenshotString = "/img/misc/missing_icon.png";
                                        Long itemDamageTypeHash = 0L;
                                        Integer armorClassTypeInt = -1;
                                        String itemSecondaryIconString = "/img/misc/missing_icon.png";
                                        String itemTierTypeName = "";
                                        String bucketName = "";
                                        // Stays "no_failure" when the item has no failure indexes.
                                        String failureString = "no_failure";

                                        Integer energyType = -1;
                                        Integer energyCapacity = -1;
                                        Integer energyUsed = -1;
                                        Integer energyUnused = -1;
                                        Integer baseStatNumber = -1;
                                        Integer powerCapValue = -1;
                                        Integer ammoType = -1;

                                        String iconWatermark = "";

                                        Boolean hasEnergy = false;

                                        //grab the definition objects for the item
                                        JSONObject definitionItemObject;
                                        JSONObject bucketItemObject;

                                        //***************grab the item definition object (not instance)
                                        try
                                        {
                                            // Fields are read in order inside one try, so the
                                            // first missing key ends the block and the fields
                                            // after it keep their defaults; a missing classType,
                                            // for example, leaves the description, screenshot and
                                            // secondary icon unset. optString returns an empty
                                            // string for an absent key, so a missing screenshot or
                                            // secondary icon replaces the default path with "".
                                            definitionItemObject = response.get(vendorItemHash);
                                            JSONObject displayPropertiesObject = definitionItemObject.getJSONObject("displayProperties");

                                            itemName = displayPropertiesObject.getString("name");
                                            itemIconString = displayPropertiesObject.getString("icon");
                                            itemTypeName = definitionItemObject.getString("itemTypeDisplayName");
                                            armorClassTypeInt = definitionItemObject.getInt("classType");
                                            itemBackgroundString = displayPropertiesObject.getString("description");
                                            itemScreenshotString = definitionItemObject.optString("screenshot");
                                            itemSecondaryIconString = definitionItemObject.optString("secondaryIcon");
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        try
                                        {
                                            // Has its own try so that an item without a damage
                                            // type hash gets 0 without affecting the other fields.
                                            itemDamageTypeHash = response.get(vendorItemHash).getLong("defaultDamageTypeHash");
                                        }
                                        catch(Exception e)
                                        {
                                            itemDamageTypeHash = 0L;
                                        }

                                        try
                                        {
                                            // An item without an equipping block gets ammoType 0,
                                            // not the -1 set above.
                                            JSONObject equippingBlock = response.get(vendorItemHash).getJSONObject("equippingBlock");
                                            ammoType = equippingBlock.getInt("ammoType");
                                        }
                                        catch(Exception e)
                                        {
                                            ammoType = 0;
                                        }

                                        try
                                        {
                                            // A bucket hash of 0, or one absent from the bucket
                                            // results, leads to the catch branch.
                                            bucketItemObject = bucketResponseHashMap.get(bucketHashList.get(i));
                                            JSONObject displayPropertiesObject = bucketItemObject.getJSONObject("displayProperties");
                                            bucketName = displayPropertiesObject.getString("name");
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                            // When the bucket lookup fails the name text is used
                                            // instead: a name containing "Catalyst" gives "Weapon
                                            // Catalyst", one containing "Engram" gives "Engram",
                                            // and any other name leaves the bucket name empty.
                                            if(itemName.contains("Catalyst"))
                                            {
                                                bucketName = "Weapon Catalyst";
                                            }
                                            else if(itemName.contains("Engram"))
                                            {
                                                bucketName = "Engram";
                                            }
                                        }

                                        //get the tierTypeName
                                        try
                                        {
                                            // The tier name stays empty when the inventory block
                                            // or tierTypeName is missing.
                                            JSONObject inventoryObject = response.get(vendorItemHash).getJSONObject("inventory");
                                            itemTierTypeName = inventoryObject.getString("tierTypeName");
                                        }
                                        catch(Exception e1)
                                        {
                                        }

                                        //format failure statments
                                        if(failureIndexesList.size() > 0)
                                        {
                                            // Joins the failure texts with newlines in index-list
                                            // order, for example indexes [2, 0] give text 2, a
                                            // newline, then text 0.
                                            String failureStringFormatted = "";
                                            for(int k = 0; k < failureIndexesList.size(); k++)
                                            {
                                                if(k != failureIndexesList.size() - 1)
                                                {
                                                    failureStringFormatted += vendorFailureStringsList.get(failureIndexesList.get(k)) + "\n";
                                                }
                                                else
                                                {
                                                    failureStringFormatted += vendorFailureStringsList.get(failureIndexesList.get(k));
                                                }
                                            }
                                            failureString = failureStringFormatted;
                                        }

                                        //*************** Grab the instance data
                                        JSONObject instanceObject = null;
                                        JSONObject energy = null;
                                        JSONObject primaryStat = null;

                                        try
                                        {
                                            // A missing or unparsable instance entry leaves
                                            // instanceObject null, so the energy and primary stat
                                            // reads below fall to their catch defaults.
                                            instanceObject = new JSONObject(instancesMap.get(vendorItemHash));
                                        }
                                        catch(Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        try
                                        {
                                            // hasEnergy is true only when all four energy values
                                            // are read; if any one is missing, all four go back to
                                            // -1.
                                            energy = instanceObject.getJSONObject("energy");
                                            energyType = energy.getInt("energyType");
                                            energyCapacity = energy.getInt("energyCapacity");
                                            energyUsed = energy.getInt("energyUsed");
                                            energyUnused = energy.getInt("energyUnused");
                                            hasEnergy = true;
                                        }
                                        catch(Exception e)
                                        {
                                            energyType = -1;
                                            energyCapacity = -1;
                                            energyUsed = -1;
                                            energyUnused = -1;
                                            hasEnergy = false;
                                        }

                                        try
                                        {
                                            // The primary stat value stays at -1 when the instance
                                            // has no primaryStat.
                                            primaryStat = instanceObject.getJSONObject("primaryStat");
                                            baseStatNumber = primaryStat.getInt("value");
                                        }
                                        catch(Exception e)
                                        {
                                            baseStatNumber = -1;
                                        }

                                        Integer powerCapCurrentVersionInteger = -1;
                                        String powerCapCurrentVersionString = "";
                                        // Repeats the quality version lookup, this time reading
                                        // the power cap hash as a string to match the keys of the
                                        // power cap map.
                                        try
                                        {
                                            JSONObject qualityObject = response.get(vendorItemHash).getJSONObject("quality");
                                            powerCapCurrentVersionInteger = qualityObject.getInt("currentVersion");

                                            JSONArray qualityVersionsArray = qualityObject.getJSONArray("versions");
                                            JSONObject qualityVersionsObject = qualityVersionsArray.getJSONObject(powerCapCurrentVersionInteger);
                                            powerCapCurrentVersionString = qualityVersionsObject.getString("powerCapHash");
                                        }
                                        catch(Exception e)
                                        {
                                        }

                                        // When no hash was read the value stays -1; otherwise it
                                        // is looked up in the power cap map, and a HashMap returns
                                        // null for a hash that is not present.
                                        if(powerCapCurrentVersionString != "" && powerCapResponseMap != null)
                                        {
                                            powerCapValue = powerCapResponseMap.get(powerCapCurrentVersionString);
                                        }

                                        //grab watermark if present
                                        try
                                        {
                                            // optString yields an empty string when there is no
                                            // watermark, and that case is replaced by the missing
                                            // icon path.
                                            iconWatermark = response.get(vendorItemHash).optString("iconWatermark");
                                            if(iconWatermark.equals(""))
                                            {
                                                iconWatermark = "/img/misc/missing_icon.png";
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                            iconWatermark = "/img/misc/missing_icon.png";
                                        }

                                        try
                                        {
                                            // A per-version watermark overrides the plain one only
                                            // when currentVersion is inside the array, for example
                                            // currentVersion 2 with three icons takes the third;
                                            // otherwise the earlier value is kept.
                                            JSONObject qualityObject = response.get(vendorItemHash).getJSONObject("quality");
                                            Integer currentVersionInt = qualityObject.getInt("currentVersion");
                                            JSONArray qualityVersionsArray = qualityObject.getJSONArray("displayVersionWatermarkIcons");
                                            if(currentVersionInt < qualityVersionsArray.length())
                                            {
                                                iconWatermark = qualityVersionsArray.getString(currentVersionInt);
                                            }
                                        }
                                        catch(Exception e)
                                        {
                                        }

                                        //skip items in the Armor category
                                        if(!categoryName.equals("Armor"))
                                        {
                                            // Every value gathered above, defaults included, goes
                                            // into the summary in this fixed argument order.
                                            summaryItemsDefinedList.add(new VendorItemSummaryInfo(itemName,
                                                    bucketName, itemTypeName, itemIconString, itemBackgroundString,
                                                    itemScreenshotString, armorClassTypeInt, vendorItemHash,
                                                    itemDamageTypeHash, itemCostsMap, failureString, categoryName,
                                                    itemTierTypeName, itemSecondaryIconString, null, ammoType, energyType,
                                                    energyCapacity, energyUsed, energyUnused, hasEnergy,
                                                    baseStatNumber, powerCapValue, iconWatermark));
                                        }
                                    }

                                    //sort list by category
                                    Collections.sort(summaryItemsDefinedList, new Comparator<VendorItemSummaryInfo>()
                                    {
                                        // Orders the items by category name; Collections.sort is
                                        // stable, so items within one category keep their
                                        // vendorInventoryList order.
                                        @Override
                                        public int compare(VendorItemSummaryInfo o1, VendorItemSummaryInfo o2)
                                        {
                                            return o1.getCategoryName().compareTo(o2.getCategoryName());
                                        }
                                    });

                                    //build recycler list out by category
                                    int lastCategoryNamePosition = 0;
                                    // Tracks the category of the current section and its position
                                    // in sections; the loop relies on the sort above having put
                                    // equal names next to each other.
                                    String lastCategoryNameIndex = "";
                                    ArrayList<ArrayList<VendorItemSummaryInfo>> sections = new ArrayList<>();

                                    for(int i = 0; i < summaryItemsDefinedList.size(); i++)
                                    {
                                        // The first item always opens the first section; sorted
                                        // categories A, A, B give sections [[A, A], [B]], and an
                                        // empty list gives no sections.
                                        if(i == 0)
                                        {
                                            lastCategoryNameIndex = summaryItemsDefinedList.get(i).getCategoryName();
                                            ArrayList<VendorItemSummaryInfo> tempList = new ArrayList<>();
                                            tempList.add(summaryItemsDefinedList.get(i));
                                            sections.add(tempList);
                                        }
                                        else
                                        {
                                            //if the category of this item is the same as recent category
                                            if(summaryItemsDefinedList.get(i).getCategoryName().equals(lastCategoryNameIndex))
                                            {
                                                sections.get(lastCategoryNamePosition).add(summaryItemsDefinedList.get(i));
                                            }
                                            else
                                            {
                                                // A new category name moves to the next section
                                                // position and opens a new list there.
                                                lastCategoryNamePosition++;
                                                lastCategoryNameIndex = summaryItemsDefinedList.get(i).getCategoryName();
                                                ArrayList<VendorItemSummaryInfo> tempList = new ArrayList<>();
                                                tempList.add(summaryItemsDefinedList.get(i));
                                                sections.add(tempList);
                                            }
                                        }
                                    }

                                    //create and add the recyclerview
                                    GridLayoutManager vendorInventoryLayoutManager =
                                            new GridLayoutManager(getContext(), 1)
                                            {
                                                // A single-column grid with its own vertical
                                                // scrolling turned off.
                                                @Override
                                                public boolean canScrollVertically()
                                                {
                                                    return false;
                                                }
                                            };

                                    vendorInventoryRecyclerView.setLayoutManager(vendorInventoryLayoutManager);

                                    // Receives the grouped sections together with the currency,
                                    // stats and sockets maps taken from the arguments.
                                    D2VendorSectionsRecyclerAdapter d2VendorSectionsRecyclerAdapter =
                                            new D2VendorSectionsRecyclerAdapter(sections, vendorCurrencyDefinedMap,
                                                    statsMap, socketsMap, getContext());

                                    vendorInventoryRecyclerView.setAdapter(d2VendorSectionsRecyclerAdapter);

                                }
                            }.execute(powerCapListIdentifierString);
                        }
                    }.execute(finalBucketListIdentifierString);
                }
            }.execute(finalItemHashIdentifierString);
        }
        // The superclass call runs whether or not the membership check let the content load.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each time the dialog resumes, its window is set to full width and content height, under the
     * same membership check as onViewCreated.
     */
    @Override
    public void onResume()
    {
        //skip everything when the membership type is -5
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The changed parameters take effect only once they are written back to the window.
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
        super.onResume();
    }
}
