/*
 * The in-memory Play Store behind the stand-in Play Billing classes of this package. The real
 * store is a service of the Play Store app and can't be had here. All clients of the process share
 * this one store. It does not pay unless a test calls setPaying(true).
 */
package com.android.billingclient.api;

import android.app.ActivityThread;
import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PlayStoreStandIn {
    private static final long DEFAULT_PRICE_AMOUNT_MICROS = 990000L;
    private static final String DEFAULT_CURRENCY_CODE = "USD";
    /**
     * Every purchase gets this one fixed string as its signature, whereas a real Play signature is
     * computed over each receipt's JSON.
     */
    private static final String SIGNATURE = "STAND-IN-SIGNATURE";

    private static final Map<String, Price> catalog = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean paying;

    private PlayStoreStandIn() {
    }

    // ---- test hooks ----

    /** When true, a billing flow ends in a paid purchase; when false (the default), in a cancel. */
    public static synchronized void setPaying(boolean paying) {
        PlayStoreStandIn.paying = paying;
    }

    /** Records an owned, unconsumed in-app purchase of the sku, as if it had been bought earlier. */
    public static synchronized Purchase addOwnedPurchase(String sku) {
        Application application = ActivityThread.currentApplication();
        String packageName = application == null ? "" : application.getPackageName();
        Purchase purchase = newPurchase(packageName, sku, BillingClient.SkuType.INAPP, null, null);
        owned.add(purchase);
        return purchase;
    }

    /** Prices a sku; a sku never set here costs 990000 micros in USD. */
    public static synchronized void setProduct(String sku, long priceAmountMicros, String currencyCode) {
        catalog.put(sku, new Price(priceAmountMicros, currencyCode));
    }

    /** Owned purchases of every type, in the order they were made. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Back to the start: not paying, empty catalog, nothing owned. */
    public static synchronized void reset() {
        paying = false;
        catalog.clear();
        owned.clear();
    }

    // ---- used by the stand-in BillingClient ----

    static synchronized boolean isPaying() {
        return paying;
    }

    static synchronized SkuDetails skuDetails(String sku, String skuType) {
        Price price = catalog.get(sku);
        if (price == null) {
            price = new Price(DEFAULT_PRICE_AMOUNT_MICROS, DEFAULT_CURRENCY_CODE);
        }
        return new SkuDetails(sku, skuType, price.amountMicros, price.currencyCode);
    }

    static synchronized Purchase buy(String packageName, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        Purchase purchase = newPurchase(packageName, skuDetails.getSku(), skuDetails.getType(),
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        owned.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSkuType().equals(skuType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    /** Removes the owned purchase with the token; false when none is owned. */
    static synchronized boolean consume(String purchaseToken) {
        Iterator<Purchase> iterator = owned.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPurchaseToken().equals(purchaseToken)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String sku, String skuType,
                                        String obfuscatedAccountId, String obfuscatedProfileId) {
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d",
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, skuType, token, json.toString(), SIGNATURE);
    }

    private static final class Price {
        final long amountMicros;
        final String currencyCode;

        Price(long amountMicros, String currencyCode) {
            this.amountMicros = amountMicros;
            this.currencyCode = currencyCode;
        }
    }
}
