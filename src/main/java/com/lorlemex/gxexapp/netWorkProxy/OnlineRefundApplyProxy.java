/*
 * Submits a refund application to the server and reports the result to a listener that is fixed
 * when the proxy is built.
 */
package com.lorlemex.gxexapp.netWorkProxy;

import com.lorlemex.gxexapp.entity.RefundApplyBean;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.utils.JSONUtil;

public class OnlineRefundApplyProxy {

    /**
     * Every submission made through this instance reports to this same listener.
     */
    private final DisposeDataListener listener;

    public OnlineRefundApplyProxy(DisposeDataListener listener) {
        this.listener = listener;
    }

    /**
     * 提交退款申请
     * @param refundApplyBean 退款申请
     */
    public void submitRefundApply(RefundApplyBean refundApplyBean) {
        RequestParams params = new RequestParams();
        // The bean is sent whole, as one JSON string under a single parameter.
        params.put("refundApply", JSONUtil.toJSON(refundApplyBean));
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=certRequestRefundApply", params, listener);
    }
}
