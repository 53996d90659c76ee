/*
 * Plain data holder of five public, mutable string fields, with no behavior.
 */
package com.lorlemex.gxexapp.entity;

public class waitingEvaluateEntity {

    public String name;
    public String bizId;
    public String lkup_handleUser;
    public String updateTime;
    public String userName;
}
