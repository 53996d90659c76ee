/*
 * Holder for an IM account name, its password and whether that account is enabled.
 */
package com.lorlemex.gxexapp.entity;

public class GetMAcount {
public String IMAaccount;
public String IMPassword;
public boolean IMAccountEnable;
}
