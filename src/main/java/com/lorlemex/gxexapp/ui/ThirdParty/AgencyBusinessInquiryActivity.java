/*
 * Lets the user search delegated-business records by up to four criteria and page through the
 * results in a pull-to-refresh list. A query button builds a fresh set of POST fields and asks for
 * page 0. Pulling up from the end of the list asks for the next page with the same fields. Network
 * callbacks fill the shared mAgencyList and the pagination state, then post a message code to the
 * handler, which updates the list, the progress dialog and toasts. Tapping a row opens
 * AgencyinfoActivity with that record's id.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.AgencyInqire;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.Pagination;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.ui.ThirdParty.adapter.agencyInqireAdapter;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 委托业务查询界面
 */
public class AgencyBusinessInquiryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each of these four inputs that is not empty becomes one POST field in requestData; when all
     * four are empty, no request is sent.
     */
    private EditText agencyName, IDnumber, agencyBizId, ETagencySituated;
    private Button btnQuery;
    private PullToRefreshListView agencyList;
    private agencyInqireAdapter adapter;
    private ProgressDialog mDialog;

    /**
     * Gson needs these reflective types to rebuild the generic list and the Pagination object from
     * the "list" and "pagination" strings in the response params.
     */
    private final Type typeOfInquire = new TypeToken<ArrayList<AgencyInqire>>() {}.getType();
    private final Type typeOfPagination = new TypeToken<Pagination>() {}.getType();

    /**
     * Message codes sent to handler; its handleMessage picks a branch by msg.what.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;
    private final int LOAD_NOMORE_DATA = 5;

    /**
     * Item count recorded just before a load-more request; after the new page arrives, it is
     * passed to scrollTo as the vertical offset.
     */
    private int lastPosition;

    /**
     * Backing list shared with the adapter: a new query clears and refills it, load-more appends
     * to it, and item clicks read from it. The adapter wraps this same instance, so
     * notifyDataSetChanged is enough after later changes.
     */
    private ArrayList<AgencyInqire> mAgencyList = new ArrayList<>();
    /**
     * Paging state from the latest response; loadMoreData reads index and total to choose the next
     * page or to stop.
     */
    private Pagination pagination = new Pagination();
    /**
     * Criteria of the latest query; requestData replaces it and loadMoreData reuses it unchanged,
     * so later pages keep the same filter.
     */
    private RequestParams postData = new RequestParams();

    /**
     * Created along with the activity on the main thread, so network callbacks route their UI
     * updates through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On failure, the refresh indicator is stopped and the dialog is closed; the list is
            // left as it was.
            if (msg.what == LOAD_DATA_FAILED) {
                agencyList.onRefreshComplete();
                mDialog.dismiss();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                agencyList.onRefreshComplete();
                // The adapter is built on the first successful query and reused after that.
                if (adapter == null) {
                    adapter = new agencyInqireAdapter(AgencyBusinessInquiryActivity.this, mAgencyList);
                    agencyList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                mDialog.dismiss();
            } else if (msg.what == LOAD_MORE_DATA) {
                // Until a query has created the adapter, a load-more result is not shown.
                if (adapter != null) {
                    agencyList.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    agencyList.scrollTo(0, lastPosition);
                }
            } else if (msg.what == QUERY_DATA_EMPTY) {
                ToastUtils.showLongToast(AgencyBusinessInquiryActivity.this, "查询条件不能为空,请至少输入一个");
            } else if (msg.what == LOAD_NOMORE_DATA) {
                agencyList.onRefreshComplete();
                ToastUtils.showLongToast(AgencyBusinessInquiryActivity.this, "已无更多数据");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_business_inquiry);
        initView();
    }

    private void initView() {
        ImageView agencyBack = (ImageView) findViewById(R.id.agencyBack);
        agencyName = (EditText) findViewById(R.id.agencyName);
        IDnumber = (EditText) findViewById(R.id.IDnumber);
        agencyBizId = (EditText) findViewById(R.id.agencyBizId);
        ETagencySituated = (EditText) findViewById(R.id.ETagencySituated);
        btnQuery = (Button) findViewById(R.id.btn_query);
        btnQuery.setOnClickListener(this);

        agencyList = (PullToRefreshListView) findViewById(R.id.agencyList);
        // Only pulling up from the end of the list is enabled, and that drives loadMoreData.
        agencyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        agencyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down reruns the current query by simulating a press of the query button.
                btnQuery.performClick();
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records the count before any new items are appended.
                lastPosition = mAgencyList.size();
                loadMoreData();
            }
        });

        agencyBack.setOnClickListener(this);

        agencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AgencyBusinessInquiryActivity.this, AgencyinfoActivity.class);
                // List positions here are offset by one, so position 1 maps to index 0 of
                // mAgencyList. AgencyinfoActivity reads the id back from the "id" extra.
                intent.putExtra("id", mAgencyList.get(position - 1).id);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Stops when the next index would reach total. For example, index 0 with total 3 requests
        // index=1, while index 2 with total 3 sends no request and shows "no more data".
        if (pagination.index + 1 >= pagination.total) {
            handler.sendEmptyMessage(LOAD_NOMORE_DATA);
            return;
        }
        String url = "${webroot}/GXEx.AppServer/service/NoncertPartnerQuery.action?verb=list&target=queryNoncertRequest&index="
            + (pagination.index + 1) + "&size=20";
        RequestCenter.sendRequestwithPOST(url, postData, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult cilentResult) {
                if (cilentResult.isSuccess()) {
                    // The page is appended without clearing, so earlier pages stay in the list.
                    ArrayList<AgencyInqire> list = new Gson().fromJson(cilentResult.getParams().get("list"), typeOfInquire);
                    if (!list.isEmpty()) {
                        mAgencyList.addAll(list);
                    }
                    // Pagination is replaced so that the next pull-up asks for the page after this
                    // one.
                    pagination = new Gson().fromJson(cilentResult.getParams().get("pagination"), typeOfPagination);
                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(final ClientResult finalResult) {
                // The toast is posted to the UI thread, and the failure message then stops the
                // refresh indicator.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AgencyBusinessInquiryActivity.this, finalResult.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agencyBack:
                finish();
                break;
            case R.id.btn_query:
                // The dialog is shown before requestData runs; requestData dismisses it itself
                // when all the inputs are empty.
                dialogShow();
                requestData();
                break;
        }
    }

    private void dialogShow() {
        // A new dialog is created for each query and stored in mDialog, which the handler later
        // dismisses.
        mDialog = new ProgressDialog(AgencyBusinessInquiryActivity.this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("正在查询数据,请稍后");
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void requestData() {
        // A fresh params object for each query, so a field cleared since the last query is not
        // sent again.
        postData = new RequestParams();
        // Counts the empty inputs. For example, with only the ID number filled the count ends at 3
        // and the request goes ahead; with nothing filled it reaches 4.
        int emptyCount = 0;
        if (!TextUtils.isEmpty(agencyName.getText().toString())) {
            postData.put("varNoncertObject", agencyName.getText().toString());
            emptyCount = 0;
        } else {
            emptyCount++;
        }
        if (!TextUtils.isEmpty(IDnumber.getText().toString())) {
            postData.put("varIdNumber", IDnumber.getText().toString());
        } else {
            emptyCount++;
        }
        if (!TextUtils.isEmpty(agencyBizId.getText().toString())) {
            postData.put("varCertAcceptNo2", agencyBizId.getText().toString());
        } else {
            emptyCount++;
        }
        if (!TextUtils.isEmpty(ETagencySituated.getText().toString())) {
            postData.put("varUnderlying", ETagencySituated.getText().toString());
        } else {
            emptyCount++;
        }
        // With all four inputs empty, no request is sent: the dialog is closed and the handler
        // shows the hint.
        if (emptyCount == 4) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            handler.sendEmptyMessage(QUERY_DATA_EMPTY);
            return;
        }
        // Always index 0, so each new query starts again from the first page.
        String url = "${webroot}/GXEx.AppServer/service/NoncertPartnerQuery.action?verb=list&target=queryNoncertRequest&index=0&size=20";
        RequestCenter.sendRequestwithPOST(url, postData, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult cilentResult) {
                if (cilentResult.isSuccess()) {
                    ArrayList<AgencyInqire> list = new Gson().fromJson(cilentResult.getParams().get("list"), typeOfInquire);
                    pagination = new Gson().fromJson(cilentResult.getParams().get("pagination"), typeOfPagination);
                    // The list is cleared and refilled rather than replaced, so the adapter's
                    // reference to it stays valid.
                    mAgencyList.clear();
                    if (!list.isEmpty()) {
                        mAgencyList.addAll(list);
                    }
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else handler.sendEmptyMessage(LOAD_DATA_FAILED);

            }

            @Override
            public void onFailure(final ClientResult finalResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AgencyBusinessInquiryActivity.this, finalResult.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

}
