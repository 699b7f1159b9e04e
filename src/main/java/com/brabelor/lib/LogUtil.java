/*
 * Sends debug messages to logcat, always under the one tag TAG.
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "as2_sdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
