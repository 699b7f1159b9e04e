/*
 * Gson-mapped request body holding only a product id.
 */
package com.chat.bora.service.request.shop;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ShopTimeTokenRequest {

    @SerializedName("productId")
    private String productId;
}
