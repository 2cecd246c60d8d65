/*
 * Gives the library and portal copies of the connection check and the cookie manager the same
 * inputs, so the two copies must behave alike. The first test sets Robolectric's
 * ConnectivityManager shadow to a disconnected Wi-Fi network with no mobile entry, then adds a
 * connected roaming mobile network, and checks isConnected against its boolean argument. The
 * second test reads Set-Cookie headers from fake connections under a Dutch default locale and
 * checks the Cookie header that each manager writes back.
 */
package nl.selvador.android.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The shared connection checks on devices without a mobile radio or while roaming, and the cookie
 * managers with the expiry dates that servers send.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckAndCookiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWifiOnlyDeviceAndARoamingPhoneFollowTheRoamingSetting() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is present but disconnected and TYPE_MOBILE is null, as on a device without a
        // radio; all four checks must return false here rather than fail on the missing mobile
        // entry.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false, false));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(InternetConnectionCheck.isConnected(context, true));
        assertFalse(EIInternetConnectionCheck.isConnected(context, true));
        assertFalse(nl.selvador.kro.mobileportal.net.InternetConnectionCheck.isConnected(context, true));
        assertFalse(nl.selvador.kro.mobileportal.net.EIInternetConnectionCheck.isConnected(context, true));

        // With a connected roaming mobile network, isConnected returns false when its second
        // argument is false and true when it is true, so that argument decides whether roaming
        // counts.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true, true));
        assertFalse(InternetConnectionCheck.isConnected(context, false));
        assertTrue(InternetConnectionCheck.isConnected(context, true));
        assertFalse(nl.selvador.kro.mobileportal.net.InternetConnectionCheck.isConnected(context, false));
        assertTrue(nl.selvador.kro.mobileportal.net.InternetConnectionCheck.isConnected(context, true));
    }

    @Test
    public void cookieExpiryDatesWithSpacesAndUnderADutchLocaleAreRead() throws Exception {
        Locale locale = Locale.getDefault();
        // Switching the default locale makes the English day and month names in the expiry dates
        // be read under a non-English default; the old locale is restored in finally so that later
        // tests keep theirs.
        Locale.setDefault(new Locale("nl", "NL"));
        try {
            EICookieManager cookies = new EICookieManager();
            nl.selvador.kro.mobileportal.net.EICookieManager portal = new nl.selvador.kro.mobileportal.net.EICookieManager();
            // One connection is read by both managers; answer builds a new header map on each
            // call, so both see the same header.
            URLConnection future = answer("JSESSIONID=abc; expires=Thu, 01 Jan 2099 13:00:00 GMT; path=/");
            cookies.readCookies(future);
            portal.readCookies(future);
            // The written header is the failure message, so a mismatch shows what was actually
            // sent.
            assertTrue(written(cookies::writeCookies), written(cookies::writeCookies).contains("JSESSIONID=abc"));
            assertTrue(written(portal::writeCookies), written(portal::writeCookies).contains("JSESSIONID=abc"));
            // The same cookie name with a past expiry and a dashed date format must remove the
            // stored cookie, so each manager then writes an empty Cookie header.
            URLConnection past = answer("JSESSIONID=abc; expires=Thu, 01-Jan-1970 13:00:00 GMT");
            cookies.readCookies(past);
            portal.readCookies(past);
            assertEquals("", written(cookies::writeCookies));
            assertEquals("", written(portal::writeCookies));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Builds a NetworkInfo through Robolectric's ShadowNetworkInfo, where the detailed state
     * follows connected, the subtype is 0 and the network is marked available; roaming is set
     * afterwards because newInstance takes no roaming flag.
     */
    private static NetworkInfo network(int type, boolean connected, boolean roaming) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        info.setRoaming(roaming);
        return info;
    }

    /** A server's answer that sets this cookie. */
    static URLConnection answer(final String setCookie) throws Exception {
        // connect does nothing and getHeaderFields returns a single Set-Cookie entry, so
        // readCookies sees the header without any network traffic.
        return new URLConnection(new URL("http://localhost/")) {
            @Override
            public void connect() {
            }

            @Override
            public Map<String, List<String>> getHeaderFields() {
                return Collections.singletonMap("Set-Cookie", Arrays.asList(setCookie));
            }
        };
    }

    /** The Cookie header that a cookie manager writes on a request. */
    private static String written(CookieWriter cookies) throws Exception {
        // Opening an http URL does not connect, so the manager can set request properties on it
        // and the test can read them back; getRequestProperty gives null if nothing was written.
        URLConnection request = new URL("http://localhost/").openConnection();
        cookies.writeCookies(request);
        return request.getRequestProperty("Cookie");
    }

    /**
     * Lets the method references to two unrelated manager classes be passed to written; it allows
     * IOException to be thrown.
     */
    private interface CookieWriter {
        void writeCookies(URLConnection connection) throws IOException;
    }
}
