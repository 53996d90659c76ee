/*
 * Profile of the logged-in user, with numeric codes for gender, source, identity type, level and
 * identity, plus a certification flag and constants for certification progress.
 */
package com.lorlemex.gxexapp.entity;

/**
 * @Title: LogInEntity
 * @Description: TODO 登录
 */
public class LogInEntity {

    public String id;
    public String loginName;
    public String name;
    public String phone;
    public String email;
    public String identityCard;
    public String userState;
    public String courtName;
    public String courtAddress;
    public String certRequsetObjectId;
    public int gender;
    public int memberSource;
    public int identityType;
    public int memberLevel;
    public int userIdentity;
    public int dirty;
    //是否认证 ifCertifited:0, //是否认证 0=未认证1=已认证'
    public int ifCertifited;
    /**
     * Progress constants: 0 is the NA state, 1 means passed and 2 means not passed; nothing in
     * this class reads them.
     */
    public static final int CERT_PROGRESS_STATE_NA=0;
    /** 审核通过 */
    public static final int CERT_PROGRESS_STATE_PASSED=1;
    /** 审核未通过 */
    public static final int CERT_PROGRESS_STATE_UNPASSED=2;

    /**
     * True only when ifCertifited is exactly 1; 0 or any other value counts as not certified.
     */
    public boolean isCertifited(){
        return 1==ifCertifited;
    }

}
