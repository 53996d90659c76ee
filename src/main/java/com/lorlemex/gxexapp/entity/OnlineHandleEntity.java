/*
 * Serializable online certificate request that collects people, materials, certificate items,
 * recipients and a material map, each starting as an empty list. CertItemMaterialFolder adds
 * uploaded materials to materials and calls removeMaterialByUUID to drop them again.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: OnlineHandleEntity
 * @Description: TODO 网上办证entity
 */
public class OnlineHandleEntity implements Serializable {
    public int webUserId;
    public int state = 1;
    public String id;
    public List<CertRequestObjectEntity> objects = new ArrayList<>();
    public List<CertRequestMaterialEntity> materials = new ArrayList<>();
    public List<CertRequestCertItemEntity> certItemRoutes = new ArrayList<>();
    public List<Recipients> recipients = new ArrayList<>();
    public ArrayList<materialMap> materialMap = new ArrayList<>();
    public int dirty;
    public String usage;
    public boolean isGAT = false;
    public String source = "app";
    public String remark;
    public boolean ifCaptured = false;
    public String certType = null;
    public String applyLocation;
    public boolean involvedHongkong;
    public String downloadUrl;
    public String applyMode;
    public String transRequirement;
    public String transLanguage;// 翻译语言 0:中文; 1:香港

    /**
     * Finds the first material whose upload info has this uuid and removes it. Materials not yet
     * uploaded are skipped, so their null uploadItemInfo is never read, and an unknown uuid
     * changes nothing.
     */
    public void removeMaterialByUUID(String uuid) {
        CertRequestMaterialEntity resM = null;
        for (CertRequestMaterialEntity m : materials) {
            if (m.isUploadReady() && m.uploadItemInfo.uuid.equals(uuid)) {
                resM = m;
                break;
            }
        }
        // Removing after the loop avoids changing the list while iterating over it, which would
        // throw ConcurrentModificationException.
        if (resM != null) {
            materials.remove(resM);
        }
    }

    /**
     * Marks the first material with this attachment id by setting dirty to 9 instead of removing
     * it; if nothing matches, the list is left unchanged.
     */
    public void delImage(int id) {
        for (CertRequestMaterialEntity m : materials) {
            if (m.attachmentId == id) {
                m.dirty = 9;
                break;
            }
        }
    }
}
