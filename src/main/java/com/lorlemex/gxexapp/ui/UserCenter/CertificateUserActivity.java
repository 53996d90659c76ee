/*
 * Collects a user's name, identity number and three photos (card front, card back and a selfie)
 * and submits them for real-name verification. Tapping a photo slot opens a bottom dialog and
 * records the slot in openCameraType and openAlbumType. Choosing camera or album then starts a
 * camera screen or image picker, requesting permissions first when needed. Each returned image is
 * previewed at once and uploaded by uploadFile, whose UploadCallback stores the server's item for
 * that slot in idcardFaceUii, idcardBackUii or idcardHeadUii. Submit needs all three items and
 * both text fields filled, then calls Certificated and either marks the session user certified and
 * finishes or shows the failure dialog; restoreDisplay resets the form.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.LogInEntity;
import com.lorlemex.gxexapp.entity.UploadItemInfo;
import com.lorlemex.gxexapp.netWorkProxy.Certificated;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.UserCenter.idcardcamera.CameraActivity;
import com.lorlemex.gxexapp.ui.UserCenter.idcardcamera.CameraActivity2;
import com.lorlemex.gxexapp.ui.UserCenter.idcardcamera.ImageUtils;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.MimeType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves as listener for its own views and for both BottomDialog instances, so view clicks arrive
 * in onClick and dialog item clicks arrive in OnCenterItemClick.
 */
