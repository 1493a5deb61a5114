/*
 * Groups subclass node definitions into four separate lists, which a caller fills and later reads
 * back by category. The constructor and each setter store the given list reference itself. Later
 * changes made through that list by any holder are therefore seen by every other holder. Nothing
 * here copies the lists, checks them for null, or stops the same node from appearing in more than
 * one list.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

/**
 * Holds the subclass nodes grouped into supers, abilities, aspects and fragments
 */
public class SubclassCategoryLists {
    private ArrayList<NodeDefinition> mSupersList;
    private ArrayList<NodeDefinition> mAbilitiesList;
    private ArrayList<NodeDefinition> mAspectsList;
    private ArrayList<NodeDefinition> mFragmentsList;

    /**
     * Constructor method
     */
    public SubclassCategoryLists(ArrayList<NodeDefinition> supersList, ArrayList<NodeDefinition> abilitiesList,
                                 ArrayList<NodeDefinition> aspectsList, ArrayList<NodeDefinition> fragmentsList) {
        mSupersList = supersList;
        mAbilitiesList = abilitiesList;
        mAspectsList = aspectsList;
        mFragmentsList = fragmentsList;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to the result changes what this
     * object holds.
     */
    public ArrayList<NodeDefinition> getSupersList() {
        return mSupersList;
    }

    public void setSupersList(ArrayList<NodeDefinition> supersList) {
        mSupersList = supersList;
    }

    public ArrayList<NodeDefinition> getAbilitiesList() {
        return mAbilitiesList;
    }

    public void setAbilitiesList(ArrayList<NodeDefinition> abilitiesList) {
        mAbilitiesList = abilitiesList;
    }

    public ArrayList<NodeDefinition> getAspectsList() {
        return mAspectsList;
    }

    public void setAspectsList(ArrayList<NodeDefinition> aspectsList) {
        mAspectsList = aspectsList;
    }

    public ArrayList<NodeDefinition> getFragmentsList() {
        return mFragmentsList;
    }

    public void setFragmentsList(ArrayList<NodeDefinition> fragmentsList) {
        mFragmentsList = fragmentsList;
    }
}
