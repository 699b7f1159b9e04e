/*
 * Holds debug logging that is gated by a private flag, and formats integers with grouped
 * thousands.
 */
package com.chat.bora.utils;

import android.util.Log;

import java.text.DecimalFormat;

public class Utils {

    private static boolean loggingEnabled = false;

    public static void log(String tag, String message) {
        if (loggingEnabled)
            Log.e(tag, message);
    }

    public static String formatNumber(int number) {
        // Grouping follows the default locale; for example, 1234567 becomes "1,234,567" in an
        // English locale.
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        String output = myFormatter.format(number);
        return output;
    }
}
