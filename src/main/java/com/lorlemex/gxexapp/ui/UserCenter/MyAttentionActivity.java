/*
 * Shows the user's followed auction goods in a pull-to-refresh list, filled from the server in
 * pages of 20. A pull-down resets index to 0, and requestData replaces the list and stores the
 * pagination. A pull-up stops once the list holds pagination.count items; otherwise
 * requestMoveData appends the next page. Both request callbacks change only the shared list, index
 * and empty-state image, then post a message code to handler, which ends the refresh, builds the
 * adapter on the first success and notifies it after that.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.entity.Pagination;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Auction.adapter.AuctionListViewAdapter;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyAttentionActivity extends BaseActivity {

    private ImageView myAttentionBack;
    /**
     * Holds the last page Gson parsed. Each successful response reassigns it, and its items are
     * then copied into JusticeAuctionGoodsEntityList.
     */
    private ArrayList<JusticeAuctionGoodsEntity> temporary = new ArrayList<JusticeAuctionGoodsEntity>();
    /**
     * The list shown on screen. It is never reassigned, because the adapter is built over this
     * same instance; refreshes clear and refill it, and the handler then calls
     * notifyDataSetChanged.
     */
    private ArrayList<JusticeAuctionGoodsEntity> JusticeAuctionGoodsEntityList = new ArrayList<JusticeAuctionGoodsEntity>();
    /**
     * Stays null until the first LOAD_DATA_SUCCESS reaches the handler.
     */
    private AuctionListViewAdapter adapter;
    /**
     * The page number sent to the server. Pull-down resets it to 0 and pull-up increments it
     * before the request; a failed pull-up takes it back.
     */
    private int index = 0;
    /**
     * Message codes posted to handler by the pull listeners and the request callbacks;
     * handleMessage branches on msg.what.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;
    private PullToRefreshListView myAttentionListView;
    /**
     * Item count taken just before a pull-up request, used by the handler to scroll to the first
     * appended item.
     */
    private int lastPosition;
    /**
     * Set only by requestData from the response's pagination object. It stays null until a refresh
     * succeeds, and a pull-up before that only ends the refresh.
     */
    private Pagination paginationEntity;
    private ImageView null_my_attention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // Must follow setContentView, since the lookups in bandingViews search the layout set
        // there.
        bandingViews();

    }
    private void bandingViews() {
        null_my_attention=findViewById(R.id.null_my_attention);
        myAttentionBack = (ImageView) findViewById(R.id.myAttentionBack);
        myAttentionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myAttentionListView = (PullToRefreshListView) findViewById(R.id.myAttentionListView);
        // BOTH lets the list accept pulls from the top and from the bottom, so both listener
        // methods below can fire.
        myAttentionListView.setMode(PullToRefreshBase.Mode.BOTH);
        myAttentionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Nothing more to load: all items of the pagination are already shown
                if (paginationEntity == null || JusticeAuctionGoodsEntityList.size() == paginationEntity.count) {
                    // A pull-up at the end still posts LOAD_DATA_SUCCESS so the handler calls
                    // onRefreshComplete and the loading footer closes. Example with count 45:
                    // after the refresh the size is 20; pull-ups load index 1 and then 2, giving
                    // 40 and then 45; the next pull-up stops here.
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                    return;
                }
                // Incremented before the request because requestMoveData reads index when it
                // builds the URL.
                index++;
                lastPosition = JusticeAuctionGoodsEntityList.size();
                requestMoveData();
            }
        });
        // Starts the first load after a 500 ms delay by asking the handler to put the list into
        // its refreshing state.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);

    }
    /**
     * Created with no looper argument while the activity is being constructed, so it runs on that
     * thread's looper, and handleMessage applies results to the views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                myAttentionListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                myAttentionListView.onRefreshComplete();
                // Shown with the application context. The list keeps whatever it held before the
                // failed request.
                Toast.makeText(BaseApplication.getContext(), "网络出错，数据加载失败,请刷新后重试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                myAttentionListView.onRefreshComplete();
                if (adapter == null) {
                    // Built once over JusticeAuctionGoodsEntityList. Later successes only need
                    // notifyDataSetChanged because the list object stays the same.
                    adapter = new AuctionListViewAdapter(MyAttentionActivity.this, JusticeAuctionGoodsEntityList,"userCancelFocus");
                    myAttentionListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                if (adapter == null) {
                    return;
                }
                myAttentionListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                // lastPosition is the item count before the append, so the first new item sits one
                // further, after the header.
                myAttentionListView.getRefreshableView().setSelection(lastPosition + 1);
            }
        }
    };

    /**
     * Appends the page at the current index. It does not replace paginationEntity, so the count
     * from the last full refresh still governs the end check.
     */
    private void requestMoveData() {
        // Same endpoint as requestData, 20 items per page, with index already advanced by the
        // pull-up.
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/MemberFocus.action?verb=list&target=getUserFocusList&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    LogCat.e(clientResult.getParams().get("list").toString() + ",,,,${webroot}/GXEx.AppServer/service/MemberFocus.action?verb=list&target=getUserFocusList&size=20&index=" + index);
                    Type listType = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the full generic type, so the "list" parameter
                    // becomes entity objects rather than untyped maps.
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    // An empty page adds nothing but still posts LOAD_MORE_DATA, which closes the
                    // footer.
                    if (temporary.size() > 0) {
                        JusticeAuctionGoodsEntityList.addAll(temporary);
                    }
                    // Decided from the whole list, not from this page, so an empty extra page
                    // after earlier items keeps the image hidden.
                    if (JusticeAuctionGoodsEntityList.size()==0){
                        null_my_attention.setVisibility(View.VISIBLE);
                    }else {
                        null_my_attention.setVisibility(View.GONE);
                    }
                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
                    // The page was not loaded, so the next pull-up asks for it again.
                    index--;
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                LogCat.e(clientResult.toString());
                // A transport failure is rolled back the same way as the server-side failure
                // above.
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * Loads the page at index, which the pull-down has set to 0, and replaces both the shown list
     * and the stored pagination.
     */
    private void requestData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/MemberFocus.action?verb=list&target=getUserFocusList&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type listType = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    LogCat.e(clientResult.getParams().toString());
                    // The pull-up handler compares this count with the list size to decide that
                    // everything is loaded.
                    paginationEntity = gson.fromJson(clientResult.getParams().get("pagination"), Pagination.class);
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    // Clearing first makes a refresh replace the shown items instead of appending
                    // the first page again.
                    if (JusticeAuctionGoodsEntityList.size() > 0) {
                        JusticeAuctionGoodsEntityList.clear();
                    }
                    if (temporary.size() > 0) {
                        JusticeAuctionGoodsEntityList.addAll(temporary);
                    }
                    if (JusticeAuctionGoodsEntityList.size()==0){
                        null_my_attention.setVisibility(View.VISIBLE);
                    }else {
                        null_my_attention.setVisibility(View.GONE);
                    }
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else {
                    // On failure neither the list nor paginationEntity changes, so the old items
                    // stay on screen.
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                LogCat.e(clientResult.toString());
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }
}
