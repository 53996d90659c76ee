/*
 * Lists MyFinRequlatoryEntity items from the server in pages of 20, loaded only for a user the
 * session reports as certified. A pull-down resets index, and RequestData replaces the list. A
 * pull-up advances index, and RequestMoveData appends the next page, taking index back if the
 * request fails. The callbacks change only the shared list and index, then post a message code to
 * handler, which ends the refresh, builds or notifies the adapter, and switches the root
 * background and the empty-state image. A separate text view opens the request form, or the login
 * screen for a user who is not logged in.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.MyFinRequlatoryEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.MyFinRegulatory.FinRegulatoryActivity;
import com.lorlemex.gxexapp.ui.MyFinRegulatory.adapter.MyFinRequlatoryAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyFinRequlatoryActivity extends BaseActivity {
    private Button BTmyFinRegulatory;
    private ImageView myFinRegulatoryBack;
    private ImageView myFinRegulatoryIV;
    /**
     * Page number sent to the server. The pull-down sets it to 0, each pull-up adds one before its
     * request, and a failed RequestMoveData subtracts that one again.
     */
    private int index = 0;
    /**
     * The list shown on screen. The adapter is built over this same instance, so the list is
     * cleared and refilled in place rather than reassigned.
     */
    private ArrayList<MyFinRequlatoryEntity> mMyFinRequlatoryEntities = new ArrayList<>();
    /**
     * Last page parsed by Gson, reassigned on every successful response.
     */
    private ArrayList<MyFinRequlatoryEntity> temporary = new ArrayList<MyFinRequlatoryEntity>();
    private PullToRefreshListView myFinRegulatoryListView;
    private MyFinRequlatoryAdapter adapter;
    private int lastPosition;
    /**
     * Message codes posted to handler; handleMessage branches on msg.what.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;
    private final int GET_COUNT_DATA = 5;
    /**
     * Root layout whose background colour the handler switches between the empty and filled
     * states.
     */
    private LinearLayout activity_my_fin_requlatory;
    private ImageView nullImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fin_requlatory);
        bandingViews();
    }

    private void bandingViews() {
        TextView newRequest = findViewById(R.id.newRequest);
        newRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to FinRegulatoryActivity to start a request; anyone else
                // goes to LoginActivity.
                if (SessionManager.getInstance().isUserLogon()){
                    startActivity(new Intent(BaseApplication.getContext(), FinRegulatoryActivity.class));
                }else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }
            }
        });
        nullImageView = findViewById(R.id.nullImageView);
        activity_my_fin_requlatory=findViewById(R.id.activity_my_fin_requlatory);
        myFinRegulatoryBack = (ImageView) findViewById(R.id.myFinRegulatoryBack);
        myFinRegulatoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        BTmyFinRegulatory = findViewById(R.id.BTmyFinRegulatory);
        BTmyFinRegulatory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        myFinRegulatoryIV = findViewById(R.id.myFinRegulatoryIV);

        myFinRegulatoryListView = findViewById(R.id.myFinRegulatoryListView);
        myFinRegulatoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 0;
                //获取app认证状态
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    RequestData();
                } else {
                    myFinRegulatoryListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                index++;
                // This is the item count before the append, and the handler later uses it to
                // select the first new item.
                lastPosition = mMyFinRequlatoryEntities.size();
                //获取app认证状态
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    // Only certified users fetch the next page; for anyone else the footer is
                    // closed with no request.
                    RequestMoveData();
                } else {
                    myFinRegulatoryListView.onRefreshComplete();
                }

            }
        });
        // Starts the first load after 500 ms by asking the handler to put the list into its
        // refreshing state.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);

    }

    /**
     * Created without a looper argument during activity construction, so it runs on that thread's
     * looper, and the views are updated here after each request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                myFinRegulatoryListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                myFinRegulatoryListView.onRefreshComplete();
                // A refresh may have emptied the list, so the adapter is told. The empty-state
                // image shows only when no items are left to list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (mMyFinRequlatoryEntities.isEmpty()) {
                    // Empty state: the root background changes colour and nullImageView appears.
                    // LOAD_DATA_SUCCESS sets the other colour and hides the image again.
                    activity_my_fin_requlatory.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    nullImageView.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                myFinRegulatoryListView.onRefreshComplete();
                activity_my_fin_requlatory.setBackgroundColor(Color.parseColor("#E5E5E5"));
                nullImageView.setVisibility(View.GONE);
                if (adapter == null) {
                    // Built once over mMyFinRequlatoryEntities, so later successes need only
                    // notifyDataSetChanged.
                    adapter = new MyFinRequlatoryAdapter(MyFinRequlatoryActivity.this, mMyFinRequlatoryEntities);
                    myFinRegulatoryListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                // If no first page has succeeded yet, this only ends the refresh.
                myFinRegulatoryListView.onRefreshComplete();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                // The first new item sits after the lastPosition items before it and the header.
                myFinRegulatoryListView.getRefreshableView().setSelection(lastPosition + 1);
            }
        }
    };

    /**
     * Fetches the page at index, which the pull-down has reset to 0, and replaces the shown list
     * with it.
     */
    private void RequestData() {
        // 20 items per page. RequestMoveData sends the same request with a larger index.
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myFinRegulatoryPlan&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type listType = new TypeToken<ArrayList<MyFinRequlatoryEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The TypeToken carries the generic list type, so Gson builds
                    // MyFinRequlatoryEntity objects from the "list" parameter.
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    if (mMyFinRequlatoryEntities.size() > 0) {
                        mMyFinRequlatoryEntities.clear();
                    }
                    // An empty first page is reported as LOAD_DATA_FAILED rather than as success.
                    // The list has already been cleared, and that handler notifies the adapter.
                    if (temporary.size() > 0) {
                        mMyFinRequlatoryEntities.addAll(temporary);
                        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }
                } else {
                    // A server-side failure leaves the list as it was; only an empty successful
                    // page clears it.
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * Appends the page at the already advanced index. No total count is kept here, so each pull-up
     * by a certified user sends a request. An empty page adds nothing, still posts LOAD_MORE_DATA,
     * and index keeps its new value.
     */
    private void RequestMoveData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myFinRegulatoryPlan&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type listType = new TypeToken<ArrayList<MyFinRequlatoryEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    if (temporary.size() > 0) {
                        // New items go after the lastPosition items already shown, which is where
                        // the handler scrolls to.
                        mMyFinRequlatoryEntities.addAll(temporary);
                    }
                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
                    // A failed next page takes the same path as a failed refresh. The page was not
                    // loaded, so the next pull-up asks for it again.
                    index--;
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                // A transport failure rolls index back the same way as a server-side failure.
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }
}
