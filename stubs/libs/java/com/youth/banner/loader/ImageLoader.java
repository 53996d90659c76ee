// Stand-in for the youth banner library (1.x API), which no registry serves: how a Banner draws
// each image it is given into the ImageView of its page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
