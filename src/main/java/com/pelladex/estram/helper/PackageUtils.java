/*
 * Reads the app's own versionCode from the package manager and turns a NameNotFoundException into
 * an unchecked RuntimeException, so callers need no checked handling.
 */
package com.pelladex.estram.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The app's versionCode.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
