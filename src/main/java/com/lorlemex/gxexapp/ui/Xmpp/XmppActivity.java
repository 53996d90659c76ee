/*
 * Runs a one-to-one XMPP chat screen over a shared connection held by XmppMessageService, starting
 * with a configured robot and switching targets on transfer or user action. Outgoing text is added
 * to messageList first and then sent; images are uploaded over HTTP and then announced as an "img"
 * message that carries the download URL. Two receivers feed messageList: live messages are
 * appended and history pages are prepended. Every list change posts to a main-thread Handler,
 * which creates the adapter on its first message and refreshes it after that. The static CHAT_TO
 * holds the current recipient, and every send reads it.
 */
package com.lorlemex.gxexapp.ui.Xmpp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ChatHistory;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.UploadItemInfo;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestBodyWithProgress;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageGridActivity;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageItem;
import com.lorlemex.gxexapp.utils.CookieKeeper;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.SchemaActionManager;
import com.lorlemex.gxexapp.utils.SharePreferencesUtils;
import com.lorlemex.gxexapp.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jxmpp.jid.impl.JidCreate;

import static com.lorlemex.gxexapp.ui.Xmpp.XmppMessageService.xmppConnection;

/**
 * 聊天会话界面
 *
 */
public class XmppActivity extends BaseActivity implements View.OnClickListener,XmppChatAdapter.ItemViewClick{
    private RecyclerView xmppRecyclerView;
    private EditText xmppEditText;
    private ImageView xmppAddImage;
    private Button xmppSendButton;
    private XmppChatAdapter adapter;
    /**
     * Gson type for an UploadItemInfo array. UploadCallback uses it to parse the "items" parameter
     * of the upload response. It is built once per activity instead of once per upload.
     */
    private final Type typeofUploadItemInfo = new TypeToken<UploadItemInfo[]>() {
    }.getType();
    /**
     * Used as the request code when ImageGridActivity is started. onActivityResult only accepts
     * picked images that come back under this code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Only checked in onActivityResult, together with result code 1005, for images returned from a
     * preview screen.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private ArrayList<ImageItem> images = null;
    public Uri imageUri;
    private Chat chat = null;
    /**
     * Single list behind the chat adapter. The same instance is handed to XmppChatAdapter when the
     * Handler first builds it. Before that, addOfflineMessage may replace the reference, which is
     * why the adapter is created lazily and not in initView.
     */
    private ArrayList<MyChatMessageEntity> messageList = new ArrayList<>();
    private  TextView xmppTitle;
    private ImageView xmppBack;
    /**
     * Zero-based page number for the history pull. It only advances on a successful response, so a
     * failed pull asks for the same page again.
     */
    private int index = 0;
    private ChatReceiver receiver;
    private ChatHistoryReceiver mHistoryReceiver;
    /**
     * JID of whoever the user is talking to. Every send builds its recipient from this value.
     * Because it is static, it outlives this activity, so the back button and initView reset it to
     * the robot.
     */
    public static String CHAT_TO;
    /**
     * Handler codes. REFRESH_LIST redraws and scrolls toward the newest message;
     * REFRESH_ADD_MESSAGE redraws and scrolls to the top after history is prepended.
     */
    private final int REFRESH_LIST = 0;
    private final int REFRESH_ADD_MESSAGE = 1;
    /**
     * account and domain are joined as account@domain to form the sender address of every outgoing
     * message.
     */
    public String account;
    public String password;
    public String robot;
    public String domain;

