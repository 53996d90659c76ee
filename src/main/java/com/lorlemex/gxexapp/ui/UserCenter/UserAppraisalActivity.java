/*
 * Shows a screen of appraisals already given plus a banner for the first item still awaiting one.
 * requestData fetches both lists in one GET and parses them with Gson from the result's "list" and
 * "waitingEvaluate" params. It then shows or hides the banner and rebuilds the list adapter, and
 * it runs from both onCreate and onStart. banddingViews must run before any response arrives,
 * because the callback writes to the views it looks up. Tapping toAppraisal opens
 * ComplaintActivity with details of the first pending item, read from the field at tap time.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.GetMyEvaluateEntity;
import com.lorlemex.gxexapp.entity.waitingEvaluateEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Inquiry.ComplaintActivity;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.UserAppraisalAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserAppraisalActivity extends BaseActivity {
    private RelativeLayout toSendAppraisal;
    private ListView appraisalListView;
    /**
     * Both lists start empty and are replaced wholesale by each successful response, so the
     * toAppraisal click handler reads whichever list was parsed last.
     */
    private ArrayList<GetMyEvaluateEntity> mGetMyEvaluateEntities = new ArrayList<>();
    private ArrayList<waitingEvaluateEntity> waitingEvaluateEntities = new ArrayList<>();
    private ImageView appraisalBack;
    private TextView TVhandle_user_name,toAppraisal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_appraisal);
        banddingViews();
        requestData();
    }

    @Override
    protected void onStart() {
        // onStart follows onCreate, so a first launch issues the request twice. Later calls fetch
        // again whenever the screen comes back into view, for example after returning from
        // ComplaintActivity.
        super.onStart();
        requestData();
    }

    private void requestData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myEvaluate", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // An unsuccessful result leaves the banner and list as they were, and so does a
                // failure, since onFailure does nothing.
                if (clientResult.isSuccess()) {
                    //已评价列表
                    Type listType = new TypeToken<ArrayList<GetMyEvaluateEntity>>() {}.getType();
                    Gson gson = new Gson();
                    mGetMyEvaluateEntities = gson.fromJson(clientResult.getParams().get("list"), listType);
                    //待评价
                    Type listTypeEvaluate = new TypeToken<ArrayList<waitingEvaluateEntity>>() {}.getType();
                    waitingEvaluateEntities = gson.fromJson(clientResult.getParams().get("waitingEvaluate"), listTypeEvaluate);
                    // The banner needs a first pending item whose name, handler and update time
                    // are all non-empty. For example, a handler of "" hides it even though the
                    // list holds an item. Only item 0 is checked or shown.
                    if (waitingEvaluateEntities.size()>0){
                        if (TextUtils.isEmpty(waitingEvaluateEntities.get(0).name)||TextUtils.isEmpty(waitingEvaluateEntities.get(0).lkup_handleUser)||TextUtils.isEmpty(waitingEvaluateEntities.get(0).updateTime)){
                            toSendAppraisal.setVisibility(View.GONE);
                        }else {
                            toSendAppraisal.setVisibility(View.VISIBLE);
                            TVhandle_user_name.setText(waitingEvaluateEntities.get(0).lkup_handleUser);
                        }
                    }else {
                        toSendAppraisal.setVisibility(View.GONE);
                    }

                    //渲染adapter
                    UserAppraisalAdapter userAppraisalAdapter = new UserAppraisalAdapter(UserAppraisalActivity.this, mGetMyEvaluateEntities);
                    appraisalListView.setAdapter(userAppraisalAdapter);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });
    }

    private void banddingViews() {
        toSendAppraisal = findViewById(R.id.toSendAppraisal);
        appraisalListView = findViewById(R.id.appraisalListView);
        appraisalBack = findViewById(R.id.appraisalBack);
        appraisalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TVhandle_user_name=findViewById(R.id.TVhandle_user_name);
        toAppraisal=findViewById(R.id.toAppraisal);
        // Sends the first pending item's handler, update time, business name and id, so
        // waitingEvaluateEntities must hold at least one item when this is tapped.
        toAppraisal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserAppraisalActivity.this,ComplaintActivity.class)
                        .putExtra("title","评价")
                        .putExtra("handleUserName",waitingEvaluateEntities.get(0).lkup_handleUser)
                        .putExtra("bizId",waitingEvaluateEntities.get(0).bizId)
                        .putExtra("updateTime",waitingEvaluateEntities.get(0).updateTime)
                        .putExtra("bizName",waitingEvaluateEntities.get(0).name));
            }
        });

    }
}
