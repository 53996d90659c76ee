/*
 * Serializable record of one case with its litigants, charges, acceptance, closing and court-hold
 * details. Every field is a string, including the fee, dates and times.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

//第三方送达

public class ThirdSendEntity implements Serializable {
    public String fee;
    public String litigants;
    public String lkup_charger;
    public String underlying;
    /**
     * state and paidState are free strings; nothing in this class restricts their values.
     */
    public String state;
    public String charger;
    public String updateTime;
    public String caseNo;
    public String id;
    public String updator;
    public String caseContent;
    public String acceptCode;
    public String processor;
    public String acceptDate;
    public String region;
    public String paidState;
    public String acceptTime;
    public String remark;
    public String creator;
    public String createTime;
    public String courtBase;
    public String caseCategory;
    public String underlyingMatter;
    public String closeTime;
    public String closeDate;
    public String judge;
    public String evidenceType;
    public String category;
    public String deliveryWay;
    public String deliveryBranch;
    public String justiceCaseNo;
    public String executionType;
    public String newestEvent;

    /**
     * The court hold date, time and address are separate strings, and this class never combines or
     * parses them.
     */
    public String courtHoldDate;
    public String courtHoldTime;
    public String courtHoldAddress;
}
