/*
 * Gson-mapped reply with remaining points, remaining time and a start time as longs, plus an int
 * response code; Lombok supplies read-only getters, equals and toString.
 */
package com.chat.bora.service.response.shop;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ShopTimeTokenResponse {
    @SerializedName("pointsRemaining")
    private long pointsRemaining;

    @SerializedName("timeRemaining")
    private long timeRemaining;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("responseCode")
    private int responseCode;
}
