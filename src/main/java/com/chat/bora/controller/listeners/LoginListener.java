package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever a user has completed login/create user process and the app is ready to request matching to the server
 */

public interface LoginListener {
    public void onLoginComplete();
}
