/*
 * Shows a single image full screen from the URL or local path passed in the intent. Tapping the
 * image closes the viewer. When the "attachments" flag is set, a long press opens a context menu
 * whose download item saves the displayed image. The save goes through a storage-permission check:
 * if the permission is missing, it is requested and the save is finished in
 * onRequestPermissionsResult. Saving copies the view's drawing cache into a bitmap, writes it as a
 * JPEG under DCIM, adds it to the media store and asks the media scanner to index it.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.utils.LogCat;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description:查看图片
 */
public class PhotoViewActivity extends BaseActivity {

    /**
     * Shows the loaded image and is also the source of the bitmap that gets saved.
     */
    private PhotoView photoView;
    /**
     * 读写手机内存请求码
     */
    private int WRITE_EXTERNAL_STORAGE = 990;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // On Lollipop and later, content is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        photoView = (PhotoView) findViewById(R.id.photoView);
        // 附件(查看图片)
        String photoUrl = getIntent().getStringExtra("downloadURL");
        boolean xmppRight = getIntent().getBooleanExtra("xmppRight", false);
        if (xmppRight) {
            photoUrl = "file://" + getIntent().getStringExtra("downloadURL");
        }
        // The attachments flag turns on the long-press save menu and keeps Picasso's memory cache;
        // without it, the image skips that cache.
        boolean isAttachments = getIntent().getBooleanExtra(("attachments"), false);
        if (isAttachments) {
            Picasso.with(this).load(photoUrl).into(photoView);

            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    onBackPressed();
                }

                public void onOutsidePhotoTap() {

                }
            });
            //长按
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The view is registered on each long press just before openContextMenu, so
                    // the menu is built by onCreateContextMenu.
                    registerForContextMenu(photoView);
                    openContextMenu(v);
                    return false;
                }
            });
        } else {
            // skipMemoryCache means the image is neither read from nor added to Picasso's memory
            // cache.
            Picasso.with(this).load(photoUrl).skipMemoryCache().into(photoView);

            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    onBackPressed();
                }

                public void onOutsidePhotoTap() {

                }
            });
        }
    }

    /**
     * 保存图片到SD卡
     *
     * @param context
     * @param bm      bitmap
     */
    private void saveBitmap(Context context, Bitmap bm) {
        // The target is DCIM/DownLoad under the external storage root; mkdir creates only that
        // last directory.
        String path = Environment.getExternalStorageDirectory() + "/DCIM/";
        File appDir = new File(path, "DownLoad");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The millisecond timestamp keeps the names of separate saves distinct.
        String fileName = "权证" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting of the 0–100 range.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // If the write fails, the error is reported and a toast shown, and the method returns
            // before the gallery steps.
            CrashReport.postCatchedException(e);
            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 其次把文件插入到系统图库
        String fileAbsPath = file.getAbsolutePath();
        try {
            // Adds an entry for the file to the media store. If this fails, it is only logged and
            // reported, and the scan broadcast and success toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), fileAbsPath, fileName, null);
        } catch (FileNotFoundException e) {
            LogCat.e(e.getMessage());
            CrashReport.postCatchedException(e);
        }

        // The scan broadcast lets the gallery index the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        Toast.makeText(context, "图片下载成功,请进入相册查看", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The download item of this menu is handled in onContextItemSelected.
        getMenuInflater().inflate(R.menu.download, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download:
                // 下载图片
                if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // Without write permission, both storage permissions are requested under the
                    // request code, and the save is left to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
                } else {
                    //开启图像缓存，将获取的图片进行缓存
                    photoView.setDrawingCacheEnabled(true);
                    //获取缓存的图片，返回Bitmap对象
                    Bitmap bitmap = Bitmap.createBitmap(photoView.getDrawingCache());
                    //设置缓存关闭
                    photoView.setDrawingCacheEnabled(false);
                    // The bitmap saved is the copy made by createBitmap; it is taken before the
                    // drawing cache is switched off, because switching the cache off releases the
                    // cached bitmap.
                    saveBitmap(this, bitmap);
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the request made from the download menu item.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which is the write permission, the first entry of
            // the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //开启图像缓存，将获取的图片进行缓存
                photoView.setDrawingCacheEnabled(true);
                //获取缓存的图片，返回Bitmap对象
                Bitmap bitmap = Bitmap.createBitmap(photoView.getDrawingCache());
                //设置缓存关闭
                photoView.setDrawingCacheEnabled(false);
                saveBitmap(PhotoViewActivity.this, bitmap);
            } else {
                // If the permission is denied, nothing is saved and a toast asks the user to grant
                // it and retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoViewActivity.this, "下载文件需要手机存储读写权限,请授权后重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
