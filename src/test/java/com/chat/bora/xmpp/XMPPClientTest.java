package com.chat.bora.xmpp;

import static com.chat.bora.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chat.bora.AppMetadata;
import com.chat.bora.ChatJobsTest.User;
import com.chat.bora.StandIns;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.xmpp.model.XMPPUIListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMPPClientTest {

    @Test // Dispatch by type and sender: only the partner's messages count; "declined" and its Korean twin; "lat,lon"; the partner's own leave.
    public void dispatchesByTypeAndSender() throws Exception {
        StandIns.start();
        User me = new User("male"), partner = new User("female").login(), other = new User("male").login();
        HeaderUtil.headers.put("user_token", me.token);
        HeaderUtil.headers.put("user_secret", me.secret);
        List<String> calls = new CopyOnWriteArrayList<>();
        XMPPClient client = new XMPPClient(null, "localhost", me.token, me.secret);
        client.uiListener = (XMPPUIListener) Proxy.newProxyInstance(XMPPUIListener.class.getClassLoader(), new Class<?>[] {XMPPUIListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        try {
            client.connect2("test");
            waitFor(() -> calls.contains("onDisconnected"));
            AppMetadata.apiKey = partner.token;
            other.send(me, "text", "not from the partner");
            other.send(me, "location", "declined");
            partner.send(me, "text", "hello");
            partner.send(me, "location", "declined");
            partner.send(me, "location", "거절했습니다");
            partner.send(me, "location", "37.5,127.25");
            partner.send(me, "disconnected", other.token);
            partner.send(me, "disconnected", partner.token);
            waitFor(() -> calls.contains("onLoadFinished"));
            assertEquals(Arrays.asList("onDisconnected", "onMessageReceived[hello]", "onLogout", "onLogout", "onLocationUpdate[37.5, 127.25]", "onLoadFinished"), calls);
            assertNull(AppMetadata.apiKey);
        } finally {
            XMPPClient.connection.disconnect();
            partner.close();
            other.close();
        }
    }
}
