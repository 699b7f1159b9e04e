/*
 * Exercises the app's offer, push and picture features against the local servers started by
 * StandIns. freeOffers registers a user and opens the shop, following its two free-charge areas
 * into the offerwall and free-charge web pages and calling their JavaScript bridges through call.
 * push drives the Firebase token and message services directly, and chatPicture puts an image on
 * the object server and shows it in the chat view. Each test sets its own device id, and tearDown
 * drops the app's static XMPP connection so it does not carry over.
 */
package com.chat.bora;

import static com.zalnomex.freecharge.OhcChargeActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.chat.bora.service.push.FirebaseInstanceIDService;
import com.chat.bora.service.push.GCMNotificationIntentService;
import com.chat.bora.xmpp.XMPPClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvanor.adlibrary.AppAllAdvertisingIdClientInfo;
import com.syvanor.adlibrary.AppAllOfferwallActivity;
import com.zalnomex.freecharge.OhcChargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the local servers and sets the device id, which plus the app suffix becomes the user
     * name the pages receive.
     */
    void device(String androidId) throws Exception {
        StandIns.start();
        StandIns.device(androidId);
    }

    /**
     * A device without stored credentials gets the registration dialog first, which freeOffers
     * answers.
     */
    MainActivity startMain(String androidId) throws Exception {
        device(androidId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (XMPPClient.connection != null) {
            XMPPClient.connection.disconnect();
        }
    }

    static WebView page(android.app.Activity activity) {
        // Each web screen's WebView is taken as the first child of the first child of the content
        // view.
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test // The shop's free-charge areas open the offerwall (join_v2, then "already joined") and the free-charge page (its history)
    public void freeOffers() throws Exception {
        // A time-based id gives each run an unregistered device.
        String device = "offers" + System.nanoTime();
        MainActivity main = startMain(device);
        ShadowDialog.getLatestDialog().findViewById(R.id.maleOption).performClick();
        StandIns.waitFor(() -> main.connectButton.isEnabled());
        main.findViewById(R.id.main_shop).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        // The free-charge handlers are attached after the dialog opens, so the test waits for one
        // before tapping.
        StandIns.waitFor(() -> shop.findViewById(R.id.free_charge1).hasOnClickListeners());
        shop.findViewById(R.id.free_charge1).performClick();
        // The offerwall is built from the intent MainActivity started, so it gets the extras the
        // app passed.
        AppAllOfferwallActivity offerwall = Robolectric.buildActivity(AppAllOfferwallActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView wall = page(offerwall);
        // The page URL carries the offer key and the user name, which is the device id plus the
        // suffix.
        assertEquals("http://www.adservice.example/index.php/offerapp/OfferApp?offer_key=ChatBora&user_id=" + device + "_ChatBora",
                shadowOf(wall).getLastLoadedUrl());
        String ad = "ad" + System.nanoTime();
        // Calls the page's bridge the way the offerwall page would, joining a fresh ad id for a
        // package.
        call(shadowOf(wall).getJavascriptInterface("AppAllOfferwall"), "joinAd", "4", ad, "com.example.game", "u1", "");
        // A first join ends by telling the page to show its earn-complete modal.
        StandIns.waitFor(() -> "javascript:showEarnCompleteModal();".equals(shadowOf(wall).getLastLoadedUrl()));
        // Joining the same ad again makes the page refresh and shows the already-joined toast.
        call(shadowOf(wall).getJavascriptInterface("AppAllOfferwall"), "joinAd", "4", ad, "com.example.game", "u1", "");
        StandIns.waitFor(() -> "javascript:refreshPage();".equals(shadowOf(wall).getLastLoadedUrl()));
        assertEquals("이미 참여하였습니다.", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.free_charge2).performClick();
        Intent[] started = new Intent[1];
        // The free-charge activity may start after a delay, so the started intent is polled for.
        StandIns.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        WebView charge = page(Robolectric.buildActivity(OhcChargeActivity.class, started[0]).setup().get());
        // The free-charge URL is built from the advertising id, the user name and the app id.
        assertEquals("http://w6.banner-host.example/charge/banner/list.do?adId=" + AppAllAdvertisingIdClientInfo.getAdvertisingIdInfo(app).getId()
                + "&uId=" + device + "_ChatBora&mId=ChatBora&etc2=", shadowOf(charge).getLastLoadedUrl());
        Object bridge = shadowOf(charge).getJavascriptInterface("HybridApp");
        // An event id inserted through the bridge comes back from select as a comma-terminated
        // list.
        call(bridge, "eventInfo", "insert", "e1", "");
        assertEquals("e1,", call(bridge, "eventInfo", "select", "", ""));
        shop.findViewById(R.id.closeLayout).performClick();
    }

    @Test // A token refresh saves regId, re-registers the saved gender and broadcasts; only a message with a notification posts one, opening MainActivity
    public void push() throws Exception {
        device("push" + System.nanoTime());
        AppMetadata.addHeaders(app);
        SharedPreferences userInfo = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The token refresh re-registers with this saved gender.
        userInfo.edit().putString("Gender", "female").commit();
        List<String> tokens = new ArrayList<>();
        // Collects the token from each registrationComplete local broadcast, to check that it
        // fires once with the new token.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        // Re-registration writes a password once the server answers, so the test waits for it.
        StandIns.waitFor(() -> userInfo.getString("Password", null) != null);
        assertEquals(Collections.singletonList(token), tokens);

        GCMNotificationIntentService messaging = Robolectric.setupService(GCMNotificationIntentService.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A data-only message posts no notification.
        messaging.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), null));
        assertEquals(0, shadowOf(notifications).size());
        // A message carrying a notification posts one with its title and body, and its content
        // intent opens MainActivity.
        messaging.onMessageReceived(new RemoteMessage(Collections.emptyMap(), new RemoteMessage.Notification("Hello", "A new chat")));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("A new chat", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test // AppApplication sets up the image loader, which shows a chat picture
    public void chatPicture() throws Exception {
        // The application class has set up the image loader before any activity runs.
        assertTrue(app instanceof AppApplication && ImageLoader.getInstance().isInited());
        MainActivity main = startMain("pictures");
        String url = "http://127.0.0.1:8080/api/objects/picture" + System.nanoTime();
        // PUTs the app's own icon to a fresh object URL so the loader has a real PNG to decode.
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream output = put.getOutputStream()) {
            output.write(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        }
        assertEquals(200, put.getResponseCode());
        main.showPicture(url, true);
        // The message list sits two levels inside the chat view.
        ViewGroup messages = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_chat_view)).getChildAt(0)).getChildAt(0);
        // The image loads asynchronously, so the test waits for the single message.
        StandIns.waitFor(() -> messages.getChildCount() == 1);
        assertTrue(messages.getChildAt(0) instanceof ImageView);
    }
}
