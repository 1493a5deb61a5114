package com.zenlenia.destinyinventorymanager.billing;

public class BillingManager {

    private static BillingManager mBillingManager;
    private InAppPurchaseHelper mInAppPurchaseHelper = null;

    public static BillingManager getInstance() {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager();
        }
        return mBillingManager;
    }

    public InAppPurchaseHelper getInAppPurchaseHelper() {
        return mInAppPurchaseHelper;
    }

    public void setInAppPurchaseHelper(InAppPurchaseHelper inAppPurchaseHelper) {
        mInAppPurchaseHelper = inAppPurchaseHelper;
    }

}
