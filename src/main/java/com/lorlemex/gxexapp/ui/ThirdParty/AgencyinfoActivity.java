/*
 * Shows the detail entries of one delegated-business record. It reads the record id from the
 * launching intent and fetches the entries with a GET request. On a successful result it shows
 * them through a newly built adapter; on failure it only shows a toast.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AgencyInqireInfo;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.ThirdParty.adapter.agencyInqireInfoAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AgencyinfoActivity extends BaseActivity {
    private ImageView agencyBack;
    private String id;
    private ListView agencyInfoList;
    private ArrayList<AgencyInqireInfo> infoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agencyinfo);
        // Id of the row chosen in the query list; it is appended to the request URL as is.
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        agencyBack = (ImageView) findViewById(R.id.agencyBack);
        agencyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before the activity finishes.
                infoArrayList.clear();
                finish();
            }
        });
        agencyInfoList = (ListView) findViewById(R.id.agencyInfoList);
        requestData();
    }

    private void requestData() {
        String url = "${webroot}/GXEx.AppServer/service/NoncertPartnerQuery.action?verb=list&target=queryQuest"
            + "&noncertRequestId=" + id;
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(final ClientResult cilentResult) {
                if (cilentResult.isSuccess()) {
                    Type type=new TypeToken<ArrayList<AgencyInqireInfo>>(){}.getType();
                    // The list reference is replaced and a new adapter, using the Application
                    // context, is built on each success; an unsuccessful result leaves the list
                    // empty.
                    infoArrayList = new Gson().fromJson(cilentResult.getParams().get("list"),type);
                    agencyInfoList.setAdapter(new agencyInqireInfoAdapter(BaseApplication.getContext(), infoArrayList));
                }
            }

            @Override
            public void onFailure(final ClientResult finalResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request only shows the failure text; nothing is retried.
                        Toast.makeText(BaseApplication.getContext(), finalResult.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
