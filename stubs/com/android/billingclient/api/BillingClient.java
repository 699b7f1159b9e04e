// Stand-in for the Play billing library 1.x BillingClient (com.android.billingclient.api): no
// billing service, no store. Setup answers OK; a purchase flow answers USER_CANCELED with no
// purchase, unless a test has called putTestPurchase for that sku. Callbacks come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Set<String> paidSkus = new HashSet<>();
    // The store account's owned purchases by token, kept until consumed.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * TEST HOOK ONLY: the next purchase flow for this sku is paid (reported with OK and owned until
     * consumed). Only a test calls this; no app code, start or setting does, so without it every
     * purchase flow answers unpaid.
     */
    public static void putTestPurchase(String sku) {
        paidSkus.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Answers OK (the flow launched); the outcome goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        final ArrayList<Purchase> purchases;
        if (paidSkus.remove(params.sku)) {
            String token = UUID.randomUUID().toString();
            long time = System.currentTimeMillis();
            String orderId = "GPA.test-" + time;
            String json = "{\"orderId\":\"" + orderId + "\",\"productId\":"
                    + JSONObject.quote(params.sku) + ",\"purchaseTime\":" + time
                    + ",\"purchaseToken\":\"" + token + "\"}";
            // No store key signs it: the signature is empty.
            Purchase purchase = new Purchase(orderId, params.sku, time, token, json, "");
            owned.put(token, purchase);
            code = BillingResponse.OK;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            code = BillingResponse.USER_CANCELED;
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int code = owned.remove(purchaseToken) != null ? BillingResponse.OK
                : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned.values()));
    }
}
