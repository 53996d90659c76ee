/*
 * One complaint entry from a list; all fields are strings, including row_number, the reply details
 * and lkup_handleUser.
 */
package com.lorlemex.gxexapp.entity;

public class getMyComplaintEntity {

    public String id;
    public String stamp;
    public String state;
    public String userId;
    public String complaintType;
    public String content;
    public String suggestion;
    public String phone;
    public String handleUser;
    public String replyPerson;
    public String replyContent;
    public String lkup_handleUser;
    public String row_number;
    public String bizName;
    public String bizId;
}
