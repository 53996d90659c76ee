/*
 * Turns the capture screen into a selfie camera by enabling isSelfie and preferring a front-facing
 * camera.
 */
package com.lorlemex.gxexapp.ui.UserCenter.idcardcamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

/**
 * 自拍的相机页：竖屏、前置相机、整张照片存为外部缓存目录的user.jpg，以结果码18返回路径。
 */
public class CameraActivity2 extends CameraActivity {

    /**
     * The type is passed along, but the saved file is always user.jpg because isSelfie returns
     * true.
     */
    public static void toCameraActivity(Activity activity, int type, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity2.class).putExtra("type", type), requestCode);
    }

    @Override
    protected boolean isSelfie() {
        return true;
    }

    @Override
    protected Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first front-facing camera it finds; if the device has none, it opens the
        // default camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }
}
