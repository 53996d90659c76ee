/*
 * Carries one dictionary entry as a raw string map; getRawData returns that same map, not a copy.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据字典项
 */
public class CitizenshipEntity implements Serializable {

    public Map<String, String> rawData;

    public Map<String, String> getRawData() {
        return rawData;
    }
}
