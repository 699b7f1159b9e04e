package com.chat.bora.service.request.login;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

/**
 * Every field is a String; Gson leaves any key missing from the JSON as null.
 */
@Data
public class RegisterUserRequest {
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("gender")
    private String gender;

    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("device")
    private String device;

    @SerializedName("os")
    private String os;

    @SerializedName("firebaseToken")
    private String firebaseToken;
}
