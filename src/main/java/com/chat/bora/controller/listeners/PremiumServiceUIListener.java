package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever premium service availability or config from the api has been stored
 */

public interface PremiumServiceUIListener {
    public void onAvailabilityUpdated();
    public void onConfigUpdated();
}
