/*
 * Serializable booking summary in which every field, including price, is a string.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class bookingEntity implements Serializable {
    public String bizId;
    public String bizSource;
    public String title;
    public String remark;
    public String price;
}
