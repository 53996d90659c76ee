/*
 * Shows the signed-in user's messages in a pull-to-refresh list fetched from the app server in
 * pages of 500, and lets the user open, mark read and delete them. Every network callback reports
 * back by posting a code to the handler field, which stops the refresh animation and creates or
 * updates the adapter. Pull-down reloads page 0 and replaces the list, while pull-up fetches the
 * next page and appends it. All list views read the one shared list, whose isClick and visible
 * flags carry selection and edit-mode state. An edit mode, marked by the allClick bar being
 * visible, turns row taps into selection toggles for batch deletion.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.MessagesEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.ui.UserCenter.adapter.MessagesAdapter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Also receives the adapter's row callbacks: one opens a delete confirmation and the other toggles
 * a row's selection.
 */
public class MessagesActivity extends BaseActivity implements MessagesAdapter.clickListener {
    private ImageView messagesBack;
    private TextView allDEL;
    private TextView allClickTV;
    private TextView messageEdit;
    private ImageView null_messages;
    private PullToRefreshListView messagesListViews;
    private LinearLayout allClick;
    private LinearLayout activity_messages;
    private MessagesAdapter adapter;
    /**
     * Zero-based page number sent as the index query parameter; pull-down resets it to 0 and
     * pull-up raises it by one.
     */
    private int index = 0;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled, never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private ArrayList<MessagesEntity> mMessagesEntityArrayList = new ArrayList<>();
    /**
     * Holds the page most recently parsed by Gson before its rows are copied into the backing
     * list.
     */
    private ArrayList<MessagesEntity> temporary = new ArrayList<>();

