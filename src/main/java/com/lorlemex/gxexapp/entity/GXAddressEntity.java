/*
 * Named location with a key, a contact list that starts empty, a copy notice, a price and a pick
 * flag.
 */
package com.lorlemex.gxexapp.entity;

import java.util.ArrayList;

public class GXAddressEntity {
    public String name;
    public String key;
    public ArrayList<Contacts> contacts = new ArrayList<>();
    public boolean pick=false;
    public String makeCopyNotice;
    public double price;
}
