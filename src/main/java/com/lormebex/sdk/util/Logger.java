/*
 * Wraps android.util.Log and Toast behind the static debugMode switch, which starts off and can be
 * turned on from any code. showDebug also does nothing for a null activity.
 */
package com.lormebex.sdk.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * debug and showDebug say nothing while debugMode is off; error always logs.
 */
public class Logger {
    public static boolean debugMode = false;

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void showDebug(Activity activity, String msg) {
        if (debugMode && activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
