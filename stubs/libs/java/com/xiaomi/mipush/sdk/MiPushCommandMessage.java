// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry
// serves: the result of a command such as "register", read from the extras of the broadcast
// that delivers it ("command", "arguments", "result_code"; 0 is success).
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra("command");
        commandArguments = intent.getStringArrayListExtra("arguments");
        resultCode = intent.getLongExtra("result_code", -1L);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
