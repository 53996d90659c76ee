/*
 * Supplies banner images through Glide. The application context is used instead of the one passed
 * in, so loads are tied to the application rather than to a screen, and exceptions thrown while
 * starting a load are logged rather than rethrown.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        try {
            Glide.with(BaseApplication.getContext())
                    .load(path)
                    .into(imageView);
        } catch (Exception e) {
            LogCat.e(e.getMessage());
        }
    }
}
