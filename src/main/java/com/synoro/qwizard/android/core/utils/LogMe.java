/*
 * Three static wrappers, for debug, error and warning, each forwarding tag and message to the
 * matching android.util.Log call behind one shared flag check.
 */
package com.synoro.qwizard.android.core.utils;

import android.util.Log;

import com.synoro.qwizard.android.core.AppConfiguration;

/**
 * Logs through android.util.Log only when AppConfiguration.ENABLE_LOG is set
 */
public class LogMe {

    public static void d(String tag, String msg) {
        if (AppConfiguration.ENABLE_LOG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (AppConfiguration.ENABLE_LOG) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (AppConfiguration.ENABLE_LOG) Log.w(tag, msg);
    }
}
