package com.chat.bora.controller.listeners;

/**
 * This listener is notified whenever the remaining chat time of a premium service changes
 */

public interface ChatManagementUIListener {
    void onChatManagementChanged();
}
