/*
 * Lists invoices for one state code in a pull-to-refresh list that pages twenty rows at a time. A
 * pull-down resets the page index to 0 and requestData replaces the shared list; a pull-up
 * advances the index and requestMoveData appends to it. Both request callbacks report through the
 * handler, which ends the refresh and either creates the InvoiceAdapter or notifies it. The
 * adapter holds the same mInvoiceEntityArrayList object, so row positions passed back to click
 * index this list. Requests are sent only when the current session user is certified.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.InvoiceEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.UserCenter.Invoice.adapter.InvoiceAdapter;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserInvoiceFragment extends Fragment implements InvoiceAdapter.clickListener{
    private View view;
    private ImageView nullImageView;
    private PullToRefreshListView invoiceListView;
    private InvoiceAdapter adapter;
    /**
     * Shared by both request methods and overwritten before each GET.
     */
    private String url ;
    private FrameLayout invoiceLayout;
    /**
     * The system uses this constructor when it rebuilds the fragment, and type comes back from the
     * arguments. Without arguments, type keeps its default of 0, which is the CANAPPlY code.
     */
    public UserInvoiceFragment(){}
    private int All = -1;
    private int CANAPPlY = 0;
    private int APPLYING = 1;
    private int ACCEPTED = 2;
    /**
     * The one list shown on screen; it is cleared and refilled in place and never replaced, so the
     * adapter built over it keeps seeing updates.
     */
    private ArrayList<InvoiceEntity> mInvoiceEntityArrayList = new ArrayList<>();
    /**
     * Reassigned to each parsed response page before its rows are copied into
     * mInvoiceEntityArrayList.
     */
    private ArrayList<InvoiceEntity> temporary = new ArrayList<>();
    /**
     * Page number sent as the index parameter: 0 after a pull-down, and raised by 1 on each
     * pull-up, then lowered again if that page fails.
     */
    private int index = 0;
    /**
     * Message codes understood by the handler; a code it does not test for is ignored.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;
    /**
     * Row count saved just before a load-more, then passed to scrollTo once the new rows are
     * shown.
     */
    private int lastPosition;
    /**
     * Read from the arguments in onCreateView; it picks the request branch and is also passed to
     * the adapter.
     */
    private int type;
    /**
     * Writing type into the arguments as well as the field lets onCreateView recover it when the
     * system rebuilds the fragment through the no-argument constructor.
     */
    public UserInvoiceFragment(int type){
        this.type=type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment, so
     * the list and toast updates below run on that thread's queue.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                // Puts the list into its refreshing state; this is what the delayed message posted
                // at the end of bandingViews does.
                invoiceListView.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                invoiceListView.onRefreshComplete();
                Toast.makeText(BaseApplication.getContext(), "网络出错，数据加载失败,请刷新后重试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                invoiceListView.onRefreshComplete();
                // The adapter is created on the first successful load only; later loads just
                // notify it, because it already wraps the same list object.
                if (adapter == null) {
                    adapter = new InvoiceAdapter(BaseApplication.getContext(), mInvoiceEntityArrayList,type,UserInvoiceFragment.this);
                    invoiceListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }else if (msg.what == LOAD_MORE_DATA) {
                invoiceListView.onRefreshComplete();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    invoiceListView.scrollTo(0,lastPosition);
                }
            }
        }

    };

    private void bandingViews(){
        invoiceListView = (PullToRefreshListView)view.findViewById(R.id.invoiceListView);
        // BOTH lets the list be pulled from either end, which maps to the two callbacks of the
        // OnRefreshListener2 below.
        invoiceListView.setMode(PullToRefreshBase.Mode.BOTH);
        nullImageView = (ImageView)view.findViewById(R.id.nullImageView);
        invoiceLayout = (FrameLayout)view.findViewById(R.id.invoiceLayout);

        invoiceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 0;
                // For an uncertified user no request is sent and the refresh indicator is ended at
                // once, so the list keeps whatever it showed before.
                if(SessionManager.getInstance().getCurrentUser().isCertifited()){
                    // Each branch passes the same code as type, so any code outside the four sends
                    // nothing.
                    if (type == All) {
                        requestData(All);
                    }
                    if (type == CANAPPlY) {
                        requestData(CANAPPlY);
                    }
                    if (type == APPLYING) {
                        requestData(APPLYING);
                    }
                    if(type==ACCEPTED){
                        requestData(ACCEPTED);
                    }
                } else {
                    invoiceListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                index += 1;
                // Captured before the request, so it is the row count prior to the appended page,
                // e.g. 20 after a first full page.
                lastPosition = mInvoiceEntityArrayList.size();
                if(SessionManager.getInstance().getCurrentUser().isCertifited()){

                    if (type == All) {
                        requestMoveData(All);
                    }
                    if (type == CANAPPlY) {
                        requestMoveData(CANAPPlY);
                    }
                    if (type == APPLYING) {
                        requestMoveData(APPLYING);
                    }
                    if (type == ACCEPTED) {
                        requestMoveData(ACCEPTED);
                    }
                } else {
                    invoiceListView.onRefreshComplete();
                }

            }
        });
        // Schedules the refreshing state half a second after the views are bound.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_invoice,container,false);
        // The arguments override the field, so a rebuilt fragment gets the code it was first
        // created with.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }

        bandingViews();

        return view;
    }

    private void requestData(int type) {
        // For -1 the request carries no varState, e.g. index 2 and type 1 give
        // "...&size=20&index=2&varState=1", while type -1 ends at "&index=2".
        if(-1==type){
            url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCanApplyInvoice&size=20&index=" + index ;
        }else {
            url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCanApplyInvoice&size=20&index=" + index + "&varState=" + type;
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type listType = new TypeToken<ArrayList<InvoiceEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    // Clearing before adding makes a pull-down replace the whole list, and an
                    // empty response leaves it empty.
                    if (mInvoiceEntityArrayList.size() > 0){
                        mInvoiceEntityArrayList.clear();
                    }
                    if (temporary.size()>0){
                        mInvoiceEntityArrayList.addAll(temporary);
                    }
                    // An empty list turns the background white and shows nullImageView as the
                    // empty-state picture; otherwise the background turns grey and the picture is
                    // hidden.
                    if(mInvoiceEntityArrayList.size()<=0){
                        invoiceLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        nullImageView.setVisibility(View.VISIBLE);
                    }else {
                        invoiceLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        nullImageView.setVisibility(View.GONE);
                    }
                    LogCat.e(""+(mInvoiceEntityArrayList.size() + type));
                    // The view changes above have already been made; this message only ends the
                    // refresh and brings the adapter up to date.
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);

                } else {
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });

    }

    /**
     * Sends the same request as requestData for the current index but appends the page instead of
     * replacing the list, so earlier pages stay on screen.
     */
    private void requestMoveData(int type) {
        if(-1==type){
            url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCanApplyInvoice&size=20&index=" + index ;
        }else {
            url = "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=list&target=myCanApplyInvoice&size=20&index=" + index + "&varState=" + type;
        }
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type listType = new TypeToken<ArrayList<InvoiceEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(clientResult.getParams().get("list"), listType);
                    LogCat.e(""+temporary.size());
                    // An empty page adds nothing; index has still advanced, so the next pull-up
                    // asks for the page after it.
                    if (temporary.size()>0){
                        mInvoiceEntityArrayList.addAll(temporary);
                    }
                    if(mInvoiceEntityArrayList.size()<=0){
                        invoiceLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        nullImageView.setVisibility(View.VISIBLE);
                    }else {
                        invoiceLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        nullImageView.setVisibility(View.GONE);
                    }

                    handler.sendEmptyMessage(LOAD_MORE_DATA);

                } else {
                    // Uses the same message as a failed reload: it ends the refresh and shows the
                    // error toast. The page was not loaded, so the next pull-up asks for it again.
                    index -= 1;
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // A transport failure rolls index back in the same way as a rejected result, so
                // the same page is requested next time.
                index -= 1;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });

    }


    /**
     * tag selects the action: "look" opens the PDF view with the row's download URL, and "apply"
     * opens the issue screen with the whole entity. Any other value does nothing. position indexes
     * the list the adapter displays.
     */
    @Override
    public void click(View v, int position, String tag) {
        switch (tag){
            case "look":
                // The position is looked up in mInvoiceEntityArrayList, the same list the adapter
                // shows, so it matches the clicked row.
                startActivity(new Intent(getActivity(),PDFActivity.class).putExtra("pdfDownloadUrl",mInvoiceEntityArrayList.get(position).invoiceDownloadUrl));
                break;
            case "apply":
                startActivity(new Intent(getActivity(),UserInvoiceIssueeActivity.class).putExtra("InvoiceEntity",mInvoiceEntityArrayList.get(position)));
                break;
        }
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only the write permission; if it is not granted, it requests both read and write
     * together under request code 1, and the answer is delivered to the activity's own permission
     * callback.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
