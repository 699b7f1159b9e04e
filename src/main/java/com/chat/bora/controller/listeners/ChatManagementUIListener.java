package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever a connect or cancel request has gone through on the server
 */

public interface ChatManagementUIListener {
    void onChatManagementChanged();
}
