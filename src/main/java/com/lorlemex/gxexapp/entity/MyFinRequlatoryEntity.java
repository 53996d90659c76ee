/*
 * One fund supervision record: the person and their identity number, transfer, income and balance
 * amounts as Strings, plus the reason, date and undertaker.
 */
package com.lorlemex.gxexapp.entity;

/**
 * @Title: MyFinRequlatoryEntity
 * @Description: TODO  我的资金监管
 */
public class MyFinRequlatoryEntity {
    public String id;
    public String personName;
    public String personIdcardNo;
    public String transferAmount;
    public String balance;
    public String reason;
    public String createDate;
    public String incomeAmount;
    public String undertaker;
    public String certName;
    public String lkup_undertaker;
}