    /**
     * Select-all toggle state; each tap on allClickTV flips it and sets every row's isClick to the
     * new value.
     */
    boolean clickAlll = false;
    /**
     * Row count saved just before a pull-up request, used to scroll to the first appended row.
     */
    private int lastPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // Nothing is loaded here directly; the first load starts from the delayed message posted
        // at the end of bandingViews.
        bandingViews();

    }

    /**
     * Finds the views and wires every listener; the listeners read allClick, which is assigned
     * further down, but they can only fire after this method has returned.
     */
    private void bandingViews() {
        allDEL = (TextView) findViewById(R.id.allDEl);
        allDEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                ArrayList<String> ids = new ArrayList<>();
                // Gathers the ids of all rows currently marked isClick, in list order.
                for (int i = 0;i<mMessagesEntityArrayList.size();i++){
                    if (mMessagesEntityArrayList.get(i).isClick){
                        ids.add(mMessagesEntityArrayList.get(i).id);
                    }
                }
                // The ids go to the server as one JSON array string, so two selected rows give an
                // array of two id strings.
                params.put("messageIds", new Gson().toJson(ids));
                RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=setMessageDeleted", params, new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult clientResult) {
                        if (clientResult.isSuccess()) {
                            Toast.makeText(MessagesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Posting REFRESH_DATA shows the refresh state, which runs the
                            // pull-down listener and reloads page 0, so deleted rows disappear.
                            handler.sendEmptyMessage(REFRESH_DATA);
                        }
                    }

                    @Override
                    public void onFailure(ClientResult clientResult) {
                        LogCat.e(clientResult.toString());

                    }
                });

            }
        });
        allClickTV = (TextView) findViewById(R.id.allClickTV);
        allClickTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the flag is left unchanged, but the adapter is still
                // notified.
                if (mMessagesEntityArrayList.size() > 0) {
                    if (clickAlll) {
                        for (int i = 0; i < mMessagesEntityArrayList.size(); i++) {
                            mMessagesEntityArrayList.get(i).isClick = false;
                        }
                        clickAlll = false;
                    } else {
                        for (int i = 0; i < mMessagesEntityArrayList.size(); i++) {
                            mMessagesEntityArrayList.get(i).isClick = true;
                        }
                        clickAlll = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        messageEdit = (TextView) findViewById(R.id.messageEdit);
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode cannot be toggled until the first page has created the adapter.
                if (adapter!=null){
                    // Leaving edit mode sets visible to true on every row; entering it sets
                    // visible to false and shows the allClick bar.
                    if (allClick.getVisibility()==View.VISIBLE){
                        allClick.setVisibility(View.GONE);
                        for (int i=0;i<mMessagesEntityArrayList.size();i++){
                            mMessagesEntityArrayList.get(i).visible = true;
                        }
                    }else {
                        if (mMessagesEntityArrayList.size() > 0) {
                            for (int i = 0; i < mMessagesEntityArrayList.size(); i++) {
                                mMessagesEntityArrayList.get(i).visible = false;
                            }
                        }
                        allClick.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        allClick = (LinearLayout) findViewById(R.id.allClick);
        activity_messages = (LinearLayout) findViewById(R.id.activity_messages);
        null_messages = (ImageView) findViewById(R.id.null_messages);
        messagesListViews = (PullToRefreshListView) findViewById(R.id.messagesListView);
        // BOTH enables pull-down for a fresh reload and pull-up for the next page.
        messagesListViews.setMode(PullToRefreshBase.Mode.BOTH);
        messagesListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                index++;
                // Captured before the request so LOAD_MORE_DATA can scroll to where the new rows
                // begin.
                lastPosition = mMessagesEntityArrayList.size();
                requestMoveData();
            }
        });


        messagesListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item positions are shifted by one for the pull-to-refresh header
                if (allClick.getVisibility()==View.VISIBLE){
                    // In edit mode a tap only flips the row's selection; no request is sent.
                    if (!mMessagesEntityArrayList.get(position - 1).isClick) {
                        mMessagesEntityArrayList.get(position - 1).isClick = true;
                    } else {
                        mMessagesEntityArrayList.get(position - 1).isClick = false;
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // Outside edit mode a tap marks the message read on the server and opens its
                    // detail page at once, without waiting for the reply.
                    RequestParams params = new RequestParams();
                    params.put("id", mMessagesEntityArrayList.get(position - 1).id);
                    LogCat.e(mMessagesEntityArrayList.get(position - 1).id);
                    RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=setMessageReaded", params, new DisposeDataListener() {
                        @Override
                        public void onSuccess(ClientResult clientResult) {
                            if (clientResult.isSuccess()) {
                                LogCat.e("已读成功");
                                // Reloads the list so the row reflects its read state.
                                handler.sendEmptyMessage(REFRESH_DATA);
                            }
                        }

                        @Override
                        public void onFailure(ClientResult clientResult) {
                            LogCat.e(clientResult.toString());

                        }
                    });
                    Intent intent = new Intent(MessagesActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "消息详情").putExtra("button", false);
                    // The detail URL carries the message id as varId and goes through
                    // replaceURLWithSession before the web view loads it.
                    intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_message_detail_view&varId=" + mMessagesEntityArrayList.get(position - 1).id));
                    startActivity(intent);
                }
            }
        });

        messagesBack = (ImageView) findViewById(R.id.messagesBack);
        messagesBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The 500 ms delay lets the layout settle before setRefreshing starts the first pull-down
        // load.
        handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
    }

    /**
     * Fetches page index and appends it to the backing list; the handler then refreshes the
     * adapter and scrolls to the new rows.
     */
    private void requestMoveData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=list&target=myMessage&size=500&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<MessagesEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    temporary = gson.fromJson(clientResult.getParams().get("list"), type);
                    if (temporary.size() > 0) {
                        // An empty page leaves the list unchanged, but the refresh still completes
                        // through LOAD_MORE_DATA.
                        mMessagesEntityArrayList.addAll(temporary);
                    }
                    if (mMessagesEntityArrayList.size() > 0) {
                        // While in edit mode all rows, the old ones as well as the appended ones,
                        // lose their selection and get visible set to false.
                        if (allClick.getVisibility() == View.VISIBLE) {
                            for (int i = 0; i < mMessagesEntityArrayList.size(); i++) {
                                mMessagesEntityArrayList.get(i).isClick = false;
                                mMessagesEntityArrayList.get(i).visible = false;
                            }
                        }
                        // Grey background with the placeholder hidden when there are rows; white
                        // background with the empty-messages image when there are none.
                        activity_messages.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        null_messages.setVisibility(View.GONE);
                    } else {
                        activity_messages.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        null_messages.setVisibility(View.VISIBLE);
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
                index--;
                handler.sendEmptyMessage(LOAD_DATA_FAILED);
            }
        });
    }

    /**
     * Message codes for the handler; the three callers here post REFRESH_DATA, LOAD_DATA_FAILED,
     * LOAD_DATA_SUCCESS and LOAD_MORE_DATA.
     */
    private final int REFRESH_DATA = 0;
    private final int LOAD_DATA_FAILED = 1;
    private final int LOAD_DATA_SUCCESS = 2;
    private final int QUERY_DATA_EMPTY = 3;
    private final int LOAD_MORE_DATA = 4;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views no matter which
     * thread the network callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DATA) {
                // setRefreshing runs the refresh listener, so this code leads to a page-0 reload
                // through onPullDownToRefresh.
                messagesListViews.setRefreshing();
            } else if (msg.what == LOAD_DATA_FAILED) {
                messagesListViews.onRefreshComplete();
            } else if (msg.what == LOAD_DATA_SUCCESS) {
                messagesListViews.onRefreshComplete();
                // The adapter is built on the first successful load and reused afterwards, since
                // it wraps the same backing list.
                if (adapter == null) {
                    adapter = new MessagesAdapter(MessagesActivity.this, mMessagesEntityArrayList,MessagesActivity.this);
                    messagesListViews.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == LOAD_MORE_DATA) {
                if (adapter != null) {
                    messagesListViews.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    // lastPosition is the row count from before the append. For example, it is 500
                    // after one full page, and the first new row sits one further, after the header.
                    messagesListViews.getRefreshableView().setSelection(lastPosition + 1);
                } else {
                    // No first page was shown yet: the rows show as after a first load.
                    sendEmptyMessage(LOAD_DATA_SUCCESS);
                }
            }
        }
    };

    /**
     * Fetches page index, normally 0, and replaces the whole backing list with it.
     */
    private void requestData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=list&target=myMessage&size=500&index=" + index, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<ArrayList<MessagesEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    LogCat.e(clientResult.getParams().get("list"));
                    temporary = gson.fromJson(clientResult.getParams().get("list"), type);
                    // Clearing instead of assigning a new list keeps the adapter's reference
                    // valid.
                    if (mMessagesEntityArrayList.size() > 0) {
                        mMessagesEntityArrayList.clear();
                    }
                    if (temporary.size() > 0) {
                        mMessagesEntityArrayList.addAll(temporary);
                    }
                    if (mMessagesEntityArrayList.size() > 0) {
                        // A reload in edit mode clears every selection and keeps rows at visible
                        // false.
                        if (allClick.getVisibility() == View.VISIBLE) {
                            for (int i = 0; i < mMessagesEntityArrayList.size(); i++) {
                                mMessagesEntityArrayList.get(i).isClick = false;
                                mMessagesEntityArrayList.get(i).visible = false;
                            }
                        }
                        activity_messages.setBackgroundColor(Color.parseColor("#E5E5E5"));
                        null_messages.setVisibility(View.GONE);
                    } else {
                        activity_messages.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        null_messages.setVisibility(View.VISIBLE);
                    }
                    // Always sent after a successful reply, even with no rows, so the adapter is
                    // created and the spinner stops.
                    handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                } else {

                    // A failed reload leaves the previous rows on screen and only stops the
                    // refresh animation.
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

    @Override
    public void click(View view, final int position) {
        showDialogNow(position);
    }

    @Override
    public void ClickDelImage(View view, int Position) {
        // Same selection toggle as a tap in edit mode, but with no header offset because the
        // adapter reports list positions.
        if (!mMessagesEntityArrayList.get(Position).isClick) {
            mMessagesEntityArrayList.get(Position).isClick = true;
        } else {
            mMessagesEntityArrayList.get(Position).isClick = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelling only dismisses the dialog; confirming sends the single-message delete, and the
     * dialog cannot be closed by tapping outside it.
     */
    private void showDialogNow(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您是否确认删除该消息");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendDataToAPI(position);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Deletes one message through the same endpoint as batch delete, sending its id as a
     * one-element JSON array.
     */
    private void sendDataToAPI(int position) {
        RequestParams params = new RequestParams();
        ArrayList<String> ids = new ArrayList<>();
        // The id is read when the user confirms, so position must still point at the same row
        // then.
        ids.add(mMessagesEntityArrayList.get(position).id);
        params.put("messageIds", new Gson().toJson(ids));
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=setMessageDeleted", params, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                if (clientResult.isSuccess()) {
                    Toast.makeText(MessagesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // On success the list reloads from page 0; on failure only the error is logged
                    // and the row stays.
                    handler.sendEmptyMessage(REFRESH_DATA);
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                LogCat.e(clientResult.toString());

            }
        });
    }
}
