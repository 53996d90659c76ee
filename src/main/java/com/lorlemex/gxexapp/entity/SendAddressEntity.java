/*
 * Holds one address split into province, city, county and detail, plus a default flag.
 */
package com.lorlemex.gxexapp.entity;

public class SendAddressEntity {
    public String id;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String county;
    public String detailAddress;
    public boolean ifDefaultAddress;
    public String userId;

}
