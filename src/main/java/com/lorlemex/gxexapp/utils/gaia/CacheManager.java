/*
 * Stores CacheItem objects by string key in a ConcurrentHashMap, so threads can get and put
 * without outside locking; getItem gives null for an unknown key.
 */
package com.lorlemex.gxexapp.utils.gaia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供缓存数据的服务
 */
public class CacheManager {
    private Map<String,CacheItem> _cache = new ConcurrentHashMap<>();
    public CacheItem getItem(String key){
        if(_cache.containsKey(key))
            return _cache.get(key);
        return null;
    }

    public void putItem(String key, CacheItem item){
        _cache.put(key, item);
    }

    public class CacheItem {
        /**
         * 本地的过期时间，单位：毫秒。
         */
        public int expiredMS;
        public Object Tag;
    }
}
