/*
 * Stand-in for the Google Play Billing Library's BillingClient (v3-style API). The real client
 * talks to the Play Store app, which can't be had here; this one answers from the in-memory
 * PlayStoreStandIn and delivers its callbacks on the main thread as the real library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * A no-op here, and build() below checks nothing, while the real build() throws when
         * pending purchases were not enabled or no listener was set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    /**
     * Always reports OK on the main thread without binding any service; the real client can report
     * failures such as BILLING_UNAVAILABLE and later call onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This and the other calls here never check ready, whereas the real client answers
     * SERVICE_DISCONNECTED when setup has not finished.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(
                new BillingResult(BillingResponseCode.OK, ""), PlayStoreStandIn.owned(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(PlayStoreStandIn.skuDetails(sku, params.getType()));
        }
        post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The store pays only when a test has called PlayStoreStandIn.setPaying(true); otherwise the
     * flow ends as if the user pressed back.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens.
        if (PlayStoreStandIn.isPaying()) {
            Purchase purchase = PlayStoreStandIn.buy(packageName, params);
            post(() -> notifyPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        } else {
            post(() -> notifyPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The stand-in store was not set to pay."),
                    null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result = PlayStoreStandIn.consume(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    private void notifyPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases == null ? null : new ArrayList<>(purchases));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
