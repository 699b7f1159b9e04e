/*
 * Wraps the Play Billing client in a process-wide singleton that forwards purchase updates and
 * consume results to one registered PurchaseListener and one ConsumeListener. initialize must run
 * before launchPurchaseFlow, consumePurchase or queryInAppPurchases, because it creates the
 * billingClient they use. It also starts the connection and records readiness in ready. Purchases
 * reach the listener from the client's update callback and also from queryInAppPurchases, which
 * sends the query result through the same onPurchasesUpdated path.
 */
package com.chat.bora.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingManager implements ConsumeResponseListener, PurchasesUpdatedListener {

    private PurchaseListener purchaseListener;
    private ConsumeListener consumeListener;
    private static BillingManager instance = null;
    private BillingClient billingClient;
    private Boolean ready = false;

    public BillingManager() {
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public static BillingManager initialize(Context context) {
        BillingManager instance = getInstance();
        // Registering the singleton as listener routes the client's purchase updates to
        // onPurchasesUpdated below. Calling initialize again replaces the client and starts a new
        // connection.
        instance.billingClient = BillingClient.newBuilder(context).setListener(instance).build();

        instance.billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                BillingManager.getInstance().ready = false;
            }

            @Override
            public void onBillingSetupFinished(int billingCode) {
                if(billingCode == BillingClient.BillingResponse.OK){
                    BillingManager.getInstance().ready = true;
                }
            }
        });
        return instance;
    }

    public int launchPurchaseFlow(String productId, Activity activity) {

        // refresh owned purchases before launching the flow
        queryInAppPurchases();

        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().
                setSku(productId).
                setType(BillingClient.SkuType.INAPP).
                build();

        // Returns the client's response code for starting the flow. The purchases themselves
        // arrive later through onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity,purchaseParams);
    }

    public Boolean consumePurchase(String token) {
        billingClient.consumeAsync(token, BillingManager.this);
        // Always returns true. The outcome of the consume arrives later in onConsumeResponse.
        return true;
    }

    @Override
    public void onConsumeResponse(int billingResult, String s) {
        // Only an OK result reaches consumeListener, so a failed consume is not reported.
        // setConsumeListener must have been called before this point.
        if (billingResult == BillingClient.BillingResponse.OK) {
            consumeListener.onConsumed(s);
        }
    }

    @Override
    public void onPurchasesUpdated(int billingResult, List<Purchase> list) {
        // A non-OK code or a null list forwards nothing. Otherwise each purchase goes to
        // purchaseListener, which must already be set.
        if (billingResult == BillingClient.BillingResponse.OK && list != null) {
            for (Purchase purchase : list) {
                purchaseListener.onPurchased(purchase);
            }
        }
    }

    public void setConsumeListener(ConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void queryInAppPurchases(){
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // Owned purchases from the query go through onPurchasesUpdated, so they reach
        // purchaseListener again just as new purchases do.
        onPurchasesUpdated(result.getResponseCode(),result.getPurchasesList());
    }

}
