/*
 * Pairs a bucket name with two item instance ids, one to equip and one to transfer, in a mutable
 * holder with a getter and a setter per field.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class LoadoutBucketInfo {
    private String mBucketName;
    private String mEquipItemInstanceId;
    private String mTransferItemInstanceId;

    /**
     * All three arguments are Strings, so the compiler cannot catch a wrong order. The equip id
     * comes before the transfer id.
     */
    public LoadoutBucketInfo(String mBucketName, String mEquipItemInstanceId, String mTransferItemInstanceId) {
        this.mBucketName = mBucketName;
        this.mEquipItemInstanceId = mEquipItemInstanceId;
        this.mTransferItemInstanceId = mTransferItemInstanceId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String mBucketName) {
        this.mBucketName = mBucketName;
    }

    public String getEquipItemInstanceId() {
        return mEquipItemInstanceId;
    }

    public void setEquipItemInstanceId(String mEquipItemInstanceId) {
        this.mEquipItemInstanceId = mEquipItemInstanceId;
    }

    public String getTransferItemInstanceId() {
        return mTransferItemInstanceId;
    }

    public void setTransferItemInstanceId(String mTransferItemInstanceId) {
        this.mTransferItemInstanceId = mTransferItemInstanceId;
    }
}
