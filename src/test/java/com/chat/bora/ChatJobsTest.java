/*
 * Drives MainActivity end to end against local servers started by StandIns before each test. HTTP
 * calls go through RChatServiceProvider, objects through an upload and download endpoint on port
 * 8080, and chat through XMPP on port 5222. User stands for a remote person: it registers over
 * HTTP, logs in to XMPP, queues incoming messages and consumes them with expect. A typical test
 * calls startReady to register and launch the app, then pair to match it with a stranger. It then
 * exchanges typed JSON messages and waits on the app's views and on server state, and tearDown
 * closes every User made through user plus the app's own connection.
 */
package com.chat.bora;

import static com.chat.bora.StandIns.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.request.chat.ConnectRequest;
import com.chat.bora.service.request.login.RegisterUserRequest;
import com.chat.bora.service.request.shop.ConfirmDistanceRequest;
import com.chat.bora.service.request.shop.ShopPointsRequest;
import com.chat.bora.xmpp.XMPPClient;
import com.chat.bora.xmpp.model.ChatMessage;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.google.gson.Gson;

import chatserver.ChatServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Shared codec for the JSON ChatMessage bodies sent and received over XMPP.
     */
    static final Gson GSON = new Gson();
    /**
     * Known bytes for the voice clip test, compared after upload and download round trips.
     */
    static final byte[] CLIP = "a voice clip".getBytes();
    final Application app = RuntimeEnvironment.getApplication();
    final List<User> users = new ArrayList<>();
    MainActivity activity;
    User me;

    public static class User {
        /**
         * A random short id keeps each run's users apart on the server. The token, the id plus the
         * app suffix, is both the device id at registration and the XMPP user name.
         */
        public final String id = "t" + UUID.randomUUID().toString().substring(0, 8), token = id + "_ChatBora";
        public final Map<String, String> headers = new HashMap<>();
        /**
         * A CopyOnWriteArrayList, because the Smack listener appends while the test thread scans
         * and removes. Each entry is the sender's local part, the message type and the body.
         */
        public final List<String[]> received = new CopyOnWriteArrayList<>();
        public String secret;
        XMPPTCPConnection xmpp;

        public User(String gender) throws Exception {
            RegisterUserRequest request = new RegisterUserRequest();
            request.setDeviceId(token);
            request.setGender(gender);
            headers.put("user_token", token);
            headers.put("app_id", "ChatBora");
            // Registers over HTTP with the token and gender. The returned secret is the XMPP
            // password and is also added to headers for later calls.
            secret = RChatServiceProvider.getService().createUser(request, headers).execute().body().getSecret();
            headers.put("user_secret", secret);
        }

        public User login() throws Exception {
            // A plain connection with security disabled to the local server; the app's own
            // connection is checked separately to use TLS.
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost")
                    .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            xmpp.connect();
            xmpp.login(token, secret);
            // Every chat, including those the app opens, gets a listener that parses the body as a
            // ChatMessage and records the sender's name before the @.
            ChatManager.getInstanceFor(xmpp).addChatListener((chat, local) -> chat.addMessageListener((c, message) -> {
                ChatMessage m = GSON.fromJson(message.getBody(), ChatMessage.class);
                received.add(new String[] {message.getFrom().split("@")[0], m.messageType, m.messageBody});
            }));
            return this;
        }

        public void send(User to, String type, String body) throws Exception {
            // Opens a chat to the other user's token at localhost and sends the message as JSON in
            // the ChatMessage shape the listener parses.
            ChatManager.getInstanceFor(xmpp).createChat(to.token + "@localhost").sendMessage(GSON.toJson(new ChatMessage(body, type)));
        }

        public String expect(String from, String type) throws Exception {
            String[] found = new String[1];
            try {
                // Finds the first message from that sender, ignoring case, with that type, and
                // saves its body through peek. It then removes the message so a later expect for
                // the same type waits for a new one. The condition stays false until such a
                // message exists.
                waitFor(() -> received.stream().filter(m -> m[0].equalsIgnoreCase(from) && m[1].equals(type)).peek(m -> found[0] = m[2])
                        .findFirst().map(received::remove).orElse(false));
            } catch (AssertionError e) {
                // Replaces the timeout with an error listing every message still queued, showing
                // what did arrive.
                throw new AssertionError("no " + type + " from " + from + ", got " + GSON.toJson(received));
            }
            return found[0];
        }

        /**
         * Joins the server's match queue; null coordinates, as pair and the gender test use, send
         * no position.
         */
        public void connect(Double lat, Double lon) throws Exception {
            ConnectRequest request = new ConnectRequest();
            request.setLat(lat);
            request.setLon(lon);
            RChatServiceProvider.getService().connectRequest(request, headers).execute();
        }

        public void close() throws Exception {
            // Disconnects on the server first, then drops XMPP only if login ran, since users made
            // without login have no connection.
            RChatServiceProvider.getService().disconnect(headers).execute();
            if (xmpp != null) {
                xmpp.disconnect();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        for (User user : users) {
            user.close();
        }
        // The app's XMPP connection is static, so it is dropped here to keep it from carrying into
        // the next test.
        if (XMPPClient.connection != null) {
            XMPPClient.connection.disconnect();
        }
    }

    /**
     * Registers a user and keeps it for tearDown.
     */
    User user(String gender) throws Exception {
        User user = new User(gender);
        users.add(user);
        return user;
    }

    void start(String id, String secret) throws Exception {
        StandIns.device(id);
        // Stored credentials make MainActivity skip the registration dialog that
        // registersOnFirstStart goes through.
        app.getSharedPreferences("UserInfo", 0).edit().putString("Username", id + "_ChatBora").putString("Password", secret).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void startReady(int points) throws Exception {
        User user = user("male");
        // Buys a points pack named after the amount, for example points_100 for 100 points, before
        // the app starts.
        if (points > 0) {
            ShopPointsRequest purchase = new ShopPointsRequest();
            purchase.setProductId("points_" + points);
            purchase.setPurchaseToken(UUID.randomUUID().toString());
            RChatServiceProvider.getService().shopPoints(purchase, user.headers).execute();
        }
        start((me = user).id, user.secret);
        // The ready status means login finished and the lobby accepts connect taps.
        waitFor(() -> status(R.id.main_status, R.string.main_ready));
    }

    boolean status(int view, int string) {
        // Compares the resource text with the view's current text; contentEquals accepts any
        // CharSequence the view holds.
        return app.getString(string).contentEquals(((TextView) activity.findViewById(view)).getText());
    }

    static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        // Depth-first, each view before its children; a view that is not a group yields only
        // itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    long shown(Object what) {
        // A Class counts instances in the chat view's tree; anything else counts TextViews with
        // exactly that text.
        return views(activity.findViewById(R.id.main_chat_view)).stream().filter(view -> what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())).count();
    }

    User pair() throws Exception {
        activity.findViewById(R.id.main_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gender_connect_button).performClick();
        // Waiting for the dialog to close puts the stranger's connect after the app's request.
        waitFor(() -> !dialog.isShowing());
        User stranger = user("female").login();
        stranger.connect(null, null);
        // The stranger waits for a connected message sent by the app's user.
        stranger.expect(me.token, "connected");
        waitFor(() -> status(R.id.main_chat_status, R.string.main_connected));
        assertEquals(stranger.token, AppMetadata.partnerToken);
        return stranger;
    }

    static String upload(byte[] bytes) throws Exception {
        OkHttpClient client = new OkHttpClient();
        // The server first hands out a PUT URL and the object id the bytes will be stored under;
        // the bytes then go to that URL.
        JSONObject target = new JSONObject(client.newCall(new Request.Builder().url("http://127.0.0.1:8080/api/upload/url").build()).execute().body().string());
        client.newCall(new Request.Builder().url(target.getString("url")).put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build()).execute();
        return target.getString("objectId");
    }

    static byte[] download(String objectId) throws Exception {
        // Reads the stored object's bytes back by id.
        return new URL("http://127.0.0.1:8080/api/objects/" + objectId).openStream().readAllBytes();
    }

    @Test // First start registers through LoginDialog, keeps the credentials and logs in to XMPP with them, over TLS.
    public void registersOnFirstStart() throws Exception {
        // A random device id has no stored credentials, so the login dialog appears.
        String id = "t" + UUID.randomUUID().toString().substring(0, 8);
        StandIns.device(id);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.femaleOption).performClick();
        waitFor(() -> status(R.id.main_status, R.string.main_ready));
        SharedPreferences userInfo = app.getSharedPreferences("UserInfo", 0);
        assertEquals(id + "_ChatBora", userInfo.getString("Username", null));
        assertEquals("female", userInfo.getString("Gender", null));
        // The saved password is the secret HeaderUtil sends as user_secret.
        assertEquals(userInfo.getString("Password", null), HeaderUtil.getHeaders().get("user_secret"));
        assertTrue(activity.connectButton.isEnabled());
        assertTrue(XMPPClient.connection.isSecureConnection());
    }

    @Test // A later start resumes the chat that runs on the server, or says the server can't be reached.
    public void startsAgain() throws Exception {
        User stranger = user("female");
        User user = user("male");
        // Both users queue before the app starts, so the server matches them and the app must pick
        // up the running chat.
        stranger.connect(null, null);
        user.connect(null, null);
        start(user.id, user.secret);
        waitFor(() -> status(R.id.main_chat_status, R.string.main_connected) && XMPPClient.instance.authenticated);
        // A short pause and an idle let main-thread work posted after authentication run before
        // the partner and page are read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stranger.token, AppMetadata.partnerToken);
        // Page 1 of the pager is the chat page; leaves shows page 0 once the partner is gone.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        // Stopping the server makes the second start fail. The finally block restarts it on port
        // 8080 so later tests still have it.
        ChatServer.stop();
        try {
            start("gone", "no secret");
            waitFor(() -> status(R.id.main_status, R.string.main_unreachable));
        } finally {
            ChatServer.start(8080, 80);
        }
    }

    @Test // A paid gender filter is charged and matches only a stranger of that gender; the lobby shows the balance after.
    public void connectsByGender() throws Exception {
        // 100 points are bought; the gender filter's charge leaves 80.
        startReady(100);
        activity.findViewById(R.id.main_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.female_gender).performClick();
        dialog.findViewById(R.id.gender_connect_button).performClick();
        waitFor(() -> !dialog.isShowing());
        User man = user("male").login();
        man.connect(null, null);
        // A man does not match the female filter, so root tells him to wait.
        man.expect("root", "waiting");
        User woman = user("female").login();
        woman.connect(null, null);
        woman.expect(me.token, "connected");
        assertEquals(woman.token, AppMetadata.partnerToken);
        waitFor(() -> PremiumFeaturesData.getInstance().getPausedTime() == 80);
        // The woman leaving sends the app back to the lobby, which then shows the balance line.
        woman.send(me, "disconnected", woman.token);
        waitFor(() -> "Points: 80 · Ticket: 0 s".contentEquals(((TextView) activity.findViewById(R.id.main_points)).getText()));
    }

    @Test // A paid radius needs a location (else the settings alert) and matches only a stranger within it.
    public void connectsByRadius() throws Exception {
        startReady(100);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // With the network provider off, the app cannot read a position and shows the settings
        // alert instead of connecting.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.main_radius).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radius_option_1).performClick();
        dialog.findViewById(R.id.radius_connect_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        dialog.findViewById(R.id.radius_connect_button).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty()); // read once, not kept
        User far = user("female").login();
        // Hundreds of kilometres from the app's position, outside the chosen radius, so this
        // stranger only gets a waiting notice.
        far.connect(35.1796, 129.0756);
        far.expect("root", "waiting");
        User near = user("female").login();
        // About 4.2 km from the app's position, as traced in checksDistance, so this stranger is
        // matched.
        near.connect(37.60, 127.00);
        near.expect(me.token, "connected");
        assertEquals(near.token, AppMetadata.partnerToken);
        // The radius charge takes 10 of the 100 points.
        waitFor(() -> PremiumFeaturesData.getInstance().getPausedTime() == 90);
    }

    @Test // Text goes from the chat view to the stranger and back.
    public void chatsByText() throws Exception {
        startReady(0);
        User stranger = pair();
        ChatView chatView = (ChatView) activity.findViewById(R.id.main_chat_view);
        chatView.setInputText("Hello there");
        // The chat view's first Button in depth-first order is taken as its send button.
        views(chatView).stream().filter(view -> view instanceof Button).findFirst().get().performClick();
        assertEquals("Hello there", stranger.expect(me.token, "text"));
        stranger.send(me, "text", "Hi back");
        // The reply appears exactly once among the chat view's texts.
        waitFor(() -> shown("Hi back") == 1);
    }

    @Test // The stranger leaves; the user leaves; the service's end tells the stranger.
    public void leaves() throws Exception {
        startReady(0);
        User first = pair();
        // A disconnected message whose body is the sender's own token announces a departure.
        first.send(me, "disconnected", first.token);
        waitFor(() -> status(R.id.main_status, R.string.main_left));
        assertNull(AppMetadata.partnerToken);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        User second = pair();
        // Leaving from the app sends the stranger a disconnected message whose body is the app
        // user's token.
        activity.findViewById(R.id.main_leave).performClick();
        assertEquals(me.token, second.expect(me.token, "disconnected"));
        User third = pair();
        // Destroying the chat service ends the chat the same way.
        activity.xmppService.onDestroy();
        assertEquals(me.token, third.expect(me.token, "disconnected"));
        activity.findViewById(R.id.main_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gender_connect_button).performClick();
        waitFor(() -> !dialog.isShowing());
        activity.xmppService.onDestroy(); // while waiting: the wait is cancelled
        User fourth = user("female").login();
        fourth.connect(null, null);
        // The fourth stranger is told to wait instead of being matched, so the app no longer sits
        // in the queue.
        fourth.expect("root", "waiting");
    }

    @Test // A picked picture is uploaded and sent; the stranger's picture is downloaded and shown.
    public void sendsPictures() throws Exception {
        startReady(0);
        User stranger = pair();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream output = new FileOutputStream(picked)) {
            // An 8 by 8 JPEG gives a real image file whose bytes the download must match.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        byte[] picture = Files.readAllBytes(picked.toPath());
        activity.findViewById(R.id.main_picture).performClick();
        // Tapping the picture button asks for content; the result hands back a file URI for the
        // picked image.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The stranger receives the object id as the image body, and downloading it must give the
        // picked file's exact bytes.
        assertArrayEquals(picture, download(stranger.expect(me.token, "image")));
        String theirs = upload(picture);
        stranger.send(me, "image", theirs);
        // Two image views: the one sent and the one received.
        waitFor(() -> shown(ImageView.class) == 2);
        // Received pictures are stored in the app's files directory under the object id plus .jpg.
        assertTrue(new File(activity.getFilesDir(), theirs + ".jpg").exists());
    }

    @Test // A recorded clip is uploaded and sent; the stranger's clip is downloaded and played.
    public void sendsVoiceClips() throws Exception {
        startReady(0);
        User stranger = pair();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is reported as 1000 ms long, and each created player's shadow is
        // collected for the checks at the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity.findViewById(R.id.main_voice).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        View record = popup.findViewById(R.id.multi_button);
        record.performClick();
        // The listener's private recorder field is read so its state can be checked after the
        // cancel.
        MediaRecorder recorder = ReflectionHelpers.getField(shadowOf(record).getOnClickListener(), "recorder");
        popup.findViewById(R.id.cancel_button).performClick(); // a cancelled recording lets the microphone go
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        activity.findViewById(R.id.main_voice).performClick();
        Button multi = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.multi_button);
        // The first tap records and the second stops; the button then reads SEND.
        multi.performClick();
        multi.performClick();
        assertEquals("SEND", multi.getText().toString());
        File recording = ReflectionHelpers.getField(shadowOf(multi).getOnClickListener(), "recordingFile");
        // The test writes known bytes into the listener's recording file so the sent clip can be
        // compared after download.
        Files.write(recording.toPath(), CLIP);
        multi.performClick();
        assertArrayEquals(CLIP, download(stranger.expect(me.token, "audio")));
        String theirs = upload(CLIP);
        stranger.send(me, "audio", theirs);
        // Two voice-clip labels: the clip sent and the clip received.
        waitFor(() -> shown(app.getString(R.string.main_voice_clip)) == 2);
        String path = new File(activity.getFilesDir(), theirs + ".m4a").getPath();
        assertArrayEquals(CLIP, Files.readAllBytes(new File(path).toPath()));
        // The first player created plays the received clip from its stored .m4a file.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
    }

    @Test // The distance request, the stranger's location, the distance shown and charged; and the stranger's request answered.
    public void checksDistance() throws Exception {
        startReady(100);
        User stranger = pair();
        // Counts timer threads before the distance dialog opens, so the wait below can tell when
        // its countdown thread has ended.
        long timers = StandIns.timerThreads();
        activity.findViewById(R.id.main_distance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_distance_button).performClick();
        waitFor(() -> StandIns.timerThreads() <= timers); // the closed dialog's countdown ends
        // The stranger gets a confirm-distance request with the app user's token as body.
        assertEquals(me.token, stranger.expect(me.token, "confirm-distance"));
        RChatService service = RChatServiceProvider.getService();
        List<ConfirmDistanceRequest> sent = new CopyOnWriteArrayList<>();
        // Swaps in a proxy that records each ConfirmDistanceRequest and forwards every call
        // unchanged to the real service, so the request the app builds can be inspected.
        ReflectionHelpers.setStaticField(RChatServiceProvider.class, "service", Proxy.newProxyInstance(RChatService.class.getClassLoader(),
                new Class<?>[] {RChatService.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof ConfirmDistanceRequest) {
                        sent.add((ConfirmDistanceRequest) args[0]);
                    }
                    return method.invoke(service, args);
                }));
        try {
            // From the app's position 37.5665, 126.978, the stranger is 0.0335 degrees north,
            // about 3.7 km, and 0.022 degrees east, about 1.9 km at this latitude. Together that
            // is about 4.2 km.
            stranger.send(me, "location", "37.60,127.00");
            waitFor(() -> ((TextView) activity.findViewById(R.id.main_chat_status)).getText().toString().equals("The stranger is 4.2 km away"));
            // The distance check takes 10 of the 100 points.
            waitFor(() -> remainingPoints(me) == 90);
        } finally {
            // The real service is put back even when a wait fails, so tearDown and later tests use
            // it.
            ReflectionHelpers.setStaticField(RChatServiceProvider.class, "service", service);
        }
        assertEquals(127.00, sent.get(0).getLon(), 0); // the stranger's position, as confirmDistance was given it
        // The stranger now asks the app; the app shows an alert and sends its position only after
        // the user agrees.
        stranger.send(me, "confirm-distance", stranger.token);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The body is the app's own position as lat,lon.
        assertEquals("37.5665,126.978", stranger.expect(me.token, "location"));
    }

    static long remainingPoints(User user) {
        // Wraps IOException in an AssertionError, so the helper needs no throws clause and a
        // network error fails the test inside a wait.
        try {
            return RChatServiceProvider.getService().getPremiumAvailability(user.headers).execute().body().getRemainingPoints();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
