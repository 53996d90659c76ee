/*
 * Serializable holder for one user address, so it can be written with Java serialization;
 * ifDefaultAddress marks the default entry.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

/**选中用户地址信息类
 */
public class AddressEntity implements Serializable {
    public String id;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String county;
    public String detailAddress;
    public boolean ifDefaultAddress;
    public int userId;
    public int newFlag;
    public int dirty;
}
