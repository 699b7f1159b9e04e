/*
 * Runnable that disconnects the static connection shared through XMPPClient.
 */
package com.chat.bora.xmpp;

class DisconnectRunnable implements Runnable {
  @Override
  public void run() {
    XMPPClient.connection.disconnect();
  }
}
