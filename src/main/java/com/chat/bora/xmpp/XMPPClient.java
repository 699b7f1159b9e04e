/*
 * Runs one Smack XMPP connection for chatting with a single partner. XMPPService obtains the
 * singleton through getInstance, which builds a TCP connection that requires TLS. connect() opens
 * that connection on an AsyncTask, the connection listener logs in once connected, and on
 * authentication it registers the chat listener and posts onLoggedIn to the main thread. Message
 * bodies are JSON ChatMessage objects: sendMessage encodes them, and MMessageListener decodes them
 * and dispatches by messageType to uiListener, checking the sender against
 * AppMetadata.partnerToken. The connection, credentials and flags are static and shared with the
 * service, so uiListener must be set before any login or message arrives.
 */
package com.chat.bora.xmpp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chat.bora.AppMetadata;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.utils.Utils;
import com.chat.bora.xmpp.model.ChatMessage;
import com.chat.bora.xmpp.model.XMPPUIListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class XMPPClient {
  public XMPPUIListener uiListener;
  static {
    try {
      // Loading ReconnectionManager here runs its static initialization before any connection is
      // built.
      Class.forName("org.jivesoftware.smack.ReconnectionManager");
    } catch (ClassNotFoundException ex) {
      // problem loading reconnection manager
    }
  }

  public static boolean instanceCreated = false;
  public static XMPPClient instance = null;

  public static XMPPTCPConnection connection = null;
  public static boolean connectionOpen = false;
  public Chat chat;
  public static String secret;
  public static boolean connecting = false;
  public static boolean notifyUi = true;

  public boolean authenticated = false;
  private boolean sending = false;
  private String serverName;
  ChatManagerListenerImpl chatListener;
  MMessageListener messageListener;
  Gson gson;
  public static String username;
  XMPPService service;

  public XMPPClient(XMPPService service, String serverName, String userName, String secret) {
    this.serverName = serverName;
    // username and secret are static, so each constructor call overwrites the values that login()
    // and every other caller see.
    this.username = userName;
    this.secret = secret;
    this.service = service;
    init();
  }


  /**
   * The arguments are used only on the first call; later calls return the existing instance and
   * ignore any new credentials.
   */
  public static XMPPClient getInstance(XMPPService service, String serverName,
      String userName, String secret) {
    if (instance == null) {
      instance = new XMPPClient(service, serverName, userName, secret);
      instanceCreated = true;
    }
    return instance;
  }

  /**
   * Builds the connection to AppMetadata.serverHost on port 5222 with TLS required. It also
   * enables automatic reconnection, which later drives the reconnect callbacks of
   * XMPPConnectionListener.
   */
  private void configureConnection() {
    XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

    builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

    builder.setServiceName(serverName);
    builder.setHost(AppMetadata.serverHost);
    builder.setPort(5222);
    builder.setDebuggerEnabled(true);
    // SASL blacklisting is process-wide in Smack, so these calls affect every connection, not just
    // this one.
    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
    SASLAuthentication.unBlacklistSASLMechanism("PLAIN");

    connection = new XMPPTCPConnection(builder.build());
    XMPPConnectionListener connectionListener = new XMPPConnectionListener();
    connection.addConnectionListener(connectionListener);
    ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
  }

  /**
   * Called from the constructor; calling it again replaces the static connection with a new,
   * unconnected one.
   */
  public void init() {

    gson = new Gson();

    messageListener = new MMessageListener(service);

    chatListener = new ChatManagerListenerImpl();

    configureConnection();

  }

  /**
   * Encodes the message as JSON and sends it as a chat stanza with a random UUID as its id. If the
   * connection is not authenticated, it logs in synchronously first. Failures are only passed to
   * Utils.log, so callers cannot tell whether the send succeeded.
   */
  public void sendMessage(ChatMessage message, String user) {

    String json = gson.toJson(message);
    // user is a bare token, so "abc" is addressed as "abc@localhost". A new Chat is created on
    // every send, with messageListener attached to receive replies.
    chat = ChatManager.getInstanceFor(connection).createChat(user + "@localhost", messageListener);
    sending = true;
    Message xmppMessage =  new Message();
    xmppMessage.setBody(json);
    xmppMessage.setStanzaId(UUID.randomUUID().toString());
    xmppMessage.setType(Message.Type.chat);

    try {
      if (connection.isAuthenticated()) {
        chat.sendMessage(xmppMessage);
      }else{
        login();
        chat.sendMessage(xmppMessage);
      }
    } catch (SmackException.NotConnectedException e) {
      Utils.log("xmpp.SendMessage()", "msg Not sent!"+ "-" +"Not Connected!");
    }catch (Exception e){
      Utils.log("xmpp.SendMessage()-Exception", "msg Not sent!"+ e.getMessage());
    }

  }


  /**
   * Remote chats get messageListener here, while chats created locally in sendMessage already
   * receive it through createChat.
   */
  private class ChatManagerListenerImpl implements ChatManagerListener {
    @Override
    public void chatCreated(Chat chat, final boolean createdLocally) {
      if (!createdLocally)
        chat.addMessageListener(messageListener);
    }

  }

  private class MMessageListener implements org.jivesoftware.smack.chat.ChatMessageListener {


    public MMessageListener(Context context) {
    }

    @Override
    public void processMessage(Chat chat, Message message) {
      Utils.log("MyXMPP_MESSAGE_LISTENER", "Xmpp message received: " + message);

      // Only chat stanzas that carry a body are decoded; stanzas without a body are ignored.
      if ( message.getType() == Message.Type.chat && message.getBody() != null) {

        ChatMessage chatMessage = gson.fromJson(message.getBody(), ChatMessage.class);
        // Strips the resource part, so "abc@localhost/Smack" becomes "abc@localhost" for the
        // partner comparisons.
        String from = message.getFrom().split("/")[0];
        handleMessage(chatMessage, from);
      }
    }
    /**
     * Runs on Smack's listener thread and calls uiListener directly there, unlike onLoggedIn,
     * which is posted to the main looper.
     */
    private void handleMessage(ChatMessage message, String from) {
      Utils.log("XMPP", "processMessage");

      // For "connected", the body is the new partner's token. Only when the sender is
      // root@localhost does this client reply to the partner with its own user_token. The
      // partner's reply comes from its own address, so it does not trigger a further reply.
      if (message.messageType.equals("connected")) {
        AppMetadata.partnerToken = message.messageBody;

        if (from.equals("root@localhost")) {
          ChatMessage responseMessage = new ChatMessage(HeaderUtil.getHeaders().get("user_token"), "connected");
          sendMessage(responseMessage, AppMetadata.partnerToken);
        }

        uiListener.onChatStarted();

      } else if (message.messageType.equals("disconnected")) {
        // A disconnect is honoured only when its body matches the current partner, so a notice
        // from an earlier partner does not end the present chat.
        if (message.messageBody.equals(AppMetadata.partnerToken)) {
          AppMetadata.partnerToken = null;
          uiListener.onPartnerLeft();
        }

      } else if (message.messageType.equals("waiting")) {
        AppMetadata.partnerToken = null;
        uiListener.onWaiting();
      } else if (message.messageType.equals("text")) {
        // Content messages are accepted only from "partnerToken@localhost", compared
        // case-insensitively. After "waiting" or a disconnect clears the token, the expected
        // address becomes "null@localhost" and partner content is dropped.
        if ((AppMetadata.partnerToken + "@localhost").equalsIgnoreCase(from)) {
          uiListener.onMessageReceived(message.messageBody);
        }
      } else if (message.messageType.equals("audio")) {
        if ((AppMetadata.partnerToken + "@localhost").equalsIgnoreCase(from)) {
          uiListener.onAudioReceived(message.messageBody);
        }
      } else if (message.messageType.equals("image")) {
        if ((AppMetadata.partnerToken + "@localhost").equalsIgnoreCase(from)) {
          uiListener.onImageReceived(message.messageBody);
        }
      } else if (message.messageType.equals("confirm-distance")) {
        if ((AppMetadata.partnerToken + "@localhost").equalsIgnoreCase(from)) {
          uiListener.onDistanceRequested();
        }
      }
      else if (message.messageType.equals("location")) {
        if ((AppMetadata.partnerToken + "@localhost").equalsIgnoreCase(from)) {
          Log.e("XMPP Location ", "local host");
          Log.e("XMPP Location ", message.messageBody );
          // The body is either one of the two decline strings or "lat,long"; for example,
          // "37.56,126.97" gives latitude 37.56 and longitude 126.97.
          if (message.messageBody.equals("declined") | message.messageBody.equals("거절했습니다")) {

            uiListener.onDistanceDeclined();
          } else {

            // A body without a comma makes separated[1] throw ArrayIndexOutOfBoundsException, and
            // a non-numeric part makes Double.valueOf throw NumberFormatException.
            String[] separated = message.messageBody.split(",");

            double latitude = Double.valueOf(separated[0]);
            double longitude = Double.valueOf(separated[1]);
            uiListener.onLocationUpdate(latitude, longitude);
          }
        }
      }
    }
  }

  /**
   * Keeps the connectionOpen and authenticated flags in step with the connection's lifecycle.
   */
  public class XMPPConnectionListener implements ConnectionListener {

    @Override
    public void connected(XMPPConnection conn) {
      Utils.log("XMPP", "Connected!");
      connectionOpen = true;
      // Both the first connect() and each automatic reconnection arrive here, so the login happens
      // in this callback.
      if (!conn.isAuthenticated()) {
        login();
      }

    }

    @Override
    public void authenticated(XMPPConnection conn, boolean resumed) {
      Utils.log("XMPP", "Authenticated");
      // authenticated is set to true only here; every other callback in this listener clears it.
      authenticated = true;
      ChatManager.getInstanceFor(connection).addChatListener(chatListener);
      sending = false;

      new Thread(new Runnable() {
        public void run() {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }).start();

      if (notifyUi) {
        // Posting to the main looper lets onLoggedIn touch UI code from this connection thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            uiListener.onLoggedIn();
          }
        });
      }

    }

    @Override
    public void connectionClosed() {
      if (notifyUi) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      Utils.log("xmpp", "ConnectionClosed!");
      connectionOpen = false;
      sending = false;
      authenticated = false;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
      if (notifyUi) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      Utils.log("XMPP", "ConnectionClosedOn Error!");
      connectionOpen = false;
      sending = false;
      authenticated = false;
    }

    @Override
    public void reconnectingIn(int seconds) {
      Utils.log("XMPP", "Reconnectingin" + seconds);
      // A pending reconnect clears only authenticated, so connectionOpen keeps its last value
      // until a close or a failure.
      authenticated = false;
    }

    @Override
    public void reconnectionFailed(Exception e) {
      if (notifyUi) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      Utils.log("xmpp", "ReconnectionFailed");
      connectionOpen = false;
      sending = false;
      authenticated = false;
    }

    @Override
    public void reconnectionSuccessful() {
      if (notifyUi) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
      Utils.log("XMPP", "ReconnectionSuccessful");
      connectionOpen = true;
      sending = false;
      // A successful reconnect marks the connection open but not authenticated; login in
      // connected() then leads to authenticated(), which sets the flag.
      authenticated = false;
    }

  }

  /**
   * Connects on an AsyncTask and returns false if already connected. connecting stays true for the
   * whole attempt. Any IOException, SmackException or XMPPException is logged with the caller tag,
   * and doInBackground returns false on every path.
   */
  public void connect(final String caller) {
    AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected synchronized Boolean doInBackground(Void... params) {
        if (connection.isConnected())
          return false;
        connecting = true;

        if (notifyUi) {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
            }
          });
        }
        try {
          // Connect to the server
          connection.connect();

          DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
          // Always mode makes this client answer every delivery-receipt request it receives.
          dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
          dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {

            }
          });

          // connectionOpen is set to true here even though connected() has already set it, so the
          // flag is also right if that callback has not run.
          connectionOpen = true;

        } catch (IOException e) {
          if (notifyUi) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
              @Override
              public void run() {
              }
            });
          }
          Utils.log("(" + caller + ")", "IOException: " + e.getMessage());
        } catch (SmackException e) {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
            }
          });
          Utils.log("(" + caller + ")", "SMACKException: " + e.getMessage());
        } catch (XMPPException e) {
          if (notifyUi) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
              @Override
              public void run() {
              }
            });
          }
          Utils.log("connect(" + caller + ")", "XMPPException: " + e.getMessage());
        }
        connecting = false;
        return false;
      }

    };
    connectionThread.execute();
  }

  /**
   * Logs in with the static username and the user_secret header; the static secret field is not
   * used. Exceptions are swallowed, so sendMessage still goes on to send after a failed login.
   */
  public void login() {
    try {
        connection.login(username, HeaderUtil.getHeaders().get("user_secret"));
        Utils.log("LOGIN", "Yey! We're connected to the Xmpp server!");

    } catch (XMPPException | SmackException | IOException e) {
      e.printStackTrace();
    } catch (Exception e) {

    }
    }
}
