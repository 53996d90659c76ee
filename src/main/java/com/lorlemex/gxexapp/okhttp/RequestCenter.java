/*
 * Turns a URL template and parameters into a GET or POST request, hands it to the shared client,
 * and wraps the caller's listener to receive the reply. The ${webroot} marker is replaced first,
 * so the same templates follow whatever web root the session holds.
 */
package com.lorlemex.gxexapp.okhttp;

import com.lorlemex.gxexapp.okhttp.listener.DisposeDataHandle;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.CommonRequest;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;

/**
 * <p>
 *  请求的点的一方
 * </p>
 */
public class RequestCenter {

    public static String replaceURLWithSession(String url) {
        // The web root is read from storage on each call, so a changed root applies to the next
        // request at once; every occurrence of the marker is replaced.
        return url.replace("${webroot}", SessionManager.getInstance().getWebRoot());
    }

    // 根据参数发送所有get请求
    public static void sendRequestWithGET(String url, RequestParams params,DisposeDataListener listener) {
        CommonOkHttpClient.get(CommonRequest.createGetRequest(replaceURLWithSession(url), params),
                new DisposeDataHandle(listener));
    }

    public static void sendRequestwithPOST(String url, RequestParams params,DisposeDataListener listener) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(replaceURLWithSession(url), params),
                new DisposeDataHandle(listener));
    }
}
