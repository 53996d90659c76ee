/*
 * Serializable record of one payment or order with every field a string except price, plus a UI
 * selection flag and helpers that classify it by orderType.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class PaymentEntity implements Serializable {
    public String id;
    public String webUserId;
    public String orderId;
    public String orderType;
    public String amount;
    public String remark;
    public String platform;
    public String stamp;
    public String state;
    public String payState;
    public String name;
    public String bizId;
    public String bizSource;
    public String account;
    public String requestObjects;
    public String discount;
    public String requestBiz;
    public  int price;


    //for UI
    public boolean click = false;

    /**
     * The constant comes first in the comparison, so a null orderType yields false instead of
     * throwing.
     */
    public boolean isPayOrder() {
        return "pay_order".equals(orderType);
    }
    public boolean isRefundOrder() {
        return "refund_order".equals(orderType);
    }
}
