/*
 * Plain holder of payment fields, most in two spellings; timestamp is a String while timeStamp is
 * a long.
 */
package com.lorlemex.gxexapp.entity;

public class PayDataEntity {
    public String appid;
    public String appId;
    public String partnerid;
    public String partnerId;
    public String prepayid;
    public String prepayId;
    public String noncestr;
    public String nonceStr;
    public String timestamp;
    public long timeStamp;
    public String packageValue;
    public String sign;
    public String paySign;
}
