/*
 * Shows a paged, pull-to-refresh list of inquiry records for one of three kinds (Notary, Agency,
 * MyBooking), filtered by a query state fixed at construction. Pulling down resets the page index
 * and sends a first-page request, whose success callback replaces the shared list through
 * entityFromJson. Pulling up raises the index and sends a next-page request, whose success
 * callback appends through moveEntityFromJson. Callbacks never touch the adapter directly: they
 * post message codes to the handler, which ends the spinner and then creates or notifies
 * InquiryFragmentAdapter or MyBookingAdapter, both bound to the same mInquiryEntityList. Booking
 * rows call back here to cancel a booking or open the map check-in screen, and either outcome can
 * trigger a reload through REFRESH_DATA.
 */
package com.lorlemex.gxexapp.ui.Inquiry;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.InquiryEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Auction.AMapActivity;
import com.lorlemex.gxexapp.ui.Inquiry.adapter.InquiryFragmentAdapter;
import com.lorlemex.gxexapp.ui.Inquiry.adapter.MyBookingAdapter;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InquiryFragment extends BaseFragment implements MyBookingAdapter.IBookingAdapterCallback {

    /**
     * Each list URL ends in "index=", so callers append the page number directly, then optionally
     * a "&varState=" filter; the page size is fixed at 20 in the query string.
     */
    private static final String MY_BUSINESSES = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myBusinesses&size=20&index=";
    private static final String MY_COMMISSION_BUSINESSES = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCommissionBusinesses&size=20&index=";
    private static final String MY_BOOKING = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myBooking&size=20&index=";
    /**
     * Cancel endpoint, sent as a POST whose only parameter is the booking id.
     */
    private static final String CANCEL_USER_BOOKING_ORDER = "${webroot}/GXEx.AppServer/service/UserBookingOrder.action?verb=put&target=cancelUserBookingOrder";

    private View view;
    private FrameLayout inquiryLayout;
    private ImageView nullImageView;
    private PullToRefreshListView mListView;
    private InquiryFragmentAdapter inquiryFragmentAdapter;
    /**
     * Message codes posted to the handler; network callbacks use them so that the list view and
     * adapters are only changed inside handleMessage.
     */
    private final int REFRESH_DATA = 0;// 刷新数据
    private final int LOAD_DATA_FAILED = 1;// 加载失败
    private final int LOAD_DATA_SUCCESS = 2;// 加载成功
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;
    private final int LOAD_BOOKDATA_SUCCESS = 5;
    private final int LOAD_MOERBOOKDATA_DATA = 6;
    /**
     * Page number sent to the server; pull-down resets it to 0 and each pull-up adds one (taken
     * back when that page fails).
     */
    private int index = 0;//索引

    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mlocationClient;
    /**
     * Compared against queryState to pick the varState filter, which differs per kind: for example
     * ALREADY becomes "certed" for own businesses, "end" for commission businesses and "3" for
     * bookings.
     */
    private int ALL = 1;         // 全部
    private int AWAIT = 2;       // 待执行
    private int DOING = 3;       // 进行中
    private int ALREADY = 4;     //已完结
    private int REJECT = 5;      //执行失败

    /**
     * Both values are fixed by the constructor; inquiryType picks the endpoint and adapter, and
     * queryState picks the varState filter.
     */
    private final int queryState;
    private final InquiryActivity.InquiryType inquiryType;
    /**
     * The one list object handed to whichever adapter is created, so it is cleared and refilled in
     * place and never reassigned; adapter callbacks index into it by row position.
     */
    private ArrayList<InquiryEntity> mInquiryEntityList = new ArrayList<>();

    /**
     * Holds the last parsed page and is replaced by every parse.
     */
    private ArrayList<InquiryEntity> temporary = new ArrayList<>();

    /**
     * All adapter creation and notifyDataSetChanged calls happen here, on the thread whose looper
     * the handler was created with.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                // setRefreshing shows the header spinner, and the pull-to-refresh library then
                // calls onPullDownToRefresh, so this message reloads page 0.
                mListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                mListView.onRefreshComplete();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                mListView.onRefreshComplete();
                if (inquiryFragmentAdapter == null) {
                    inquiryFragmentAdapter = new InquiryFragmentAdapter(getActivity(), inquiryType, mInquiryEntityList, getActivity());
                    mListView.setAdapter(inquiryFragmentAdapter);
                } else {
                    inquiryFragmentAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                // A page appended before any first load has no adapter to notify, so it builds
                // the adapter as a first load does.
                if (inquiryFragmentAdapter != null) {
                    mListView.onRefreshComplete();
                    inquiryFragmentAdapter.notifyDataSetChanged();
                    // lastPosition is the item count before the new page was appended, so the
                    // first new row is brought to the top (after the list's header).
                    ListView rows = mListView.getRefreshableView();
                    rows.setSelection(rows.getHeaderViewsCount() + lastPosition);
                } else {
                    sendEmptyMessage(LOAD_DATA_SUCCESS);
                }
            } else if (msg.what == LOAD_BOOKDATA_SUCCESS) {
                mListView.onRefreshComplete();
                if (bookingAdapter == null) {
                    bookingAdapter = new MyBookingAdapter(getActivity(), InquiryFragment.this.mInquiryEntityList, queryState, InquiryFragment.this);
                    mListView.setAdapter(bookingAdapter);
                } else {
                    bookingAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MOERBOOKDATA_DATA) {
                if (bookingAdapter != null) {
                    mListView.onRefreshComplete();
                    bookingAdapter.notifyDataSetChanged();
                    ListView rows = mListView.getRefreshableView();
                    rows.setSelection(rows.getHeaderViewsCount() + lastPosition);
                } else {
                    sendEmptyMessage(LOAD_BOOKDATA_SUCCESS);
                }
            }
        }
    };

    /**
     * Set on each pull-up to the row count before the new page; for example with 20 rows loaded, a
     * pull-up sets it to 20 and index to 1, and after the next 20 rows arrive the selection jumps
     * to the header count plus 20, the first new row.
     */
    private int lastPosition;
    private AlertDialog.Builder dialog;
    private MyBookingAdapter bookingAdapter;


    /**
     * The fragment is built with its kind and filter passed in directly rather than through
     * arguments.
     */
    public InquiryFragment(InquiryActivity.InquiryType inquiryType, int queryState) {
        this.queryState = queryState;
        this.inquiryType = inquiryType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inquiry, container, false);
        // Views are bound here, before the fragment is shown; onResume and the handler rely on
        // mListView being set.
        bandingViews();
        return view;
    }

    /**
     * 绑定视图
     */
    private void bandingViews() {
        inquiryLayout = view.findViewById(R.id.inquiryLayout);
        nullImageView = view.findViewById(R.id.nullImageView);
        // An uncertified user sees the empty image on a white background at once, without any
        // request being sent.
        if (!SessionManager.getInstance().getCurrentUser().isCertifited()) {
            nullImageView.setVisibility(View.VISIBLE);
            inquiryLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        mListView = view.findViewById(R.id.inquiryListView);
        // BOTH enables pull-down (reload page 0) and pull-up (next page) on the same list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    mListView.onRefreshComplete();
                }
                // The first-page request replaces the list, so the index must start again at 0 for
                // the following pull-up to ask for page 1.
                index = 0;
                if (inquiryType == InquiryActivity.InquiryType.Notary) {
                    requestDataForMyBusinesses();
                } else if (inquiryType == InquiryActivity.InquiryType.Agency) {
                    requestDataForMyCommissionBusinesses();
                } else if (inquiryType == InquiryActivity.InquiryType.MyBooking) {
                    requestDataForMyBooking();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!SessionManager.getInstance().getCurrentUser().isCertifited()) {
                    mListView.onRefreshComplete();
                }
                // The index is raised before the request is sent, so the request asks for the next
                // page; a failed or refused request lowers it again, so the next pull asks for the
                // same page.
                index++;
                // Recorded before the request, because the append later changes the list size.
                lastPosition = mInquiryEntityList.size();
                if (inquiryType == InquiryActivity.InquiryType.Notary) {
                    requestMoreDataForMyBusinesses();
                } else if (inquiryType == InquiryActivity.InquiryType.Agency) {
                    requestMoreDataForMyCommissionBusinesses();
                } else if (inquiryType == InquiryActivity.InquiryType.MyBooking) {
                    requestMoreDataForMyBooking();
                }
            }
        });
    }

    /**
     * 请求更多数据（委托业务）
     */
    private void requestMoreDataForMyCommissionBusinesses() {
        // The URL uses the index already raised by onPullUpToRefresh; a queryState outside 1 to 5
        // matches no branch.
        String url = null;
        if (queryState == ALL) {
            url = MY_COMMISSION_BUSINESSES + index;
        } else if (queryState == AWAIT) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=pending";
        } else if (queryState == DOING) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=started";
        } else if (queryState == ALREADY) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=end";
        } else if (queryState == REJECT) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=term";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // A response that arrives but reports failure is routed to onFailure, so the index
                // rollback is written once.
                if (result.isSuccess()) {
                    moveEntityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // Undoes the pull-up increment; for example if the request for page 2 fails, index
                // goes back to 1, so the next pull-up asks for page 2 again.
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * 请求更多数据（本人业务）
     */
    private void requestMoreDataForMyBusinesses() {
        // Same flow as the commission version, but with this kind's state names, such as "certed"
        // and "rejected".
        String url = null;
        if (queryState == ALL) {
            url = MY_BUSINESSES + index;
        } else if (queryState == AWAIT) {
            url = MY_BUSINESSES + index + "&varState=pending";
        } else if (queryState == DOING) {
            url = MY_BUSINESSES + index + "&varState=started";
        } else if (queryState == ALREADY) {
            url = MY_BUSINESSES + index + "&varState=certed";
        } else if (queryState == REJECT) {
            url = MY_BUSINESSES + index + "&varState=rejected";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    moveEntityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Auto-loads only for a certified user whose list is still empty, so coming back to a
        // screen that already has rows does not reload it; the refresh runs 500 ms later through
        // REFRESH_DATA.
        if (SessionManager.getInstance().getCurrentUser().isCertifited()) {
            if (mInquiryEntityList != null && mInquiryEntityList.isEmpty()) {
                handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates when the fragment stops; the null check covers a client that was
        // never created.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    /**
     * 请求数据（我的预约）
     */
    private void requestDataForMyBooking() {
        // Bookings filter on numeric varState codes (0, 1, 3), and only four states have a branch
        // here.
        String url = null;
        if (queryState == ALL) {
            url = MY_BOOKING + index;
        } else if (queryState == AWAIT) {
            url = MY_BOOKING + index + "&varState=0";
        } else if (queryState == DOING) {
            url = MY_BOOKING + index + "&varState=1";
        } else if (queryState == ALREADY) {
            url = MY_BOOKING + index + "&varState=3";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    entityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // Only ends the spinner; the rows shown before stay as they were, and the index
                // needs no rollback because the first page is 0.
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * 请求更多数据（我的预约）
     */
    private void requestMoreDataForMyBooking() {
        // Next-page form of requestDataForMyBooking; the same state codes, but the result is
        // appended rather than replacing the list.
        String url = null;
        if (queryState == ALL) {
            url = MY_BOOKING + index;
        } else if (queryState == AWAIT) {
            url = MY_BOOKING + index + "&varState=0";
        } else if (queryState == DOING) {
            url = MY_BOOKING + index + "&varState=1";
        } else if (queryState == ALREADY) {
            url = MY_BOOKING + index + "&varState=3";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    moveEntityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // Logs the failed result before the index is rolled back.
                LogCat.e(result.toString());
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * 请求数据（委托业务）
     */
    private void requestDataForMyCommissionBusinesses() {
        // First-page request for commission businesses; success replaces the list through
        // entityFromJson.
        String url = null;
        if (queryState == ALL) {
            url = MY_COMMISSION_BUSINESSES + index;
        } else if (queryState == AWAIT) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=pending";
        } else if (queryState == DOING) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=started";
        } else if (queryState == ALREADY) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=end";
        } else if (queryState == REJECT) {
            url = MY_COMMISSION_BUSINESSES + index + "&varState=term";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    entityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // Ends the spinner and leaves the list untouched.
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }


    /**
     * 解析json数据
     *
     * @param result 服务端返回参数
     */
    private void entityFromJson(ClientResult result) {
        // Parses the "list" entry of the result params as an ArrayList of InquiryEntity, using a
        // TypeToken so Gson knows the element type.
        Type listType = new TypeToken<ArrayList<InquiryEntity>>() {
        }.getType();
        temporary = new Gson().fromJson(result.getParams().get("list"), listType);
        // Cleared in place because an adapter may already hold this exact list; unlike the append
        // path, every parsed entry is copied, including ones with an empty name.
        if (mInquiryEntityList.size() > 0) {
            mInquiryEntityList.clear();
        }
        if (temporary.size() > 0) {
            for (InquiryEntity entity : temporary) {
                mInquiryEntityList.add(entity);
            }
        }
        // Toggles the empty state: no rows shows the image on white, any rows hides it and uses
        // the grey background.
        if (mInquiryEntityList.size() == 0) {
            nullImageView.setVisibility(View.VISIBLE);
            inquiryLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            nullImageView.setVisibility(View.GONE);
            inquiryLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
        // The message picks which adapter to create or notify, matching the kind chosen at
        // construction.
        if (inquiryType == InquiryActivity.InquiryType.MyBooking) {
            handler.sendEmptyMessage(LOAD_BOOKDATA_SUCCESS);
        } else {
            handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
        }
    }


    /**
     * 解析json数据并追加到列表（跳过名称为空的项）
     *
     * @param result 服务端返回的数据
     */
    private void moveEntityFromJson(ClientResult result) {
        // Appends one parsed page and skips entries whose name is null or empty; for example if 20
        // entries come back and 2 have no name, 18 rows are added.
        Type listType = new TypeToken<ArrayList<InquiryEntity>>() {
        }.getType();
        temporary = new Gson().fromJson(result.getParams().get("list"), listType);
        if (temporary.size() > 0) {
            for (InquiryEntity entity : temporary) {
                if (!TextUtils.isEmpty(entity.name)) {
                    mInquiryEntityList.add(entity);
                }
            }
        }
        // Checks the whole list, not the new page, so an empty next page leaves earlier rows and
        // the grey background in place.
        if (mInquiryEntityList.size() == 0) {
            nullImageView.setVisibility(View.VISIBLE);
            inquiryLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            nullImageView.setVisibility(View.GONE);
            inquiryLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
        // Still posts a message when nothing was added, so the pull-up spinner always ends.
        if (inquiryType == InquiryActivity.InquiryType.MyBooking) {
            handler.sendEmptyMessage(LOAD_MOERBOOKDATA_DATA);
        } else {
            handler.sendEmptyMessage(LOAD_MORE_DATA);
        }
    }

    /**
     * 请求数据（本人业务）
     */
    private void requestDataForMyBusinesses() {
        // First-page request for own businesses; same state mapping as
        // requestMoreDataForMyBusinesses.
        String url = null;
        if (queryState == ALL) {
            url = MY_BUSINESSES + index;
        } else if (queryState == AWAIT) {
            url = MY_BUSINESSES + index + "&varState=pending";
        } else if (queryState == DOING) {
            url = MY_BUSINESSES + index + "&varState=started";
        } else if (queryState == ALREADY) {
            url = MY_BUSINESSES + index + "&varState=certed";
        } else if (queryState == REJECT) {
            url = MY_BUSINESSES + index + "&varState=rejected";
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                    entityFromJson(result);
                } else {
                    onFailure(result);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * 我的预约点击操作 （取消预约）
     *
     * @param v        v
     * @param position position
     * @param action   action
     */
    @Override
    public void myBookingClick(View v, final int position, String action) {
        // Only the "BookingComplaint" action is handled; the dialog cannot be cancelled by tapping
        // outside, so the user must press one of the two buttons.
        if ("BookingComplaint".equals(action)) {
            dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("您是否确认取消该业务?");
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestParams params = new RequestParams();
                    // The id is read from the row at the position captured when the row was
                    // clicked, at the moment OK is pressed.
                    params.put("id", mInquiryEntityList.get(position).id);
                    RequestCenter.sendRequestwithPOST(CANCEL_USER_BOOKING_ORDER, params, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult result) {
                            // A response that reports failure shows nothing; on success the toast
                            // is shown and page 0 is reloaded, so the cancelled booking's new
                            // state is displayed.
                            if (result.isSuccess()) {
                                Toast.makeText(getActivity(), "取消预约成功", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(REFRESH_DATA);
                            }
                        }

                        @Override
                        public void onFailure(ClientResult result) {
                            // A transport failure is only logged; the user gets no message.
                            LogCat.e(result.toString());
                        }
                    });
                    // The dialog closes at once, without waiting for the cancel request to finish.
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void myBookingCheckIn(View v, int position, String action) {
        // Opens the map check-in screen for the booking at this position, with request code 66 and
        // type extra 2 (sign-in mode).
        startActivityForResult(new Intent(getActivity(), AMapActivity.class)
                .putExtra("latitude", mInquiryEntityList.get(position).latitude)
                .putExtra("longitude", mInquiryEntityList.get(position).longitude)
                .putExtra("id", mInquiryEntityList.get(position).id)
                .putExtra("type", 2), 66);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the map screen returns result code 66; the request code is not
        // checked, so any screen started from here that returns 66 triggers a reload.
        if (resultCode == 66) {
            handler.sendEmptyMessage(REFRESH_DATA);
        }
    }
}
