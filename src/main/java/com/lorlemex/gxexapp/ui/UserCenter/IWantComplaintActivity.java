/*
 * Collects a complaint and an optional suggestion and posts them to the complaint service. The
 * submit button checks that the complaint text is filled, then packs both texts into a
 * SaveUserComplaint with type 1, serializes it with Gson under the "entity" parameter and sends it
 * by POST. A successful result shows a toast and closes the screen; any other outcome leaves it
 * open.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.SaveUserComplaint;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.utils.LogCat;

/**
 * 用户中心投诉与建议Activity
 */
public class IWantComplaintActivity extends BaseActivity implements View.OnClickListener {

    private EditText ETiWantComplaint,ETiWantComplaintSuggest;
    private Button BTIwantComplaint;
    private ImageView IwantComplaintBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwant_complaint);

        bandingViews();
    }

    private void bandingViews(){
        IwantComplaintBack = (ImageView) findViewById(R.id.IwantComplaintBack);
        IwantComplaintBack.setOnClickListener(this);

        ETiWantComplaint = (EditText) findViewById(R.id.ETiWantComplaint);// 投诉内容
        ETiWantComplaintSuggest = (EditText) findViewById(R.id.ETiWantComplaintSuggest);
        BTIwantComplaint = (Button) findViewById(R.id.BTIwantComplaint);//提交按钮
        BTIwantComplaint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IwantComplaintBack:{
                finish();
                break;
            }

            case R.id.BTIwantComplaint:{
                SendDataToApi();
                break;
            }
        }
    }

    /**
     * Only the complaint text is required; an empty one stops with a toast before any request is
     * built.
     */
    private void SendDataToApi() {
        if(TextUtils.isEmpty(ETiWantComplaint.getText())){
            Toast.makeText(this,"投诉内容不能为空",Toast.LENGTH_LONG).show();
            return;
        }

        SaveUserComplaint saveUserComplaint = new SaveUserComplaint();
        saveUserComplaint.content = ETiWantComplaint.getText().toString();//投诉内容
        saveUserComplaint.complaintType = 1;  //投诉类型：1 投诉
        // The suggestion is sent as typed, so it may be an empty string.
        saveUserComplaint.suggestion = ETiWantComplaintSuggest.getText().toString();

        String saveUserComplaintString = new Gson().toJson(saveUserComplaint);

        RequestParams requestParams = new RequestParams();//新建请求参数
        requestParams.put("entity",saveUserComplaintString);//saveUserComplaint实体 转化成串 传递过去
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=saveUserComplaint", requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // A response without isSuccess gives no feedback, and the screen stays open with
                // the text still entered.
                if(clientResult.isSuccess()) {
                    Toast.makeText(IWantComplaintActivity.this,"投诉成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(ClientResult failureResult) {
                // Transport failures are only logged, with no message shown to the user.
                LogCat.e(failureResult.toString());
            }
        });
    }
}
