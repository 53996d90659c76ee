/*
 * Stand-in for the notary office's server GXEx.AppServer, which can't be had here: one request as
 * the stand-in received it, kept in order so that a test can read what the app sent.
 */
package appserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Received {
    /** GET, POST, ... */
    public final String method;
    /** The Host header, without a port. */
    public final String host;
    /** The path, decoded and with repeated slashes made one, e.g. /GXEx.AppServer/service/AppUsers.action */
    public final String path;
    /** Query parameters, decoded (UTF-8). */
    public final Map<String, String> query;
    /** Form parameters (urlencoded body, or the non-file parts of a multipart body), decoded. */
    public final Map<String, String> form;
    /** File names of the multipart file parts, in order. */
    public final List<String> files;

    Received(String method, String host, String path, Map<String, String> query, Map<String, String> form,
             List<String> files) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = Collections.unmodifiableMap(query);
        this.form = Collections.unmodifiableMap(form);
        this.files = Collections.unmodifiableList(files);
    }
}
