/*
 * Lists the current user's unpaid pay orders from the server and lets the user choose one to pay.
 * requestData fetches the orders as JSON, parses them into PaymentEntity objects and hands them to
 * a PaymentAdapter, with this activity as its callback. The click callback keeps total, orderId
 * and each entity's click flag in step so that only one row is marked. Once the user is certified
 * and a row is selected, the pay button passes orderId and total to WXPayEntryActivity.
 */
package com.lorlemex.gxexapp.ui.OnlinePayments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.PaymentEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlinePayments.adapter.PaymentAdapter;
import com.lorlemex.gxexapp.wxapi.WXPayEntryActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PaymentActivity extends BaseActivity implements View.OnClickListener, PaymentAdapter.PaymentAdapterCallback {
    private ImageView ifAllPayment,PaymentBack,payNullData;
    private TextView TVPayment;

    private Button BTPayment;

    /**
     * Zero means nothing is selected; the pay button checks this value together with orderId.
     */
    private Double total = 0D;

    private ListView paymentLsit;

    private ArrayList<PaymentEntity> mPaymentEntities = new ArrayList<>();

    private PaymentAdapter adapter;

    private boolean ifAll = false;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        bandingViews();
        requestData();
    }

    private void requestData() {
        // The query asks for orders with payState 0 and type pay_order that belong to the session
        // user, so getCurrentUser must return a user here.
        String waitpays = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=listUserOrder"
                + "&varPayState=0"
                + "&varOrderType=pay_order"
                + "&varWebUserId="
                + SessionManager.getInstance().getCurrentUser().id;

        RequestCenter.sendRequestWithGET(waitpays, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    Type type = new TypeToken<ArrayList<PaymentEntity>>() {}.getType();
                    Gson gson = new Gson();
                    // The whole list is replaced, so the adapter is rebuilt over the new list
                    // instead of being notified; the click callback then indexes the same list the
                    // adapter shows.
                    mPaymentEntities = gson.fromJson(result.getParams().get("list"), type);
                    adapter = new PaymentAdapter(PaymentActivity.this, mPaymentEntities, PaymentActivity.this);
                    paymentLsit.setAdapter(adapter);
                    // The empty-state image appears only when the parsed list has no entries.
                    if (mPaymentEntities.size() == 0) {
                        payNullData.setVisibility(View.VISIBLE);
                    } else {
                        payNullData.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(ClientResult result) {

            }
        });
    }

    private void bandingViews() {
        //如果查出来待支付订单为0则显示
        payNullData = (ImageView) findViewById(R.id.payNullData);

        ifAllPayment = (ImageView) findViewById(R.id.ifAllPayment);
        ifAllPayment.setOnClickListener(this);

        //返回按钮
        PaymentBack = (ImageView) findViewById(R.id.PaymentBack);
        PaymentBack.setOnClickListener(this);

        //展示金额的TV
        TVPayment = (TextView) findViewById(R.id.TVPayment);

        //去支付的按钮
        BTPayment = (Button) findViewById(R.id.BTPayment);
        BTPayment.setOnClickListener(this);

        //缴费项目列表
        paymentLsit = (ListView) findViewById(R.id.paymentLsit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BTPayment:
                //点击需要判断金额
                if (SessionManager.getInstance()
                        .getCurrentUser().isCertifited()) {
                    // Both a selected order and a non-zero amount are needed, so a selected order
                    // whose amount parses to 0 also leads to the "请选择支付事项" toast.
                    if (orderId != null && total != 0){
                        Intent intent = new Intent(this, WXPayEntryActivity.class)
                                .putExtra("orderId", orderId)
                                .putExtra("total",total);
                        startActivity(intent);
                    }else {
                        Toast.makeText(PaymentActivity.this, "请选择支付事项", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, "请通过实名认证", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.PaymentBack:
                PaymentActivity.this.finish();
                break;
        }
    }

    /**
     * The adapter calls this after it has flipped the row's own click flag. Selecting a row clears
     * every other row's flag and marks this one, which makes the choice exclusive: picking row 2
     * after row 0 unticks row 0 on the refresh. Unselecting resets total to 0 and the label to
     * "￥0.00".
     */
    @Override
    public void click(View v, int position, boolean ifCheck) {
        if (ifCheck) {
            // amount is stored as text and parsed here, so a value of "12.50" becomes 12.5 and
            // displays as "￥12.5".
            total = Double.parseDouble(mPaymentEntities.get(position).amount);
            TVPayment.setText("￥"+total);
            for (PaymentEntity item :
                    mPaymentEntities) {
                item.click = false;
            }
            orderId = mPaymentEntities.get(position).orderId;
            mPaymentEntities.get(position).click = true;
            adapter.notifyDataSetChanged();
        }else {
            total = 0D;
            adapter.notifyDataSetChanged();
            TVPayment.setText("￥0.00");
        }
    }
}
