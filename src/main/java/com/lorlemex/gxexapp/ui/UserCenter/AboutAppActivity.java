/*
 * Shows the installed versionName and, on request, fetches a version descriptor and compares its
 * version string with the local one. A match, or a failed request, shows an "up to date" dialog. A
 * difference posts UPDATE_VERTION_ALERT to the main-thread handler, which opens a confirm popup.
 * Confirming downloads the APK on a background thread (asking for storage permission first if
 * needed), reports progress through the shared progress field and handler messages, and checks
 * that the file is signed like the installed app. Only then does checkIsAndroid choose an install
 * route by API level. apkDownloadUrl, conn, apkFile and progress are shared between the UI thread
 * and the download thread.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.GetVersion;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class AboutAppActivity extends BaseActivity {
    // 下载进度一:弹出的版本更新提示
    private final int UPDATE_VERTION_ALERT = 0;
    // 下载进度二:版本更新文件下载失败
    private final int UPDATE_VERTION_ERROR = 1;
    // 下载进度三:下载中
    private final int UPDATE_VERTION_PROGRESS = 2;
    // 下载进度四:版本更新文件下载完成
    private final int UPDATE_VERTION_COMPLETE = 3;
    /**
     * Highest whole percent reported so far. The download thread writes it and the handler
     * displays it. It is reset to 0 on error, on completion and on the close button, so the next
     * download starts reporting again from 1%.
     */
    private int progress = 0;
    private ImageView aboutBack;
    private TextView getNewApp;
    private TextView thisVersionCode;
    private String localVersion;
    private GetVersion result;
    /**
     * Set from the "download" parameter before the popup is shown; downloadAppFile opens this URL.
     */
    private String apkDownloadUrl;

    private LinearLayout llUpdate;
    private TextView tvProgress;

    private RelativeLayout aboutApp;

    /**
     * Set by downloadAppFile; each install method reads it and expects the download to have
     * finished.
     */
    private File apkFile;

    /**
     * Kept as a field so the close button can disconnect an active download from the UI thread.
     */
    private HttpURLConnection conn;

    private InputStream is;

    private FileOutputStream fos;
    /**
     * Used as the request code when opening the unknown-sources settings screen, and also checked
     * in onRequestPermissionsResult.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 11;
    /**
     * A request-code int that happens to share its name with the manifest permission constant.
     */
    private final int WRITE_EXTERNAL_STORAGE = 998;

    private Button aboutButtonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        // Must run before getLocalVersion, because that method writes into thisVersionCode.
        bandingView();


        getLocalVersion();//获取本地版本

    }

    /**
     * 绑定UI
     */
    private void bandingView() {
        aboutButtonClose = (Button) findViewById(R.id.aboutButtonClose);
        aboutButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conn.disconnect();
                llUpdate.setVisibility(View.GONE);
                progress = 0;
            }
        });
        aboutApp = (RelativeLayout) findViewById(R.id.aboutApp);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update_loading);
        tvProgress = (TextView) findViewById(R.id.tv_update_progress);
        thisVersionCode = (TextView) findViewById(R.id.thisVersionCode);
        getNewApp = (TextView) findViewById(R.id.getNewApp);
        getNewApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVersionData();
            }
        });
        aboutBack = (ImageView) findViewById(R.id.aboutBack);
        aboutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    private void getLocalVersion() {
        try {
            // Flags 0 because only versionName is needed. If this fails, localVersion stays null,
            // so any server version compares as different and an update is offered.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
            thisVersionCode.setText("当前版本:  V" + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void newShow() {
        try {
            // The same dialog serves both the "already latest" case and a failed version request.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AboutAppActivity.this);
            alertDialog.setTitle("温馨提示");
            alertDialog.setMessage("    已是最新版本,感谢您的支持!     ");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("关闭本页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVersionData() {
        String url = "http://updates.example/app/upload/gxexapp-android-version-info.json";

        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {

                    result = new GetVersion();
                    result.version = clientResult.getParams().get("version");
                    // A plain string comparison, not a numeric one. For example, server "1.2"
                    // against local "1.2.0" counts as different, and so does an older server
                    // version, so either one offers the update.
                    if (result.version.equals(localVersion)) {
                        newShow();
                    } else {
                        result.download = clientResult.getParams().get("download");
                        result.explain = clientResult.getParams().get("explain");
                        result.upgrade = clientResult.getParams().get("upgrade");
                        apkDownloadUrl = result.download;
                        // Shown through the handler so the popup is created on the main thread,
                        // where the handler's looper runs.
                        Message msg = new Message();
                        msg.what = UPDATE_VERTION_ALERT;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                LogCat.e(result.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newShow();
                    }
                });
            }
        });

    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper. Progress messages carry no payload; the handler reads the shared progress field
     * when it handles the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VERTION_ALERT:
                    try {
                        showUpdateAppWindow((GetVersion) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_VERTION_ERROR:
                    Toast.makeText(AboutAppActivity.this, "版本更新文件下载失败", Toast.LENGTH_LONG).show();
                    llUpdate.setVisibility(View.GONE);
                    progress = 0;
                    break;
                case UPDATE_VERTION_PROGRESS:
                    // Shows whatever progress holds at handling time, so fast downloads may skip
                    // some values.
                    tvProgress.setText(progress + "%");
                    break;
                case UPDATE_VERTION_COMPLETE:
                    Toast.makeText(AboutAppActivity.this, "下载完成", Toast.LENGTH_LONG).show();
                    llUpdate.setVisibility(View.GONE);
                    progress = 0;

                    // Reached only after the download thread's signature check has passed.
                    checkIsAndroid();

                    break;
            }

        }
    };

    private void showUpdateAppWindow(GetVersion data) throws Exception { // 显示更新App根布局窗口
        View view = View.inflate(this, R.layout.update_app_detail, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_popup_update_app_message);
        TextView tvDetail = (TextView) view.findViewById(R.id.tv_popup_update_app_detail);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_popup_update_app_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_popup_update_app_confirm);
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        tvMsg.setText(String.format("最新版本: %s\n当前版本: %s", data.version, packageInfo.versionName));
        tvDetail.setText(data.explain);

        // The width divides before it multiplies: a 1080 px screen gives 1080/5*4 = 864, and a
        // 1079 px screen gives 215*4 = 860.
        final PopupWindow popupWindow = new PopupWindow(view, Utils.getScreenWidth(this) / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A non-null background lets the popup be dismissed by touching outside it or by pressing
        // back.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Dims the activity while the popup is up. onDismiss restores full opacity, and both
        // buttons end by calling dismiss.
        Utils.setBackgroundAlpha(AboutAppActivity.this, 0.5f);
        popupWindow.showAtLocation(aboutApp, Gravity.CENTER, 0, 0);//将弹出窗口设置到屏幕中间
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(AboutAppActivity.this, 1f);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {//取消更新
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {//确认更新
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();


                // Without storage permission both permissions are requested, and the download
                // restarts from case WRITE_EXTERNAL_STORAGE of onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AboutAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, WRITE_EXTERNAL_STORAGE);
                } else {
                    llUpdate.setVisibility(View.VISIBLE);

                    // Network and file I/O run off the main thread. Any exception is turned into
                    // UPDATE_VERTION_ERROR, which hides the progress bar and resets progress.
                    new Thread() {
                        public void run() {
                            try {
                                downloadAppFile();

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
                            }
                        }

                    }.start();

                }


            }
        });

    }


    private void downloadAppFile() throws Exception {
        String path;
        File dir;
        // 判断SD卡
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            String sdPath = Environment.getExternalStorageDirectory() + "/"; // 获取跟目录
            path = sdPath + "GXExApp";
            dir = new File(path);
            if (!dir.exists()) {// 判断文件是否存在，不存在则创建
                dir.mkdirs();
            }

        } else {
            handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
            return;
        }
        // A fixed file name, so each download overwrites the previous APK.
        String apkPath = path + "/gxexapp.apk";
        apkFile = new File(apkPath);

        URL url = new URL(apkDownloadUrl);
        conn = (HttpURLConnection) url.openConnection();

        // Connect and read timeouts of 5 s each; a stall longer than that throws and ends in the
        // error message.
        conn.setConnectTimeout(5 * 1000);


        conn.setReadTimeout(5 * 1000);


        conn.connect();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();

            double totalSize = conn.getContentLength();
            double allSize = 0;

            // An unknown (-1) or zero length would make the percentage meaningless. The thrown
            // exception reaches the thread's catch, which sends the error message.
            if (totalSize <= 0) {

                throw new Exception();
            }

            fos = new FileOutputStream(apkPath);

            int len;

            byte[] buffer = new byte[1024];

            while ((len = is.read(buffer)) != -1) {

                fos.write(buffer, 0, len);
                allSize += len;

                // For example, 512 KB received of 2048 KB gives 25.0, so 25. A message is posted
                // only when the whole percent rises, so there are at most about 100 progress
                // messages.
                double percent = 100.0 * allSize / totalSize;
                int wholePercent = (int) percent;
                if (wholePercent > progress) {
                    progress = wholePercent;
                    handler.sendEmptyMessage(UPDATE_VERTION_PROGRESS);

                }
            }
            is.close();
            fos.close();
            conn.disconnect();
            // A file that fails the signature check is deleted and reported as a failed download,
            // so it never reaches the installer.
            if (!hasSameSignature(apkFile)) {
                apkFile.delete();
                handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
                return;
            }
            handler.sendEmptyMessage(UPDATE_VERTION_COMPLETE);

        } else {
            conn.disconnect();
            handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
        }
    }

    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo parses the APK on disk and returns null if it cannot. The
            // package name must also equal this app's own name.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Set equality ignores order but requires exactly the same signatures on both sides.
            // An extra or missing signature fails the check.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApkFor21() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 按Android版本选择安装方式,8.0及以上先检查安装未知来源应用的权限
     */
    private void checkIsAndroid() {
        // The three checks cover separate ranges: below 24 uses a file URI, 24 to 25 uses the
        // FileProvider URI directly, and 26 and above first needs the unknown-sources permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApkFor24();

        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            installApkFor21();

        }
        boolean haveInstallPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
