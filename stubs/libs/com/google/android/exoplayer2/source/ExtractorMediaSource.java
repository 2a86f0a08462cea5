// Stand-in for ExoPlayer 2's ExtractorMediaSource: a media file at a uri, read through a DataSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private final DataSource.Factory mDataSourceFactory;
    private final Uri mUri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        mDataSourceFactory = dataSourceFactory;
        mUri = uri;
    }

    @Override
    public void prepareSource() throws IOException {
        // This stub only opens and closes the data source; ExoPlayer's version reads and extracts
        // the media's samples.
        DataSource dataSource = mDataSourceFactory.createDataSource();
        try {
            dataSource.open(mUri);
        } finally {
            dataSource.close();
        }
    }

    public static final class Factory {
        private final DataSource.Factory mDataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(mDataSourceFactory, uri);
        }
    }
}
