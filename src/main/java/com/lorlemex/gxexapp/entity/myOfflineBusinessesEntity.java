/*
 * Serializable record of one certificate business with request ids, acceptance, fees, mail and
 * handler details; every field is a string.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class myOfflineBusinessesEntity implements Serializable {
    public String id;
    public String bizId;
    public String propertyLayout;
    public String certItemId; //证件流水号
    public String certRequestId;
    public String name;
    public String certName;
    public String certTime;
    public String acceptState;
    /**
     * Flags such as ifCanComplaint, ifOnlineBiz, ifNeedMail and ifCanEvaluate hold text rather
     * than booleans and must be compared as text.
     */
    public String ifCanComplaint;
    public String acceptTime;
    public String state;
    public String fee;
    public String copyFee;
    public String stamp;
    public String updateTime;
    public String litigant;
    public String purpose;
    public String remark;
    public String handleUserId;
    public String ifOnlineBiz;
    public String acceptContent;
    public String handleUserName;
    /**
     * copyAmount, fee and copyFee are also strings and need parsing before any arithmetic.
     */
    public String copyAmount;
    public String ifNeedMail;
    public String ifCanEvaluate;
    public String mailAddress;
    public String address;
    public String certificateNumber; // 证号号
    public String fullCertCode;

}
