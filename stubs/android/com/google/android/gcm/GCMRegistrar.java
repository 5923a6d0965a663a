// Stand-in for the old GCM client library's GCMRegistrar (not served): keeps the registration id in the app's preferences.
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

/**
 * Registering stores the first sender id and a random UUID at once, while GCM fetches ids
 * asynchronously.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PROPERTY_REG_ID, senderIds[0] + ":" + UUID.randomUUID()).commit();
    }

    public static void onDestroy(Context context) {
    }
}
