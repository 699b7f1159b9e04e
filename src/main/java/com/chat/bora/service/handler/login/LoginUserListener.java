/*
 * Outcomes of a register request: registered with the server's reply, user already exists, or
 * failed.
 */
package com.chat.bora.service.handler.login;

import com.chat.bora.service.response.login.RegisterUserResponse;

public interface LoginUserListener {
    void onRegisterSucceeded(RegisterUserResponse response);
    void onUserExists();
    void onRegisterFailed();
}
