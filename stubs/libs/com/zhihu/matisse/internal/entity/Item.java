// Stand-in for Matisse's Item: one picked media file (its uri, mime type and size in bytes).
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/**
 * Matisse's Item also carries an id and a duration; this one has neither.
 */
public class Item {
    public final Uri uri;
    public final String mimeType;
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }
}
