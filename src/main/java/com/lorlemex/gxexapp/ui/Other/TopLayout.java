/*
 * Same header pattern as the info header, with its own layout and back image id: inflation fills
 * this FrameLayout, then tapping activityTopIV finishes the screen. The inflated layout must
 * contain that id, and getContext() must be an Activity for the cast.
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


public class TopLayout extends FrameLayout {

	public TopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//将布局添加到ViewGroup中
		LayoutInflater.from(context).inflate(R.layout.activity_top_layout, this);
		
		//设置点击事件
		ImageView ivBack = (ImageView) findViewById(R.id.activityTopIV);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) getContext()).finish();
			}
		});
	}
}
