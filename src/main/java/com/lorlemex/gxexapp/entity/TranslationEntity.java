/*
 * Keeps an entry's key and name beside its full raw string map, which getRawData returns as held.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据字典项（涉外翻译语种、证件类型）
 */
public class TranslationEntity implements Serializable {

    public String key;
    public String name;
    public Map<String, String> rawData;

    public Map<String, String> getRawData() {
        return rawData;
    }
}
