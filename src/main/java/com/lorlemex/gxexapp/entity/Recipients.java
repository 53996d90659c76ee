/*
 * Plain holder of one recipient's name, phone, address and flags.
 */
package com.lorlemex.gxexapp.entity;

public class Recipients {

    public int id;
    public String name;
    public String phone;
    public String address;
    public int dirty;
    public boolean deliveryAddress;
}
