package com.chat.bora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.chat.bora.xmpp.XMPPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The README's start command, not a test: plays the device for MainActivity under Robolectric and
 * no more. It installs the package with a signing certificate, gives the ANDROID_ID, grants the
 * manifest's permissions, sets a last known location, creates XMPPService when it is bound, starts
 * MainActivity, runs the main looper for a while, then prints what the screen shows and saves a
 * screenshot; -Dtap lists texts to tap on, each followed by another run and print. The app's data
 * is kept per ANDROID_ID between starts, as on a device.
 * <p>
 * mvn test -Dtest=StartApp [-Dandroid.id=alice] [-Dlocation=37.5665,126.9780] [-Dseconds=10]
 * [-Dtap=Male] [-Dscreenshot=screen.png] [-Ddevice.dir=target/devices/alice] [-Dchat.server=127.0.0.1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String androidId = System.getProperty("android.id", "device1");
        String[] location = System.getProperty("location", "37.5665,126.9780").split(",");
        long seconds = Long.parseLong(System.getProperty("seconds", "10"));
        File deviceDir = new File(System.getProperty("device.dir", "target/devices/" + androidId));
        File screenshot = new File(System.getProperty("screenshot", "target/screen-" + androidId + ".png"));
        Application app = RuntimeEnvironment.getApplication();
        // The stand-ins in stubs/ unless -Dchat.server names another server.
        System.setProperty("chat.server", System.getProperty("chat.server", "127.0.0.1"));

        copy(deviceDir.toPath(), app.getDataDir().toPath());
        // The device as the tests play it (StandIns.device), at the location that -Dlocation gives.
        StandIns.device(androidId);
        Location lastKnown = new Location(LocationManager.NETWORK_PROVIDER);
        lastKnown.setLatitude(Double.parseDouble(location[0]));
        lastKnown.setLongitude(Double.parseDouble(location[1]));
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastKnown);

        Robolectric.buildActivity(MainActivity.class).setup();
        // -Dtap=Male,Connect: after each run of the looper and print of the screen, a tap on the view
        // that shows that text, and another run.
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                taps.add(tap);
            }
        }
        List<View> windows;
        Bitmap bitmap;
        while (true) {
            // The looper's clock goes with the real one, so that delayed work and animations run, and
            // the screen is drawn ten times a second.
            long end = System.currentTimeMillis() + seconds * 1000;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                windows = windows();
                bitmap = draw(windows);
            } while (System.currentTimeMillis() < end);
            for (View window : windows) {
                System.out.println("== window " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle());
                print(window);
            }
            if (taps.isEmpty()) {
                break;
            }
            String tap = taps.remove(0);
            System.out.println("== tap " + tap);
            for (int i = windows.size() - 1; i >= 0 && !tap(windows.get(i), tap); i--) {
            }
        }
        screenshot.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        copy(app.getDataDir().toPath(), deviceDir.toPath());
    }

    /** The windows from the bottom up: the activity's, then its dialogs and popups. */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort(Comparator.comparingInt(window -> ((WindowManager.LayoutParams) window.getLayoutParams()).type));
        return windows;
    }

    private static Bitmap draw(List<View> windows) {
        View screen = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            // Windows smaller than the screen (dialogs, popups) are drawn in its middle.
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Prints the text of each shown TextView (buttons and fields too), in layout order. */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isEnabled() ? "  " : "  (disabled) ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Clicks the shown view with that text, or its nearest clickable parent. */
    private static boolean tap(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.isEnabled() && view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
