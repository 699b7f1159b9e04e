// Stands in for the app's own chat server: its REST API under /api/ (port 8080), state kept in memory (the users also
// in the file that the system property chat.users names, when it names one: stubs/start.sh), the users'
// XMPP accounts made on Prosody (stubs/prosody.cfg.lua) and root@localhost's chat messages; products from
// stubs/products.json. Also stands in for the offerwall's ad network (join_v2, port 80). Started by stubs/start.sh
// (main) or by a test in its own JVM (start, stop); answer() is the test's hook for the support desk.
package chatserver;

import com.chat.bora.service.request.chat.ConnectRequest;
import com.chat.bora.service.request.login.RegisterUserRequest;
import com.chat.bora.service.request.qna.QuestionRequest;
import com.chat.bora.service.request.shop.ShopPointsRequest;
import com.chat.bora.service.request.shop.ShopTimeTokenRequest;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.utils.LocationUtils;
import com.chat.bora.xmpp.model.ChatMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.RemoteCommand;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.xdata.Form;

public class ChatServer {

    static final String ROOT_SECRET = "root-secret";
    static Gson gson = new Gson();
    static HttpServer api, ads;
    static XMPPTCPConnection root;
    static ServiceConfigResponse products;
    static Map<String, User> users;
    static List<User> queue;
    static Set<String> purchaseTokens, joins;
    static Map<String, byte[]> objects;
    static int connections;

    /**
     * Kept in the users file but for the match (transient), which a restart ends as it ends the queue.
     */
    static class User {
        String token, secret, gender;
        transient String genderFilter, distanceFilter;
        transient Double lat, lon;
        long points, startTime, timeRemaining;
        transient Map<String, Object> connection;
        List<QuestionAnswer> questions = new ArrayList<>();
    }

