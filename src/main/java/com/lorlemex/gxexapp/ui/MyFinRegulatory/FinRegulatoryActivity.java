/*
 * Collects a new fund-supervision application from five text fields and posts it to the server.
 * onCreate wires the back arrow and the submit button to onClick and keeps references to the
 * fields. sendDataToApi requires all five fields to be non-empty, copies them as raw strings into
 * a MyFinRequlatoryEntity, serializes it with Gson into the single parameter "entity", and sends
 * it by POST. The screen closes only when the server reports success; any other outcome keeps the
 * inputs and shows a toast with the server message or the failure result.
 */
package com.lorlemex.gxexapp.ui.MyFinRegulatory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.MyFinRequlatoryEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

/**
 * 新的资金监管申请：填写公证事项、监管人姓名和身份证号、监管金额和原因后提交，
 * 提交成功后关闭，申请出现在"我的资金监管"列表里。
 */
public class FinRegulatoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only when submit is pressed; nothing checks them beyond being non-empty, so the amount
     * and ID number reach the server exactly as typed.
     */
    private EditText ETfinCertName, ETfinPersonName, ETfinIdcardNo, ETfinAmount, ETfinReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fin_regulatory);

        findViewById(R.id.finRegulatoryBack).setOnClickListener(this);
        findViewById(R.id.BTfinRegulatory).setOnClickListener(this);
        ETfinCertName = findViewById(R.id.ETfinCertName);//公证事项
        ETfinPersonName = findViewById(R.id.ETfinPersonName);
        ETfinIdcardNo = findViewById(R.id.ETfinIdcardNo);
        ETfinAmount = findViewById(R.id.ETfinAmount);//监管金额
        ETfinReason = findViewById(R.id.ETfinReason);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finRegulatoryBack:
                finish();
                break;
            case R.id.BTfinRegulatory:
                sendDataToApi();
                break;
        }
    }

    private void sendDataToApi() {
        // Any blank field stops the submit before a request is built; the text is not trimmed, so
        // a field holding only spaces counts as filled.
        if (TextUtils.isEmpty(ETfinCertName.getText()) || TextUtils.isEmpty(ETfinPersonName.getText())
                || TextUtils.isEmpty(ETfinIdcardNo.getText()) || TextUtils.isEmpty(ETfinAmount.getText())
                || TextUtils.isEmpty(ETfinReason.getText())) {
            Toast.makeText(this, "请填写完整的监管信息", Toast.LENGTH_LONG).show();
            return;
        }
        MyFinRequlatoryEntity entity = new MyFinRequlatoryEntity();
        entity.certName = ETfinCertName.getText().toString();
        entity.personName = ETfinPersonName.getText().toString();
        entity.personIdcardNo = ETfinIdcardNo.getText().toString();
        entity.transferAmount = ETfinAmount.getText().toString();
        entity.reason = ETfinReason.getText().toString();

        RequestParams requestParams = new RequestParams();
        // The whole entity travels as one JSON string in the "entity" parameter rather than as
        // separate form fields.
        requestParams.put("entity", new Gson().toJson(entity));
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=addFinRegulatoryPlan", requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // onSuccess only means an answer arrived; the server's own success flag decides
                // between closing the screen and keeping the inputs for another try.
                if (clientResult.isSuccess()) {
                    Toast.makeText(FinRegulatoryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FinRegulatoryActivity.this, "提交失败:" + clientResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(ClientResult failureResult) {
                // On failure the screen stays open with the entered values, so pressing submit
                // again re-sends them.
                Toast.makeText(FinRegulatoryActivity.this, "提交失败:" + failureResult.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
