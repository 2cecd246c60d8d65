/*
 * Stand-in for Google's push registration client (GCMRegistrar), which no registry serves. It is
 * not Google's push service: register() issues a random registration id at once and keeps it, and
 * the "registered on server" flag, in the app's shared preferences. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * register() stores the id at once and broadcasts nothing, unlike GCM, whose id reaches the app's
 * intent service later.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device here can take part. */
    public static void checkDevice(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        preferences(context).edit()
                .putString(PROPERTY_REG_ID, UUID.randomUUID().toString().replace("-", ""))
                .putBoolean(PROPERTY_ON_SERVER, false)
                .commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * Unlike GCM, which unregisters its broadcast receiver here, this does nothing.
     */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
