/*
 * Measures and empties the app's internal and external cache directories by walking their trees
 * recursively.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存(内部和外部缓存目录)的大小与清除。
 */
public class ClearAllcache {

    /**
     * 缓存总大小，如"1.25MB"。
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Bytes become megabytes with two decimals: 1310720 bytes gives "1.25MB". Locale.CHINA
        // keeps the decimal separator a dot.
        return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
    }

    /**
     * 删除缓存目录里的所有文件，目录本身保留。
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    // 文件或目录的大小；没有外部存储时目录为null，算0
    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file, so recursion stops here and the file's byte
            // length is counted.
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first so that delete() on a directory can succeed. The top
            // directory itself is never deleted, only its entries.
            deleteDir(f);
            f.delete();
        }
    }
}
