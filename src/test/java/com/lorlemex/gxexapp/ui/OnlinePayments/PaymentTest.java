/*
 * Drives paying an order under Robolectric against the local AppServer, from zhangsan's
 * unpaid-order list to the server's billing state. The unpaidOrders helper opens the list afresh
 * from the user tab on every call, so the count read after markPaid comes from a new fetch. The
 * test wraps the confirm screen's IWXAPI in a dynamic proxy that records each request and passes
 * every call on to the real SDK. It then calls onResp directly with a PayResp, as WeChat would,
 * and checks the success screen, the monitorPaymentOrder call and the list emptying once the
 * server marks the payment paid.
 */
package com.lorlemex.gxexapp.ui.OnlinePayments;

import static com.lorlemex.gxexapp.AppTestRunner.calls;
import static com.lorlemex.gxexapp.AppTestRunner.fromUserTab;
import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.Received;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Paying an order: the unpaid orders, the pay ways, WeChat's SDK with the server's pay data, the answer. */
@RunWith(AppTestRunner.class)
public class PaymentTest {

    /**
     * Opens a new PaymentActivity from the user tab each time. It returns only once the list's
     * adapter is set, so callers can read its count straight away.
     */
    private static PaymentActivity unpaidOrders() {
        PaymentActivity pay = fromUserTab(R.id.userPayments, PaymentActivity.class);
        idleUntil(() -> ((ListView) pay.findViewById(R.id.paymentLsit)).getAdapter() != null);
        return pay;
    }

    @Test
    public void aPickedOrderIsPaidThroughWeChatAndStaysUnpaidUntilTheServerSeesTheMoney() {
        AppTestRunner.logIn("zhangsan", "zhangsan123");
        PaymentActivity pay = unpaidOrders();
        ListView orders = pay.findViewById(R.id.paymentLsit);
        // zhangsan has exactly one unpaid order in the server's data.
        assertEquals(1, orders.getAdapter().getCount());
        // With no order picked, the pay button only shows a toast asking for a choice.
        pay.findViewById(R.id.BTPayment).performClick();
        assertEquals("请选择支付事项", ShadowToast.getTextOfLatestToast());

        // getView with a null convertView builds a fresh row from the adapter, so the click on
        // IvPay goes through the adapter's own listener.
        View order = orders.getAdapter().getView(0, null, orders);
        assertEquals("出生公证", ((TextView) order.findViewById(R.id.TVPayTitle)).getText().toString());
        order.findViewById(R.id.IvPay).performClick();
        // Picking the only order sets the total to its amount of 100.0.
        assertEquals("￥100.0", ((TextView) pay.findViewById(R.id.TVPayment)).getText().toString());
        pay.findViewById(R.id.BTPayment).performClick();

        WXPayEntryActivity confirm = open(WXPayEntryActivity.class);
        // The order number 501 shown here is the orderId that doPayment later carries.
        assertEquals("501", ((TextView) confirm.findViewById(R.id.orderNumber)).getText().toString());
        // The pay ways appear after a load. Once WeChat's row is visible, CMB is shown as well,
        // while ALI stays gone.
        idleUntil(() -> confirm.findViewById(R.id.relayoutWX).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.relayoutCMB).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.relayoutALI).getVisibility());
        // What the app hands WeChat's SDK, recorded on the way; no WeChat app here, so the SDK sends nothing on.
        IWXAPI sdk = confirm.msgApi;
        List<BaseReq> sent = new ArrayList<>();
        // Every call is forwarded to the saved real SDK with its own arguments, so the screen
        // behaves as before. The only change is that each sendReq argument is also added to sent.
        confirm.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, m, args) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return m.invoke(sdk, args);
        });
        confirm.findViewById(R.id.IVpayWeChat).performClick();
        confirm.findViewById(R.id.BTconfirmPayment).performClick();
        // The PayReq is sent only after the doPayment reply with the pay data arrives, so the test
        // runs the looper until one is recorded.
        idleUntil(() -> !sent.isEmpty());
        PayReq request = (PayReq) sent.get(0);
        // checkArgs is the SDK's own check that the request's required fields are filled.
        assertTrue("checkArgs fail", request.checkArgs());
        assertEquals("YOUR_WECHAT_APP_ID", request.appId);
        assertEquals("1900000109", request.partnerId);
        // last returns the most recent doPayment the server received. Its query names the pay way
        // and the order picked above.
        Received doPayment = last("doPayment");
        assertEquals("wepay", doPayment.query.get("platform"));
        assertEquals("501", doPayment.query.get("orderId"));

        // WeChat's answer, as it would deliver it: paid.
        PayResp paid = new PayResp();
        // errCode 0 is the SDK's success code, which leads to PayOKActivity.
        paid.errCode = 0;
        confirm.onResp(paid);
        PayOKActivity ok = open(PayOKActivity.class);
        assertEquals("实付:￥ 100.0", ((TextView) ok.findViewById(R.id.TVPayOK)).getText().toString());
        // After the success screen opens, the app asks the server to watch the payment. The id it
        // sends starts with PAY.
        idleUntil(() -> !calls("monitorPaymentOrder").isEmpty());
        String paymentOrderId = last("monitorPaymentOrder").form.get("paymentOrderId");
        assertTrue(paymentOrderId.startsWith("PAY"));

        // The billing answered unpaid: the order is still listed, until the money reaches the server.
        assertEquals(1, ((ListView) unpaidOrders().findViewById(R.id.paymentLsit)).getAdapter().getCount());
        // Until markPaid, the billing reports the payment as unpaid. After it, a fresh list fetch
        // leaves out order 501 and shows the empty-data view.
        AppServer.start().markPaid(paymentOrderId);
        PaymentActivity after = unpaidOrders();
        assertEquals(0, ((ListView) after.findViewById(R.id.paymentLsit)).getAdapter().getCount());
        assertEquals(View.VISIBLE, after.findViewById(R.id.payNullData).getVisibility());
    }
}
