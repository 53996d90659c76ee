/*
 * Stand-in for the notary office's server GXEx.AppServer, which can't be had here: the in-memory
 * state of the stand-in, seeded at start from stubs/server/seed.json (or the file named by the
 * system property appserver.seed). Every table of the seed is a list of JSON objects whose keys
 * are the field names of the app's entity classes.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** "{today}", "{today+3}", "{today-2}" in a seed text become that date (yyyy-MM-dd). */
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    /** Objects of the seed that are settings, not tables (xmpp, payment, versionInfo, ...). */
    final JsonObject settings = new JsonObject();
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, JsonArray> dictionaries = new LinkedHashMap<>();
    final List<String> keywords = new ArrayList<>();

    /** Session id (cookie value) to user id. */
    final Map<String, String> sessions = new HashMap<>();
    /** "phone|behavior" to the SMS code last issued for it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** phone to the last SMS code issued for it, whatever the behavior. */
    final Map<String, String> lastSms = new HashMap<>();
    /** "phone|behavior" whose code was validated and not yet used by the next step. */
    final Set<String> smsPassed = new HashSet<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** Payment order id to {orderId, userId, platform}. */
    final Map<String, JsonObject> paymentOrders = new LinkedHashMap<>();
    private int lastId = 1000;

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static Store load() throws IOException {
        String path = System.getProperty("appserver.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8);
        JsonObject seed = resolveDates(JsonParser.parseString(text)).getAsJsonObject();
        Store store = new Store();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (key.equals("dictionaries")) {
                for (Map.Entry<String, JsonElement> d : value.getAsJsonObject().entrySet()) {
                    store.dictionaries.put(d.getKey(), d.getValue().getAsJsonArray());
                }
            } else if (key.equals("searchKeywords")) {
                for (JsonElement k : value.getAsJsonArray()) {
                    store.keywords.add(k.getAsString());
                }
            } else if (value.isJsonArray() && !key.equals("notaries")) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : value.getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                    store.lastId = Math.max(store.lastId, number(str(row.getAsJsonObject(), "id")));
                }
                store.tables.put(key, rows);
            } else {
                store.settings.add(key, value);
            }
        }
        return store;
    }

    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                o.add(k, resolveDates(o.get(k)));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TODAY.matcher(e.getAsString());
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
            }
            m.appendTail(sb);
            return new JsonPrimitive(sb.toString());
        }
        return e;
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    JsonObject find(String table, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (id.equals(str(row, "id"))) {
                return row;
            }
        }
        return null;
    }

    /** The rows of a table that belong to one user (field userId). */
    List<JsonObject> mine(String table, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (userId.equals(str(row, "userId"))) {
                out.add(row);
            }
        }
        return out;
    }

    JsonObject findMine(String table, String id, String userId) {
        JsonObject row = find(table, id);
        return row != null && userId.equals(str(row, "userId")) ? row : null;
    }

    JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject u : table("users")) {
            if (value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    JsonObject setting(String name) {
        JsonElement e = settings.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    String webRoot() {
        String root = settings.get("webRoot").getAsString();
        return root.endsWith("/") ? root : root + "/";
    }

    /** A path relative to the service (images/x.png) made absolute; absolute ones stay. */
    String absolute(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return webRoot() + "GXEx.AppServer/service/" + path;
    }

    /** The entry of the online-applicable items dictionary whose rawData.id is the given id, or null. */
    JsonObject certItem(String id) {
        JsonArray items = dictionaries.get("app网上申请公证事项");
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject raw = e.getAsJsonObject().getAsJsonObject("rawData");
                if (raw != null && str(raw, "id").equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    String notaryName(String id) {
        JsonElement list = settings.get("notaries");
        if (id != null && list != null) {
            for (JsonElement n : list.getAsJsonArray()) {
                if (id.equals(str(n.getAsJsonObject(), "id"))) {
                    return str(n.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A field as text: "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double decimal(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
