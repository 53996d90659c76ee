/*
 * Loads a file path through Glide bound to the given activity, so loading follows that activity's
 * lifecycle, and center-crops to fill the view.
 */
package com.lorlemex.gxexapp.ui.ImagePicker;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 用Glide显示本地图片的缩略图。
 */
public class PickerImageLoader {

    /**
     * 按ImageView的大小解码，调用方传的宽高都是0。
     */
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }
}
