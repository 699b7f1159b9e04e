/*
 * Callback that a chat connect request calls once the server answers with a success status.
 */
package com.chat.bora.service.handler.chat;

public interface ChatManagementListener {

	void onConnected();
}
