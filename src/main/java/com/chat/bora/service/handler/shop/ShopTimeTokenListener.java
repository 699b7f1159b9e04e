/*
 * Time token outcomes: delivered token, unavailable, expired, or a failed request.
 */
package com.chat.bora.service.handler.shop;

import com.chat.bora.service.response.shop.ShopTimeTokenResponse;

public interface ShopTimeTokenListener {
    void onTokenUnavailable();
    void onTokenReceived(ShopTimeTokenResponse response);
    void onTokenExpired();
    void onTokenFailed();
}
