/*
 * Login summary made of a LogInEntity, role flags and counters; SplashActivity checks whether
 * userIdentity equals 1.
 */
package com.lorlemex.gxexapp.entity;

public class UserInfo {
    public boolean isCertifited;
    public LogInEntity userInfo;
    public int userIdentity;
    public int unpaidBillCount;
    public int focusItemsCount;
    public int certReturnCount;
    public int unreadMessageCount;
    public boolean isAgency;
    public boolean isJudge;
}
