package com.chat.bora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import chatserver.ChatServer;

import com.chat.bora.service.HeaderUtil;
import com.chat.bora.xmpp.LocalBinder;
import com.chat.bora.xmpp.XMPPClient;
import com.chat.bora.xmpp.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts, once a run, what the tests talk to: Prosody (stubs/start.sh prosody) and the REST stand-in in this JVM.
 */
public class StandIns {

    public static synchronized void start() throws Exception {
        if (!listening(5222)) {
            new ProcessBuilder("bash", "stubs/start.sh", "prosody").inheritIO().start().waitFor();
        }
        if (!listening(8080)) {
            ChatServer.start(8080, 80);
        }
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the main looper, where the app's network and XMPP answers land, until the condition holds (20 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Live java.util.Timer threads: each dialog's countdown runs in one. */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    /**
     * Plays the device: a self-made signing certificate (AppMetadata.addHeaders sends its SHA-1), ANDROID_ID, the
     * manifest's permissions, a last known location, XMPPService created when bound (onCreate called directly:
     * ServiceController's create() would run the looper inside onServiceConnected); and clears what an earlier test
     * left in the app's statics.
     */
    public static void device(String androidId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Location home = new Location(LocationManager.NETWORK_PROVIDER);
        home.setLatitude(37.5665);
        home.setLongitude(126.9780);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, home);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class), new LocalBinder<XMPPService>(null) {
            XMPPService service;

            @Override
            public XMPPService get() {
                if (service == null) {
                    service = Robolectric.buildService(XMPPService.class).get();
                    service.onCreate();
                }
                return service;
            }
        });
        HeaderUtil.headers.clear();
        AppMetadata.partnerToken = null;
        AppMetadata.randomKey = AppMetadata.randomValue = "random";
        if (XMPPClient.connection != null) {
            XMPPClient.connection.disconnect();
        }
        XMPPClient.instance = null;
    }
}
