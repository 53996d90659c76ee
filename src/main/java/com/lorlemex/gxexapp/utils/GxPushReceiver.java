/*
 * Handles Mi Push callbacks for the app. Arrivals and pass-through messages are rebroadcast to an
 * in-app receiver with push_action 0, but only while one of the app's tasks is running. Clicks are
 * rebroadcast with push_action 1 in that case, and then, whether the app is running or not, routed
 * by the message extras to WebViewActivity or WXPayEntryActivity. Command and registration results
 * update the receiver's fields, and a successful register stores the registration id in
 * DeviceInfoEntity.instance.deviceToken.
 */
package com.lorlemex.gxexapp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.wxapi.WXPayEntryActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class GxPushReceiver extends PushMessageReceiver {

    /**
     * Last values reported by the command and message callbacks below; command fields are
     * overwritten only by results with code 0.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;
    private String mReason;
    private String mCommand;
    private long mResultCode = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            // The rebroadcast happens only while the app has a task running; otherwise the message
            // goes no further here.
            if (isRunningForeground(context)) {
                Intent broadcastIntent = new Intent(
                        "com.lorlemex.gxexapp.MainActivity.MessagePushReceiver");
                Bundle bundle = new Bundle();
                // The whole MiPushMessage travels as a Serializable extra under push_message, so
                // the receiver registered for this action can read every field.
                bundle.putSerializable("push_message", message);
                broadcastIntent.putExtras(bundle);
                broadcastIntent.putExtra("push_action", 0);//0-收到，1-点击
                context.sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        try {
            // When the app is running, the in-app receiver hears of the click first, then the
            // target screen opens; when it is not running, only the screen opens.
            if (isRunningForeground(context)) {
                Intent broadcastIntent = new Intent(
                        "com.lorlemex.gxexapp.MainActivity.MessagePushReceiver");
                Bundle bundle = new Bundle();
                bundle.putSerializable("push_message", message);
                broadcastIntent.putExtras(bundle);
                broadcastIntent.putExtra("push_action", 1);//0-收到，1-点击
                context.sendBroadcast(broadcastIntent);
                startActivityForMessageExtra(context, message);
            } else {
                startActivityForMessageExtra(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a clicked message by its actionType extra. Either of the two link values opens
     * actionUrl in WebViewActivity when it is non-empty. doPayment parses actionUrl as JSON, so
     * {"orderId":"A1","amount":12.5} opens WXPayEntryActivity with orderId A1 and total 12.5. Any
     * other actionType opens nothing, and exceptions thrown here reach the caller's catch and are
     * printed.
     */
    private void startActivityForMessageExtra(Context context, MiPushMessage message) {
        if ("外部链接".equals(message.getExtra().get("actionType")) ||
                "外部连接".equals(message.getExtra().get("actionType"))) {
            if (!TextUtils.isEmpty(message.getExtra().get("actionUrl"))) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", message.getTitle());
                intent.putExtra("button", false);
                intent.putExtra("url", message.getExtra().get("actionUrl"));
                // NEW_TASK is required to start an activity from a receiver's non-Activity
                // context; NO_HISTORY keeps the web page off the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        if ("doPayment".equals(message.getExtra().get("actionType"))) {
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            actionUrl url = new Gson().fromJson(message.getExtra().get("actionUrl"), actionUrl.class);
            intent.putExtra("orderId", url.orderId);
            intent.putExtra("total", url.amount);
            // SINGLE_TOP reuses the pay screen if it is already on top instead of stacking another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            if (isRunningForeground(context)) {
                Intent broadcastIntent = new Intent(
                        "com.lorlemex.gxexapp.MainActivity.MessagePushReceiver");
                Bundle bundle = new Bundle();
                bundle.putSerializable("push_message", message);
                broadcastIntent.putExtras(bundle);
                broadcastIntent.putExtra("push_action", 0);//0-收到，1-点击
                context.sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read defensively: a null or short list yields null rather than an index
        // error.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch records its argument only when the result code is 0; a failed command leaves
        // the fields as they were.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Publishes the registration id as the device token for code that reads
                // DeviceInfoEntity.
                DeviceInfoEntity.instance.deviceToken = mRegId;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time carries two arguments, the start and the end of the accepted window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // A topic takes priority; the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Same handling as the register branch of onCommandResult: a successful register result
        // stores its first argument as the device token.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                DeviceInfoEntity.instance.deviceToken = mRegId;
            }
        }
    }

    /**
     * Target of the doPayment JSON; Gson fills the fields by key name, so a missing amount stays
     * null.
     */
    private class actionUrl {
        public String orderId;
        public Double amount;
    }

    private boolean isRunningForeground(Context context) {
        boolean isRunningForegrond = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and returns true when any one has both its top and base
        // activity in the app's package, not only the task in front.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task.topActivity.getPackageName().equals("com.lorlemex.gxexapp")) {
                if (task.baseActivity.getPackageName().equals("com.lorlemex.gxexapp")) {
                    isRunningForegrond = true;
                    break;
                }
            }
        }
        return isRunningForegrond;
    }
}
