/*
 * Android service that owns the chat connection. onCreate builds the XMPPClient singleton from the
 * HeaderUtil token and secret and starts connecting. onBind returns a LocalBinder. onDestroy
 * either tells the current partner this user has left or, when there is no partner, calls the
 * controller's disconnect, and then closes the connection.
 */
package com.chat.bora.xmpp;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.chat.bora.AppMetadata;
import com.chat.bora.controller.ChatManagementController;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.xmpp.model.ChatMessage;

public class XMPPService extends Service   {

  public static XMPPClient xmppClient;

  public static ConnectivityManager connectivityManager;
  public static boolean serviceRunning = false;
  String statusText = "";


  @Override
  public void onCreate() {
    super.onCreate();

    connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

    xmppClient = XMPPClient.getInstance(this, "localhost", HeaderUtil.getHeaders().get("user_token"), HeaderUtil.getHeaders().get("user_secret"));
    xmppClient.connect("onCreate");

  }

  @Override
  public IBinder onBind(Intent intent) {
    return new LocalBinder<XMPPService>(this);
  }

  @Override
  public boolean onUnbind(Intent intent) {

    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Sending a message that you are leaving
    if (AppMetadata.partnerToken != null && !AppMetadata.partnerToken.equals("NONE")) {
        ChatMessage message = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
        XMPPService.xmppClient.sendMessage(message, AppMetadata.partnerToken);
        // Resetting the token to "NONE" stops the same notice from being sent again.
        AppMetadata.partnerToken = "NONE";
    }else{

      new ChatManagementController().disconnect();
    }

    XMPPClient.connection.disconnect();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_NOT_STICKY means the system does not recreate the service after killing it.
    return Service.START_NOT_STICKY;
  }

}
