/*
 * Sells a single one-time in-app product that removes ads, through the Google Play Billing
 * Library, and keeps the resulting premium flag and localized price in SharedPreferences.
 * setUpBillingClient must run first: it binds the preferences, builds the client with the
 * purchase-update listener and connects. Once the client is ready, it loads the owned purchases
 * and the product details. Restored purchases and results of the purchase flow both pass through
 * handlePurchases, whose flag decides whether the user gets a toast and the listener is notified.
 * launchPurchaseFlow needs the product details to be loaded already, and
 * endBillingClientConnection closes the connection.
 */
package com.zenlenia.destinyinventorymanager.monetization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseHelper {

    /**
     * Used to build the client, open the preferences and show toasts, and cast to Activity for
     * UI-thread posting and the billing flow, so those paths need an Activity here.
     */
    private Context mContext;

    private BillingClient mBillingClient;

    private SharedPreferences mSharedPreferences;

    /**
     * Null until querySkuDetails succeeds; while null, launchPurchaseFlow shows an error toast
     * instead of starting.
     */
    private SkuDetails mSkuDetails;

    /**
     * Optional; invoked only for purchases reaching PURCHASED through the purchase-update
     * listener, not for restored ones.
     */
    private PurchaseListener mPurchaseListener;

    /**
     * Holds the last toast shown so cancelToast can hide it.
     */
    private Toast mToast;

    public interface PurchaseListener {
        void onPurchaseCompleted();
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
    }

    public InAppPurchaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Must run before queryPurchases or launchPurchaseFlow, since it creates the client and
     * preferences they use.
     */
    public void setUpBillingClient() {
        Log.d("DEVLOG", "InApp: InApp initialized.");
        // Bound before connecting so the setup callbacks can already write the premium flag and
        // price.
        setSharedPreferencesReference();
        // Pending purchases must be enabled for PENDING states to be delivered, which
        // handlePurchases reports to the user.
        mBillingClient = BillingClient.newBuilder(mContext).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other code nothing is queried, so mSkuDetails stays null and a later
                // purchase attempt shows the failure toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("DEVLOG", "InApp: Billing client is ready");
                    queryPurchases();
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the client is not reconnected here.
                Log.d("DEVLOG", "InApp: Billing client is disconnected");
            }
        });
    }

    private void setSharedPreferencesReference(){
        mSharedPreferences = mContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Restores ownership at startup. It passes false, so a purchased product sets premium and is
     * acknowledged without a toast or listener call.
     */
    public void queryPurchases() {

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchases(purchasesList, false);
                        }
                    }
                });
    }

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK result with a null list is treated like a failure and shows the failure toast.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                Log.d("DEVLOG", "InApp: Purchase is OK & purchase list is not empty.");
                handlePurchases(purchases, true);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d("DEVLOG", "InApp: Purchase cancelled by user");
            } else {
                Log.d("DEVLOG", "InApp: Purchase failed by code " + billingResult.getResponseCode());
                displayToast("Purchase failed. Please restart The Vault and try again.");
            }
        }
    };

    private void handlePurchases(List<Purchase> purchases, boolean isUserIntentional) {
        Log.d("DEVLOG", "InApp: handlePurchases ran - purchases list size: " + purchases.size());
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            // A purchase can list several product ids; purchases without this id are ignored.
            if (purchase.getSkus().contains("vault_remove_ads")) {
                Log.d("DEVLOG", "InApp: Purchase state: " + purchase.getPurchaseState());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d("DEVLOG", "InApp: State - Purchased");
                    // Premium is saved before acknowledging, so ad removal persists even if
                    // acknowledgement fails.
                    setUserAsPremium();
                    checkForAcknowledgement(purchase);
                    checkForNewPurchase(isUserIntentional);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Log.d("DEVLOG", "InApp: State - Pending");
                    if (isUserIntentional){
                        displayToast("We received your order. Ads will be removed when the payment is completed.");
                    }

                } else {
                    Log.d("DEVLOG", "InApp: State - Unspecified");
                }
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any billing callback.
     */
    private void displayToast(String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    public void cancelToast() {
        //hide the last message when the screen that caused it goes away
        if (mToast != null) {
            mToast.cancel();
        }
    }

    private void setUserAsPremium() {
        // Writes only when the flag is not yet set, so repeated restores cost no disk write;
        // commit blocks until saved.
        if (!mSharedPreferences.getBoolean("is_premium", false)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("is_premium", true);
            editor.commit();
        }
    }

    /**
     * Google Play refunds purchases that stay unacknowledged for three days. Acknowledging only
     * when isAcknowledged is false avoids a second request on every restore.
     */
    private void checkForAcknowledgement(Purchase purchase) {
        Log.d("DEVLOG", "InApp: checkForAcknowledgement ran.");
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("DEVLOG", "InApp: Purchase acknowledgement successful.");
                    } else {
                        Log.d("DEVLOG", "InApp: Purchase acknowledgement failed.");
                    }
                }
            });
        }
    }

    private void checkForNewPurchase(boolean isUserIntentional){
        // Only purchases from the live flow get the thank-you toast and the callback; restores at
        // startup stay silent.
        if (isUserIntentional){
            displayToast("Thank you for supporting us! Enjoy The Vault ad-free.");
            if (mPurchaseListener != null){
                mPurchaseListener.onPurchaseCompleted();
            }
        }
    }

    /**
     * Asks for details of the one product so that launchPurchaseFlow and the stored price have
     * data.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("vault_remove_ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    handleSkuDetails(list);
                }
            }
        });
    }

    /**
     * If several entries carry the product id, the last one wins for both mSkuDetails and the
     * stored price.
     */
    private void handleSkuDetails(List<SkuDetails> skuDetailsList) {
        for (int i = 0; i < skuDetailsList.size(); i++) {
            if (skuDetailsList.get(i).getSku().equals("vault_remove_ads")) {
                Log.d("DEVLOG", "InApp: price: " + skuDetailsList.get(i).getPrice() + " currency code: "
                        + skuDetailsList.get(i).getPriceCurrencyCode() + " desc " + skuDetailsList.get(i).getDescription());
                mSkuDetails = skuDetailsList.get(i);
                // The price is the formatted string from Play, currency symbol included, not a
                // number.
                setPremiumPrice(skuDetailsList.get(i).getPrice());
            }
        }
    }

    /**
     * Overwrites the stored price on every successful query, so it follows the user's current
     * store locale.
     */
    private void setPremiumPrice(String price){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("in_app_price", price);
        editor.commit();
    }

    /**
     * The outcome arrives later in mPurchasesUpdatedListener, which sets premium and notifies the
     * listener.
     */
    public void launchPurchaseFlow(){
        Log.d("DEVLOG", "InApp: launchPurchaseFlow() called.");
        if (mBillingClient != null && mSkuDetails !=null){
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();
            BillingResult response = mBillingClient.launchBillingFlow((Activity)mContext, params);

            int responseCode = response.getResponseCode();
        } else {
            displayToast("Could not launch purchase screen. Please restart The Vault and try again.");
        }



    }

    public void endBillingClientConnection(){
        Log.d("DEVLOG", "InApp: endBillingClientConnection called");
        // The null check lets this be called even if setUpBillingClient never ran.
        if (mBillingClient != null){
            mBillingClient.endConnection();
        }
    }

}
