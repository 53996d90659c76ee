/*
 * Serializable record of one business inquiry result, holding identity, state, booking, fee and
 * certificate data. Most values are held as Strings, so flags such as needSignIn or canSignIn are
 * text, not booleans.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**
 * @Title: InquiryEntity
 * @Description: TODO业务查询
 */
public class InquiryEntity implements Serializable {
    // 业务ID
    public String id;
    //业务名称
    public String name;
    public String certItemId;
    public String userName;
    public String personIdcardNo;
    public String requestObjects;
    public String state;
    public String appState;
    //受理时间
    public String acceptTime;
    //startTime
    public String createTime;
    //endTime
    public String updateTime;
    //已付费，带聊天图标
    public String title;
    //预约地址
    public String bookingAddress;
    //业务编号
    public String bizCode;
    //需要签到
    public String needSignIn;
    //预约时间
    public String stateTimeLabel;
    public String bizId;
    public String fee;
    //业务来源，默认0：gxpt
    public String bizSource;
    //ifOnlineBiz
    public String ifOnlineBiz;

    //预约时间
    public String bookingTime = "2019-04-29T66:66:66";
    //是否可以预约
    public String bookingState;
    //业务状态时间
    public String stateTime;
    public String copy;
    public String copyFee;

    public String price;
    //实付=price+copy+copyFee
    public String realpay;
    public String propertyLayout;
    // lkup_certOperator、certOperator办证人ID
    public String lkup_registerItem;
    public String lkup_handleUser;
    // 受理人
    public String handleUser;
    public String noncertRequestId;
    public String lkup_certOperator;
    // 申请人ID
    public String certOperator;
    //编号
    public String certNo="";
    //完整证书编号
    public String fullCertCode;


    public String reason="";
    public Double latitude;
    public Double longitude;
    public int refundable;
    public int pendingRefundApplyId;

    public String canSignIn;
    public String ifCanEvaluate;
    public String ifCanComplaint;

    /**
     * Refundable only when refundable is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isRefundable(){
        return  refundable==1;
    }
}
