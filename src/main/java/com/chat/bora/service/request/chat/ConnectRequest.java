/*
 * Gson-mapped request body carrying two filter strings and a latitude/longitude pair, with
 * Lombok-generated accessors.
 */
package com.chat.bora.service.request.chat;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class ConnectRequest {
    @SerializedName("genderFilter")
    private String genderFilter;

    @SerializedName("distanceFilter")
    private String distanceFilter;

    /**
     * Boxed Double, so the coordinate stays null when the JSON omits the key.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lon")
    private Double lon;

}
