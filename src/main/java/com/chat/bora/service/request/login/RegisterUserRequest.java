/*
 * Gson-mapped request body of six string fields describing a device and its user; Lombok @Data
 * supplies the accessors, equality and toString.
 */
package com.chat.bora.service.request.login;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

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
