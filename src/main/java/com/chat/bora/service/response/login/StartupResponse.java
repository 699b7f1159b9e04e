/*
 * Gson fills this reply with one nested ConnectionDetails object holding a connection id, two user
 * strings, a timestamp and an app id. Lombok supplies getters, equality and toString, and no code
 * sets the fields after parsing.
 */
package com.chat.bora.service.response.login;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class StartupResponse {

    @SerializedName("connectionDetails")
    private ConnectionDetails connectionDetails;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class ConnectionDetails {

        @SerializedName("connectionId")
        private int connectionId;

        @SerializedName("user1")
        private String user1;

        @SerializedName("user2")
        private String user2;

        @SerializedName("timestamp")
        private long timestamp;

        @SerializedName("appId")
        private String appId;

    }

}
