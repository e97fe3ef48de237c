/*
 * Stand-in for the Google Play Billing Library's SkuDetails. The real library can't be had here
 * (it needs the Play Store app); the stand-in store makes these from its in-memory catalog.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lacks the real class's public JSON-string constructor and getters such as getPrice, getTitle and
 * getPriceAmountMicros; only the four fields below exist.
 */
public final class SkuDetails {
    private final String sku;
    private final String type;
    private final long originalPriceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long originalPriceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.originalPriceAmountMicros = originalPriceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("original_price_micros", originalPriceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode);
            return "SkuDetails: " + json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
