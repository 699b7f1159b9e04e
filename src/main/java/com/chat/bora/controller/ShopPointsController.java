/*
 * Runs the in-app points purchase. purchase launches the billing flow, and BillingManager reports
 * each owned purchase to onPurchased, which sends its details to the chat service.
 * onPointsReceived stores the returned points and consumes the purchase, and onConsumed then tells
 * the billing UI listener that the purchase is complete. The constructor makes this controller the
 * billing singleton's purchase and consume listener, replacing any earlier one, so the most
 * recently built controller gets the billing callbacks. BillingManager.initialize must have run
 * first.
 */
package com.chat.bora.controller;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.chat.bora.billing.BillingManager;
import com.chat.bora.billing.BillingUIListener;
import com.chat.bora.billing.ConsumeListener;
import com.chat.bora.billing.PurchaseListener;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.shop.ShopPointsHandler;
import com.chat.bora.service.handler.shop.ShopPointsListener;
import com.chat.bora.service.request.shop.ShopPointsRequest;
import com.chat.bora.service.response.shop.ShopPointsResponse;

public class ShopPointsController implements ShopPointsListener, ConsumeListener, PurchaseListener{

    BillingUIListener billingListener;

    BillingManager billingManager;
    RChatService chatService;

    public ShopPointsController(Context context){
        billingManager = BillingManager.getInstance();
        billingManager.setPurchaseListener(this);
        billingManager.setConsumeListener(this);
        chatService = RChatServiceProvider.getService();
    }

    public Boolean purchase(String productId, Activity activity){
        int purchaseResult = billingManager.launchPurchaseFlow(productId, activity);
        // true only means the billing flow started with OK. Whether the user paid is known only
        // when onPurchased fires.
        switch (purchaseResult){
            case BillingClient.BillingResponse.OK:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPointsReceived(ShopPointsResponse response) {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        // The point balance from the server replaces the local value stored through setPausedTime.
        data.setPausedTime(response.getRemainingPoints());
        // The purchase is consumed only after the server answers with points. An unconsumed
        // purchase is still returned by queryInAppPurchases, which launchPurchaseFlow calls, so it
        // is sent to the server again on the next purchase.
        billingManager.consumePurchase(response.getPurchaseToken());
    }

    @Override
    public void onPointsRejected() {

    }

    @Override
    public void onPointsUnavailable() {

    }

    @Override
    public void onPointsFailed() {

    }
    @Override
    public void onPurchased(Purchase purchase) {
        ShopPointsHandler handler = new ShopPointsHandler();
        handler.setListener(this);
        ShopPointsRequest request = new ShopPointsRequest();
        // Every field of the Play purchase, including its original JSON and signature, is sent
        // unchanged to the server.
        request.setOrderId(purchase.getOrderId());
        request.setProductId(purchase.getSku());
        request.setPurchaseTime(purchase.getPurchaseTime());
        request.setSignature(purchase.getSignature());
        request.setPurchaseToken(purchase.getPurchaseToken());
        request.setPurchaseData(purchase.getOriginalJson());
        chatService.shopPoints(request, HeaderUtil.getHeaders()).enqueue(handler.getCallback());
    }

    public void setBillingListener(BillingUIListener billingListener){
        this.billingListener = billingListener;
    }

    @Override
    public void onConsumed(String token) {
        // setBillingListener must have been called before a consume completes.
        billingListener.onPurchaseCompleted();
    }
}
