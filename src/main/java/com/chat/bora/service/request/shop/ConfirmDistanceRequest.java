/*
 * Gson-mapped request body pairing a product id with a latitude/longitude pair.
 */
package com.chat.bora.service.request.shop;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ConfirmDistanceRequest {

    @SerializedName("productId")
    private String productId;

    @SerializedName("lat")
    private Double lat;

    @SerializedName("lon")
    private Double lon;
}
