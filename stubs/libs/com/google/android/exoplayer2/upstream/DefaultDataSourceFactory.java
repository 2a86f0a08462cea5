// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: local files, content uris, and network streams
// (those are left to the device: nothing is fetched here).
package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context mContext;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        mContext = context.getApplicationContext();
    }

    @Override
    public DataSource createDataSource() {
        final DataSource file = new FileDataSourceFactory().createDataSource();
        return new DataSource() {
            @Override
            public long open(Uri uri) throws IOException {
                if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    return file.open(uri);
                }
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (fd == null) {
                        throw new FileNotFoundException(uri.toString());
                    }
                    fd.close();
                    return fd.getLength();
                }
                // Any other scheme, http included, opens nothing and gives -1 here, while
                // ExoPlayer's default source connects over HTTP.
                return -1;
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }
}
