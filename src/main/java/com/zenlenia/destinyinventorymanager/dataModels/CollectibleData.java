/*
 * Groups a list of recent collectible hashes with two root node hashes, one for collection
 * categories and one for badges, as a mutable bean with no logic of its own.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import java.util.ArrayList;

public class CollectibleData
{
    /**
     * Held by reference, so the getter returns the caller's own list and later changes to it show
     * up here; null is accepted.
     */
    private ArrayList<Long> mRecentCollectiblesList;
    /**
     * Both root hashes are primitive longs, so there is no null state and a caller must always
     * supply some long value.
     */
    private long mCollectionCategoriesRootNodeHash;
    private long mCollectionBadgesRootNodeHash;

    public CollectibleData(ArrayList<Long> recentCollectiblesList,
                           long collectionCategoriesRootNodeHash,
                           long collectionBadgesRootNodeHash)
    {
        mRecentCollectiblesList = recentCollectiblesList;
        mCollectionCategoriesRootNodeHash = collectionCategoriesRootNodeHash;
        mCollectionBadgesRootNodeHash = collectionBadgesRootNodeHash;
    }

    public ArrayList<Long> getRecentCollectiblesList() {
        return mRecentCollectiblesList;
    }

    public void setRecentCollectiblesList(ArrayList<Long> recentCollectiblesList) {
        this.mRecentCollectiblesList = recentCollectiblesList;
    }

    public long getCollectionCategoriesRootNodeHash() {
        return mCollectionCategoriesRootNodeHash;
    }

    public void setCollectionCategoriesRootNodeHash(long collectionCategoriesRootNodeHash) {
        this.mCollectionCategoriesRootNodeHash = collectionCategoriesRootNodeHash;
    }

    public long getCollectionBadgesRootNodeHash() {
        return mCollectionBadgesRootNodeHash;
    }

    public void setCollectionBadgesRootNodeHash(long collectionBadgesRootNodeHash) {
        this.mCollectionBadgesRootNodeHash = collectionBadgesRootNodeHash;
    }
}
