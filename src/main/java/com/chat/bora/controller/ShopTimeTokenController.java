/*
 * Buys time tokens with points. purchaseTimeToken checks locally whether the stored points cover
 * the chosen token's price and only then sends a request to the chat service. The response lands
 * in onTokenReceived, which refreshes points, duration and start time in PremiumFeaturesData. Both
 * a local refusal and a server failure call onTimeTokenPurchaseFailed, so setUiListener must be
 * called first. Unavailable and expired responses do nothing.
 */
package com.chat.bora.controller;

import com.chat.bora.controller.listeners.ShopTimeTokenUIListener;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.shop.ShopTimeTokenHandler;
import com.chat.bora.service.handler.shop.ShopTimeTokenListener;
import com.chat.bora.service.request.shop.ShopTimeTokenRequest;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.service.response.shop.ShopTimeTokenResponse;

public class ShopTimeTokenController implements ShopTimeTokenListener {

    RChatService chatService;
    ShopTimeTokenUIListener uiListener;

    public ShopTimeTokenController(){
        chatService = RChatServiceProvider.getService();
    }

    public void setUiListener(ShopTimeTokenUIListener uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public void onTokenReceived(ShopTimeTokenResponse response) {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        // Points and time values from the server replace the locally stored ones.
        data.setPausedTime(response.getPointsRemaining());
        data.setDuration(response.getTimeRemaining());
        data.setStartTime(response.getStartTime());
        uiListener.onTimeTokenPurchased();
    }

    @Override
    public void onTokenUnavailable() {

    }

    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onTokenFailed() {
        uiListener.onTimeTokenPurchaseFailed();
    }

    /**
     * productId must be a key in the time-token configs stored by fetchConfig.
     */
    public boolean purchaseTimeToken(String productId) {
        PremiumFeaturesConfigData data = PremiumFeaturesConfigData.getInstance();
        ServiceConfigResponse.TimeTokenConfig config = data.getTimeTokenConfigs().get(productId);
        PremiumFeaturesData featuresData = PremiumFeaturesData.getInstance();
        double pointsRequired = config.getPointsRequired();
        double pointsRemaining = featuresData.getPausedTime();
        // For a token needing 50 points, a stored balance of 50 passes and sends the request. A
        // balance of 49 fails and returns false without contacting the server.
        if (pointsRequired <= pointsRemaining) {
            ShopTimeTokenHandler handler = new ShopTimeTokenHandler();
            handler.setListener(this);
            ShopTimeTokenRequest request = new ShopTimeTokenRequest();
            request.setProductId(productId);
            chatService.shopTimeToken(request,HeaderUtil.getHeaders()).enqueue(handler.getCallback());
            // true only means the request was sent. The result arrives later in onTokenReceived or
            // onTokenFailed.
            return true;
        }else{
            uiListener.onTimeTokenPurchaseFailed();
            return false;
        }
    }
}
