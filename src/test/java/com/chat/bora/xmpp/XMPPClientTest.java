/*
 * End-to-end test of XMPPClient against ChatJobsTest.User accounts, run after StandIns.start().
 * The client's uiListener is replaced by a proxy that records each call with its arguments, so the
 * dispatch of incoming messages can be compared as one ordered list. The order of steps matters:
 * connect while the secret is missing from HeaderUtil.headers so the login fails, restore the
 * secret, send so the client logs in, then deliver messages from the partner and from another
 * user.
 */
package com.chat.bora.xmpp;

import static com.chat.bora.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chat.bora.AppMetadata;
import com.chat.bora.ChatJobsTest.User;
import com.chat.bora.StandIns;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.xmpp.model.ChatMessage;
import com.chat.bora.xmpp.model.XMPPUIListener;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMPPClientTest {

    @Test // A message sent before the login went through logs in and is sent. Dispatch by type and sender: only the partner's messages count; "declined" and its Korean twin; "lat,lon"; the partner's own leave.
    public void dispatchesByTypeAndSender() throws Exception {
        StandIns.start();
        User me = new User("male"), partner = new User("female").login(), other = new User("male").login();
        // The token is in the headers but the secret is removed, so the first login attempt lacks
        // it.
        HeaderUtil.headers.put("user_token", me.token);
        HeaderUtil.headers.remove("user_secret");
        // Callbacks arrive from the connection's threads while the test thread polls the list,
        // hence a CopyOnWriteArrayList.
        List<String> calls = new CopyOnWriteArrayList<>();
        XMPPClient client = new XMPPClient(null, "localhost", me.token, me.secret);
        client.uiListener = (XMPPUIListener) Proxy.newProxyInstance(XMPPUIListener.class.getClassLoader(), new Class<?>[] {XMPPUIListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        try {
            client.connect("test"); // without the secret yet: the login fails
            // The wait is on the transport only; the connection is static, so the test reaches it
            // through the class.
            waitFor(() -> XMPPClient.connection.isConnected());
            HeaderUtil.headers.put("user_secret", me.secret);
            // With the secret now in the headers, this send must log in first; partner.expect
            // returns the body the partner got from me as a text message.
            client.sendMessage(new ChatMessage("first", "text"), partner.token); // logs in, then sends
            assertEquals("first", partner.expect(me.token, "text"));
            waitFor(() -> calls.contains("onLoggedIn"));
            // This leave is handed straight to the message listener while partnerToken is null,
            // and the expected list shows it must produce no call.
            AppMetadata.partnerToken = null; // after "waiting", a leave is no one's
            Message leave = new Message(me.token + "@localhost", Message.Type.chat);
            leave.setFrom(partner.token + "@localhost/x");
            leave.setBody(new Gson().toJson(new ChatMessage(partner.token, "disconnected")));
            ((ChatMessageListener) client.messageListener).processMessage(null, leave);
            // From here, only messages whose sender is the partner may reach the listener.
            AppMetadata.partnerToken = partner.token;
            // The two messages from other add nothing: "onMessageReceived[hello]" is the only
            // received message in the expected list.
            other.send(me, "text", "not from the partner");
            other.send(me, "location", "declined");
            partner.send(me, "text", "hello");
            partner.send(me, "location", "declined");
            partner.send(me, "location", "거절했습니다");
            // "37.5,127.25" is split at the comma into two doubles, which Arrays.toString prints
            // as [37.5, 127.25].
            partner.send(me, "location", "37.5,127.25");
            // A leave from the partner naming other's token adds nothing; only the one naming the
            // partner gives onPartnerLeft and clears partnerToken.
            partner.send(me, "disconnected", other.token);
            partner.send(me, "disconnected", partner.token);
            // onPartnerLeft is the last call expected, so waiting for it lets all earlier messages
            // be dispatched before the list is compared.
            waitFor(() -> calls.contains("onPartnerLeft"));
            assertEquals(Arrays.asList("onLoggedIn", "onMessageReceived[hello]", "onDistanceDeclined", "onDistanceDeclined", "onLocationUpdate[37.5, 127.25]", "onPartnerLeft"), calls);
            assertNull(AppMetadata.partnerToken);
        } finally {
            // The static connection is closed even on failure, so later tests do not inherit a
            // live session.
            XMPPClient.connection.disconnect();
            partner.close();
            other.close();
        }
    }
}