    static class QuestionAnswer {
        String question, answer;
        long lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Arguments: the REST port (8080) and the join_v2 port (80).
     */
    static final ScheduledExecutorService pushes = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    /**
     * Logs root@localhost in to Prosody (which must run), then serves the REST API on port and join_v2 on adPort
     * (not at all when adPort is 0). The products file is stubs/products.json or the system property chat.products.
     */
    public static synchronized void start(int port, int adPort) throws Exception {
        products = gson.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("chat.products",
                "stubs/products.json"))), StandardCharsets.UTF_8), ServiceConfigResponse.class);
        users = new HashMap<>();
        String usersFile = System.getProperty("chat.users");
        if (usersFile != null && Files.exists(Paths.get(usersFile))) {
            users = gson.fromJson(new String(Files.readAllBytes(Paths.get(usersFile)), StandardCharsets.UTF_8),
                    new TypeToken<HashMap<String, User>>() {}.getType());
        }
        queue = new ArrayList<>();
        purchaseTokens = new HashSet<>();
        joins = new HashSet<>();
        objects = new HashMap<>();
        root = xmpp();
        try {
            createAccount(root, "root", ROOT_SECRET);
        } catch (XMPPException.XMPPErrorException e) {
            // made by an earlier start
        }
        root.login("root", ROOT_SECRET);
        api = HttpServer.create(new InetSocketAddress(port), 0);
        api.createContext("/api/", ChatServer::api);
        api.start();
        ads = null;
        if (adPort != 0) {
            ads = HttpServer.create(new InetSocketAddress(adPort), 0);
            ads.createContext("/index.php/offerapp/OfferAppApi/join_v2", ChatServer::join);
            ads.start();
        }
    }

    /**
     * Not synchronized: HttpServer.stop waits for a running handler, which may wait for this class's lock.
     */
    public static void stop() {
        api.stop(0);
        if (ads != null) {
            ads.stop(0);
        }
        root.disconnect();
    }

    /**
     * The test's hook, as the support desk: answers the user's question number index (0 is the first it asked).
     */
    public static synchronized void answer(String userToken, int index, String answer) {
        QuestionAnswer questionAnswer = users.get(userToken).questions.get(index);
        questionAnswer.answer = answer;
        questionAnswer.lastUpdateTime = System.currentTimeMillis();
        save();
    }

    /**
     * Writes the users to the file that chat.users names, if it names one.
     */
    static void save() {
        String usersFile = System.getProperty("chat.users");
        try {
            if (usersFile != null) {
                Files.write(Paths.get(usersFile), gson.toJson(users).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static XMPPTCPConnection xmpp() throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect();
        return connection;
    }

    static void createAccount(XMPPTCPConnection connection, String name, String secret) throws Exception {
        AccountManager accountManager = AccountManager.getInstance(connection);
        accountManager.sensitiveOperationOverInsecureConnection(true);
        accountManager.createAccount(name, secret);
    }

    static synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        User user = users.get(exchange.getRequestHeaders().getFirst("user_token"));
        try {
            if (path.equals("user/register")) {
                Object registered = register(read(exchange, RegisterUserRequest.class));
                save();
                send(exchange, 200, registered);
            } else if (path.equals("premium/config")) {
                send(exchange, 200, products);
            } else if (path.equals("upload/url")) {
                String objectId = UUID.randomUUID().toString();
                send(exchange, 200, map("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/api/objects/" + objectId, "objectId", objectId));
            } else if (path.equals("download/url")) {
                String objectId = exchange.getRequestURI().getQuery().substring("objectId=".length());
                send(exchange, objects.containsKey(objectId) ? 200 : 404, objects.containsKey(objectId) ? map("url",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/objects/" + objectId) : map());
            } else if (path.startsWith("objects/") && exchange.getRequestMethod().equals("PUT")) {
                objects.put(path.substring("objects/".length()), exchange.getRequestBody().readAllBytes());
                send(exchange, 200, map());
            } else if (path.startsWith("objects/")) {
                byte[] bytes = objects.get(path.substring("objects/".length()));
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes == null ? new byte[0] : bytes);
                exchange.close();
            } else if (user == null || !user.secret.equals(exchange.getRequestHeaders().getFirst("user_secret"))) {
                send(exchange, 401, map());
            } else {
                Object answer = call(path, user, exchange);
                // The POST calls change the user.
                if (exchange.getRequestMethod().equals("POST")) {
                    save();
                }
                send(exchange, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, map());
        }
    }

    static Object register(RegisterUserRequest request) throws Exception {
        if (users.containsKey(request.getDeviceId())) {
            return map("responseCode", 1);
        }
        User user = new User();
        user.token = request.getDeviceId();
        user.secret = UUID.randomUUID().toString();
        user.gender = request.getGender();
        XMPPTCPConnection connection = xmpp();
        try {
            createAccount(connection, user.token, user.secret);
        } catch (XMPPException.XMPPErrorException e) {
            // made by an earlier run on this Prosody: root, its admin, gives it the new secret
            RemoteCommand command = AdHocCommandManager.getAddHocCommandsManager(root)
                    .getRemoteCommand("localhost", "http://jabber.org/protocol/admin#change-user-password");
            command.execute();
            Form form = command.getForm().createAnswerForm();
            form.setAnswer("accountjid", user.token + "@localhost");
            form.setAnswer("password", user.secret);
            command.complete(form);
        } finally {
            connection.disconnect();
        }
        users.put(user.token, user);
        return map("gender", user.gender, "secret", user.secret, "responseCode", 0);
    }

    static Object call(String path, User user, HttpExchange exchange) throws Exception {
        switch (path) {
            case "startup":
                return user.connection == null ? map() : map("connectionDetails", user.connection);
            case "premium/availability":
                return ticketRuns(user) ? map("remainingPoints", user.points, "timeRemaining", user.timeRemaining,
                        "startTime", user.startTime) : map("remainingPoints", user.points);
            case "chat/connect":
                return connect(user, read(exchange, ConnectRequest.class),
                        exchange.getRequestHeaders().getFirst("app_id"));
            case "chat/cancel":
                cancel(user);
                return map("responseCode", 0);
            case "shop/points":
                return shopPoints(user, read(exchange, ShopPointsRequest.class));
            case "shop/timetoken":
                ServiceConfigResponse.TimeTokenConfig ticket = products.getTimeTokenConfig()
                        .get(read(exchange, ShopTimeTokenRequest.class).getProductId());
                if (ticket == null || ticket.getPointsRequired() > user.points) {
                    return map("responseCode", 1);
                }
                user.points -= ticket.getPointsRequired();
                if (ticketRuns(user)) {
                    user.timeRemaining += ticket.getTime();
                } else {
                    user.startTime = System.currentTimeMillis();
                    user.timeRemaining = ticket.getTime();
                }
                return map("responseCode", 0, "pointsRemaining", user.points, "timeRemaining", user.timeRemaining,
                        "startTime", user.startTime);
            case "shop/confirmdistance":
                long price = ticketRuns(user) ? 0 : products.getConfirmDistanceConfig().getPointsRequired();
                if (price > user.points) {
                    return map("responseCode", 1);
                }
                user.points -= price;
                return map("responseCode", 0, "remainingPoints", user.points);
            case "qna/question":
                QuestionAnswer questionAnswer = new QuestionAnswer();
                questionAnswer.question = read(exchange, QuestionRequest.class).getQuestion();
                user.questions.add(questionAnswer);
                return map("responseCode", 0);
            case "qna/answers":
                return map("questionAnswer", user.questions);
            default:
                throw new IOException("no such call: " + path);
        }
    }

    static boolean ticketRuns(User user) {
        return user.startTime + user.timeRemaining * 1000 > System.currentTimeMillis();
    }

    /**
     * Charges the chosen filters, then pairs the caller with the first waiting user whose filters and the caller's
     * allow each other, or queues it.
     */
    static Object connect(User user, ConnectRequest request, String appId) throws Exception {
        cancel(user);
        long price = 0;
        if (!ticketRuns(user) && request.getGenderFilter() != null) {
            price += products.getGenderConfig().get(request.getGenderFilter()).getPointsRequired();
        }
        if (!ticketRuns(user) && request.getDistanceFilter() != null) {
            price += products.getDistanceConfig().get(request.getDistanceFilter()).getPointsRequired();
        }
        if (price > user.points) {
            return map("responseCode", 1);
        }
        user.points -= price;
        user.genderFilter = request.getGenderFilter();
        user.distanceFilter = request.getDistanceFilter();
        user.lat = request.getLat();
        user.lon = request.getLon();
        for (User other : queue) {
            if (allows(user, other) && allows(other, user)) {
                queue.remove(other);
                user.connection = map("connectionId", ++connections, "user1", other.token, "user2", user.token,
                        "timestamp", System.currentTimeMillis(), "appId", appId);
                other.connection = user.connection;
                sendLater(other.token, "connected", user.token);
                sendLater(user.token, "connected", other.token);
                return map("responseCode", 0);
            }
        }
        queue.add(user);
        sendLater(user.token, "waiting", "");
        return map("responseCode", 0);
    }

    static boolean allows(User user, User other) {
        if (user.genderFilter != null
                && !products.getGenderConfig().get(user.genderFilter).getProductDescription().equals(other.gender)) {
            return false;
        }
        return user.distanceFilter == null || LocationUtils.haversineDistance(user.lat, user.lon, other.lat, other.lon)
                <= Double.parseDouble(products.getDistanceConfig().get(user.distanceFilter).getProductDescription());
    }

    static void cancel(User user) {
        queue.remove(user);
        Map<String, Object> connection = user.connection;
        for (User other : users.values()) {
            if (connection != null && other.connection == connection) {
                other.connection = null;
            }
        }
    }

    static Object shopPoints(User user, ShopPointsRequest request) {
        for (ServiceConfigResponse.PointsConfig pack : products.getPointsConfig().values()) {
            if (pack.getGooglePlayProductId().equals(request.getProductId())) {
                if (!purchaseTokens.add(request.getPurchaseToken())) {
                    return map("responseCode", 3);
                }
                user.points += Long.parseLong(pack.getPoints());
                return map("responseCode", 0, "remainingPoints", user.points, "purchaseToken",
                        request.getPurchaseToken(), "productId", request.getProductId());
            }
        }
        return map("responseCode", 1);
    }

    /**
     * Sends from root a second after the connect answer: the app handles that answer before the XMPP news, as it
     * tells the partner it had (partnerToken) that it leaves.
     */
    static void sendLater(String token, String type, String body) {
        pushes.schedule(() -> {
            sendChat(token, type, body);
            return null;
        }, 1, TimeUnit.SECONDS);
    }

    static void sendChat(String token, String type, String body) throws Exception {
        ChatManager.getInstanceFor(root).createChat(token + "@localhost").sendMessage(gson.toJson(new ChatMessage(body, type)));
    }

    /**
     * join_v2: result 0 the first time a device (usr_ad_key) joins an ad (ad_key), 300 after. The form's values come
     * as sent, not URL-encoded, so they are compared as they are.
     */
    static synchronized void join(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "EUC-KR").split("&")) {
            form.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
        }
        send(exchange, 200, joins.add(form.get("usr_ad_key") + "&" + form.get("ad_key"))
                ? map("result", 0, "url", "NOT") : map("result", 300));
    }

    static <T> T read(HttpExchange exchange, Class<T> type) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
