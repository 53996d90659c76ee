/*
 * Streams a file into the request in chunks of up to 8192 bytes and calls the listener after each
 * chunk, on the thread OkHttp uses to write the body.
 */
package com.lorlemex.gxexapp.okhttp.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件的请求体，边写边报告进度：transferred(总字节数, 已写字节数)。
 */
public class RequestBodyWithProgress extends RequestBody {

    public interface ProgressListener {
        void transferred(long total, long written);
    }

    private final File file;
    private final MediaType mediaType;
    private final ProgressListener listener;

    public RequestBodyWithProgress(File file, String mediaType, ProgressListener listener) {
        this.file = file;
        this.mediaType = MediaType.parse(mediaType);
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        // written is local to the call, so if writeTo runs a second time the reported progress
        // starts over from 0.
        long written = 0;
        try (Source source = Okio.source(file)) {
            Buffer buffer = new Buffer();
            long read;
            while ((read = source.read(buffer, 8192)) != -1) {
                sink.write(buffer, read);
                written += read;
                // Example with full reads: a 20000-byte file reports (20000, 8192), (20000,
                // 16384), then (20000, 20000).
                listener.transferred(total, written);
            }
        }
    }
}
