/*
 * Pairs a filter category index with a filter item index. Neither the constructor nor the setters
 * check ranges, so callers must keep both values valid for the lists they index.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class FilterAdapterInfo {

    public FilterAdapterInfo(int filterCategoryIndex, int filterItemIndex) {
        mFilterCategoryIndex = filterCategoryIndex;
        mFilterItemIndex = filterItemIndex;
    }

    private int mFilterCategoryIndex;
    private int mFilterItemIndex;

    public int getFilterCategoryIndex() {
        return mFilterCategoryIndex;
    }

    public void setFilterCategoryIndex(int filterCategoryIndex) {
        mFilterCategoryIndex = filterCategoryIndex;
    }

    public int getFilterItemIndex() {
        return mFilterItemIndex;
    }

    public void setFilterItemIndex(int filterItemIndex) {
        mFilterItemIndex = filterItemIndex;
    }
}
