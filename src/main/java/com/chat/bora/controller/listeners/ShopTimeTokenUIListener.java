package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever time token is purchased from or fails to purchase with the shop page
 */

public interface ShopTimeTokenUIListener {
    public void onTimeTokenPurchased();
    public void onTimeTokenPurchaseFailed();
}
