/*
 * Data for reapplying for copies of a certificate; fee is a string, while copyAmount, ifNeedMail
 * and mailAddress are ints.
 */
package com.lorlemex.gxexapp.entity;

public class addCertRequestCopyReapply {
    /**
     * certRequestId : 79021315095723741
     * certName : qwerqasdfazxcv
     * copyAmount : 1
     * purpose : 12313545
     * fee : 156.0
     * remark : 文明你值得拥有的地方
     * ifNeedMail : 1
     * mailAddress : 3142564
     */

    public String certRequestId;
    public String certName;
    public int copyAmount;
    public String purpose;
    public String fee;
    public String remark;
    public int ifNeedMail;
    /**
     * Held as an int here, not as an address string.
     */
    public int mailAddress;
}
