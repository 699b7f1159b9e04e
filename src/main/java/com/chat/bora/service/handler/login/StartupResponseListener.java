/*
 * Three startup outcomes: a reply with connection details, an empty reply, or failure.
 */
package com.chat.bora.service.handler.login;

import com.chat.bora.service.response.login.StartupResponse;

public interface StartupResponseListener {
    void onStartupReceived(StartupResponse response);
    void onStartupEmpty();
    void onStartupFailed();
}
