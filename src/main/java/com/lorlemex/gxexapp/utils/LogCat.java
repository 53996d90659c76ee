/*
 * Logs under one fixed tag through android.util.Log; DEBUG is a compile-time true constant, so
 * every call logs.
 */
package com.lorlemex.gxexapp.utils;

import android.util.Log;

public class LogCat {
    public static final String TAG = "掌上国信";
    public static final boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (DEBUG) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    /**
     * A null exception logs the message alone instead of passing a null throwable.
     */
    public static void e(String msg, Exception e) {
        if (DEBUG) {
            if (e != null) Log.e(TAG, msg, e);
            else Log.e(TAG, msg);
        }
    }
}
