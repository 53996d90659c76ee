/*
 * An eagerly created single instance, reachable only through getInstance, shares one
 * PickerImageLoader with every caller, such as the image grid's cells.
 */
package com.lorlemex.gxexapp.ui.ImagePicker;

/**
 * 【单例模式】
 * 图片选择的全局设置，持有显示缩略图用的图片加载器。
 */
public class ImagePicker {
    private static final ImagePicker instance = new ImagePicker();
    private final PickerImageLoader imageLoader = new PickerImageLoader();

    private ImagePicker() {

    }

    public static ImagePicker getInstance() {
        return instance;
    }

    public PickerImageLoader getImageLoader() {
        return imageLoader;
    }
}
