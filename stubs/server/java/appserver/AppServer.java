/*
 * Stand-in for the notary office's server GXEx.AppServer, which can't be had here: a small HTTP
 * server on 127.0.0.1 port 80 that answers every call the app makes (see the project's notes on
 * the server's endpoints), with state in memory seeded from stubs/server/seed.json. This file
 * holds the HTTP side: parsing requests (query, form, multipart, session cookie), recording them,
 * and writing the replies; Service does the work of each call, Pages makes the HTML, PDF and PNG.
 *
 * Start it with appserver.AppServer as main class, from the project root as working directory
 * (or with -Dappserver.seed=<path of seed.json>); tests call AppServer.start() and stop().
 */
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {

    static final String SESSION_COOKIE = "JSESSIONID";
    private static AppServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Service service;
    private final List<Received> received = new ArrayList<>();
    private Robot robot;

    /** One request as Service sees it. */
    static final class Call {
        String method, host, path, action, target, sid;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        List<Upload> uploads = new ArrayList<>();
        /** The session's user, or null. */
        JsonObject user;

        /** A parameter from the query, else from the form; null when absent. */
        String p(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }
    }

    static final class Upload {
        final String fileName, contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A reply: status, type, body, and a session cookie to set (or null). */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        String setCookie;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private AppServer() throws IOException {
        service = new Service(Store.load());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in once per JVM on 127.0.0.1:80; later calls return the running one. */
    public static synchronized AppServer start() {
        if (running == null) {
            try {
                running = new AppServer();
            } catch (IOException e) {
                throw new UncheckedIOException("AppServer could not start on 127.0.0.1:80", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (AppServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (robot != null) {
                robot.stop();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("AppServer (stand-in for GXEx.AppServer) listening on http://127.0.0.1:80/");
        try {
            running.startRobot();
        } catch (Exception e) {
            System.out.println("No chat robot, the XMPP server (prosody) did not answer: " + e);
        }
        Thread.currentThread().join();
    }

    /** Logs the chat robot (see Robot) in to the XMPP server that the seed names; stop() ends it. */
    public void startRobot() throws Exception {
        robot = Robot.start(service);
    }

    /** Every request received so far, in order. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last SMS code issued for a phone (any purpose), or null. */
    public String lastSmsCode(String phone) {
        synchronized (service) {
            return service.store.lastSms.get(phone);
        }
    }

    /** Turns the order of a payment order (from doPayment) paid; only a test does this. */
    public void markPaid(String paymentOrderId) {
        synchronized (service) {
            service.markPaid(paymentOrderId);
        }
    }

    /** Publishes a newer app version in the version file, as a release does; only a test does this. */
    public void publishVersion(String version) {
        synchronized (service) {
            service.store.setting("versionInfo").addProperty("version", version);
        }
    }

    /** Adds to a table a copy of its row copyOf with some fields (JSON) changed, under a new id, and
     *  returns that id: more rows than a page holds; only a test does this. */
    public String addRow(String table, String copyOf, String fields) {
        synchronized (service) {
            JsonObject row = service.store.find(table, copyOf).deepCopy();
            com.google.gson.JsonParser.parseString(fields).getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            row.addProperty("id", service.store.newId());
            service.store.table(table).add(row);
            return row.get("id").getAsString();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Response response;
        try {
            Call c = parse(ex);
            List<String> names = new ArrayList<>();
            for (Upload u : c.uploads) {
                names.add(u.fileName);
            }
            synchronized (received) {
                received.add(new Received(c.method, c.host, c.path, c.query, c.form, names));
            }
            synchronized (service) {
                response = service.handle(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain; charset=UTF-8",
                    ("服务器内部错误: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", response.setCookie);
        }
        ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Call parse(HttpExchange ex) throws IOException {
        Call c = new Call();
        URI uri = ex.getRequestURI();
        c.method = ex.getRequestMethod().toUpperCase();
        String host = uri.getScheme() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase();
        c.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (uri.getScheme() == null && uri.getAuthority() != null) {
            path = "/" + uri.getAuthority() + path;
        }
        c.path = path.replaceAll("/{2,}", "/");
        c.query = decodeForm(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, c);
        } else if (body.length > 0) {
            c.form = decodeForm(new String(body, StandardCharsets.UTF_8));
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String pair : line.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        c.sid = kv[1];
                    }
                }
            }
        }
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        if (name.endsWith(".action")) {
            c.action = name.substring(0, name.length() - ".action".length());
            c.target = c.p("target");
        }
        return c;
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            map.putIfAbsent(key, value);
        }
        return map;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void parseMultipart(byte[] body, String type, Call c) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentEnd = Math.max(headersEnd + 4, next - 2); // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, contentEnd);
            String disposition = "", contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1).trim();
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            Matcher n = NAME.matcher(disposition);
            Matcher f = FILENAME.matcher(disposition);
            String field = n.find() ? n.group(1) : "";
            if (f.find()) {
                c.uploads.add(new Upload(f.group(1), contentType, content));
            } else {
                c.form.putIfAbsent(field, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
