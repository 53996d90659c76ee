/*
 * Shows the signed-in user's bills in a pull-to-refresh list, filtered by an order type and a pay
 * state passed in through the fragment arguments. onCreateView wires the list so that a pull-down
 * reloads the first page through loadBills and a pull-up fetches the next page through
 * loadMoreBills. Both loaders send the same GET request and replace the shared pagination with the
 * one the server returns. All their callbacks post a message to mHandler to stop the refresh
 * indicator. onResume posts a delayed request to put the list into the refreshing state while
 * nothing has been loaded yet.
 */
package com.lorlemex.gxexapp.ui.MyBill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.Pagination;
import com.lorlemex.gxexapp.entity.PaymentEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.MyBillAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyBillFragment extends BaseFragment {

    /**
     * Message codes for mHandler. REFRESH_DATA puts the list into the refreshing state, and
     * REFRESH_COMPLISHED ends the pull indicator, so every load callback finishes by posting it.
     */
    private static final int REFRESH_DATA = 99;
    private static final int REFRESH_COMPLISHED = 100;

    private String varOrderType;
    private String varPayState;
    private final Type typeOfPaymentEntityList = new TypeToken<ArrayList<PaymentEntity>>() {
    }.getType();

    /**
     * Starts at page index 0 with size 10. The refresh listener changes index before each request,
     * and each successful reply swaps the whole object for the server's pagination, so the next
     * request uses whatever index and size the server returned.
     */
    private Pagination pagination = Pagination.build(0, 10);
    private ImageView nullImageView;
    private PullToRefreshListView myBillListView;
    /**
     * Stays null until the first successful loadBills, and onResume reads null as "nothing loaded
     * yet".
     */
    private ArrayList<PaymentEntity> listOfBills = null;
    private MyBillAdapter adapter;


    /**
     * Used by the system when it rebuilds the fragment; the filters come back from the arguments.
     */
    public MyBillFragment() {
    }

    /**
     * These two filters are sent unchanged with every list request. They are kept in the
     * arguments, so they survive the fragment being rebuilt.
     */
    public MyBillFragment(String varOrderType, String varPayState) {
        Bundle args = new Bundle();
        args.putString("varOrderType", varOrderType);
        args.putString("varPayState", varPayState);
        setArguments(args);
    }


    /**
     * Runs on the thread that created the fragment, so the load callbacks change the list's
     * refresh state through messages instead of calling it directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLISHED:
                    // 拉动 完成
                    myBillListView.onRefreshComplete();
                    break;
                case REFRESH_DATA:
                    myBillListView.setRefreshing();
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only certified users get the automatic refresh, and only once, because listOfBills stops
        // being null after a successful first load. The 500 ms delay posts the request instead of
        // running it inside onResume itself.
        if (SessionManager.getInstance().getCurrentUser().isCertifited() && listOfBills == null) {
            mHandler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mybill_fragment, container, false);
        varOrderType = getArguments().getString("varOrderType");
        varPayState = getArguments().getString("varPayState");
        nullImageView = (ImageView) view.findViewById(R.id.nullImageView);
        myBillListView = (PullToRefreshListView) view.findViewById(R.id.myBillListView);
        // BOTH turns on pull-down (reload from the first page) and pull-up (append the next page).
        myBillListView.setMode(PullToRefreshBase.Mode.BOTH);
        myBillListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉
                if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    // Resetting to 0 makes loadBills fetch the first page again. Uncertified users
                    // get no request, only a stopped indicator.
                    pagination.index = 0;
                    loadBills();
                } else {
                    myBillListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉
                if (pagination.noMorePages()) {
                    myBillListView.onRefreshComplete();
                } else {
                    // The index is raised before the request. For example, after the first page it
                    // goes from 0 to 1 and the request carries index=1, size=10, and
                    // loadMoreBills' onFailure lowers it back to 0.
                    pagination.index++;
                    loadMoreBills();
                }
            }
        });
        return view;
    }


    // 加载订单数据
    private void loadBills() {

        // Every parameter is sent as a string: the two filters, the current user's id, and the
        // page index and size.
        RequestParams params = new RequestParams();
        params.put("varOrderType", this.varOrderType)
                .put("varPayState", this.varPayState)
                .put("varWebUserId", SessionManager.getInstance().getCurrentUser().id)
                .put("index", String.valueOf(pagination.index))
                .put("size", String.valueOf(pagination.size));

        String url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=listUserOrder";

        RequestCenter.sendRequestWithGET(url, params, new DisposeDataListener() {

            @Override
            public void onSuccess(ClientResult clientResult) {
                // A reply that arrives after the screen is gone has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }
                if (clientResult.isSuccess()) {
                    pagination = clientResult.getPagination();
                    Gson gson = new Gson();
                    // The list is replaced rather than extended, and a new adapter is built, so a
                    // pull-down throws away any pages appended by loadMoreBills.
                    listOfBills = gson.fromJson(clientResult.getParams().get("list"), typeOfPaymentEntityList);
                    // An empty first page hides the list and shows nullImageView in its place.
                    if (listOfBills.size() == 0) {
                        myBillListView.setVisibility(View.GONE);
                        nullImageView.setVisibility(View.VISIBLE);
                    } else {
                        myBillListView.setVisibility(View.VISIBLE);
                        nullImageView.setVisibility(View.GONE);
                    }
                    adapter = new MyBillAdapter(getActivity(), listOfBills);
                    myBillListView.setAdapter(adapter);
                    mHandler.sendEmptyMessage(REFRESH_COMPLISHED);
                } else {
                    // A reply the server marks as unsuccessful goes down the same toast-and-stop
                    // path as a transport failure.
                    onFailure(clientResult);
                }

            }

            @Override
            public void onFailure(ClientResult clientResult) {
                Toast.makeText(BaseApplication.getContext(), clientResult.toString(), Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(REFRESH_COMPLISHED);
            }
        });


    }


    // 加载更多
    private void loadMoreBills() {


        RequestParams params = new RequestParams();
        params.put("varOrderType", this.varOrderType)
                .put("varPayState", this.varPayState)
                .put("varWebUserId", SessionManager.getInstance().getCurrentUser().id)
                .put("index", String.valueOf(pagination.index))
                .put("size", String.valueOf(pagination.size));

        String url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=listUserOrder";

        RequestCenter.sendRequestWithGET(url, params, new DisposeDataListener() {

            @Override
            public void onSuccess(ClientResult clientResult) {

                if (clientResult.isSuccess()) {
                    pagination = clientResult.getPagination();
                    Gson gson = new Gson();
                    // The new page is appended to the adapter that loadBills created, so a
                    // successful first load must come before any load-more.
                    adapter.appendMoreData(gson.fromJson(clientResult.getParams().get("list"), typeOfPaymentEntityList));
                    // Whether the list or the empty image is shown depends on listOfBills, not on
                    // the page that just arrived.
                    if (listOfBills.isEmpty()) {
                        myBillListView.setVisibility(View.GONE);
                        nullImageView.setVisibility(View.VISIBLE);
                    } else {
                        myBillListView.setVisibility(View.VISIBLE);
                        nullImageView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessage(REFRESH_COMPLISHED);
                } else {
                    onFailure(clientResult);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                // The page was not loaded, so the next pull-up asks for it again.
                pagination.index--;
                Toast.makeText(BaseApplication.getContext(), clientResult.toString(), Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(REFRESH_COMPLISHED);
            }
        });
    }

}
