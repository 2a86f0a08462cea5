// Stand-in for ExoPlayer 2's FileDataSourceFactory: data sources that read a local file (the uri's path).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private RandomAccessFile mFile;

            @Override
            public long open(Uri uri) throws IOException {
                mFile = new RandomAccessFile(uri.getPath(), "r");
                // Always the whole file's length; ExoPlayer's version honours a start position.
                return mFile.length();
            }

            @Override
            public void close() throws IOException {
                if (mFile != null) {
                    mFile.close();
                }
            }
        };
    }
}
