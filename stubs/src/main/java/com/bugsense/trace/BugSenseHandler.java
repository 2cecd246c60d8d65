/*
 * Stand-in for the BugSense crash-reporting client, which no registry serves. It reports nothing:
 * setup() only remembers the key, so the app starts as it would with crash reporting on.
 */
package com.bugsense.trace;

import android.content.Context;

/**
 * The stored key is never read or sent anywhere.
 */
public final class BugSenseHandler {

    private static String apiKey;

    private BugSenseHandler() {
    }

    public static void setup(Context context, String key) {
        apiKey = key;
    }
}
