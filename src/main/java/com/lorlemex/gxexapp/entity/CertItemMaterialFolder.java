/*
 * Groups the material files of one category and uploads each added file as a multipart POST
 * through OkHttp. Each successful server reply is recorded as a material in the shared
 * OnlineHandleEntity. Progress from the request body is posted to a Handler, which refreshes the
 * matching row of the ImagePickerAdapter, while adding, removing or clearing files redraws the
 * whole list. setAdapter must be called before addFile, removeFile, clearFiles or any progress
 * message, since each of these calls the adapter.
 */
package com.lorlemex.gxexapp.entity;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.request.RequestBodyWithProgress;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.AddNotarizationAdapter;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.ImagePickerAdapter;
import com.lorlemex.gxexapp.utils.LogCat;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CertItemMaterialFolder implements Serializable {
    /**
     * Message code that the progress listener posts and mHandler checks; only this code triggers a
     * row refresh.
     */
    private final static int UPDATE_UPLOAD_FILE_PROGRESS = 1001;
    public String name;
    public String folderName;
    public int index;
    public String remark;
    public int max;
    public boolean required;
    public int sort;
    /**
     * Files in display order; adapter positions come from indexOf on this list.
     */
    private final List<CertItemMaterialFile> files = new ArrayList<>();
    private boolean ifOne = true;
    private ImagePickerAdapter mAdapter;
    public AddNotarizationAdapter.IWhenMaintaningImage mIWhenMaintaningImage;
    public OnlineHandleEntity onlineHandleEntity;

    public ImagePickerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ImagePickerAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Keeps the request entity whose materials list receives the upload results.
     */
    public CertItemMaterialFolder(OnlineHandleEntity onlineHandleEntity, int index, int max) {
        this.max = max;
        this.onlineHandleEntity = onlineHandleEntity;
        this.index = index;
    }

    private void uploadLocalFile(CertItemMaterialFile file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Wraps the file as an image/png body whose listener reports bytes sent against the total
        // size.
        RequestBodyWithProgress progressBodyImage = new RequestBodyWithProgress(new File(file.localFile), "image/png", new RequestBodyWithProgress.ProgressListener() {
            @Override
            public void transferred(long localTotalSize, long localHasUploadSize) {
                // Fraction uploaded: 512 of 2048 bytes gives 0.25. The float cast avoids integer
                // division, which would give 0 until the last byte.
                file.setUploadPercentage((localHasUploadSize / (float) localTotalSize));
                // The listener runs on the thread doing the upload, so the refresh is sent as a
                // message to mHandler instead of touching the adapter directly.
                Message msg = new Message();
                msg.what = UPDATE_UPLOAD_FILE_PROGRESS;
                msg.obj = file;
                mHandler.sendMessage(msg);
            }
        });
        // The part is named file and carries the file's name as its filename.
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\"" + file.name + "\""),
                progressBodyImage).build();
        RequestBody fileBody = builder.build();
        // The URL template is resolved by RequestCenter.replaceURLWithSession before the POST is
        // built.
        Request request = new Request.Builder()
                .url(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/UploadFile.action"))
                .post(fileBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // The call is stored on the file before it is queued, so removeFile can cancel it and
        // isUploading can see it.
        file.mCall = okHttpClient.newCall(request);
        file.mCall.enqueue(new UploadCallback(file));
    }

    /**
     * Handles the server reply for one file on OkHttp's callback thread.
     */
    class UploadCallback implements Callback {

        private final CertItemMaterialFile file;

        public UploadCallback(CertItemMaterialFile file) {
            this.file = file;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Failures are only logged; uii stays unset, so isUploaded stays false and the stored
            // progress is left as it was.
            LogCat.e(e.getMessage(), e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                String result = response.body().string();
                ClientResult clientResult = ClientResult.fromJSON(result);
                // The reply carries a JSON array of UploadItemInfo in the items parameter, and
                // only its first entry is used.
                String itemsjosn = clientResult.getParams().get("items");
                LogCat.e("材料提交返回:" + itemsjosn);
                //服务器返回UploadItemInfoId
                Gson gson = new Gson();
                UploadItemInfo[] items = gson.fromJson(itemsjosn, new TypeToken<UploadItemInfo[]>() {
                }.getType());
                if (null == itemsjosn || items.length <= 0) {
                    LogCat.e("服务器UploadItemInfo错误/服务器UploadItemInfo=null");
                } else {
                    CertRequestMaterialEntity cme = new CertRequestMaterialEntity();
                    // The name is the folder name plus the file count at the time the reply
                    // arrives, so a folder named ID holding three files gives ID3.
                    cme.name = folderName + files.size();
                    cme.category = folderName;
                    // Setting uii marks the file as uploaded, and the same UploadItemInfo on the
                    // material lets removeFile find that material later by uuid.
                    this.file.uii = items[0];
                    cme.uploadItemInfo = items[0];
                    onlineHandleEntity.materials.add(cme);
                }
            } else {
                LogCat.e("上传图片失败:" + response.message());
            }
        }
    }

    /**
     * 新增文件
     */
    public void addFile(CertItemMaterialFile file) {
        // The file is listed before its upload starts, so progress messages can find it in files.
        files.add(file);
        uploadLocalFile(file);
        reloadAdapter();
    }

    /**
     * 移除文件
     */
    public void removeFile(CertItemMaterialFile file) {
        // A call still in progress is cancelled before the file is dropped.
        if (file.isUploading()) {
            file.mCall.cancel();
        }
        // For an uploaded file, the material is also removed from the request entity, matched by
        // the uuid of its UploadItemInfo.
        if (file.isUploaded()) {
            onlineHandleEntity.removeMaterialByUUID(file.uii.uuid);
        }
        files.remove(file);
        reloadAdapter();
    }

    /**
     * 清空文件
     */
    public void clearFiles() {
        // Clears only the local list; materials already added to onlineHandleEntity and calls
        // still in progress are left as they are.
        files.clear();
        reloadAdapter();
    }

    public List<CertItemMaterialFile> getFiles() {
        return files;
    }

    /**
     * 仅调用ImagePickerAdapter对应方法，刷新整个RecyclerView
     */
    public void reloadAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 根据具体文件刷新文件对应position的部分
     */
    public void reloadAdapter(CertItemMaterialFile file) {
        // Refreshes only this file's row; indexOf gives -1 if the file is no longer in the list.
        mAdapter.notifyItemChanged(files.indexOf(file));
    }

    public void perviewFile(CertItemMaterialFile file) {
        // Preview is handed to the listener in mIWhenMaintaningImage, which receives this folder
        // and the file.
        mIWhenMaintaningImage.whenRemoveRequired(this, file);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so the folder
     * must be built on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_UPLOAD_FILE_PROGRESS) {
                reloadAdapter((CertItemMaterialFile) msg.obj);
            }
        }
    };
}
