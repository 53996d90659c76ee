/*
 * Holds one OkHttpClient with 30-second connect and read timeouts, whose cookies CookieKeeper
 * stores and supplies per host; get and post just enqueue a prepared request with a
 * DisposeDataHandle as its callback.
 */
package com.lorlemex.gxexapp.okhttp;

import com.lorlemex.gxexapp.okhttp.listener.DisposeDataHandle;
import com.lorlemex.gxexapp.utils.CookieKeeper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局唯一的OkHttpClient，会话Cookie经CookieKeeper保存。
 */
public class CommonOkHttpClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Cookies are filed under the host name alone, not the full URL or path.
                    CookieKeeper.getInstance().putCookies(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return CookieKeeper.getInstance().getCookies(url.host());
                }
            })
            .build();

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Both methods do the same thing: the HTTP method comes from the Request, and the call runs
     * asynchronously.
     */
    public static void get(Request request, DisposeDataHandle handle) {
        client.newCall(request).enqueue(handle);
    }

    public static void post(Request request, DisposeDataHandle handle) {
        client.newCall(request).enqueue(handle);
    }
}
