/*
 * Builds OkHttp requests from a URL and the ordered pairs of RequestParams, as query parameters
 * for GET and as a URL-encoded form for POST.
 */
package com.lorlemex.gxexapp.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 生成GET与表单POST请求；参数可为null。
 */
public class CommonRequest {

    public static Request createGetRequest(String url, RequestParams params) {
        // HttpUrl.get throws IllegalArgumentException for text it cannot parse as an http or https
        // URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
                // A null-valued key is dropped from the form, while createGetRequest still adds
                // such a key as a query name.
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                }
            }
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
