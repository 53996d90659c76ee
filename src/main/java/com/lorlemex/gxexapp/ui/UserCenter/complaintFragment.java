/*
 * Shows a pull-to-refresh list of the user's complaints, filtered by the title passed in, and
 * pages through them 20 rows at a time. Pulling down sets index to 0 and requestData replaces the
 * list; pulling up raises index and requestMoveData appends the next page. Both requests report
 * through DisposeDataListener by posting a message code to handler, which ends the refresh and
 * either creates the adapter on the first success or notifies it. mGetMyComplaintEntities is the
 * one list the adapter gets and is only cleared and appended to, never reassigned.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.getMyComplaintEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.getMyComplaintAdapter;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class complaintFragment extends BaseFragment {
    private ArrayList<getMyComplaintEntity> mGetMyComplaintEntities = new ArrayList<>();
    private ArrayList<getMyComplaintEntity> temporary = new ArrayList<>();
    private getMyComplaintAdapter adapter;
    private PullToRefreshListView complaintListView;
    /**
     * Zero-based page number sent as the index parameter: after the first page and two pull-ups it
     * is 2.
     */
    private int index;
    private View view;
    private String title;
    /**
     * Row count just before a pull-up, used to scroll to the first appended row; with 20 rows
     * loaded it is 20 and the selection set is 21.
     */
    private int lastPosition;

    /**
     * Message codes for handler, sent as empty messages so only msg.what matters.
     */
    private final int REFRESH_DATA = 0x00;
    private final int LOAD_DATA_FAILED = 0x01;
    private final int LOAD_DATA_SUCCESS = 0x02;
    private final int QUERY_DATA_EMPTY = 0x03;
    private final int LOAD_MORE_DATA = 0x04;

    /**
     * The empty constructor lets the system recreate the fragment; title then comes back from the
     * saved arguments in onCreate.
     */
    public complaintFragment() {

    }

    public complaintFragment(String title) {
        // Kept in the arguments, so a fragment the system recreates keeps its title.
        Bundle args = new Bundle();
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_complaint, container, false);
        bandingViews();
        return view;

    }

    private void bandingViews() {
        complaintListView = view.findViewById(R.id.complaintListView);
        // BOTH enables the pull-down and pull-up gestures that drive the two listener methods
        // below.
        complaintListView.setMode(PullToRefreshBase.Mode.BOTH);
        complaintListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                index = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新
                index++;
                lastPosition = mGetMyComplaintEntities.size();
                requestMoveData();
            }
        });

        // The first load goes through handler: 200 ms after the views are bound, REFRESH_DATA puts
        // the list into its refreshing state.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 200);
    }

    /**
     * Every list and adapter update passes through here; the handler is built on the main thread,
     * so these run on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                complaintListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                complaintListView.onRefreshComplete();//刷新失败

            } else if (msg.what == LOAD_DATA_SUCCESS) {//刷新成功
                complaintListView.onRefreshComplete();
                // The adapter is created once, with the list object that is later cleared and
                // extended, so later successes only notify it.
                if (adapter == null) {
                    adapter = new getMyComplaintAdapter(BaseApplication.getContext(), mGetMyComplaintEntities, title);
                    complaintListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else if (msg.what == LOAD_MORE_DATA) {
                if (adapter != null) {//更新数据
                    complaintListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    // The first new row sits after the lastPosition rows before it and the header.
                    complaintListView.getRefreshableView().setSelection(lastPosition + 1);
                } else {
                    // No first page was shown yet: the rows show as after a first load.
                    sendEmptyMessage(LOAD_DATA_SUCCESS);
                }
            }
        }
    };

    /**
     * Requests page index with the same title filter as requestData and appends its rows; an empty
     * page adds nothing but still posts LOAD_MORE_DATA, which ends the pull-up.
     */
    private void requestMoveData() {
        String urlALL = null;
        // The title picks the filter: "全部" sends no state parameter, "待受理" adds varState=0 and
        // "已受理" adds varState=1.
        if ("全部".equals(title)) {
            urlALL = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index;
        }
        String urlWaiting = "待受理".equals(title) ? "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index + "&varState=0" : urlALL;
        String url = "已受理".equals(title) ? "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index + "&varState=1" : urlWaiting;
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    Type type = new TypeToken<ArrayList<getMyComplaintEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(result.getParams().get("list"), type);
                    if (temporary.size() > 0) {
                        // temporary is replaced on every response, and only its entries are copied into
                        // the shown list.
                        mGetMyComplaintEntities.addAll(temporary);
                    }
                    LogCat.e("" + mGetMyComplaintEntities.size());
                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
                    // The page was not loaded, so the next pull-up asks for it again.
                    index--;
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // A network failure undoes the increment the same way as an unsuccessful result.
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }


    /**
     * Loads page index, 0 after a pull-down, and replaces the whole list with it, so an empty
     * first page leaves the list empty.
     */
    private void requestData() {
        String urlAL = null;
        if ("全部".equals(title)) {
            urlAL = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index;
        }
        String urlWaiting = "待受理".equals(title) ? "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index + "&varState=0" : urlAL;
        String url = "已受理".equals(title) ? "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myComplaint&size=20&index=" + index + "&varState=1" : urlWaiting;
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    Type type = new TypeToken<ArrayList<getMyComplaintEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The old rows are dropped before parsing, even when the new page turns out to
                    // be empty.
                    if (mGetMyComplaintEntities.size() > 0) {
                        mGetMyComplaintEntities.clear();
                    }
                    temporary = gson.fromJson(result.getParams().get("list"), type);
                    if (temporary.size() > 0) {
                        mGetMyComplaintEntities.addAll(temporary);
                    }
                    LogCat.e("" + mGetMyComplaintEntities.size());
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else {
                    // A refresh the server rejects keeps the rows already shown and only ends the
                    // refreshing state.
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }


}
