/*
 * Runs a camera preview on a SurfaceView and turns one captured frame into a JPEG in the external
 * cache directory, returning the file path. The surface callbacks own the camera: surfaceCreated
 * opens it and starts the preview, and surfaceDestroyed releases it. The capture button disables
 * itself and calls takePicture. savePicture decodes the bytes, crops to the on-screen frame unless
 * isSelfie() is true, saves through ImageUtils, and finishes with RESULT_CODE. Subclasses change
 * behaviour only through isSelfie and openCamera.
 */
package com.lorlemex.gxexapp.ui.UserCenter.idcardcamera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;

import java.io.File;

/**
 * 拍身份证的相机页：横屏预览，拍照后把框里的部分裁下来存到外部缓存目录，以结果码18返回图片路径。
 * type 1 拍正面(main.jpg)，2 拍背面(back.jpg)，与CertificateUserActivity建的文件同名。
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * 拍好照片时返回给调用方的结果码
     */
    public static final int RESULT_CODE = 18;
    /**
     * Extra key shared by savePicture and getImagePath, so getImagePath reads exactly what
     * savePicture wrote.
     */
    private static final String IMAGE_PATH = "imagePath";
    private Camera camera;
    private SurfaceView cameraPreview;
    private View cameraCropFrame;
    /**
     * The side being shot, 1 when the caller gives none; any value other than 1 is treated as the
     * back.
     */
    private int type;

    public static void toCameraActivity(Activity activity, int type, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra("type", type), requestCode);
    }

    /**
     * Takes the result intent from onActivityResult and returns null if it carries no path.
     */
    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }

    /**
     * 自拍(CameraActivity2)：竖屏、前置相机、不裁剪
     */
    protected boolean isSelfie() {
        return false;
    }

    /**
     * Opens the default camera; CameraActivity2 overrides this to prefer the front camera.
     */
    protected Camera openCamera() {
        return Camera.open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed orientation keeps the preview and the crop frame in a single layout, which the
        // scaling in savePicture relies on.
        setRequestedOrientation(isSelfie() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_camera);
        type = getIntent().getIntExtra("type", 1);
        cameraPreview = findViewById(R.id.cameraPreview);
        cameraPreview.getHolder().addCallback(this);
        cameraCropFrame = findViewById(R.id.cameraCropFrame);
        TextView cameraHint = findViewById(R.id.cameraHint);
        if (isSelfie()) {
            cameraCropFrame.setVisibility(View.GONE);
            cameraHint.setText("请正对手机拍摄本人头像");
        } else {
            cameraHint.setText(type == 1 ? "请将身份证正面放入框内" : "请将身份证背面放入框内");
        }
        findViewById(R.id.cameraTakeBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another capture; the screen finishes after
                // saving, so the button is never enabled again.
                v.setEnabled(false);
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        savePicture(data);
                    }
                });
            }
        });
    }

    private void savePicture(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (!isSelfie()) {
            // 预览铺满SurfaceView，按比例把框的位置换算到照片上
            float scaleX = (float) bitmap.getWidth() / cameraPreview.getWidth();
            float scaleY = (float) bitmap.getHeight() / cameraPreview.getHeight();
            // Example: a 4000x3000 photo under a 2000x1500 preview gives scale 2 on both axes, so
            // a frame at (100,200) sized 1600x1000 crops the photo region starting at (200,400),
            // sized 3200x2000.
            bitmap = Bitmap.createBitmap(bitmap, (int) (cameraCropFrame.getLeft() * scaleX), (int) (cameraCropFrame.getTop() * scaleY),
                    (int) (cameraCropFrame.getWidth() * scaleX), (int) (cameraCropFrame.getHeight() * scaleY));
        }
        // Fixed file names mean each new shot overwrites the last one of the same kind.
        String path = new File(getExternalCacheDir(), isSelfie() ? "user.jpg" : type == 1 ? "main.jpg" : "back.jpg").getPath();
        ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG);
        // Only the path is returned, so the caller must read the image from the file itself.
        setResult(RESULT_CODE, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = openCamera();
            // 后置相机横屏时照片方向不用转；前置相机竖屏预览要转90度，存下的照片仍是横的，由调用方转正
            camera.setDisplayOrientation(isSelfie() ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or starting the camera ends the screen without a result.
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览在surfaceCreated里已开始，尺寸变化不用重开
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null check covers a surface destroyed after opening failed; clearing the field
        // prevents a second release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
