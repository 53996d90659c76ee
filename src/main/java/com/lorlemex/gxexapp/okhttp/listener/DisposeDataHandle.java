/*
 * Acts as an OkHttp callback: it reads the reply body, parses it with ClientResult.fromJSON and
 * posts the result through a main-looper Handler, so the listener methods run on the UI thread.
 */
package com.lorlemex.gxexapp.okhttp.listener;

import android.os.Handler;
import android.os.Looper;

import com.lorlemex.gxexapp.entity.ClientResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 把应答解析为ClientResult，在主线程交给DisposeDataListener：解析成功的应答都到onSuccess，
 * 网络或解析错误到onFailure。
 */
public class DisposeDataHandle implements Callback {

    private final DisposeDataListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DisposeDataHandle(DisposeDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(ClientResult.failure("网络请求失败：" + e.getMessage()), false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        try {
            deliver(ClientResult.fromJSON(body), true);
        } catch (RuntimeException e) {
            deliver(ClientResult.failure("服务器应答无法解析(" + response.code() + ")"), false);
        }
    }

    /**
     * Runs on OkHttp's thread but only posts; the listener call happens later on the main thread,
     * and parsed alone chooses which method receives the result.
     */
    private void deliver(final ClientResult result, final boolean parsed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (parsed) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }
}
