/*
 * Uploads a file as an OkHttp request body and reports progress: writeTo passes OkHttp's sink
 * through sink(), which wraps it in a counting ForwardingSink, then copies the whole file through
 * it, and each write tells the listener the running byte total against the file length.
 */
package com.norvavel.baselibrary.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final ProgressListener progressListener;
    private final MediaType contentType;

    public ProgressRequestBody(MediaType contentType, File file, ProgressListener progressListener) {
        this.contentType = contentType;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            // The flush below pushes the last buffered bytes through the counting sink so the
            // final update reaches the full length; each call builds a fresh counter, so a
            // repeated writeTo starts again from zero.
            BufferedSink bufferedSink = Okio.buffer(sink(sink));
            source = Okio.source(file);
            bufferedSink.writeAll(source);
            bufferedSink.flush();
        } finally {
            // Only the file source is closed here; the sink passed in is left open for OkHttp.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void update(long uploaded, long total);
    }

    //这里很关键,这里的sink,其实我们可以理解为sink就是对sink进行一层包装,说是包装,其实就是输出流的基本操作
    public Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            long contentLength = 0L;
            /**
             * 已经上传的字节
             */
            long totalBytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                if (contentLength == 0 || contentLength == -1) {
                    contentLength = contentLength();
                }
                //增加当前已经上传的字节数
                totalBytesWritten += byteCount;
                if (progressListener != null) {
                    progressListener.update(totalBytesWritten, contentLength);
                }
            }
        };
    }
}