//先获取是否有安装未知来源应用的权限
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
//弹框提示用户手动打开
                toInstallPermissionSettingIntent();
            } else {
                installApkFor24();
            }
        }
    }

    /**
     * 跳转到打开安装未知来源能开关界面
     */
    private void toInstallPermissionSettingIntent() {
        // The package: URI opens the settings toggle for this app only. The result comes back to
        // onActivityResult with INSTALL_PACKAGES_REQUESTCODE.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
    }

    private void installApkFor24() {

        // getUriForFile throws IllegalArgumentException if this authority is not a configured
        // FileProvider or the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(this, "com.lorlemex.gxexapp.certificateuseractivity.fileprovider", apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI. NEW_TASK matches the flags used
        // on the older path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Installation continues on RESULT_OK for the settings request, or when the permission was
        // granted there and the user came back with the back key (a cancelled result).
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE && (resultCode == Activity.RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
            installApkFor24();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:  //更新程序权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApkFor24();
                }else {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 20);//设置权限申请
                }
                break;

            case WRITE_EXTERNAL_STORAGE:
                // Only the first result, for storage, is checked. For example, storage granted but
                // install denied still starts the download, and the install permission is checked
                // again later in checkIsAndroid.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same download start as the confirm button, reached once storage permission
                    // is granted.
                    llUpdate.setVisibility(View.VISIBLE);
                    new Thread() {
                        public void run() {
                            try {
                                downloadAppFile();

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(UPDATE_VERTION_ERROR);
                            }
                        }

                    }.start();
                } else {
                    // 没有获取到读写权限
                    LogCat.e("关于页面更新,用户拒绝读写权限");
                }
                break;
            case 20:   //更新程序权限
                checkIsAndroid();
                break;
            case 21:
                checkIsAndroid();
                break;
        }


    }
}
