/*
 * Gson-mapped request body carrying a product id and the order, token, signature and data strings
 * of a purchase.
 */
package com.chat.bora.service.request.shop;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ShopPointsRequest {
    @SerializedName("productId")
    private String productId;

    @SerializedName("signature")
    private String signature;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    @SerializedName("purchaseData")
    private String purchaseData;

    /**
     * Boxed Long, so it stays null when the JSON omits the key.
     */
    @SerializedName("purchaseTime")
    private Long purchaseTime;
}
