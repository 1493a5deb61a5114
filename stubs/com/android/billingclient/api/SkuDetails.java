// Stand-in for Google Play Billing (not served by any registry): the store listing of one product.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String description;

    SkuDetails(String sku, String price, String priceCurrencyCode, String description) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDescription() {
        return description;
    }
}
