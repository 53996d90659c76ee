/*
 * Order-payment screen that also receives payment results. It reads orderId and total from the
 * launching intent, shows them, lets the user choose one of four PayType values, and asks the
 * server which payment rows to show. Confirming posts a doPayment request; for cmbpay and wepay
 * the returned pay data is stored in payDataEntity and paymentOrderId and turned into a PayReq
 * sent through msgApi. Results come back through api.handleIntent into onResp, which on success
 * opens PayOKActivity with price and paymentOrderId.
 */
package com.lorlemex.gxexapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.PayDataEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.OnlinePayments.PayOKActivity;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

/**
 * One onClick serves every view wired in bandingViews, and the WX event handler methods receive
 * the SDK's callbacks.
 */
public class WXPayEntryActivity extends AppCompatActivity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * Sends the PayReq; it is created without an app id and then registered with it in onCreate.
     */
    public IWXAPI msgApi;

    /**
     * Created with the app id and used only to route incoming intents to onReq and onResp.
     */
    private IWXAPI api;

    private ImageView confirmPaymentBack;
    private Button BTconfirmPayment;
    private ImageView IVpayWeChat;
    private ImageView aliPay;
    private ImageView UnionPay;
    private ImageView CMBPay;
    /**
     * Starts null; the performClick in bandingViews sets it to CMBPay before the user can confirm.
     */
    private PayType payType;
    /**
     * Stays 0.0 unless the intent carries both an orderId and a non-zero total.
     */
    private Double total = 0.0;
    private TextView PaymentAmount;
    private TextView orderNumber;
    private String orderId;

    private String paymentOrderId;
    private PayDataEntity payDataEntity;
    /**
     * Copy of total that is passed on to PayOKActivity; it stays null when the intent check fails.
     */
    private Double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.activity_confirm_payment);

        Intent intent = getIntent();
        // getDoubleExtra returns 0 when the extra is absent, so a missing total and a total of 0
        // both leave the fields at their defaults; e.g. orderId "A1" with total 25.5 sets orderId,
        // total and price to those values.
        if (intent.getStringExtra("orderId") == null || 0 == intent.getDoubleExtra("total", 0)) {

        } else {

            orderId = intent.getStringExtra("orderId");
            total = intent.getDoubleExtra("total", 0);

            price = total;
        }
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Passes the launching intent to the SDK so that a payment result delivered with it
        // reaches onResp.
        api.handleIntent(getIntent(), this);

        bandingViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent current before the new intent is handled the
        // same way.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    private void bandingViews() {
        confirmPaymentBack = this.findViewById(R.id.confirmPaymentBack);
        confirmPaymentBack.setOnClickListener(this);

        PaymentAmount = this.findViewById(R.id.PaymentAmount);

        // The amount is shown only when total is positive; e.g. 25.5 is displayed as ￥25.5.
        if (total > 0) PaymentAmount.setText("￥" + total);

        orderNumber = this.findViewById(R.id.orderNumber);
        orderNumber.setText(orderId);

        IVpayWeChat = this.findViewById(R.id.IVpayWeChat);
        IVpayWeChat.setOnClickListener(this);

        aliPay = this.findViewById(R.id.aliPay);

        aliPay.setOnClickListener(this);

        UnionPay = this.findViewById(R.id.UnionPay);
        UnionPay.setOnClickListener(this);

        CMBPay = this.findViewById(R.id.CMBPay);
        CMBPay.setOnClickListener(this);
        // This must follow the lookups of all four icons, because onClick changes each of them; it
        // makes CMBPay the starting choice.
        CMBPay.performClick();
        BTconfirmPayment = this.findViewById(R.id.BTconfirmPayment);
        BTconfirmPayment.setOnClickListener(this);
        getCanPayType();
    }

    /**
     * 获取可用的支付类型。
     */
    private void getCanPayType() {

        // These rows are only ever made visible here; their starting visibility comes from the
        // layout.
        RelativeLayout relayoutCMB = this.findViewById(R.id.relayoutCMB);

        final RelativeLayout relayoutWX = this.findViewById(R.id.relayoutWX);

        RelativeLayout relayoutALI = this.findViewById(R.id.relayoutALI);

        RelativeLayout relayoutUNI = this.findViewById(R.id.relayoutUNI);

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/Payment.action?verb=list&target=supportedPayWay", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    Type listType = new TypeToken<String[]>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The "list" parameter is a JSON array of platform codes; e.g.
                    // ["wepay","cmbpay"] reveals the WX and CMB rows, and unknown codes are
                    // skipped.
                    String[] types = gson.fromJson(result.getParams().get("list"), listType);

                    for (String type : types) {
                        if ("wepay".equals(type)) {
                            relayoutWX.setVisibility(View.VISIBLE);
                        } else if ("alipay".equals(type))
                            relayoutALI.setVisibility(View.VISIBLE);
                        else if ("unipay".equals(type))
                            relayoutUNI.setVisibility(View.VISIBLE);
                        else if ("cmbpay".equals(type))
                            relayoutCMB.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(ClientResult result) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each icon case records payType, shows the yes image on the chosen icon and shows the no
        // image on the other three.
        switch (v.getId()) {
            case R.id.confirmPaymentBack:
                this.finish();
                break;
            case R.id.IVpayWeChat:
                payType = PayType.WePay;
                IVpayWeChat.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                UnionPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                CMBPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                break;
            case R.id.aliPay:
                payType = PayType.AliPay;
                IVpayWeChat.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                UnionPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                CMBPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                break;
            case R.id.UnionPay:
                payType = PayType.UniPay;
                IVpayWeChat.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                UnionPay.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                CMBPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                break;
            case R.id.CMBPay:
                payType = PayType.CMBPay;
                IVpayWeChat.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                aliPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                UnionPay.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                CMBPay.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));
                break;
            case R.id.BTconfirmPayment:

                // Maps the chosen PayType to the platform code that is sent to the server and
                // checked again in the response handler.
                String platform = "";

                switch (payType) {
                    case CMBPay:
                        platform = "cmbpay";
                        break;
                    case WePay:
                        platform = "wepay";
                        break;
                    case AliPay:
                        platform = "alipay";
                        break;
                    case UniPay:
                        platform = "unipay";
                        break;
                }

                // Effectively final copy so the anonymous listener can read it.
                final String finalPlatform = platform;

                // No body parameters are sent; platform and orderId go in the query string.
                RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/Payment.action?verb=put&target=doPayment&platform=" + platform + "&tradeType=APP&orderId=" + orderId, null, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult result) {
                        if (result.isSuccess()) {

                            Gson gson = new Gson();

                            try {

                                // Only cmbpay and wepay lead on to sendPayRequest; for any other
                                // platform a successful response ends here.
                                if ("cmbpay".equals(finalPlatform)) {

                                    // cmbpay data sits under "payData" with camel-case fields and
                                    // a numeric timeStamp, while wepay data sits under "data" with
                                    // lower-case fields.
                                    if (null != result.getParams().get("payData") && !"".equals(result.getParams().get("payData"))) {

                                        payDataEntity = gson.fromJson(result.getParams().get("payData"), PayDataEntity.class);
                                        paymentOrderId = result.getParams().get("paymentOrderId");

                                        // Two stages decide the outcome. A null field or a
                                        // timeStamp of 0 fails here with no message. An empty
                                        // string or a negative timeStamp passes here but fails the
                                        // next check and shows the busy toast; e.g. a timeStamp of
                                        // -5 gets the toast, while 0 does not.
                                        if (null != payDataEntity.appId && null != payDataEntity.partnerId && null != payDataEntity.nonceStr && null != payDataEntity.prepayId && null != payDataEntity.sign && 0 != payDataEntity.timeStamp) {

                                            if (0 != payDataEntity.appId.length() && 0 != payDataEntity.partnerId.length() && 0 != payDataEntity.nonceStr.length() && 0 != payDataEntity.prepayId.length() && 0 != payDataEntity.sign.length() && payDataEntity.timeStamp > 0) {
                                                sendPayRequest(finalPlatform);
                                            } else {
                                                Toast.makeText(WXPayEntryActivity.this, "服务器繁忙,请稍后再试", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                } else if ("wepay".equals(finalPlatform)) {

                                    if (null != result.getParams().get("data") && !"".equals(result.getParams().get("data"))) {

                                        payDataEntity = gson.fromJson(result.getParams().get("data"), PayDataEntity.class);
                                        paymentOrderId = result.getParams().get("paymentOrderId");

                                        // Only nulls are checked here, so empty strings still go
                                        // on to sendPayRequest.
                                        if (null != payDataEntity.appid && null != payDataEntity.partnerid && null != payDataEntity.noncestr && null != payDataEntity.prepayid && null != payDataEntity.sign && null != payDataEntity.timestamp) {
                                            sendPayRequest(finalPlatform);
                                        }
                                    } else
                                        Toast.makeText(WXPayEntryActivity.this, "服务器繁忙,请稍后再试", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // Also reached when the pay data is not valid JSON.
                                Toast.makeText(WXPayEntryActivity.this, "服务器繁忙,请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Reached when the server answers but marks the result as
                            // unsuccessful.
                            ToastUtils.showLongToast(WXPayEntryActivity.this, "服务器返回异常，请稍候重试。");
                        }
                    }

                    @Override
                    public void onFailure(ClientResult result) {
                        // Reached when the request itself fails.
                        LogCat.e("提交支付请求错误:" + result.getMessage());
                        ToastUtils.showLongToast(WXPayEntryActivity.this, "服务器返回异常，请稍候重试。");
                    }

                });
                break;
        }
    }

    /**
     * 微信支付接口
     */
    private void sendPayRequest(String finalPlatform) {

        PayReq request = new PayReq();

        // request.appId only ever receives the fixed app id string, which is also written into
        // whichever of appId or appid was checked empty; e.g. a cmbpay entity with appId set and
        // appid null takes the inner branch, and an entity with appId null takes the else branch.
        if (null != payDataEntity.appId && 0 != payDataEntity.appId.length()) {
            if (null == payDataEntity.appid || 0 == payDataEntity.appid.length()) {
                payDataEntity.appid = "YOUR_WECHAT_APP_ID";
                request.appId = payDataEntity.appid;
            }
        } else {
            payDataEntity.appId = "YOUR_WECHAT_APP_ID";
            request.appId = payDataEntity.appId;
        }

        // Both branches fill the same PayReq fields and differ only in which entity fields they
        // read.
        if (finalPlatform.equals("cmbpay")) {

            request.partnerId = payDataEntity.partnerId;
            request.prepayId = payDataEntity.prepayId;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = payDataEntity.nonceStr;
            // String.valueOf turns the timeStamp into the string PayReq expects; e.g. 12345
            // becomes "12345".
            request.timeStamp = String.valueOf(payDataEntity.timeStamp);
            request.sign = payDataEntity.sign;

            // The outcome arrives later, in onResp, through api.handleIntent.
            msgApi.sendReq(request);

        } else if (finalPlatform.equals("wepay")) {
            request.partnerId = payDataEntity.partnerid;
            request.prepayId = payDataEntity.prepayid;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = payDataEntity.noncestr;
            request.timeStamp = String.valueOf(payDataEntity.timestamp);
            request.sign = payDataEntity.sign;

            msgApi.sendReq(request);
        }
    }



    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // Success opens PayOKActivity with price and paymentOrderId and closes this screen;
            // ERR_COMM and user cancellation each show a toast and close; any other code leaves
            // the screen open.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                this.startActivity(new Intent(this, PayOKActivity.class).putExtra("total", price).putExtra("paymentOrderId", paymentOrderId));
                this.finish();
            }

            if(BaseResp.ErrCode.ERR_COMM == resp.errCode){
                Toast.makeText(this, "网络延迟较大,请稍后查看支付结果", Toast.LENGTH_LONG).show();
                finish();
            }

            if(BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode){
                Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Each constant maps to one platform code in the confirm branch of onClick.
     */
    public static enum PayType {
        WePay, AliPay, UniPay, CMBPay
    }
}
