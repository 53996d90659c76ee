// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry
// serves: registering gives the device a token (made once, then kept in the app's preferences)
// and reports it to the app's PushMessageReceiver as a "register" command result, as the service
// would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    /**
     * This stub ignores appId and appKey. The real SDK sends them to Xiaomi's push service, and
     * that service issues the regId.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(regId);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra("type", "command")
                .putExtra("command", "register")
                .putStringArrayListExtra("arguments", arguments)
                .putExtra("result_code", 0L));
    }
}
