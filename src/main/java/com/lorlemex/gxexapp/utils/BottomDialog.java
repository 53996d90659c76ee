/*
 * A dialog that inflates a given layout, pins its window to the center or the bottom and can fix
 * its width. Clicks on the listed views all go to one listener, which gets the dialog so it can
 * dismiss it.
 */
package com.lorlemex.gxexapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 在屏幕中间或底部弹出的对话框：加载给定的布局，把给定id的控件的点击交给OnCenterItemClickListener，
 * 由监听者自己关闭对话框。
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(BottomDialog dialog, View view);
    }

    /**
     * 没有给主题时去掉系统对话框的边框和背景，背景由布局自己画。
     */
    public BottomDialog(Context context, int layoutResID, int[] listenedItems, int width, String position) {
        // Theme 0 lets Dialog use the context's default dialog theme, whose frame the transparent
        // background then hides.
        this(context, layoutResID, listenedItems, width, position, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param width    宽度(px)，-1为全屏宽(MATCH_PARENT)，0为布局自己的宽度
     * @param position "center"在中间，"Bottom"(或"Bottm")在底部
     */
    public BottomDialog(Context context, int layoutResID, int[] listenedItems, int width, String position, int themeResId) {
        super(context, themeResId);
        // Has to come before setContentView, as Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        // Any value other than exactly "center", including null, puts the dialog at the bottom.
        getWindow().setGravity("center".equals(position) ? Gravity.CENTER : Gravity.BOTTOM);
        if (width != 0) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Every id has to exist in the layout, because the result of findViewById is used
        // directly.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCentItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener has to be set before any listed view can be clicked, as it is called
        // without a null check.
        listener.OnCenterItemClick(this, view);
    }
}
