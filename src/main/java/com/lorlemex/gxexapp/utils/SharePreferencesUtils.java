/*
 * Reads and writes single values in one private preferences file shared by the whole app.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的SharedPreferences文件的读写。
 */
public class SharePreferencesUtils {

    private static final String FILE_NAME = "gxexapp";

    private static SharedPreferences sp(Context context) {
        // Through the application context, every caller reaches the same file whatever context it
        // passes.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // read right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void deleShare(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
