/*
 * Shows a titled message with a single confirm button.
 */
package com.lorlemex.gxexapp.utils.gaia;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 提示对话框
 */
public class AlertDialogUtils {

    /**
     * 显示一个只有"确定"按钮的提示框。
     */
    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
