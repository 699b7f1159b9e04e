package com.chat.bora.xmpp.model;

/**
 * Implementers must supply every callback; none has a default body.
 */
public interface XMPPUIListener {

    void onLoadStarted();

    void onConnected();

    void onDisconnected();

    void onLoginSuccess();

    void onMessageReceived(String message);

    void onPresenceChanged(String presence);

    void onLocationUpdate(double lat, double lon);

    void onError(String error);

    void onLoadFinished();

    void onLogout();
}
