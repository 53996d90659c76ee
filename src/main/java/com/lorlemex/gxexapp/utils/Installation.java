/*
 * Gives one random UUID per install, kept in shared preferences under a fixed key.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 每次安装唯一的ID，首次使用时生成并保存。
 */
public class Installation {

    private static final String KEY = "installationId";

    /**
     * Synchronized so two first calls in one process cannot each create and store a different ID.
     */
    public static synchronized String id(Context context) {
        String id = SharePreferencesUtils.getString(context, KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharePreferencesUtils.putString(context, KEY, id);
        }
        return id;
    }
}
