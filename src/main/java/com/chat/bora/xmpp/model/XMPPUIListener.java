/*
 * Declares callbacks for chat events: start, waiting, login, distance requests and declines, text,
 * image and audio ids, location updates and the partner leaving.
 */
package com.chat.bora.xmpp.model;

public interface XMPPUIListener {

    void onChatStarted();

    void onWaiting();

    void onLoggedIn();

    void onDistanceRequested();

    void onMessageReceived(String message);

    void onImageReceived(String objectId);

    void onLocationUpdate(double lat, double lon);

    void onAudioReceived(String objectId);

    void onPartnerLeft();

    void onDistanceDeclined();
}
