/*
 * Shows one of two server-side lists in a pull-to-refresh list, chosen by an int type kept in the
 * fragment arguments: 1 loads the myOfflineBusinesses target and any other value loads
 * myCopyReApply. Pulling down resets the page index and replaces the shared entity list with that
 * page. Pulling up advances the index and appends the next page of up to 20 entries. Each request
 * callback posts a message code to the handler, which ends the refresh indicator and creates or
 * notifies the adapter that reads the shared list. The first load starts 500 ms after the views
 * are set up, through a delayed REFRESH_DATA message.
 */
package com.lorlemex.gxexapp.ui.CopyToReissue;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.myOfflineBusinessesEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.CopyToReissue.adapter.copyToReissueAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CopyFragment extends BaseFragment {

    private PullToRefreshListView copyReissueListView;

    private copyToReissueAdapter adapter;
    /**
     * Entry count held just before a load-more request; after the new page is appended, the
     * handler passes it to scrollTo as the vertical offset.
     */
    private int lastPosition;
    private FrameLayout copyLayout;
    private ImageView nullImageView;
    private View view;

    /**
     * 1 (All) selects the offline-business requests and any other value the re-apply record
     * requests; the same value is also handed to the adapter.
     */
    private int type;
    private int All = 1;
    private int RECORD = 2;

    /**
     * Message codes the request callbacks post to the handler; the handler compares msg.what
     * against them, so they must stay distinct.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;

    /**
     * The system recreates the fragment through this constructor; the type comes back from the
     * arguments.
     */
    public CopyFragment() {
    }

    /**
     * The type also goes into the arguments so that onCreate reads it the same way whether this
     * constructor ran or the system rebuilt the fragment.
     */
    public CopyFragment(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * The adapter is built over this same instance, so later loads must clear or append in place
     * and then notify, never reassign the field.
     */
    private ArrayList<myOfflineBusinessesEntity> mMyOfflineBusinessesEntities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_copy, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        copyReissueListView = (PullToRefreshListView) view.findViewById(R.id.copyReissueListView);
        // BOTH enables the header (pull down, refresh) and the footer (pull up, load more); the
        // proxies below label the header with (true, false) and the footer with (false, true).
        copyReissueListView.setMode(PullToRefreshBase.Mode.BOTH);
        copyReissueListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        copyReissueListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        copyReissueListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        copyReissueListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        copyReissueListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        copyReissueListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        copyLayout = (FrameLayout) view.findViewById(R.id.copyLayout);
        nullImageView = (ImageView) view.findViewById(R.id.nullImageView);


        copyReissueListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always starts over at page 0; for example, after two load-mores index
                // is 2, and a pull-down sends index=0 again.
                index = 0;
                if (All == type) {
                    getAllData();
                } else {
                    getReordData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is raised before the request, so the first pull-up after a refresh
                // asks for index=1.
                index++;
                if (mMyOfflineBusinessesEntities != null) {
                    lastPosition = mMyOfflineBusinessesEntities.size();
                    if (All == type) {
                        getMoveAllData();
                    } else {
                        getMoveReordData();
                    }
                }
            }
        });

        // setRefreshing in the handler drives the same refresh listener as a manual pull-down, so
        // the first page loads without user action.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
    }

    /**
     * Zero-based page number appended to every request, which asks for pages of size 20.
     */
    private int index = 0;

    /**
     * Replaces the list with the page at the current index; an empty page turns the layout white
     * and shows the empty-state image.
     */
    private void getAllData() {

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myOfflineBusinesses&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {

                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<myOfflineBusinessesEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The old entries are dropped before the new page is added, so a refresh never
                    // mixes pages.
                    if (mMyOfflineBusinessesEntities.size() > 0) {
                        mMyOfflineBusinessesEntities.clear();
                    }
                    ArrayList myOfflineBusinessesEntityList = gson.fromJson(clientResult.getParams().get("list"), type);

                    // A reply without a list is an empty page.
                    if (myOfflineBusinessesEntityList != null && myOfflineBusinessesEntityList.size() > 0) {
                        mMyOfflineBusinessesEntities.addAll(myOfflineBusinessesEntityList);
                    } else {
                        copyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        nullImageView.setVisibility(View.VISIBLE);
                    }

                    // Success is posted for an empty page too, so the refresh indicator still
                    // stops and the adapter is still created.
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else {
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
     * Appends the page at the current index without clearing; an empty page adds nothing, and the
     * loading footer is still closed.
     */
    private void getMoveAllData() {

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myOfflineBusinesses&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {

                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<myOfflineBusinessesEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList myOfflineBusinessesEntityList = gson.fromJson(clientResult.getParams().get("list"), type);

                    if (myOfflineBusinessesEntityList != null && myOfflineBusinessesEntityList.size() > 0) {
                        mMyOfflineBusinessesEntities.addAll(myOfflineBusinessesEntityList);
                    }

                    handler.sendEmptyMessage(LOAD_MORE_DATA);
                } else {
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
     * Same replace-on-refresh flow for the myCopyReApply target, except that a reply with no
     * "list" entry is reported as a failure, not as an empty page.
     */
    private void getReordData() {

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCopyReApply&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {

                if (clientResult.isSuccess()) {
                    if (clientResult.getParams().get("list") != null) {
                        Type type = new TypeToken<ArrayList<myOfflineBusinessesEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList myOfflineBusinessesEntityList = gson.fromJson(clientResult.getParams().get("list"), type);

                        if (mMyOfflineBusinessesEntities.size() > 0) {
                            mMyOfflineBusinessesEntities.clear();
                        }

                        // This size check assumes Gson returned a list, which the preceding "list"
                        // null check is meant to ensure.
                        if (myOfflineBusinessesEntityList.size() > 0) {
                            mMyOfflineBusinessesEntities.addAll(myOfflineBusinessesEntityList);
                        } else {
                            copyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            nullImageView.setVisibility(View.VISIBLE);
                        }

                        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);

                    }
                } else {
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
     * Append variant for the myCopyReApply target; a missing "list" entry posts LOAD_DATA_FAILED,
     * which only stops the indicator.
     */
    private void getMoveReordData() {

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCopyReApply&size=20&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {

                if (clientResult.isSuccess()) {
                    if (clientResult.getParams().get("list") != null) {
                        Type type = new TypeToken<ArrayList<myOfflineBusinessesEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList myOfflineBusinessesEntityList = gson.fromJson(clientResult.getParams().get("list"), type);

                        if (myOfflineBusinessesEntityList.size() > 0) {
                            mMyOfflineBusinessesEntities.addAll(myOfflineBusinessesEntityList);
                        }

                        handler.sendEmptyMessage(LOAD_MORE_DATA);
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);

                    }
                } else {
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
     * Created when the fragment is constructed, so messages are handled on that thread's looper,
     * where every list and view update here takes place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                copyReissueListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                // Failure only stops the indicator; the list and adapter keep whatever they showed
                // before.
                copyReissueListView.onRefreshComplete();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                copyReissueListView.onRefreshComplete();
                // The adapter is created on the first successful load and bound to the shared list
                // and type; later loads only notify it.
                if (adapter == null) {
                    adapter = new copyToReissueAdapter(getActivity(), mMyOfflineBusinessesEntities, type);
                    copyReissueListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                // Load-more results act only once an adapter exists, that is, after at least one
                // successful first-page load.
                if (adapter != null) {
                    copyReissueListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    copyReissueListView.scrollTo(0, lastPosition);
                }
            }

        }
    };


}
