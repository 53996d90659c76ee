/*
 * One contact phone and address, with pick flagging the selected entry.
 */
package com.lorlemex.gxexapp.entity;

public class Contacts {
    public String phoneNo;
    public String address;
    public boolean pick;
}
