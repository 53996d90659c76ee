/*
 * Shows a pull-to-refresh list of industry news fetched from the app server in pages of 100, and
 * opens a tapped item's detail page in WebViewActivity. onCreate binds the views and then loads
 * page 0. Each pull changes the shared index field and calls requestData again. The response
 * callback replaces industryNewsEntities and rebuilds the adapter and item listener from it. The
 * click listener reads that same field, so row positions and tapped entries stay aligned, and the
 * back image finishes the activity.
 */
package com.lorlemex.gxexapp.ui.Resercation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.IndustryNewsEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Resercation.adapter.HomeActivityMessageMoveAdapter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageMoveActivity extends BaseActivity implements View.OnClickListener {

    private String[] arrTitle;
    private ListView messageMoreListView;
    private ImageView messageMoreActivityBack;
    private List<String> titleList = new ArrayList<>();
    private ArrayList<IndustryNewsEntity> industryNewsEntities = new ArrayList<>();
    private SwipeRefreshLayout MessageMoveRefreshLayout;
    /**
     * Zero-based page number sent as the index query parameter: it is 0 for the first load, 1
     * after one pull, and back to 0 if that pull fails.
     */
    private int index = 0;
    /**
     * Holds the latest parsed page, which replaces industryNewsEntities only when it is non-empty.
     */
    private ArrayList<IndustryNewsEntity> temporary = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_move);
        bindingViews();
        requestData();
    }

    private void bindingViews() {
        // 初始化SwipeRefreshLayout
        MessageMoveRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.MessageMoveRefreshLayout);
        // 下拉出现的小圆圈是什么颜色
        MessageMoveRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // 设置下拉刷新的监听
        MessageMoveRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull loads the following page, not the same one again; a failed pull gives
                // its page back. Pulling past the last page returns an empty list.
                index += 1;
                requestData();
            }
        });

        messageMoreActivityBack = (ImageView) findViewById(R.id.messageMoreActivityBack);
        messageMoreActivityBack.setOnClickListener(this);

        messageMoreListView = (ListView) findViewById(R.id.messageMoreListView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messageMoreActivityBack:
                finish();
                break;
        }
    }

    /**
     * Requests the page at the current index with a fixed size of 100, so after two pulls that
     * succeed the URL ends with size=100&index=2.
     */
    private void requestData() {

        String url = "${webroot}/GXEx.AppServer/service/AppNews.action?verb=list&target=listOfNews&size=" + 100 + "&index=" + index;

        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // The TypeToken carries the generic element type to Gson, so the list param
                // becomes IndustryNewsEntity objects and not untyped maps.
                Type type = new TypeToken<ArrayList<IndustryNewsEntity>>() {
                }.getType();
                Gson gson = new Gson();
                temporary = gson.fromJson(clientResult.getParams().get("list"), type);

                // An empty page keeps the entities and titles already shown, while index stays at
                // the value that produced the empty page.
                if (temporary.size() > 0) {
                    titleList.clear();
                    industryNewsEntities = temporary;
                    for (IndustryNewsEntity entity : industryNewsEntities) {
                        titleList.add(entity.title);
                    }
                }
                // The adapter is rebuilt on every successful response, even an empty one. The new
                // adapter takes whatever industryNewsEntities holds at this point.
                setAdapterAndListener();
                // 当刷新结束时，将小圆环消失
                MessageMoveRefreshLayout.setRefreshing(false);
            }
            // The load from onCreate runs without the spinner showing, so a failure there leaves
            // index at 0 and sets no adapter; only failures from a pull roll the index back.
            @Override
            public void onFailure(ClientResult clientResult) {
                // A failed pull gives its page back, so the next pull asks for it again.
                if (MessageMoveRefreshLayout.isRefreshing()) {
                    index -= 1;
                    MessageMoveRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * 用ListView的适配器
     */
    private void setAdapterAndListener() {

        // New data reassigns industryNewsEntities rather than changing the old list, so each
        // adapter keeps its own list reference. Building a fresh adapter after every assignment
        // keeps the shown rows matching the field the click listener reads.
        HomeActivityMessageMoveAdapter homeActivityMessageMoveAdapter = new HomeActivityMessageMoveAdapter(this, industryNewsEntities);
        messageMoreListView.setAdapter(homeActivityMessageMoveAdapter);
        //*************************************************************************************** ListView的每一项的监听
        messageMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the field list that the current adapter shares, which gives
                // the tapped row's entity; the id becomes a string through concatenation.
                String thisTitle = industryNewsEntities.get(i).title;
                String thisId = industryNewsEntities.get(i).id + "";
                Intent intent = new Intent(MessageMoveActivity.this, WebViewActivity.class);
                intent.putExtra("title", "资讯详情");
                intent.putExtra("text", "资讯详情");
                intent.putExtra("thisId",thisId);
                intent.putExtra("button",false);
                // The title and text extras carry the same label and button is false. The detail
                // URL puts the news id in varId and passes through
                // RequestCenter.replaceURLWithSession before it is handed over.
                intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_news_detail_view&varId=" + thisId));

                MessageMoveActivity.this.startActivity(intent);
            }
        });
        //*************************************************************************************** ListView的每一项的监听

    }
}
