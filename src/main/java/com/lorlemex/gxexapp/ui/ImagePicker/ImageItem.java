/*
 * Filled from one media-store row; lacking an equals override, items compare equal only as the
 * same object.
 */
package com.lorlemex.gxexapp.ui.ImagePicker;

import java.io.Serializable;

/**
 * 选中的一张本地图片。Serializable，以便整个列表放进Intent的extra，也能随聊天消息一起序列化。
 */
public class ImageItem implements Serializable {
    // 图片在手机上的文件路径
    public String path;
    // 文件名(含扩展名)，上传时作为文件名
    public String name;
    // 宽高(像素)
    public int width;
    public int height;
}
