/*
 * Declares a one-method callback that hands a finished Bitmap to its listener.
 */
package com.lorlemex.gxexapp.ui.UserCenter.idcardcamera;

import android.graphics.Bitmap;

public interface CropListener {
  void onFinish(Bitmap bitmap);
}
