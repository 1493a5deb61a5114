/*
 * Holds the raw coordinates of a socket node before its display data is resolved: a plug hash, a
 * socket hash, and an int row and column. It is a plain mutable holder with no logic.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class D2NodePreDefinitionObject {

    private Long mPlugItemHash;
    private Long mSocketCategoryHash;

    /**
     * Primitive ints, so the row and column can never be null. Passing a null Integer into the
     * constructor or the setters throws on unboxing.
     */
    private int mRow;
    private int mColumn;

    /**
     * The socketItemHash argument is stored in mSocketCategoryHash.
     */
    public D2NodePreDefinitionObject(Long plugItemHash,
                                     Long socketItemHash,
                                     int row,
                                     int column) {
        mPlugItemHash = plugItemHash;
        mSocketCategoryHash = socketItemHash;
        mRow = row;
        mColumn = column;
    }

    public Long getPlugItemHash() {
        return mPlugItemHash;
    }

    public void setPlugItemHash(Long plugItemHash) {
        this.mPlugItemHash = plugItemHash;
    }

    /**
     * Reads mSocketCategoryHash, the same field the constructor fills from socketItemHash.
     */
    public Long getSocketItemHash() {
        return mSocketCategoryHash;
    }

    public void setSocketItemHash(Long socketItemHash) {
        this.mSocketCategoryHash = socketItemHash;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        this.mRow = row;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int column) {
        this.mColumn = column;
    }
}
