/*
 * Shows a payment-complete screen with the paid total taken from the launching intent. On opening,
 * it posts the intent's paymentOrderId to the server's monitorPaymentOrder action. The home button
 * starts MainActivity and finishes this screen so it does not stay on the back stack.
 */
package com.lorlemex.gxexapp.ui.OnlinePayments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

public class PayOKActivity extends BaseActivity {
    private Button BTPayToHome;
    private TextView TVPayOK;
    private Intent intent;

    private Double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ok);

        intent = getIntent();
        // A missing "total" extra defaults to 0, which displays as "实付:￥ 0.0", since a Double
        // turns into text such as "0.0" or "12.5".
        total = intent.getDoubleExtra("total",0D);

        bandingViews();
    }

    private void bandingViews() {
        TVPayOK = (TextView) findViewById(R.id.TVPayOK);
        TVPayOK.setText("实付:￥ "+total);
        BTPayToHome = (Button) findViewById(R.id.BTPayToHome);
        BTPayToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayOKActivity.this, MainActivity.class));
                PayOKActivity.this.finish();
            }
        });

        // This runs once per onCreate, after the views are bound, and it reads the intent field
        // assigned in onCreate, so it must come after that assignment.
        monitorPaymentOrder();
    }

    private void monitorPaymentOrder(){
        RequestParams params = new RequestParams();
        params.put("paymentOrderId",intent.getStringExtra("paymentOrderId"));
        RequestCenter.sendRequestwithPOST(
                "${webroot}/GXEx.AppServer/service/Payment.action?verb=put&target=monitorPaymentOrder",
                params,
                new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
            }
            @Override
            public void onFailure(ClientResult result) {

            }
        });
    }

}
