/*
 * One material file picked for upload, tracking its local path, the OkHttp call that sends it,
 * upload progress from 0 to 1, and the server's UploadItemInfo once the upload is done.
 */
package com.lorlemex.gxexapp.entity;

import okhttp3.Call;

public class CertItemMaterialFile {
    public String id;
    public String name;
    public String localFile;
    public String downloadUrl;
    public Call mCall;

    //已上传完成
    public UploadItemInfo uii;
    /**
     * 上传百分比 0 ~ 1
     */

    private float uploadPercentage = 0.0f;

    public float getUploadPercentage() {
        return uploadPercentage;
    }

    public void setUploadPercentage(float uploadPercentage) {
        this.uploadPercentage = uploadPercentage;
    }

    /**
     * An upload counts as done only once uii has been set.
     */
    public boolean isUploaded() {
        return uii != null;
    }

    public boolean isUploading() {
        return mCall != null && (!mCall.isCanceled() || !mCall.isExecuted());
    }

    /**
     * Formats the fraction as a percentage with two decimals, so 0.4567 gives 45.67%.
     */
    public String getDisplayPercentage() {
        return String.format("%.2f%%", uploadPercentage * 100);
    }
}
