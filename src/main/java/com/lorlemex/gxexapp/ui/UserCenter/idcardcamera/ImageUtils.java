/*
 * Writes a Bitmap to a file path as a compressed image.
 */
package com.lorlemex.gxexapp.ui.UserCenter.idcardcamera;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 把图片按给定格式写到path(覆盖原文件)，写成功返回true。
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality is fixed at 90; try-with-resources closes the stream whether compress
            // succeeds or not.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
