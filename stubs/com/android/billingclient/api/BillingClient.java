// Stand-in for Google Play Billing (not served by any registry): a store where the user has bought nothing.
// The connection is always ready; "vault_remove_ads" is listed at $2.99; purchase flows end cancelled by the user.
// Answers arrive on the main thread. Only tests change that, through the static test hooks below.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static int launchPurchaseState = -1;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** Test hook (the app never calls it): the user owns a purchase of this SKU in this state (a Purchase.PurchaseState). */
    public static void addTestPurchase(String sku, int purchaseState) {
        synchronized (owned) {
            owned.add(new Purchase(sku, purchaseState, UUID.randomUUID().toString()));
        }
    }

    /** Test hook (the app never calls it): later purchase flows buy, ending with a purchase in this state. */
    public static void setTestPurchaseOnLaunch(int purchaseState) {
        synchronized (owned) {
            launchPurchaseState = purchaseState;
        }
    }

    /** Test hook (the app never calls it): back to nothing owned and purchase flows that end cancelled. */
    public static void clearTestPurchases() {
        synchronized (owned) {
            owned.clear();
            launchPurchaseState = -1;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku.equals("vault_remove_ads") && params.type.equals(SkuType.INAPP)) {
                details.add(new SkuDetails(sku, "$2.99", "USD", "Remove all ads from The Vault."));
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        synchronized (owned) {
            if (launchPurchaseState >= 0) {
                bought = new Purchase(params.skuDetails.getSku(), launchPurchaseState, UUID.randomUUID().toString());
                owned.add(bought);
            }
        }
        List<Purchase> purchases = bought == null ? null : new ArrayList<>(Collections.singletonList(bought));
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(purchases == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    p.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        int finalCode = code;
        post(() -> listener.onAcknowledgePurchaseResponse(result(finalCode)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
