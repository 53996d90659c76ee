/*
 * Collects parameters as strings in insertion order; put overwrites an existing key and returns
 * this for chaining, and fromMap copies any map through String.valueOf.
 */
package com.lorlemex.gxexapp.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams put(String key, String value) {
        urlParams.put(key, value);
        return this;
    }

    public static RequestParams fromMap(Map map) {
        RequestParams params = new RequestParams();
        if (map != null) {
            for (Object key : map.keySet()) {
                Object value = map.get(key);
                // Null values stay null rather than becoming the text "null".
                params.put(String.valueOf(key), value == null ? null : String.valueOf(value));
            }
        }
        return params;
    }
}
