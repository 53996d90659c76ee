/*
 * Wraps the dictionary HTTP API. getDictionary sends a GET request with the dictionary name in the
 * query. On a successful result it turns the "dictionary" parameter into a Dictionary and passes
 * it to Callback.onSuccess. Parse errors and request failures reach onFailure as text.
 */
package com.lorlemex.gxexapp.utils.gaia;

import android.util.Log;

import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;

import java.util.Map;

/**
 * 字典数据获取HTTP API客户端封装。
 */
public class DictionaryProxy {
    public static final int DICTIONARY_GOT_SUCCESS = 1;
    public static final int DICTIONARY_GOT_FAILED = 99;

    public interface Callback {
        /**
         * 当获取字典定义成功时的回调。
         */
        void onSuccess(Dictionary dictionary);

        /**
         * 当字典定义获取失败时的回调。
         */
        void onFailure(String error);
    }

    /**
     * 获取数据字典定义。
     *
     * @param dictionaryName 字典名称。
     * @param params         附加参数。
     * @param callback       回调。
     */
    public void getDictionary(final String dictionaryName, Map params, final Callback callback) throws Exception {
        // The name is joined into the query as-is, without URL encoding; params is converted by
        // RequestParams.fromMap.
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=" + dictionaryName, RequestParams.fromMap(params), new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // The caller's onSuccess runs inside this try, so an exception it throws is also
                // routed to onFailure.
                try {
                    if (result.isSuccess()) {
                        Dictionary dictionary = new Dictionary(dictionaryName);
                        // The words are a JSON string under "dictionary". A missing key throws here
                        // and is reported through onFailure.
                        dictionary.loadWordsFromJSON(result.getParams().get("dictionary"));
                        //通知成功事件给调用者。
                        callback.onSuccess(dictionary);
                    }
                } catch (Exception e) {
                    Log.e("DictionaryManager", "获取字典失败", e);
                    // The text passed on is the exception's class name followed by its message.
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                // Request failures pass on the ClientResult's string form instead.
                callback.onFailure(result.toString());
            }
        });
    }

}
