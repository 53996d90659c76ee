/*
 * Shows one case state's records as a pull-to-refresh list, loaded page by page from a list
 * endpoint filtered by category, state and, optionally, year and month. A pull-down sets index to
 * 0 and replaces the rows. A pull-up increments index and appends the next page. The network
 * callbacks only change arrayListThirdSendEntity and index, then post a message code to handler.
 * The handler, in turn, closes the refresh indicator and creates or notifies the adapter. The
 * first load is started by a REFRESH_DATA message posted with a delay once the view has been
 * built.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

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
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.ThirdSendEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.ThirdParty.adapter.QueryPageInfoAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class QueryPageInfoFragment extends BaseFragment {

    /**
     * Rebuilt before every request from type, category, index and UrlTime.
     */
    private String url;
    private View view;
    private PullToRefreshListView meduationListView;
    private QueryPageInfoAdapter adapter;
    /**
     * This list object is never reassigned: loads clear it or append to it in place and then
     * notify the adapter.
     */
    private ArrayList<ThirdSendEntity> arrayListThirdSendEntity = new ArrayList<>();

    /**
     * These must equal the state codes QueryPageActivity passes as type, because each request
     * picks its varState filter by comparing against them.
     */
    private int ALL = 0x06;//查全部
    private int PENDING = 0x07;//待受理
    private int ACCRPTED = 0x08;//已受理
    private int ALREADY = 0x09;//已结案
    private int END = 0x0a;//已终止

    /**
     * Stays -1 only when there are no arguments at all. If the "title" key is missing, getInt
     * returns 0.
     */
    private int category = -1;
    //分页加载所有调解信息数据
    private int index;
    /**
     * Row count saved just before a load-more request and passed to scrollTo once the request
     * succeeds.
     */
    private int lastPosition;
    private String UrlTime = null;
    private int year;
    private int month = 0;
    private ArrayList<ThirdSendEntity> temporary = new ArrayList<>();
    /**
     * Message codes handled by handler; the network callbacks act on the list view only through
     * these messages.
     */
    private final int REFRESH_DATA = 0;//刷新数据
    private final int LOAD_DATA_FAILED = 1;//加载数据失败
    private final int LOAD_DATA_SUCCESS = 2;//加载数据成功
    private final int QUERY_DATA_EMPTY = 3;//网络获取数据为空
    private final int LOAD_MORE_DATA = 4;//加载更多数据

    /**
     * Holds one of the five state codes, taken from the constructor or from the "type" argument.
     */
    private int type = -1; //   ALL  PENDING  ACCRPTED  ALREADY  END

    /**
     * Used by the system when it recreates the fragment; type, year and month then come from the
     * arguments.
     */
    public QueryPageInfoFragment() {
    }

                         public QueryPageInfoFragment(int type, int year, int month) {
        // Keeps the values in fields and also writes them to the arguments. This way, an instance
        // rebuilt by the system through the empty constructor gets the same type, year and month
        // in onCreateView.
        this.type = type;
        this.year = year;
        this.month = month;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putInt("year", year);
        arguments.putInt("month", month);
        setArguments(arguments);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                // setRefreshing drives the same refresh as a manual pull-down, so this is how the
                // first load starts.
                meduationListView.setRefreshing();//自动刷新页面
            } else if (msg.what == LOAD_DATA_FAILED) {
                // Only closes the indicator; the rows already shown are kept.
                meduationListView.onRefreshComplete();//关闭刷新界面
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                meduationListView.onRefreshComplete();//关闭刷新界面
                // The adapter is created on the first successful load (or load-more); later loads
                // just notify it.
                if (adapter == null) {
                    adapter = new QueryPageInfoAdapter(getActivity(), arrayListThirdSendEntity);
                    meduationListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                meduationListView.onRefreshComplete();
                // Creates the adapter if no first load has succeeded yet.
                if (adapter == null) {
                    adapter = new QueryPageInfoAdapter(getActivity(), arrayListThirdSendEntity);
                    meduationListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    meduationListView.scrollTo(0, lastPosition);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meduation, container, false);
        // Arguments take priority over the constructor values. For type, year and month, a missing
        // key falls back to the current field value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt("title");
            type = bundle.getInt("type", type);
            year = bundle.getInt("year", year);
            month = bundle.getInt("month", month);
        }
        bandingViews();
        return view;
    }

    private void bandingViews() {
        meduationListView = view.findViewById(R.id.meduationListView);
        // BOTH enables both directions: pull-down reloads the first page, and pull-up fetches the
        // next one.
        meduationListView.setMode(PullToRefreshBase.Mode.BOTH);
        meduationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 0;
                requestData(category);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                index++;
                // Read before the request starts, so it is the row count from before the new page
                // is appended.
                lastPosition = arrayListThirdSendEntity.size();
                requestMoveData(category);
            }
        });
        // The delayed post runs on the main thread after onCreateView has returned the inflated
        // view.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 200);
    }

    /**
     * 分页加载数据，加载子页面数据
     *
     * @param category
     */
    private void requestMoveData(int category) {
        // Both values must be nonzero to filter by time. If a year is set but month is 0, no year
        // or month parameter is sent at all.
        if (year != 0 && month != 0) {
            UrlTime = "&year=" + year + "&month=" + month;
        } else {
            UrlTime = "";
        }
        // Only the varState parameter differs between types: none for ALL, 0 for PENDING, 1 for
        // ACCRPTED, 2 for ALREADY and 9 for END. For example, type PENDING with category 2 and
        // index 1 gives "...&varCategory=2&index=1&varState=0" followed by UrlTime. The page size
        // is fixed at 100.
        if (ALL == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + UrlTime;
        }
        if (PENDING == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=0" + UrlTime;
        }
        if (ACCRPTED == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=1" + UrlTime;
        }
        if (ALREADY == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=2" + UrlTime;
        }
        if (END == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=9" + UrlTime;
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {

            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<ThirdSendEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The page is parsed from the "list" entry of the response params into
                    // ThirdSendEntity objects.
                    temporary = gson.fromJson(clientResult.getParams().get("list"), type);
                    if (temporary.size() > 0) {
                        arrayListThirdSendEntity.addAll(temporary);
                    }
                    // Sent even when the page is empty, so the indicator closes either way.
                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
                    // The failed page is asked for again by the next pull-up.
                    index--;
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                // Same rollback as for a rejected response.
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * 加载数据，加载子页面数据
     *
     * @param category
     */
    private void requestData(int category) {
        // Builds the URL exactly as requestMoveData does, so any change to the query parameters
        // has to be made in both methods.
        if (year != 0 && month != 0) {
            UrlTime = "&year=" + year + "&month=" + month;
        } else {
            UrlTime = "";
        }
        if (ALL == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + UrlTime;
        }
        if (PENDING == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=0" + UrlTime;
        }
        if (ACCRPTED == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=1" + UrlTime;
        }
        if (ALREADY == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=2" + UrlTime;
        }
        if (END == type) {
            url = "${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=justiceAssistCases&size=100&varCategory="
                    + category + "&index=" + index + "&varState=9" + UrlTime;
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {

            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<ThirdSendEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(clientResult.getParams().get("list"), type);
                    // The rows are cleared only after a successful response has been parsed, so a
                    // failed reload keeps the rows already on screen.
                    if (arrayListThirdSendEntity.size() > 0) {
                        arrayListThirdSendEntity.clear();
                    }

                    if (temporary.size() > 0) {
                        arrayListThirdSendEntity.addAll(temporary);
                    }
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else {
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                // No rollback of index is needed here, because every pull-down sets it back to 0
                // before calling.
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

}
