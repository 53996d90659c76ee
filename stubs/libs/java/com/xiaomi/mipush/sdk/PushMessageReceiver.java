// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry
// serves: the app's receiver of push broadcasts (action ACTION, sent to the app's own package).
// The extra "type" says what arrived: "command" (a command result; "register" results also go to
// onReceiveRegisterResult), "pass_through", "arrived" or "clicked" (a message passed through, a
// notification shown or tapped), any other value a plain message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra("type"));
        if (type.equals("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent);
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(intent);
        switch (type) {
            case "pass_through":
                onReceivePassThroughMessage(context, message);
                break;
            case "arrived":
                onNotificationMessageArrived(context, message);
                break;
            case "clicked":
                onNotificationMessageClicked(context, message);
                break;
            default:
                onReceiveMessage(context, message);
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveMessage(Context context, MiPushMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
