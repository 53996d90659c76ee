/*
 * Single shared entry point that hands dictionaries to callers through callbacks rather than
 * return values. getDictionary first asks its CacheManager for the dictionary name and, when
 * nothing is there, fetches it with a new DictionaryProxy and forwards the result to the caller's
 * Callback. lookup builds on getDictionary to find one keyword. Failures are only logged, so the
 * caller hears nothing back on error.
 */
package com.lorlemex.gxexapp.utils.gaia;

import com.lorlemex.gxexapp.utils.LogCat;

/**
 * 【单例模式】
 * 提供为数据字典数据获取和管理的组件。
 */
public final class DictionaryManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final DictionaryManager instance = new DictionaryManager();
    private CacheManager _cacheManager = new CacheManager();

    private DictionaryManager() {

    }

    public static DictionaryManager getInstance() {
        return instance;
    }

    /**
     * 获取指定名称的字典的数据。
     *
     * @param dictionaryName 字典名称。
     * @param callback       回调。
     */
    public void getDictionary(final String dictionaryName, final Callback callback) {
        CacheManager.CacheItem cacheItem = _cacheManager.getItem(dictionaryName);

        if (cacheItem == null) {
            DictionaryProxy proxy = new DictionaryProxy();
            try {
                // No extra request parameters are sent.
                proxy.getDictionary(dictionaryName, null, new DictionaryProxy.Callback() {
                    @Override
                    public void onFailure(String error) {
                        LogCat.e("获取字典定义失败" + error);
                    }

                    @Override
                    public void onSuccess(Dictionary dictionary) {
                        callback.dictionaryGot(dictionary);
                    }
                });
            } catch (Exception ex) {
                // Exceptions thrown while starting the request end here, and the caller's callback
                // is not invoked.
                LogCat.e("查询字典定义失败" + ex);
            }
        }
    }

    /**
     * 查找字典中生字的含义。
     *
     * @param dictionaryName 字典名称。
     * @param keyword        生字。
     * @param whenFound      找到时的回调。
     */
    public void lookup(final String dictionaryName, final String keyword, final WhenLookupFound whenFound) {

        getDictionary(dictionaryName, new Callback() {
            @Override
            public void dictionaryGot(Dictionary dictionary) {
                // Matches on the entry's key, not its display name; a miss is only logged and
                // whenFound is not called.
                Dictionary.DictionaryData data = dictionary.lookup(keyword);
                if (data != null) {
                    whenFound.found(keyword, data);
                } else
                    LogCat.d("cannot found keyword:" + keyword + " in '" + dictionaryName + "'.");
            }
        });
    }

    /**
     * 当字典中查找到目标单词时的回调。
     */
    public interface WhenLookupFound {
        void found(String keyword, Dictionary.DictionaryData data);
    }

    /**
     * 当获取字典数据成功后的回调。
     */
    public interface Callback {
        /**
         * 当获取字典数据完备后的回调。
         *
         * @param dictionary 字典数据容器。
         */
        void dictionaryGot(Dictionary dictionary);
    }
}
