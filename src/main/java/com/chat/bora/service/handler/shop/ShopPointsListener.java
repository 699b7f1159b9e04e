/*
 * Shop points outcomes: delivered points, unavailable, rejected, or a failed request.
 */
package com.chat.bora.service.handler.shop;

import com.chat.bora.service.response.shop.ShopPointsResponse;

public interface ShopPointsListener {
    void onPointsUnavailable();
    void onPointsReceived(ShopPointsResponse response);
    void onPointsRejected();
    void onPointsFailed();
}
