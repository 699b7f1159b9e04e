package com.chat.bora;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chatserver.ChatServer;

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
}
