/*
 * Shows a PDF in a PDFView and, after a download, lets the user hand the file to another app.
 * onCreate picks the path: an ACTION_VIEW intent is shown at once, otherwise a background thread
 * calls downloadFile, which queues an OkHttp request whose callback streams the body into pdfFile.
 * The callback thread never touches views; it posts DOWNLOAD_* codes to handler, which runs on the
 * main thread and reads the shared progressKB and pdfFile fields. The code makes the file-manager
 * button visible only on DOWNLOAD_DONE.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.joanzapata.pdfview.PDFView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.okhttp.CommonOkHttpClient;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF in one of two ways. For an ACTION_VIEW intent it opens the file path, or the content
 * URI, in the intent data. Otherwise it downloads "pdfDownloadUrl" into the external cache dir and
 * shows it when done.
 */
public class PDFActivity extends AppCompatActivity {
    private PDFView pdfview;
    private String fileDownloadUrl;
    private String PDFname;
    private String PDFpath;
    /**
     * Set by downloadFile before the request is queued, then written by the response callback and
     * read by showPDF and both open methods; it stays null on the ACTION_VIEW path.
     */
    private File pdfFile = null;
    private ImageView lookInvoiceBack;
    private LinearLayout llUpdate;
    private TextView tvProgress;
    /**
     * Written by the OkHttp callback thread after each chunk and read by handler on the main
     * thread to draw the progress text; reset to 0 on error and on done.
     */
    private float progressKB = 0.00f;
    private TextView openFileManager;

    /**
     * Message codes for handler; each is posted with sendEmptyMessage, so only msg.what carries
     * meaning.
     */
    private final int DOWNLOAD_ERROR = 0x01;
    private final int DOWNLOAD_PROGRESS = 0x02;
    private final int DOWNLOAD_DONE = 0x03;


    private void openPdfFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            OpenPdfFileForAndroid24();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            OpenPdfFileForAndroid21();

        }
    }


    private void OpenPdfFileForAndroid24() {
        // The authority must match a FileProvider the app declares with paths covering the
        // external cache dir, or getUriForFile throws IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(this,
                "com.lorlemex.gxexapp.certificateuseractivity.fileprovider",
                pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving PDF viewer read the content URI without holding storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uriForFile, "application/pdf");
        startActivity(intent);
    }

    private void OpenPdfFileForAndroid21() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(Uri.fromFile(pdfFile.getParentFile()), "application/pdf");
        startActivity(target);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        lookInvoiceBack = findViewById(R.id.lookInvoiceBack);
        llUpdate = findViewById(R.id.ll_update_loading);
        tvProgress = findViewById(R.id.tv_update_progress);
        openFileManager = findViewById(R.id.openFileManager);
        pdfview = findViewById(R.id.pdfview);

        lookInvoiceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        if (!StringUtils.isNullOrEmpty(title)) {
            TextView tvTitle=findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            // The encoded path is decoded so escapes such as %20 become the characters the file
            // system uses.
            String path = intent.getData().getEncodedPath();
            path = Uri.decode(path);
            File file = new File(path);
            if ("content".equals(intent.getData().getScheme())) {
                // A content URI's path is no file path: its bytes are copied into the cache dir
                // and shown from there.
                file = new File(getCacheDir(), new Date().getTime() + ".pdf");
                // Try-with-resources closes both streams even when a read or write fails; a
                // failure only posts DOWNLOAD_ERROR, and the load below still runs on whatever was
                // written.
                try (InputStream is = getContentResolver().openInputStream(intent.getData());
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(DOWNLOAD_ERROR);
                }
            }
            pdfview.fromFile(file).load();
        } else {
            // A missing or malformed value makes new URL throw inside downloadFile on the
            // background thread, where it is caught and reported as DOWNLOAD_ERROR.
            fileDownloadUrl = getIntent().getStringExtra("pdfDownloadUrl");
            // The millisecond timestamp gives each download its own cache file instead of
            // overwriting an earlier one.
            PDFname = new Date().getTime() + ".pdf";
            openFileManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile();
                }
            });
            llUpdate.setVisibility(View.VISIBLE);
            // Keeps the disk work and request setup off the main thread; the thread ends as soon
            // as the call is queued.
            new Thread() {
                @Override
                public void run() {
                    try {
                        downloadFile();
                    } catch (Exception e) {
                        handler.sendEmptyMessage(DOWNLOAD_ERROR);
                        LogCat.e("下载PDF失败", e);
                    }
                }
            }.start();
        }

    }

    /**
     * Called only from handler on DOWNLOAD_DONE, after the whole body has been written to pdfFile.
     */
    private void showPDF() {
        pdfview.fromFile(pdfFile).load();

    }

    private void downloadFile() throws Exception {
        // Without mounted external storage getExternalCacheDir can return null, so the download
        // gives up early with an error message.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            handler.sendEmptyMessage(DOWNLOAD_ERROR);
            return;
        }
        PDFpath = getExternalCacheDir().toString();
        File pdfDir = new File(PDFpath);
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }
        pdfFile = new File(PDFpath + "/" + PDFname);
        URL url = new URL(fileDownloadUrl);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .build();
        // enqueue returns at once; OkHttp runs the call and both callbacks on its own threads.
        CommonOkHttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread; the toast needs the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PDFActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(pdfFile);
                    int total = 0;
                    // Each read of up to 1024 bytes is written and counted; progressKB uses
                    // integer division, so a total of 2500 gives 2 and the text shows 2.0KB.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total = total + len;
                        progressKB = total / 1000;
                        // Posted once per chunk; each message shows the latest progressKB at the
                        // time handler runs it.
                        handler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_DONE);

                } catch (Exception e) {
                    handler.sendEmptyMessage(DOWNLOAD_ERROR);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }

                    if (is != null) {
                        is.close();
                    }

                }


            }
        });
    }

    /**
     * Built on the main thread with the no-argument constructor, so it is bound to the main looper
     * and every message runs there, where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_ERROR:
                    Toast.makeText(PDFActivity.this, "PDF文件下载失败，请稍后重试", Toast.LENGTH_LONG).show();
                    llUpdate.setVisibility(View.GONE);
                    progressKB = 0.00f;
                    break;
                case DOWNLOAD_PROGRESS:
                    tvProgress.setText(progressKB + "KB");
                    break;
                case DOWNLOAD_DONE:
                    showPDF();
                    openFileManager.setVisibility(View.VISIBLE);
                    llUpdate.setVisibility(View.GONE);
                    progressKB = 0.00f;
                    break;
            }
        }
    };

}
