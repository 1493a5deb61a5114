/*
 * Process-wide holder for the billing helper, the loaded interstitial and rewarded ads, and a flag
 * marking a rewarded ad load in progress. getInstance creates the single instance lazily. The
 * clear methods set each ad back to null. isSingletonDestroyed starts true in every new instance,
 * so callers can recognise a fresh process and set it to false once they have rebuilt the billing
 * client and ads.
 */
package com.zenlenia.destinyinventorymanager.monetization;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class MonetizationManager {

    private static MonetizationManager mMonetizationManager;
    private InAppPurchaseHelper mInAppPurchaseHelper = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardedAd mRewardedAd = null;
    /**
     * Only a flag; callers set it and clear it around a rewarded ad load.
     */
    private boolean isLoadingRewardedAd = false;
    // a new instance means the process was restarted and the billing client and ads are gone
    private boolean isSingletonDestroyed = true;

    /**
     * Creates the instance on the first call; later calls return that same object for the rest of
     * the process.
     */
    public static MonetizationManager getInstance() {
        if (mMonetizationManager == null) {
            mMonetizationManager = new MonetizationManager();
        }
        return mMonetizationManager;
    }

    public InAppPurchaseHelper getInAppPurchaseHelper() {
        return mInAppPurchaseHelper;
    }

    public void setInAppPurchaseHelper(InAppPurchaseHelper inAppPurchaseHelper) {
        mInAppPurchaseHelper = inAppPurchaseHelper;
    }

    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        mInterstitialAd = interstitialAd;
    }

    public void clearInterstitialAd() {
        mInterstitialAd = null;
    }

    public RewardedAd getRewardedAd() {
        return mRewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        mRewardedAd = rewardedAd;
    }

    public void clearRewardedAd() {
        mRewardedAd = null;
    }

    public boolean isLoadingRewardedAd() {
        return isLoadingRewardedAd;
    }

    public void setLoadingRewardedAd(boolean loadingRewardedAd) {
        isLoadingRewardedAd = loadingRewardedAd;
    }

    public boolean isSingletonDestroyed() {
        return isSingletonDestroyed;
    }

    public void setSingletonDestroyed(boolean singletonDestroyed) {
        isSingletonDestroyed = singletonDestroyed;
    }

}
