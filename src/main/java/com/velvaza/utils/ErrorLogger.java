/*
 * Writes info-level logcat lines as method, colon and message under tag.
 */
package com.velvaza.utils;

import android.util.Log;

public class ErrorLogger {

    public static void logInfo(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }
}
