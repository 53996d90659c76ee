/*
 * Data holder for one delegated inquiry record, with its codes, state text and timestamps.
 */
package com.lorlemex.gxexapp.entity;

import com.google.gson.annotations.SerializedName;

/**
* 代委托
 */

public class AgencyInqire {
    public String id;
    public String requestobjects;
    public String lkup_certoperator;
    public String certcode;
    public String bizcode;
    public String state4display;
    public String createtime;
    public String updatetime;
    /**
     * Gson fills this field from the JSON key lkup_registeritem, not from the field name; the
     * other fields map by their own names.
     */
    @SerializedName("lkup_registeritem")
    public String registerItemName;
    @SerializedName("requestdate")
    public String requestDate;
}
