/*
 * Holds one named set of entries keyed by their key field. loadWordsFromJSON replaces the whole
 * set from a JSON array parsed by Gson; after that, lookup finds an entry by key and toArray
 * returns all entries.
 */
package com.lorlemex.gxexapp.utils.gaia;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据字典容器。
 */
public class Dictionary {
    private final String dictionaryName;
    private Map<String, DictionaryData> list = new ConcurrentHashMap<>();

    public class DictionaryData {
        public String key;
        public String name;
        public String sort;
        public String seek;

        @Override
        public String toString() {
            return key + "=" + name;
        }
    }

    public Dictionary(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public DictionaryData lookup(String word) {
        if (list.containsKey(word))
            return list.get(word);
        return null;
    }

    public DictionaryData[] toArray() {
        // The order follows the map's iteration, not the order of the JSON array.
        return list.values().toArray(new DictionaryData[0]);
    }

    /**
     * 清除当前的所有字典词汇，并将从{@code json}中分析得到的词汇加入。
     */
    public void loadWordsFromJSON(String json){
        Gson gson = new Gson();
        List<DictionaryData> datas = gson.fromJson(json, new TypeToken<List<DictionaryData>>(){}.getType());
        // Clearing only after parsing means a JSON error leaves the old words intact; when keys
        // repeat, the last entry in the array wins.
        list.clear();
        for(DictionaryData data:datas)
            list.put(data.key, data);
    }
}
