package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever the api returns premium service availability as true or false
 */

public interface PremiumServiceUIListener {
    public void onPremiumAvailable();
    public void onPremiumUnavailable();
}
