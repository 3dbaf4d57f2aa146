/*
 * Keeps a Context in a static field set by the constructor, and has a logging method that does
 * nothing.
 */
package com.velvaza.utils;

import android.content.Context;

public class Utils {
    private static Context mContext;

    public Utils(Context mContext) {

        Utils.mContext = mContext;
    }

    public static void VelvaZaLogFile(String s) {
        // Logging is disabled.
    }
}
