/*
 * Serializable metadata for an uploaded file, with its size held as a long.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class UploadItemInfo implements Serializable {
    public String uuid;
    public String name;
    public String md5hash;
    public String fileType;
    public long size;

    /**
     * A free string; the three constants below are the only values declared in this class.
     */
    public String stuff;

    public static final String STUFF_IDCARD_HEAD_PIC = "IDCARD_HEAD_PIC";
    public static final String STUFF_IDCARD_FACE_PIC = "IDCARD_FACE_PIC";
    public static final String STUFF_IDCARD_BACK_PIC = "IDCARD_BACK_PIC";

}
