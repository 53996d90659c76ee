/*
 * Collects five text fields for an invoice and returns them to the activity that started this
 * screen. The button copies each EditText's text into the launching Intent under fixed keys, sets
 * result code 1 and finishes. The back image finishes without setting a result, so the caller gets
 * the default cancelled code instead.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlemex.gxexapp.R;

public class UserInvoiceInfoActivity extends AppCompatActivity {
    private Button sendInvoiceInfoBT;
    private EditText InvoiceInfoETdesc,InvoiceInfoETaddress,InvoiceInfoETPhone,InvoiceInfoETOpen,InvoiceInfoETpiceNo;
    private ImageView userInvoiceBack;
    private Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invoice_info);
        // The launching intent is reused as the result intent, so any extras the caller sent come
        // back along with the form values.
        mIntent = getIntent();
        bandingView();
    }

    private void bandingView() {
        userInvoiceBack = (ImageView) findViewById(R.id.userInvoiceBack);
        userInvoiceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendInvoiceInfoBT = (Button)findViewById(R.id.sendInvoiceInfoBT);

        InvoiceInfoETdesc = (EditText)findViewById(R.id.InvoiceInfoETdesc);
        InvoiceInfoETaddress = (EditText)findViewById(R.id.InvoiceInfoETaddress);
        InvoiceInfoETPhone = (EditText)findViewById(R.id.InvoiceInfoETPhone);
        InvoiceInfoETOpen = (EditText)findViewById(R.id.InvoiceInfoETOpen);
        InvoiceInfoETpiceNo = (EditText)findViewById(R.id.InvoiceInfoETpiceNo);

        sendInvoiceInfoBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递数据
                mIntent.putExtra("备注",InvoiceInfoETdesc.getText().toString());
                mIntent.putExtra("地址",InvoiceInfoETaddress.getText().toString());
                mIntent.putExtra("电话",InvoiceInfoETPhone.getText().toString());
                mIntent.putExtra("开户行",InvoiceInfoETOpen.getText().toString());
                mIntent.putExtra("账号",InvoiceInfoETpiceNo.getText().toString());
                // Code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller has
                // to test for 1.
                setResult(1,mIntent);
                finish();
            }
        });
    }
}
