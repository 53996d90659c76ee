/*
 * Refund application data; fromRefundType creates an instance with only refundType set, and the
 * other fields must be filled before use.
 */
package com.lorlemex.gxexapp.entity;

public class RefundApplyBean {
    public int bizId;
    public String refundReason;
    public String bankCode;
    public String bankName;
    public String bankAccount;
    public String bankAccountName;
    public double refundAmount;
    public String bankRegionCode;
    public String bankRegion;
    public String bankBranchName;
    public RefundType refundType;

    public static enum RefundType {
        certRequest,
        onlineCertRequest,
        copyReapply;//certRequest、onlineCertRequest、copyReapply

        /**
         * Maps each constant to snake_case text; certRequest falls to the default branch and
         * becomes cert_request.
         */
        @Override
        public String toString() {
            switch (this) {
                case onlineCertRequest:
                    return "online_cert_request";
                case copyReapply:
                    return "copy_reapply";
                default:
                    return "cert_request";
            }
        }
    }

    /**
     * Every other field keeps its default: null for the strings and 0 for bizId and refundAmount.
     */
    public static RefundApplyBean fromRefundType(RefundType refundType){
        RefundApplyBean bean = new RefundApplyBean();
        bean.refundType = refundType;
        return bean;
    }
}