    /**
     * Order matters here: config values are read first, then the connection is attempted, then the
     * "talk" action is registered, and the views are bound last. The registered action and
     * sendMessageForString both touch views that only exist once initView has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmpp_main);
        robot = SessionManager.getInstance().getXmppConfig().robot;
        account = SessionManager.getInstance().getXmppConfig().account;
        domain = SessionManager.getInstance().getXmppConfig().domain;
        // Failures are only printed. The screen still opens, and each later send tries to connect
        // again.
        tryXmppConnectOrLogin();
        //跳转过来，需要设置初始值
        SchemaActionManager.getInstance().registerAction("talk", new SchemaActionManager.SchemaAction() {
            @Override
            public void doAction(Activity curActivity, Uri uri) {
                try {
                    String to = uri.getQueryParameter("to");
                    String command = uri.getQueryParameter("command");
                    CHAT_TO = to;
                    xmppTitle.setText("与" + SessionManager.getInstance().getXmppConfig().robotName + "对话");
                    sendMessageForString(command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            initView();
            //判断是否是JST指令跳转过来
            if(getIntent().getBooleanExtra("JSTCommand",false)){
                String command = SessionManager.getInstance().getXmppConfig().JSTCommand;
                sendMessageForString(command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立连接，登录用户
     */
    private void tryXmppConnectOrLogin(){
        try {
            if (xmppConnection == null) {
               LogCat.e("XmppActivity.tryXmppConnectOrLogin()--ERR!!!xmppConnection==null!");
                return;
            }
            if(!xmppConnection.isConnected()){
                xmppConnection.connect();
            }
            if(!xmppConnection.isAuthenticated()){
                xmppConnection.login(SessionManager.getInstance().getXmppConfig().account, SessionManager.getInstance().getXmppConfig().password);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        xmppBack = findViewById(R.id.xmppBack);
        xmppBack.setOnClickListener(this);
        final SwipeRefreshLayout xmppSwipeRefreshLayout = findViewById(R.id.xmppSwipeRefreshLayout);
        xmppSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh fetches one page of 10 server-side history entries, using the current
        // index as the page number.
        xmppSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String url = "${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=LIST&target=userChatHistory&size=10&index=" + index;
                RequestCenter.sendRequestWithGET(url, null,new DisposeDataListener(){
                    @Override
                    public void onSuccess(ClientResult result) {
                        if(result.isSuccess()){
                            Type chatHistoryListType = new TypeToken<ArrayList<ChatHistory>>(){}.getType();
                            // Each ChatHistory holds a raw stanza in XML. It is parsed back into a
                            // Message and passed to XmppMessageManager.chatHistory2Entity. A
                            // stanza that fails to parse is skipped on its own, so one bad entry
                            // does not stop the rest of the page.
                            ArrayList<ChatHistory> listHistory = new Gson().fromJson(result.getParams().get("list"), chatHistoryListType);
                            for(ChatHistory entity:listHistory){
                                try{
                                    XmppMessageManager xmppMessageManager = XmppMessageManager.getInstance();
                                    Message message = (Message) PacketParserUtils.parseStanza(entity.stanza);
                                    xmppMessageManager.chatHistory2Entity(message);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            index++;
                        }
                        // Stops the spinner on success whether or not the result reported success.
                        // The failure path does the same through runOnUiThread.
                        xmppSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(ClientResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                xmppSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });

            }
        });
        xmppTitle = findViewById(R.id.xmppTitle);
        xmppRecyclerView = (RecyclerView) findViewById(R.id.xmppRecyclerView);
        xmppEditText = findViewById(R.id.xmppEditText);
        xmppAddImage = findViewById(R.id.xmppAddImage);
        xmppAddImage.setOnClickListener(this);
        xmppSendButton = findViewById(R.id.xmppSendButton);
        xmppSendButton.setOnClickListener(this);
        // Each time the views are built, the recipient is reset to the robot from config, whatever
        // CHAT_TO was left as by an earlier screen.
        CHAT_TO = robot;
        xmppTitle.setText("与" + SessionManager.getInstance().getXmppConfig().robotName + "对话");
        //加载未读聊天信息
        addOfflineMessage();
    }

    /**
     * 自动转移会话
     */
    private void auto2Handler(MyChatMessageEntity entity){
        CHAT_TO = entity.transferTo;
        if(!StringUtils.isNullOrEmpty(entity.contactName)){
            xmppTitle.setText("与" + entity.contactName+ "对话");
        }else{
            xmppTitle.setText("与" + entity.fromName+ "对话");
        }
        messageList.add(entity);
        handler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.isInChatPager=true;
        //接收器在onStart注册、onStop注销，暂停后恢复不再重复注册
        try{
            registerReceiver();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The adapter only exists after the Handler has processed its first refresh, so this
        // branch does nothing on the first start.
        if (adapter != null && messageList.size()>0) {
            xmppRecyclerView.smoothScrollToPosition(messageList.size()+1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 定位到最后一行数据
     * @param mLinearLayoutManager
     * @param mRecyclerView
     */
    private void moveToPostition(LinearLayoutManager mLinearLayoutManager, RecyclerView mRecyclerView) {
        //定位到最后一条
        mLinearLayoutManager.scrollToPosition(messageList.size());
        //mRecyclerView设置为从下面开始显示，有数据的时候，第一条数据显示在底部
        mLinearLayoutManager.setStackFromEnd(true);
    }

    /**
     * 重发消息
     * @param entity
     */
    @Override
    public void clickWarning(MyChatMessageEntity entity) {
        try {
            //1.发送消息
            ChatManager chatManager = ChatManager.getInstanceFor(xmppConnection);
            chat = chatManager.chatWith(JidCreate.entityBareFrom(CHAT_TO));
            Message message = new Message();
            message.setType(Message.Type.chat);
            message.setBody(entity.message);
            message.setTo(JidCreate.from(CHAT_TO));
            message.setFrom(JidCreate.from(account+"@"+domain));
            // The row takes the new stanza id, so a later failure broadcast for this attempt
            // matches this row in ChatReceiver.
            entity.id = message.getStanzaId();
            entity.IsSendFailed = false;
            handler.sendEmptyMessage(REFRESH_LIST);
            chat.send(message);
        } catch (Exception e) {
            e.printStackTrace();
            entity.IsSendFailed = true;
            handler.sendEmptyMessage(REFRESH_LIST);
        }
    }


    /**
     * 长按更换谈话对象
     */
    @Override
    public void onItemLongClick(final MyChatMessageEntity entity) {
        CHAT_TO = entity.fromName;
        //切换消息推送者
        if(!StringUtils.isNullOrEmpty(entity.contactName)){
            Toast.makeText(BaseApplication.getContext(), "咨询对象已变更为:" + entity.contactName, Toast.LENGTH_LONG).show();
            xmppTitle.setText("与" + entity.contactName + "对话");
        }else{
            xmppTitle.setText("与" + entity.fromName + "对话");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.isInChatPager =true;
        if (adapter != null && messageList.size()>0) {
            xmppRecyclerView.smoothScrollToPosition(messageList.size()+1);
            adapter.notifyDataSetChanged();
        }
        //发送presence
        if (messageList.size() ==0){
            try {
                if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated()){
                    xmppConnection.sendStanza(XMPPMessageHelper.buildGreetingPresence());
                }
            }catch (SmackException.NotConnectedException e){
                e.printStackTrace();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
        unregisterReceiver(mHistoryReceiver);
    }
    @Override
    protected void onDestroy() {
        // isInChatPager is also cleared in onPause and set again in onStart and onResume, so it
        // stays true only while the screen is started or resumed.
        super.onDestroy();
        BaseApplication.isInChatPager =false;
    }


    /**
     * Receives live chat events. Each broadcast carries one MyChatMessageEntity under the
     * "myChatMessageEntities" extra. A broadcast is read either as a failure report for an earlier
     * send, as a transfer, or as a new message to append.
     */
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final MyChatMessageEntity entity = (MyChatMessageEntity) intent.getSerializableExtra("myChatMessageEntities");
            if(!TextUtils.isEmpty(entity.message)){
                LogCat.e(entity.message);
            }

            // An incoming greeting is dropped if any greeting is already in the list. When the
            // list is empty, the first greeting is always kept.
            if(!messageList.isEmpty()){
                //去除多余同样的问候
                if(entity.greeting){
                    for(MyChatMessageEntity msg:messageList){
                        if(msg.greeting)return;
                    }
                }
            }

            // A failure report is matched by stanza id against every row, and each match is
            // flagged. The report itself is never added as a row.
            if(entity.IsSendFailed){
                //发送失败标识，重新刷新列表
                for(int index=0;index<messageList.size();index++){
                    if(entity.id.equals(messageList.get(index).id)){
                        messageList.get(index).IsSendFailed = true;
                    }
                }

                handler.sendEmptyMessage(REFRESH_LIST);
            }else if(entity.IsTransfer){
                auto2Handler(entity);
            }else{
                messageList.add(entity);
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        }
    }

    /**
     * Receives history messages one at a time and inserts each at index 0. Because of this, older
     * pages collect above the current conversation.
     */
    class ChatHistoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyChatMessageEntity entity = (MyChatMessageEntity) intent.getSerializableExtra("myChatMessageEntities");
            // When the list is not empty, a greeting is dropped if its text equals the fixed
            // welcome string or if any greeting is already present. On an empty list, all
            // greetings pass.
            if(!messageList.isEmpty() && messageList.size()>0){
                //去除多余同样的问候
                if(entity.greeting){
                    if("你好，欢迎光临掌上国信!".equals(entity.message))return;
                    for(MyChatMessageEntity msg:messageList){
                        if(msg.greeting)return;
                    }
                }
            }
            //将图片url解码
            if(entity.imageUrl !=null){
                try {
                    entity.imageUrl = URLDecoder.decode(entity.imageUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            messageList.add(0,entity);
            handler.sendEmptyMessage(REFRESH_ADD_MESSAGE);
        }
    }


    /**
     * Two separate receivers, each with its own action filter. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts sent from inside this app. Fresh instances are created on each call,
     * so onStop always unregisters the pair from the latest onStart.
     */
    private void registerReceiver() throws Exception{
        receiver = new ChatReceiver();
        mHistoryReceiver = new ChatHistoryReceiver();
        IntentFilter filter = new IntentFilter("com.unsee.gxexapp.chat.history.receiver.message");
        ContextCompat.registerReceiver(this, mHistoryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        filter = new IntentFilter("com.unsee.gxexapp.receiver.message");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * 未读信息处理
     */
    private void addOfflineMessage() {
        XmppMessageManager xmppMessageManager = XmppMessageManager.getInstance();
        if(xmppMessageManager.getAllOfflineMessage2Entities().size()>0){
            messageList = xmppMessageManager.getAllOfflineMessage2Entities();
            handler.sendEmptyMessage(REFRESH_LIST);
            SharePreferencesUtils.putString(BaseApplication.getContext(), "unreadMessage", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xmppBack:
                //如果点击的是后退按钮，就将当前问答对象重置为机器人的ID
                CHAT_TO = SessionManager.getInstance().getXmppConfig().robot;
                xmppTitle.setText("与" + SessionManager.getInstance().getXmppConfig().robotName + "对话");
                finish();
                break;
            case R.id.xmppAddImage:
                startActivityForResult(new Intent(XmppActivity.this, ImageGridActivity.class), REQUEST_CODE_SELECT);
                break;
            case R.id.xmppSendButton:
                // Connection state is logged before the empty check, so it shows up even when
                // sending is refused.
                String message = xmppEditText.getText().toString();
                if (xmppConnection != null) {
                    LogCat.e("sendMessage:isConnected()" + xmppConnection.isConnected() +";isAuthenticated:"+xmppConnection.isAuthenticated());
                }
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendMessageForString(message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if(images!=null){
                    for (ImageItem image : images) {
                        MyChatMessageEntity entity = new MyChatMessageEntity();
                        entity.mImageItem = image;
                        entity.imageUrl = image.path;
                        entity.saidBy = 8;
                        // Derives a name from the path when the picker supplied none. For example,
                        // "/sdcard/DCIM/a.jpg" gives startIndex 12 and endIndex 14, so the name is
                        // "a". If either '/' or '.' is missing, the name stays empty.
                        if(TextUtils.isEmpty(image.name)){
                            int startIndex = image.path.lastIndexOf("/");
                            int endIndex = image.path.lastIndexOf(".");
                            //不为空的情况下获取文件名
                            if (startIndex!=-1 && endIndex!=-1) {
                                 image.name = image.path.substring(startIndex + 1, endIndex);
                            }
                        }
                        uploadFile(image.name, image.path, entity, image.width,image.height);
                        messageList.add(entity);
                        handler.sendEmptyMessage(REFRESH_LIST);
                    }
                }
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // Preview results use the "extra_image_items" key. They skip the name derivation
                // done for picker results.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if(images!=null){
                    for (ImageItem image : images) {
                        MyChatMessageEntity entity = new MyChatMessageEntity();
                        entity.mImageItem = image;
                        entity.imageUrl = image.path;
                        entity.saidBy = 8;
                        uploadFile(image.name, image.path, entity, image.width,image.height);
                        messageList.add(entity);
                        handler.sendEmptyMessage(REFRESH_LIST);
                    }
                }
            }
        }
    }

    /**
     * 上传图片文件
     * @param filename
     * @param path
     * @param messageEntity
     */
    private void uploadFile(String filename,String path,final MyChatMessageEntity messageEntity, final int width,final int height) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBodyWithProgress requestBodyWithProgress = new RequestBodyWithProgress(new File(path), "image/jpg", new RequestBodyWithProgress.ProgressListener() {
            @Override
            public void transferred(long total, long written) {
                // Progress is a fraction from 0 to 1. For example, 512 of 2048 bytes written gives
                // 0.25. Every tick posts a redraw through the Handler, because this callback does
                // not run on the main thread.
                messageEntity.upLoadState = (float)written/(float)total;
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        });
        builder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\""+filename+"\""),
                requestBodyWithProgress).build();
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/AppUserFile.action?target=uploadFile&verb=put"))
                .post(requestBody)
                .build();
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = mBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                CookieKeeper.getInstance().putCookies(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return CookieKeeper.getInstance().getCookies(url.host());
            }
        }).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new UploadCallback(messageEntity,width,height));
    }
    /**
     * 上传回调
     */
    class UploadCallback implements okhttp3.Callback{
        private final MyChatMessageEntity message;
        private int width;
        private int height;
        public UploadCallback(MyChatMessageEntity message,int width,int height){
            this.message=message;
            this.width=width;
            this.height=height;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogCat.e("上传图片失败:" + e.getMessage());
            message.IsSendFailed = true;
            handler.sendEmptyMessage(REFRESH_LIST);
            return;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if(response.isSuccessful()){
                String responseText = response.body().string();
                ClientResult result = ClientResult.fromJSON(responseText);
                String items = result.getParams().get("items");
                Gson gson = new Gson();
                if(items == null){
                    LogCat.e("服务器故障,返回items为空!!");
                    message.IsSendFailed = true;
                    handler.sendEmptyMessage(REFRESH_LIST);
                    return;
                }
                // Only the first returned item is checked. The image message is sent only when its
                // name equals the picked image's name; otherwise the row keeps its in-progress
                // state.
                UploadItemInfo[] itemInfos = gson.fromJson(items, typeofUploadItemInfo);
                if(itemInfos.length > 0){
                    UploadItemInfo itemInfo = itemInfos[0];
                    if(message.mImageItem.name.equals(itemInfo.name)) {
                        sendMessageForImg(itemInfo.uuid, message, width, height);
                        message.ImageUploadSuccess = true;
                        message.sendStatus = true;
                        handler.sendEmptyMessage(REFRESH_LIST);
                    }
                }
            }else{
                LogCat.e("上传图片失败:" + response.message());
                message.IsSendFailed = true;
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        }
    }
    /**
     * Created on the main thread during construction, so it handles messages there. Both message
     * codes build the layout manager and adapter on first use over messageList. After that,
     * REFRESH_LIST scrolls toward the end and REFRESH_ADD_MESSAGE scrolls to the top.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == REFRESH_LIST){
                if (adapter == null) {
                    LinearLayoutManager mLinLayoutManager = new LinearLayoutManager(XmppActivity.this);
                    xmppRecyclerView.setLayoutManager(mLinLayoutManager);
                    adapter = new XmppChatAdapter(XmppActivity.this, messageList,XmppActivity.this);
                    xmppRecyclerView.setAdapter(adapter);
                    xmppRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    xmppRecyclerView.smoothScrollToPosition(messageList.size()+1);
                    adapter.notifyDataSetChanged();
                }
            }else if(msg.what == REFRESH_ADD_MESSAGE){
                if (adapter == null) {
                    LinearLayoutManager mLinLayoutManager = new LinearLayoutManager(XmppActivity.this);
                    xmppRecyclerView.setLayoutManager(mLinLayoutManager);
                    adapter = new XmppChatAdapter(XmppActivity.this, messageList,XmppActivity.this);
                    xmppRecyclerView.setAdapter(adapter);
                    xmppRecyclerView.setItemAnimator(new DefaultItemAnimator());
                } else {
                    //将位置定在适配器数据开始的位置
                    xmppRecyclerView.smoothScrollToPosition(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 用户发送文本消息
     * @param message
     */
    private void sendMessageForString(String message) {
        tryXmppConnectOrLogin();
        try {
            ChatManager chatManager = ChatManager.getInstanceFor(xmppConnection);
            chat = chatManager.chatWith(JidCreate.entityBareFrom(CHAT_TO));
            Message messages = new Message();
            messages.setType(Message.Type.chat);
            messageAddUserInfo(messages);
            messages.setBody(message);
            messages.setTo(JidCreate.from(CHAT_TO));
            messages.setFrom(JidCreate.from(account+"@"+domain));
            MyChatMessageEntity entity = new MyChatMessageEntity();
            entity.saidBy = 1;
            entity.id = messages.getStanzaId();
            entity.message = message;
            messageList.add(entity);
            handler.sendEmptyMessage(REFRESH_LIST);
            xmppEditText.setText("");
            try {
                chat.send(messages);
            } catch (Exception e) {
                //发送失败，显示警告图标，点击可重发
                entity.IsSendFailed = true;
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户发送图片消息
     * @param uuid
     */
    private void sendMessageForImg(String uuid, MyChatMessageEntity entity, int width, int height) {
        tryXmppConnectOrLogin();
        try {
            ChatManager chatManager = ChatManager.getInstanceFor(xmppConnection);
            chat = chatManager.chatWith(JidCreate.entityBareFrom(CHAT_TO));
            Message messages = new Message();
            //转编码url为utf-8
            String url = RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/AppUserDownloadFile.action?target=downloadFile&verb=get&uuid=" + uuid);
            String encoderUrl = URLEncoder.encode(url, "UTF-8");
            messages.setBody("img");
            messages.setTo(JidCreate.from(CHAT_TO));
            ArrayList<Element> elementArrayList = addElement(new String[]{"xmlns","url","width","height","url-encoded"},new String[]{"urn:xmpp:unsee",encoderUrl,width+"",height+"","true"});
            BabyExtensionElement element = new BabyExtensionElement("img",elementArrayList);
            messages.addExtension(element);
            messages.setFrom(JidCreate.from(account + "@" + domain));
            messageAddUserInfo(messages);
            Log.e("messageTo",messages.getTo().toString());
            // The row takes this message's stanza id, so failure reports can be matched to it in
            // ChatReceiver.
            entity.id = messages.getStanzaId();
            chat.send(messages);
        } catch (Exception e) {
            Log.e("sendMessageForImg",e.getMessage());
            //发送失败，行内显示发送失败
            entity.IsSendFailed = true;
        }
    }

    /**
     * 添加用户信息到Message中
     * @param message
     */
    private void messageAddUserInfo(Message message){
        ArrayList<Element> elements = addElement(new String[]{"xmlns","mobile","name","webUserId"},new String[]{"urn:xmpp:unsee",SessionManager.getInstance().getCurrentUser().phone,SessionManager.getInstance().getCurrentUser().name,SessionManager.getInstance().getCurrentUser().id});
        BabyExtensionElement babyExtensionElement = new BabyExtensionElement("contact",elements);
        message.addExtension(babyExtensionElement);
    }

    /**
     * 添加额外的属性元素
     * @param k
     * @param v
     * @return
     */
    private ArrayList<Element> addElement(String[] k,String[] v){
        ArrayList<Element> elements = new ArrayList<>();
        for (int i=0;i<k.length;i++){
            Element element = new Element();
            element.key = k[i];
            element.value = v[i];
            elements.add(element);
        }
        return elements;
    }
    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.isInChatPager =false;
    }
}
