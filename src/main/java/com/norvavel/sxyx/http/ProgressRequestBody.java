/*
 * Streams a file as an OkHttp request body and reports upload progress. writeTo wraps the network
 * sink in the counting ForwardingSink built by sink(), then copies the whole file through it.
 * After each chunk, the running total and the file length are passed to the ProgressListener.
 */
package com.norvavel.sxyx.http;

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

    // 上传上度回调接口
    private final ProgressListener progressListener;

    private final MediaType contentType;
    private final File file;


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
            // Each call builds a fresh counting sink, so the totals restart at zero if the body is
            // written again.
            BufferedSink bufferedSink = Okio.buffer(sink(sink));
            source = Okio.source(file);
            bufferedSink.writeAll(source);
            bufferedSink.flush();
        } finally {
            // Closes the file source even when the copy throws.
            Util.closeQuietly(source);
        }
    }

    /**
     * 回调接口
     *
     */
    public interface ProgressListener {

        void update(long bytesWritten, long contentLength);
    }

    /**
     * 包装完成的Sink
     */
    public Sink sink(Sink sink) {

        return new ForwardingSink(sink) {
            // 当前写入字节数
            long totalBytesWritten = 0L;
            // 总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;


            @Override
            public void write(Buffer source, long byteCount) throws IOException {

                super.write(source, byteCount);
                // contentLength() here is the outer body's method, so the file length is cached on
                // the first write. It is looked up again only while the cached value stays 0, as
                // it does for an empty file.
                if (contentLength == 0 || contentLength == -1L) {
                    //获得contentLength的值，后续不再调用
                    contentLength = contentLength();
                }

                // Counted after super.write, so the reported total includes only bytes already
                // passed on. For example, a 10000-byte file written as 8192 then 1808 bytes
                // reports (8192, 10000) and then (10000, 10000).
                totalBytesWritten += byteCount;
                if (progressListener != null) {
                    progressListener.update(totalBytesWritten, contentLength);
                }
            }
        };
    }


}
