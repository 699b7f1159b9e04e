/*
 * Gson-mapped shop reply with a response code, the remaining point balance, and the purchase token
 * and product id it refers to; Lombok supplies read-only getters, equals and toString.
 */
package com.chat.bora.service.response.shop;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ShopPointsResponse {
    @SerializedName("responseCode")
    private int responseCode;

    @SerializedName("remainingPoints")
    private long remainingPoints;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    @SerializedName("productId")
    private String productId;
}
