/*
 * Carries the outcome of a vendors load together with the data built from it. That data is vendor
 * items as full item definitions, a quantity per currency hash, a list of vendor names and a
 * name-to-position map. The three strings report the result and any error, while the collections
 * hold the data, and nothing in the class checks which of them are filled. Every value is stored
 * as the reference given, so the collections stay shared with whoever built them.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result of loading the vendors, with the currency quantities, vendor names and vendor positions
 */
public class VendorsInfo
{
    private String mResult;
    private String mErrorDescription;
    private String mErrorCode;
    private ArrayList<ItemFullDefinition> mVendorsList;
    /**
     * Keyed by a Long hash. An int key boxes to Integer and never matches, so pass a long, and
     * expect null for a currency that is absent.
     */
    private HashMap<Long, Integer> mCurrencyQuantitiesMap;
    /**
     * The names list and the position map are separate fields, and each setter replaces only its
     * own, so keeping them in step is up to the caller.
     */
    private ArrayList<String> mVendorNamesList;
    private HashMap<String, Integer> mVendorPositionMap;

    /**
     * Constructor method
     */
    public VendorsInfo(String result, String errDesc, String errCode, ArrayList<ItemFullDefinition> vendorsList,
                       HashMap<Long, Integer> currencyQuantitiesMap, ArrayList<String> vendorNamesList,
                       HashMap<String, Integer> vendorPositionMap)
    {
        mResult = result;
        mErrorDescription = errDesc;
        mErrorCode = errCode;
        mVendorsList = vendorsList;
        mCurrencyQuantitiesMap = currencyQuantitiesMap;
        mVendorNamesList = vendorNamesList;
        mVendorPositionMap = vendorPositionMap;
    }

    public String getResult()
    {
        return mResult;
    }

    public void setResult(String result)
    {
        mResult = result;
    }

    public String getErrorDescription()
    {
        return mErrorDescription;
    }

    public void setErrorDescription(String errDesc)
    {
        mErrorDescription = errDesc;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(String errCode)
    {
        mErrorCode = errCode;
    }

    public ArrayList<ItemFullDefinition> getVendorsList()
    {
        return mVendorsList;
    }

    public void setVendorsList(ArrayList<ItemFullDefinition> vendorsList)
    {
        mVendorsList = vendorsList;
    }

    public HashMap<Long, Integer> getCurrencyQuantitiesMap()
    {
        return mCurrencyQuantitiesMap;
    }

    public void setCurrencyQuantitiesMap(HashMap<Long, Integer> currencyQuantitiesMap)
    {
        mCurrencyQuantitiesMap = currencyQuantitiesMap;
    }

    public ArrayList<String> getVendorNamesList()
    {
        return mVendorNamesList;
    }

    public void setVendorNamesList(ArrayList<String> vendorNamesList)
    {
        mVendorNamesList = vendorNamesList;
    }

    public HashMap<String, Integer> getVendorPositionMap()
    {
        return mVendorPositionMap;
    }

    public void setVendorPositionMap(HashMap<String, Integer> vendorPositionMap)
    {
        mVendorPositionMap = vendorPositionMap;
    }
}
