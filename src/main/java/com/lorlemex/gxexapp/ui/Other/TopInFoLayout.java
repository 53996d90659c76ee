/*
 * Inflates the info header layout into this FrameLayout and wires its back image to finish the
 * hosting screen. It has only the XML-inflation constructor. The layout must contain
 * activityTopInFoIV. The click handler casts its context to Activity, so getContext() must be an
 * Activity.
 */
package com.lorlemex.gxexapp.ui.Other;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlemex.gxexapp.R;

/**
 * 自定义布局的部分的代码放在这个ViewGroup里
 *
 * 也就是封装到自定义的ViewGroup中
 *
 */


public class TopInFoLayout extends FrameLayout {

    public TopInFoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        //将布局添加到ViewGroup中
        LayoutInflater.from(context).inflate(R.layout.activity_top_info_layout, this);

        //设置点击事件
        ImageView ivBack = (ImageView) findViewById(R.id.activityTopInFoIV);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
    }
}
