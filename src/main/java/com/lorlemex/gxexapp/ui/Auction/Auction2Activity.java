/*
 * Shows a list of auction goods under a collapsing toolbar, with an image banner on top, loaded
 * from the server by paged GET requests. onCreate wires the views, then requests the banner and
 * the first page of the list. Each list response is parsed with Gson into the shared
 * JusticeAuctionGoodsEntityList, and a message code is posted to the handler, which creates or
 * notifies the adapter and stops the refresh spinner. Pulling to refresh resets index to 0 and
 * replaces the list. Scrolling to the last item increments index and appends the next page.
 */
package com.lorlemex.gxexapp.ui.Auction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.HomePageBannersEntity;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Auction.adapter.AuctionRecyclerAdapter;
import com.lorlemex.gxexapp.ui.FindActivity.FindActivity;
import com.lorlemex.gxexapp.utils.GlideImageLoader;
import com.lorlemex.gxexapp.utils.LogCat;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Auction2Activity extends AppCompatActivity implements View.OnClickListener {

    private List<String> imagesPath = new ArrayList<>();
    /**
     * Backing list shared with the adapter, which is built over this same object. Refresh and
     * load-more therefore clear and refill it in place, and notifyDataSetChanged is enough to show
     * the change.
     */
    private ArrayList<JusticeAuctionGoodsEntity> JusticeAuctionGoodsEntityList = new ArrayList<>();
    private ImageView auctionBack;
    private TextView tvSearchBar;
    private SwipeRefreshLayout auctionSwipeRefreshLayout;
    private AuctionRecyclerAdapter adapter;
    private RecyclerView mRecyclerListView;
    private Banner mBanner;
    /**
     * Buffer for the page parsed by either list request; each successful response reassigns it,
     * and its items are then copied into the shared list.
     */
    private ArrayList<JusticeAuctionGoodsEntity> temporary = new ArrayList<>();
    /**
     * Zero-based page number sent as the index query parameter. Refresh sets it to 0, load-more
     * increments it before requesting, and a failed load-more decrements it again.
     */
    private int index = 0;
    /**
     * List size recorded just before a load-more request; the handler scrolls by it once the new
     * page has been added.
     */
    private int lastPosition;

    /**
     * Codes in msg.what for the handler below. REFRESH_DATA and the default case do nothing there.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction2);
        // From Lollipop on, content is laid out under the status bar and the bar is made
        // transparent, so the collapsing header shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Views are bound before the requests start because the request callbacks use mBanner,
        // mRecyclerListView and the refresh layout.
        initView();
        requestBannerData();
        requestListData();
    }

    private void initView() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("拍讯");
        collapsingToolbarLayout.setExpandedTitleColor(this.getResources().getColor(R.color.transparent));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        auctionSwipeRefreshLayout = findViewById(R.id.auctionSwipeRefreshLayout);
        auctionSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        auctionSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 0. requestListData then replaces the list only
                // if that page is not empty.
                index = 0;
                requestListData();
            }
        });

        auctionBack = findViewById(R.id.auctionBack);
        auctionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item list and the page buffer are emptied before the activity closes.
                JusticeAuctionGoodsEntityList.clear();
                temporary.clear();
                finish();
            }
        });

        mRecyclerListView = findViewById(R.id.ActivityAuctionListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerListView.setLayoutManager(mLayoutManager);
        mRecyclerListView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Called once scrolling stops with the last item fully visible. For example, after
                // a first page of 100 items, index becomes 1 and lastPosition 100 before the
                // second page is requested.
                index++;
                lastPosition = JusticeAuctionGoodsEntityList.size();
                requestMoreData();
            }
        });

        mBanner = findViewById(R.id.ActivityAuctionBanner);

        tvSearchBar = findViewById(R.id.tv_search_bar);
        tvSearchBar.setOnClickListener(this);
    }
    /**
     * 请求头部Banner 数据
     */
    private void requestBannerData() {
        // Cleared first so that a repeated call does not add the same images twice.
        imagesPath.clear();
        String url = "${webroot}/GXEx.AppServer/service/AppBanner.action?verb=list&target=listOfBanners&varPage=司法拍卖";
        RequestCenter.sendRequestWithGET(url , null, new DisposeDataListener() {

            @Override
            public void onSuccess(ClientResult finalResult) {
                Type type = new TypeToken<HomePageBannersEntity[]>() {
                }.getType();
                Gson gson = new Gson();
                HomePageBannersEntity[] listResult = gson.fromJson(finalResult.getParams().get("list")
                        , type);
                for (HomePageBannersEntity entity : listResult) {
                    // Each banner's backgroundImageUrl is appended to the service path and passed
                    // through replaceURLWithSession before being shown.
                    imagesPath.add(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/" + entity.backgroundImageUrl));
                }
                // The banner starts directly from this callback, not through the handler.
                startBanner();
            }

            @Override
            public void onFailure(ClientResult finalResult) {
                LogCat.e(finalResult.toString());
            }
        });

    }

    /**
     * 加载下一页数据
     */
    private void requestMoreData() {
        // Same query as requestListData, 100 items per page; only the current index differs
        // between pages.
        String url = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listJusticeAuctionGoods&size=100&varAuctionAttribute=司法拍卖&index=" + index;
        RequestCenter.sendRequestWithGET(url,
                null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult finalResult) {
                        Type type = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        temporary = gson.fromJson(finalResult.getParams().get("list"), type);
                        // An empty page posts no message, leaves the list unchanged and keeps the
                        // incremented index.
                        if (temporary.size() > 0) {
                            for (JusticeAuctionGoodsEntity entity : temporary) {
                                JusticeAuctionGoodsEntityList.add(entity);
                            }
                            // The new items are already appended to the shared list, so the
                            // handler only has to notify the adapter.
                            handler.sendEmptyMessage(LOAD_MORE_DATA);
                        }
                    }

                    @Override
                    public void onFailure(ClientResult finalResult) {
                        // The failed page is asked for again by the next load-more.
                        index--;
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }
                });
    }

    /*刷新列表数据*/
    private void requestListData() {
        String url = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listJusticeAuctionGoods&size=100&varAuctionAttribute=司法拍卖&index=" + index;
        RequestCenter.sendRequestWithGET(url,
                null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult finalResult) {
                        Type type = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        temporary = gson.fromJson(finalResult.getParams().get("list"), type);
                        // Only a non-empty first page replaces the list. An empty result keeps the
                        // old items and reports QUERY_DATA_EMPTY, which just stops the spinner.
                        if (temporary.size() > 0) {
                            JusticeAuctionGoodsEntityList.clear();
                            for (JusticeAuctionGoodsEntity entity : temporary) {
                                JusticeAuctionGoodsEntityList.add(entity);
                            }
                            handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(QUERY_DATA_EMPTY);
                        }

                    }

                    @Override
                    public void onFailure(ClientResult finalResult) {
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }
                });
    }

    private void startBanner() {

        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(imagesPath);
        // The banner style and the zoom-out transition are set only when there is more than one
        // image; a single image keeps the banner's defaults.
        if (imagesPath.size() > 1) {
            mBanner.setBannerStyle(0);
            mBanner.setBannerAnimation(Transformer.ZoomOut);

        }
        mBanner.start();

    }

    /**
     * Bound to the looper of the thread that constructs the activity. The list callbacks post
     * codes here, so adapter and view updates run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    break;
                case LOAD_DATA_FAILED:
                    //请求失败
                    auctionSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_DATA_SUCCESS:
                    // The first successful load creates the adapter over the shared list and
                    // attaches it; later loads only notify it.
                    if (adapter == null) {
                        adapter = new AuctionRecyclerAdapter(getApplicationContext(), JusticeAuctionGoodsEntityList);
                        mRecyclerListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    auctionSwipeRefreshLayout.setRefreshing(false);
                    break;
                case QUERY_DATA_EMPTY:
                    auctionSwipeRefreshLayout.setRefreshing(false);
                    break;
                case LOAD_MORE_DATA:

                    // Only an adapter that already exists is notified, after which the list view
                    // is scrolled by lastPosition.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        mRecyclerListView.scrollTo(0, lastPosition);
                    }
                    auctionSwipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_bar:
                // Opens the search screen with the findwhat extra set to "auction".
                startActivity(new Intent(this, FindActivity.class).putExtra("findwhat", "auction"));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        mBanner.stopAutoPlay();
    }

    /**
     * Scroll listener that calls onLoadMore when scrolling comes to rest with the last item
     * completely visible; onScrolled only passes through to super.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With 100 items, getItemCount() - 1 is 99, so load-more fires when item 99 is fully
            // on screen and the state is idle. The cast relies on the LinearLayoutManager set in
            // initView.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                onLoadMore();
            }
        }


        public abstract void onLoadMore();
    }
}