public class CertificateUserActivity extends BaseActivity implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    private TextView activityTopInFoTV;
    private ImageView realnameBack;
    private ImageView realnameIVmain;
    private ImageView realnameIVback;
    private ImageView realnameIVuser;
    private Button btnSubmit;
    private TextView updataNowText1;
    private TextView updataNowText2;
    private TextView updataNowText3;
    private EditText realnameETname;
    private EditText realnameETnumber;
    /**
     * Server-side records for the uploaded photos. Each stays null until UploadCallback.onResponse
     * assigns it on an OkHttp worker thread, and restoreDisplay sets all three back to null.
     * doValidation reads them on the main thread to decide whether submission may proceed.
     */
    private UploadItemInfo idcardFaceUii = null;
    private UploadItemInfo idcardBackUii = null;
    private UploadItemInfo idcardHeadUii = null;
    /**
     * Gate for showDialog: it turns false once the failure dialog has been created and shown, and
     * only restoreDisplay turns it back to true.
     */
    private boolean ifCanShow = true;

    /**
     * Created lazily by the first showDialog call and reused afterwards; its close button is
     * handled in OnCenterItemClick.
     */
    private BottomDialog failureDialog;
    private BottomDialog mBottomDialog;
    /**
     * Built anew in onClick on each valid submit tap before doSubmit shows it, so doSubmit relies
     * on onClick having run first.
     */
    private ProgressDialog mDialog;


    private final Handler mHandler = new Handler();

    /**
     * Slot codes. The camera codes 1 to 3 double as permission request codes, and the album codes
     * 5 to 7 serve as both permission and activity request codes, so onRequestPermissionsResult
     * and onActivityResult switch on these literal values. openCameraType and openAlbumType hold
     * the slot chosen last. Their starting values 0 and 4 match no slot, so the dialog's camera
     * and album items do nothing before an image has been tapped.
     */
    public int openCameraType = 0;
    public int openCameraMain = 1;
    public int openCameraBack = 2;
    public int openCameraUser = 3;
    public int openAlbumType = 4;
    public int openAlbumMain = 5;
    public int openAlbumBack = 6;
    public int openAlbumUser = 7;
    /**
     * URI of the freshly emptied output file that openCamera prepares: a FileProvider content URI
     * on Android N and later, otherwise a file URI.
     */
    public Uri imageUri;
    /**
     * Shared decode options. onActivityResult sets inSampleSize to 2 before the camera branches
     * decode with them, so a 4000x3000 capture is decoded as 2000x1500. Album images in
     * displayImage are decoded without these options, at full size.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the form in portrait regardless of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_realname);
        initView();
    }

    private void initView() {

        realnameBack = (ImageView) findViewById(R.id.realnameBack);
        realnameBack.setOnClickListener(this);


        updataNowText1 = (TextView) findViewById(R.id.updataNow1);
        updataNowText2 = (TextView) findViewById(R.id.updataNow2);
        updataNowText3 = (TextView) findViewById(R.id.updataNow3);

        realnameETname = (EditText) findViewById(R.id.realnameETname);
        realnameETnumber = (EditText) findViewById(R.id.realnameETnumber);

        realnameIVmain = (ImageView) findViewById(R.id.realnameIVmain);
        realnameIVmain.setOnClickListener(this);

        realnameIVback = (ImageView) findViewById(R.id.realnameIVback);
        realnameIVback.setOnClickListener(this);

        realnameIVuser = (ImageView) findViewById(R.id.realnameIVuser);
        realnameIVuser.setOnClickListener(this);

        btnSubmit = (Button) findViewById(R.id.realnameBT);
        btnSubmit.setOnClickListener(this);

        // The bottom sheet offers camera, album and cancel items (dialog_text, dialog_text2,
        // dialog_text3), and clicks on them are routed to OnCenterItemClick.
        mBottomDialog = new BottomDialog(this, R.layout.dialog_buttom_layout, new int[]{R.id.dialog_text, R.id.dialog_text2, R.id.dialog_text3}, ViewGroup.LayoutParams.MATCH_PARENT, "Bottom");
        mBottomDialog.setOnCentItemClickListener(this);


    }


    /**
     * Handles both dialogs: the close button of failureDialog and the three items of
     * mBottomDialog. The camera and album items act on the slot that onClick stored when the image
     * was tapped.
     */
    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {

        switch (view.getId()) {
            case R.id.closeThisDialog:
                failureDialog.dismiss();
                // A user already marked certified leaves the screen once the dialog is closed;
                // otherwise the form is reset so that all three photos can be taken again.
                if (SessionManager.getInstance().getCurrentUser().ifCertifited == 1) {
                    restoreDisplay();
                    finish();
                } else {
                    restoreDisplay();
                }

                break;
            case R.id.dialog_text://相机
                // openCameraType holds one value at a time, so at most one of these three checks
                // matches. The names main.jpg, back.jpg and user.jpg keep each slot's output file
                // separate.
                if (this.openCameraType == openCameraMain){
                    openCamera("main.jpg", openCameraMain);
                }
                if (this.openCameraType == openCameraBack){
                    openCamera( "back.jpg", openCameraBack);
                }
                if (this.openCameraType == openCameraUser){
                    openCamera( "user.jpg", openCameraUser);
                }
                break;
            case R.id.dialog_text2://相册
                // Same pattern for the album. The slot code becomes the request code that
                // onActivityResult later switches on.
                if (this.openAlbumType == openAlbumMain){
                    openAlbum(openAlbumMain);
                }
                if (this.openAlbumType == openAlbumBack){
                    openAlbum(openAlbumBack);
                }
                if (this.openAlbumType == openAlbumUser){
                    openAlbum(openAlbumUser);
                }
                break;
            case R.id.dialog_text3://取消
                mBottomDialog.dismiss();
                break;
        }

    }

    /**
     * Returns the form to its starting state. It restores the placeholder images and clears the
     * uploaded items, so doValidation fails until three new uploads finish. It also hides the
     * status labels with their waiting text, makes the submit button gray and enabled, and sets
     * ifCanShow so that showDialog may display the failure dialog again.
     */
    private void restoreDisplay() {
        realnameIVmain.setImageDrawable(getDrawable(R.drawable.realname_main));
        realnameIVback.setImageDrawable(getDrawable(R.drawable.realname_back));
        realnameIVuser.setImageDrawable(getDrawable(R.drawable.realname_user));

        this.idcardFaceUii = null;
        this.idcardBackUii = null;
        this.idcardHeadUii = null;
        updataNowText1.setText("上传中\n请耐心等待");
        updataNowText2.setText("上传中\n请耐心等待");
        updataNowText3.setText("上传中\n请耐心等待");
        updataNowText1.setVisibility(View.GONE);
        updataNowText2.setVisibility(View.GONE);
        updataNowText3.setVisibility(View.GONE);
        btnSubmit.setText("确认提交");
        btnSubmit.setEnabled(true);
        btnSubmit.setVisibility(View.VISIBLE);
        this.ifCanShow = true;
        btnSubmit.setBackgroundResource(R.drawable.button_bg_gray);
        // Only a hint asking the runtime to reclaim the bitmaps just dropped from the image views.
        System.gc();
    }

    /**
     * Opens the system picker for one image. Both storage permissions must be granted. If either
     * is missing, both are requested under the album slot code, and onRequestPermissionsResult
     * calls back into this method once the first result is granted. The picker's result returns to
     * onActivityResult under the same code.
     */
    private void openAlbum(int mCodeAlbum) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, mCodeAlbum);
        } else {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, mCodeAlbum);

        }

    }

    /**
     * Prepares an output file and URI, then launches the matching id card camera screen. Without
     * camera permission it requests it under the camera slot code (1 to 3), and
     * onRequestPermissionsResult starts the same screen after the grant.
     */
    private void openCamera(String fileName, int mCodeCamera) {
        // The file is recreated empty on every call; the camera screens save their picture under
        // the same name and return its path.
        File outputImage = new File(getExternalCacheDir(), fileName);
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    BaseApplication.getContext(), "com.lorlemex.gxexapp.certificateuseractivity.fileprovider", outputImage);

        } else {
            imageUri = Uri.fromFile(outputImage);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, mCodeCamera);

        } else {

            // The last argument (98 for the front, 97 for the back, 99 for the selfie) is the
            // request code that onActivityResult switches on.
            if (mCodeCamera == openCameraMain) {
                CameraActivity.toCameraActivity(this, openCameraMain, 98);
            }
            if (mCodeCamera == openCameraBack) {
                CameraActivity.toCameraActivity(this, openCameraBack, 97);
            }
            if (mCodeCamera == openCameraUser) {
                CameraActivity2.toCameraActivity(this, 2, 99);

            }
        }
    }


    /**
     * Completes an action that was waiting for permission. Only grantResults[0] is checked: for
     * album requests that is the write storage result, and openAlbum then rechecks both
     * permissions itself. A denial shows a toast and leaves the slot unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraActivity.toCameraActivity(this, openCameraMain, 98);
                } else {
                    Toast.makeText(BaseApplication.getContext(), "使用相机授权失败,请授权后重试", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraActivity.toCameraActivity(this, openCameraBack, 97);
                } else {
                    Toast.makeText(BaseApplication.getContext(), "使用相机授权失败,请授权后重试", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraActivity2.toCameraActivity(this, 2, 99);
                } else {
                    Toast.makeText(BaseApplication.getContext(), "使用相机授权失败,请授权后重试", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
            case 6:
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum(requestCode);
                } else {
                    Toast.makeText(BaseApplication.getContext(), "使用相册授权失败,请授权后重试", Toast.LENGTH_LONG).show();
                }
            default:


        }
    }

    /**
     * Routes results by request code: 5 to 7 come from the image picker and 97 to 99 from the
     * camera screens. Each accepted image is previewed, uploaded under its slot key, and gets its
     * status label shown.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies to every decode below that passes options: half width and half height, with a 5
        // KB temporary buffer for decoding.
        options.inSampleSize = 2;
        options.inTempStorage = new byte[5 * 1024];
        switch (requestCode) {
            case 5:
            case 6:
            case 7:
                handleImageForWhat(requestCode, resultCode, data);
                break;
            // Card back photo from the camera screen.
            case 97:
                // the id card camera screens report a captured image with result code 18
                if (resultCode == CameraActivity.RESULT_CODE) {
                    final String imagePath = CameraActivity.getImagePath(data);
                    try {
                        // The preview is decoded at half size, while uploadFile sends the file at
                        // imagePath as it is on disk.
                        realnameIVback.setImageBitmap(BitmapFactory.decodeFile(imagePath,options));
                        // The upload runs asynchronously, and its callback posts label updates
                        // through runOnUiThread. Those updates run only after this method returns
                        // on the main thread, so the waiting text set next cannot overwrite a
                        // success or failure message.
                        uploadFile("IDCARD_BACK_PIC", "背面.png", imagePath);
                        updataNowText2.setText("上传中\n请耐心等待");
                        updataNowText2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            // Card front photo from the camera screen, handled like the back.
            case 98:
                if (resultCode == CameraActivity.RESULT_CODE) {

                    final String imagePath = CameraActivity.getImagePath(data);
                    try {
                        realnameIVmain.setImageBitmap(BitmapFactory.decodeFile(imagePath,options));
                        uploadFile("IDCARD_FACE_PIC", "正面.png", imagePath);
                        updataNowText1.setText("上传中\n请耐心等待");
                        updataNowText1.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                break;
            // Selfie from the second camera screen. A landscape image is turned upright before it
            // is displayed and uploaded.
            case 99:
                if (resultCode == CameraActivity.RESULT_CODE) {
                    try {
                        String strHead = CameraActivity2.getImagePath(data);
                        // When the full-size image is wider than tall, a half-size decode is
                        // rotated by -90 degrees and passed to ImageUtils.save with the same path
                        // as JPEG, and the upload then reads that path. Example: a 1920x1080 photo
                        // is decoded as 960x540 and rotated to 540x960.
                        if (BitmapFactory.decodeFile(strHead).getWidth() > BitmapFactory.decodeFile(strHead).getHeight()) {
                            realnameIVuser.setImageBitmap(rotateBitmap(-90, BitmapFactory.decodeFile(strHead, options)));
                            ImageUtils.save(rotateBitmap(-90, BitmapFactory.decodeFile(strHead,options)), strHead, Bitmap.CompressFormat.JPEG);
                            uploadFile("IDCARD_HEAD_PIC", "自拍.png", strHead);
                        }else{
                            // Portrait selfies are shown at full size and uploaded unchanged.
                            Bitmap bitmap = BitmapFactory.decodeFile(strHead);
                            realnameIVuser.setImageBitmap(bitmap);
                            uploadFile("IDCARD_HEAD_PIC", "自拍.png", strHead);
                        }
                        updataNowText3.setText("上传中\n请耐心等待");
                        updataNowText3.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the result to the rotated
     * bounds, so -90 on an 800x600 bitmap yields 600x800, and the filter flag smooths the
     * resampling. The input bitmap is left as it is.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.e("angle2=", angle + "");
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }



    /**
     * Ignores cancelled or failed picker results. The version test is strictly greater than
     * KITKAT, so KitKat itself takes the plain content-URI path.
     */
    private void handleImageForWhat(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                handleImageOnKitkat(data,requestCode);
            } else {
                handleImageBeforKitKat(data,requestCode);
            }
        }

    }

    /**
     * Treats the returned URI as a content URI and queries it directly for a file path.
     */
    private void handleImageBeforKitKat(Intent data,int requestCode) {
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        displayImage(imagePath,requestCode);
    }

    /**
     * Turns the picker's URI into a file path. A document URI from the media provider is looked up
     * in MediaStore by id, and a numeric downloads id goes through the public downloads table.
     * Other content URIs are queried directly, and file URIs give their path. In any other case
     * the path stays null, and displayImage reports that with a toast.
     */
    private void handleImageOnKitkat(Intent data,int requestCode) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:id; for example, image:42 gives the
                // selection _id=42.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
                // Numeric download document ids are parsed as a long row id. Other ids (such as
                // "msf:" ones) find no path.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        displayImage(imagePath,requestCode);
    }

    /**
     * Album counterpart of the camera branches: it shows the image decoded at full size, uploads
     * it under the slot's key and shows the waiting text. A request code outside 5 to 7 does
     * nothing.
     */
    private void displayImage(String imagePath,int requestCode) {
        if (imagePath != null) {
            switch (requestCode){
                case 5:
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    realnameIVmain.setImageBitmap(bitmap);
                    uploadFile("IDCARD_FACE_PIC", "正面.png", imagePath);
                    updataNowText1.setText("上传中\n请耐心等待");
                    updataNowText1.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath);
                    realnameIVback.setImageBitmap(bitmap2);
                    uploadFile("IDCARD_BACK_PIC", "背面.png", imagePath);
                    updataNowText2.setText("上传中\n请耐心等待");
                    updataNowText2.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    Bitmap bitmap3 = BitmapFactory.decodeFile(imagePath);
                    realnameIVuser.setImageBitmap(bitmap3);
                    uploadFile("IDCARD_HEAD_PIC", "自拍.png", imagePath);
                    updataNowText3.setText("上传中\n请耐心等待");
                    updataNowText3.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "没找到图片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the DATA column of the first matching row. It returns null when the query yields no
     * cursor or no rows, and closes the cursor whenever one was returned.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Sends one file as a multipart form part named file, using shortName as the filename and a
     * MIME type taken from shortName's extension, not from the file contents. The URL template
     * passes through RequestCenter.replaceURLWithSession. The call is enqueued on a new
     * OkHttpClient, and the UploadCallback tagged with stuff routes the response to the right
     * slot.
     */
    private void uploadFile(String stuff, String shortName, String filePath) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", shortName, RequestBody.create(MediaType.parse(MimeType.getMimeTypeFromFilename(shortName)), new File(filePath)));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/UploadFile.action"))
                .post(requestBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new UploadCallback(stuff));
    }


    /***
     * 验证数据是否完整
     * @return true/false
     */
    private boolean doValidation() {
        // True only when all three uploads have produced a server item; a pending or failed upload
        // leaves its field null.
        if (this.idcardFaceUii == null) {
            return false;
        } else if (this.idcardBackUii == null) {
            return false;
        } else return this.idcardHeadUii != null;
    }


    /**
     * Tapping a photo slot shows the bottom dialog and records the slot. The user's pick in the
     * dialog is handled later in OnCenterItemClick, after these assignments have run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realnameBack://返回
                restoreDisplay();
                finish();
                break;
            case R.id.realnameIVmain://正面

                mBottomDialog.show();
                this.openCameraType = openCameraMain;
                this.openAlbumType = openAlbumMain;
                break;
            case R.id.realnameIVback://反面

                mBottomDialog.show();
                this.openCameraType = openCameraBack;
                this.openAlbumType = openAlbumBack;
                break;
            case R.id.realnameIVuser://用户拍摄的图片

                mBottomDialog.show();
                this.openCameraType = openCameraUser;
                this.openAlbumType = openAlbumUser;
                break;
            case R.id.realnameBT://提交按钮

                // Submission starts only when all three uploads are complete; otherwise a toast
                // lists the steps still needed.
                if (doValidation()) {
                    //提交确认文件
                    mDialog = new ProgressDialog(this);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mDialog.setMessage("人证自动识别中,请勿关闭页面,请耐心等待!");
                    mDialog.setIndeterminate(false);
                    // The spinner can be dismissed with the back key but not by touching outside
                    // it.
                    mDialog.setCancelable(true);
                    mDialog.setCanceledOnTouchOutside(false);

                    doSubmit();
                } else {
                    Toast.makeText(BaseApplication.getContext(), "请完成以下步骤后再点击提交按钮:\n1:完成3张图片的拍摄或选择.\n2:请耐心等待上传完成.\n3:上传完成后提交按钮自动变为可点击状态.", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


    /**
     * Checks that the name and number fields are filled, re-checks the uploads, then submits the
     * three items in the order front, back, selfie. An approved audit updates the session user and
     * finishes. A rejected audit or an unsuccessful result shows the failure dialog, and a
     * transport failure also resets the form.
     */
    private void doSubmit() {

        if (TextUtils.isEmpty(realnameETname.getText().toString())) {
            Toast.makeText(BaseApplication.getContext(), "请填写姓名", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(realnameETnumber.getText().toString())) {
            Toast.makeText(BaseApplication.getContext(), "请填写身份证号码", Toast.LENGTH_LONG).show();
        } else {
            if (this.doValidation()) {
                UploadItemInfo[] uploadItemInfos = {this.idcardFaceUii, this.idcardBackUii, this.idcardHeadUii};
                mDialog.show();
                Certificated.certificatedAppUser(realnameETname.getText().toString(), realnameETnumber.getText().toString(), uploadItemInfos,
                        new DisposeDataListener() {

                            @Override
                            public void onSuccess(ClientResult result) {
                                if (result.isSuccess()) {
                                    mDialog.dismiss();
                                    // auditState is read from the result's params and parsed as an
                                    // int: 1 is handled as approved and 2 as rejected, and any
                                    // other value only leaves the progress dialog dismissed.
                                    if (Integer.parseInt(result.getParams().get("auditState")) == 1) {//抽检成功
                                        // The current session user is changed in place (certified
                                        // flag, name and number) and then handed back to
                                        // SessionManager.userLogin.
                                        LogInEntity user = SessionManager.getInstance().getCurrentUser();
                                        user.ifCertifited = 1;
                                        user.name = realnameETname.getText().toString();
                                        user.certRequsetObjectId = realnameETnumber.getText().toString();
                                        SessionManager.getInstance().userLogin(user);
                                        Toast.makeText(BaseApplication.getContext(), "恭喜!!!实名认证已通过", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else if (Integer.parseInt(result.getParams().get("auditState")) == 2) {//抽检失败
                                        showDialog();
                                    }
                                } else {
                                    mDialog.dismiss();
                                    showDialog();
                                }
                            }

                            @Override
                            public void onFailure(final ClientResult result) {
                                LogCat.e("确认文件提交返回错误:" + result.toString());

                                // The dialog and view changes are posted with runOnUiThread, and
                                // the try block discards any exception they raise.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mDialog.dismiss();
                                            showDialog();
                                            // Runs after showDialog, so ifCanShow is true again
                                            // and the uploaded items are cleared; all three photos
                                            // must then be taken again.
                                            restoreDisplay();
                                        } catch (Exception e) {

                                        }

                                    }
                                });
                            }


                        });
            } else {
                Toast.makeText(BaseApplication.getContext(), "数据错误,请重新选择相片上传", Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Creates the failure dialog on first use and sets ifCanShow to false. Later calls show the
     * existing dialog only if it is hidden and restoreDisplay has reset ifCanShow. If the dialog
     * was cancelled with the back key instead of its close button, ifCanShow stays false and it is
     * not shown again until a reset.
     */
    private void showDialog() {
        if (failureDialog == null && ifCanShow) {
            failureDialog = new BottomDialog(this, R.layout.dialog_to_certificate_user, new int[]{R.id.closeThisDialog}, ViewGroup.LayoutParams.MATCH_PARENT, "center");
            failureDialog.setOnCentItemClickListener(this);
            failureDialog.setCancelable(true);
            failureDialog.setCanceledOnTouchOutside(false);
            failureDialog.show();
            ifCanShow = false;
        } else if (!failureDialog.isShowing() && ifCanShow) {
            failureDialog.show();
        }
    }

    /***
     * 返回键监听提示
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, press and release alike, resets the form before normal handling,
        // so leaving by back clears the previews and uploaded items.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                restoreDisplay();
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    /**
     * OkHttp callback for one upload. It runs on an OkHttp worker thread, so each view change is
     * posted with runOnUiThread, and stuff names the slot the response belongs to.
     */
    class UploadCallback implements Callback {
        private final String stuff;

        public UploadCallback(String stuff) {
            this.stuff = stuff;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            Log.e("掌上国信", e.getMessage(), e);
            // Any key other than the front or back key maps to the selfie label.
            final TextView state = "IDCARD_FACE_PIC".equals(stuff) ? updataNowText1 : "IDCARD_BACK_PIC".equals(stuff) ? updataNowText2 : updataNowText3;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state.setText("上传失败：" + e.getMessage());
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A successful HTTP response is parsed as a ClientResult whose items parameter holds a
            // JSON array of UploadItemInfo. Only the first element is kept: it is tagged with the
            // slot key and stored in that slot's field.
            if (response.isSuccessful()) {
                final ClientResult cr = ClientResult.fromJSON(response.body().string());
                String itemInfos_json = cr.getParams().get("items");

                final Type listType = new TypeToken<UploadItemInfo[]>() {
                }.getType();
                Gson gson = new Gson();

                if (cr.isSuccess() && itemInfos_json != null) {
                    UploadItemInfo[] infoItems = gson.fromJson(itemInfos_json, listType);
                    // An empty array stores nothing but still falls through to the button refresh
                    // below.
                    if (infoItems.length > 0) {
                        infoItems[0].stuff = this.stuff;
                        if ("IDCARD_FACE_PIC".equals(this.stuff)) {
                            idcardFaceUii = infoItems[0];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updataNowText1.setText("上传成功");

                                }
                            });
                        }
                        if ("IDCARD_BACK_PIC".equals(this.stuff)) {
                            idcardBackUii = infoItems[0];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updataNowText2.setText("上传成功");
                                }
                            });
                        }
                        if ("IDCARD_HEAD_PIC".equals(this.stuff)) {
                            idcardHeadUii = infoItems[0];
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updataNowText3.setText("上传成功");
                                }
                            });
                        }
                    }
                } else {
                    // A result that is unsuccessful or has no items shows the server message on
                    // the slot's label. It then returns before the button refresh, so the slot
                    // stays empty.
                    LogCat.e("服务器故障,返回items为空，返回信息：" + cr.getMessage());
                    if ("IDCARD_FACE_PIC".equals(this.stuff)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updataNowText1.setText("上传失败：" + cr.getMessage());
                            }
                        });
                    } else if ("IDCARD_BACK_PIC".equals(this.stuff)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updataNowText2.setText("上传失败：" + cr.getMessage());
                            }
                        });
                    } else if ("IDCARD_HEAD_PIC".equals(this.stuff)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updataNowText3.setText("上传失败：" + cr.getMessage());
                            }
                        });
                    }
                    return;
                }
            } else {
                // A non-2xx response is only logged: the label keeps its waiting text and the slot
                // stays empty.
                LogCat.e("上传图片失败:" + response.message());
            }

            // After every completed upload, the button is repainted red once all three slots are
            // filled. The button stays enabled throughout, and doValidation on tap decides whether
            // submission goes ahead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (doValidation()) {
                        btnSubmit.setText("确认提交");
                        btnSubmit.setBackgroundResource(R.drawable.button_bg_red);
                    }
                }
            });
        }
    }

}
