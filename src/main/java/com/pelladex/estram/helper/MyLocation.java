package com.pelladex.estram.helper;

import android.location.Location;

/**
 * The last location the app knows. It lives as long as the process, so MainActivity clears it.
 */
public class MyLocation {

    private static Location lastLocation;

    public static void nullifyLastLocation() {
        lastLocation = null;
    }
}
