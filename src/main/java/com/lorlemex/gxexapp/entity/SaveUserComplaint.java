/*
 * Complaint form data; handleUser defaults to "0", and bizSource and bizId default to 0.
 */
package com.lorlemex.gxexapp.entity;

public class SaveUserComplaint {
    public int complaintType;
    public String handleUser = "0";
    public String content;
    public String suggestion;
    public int bizSource = 0;
    public int bizId = 0;
}
