/*
 * Runs a search screen for judicial-auction goods. On creation it fetches hot-search keywords from
 * the server and shows them as tags. Typing a keyword or tapping a tag sends a GET request for the
 * first page of matching goods. Scrolling to the end of the list requests the next page and
 * appends it. Each network callback posts a message code to mHandler4Auctions, which updates the
 * list and spinner and hides the keyboard. A search must succeed before any load-more, since that
 * success is what sets mLoadedAuctionGoodsList and mPagination.
 */
package com.lorlemex.gxexapp.ui.FindActivity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.hymanme.tagflowlayout.OnTagClickListener;
import com.github.hymanme.tagflowlayout.TagAdapter;
import com.github.hymanme.tagflowlayout.TagFlowLayout;
import com.github.hymanme.tagflowlayout.bean.TagBean;
import com.github.hymanme.tagflowlayout.tags.DefaultTagView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.entity.Pagination;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.Auction.adapter.AuctionRecyclerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView findBavk;
    private EditText findET;
    private ImageView findIV;

    /**
     * Mode taken from the "findwhat" intent extra; onClick starts a search only when it equals
     * "auction".
     */
    private String findWhat;

    /**
     * Message codes for mHandler4Auctions. Only LOAD_DATA_SUCCESS, LOAD_MORE_DATA and
     * LOAD_DATA_FAILED are sent in this class.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;

    // 热门搜索的关键字
    private String[] mSearchKeywords;
    /**
     * The keyword of the current query, sent URI-encoded in both page URLs, so a load-more
     * continues the last search even if the text box has been edited since.
     */
    private String mKeywords;
    
    private TagFlowLayout mTagFlowLayout;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerListView;
    
    /**
     * Replaced by each new search and appended to by each load-more; the adapter built in
     * LOAD_DATA_SUCCESS is given this list.
     */
    private List<JusticeAuctionGoodsEntity> mLoadedAuctionGoodsList;
    /**
     * Null until a search succeeds; index + 1 is the next page to request, and noMorePages()
     * decides whether a scroll to the end loads more.
     */
    private Pagination mPagination;
    /**
     * Sent as the size parameter of every page request.
     */
    private int mPageSize = 10;
    /**
     * List size captured just before a load-more, used after it arrives to scroll the view.
     */
    private int lastPosition;
    
    /**
     * Parser type for the "pagination" parameter, shared by the first-page and load-more
     * callbacks.
     */
    private final Type typeOfPagination = new TypeToken<Pagination>(){}.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        findWhat = getIntent().getStringExtra("findwhat");

        bindingViews();
    }

    private void bindingViews() {

        findBavk = findViewById(R.id.iv_back);
        findBavk.setOnClickListener(this);
        findET = findViewById(R.id.findET);
        findIV = findViewById(R.id.findIV);
        findIV.setOnClickListener(this);
        
        mRefreshLayout = findViewById(R.id.sr_layout);
        // The refresh layout serves only as a loading spinner turned on and off in code;
        // pull-to-refresh is switched off.
        mRefreshLayout.setEnabled(false); // disable下拉刷新事件
        mRecyclerListView = findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerListView.setLayoutManager(linearLayoutManager);
        // When the scroll stops on the last item and pages remain, the current list size is
        // recorded before the next page is requested.
        mRecyclerListView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mPagination.noMorePages()) {
                    lastPosition = mLoadedAuctionGoodsList.size();
                    loadMoreAuctionGoods();
                }
            }
        });
        
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout);
        mTagFlowLayout.setTitle("热门搜索");
        mTagFlowLayout.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        mTagFlowLayout.setTitleTextSize(12);
        mTagFlowLayout.setMinVisibleHeight(50);
        mTagFlowLayout.setMaxVisibleHeight(100);
        mTagFlowLayout.setAnimationDuration(400);
        mTagFlowLayout.setBackGroundColor(getResources().getColor(R.color.primary_text));
        mTagFlowLayout.setTagListener(new OnTagClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Tags are built from mSearchKeywords in array order, so the tag position indexes
                // the same keyword.
                mKeywords = mSearchKeywords[position];
                findET.setText(mKeywords);
                // A tag tap searches directly, without the empty-text and findWhat checks that the
                // search button goes through.
                searchAuctionGoods();
            }

            @Override
            public void onLongClick(View view, int position) {
                // Empty implementation
            }
        });
        
        // Keywords are requested once, after the tag layout is configured, because the success
        // callback installs its adapter.
        retreiveKeywords();
    }

    /**
     * Parses the "list" parameter as a string array and wraps each keyword in a TagBean for the
     * tag layout. On failure nothing is done, so the tag area stays empty.
     */
    private void retreiveKeywords() {
        String url = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listSearchKeywords";
        Type searchTagType = new TypeToken<String[]>(){}.getType();

        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                Gson gson = new Gson();
                mSearchKeywords = gson.fromJson(result.getParams().get("list"),
                        searchTagType);
                List<TagBean> tagBeanList = new ArrayList<TagBean>();
                for (String eleTag : mSearchKeywords) {
                    TagBean tagBean = new TagBean();
                    tagBean.setName(eleTag);
                    tagBeanList.add(tagBean);
                }
                KeywordsTagAdapter adapter = new KeywordsTagAdapter();
                adapter.addAllTags(tagBeanList);
                mTagFlowLayout.setTagAdapter(adapter);
            }

            @Override
            public void onFailure(ClientResult result) {
                // There is no case to do
            }
        });
    }

    /**
     * Loads page index 0 for mKeywords. On success it replaces both the goods list and the
     * pagination, then posts LOAD_DATA_SUCCESS. On failure it posts LOAD_DATA_FAILED.
     */
    private void searchAuctionGoods() {
        mRefreshLayout.setRefreshing(true);
        // Uri.encode escapes the keyword for the query string; for example, "a b" is sent as
        // varName=a%20b.
        String LOAD_AUCTION_GOODS_URL = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listJusticeAuctionGoods&size="
                + mPageSize + "&varAuctionAttribute=司法拍卖&index=0&varName=" + Uri.encode(mKeywords);
        final Type listOfAuctionGoodsType = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>(){}.getType();

        RequestCenter.sendRequestWithGET(LOAD_AUCTION_GOODS_URL, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                Gson gson = new Gson();

                mLoadedAuctionGoodsList = gson.fromJson(result.getParams().get("list"),
                        listOfAuctionGoodsType);
                mPagination = gson.fromJson(result.getParams().get("pagination"),
                        typeOfPagination);

                mHandler4Auctions.sendEmptyMessage(LOAD_DATA_SUCCESS);
            }

            @Override
            public void onFailure(ClientResult result) {
                mHandler4Auctions.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }
    
    /**
     * Requests the page after mPagination.index, for example index=1 after the first page (index
     * 0), with the same size and keyword as the search.
     */
    private void loadMoreAuctionGoods() {
        mRefreshLayout.setRefreshing(true);
        String LOAD_AUCTION_GOODS_URL = "${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listJusticeAuctionGoods&size=" 
                + mPageSize+ "&varAuctionAttribute=司法拍卖&index=" + (mPagination.index + 1) + "&varName=" + Uri.encode(mKeywords);
        final Type listOfAuctionGoodsType = new TypeToken<ArrayList<JusticeAuctionGoodsEntity>>(){}.getType();

        RequestCenter.sendRequestWithGET(LOAD_AUCTION_GOODS_URL, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                Gson gson = new Gson();

                // The new page is appended to the existing list instead of replacing it, so
                // earlier results stay in place when LOAD_MORE_DATA refreshes the adapter.
                mLoadedAuctionGoodsList.addAll(gson.<List<JusticeAuctionGoodsEntity>>fromJson(result.getParams().get("list"), listOfAuctionGoodsType));
                mPagination = gson.fromJson(result.getParams().get("pagination"), typeOfPagination);
                mHandler4Auctions.sendEmptyMessage(LOAD_MORE_DATA);
            }

            @Override
            public void onFailure(ClientResult result) {
                mHandler4Auctions.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }
    
    /**
     * Created with the activity, so the UI is updated from its messages on that thread's looper
     * rather than inside the network callbacks.
     */
    private Handler mHandler4Auctions = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    break;
                // A failed first page or load-more only stops the spinner; the list shown stays as
                // it was.
                case LOAD_DATA_FAILED: {
                    mRefreshLayout.setRefreshing(false);
                    break;
                }
                case LOAD_DATA_SUCCESS: {
                    // Each search builds a new adapter over its list; a load-more (LOAD_MORE_DATA)
                    // notifies the adapter of the list it appended to.
                    mRecyclerListView.setAdapter(new AuctionRecyclerAdapter(getApplicationContext(), mLoadedAuctionGoodsList));
                    mRefreshLayout.setRefreshing(false);
                    dismissKeyboard();
                    break;
                }
                case QUERY_DATA_EMPTY: {
                    break;
                }
                case LOAD_MORE_DATA: {
                    // Re-reads the list already held by the current adapter, which now includes
                    // the appended page.
                    mRecyclerListView.getAdapter().notifyDataSetChanged();
                    mRecyclerListView.scrollTo(0, lastPosition);
                    mRefreshLayout.setRefreshing(false);
                    dismissKeyboard();
                    break;
                }
            }
        }
        
        // Hides the soft keyboard using the search box's window token.
        private void dismissKeyboard() {
            InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findET.getWindowToken(), 0);
        }
    };
    
    /**
     * Triggers onLoadMore when scrolling comes to rest with the last item fully visible. For
     * example, with 10 items the last completely visible position must be 9. With no items, both
     * sides are -1 (NO_POSITION equals 0 - 1), so it fires as well.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast relies on the LinearLayoutManager set in bindingViews.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && linearLayoutManager.findLastCompletelyVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1)) {
                onLoadMore();
            }
        }
        
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
        
        public abstract void onLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.findIV:{
                // Empty input shows a toast and sends no request.
                if (!TextUtils.isEmpty(findET.getText())) {
                    // Only the "auction" mode searches; a "resercation" mode or any other value
                    // leaves the button without effect.
                    if (findWhat.equals("auction")) {
                        mKeywords = findET.getText().toString();
                        searchAuctionGoods();
                    }else if (findWhat.equals("resercation")){

                    }
                }else {
                    Toast.makeText(this, "搜索内容为空,请输入搜索内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            case R.id.iv_back: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is only requested if the search box takes focus; the request is posted with
        // a 200 ms delay on the view instead of being made at once.
        if (findET.requestFocus()) {
            findET.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(findET, 0);
                }
            }, 200);

        }
    }
    
    /**
     * Builds a new DefaultTagView for each position without reusing the passed view, labelled with
     * the TagBean's name.
     */
    class KeywordsTagAdapter extends TagAdapter<TagBean> {
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DefaultTagView tagView = new DefaultTagView(FindActivity.this);
            TagBean tagBean = (TagBean) getItem(position);
            tagView.setText(tagBean.getName());
            return tagView;
        }
    }
}
