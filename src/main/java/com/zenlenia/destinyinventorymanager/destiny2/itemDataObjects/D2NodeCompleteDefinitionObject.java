/*
 * Holds one fully resolved socket node: the plug and socket-category hashes, its grid row and
 * column, whether it is active, and the display strings for icon, name, description, category and
 * perk type. It is a mutable holder with one getter and one setter per field and no logic of its
 * own. D2VendorNodeCompleteDefinitionObject extends it with a map of stat bonuses.
 */
package com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects;

public class D2NodeCompleteDefinitionObject {

    /**
     * Boxed Long, so either hash may be null. Unboxing a null into a long throws
     * NullPointerException.
     */
    private Long mPlugItemHash;
    private Long mSocketCategoryHash;

    /**
     * Boxed Integer grid position, so it can be null, unlike the int row and column in
     * D2NodePreDefinitionObject. Code that copies values between the two types must deal with
     * null.
     */
    private Integer mRow;
    private Integer mColumn;

    /**
     * Primitive, so the only states are true and false; it has no unknown value.
     */
    private boolean isActive;

    private String mIconUrl;
    private String mNodeName;
    private String mNodeDescription;
    private String mSocketCategoryName;
    private String mPerkType;

    /**
     * Assigns all ten arguments as given, with no null checks or range checks on row and column.
     * The subclass passes its first ten arguments through in the same order.
     */
    public D2NodeCompleteDefinitionObject(Long plugItemHash,
                                          Long socketCategoryHash,
                                          Integer row,
                                          Integer column,
                                          boolean isActive,
                                          String iconUrl,
                                          String nodeName,
                                          String nodeDescription,
                                          String socketCategoryName,
                                          String perkType) {
        mPlugItemHash = plugItemHash;
        mSocketCategoryHash = socketCategoryHash;
        mRow = row;
        mColumn = column;
        this.isActive = isActive;
        mIconUrl = iconUrl;
        mNodeName = nodeName;
        mNodeDescription = nodeDescription;
        mSocketCategoryName = socketCategoryName;
        mPerkType = perkType;
    }

    public Long getPlugItemHash() {
        return mPlugItemHash;
    }

    public void setPlugItemHash(Long plugItemHash) {
        mPlugItemHash = plugItemHash;
    }

    public Long getSocketCategoryHash() {
        return mSocketCategoryHash;
    }

    public void setSocketCategoryHash(Long socketCategoryHash) {
        mSocketCategoryHash = socketCategoryHash;
    }

    public Integer getRow() {
        return mRow;
    }

    public void setRow(Integer row) {
        mRow = row;
    }

    public Integer getColumn() {
        return mColumn;
    }

    public void setColumn(Integer column) {
        mColumn = column;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Writes the same field that the constructor's isActive argument fills.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getNodeName() {
        return mNodeName;
    }

    public void setNodeName(String nodeName) {
        mNodeName = nodeName;
    }

    public String getNodeDescription() {
        return mNodeDescription;
    }

    public void setNodeDescription(String nodeDescription) {
        mNodeDescription = nodeDescription;
    }

    public String getSocketCategoryName() {
        return mSocketCategoryName;
    }

    public void setSocketCategoryName(String socketCategoryName) {
        mSocketCategoryName = socketCategoryName;
    }

    public String getPerkType() {
        return mPerkType;
    }

    public void setPerkType(String perkType) {
        mPerkType = perkType;
    }
}
