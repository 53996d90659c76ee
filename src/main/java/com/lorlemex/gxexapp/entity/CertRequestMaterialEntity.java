/*
 * Serializable record of one uploaded material in a request; it counts as ready only once
 * uploadItemInfo, the server's upload result, has been set.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: CertRequestMaterialEntity
 * @Description: TODO 办证材料
 */
public class CertRequestMaterialEntity implements Serializable {
    public String id;
    public String name;
    public String category;
    public int certRequestId;
    public int attachmentId;
    public int dirty;

    public UploadItemInfo uploadItemInfo = null;

    public boolean isUploadReady() {
        return uploadItemInfo != null;
    }
}
