/*
 * Turns a reply into a success flag, a message and a string-valued params map, or builds a local
 * failure result; ParamsMap.toString turns those strings back into one JSON object, so the map's
 * text can go to Gson, as getPagination does.
 */
package com.lorlemex.gxexapp.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器应答：{"success":..,"message":..,"params":{..}}。params中的对象与数组保留为JSON文本，
 * 标量为纯文本，JSON null为"null"。
 */
public class ClientResult {

    private boolean success;
    private String message;
    private Map<String, String> params = new ParamsMap();

    public static ClientResult fromJSON(String json) {
        JsonObject o = new Gson().fromJson(json, JsonObject.class);
        ClientResult result = new ClientResult();
        // A missing success key counts as false.
        result.success = o.has("success") && o.get("success").getAsBoolean();
        // The message is null both when the key is absent and when its value is JSON null.
        result.message = o.has("message") && !o.get("message").isJsonNull() ? o.get("message").getAsString() : null;
        if (o.has("params") && o.get("params").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("params").entrySet()) {
                JsonElement v = e.getValue();
                // Example: "abc" becomes abc, 3 becomes "3", and {"a":1} becomes the text {"a":1};
                // key order follows the reply because params is a LinkedHashMap.
                result.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return result;
    }

    /**
     * Built without parsing: success stays false and params stays empty.
     */
    public static ClientResult failure(String message) {
        ClientResult result = new ClientResult();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Pagination getPagination() {
        // Parses the pagination entry's JSON text; with no such entry Gson receives null and this
        // returns null.
        return new Gson().fromJson(params.get("pagination"), Pagination.class);
    }

    @Override
    public String toString() {
        return message;
    }

    // toString()给出JSON，供Gson按实体读取
    private static class ParamsMap extends LinkedHashMap<String, String> {
        @Override
        public String toString() {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : entrySet()) {
                String v = e.getValue();
                // Only values that start like an object or array are parsed back into JSON; other
                // values become JSON strings, and a null value becomes JSON null through
                // toJsonTree.
                boolean json = v != null && (v.startsWith("{") || v.startsWith("["));
                o.add(e.getKey(), json ? new Gson().fromJson(v, JsonElement.class) : new Gson().toJsonTree(v));
            }
            return o.toString();
        }
    }
}
