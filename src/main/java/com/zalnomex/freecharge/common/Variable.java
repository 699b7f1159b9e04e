/*
 * Passes a debug message to logcat only when loggingEnabled is true; it starts as false.
 */
package com.zalnomex.freecharge.common;

import android.util.Log;

public class Variable {

	private static boolean loggingEnabled = false;

	public static void log(String tag, String msg) {
		if (loggingEnabled)
			Log.d(tag, msg);
	}
}
