/*
 * Serializable holder for one person on a request: name, gender, identity document data and phone.
 * birthday starts as an empty string rather than null, and self is a plain flag.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: CertRequestObjectEntity
 * @Description: TODO 办证人实体
 */
public class CertRequestObjectEntity implements Serializable {
    public int id;
    public String name;
    public String gender;
    public String identityNo;
    public String birthday = "";
    public String phone;
    public String identityType;
    public String identityTypeName;
    public String identityTypekey;
    public boolean self;
    public int dirty;
}
