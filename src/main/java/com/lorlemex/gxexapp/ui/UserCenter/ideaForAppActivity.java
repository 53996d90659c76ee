/*
 * Sends the text typed in the feedback box to the server as a "content" POST parameter and closes
 * the screen once the server reports success. An empty box is rejected on the device with a short
 * toast and no request is sent.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

public class ideaForAppActivity extends BaseActivity {
    private ImageView ideaBack;
    private EditText ETidea;
    private Button BTidea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_for_app);
        ideaBack = findViewById(R.id.ideaBack);
        ideaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ETidea = findViewById(R.id.ETidea);
        BTidea = findViewById(R.id.BTidea);
        BTidea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only checks for zero characters, so a box holding just spaces
                // is still sent.
                if (!TextUtils.isEmpty(ETidea.getText())) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("content", ETidea.getText().toString());

                    RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=sysFeedback", requestParams, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult result) {
                            // If the server answers without success, no toast is shown and the
                            // screen stays open with the text, so the user can tap again.
                            if (result.isSuccess()) {
                                Toast.makeText(ideaForAppActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(ClientResult result) {
                            Toast.makeText(ideaForAppActivity.this, "网络堵塞,请稍后重试", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(ideaForAppActivity.this, "请填写建议", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
