// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry
// serves: one pushed message, read from the extras of the broadcast that delivers it ("title",
// "description", "content", "topic", "alias", and "extra", a Bundle of strings).
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub keeps only these six fields. The SDK's class also carries the message id, the
 * pass-through flag and the notification id, among others.
 */
public class MiPushMessage implements Serializable {
    private final String title;
    private final String description;
    private final String content;
    private final String topic;
    private final String alias;
    private final HashMap<String, String> extra = new HashMap<>();

    MiPushMessage(Intent intent) {
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        content = intent.getStringExtra("content");
        topic = intent.getStringExtra("topic");
        alias = intent.getStringExtra("alias");
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
