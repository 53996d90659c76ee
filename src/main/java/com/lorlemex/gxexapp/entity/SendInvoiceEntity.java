/*
 * Invoice request data as plain public fields; amount is a double, invoiceTitleType and orderId
 * are ints, and the rest are strings.
 */
package com.lorlemex.gxexapp.entity;

public class SendInvoiceEntity {
    /**
     * amount : 100.0
     * invoiceTitleType : 0
     * recipients : 测试用1
     * phone : 测试用1
     * remark : 测试用1
     * bankAccount : 测试用1
     * content : 测试用1
     * registerPhone : 测试用1
     * email : 测试用1
     * openAccountBank : 测试用1
     * taxNo : 测试用1
     * orderId : 8388609
     * registerAddress : 测试用1
     * invoiceTitle : 测试用1
     */

    public double amount;
    /**
     * Stored as a plain int; this class applies no range check or meaning to it.
     */
    public int invoiceTitleType;
    public String recipients;
    public String phone;
    public String remark;
    public String bankAccount;
    public String content;
    public String registerPhone;
    public String email;
    public String openAccountBank;
    public String taxNo;
    public int orderId;
    public String registerAddress;
    public String invoiceTitle;
}
