package com.lorlemex.gxexapp.ui.ImagePicker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

/**
 * 用Glide显示本地图片的缩略图。
 */
public class PickerImageLoader {

    /**
     * 宽高大于0时按该尺寸解码，为0时按ImageView的大小解码。
     */
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(new File(path)).centerCrop();
        if (width > 0 && height > 0) {
            requestBuilder = requestBuilder.override(width, height);
        }
        requestBuilder.into(imageView);
    }
}
