/*
 * Plain data holder for a booking order made only of public fields; one line declares twelve
 * String fields at once, and the need for mail is held as an int, not a boolean.
 */
package com.lorlemex.gxexapp.entity;

public class AddUserBookingOrder {
    public String userId,bizId,certItemId,certRequestId,name,price,remark,bizSource,certName,title,purpose,fee;
//    服务方式
    public String serviceWay;
//    约定服务地址
    public String serviceAddress;
//    需要复印的份数
    public int copyAmount;
//    是否需要邮寄
    public int ifNeedMail;
//    邮寄送达地址信息
    public String mailAddress;
    public String gxmisUserId,phone;

}
