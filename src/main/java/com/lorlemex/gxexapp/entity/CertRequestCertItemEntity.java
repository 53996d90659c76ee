/*
 * Serializable holder for one certificate item in a request, with fees, copy counts and a free
 * count that defaults to 1.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class CertRequestCertItemEntity implements Serializable {
    public int id;
    public String certItemId;
    public String certName;
    public String name;
    public String desc;
    public int dirty;
    public Double fee;
    public String singleFee;
    public String copyfee;
    public int copys;
    public int freeCopys;
    public int freecount = 1;

    public int copyReapplyFee;
}
