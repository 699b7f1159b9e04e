/*
 * Gson fills this read-only reply to a registration: a gender, a secret string and a numeric
 * response code, with Lombok getters, equality and toString.
 */
package com.chat.bora.service.response.login;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class RegisterUserResponse {

    @SerializedName("gender")
    private String gender;

    @SerializedName("secret")
    private String secret;

    @SerializedName("responseCode")
    private int responseCode;
}
