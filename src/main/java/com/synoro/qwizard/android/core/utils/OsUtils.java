/*
 * Static helpers giving a fixed platform name and the running app's version name from the package
 * manager.
 */
package com.synoro.qwizard.android.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class OsUtils {

    private static final String TAG = OsUtils.class.getSimpleName();

    public static String getOs() {
        return "Android";
    }

    /**
     * @return the versionName of the running app
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogMe.e(TAG, "getAppVersion ERROR: " + e.toString());
            // A missing package is logged and gives "" instead of an exception; versionName itself
            // may still be null.
            return "";
        }
    }
}
