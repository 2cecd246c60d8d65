package nl.selvador;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.StandInServer;

/**
 * What the tests need of the host: the stand-in server reached as Android would reach the real
 * servers, and a main looper that runs while background work finishes.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the stand-in server and sends the hosts fixed in code to it through the proxy settings. */
    public static void startStandIn() throws Exception {
        StandInServer.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in recorded: registrations, page hits and marks. */
    public static JSONObject standInStatus() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + StandInServer.PORT + "/status").openConnection();
        try (InputStream in = con.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
