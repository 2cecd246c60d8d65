/*
 * Collects shared constants: a URL for network checks, an image folder name, bundle argument keys,
 * intent action names and three boxed integer codes, 0 to 2, named for font weights.
 */
package nl.selvador.kro.aaaui.application;

public class AppDefinitions {

    /** The check network URL. */
    public static final String CHECK_NETWORK_URL			= "http://google.com";

    public static final String LOADER_FOLDER = "AAAImages";

    public final static String MARK_TIP_AS_OLD_TIMER = "MARK_TIP_AS_OLD_TIMER";

    public final static String ARGUMENT_DEVICE_UUID = "ARGUMENT_DEVICE_UUID";
    public final static String ARGUMENT_PREFERENCES = "ARGUMENT_PREFERENCES";
    public final static String ARGUMENT_CUSTOMER_INFO = "ARGUMENT_CUSTOMER_INFO";
    public static final String ARGUMENT_VIDEO_ITEMS_LIST = "ARGUMENT_VIDEO_ITEMS_LIST";
    public static final String ARGUMENT_TIP_ITEMS_LIST = "ARGUMENT_TIP_ITEMS_LIST";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String ACTION_GCM_REGISTRATION = "ACTION_GCM_REGISTRATION";

    /**
     * MainActivity registers for these two actions through LocalBroadcastManager to refresh its
     * unwatched counts and badges.
     */
    public static final String ACTION_NEW_TIP_CHANGED = "ACTION_NEW_TIP_CHANGED";
    public static final String ACTION_NEW_CHANGED = "ACTION_NEW_CHANGED";
    /**
     * Unlike its neighbours, this value is the platform's Wi-Fi state broadcast action, not an
     * app-defined name.
     */
    public static final String ACTION_WIFI_CHANGED = "android.net.wifi.STATE_CHANGE";
    public static final String ACTION_LOCK_CHANGED = "ACTION_LOCK_CHANGED";

    /**
     * Declared as boxed Integer objects, not int primitives.
     */
    public static final Integer REGULAR = 0;
    public static final Integer SEMI_BOLD = 1;
    public static final Integer BOLD = 2;
}
