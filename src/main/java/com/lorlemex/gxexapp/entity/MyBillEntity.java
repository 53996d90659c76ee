package com.lorlemex.gxexapp.entity;

/**
 * @Title: MyBillEntity
 * @Description: TODO 我的账单实体类
 */
public class MyBillEntity {
    /**
     * Every field is a string, including the amount, so totals have to be parsed first.
     */
    public String billOrderNumber;
    public String billName;
    public String bill_money;
    public String billTime;
}
