package com.chat.bora.service.response.premium;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ServiceAvailabilityResponse {

    @SerializedName("remainingPoints") //points left to spend on additional services
    private long remainingPoints;

    @SerializedName("timeRemaining") //the time remaining for a time token
    private long timeRemaining;

    @SerializedName("startTime") //the start time for a paid time token
    private long startTime;
}
